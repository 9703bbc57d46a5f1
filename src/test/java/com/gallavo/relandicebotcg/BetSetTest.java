/*
 * Exercises the BetSet tab: each setting is saved as it is typed, restored on reopening, and
 * enabled or greyed by the Hi/Low mode and the chosen system. It also covers the consecutive
 * division of the balance, the system chooser with its help, and the client seed generator. Checks
 * go through the fragment's fields, its views by id, and the preferences.
 */
package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.content.ClipboardManager;
import android.content.Context;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AlertDialog;

import app.solritra.BetSettingsFragment;
import app.solritra.PrefsStore;

import java.io.InputStream;
import java.nio.charset.StandardCharsets;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class BetSetTest {
    /**
     * Opaque ARGB text colours: white marks a field that applies, and grey marks one that does
     * not.
     */
    static final int GREY = 0xff696969, WHITE = 0xffffffff;

    /**
     * The result type is inferred from the caller, so asking for the wrong view class fails with a
     * ClassCastException at the call site.
     */
    static <T extends TextView> T view(AppRun run, int id) {
        return run.betSet().getView().findViewById(id);
    }

    @Test
    public void settingsAreSavedAsTypedRestoredAndGreyedByTheirRules() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetSettingsFragment set = run.betSet();
            ((Spinner) set.getView().findViewById(R.id.hilo)).setSelection(1);
            // Spinner position 1 is stored as "Bet Hi" and disables the after-count field.
            AppRun.idle();
            assertEquals("Bet Hi", run.pref("HiLo"));
            assertFalse(set.hiLoAfterInput.isEnabled());
            ((Spinner) set.getView().findViewById(R.id.hilo)).setSelection(2);
            // Position 2 enables the after-count field again.
            AppRun.idle();
            assertTrue(set.hiLoAfterInput.isEnabled());
            set.hiLoAfterInput.setText("3");
            // Typing a count turns that field white, while the untouched after-loss field is still
            // grey.
            assertEquals(WHITE, set.hiLoAfterInput.getCurrentTextColor());
            assertEquals(GREY, set.hiLoAfterLossInput.getCurrentTextColor());
            set.hiLoAfterLossInput.setText("2");
            set.iafLossInput.setText("50");
            set.rilInput.setText("4");
            set.rilCheck.performClick();
            assertTrue(set.iafLossInput.isEnabled());
            // The nine decimals are cut to eight rather than rounded; rounding would give
            // 0.12345679.
            set.maxBetInput.setText("0.123456789");
            assertEquals("0.12345678", run.pref("MB"));
            // The low chance keeps three decimals, so 1.2345 becomes 1.234.
            set.autoLowChanceInput.setText("1.2345");
            assertEquals("1.234", run.pref("lowchance"));
            ((EditText) view(run, R.id.bint)).setText("150");
            // 150 is not saved at all, whereas the 500 typed next is, so the restored value is
            // 500.
            assertNull(run.pref("Bint"));
            ((EditText) view(run, R.id.bint)).setText("500");
            ((CheckBox) view(run, R.id.maxbs)).performClick();

            // From here on every value must come from the preferences, because reopening builds
            // new views.
            run.reopen();
            set = run.betSet();
            assertEquals(2, ((Spinner) set.getView().findViewById(R.id.hilo)).getSelectedItemPosition());
            assertEquals("3", set.hiLoAfterInput.getText().toString());
            assertEquals("2", set.hiLoAfterLossInput.getText().toString());
            assertEquals("50", set.iafLossInput.getText().toString());
            assertEquals("4", set.rilInput.getText().toString());
            assertFalse(set.rilCheck.isChecked());
            assertTrue(set.iafLossInput.isEnabled());
            assertEquals("0.12345678", set.maxBetInput.getText().toString());
            assertEquals("500", ((EditText) view(run, R.id.bint)).getText().toString());
            assertTrue(((CheckBox) view(run, R.id.maxbs)).isChecked());
            // Only Martingale uses the division, percentages and resets.
            set.viewModel.setSystem("Paroli");
            assertFalse(set.conDivCheck.isEnabled());
            assertFalse(set.iafLossInput.isEnabled());
            set.viewModel.setSystem("Martingale");
            assertTrue(set.conDivCheck.isEnabled());
            assertTrue(set.iafLossInput.isEnabled());

            // With AutoBetsTab set, a stored "Paroli" is shown as "Martingale", and the system
            // button, the rtbbip input and the division box are all disabled.
            new PrefsStore().putBoolean(run.app, "AutoBetsTab", true);
            new PrefsStore().putString(run.app, "System", "Paroli");
            run.reopen();
            assertFalse(run.betSet().systemButton.isEnabled());
            assertEquals("Martingale", run.betSet().systemButton.getText().toString());
            assertFalse(run.betSet().rtbbipInput.isEnabled());
            assertFalse(run.betSet().conDivCheck.isEnabled());
        }
    }

    @Test
    public void consecutiveDivisionShowsTheBalanceDivided() throws Exception {
        // 0.75 divided by 4 gives 0.1875, which is shown with eight decimals as 0.18750000.
        try (AppRun run = new AppRun("BTC", "0.75000000")) {
            BetSettingsFragment set = run.betSet();
            set.conDivCheck.performClick();
            set.conDivBInput.setText("4");
            // Before login there is no balance to divide.
            assertEquals("Please login", set.conDivDisplay.getText().toString());
            run.login();
            assertEquals("0.18750000", set.conDivDisplay.getText().toString());
            // The divided amount is also copied into the Play tab's bet amount.
            assertEquals("0.18750000", run.play().betAmountInput.getText().toString());
            set.conDivCheck.performClick();
            // Unticking the box resets the display to 0.00000001.
            assertEquals("0.00000001", set.conDivDisplay.getText().toString());
            // With the box off, logging in again leaves both as they were.
            run.login();
            assertEquals("0.00000001", set.conDivDisplay.getText().toString());
            assertEquals("0.00000001", run.play().betAmountInput.getText().toString());
        }
    }

    @Test
    public void systemChooserAndItsHelp() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetSettingsFragment set = run.betSet();
            set.systemButton.performClick();
            AppRun.idle();
            AlertDialog chooser = (AlertDialog) ShadowDialog.getLatestDialog();
            ListView items = chooser.getListView();
            // The chooser lists eight systems, and position 4 is Fibonacci.
            assertEquals(8, items.getAdapter().getCount());
            items.performItemClick(null, 4, 4);
            AppRun.idle();
            assertEquals("Fibonacci", set.systemButton.getText().toString());
            assertEquals("Fibonacci", run.pref("System"));
            // The choice reaches the button text, the "System" preference and the Play tab's
            // strategy.
            assertEquals("Fibonacci", run.play().strategy);

            ((TextView) view(run, R.id.inft)).performClick();
            AppRun.idle();
            AlertDialog help = (AlertDialog) ShadowDialog.getLatestDialog();
            // The help dialog shows, word for word, the asset named after the system with ".txt"
            // added.
            try (InputStream in = run.app.getAssets().open("Fibonacci.txt")) {
                String text = new String(in.readAllBytes(), StandardCharsets.UTF_8);
                assertEquals(text, ((TextView) help.findViewById(android.R.id.message)).getText().toString());
            }
        }
    }

    @Test
    public void seedGeneratorAutoSeedAndCopyOnTap() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            BetSettingsFragment set = run.betSet();
            CheckBox autoSeed = view(run, R.id.autocs);
            // With auto seed off, the input shows "-".
            assertEquals("-", set.clientSeedInput.getText().toString());
            autoSeed.performClick();
            ((TextView) view(run, R.id.generateClientSeed)).performClick();
            String seed = set.clientSeedInput.getText().toString();
            // A generated seed is 40 letters and digits; it is stored under "CS" and shown as the
            // active seed.
            assertTrue(seed.matches("[0-9A-Za-z]{40}"));
            assertEquals(seed, run.pref("CS"));
            assertEquals(seed, set.activeClientSeedView.getText().toString());
            // Unticking auto seed shows "-" again but keeps the stored seed, which ticking the box
            // again brings back.
            autoSeed.performClick();
            assertEquals("-", set.clientSeedInput.getText().toString());
            assertEquals(seed, run.pref("CS"));
            autoSeed.performClick();
            assertEquals(seed, set.clientSeedInput.getText().toString());

            // Tapping the active seed copies it to the clipboard as the first item of the primary
            // clip.
            set.activeClientSeedView.performClick();
            ClipboardManager clipboard = (ClipboardManager) run.app.getSystemService(Context.CLIPBOARD_SERVICE);
            assertEquals(seed, clipboard.getPrimaryClip().getItemAt(0).getText().toString());
        }
    }
}
