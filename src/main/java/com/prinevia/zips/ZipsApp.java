package com.prinevia.zips;

import android.app.Application;

import com.prinevia.DeviceSecurityHost;
import com.prinevia.zdetection.internal.ZDetectionInternal;

/**
 * The app: creates the SDK's hosts and registers their functions with ZDD.
 */
public class ZipsApp extends Application {
    private static ZipsApp instance;

    public static ZipsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        ZDetectionInternal.setAppContext(this);
        new DeviceSecurityHost(this).registerFunctions();
        new com.prinevia.SecureThreatController(this).registerFunctions();
        com.prinevia.zphish.UrlCheckService.start();
    }
}
