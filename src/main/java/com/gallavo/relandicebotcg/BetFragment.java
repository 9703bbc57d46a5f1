/*
 * Drives the betting tab: it shows the selected currency's balance, keeps chance, bet amount, bet
 * count and currency in PrefsStore as the user edits them, and starts or stops the
 * RelandiceServicecg service. onCreate registers LiveData observers on the shared BetViewModel,
 * and those observers redraw the views that onCreateView builds. BusMessage events arrive on
 * EventBus and onMessageEvent routes them by type into view-model setters, the bet history list or
 * stopBetting. The start button clears the stored "s" flag and stopBetting sets it again, so a
 * second start is refused until a stop has run.
 */
package com.gallavo.relandicebotcg;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.graphics.Color;
import android.media.MediaPlayer;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Process;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;

import app.api.BalanceResponse;
import app.api.BetApi;
import app.solritra.BetViewModel;
import app.solritra.NotificationHelper;
import app.solritra.PrefsStore;

import codec.StringCodec;

import java.math.BigDecimal;
import java.math.MathContext;
import java.util.ArrayList;
import java.util.Locale;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class BetFragment extends Fragment {

    /**
     * Vibration waveform with no delay followed by 15 ms of vibration; vibrator() plays it once
     * because the repeat index passed with it is -1.
     */
    public static final long[] vibratePattern = {0, 15};
    /**
     * The spinner reports its current position once after its listener is attached, and that first
     * callback is swallowed so it does not re-store the currency or fetch a balance; onCreate and
     * onDestroyView reset this flag so each new view skips its first callback again.
     */
    public boolean spinnerInitialized;

    public TextView balanceText, payoutText, bcDownText, zeroBalanceText, repeatLabel, currencyLabel;
    public EditText chanceInput, betAmountInput, betCountInput, betsListInput, profitInput;
    public Button stopButton, stopOnWinButton, startButton;
    public Spinner currencySpinner;

    public Handler handler;
    /**
     * Spinner position of the current currency, written by updateCurrencyDisplay and read by
     * onCreateView for the initial selection; positions 0 to 11 follow the same currency order as
     * the spinner listener and the currencyName observer.
     */
    public Integer currencyIndex;
    public PrefsStore prefs;

    public String strategy, betCountValue, chanceText;
    public BetViewModel viewModel;
    /**
     * stopFlag is cleared on start, sent to the service as the "S" extra, and set again at the end
     * of stopBetting; loggedIn mirrors the view model and gates both the start button and
     * fetchBalance.
     */
    public Boolean stopFlag=false, loggedIn=false,autoBetting=false;
    /**
     * Bet result lines, newest first, capped at 74 entries by the "0" event branch and mirrored
     * into the "BetsList" preference joined with '%'.
     */
    public ArrayList<String> betsList;
    /**
     * notifyToggle is flipped before every setToggle call, so each call hands the view model a
     * value that differs from the previous one.
     */
    public boolean isStopped=true, notifyToggle=false;

    /**
     * Incremented on every "Result" event, overwritten by a "bli" event, and sent to the service
     * as the "count" extra when betting starts.
     */
    public int betCount=0;
    /**
     * The most recent request built by fetchBalance; the "gb" event branch reads its balance
     * field, so that branch depends on fetchBalance having run first.
     */
    public BalanceResponse balanceRequest;
    public MediaPlayer arpeggioPlayer;
    public Vibrator vibrator;
    public Resources resources;

    /**
     * Latest balance text per currency as delivered by the view model; updateCurrencyDisplay picks
     * the one matching currency and copies it into maxBet, while betAmount holds the last
     * bet-field value accepted by the bet amount watcher.
     */
    public String btcBalance, dogeBalance, ltcBalance, ethBalance, bchBalance,
             xmrBalance, solBalance, etcBalance,dashBalance, gasBalance,playBalance,bnbBalance,currency,betAmount,maxBet;

    public Activity activity;

    public CheckBox repeatBetsCheck;

    /**
     * Registration with EventBus starts here and is undone in onDestroy, so bus events keep
     * reaching onMessageEvent while the view is torn down and rebuilt.
     */
    @Override
    public void onAttach(@NonNull Context context) {
        super.onAttach(context);
        // The context is kept as an Activity because the whole class reads preferences, system
        // services and resources through this field rather than through requireContext().
        activity = (Activity) context;
        EventBus.getDefault().register(this);

    }

    /**
     * Every observer here uses the fragment itself as lifecycle owner, and LiveData only delivers
     * values once that owner is at least started, which happens after onCreateView has filled in
     * the view fields the observers write to.
     */
    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        prefs=new PrefsStore();
        viewModel = new ViewModelProvider(requireActivity()).get(BetViewModel.class);
        betsList = new ArrayList<>();
        // The emitted text is ignored; the list is re-read from the "mypref" preferences and each
        // '%' separator written by the "0" event branch becomes a line break, one bet per line.
        viewModel.betsListText.observe(this, newText -> {
            SharedPreferences shared = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
            String BetsList = shared.getString("BetsList", "");
            BetsList = BetsList.replace("%","\n");
            betsListInput.setText(BetsList);
        });
        // these values are not shown in this tab
        viewModel.statusMessage.observe(this, msg -> { });
        // Profit arrives in units of 1e-8 and is shown with eight decimals, for example 150000000
        // becomes "1.50000000" and -25 becomes "-0.00000025"; zero and positive values are drawn
        // green, negative red.
        viewModel.profit.observe(this, profit -> {
            String outS = String.format(Locale.US, "%.8f", profit / 100000000.0);
            profitInput.setText(outS);
            if (profit >= 0) profitInput.setTextColor(Color.parseColor("#22ff22"));
            else profitInput.setTextColor(Color.parseColor("#ff4444"));
        });
        // While running, the start button and currency spinner are disabled so the currency cannot
        // change under an active session; on stop they are re-enabled, the bet list is reloaded
        // from preferences and "s" is set true so the next start click is accepted.
        viewModel.stoppedState.observe(this, isStopped -> {
            this.isStopped = isStopped;
            if(!this.isStopped) {
                stopButton.setTextColor(Color.parseColor("#9B9B9B"));
                stopOnWinButton.setTextColor(Color.parseColor("#9B9B9B"));
                startButton.setTextColor(Color.parseColor("#22ff22"));
                currencySpinner.setEnabled(false);
                startButton.setEnabled(false);
            } else {
                stopButton.setTextColor(Color.parseColor("#ff4444"));
                stopOnWinButton.setTextColor(Color.parseColor("#ff4444"));
                startButton.setTextColor(Color.parseColor("#9B9B9B"));
                currencySpinner.setEnabled(true);
                startButton.setEnabled(true);
                betsList = prefs.getBetsList (activity);
                prefs.putBoolean (activity,"s", true);
            }
        });
        viewModel.busy.observe(this, isB -> { });
        viewModel.notice.observe(this, notice -> {
            if (!notice.equals("")) {
                // notices are not shown in this tab
            }
        });
        // A suggested amount is copied into the bet field only when the stored "ConDiv" flag is on
        // and the value is not "Please login", or when it equals the stored "betdedt" amount; the
        // copy passes through the bet amount watcher.
        viewModel.amountSuggestion.observe(this, value -> {
            Boolean ConDiv = prefs.getBoolean (activity,"ConDiv", false);
            String betdedt = prefs.getString (activity,"betdedt", "0.00000001");
            if ((!value.equals("Please login") && ConDiv) || betdedt.equals(value)) betAmountInput.setText(value);
        });
        viewModel.loggedInState.observe(this, loggedIn -> this.loggedIn = loggedIn);
        viewModel.statusLine.observe(this, s -> s.toString());
        // The request flag is reset to false right after stopping so that the same true value is
        // not acted on again when the observer is delivered the current value later.
        viewModel.stopRequested.observe(this,newText->{if (Boolean.parseBoolean(newText.toString())){stopBetting();viewModel.setStopRequested(false);}});
        // Loads the amount stored for the chosen strategy into the bet field, using the same
        // preference keys the bet amount watcher writes; strategy is assigned first so the
        // watcher, fired by setText, saves back under this strategy's key. Martingale and Paroli
        // disable the repeat checkbox, while the other strategies enable it unless "Rtbbipc" is
        // set.
        viewModel.strategyName.observe(this,newText->{
            strategy = newText.toString();
            switch (strategy) {
                case "Martingale":
                    betAmount=prefs.getString (activity,"betdedt","0.00000001");
                    betAmountInput.setText(betAmount);
                    repeatBetsCheck.setEnabled(false);
                    repeatBetsCheck.setTextColor(Color.parseColor("#696969"));repeatLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "Labouchere": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    // List-style strategies keep a comma-separated sequence, and an empty stored
                    // string falls back to the default sequence so the field is never left blank.
                    betAmount = prefs.getString(activity, "lbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004");
                    if(betAmount.equals("")){
                        betAmount="0.00000001, 0.00000002, 0.00000003, 0.00000004";
                        betAmountInput.setText(betAmount);
                    } else {
                        betAmountInput.setText(betAmount);
                    }
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff"));}
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "1-3-2-6": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    betAmount=prefs.getString (activity,"1326betdedt","0.00000001, 0.00000003, 0.00000002, 0.00000006");
                    if(betAmount.equals("")){
                        betAmount="0.00000001, 0.00000003, 0.00000002, 0.00000006";
                        betAmountInput.setText(betAmount);
                    } else {
                        betAmountInput.setText(betAmount);
                    }
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff")); }
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "Reverse Labouchere": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    betAmount= prefs.getString(activity, "rlbetdedt", "0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006");
                    if(betAmount.equals("")){
                        betAmount="0.00000001, 0.00000002, 0.00000003, 0.00000004, 0.00000005, 0.00000006";
                        betAmountInput.setText(betAmount);
                    } else {
                        betAmountInput.setText(betAmount);
                    }
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff"));}
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "D'Alembert": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    betAmount=prefs.getString (activity,"albetdedt","0.00000001");
                    betAmountInput.setText(betAmount);
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff")); }
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "Contra D'Alembert": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    betAmount=prefs.getString (activity,"calbetdedt","0.00000001");
                    betAmountInput.setText(betAmount);
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff")); }
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "Fibonacci": {
                    boolean Rtbbipc=prefs.getBoolean (activity,"Rtbbipc",false);
                    betAmount=prefs.getString (activity,"fbetdedt","0.00000001");
                    betAmountInput.setText(betAmount);
                    if(!Rtbbipc) { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff")); }
                    repeatLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                }
                case "Paroli": {
                    betAmount=prefs.getString (activity,"parbetdedt","0.00000001");
                    betAmountInput.setText(betAmount);
                    repeatBetsCheck.setEnabled(false);repeatBetsCheck.setTextColor(Color.parseColor("#696969")); repeatLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                }}
        });
        // Auto mode always disables the repeat checkbox; leaving auto mode re-enables it except
        // for Martingale and Paroli. This relies on strategy being non-null, which onCreateView
        // ensures from the "System" preference before observers are delivered.
        viewModel.autoBetEnabled.observe(this,newText->{autoBetting = Boolean.valueOf(newText.toString());
            if (autoBetting) {  repeatBetsCheck.setEnabled(false); repeatBetsCheck.setTextColor(Color.parseColor("#696969"));
            } else {    if((strategy.equals("Martingale")) || (strategy.equals("Paroli"))){} else{ repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff"));}}
        });
        // Maps a currency code to its spinner position in the same order as the spinner listener;
        // unknown codes leave the selection unchanged. A real change fires the spinner listener,
        // which stores the currency and fetches its balance once spinnerInitialized is true.
        viewModel.currencyName.observe(this,newText->{currency = newText;
            switch (currency) {
                case "BTC":     currencySpinner.setSelection(0);   break;
                case "ETH":     currencySpinner.setSelection(1);   break;
                case "LTC":     currencySpinner.setSelection(2);    break;
                case "SOL":     currencySpinner.setSelection(3);    break;
                case "DOGE":    currencySpinner.setSelection(4);    break;
                case "XMR":     currencySpinner.setSelection(5);    break;
                case "BCH":     currencySpinner.setSelection(6);    break;
                case "ETC":     currencySpinner.setSelection(7);    break;
                case "DASH":    currencySpinner.setSelection(8);    break;
                case "GAS":     currencySpinner.setSelection(9);    break;
                case "PLAY":    currencySpinner.setSelection(10);    break;
                case "BNB":     currencySpinner.setSelection(11);    break;
            }
        });
        // Every balance update is stored and the display redrawn, but updateCurrencyDisplay only
        // shows the balance of the currently selected currency, so updates for other currencies
        // just wait in their fields.
        viewModel.btcBalanceText.observe(this, newText -> {btcBalance=newText;updateCurrencyDisplay();});
        viewModel.dogeBalanceText.observe(this, newText -> {dogeBalance=newText; updateCurrencyDisplay();});
        viewModel.ltcBalanceText.observe(this, newText -> {ltcBalance=newText;updateCurrencyDisplay();});
        viewModel.ethBalanceText.observe(this, newText -> {ethBalance=newText;updateCurrencyDisplay();});
        viewModel.bchBalanceText.observe(this, newText -> {bchBalance=newText;updateCurrencyDisplay();});
        viewModel.xmrBalanceText.observe(this, newText -> {xmrBalance=newText;updateCurrencyDisplay();});
        viewModel.solBalanceText.observe(this, newText -> {solBalance=newText;updateCurrencyDisplay();});
        viewModel.etcBalanceText.observe(this, newText -> {etcBalance=newText;updateCurrencyDisplay();});
        viewModel.dashBalanceText.observe(this, newText -> {dashBalance=newText;updateCurrencyDisplay();});
        viewModel.gasBalanceText.observe(this, newText -> {gasBalance=newText;updateCurrencyDisplay();});
        viewModel.playBalanceText.observe(this, newText -> {playBalance=newText;updateCurrencyDisplay();});
        viewModel.bnbBalanceText.observe(this, newText -> {bnbBalance=newText;updateCurrencyDisplay();});
        viewModel.resultLog.observe(this, res -> res.toString());

        viewModel.profitLog.observe(this, res -> res.toString());
        viewModel.betsEnabled.observe(this, res -> Boolean.parseBoolean(res.toString()));
        spinnerInitialized = false;

    }

    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.tab1_fragment, container, false);
        // Main-thread handler; stopBetting clears its pending callbacks and the service-running
        // branch below posts through it so the event is sent after this view has been returned.
        handler=new Handler(Looper.getMainLooper());
        arpeggioPlayer= MediaPlayer.create(activity, com.gallavo.relandicebotcg.R.raw.arpeggio);
        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        resources= activity.getResources();
        // strategy must be set before the bet amount watcher and the strategy and auto-bet
        // observers run, since they switch on it; "Martingale" is the default when nothing is
        // stored.
        strategy = prefs.getString (activity, "System", "Martingale");

        betsListInput = view.findViewById(R.id.listBets);
        betsListInput.setShowSoftInputOnFocus(false); // Prevent keyboard from showing up upon focus
        balanceText = view.findViewById(R.id.fbalance);
        // Tapping the balance copies its displayed text to the clipboard under the label "Balance"
        // and confirms with a short toast.
        balanceText.setOnClickListener(v -> {
            ClipboardManager clipboardManager=(ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clipboardData= ClipData.newPlainText("Balance",balanceText.getText().toString());
            clipboardManager.setPrimaryClip(clipboardData);
            Toast.makeText(getActivity(),resources.getString(R.string.ctoclp),Toast.LENGTH_SHORT).show();
        });
        zeroBalanceText=view.findViewById(R.id.balzero);
        currencyLabel=view.findViewById(R.id.curr2);
        currencySpinner = view.findViewById(R.id.currency);
        // updateCurrencyDisplay must run before setSelection because it is what fills
        // currencyIndex; it assigns the index before its null-balance check, so the index is set
        // even when no balance has arrived yet.
        currency=prefs.getString (activity,"Currency", "BTC");
        currencyLabel.setText(currency);
        updateCurrencyDisplay();
        currencySpinner.setSelection(currencyIndex);
        // Positions 0 to 11 map to currency codes; anything else is ignored. A chosen currency is
        // written to preferences, the label, the view model and the currency field, and then
        // fetchBalance requests its balance with the new code in the path.
        currencySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, android.view.View view, int position, long id) {
                if(!spinnerInitialized){
                    spinnerInitialized = true;
                } else {
                    String chosen;
                    switch (position){
                        case 0:
                            chosen = "BTC";
                            break;
                        case 1:
                            chosen = "ETH";
                            break;
                        case 2:
                            chosen = "LTC";
                            break;
                        case 3:
                            chosen = "SOL";
                            break;
                        case 4:
                            chosen = "DOGE";
                            break;
                        case 5:
                            chosen = "XMR";
                            break;
                        case 6:
                            chosen = "BCH";
                            break;
                        case 7:
                            chosen = "ETC";
                            break;
                        case 8:
                            chosen = "DASH";
                            break;
                        case 9:
                            chosen = "GAS";
                            break;
                        case 10:
                            chosen = "PLAY";
                            break;
                        case 11:
                            chosen = "BNB";
                            break;
                        default:
                            return;
                    }
                    prefs.putString (activity,"Currency",chosen);
                    currencyLabel.setText(chosen);
                    viewModel.setCurrency(chosen);
                    currency = chosen;
                    fetchBalance();
                }
            }
            @Override
            public void onNothingSelected(AdapterView<?> parent) {}
        });
        chanceInput = view.findViewById(R.id.chance);
        chanceText = prefs.getString (activity,"chance", "49.500");
        chanceInput.setText(chanceText);


        // Keeps at most three digits after the decimal point: "49.5001" has length 7 and its point
        // at index 2, 7 - 2 = 5 > 4, so the last character is cut to give "49.500". Without a
        // point indexOf is -1, so "1234" gives 4 + 1 = 5 > 4 and is cut to "123".
        chanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {}
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmp = s.toString();
                if (!tmp.equals("")) {
                    int i = tmp.indexOf(".");
                    int il = tmp.length();
                    // A leading point is accepted as typed; the i == il test can never hold
                    // because indexOf is always below the length.
                    if ((i == 0) || (i == il)) {
                        chanceText = tmp;
                    } else {
                        tmp = tmp.replace(" ", "");
                        if (tmp.length() - tmp.indexOf(".") > 4) {
                            int cai = chanceInput.getSelectionStart();
                            // This setText re-enters onTextChanged with the shortened text, which
                            // passes the check, refreshes the payout and stores it; the cursor is
                            // then moved back one place if it would fall past the new end.
                            chanceInput.setText(tmp.substring(0, tmp.length() - 1));
                            chanceText = tmp.substring(0, tmp.length() - 1);
                            if (tmp.length() - 1 < cai) {
                                chanceInput.setSelection(cai - 1);
                            } else {
                                chanceInput.setSelection(cai);
                            }
                        } else {
                            chanceText = tmp;
                        }
                    }
                } else {
                    chanceText = tmp;
                }
                // Every accepted change, including an empty field, refreshes the payout and is
                // stored under "chance", so the value survives the view being rebuilt.
                updatePayout(chanceText);
                prefs.putString (activity,"chance", chanceText);
            }

            @Override
            public void afterTextChanged(Editable s) {}
        });

        payoutText = view.findViewById(R.id.payoutx);
        updatePayout(chanceText);
        Button sz1btn = view.findViewById(R.id.sz1);
        // Preset chance buttons replace the field text, which runs the chance watcher and so
        // refreshes the payout and the stored value, then put the cursor at the end.
        sz1btn.setOnClickListener(view1 -> {chanceInput.setText("49.500");chanceInput.setSelection(chanceInput.getText().length());});
        Button sz2btn= view.findViewById(R.id.sz2);
        sz2btn.setOnClickListener(view12 -> {chanceInput.setText("0.010");chanceInput.setSelection(chanceInput.getText().length());});
        Button sz3btn = view.findViewById(R.id.sz3);
        sz3btn.setOnClickListener(view13 -> {chanceInput.setText("97.058");chanceInput.setSelection(chanceInput.getText().length());});

        betAmountInput = view.findViewById(R.id.betam);
        // List-style strategies (Labouchere, Reverse Labouchere, 1-3-2-6) store the field text as
        // typed, while the single-amount strategies clean it first and store it under their own
        // key; a null strategy skips everything.
        betAmountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String tmp;boolean ConDiv;int i;
                if(strategy != null) {
                    switch (strategy) {
                        case "Labouchere": betAmount = s.toString();prefs.putString (activity,"lbetdedt",betAmount);break;
                        case "Paroli":
                            tmp=s.toString();
                            if (!tmp.equals("")) {
                                i = tmp.indexOf(".");
                                int il = tmp.length();
                                // A leading point is replaced by "0."; that setText re-enters the
                                // watcher with "0.", where the point is at index 1, so the nested
                                // call simply stores "0.".
                                if ((i == 0) || (i == il)) {
                                    if(i==0){
                                        betAmountInput.setSelection(0);
                                        betAmountInput.setText("0.");
                                        betAmountInput.setSelection(2);
                                        betAmount="0.";
                                    } else
                                    { betAmount = tmp; }
                                } else {
                                    tmp = tmp.replace(" ", "");
                                    // Allows at most eight digits after the point: "0.000000011"
                                    // has length 11 and its point at index 1, 11 - 1 = 10 > 9, so
                                    // it is cut to "0.00000001". A value with no point gives
                                    // length + 1, so nine or more plain digits are cut back to
                                    // eight.
                                    if (tmp.length() - tmp.indexOf(".") > 9) {
                                        int cai = betAmountInput.getSelectionStart();
                                        betAmountInput.setText(tmp.substring(0, tmp.length() - 1));
                                        betAmount = tmp.substring(0, tmp.length() - 1);
                                        if (tmp.length() - 1 < cai) {
                                           betAmountInput.setSelection(cai - 1);
                                        } else {
                                            betAmountInput.setSelection(cai);
                                        }
                                    } else {
                                        betAmount = tmp;
                                    }
                                }
                            } else {
                                betAmount = tmp;
                            }
                            prefs.putString (activity,"parbetdedt", betAmount);
                            break;
                        case "Martingale":
                            // Martingale edits are only cleaned and stored under "betdedt" while
                            // "ConDiv" is off; with it on, the field text is left as typed and
                            // nothing is saved here.
                            ConDiv=prefs.getBoolean (activity,"ConDiv", false);
                            if(!ConDiv) {
                                tmp = s.toString();
                                if (!tmp.equals("")) {
                                    // Commas are turned into points and the field rewritten with
                                    // the cursor kept at its previous end; the rewrite re-enters
                                    // this watcher, and the outer call then continues with the
                                    // already converted text.
                                    if (tmp.indexOf(",") != -1) {
                                        int sei = betAmountInput.getSelectionEnd();
                                        tmp = tmp.replace(",", ".");
                                        betAmountInput.setText(tmp);
                                        betAmountInput.setSelection(sei);
                                    }
                                    i = tmp.indexOf(".");
                                    int il = tmp.length();
                                    if ((i == 0) || (i == il)) {
                                        if (i == 0) {
                                            betAmountInput.setSelection(0);
                                            betAmountInput.setText("0.");
                                            betAmountInput.setSelection(2);
                                            betAmount = "0.";
                                        } else {
                                            betAmount = tmp;
                                        }
                                    } else {
                                        tmp = tmp.replace(" ", "");
                                        if (tmp.length() - tmp.indexOf(".") > 9) {
                                            int cai = betAmountInput.getSelectionStart();
                                            betAmountInput.setText(tmp.substring(0, tmp.length() - 1));
                                            betAmount = tmp.substring(0, tmp.length() - 1);
                                            if (tmp.length() - 1 < cai) {
                                                betAmountInput.setSelection(cai - 1);
                                            } else {
                                                betAmountInput.setSelection(cai);
                                            }
                                        } else {
                                            betAmount = tmp;
                                        }
                                    }
                                } else {
                                    betAmount = tmp;
                                }
                                prefs.putString(activity, "betdedt", betAmount);
                            }
                            break;
                        case "D'Alembert":
                            tmp=s.toString();
                            if (!tmp.equals("")) {
                                i = tmp.indexOf(".");
                                int il = tmp.length();
                                if ((i == 0) || (i == il)) {
                                    if(i==0){
                                        betAmountInput.setSelection(0);
                                        betAmountInput.setText("0.");
                                        betAmountInput.setSelection(2);
                                        betAmount="0.";
                                    } else
                                    { betAmount = tmp; }
                                } else {
                                    tmp = tmp.replace(" ", "");
                                    if (tmp.length() - tmp.indexOf(".") > 9) {
                                        int cai = betAmountInput.getSelectionStart();
                                        betAmountInput.setText(tmp.substring(0, tmp.length() - 1));
                                        betAmount = tmp.substring(0, tmp.length() - 1);
                                        if (tmp.length() - 1 < cai) {
                                            betAmountInput.setSelection(cai - 1);
                                        } else {
                                            betAmountInput.setSelection(cai);
                                        }
                                    } else {
                                        betAmount = tmp;
                                    }
                                }
                            } else {
                                betAmount = tmp;
                            }
                            prefs.putString (activity,"albetdedt", betAmount);
                            break;
                        case "Contra D'Alembert":
                            tmp=s.toString();
                            if (!tmp.equals("")) {
                                i = tmp.indexOf(".");
                                int il = tmp.length();
                                if ((i == 0) || (i == il)) {
                                    if(i==0){
                                        betAmountInput.setSelection(0);
                                        betAmountInput.setText("0.");
                                        betAmountInput.setSelection(2);
                                        betAmount="0.";
                                    } else
                                    { betAmount = tmp; }
                                } else {
                                    tmp = tmp.replace(" ", "");
                                    if (tmp.length() - tmp.indexOf(".") > 9) {
                                        int cai = betAmountInput.getSelectionStart();
                                        betAmountInput.setText(tmp.substring(0, tmp.length() - 1));
                                        betAmount = tmp.substring(0, tmp.length() - 1);
                                        if (tmp.length() - 1 < cai) {
                                            betAmountInput.setSelection(cai - 1);
                                        } else {
                                            betAmountInput.setSelection(cai);
                                        }
                                    } else {
                                        betAmount = tmp;
                                    }
                                }
                            } else {
                                betAmount = tmp;
                            }
                            prefs.putString (activity,"calbetdedt", betAmount);
                            break;
                        case "Fibonacci":
                            tmp=s.toString();
                            if (!tmp.equals("")) {
                                i = tmp.indexOf(".");
                                int il = tmp.length();
                                if ((i == 0) || (i == il)) {
                                    if(i==0){
                                        betAmountInput.setSelection(0);
                                        betAmountInput.setText("0.");
                                        betAmountInput.setSelection(2);
                                        betAmount="0.";
                                    } else
                                    { betAmount = tmp; }
                                } else {
                                    tmp = tmp.replace(" ", "");
                                    if (tmp.length() - tmp.indexOf(".") > 9) {
                                        int cai = betAmountInput.getSelectionStart();
                                        betAmountInput.setText(tmp.substring(0, tmp.length() - 1));
                                        betAmount = tmp.substring(0, tmp.length() - 1);
                                        if (tmp.length() - 1 < cai) {
                                            betAmountInput.setSelection(cai - 1);
                                        } else {
                                            betAmountInput.setSelection(cai);
                                        }
                                    } else {
                                        betAmount = tmp;
                                    }
                                }
                            } else {
                                betAmount = tmp;
                            }
                            prefs.putString (activity,"fbetdedt", betAmount);
                            break;
                        case "Reverse Labouchere": betAmount = s.toString();prefs.putString (activity,"rlbetdedt",betAmount);break;
                        case "1-3-2-6":betAmount = s.toString();prefs.putString (activity,"1326betdedt",betAmount);break;
                    }}}
            @Override
            public void afterTextChanged(Editable s) {            }
        });

        // The app label and package name are compared with fixed strings; if either differs, the
        // activity is finished and the process is killed.
        String currApp = activity.getApplicationInfo().loadLabel(activity.getPackageManager()).toString();   //check App label
        String appName = activity.getApplicationInfo().packageName;
        if ((!currApp.equals("Relandice bot CG")) || (!appName.equals("com.gallavo.relandicebotcg"))) { activity.finish();Process.killProcess(Process.myPid());}

        Button btenpr = view.findViewById(R.id.btenpr);
        // Sets the bet to a tenth of the selected balance with 34-digit precision, for example
        // "0.00012345" gives "0.000012345", which a single-amount strategy's watcher then cuts to
        // "0.00001234". A null or non-numeric maxBet throws and shows the error toast instead.
        btenpr.setOnClickListener(view14 -> {vibrator();hideKT(this, view14);
            try {
                betAmountInput.setText(new BigDecimal(maxBet).divide(BigDecimal.valueOf(10),MathContext.DECIMAL128).toPlainString());
            } catch (Exception ignored) {
                Toast.makeText(activity,resources.getString(R.string.beterror), Toast.LENGTH_SHORT).show();
            }
            betAmountInput.setSelection(betAmountInput.getText().length());
        });
        Button bumax = view.findViewById(R.id.bumax);
        // Puts the whole selected balance into the bet field; toPlainString keeps small amounts
        // out of exponent form, and a missing balance falls to the error toast.
        bumax.setOnClickListener(view15 -> {vibrator();hideKT(this, view15);
            try {
                betAmountInput.setText(new BigDecimal(maxBet).toPlainString());
            } catch (Exception ignored) {
                Toast.makeText(activity,resources.getString(R.string.beterror), Toast.LENGTH_SHORT).show();
            }
            betAmountInput.setSelection(betAmountInput.getText().length());
        });
        Button bmin = view.findViewById(R.id.bmin);
        // Each currency has a fixed minimum amount; an unrecognised currency leaves the field
        // unchanged, though the cursor is still moved to its end.
        bmin.setOnClickListener(view16 -> {
            vibrator();hideKT(this, view16);
            switch (currency) {
                case "BTC":
                    betAmountInput.setText("0.00000001");
                    break;
                case "ETH":
                    betAmountInput.setText("0.00000300");
                    break;
                case "LTC":
                    betAmountInput.setText("0.00001000");
                    break;
                case "SOL":
                    betAmountInput.setText("0.00001000");
                    break;
                case "DOGE":
                    betAmountInput.setText("0.10000000");
                    break;
                case "XMR":
                    betAmountInput.setText("0.00001000");
                    break;
                case "BCH":
                    betAmountInput.setText("0.00000100");
                    break;
                case "ETC":
                    betAmountInput.setText("0.00003000");
                    break;
                case "DASH":
                    betAmountInput.setText("0.00000500");
                    break;
                case "GAS":
                    betAmountInput.setText("0.00015000");
                    break;
                case "PLAY":
                    betAmountInput.setText("10");
                    break;
                case "BNB":
                    betAmountInput.setText("0.00000100");
                    break;
            }
            betAmountInput.setSelection(betAmountInput.getText().length());
        });

        Button bdiv2 = view.findViewById(R.id.bdiv2);
        // Halves betAmount, the last value stored by the watcher, not the raw field text:
        // "0.00000003" gives "0.000000015", then cut to "0.00000001" by a single-amount watcher. A
        // comma-separated list from a list strategy cannot be parsed and shows the error toast.
        bdiv2.setOnClickListener(view17 -> {
            vibrator();hideKT(this, view17);
            try {
                betAmountInput.setText(new BigDecimal(betAmount).divide(BigDecimal.valueOf(2),MathContext.DECIMAL128).toPlainString());
            } catch (Exception ignored) {
                Toast.makeText(activity,resources.getString(R.string.beterror), Toast.LENGTH_SHORT).show();
            }
            betAmountInput.setSelection(betAmountInput.getText().length());
        });
        Button bmult2 = view.findViewById(R.id.bmult2);
        // Doubles betAmount the same way, for example "0.00000005" gives "0.00000010"; parse
        // failures show the error toast and the cursor still moves to the end.
        bmult2.setOnClickListener(view18 -> {
            vibrator();hideKT(this, view18);
            try {
                betAmountInput.setText(new BigDecimal(betAmount).multiply(BigDecimal.valueOf(2),MathContext.DECIMAL128).toPlainString());
            } catch (Exception ignored) {
                Toast.makeText(activity,resources.getString(R.string.beterror), Toast.LENGTH_SHORT).show();
            }
            betAmountInput.setSelection(betAmountInput.getText().length());
        });
        repeatLabel=view.findViewById(R.id.btnrpt1);
        repeatBetsCheck = view.findViewById(R.id.repeatbets);
        Boolean RepeatBets = prefs.getBoolean (activity,"RepeatBets", false);
        repeatBetsCheck.setChecked(RepeatBets);
        // The checkbox state is written to "RepeatBets" on every change and read back on the next
        // view creation.
        repeatBetsCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            prefs.putBoolean (activity,"RepeatBets", isChecked);
        });
        profitInput = view.findViewById(R.id.profit);
        String s = prefs.getString (activity,"System", "Martingale");                 // repeat bets stays off for paroli and martingale
        if (autoBetting) { repeatBetsCheck.setEnabled(false); repeatBetsCheck.setTextColor(Color.parseColor("#696969"));
        } else {    if(!s.equals("Martingale") && !s.equals("Paroli"))
        { repeatBetsCheck.setEnabled(true);repeatBetsCheck.setTextColor(Color.parseColor("#ffffff")); }}

        betCountValue=prefs.getString (activity,"c", "0");
        betCountInput = view.findViewById(R.id.nbte);
        betCountInput.setText(betCountValue);
        // The bet count is stored as raw text under "c" on every change, with no check that it is
        // a number.
        betCountInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {            }
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                betCountValue= s.toString();
                prefs.putString (activity,"c", s.toString());
            }
            @Override
            public void afterTextChanged(Editable s) {
            }
        });

        bcDownText=view.findViewById(R.id.bcdown);

        startButton = view.findViewById(R.id.stbutt);
        // Starting needs a logged-in state and the "s" flag, which defaults to true and is set
        // true again only by stopBetting or the stopped observer, so a click while betting does
        // nothing. The keyboard is hidden whatever branch runs.
        startButton.setOnClickListener(view19 -> {
            vibrator();
            if(!loggedIn) {
                Toast.makeText(getActivity(), resources.getString(R.string.loginreq), Toast.LENGTH_LONG).show();
            } else {
                if (prefs.getBoolean(activity, "s", true)) {
                    // Starting resets the red and green counters, the view-model max bet and the
                    // "s49", "s50" and "s51" entries, then marks the session as running before the
                    // service is launched.
                    prefs.putBoolean (activity,"manual", false);
                    stopFlag = false;
                    prefs.putBoolean (activity,"stopw", false);
                    viewModel.setRed(0);
                    viewModel.setGreen(0);
                    viewModel.setMaxBet("0.00000000");
                    prefs.putString (activity,"s49", "0");
                    prefs.putString (activity,"s50", "0");
                    prefs.putString (activity,"s51", "0.00000000");
                    viewModel.setStopped(false);
                    prefs.putBoolean (activity,"s", false);
                    String T=betCountInput.getText().toString();
                    // The countdown label copies the bet count except when it is "0" or ".";
                    // otherwise the label keeps its previous text.
                    if((!T.equals("0") && (!T.equals(".")))) {  bcDownText.setText(T);  }
                    Intent intent = new Intent(activity, RelandiceServicecg.class);
                    intent.putExtra("BetsNotif", "ServiceStarted");
                    intent.putExtra ("B",maxBet);
                    intent.putExtra ("S",stopFlag);
                    intent.putExtra ( "count",betCount);
                    // The stored "UP" value is decoded into the "ak" extra; a missing value or a
                    // decode failure leaves the extra as an empty string rather than stopping the
                    // start.
                    String ak = prefs.getString (activity,"UP", "");String s1="";
                    if (!ak.equals("")) {try {   s1 = StringCodec.decode(ak);
                        } catch (Exception e1) { e1.printStackTrace();}}
                    intent.putExtra ("ak",s1);
                    // From Android 8 (API 26) a service started this way has to be launched with
                    // startForegroundService; older versions use startService.
                    if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.O) {
                        activity.startForegroundService(intent);
                    } else {
                        activity.startService(intent);
                    }
                }}
            hideKT(this, view19);
        });
        stopButton = view.findViewById(R.id.stopbt);
        stopButton.setOnClickListener(view110 -> {
            stopBetting();hideKT(this, view110);
        });
        stopOnWinButton = view.findViewById(R.id.stoponw);
        // Only sets the "stopw" flag and colours the button; the stop itself happens when a "1"
        // event with "Stopw" arrives, which stops betting and clears the flag, and starting clears
        // it too.
        stopOnWinButton.setOnClickListener(view111 -> {prefs.putBoolean (activity,"stopw", true);stopOnWinButton.setTextColor(Color.parseColor("#ff4444"));hideKT(this, view111);});

        boolean manual = prefs.getBoolean (activity,"manual", true);boolean auto = prefs.getBoolean (activity,"Auto", false);
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);    //Check if service is running or not
        boolean serviceRunning = false;
        // Scans the running services for RelandiceServicecg by class name to tell whether a
        // betting session survived while this view was gone.
        for (ActivityManager.RunningServiceInfo runningServiceInfo : manager.getRunningServices(Integer.MAX_VALUE)) {
                if (RelandiceServicecg.class.getName().equals(runningServiceInfo.service.getClassName())) {
                    serviceRunning = true;
                    break;
                }
            }

        if(serviceRunning){ //If running then restore its totals, profit and bets list
            // With the service still running, balances, profit, the bet list and the auto-mode
            // chance are restored from preferences and the view is put in its running state.
            loadStoredTotals();
            viewModel.setStopped(false);
            viewModel.setProfit(Long.parseLong(prefs.getString (activity,"SProfit", "0")));
            betsList = prefs.getBetsList (activity);
            viewModel.setBetting(true);
            if(auto){chanceInput.setText(prefs.getString (activity,"sau", "49.50"));}
            notifyToggle=!notifyToggle;viewModel.setToggle(String.valueOf(notifyToggle));
            boolean isInv = prefs.getBoolean (activity,"ie", false);
            if(isInv){
                // posted once every page is attached, so the account tab is there to show it
                handler.post(() -> EventBus.getDefault().post(new BetSettingsFragment.MessageEvent("errorInternal")));}        }
        else {
            // Without a running service, "manual" is false only after a start in an earlier
            // session, so the last totals are restored in a stopped state; otherwise the stored
            // bet list is cleared.
            if(!manual){
                loadStoredTotals();
                viewModel.setStopped(true);
                viewModel.setProfit(Long.parseLong(prefs.getString (activity,"SProfit", "0")));
                betsList = prefs.getBetsList (activity);
                if(auto){chanceInput.setText(prefs.getString (activity,"sau", "49.50"));}
                viewModel.setBetting(true);
                notifyToggle=!notifyToggle;viewModel.setToggle(String.valueOf(notifyToggle)); //updates UI array
                }
                else{
                prefs.putString (activity,"BetsList", "");
                }        }

        return view;
    }

    /**
     * Static so lambdas can pass the fragment explicitly; the window token comes from the given
     * view, and the call only hides the keyboard, it never shows it.
     */
    public static void hideKT(BetFragment fragment, View view){
        InputMethodManager iMM = (InputMethodManager)fragment.activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        iMM.hideSoftInputFromWindow(view.getApplicationWindowToken(), 0);
    }

    /**
     * Plays vibratePattern once; Android 8 and later need a VibrationEffect, older versions take
     * the raw pattern and repeat index.
     */
    public void vibrator(){
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, -1));
        } else {            //deprecated in API 26
            vibrator.vibrate(vibratePattern, -1);
        }
    }

    /**
     * Returns only the zeros needed to pad a decimal string to eight places, not the string
     * itself: "0.5" gives "0000000" (seven zeros), "12" gives ".00000000", and more than eight
     * decimals give "".
     */
    public String padToEightDecimals(String s){
        StringBuilder b = new StringBuilder();
        if (s.contains(".")) {
            int len0 = s.split("\\.")[1].length(); int len = 8-len0;
            for (int i = 0; i < len; i++) { b.append("0");} }
        else {b = new StringBuilder(".00000000");}
        return b.toString();
    }

    @Override
    public void onStart() {
        super.onStart();
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Matches the register call in onAttach; the subscription therefore lives for the
        // fragment's whole life, not just its view's.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onDestroyView() {
        // spinnerInitialized is reset so the next view's first spinner callback is skipped again,
        // and the player created in onCreateView is released with the view.
        super.onDestroyView();
        spinnerInitialized = false;
        arpeggioPlayer.release();
    }

    /**
     * type selects the branch in onMessageEvent and value carries its payload as text, even for
     * numbers such as profit and counts.
     */
    public static final class BusMessage {

        public final String type;
        public final String value;
        public BusMessage(String type, String value) {
            this.value = value; this.type = type; }
    }

    /**
     * Delivered on the main thread, which lets the handler touch views and call LiveData setValue,
     * which must be called on the main thread.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(BusMessage busMessage){
        String n,n2 ;
        switch (busMessage.type) {
            // Count messages write straight into the view model's LiveData, while balance messages
            // go through setters whose values reach the balance observers registered in onCreate.
            case "B count": {  n2 = busMessage.value;
                viewModel.bCount.setValue(n2);
                break;
            }
            case "BBalance":n2 = busMessage.value;
                viewModel.setBtcBalance(n2);  break;
            case "D count": {  n2 = busMessage.value;
                viewModel.dCount.setValue(n2);
                break;
            }
            case "DBalance":n2 = busMessage.value;
                viewModel.setDogeBalance(n2);    break;
            case "E count":{  n2 = busMessage.value;
                viewModel.eCount.setValue(n2);
                break;
            }
            case "EBalance":n2 = busMessage.value;
                viewModel.setEthBalance(n2); break;
            case "L count":{  n2 = busMessage.value;
                viewModel.lCount.setValue(n2);
                break;
            }
            case "LBalance":n2 = busMessage.value;
                viewModel.setLtcBalance(n2);  break;
            case "SOL count":{
                n2 = busMessage.value;
                viewModel.solCount.setValue(n2);
                break;
            }
            case "SOLBalance":n2 = busMessage.value;
                viewModel.setSolBalance(n2);     break;
            case "XMR count":{  n2 = busMessage.value;
                viewModel.xmrCount.setValue(n2);
                break;
            }
            case "XMRBalance":n2 = busMessage.value;
                viewModel.setXmrBalance(n2);  break;
            case "DASH count":{
                n2 = busMessage.value;
                viewModel.dashCount.setValue(n2);
                break;
            }
            case "DASHBalance":n2 = busMessage.value;
                viewModel.setDashBalance(n2);     break;
            case "BC count": {  n2 = busMessage.value;
                viewModel.bcCount.setValue(n2);
                break;
            }
            case "BCBalance":n2 = busMessage.value;
                viewModel.setBchBalance(n2);  break;
            case "ETC count":{
                n2 = busMessage.value;
                viewModel.etcCount.setValue(n2);
                break;
            }
            case "ETCBalance":n2 = busMessage.value;
                viewModel.setEtcBalance(n2);     break;
            case "GAS count":{
                n2 = busMessage.value;
                viewModel.gasCount.setValue(n2);
                break;
            }
            case "GASBalance":n2 = busMessage.value;
                viewModel.setGasBalance(n2);     break;
            case "PLAY count":{  n2 = busMessage.value;
                viewModel.playCount.setValue(n2);
                break;
            }
            case "PLAYBalance":n2 = busMessage.value;
                viewModel.setPlayBalance(n2);     break;
            case "BNB count": {  n2 = busMessage.value;
                viewModel.bnbCount.setValue(n2);
                break;
            }
            case "BNBBalance":n2 = busMessage.value;
                viewModel.setBnbBalance(n2);  break;
            case "ServerSeedHash":n = busMessage.value;
                viewModel.serverSeedHash.setValue(n);
                break;
            case "NServerSeedHash":n = busMessage.value;
                viewModel.nextServerSeedHash.setValue(n);
                break;
            case "Client seed":n = busMessage.value;
                viewModel.setClientSeed(n);
                break;
            case "Max bet": n2 = busMessage.value;
                viewModel.setMaxBet(n2);  break;
            // The value is the profit in units of 1e-8 and is parsed as a Long, for example "-25"
            // shows as -0.00000025; each result also adds one to betCount.
            case "Result":
                viewModel.setProfit(Long.valueOf(busMessage.value));
                betCount+=1;
                break;
            case "Set red": n2 = busMessage.value;
                viewModel.setRed(Integer.valueOf(n2));   break;
            case "Set green":n2 = busMessage.value;
                viewModel.setGreen(Integer.valueOf(n2)); break;
            case "stbet": n2 = busMessage.value;
                viewModel.setStopBet(n2);   break;
            // Writing the chance field runs the chance watcher, so the payout is recalculated and
            // the new chance stored as well.
            case "setch": n2 = busMessage.value;
                chanceInput.setText(n2);    break;
            case "c": n2 = busMessage.value;
                bcDownText.setText(n2);     break;
            // Reads the balance of the request last built by fetchBalance and files it under the
            // currently selected currency; an unknown currency code stores nothing.
            case "gb":
                n=balanceRequest.balance.toPlainString();

                switch (currency) {
                    case "BTC":
                        viewModel.setBtcBalance(n);
                        break;
                    case "ETH":
                        viewModel.setEthBalance(n);
                        break;
                    case "LTC":
                        viewModel.setLtcBalance(n);
                        break;
                    case "SOL":
                        viewModel.setSolBalance(n);
                        break;
                    case "DOGE":
                        viewModel.setDogeBalance(n);
                        break;
                    case "XMR":
                        viewModel.setXmrBalance(n);
                        break;
                    case "BCH":
                        viewModel.setBchBalance(n);
                        break;
                    case "ETC":
                        viewModel.setEtcBalance(n);
                        break;
                    case "DASH":
                        viewModel.setDashBalance(n);
                        break;
                    case "GAS":
                        viewModel.setGasBalance(n);
                        break;
                    case "PLAY":
                        viewModel.setPlayBalance(n);
                        break;
                    case "BNB":
                        viewModel.setBnbBalance(n);
                        break;
                }
                break;
            // "ES" only marks the session stopped, without the sound, vibration or notification of
            // stopBetting; "Stopw" and "Stop" run the full stop, and "Stopw" also clears the
            // stop-on-win flag.
            case "1": n = busMessage.value;
                switch (n) {
                    case "ES":
                        viewModel.setStopped(true);
                        break;
                    case "Stopw":
                        stopBetting();
                        prefs.putBoolean (activity,"stopw", false);
                        break;
                    case "Stop":
                        stopBetting();
                        break;
                }
                break;
            case "403": //rate limited
                stopBetting();
                Toast.makeText(getActivity(), resources.getString(R.string.ratelimited), Toast.LENGTH_SHORT).show();
                break;
            case "422": //invalid settings or invalid bet array
                stopBetting();
                Toast.makeText(getActivity(), resources.getString(R.string.errorBetsOrSettings), Toast.LENGTH_SHORT).show();
                // Unlike the other stop paths, this one also stops the service directly, whatever
                // the "rble" flag says.
                activity.stopService(new Intent(activity, RelandiceServicecg.class));
                break;
            case "Profit Bnow":n2 = busMessage.value; viewModel.profitB.setValue(n2);  break;
            case "Profit Lnow":n2 = busMessage.value; viewModel.profitL.setValue(n2);  break;
            case "Profit Dnow":n2 = busMessage.value; viewModel.profitD.setValue(n2);  break;
            case "Profit Enow":n2 = busMessage.value; viewModel.profitE.setValue(n2);  break;
            case "Profit BCnow":n2 = busMessage.value; viewModel.profitBc.setValue(n2); break;
            case "Profit SOLnow":n2 = busMessage.value; viewModel.profitSol.setValue(n2); break;
            case "Profit XMRnow":n2 = busMessage.value; viewModel.profitXmr.setValue(n2); break;
            case "Profit DASHnow":n2 = busMessage.value; viewModel.profitDash.setValue(n2); break;
            case "Profit ETCnow":n2 = busMessage.value; viewModel.profitEtc.setValue(n2); break;
            case "Profit GASnow":n2 = busMessage.value; viewModel.profitGas.setValue(n2); break;
            case "Profit PLAYnow":n2 = busMessage.value; viewModel.profitPlay.setValue(n2); break;
            case "Profit BNBnow":n2 = busMessage.value; viewModel.profitBnb.setValue(n2); break;
            // Each result is indented by two spaces and put at the head of the list; when the list
            // reaches 75 the oldest is dropped, so it holds at most 74. The list is saved joined
            // with '%', the separator the betsListText observer turns back into line breaks, and
            // the toggle flip prompts that observer.
            case "0": n2 = busMessage.value; n = "  " + n2;
                betsList.add(0, n);
                if (betsList.size() == 75)betsList.remove(74);
                String[] stringArray = betsList.toArray(new String[0]);
                SharedPreferences sharedPreferences = activity.getSharedPreferences("mypref", Context.MODE_PRIVATE);
                sharedPreferences.edit().putString("BetsList", TextUtils.join("%", stringArray)).apply();
                notifyToggle=!notifyToggle;viewModel.setToggle(String.valueOf(notifyToggle));
                break;
            // Known error codes show their own toast first, but every code, known or not, ends in
            // stopBetting.
            case "ErrorBets":   n2 = busMessage.value;
                switch (n2) {
                    case "NoPossibleProfit":
                        Toast.makeText(getActivity(),resources.getString(R.string.NoPosProf), Toast.LENGTH_SHORT).show();
                        stopBetting();break;
                    case "InsufficientFunds":
                        Toast.makeText(getActivity(),resources.getString(R.string.InsfFunds), Toast.LENGTH_SHORT).show();
                        stopBetting();break;
                    case "maxPayoutExceeded":
                        Toast.makeText(getActivity(), resources.getString(R.string.MaxPayoutExceeded), Toast.LENGTH_SHORT).show();
                        stopBetting();
                        break;
                    default:
                        stopBetting();
                        break;
                }
                break;
            case "bli": n = busMessage.value;
                notifyToggle=!notifyToggle;viewModel.setToggle(String.valueOf(notifyToggle));
                // The toggle is flipped before the count is parsed, so a non-numeric value still
                // triggers the refresh and only then throws.
                betCount=Integer.parseInt(n);   break;
        }
    }

    /**
     * Restores all twelve balances from their "ts" preference keys, defaulting to "0.00000000";
     * each setter feeds a balance observer that redraws the display.
     */
    public void loadStoredTotals(){
        viewModel.setBtcBalance(prefs.getString (activity,"tsb","0.00000000"));
        viewModel.setDogeBalance(prefs.getString (activity,"tsd","0.00000000"));
        viewModel.setLtcBalance(prefs.getString (activity,"tsl","0.00000000"));
        viewModel.setEthBalance(prefs.getString (activity,"tse","0.00000000"));
        viewModel.setBchBalance(prefs.getString (activity,"tsbc","0.00000000"));
        viewModel.setSolBalance(prefs.getString (activity,"tss","0.00000000"));
        viewModel.setXmrBalance(prefs.getString (activity,"tsxm","0.00000000"));
        viewModel.setEtcBalance(prefs.getString (activity,"tset","0.00000000"));
        viewModel.setDashBalance(prefs.getString (activity,"tsda","0.00000000"));
        viewModel.setGasBalance(prefs.getString (activity,"tsg","0.00000000"));
        viewModel.setPlayBalance(prefs.getString (activity,"tsp","0.00000000"));
        viewModel.setBnbBalance(prefs.getString (activity,"tsbnb","0.00000000"));
    }

    /**
     * Setting "s" true is what allows the next start. When "rble" is set, pending handler work is
     * dropped, the flag cleared and the service stopped; otherwise the service is left to end by
     * itself.
     */
    public void stopBetting(){
        prefs.putBoolean (activity,"s", true);
        if(prefs.getBoolean (activity,"rble", false)){
            handler.removeCallbacksAndMessages(null);
            prefs.putBoolean (activity,"rble", false);
            Intent intent = new Intent(activity, RelandiceServicecg.class);
            activity.stopService(intent);
        }
        isStopped = true;
        viewModel.setStopped(true);
        vibrator();
        boolean sounds=prefs.getBoolean (activity,"Sounds", false);
        boolean nn=prefs.getBoolean (activity,"nn", false);
        boolean Sbn=prefs.getBoolean (activity,"SBnotif", false);
        // A set "es" flag suppresses exactly one stop notification and is cleared here; otherwise
        // a notification is shown only when both "nn" and "SBnotif" are on.
        if(prefs.getBoolean (activity,"es", false)){
            prefs.putBoolean (activity,"es", false);
        } else {
            if(nn) {if (Sbn) NotificationHelper.show(activity, resources.getString(R.string.botstp)); }
        }
        if(sounds) arpeggioPlayer.start();
        stopFlag=true;
    }

    /**
     * For "0.5" in BTC the balance view shows "0.5", the zero view shows "0000000" and maxBet
     * becomes "0.5"; a balance that has not arrived yet leaves both views and maxBet as they were.
     */
    public void updateCurrencyDisplay(){
        String displayText, selectedBalance;
        switch (currency) {
            case "BTC":
                currencyIndex=0;
                if(btcBalance!=null){displayText = padToEightDecimals(this.btcBalance);
                    balanceText.setText(btcBalance);
                    selectedBalance = btcBalance;
                } else { return; }
                break;
            case "ETH":
                currencyIndex=1;
                if(ethBalance!=null){displayText = padToEightDecimals(this.ethBalance);
                    balanceText.setText(ethBalance);
                    selectedBalance = ethBalance;
                } else { return; }
                break;
            case "LTC":
                currencyIndex=2;
                if(ltcBalance!=null){displayText = padToEightDecimals(this.ltcBalance);
                    balanceText.setText(ltcBalance);
                    selectedBalance = ltcBalance;
                } else { return; }
                break;
            case "SOL":
                currencyIndex=3;
                if(solBalance!=null){displayText = padToEightDecimals(this.solBalance);
                    balanceText.setText(solBalance);
                    selectedBalance = solBalance;
                } else { return; }
                break;
            case "DOGE":
                currencyIndex=4;
                if(dogeBalance!=null){displayText = padToEightDecimals(this.dogeBalance);
                    balanceText.setText(dogeBalance);
                    selectedBalance = dogeBalance;
                } else { return; }
                break;
            case "XMR":
                currencyIndex=5;
                if(xmrBalance!=null){displayText = padToEightDecimals(this.xmrBalance);
                    balanceText.setText(xmrBalance);
                    selectedBalance = xmrBalance;
                } else { return; }
                break;
            case "BCH":
                currencyIndex=6;
                if(bchBalance!=null){displayText = padToEightDecimals(this.bchBalance);
                    balanceText.setText(bchBalance);
                    selectedBalance = bchBalance;
                } else { return; }
                break;
            case "ETC":
                currencyIndex=7;
                if(etcBalance!=null){displayText = padToEightDecimals(this.etcBalance);
                    balanceText.setText(etcBalance);
                    selectedBalance = etcBalance;
                } else { return; }
                break;
            case "DASH":
                currencyIndex=8;
                if(dashBalance!=null){displayText = padToEightDecimals(this.dashBalance);
                    balanceText.setText(dashBalance);
                    selectedBalance = dashBalance;
                } else { return; }
                break;
            case "GAS":
                currencyIndex=9;
                if(gasBalance!=null){displayText = padToEightDecimals(this.gasBalance);
                    balanceText.setText(gasBalance);
                    selectedBalance = gasBalance;
                } else { return; }
                break;
            case "PLAY":
                currencyIndex=10;
                if(playBalance!=null){displayText = padToEightDecimals(this.playBalance);
                    balanceText.setText(playBalance);
                    selectedBalance = playBalance;
                } else { return; }
                break;
            case "BNB":
                currencyIndex=11;
                if(bnbBalance!=null){displayText = padToEightDecimals(this.bnbBalance);
                    balanceText.setText(bnbBalance);
                    selectedBalance = bnbBalance;
                } else { return; }
                break;
            // An unknown currency code changes nothing, including currencyIndex.
            default:
                return;
        }
        // maxBet only follows the selected currency's balance, and the max and tenth-of-max
        // buttons use it, so it changes whenever the currency or its balance changes.
        maxBet = selectedBalance;
        zeroBalanceText.setText(displayText);
    }

    /**
     * The chance percent is multiplied by 1000 and truncated to a long before computing the
     * multiplier, for example "49.5" becomes 49500; an empty or non-numeric chance, or any
     * exception from the calculation, shows "0".
     */
    public void updatePayout(String text) {
        BigDecimal payout;

        try {
            double payoutPercent = Double.parseDouble(text);
            payout = BetApi.computeMultiplier((long)(1000 * payoutPercent));
        } catch(Exception e) {
            payout = BigDecimal.ZERO;
        }
        payoutText.setText(payout.toPlainString());
    }

    /**
     * Does nothing until logged in. The stored "UP" value is decoded into the last path segment,
     * empty if missing or undecodable, giving a path such as "balance/BTC/" followed by that
     * value.
     */
    public void fetchBalance() {
        if (loggedIn) {
            String token = "";
            String t = prefs.getString (activity,"UP", "");
            if (!t.equals("")) {
                try {
                    token = StringCodec.decode(t);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
            String path = "balance/" + currency + "/" + token;
            BalanceResponse req = new BalanceResponse();
            BetApi.sendRequest("null", req, path);
            // The request object is kept so the "gb" event branch can later read the balance it
            // holds.
            balanceRequest = req;
        }
    }

}
