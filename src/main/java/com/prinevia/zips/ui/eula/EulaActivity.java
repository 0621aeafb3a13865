/*
 * Shows the full license agreement as rendered HTML from the app's EULA manager, with a close
 * button that finishes the activity. When the app's activity guard is enabled, it is applied to
 * this activity after the content view is set up.
 */
package com.prinevia.zips.ui.eula;

import android.os.Bundle;
import android.text.Html;
import android.view.View;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;

public class EulaActivity extends AppCompatActivity {
    View.OnClickListener onCloseClickListener = new View.OnClickListener() {
        public void onClick(View view) {
            finish();
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.eula_long_form);
        findViewById(R.id.eula_close).setOnClickListener(onCloseClickListener);

        TextView body = findViewById(R.id.eula_body_long);
        body.setText(Html.fromHtml(ZipsApp.getInstance().getEulaManager().getEulaHtml(getApplicationContext())));

        // Applied last, once the layout and text are in place.
        if (ZipsApp.getInstance().getActivityGuard().isEnabled())
            ZipsApp.getInstance().getActivityGuard().apply(this);
    }
}
