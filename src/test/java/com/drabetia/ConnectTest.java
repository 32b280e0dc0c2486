/*
 * Robolectric tests of the connection page against a DesktopServer that is opened before each test
 * and closed after it. They cover a typed address, a Wi-Fi scan, a saved entry, and the two ways a
 * session ends. The tests reach the app, start activities and wait on the server through Host.
 * They then read the preferences saved through Ayarlar to check what a connection stored.
 */
package com.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.widget.EditText;
import android.widget.Spinner;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;
import org.robolectric.shadows.ShadowWifiInfo;

import java.io.File;
import java.net.InetAddress;
import java.net.ServerSocket;
import java.net.Socket;
import java.util.Arrays;
import java.util.List;

import stubs.DesktopServer;

/** Connecting to the desktop stand-in from the connection page, and disconnecting. */
@RunWith(RobolectricTestRunner.class)
public class ConnectTest {
    private DesktopServer desktop;

    @Before
    public void desktop() throws Exception {
        // The tests read the server's port and dataPort fields rather than relying on fixed
        // numbers.
        desktop = new DesktopServer(0, 0, new File("target/desktop"));
    }

    @After
    public void close() throws Exception {
        desktop.close();
    }

    @Test
    public void typedAddressConnectsSavesAndSendsTheDeviceInfo() {
        // Stored before connecting so that the sensitivity sent after the device info can be
        // checked: 73 arrives as mousesen_73.
        new Ayarlar().setIntegerData(Host.app(), "SeekbarMouse", 73);
        Host.connect(desktop);
        // The first eight lines are seven info lines with fixed prefixes, in this order, followed
        // by the sensitivity line.
        List<String> info = desktop.lines().subList(0, 8);
        String[] prefixes = {"infoModel_", "infoBattery_", "infoSurum_", "infoOperator_", "infoDahili_", "infoHarici_", "infoConnType_"};
        for (int i = 0; i < prefixes.length; i++) assertTrue(info.get(i), info.get(i).startsWith(prefixes[i]));
        assertEquals("mousesen_73", info.get(7));
        assertEquals("infoBattery_45.0", info.get(1));
        Ayarlar ayar = new Ayarlar();
        assertEquals("127.0.0.1", ayar.getStringData(Host.app(), "usedip"));
        assertEquals(":127.0.0.1-" + desktop.port, ayar.getStringData(Host.app(), "savedip"));
        assertEquals("" + desktop.dataPort, ayar.getStringData(Host.app(), "portdata"));
    }

    @Test
    @Config(qualifiers = "xhdpi")
    public void typedConnectRefusesEmptyFieldsAndADeadPortAndClosesItsProbe() throws Exception {
        MainActivity main = Host.main();
        // 16sp on a density of 2
        assertEquals(32f, ((TextView) main.findViewById(R.id.mbag_button)).getTextSize(), 0.01f);
        main.findViewById(R.id.ripple_mbag_button).performClick();
        // With both fields still empty, the click shows the fbag_empty toast.
        assertEquals(main.getString(R.string.fbag_empty), ShadowToast.getTextOfLatestToast());
        int dead;
        // Opening port 0 and closing it again gives a port that nothing is expected to be
        // listening on, so the connection is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            dead = free.getLocalPort();
        }
        ((EditText) main.findViewById(R.id.mbag_input1)).setText("127.0.0.1");
        ((EditText) main.findViewById(R.id.mbag_input2)).setText("" + dead);
        main.findViewById(R.id.ripple_mbag_button).performClick();
        Host.until(() -> main.getString(R.string.fbag_conerror).equals(ShadowToast.getTextOfLatestToast()));
        // A refused connection must not start the socket service.
        assertEquals(null, shadowOf(Host.app()).peekNextStartedService());
        try (ServerSocket listener = new ServerSocket(0)) {
            ((EditText) main.findViewById(R.id.mbag_input2)).setText("" + listener.getLocalPort());
            main.findViewById(R.id.ripple_mbag_button).performClick();
            // The app's connection is accepted, and a read of -1 within five seconds shows that
            // the app closed that socket without sending anything; a timeout fails the test
            // instead.
            try (Socket probe = listener.accept()) {
                probe.setSoTimeout(5000);
                assertEquals(-1, probe.getInputStream().read());
            }
        }
    }

    @Test
    public void scanFindsTheDesktopOnTheSavedPort() throws Exception {
        new Ayarlar().setIntegerData(Host.app(), "currentport", desktop.port);
        wifiAddress("127.0.0.9");
        Host.main().findViewById(R.id.ripple_mauto).performClick();
        Host.enter(desktop);
        assertEquals("127.0.0.1", new Ayarlar().getStringData(Host.app(), "usedip"));
    }

    @Test
    public void scanWithNothingListeningShowsTheError() throws Exception {
        // The port is saved only after its socket has closed, so nothing is listening on it when
        // the scan runs.
        try (ServerSocket free = new ServerSocket(0)) {
            new Ayarlar().setIntegerData(Host.app(), "currentport", free.getLocalPort());
        }
        wifiAddress("127.0.0.9");
        MainActivity main = Host.main();
        main.findViewById(R.id.ripple_mauto).performClick();
        Host.until(() -> main.getString(R.string.fbag_conerror).equals(ShadowToast.getTextOfLatestToast()));
    }

    @Test
    public void savedEntryConnects() {
        // Two entries. The spinner lists them after the fbag_selectsi prompt at index 0, so index
        // 2 is the live server.
        new Ayarlar().setStringData(Host.app(), "savedip", ":127.0.0.2-1:127.0.0.1-" + desktop.port);
        MainActivity main = Host.main();
        Spinner saved = (Spinner) main.findViewById(R.id.spinner2);
        assertEquals(Arrays.asList(main.getString(R.string.fbag_selectsi), "127.0.0.2-1", "127.0.0.1-" + desktop.port),
                Arrays.asList(saved.getAdapter().getItem(0), saved.getAdapter().getItem(1), saved.getAdapter().getItem(2)));
        saved.setSelection(2);
        Host.enter(desktop);
    }

    @Test
    public void backAsksThenDisconnectsOnYesAndStaysOnNo() {
        ActivityController<Activity_Giris> controller = Host.connect(desktop);
        Activity_Giris giris = controller.get();
        // Back opens a confirm dialog. NEGATIVE must leave the activity running, while POSITIVE
        // must finish it and start MainActivity.
        giris.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.NEGATIVE).performClick();
        assertFalse(giris.isFinishing());
        giris.onBackPressed();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(giris.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(giris).getNextStartedActivity().getComponent().getClassName());
        controller.pause().stop();
        Host.sent(desktop, "disconn_");
        assertTrue(shadowOf(Host.service).isStoppedBySelf());
    }

    @Test
    public void desktopDisconnectStopsTheServiceAndOpensMain() throws Exception {
        Host.connect(desktop);
        // A disconnect from the server side alone must stop the service, show service_disconnect
        // and start MainActivity.
        desktop.disconnect();
        Host.until(() -> shadowOf(Host.service).isStoppedBySelf());
        assertEquals(Host.app().getString(R.string.service_disconnect), ShadowToast.getTextOfLatestToast());
        assertEquals(MainActivity.class.getName(), shadowOf(Host.app()).getNextStartedActivity().getComponent().getClassName());
    }

    /**
     * Sets the shadow Wi-Fi connection info, so the app reads the given address as the phone's
     * own.
     */
    private static void wifiAddress(String ip) throws Exception {
        WifiInfo info = ShadowWifiInfo.newInstance();
        shadowOf(info).setInetAddress(InetAddress.getByName(ip));
        shadowOf((WifiManager) Host.app().getSystemService(Context.WIFI_SERVICE)).setConnectionInfo(info);
    }
}
