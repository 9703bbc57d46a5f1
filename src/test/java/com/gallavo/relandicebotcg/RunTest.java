/*
 * Runs whole betting sessions through AppRun against a stub dice server and checks what the UI and
 * preferences show. Cases covered: counted runs, stop, stop-on-win, a delayed bet after a restart,
 * reopening mid-run, a refused bet, and lost connections with and without retrying. Progress is
 * read from the bet log lines in the Play tab, parsed by the two static helpers. runUntil waits on
 * background threads, while idle and idleFor advance the main looper.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.os.Looper;
import android.widget.CheckBox;
import android.widget.TextView;

import app.solritra.ProfitFragment;

import java.math.BigDecimal;
import java.time.Duration;
import java.util.Arrays;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class RunTest {
    /**
     * Counts only lines that begin with two spaces and "Low", so status lines such as errors and
     * retries are not counted.
     */
    static long betLines(AppRun run) {
        return Arrays.stream(run.betsShown()).filter(line -> line.startsWith("  Low")).count();
    }

    /** The profit column of the newest bet line in the Play tab. */
    static BigDecimal lastBetProfit(AppRun run) {
        // Takes the first matching line; get() throws if no bet line is shown yet. After trimming,
        // column 1 holds the roll and column 3 the profit.
        String line = Arrays.stream(run.betsShown()).filter(l -> l.startsWith("  Low")).findFirst().get();
        return new BigDecimal(line.trim().split("\\s+")[3]);
    }

    @Test
    public void runPlacesTheCountedBetsAndShowsThem() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            // A count of "3" runs three bets; the countdown shows 3 and start stays disabled until
            // the run ends.
            run.start("3", 0);
            assertEquals("3", run.play().bcDownText.getText().toString());
            assertFalse(run.play().startButton.isEnabled());
            run.runUntil(() -> !run.running());
            AppRun.idle();
            assertEquals(3, betLines(run));
            for (String line : run.betsShown()) {
                // Each line is its own assertion message, and the check holds both ways against
                // the default chance 49.500: a roll under it means zero or more profit, and a roll
                // at or above it means a loss.
                String[] columns = line.trim().split("\\s+");
                // A Low bet wins when the roll is under the chance.
                assertEquals(line, new BigDecimal(columns[1]).compareTo(new BigDecimal("49.500")) < 0, new BigDecimal(columns[3]).signum() >= 0);
            }
            // Session profit is the server's final balance minus the starting 1 BTC; this fresh
            // app has no earlier sessions, so current and total profit must match it.
            BigDecimal session = run.server.balance(AppRun.KEY, "BTC").subtract(BigDecimal.ONE);
            ProfitFragment stat = run.fragment(ProfitFragment.class);
            assertEquals(session.toPlainString(), stat.btcNowProfit.getText().toString());
            assertEquals(session.toPlainString(), stat.btcTotalProfit.getText().toString());
            assertEquals("0.00000001", stat.profitMaxBet.getText().toString());
            int wins = Integer.parseInt(stat.winStreak.getText().toString());
            int losses = Integer.parseInt(stat.loseStreak.getText().toString());
            // Three bets leave at least a one-bet streak, and no streak can exceed three.
            assertTrue(wins + losses >= 1 && wins <= 3 && losses <= 3);
            BigDecimal last = lastBetProfit(run);
            assertEquals(last.toPlainString(), run.play().profitInput.getText().toString());
            // The profit field turns green for zero or a gain and red for a loss, the same two
            // colours the sparkline uses.
            assertEquals(last.signum() >= 0 ? 0xff22ff22 : 0xffff4444, run.play().profitInput.getCurrentTextColor());
            assertEquals(run.server.balance(AppRun.KEY, "BTC").toPlainString(), run.play().balanceText.getText().toString());
            assertTrue(run.play().startButton.isEnabled());
        }
    }

    @Test
    public void stopEndsTheRunAndStopOnWinEndsItAtAWin() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            run.start("0", 0);
            // A stop clicked after two bets may still let a bet already in flight finish, so at
            // most three lines appear.
            run.runUntil(() -> betLines(run) >= 2);
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());
            long stoppedAt = betLines(run);
            assertTrue(stoppedAt <= 3);

            // 97.058 is the highest chance allowed, so a win comes almost at once; stop-on-win
            // must end on it and clear "stopw".
            run.play().chanceInput.setText("97.058");
            run.start("0", 0);
            run.runUntil(() -> betLines(run) > stoppedAt);
            run.play().stopOnWinButton.performClick();
            run.runUntil(() -> !run.running());
            assertTrue(lastBetProfit(run).signum() >= 0);
            assertFalse(run.prefBool("stopw", true));
        }
    }

    @Test
    public void aStoppedRunPlacesNoWaitingBetAfterTheNextStart() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            TextView interval = run.betSet().getView().findViewById(R.id.bint);
            // The short interval makes the run pause between bets; the wait on "rble" catches the
            // run in that pause before it is stopped.
            interval.setText("3000");
            run.start("0", 0);
            run.runUntil(() -> run.prefBool("rble", false));
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());
            long stoppedAt = betLines(run);
            // After the restart with a long interval, one bet is placed and then the run waits.
            // Advancing 5 seconds and sleeping gives any delayed bet left from the stopped run
            // time to fire, and exactly one new line shows none did.
            interval.setText("60000");
            run.start("0", 0);
            run.runUntil(() -> betLines(run) > stoppedAt);
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(5));
            Thread.sleep(500);
            AppRun.idle();
            assertEquals(stoppedAt + 1, betLines(run));
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());
        }
    }

    @Test
    public void aRunningRunComesBackWhenTheAppIsOpenedAgain() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            run.start("0", 0);
            run.runUntil(() -> betLines(run) >= 3);
            // reopen rebuilds the UI while the service keeps betting; the restored screen keeps
            // start disabled and shows the saved "s41" and "s51" values.
            run.reopen();
            run.runUntil(() -> betLines(run) >= 4);
            assertFalse(run.play().startButton.isEnabled());
            assertEquals(run.pref("s41"), run.fragment(ProfitFragment.class).btcNowProfit.getText().toString());
            assertEquals(run.pref("s51"), run.fragment(ProfitFragment.class).profitMaxBet.getText().toString());
            // While a run is active, both login and system changes are refused with the same
            // toast; the reset clears the first toast so the second check sees a new one.
            run.account().loginButton.performClick();
            assertEquals("The bot is running, stop it first", ShadowToast.getTextOfLatestToast());
            ShadowToast.reset();
            run.betSet().systemButton.performClick();
            assertEquals("The bot is running, stop it first", ShadowToast.getTextOfLatestToast());
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());
        }
    }

    @Test
    public void aRefusedBetStopsTheRunAndSaysWhy() throws Exception {
        // The account holds 0.00000005 but the stake is 0.0000001, so the server refuses the first
        // bet. The reason reaches both a toast and the top log line, and start is enabled again.
        try (AppRun run = new AppRun("BTC", "0.00000005")) {
            run.login();
            run.play().betAmountInput.setText("0.0000001");
            run.start("0", 0);
            run.runUntil(() -> !run.running());
            AppRun.idle();
            assertEquals("Insufficient funds", ShadowToast.getTextOfLatestToast());
            assertEquals("Insufficient funds", run.betsShown()[0]);
            assertTrue(run.play().startButton.isEnabled());
        }
    }

    @Test
    public void aLostConnectionIsRetriedEvery30sWithRestAndEndsTheRunWithout() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.login();
            ((CheckBox) run.account().getView().findViewById(R.id.rest)).performClick();
            // The checkbox clicked just above turns retrying on, and stopping the server makes
            // every request fail.
            run.server.stop();
            run.start("0", 0);
            run.runUntil(() -> run.betsShown()[0].equals("Retrying the connection   1"));
            // After 29 seconds the counter must still read 1; it reaches 2 only once the full 30
            // seconds pass.
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(29));
            Thread.sleep(500);
            AppRun.idle();
            assertEquals("Retrying the connection   1", run.betsShown()[0]);
            run.runUntil(() -> run.betsShown()[0].equals("Retrying the connection   2"));
            assertTrue(run.running());
            run.play().stopButton.performClick();
            run.runUntil(() -> !run.running());

            ((CheckBox) run.account().getView().findViewById(R.id.rest)).performClick();
            // With the box clicked off again, the first failure ends the run with a "Connection
            // error" toast.
            run.start("0", 0);
            run.runUntil(() -> !run.running());
            AppRun.idle();
            assertEquals("Connection error", ShadowToast.getTextOfLatestToast());
            assertTrue(run.play().startButton.isEnabled());
        }
    }
}
