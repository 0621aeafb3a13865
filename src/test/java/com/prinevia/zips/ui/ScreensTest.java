package com.prinevia.zips.ui;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.MenuEvent;
import com.prinevia.zips.bus.events.StatusEvent;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.purchase.PurchaseState;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;

import java.util.ArrayList;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAccessibilityManager;

/** The app's screens, started from the main activity as the launcher starts it. */
@RunWith(RobolectricTestRunner.class)
public class ScreensTest {
    private final ZipsApp app = ZipsApp.getInstance();
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) {
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        Intent intent = AppLaunchIntents.createMainIntent(app);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static Object shown(MainActivity activity) {
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the activity the given one started last, or the intent's action. */
    private static String started(Activity activity) {
        Intent intent = shadowOf(activity).getNextStartedActivity();
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void eulaGatesTheMainScreen() {
        MainActivity declined = launch();
        assertTrue(shown(declined) instanceof EulaFragment);
        assertTrue(text(declined, R.id.eula_body).startsWith("End user license agreement"));
        declined.findViewById(R.id.eula_body).performClick();
        assertEquals(EulaActivity.class.getName(), started(declined));
        declined.findViewById(R.id.eula_decline).performClick();
        assertTrue(declined.isFinishing());
        assertFalse(app.getEulaManager().isAccepted());

        MainActivity accepted = launch();
        accepted.findViewById(R.id.eula_accept).performClick();
        idle();
        assertNull(shown(accepted));
        assertTrue(app.getEulaManager().isAccepted());
        assertEquals(StatusEvent.Status.ACTIVE, EventBus.getDefault().getStickyEvent(StatusEvent.class).getStatus());
        assertNull(shown(launch()));
    }

    @Test
    public void aboutFollowsItsFlagsAndEvents() {
        app.getEulaManager().accept();
        app.postStatus();
        MainActivity activity = launch();
        ShadowAccessibilityManager accessibility = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        accessibility.setEnabled(true);
        AppEventBus.post(MenuEvent.create(MenuEvent.Item.ABOUT));
        idle();
        assertTrue(shown(activity) instanceof AboutFragment);
        assertEquals("About", activity.getTitle().toString());
        assertTrue(accessibility.getSentAccessibilityEvents().stream().anyMatch(event ->
                event.getEventType() == AccessibilityEvent.TYPE_ANNOUNCEMENT && event.getText().toString().equals("[About]")));
        assertEquals("4.21.4", text(activity, R.id.version_name));
        assertEquals("10256", text(activity, R.id.version_buildid));
        assertEquals("Protection is active", text(activity, R.id.status_text));

        // eula_link is empty: the local EULA opens; the privacy policy is local; impressum is off.
        activity.findViewById(R.id.about_eula).performClick();
        assertEquals(EulaActivity.class.getName(), started(activity));
        activity.findViewById(R.id.about_privacy).performClick();
        assertEquals(PrivacyActivity.class.getName(), started(activity));
        activity.findViewById(R.id.lbl_learn_more).performClick();
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.educate_yourself), started(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.about_impressum).getVisibility());

        AppEventBus.post(PurchaseState.PURCHASING);
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchase_overlay).getVisibility());
        AppEventBus.post(PurchaseState.IDLE);
        assertNull(activity.findViewById(R.id.purchase_overlay));

        // A status posted while About is paused reaches it when it resumes.
        ActivityController<?> controller = started.get(0);
        controller.pause();
        AppEventBus.postSticky(new StatusEvent(StatusEvent.Status.INACTIVE));
        assertEquals("Protection is active", text(activity, R.id.status_text));
        controller.resume();
        assertEquals(activity.getString(R.string.status_inactive), text(activity, R.id.status_text));

        activity.findViewById(R.id.about_subscription).performClick();
        idle();
        assertTrue(shown(activity) instanceof SubscriptionFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof AboutFragment);
    }

    @Test
    public void longFormScreensShowTheirTextAndClose() {
        Activity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertTrue(text(eula, R.id.eula_body_long).startsWith("End user license agreement"));
        assertTrue(eula.findViewById(android.R.id.content).getFilterTouchesWhenObscured());
        eula.findViewById(R.id.eula_close).performClick();
        assertTrue(eula.isFinishing());

        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(text(privacy, R.id.privacy_body).startsWith("Privacy policy"));
        privacy.findViewById(R.id.eula_close).performClick();
        assertTrue(privacy.isFinishing());
    }
}
