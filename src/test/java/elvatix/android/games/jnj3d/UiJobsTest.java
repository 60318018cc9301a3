/*
 * Checks the dialogs, toasts, intents and callbacks that UiHelper, SocialHelper, AppRater and
 * AdvertisementHelper produce for native code. The helpers post to the main thread, so each call
 * is followed by idle before it is checked. Alerts and the progress dialog stop the game loop
 * while they are shown and start it again when they close. The color picker reports presented,
 * then confirmed or cancelled, then dismissed. The rate prompt depends on the launch count and the
 * first-launch time kept in the apprater preferences.
 */
package elvatix.android.games.jnj3d;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.view.KeyEvent;
import android.widget.Button;
import android.widget.SeekBar;
import android.widget.TextView;

import org.junit.Test;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;

public class UiJobsTest extends GameTestBase {

    /**
     * Shows an alert with the given button labels and returns the newest alert dialog.
     */
    private AlertDialog showAlert(String... buttons) {
        UiHelper.showAlert("Quit?", "Leave the game?", buttons);
        idle();
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void alertReportsTheClickedButtonAndPausesTheLoopMeanwhile() {
        // The surface is started first so that the game loop is running before the alert stops it.
        startSurface();
        AlertDialog alert = showAlert("No", "Yes");
        assertTrue(alert.isShowing());
        assertEquals("Quit?", shadowOf(alert).getTitle().toString());
        assertEquals("Leave the game?", shadowOf(alert).getMessage().toString());
        assertFalse(loopRunning());
        assertArrayEquals(new Object[]{"Quit?"}, ShadowNativeMethods.argumentsOf("onAlertPresented").get(0));

        alert.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertFalse(alert.isShowing());
        // The positive button is the second label, so it reports index 1. Closing the alert starts
        // the loop again.
        assertArrayEquals(new Object[]{"Quit?", 1}, ShadowNativeMethods.argumentsOf("onAlertButtonClicked").get(0));
        assertTrue(loopRunning());
    }

    @Test
    public void alertShowsOneToThreeButtonsAndBackOrCancelReportsNone() {
        String[][] buttonSets = {{"OK"}, {"No", "Yes"}, {"No", "Yes", "Later"}};
        // Labels map in order to the negative, positive and neutral buttons, and slots beyond the
        // label count stay hidden. Clicking the last label reports its index, length - 1.
        int[] androidButtons = {AlertDialog.BUTTON_NEGATIVE, AlertDialog.BUTTON_POSITIVE, AlertDialog.BUTTON_NEUTRAL};
        for (String[] buttons : buttonSets) {
            AlertDialog alert = showAlert(buttons);
            for (int i = 0; i < 3; ++i) {
                Button button = alert.getButton(androidButtons[i]);
                if (i < buttons.length) {
                    assertEquals(buttons[i], button.getText().toString());
                } else {
                    assertTrue(button == null || button.getVisibility() != Button.VISIBLE);
                }
            }
            alert.getButton(androidButtons[buttons.length - 1]).performClick();
            idle();
            List<Object[]> clicks = ShadowNativeMethods.argumentsOf("onAlertButtonClicked");
            assertEquals(buttons.length - 1, clicks.get(clicks.size() - 1)[1]);
        }

        startSurface();
        AlertDialog alert = showAlert("OK");
        // Back closes the alert without reporting a button, so the click count stays at the three
        // clicks from the loop above, while the loop still restarts.
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        alert.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_UP, KeyEvent.KEYCODE_BACK));
        idle();
        assertFalse(alert.isShowing());
        assertTrue(loopRunning());
        assertEquals(3, ShadowNativeMethods.argumentsOf("onAlertButtonClicked").size());

        showAlert("OK").cancel();
        idle();
        assertTrue(loopRunning());
    }

    @Test
    public void toastShowsTheTextAndOpenUrlStartsAView() {
        UiHelper.showToast("Saved");
        UiHelper.openUrl("https://example.com/help");
        idle();
        assertEquals("Saved", ShadowToast.getTextOfLatestToast());
        Intent view = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, view.getAction());
        assertEquals("https://example.com/help", view.getDataString());
    }

    @Test
    public void progressDialogPairsWithTheLoop() {
        startSurface();
        UiHelper.showProgressDialog("Loading");
        // A second request while the dialog is showing adds no new dialog.
        UiHelper.showProgressDialog("Loading again");
        idle();
        assertEquals(1, ShadowDialog.getShownDialogs().size());
        Dialog progress = ShadowDialog.getLatestDialog();
        assertTrue(progress instanceof ProgressDialog && progress.isShowing());
        assertFalse(loopRunning());

        UiHelper.hideProgressDialog();
        idle();
        assertFalse(progress.isShowing());
        assertTrue(loopRunning());

        activity.stopGameLoop();
        // With the loop stopped and no dialog showing, hiding again does not start the loop.
        UiHelper.hideProgressDialog();
        idle();
        assertFalse(loopRunning());
    }

    private Dialog showColorPicker() {
        // Channels from 0 to 1 map onto sliders from 0 to 255 and are rounded: 0.5 × 255 = 127.5
        // gives 128.
        UiHelper.showColorPickerWithInitialColor(0.5f, 0f, 1f);
        idle();
        return ShadowDialog.getLatestDialog();
    }

    private static String label(Dialog picker, int id) {
        return ((TextView) picker.findViewById(id)).getText().toString();
    }

    @Test
    public void colorPickerConfirmsTheSlidersColour() {
        Dialog picker = showColorPicker();
        assertTrue(picker instanceof ColorPickerDialog && picker.isShowing());
        assertEquals(Arrays.asList("onColorPickerPresented"), ShadowNativeMethods.callNames());
        SeekBar red = picker.findViewById(R.id.color_picker_red_slider);
        assertEquals(128, red.getProgress());
        assertEquals("128", label(picker, R.id.color_picker_red_value));
        assertEquals("0", label(picker, R.id.color_picker_green_value));
        assertEquals("255", label(picker, R.id.color_picker_blue_value));

        red.setProgress(51);
        assertEquals("51", label(picker, R.id.color_picker_red_value));
        ColorDrawable swatch = (ColorDrawable) picker.findViewById(R.id.color_picker_color_view).getBackground();
        assertEquals(Color.rgb(51, 0, 255), swatch.getColor());

        picker.findViewById(R.id.color_picker_done).performClick();
        idle();
        assertEquals(Arrays.asList("onColorPickerPresented", "onColorPickerConfirmed", "onColorPickerDismissed"),
                ShadowNativeMethods.callNames());
        Object[] confirmed = ShadowNativeMethods.argumentsOf("onColorPickerConfirmed").get(0);
        // Slider 51 converts back to 51 / 255 = 0.2 for the confirmed red channel.
        assertEquals(0.2f, (float) confirmed[0], 0.0001f);
        assertEquals(0f, (float) confirmed[1], 0.0001f);
        assertEquals(1f, (float) confirmed[2], 0.0001f);
    }

    @Test
    public void colorPickerCancelAndBackReportCancelledThenDismissed() {
        List<String> cancelled = Arrays.asList("onColorPickerPresented", "onColorPickerCancelled", "onColorPickerDismissed");
        showColorPicker().findViewById(R.id.color_picker_cancel).performClick();
        idle();
        assertEquals(cancelled, ShadowNativeMethods.callNames());

        ShadowNativeMethods.reset();
        Dialog picker = showColorPicker();
        // Back on the picker reports the same cancelled-then-dismissed pair as the cancel button.
        picker.onBackPressed();
        idle();
        assertFalse(picker.isShowing());
        assertEquals(cancelled, ShadowNativeMethods.callNames());
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void localizedStringsLanguageAndPixelsPerDot() {
        assertEquals("Play", UiHelper.getLocalizedString("play"));
        // A key with no localized string returns the key itself.
        assertEquals("no_such_key", UiHelper.getLocalizedString("no_such_key"));
        assertEquals(Locale.getDefault().getLanguage(), UiHelper.getPreferredLanguage());
        startSurface();
        // At xhdpi there are 2 pixels per dot, matching GameRenderer's viewport of pixels over
        // density.
        assertEquals(2.0f, UiHelper.getPixelsPerDot(), 0.001f);
    }

    @Test
    public void shareStartsAChooserOfTheEnginesText() {
        ShadowNativeMethods.shareSubject = "New record";
        ShadowNativeMethods.shareText = "I scored 42";
        ShadowNativeMethods.shareUrl = "https://example.com/game";
        SocialHelper.share();
        idle();
        Intent chooser = shadowOf(activity).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, send.getAction());
        assertEquals("text/plain", send.getType());
        assertEquals("New record", send.getStringExtra(Intent.EXTRA_SUBJECT));
        // The shared text is the engine's text and its URL joined by one space.
        assertEquals("I scored 42 https://example.com/game", send.getStringExtra(Intent.EXTRA_TEXT));
    }

    /**
     * Returns the alert that this launch showed, or null if the newest alert is still the one from
     * before.
     */
    private AlertDialog launch() {
        AlertDialog before = ShadowAlertDialog.getLatestAlertDialog();
        AppRater.appLaunched(activity);
        AlertDialog latest = ShadowAlertDialog.getLatestAlertDialog();
        return latest == before ? null : latest;
    }

    private void firstLaunchDaysAgo(int days) {
        SharedPreferences prefs = activity.getSharedPreferences("apprater", 0);
        // Moves the stored first-launch time back by whole days, 24 × 60 × 60 × 1000 ms each.
        prefs.edit().putLong("date_firstlaunch", System.currentTimeMillis() - days * 24L * 60 * 60 * 1000).commit();
    }

    @Test
    public void ratePromptAfterFiveLaunchesAndTwoDaysOpensTheStoreOnce() {
        firstLaunchDaysAgo(3);
        // The launch during setup counts as the first, so launches 2 to 4 show nothing and the
        // fifth, three days in, shows the prompt.
        for (int launch = 2; launch <= 4; ++launch) {
            assertNull(launch());
        }
        AlertDialog prompt = launch();
        assertEquals("Rate Game", shadowOf(prompt).getTitle().toString());
        // With activity checks on, an intent that no activity resolves starts nothing, so the
        // rating is not recorded and the prompt returns on the next launch.
        shadowOf(activity.getApplication()).checkActivities(true);
        prompt.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        assertNull(shadowOf(activity).getNextStartedActivity());

        shadowOf(activity.getApplication()).checkActivities(false);
        launch().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle();
        Intent store = shadowOf(activity).getNextStartedActivity();
        // With checks off the store listing for this package opens, after which the prompt never
        // shows again.
        assertEquals("market://details?id=elvatix.android.games.jnj3d", store.getDataString());
        assertNull(launch());
    }

    @Test
    public void ratePromptWaitsTwoDaysThenRemindsUntilDeclined() {
        firstLaunchDaysAgo(1);
        // Within the first day, even six launches show no prompt; after two days it shows.
        for (int launch = 2; launch <= 6; ++launch) {
            assertNull(launch());
        }
        firstLaunchDaysAgo(2);
        // The neutral button postpones the prompt to the next launch, and the negative button
        // stops it for good.
        launch().getButton(AlertDialog.BUTTON_NEUTRAL).performClick();
        idle();
        launch().getButton(AlertDialog.BUTTON_NEGATIVE).performClick();
        idle();
        assertNull(launch());
    }

    @Test
    public void adsReportFailureAtOnce() {
        AdvertisementHelper.showBanner();
        AdvertisementHelper.showInterstitialAd();
        // Both ads report failure at once, and the banner bounds are four zeros.
        assertEquals(Arrays.asList("onBannerAdFailed", "onInterstitialAdFailed"), ShadowNativeMethods.callNames());
        assertArrayEquals(new float[4], AdvertisementHelper.getBannerBounds(), 0f);
    }
}
