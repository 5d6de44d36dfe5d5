package com.soldador.themelodymaster.pmf.ui.managers;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.XmlResourceParser;
import android.util.Log;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.models.Note;
import com.soldador.themelodymaster.pmf.models.Tune;

import java.io.IOException;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.xmlpull.v1.XmlPullParser;
import org.xmlpull.v1.XmlPullParserException;

/**
 * Singleton that keeps the tune resource ids of each group in static maps, then reads, titles and
 * favourites tunes. Group indices are the ones stored in "Key_Group_Idx": 0 all tunes,
 * 1 favourites, 2 Rock, 3 Bollywood, 4 Theme, 5 Classical, 7 Easy. Any other index, 6 included,
 * is treated as group 0.
 */
public class TuneManager {

    private static final int GROUP_ALL = 0;
    private static final int GROUP_FAVOURITES = 1;
    private static final int GROUP_ROCK = 2;
    private static final int GROUP_BOLLYWOOD = 3;
    private static final int GROUP_THEME = 4;
    private static final int GROUP_CLASSICAL = 5;
    private static final int GROUP_EASY = 7;

    private static TuneManager instance = null;
    private Context mContext;

    /**
     * Group index to that group's map from 1-based list position to tune resource id. Filled in
     * the constructor. Favourites are not kept here; they
     * are worked out from the preferences whenever they are asked for.
     */
    private static Map<Integer, Map<Integer, Integer>> tuneGroups = new HashMap<Integer, Map<Integer, Integer>>();

    private TuneManager(Context mContext) {
        this.mContext = mContext;
        addTunes();
    }

    public static synchronized TuneManager getInstance(Context mContext) {
        if (instance == null) {
            instance = new TuneManager(mContext);
        }
        return instance;
    }

    /**
     * Each group in alphabetical title order, which the song list's fast-scroll letters follow;
     * group 0 holds every tune.
     */
    private void addTunes() {
        addGroup(GROUP_ALL,
                R.xml.tune_amazing_grace,
                R.xml.tune_eine_kleine_nachtmusik,
                R.xml.tune_frere_jacques,
                R.xml.tune_fur_elise,
                R.xml.tune_garage_blues_in_a,
                R.xml.tune_greensleeves,
                R.xml.tune_hero_theme_in_c,
                R.xml.tune_highway_power_riff,
                R.xml.tune_jingle_bells,
                R.xml.tune_mary_had_a_little_lamb,
                R.xml.tune_monsoon_dance_melody,
                R.xml.tune_ode_to_joy,
                R.xml.tune_rock_riff_in_e,
                R.xml.tune_space_voyage_theme,
                R.xml.tune_twinkle_twinkle_little_star,
                R.xml.tune_yaman_evening_melody);
        addGroup(GROUP_ROCK,
                R.xml.tune_garage_blues_in_a,
                R.xml.tune_highway_power_riff,
                R.xml.tune_rock_riff_in_e);
        addGroup(GROUP_BOLLYWOOD,
                R.xml.tune_monsoon_dance_melody,
                R.xml.tune_yaman_evening_melody);
        addGroup(GROUP_THEME,
                R.xml.tune_hero_theme_in_c,
                R.xml.tune_space_voyage_theme);
        addGroup(GROUP_CLASSICAL,
                R.xml.tune_eine_kleine_nachtmusik,
                R.xml.tune_fur_elise,
                R.xml.tune_greensleeves,
                R.xml.tune_ode_to_joy);
        addGroup(GROUP_EASY,
                R.xml.tune_amazing_grace,
                R.xml.tune_frere_jacques,
                R.xml.tune_jingle_bells,
                R.xml.tune_mary_had_a_little_lamb,
                R.xml.tune_twinkle_twinkle_little_star);
    }

    // Keys run 1 to n in the order given.
    private void addGroup(int groupIdx, int... xmlIds) {
        Map<Integer, Integer> group = new HashMap<Integer, Integer>();
        for (int i = 0; i < xmlIds.length; i++) {
            group.put(i + 1, xmlIds[i]);
        }
        tuneGroups.put(groupIdx, group);
    }

    /**
     * Returns a new map from 1-based list position to tune resource id. Group 1 holds the tunes
     * whose "favorite_<title>" preference is 1, in group 0's order.
     */
    public Map<Integer, Integer> getTunesFromSelectedGroup(int groupIdx) {
        Map<Integer, Integer> allTunes = tuneGroups.get(GROUP_ALL);

        if (groupIdx == GROUP_FAVOURITES) {
            SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                    mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
            Map<Integer, Integer> favourites = new HashMap<Integer, Integer>();
            int key = 1;
            for (int i = 1; i <= allTunes.size(); i++) {
                Integer xmlId = allTunes.get(i);
                String title = readTitleFromXml(xmlId);
                if (sharedPrefs.getInt("favorite_" + title, 0) == 1) {
                    favourites.put(key, xmlId);
                    key++;
                }
            }
            return favourites;
        }

        Map<Integer, Integer> group = tuneGroups.get(groupIdx);
        if (group == null) {
            group = allTunes;
        }
        return new HashMap<Integer, Integer>(group);
    }

    //Returns the key of the tune with this title in group 0's map, or null if there is none.
    public Integer getAllTunesKeyFromTitle(String title) {
        Map<Integer, Integer> allTunes = tuneGroups.get(GROUP_ALL);
        for (int i = 1; i <= allTunes.size(); i++) {
            if (title.equals(readTitleFromXml(allTunes.get(i)))) {
                return i;
            }
        }
        return null;
    }

    private String readTitleFromXml(int xmlId) {
        return readXml(xmlId).getTitle();
    }

    //Read in a XML tune. Returning a Tune object.
    public Tune readXml(int xmlId) {
        ArrayList<Note> listOfNotes = new ArrayList<Note>();
        String title = null;

        try {
            try (XmlResourceParser parser = mContext.getResources().getXml(xmlId)) {
                while (parser.next() != XmlPullParser.END_DOCUMENT) {
                    int eventType = parser.getEventType();

                    if (eventType == XmlPullParser.START_TAG) {
                        String tag = parser.getName();

                        if ("tune".equals(tag)) {
                            title = parser.getAttributeValue(null, "title");
                        }

                        if ("note".equals(tag)) {
                            String noteName = parser.getAttributeValue(null, "name");
                            String duration = parser.getAttributeValue(null, "duration");
                            boolean isStacatto = "true".equalsIgnoreCase(parser.getAttributeValue(null, "staccato"));
                            listOfNotes.add(new Note(noteName, duration, isStacatto));
                        }
                    }
                }
            }
        } catch (XmlPullParserException | IOException xmle) {
            Log.v("TuneManager", "xml - Exception thrown:" + xmle.getMessage(), xmle);
        }

        return new Tune(title, listOfNotes);
    }

    //Sets the "favorite_<title>" preference to 1 for every tune of the group.
    public void addToFavourites(int groupIdx) {
        SharedPreferences sharedPrefs = mContext.getSharedPreferences(
                mContext.getPackageName() + "_preferences", Context.MODE_PRIVATE);
        SharedPreferences.Editor editor = sharedPrefs.edit();
        Map<Integer, Integer> group = getTunesFromSelectedGroup(groupIdx);
        for (int i = 1; i <= group.size(); i++) {
            editor.putInt("favorite_" + readTitleFromXml(group.get(i)), 1);
        }
        editor.commit();
    }

    //Returns the titles of a group's tunes in list order, entry i being the tune at key i+1.
    public String[] populateTuneNames(int groupIdx) {
        Map<Integer, Integer> group = getTunesFromSelectedGroup(groupIdx);
        String[] xmlTitles = new String[group.size()];
        for (int i = 0; i < group.size(); i++) {
            xmlTitles[i] = readTitleFromXml(group.get(i + 1));
        }
        return xmlTitles;
    }
}
