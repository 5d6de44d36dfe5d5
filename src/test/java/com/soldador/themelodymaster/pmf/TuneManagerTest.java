package com.soldador.themelodymaster.pmf;

import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.Tune;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.Arrays;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

/** Tune groups, favourites, reading a tune and finding one by title. */
@RunWith(RobolectricTestRunner.class)
public class TuneManagerTest {

    private static final String[] ALL = {"Amazing Grace", "Eine Kleine Nachtmusik", "Frère Jacques", "Für Elise",
            "Garage Blues In A", "Greensleeves", "Hero Theme In C", "Highway Power Riff", "Jingle Bells",
            "Mary Had A Little Lamb", "Monsoon Dance Melody", "Ode To Joy", "Rock Riff In E", "Space Voyage Theme",
            "Twinkle Twinkle Little Star", "Yaman Evening Melody"};

    private TuneManager tunes;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        tunes = TuneManager.getInstance(RuntimeEnvironment.getApplication());
    }

    @Test
    public void readsATuneOfAGroupAndFindsItByTitle() {
        String[] classical = tunes.populateTuneNames(5);
        assertEquals("Eine Kleine Nachtmusik", classical[0]);
        Tune tune = tunes.readXml(tunes.getTunesFromSelectedGroup(5).get(1));
        assertEquals("Eine Kleine Nachtmusik", tune.getTitle());
        assertEquals(18, tune.getNotes().size());
        Note first = tune.getNotes().get(0);
        Note second = tune.getNotes().get(1);
        assertEquals("G4", first.getName());
        assertEquals(500, first.getDurationMS());
        assertFalse(first.isStacatto());
        assertEquals("D4", second.getName());
        assertEquals(250, second.getDurationMS());
        assertTrue(second.isStacatto());

        Integer key = tunes.getAllTunesKeyFromTitle("Eine Kleine Nachtmusik");
        assertEquals(Integer.valueOf(2), key);
        assertEquals(tunes.getTunesFromSelectedGroup(5).get(1), tunes.getTunesFromSelectedGroup(0).get(key));
        assertNull(tunes.getAllTunesKeyFromTitle("No Such Tune"));
    }

    @Test
    public void groupsHoldTheirGenresTitles() {
        assertArrayEquals(ALL, tunes.populateTuneNames(0));
        assertArrayEquals(new String[]{"Garage Blues In A", "Highway Power Riff", "Rock Riff In E"}, tunes.populateTuneNames(2));
        assertArrayEquals(new String[]{"Monsoon Dance Melody", "Yaman Evening Melody"}, tunes.populateTuneNames(3));
        assertArrayEquals(new String[]{"Hero Theme In C", "Space Voyage Theme"}, tunes.populateTuneNames(4));
        assertArrayEquals(new String[]{"Eine Kleine Nachtmusik", "Für Elise", "Greensleeves", "Ode To Joy"}, tunes.populateTuneNames(5));
        assertArrayEquals(new String[]{"Amazing Grace", "Frère Jacques", "Jingle Bells", "Mary Had A Little Lamb",
                "Twinkle Twinkle Little Star"}, tunes.populateTuneNames(7));
        assertArrayEquals(ALL, tunes.populateTuneNames(6));
    }

    @Test
    public void favouritesFollowTheAllTunesOrder() {
        assertEquals(0, tunes.populateTuneNames(1).length);
        TestSupport.prefs().edit().putInt("favorite_Twinkle Twinkle Little Star", 1).commit();
        tunes.addToFavourites(3);
        assertEquals(1, TestSupport.prefs().getInt("favorite_Yaman Evening Melody", 0));
        TestSupport.prefs().edit().putInt("favorite_Amazing Grace", 1).putInt("favorite_Monsoon Dance Melody", 0).commit();

        assertEquals(Arrays.asList("Amazing Grace", "Twinkle Twinkle Little Star", "Yaman Evening Melody"),
                Arrays.asList(tunes.populateTuneNames(1)));
        assertEquals(tunes.getTunesFromSelectedGroup(0).get(1), tunes.getTunesFromSelectedGroup(1).get(1));
    }
}
