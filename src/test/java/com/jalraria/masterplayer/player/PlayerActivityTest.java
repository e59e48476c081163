/*
 * Robolectric tests of PlayerActivity's two paths. With a link and a subtitle file, the test
 * supplies its own prepared MediaPlayer to check that the subtitle track is added and selected.
 * With a list of two videos, it clicks the media controller's own next and previous buttons. open
 * builds the activity through its whole start-up from an intent, and shown reads a TextView's text
 * by id.
 */
package com.jalraria.masterplayer.player;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.media.MediaPlayer;
import android.net.Uri;
import android.view.View;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import com.jalraria.masterplayer.Constants;
import com.jalraria.masterplayer.R;
import com.jalraria.masterplayer.Video;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowMediaPlayer;
import org.robolectric.shadows.util.DataSource;
import org.robolectric.util.ReflectionHelpers;

import java.io.File;
import java.util.ArrayList;

@RunWith(RobolectricTestRunner.class)
public class PlayerActivityTest {

    private static PlayerActivity open(Intent intent) {
        return Robolectric.buildActivity(PlayerActivity.class, intent).setup().get();
    }

    private static String shown(PlayerActivity player, int id) {
        return ((TextView) player.findViewById(id)).getText().toString();
    }

    @Test
    public void playsLinkWithItsSubtitleTrackSelected() throws Exception {
        String link = "http://example.com/Sintel.mp4";
        // An .srt from the folder OpenSubtitlesServer serves, given as an absolute path, as a
        // saved file would be.
        String srt = new File("stubs/opensubtitles/subtitles/eng/Sintel.srt").getAbsolutePath();
        PlayerActivity player = open(new Intent().putExtra(Constants.CONTENT_URL, link)
                .putExtra(Constants.CONTENT_NAME, "Sintel").putExtra(Constants.SUBTITLE_LINK, srt));
        VideoView video = player.findViewById(R.id.video_view);
        assertEquals(link, shadowOf(video).getVideoPath());
        assertEquals("Sintel", shown(player, R.id.txt_title));

        // ShadowMediaPlayer prepares only a data source it has media info for; here that source is
        // 60000 ms long and prepares with no delay.
        ShadowMediaPlayer.addMediaInfo(DataSource.toDataSource(link), new ShadowMediaPlayer.MediaInfo(60000, 0));
        MediaPlayer mediaPlayer = new MediaPlayer();
        mediaPlayer.setDataSource(link);
        mediaPlayer.prepare();
        // The VideoView's own player is bypassed: the activity's prepared listener runs on this
        // MediaPlayer, which loadSubtitle then works on.
        shadowOf(video).getOnPreparedListener().onPrepared(mediaPlayer);
        MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
        // The single track is the added timed text source, and its index 0 is the selected one.
        assertEquals(1, tracks.length);
        assertEquals(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT, tracks[0].getTrackType());
        assertEquals(0, mediaPlayer.getSelectedTrack(MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT));
    }

    @Test
    public void nextAndPreviousMoveThroughTheListAndStopAtItsEnds() {
        ArrayList<Video> list = new ArrayList<>();
        for (String name : new String[]{"a", "b"}) {
            Video video = new Video();
            video.setTitle(name);
            video.setVideoUri(Uri.parse("/sdcard/" + name + ".mp4"));
            list.add(video);
        }
        PlayerActivity player = open(new Intent().putExtra(Constants.CONTENT_URL, "/sdcard/a.mp4")
                .putExtra(Constants.CONTENT_NAME, "a").putExtra(Constants.POSITION, 0)
                .putParcelableArrayListExtra(Constants.VIDEO_LIST, list));
        VideoView video = player.findViewById(R.id.video_view);
        // The controller and its buttons are private fields of the platform classes, read by
        // reflection under their platform field names.
        MediaController controller = ReflectionHelpers.getField(video, "mMediaController");
        View next = ReflectionHelpers.getField(controller, "mNextButton");
        View prev = ReflectionHelpers.getField(controller, "mPrevButton");

        // At index 0, previous goes nowhere, so the title stays a.
        prev.performClick();
        assertEquals("a", shown(player, R.id.txt_title));
        next.performClick();
        assertEquals("b", shown(player, R.id.txt_title));
        assertEquals("/sdcard/b.mp4", shadowOf(video).getVideoPath());
        // At the last index, next goes nowhere.
        next.performClick();
        assertEquals("b", shown(player, R.id.txt_title));
        prev.performClick();
        assertEquals("a", shown(player, R.id.txt_title));
        // Back at index 0, the path is the first video's, which shows that move plays from the
        // list.
        assertEquals("/sdcard/a.mp4", shadowOf(video).getVideoPath());
    }
}
