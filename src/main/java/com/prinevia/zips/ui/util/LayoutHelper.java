package com.prinevia.zips.ui.util;

import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.deutschetelekom.zips.R;
import com.prinevia.zips.bus.events.StatusEvent;

/**
 * Works on a screen's views: enables or disables its controls and shows the app's status.
 */
public class LayoutHelper {

    /**
     * The parts of a screen that show the status, by the ids of their text views.
     */
    public enum Section {
        ALL(R.id.status_text);

        private final int[] viewIds;

        Section(int... viewIds) {
            this.viewIds = viewIds;
        }
    }

    private final View root;

    public LayoutHelper(View root) {
        this.root = root;
    }

    /**
     * Enables or disables the root and every view below it.
     */
    public void setEnabled(boolean enabled) {
        setEnabled(root, enabled);
    }

    private static void setEnabled(View view, boolean enabled) {
        view.setEnabled(enabled);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                setEnabled(group.getChildAt(i), enabled);
            }
        }
    }

    public void update(Section section, StatusEvent.Status status) {
        for (int id : section.viewIds) {
            TextView view = root.findViewById(id);
            view.setText(status.text);
        }
    }
}
