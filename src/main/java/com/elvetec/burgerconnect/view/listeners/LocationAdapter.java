package com.elvetec.burgerconnect.view.listeners;

import android.location.Location;
import android.location.LocationListener;

/**
 * An adapter class of {@link LocationListener} interface.
 * <p>
 * Only {@link LocationListener#onLocationChanged(Location)} is abstract in the interface; the
 * status and provider callbacks already have empty default bodies.
 */
public abstract class LocationAdapter implements LocationListener
{
    //PUBLIC OVERRIDDEN/IMPLEMENTED METHODS
    /**
     * @see android.location.LocationListener#onLocationChanged(android.location.Location)
     */
    @Override public void onLocationChanged(Location location)
    {
    }
}
