/*
 * Models one piano note by a name such as "C#4". Each note carries resource ids for a loud and a
 * soft piano sound and for a view, plus a duration in milliseconds and a staccato flag. Two static
 * tables are built once at class load and cover the 37 semitones from C3 to C6. A map from name to
 * ids lets the string-duration constructors fill in the ids, and an ordered list lets compareNotes
 * rank notes by pitch. Instance methods and static helpers convert between the plain name, a
 * compact tab form, solfege syllables and the syllables of getHindusthaniName.
 */
package com.soldador.themelodymaster.pmf.models;

import android.util.Log;

import com.soldador.themelodymaster.pmf.R;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class Note {
    /**
     * Used when a constructor is given no duration, and as the fallback when a duration string
     * cannot be parsed.
     */
    public static final int DEFAULT_DURATION_MS = 500;

    /**
     * Keyed by note name with a single-digit octave, e.g. "F#4"; each value holds that key's loud
     * sound, soft sound and view ids. For a name not in the map, get returns null, and the
     * constructors then leave the ids at 0.
     */
    private static final Map<String, NoteProperties> notePropertiesMap = new HashMap<>();
    /**
     * A name's index is its pitch rank, so "C3" is 0 and "C6" is 36.
     */
    private static final List<String> NOTE_ORDER;

    static {
        // Lower octaves
        notePropertiesMap.put("C3", new NoteProperties(R.raw.old_piano_c_3, R.raw.piano_soft_c_3, R.id.bottom_c));
        notePropertiesMap.put("C#3", new NoteProperties(R.raw.old_piano_c_sharp_3, R.raw.piano_soft_c_sharp_3, R.id.bottom_c_s));
        notePropertiesMap.put("D3", new NoteProperties(R.raw.old_piano_d_3, R.raw.piano_soft_d_3, R.id.bottom_d));
        notePropertiesMap.put("D#3", new NoteProperties(R.raw.old_piano_d_sharp_3, R.raw.piano_soft_d_sharp_3, R.id.bottom_d_s));
        notePropertiesMap.put("E3", new NoteProperties(R.raw.old_piano_e_3, R.raw.piano_soft_e_3, R.id.bottom_e));
        notePropertiesMap.put("F3", new NoteProperties(R.raw.old_piano_f_3, R.raw.piano_soft_f_3, R.id.bottom_f));
        notePropertiesMap.put("F#3", new NoteProperties(R.raw.old_piano_f_sharp_3, R.raw.piano_soft_f_sharp_3, R.id.bottom_f_s));
        notePropertiesMap.put("G3", new NoteProperties(R.raw.old_piano_g_3, R.raw.piano_soft_g_3, R.id.bottom_g));
        notePropertiesMap.put("G#3", new NoteProperties(R.raw.old_piano_g_sharp_3, R.raw.piano_soft_g_sharp_3, R.id.bottom_g_s));
        notePropertiesMap.put("A3", new NoteProperties(R.raw.old_piano_a_3, R.raw.piano_soft_a_3, R.id.bottom_a));
        notePropertiesMap.put("A#3", new NoteProperties(R.raw.old_piano_a_sharp_3, R.raw.piano_soft_a_sharp_3, R.id.bottom_a_s));
        notePropertiesMap.put("B3", new NoteProperties(R.raw.old_piano_b_3, R.raw.piano_soft_b_3, R.id.bottom_b));

        // Middle C
        notePropertiesMap.put("C4", new NoteProperties(R.raw.old_piano_c_4, R.raw.piano_soft_c_4, R.id.middle_c));

        // Middle octaves
        notePropertiesMap.put("C#4", new NoteProperties(R.raw.old_piano_c_sharp_4, R.raw.piano_soft_c_sharp_4,R.id.middle_c_s));
        notePropertiesMap.put("D4", new NoteProperties(R.raw.old_piano_d_4, R.raw.piano_soft_d_4,R.id.middle_d));
        notePropertiesMap.put("D#4", new NoteProperties(R.raw.old_piano_d_sharp_4, R.raw.piano_soft_d_sharp_4,R.id.middle_d_s));
        notePropertiesMap.put("E4", new NoteProperties(R.raw.old_piano_e_4, R.raw.piano_soft_e_4,R.id.middle_e));
        notePropertiesMap.put("F4", new NoteProperties(R.raw.old_piano_f_4, R.raw.piano_soft_f_4,R.id.middle_f));
        notePropertiesMap.put("F#4", new NoteProperties(R.raw.old_piano_f_sharp_4, R.raw.piano_soft_f_sharp_4,R.id.middle_f_s));
        notePropertiesMap.put("G4", new NoteProperties(R.raw.old_piano_g_4, R.raw.piano_soft_g_4,R.id.middle_g));
        notePropertiesMap.put("G#4", new NoteProperties(R.raw.old_piano_g_sharp_4, R.raw.piano_soft_g_sharp_4,R.id.middle_g_s));
        notePropertiesMap.put("A4", new NoteProperties(R.raw.old_piano_a_4, R.raw.piano_soft_a_4,R.id.middle_a));
        notePropertiesMap.put("A#4", new NoteProperties(R.raw.old_piano_a_sharp_4, R.raw.piano_soft_a_sharp_4,R.id.middle_a_s));
        notePropertiesMap.put("B4", new NoteProperties(R.raw.old_piano_b_4, R.raw.piano_soft_b_4,R.id.middle_b));

        // Higher octave
        notePropertiesMap.put("C5", new NoteProperties(R.raw.old_piano_c_5, R.raw.piano_soft_c_5,R.id.high_c));          // High C
        notePropertiesMap.put("C#5", new NoteProperties(R.raw.old_piano_c_sharp_5, R.raw.piano_soft_c_sharp_5,R.id.high_c_s));
        notePropertiesMap.put("D5", new NoteProperties(R.raw.old_piano_d_5, R.raw.piano_soft_d_5,R.id.high_d));
        notePropertiesMap.put("D#5", new NoteProperties(R.raw.old_piano_d_sharp_5, R.raw.piano_soft_d_sharp_5,R.id.high_d_s));
        notePropertiesMap.put("E5", new NoteProperties(R.raw.old_piano_e_5, R.raw.piano_soft_e_5,R.id.high_e));
        notePropertiesMap.put("F5", new NoteProperties(R.raw.old_piano_f_5, R.raw.piano_soft_f_5,R.id.high_f));
        notePropertiesMap.put("F#5", new NoteProperties(R.raw.old_piano_f_sharp_5, R.raw.piano_soft_f_sharp_5,R.id.high_f_s));
        notePropertiesMap.put("G5", new NoteProperties(R.raw.old_piano_g_5, R.raw.piano_soft_g_5,R.id.high_g));
        notePropertiesMap.put("G#5", new NoteProperties(R.raw.old_piano_g_sharp_5, R.raw.piano_soft_g_sharp_5,R.id.high_g_s));
        notePropertiesMap.put("A5", new NoteProperties(R.raw.old_piano_a_5, R.raw.piano_soft_a_5,R.id.high_a));
        notePropertiesMap.put("A#5", new NoteProperties(R.raw.old_piano_a_sharp_5, R.raw.piano_soft_a_sharp_5,R.id.high_a_s));
        notePropertiesMap.put("B5", new NoteProperties(R.raw.old_piano_b_5, R.raw.piano_soft_b_5,R.id.high_b));

        // Double high octave
        notePropertiesMap.put("C6", new NoteProperties(R.raw.old_piano_c_6, R.raw.piano_soft_c_6,R.id.double_high_c));

    }

    // The ordered list of note names, lowest to highest
    static {
        // Holds the same 37 names as the map. A name added to only one table either gets no ids
        // from the constructors or gets index -1 in compareNotes.
        List<String> noteOrder = new ArrayList<>();
        noteOrder.add("C3");
        noteOrder.add("C#3");
        noteOrder.add("D3");
        noteOrder.add("D#3");
        noteOrder.add("E3");
        noteOrder.add("F3");
        noteOrder.add("F#3");
        noteOrder.add("G3");
        noteOrder.add("G#3");
        noteOrder.add("A3");
        noteOrder.add("A#3");
        noteOrder.add("B3");

        noteOrder.add("C4");
        noteOrder.add("C#4");
        noteOrder.add("D4");
        noteOrder.add("D#4");
        noteOrder.add("E4");
        noteOrder.add("F4");
        noteOrder.add("F#4");
        noteOrder.add("G4");
        noteOrder.add("G#4");
        noteOrder.add("A4");
        noteOrder.add("A#4");
        noteOrder.add("B4");

        noteOrder.add("C5");
        noteOrder.add("C#5");
        noteOrder.add("D5");
        noteOrder.add("D#5");
        noteOrder.add("E5");
        noteOrder.add("F5");
        noteOrder.add("F#5");
        noteOrder.add("G5");
        noteOrder.add("G#5");
        noteOrder.add("A5");
        noteOrder.add("A#5");
        noteOrder.add("B5");

        noteOrder.add("C6");
        NOTE_ORDER = noteOrder;
    }

    /**
     * Holder for one map entry; its fields are package-private so the constructors below read them
     * directly.
     */
    public static class NoteProperties {
        int rawSoundPiano;
        int rawSoundSoftPiano;
        int rId;

        NoteProperties(int rawSoundPiano, int rawSoundSoftPiano, int rId) {
            this.rawSoundPiano = rawSoundPiano;
            this.rawSoundSoftPiano = rawSoundSoftPiano;
            this.rId = rId;
        }
    }

    /**
     * Each id stays 0 when a constructor does not set it or the name has no map entry.
     */
    private int rawSoundPiano;
    private int rawSoundSoftPiano;
    private int rId;
    private String name;
    /**
     * Initialised here so the two-argument constructor still yields a 500 ms note.
     */
    private int durationMS = DEFAULT_DURATION_MS;
    private boolean isStacatto;

    /**
     * Only the name and loud sound are set; the soft sound and view id stay 0 and the duration
     * keeps its default.
     */
    public Note(String name, int rawSoundPiano) {
        this.name = name;
        this.rawSoundPiano = rawSoundPiano;
    }

    /**
     * The soft sound id stays 0, and the map is not consulted.
     */
    public Note(String name, int rawSoundPiano, int durationMS, int buttonId) {
        this.name = name;
        this.rawSoundPiano = rawSoundPiano;
        this.durationMS = durationMS;
        this.rId = buttonId;
    }

    /**
     * Every id is taken from the arguments and the map is not consulted, so the name need not be a
     * map key.
     */
    public Note(String name, int rawSoundPiano, int rawSoundSoftPiano,  int durationMS, int buttonId) {
        this.name = name;
        this.rawSoundPiano = rawSoundPiano;
        this.rawSoundSoftPiano = rawSoundSoftPiano;
        this.durationMS = durationMS;
        this.rId = buttonId;
    }

    /**
     * Integer.parseInt throws NumberFormatException for a non-numeric duration such as "half", so
     * no Note is built. The next constructor falls back to the default instead.
     */
    public Note (String name, String strDuration) {
        this.name = name;
        this.durationMS = Integer.parseInt(strDuration);
        // Set raw file resources based on note name
        NoteProperties props = notePropertiesMap.get(name);
        if (props != null) {
            this.rawSoundPiano = props.rawSoundPiano;
            this.rawSoundSoftPiano = props.rawSoundSoftPiano;
            this.rId = props.rId;
        }
    }

    /**
     * A bad duration is logged and replaced by DEFAULT_DURATION_MS, so "abc" gives 500, and
     * construction goes on to the id lookup.
     */
    public Note (String name, String strDuration, boolean isStacatto) {
        this.name = name;
        try {
            this.durationMS = Integer.parseInt(strDuration);
        } catch (NumberFormatException nfe) {
            this.durationMS = DEFAULT_DURATION_MS;
            Log.e("Note", "Invalid duration format: " + strDuration, nfe);
        }
        this.isStacatto = isStacatto;
        // Set raw file resources based on note name
        NoteProperties props = notePropertiesMap.get(name);
        if (props != null) {
            this.rawSoundPiano = props.rawSoundPiano;
            this.rawSoundSoftPiano = props.rawSoundSoftPiano;
            this.rId = props.rId;
        }
    }

    public int getRawSoundPiano() {
        return rawSoundPiano;
    }

    public void setRawSoundPiano(int rawSoundPiano) {
        this.rawSoundPiano = rawSoundPiano;
    }

    public int getRawSoundSoftPiano() {
        return rawSoundSoftPiano;
    }

    public void setRawSoundSoftPiano(int rawSoundSoftPiano) {
        this.rawSoundSoftPiano = rawSoundSoftPiano;
    }

    public String getName() {
        return name;
    }

    public void setName(String name) {
        this.name = name;
    }

    public int getDurationMS() {
        return durationMS;
    }

    public void setDurationMS(int durationMS) {
        this.durationMS = durationMS;
    }

    public int getRId() {
        return rId;
    }

    public void setRId(int rId) {
        this.rId = rId;
    }

    public boolean isStacatto() {
        return isStacatto;
    }

    public void setStacatto(boolean isStacatto) {
        this.isStacatto = isStacatto;
    }

    /**
     * String form of the duration, in the same form the string constructors parse, e.g. 250 gives
     * "250".
     */
    public String getStrDuration() {
        return Integer.toString(durationMS);
    }

    /**
     * The tab form marks a sharp with an upper-case letter and a natural with a lower-case one:
     * "C#4" drops the hash to give "C4", while "C4" gives "c4". The static FromTabName helpers and
     * getSoundName read this form back.
     */
    public String getTabName() {
        if (name.contains("#"))
            return name.replace("#","");
        else
            return name.toLowerCase();
    }

    /**
     * Splits off the last character as the octave, so only single-digit octaves work, then maps
     * the letter part to a syllable: "C#4" becomes "Di4" and "G5" becomes "Sol5". A letter part
     * with no match is returned unchanged. An empty name makes substring throw.
     */
    public String getSolfegeName() {
        String octaveNum = name.substring(name.length()-1);
        String noteName = name.substring(0,name.length()-1);
        if ("C".equals(noteName)) {
            noteName = "Do";
        } else if ("C#".equals(noteName)) {
            noteName = "Di";
        } else if ("D".equals(noteName)) {
            noteName = "Re";
        } else if ("D#".equals(noteName)) {
            noteName = "Ri";
        } else if ("E".equals(noteName)) {
            noteName = "Mi";
        } else if ("F".equals(noteName)) {
            noteName = "Fa";
        } else if ("F#".equals(noteName)) {
            noteName = "Fi";
        } else if ("G".equals(noteName)) {
            noteName = "Sol";
        } else if ("G#".equals(noteName)) {
            noteName = "Si";
        } else if ("A".equals(noteName)) {
            noteName = "La";
        } else if ("A#".equals(noteName)) {
            noteName = "Li";
        } else if ("B".equals(noteName)) {
            noteName = "Ti";
        }
        return noteName + octaveNum;
    }

    /**
     * Uses the same split as getSolfegeName with a different syllable set, e.g. "D#4" gives "g4"
     * and "D4" gives "R4". A letter part with no match passes through unchanged.
     */
    public String getHindusthaniName() {
        String octaveNum = name.substring(name.length()-1);
        String noteName = name.substring(0,name.length()-1);
        if ("C".equals(noteName)) {
            noteName = "S";
        } else if ("C#".equals(noteName)) {
            noteName = "r";
        } else if ("D".equals(noteName)) {
            noteName = "R";
        } else if ("D#".equals(noteName)) {
            noteName = "g";
        } else if ("E".equals(noteName)) {
            noteName = "G";
        } else if ("F".equals(noteName)) {
            noteName = "m";
        } else if ("F#".equals(noteName)) {
            noteName = "M";
        } else if ("G".equals(noteName)) {
            noteName = "P";
        } else if ("G#".equals(noteName)) {
            noteName = "d";
        } else if ("A".equals(noteName)) {
            noteName = "D";
        } else if ("A#".equals(noteName)) {
            noteName = "n";
        } else if ("B".equals(noteName)) {
            noteName = "N";
        }
        return noteName + octaveNum;
    }

    /**
     * Reverses getTabName: "c4" gives "C4" and "C4" gives "C#4". The checks run from lowest pitch
     * upward and stop at the first letter found anywhere in the string, so the input is expected
     * to hold one letter plus the octave digit. An input with no known letter returns only its
     * last character, e.g. "x4" gives "4".
     */
    public static String getSoundName(String strNote) {
        String strNewName;
        String octaveNum = strNote.substring(strNote.length() - 1, strNote.length());

        if (strNote.contains("c"))
            strNewName = "C";
        else if (strNote.contains("C"))
            strNewName = "C#";
        else if (strNote.contains("d"))
            strNewName = "D";
        else if (strNote.contains("D"))
            strNewName = "D#";
        else if (strNote.contains("e"))
            strNewName = "E";
        else if (strNote.contains("f"))
            strNewName = "F";
        else if (strNote.contains("F"))
            strNewName = "F#";
        else if (strNote.contains("g"))
            strNewName = "G";
        else if (strNote.contains("G"))
            strNewName = "G#";
        else if (strNote.contains("a"))
            strNewName = "A";
        else if (strNote.contains("A"))
            strNewName = "A#";
        else if (strNote.contains("b"))
            strNewName = "B";
        else
            strNewName = "";

        return strNewName + octaveNum;
    }

    /**
     * Does the same lookup as getSoundName but yields the solfege syllable directly, e.g. "F4"
     * (tab for F#4) gives "Fi4" and "f4" gives "Fa4".
     */
    public static String getSolfegeNameFromTabName(String strNote) {
        String strNewName;
        String octaveNum = strNote.substring(strNote.length() - 1, strNote.length());

        if (strNote.contains("c"))
            strNewName = "Do";
        else if (strNote.contains("C"))
            strNewName = "Di";
        else if (strNote.contains("d"))
            strNewName = "Re";
        else if (strNote.contains("D"))
            strNewName = "Ri";
        else if (strNote.contains("e"))
            strNewName = "Mi";
        else if (strNote.contains("f"))
            strNewName = "Fa";
        else if (strNote.contains("F"))
            strNewName = "Fi";
        else if (strNote.contains("g"))
            strNewName = "Sol";
        else if (strNote.contains("G"))
            strNewName = "Si";
        else if (strNote.contains("a"))
            strNewName = "La";
        else if (strNote.contains("A"))
            strNewName = "Li";
        else if (strNote.contains("b"))
            strNewName = "Ti";
        else
            strNewName = "";

        return strNewName + octaveNum;
    }

    /**
     * Does the same lookup again with the syllables of getHindusthaniName, e.g. "g5" gives "P5"
     * and "G5" gives "d5".
     */
    public static String getHindusthaniNameFromTabName(String strNote) {
        String strNewName;
        String octaveNum = strNote.substring(strNote.length() - 1, strNote.length());

        if (strNote.contains("c"))
            strNewName = "S";
        else if (strNote.contains("C"))
            strNewName = "r";
        else if (strNote.contains("d"))
            strNewName = "R";
        else if (strNote.contains("D"))
            strNewName = "g";
        else if (strNote.contains("e"))
            strNewName = "G";
        else if (strNote.contains("f"))
            strNewName = "m";
        else if (strNote.contains("F"))
            strNewName = "M";
        else if (strNote.contains("g"))
            strNewName = "P";
        else if (strNote.contains("G"))
            strNewName = "d";
        else if (strNote.contains("a"))
            strNewName = "D";
        else if (strNote.contains("A"))
            strNewName = "n";
        else if (strNote.contains("b"))
            strNewName = "N";
        else
            strNewName = "";

        return strNewName + octaveNum;
    }

    /**
     * Equality rests on the loud sound id alone. Two notes with the same sound but different
     * names, durations or staccato flags are therefore equal.
     */
    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (!(o instanceof Note)) return false;
        Note note = (Note) o;
        return rawSoundPiano == note.getRawSoundPiano();
    }

    /**
     * Returns the id that equals compares, so equal notes always give equal hash codes.
     */
    @Override
    public int hashCode() {
        return rawSoundPiano;
    }

    /**
     * Gives the plain name such as "A#3", not the tab or syllable form.
     */
    @Override
    public String toString() {
        return name;
    }

    /**
     * Orders notes by position in NOTE_ORDER, and a negative result means note1 is lower: "C4"
     * against "E4" gives 12 - 16 = -4. indexOf returns -1 for a name not in the list, which ranks
     * that name below C3. Each call scans the list linearly.
     */
    public static int compareNotes(Note note1, Note note2) {
        return NOTE_ORDER.indexOf(note1.getName()) - NOTE_ORDER.indexOf(note2.getName());
    }
}
