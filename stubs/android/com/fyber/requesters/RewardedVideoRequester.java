// Stand-in for the Fyber SDK's RewardedVideoRequester (a video opens as an AdActivity; when it ends the currency requester is asked).
package com.fyber.requesters;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.fyber.Fyber;
import com.fyber.ads.AdFormat;

public class RewardedVideoRequester {

    private static VirtualCurrencyRequester pending;

    private final RequestCallback callback;
    private VirtualCurrencyRequester currencyRequester;

    private RewardedVideoRequester(RequestCallback callback) {
        this.callback = callback;
    }

    public static RewardedVideoRequester create(RequestCallback callback) {
        return new RewardedVideoRequester(callback);
    }

    public RewardedVideoRequester withVirtualCurrencyRequester(VirtualCurrencyRequester requester) {
        currencyRequester = requester;
        return this;
    }

    /**
     * The flag is ignored: unlike the Fyber SDK, no completion message is shown.
     */
    public RewardedVideoRequester notifyUserOnCompletion(boolean notify) {
        return this;
    }

    public void request(Context context) {
        pending = currencyRequester;
        answer(context, callback, AdFormat.REWARDED_VIDEO);
    }

    /** Called by AdActivity when a video has been shown. */
    public static void videoCompleted() {
        VirtualCurrencyRequester requester = pending;
        pending = null;
        if (requester != null) {
            requester.request();
        }
    }

    static void answer(final Context context, final RequestCallback callback, final AdFormat format) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                // Never calls onAdNotAvailable, unlike the Fyber SDK: once started, every request
                // gets an ad.
                if (Fyber.isStarted()) {
                    callback.onAdAvailable(format.intent(context));
                } else {
                    callback.onRequestError(new RequestError("Fyber was not started"));
                }
            }
        });
    }
}
