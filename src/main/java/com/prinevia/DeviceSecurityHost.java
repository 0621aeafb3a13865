package com.prinevia;

import android.annotation.SuppressLint;
import android.app.KeyguardManager;
import android.content.Context;
import android.os.Build;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

public class DeviceSecurityHost extends KnoxHostBase {

    public DeviceSecurityHost(Context context) {
        super(context);
    }

    public static boolean hasDeviceLock(DeviceSecurityHost device) {

        // Chromebooks and PC-type devices are always reported as secured.
        boolean isChromeBook = false;
        if (device.context != null) {
            if (Build.VERSION.SDK_INT >= 27) {
                isChromeBook = device.context.getPackageManager().hasSystemFeature("android.hardware.type.pc");
            } else {
                isChromeBook = device.context.getPackageManager().hasSystemFeature("org.chromium.arc.device_management");
            }
        }

        if (!isChromeBook) {
            KeyguardManager km = (KeyguardManager) device.context.getSystemService(Context.KEYGUARD_SERVICE);
            if (km != null) {
                if (Build.VERSION.SDK_INT < 23) {
                    return km.isKeyguardSecure();
                } else {
                    return km.isDeviceSecure() || km.isKeyguardSecure();
                }
            } else {
                return false;
            }
        } else {
            return true;
        }
    }

    @SuppressLint("PrivateApi")
    public String getSystemProperty(String name) throws ClassNotFoundException, NoSuchMethodException,
            InvocationTargetException, IllegalAccessException {
        @SuppressWarnings("rawtypes")
        Class systemPropertyClazz = Class.forName("android.os.SystemProperties");

        Method getMethod = systemPropertyClazz.getMethod("get", String.class);

        Object obj = getMethod.invoke(null, name);

        if (obj != null) {
            return (String) obj;
        } else {
            return "";
        }
    }
}
