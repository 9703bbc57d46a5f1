/*
 * Builds each page's fragment from its position. FragmentStateAdapter calls createFragment only
 * when a page has no fragment yet.
 */
package app.solritra;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.lifecycle.Lifecycle;
import androidx.viewpager2.adapter.FragmentStateAdapter;

import com.gallavo.relandicebotcg.BetFragment;

/**
 * The five pages in the order of MainActivity's tabs: Play, BetSet, Stat, Account, Info.
 */
public class SectionPagerAdapter extends FragmentStateAdapter {
    public SectionPagerAdapter(final FragmentManager fragmentManager, final Lifecycle lifecycle) {
        super(fragmentManager, lifecycle);
    }

    @Override
    public Fragment createFragment(final int position) {
        switch (position) {
            case 0:
                return new BetFragment();
            case 1:
                // Unqualified, this is app.solritra.BetSettingsFragment, the BetSet page. Position
                // 3 names the com.gallavo class with the same simple name, which is the Account
                // page.
                return new BetSettingsFragment();
            case 2:
                return new ProfitFragment();
            case 3:
                return new com.gallavo.relandicebotcg.BetSettingsFragment();
            // Any position past 3 lands here, but getItemCount stops at index 4.
            default:
                return new InfoFragment();
        }
    }

    @Override
    public int getItemCount() {
        return 5;
    }
}
