// Stand-in for the Google Maps add-on's Overlay (com.google.android.maps), which no registry
// serves: something drawn on top of a MapView that may also take the map's touch events.
package com.google.android.maps;

import android.graphics.Canvas;
import android.view.MotionEvent;

/**
 * Base class of everything a MapView draws above its background.
 */
public abstract class Overlay {

    /**
     * Draws the overlay. The map calls this twice per frame: first with shadow true, then false.
     */
    public void draw(Canvas canvas, MapView mapView, boolean shadow) {
    }

    /**
     * Receives the map's touch events, last added overlay first.
     *
     * @return true when the event is consumed, so no other overlay and not the map sees it.
     */
    public boolean onTouchEvent(MotionEvent event, MapView mapView) {
        // The add-on's Overlay also has onTap, which this stub lacks.
        return false;
    }
}
