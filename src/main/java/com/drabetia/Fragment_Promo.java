/*
 * Demo page of the main pager. onViewCreated registers its scroll view with the MaterialViewPager
 * header. onActivityCreated then sets the font of each card's text and gives each card a click
 * that starts Activity_Giris with demo set to true and the tag of the screen to open. The loop
 * counts over promo_cardViews, so promo_textViews and screens need at least that many entries, in
 * the same order.
 */
package com.drabetia;

import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

/**
 * Demo page. Each card opens one control screen of Activity_Giris in demo mode, where nothing is
 * sent to a computer.
 */
public class Fragment_Promo extends Fragment {
    private final Const_Buttons btn = new Const_Buttons();
    /**
     * The bottom-bar tag that card n opens, in card order.
     */
    private final String[] screens = {"bbtn_0", "bbtn_2", "bbtn_3", "bbtn_4", "bbtn_5", "bbtn_6", "bbtn_7", "bbtn_8", "bbtn_9"};

    public static Fragment_Promo newInstance() {
        return new Fragment_Promo();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_promo, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        ObservableScrollView mScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        // Lets the MaterialViewPager header react to this page's scrolling.
        MaterialViewPagerHelper.registerScrollView(getActivity(), mScrollView, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The typeface is read from assets once per call and shared by every card title.
        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        for (int i = 0; i < btn.promo_cardViews.length; i++) {
            ((TextView) getView().findViewById(btn.promo_textViews[i])).setTypeface(font1);
            // Copied into a final local so that each listener captures its own tag; for example,
            // card 1 opens bbtn_2.
            final String selectedFragment = screens[i];
            getView().findViewById(btn.promo_cardViews[i]).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent demo = new Intent(getActivity(), Activity_Giris.class);
                    demo.putExtra("demo", true);
                    demo.putExtra("selectedFragment", selectedFragment);
                    startActivity(demo);
                }
            });
        }
    }
}
