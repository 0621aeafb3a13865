/*
 * Builds one padded text view in code and fills it from a single string resource.
 */
package com.prinevia.zips.ui.menu;

import android.os.Build;
import android.os.Bundle;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.deutschetelekom.zips.R;

/**
 * Shows the technical details of the app and the device.
 */
public class AdvancedDetailsActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        TextView details = new TextView(this);
        // Converts 16 dp to pixels; at density 2.0 that is 32 px, rounded to a whole pixel.
        int padding = Math.round(16 * getResources().getDisplayMetrics().density);
        details.setPadding(padding, padding, padding, padding);
        // The resource's placeholders take these five values in this order.
        details.setText(getString(R.string.advanced_details_text, getPackageName(),
                Build.VERSION.RELEASE, Build.VERSION.SDK_INT, Build.MANUFACTURER, Build.MODEL));
        setContentView(details);
    }
}
