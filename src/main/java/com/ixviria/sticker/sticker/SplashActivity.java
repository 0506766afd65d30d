/*
 * Shows a splash layout for two seconds, then routes the user based on stored preferences. Users
 * with a remembered login go to MenuActivity with the saved credentials and branch details;
 * everyone else goes to LoginActivity. The stored version string is compared with
 * cf.getApkVersion. Some mismatches open apkUpdatePopupAlert instead, which offers the store page
 * or continues to the login screen.
 */
package com.ixviria.sticker.sticker;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.preference.PreferenceManager;

import com.ixviria.sticker.LoginActivity;
import com.ixviria.sticker.R;
import com.ixviria.sticker.common.CommonFunctions;
import com.ixviria.sticker.zebra.MenuActivity;

public class SplashActivity extends Activity
{
	private CommonFunctions cf = null;
		
	/** Called when the activity is first created. */
	@Override 
	protected void onCreate(Bundle savedInstanceState) 
	{ 
		super.onCreate(savedInstanceState); 
		setContentView(R.layout.splash);
		cf = new CommonFunctions(SplashActivity.this);

		final Handler handler = new Handler();
		handler.postDelayed(new Runnable() 
		{ 
			public void run()
			{
				SharedPreferences pref = PreferenceManager.getDefaultSharedPreferences(SplashActivity.this);
				// Missing preferences default to empty strings, which is what the empty checks
				// below look for.
				String isSaveChecked = pref.getString("isSave", "");
				String version = pref.getString("version", "");
				String loginId = pref.getString("loginid","");
				String password = pref.getString("password","");
				String brid = pref.getString("brid","");
				String brname = pref.getString("brname","");
				String user = pref.getString("user","");
				String ip = pref.getString("ip","");

				Intent intent =  new Intent(SplashActivity.this, MenuActivity.class);
				
				intent.putExtra("brid", brid);
				intent.putExtra("brname", brname);
				intent.putExtra("user", user);
				intent.putExtra("ip", ip);
				intent.putExtra("loginid", loginId);
				intent.putExtra("password", password);
				
				// With a remembered login, a stored version equal to or below the installed one
				// goes straight to the menu. For example, stored 5 with installed 6 goes to the
				// menu. A higher stored version, or none at all, shows the update prompt with
				// login as the fallback.
				if(isSaveChecked.equalsIgnoreCase("true"))
				{
					if(!version.equalsIgnoreCase(""))
					{
						if(Integer.parseInt(version) == cf.getApkVersion())
						{
							startActivity(intent);
							finish();
						}
						else if(cf.getApkVersion() > Integer.parseInt(version))
						{
							startActivity(intent);
							finish();
						}
						else
						{
							Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
							apkUpdatePopupAlert(loginIntent);
						}
					}
					else
					{
						Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);
						apkUpdatePopupAlert(loginIntent);
					}
				}
				else
				{
					Intent loginIntent = new Intent(SplashActivity.this, LoginActivity.class);

					// Without a remembered login, any version difference in either direction shows
					// the update prompt, while a missing version goes straight to login.
					if(!version.equalsIgnoreCase(""))
					{
						if(Integer.parseInt(version) == cf.getApkVersion())
						{
							startActivity(loginIntent);
							finish();
						}
						else
						{
							apkUpdatePopupAlert(loginIntent);
						}
					}
					else
					{
						startActivity(loginIntent);
						finish();
					}

				}


			} 
		}, 2000); 

	} 

	public void apkUpdatePopupAlert(final Intent nextIntent) 
	{
		try
		{
			AlertDialog.Builder builder = new AlertDialog.Builder(SplashActivity.this);
			builder.setMessage(
					"New version of this app is available, please update this app to get new features."
					)
					.setTitle("Alert!");
			// Yes opens the store page and leaves the splash open. If no activity can open the
			// page, a popup is shown and the splash finishes.
			builder.setPositiveButton(
					"Yes",
					new DialogInterface.OnClickListener() 
					{
						public void onClick(DialogInterface dialog, int id) 
						{
							try
							{
								Intent intent = new Intent (Intent.ACTION_VIEW , Uri.parse("https://play.google.com/apps/testing/com.ixviria.sticker"));
								startActivity(intent);
							}
							catch (Exception e)
							{
								cf.showCommonPopup("Alert!", "There is some error to redirecting play store, please try again", "OK");
								finish();
							}
						}
					});

			builder.setNegativeButton("Cancel",
					new DialogInterface.OnClickListener() {
						public void onClick(DialogInterface dialog, int id) 
						{
							// Cancel continues to the given screen; only a null intent finishes
							// the splash instead.
							if(nextIntent != null)
							{
								startActivity(nextIntent);
							}
							else
							{
								finish();
							}
						}
					});
			final AlertDialog alert = builder.create();
			alert.show();
		}
		catch (Exception e) 
		{
			cf.showCommonPopup("Alert!", e.toString()+"", "OK");
		}
	}
}
