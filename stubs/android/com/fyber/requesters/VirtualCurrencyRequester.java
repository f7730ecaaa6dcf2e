// Stand-in for the Fyber SDK's VirtualCurrencyRequester (asks the currency server for the reward of a finished video).
package com.fyber.requesters;

import android.os.Handler;
import android.os.Looper;

import com.fyber.currency.VirtualCurrencyResponse;

public class VirtualCurrencyRequester {

    private final VirtualCurrencyCallback callback;

    private VirtualCurrencyRequester(VirtualCurrencyCallback callback) {
        this.callback = callback;
    }

    public static VirtualCurrencyRequester create(VirtualCurrencyCallback callback) {
        return new VirtualCurrencyRequester(callback);
    }

    void request() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                callback.onSuccess(new VirtualCurrencyResponse());
            }
        });
    }
}
