// Stand-in for the Google Maps add-on's GeoPoint (com.google.android.maps), which no registry
// serves: a point on the earth in microdegrees (degrees times 1e6).
package com.google.android.maps;

/**
 * An immutable latitude/longitude pair in microdegrees.
 */
public class GeoPoint {

    private final int latitudeE6;
    private final int longitudeE6;

    /**
     * @param latitudeE6 latitude in microdegrees, e.g. 52350000 for 52.35.
     * @param longitudeE6 longitude in microdegrees, e.g. 4917000 for 4.917.
     */
    public GeoPoint(int latitudeE6, int longitudeE6) {
        this.latitudeE6 = latitudeE6;
        this.longitudeE6 = longitudeE6;
    }

    public int getLatitudeE6() {
        return latitudeE6;
    }

    public int getLongitudeE6() {
        return longitudeE6;
    }
}
