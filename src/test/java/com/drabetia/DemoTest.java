/*
 * Walks every promo card on the main page in turn, checking that each click starts an intent with
 * "demo" set to true and that Activity_Giris, built from that intent, shows the matching screen.
 * Card i pairs with screens[i], so the array follows the order of Const_Buttons().promo_cardViews.
 * Every other card puts a fragment in fragment_place, but the gamepad card makes Activity_Giris
 * start Activity_GamePad, whose back button returns to MainActivity.
 */
package com.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.content.ComponentName;
import android.content.Intent;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;

/** The demo page opens each control screen in demo mode while no service runs. */
@RunWith(RobolectricTestRunner.class)
public class DemoTest {

    @Test
    public void eachCardOpensItsScreenAndTheGamepadGoesBackToMain() {
        // Under Robolectric, binding to SocketService now fails, so every screen opens with no
        // service behind it.
        shadowOf(Host.app()).declareComponentUnbindable(new ComponentName(Host.app(), SocketService.class));
        // With storage access granted up front, the file chooser card opens without stopping at a
        // permission request.
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        MainActivity main = Host.main();
        Class<?>[] screens = {Fragment_Mouse.class, Fragment_Presentation.class, Fragment_Function.class,
                Fragment_MediaPlayer.class, Fragment_SpeechTT.class, Activity_GamePad.class, Fragment_Calculator.class,
                Fragment_FileChooser.class, Fragment_Shortcuts.class};
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(new Const_Buttons().promo_cardViews[i]).performClick();
            // This takes the intent off Robolectric's queue, so each card's check only sees the
            // activity that its own click started.
            Intent demo = shadowOf(main).getNextStartedActivity();
            assertTrue(demo.getBooleanExtra("demo", false));
            Activity_Giris giris = Robolectric.buildActivity(Activity_Giris.class, demo).setup().get();
            if (screens[i] == Activity_GamePad.class) {
                // For the gamepad, Activity_Giris itself starts another activity rather than
                // placing a fragment, so this intent is read from Activity_Giris and not from
                // main.
                Intent gamepad = shadowOf(giris).getNextStartedActivity();
                assertEquals(Activity_GamePad.class.getName(), gamepad.getComponent().getClassName());
                Activity_GamePad pad = Robolectric.buildActivity(Activity_GamePad.class, gamepad).setup().get();
                pad.findViewById(R.id.g_btnBack).performClick();
                assertEquals(MainActivity.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
            } else {
                assertEquals(screens[i], giris.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass());
            }
        }
    }
}
