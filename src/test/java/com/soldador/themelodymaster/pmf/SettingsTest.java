/*
 * Drives the settings screen built from views rather than preferences. Each test opens it with
 * open(), changes seek bars, check boxes or dialog choices, and checks both the stored preference
 * and what the screen shows. Dialogs are answered through the latest AlertDialog, and started
 * intents are read through the activity's shadow. Further tests cover the premium gate on MIDI, a
 * reset to defaults, rebuilding the SoundManager, outside links, and a notification box that
 * follows the permission on resume.
 */
package com.soldador.themelodymaster.pmf;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Looper;
import android.os.Vibrator;
import android.provider.Settings;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.SeekBar;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SettingsActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

    /**
     * Parallel to KEYS and DEFAULTS: the box at an index stores under the key at that index and
     * resets to the default at that index. MIDI comes last so a loop can stop before it.
     */
    private static final int[] BOXES = {R.id.highlightFirstNoteCheckBox, R.id.highlightAllNotesCheckBox,
            R.id.autoscrollCheckBox, R.id.noteCounterCheckBox, R.id.stereoCheckBox, R.id.midiEnabledCheckBox};
    private static final String[] KEYS = {"Highlight_First_Note", "Highlight_All_Notes", "Autoscroll",
            "Note_Counter", "Key_Is_Stereo", "Key_Midi_Enabled"};
    /**
     * The values the reset test expects back, for instance Highlight_First_Note off and
     * Highlight_All_Notes on.
     */
    private static final boolean[] DEFAULTS = {false, true, true, true, true, false};

    private SharedPreferences prefs;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        prefs = TestSupport.prefs();
    }

    /**
     * Each call builds a new activity through create, start and resume, so the screen reads
     * whatever preferences were stored beforehand.
     */
    private static SettingsActivity open() {
        return Robolectric.buildActivity(SettingsActivity.class).setup().get();
    }

    private static String text(SettingsActivity a, int id) {
        return ((TextView) a.findViewById(id)).getText().toString();
    }

    private static boolean checked(SettingsActivity a, int id) {
        return ((CheckBox) a.findViewById(id)).isChecked();
    }

    /**
     * setProgress alone, with no touch, must store the value, since the tests read the preference
     * straight after.
     */
    private static void seek(SettingsActivity a, int id, int progress) {
        ((SeekBar) a.findViewById(id)).setProgress(progress);
    }

    /**
     * Opens the dialog, clicks an entry by position and runs the main looper. It then requires the
     * dialog to have closed, so choosing an entry must both store and dismiss.
     */
    private static void choose(SettingsActivity a, int button, int which) {
        a.findViewById(button).performClick();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        ListView list = dialog.getListView();
        list.performItemClick(null, which, list.getItemIdAtPosition(which));
        shadowOf(Looper.getMainLooper()).idle();
        assertFalse(dialog.isShowing());
    }

    /**
     * Pops the next started intent and returns its target class name; if nothing was started,
     * getComponent is called on null and throws.
     */
    private String nextStarted(SettingsActivity a) {
        return shadowOf(a).getNextStartedActivity().getComponent().getClassName();
    }

    @Test
    public void opensShowingStoredValues() {
        // Values off the defaults, each with a distinct shown form: key size "1.5" must show as
        // 150%, note names index 3 as Hindusthani and instrument index 1 as Soft Piano.
        prefs.edit().putString("Key_Size", "1.5").putString("Play_Along_Volume", "40")
                .putString("Play_Along_Speed", "60").putString("Key_Haptic_Feedback", "Light")
                .putInt("Key_Note_Names_Idx", 3).putInt("Key_Instrument_Idx", 1)
                .putBoolean("Highlight_First_Note", true).putBoolean("Autoscroll", false)
                .putBoolean("Key_Is_Stereo", false).commit();
        SettingsActivity a = open();
        assertEquals("150%", text(a, R.id.keySizePercentage));
        assertEquals("40%", text(a, R.id.volumePercentage));
        assertEquals("60%", text(a, R.id.speedPercentage));
        assertEquals("Light", text(a, R.id.vibrationTextView));
        assertEquals("Hindusthani", text(a, R.id.noteNamesTextView));
        assertEquals("Soft Piano", text(a, R.id.instrumentTextView));
        assertTrue(checked(a, R.id.highlightFirstNoteCheckBox));
        assertFalse(checked(a, R.id.autoscrollCheckBox));
        assertFalse(checked(a, R.id.stereoCheckBox));
        // Opening must not rewrite the stored speed; "60" is read back unchanged.
        assertEquals("60", prefs.getString("Play_Along_Speed", null));
    }

    @Test
    public void seekBarsStoreAtOnceWithFloors() {
        SettingsActivity a = open();
        // The key size is expected to be a fiftieth of the progress: 80 stores 1.6, and 50 stores
        // 1.0, shown as 100%. Progress 14 would give 0.28, yet 0.3 is expected, a floor shown as
        // 30%.
        seek(a, R.id.keySizeSeekBar, 80);
        assertEquals("1.6", prefs.getString("Key_Size", null));
        seek(a, R.id.keySizeSeekBar, 50);
        assertEquals("1.0", prefs.getString("Key_Size", null));
        assertEquals("100%", text(a, R.id.keySizePercentage));
        seek(a, R.id.keySizeSeekBar, 14);
        assertEquals("0.3", prefs.getString("Key_Size", null));
        assertEquals("30%", text(a, R.id.keySizePercentage));

        // Volume progress 9 is raised to a floor of 10.
        seek(a, R.id.volumeSeekBar, 9);
        assertEquals("10", prefs.getString("Play_Along_Volume", null));
        assertEquals("10%", text(a, R.id.volumePercentage));

        // Speed is expected to be twice the progress: 60 stores 120, while 4 would give 8 and is
        // raised to a floor of 10.
        seek(a, R.id.speedSeekBar, 4);
        assertEquals("10", prefs.getString("Play_Along_Speed", null));
        assertEquals("10%", text(a, R.id.speedPercentage));
        seek(a, R.id.speedSeekBar, 60);
        assertEquals("120", prefs.getString("Play_Along_Speed", null));
        assertEquals("120%", text(a, R.id.speedPercentage));
    }

    @Test
    public void checkBoxesStoreAtOnce() {
        SettingsActivity a = open();
        for (int i = 0; i < 5; i++) { // all but MIDI, which has its own gate
            boolean before = checked(a, BOXES[i]);
            a.findViewById(BOXES[i]).performClick();
            // Reading with the old state as the default fails both when the click wrote nothing
            // and when it wrote the old value.
            assertEquals(KEYS[i], !before, prefs.getBoolean(KEYS[i], before));
        }
    }

    @Test
    public void hapticChoiceTakesEffectAtOnce() {
        SettingsActivity a = open();
        // The manager is fetched before the choice, so the check below proves the same instance
        // picks up the new setting without being rebuilt.
        HapticManager haptics = HapticManager.getInstance(a);
        // Entry 4 of the vibration dialog is expected to be Strong.
        choose(a, R.id.vibrationChangebutton, 4);
        assertEquals("Strong", prefs.getString("Key_Haptic_Feedback", null));
        assertEquals("Strong", text(a, R.id.vibrationTextView));

        haptics.playHapticEffect();
        Vibrator vibrator = (Vibrator) a.getSystemService(Context.VIBRATOR_SERVICE);
        // The pattern the shadow vibrator last received must be the one for Strong.
        assertArrayEquals(new long[]{25, 100, 10, 25, 10, 5}, shadowOf(vibrator).getPattern());
    }

    @Test
    public void noteNamesAndInstrumentDialogsStoreTheirIndex() {
        SettingsActivity a = open();
        // Note names entry 2 stores index 2, shown as Solfege; instrument entry 1 stores 1, shown
        // as Soft Piano. Neither choice may start another screen.
        choose(a, R.id.noteNamesChangebutton, 2);
        assertEquals(2, prefs.getInt("Key_Note_Names_Idx", -1));
        assertEquals("Solfege", text(a, R.id.noteNamesTextView));

        choose(a, R.id.instrumentChangebutton, 1);
        assertEquals(1, prefs.getInt("Key_Instrument_Idx", -1));
        assertEquals("Soft Piano", text(a, R.id.instrumentTextView));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void midiIsPremiumOnly() {
        SettingsActivity a = open();
        // Without premium, a click leaves the box unchecked, stores false and starts the shop
        // instead.
        a.findViewById(R.id.midiEnabledCheckBox).performClick();
        assertFalse(checked(a, R.id.midiEnabledCheckBox));
        assertFalse(prefs.getBoolean("Key_Midi_Enabled", true));
        assertEquals(ShopActivity.class.getName(), nextStarted(a));

        // Sets the static premium flag directly; the same click then checks the box, stores true
        // and starts nothing.
        MenuActivity.isPremiumVersion = true;
        a.findViewById(R.id.midiEnabledCheckBox).performClick();
        assertTrue(checked(a, R.id.midiEnabledCheckBox));
        assertTrue(prefs.getBoolean("Key_Midi_Enabled", false));
        assertNull(shadowOf(a).getNextStartedActivity());
    }

    @Test
    public void resetRestoresEveryDefault() {
        // Premium is set first so the MIDI box really turns on and reset has to turn it off.
        MenuActivity.isPremiumVersion = true;
        SettingsActivity a = open();
        seek(a, R.id.keySizeSeekBar, 20);
        seek(a, R.id.volumeSeekBar, 30);
        seek(a, R.id.speedSeekBar, 30);
        choose(a, R.id.vibrationChangebutton, 3);
        choose(a, R.id.noteNamesChangebutton, 1);
        choose(a, R.id.instrumentChangebutton, 1);
        // Each box is clicked once, flipping it away from its default.
        for (int box : BOXES) {
            a.findViewById(box).performClick();
        }
        // Two more keys are moved off the values reset is expected to write, which are group index
        // 0 and onboarding true.
        prefs.edit().putInt("Key_Group_Idx", 4).putBoolean("Key_Is_On_Boarding", false).commit();

        a.findViewById(R.id.resetButton).performClick();

        assertEquals("1.0", prefs.getString("Key_Size", null));
        assertEquals("100", prefs.getString("Play_Along_Volume", null));
        assertEquals("100", prefs.getString("Play_Along_Speed", null));
        assertEquals("Off", prefs.getString("Key_Haptic_Feedback", null));
        assertEquals(0, prefs.getInt("Key_Note_Names_Idx", -1));
        assertEquals(0, prefs.getInt("Key_Instrument_Idx", -1));
        // Each box is checked both in storage and on screen against the same DEFAULTS entry.
        for (int i = 0; i < BOXES.length; i++) {
            assertEquals(KEYS[i], DEFAULTS[i], prefs.getBoolean(KEYS[i], !DEFAULTS[i]));
            assertEquals(KEYS[i], DEFAULTS[i], checked(a, BOXES[i]));
        }
        assertEquals(0, prefs.getInt("Key_Group_Idx", -1));
        assertTrue(prefs.getBoolean("Key_Is_On_Boarding", false));

        // Reset must refresh the labels too, not only the stored values.
        assertEquals("100%", text(a, R.id.keySizePercentage));
        assertEquals("100%", text(a, R.id.volumePercentage));
        assertEquals("100%", text(a, R.id.speedPercentage));
        assertEquals("Off", text(a, R.id.vibrationTextView));
        assertEquals("Letters", text(a, R.id.noteNamesTextView));
        assertEquals("Piano", text(a, R.id.instrumentTextView));
    }

    @Test
    public void reloadSoundsBuildsNewSoundManager() throws InterruptedException {
        SettingsActivity a = open();
        // Keeps the instance from before the click; the loop then polls for up to ten seconds for
        // a different one, without running the main looper.
        SoundManager before = SoundManager.getInstance(a);
        a.findViewById(R.id.reloadSoundsButton).performClick();
        long deadline = System.currentTimeMillis() + 10_000;
        while (SoundManager.getInstance(a) == before && System.currentTimeMillis() < deadline) {
            Thread.sleep(20);
        }
        assertNotSame(before, SoundManager.getInstance(a));
    }

    @Test
    public void suggestPrivacyAndNotificationButtonsStartIntents() {
        SettingsActivity a = open();
        a.findViewById(R.id.suggestButton).performClick();
        Intent suggest = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, suggest.getAction());
        // The suggest link must carry this app's package as its id, and the privacy link must use
        // https. Notification settings must be opened for this package through the extra.
        assertTrue(suggest.getDataString().contains("id=" + a.getPackageName()));

        a.findViewById(R.id.privacyPolicyButton).performClick();
        Intent privacy = shadowOf(a).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, privacy.getAction());
        assertTrue(privacy.getDataString().startsWith("https://"));

        a.findViewById(R.id.notificationsButton).performClick();
        Intent notifications = shadowOf(a).getNextStartedActivity();
        assertEquals(Settings.ACTION_APP_NOTIFICATION_SETTINGS, notifications.getAction());
        assertEquals(a.getPackageName(), notifications.getStringExtra(Settings.EXTRA_APP_PACKAGE));
    }

    @Test
    public void missingBrowserShowsToasts() {
        SettingsActivity a = open();
        // With activity checking on, Robolectric throws ActivityNotFoundException for an intent
        // that no activity resolves. Each button must then show its toast instead.
        shadowOf(RuntimeEnvironment.getApplication()).checkActivities(true);
        a.findViewById(R.id.suggestButton).performClick();
        assertEquals("Unable to perform task. No third party application found.", ShadowToast.getTextOfLatestToast());
        a.findViewById(R.id.privacyPolicyButton).performClick();
        assertEquals("Unable to open Privacy Policy. Get in touch with developers.", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void notificationBoxFollowsPermissionOnResume() {
        // Denying first makes the box start unchecked. A pause and resume then re-reads the
        // permission, so each grant or denial shows on the next resume without recreating the
        // screen.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        ActivityController<SettingsActivity> controller = Robolectric.buildActivity(SettingsActivity.class).setup();
        assertFalse(checked(controller.get(), R.id.notificationCheckBox));

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertTrue(checked(controller.get(), R.id.notificationCheckBox));

        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.POST_NOTIFICATIONS);
        controller.pause().resume();
        assertFalse(checked(controller.get(), R.id.notificationCheckBox));
    }
}
