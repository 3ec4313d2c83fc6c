// Stand-in for the overlay manager library's ZoomEvent (de.android1.overlaymanager), which no
// registry serves: tells an overlay's gesture listener that the map's zoom level changed.
package de.android1.overlaymanager;

/**
 * A change of the map's zoom level, seen by a ManagedOverlay when it draws.
 */
public class ZoomEvent {

    ZoomEvent() {
    }
}
