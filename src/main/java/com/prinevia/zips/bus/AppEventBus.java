package com.prinevia.zips.bus;

import org.greenrobot.eventbus.EventBus;

/**
 * The app's event bus: the screens post and receive their events through greenrobot's EventBus.
 */
public final class AppEventBus {

    private AppEventBus() {
    }

    public static void post(Object event) {
        EventBus.getDefault().post(event);
    }

    /**
     * Kept for subscribers that register later with a sticky subscription.
     */
    public static void postSticky(Object event) {
        EventBus.getDefault().postSticky(event);
    }

    public static void register(Object subscriber) {
        EventBus.getDefault().register(subscriber);
    }

    public static void unregister(Object subscriber) {
        EventBus.getDefault().unregister(subscriber);
    }
}
