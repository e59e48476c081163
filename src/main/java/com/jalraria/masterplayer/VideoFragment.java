/*
 * Lists the device's videos from MediaStore, newest first, and opens PlayerActivity for a tapped
 * row. It sends that video, its index and the whole list. onCreateView sets up the RecyclerView,
 * then loads the list at once if read permission is already granted, or requests it;
 * onRequestPermissionsResult loads it after a grant. Each load replaces the static mVideoList,
 * rebuilds the adapter and attaches the click handler. Ads are set up after the list step, and
 * createListeners runs last, using the interstitial that handleAds just created.
 */
package com.jalraria.masterplayer;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.ContentResolver;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.net.Uri;
import android.os.Bundle;
import android.provider.MediaStore;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DefaultItemAnimator;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.jalraria.masterplayer.player.PlayerActivity;

import java.util.ArrayList;

public class VideoFragment extends Fragment {
   RecyclerView mRecyclerView;
    /**
     * Public and static, so it outlives this fragment instance; it is the same list the adapter
     * shows and the player receives.
     */
    public static ArrayList<Video> mVideoList;
    Video video;
    VideoAdapter mAdapter;
    private AdView mAdView;
    private InterstitialAd mInterstitialAd;

    /**
     * Request code matched in onRequestPermissionsResult. A denial leaves the RecyclerView with no
     * adapter.
     */
    public static final int PERMISSION_READ = 0;


    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_videos,container,false);

        mRecyclerView = view.findViewById(R.id.recycler_view);
        mRecyclerView.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL,false));
        mRecyclerView.setItemAnimator(new DefaultItemAnimator());
        mAdView = view.findViewById(R.id.adView);


        // MediaStore needs the read permission; without it the list comes once it is granted.
        if (ContextCompat.checkSelfPermission(requireContext(), Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED)
            videoList();
        else
            requestPermissions(new String[]{Manifest.permission.READ_EXTERNAL_STORAGE}, PERMISSION_READ);
        handleAds();
        createListeners();

        return view;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        if (requestCode == PERMISSION_READ && grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED)
            videoList();
    }

    /**
     * Starts a fresh list before querying, so repeated loads don't add duplicate rows.
     */
    public  void videoList(){

        mVideoList = new ArrayList<>();
        getVideos();


    }

    public void getVideos(){


        ContentResolver resolver = null;
        Cursor cursor = null;

        // Without an attached context there is no resolver and no cursor, so the loop is skipped
        // and the adapter gets an empty list.
        if (getContext() != null)
        resolver = getContext().getContentResolver();

        if (resolver != null)
        cursor = resolver.query(MediaStore.Video.Media.EXTERNAL_CONTENT_URI,null,null,null, MediaStore.Video.Media.DATE_ADDED+" DESC");

        // moveToFirst returns false on an empty result, so no Video is built.
        if (cursor!= null && cursor.moveToFirst()){

            do {
                String videoName = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.TITLE));
                // A null or empty DURATION reads as 0.
                long videoDuration = cursor.getLong(cursor.getColumnIndex(MediaStore.Video.Media.DURATION));
                // DATA holds the file path, which becomes the Video's URI and later the player's
                // CONTENT_URL.
                String videoPath = cursor.getString(cursor.getColumnIndex(MediaStore.Video.Media.DATA));

                video = new Video();
                video.setTitle(videoName);
                video.setVideoUri(Uri.parse(videoPath));
                video.setDuration(timeConversion(videoDuration));


                mVideoList.add(video);

            } while (cursor.moveToNext());

        }
        if (cursor != null){
            cursor.close();
        }
        mAdapter = new VideoAdapter(getContext(),mVideoList);
        mRecyclerView.setAdapter(mAdapter);
        mAdapter.setListener((v, position) -> {
            // NO_POSITION is -1; such a tap is dropped rather than used as a list index.
            if (position == RecyclerView.NO_POSITION)
                return;

            Intent intent = new Intent(getActivity(), PlayerActivity.class);
            // CONTENT_DESC carries the duration text here.
            intent.putExtra(Constants.CONTENT_URL, mVideoList.get(position).getVideoUri().toString());
            intent.putExtra(Constants.CONTENT_NAME, mVideoList.get(position).getTitle());
            intent.putExtra(Constants.CONTENT_DESC, mVideoList.get(position).getDuration());
            intent.putExtra(Constants.POSITION, position);
            // putParcelableArrayListExtra requires Video to be Parcelable, and putSerializable for
            // VIDEO_OBJ requires it to be Serializable.
            intent.putParcelableArrayListExtra(Constants.VIDEO_LIST, mVideoList);
            intent.putExtra("Data2",1);

            Bundle bundle = new Bundle();
            bundle.putSerializable(Constants.VIDEO_OBJ, mVideoList.get(position));
            intent.putExtras(bundle);

            startActivity(intent);
        });



    }

    /**
     * Formats a millisecond count as HH:MM:SS once it reaches an hour, otherwise as MM:SS. For
     * 3,725,000 ms: hrs = 1, mns = 62 % 60 = 2, scs = 5000 / 1000 = 5, giving "01:02:05". 125,000
     * ms gives "02:05".
     */
    @SuppressLint("DefaultLocale")
    public String timeConversion(long value) {

        // The cast expects a duration that fits in an int count of milliseconds.
        int dur = (int) value;

        int hrs = (dur / 3600000);
        int mns = (dur / 60000) % 60;
        int scs = dur % 60000 / 1000;

        String timerStr;

        if (hrs > 0) {
            timerStr = String.format("%02d:%02d:%02d", hrs,mns,scs);
        }else
            timerStr = String.format("%02d:%02d", mns,scs);

        return timerStr;

    }

    /**
     * Runs once, from onCreateView, right after handleAds. The interstitial is shown only if
     * isLoaded() is already true at that moment, and none of its callbacks act.
     */
    private void createListeners() {

            if (mInterstitialAd.isLoaded()) {
                mInterstitialAd.show();
                mInterstitialAd.setAdListener(new AdListener() {
                    @Override
                    public void onAdClosed() {

                    }

                    @Override
                    public void onAdFailedToLoad(int i) {

                    }

                    @Override
                    public void onAdLoaded() {

                    }

                    @Override
                    public void onAdClicked() {

                    }

                    @Override
                    public void onAdLeftApplication() {

                    }

                    @Override
                    public void onAdOpened() {

                    }
                });

            }
    }

    private void handleAds() {

        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        if (getActivity() != null) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.FullScreen_LIVE));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }

}
