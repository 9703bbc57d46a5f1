/*
 * Holds the account fragment so that a tap on its progress bar can dismiss its dialog. AccountTest
 * relies on this to close the dialog when no login answer comes.
 */
package app.solritra;

import android.view.View;

import com.gallavo.relandicebotcg.BetSettingsFragment;

/**
 * Tapping the progress bar closes the account tab's progress dialog.
 */
public final class ProgressClickListener implements View.OnClickListener {
    public final BetSettingsFragment fragment;

    public ProgressClickListener(final BetSettingsFragment fragment) {
        this.fragment = fragment;
    }

    @Override
    public void onClick(final View v) {
        fragment.progressDialog.dismiss();
    }
}
