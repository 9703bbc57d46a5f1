/*
 * Moves the pager to the page of a selected tab, while PageChangeListener does the reverse. Both
 * rely on tab positions matching the page positions in SectionPagerAdapter.
 */
package app.solritra;

import com.gallavo.relandicebotcg.MainActivity;
import com.google.android.material.tabs.TabLayout;

/**
 * Selecting a tab shows its page.
 */
public final class TabSelectionListener implements TabLayout.OnTabSelectedListener {
    public final MainActivity activity;

    public TabSelectionListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onTabSelected(final TabLayout.Tab tab) {
        activity.viewPager.setCurrentItem(tab.getPosition());
    }

    /**
     * Unselecting and reselecting need no action. The empty reselect handler is also what ends the
     * round trip with PageChangeListener.
     */
    @Override
    public void onTabUnselected(final TabLayout.Tab tab) {
    }

    @Override
    public void onTabReselected(final TabLayout.Tab tab) {
    }
}
