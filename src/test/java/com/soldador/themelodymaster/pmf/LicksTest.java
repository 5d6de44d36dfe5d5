/*
 * Drives the lick list and the licks screen under Robolectric, with RecordingSoundPool standing in
 * for the sound pool so each note played is recorded with its raw resource and start time. Each
 * test reaches the licks screen through startApp. Most then reach the list through openList, which
 * builds the list from the intent the choose button started. Playback and previews run on
 * background threads while the tests poll with waitUntil, which also runs the main looper's due
 * tasks. The adapter's preview state and the licks screen's playing flags are statics, so setUp
 * clears the preview state and tearDown stops any sound before the next test.
 */
package com.soldador.themelodymaster.pmf;

import android.content.Intent;
import android.os.Looper;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.models.TextDrawableView;
import com.soldador.themelodymaster.pmf.ui.activities.LickListActivity;
import com.soldador.themelodymaster.pmf.ui.activities.LickListAdapter;
import com.soldador.themelodymaster.pmf.ui.activities.LicksActivity;
import com.soldador.themelodymaster.pmf.ui.activities.ShopActivity;
import com.soldador.themelodymaster.pmf.ui.activities.SplashScreenActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.time.Duration;
import java.util.HashSet;
import java.util.List;

import static com.soldador.themelodymaster.pmf.ListScreens.assertEnds;
import static com.soldador.themelodymaster.pmf.ListScreens.row;
import static com.soldador.themelodymaster.pmf.ListScreens.search;
import static com.soldador.themelodymaster.pmf.ListScreens.titles;
import static com.soldador.themelodymaster.pmf.ListScreens.waitUntil;
import static com.soldador.themelodymaster.pmf.RecordingSoundPool.playedRes;
import static com.soldador.themelodymaster.pmf.RecordingSoundPool.plays;
import static java.util.Arrays.asList;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** The lick list (LickListActivity, LickListAdapter) and the licks screen (LicksActivity). */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class LicksTest {

    /**
     * The three notes of the first lick's opening chord. The playing test checks them in this
     * order, while the preview test compares them as a set.
     */
    private static final List<Integer> FIRST_CHORD = asList(R.raw.old_piano_c_4, R.raw.old_piano_f_4, R.raw.old_piano_a_4);

    /**
     * Controller of the licks screen built by startApp; openList pauses it, and the title test
     * resumes it to see the chosen lick.
     */
    private ActivityController<LicksActivity> licks;

    @Before
    public void setUp() {
        ListScreens.freshProcess(LickListAdapter.class);
    }

    /**
     * Stops the preview first, then asks the licks screen to stop and waits up to five seconds for
     * isPlaying to clear. This keeps notes from one test's background thread out of the next
     * test's recording.
     */
    @After
    public void tearDown() throws InterruptedException {
        ListScreens.endPreview(LickListAdapter.class);
        LicksActivity.isStopDesired = true;
        long end = System.currentTimeMillis() + 5000;
        while (LicksActivity.isPlaying && System.currentTimeMillis() < end) {
            Thread.sleep(20);
        }
    }

    // The launcher opens the first lick; then the licks screen.
    private void startApp() {
        SplashScreenActivity splash = Robolectric.buildActivity(SplashScreenActivity.class).setup().get();
        // Pops the intent the splash screen started so it is not left queued; the licks screen is
        // then built directly rather than from that intent.
        shadowOf(splash).getNextStartedActivity();
        licks = Robolectric.buildActivity(LicksActivity.class).setup();
    }

    private String lickTitle() {
        return ((TextView) licks.get().findViewById(R.id.lickTitleTextView)).getText().toString();
    }

    /**
     * The current chord's note names are drawn by a TextDrawableView, the layout's first child, so
     * its display text is read rather than a TextView's.
     */
    private String namesShown() {
        ViewGroup layout = licks.get().findViewById(R.id.lickNoteNamesLayout);
        return ((TextDrawableView) layout.getChildAt(0)).getDisplayText();
    }

    /**
     * Clicks the choose button and checks that the started intent targets the lick list. It then
     * pauses the licks screen as leaving it would, and builds the list from that same intent so
     * anything the intent carries reaches the list.
     */
    private ActivityController<LickListActivity> openList() {
        licks.get().findViewById(R.id.chooseLickButton).performClick();
        Intent intent = shadowOf(licks.get()).getNextStartedActivity();
        assertEquals(LickListActivity.class.getName(), intent.getComponent().getClassName());
        licks.pause();
        return Robolectric.buildActivity(LickListActivity.class, intent).setup();
    }

    @Test
    public void lickListShowsTheTitlesFiltersThemAndReturnsTheChosenLick() {
        startApp();
        assertEquals("Coldplay - Viva La Vida", lickTitle());
        // Stores 1 under the last lick's lick_ key before the list opens. Row 1, which has no such
        // value, opens the shop in aLockedLickOpensTheShop; with this value the last row can be
        // chosen instead.
        TestSupport.prefs().edit().putInt("lick_Toto - Africa", 1).commit();

        ActivityController<LickListActivity> list = openList();
        LickListActivity screen = list.get();
        assertEquals("Select Chord Lick", ((TextView) screen.findViewById(R.id.listTextView)).getText().toString());
        // The title the licks screen opened on heads the list, and the other ten follow in
        // alphabetical order.
        assertEquals(asList("Coldplay - Viva La Vida", "C And C Music Factory - Everybody Dance Now",
                "Elvis Costello - Pump It Up", "Haddaway - What Is Love", "Happy Mondays - Step On",
                "Ice MC - Think About The Way", "Journey - Dont Stop Believing", "Primal Scream - Movin On Up",
                "Primal Scream - Movin On Up (Outro)", "The Beatles - Let It Be", "Toto - Africa"), titles(screen));

        // The filter ignores case: the upper-case query keeps both titles containing it, and an
        // empty search brings back all eleven.
        search(screen, "PRIMAL");
        assertEquals(asList("Primal Scream - Movin On Up", "Primal Scream - Movin On Up (Outro)"), titles(screen));
        search(screen, "");
        assertEquals(11, titles(screen).size());

        search(screen, "africa");
        // After filtering to one title, row 0 is that lick and picking it closes the list. The
        // list is then destroyed and the licks screen resumed, as on return from the list, and
        // only then is the chosen title checked.
        row(screen, 0, R.id.textLine).performClick();
        waitUntil("the list closes", screen::isFinishing);
        list.pause().stop().destroy();
        licks.resume();
        assertEquals("Toto - Africa", lickTitle());
    }

    @Test
    public void licksScreenPlaysTheChordsShowingTheirNamesUntilStopped() {
        startApp();
        Button play = licks.get().findViewById(R.id.lickPlayButton);
        play.performClick();
        // isPlaying is already set when the click returns, while the chord names appear later and
        // so are polled.
        assertTrue(LicksActivity.isPlaying);
        waitUntil("the first chord is shown", () -> "C4 F4 A4".equals(namesShown()));
        // The first three recorded plays must be the first chord's notes in exactly this order.
        assertEquals(FIRST_CHORD, playedRes().subList(0, 3));
        waitUntil("the second chord is shown", () -> "D4 G4 B4".equals(namesShown()));

        play.performClick();
        // A second click on the same button stops playback; the wait needs both the flag cleared
        // and the label back to "Play".
        waitUntil("the lick stops", () -> !LicksActivity.isPlaying && "Play".equals(play.getText().toString()));
        // The count of recorded plays must stay below 24, bounding how much sounded before the
        // stop took effect.
        assertTrue(plays.size() < 24);
    }

    @Test
    public void previewPlaysEachChordTogetherAndStopsAtSevenSeconds() throws InterruptedException {
        startApp();
        LickListActivity screen = openList().get();
        long tapped = System.nanoTime();
        row(screen, 0, R.id.sampleImage).performClick();

        waitUntil("the first chord", () -> plays.size() >= 3);
        // At least 1000 ms of wall time must pass between the tap and the first chord, the
        // one-second lead-in before a preview sounds.
        assertTrue((System.nanoTime() - tapped) / 1_000_000 >= 1000);
        assertEquals(new HashSet<>(FIRST_CHORD), new HashSet<>(playedRes().subList(0, 3)));
        // Start times are in nanoseconds, so the third note must begin within 300 ms of the first
        // for the chord to count as sounding together.
        assertTrue("the chord's notes sound together", plays.get(2).at - plays.get(0).at < 300_000_000L);

        ShadowLooper looper = shadowOf(Looper.getMainLooper());
        // idleFor advances the main looper's clock without real waiting, and the preview's end
        // runs on that looper. At 6900 ms of looper time the preview is still playing; 100 ms
        // more, 7000 in all, and it has stopped.
        looper.idleFor(Duration.ofMillis(6900));
        assertTrue(LickListAdapter.isSamplePlaying);
        looper.idleFor(Duration.ofMillis(100));
        assertFalse(LickListAdapter.isSamplePlaying);
        // The preview thread must then end within the three seconds assertEnds waits.
        assertEnds(LickListAdapter.pauseBeforePlayingSampleThread);
    }

    @Test
    public void aSecondTapStopsThePreview() throws InterruptedException {
        startApp();
        LickListActivity screen = openList().get();
        row(screen, 0, R.id.sampleImage).performClick();
        waitUntil("the first chord", () -> plays.size() >= 3);

        // A second tap on the same row's preview icon must clear the flag within the click itself,
        // and the preview thread must end soon after.
        row(screen, 0, R.id.sampleImage).performClick();
        assertFalse(LickListAdapter.isSamplePlaying);
        assertEnds(LickListAdapter.pauseBeforePlayingSampleThread);
    }

    @Test
    public void aSecondTapDuringTheOneSecondLeadInKeepsThePreviewSilent() throws InterruptedException {
        startApp();
        LickListActivity screen = openList().get();
        row(screen, 0, R.id.sampleImage).performClick();
        // The second tap lands inside the one-second lead-in. Sleeping 1.5 s lets the lead-in
        // pass, and no note may have been played.
        row(screen, 0, R.id.sampleImage).performClick();

        Thread.sleep(1500);
        assertEquals(asList(), playedRes());
        assertFalse(LickListAdapter.isSamplePlaying);
    }

    @Test
    public void aLockedLickOpensTheShop() {
        startApp();
        LickListActivity screen = openList().get();
        // Row 1 has no unlock value stored, so tapping it starts the shop and leaves the list
        // open.
        row(screen, 1, R.id.textLine).performClick();

        assertEquals(ShopActivity.class.getName(), shadowOf(screen).getNextStartedActivity().getComponent().getClassName());
        assertFalse(screen.isFinishing());
    }

    @Test
    public void theFavouriteStarStaysAsSet() {
        startApp();
        LickListActivity screen = openList().get();
        // Tapping the star stores 1 under favorite_ plus the title. The row is then fetched again,
        // because row builds a new view from the adapter and that view shows the stored state.
        row(screen, 0, R.id.favoriteImage).performClick();
        assertEquals(1, TestSupport.prefs().getInt("favorite_Coldplay - Viva La Vida", 0));
        ImageView star = row(screen, 0, R.id.favoriteImage);
        assertEquals(R.drawable.favorite, shadowOf(star.getDrawable()).getCreatedFromResId());

        star.performClick();
        // Reading with a default of 1 makes the check fail if the key were removed rather than set
        // to 0.
        assertEquals(0, TestSupport.prefs().getInt("favorite_Coldplay - Viva La Vida", 1));
        star = row(screen, 0, R.id.favoriteImage);
        assertEquals(R.drawable.favorite_dark, shadowOf(star.getDrawable()).getCreatedFromResId());
    }
}
