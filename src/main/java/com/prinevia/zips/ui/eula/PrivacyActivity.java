/*
 * Shows the privacy policy from an HTML string resource in a long-form layout, closed by a button
 * that finishes the activity.
 */
package com.prinevia.zips.ui.eula;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.deutschetelekom.zips.R;

public class PrivacyActivity extends AppCompatActivity {
    View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.privacy_long_form);
        // The privacy layout uses the eula_close id for its close button.
        findViewById(R.id.eula_close).setOnClickListener(onCloseClickListener);

        TextView body = findViewById(R.id.privacy_body);
        body.setText(Html.fromHtml(getString(R.string.privacy_body)));
    }
}
