// Stand-in for the Google Maps add-on's MapController (com.google.android.maps), which no
// registry serves: moves the centre and zoom level of one MapView.
package com.google.android.maps;

/**
 * Moves a MapView's centre and zoom level. Get it from MapView.getController().
 */
public final class MapController {

    private final MapView mapView;

    MapController(MapView mapView) {
        this.mapView = mapView;
    }

    /** Centres the map on the point at once. */
    public void setCenter(GeoPoint point) {
        mapView.moveTo(point);
    }

    /**
     * Sets the zoom level; it is kept between 1 and 21.
     *
     * @return the zoom level that was set.
     */
    public int setZoom(int zoomLevel) {
        return mapView.zoomTo(zoomLevel);
    }

    /** Centres the map on the point. The stand-in does not animate: the map moves at once. */
    public void animateTo(GeoPoint point) {
        mapView.moveTo(point);
    }
}
