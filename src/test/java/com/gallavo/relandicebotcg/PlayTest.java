/*
 * Checks the Play tab's controls in BetFragment: the coin spinner, the chance and payout fields,
 * the bet amount kept per betting system, the amount shortcut buttons and the start button's login
 * guard. Each test opens an AppRun whose stub account holds 1 BTC. It then reads the fragment's
 * views and the saved preferences, which each edit updates at once.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.Button;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class PlayTest {
    /**
     * Finds the button in the fragment's view tree by id and clicks it, running its listener
     * before returning.
     */
    static void click(BetFragment play, int id) {
        ((Button) play.getView().findViewById(id)).performClick();
    }

    @Test
    public void coinChoiceIsSavedShownAndItsBalanceFetched() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.server.addAccount(AppRun.KEY, "ETH", "2.50000000");
            run.login();
            // Index 1 is the added ETH account; idling the main looper lets the selection listener
            // save the choice before the balance fetch is awaited.
            run.play().currencySpinner.setSelection(1);
            AppRun.idle();
            assertEquals("ETH", run.pref("Currency"));
            run.runUntil(() -> run.play().balanceText.getText().toString().equals("2.50000000"));
            assertEquals("ETH", run.pref("Currency"));
            assertEquals("ETH", run.play().currencyLabel.getText().toString());
            // The profit tab's currency label follows the same choice.
            assertEquals("ETH", run.fragment(app.solritra.ProfitFragment.class).currencyLabel.getText().toString());
        }
    }

    @Test
    public void chanceSetsThePayoutAndKeepsThreeDecimals() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetFragment play = run.play();
            // The expected values fit payout = 99 / chance: 99 / 49.5 = 2.000 and 99 / 33.333 =
            // 2.970. The entry 12.3456 is cut, not rounded, to 12.345.
            assertEquals("2.000", play.payoutText.getText().toString());
            play.chanceInput.setText("33.333");
            assertEquals("2.970", play.payoutText.getText().toString());
            play.chanceInput.setText("12.3456");
            assertEquals("12.345", play.chanceInput.getText().toString());
            assertEquals("12.345", run.pref("chance"));
            // Preset buttons set the chance to its limits and back: sz2 gives 9900.000 (99 /
            // 0.01), sz3 gives 1.020 (99 / 97.058), and sz1 restores 49.500.
            click(play, R.id.sz2);
            assertEquals("9900.000", play.payoutText.getText().toString());
            click(play, R.id.sz3);
            assertEquals("1.020", play.payoutText.getText().toString());
            click(play, R.id.sz1);
            assertEquals("49.500", run.pref("chance"));
            // An empty chance shows a payout of "0" instead of failing to parse.
            play.chanceInput.setText("");
            assertEquals("0", play.payoutText.getText().toString());
        }
    }

    @Test
    public void amountKeepsEachSystemsOwnValue() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetFragment play = run.play();
            // A comma is taken as the decimal point and digits past the eighth are dropped, so
            // 0,123456789 becomes 0.12345678.
            play.betAmountInput.setText("0,123456789");
            assertEquals("0.12345678", play.betAmountInput.getText().toString());
            assertEquals("0.12345678", run.pref("betdedt"));
            // Each system keeps its own amount preference. Labouchere starts from its default
            // list, Paroli saves even a bare "." under "parbetdedt", and switching back restores
            // each earlier value.
            play.viewModel.setSystem("Labouchere");
            assertEquals("0.00000001, 0.00000002, 0.00000003, 0.00000004", play.betAmountInput.getText().toString());
            play.betAmountInput.setText("0.1, 0.2");
            play.viewModel.setSystem("Paroli");
            play.betAmountInput.setText(".");
            assertEquals("0.", run.pref("parbetdedt"));
            play.viewModel.setSystem("Martingale");
            assertEquals("0.12345678", play.betAmountInput.getText().toString());
            play.viewModel.setSystem("Labouchere");
            assertEquals("0.1, 0.2", play.betAmountInput.getText().toString());
        }
    }

    @Test
    public void amountButtonsUseTheBalanceAndTheCoinMinimum() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetFragment play = run.play();
            // Before login there is no balance and this button only toasts "Wrong bet amount".
            // After login the shortcuts work from 1 BTC: 0.1, then the whole balance, the minimum
            // 0.00000001, and double that.
            click(play, R.id.btenpr);
            assertEquals("Wrong bet amount", ShadowToast.getTextOfLatestToast());
            run.login();
            click(play, R.id.btenpr);
            assertEquals("0.10000000", play.betAmountInput.getText().toString());
            click(play, R.id.bumax);
            assertEquals("1.00000000", play.betAmountInput.getText().toString());
            click(play, R.id.bmin);
            assertEquals("0.00000001", play.betAmountInput.getText().toString());
            click(play, R.id.bmult2);
            assertEquals("0.00000002", play.betAmountInput.getText().toString());
            // Halving twice goes 0.00000002 → 0.00000001 → 0.00000000, so division truncates to
            // eight decimals and can reach zero.
            click(play, R.id.bdiv2);
            click(play, R.id.bdiv2);
            assertEquals("0.00000000", play.betAmountInput.getText().toString());
            // Tapping the balance copies it to the clipboard and confirms with a toast.
            play.balanceText.performClick();
            ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals("1.00000000", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
            assertEquals("Copied to clipboard", ShadowToast.getTextOfLatestToast());
        }
    }

    @Test
    public void startWhileLoggedOutAsksForLogin() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            run.play().startButton.performClick();
            assertEquals("Please log in first", ShadowToast.getTextOfLatestToast());
            // Binding after the refused start finds no service, so start never launched it.
            run.hostService();
            assertNull(run.service);
        }
    }
}
