/*
 * Shows a screen that asks for permission to post notifications, then moves on to the onboarding
 * screen or the menu depending on a stored flag. The Allow button goes through three states. First
 * it asks the system for POST_NOTIFICATIONS on API 33 and later. After a denial it is relabelled,
 * and the next press opens the app's notification settings. Once
 * Key_Has_Pressed_Allow_Notification is stored as true, it simply moves on. The Later button moves
 * on at once, and each choice logs a ChoiceNotification event when analytics is available.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldador.themelodymaster.pmf.R;

public class ChoiceNotificationActivity extends AppCompatActivity implements View.OnClickListener
{
	public static final String LOG_TAG = "learntomaster";

	/**
	 * Static, so it survives recreation of this activity, such as a rotation, for the life of the
	 * process. It is set only in onRequestPermissionsResult on a denial and is never cleared here.
	 */
	private static boolean hasDeniedSystemPrompt = false;//Used for Android 33 permissions

	/**
	 * Assigned in onCreate from the package-named preferences file; onResume, onClick and the
	 * permission callbacks all read or write through it.
	 */
	private static SharedPreferences sharedPrefs;
	private boolean isOnBoarding ;
	private Button allowButton;
	private Button skipButton;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
		setContentView(R.layout.choice_notification);

		sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);

		// Read once at creation; goToNextPage uses it to choose between the onboarding screen and
		// the menu.
		isOnBoarding = sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);

		allowButton = findViewById(R.id.allow_button);
		allowButton.setOnClickListener(this);

		skipButton = findViewById(R.id.later_button);
		skipButton.setOnClickListener(this);
	}

	@Override
	protected void onResume()
	{
		super.onResume();

		// The label only changes after a denial, and not once Allow just moves on. Recreating the
		// screen would otherwise show the first-time text again.
		if (!hasDeniedSystemPrompt || sharedPrefs.getBoolean("Key_Has_Pressed_Allow_Notification", MenuActivity.defaultHasPressedAllowNotification))
			return;

		allowButton.setText(R.string.allow_last_chance);

	}

	public void onClick(View v)
	{
		if (v.getId() == R.id.allow_button)
		{
			// A stored allow flag means permission was granted or settings were already opened, so
			// Allow now only moves on.
			if (sharedPrefs.getBoolean("Key_Has_Pressed_Allow_Notification", MenuActivity.defaultHasPressedAllowNotification))
			{
				// Finishing first keeps this screen off the back stack; finish only schedules the
				// close, so the following startActivity still runs.
				finish();
				goToNextPage();
			}
			else
			{
				// Set after a system denial, so a second Allow press goes to the settings screen
				// instead of asking again.
				if (hasDeniedSystemPrompt)
				{
					goToGoogleApp();
				}
				else
				{
					if (SplashScreenActivity.mFirebaseAnalytics != null)
					{
						Bundle params = new Bundle();
						params.putString("Allow", "TRUE");
						SplashScreenActivity.mFirebaseAnalytics.logEvent("ChoiceNotification", params);
					}

					// Below API 33 notifications need no grant, so requestPermissions moves on.
					requestPermissions();
				}
			}
		}
		else if (v.getId() == R.id.later_button)
		{
			if (SplashScreenActivity.mFirebaseAnalytics != null)
			{
				Bundle params = new Bundle();
				params.putString("Allow", "FALSE");
				SplashScreenActivity.mFirebaseAnalytics.logEvent("ChoiceNotification", params);
			}

			finish();
			goToNextPage();
		}
	}

	private void goToNextPage()
	{
		if (isOnBoarding)
		{
			Intent myIntent = new Intent(this, OnBoardingActivity.class);
			startActivity(myIntent);
		}
		else
		{
			Intent myIntent = new Intent(this, MenuActivity.class);
			startActivity(myIntent);
		}

	}

	/**
	 * From API 26 (Oreo) the intent opens the app's own notification settings; older versions open
	 * the general app details page. The allow flag is stored as soon as settings open, whatever
	 * the user does there, so the next Allow press takes the first branch in onClick.
	 */
	private void goToGoogleApp()
	{
		if (SplashScreenActivity.mFirebaseAnalytics != null)
		{
			Bundle params = new Bundle();
			params.putString("Allow", "GoogleApp");
			SplashScreenActivity.mFirebaseAnalytics.logEvent("ChoiceNotification", params);
		}

		Intent intent = new Intent();
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O)
		{
			intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);//Open the Notification permission settings
			intent.putExtra(Settings.EXTRA_APP_PACKAGE, this.getPackageName());
		} else//Less than API 26 Oreo
		{
			intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
			intent.addCategory(Intent.CATEGORY_DEFAULT);
			intent.setData(Uri.parse("package:" + this.getPackageName()));
		}

		startActivity(intent);

		SharedPreferences.Editor editor = sharedPrefs.edit();
		editor.putBoolean("Key_Has_Pressed_Allow_Notification", true);
		// commit writes synchronously, so the flag is on disk before the label changes.
		editor.commit();

		allowButton.setText(R.string.next);
	}

	@Override
	public void onWindowFocusChanged(boolean hasFocus)
	{
		super.onWindowFocusChanged(hasFocus);
		if (hasFocus)
		{
			setImmersiveStickyMode();
		}
	}

	/**
	 * Hides the status and navigation bars; swiping brings them back only for a short time.
	 * onWindowFocusChanged reapplies this each time the window regains focus, for example after a
	 * dialog closes.
	 */
	public void setImmersiveStickyMode()
	{
		getWindow().getDecorView().setSystemUiVisibility
				(View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
						| View.SYSTEM_UI_FLAG_FULLSCREEN
						| View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
	}

	//****************************  Android 33 Permissions  ***********************************
	private void requestPermissions()
	{
		// 33 is the first API level where POST_NOTIFICATIONS must be granted at runtime.
		if (Build.VERSION.SDK_INT >= 33)
		{
			//Start requesting the permissions
			if (ContextCompat.checkSelfPermission(this, "android.permission.POST_NOTIFICATIONS") != PackageManager.PERMISSION_GRANTED)
			{
				// True when the user has denied once before but has not blocked further prompts.
				if (ActivityCompat.shouldShowRequestPermissionRationale(this, "android.permission.POST_NOTIFICATIONS"))
				{
					showExplanation("Permission Needed", "The app needs permission to send helpful piano notifications to your device", "android.permission.POST_NOTIFICATIONS", 2);
					goToGoogleApp();
				}
				else
				{
					// The request code 2 must match the case in onRequestPermissionsResult; the
					// answer arrives there asynchronously.
					requestPermission("android.permission.POST_NOTIFICATIONS", 2);
				}
			}
			else//Have permission
			{
				Log.v(LOG_TAG, "Notifications already granted. Move on");

				if (SplashScreenActivity.mFirebaseAnalytics != null)
				{
					Bundle params = new Bundle();
					params.putString("Allow", "TRUE");
					SplashScreenActivity.mFirebaseAnalytics.logEvent("ChoiceNotification", params);
				}

				finish();
				goToNextPage();
			}//end else - Have permission
		}//end if - Android version >= 33
		else
		{
			// Below API 33 there is nothing to grant, so the screen moves on at once.
			finish();
			goToNextPage();
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults)
	{
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode)
		{

			case 2:
			{
				// An empty grantResults array, as when the request is interrupted, is treated as a
				// denial.
				if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
				{
					Toast.makeText(this, "Permission Granted!", Toast.LENGTH_SHORT).show();

					SharedPreferences.Editor editor = sharedPrefs.edit();
					editor.putBoolean("Key_Has_Pressed_Allow_Notification", true);
					editor.commit();

					allowButton.setText(R.string.next);
					// After a grant there is nothing left to skip; Allow, now showing next, moves
					// on through the first branch of onClick.
					skipButton.setVisibility(View.INVISIBLE);
				}
				else
				{
					Toast.makeText(this, "Permission Denied!", Toast.LENGTH_SHORT).show();

					hasDeniedSystemPrompt = true;
					allowButton.setText(R.string.allow_last_chance);
				}
				break;
			}
		}
	}//end onRequestPermissionsResult

	/**
	 * Builds a dialog with only an OK button, which requests the permission again with the same
	 * code. Cancelling the dialog makes no request.
	 */
	private void showExplanation(String title,
	                             String message,
	                             final String permission,
	                             final int permissionRequestCode)
	{
		AlertDialog.Builder builder = new AlertDialog.Builder(this, R.style.MyAlertDialogStyle);
		builder.setTitle(title)
				.setMessage(message)
				.setPositiveButton(android.R.string.ok, new DialogInterface.OnClickListener()
				{
					public void onClick(DialogInterface dialog, int id)
					{
						requestPermission(permission, permissionRequestCode);
					}
				});

		AlertDialog dialog = builder.create();
		dialog.show();
	}//end showExplanation

	private void requestPermission(String permissionName, int permissionRequestCode)
	{
		ActivityCompat.requestPermissions(this, new String[]{permissionName}, permissionRequestCode);
	}//end requestPermission

}//end class
