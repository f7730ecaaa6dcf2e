// Stand-in for the result of a call to the Play Store billing service (response code 0 = OK).
package com.cyleto.spintowinslots.util.iap;

public class IabResult {

    private final int response;
    private final String message;

    public IabResult(int response, String message) {
        this.response = response;
        this.message = message + " (response " + response + ")";
    }

    public boolean isSuccess() {
        return response == 0;
    }

    public boolean isFailure() {
        return !isSuccess();
    }

    public int getResponse() {
        return response;
    }

    public String getMessage() {
        return message;
    }
}
