package com.gallavo.relandicebotcg;

import static org.junit.Assert.assertEquals;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

@RunWith(RobolectricTestRunner.class)
public class StartTest {
    @Test
    public void showsFiveTabs() throws Exception {
        try (AppRun run = new AppRun("BTC", "1.00000000")) {
            assertEquals(5, run.activity.tabLayout.getTabCount());
            String[] names = {"Play", "BetSet", "Stat", "Account", "Info"};
            for (int i = 0; i < 5; i++) {
                assertEquals(names[i], run.activity.tabLayout.getTabAt(i).getText().toString());
            }
        }
    }
}
