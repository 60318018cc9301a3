/*
 * Declares the JNI entry points into the native game library, which the static initializer loads
 * when the class is first used. Lifecycle, frame and touch calls drive the native game, the
 * getters fetch configuration strings and numbers from it, and the on* methods report UI, ad,
 * purchase, color picker, alert and sign-in events back to it. A synchronized static native method
 * locks NativeMethods.class, so the synchronized calls made from the UI, render and loop threads
 * run one at a time; the getters are not synchronized and do not take that lock.
 */
package elvatix.android.games.jnj3d;

public class NativeMethods {

    public native static synchronized void initialize(float screenWidth, float screenHeight);
    public native static synchronized void resize(int width, int height);
    public native static synchronized void render();
    public native static synchronized void update(double dt);

    public native static synchronized void pause();
    public native static synchronized void resume();

    /**
     * Ids are pointer ids from GameView, and y is measured upward from the bottom of the view.
     */
    public native static synchronized void touchesBegan(int id, float x, float y);
    public native static synchronized void touchesMoved(int id, float x, float y);
    public native static synchronized void touchesEnded(int id, float x, float y);
    public native static synchronized void touchesCancelled(int id, float x, float y);

    public native static synchronized boolean handleBackButton();

    public native static synchronized void cleanup();

    public native static String getShareText();
    public native static String getShareSubject();
    public native static String getShareUrl();

    public native static int getUpdatesPerSecond();

    public native static String getAmazonAppKey();

    public native static String getMalai();
    
    public native static double getInterstitialTimeInterval();

    public native static String getTapdaqAppId();
    public native static String getTapdaqClientKey();

    public native static synchronized void onBannerAdShown();
    public native static synchronized void onBannerAdHidden();
    public native static synchronized void onBannerAdLoaded();
    public native static synchronized void onBannerAdFailed();

    public native static synchronized void onInterstitialAdStarted();
    public native static synchronized void onInterstitialAdFailed();
    public native static synchronized void onInterstitialAdEnded();

    public native static synchronized void onPurchaseCompleted(String productId);
    public native static synchronized void onPurchaseFailed(String productId);
    public native static synchronized void onPurchaseRestored(String productId);

    public native static synchronized void onColorPickerPresented();
    public native static synchronized void onColorPickerColorChanged(float r, float g, float b);
    public native static synchronized void onColorPickerConfirmed(float r, float g, float b);
    public native static synchronized void onColorPickerDismissed();
    public native static synchronized void onColorPickerCancelled();

    public native static synchronized void onAlertPresented(String id);
    public native static synchronized void onAlertButtonClicked(String id, int button);

    public native static synchronized void onGameNetworkSignOut();
    public native static synchronized void onGameNetworkSignInSucceeded();
    public native static synchronized void onGameNetworkSignInFailed();

    static {
        // If the library for "native_methods" cannot be loaded, class initialization fails and no
        // method here can be called.
        System.loadLibrary("native_methods");
    }

}
