/*
 * Checks PurchaseHelper's purchase and restore flows against the billing helper's store. Each test
 * builds RSA keys, so the store signs with one key and native code exposes a public key that
 * either matches it or does not. Outcomes are read from the toast shown and from the product names
 * passed to the native purchase calls.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.app.ProgressDialog;

import com.android.vending.billing.util.IabHelper;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.security.KeyPair;
import java.security.KeyPairGenerator;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Base64;
import java.util.Collections;
import java.util.List;

public class PurchaseTest extends GameTestBase {

    private static KeyPair newKeyPair() throws Exception {
        KeyPairGenerator generator = KeyPairGenerator.getInstance("RSA");
        generator.initialize(1024);
        return generator.generateKeyPair();
    }

    /** The store sells the product; the engine's key is the store's, or another one. */
    private static void sell(String product, boolean engineKeyMatches) throws Exception {
        // Fresh 1024-bit keys are generated for each sale, so no key is shared between tests.
        KeyPair storeKeys = newKeyPair();
        IabHelper.setProductSold(product, storeKeys.getPrivate());
        KeyPair engineKeys = engineKeyMatches ? storeKeys : newKeyPair();
        // The engine key is exposed as the Base64 of its encoded public key.
        ShadowNativeMethods.malai = Base64.getEncoder().encodeToString(engineKeys.getPublic().getEncoded());
    }

    /**
     * Collects the first argument of every recorded call with that name, which is the product
     * name.
     */
    private static List<String> argumentOf(String call) {
        List<String> products = new ArrayList<>();
        for (Object[] arguments : ShadowNativeMethods.argumentsOf(call)) {
            products.add((String) arguments[0]);
        }
        return products;
    }

    @Test
    public void unpaidPurchaseFails() {
        PurchaseHelper.purchaseItem("gold");
        idle();
        assertEquals("Purchase Failed", ShadowToast.getTextOfLatestToast());
        // A product the store does not sell fails with an empty product name, not with the name
        // that was asked for.
        assertEquals(Arrays.asList(""), argumentOf("onPurchaseFailed"));
    }

    @Test
    public void soldPurchaseCompletes() throws Exception {
        sell("gold", true);
        PurchaseHelper.purchaseItem("gold");
        idle();
        assertEquals("Purchase Successful!", ShadowToast.getTextOfLatestToast());
        assertEquals(Arrays.asList("gold"), argumentOf("onPurchaseCompleted"));
    }

    @Test
    public void purchaseSignedWithAnotherKeyTellsNativeNothing() throws Exception {
        sell("gold", false);
        PurchaseHelper.purchaseItem("gold");
        idle();
        // A signature that does not verify tells native code nothing, neither success nor failure.
        assertEquals(Collections.emptyList(), ShadowNativeMethods.callNames());
    }

    @Test
    public void restoreAfterRequestItemsRestoresTheOwnedProducts() throws Exception {
        sell("gold", true);
        PurchaseHelper.purchaseItem("gold");
        // Only products named in requestItems are checked on restore: gold is owned and restored,
        // gems is not owned.
        PurchaseHelper.requestItems(new String[]{"gold", "gems"});
        PurchaseHelper.restorePurchases();
        idle();
        assertEquals(Arrays.asList("gold"), argumentOf("onPurchaseRestored"));
        assertEquals("Restore Successful", ShadowToast.getTextOfLatestToast());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog);
        // The restore shows a progress dialog and dismisses it when the restore finishes.
        assertFalse(progress.isShowing());
    }

    @Test
    public void restoreNeedsRequestItemsAndOwnedCorrectlySignedProducts() throws Exception {
        // Without a prior requestItems, restore fails with the generic error toast.
        PurchaseHelper.restorePurchases();
        idle();
        assertEquals("Something went wrong. Try again later.", ShadowToast.getTextOfLatestToast());

        PurchaseHelper.requestItems(new String[]{"gold"});
        PurchaseHelper.restorePurchases();
        idle();
        assertEquals("Nothing to restore", ShadowToast.getTextOfLatestToast());

        sell("gold", false);
        // A product signed with another key does not count as owned, so the restore still finds
        // nothing.
        PurchaseHelper.purchaseItem("gold");
        PurchaseHelper.restorePurchases();
        idle();
        assertEquals("Nothing to restore", ShadowToast.getTextOfLatestToast());
        assertEquals(Collections.emptyList(), argumentOf("onPurchaseRestored"));
    }
}
