package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.TextView;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.TextDrawableView;
import com.soldador.themelodymaster.pmf.models.Tune;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import java.util.List;
import java.util.Map;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Game screen: shows the chosen tune, plays it on a background thread and lets the user play the
 * 37 keys of the keyboard.
 */
public class PlayGameActivity extends Activity implements View.OnClickListener {
    private static final String LOG_TAG = "PlayGameActivity";
    private static final int NOTE_VIEW_HEIGHT_DP = 100;

    public static int ON_MEASURE_WIDTH;
    public static int ON_MEASURE_HEIGHT;

    // Volatile because other screens poll them while the playing thread changes them.
    public static volatile boolean isPlaying = false;
    public static volatile boolean isStopDesired = false;
    public static boolean isStereo = MenuActivity.defaultIsStereo;

    private static String[] tuneNames;
    private static SharedPreferences sharedPrefs;

    private SoundManager soundManager;
    private TuneManager tuneManager;
    private TextView tuneTitleTextView;
    private Button playButton;
    private TextDrawableView noteNameView;
    private Timer stacattoTimer;

    private int groupIdx;
    private int instrumentIdx;
    private int noteNamesIdx;
    private float volume;
    private int speed;

    public static String[] getTuneNames() {
        return tuneNames;
    }

    public static int getTuneNamesIdx() {
        if (sharedPrefs == null) {
            return MenuActivity.defaultTuneTitlesIdx;
        }
        return sharedPrefs.getInt("Tune_Titles_Idx", MenuActivity.defaultTuneTitlesIdx);
    }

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
        isStereo = sharedPrefs.getBoolean("Key_Is_Stereo", MenuActivity.defaultIsStereo);
        groupIdx = sharedPrefs.getInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);

        soundManager = SoundManager.getInstance(this);
        tuneManager = TuneManager.getInstance(getApplicationContext());
        tuneNames = tuneManager.populateTuneNames(groupIdx);

        tuneTitleTextView = (TextView) findViewById(R.id.tuneTitleTextView);
        playButton = (Button) findViewById(R.id.playButton);
        playButton.setOnClickListener(this);
        findViewById(R.id.chooseTuneButton).setOnClickListener(this);

        // The view measures itself from these statics, so they are set before it is added.
        ON_MEASURE_WIDTH = getResources().getDisplayMetrics().widthPixels;
        ON_MEASURE_HEIGHT = (int) (NOTE_VIEW_HEIGHT_DP * getResources().getDisplayMetrics().density);
        noteNameView = new TextDrawableView(this, 0, 0, ON_MEASURE_WIDTH, ON_MEASURE_HEIGHT, "", "PlayGameActivity");
        ((ViewGroup) findViewById(R.id.noteNameLayout)).addView(noteNameView);

        // Every note in SoundManager.sounds names the id of its key in the layout.
        for (Note note : SoundManager.sounds.values()) {
            View key = findViewById(note.getRId());
            if (key != null) {
                key.setOnClickListener(this);
            }
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        instrumentIdx = sharedPrefs.getInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);
        noteNamesIdx = sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
        volume = Integer.parseInt(sharedPrefs.getString("Play_Along_Volume", MenuActivity.defaultVolume)) / 100f;
        speed = Integer.parseInt(sharedPrefs.getString("Play_Along_Speed", MenuActivity.defaultSpeed));

        int idx = getChosenIdx();
        tuneTitleTextView.setText(tuneNames != null && tuneNames.length > 0 ? tuneNames[idx] : "");
    }

    @Override
    protected void onPause() {
        if (isPlaying) {
            isStopDesired = true;
        }
        super.onPause();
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
            playKey(id);
        }
    }

    private void playKey(int viewId) {
        for (Map.Entry<Integer, Note> entry : SoundManager.sounds.entrySet()) {
            if (entry.getValue().getRId() == viewId) {
                soundManager.playSound(entry.getKey(), volume, false, isStereo, instrumentIdx);
                HapticManager.getInstance(getApplicationContext()).playHapticEffect();
                return;
            }
        }
    }

    private int getChosenIdx() {
        int idx = getTuneNamesIdx();
        if (tuneNames == null || idx < 0 || idx >= tuneNames.length) {
            return 0;
        }
        return idx;
    }

    private Tune loadChosenTune() {
        Map<Integer, Integer> tunes = tuneManager.getTunesFromSelectedGroup(groupIdx);
        Integer xmlId = tunes.get(getChosenIdx() + 1);
        if (xmlId == null) {
            xmlId = tuneManager.getTunesFromSelectedGroup(0).get(1);
        }
        return xmlId == null ? null : tuneManager.readXml(xmlId);
    }

    private void startPlaying() {
        final Tune tune = loadChosenTune();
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
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    playNotes(tune.getNotes());
                } finally {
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
                        }
                    });
                }
            }
        }).start();
    }

    private void playNotes(List<Note> notes) {
        for (Note note : notes) {
            if (isStopDesired) {
                return;
            }
            soundManager.playSound(soundManager.getNotePosition(note), volume, false, isStereo, instrumentIdx);
            if (note.isStacatto()) {
                fadeStacatto();
            }
            showNoteName(getDisplayName(note));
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
        long end = System.currentTimeMillis() + ms;
        while (!isStopDesired) {
            long left = end - System.currentTimeMillis();
            if (left <= 0) {
                return true;
            }
            try {
                Thread.sleep(Math.min(left, 50));
            } catch (InterruptedException e) {
                return false;
            }
        }
        return false;
    }

    private void showNoteName(final String text) {
        runOnUiThread(new Runnable() {
            @Override
            public void run() {
                noteNameView.setDisplayText(text);
                noteNameView.invalidate();
            }
        });
    }

    private String getDisplayName(Note note) {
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
