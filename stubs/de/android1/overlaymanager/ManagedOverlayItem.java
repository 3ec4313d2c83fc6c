// Stand-in for the overlay manager library's ManagedOverlayItem (de.android1.overlaymanager),
// which no registry serves: one marker of a ManagedOverlay, at a GeoPoint.
package de.android1.overlaymanager;

import com.google.android.maps.GeoPoint;

/**
 * A marker position on a managed overlay. Made by ManagedOverlay.createItem(GeoPoint).
 */
public class ManagedOverlayItem {

    private final GeoPoint point;

    ManagedOverlayItem(GeoPoint point) {
        this.point = point;
    }

    public GeoPoint getPoint() {
        return point;
    }
}
