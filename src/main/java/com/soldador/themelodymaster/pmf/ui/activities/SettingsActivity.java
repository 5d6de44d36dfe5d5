/*
 * Settings screen that loads stored preferences into seek bars, checkboxes and labels, and writes
 * every change straight back to the same preferences file. onCreate binds each view, registers the
 * activity as the single listener for all of them, and then fills the views from stored values.
 * onProgressChanged, onCheckedChanged and the dialog callbacks in onClick each put a value through
 * the shared editor and commit it at once. The *FromPrefs fields mirror the last saved choice so
 * the selection dialogs can open on it. Some options depend on MenuActivity.isPremiumVersion and
 * send the user to ShopActivity instead, and onResume re-reads the notification permission each
 * time the screen comes back to the front.
 */
package com.soldador.themelodymaster.pmf.ui.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.util.Log;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.soldador.themelodymaster.pmf.R;
import com.soldador.themelodymaster.pmf.ui.managers.HapticManager;
import com.soldador.themelodymaster.pmf.ui.managers.LinkManager;
import com.soldador.themelodymaster.pmf.ui.managers.SoundManager;

import java.util.Arrays;

/**
 * Acts as its own listener for all three seek bars, every checkbox and every button, so each
 * callback tells its source apart by view id before doing anything.
 */
public class SettingsActivity extends Activity implements SeekBar.OnSeekBarChangeListener, View.OnClickListener, CompoundButton.OnCheckedChangeListener {
    
    /**
     * Opened in onCreate on the file named after the package plus "_preferences". That is the name
     * Android uses for an app's default preferences, so other screens that read the default
     * preferences see the values saved here.
     */
    private SharedPreferences sharedPrefs;
    /**
     * One editor is shared by every handler and each change is committed right away, so a value is
     * stored even if the activity is killed before the user leaves it.
     */
    private SharedPreferences.Editor editor;
    private SeekBar keySizeSeekBar;
    private TextView keySizePercentageTV;
    private SeekBar volumeSeekBar;
    private TextView volumePercentageTV;
    private SeekBar speedSeekBar;
    private TextView speedPercentageTV;
    private TextView vibrationTV;
    private TextView noteNamesTV;
    
    private Button vibrationChangeButton;
    private Button noteNamesChangeButton;
    private Button resetButton;
    private CheckBox highlightFirstNoteCheckBox;
    private CheckBox highlightAllNotesCheckBox;
    private CheckBox autoscrollCheckBox;
    private CheckBox noteCounterCheckBox;
    private CheckBox midiEnabledCheckBox;
    private CheckBox stereoCheckBox;
    private Button reloadSoundsButton;
    private Button suggestButton;
    private Button privacyPolicyButton;
    private TextView instrumentTV;
    private Button instrumentChangeButton;
    private LinearLayout suggestLinearLayout;
    private LinearLayout suggestTitleLinearLayout;
    private LinearLayout proTitleLinearLayout;
    private LinearLayout proLinearLayout;
    private Button proButton;
    
    private CheckBox notificationCheckbox;

    private Button notificationsButton;
    private Resources resources;

    /**
     * Mirrors of the stored values, seeded from MenuActivity defaults and overwritten in onCreate
     * only for keys already present in the preferences.
     */
    private String keySizeFromPrefs = MenuActivity.defaultKeysize;
    private String volumeFromPrefs = MenuActivity.defaultVolume;
    private String speedFromPrefs = MenuActivity.defaultSpeed;
    private String vibrationFromPrefs = MenuActivity.defaultKeysize;
    private int noteNamesIdxFromPrefs = MenuActivity.defaultNoteNamesIdx;
    /**
     * Stays 0 until a stored instrument index is read; it is the item preselected when the
     * instrument dialog opens.
     */
    private int instrumentIdxFromPrefs;
    
    private boolean highlightFirstNoteFromPrefs = MenuActivity.defaultHighlightFirstNote;
    private boolean highlightAllNotesFromPrefs = MenuActivity.defaultHighlightAllNotes;
    private boolean autoscrollFromPrefs = MenuActivity.defaultAutoscroll;
    private boolean noteCounterFromPrefs = MenuActivity.defaultNoteCounter;
    private boolean midiEnabledFromPrefs;
    private boolean stereoFromPrefs;
    
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Title removal has to be requested before setContentView or the framework throws; the
        // fullscreen flag hides the status bar on this screen.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN ,   
                WindowManager.LayoutParams.FLAG_FULLSCREEN);
        setContentView(R.layout.settings);
        resources = getResources();
        sharedPrefs = getApplicationContext().getSharedPreferences(getApplicationContext().getPackageName() + "_preferences",
                Context.MODE_PRIVATE);
        editor = sharedPrefs.edit();
        
        keySizeSeekBar = findViewById(R.id.keySizeSeekBar);
        // Listeners are attached before the stored values are applied further down. As a result, a
        // setProgress or setChecked call there that changes a view's state goes through the
        // listener methods, which update the percentage labels and commit the same value back.
        keySizeSeekBar.setOnSeekBarChangeListener(this);
        keySizePercentageTV = findViewById(R.id.keySizePercentage);
        volumeSeekBar = findViewById(R.id.volumeSeekBar);
        volumePercentageTV = findViewById(R.id.volumePercentage);
        volumeSeekBar.setOnSeekBarChangeListener(this);
        speedSeekBar = findViewById(R.id.speedSeekBar);
        speedPercentageTV = findViewById(R.id.speedPercentage);
        speedSeekBar.setOnSeekBarChangeListener(this);
        vibrationTV = findViewById(R.id.vibrationTextView);
        noteNamesTV = findViewById(R.id.noteNamesTextView);
        
        highlightFirstNoteCheckBox = findViewById(R.id.highlightFirstNoteCheckBox);
        highlightFirstNoteCheckBox.setOnCheckedChangeListener(this);
        highlightAllNotesCheckBox = findViewById(R.id.highlightAllNotesCheckBox);
        highlightAllNotesCheckBox.setOnCheckedChangeListener(this);
        autoscrollCheckBox = findViewById(R.id.autoscrollCheckBox);
        autoscrollCheckBox.setOnCheckedChangeListener(this);
        noteCounterCheckBox = findViewById(R.id.noteCounterCheckBox);
        noteCounterCheckBox.setOnCheckedChangeListener(this);
        
        vibrationChangeButton = findViewById(R.id.vibrationChangebutton);
        vibrationChangeButton.setOnClickListener(this);
        noteNamesChangeButton = findViewById(R.id.noteNamesChangebutton);
        noteNamesChangeButton.setOnClickListener(this);
        resetButton = findViewById(R.id.resetButton);
        resetButton.setOnClickListener(this);
        reloadSoundsButton = findViewById(R.id.reloadSoundsButton);
        reloadSoundsButton.setOnClickListener(this);

        suggestButton = findViewById(R.id.suggestButton);
        suggestButton.setOnClickListener(this);
        privacyPolicyButton = findViewById(R.id.privacyPolicyButton);
        privacyPolicyButton.setOnClickListener(this);
        View backArrowImageView = findViewById(R.id.back_arrow_view);
        backArrowImageView.setOnClickListener(this);

        midiEnabledCheckBox = findViewById(R.id.midiEnabledCheckBox);
        midiEnabledCheckBox.setOnCheckedChangeListener(this);
        stereoCheckBox = findViewById(R.id.stereoCheckBox);
        stereoCheckBox.setOnCheckedChangeListener(this);
        instrumentTV = findViewById(R.id.instrumentTextView);
        instrumentChangeButton = findViewById(R.id.instrumentChangebutton);
        instrumentChangeButton.setOnClickListener(this);

        suggestLinearLayout = findViewById(R.id.suggestLinearLayout);
        suggestTitleLinearLayout = findViewById(R.id.suggestTitleLinearLayout);

        // This checkbox gets no change listener; it only displays the permission state set by
        // checkNotificationPermission and onRequestPermissionsResult.
        notificationCheckbox = findViewById(R.id.notificationCheckBox);
        notificationsButton = findViewById(R.id.notificationsButton);
        notificationsButton.setOnClickListener(this);
        
        // Key size is the only value always pushed to its seek bar, using the default when the key
        // is missing. The bar holds half the percentage, so a stored "1.0" gives progress 50, and
        // with a max of 100 onProgressChanged turns that back into 1.0.
        if (sharedPrefs.contains("Key_Size")) {
            keySizeFromPrefs = sharedPrefs.getString("Key_Size",
                    MenuActivity.defaultKeysize);
            float fltKeysize = Float.parseFloat(keySizeFromPrefs);
            keySizeSeekBar.setProgress((int) (fltKeysize * 100/2));
        } else {
            keySizeFromPrefs = MenuActivity.defaultKeysize;
            float fltKeysize = Float.parseFloat(keySizeFromPrefs);
            keySizeSeekBar.setProgress((int) (fltKeysize * 100/2));
        }
        // Volume is stored as a whole percentage string and used directly as progress, so "80"
        // gives progress 80. When the key is absent the bar keeps the value set in the layout.
        if (sharedPrefs.contains("Play_Along_Volume")) {
            volumeFromPrefs = sharedPrefs.getString(
                    "Play_Along_Volume", MenuActivity.defaultVolume);
            int volInt = Integer
                    .parseInt(volumeFromPrefs);
            volumeSeekBar.setProgress(volInt);
        }
        // Speed is stored at twice the bar's progress, so it is halved here. "150" gives progress
        // 75, while an odd value such as "15" truncates to 7, which onProgressChanged then saves
        // as "14".
        if (sharedPrefs.contains("Play_Along_Speed")) {
            speedFromPrefs = sharedPrefs.getString(
                    "Play_Along_Speed", MenuActivity.defaultSpeed);
            int speedInt = Integer
                    .parseInt(speedFromPrefs);
            speedSeekBar.setProgress((int) (speedInt/2.0f));
        }
        // Only the label is set here; vibrationFromPrefs is the text the haptic dialog later looks
        // up to preselect an option.
        if (sharedPrefs.contains("Key_Haptic_Feedback")) {
            vibrationFromPrefs = sharedPrefs.getString(
                    "Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
            vibrationTV.setText(vibrationFromPrefs);
        }
        // For each boolean option, a checkbox whose stored state differs from the layout's fires
        // onCheckedChanged, which commits the same value again.
        if (sharedPrefs.contains("Highlight_First_Note")) {
            highlightFirstNoteFromPrefs = sharedPrefs.getBoolean("Highlight_First_Note", MenuActivity.defaultHighlightFirstNote);
            highlightFirstNoteCheckBox.setChecked(highlightFirstNoteFromPrefs);
        }
        if (sharedPrefs.contains("Highlight_All_Notes")) {
            highlightAllNotesFromPrefs = sharedPrefs.getBoolean("Highlight_All_Notes", MenuActivity.defaultHighlightAllNotes);
            highlightAllNotesCheckBox.setChecked(highlightAllNotesFromPrefs);
        }
        if (sharedPrefs.contains("Autoscroll")) {
            autoscrollFromPrefs = sharedPrefs.getBoolean("Autoscroll", MenuActivity.defaultAutoscroll);
            autoscrollCheckBox.setChecked(autoscrollFromPrefs);
        }

        // The stored index is used directly as a position in MenuActivity.noteNamesValues, so it
        // has to be within that array's bounds.
        if (sharedPrefs.contains("Key_Note_Names_Idx")) {
            noteNamesIdxFromPrefs = sharedPrefs.getInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
            noteNamesTV.setText(MenuActivity.noteNamesValues[noteNamesIdxFromPrefs]);
        }
        if (sharedPrefs.contains("Note_Counter")) {
            noteCounterFromPrefs = sharedPrefs.getBoolean("Note_Counter", MenuActivity.defaultNoteCounter);
            noteCounterCheckBox.setChecked(noteCounterFromPrefs);
        }
        if (sharedPrefs.contains("Key_Midi_Enabled")) {
            midiEnabledFromPrefs = sharedPrefs.getBoolean("Key_Midi_Enabled", MenuActivity.defaultIsMidiEnabled);
            midiEnabledCheckBox.setChecked(midiEnabledFromPrefs);
        }
        if (sharedPrefs.contains("Key_Is_Stereo")) {
            stereoFromPrefs = sharedPrefs.getBoolean("Key_Is_Stereo", MenuActivity.defaultIsStereo);
            stereoCheckBox.setChecked(stereoFromPrefs);
        }
        // The instrument index is used the same way, as a position in
        // MenuActivity.instrumentValues.
        if (sharedPrefs.contains("Key_Instrument_Idx")) {
            instrumentIdxFromPrefs = sharedPrefs.getInt("Key_Instrument_Idx",
                    MenuActivity.defaultInstrumentIdx);
            instrumentTV.setText(MenuActivity.instrumentValues[instrumentIdxFromPrefs]);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Checked on every resume and not only in onCreate, so the checkbox follows a change the
        // user made in the system settings screen opened by the notifications button.
        checkNotificationPermission();
    }

    @Override
    public void onProgressChanged(SeekBar seekBar, int progress,
                                  boolean fromUser) {
        // Runs for user drags and for programmatic setProgress calls alike, since fromUser is
        // never checked. Loading in onCreate and the reset button therefore also save through
        // here.
        int seekBarId = seekBar.getId();

        if (seekBarId == keySizeSeekBar.getId()) {
            int maxKeyProgress = seekBar.getMax();

            // Maps the bar onto a key size from 0 to 2. With a max of 100, progress 50 gives a
            // ratio of 0.5 and a size of 1.0, shown as "100%". Sizes below 0.3 are clamped, so
            // progress 10 still saves "0.3" and shows "30%".
            float progressRatio = ((float)progress)/((float)maxKeyProgress);
            float keySize = progressRatio * 2;
            if(keySize < 0.3){
                keySize = 0.3f;
            }
            Log.v("SettingsActivity", "SettingsActivity keySizeSeekBar seekBarId:" + seekBarId + " max:" + maxKeyProgress
                    + " progressRatio:" + progressRatio);

            // show percentage
            int pctShow = (int) (keySize * 100);
            // The int cast truncates, so a size of 0.999 is shown as "99%".
            keySizePercentageTV.setText(pctShow + "%");

            // Stored as a float string, the same form onCreate parses back with Float.parseFloat.
            editor.putString("Key_Size",
                    Float.toString(keySize));
            editor.commit();

        } else if (seekBarId == volumeSeekBar.getId()) {
            int maxVolProgress = seekBar.getMax();
            // Reads the bar's current progress rather than the callback argument. Values under 10
            // are raised to 10, so the lowest volume ever stored is "10".
            int adjustedVolProgress = seekBar.getProgress();
            if(adjustedVolProgress < 10){
                adjustedVolProgress = 10;
            }
            Log.v("SettingsActivity", "SettingsActivity volumeSeekBar seekBarId:" + seekBarId + " max:" + maxVolProgress
                    + " adjustedVolProgress:" + adjustedVolProgress);

            // Label and stored value use the same clamped number, so at progress 3 both read 10.
            volumePercentageTV.setText(adjustedVolProgress + "%");
            editor.putString("Play_Along_Volume",
                    Integer.toString(adjustedVolProgress));
            editor.commit();

        } else if (seekBarId == speedSeekBar.getId()) {
            int maxSpeedProgress = seekBar.getMax();
            // The bar covers half the speed range, so progress is doubled: progress 50 saves "100"
            // and shows "100%", and any progress under 5 is clamped to 10.
            int adjustedSpeedProgress = (seekBar.getProgress()) * 2;
            if(adjustedSpeedProgress < 10){
                adjustedSpeedProgress = 10;
            }
            Log.v("SettingsActivity", "SettingsActivity speedSeekBar seekBarId:" + seekBarId + " max:" + maxSpeedProgress
                    + " adjustedSpeedProgress:" + adjustedSpeedProgress);

            speedPercentageTV.setText(adjustedSpeedProgress + "%");
            editor.putString("Play_Along_Speed",
                    Integer.toString(adjustedSpeedProgress));
            editor.commit();
        }
    }



    /**
     * Required by SeekBar.OnSeekBarChangeListener; saving happens on every progress change instead
     * of at the start or end of a drag.
     */
    @Override
    public void onStartTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onStopTrackingTouch(SeekBar seekBar) {

    }

    @Override
    public void onClick(View v) {

        if(v.getId() == R.id.back_arrow_view){
            // The back arrow behaves like the system back key, finishing this screen through the
            // default back handling.
            onBackPressed();
        }
        else if (v.getId() == R.id.resetButton) {
            // The seek bars are reset only through setProgress. Their stored key size, volume and
            // speed are written by onProgressChanged in response, not here, and only when a bar's
            // progress actually moves.
            float keySize = Float.parseFloat(MenuActivity.defaultKeysize);
            keySizeSeekBar.setProgress((int) (keySize * 100/2));

            int volInt = Integer
                    .parseInt(MenuActivity.defaultVolume);
            volumeSeekBar.setProgress(volInt);

            int speedInt = Integer
                    .parseInt(MenuActivity.defaultSpeed);
            speedSeekBar.setProgress((int) (speedInt/2.0f));

            // Label, preference, mirror field and HapticManager are all set to the default,
            // matching what the haptic dialog does when the user picks a new setting.
            vibrationTV.setText(MenuActivity.defaultHapticFeedback);
            editor.putString("Key_Haptic_Feedback", MenuActivity.defaultHapticFeedback);
            editor.commit();
            vibrationFromPrefs = MenuActivity.defaultHapticFeedback;
            HapticManager.setHapticEffect(MenuActivity.defaultHapticFeedback);
            noteNamesTV.setText(MenuActivity.noteNamesValues[MenuActivity.defaultNoteNamesIdx]);
            editor.putInt("Key_Note_Names_Idx", MenuActivity.defaultNoteNamesIdx);
            editor.commit();
            noteNamesIdxFromPrefs = MenuActivity.defaultNoteNamesIdx;
            instrumentTV.setText(MenuActivity.instrumentValues[MenuActivity.defaultInstrumentIdx]);
            editor.putInt("Key_Instrument_Idx", MenuActivity.defaultInstrumentIdx);
            editor.commit();
            instrumentIdxFromPrefs = MenuActivity.defaultInstrumentIdx;


            // setChecked fires onCheckedChanged for each box whose state changes, and that commits
            // its key. The explicit puts cover boxes already at their default; any pending puts go
            // out with the next commit, at the latest the one at the end of this branch.
            highlightFirstNoteCheckBox.setChecked(MenuActivity.defaultHighlightFirstNote);
            editor.putBoolean("Highlight_First_Note", MenuActivity.defaultHighlightFirstNote);
            highlightAllNotesCheckBox.setChecked(MenuActivity.defaultHighlightAllNotes);
            editor.putBoolean("Highlight_All_Notes", MenuActivity.defaultHighlightAllNotes);
            autoscrollCheckBox.setChecked(MenuActivity.defaultAutoscroll);
            editor.putBoolean("Autoscroll", MenuActivity.defaultAutoscroll);
            noteCounterCheckBox.setChecked(MenuActivity.defaultNoteCounter);
            editor.putBoolean("Note_Counter", MenuActivity.defaultNoteCounter);
            midiEnabledCheckBox.setChecked(MenuActivity.defaultIsMidiEnabled);
            editor.putBoolean("Key_Midi_Enabled", MenuActivity.defaultIsMidiEnabled);
            stereoCheckBox.setChecked(MenuActivity.defaultIsStereo);
            editor.putBoolean("Key_Is_Stereo", MenuActivity.defaultIsStereo);

            // These keys have no control on this screen, yet reset returns them to the
            // MenuActivity defaults too, including the onboarding and favourite-choice flags.
            editor.putInt("Tune_Titles_Idx", MenuActivity.defaultTuneTitlesIdx);
            editor.putInt("Key_Group_Idx", MenuActivity.defaultGroupIdx);
            editor.putBoolean("Key_Is_On_Boarding", MenuActivity.defaultIsOnBoarding);
            editor.putBoolean("Key_Has_Made_Favorite_Choice", MenuActivity.defaultHasMadeFavoriteChoice);
            editor.putInt("Key_Lick_Idx", MenuActivity.defaultLickIdx);
            editor.commit();

        } else if (v.getId() == R.id.vibrationChangebutton) {

            // indexOf returns -1 when the stored text matches none of the current options.
            int currentOptionIdx = Arrays.asList(MenuActivity.hapticSettingValues).indexOf(vibrationFromPrefs);

            // can happen when selected vibration no longer exists
            if (currentOptionIdx < 0){
                // If the default is missing from the list as well, the index stays -1 and the
                // dialog opens with nothing selected.
                currentOptionIdx = Arrays.asList(MenuActivity.hapticSettingValues).indexOf(MenuActivity.defaultHapticFeedback);
            }
            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle)
                    .setTitle("Select Haptic Setting")
                    .setSingleChoiceItems(MenuActivity.hapticSettingValues, currentOptionIdx,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // Tapping an item saves it at once and closes the dialog; the
                                    // dialog has no OK or Cancel buttons.
                                    String newHapticSetting = MenuActivity.hapticSettingValues[which];
                                    vibrationTV.setText(newHapticSetting);
                                    vibrationFromPrefs = newHapticSetting;
                                    editor.putString(
                                            "Key_Haptic_Feedback",
                                            newHapticSetting);
                                    editor.commit();
                                    HapticManager.setHapticEffect(newHapticSetting);
                                    dialog.dismiss();
                                }
                            }).create();
            // Skipped while the activity is finishing, so no dialog is attached to a window that
            // is going away.
            if (!isFinishing()) {
                alertDialog.show();
                // Set background
                Drawable drawable = MenuActivity.getRoundedBackgroundShape();
                // Background and size are applied to the dialog's window after show(). The width
                // is 80% of the screen width, so a 1080 px wide screen gives an 864 px dialog, and
                // the height wraps the content.
                alertDialog.getWindow().setBackgroundDrawable(drawable);
                // Set dialog size
                final int oldWidth = resources.getDisplayMetrics().widthPixels;
                final int newWidth = (int) ((oldWidth) * 0.8f);
                alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            }

        } else if (v.getId() == R.id.noteNamesChangebutton) {

            // Preselects the stored note-names index; a negative value falls back to the default
            // index.
            int currentOptionIdx = noteNamesIdxFromPrefs;

            if (currentOptionIdx < 0){
                currentOptionIdx =  MenuActivity.defaultNoteNamesIdx;
            }
            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle)
                    .setTitle("Select Note Names Setting")
                    .setSingleChoiceItems(MenuActivity.noteNamesValues, currentOptionIdx,
                            new DialogInterface.OnClickListener() {
                                @Override
                                public void onClick(DialogInterface dialog, int which) {
                                    // The chosen position is saved as an index rather than as
                                    // text, so the stored value follows the order of
                                    // noteNamesValues.
                                    String newNoteNameSetting = MenuActivity.noteNamesValues[which];

                                    noteNamesTV.setText(newNoteNameSetting);
                                    noteNamesIdxFromPrefs = which;
                                    editor.putInt(
                                            "Key_Note_Names_Idx",
                                            which);
                                    editor.commit();

                                    // The analytics event is sent only when SplashScreenActivity
                                    // has created its analytics instance; when that field is null
                                    // the choice is still saved.
                                    if(SplashScreenActivity.mFirebaseAnalytics != null){
                                        Bundle params = new Bundle();
                                        params.putString("Note_Names", newNoteNameSetting);
                                        SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
                                    }

                                    dialog.dismiss();
                                }
                            }).create();
            if (!isFinishing()) {
                alertDialog.show();
                // Set background
                Drawable drawable = MenuActivity.getRoundedBackgroundShape();
                alertDialog.getWindow().setBackgroundDrawable(drawable);
                // Set dialog size
                final int oldWidth = resources.getDisplayMetrics().widthPixels;
                final int newWidth = (int) ((oldWidth) * 0.8f);
                alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);

            }

        } else if (v.getId() == R.id.instrumentChangebutton) {
            // Preselects the stored instrument index exactly as it is.
            int currentOptionIdx = instrumentIdxFromPrefs;
            AlertDialog alertDialog = new AlertDialog.Builder(SettingsActivity.this, R.style.MyAlertDialogStyle)
            .setTitle("Select Instrument")
            .setSingleChoiceItems(MenuActivity.instrumentValues, currentOptionIdx,
                    new DialogInterface.OnClickListener() {
                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            
                            // Check it is pro version or non premium instrument
                            if(!MenuActivity.isPremiumVersion && which > 1){
                                Log.v("melodyapp", "Can't change instrument - ShowPremiumPage called");

                                String newInstrumentSetting = MenuActivity.instrumentValues[0];
                                instrumentTV.setText(newInstrumentSetting);
                                instrumentIdxFromPrefs = 0;
                                editor.putInt(
                                        "Key_Instrument_Idx",
                                        0);
                                editor.commit();
                                dialog.dismiss();

                                Intent shopIntent = new Intent(SettingsActivity.this, ShopActivity.class);
                                startActivity(shopIntent);
                            } else {

                                // Indexes 0 and 1, or any index once premium is active, are saved
                                // as chosen and reported to analytics.
                                String newInstrumentSetting = MenuActivity.instrumentValues[which];
                                instrumentTV.setText(newInstrumentSetting);
                                instrumentIdxFromPrefs = which;
                                editor.putInt(
                                        "Key_Instrument_Idx",
                                        which);
                                editor.commit();

                                if(SplashScreenActivity.mFirebaseAnalytics != null){
                                    Bundle params = new Bundle();
                                    params.putString("instrument", newInstrumentSetting);
                                    SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
                                }

                                dialog.dismiss();
                            }

                        }
                    }).create();
            alertDialog.show();
            // Set background
            Drawable drawable = MenuActivity.getRoundedBackgroundShape();
            alertDialog.getWindow().setBackgroundDrawable(drawable);
            // Set dialog size
            final int oldWidth = resources.getDisplayMetrics().widthPixels;
            final int newWidth = (int) ((oldWidth) * 0.8f);
            alertDialog.getWindow().setLayout(newWidth, WindowManager.LayoutParams.WRAP_CONTENT);


        } else if (v.getId() == R.id.suggestButton) {


            final Intent intent = new Intent(Intent.ACTION_VIEW);
            // Opens the link in whatever app handles ACTION_VIEW. If no app can, startActivity
            // throws ActivityNotFoundException, which is answered with a toast.
            intent.setData(Uri.parse(LinkManager.GOOGLE_PIANO_MELODY_FREE));
            try {
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                Toast.makeText(SettingsActivity.this, "Unable to perform task. No third party application found.",
                        Toast.LENGTH_LONG).show();

            }



        }
        else if (v.getId() == R.id.privacyPolicyButton) {

            // The intent is built and started inside the try and any Exception is caught. The
            // toast is shown and, when analytics is available, the exception message is sent
            // along.
            try {
                final Intent intent = new Intent(Intent.ACTION_VIEW);
                intent.setData(Uri.parse("https://melodyapp.example/privacypolicy.html"));
                startActivity(intent);
            } catch (Exception e) {
                Toast.makeText(SettingsActivity.this, "Unable to open Privacy Policy. Get in touch with developers.",
                        Toast.LENGTH_LONG).show();

                if(SplashScreenActivity.mFirebaseAnalytics != null){
                    Bundle params = new Bundle();
                    params.putString("PrivacyPolicyException", e.getMessage());
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
                }
            }



        } else if (v.getId() == R.id.reloadSoundsButton) {

            // Log for reload sounds
            if(SplashScreenActivity.mFirebaseAnalytics != null){
                Bundle params = new Bundle();
                params.putString("ReloadSounds", "buttonPressed");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
            }

            // Reload the sounds off the main thread
            Thread reloadSoundsThread = new Thread() {
                @Override
                public void run() {
                    SoundManager.forceNewInstance(SettingsActivity.this);
                }
            };
            reloadSoundsThread.start();
            
        } else if (v.getId() == R.id.notificationsButton) {

            if(SplashScreenActivity.mFirebaseAnalytics != null){
                Bundle params = new Bundle();
                params.putString("notificationButton", "Pressed");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
            }

            // Opens the system notification settings; the checkbox is brought up to date by
            // onResume when the user returns.
            openNotificationSettings();
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

        // Each branch sets the box to the state it already has, which does not fire this listener
        // again, then updates the mirror field and commits the value.
        if (compoundButton.getId() == R.id.highlightFirstNoteCheckBox) {
            highlightFirstNoteCheckBox.setChecked(isChecked);
            highlightFirstNoteFromPrefs = isChecked;
            editor.putBoolean("Highlight_First_Note",
                    isChecked);
            editor.commit();

        } else if (compoundButton.getId() == R.id.highlightAllNotesCheckBox) {
            highlightAllNotesCheckBox.setChecked(isChecked);
            highlightAllNotesFromPrefs = isChecked;
            editor.putBoolean("Highlight_All_Notes",
                    isChecked);
            editor.commit();

        } else if (compoundButton.getId() == R.id.autoscrollCheckBox) {
            autoscrollCheckBox.setChecked(isChecked);
            autoscrollFromPrefs = isChecked;
            editor.putBoolean("Autoscroll",
                    isChecked);
            editor.commit();

        } else if (compoundButton.getId() == R.id.noteCounterCheckBox) {
            noteCounterCheckBox.setChecked(isChecked);
            noteCounterFromPrefs = isChecked;
            editor.putBoolean("Note_Counter",
                    isChecked);
            editor.commit();

        } else if (compoundButton.getId() == R.id.midiEnabledCheckBox) {
            // Turning MIDI on without premium is undone. setChecked(false) re-enters this method
            // with isChecked false, takes the else branch and saves false; this branch then saves
            // false again and opens the shop with origin "MIDI" logged.
            if(!MenuActivity.isPremiumVersion && isChecked) {

                midiEnabledCheckBox.setChecked(false);
                midiEnabledFromPrefs = false;
                editor.putBoolean("Key_Midi_Enabled",
                        false);
                editor.commit();

                if(SplashScreenActivity.mFirebaseAnalytics != null){
                    Bundle params = new Bundle();
                    params.putString("origin", "MIDI");
                    SplashScreenActivity.mFirebaseAnalytics.logEvent("Shop", params);
                }

                Intent shopIntent = new Intent(SettingsActivity.this, ShopActivity.class);
                startActivity(shopIntent);

            } else {
                midiEnabledCheckBox.setChecked(isChecked);
                midiEnabledFromPrefs = isChecked;
                editor.putBoolean("Key_Midi_Enabled",
                        isChecked);
                editor.commit();
            }
        } else if (compoundButton.getId() == R.id.stereoCheckBox) {
            // Log option
            if(SplashScreenActivity.mFirebaseAnalytics != null){
                // The new state is logged as the text "true" or "false" before it is saved.
                Bundle params = new Bundle();
                params.putString("stereoCheckBox", isChecked+"");
                SplashScreenActivity.mFirebaseAnalytics.logEvent("SettingsActivity", params);
            }

            stereoCheckBox.setChecked(isChecked);
            stereoFromPrefs = isChecked;
            editor.putBoolean("Key_Is_Stereo",
                    isChecked);
            editor.commit();
        }
    }

    private void checkNotificationPermission() {
        // POST_NOTIFICATIONS is a runtime permission only from API 33 (TIRAMISU). On older
        // versions notifications need no grant, so the box is shown as checked.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            boolean hasPermission = ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    == PackageManager.PERMISSION_GRANTED;
            notificationCheckbox.setChecked(hasPermission);
        } else {
            notificationCheckbox.setChecked(true);
        }
    }

    private void requestNotificationPermission() {
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            if (ContextCompat.checkSelfPermission(this,
                    android.Manifest.permission.POST_NOTIFICATIONS)
                    != PackageManager.PERMISSION_GRANTED) {
                ActivityCompat.requestPermissions(this,
                        new String[]{android.Manifest.permission.POST_NOTIFICATIONS}, 2);
            }
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions,
                                           int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // Only request code 2 is handled, the code used when asking for POST_NOTIFICATIONS. An
        // empty result array, as when the request is interrupted, counts as a denial.
        if (requestCode == 2) {
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                notificationCheckbox.setChecked(true);
            } else {
                notificationCheckbox.setChecked(false);
            }
        }
    }

    private void openNotificationSettings() {
        Intent intent = new Intent();
        // From API 26 (O) the app's own notification page is opened, with the package passed as an
        // extra. Below that, the general app details screen is opened through a "package:" URI.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            intent.setAction(Settings.ACTION_APP_NOTIFICATION_SETTINGS);
            intent.putExtra(Settings.EXTRA_APP_PACKAGE, getPackageName());
        } else {
            intent.setAction(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            intent.addCategory(Intent.CATEGORY_DEFAULT);
            intent.setData(Uri.parse("package:" + getPackageName()));
        }
        startActivity(intent);
    }
}
