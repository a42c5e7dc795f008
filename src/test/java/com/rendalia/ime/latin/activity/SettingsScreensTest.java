/*
 * Drives the settings screen and the screens its rows open through their views under Robolectric,
 * with a fresh local package server per test. Each test builds or opens a screen, acts on it by
 * clicking views or touching them, then checks the stored preferences, the shown views, the
 * started intents or what reached the server. Several tests build a second SettingActivity after
 * changing state, to see that a new screen reads back what the first one stored. State held by
 * singletons such as ImeState, SkinManager and UpdateManager is read straight after the actions to
 * confirm where each change landed.
 */
package com.rendalia.ime.latin.activity;

import static com.rendalia.ime.AppDriver.await;
import static com.rendalia.ime.AppDriver.open;
import static com.rendalia.ime.AppDriver.startServer;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.content.pm.PackageInfo;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.webkit.WebView;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.VideoView;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.SystemBroadcastReceiver;
import com.rendalia.ime.latin.view.ColorPlateView;
import com.rendalia.server.LocalPackageServer;

import java.util.List;
import java.util.Map;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowLog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWindowManagerImpl;
import org.robolectric.util.ReflectionHelpers;

import unnamed.AppUtils;
import unnamed.ImeState;
import unnamed.PreferenceUtils;
import unnamed.RatingManager;
import unnamed.SkinManager;
import unnamed.SkinPackage;
import unnamed.UpdateManager;

/** The settings screen and the screens its rows open, driven through their views. */
@RunWith(RobolectricTestRunner.class)
public class SettingsScreensTest {

    /**
     * Started in setUp and stopped in tearDown, so every test talks to a server of its own.
     */
    private LocalPackageServer server;
    private SettingActivity settings;

    @Before
    public void setUp() throws Exception {
        server = startServer();
        // Built through the whole lifecycle with setup(), so its views exist and are bound before
        // any test clicks them.
        settings = Robolectric.buildActivity(SettingActivity.class).setup().get();
    }

    @After
    public void tearDown() {
        // Each test starts a new server, so each one is stopped here before the next begins.
        server.stop();
    }

    @Test
    public void eachSettingIsKept() {
        ImeState state = ImeState.getInstance();
        // The order of these ids must match the order of the values read into kept below, because
        // index i of both arrays is compared.
        int[] boxes = {R.id.cb_key_sound, R.id.cb_key_vibration, R.id.cb_err_correction, R.id.cb_association,
                R.id.cb_predict_next, R.id.cb_add_space, R.id.cb_capitalized, R.id.cb_participate,
                R.id.cb_update_thesaurus, R.id.cb_contact_thesaurus};
        boolean[] before = new boolean[boxes.length];
        // Each box is clicked exactly once, so its stored value must end up as the opposite of
        // what it showed first: a key sound box that starts unchecked must leave true stored.
        for (int i = 0; i < boxes.length; i++) {
            CheckBox box = settings.findViewById(boxes[i]);
            before[i] = box.isChecked();
            box.performClick();
        }
        // The defaults passed to the preference reads only apply when no value is stored, so a
        // match with the flipped state shows that the click wrote the value.
        boolean[] kept = {state.isKeySoundEnabled(settings.getResources()), state.isVibrationEnabled(settings.getResources()),
                state.isAutoCorrectionEnabled(settings.getResources()), state.isAssociationEnabled(), state.isPredictNextEnabled(),
                state.isAutoSpaceEnabled(), state.isAutoCapitalizationEnabled(),
                PreferenceUtils.getBoolean("settings.participate", false),
                PreferenceUtils.getBoolean("settings.update_thesaurus_wifi_only", false),
                settings.preferences.getBoolean("pref_key_use_contacts_dict", true)};
        // a new screen shows the kept values
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        for (int i = 0; i < boxes.length; i++) {
            assertEquals("box " + i, !before[i], kept[i]);
            assertEquals("box " + i, !before[i], ((CheckBox) again.findViewById(boxes[i])).isChecked());
        }
    }

    /** A screen opened on a stored setting its layout does not tick shows it, and logs no toggle the user did not make. */
    @Test
    public void openingTheScreenLogsNoToggle() {
        // The stored value is set before the new screen exists, so the screen must show it without
        // any click.
        ImeState.getInstance().setKeySoundEnabled(true);
        // Clearing the log first means only messages written while the new screen is built are
        // checked.
        ShadowLog.clear();
        SettingActivity again = Robolectric.buildActivity(SettingActivity.class).setup().get();
        assertTrue(((CheckBox) again.findViewById(R.id.cb_key_sound)).isChecked());
        // Any StatsTracker message starting with "setting_" here would come from the screen itself
        // ticking the box while it loads.
        for (ShadowLog.LogItem item : ShadowLog.getLogsForTag("StatsTracker")) {
            assertFalse(item.msg, item.msg.startsWith("setting_"));
        }
    }

    @Test
    public void feedbackNeedsAValidEmailAndReachesTheServer() throws Exception {
        FeedbackActivity feedback = open(settings, R.id.layout_feedback, FeedbackActivity.class);
        ((EditText) feedback.findViewById(R.id.et_content)).setText("The keys are too small");
        ((EditText) feedback.findViewById(R.id.et_email)).setText("not-an-email");
        // An address without a valid form shows the email prompt as a toast and keeps the screen
        // open.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertEquals(feedback.getString(R.string.lbl_input_email), ShadowToast.getTextOfLatestToast());
        assertFalse(feedback.isFinishing());

        ((EditText) feedback.findViewById(R.id.et_email)).setText("jo@mail.example.com");
        // With a valid address the send goes ahead and the screen finishes.
        feedback.findViewById(R.id.btn_feedback).performClick();
        assertTrue(feedback.isFinishing());
        // The submission is checked by polling until the server has recorded at least one.
        await(() -> !server.getFeedback().isEmpty());
        // The server keeps the body as JSON text, with a count of zero images since none were
        // attached.
        assertEquals("{\"email\":\"jo@mail.example.com\",\"content\":\"The keys are too small\",\"images\":0}",
                server.getFeedback().get(0));
    }

    @Test
    public void tutorialOpens() {
        UserTutorialActivity tutorial = open(settings, R.id.layout_use_tutorial, UserTutorialActivity.class);
        // The cast fails if the view with that id is not a VideoView, so this checks its type as
        // well as its presence.
        assertNotNull(((VideoView) tutorial.findViewById(R.id.tutorial_videoView)));
        tutorial.findViewById(R.id.setup_step_next).performClick();
        // Pressing next hides the next button itself.
        assertEquals(View.GONE, tutorial.findViewById(R.id.setup_step_next).getVisibility());
    }

    @Test
    public void commonProblemsOpen() {
        CommonProblemActivity problems = open(settings, R.id.layout_common_problem, CommonProblemActivity.class);
        assertEquals(problems.getString(R.string.lbl_common_problem), ((TextView) problems.findViewById(R.id.txt_title)).getText());
        // The page only needs to have been loaded; which URL it was is not checked.
        assertNotNull(shadowOf((WebView) problems.findViewById(R.id.webView)).getLastLoadedUrl());
    }

    @Test
    public void aboutOpens() {
        AboutUsActivity about = open(settings, R.id.layout_about_us, AboutUsActivity.class);
        assertEquals(about.getString(R.string.lbl_app_name), ((TextView) about.findViewById(R.id.tv_app_name)).getText());
        assertEquals("1.0", ((TextView) about.findViewById(R.id.tv_app_version)).getText().toString());
        // The back row closes the about screen.
        about.findViewById(R.id.layout_back).performClick();
        assertTrue(about.isFinishing());
    }

    @Test
    public void ratingShowsTheOverlayAndOpensTheMarket() {
        // The market package is installed on the shadow package manager so that the rating flow
        // has a market to open.
        PackageInfo market = new PackageInfo();
        market.packageName = "com.android.vending";
        market.versionName = "6.2.14";
        shadowOf(settings.getPackageManager()).installPackage(market);
        // Not rated yet and two opens counted, so the next counted open is the third.
        PreferenceUtils.putBoolean("common._has_rating", false);
        PreferenceUtils.putInt("common.open_times", 2);
        RatingManager.countAppOpen(settings); // the third open shows the overlay
        assertTrue(RatingManager.isRatingShowing());
        // The overlay is added through the window manager rather than as an activity, so it is
        // found as the last view the shadow window manager holds.
        List<View> windows = ((ShadowWindowManagerImpl) Shadow.extract(RuntimeEnvironment.getApplication()
                .getSystemService(WindowManager.class))).getViews();
        windows.get(windows.size() - 1).findViewById(R.id.positiveButton).performClick();
        assertFalse(RatingManager.isRatingShowing());
        assertTrue(PreferenceUtils.getBoolean("common._has_rating", false));
        // The market intent is recorded on the application shadow, not on the settings activity.
        Intent market2 = shadowOf(RuntimeEnvironment.getApplication()).getNextStartedActivity();
        assertEquals("com.android.vending", market2.getPackage());

        // After a rating the same row starts a chooser instead of the rating flow.
        settings.findViewById(R.id.layout_help_me).performClick(); // rated: the entry now shares
        assertEquals(Intent.ACTION_CHOOSER, shadowOf(settings).getNextStartedActivity().getAction());
    }

    @Test
    public void customSkinColourIsAppliedAndKeptOverARestart() throws Exception {
        CustomSkinActivity custom = Robolectric.buildActivity(CustomSkinActivity.class).setup().get();
        ColorPlateView plate = custom.findViewById(R.id.color_plate);
        // Fixes the plate at 290 by 290, putting its centre at (145, 145), the point the angle of
        // the touch below is measured from.
        plate.layout(0, 0, 290, 290);
        long t = SystemClock.uptimeMillis();
        // a touch right of the centre: 90 degrees, sector 90 / 360 * 29 = 7
        plate.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 250, 145, 0));
        // Touching the plate applies the skin at once, before any confirm.
        SkinPackage chosen = SkinManager.getCustomSkins().get(7);
        assertEquals(chosen, SkinManager.getInstance().getCurrentSkin());
        custom.findViewById(R.id.change_confirm_btn).performClick();
        // Running the main looper lets the work posted by the confirm click finish before the
        // screen's state is checked.
        shadowOf(Looper.getMainLooper()).idle();
        assertTrue(custom.isFinishing());
        assertEquals(chosen, SkinManager.getInstance().getCurrentSkin());
        // The skin's position, 7, is stored under its type.
        assertEquals(7, SkinManager.getInstance().getSkinPosition(chosen.type));
        // the next process's SkinManager restores the selection that holds it, into the list the skin grid took at once
        ReflectionHelpers.<Map<Class<?>, Object>>getField(RuntimeEnvironment.getApplication(), "components").remove(SkinManager.class);
        List<SkinPackage> selected = SkinManager.getInstance().getSelectedCustomSkins();
        await(() -> selected.contains(chosen));
    }

    @Test
    public void packageReplacedIsHandled() throws Exception {
        // The intent is aimed at this package, as the system sends it after an update.
        Intent replaced = new Intent(Intent.ACTION_MY_PACKAGE_REPLACED).setPackage(settings.getPackageName());
        // The manifest must register SystemBroadcastReceiver for this action, as the first
        // receiver the package manager finds.
        assertEquals(SystemBroadcastReceiver.class.getName(),
                settings.getPackageManager().queryBroadcastReceivers(replaced, 0).get(0).activityInfo.name);
        // onReceive is called directly, since nothing here broadcasts the intent.
        new SystemBroadcastReceiver().onReceive(settings, replaced);
        // the update config is fetched again, for the version now installed
        await(() -> UpdateManager.getInstance().getConfig() != null);
        // The fetched config offers a version code above the installed one.
        assertTrue(UpdateManager.getInstance().getConfig().getResult().getVersionCode() > AppUtils.getVersionCode(settings));
    }
}
