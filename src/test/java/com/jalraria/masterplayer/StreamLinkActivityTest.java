/*
 * Robolectric tests of the stream link screen: a typed link, and the list of device videos read
 * from a test ContentProvider registered under the media authority. MediaProvider answers queries
 * from an in-memory SQLite table, so the caller's projection, selection and sort order run as real
 * SQL. Each test registers the provider afresh and grants read permission. open builds the screen
 * and idles the main looper so its pages and list are ready.
 */
package com.jalraria.masterplayer;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.net.Uri;
import android.os.Looper;
import android.widget.EditText;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.jalraria.masterplayer.player.PlayerActivity;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class StreamLinkActivityTest {

    /** MediaStore's videos as a device holds them: rows in SQLite, queried with the caller's order. */
    public static class MediaProvider extends ContentProvider {
        /**
         * An in-memory database: create(null) gives one that lives only as long as this provider.
         */
        private SQLiteDatabase db;

        @Override
        public boolean onCreate() {
            db = SQLiteDatabase.create(null);
            // Columns named like MediaStore's title, duration, _data and date_added, so queries
            // that name those columns resolve here.
            db.execSQL("CREATE TABLE video (title TEXT, duration INTEGER, _data TEXT, date_added INTEGER)");
            // Durations are in milliseconds: 65000 is 1 min 5 s and 3725000 is 1 h 2 min 5 s. The
            // third row has no duration and the oldest date_added.
            db.execSQL("INSERT INTO video VALUES (?, ?, ?, ?), (?, ?, ?, ?), (?, ?, ?, ?)", new Object[]{
                    "Old clip", 65000, "/sdcard/old.mp4", 100, "New film", 3725000, "/sdcard/new.mp4", 200,
                    "No length", null, "/sdcard/nolength.mp4", 50});
            return true;
        }

        @Override
        public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
            // Only the projection, selection, arguments and order are passed on; the Uri is
            // ignored, so any media Uri reads this one table.
            return db.query("video", projection, selection, args, null, null, order);
        }

        // Read only: nothing else is called.
        @Override public String getType(Uri uri) { return null; }
        @Override public Uri insert(Uri uri, ContentValues values) { return null; }
        @Override public int delete(Uri uri, String selection, String[] args) { return 0; }
        @Override public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
    }

    @Before
    public void deviceVideos() {
        Robolectric.buildContentProvider(MediaProvider.class).create("media");
        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
    }

    private static StreamLinkActivity open() {
        StreamLinkActivity screen = Robolectric.buildActivity(StreamLinkActivity.class).setup().get();
        // Runs the pages' posted work before the test looks at them.
        shadowOf(Looper.getMainLooper()).idle();
        return screen;
    }

    @Test
    public void typedLinkOpensPlayerAndEmptyLinkShowsError() {
        StreamLinkActivity screen = open();
        EditText link = screen.findViewById(R.id.edt_name);
        screen.findViewById(R.id.btnPlayVideo).performClick();
        // A click with no link sets an error on the field and starts nothing.
        assertEquals("Enter Video Stream link", link.getError().toString());
        assertNull(shadowOf(screen).getNextStartedActivity());

        link.setText("http://example.com/movies/clip.mp4");
        screen.findViewById(R.id.btnPlayVideo).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("http://example.com/movies/clip.mp4", intent.getStringExtra(Constants.CONTENT_URL));
        // The name passed on is the link's last path segment.
        assertEquals("clip.mp4", intent.getStringExtra(Constants.CONTENT_NAME));
        assertEquals("Online Video", intent.getStringExtra(Constants.CONTENT_DESC));
    }

    private static void assertRow(RecyclerView list, int row, String title, String duration) {
        assertEquals(title, ((TextView) list.getChildAt(row).findViewById(R.id.title)).getText().toString());
        assertEquals(duration, ((TextView) list.getChildAt(row).findViewById(R.id.duration)).getText().toString());
    }

    @Test
    public void deviceVideosListNewestFirstAndTappedRowPlaysWithTheList() {
        StreamLinkActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        // All three rows are laid out, newest date_added first: 200, 100, 50.
        assertEquals(3, list.getChildCount());
        // 3725000 ms is 3725 s, shown with hours as 01:02:05; 65000 ms is 65 s, shown as 01:05
        // with no hours; a null duration shows as 00:00.
        assertRow(list, 0, "New film", "01:02:05");
        assertRow(list, 1, "Old clip", "01:05");
        assertRow(list, 2, "No length", "00:00");

        // Row 1 is Old clip, and its index in the list is passed on as POSITION.
        list.getChildAt(1).performClick();
        Intent intent = shadowOf(screen).getNextStartedActivity();
        assertEquals(PlayerActivity.class.getName(), intent.getComponent().getClassName());
        assertEquals("/sdcard/old.mp4", intent.getStringExtra(Constants.CONTENT_URL));
        assertEquals("Old clip", intent.getStringExtra(Constants.CONTENT_NAME));
        // The default of -1 makes a missing POSITION fail the check.
        assertEquals(1, intent.getIntExtra(Constants.POSITION, -1));
        // The tapped Video also goes as a Serializable extra, and the whole list goes as
        // Parcelables in display order.
        assertEquals("Old clip", ((Video) intent.getSerializableExtra(Constants.VIDEO_OBJ)).getTitle());
        ArrayList<Video> videos = intent.getParcelableArrayListExtra(Constants.VIDEO_LIST);
        assertEquals("New film", videos.get(0).getTitle());
    }

    @Test
    public void videosAreListedOnceReadPermissionIsGranted() {
        // Read permission is revoked before the screen opens, so the screen asks for it and lists
        // nothing.
        shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        StreamLinkActivity screen = open();
        RecyclerView list = screen.findViewById(R.id.recycler_view);
        assertEquals(0, list.getChildCount());
        ShadowActivity.PermissionsRequest request = shadowOf(screen).getLastRequestedPermission();
        assertEquals(Manifest.permission.READ_EXTERNAL_STORAGE, request.requestedPermissions[0]);

        shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE);
        // The result is delivered by hand after granting, as the system would deliver it once the
        // user allows.
        screen.onRequestPermissionsResult(request.requestCode, request.requestedPermissions,
                new int[]{PackageManager.PERMISSION_GRANTED});
        shadowOf(Looper.getMainLooper()).idle();
        // The list fills after the grant without reopening the screen.
        assertEquals(3, list.getChildCount());
    }
}
