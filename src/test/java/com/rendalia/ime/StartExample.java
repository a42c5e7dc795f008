package com.rendalia.ime;

import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;

import com.rendalia.ime.latin.KeyboardTypingTest;
import com.rendalia.ime.latin.LatinIME;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import unnamed.KeyboardKey;

/**
 * The host's part of a start: the application from the manifest, its launcher activity, then each activity that one
 * starts, printing what each screen shows; then the keyboard, started as Android starts it for an editor.
 * Run: mvn -B test -Dtest=StartExample -Dsurefire.failIfNoSpecifiedTests=false
 */
@RunWith(RobolectricTestRunner.class)
public class StartExample {

    @Test
    public void start() throws Exception {
        Application app = RuntimeEnvironment.getApplication();
        System.out.println("application: " + app.getClass().getName());
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER).setPackage(app.getPackageName());
        ResolveInfo launcher = app.getPackageManager().queryIntentActivities(intent, 0).get(0);
        intent.setClassName(app, launcher.activityInfo.name);
        for (int i = 0; i < 5 && intent != null; i++) {
            String name = intent.getComponent().getClassName();
            Class<? extends Activity> type = Class.forName(name).asSubclass(Activity.class);
            Activity activity = Robolectric.buildActivity(type, intent).setup().get();
            System.out.println("screen " + name + (activity.isFinishing() ? " (finished)" : ""));
            print(activity.getWindow().getDecorView(), "  ");
            intent = shadowOf(activity).getNextStartedActivity();
            while (intent != null && intent.getComponent() == null) {
                System.out.println("  opens " + intent);
                intent = shadowOf(activity).getNextStartedActivity();
            }
        }
    }

    /** The keyboard as Android starts it for an editor: its window's views, then its keys row by row. */
    @Test
    public void keyboard() {
        LatinIME ime = KeyboardTypingTest.startKeyboard(new EditText(RuntimeEnvironment.getApplication()));
        System.out.println("keyboard " + ime.getClass().getName());
        print(ime.getWindow().getWindow().getDecorView(), "  ");
        StringBuilder keys = new StringBuilder("  keys:");
        int y = -1;
        for (KeyboardKey key : ime.getKeyboardView().getKeyboard().getKeys()) {
            if (key.getY() != y) {
                keys.append("\n   ");
            }
            y = key.getY();
            keys.append(' ').append(key.getLabel() != null ? key.getLabel() : "[" + key.getCode() + "]");
        }
        System.out.println(keys);
    }

    /** Prints the view, its id and text, then the views it holds, each level further indented. */
    public static void print(View view, String indent) {
        if (view.getVisibility() != View.VISIBLE) {
            return;
        }
        StringBuilder line = new StringBuilder(indent).append(view.getClass().getSimpleName());
        if (view.getId() != View.NO_ID) {
            try {
                line.append(" #").append(view.getResources().getResourceEntryName(view.getId()));
            } catch (Resources.NotFoundException ignored) {
            }
        }
        if (view instanceof TextView && ((TextView) view).getText().length() > 0) {
            line.append(" \"").append(((TextView) view).getText()).append('"');
        }
        System.out.println(line);
        if (view instanceof ViewGroup) {
            ViewGroup group = (ViewGroup) view;
            for (int i = 0; i < group.getChildCount(); i++) {
                print(group.getChildAt(i), indent + "  ");
            }
        }
    }
}
