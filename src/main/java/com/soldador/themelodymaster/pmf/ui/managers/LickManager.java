/*
 * Loads tunes made of note groups from XML resources and shifts them from C into another key. A
 * singleton fills two static tables: a 1-based index of tune resources, and note names C3 to C6
 * mapped to semitone counts 0 to 36. populateLickNames reads only each tune's title, readXml turns
 * one resource into a Lick, and transpose moves every note by the key's distance from C4. It drops
 * one octave when any note would pass C6, and getKeyByValue turns each shifted count back into a
 * name.
 */
package com.soldador.themelodymaster.pmf.ui.managers;

import android.content.Context;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Lick;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.NoteGroup;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

public class LickManager {

    private static LickManager instance=null;
    private Context mContext;
    private SoundManager soundManager = null;
    /**
     * Tune number to XML resource id. Keys run from 1 to 11 with no gap, which populateLickNames
     * depends on.
     */
    private static Map<Integer, Integer> licks = new HashMap<Integer, Integer>();
    /**
     * Note name to semitones above C3. Only sharp spellings are present, and each count from 0 to
     * 36 appears once, so the reverse lookup gives a single name.
     */
    private static Map<String, Integer> semitoneDistances = new HashMap<String, Integer>();


    /**
     * Song keys are looked up in octave 4; for example key G becomes G4, which is 19.
     */
    private static final String OCTAVE = "4";


    private LickManager(Context mContext) {
        this.mContext = mContext;
        // Both tables are filled before any read or transpose can run. Calling addLicks again only
        // overwrites the same keys.
        addLicks();
        addSemitonesDistances();
        soundManager = SoundManager.getInstance(mContext);
    }

    public static LickManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new LickManager(mContext);
        }
        return instance;
    }

    private void addSemitonesDistances() {

        semitoneDistances.put("C3", 0);
        semitoneDistances.put("C#3", 1);
        semitoneDistances.put("D3", 2);
        semitoneDistances.put("D#3", 3);
        semitoneDistances.put("E3", 4);
        semitoneDistances.put("F3", 5);
        semitoneDistances.put("F#3", 6);
        semitoneDistances.put("G3", 7);
        semitoneDistances.put("G#3", 8);
        semitoneDistances.put("A3", 9);
        semitoneDistances.put("A#3", 10);
        semitoneDistances.put("B3", 11);

        semitoneDistances.put("C4", 12);
        semitoneDistances.put("C#4", 13);
        semitoneDistances.put("D4", 14);
        semitoneDistances.put("D#4", 15);
        semitoneDistances.put("E4", 16);
        semitoneDistances.put("F4", 17);
        semitoneDistances.put("F#4", 18);
        semitoneDistances.put("G4", 19);
        semitoneDistances.put("G#4", 20);
        semitoneDistances.put("A4", 21);
        semitoneDistances.put("A#4", 22);
        semitoneDistances.put("B4", 23);

        semitoneDistances.put("C5", 24);
        semitoneDistances.put("C#5", 25);
        semitoneDistances.put("D5", 26);
        semitoneDistances.put("D#5", 27);
        semitoneDistances.put("E5", 28);
        semitoneDistances.put("F5", 29);
        semitoneDistances.put("F#5", 30);
        semitoneDistances.put("G5", 31);
        semitoneDistances.put("G#5", 32);
        semitoneDistances.put("A5", 33);
        semitoneDistances.put("A#5", 34);
        semitoneDistances.put("B5", 35);

        semitoneDistances.put("C6", 36);
    }


    public void addLicks() {
        // Keys come from i, starting at 1 and stepping by increment. The order of the lines
        // therefore sets each tune's number and its place in the title list.
        int i=1;
        int increment = 1;
        licks.put(i, R.xml.chord_coldplay_viva_la_vida);i = i + increment;
        licks.put(i, R.xml.chord_c_and_c_music_factory_everybody_dance_now);i = i + increment;
        licks.put(i, R.xml.chord_elvis_costello_pump_it_up);i = i + increment;
        licks.put(i, R.xml.chord_hadaway_what_is_love);i = i + increment;
        licks.put(i, R.xml.chord_happy_mondays_step_on);i = i + increment;
        licks.put(i, R.xml.chord_ice_mc_think_about_the_way);i = i + increment;
        licks.put(i, R.xml.chord_journey_dont_stop_believing);i = i + increment;
        licks.put(i, R.xml.chord_primal_scream_movin_on_up);i = i + increment;
        licks.put(i, R.xml.chord_primal_scream_movin_on_up_outro);i = i + increment;
        licks.put(i, R.xml.chord_the_beatles_let_it_be);i = i + increment;
        licks.put(i, R.xml.chord_toto_africa);i = i + increment;
    }

    //Returns an array containing the titles of all of the songs for display to the user in the spinner
    public String[] populateLickNames() {
        // Position i holds the title of tune i+1. A missing key would make licks.get return null,
        // and the unboxing to int would throw.
        String[] xmlTitles = new String[licks.size()];
        for (int i=0;i<licks.size();i++) {
            xmlTitles[i] =  readTitleFromXml(licks.get(i+1));
        }

        return xmlTitles;
    }



    //return a list of xml licks
    public Map<Integer, Integer> getLicks() {
        return licks;
    }


    //Read a XML document and return the "title" attribute of the lick
    public String readTitleFromXml(int xmlLick ) {
        String title = null;
        try {
            // try-with-resources closes the parser on every exit, including the break.
            try (XmlResourceParser parser = mContext.getResources().getXml(xmlLick)) {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    int eventType = parser.getEventType();

                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();

                        // Only the first tune start tag counts, and parsing stops there. The
                        // method returns null if there is no tune tag or parsing fails.
                        if ("tune".equals(tag)) {
                            title = parser.getAttributeValue(null, "title");
                            break;
                        }
                    }
                }
            }
        } catch(XmlPullParserException | IOException xmle) {
            Log.v("PlayGameActivity", "xml - Exception thrown:" + xmle.getMessage(), xmle);
        }

        return title;
    }

    //Read in a XML lick.   Returning a Lick object.
    public Lick readXml(int xmlLick ) {

       ArrayList<NoteGroup> listOfNoteGroups=new ArrayList<NoteGroup>();
       String title = null;
       ArrayList<Note> listOfNotes = null;
       NoteGroup noteGroup= null;

        try {
            try (XmlResourceParser parser = mContext.getResources().getXml(xmlLick)) {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    int eventType = parser.getEventType();
                    String tag = null;

                    if (eventType == XmlPullParser.START_TAG) {
                        tag = parser.getName();

                        if ("tune".equals(tag)) {
                            title = parser.getAttributeValue(null, "title");
                        }

                        // Each notegroup start tag begins a fresh note list. Note tags must sit
                        // inside a notegroup, because before the first one listOfNotes is null and
                        // add throws NullPointerException.
                        if ("notegroup".equals(tag)) {
                            listOfNotes = new ArrayList<Note>();
                            noteGroup = new NoteGroup();
                        }

                        if ("note".equals(tag)) {
                            String noteName = parser.getAttributeValue(null, "name");
                            String duration = parser.getAttributeValue(null, "duration");
                            Note note = new Note(noteName, duration);
                            listOfNotes.add(note);
                        }
                    }

                    if (eventType == XmlPullParser.END_TAG) {
                        tag = parser.getName();

                        // A group is stored only at its end tag. If parsing fails, an open group
                        // is dropped, while finished groups and the title are still returned in
                        // the Lick.
                        if ("notegroup".equals(tag)) {
                            if (noteGroup != null) {
                                noteGroup.setNotes(listOfNotes);
                                listOfNoteGroups.add(noteGroup);
                            }
                        }
                    }
                }
            }
        } catch(XmlPullParserException | IOException xmle) {
            Log.v("LickManager", "xml - Exception thrown:" + xmle.getMessage(), xmle);
        }

        return new Lick(title, listOfNoteGroups);
    }


    //Converts the Note to the same key as the song.
   public Lick transpose(Lick originalLick, String songKey, boolean dropOctave) {

       //Handle songKey set to flats instead of sharps.
       if (songKey.equals("Db"))
           songKey="C#";
       else if (songKey.equals("Eb"))
                songKey="D#";
       else if (songKey.equals("Gb"))
           songKey="F#";
       else if (songKey.equals("Ab"))
           songKey="G#";
       else if (songKey.equals("Bb"))
           songKey="A#";

        ArrayList<NoteGroup> transposedNoteGroup= new ArrayList<NoteGroup>();

       //work out the distance in semitones from C4 to this key
        int LICK_KEY = 12;  //The Lick is written in key C = (position 12 on the table)
        // Only naturals and sharps, plus the five flats mapped above, are found; any other key
        // returns null and the unboxing throws. For example, key A gives A4 = 21, so keyDistance
        // is 21 - 12 = 9.
        int thisKey = semitoneDistances.get(songKey+OCTAVE);
        int keyDistance = 0;

        //drop down an octave
         if (dropOctave){
            // Dropping an octave subtracts another 12; for key A the distance becomes -3.
            keyDistance = thisKey - LICK_KEY - 12;
        } else {
            keyDistance = thisKey-LICK_KEY;
        }

        List<NoteGroup> noteGroups = originalLick.getNoteGroups();
        String title = originalLick.getTitle();
        for (NoteGroup noteGroup : noteGroups) {
            List<Note> notes = noteGroup.getNotes();
            ArrayList<Note> transposedNote = new ArrayList<Note>();

            for (Note note : notes) {
                 String strDuration = note.getStrDuration();
                 String noteName = note.getName();
                 // Every note name in the tune must be in the table, or this unboxing throws. With
                 // key A, E4 is 16, plus 9 gives 25, which is C#5.
                 int  position = semitoneDistances.get(noteName);
                 int newPosition = position + keyDistance;
                 if (newPosition > 36) {
                     //try playing the note down an octave if the note is too high to play.
                     Log.v("LickManager","dropping an octave");
                     // Restarts the whole tune with the octave dropped and discards the groups
                     // done so far. At most one restart happens: with dropOctave set, keyDistance
                     // is at most 11 - 12 = -1, so a note of at most 36 lands at 35 or below. For
                     // example, with key B, D5 is 26 plus 11 = 37, so the retry uses -1 and gives
                     // C#5.
                     return (transpose(originalLick,songKey,true));
                 } else {
                     // After that drop a note below C3 is played an octave up instead.
                     if (newPosition < 0)
                         newPosition += 12;
                     noteName = getKeyByValue(semitoneDistances, newPosition);
                     // The duration text is copied unchanged and new Note objects are built, so
                     // this method only reads originalLick.
                     Note newNote = new Note(noteName, strDuration);
                     transposedNote.add(newNote);
                 }
            }
            NoteGroup newNoteGroup = new NoteGroup(transposedNote);
            transposedNoteGroup.add(newNoteGroup);
       }
        return new Lick(title,transposedNoteGroup);
    }

    //Utility function to search a map by its values and return its key.
   public static <T, E> T getKeyByValue(Map<T, E> map, E value) {
        // Scans the entries linearly and returns the first key whose value equals the given one,
        // or null when none does. The value must not be null, because equals is called on it.
        for (Map.Entry<T, E> entry : map.entrySet()) {
            if (value.equals(entry.getValue())) {
                return entry.getKey();
            }
        }
        return null;
    }
}
