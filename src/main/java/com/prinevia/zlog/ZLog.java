/*
 * Writes every level under one tag, each building its message through text().
 */
package com.prinevia.zlog;

import android.util.Log;

import java.util.IllegalFormatException;

/**
 * The SDK's log. A message with arguments is a format when it holds a '%'; otherwise the
 * arguments follow it, as in ZLog.i(tag, message).
 */
public final class ZLog {
    private static final String TAG = "ZLog";

    private ZLog() {
    }

    public static void d(String message, Object... args) {
        Log.d(TAG, text(message, args));
    }

    public static void i(String message, Object... args) {
        Log.i(TAG, text(message, args));
    }

    public static void w(String message, Object... args) {
        Log.w(TAG, text(message, args));
    }

    public static void e(String message, Object... args) {
        Log.e(TAG, text(message, args));
    }

    /**
     * With no arguments the message is returned as given; a '%' makes it a format, and when
     * formatting fails the arguments are appended after colons. For example text("%d items", "x")
     * fails the %d conversion and gives "%d items: x", while text("saved", 3) gives "saved: 3".
     */
    static String text(String message, Object... args) {
        if (args == null || args.length == 0) {
            return message;
        }
        if (message.contains("%")) {
            try {
                return String.format(message, args);
            } catch (IllegalFormatException ignored) {
            }
        }
        StringBuilder text = new StringBuilder(message);
        for (Object arg : args) {
            text.append(": ").append(arg);
        }
        return text.toString();
    }
}
