/*
 * Builds Threat objects from engine JSON with Threat.create. The tests check that legacyThreatId
 * maps to a ThreatType and its human name, that uuid, url, severity and allowContinue are carried
 * over, and that alert text can be returned as HTML or rendered to plain text. An id with no
 * matching type gives a null type and the name "Unknown event".
 */
package com.prinevia.zdetection;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import com.prinevia.zdetection.api.v1.ThreatType;
import com.prinevia.zdetection.api.v1.enums.ThreatSeverity;
import com.prinevia.zdetection.db.model.Threat;

import org.json.JSONObject;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;

/** Threats made from the JSON the engine reports, in the app Robolectric starts from the manifest. */
@RunWith(RobolectricTestRunner.class)
public class ThreatTest {
    @Test
    public void threatFromJson() throws Exception {
        // The JSON uses org.json's lenient syntax: unquoted keys, single-quoted strings and a bare
        // CRITICAL, which is read as a string and matched to ThreatSeverity.
        Threat threat = Threat.create(new JSONObject("{legacyThreatId: 2, uuid: 'b7e1', url: 'http://wifi.test/'"
                + ", severity: CRITICAL, allowContinue: true, alertText: 'Open <b>Wi-Fi</b> &amp; no password'}"));
        // legacyThreatId 2 maps to UNSECURED_WIFI_NETWORK.
        assertEquals(ThreatType.UNSECURED_WIFI_NETWORK, threat.getThreatType());
        assertEquals("b7e1", threat.getThreatUUID());
        assertEquals("http://wifi.test/", threat.getUrl());
        assertEquals(ThreatSeverity.CRITICAL, threat.getThreatSeverity());
        assertTrue(threat.allowContinueWhitelist());
        assertEquals("Unsecured Wi-Fi network", threat.getHumanThreatName());
        assertEquals("Open <b>Wi-Fi</b> &amp; no password", threat.getAlertText(true).toString());
        // With false the HTML is rendered, so the b tags disappear and &amp; becomes &.
        assertEquals("Open Wi-Fi & no password", threat.getAlertText(false).toString());
    }

    @Test
    public void unknownLegacyIdIsAnUnknownEvent() throws Exception {
        // No ThreatType has id 77, so nothing but the unknown-event name is derived.
        Threat threat = Threat.create(new JSONObject("{legacyThreatId: 77}"));
        assertNull(threat.getThreatType());
        assertEquals("Unknown event", threat.getHumanThreatName());
    }
}
