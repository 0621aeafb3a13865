/*
 * Builds an immutable threat from the engine's JSON and serves it through the public Threat
 * interface. The constructor is private, so create is the way in: it maps legacyThreatId to a
 * ThreatType by ordinal and parses severity by name. The display name and rendered alert text are
 * computed on each call.
 */
package com.prinevia.zdetection.db.model;

import android.text.Html;

import com.prinevia.zdetection.R;
import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.internal.ZDetectionInternal;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * A threat as the engine reports it, e.g. the tapped_threat of a content-filter reply (ZVpnApi).
 * Its JSON: legacyThreatId (the ThreatType's ordinal), uuid, url, severity (a ThreatSeverity
 * name), allowContinue (the user may allow-list the URL) and alertText (HTML); all but
 * legacyThreatId may be absent.
 */
public class Threat implements com.prinevia.zdetection.api.v1.Threat {
    private final ThreatType threatType;
    private final ThreatSeverity threatSeverity;
    private final String uuid;
    private final String url;
    private final boolean allowContinue;
    private final String alertText;

    private Threat(ThreatType threatType, ThreatSeverity threatSeverity, String uuid, String url,
                   boolean allowContinue, String alertText) {
        this.threatType = threatType;
        this.threatSeverity = threatSeverity;
        this.uuid = uuid;
        this.url = url;
        this.allowContinue = allowContinue;
        this.alertText = alertText;
    }

    public static Threat create(JSONObject json) throws JSONException {
        // getInt throws JSONException when legacyThreatId is absent or not a number.
        int legacyId = json.getInt("legacyThreatId");
        ThreatType[] types = ThreatType.values();
        // An out-of-range ordinal gives a null type, not an exception; e.g. id 2 is
        // UNSECURED_WIFI_NETWORK, while 3 or -1 is null.
        ThreatType type = legacyId >= 0 && legacyId < types.length ? types[legacyId] : null;
        // A severity that is no ThreatSeverity name makes valueOf throw IllegalArgumentException;
        // an absent one stays null.
        ThreatSeverity severity = json.has("severity") ? ThreatSeverity.valueOf(json.getString("severity")) : null;
        // Absent uuid, url or alertText become empty strings; an absent allowContinue becomes
        // false.
        return new Threat(type, severity, json.optString("uuid"), json.optString("url"),
                json.optBoolean("allowContinue"), json.optString("alertText"));
    }

    @Override
    public ThreatType getThreatType() {
        return threatType;
    }

    @Override
    public ThreatSeverity getThreatSeverity() {
        return threatSeverity;
    }

    @Override
    public String getThreatUUID() {
        return uuid;
    }

    public String getUrl() {
        return url;
    }

    public boolean allowContinueWhitelist() {
        return allowContinue;
    }

    @Override
    public String getHumanThreatName() {
        // Only UNSECURED_WIFI_NETWORK has its own name; other types and a null type get the
        // unknown-event string.
        int nameId = threatType == ThreatType.UNSECURED_WIFI_NETWORK ? R.string.unsecured_wifi_network : R.string.unknown_event;
        return ZDetectionInternal.getAppContext().getString(nameId);
    }

    @Override
    public CharSequence getAlertText(boolean html) {
        return html ? alertText : Html.fromHtml(alertText);
    }
}
