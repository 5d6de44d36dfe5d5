/*
 * Plays piano samples for a 37-note keyboard running from C3 to C6 through one shared Android
 * SoundPool. Construction fills the static `sounds` table (position 1–37 to a Note carrying a
 * piano and a soft-piano raw resource). It then loads both sample sets into the pool, saves a load
 * timestamp in the default preferences, and builds the note-name list used for transposition plus
 * the MIDI tag map. `playSound` looks up or lazily loads a sample, stops recent streams by timing
 * or fade flag, pans by position and plays, remembering the stream id that `stacattoFade` and
 * `stopSounds` act on. Most state is static, so releasing the pool makes the next `getInstance`
 * build a fresh manager.
 */
package com.soldador.themelodymaster.pmf.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.media.AudioAttributes;
import android.media.AudioManager;
import android.media.SoundPool;
import android.util.Log;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Note;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

/**
 * Instances come only from the private constructor, reached through `getInstance`,
 * `forceNewInstance` or the rebuild inside `playSound`.
 */
public class SoundManager {

    /**
     * Position to SoundPool sound id for the piano samples; static, so entries outlive an instance
     * and are overwritten by `put` when a new instance reloads.
     */
    private static HashMap<Integer, Integer> soundsLoadedPiano = new HashMap<>();
    /**
     * Same as the piano map but for the soft-piano samples, filled in parallel by `loadSounds` and
     * lazily by `playSound`.
     */
    private static HashMap<Integer, Integer> soundsLoadedSoftPiano = new HashMap<>();

    /**
     * Keyed by positions 1 to 37 with no gaps, which `loadSounds` depends on because it loops from
     * 1 to `size()` and reads each key directly.
     */
    public static HashMap<Integer, Note> sounds = new HashMap<>();
    public static HashMap<Note, Integer> noteRIdMapping = new HashMap<>();

    /**
     * Note names in ascending semitone order, so index equals position minus one, e.g. "C4" sits
     * at index 12 and position 13.
     */
    private ArrayList<String> noteList = new ArrayList<>();

    private static SoundManager instance = null;
    /**
     * Static and shared by every instance; `getInstance` treats a null pool as a signal to build a
     * new manager.
     */
    private static SoundPool mSoundPool;
    private AudioManager mAudioManager;
    private Context mContext;

    // Constants for sounds - named position
    public static final int NOTE_POS_C_3 = 1;
    /**
     * Positions rise by one per semitone and twelve per octave, so the same letter one octave up
     * is 12 higher, e.g. C3 = 1, C4 = 13, C5 = 25, C6 = 37.
     */
    public static final int NOTE_POS_C_SHARP_3 = 2;
    public static final int NOTE_POS_D_3 = 3;
    public static final int NOTE_POS_D_SHARP_3 = 4;
    public static final int NOTE_POS_E_3 = 5;
    public static final int NOTE_POS_F_3 = 6;
    public static final int NOTE_POS_F_SHARP_3 = 7;
    public static final int NOTE_POS_G_3 = 8;
    public static final int NOTE_POS_G_SHARP_3 = 9;
    public static final int NOTE_POS_A_3 = 10;
    public static final int NOTE_POS_A_SHARP_3 = 11;
    public static final int NOTE_POS_B_3 = 12;

    public static final int NOTE_POS_C_4 = 13;
    public static final int NOTE_POS_C_SHARP_4 = 14;
    public static final int NOTE_POS_D_4 = 15;
    public static final int NOTE_POS_D_SHARP_4 = 16;
    public static final int NOTE_POS_E_4 = 17;
    public static final int NOTE_POS_F_4 = 18;
    public static final int NOTE_POS_F_SHARP_4 = 19;
    public static final int NOTE_POS_G_4 = 20;
    public static final int NOTE_POS_G_SHARP_4 = 21;
    public static final int NOTE_POS_A_4 = 22;
    public static final int NOTE_POS_A_SHARP_4 = 23;
    public static final int NOTE_POS_B_4 = 24;

    public static final int NOTE_POS_C_5 = 25;
    public static final int NOTE_POS_C_SHARP_5 = 26;
    public static final int NOTE_POS_D_5 = 27;
    public static final int NOTE_POS_D_SHARP_5 = 28;
    public static final int NOTE_POS_E_5 = 29;
    public static final int NOTE_POS_F_5 = 30;
    public static final int NOTE_POS_F_SHARP_5 = 31;
    public static final int NOTE_POS_G_5 = 32;
    public static final int NOTE_POS_G_SHARP_5 = 33;
    public static final int NOTE_POS_A_5 = 34;
    public static final int NOTE_POS_A_SHARP_5 = 35;
    public static final int NOTE_POS_B_5 = 36;

    public static final int NOTE_POS_C_6 = 37;
    // End constants for sounds

    public static final int NOTE_POS_C3 = NOTE_POS_C_3;
    /**
     * Together with the C3 alias these give the first and last positions of the 1–37 range.
     */
    public static final int NOTE_POS_C6 = NOTE_POS_C_6;

    // Maximum sound stream.
    public static final int MAX_STREAMS = 32;

    //midi tags
    public static String MIDI_C3 = "0x30";
    /**
     * Each tag is the previous one plus one in hex, from "0x30" for C3 to "0x54" for C6, one per
     * position. Because the map is keyed by String, a lookup must match this exact text, including
     * the "0x" prefix and uppercase letters such as "0x3A".
     */
    public static String MIDI_CSHARP3 = "0x31";
    public static String MIDI_D3 = "0x32";
    public static String MIDI_DSHARP3 = "0x33";
    public static String MIDI_E3 = "0x34";
    public static String MIDI_F3 = "0x35";
    public static String MIDI_FSHARP3 = "0x36";
    public static String MIDI_G3 = "0x37";
    public static String MIDI_GSHARP3 = "0x38";
    public static String MIDI_A3 = "0x39";
    public static String MIDI_ASHARP3 = "0x3A";
    public static String MIDI_B3 = "0x3B";

    public static String MIDI_C4 = "0x3C";
    public static String MIDI_CSHARP4 = "0x3D";
    public static String MIDI_D4 = "0x3E";
    public static String MIDI_DSHARP4 = "0x3F";
    public static String MIDI_E4 = "0x40";
    public static String MIDI_F4 = "0x41";
    public static String MIDI_FSHARP4 = "0x42";
    public static String MIDI_G4 = "0x43";
    public static String MIDI_GSHARP4 = "0x44";
    public static String MIDI_A4 = "0x45";
    public static String MIDI_ASHARP4 = "0x46";
    public static String MIDI_B4 = "0x47";

    public static String MIDI_C5 = "0x48";
    public static String MIDI_CSHARP5 = "0x49";
    public static String MIDI_D5 = "0x4A";
    public static String MIDI_DSHARP5 = "0x4B";
    public static String MIDI_E5 = "0x4C";
    public static String MIDI_F5 = "0x4D";
    public static String MIDI_FSHARP5 = "0x4E";
    public static String MIDI_G5 = "0x4F";
    public static String MIDI_GSHARP5 = "0x50";
    public static String MIDI_A5 = "0x51";
    public static String MIDI_ASHARP5 = "0x52";
    public static String MIDI_B5 = "0x53";

    public static String MIDI_C6 = "0x54";

    /**
     * Replaced with a fresh map on each construction by `addMidiNotes`; e.g. "0x3C" maps to
     * position 13.
     */
    public static HashMap<String, Integer> midiNotesToTag = new HashMap<>();


    /**
     * Stream id returned by the most recent `play`; 0 means nothing has played yet, which the stop
     * checks in `playSound` test for. The stop calls elsewhere subtract from this value.
     */
    private static int currentStreamId;
    public static final String LOG_TAG = "learntomaster";

    // Note frequencies
    private static final float FREQ_C_3 = 130.8128f;
    /**
     * Equal-tempered pitches with A4 at 440 Hz; each octave doubles, so A3 is 220 and A5 is 880,
     * and C4 at 261.6256 doubled gives about C5 at 523.2511.
     */
    private static final float FREQ_C_SHARP_3 = 138.5913f;
    private static final float FREQ_D_3 = 146.8324f;
    private static final float FREQ_D_SHARP_3 = 155.5635f;
    private static final float FREQ_E_3 = 164.81f;
    private static final float FREQ_F_3 = 174.61f;
    private static final float FREQ_F_SHARP_3 = 184.9972f;
    private static final float FREQ_G_3 = 195.9977f;
    private static final float FREQ_G_SHARP_3 = 207.6523f;
    private static final float FREQ_A_3 = 220.0000f;
    private static final float FREQ_A_SHARP_3 = 233.0819f;
    private static final float FREQ_B_3 = 246.9417f;

    private static final float FREQ_C_4 = 261.6256f;
    private static final float FREQ_C_SHARP_4 = 277.1826f;
    private static final float FREQ_D_4 = 293.6648f;
    private static final float FREQ_D_SHARP_4 = 311.1270f;
    private static final float FREQ_E_4 = 329.6276f;
    private static final float FREQ_F_4 = 349.2282f;
    private static final float FREQ_F_SHARP_4 = 369.9944f;
    private static final float FREQ_G_4 = 391.9954f;
    private static final float FREQ_G_SHARP_4 = 415.3047f;
    private static final float FREQ_A_4 = 440.0000f;
    private static final float FREQ_A_SHARP_4 = 466.1638f;
    private static final float FREQ_B_4 = 493.8833f;

    private static final float FREQ_C_5 = 523.2511f;
    private static final float FREQ_C_SHARP_5 = 554.3653f;
    private static final float FREQ_D_5 = 587.3295f;
    private static final float FREQ_D_SHARP_5 = 622.2540f;
    private static final float FREQ_E_5 = 659.2551f;
    private static final float FREQ_F_5 = 698.4565f;
    private static final float FREQ_F_SHARP_5 = 739.9888f;
    private static final float FREQ_G_5 = 783.9909f;
    private static final float FREQ_G_SHARP_5 = 830.6094f;
    private static final float FREQ_A_5 = 880.0000f;
    private static final float FREQ_A_SHARP_5 = 932.3275f;
    private static final float FREQ_B_5 = 987.7666f;

    private static final float FREQ_C_6 = 1046.502f;

    /**
     * Starts at 0, so on the first play the difference from now is far above 500 ms and no stop is
     * issued.
     */
    private static long lastPlayedTimestamp;
    private static int lastNotePos;

    // Volume floats
    public static final float FLOAT_VOLUME_MAX = 1f;
    /**
     * Multipliers for the shared stream volume; `FLOAT_VOLUME_MAX` is also the starting pan value
     * for each channel in `playSound`.
     */
    public static final float FLOAT_VOLUME_75 = 0.75f;
    public static final float FLOAT_VOLUME_HALF = 0.5f;
    private static float musicStreamVolume = 1f;

    // Volume settings
    public static final String VOLUME_HALF = "VOLUME_HALF";
    public static final String VOLUME_75 = "VOLUME_75";
    public static final String VOLUME_MAX = "VOLUME_MAX";

    public static final int INSTRUMENT_PIANO = 0;
    public static final int INSTRUMENT_SOFT_PIANO = 1;

    /**
     * Set to true once `loadSounds` finishes its loop, whatever the individual loads returned.
     */
    public static boolean hasLoadedSounds;

    /**
     * Static multiplier applied to every later `play`, to the quiet preload plays and to
     * `stacattoFade`; calls already playing keep their old volume.
     */
    public static void setMusicStreamVolume(float streamMusicVolume) {
        musicStreamVolume = streamMusicVolume;
    }

    /**
     * Builds a new manager when none exists or when the shared pool was released and nulled. It is
     * synchronized so two threads cannot both construct one at the same moment.
     */
    public static synchronized SoundManager getInstance(Context context){
        if(instance == null || mSoundPool == null) {
            instance = new SoundManager(context.getApplicationContext());
        }
        return instance;
    }

    /**
     * Releases the current pool before replacing the instance, so only one pool built here is
     * alive afterwards; the static tables are refilled by the new constructor.
     */
    public static synchronized SoundManager forceNewInstance(Context context){
        if(instance != null) instance.releaseResources();

        instance = new SoundManager(context.getApplicationContext());
        return instance;
    }

    /**
     * Releases and nulls the static pool; since the pool is shared, this affects whichever
     * instance is current, and the next `getInstance` rebuilds.
     */
    public void releaseResources(){
        if(mSoundPool != null) {
            mSoundPool.release();
            mSoundPool = null;
        }
    }

    /**
     * Sets up in a fixed order: pool and audio service first, then `addSounds` before `loadSounds`
     * because loading reads the `sounds` table, then preferences, names and MIDI tags.
     */
    private SoundManager(Context context) {

        mContext = context.getApplicationContext();

        // The pool can mix up to `MAX_STREAMS` streams at once and uses game/sonification
        // attributes.
        mSoundPool = new SoundPool.Builder()
                .setMaxStreams(MAX_STREAMS)
                .setAudioAttributes(new AudioAttributes.Builder()
                        .setUsage(AudioAttributes.USAGE_GAME)
                        .setContentType(AudioAttributes.CONTENT_TYPE_SONIFICATION)
                        .build())
                .build();

        mAudioManager = (AudioManager) mContext.getSystemService(Context.AUDIO_SERVICE);
        addSounds();
        loadSounds();


        // Uses the package name plus "_preferences", the same file Android's default shared
        // preferences use, so other code reading default preferences sees this timestamp; `apply`
        // writes it asynchronously.
        SharedPreferences sharedPreferences = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        SharedPreferences.Editor commitPrefsEditor = sharedPreferences.edit();
        commitPrefsEditor.putLong("Key_Last_Loaded_Sounds_Timestamp", System.currentTimeMillis());
        commitPrefsEditor.apply();

        // Names here must match, in order, the names `transposeNote` receives, since a note's
        // index in this list drives transposition.
        if (noteList != null) {
            noteList.clear();
            noteList.add("C3");
            noteList.add("C#3");
            noteList.add("D3");
            noteList.add("D#3");
            noteList.add("E3");
            noteList.add("F3");
            noteList.add("F#3");
            noteList.add("G3");
            noteList.add("G#3");
            noteList.add("A3");
            noteList.add("A#3");
            noteList.add("B3");
            noteList.add("C4");
            noteList.add("C#4");
            noteList.add("D4");
            noteList.add("D#4");
            noteList.add("E4");
            noteList.add("F4");
            noteList.add("F#4");
            noteList.add("G4");
            noteList.add("G#4");
            noteList.add("A4");
            noteList.add("A#4");
            noteList.add("B4");
            noteList.add("C5");
            noteList.add("C#5");
            noteList.add("D5");
            noteList.add("D#5");
            noteList.add("E5");
            noteList.add("F5");
            noteList.add("F#5");
            noteList.add("G5");
            noteList.add("G#5");
            noteList.add("A5");
            noteList.add("A#5");
            noteList.add("B5");
            noteList.add("C6");
        }
        addMidiNotes();
    }

    /**
     * Each Note gets a display name from a string resource, a piano raw sample, a soft-piano raw
     * sample, the same value 500 for every note, and a view id. Calling it again replaces the same
     * 37 keys.
     */
    public void addSounds(){
        sounds.put(NOTE_POS_C_3, new Note(mContext.getString(R.string.BottomC), R.raw.old_piano_c_3, R.raw.piano_soft_c_3, 500, R.id.bottom_c));
        sounds.put(NOTE_POS_C_SHARP_3, new Note(mContext.getString(R.string.BottomCSharp), R.raw.old_piano_c_sharp_3, R.raw.piano_soft_c_sharp_3, 500, R.id.bottom_c_s));
        sounds.put(NOTE_POS_D_3, new Note(mContext.getString(R.string.BottomD), R.raw.old_piano_d_3, R.raw.piano_soft_d_3, 500, R.id.bottom_d));
        sounds.put(NOTE_POS_D_SHARP_3, new Note(mContext.getString(R.string.BottomDSharp), R.raw.old_piano_d_sharp_3, R.raw.piano_soft_d_sharp_3, 500, R.id.bottom_d_s));
        sounds.put(NOTE_POS_E_3, new Note(mContext.getString(R.string.BottomE), R.raw.old_piano_e_3, R.raw.piano_soft_e_3, 500, R.id.bottom_e));
        sounds.put(NOTE_POS_F_3, new Note(mContext.getString(R.string.BottomF), R.raw.old_piano_f_3, R.raw.piano_soft_f_3, 500, R.id.bottom_f));
        sounds.put(NOTE_POS_F_SHARP_3, new Note(mContext.getString(R.string.BottomFSharp), R.raw.old_piano_f_sharp_3, R.raw.piano_soft_f_sharp_3, 500, R.id.bottom_f_s));
        sounds.put(NOTE_POS_G_3, new Note(mContext.getString(R.string.BottomG), R.raw.old_piano_g_3, R.raw.piano_soft_g_3, 500, R.id.bottom_g));
        sounds.put(NOTE_POS_G_SHARP_3, new Note(mContext.getString(R.string.BottomGSharp), R.raw.old_piano_g_sharp_3, R.raw.piano_soft_g_sharp_3, 500, R.id.bottom_g_s));
        sounds.put(NOTE_POS_A_3, new Note(mContext.getString(R.string.BottomA), R.raw.old_piano_a_3, R.raw.piano_soft_a_3, 500, R.id.bottom_a));
        sounds.put(NOTE_POS_A_SHARP_3, new Note(mContext.getString(R.string.BottomASharp), R.raw.old_piano_a_sharp_3, R.raw.piano_soft_a_sharp_3, 500, R.id.bottom_a_s));
        sounds.put(NOTE_POS_B_3, new Note(mContext.getString(R.string.BottomB), R.raw.old_piano_b_3, R.raw.piano_soft_b_3, 500, R.id.bottom_b));

        sounds.put(NOTE_POS_C_4, new Note(mContext.getString(R.string.MiddleC), R.raw.old_piano_c_4, R.raw.piano_soft_c_4, 500, R.id.middle_c));
        sounds.put(NOTE_POS_C_SHARP_4, new Note(mContext.getString(R.string.MiddleCSharp), R.raw.old_piano_c_sharp_4, R.raw.piano_soft_c_sharp_4, 500, R.id.middle_c_s));
        sounds.put(NOTE_POS_D_4, new Note(mContext.getString(R.string.MiddleD), R.raw.old_piano_d_4, R.raw.piano_soft_d_4, 500, R.id.middle_d));
        sounds.put(NOTE_POS_D_SHARP_4, new Note(mContext.getString(R.string.MiddleDSharp), R.raw.old_piano_d_sharp_4, R.raw.piano_soft_d_sharp_4, 500, R.id.middle_d_s));
        sounds.put(NOTE_POS_E_4, new Note(mContext.getString(R.string.MiddleE), R.raw.old_piano_e_4, R.raw.piano_soft_e_4, 500, R.id.middle_e));
        sounds.put(NOTE_POS_F_4, new Note(mContext.getString(R.string.MiddleF), R.raw.old_piano_f_4, R.raw.piano_soft_f_4, 500, R.id.middle_f));
        sounds.put(NOTE_POS_F_SHARP_4, new Note(mContext.getString(R.string.MiddleFSharp), R.raw.old_piano_f_sharp_4, R.raw.piano_soft_f_sharp_4, 500, R.id.middle_f_s));
        sounds.put(NOTE_POS_G_4, new Note(mContext.getString(R.string.MiddleG), R.raw.old_piano_g_4, R.raw.piano_soft_g_4, 500, R.id.middle_g));
        sounds.put(NOTE_POS_G_SHARP_4, new Note(mContext.getString(R.string.MiddleGSharp), R.raw.old_piano_g_sharp_4, R.raw.piano_soft_g_sharp_4, 500, R.id.middle_g_s));
        sounds.put(NOTE_POS_A_4, new Note(mContext.getString(R.string.MiddleA), R.raw.old_piano_a_4, R.raw.piano_soft_a_4, 500, R.id.middle_a));
        sounds.put(NOTE_POS_A_SHARP_4, new Note(mContext.getString(R.string.MiddleASharp), R.raw.old_piano_a_sharp_4, R.raw.piano_soft_a_sharp_4, 500, R.id.middle_a_s));
        sounds.put(NOTE_POS_B_4, new Note(mContext.getString(R.string.MiddleB), R.raw.old_piano_b_4, R.raw.piano_soft_b_4, 500, R.id.middle_b));

        sounds.put(NOTE_POS_C_5, new Note(mContext.getString(R.string.HighC), R.raw.old_piano_c_5, R.raw.piano_soft_c_5, 500, R.id.high_c));
        sounds.put(NOTE_POS_C_SHARP_5, new Note(mContext.getString(R.string.HighCSharp), R.raw.old_piano_c_sharp_5, R.raw.piano_soft_c_sharp_5, 500, R.id.high_c_s));
        sounds.put(NOTE_POS_D_5, new Note(mContext.getString(R.string.HighD), R.raw.old_piano_d_5, R.raw.piano_soft_d_5, 500, R.id.high_d));
        sounds.put(NOTE_POS_D_SHARP_5, new Note(mContext.getString(R.string.HighDSharp), R.raw.old_piano_d_sharp_5, R.raw.piano_soft_d_sharp_5, 500, R.id.high_d_s));
        sounds.put(NOTE_POS_E_5, new Note(mContext.getString(R.string.HighE), R.raw.old_piano_e_5, R.raw.piano_soft_e_5, 500, R.id.high_e));
        sounds.put(NOTE_POS_F_5, new Note(mContext.getString(R.string.HighF), R.raw.old_piano_f_5, R.raw.piano_soft_f_5, 500, R.id.high_f));
        sounds.put(NOTE_POS_F_SHARP_5, new Note(mContext.getString(R.string.HighFSharp), R.raw.old_piano_f_sharp_5, R.raw.piano_soft_f_sharp_5, 500, R.id.high_f_s));
        sounds.put(NOTE_POS_G_5, new Note(mContext.getString(R.string.HighG), R.raw.old_piano_g_5, R.raw.piano_soft_g_5, 500, R.id.high_g));
        sounds.put(NOTE_POS_G_SHARP_5, new Note(mContext.getString(R.string.HighGSharp), R.raw.old_piano_g_sharp_5, R.raw.piano_soft_g_sharp_5, 500, R.id.high_g_s));
        sounds.put(NOTE_POS_A_5, new Note(mContext.getString(R.string.HighA), R.raw.old_piano_a_5, R.raw.piano_soft_a_5, 500, R.id.high_a));
        sounds.put(NOTE_POS_A_SHARP_5, new Note(mContext.getString(R.string.HighASharp), R.raw.old_piano_a_sharp_5, R.raw.piano_soft_a_sharp_5, 500, R.id.high_a_s));
        sounds.put(NOTE_POS_B_5, new Note(mContext.getString(R.string.HighB), R.raw.old_piano_b_5, R.raw.piano_soft_b_5, 500, R.id.high_b));

        sounds.put(NOTE_POS_C_6, new Note(mContext.getString(R.string.DoubleHighC), R.raw.old_piano_c_6, R.raw.piano_soft_c_6, 500, R.id.double_high_c));
    }

    /**
     * Loads both samples for every position into the pool and records the returned ids by
     * position.
     */
    private void loadSounds(){

        int soundLen = sounds.size();

        // Reads keys 1 through `sounds.size()`; with 37 entries that covers 1–37, and a missing
        // key is skipped by the null check below.
        for(int i=1; i<=soundLen; i++){

            Note sound = sounds.get(i);

            if(mSoundPool != null && sound != null) {

                // Load piano sound
                int sndPiano = mSoundPool.load(mContext, sound.getRawSoundPiano(), i);
                // Only a nonzero id is stored and preplayed; a zero id leaves that position absent
                // so `playSound` loads it lazily later.
                if (sndPiano != 0) {
                    // Play quietly
                    mSoundPool.play(sndPiano, musicStreamVolume * 0.1f, musicStreamVolume * 0.1F, 1, 0, 1f);
                    // Before storing, the new sample is played at 10% of the stream volume, e.g.
                    // 0.1 when `musicStreamVolume` is 1.
                    soundsLoadedPiano.put(i, sndPiano);
                }

                // Load soft piano sound
                int sndSoftPiano = mSoundPool.load(mContext, sound.getRawSoundSoftPiano(), i);
                if (sndSoftPiano != 0) {
                    // Play quietly
                    mSoundPool.play(sndSoftPiano, musicStreamVolume * 0.1f, musicStreamVolume * 0.1F, 1, 0, 1f);
                    // Stored under the same position key as the piano sample, so both instruments
                    // share the 1–37 numbering.
                    soundsLoadedSoftPiano.put(i, sndSoftPiano);
                }
            }
        }
        hasLoadedSounds = true;
    }

    /**
     * Rebuilds the tag map from scratch so a second construction does not keep stale entries.
     */
    public void addMidiNotes(){
        //add midi notes

        midiNotesToTag = new HashMap<>();

        midiNotesToTag.put(SoundManager.MIDI_C3, SoundManager.NOTE_POS_C_3);
        midiNotesToTag.put(SoundManager.MIDI_CSHARP3, SoundManager.NOTE_POS_C_SHARP_3);

        midiNotesToTag.put(SoundManager.MIDI_D3, SoundManager.NOTE_POS_D_3);
        midiNotesToTag.put(SoundManager.MIDI_DSHARP3, SoundManager.NOTE_POS_D_SHARP_3);

        midiNotesToTag.put(SoundManager.MIDI_E3, SoundManager.NOTE_POS_E_3);

        midiNotesToTag.put(SoundManager.MIDI_F3, SoundManager.NOTE_POS_F_3);
        midiNotesToTag.put(SoundManager.MIDI_FSHARP3, SoundManager.NOTE_POS_F_SHARP_3);

        midiNotesToTag.put(SoundManager.MIDI_G3, SoundManager.NOTE_POS_G_3);
        midiNotesToTag.put(SoundManager.MIDI_GSHARP3, SoundManager.NOTE_POS_G_SHARP_3);

        midiNotesToTag.put(SoundManager.MIDI_A3, SoundManager.NOTE_POS_A_3);
        midiNotesToTag.put(SoundManager.MIDI_ASHARP3, SoundManager.NOTE_POS_A_SHARP_3);

        midiNotesToTag.put(SoundManager.MIDI_B3, SoundManager.NOTE_POS_B_3);

        // row b

        midiNotesToTag.put(SoundManager.MIDI_C4, SoundManager.NOTE_POS_C_4);
        midiNotesToTag.put(SoundManager.MIDI_CSHARP4, SoundManager.NOTE_POS_C_SHARP_4);

        midiNotesToTag.put(SoundManager.MIDI_D4, SoundManager.NOTE_POS_D_4);
        midiNotesToTag.put(SoundManager.MIDI_DSHARP4, SoundManager.NOTE_POS_D_SHARP_4);

        midiNotesToTag.put(SoundManager.MIDI_E4, SoundManager.NOTE_POS_E_4);

        midiNotesToTag.put(SoundManager.MIDI_F4, SoundManager.NOTE_POS_F_4);
        midiNotesToTag.put(SoundManager.MIDI_FSHARP4, SoundManager.NOTE_POS_F_SHARP_4);

        midiNotesToTag.put(SoundManager.MIDI_G4, SoundManager.NOTE_POS_G_4);
        midiNotesToTag.put(SoundManager.MIDI_GSHARP4, SoundManager.NOTE_POS_G_SHARP_4);

        midiNotesToTag.put(SoundManager.MIDI_A4, SoundManager.NOTE_POS_A_4);
        midiNotesToTag.put(SoundManager.MIDI_ASHARP4, SoundManager.NOTE_POS_A_SHARP_4);

        midiNotesToTag.put(SoundManager.MIDI_B4, SoundManager.NOTE_POS_B_4);

        // row c

        midiNotesToTag.put(SoundManager.MIDI_C5, SoundManager.NOTE_POS_C_5);
        midiNotesToTag.put(SoundManager.MIDI_CSHARP5, SoundManager.NOTE_POS_C_SHARP_5);

        midiNotesToTag.put(SoundManager.MIDI_D5, SoundManager.NOTE_POS_D_5);
        midiNotesToTag.put(SoundManager.MIDI_DSHARP5, SoundManager.NOTE_POS_D_SHARP_5);

        midiNotesToTag.put(SoundManager.MIDI_E5, SoundManager.NOTE_POS_E_5);

        midiNotesToTag.put(SoundManager.MIDI_F5, SoundManager.NOTE_POS_F_5);
        midiNotesToTag.put(SoundManager.MIDI_FSHARP5, SoundManager.NOTE_POS_F_SHARP_5);

        midiNotesToTag.put(SoundManager.MIDI_G5, SoundManager.NOTE_POS_G_5);
        midiNotesToTag.put(SoundManager.MIDI_GSHARP5, SoundManager.NOTE_POS_G_SHARP_5);

        midiNotesToTag.put(SoundManager.MIDI_A5, SoundManager.NOTE_POS_A_5);
        midiNotesToTag.put(SoundManager.MIDI_ASHARP5, SoundManager.NOTE_POS_A_SHARP_5);

        midiNotesToTag.put(SoundManager.MIDI_B5, SoundManager.NOTE_POS_B_5);

        // row d

        midiNotesToTag.put(SoundManager.MIDI_C6, SoundManager.NOTE_POS_C_6);
    }

    /**
     * Plays the note at the given position.
     *
     * @param position   note position in {@link #sounds}
     * @param volume     volume factor
     * @param fadeAudio  whether earlier streams are stopped for a fade
     * @param stereo     whether left/right volume depends on the position
     * @param instrument {@link #INSTRUMENT_PIANO} or {@link #INSTRUMENT_SOFT_PIANO}
     */
    public void playSound(int position, float volume, boolean fadeAudio, boolean stereo, int instrument){

        // When the piano map is empty or the pool is null, a new manager is built and stored as
        // the instance; because the pool and sample maps are static, the rest of this call then
        // uses the pool and ids the new constructor just created.
        if(soundsLoadedPiano == null || mSoundPool == null || soundsLoadedPiano.size() < 1){ // Sounds not loaded, reinstantiate
            Log.e("SoundManager", "Sound not already instantiated soundsLoadedPiano:" + soundsLoadedPiano + " mSoundPool:" + mSoundPool + " reinstantiaing with context:" + mContext);
            instance = new SoundManager(mContext);
        }

        // Stays 0 when the position has no Note or the instrument is neither piano nor soft piano,
        // in which case the timing stops below may still run but nothing is played.
        int soundId = 0;

        if(instrument == INSTRUMENT_PIANO) {

            // Lazy load on a cache miss; the returned id is cached even before the sample is ready
            // and is used for the play in this same call.
            if (!soundsLoadedPiano.containsKey(position)) {

                Note sound = sounds.get(position);

                if (sound != null) {
                    soundId = mSoundPool.load(mContext, sound.getRawSoundPiano(), position);
                    soundsLoadedPiano.put(position, soundId);
                }
            } else {
                soundId = soundsLoadedPiano.get(position);
            }
        }else if(instrument == INSTRUMENT_SOFT_PIANO){
            if (!soundsLoadedSoftPiano.containsKey(position)) {

                Note sound = sounds.get(position);

                if (sound != null) {
                    soundId = mSoundPool.load(mContext, sound.getRawSoundSoftPiano(), position);
                    soundsLoadedSoftPiano.put(position, soundId);
                }
            } else {
                soundId = soundsLoadedSoftPiano.get(position);
            }
        }

        // After a rebuild or a release on another thread, the pool may be null here; returning
        // avoids touching it.
        if(mSoundPool == null) return;

        long currentTimestamp = System.currentTimeMillis();
        long diff = currentTimestamp - lastPlayedTimestamp;

        // Without fading, a note started less than 500 ms ago triggers a stop on the id one below
        // the current stream; e.g. plays 300 ms apart stop that stream, plays 600 ms apart do not.
        if(mSoundPool != null && currentStreamId != 0 && !fadeAudio && diff < 500){ // It was played less than 500 milliseconds ago, stop it
            mSoundPool.stop(currentStreamId -1);
        }

        // With fading, the ids three to six below the current stream are stopped, while the most
        // recent ones keep ringing.
        if(mSoundPool != null && currentStreamId != 0 && fadeAudio){ // Fading, stop earlier streams
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 4);
            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);
        }

        // Ensure sound is not null
        if(mSoundPool != null && soundId != 0) {

            float leftVolume = FLOAT_VOLUME_MAX;
            float rightVolume = FLOAT_VOLUME_MAX;

            // Pans by distance from position 18. Position 1: n = -17, left = (20+17)/40 = 0.925,
            // right = 0.075. Position 18: left = right = 0.5. Position 37: n = 19, right =
            // (18+19)/40 = 0.925, left = 0.075. Position 19: right = (18+1)/40 = 0.475, left =
            // 0.525.
            if(stereo) {
                //set left/right stereo volume based on position
                int offset = 18;
                int range = 20;

                int n = position - 18;

                int absVal = Math.abs(n);

                if (position <= 18) {

                    leftVolume = (float) (range + absVal) / (float) (range * 2);
                    rightVolume = 1f - leftVolume;
                } else {

                    rightVolume = (float) (offset + absVal) / (float) (range * 2);
                    leftVolume = 1f - rightVolume;
                }
            }

            // Final channel volume is pan × caller volume × stream volume, e.g. 0.925 × 0.75 × 1 =
            // 0.69375; the new stream id becomes the target of later stops and fades.
            currentStreamId = mSoundPool.play(soundId, leftVolume * volume * musicStreamVolume , rightVolume * volume * musicStreamVolume, 1, 0, 1f);
            lastNotePos = position;
            lastPlayedTimestamp = currentTimestamp;
        }
    }

    /**
     * Changes only the most recent stream's volume, scaled by the stream volume, e.g. 0.5 with
     * stream volume 0.75 gives 0.375 on both channels.
     */
    public void stacattoFade(float fadeVal){
        if(mSoundPool != null) {
            mSoundPool.setVolume(currentStreamId, fadeVal * musicStreamVolume, fadeVal * musicStreamVolume);
        }
    }

    /**
     * `autoPause` pauses all active streams in the pool; the stop calls then end the current
     * stream and the ids up to six below it.
     */
    public void stopSounds(){
        if(mSoundPool != null) {
            mSoundPool.autoPause();
            mSoundPool.stop(currentStreamId);
            mSoundPool.stop(currentStreamId - 1);
            mSoundPool.stop(currentStreamId - 2);
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 3);
            mSoundPool.stop(currentStreamId - 4);
            mSoundPool.stop(currentStreamId - 5);
            mSoundPool.stop(currentStreamId - 6);
        }
    }

    /**
     * Returns null for any position outside 1–37.
     */
    public Note getNote(int position){
        return sounds.get(position);
    }

    /**
     * Linear scan matching by name, not by object identity; the note and every stored name must be
     * non-null. When no name matches, it returns position 1 (C3) rather than signalling failure.
     */
    public int getNotePosition(Note note){
       for(Map.Entry<Integer, Note> entry : sounds.entrySet()){

           if(entry.getValue().getName().equals(note.getName())){
               return entry.getKey();
           }
       }
       return NOTE_POS_C_3;
    }

    /**
     * Same effect as `releaseResources`, with a log line; afterwards `getInstance` creates a new
     * manager.
     */
    public void releaseSoundPool() {

        if (mSoundPool != null) {
            Log.v("SoundManager", "releasing soundPool");
            mSoundPool.release();
            mSoundPool = null;
        }

    }

    /**
     * Moves a note by a number of semitones using its index in `noteList`. E.g. "C4" at index 12
     * with +2 becomes index 14, "D4", and keeps its duration and staccato flag.
     */
    public Note transposeNote(Note note, int preferenceTransposition){

        int initialNoteIndex = noteList.indexOf(note.getName());

        // A name absent from the list, such as one in another spelling, gives -1 and the note is
        // returned unchanged.
        if(initialNoteIndex != -1){ // We have found the index of our note in the note list
            int destinationNoteIndex = initialNoteIndex + preferenceTransposition;

            // Results past either end are rejected, e.g. "B5" at index 35 with +3 gives 38, which
            // is not below 37, so the original note comes back.
            if(destinationNoteIndex < noteList.size() && destinationNoteIndex >= 0){ // The transposition is legal
                return new Note(noteList.get(destinationNoteIndex), String.valueOf(note.getDurationMS()), note.isStacatto());
            }
        }

        // If we have made it to here we could not transpose the note
        return note;
    }
}
