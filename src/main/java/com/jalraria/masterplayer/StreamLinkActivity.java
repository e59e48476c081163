/*
 * A ViewPager with two pages, built by an anonymous FragmentPagerAdapter: index 0 is a
 * StreamLinkFragment, every other index a VideoFragment, each titled from a matching string
 * resource.
 */
package com.jalraria.masterplayer;

import android.os.Bundle;

import androidx.annotation.NonNull;
import androidx.appcompat.app.AppCompatActivity;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

/**
 * Main screen, opened after the splash: two titled pages, the stream link entry and the device's
 * videos.
 */
public class StreamLinkActivity extends AppCompatActivity {

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_stream_link);
        ViewPager pager = findViewById(R.id.pager);
        // With BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT, only the page on screen is resumed. The
        // neighbour that the pager keeps created stays started but not resumed.
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager(),
                FragmentPagerAdapter.BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT) {
            @NonNull
            @Override
            public Fragment getItem(int position) {
                // The manager calls getItem only for a page it holds no fragment for, so each call
                // must build a new instance. Any position but 0 gives the videos page, and
                // getCount keeps positions to 0 and 1.
                return position == 0 ? new StreamLinkFragment() : new VideoFragment();
            }

            @Override
            public int getCount() {
                return 2;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return getString(position == 0 ? R.string.stream_link : R.string.videos);
            }
        });
    }
}
