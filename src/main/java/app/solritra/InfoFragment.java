/*
 * Shows the Info tab's fixed layout and has no logic of its own. attachToRoot is false because the
 * fragment manager adds the returned view to the container itself.
 */
package app.solritra;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.fragment.app.Fragment;

import com.gallavo.relandicebotcg.R;

/**
 * The Info tab: a short text on using the app.
 */
public class InfoFragment extends Fragment {
    @Override
    public View onCreateView(final LayoutInflater inflater, final ViewGroup container, final Bundle savedInstanceState) {
        return inflater.inflate(R.layout.tab5_fragment, container, false);
    }
}
