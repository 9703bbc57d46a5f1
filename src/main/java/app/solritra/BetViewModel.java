/*
 * Holds the UI state shared between the tabs as one MutableLiveData per value: per-coin balance,
 * profit and count texts, run flags, and texts for seeds, chances, status and logs. Every field
 * starts with no value, so getValue returns null until something sets it, and observers hear
 * nothing before then. Each setter forwards to a single field through setValue, which must run on
 * the main thread; background code would have to call postValue on the field instead. LiveData
 * does not compare values, so setting an equal value still notifies active observers.
 */
package app.solritra;

import androidx.lifecycle.MutableLiveData;
import androidx.lifecycle.ViewModel;

/**
 * The values the tabs share, one LiveData each, scoped to MainActivity. stoppedState true means
 * that no run is active.
 */
public class BetViewModel extends ViewModel {
    public final MutableLiveData<String> currencyName = new MutableLiveData<>();
    /**
     * One balance text per coin, twelve in all, each with its own setter below. They are strings,
     * so all formatting is left to the caller.
     */
    public final MutableLiveData<String> btcBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> dogeBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> ltcBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> ethBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> bchBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> xmrBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> solBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> etcBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> dashBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> gasBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> playBalanceText = new MutableLiveData<>();
    public final MutableLiveData<String> bnbBalanceText = new MutableLiveData<>();
    /**
     * Written by setSystem. The BetSet tab observes it: per BetSetTest, "Paroli" disables the
     * consecutive-division box and the percentage input, and "Martingale" enables them again.
     */
    public final MutableLiveData<String> strategyName = new MutableLiveData<>();
    /**
     * Written by both setBetAmount and setStopBet, so observers see whichever ran last and cannot
     * tell which one it was.
     */
    public final MutableLiveData<String> amountSuggestion = new MutableLiveData<>();
    public final MutableLiveData<String> serverSeedHash = new MutableLiveData<>();
    public final MutableLiveData<String> nextServerSeedHash = new MutableLiveData<>();
    public final MutableLiveData<String> clientSeedLive = new MutableLiveData<>();
    public final MutableLiveData<String> betsListText = new MutableLiveData<>();
    public final MutableLiveData<String> account = new MutableLiveData<>();
    public final MutableLiveData<String> lowChanceLive = new MutableLiveData<>();
    public final MutableLiveData<String> hiChanceLive = new MutableLiveData<>();
    public final MutableLiveData<String> maxBet = new MutableLiveData<>();
    public final MutableLiveData<String> statusMessage = new MutableLiveData<>();
    public final MutableLiveData<String> notice = new MutableLiveData<>();
    public final MutableLiveData<String> statusLine = new MutableLiveData<>();
    public final MutableLiveData<String> resultLog = new MutableLiveData<>();
    public final MutableLiveData<String> profitLog = new MutableLiveData<>();
    /**
     * The flags are boxed Booleans, so unboxing getValue() on a flag that was never set throws a
     * NullPointerException.
     */
    public final MutableLiveData<Boolean> autoBetEnabled = new MutableLiveData<>();
    /**
     * stoppedState and stopRequested are separate flags: calling setStopRequested does not change
     * stoppedState by itself.
     */
    public final MutableLiveData<Boolean> stoppedState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> loggedInState = new MutableLiveData<>();
    public final MutableLiveData<Boolean> stopRequested = new MutableLiveData<>();
    public final MutableLiveData<Boolean> betsEnabled = new MutableLiveData<>();
    /**
     * Set to true when the Account tab's Rest box is ticked, as AccountTest checks.
     */
    public final MutableLiveData<Boolean> rest = new MutableLiveData<>();
    public final MutableLiveData<Boolean> pendingReset = new MutableLiveData<>();
    public final MutableLiveData<Boolean> rtbbipcLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> autoCsLive = new MutableLiveData<>();
    public final MutableLiveData<Boolean> busy = new MutableLiveData<>();
    public final MutableLiveData<Long> profit = new MutableLiveData<>();
    public final MutableLiveData<Integer> green = new MutableLiveData<>();
    public final MutableLiveData<Integer> red = new MutableLiveData<>();
    /**
     * Per-coin profit texts and, further below, per-coin count texts, in the same coin order as
     * the balances. None has a setter here, so they can only be changed through the public fields.
     */
    public final MutableLiveData<String> profitB = new MutableLiveData<>();
    public final MutableLiveData<String> profitD = new MutableLiveData<>();
    public final MutableLiveData<String> profitL = new MutableLiveData<>();
    public final MutableLiveData<String> profitE = new MutableLiveData<>();
    public final MutableLiveData<String> profitBc = new MutableLiveData<>();
    public final MutableLiveData<String> profitSol = new MutableLiveData<>();
    public final MutableLiveData<String> profitXmr = new MutableLiveData<>();
    public final MutableLiveData<String> profitEtc = new MutableLiveData<>();
    public final MutableLiveData<String> profitDash = new MutableLiveData<>();
    public final MutableLiveData<String> profitGas = new MutableLiveData<>();
    public final MutableLiveData<String> profitPlay = new MutableLiveData<>();
    public final MutableLiveData<String> profitBnb = new MutableLiveData<>();
    public final MutableLiveData<String> bCount = new MutableLiveData<>();
    public final MutableLiveData<String> dCount = new MutableLiveData<>();
    public final MutableLiveData<String> lCount = new MutableLiveData<>();
    public final MutableLiveData<String> eCount = new MutableLiveData<>();
    public final MutableLiveData<String> bcCount = new MutableLiveData<>();
    public final MutableLiveData<String> solCount = new MutableLiveData<>();
    public final MutableLiveData<String> xmrCount = new MutableLiveData<>();
    public final MutableLiveData<String> etcCount = new MutableLiveData<>();
    public final MutableLiveData<String> dashCount = new MutableLiveData<>();
    public final MutableLiveData<String> gasCount = new MutableLiveData<>();
    public final MutableLiveData<String> playCount = new MutableLiveData<>();
    public final MutableLiveData<String> bnbCount = new MutableLiveData<>();

    /**
     * Each setter replaces the value and notifies observers that are at least started. An observer
     * that is stopped meanwhile gets only the latest value when it starts again, not every value
     * in between.
     */
    public void setCurrency(String value) {
        currencyName.setValue(value);
    }

    public void setBtcBalance(String value) {
        btcBalanceText.setValue(value);
    }

    public void setDogeBalance(String value) {
        dogeBalanceText.setValue(value);
    }

    public void setLtcBalance(String value) {
        ltcBalanceText.setValue(value);
    }

    public void setEthBalance(String value) {
        ethBalanceText.setValue(value);
    }

    public void setBchBalance(String value) {
        bchBalanceText.setValue(value);
    }

    public void setXmrBalance(String value) {
        xmrBalanceText.setValue(value);
    }

    public void setSolBalance(String value) {
        solBalanceText.setValue(value);
    }

    public void setEtcBalance(String value) {
        etcBalanceText.setValue(value);
    }

    public void setDashBalance(String value) {
        dashBalanceText.setValue(value);
    }

    public void setGasBalance(String value) {
        gasBalanceText.setValue(value);
    }

    public void setPlayBalance(String value) {
        playBalanceText.setValue(value);
    }

    public void setBnbBalance(String value) {
        bnbBalanceText.setValue(value);
    }

    public void setSystem(String value) {
        strategyName.setValue(value);
    }

    public void setStopped(Boolean value) {
        stoppedState.setValue(value);
    }

    public void setLoggedIn(Boolean value) {
        loggedInState.setValue(value);
    }

    public void setStopRequested(Boolean value) {
        stopRequested.setValue(value);
    }

    /**
     * profit takes a Long, unlike the per-coin profit texts, which are strings.
     */
    public void setProfit(Long value) {
        profit.setValue(value);
    }

    public void setToggle(String value) {
        betsListText.setValue(value);
    }

    public void setBetAmount(String value) {
        amountSuggestion.setValue(value);
    }

    public void setStopBet(String value) {
        amountSuggestion.setValue(value);
    }

    public void setClientSeed(String value) {
        clientSeedLive.setValue(value);
    }

    /**
     * green and red hold Integers and start out null like every other field, so arithmetic on
     * getValue() needs a null check first.
     */
    public void setGreen(Integer value) {
        green.setValue(value);
    }

    public void setRed(Integer value) {
        red.setValue(value);
    }

    public void setMaxBet(String value) {
        maxBet.setValue(value);
    }

    public void setBetting(Boolean value) {
        betsEnabled.setValue(value);
    }
}
