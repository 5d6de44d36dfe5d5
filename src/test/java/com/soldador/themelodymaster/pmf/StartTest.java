package com.soldador.themelodymaster.pmf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;

import com.soldador.themelodymaster.pmf.ui.activities.ChoiceActivity;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.HashSet;
import java.util.Set;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The launcher sets up analytics, the premium flag and the unlocks, then routes. */
@RunWith(RobolectricTestRunner.class)
public class StartTest {

    private static final int[] GENRE_GROUPS = {0, 2, 3, 4, 5, 7};

    private Context context;
    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        context = RuntimeEnvironment.getApplication();
        prefs = TestSupport.prefs();
    }

    /** Starts the launcher and returns the screen it opens. */
    static Intent startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        assertTrue(splash.isFinishing());
        return shadowOf(splash).getNextStartedActivity();
    }

    @Test
    public void firstStartSetsUpAnalyticsAndOpensTheGenreChoice() {
        Intent next = startApp();

        assertEquals(ChoiceActivity.class.getName(), next.getComponent().getClassName());
        assertNotNull(SplashScreenActivity.mFirebaseAnalytics);
        assertFalse(MenuActivity.isPremiumVersion);
    }

    @Test
    public void freeVersionOpensOnlyTheFirstTuneOfEachGenreAndTheFirstLick() {
        TuneManager tunes = TuneManager.getInstance(context);
        String firstOfAll = tunes.populateTuneNames(0)[0];
        prefs.edit().putInt("song_" + firstOfAll, 3).commit();

        startApp();

        assertFalse(MenuActivity.isPremiumVersion);
        Set<String> firsts = new HashSet<String>();
        for (int group : GENRE_GROUPS) {
            firsts.add(tunes.populateTuneNames(group)[0]);
        }
        for (String title : tunes.populateTuneNames(0)) {
            int expected = title.equals(firstOfAll) ? 3 : firsts.contains(title) ? 1 : 0;
            assertEquals("song_" + title, expected, prefs.getInt("song_" + title, 0));
        }
        String[] licks = LickManager.getInstance(context).populateLickNames();
        assertEquals(1, prefs.getInt("lick_" + licks[0], 0));
        for (int i = 1; i < licks.length; i++) {
            assertEquals("lick_" + licks[i], 0, prefs.getInt("lick_" + licks[i], 0));
        }
    }

    @Test
    public void premiumVersionOpensEveryTuneAndLickWithoutLoweringAStoredValue() {
        TuneManager tunes = TuneManager.getInstance(context);
        String[] all = tunes.populateTuneNames(0);
        String kept = all[all.length - 1];
        prefs.edit().putBoolean("Key_Is_Premium_Version", true).putInt("song_" + kept, 3).commit();

        startApp();

        assertTrue(MenuActivity.isPremiumVersion);
        for (String title : all) {
            assertTrue("song_" + title, prefs.getInt("song_" + title, 0) >= 1);
        }
        assertEquals(3, prefs.getInt("song_" + kept, 0));
        for (String title : LickManager.getInstance(context).populateLickNames()) {
            assertTrue("lick_" + title, prefs.getInt("lick_" + title, 0) >= 1);
        }
    }
}
