/*
 * Shows per-coin profit figures, win and lose streak counts and a max bet value, all fed through
 * LiveData held in a shared BetViewModel. onAttach keeps the host Activity, onCreate gets the
 * activity-scoped view model and registers one observer per LiveData, and onCreateView inflates
 * the layout and binds every field those observers write to. Each profit observer skips empty
 * strings, parses the rest as a double, writes the raw text and colours it by sign. When the bot
 * service is running or the manual preference is false, onCreateView also pushes saved preference
 * strings into the view model so the observers display them.
 */
package app.solritra;

import android.app.Activity;
import android.app.ActivityManager;
import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.lifecycle.ViewModelStoreOwner;

import com.gallavo.relandicebotcg.R;
import com.gallavo.relandicebotcg.RelandiceServicecg;

/**
 * Lifecycle order carries the state between callbacks: onAttach sets activity, onCreate reads it
 * and creates settings, and onCreateView reads both. Calling these methods in any other order
 * would meet null fields.
 */
public class ProfitFragment extends Fragment {

    /**
     * Created in onCreate. onCreateView reads the currency, the manual flag and every saved profit
     * string through it, so it cannot be used before onCreate has run.
     */
    public PrefsStore settings;
    /**
     * Shown in currencyLabel. onCreateView seeds it from the Currency preference, and each
     * currencyName update then replaces it.
     */
    public String currency;
    /**
     * Set in onAttach. It serves as the ViewModelStoreOwner, as the context for every preference
     * read and as the route to ActivityManager.
     */
    public Activity activity;

    /**
     * Bound in onCreateView. The currencyName observer writes to it, so the view must exist before
     * that observer delivers.
     */
    public TextView currencyLabel;
    /**
     * Each coin has a now field and a total field. The now field is fed by the matching profit
     * LiveData and the total field by the matching count LiveData, for example btcNowProfit from
     * profitB and btcTotalProfit from bCount.
     */
    public EditText btcNowProfit;
    public EditText btcTotalProfit;
    public EditText dogeNowProfit;
    public EditText dogeTotalProfit;
    public EditText ltcNowProfit;
    public EditText ltcTotalProfit;
    public EditText ethNowProfit;
    public EditText ethTotalProfit;
    public EditText bchNowProfit;
    public EditText bchTotalProfit;
    public EditText solNowProfit;
    public EditText solTotalProfit;
    public EditText xmrNowProfit;
    public EditText xmrTotalProfit;
    public EditText etcNowProfit;
    public EditText etcTotalProfit;
    public EditText dashNowProfit;
    public EditText dashTotalProfit;
    public EditText gasNowProfit;
    public EditText gasTotalProfit;
    public EditText playNowProfit;
    public EditText playTotalProfit;
    public EditText bnbNowProfit;
    public EditText bnbTotalProfit;

    /**
     * The streak fields show the green and red values as plain text with no parsing or colouring.
     * winStreak takes green and loseStreak takes red.
     */
    public EditText winStreak;
    public EditText loseStreak;
    /**
     * Shows maxBet as text without parsing it.
     */
    public EditText profitMaxBet;

    /**
     * Scoped to the activity, so it outlives this fragment's view. It is also shared with anything
     * else that requests BetViewModel from the same activity.
     */
    public BetViewModel viewModel;

    @Override
    public final void onAttach(Context context) {
        super.onAttach(context);
        // The hosting context must be an Activity, or this cast throws ClassCastException. The
        // view model lookup in onCreate also relies on this field being set here first.
        activity = (Activity) context;
    }

    @Override public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // The cast requires the host activity to implement ViewModelStoreOwner. If it does not,
        // this line throws ClassCastException before any observer is registered.
        viewModel = new ViewModelProvider((ViewModelStoreOwner) activity).get(BetViewModel.class);

        // Created here rather than in onCreateView because onCreate always runs first, so the
        // preference reads there find it ready.
        settings = new PrefsStore();

        // Observers are bound to the fragment's own lifecycle, not its view's, so LiveData
        // delivers only while the fragment is at least started. That happens after onCreateView
        // has bound the views, so the writes below find non-null fields. A newly active observer
        // also receives the latest held value, which is how values restored in onCreateView reach
        // the screen.
        viewModel.currencyName.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // The raw Observer passes in Object, so a value that is not a String makes this
                // cast throw.
                currency = (String) o;
                currencyLabel.setText(currency);
            }
        });
        viewModel.profitB.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                // An empty string is ignored and leaves the field's previous text and colour. A
                // value that is not a number makes parseDouble throw NumberFormatException, and a
                // null value makes toString throw.
                if (!o.toString().equals("")) {
                    // The parsed number only chooses the colour. The field receives the original
                    // string, so "1.50" stays "1.50" rather than becoming "1.5".
                    double totalProfit = Double.parseDouble(o.toString());
                    btcNowProfit.setText(o.toString());
                    // Zero counts as non-negative. "0", and even "-0" (parsed as -0.0, which
                    // compares >= 0 as true), take the first colour, while "-0.0001" takes the
                    // second.
                    if (totalProfit >= 0) {
                        btcNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        btcNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        // This and each now-profit observer through bnb repeat the btc rule unchanged, each
        // writing only to its own coin's now field.
        viewModel.profitD.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    dogeNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        dogeNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        dogeNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitL.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    ltcNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        ltcNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        ltcNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitE.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    ethNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        ethNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        ethNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });

        viewModel.profitBc.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    bchNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        bchNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        bchNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitSol.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    solNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        solNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        solNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitXmr.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    xmrNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        xmrNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        xmrNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitEtc.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    etcNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        etcNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        etcNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitDash.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    dashNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        dashNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        dashNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitGas.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    gasNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        gasNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        gasNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitPlay.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    playNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        playNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        playNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        viewModel.profitBnb.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    bnbNowProfit.setText(o.toString());
                    if (totalProfit >= 0) {
                        bnbNowProfit.setTextColor(Color.parseColor("#22ff22"));
                    } else{
                        bnbNowProfit.setTextColor(Color.parseColor("#ff4444"));
                    }
                }
            }
        });
        // The observers from here to bnbCount feed the total fields. They follow the same empty, parse
        // and colour rule as the now-profit observers above.
        viewModel.bCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    btcTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        btcTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        btcTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.dCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    dogeTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        dogeTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        dogeTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.lCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    ltcTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        ltcTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        ltcTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.eCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    ethTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        ethTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        ethTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.bcCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    bchTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        bchTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        bchTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.solCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    solTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        solTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        solTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.xmrCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    xmrTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        xmrTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        xmrTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.etcCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    etcTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        etcTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        etcTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.dashCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    dashTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        dashTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        dashTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.gasCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    gasTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        gasTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        gasTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.playCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    playTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        playTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        playTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        viewModel.bnbCount.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                if (!o.toString().equals("")) {
                    double totalProfit = Double.parseDouble(o.toString());
                    bnbTotalProfit.setText(o.toString());
                    if (totalProfit >= 0)
                        bnbTotalProfit.setTextColor(Color.parseColor("#22ff22"));
                    else
                        bnbTotalProfit.setTextColor(Color.parseColor("#ff4444"));
                }
            }
        });
        // Streak values are written with toString and no empty check, so an empty string blanks
        // the field, unlike in the profit observers.
        viewModel.red.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                loseStreak.setText(o.toString());
            }
        });
        viewModel.green.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                winStreak.setText(o.toString());
            }
        });
        // The max bet is written as given, with no empty check or colour, so "0" from the restore
        // below shows as "0".
        viewModel.maxBet.observe(this, new Observer() {
            @Override
            public void onChanged(Object o) {
                profitMaxBet.setText(o.toString());
            }
        });
    }

    @Override
    public final View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        View view = inflater.inflate(R.layout.tab4_fragment, container, false);

        // Each ID must exist in tab4_fragment. A missing one leaves its field null, and the first
        // observer write to that field throws NullPointerException.
        btcNowProfit = view.findViewById(R.id.btcnowprof);
        btcTotalProfit = view.findViewById(R.id.btctotalprof);
        dogeNowProfit = view.findViewById(R.id.dogenowprof);
        dogeTotalProfit = view.findViewById(R.id.dogetotalprof);
        ltcNowProfit = view.findViewById(R.id.ltcnowprof);
        ltcTotalProfit = view.findViewById(R.id.ltctotalprof);
        ethNowProfit = view.findViewById(R.id.ethnowprof);
        ethTotalProfit = view.findViewById(R.id.ethtotalprof);
        bchNowProfit = view.findViewById(R.id.bchnowprof);
        bchTotalProfit = view.findViewById(R.id.bchtotalprof);
        solNowProfit = view.findViewById(R.id.solnowprof);
        solTotalProfit = view.findViewById(R.id.soltotalprof);
        xmrNowProfit = view.findViewById(R.id.xmrnowprof);
        xmrTotalProfit = view.findViewById(R.id.xmrtotalprof);
        etcNowProfit = view.findViewById(R.id.etcnowprof);
        etcTotalProfit = view.findViewById(R.id.etctotalprof);
        dashNowProfit = view.findViewById(R.id.dashnowprof);
        dashTotalProfit = view.findViewById(R.id.dashtotalprof);
        gasNowProfit = view.findViewById(R.id.gasnowprof);
        gasTotalProfit = view.findViewById(R.id.gastotalprof);
        bnbNowProfit = view.findViewById(R.id.bnbnowprof);
        bnbTotalProfit = view.findViewById(R.id.bnbtotalprof);
        playNowProfit = view.findViewById(R.id.playnowprof);
        playTotalProfit = view.findViewById(R.id.playtotalprof);

        winStreak = view.findViewById(R.id.winstr);
        loseStreak = view.findViewById(R.id.losestr);
        profitMaxBet = view.findViewById(R.id.profMaxBet);

        // Seeds the label from preferences so it has text before the currencyName observer
        // delivers. That observer then overwrites both currency and the label.
        currency = settings.getString(activity, "Currency", "BTC");
        currencyLabel = view.findViewById(R.id.curr5);
        currencyLabel.setText(currency);

        // Defaults to true, so if the preference has never been saved, the restore below depends
        // only on whether the service is running.
        boolean manual = settings.getBoolean(activity, "manual",true);
        // The running-service list is fetched once per view creation. Stopping or starting the
        // service afterwards does not repeat the restore until the view is created again.
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        boolean serviceRunning = false;

        // Check whether the bot service is currently running
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            // The loop stops at the first running entry whose class name equals the imported
            // service class's name. Integer.MAX_VALUE places no limit on how many entries are
            // listed.
            if (RelandiceServicecg.class.getName().equals(service.service.getClassName())) {
                serviceRunning = true;
                break;
            }
        }
        // Restore the saved profit values into the view model
        if (serviceRunning || !manual) {
            // Keys pair up per coin as now value then total, for example s41 for profitB and s42
            // for bCount. A missing key yields an empty string, which the observers skip, so that
            // field keeps its current text. setValue runs on the main thread, as onCreateView
            // does, and each observer sees only the latest value once the fragment starts.
            viewModel.profitB.setValue(settings.getString(activity, "s41", ""));
            viewModel.bCount.setValue(settings.getString(activity, "s42", ""));
            viewModel.profitD.setValue(settings.getString(activity, "s43", ""));
            viewModel.dCount.setValue(settings.getString(activity, "s44", ""));
            viewModel.profitL.setValue(settings.getString(activity, "s45", ""));
            viewModel.lCount.setValue(settings.getString(activity, "s46", ""));
            viewModel.profitE.setValue(settings.getString(activity, "s47", ""));
            viewModel.eCount.setValue(settings.getString(activity, "s48", ""));

            // The second group uses keys s61 to s76 in the same now-then-total order, two
            // consecutive keys per coin.
            viewModel.profitBc.setValue(settings.getString(activity, "s61", ""));
            viewModel.bcCount.setValue(settings.getString(activity, "s62", ""));
            viewModel.profitSol.setValue(settings.getString(activity, "s63", ""));
            viewModel.solCount.setValue(settings.getString(activity, "s64", ""));
            viewModel.profitXmr.setValue(settings.getString(activity, "s65", ""));
            viewModel.xmrCount.setValue(settings.getString(activity, "s66", ""));
            viewModel.profitEtc.setValue(settings.getString(activity, "s67", ""));
            viewModel.etcCount.setValue(settings.getString(activity, "s68", ""));
            viewModel.profitDash.setValue(settings.getString(activity, "s69", ""));
            viewModel.dashCount.setValue(settings.getString(activity, "s70", ""));
            viewModel.profitGas.setValue(settings.getString(activity, "s71", ""));
            viewModel.gasCount.setValue(settings.getString(activity, "s72", ""));
            viewModel.profitPlay.setValue(settings.getString(activity, "s73", ""));
            viewModel.playCount.setValue(settings.getString(activity, "s74", ""));
            viewModel.profitBnb.setValue(settings.getString(activity, "s75", ""));
            viewModel.bnbCount.setValue(settings.getString(activity, "s76", ""));

            // Streak counts are stored as strings and parsed here. The default "0" gives 0, but a
            // stored non-integer such as "2.5" throws NumberFormatException out of onCreateView.
            viewModel.setGreen(Integer.parseInt(settings.getString(activity, "s49", "0")));
            viewModel.setRed(Integer.parseInt(settings.getString(activity, "s50", "0")));
            // The max bet passes through as a string, defaulting to "0", and reaches the view
            // model through its setter rather than through setValue.
            viewModel.setMaxBet(settings.getString(activity, "s51", "0"));
        }
        // Returned whether or not the restore ran. The registered observers fill the fields once
        // the fragment starts.
        return view;
    }

}
