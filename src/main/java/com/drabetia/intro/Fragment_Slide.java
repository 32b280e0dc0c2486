/*
 * Intro slide that inflates whichever layout id newInstance stored in its arguments.
 */
package com.drabetia.intro;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

/**
 * One intro slide: it shows the layout it was made with.
 */
public class Fragment_Slide extends Fragment {

    public static Fragment_Slide newInstance(int layoutResId) {
        Fragment_Slide slide = new Fragment_Slide();
        // The id goes into the arguments bundle rather than a field, so it survives when the
        // system recreates the fragment through the no-argument constructor.
        Bundle args = new Bundle();
        args.putInt("layoutResId", layoutResId);
        slide.setArguments(args);
        return slide;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(getArguments().getInt("layoutResId"), container, false);
    }
}
