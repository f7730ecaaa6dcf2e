// Stand-in for the Fyber SDK's VirtualCurrencyCallback (answer of the virtual currency server after a rewarded video).
package com.fyber.requesters;

import com.fyber.currency.VirtualCurrencyErrorResponse;
import com.fyber.currency.VirtualCurrencyResponse;

public interface VirtualCurrencyCallback {
    void onRequestError(RequestError requestError);
    void onSuccess(VirtualCurrencyResponse response);
    void onError(VirtualCurrencyErrorResponse errorResponse);
}
