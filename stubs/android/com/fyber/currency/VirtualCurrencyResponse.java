// Stand-in for the Fyber SDK's VirtualCurrencyResponse (callers read nothing from it; the reward is credited server side).
package com.fyber.currency;

public class VirtualCurrencyResponse {
    public VirtualCurrencyResponse() {
    }
}
