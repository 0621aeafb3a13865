/*
 * Built only through create; each event carries one Item, fixed at construction, which subscribers
 * read with getItem to tell which menu entry was tapped.
 */
package com.prinevia.zips.bus.events;

/**
 * Posted when an item of the slide-out menu is tapped.
 */
public class MenuEvent {

    public enum Item {
        ABOUT,
        FULL_LOGS,
        PRIVACY_POLICY,
        CLEAR_LOG,
        NETWORK_MONITOR,
        HELP,
        RATE_APP,
        FAQ,
        TERMS_CONDITION,
        SHARE,
        TUTORIAL,
        SITE_INSIGHT,
        DANGERZONE
    }

    private final Item item;

    private MenuEvent(Item item) {
        this.item = item;
    }

    public static MenuEvent create(Item item) {
        return new MenuEvent(item);
    }

    public Item getItem() {
        return item;
    }
}
