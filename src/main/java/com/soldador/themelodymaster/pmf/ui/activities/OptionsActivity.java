/*
 * Builds and shows the app's settings screen entirely in code, with no XML preference file.
 * onCreate applies a theme and a full-screen dark window, then installs the tree that
 * createPreferenceHierarchy returns. That tree has gameplay options, each saved under a fixed
 * string key, and two link entries that open store pages chosen by LinkManager.STORE. The default
 * key size depends on the tablet flags in MenuActivity, so those flags must already be set when
 * this screen opens.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceCategory;
import android.preference.PreferenceScreen;
import android.view.WindowManager;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.LinkManager;

/**
 * Has no fields; all state is the preference tree built in onCreate and the values the preference
 * framework saves under each key.
 */
public class OptionsActivity extends PreferenceActivity 
{
    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
    	// The theme has to be set before super.onCreate, because views created during that call
    	// already use it.
    	setTheme(R.style.settings_theme);
    	super.onCreate(savedInstanceState);
    	
        // Full screen is set before the background and list are styled, so the window covers the
        // whole display behind the settings.
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
        		WindowManager.LayoutParams.FLAG_FULLSCREEN);    	
    	getWindow().setBackgroundDrawableResource(R.drawable.dark_background);
    	// A transparent list lets the dark window drawable show through.
    	getListView().setBackgroundColor(android.graphics.Color.TRANSPARENT);
    	// A transparent cache colour hint stops the list painting a solid colour over the
    	// background while it scrolls.
    	getListView().setCacheColorHint(android.graphics.Color.TRANSPARENT);

    	// The whole tree is built again on each create, so no preference objects carry over
    	// between instances.
    	setPreferenceScreen(createPreferenceHierarchy());
    }

    private PreferenceScreen createPreferenceHierarchy() 
    {
    	// The default key size is chosen by device class: 1.0 normally, 1.5 for seven-inch and 2.0
    	// for ten-inch tablets.
    	String defaultStrKeySize;
    	defaultStrKeySize = "1.0";
    	// The ten-inch check comes first, so if both flags are true the default is "2.0".
    	if (MenuActivity.isTenInchTablet)
    		defaultStrKeySize = "2.0";
    	else if (MenuActivity.isSevenInchTablet)
    		defaultStrKeySize = "1.5";
    	
        // The root and its categories come from this activity's PreferenceManager, so every child
        // with a key saves its value there.
        PreferenceScreen root = getPreferenceManager().createPreferenceScreen(this);
        root.setTitle("Options (press back button to return to game)");
        
        PreferenceCategory general = new PreferenceCategory(this);
        general.setTitle("General");
        root.addPreference(general);
        
        // The entries give the labels shown, and the entry values are what is saved under
        // "Key_Size".
        ListPreference keySize = new ListPreference (this);
        keySize.setEntries   			   (R.array.keyboard_array_names );
        keySize.setEntryValues  		   (R.array.keyboard_array_values);
        
        keySize.setDialogTitle("Select Key size");
        keySize.setKey		  ("Key_Size");
        keySize.setTitle	  ("Key Size");
        keySize.setSummary    ("150 percent being thick keys which are easy to play with and is the recommended setting for tablets and large screen devices. 70 percent being thin keys and allow you to seem more of the 3 octaves in keyboard.");
		// A default is saved only when no value exists yet for the key, so a change of tablet
		// flags later leaves a saved size as it is.
		keySize.setDefaultValue   (defaultStrKeySize);

        general.addPreference(keySize);
        
        // Volume and speed below use the same entry and value arrays, so both offer the same
        // choices and default to "100".
        ListPreference listPrefVolume = new ListPreference (this);
        listPrefVolume.setEntries(R.array.entries_list_preference);
        listPrefVolume.setEntryValues(R.array.entryvalues_list_preference);
        
        listPrefVolume.setDialogTitle("Select Play Along Volume");
        listPrefVolume.setKey		  ("Play_Along_Volume");
        listPrefVolume.setTitle		  ("Play Along Volume");
        listPrefVolume.setSummary     ("Select the volume for app led songs.");
        listPrefVolume.setDefaultValue("100");

        general.addPreference(listPrefVolume);
            
        // Saved under "Play_Along_Speed", separate from the volume key, so the two settings change
        // independently.
        ListPreference listPrefSpeed = new ListPreference (this);
        listPrefSpeed .setEntries(R.array.entries_list_preference);
        listPrefSpeed .setEntryValues(R.array.entryvalues_list_preference);
        
        listPrefSpeed.setDialogTitle("Select Play Along Speed");
        listPrefSpeed.setKey		 ("Play_Along_Speed");
        listPrefSpeed.setTitle		 ("Play Along Speed");
        listPrefSpeed.setSummary     ("Select the speed for app led songs.");
        
        listPrefSpeed.setDefaultValue("100");

        general.addPreference(listPrefSpeed);
          
        ListPreference listPref = new ListPreference (this);
        
        listPref.setEntries         (R.array.haptic_effects); 
        listPref.setEntryValues     (R.array.haptic_effects_values); 
        
        listPref.setDialogTitle     ("Select Haptic Feedback Control");
        listPref.setKey    			("Key_Haptic_Feedback");
        listPref.setTitle   		("Haptic Effects");
        listPref.setSummary         ("Select the strength of vibration as you touch the fretboard (on supported devices).  Uses Immersions's Density Control for the highest quality haptic feedback.");
        
        // Saved under the key and names HapticManager and SettingsActivity read; the default
        // must be one of haptic_effects_values to show as selected.
        listPref.setDefaultValue   ("Medium");

        general.addPreference(listPref);  
        
        // Each check box saves a boolean under its key; only this one and "Pressure" default to
        // false.
        CheckBoxPreference checkBoxHighlightFirstNotePref = new CheckBoxPreference (this);
        checkBoxHighlightFirstNotePref.setKey("Highlight_First_Note");
        checkBoxHighlightFirstNotePref.setTitle("Highlight First Note");
        checkBoxHighlightFirstNotePref.setSummary("Select to highlight the first note again.");
        checkBoxHighlightFirstNotePref.setDefaultValue(false);
        general.addPreference(checkBoxHighlightFirstNotePref);

        // Defaults to true, so all notes are highlighted until the user turns this off.
        CheckBoxPreference checkBoxHighlightAllNotesPref = new CheckBoxPreference (this);
        checkBoxHighlightAllNotesPref.setKey("Highlight_All_Notes");
        checkBoxHighlightAllNotesPref.setTitle("Highlight All Notes");
        checkBoxHighlightAllNotesPref.setSummary("Select to highlight all the notes.");
        checkBoxHighlightAllNotesPref.setDefaultValue(true);
        general.addPreference(checkBoxHighlightAllNotesPref);

        // Defaults to true, so autoscroll is on for new installs.
        CheckBoxPreference checkboxAutoscrollPref = new CheckBoxPreference(this);
        checkboxAutoscrollPref.setKey    ("Autoscroll");
        checkboxAutoscrollPref.setTitle  ("Autoscroll");
        checkboxAutoscrollPref.setSummary("Select for the keyboard to autoscroll to the optimum position for song.");
        checkboxAutoscrollPref.setDefaultValue(true);
        
        general.addPreference(checkboxAutoscrollPref);
        
        CheckBoxPreference checkboxKeyLabelsPref = new CheckBoxPreference(this);
        checkboxKeyLabelsPref.setKey  ("Key_Note_Names");
        checkboxKeyLabelsPref.setTitle("Note Names");
        checkboxKeyLabelsPref.setSummary("Select to show the notes names on the keys. In standard note tab format so c4 is middleC and C4 can be C Sharp or D Flat.");
        checkboxKeyLabelsPref.setDefaultValue(true);
        general.addPreference(checkboxKeyLabelsPref);
        
        CheckBoxPreference checkboxNoteCounterPref = new CheckBoxPreference(this);
        checkboxNoteCounterPref.setKey    ("Note_Counter");
        checkboxNoteCounterPref.setTitle  ("Note Counter");
        checkboxNoteCounterPref.setSummary("Select to show a counter of the notes being played.");
        checkboxNoteCounterPref.setDefaultValue(true);
        
        general.addPreference(checkboxNoteCounterPref);
        
        // Defaults to false, so volume does not follow touch pressure unless the user turns it on.
        CheckBoxPreference checkboxPressurePref = new CheckBoxPreference(this);
        checkboxPressurePref.setKey	  ("Pressure");
        checkboxPressurePref.setTitle  ("Pressure");
        checkboxPressurePref.setSummary("Select to control the volume of the piano by how hard you strike the keyboard.");
        checkboxPressurePref.setDefaultValue(false);
        general.addPreference(checkboxPressurePref);
        

    	// Link entries go in their own categories so they are kept apart from the saved settings
    	// above.
    	PreferenceCategory proCat = new PreferenceCategory(this);
    	proCat.setTitle("Pro version");
    	root.addPreference(proCat);
    	
    	// A nested screen with an intent starts that intent when tapped instead of opening a
    	// sub-screen, and it saves no value because it has no key.
    	PreferenceScreen intentPrefURL = getPreferenceManager().createPreferenceScreen(this);
    	Intent intentURL = new Intent(android.content.Intent.ACTION_VIEW);
     	String link;
    	// Store link depends on the distribution build
    	if (LinkManager.STORE.equals(LinkManager.AMAZON))
    		link = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.pmp";
    	else if (LinkManager.STORE.equals(LinkManager.SAMSUNG))
    	{
    		// This branch uses a store-specific URI scheme instead of a web address, and only this
    		// branch adds task flags to the intent.
    		link = "samsungapps://ProductDetail/com.soldador.themelodymaster.pmp";
    		// NEW_TASK with CLEAR_TOP starts the store app in its own task and clears activities
    		// above it there.
    		intentURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	else
    		link = "http://market.android.com/details?id=com.soldador.themelodymaster.pmp";
    	 	
    	// ACTION_VIEW plus the parsed URI lets the system pick an app that can open that store
    	// page or web link.
    	intentURL.setData(Uri.parse(link));
      	intentPrefURL.setIntent (intentURL);
    	intentPrefURL.setTitle  ("Piano Melody Pro");
    	intentPrefURL.setSummary("Access to over 300 songs, no advertising and a maximised display for keyboard. Select to find out more details.");
    	
		proCat.addPreference(intentPrefURL);

		
    	// Follows the same store choice as the pro link, but with the package id that matches this
    	// class's package instead of the pro one.
    	PreferenceCategory suggestionCat = new PreferenceCategory(this);
    	suggestionCat.setTitle("Give Suggesion");
    	root.addPreference(suggestionCat);
    	// Like intentPrefURL, this screen only starts its intent and saves nothing.
    	PreferenceScreen suggestionPref = getPreferenceManager().createPreferenceScreen(this);
    	
    	Intent intentSuggestionURL = new Intent(android.content.Intent.ACTION_VIEW);
     	String suggestionLink;
    	if (LinkManager.STORE.equals(LinkManager.AMAZON))
    		suggestionLink = "http://www.amazon.com/gp/mas/dl/android?p=com.soldador.themelodymaster.pmf";
    	else if (LinkManager.STORE.equals(LinkManager.SAMSUNG))
    	{
    		// As in the pro link, the store-specific scheme is the only case that adds task flags.
    		suggestionLink = "samsungapps://ProductDetail/com.soldador.themelodymaster.pmf";
    		intentSuggestionURL.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TOP);
    	}
    	else
    		suggestionLink = "http://market.android.com/details?id=com.soldador.themelodymaster.pmf";
    	
    	// The URI is set after the branch, so each store choice ends with exactly one link.
    	intentSuggestionURL.setData(Uri.parse(suggestionLink));
      	suggestionPref.setIntent (intentSuggestionURL);
      	suggestionPref.setTitle  ("Suggest a Tune");
    	suggestionPref.setSummary("Is there a tune you would like to see in this game? Let us know and we will implement it a future version. Select link to rate and suggest.");
    	
		suggestionCat.addPreference(suggestionPref);

		
    	// The tree goes back to onCreate, which installs it as the activity's preference screen.
    	return root;
    }
}
