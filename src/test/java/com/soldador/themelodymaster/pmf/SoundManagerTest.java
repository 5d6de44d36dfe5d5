package com.soldador.themelodymaster.pmf;

import android.media.SoundPool;

import com.soldador.themelodymaster.pmf.RecordingSoundPool.Play;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;

import static com.soldador.themelodymaster.pmf.RecordingSoundPool.plays;
import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;

/** SoundManager plays, pans, stops, fades, transposes, looks up MIDI tags and reloads. */
@RunWith(RobolectricTestRunner.class)
@Config(shadows = RecordingSoundPool.class)
public class SoundManagerTest {

    private SoundManager sound;

    @Before
    public void setUp() {
        // A pool left by a test without the recorder cannot be released under it.
        TestSupport.setStatic(SoundManager.class, "mSoundPool", null);
        TestSupport.freshProcess();
        sound = SoundManager.getInstance(RuntimeEnvironment.getApplication());
        RecordingSoundPool.clear();
    }

    @Test
    public void playsAKeyOnEitherInstrumentPannedByPositionAndStops() {
        sound.playSound(SoundManager.NOTE_POS_C_3, 0.8f, false, true, SoundManager.INSTRUMENT_PIANO);
        sound.playSound(SoundManager.NOTE_POS_C_6, 0.5f, false, true, SoundManager.INSTRUMENT_SOFT_PIANO);

        Play low = plays.get(0);
        assertEquals(R.raw.old_piano_c_3, low.resId);
        assertEquals(0.925f * 0.8f, low.left, 1e-4);
        assertEquals(0.075f * 0.8f, low.right, 1e-4);
        Play high = plays.get(1);
        assertEquals(R.raw.piano_soft_c_6, high.resId);
        assertEquals(0.075f * 0.5f, high.left, 1e-4);
        assertEquals(0.925f * 0.5f, high.right, 1e-4);

        sound.stopSounds();
        assertTrue(RecordingSoundPool.stops.contains(high.stream));
        assertTrue(RecordingSoundPool.stops.contains(low.stream));
    }

    @Test
    public void stereoOffPlaysBothSidesAlikeAndAnUnknownInstrumentPlaysNothing() {
        sound.playSound(SoundManager.NOTE_POS_E_3, 0.6f, true, false, SoundManager.INSTRUMENT_PIANO);
        assertEquals(1, plays.size());
        assertEquals(0.6f, plays.get(0).left, 1e-6);
        assertEquals(0.6f, plays.get(0).right, 1e-6);

        sound.playSound(SoundManager.NOTE_POS_E_3, 1f, false, true, 2);
        assertEquals(1, plays.size());
    }

    @Test
    public void staccatoFadeSetsTheNewestStreamOnBothSides() {
        sound.playSound(SoundManager.NOTE_POS_C_4, 1f, false, true, SoundManager.INSTRUMENT_PIANO);
        sound.stacattoFade(0.5f);

        float[] volume = RecordingSoundPool.volumes.get(RecordingSoundPool.volumes.size() - 1);
        assertArrayEquals(new float[]{plays.get(0).stream, 0.5f, 0.5f}, volume, 1e-6f);

        // A fade still pending when the pool is released has nothing left to fade.
        sound.releaseSoundPool();
        sound.stacattoFade(0.3f);
    }

    @Test
    public void findsANotePositionByNameAndFallsBackToC3() {
        assertEquals(SoundManager.NOTE_POS_C_SHARP_4, sound.getNotePosition(new Note("C#4", "500")));
        assertEquals(SoundManager.NOTE_POS_C_3, sound.getNotePosition(new Note("H9", "500")));
    }

    @Test
    public void transposesWithinTheKeyboardAndKeepsTheNoteOtherwise() {
        Note c4 = new Note("C4", "250", true);
        Note d4 = sound.transposeNote(c4, 2);
        assertEquals("D4", d4.getName());
        assertEquals(250, d4.getDurationMS());
        assertTrue(d4.isStacatto());

        Note c6 = new Note("C6", "500");
        assertSame(c6, sound.transposeNote(c6, 1));
        Note c3 = new Note("C3", "500");
        assertSame(c3, sound.transposeNote(c3, -1));
        Note unknown = new Note("H9", "500");
        assertSame(unknown, sound.transposeNote(unknown, 1));
    }

    @Test
    public void midiTagsMapToTheirKeys() {
        // MIDI note 48 (0x30) is C3, position 1, up to 84 (0x54), C6, position 37.
        for (int position = SoundManager.NOTE_POS_C3; position <= SoundManager.NOTE_POS_C6; position++) {
            String tag = String.format("0x%02X", position + 47);
            assertEquals(tag, Integer.valueOf(position), SoundManager.midiNotesToTag.get(tag));
        }
        assertNull(SoundManager.midiNotesToTag.get("0x55"));
    }

    @Test
    public void reloadingOrPlayingAfterAReleaseUsesANewPool() {
        SoundPool first = (SoundPool) TestSupport.getStatic(SoundManager.class, "mSoundPool");
        SoundManager reloaded = SoundManager.forceNewInstance(RuntimeEnvironment.getApplication());
        SoundPool second = (SoundPool) TestSupport.getStatic(SoundManager.class, "mSoundPool");
        assertNotSame(first, second);
        assertTrue(RecordingSoundPool.released.contains(first));

        reloaded.releaseSoundPool();
        RecordingSoundPool.clear();
        reloaded.playSound(SoundManager.NOTE_POS_A_4, 1f, false, false, SoundManager.INSTRUMENT_PIANO);
        SoundPool third = (SoundPool) TestSupport.getStatic(SoundManager.class, "mSoundPool");
        assertNotSame(second, third);
        Play last = plays.get(plays.size() - 1);
        assertEquals(R.raw.old_piano_a_4, last.resId);
        assertSame(third, last.pool);
    }
}
