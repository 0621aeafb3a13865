/*
 * Builds the app's Android notifications (running status, logout, tutorial, permission, threat,
 * phishing and VPN prompts) and answers the detection configuration's questions about device ID,
 * justification intent, certificates and auto-login. Three channel fields are created lazily on
 * first use and then shared by several builders, so whichever method creates a channel first
 * decides its importance. Tapping a notification opens the main screen, a VPN activity or an
 * intent the caller supplies. Action buttons send extras to VpnNotificationService or broadcasts
 * to the app's own package. Request codes differ between pending intents aimed at the same target
 * so that Android keeps their extras apart.
 */
package com.prinevia.zips;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.media.RingtoneManager;
import android.os.Build;
import android.provider.Settings;
import android.text.TextUtils;

import androidx.core.app.NotificationCompat;

import com.deutschetelekom.zips.R;
import com.prinevia.zdetection.WifiHelper;
import com.prinevia.zdetection.api.v1.Threat;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.DetectionConfiguration;
import com.prinevia.zdetection.internal.ZDetectionInternal;
import com.prinevia.zdetection.service.ZVpnService;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.ui.StartVpnActivity;
import com.prinevia.zips.ui.ThreatAlertContent;

import java.util.List;
import java.util.UUID;

public class ZipsNotificationFactory extends DetectionConfiguration {
    /**
     * Channel for status, logout, tutorial and logged-out notifications; it is set by
     * createRunningBuilder or createLogoutNotification, whichever runs first on this instance.
     */
    private NotificationChannel runningChannel = null;
    /**
     * Channel for permission and phishing alerts, created by createThreatBuilder.
     */
    private NotificationChannel threatChannel = null;
    /**
     * Channel shared by the VPN prompt, phishing-disabled and unsecured Wi-Fi notifications; all
     * three create it with high importance.
     */
    private NotificationChannel vpnChannel = null;

    /**
     * Returns a builder bound to the running channel on Android O and later, creating the channel
     * on the first call; older releases have no channels, so the plain builder is used there.
     */
    private NotificationCompat.Builder createRunningBuilder(Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            if (this.runningChannel == null) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel =
                    new NotificationChannel("running_channel_id", context.getString(R.string.app_label),
                                            NotificationManager.IMPORTANCE_HIGH);
                runningChannel = channel;
                // The importance passed to the constructor is overridden here before registration,
                // so the channel is registered at minimum importance; Android does not let a later
                // registration with the same ID raise an existing channel's importance.
                channel.setImportance(NotificationManager.IMPORTANCE_MIN);
                manager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, this.runningChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Wraps PendingIntent.getActivity. From Android S on, the given flags are replaced by
     * FLAG_MUTABLE, since S requires a mutability flag; below S the caller's flags pass through.
     * Every caller passes 0, and with 0 Android returns an existing pending intent that matches
     * code and target rather than a new one.
     */
    private PendingIntent createActivityIntent(Context context, int requestCode, Intent intent, int flags) {
        flags = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_MUTABLE : flags;
        return PendingIntent.getActivity(context, requestCode, intent, flags);
    }

    /**
     * Same lazy pattern as createRunningBuilder but on the threat channel, registered at high
     * importance so its alerts can pop up.
     */
    private NotificationCompat.Builder createThreatBuilder(Context context) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel, but only once per run of the application.
            if (this.threatChannel == null) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                NotificationChannel channel =
                    new NotificationChannel("threat_channel_id", context.getString(R.string.show_threats),
                                            NotificationManager.IMPORTANCE_HIGH);
                threatChannel = channel;
                channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                manager.createNotificationChannel(channel);
            }
            builder = new NotificationCompat.Builder(context, this.threatChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        return builder;
    }

    /**
     * Builds a dismissable logout alert with a fixed title and the given reason as text; tapping
     * it restarts the main screen in a fresh task.
     */
    Notification createLogoutNotification(Context context, String logoutReason) {
        NotificationCompat.Builder builder;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            // Create the notification channel, but only once per run of the application.
            if (this.runningChannel == null) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel channel =
                        new NotificationChannel("running_channel_id", context.getString(R.string.app_label),
                                                NotificationManager.IMPORTANCE_HIGH);
                    runningChannel = channel;
                    // When this method creates the running channel first, it registers it at
                    // default importance instead of the minimum used by createRunningBuilder, and
                    // that importance then holds for every notification later posted on the
                    // channel.
                    channel.setImportance(NotificationManager.IMPORTANCE_DEFAULT);
                    manager.createNotificationChannel(channel);
                }
            }
            builder = new NotificationCompat.Builder(context, this.runningChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        builder.setContentTitle(context.getString(R.string.you_have_been_logged_out_of_zips_logout_reason_));
        Intent intent = AppLaunchIntents.createMainIntent(context);
        // NEW_TASK lets the activity start from the notification as the root of a task, while
        // CLEAR_TASK and CLEAR_TOP drop any existing back stack so the user lands on a fresh main
        // screen.
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(createActivityIntent(context, 0, intent, 0));
        builder.setContentText(logoutReason);
        return builder.build();
    }

    /**
     * Builds a high-priority, vibrating notice on the VPN channel saying the phishing feature is
     * off; tapping it opens StartVpnActivity in a new, cleared task.
     */
    Notification createPhishingDisabledNotification(Context context) {
        NotificationCompat.Builder builder;
        int deviceSdk = Build.VERSION.SDK_INT;
        if (deviceSdk >= Build.VERSION_CODES.O) {
            if (this.vpnChannel == null) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel channel =
                        new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                                                NotificationManager.IMPORTANCE_HIGH);
                    vpnChannel = channel;
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
            }
            builder = new NotificationCompat.Builder(context, this.vpnChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }

        // setColor reads the colour through Context.getColor, which exists from Android M, so
        // colour is only applied on M and later.
        if (deviceSdk >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }
        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        // The same formatted string feeds the big-text style below, so the collapsed view shows
        // one line and the expanded view shows the whole message.
        String notificationText = context.getString(R.string.vpn_phshing_disabled_vpn_notification,
                                                    context.getString(R.string.site_insight_title));
        builder.setContentText(notificationText);
        NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
        bigText.bigText(context.getString(R.string.vpn_phshing_disabled_vpn_notification,
                                    context.getString(R.string.site_insight_title)));
        builder.setStyle(bigText);

        Intent launchIntent = new Intent(context, StartVpnActivity.class);
        launchIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        // FLAG_IMMUTABLE satisfies the mutability requirement from S on; UPDATE_CURRENT keeps a
        // single pending intent for this code and refreshes its extras.
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                   ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                   : PendingIntent.FLAG_UPDATE_CURRENT;
        // Activity and service pending intents are matched separately, so code 6 here does not
        // clash with the service code 6 used in createThreatNotification.
        builder.setContentIntent(PendingIntent.getActivity(context, 6, launchIntent, flag));
        return builder.build();
    }

    /**
     * Offers VPN protection for the Wi-Fi network identified by wifiID, with three buttons that
     * each start VpnNotificationService carrying one boolean extra (always, once or trust) plus
     * the same ID.
     */
    public Notification createVpnNotification(Context context, String wifiID) {
        NotificationCompat.Builder builder;
        int deviceSdk = Build.VERSION.SDK_INT;
        if (deviceSdk >= Build.VERSION_CODES.O) {
            if (this.vpnChannel == null) {
                NotificationManager manager =
                    (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                if (manager != null) {
                    NotificationChannel channel =
                        new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                                                NotificationManager.IMPORTANCE_HIGH);
                    vpnChannel = channel;
                    channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                    manager.createNotificationChannel(channel);
                }
            }
            builder = new NotificationCompat.Builder(context, this.vpnChannel.getId());
        } else {
            builder = new NotificationCompat.Builder(context);
        }


        if (deviceSdk >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }

        builder.setAutoCancel(true);
        builder.setOngoing(false);
        builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
        builder.setSound(RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION)));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);

        String title = context.getString(R.string.vpn_notification_title);
        String body = context.getString(R.string.vpn_notification_body);

        builder.setContentTitle(title);
        builder.setContentText(body);

        builder.setSmallIcon(R.drawable.ic_running_notification);

        // All three actions target the same service class, and Android ignores extras when
        // matching pending intents, so the request codes 0, 1 and 2 are what keep the buttons from
        // collapsing into one intent.
        Intent alwaysIntent = new Intent(context, VpnNotificationService.class);
        alwaysIntent.putExtra("PROTECT_ALWAYS", true);
        alwaysIntent.putExtra("ID", wifiID);
        String text = context.getString(R.string.vpn_notification_always_action);
        int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                   ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                   : PendingIntent.FLAG_UPDATE_CURRENT;
        // With UPDATE_CURRENT, a later VPN prompt replaces the extras behind codes 0 to 2, so
        // these buttons always carry the most recently passed wifiID.
        builder.addAction(R.drawable.ic_transparent, text, PendingIntent.getService(context, 0, alwaysIntent, flag));

        Intent protectIntent = new Intent(context, VpnNotificationService.class);
        protectIntent.putExtra("PROTECT_ONCE", true);
        protectIntent.putExtra("ID", wifiID);
        text = context.getString(R.string.vpn_notification_positive_action);
        builder.addAction(R.drawable.ic_transparent, text, PendingIntent.getService(context, 1, protectIntent, flag));


        Intent trustIntent = new Intent(context, VpnNotificationService.class);
        trustIntent.putExtra("TRUST", true);
        trustIntent.putExtra("ID", wifiID);
        text = context.getString(R.string.vpn_notification_negative_action);
        builder.addAction(R.drawable.ic_transparent, text, PendingIntent.getService(context, 2, trustIntent, flag));

        return builder.build();
    }

    /**
     * Returns null when permissions is null or empty. Otherwise it builds a threat-channel alert
     * that names the single missing permission or, for several, shows a generic message, and the
     * caller's intent opens on tap.
     */
    @Override
    public Notification createPermissionNotification(Context context, Intent intent, List<String> permissions) {
        if (permissions != null && permissions.size() != 0) {
            NotificationCompat.Builder builder = createThreatBuilder(context);
            builder.setOngoing(false);
            builder.setSmallIcon(R.drawable.ic_running_notification);
            builder.setOnlyAlertOnce(true);
            builder.setAutoCancel(true);
            int deviceSdk = Build.VERSION.SDK_INT;
            if (deviceSdk >= Build.VERSION_CODES.M) {
                builder.setColorized(true);
                builder.setColor(context.getColor(R.color.app_primary_color));
            }
            // Example: a list with one entry gets that permission's own title, description and
            // large icon; a list of three falls to the generic branch below.
            if (permissions.size() == 1) {
                ThreatAlertContent alertContent = new ThreatAlertContent(permissions.get(0));
                builder.setContentTitle(alertContent.getTitle(context));
                builder.setContentText(alertContent.getDescription(context, 0));
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(alertContent.getDescription(context, 0));
                builder.setStyle(bigText);
                int resId = alertContent.getIconResId();
                // Only a positive resource ID is decoded into a large icon; zero or less leaves
                // the notification without one.
                if (resId > 0) {
                    builder.setLargeIcon(BitmapFactory.decodeResource(context.getResources(), resId));
                }
            } else {
                // The empty string gives ThreatAlertContent no specific permission; only its title
                // and generic description are used in this branch.
                ThreatAlertContent alertContent = new ThreatAlertContent("");
                builder.setContentTitle(alertContent.getTitle(context));
                builder.setContentText(alertContent.getGenericDescription(context));
                NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
                bigText.bigText(alertContent.getGenericDescription(context));
                builder.setStyle(bigText);
            }

            // Masking with 0xFFFFFFF keeps the low 28 bits, so the code is never negative and lies
            // between 0 and 268435455. It changes every millisecond, so successive alerts get
            // their own pending intents instead of overwriting each other's.
            int requestCode = (int) (System.currentTimeMillis() & 0xFFFFFFF);
            // The flags are added to the caller's own intent object, so the caller sees them
            // afterwards.
            intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
            int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                       ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                       : PendingIntent.FLAG_UPDATE_CURRENT;
            builder.setContentIntent(PendingIntent.getActivity(context, requestCode, intent, flag));
            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Status notification with the device-protection title and an empty body, not auto-cancelled,
     * built on the running channel through buildNotification.
     */
    @Override
    public Notification createRunningNotification(Context context) {
        String title = context.getString(R.string.zips_is_protecting_your_device_);
        return buildNotification(context, title, "", false);
    }

    /**
     * Returns null unless the threat is an unsecured Wi-Fi network, the
     * STAT_VPN_TUNNEL_IN_TRM_RESPONSE stat is true and the user's tunnel state is off. Only then
     * does it build a prompt to enable the VPN or ignore the network.
     */
    @Override
    public Notification createThreatNotification(Context context, Threat threat) {
        // The defaults matter: a missing STAT_VPN_TUNNEL_IN_TRM_RESPONSE counts as false and a
        // missing USER_VPN_TUNNEL_STATE counts as true, so with no stored stats this method
        // returns null.
        if (threat.getThreatType() == ThreatType.UNSECURED_WIFI_NETWORK
                && ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false)
                && !ZipsStatistics.getBooleanStat("USER_VPN_TUNNEL_STATE", true)) {

            NotificationCompat.Builder builder;
            int deviceSdk = Build.VERSION.SDK_INT;
            if (deviceSdk >= Build.VERSION_CODES.O) {
                if (this.vpnChannel == null) {
                    NotificationManager manager =
                        (NotificationManager) context.getSystemService(Context.NOTIFICATION_SERVICE);
                    if (manager != null) {
                        NotificationChannel channel =
                            new NotificationChannel("vpn_channel_id", context.getString(R.string.app_label),
                                                    NotificationManager.IMPORTANCE_HIGH);
                        vpnChannel = channel;
                        channel.setImportance(NotificationManager.IMPORTANCE_HIGH);
                        manager.createNotificationChannel(channel);
                    }
                }
                builder = new NotificationCompat.Builder(context, this.vpnChannel.getId());
            } else {
                builder = new NotificationCompat.Builder(context);
            }


            if (deviceSdk >= Build.VERSION_CODES.M) {
                builder.setColorized(true);
                builder.setColor(context.getColor(R.color.app_primary_color));
            }

            builder.setAutoCancel(true);
            builder.setOngoing(false);
            builder.setVisibility(NotificationCompat.VISIBILITY_PRIVATE);
            builder.setSound(RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION)));
            builder.setPriority(NotificationCompat.PRIORITY_HIGH);
            builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
            builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
            builder.setSmallIcon(R.drawable.ic_warning_notification);
            String title = threat.getHumanThreatName();
            // String.format fills the app name into the resource's placeholder; the same body
            // serves both the collapsed and the expanded view.
            String body = String.format(context.getResources().getString(R.string.vpn_disabled_vpn_notification),
                                        context.getString(R.string.app_name));
            builder.setContentTitle(title);
            builder.setContentText(body);
            NotificationCompat.BigTextStyle bigText = new NotificationCompat.BigTextStyle();
            bigText.bigText(body);
            builder.setStyle(bigText);

            // The enable action carries only the ENABLE extra and no network ID.
            Intent enableIntent = new Intent(context, VpnNotificationService.class);
            enableIntent.putExtra("ENABLE", true);
            String text = context.getString(R.string.enable);
            int flag = (Build.VERSION.SDK_INT >= Build.VERSION_CODES.S)
                       ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_UPDATE_CURRENT
                       : PendingIntent.FLAG_UPDATE_CURRENT;
            builder.addAction(R.drawable.ic_transparent, text,
                      PendingIntent.getService(context, 6, enableIntent, flag));

            Intent ignoreIntent = new Intent(context, VpnNotificationService.class);
            ignoreIntent.putExtra("IGNORE", true);
            // The ignore action records the BSSID of the Wi-Fi that is current when the
            // notification is built, not when the button is tapped.
            ignoreIntent.putExtra("ID", WifiHelper.getCurrentBSSID(context));
            text = context.getString(R.string.ignore);
            // Code 3: code 2 is the VPN prompt's trust action, whose extras this would replace.
            builder.addAction(R.drawable.ic_transparent, text,
                      PendingIntent.getService(context, 3, ignoreIntent, flag));

            return builder.build();
        } else {
            return null;
        }
    }

    /**
     * Logged-out notice on the running channel whose tap restarts the main screen in a cleared
     * task; unlike createLogoutNotification it shows a fixed message and sets the background
     * colour without colourising.
     */
    Notification createLoggedOutNotification(Context context) {
        NotificationCompat.Builder builder = createRunningBuilder(context);
        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(true);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        builder.setContentTitle(context.getString(R.string.app_name));
        final Intent intent = AppLaunchIntents.createMainIntent(context);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP | Intent.FLAG_ACTIVITY_CLEAR_TASK);
        builder.setContentIntent(createActivityIntent(context, 0, intent, 0));
        builder.setContentText(context.getString(R.string.you_have_been_logged_out_of_zips_tap_here_to_login_again_));
        return builder.build();
    }

    /**
     * Tutorial prompt on the running channel, colourised from Android M on, with high priority;
     * tapping opens the main intent from AppLaunchIntents and dismisses the notification.
     */
    Notification createTutorialNotification(Context context, Intent intent) {
        NotificationCompat.Builder builder = createRunningBuilder(context);
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            builder.setColorized(true);
            builder.setColor(context.getColor(R.color.app_primary_color));
        }
        builder.setSmallIcon(R.drawable.ic_running_notification);
        String title = context.getString(R.string.tutorial_notification_title, context.getString(R.string.app_name));
        builder.setContentTitle(title);
        final Intent launchIntent = AppLaunchIntents.createMainIntent(context);
        builder.setContentIntent(createActivityIntent(context, 0, launchIntent, 0));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setAutoCancel(true);
        return builder.build();
    }

    /**
     * Picks the Wi-Fi wording when ZVpnService reports that unsecure traffic is tunnelled, and
     * otherwise the device wording also used by createRunningNotification.
     */
    Notification createProtectionNotification(Context context) {
        String title = ZVpnService.isTunnelUnsecureTrafficEnabled
                   ? context.getString(R.string.zips_is_protecting_your_wi_fi, context.getString(R.string.app_name))
                   : context.getString(R.string.zips_is_protecting_your_device_);
        return buildNotification(context, title, "", false);
    }

    /**
     * Shared builder for quiet status notifications: OnlyAlertOnce stops sound and vibration when
     * the same notification is reposted, and tapping opens the main screen through request code 0.
     */
    Notification buildNotification(Context context, String title, String body, boolean autoCancel) {
        NotificationCompat.Builder builder = createRunningBuilder(context);
        builder.setOngoing(false);
        builder.setOnlyAlertOnce(true);
        builder.setAutoCancel(autoCancel);
        builder.setSmallIcon(R.drawable.ic_running_notification);
        builder.setContentTitle(title);
        builder.setContentText(body);
        builder.setContentIntent(createActivityIntent(context, 0, AppLaunchIntents.createMainIntent(context), 0));
        return builder.build();
    }

    /**
     * Prefers the ID held by DeviceIdStore; when that is null or empty, it derives a name-based
     * UUID from ANDROID_ID joined to the package name.
     */
    @Override
    public String getDeviceId(Context context) {
        String id = DeviceIdStore.getDeviceId(context);
        if (TextUtils.isEmpty(id)) {
            // nameUUIDFromBytes hashes the bytes with MD5 into a version 3 UUID, so the same
            // ANDROID_ID and package always yield the same ID; the derived value is not written
            // back to DeviceIdStore here.
            id = (UUID.nameUUIDFromBytes((Settings.Secure
                .getString(context.getContentResolver(), Settings.Secure.ANDROID_ID) +
                                           context.getPackageName()).getBytes())).toString();
        }
        return id;
    }

    /**
     * Delegates to the ZipsApp singleton, which supplies the intent.
     */
    @Override
    public Intent getJustificationIntent(Context context) {
        return ZipsApp.getInstance().getJustificationIntent();
    }

    /**
     * Delegates to the CertificateProvider singleton.
     */
    @Override
    public String getSupportedCertificates() {
        return CertificateProvider.getInstance().getSupportedCertificates();
    }

    /**
     * Builds a phishing alert on the threat channel: title and text come from the threat, and
     * tapping opens the main screen through code 56. When the threat carries a URL, it adds an OK
     * button and, if allowed, an allowlist button.
     */
    Notification createPhishingNotification(Context context, Threat threat) {
        String title = threat.getHumanThreatName();
        String alertText = threat.getAlertText(false).toString();
        PendingIntent pendingIntent = createActivityIntent(context, 56, AppLaunchIntents.createMainIntent(context), 0);
        NotificationCompat.Builder builder = createThreatBuilder(context);
        builder.setColor(context.getResources().getColor(R.color.notification_background_color));
        builder.setContentIntent(pendingIntent);
        builder.setSmallIcon(R.drawable.ic_warning_notification);
        builder.setContentTitle(title);
        builder.setContentText(alertText);
        builder.setContentIntent(pendingIntent);
        NotificationCompat.BigTextStyle style = new NotificationCompat.BigTextStyle();
        style.bigText(alertText);
        builder.setStyle(style);
        builder.setContentInfo(title);
        builder.setSound(RingtoneManager.getDefaultUri((RingtoneManager.TYPE_NOTIFICATION)));
        builder.setPriority(NotificationCompat.PRIORITY_HIGH);
        builder.setCategory(NotificationCompat.CATEGORY_MESSAGE);
        builder.setDefaults(NotificationCompat.DEFAULT_VIBRATE);
        // Critical threats are made ongoing so a swipe does not remove them; auto-cancel set below
        // still clears them once tapped.
        if (threat.getThreatSeverity() == ThreatSeverity.CRITICAL) {
            builder.setOngoing(true);
        }
        builder.setAutoCancel(true);
        // Precondition: threat must be the database model Threat, or this cast throws
        // ClassCastException; the URL and the allowlist check exist only on that type.
        String url = ((com.prinevia.zdetection.db.model.Threat) threat).getUrl();
        if (!TextUtils.isEmpty(url)) {
            // CANCEL_CURRENT drops any earlier broadcast pending intent with the same action and
            // code before making a new one, so only the newest phishing alert's buttons stay
            // active.
            int flag = Build.VERSION.SDK_INT >= Build.VERSION_CODES.S ? PendingIntent.FLAG_IMMUTABLE | PendingIntent.FLAG_CANCEL_CURRENT :
                       PendingIntent.FLAG_CANCEL_CURRENT;
            // Both broadcasts use code 2876, but their actions differ, so Android keeps them as
            // separate pending intents; setPackage limits delivery to this app.
            if (((com.prinevia.zdetection.db.model.Threat) threat).allowContinueWhitelist()) {
                Intent whitelistIntent = new Intent("com.prinevia.phishing_alert.allowlist");
                whitelistIntent.setPackage(ZipsApp.getInstance().getPackageName());
                whitelistIntent.putExtra("URL", url);
                whitelistIntent.putExtra("UUID", threat.getThreatUUID());
                PendingIntent whitelistPendingIntent =
                        PendingIntent.getBroadcast(ZipsApp.getInstance(), 2876, whitelistIntent, flag);
                builder.addAction(R.drawable.ic_running_notification, context.getString(R.string.site_insight_whitelist),
                          whitelistPendingIntent);
            }
            Intent okIntent = new Intent("com.prinevia.phishing_alert.ok");
            okIntent.setPackage(ZipsApp.getInstance().getPackageName());
            okIntent.putExtra("UUID", threat.getThreatUUID());
            // Adding the OK action also swaps the small icon to the running icon, overriding the
            // warning icon set above for alerts that have a URL.
            PendingIntent okPendingIntent = PendingIntent.getBroadcast(ZipsApp.getInstance(), 2876, okIntent, flag);
            builder.addAction(R.drawable.ic_running_notification, context.getString(R.string.ok), okPendingIntent)
                   .setSmallIcon(R.drawable.ic_running_notification);
        }
        return builder.build();
    }

    /**
     * Decides auto-login in a fixed order where the first matching rule wins: a stored override,
     * then no during an active session or enrollment, then yes if the detection config asks for
     * it, then no if manual login is required, and otherwise yes only when built-in data is
     * present.
     */
    @Override
    public boolean shouldAttemptAutoLogin() {
        Boolean override = DeviceIdStore.getAutoLoginOverride();
        if (override != null) {
            return override;
        }
        // A null session manager, enrollment manager or login settings object skips its check
        // rather than blocking auto-login.
        if (ZipsApp.getInstance().getSessionManager() != null
                && ZipsApp.getInstance().getSessionManager().isSessionActive()) {
            return false;
        }
        if (ZipsApp.getInstance().getEnrollmentManager() != null
                && ZipsApp.getInstance().getEnrollmentManager().isEnrolling()) {
            return false;
        }
        // This check sits before the manual-login one, so a config for auto-login wins even when
        // manual login is required.
        if (ZDetectionInternal.hasConfigToAutoLogin(ZipsApp.getInstance().getApplicationContext())) {
            return true;
        }
        if (ZipsApp.getInstance().getLoginSettings() != null
                && ZipsApp.getInstance().getLoginSettings().isManualLoginRequired()) {
            return false;
        }
        // Example: with no override, no session, no enrollment, no config and no manual-login
        // requirement, a non-empty built-in value returns true and an empty one returns false.
        return BuiltInDataProvider.getInstance().getValue(BuiltInDataProvider.Source.BUILT_IN).length() > 0;
    }
}
