/*
 * Drives the app's screens under Robolectric: each test launches activities, clicks their views or
 * posts events on the app bus, then checks which fragment fills the container, the texts shown and
 * the intents started. Controllers from launch() are kept so the @After method can take each one
 * down in lifecycle order. EULA acceptance lives in the shared app instance, so tests that need
 * the main screen accept first, by clicking accept or by calling accept() directly. Work posted to
 * the main looper, such as fragment transactions and the menu animation, is drained with idle() or
 * slide() before results are checked.
 */
package com.prinevia.zips.ui;

import static com.prinevia.zips.bus.events.MenuEvent.Item.*;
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
import android.view.ViewGroup;
import android.view.accessibility.AccessibilityEvent;
import android.view.accessibility.AccessibilityManager;
import android.widget.TextView;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.MenuEvent;
import com.prinevia.zips.bus.events.MenuStateEvent;
import com.prinevia.zips.bus.events.StatusEvent;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.purchase.PurchaseState;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.AdvancedDetailsActivity;
import com.prinevia.zips.ui.menu.SlideOutMenu;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;

import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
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
    /**
     * The one app instance for the process; its EULA manager holds acceptance across every launch
     * in a test.
     */
    private final ZipsApp app = ZipsApp.getInstance();
    /**
     * Only controllers made by launch() are added; activities built directly in a test are not
     * taken down here.
     */
    private final List<ActivityController<?>> started = new ArrayList<>();

    @After
    public void destroy() {
        for (ActivityController<?> controller : started) {
            // launch() leaves each controller resumed, and the About test resumes its controller
            // again after pausing it, so pause() is a valid first step for every entry.
            controller.pause().stop().destroy();
        }
    }

    private MainActivity launch() {
        // Asserting the target class proves the test starts the app through the same intent the
        // launcher uses.
        Intent intent = AppLaunchIntents.createMainIntent(app);
        assertEquals(MainActivity.class.getName(), intent.getComponent().getClassName());
        // setup() runs the activity through create, start, post-create, resume and visible before
        // it is returned.
        ActivityController<MainActivity> controller = Robolectric.buildActivity(MainActivity.class, intent).setup();
        started.add(controller);
        return controller.get();
    }

    private static void idle() {
        // Runs every task already due on the main looper without moving the clock forward.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Lets the menu's slide (250 ms) and its fade finish. */
    private static void slide() {
        // Moves the clock by one second, enough for the 250 ms slide and its fade.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
    }

    private static Object shown(MainActivity activity) {
        // Returns null when the container holds no fragment, which is what the main screen looks
        // like once the EULA is accepted.
        return activity.getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    /** The class name of the activity the given one started last, or the intent's action. */
    private static String started(Activity activity) {
        // Each call removes the start it returns, so repeated calls step back through earlier
        // starts, newest first.
        Intent intent = shadowOf(activity).getNextStartedActivity();
        // An explicit intent gives its class name; an implicit one gives its action and data, for
        // example "android.intent.action.VIEW " followed by the URI.
        return intent.getComponent() != null ? intent.getComponent().getClassName() : intent.getAction() + " " + intent.getData();
    }

    @Test
    public void eulaGatesTheMainScreen() {
        // Nothing has been accepted yet, so the first launch must show the EULA fragment.
        MainActivity declined = launch();
        assertTrue(shown(declined) instanceof EulaFragment);
        assertTrue(text(declined, R.id.eula_body).startsWith("End user license agreement"));
        declined.findViewById(R.id.eula_body).performClick();
        assertEquals(EulaActivity.class.getName(), started(declined));
        // Declining finishes the activity and leaves acceptance false, so the next launch shows
        // the EULA again.
        declined.findViewById(R.id.eula_decline).performClick();
        assertTrue(declined.isFinishing());
        assertFalse(app.getEulaManager().isAccepted());

        MainActivity accepted = launch();
        accepted.findViewById(R.id.eula_accept).performClick();
        // The accept click only queues the fragment removal; idling applies it before the
        // container is checked.
        idle();
        assertNull(shown(accepted));
        assertTrue(app.getEulaManager().isAccepted());
        // Accepting also posts a sticky ACTIVE status, which later subscribers receive on
        // registration.
        assertEquals(StatusEvent.Status.ACTIVE, EventBus.getDefault().getStickyEvent(StatusEvent.class).getStatus());
        // A third launch skips the EULA because acceptance is still held by the app instance.
        assertNull(shown(launch()));
    }

    @Test
    public void aboutFollowsItsFlagsAndEvents() {
        app.getEulaManager().accept();
        // Posting the status up front gives About an active status to show as soon as it opens.
        app.postStatus();
        MainActivity activity = launch();
        ShadowAccessibilityManager accessibility = shadowOf((AccessibilityManager) app.getSystemService(Context.ACCESSIBILITY_SERVICE));
        // Accessibility must be enabled, or the manager records no announcement events.
        accessibility.setEnabled(true);
        AppEventBus.post(MenuEvent.create(ABOUT));
        idle();
        assertTrue(shown(activity) instanceof AboutFragment);
        assertEquals("About", activity.getTitle().toString());
        // getText() is a list of char sequences, so its toString() wraps the title in brackets:
        // "[About]".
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
        // The expected value is built the same way started() formats an implicit intent: the
        // action, a space, then the URL string.
        assertEquals(Intent.ACTION_VIEW + " " + activity.getString(R.string.educate_yourself), started(activity));
        assertEquals(View.GONE, activity.findViewById(R.id.about_impressum).getVisibility());

        AppEventBus.post(PurchaseState.PURCHASING);
        // The overlay is checked straight after posting, with no idle, so the test expects the
        // purchase state to update the view immediately.
        assertEquals(View.VISIBLE, activity.findViewById(R.id.purchase_overlay).getVisibility());
        AppEventBus.post(PurchaseState.IDLE);
        // IDLE removes the overlay from the view tree entirely, so the lookup returns null instead
        // of a hidden view.
        assertNull(activity.findViewById(R.id.purchase_overlay));

        // A status posted while About is paused reaches it when it resumes.
        ActivityController<?> controller = started.get(0);
        controller.pause();
        AppEventBus.postSticky(new StatusEvent(StatusEvent.Status.INACTIVE));
        // While paused, About ignores the new sticky status; the text still shows the earlier
        // ACTIVE value.
        assertEquals("Protection is active", text(activity, R.id.status_text));
        controller.resume();
        assertEquals(activity.getString(R.string.status_inactive), text(activity, R.id.status_text));

        // The subscription screen goes on the back stack, so a back press after idling returns to
        // About.
        activity.findViewById(R.id.about_subscription).performClick();
        idle();
        assertTrue(shown(activity) instanceof SubscriptionFragment);
        activity.onBackPressed();
        idle();
        assertTrue(shown(activity) instanceof AboutFragment);
    }

    @Test
    public void longFormScreensShowTheirTextAndClose() {
        // Built directly and not added to started, so this activity is not torn down by the @After
        // method.
        Activity eula = Robolectric.buildActivity(EulaActivity.class).setup().get();
        assertTrue(text(eula, R.id.eula_body_long).startsWith("End user license agreement"));
        // The content view must refuse touches while another window covers it.
        assertTrue(eula.findViewById(android.R.id.content).getFilterTouchesWhenObscured());
        eula.findViewById(R.id.eula_close).performClick();
        assertTrue(eula.isFinishing());

        Activity privacy = Robolectric.buildActivity(PrivacyActivity.class).setup().get();
        assertTrue(text(privacy, R.id.privacy_body).startsWith("Privacy policy"));
        // The privacy screen reuses the EULA screen's close button id.
        privacy.findViewById(R.id.eula_close).performClick();
        assertTrue(privacy.isFinishing());
    }

    /** Records the menu's events. */
    public static class MenuRecorder {
        /**
         * Holds menu items and "opened"/"closed" markers in the order they arrive, so one list
         * checks both the items and how they interleave with the menu's state.
         */
        final List<Object> events = new ArrayList<>();

        @Subscribe
        public void onEvent(MenuEvent event) {
            events.add(event.getItem());
        }

        @Subscribe
        public void onEvent(MenuStateEvent event) {
            events.add(event.isOpen() ? "opened" : "closed");
        }
    }

    private static View menuButton(Activity activity) {
        ArrayList<View> found = new ArrayList<>();
        // FIND_VIEWS_WITH_TEXT matches any view whose text contains "Menu", ignoring case; the
        // first match is taken as the button.
        activity.getWindow().getDecorView().findViewsWithText(found, "Menu", View.FIND_VIEWS_WITH_TEXT);
        return found.isEmpty() ? null : found.get(0);
    }

    @Test
    public void menuOpensPostsItsItemsAndCloses() {
        MainActivity activity = launch();
        idle();
        // No menu button is found while the EULA is shown.
        assertNull(menuButton(activity));
        activity.findViewById(R.id.eula_accept).performClick();
        idle();
        MenuRecorder recorder = new MenuRecorder();
        // Registering only after acceptance keeps the earlier launch events out of the recorded
        // list.
        AppEventBus.register(recorder);
        SlideOutMenu menu = activity.findViewById(R.id.slideOutMenu);
        menuButton(activity).performClick();
        slide();
        assertEquals(View.VISIBLE, menu.getVisibility());
        assertEquals(View.VISIBLE, activity.findViewById(R.id.glassPane).getVisibility());
        // The tutorial item is GONE, but performClick still fires its listener, so TUTORIAL still
        // shows up in the recorded events.
        assertEquals(View.GONE, activity.findViewById(R.id.menuTutorial).getVisibility());

        int[] items = {R.id.menuAboutZips, R.id.menuPrivacyPolicy, R.id.menuTerms, R.id.menuFullEventLog,
                R.id.menuClearFullEventLog, R.id.menuNetworkScan, R.id.menuHelp, R.id.menuRateApp, R.id.menuFAQ,
                R.id.menuShare, R.id.menuTutorial, R.id.menuSiteInsight, R.id.menuDangerzone};
        for (int item : items) {
            // Items are clicked in array order, which sets the order checked below.
            activity.findViewById(item).performClick();
        }
        idle();
        // Only one "closed" appears, right after ABOUT: the first item click closes the menu, and
        // the later clicks post their items without any further state events.
        assertEquals(Arrays.asList("opened", ABOUT, "closed", PRIVACY_POLICY, TERMS_CONDITION, FULL_LOGS, CLEAR_LOG,
                NETWORK_MONITOR, HELP, RATE_APP, FAQ, SHARE, TUTORIAL, SITE_INSIGHT, DANGERZONE), recorder.events);
        assertTrue(shown(activity) instanceof AboutFragment);
        // Terms was clicked after Privacy policy, so its EulaActivity start is returned first.
        assertEquals(EulaActivity.class.getName(), started(activity)); // the last started comes first
        assertEquals(PrivacyActivity.class.getName(), started(activity));
        // A long press on the About item opens the advanced details screen rather than posting
        // ABOUT.
        activity.findViewById(R.id.menuAboutZips).performLongClick();
        assertEquals(AdvancedDetailsActivity.class.getName(), started(activity));
        Activity details = Robolectric.buildActivity(AdvancedDetailsActivity.class).setup().get();
        // The details screen's content is a single text view; its first lines give the package and
        // the Android version.
        TextView text = (TextView) ((ViewGroup) details.findViewById(android.R.id.content)).getChildAt(0);
        assertTrue(text.getText().toString().startsWith("Package: com.deutschetelekom.zips\nAndroid: "));

        // Lets the close started by the item clicks finish before checking that the menu is GONE.
        slide();
        assertEquals(View.GONE, menu.getVisibility());
        menuButton(activity).performClick();
        slide();
        // Tapping the glass pane closes an open menu, which must end the recorded events with
        // "closed".
        activity.findViewById(R.id.glassPane).performClick();
        slide();
        assertEquals(View.GONE, menu.getVisibility());
        assertEquals("closed", recorder.events.get(recorder.events.size() - 1));
        // Unregistering keeps the recorder from getting events posted later in the process.
        AppEventBus.unregister(recorder);
    }
}
