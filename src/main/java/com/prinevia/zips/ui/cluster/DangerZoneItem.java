/*
 * Holds one danger-zone place as a map clustering item: a fixed position, its details and a
 * drawable resource for its pin, all set once in the constructor.
 */
package com.prinevia.zips.ui.cluster;

import com.google.android.gms.maps.model.LatLng;
import com.google.maps.android.clustering.ClusterItem;

/**
 * A danger-zone place on the map: its position, its details and the pin it is drawn with.
 */
public class DangerZoneItem implements ClusterItem {
    private final LatLng position;
    private final Details details;
    private final int iconResource;

    public DangerZoneItem(LatLng position, Details details, int iconResource) {
        this.position = position;
        this.details = details;
        this.iconResource = iconResource;
    }

    /**
     * What is known of the place.
     */
    public static class Details {
        private final boolean dangerous;

        public Details(boolean dangerous) {
            this.dangerous = dangerous;
        }

        public boolean isDangerous() {
            return dangerous;
        }
    }

    @Override
    public LatLng getPosition() {
        return position;
    }

    @Override
    public String getTitle() {
        // Title, snippet and z-index are all left null, so the item gives the clustering library
        // only its position; callers take what else they show from getDetails and getIconResource.
        return null;
    }

    @Override
    public String getSnippet() {
        return null;
    }

    @Override
    public Float getZIndex() {
        return null;
    }

    public Details getDetails() {
        return details;
    }

    public int getIconResource() {
        return iconResource;
    }
}
