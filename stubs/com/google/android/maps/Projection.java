// Stand-in for the Google Maps add-on's Projection (com.google.android.maps), which no registry
// serves: turns map pixels into GeoPoints and back. The stand-in MapView uses a plain linear
// projection around its centre (see MapView).
package com.google.android.maps;

import android.graphics.Point;

/**
 * Converts between pixels of a MapView and GeoPoints.
 */
public interface Projection {

    /**
     * @return the GeoPoint under the pixel (x, y) of the map view.
     */
    GeoPoint fromPixels(int x, int y);

    /**
     * @param in the point on the earth.
     * @param out receives the pixel; a new Point is made when null.
     * @return out, holding the pixel of the map view where the point lies.
     */
    Point toPixels(GeoPoint in, Point out);
}
