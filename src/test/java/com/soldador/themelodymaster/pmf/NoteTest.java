/*
 * Checks that Note names each key from C3 to C6 in tab, solfege and Hindusthani styles, and that
 * each name reads back from the tab name. Also checks that compareNotes orders notes by pitch.
 */
package com.soldador.themelodymaster.pmf;

import com.soldador.themelodymaster.pmf.models.Note;

import org.junit.Test;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

/** A note's names in each style, read back from tab names, and pitch order. */
public class NoteTest {

    /**
     * The twelve pitch names of an octave from C upward; each index matches the same index in the
     * solfege and Hindusthani arrays below.
     */
    private static final String[] LETTERS = {"C", "C#", "D", "D#", "E", "F", "F#", "G", "G#", "A", "A#", "B"};

    /** C3 to C6, lowest first. */
    private static List<String> keyboard() {
        // Three full octaves of 12 names plus the top C give 37 names.
        List<String> names = new ArrayList<>();
        for (int octave = 3; octave <= 5; octave++) {
            for (String letter : LETTERS) {
                names.add(letter + octave);
            }
        }
        names.add("C6");
        return names;
    }

    @Test
    public void namesANoteInEachStyle() {
        Note sharp = new Note("F#5", "500");
        // The expected tab names use a capital letter for the sharp F#5 and a lower-case letter
        // for the natural G3.
        assertEquals("F5", sharp.getTabName());
        assertEquals("Fi5", sharp.getSolfegeName());
        assertEquals("M5", sharp.getHindusthaniName());
        Note natural = new Note("G3", "500");
        assertEquals("g3", natural.getTabName());
        assertEquals("Sol3", natural.getSolfegeName());
        assertEquals("P3", natural.getHindusthaniName());
    }

    @Test
    public void everyKeyReadsBackFromItsTabName() {
        String[] solfege = {"Do", "Di", "Re", "Ri", "Mi", "Fa", "Fi", "Sol", "Si", "La", "Li", "Ti"};
        String[] hindusthani = {"S", "r", "R", "g", "G", "m", "M", "P", "d", "D", "n", "N"};
        List<String> names = keyboard();
        // The index modulo 12 picks the pitch class. For example, the last name, C6, has index 36,
        // and 36 % 12 = 0 gives Do6 and S6.
        for (int i = 0; i < names.size(); i++) {
            String name = names.get(i);
            String octave = name.substring(name.length() - 1);
            Note note = new Note(name, "500");
            String tab = note.getTabName();
            assertEquals(name, Note.getSoundName(tab));
            assertEquals(name, solfege[i % 12] + octave, note.getSolfegeName());
            assertEquals(name, solfege[i % 12] + octave, Note.getSolfegeNameFromTabName(tab));
            assertEquals(name, hindusthani[i % 12] + octave, note.getHindusthaniName());
            assertEquals(name, hindusthani[i % 12] + octave, Note.getHindusthaniNameFromTabName(tab));
        }
    }

    @Test
    public void ordersNotesByPitchWithUnknownNamesLowest() {
        List<String> names = keyboard();
        for (int i = 1; i < names.size(); i++) {
            // Each key must compare as -1 against the next one up. Equal pitches give 0 whatever
            // the second constructor argument, and an unrecognised name such as H9 sorts below C3.
            assertEquals(names.get(i), -1, Note.compareNotes(new Note(names.get(i - 1), "500"), new Note(names.get(i), "500")));
        }
        assertEquals(0, Note.compareNotes(new Note("A4", "250"), new Note("A4", "1000")));
        assertTrue(Note.compareNotes(new Note("H9", "500"), new Note("C3", "500")) < 0);
    }
}
