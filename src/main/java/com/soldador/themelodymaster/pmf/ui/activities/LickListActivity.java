/*
 * Shows a full-screen, searchable list for choosing a chord lick, with a banner ad for non-premium
 * users. LickListAdapter supplies the rows and sample playback. Each edit of the search box passes
 * the lowercased text to adapter.filter. On open, the list scrolls to the index held by
 * LicksActivity. On leaving, whether by back, pause or stop, it repeatedly sets
 * LicksActivity.isStopDesired and stops sounds every 50 ms until LicksActivity.isPlaying reads
 * false.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.ListActivity;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

public class LickListActivity extends ListActivity implements View.OnClickListener
{
	private EditText editText;
	private ListView listView;
	private LickListAdapter adapter;
	private SoundManager soundManager;

	private AdView admobAdView;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		requestWindowFeature(Window.FEATURE_NO_TITLE);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.custom_list);

		editText = findViewById(R.id.editTextInput);

		View backArrowView = findViewById(R.id.back_arrow_view);
		backArrowView.setOnClickListener(this);

		soundManager = SoundManager.getInstance(LickListActivity.this);

		listView = findViewById(android.R.id.list);
		listView.setFastScrollEnabled(true);

		adapter = new LickListAdapter(this);
		listView.setAdapter(adapter);

		TextView listTextView = findViewById(R.id.listTextView);
		listTextView.setText("Select Chord Lick");

		// Scroll to the currently selected lick once the list is laid out
		listView.clearFocus();
		// Posting defers setSelection until the list has been attached and laid out, so the scroll
		// to the current lick takes effect.
		listView.post(new Runnable()
		{
			@Override
			public void run()
			{
				listView.setSelection(LicksActivity.getLickNamesIdx());
			}
		});

		editText.addTextChangedListener(new TextWatcher()
		{
			public void onTextChanged(CharSequence theWatchedText, int start, int before, int count)
			{
			}

			public void beforeTextChanged(CharSequence theWatchedText, int start, int count, int after)
			{
			}

			public void afterTextChanged(Editable theWatchedText)
			{
				// Reads the box itself rather than the callback argument; both hold the same text.
				// The adapter always receives the query in lowercase under the device locale.
				String text = editText.getText().toString().toLowerCase(Locale.getDefault());
				Log.v("LickListActivity", " searchString:" + text + " theWatchedText:" + theWatchedText.toString());
				adapter.filter(text);
			}
		});

		// Create the adView//Admob
		admobAdView = new AdView(this);
		admobAdView.setAdUnitId("ca-app-pub-0000000000000000/0000000000"); //Admob ad unit ID
		admobAdView.setAdSize(AdSize.BANNER);
		RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, // width

				RelativeLayout.LayoutParams.WRAP_CONTENT); // height
		adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);

		RelativeLayout relativeLayout = findViewById(R.id.ad_layout);
		relativeLayout.addView(admobAdView, adParams);//add the layout parameters second

		// 50 dp is converted to pixels for the current screen; at density 2.0 the ad area becomes
		// 100 px tall.
		final int adLayoutHeightPx = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 50, getResources().getDisplayMetrics());
		relativeLayout.getLayoutParams().height = adLayoutHeightPx;

		// Checked once at creation. Premium users keep the empty 50 dp area, but no ad request is
		// made.
		if (!MenuActivity.isPremiumVersion)
		{
			loadGoogleAds();
		}
	}

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id)
	{
		Log.v("onListItemClick", "onListItemClick position:" + position);
		super.onListItemClick(l, v, position, id);
	}

	/**
	 * Stops the adapter's sample and all sounds, then waits for LicksActivity's playback to end
	 * before finishing. The loop runs on the calling thread and returns only once isPlaying reads
	 * false, checking again every 50 ms.
	 */
	public void goBack()
	{
		if (adapter != null)
		{
			adapter.stopSample();
		}

		if (soundManager != null)
		{
			soundManager.stopSounds();
		}

		// isStopDesired and stopSounds are repeated on every pass, so a stop that is missed
		// between checks is sent again.
		while (LicksActivity.isPlaying)
		{
			LicksActivity.isStopDesired = true;
			if (soundManager != null)
			{
				soundManager.stopSounds();
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}//End while

		finish();
	}//end goBack

	@Override
	public void onBackPressed()
	{
		goBack();
		super.onBackPressed();
	}

	@Override
	public void onPause()
	{
		Log.v("LickListActivity", "onPause called.");

		// The same wait runs before super.onPause, so playback has ended by the time the activity
		// pauses.
		while (LicksActivity.isPlaying)
		{
			LicksActivity.isStopDesired = true;
			if (soundManager != null)
			{
				soundManager.stopSounds();
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}//End while

		super.onPause();
	}

	@Override
	public void onStop()
	{

		Log.v("LickListActivity", "onStop called.");
		// Repeats the wait for the case where the activity stops without pausing playback first.
		while (LicksActivity.isPlaying)
		{
			LicksActivity.isStopDesired = true;
			if (soundManager != null)
			{
				soundManager.stopSounds();
			}
			try
			{
				Thread.sleep(50);
			}
			catch (InterruptedException e)
			{
				e.printStackTrace();
			}
		}//End while

		super.onStop();
	}

	@Override
	public void onDestroy()
	{
		super.onDestroy();
		if (admobAdView != null)
		{
			// Releases the banner's resources along with the activity.
			admobAdView.destroy();
		}
	}

	@Override
	public void onClick(View v)
	{
		if (v.getId() == R.id.back_arrow_view)
		{
			// Routing through onBackPressed gives the arrow the same stop-and-finish path as the
			// system back key.
			onBackPressed();
		}

	}

	//***********************************  Google Mobile Ads  ****************************************************
	private void loadGoogleAds()
	{
		// Registers the listed device IDs so that ad requests from those devices return test ads.
		// It then builds a request with an empty extras bundle for the AdMob adapter, loads it
		// into the banner, and attaches a listener that logs each ad event.
		List<String> testDeviceIds = new ArrayList<String>();
		testDeviceIds.add("B3EEABB8EE11C2BE770B684D95219ECB");
		testDeviceIds.add("7B80C4BD54FECC7D557AF7E7D59C7DFB");
		testDeviceIds.add("035D69FD5B33A47624D1B3D9345DBAF8");
		testDeviceIds.add("C40EF9D10F04435A35585E6FCAEC824C");
		testDeviceIds.add("871E0B156D16CF51D9F85F0C8B2A2DAA");
		testDeviceIds.add("61475F6B97DA9C728DA495F6018B27DD");
		testDeviceIds.add("F69150B91058113558CCFC0093B60CF8");
		testDeviceIds.add("79A016C360A1FAA5100A03DF4637AAB0");

		RequestConfiguration configuration =
				new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
		MobileAds.setRequestConfiguration(configuration);

		Bundle extras = new Bundle();
		AdRequest adRequest = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();

		// Start loading the ad in the background.
		if (admobAdView != null)
		{
			admobAdView.loadAd(adRequest);
			admobAdView.setAdListener(new AdListener()
			{
				public void onAdLoaded()
				{
					Log.v("learntomaster", "Admob onAdLoaded called");

					// With a duration of 0, the alpha goes from 0 to 1 at once, so the ad appears
					// without a visible fade.
					admobAdView.setAlpha(0.0f);
					admobAdView.animate().alpha(1.0f).setDuration(0).setListener(null);
				}

				public void onAdFailedToLoad(int errorCode)
				{
					Log.v("learntomaster", "Admob onFailedToReceiveAd called" + " ErrorCode:" + errorCode);
				}

				public void onAdOpened()
				{
					Log.v("learntomaster", "Admob onAdOpened called");
				}

				public void onAdClosed()
				{
					Log.v("learntomaster", "Admob onAdClosed called");
				}

				public void onAdLeftApplication()
				{
					Log.v("learntomaster", "Admob onAdLeftApplication called");
				}
			});
		}
	}//End loadGoogleAds
}//End class LickListActivity
