// Stand-in for the Fyber SDK's AdFormat (kind of ad an ad intent opens).
package com.fyber.ads;

import android.content.Context;
import android.content.Intent;

public enum AdFormat {
    OFFER_WALL, REWARDED_VIDEO;

    private static final String EXTRA = "com.fyber.ads.AD_FORMAT";

    public static AdFormat fromIntent(Intent intent) {
        return valueOf(intent.getStringExtra(EXTRA));
    }

    /** The intent that opens an ad of this format (see AdActivity). */
    public Intent intent(Context context) {
        return new Intent(context, AdActivity.class).putExtra(EXTRA, name());
    }
}
