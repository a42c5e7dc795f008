package com.rendalia.ime;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.lidroid.xutils.DbUtils;
import com.rendalia.ime.latin.R;
import com.rendalia.server.LocalPackageServer;

import java.io.File;
import java.nio.file.Files;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.Callable;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

import unnamed.ConfigStatus;
import unnamed.DatabaseHolder;
import unnamed.DictionaryHeader;
import unnamed.DownloadableItem;
import unnamed.ImeServiceClient;
import unnamed.LanguageConstants;
import unnamed.LanguageManager;
import unnamed.LanguagePackageInfo;
import unnamed.LanguagePackageRecord;

/** What the tests do as the host and the user do: wait, find, click, open, and the server and languages they start with. */
public final class AppDriver {

    private AppDriver() {
    }

    /** Runs the main looper through 100 ms of its time while background threads get time to post to it. */
    public static void idle() throws InterruptedException {
        for (int i = 0; i < 5; i++) {
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(20));
            Thread.sleep(10);
        }
    }

    /** Idles until done is true; fails after 20 seconds. */
    public static void await(Callable<Boolean> done) throws Exception {
        long end = System.currentTimeMillis() + 20000;
        while (!done.call()) {
            assertTrue("timed out", System.currentTimeMillis() < end);
            idle();
        }
    }

    /** Idles until the application has sent a broadcast with the action. */
    public static void awaitBroadcast(String action) throws Exception {
        await(() -> shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().stream()
                .anyMatch(sent -> action.equals(sent.getAction())));
    }

    /** The shown TextView under view whose text is text, or null. */
    public static TextView find(View view, String text) {
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString()) && view.isShown()) {
            return (TextView) view;
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            TextView found = find(((ViewGroup) view).getChildAt(i), text);
            if (found != null) {
                return found;
            }
        }
        return null;
    }

    /** Adds the views of the type under view, view itself included, to found, and returns found. */
    public static <T> List<T> findAll(View view, Class<T> type, List<T> found) {
        if (type.isInstance(view)) {
            found.add(type.cast(view));
        }
        for (int i = 0; view instanceof ViewGroup && i < ((ViewGroup) view).getChildCount(); i++) {
            findAll(((ViewGroup) view).getChildAt(i), type, found);
        }
        return found;
    }

    /** The view around the text shown under root that holds the view with the id, or null. */
    public static View row(View root, String text, int id) {
        for (View view = find(root, text); view != null; view = (View) view.getParent()) {
            if (view.findViewById(id) != null) {
                return view;
            }
            if (!(view.getParent() instanceof View)) {
                break;
            }
        }
        return null;
    }

    /** A tap, then the confirmation a mobile network asks for, if one opened. */
    public static void click(View view) throws Exception {
        assertTrue(view.performClick());
        idle();
        Dialog dialog = ShadowDialog.getLatestDialog();
        if (dialog != null && dialog.isShowing() && dialog.findViewById(R.id.positiveButton) != null) {
            dialog.findViewById(R.id.positiveButton).performClick();
            idle();
        }
    }

    /** Clicks the view of from, checks the screen it starts and builds that screen with the intent. */
    public static <A extends Activity> A open(Activity from, int view, Class<A> type) {
        from.findViewById(view).performClick();
        Intent started = shadowOf(from).getNextStartedActivity();
        assertEquals(type.getName(), started.getComponent().getClassName());
        return Robolectric.buildActivity(type, started).setup().get();
    }

    /** The local package server with stubs/server-data, started on a free port, the app's client pointed at it. */
    public static LocalPackageServer startServer() throws Exception {
        return startServer(new File("stubs/server-data"));
    }

    /** The local package server with the data folder, started on a free port, the app's client pointed at it. */
    public static LocalPackageServer startServer(File data) throws Exception {
        LocalPackageServer server = new LocalPackageServer(data, Files.createTempDirectory("server").toFile());
        server.start(0);
        ImeServiceClient.getInstance().setBaseUrl(server.getBaseUrl() + "/api");
        return server;
    }

    /** The languages of the locales stored as the server lists them, downloaded to path, and the manager once all are on. */
    public static LanguageManager languages(String path, String... locales) throws Exception {
        List<LanguagePackageInfo> infos = new ArrayList<LanguagePackageInfo>();
        for (String locale : locales) {
            infos.add(new LanguagePackageInfo(0, locale, LanguageConstants.Defaults.nameOf(locale), ConfigStatus.ENABLED.getValue(),
                    0, new DictionaryHeader(locale + ".zip", "http://127.0.0.1:9/files/" + locale, "0", 1, 1L, 0)));
        }
        DbUtils db = DatabaseHolder.getInstance().getDbUtils();
        for (LanguagePackageRecord record : DownloadableItem.mergeAndSave(db, infos, new ArrayList<LanguagePackageRecord>(),
                LanguagePackageInfo.class, LanguagePackageRecord.class)) {
            record.updateLocalPath(db, path);
        }
        LanguageManager languages = LanguageManager.getInstance();
        await(() -> languages.getEnabledSubtypes().size() == locales.length);
        return languages;
    }
}
