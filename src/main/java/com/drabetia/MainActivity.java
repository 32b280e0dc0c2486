/*
 * Entry screen. It loads saved preferences, and while the Intro flag is set it starts the slide
 * intro and finishes. Otherwise it fills a ViewPager whose page count and titles come from the
 * main_pages string array and whose pages are built by position.
 */
package com.drabetia;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentPagerAdapter;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;

import com.drabetia.intro.Activity_ScreenSlide;

/**
 * Start screen. Until the intro is done it opens the intro; afterwards it shows the connection,
 * demo, settings and about pages.
 */
public class MainActivity extends AppCompatActivity {

    private final Ayarlar ayar = new Ayarlar();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        ayar.loadSavedPreferences(this);
        if (ayar.Intro) {
            startActivity(new Intent(this, Activity_ScreenSlide.class));
            // Finishing keeps this screen off the back stack, and the return skips the layout and
            // pager setup.
            finish();
            return;
        }
        setContentView(R.layout.activity_main);
        final String[] titles = getResources().getStringArray(R.array.main_pages);
        ViewPager pager = (ViewPager) findViewById(R.id.viewPager);
        pager.setAdapter(new FragmentPagerAdapter(getSupportFragmentManager()) {
            @Override
            public Fragment getItem(int position) {
                switch (position) {
                    case 0:
                        return Fragment_Baglanti.newInstance();
                    case 1:
                        return Fragment_Promo.newInstance();
                    case 2:
                        return Fragment_Ayar.newInstance();
                    // Position 3 and every position after it get Fragment_Hakkimizda. The page
                    // count follows main_pages, so any extra titles in that array would each show
                    // this same page.
                    default:
                        return Fragment_Hakkimizda.newInstance();
                }
            }

            @Override
            public int getCount() {
                return titles.length;
            }

            @Override
            public CharSequence getPageTitle(int position) {
                return titles[position];
            }
        });
    }
}
