// Stand-in for Google Play services' ad listener (stubs/: no registry here serves the ads SDK).
package com.google.android.gms.ads;

/** Hears what happens to an ad; every method does nothing unless overridden. */
public abstract class AdListener {
    public void onAdLoaded() {
    }

    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }

    public void onAdLeftApplication() {
    }
}
