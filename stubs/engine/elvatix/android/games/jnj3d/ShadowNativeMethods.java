/*
 * Stand-in for the native engine and renderer behind NativeMethods (libnative_methods), which are
 * not part of this project and are not rebuilt. This Robolectric shadow replaces NativeMethods'
 * static initializer, so no native library is loaded; it records every call that the Java side
 * makes, with its arguments and in order, and answers the getters from values that a run may set.
 * robolectric.properties names it, so every Robolectric run uses it.
 */
package elvatix.android.games.jnj3d;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * Static fields hold one call log and one set of answers, shared by every caller and kept until
 * reset() clears the log and restores the defaults: 60 updates per second, back button not handled
 * and every string null. Each engine call goes through record(), which stores the name and then
 * the boxed arguments in one array, under the list's lock. callNames, argumentsOf and
 * describeCalls read under that same lock and return new lists; describeCalls trims the brackets
 * from Arrays.toString, so a resize to 640 by 480 reads resize(640, 480). The five getters answer
 * from the fields without recording, while handleBackButton both records and answers.
 */
@Implements(NativeMethods.class)
public class ShadowNativeMethods {

    private static final List<Object[]> calls = new ArrayList<>();

    public static volatile String shareSubject;
    public static volatile String shareText;
    public static volatile String shareUrl;
    public static volatile int updatesPerSecond = 60;
    public static volatile boolean backButtonHandled;
    /** The billing key; nothing unless a run sets one. */
    public static volatile String malai;

    /** Forgets the calls and sets the answers back to their defaults. */
    public static void reset() {
        synchronized (calls) {
            calls.clear();
        }
        shareSubject = null;
        shareText = null;
        shareUrl = null;
        updatesPerSecond = 60;
        backButtonHandled = false;
        malai = null;
    }

    private static void record(String name, Object... arguments) {
        Object[] call = new Object[arguments.length + 1];
        call[0] = name;
        System.arraycopy(arguments, 0, call, 1, arguments.length);
        synchronized (calls) {
            calls.add(call);
        }
    }

    /** The names of the calls so far, in order. */
    public static List<String> callNames() {
        List<String> names = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                names.add((String) call[0]);
            }
        }
        return names;
    }

    /** The arguments of each call of the given name so far, in order. */
    public static List<Object[]> argumentsOf(String name) {
        List<Object[]> result = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                if (call[0].equals(name)) {
                    result.add(Arrays.copyOfRange(call, 1, call.length));
                }
            }
        }
        return result;
    }

    /** Every call so far as name(arguments), in order. */
    public static List<String> describeCalls() {
        List<String> lines = new ArrayList<>();
        synchronized (calls) {
            for (Object[] call : calls) {
                String arguments = Arrays.toString(Arrays.copyOfRange(call, 1, call.length));
                lines.add(call[0] + "(" + arguments.substring(1, arguments.length() - 1) + ")");
            }
        }
        return lines;
    }

    @Implementation
    protected static void __staticInitializer__() {
    }

    @Implementation
    protected static void initialize(float screenWidth, float screenHeight) {
        record("initialize", screenWidth, screenHeight);
    }

    @Implementation
    protected static void resize(int width, int height) {
        record("resize", width, height);
    }

    @Implementation
    protected static void render() {
        record("render");
    }

    @Implementation
    protected static void update(double dt) {
        record("update", dt);
    }

    @Implementation
    protected static void pause() {
        record("pause");
    }

    @Implementation
    protected static void resume() {
        record("resume");
    }

    @Implementation
    protected static void touchesBegan(int id, float x, float y) {
        record("touchesBegan", id, x, y);
    }

    @Implementation
    protected static void touchesMoved(int id, float x, float y) {
        record("touchesMoved", id, x, y);
    }

    @Implementation
    protected static void touchesEnded(int id, float x, float y) {
        record("touchesEnded", id, x, y);
    }

    @Implementation
    protected static void touchesCancelled(int id, float x, float y) {
        record("touchesCancelled", id, x, y);
    }

    @Implementation
    protected static boolean handleBackButton() {
        record("handleBackButton");
        return backButtonHandled;
    }

    @Implementation
    protected static void cleanup() {
        record("cleanup");
    }

    @Implementation
    protected static String getShareText() {
        return shareText;
    }

    @Implementation
    protected static String getShareSubject() {
        return shareSubject;
    }

    @Implementation
    protected static String getShareUrl() {
        return shareUrl;
    }

    @Implementation
    protected static int getUpdatesPerSecond() {
        return updatesPerSecond;
    }

    @Implementation
    protected static String getMalai() {
        return malai;
    }

    @Implementation
    protected static void onBannerAdFailed() {
        record("onBannerAdFailed");
    }

    @Implementation
    protected static void onInterstitialAdFailed() {
        record("onInterstitialAdFailed");
    }

    @Implementation
    protected static void onPurchaseCompleted(String productId) {
        record("onPurchaseCompleted", productId);
    }

    @Implementation
    protected static void onPurchaseFailed(String productId) {
        record("onPurchaseFailed", productId);
    }

    @Implementation
    protected static void onPurchaseRestored(String productId) {
        record("onPurchaseRestored", productId);
    }

    @Implementation
    protected static void onColorPickerPresented() {
        record("onColorPickerPresented");
    }

    @Implementation
    protected static void onColorPickerConfirmed(float r, float g, float b) {
        record("onColorPickerConfirmed", r, g, b);
    }

    @Implementation
    protected static void onColorPickerDismissed() {
        record("onColorPickerDismissed");
    }

    @Implementation
    protected static void onColorPickerCancelled() {
        record("onColorPickerCancelled");
    }

    @Implementation
    protected static void onAlertPresented(String id) {
        record("onAlertPresented", id);
    }

    @Implementation
    protected static void onAlertButtonClicked(String id, int button) {
        record("onAlertButtonClicked", id, button);
    }

    @Implementation
    protected static void onGameNetworkSignOut() {
        record("onGameNetworkSignOut");
    }

    @Implementation
    protected static void onGameNetworkSignInSucceeded() {
        record("onGameNetworkSignInSucceeded");
    }

    @Implementation
    protected static void onGameNetworkSignInFailed() {
        record("onGameNetworkSignInFailed");
    }
}
