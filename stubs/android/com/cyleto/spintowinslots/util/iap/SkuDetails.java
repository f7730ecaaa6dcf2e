// Stand-in for a product listing of the Play Store billing service.
package com.cyleto.spintowinslots.util.iap;

public class SkuDetails {

    private final String price;

    SkuDetails(String price) {
        this.price = price;
    }

    public String getPrice() {
        return price;
    }
}
