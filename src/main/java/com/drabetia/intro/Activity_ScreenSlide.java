/*
 * Shows a six-page intro through the AppIntro library, then, when the user presses done, stores
 * false under "showintro" with Ayarlar and opens MainActivity.
 */
package com.drabetia.intro;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;

import com.github.paolorotolo.appintro.AppIntro;
import com.drabetia.Ayarlar;
import com.drabetia.MainActivity;
import com.drabetia.R;

public class Activity_ScreenSlide extends AppIntro {
    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Hiding skip leaves the done button as the way through to onDonePressed, where the flag
        // is written.
        showSkipButton(false);
        setBarColor(Color.parseColor("#2bade6"));
        setSeparatorColor(Color.parseColor("#ffffff"));
        setProgressButtonEnabled(true);

        // Slides appear in the order they are added, layouts 0 through 5.
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_0));
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_1));
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_2));
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_3));
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_4));
        addSlide(Fragment_Slide.newInstance(R.layout.screen_slide_5));
        setVibrate(true);
        setVibrateIntensity(30);

    }

    @Override
    public void onDonePressed(Fragment currentFragment) {
        super.onDonePressed(currentFragment);
        Ayarlar ayar =new Ayarlar();
        ayar.setBooleanData(Activity_ScreenSlide.this, "showintro", false);
        Intent yeni = new Intent(Activity_ScreenSlide.this, MainActivity.class);
        startActivity(yeni);
        // Finishing removes the intro from the back stack, so pressing Back in MainActivity does
        // not return to it.
        finish();
    }
}
