/*
 * Lets the user type a stream link and play it in PlayerActivity, with a banner ad and an optional
 * interstitial shown first. onCreate starts the Mobile Ads SDK. onCreateView binds the views and
 * calls handleAds before createListeners, so the interstitial load has already been requested when
 * the button is wired. On a tap with text present, a loaded interstitial is shown and the player
 * opens when it closes; if none is loaded, the player opens at once.
 */
package com.jalraria.masterplayer;

import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.EditText;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.initialization.InitializationStatus;
import com.google.android.gms.ads.initialization.OnInitializationCompleteListener;
import com.jalraria.masterplayer.player.PlayerActivity;

public class StreamLinkFragment extends Fragment {
    private Button btnSubmit;
    private EditText edtLink;
    private AdView mAdView;
    /**
     * Created only in handleAds, when the fragment has an activity. The click handler reads it to
     * decide whether to show an ad first.
     */
    private InterstitialAd mInterstitialAd;

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view  = inflater.inflate(R.layout.fragment_stream, container, false);
        btnSubmit = view.findViewById(R.id.btnPlayVideo);
        edtLink = view.findViewById(R.id.edt_name);
        mAdView = view.findViewById(R.id.adView);
        handleAds();
        createListeners();
        return view;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        MobileAds.initialize(getActivity(), new OnInitializationCompleteListener() {
            @Override
            public void onInitializationComplete(InitializationStatus initializationStatus) {
            }
        });
    }

    private void createListeners() {
        btnSubmit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty field only sets an error on the input; nothing is launched.
                if (edtLink.getText().length() > 0){

                    if (mInterstitialAd.isLoaded()) {
                            mInterstitialAd.show();
                            // The listener is attached right after show(). Only onAdClosed acts,
                            // by opening the player; the other callbacks do nothing.
                            mInterstitialAd.setAdListener(new AdListener() {
                                @Override
                                public void onAdClosed() {
                                    handleListener();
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

                        }else {
                        handleListener();
                    }

                }else {
                    edtLink.setError("Enter Video Stream link");
                }
            }
        });
    }

    /**
     * The video name is the text after the last '/': "a/b/clip.mp4" gives "clip.mp4". With no '/',
     * lastIndexOf returns -1, so the whole link is used. The description is fixed text, and no
     * subtitle extra is sent.
     */
    private void handleListener() {

        String link = edtLink.getText().toString();
        String videoName = link.substring(link.lastIndexOf('/')+1);

        Intent intent = new Intent(getActivity(), PlayerActivity.class);
        intent.putExtra(Constants.CONTENT_URL,link);
        intent.putExtra(Constants.CONTENT_NAME,videoName);
        intent.putExtra(Constants.CONTENT_DESC,"Online Video");
        startActivity(intent);
    }

    private void handleAds() {

        // The banner and the interstitial each get their own request. The interstitial's unit id
        // comes from the FullScreen_LIVE string resource.
        AdRequest request = new AdRequest.Builder().build();
        mAdView.loadAd(request);
        if (getActivity() != null) {
            mInterstitialAd = new InterstitialAd(getActivity());
            mInterstitialAd.setAdUnitId(getResources().getString(R.string.FullScreen_LIVE));
            mInterstitialAd.loadAd(new AdRequest.Builder().build());
        }
    }


}
