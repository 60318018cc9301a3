/*
 * Loads a table of localized strings from an asset when initialize runs, and carries UI requests
 * (alerts, toasts, a progress dialog, opening a URL, a color picker) from any calling thread to
 * the main thread by packing a type code and its arguments into a Message bundle. UiHandler
 * unpacks each message by that code and drives the dialogs, stopping the game loop while an alert
 * or progress dialog is up and restarting it when it closes, and reports alert and color picker
 * events to NativeMethods. The activity, progress dialog and string map are static state shared by
 * all of these methods, so initialize must come before any other call.
 */
package elvatix.android.games.jnj3d;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.widget.Toast;

import com.opencsv.CSVReader;

import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.HashMap;
import java.util.Locale;

public class UiHelper
{
    
    private static GameActivity gameActivity;
    /**
     * Non-null while a progress dialog is showing; the show and hide handlers test it to drop
     * repeated shows and unmatched hides.
     */
    private static ProgressDialog progressDialog;
    private static UiHandler uiHandler;
    /**
     * Filled once by initialize, read by getLocalizedString, set to null by cleanup.
     */
    private static HashMap <String, String> stringMap;
    
    public static void initialize(GameActivity activity)
    {
        gameActivity = activity;
        progressDialog = null;
        uiHandler = new UiHandler(Looper.getMainLooper());
        
        stringMap = new HashMap <String, String>();
        
        // The asset's file name comes from a string resource, so each resource configuration can
        // point at a different table.
        String localizedStringsFile = gameActivity.getResources().getString(R.string.localized_strings);
        
        try {
            InputStream localizedStrings = gameActivity.getAssets().open(localizedStringsFile);
            InputStreamReader streamReader = new InputStreamReader(localizedStrings);
            // '=' separates key from value and '"' is the quote character; the trailing true is
            // opencsv's strictQuotes flag, under which characters outside quotes are dropped.
            CSVReader reader = new CSVReader(streamReader, '=', '"', true);
            
            for (String [] nextLine : reader.readAll()) {
                // A blank line or one with no '=' gives a one-element row and is skipped; for a
                // repeated key the later line wins.
                if (nextLine.length < 2) {
                    continue;
                }
                stringMap.put(nextLine[0], nextLine[1]);
            }
            
            reader.close();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }
    
    public static void cleanup()
    {
        // Requests still queued would reach the cleared activity, and a showing dialog would leak.
        uiHandler.removeCallbacksAndMessages(null);
        if (progressDialog != null) {
            progressDialog.dismiss();
        }
        gameActivity = null;
        progressDialog = null;
        stringMap = null;
    }
    
    public static void showToast(String toastMessage)
    {
        // Each posting method stores its type code under "UiMessageType" plus named arguments;
        // these keys must match the ones handleMessage reads.
        Message message = Message.obtain();
        Bundle messageData = message.getData();
        
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_SHOW_TOAST);
        messageData.putString("ToastMessage", toastMessage);
        uiHandler.sendMessage(message);
    }
    
    public static void showProgressDialog(String message)
    {
        // The text only matters when no dialog is already up; a second show before a hide is
        // dropped rather than stacked.
        Message uiThreadMessage = Message.obtain();
        Bundle messageData = uiThreadMessage.getData();
    
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_SHOW_PROGRESS_DIALOG);
        messageData.putString("ProgressDialogText", message);
        uiHandler.sendMessage(uiThreadMessage);
    }
    
    public static void hideProgressDialog()
    {
        // A single hide closes the dialog however many shows were posted.
        Message uiThreadMessage = Message.obtain();
        Bundle messageData = uiThreadMessage.getData();
    
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_HIDE_PROGRESS_DIALOG);
        uiHandler.sendMessage(uiThreadMessage);
    }
    
    public static void openUrl(String url)
    {
        Message message = Message.obtain();
        Bundle messageData = message.getData();
        
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_OPEN_URL);
        messageData.putString("OpenUrl", url);
        uiHandler.sendMessage(message);
    }
    
    public static void showAlert(String alertTitle, String alertMessage, String [] buttonTitles)
    {
        // buttonTitles must hold at least one entry, because handleShowAlert reads the first one
        // unconditionally.
        Message message = Message.obtain();        
        Bundle messageData = message.getData();
        
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_SHOW_ALERT);
        messageData.putString("AlertTitle", alertTitle);
        messageData.putString("AlertMessage", alertMessage);
        messageData.putStringArray("AlertButtons", buttonTitles);
        uiHandler.sendMessage(message);
    }
    
    public static void showColorPickerWithInitialColor(float red, float green, float blue)
    {
        // The components travel as floats and reach ColorPickerDialog.setInitialColor unchanged.
        Message message = Message.obtain();
        Bundle messageData = message.getData();
        
        messageData.putInt("UiMessageType", UiHandler.MESSAGE_TYPE_SHOW_COLOR_PICKER);
        messageData.putFloat("ColorPickerRed", red);
        messageData.putFloat("ColorPickerGreen", green);
        messageData.putFloat("ColorPickerBlue", blue);
        uiHandler.sendMessage(message);
    }
    
    public static float getPixelsPerDot()
    {
        // Runs on the caller's thread rather than through the handler: the view's width in pixels
        // divided by the renderer's viewport width, so a 1080-pixel view over a 540-wide viewport
        // gives 2.0.
        GameView gameView = gameActivity.getGameView();
        float viewportWidth = gameView.getGameRenderer().getViewportWidth();
        
        return gameView.getWidth() / viewportWidth;
    }
    
    public static String getPreferredLanguage()
    {
        // Returns the default locale's language code, such as "en".
        return Locale.getDefault().getLanguage();
    }
    
    public static String getLocalizedString(String key)
    {
        // A key that is absent or mapped to null comes back as itself, so untranslated text shows
        // the raw key; every lookup is logged at debug level.
        String localizedString = null;
        
        if (stringMap.containsKey(key)) {
            localizedString = stringMap.get(key);
            
            if (localizedString != null) {
                Log.d("UiHelper", "Localized String Key: " + key + "Value: " + localizedString);
                
                return localizedString;
            }
        } 
        
        Log.d("UiHelper", "Localized String not found");
        Log.d("UiHelper", "Localized String key: " + key);
        return key;
    }
    
    /**
     * Lives on the main looper; besides dispatching posted messages it is the color picker's
     * listener, passing the picker's events on to native code.
     */
    private static class UiHandler extends Handler implements ColorPickerDialog.Listener
    {
        /**
         * Codes need only be distinct within this handler, since SocialHelper uses its own handler
         * and bundle key.
         */
        public static final int MESSAGE_TYPE_SHOW_ALERT = 0;
        public static final int MESSAGE_TYPE_OPEN_URL = 1;
        public static final int MESSAGE_TYPE_SHOW_PROGRESS_DIALOG = 2;
        public static final int MESSAGE_TYPE_HIDE_PROGRESS_DIALOG = 3;
        public static final int MESSAGE_TYPE_SHOW_TOAST = 4;
        public static final int MESSAGE_TYPE_SHOW_COLOR_PICKER = 5;
        
        public UiHandler(Looper looper)
        {
            super(looper);
        }
        
        public void handleShowAlert(final String title, String message, final String [] buttons)
        {
            // Every close path (a button, Back, or a cancel) restarts the game loop, and title is
            // the value that identifies this alert in each native callback.
            AlertDialog.Builder builder = new AlertDialog.Builder(gameActivity);            
            builder.setTitle(title);
            builder.setMessage(message);
            
            builder.setCancelable(true);
            
            // A tap outside cancels the dialog without a button, so the loop resumes as for Back.
            builder.setOnCancelListener(new DialogInterface.OnCancelListener() {

                @Override
                public void onCancel(DialogInterface dialog)
                {
                    gameActivity.startGameLoop();
                }
            });
            
            builder.setOnKeyListener(new DialogInterface.OnKeyListener() {

                @Override
                public boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event)
                {
                    // Returning false leaves the key event unconsumed, so the dialog still handles
                    // Back itself.
                    if (keyCode == KeyEvent.KEYCODE_BACK) {
                        gameActivity.startGameLoop();
                    }
                    
                    return false;
                }
            });
            
            // The first title takes the negative slot, a second the positive and a third the
            // neutral; button clicks report index 0, 1 or 2, and titles beyond three are never
            // shown.
            builder.setNegativeButton(buttons[0], new DialogInterface.OnClickListener() {
               
                @Override
                public void onClick(DialogInterface dialog, int which)
                {
                    dialog.dismiss();
                    NativeMethods.onAlertButtonClicked(title, 0);
                    gameActivity.startGameLoop();
                }
            });
            
            int numButtons = buttons.length;
            if (numButtons >= 2) {
                builder.setPositiveButton(buttons[1], new DialogInterface.OnClickListener() {
                    
                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        NativeMethods.onAlertButtonClicked(title, 1);
                        gameActivity.startGameLoop();
                    }
                });
            }
            if (numButtons >= 3) {
                builder.setNeutralButton(buttons[2], new DialogInterface.OnClickListener() {

                    @Override
                    public void onClick(DialogInterface dialog, int which)
                    {
                        dialog.dismiss();
                        NativeMethods.onAlertButtonClicked(title, 2);
                        gameActivity.startGameLoop();
                    }
                });
            }
            
            // The loop is stopped before the dialog appears, so no listener can restart it before
            // it is paused; native code hears onAlertPresented only after show.
            gameActivity.stopGameLoop();
            builder.create().show();
            NativeMethods.onAlertPresented(title);
        }
        
        public void handleOpenURL(String url)
        {
            // The VIEW intent goes to whichever app handles the URI's scheme, such as a browser
            // for http.
            Uri uri = Uri.parse(url);
            Intent intent = new Intent(Intent.ACTION_VIEW, uri);
            gameActivity.startActivity(intent);
        }
        
        public void handleShowProgressDialog(String message)
        {
            // Only a show with no dialog up pauses the loop and creates one, keeping a single stop
            // per pause.
            if (progressDialog == null) {
                gameActivity.stopGameLoop();
                progressDialog = ProgressDialog.show(gameActivity, "", message);
            }
        }
        
        public void handleHideProgressDialog()
        {
            // A hide with no dialog up does nothing, so it never restarts a loop that this path
            // did not stop.
            if (progressDialog != null) {
                progressDialog.dismiss();
                progressDialog = null;
                gameActivity.startGameLoop();
            }
        }
        
        public void handleShowToast(String message)
        {
            // A toast does not pause the game loop, unlike the alert and progress dialog.
            Toast.makeText(gameActivity, message, Toast.LENGTH_SHORT).show(); 
        }
        
        public void handleShowColorPicker(float r, float g, float b)
        {
            // The game loop is left running here; the picker reports its lifecycle back through
            // this handler's listener methods.
            ColorPickerDialog cpd = new ColorPickerDialog(gameActivity);
            cpd.setListener(this);
            cpd.setInitialColor(r, g, b);
            cpd.show();
        }
        
        @Override
        public void handleMessage(Message message)
        {
            Bundle messageData = message.getData();
            
            // A message without the type key, or with an unknown code, is ignored; a missing
            // argument reaches its handler as null.
            if (messageData.containsKey("UiMessageType")) {
                int messageType = messageData.getInt("UiMessageType");
                                                
                switch (messageType) {
                    case MESSAGE_TYPE_SHOW_ALERT:
                        handleShowAlert(messageData.getString("AlertTitle"), 
                                        messageData.getString("AlertMessage"), 
                                        messageData.getStringArray("AlertButtons"));
                        break;
                        
                    case MESSAGE_TYPE_OPEN_URL:
                        handleOpenURL(messageData.getString("OpenUrl"));
                        break;
                        
                    case MESSAGE_TYPE_SHOW_PROGRESS_DIALOG:
                        handleShowProgressDialog(messageData.getString("ProgressDialogText"));
                        break;
                        
                    case MESSAGE_TYPE_HIDE_PROGRESS_DIALOG:
                        handleHideProgressDialog();
                        break;
                        
                    case MESSAGE_TYPE_SHOW_TOAST:
                        handleShowToast(messageData.getString("ToastMessage"));
                        break;
                        
                    case MESSAGE_TYPE_SHOW_COLOR_PICKER:
                        handleShowColorPicker(messageData.getFloat("ColorPickerRed"), 
                                              messageData.getFloat("ColorPickerGreen"), 
                                              messageData.getFloat("ColorPickerBlue"));
                        break;
                }
            }
        }
        
        @Override
        public void onColorPickerColorChanged(float r, float g, float b)
        {
            // We only care if the user presses done or cancel
        }

        @Override
        public void onColorPickerPresented()
        {
            NativeMethods.onColorPickerPresented();            
        }

        @Override
        public void onColorPickerDismissed()
        {
            NativeMethods.onColorPickerDismissed();
        }

        @Override
        public void onColorPickerConfirmed(float r, float g, float b)
        {
            // Only the confirmed color reaches native code; the changes passed to
            // onColorPickerColorChanged are dropped.
            NativeMethods.onColorPickerConfirmed(r, g, b);
        }

        @Override
        public void onColorPickerCancelled()
        {
            NativeMethods.onColorPickerCancelled();
        } 
    }
}
