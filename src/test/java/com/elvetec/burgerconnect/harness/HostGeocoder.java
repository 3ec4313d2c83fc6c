package com.elvetec.burgerconnect.harness;

import android.location.Address;
import android.location.Geocoder;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.List;

/** Plays the phone's geocoder for every Geocoder the app makes: it answers Host.locate's address. */
@Implements(Geocoder.class)
public class HostGeocoder {
    /**
     * Static, so it is shared by every Geocoder. Host.geocode sets it and Host.prepare clears it.
     */
    static Address address;

    @Implementation
    protected List<Address> getFromLocation(double latitude, double longitude, int maxResults) {
        List<Address> addresses = new ArrayList<Address>();
        // The point and maxResults are ignored. The answer is empty before geocode, and otherwise
        // holds the same single Address.
        if (address != null) {
            addresses.add(address);
        }
        return addresses;
    }
}
