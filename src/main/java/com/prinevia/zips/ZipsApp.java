package com.prinevia.zips;

import android.app.Application;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.prinevia.DeviceSecurityHost;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.StatusEvent;
import com.prinevia.zips.education.EducationManager;
import com.prinevia.zips.ui.ActivityGuard;
import com.prinevia.zips.ui.eula.EulaManager;
import com.prinevia.zips.ui.subscription.SubscriptionManager;

/**
 * The app: creates the SDK's hosts and registers their functions with ZDD.
 */
public class ZipsApp extends Application {
    private static ZipsApp instance;
    private EulaManager eulaManager;
    private ActivityGuard activityGuard;
    private SubscriptionManager subscriptionManager;
    private final EducationManager educationManager = new EducationManager();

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
        eulaManager = new EulaManager(this);
        activityGuard = new ActivityGuard(this);
        subscriptionManager = new SubscriptionManager(this);
        postStatus();
    }

    public EulaManager getEulaManager() {
        return eulaManager;
    }

    public ActivityGuard getActivityGuard() {
        return activityGuard;
    }

    public SubscriptionManager getSubscriptionManager() {
        return subscriptionManager;
    }

    public EducationManager getEducationManager() {
        return educationManager;
    }

    /**
     * Posts the app's status, sticky: protection is active once the EULA is accepted.
     */
    public void postStatus() {
        AppEventBus.postSticky(new StatusEvent(eulaManager.isAccepted()
                ? StatusEvent.Status.ACTIVE : StatusEvent.Status.INACTIVE));
    }

    public boolean isAccessibilityEnabled() {
        return ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).isEnabled();
    }

    /**
     * Has the screen reader speak the text.
     */
    public void announce(String text) {
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).sendAccessibilityEvent(event);
    }
}
