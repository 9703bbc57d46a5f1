/*
 * Keeps the tab strip in step with swipes, while TabSelectionListener covers the other direction.
 */
package app.solritra;

import androidx.viewpager2.widget.ViewPager2;

import com.gallavo.relandicebotcg.MainActivity;

/**
 * A page reached by swiping selects its tab.
 */
public final class PageChangeListener extends ViewPager2.OnPageChangeCallback {
    public final MainActivity activity;

    public PageChangeListener(final MainActivity activity) {
        this.activity = activity;
    }

    @Override
    public void onPageSelected(final int position) {
        // Reselecting a tab that is already selected goes to onTabReselected, which does nothing,
        // so the two listeners stop after one round.
        activity.tabLayout.selectTab(activity.tabLayout.getTabAt(position));
    }
}
