package com.prinevia.zips.ui;

import android.app.Activity;
import android.os.Bundle;

import com.prinevia.zdetection.service.ZVpnService;

/**
 * Opened from the phishing-disabled notification: starts the VPN and closes; it shows nothing.
 */
public class StartVpnActivity extends Activity {
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ZVpnService.enableLocalVpnAndAskPermission(getApplicationContext(), null, null);
        finish();
    }
}
