/*
 * Loads TrueType fonts from the assets path fonts/<name>.ttf and caches each Typeface by name in a
 * static map, so each font file is read from assets at most once per process.
 */
package com.cyleto.spintowinslots.util;

import android.content.Context;
import android.graphics.Typeface;

import java.util.HashMap;
import java.util.Map;

public class CustomFonts {
    
    private static Map<String, Typeface> fontMap = new HashMap<String, Typeface>();

    public static Typeface getFontNamed(Context context, String fontName)
            throws Exception {
        Typeface myTypeface = null;
        // A hit returns the stored Typeface; a miss builds it from the application context's
        // assets, e.g. "Title" reads fonts/Title.ttf, and stores it.
        if (fontMap.containsKey(fontName)) {
            myTypeface = fontMap.get(fontName);
        } else {
            myTypeface = Typeface.createFromAsset(context
                    .getApplicationContext().getAssets(), "fonts/" + fontName
                    + ".ttf");
            fontMap.put(fontName, myTypeface);
        }
        return myTypeface;
    }
    
}
