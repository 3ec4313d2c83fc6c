// Stand-in for the Google Maps add-on's MapActivity (com.google.android.maps), which no registry
// serves: a plain Activity that asks its subclasses whether a route is displayed.
package com.google.android.maps;

import android.app.Activity;

/**
 * Base activity for screens that show a MapView.
 */
public abstract class MapActivity extends Activity {

    /**
     * Tells whether the activity shows a route (the maps service wanted to know this).
     *
     * @return true when a route is displayed.
     */
    protected abstract boolean isRouteDisplayed();
}
