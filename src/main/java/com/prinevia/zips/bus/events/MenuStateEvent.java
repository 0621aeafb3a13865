package com.prinevia.zips.bus.events;

/**
 * Posted when the slide-out menu opens and when it closes.
 */
public class MenuStateEvent {
    private final boolean open;

    private MenuStateEvent(boolean open) {
        this.open = open;
    }

    public static MenuStateEvent opened() {
        return new MenuStateEvent(true);
    }

    public static MenuStateEvent closed() {
        return new MenuStateEvent(false);
    }

    public boolean isOpen() {
        return open;
    }
}
