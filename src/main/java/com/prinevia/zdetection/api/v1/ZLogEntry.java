/*
 * Log record holding a context, a ZLogLevel, a Date and a body string, built either through the
 * public constructor or the native create factory; every accessor and toString are native.
 */
package com.prinevia.zdetection.api.v1;

import android.content.Context;

import com.prinevia.zdetection.api.v1.enums.ZLogLevel;

import java.util.Date;

import z9.Loader;

public class ZLogEntry {

    public Context context;
    public ZLogLevel logLevel;
    public Date date;
    public String body;

    static {
        Loader.l(-1833043267);
    }

    private static native Object[] $z9$Be7501d03(Context context, ZLogLevel logLevel, Date date, String body);

    private static native void $z9$Ee7501d03(Object target, Object state);

    public ZLogEntry(final Context context, final ZLogLevel logLevel,
                      final Date date, final String body) {
        // The constructor assigns none of the public fields in Java; any values they hold come
        // from the native step that receives this.
        Object[] state = $z9$Be7501d03(context, logLevel, date, body);
        $z9$Ee7501d03(this, state);
    }

    public static native ZLogEntry create(final Context context, final ZLogLevel logLevel,
                             final Date date, final String body);

    public native String getDate();
    public native String getTime();
    public native ZLogLevel getLevel();
    public native String getBody();
    @Override
    public native String toString();
    public native Date getRawDate();
}
