/*
 * Shows the song list as rows with a lock, one to four star images and a favorite toggle, and lets
 * the user preview a tune or pick it. The class keeps two title lists in static fields: songTitles
 * holds every title in game order, and songTitlesAL holds the rows now shown, which filter()
 * narrows. Click handlers turn a row position back into a full-list index, then either store it
 * through PlayGameActivity.setTuneNamesIdx or use it to preview that tune. A preview waits one
 * second on a worker thread and then plays the notes through SoundManager, while a main-thread
 * Handler ends it after SAMPLE_LENGTH_MS. Unlock state, stars, favorites, credits and the chosen
 * group all come from one SharedPreferences file named after the package.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.BaseAdapter;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.SectionIndexer;
import android.widget.TextView;

import androidx.core.content.ContextCompat;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.Tune;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;
import com.soldador.themelodymaster.pmf.ui.managers.TuneManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;
import java.util.Timer;
import java.util.TimerTask;

/**
 * Most state is static, so every instance shares the title lists, the preview index, the timers
 * and the managers, and a new adapter replaces the values set by the one before it.
 */
public class SongListAdapter extends BaseAdapter implements Filterable, SectionIndexer {
    /**
     * Delay from a sample click to stopRunnable. The worker sleeps 1000 ms first, so notes play
     * for at most about 6000 ms.
     */
    private static final int SAMPLE_LENGTH_MS = 7000;
    private static String[] songTitles = new String[700];
    /**
     * Rows now visible. It equals songTitles until filter() gets non-empty text. Click handlers
     * treat equal sizes as the sign that positions map one to one onto songTitles.
     */
    private static ArrayList<String> songTitlesAL = new ArrayList<>();
    private static String title = "";
    private static float dipBigTextSize = 24;
    private static float dipSmallTextSize = 18;
    private static SharedPreferences sharedPrefs = null;
    /**
     * Index into songTitles of the tune being previewed, or -1 when none is.
     */
    private static int idxOfSongSamplePlaying = -1;
    /**
     * Set true by the preview worker just before it plays. playSampleSong checks it between notes,
     * so clearing it ends a preview at the next check.
     */
    public static boolean isSamplePlaying = false;
    public static Thread pauseBeforePlayingSampleThread;
    public static Tune currentSong;
    public static Handler sampleToStopHandler;
    private static Drawable favoriteOn;
    private static Drawable favoriteOff;
    private static TuneManager tuneManager;
    public ListView listview;

    public static Timer stacattoTimer1;
    public static Timer stacattoTimer2;
    public static Timer stacattoTimer3;

    /**
     * Song group read from preferences. Group 1 makes previews look tunes up by title in group 0's
     * map, and any other group looks them up by 1-based position.
     */
    public static int chooseSongGroupIdx = 0;
    private static int instrumentIdx = 0;
    private static SoundManager soundManager;

    private LayoutInflater mInflater;
    /**
     * Upper-cased first letter mapped to the first index in songTitles whose title starts with it.
     * It feeds the SectionIndexer fast scroll.
     */
    private HashMap<String, Integer> alphaIndexer;
    private String[] sections;

    private Context context;

    /**
     * Ends a preview when the delayed post fires, or when goBack or stopSample run it directly. It
     * interrupts a worker that is still in its one-second wait, stops the sounds, clears the
     * playing index and redraws the rows so the playing icon goes away.
     */
    private Runnable stopRunnable = new Runnable() {
        @Override
        public void run() {
            if (pauseBeforePlayingSampleThread != null) {
                pauseBeforePlayingSampleThread.interrupt();
            }

            isSamplePlaying = false;
            if (soundManager != null) {
                soundManager.stopSounds();
            }
            idxOfSongSamplePlaying = -1;
            notifyDataSetChanged();
        }
    };

    public SongListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;
        // Titles come from PlayGameActivity. On either early return below, goBack() starts the
        // timed exit, and the section index, preferences, drawables and managers are not set.
        SongListAdapter.songTitles = PlayGameActivity.getTuneNames();

        if (SongListAdapter.songTitles == null || SongListAdapter.songTitles.length == 0) {
            goBack();
            return;
        }

        // A single null title aborts the whole list after an analytics event is logged. The
        // first-letter indexing below calls substring on every title.
        for (int i=0; i < SongListAdapter.songTitles.length; i++) {
            if (SongListAdapter.songTitles[i] == null) {
                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("SongListAdapter", "One of tune titles is null");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("DefensiveHandling", bundle);
                }
                goBack();
                return;
            }
        }
        // The visible list starts as a full copy, in the same order as songTitles.
        songTitlesAL = new ArrayList<>(Arrays.asList(SongListAdapter.songTitles));

        alphaIndexer = new HashMap<>();
        for (int i = 0; i < SongListAdapter.songTitles.length; i++) {
            // Example: for the titles "Ave Maria", "Amazing Grace", "Brahms Lullaby", this builds
            // A to 0 and B to 2. Only the first title with each letter is kept, so the order of
            // the list decides the index.
            String s = SongListAdapter.songTitles[i].substring(0, 1).toUpperCase();
            if (!alphaIndexer.containsKey(s)) {
                alphaIndexer.put(s, i);
            }
        }
        Set<String> keys = alphaIndexer.keySet();

        // Sorting the letters gives getSections() and getPositionForSection() the same
        // alphabetical section numbering.
        ArrayList<String> sectionsList = new ArrayList<>(keys);
        Collections.sort(sectionsList);

        sections = new String[sectionsList.size()];

        for (int i = 0; i < sectionsList.size(); i++) {
            sections[i] = sectionsList.get(i);
        }

        // Every lookup in this class reads this same preference file.
        sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);

        instrumentIdx = sharedPrefs.getInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);

        favoriteOn = ContextCompat.getDrawable(context,R.drawable.favorite);
        favoriteOff = ContextCompat.getDrawable(context,R.drawable.favorite_dark);

        tuneManager = TuneManager.getInstance(context);
        soundManager = SoundManager.getInstance(context);

        // Read last, and may later be reset to 0 by a sample click whose lookup finds no resource.
        chooseSongGroupIdx = sharedPrefs.getInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Builds or reuses a row through ViewHolder, styles it from the stored song_ and favorite_
     * values for its title, and attaches fresh click listeners that capture this position and
     * eligibleValue.
     */
    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        Log.v("SongListAdapter", "getView position:" + position);
        final ViewHolder holder;
        // A recycled view keeps its holder in the tag, so the findViewById lookups run only once
        // per inflated row.
        if (convertView == null) {
            holder = new ViewHolder();
            convertView = mInflater.inflate(R.layout.adapter_all_content, parent, false);
            holder.favoriteImage = convertView.findViewById(R.id.favoriteImage);
            holder.textLine = convertView.findViewById(R.id.textLine);
            holder.relativeLayout = convertView.findViewById(R.id.lineItem);
            holder.starGoldImage = convertView.findViewById(R.id.goldStarImage);
            holder.starSilverImage = convertView.findViewById(R.id.silverStarImage);
            holder.starBronzeImage = convertView.findViewById(R.id.bronzeStarImage);
            holder.lockedImage = convertView.findViewById(R.id.lockedImage);
            holder.sampleImage = convertView.findViewById(R.id.sampleImage);
            convertView.setTag(holder);

        } else {
            holder = (ViewHolder) convertView.getTag();
        }

        holder.sampleImage.setVisibility(View.VISIBLE);

        // A position past the visible list returns the row as it is, without binding it, which can
        // happen when the filtered list shrinks between layout passes.
        if (position >= songTitlesAL.size()) {
            return convertView;
        }

        // Stored in the static title field, which each later row bound overwrites.
        title = songTitlesAL.get(position);

        Log.v("SongListActivity", "titleLength:" + title.length() + " " + title +  " pos:" + position + " sel:" + PlayGameActivity.getTuneNamesIdx());

        // Titles of 35 characters or more use the 18 text size, and shorter ones use 24.
        if (title.length() >= 35) {
            holder.textLine.setTextSize(dipSmallTextSize);
        } else {
            holder.textLine.setTextSize(dipBigTextSize);
        }
        holder.textLine.setText(title);

        // song_ value 0 means locked. Values 1 to 4 mean unlocked and choose how many of the three
        // stars are lit, from none up to all three.
        final int eligibleValue = sharedPrefs.getInt("song_" + title, 0);
        int favoriteValue = sharedPrefs.getInt("favorite_" + title, 0);

        // Locked rows show only the lock on a grey gradient. The favorite and the stars are
        // hidden, so a favorite cannot be toggled on a locked row.
        if (eligibleValue == 0) {
            holder.relativeLayout.setBackgroundResource(R.drawable.gradient_grey);
            holder.textLine.setBackgroundResource(R.drawable.gradient_grey);
            holder.textLine.setTextColor(ContextCompat.getColor(context, android.R.color.darker_gray));
            holder.lockedImage.setVisibility(View.VISIBLE);
            holder.favoriteImage.setVisibility(View.INVISIBLE);
            holder.starGoldImage.setVisibility(View.INVISIBLE);
            holder.starSilverImage.setVisibility(View.INVISIBLE);
            holder.starBronzeImage.setVisibility(View.INVISIBLE);
        } else {
            holder.relativeLayout.setBackgroundResource(R.drawable.gradient);
            holder.textLine.setBackgroundResource(R.drawable.gradient);
            holder.textLine.setTextColor(Color.parseColor("#FDD017")); //gold color
            holder.lockedImage.setVisibility(View.INVISIBLE);
            holder.favoriteImage.setVisibility(View.VISIBLE);
            holder.starGoldImage.setVisibility(View.VISIBLE);
            holder.starSilverImage.setVisibility(View.VISIBLE);
            holder.starBronzeImage.setVisibility(View.VISIBLE);

            // Stars light from bronze upward: value 2 lights bronze, value 3 adds silver, and
            // value 4 adds gold.
            if (eligibleValue == 1) {
                //three grey stars
                holder.starGoldImage.setImageResource(R.drawable.star_dark);
                holder.starSilverImage.setImageResource(R.drawable.star_dark);
                holder.starBronzeImage.setImageResource(R.drawable.star_dark);
            } else if (eligibleValue == 2) {
                //two grey stars
                holder.starGoldImage.setImageResource(R.drawable.star_dark);
                holder.starSilverImage.setImageResource(R.drawable.star_dark);
                holder.starBronzeImage.setImageResource(R.drawable.star);
            } else if (eligibleValue == 3) {
                //two yellow stars
                holder.starGoldImage.setImageResource(R.drawable.star_dark);
                holder.starSilverImage.setImageResource(R.drawable.star);
                holder.starBronzeImage.setImageResource(R.drawable.star);
            } else if (eligibleValue == 4) {
                //three yellow stars
                holder.starGoldImage.setImageResource(R.drawable.star);
                holder.starSilverImage.setImageResource(R.drawable.star);
                holder.starBronzeImage.setImageResource(R.drawable.star);
            }

            if (favoriteValue == 1) {
                holder.favoriteImage.setImageDrawable(favoriteOn);
            } else {
                holder.favoriteImage.setImageDrawable(favoriteOff);
            }
        }

        // Rows are redrawn through notifyDataSetChanged() when the preview changes or the list is
        // filtered, so only the row of the previewing title shows the playing icon.
        if (idxOfSongSamplePlaying >= 0 && title.equals(songTitles[idxOfSongSamplePlaying])) {
            holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample_playing));
        } else {
            holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample));
        }

        // Toggles a preview. Clicking the row already playing stops it, and clicking any other row
        // stops the current preview and starts the new one.
        holder.sampleImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Log.v("SongListAdapter", "Sample pressed position:" + position);

                //get index of song with title
                int idxOfLoop = 0;
                // While the list is filtered, the visible title is matched without case against
                // songTitles to get its full index. If nothing matches, the index stays 0.
                if (songTitles.length != songTitlesAL.size()) {
                    if (position < songTitlesAL.size()) {
                        String title = songTitlesAL.get(position);

                        for (int i=0; i < songTitles.length; i++) {
                            if (title.equalsIgnoreCase(songTitles[i])) {
                                idxOfLoop = i;
                                Log.v("SongListAdapter", "Sample Searched idxOfLoop:" + idxOfLoop);
                                break;
                            }
                        }
                    } else {
                        goBack();
                        return;
                    }
                } else {
                    idxOfLoop = position;
                    Log.v("SongListAdapter", "Sample Filter not on idxOfLoop:" + idxOfLoop);
                }


                // The old preview is stopped before anything new starts, so two worker threads or
                // two pending stop posts never overlap.
                isSamplePlaying = false;
                if (soundManager != null) {
                    soundManager.stopSounds();
                }

                //to stop previous sound handler
                if (sampleToStopHandler != null) {
                    // removeCallbacksAndMessages(null) also drops any other pending post on this
                    // Handler.
                    sampleToStopHandler.removeCallbacks(stopRunnable);
                    sampleToStopHandler.removeCallbacksAndMessages(null);
                }

                if (pauseBeforePlayingSampleThread != null) {
                    pauseBeforePlayingSampleThread.interrupt();
                }

                // Equal indexes mean the same row was clicked again. That only clears the index,
                // which acts as the stop half of the toggle.
                if (idxOfLoop != idxOfSongSamplePlaying) {
                    idxOfSongSamplePlaying = idxOfLoop;

                    Integer xmlResourceInt;
                    if (chooseSongGroupIdx == 1) { //all tunes, handle searched list
                        int index;
                        // In the all-tunes group, the title is turned into a key of group 0's map,
                        // so filtering does not affect which tune is found.
                        Map<Integer, Integer> tunesMap = tuneManager.getTunesFromSelectedGroup(0);

                        if (idxOfLoop < songTitles.length) {
                            index = idxOfLoop;
                        } else {
                            index = 0;
                        }
                        String title = songTitles[index];
                        xmlResourceInt = tunesMap.get(tuneManager.getAllTunesKeyFromTitle(title));
                    } else {
                        Map<Integer, Integer> tunesMap = tuneManager.getTunesFromSelectedGroup(chooseSongGroupIdx);
                        // Other groups key their maps from 1, so full index 0 reads key 1.
                        xmlResourceInt = tunesMap.get(idxOfLoop+1);
                    }

                    // If no resource is found, the group falls back to 0 and its first tune is
                    // used. The stored group index is changed as well, so later clicks use group
                    // 0.
                    if (xmlResourceInt == null) {
                        chooseSongGroupIdx = 0;
                        Map<Integer, Integer> tunesMap = tuneManager.getTunesFromSelectedGroup(chooseSongGroupIdx);
                        xmlResourceInt = tunesMap.get(1);
                    }

                    // Parsed on the UI thread before the worker starts, so playSampleSong always
                    // reads the tune chosen by this click.
                    SongListAdapter.currentSong = tuneManager.readXml(xmlResourceInt);

                    // The worker sleeps one second first, so rapid clicks cancel it through
                    // interrupt() before any note plays. After playback it clears the flag and
                    // silences the sound itself.
                    pauseBeforePlayingSampleThread = new Thread() {
                        public void run() {
                            try {
                                sleep(1000);
                            } catch (InterruptedException e) {
                                return;
                            }

                            isSamplePlaying = true;
                            playSampleSong();
                            isSamplePlaying = false;
                            if (soundManager != null) {
                                soundManager.stopSounds();
                            }
                        }
                    };
                    pauseBeforePlayingSampleThread.start();

                    // Created on the click's thread, the main thread, so stopRunnable and its
                    // notifyDataSetChanged run there.
                    sampleToStopHandler = new Handler();
                    sampleToStopHandler.postDelayed(stopRunnable, SAMPLE_LENGTH_MS);
                } else {
                    idxOfSongSamplePlaying = -1;
                }
                // Redraws every row so that only the new preview row shows the playing icon.
                notifyDataSetChanged();
            }
        });

        // A locked title opens the unlock dialog for its full index. An unlocked title becomes the
        // selected tune, and then the screen closes.
        holder.textLine.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (eligibleValue == 0) { //title is locked
                    if (songTitles.length == songTitlesAL.size()) {
                        displayLockedInfo(position);
                    } else {
                        String title = songTitlesAL.get(position);
                        // displayLockedInfo runs once for each title that matches without case, so
                        // duplicate titles would open more than one dialog.
                        for (int i=0; i <songTitles.length; i++) {
                            //do for each title in list
                            if (title.equalsIgnoreCase(songTitles[i])) {
                                displayLockedInfo(i);
                            }
                        }
                    }
                } else {
                    if (songTitles.length == songTitlesAL.size()) {
                        // When the list is unfiltered, the row position is already the full index.
                        PlayGameActivity.setTuneNamesIdx(position);
                    } else {
                        // When the list is filtered, every matching title calls setTuneNamesIdx,
                        // so the last match in songTitles decides the selection.
                        int idx = position;
                        if (idx >= songTitlesAL.size()) {
                            idx = 0;
                        }
                        String title = songTitlesAL.get(idx);
                        for (int i=0; i <songTitles.length; i++) {
                            //do for each title in list
                            if (title.equalsIgnoreCase(songTitles[i])) {
                                PlayGameActivity.setTuneNamesIdx(i);
                            }
                        }
                    }

                    // The selection is stored before goBack starts its delayed exit.
                    goBack();
                }
            }
        });

        // The favorite state is read from the image shown, by comparing its constant state with
        // favoriteOff's, and not from preferences. The new value 1 or 0 is saved under the title
        // at this position in the visible list.
        holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String key = "favorite_" + songTitlesAL.get(position);

                SharedPreferences sharedPrefs = context.getSharedPreferences(context.getPackageName() + "_preferences", Context.MODE_PRIVATE);
                SharedPreferences.Editor prefEditor = sharedPrefs.edit();

                if (holder.favoriteImage.getDrawable().getConstantState().equals(favoriteOff.getConstantState())) {
                    holder.favoriteImage.setImageDrawable(favoriteOn);
                    prefEditor.putInt(key, 1);
                } else {
                    holder.favoriteImage.setImageDrawable(favoriteOff);
                    prefEditor.putInt(key, 0);
                }
                prefEditor.apply();

            }
        });

        return convertView;
    }

    /**
     * Stops any preview and then closes SongListActivity after 500 ms. The context must be a
     * SongListActivity, because of the cast.
     */
    public void goBack() {
        isSamplePlaying = false;
        if (soundManager != null) {
            soundManager.stopSounds();
        }
        //to stop previous sound handler
        if (sampleToStopHandler != null) {
            sampleToStopHandler.removeCallbacks(stopRunnable);
            sampleToStopHandler.removeCallbacksAndMessages(null);
            // Run directly, so the playing index resets and the rows redraw at once instead of
            // after the stop delay.
            stopRunnable.run();
        }

        Thread pauseBeforeExitingThread = new Thread() {
            public void run() {
                try {
                    sleep(500);
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }

                // The activity's goBack is posted to the main looper because this code runs on the
                // background thread.
                new Handler(Looper.getMainLooper()).post(new Runnable() {
                    public void run() {
                        ((SongListActivity)context).goBack();
                    }
                });
            }
        };
        pauseBeforeExitingThread.start();
    }

    /**
     * Ends a preview the same way goBack does, but leaves the screen open.
     */
    public void stopSample() {
        isSamplePlaying = false;
        if (soundManager != null) {
            soundManager.stopSounds();
        }
        //to stop previous sound handler
        if (sampleToStopHandler != null) {
            sampleToStopHandler.removeCallbacks(stopRunnable);
            sampleToStopHandler.removeCallbacksAndMessages(null);
            stopRunnable.run();
        }
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    @Override
    public int getCount() {
        return songTitlesAL.size();
    }

    @Override
    public Object getItem(int position) {
        return songTitlesAL.get(position);
    }

    /**
     * pos is an index into songTitles. With no credits, this opens the shop and shows no dialog.
     * With credits, it shows a dialog to unlock with a credit, cancel, or go to the shop.
     */
    private void displayLockedInfo(final int pos) {
        final int currentNoOfFreeChoices = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits);

        Context context = SongListAdapter.this.context;
        View promptsView = View.inflate(context, R.layout.pro_dialog, null);

        TextView message = promptsView.findViewById(R.id.shouldGoProText);

        // A count of 1 gets the singular wording. A count of 0 or less goes to the else branch.
        if (currentNoOfFreeChoices == 1) {
            message.setText("You have " + currentNoOfFreeChoices + " Credit available. You can use it to unlock this tune.");
        } else  if (currentNoOfFreeChoices > 1) {
            message.setText("You have " + currentNoOfFreeChoices + " Credits available. You can use one of these to unlock this tune.");
        } else {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("origin", "SongListAdapter");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
            }

            Intent shopIntent = new Intent(this.context, ShopActivity.class);
            context.startActivity(shopIntent);
            return;
        }

        final AlertDialog sendDialog = new AlertDialog.Builder(context, R.style.MyAlertDialogStyle)
                .setTitle("Unlock")
                .setView(promptsView)
                .create();

        // Android gives each dialog one negative, one neutral and one positive button, so Unlock
        // uses the neutral slot.
        sendDialog.setButton(DialogInterface.BUTTON_NEGATIVE, "Cancel", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();
            }
        });

        sendDialog.setButton(DialogInterface.BUTTON_NEUTRAL, "Unlock", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();

                // currentNoOfFreeChoices is the count read when the dialog was built. The new
                // count below is read from preferences again, so 3 credits stored at unlock time
                // become 2.
                if (currentNoOfFreeChoices >= 1) {
                    //need to unlock song using one of the free choices

                    //set requested song to unlocked
                    SharedPreferences.Editor prefEditor = sharedPrefs.edit();
                    // Writing 1 marks the tune unlocked with no stars lit.
                    prefEditor.putInt("song_" + songTitles[pos], 1);
                    prefEditor.apply();

                    //set number of free choices - 1
                    int newNoOfFreeChoices = sharedPrefs.getInt("Key_Number_Of_Free_Choices", MenuActivity.defaultNoOfCredits) - 1;
                    prefEditor = sharedPrefs.edit();
                    prefEditor.putInt("Key_Number_Of_Free_Choices", newNoOfFreeChoices).apply();

                    PlayGameActivity.setTuneNamesIdx(pos);
                    goBack();
                } else {
                    // Walks back from pos to the nearest earlier title whose song_ value is not 0,
                    // and selects it.
                    int validIdx = pos;
                    while (sharedPrefs.getInt("song_" + songTitles[validIdx], 0) == 0)
                        validIdx--;
                    PlayGameActivity.setTuneNamesIdx(validIdx);
                    goBack();
                }
            }
        });

        sendDialog.setButton(DialogInterface.BUTTON_POSITIVE, "Premium Version", new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                sendDialog.dismiss();

                if (SplashScreenActivity.mFirebaseAnalytics != null) {
                    Bundle bundle = new Bundle();
                    bundle.putString("origin", "SongListAdapter");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", bundle);
                }

                Intent shopIntent = new Intent(SongListAdapter.this.context, ShopActivity.class);
                SongListAdapter.this.context.startActivity(shopIntent);
            }
        });

        //only show the dialog while the Activity is not finishing
        if (!((SongListActivity)context).isFinishing()){
            // The dialog is shown only while the activity is not finishing.
            sendDialog.show();
            // The background and full width are set on the window after show().
            sendDialog.getWindow().setBackgroundDrawable(MenuActivity.getRoundedBackgroundShape());
            sendDialog.getWindow().setLayout(WindowManager.LayoutParams.MATCH_PARENT, WindowManager.LayoutParams.WRAP_CONTENT);
        }
    }

    /**
     * A section index past the end logs an event and falls back to section 0. The result is the
     * first full-list index for that letter.
     */
    @Override
    public int getPositionForSection(int i) {
        if (i >= sections.length) {
            if (SplashScreenActivity.mFirebaseAnalytics != null) {
                Bundle bundle = new Bundle();
                bundle.putString("SongListAdapter", "Section is higher than section length");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("DefensiveHandling", bundle);
            }
            i = 0;
        }
        return alphaIndexer.get(sections[i]);
    }

    /**
     * Reports section 1 for every position.
     */
    @Override
    public int getSectionForPosition(int i) {
        return 1;
    }

    @Override
    public Object[] getSections() {
        return sections;
    }

    /**
     * Rebuilds the visible list from songTitles. Empty text restores all titles, and other text
     * keeps titles that contain it, ignoring case under the default locale.
     */
    public void filter(String charText) {
        Log.v("SongListAdapter", "filter charText:" + charText);
        if (songTitles == null || songTitlesAL == null) {
            return;
        }
        // Example: "gr" keeps "Amazing Grace", because both sides are lowercased before the
        // contains check.
        charText = charText.toLowerCase(Locale.getDefault());
        songTitlesAL.clear();
        // Clearing the list first empties the old filtered view. A new list is then built for the
        // empty-text case, so songTitles itself is never changed.
        if (charText.length() == 0) {
            songTitlesAL = new ArrayList<String>(Arrays.asList(songTitles));
        } else {

            for (int i=0; i < songTitles.length; i++) {
                if (songTitles[i].toLowerCase(Locale.getDefault()).contains(charText)) {
                    songTitlesAL.add(songTitles[i]);
                }
            }

        }
        notifyDataSetChanged();
    }

    /**
     * Holds the views of one row, saved in the row's tag so that recycled rows skip the
     * findViewById calls.
     */
    static class ViewHolder {
        ImageView favoriteImage;
        TextView textLine;
        ImageView starGoldImage;
        ImageView starSilverImage;
        ImageView starBronzeImage;
        ImageView lockedImage;
        ImageView sampleImage;
        RelativeLayout relativeLayout;
    }

    /**
     * Runs on the preview worker thread. It plays currentSong note by note until the tune ends or
     * isSamplePlaying is cleared.
     */
    private void playSampleSong() {
        Log.v("learntomaster", "playSampleSong called isSamplePlaying:" + isSamplePlaying);
        // Spins until the game's own playback reports it has stopped, asking it to stop and
        // silencing the sounds on each pass.
        while (PlayGameActivity.isPlaying) {
            PlayGameActivity.isStopDesired = true;
            if (soundManager != null) {
                soundManager.stopSounds();
            }
        }

        List<Note> notes = currentSong.getNotes();

        if (currentSong != null && SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle bundle = new Bundle();
            bundle.putString("samplePlayed", currentSong.getTitle());
            SplashScreenActivity.mFirebaseAnalytics.logEvent("SongsActivity", bundle);
        }

        // The loop counts from 1 and reads notes.get(i - 1).
        for (int i = 1; i <= notes.size(); i++) {
            if (!isSamplePlaying) {
                break;
            }

            final Note note = notes.get(i - 1);

            // Each note is mapped to a sound slot and played at full volume with the stored
            // instrument.
            int position = soundManager.getNotePosition(note);
            soundManager.playSound(position, 1F, false, PlayGameActivity.isStereo, instrumentIdx);

            if (note != null) {
                // A staccato note fades to 0.7, then 0.5 and 0.3 at 0, 200 and 400 ms. Timers left
                // from an earlier staccato note are cancelled first, so its late fades cannot cut
                // into this note.
                if (note.isStacatto()) {
                    if (stacattoTimer1 != null) {
                        stacattoTimer1.cancel();
                    }
                    if (stacattoTimer2 != null) {
                        stacattoTimer2.cancel();
                    }
                    if (stacattoTimer3 != null) {
                        stacattoTimer3.cancel();
                    }
                    stacattoTimer1 = new Timer();
                    stacattoTimer1.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            soundManager.stacattoFade(.7F);
                        }
                    }, 0);

                    stacattoTimer2 = new Timer();
                    stacattoTimer2.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            soundManager.stacattoFade(.5F);
                        }
                    }, 200);

                    stacattoTimer3 = new Timer();
                    stacattoTimer3.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            soundManager.stacattoFade(.3F);
                        }
                    }, 400);
                }
            }
            // The wait is split 60/40 with a flag check between the two parts. Example: a 500 ms
            // note sleeps 300 ms, checks isSamplePlaying, and then sleeps 200 ms. An interrupt
            // only cuts the current sleep short, because the exception is swallowed.
            try {
                Thread.sleep((long) (note.getDurationMS() * 0.6f));
            } catch (InterruptedException e) {
            }
            if (!isSamplePlaying) {
                break;
            }
            try {
                Thread.sleep((long) (note.getDurationMS() * 0.4f));
            } catch (InterruptedException e) {
            }

        }
        // The last staccato note's timers are ended too, so their threads do not outlive the
        // preview.
        for (Timer timer : new Timer[]{stacattoTimer1, stacattoTimer2, stacattoTimer3}) {
            if (timer != null) {
                timer.cancel();
            }
        }
    }
}
