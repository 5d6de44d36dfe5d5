package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.Window;
import android.view.WindowManager;

import com.google.firebase.analytics.FirebaseAnalytics;
import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

/**
 * The launcher. It sets up analytics, the screen flags and the premium flag, opens the content
 * the user may play, then shows the first-run flow or the menu and finishes.
 */
public class SplashScreenActivity extends Activity {

    public static FirebaseAnalytics mFirebaseAnalytics;

    /**
     * The genre lists, as ChoiceActivity stores them in Key_Group_Idx; 1, the favourites, is not
     * one of them.
     */
    private static final int[] GENRE_GROUP_IDXS = {0, 2, 3, 4, 5, 7};

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.splash);

        mFirebaseAnalytics = FirebaseAnalytics.getInstance(this);

        MenuActivity.DENSITY = getResources().getDisplayMetrics().density;
        int smallestWidthDp = getResources().getConfiguration().smallestScreenWidthDp;
        MenuActivity.isSevenInchTablet = smallestWidthDp >= 600;
        MenuActivity.isTenInchTablet = smallestWidthDp >= 720;

        SharedPreferences sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        MenuActivity.isPremiumVersion = sharedPrefs.getBoolean("Key_Is_Premium_Version", false);
        openContent(sharedPrefs);

        Intent intent;
        if (sharedPrefs.getBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding)) {
            intent = new Intent(this, ChoiceActivity.class);
        } else {
            intent = new Intent(this, MenuActivity.class);
        }
        startActivity(intent);
        finish();
    }

    /**
     * A tune is open when "song_" + title is 1 or more, a lick when "lick_" + title is. Premium
     * opens everything; the free version opens the first tune of each genre list and the first
     * lick. A stored value is never lowered.
     */
    private void openContent(SharedPreferences sharedPrefs) {
        SharedPreferences.Editor editor = sharedPrefs.edit();
        TuneManager tuneManager = TuneManager.getInstance(getApplicationContext());
        for (int groupIdx : GENRE_GROUP_IDXS) {
            openFirstOrAll(sharedPrefs, editor, "song_", tuneManager.populateTuneNames(groupIdx));
        }
        openFirstOrAll(sharedPrefs, editor, "lick_", LickManager.getInstance(getApplicationContext()).populateLickNames());
        editor.commit();
    }

    private void openFirstOrAll(SharedPreferences sharedPrefs, SharedPreferences.Editor editor, String prefix, String[] titles) {
        for (int i = 0; i < titles.length; i++) {
            if ((i == 0 || MenuActivity.isPremiumVersion) && sharedPrefs.getInt(prefix + titles[i], 0) == 0) {
                editor.putInt(prefix + titles[i], 1);
            }
        }
    }
}
