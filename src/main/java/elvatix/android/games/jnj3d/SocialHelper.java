/*
 * Hands a share request from any calling thread to a handler on the main looper, which builds a
 * plain-text send intent from the subject, text and URL that NativeMethods supplies and opens a
 * chooser through the stored activity. initialize must run before share, because share posts to
 * the handler created there; cleanup clears only the activity reference and leaves the handler in
 * place.
 */
package elvatix.android.games.jnj3d;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.os.Message;

public class SocialHelper
{
    
    private static GameActivity gameActivity;
    private static SocialHandler socialHandler;
    
    public static void initialize(GameActivity activity)
    {
        gameActivity = activity;
        // Binding to the main looper makes handleMessage, and so startActivity, run on the UI
        // thread whichever thread called share.
        socialHandler = new SocialHandler(Looper.getMainLooper());
    }
    
    public static void cleanup()
    {
        gameActivity = null;
    }
    
    public static void share()
    {
        Message message = Message.obtain();
        Bundle messageData = message.getData();
        
        messageData.putInt("SocialMessageType", SocialHandler.MESSAGE_TYPE_SHARE);
        socialHandler.sendMessage(message);
    }
    
    private static class SocialHandler extends Handler {
       
        public static final int MESSAGE_TYPE_SHARE = 11;
        
        public SocialHandler(Looper looper)
        {
            super(looper);
        }
        
        public void handleShare()
        {
            String title = NativeMethods.getShareSubject();
            // Text and URL are joined by one space into the single body extra, so "Play now" and a
            // link become "Play now " followed by the link.
            String text = NativeMethods.getShareText() + " " + NativeMethods.getShareUrl();
            
            Intent intent = new Intent(Intent.ACTION_SEND);
            intent.setType("text/plain");
            intent.putExtra(Intent.EXTRA_SUBJECT, title);
            intent.putExtra(Intent.EXTRA_TEXT, text);            
            
            gameActivity.startActivity(Intent.createChooser(intent, "Share this game"));
        }
        
        @Override
        public void handleMessage(Message message)
        {
            Bundle data = message.getData();
            if (data.containsKey("SocialMessageType")) {
                
                int messageType = data.getInt("SocialMessageType");
                
                // Types other than the share code fall through the switch and are ignored.
                switch (messageType) {
                    case MESSAGE_TYPE_SHARE:
                        handleShare();
                        break;
                }
            }
        }   
    }
}
