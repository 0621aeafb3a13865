package com.prinevia.zips.bus.events;

/**
 * Posted when the slide-out menu opens and when it closes.
 */
public class NetworkHolder {
    private final boolean open;

    private NetworkHolder(boolean open) {
        this.open = open;
    }

    public static NetworkHolder opened() {
        return new NetworkHolder(true);
    }

    public static NetworkHolder closed() {
        return new NetworkHolder(false);
    }

    public boolean isOpen() {
        return open;
    }
}
