/*
 * Shows a searchable, fast-scrolling list of melodies backed by SongListAdapter, headed by the
 * number of free credits left unless MenuActivity marks the app as premium. Typing in the search
 * box lowercases the text and passes it to the adapter's filter. For non-premium users it loads a
 * banner and an interstitial ad, and shows the interstitial when leaving the screen only if more
 * than two minutes have passed since the last one was dismissed. That dismissal time is stored in
 * shared preferences and copied into a static field. Leaving, pausing or stopping waits in a 50 ms
 * sleep loop until PlayGameActivity reports that playback has ended.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.ListActivity;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.util.TypedValue;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.google.ads.mediation.admob.AdMobAdapter;
import com.google.android.gms.ads.AdError;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.FullScreenContentCallback;
import com.google.android.gms.ads.LoadAdError;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.RequestConfiguration;
import com.google.android.gms.ads.interstitial.InterstitialAd;
import com.google.android.gms.ads.interstitial.InterstitialAdLoadCallback;
import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.Random;

/**
 * Acts as its own click listener for the back arrow and its own scroll listener, so scrolling can
 * drop focus from the search box.
 */
public class SongListActivity extends ListActivity implements View.OnClickListener, AbsListView.OnScrollListener {
	public static final String LOG_TAG = "learntomaster";
	
	private ListView listView;
    private SongListAdapter adapter;
    private EditText editText;
    private TextView listTextView;
    
    // Reference to a SoundManager that we will instantiate
  	private SoundManager soundManager;
  	
  	//The AdMob ad Interstitial that we will load and display
  	private static InterstitialAd admobInterstitialAd;
  	
  	// The ad view we will display
  	private AdView admobAdView;
  	
  	/**
  	 * 2 * 60 * 1000 = 120,000 ms; elapsed times are compared with a strict greater-than, so
  	 * exactly 120,000 ms does not qualify.
  	 */
  	private final static long TWO_MINUTES = 2 * 60 * 1000;
  	
  	private SharedPreferences sharedPrefs = null;
  	
  	/**
  	 * Static, so the value outlives any single instance; onCreate, onResume and goBack each
  	 * refresh it from shared preferences before using it.
  	 */
  	private static long timestampOfLastInterstitial = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);    	
    	requestWindowFeature (Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);

		setContentView(R.layout.custom_list);
		
		// Avoids the soft keyboard opening on startup
    	editText = findViewById(R.id.editTextInput);
    	// Posted so it runs after the first layout, when the edit text may already have taken
    	// initial focus; clearing that focus keeps the soft keyboard closed.
    	editText.post(new Runnable() {
            @Override
            public void run() {
		        if (editText.isFocused()) {
		        	editText.clearFocus();
		        }
            }
        });
    	
    	// set the listener
    	final View background = findViewById(R.id.back_arrow_view);
        background.setOnClickListener(this);
        
     // initialize SoundManager
        soundManager = SoundManager.getInstance(this);

        // Initialize the shared preferences
 		sharedPrefs = this.getApplicationContext().getSharedPreferences(
			this.getApplicationContext().getPackageName() + "_preferences", 
			Context.MODE_PRIVATE);
        
        // The field is overwritten only when the key exists, so the default passed here is never
        // returned; otherwise the static value from earlier is kept, which starts at 0.
        if (sharedPrefs.contains("Interstitial_Last_Shown_Timestamp")) {
        	timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
        }
        
        listTextView = findViewById(R.id.listTextView);        
        // Reads the same preferences file again; if the key is absent the count falls back to
        // MenuActivity.defaultNoOfCredits.
        int noOfCredits = this.getApplicationContext().getSharedPreferences(
    		this.getApplicationContext().getPackageName() + "_preferences", 
    		Context.MODE_PRIVATE).getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);
        if (MenuActivity.isPremiumVersion) {
        	listTextView.setText("Select Melody");	
        } else {
        	// Only a count of exactly 1 takes the singular; 0 or 5, for example, give "Credits".
        	if (noOfCredits == 1) {
        		listTextView.setText("Select Melody (You have " + noOfCredits + " Credit)");
	        } else {
	        	listTextView.setText("Select Melody (You have " + noOfCredits + " Credits)");
	        }	        
        }
        
	    listView = findViewById(android.R.id.list);
	    listView.setFastScrollEnabled(true);
	    
	    adapter = new SongListAdapter(this);
	    listView.setAdapter(adapter);	   
	    
	    listView.setOnScrollListener(this);
	    
	    listView.clearFocus();
	    
	    // Posted so the selection is applied once the adapter is attached and the list has been
	    // laid out, placing the current tune's row in view.
	    listView.post(new Runnable() {
	        @Override
	        public void run() {
	            listView.setSelection(PlayGameActivity.getTuneNamesIdx());  // Scroll the current tune into view
	        }
	    });
	    
	    // Set the Text listeners...
	    editText.addTextChangedListener(new TextWatcher() {
	            @Override
	            public void afterTextChanged(Editable s) {
	                    // Reads the whole field rather than the Editable argument and lowercases
	                    // it in the default locale, so the adapter always receives lowercase text.
	                    String text = editText.getText().toString().toLowerCase(Locale.getDefault());
	                    adapter.filter(text);
	            }

	            @Override
	            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
	            }

	            @Override
	            public void onTextChanged(CharSequence s, int start, int before, int count) {
	            }
	    });
	    
		// Load Interstitials
        if (!MenuActivity.isPremiumVersion) {
        	loadInterstitials();
        }
        
        // Create an ad.
        admobAdView = new AdView(this);
        // The banner view is created and added to the layout even for premium users; only loading
        // it is skipped.
        admobAdView.setAdUnitId("YOUR_BANNER_AD_UNIT_ID");
        admobAdView.setAdSize(AdSize.BANNER);
        
        // Add the AdView to the banner layout
        RelativeLayout.LayoutParams adParams = 
            new RelativeLayout.LayoutParams(RelativeLayout.LayoutParams.WRAP_CONTENT, 
            		RelativeLayout.LayoutParams.WRAP_CONTENT);
        // The banner sits at the right edge of the ad layout.
        adParams.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        RelativeLayout layout = findViewById(R.id.ad_layout);
        layout.addView(admobAdView, adParams);
        
        // Set ad layout height
        float bannerHeight = 50;
        // Converts 50 dp to pixels for the current screen; at a density of 2.0 this gives 100.0,
        // and the cast truncates any fraction.
        float heightInPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, bannerHeight, getResources().getDisplayMetrics());
        layout.getLayoutParams().height = (int)heightInPx;	  
        
        // Begin loading the banner ad.
        if (!MenuActivity.isPremiumVersion) {
        	loadGoogleAds();
        }
    }
    
    @Override
    protected void onResume() {
    	super.onResume();
    	
    	 if (!MenuActivity.isPremiumVersion) {
	    	// Defaults to 0 here, so a missing key makes the elapsed time very large and a load is
	    	// started.
	    	timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
	    	// Example: dismissed 3 minutes ago gives 180,000 > 120,000, so a fresh interstitial is
	    	// requested; after 90 seconds nothing happens.
	    	if (System.currentTimeMillis() - timestampOfLastInterstitial > TWO_MINUTES) {
	    		loadInterstitials();
	    	}
         }
     }

    @Override
    protected void onListItemClick(ListView l, View v, int position, long id) {
        // Only logs the position before the default handling; row actions are not handled here.
        Log.v("onListItemClick", "onListItemClick position:" + position);
        super.onListItemClick(l, v, position, id);
    }
    
    /**
     * Order matters: stop the adapter's preview and all sounds, reread the last dismissal time,
     * show or request an interstitial, wait for playback to end, then finish.
     */
    public void goBack() {
    	if (adapter != null) {
    		adapter.stopSample();
    	}
    	if (soundManager != null) {
			soundManager.stopSounds();
		}
    	timestampOfLastInterstitial = sharedPrefs.getLong("Interstitial_Last_Shown_Timestamp", 0);
 		long timeSinceLastInterstitial = System.currentTimeMillis() - timestampOfLastInterstitial;
 		Log.v(LOG_TAG, "goBack it's been since last interstitial " + timeSinceLastInterstitial + "ms timestampOfLastInterstitialClosed:" + timestampOfLastInterstitial);
    	if (!MenuActivity.isPremiumVersion) {
    		// Shows the ad only when one is loaded and more than two minutes have passed; when
    		// none is loaded but the time has passed, the next branch requests one so a later exit
    		// can show it.
    		if (SongListActivity.admobInterstitialAd != null && timeSinceLastInterstitial > TWO_MINUTES) {
				SongListActivity.admobInterstitialAd.show(this);	
    		} else if (timeSinceLastInterstitial > TWO_MINUTES) {
	    		loadInterstitials(); // retry
	    	}    	
    	}
    	//Wait until playing has finished before closing
    	while (PlayGameActivity.isPlaying) {
    		// The flag is set on every pass and sounds are stopped again; the loop exits only once
    		// PlayGameActivity clears isPlaying, and the calling thread stays blocked until then.
    		PlayGameActivity.isStopDesired = true;
    		if (soundManager != null)
            	soundManager.stopSounds();  
    		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
    	}	       	
    	
        finish();
    }
    
    @Override
    public void onBackPressed() {
    	// goBack finishes the activity before the default back handling runs.
    	goBack();
    	super.onBackPressed();
    }
    
    @Override
    public void onPause() {
      Log.v("SongListActivity", "onPause called.");  
      
      // Same wait as in goBack, so playback has ended before the activity is paused.
      while (PlayGameActivity.isPlaying) {
    		PlayGameActivity.isStopDesired = true;
    		if (soundManager != null)
            	soundManager.stopSounds();  
    		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	       }
      
      super.onPause();
    }
    
    @Override
    public void onStop() {
      Log.v("SongListActivity", "onStop called.");  
      
      // Same wait again, before the activity stops.
      while (PlayGameActivity.isPlaying) {
      		PlayGameActivity.isStopDesired = true;
      		if (soundManager != null)
              	soundManager.stopSounds();  
      		try {
				Thread.sleep(50);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
	       }
      
      super.onStop();
    }
    
    // Load an interstitial
	private void loadInterstitials()   {  	   
		//Initialise AdMob		
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "7B80C4BD54FECC7D557AF7E7D59C7DFB", "035D69FD5B33A47624D1B3D9345DBAF8", "C40EF9D10F04435A35585E6FCAEC824C", "871E0B156D16CF51D9F85F0C8B2A2DAA", "61475F6B97DA9C728DA495F6018B27DD","F69150B91058113558CCFC0093B60CF8","79A016C360A1FAA5100A03DF4637AAB0");
        // Registers the test device list on MobileAds globally before every request.
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);		
		
         // Create an ad request. Check logcat output for the hashed device ID to
         // get test ads on a physical device.
		 Bundle extras = new Bundle();
		 
		 // The request carries an empty extras bundle under the AdMob adapter; the result arrives
		 // asynchronously in the callback below.
		 InterstitialAd.load(this, "YOUR_INTERSTITIAL_AD_UNIT_ID", new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build(),
		            new InterstitialAdLoadCallback() {
		        @Override
		        public void onAdLoaded(InterstitialAd interstitialAd) {
		            // The admobInterstitialAd reference will be null until
		            // an ad is loaded.
		        	SongListActivity.admobInterstitialAd = interstitialAd;
		            Log.i(LOG_TAG, "onAdLoaded");
		    		
		    		// A fresh callback is attached to each loaded ad, so every ad records its own
		    		// dismissal time and triggers the next load.
		    		admobInterstitialAd.setFullScreenContentCallback(new FullScreenContentCallback(){
		    	        @Override
		    	        public void onAdDismissedFullScreenContent() {
		    	            // Called when fullscreen content is dismissed.
		    	            Log.d(LOG_TAG, "The ad was dismissed.");
		    	            // Storing the dismissal time, rather than the time the ad was shown,
		    	            // is what makes the two-minute gap in onResume and goBack start when
		    	            // the user closes the ad.
		    	            SharedPreferences.Editor editor = sharedPrefs.edit();
		 	            	editor.putLong("Interstitial_Last_Shown_Timestamp", System.currentTimeMillis());
		 	 				editor.apply();
		    	            // Starts loading the next interstitial straight away, so one can be
		    	            // ready for the next eligible exit.
		    	            loadInterstitials();
		    	        }

		    	        @Override
		    	        public void onAdFailedToShowFullScreenContent(AdError adError) {
		    	            // Called when fullscreen content failed to show.
		    	            Log.d(LOG_TAG, "The ad failed to show.");
		    	            // Clears the reference so goBack does not try to show this ad again
		    	            // and instead requests a new one once the gap has passed.
		    	            admobInterstitialAd = null;
		    	        }

		    	        @Override
		    	        public void onAdShowedFullScreenContent() {
		    	            // Called when fullscreen content is shown.
		    	            // Make sure to set your reference to null so you don't
		    	            // show it a second time.
		    	        	admobInterstitialAd = null;
		    	            Log.d(LOG_TAG, "The ad was shown.");
		    	        }
		    	        
		    	    });
		        }

		        @Override
		        public void onAdFailedToLoad(LoadAdError loadAdError) {
		            // Handle the error
		            Log.i(LOG_TAG, loadAdError.getMessage());
		            // A failed load leaves no ad; goBack then retries when more than two minutes
		            // have passed.
		            admobInterstitialAd = null;
		        }
		    });
    }

	
	
	@Override
	public void onDestroy() {     
        super.onDestroy();
        // Releases the banner's resources; it can be null only if onCreate did not reach the point
        // where it is created.
        if (admobAdView != null) {
        	admobAdView.destroy();
        }
    }
	
	@Override
	public void onClick(View src) {
		// Only the back arrow is handled; routing it through onBackPressed makes it run goBack as
		// well.
		switch (src.getId()) {
		case R.id.back_arrow_view:
			onBackPressed();
			break;
		}
	}	
	
	@Override
	public void onScrollStateChanged(AbsListView listView, int scrollState) {
		// make sure the keyboard is closed when scrolling so if will not cover the screen when coming back.
		if ( SCROLL_STATE_TOUCH_SCROLL == scrollState) {
			// At the start of a touch scroll any focused view, usually the search box, loses
			// focus, which closes the keyboard before it can cover the list on return.
			View currentFocus = this.getCurrentFocus();
			if (currentFocus != null) {
			    currentFocus.clearFocus();
			}
		}
	}

	/**
	 * Required by the scroll listener interface; nothing here depends on scroll position.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
			int visibleItemCount, int totalItemCount) {
		
	}
	
	// Load the ads
	private void loadGoogleAds() {		
		 //Initialise AdMob		
        List<String> testDeviceIds = Arrays.asList("B3EEABB8EE11C2BE770B684D95219ECB", "7B80C4BD54FECC7D557AF7E7D59C7DFB", "035D69FD5B33A47624D1B3D9345DBAF8", "C40EF9D10F04435A35585E6FCAEC824C", "871E0B156D16CF51D9F85F0C8B2A2DAA", "61475F6B97DA9C728DA495F6018B27DD","F69150B91058113558CCFC0093B60CF8","79A016C360A1FAA5100A03DF4637AAB0");
        RequestConfiguration configuration =
                new RequestConfiguration.Builder().setTestDeviceIds(testDeviceIds).build();
        MobileAds.setRequestConfiguration(configuration);
           
        // Create an ad request. Check logcat output for the hashed device ID to
        // get test ads on a physical device.
		Bundle extras = new Bundle();
		// Built with the same empty extras bundle as the interstitial request.
		AdRequest request = new AdRequest.Builder().addNetworkExtrasBundle(AdMobAdapter.class, extras).build();
			
		// Start loading the ads.
		if (admobAdView != null) {
			// The listener is set after loading starts; the load completes asynchronously, and its
			// callbacks are the ones below.
			admobAdView.loadAd(request);
			admobAdView.setAdListener(new AdListener() {	    
				@Override
				public void onAdLoaded() {
					// MenuActivity.defaultBannerFadeIdx chooses the fade: 0 is immediate, 1 takes
					// 1000 ms, 2 takes 2000 ms, 3 a random time; any other value leaves the alpha
					// unchanged.
					Log.v(LOG_TAG, "Admob onAdLoaded called");
				// Fades in the banner ad based on preferences
					if (MenuActivity.defaultBannerFadeIdx == 0) {
						admobAdView.setAlpha(0f);
						admobAdView.animate().alpha(1.0f).setDuration(0).setListener(null);
					} else if (MenuActivity.defaultBannerFadeIdx == 1) {
						admobAdView.setAlpha(0f);
						admobAdView.animate().alpha(1.0f).setDuration(1000).setListener(null);
					} else if (MenuActivity.defaultBannerFadeIdx == 2) {
						admobAdView.setAlpha(0f);
						admobAdView.animate().alpha(1.0f).setDuration(2000).setListener(null);
					} else if (MenuActivity.defaultBannerFadeIdx == 3) {
						// Generate a random time between 1 and 2 seconds
						int randTime = new Random().nextInt(1001) + 1000;
						// nextInt(1001) returns 0 to 1000, so the fade lasts 1000 to 2000 ms
						// inclusive; a draw of 437 gives 1437 ms.
						admobAdView.setAlpha(0f);
						admobAdView.animate().alpha(1.0f).setDuration(randTime).setListener(null);
					}
				}
				
				public void onAdFailedToLoad(int errorCode) {
					Log.v(LOG_TAG, "Admob onFailedToReceiveAd called ErrorCode:" + errorCode);
				}
				
				@Override
				public void onAdOpened() {
					Log.v(LOG_TAG, "Admob onAdOpened called");
				}
				
				@Override
				public void onAdClosed() {
					Log.v(LOG_TAG, "Admob onAdClosed called");
				}
				
				public void onAdLeftApplication() {
					Log.v(LOG_TAG, "Admob onAdLeftApplication called");
				}	    
			});
		}				
	}
}
