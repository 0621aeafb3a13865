package com.prinevia;

import com.prinevia.zdetection.api.v1.ZDetection;

/**
 * Activates detection in this profile once the app in the other profile has answered the
 * work-profile listener: starts the detection engine with the listener's context.
 */
public class ActivationTask extends Thread {
    private final AfwConfigListener listener;

    public ActivationTask(AfwConfigListener listener) {
        this.listener = listener;
    }

    @Override
    public void run() {
        ZDetection.startDetecting(listener.context);
    }
}
