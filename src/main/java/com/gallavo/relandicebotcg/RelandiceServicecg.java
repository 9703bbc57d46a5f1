/*
 * Runs an automatic dice betting session as an Android foreground service. Each stake comes from a
 * chosen progression system, is placed through BetApi, and its outcome arrives later as a BetEvent
 * on the EventBus. onStartCommand reads the start extras and preferences, resets the session
 * counters and calls runBetCycle for the first bet. runBetCycle keeps the amount, payout, side,
 * seed and currency it sent, so a connection retry can repeat them. The "PlaceBet" branch of
 * onMessageEvent reads betResult, updates balances, streaks and profit totals, and checks the stop
 * conditions. If none fired, scheduleNextBet calls runBetCycle again after a delay. State lives in
 * public fields shared by these methods across EventBus background threads and the main-thread
 * handler, and stopRequested is set before each path that ends the run through stopSelf.
 */
package com.gallavo.relandicebotcg;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.os.Handler;
import android.os.IBinder;
import android.os.Looper;
import android.text.TextUtils;

import e.ToastRunnable;

import app.api.BetApi;
import app.api.BetResult;

import app.solritra.NotificationHelper;
import app.solritra.PrefsStore;

import android.support.v4.media.BusEvents;
import android.support.v4.media.PrefsHelper;

import java.math.BigDecimal;
import java.math.MathContext;
import java.math.RoundingMode;
import java.security.SecureRandom;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.Locale;
import java.util.Random;

import androidx.core.app.NotificationCompat;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

import static java.lang.Double.parseDouble;
import static java.lang.Integer.parseInt;
import static java.lang.Math.round;

/**
 * Holds one betting session. The fields carry the strategy state from one bet to the next, so they
 * must keep their values between runBetCycle and the result handler that follows it.
 */
public class RelandiceServicecg extends Service {
    /**
     * Created anew in onStartCommand. Every preference read and write in this service goes through
     * it, so nothing may touch prefs before onStartCommand has run.
     */
    public PrefsStore prefs;
    /**
     * The visible bet log, newest entry first. It is loaded from preferences at start so new lines
     * stack on top of the saved ones, and addBetLog saves it back after every change.
     */
    public ArrayList<String> betsLog;
    /**
     * Assigned by every placeBet call, the connection retry included. The "PlaceBet" branch reads
     * roll, profit, balance and both seed hashes from whatever object it holds at that moment.
     */
    public BetResult betResult;
    /**
     * baseBet starts as the "B" extra and is replaced by the balance text after each result, so
     * runBetCycle's betTarget is the current balance. For example, "0.00120000" becomes 120000
     * units. currency defaults to "BTC", and apiKey comes from the "ak" extra and is passed to
     * every placeBet call.
     */
    public String baseBet = "0", currency, apiKey;
    /**
     * The roll of the last result. The 30/70 modes read it, and a zero value stops the run.
     */
    public BigDecimal roll = BigDecimal.ZERO;
    /**
     * Set in onStartCommand and used for every user-facing string, including in onDestroy, so it
     * must be set before any event is handled.
     */
    public Resources resources;
    // balances as plain strings, one per currency
    public String ethAmount, btcAmount, ltcAmount, dogeAmount, dashAmount, etcAmount, xmrAmount, gasAmount, bchAmount, bnbAmount, solAmount, playAmount;
    /**
     * Bound to the main looper, so scheduled next bets and connection retries run on the main
     * thread. onDestroy clears everything posted to it, so no queued bet fires after the service
     * stops.
     */
    public Handler handler;
    /**
     * betCount starts from the "count" extra, rises by one per processed result and is sent with
     * every log update. betNumber is raised at the top of each runBetCycle, so the value 1 marks
     * the first bet of a series. Several strategies and the restart-at-profit check reset it to
     * start a series again.
     */
    public Integer betCount, betNumber = 0;
    // amounts below are in units of 1e-8
    public Long lastBetValue, lastProfit = 0L, progressBase, parolliLastBet, lastBet, nextBet;
    /**
     * balanceSats is the balance of the last result in 1e-8 units, and zero stops the run.
     * sessionProfit sums lastProfit since start. maxBet is the largest lastBetValue seen.
     * profitSinceTarget sums profit since the last restart-at-profit reset.
     */
    public long balanceSats, sessionProfit, maxBet, profitSinceTarget;
    /**
     * Once stopRequested is true, the current step ends with stopSelf instead of another bet. Its
     * initial value comes from the "S" extra, so a true extra still computes one cycle but places
     * nothing. limitedBets turns on when the "c" preference is above zero, and lowBet is the side
     * sent to placeBet.
     */
    public boolean stopRequested = false, limitedBets = false, lowBet, lastLowBet;
    /**
     * betsRemaining counts down once per result when limitedBets is on. betSide is 1 for low and 7
     * for high, or 0 when Hi/Low mode has no counts, and it is also read when the result line is
     * labelled.
     */
    public Integer betsRemaining = 0, betSide;
    /**
     * Raised once per connection retry and shown in the retry log line. Nothing in this class
     * resets it.
     */
    public int retryCount = 0;
    /**
     * lossStepCount and winStepCount are the Martingale step counters, both reset to 1 at start
     * and whenever the opposite outcome occurs. parolliCount counts Paroli wins since the last
     * reset.
     */
    public Integer lossStepCount, winStepCount, parolliCount = 0;
    /**
     * hiStreak and hiPending drive the "HiLoa" block pattern. winPending, loPending and hiLoFlip
     * drive the flip-on-wins or flip-on-losses pattern. greenStreak and redStreak count current
     * runs of non-negative and negative profits, and the max fields keep the session records.
     */
    public Integer hiStreak = 0, hiPending = 0, winPending = 0, hiLoFlip = 0, loPending = 0, greenStreak = 0, redStreak = 0, maxGreenStreak, maxRedStreak;
    /**
     * fibIndex is the 1-based position in the Fibonacci list used for the next stake. fibStreak
     * counts wins in a row and is reset to 0 by a loss.
     */
    public Integer fibIndex, fibStreak;
    /**
     * Together with lastAmount, lastPayout and lastLowBet, these hold the exact parameters of the
     * last placeBet call, so a connection retry can resend the same bet.
     */
    public String lastSeed, lastCurrency;
    /**
     * The balance text of the last result, in the coin of the run.
     */
    public String lastBalance;
    /**
     * labList is the 1-3-2-6 working list. betList is shared by Labouchere and Reverse Labouchere.
     * Both hold decimal strings in coin units and are rebuilt from preferences on each series'
     * first bet.
     */
    public ArrayList<String> labList, betList;
    /**
     * The last bet's profit in coins. Hi/Low mode reads only its sign.
     */
    public double lastProfitCoins = 0;
    /**
     * The amount and payout sent with the last bet, kept only for the connection retry.
     */
    public BigDecimal lastAmount, lastPayout;
    /**
     * These choose which reason the stop block logs when the run ends. Profit is checked first,
     * then target balance, then empty funds.
     */
    public boolean profitReached = false, targetReached = false, outOfFunds = false;

    /**
     * Registers for EventBus so onMessageEvent receives BetEvent posts. This must happen before
     * the first bet is placed in onStartCommand, and onDestroy undoes it.
     */
    @Override
    public final void onCreate() {
        super.onCreate();
        EventBus.getDefault().register(this);
    }

    /**
     * Reads the session settings, resets the per-session counters, goes foreground and places the
     * first bet. It returns START_NOT_STICKY, so the system does not restart the service after
     * killing it. The intent is read without a null check, so it must carry the extras.
     */
    @Override
    public final int onStartCommand(Intent intent, int flags, int startId) {
        super.onStartCommand(intent, flags, startId);
        prefs = new PrefsStore();
        baseBet = intent.getStringExtra("B");
        betCount = intent.getIntExtra("count", 0);
        stopRequested = intent.getBooleanExtra("S", false);
        apiKey = intent.getStringExtra("ak");
        resources = getApplicationContext().getResources();

        // The currency selects the balance field and preference keys, the minimum stake and the
        // currency code sent with each bet.
        currency = prefs.getString(getApplicationContext(), "Currency", "BTC");

        // The "c" preference must hold an integer string. Anything else shows a toast and requests
        // a stop, and betsRemaining keeps its previous value, which is 0 on a fresh instance.
        try {
            betsRemaining = parseInt(prefs.getString(getApplicationContext(), "c", "0"));
        } catch (final Exception e) {
            showToast(resources.getString(R.string.ebnum));
            stopRequested = true;
        }

        // A limit of 0 or less means unlimited bets. For example, "25" allows 25 results before
        // the run stops.
        if (betsRemaining > 0) {
            limitedBets = true;
        }
        // Foreground status is set up before betting begins, and the same notification id is
        // reused later for per-bet updates.
        showForegroundNotification(resources.getString(R.string.runningbets));

        // Per-session strategy counters start over on each start command. The Hi/Low and streak
        // fields are not reset here and keep their values from field initialisation or an earlier
        // run of this instance.
        lossStepCount = 1;
        winStepCount = 1;
        fibIndex = 1;
        fibStreak = 0;
        betNumber = 0;
        sessionProfit = 0;
        maxBet = 0;
        profitSinceTarget = 0;
        maxGreenStreak = 0;
        maxRedStreak = 0;
        // Loaded before any addBetLog call, because addBetLog inserts into this list and would
        // fail on null.
        betsLog = prefs.getBetsList(getApplicationContext());

        // Created before runBetCycle, because the result handler's scheduleNextBet and the retry
        // post to it.
        handler = new Handler(Looper.getMainLooper());

        // Only computes and sends the first bet. Its result comes back asynchronously as a
        // "PlaceBet" event.
        runBetCycle();

        return START_NOT_STICKY;
    }

    /**
     * Clears the handler so no pending next bet or retry runs after destruction, and sends a "c"
     * event. The "s" preference is read before unregistering, with default false. The notification
     * is shown only when the run ended without stopRequested and "s" is off.
     */
    @Override
    public final void onDestroy() {
        super.onDestroy();
        boolean silentBet = PrefsHelper.getBool(this, prefs, "s", false);
        EventBus.getDefault().unregister(this);
        handler.removeCallbacksAndMessages(null);
        BusEvents.send("c", "", EventBus.getDefault());
        if (!stopRequested && !silentBet) {
            NotificationHelper.show(getApplicationContext(), resources.getString(R.string.actdes));
        }
    }

    /**
     * The service cannot be bound. It is driven only by start intents and EventBus events.
     */
    @Override
    public final IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Shows or updates the foreground notification with the given text. The channel is created
     * only on Android 8.0 or later, where channels are required. Because startForeground is always
     * called with id 1, a later call replaces the text of the earlier notification rather than
     * adding a new one.
     */
    public final void showForegroundNotification(final String title) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Creating a channel that already exists with the same id does not add a second one,
            // so calling this for every bet update is harmless.
            final NotificationChannel mChannel = new NotificationChannel("ExampleDiceBetsCryptoGames", "ExampleDice betsCG", NotificationManager.IMPORTANCE_LOW);
            ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).createNotificationChannel(mChannel);
        }
        final Intent notificationIntent = new Intent(getApplicationContext(), MainActivity.class);
        notificationIntent.setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
        // The request code is the current time cast to int, and FLAG_UPDATE_CURRENT refreshes
        // extras on a matching intent. FLAG_IMMUTABLE satisfies newer Android versions, which
        // require an explicit mutability flag.
        final PendingIntent pendingIntent = PendingIntent.getActivity(getApplicationContext(), (int) System.currentTimeMillis(), notificationIntent, PendingIntent.FLAG_UPDATE_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        final NotificationCompat.Builder notificationBuilder = new NotificationCompat.Builder(getApplicationContext(), "ExampleDiceBetsCryptoGames");
        notificationBuilder.setContentTitle("ExampleDice bot CG");
        notificationBuilder.setContentText(title);
        notificationBuilder.setSmallIcon(R.drawable.ic_stat_notif);
        notificationBuilder.setContentIntent(pendingIntent);
        final Notification notification = notificationBuilder.build();
        startForeground(1, notification);
    }

    /**
     * Posts the toast to the main looper, because the callers often run on EventBus background
     * threads, where a toast cannot be shown directly.
     */
    public final void showToast(final String text) {
        final Handler handler = new Handler(Looper.getMainLooper());
        handler.post(new ToastRunnable(this, text, 4));
    }

    /**
     * Runs on an EventBus background thread because of ThreadMode.ASYNC, so it can run at the same
     * time as main-thread work on the handler. It dispatches on event.type, and an unknown type
     * does nothing.
     */
    @Subscribe(threadMode = ThreadMode.ASYNC)
    public void onMessageEvent(final BetEvent event) {
        switch (event.type) {
            // Each known server error message gets its own log line, and an unknown message logs
            // nothing. Every ErrorBets event stops the run, whatever the message.
            case "ErrorBets":
                switch (event.message) {
                    case "rateLimit":
                        addBetLog(resources.getString(R.string.ratelim));
                        break;
                    case "NoPossibleProfit":
                        addBetLog(resources.getString(R.string.NoPosProf));
                        break;
                    case "maxPayoutExceeded":
                        addBetLog(resources.getString(R.string.MaxPayoutExceeded));
                        break;
                    case "InsufficientFunds":
                        addBetLog(resources.getString(R.string.InsfFunds));
                        break;
                    case "insignificantBet":
                        addBetLog(resources.getString(R.string.insBet));
                        break;
                }
                stopRequested = true;
                stopSelf();
                break;
            // Logs the error and records "ie" and the wall-clock time as HH:mm:ss under "etime".
            // The run is neither stopped nor rescheduled here, so betting goes on only if another
            // event arrives.
            case "Error": {
                addBetLog(resources.getString(R.string.intserverror));
                prefs.putBoolean(getApplicationContext(), "ie", true);
                String etime;
                SimpleDateFormat dateFormat = new SimpleDateFormat("HH:mm:ss", Locale.US);
                Date date = new Date();
                etime = dateFormat.format(date);
                prefs.putString(getApplicationContext(), "etime", etime);
                break;
            }
            // Starts another cycle directly on this event thread instead of going through the
            // handler delay.
            case "r":
                runBetCycle();
                break;
            // Retries only when "s" is off and the "Rest" preference is on. Otherwise it sets
            // "es", broadcasts "Stop" and ends the run.
            case "ConnectionError": {
                boolean retryOnFail = PrefsHelper.getBool(this, prefs, "Rest", false);
                if (!PrefsHelper.getBool(this, prefs, "s", false) && retryOnFail) {
                    // There is no cap in this code, so each connection error queues one more retry
                    // and adds one to the count shown.
                    retryCount++;
                    addBetLog(resources.getString(R.string.retrcon) + "   " + retryCount);
                    Runnable runnable = new Runnable() {
                        @Override
                        public final void run() {
                            // retry the last bet with the same parameters
                            betResult = BetApi.placeBet(lastAmount, lastPayout, lastLowBet, lastSeed, lastCurrency, apiKey);
                        }
                    };
                    // The retry runs 30000 ms, which is 30 seconds, later on the main looper.
                    // onDestroy's removeCallbacksAndMessages cancels it if the service stops
                    // first.
                    handler.postDelayed(runnable, 30000);
                } else {
                    prefs.putBoolean(getApplicationContext(), "es", true);
                    BusEvents.send("1", "Stop", EventBus.getDefault());
                    stopRequested = true;
                    stopSelf();
                }
                break;
            }
            // Both types end the run with no log line or notification.
            case "invses":
            case "UrlError":
                stopRequested = true;
                stopSelf();
                break;
            // Processes the outcome of the bet just placed: balance, streaks, profit totals, stop
            // conditions, the log line, and then the next bet or the stop.
            case "PlaceBet": {
                // This read of "s" passes true as its default, while scheduleNextBet and onDestroy
                // pass false. A true value here ends the run after this result.
                boolean silentBet = PrefsHelper.getBool(this, prefs, "s", true);
                // Read through prefs.getBoolean directly, not PrefsHelper.getBool.
                boolean restartAtProfit = prefs.getBoolean(getApplicationContext(), "Rtbbipc", false);
                boolean stopOnWin = PrefsHelper.getBool(this, prefs, "stopw", false);
                String serverSeedHash, nServerSeedHash;
                // The roll is kept in the field because the 30/70 modes in the next runBetCycle
                // read it.
                roll = betResult.getRoll();
                BigDecimal profitRaw = betResult.getProfit();
                serverSeedHash = betResult.getServerSeed();
                // Both seed hashes are broadcast and also saved under "102" and "104", so they
                // survive after the service ends.
                BusEvents.send("ServerSeedHash", serverSeedHash, EventBus.getDefault());
                prefs.putString(getApplicationContext(), "102", serverSeedHash);
                nServerSeedHash = betResult.getNextServerSeedHash();
                BusEvents.send("NServerSeedHash", nServerSeedHash, EventBus.getDefault());
                prefs.putString(getApplicationContext(), "104", nServerSeedHash);
                // "nn" is read with default false here, and per-bet notification updates need it
                // on. Later reads of "nn" in this branch default to true.
                boolean inBackground = PrefsHelper.getBool(this, prefs, "nn", false);

                // The profit is converted to 1e-8 units. For example, 0.00012345 becomes 12345,
                // and longValue drops any digits past the eighth decimal, truncating toward zero.
                // new BigDecimal(1e8) is exact because 1e8 is exactly representable as a double.
                lastProfit = profitRaw.multiply(new BigDecimal(1e8)).longValue();

                // The same profit as a double in coin units, formatted with eight decimals for the
                // log line and notification. A profit of -3000 units gives "-0.00003000".
                double profitMain = lastProfit / 1e8;
                String profitMainStr = String.format(Locale.US, "%.8f", profitMain);
                // Only the matching currency case updates its balance field, balanceSats,
                // lastBalance and its own preference key. An unknown currency changes none of
                // them, so lastBalance keeps its previous value.
                switch (currency) {
                    case "BTC": {
                        BigDecimal balance = betResult.getBalance();
                        // RoundingMode.UNNECESSARY throws ArithmeticException when the balance has
                        // non-zero digits beyond eight places. A value such as 1.5 becomes
                        // "1.50000000" and 150000000 units.
                        btcAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = btcAmount;
                        prefs.putString(getApplicationContext(), "tsb", lastBalance);
                        break;
                    }
                    case "ETH": {
                        BigDecimal balance = betResult.getBalance();
                        ethAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = ethAmount;
                        prefs.putString(getApplicationContext(), "tse", lastBalance);
                        break;
                    }
                    case "LTC": {
                        BigDecimal balance = betResult.getBalance();
                        ltcAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = ltcAmount;
                        prefs.putString(getApplicationContext(), "tsl", lastBalance);
                        break;
                    }
                    case "DOGE": {
                        BigDecimal balance = betResult.getBalance();
                        dogeAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = dogeAmount;
                        prefs.putString(getApplicationContext(), "tsd", lastBalance);
                        break;
                    }
                    case "DASH": {
                        BigDecimal balance = betResult.getBalance();
                        dashAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = dashAmount;
                        prefs.putString(getApplicationContext(), "tsda", lastBalance);
                        break;
                    }
                    case "PLAY": {
                        BigDecimal balance = betResult.getBalance();
                        playAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = playAmount;
                        prefs.putString(getApplicationContext(), "tsp", lastBalance);
                        break;
                    }
                    case "ETC": {
                        BigDecimal balance = betResult.getBalance();
                        etcAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = etcAmount;
                        prefs.putString(getApplicationContext(), "tset", lastBalance);
                        break;
                    }
                    case "XMR": {
                        BigDecimal balance = betResult.getBalance();
                        xmrAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = xmrAmount;
                        prefs.putString(getApplicationContext(), "tsxm", lastBalance);
                        break;
                    }
                    case "GAS": {
                        BigDecimal balance = betResult.getBalance();
                        gasAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = gasAmount;
                        prefs.putString(getApplicationContext(), "tsg", lastBalance);
                        break;
                    }
                    case "BNB": {
                        BigDecimal balance = betResult.getBalance();
                        bnbAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = bnbAmount;
                        prefs.putString(getApplicationContext(), "tsbnb", lastBalance);
                        break;
                    }
                    case "SOL": {
                        BigDecimal balance = betResult.getBalance();
                        solAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = solAmount;
                        prefs.putString(getApplicationContext(), "tss", lastBalance);
                        break;
                    }
                    case "BCH": {
                        BigDecimal balance = betResult.getBalance();
                        bchAmount = balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString();
                        balanceSats = balance.multiply(new BigDecimal(1e8)).longValue();
                        lastBalance = bchAmount;
                        prefs.putString(getApplicationContext(), "tsbc", lastBalance);
                        break;
                    }
                }

                // A zero profit counts as a win, both for the streaks and for stop-on-win.
                if (lastProfit >= 0) {
                    greenStreak = greenStreak + 1;
                    redStreak = 0;
                    // Only a new session record is broadcast and saved, under "s49". Repeating an
                    // earlier length does not count.
                    if (greenStreak > maxGreenStreak) {
                        maxGreenStreak = greenStreak;
                        EventBus.getDefault().post(new BetFragment.BusMessage("Set green", String.valueOf(greenStreak)));
                        prefs.putString(getApplicationContext(), "s49", String.valueOf(greenStreak));
                    }
                    // With "stopw" on, the first non-negative result ends the run, through the
                    // stop block below.
                    if (stopOnWin) {
                        BusEvents.send("1", "Stopw", EventBus.getDefault());
                        stopRequested = true;
                    }
                } else {
                    redStreak = redStreak + 1;
                    greenStreak = 0;
                    // The losing-streak record is saved under "s50" only when it grows.
                    if (redStreak > maxRedStreak) {
                        maxRedStreak = redStreak;
                        EventBus.getDefault().post(new BetFragment.BusMessage("Set red", String.valueOf(redStreak)));
                        prefs.putString(getApplicationContext(), "s50", String.valueOf(redStreak));
                    }
                }

                lastProfitCoins = profitMain;
                EventBus.getDefault().post(new BetFragment.BusMessage("Result", lastProfit.toString()));
                prefs.putString(getApplicationContext(), "SProfit", lastProfit.toString());

                // sessionProfit and its text drive the profit stop below and the per-currency
                // "Profit ...now" broadcasts.
                sessionProfit += lastProfit;
                String sessionProfitStr = String.format(Locale.US, "%.8f", sessionProfit / 1e8);
                // lastBetValue is the stake of the bet just processed, set in runBetCycle.
                // postSticky keeps the latest max-bet message for subscribers that register later.
                if (maxBet < lastBetValue) {
                    maxBet = lastBetValue;
                    String maxBetStr = String.format(Locale.US, "%.8f", maxBet / 1e8);
                    EventBus.getDefault().postSticky(new BetFragment.BusMessage("Max bet", maxBetStr));
                    prefs.putString(getApplicationContext(), "s51", maxBetStr);
                }
                // Restart at profit: profit accumulates in profitSinceTarget until it reaches the
                // "Rtbbip" amount, and then the strategies restart. For example, with a target of
                // 0.00001000, or 1000 units, profits of 600 and 500 give 1100, which triggers the
                // reset. A target of 0 or below never triggers.
                if (restartAtProfit) {
                    double restartProfit = parseDouble(prefs.getString(getApplicationContext(), "Rtbbip", "0.00000000"));
                    profitSinceTarget += lastProfit;
                    long restartProfitSats = round(restartProfit * 1e8);
                    if (restartProfitSats > 0 && restartProfitSats <= profitSinceTarget) {
                        profitSinceTarget = 0;
                        // runBetCycle increments betNumber before reading it, so after this reset
                        // the next cycle runs with betNumber 1 and every strategy starts its
                        // series again.
                        betNumber = 0;
                        fibIndex = 1;
                    }
                }

                // The balance text becomes the next cycle's base, so betTarget in runBetCycle,
                // which the consecutive-division option uses, tracks the live balance.
                baseBet = lastBalance;

                // "Ifbs" turns on the target-balance stop. The run ends once the balance reaches
                // "Ifbc". For example, a balance of 0.0105, or 1050000 units, against a target of
                // "0.01", or 1000000 units, stops the run.
                boolean ifBals = PrefsHelper.getBool(this, prefs, "Ifbs", false);
                long myBal = round(parseDouble(baseBet) * 1e8);

                if (ifBals && myBal >= round(parseDouble(prefs.getString(getApplicationContext(), "Ifbc", "0.00000000")) * 1e8)) {
                    stopRequested = true;
                    boolean nn = PrefsHelper.getBool(this, prefs, "nn", true);
                    boolean dr = PrefsHelper.getBool(this, prefs, "dr", true);
                    targetReached = true;
                    // "nn" and "dr" both true shows a notification, and "nn" false shows a toast.
                    // "nn" true with "dr" false shows neither, and the stop reason is still logged
                    // later.
                    if (nn && dr) {
                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.target_bal));
                    } else {
                        if (!nn) {
                            showToast(resources.getString(R.string.target_bal));
                        }
                    }
                }

                // "n" enables the per-bet foreground notification text, which also needs
                // inBackground.
                boolean showEachBet = PrefsHelper.getBool(this, prefs, "n", false);
                boolean ifProfOn = PrefsHelper.getBool(this, prefs, "Ifprs", false);

                // Keeps each currency's running profit total across sessions. profitsumstr is the
                // stored total plus this bet's profit. For example, a stored "0.00010000", or
                // 10000 units, with a profit of -3000 gives "0.00007000". An empty stored value
                // counts as zero. The total then goes out as a "count" event and is written back.
                switch (currency) {
                    // Stores the session profit in "s61" and the running total in "s62".
                    case "BCH": {
                        String prevStr = prefs.getString(getApplicationContext(), "s62", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("BC count", profitsumstr, EventBus.getDefault());
                        // "Ifprs" turns on the profit stop, with its target in "Ifprc". A positive
                        // target stops once sessionProfit reaches it. A negative target stops once
                        // sessionProfit falls to it or below, so "-0.0001", or -10000 units, stops
                        // at a session profit of -12000. A target of 0 disables the check.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        // Session profit and balance go to the UI only after the stop checks, so
                        // the final values are still sent on the bet that ends the run.
                        BusEvents.send("Profit BCnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s61", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s62", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("BCBalance", lastBalance));
                        // The foreground notification shows balance, currency and this bet's
                        // profit, for example "0.01050000 BCH,  0.00012345".
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " BCH,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps as the other currencies, with the session profit in "s75" and the
                    // running total in "s76".
                    case "BNB": {
                        String prevStr = prefs.getString(getApplicationContext(), "s76", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("BNB count", profitsumstr, EventBus.getDefault());
                        // Same profit-target rule as the other currencies: a positive target stops
                        // when reached, and a negative one stops when sessionProfit falls to it.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit BNBnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s75", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s76", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("BNBBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " BNB,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with "s41" and "s42". This is the only currency case that also
                    // logs insufficient funds when the balance has reached zero.
                    case "BTC": {
                        String prevStr = prefs.getString(getApplicationContext(), "s42", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("B count", profitsumstr, EventBus.getDefault());
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit Bnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s41", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s42", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("BBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " BTC,  " + profitMainStr);
                        }
                        // Only requests the stop here. The funds message is logged again by the
                        // stop block below, through outOfFunds.
                        if (balanceSats == 0) {
                            stopRequested = true;
                            addBetLog(resources.getString(R.string.InsfFunds));
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s67" and the running total in "s68".
                    case "ETC": {
                        String prevStr = prefs.getString(getApplicationContext(), "s68", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("ETC count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit ETCnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s67", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s68", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("ETCBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " ETC,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s47" and the running total in "s48".
                    case "ETH": {
                        String prevStr = prefs.getString(getApplicationContext(), "s48", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("E count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit Enow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s47", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s48", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("EBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " ETH,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s71" and the running total in "s72".
                    case "GAS": {
                        String prevStr = prefs.getString(getApplicationContext(), "s72", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("GAS count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit GASnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s71", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s72", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("GASBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " GAS,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s45" and the running total in "s46".
                    case "LTC": {
                        String prevStr = prefs.getString(getApplicationContext(), "s46", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("L count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit Lnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s45", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s46", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("LBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " LTC,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s63" and the running total in "s64".
                    case "SOL": {
                        String prevStr = prefs.getString(getApplicationContext(), "s64", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("SOL count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit SOLnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s63", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s64", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("SOLBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " SOL,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s65" and the running total in "s66".
                    case "XMR": {
                        String prevStr = prefs.getString(getApplicationContext(), "s66", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("XMR count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit XMRnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s65", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s66", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("XMRBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " XMR,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s69" and the running total in "s70".
                    case "DASH": {
                        String prevStr = prefs.getString(getApplicationContext(), "s70", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("DASH count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit DASHnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s69", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s70", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("DASHBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " DASH,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s43" and the running total in "s44".
                    case "DOGE": {
                        String prevStr = prefs.getString(getApplicationContext(), "s44", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("D count", profitsumstr, EventBus.getDefault());
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            // For a positive target, this branch reads only "nn": it shows a
                            // notification when "nn" is true and a toast otherwise, without
                            // consulting "dr". The negative-target branch below reads both, like
                            // the other currencies.
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    profitReached = true;
                                    if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    } else {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit Dnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s43", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s44", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("DBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " DOGE,  " + profitMainStr);
                        }
                        break;
                    }
                    // Same steps, with the session profit in "s73" and the running total in "s74".
                    case "PLAY": {
                        String prevStr = prefs.getString(getApplicationContext(), "s74", "");
                        double prevDouble = 0;
                        if (!prevStr.equals("")) {
                            prevDouble = parseDouble(prevStr);
                        }
                        long prevSats = round(prevDouble * 1e8);
                        String profitsumstr = String.format(Locale.US, "%.8f", (lastProfit + prevSats) / 1e8);
                        BusEvents.send("PLAY count", profitsumstr, EventBus.getDefault());
                        // Same profit-target checks as the other currencies.
                        if (ifProfOn) {
                            String profitVal4 = prefs.getString(getApplicationContext(), "Ifprc", "0.00000000");
                            double profitVal5 = parseDouble(profitVal4);
                            long profitVal6 = round(profitVal5 * 1e8);
                            if (profitVal5 > 0.00000000) {
                                if (sessionProfit >= profitVal6) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            } else if (profitVal5 < 0.00000000) {
                                if (profitVal6 >= sessionProfit) {
                                    stopRequested = true;
                                    boolean nn11 = PrefsHelper.getBool(this, prefs, "nn", true);
                                    boolean nn12 = PrefsHelper.getBool(this, prefs, "dr", true);
                                    profitReached = true;
                                    if (nn11 && nn12) {
                                        NotificationHelper.show(getApplicationContext(), resources.getString(R.string.profitreached));
                                    } else if (!nn11) {
                                        showToast(resources.getString(R.string.profitreached));
                                    }
                                }
                            }
                        }
                        BusEvents.send("Profit PLAYnow", sessionProfitStr, EventBus.getDefault());
                        prefs.putString(getApplicationContext(), "s73", sessionProfitStr);
                        prefs.putString(getApplicationContext(), "s74", profitsumstr);
                        EventBus.getDefault().post(new BetFragment.BusMessage("PLAYBalance", lastBalance));
                        if (showEachBet && inBackground) {
                            showForegroundNotification(lastBalance + " PLAY,  " + profitMainStr);
                        }
                        break;
                    }
                    // An unknown currency sends no profit or balance updates.
                    default:
                        break;
                }
                // The label uses the side of the bet just processed, set in the previous
                // runBetCycle. "Hi " has a trailing space so both labels are three characters wide
                // in the log.
                String plusMinus = betSide <= 4 ? "Low" : "Hi ";

                String thisBetStr = String.format(Locale.US, "%.8f", lastBetValue / 1e8);
                if (roll.equals(BigDecimal.ZERO)) {
                    stopRequested = true;
                }
                // A log line reads, for example, "  Low  42.17  0.00000100  -0.00000100
                // 0.01049900": side, roll, stake, profit, balance.
                addBetLog("  " + plusMinus + "  " + roll + "  " + thisBetStr + "  " + profitMainStr + "  " + lastBalance);
                betCount = betCount + 1;

                // A zero balance after any currency stops the run and marks the reason for the
                // stop log.
                if (balanceSats == 0) {
                    stopRequested = true;
                    outOfFunds = true;
                }
                // The next bet is scheduled only when neither "s" nor any stop condition applies.
                // With a limit, a count of 3 schedules after the first two results and stops after
                // the third.
                if (!silentBet && !stopRequested) {
                    if (limitedBets) {
                        betsRemaining = betsRemaining - 1;
                        if (betsRemaining <= 0) {
                            stopRequested = true;
                            stopSelf();
                        } else {
                            scheduleNextBet();
                        }
                    } else {
                        scheduleNextBet();
                    }
                }
                // When the bet limit ran out above, stopRequested is already true, so this block
                // also runs: it broadcasts "Stop", logs the reason and calls stopSelf. The "Stop"
                // broadcast goes out only when a stop was requested, not when only "s" is set. The
                // logged reason follows the order profit, then target balance, then funds.
                if (silentBet || stopRequested) {
                    if (stopRequested) {
                        BusEvents.send("1", "Stop", EventBus.getDefault());
                    }
                    stopRequested = true;
                    if (profitReached) {
                        addBetLog(resources.getString(R.string.profitreached));
                    } else if (targetReached) {
                        addBetLog(resources.getString(R.string.target_bal));
                    } else if (outOfFunds) {
                        addBetLog(resources.getString(R.string.InsfFunds));
                    }
                    stopSelf();
                }
                break;
            }
        }
    }

    /**
     * Waits "Bint" milliseconds, 200 by default, before the next cycle. "Bint" must hold an
     * integer string. "rble" is true while a bet is waiting and is cleared as soon as the runnable
     * fires.
     */
    public final void scheduleNextBet() {
        int delay = parseInt(prefs.getString(getApplicationContext(), "Bint", "200"));

        prefs.putBoolean(getApplicationContext(), "rble", true);
        Runnable runnable = new Runnable() {
            @Override
            public final void run() {
                prefs.putBoolean(getApplicationContext(), "rble", false);
                // "s" is checked again when the delay ends, so setting it during the wait stops
                // the run instead of placing another bet.
                if (!PrefsHelper.getBool(RelandiceServicecg.this, prefs, "s", false)) {
                    if (limitedBets) {
                        // The remaining count is sent just before the bet it refers to, so the UI
                        // shows how many results are left.
                        EventBus.getDefault().post(new BetFragment.BusMessage("c", String.valueOf(betsRemaining)));
                    }
                    runBetCycle();
                } else {
                    stopRequested = true;
                    stopSelf();
                }
            }
        };
        // Posted on the main looper, so runBetCycle runs on the main thread on this path.
        // onDestroy removes it if the service stops during the wait.
        handler.postDelayed(runnable, delay);
    }

    /**
     * Puts the text at the top of the log, trims it, saves it and notifies the UI. When the list
     * reaches exactly 100 entries the oldest is dropped, leaving 99. The whole list is saved as
     * one string joined with "%" under "BetsList", and "bli" carries the current betCount.
     */
    public final void addBetLog(final String betText) {
        betsLog.add(0, betText);
        if (betsLog.size() == 100) {
            betsLog.remove(99);
        }
        String[] betsArray = betsLog.toArray(new String[0]);
        PrefsStore.preferences(getApplicationContext()).edit().putString("BetsList", TextUtils.join("%", betsArray)).apply();
        EventBus.getDefault().post(new BetFragment.BusMessage("bli", betCount.toString()));
    }

    /**
     * Computes and sends one bet. It raises betNumber, lets the "System" strategy set nextBet,
     * then picks the chance, side, payout and client seed. It checks the currency minimum and
     * calls placeBet, or stops if any step set stopRequested. The stop check comes last, so a
     * failed step still lets the rest of the method run before the run ends.
     */
    public final void runBetCycle() {
        betNumber = betNumber + 1;

        // With "ConDiv" on, a stake that exceeds the max bet becomes the balance divided by
        // "ConDivb" instead of the base stake.
        boolean consecutiveDiv = prefs.getBoolean(getApplicationContext(), "ConDiv", false);
        String baseBetStr = baseBet;
        double val = parseDouble(baseBetStr);

        // The current balance in 1e-8 units, because baseBet holds the last balance text. For
        // example, "0.01" becomes 1000000.
        long betTarget = round(val * 1e8);

        // The max bet from "MB" in 1e-8 units. Martingale compares against it only when it is
        // above zero, while the other strategies compare whenever "Maxbs" is on, so an "MB" of 0
        // stops them at any positive stake.
        String maxbetStr = prefs.getString(getApplicationContext(), "MB", "0.00000000");
        double valmax = parseDouble(maxbetStr);
        long myMaxBet = round(valmax * 1e8);

        boolean maxBetOn = PrefsHelper.getBool(this, prefs, "Maxbs", false);

        // "RepeatBets" lets strategies that run out start a new series instead of stopping.
        boolean repeatBets = PrefsHelper.getBool(this, prefs, "RepeatBets", false);

        // An unknown system name matches no case and leaves nextBet as it was, so the previous
        // stake is sent again.
        String betType = prefs.getString(getApplicationContext(), "System", "Martingale");

        switch (betType) {
            // Paroli doubles after up to two wins in a row and returns to the base after a third
            // win or any loss. With a base of 100 units: win 200, win 400, win 100, and the count
            // starts over. A base that fails to parse stays 0, and the zero-stake check below
            // stops the run.
            case "Paroli": {
                String parolliBetDedt = prefs.getString(getApplicationContext(), "parbetdedt", "0.00000001");
                double parolliBetDedtDouble = 0;
                try {
                    parolliBetDedtDouble = parseDouble(parolliBetDedt);
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                }
                long myParolliBetDedt = round(parolliBetDedtDouble * 1e8);
                if (betNumber == 1) {
                    nextBet = myParolliBetDedt;
                } else {
                    if (lastProfit >= 0) {
                        parolliCount = parolliCount + 1;
                        if (parolliCount <= 2) {
                            nextBet = parolliLastBet * 2;
                        } else {
                            nextBet = myParolliBetDedt;
                            parolliCount = 0;
                        }
                    } else {
                        nextBet = myParolliBetDedt;
                        parolliCount = 0;
                    }
                }
                // The stake is kept so the next win can double it.
                parolliLastBet = nextBet;
                // Exceeding the max bet notifies by the "nn"/"dr" rule, logs the limit and stops.
                // The oversized stake is not sent.
                if (maxBetOn && myMaxBet < parolliLastBet) {
                    String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                    boolean nn = PrefsHelper.getBool(this, prefs, "nn", true);
                    boolean dr = PrefsHelper.getBool(this, prefs, "dr", true);
                    if (nn && dr) {
                        NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    } else {
                        if (!nn) {
                            showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        }
                    }
                    addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopRequested = true;
                }
                break;
            }
            // Martingale multiplies the stake on wins or losses by percentage settings, and
            // "Riwcb" and "Rilcb" limit how many steps happen before it resets to the base. Any
            // parsing failure inside the try shows the settings error and stops.
            case "Martingale": {
                String betdedt = prefs.getString(getApplicationContext(), "betdedt", "0.00000001");
                double betdedtDouble = 0;
                try {
                    betdedtDouble = parseDouble(betdedt);
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                }
                long myBetdedt = round(betdedtDouble * 1e8);
                // Bets one and two start from the base unless "ConDiv" is on. In that case they
                // keep whatever nextBet already holds, such as the divided stake set by a reset.
                if (betNumber < 3 && !consecutiveDiv) {
                    nextBet = myBetdedt;
                }
                // From the third bet on, the stake continues from lastBet, the value stored by the
                // previous cycle's step.
                if (betNumber > 2) {
                    nextBet = lastBet;
                }
                try {
                    boolean Riwcb = prefs.getBoolean(getApplicationContext(), "Riwcb", true);
                    String Riw = prefs.getString(getApplicationContext(), "Riw", "1");
                    int myRiw = parseInt(Riw);

                    boolean Rilcb = prefs.getBoolean(getApplicationContext(), "Rilcb", true);
                    String Ril = prefs.getString(getApplicationContext(), "Ril", "1");
                    int myRil = parseInt(Ril);

                    // "Iafw" is a whole-number percent increase after a win. "100" gives a factor
                    // of 2 and "50" gives 1.5. parseInt rejects decimals such as "50.5", which
                    // lands in the catch and stops the run.
                    String Iafw = prefs.getString(getApplicationContext(), "Iafw", "100");
                    double myIafw = parseInt(Iafw);
                    double myIafwperc = myIafw / 100;
                    double myIafwmull = 1 + myIafwperc;

                    // "Iafl" is the same percent increase, applied after a loss.
                    String Iafl = prefs.getString(getApplicationContext(), "Iafl", "100");
                    double myIafl = parseInt(Iafl);

                    double myIaflperc = myIafl / 100;
                    double myIaflmull = 1 + myIaflperc;

                    if (lastProfit >= 0) {
                        lossStepCount = 1;
                        // Without the win-reset limit, every win multiplies the stake, except on
                        // the first bet, which keeps its base.
                        if (!Riwcb) {
                            if (betNumber == 1) {
                                myIafwmull = 1;
                            }
                            nextBet = (long) (nextBet * myIafwmull);

                            // When the raised stake exceeds a positive max bet, "Maxbs" stops the
                            // run without a notification or log in this branch. Otherwise the
                            // stake falls back to the balance divided by "ConDivb", or to the
                            // base.
                            if (myMaxBet > 0 && myMaxBet < nextBet) {
                                if (maxBetOn) {
                                    stopRequested = true;
                                } else {
                                    if (consecutiveDiv) {
                                        // For example, a balance of 1000000 units with "ConDivb"
                                        // of "1000" gives 1000 units, which is posted to the UI as
                                        // "0.00001000". An empty "ConDivb" shows a toast and
                                        // stops.
                                        nextBet = betTarget;
                                        String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                        if (!consecutiveDivByStr.equals("")) {
                                            double divisor = parseDouble(consecutiveDivByStr);
                                            nextBet = (long) (nextBet / divisor);
                                            double nextbetmain = nextBet / 1e8;
                                            String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                            EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                        } else {
                                            showToast(resources.getString(R.string.const_div));
                                            stopRequested = true;
                                        }
                                    } else {
                                        nextBet = myBetdedt;
                                    }
                                }
                            }
                            // Stored so a later cycle past bet two continues from this stake.
                            lastBet = nextBet;
                        }
                        // With the win-reset limit on, the stake grows until "Riw" steps are
                        // reached and then resets. With "Riw" 3, "Iafw" 100 and a base of 100: win
                        // 200, win 400, then the third win resets to 100.
                        if (Riwcb) {
                            if (winStepCount < myRiw) {
                                nextBet = (long) (nextBet * myIafwmull);
                                if (myMaxBet > 0 && myMaxBet < nextBet) {
                                    if (maxBetOn) {
                                        String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                                        boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                                        boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                                        if (nn && dr) {
                                            NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                        } else {
                                            if (!nn) {
                                                showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                            }
                                        }
                                        addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                        stopRequested = true;
                                    } else {
                                        if (consecutiveDiv) {
                                            nextBet = betTarget;
                                            String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                            if (!consecutiveDivByStr.equals("")) {
                                                double divisor = parseDouble(consecutiveDivByStr);
                                                nextBet = (long) (nextBet / divisor);
                                                double nextbetmain = nextBet / 1e8;
                                                String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                                EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                            } else {
                                                showToast(resources.getString(R.string.const_div));
                                                stopRequested = true;
                                            }
                                        } else {
                                            nextBet = myBetdedt;
                                        }
                                    }
                                }
                                // The counter advances only on a multiplied step, and the loss
                                // branch sets it back to 1.
                                lastBet = nextBet;
                                winStepCount = winStepCount + 1;
                            } else {
                                // Reset: the stake returns to the base, or to the divided balance
                                // with "ConDiv". The max bet is not checked on this path.
                                if (consecutiveDiv) {
                                    nextBet = betTarget;
                                    String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                    if (!consecutiveDivByStr.equals("")) {
                                        double divisor = parseDouble(consecutiveDivByStr);
                                        nextBet = (long) (nextBet / divisor);
                                        double nextbetmain = nextBet / 1e8;
                                        String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                        EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                    } else {
                                        showToast(resources.getString(R.string.const_div));
                                        stopRequested = true;
                                    }
                                } else {
                                    nextBet = myBetdedt;
                                }
                                // betNumber 1 makes the next cycle see 2, so it starts from the
                                // base (or, with ConDiv, from the stake just set) instead of
                                // lastBet.
                                betNumber = 1;
                                winStepCount = 1;
                            }
                        }
                    } else {
                        // A loss resets the win counter here, just as a win resets the loss
                        // counter at the top of the win branch.
                        winStepCount = 1;
                        // Without the loss-reset limit, every loss multiplies the stake, except
                        // the first bet, which keeps its base. The cap handling matches the win
                        // side but always notifies and logs when "Maxbs" stops the run.
                        if (!Rilcb) {
                            if (betNumber == 1) {
                                myIaflmull = 1;
                            }
                            nextBet = (long) (nextBet * myIaflmull);
                            if (myMaxBet > 0 && myMaxBet < nextBet) {
                                if (maxBetOn) {
                                    String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                                    boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                                    boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                                    if (nn && dr) {
                                        NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                    } else {
                                        if (!nn) {
                                            showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                        }
                                    }
                                    addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                    stopRequested = true;
                                } else {
                                    if (consecutiveDiv) {
                                        nextBet = betTarget;
                                        String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                        if (!consecutiveDivByStr.equals("")) {
                                            double divisor = parseDouble(consecutiveDivByStr);
                                            nextBet = (long) (nextBet / divisor);
                                            double nextbetmain = nextBet / 1e8;
                                            String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                            EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                        } else {
                                            showToast(resources.getString(R.string.const_div));
                                            stopRequested = true;
                                        }
                                    } else {
                                        nextBet = myBetdedt;
                                    }
                                }
                            }
                            lastBet = nextBet;
                        }
                        // With the loss-reset limit on, "Ril" losses are multiplied before a
                        // reset. With "Ril" 3, "Iafl" 100 and a base of 100: loss 200, loss 400,
                        // then the third loss resets to 100.
                        if (Rilcb) {
                            if (lossStepCount >= myRil) {
                                if (consecutiveDiv) {
                                    nextBet = betTarget;
                                    String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                    if (!consecutiveDivByStr.equals("")) {
                                        double divisor = parseDouble(consecutiveDivByStr);
                                        nextBet = (long) (nextBet / divisor);
                                        double nextbetmain = nextBet / 1e8;
                                        String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                        EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                    } else {
                                        showToast(resources.getString(R.string.const_div));
                                        stopRequested = true;
                                    }
                                } else {
                                    nextBet = myBetdedt;
                                }
                                betNumber = 1;
                                lossStepCount = 1;
                            } else {
                                // Each loss below the limit multiplies the stake and checks the
                                // cap before storing the result in lastBet.
                                nextBet = (long) (nextBet * myIaflmull);
                                if (myMaxBet > 0 && myMaxBet < nextBet) {
                                    if (maxBetOn) {
                                        String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                                        boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                                        boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                                        if (nn && dr) {
                                            NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                        } else {
                                            if (!nn) {
                                                showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                            }
                                        }
                                        addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                                        stopRequested = true;
                                    } else {
                                        if (consecutiveDiv) {
                                            nextBet = betTarget;
                                            String consecutiveDivByStr = prefs.getString(getApplicationContext(), "ConDivb", "0");
                                            if (!consecutiveDivByStr.equals("")) {
                                                double divisor = parseDouble(consecutiveDivByStr);
                                                nextBet = (long) (nextBet / divisor);
                                                double nextbetmain = nextBet / 1e8;
                                                String nextbetstring = String.format(Locale.US, "%.8f", nextbetmain);
                                                EventBus.getDefault().post(new BetFragment.BusMessage("stbet", nextbetstring));
                                            } else {
                                                showToast(resources.getString(R.string.const_div));
                                                stopRequested = true;
                                            }
                                        } else {
                                            nextBet = myBetdedt;
                                        }
                                    }
                                }
                                lastBet = nextBet;
                                lossStepCount = lossStepCount + 1;
                            }
                        }
                    }
                } catch (Exception p) {
                    showToast(resources.getString(R.string.tabbetseterror));
                    stopRequested = true;
                }
                break;
            }
            // Labouchere: the stake is the first plus the last list entry, a win removes both, and
            // a loss appends the lost stake. With the list 1,2,3,4 in units: bet 5; a win leaves
            // [2,3] and bets 5; a loss then appends 0.00000005 and bets 2+5, which is 7.
            case "Labouchere": {
                String LbetdedtStr = prefs.getString(getApplicationContext(), "lbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004");
                try {
                    if (betNumber == 1) {
                        betList = new ArrayList<>();
                        // Spaces are removed and the list is split on commas, so entries must be
                        // decimal coin amounts that parseDouble accepts.
                        String[] betListArray = LbetdedtStr.replace(" ", "").trim().split(",");
                        betList.addAll(Arrays.asList(betListArray));
                    } else {
                        if (lastProfit >= 0) {
                            // A single remaining entry is simply removed, so a win on a one-entry
                            // list empties it.
                            if (betList.size() - 1 > 0) {
                                betList.remove(betList.size() - 1);
                                betList.remove(0);
                            } else {
                                if (betList.size() - 1 == 0) {
                                    betList.remove(0);
                                }
                            }
                        } else {
                            // lastBetValue is still the stake of the bet that just lost, because
                            // it is reassigned only later in this method.
                            double myLastBet = lastBetValue / 1e8;
                            String lastBetString = String.format(Locale.US, "%.8f", myLastBet);
                            betList.add(lastBetString);
                        }
                    }
                    // An empty list starts over with "RepeatBets", or stops the run. When
                    // stopping, nextBet is left unchanged, but nothing is sent.
                    if ((betList.size() - 1) == -1) {
                        if (repeatBets) {
                            betList = new ArrayList<>();
                            String[] betListArray = LbetdedtStr.replace(" ", "").trim().split(",");
                            betList.addAll(Arrays.asList(betListArray));
                        } else {
                            stopRequested = true;
                        }
                    }
                    if ((betList.size() - 1) == 0) {
                        nextBet = Math.round(Double.parseDouble(betList.get(0)) * 1e8);
                    } else if ((betList.size() - 1) != -1) {
                        nextBet = Math.round(Double.parseDouble(betList.get(0)) * 1e8) + Math.round(Double.parseDouble(betList.get((betList.size() - 1))) * 1e8);
                    }

                    if (maxBetOn && myMaxBet < nextBet) {
                        String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                        boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                        boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                        if (nn && dr) {
                            NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        } else {
                            if (!nn) {
                                showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                            }
                        }

                        addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopRequested = true;
                    }
                    // The working list is logged only when the bet will actually go out.
                    if (!stopRequested) {
                        addBetLog(betList.toString());
                    }
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                    nextBet = 0L;
                }
                break;
            }
            // D'Alembert adds the base unit after a loss and subtracts it after a win. With a base
            // of 100: loss 200, loss 300, win 200, win 100, win 0. Reaching 0 or below restarts at
            // the base when "RepeatBets" or restart-at-profit ("Rtbbipc") is on, and otherwise
            // stops.
            case "D'Alembert": {
                String DalBetdedtStr = prefs.getString(getApplicationContext(), "albetdedt", "0.00000001");
                double DalbetdedtDouble = 0;
                try {
                    DalbetdedtDouble = parseDouble(DalBetdedtStr);
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                }
                long dalBetDedt = round(DalbetdedtDouble * 1e8);
                if (betNumber == 1) {
                    nextBet = dalBetDedt;
                } else {
                    if (lastProfit < 0) {
                        nextBet = progressBase + dalBetDedt;
                    } else {
                        nextBet = progressBase - dalBetDedt;
                    }
                    if (nextBet <= 0) {
                        boolean restartDal = PrefsHelper.getBool(this, prefs, "Rtbbipc", false);
                        if (repeatBets || restartDal) {
                            nextBet = dalBetDedt;
                        } else {
                            stopRequested = true;
                        }
                    }
                }
                // Saved as the base for the next cycle's step, even when the run is about to stop.
                progressBase = nextBet;
                if (maxBetOn && myMaxBet < progressBase) {
                    String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                    boolean nn = PrefsHelper.getBool(this, prefs, "nn", true);
                    boolean dr = PrefsHelper.getBool(this, prefs, "dr", true);
                    if (nn && dr) {
                        NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    } else {
                        if (!nn) {
                            showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        }
                    }
                    addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopRequested = true;
                }
                break;
            }
            // Fibonacci stakes the base times the fibIndex-th number in the list: a loss moves one
            // place forward and a win moves two back. With a base of 100 and four losses, the
            // stakes are 100, 100, 200, 300, 500. Then a win bets 200 and another win bets 100.
            case "Fibonacci": {
                String Fbetdedt = prefs.getString(getApplicationContext(), "fbetdedt", "0.00000001");
                // A fixed comma-separated list, rebuilt on each call, whose entries are read as
                // long multipliers.
                String fibStr = "1,1,2,3,5,8,13,21,34,55,89,144,233,377,610,987,1597,2584,4181,6765,10946,17711,28657,46368,75025,121393,196418,317811,514229,832040,1346269,2178309,3524578,5702887,9227465,14930352,24157817,39088169,63245986,102334155,165580141,267914296,433494437,701408733,1134903170,1836311903,2971215073,4807526976,7778742049,12586269025,20365011074,32951280099,53316291173,86267571272,139583862445,225851433717,365435296162,591286729879,956722026041,1548008755920,2504730781961,4052739537881,6557470319842,10610209857723,17167680177565,27777890035288,44945570212853,72723460248141,117669030460994,190392490709135,308061521170129,498454011879264,806515533049393,1304969544928660,2111485077978050,3416454622906710,5527939700884760,8944394323791460,14472334024676200,23416728348467700,37889062373143900,61305790721611600,99194853094755500,160500643816367000,259695496911123000,420196140727490000,679891637638612000,1100087778366100000,1779979416004710000";
                fibStr = fibStr.replace(" ", "").trim();
                String[] fibStrArray = fibStr.split(",");

                ArrayList<String> fibList = new ArrayList<>(Arrays.asList(fibStrArray));
                double FbetdedtDouble = 0;
                try {
                    FbetdedtDouble = parseDouble(Fbetdedt);
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                }
                long FbetDedt = round(FbetdedtDouble * 1e8);
                // The first bet uses the first list entry, which is 1, so the stake equals the
                // base.
                if (betNumber == 1) {
                    long myBigBet = Long.parseLong(fibList.get(0));
                    nextBet = FbetDedt * myBigBet;
                } else {
                    if (lastProfit >= 0) {
                        // a win steps two places back in the sequence
                        fibIndex = fibIndex - 2;
                        // fibStreak still counts the wins before this one, so a value above 1
                        // means this is at least the third win in a row. Either case returns to
                        // the start of the list and stops unless "RepeatBets" is on.
                        if (fibIndex <= 0 || fibStreak > 1) {
                            fibIndex = 1;
                            if (!repeatBets) {
                                stopRequested = true;
                            }
                        }
                        nextBet = FbetDedt * Long.parseLong(fibList.get(fibIndex - 1));
                        fibStreak = fibStreak + 1;
                    } else {
                        fibStreak = 0;
                        fibIndex = fibIndex + 1;
                        nextBet = FbetDedt * Long.parseLong(fibList.get(fibIndex - 1));
                    }
                }
                if (maxBetOn && myMaxBet < nextBet) {
                    String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                    boolean nn = PrefsHelper.getBool(this, prefs, "nn", true);
                    boolean dr = PrefsHelper.getBool(this, prefs, "dr", true);
                    if (nn && dr) {
                        NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    } else {
                        if (!nn) {
                            showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        }
                    }
                    addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopRequested = true;
                }
                // The stake is logged in brackets, matching how the list strategies log their
                // lists.
                if (!stopRequested) {
                    double mystrnextbet = nextBet / 1e8;
                    String strnextbet = String.format(Locale.US, "%.8f", mystrnextbet);
                    addBetLog("[" + strnextbet + "]");
                }
                break;
            }
            // 1-3-2-6 bets the first list entry: a win removes it, and a loss restarts the list.
            // With the default 1,3,2,6 in units: bet 1, win 3, win 2, then a loss goes back to 1.
            // After a fourth win the list is empty and restarts or stops.
            case "1-3-2-6": {
                String betdedt1326 = prefs.getString(getApplicationContext(), "1326betdedt", "0.00000001, 0.00000003, 0.00000002, 0.00000006");
                try {
                    if (betNumber == 1) {
                        betdedt1326 = betdedt1326.replace(" ", "").trim();
                        String[] betdedt1326Array = betdedt1326.split(",");
                        labList = new ArrayList<>();
                        labList.addAll(Arrays.asList(betdedt1326Array));
                    } else {
                        if (lastProfit >= 0) {
                            if (labList.size() - 1 >= 0) {
                                labList.remove(0);
                            }
                            // When stopping, "0" is put at the front so the get(0) below still
                            // works. The resulting zero stake is never sent.
                            if (labList.size() - 1 == -1) {
                                if (!repeatBets) {
                                    stopRequested = true;
                                    labList.add(0, "0");
                                } else {
                                    betdedt1326 = betdedt1326.replace(" ", "").trim();
                                    String[] betdedt1326Array = betdedt1326.split(",");
                                    labList = new ArrayList<>();
                                    labList.addAll(Arrays.asList(betdedt1326Array));
                                }
                            }
                        } else {
                            // A loss ends the series: with "RepeatBets" the list reloads, and
                            // without it the run stops.
                            if (!repeatBets) {
                                stopRequested = true;
                                labList.add(0, "0");
                            } else {
                                betdedt1326 = betdedt1326.replace(" ", "").trim();
                                String[] betdedt1326Array = betdedt1326.split(",");
                                labList = new ArrayList<>();
                                labList.addAll(Arrays.asList(betdedt1326Array));
                            }
                        }
                    }
                    nextBet = (Math.round(Double.parseDouble(labList.get(0)) * 1e8));
                    if (maxBetOn && myMaxBet < nextBet) {
                        String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                        boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                        boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                        if (nn && dr) {
                            NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        } else {
                            if (!nn) {
                                showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                            }
                        }
                        addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopRequested = true;
                    }
                    if (!stopRequested) {
                        addBetLog(labList.toString());
                    }
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                    nextBet = 0L;
                }
                break;
            }
            // Reverse Labouchere mirrors Labouchere: a loss removes the first and last entries,
            // and a win appends the winning stake. The stake is still the first plus the last
            // entry, and the default list runs from 1 to 6 units.
            case "Reverse Labouchere": {
                String LbetdedtStr = prefs.getString(getApplicationContext(), "rlbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006");
                try {
                    if (betNumber == 1) {
                        String[] LbetdedtArray = LbetdedtStr.replace(" ", "").trim().split(",");
                        betList = new ArrayList<>();
                        betList.addAll(Arrays.asList(LbetdedtArray));
                    } else {
                        if (lastProfit < 0) {
                            if (betList.size() - 1 > 0) {
                                betList.remove(betList.size() - 1);
                                betList.remove(0);
                            } else {
                                if (betList.size() - 1 == 0) {
                                    betList.remove(0);
                                }
                            }
                        } else {
                            // lastBetValue is the stake that just won, appended in the same
                            // eight-decimal text form as the list entries.
                            double myLastBet = lastBetValue / 1e8;
                            String lastBetString = String.format(Locale.US, "%.8f", myLastBet);
                            betList.add(lastBetString);
                        }
                    }
                    // An empty list reloads with "RepeatBets", or stops the run.
                    if ((betList.size() - 1) == -1) {
                        if (repeatBets) {
                            String[] LbetdedtArray = LbetdedtStr.replace(" ", "").trim().split(",");
                            betList = new ArrayList<>();
                            betList.addAll(Arrays.asList(LbetdedtArray));
                        } else {
                            stopRequested = true;
                        }
                    }
                    if ((betList.size() - 1) == 0) {
                        nextBet = Math.round(Double.parseDouble(betList.get(0)) * 1e8);
                    } else if ((betList.size() - 1) != -1) {
                        nextBet = Math.round(Double.parseDouble(betList.get(0)) * 1e8) + Math.round(Double.parseDouble(betList.get((betList.size() - 1))) * 1e8);
                    }
                    if (maxBetOn && myMaxBet < nextBet) {
                        String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                        boolean nn = prefs.getBoolean(getApplicationContext(), "nn", true);
                        boolean dr = prefs.getBoolean(getApplicationContext(), "dr", true);
                        if (nn && dr) {
                            NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        } else {
                            if (!nn) {
                                showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                            }
                        }
                        addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        stopRequested = true;
                    }
                    if (!stopRequested) {
                        addBetLog(betList.toString());
                    }
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                    nextBet = 0L;
                }
                break;
            }
            // Contra D'Alembert adds the base unit after a win and subtracts it after a loss.
            // Reaching 0 or below restarts only with "RepeatBets"; restart-at-profit is not
            // consulted here, unlike D'Alembert.
            case "Contra D'Alembert": {
                String DalBetdedtStr = prefs.getString(getApplicationContext(), "calbetdedt", "0.00000001");
                double DalbetdedtDouble = 0;
                try {
                    DalbetdedtDouble = parseDouble(DalBetdedtStr);
                } catch (final Exception e) {
                    showToast(resources.getString(R.string.beterror));
                    stopRequested = true;
                }
                long dalBetDedt = round(DalbetdedtDouble * 1e8);
                if (betNumber == 1) {
                    nextBet = dalBetDedt;
                } else {
                    if (lastProfit >= 0) {
                        nextBet = progressBase + dalBetDedt;
                    } else {
                        nextBet = progressBase - dalBetDedt;
                    }
                    if (nextBet <= 0) {
                        if (repeatBets) {
                            nextBet = dalBetDedt;
                        } else {
                            stopRequested = true;
                        }
                    }
                }
                progressBase = nextBet;
                if (maxBetOn && myMaxBet < progressBase) {
                    String maxBetStr = String.format(Locale.US, "%.8f", myMaxBet / 1e8);
                    boolean nn = PrefsHelper.getBool(this, prefs, "nn", true);
                    boolean dr = PrefsHelper.getBool(this, prefs, "dr", true);
                    if (nn && dr) {
                        NotificationHelper.show(getApplicationContext(), maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    } else {
                        if (!nn) {
                            showToast(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                        }
                    }
                    addBetLog(maxBetStr + " " + currency + " " + resources.getString(R.string.maxbetr));
                    stopRequested = true;
                }
                break;
            }
        }
        // This is the stake actually sent. The result handler reads it for the max bet and the log
        // line, and the list strategies read it on the next cycle.
        lastBetValue = nextBet;

        // "Auto" picks a random chance inside a range for every bet. Otherwise the fixed "chance"
        // preference is used. Manual mode rejects only "." and an empty string before parsing.
        boolean autoBet = PrefsHelper.getBool(this, prefs, "Auto", false);
        String chanceStr = prefs.getString(getApplicationContext(), "chance", "49.500");
        double chance, lowChance, highChance;
        if (!autoBet) {
            if (chanceStr.equals(".") || chanceStr.equals("")) {
                showToast(resources.getString(R.string.Set_chance));
                stopRequested = true;
            } else {
                chance = parseDouble(chanceStr);
                // A chance outside 0.01 to 97.058 shows a toast and stops.
                if (chance < 0.01) {
                    showToast(resources.getString(R.string.minchance));
                    stopRequested = true;
                } else if (chance > 97.058) {
                    showToast(resources.getString(R.string.maxchance));
                    stopRequested = true;
                }
            }
        } else {

            String lowChanceAutoStr = prefs.getString(getApplicationContext(), "lowchance", "0.01");
            String highChanceAutoStr = prefs.getString(getApplicationContext(), "hichance", "97.058");
            // Missing bounds stop the run. The bounds are then set to 0 so the arithmetic below
            // still has values.
            if (lowChanceAutoStr.equals(".") || highChanceAutoStr.equals(".") || lowChanceAutoStr.equals("") || highChanceAutoStr.equals("")) {
                showToast(resources.getString(R.string.auto_range));
                stopRequested = true;
                lowChance = 0;
                highChance = 0;
            } else {
                lowChance = parseDouble(lowChanceAutoStr);
                highChance = parseDouble(highChanceAutoStr);
                // The low bound must lie between 0.01 and 97.057, and the high bound between 2.941
                // and 97.058.
                if (lowChance < .01 || lowChance > 97.057 || highChance < 2.941 || highChance > 97.058) {
                    showToast(resources.getString(R.string.auto_range));
                    stopRequested = true;
                }
            }
            // For example, a range of 10 to 20 gives 10000 and 20000. floor(10001 × random) +
            // 10000 lies between 10000 and 20000 inclusive, such as 15234, which becomes 15.234.
            double lowThousandths = lowChance * 1000;
            double highThousandths = highChance * 1000;
            if (!stopRequested) {
                if (lowThousandths < highThousandths) {
                    // random chance in thousandths between the two bounds
                    double dec = (int) (Math.floor((highThousandths - lowThousandths + 1) * Math.random()) + lowThousandths) / 1000.0;
                    EventBus.getDefault().post(new BetFragment.BusMessage("setch", String.valueOf(dec)));
                    prefs.putString(getApplicationContext(), "sau", String.valueOf(dec));
                    // the bet is placed at the chance just picked
                    chanceStr = String.valueOf(dec);
                } else {
                    // A low bound equal to or above the high bound stops the run.
                    stopRequested = true;
                }
            }
        }

        BigDecimal payout;

        // "HiLo" chooses how betSide is set for this bet. An unknown mode leaves the previous
        // side.
        String hilo = prefs.getString(getApplicationContext(), "HiLo", "Hi/Low");
        switch (hilo) {

            case "Hi/Low": {
                String hilocount = prefs.getString(getApplicationContext(), "HiLoa", "0");
                int myhilocount = parseInt(hilocount);
                String hilocountl = prefs.getString(getApplicationContext(), "HiLol", "0");
                int myhilocountl = parseInt(hilocountl);
                String hilocountw = prefs.getString(getApplicationContext(), "HiLow", "0");
                int myhilocountw = parseInt(hilocountw);

                // "HiLoa" sets a block pattern: that many low bets, then that many high bets,
                // repeated. With 2: low, low, high, high, low, and so on. hiPending and hiStreak
                // are reloaded only once hiStreak has run out.
                if (myhilocount > 0) {

                    if (myhilocount > 0 && hiStreak < 1) {
                        hiPending = myhilocount;
                        hiStreak = myhilocount;
                    }
                    if (hiPending >= 1) {
                        betSide = 1;
                        hiPending = hiPending - 1;
                    } else {
                        if (hiStreak >= 1) {
                            betSide = 7;
                            hiStreak = hiStreak - 1;
                        }
                    }
                } else if (myhilocountl > 0 || myhilocountw > 0) {
                    // lastProfitCoins is the previous bet's profit, so only its sign matters here and
                    // a zero profit counts as a win. loPending counts consecutive losses and a win
                    // resets it to 1. Once the count has reached HiLol, the next loss flips the
                    // side and sets the count back to 1. With HiLol 2, the side flips on the
                    // second loss after a win. A count of 0 never flips.
                    if (lastProfitCoins < 0) {
                        if (loPending < myhilocountl) {
                            loPending = loPending + 1;
                        } else {
                            if (loPending >= myhilocountl) {
                                loPending = 1;
                                if (myhilocountl != 0) {
                                    if (hiLoFlip == 0) {
                                        hiLoFlip = 1;
                                    } else {
                                        hiLoFlip = 0;
                                    }
                                }
                            }
                        }
                        winPending = 1;
                    } else if (lastProfitCoins >= 0) {
                        if (winPending < myhilocountw) {
                            winPending = winPending + 1;
                        } else {
                            if (winPending >= myhilocountw) {
                                winPending = 1;
                                if (myhilocountw != 0) {
                                    if (hiLoFlip == 0) {
                                        hiLoFlip = 1;
                                    } else {
                                        hiLoFlip = 0;
                                    }
                                }
                            }
                        }
                        loPending = 1;
                    }
                    // hiLoFlip 0 bets low and 1 bets high, so each flip alternates the side.
                    if (hiLoFlip == 0) {
                        betSide = 1;
                    } else {
                        betSide = 7;
                    }
                }

                // With no positive count, Hi/Low mode has nothing to follow: it stops the run with
                // side 0 and asks for a setting.
                if (myhilocount < 1 && myhilocountl < 1 && myhilocountw < 1) {
                    stopRequested = true;
                    betSide = 0;
                    showToast(resources.getString(R.string.set_hi_low));
                }
                break;
            }
            case "30/70": {
                // The previous roll scaled by 1000 decides the side. A roll of 30.000 or more
                // gives 30000, which bets high, and 29.999 gives 29999, which bets low. Before the
                // first result the roll is zero, so the first bet goes low.
                if (roll.multiply(new BigDecimal(1000)).longValue() > 29999) {
                    betSide = 7;
                } else {
                    betSide = 1;
                }
                break;
            }
            case "R30/70": {
                // The reverse of 30/70: a previous roll of 30.000 or more bets low, and anything
                // below bets high.
                if (roll.multiply(new BigDecimal(1000)).longValue() > 29999) {
                    betSide = 1;
                } else {
                    betSide = 7;
                }
                break;
            }
            case "Bet Hi":
                betSide = 7;
                break;
            case "Bet Low":
                betSide = 1;
                break;
            case "Random":
                // nextInt(99999) + 1 lies between 1 and 99999. Values 1 to 49999 bet low, so low
                // wins 49999 of the 99999 outcomes.
                if (new Random().nextInt(99999) + 1 < 50000) {
                    betSide = 1;
                } else {
                    betSide = 7;
                }
                break;
        }

        // Only lowBet is sent to placeBet. A betSide of 4 or less, which covers the 1 and 0 used
        // above, gives lowBet true, and 7 gives false.
        if (betSide <= 4) {
            lowBet = true;
        } else {
            lowBet = false;
        }
        try {
            // The multiplier is requested for the chance in thousandths taken from the "chance"
            // preference. "49.500" gives 49500, and the cast truncates, so 49.5005 also gives
            // 49500. Text that does not parse sets the payout to zero and stops the run. In auto
            // mode chanceStr holds the chance just picked.
            payout = BetApi.computeMultiplier((long) (parseDouble(chanceStr) * 1000));
        } catch (final Exception e) {
            payout = BigDecimal.ZERO;
            stopRequested = true;
            showToast(resources.getString(R.string.Set_chance));
        }

        String clientSeed;
        // With "Autocs" on, which is the default, each bet gets a fresh 40-character seed drawn
        // from 62 letters and digits by SecureRandom, and the seed is broadcast to the UI.
        // Otherwise the fixed "CS" preference is used.
        if (PrefsHelper.getBool(this, prefs, "Autocs", true)) {
            String alphabet = "0123456789" +
                    "ABCDEFGHIJKLMNOPQRSTUVWXYZ" +
                    "abcdefghijklmnopqrstuvwxyz";
            Random random = new SecureRandom();
            StringBuilder sb = new StringBuilder(40);
            for (int i = 0; i < 40; i++) {
                int index = random.nextInt(alphabet.length());
                sb.append(alphabet.charAt(index));
            }
            clientSeed = sb.toString();
            BusEvents.send("Client seed", clientSeed, EventBus.getDefault());
        } else {
            clientSeed = prefs.getString(getApplicationContext(), "CS", "0");
        }
        String innercurrency;

        // The lowercase copy is turned back to upper case for both the minimum check and the call,
        // so the currency is always sent in upper case.
        innercurrency = currency.toLowerCase();
        // A zero stake always stops the run. Several strategies set a zero stake on error or
        // exhaustion.
        if (lastBetValue == 0) {
            stopRequested = true;
        }
        if (!stopRequested) {
            // Minimum stakes per currency, in 1e-8 units. For example, the DOGE minimum of
            // 10000000 units equals 0.10000000. A currency not listed has no minimum.
            switch (innercurrency.toUpperCase()) {
                case "BTC":
                    if (lastBetValue < 1) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00000001 BTC");
                        stopRequested = true;
                    }
                    break;
                case "LTC":
                    if (lastBetValue < 1000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00001000 LTC");
                        stopRequested = true;
                    }
                    break;
                case "DASH":
                    if (lastBetValue < 500) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00000500 DASH");
                        stopRequested = true;
                    }
                    break;
                case "DOGE":
                    if (lastBetValue < 10000000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.10000000 DOGE");
                        stopRequested = true;
                    }
                    break;
                case "PLAY":
                    if (lastBetValue < 1000000000) {
                        showToast(resources.getString(R.string.mbetamount) + " 10.00000000 PLAY");
                        stopRequested = true;
                    }
                    break;
                case "ETH":
                    if (lastBetValue < 300) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00000300 ETH");
                        stopRequested = true;
                    }
                    break;
                case "ETC":
                    if (lastBetValue < 3000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00003000 ETC");
                        stopRequested = true;
                    }
                    break;
                case "XMR":
                    if (lastBetValue < 1000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00001000 XMR");
                        stopRequested = true;
                    }
                    break;
                case "GAS":
                    if (lastBetValue < 15000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00015000 GAS");
                        stopRequested = true;
                    }
                    break;
                case "BNB":
                    if (lastBetValue < 100) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00000100 BNB");
                        stopRequested = true;
                    }
                    break;
                case "SOL":
                    if (lastBetValue < 1000) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00001000 SOL");
                        stopRequested = true;
                    }
                    break;
                case "BCH":
                    if (lastBetValue < 100) {
                        showToast(resources.getString(R.string.mbetamount) + " 0.00000100 BCH");
                        stopRequested = true;
                    }
                    break;
                default:
                    break;
            }
        }

        // The stake goes back to coin units at DECIMAL128 precision, so 12345 units becomes
        // 0.00012345 with no rounding.
        BigDecimal amountDec = BigDecimal.valueOf(lastBetValue).divide(new BigDecimal(1e8), MathContext.DECIMAL128);

        // The stop is posted directly as a BusMessage here, while the result handler sends it
        // through BusEvents.
        if (stopRequested) {
            EventBus.getDefault().post(new BetFragment.BusMessage("1", "Stop"));
            stopSelf();
        } else {
            // Saved before sending, so a "ConnectionError" retry can repeat exactly this bet.
            lastAmount = amountDec;
            lastPayout = payout;
            lastLowBet = lowBet;
            lastSeed = clientSeed;
            lastCurrency = innercurrency.toUpperCase();

            // The returned object is kept in betResult, and the "PlaceBet" branch reads it when
            // that event arrives.
            betResult = BetApi.placeBet(amountDec, payout, lowBet, clientSeed, innercurrency.toUpperCase(), apiKey);
        }
    }

    /**
     * Event delivered to onMessageEvent. type selects the branch, and message is read only by the
     * "ErrorBets" branch to choose its log line.
     */
    public static final class BetEvent {
        public final String message;
        public final String type;

        public BetEvent(final String type, final String message) {
            this.message = message;
            this.type = type;
        }
    }
}
