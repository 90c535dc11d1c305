// Stand-in for Google Play billing (a payment service, not rebuilt here): setup succeeds and every
// purchase is refused, unless a test has called allowPurchasesForTest(true).
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import java.util.HashMap;
import java.util.Map;

public class IabHelper {
    private static final int RESULT_OK = 0;
    private static final int RESULT_USER_CANCELED = 1;
    private static final int RESULT_ITEM_NOT_OWNED = 8;

    private static boolean purchasesAllowed;
    private static int orderCount;

    private final Map<String, Purchase> owned = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase purchase);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inventory);
    }

    public interface OnConsumeFinishedListener {
        void onConsumeFinished(Purchase purchase, IabResult result);
    }

    // Test hook only: nothing in the app or the stubs calls it.
    public static void allowPurchasesForTest(boolean allow) {
        purchasesAllowed = allow;
    }

    /**
     * The key is ignored, so no purchase signature is ever verified, unlike the real helper, which
     * checks purchases against it.
     */
    public IabHelper(Context context, String base64PublicKey) {
    }

    public void enableDebugLogging(boolean enable, String tag) {
    }

    /**
     * Setup reports success at once without binding to any billing service, whereas the real
     * helper can report that billing is unavailable.
     */
    public void startSetup(OnIabSetupFinishedListener listener) {
        listener.onIabSetupFinished(new IabResult(RESULT_OK, "Setup successful."));
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode,
                                   OnIabPurchaseFinishedListener listener, String developerPayload) {
        if (!purchasesAllowed) {
            listener.onIabPurchaseFinished(
                    new IabResult(RESULT_USER_CANCELED, "Purchase cancelled: billing is not available"), null);
            return;
        }
        orderCount++;
        Purchase purchase = new Purchase(sku, developerPayload, "TEST-ORDER-" + orderCount);
        owned.put(sku, purchase);
        listener.onIabPurchaseFinished(new IabResult(RESULT_OK, "Success"), purchase);
    }

    // Purchases finish at once, so no activity result ever belongs to this helper.
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    /**
     * The inventory holds only what this instance bought, not the account's purchases from Play.
     */
    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        listener.onQueryInventoryFinished(new IabResult(RESULT_OK, "Inventory refresh successful."),
                new Inventory(new HashMap<>(owned)));
    }

    public void consumeAsync(Purchase purchase, OnConsumeFinishedListener listener) {
        if (purchase == null || owned.remove(purchase.getSku()) == null) {
            listener.onConsumeFinished(purchase, new IabResult(RESULT_ITEM_NOT_OWNED, "Item not owned"));
            return;
        }
        listener.onConsumeFinished(purchase, new IabResult(RESULT_OK, "Successful consume"));
    }

    public void dispose() {
        owned.clear();
    }
}
