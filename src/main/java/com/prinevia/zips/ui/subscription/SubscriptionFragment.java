/*
 * Inflates the subscription layout with no parent and adds no listeners or logic of its own; back
 * navigation is not blocked.
 */
package com.prinevia.zips.ui.subscription;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.deutschetelekom.zips.R;

public class SubscriptionFragment extends com.prinevia.zips.base.BaseFragment {

    @Override
    public boolean isBackNavigationBlocked() {
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.subscription_fragment, null);
    }
}
