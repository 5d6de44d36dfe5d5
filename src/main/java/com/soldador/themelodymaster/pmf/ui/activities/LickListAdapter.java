/*
 * Shows the lick titles in a list. Each row gets its lock state, star rating and favorite mark
 * from shared preferences, and the adapter can also play a short sample of a lick. The full title
 * array and the visible list are static and shared, and the visible list is rebuilt by filter()
 * while keeping the order of the full array. When both have the same size, a row position is used
 * directly as the lick index; otherwise the title is looked up in the full array. A sample tap
 * stops any sample already playing, starts a thread that waits and then plays, and posts
 * stopRunnable through a Handler to end the sample 7000 ms later.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.content.Context;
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
import com.soldador.themelodymaster.pmf.models.Lick;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.NoteGroup;
import com.soldador.themelodymaster.pmf.ui.managers.LickManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.Set;

public class LickListAdapter extends BaseAdapter implements Filterable, SectionIndexer
{
    /**
     * Full title list in lick order, replaced in the constructor and again on each new sample tap.
     * Its index plus one is the key passed to LickManager.getLicks(), and idxOfSongSamplePlaying
     * indexes into it.
     */
    private static String[] songTitles = new String[700];
    /**
     * Titles currently shown; getCount, getItem and getView all read this list. It must be a
     * modifiable list because filter() clears and refills it.
     */
    private static ArrayList<String> songTitlesAL = new ArrayList<>();
    /**
     * Read from LicksActivity in the constructor and only written to the log in getView.
     */
    private static int songTitlesIdx = 0;
    /**
     * Overwritten by each getView call with that row's title. The click listeners read titles by
     * position instead.
     */
    private static String title = "";
    private static boolean large;
    private static boolean xlarge = false;


    private LayoutInflater mInflater;

    /**
     * These values are passed to TextView.setTextSize(float), which treats them as scaled-pixel
     * units. Titles of 35 or more characters get the smaller size.
     */
    private static float dipBigTextSize = 24f;
    private static float dipSmallTextSize = 18f;


    private Context context;

    /**
     * Singletons fetched in the constructor. They are static, so the playback thread and stop
     * paths can reach them without an instance.
     */
    private static LickManager lickManager = null;

    private static SoundManager soundManager = null;
    private static SharedPreferences sharedPrefs = null;
    /**
     * Maps the upper-cased first letter of a title to the index of the first title starting with
     * it.
     */
    private HashMap<String,Integer> alphaIndexer;
    /**
     * The keys of alphaIndexer, sorted. Section i is looked up again through alphaIndexer in
     * getPositionForSection.
     */
    private String[] sections;

    /**
     * Ends a sample: interrupts the pause thread, stops sounds and clears the playing marker. It
     * redraws rows, so it has to run on the UI thread.
     */
    private Runnable stopRunnable = new Runnable() {
       // A Handler posts this after SAMPLE_LENGTH_MS, and goBack and stopSample call it directly.
       @Override
        public void run() {
           // Interrupting the thread during its 1000 ms wait means the sample never starts. During
           // playback the interrupt only cuts short a note's sleep; the loop ends because
           // isSamplePlaying is cleared on the next line.
           if (pauseBeforePlayingSampleThread != null) {
               pauseBeforePlayingSampleThread.interrupt();
           }
            isSamplePlaying = false;
            if (soundManager != null)
                soundManager.stopSounds();
            // -1 means no row is playing, so the redraw puts the idle sample icon back on every
            // row.
            idxOfSongSamplePlaying = -1;
            notifyDataSetChanged();
        }
    };

    /**
     * Loaded once in the constructor. The favorite click compares the shown drawable's constant
     * state against favoriteOff to decide which way to toggle.
     */
    private static Drawable favoriteOn = null;
    private static Drawable favoriteOff = null;

    /**
     * An index into songTitles, not into the filtered list.
     */
    private static int idxOfSongSamplePlaying = -1;
    /**
     * playSampleSong keeps looping only while this is true. Every stop path sets it to false
     * first.
     */
    public static boolean isSamplePlaying = false;
    public static Lick currentLick = null;
    private static int instrumentIdx = 0;
    /**
     * Counted from the tap, and playback starts about 1000 ms later, so roughly 6000 ms of sound
     * can play.
     */
    private static final int SAMPLE_LENGTH_MS = 7000;
    /**
     * A new Handler is created on each sample tap on the thread that handles the click. It is
     * bound to that thread's looper, so stopRunnable's redraw runs there.
     */
    public static Handler sampleToStopHandler = null;
    public static Thread pauseBeforePlayingSampleThread = null;
    public ListView listview = null;

    /**
     * Holds the row views found once when the row is inflated, stored as the row's tag so a
     * recycled row skips findViewById.
     */
    static class ViewHolder {
        TextView textLine;
        ImageView goldStarImage;
        ImageView silverStarImage;
        ImageView bronzeStarImage;
        ImageView sampleImage;
        ImageView lockedImage;
        ImageView favoriteImage;
        RelativeLayout relativeLayout;
    }

    /**
     * The context must be a LickListActivity, because goBack casts it. The constructor reads the
     * titles and checks them, builds the fast-scroll index, then loads preferences, drawables and
     * managers.
     */
    public LickListAdapter(Context context) {
        mInflater = LayoutInflater.from(context);
        this.context = context;

        songTitles = LicksActivity.getLickNames();

        // A null or empty list, or a null title, leaves the activity before any index is built.
        if (songTitles == null || songTitles.length == 0) {
            goBack();
            return;
        }
        for (int idxOfLoop = 0; idxOfLoop < songTitles.length; idxOfLoop++) {
            if (songTitles[idxOfLoop] == null) {
                goBack();
                return;
            }
        }

        // Copied into an ArrayList because the list from Arrays.asList is fixed-size and filter()
        // adds to and clears it.
        songTitlesAL = new ArrayList<>(Arrays.asList(songTitles));

        songTitlesIdx = LicksActivity.getLickNamesIdx();


        alphaIndexer = new HashMap<>();
        int size = songTitles.length;
        // Each title needs at least one character for substring(0, 1). For example, with titles
        // Blues, bebop and Cool, B maps to 0 and C maps to 2; bebop upper-cases to B, which is
        // already present, so it is skipped.
        for (int idxOfLoop = 0; idxOfLoop < size; idxOfLoop++) {
            String ch = songTitles[idxOfLoop].substring(0, 1);
            ch = ch.toUpperCase();

            if (!alphaIndexer.containsKey(ch))
                alphaIndexer.put(ch, idxOfLoop);
        }

        Set<String> sectionLetters = alphaIndexer.keySet();

        ArrayList<String> sectionList = new ArrayList<>(sectionLetters);

        // Sorting puts the section labels in natural String order, for example {C, B} becomes [B,
        // C].
        Collections.sort(sectionList);

        sections = new String[sectionList.size()];

        for (int idxOfLoop = 0; idxOfLoop < sectionList.size(); idxOfLoop++)
            sections[idxOfLoop] = sectionList.get(idxOfLoop);


                // packageName + "_preferences" is the file name Android uses for default shared
                // preferences, so this reads the same store as other screens that use it.
                String shortName = context.getPackageName();
        sharedPrefs = context.getSharedPreferences(shortName + "_preferences", Context.MODE_PRIVATE);

        // Falls back to MenuActivity.defaultInstrumentIdx when no instrument has been saved.
        instrumentIdx = sharedPrefs.getInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);

        favoriteOn = ContextCompat.getDrawable(context, R.drawable.favorite);
        favoriteOff = ContextCompat.getDrawable(context, R.drawable.favorite_dark);

        lickManager = LickManager.getInstance(context);

        soundManager = SoundManager.getInstance(context);


    }

   /**
    * Binds a row from songTitlesAL at this position and wires three click targets: the sample
    * icon, the title and the favorite icon. The listeners capture position and eligibleValue from
    * this binding.
    */
   @Override
   public View getView(final int position, View convertView, ViewGroup parent) {
       Log.v("LickListAdapter","getView position:" + position + " idx:" + songTitlesIdx);
       final ViewHolder holder;
       if (convertView == null) {
           holder = new ViewHolder();
           // attachToRoot is false so the ListView adds the row itself, while parent still
           // supplies layout params.
           convertView = mInflater.inflate(R.layout.adapter_all_content, parent, false);

           holder.favoriteImage = convertView.findViewById(R.id.favoriteImage);
           holder.textLine = convertView.findViewById(R.id.textLine);
           holder.relativeLayout = convertView.findViewById(R.id.lineItem);

           holder.goldStarImage = convertView.findViewById(R.id.goldStarImage);
           holder.silverStarImage = convertView.findViewById(R.id.silverStarImage);
           holder.bronzeStarImage = convertView.findViewById(R.id.bronzeStarImage);


           holder.lockedImage = convertView.findViewById(R.id.lockedImage);
           holder.sampleImage = convertView.findViewById(R.id.sampleImage);
           convertView.setTag(holder);
       } else {
           holder = (ViewHolder) convertView.getTag();
       }


       // Title
       title = songTitlesAL.get(position);
       if (title.length() >= 35)
           holder.textLine.setTextSize(dipSmallTextSize);
       else
           holder.textLine.setTextSize(dipBigTextSize);
       holder.textLine.setText(title);

       // lick_<title> holds 0 when the lick is locked and 1 to 4 when it is unlocked, where 1
       // lights no stars and 4 lights all three.
       final int eligibleValue = sharedPrefs.getInt("lick_" + title, 0);
       int favoriteValue = sharedPrefs.getInt("favorite_" + title, 0);

       // Both branches set background, text color and every icon's visibility, so a recycled row
       // keeps nothing from its previous title.
       if (eligibleValue == 0) {
           // Locked
           holder.relativeLayout.setBackgroundResource(R.drawable.gradient_grey);
           holder.textLine.setBackgroundResource(R.drawable.gradient_grey);
           holder.textLine.setTextColor(ContextCompat.getColor(context,android.R.color.darker_gray) );
           holder.lockedImage.setVisibility(View.VISIBLE);

           holder.favoriteImage.setVisibility(View.INVISIBLE);
           // Stars
           holder.goldStarImage.setVisibility(View.INVISIBLE);
           holder.silverStarImage.setVisibility(View.INVISIBLE);
           holder.bronzeStarImage.setVisibility(View.INVISIBLE);
       } else {
           // Unlocked
           holder.relativeLayout.setBackgroundResource(R.drawable.gradient);
           holder.textLine.setBackgroundResource(R.drawable.gradient);
           holder.textLine.setTextColor(Color.parseColor("#FDD017"));
           holder.lockedImage.setVisibility(View.INVISIBLE);
           holder.favoriteImage.setVisibility(View.VISIBLE);
           // Stars
           holder.goldStarImage.setVisibility(View.VISIBLE);
           holder.silverStarImage.setVisibility(View.VISIBLE);
           holder.bronzeStarImage.setVisibility(View.VISIBLE);
       }

       // Stars light from the bronze end. For example, a value of 3 leaves gold dark and lights
       // silver and bronze.
       if (eligibleValue == 1) {
           //  Stars
           holder.goldStarImage.setImageResource(R.drawable.star_dark);
           holder.silverStarImage.setImageResource(R.drawable.star_dark);
           holder.bronzeStarImage.setImageResource(R.drawable.star_dark);
       } else if (eligibleValue == 2) {
           //  Stars
           holder.goldStarImage.setImageResource(R.drawable.star_dark);
           holder.silverStarImage.setImageResource(R.drawable.star_dark);
           holder.bronzeStarImage.setImageResource(R.drawable.star);
       } else if (eligibleValue == 3) {
           //  Stars
           holder.goldStarImage.setImageResource(R.drawable.star_dark);
           holder.silverStarImage.setImageResource(R.drawable.star);
           holder.bronzeStarImage.setImageResource(R.drawable.star);
       } else if (eligibleValue == 4) {

           //  Stars
           holder.goldStarImage.setImageResource(R.drawable.star);
           holder.silverStarImage.setImageResource(R.drawable.star);
           holder.bronzeStarImage.setImageResource(R.drawable.star);
       }




       // Only 1 counts as a favorite; any other stored value shows the off icon.
       if (favoriteValue == 1) {
           holder.favoriteImage.setImageDrawable(favoriteOn);
       } else {
           holder.favoriteImage.setImageDrawable(favoriteOff);
       }




       // Compared by title, so after the list is refiltered the marker follows the playing lick.
       if (idxOfSongSamplePlaying >= 0 && title.equals(songTitles[idxOfSongSamplePlaying]))
           holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample_playing));
       else
           holder.sampleImage.setImageDrawable(ContextCompat.getDrawable(context, R.drawable.sample));

       // Maps the row to a songTitles index and stops whatever is playing. Tapping the lick that
       // is already playing only turns it off; tapping any other lick starts that one.
       holder.sampleImage.setOnClickListener(new View.OnClickListener() {
           @Override
           public void onClick(View v) {
               Log.v("LickListAdapter","Sample pressed position:" + position);
               int idxOfLoop = 0;
               // filter() keeps the order of songTitles, so equal sizes mean the visible list is
               // the full list and the position is already the index. This also holds for a query
               // that matches every title.
               if (songTitles.length == songTitlesAL.size())  {
                   idxOfLoop = position;
                   Log.v("LickListAdapter","Sample Filter not on idxOfLoop:" + idxOfLoop);
               } else {
                   if (position >= songTitlesAL.size()) {
                       goBack();
                       return;
                   }
                   String songTitleSearched = songTitlesAL.get(position);
                   for (idxOfLoop = 0; idxOfLoop < songTitles.length; idxOfLoop++) {
                       // Matching ignores case, and the first match wins because of the break.
                       if (songTitleSearched.equalsIgnoreCase(songTitles[idxOfLoop])) {
                           Log.v("LickListAdapter","Sample Searched idxOfLoop:" + idxOfLoop);
                           break;
                       }


                   }
                   // Not found: fall back to the first lick
                   if (idxOfLoop >= songTitles.length) {
                       idxOfLoop = 0;
                   }
               }

               // Clearing the flag ends any running playback loop. Removing the callbacks drops
               // the pending stop, and interrupting the thread cancels a start that is still
               // waiting.
               isSamplePlaying = false;
               if (soundManager != null)
                    soundManager.stopSounds();
               if (sampleToStopHandler != null) {
                   sampleToStopHandler.removeCallbacks(stopRunnable);
                   sampleToStopHandler.removeCallbacksAndMessages(null);
               }

               if (pauseBeforePlayingSampleThread != null)
                    pauseBeforePlayingSampleThread.interrupt();

               // If the same index is tapped again, the marker becomes -1 and nothing new starts,
               // so the tap works as a toggle.
               if (idxOfLoop != idxOfSongSamplePlaying) {
                   idxOfSongSamplePlaying = idxOfLoop;

                   // Refreshes songTitles before the lookup. Index lookups and getView's title
                   // comparison use this new array from here on.
                   songTitles = lickManager.populateLickNames();


                   Map<Integer, Integer> licks = lickManager.getLicks();
                   // The licks map is keyed from 1. For example, index 2, the third title, reads
                   // key 3, and the resource id found is parsed by readXml.
                   Integer resourceId = licks.get(idxOfLoop + 1);
                   Lick lick = lickManager.readXml(resourceId);
                   // The sample always plays transposed to C.
                   currentLick = lickManager.transpose(lick, "C", false);

                   // Waits 1000 ms before playing. An interrupt from a newer tap or a stop ends
                   // the wait and the sample with it.
                   pauseBeforePlayingSampleThread = new Thread(){
                       public void run() {
                           try {
                               Thread.sleep(1000);
                           } catch (InterruptedException e1) {
                               return;
                           }

                           // Set just before playing because playSampleSong's loop runs only while
                           // it is true. Clearing it afterwards lets the next tap or stop see that
                           // nothing is playing.
                           isSamplePlaying = true;
                           playSampleSong();
                           isSamplePlaying = false;
                           if (soundManager != null)
                               soundManager.stopSounds();
                       }
                   };

                   pauseBeforePlayingSampleThread.start();


                   // The icon keeps its playing state until this posted stopRunnable redraws, even
                   // if the notes end sooner.
                   sampleToStopHandler = new Handler();
                   sampleToStopHandler.postDelayed(stopRunnable, SAMPLE_LENGTH_MS);
               } else {
                   idxOfSongSamplePlaying = -1;
               }

               // Redraws so that only the row matching idxOfSongSamplePlaying shows the playing
               // icon.
               notifyDataSetChanged();

           }
       });


       // A locked row opens the shop. An unlocked row stores its songTitles index in LicksActivity
       // and leaves the screen.
       holder.textLine.setOnClickListener(new View.OnClickListener() {
           public void onClick(View view) {


               int idxOfLoop = 0;
               if (eligibleValue == 0) {
                   if (songTitles.length == songTitlesAL.size())
                       displayLockedInfo(position);
                   else {
                       String songTitleSearched = songTitlesAL.get(position);

                       // Maps the filtered position to the full index by a case-insensitive title
                       // match.
                       for (idxOfLoop = 0; idxOfLoop < songTitles.length; idxOfLoop++) {
                           if (songTitleSearched.equalsIgnoreCase(songTitles[idxOfLoop]))
                               displayLockedInfo(idxOfLoop);
                       }
                   }

               } else  {
                   if (songTitles.length == songTitlesAL.size()) {
                       // An unfiltered list needs no lookup, because position equals the index.
                       LicksActivity.setLickNamesIdx(position);
                   } else {
                       // Defensive programming
                       if (position >= songTitlesAL.size()) {
                           return;
                       }
                       String songTitleSearched = songTitlesAL.get(position);
                       // There is no break, so if several titles match ignoring case, the last
                       // match sets the index.
                       for (idxOfLoop = 0; idxOfLoop < songTitles.length; idxOfLoop++) {
                           if (songTitleSearched.equalsIgnoreCase(songTitles[idxOfLoop])) {
                               LicksActivity.setLickNamesIdx(idxOfLoop);
                           }
                       }
                   }
                   // Stops any sample and then returns to the calling activity after a short
                   // delay.
                   goBack();

               }
           }
       });

       // Toggles the favorite flag for this title and updates the icon right away, without
       // redrawing the whole list.
       holder.favoriteImage.setOnClickListener(new View.OnClickListener() {
         @Override
           public void onClick(View view) {

             // Written under the whole title, the key getView reads it back from.
             String keyFav = "favorite_" + songTitlesAL.get(position);

               String shortName = context.getPackageName();
               // Fetches the same preference file the constructor opened.
               sharedPrefs = context.getSharedPreferences(shortName + "_preferences", Context.MODE_PRIVATE);
               SharedPreferences.Editor ed = sharedPrefs.edit();
             // Drawables loaded from the same resource share a ConstantState. So if the off icon
             // is showing, the tap switches to on and stores 1; otherwise it switches to off and
             // stores 0.
             if (holder.favoriteImage.getDrawable().getConstantState().equals(favoriteOff.getConstantState())) {
                 holder.favoriteImage.setImageDrawable(favoriteOn);
                 ed.putInt(keyFav, 1);
             } else {
                 holder.favoriteImage.setImageDrawable(favoriteOff);
                 ed.putInt(keyFav, 0);            }
             // apply() writes to disk in the background, but the in-memory value is updated at
             // once, so the next getView reads the new flag.
             ed.apply();

         }
       });

       return convertView;
   }

    /**
     * Stops sound at once and ends any pending sample. It then waits 500 ms on a worker thread and
     * calls LickListActivity.goBack on the main thread.
     */
    public void goBack() {

        isSamplePlaying = false;
        if (soundManager != null)
            soundManager.stopSounds();

        if (sampleToStopHandler != null)    {
            sampleToStopHandler.removeCallbacks(stopRunnable);
            sampleToStopHandler.removeCallbacksAndMessages(null);
            // Run directly so the marker and the pause thread are cleared now instead of when the
            // delayed stop would fire. This only happens once some sample tap has created the
            // handler.
            stopRunnable.run();
        }

        Thread thread = new Thread(){
            public void run() {
                try {
                    Thread.sleep(500);
                } catch (InterruptedException e1) {
                    e1.printStackTrace();
                }
                   // Posted to the main looper because the activity call must run on the UI
                   // thread, not on this worker thread.
                   new Handler(Looper.getMainLooper()).post(new Runnable() {

                       @Override
                       public void run() {
                           ((LickListActivity)context).goBack();
                       }
                   });
            }
        };
        thread.start();
    }

    /**
     * Performs the same stop as goBack but stays on the screen.
     */
    public void stopSample() {
        isSamplePlaying = false;

        if (soundManager != null)
            soundManager.stopSounds();

        if (sampleToStopHandler != null)    {
            sampleToStopHandler.removeCallbacks(stopRunnable);
            sampleToStopHandler.removeCallbacksAndMessages(null);
            stopRunnable.run();
        }
    }

    /**
     * Counts the filtered list, so the ListView shows only the rows that match.
     */
    @Override
    public int getCount() {
        return songTitlesAL.size();
    }

    @Override
    public Object getItem(int position) {
        return songTitlesAL.get(position);
    }

    @Override
    public long getItemId(int position) {
        return 0;
    }

    /**
     * Logs a Shop analytics event when analytics is available, opens ShopActivity and resets
     * LicksActivity's lick index to 0.
     */
    private void displayLockedInfo(int idxSongClicked) {
        if (SplashScreenActivity.mFirebaseAnalytics != null) {
            Bundle params = new Bundle();
            params.putString("origin", "LickListAdapter");

            SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
        }

        Intent intent = new Intent(context, ShopActivity.class);
        context.startActivity(intent);
        LicksActivity.setLickNamesIdx(0);
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    // for the fast scroll index overlay
    @Override
    public int getSectionForPosition(int position) {
        return 1;
    }

    /**
     * Maps a fast-scroll section to the first list position whose title starts with that letter.
     */
    @Override
    public int getPositionForSection(int section) {

        // An out-of-range section falls back to section 0. For example, with five sections a
        // request for 7 returns the position of the first letter.
        if (section >= sections.length) {
            Log.v("LickListAdapter","Defensive programming sections.length:" + sections.length + " section:" + section);
            section = 0;
        }

        // This returns the position to sync list view to
        return alphaIndexer.get(sections[section]);
    }

    /**
     * The sorted first letters, shown as the labels in the fast-scroll overlay.
     */
    @Override
    public Object[] getSections() {
        return sections;
    }

    // Filter the titles by the given text
    public void filter(String charText) {
        Log.v("LickListAdapter","filter charText:" + charText);
        // Both the query and each title are lower-cased with the default locale, so matching
        // ignores case. For example, blu matches Blues and Slow Blues.
        charText = charText.toLowerCase(Locale.getDefault());
       // The visible list is emptied first, so an empty query refills it with every title in the
       // original order.
       songTitlesAL.clear();
        if (charText.length() == 0) {
            if (songTitles != null) {
                songTitlesAL.addAll(Arrays.asList(songTitles));
            } else
                Log.e("LickListAdapter","songTitles is null");
       } else {
            if (songTitles != null) {
                for (int idxOfLoop = 0; idxOfLoop < songTitles.length; idxOfLoop++) {
                    if (songTitles[idxOfLoop].toLowerCase(Locale.getDefault()).contains(charText))
                        songTitlesAL.add(songTitles[idxOfLoop]);
                }
            } else
                Log.e("LickListAdapter","songTitles is null");
        }
       // Redraws so that getCount and getView pick up the rebuilt list.
       notifyDataSetChanged();
    }

    // Play Sample Song
    private void playSampleSong() {
        // Runs on the pause thread after its 1000 ms wait and blocks that thread until the lick
        // ends or isSamplePlaying turns false.
        Log.v("learntomaster","playSampleSong called isSamplePlaying:" + isSamplePlaying);
        // Spins until LicksActivity.isPlaying becomes false, setting isStopDesired and stopping
        // sounds on each pass so the main player stops.
        while (LicksActivity.isPlaying) {
            LicksActivity.isStopDesired = true;
            if (soundManager != null)
                soundManager.stopSounds();

        }

        List<NoteGroup> noteGroups = currentLick.getNoteGroups();

        if (noteGroups == null)
            return;

        if ((currentLick != null) && (SplashScreenActivity.mFirebaseAnalytics != null) ) {
            Bundle params = new Bundle();
            params.putString("samplePlayed", currentLick.getTitle());

            SplashScreenActivity.mFirebaseAnalytics.logEvent("LicksActivity", params);
        }


            // idx counts from 1, so group idx - 1 is read. The flag is checked before each group.
            for (int idx = 1; idx <= noteGroups.size() && isSamplePlaying; idx++) {
                NoteGroup noteGroup = noteGroups.get(idx - 1);
                List<Note> notes = noteGroup.getNotes();

                // All notes in a group start together like a chord, and the first note alone sets
                // how long the group lasts.
                Note noteOfTiming = notes.get(0);

                for (int idxSameLine = 0; idxSameLine < notes.size(); idxSameLine++) {
                    Note note = notes.get(idxSameLine);
                   // getNotePosition gives the sound slot that playSound needs, played at full
                   // volume with the saved instrument.
                   int position = soundManager.getNotePosition(note);
                  soundManager.playSound(position, 1.0f, true, false,  instrumentIdx );
               }

                try {
               // The duration is split 60/40 with a flag check between the two sleeps, so a stop
               // can land mid-note. For example, a 500 ms note sleeps 300 ms, checks the flag,
               // then sleeps 200 ms.
               Thread.sleep((long) (noteOfTiming.getDurationMS() * 0.6f));
            } catch (InterruptedException e) {

            }

            if (!isSamplePlaying)
                break;

            try {
                // An interrupt is ignored here; only the isSamplePlaying check before the next
                // group ends the loop.
                Thread.sleep((long) (noteOfTiming.getDurationMS() * 0.4f));
            } catch (InterruptedException e) {

            }

          }

    }




}
