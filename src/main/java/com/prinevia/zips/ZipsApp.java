/*
 * onCreate makes the app reachable before anything else: getInstance and the SDK's context back
 * ZipsStatistics, DeviceIdStore, ZDetectionInternal.addNetworkCallback and the resource providers.
 * Next it registers the SDK's hosts, starts the URL-check service and connects the notification
 * factory: the VPN's foreground notification through a callback, phishing alerts through an event
 * listener. The EULA, activity and subscription managers come last. The session, enrollment and
 * login objects are built as fields before onCreate runs.
 */
package com.prinevia.zips;

import android.app.Application;
import android.content.Intent;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;

import com.prinevia.DeviceSecurityHost;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdeviceevents.ZDeviceEvents;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.StatusEvent;
import com.prinevia.zips.education.EducationManager;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.login.EnrollmentManager;
import com.prinevia.zips.login.LoginSettings;
import com.prinevia.zips.login.SessionManager;
import com.prinevia.zips.ui.ActivityGuard;
import com.prinevia.zips.ui.eula.EulaManager;
import com.prinevia.zips.ui.subscription.SubscriptionManager;

/**
 * The app: creates the SDK's hosts and registers their functions with ZDD, and hands the SDK its
 * notifications (ZipsNotificationFactory).
 */
public class ZipsApp extends Application {
    private static ZipsApp instance;
    private EulaManager eulaManager;
    private ActivityGuard activityGuard;
    private SubscriptionManager subscriptionManager;
    private final EducationManager educationManager = new EducationManager();
    private final SessionManager sessionManager = new SessionManager(this);
    private final EnrollmentManager enrollmentManager = new EnrollmentManager(this);
    private final LoginSettings loginSettings = new LoginSettings(this);

    public static ZipsApp getInstance() {
        return instance;
    }

    @Override
    public void onCreate() {
        super.onCreate();
        // getInstance returns null until this line has run.
        instance = this;
        // Must come before any SDK call, since the SDK's statistics and network monitoring read
        // this context.
        ZDetectionInternal.setAppContext(this);
        new DeviceSecurityHost(this).registerFunctions();
        new com.prinevia.SecureThreatController(this).registerFunctions();
        com.prinevia.zphish.UrlCheckService.start();
        ZipsNotificationFactory notificationFactory = new ZipsNotificationFactory();
        // The method reference adapts createProtectionNotification to the VpnNotificationCallback
        // interface.
        ZDetectionInternal.setVpnNotificationCallback(notificationFactory::createProtectionNotification);
        // An alert submitted before this registration finds no listener and is lost, since
        // ZDeviceEvents keeps no events.
        ZDeviceEvents.getInstance().listen(ZDetectionInternal.PHISHING_ALERT_EVENT,
                new PhishingAlerts(this, notificationFactory));
        eulaManager = new EulaManager(this);
        activityGuard = new ActivityGuard(this);
        subscriptionManager = new SubscriptionManager(this);
        // Must follow the creation of eulaManager, which postStatus reads.
        postStatus();
    }

    /**
     * What the SDK shows to explain why it asks for a permission: the app's main screen.
     */
    public Intent getJustificationIntent() {
        return AppLaunchIntents.createMainIntent(this);
    }

    public SessionManager getSessionManager() {
        return sessionManager;
    }

    public EnrollmentManager getEnrollmentManager() {
        return enrollmentManager;
    }

    public LoginSettings getLoginSettings() {
        return loginSettings;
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
        // The sticky event stays with the bus, so a screen that registers later with a sticky
        // subscription still gets the current status; each call replaces the one before.
        AppEventBus.postSticky(new StatusEvent(eulaManager.isAccepted()
                ? StatusEvent.Status.ACTIVE : StatusEvent.Status.INACTIVE));
    }

    public boolean isAccessibilityEnabled() {
        // Reports only whether accessibility is on, not which service is running.
        return ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).isEnabled();
    }

    /**
     * Has the screen reader speak the text.
     */
    public void announce(String text) {
        // The event is taken from Android's pool rather than newly built.
        AccessibilityEvent event = AccessibilityEvent.obtain(AccessibilityEvent.TYPE_ANNOUNCEMENT);
        event.getText().add(text);
        ((AccessibilityManager) getSystemService(ACCESSIBILITY_SERVICE)).sendAccessibilityEvent(event);
    }
}
