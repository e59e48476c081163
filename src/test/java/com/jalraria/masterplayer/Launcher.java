/*
 * Runs the app once under Robolectric against a local subtitle server, and prints the visible text
 * of the first screen and of the screen that it opens. Without the link property it lets
 * MainActivity's delayed start fire. With the property it launches MainActivity with content
 * extras and answers the language dialog through MainActivityTest.pick. Either way, it then builds
 * the started activity from the recorded intent and walks that activity's view tree.
 */
package com.jalraria.masterplayer;

import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.os.Environment;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.util.concurrent.TimeUnit;

import opensubtitles.stub.OpenSubtitlesServer;

/**
 * Starts the app here, from its launcher MainActivity under Robolectric (its host on these
 * machines), with the OpenSubtitles stand-in, and prints the text that each screen shows. Not a
 * test: `mvn -q test -Dtest=Launcher`, and, as another app would hand content in,
 * `-Dlink=URL -Dtitle=TITLE -Dlanguage=English|French|Spanish|Skip`.
 */
@RunWith(RobolectricTestRunner.class)
public class Launcher {

    @Test
    public void start() throws Exception {
        OpenSubtitlesServer server = new OpenSubtitlesServer(new File("stubs/opensubtitles/subtitles"));
        // Set before any activity is built, so anything that reads the property during start-up
        // gets the local server, on the port picked when it started.
        System.setProperty("opensubtitles.url", server.url());
        // Mounted storage and both permissions granted, so neither a storage check nor a
        // permission request stops the flow.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        String link = System.getProperty("link");
        MainActivity main;
        if (link == null) {
            main = Robolectric.buildActivity(MainActivity.class).setup().get();
            show("MainActivity", main.getWindow().getDecorView());
            // Runs the main looper's tasks that fall due in the next 2 seconds, which is enough
            // for the splash's delayed start.
            ShadowLooper.idleMainLooper(2, TimeUnit.SECONDS);
        } else {
            Intent content = new Intent().putExtra(Constants.CONTENT_URL, link)
                    .putExtra(Constants.CONTENT_NAME, System.getProperty("title")).putExtra(Constants.CONTENT_DESC, "");
            // The language defaults to English. pick waits, up to about 10 s, until an activity
            // start is recorded.
            main = MainActivityTest.pick(content, System.getProperty("language", "English"),
                    m -> shadowOf(m).peekNextStartedActivity() != null);
            System.out.println("toast: " + ShadowToast.getTextOfLatestToast());
        }
        // getNextStartedActivity removes the intent it returns. If nothing was started it is null,
        // and the next line then ends the run with an exception.
        Intent next = shadowOf(main).getNextStartedActivity();
        System.out.println("opened: " + next.getComponent().getClassName() + " " + next.getExtras());
        // The opened screen is built by class name from the same intent, so it receives the same
        // extras.
        Activity screen = Robolectric.buildActivity(
                Class.forName(next.getComponent().getClassName()).asSubclass(Activity.class), next).setup().get();
        // Runs what the new screen posted during setup before its text is read.
        ShadowLooper.idleMainLooper();
        show(screen.getLocalClassName(), screen.getWindow().getDecorView());
        server.stop();
    }

    private static void show(String screen, View view) {
        // Prints only TextViews that hold text, depth first; buttons and edit fields count, as
        // they extend TextView.
        if (view instanceof TextView && ((TextView) view).length() > 0)
            System.out.println(screen + ": " + view.getClass().getSimpleName() + " \"" + ((TextView) view).getText() + "\"");
        if (view instanceof ViewGroup)
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++)
                show(screen, ((ViewGroup) view).getChildAt(i));
    }
}
