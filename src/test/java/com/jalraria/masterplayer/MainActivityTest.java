/*
 * Robolectric tests of MainActivity's splash and of its subtitle path. Launched with content
 * extras, MainActivity asks for a language, fetches subtitles from the local server, saves the
 * chosen one and opens PlayerActivity with its path, or with an empty path when there is none.
 * pick answers the dialog and waits for the background work, and subtitle checks the saved file.
 * One server serves the whole class, and storage is reset to writable before each test.
 */
package com.jalraria.masterplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.AlertDialog;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.Environment;
import android.os.Looper;
import android.widget.TextView;

import androidx.viewpager.widget.ViewPager;

import com.github.wtekiela.opensub4j.response.SubtitleFile;
import com.jalraria.masterplayer.player.PlayerActivity;

import org.junit.AfterClass;
import org.junit.Before;
import org.junit.BeforeClass;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.IOException;
import java.lang.reflect.Constructor;
import java.lang.reflect.Field;
import java.lang.reflect.Method;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.Collections;
import java.util.List;
import java.util.concurrent.TimeUnit;
import java.util.function.Predicate;

import opensubtitles.stub.OpenSubtitlesServer;

@RunWith(RobolectricTestRunner.class)
public class MainActivityTest {
    /**
     * Started once for the whole class, on a port chosen when it starts.
     */
    private static OpenSubtitlesServer server;

    @BeforeClass
    public static void startServer() throws IOException {
        server = new OpenSubtitlesServer(new File("stubs/opensubtitles/subtitles"));
        System.setProperty("opensubtitles.url", server.url());
    }

    @AfterClass
    public static void stopServer() {
        server.stop();
    }

    @Before
    public void writableStorage() {
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
        // Only the write permission is granted here; refusedWritePermissionIsExplained revokes it.
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void splashOpensStreamLinkScreenWithBothPages() {
        MainActivity main = Robolectric.buildActivity(MainActivity.class).setup().get();
        // The splash is the content frame's first child, a TextView.
        TextView splash = (TextView) main.<android.view.ViewGroup>findViewById(android.R.id.content).getChildAt(0);
        assertEquals("MasterPlayer", splash.getText().toString());
        // Nothing is started before the delay has run.
        assertNull(shadowOf(main).getNextStartedActivity());
        // Advancing the main looper by 2 s fires the splash's delayed start; after that
        // MainActivity has opened the next screen and is finishing.
        ShadowLooper.idleMainLooper(2000, TimeUnit.MILLISECONDS);
        Intent next = shadowOf(main).getNextStartedActivity();
        assertEquals(StreamLinkActivity.class.getName(), next.getComponent().getClassName());
        assertTrue(main.isFinishing());

        StreamLinkActivity screen = Robolectric.buildActivity(StreamLinkActivity.class, next).setup().get();
        // Lets the pager create its fragments; with the default of one page off screen, both pages
        // exist, so the button and the list are both found.
        shadowOf(Looper.getMainLooper()).idle();
        ViewPager pager = screen.findViewById(R.id.pager);
        assertEquals("Stream link", pager.getAdapter().getPageTitle(0));
        assertEquals("Videos", pager.getAdapter().getPageTitle(1));
        assertNotNull(screen.findViewById(R.id.btnPlayVideo));
        assertNotNull(screen.findViewById(R.id.recycler_view));
    }

    private static Intent content(String title) {
        // Every content intent uses the same video link, which subtitle checks the player
        // received.
        return new Intent(Intent.ACTION_VIEW).putExtra(Constants.CONTENT_URL, "http://example.com/v.mp4")
                .putExtra(Constants.CONTENT_NAME, title).putExtra(Constants.CONTENT_DESC, "cover");
    }

    /** Launches MainActivity with the extras, picks a language, and idles until done holds or 10 s pass. */
    static MainActivity pick(Intent extras, String language, Predicate<MainActivity> done) throws InterruptedException {
        MainActivity main = Robolectric.buildActivity(MainActivity.class, extras).setup().get();
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        // The row index is the language's position in subtitlesLang, so the names passed in must
        // match that array exactly.
        shadowOf(dialog).clickOnItem(Arrays.asList(main.subtitlesLang).indexOf(language));
        // Up to 200 rounds of 50 ms, about 10 s in all: the sleep gives work off the main thread
        // time to finish, and idle then runs what it posted back.
        for (int i = 0; i < 200 && !done.test(main); i++) {
            Thread.sleep(50);
            shadowOf(Looper.getMainLooper()).idle();
        }
        return main;
    }

    /** The subtitle that the player was opened with: its text, or "" when there is none. */
    private static String subtitle(Intent extras, String language) throws Exception {
        // peekNextStartedActivity leaves the intent in place, so the next line can still take it.
        MainActivity main = pick(extras, language, m -> shadowOf(m).peekNextStartedActivity() != null);
        Intent intent = shadowOf(main).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://example.com/v.mp4", intent.getStringExtra(Constants.CONTENT_URL));
        String link = intent.getStringExtra(Constants.SUBTITLE_LINK);
        // An empty link means the player was opened without a subtitle.
        if (link.isEmpty())
            return link;
        File saved = new File(link);
        // The saved name is sub_ followed by digits and .srt, for example sub_17.srt. It must be
        // the only file in its folder, so a run that follows an earlier one shows that the older
        // file was removed.
        assertTrue(saved.getName().matches("sub_\\d+\\.srt"));
        assertEquals(1, saved.getParentFile().listFiles().length);
        return new String(Files.readAllBytes(saved.toPath()));
    }

    @Test
    public void chosenLanguageSubtitleIsSavedAloneAndHandedToPlayer() throws Exception {
        // Two runs in a row; each must find its own language's text.
        assertTrue(subtitle(content("Sintel"), "English").contains("looking for a dragon"));
        assertTrue(subtitle(content("Sintel"), "French").contains("cherche un dragon"));
    }

    @Test
    public void seasonIsSearchedBySeasonNameSeasonAndEpisode() throws Exception {
        // The expected text comes from the Night Watch episode, so the search must use the season
        // name and numbers rather than the episode title.
        Intent season = content("Episode two").putExtra(Constants.IS_SEASON, true)
                .putExtra(Constants.SEASON_NAME, "Night Watch")
                .putExtra(Constants.SEASON_NUMBER, "1").putExtra(Constants.EPISODE_NUMBER, "2");
        assertTrue(subtitle(season, "English").contains("Previously, on Night Watch"));
    }

    @Test
    public void skipNoHitAndEmptyDownloadPlayWithoutSubtitle() throws Exception {
        // Skip opens the player at once with an empty link.
        assertEquals("", subtitle(content("Sintel"), "Skip"));
        // A title the server has no file for gives no hits, which shows the No Subs found toast.
        assertEquals("", subtitle(content("Unknown film"), "English"));
        assertEquals("No Subs found", ShadowToast.getTextOfLatestToast());

        // A download whose data doesn't decode has no content.
        MainActivity main = Robolectric.buildActivity(MainActivity.class, content("Sintel")).setup().get();
        // A SubtitleFile whose encodedContent is set to empty through reflection.
        SubtitleFile empty = new SubtitleFile();
        Field data = SubtitleFile.class.getDeclaredField("encodedContent");
        data.setAccessible(true);
        data.set(empty, "");
        // DownloadSubTitle's constructor takes the activity. onPostExecute is called directly with
        // the one file, without any background step.
        Constructor<?> task = Class.forName(MainActivity.class.getName() + "$DownloadSubTitle").getDeclaredConstructor(MainActivity.class);
        task.setAccessible(true);
        Method onPostExecute = task.getDeclaringClass().getDeclaredMethod("onPostExecute", List.class);
        onPostExecute.setAccessible(true);
        onPostExecute.invoke(task.newInstance(main), Collections.singletonList(empty));
        // The player must still open, with an empty link.
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra(Constants.SUBTITLE_LINK));
    }

    @Test
    public void readOnlyStorageSaysNotAvailable() throws Exception {
        // With storage read-only, the subtitle is not saved: a Not available toast shows and the
        // player opens without a subtitle.
        ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED_READ_ONLY);
        // m -> true ends the wait at once. The checks below still pass, so the storage check and
        // the player start both happen on the main thread before pick returns.
        MainActivity main = pick(content("Sintel"), "English", m -> true);
        assertEquals("Not available", ShadowToast.getTextOfLatestToast());
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra(Constants.SUBTITLE_LINK));
    }

    @Test
    public void refusedWritePermissionIsExplained() throws Exception {
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.WRITE_EXTERNAL_STORAGE);
        // Waits until a permission request has been recorded.
        MainActivity main = pick(content("Sintel"), "English", m -> shadowOf(m).getLastRequestedPermission() != null);
        assertEquals(MainActivity.REQUEST_WRITE_STORAGE, shadowOf(main).getLastRequestedPermission().requestCode);
        // The test delivers the answer itself, as if the user had refused.
        main.onRequestPermissionsResult(MainActivity.REQUEST_WRITE_STORAGE,
                new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE}, new int[]{PackageManager.PERMISSION_DENIED});
        // Only the start of the explanation is checked.
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("The app was not allowed to write to your storage"));
        assertEquals("", shadowOf(main).getNextStartedActivity().getStringExtra(Constants.SUBTITLE_LINK));
    }
}
