/*
 * Lets the user pick a lick and hear it. onCreate loads the lick names from LickManager into a
 * static array, and the chosen index lives in shared preferences under Key_Lick_Idx, so the static
 * getters and the setter also work from outside this screen. Play reads the chosen lick's XML,
 * transposes it and starts a thread that sounds each note group in turn, shows its note names and
 * waits for the group's duration. The static isPlaying and isStopDesired flags link the button,
 * onPause and that thread.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Lick;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.NoteGroup;
import com.soldador.themelodymaster.pmf.models.TextDrawableView;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.List;

/**
 * Chord lick screen: shows the chosen lick and plays its note groups, each group's notes together,
 * on a background thread.
 */
public class LicksActivity extends Activity implements View.OnClickListener {
    /**
     * Height of the note-name view; at density 3 it is 300 px.
     */
    private static final int NOTE_VIEW_HEIGHT_DP = 100;

    /**
     * Set in onCreate before the note-name view is built.
     */
    public static int ON_MEASURE_WIDTH;
    public static int ON_MEASURE_HEIGHT;

    // Volatile because other screens poll them while the playing thread changes them.
    public static volatile boolean isPlaying = false;
    public static volatile boolean isStopDesired = false;

    /**
     * Filled in onCreate, so it stays null until this screen has been created once.
     */
    private static String[] lickNames;
    private static SharedPreferences sharedPrefs;

    private SoundManager soundManager;
    private LickManager lickManager;
    private TextView lickTitleTextView;
    private Button playButton;
    private TextDrawableView noteNamesView;
    private int instrumentIdx;

    public static String[] getLickNames() {
        return lickNames;
    }

    /**
     * Until onCreate has set sharedPrefs, the default index is returned instead of a stored one.
     */
    public static int getLickNamesIdx() {
        if (sharedPrefs == null) {
            return MenuActivity.defaultLickIdx;
        }
        return sharedPrefs.getInt("Key_Lick_Idx", MenuActivity.defaultLickIdx);
    }

    /**
     * Does nothing until onCreate has set sharedPrefs; commit writes the value before it returns.
     */
    public static void setLickNamesIdx(int idx) {
        if (sharedPrefs != null) {
            sharedPrefs.edit().putInt("Key_Lick_Idx", idx).commit();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.licks);

        // PlayGameActivity opens the same file, so keys such as Key_Instrument_Idx are shared
        // between the two screens.
        sharedPrefs = getApplicationContext().getSharedPreferences(
                getApplicationContext().getPackageName() + "_preferences", Context.MODE_PRIVATE);

        soundManager = SoundManager.getInstance(this);
        lickManager = LickManager.getInstance(getApplicationContext());
        lickNames = lickManager.populateLickNames();

        lickTitleTextView = findViewById(R.id.lickTitleTextView);
        playButton = findViewById(R.id.lickPlayButton);
        playButton.setOnClickListener(this);
        findViewById(R.id.chooseLickButton).setOnClickListener(this);

        // The view measures itself from these statics, so they are set before it is added.
        ON_MEASURE_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ON_MEASURE_HEIGHT = (int) (NOTE_VIEW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        noteNamesView = new TextDrawableView(this, 0, 0, ON_MEASURE_WIDTH, ON_MEASURE_HEIGHT, "", "LicksActivity");
        ((ViewGroup) findViewById(R.id.lickNoteNamesLayout)).addView(noteNamesView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Read on each resume, so an instrument changed on another screen takes effect on return.
        instrumentIdx = sharedPrefs.getInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);
        int idx = getChosenIdx();
        // The title is left empty when no lick names were loaded.
        lickTitleTextView.setText(lickNames != null && lickNames.length > 0 ? lickNames[idx] : "");
    }

    @Override
    protected void onPause() {
        if (isPlaying) {
            // The playing thread sees this within one 50 ms sleep step and stops.
            isStopDesired = true;
        }
        super.onPause();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.chooseLickButton) {
            startActivity(new Intent(this, LickListActivity.class));
        } else if (id == R.id.lickPlayButton) {
            if (isPlaying) {
                isStopDesired = true;
            } else {
                startPlaying();
            }
        }
    }

    /**
     * A stored index outside the loaded names, e.g. 7 with five names, falls back to 0.
     */
    private int getChosenIdx() {
        int idx = getLickNamesIdx();
        if (lickNames == null || idx < 0 || idx >= lickNames.length) {
            return 0;
        }
        return idx;
    }

    private void startPlaying() {
        // The lick map's keys start at 1, so list index 0 looks up key 1.
        int xmlId = lickManager.getLicks().get(getChosenIdx() + 1);
        final Lick lick = lickManager.transpose(lickManager.readXml(xmlId), "C", false);
        // The analytics event is logged only once SplashScreenActivity has set its instance.
        if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("lickPlayed", lick.getTitle());
            SplashScreenActivity.mFirebaseAnalytics.logEvent("LicksActivity", bundle);
        }

        // The flags are set on the UI thread before the thread starts, so a quick second click is
        // taken as a stop.
        isStopDesired = false;
        isPlaying = true;
        playButton.setText("Stop");
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playNoteGroups(lick.getNoteGroups());
                } finally {
                    isPlaying = false;
                    isStopDesired = false;
                    runOnUiThread(new Runnable() {
                        @Override
                        public void run() {
                            // A new play may already have started.
                            playButton.setText(isPlaying ? "Stop" : "Play");
                        }
                    });
                }
            }
        }).start();
    }

    private void playNoteGroups(List<NoteGroup> noteGroups) {
        for (NoteGroup noteGroup : noteGroups) {
            List<Note> notes = noteGroup.getNotes();
            if (isStopDesired) {
                return;
            }
            StringBuilder names = new StringBuilder();
            for (Note note : notes) {
                // Volume is fixed at 1.0 on this screen. Every note of the group is started before
                // the wait, so they sound together.
                soundManager.playSound(soundManager.getNotePosition(note), 1.0f, true, false, instrumentIdx);
                if (names.length() > 0) {
                    names.append(' ');
                }
                names.append(note.getName());
            }
            // E.g. a group of C, E and G shows "C E G".
            showNoteNames(names.toString());
            // The first note's duration times the whole group.
            if (!pause(notes.get(0).getDurationMS())) {
                return;
            }
        }
    }

    // Sleeps in short steps; returns false as soon as a stop is requested.
    private static boolean pause(long ms) {
        // Waiting toward a fixed end time keeps sleep overshoot from adding up; e.g. 120 ms sleeps
        // 50, 50 and 20 ms, then returns true.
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

    private void showNoteNames(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                // Posted to the UI thread, because views may only be changed there.
                noteNamesView.setDisplayText(text);
                noteNamesView.invalidate();
            }
        });
    }
}
