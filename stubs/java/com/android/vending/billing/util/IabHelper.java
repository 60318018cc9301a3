/*
 * Stand-in for Google Play's in-app billing helper, which is not rebuilt here. There is no store
 * behind it, so it answers unpaid: setup succeeds, inventory queries answer with what is owned
 * (nothing by default) and a purchase fails at once with no Purchase. Only a test's own call to
 * setProductSold sells a product: its purchase then succeeds with a Purchase signed by the key the
 * test gave, and the product stays owned.
 */
package com.android.vending.billing.util;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.util.Base64;

import org.json.JSONObject;

import java.security.PrivateKey;
import java.security.Signature;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class IabHelper {

    public static final int BILLING_RESPONSE_RESULT_OK = 0;
    public static final int BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE = 4;
    public static final int BILLING_RESPONSE_RESULT_ERROR = 6;
    public static final int BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED = 7;

    private static final String[] RESPONSE_DESCRIPTIONS = {
            "OK", "User Canceled", "Service Unavailable", "Billing Unavailable", "Item Unavailable",
            "Developer Error", "Error", "Item Already Owned", "Item Not Owned"
    };

    private static final Map<String, PrivateKey> productsSold = new HashMap<>();
    private static final Map<String, Purchase> purchasesOwned = new HashMap<>();

    public interface OnIabSetupFinishedListener {
        void onIabSetupFinished(IabResult result);
    }

    public interface QueryInventoryFinishedListener {
        void onQueryInventoryFinished(IabResult result, Inventory inv);
    }

    public interface OnIabPurchaseFinishedListener {
        void onIabPurchaseFinished(IabResult result, Purchase info);
    }

    public IabHelper(Context context, String base64PublicKey) {
    }

    /**
     * Sells the product from now on, its purchases signed with the given key. For tests only.
     */
    public static void setProductSold(String sku, PrivateKey signingKey) {
        productsSold.put(sku, signingKey);
    }

    /**
     * Back to nothing sold and nothing owned. For tests only.
     */
    public static void resetStore() {
        productsSold.clear();
        purchasesOwned.clear();
    }

    public static String getResponseDesc(int code) {
        if (code >= 0 && code < RESPONSE_DESCRIPTIONS.length) {
            return code + ":" + RESPONSE_DESCRIPTIONS[code];
        }
        return code + ":Unknown";
    }

    public void startSetup(OnIabSetupFinishedListener listener) {
        // Reports success before returning; the real helper reports only once the billing service
        // connects.
        listener.onIabSetupFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Setup successful."));
    }

    public void dispose() {
    }

    /**
     * No purchase screen is ever started, so no result belongs to this helper.
     */
    public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return false;
    }

    public void flagEndAsync() {
    }

    public void queryInventoryAsync(QueryInventoryFinishedListener listener) {
        queryInventoryAsync(false, null, listener);
    }

    public void queryInventoryAsync(boolean querySkuDetails, List<String> moreSkus, QueryInventoryFinishedListener listener) {
        Inventory inventory = new Inventory();
        for (Purchase purchase : purchasesOwned.values()) {
            inventory.addPurchase(purchase);
        }
        // Called before this returns, unlike the real helper, which queries on a background
        // thread.
        listener.onQueryInventoryFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Inventory refresh successful."), inventory);
    }

    public void launchPurchaseFlow(Activity activity, String sku, int requestCode, OnIabPurchaseFinishedListener listener, String extraData) {
        // No purchase screen is shown; the real helper reports after one, through
        // handleActivityResult.
        PrivateKey signingKey = productsSold.get(sku);
        if (signingKey == null) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_UNAVAILABLE, "Item not sold: " + sku), null);
            return;
        }
        if (purchasesOwned.containsKey(sku)) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED, "Item already owned: " + sku), null);
            return;
        }
        try {
            String json = new JSONObject().put("productId", sku).put("developerPayload", extraData).toString();
            Signature signer = Signature.getInstance("SHA1withRSA");
            signer.initSign(signingKey);
            signer.update(json.getBytes("UTF-8"));
            Purchase purchase = new Purchase(json, Base64.encodeToString(signer.sign(), Base64.NO_WRAP));
            purchasesOwned.put(sku, purchase);
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_OK, "Success"), purchase);
        } catch (Exception e) {
            listener.onIabPurchaseFinished(new IabResult(BILLING_RESPONSE_RESULT_ERROR, "Signing failed: " + e), null);
        }
    }
}
