/*
 * Settings screen for the keyboard. Checkboxes mirror stored options, and rows open tutorial, FAQ,
 * feedback, privacy and about pages, plus a rate-or-share action. Most options are read and
 * written through the ImeState singleton. Two use PreferenceUtils keys, and the
 * contacts-dictionary option uses the default SharedPreferences directly. onCreate attaches the
 * views and listeners and then fetches ImeState. onResume calls refreshSettings each time the
 * screen returns, and the refreshing flag keeps those loads from being treated as user changes. A
 * user change is saved at once, and most changes are also logged to StatsTracker.
 */
package com.rendalia.ime.latin.activity;

import android.app.ActivityManager;
import android.content.ComponentName;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.text.Html;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.rendalia.ime.MainApp;
import com.rendalia.ime.latin.R;
import com.rendalia.ui.activity.BaseActivity;

import java.util.List;

import unnamed.AppUtils;
import unnamed.ImeState;
import unnamed.InputMethodUtils;
import unnamed.PreferenceUtils;
import unnamed.RatingManager;
import unnamed.ServerUrls;
import unnamed.StatsTracker;

public class SettingActivity extends BaseActivity {

    /**
     * Assigned by initSettingsManager after initViews. The listeners only use it on a user change,
     * and refreshSettings runs from onResume after onCreate has finished, so it is set by then.
     */
    private ImeState settingsManager;
    /**
     * Initialised when the activity object is built, from the application instance rather than the
     * activity, so it is ready before onCreate. It is used only for the contacts-dictionary key.
     */
    SharedPreferences preferences = PreferenceManager.getDefaultSharedPreferences(MainApp.getInstance());

    private LinearLayout backLayout;

    private CheckBox keySoundCheckBox;
    private CheckBox vibrationCheckBox;
    private CheckBox errorCorrectionCheckBox;
    private CheckBox associationCheckBox;
    private CheckBox predictNextCheckBox;
    private CheckBox addSpaceCheckBox;
    private CheckBox capitalizedCheckBox;
    private CheckBox participateCheckBox;
    private CheckBox updateThesaurusCheckBox;
    private CheckBox contactThesaurusCheckBox;
    private TextView detailTextView;

    private RelativeLayout tutorialLayout;
    private RelativeLayout commonProblemLayout;
    private RelativeLayout helpLayout;
    private RelativeLayout feedbackLayout;
    private RelativeLayout privacyLayout;
    private RelativeLayout aboutUsLayout;

    /**
     * Used only in onCreate, for the enabled and default input method checks.
     */
    private InputMethodManager inputMethodManager;

    /**
     * True while refreshSettings loads stored values into the checkboxes.
     */
    private boolean refreshing;

    /**
     * Runs from onResume, after the listeners are attached. While it runs, the listeners ignore
     * state changes, so nothing is written back or logged. An
     * exception skips every box after the one that threw. The contacts box is set only once, in
     * initViews.
     */
    private void refreshSettings(){
        refreshing = true;
        try{
            keySoundCheckBox.setChecked(settingsManager.isKeySoundEnabled(this.getResources()));
            vibrationCheckBox.setChecked(settingsManager.isVibrationEnabled(this.getResources()));
            errorCorrectionCheckBox.setChecked(settingsManager.isAutoCorrectionEnabled(this.getResources()) );
            associationCheckBox.setChecked(settingsManager.isAssociationEnabled() );
            predictNextCheckBox.setChecked(settingsManager.isPredictNextEnabled());
            addSpaceCheckBox.setChecked(settingsManager.isAutoSpaceEnabled());
            capitalizedCheckBox.setChecked( settingsManager.isAutoCapitalizationEnabled());
            // These two keys are the ones the participate and Wi-Fi listeners write; both default
            // to false when absent.
            participateCheckBox.setChecked( PreferenceUtils.getBoolean("settings.participate", false));
            updateThesaurusCheckBox.setChecked( PreferenceUtils.getBoolean("settings.update_thesaurus_wifi_only",false ));
        }catch(Exception e){
            e.printStackTrace();
        }finally{
            refreshing = false;
        }
    }

    private void initViews(){
        backLayout = ( LinearLayout ) findViewById( R.id.layout_back );
        backLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                finish();
            }
        } );
        keySoundCheckBox = ( CheckBox ) findViewById( R.id.cb_key_sound );
        keySoundCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                // Both branches store isChecked; only the logged string differs.
                if(isChecked){
                    StatsTracker.logSettingBtnSound("on");
                    settingsManager.setKeySoundEnabled(isChecked);
                }else{
                    StatsTracker.logSettingBtnSound("off");
                    settingsManager.setKeySoundEnabled(isChecked);
                }
            }
        } );
        vibrationCheckBox = ( CheckBox ) findViewById( R.id.cb_key_vibration );
        vibrationCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                // This listener and those below ignore changes made by refreshSettings.
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingBtnVibrate( isChecked ? "on" : "off");
                // Vibration, correction, association, auto-space and capitalization each log an
                // "on"/"off" event before saving through ImeState.
                settingsManager.setVibrationEnabled(isChecked);
            }
        });
        errorCorrectionCheckBox = ( CheckBox ) findViewById( R.id.cb_err_correction );
        errorCorrectionCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingErrorCorrection( isChecked ? "on" : "off");
                settingsManager.setAutoCorrectionEnabled(isChecked, SettingActivity.this.getResources());
            }
        });
        associationCheckBox = ( CheckBox ) findViewById( R.id.cb_association );
        associationCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingAssociate( isChecked ? "on" : "off");
                settingsManager.setAssociationEnabled(isChecked);
            }
        });
        predictNextCheckBox= ( CheckBox ) findViewById( R.id.cb_predict_next );
        predictNextCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                // Unlike the other options, this change is saved without a StatsTracker event.
                settingsManager.setPredictNextEnabled(isChecked);
            }
        });
        addSpaceCheckBox = ( CheckBox ) findViewById( R.id.cb_add_space );
        addSpaceCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingAddSpace( isChecked ? "on" : "off");
                settingsManager.setAutoSpaceEnabled(isChecked);
            }
        });
        capitalizedCheckBox = ( CheckBox ) findViewById( R.id.cb_capitalized );
        capitalizedCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingBegCapitalize( isChecked ? "on" : "off");
                settingsManager.setAutoCapitalizationEnabled(isChecked);
            }
        });
        participateCheckBox = ( CheckBox ) findViewById( R.id.cb_participate );
        participateCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingUserExp(isChecked ? "on" : "off");
                // Stored through PreferenceUtils rather than ImeState, under the same key
                // refreshSettings reads back.
                PreferenceUtils.putBoolean( "settings.participate", isChecked );
            }
        });
        updateThesaurusCheckBox = ( CheckBox ) findViewById( R.id.cb_update_thesaurus );
        updateThesaurusCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                if (refreshing) {
                    return;
                }
                StatsTracker.logSettingWifiUpdateLex( isChecked ? "on" : "off");
                PreferenceUtils.putBoolean("settings.update_thesaurus_wifi_only", isChecked);
            }
        });

        contactThesaurusCheckBox = ( CheckBox ) findViewById( R.id.cb_contact_thesaurus );
        // Set before its listener is attached, so this initial value is not written back. The
        // value defaults to true when the key is absent. Because this is the only programmatic
        // setChecked on this box, the listener needs no refreshing check.
        contactThesaurusCheckBox.setChecked(preferences.getBoolean("pref_key_use_contacts_dict", true));
        contactThesaurusCheckBox.setOnCheckedChangeListener( new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged( CompoundButton buttonView, boolean isChecked ) {
                try {
                    SharedPreferences.Editor editor = preferences.edit();
                    editor.putBoolean("pref_key_use_contacts_dict", isChecked);
                    // commit writes to storage synchronously before returning, on the UI thread.
                    editor.commit();
                }catch (Exception e){
                    if(e != null){
                        e.printStackTrace();
                    }
                }

            }
        });


        detailTextView = ( TextView ) findViewById( R.id.tv_detail );
        final String detailText=getString(R.string.lbl_understand_details);
        // The "#" anchor only gives the text link styling; the click itself is handled by the
        // listener below.
        detailTextView.setText(Html.fromHtml("<a href=\"#\">" + detailText + "</a>"));
        detailTextView.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                Intent intent = new Intent( SettingActivity.this, CommonProblemActivity.class );
                // CommonProblemActivity receives title and url extras here and from the privacy
                // row. The FAQ row launches it with no extras.
                intent.putExtra( "title", detailText);
                intent.putExtra( "url", ServerUrls.USER_PLAN_URL );
                startActivity( intent );
            }
        });

        tutorialLayout = ( RelativeLayout ) findViewById( R.id.layout_use_tutorial );
        tutorialLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity( new Intent( SettingActivity.this, UserTutorialActivity.class ) );
            }
        } );

        commonProblemLayout = ( RelativeLayout ) findViewById( R.id.layout_common_problem );
        commonProblemLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                StatsTracker.logSettingFaq();
                startActivity( new Intent( SettingActivity.this, CommonProblemActivity.class ) );
            }
        } );

        helpLayout = ( RelativeLayout ) findViewById( R.id.layout_help_me );
        helpLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                StatsTracker.logSettingRanking();
                // The "common._has_rating" flag chooses the action. When set, a share chooser
                // offers the share hint followed by the store link. When unset, RatingManager
                // decides whether to show its rating prompt.
                if(PreferenceUtils.getBoolean("common._has_rating", false)){
                    String text = getString(R.string.lbl_share_hint);
                    text += " " + AppUtils.getStoreLink(SettingActivity.this);
                    Intent sendIntent = new Intent();
                    sendIntent.setAction(Intent.ACTION_SEND);
                    sendIntent.setType("text/plain");
                    sendIntent.putExtra(Intent.EXTRA_SUBJECT, "subject");
                    sendIntent.putExtra(Intent.EXTRA_TEXT, text);
                    // The flag is set on the inner send intent, not on the chooser.
                    sendIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    startActivity(Intent.createChooser(sendIntent, getString(R.string.lbl_share)));
                }else{
                    RatingManager.showRatingIfNeeded(SettingActivity.this);
                }
            }
        } );

        feedbackLayout = ( RelativeLayout ) findViewById( R.id.layout_feedback );
        feedbackLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                startActivity( new Intent( SettingActivity.this, FeedbackActivity.class ) );
            }
        } );

        privacyLayout = ( RelativeLayout ) findViewById( R.id.layout_privacy );
        privacyLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                StatsTracker.logSettingPrivacy();
                Intent intent = new Intent( SettingActivity.this, CommonProblemActivity.class );
                intent.putExtra( "title", getString( R.string.lbl_privacy ) );
                intent.putExtra( "url", ServerUrls.USER_PRIVACY_URL );
                startActivity( intent );
            }
        } );

        aboutUsLayout = ( RelativeLayout ) findViewById( R.id.layout_about_us );
        aboutUsLayout.setOnClickListener( new View.OnClickListener() {
            @Override
            public void onClick( View v ) {
                StatsTracker.logSettingAboutUs();
                startActivity( new Intent( SettingActivity.this, AboutUsActivity.class ) );
            }
        } );
    }

    private void initSettingsManager(){
        settingsManager = ImeState.getInstance();
    }

    @Override
    protected void onCreate( Bundle savedInstanceState ) {
        super.onCreate( savedInstanceState );

        // Fetched before the task check because both InputMethodUtils checks take it.
        inputMethodManager = ( InputMethodManager ) getSystemService(INPUT_METHOD_SERVICE);

        ActivityManager am = (ActivityManager) getSystemService(ACTIVITY_SERVICE);
        // Asks for at most two running tasks, most recent first; only the first one's base
        // activity is examined.
        List<ActivityManager.RunningTaskInfo> taskList = am.getRunningTasks(2);

        if( taskList != null && taskList.size() >= 1 ) {
            ComponentName caller = taskList.get( 0 ).baseActivity;
            // The screen closes only when the keyboard is either not enabled or not the default,
            // and the top task was started from this package. For example, if it is enabled but
            // not default and the screen is opened from within this app, it finishes. If the top
            // task belongs to another app, it stays open.
            if( caller != null && (!InputMethodUtils.isInputMethodEnabled(this, inputMethodManager) || !InputMethodUtils.isDefaultInputMethod(this, inputMethodManager)) ){
                if( TextUtils.equals(this.getPackageName(), caller.getPackageName()) ) {
                    // finish does not end onCreate, so the layout, views and ImeState are still
                    // set up below.
                    finish();
                }
            }
        }
        setContentView( R.layout.activity_setting );

        initViews();

        // Running after initViews is enough, because nothing reads settingsManager until a user
        // change or onResume.
        initSettingsManager();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // A back press while the rating prompt is showing only closes the prompt. Skipping super
        // keeps it from reaching the activity's default back handling.
        if (keyCode == KeyEvent.KEYCODE_BACK && RatingManager.isRatingShowing()) {
            RatingManager.dismissRating(this);
            return false;
        }
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // Runs on every return to the screen, so option changes made while it was paused show up
        // in the checkboxes.
        refreshSettings();
    }
}
