package com.prinevia.zips.ui;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.deutschetelekom.zips.R;

/**
 * A progress overlay over a screen's view group while a purchase is in progress; it takes the
 * taps meant for the screen below.
 */
public class PurchaseOverlay {
    private final ViewGroup parent;
    private final View overlay;

    public PurchaseOverlay(Activity activity, ViewGroup parent) {
        this.parent = parent;
        this.overlay = LayoutInflater.from(activity).inflate(R.layout.purchase_overlay, parent, false);
    }

    public void show() {
        if (overlay.getParent() == null) {
            parent.addView(overlay);
        }
    }

    public void hide() {
        parent.removeView(overlay);
    }
}
