/*
 * Hosts the app's screens in one fragment container and routes bus events to them. onCreate
 * records the launch intent with AppLaunchIntents, registers for bus events and, on a first start
 * without an accepted EULA, fills the container with the EULA fragment; onResume then marks the
 * intent handled. Accepting the EULA stores the acceptance, empties the container and rebuilds the
 * options menu so the menu button appears, while declining closes the activity. Menu and
 * subscription events replace the container's fragment, and each back-stack change resets the
 * title from the fragment on top.
 */
package com.prinevia.zips.ui;

import android.content.Intent;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;

import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.FragmentTransaction;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.base.BaseFragment;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.EulaDeclinedEvent;
import com.prinevia.zips.bus.events.EulaAcceptedEvent;
import com.prinevia.zips.bus.events.MenuEvent;
import com.prinevia.zips.launch.AppLaunchIntents;
import com.prinevia.zips.ui.eula.EulaActivity;
import com.prinevia.zips.ui.eula.EulaFragment;
import com.prinevia.zips.ui.eula.PrivacyActivity;
import com.prinevia.zips.ui.menu.AboutFragment;
import com.prinevia.zips.ui.menu.SlideOutMenu;
import com.prinevia.zips.ui.subscription.SubscriptionFragment;
import com.prinevia.zips.ui.subscription.SubscriptionManager;

import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

/**
 * The app's main screen: the EULA until it is accepted, then a fragment container for the
 * screens the slide-out menu opens.
 */
public class MainActivity extends AppCompatActivity {
    private SlideOutMenu menu;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Recorded before the layout is built, so AppLaunchIntents reports a launch carrying data
        // throughout creation until onResume clears it.
        AppLaunchIntents.getInstance().handle(getIntent());
        setContentView(R.layout.main_activity);
        menu = findViewById(R.id.slideOutMenu);
        getSupportFragmentManager().addOnBackStackChangedListener(this::updateTitle);
        AppEventBus.register(this);
        // Skipped when state is restored, since the fragment manager then brings back the fragment
        // the container held and a second EULA fragment would be added; it is kept off the back
        // stack so back leaves the activity.
        if (savedInstanceState == null && !ZipsApp.getInstance().getEulaManager().isAccepted()) {
            show(new EulaFragment(), false);
        }
    }

    @Override
    protected void onNewIntent(Intent intent) {
        super.onNewIntent(intent);
        // An intent delivered to the running activity is recorded the same way, and the onResume
        // that follows clears it.
        AppLaunchIntents.getInstance().handle(intent);
    }

    @Override
    protected void onResume() {
        super.onResume();
        AppLaunchIntents.getInstance().handled();
    }

    @Override
    protected void onDestroy() {
        AppEventBus.unregister(this);
        super.onDestroy();
    }

    /**
     * The action bar's menu button, shown once the EULA is accepted.
     */
    @Override
    public boolean onCreateOptionsMenu(Menu options) {
        // Runs again after invalidateOptionsMenu; before acceptance nothing is inflated, and
        // returning true still shows the empty options menu.
        if (ZipsApp.getInstance().getEulaManager().isAccepted()) {
            getMenuInflater().inflate(R.menu.main_menu, options);
        }
        return true;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        if (item.getItemId() != R.id.action_menu) {
            return super.onOptionsItemSelected(item);
        }
        if (menu.isMenuOpen()) {
            menu.close();
        } else {
            menu.open();
        }
        return true;
    }

    @Override
    public void onBackPressed() {
        BaseFragment fragment = current();
        // An open menu takes the back press first; otherwise the fragment may block back
        // navigation, and an empty container falls through to the default.
        if (menu.isMenuOpen()) {
            menu.close();
        } else if (fragment == null || !fragment.isBackNavigationBlocked()) {
            super.onBackPressed();
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EulaAcceptedEvent event) {
        // Stored before the menu is rebuilt below, because onCreateOptionsMenu reads this flag to
        // decide whether to show the menu button.
        ZipsApp.getInstance().getEulaManager().accept();
        ZipsApp.getInstance().postStatus();
        // Removes whatever fragment the container holds when the event arrives, without touching
        // the back stack.
        getSupportFragmentManager().beginTransaction().remove(current()).commit();
        invalidateOptionsMenu();
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(EulaDeclinedEvent event) {
        finish();
    }

    /**
     * Items without a screen here are only posted.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(MenuEvent event) {
        menu.close();
        switch (event.getItem()) {
            case ABOUT:
                show(new AboutFragment(), true);
                break;
            case PRIVACY_POLICY:
                startActivity(new Intent(this, PrivacyActivity.class));
                break;
            case TERMS_CONDITION:
                startActivity(new Intent(this, EulaActivity.class));
                break;
            default:
                break;
        }
    }

    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onEvent(SubscriptionManager.ShowEvent event) {
        show(new SubscriptionFragment(), event.addToBackStack);
    }

    private void show(BaseFragment fragment, boolean addToBackStack) {
        // Replacing drops the container's current fragment; with addToBackStack a back press
        // restores it, and that back-stack change fires updateTitle.
        FragmentTransaction transaction = getSupportFragmentManager().beginTransaction()
                .replace(R.id.fragment_container, fragment);
        if (addToBackStack) {
            transaction.addToBackStack(null);
        }
        transaction.commit();
    }

    private BaseFragment current() {
        // Every fragment put in the container must extend BaseFragment for this cast; an empty
        // container gives null.
        return (BaseFragment) getSupportFragmentManager().findFragmentById(R.id.fragment_container);
    }

    private void updateTitle() {
        BaseFragment fragment = current();
        CharSequence title = fragment == null ? null : fragment.getTitle(this);
        setTitle(title != null ? title : getString(R.string.app_name));
    }
}
