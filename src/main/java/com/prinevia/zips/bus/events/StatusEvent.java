package com.prinevia.zips.bus.events;

import com.deutschetelekom.zips.R;

/**
 * The app's status, posted sticky by the app: protection is active once the EULA is accepted.
 */
public class StatusEvent {

    public enum Status {
        ACTIVE(R.string.status_active),
        INACTIVE(R.string.status_inactive);

        /**
         * The string that tells the user this status.
         */
        public final int text;

        Status(int text) {
            this.text = text;
        }
    }

    private final Status status;

    public StatusEvent(Status status) {
        this.status = status;
    }

    public Status getStatus() {
        return status;
    }
}
