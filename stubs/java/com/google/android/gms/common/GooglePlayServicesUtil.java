// Stand-in for Google Play services' availability check (stubs/: no registry here serves Play services).
package com.google.android.gms.common;

import android.content.Context;

public final class GooglePlayServicesUtil {
    private GooglePlayServicesUtil() {
    }

    /** The stand-in services are always there, so the app sets up its (stand-in) ads. */
    public static int isGooglePlayServicesAvailable(Context context) {
        // Fixed here; the real method checks the device.
        return ConnectionResult.SUCCESS;
    }
}
