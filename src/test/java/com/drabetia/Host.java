package com.drabetia;

import static org.junit.Assert.fail;
import static org.robolectric.Shadows.shadowOf;

import android.app.Application;
import android.content.ComponentName;
import android.content.Intent;
import android.os.BatteryManager;
import android.os.Looper;

import android.widget.EditText;

import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowEnvironment;

import java.io.File;

import stubs.DesktopServer;

import java.util.function.BooleanSupplier;

/** Plays the device's part for the app under Robolectric. */
final class Host {

    static SocketService service;

    /** The external storage, at one place in every test: the file choosers keep the first one they see. */
    static File storage() {
        File storage = new File("target/sdcard").getAbsoluteFile();
        storage.mkdirs();
        ShadowEnvironment.setExternalStorageDirectory(storage.toPath());
        return storage;
    }

    /** MainActivity as it opens once the intro is done. */
    static MainActivity main() {
        storage();
        new Ayarlar().setBooleanData(app(), "showintro", false);
        return Robolectric.buildActivity(MainActivity.class).setup().get();
    }

    /** From the app's start, connects by typed address to the desktop stand-in. */
    static ActivityController<Activity_Giris> connect(DesktopServer desktop) {
        MainActivity main = main();
        main.findViewById(R.id.ripple_mbaglan).performClick();
        ((EditText) main.findViewById(R.id.mbag_input1)).setText("127.0.0.1");
        ((EditText) main.findViewById(R.id.mbag_input2)).setText("" + desktop.port);
        main.findViewById(R.id.ripple_mbag_button).performClick();
        return enter(desktop);
    }

    /** Once the app has started the service and Activity_Giris, plays them until the desktop has the device info. */
    static ActivityController<Activity_Giris> enter(DesktopServer desktop) {
        until(() -> shadowOf(app()).peekNextStartedService() != null);
        service = startService(shadowOf(app()).getNextStartedService());
        ActivityController<Activity_Giris> giris = Robolectric.buildActivity(Activity_Giris.class,
                shadowOf(app()).getNextStartedActivity()).setup();
        until(() -> desktop.lines().stream().anyMatch(line -> line.startsWith("mousesen_")));
        return giris;
    }

    /** Waits until the desktop's last lines are these. */
    static void sent(DesktopServer desktop, String... lines) {
        until(() -> {
            java.util.List<String> got = desktop.lines();
            return got.size() >= lines.length
                    && got.subList(got.size() - lines.length, got.size()).equals(java.util.Arrays.asList(lines));
        });
    }

    static Application app() {
        return RuntimeEnvironment.getApplication();
    }

    static void idle() {
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** Runs the main looper until the condition holds, for 15 seconds at most. */
    static void until(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) fail("timed out");
            idle();
            try {
                Thread.sleep(20);
            } catch (InterruptedException e) {
                throw new AssertionError(e);
            }
        }
    }

    /** Starts the service as the device would for a recorded startService, and lets binds reach it. */
    static SocketService startService(Intent intent) {
        app().sendStickyBroadcast(new Intent(Intent.ACTION_BATTERY_CHANGED)
                .putExtra(BatteryManager.EXTRA_LEVEL, 45).putExtra(BatteryManager.EXTRA_SCALE, 100));
        SocketService service = Robolectric.buildService(SocketService.class, intent).create().startCommand(0, 1).get();
        shadowOf(app()).setComponentNameAndServiceForBindService(new ComponentName(app(), SocketService.class), service.onBind(intent));
        return service;
    }
}
