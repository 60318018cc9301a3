/*
 * Runs in-app billing through an IabHelper owned by a Handler on the main looper. The public
 * static methods pack each request into a Message bundle with a type key and send it to that
 * handler, so requestItems, purchaseItem and restorePurchases can be called from any thread but
 * are handled on the UI thread in the order sent. GooglePurchaseHandler keeps an availability flag
 * that is set once billing setup succeeds, remembers the SKU list from the last item query for
 * later restores, and reports verified results to native code. initialize must come first, and
 * activity results must be forwarded through handleActivityResult for purchase results to reach
 * IabHelper.
 */
package elvatix.android.games.jnj3d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;

import com.android.vending.billing.util.IabHelper;
import com.android.vending.billing.util.IabResult;
import com.android.vending.billing.util.Inventory;
import com.android.vending.billing.util.Purchase;
import com.android.vending.billing.util.Security;

import java.util.ArrayList;
import java.util.UUID;

public class PurchaseHelper {

    /**
     * Dispatches bundle messages by the PurchaseMessageType key; a message without that key or
     * with an unknown type is ignored.
     */
    private static abstract class PurchaseHandler extends Handler {
        public static final int MESSAGE_TYPE_REQUEST_ITEMS = 0;
        public static final int MESSAGE_TYPE_PURCHASE_ITEM = 1;
        public static final int MESSAGE_TYPE_RESTORE_PURCHASES = 2;

        PurchaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            Bundle bundle = msg.getData();
            if (bundle.containsKey("PurchaseMessageType")) {
                int type = bundle.getInt("PurchaseMessageType");
                switch (type) {
                    case MESSAGE_TYPE_REQUEST_ITEMS: {
                        String[] products = bundle.getStringArray("RequestItemsSkus");
                        handleRequestItems(products);
                    }
                    break;

                    case MESSAGE_TYPE_PURCHASE_ITEM: {
                        String product = bundle.getString("ProductId");
                        handlePurchaseItem(product);
                    }
                    break;

                    case MESSAGE_TYPE_RESTORE_PURCHASES: {
                        handleRestorePurchases();
                    }
                    break;
                }
            }
        }

        public abstract void initialize();
        public abstract void cleanup();
        public abstract void onResume();
        public abstract boolean handleActivityResult(int requestCode, int resultCode, Intent data);
        public abstract void handleRequestItems(String[] items);
        public abstract void handlePurchaseItem(String item);
        public abstract void handleRestorePurchases();

    }

    private static class GooglePurchaseHandler extends PurchaseHandler {
        /**
         * Set after an item query finishes, whether it succeeded or failed; restores refuse to run
         * until then.
         */
        private boolean productsQueried;
        /**
         * SKUs from the last requestItems call; restores check only these SKUs.
         */
        private ArrayList<String> products;
        /**
         * Works as a busy flag: it becomes true once setup succeeds, is cleared while an item
         * query runs and set again in that query's callback, and is checked by every request
         * before it starts.
         */
        private boolean iabCallAvailable;
        private IabHelper iabHelper;

        public GooglePurchaseHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void initialize() {
            productsQueried = false;
            // The key from the native getter is given to IabHelper here and is later used by
            // Security.verifyPurchase to check signatures.
            iabHelper = new IabHelper(gameActivity, NativeMethods.getMalai());
            try {
                // Setup completes asynchronously, so requests that arrive before this listener
                // runs find iabCallAvailable false and are skipped or rejected with a toast.
                iabHelper.startSetup(new IabHelper.OnIabSetupFinishedListener() {
                    public void onIabSetupFinished(IabResult result) {
                        if (!result.isSuccess()) {
                            Log.d("GameActivity", "Problem setting up In-app Billing: " + result);
                        } else {
                            Log.d("GameActivity", "In-app Billing setup complete");
                            iabCallAvailable = true;
                        }
                    }
                });
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void cleanup() {
            products = null;
            productsQueried = false;
            iabCallAvailable = false;
            if (iabHelper != null) {
                iabHelper.dispose();
                iabHelper = null;
            }
        }

        @Override
        public void onResume() {

        }

        /**
         * Only request code 10121, the one passed to launchPurchaseFlow, is handled, and every
         * other code returns false. If the purchase screen returns no data, flagEndAsync ends
         * IabHelper's in-progress operation so that later calls are not blocked by it.
         */
        @Override
        public boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
            if (requestCode == 10121) {
                Log.d("GameActivity", "onActivityResult(" + requestCode + "," + resultCode + "," + data + ")");
                if (iabHelper == null) {
                    Log.d("GameActivity", "IabHelper is null");
                    return false;
                } else {
                    if (data != null) {
                        return iabHelper.handleActivityResult(requestCode, resultCode, data);
                    } else {
                        iabHelper.flagEndAsync();
                    }
                }
            }
            return false;
        }

        @Override
        public void handleRequestItems(String[] items) {
            if (iabCallAvailable) {
                iabCallAvailable = false;
                products = new ArrayList<>();
                for (int i = 0; i < items.length; i++) {
                    products.add(items[i]);
                }
                // The true argument asks for SKU details of the listed products along with the
                // owned purchases.
                iabHelper.queryInventoryAsync(true, products, new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory info) {
                        // Returns early if cleanup disposed the helper while the query was
                        // running, which also leaves iabCallAvailable false.
                        if (iabHelper == null) {
                            return;
                        }
                        if (result.isSuccess()) {
                            Log.d("GameActivity", "Querying Items Successful");
                            productsQueried = true;
                        } else {
                            Log.d("GameActivity", "Querying Items Failed " + IabHelper.getResponseDesc(result.getResponse()));
                            productsQueried = true;
                        }
                        iabCallAvailable = true;
                    }
                });
            }
        }

        @Override
        public void handlePurchaseItem(String item) {
            if (iabCallAvailable) {
                // A random payload is attached to the purchase and compared with the one that
                // comes back, so only the result of this launch is accepted.
                final String payLoad = UUID.randomUUID().toString();
                iabHelper.launchPurchaseFlow(gameActivity, item, 10121, new IabHelper.OnIabPurchaseFinishedListener() {
                    public void onIabPurchaseFinished(IabResult result, Purchase info) {
                        Log.d("GameActivity", "Purchase Listener Called");

                        if (info == null) {
                            Log.d("GameActivity", "Info is null?");
                        } else {
                            Log.d("GameActivity", "Info obtained");
                        }

                        // Success reaches native code only when both the signature check and the
                        // payload match pass; if either fails, nothing is reported and no toast is
                        // shown.
                        if (result.isSuccess()) {
                            Log.d("GameActivity", "Purchase successful");
                            if (Security.verifyPurchase(NativeMethods.getMalai(), info.getOriginalJson(), info.getSignature())) {
                                if (payLoad.compareTo(info.getDeveloperPayload()) == 0) {
                                    UiHelper.showToast("Purchase Successful!");
                                    NativeMethods.onPurchaseCompleted(info.getSku());
                                }
                            }
                        } else {
                            int resultCode = result.getResponse();
                            Log.d("GameActivity", "Purchase failed" + IabHelper.getResponseDesc(resultCode));

                            // An already-owned item gets its own toast pointing the player to
                            // restore; either failure toast is followed by onPurchaseFailed, with
                            // an empty SKU when no purchase info came back.
                            if (resultCode == IabHelper.BILLING_RESPONSE_RESULT_ITEM_ALREADY_OWNED) {
                                UiHelper.showToast("Item previously purchased! Try restoring!");
                            } else {
                                UiHelper.showToast("Purchase Failed");
                            }
                            if (info != null) {
                                NativeMethods.onPurchaseFailed(info.getSku());
                            } else {
                                Log.d("GameActivity", "Purchase info is null?");
                                NativeMethods.onPurchaseFailed("");
                            }
                        }
                    }
                }, payLoad);
            } else { //IAB call is unavailable
                UiHelper.showToast("IAB Call Unavailable. Try again later.");

            }
        }

        /**
         * The progress dialog shown here is hidden as the last step of the callback on every path,
         * including failure.
         */
        @Override
        public void handleRestorePurchases() {
            if (iabCallAvailable) {
                UiHelper.showProgressDialog("Please Wait...");
                iabHelper.queryInventoryAsync(new IabHelper.QueryInventoryFinishedListener() {
                    public void onQueryInventoryFinished(IabResult result, Inventory inv) {
                        Log.d("GameActivity", "Restore Listener Called");
                        if (result.isSuccess()) {
                            // Without a finished item query there is no SKU list to check, so the
                            // player is told to try again later.
                            if (productsQueried) {
                                boolean itemFound = false;
                                if (products != null) {
                                    int count = products.size();
                                    if (count > 0) {
                                        // Each owned SKU whose signature verifies is reported
                                        // separately, and one such SKU is enough for the success
                                        // toast; with the list {a, b} where only b is owned and
                                        // valid, b is reported and "Restore Successful" is shown.
                                        for (String product : products) {
                                            if (inv.hasPurchase(product)) {
                                                Purchase info = inv.getPurchase(product);
                                                if (Security.verifyPurchase(NativeMethods.getMalai(), info.getOriginalJson(), info.getSignature())) {
                                                    NativeMethods.onPurchaseRestored(product);
                                                    itemFound = true;
                                                }
                                            }
                                        }
                                    }
                                }
                                if (itemFound) {
                                    UiHelper.showToast("Restore Successful");
                                } else {
                                    UiHelper.showToast("Nothing to restore");
                                }
                            } else {
                                UiHelper.showToast("Something went wrong. Try again later.");
                            }
                        } else {
                            Log.d("GameActivity", "Restore Failed - " + IabHelper.getResponseDesc(result.getResponse()));
                            UiHelper.showToast("Restore Failed!");
                        }
                        UiHelper.hideProgressDialog();
                    }
                });
            } else {
                UiHelper.showToast("IAB Call Unavailable. Try again later.");
            }
        }
    }

    private static GameActivity gameActivity;
    private static PurchaseHandler purchaseHandler;

    public static void initialize(GameActivity gameActivity) {
        PurchaseHelper.gameActivity = gameActivity;
        // The handler is bound to the main looper, so requests are handled on the UI thread
        // whatever thread sends them.
        purchaseHandler = new GooglePurchaseHandler(Looper.getMainLooper());
        purchaseHandler.initialize();
    }

    /**
     * Disposes the billing helper before dropping the references; a second call finds
     * purchaseHandler null and only clears the fields.
     */
    public static void cleanup() {
        if (purchaseHandler != null) {
            purchaseHandler.cleanup();
        }
        purchaseHandler = null;
        gameActivity = null;
    }

    public static void onResume() {
        purchaseHandler.onResume();
    }

    public static boolean handleActivityResult(int requestCode, int resultCode, Intent data) {
        return purchaseHandler.handleActivityResult(requestCode, resultCode, data);
    }

    public static void requestItems(String[] products) {
        // Message.obtain takes a message from the pool and getData returns its bundle, creating
        // one if needed; the request fields travel in that bundle rather than in the message's
        // what or arg fields.
        Message message = Message.obtain();
        Bundle bundle = message.getData();
        bundle.putInt("PurchaseMessageType", PurchaseHandler.MESSAGE_TYPE_REQUEST_ITEMS);
        bundle.putStringArray("RequestItemsSkus", products);
        purchaseHandler.sendMessage(message);
    }

    public static void purchaseItem(String product) {
        Message message = Message.obtain();
        Bundle bundle = message.getData();
        bundle.putInt("PurchaseMessageType", PurchaseHandler.MESSAGE_TYPE_PURCHASE_ITEM);
        bundle.putString("ProductId", product);
        purchaseHandler.sendMessage(message);
    }

    public static void restorePurchases() {
        Message message = Message.obtain();
        Bundle bundle = message.getData();
        bundle.putInt("PurchaseMessageType", PurchaseHandler.MESSAGE_TYPE_RESTORE_PURCHASES);
        purchaseHandler.sendMessage(message);
    }

}
