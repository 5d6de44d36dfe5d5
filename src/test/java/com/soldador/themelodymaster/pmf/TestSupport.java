package com.soldador.themelodymaster.pmf;

import android.content.Context;
import android.content.SharedPreferences;

import com.soldador.themelodymaster.pmf.ui.activities.ChoiceNotificationActivity;
import com.soldador.themelodymaster.pmf.ui.activities.LicksActivity;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.PlayGameActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import org.robolectric.RuntimeEnvironment;

import java.lang.reflect.Field;

/**
 * Robolectric keeps the app's static state from one test to the next while each test gets a new
 * application; this drops the singletons and flags so each test starts as a fresh process does.
 */
public final class TestSupport {

    private TestSupport() {
    }

    public static void freshProcess() {
        setStatic(TuneManager.class, "instance", null);
        setStatic(LickManager.class, "instance", null);
        setStatic(HapticManager.class, "instance", null);
        setStatic(ChoiceNotificationActivity.class, "hasDeniedSystemPrompt", false);
        setStatic(PlayGameActivity.class, "sharedPrefs", null);
        setStatic(LicksActivity.class, "sharedPrefs", null);
        PlayGameActivity.isPlaying = false;
        PlayGameActivity.isStopDesired = false;
        LicksActivity.isPlaying = false;
        LicksActivity.isStopDesired = false;
        HapticManager.setHapticEffect("Off");
        SoundManager.forceNewInstance(RuntimeEnvironment.getApplication());
        SplashScreenActivity.mFirebaseAnalytics = null;
        MenuActivity.isPremiumVersion = false;
        MenuActivity.defaultGroupIdx = 0;
    }

    public static SharedPreferences prefs() {
        Context context = RuntimeEnvironment.getApplication();
        return context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
    }

    public static void setStatic(Class<?> cls, String name, Object value) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            field.set(null, value);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }

    public static Object getStatic(Class<?> cls, String name) {
        try {
            Field field = cls.getDeclaredField(name);
            field.setAccessible(true);
            return field.get(null);
        } catch (ReflectiveOperationException e) {
            throw new AssertionError(e);
        }
    }
}
