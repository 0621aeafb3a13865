package com.prinevia;

import android.content.Context;
import android.net.ConnectivityManager;
import android.net.Network;
import android.net.NetworkCapabilities;
import android.os.Handler;
import android.os.Looper;

/**
 * Watches the VPN that another app runs: every periodicInterval ms after start it checks whether
 * the watched package's VPN still runs and tells the listener when it stops or starts again.
 */
public class ExternalVpnWatcher {
    public interface Listener {
        void onExternalVpnStopped();

        void onExternalVpnStarted();
    }

    public String vpnPackage;
    public long periodicInterval = 1000L;
    public Listener listener;

    private final Context context;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private boolean vpnRunning;

    private final Runnable check = new Runnable() {
        @Override
        public void run() {
            handler.postDelayed(this, periodicInterval);
            boolean running = vpnPackage != null && vpnPackage.equals(getRunningVpnPackage());
            Listener current = listener;
            if (running != vpnRunning) {
                vpnRunning = running;
                if (current != null && running) {
                    current.onExternalVpnStarted();
                } else if (current != null) {
                    current.onExternalVpnStopped();
                }
            }
        }
    };

    public ExternalVpnWatcher(Context context) {
        this.context = context;
    }

    /**
     * The package of the app that owns a running VPN other than this app's, or null when there is
     * none or the platform does not tell its owner.
     */
    public String getRunningVpnPackage() {
        ConnectivityManager cm = context.getSystemService(ConnectivityManager.class);
        for (Network network : cm.getAllNetworks()) {
            NetworkCapabilities capabilities = cm.getNetworkCapabilities(network);
            if (capabilities != null && capabilities.hasTransport(NetworkCapabilities.TRANSPORT_VPN)) {
                String[] packages = context.getPackageManager().getPackagesForUid(capabilities.getOwnerUid());
                if (packages != null && packages.length > 0 && !packages[0].equals(context.getPackageName())) {
                    return packages[0];
                }
            }
        }
        return null;
    }

    public void watch(String packageName) {
        vpnPackage = packageName;
        vpnRunning = packageName.equals(getRunningVpnPackage());
    }

    public void start(long delayMs) {
        handler.removeCallbacks(check);
        handler.postDelayed(check, delayMs);
    }

    public void stop() {
        handler.removeCallbacks(check);
    }
}
