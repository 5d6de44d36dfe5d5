/*
 * Runs the tune-playing game screen. onCreate wires every key found through SoundManager.sounds
 * and records its layout width. onResume rereads the settings, relabels and resizes the keys,
 * shows the chosen tune's title and opens MIDI devices, which onPause closes. Play loads the
 * chosen tune and starts a thread that sounds each note, fades staccato notes, posts the name,
 * counter, highlight and scroll to the UI thread, and then waits the note's speed-scaled duration.
 * Key taps and MIDI note-ons both go through SoundManager.playSound with the current volume,
 * stereo and instrument.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.media.midi.MidiDevice;
import android.media.midi.MidiDeviceInfo;
import android.media.midi.MidiManager;
import android.media.midi.MidiOutputPort;
import android.media.midi.MidiReceiver;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.HorizontalScrollView;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.TextDrawableView;
import com.soldador.themelodymaster.pmf.models.Tune;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import java.io.Closeable;
import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game screen: shows the chosen tune, plays it on a background thread and lets the user play the
 * 37 keys of the keyboard. The keys carry their note names and follow the Settings for key size,
 * highlighting, autoscroll, the note counter and a MIDI keyboard (premium).
 */
public class PlayGameActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "PlayGameActivity";
    private static final int NOTE_VIEW_HEIGHT_DP = 100;

    /**
     * Set in onCreate before the note-name view is built; 100 dp at density 2 is 200 px.
     */
    public static int ON_MEASURE_WIDTH;
    public static int ON_MEASURE_HEIGHT;

    // Volatile because other screens poll them while the playing thread changes them.
    public static volatile boolean isPlaying = false;
    public static volatile boolean isStopDesired = false;
    /**
     * Reloaded from Key_Is_Stereo in each onCreate.
     */
    public static boolean isStereo = MenuActivity.defaultIsStereo;

    private static String[] tuneNames;
    private static SharedPreferences sharedPrefs;

    private SoundManager soundManager;
    private TuneManager tuneManager;
    private TextView tuneTitleTextView;
    private Button playButton;
    private TextDrawableView noteNameView;
    private TextView noteCounterTextView;
    private HorizontalScrollView keyboardScrollView;
    /**
     * Runs the current staccato note's fade steps; it is replaced for each staccato note and
     * cancelled when playing ends.
     */
    private Timer stacattoTimer;
    // Each key with its width in the layout, which Key_Size scales.
    private final Map<Button, Integer> keyWidths = new HashMap<>();
    /**
     * The one key shown as selected, or null; highlight keeps at most one key selected.
     */
    private View highlightedKey;
    // Open MIDI devices (android.media.midi.MidiDevice, API 23).
    private final List<Closeable> midiDevices = new ArrayList<>();
    /**
     * False after closeMidiDevices, so a device that finishes opening later is closed as soon as
     * it arrives.
     */
    private boolean isMidiOpen;

    private int groupIdx;
    private int instrumentIdx;
    private int noteNamesIdx;
    /**
     * The Play_Along_Volume percentage divided by 100, e.g. "80" gives 0.8.
     */
    private float volume;
    /**
     * Percent of normal tempo; each note's wait is scaled by 100 / speed.
     */
    private int speed;
    private boolean highlightAllNotes;
    private boolean highlightFirstNote;
    private boolean autoscroll;
    private boolean isMidiEnabled;

    public static String[] getTuneNames() {
        return tuneNames;
    }

    /**
     * Until onCreate has set sharedPrefs, the default index is returned.
     */
    public static int getTuneNamesIdx() {
        if (sharedPrefs == null) {
            return MenuActivity.defaultTuneTitlesIdx;
        }
        return sharedPrefs.getInt("Tune_Titles_Idx", MenuActivity.defaultTuneTitlesIdx);
    }

    /**
     * Does nothing until onCreate has set sharedPrefs; commit writes the value before it returns.
     */
    public static void setTuneNamesIdx(int idx) {
        if (sharedPrefs != null) {
            sharedPrefs.edit().putInt("Tune_Titles_Idx", idx).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.play_game);

        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);
        // Read once per creation, unlike the settings reread in onResume.
        isStereo = sharedPrefs.getBoolean("Key_Is_Stereo", MenuActivity.defaultIsStereo);
        // The group decides which tune list populateTuneNames and loadChosenTune use.
        groupIdx = sharedPrefs.getInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);

        soundManager = SoundManager.getInstance(this);
        tuneManager = TuneManager.getInstance(getApplicationContext());
        tuneNames = tuneManager.populateTuneNames(groupIdx);

        tuneTitleTextView = findViewById(R.id.tuneTitleTextView);
        playButton = findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        findViewById(R.id.chooseTuneButton).setOnClickListener(this);
        noteCounterTextView = findViewById(R.id.noteCounterTextView);
        keyboardScrollView = findViewById(R.id.keyboardScrollView);

        // The view measures itself from these statics, so they are set before it is added.
        ON_MEASURE_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ON_MEASURE_HEIGHT = (int) (NOTE_VIEW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        noteNameView = new TextDrawableView(this, 0, 0, ON_MEASURE_WIDTH, ON_MEASURE_HEIGHT, "", "PlayGameActivity");
        ((ViewGroup) findViewById(R.id.noteNameLayout)).addView(noteNameView);

        // Every note in SoundManager.sounds names the id of its key in the layout.
        for (Note note : SoundManager.sounds.values()) {
            Button key = findViewById(note.getRId());
            if (key != null) {
                key.setOnClickListener(this);
                // The width is taken before any scaling, so onResume always scales from this base
                // and Key_Size changes never compound.
                keyWidths.put(key, key.getLayoutParams().width);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instrumentIdx = sharedPrefs.getInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);
        noteNamesIdx = sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
        // Settings are reread on each resume, so changes made on the Settings screen apply on
        // return.
        volume = Integer.parseInt(sharedPrefs.getString("Play_Along_Volume", MenuActivity.defaultVolume)) / 100f;
        speed = Integer.parseInt(sharedPrefs.getString("Play_Along_Speed", MenuActivity.defaultSpeed));
        highlightAllNotes = sharedPrefs.getBoolean("Highlight_All_Notes", MenuActivity.defaultHighlightAllNotes);
        highlightFirstNote = sharedPrefs.getBoolean("Highlight_First_Note", MenuActivity.defaultHighlightFirstNote);
        autoscroll = sharedPrefs.getBoolean("Autoscroll", MenuActivity.defaultAutoscroll);
        isMidiEnabled = sharedPrefs.getBoolean("Key_Midi_Enabled", MenuActivity.defaultIsMidiEnabled);
        noteCounterTextView.setVisibility(sharedPrefs.getBoolean("Note_Counter", MenuActivity.defaultNoteCounter)
                ? View.VISIBLE : View.GONE);

        float keySize = Float.parseFloat(sharedPrefs.getString("Key_Size", MenuActivity.defaultKeysize));
        for (Note note : SoundManager.sounds.values()) {
            Button key = findViewById(note.getRId());
            if (key != null) {
                key.setText(getDisplayName(note));
                // E.g. a 120 px key with Key_Size "1.5" becomes 180 px.
                key.getLayoutParams().width = (int) (keyWidths.get(key) * keySize);
                // Needed for the new width to be laid out.
                key.requestLayout();
            }
        }

        int idx = getChosenIdx();
        tuneTitleTextView.setText(tuneNames != null && tuneNames.length > 0 ? tuneNames[idx] : "");
        // While a play is running, its thread drives the highlight, so the first note is not shown
        // over it.
        if (!isPlaying) {
            // The tune's file is read only when its first note is to be shown.
            showFirstNote(highlightFirstNote ? loadChosenTune() : null);
        }
        // Paired with closeMidiDevices in onPause, so devices are open only while this screen is
        // in front.
        openMidiDevices();
    }

    @Override
    protected void onPause() {
        if (isPlaying) {
            isStopDesired = true;
        }
        closeMidiDevices();
        super.onPause();
    }

    // Opens each MIDI device with an output port, when the MIDI keyboard is enabled (premium).
    private void openMidiDevices() {
        // MidiManager exists from API 23 (M); a disabled setting, a non-premium version or an
        // older device skips MIDI entirely.
        if (!isMidiEnabled || !MenuActivity.isPremiumVersion || Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
            return;
        }
        MidiManager midiManager = (MidiManager) getSystemService(Context.MIDI_SERVICE);
        if (midiManager == null) {
            Log.v(LOG_TAG, "No MIDI service");
            return;
        }
        // Set before opening, because onDeviceOpened runs later and checks it.
        isMidiOpen = true;
        for (MidiDeviceInfo info : midiManager.getDevices()) {
            // Only devices with an output port can send notes to the app.
            if (info.getOutputPortCount() == 0) {
                continue;
            }
            // The callback runs on the main looper, the same thread as onPause, so midiDevices and
            // isMidiOpen are only touched there.
            midiManager.openDevice(info, new MidiManager.OnDeviceOpenedListener() {
                @Override
                public void onDeviceOpened(MidiDevice device) {
                    if (device == null) {
                        return;
                    }
                    // Added before the check, so closeMidiDevices, if it runs here, closes this
                    // device too.
                    midiDevices.add(device);
                    if (!isMidiOpen) {
                        // The screen was paused while the device opened.
                        closeMidiDevices();
                        return;
                    }
                    // Only the first output port is listened to.
                    MidiOutputPort port = device.openOutputPort(0);
                    if (port != null) {
                        port.connect(new MidiReceiver() {
                            @Override
                            public void onSend(byte[] msg, int offset, int count, long timestamp) {
                                playMidiMessage(msg, offset, count);
                            }
                        });
                    }
                }
            }, new Handler(Looper.getMainLooper()));
        }
    }

    private void closeMidiDevices() {
        // Cleared first, so a device whose opening completes after this is closed on arrival.
        isMidiOpen = false;
        for (Closeable device : midiDevices) {
            try {
                device.close();
            } catch (IOException e) {
                Log.v(LOG_TAG, "Closing a MIDI device failed", e);
            }
        }
        // Emptied so the next resume starts with a fresh list.
        midiDevices.clear();
    }

    /**
     * Plays each note-on (velocity above 0) in bytes from a MIDI keyboard on the key with that
     * MIDI tag, as a key press plays it. Plays nothing unless MIDI is enabled and premium.
     */
    public void playMidiMessage(byte[] msg, int offset, int count) {
        if (!isMidiEnabled || !MenuActivity.isPremiumVersion) {
            return;
        }
        // Only status bytes have the top bit set, so a data byte is never taken for a note-on.
        for (int i = offset; i + 2 < offset + count; i++) {
            // The loop bound keeps msg[i + 1] and msg[i + 2] within count bytes. Masking with 0xF0
            // accepts note-on on any channel, and velocity 0, which MIDI uses as note-off, is
            // skipped. E.g. the bytes 0x90, 0x3C, 0x64 look up the tag "0x3C".
            if ((msg[i] & 0xF0) == 0x90 && msg[i + 2] > 0) {
                Integer position = SoundManager.midiNotesToTag.get(String.format("0x%02X", msg[i + 1]));
                if (position != null) {
                    soundManager.playSound(position, volume, false, isStereo, instrumentIdx);
                }
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chooseTuneButton) {
            startActivity(new Intent(this, SongListActivity.class));
        } else if (id == R.id.playButton) {
            if (isPlaying) {
                isStopDesired = true;
            } else {
                startPlaying();
            }
        } else {
            // Any other clicked view is a keyboard key.
            playKey(id);
        }
    }

    private void playKey(int viewId) {
        // A linear search of the sound map for the tapped key's view id; the map's key is the
        // sound position that playSound takes.
        for (Map.Entry<Integer, Note> entry : SoundManager.sounds.entrySet()) {
            if (entry.getValue().getRId() == viewId) {
                soundManager.playSound(entry.getKey(), volume, false, isStereo, instrumentIdx);
                HapticManager.getInstance(getApplicationContext()).playHapticEffect();
                return;
            }
        }
    }

    /**
     * A stored index outside the loaded names falls back to 0.
     */
    private int getChosenIdx() {
        int idx = getTuneNamesIdx();
        if (tuneNames == null || idx < 0 || idx >= tuneNames.length) {
            return 0;
        }
        return idx;
    }

    private Tune loadChosenTune() {
        Map<Integer, Integer> tunes = tuneManager.getTunesFromSelectedGroup(groupIdx);
        // Keys start at 1, so index 0 looks up key 1. If the group lacks that key, the first tune
        // of group 0 is used, and null is returned when that is missing too.
        Integer xmlId = tunes.get(getChosenIdx() + 1);
        if (xmlId == null) {
            xmlId = tuneManager.getTunesFromSelectedGroup(0).get(1);
        }
        return xmlId == null ? null : tuneManager.readXml(xmlId);
    }

    private void startPlaying() {
        final Tune tune = loadChosenTune();
        // Nothing starts when no tune could be loaded.
        if (tune == null || tune.getNotes() == null) {
            Log.v(LOG_TAG, "No tune to play");
            return;
        }
        if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("tunePlayed", tune.getTitle());
            SplashScreenActivity.mFirebaseAnalytics.logEvent("PlayGameActivity", bundle);
        }

        isStopDesired = false;
        isPlaying = true;
        playButton.setText("Stop");
        // The counter shows 0 of the tune's note count until the first note sounds.
        noteCounterTextView.setText("0 / " + tune.getNotes().size());
        // Clears the first-note highlight before playing.
        highlight(null);
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playNotes(tune.getNotes());
                } finally {
                    // Cancels pending fade steps so they don't run after playing ends.
                    if (stacattoTimer != null) {
                        stacattoTimer.cancel();
                    }
                    isPlaying = false;
                    isStopDesired = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new play may already have started.
                            playButton.setText(isPlaying ? "Stop" : "Play");
                            // The first-note highlight comes back only if no new play has taken
                            // over.
                            if (!isPlaying) {
                                showFirstNote(tune);
                            }
                        }
                    });
                }
            }
        }).start();
    }

    private void playNotes(List<Note> notes) {
        for (int i = 0; i < notes.size(); i++) {
            Note note = notes.get(i);
            if (isStopDesired) {
                return;
            }
            soundManager.playSound(soundManager.getNotePosition(note), volume, false, isStereo, instrumentIdx);
            if (note.isStacatto()) {
                fadeStacatto();
            }
            // The count is one-based, so the first note shows "1 / n".
            showNote(note, i + 1, notes.size());
            // Cast to long before multiplying so the product can't overflow an int; e.g. 500 ms
            // waits 250 ms at speed 200 and 1000 ms at speed 50.
            if (!pause((long) note.getDurationMS() * 100 / speed)) {
                return;
            }
        }
    }

    // The three-step fade SongListAdapter uses, cancelling the previous note's fade first.
    private void fadeStacatto() {
        if (stacattoTimer != null) {
            stacattoTimer.cancel();
        }
        stacattoTimer = new Timer();
        // The steps run 0, 200 and 400 ms after the note starts.
        float[] fades = {.7F, .5F, .3F};
        for (int i = 0; i < fades.length; i++) {
            final float fade = fades[i];
            stacattoTimer.schedule(new TimerTask() {
                @Override
                public void run() {
                    soundManager.stacattoFade(fade);
                }
            }, i * 200L);
        }
    }

    // Sleeps in short steps; returns false as soon as a stop is requested.
    private static boolean pause(long ms) {
        // Waiting toward a fixed end time keeps sleep overshoot from adding up; e.g. 120 ms sleeps
        // 50, 50 and 20 ms.
        long end = System.currentTimeMillis() + ms;
        while (!isStopDesired) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(left, 50));
            } catch (InterruptedException e) {
                // An interrupt is treated like a stop.
                return false;
            }
        }
        return false;
    }

    // Shows the playing note's name and count, highlights its key (Highlight_All_Notes) and
    // scrolls to it (Autoscroll).
    private void showNote(final Note note, final int count, final int total) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noteNameView.setDisplayText(getDisplayName(note));
                noteNameView.invalidate();
                noteCounterTextView.setText(count + " / " + total);
                View key = getKey(note);
                // With Highlight_All_Notes off, the previous highlight is still cleared.
                highlight(highlightAllNotes ? key : null);
                scrollTo(key);
            }
        });
    }

    // While the tune waits to be played, its first note's key is highlighted (Highlight_First_Note).
    private void showFirstNote(Tune tune) {
        View key = null;
        // Any missing piece gives a null key, which clears the highlight and skips scrolling.
        if (highlightFirstNote && tune != null && tune.getNotes() != null && !tune.getNotes().isEmpty()) {
            key = getKey(tune.getNotes().get(0));
        }
        highlight(key);
        scrollTo(key);
    }

    private View getKey(Note note) {
        // Maps the note to its sound position, then to that sound's layout id, so the position
        // must be a key of sounds.
        return findViewById(SoundManager.sounds.get(soundManager.getNotePosition(note)).getRId());
    }

    private void highlight(View key) {
        if (highlightedKey != null) {
            // The previous key is deselected first, so only one key is selected at a time; passing
            // null just clears it.
            highlightedKey.setSelected(false);
        }
        highlightedKey = key;
        if (key != null) {
            key.setSelected(true);
        }
    }

    // With Autoscroll on, brings a key that is out of view to the middle, once the keys are laid out.
    private void scrollTo(final View key) {
        if (!autoscroll || key == null) {
            return;
        }
        // Posted so the key's position and the scroll view's width are read after layout.
        keyboardScrollView.post(new Runnable() {
            @Override
            public void run() {
                int x = keyboardScrollView.getScrollX();
                int width = keyboardScrollView.getWidth();
                // Scrolls only when the key is at least partly out of view. E.g. scrollX 0 and
                // width 1000, with a key at 1500 of width 100, scroll to 1500 - 450 = 1050, which
                // puts the key's centre, 1550, in the middle of the view.
                if (key.getLeft() < x || key.getRight() > x + width) {
                    keyboardScrollView.smoothScrollTo(key.getLeft() - (width - key.getWidth()) / 2, 0);
                }
            }
        });
    }

    private String getDisplayName(Note note) {
        // Indexes noteNamesValues by the stored setting; any style other than Tab, Solfege or
        // Hindusthani, such as Letters, shows the letter name.
        String style = MenuActivity.noteNamesValues[noteNamesIdx];
        if ("Tab".equals(style)) {
            return note.getTabName();
        } else if ("Solfege".equals(style)) {
            return note.getSolfegeName();
        } else if ("Hindusthani".equals(style)) {
            return note.getHindusthaniName();
        }
        return note.getName();
    }
}
