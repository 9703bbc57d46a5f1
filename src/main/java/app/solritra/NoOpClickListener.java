/*
 * Fills the listener slot of a dialog button whose click needs no action, leaving the closing to
 * the dialog.
 */
package app.solritra;

import android.content.DialogInterface;

/**
 * A dialog button that does nothing beyond letting the dialog close.
 */
public final class NoOpClickListener implements DialogInterface.OnClickListener {
    @Override
    public void onClick(final DialogInterface dialog, final int which) {
    }
}
