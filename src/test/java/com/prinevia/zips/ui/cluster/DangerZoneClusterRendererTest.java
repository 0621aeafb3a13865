/*
 * Checks the cluster renderer's own logic without Google Play services. The map is backed by a
 * proxy delegate that answers false for boolean methods and null for all others. The error from
 * the missing bitmap factory is caught, and the test then reads the private icon and count views
 * by reflection. One cluster grows from one to three items. The test checks the two-item
 * threshold, the count text, and the change from the normal pin to the danger pin once a dangerous
 * item is added.
 */
package com.prinevia.zips.ui.cluster;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.deutschetelekom.zips.R;
import com.google.android.gms.maps.GoogleMap;
import com.google.android.gms.maps.internal.IGoogleMapDelegate;
import com.google.android.gms.maps.model.LatLng;
import com.google.android.gms.maps.model.MarkerOptions;
import com.google.maps.android.clustering.ClusterManager;
import com.google.maps.android.clustering.algo.StaticCluster;

import java.lang.reflect.Field;
import java.lang.reflect.Proxy;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

/**
 * The renderer's own logic. Google Play services is not on this machine, so the map is a delegate
 * that answers nothing, and the marker icon (a Play services bitmap descriptor) cannot be made.
 */
@RunWith(RobolectricTestRunner.class)
public class DangerZoneClusterRendererTest {

    private static DangerZoneClusterRenderer renderer() {
        ActivityController<AppCompatActivity> controller = Robolectric.buildActivity(AppCompatActivity.class);
        // AppCompat widgets need an AppCompat theme, and the theme has to be set on the unstarted
        // activity before create() inflates anything.
        controller.get().setTheme(androidx.appcompat.R.style.Theme_AppCompat_Light);
        AppCompatActivity activity = controller.create().get();
        IGoogleMapDelegate delegate = (IGoogleMapDelegate) Proxy.newProxyInstance(
                IGoogleMapDelegate.class.getClassLoader(), new Class<?>[] {IGoogleMapDelegate.class},
                (proxy, method, args) -> method.getReturnType() == boolean.class ? false : null);
        GoogleMap map = new GoogleMap(delegate);
        // The cluster manager and the renderer share one map, as the renderer's constructor
        // expects.
        return new DangerZoneClusterRenderer(activity, map, new ClusterManager<>(activity, map));
    }

    private static DangerZoneItem item(boolean dangerous) {
        // Every item sits at the same point with the normal pin, so only the danger flag in its
        // details differs.
        return new DangerZoneItem(new LatLng(50.1, 8.6), new DangerZoneItem.Details(dangerous),
                R.drawable.ic_dz_pin_cluster_normal);
    }

    private static Object view(DangerZoneClusterRenderer renderer, String name) throws Exception {
        // Looks the field up by name, so renaming iconView or countView in the renderer breaks
        // this test.
        Field field = DangerZoneClusterRenderer.class.getDeclaredField(name);
        field.setAccessible(true);
        return field.get(renderer);
    }

    private static void render(DangerZoneClusterRenderer renderer, StaticCluster<DangerZoneItem> cluster) {
        try {
            // The caught failure comes from marker icon creation, after the views checked below
            // have been filled.
            renderer.onBeforeClusterRendered(cluster, new MarkerOptions());
        } catch (RuntimeException playServicesMissing) {
            // BitmapDescriptorFactory is not initialized without Google Play services.
        }
    }

    @Test
    public void clustersOfTwoOrMoreAreDrawnWithTheirCountAndDangerPin() throws Exception {
        DangerZoneClusterRenderer renderer = renderer();
        StaticCluster<DangerZoneItem> cluster = new StaticCluster<>(new LatLng(50.1, 8.6));
        cluster.add(item(false));
        // One item stays a single marker; two items are the smallest cluster.
        assertFalse(renderer.shouldRenderAsCluster(cluster));

        cluster.add(item(false));
        assertTrue(renderer.shouldRenderAsCluster(cluster));
        render(renderer, cluster);
        ImageView icon = (ImageView) view(renderer, "iconView");
        // The Robolectric drawable shadow reports which resource the drawable was loaded from.
        assertEquals(R.drawable.ic_dz_pin_cluster_normal, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("2", ((TextView) view(renderer, "countView")).getText().toString());

        // Adding one dangerous item switches the whole cluster to the danger pin, and the count
        // goes up to 3.
        cluster.add(item(true));
        render(renderer, cluster);
        assertEquals(R.drawable.ic_dz_pin_cluster_danger, shadowOf(icon.getDrawable()).getCreatedFromResId());
        assertEquals("3", ((TextView) view(renderer, "countView")).getText().toString());
    }
}
