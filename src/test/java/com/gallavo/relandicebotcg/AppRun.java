/*
 * Test harness around one MainActivity and at most one RelandiceServicecg, with DiceApiServer
 * standing in for the network. Tests act through the real views and then call runUntil, which
 * advances the main looper's clock and lets hostService create, start and destroy the service as
 * the app requests. The app reaches the server because BetApi.apiUrl is replaced before the
 * activity exists.
 */
package com.gallavo.relandicebotcg;

import static org.robolectric.Shadows.shadowOf;

import android.app.ActivityManager;
import android.app.Application;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;

import androidx.fragment.app.Fragment;

import app.api.BetApi;
import app.solritra.PrefsStore;

import java.time.Duration;
import java.util.Collections;
import java.util.function.BooleanSupplier;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.shadows.ShadowMediaPlayer;

import standin.DiceApiServer;

/**
 * Runs the app in a test as Android runs it: MainActivity built and shown, the betting service
 * created and started with the intent the app passed to startForegroundService, listed as running
 * while it runs and destroyed once it stops itself or is stopped, and the app pointed at the
 * stand-in dice API, which holds one account.
 */
public final class AppRun implements AutoCloseable {
    /**
     * The only key DiceApiServer accepts here, registered for one account in the constructor.
     */
    public static final String KEY = "standinkey42";

    public final DiceApiServer server;
    public ActivityController<MainActivity> controller;
    public MainActivity activity;
    public final Application app = RuntimeEnvironment.getApplication();
    public ServiceController<RelandiceServicecg> service;
    /**
     * Counts the services created, and also serves as the start id passed to startCommand: 1 for
     * the first service, 2 for the next.
     */
    public int servicesStarted;

    public AppRun(String coin, String balance) throws Exception {
        server = new DiceApiServer();
        server.addAccount(KEY, coin, balance);
        // Set before the activity is built so that every request the app makes goes to this
        // server.
        BetApi.apiUrl = server.url();
        // Robolectric plays no audio; it is told the app's tone lasts 600 ms.
        ShadowMediaPlayer.setMediaInfoProvider(source -> new ShadowMediaPlayer.MediaInfo(600, 0));
        // setup takes the activity through create, start and resume until it is visible.
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    /** The system recreating the activity, as after a rotation. */
    public void recreate() {
        // The same controller recreates the instance, so the activity-scoped BetViewModel
        // survives. reopen instead ends the activity and starts a fresh one with a new ViewModel,
        // so only the preferences carry state across.
        controller.recreate();
        activity = controller.get();
        idle();
    }

    /** The user leaving the app and opening it again from the launcher. */
    public void reopen() {
        controller.pause().stop().destroy();
        controller = Robolectric.buildActivity(MainActivity.class).setup();
        activity = controller.get();
        idle();
    }

    public <T extends Fragment> T fragment(Class<T> type) {
        // Returns the first match, and throws if that page has not been created yet.
        for (Fragment fragment : activity.getSupportFragmentManager().getFragments()) {
            if (type.isInstance(fragment)) {
                return type.cast(fragment);
            }
        }
        throw new AssertionError("no " + type.getName());
    }

    public BetFragment play() {
        return fragment(BetFragment.class);
    }

    /**
     * Two classes share the simple name BetSettingsFragment: this one is the Account tab, and
     * betSet returns the BetSet tab.
     */
    public BetSettingsFragment account() {
        return fragment(BetSettingsFragment.class);
    }

    public app.solritra.BetSettingsFragment betSet() {
        return fragment(app.solritra.BetSettingsFragment.class);
    }

    /** Logs in with the stand-in's key on the Account tab, as a user does. */
    public void login() throws InterruptedException {
        activity.tabLayout.getTabAt(3).select();
        account().apiKeyInput.setText(KEY);
        account().loginButton.performClick();
        // Also waits for the progress dialog to close, so callers continue from a settled Account
        // tab.
        runUntil(() -> play().loggedIn && !account().progressDialog.isShowing());
    }

    /** Picks a Hi/Low mode on the BetSet tab, then presses Start and waits for the service. */
    public void start(String count, int hiLoMode) throws InterruptedException {
        ((android.widget.Spinner) betSet().getView().findViewById(R.id.hilo)).setSelection(hiLoMode);
        play().betCountInput.setText(count);
        // Lets the spinner's posted selection callback and the count field's listeners run before
        // Start reads them.
        idle();
        play().startButton.performClick();
        runUntil(this::running);
    }

    /** The Play tab's bets list, newest first. */
    public String[] betsShown() {
        return play().betsListInput.getText().toString().split("\n");
    }

    public static void idle() {
        // Runs main-looper tasks that are already due, without moving the looper's clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    public String pref(String key) {
        // A null default lets tests see that a key was never written.
        return new PrefsStore().getString(app, key, null);
    }

    public boolean prefBool(String key, boolean defValue) {
        return new PrefsStore().getBoolean(app, key, defValue);
    }

    /** Lets time pass, 50 ms of the main looper's clock a step, until done holds. */
    public void runUntil(BooleanSupplier done) throws InterruptedException {
        // The 20 s limit is wall-clock time, while the looper clock moves only by the idleFor
        // steps. A 600 ms tone therefore finishes after 12 steps.
        long end = System.currentTimeMillis() + 20000;
        while (true) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(50));
            hostService();
            if (done.getAsBoolean()) {
                return;
            }
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out");
            }
            // A short real sleep lets the server's threads and the app's background work make
            // progress between steps.
            Thread.sleep(5);
        }
    }

    /** The service's part of the host: start what the app started, end what stopped. */
    public void hostService() {
        Intent started = shadowOf(app).getNextStartedService();
        // The started intent is taken off the queue either way, so one sent while a service is
        // already running is never delivered.
        if (started != null && service == null) {
            service = Robolectric.buildService(RelandiceServicecg.class, started).create();
            servicesStarted++;
            listService(true);
            service.startCommand(0, servicesStarted);
        }
        Intent stopped = shadowOf(app).getNextStoppedService();
        // The service ends either through stopService from the app or through stopSelf from the
        // service.
        if (service != null && (stopped != null || shadowOf(service.get()).isStoppedBySelf())) {
            // As on a device, what the service posted to the main thread before it stopped
            // runs before its onDestroy.
            idle();
            service.destroy();
            service = null;
            listService(false);
        }
    }

    void listService(boolean running) {
        // Makes ActivityManager's list of running services hold just this service or nothing, for
        // app code that checks it.
        ActivityManager.RunningServiceInfo info = new ActivityManager.RunningServiceInfo();
        info.service = new ComponentName(app, RelandiceServicecg.class);
        shadowOf((ActivityManager) app.getSystemService(Context.ACTIVITY_SERVICE))
                .setServices(running ? Collections.singletonList(info) : Collections.emptyList());
    }

    public boolean running() {
        return service != null;
    }

    @Override
    public void close() {
        // A service still running at the end is destroyed before the activity is torn down and the
        // server stops.
        if (service != null) {
            service.destroy();
            listService(false);
        }
        controller.pause().stop().destroy();
        server.stop();
    }
}
