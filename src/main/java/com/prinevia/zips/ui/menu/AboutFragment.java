/*
 * Builds the About screen: version text, plus rows for the license, privacy policy, learn-more
 * page, impressum and subscription, each shown or hidden by feature flags. It listens on the app
 * event bus only between onResume and onPause. While registered, it shows a purchase overlay
 * during a purchase and refreshes the layout status from the sticky StatusEvent. Link rows are
 * wired in onStart and are found through the host activity's view tree, not the fragment's root
 * view.
 */
package com.prinevia.zips.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.StatusEvent;
import com.prinevia.zips.purchase.PurchaseState;
import com.prinevia.zips.ui.PurchaseOverlay;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.util.AppFeatures;
import com.prinevia.zips.ui.util.LayoutHelper;
import com.prinevia.zips.ui.util.UrlLauncher;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * Presents the About screen.
 */
public class AboutFragment extends BaseFragment {

    /**
     * Created lazily on the first purchase event and reused afterwards.
     */
    private PurchaseOverlay purchaseOverlay;
    private LayoutHelper layoutHelper;

    @Override
    public CharSequence getTitle(Context context) {
        return context.getString(R.string.about_fragment_title);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View root = inflater.inflate(R.layout.about_zips, container, false);
        layoutHelper = new LayoutHelper(root);

        // Controls are disabled while an app launch intent is reported active.
        layoutHelper.setEnabled(!AppLaunchIntents.getInstance().isActive());

        final TextView versionBuildId = root.findViewById(R.id.version_buildid);
        TextView versionName = root.findViewById(R.id.version_name);

        // Build id and version text are literals here; the build container's spoken description
        // reads the build id back from the view, while the version description repeats the
        // literal.
        versionBuildId.setText("10256");
        versionName.setText("4.21.4");


        View v = root.findViewById(R.id.versionContainer);
        // Each container is optional in the layout, so a missing one is skipped.
        if (v != null) {
            v.setContentDescription(getString(R.string.version) + " 4.21.4");
        }

        v = root.findViewById(R.id.buildContainer);
        if (v != null) {
            v.setContentDescription(getString(R.string.build_id) + " " + versionBuildId.getText());
        }

        return root;
    }

    /*
    Purchase Related FlowEvents
     */

    @Subscribe(priority = 1, threadMode = ThreadMode.MAIN)
    public void onEvent(PurchaseState event) {
        // The overlay attaches to the fragment's root view; events arrive only after onResume
        // registers, by which time onCreateView has run.
        if (purchaseOverlay == null)
            purchaseOverlay = new PurchaseOverlay(getActivity(), (ViewGroup) getView());
        // Only CANCELLING and PURCHASING show the overlay; any other state hides it.
        if (event == PurchaseState.CANCELLING || event == PurchaseState.PURCHASING) {
            purchaseOverlay.show();
        } else {
            purchaseOverlay.hide();
        }
    }

    @Subscribe(sticky = true, threadMode = ThreadMode.MAIN)
    public void onEvent(StatusEvent event) {
        // Sticky, so the last posted status is delivered as soon as onResume registers, and every
        // section of the layout is refreshed with it through a new LayoutHelper over the current
        // view.
        new LayoutHelper(getView()).update(LayoutHelper.Section.ALL, event.getStatus());
    }

    @Override
    public void onPause() {
        super.onPause();
        // Unregistering on pause means purchase and status events posted while the fragment is in
        // the background are not delivered to it; the sticky status is redelivered on the next
        // resume.
        AppEventBus.unregister(this);
    }

    @Override
    public void onResume() {
        super.onResume();
        AppEventBus.register(this);
        if (ZipsApp.getInstance().isAccessibilityEnabled()) {
            ZipsApp.getInstance().announce(getString(R.string.about_fragment_title));
        }
    }


    @Override
    public void onStart() {
        super.onStart();

        if (getActivity() != null) {
            // Decides, for every link below, whether UrlLauncher uses an external browser.
            final boolean isExternal = AppFeatures.isExternalBrowser(getActivity());
            final View eula = getActivity().findViewById(R.id.about_eula);
            if (AppFeatures.isEulaEnabled(getContext())) {
                eula.setVisibility(View.VISIBLE);
                // A non-empty eula_link string opens the agreement in a browser. Otherwise the
                // local EulaActivity is used, but only if the features report one, so the row may
                // do nothing on tap.
                final boolean hasEulaLink = !TextUtils.isEmpty(getString(R.string.eula_link));
                eula.setContentDescription(hasEulaLink ? getString(R.string.view_url_in_browser, getString(R.string.license_agreement)) : getString(R.string.license_agreement));
                eula.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (hasEulaLink) {
                            new UrlLauncher(getActivity(), false, isExternal).open(getString(R.string.eula_link));
                        } else {
                            if (AppFeatures.hasEulaActivity(getContext())) {
                                Intent i = new Intent(getActivity(), EulaActivity.class);
                                startActivity(i);
                            }
                        }
                    }
                });
            } else {
                eula.setVisibility(View.GONE);
            }

            final View privacy = getActivity().findViewById(R.id.about_privacy);
            if (AppFeatures.isPrivacyPolicyEnabled(getContext())) {
                privacy.setVisibility(View.VISIBLE);
                // Without a local policy the row opens the privacy_link URL; with one it opens
                // PrivacyActivity, and the spoken description changes to match.
                final boolean isUrlLink = !AppFeatures.hasLocalPrivacyPolicy(getContext());
                privacy.setContentDescription(isUrlLink ? getString(R.string.view_url_in_browser, getString(R.string.privacy_policy)) : getString(R.string.privacy_policy));
                privacy.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if (isUrlLink) {
                            new UrlLauncher(getActivity(), false, isExternal).open(getString(R.string.privacy_link));
                        } else {
                            Intent i = new Intent(getActivity(), PrivacyActivity.class);
                            startActivity(i);
                        }
                    }
                });
            } else {
                privacy.setVisibility(View.GONE);
            }

            View learnMore = getActivity().findViewById(R.id.lbl_learn_more);
            final String learnMoreUrl = getString(R.string.educate_yourself);
            // An empty learn-more string hides the row.
            if (learnMoreUrl.length() > 0) {
                learnMore.setVisibility(View.VISIBLE);
                learnMore.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlLauncher(getActivity(), false, isExternal).open(learnMoreUrl);
                    }
                });
            } else {
                learnMore.setVisibility(View.GONE);
            }

            View impressum = getActivity().findViewById(R.id.about_impressum);
            if (AppFeatures.isImpressumEnabled(getContext())) {
                impressum.setVisibility(View.VISIBLE);
                impressum.setContentDescription(getString(R.string.view_url_in_browser, getString(R.string.impressum)));

                impressum.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        new UrlLauncher(getActivity(), false, isExternal).open(getString(R.string.impressum_link));
                    }
                });
            } else {
                impressum.setVisibility(View.GONE);
            }

            final View subscription = getActivity().findViewById(R.id.about_subscription);
            if (ZipsApp.getInstance().getSubscriptionManager().isEnabled()) {
                subscription.setVisibility(View.VISIBLE);
                subscription.setOnClickListener(view -> ZipsApp.getInstance().getSubscriptionManager().show(true));
            } else {
                subscription.setVisibility(View.GONE);
            }
        }
    }
}
