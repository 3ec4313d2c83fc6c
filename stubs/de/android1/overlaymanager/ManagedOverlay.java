// Stand-in for the overlay manager library's ManagedOverlay (de.android1.overlaymanager), which
// no registry serves: an Overlay that draws one marker drawable at each of its items and turns
// the map's touches into the gestures of ManagedOverlayGestureDetector.OnOverlayGestureListener.
package de.android1.overlaymanager;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Point;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;
import com.google.android.maps.MapView;
import com.google.android.maps.Overlay;

import java.util.ArrayList;
import java.util.List;

/**
 * Markers on a map, all drawn with the same drawable, with gesture callbacks.
 */
public class ManagedOverlay extends Overlay {

    private final MapView mapView;
    private final Drawable marker;
    private final List<ManagedOverlayItem> items = new ArrayList<ManagedOverlayItem>();
    private final ManagedOverlayGestureDetector gestureDetector;

    /** Zoom level seen at the last draw (or at creation), to report zoom changes. */
    private int lastZoomLevel;

    ManagedOverlay(Context context, MapView mapView, Drawable marker) {
        this.mapView = mapView;
        this.marker = marker;
        this.gestureDetector = new ManagedOverlayGestureDetector(context, this);
        this.lastZoomLevel = mapView.getZoomLevel();
    }

    /** Adds a marker at the point. */
    public ManagedOverlayItem createItem(GeoPoint point) {
        ManagedOverlayItem item = new ManagedOverlayItem(point);
        items.add(item);
        mapView.invalidate();
        return item;
    }

    public void setOnOverlayGestureListener(ManagedOverlayGestureDetector.OnOverlayGestureListener listener) {
        gestureDetector.setListener(listener);
    }

    @Override
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
        if (shadow) {
            return;
        }
        int zoomLevel = mapView.getZoomLevel();
        if (zoomLevel != lastZoomLevel) {
            gestureDetector.zoomChanged(zoomLevel);
        }
        lastZoomLevel = zoomLevel;

        Rect bounds = new Rect();
        for (ManagedOverlayItem item : items) {
            markerBounds(item, bounds);
            marker.setBounds(bounds);
            marker.draw(canvas);
        }
    }

    @Override
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        return gestureDetector.onTouchEvent(event);
    }

    /** The GeoPoint under the pixel (x, y) of the map. */
    GeoPoint pointAt(float x, float y) {
        return mapView.getProjection().fromPixels(Math.round(x), Math.round(y));
    }

    /** The topmost item whose marker covers the pixel (x, y) of the map, or null. */
    ManagedOverlayItem itemAt(float x, float y) {
        Rect bounds = new Rect();
        for (int i = items.size() - 1; i >= 0; i--) {
            ManagedOverlayItem item = items.get(i);
            markerBounds(item, bounds);
            if (bounds.contains(Math.round(x), Math.round(y))) {
                return item;
            }
        }
        return null;
    }

    /** The marker's pixel bounds: the middle of its bottom edge lies on the item's point. */
    private void markerBounds(ManagedOverlayItem item, Rect bounds) {
        Point pixel = mapView.getProjection().toPixels(item.getPoint(), null);
        int width = marker.getIntrinsicWidth();
        int height = marker.getIntrinsicHeight();
        bounds.set(pixel.x - width / 2, pixel.y - height, pixel.x - width / 2 + width, pixel.y);
    }
}
