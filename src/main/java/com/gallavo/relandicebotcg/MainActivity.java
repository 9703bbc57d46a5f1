/*
 * Hosts the app's main screen. onCreate registers for bus events, resets the "dr" flag on a fresh
 * start, tracks the bot's stopped state from BetViewModel, and builds five tabs over a ViewPager2.
 * The lifecycle methods keep shared preference flags in step with the activity: "nn" reports
 * whether it is paused and "dr" whether it was destroyed. Back press opens a localized
 * confirmation dialog. Its OK button stops RelandiceServicecg, clears stored values and closes the
 * task, but only while botStopped is true.
 */
package com.gallavo.relandicebotcg;

import android.app.NotificationManager;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.widget.Toast;

import androidx.appcompat.app.AlertDialog;
import androidx.appcompat.app.AppCompatActivity;
import androidx.lifecycle.Observer;
import androidx.lifecycle.ViewModelProvider;
import androidx.viewpager2.widget.ViewPager2;

import com.google.android.material.tabs.TabLayout;
import com.google.firebase.analytics.FirebaseAnalytics;

import app.solritra.BetViewModel;
import app.solritra.PageChangeListener;
import app.solritra.PrefsStore;
import app.solritra.SectionPagerAdapter;
import app.solritra.TabSelectionListener;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;

import java.util.Locale;

import org.greenrobot.eventbus.ThreadMode;

/**
 * Main screen with five tabs over a ViewPager2. The register(this) call in onCreate is paired
 * with unregister(this) in onDestroy.
 */
public class MainActivity extends AppCompatActivity {
    public SectionPagerAdapter pagerAdapter;
    public ViewPager2 viewPager;
    public TabLayout tabLayout;
    public PrefsStore settingsStore;
    public Context appContext;
    /**
     * Stays true until stoppedState first reports a value. The exit dialog decides on this flag.
     */
    public boolean botStopped = true;
    public Resources resources;

    /**
     * A MessageEvent posted to the default EventBus switches the view to the first tab. Delivery
     * happens on the main thread, which lets it touch tabLayout.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onMessageEvent(MessageEvent event) {
        TabLayout.Tab tab = tabLayout.getTabAt(0);
        tabLayout.selectTab(tab, true);
    }

    /**
     * The appContext field is refreshed on every call, and the other methods read that field
     * directly. For that reason onCreate calls this before its first store write.
     */
    public final Context getAppContext() {
        appContext = getApplicationContext();
        return appContext;
    }

    public static final class MessageEvent {
    }

    @Override
    public final void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        EventBus.getDefault().register(this);
        getAppContext();
        settingsStore = new PrefsStore();
        // On a fresh start savedInstanceState is null and "dr" is set false. On recreation "dr"
        // keeps the true written in onDestroy.
        if (savedInstanceState == null) {
            // Every PrefsStore call takes the application context, which getAppContext() set just
            // above.
            settingsStore.putBoolean(appContext, "dr", false);
        }
        setContentView(R.layout.activity_main);
        FirebaseAnalytics.getInstance(this);
        resources = getAppContext().getResources();
        // The provider is scoped to this activity, so the same BetViewModel survives configuration
        // changes. The observer is also tied to this activity's lifecycle.
        final BetViewModel model = new ViewModelProvider(this).get(BetViewModel.class);
        model.stoppedState.observe(this, new Observer<Boolean>() {
            @Override
            public final void onChanged(Boolean stopped) {
                // Unboxing: a null posted to stoppedState would throw NullPointerException here.
                botStopped = stopped;
            }
        });
        pagerAdapter = new SectionPagerAdapter(getSupportFragmentManager(), getLifecycle());
        viewPager = findViewById(R.id.container);
        viewPager.setAdapter(pagerAdapter);
        // All five pages fit inside a limit of 5, so every page stays created instead of being
        // rebuilt when the user swipes back.
        viewPager.setOffscreenPageLimit(5);
        tabLayout = findViewById(R.id.tabs);
        tabLayout.addTab(tabLayout.newTab().setText("Play"));
        tabLayout.addTab(tabLayout.newTab().setText("BetSet"));
        tabLayout.addTab(tabLayout.newTab().setText("Stat"));
        tabLayout.addTab(tabLayout.newTab().setText("Account"));
        tabLayout.addTab(tabLayout.newTab().setText("Info"));
        tabLayout.addOnTabSelectedListener(new TabSelectionListener(this));

        viewPager.registerOnPageChangeCallback(new PageChangeListener(this));
    }

    @Override
    public final void onResume() {
        super.onResume();
        // "nn" is false while the activity is in the foreground and true after onPause. On resume,
        // the two notifications with these tags and id 0 are removed.
        settingsStore.putBoolean(appContext, "nn", false);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("RelandiceMessageCG", 0);
        ((NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE)).cancel("RelandiceBotCG", 0);
    }

    @Override
    public final void onPause() {
        super.onPause();
        settingsStore.putBoolean(appContext, "nn", true);
    }

    @Override
    public final void onDestroy() {
        super.onDestroy();
        // After this write, a recreation with a saved state keeps "dr" true, because onCreate
        // resets it only when savedInstanceState is null.
        settingsStore.putBoolean(appContext, "dr", true);
        EventBus.getDefault().unregister(this);
    }

    @Override
    public final void onBackPressed() {
        String message = "Do you really want to exit?";
        // The message is picked by language code. For example, "pl" gives the Polish text, and any
        // code outside uk, pl and ru keeps the English default.
        String language = Locale.getDefault().getLanguage();
        switch (language) {
            case "uk":
                message = "Вийти?";
                break;
            case "pl":
                message = "Czy naprawdę chcesz wyjść?";
                break;
            case "ru":
                message = "Выйти?";
                break;
        }
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Relandice bot CG");
        builder.setMessage(message);
        DialogInterface.OnClickListener exitListener = new DialogInterface.OnClickListener() {
            @Override
            public final void onClick(DialogInterface dialog, int which) {
                // Exit goes ahead only while botStopped is true. Otherwise only the runningbot
                // toast is shown, and the activity and service stay.
                if (!botStopped) {
                    Toast.makeText(getAppContext(), resources.getText(R.string.runningbot), Toast.LENGTH_LONG).show();
                } else {
                    // The service is stopped before the stored values are cleared.
                    MainActivity.this.stopService(new Intent(getAppContext(), RelandiceServicecg.class));

                    // Twelve "ts" keys are reset to "0.00000000", then s41–s48 and s61–s76 are set
                    // to empty strings, and "manual" and "s" are set true. finishAffinity() comes
                    // last, after all of these writes.
                    settingsStore.putString(appContext, "tsb", "0.00000000");
                    settingsStore.putString(appContext, "tsd", "0.00000000");
                    settingsStore.putString(appContext, "tsl", "0.00000000");
                    settingsStore.putString(appContext, "tse", "0.00000000");
                    settingsStore.putString(appContext, "tsbc", "0.00000000");
                    settingsStore.putString(appContext, "tss", "0.00000000");
                    settingsStore.putString(appContext, "tsxm", "0.00000000");
                    settingsStore.putString(appContext, "tset", "0.00000000");
                    settingsStore.putString(appContext, "tsda", "0.00000000");
                    settingsStore.putString(appContext, "tsg", "0.00000000");
                    settingsStore.putString(appContext, "tsp", "0.00000000");
                    settingsStore.putString(appContext, "tsbnb", "0.00000000");
                    settingsStore.putString(appContext, "s41", "");
                    settingsStore.putString(appContext, "s42", "");
                    settingsStore.putString(appContext, "s43", "");
                    settingsStore.putString(appContext, "s44", "");
                    settingsStore.putString(appContext, "s45", "");
                    settingsStore.putString(appContext, "s46", "");
                    settingsStore.putString(appContext, "s47", "");
                    settingsStore.putString(appContext, "s48", "");
                    settingsStore.putString(appContext, "s61", "");
                    settingsStore.putString(appContext, "s62", "");
                    settingsStore.putString(appContext, "s63", "");
                    settingsStore.putString(appContext, "s64", "");
                    settingsStore.putString(appContext, "s65", "");
                    settingsStore.putString(appContext, "s66", "");
                    settingsStore.putString(appContext, "s67", "");
                    settingsStore.putString(appContext, "s68", "");
                    settingsStore.putString(appContext, "s69", "");
                    settingsStore.putString(appContext, "s70", "");
                    settingsStore.putString(appContext, "s71", "");
                    settingsStore.putString(appContext, "s72", "");
                    settingsStore.putString(appContext, "s73", "");
                    settingsStore.putString(appContext, "s74", "");
                    settingsStore.putString(appContext, "s75", "");
                    settingsStore.putString(appContext, "s76", "");
                    settingsStore.putBoolean(appContext, "manual", true);
                    settingsStore.putBoolean(appContext, "s", true);
                    finishAffinity();
                }
            }
        };
        // OK runs the botStopped check above, while Cancel only dismisses the dialog.
        builder.setPositiveButton(android.R.string.ok, exitListener);
        builder.setNegativeButton(android.R.string.cancel, new DismissListener());
        builder.setIcon(R.drawable.icon);
        builder.show();
    }
}
