package com.prinevia.zips.base;

import android.content.Context;

import androidx.fragment.app.Fragment;

/**
 * A screen shown in the main activity's fragment container.
 */
public class BaseFragment extends Fragment {

    /**
     * The action bar title while this screen is shown; null keeps the app's name.
     */
    public CharSequence getTitle(Context context) {
        return null;
    }

    /**
     * True while the back button must not leave this screen.
     */
    public boolean isBackNavigationBlocked() {
        return false;
    }
}
