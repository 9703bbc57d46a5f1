/*
 * Robolectric tests that drive MainActivity through AppRun, checking that tabs and pager pages
 * stay in step and how the back button behaves. Back always opens a dialog. Cancel keeps the
 * activity. Confirming on an idle bot records a stopped service, resets the tsb and s41
 * preferences and finishes the activity. Confirming while the bot runs only shows a toast. Each
 * test opens AppRun in try-with-resources, so it is closed even when an assertion fails.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.DialogInterface;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.solritra.InfoFragment;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void tabsShowTheirPagesAndSwipesSelectTabs() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            // The names are in tab index order, so tab i must carry names[i].
            String[] names = {"Play", "BetSet", "Stat", "Account", "Info"};
            assertEquals(5, run.activity.tabLayout.getTabCount());
            for (int i = 0; i < 5; i++) {
                assertEquals(names[i], run.activity.tabLayout.getTabAt(i).getText().toString());
                run.activity.tabLayout.getTabAt(i).select();
                // idle runs between the select and the check, so the position is read after the
                // selection has been handled.
                AppRun.idle();
                assertEquals(i, run.activity.viewPager.getCurrentItem());
            }
            // This checks the reverse direction: moving the pager must select the matching tab.
            run.activity.viewPager.setCurrentItem(1, true);
            AppRun.idle();
            assertEquals(1, run.activity.tabLayout.getSelectedTabPosition());
            // The cast requires InfoFragment's root view to be a TextView; any other root throws
            // ClassCastException.
            TextView info = (TextView) run.fragment(InfoFragment.class).getView();
            assertEquals(run.activity.getString(R.string.info_text), info.getText().toString());
        }
    }

    /**
     * Shared by the back tests: it asserts the dialog is showing and returns the most recent
     * dialog, cast to AlertDialog.
     */
    static AlertDialog pressBack(AppRun run) {
        run.activity.onBackPressed();
        AppRun.idle();
        AlertDialog dialog = (AlertDialog) ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        return dialog;
    }

    @Test
    public void backAsksThenStopsClearsAndCloses() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            assertEquals("1.00000000", run.pref("tsb"));
            AlertDialog dialog = pressBack(run);
            // The negative button must dismiss the dialog without finishing the activity.
            dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
            AppRun.idle();
            assertFalse(dialog.isShowing());
            assertFalse(run.activity.isFinishing());

            // A second back press opens a new dialog, whose positive button is pressed.
            pressBack(run).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            assertNotNull(shadowOf(run.app).getNextStoppedService());
            assertEquals("0.00000000", run.pref("tsb"));
            assertEquals("", run.pref("s41"));
            assertTrue(run.activity.isFinishing());
        }
    }

    @Test
    public void backWhileRunningOnlySaysSo() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            run.start("0", 0);
            pressBack(run).getButton(DialogInterface.BUTTON_POSITIVE).performClick();
            AppRun.idle();
            assertEquals(run.activity.getString(R.string.runningbot), ShadowToast.getTextOfLatestToast());
            assertFalse(run.activity.isFinishing());
            assertTrue(run.running());
        }
    }
}
