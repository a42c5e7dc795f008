/*
 * Tests that the launcher and the setup guide route by the keyboard's state, with that state set
 * up in the shadow input method manager and the secure settings. keyboard registers the keyboard
 * as the one known input method, marks it enabled or not, and makes it the default input method or
 * another one; launch builds an activity and returns the first activity it started. Each test sets
 * a state, acts on the guide by a click, by a focus change or by running the main looper, then
 * sets the next state and checks the intent that follows.
 */
package com.rendalia.ime.latin.setup;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.provider.Settings;
import android.view.inputmethod.InputMethodInfo;
import android.view.inputmethod.InputMethodManager;

import com.rendalia.ime.latin.R;
import com.rendalia.ime.latin.activity.MainActivity;

import java.time.Duration;
import java.util.Collections;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.ServerUrls;

/** The launcher's routing and the two setup steps, as Android would drive them. */
@RunWith(RobolectricTestRunner.class)
public class SetupFlowTest {

    /**
     * The id in package/.class form, the value stored as the default input method when the
     * keyboard is selected.
     */
    static final String IME_ID = "com.rendalia.ime.latin/.LatinIME";

    static void keyboard(boolean enabled, boolean selected) {
        Context app = RuntimeEnvironment.getApplication();
        InputMethodInfo info = new InputMethodInfo(app.getPackageName(), "com.rendalia.ime.latin.LatinIME", "Rendalia", null);
        InputMethodManager imm = (InputMethodManager) app.getSystemService(Context.INPUT_METHOD_SERVICE);
        shadowOf(imm).setInputMethodInfoList(Collections.singletonList(info));
        // Disabled means an empty enabled list, while the keyboard stays listed among the
        // installed input methods.
        shadowOf(imm).setEnabledInputMethodInfoList(enabled ? Collections.singletonList(info) : Collections.<InputMethodInfo>emptyList());
        // A not-selected keyboard stores the id of another input method as the default.
        Settings.Secure.putString(app.getContentResolver(), Settings.Secure.DEFAULT_INPUT_METHOD, selected ? IME_ID : "other/.Ime");
    }

    static Intent launch(Class<? extends Activity> type) {
        Activity activity = Robolectric.buildActivity(type).setup().get();
        // Only SetupActivity must finish after routing; the short-circuit lets other types stay
        // open.
        assertTrue(type != SetupActivity.class || activity.isFinishing());
        return shadowOf(activity).getNextStartedActivity();
    }

    @Test
    public void launcherRoutesByKeyboardState() {
        keyboard(true, false);
        // Enabled but not the default leads to the setup guide.
        assertEquals(SetupGuideActivity.class.getName(), launch(SetupActivity.class).getComponent().getClassName());
        keyboard(true, true);
        // Enabled and the default leads straight to the main screen.
        assertEquals(MainActivity.class.getName(), launch(SetupActivity.class).getComponent().getClassName());
    }

    @Test
    public void stepOneOpensSettingsAndNoticesTheKeyboardEnabled() {
        keyboard(false, false);
        SetupGuideActivity guide = Robolectric.buildActivity(SetupGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_enable).performClick();
        assertEquals(Settings.ACTION_INPUT_METHOD_SETTINGS, shadowOf(guide).getNextStartedActivity().getAction());
        // Running the main looper for 400 ms lets the guide's posted work run; with the keyboard
        // still disabled it starts nothing.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        keyboard(true, false);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(400));
        // Once the keyboard is enabled, the guide starts itself again.
        assertEquals(SetupGuideActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void stepTwoGoesOnToTheMainScreenOnceDefault() {
        keyboard(true, false);
        SetupGuideActivity guide = Robolectric.buildActivity(SetupGuideActivity.class).setup().get();
        guide.findViewById(R.id.btn_activate).performClick();
        // Step two checks on focus change, as when the user returns from the input method picker;
        // while the keyboard is not the default nothing is started.
        guide.onWindowFocusChanged(true);
        assertEquals(null, shadowOf(guide).getNextStartedActivity());
        keyboard(true, true);
        guide.onWindowFocusChanged(true);
        assertEquals(MainActivity.class.getName(), shadowOf(guide).getNextStartedActivity().getComponent().getClassName());
        // Reaching the main screen also finishes the guide.
        assertTrue(guide.isFinishing());
    }

    @Test
    public void agreementLinkOpensItsPage() {
        keyboard(false, false);
        SetupGuideActivity guide = Robolectric.buildActivity(SetupGuideActivity.class).setup().get();
        guide.findViewById(R.id.txt_user_agreement).performClick();
        Intent intent = shadowOf(guide).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, intent.getAction());
        // The link opens the agreement's URL as a view intent.
        assertEquals(ServerUrls.USER_AGREEMENT_URL, intent.getDataString());
    }
}
