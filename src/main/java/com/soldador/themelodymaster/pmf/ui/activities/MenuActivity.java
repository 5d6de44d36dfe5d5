/*
 * Opens the other screens from the menu buttons and keeps app-wide static values: device facts set
 * at start, a default for each stored setting, and the lists that settings index into. The screens
 * pass these defaults as the fallback when a preference is missing, e.g. getInt("Key_Lick_Idx",
 * defaultLickIdx), so changing one changes what a screen uses before the user has stored anything.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.soldador.themelodymaster.pmf.R;

/**
 * The main menu: one button for each of the game, licks, settings and shop screens. It also holds
 * the defaults and shared flags that the other screens read.
 */
public class MenuActivity extends Activity implements View.OnClickListener {

    /**
     * Set by SplashScreenActivity when the app starts.
     */
    public static float DENSITY = 1f;
    public static boolean isSevenInchTablet = false;
    public static boolean isTenInchTablet = false;
    public static boolean isPremiumVersion = false;

    public static boolean isJoinNotSubscribe = false;
    public static boolean isDefaultToFavoriteList = false;
    public static int defaultGroupIdx = 0;
    public static boolean defaultIsOnBoarding = true;
    public static boolean defaultHasPressedAllowNotification = false;
    public static boolean defaultHasMadeFavoriteChoice = false;

    public static String defaultHapticFeedback = "Off";
    public static String[] hapticSettingValues = {"Off", "Very Light", "Light", "Medium", "Strong"};
    /**
     * Key size, volume and speed are stored as text and parsed with Float.parseFloat or
     * Integer.parseInt in PlayGameActivity, so these must stay numeric strings; volume "100"
     * becomes 1.0 there.
     */
    public static String defaultKeysize = "1.0";
    public static String defaultVolume = "100";
    public static String defaultSpeed = "100";
    /**
     * PlayGameActivity picks note names by this array's order through Key_Note_Names_Idx and
     * compares the texts "Tab", "Solfege" and "Hindusthani"; any other entry shows letter names.
     */
    public static String[] noteNamesValues = {"Letters", "Tab", "Solfege", "Hindusthani"};
    public static int defaultNoteNamesIdx = 0;
    /**
     * The chosen index is the instrumentIdx handed to SoundManager.playSound.
     */
    public static String[] instrumentValues = {"Piano", "Soft Piano"};
    public static int defaultInstrumentIdx = 0;

    public static boolean defaultHighlightFirstNote = false;
    public static boolean defaultHighlightAllNotes = true;
    public static boolean defaultAutoscroll = true;
    public static boolean defaultNoteCounter = true;
    public static boolean defaultIsMidiEnabled = false;
    public static boolean defaultIsStereo = true;

    public static int defaultTuneTitlesIdx = 0;
    public static int defaultLickIdx = 0;
    public static int defaultNoOfCredits = 3;
    public static int defaultBannerFadeIdx = 0;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.menu);

        findViewById(R.id.play_game_button).setOnClickListener(this);
        findViewById(R.id.licks_button).setOnClickListener(this);
        findViewById(R.id.settings_button).setOnClickListener(this);
        findViewById(R.id.shop_button).setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        Class<?> screen;
        if (v.getId() == R.id.play_game_button) {
            screen = PlayGameActivity.class;
        } else if (v.getId() == R.id.licks_button) {
            screen = LicksActivity.class;
        } else if (v.getId() == R.id.settings_button) {
            screen = SettingsActivity.class;
        } else {
            // Any other clicked view, the shop button included, opens ShopActivity.
            screen = ShopActivity.class;
        }
        startActivity(new Intent(this, screen));
    }

    /**
     * A new rounded, dark background for dialog windows.
     */
    public static Drawable getRoundedBackgroundShape() {
        // A new drawable on each call, so changing one dialog's background leaves the others
        // alone; the corner radius is 16 dp, e.g. 32 px when DENSITY is 2.
        GradientDrawable shape = new GradientDrawable();
        shape.setShape(GradientDrawable.RECTANGLE);
        shape.setCornerRadius(16 * DENSITY);
        shape.setColor(0xFF303030);
        return shape;
    }
}
