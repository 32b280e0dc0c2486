/*
 * Checks the settings page (pager index 2) and the about page (index 3) of MainActivity. Values
 * are stored through Ayarlar before the activity is built, read back from the widgets, then
 * changed through the widgets and reloaded with loadSavedPreferences. The feedback tests send the
 * app's HTTP traffic through JVM proxy properties to a server on the loopback address: a
 * FeedbackServer that records the form, or a JDK HttpServer that gives an unusable reply. The
 * @After method clears those properties and closes the server, so no later test is affected.
 */
package com.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.support.v4.view.ViewPager;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.sun.net.httpserver.HttpServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.util.Map;

import stubs.DesktopServer;
import stubs.FeedbackServer;

/** The settings and about pages. */
@RunWith(RobolectricTestRunner.class)
public class SettingsTest {
    /**
     * Stores the values before the page is built and, after loadSavedPreferences, exposes the
     * saved values through its public fields.
     */
    private final Ayarlar ayar = new Ayarlar();
    /**
     * Stays null unless a test starts a FeedbackServer, which is why close checks it.
     */
    private FeedbackServer feedback;

    @After
    public void close() {
        // Proxy properties are global to the JVM, so leaving them set would route later tests'
        // HTTP to a closed port.
        System.clearProperty("http.proxyHost");
        System.clearProperty("http.proxyPort");
        if (feedback != null) feedback.close();
    }

    /**
     * Builds main with the intro already marked done, switches the pager, and idles so the chosen
     * page's views exist before findViewById.
     */
    private static MainActivity page(int page) {
        MainActivity main = Host.main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(page);
        Host.idle();
        return main;
    }

    @Test
    public void settingsShowTheSavedValuesAndSaveEachChange() {
        Context app = Host.app();
        ayar.setIntegerData(app, "SeekbarMouse", 30);
        ayar.setIntegerData(app, "SeekbarScroll", 3);
        ayar.setBooleanData(app, "tusgoster", false);
        ayar.setIntegerData(app, "currentport", 6000);
        ayar.setStringData(app, "savedip", ":127.0.0.1-6000");
        MainActivity main = page(2);
        SeekBar mouse = (SeekBar) main.findViewById(R.id.SeekBar01);
        SeekBar scroll = (SeekBar) main.findViewById(R.id.SeekBar02);
        CheckBox buttons = (CheckBox) main.findViewById(R.id.buttonshow);
        CheckBox tap = (CheckBox) main.findViewById(R.id.tabtoclick);
        EditText port = (EditText) main.findViewById(R.id.ayar_currentport);
        assertEquals(30, mouse.getProgress());
        assertEquals(3, scroll.getProgress());
        assertFalse(buttons.isChecked());
        // Tap-to-click was never stored, so a checked box is its default.
        assertTrue(tap.isChecked());
        assertEquals("6000", port.getText().toString());

        shadowOf(mouse).getOnSeekBarChangeListener().onStartTrackingTouch(mouse);
        mouse.setProgress(80);
        // A progress change during a touch isn't saved yet; the stored 30 is kept until tracking
        // stops, and the reload later gives 80.
        assertEquals(30, ayar.getIntegerData(app, "SeekbarMouse"));
        shadowOf(mouse).getOnSeekBarChangeListener().onStopTrackingTouch(mouse);
        // A touch that doesn't move the bar keeps the saved value.
        shadowOf(scroll).getOnSeekBarChangeListener().onStartTrackingTouch(scroll);
        shadowOf(scroll).getOnSeekBarChangeListener().onStopTrackingTouch(scroll);
        // Each click flips a stored flag: buttons from false to true, tap-to-click from true to
        // false.
        buttons.performClick();
        tap.performClick();
        port.setText("");
        // The port is stored on every text change, and an empty field is stored as 0.
        assertEquals(0, ayar.getIntegerData(app, "currentport"));
        port.setText("7001");
        // This button clears the saved address list, which reloads as "" and shows the
        // setting_cleaned toast.
        main.findViewById(R.id.ayar_kayitliip).performClick();
        ayar.loadSavedPreferences(app);
        assertEquals(80, ayar.MouseHassasiyet);
        assertEquals(3, ayar.ScrollHassasiyet);
        assertTrue(ayar.Tusgoster);
        assertFalse(ayar.Tabtoclick);
        assertEquals(7001, ayar.Currentport);
        assertEquals("", ayar.SavedIP);
        assertEquals(main.getString(R.string.setting_cleaned), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void settingsOpenFromTheControlScreens() throws Exception {
        // Free ports for both sockets; the finally block closes the server even when an assertion
        // fails.
        DesktopServer desktop = new DesktopServer(0, 0, new File("target/desktop"));
        try {
            Activity_Giris giris = Host.connect(desktop).get();
            // b10 on the control screen puts Fragment_Ayar into the same fragment_place that the
            // control fragments use.
            giris.findViewById(R.id.b10).performClick();
            Host.idle();
            assertEquals(Fragment_Ayar.class, giris.getSupportFragmentManager().findFragmentById(R.id.fragment_place).getClass());
        } finally {
            desktop.close();
        }
    }

    /**
     * Fills the email field and the message field of the feedback dialog and presses its positive
     * button; the dialog is returned for callers that need it.
     */
    private MaterialDialog feedbackDialog(MainActivity main, String email, String text) {
        main.findViewById(R.id.ripple_feedback).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getView().findViewById(R.id.editTextDialogUserInput)).setText(email);
        ((EditText) dialog.getView().findViewById(R.id.TextView2)).setText(text);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        return dialog;
    }

    private static void proxy(int port) {
        // With the JDK's http.proxyHost and http.proxyPort set, plain-HTTP requests made through
        // its URL connections go to this local port, whatever host they name.
        System.setProperty("http.proxyHost", "127.0.0.1");
        System.setProperty("http.proxyPort", "" + port);
    }

    @Test
    public void feedbackIsPostedToTheService() throws Exception {
        feedback = new FeedbackServer(0);
        proxy(feedback.port);
        MainActivity main = page(3);
        // With both fields empty, only the fbag_empty toast appears, and no request is made, as
        // the count of one feedback checked below shows.
        feedbackDialog(main, "", "");
        assertEquals(main.getString(R.string.fbag_empty), ShadowToast.getTextOfLatestToast());
        feedbackDialog(main, "me@example.org", "Works well");
        Host.until(() -> main.getString(R.string.send_basarili).equals(ShadowToast.getTextOfLatestToast()));
        assertEquals(1, feedback.feedbacks().size());
        Map<String, String> form = feedback.feedbacks().get(0);
        // Besides the typed email and text, the form carries a fixed "feedback" field whose value
        // is "feedback".
        assertEquals("feedback", form.get("feedback"));
        assertEquals("me@example.org", form.get("email"));
        assertEquals("Works well", form.get("yazi"));
    }

    @Test
    public void feedbackFailuresAndNoNetwork() throws Exception {
        // a JSON reply without the result array
        HttpServer empty = HttpServer.create(new InetSocketAddress("127.0.0.1", 0), 0);
        // Replies 200 with the 2-byte body "{}", which has no result array.
        empty.createContext("/", exchange -> {
            exchange.sendResponseHeaders(200, 2);
            exchange.getResponseBody().write("{}".getBytes());
            exchange.close();
        });
        empty.start();
        proxy(empty.getAddress().getPort());
        MainActivity main = page(3);
        // A message with no email is still sent, so the unusable reply ends in the fc_problem
        // toast rather than fbag_empty.
        feedbackDialog(main, "", "text only");
        Host.until(() -> main.getString(R.string.fc_problem).equals(ShadowToast.getTextOfLatestToast()));
        empty.stop(0);
        // Resetting the toasts keeps the next wait from matching the fc_problem toast left by the
        // first failure.
        ShadowToast.reset();
        // The socket is closed at once, leaving a port where nothing listens, so the next request
        // is refused.
        try (ServerSocket free = new ServerSocket(0)) {
            proxy(free.getLocalPort());
        }
        feedbackDialog(main, "", "text only");
        Host.until(() -> main.getString(R.string.fc_problem).equals(ShadowToast.getTextOfLatestToast()));
        ConnectivityManager network = (ConnectivityManager) main.getSystemService(Context.CONNECTIVITY_SERVICE);
        // With no active network, the feedback button shows the nointernet toast and opens no
        // dialog, which the unchanged dialog count confirms.
        shadowOf(network).setActiveNetworkInfo(null);
        int dialogs = ShadowDialog.getShownDialogs().size();
        main.findViewById(R.id.ripple_feedback).performClick();
        assertEquals(main.getString(R.string.nointernet), ShadowToast.getTextOfLatestToast());
        assertEquals(dialogs, ShadowDialog.getShownDialogs().size());
    }

    @Test
    public void rateOpensTheStorePageAndShareOffersAChooser() {
        MainActivity main = page(3);
        main.findViewById(R.id.ripple_clicktorate).performClick();
        Intent rate = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, rate.getAction());
        // The store page address ends with the package id as its query.
        assertTrue(rate.getDataString().endsWith("?id=com.drabetia"));
        main.findViewById(R.id.ripple_shareapp).performClick();
        Intent chooser = shadowOf(main).getNextStartedActivity();
        assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
        assertEquals(main.getString(R.string.share_via), chooser.getStringExtra(Intent.EXTRA_TITLE));
        // The share is wrapped in a chooser titled share_via, and the plain-text ACTION_SEND is
        // carried inside it as EXTRA_INTENT.
        Intent share = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
        assertEquals(Intent.ACTION_SEND, share.getAction());
        assertEquals("text/plain", share.getType());
        assertEquals(main.getString(R.string.share_header), share.getStringExtra(Intent.EXTRA_TEXT));
    }
}
