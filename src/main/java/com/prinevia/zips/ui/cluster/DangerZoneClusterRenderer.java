/*
 * Draws danger-zone markers for a Google Maps clustering manager. Groups of two or more items
 * become one marker whose icon is a bitmap snapshot of an inflated layout, and a lone item keeps
 * its own icon resource. The cluster layout is inflated once in the constructor and reused, so
 * each cluster render overwrites its image and count views before drawing the layout to a fresh
 * bitmap.
 */
package com.prinevia.zips.ui.cluster;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.graphics.Color;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.deutschetelekom.zips.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.model.BitmapDescriptorFactory;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.Cluster;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.view.DefaultClusterRenderer;

class DangerZoneClusterRenderer extends DefaultClusterRenderer<DangerZoneItem> {
    private final TextView countView;
    private final ImageView iconView;
    private final View clusterView;

    DangerZoneClusterRenderer(AppCompatActivity context, GoogleMap googleMap,
                              ClusterManager<DangerZoneItem> clusterManager) {
        super(context, googleMap, clusterManager);
        // Inflated with no parent because the view is never attached to a window; it is only
        // measured, laid out and drawn offscreen.
        clusterView = context.getLayoutInflater().inflate(R.layout.dangerzone_cluster, null);
        iconView = clusterView.findViewById(R.id.image);
        countView = clusterView.findViewById(R.id.amu_text);
    }

    private Bitmap createClusterBitmap() {
        // An UNSPECIFIED spec with size 0 lets the view take its natural size from the icon and
        // count text, since no parent constrains it.
        int measureSpec = View.MeasureSpec.makeMeasureSpec(0, View.MeasureSpec.UNSPECIFIED);
        clusterView.measure(measureSpec, measureSpec);

        int w = clusterView.getMeasuredWidth();
        int h = clusterView.getMeasuredHeight();

        // Layout gives the children their bounds from the measured size; without it they would
        // have nothing to draw into.
        clusterView.layout(0, 0, w, h);

        Bitmap bitmap = Bitmap.createBitmap(w, h, Bitmap.Config.ARGB_8888);
        bitmap.eraseColor(Color.TRANSPARENT);
        Canvas canvas = new Canvas(bitmap);
        clusterView.draw(canvas);

        return bitmap;
    }

    @Override
    protected void onBeforeClusterRendered(Cluster<DangerZoneItem> cluster,
                     MarkerOptions markerOptions) {
        boolean danger = false;

        // One dangerous item is enough to switch the whole cluster to the danger pin, so the loop
        // stops at the first match.
        for (DangerZoneItem item : cluster.getItems()) {
            if (item.getDetails().isDangerous()) {
                danger = true;
                break;
            }
        }

        iconView.setImageResource(danger ? R.drawable.ic_dz_pin_cluster_danger
                : R.drawable.ic_dz_pin_cluster_normal);

        countView.setText(String.valueOf(cluster.getSize()));

        markerOptions.icon(BitmapDescriptorFactory.fromBitmap(createClusterBitmap()));
    }

    @Override
    protected boolean shouldRenderAsCluster(Cluster<DangerZoneItem> cluster) {
        // A single item is not drawn as a cluster and falls through to onBeforeClusterItemRendered
        // with its own icon.
        return cluster.getSize() > 1;
    }

    @Override
    protected void onBeforeClusterItemRendered(DangerZoneItem item, MarkerOptions markerOptions) {
        markerOptions.icon(BitmapDescriptorFactory.fromResource(item.getIconResource()));
    }
}
