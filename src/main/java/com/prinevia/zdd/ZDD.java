/*
 * Keeps a static map from id to a registration, which wraps a JsonCommand, ZddFunction or
 * AsyncJsonCommand into one shape that takes the arguments and a ResponseSink. call runs the
 * function on the caller's thread when its timeout is zero or less, and otherwise on a daemon
 * worker while the caller waits up to the timeout. Registering an id a second time replaces the
 * earlier function.
 */
package com.prinevia.zdd;

import com.prinevia.AsyncJsonCommand;
import com.prinevia.JsonCommand;
import com.prinevia.ResponseSink;
import com.prinevia.ZddFunction;

import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ExecutionException;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;
import java.util.concurrent.Future;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.TimeoutException;

import org.json.JSONArray;

/**
 * The function table that the detection engine calls by id. A function registered with a timeout
 * (in ms) that has not answered by then is cancelled and its call throws TimeoutException.
 */
public final class ZDD {
    /**
     * ConcurrentHashMap lets registrations and calls come from different threads without locking.
     */
    private static final Map<Integer, Registration> functions = new ConcurrentHashMap<>();
    /**
     * Daemon threads keep pending calls from holding the process alive, and the cached pool reuses
     * idle threads.
     */
    private static final ExecutorService executor = Executors.newCachedThreadPool(runnable -> {
        Thread thread = new Thread(runnable, "ZDD");
        thread.setDaemon(true);
        return thread;
    });

    private ZDD() {
    }

    private interface Function {
        Object call(JSONArray arguments, ResponseSink sink) throws Exception;
    }

    private static final class Registration {
        final Function function;
        final int timeoutMillis;

        Registration(Function function, int timeoutMillis) {
            this.function = function;
            this.timeoutMillis = timeoutMillis;
        }
    }

    public static void registerFunction(int id, JsonCommand command) {
        registerFunction(id, command, 0);
    }

    public static void registerFunction(int id, JsonCommand command, int timeoutMillis) {
        // This wrapper ignores the sink, so on timeout there are no registered connections to
        // close; only the interrupt reaches the function.
        functions.put(id, new Registration((arguments, sink) -> command.execute(arguments), timeoutMillis));
    }

    public static void registerFunction(int id, ZddFunction function) {
        registerFunction(id, function, 0);
    }

    public static void registerFunction(int id, ZddFunction function, int timeoutMillis) {
        functions.put(id, new Registration((arguments, sink) -> function.invoke(arguments), timeoutMillis));
    }

    public static void registerFunction(int id, AsyncJsonCommand command) {
        registerFunction(id, command, 0);
    }

    public static void registerFunction(int id, AsyncJsonCommand command, int timeoutMillis) {
        // Only this form hands the sink to the command, so only its connections can be closed by
        // cancel.
        functions.put(id, new Registration(command::execute, timeoutMillis));
    }

    /**
     * Calls the function registered under id with its arguments and returns its result.
     */
    public static Object call(int id, JSONArray arguments) throws Exception {
        Registration registration = functions.get(id);
        if (registration == null) {
            throw new IllegalArgumentException("No function registered under " + id);
        }
        ResponseSink sink = new ResponseSink();
        // With a timeout of zero or less there is no executor hop: the caller blocks for as long
        // as the function runs, and its exceptions pass through unchanged.
        if (registration.timeoutMillis <= 0) {
            return registration.function.call(arguments, sink);
        }
        Future<Object> result = executor.submit(() -> registration.function.call(arguments, sink));
        try {
            return result.get(registration.timeoutMillis, TimeUnit.MILLISECONDS);
        } catch (ExecutionException e) {
            // Unwraps the function's own Exception so callers see what it threw; a cause that is
            // an Error stays wrapped in ExecutionException.
            throw e.getCause() instanceof Exception ? (Exception) e.getCause() : e;
        } catch (TimeoutException e) {
            // Closes the registered connections before interrupting the worker. With a 3000 ms
            // timeout and a request still open, the connection is closed and TimeoutException is
            // thrown after about 3000 ms.
            sink.cancel();
            result.cancel(true);
            throw e;
        }
    }
}
