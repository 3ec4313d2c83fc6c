package com.elvetec.burgerconnect.harness;

import android.telephony.TelephonyManager;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.shadows.ShadowTelephonyManager;

/** Plays the phone's device id for every TelephonyManager the app gets. */
@Implements(TelephonyManager.class)
public class HostTelephony extends ShadowTelephonyManager {
    @Implementation
    @Override
    protected String getDeviceId() {
        // The same fixed id for every TelephonyManager, with no permission check here.
        return Host.DEVICE_ID;
    }
}
