package elvatix.android.games.jnj3d;

import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.util.Log;

public class AppRater
{
	private final static int DAYS_UNTIL_PROMPT = 2; //Min number of days since first launch before the prompt
	private final static int LAUNCHES_UNTIL_PROMPT = 5; //Min number of launches you want users to open your app before seeing prompt
	
	public static void appLaunched(Context context)
	{
		SharedPreferences prefs = context.getSharedPreferences("apprater", Context.MODE_PRIVATE);
		
		// Once the user declines, launches are no longer counted and the dialog never returns.
		if (prefs.getBoolean("dontshowagain", false))
			return;
		
		SharedPreferences.Editor editor = prefs.edit();
		
		// The count grows on every launch but is only stored when commit() runs below.
		long launch_count = prefs.getLong("launch_count", 0) + 1;
		editor.putLong("launch_count", launch_count);
		
		// A stored 0 means no first launch is recorded yet. The wait is 2*24*60*60*1000 =
		// 172,800,000 ms, which fits in an int.
		long date_firstLaunch = prefs.getLong("date_firstlaunch", 0);
		if (date_firstLaunch == 0)
		{
			date_firstLaunch = System.currentTimeMillis();
			editor.putLong("date_firstlaunch", date_firstLaunch);
		}
		
		//Wait at least n days before opening
		if (launch_count >= LAUNCHES_UNTIL_PROMPT)
			if (System.currentTimeMillis() >= date_firstLaunch + (DAYS_UNTIL_PROMPT * 24 * 60 * 60 * 1000))
				showRateDialog(context, editor);
		
		// Commits after showRateDialog() because the dialog only shows later, and its "Rate" and
		// "No, Thanks" commit again through the same editor.
		editor.commit();
	}
	
	public static void showRateDialog(final Context context, final SharedPreferences.Editor editor)
	{
		final String app_name = context.getResources().getString(R.string.app_name);
		final String app_package_name = context.getPackageName();
		
		AlertDialog.Builder builder = new AlertDialog.Builder(context);
		builder.setTitle("Rate " + app_name);
		builder.setMessage("If you enjoy using " + app_name + ", please take a moment to rate it. Thanks for your support!");
		
		builder.setPositiveButton("Rate " + app_name, new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				Uri uri = Uri.parse("market://details?id=" + app_package_name);
				try
				{
					context.startActivity(new Intent(Intent.ACTION_VIEW, uri));
					// Once the store has opened, the prompt does not return.
					if (editor != null)
					{
						editor.putBoolean("dontshowagain", true);
						editor.commit();
					}
				}
				catch (ActivityNotFoundException e)
				{
					Log.d("AppRater", "No app store to rate in");
				}
				dialog.dismiss();
			}
		});
		
		// Changes nothing, so the dialog reappears on every later launch once both limits are met.
		builder.setNeutralButton("Remind me later", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				dialog.dismiss();
			}
		});
		builder.setNegativeButton("No, Thanks", new DialogInterface.OnClickListener()
		{
			@Override
			public void onClick(DialogInterface dialog, int which)
			{
				// With a null editor, declining is not saved and the prompt keeps appearing.
				if (editor != null)
				{
					editor.putBoolean("dontshowagain", true);
					editor.commit();
				}
				dialog.dismiss();
			}
		});
		
		Log.d("AppRater", "Showing Dialog");
		builder.create().show();
	}
}
