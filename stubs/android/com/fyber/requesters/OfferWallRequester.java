// Stand-in for the Fyber SDK's OfferWallRequester (the offer wall opens as an AdActivity).
package com.fyber.requesters;

import android.content.Context;

import com.fyber.ads.AdFormat;

public class OfferWallRequester {

    private final RequestCallback callback;

    private OfferWallRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static OfferWallRequester create(RequestCallback callback) {
        return new OfferWallRequester(callback);
    }

    public OfferWallRequester closeOnRedirect(boolean close) {
        return this;
    }

    public void request(Context context) {
        RewardedVideoRequester.answer(context, callback, AdFormat.OFFER_WALL);
    }
}
