package com.prinevia.zips.ui.subscription;

import android.content.Context;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.bus.AppEventBus;

/**
 * Whether the app offers a subscription, and the way to its screen.
 */
public class SubscriptionManager {

    /**
     * Posted by show(): the main activity shows SubscriptionFragment.
     */
    public static class ShowEvent {
        public final boolean addToBackStack;

        ShowEvent(boolean addToBackStack) {
            this.addToBackStack = addToBackStack;
        }
    }

    private final boolean enabled;

    public SubscriptionManager(Context context) {
        enabled = context.getResources().getBoolean(R.bool.feature_subscription);
    }

    public boolean isEnabled() {
        return enabled;
    }

    /**
     * Shows the subscription screen; with addToBackStack, back returns to the screen before it.
     */
    public void show(boolean addToBackStack) {
        AppEventBus.post(new ShowEvent(addToBackStack));
    }
}
