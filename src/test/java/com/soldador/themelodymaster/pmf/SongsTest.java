/*
 * Exercises the song list and the game screen together under Robolectric, with SoundPool replaced
 * by RecordingSoundPool, whose plays list records each sound started. A test writes preferences
 * for genre, credits, favourites, unlocked tunes, note naming, speed or keys, then launches splash
 * and game with startApp. It opens the list from the game's choose button with openList, acts on
 * rows through the ListScreens helpers, and returns with backToGame to read the chosen title.
 * Previews and playback run on their own threads, so results are polled with waitUntil. tearDown
 * ends any preview and waits for playback to stop.
 */
package com.soldador.themelodymaster.pmf;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.os.Looper;
import android.os.Vibrator;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.google.android.gms.ads.AdView;
import com.soldador.themelodymaster.pmf.models.TextDrawableView;
import com.soldador.themelodymaster.pmf.ui.activities.MenuActivity;
import com.soldador.themelodymaster.pmf.ui.activities.PlayGameActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SongListActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SongListAdapter;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;

import static com.soldador.themelodymaster.pmf.ListScreens.assertEnds;
import static com.soldador.themelodymaster.pmf.ListScreens.row;
import static com.soldador.themelodymaster.pmf.ListScreens.search;
import static com.soldador.themelodymaster.pmf.ListScreens.titles;
import static com.soldador.themelodymaster.pmf.ListScreens.waitUntil;
import static com.soldador.themelodymaster.pmf.RecordingSoundPool.playedRes;
import static com.soldador.themelodymaster.pmf.RecordingSoundPool.plays;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The song list (SongListActivity, SongListAdapter) and the game screen (PlayGameActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SongsTest {

    /**
     * Controller for the game screen, set by startApp. gameTitle, noteShown and openList all read
     * it, so each test calls startApp first. Holding the controller rather than the activity lets
     * tests pause and resume the screen.
     */
    private ActivityController<PlayGameActivity> game;

    @Before
    public void setUp() {
        ListScreens.freshProcess(SongListAdapter.class);
    }

    @After
    public void tearDown() throws InterruptedException {
        // Sets isStopDesired, then polls isPlaying every 20 ms for at most five seconds, so a tune
        // still playing does not add sounds to the next test's record. After the deadline the test
        // ends regardless.
        ListScreens.endPreview(SongListAdapter.class);
        PlayGameActivity.isStopDesired = true;
        long end = System.currentTimeMillis() + 5000;
        while (PlayGameActivity.isPlaying && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    // The launcher opens the first tune of each genre; then the game screen.
    private void startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Discards the intent the splash screen started; the game screen is built directly
        // instead.
        shadowOf(splash).getNextStartedActivity();
        game = Robolectric.buildActivity(PlayGameActivity.class).setup();
    }

    private String gameTitle() {
        return ((TextView) game.get().findViewById(R.id.tuneTitleTextView)).getText().toString();
    }

    private String noteShown() {
        ViewGroup layout = game.get().findViewById(R.id.noteNameLayout);
        // The note name is drawn by the first child of noteNameLayout, a TextDrawableView, so its
        // display text is read rather than a TextView's text.
        return ((TextDrawableView) layout.getChildAt(0)).getDisplayText();
    }

    private ActivityController<SongListActivity> openList() {
        game.get().findViewById(R.id.chooseTuneButton).performClick();
        Intent intent = shadowOf(game.get()).getNextStartedActivity();
        assertEquals(SongListActivity.class.getName(), intent.getComponent().getClassName());
        // Pausing the game as it leaves for the list lets backToGame's resume() take it through
        // onResume again.
        game.pause();
        return Robolectric.buildActivity(SongListActivity.class, intent).setup();
    }

    // The list closes itself (after a 500 ms wait on a thread) and the game screen comes back.
    private void backToGame(ActivityController<SongListActivity> list) {
        waitUntil("the list closes", list.get()::isFinishing);
        list.pause().stop().destroy();
        game.resume();
    }

    @Test
    public void songListShowsTheGenreFiltersItAndReturnsTheChosenTune() {
        // Genre index 7, with Jingle Bells unlocked through its song_ key so picking it needs no
        // credit. The game starts on the genre's first tune, Amazing Grace.
        TestSupport.prefs().edit().putInt("Key_Group_Idx", 7).putInt("song_Jingle Bells", 1).commit();
        startApp();
        assertEquals("Amazing Grace", gameTitle());

        ActivityController<SongListActivity> list = openList();
        SongListActivity screen = list.get();
        // With no credit count stored, the list reports three credits.
        assertEquals("Select Melody (You have 3 Credits)", ((TextView) screen.findViewById(R.id.listTextView)).getText().toString());
        assertEquals(asList("Amazing Grace", "Frère Jacques", "Jingle Bells", "Mary Had A Little Lamb",
                "Twinkle Twinkle Little Star"), titles(screen));
        SongListAdapter adapter = (SongListAdapter) screen.getListView().getAdapter();
        // Sections are the first letters of the five titles. Section 3 is M, and Mary Had A Little
        // Lamb is at index 3, so getPositionForSection(3) gives 3.
        assertArrayEquals(new Object[]{"A", "F", "J", "M", "T"}, adapter.getSections());
        assertEquals(3, adapter.getPositionForSection(3));
        assertTrue(((ViewGroup) screen.findViewById(R.id.ad_layout)).getChildAt(0) instanceof AdView);

        // Search ignores case: LITTLE finds both titles containing Little, and an empty query
        // brings all five back.
        search(screen, "LITTLE");
        assertEquals(asList("Mary Had A Little Lamb", "Twinkle Twinkle Little Star"), titles(screen));
        search(screen, "");
        assertEquals(5, titles(screen).size());

        search(screen, "bells");
        // After filtering on bells, row 0 is Jingle Bells; tapping its text picks it and the list
        // closes itself.
        row(screen, 0, R.id.textLine).performClick();
        backToGame(list);
        assertEquals("Jingle Bells", gameTitle());
    }

    @Test
    public void previewPlaysTheTuneAfterASecondAndStopsAtSevenSeconds() throws InterruptedException {
        startApp();
        SongListActivity screen = openList().get();
        long tapped = System.nanoTime();
        // Tapping row 0's sample icon (Amazing Grace) starts a preview whose first note must come
        // no sooner than 1000 ms after the tap.
        row(screen, 0, R.id.sampleImage).performClick();

        waitUntil("the first note", () -> plays.size() >= 1);
        assertTrue((System.nanoTime() - tapped) / 1_000_000 >= 1000);
        waitUntil("the second note", () -> plays.size() >= 2);
        assertEquals(asList(R.raw.old_piano_g_3, R.raw.old_piano_c_4), playedRes().subList(0, 2));

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // Preview stop time runs on the main looper's clock. After 6900 ms it is still on; 100 ms
        // later, at 7000 ms, it is off. Fewer than 16 plays shows Amazing Grace, counted elsewhere
        // as 16 notes, was cut short.
        looper.idleFor(Duration.ofMillis(6900));
        assertTrue(SongListAdapter.isSamplePlaying);
        looper.idleFor(Duration.ofMillis(100));
        assertFalse(SongListAdapter.isSamplePlaying);
        assertEnds(SongListAdapter.pauseBeforePlayingSampleThread);
        assertTrue(plays.size() < 16);
    }

    @Test
    public void aSecondTapStopsThePreview() throws InterruptedException {
        startApp();
        SongListActivity screen = openList().get();
        row(screen, 0, R.id.sampleImage).performClick();
        waitUntil("the first note", () -> plays.size() >= 1);

        // A second tap on the same icon while notes play turns the preview off at once, and its
        // lead-in thread must end.
        row(screen, 0, R.id.sampleImage).performClick();
        assertFalse(SongListAdapter.isSamplePlaying);
        assertEnds(SongListAdapter.pauseBeforePlayingSampleThread);
    }

    @Test
    public void aSecondTapDuringTheOneSecondLeadInKeepsThePreviewSilent() throws InterruptedException {
        startApp();
        SongListActivity screen = openList().get();
        row(screen, 0, R.id.sampleImage).performClick();
        row(screen, 0, R.id.sampleImage).performClick();

        // Sleeping 1.5 s goes past the 1 s lead-in, so an empty play list shows the second tap
        // cancelled the preview before any note.
        Thread.sleep(1500);
        assertEquals(asList(), playedRes());
        assertFalse(SongListAdapter.isSamplePlaying);
    }

    @Test
    public void inTheFavouritesWithASearchOnThePreviewPlaysTheTuneAtThatRow() {
        // Genre index 1 lists the favourites, here the three tunes marked with favorite_ keys.
        TestSupport.prefs().edit().putInt("Key_Group_Idx", 1).putInt("favorite_Amazing Grace", 1)
                .putInt("favorite_Für Elise", 1).putInt("favorite_Greensleeves", 1).commit();
        startApp();
        SongListActivity screen = openList().get();
        assertEquals(asList("Amazing Grace", "Für Elise", "Greensleeves"), titles(screen));

        search(screen, "sleeves");
        // After filtering, row 0 is Greensleeves. Its first notes, A4 and C5, differ from Amazing
        // Grace's G3 and C4, which would play if the preview took the row position from the
        // unfiltered list.
        row(screen, 0, R.id.sampleImage).performClick();
        waitUntil("two notes", () -> plays.size() >= 2);
        assertEquals(asList(R.raw.old_piano_a_4, R.raw.old_piano_c_5), playedRes().subList(0, 2));
    }

    @Test
    public void aLockedTuneIsUnlockedWithACreditAndChosen() {
        startApp();
        ActivityController<SongListActivity> list = openList();
        search(list.get(), "jacques");
        // Frère Jacques has no song_ key set, so picking it opens the unlock dialog instead of
        // going back to the game.
        row(list.get(), 0, R.id.textLine).performClick();

        AlertDialog dialog = (AlertDialog) ShadowAlertDialog.getLatestAlertDialog();
        assertTrue(dialog.isShowing());
        assertEquals("You have 3 Credits available. You can use one of these to unlock this tune.",
                ((TextView) dialog.findViewById(R.id.shouldGoProText)).getText().toString());
        // The neutral button spends a credit. The count drops from 3 to 2, the tune's song_ key
        // becomes 1, and the pick then goes ahead as for an unlocked tune.
        dialog.getButton(DialogInterface.BUTTON_NEUTRAL).performClick();
        shadowOf(Looper.getMainLooper()).idle();

        assertEquals(2, TestSupport.prefs().getInt("Key_Number_Of_Free_Choices", -1));
        assertEquals(1, TestSupport.prefs().getInt("song_Frère Jacques", 0));
        backToGame(list);
        assertEquals("Frère Jacques", gameTitle());
    }

    @Test
    public void withNoCreditsLeftALockedTuneOpensTheShop() {
        // With the credit count at zero, a locked row skips the dialog and opens the shop, and the
        // tune's song_ key stays 0.
        TestSupport.prefs().edit().putInt("Key_Number_Of_Free_Choices", 0).commit();
        startApp();
        SongListActivity screen = openList().get();
        row(screen, 2, R.id.textLine).performClick();

        assertNull(ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(ShopActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertEquals(0, TestSupport.prefs().getInt("song_Frère Jacques", 0));
    }

    @Test
    public void theFavouriteStarStaysAsSet() {
        startApp();
        SongListActivity screen = openList().get();
        // Each tap switches the favorite_ key between 1 and 0 and swaps the star drawable. The row
        // is looked up again after each tap so the check reads the image then shown.
        row(screen, 0, R.id.favoriteImage).performClick();
        assertEquals(1, TestSupport.prefs().getInt("favorite_Amazing Grace", 0));
        ImageView star = row(screen, 0, R.id.favoriteImage);
        assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        assertEquals(0, TestSupport.prefs().getInt("favorite_Amazing Grace", 1));
        star = row(screen, 0, R.id.favoriteImage);
        assertEquals(R.drawable.favorite_dark, shadowOf(star.getDrawable()).getCreatedFromResId());
    }

    @Test
    public void gamePlaysTheTuneShowingItsNoteNamesUntilStopped() {
        TestSupport.prefs().edit().putString("Play_Along_Speed", "50").commit(); // each note twice as long
        startApp();
        Button play = game.get().findViewById(R.id.playButton);
        play.performClick();
        // Play sets isPlaying and the Stop label at once. Notes then arrive from the playback
        // thread, so the shown names are polled.
        assertTrue(PlayGameActivity.isPlaying);
        assertEquals("Stop", play.getText().toString());
        waitUntil("G3 is shown", () -> "G3".equals(noteShown()));
        waitUntil("C4 is shown", () -> "C4".equals(noteShown()));
        assertEquals(asList(R.raw.old_piano_g_3, R.raw.old_piano_c_4), playedRes().subList(0, 2));

        // Pressing the button again ends playback; fewer than 16 plays shows the tune did not run
        // to its end.
        play.performClick();
        waitUntil("the tune stops", () -> !PlayGameActivity.isPlaying && "Play".equals(play.getText().toString()));
        assertTrue(plays.size() < 16);
    }

    @Test
    public void notesAreNamedInTheChosenStyle() {
        // Naming style 2 shows G3 as Sol3.
        TestSupport.prefs().edit().putInt("Key_Note_Names_Idx", 2).putString("Play_Along_Speed", "50").commit();
        startApp();
        game.get().findViewById(R.id.playButton).performClick();
        waitUntil("Sol3 is shown", () -> "Sol3".equals(noteShown()));
    }

    @Test
    public void everyKeyPlaysItsNoteOnTheChosenInstrumentAndVibrates() {
        // Instrument index 1 selects the piano_soft sounds, and Strong haptics gives the vibration
        // pattern checked at the end.
        TestSupport.prefs().edit().putInt("Key_Instrument_Idx", 1).putString("Key_Haptic_Feedback", "Strong").commit();
        startApp();
        Context app = RuntimeEnvironment.getApplication();
        Resources res = app.getResources();
        String[] octaves = {"bottom", "middle", "high", "double_high"};
        String[] keys = {"c", "c_s", "d", "d_s", "e", "f", "f_s", "g", "g_s", "a", "a_s", "b"};
        // Walks octaves 3 to 6 with twelve keys each, but octave 6 has only C, so the loop breaks
        // at its first other key: 3 × 12 + 1 = 37 clicks. For octave 4 and key f_s, the button id
        // is middle_f_s and the expected sound is piano_soft_f_sharp_4.
        for (int octave = 3; octave <= 6; octave++) {
            for (String key : keys) {
                if (octave == 6 && !key.equals("c")) {
                    break;
                }
                String id = octaves[octave - 3] + "_" + key;
                int raw = res.getIdentifier("piano_soft_" + key.replace("_s", "_sharp") + "_" + octave, "raw", app.getPackageName());
                game.get().findViewById(res.getIdentifier(id, "id", app.getPackageName())).performClick();
                // Each click must add one sound, and it must be the resource derived for that key;
                // the id string serves as the failure message.
                assertEquals(id, raw, plays.get(plays.size() - 1).resId);
            }
        }
        assertEquals(37, plays.size());
        // The recorded vibration pattern must be the one the Strong setting produces.
        assertArrayEquals(new long[]{25, 100, 10, 25, 10, 5}, shadowOf(app.getSystemService(Vibrator.class)).getPattern());
    }

    @Test
    public void theNoteNameViewDrawsWhenMadeAsALayoutWouldMakeIt() {
        // Built with only a context, as layout inflation would build it, the view must draw on a
        // small bitmap without throwing; there is no other assertion.
        new TextDrawableView(RuntimeEnvironment.getApplication()).draw(new Canvas(Bitmap.createBitmap(8, 8, Bitmap.Config.ARGB_8888)));
    }

    @Test
    public void gameKeysFollowTheSettings() {
        // Settings in play: naming style 2, key size 1.5, first-note highlighting, MIDI input
        // enabled and half speed.
        TestSupport.prefs().edit().putInt("Key_Note_Names_Idx", 2).putString("Key_Size", "1.5")
                .putBoolean("Highlight_First_Note", true).putBoolean("Key_Midi_Enabled", true)
                .putString("Play_Along_Speed", "50").commit();
        startApp();
        PlayGameActivity screen = game.get();
        Button g3 = screen.findViewById(R.id.bottom_g);
        Button c4 = screen.findViewById(R.id.middle_c);
        TextView counter = screen.findViewById(R.id.noteCounterTextView);
        assertEquals("Sol3", g3.getText().toString());
        assertEquals("Do4", c4.getText().toString());
        assertEquals(72, c4.getWidth()); // 48 dp at mdpi, times 1.5
        assertTrue(g3.isSelected()); // Amazing Grace's first note, waiting to be played

        Button play = screen.findViewById(R.id.playButton);
        play.performClick();
        // While playing, the highlight follows the tune and the counter shows the note number over
        // 16: G3 with 1 / 16, then C4 with 2 / 16, with G3 no longer selected.
        waitUntil("G3 plays highlighted", () -> g3.isSelected() && "1 / 16".equals(counter.getText().toString()));
        waitUntil("C4 is highlighted", c4::isSelected);
        assertFalse(g3.isSelected());
        assertEquals("2 / 16", counter.getText().toString());
        play.performClick();
        // Stopping moves the highlight back to the first note.
        waitUntil("the first note is highlighted again", () -> !PlayGameActivity.isPlaying && g3.isSelected());

        int played = plays.size();
        // A three-byte MIDI note-on for middle C, passed to playMidiMessage from offset 0 with
        // length 3.
        byte[] noteOnC4 = {(byte) 0x90, 0x3C, 0x64};
        screen.playMidiMessage(noteOnC4, 0, 3);
        // While the app is not premium, the MIDI message plays nothing.
        assertEquals(played, plays.size());
        // After turning premium on and the note counter off, pausing and resuming makes the screen
        // read its settings again. The same message then plays C4 and the counter is GONE.
        MenuActivity.isPremiumVersion = true;
        TestSupport.prefs().edit().putBoolean("Note_Counter", false).commit();
        game.pause().resume(); // no MIDI service here: the screen goes on
        screen.playMidiMessage(noteOnC4, 0, 3);
        assertEquals(asList(R.raw.old_piano_c_4), playedRes().subList(played, plays.size()));
        assertEquals(View.GONE, counter.getVisibility());
    }
}
