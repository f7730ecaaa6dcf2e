// Stand-in for a purchase record of the Play Store billing service.
package com.cyleto.spintowinslots.util.iap;

public class Purchase {

    private final String sku;
    private final String orderId;
    private final String token;
    private final String developerPayload;

    /**
     * Takes its fields directly, whereas the billing sample's Purchase parses signed order JSON.
     */
    Purchase(String sku, String orderId, String token, String developerPayload) {
        this.sku = sku;
        this.orderId = orderId;
        this.token = token;
        this.developerPayload = developerPayload;
    }

    public String getSku() {
        return sku;
    }

    public String getOrderId() {
        return orderId;
    }

    public String getToken() {
        return token;
    }

    public String getDeveloperPayload() {
        return developerPayload;
    }
}
