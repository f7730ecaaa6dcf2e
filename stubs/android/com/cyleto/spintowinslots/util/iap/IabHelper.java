// Stand-in for the Play Store in-app billing service behind the app's IabHelper: every purchase ends unpaid unless a test says otherwise.
package com.cyleto.spintowinslots.util.iap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.UUID;

public class IabHelper {

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public static final String STAND_IN_PRICE = "$0.99";

    /** Purchases owned and not yet consumed, as the store keeps them. */
    private static final Map<String, Purchase> owned = new HashMap<String, Purchase>();
    private static volatile boolean nextPurchasePaid;
    private static volatile boolean billingAvailable = true;
    private static volatile StoreBackend storeBackend;

    /** The store's servers, which tell the game's server of each paid purchase: developer payload (the user id) and SKU. */
    public interface StoreBackend {
        void purchased(String developerPayload, String sku);
    }

    private boolean setupDone;
    private volatile boolean asyncInProgress;

    public IabHelper(Context context, String base64PublicKey) {
    }

    /** Test hook: the next purchase flow is paid (true) or cancelled (false, the default). Only tests call it. */
    public static void setNextPurchaseResult(boolean paid) {
        nextPurchasePaid = paid;
    }

    /** Test hook: false makes setup fail, as on a device without the Play Store (true by default). */
    public static void setBillingAvailable(boolean available) {
        billingAvailable = available;
    }

    /** Test hook: where paid purchases are reported (the stand-in game server in tests); null = nowhere. */
    public static void setStoreBackend(StoreBackend backend) {
        storeBackend = backend;
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        setupDone = billingAvailable;
        listener.onIabSetupFinished(billingAvailable ? new IabResult(0, "Setup successful.")
                : new IabResult(3, "Billing service unavailable on device."));
    }

    /** Owned purchases, and with querySkuDetails a listing at the stand-in price for each SKU asked about. */
    public Inventory queryInventory(boolean querySkuDetails, List<String> moreSkus) {
        checkSetupDone();
        Inventory inventory = new Inventory();
        synchronized (owned) {
            inventory.purchases.putAll(owned);
        }
        if (querySkuDetails && moreSkus != null) {
            for (String sku : moreSkus) {
                inventory.skuDetails.put(sku, new SkuDetails(STAND_IN_PRICE));
            }
        }
        return inventory;
    }

    /** Consumes an owned purchase of the SKU, if any, so it can be bought again; then runs onDone. */
    public void consumeSKU(Activity activity, String sku, Runnable onDone) {
        synchronized (owned) {
            owned.remove(sku);
        }
        onDone.run();
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener) {
        launchPurchaseFlow(activity, sku, requestCode, listener, "");
    }

    /** The result is delivered on a new thread, not the UI thread. */
    public void launchPurchaseFlow(Activity activity, final String sku, int requestCode,
                                   final OnIabPurchaseFinishedListener listener, final String extraData) {
        checkSetupDone();
        if (asyncInProgress) {
            throw new IllegalStateException("Can't launch the purchase of " + sku + ": another billing operation is in progress.");
        }
        asyncInProgress = true;
        final boolean paid = nextPurchasePaid;
        nextPurchasePaid = false;
        new Thread(new Runnable() {
            @Override
            public void run() {
                asyncInProgress = false;
                if (!paid) {
                    listener.onIabPurchaseFinished(new IabResult(1, "User canceled."), null);
                    return;
                }
                Purchase purchase = new Purchase(sku, "GPA.STAND-IN." + UUID.randomUUID(), UUID.randomUUID().toString(), extraData);
                boolean alreadyOwned;
                synchronized (owned) {
                    alreadyOwned = owned.containsKey(sku);
                    if (!alreadyOwned) {
                        owned.put(sku, purchase);
                    }
                }
                if (alreadyOwned) {
                    listener.onIabPurchaseFinished(new IabResult(7, "Item already owned."), null);
                } else {
                    StoreBackend backend = storeBackend;
                    if (backend != null) {
                        backend.purchased(extraData, sku);
                    }
                    listener.onIabPurchaseFinished(new IabResult(0, "Success"), purchase);
                }
            }
        }).start();
    }

    /** The stand-in opens no store screen, so no activity result is its own. */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
        asyncInProgress = false;
    }

    public void dispose() {
        setupDone = false;
    }

    private void checkSetupDone() {
        if (!setupDone) {
            throw new IllegalStateException("IabHelper is not set up.");
        }
    }
}
