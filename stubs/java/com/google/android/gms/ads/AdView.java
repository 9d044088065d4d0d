// Stand-in for Google Play services' banner ad view (stubs/: no registry here serves the ads SDK).
package com.google.android.gms.ads;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;

/** A plain, empty view where the banner would be: no ad network is reached, so no ad ever fills it. */
public class AdView extends View {
    /**
     * attrs reach only View here; the real AdView also reads its ad size and ad unit id from these
     * layout attributes.
     */
    public AdView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** The load fails with no fill; no listener is set on a banner here, so nothing is told. */
    public void loadAd(AdRequest request) {
    }
}
