/*
 * Exercises the preference-based options screen: its categories, the values stored when list
 * entries and check boxes are tapped, and that HapticManager reads the haptic choice when built
 * again. It also checks that the first row of the last two categories opens a store detail page.
 * tap finds a preference's row in the activity's list view and clicks it, and choose follows that
 * with a click in the dialog the row opens. Both then run the main looper so the resulting work is
 * done before the test reads the preferences.
 */
package com.soldador.themelodymaster.pmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.preference.Preference;
import android.preference.PreferenceScreen;
import android.widget.ListAdapter;
import android.widget.ListView;

import com.soldador.themelodymaster.pmf.ui.activities.OptionsActivity;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class OptionsTest {

    private SharedPreferences prefs;
    private OptionsActivity options;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        prefs = TestSupport.prefs();
        options = Robolectric.buildActivity(OptionsActivity.class).setup().get();
        // Running the main looper's due tasks after setup lets work the screen posted finish
        // before the first tap.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Taps the row of the given preference, as a user does. */
    private void tap(Preference preference) {
        assertNotNull(preference);
        ListView list = options.getListView();
        ListAdapter adapter = list.getAdapter();
        for (int i = 0; i < adapter.getCount(); i++) {
            // Rows are matched by identity to the very Preference object, so a preference with no
            // row in this list ends in the AssertionError below.
            if (adapter.getItem(i) == preference) {
                list.performItemClick(null, i, adapter.getItemId(i));
                shadowOf(Looper.getMainLooper()).idle();
                return;
            }
        }
        throw new AssertionError("no row for " + preference.getTitle());
    }

    /** Taps a list preference's row, then the entry at the given position in its dialog. */
    private void choose(String key, int which) {
        tap(options.findPreference(key));
        ListView list = ShadowAlertDialog.getLatestAlertDialog().getListView();
        // Dialog entries are clicked by position, with the item id the list reports for that
        // position.
        list.performItemClick(null, which, list.getItemIdAtPosition(which));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void showsCategoriesAndStoresEachChoice() {
        PreferenceScreen root = options.getPreferenceScreen();
        assertEquals(3, root.getPreferenceCount());
        assertEquals("General", root.getPreference(0).getTitle());
        assertEquals("Pro version", root.getPreference(1).getTitle());

        // Positions map to stored strings as the assertions expect: Key_Size 2 stores "1.5",
        // Play_Along_Volume 0 stores "50" and Play_Along_Speed 4 stores "150".
        choose("Key_Size", 2);
        assertEquals("1.5", prefs.getString("Key_Size", null));
        choose("Play_Along_Volume", 0);
        assertEquals("50", prefs.getString("Play_Along_Volume", null));
        choose("Play_Along_Speed", 4);
        assertEquals("150", prefs.getString("Play_Along_Speed", null));

        String[] boxes = {"Highlight_First_Note", "Highlight_All_Notes", "Autoscroll", "Key_Note_Names",
                "Note_Counter", "Pressure"};
        for (String key : boxes) {
            // Each box is read with false as the default, tapped once, and must then hold the
            // opposite value. Reading it back with the old value as default fails if nothing was
            // written.
            boolean before = prefs.getBoolean(key, false);
            tap(options.findPreference(key));
            assertEquals(key, !before, prefs.getBoolean(key, before));
        }
    }

    @Test
    public void hapticChoiceIsWhatHapticManagerReadsOnNextStart() {
        choose("Key_Haptic_Feedback", 2);
        assertEquals("Light", prefs.getString("Key_Haptic_Feedback", null));

        // Clearing the singleton makes getInstance build a new manager, which must take the Light
        // choice from the stored preference; the expected vibration pattern is the one that choice
        // produces.
        TestSupport.setStatic(HapticManager.class, "instance", null);
        Context app = RuntimeEnvironment.getApplication();
        HapticManager.getInstance(app).playHapticEffect();
        Vibrator vibrator = (Vibrator) app.getSystemService(Context.VIBRATOR_SERVICE);
        assertArrayEquals(new long[]{50, 10, 10, 5}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void proAndSuggestRowsOpenStoreLinks() {
        PreferenceScreen root = options.getPreferenceScreen();
        for (int category = 1; category <= 2; category++) {
            // Categories 1 and 2 are groups whose first preference is the link row; category 0 is
            // the General one.
            Preference link = ((android.preference.PreferenceGroup) root.getPreference(category)).getPreference(0);
            tap(link);
            Intent started = shadowOf(options).getNextStartedActivity();
            assertEquals(Intent.ACTION_VIEW, started.getAction());
            // The data string is shown on failure and must hold a store detail path for an id
            // under this app's package prefix.
            assertTrue(started.getDataString(), started.getDataString().contains("details?id=com.soldador.themelodymaster."));
        }
    }
}
