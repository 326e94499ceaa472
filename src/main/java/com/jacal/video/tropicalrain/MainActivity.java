/*
 * Attaches a ViewPager to an adapter that builds each page fragment on demand by position and
 * takes page titles from the page_titles string array.
 */
package com.jacal.video.tropicalrain;

import android.os.Bundle;

import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentPagerAdapter;
import androidx.viewpager.widget.ViewPager;

import wallpaper.AppListFragment;
import wallpaper.GalleryFragment;
import wallpaper.MainFragment;

/**
 * The start: pages through the home tab, the gallery and the list of more apps.
 */
public class MainActivity extends FragmentActivity {

    /**
     * Public so that callers and tests can read or switch the current page; null until onCreate
     * runs.
     */
    public ViewPager viewPager;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_main);
        viewPager = findViewById(R.id.viewPager);
        viewPager.setAdapter(new PagesAdapter(getSupportFragmentManager()));
    }

    private class PagesAdapter extends FragmentPagerAdapter {

        PagesAdapter(FragmentManager fragmentManager) {
            // Only the page on screen reaches the resumed state; neighbouring pages the pager
            // keeps alive stay merely started.
            super(fragmentManager, BEHAVIOR_RESUME_ONLY_CURRENT_FRAGMENT);
        }

        @Override
        public Fragment getItem(int position) {
            switch (position) {
                case 0:
                    return new MainFragment();
                case 1:
                    return GalleryFragment.newInstance();
                // Any position other than 0 and 1 lands here; getCount keeps positions to 0, 1 or
                // 2.
                default:
                    return new AppListFragment();
            }
        }

        @Override
        public int getCount() {
            return 3;
        }

        @Override
        public CharSequence getPageTitle(int position) {
            // Indexed by position, so the array needs at least three entries or this throws.
            return getResources().getStringArray(R.array.page_titles)[position];
        }
    }
}
