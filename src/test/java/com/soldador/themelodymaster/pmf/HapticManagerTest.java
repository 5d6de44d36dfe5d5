/*
 * Checks HapticManager against Robolectric's shadow of the system vibrator. The chosen effect name
 * decides the pattern played, and the names Off and Thunder play nothing. A vibrator that throws
 * SecurityException makes the manager store Off as the haptic preference and stop trying.
 */
package com.soldador.themelodymaster.pmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.os.VibrationAttributes;
import android.os.VibrationEffect;
import android.os.Vibrator;

import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowVibrator;

@RunWith(RobolectricTestRunner.class)
public class HapticManagerTest {

    private Context app;
    private ShadowVibrator vibrator;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        app = RuntimeEnvironment.getApplication();
        // The shadow records the last pattern played, which the tests read back.
        vibrator = shadowOf((Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE));
    }

    /** A vibrator the system refuses, as when the VIBRATE permission is missing. */
    private static class RefusingVibrator extends Vibrator {
        /**
         * Counts vibrate attempts, including the ones that then throw.
         */
        int calls;

        @Override public void vibrate(VibrationEffect effect) {
            calls++;
            throw new SecurityException("Requires VIBRATE permission");
        }

        /**
         * The five-argument overload forwards to the one-argument one, so either entry point is
         * counted and throws.
         */
        @Override public void vibrate(int uid, String pkg, VibrationEffect e, String reason, VibrationAttributes a) {
            vibrate(e);
        }

        @Override public boolean hasVibrator() { return true; }
        @Override public boolean hasAmplitudeControl() { return true; }
        @Override public void cancel() { }
        @Override public void cancel(int usageFilter) { }
    }

    @Test
    public void chosenEffectIsPlayed() {
        HapticManager haptics = HapticManager.getInstance(app);
        // setHapticEffect is called on the class, not the instance, and the play that follows uses
        // the name it sets.
        HapticManager.setHapticEffect("Medium");
        haptics.playHapticEffect();
        assertArrayEquals(new long[]{25, 50, 10, 25}, vibrator.getPattern());
    }

    @Test
    public void offOrUnknownEffectDoesNotVibrate() {
        HapticManager haptics = HapticManager.getInstance(app);
        // Strong is set just before each of Off and an unknown name, so a play that kept the
        // previous effect would leave a recorded pattern.
        HapticManager.setHapticEffect("Strong");
        HapticManager.setHapticEffect("Off");
        haptics.playHapticEffect();
        HapticManager.setHapticEffect("Strong");
        HapticManager.setHapticEffect("Thunder");
        haptics.playHapticEffect();
        assertNull(vibrator.getPattern());
        assertFalse(vibrator.isVibrating());
    }

    @Test
    public void failedVibrationTurnsHapticsOff() {
        TestSupport.prefs().edit().putString("Key_Haptic_Feedback", "Strong").commit();
        HapticManager haptics = HapticManager.getInstance(app);
        RefusingVibrator refusing = new RefusingVibrator();
        // Swaps the manager's static vibrator field for the refusing one; with the stored
        // preference at Strong, the play attempts to vibrate.
        TestSupport.setStatic(HapticManager.class, "vibrator", refusing);

        haptics.playHapticEffect();
        // The exception never reaches the test, and the stored preference is rewritten to Off.
        assertEquals(1, refusing.calls);
        assertEquals("Off", TestSupport.prefs().getString("Key_Haptic_Feedback", null));

        haptics.playHapticEffect();
        // A second play makes no call, so the switch to Off also holds in memory.
        assertEquals(1, refusing.calls);
    }
}
