package elvatix.android.games.jnj3d;

/**
 * A placeholder helper class that shows no ads and reports every ad request as failed.
 */
public class AdvertisementHelper {
	/**
	 * Reference to the GameActivity that was used for initialization of this class.
	 */
	private static GameActivity gameActivity;

	/**
	 * Initializes this class.
	 * 
	 * @param gameActivity GameActivity to use for initialization.
	 */
	public static void initialize(GameActivity gameActivity) {
		// Kept in a static field, so cleanup() must clear it to stop the activity being held after
		// it is gone.
		AdvertisementHelper.gameActivity = gameActivity;
	}

	/**
	 * Cleans-up any objects or variables stored in a static context.
	 */
	public static void cleanup() {
		gameActivity = null;
	}

	/**
	 * Does nothing; no banner is used.
	 */
	public static void initializeBannerAtTop() {}

	/**
	 * Does nothing; no banner is used.
	 */
	public static void initializeBannerAtBottom() {}

	/**
	 * Returns whether all ads are disabled.
	 * 
	 * @return Always true.
	 */
	public static boolean areAdsDisabled() {
		// Callers can rely on this never turning true, since disableAds() does nothing.
		return true;
	}

	/**
	 * Does nothing; ads are always disabled.
	 */
	public static void disableAds() {}

	/**
	 * Reports to native code that the banner ad failed.
	 */
	public static void showBanner() {
		// Failure is reported right away so native code never waits for a banner that will never
		// load.
		NativeMethods.onBannerAdFailed();
	}

	/**
	 * Does nothing; no banner is used.
	 */
	public static void hideBanner() {}

	/**
	 * Returns the bounds of the ad banner.
	 * 
	 * @return Array of four zero bounds.
	 */
	public static float[] getBannerBounds() {
		// Four zeros describe an empty area, leaving no space reserved for a banner.
		return new float[4];
	}

	/**
	 * Does nothing; no interstitial ads are used.
	 */
	public static void initializeInterstitialAds() {}

	/**
	 * Does nothing; no interstitial ads are used.
	 */
	public static void loadInterstitialAd() {}

	/**
	 * Reports to native code that the interstitial ad failed.
	 */
	public static void showInterstitialAd() {
		// Reported as failed at once so native code moves on without waiting for an interstitial.
		NativeMethods.onInterstitialAdFailed();
	}

	/**
	 * Does nothing.
	 * 
	 * @param timeDelta Time since last update.
	 */
	public static void update(double timeDelta) {}

	/**
	 * Function that should be called when the main activity is paused.
	 */
	public static void onPause() {}

	/**
	 * Function that should be called when the main activity is resumed.
	 */
	public static void onResume() {}

    public static void onConfigurationChanged()
    {}
}
