/*
 * Captures the context, text and duration when it is built and shows the toast only when run. The
 * run must happen on a thread that has a Looper, normally the main one.
 */
package e;

import android.content.Context;
import android.widget.Toast;

/**
 * Shows a toast when run, so that code off the main thread can post it to the main looper.
 */
public final class ToastRunnable implements Runnable {
    public final Context context;
    public final String text;
    public final int duration;

    public ToastRunnable(final Context context, final String text, final int duration) {
        this.context = context;
        this.text = text;
        this.duration = duration;
    }

    @Override
    public final void run() {
        Toast.makeText(context, text, duration).show();
    }
}
