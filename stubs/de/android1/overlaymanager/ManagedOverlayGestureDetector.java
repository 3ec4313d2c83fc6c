// Stand-in for the overlay manager library's ManagedOverlayGestureDetector
// (de.android1.overlaymanager), which no registry serves: turns the touches a ManagedOverlay gets
// into its listener's calls, through android.view.GestureDetector. A single tap is reported only
// once no second tap followed within the double tap timeout; a double tap is reported at the
// point of its first tap.
package de.android1.overlaymanager;

import android.content.Context;
import android.view.GestureDetector;
import android.view.MotionEvent;

import com.google.android.maps.GeoPoint;

/**
 * Gesture recognition for one managed overlay.
 */
public class ManagedOverlayGestureDetector {

    /**
     * Gestures on a managed overlay. The GeoPoint is the tapped point of the map; the item is the
     * one whose marker was hit, or null. Returning true consumes the touch, so the map does not
     * pan or click with it.
     */
    public interface OnOverlayGestureListener {

        boolean onDoubleTap(MotionEvent event, ManagedOverlay overlay, GeoPoint point, ManagedOverlayItem item);

        boolean onScrolled(MotionEvent event, MotionEvent event2, float distanceX, float distanceY,
                ManagedOverlay overlay);

        void onLongPress(MotionEvent event, ManagedOverlay overlay);

        /** The finger went up after a long press. */
        void onLongPressFinished(MotionEvent event, ManagedOverlay overlay, GeoPoint point, ManagedOverlayItem item);

        boolean onSingleTap(MotionEvent event, ManagedOverlay overlay, GeoPoint point, ManagedOverlayItem item);

        /** The map's zoom level changed. */
        boolean onZoom(ZoomEvent event, ManagedOverlay overlay);
    }

    private final ManagedOverlay overlay;
    private final GestureDetector detector;
    private OnOverlayGestureListener listener;

    /** Whether the listener consumed the event being handled. */
    private boolean consumed;
    private boolean inLongPress;

    ManagedOverlayGestureDetector(Context context, ManagedOverlay overlay) {
        this.overlay = overlay;
        this.detector = new GestureDetector(context, new Gestures());
    }

    void setListener(OnOverlayGestureListener listener) {
        this.listener = listener;
    }

    /** Feeds one touch event; returns true when the listener consumed it. */
    boolean onTouchEvent(MotionEvent event) {
        consumed = false;
        detector.onTouchEvent(event);
        int action = event.getActionMasked();
        if (action == MotionEvent.ACTION_UP && inLongPress) {
            inLongPress = false;
            if (listener != null) {
                listener.onLongPressFinished(event, overlay, overlay.pointAt(event.getX(), event.getY()),
                        overlay.itemAt(event.getX(), event.getY()));
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            inLongPress = false;
        }
        return consumed;
    }

    void zoomChanged(int zoomLevel) {
        if (listener != null) {
            listener.onZoom(new ZoomEvent(), overlay);
        }
    }

    /** Hands the platform detector's gestures to the listener. */
    private class Gestures extends GestureDetector.SimpleOnGestureListener {

        @Override
        public boolean onDown(MotionEvent event) {
            return true;
        }

        @Override
        public boolean onSingleTapConfirmed(MotionEvent event) {
            if (listener == null) {
                return false;
            }
            return listener.onSingleTap(event, overlay, overlay.pointAt(event.getX(), event.getY()),
                    overlay.itemAt(event.getX(), event.getY()));
        }

        @Override
        public boolean onDoubleTap(MotionEvent event) {
            if (listener == null) {
                return false;
            }
            consumed |= listener.onDoubleTap(event, overlay, overlay.pointAt(event.getX(), event.getY()),
                    overlay.itemAt(event.getX(), event.getY()));
            return consumed;
        }

        @Override
        public boolean onScroll(MotionEvent event, MotionEvent event2, float distanceX, float distanceY) {
            if (listener == null) {
                return false;
            }
            consumed |= listener.onScrolled(event, event2, distanceX, distanceY, overlay);
            return consumed;
        }

        @Override
        public void onLongPress(MotionEvent event) {
            inLongPress = true;
            if (listener != null) {
                listener.onLongPress(event, overlay);
            }
        }
    }
}
