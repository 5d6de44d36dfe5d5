/*
 * Runs LickManager against the app's lick resources: the title list, reading one lick into note
 * groups, and transposing it to a named key. Results are compared as lists of note names per
 * group, built by names.
 */
package com.soldador.themelodymaster.pmf;

import com.soldador.themelodymaster.pmf.models.Lick;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.NoteGroup;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;

/** Lick titles, reading a lick and transposing it to a key. */
@RunWith(RobolectricTestRunner.class)
public class LickManagerTest {

    private LickManager licks;

    @Before
    public void setUp() {
        TestSupport.freshProcess();
        licks = LickManager.getInstance(RuntimeEnvironment.getApplication());
    }

    /**
     * Turns a lick into the names of its notes, one inner list per note group, keeping the order
     * of both.
     */
    private static List<List<String>> names(Lick lick) {
        List<List<String>> groups = new ArrayList<>();
        for (NoteGroup group : lick.getNoteGroups()) {
            List<String> names = new ArrayList<>();
            for (Note note : group.getNotes()) {
                names.add(note.getName());
            }
            groups.add(names);
        }
        return groups;
    }

    @Test
    public void readsTheTitlesAndALickAndTransposesItToAKey() {
        // Eleven titles in list order; get(1) below reads the lick titled first, and get(11) the
        // last.
        assertArrayEquals(new String[]{"Coldplay - Viva La Vida", "C And C Music Factory - Everybody Dance Now",
                "Elvis Costello - Pump It Up", "Haddaway - What Is Love", "Happy Mondays - Step On",
                "Ice MC - Think About The Way", "Journey - Dont Stop Believing", "Primal Scream - Movin On Up",
                "Primal Scream - Movin On Up (Outro)", "The Beatles - Let It Be", "Toto - Africa"}, licks.populateLickNames());

        Lick lick = licks.readXml(licks.getLicks().get(1));
        assertEquals("Coldplay - Viva La Vida", lick.getTitle());
        assertEquals(8, lick.getNoteGroups().size());
        assertEquals(Arrays.asList("C4", "F4", "A4"), names(lick).get(0));
        // Durations are kept in milliseconds; the transposed copy below keeps the same 1000.
        assertEquals(1000, lick.getNoteGroups().get(0).getNotes().get(0).getDurationMS());

        // C to D is two semitones up. The first chord C4 F4 A4 becomes D4 G4 B4, and group 3
        // reaches D5, which is still in range.
        Lick inD = licks.transpose(lick, "D", false);
        assertEquals("Coldplay - Viva La Vida", inD.getTitle());
        assertEquals(Arrays.asList("D4", "G4", "B4"), names(inD).get(0));
        assertEquals(Arrays.asList("F#4", "B4", "D5"), names(inD).get(3));
        assertEquals(1000, inD.getNoteGroups().get(0).getNotes().get(0).getDurationMS());
    }

    @Test
    public void flatKeysReadAsSharps() {
        Lick lick = licks.readXml(licks.getLicks().get(1));
        // Each flat key must give the same notes as its sharp spelling, and the Bb result below
        // shows that those notes are spelt with sharps.
        String[][] same = {{"Db", "C#"}, {"Eb", "D#"}, {"Gb", "F#"}, {"Ab", "G#"}, {"Bb", "A#"}};
        for (String[] pair : same) {
            assertEquals(pair[0], names(licks.transpose(lick, pair[1], false)), names(licks.transpose(lick, pair[0], false)));
        }
        // Bb is ten semitones above C: C4 goes to A#4, F4 to D#5 and A4 to G5, all at or below C6,
        // so nothing drops.
        assertEquals(Arrays.asList("A#4", "D#5", "G5"), names(licks.transpose(lick, "Bb", false)).get(0));
    }

    @Test
    public void aNoteAboveC6DropsTheWholeLickAnOctave() {
        // Toto - Africa reaches D5; in B that would be C#6, above the keyboard.
        Lick lick = licks.readXml(licks.getLicks().get(11));
        // In B the first chord sits in the fourth octave, one octave below the straight
        // transposition. Passing true as the last argument gives the same notes for this lick.
        List<List<String>> inB = names(licks.transpose(lick, "B", false));
        assertEquals(Arrays.asList("D#4", "G#4", "B4"), inB.get(0));
        assertEquals(names(licks.transpose(lick, "B", true)), inB);

        // Dropped, C3 would fall below the keyboard, so it goes up an octave instead.
        Lick wide = new Lick("Wide", Arrays.asList(new NoteGroup(Arrays.asList(new Note("C3", "500"), new Note("C6", "500")))));
        assertEquals(Arrays.asList(Arrays.asList("B3", "B5")), names(licks.transpose(wide, "B", false)));
    }
}
