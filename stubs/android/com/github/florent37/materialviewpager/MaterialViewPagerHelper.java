package com.github.florent37.materialviewpager;

import android.app.Activity;

import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollViewCallbacks;
import com.github.ksoichiro.android.observablescrollview.ScrollState;

/**
 * Stand-in for the one member of com.github.florent37:materialviewpager that the pages call; that
 * library is served in no version. The collapsing header that it fed is not rebuilt: MainActivity
 * holds the pages in a plain ViewPager. The scroll view always gets callbacks that are not null.
 */
public class MaterialViewPagerHelper {

    public static void registerScrollView(Activity activity, ObservableScrollView scrollView,
                                          ObservableScrollViewCallbacks callbacks) {
        scrollView.setScrollViewCallbacks(callbacks != null ? callbacks : new ObservableScrollViewCallbacks() {
            @Override
            public void onScrollChanged(int scrollY, boolean firstScroll, boolean dragging) {
            }

            @Override
            public void onDownMotionEvent() {
            }

            @Override
            public void onUpOrCancelMotionEvent(ScrollState scrollState) {
            }
        });
    }
}
