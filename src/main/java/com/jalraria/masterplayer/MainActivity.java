/*
 * Acts as a splash screen that moves on to StreamLinkActivity after a delay. When it is launched
 * with URL, name and description extras, it instead asks for a subtitle language and then opens
 * PlayerActivity. After a language is picked, handleIntentExtra copies the extras into fields, and
 * DownloadSubTitle searches the OpenSubtitles service in the background using those fields. A
 * found subtitle is held in subtitlesText across the storage-permission round trip, written to a
 * file by saveFile, and its path is handed on. The skip, no-result, no-storage, denied-permission
 * and failed-write paths all end in handleIntent, which starts the player and finishes this
 * activity.
 */
package com.jalraria.masterplayer;

import android.Manifest;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.view.WindowManager;
import android.widget.Toast;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.github.wtekiela.opensub4j.api.OpenSubtitlesClient;
import com.github.wtekiela.opensub4j.impl.OpenSubtitlesClientImpl;
import com.github.wtekiela.opensub4j.response.SubtitleFile;
import com.github.wtekiela.opensub4j.response.SubtitleInfo;
import com.jalraria.masterplayer.player.PlayerActivity;
import com.jalraria.masterplayer.utils.DirectoryCleaner;
import com.jalraria.masterplayer.utils.HelpingClass;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.net.URL;
import java.util.List;

public class MainActivity extends AppCompatActivity {

    /**
     * Request code that ties the request made in requestPermission to the matching case in
     * onRequestPermissionsResult.
     */
    public static final int REQUEST_WRITE_STORAGE = 112;
    /**
     * Delay in milliseconds (2000 is two seconds) before a launch without extras moves on to
     * StreamLinkActivity.
     */
    private static final int SPLASH_DURATION = 2000;
    private String contentURL;
    private String contentName;
    private String contentDesc;

    private String seasonName;
    private String episodeNo;
    private String seasonNo;
    /**
     * Only handleIntentExtra sets this to true, for season content. DownloadSubTitle reads it,
     * along with seasonNo and episodeNo, to choose the search term and the search form.
     */
    private boolean isSeason;
    /**
     * Name of the app-specific external folder that saveFile writes into.
     */
    private String filepath = "MoviePlayerSubtitles";
    /**
     * Holds the downloaded subtitle bytes between onPostExecute and saveFile, because a permission
     * request can put the save off until onRequestPermissionsResult.
     */
    private byte[] subtitlesText;
    private File myExternalFile;
    /**
     * Dialog labels. The click handler matches on the label text, so each label must stay equal to
     * the string tested there.
     */
    final String[] subtitlesLang = new String[]{"Spanish","French","English","Skip"};
    /**
     * Language code for the search. An empty string means no subtitle, and the download is
     * skipped.
     */
    private String subLang ="eng";


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN,
                WindowManager.LayoutParams.FLAG_FULLSCREEN);


        // All three extras must be present to take the subtitle path; otherwise the activity acts
        // as a timed splash.
        if(getIntent().hasExtra(Constants.CONTENT_URL) && getIntent().
                hasExtra(Constants.CONTENT_NAME) && getIntent().hasExtra(Constants.CONTENT_DESC)){

                selectSubLang();

        }else {

            // Posted on a Handler so the layout shows for SPLASH_DURATION before finish() removes
            // this activity from the back stack.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    startActivity(new Intent(MainActivity.this, StreamLinkActivity.class));
                    finish();

                }
            }, SPLASH_DURATION);

        }

    }

    /**
     * Starts the player with the fields that handleIntentExtra set and with subLink, which is an
     * empty string when there is no subtitle file, then finishes this activity.
     */
    private void handleIntent(String subLink) {

        Intent intent = new Intent(this, PlayerActivity.class);
        intent.putExtra(Constants.CONTENT_URL, contentURL);
        intent.putExtra(Constants.CONTENT_NAME, contentName);
        intent.putExtra(Constants.CONTENT_DESC, contentDesc);
        intent.putExtra(Constants.SUBTITLE_LINK, subLink);

        startActivity(intent);
        finish();

    }

    /**
     * The dialog can't be cancelled, so nothing continues until the user picks a language or Skip.
     * Each choice sets subLang, then calls handleIntentExtra.
     */
    private void selectSubLang() {
        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setTitle("Select Subtitle Language");
        builder.setItems(subtitlesLang, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {

                if ("Spanish".equals(subtitlesLang[which])) {
                    subLang="spa";
                    handleIntentExtra();

                } else if ("French".equals(subtitlesLang[which])) {
                    subLang="fra";
                    handleIntentExtra();

                } else if ("English".equals(subtitlesLang[which])) {
                    subLang="eng";
                    handleIntentExtra();

                } else if ("Skip".equals(subtitlesLang[which])) {
                    subLang="";
                    handleIntentExtra();


                }

            }
        });

        builder.setCancelable(false);
        builder.show();

    }

    /**
     * Must run before the download starts, since DownloadSubTitle and handleIntent read the fields
     * it fills. Season content is searched by SEASON_NAME, other content by CONTENT_NAME.
     */
    private void handleIntentExtra() {

        if(getIntent().getBooleanExtra(Constants.IS_SEASON,false)) {
            contentURL = getIntent().getStringExtra(Constants.CONTENT_URL);
            contentName = getIntent().getStringExtra(Constants.CONTENT_NAME);
            contentDesc = getIntent().getStringExtra(Constants.CONTENT_DESC);
            seasonName = getIntent().getStringExtra(Constants.SEASON_NAME);
            seasonNo = getIntent().getStringExtra(Constants.SEASON_NUMBER);
            episodeNo = getIntent().getStringExtra(Constants.EPISODE_NUMBER);
            isSeason=true;

        }
        else {

            contentURL = getIntent().getStringExtra(Constants.CONTENT_URL);
            contentName = getIntent().getStringExtra(Constants.CONTENT_NAME);
            contentDesc = getIntent().getStringExtra(Constants.CONTENT_DESC);

        }

        // A download needs both a language and writable external storage. If either is missing,
        // the player opens with no subtitle.
        if(subLang.length()>0) {
            if (HelpingClass.isExternalStorageAvailable() && !HelpingClass.isExternalStorageReadOnly()) {

                DownloadSubTitle task = new DownloadSubTitle();
                if(isSeason)
                    task.execute(seasonName);
                else
                    task.execute(contentName);

            } else {
                Toast.makeText(this, "Not available", Toast.LENGTH_LONG).show();
                handleIntent("");
            }

        }else
            handleIntent("");


    }

    /**
     * Searches and downloads on a background thread, then returns to the main thread in
     * onPostExecute to save the file or move on without one.
     */
    private class DownloadSubTitle extends AsyncTask<String, String, List<SubtitleFile>> {

        @Override
        protected void onPreExecute() {
            super.onPreExecute();

        }

        /**
         * Returns the files of the first search hit, or null when nothing matches or any step
         * throws, because the catch leaves subtitles null.
         */
        @Override
        protected List<SubtitleFile> doInBackground(String... params) {
            List<SubtitleFile> subtitles = null;

            try {
                // The server is a setting (system property) so that runs off the internet can point it elsewhere.
                URL url = new URL(System.getProperty("opensubtitles.url", "https://api.opensubtitles.org:443/xml-rpc"));
                OpenSubtitlesClient api = new OpenSubtitlesClientImpl(url);
                api.serverInfo();

                api.login("subs.user@mail.example", "PASSWORD_PLACEHOLDER", "en", "TemporaryUserAgent");

                List<SubtitleInfo> list;

                // Season searches pass seasonNo and episodeNo; movie searches pass empty strings
                // for both.
                if (isSeason)
                    list = api.searchSubtitles(subLang,params[0],seasonNo,episodeNo);
                else
                    list = api.searchSubtitles(subLang,params[0],"","");


                if (list.size() > 0) {

                    // Only the first match is downloaded.
                    subtitles = api.downloadSubtitles(list.get(0).getSubtitleFileId());

                }


            } catch (Exception e) {
                e.printStackTrace();
            }
            return subtitles;
        }

        @Override
        protected void onPostExecute(List<SubtitleFile> result) {
            super.onPostExecute(result);
            // A download that doesn't decode has null content and plays without a subtitle.
            if (result != null && result.size() > 0 && result.get(0).getContent().getContent() != null) {

                subtitlesText = result.get(0).getContent().getContent().getBytes();

                // requestPermission returns false after it asks, and the save then continues in
                // onRequestPermissionsResult.
                if (requestPermission(MainActivity.this))
                    saveFile();

            }else {
                Toast.makeText(MainActivity.this,"No Subs found",Toast.LENGTH_LONG).show();
                handleIntent("");

            }

        }
    }

    /**
     * Runs DirectoryCleaner on the folder, writes subtitlesText to a new sub_<milliseconds>.srt
     * file, and passes that file's absolute path to the player. The timestamp keeps file names
     * distinct between saves.
     */
    private void saveFile() {

        try {
            File folder = getExternalFilesDir(filepath);

            DirectoryCleaner cleaner = new DirectoryCleaner(folder);
            cleaner.clean();

            myExternalFile = new File(folder, "sub_" + System.currentTimeMillis() + ".srt");

            // try-with-resources closes the stream even when write throws; the IOException then
            // reaches the outer catch.
            try (FileOutputStream fos = new FileOutputStream(myExternalFile)) {
                fos.write(subtitlesText);
            }



            handleIntent(myExternalFile.getAbsolutePath());

        } catch (IOException e) {
            e.printStackTrace();
            // Without the file the player still opens, with no subtitle.
            handleIntent("");
        }

    }

    /**
     * Returns true only when write permission is already granted. Otherwise it starts the system
     * request with REQUEST_WRITE_STORAGE and returns false.
     */
    private boolean requestPermission(Activity context) {

        boolean hasPermission = (ContextCompat.checkSelfPermission(context,
                Manifest.permission.WRITE_EXTERNAL_STORAGE) ==
                PackageManager.PERMISSION_GRANTED);

        if (!hasPermission) {
            ActivityCompat.requestPermissions(context,
                    new String[]{Manifest.permission.WRITE_EXTERNAL_STORAGE},
                    REQUEST_WRITE_STORAGE);
            return false;
        }

        return true;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);

        // Only REQUEST_WRITE_STORAGE is handled here. An empty grantResults counts as a denial.
        switch (requestCode) {
            case REQUEST_WRITE_STORAGE:
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {

                    saveFile();

                } else {

                    Toast.makeText(this, "The app was not allowed to " +
                            "write to your storage. Hence, it cannot function properly. " +
                            "Please consider granting it this permission", Toast.LENGTH_LONG).show();
                    handleIntent("");
                }
                break;
        }
    }

}
