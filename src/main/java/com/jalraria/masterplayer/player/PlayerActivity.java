/*
 * Plays one video in a VideoView with a MediaController, and shows its title and, when a subtitle
 * file is given, the current cue in text views. onCreate reads the launch extras and starts the
 * first video. When a list is passed, the controller's buttons call move, which updates the index
 * and calls play. The prepared listener runs loadSubtitle each time a source becomes ready, so it
 * reads subtitleLink as it stands at that moment.
 */
package com.jalraria.masterplayer.player;

import android.media.MediaPlayer;
import android.os.Bundle;
import android.widget.MediaController;
import android.widget.TextView;
import android.widget.VideoView;

import androidx.appcompat.app.AppCompatActivity;

import com.jalraria.masterplayer.Constants;
import com.jalraria.masterplayer.R;
import com.jalraria.masterplayer.Video;

import java.io.IOException;
import java.util.ArrayList;

/**
 * Plays CONTENT_URL (a file path or a link) with its name and, when SUBTITLE_LINK names a file,
 * its SubRip cues. Opened with VIDEO_LIST and POSITION, next and previous move through that list.
 */
public class PlayerActivity extends AppCompatActivity {
    private VideoView videoView;
    private TextView txtTitle;
    private TextView txtSubtitle;
    private ArrayList<Video> videoList;
    /**
     * Index in videoList of the video now playing; after onCreate only move changes it.
     */
    private int position;
    /**
     * move clears this, so a subtitle given at launch applies only to the first video.
     */
    private String subtitleLink;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_player);
        videoView = findViewById(R.id.video_view);
        txtTitle = findViewById(R.id.txt_title);
        txtSubtitle = findViewById(R.id.txt_subtitle);

        MediaController mediaController = new MediaController(this);
        mediaController.setAnchorView(videoView);
        videoView.setMediaController(mediaController);
        videoView.setOnPreparedListener(this::loadSubtitle);

        videoList = getIntent().getParcelableArrayListExtra(Constants.VIDEO_LIST);
        position = getIntent().getIntExtra(Constants.POSITION, 0);
        // The next listener comes first in setPrevNextListeners, so next adds one and previous
        // subtracts one; for example, at 0 in a list of 2, next plays index 1.
        if (videoList != null)
            mediaController.setPrevNextListeners(v -> move(position + 1), v -> move(position - 1));

        subtitleLink = getIntent().getStringExtra(Constants.SUBTITLE_LINK);
        play(getIntent().getStringExtra(Constants.CONTENT_URL), getIntent().getStringExtra(Constants.CONTENT_NAME));
    }

    /** Plays the list's video at index to; past either end nothing moves. */
    private void move(int to) {
        // With 2 videos, for example, a target of 2 or -1 leaves position, subtitleLink and the
        // playing video as they were.
        if (to < 0 || to >= videoList.size())
            return;
        position = to;
        subtitleLink = null;
        play(videoList.get(to).getVideoUri().toString(), videoList.get(to).getTitle());
    }

    private void play(String url, String name) {
        txtTitle.setText(name);
        // Clears any cue left over from the previous video.
        txtSubtitle.setText("");
        videoView.setVideoPath(url);
        videoView.start();
    }

    /** Adds the subtitle file as a timed text track once the video is prepared. */
    private void loadSubtitle(MediaPlayer mediaPlayer) {
        if (subtitleLink == null || subtitleLink.isEmpty())
            return;
        try {
            mediaPlayer.addTimedTextSource(subtitleLink, MediaPlayer.MEDIA_MIMETYPE_TEXT_SUBRIP);
            MediaPlayer.TrackInfo[] tracks = mediaPlayer.getTrackInfo();
            // Every timed text track found is selected in turn, which includes the one just added.
            for (int i = 0; i < tracks.length; i++) {
                if (tracks[i].getTrackType() == MediaPlayer.TrackInfo.MEDIA_TRACK_TYPE_TIMEDTEXT)
                    mediaPlayer.selectTrack(i);
            }
            // A null cue clears the shown text.
            mediaPlayer.setOnTimedTextListener((player, text) -> txtSubtitle.setText(text == null ? "" : text.getText()));
        } catch (IOException e) {
            // A subtitle that can't be added leaves the video playing without cues.
            e.printStackTrace();
        }
    }
}
