/*
 * Checks the notices the bot raises: the internal-error dialog that lets a waiting run continue or
 * stop, the foreground notification that tracks a run, the stop notice and sound, and push
 * messages turned into notifications. The run tests drive an AppRun harness against its stub
 * server. They use runUntil to wait for background work and reopen to rebuild the UI as a relaunch
 * would. The dialog and notification checks read Robolectric shadows, so they see only the latest
 * dialog and the posted notifications.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.os.Bundle;
import android.widget.CheckBox;
import android.widget.TextView;

import com.google.firebase.messaging.RemoteMessage;

import org.greenrobot.eventbus.EventBus;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowMediaPlayer;

@RunWith(RobolectricTestRunner.class)
public class NotifyTest {
    /**
     * Reads the body text of a posted notification; a notification without a text extra throws
     * NullPointerException here, which fails the test.
     */
    static String text(Notification notification) {
        return notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString();
    }

    /** Records an internal server error while the run waits for its next bet, then reopens the app. */
    static Dialog internalError(AppRun run) {
        // Posting an error BetEvent on the default EventBus drives the service down its error
        // path; the wait below ends once the "ie" preference turns true.
        EventBus.getDefault().post(new RelandiceServicecg.BetEvent("Error", "Error"));
        try {
            run.runUntil(() -> run.prefBool("ie", false));
        } catch (InterruptedException e) {
            // An interrupted wait becomes a test failure, so callers need not declare
            // InterruptedException.
            throw new AssertionError(e);
        }
        // The dialog is fetched only after reopen, and its timer text must equal the saved "etime"
        // preference.
        run.reopen();
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertEquals(run.pref("etime"), ((TextView) dialog.findViewById(R.id.timerrt)).getText().toString());
        return dialog;
    }

    @Test
    public void internalErrorOffersToContinueOrStop() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            ((TextView) run.betSet().getView().findViewById(R.id.bint)).setText("3600000");
            // The long interval set just above keeps the run waiting after its first bet, so the
            // injected error lands during that wait.
            run.start("0", 0);
            run.runUntil(() -> RunTest.betLines(run) == 1);
            // Continue must place the next bet and clear "ie"; the second error's stop button must
            // end the run and also clear it.
            internalError(run).findViewById(R.id.contbets).performClick();
            run.runUntil(() -> RunTest.betLines(run) == 2);
            assertFalse(run.prefBool("ie", true));
            internalError(run).findViewById(R.id.contstop).performClick();
            run.runUntil(() -> !run.running());
            assertFalse(run.prefBool("ie", true));
        }
    }

    @Test
    public void aRunShowsItsForegroundNotificationAndItsStopIsHeardAndShown() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            // Each click toggles one account checkbox; the notification, stop notice and sound
            // asserted below rely on these three.
            for (int box : new int[] {R.id.notife, R.id.snotif, R.id.sounds}) {
                ((CheckBox) run.account().getView().findViewById(box)).performClick();
            }
            run.start("0", 0);
            RelandiceServicecg service = run.service.get();
            assertEquals("Placing bets", text(shadowOf(service).getLastForegroundNotification()));
            // Pausing the activity leaves the service running; the wait needs the foreground text
            // to end with the coin and the newest bet's profit, so it is refreshed after each bet.
            run.controller.pause();
            run.runUntil(() -> RunTest.betLines(run) > 1 && text(shadowOf(service).getLastForegroundNotification()).endsWith(" BTC,  " + RunTest.lastBetProfit(run).toPlainString()));
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());
            NotificationManager manager = (NotificationManager) run.app.getSystemService(Context.NOTIFICATION_SERVICE);
            assertEquals("Bot stopped", text(shadowOf(manager).getNotification("RelandiceBotCG", 0)));
            assertEquals(ShadowMediaPlayer.State.STARTED, shadowOf(run.play().arpeggioPlayer).getState());
            // Resuming the activity cancels the stop notice under tag RelandiceBotCG, id 0.
            run.controller.resume();
            assertNull(shadowOf(manager).getNotification("RelandiceBotCG", 0));
        }
    }

    @Test
    public void pushMessagesWithANotificationAreShown() {
        RelandicecgMessagingService service = Robolectric.buildService(RelandicecgMessagingService.class).create().get();
        NotificationManager manager = (NotificationManager) service.getSystemService(Context.NOTIFICATION_SERVICE);
        Bundle data = new Bundle();
        data.putString("from", "sender");
        // A message holding only a sender carries no notification payload and posts nothing.
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals(0, shadowOf(manager).size());
        // With the notification keys added, the same bundle posts a notification whose text is the
        // message title.
        data.putString("gcm.n.e", "1");
        data.putString("gcm.n.title", "Bonus week");
        data.putString("gcm.n.body", "Double points");
        service.onMessageReceived(new RemoteMessage(data));
        assertEquals("Bonus week", text(shadowOf(manager).getNotification("RelandiceBotCG", 0)));
    }
}
