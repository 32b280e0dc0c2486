/*
 * Follows a first launch from the launcher intent: MainActivity sees that the intro is still due,
 * starts Activity_ScreenSlide and finishes. The slides are drawn to target/start.png, stepped
 * forward five times, and their done button starts MainActivity and stores showintro as false. A
 * second launch with the same intent then stays open and shows its four pages. Native graphics
 * mode lets writePng draw real pixels into the bitmap.
 */
package com.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.drabetia.intro.Activity_ScreenSlide;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;

import java.io.File;
import java.io.FileOutputStream;

/** The app's start: the launcher activity, the intro on a new install, then the four pages. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class StartTest {

    @Test
    public void newInstallOpensIntroWhoseDoneLeadsToThePages() throws Exception {
        // The package manager resolves the app's launcher activity, so the test starts the same
        // way a home-screen tap does.
        Intent launcher = Host.app().getPackageManager().getLaunchIntentForPackage("com.drabetia");
        MainActivity first = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        Intent intro = shadowOf(first).getNextStartedActivity();
        assertEquals(Activity_ScreenSlide.class.getName(), intro.getComponent().getClassName());
        // On a fresh install, MainActivity hands over to the intro and closes itself.
        assertTrue(first.isFinishing());

        Activity_ScreenSlide slides = Robolectric.buildActivity(Activity_ScreenSlide.class, intro).setup().get();
        writePng(slides.getWindow().getDecorView(), new File("target/start.png"));
        ViewPager pager = (ViewPager) slides.findViewById(com.github.paolorotolo.appintro.R.id.view_pager);
        // Five clicks on next move the pager from index 0 to index 5.
        for (int i = 0; i < 5; i++) {
            slides.findViewById(com.github.paolorotolo.appintro.R.id.next).performClick();
            Host.idle();
        }
        assertEquals(5, pager.getCurrentItem());
        slides.findViewById(com.github.paolorotolo.appintro.R.id.done).performClick();
        Intent main = shadowOf(slides).getNextStartedActivity();
        assertEquals(MainActivity.class.getName(), main.getComponent().getClassName());
        // Done stores showintro as false, which is what lets the next launch stay on MainActivity.
        assertFalse(new Ayarlar().getBooleanData(Host.app(), "showintro"));

        MainActivity pages = Robolectric.buildActivity(MainActivity.class, launcher).setup().get();
        // The same launcher intent now leaves MainActivity open.
        assertFalse(pages.isFinishing());
        assertEquals(4, ((ViewPager) pages.findViewById(R.id.viewPager)).getAdapter().getCount());
    }

    /**
     * Measures the root view at exactly 480 by 800 and lays it out at that size, so the image
     * doesn't depend on any window size. It then draws into an ARGB_8888 bitmap of the same size
     * and writes it as a PNG.
     */
    static void writePng(View root, File file) throws Exception {
        root.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        root.layout(0, 0, 480, 800);
        Bitmap bitmap = Bitmap.createBitmap(480, 800, Bitmap.Config.ARGB_8888);
        root.draw(new Canvas(bitmap));
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
    }
}
