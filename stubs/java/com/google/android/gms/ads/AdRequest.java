// Stand-in for Google Play services' ad request (stubs/: no registry here serves the ads SDK).
package com.google.android.gms.ads;

/** A request for an ad; the stand-in ads carry no targeting, so it holds nothing. */
public final class AdRequest {
    /** The error that every load of the stand-in ads reports: no ad to fill the request. */
    public static final int ERROR_CODE_NO_FILL = 3;

    private AdRequest() {
    }

    public static final class Builder {
        public AdRequest build() {
            return new AdRequest();
        }
    }
}
