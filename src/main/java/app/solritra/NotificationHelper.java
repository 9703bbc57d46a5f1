/*
 * Posts a single auto-cancelling alert with the app name as its title and the given text as its
 * body. On Android 8 and later it creates the channel first.
 */
package app.solritra;

import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Build;

import androidx.core.app.NotificationCompat;

import com.gallavo.relandicebotcg.R;

/**
 * Alerts of the bot. They go under the tag and id that MainActivity clears when it resumes.
 */
public final class NotificationHelper {
    public static final String CHANNEL = "RelandiceBotCG";

    public static void show(final Context context, final String text) {
        NotificationManager manager = (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
        // Channels exist only from API 26 on. Creating one with an id that already exists does not
        // add a second channel, so this runs on every call.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            manager.createNotificationChannel(new NotificationChannel(CHANNEL, "Relandice bot CG", NotificationManager.IMPORTANCE_DEFAULT));
        }
        NotificationCompat.Builder builder = new NotificationCompat.Builder(context, CHANNEL)
                .setSmallIcon(R.drawable.ic_stat_notif)
                .setContentTitle(context.getString(R.string.app_name))
                .setContentText(text)
                .setAutoCancel(true);
        // With a fixed tag and id 0, each alert replaces the previous one instead of stacking up.
        // Tapping the alert removes it because of setAutoCancel.
        manager.notify("RelandiceBotCG", 0, builder.build());
    }
}
