/*
 * Offers a full-screen set of genre buttons and a skip button, then hands over to the next screen.
 * Each genre click logs an analytics "Choice" event and saves the list index to open, which is 1
 * when MenuActivity.isDefaultToFavoriteList is set and the genre's own index otherwise. It also
 * marks the favourite choice as made and adds that genre's index to the TuneManager favourites.
 * Skip stores only that no choice was made. Two flags read once in onCreate then decide which
 * activity replaces this one.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;

import androidx.appcompat.app.AppCompatActivity;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

public class ChoiceActivity extends AppCompatActivity implements View.OnClickListener {
    public static final String LOG_TAG = "learntomaster";

    private Button allGenreButton;
    private Button bollywoodGenreButton;
    private Button themeGenreButton;
    private Button classicalGenreButton;
    private Button rockGenreButton;
    private Button easyGenreButton;
    private Button skipButton;
    private TuneManager tuneManager;
    /**
     * Read only in onCreate, so a preference change made while this screen is open does not affect
     * the route taken in onClick.
     */
    private boolean hasPressedAllowNotifications;
    private boolean isOnBoarding;

    /**
     * Static, so it is reassigned by each onCreate and shared by every instance.
     */
    private static SharedPreferences sharedPrefs;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // requestWindowFeature must be called before setContentView, which would otherwise make it
        // throw.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        this.setContentView(R.layout.choice);

        // The file name packageName + "_preferences" is the same one the default shared
        // preferences use.
        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName()+ "_preferences",
                Context.MODE_PRIVATE);
        this.tuneManager = TuneManager.getInstance(getApplicationContext());

        // The MenuActivity static defaults apply only when a key has never been written.
        this.isOnBoarding = sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);
        this.hasPressedAllowNotifications = sharedPrefs.getBoolean("Key_Has_Pressed_Allow_Notification", MenuActivity.defaultHasPressedAllowNotification);

        // Each id must exist in R.layout.choice; otherwise findViewById returns null and the next
        // call throws.
        this.allGenreButton = findViewById(R.id.all_genres_button);
        this.allGenreButton.setOnClickListener(this);

        this.bollywoodGenreButton = findViewById(R.id.bollywood_genre_button);
        this.bollywoodGenreButton.setOnClickListener(this);

        this.themeGenreButton = findViewById(R.id.theme_genre_button);
        this.themeGenreButton.setOnClickListener(this);

        this.classicalGenreButton = findViewById(R.id.classical_genre_button);
        this.classicalGenreButton.setOnClickListener(this);

        this.rockGenreButton = findViewById(R.id.rock_genre_button);
        this.rockGenreButton.setOnClickListener(this);

        this.easyGenreButton = findViewById(R.id.easy_genre_button);
        this.easyGenreButton.setOnClickListener(this);

        this.skipButton = findViewById(R.id.later_button);
        this.skipButton.setOnClickListener(this);
    }

    @Override
    public void onClick(View view) {
        // The genre indexes are: All 0, Rock 2, Bollywood 3, Theme 4, Classical 5, Easy 7. For
        // example, Classical with isDefaultToFavoriteList set stores group index 1 but still adds
        // 5 to the favourites.
        if (view.getId() == R.id.all_genres_button) {
            // When this static analytics handle is null, the event is skipped and the rest of the
            // branch still runs.
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "All");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            // The static field is updated along with the preference, so code reading it in this
            // process sees the choice without reloading preferences.
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 0;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            // commit writes synchronously before returning, so the value is stored before this
            // activity finishes and the next one starts.
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(0);
            }
        } else if (view.getId() == R.id.bollywood_genre_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Bollywood");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 3;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(3);
            }
        } else if (view.getId() == R.id.theme_genre_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Theme");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 4;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(4);
            }
        } else if (view.getId() == R.id.classical_genre_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Classical");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 5;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(5);
            }
        } else if (view.getId() == R.id.rock_genre_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Rock");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 2;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(2);
            }
        } else if (view.getId() == R.id.easy_genre_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Easy");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            if (MenuActivity.isDefaultToFavoriteList) {
                MenuActivity.defaultGroupIdx = 1;
            } else {
                MenuActivity.defaultGroupIdx = 7;
            }
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", true);
            editor.commit();
            if (tuneManager != null) {
                tuneManager.addToFavourites(7);
            }
        } else if (view.getId() == R.id.later_button) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Genre", "Skipped");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Choice", bundle);
            }
            SharedPreferences.Editor editor = sharedPrefs.edit();
            editor.putBoolean("Key_Has_Made_Favorite_Choice", false);
            editor.commit();
        }

        // finish only schedules this activity's removal, so startActivity below still runs; the
        // new screen replaces this one, and Back does not return here.
        this.finish();
        Intent intent;
        // Checked in priority order: notifications first, then onboarding, then the menu. For
        // example, with notifications not yet allowed and onboarding on, the notification screen
        // opens.
        if (!this.hasPressedAllowNotifications) {
            intent = new Intent(this, ChoiceNotificationActivity.class);
            startActivity(intent);
        } else if (this.isOnBoarding) {
            intent = new Intent(this, OnBoardingActivity.class);
            startActivity(intent);
        } else {
            intent = new Intent(this, MenuActivity.class);
            startActivity(intent);
        }
    }

    @Override
    public void onWindowFocusChanged(boolean hasFocus) {
        super.onWindowFocusChanged(hasFocus);
        // The system bars can reappear and clear these flags while focus is away, so they are set
        // again each time focus returns.
        if (hasFocus) {
            setImmersiveStickyMode();
        }
    }

    public void setImmersiveStickyMode() {
        // With sticky immersive mode, a swipe shows the bars only briefly and they hide again on
        // their own.
        getWindow().getDecorView().setSystemUiVisibility(
                                // Hide the nav bar and status bar
                                View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
                                | View.SYSTEM_UI_FLAG_FULLSCREEN
                                // Make navigation bar temporarily show when it's hidden
                                | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY);
    }
}
