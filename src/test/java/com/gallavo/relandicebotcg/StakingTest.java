/*
 * Sets preferences directly, starts RelandiceServicecg with a 0.001 balance and the test key, then
 * detaches it from the EventBus so only the test feeds it. stakes() replays W/L outcomes by
 * writing the profit fields, calling runBetCycle and reading lastBetValue each time. result()
 * builds a full BetResult and delivers it as a PlaceBet event, reaching the stop checks and the
 * bet log. Stops show as stopRequested, as a line at the head of the BetsList preference, and as a
 * toast seen after idling.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.Intent;
import android.os.Looper;

import app.api.BetApi;
import app.api.BetResult;
import app.solritra.PrefsStore;

import java.math.BigDecimal;

import org.greenrobot.eventbus.EventBus;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import javax.json.Json;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/**
 * The rules the betting service stakes, picks sides and stops by. The service is started as the
 * app starts it; each result is handed to it by the test instead of the dice API, and the bets it
 * sends go to a closed port on this machine and nobody hears of them.
 */
@RunWith(RobolectricTestRunner.class)
public class StakingTest {
    /**
     * service always holds the instance from the latest start(); earlier instances are left as
     * they are.
     */
    final Application app = RuntimeEnvironment.getApplication();
    final PrefsStore prefs = new PrefsStore();
    RelandiceServicecg service;

    @Before
    public void setUp() {
        // Runs before each test and again inside start() after the preferences are cleared, so
        // these defaults always return and passed keys can override them.
        BetApi.apiUrl = "http://127.0.0.1:1/v1/";
        prefs.putBoolean(app, "s", false);
        prefs.putString(app, "HiLo", "Bet Low");
    }

    void set(String... keysAndValues) {
        // Arguments are key/value pairs, and an odd count throws ArrayIndexOutOfBoundsException.
        // "true" and "false" are stored as booleans, so a string preference cannot be set to those
        // words.
        for (int i = 0; i < keysAndValues.length; i += 2) {
            String value = keysAndValues[i + 1];
            if (value.equals("true") || value.equals("false")) {
                prefs.putBoolean(app, keysAndValues[i], Boolean.parseBoolean(value));
            } else {
                prefs.putString(app, keysAndValues[i], value);
            }
        }
    }

    /** Starts a run with the given settings; its first stake is in lastBetValue. */
    RelandiceServicecg start(String... keysAndValues) {
        // commit() clears synchronously, so nothing from an earlier start leaks into this one.
        PrefsStore.preferences(app).edit().clear().commit();
        setUp();
        set(keysAndValues);
        Intent intent = new Intent(app, RelandiceServicecg.class).putExtra("B", "0.00100000").putExtra("ak", AppRun.KEY);
        service = Robolectric.buildService(RelandiceServicecg.class, intent).create().get();
        // Unregistering stops posted events from reaching the service; result() calls
        // onMessageEvent directly instead.
        EventBus.getDefault().unregister(service);
        // The settings are read and the first bet is prepared here, which is why lastBetValue is
        // ready on return.
        service.onStartCommand(intent, 0, 1);
        return service;
    }

    /** The stakes, in 1e-8 units, of the first bet and of one bet after each result: W win, L loss. */
    List<Long> stakes(String outcomes, String... keysAndValues) {
        start(keysAndValues);
        List<Long> stakes = new ArrayList<>();
        // A null entry means the run had stopped, either at start or after that result.
        stakes.add(service.stopRequested ? null : service.lastBetValue);
        for (char outcome : outcomes.toCharArray()) {
            // A profit of one unit either way is enough for the systems to see a win or a loss.
            service.lastProfit = outcome == 'W' ? 1L : -1L;
            service.lastProfitCoins = service.lastProfit;
            service.runBetCycle();
            stakes.add(service.stopRequested ? null : service.lastBetValue);
        }
        return stakes;
    }

    static List<Long> list(Long... stakes) {
        return Arrays.asList(stakes);
    }

    /** Hands the service the result of its last bet, as the dice API's reply would. */
    void result(long profit, String balance, String roll) {
        BetResult result = new BetResult();
        // Profit arrives in 1e-8 units and is scaled by 8 places, so 5 becomes 0.00000005.
        result.parse(Json.createObjectBuilder().add("BetId", 1).add("Roll", Json.createValue(new BigDecimal(roll)))
                .add("Profit", Json.createValue(BigDecimal.valueOf(profit, 8))).add("ServerSeed", "s")
                .add("NextServerSeedHash", "h").add("Balance", Json.createValue(new BigDecimal(balance))).build());
        service.betResult = result;
        service.onMessageEvent(new RelandiceServicecg.BetEvent("PlaceBet", "PlaceBet"));
    }

    /**
     * Advances the main looper 300 ms so toasts and posted work run before they are asserted.
     */
    static void idle() {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(300));
    }

    @Test
    public void martingaleRaisesByItsPercentagesAndResetsAfterItsCounts() {
        // With no percentage set, each loss doubles 100 → 200 → 400 → 800; the fourth loss meets
        // Ril 4 and resets to 100.
        assertEquals(list(100L, 200L, 400L, 800L, 100L),
                stakes("LLLL", "System", "Martingale", "betdedt", "0.00000100", "Ril", "4"));
        // After the loss the stake stays 100; two wins raise it by Iafw 50% to 150 and 225, and
        // the third meets Riw 3 and resets.
        assertEquals(list(100L, 150L, 225L, 100L),
                stakes("LWWW", "System", "Martingale", "betdedt", "0.00000100", "Riw", "3", "Iafw", "50").subList(1, 5));
        // Without the reset box every loss raises.
        assertEquals(list(100L, 300L, 900L, 2700L),
                stakes("LLL", "System", "Martingale", "betdedt", "0.00000100", "Rilcb", "false", "Iafl", "200"));
        // The cap stops the run and says so in the log.
        assertEquals(list(100L, 200L, null),
                stakes("LL", "System", "Martingale", "betdedt", "0.00000100", "Ril", "9", "Maxbs", "true", "MB", "0.00000300"));
        // Ril 9 keeps the reset away, so the next stake of 400 would pass MB 0.00000300; the run
        // stops there and the third entry is null.
        assertTrue(prefs.getString(app, "BetsList", "").startsWith("0.00000300 BTC max bet reached"));
        // Consecutive division stakes the balance divided by the divisor.
        assertEquals(list(100L), stakes("", "System", "Martingale", "ConDiv", "true", "ConDivb", "1000"));
    }

    @Test
    public void labouchereBetsBothEndsOfItsList() {
        // The default list 1,2,3,4 bets first plus last = 5. A win drops both ends ([2,3], 5), a
        // loss appends the stake ([2,3,5], 7), and a win leaves [3]. The last win empties the list
        // and stops the run, unless RepeatBets restarts it.
        assertEquals(list(5L, 5L, 7L, 3L, null), stakes("WLWW", "System", "Labouchere"));
        assertEquals(list(5L, 5L, 5L), stakes("WW", "System", "Labouchere", "RepeatBets", "true"));
        assertEquals(list(7L, 7L, 9L), stakes("LW", "System", "Reverse Labouchere"));
    }

    @Test
    public void dalembertsMoveByTheUnit() {
        // D'Alembert adds one 100 unit per loss and takes one off per win; a win at 100 has
        // nothing to take, so the run stops. Contra D'Alembert mirrors this, and the two options
        // keep the stake at 100.
        assertEquals(list(100L, 200L, 300L, 200L, 100L, null),
                stakes("LLWWW", "System", "D'Alembert", "albetdedt", "0.00000100"));
        assertEquals(list(100L, 100L), stakes("W", "System", "D'Alembert", "albetdedt", "0.00000100", "Rtbbipc", "true"));
        assertEquals(list(100L, 200L, 300L, 200L, 100L, null),
                stakes("WWLLL", "System", "Contra D'Alembert", "calbetdedt", "0.00000100"));
        assertEquals(list(100L, 100L), stakes("L", "System", "Contra D'Alembert", "calbetdedt", "0.00000100", "RepeatBets", "true"));
    }

    @Test
    public void paroliFibonacciAndOneThreeTwoSixFollowTheirSequences() {
        // Paroli doubles on wins, 100 → 200 → 400; the next win restarts at 100, and a loss also
        // returns to 100.
        assertEquals(list(100L, 200L, 400L, 100L, 200L, 100L),
                stakes("WWWWL", "System", "Paroli", "parbetdedt", "0.00000100"));
        // Fibonacci steps up 1,1,2,3 units per loss; a win steps back two, from 300 to 100, and a
        // win at the start has no step back and stops.
        assertEquals(list(100L, 100L, 200L, 300L, 100L), stakes("LLLW", "System", "Fibonacci", "fbetdedt", "0.00000100"));
        assertEquals(list(100L, null), stakes("W", "System", "Fibonacci", "fbetdedt", "0.00000100"));
        // 1-3-2-6 bets 1, 3, 2, 6 units on successive wins and repeats from 1 with RepeatBets; a
        // loss without it stops.
        assertEquals(list(1L, 3L, 2L, 6L, 1L), stakes("WWWW", "System", "1-3-2-6", "RepeatBets", "true"));
        assertEquals(list(1L, 3L, null), stakes("WL", "System", "1-3-2-6"));
    }

    @Test
    public void restartAtProfitStartsTheSeriesAgain() {
        // A 5-unit loss appends 5 to the list, so the next bet is 1 + 5 = 6. The 6-unit win brings
        // net profit to 1 unit, meeting Rtbbip, so the list restarts and the bet returns to 5.
        start("System", "Labouchere", "Rtbbipc", "true", "Rtbbip", "0.00000001");
        result(-5, "0.00099995", "60.000");
        idle();
        assertEquals(6L, (long) service.lastBetValue);
        result(6, "0.00100001", "10.000");
        idle();
        assertEquals(5L, (long) service.lastBetValue);
        assertEquals("[0.00000001, 0.00000002, 0.00000003, 0.00000004]", prefs.getString(app, "BetsList", "").split("%")[0]);
    }

    @Test
    public void sidesFollowTheHiLowMode() {
        // Bet Hi and Bet Low fix lowBet. In Hi/Low mode betSide alternates between 1 and 7 every
        // HiLoa 2 bets, or with HiLol counts losses that a win resets.
        start("HiLo", "Bet Hi");
        assertFalse(service.lowBet);
        start("HiLo", "Bet Low");
        assertTrue(service.lowBet);
        List<Integer> sides = new ArrayList<>();
        start("HiLo", "Hi/Low", "HiLoa", "2");
        for (int i = 0; i < 5; i++) {
            sides.add(service.betSide);
            service.runBetCycle();
        }
        assertEquals(Arrays.asList(1, 1, 7, 7, 1), sides);
        // HiLol 2: the side flips at the second loss after a win.
        start("HiLo", "Hi/Low", "HiLol", "2");
        sides.clear();
        for (char outcome : "WLLLL".toCharArray()) {
            service.lastProfitCoins = outcome == 'W' ? 1 : -1;
            service.runBetCycle();
            sides.add(service.betSide);
        }
        assertEquals(Arrays.asList(1, 1, 7, 7, 1), sides);
        // Hi/Low with neither count set refuses to start.
        start("HiLo", "Hi/Low");
        assertTrue(service.stopRequested);
        idle();
        assertEquals("Set the Hi/Low switch counts", ShadowToast.getTextOfLatestToast());
        // 30/70 picks side 7 when the last roll is 30.000 or more and side 1 below it; R30/70
        // reverses this.
        start("HiLo", "30/70");
        service.roll = new BigDecimal("30.000");
        service.runBetCycle();
        assertEquals(7, (int) service.betSide);
        service.roll = new BigDecimal("29.999");
        service.runBetCycle();
        assertEquals(1, (int) service.betSide);
        start("HiLo", "R30/70");
        service.roll = new BigDecimal("30.000");
        service.runBetCycle();
        assertEquals(1, (int) service.betSide);
        // Random must yield both sides within 60 cycles.
        start("HiLo", "Random");
        boolean low = false, high = false;
        for (int i = 0; i < 60; i++) {
            service.runBetCycle();
            low |= service.betSide == 1;
            high |= service.betSide == 7;
        }
        assertTrue(low && high);
    }

    @Test
    public void chanceAndStakeOutsideTheLimitsStopTheRun() {
        // Each row is the expected toast followed by key/value pairs. Chance is allowed from 0.01
        // to 97.058 inclusive, and DOGE rejects the default stake as below its minimum.
        String[][] cases = {
                {"The chance must be at least 0.01", "chance", "0.009"},
                {"The chance can be at most 97.058", "chance", "97.059"},
                {"Set the chance", "chance", ""},
                {"The minimum bet is 0.10000000 DOGE", "Currency", "DOGE"},
                {"Set the auto chance range within 0.01 and 97.058", "Auto", "true", "lowchance", "0.001"},
        };
        for (String[] c : cases) {
            start(Arrays.copyOfRange(c, 1, c.length));
            assertTrue(c[0], service.stopRequested);
            idle();
            assertEquals(c[0], ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void autoChanceBetsWithinItsBounds() {
        // sau holds each bet's chosen chance, and lastPayout must equal computeMultiplier of it in
        // thousandths, e.g. 15.5 → 15500.
        start("Auto", "true", "lowchance", "10.000", "hichance", "20.000");
        for (int i = 0; i < 20; i++) {
            double chance = Double.parseDouble(prefs.getString(app, "sau", ""));
            assertTrue(chance >= 10 && chance <= 20);
            assertEquals(BetApi.computeMultiplier((long) (chance * 1000)), service.lastPayout);
            service.runBetCycle();
        }
    }

    @Test
    public void resultsStopAtTheTargetsAtZeroAndAfterTheCount() {
        // One 5-unit win meets the 0.00000005 profit target.
        start("Ifprs", "true", "Ifprc", "0.00000005", "nn", "false");
        result(5, "0.00100005", "10.000");
        assertTrue(service.stopRequested);
        assertEquals("Profit target reached", prefs.getString(app, "BetsList", "").split("%")[0]);
        idle();
        assertEquals("Profit target reached", ShadowToast.getTextOfLatestToast());

        // A negative target works as a loss limit: the run continues at -1 unit and stops when -2
        // reaches -0.00000002.
        start("Ifprs", "true", "Ifprc", "-0.00000002", "nn", "false");
        result(-1, "0.00099999", "60.000");
        assertFalse(service.stopRequested);
        result(-1, "0.00099998", "60.000");
        assertTrue(service.stopRequested);

        // A balance exactly equal to the target counts as reached.
        start("Ifprs", "false", "Ifbs", "true", "Ifbc", "0.00100001", "nn", "true", "dr", "true");
        result(1, "0.00100001", "10.000");
        assertTrue(service.stopRequested);
        assertEquals("Target balance reached", prefs.getString(app, "BetsList", "").split("%")[0]);

        // A zero balance ends the run as insufficient funds.
        start("Ifbs", "false");
        result(-1, "0", "60.000");
        assertTrue(service.stopRequested);
        assertEquals("Insufficient funds", prefs.getString(app, "BetsList", "").split("%")[0]);

        // With c set to 2, the run continues after one result and stops after the second.
        start("c", "2");
        result(1, "0.00100001", "10.000");
        assertFalse(service.stopRequested);
        result(1, "0.00100002", "10.000");
        assertTrue(service.stopRequested);
    }
}
