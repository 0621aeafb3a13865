package com.prinevia;

import java.util.ArrayList;
import java.util.List;

/**
 * Handed by ZDD to an AsyncJsonCommand: the command registers its open connections, and the
 * caller ends them with cancel() when it stops waiting for the answer.
 */
public class ResponseSink {
    private final List<HttpResponseHandler> handlers = new ArrayList<>();
    private boolean cancelled;

    public synchronized void register(HttpResponseHandler handler) {
        if (cancelled) {
            handler.close();
        } else {
            handlers.add(handler);
        }
    }

    public synchronized void cancel() {
        cancelled = true;
        for (HttpResponseHandler handler : handlers) {
            handler.close();
        }
        handlers.clear();
    }
}
