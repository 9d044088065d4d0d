// Stand-in for Google Play services' connection result (stubs/: no registry here serves Play services).
package com.google.android.gms.common;

public final class ConnectionResult {
    public static final int SUCCESS = 0;

    private ConnectionResult() {
    }
}
