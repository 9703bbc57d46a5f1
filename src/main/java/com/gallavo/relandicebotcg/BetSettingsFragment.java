/*
 * Settings tab of the betting bot: it holds the API key, logs in to the betting service and shows
 * the result. It stores preferences for rest, sounds and notifications. The login button starts a
 * background thread that calls BetApi.sendRequest and keeps the returned UserInfo in
 * pendingResult. The later "Login" bus event reads that object to publish the account name and
 * balance to the shared BetViewModel and to preferences. Other bus events close the progress
 * dialog, show errors and ask the view model to stop the bot. The view model feeds idle state,
 * currency, reset flag and account name back through LiveData observers.
 */
package com.gallavo.relandicebotcg;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.Dialog;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.res.Resources;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;

import app.api.BetApi;
import app.api.UserInfo;
import app.solritra.BetViewModel;
import app.solritra.NotificationHelper;
import app.solritra.PrefsStore;
import app.solritra.ProgressClickListener;

import codec.StringCodec;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.math.RoundingMode;

import org.greenrobot.eventbus.ThreadMode;

public class BetSettingsFragment extends androidx.fragment.app.Fragment {
    /**
     * pendingReset marks stored balances as stale and is cleared when the key is edited. botIdle
     * gates the login button. restChecked mirrors the "Rest" checkbox and also gates the
     * connection-lost notification.
     */
    public Boolean pendingReset = false, restChecked, botIdle = true;
    public String currency;
    public UserInfo pendingResult;
    public Dialog progressDialog, continueDialog;
    public PrefsStore prefs;
    public EditText apiKeyInput;
    public Activity activity;
    public View rootView;
    public Resources resources;
    public BetViewModel viewModel;
    public Button loginButton;
    /**
     * Pattern for the legacy and waveform vibrate APIs: wait 0 ms, then vibrate for 15 ms. Both
     * calls pass -1, so it plays once and does not repeat.
     */
    public static final long[] vibratePattern = {0,15};
    /**
     * Payload for the EventBus subscriber below. Only the type string matters, and onMessageEvent
     * switches on it. A type it has no case for is ignored.
     */
    public static final class MessageEvent {
        public final String type;
        public MessageEvent(final String type) {
            this.type = type;
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Scoped to the host activity, so every fragment of that activity shares this same view
        // model instance.
        viewModel = new ViewModelProvider(requireActivity()).get(BetViewModel.class);
        // activity is already set here because onAttach runs before onCreate. Each login click
        // replaces this dialog, so bus events always dismiss the most recent one.
        progressDialog = new Dialog(activity);
        continueDialog = new Dialog(activity);
        resources = requireActivity().getResources();

        // LiveData calls these observers only while the fragment is at least STARTED. By then
        // onCreateView has set loginButton, apiKeyInput and accountView, which the observers below
        // use.
        viewModel.currencyName.observe(this, new Observer() {
            @Override
            public void onChanged(Object newMsg) {
                currency = (String) newMsg;
            }
        });
        viewModel.stoppedState.observe(this, new Observer() {
            @Override
            public void onChanged(Object newMsg) {
                    Boolean idle = (Boolean) newMsg;
                    botIdle=idle;
                // A running bot greys out and disables both the key field and the login button.
                // Idle restores white text and enables them.
                if (!idle) {
                    loginButton.setEnabled(false);
                    loginButton.setTextColor(Color.parseColor("#696969"));
                    apiKeyInput.setEnabled(false);
                    apiKeyInput.setTextColor(Color.parseColor("#696969"));
                } else {
                    loginButton.setEnabled(true);
                    loginButton.setTextColor(Color.parseColor("#ffffff"));
                    apiKeyInput.setEnabled(true);
                    apiKeyInput.setTextColor(Color.parseColor("#ffffff"));
                }
            }
        });
        viewModel.pendingReset.observe(this, new Observer() {
            @Override
            public void onChanged(Object newMsg) {
                // Set from the view model. The next login click then zeroes every balance and
                // marks the user logged out before it reconnects.
                pendingReset = (Boolean) newMsg;
            }
        });
        viewModel.account.observe(this, new Observer() {
            @Override
            public void onChanged(Object newMsg) {
                accountView.setText((String) newMsg);
            }
        });
    }

    /**
     * Static helper that needs fragment.vibrator to be non-null. That field is set in
     * onCreateView, so it must not be called before the view exists.
     */
    public static void vibrate(BetSettingsFragment fragment) {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            fragment.vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, -1));
        } else {
            //deprecated in API 26
            fragment.vibrator.vibrate(vibratePattern, -1);
        }
    }
    public Vibrator vibrator;

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        prefs = new PrefsStore();
        activity = (Activity) context;

        // When the "dr" preference is true, this fragment is never registered on the bus, so it
        // must not rely on that call having happened.
        if(!prefs.getBoolean(activity,"dr", false))
            EventBus.getDefault().register(this);
    }


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.tab3_fragment, container, false);

        accountView = rootView.findViewById(R.id.accid);
        accountView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the account name copies its current text to the clipboard as plain text
                // labelled "Account".
                vibrate(BetSettingsFragment.this);
                ClipboardManager clipboard = (ClipboardManager) activity.getSystemService(Context.CLIPBOARD_SERVICE);
                ClipData clip = ClipData.newPlainText("Account", accountView.getText().toString());
                clipboard.setPrimaryClip(clip);
                Toast.makeText(getActivity(), resources.getString(R.string.ctoclp), Toast.LENGTH_SHORT).show();
            }
        });

        vibrator = (Vibrator) activity.getSystemService(Context.VIBRATOR_SERVICE);
        currency= prefs.getString(activity,"Currency", "BTC");
        apiKeyInput = rootView.findViewById(R.id.unpe);
        // The key is stored encoded under "UP". If decoding fails, the field is filled with an
        // empty string instead of the stored value.
        String unpe = prefs.getString(activity,"UP","");
        if (!unpe.equals("")) {
            try {
                unpe = StringCodec.decode(unpe);
            } catch (Exception e) {
                e.printStackTrace();
                unpe = "";
            }
            apiKeyInput.setText(unpe);
        }
        apiKeyInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
                // Runs on every keystroke and saves the trimmed, encoded text. If encoding throws,
                // the previously stored value is kept. Clearing the field stores an empty string.
                if (!s.toString().equals("")) {
                    try {
                        String unpe = StringCodec.encode(s.toString().trim());
                        prefs.putString(activity,"UP", unpe);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                } else
                    prefs.putString(activity,"UP", "");

                // Editing the key cancels a pending balance reset, so the next login keeps the
                // current balances.
                pendingReset = false;

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });
        loginButton = rootView.findViewById(R.id.log);
        loginButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(final View v) {

                InputMethodManager imm = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(v.getApplicationWindowToken(),0);
                vibrate(BetSettingsFragment.this);
                // Logging in is refused while the bot runs, because the stoppedState observer has
                // set botIdle to false.
                if (botIdle) {
                    progressDialog = new Dialog(activity);
                    progressDialog.setContentView(com.gallavo.relandicebotcg.R.layout.progress);
                    progressDialog.setTitle(resources.getText(R.string.conn));
                    progressDialog.findViewById(com.gallavo.relandicebotcg.R.id.progressBar).setOnClickListener(new ProgressClickListener(BetSettingsFragment.this));
                    progressDialog.getWindow()
                            .setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
                    progressDialog.show();
                    if (pendingReset) {
                        // Cleared before the reset so it happens only once. Every coin balance is
                        // shown as zero with eight decimals until a login reports a new value.
                        pendingReset = false;
                        viewModel.setLoggedIn(false);
                        viewModel.setBtcBalance("0.00000000");
                        viewModel.setDogeBalance( "0.00000000");
                        viewModel.setLtcBalance("0.00000000");
                        viewModel.setEthBalance("0.00000000");
                        viewModel.setBchBalance("0.00000000");
                        viewModel.setXmrBalance("0.00000000");
                        viewModel.setSolBalance("0.00000000");
                        viewModel.setEtcBalance("0.00000000");
                        viewModel.setDashBalance("0.00000000");
                        viewModel.setGasBalance("0.00000000");
                        viewModel.setPlayBalance("0.00000000");
                        viewModel.setBnbBalance("0.00000000");
                    }
                    // The network call runs off the main thread. Toasts and dialog changes from
                    // this thread go through runOnUiThread.
                    new Thread() {

                        @Override
                        public void run() {
                            String apiKey = String.valueOf(apiKeyInput.getText()).trim();
                            // The key is trimmed first, so inner spaces still reject it. Example:
                            // " ab c " becomes "ab c", which contains a space and shows the error
                            // toast.
                            if (apiKey.isEmpty() || apiKey.contains(" ")) {
                                activity.runOnUiThread(new Runnable() {
                                    @Override
                                    public void run() {
                                        Toast.makeText(activity, resources.getString(R.string.error), Toast.LENGTH_SHORT).show();
                                        progressDialog.dismiss();
                                    }
                                });
                            } else {
                                UserInfo result = new UserInfo();
                                // The first argument is the four-letter text "null", not a null
                                // reference. With currency "btc" and key "123" the path is
                                // "user/BTC/123".
                                BetApi.sendRequest("null", result, "user/" + currency.toUpperCase() + "/" + apiKey);
                                // Stored for the "Login" case of onMessageEvent, which reads
                                // success, nickname, coin and balance from it.
                                pendingResult = result;
                            }
                        }
                    }.start();
                } else {
                    Toast.makeText(getActivity(), resources.getString(R.string.runningbot), Toast.LENGTH_SHORT).show();
                }
            }
        });

        CheckBox rest = rootView.findViewById(R.id.rest);
        restChecked = prefs.getBoolean(activity,"Rest", false);
        // Publishes the saved rest flag to the view model when the view is built, so other
        // observers see it before the box is touched.
        viewModel.rest.setValue(restChecked);
        rest.setChecked(restChecked);
        rest.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                restChecked = isChecked;
                prefs.putBoolean(activity,"Rest", restChecked);
                viewModel.rest.setValue(restChecked);
            }
        });
        String appName = activity.getApplicationInfo().loadLabel(activity.getPackageManager())
                .toString();
        String packageName = activity.getApplicationInfo().packageName;

        // If the installed label or package name differs from this pair, the activity is finished
        // and the process is killed right away.
        if (!appName.equals("Relandice bot CG") || !packageName.equals("com.gallavo.relandicebotcg")) {
            int pid = android.os.Process.myPid();
            activity.finish();
            android.os.Process.killProcess(pid);
        }

        CheckBox sounds = rootView.findViewById(R.id.sounds);
        sounds.setChecked(prefs.getBoolean(activity,"Sounds", false));
        sounds.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean(activity,"Sounds", isChecked);
            }
        });
        CheckBox snotif = rootView.findViewById(R.id.snotif);
        snotif.setChecked(prefs.getBoolean(activity,"SBnotif", false));
        snotif.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean(activity,"SBnotif", isChecked);
            }
        });
        CheckBox n = rootView.findViewById(R.id.notife);
        n.setChecked(prefs.getBoolean(activity,"n", false));
        n.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                prefs.putBoolean(activity,"n", isChecked);
            }
        });

        // "manual" defaults to true, so a fresh install restores the saved account name only while
        // the service is running.
        boolean manual = prefs.getBoolean(activity, "manual",true);

        boolean isMyServiceRunning = false;
        ActivityManager manager = (ActivityManager) activity.getSystemService(Context.ACTIVITY_SERVICE);
        // Scans running services for RelandiceServicecg by class name and stops at the first
        // match.
        for (ActivityManager.RunningServiceInfo service : manager.getRunningServices(Integer.MAX_VALUE)) {
            if (RelandiceServicecg.class.getName().equals(service.service.getClassName())) {
                isMyServiceRunning = true;
                break;
            }
        }
        // Shows the saved nickname "s1" through the view model's account LiveData, which the
        // onCreate observer puts in accountView.
        if (isMyServiceRunning || !manual) {
            String s1 = prefs.getString(activity,"s1", "");
            viewModel.account.setValue(s1);
        }
        return rootView;
    }

    public TextView accountView;

    @Override
    public void onDestroy() {

        super.onDestroy();
        EventBus.getDefault().unregister(this);
    }


    /**
     * MAIN_ORDERED delivers each event on the main thread through a queue, even when it was posted
     * from the main thread. UI calls in the cases below are therefore allowed.
     */
    @Subscribe(threadMode = ThreadMode.MAIN_ORDERED)
    public void onMessageEvent(final MessageEvent event) {
        switch (event.type) {
            // This case and the next three (perror, emptyerror, UrlError) follow the same pattern:
            // show a message, close the progress dialog and ask the bot to stop. "error" does the
            // same without a toast.
            case "invses":
                Toast.makeText(getActivity(), "Invalid session!", Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                viewModel.setStopRequested(true);
                break;
            case "perror":
                Toast.makeText(getActivity(), resources.getString(R.string.error), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                viewModel.setStopRequested(true);
                break;
            case "emptyerror":
                Toast.makeText(getActivity(), resources.getString(R.string.error), Toast.LENGTH_LONG).show();
                progressDialog.dismiss();
                viewModel.setStopRequested(true);
                break;
            case "wer":
                Toast.makeText(getActivity(), resources.getString(R.string.amountWithdrawError), Toast.LENGTH_SHORT).show();
                Color.parseColor("#FF4444");
                // the parsed color is never applied
                break;
            case "ssb":
                // This case does not dismiss the progress dialog.
                Toast.makeText(getActivity(), resources.getString(R.string.serverSeedBlocked), Toast.LENGTH_LONG).show();
                viewModel.setStopRequested(true);
                break;
            case "error":
                progressDialog.dismiss();
                viewModel.setStopRequested(true);
                break;
            case "ConnectionError": {
                // The notification is shown only when the "nn" preference is on, rest mode is off
                // and the bot is running. The toast is skipped while a balance reset is pending.
                if(prefs.getBoolean(activity,"nn",false) && !restChecked && !botIdle)
                NotificationHelper.show(activity,resources.getString(R.string.conlost));
                if(!pendingReset){
                    Toast.makeText(activity, resources.getString(R.string.coner), Toast.LENGTH_LONG).show();
                }
                progressDialog.dismiss();
            }
            break;
            case "errorInternal": {
                // Closes any earlier continue dialog before building a new one, so repeated errors
                // never stack dialogs.
                continueDialog.dismiss();
                continueDialog = new Dialog(activity);
                continueDialog.setContentView(R.layout.continue_bets);

                continueDialog.getWindow().setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));


                TextView timer = continueDialog.findViewById(R.id.timerrt);
                // Shows the "etime" preference text, empty if it is not set.
                timer.setText(prefs.getString(activity,"etime", ""));
                Button cb = continueDialog.findViewById(R.id.contbets);

                cb.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        // Continue posts BetEvent("r","r") on the bus and clears the "ie" flag.
                        // Stop clears the same flag and sets stopRequested instead.
                        EventBus.getDefault().post(new RelandiceServicecg.BetEvent("r","r"));

                        prefs.putBoolean(activity,"ie", false);
                        continueDialog.dismiss();
                    }
                });
                Button cs = continueDialog.findViewById(R.id.contstop);
                cs.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        prefs.putBoolean(activity,"ie", false);
                        viewModel.setStopRequested(true);
                        continueDialog.dismiss();
                    }
                });
                // Touches outside the dialog do not close it, so it normally ends through one of
                // its two buttons.
                continueDialog.setCanceledOnTouchOutside(false);
                continueDialog.show();
            }
            break;

            case "minwd":
                Toast.makeText(getActivity(), resources.getString(R.string.minWdError), Toast.LENGTH_SHORT).show();
                Color.parseColor("#FF4444");
                // the parsed color is never applied
                break;
            case "wader":
                Color.parseColor("#FF4444");
                // the parsed color is never applied
                break;
            case "UrlError":
                Toast.makeText(getActivity(), resources.getString(R.string.coner), Toast.LENGTH_SHORT).show();
                progressDialog.dismiss();
                viewModel.setStopRequested(true);
                break;
            case "Login":
                // Ignored while a reset is pending or when the result reports no success. In those
                // cases the progress dialog stays open.
                if (!pendingReset) {
                    if (pendingResult.success) {
                        final String newAccount = pendingResult.nickname;
                        viewModel.account.setValue(newAccount);
                        prefs.putString(activity,"s1", pendingResult.nickname);
                        // The coin code is trimmed before matching. Each known code updates its
                        // own view model balance and its own preferences key. An unknown code
                        // updates no balance, but the user is still marked logged in.
                        switch (pendingResult.coin.trim()) {
                            case "BTC":
                                // setScale(8, UNNECESSARY) pads to eight decimals, so 0.5 becomes
                                // "0.50000000". A balance with non-zero digits beyond the eighth
                                // decimal makes it throw ArithmeticException.
                                viewModel.setBtcBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsb", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "BCH":
                                viewModel.setBchBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsbc", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "ETH":
                                viewModel.setEthBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tse", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "XMR":
                                viewModel.setXmrBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsxm", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "LTC":
                                viewModel.setLtcBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsl", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "DOGE":
                                viewModel.setDogeBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsd", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "DASH":
                                viewModel.setDashBalance( pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsda", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "ETC":
                                viewModel.setEtcBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tset", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "SOL":
                                viewModel.setSolBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tss", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "GAS":
                                viewModel.setGasBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsg", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "BNB":
                                viewModel.setBnbBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsbnb", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                            case "PLAY":
                                viewModel.setPlayBalance(pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                prefs.putString(activity,"tsp", pendingResult.balance.setScale(8, RoundingMode.UNNECESSARY).toPlainString());
                                break;
                        }
                        // The login flag is set and MainActivity gets its event only after the
                        // balance is stored. The progress dialog is closed last.
                        viewModel.setLoggedIn(true);
                        MainActivity.MessageEvent loginEvent = new MainActivity.MessageEvent();
                        EventBus.getDefault().post(loginEvent);
                        progressDialog.dismiss();
                    }
                }
                break;
        }
    }
}
