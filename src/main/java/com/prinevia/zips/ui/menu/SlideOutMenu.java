/*
 * Shows a side menu that slides in and out with animations and turns item taps into MenuEvent
 * posts on the app event bus. The isOpen flag is the shared state. Open and close flip it and post
 * a MenuStateEvent, and the animation callbacks read it to decide whether to show and wire up the
 * menu or hide it. Item listeners and the translucent glass pane are attached only once an opening
 * animation ends, and tapping the pane closes the menu.
 */
package com.prinevia.zips.ui.menu;

import android.content.Context;
import android.content.Intent;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.RelativeLayout;

import com.deutschetelekom.zips.R;
import com.prinevia.zdetection.utils.VpnUtil;
import com.prinevia.zdetection.utils.ZipsStatistics;
import com.prinevia.zips.ZipsApp;
import com.prinevia.zips.bus.AppEventBus;
import com.prinevia.zips.bus.events.MenuEvent;
import com.prinevia.zips.bus.events.MenuStateEvent;
import com.prinevia.zips.education.EducationModule;
import com.prinevia.zips.ui.util.AppFeatures;
import com.prinevia.zlog.ZLog;

import java.util.List;

public class SlideOutMenu extends RelativeLayout implements Animation.AnimationListener {
    private boolean isOpen = false;
    private Context context;

    public SlideOutMenu(Context context, AttributeSet attrs) {
        super(context, attrs);

        this.context = context;

        // start off invisible until drawn in
        this.setVisibility(View.GONE);
    }

    /**
     * Shared by every menu row and the glass pane; the pane closes the menu, and any other view id
     * is mapped to a menu item.
     */
    private final View.OnClickListener menuClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            if (view.getId() == R.id.glassPane) {
                close();
            } else {
                onMenuItemSelected(view.getId());
            }
        }
    };

    /**
     * Maps a clicked view id to a MenuEvent item; an id with no match leaves item null and nothing
     * is posted.
     */
    private void onMenuItemSelected(int itemId) {
        MenuEvent.Item item = null;

        if (itemId == R.id.menuAboutZips) {
            item = MenuEvent.Item.ABOUT;
        } else if (itemId == R.id.menuFullEventLog) {
            item = MenuEvent.Item.FULL_LOGS;
        } else if (itemId == R.id.menuPrivacyPolicy) {
            item = MenuEvent.Item.PRIVACY_POLICY;
        } else if (itemId == R.id.menuClearFullEventLog) {
            item = MenuEvent.Item.CLEAR_LOG;
        } else if (itemId == R.id.menuNetworkScan) {
            item = MenuEvent.Item.NETWORK_MONITOR;
        } else if (itemId == R.id.menuHelp) {
            item = MenuEvent.Item.HELP;
        } else if (itemId == R.id.menuRateApp) {
            item = MenuEvent.Item.RATE_APP;
        } else if (itemId == R.id.menuFAQ) {
            item = MenuEvent.Item.FAQ;
        } else if (itemId == R.id.menuTerms) {
            item = MenuEvent.Item.TERMS_CONDITION;
        } else if (itemId == R.id.menuShare) {
            item = MenuEvent.Item.SHARE;
        } else if (itemId == R.id.menuTutorial) {
            item = MenuEvent.Item.TUTORIAL;
        } else if (itemId == R.id.menuSiteInsight) {
            item = MenuEvent.Item.SITE_INSIGHT;
        }else if (itemId == R.id.menuDangerzone) {
            item = MenuEvent.Item.DANGERZONE;
        }


        if (item != null) {
            AppEventBus.post(MenuEvent.create(item));
        }
    }

    /**
     * Long-pressing the About row opens AdvancedDetailsActivity from the constructor's context;
     * returning true consumes the press so the normal click does not fire as well.
     */
    private final View.OnLongClickListener menuLongClickListener = new View.OnLongClickListener() {
        @Override
        public boolean onLongClick(View view) {
            Intent intent = new Intent(SlideOutMenu.this.context, AdvancedDetailsActivity.class);
            context.startActivity(intent);

            return true;
        }
    };

    public void close() {
        ZLog.i("SlideOutMenu: close()");
        closeWithDelay(0);
    }

    public void closeWithDelay(long delay) {
        ZLog.i("SlideOutMenu: close()");

        // nothing to do if we aren't open
        if (!isMenuOpen()) {
            return;
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.z_slide_out_end);

        animation.setAnimationListener(this);

        if (delay > 0) {
            // A positive delay becomes the animation's start offset, so the slide-out begins that
            // many milliseconds later; the closed event and flag change still happen right away.
            animation.setStartOffset(delay);
        }

        this.startAnimation(animation);

        AppEventBus.post(MenuStateEvent.closed());

        // Set after startAnimation, but the animation's start and end callbacks run later as
        // frames are drawn, so they see false and end by hiding the view.
        isOpen = false;
    }

    public boolean isMenuOpen(){
        return isOpen;
    }

    public void open() {
        ZLog.i("SlideOutMenu: open()");

        // nothing to do if we are already open
        if (isMenuOpen()) {
            return;
        }
        List<EducationModule> educationModules = ZipsApp.getInstance().getEducationManager().getModules(getContext());
        // Site insight does not count toward the tutorial: the tutorial row shows only when
        // tutorials are enabled and at least one other education module remains.
        educationModules.remove(EducationModule.SITE_INSIGHT);
        if (AppFeatures.isTutorialEnabled(getContext()) && educationModules.size() > 0) {
            findViewById(R.id.menuTutorial).setVisibility(View.VISIBLE);
        } else{
            findViewById(R.id.menuTutorial).setVisibility(View.GONE);
        }

        // With accessibility on, network scan and tutorial are hidden regardless of the checks
        // above.
        if(ZipsApp.getInstance().isAccessibilityEnabled()){
            findViewById(R.id.menuNetworkScan).setVisibility(View.GONE);
            findViewById(R.id.menuTutorial).setVisibility(View.GONE);
        }


        this.setVisibility(View.VISIBLE);

        // check site insight
        boolean phishingUserControl = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN_USER_CONTROL", false);
        boolean phishingProtect = ZipsStatistics.getBooleanStat("STAT_PHISHING_LOCAL_VPN", false) && !ZipsStatistics.getBooleanStat("STAT_PHISHING_ACTION_BLOCK", false);
        boolean vpnTunnel = ZipsStatistics.getBooleanStat("STAT_VPN_TUNNEL_IN_TRM_RESPONSE", false);
        boolean vpnActive = VpnUtil.isVpnActive();

        // Site insight appears if any one of the phishing, VPN tunnel or active VPN checks is
        // true, and is rechecked on every open.
        if (phishingUserControl || phishingProtect || vpnTunnel || vpnActive) {
            findViewById(R.id.menuSiteInsight).setVisibility(View.VISIBLE);
        } else {
            findViewById(R.id.menuSiteInsight).setVisibility(View.GONE);
        }

        Animation animation = AnimationUtils.loadAnimation(context, R.anim.z_slide_in_end);

        animation.setAnimationListener(this);

        this.startAnimation(animation);

        AppEventBus.post(MenuStateEvent.opened());

        // As in closeWithDelay, the callbacks that follow see true, so they bring the menu forward
        // and wire it up.
        isOpen = true;
    }

    @Override
    public void onAnimationStart(Animation animation) {
        // The glass pane is hidden at the start of both animations, so it is neither visible nor
        // tappable while the panel slides.
        View glassPane = findViewById(R.id.glassPane);

        glassPane.setVisibility(View.GONE);

        // On open the view is made visible and raised above its siblings; a closing animation
        // leaves visibility alone until it ends.
        if (isOpen) {
            this.setVisibility(View.VISIBLE);
            this.bringToFront();
        }
    }

    @Override
    public void onAnimationEnd(Animation animation) {
        if (isOpen) {
            // Bound here rather than in the constructor, so rows ignore taps until the first
            // opening animation has finished; each later open sets the same listeners again.
            findViewById(R.id.menuNetworkScan).setOnClickListener(menuClickListener);
            findViewById(R.id.menuDangerzone).setOnClickListener(menuClickListener);
            findViewById(R.id.menuAboutZips).setOnClickListener(menuClickListener);
            findViewById(R.id.menuAboutZips).setOnLongClickListener(menuLongClickListener);
            findViewById(R.id.menuFullEventLog).setOnClickListener(menuClickListener);
            findViewById(R.id.menuPrivacyPolicy).setOnClickListener(menuClickListener);
            findViewById(R.id.menuClearFullEventLog).setOnClickListener(menuClickListener);
            findViewById(R.id.menuHelp).setOnClickListener(menuClickListener);
            findViewById(R.id.menuShare).setOnClickListener(menuClickListener);
            findViewById(R.id.menuTerms).setOnClickListener(menuClickListener);
            findViewById(R.id.menuRateApp).setOnClickListener(menuClickListener);
            findViewById(R.id.menuFAQ).setOnClickListener(menuClickListener);
            findViewById(R.id.menuTutorial).setOnClickListener(menuClickListener);
            findViewById(R.id.menuSiteInsight).setOnClickListener(menuClickListener);

            // make sure to don't let touch be passed through the menu
            findViewById(R.id.contentPanel).setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    return true;
                }
            });

            View glassPane = findViewById(R.id.glassPane);

            // sets: from transparent to translucent
            glassPane.setAlpha(0.0f);
            glassPane.setVisibility(View.VISIBLE);
            glassPane.animate().alpha(1.0f).setDuration(30).start();

            glassPane.setOnClickListener(menuClickListener);

            if(ZipsApp.getInstance().isAccessibilityEnabled()){
                ZipsApp.getInstance().announce(context.getString(R.string.menu_button_descriptor));
            }
        } else {
            // After the slide-out ends, the menu is set to GONE, matching its state at
            // construction.
            this.setVisibility(View.GONE);
        }
    }

    @Override
    public void onAnimationRepeat(Animation animation) {
    }
}
