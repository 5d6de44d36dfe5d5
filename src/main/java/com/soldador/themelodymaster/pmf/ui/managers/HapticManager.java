/*
 * Plays a short vibration whose strength comes from a saved preference label. One shared instance
 * looks up the system vibrator. On its first creation it reads the stored label and passes it to
 * setHapticEffect, which fills the static length, timing and amplitude values that
 * playHapticEffect reads. Because setHapticEffect is static, the strength can change before or
 * after the instance exists. If vibrating throws, the stored label is reset to the menu default
 * and vibration stays off until setHapticEffect runs again.
 */
package com.soldador.themelodymaster.pmf.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Build;
import android.os.Bundle;
import android.os.VibrationEffect;
import android.os.Vibrator;
import android.util.Log;

import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;

public class HapticManager {

    /**
     * Static and shared by all calls. It stays null if the lookup in the constructor fails, and
     * the exception that then follows is caught in playHapticEffect.
     */
    private static Vibrator vibrator;
    private static HapticManager instance=null;
    private Context mContext;
    /**
     * Waveform timings in milliseconds, paired index by index with amplitude. The two arrays must
     * have equal length for createWaveform, and every setHapticEffect branch keeps them equal.
     */
    private static long[] vibratePattern = {50,20,10,20};
    private static int[] amplitude  = {0,255,0,255};
    /**
     * Starts at 0, which playHapticEffect treats as off, so nothing vibrates until a label other
     * than Off is stored or passed in.
     */
    private static int length = 0;


    public static HapticManager getInstance(Context mContext) {
        // Only the first call builds the instance and reads the preference; later calls return the
        // same instance whatever context they pass.
        if (instance == null) {
            instance = new HapticManager(mContext);

            //retrieve the users preferences.
            SharedPreferences pref = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            if (pref.contains("Key_Haptic_Feedback")) {
                setHapticEffect(pref.getString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback));
            }
        }

        return instance;
    }


    private HapticManager(Context mContext) {
        this.mContext = mContext;
        try {
            vibrator = (Vibrator) mContext.getSystemService(Context.VIBRATOR_SERVICE);
        } catch (Exception ex) {
            Log.e("HapticManager", "Exception on instantiating haptic launcher: " + ex.getMessage());
        }
    }


    public void playHapticEffect() {

        if (length == 0) {
            //length == 0 is the strength setting is off.   So return
            return;
        }

        try {
            // A repeat index of -1 plays the waveform once. With timings 50,20,10,20 and
            // amplitudes 0,255,0,255 that is 50 ms still, 20 ms at full strength, 10 ms still,
            // then 20 ms at full strength.
            if (Build.VERSION.SDK_INT >= 26) {
                // waveform with amplitudes on Oreo and above
                vibrator.vibrate(VibrationEffect.createWaveform(vibratePattern, amplitude,-1));    //Requires API level of at least 26
            } else {
                // older SDKs only support a plain vibration length
                vibrator.vibrate(length);
            }
        } catch (Exception ex) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("Exception", ex.getMessage());
                SplashScreenActivity.mFirebaseAnalytics.logEvent("HapticFeedback", bundle);
            }

            // Writing the default label back and setting length to 0 stop later calls from
            // retrying in this process. commit writes synchronously.
            SharedPreferences.Editor ed = mContext.getSharedPreferences(mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE).edit();
            ed.putString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
            ed.commit();

            length = 0;
        }
    }


    public static void setHapticEffect(String hapticEffect) {

        // Any label not matched, including null, falls to the off branch. For example, Medium
        // gives 50 ms on older devices, or on newer ones 25 ms still, 50 ms at amplitude 250, 10
        // ms still and 25 ms at 125.
        if ("Off".equals(hapticEffect)) {
            length = 0;
            vibratePattern = new long[]{50, 0};
            amplitude = new int[]{0, 0};
        } else if ("Very Light".equals(hapticEffect)) {
            length = 10;
            vibratePattern = new long[]{50, 4, 4, 2};                                        //Requires API level of at least 26
            amplitude = new int[]{0, 50, 0, 25};
        } else if ("Light".equals(hapticEffect)) {
            length = 25;
            vibratePattern = new long[]{50, 10, 10, 5};                                        //Requires API level of at least 26
            amplitude = new int[]{0, 125, 0, 75};
        } else if ("Medium".equals(hapticEffect)) {
            length = 50;
            vibratePattern = new long[]{25, 50, 10, 25};                                        //Requires API level of at least 26
            amplitude = new int[]{0, 250, 0, 125};
        } else if ("Strong".equals(hapticEffect)) {
            length = 100;
            vibratePattern = new long[]{25, 100, 10, 25, 10, 5};                                        //Requires API level of at least 26
            amplitude = new int[]{0, 250, 0, 125, 0, 25};
        } else {
            //surely we are moving to an off state.
            length = 0;
            vibratePattern = new long[]{50, 0};
            amplitude = new int[]{0, 0};
        }
    }
}
