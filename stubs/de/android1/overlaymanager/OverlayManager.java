// Stand-in for the overlay manager library's OverlayManager (de.android1.overlaymanager), which no
// registry serves: makes ManagedOverlays that draw markers on one MapView and report gestures.
package de.android1.overlaymanager;

import android.app.Activity;
import android.graphics.drawable.Drawable;

import com.google.android.maps.MapView;

/**
 * Creates managed overlays for one map view.
 */
public class OverlayManager {

    private final Activity activity;
    private final MapView mapView;

    public OverlayManager(Activity activity, MapView mapView) {
        this.activity = activity;
        this.mapView = mapView;
    }

    /**
     * Makes an empty overlay whose items are drawn with the marker. The caller adds it to
     * mapView.getOverlays() to show it; it is not added here, so it never shows twice.
     */
    public ManagedOverlay createOverlay(Drawable marker) {
        return new ManagedOverlay(activity, mapView, marker);
    }
}
