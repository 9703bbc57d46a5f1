/*
 * Closes the dialog on any button press; MainActivity uses it for Cancel in the exit dialog.
 */
package com.gallavo.relandicebotcg;

import android.content.DialogInterface;

public final class DismissListener implements DialogInterface.OnClickListener {
    @Override
    public final void onClick(DialogInterface dialog, int which) {
        dialog.dismiss();
    }
}
