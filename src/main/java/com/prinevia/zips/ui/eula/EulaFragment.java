/*
 * Shows the license agreement with accept and decline buttons, choosing between an HTML summary
 * and a plain terms text. The fragment does not act on the choice itself; it posts an accepted or
 * declined event on the app event bus for whichever subscriber handles the flow.
 */
package com.prinevia.zips.ui.eula;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.text.method.LinkMovementMethod;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.EulaDeclinedEvent;
import com.prinevia.zips.bus.events.EulaAcceptedEvent;

/**
 * Presents our end user license agreement
 */
public class EulaFragment extends BaseFragment {

    @Override
    public boolean isBackNavigationBlocked() {
        // Back navigation stays allowed while this screen is shown.
        return false;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.eula_fragment, null);

        final View bodyContainer = root.findViewById(R.id.eula_body_container);
        TextView body = bodyContainer.findViewById(R.id.eula_body);
        TextView eulaTerms = root.findViewById(R.id.eula_terms);
        body.setText(Html.fromHtml(ZipsApp.getInstance().getEulaManager().getEulaHtml(getContext())));

        // Length is checked after HTML parsing, so markup that renders to no text still counts as
        // empty and falls through to the terms view.
        if (body.getText().length() > 0) {
            // Tapping the summary opens the long-form EulaActivity.
            body.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent i = new Intent(getContext(), EulaActivity.class);
                    EulaFragment.this.startActivity(i);
                }
            });
            bodyContainer.setVisibility(View.VISIBLE);
            eulaTerms.setVisibility(View.GONE);
        } else {
            bodyContainer.setVisibility(View.GONE);
            eulaTerms.setVisibility(View.VISIBLE);
            eulaTerms.setText(ZipsApp.getInstance().getEulaManager().getEulaTerms(getContext()));
            // LinkMovementMethod makes links inside the terms text respond to taps.
            eulaTerms.setMovementMethod(LinkMovementMethod.getInstance());
        }

        root.findViewById(R.id.eula_accept).setOnClickListener(view -> AppEventBus.post(new EulaAcceptedEvent()));

        root.findViewById(R.id.eula_decline).setOnClickListener(view -> AppEventBus.post(new EulaDeclinedEvent()));

        return root;
    }
}
