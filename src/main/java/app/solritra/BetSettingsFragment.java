/*
 * Builds the betting-settings screen and keeps it in step with stored preferences and the shared
 * BetViewModel. Each control is filled from PrefsStore when the view is created, and every later
 * edit is written straight back under that control's own key; several values are also pushed into
 * the view model. onAttach stores the hosting activity, onCreate obtains the view model and store
 * and registers LiveData observers, and onCreateView inflates the layout and wires the controls,
 * so that order must hold. The observers enable or grey out strategy-dependent controls and cache
 * per-currency balances, which updateBetAmount divides to suggest a stake.
 */
package app.solritra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.pm.ApplicationInfo;
import android.content.res.Resources;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.fragment.app.Fragment;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.gallavo.relandicebotcg.R;
import com.gallavo.relandicebotcg.RelandiceServicecg;

import java.io.IOException;
import java.io.InputStream;
import java.security.SecureRandom;
import java.util.Locale;
import java.util.Random;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Fragment whose fields hold both its widgets and plain copies of settings and balances.
 * Listeners, observers and the two static helpers read those copies directly instead of going back
 * to the store, and the static helpers take the fragment instance as their argument.
 */
public class BetSettingsFragment extends Fragment {
    /**
     * Assigned in onAttach and used as the Context for every PrefsStore call, system service
     * lookup, toast and dialog, so it is null until the fragment is attached.
     */
    public Activity activity;
    /**
     * Obtained in onCreate from the activity's ViewModelStore, so this fragment shares one
     * instance with anything else in the same activity that asks for BetViewModel.
     */
    public BetViewModel viewModel;
    public Resources resources;
    /**
     * Created in onCreate; onCreateView reads from it immediately, so onCreate must already have
     * run.
     */
    public PrefsStore settingsStore;

    /**
     * The per-currency fields ending in Amount are written only by the balance observers in
     * onCreate and stay null until a first value arrives; updateBetAmount picks one of them by
     * currency. hiLoAfterText mirrors the HiLoa preference for the spinner listener, and
     * clientSeedValue holds the latest client seed from the field or the view model.
     */
    public String hiLoAfterText, betAmount, currency, btcAmount, bchAmount, dogeAmount, ltcAmount, lowChance, hiChance,
            ethAmount, xmrAmount, dashAmount, bnbAmount, gasAmount, playAmount, solAmount, etcAmount, clientSeedValue,
            systemName;
    /**
     * Written only by updateBetAmount: the parsed balance of the current currency, and that
     * balance times 100000000 rounded to a long. While currencyAmount is still null,
     * updateBetAmount publishes the login placeholder instead of a stake.
     */
    public Double currencyAmount;
    public Long balanceSatoshi;
    /**
     * Spinner position derived from the saved HiLo text in onCreateView: 0 Bet Low, 1 Bet Hi, 2
     * Hi/Low, 3 Random, 4 30/70, 5 R30/70.
     */
    public Integer hiLoIndex;
    /**
     * Copies of the Autocs and Auto checkboxes; autoCsChecked also decides whether edits in the
     * client seed field are stored.
     */
    public Boolean autoCsChecked, autoChecked;
    /**
     * Starts as true, so the system can be chosen until stoppedState reports otherwise.
     */
    public Boolean systemSelectable = Boolean.TRUE;
    /**
     * Text shown in the client seed field while automatic client seeds are on; the field's watcher
     * never stores it because it only saves while automatic seeds are off.
     */
    public String placeholderText = "-";
    /**
     * Fetched in onCreateView; vibrate dereferences it, so the clipboard views and the seed button
     * depend on the view having been created.
     */
    public Vibrator vibrator;
    /**
     * Widget references assigned in onCreateView; several onCreate observers write to them, which
     * works because LiveData delivers to a lifecycle owner only once it has started, after the
     * view exists.
     */
    public EditText hiLoAfterWinInput, hiLoAfterLossInput, hiLoAfterInput, riwInput, conDivBInput, conDivDisplay, iafLossInput, iafWinInput,
            rilInput, maxBetInput, autoHiChanceInput, autoLowChanceInput, clientSeedInput, ifbcInput, ifprcInput, rtbbipInput;
    public TextView hiLoLabelA, hiLoLabelB,hiLoLabelC, hiLoLabelD, hiLoLabelE, conDivLabel, iafWinLabel, wprocLabel,
            iafLossLabel, lprocLabel, riwBetsLabel, rilBetsLabel, currencyLabel, nextServerHashView, activeServerHashView, activeClientSeedView;
    /**
     * Its text names the current system and is also used to pick the help asset shown by the info
     * button.
     */
    public Button systemButton;
    /**
     * Waveform used by vibrate: zero milliseconds of delay, then 15 milliseconds of vibration.
     */
    public static final long[] vibrationPattern = {0, 15};
    public CheckBox rilCheck, riwCheck, conDivCheck;

    /**
     * Inflates the settings layout and, block by block, loads each stored value into its control
     * before attaching the listener that saves later edits. Filling a field before its watcher is
     * added keeps that initial setText from writing the same value back to the store. The method
     * ends by loading stored seed values into the view model when the bot service is running or
     * manual mode is off.
     */
    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.tab2_fragment, container, false);

        // When AutoBetsTab is set, the stake display, the rtbbip field and checkbox, and the
        // system button are disabled and greyed below, and the system is forced to Martingale.
        boolean sfaMode = settingsStore.getBoolean(activity, "AutoBetsTab", false);

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);

        Spinner spinner = view.findViewById(R.id.hilo);
        // The saved HiLo text chooses both the spinner position and which of the three
        // after-fields can be edited; HiLoa is the count typed into the single after-field.
        String hiLoSaved = settingsStore.getString(activity, "HiLo", "Hi/Low");
        hiLoAfterText = settingsStore.getString(activity, "HiLoa", "0");

        hiLoLabelA = view.findViewById(R.id.betseqstxt2);
        hiLoAfterInput = view.findViewById(R.id.hiloafter);
        hiLoLabelB = view.findViewById(R.id.betseqstxt12);
        hiLoLabelC = view.findViewById(R.id.betseqstxt1012);
        hiLoAfterLossInput = view.findViewById(R.id.hiloafterl);
        hiLoLabelD = view.findViewById(R.id.betseqstxt1022);
        hiLoAfterWinInput = view.findViewById(R.id.hiloafterw);
        hiLoLabelE = view.findViewById(R.id.betseqstxt10112);

        // Only Hi/Low enables the three after-fields; every other mode disables them and greys all
        // their labels. Under Hi/Low, a positive HiLoa count shows the single after-field group in
        // white and greys the loss/win pair, while a count of zero does the reverse, so one group
        // looks active at a time. Empty HiLoa text leaves the colours as the layout defines them.
        switch (hiLoSaved) {
            case "Hi/Low":
                hiLoIndex = 2;
                hiLoAfterInput.setEnabled(true);
                hiLoAfterLossInput.setEnabled(true);
                hiLoAfterWinInput.setEnabled(true);
                if (!hiLoAfterText.equals("")) {
                    if (Integer.parseInt(hiLoAfterText) > 0) {
                        hiLoLabelA.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelB.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                    } else {
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelD.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelE.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
                break;
            case "Bet Low":
                hiLoIndex = 0;
                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setEnabled(false);
                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setEnabled(false);
                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                break;
            case "Bet Hi":
                hiLoIndex = 1;
                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setEnabled(false);
                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setEnabled(false);
                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                break;
            case "30/70":
                hiLoIndex = 4;
                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setEnabled(false);
                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setEnabled(false);
                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                break;
            case "Random":
                hiLoIndex = 3;
                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setEnabled(false);
                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setEnabled(false);
                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                break;
            case "R30/70":
                hiLoIndex = 5;
                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                hiLoAfterInput.setEnabled(false);
                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterLossInput.setEnabled(false);
                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                hiLoAfterWinInput.setEnabled(false);
                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                break;
        }

        // The spinner's entries must follow the same order as the indices assigned above and the
        // cases in the listener, or a stored mode would show under the wrong label.
        spinner.setSelection(hiLoIndex);

        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                // Maps the position back to the same strings the switch above reads, saves it
                // under HiLo, and sets enabled state and colours exactly as they were set when the
                // view was built, so a restart shows the same state.
                switch (i) {
                    case 0:
                        settingsStore.putString(activity, "HiLo", "Bet Low");
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setEnabled(false);
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setEnabled(false);
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 1:
                        settingsStore.putString(activity, "HiLo", "Bet Hi");
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setEnabled(false);
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setEnabled(false);
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 2:
                        settingsStore.putString(activity, "HiLo", "Hi/Low");
                        hiLoAfterInput.setEnabled(true);
                        hiLoAfterLossInput.setEnabled(true);
                        hiLoAfterWinInput.setEnabled(true);
                        // Reads the cached hiLoAfterText rather than the field; the HiLoa watcher
                        // keeps that copy current on every keystroke.
                        if (!hiLoAfterText.equals("")) {
                            if (Integer.parseInt(hiLoAfterText) > 0) {
                                hiLoLabelA.setTextColor(Color.parseColor("#ffffff"));
                                hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                                hiLoLabelB.setTextColor(Color.parseColor("#ffffff"));
                                hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                                hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                                hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                                hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                                hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                            } else {
                                hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                                hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                                hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                                hiLoLabelC.setTextColor(Color.parseColor("#ffffff"));
                                hiLoAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
                                hiLoLabelD.setTextColor(Color.parseColor("#ffffff"));
                                hiLoAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
                                hiLoLabelE.setTextColor(Color.parseColor("#ffffff"));
                            }
                        }
                        break;
                    case 3:
                        settingsStore.putString(activity, "HiLo", "Random");
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setEnabled(false);
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setEnabled(false);
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 4:
                        settingsStore.putString(activity, "HiLo", "30/70");
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setEnabled(false);
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setEnabled(false);
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                        break;
                    case 5:
                        settingsStore.putString(activity, "HiLo", "R30/70");
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setEnabled(false);
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setEnabled(false);
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setEnabled(false);
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                        break;
                        default:
                            break;
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {
            }
        });

        // Filled before its watcher is attached, so this setText is not saved back under HiLoa.
        hiLoAfterInput.setText(hiLoAfterText);
        hiLoAfterInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            // Each keystroke saves the raw text to HiLoa, refreshes hiLoAfterText for the spinner
            // listener, and recolours the two groups. For example typing 3 shows this field in
            // white and greys the loss/win fields, while typing 0 reverses that; clearing the
            // field saves the empty text and leaves the colours untouched.
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "HiLoa", str);
                hiLoAfterText = str;
                if (!str.equals("")) {
                    if (Integer.parseInt(str) > 0) {
                        hiLoLabelA.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelB.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelC.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelD.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelE.setTextColor(Color.parseColor("#696969"));
                    } else {
                        hiLoLabelA.setTextColor(Color.parseColor("#696969"));
                        hiLoAfterInput.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelB.setTextColor(Color.parseColor("#696969"));
                        hiLoLabelC.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterLossInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelD.setTextColor(Color.parseColor("#ffffff"));
                        hiLoAfterWinInput.setTextColor(Color.parseColor("#ffffff"));
                        hiLoLabelE.setTextColor(Color.parseColor("#ffffff"));
                    }
                }
            }
        });

        // Loss and win counts are stored exactly as typed, with no parsing or range check, and
        // default to 0.
        String hiLoAfterLossString = settingsStore.getString(activity, "HiLol", "0");
        hiLoAfterLossInput.setText(hiLoAfterLossString);
        hiLoAfterLossInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "HiLol", str);
            }
        });

        String hiLoAfterWinString = settingsStore.getString(activity, "HiLow", "0");
        hiLoAfterWinInput.setText(hiLoAfterWinString);
        hiLoAfterWinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "HiLow", str);
            }
        });

        // With ConDiv on, the starting stake comes from updateBetAmount instead of a typed value;
        // until a login lets the loggedInState observer compute it, the view model gets the
        // placeholder Please login.
        conDivCheck = view.findViewById(R.id.condiv);
        boolean chk = settingsStore.getBoolean(activity, "ConDiv", false);
        conDivCheck.setChecked(chk);
        if (chk) {
            viewModel.setBetAmount("Please login");
        }
        // Checking recomputes the stake from the cached balance. Unchecking reads the fixed stake
        // stored under betdedt, default 0.00000001, and sends it both to the view model and to the
        // display field.
        conDivCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            settingsStore.putBoolean(activity, "ConDiv", b);
            if (b) {
                updateBetAmount(this);
            } else {
                betAmount = settingsStore.getString(activity, "betdedt", "0.00000001");
                viewModel.setBetAmount(betAmount);
                conDivDisplay.setText(betAmount);
            }
        });

        // Divisor used by updateBetAmount, kept as text under ConDivb with default 0.
        conDivBInput = view.findViewById(R.id.condivb);
        String conDivbStr = settingsStore.getString(activity, "ConDivb", "0");
        conDivBInput.setText(conDivbStr);
        conDivBInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "ConDivb", str);
                // The value is saved before updateBetAmount runs because that method reads the
                // divisor back from the store, not from this field.
                updateBetAmount(BetSettingsFragment.this);
            }
        });
        conDivLabel = view.findViewById(R.id.fromtxt1);
        TextView conDivLabel2 = view.findViewById(R.id.betdiv2);
        conDivDisplay = view.findViewById(R.id.condivdisp);

        // The value stored under bet fills the display only when ConDiv is off; with ConDiv on the
        // display waits for an amountSuggestion value.
        betAmount = settingsStore.getString(activity, "bet", "0.00000001");
        if (!chk) {
            conDivDisplay.setText(betAmount);
        }

        // The label starts from the stored currency, default BTC, and the currencyName observer
        // keeps it current afterwards.
        currency = settingsStore.getString(activity, "Currency", "BTC");
        currencyLabel = view.findViewById(R.id.curr3);
        currencyLabel.setText(currency);

        // In AutoBetsTab mode the stake display is greyed and cannot be edited.
        if (sfaMode) {
            conDivLabel2.setTextColor(Color.parseColor("#696969"));
            currencyLabel.setTextColor(Color.parseColor("#696969"));
            conDivDisplay.setEnabled(false);
            conDivDisplay.setTextColor(Color.parseColor("#696969"));
        }

        iafWinLabel = view.findViewById(R.id.iafwtxt1);
        wprocLabel = view.findViewById(R.id.wproc);
        iafWinInput = view.findViewById(R.id.iafw);
        // Iafw and Iafl are saved exactly as typed, each with default 100; the wproc and lproc
        // labels next to them are only recoloured alongside their fields.
        String iafwStr = settingsStore.getString(activity, "Iafw", "100");
        iafWinInput.setText(iafwStr);
        iafWinInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "Iafw", str);
            }
        });

        iafLossLabel = view.findViewById(R.id.iafltxt1);
        lprocLabel = view.findViewById(R.id.lproc);
        iafLossInput = view.findViewById(R.id.iafl);
        String iaflStr = settingsStore.getString(activity, "Iafl", "100");
        iafLossInput.setText(iaflStr);
        iafLossInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String str = s.toString();
                settingsStore.putString(activity, "Iafl", str);
            }
        });

        riwCheck = view.findViewById(R.id.riwc);
        // chk is reused for Riwcb here and for Rilcb below, both defaulting to true. While Riwcb
        // is checked, the Iafw field is disabled and greyed together with its two labels.
        chk = settingsStore.getBoolean(activity, "Riwcb", true);
        riwCheck.setChecked(chk);
        if (chk) {
            iafWinInput.setEnabled(false);
            iafWinLabel.setTextColor(Color.parseColor("#696969"));
            wprocLabel.setTextColor(Color.parseColor("#696969"));
            iafWinInput.setTextColor(Color.parseColor("#696969"));
        } else {
            iafWinInput.setEnabled(true);
            iafWinLabel.setTextColor(Color.parseColor("#ffffff"));
            wprocLabel.setTextColor(Color.parseColor("#ffffff"));
            iafWinInput.setTextColor(Color.parseColor("#ffffff"));
        }

        // Repeats the same enable-and-colour logic on every toggle, so the Iafw field follows the
        // checkbox live and not only its stored state.
        riwCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingsStore.putBoolean(activity, "Riwcb", isChecked);
            if (isChecked) {
                iafWinInput.setEnabled(false);
                iafWinLabel.setTextColor(Color.parseColor("#696969"));
                wprocLabel.setTextColor(Color.parseColor("#696969"));
                iafWinInput.setTextColor(Color.parseColor("#696969"));
            } else {
                iafWinInput.setEnabled(true);
                iafWinLabel.setTextColor(Color.parseColor("#ffffff"));
                wprocLabel.setTextColor(Color.parseColor("#ffffff"));
                iafWinInput.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        riwInput = view.findViewById(R.id.riw);
        // Riw and Ril counts are saved exactly as typed with default 1; their bets labels are
        // recoloured only by the strategyName observer.
        String riwStr = settingsStore.getString(activity, "Riw", "1");
        riwInput.setText(riwStr);
        riwInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "Riw", str);
            }
        });

        riwBetsLabel = view.findViewById(R.id.riwbets1);

        rilInput = view.findViewById(R.id.ril);
        String rilStr = settingsStore.getString(activity, "Ril", "1");
        rilInput.setText(rilStr);
        rilInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                settingsStore.putString(activity, "Ril", str);
            }
        });

        rilBetsLabel = view.findViewById(R.id.rilbets1);

        rilCheck = view.findViewById(R.id.rilc);
        chk = settingsStore.getBoolean(activity, "Rilcb", true);
        rilCheck.setChecked(chk);
        if (chk) {
            iafLossInput.setEnabled(false);
            iafLossInput.setTextColor(Color.parseColor("#696969"));
            iafLossLabel.setTextColor(Color.parseColor("#696969"));
            lprocLabel.setTextColor(Color.parseColor("#696969"));
        } else {
            iafLossInput.setEnabled(true);
            iafLossInput.setTextColor(Color.parseColor("#ffffff"));
            iafLossLabel.setTextColor(Color.parseColor("#ffffff"));
            lprocLabel.setTextColor(Color.parseColor("#ffffff"));
        }
        // Same pairing as for Riwcb, here tying Rilcb to the Iafl field and its labels.
        rilCheck.setOnCheckedChangeListener((buttonView, isChecked) -> {
            settingsStore.putBoolean(activity, "Rilcb", isChecked);
            if (isChecked) {
                iafLossInput.setEnabled(false);
                iafLossInput.setTextColor(Color.parseColor("#696969"));
                iafLossLabel.setTextColor(Color.parseColor("#696969"));
                lprocLabel.setTextColor(Color.parseColor("#696969"));
            } else {
                iafLossInput.setEnabled(true);
                iafLossInput.setTextColor(Color.parseColor("#ffffff"));
                iafLossLabel.setTextColor(Color.parseColor("#ffffff"));
                lprocLabel.setTextColor(Color.parseColor("#ffffff"));
            }
        });

        CheckBox autoCheck = view.findViewById(R.id.autochance);
        // The Auto checkbox is mirrored in three places: the autoChecked field, the Auto
        // preference and viewModel.autoBetEnabled. The view model value is set here so its
        // observers see the stored state before any toggle.
        autoChecked = settingsStore.getBoolean(activity, "Auto", false);
        autoCheck.setChecked(autoChecked);
        viewModel.autoBetEnabled.setValue(autoChecked);
        autoCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            autoChecked = b;
            settingsStore.putBoolean(activity, "Auto", b);
            viewModel.autoBetEnabled.setValue(b);
        });

        autoLowChanceInput = view.findViewById(R.id.autolow);
        // The low and high chance fields follow one rule: on each edit spaces are removed and,
        // once more than three characters follow the first dot, the last character is cut off.
        // Whatever remains is stored and published to the view model.
        lowChance = settingsStore.getString(activity, "lowchance", "0.010");
        autoLowChanceInput.setText(lowChance);
        viewModel.lowChanceLive.setValue(lowChance);
        autoLowChanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    // Example: typing 5 after 0.012 gives 0.0125, whose length 6 minus the dot
                    // index 1 is 5, more than 4, so the field is reset to 0.012. A dot at index 0
                    // skips the length check and the text is stored unchanged.
                    int pos = str.indexOf(".");
                    int len = str.length();
                    if (pos != 0 && pos != len) {
                        str = str.replace(" ", "");
                        if ((str.length() - str.indexOf(".")) > 4) {
                            int cursorPosition = autoLowChanceInput.getSelectionStart();
                            // This setText runs the watcher again with the shorter text, which now
                            // passes the length test and stores the value; the outer call then
                            // stores the same value once more.
                            autoLowChanceInput.setText(str.substring(0, str.length() - 1));
                            lowChance = str.substring(0, str.length() - 1);
                            // Moves the saved cursor back by one when it would lie past the new
                            // end, so setSelection stays inside the shortened text.
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            autoLowChanceInput.setSelection(cursorPosition);
                        } else {
                            lowChance = str;
                        }
                    } else {
                        lowChance = str;
                    }

                } else {
                    // Empty text is stored and published as empty.
                    lowChance = str;
                }
                settingsStore.putString(activity, "lowchance", lowChance);
                viewModel.lowChanceLive.setValue(lowChance);
            }
        });

        autoHiChanceInput = view.findViewById(R.id.autohi);
        // Default 97.058; trimming works exactly as for the low chance field.
        hiChance = settingsStore.getString(activity, "hichance", "97.058");
        autoHiChanceInput.setText(hiChance);
        viewModel.hiChanceLive.setValue(hiChance);
        autoHiChanceInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    int pos = str.indexOf(".");
                    int len = str.length();
                    if (pos != 0 && pos != len) {
                        str = str.replace(" ", "");
                        if ((str.length() - str.indexOf(".")) > 4) {
                            int cursorPosition = autoHiChanceInput.getSelectionStart();
                            autoHiChanceInput.setText(str.substring(0, str.length() - 1));
                            hiChance = str.substring(0, str.length() - 1);
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            autoHiChanceInput.setSelection(cursorPosition);
                        } else {
                            hiChance = str;
                        }
                    } else {
                        hiChance = str;
                    }
                } else {
                    hiChance = str;
                }
                settingsStore.putString(activity, "hichance", hiChance);
                viewModel.hiChanceLive.setValue(hiChance);
            }
        });

        maxBetInput = view.findViewById(R.id.maxbet);
        // The amount fields MB, Ifbc, Ifprc and Rtbbip share one watcher shape allowing at most
        // eight decimals. Empty text is stored as 0.00000000 while the field itself stays empty.
        String maxBetStr = settingsStore.getString(activity, "MB", "0.00000000");
        maxBetInput.setText(maxBetStr);
        maxBetInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String str = s.toString();
                if (!str.equals("")) {
                    int posDecimal = str.indexOf(".");
                    int strLen = str.length();
                    // A leading dot is rewritten to 0. with the cursor after it; that setText
                    // fires the watcher again, which finds the dot at index 1 and also stores 0.
                    if (posDecimal == 0) {
                        maxBetInput.setSelection(0);
                        maxBetInput.setText("0.");
                        maxBetInput.setSelection(2);
                        str = "0.";
                    } else if (posDecimal != strLen){
                        str = str.replace(" ", "");
                        // Example: 0.123456789 has 11 characters with the dot at index 1, and 11 -
                        // 1 = 10 is more than 9, so the last digit is dropped, leaving 0.12345678.
                        if ((str.length() - str.indexOf(".")) > 9) {
                            int cursorPosition = maxBetInput.getSelectionStart();
                            maxBetInput.setText(str.substring(0, str.length() - 1));
                            String trimmed = str.substring(0, str.length() - 1);
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            maxBetInput.setSelection(cursorPosition);
                            str = trimmed;
                        }
                    }
                } else {
                    str = "0.00000000";
                }
                settingsStore.putString(activity, "MB", str);
            }
        });

        CheckBox maxBsCheck = view.findViewById(R.id.maxbs);
        // Maxbs, Ifbs and Ifprs are plain on/off preferences, saved on every toggle and defaulting
        // to false.
        maxBsCheck.setChecked(settingsStore.getBoolean(activity, "Maxbs", false));
        maxBsCheck.setOnCheckedChangeListener((compoundButton, b)
                -> settingsStore.putBoolean(activity, "Maxbs", b));

        ifbcInput = view.findViewById(R.id.ifbc);
        // Same eight-decimal handling as the max bet field, saved under Ifbc.
        String ifbcStr = settingsStore.getString(activity, "Ifbc", "0.00000000");
        ifbcInput.setText(ifbcStr);
        ifbcInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    int posDecimal = str.indexOf(".");
                    int strLen = str.length();
                    if (posDecimal == 0) {
                        ifbcInput.setSelection(0);
                        ifbcInput.setText("0.");
                        ifbcInput.setSelection(2);
                        str = "0.";
                    } else if (posDecimal != strLen){
                        str = str.replace(" ", "");
                        if ((str.length() - str.indexOf(".")) > 9) {
                            int cursorPosition = ifbcInput.getSelectionStart();
                            ifbcInput.setText(str.substring(0, str.length() - 1));
                            String trimmed = str.substring(0, str.length() - 1);
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            ifbcInput.setSelection(cursorPosition);
                            str = trimmed;
                        }
                    }
                } else {
                    str = "0.00000000";
                }
                settingsStore.putString(activity, "Ifbc", str);
            }
        });

        // Quit if the app label or package name was changed
        ApplicationInfo aInfo = activity.getApplicationInfo();
        CharSequence appName = aInfo.loadLabel(activity.getPackageManager());
        String appStr = appName.toString();
        String packageName = activity.getApplicationInfo().packageName;
        // Both the label and the package name must equal the hard-coded strings; on any mismatch
        // the activity is finished and the process killed at once, so no view is returned in that
        // case.
        if (!appStr.equals("Relandice bot CG") || !packageName.equals("com.gallavo.relandicebotcg")) {
            activity.finish();
            android.os.Process.killProcess(android.os.Process.myPid());
        }

        CheckBox ifbsCheck = view.findViewById(R.id.ifbs);
        ifbsCheck.setChecked(settingsStore.getBoolean(activity, "Ifbs", false));
        ifbsCheck.setOnCheckedChangeListener((compoundButton, b)
                -> settingsStore.putBoolean(activity, "Ifbs", b));

        ifprcInput = view.findViewById(R.id.ifprc);
        // Same eight-decimal handling as the max bet field, saved under Ifprc.
        String ifprcStr = settingsStore.getString(activity, "Ifprc", "0.00000000");
        ifprcInput.setText(ifprcStr);
        ifprcInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    int posDecimal = str.indexOf(".");
                    int strLen = str.length();
                    if (posDecimal == 0) {
                        ifprcInput.setSelection(0);
                        ifprcInput.setText("0.");
                        ifprcInput.setSelection(2);
                        str = "0.";
                    } else if (posDecimal != strLen){
                        str = str.replace(" ", "");
                        if ((str.length() - str.indexOf(".")) > 9) {
                            int cursorPosition = ifprcInput.getSelectionStart();
                            ifprcInput.setText(str.substring(0, str.length() - 1));
                            String trimmed = str.substring(0, str.length() - 1);
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            ifprcInput.setSelection(cursorPosition);
                            str = trimmed;
                        }
                    }
                } else {
                    str = "0.00000000";
                }
                settingsStore.putString(activity, "Ifprc", str);
            }
        });

        CheckBox ifprsCheck = view.findViewById(R.id.ifprs);
        ifprsCheck.setChecked(settingsStore.getBoolean(activity, "Ifprs", false));
        ifprsCheck.setOnCheckedChangeListener((compoundButton, b)
                -> settingsStore.putBoolean(activity, "Ifprs", b));

        rtbbipInput = view.findViewById(R.id.rtbbip);
        String rtbbipStr = settingsStore.getString(activity, "Rtbbip", "0.00000000");
        // In AutoBetsTab mode the rtbbip field is greyed and disabled but still shows the stored
        // value.
        if (sfaMode) {
            rtbbipInput.setEnabled(false);
            rtbbipInput.setTextColor(Color.parseColor("#696969"));
        }
        rtbbipInput.setText(rtbbipStr);
        rtbbipInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int i, int i1, int i2) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }

            @Override
            public void onTextChanged(CharSequence s, int i, int i1, int i2) {
                String str = s.toString();
                if (!str.equals("")) {
                    int posDecimal = str.indexOf(".");
                    int strLen = str.length();
                    if (posDecimal == 0) {
                        rtbbipInput.setSelection(0);
                        rtbbipInput.setText("0.");
                        rtbbipInput.setSelection(2);
                        str = "0.";
                    } else if (posDecimal != strLen){
                        str = str.replace(" ", "");
                        if ((str.length() - str.indexOf(".")) > 9) {
                            int cursorPosition = rtbbipInput.getSelectionStart();
                            rtbbipInput.setText(str.substring(0, str.length() - 1));
                            String trimmed = str.substring(0, str.length() - 1);
                            int newLen = str.length() - 1;
                            if (newLen < cursorPosition) cursorPosition = cursorPosition - 1;
                            rtbbipInput.setSelection(cursorPosition);
                            str = trimmed;
                        }
                    }
                } else {
                    str = "0.00000000";
                }
                settingsStore.putString(activity, "Rtbbip", str);
            }
        });

        CheckBox rtbbipCheckbox = view.findViewById(R.id.rtbbipc);
        boolean rtbbipcChecked = settingsStore.getBoolean(activity, "Rtbbipc", false);
        if (sfaMode) {
            rtbbipCheckbox.setEnabled(false);
            rtbbipCheckbox.setTextColor(Color.parseColor("#696969"));
        }
        rtbbipCheckbox.setChecked(rtbbipcChecked);
        // The Rtbbipc state is mirrored into rtbbipcLive and set here so its observers see the
        // stored value before any toggle.
        viewModel.rtbbipcLive.setValue(rtbbipcChecked);
        rtbbipCheckbox.setOnCheckedChangeListener((compoundButton, b) -> {
            settingsStore.putBoolean(activity, "Rtbbipc", b);
            viewModel.rtbbipcLive.setValue(b);
        });

        String s;
        systemButton = view.findViewById(R.id.sysb);
        // In AutoBetsTab mode the stored System is ignored and Martingale goes to the button and
        // the view model, without overwriting the stored choice.
        if (!sfaMode) {
            s = settingsStore.getString(activity, "System", "Martingale");
        } else {
            systemButton.setEnabled(false);
            systemButton.setTextColor(Color.parseColor("#696969"));
            s = "Martingale";
        }
        // The view model receives the starting system here, so it has a value even if the dialog
        // is never opened.
        viewModel.setSystem(s);
        systemButton.setText(s);
        systemButton.setOnClickListener(view12 -> {
            // systemSelectable follows stoppedState. While it is false, tapping only shows the
            // running-bot message.
            if (systemSelectable) {
                AlertDialog.Builder builder = new AlertDialog.Builder(activity);
                builder.setTitle(resources.getString(R.string.cSystem));
                builder.setNegativeButton(android.R.string.no, new DismissClickListener());
                // The chosen entry is shown on the button, saved under System and passed to the
                // view model. A name with no matching case would still be shown and saved but
                // would not reach the view model.
                builder.setItems(systemNames, (dialogInterface, i) -> {
                    systemButton.setText(systemNames[i]);
                    settingsStore.putString(activity, "System", systemNames[i]);
                    // Each case passes on the same string it matches, so the names in systemNames
                    // must match what the view model and the strategyName observer expect.
                    switch (systemNames[i]) {
                        case "Martingale": viewModel.setSystem("Martingale");
                            break;
                        case "Labouchere": viewModel.setSystem("Labouchere");
                            break;
                        case "D'Alembert": viewModel.setSystem("D'Alembert");
                            break;
                        case "Paroli": viewModel.setSystem("Paroli");
                            break;
                        case "Fibonacci": viewModel.setSystem("Fibonacci");
                            break;
                        case "Reverse Labouchere": viewModel.setSystem("Reverse Labouchere");
                            break;
                        case "Contra D'Alembert": viewModel.setSystem("Contra D'Alembert");
                            break;
                        case "1-3-2-6": viewModel.setSystem("1-3-2-6");
                            break;
                    }
                });
                builder.show();
            } else {
                Toast.makeText(getActivity(), resources.getString(R.string.runningbot), Toast.LENGTH_LONG).show();
            }
        });

        Button insButton = view.findViewById(R.id.inft);
        // Shows help text for the system currently on the button, read from an asset named after
        // it with a language suffix. For example Paroli under a Russian locale reads ParoliRU.txt,
        // under Ukrainian ParoliUA.txt, and under any other language Paroli.txt.
        insButton.setOnClickListener(view1 -> {
            String sysTitle = (String) systemButton.getText();
            String language;
            String fn;
            String contents = "";

            language = Locale.getDefault().getLanguage();
            if (language.equals("uk")) {
                fn = sysTitle + "UA.txt";
            } else if (language.equals("ru")) {
                fn = sysTitle + "RU.txt";
            } else {
                fn = sysTitle + ".txt";
            }
            AlertDialog.Builder builder1 = new AlertDialog.Builder(activity);
            builder1.setTitle(sysTitle);
            builder1.setPositiveButton(android.R.string.ok, new NoOpClickListener());
            try {
                // The whole asset is read in one call sized by available(); if opening or reading
                // fails, contents stays empty and the dialog opens with no message.
                InputStream in = activity.getAssets().open(fn);

                int size = in.available();
                byte[] buffer = new byte[size];
                in.read(buffer);
                in.close();
                // Decodes the bytes with the platform default charset.
                contents = new String(buffer);
            } catch (IOException e) {
            }
            builder1.setMessage(contents);
            builder1.show();
        });

        EditText betIntervalInput = view.findViewById(R.id.bint);
        // The bet interval is saved only once the typed number is at least 200. For example 150 is
        // not saved and the stored value keeps its previous setting, while 250 is saved; partial
        // input such as 2 or 20 on the way to 200 is not stored either.
        String betInterval = settingsStore.getString(activity, "Bint", "200");
        betIntervalInput.setText(betInterval);
        betIntervalInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                String str = s.toString();
                if (!str.equals("")) {
                    if (Integer.parseInt(str) >= 200) {
                        settingsStore.putString(activity, "Bint", str);
                    }
                }
            }
        });

        CheckBox autoCsCheck = view.findViewById(R.id.autocs);
        // Autocs decides whether the client seed is typed by the user. While it is checked, the
        // field shows the placeholder and its watcher stores nothing.
        autoCsChecked = settingsStore.getBoolean(activity, "Autocs", true);
        autoCsCheck.setChecked(autoCsChecked);
        viewModel.autoCsLive.setValue(autoCsChecked);
        autoCsCheck.setOnCheckedChangeListener((compoundButton, b) -> {
            // autoCsChecked is updated before setText because that setText fires the client seed
            // watcher. Switching on shows the placeholder without saving it; switching off
            // restores clientSeedValue and saves it again. The listener uses clientSeedInput,
            // which is assigned just below, before any toggle can happen.
            autoCsChecked = b;
            settingsStore.putBoolean(activity, "Autocs", b);
            viewModel.autoCsLive.setValue(b);
            clientSeedInput.setText(!autoCsChecked ? clientSeedValue : placeholderText);
        });

        clientSeedInput = view.findViewById(R.id.cs);
        // CS defaults to -, and the view model receives the stored seed even while automatic seeds
        // are on.
        clientSeedValue = settingsStore.getString(activity, "CS", "-");
        viewModel.setClientSeed(clientSeedValue);
        clientSeedInput.setText(!autoCsChecked ? clientSeedValue : placeholderText);
        clientSeedInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Only non-empty text typed while automatic seeds are off becomes the client seed,
                // updating the cached copy, the view model and CS together.
                if ((!autoCsChecked)) {
                    if (!s.toString().equals("")) {
                        clientSeedValue = s.toString();
                        viewModel.setClientSeed(clientSeedValue);
                        settingsStore.putString(activity, "CS", clientSeedValue);
                    }
                }
            }
        });

        nextServerHashView = view.findViewById(R.id.nextServerSeedHash);
        // Each of the three seed views copies its current text to the clipboard after a short
        // vibration. The toast is skipped when the text is the placeholder -, but the clipboard is
        // still written.
        nextServerHashView.setOnClickListener(view13 -> {
            vibrate(this);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Next Server Seed (Hashed)", nextServerHashView.getText().toString());
            clipboard.setPrimaryClip(clip);
            if (!nextServerHashView.getText().toString().equals("-")) {
                Toast.makeText(activity, resources.getString(R.string.ctoclp)
                        + " " + nextServerHashView.getText().toString(), Toast.LENGTH_SHORT).show();
            }
        });

        activeClientSeedView = view.findViewById(R.id.activeClientSeed);
        activeClientSeedView.setOnClickListener(view14 -> {
            vibrate(this);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Client Seed", activeClientSeedView.getText().toString());
            clipboard.setPrimaryClip(clip);
            if (!activeClientSeedView.getText().toString().equals("-")) {
                Toast.makeText(activity, resources.getString(R.string.ctoclp)
                        + " " + activeClientSeedView.getText().toString(), Toast.LENGTH_SHORT).show();
            }
        });

        activeServerHashView = view.findViewById(R.id.activeServerSeedHash);
        activeServerHashView.setOnClickListener(view12 -> {
            vibrate(this);
            ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = ClipData.newPlainText("Server Seed (Hashed)", activeServerHashView.getText().toString());
            clipboard.setPrimaryClip(clip);
            if (!activeServerHashView.getText().toString().equals("-")) {
                Toast.makeText(activity, resources.getString(R.string.ctoclp)
                        + " " + activeServerHashView.getText().toString(), Toast.LENGTH_SHORT).show();
            }
        });

        Button generateSeedButton = view.findViewById(R.id.generateClientSeed);
        generateSeedButton.setOnClickListener(view19 -> {
            vibrate(this);
            // Builds a 40-character seed by drawing each character with SecureRandom from the 62
            // digits and letters; nextInt(62) returns 0 to 61, exactly the indices of that
            // alphabet.
            Random secureRandom = new SecureRandom();
            StringBuilder builder = new StringBuilder(40);
            for (int i = 0; i < 40; ++i) {
                builder.append("0123456789ABCDEFGHIJKLMNOPQRSTUVWXYZabcdefghijklmnopqrstuvwxyz"
                        .charAt(secureRandom.nextInt(62)));
            }
            String value = builder.toString();
            // Goes through the client seed watcher, so the new seed is saved only while automatic
            // seeds are off; otherwise it just replaces the text shown in the field.
            clientSeedInput.setText(value);
        });

        boolean manualMode = settingsStore.getBoolean(activity, "manual", true);
        boolean serviceRunning = false;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Looks for the imported service class among the running services by class name; on newer
        // Android versions getRunningServices still reports the caller's own services, which is
        // all this check needs.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RelandiceServicecg.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        if (serviceRunning || !manualMode) {
            // While that service runs or manual mode is off, the view model is loaded with the
            // values stored under keys 100, 102 and 104 as client seed, server seed hash and next
            // server seed hash, each defaulting to -.
            viewModel.setClientSeed(settingsStore.getString(activity, "100", "-"));
            viewModel.serverSeedHash.setValue(settingsStore.getString(activity, "102", "-"));
            viewModel.nextServerSeedHash.setValue(settingsStore.getString(activity, "104", "-"));
        }
        return view;
    }

    /**
     * Order here is the order of the system dialog entries; each name must equal a case in the
     * dialog switch and in the strategyName observer to have any effect.
     */
    public final String[] systemNames = {"Martingale", "Labouchere", "D'Alembert", "Paroli", "Fibonacci",
            "Reverse Labouchere", "Contra D'Alembert", "1-3-2-6"};

    /**
     * Runs after onAttach has set activity, which the view model lookup and getResources depend
     * on, and before onCreateView, which needs the view model and store created here.
     */
    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Casting the activity to ViewModelStoreOwner scopes the view model to the activity, so it
        // outlives this fragment's view and is shared with other fragments of that activity.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(BetViewModel.class);
        settingsStore = new PrefsStore();
        resources = activity.getResources();

        // Every observer is bound to the fragment lifecycle, so LiveData delivers values only once
        // the fragment has started, after onCreateView has assigned the widgets these observers
        // touch.
        viewModel.stoppedState.observe(this, aBoolean -> systemSelectable = aBoolean);

        // On each successful login, a stored ConDiv setting triggers a fresh stake from whatever
        // balances have been cached so far.
        viewModel.loggedInState.observe(this, aBoolean -> {
            if (aBoolean) {
                if (settingsStore.getBoolean(activity, "ConDiv", false)) {
                    updateBetAmount(this);
                }
            }
        });

        viewModel.currencyName.observe(this, s -> {
            // Updates both the field that updateBetAmount switches on and the visible label.
            currency = s;
            currencyLabel.setText(currency);
        });

        viewModel.clientSeedLive.observe(this, s -> {
            // Keeps clientSeedValue in step with the view model, so turning automatic seeds off
            // restores the latest seed, and shows it in the active seed view.
            clientSeedValue = s;
            activeClientSeedView.setText(clientSeedValue);
        });

        viewModel.serverSeedHash.observe(this, s -> activeServerHashView.setText(s));

        viewModel.nextServerSeedHash.observe(this, s -> nextServerHashView.setText(s));

        // Any amountSuggestion value replaces the text in the stake display.
        viewModel.amountSuggestion.observe(this, s -> conDivDisplay.setText(s));

        // The balance observers only cache the text; no stake is recomputed until updateBetAmount
        // runs from a ConDiv toggle, a divisor edit or a login.
        viewModel.btcBalanceText.observe(this, s -> btcAmount = s);

        viewModel.dogeBalanceText.observe(this, s -> dogeAmount = s);

        viewModel.ltcBalanceText.observe(this, s -> ltcAmount = s);

        viewModel.solBalanceText.observe(this, s -> solAmount = s);

        viewModel.ethBalanceText.observe(this, s -> ethAmount = s);

        viewModel.xmrBalanceText.observe(this, s -> xmrAmount = s);

        viewModel.bchBalanceText.observe(this, s -> bchAmount = s);

        viewModel.etcBalanceText.observe(this, s -> etcAmount = s);

        viewModel.dashBalanceText.observe(this, s -> dashAmount = s);

        viewModel.gasBalanceText.observe(this, s -> gasAmount = s);

        viewModel.playBalanceText.observe(this, s -> playAmount = s);

        viewModel.bnbBalanceText.observe(this, s -> bnbAmount = s);

        // Enables or greys the strategy-dependent controls for the published system name.
        // Martingale is the only case that enables any of them: the ConDiv group follows
        // AutoBetsTab, the Iafw and Iafl fields follow Riwcb and Rilcb, and both checkboxes with
        // their counts are enabled. Every other listed system disables the whole group, and a name
        // outside these cases changes nothing.
        viewModel.strategyName.observe(this, o -> {
            systemName = o.toString();
            switch (systemName) {
                case "Paroli":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "Martingale":
                    // Reads AutoBetsTab from the store again instead of reusing the value read in
                    // onCreateView.
                    if (settingsStore.getBoolean(activity, "AutoBetsTab", false)) {
                        conDivCheck.setEnabled(false);
                        conDivCheck.setTextColor(Color.parseColor("#696969"));
                        conDivBInput.setEnabled(false);
                        conDivBInput.setTextColor(Color.parseColor("#696969"));
                        conDivLabel.setTextColor(Color.parseColor("#696969"));
                    } else {
                        conDivCheck.setEnabled(true);
                        conDivCheck.setTextColor(Color.parseColor("#ffffff"));
                        conDivBInput.setEnabled(true);
                        conDivBInput.setTextColor(Color.parseColor("#ffffff"));
                        conDivLabel.setTextColor(Color.parseColor("#ffffff"));
                    }

                    if (settingsStore.getBoolean(activity, "Riwcb", true)) {
                        iafWinInput.setEnabled(false);
                        iafWinLabel.setTextColor(Color.parseColor("#696969"));
                        wprocLabel.setTextColor(Color.parseColor("#696969"));
                        iafWinInput.setTextColor(Color.parseColor("#696969"));
                    } else {
                        iafWinInput.setEnabled(true);
                        iafWinLabel.setTextColor(Color.parseColor("#ffffff"));
                        wprocLabel.setTextColor(Color.parseColor("#ffffff"));
                        iafWinInput.setTextColor(Color.parseColor("#ffffff"));
                    }

                    boolean chk = settingsStore.getBoolean(activity, "Rilcb", true);
                    // If the stored state differs from the checkbox, setChecked fires the Rilcb
                    // listener, which saves the same value and applies the same colouring as the
                    // lines that follow.
                    rilCheck.setChecked(chk);
                    if (chk) {
                        iafLossInput.setEnabled(false);
                        iafLossInput.setTextColor(Color.parseColor("#696969"));
                        iafLossLabel.setTextColor(Color.parseColor("#696969"));
                        lprocLabel.setTextColor(Color.parseColor("#696969"));
                    } else {
                        iafLossInput.setEnabled(true);
                        iafLossInput.setTextColor(Color.parseColor("#ffffff"));
                        iafLossLabel.setTextColor(Color.parseColor("#ffffff"));
                        lprocLabel.setTextColor(Color.parseColor("#ffffff"));
                    }

                    riwCheck.setEnabled(true);
                    riwCheck.setTextColor(Color.parseColor("#ffffff"));
                    riwInput.setEnabled(true);
                    riwInput.setTextColor(Color.parseColor("#ffffff"));
                    riwBetsLabel.setTextColor(Color.parseColor("#ffffff"));
                    rilCheck.setEnabled(true);
                    rilCheck.setTextColor(Color.parseColor("#ffffff"));
                    rilInput.setEnabled(true);
                    rilInput.setTextColor(Color.parseColor("#ffffff"));
                    rilBetsLabel.setTextColor(Color.parseColor("#ffffff"));
                    break;
                case "Reverse Labouchere":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "D'Alembert":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "Fibonacci":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "Labouchere":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "1-3-2-6":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
                case "Contra D'Alembert":
                    conDivCheck.setEnabled(false);
                    conDivCheck.setTextColor(Color.parseColor("#696969"));
                    conDivBInput.setEnabled(false);
                    conDivBInput.setTextColor(Color.parseColor("#696969"));
                    conDivLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinLabel.setTextColor(Color.parseColor("#696969"));
                    iafWinInput.setEnabled(false);
                    iafWinInput.setTextColor(Color.parseColor("#696969"));
                    wprocLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossLabel.setTextColor(Color.parseColor("#696969"));
                    iafLossInput.setEnabled(false);
                    iafLossInput.setTextColor(Color.parseColor("#696969"));
                    lprocLabel.setTextColor(Color.parseColor("#696969"));
                    riwCheck.setEnabled(false);
                    riwCheck.setTextColor(Color.parseColor("#696969"));
                    riwInput.setEnabled(false);
                    riwInput.setTextColor(Color.parseColor("#696969"));
                    riwBetsLabel.setTextColor(Color.parseColor("#696969"));
                    rilCheck.setEnabled(false);
                    rilCheck.setTextColor(Color.parseColor("#696969"));
                    rilInput.setEnabled(false);
                    rilInput.setTextColor(Color.parseColor("#696969"));
                    rilBetsLabel.setTextColor(Color.parseColor("#696969"));
                    break;
            }
        });
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // Pairs with the register(this) call made in onAttach.
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        activity = (Activity) context;
        // EventBus only registers a class that declares at least one @Subscribe method, which
        // onMessageEvent provides; onDestroy undoes this registration.
        EventBus.getDefault().register(this);
    }

    /**
     * Receives each posted MessageEvent on the main thread, as its threadMode requests.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        throw null;
    }

    // Bet amount = balance of the selected currency divided by the ConDivb divisor
    public static void updateBetAmount(BetSettingsFragment fragment) {
        // Picks the balance text for the current currency and converts it to whole units of one
        // hundred-millionth, with the same factor for every listed currency. A currency with no
        // case, or whose balance has not arrived yet, leaves currencyAmount and balanceSatoshi
        // unchanged.
        if (fragment.currency != null) {
            switch (fragment.currency) {
                case "BTC":
                    if (fragment.btcAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.btcAmount);
                        // Example: a balance text of 0.005 parses to 0.005 and rounds to 500000
                        // units.
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "BCH":
                    if (fragment.bchAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.bchAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "DOGE":
                    if (fragment.dogeAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.dogeAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "LTC":
                    if (fragment.ltcAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.ltcAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "ETH":
                    if (fragment.ethAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.ethAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "XMR":
                    if (fragment.xmrAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.xmrAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "DASH":
                    if (fragment.dashAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.dashAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "BNB":
                    if (fragment.bnbAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.bnbAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "GAS":
                    if (fragment.gasAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.gasAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "PLAY":
                    if (fragment.playAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.playAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "SOL":
                    if (fragment.solAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.solAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
                case "ETC":
                    if (fragment.etcAmount != null) {
                        fragment.currencyAmount = Double.parseDouble(fragment.etcAmount);
                        fragment.balanceSatoshi = Math.round(fragment.currencyAmount * 100000000D);
                    }
                    break;
            }
        }
        // Nothing is published while the stored divisor is empty or a lone dot, and a divisor of 0
        // publishes the stake 0.
        if (fragment.currencyAmount != null) {
            String cdInput = fragment.settingsStore.getString(fragment.activity, "ConDivb", "0");
            if (!cdInput.equals("") && !cdInput.equals(".")) {
                double conDiv = Double.parseDouble(cdInput);
                String betAmountStr = "0";
                if (conDiv != 0) {
                    // Divides, truncates to whole units and converts back: 500000 units with
                    // divisor 1000 give 500.0, then 500, then 0.000005, formatted as 0.00000500.
                    // Locale.US keeps a dot as the decimal separator on every device locale.
                    double amount = (long) (fragment.balanceSatoshi / conDiv) / 100000000.0;
                    betAmountStr = String.format(Locale.US, "%.8f", amount);
                }
                fragment.viewModel.setBetAmount(betAmountStr);
            }
        } else {
            // With no balance parsed yet, the placeholder Please login is published instead of a
            // stake.
            fragment.viewModel.setBetAmount("Please login");
        }
    }

    /**
     * Event type that onMessageEvent subscribes to; it carries no data.
     */
    public static final class MessageEvent {

    }

    /**
     * Plays vibrationPattern once, since repeat index -1 means no repeat, using VibrationEffect on
     * API 26 and later and the older array overload before that.
     */
    public static void vibrate(BetSettingsFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fragment.vibrator.vibrate(VibrationEffect.createWaveform(vibrationPattern, -1));
        } else {
            fragment.vibrator.vibrate(vibrationPattern, -1);
        }
    }
}
