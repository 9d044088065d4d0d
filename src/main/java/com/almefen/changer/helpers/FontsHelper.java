/*
 * Loads the font.ttf asset once per instance and exposes it through the public font field.
 */
package com.almefen.changer.helpers;

import android.content.Context;
import android.graphics.Typeface;

public class FontsHelper {

    public Typeface font;

    public FontsHelper(Context context) {
        this.font = Typeface.createFromAsset(context.getAssets(), "font.ttf");
    }

}
