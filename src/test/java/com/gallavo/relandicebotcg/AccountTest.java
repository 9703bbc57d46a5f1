/*
 * Drives the Account tab through AppRun against DiceApiServer: logging in, refusing bad keys,
 * storing the key encoded, keeping checkbox states across a reopen, and handling withdrawal error
 * events. Each test opens its AppRun in try-with-resources, so the service, activity and server
 * are torn down even when an assertion fails.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.util.Log;
import android.widget.CheckBox;

import codec.StringCodec;

import org.greenrobot.eventbus.EventBus;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class AccountTest {
    @Test
    public void loginShowsAccountAndBalanceAndSelectsPlay() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.25000000")) {
            // Tab 3 is the Account page, per SectionPagerAdapter.
            run.activity.tabLayout.getTabAt(3).select();
            run.account().apiKeyInput.setText(AppRun.KEY);
            run.account().loginButton.performClick();
            // The progress dialog opened by the login click is the latest dialog shown.
            Dialog progress = ShadowDialog.getLatestDialog();
            assertTrue(progress.isShowing());
            // The login answer arrives from the server's thread, so the test keeps stepping the
            // looper until the Play tab reports a login instead of idling once.
            run.runUntil(() -> run.play().loggedIn);
            AppRun.idle();
            assertEquals("player-standi", run.account().accountView.getText().toString());
            assertEquals("1.25000000", run.play().balanceText.getText().toString());
            // Tab 0 is Play, and a successful login switches to it.
            assertEquals(0, run.activity.tabLayout.getSelectedTabPosition());
            assertFalse(progress.isShowing());
        }
    }

    @Test
    public void anUnknownKeyGetsNoAnswerAndATapClosesTheProgress() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.account().apiKeyInput.setText("unknownkey");
            run.account().loginButton.performClick();
            Dialog progress = ShadowDialog.getLatestDialog();
            // Real time is allowed to pass because any reply would come from another thread. No
            // reply comes for this key, so the dialog stays up.
            Thread.sleep(500);
            AppRun.idle();
            assertTrue(progress.isShowing());
            // ProgressClickListener is what makes this tap dismiss the dialog.
            progress.findViewById(R.id.progressBar).performClick();
            assertFalse(progress.isShowing());
            assertFalse(run.play().loggedIn);
        }
    }

    @Test
    public void keyIsStoredEncodedAndShownWhenTheTabIsMadeAgain() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            // The spaces around the key are dropped before storing, and the key is stored as it is
            // typed, without any login click.
            run.account().apiKeyInput.setText(" " + AppRun.KEY + " ");
            assertEquals(StringCodec.encode(AppRun.KEY), run.pref("UP"));
            assertNotEquals(AppRun.KEY, run.pref("UP"));
            // reopen builds a new activity, so the text can only come back from the preferences.
            run.reopen();
            assertEquals(AppRun.KEY, run.account().apiKeyInput.getText().toString());
        }
    }

    @Test
    public void emptyOrSpacedKeysAreRefused() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            for (String key : new String[] {"", "ab c"}) {
                // Clearing the toasts first makes the wait below see this key's toast rather than
                // the previous one.
                ShadowToast.reset();
                run.account().apiKeyInput.setText(key);
                run.account().loginButton.performClick();
                run.runUntil(() -> ShadowToast.getTextOfLatestToast() != null);
                assertEquals("Error", ShadowToast.getTextOfLatestToast());
            }
            // Leaves time for a late reply to arrive before asserting that no login happened.
            Thread.sleep(300);
            AppRun.idle();
            assertFalse(run.play().loggedIn);
            assertEquals("", run.account().accountView.getText().toString());
        }
    }

    @Test
    public void boxesKeepTheirState() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            // The box ids and their preference keys are paired by index.
            int[] boxes = {R.id.rest, R.id.sounds, R.id.snotif, R.id.notife};
            String[] keys = {"Rest", "Sounds", "SBnotif", "n"};
            for (int i = 0; i < boxes.length; i++) {
                ((CheckBox) run.account().getView().findViewById(boxes[i])).performClick();
                assertTrue(keys[i], run.prefBool(keys[i], false));
            }
            // The Rest box also sets the rest flag in the shared ViewModel.
            assertTrue(run.account().viewModel.rest.getValue());
            run.reopen();
            for (int box : boxes) {
                assertTrue(((CheckBox) run.account().getView().findViewById(box)).isChecked());
            }
        }
    }

    @Test
    public void withdrawErrorsAreToldWithoutAFailingHandler() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            ShadowLog.clear();
            // Each withdrawal error type is posted on the default bus, and then the looper runs
            // whatever handler received it.
            for (String type : new String[] {"wer", "minwd", "wader"}) {
                EventBus.getDefault().post(new BetSettingsFragment.MessageEvent(type));
                AppRun.idle();
            }
            assertEquals("The amount is below the minimum withdrawal", ShadowToast.getTextOfLatestToast());
            // EventBus logs a subscriber's exception at error level under its own tag, so an empty
            // error log means no handler threw.
            assertTrue(ShadowLog.getLogsForTag("EventBus").stream().noneMatch(log -> log.type == Log.ERROR));
        }
    }
}
