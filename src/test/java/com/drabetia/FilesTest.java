/*
 * Exercises file transfer between the app and a DesktopServer, plus the choice of the download
 * folder. Before each test, the device storage and the desktop's receive folder are emptied and a
 * new server is opened on free ports; after each test that server is closed. Sending goes through
 * the file chooser screen in Activity_Giris. Receiving is started by desktop.send and checked
 * through the files that appear on disk and through the app's notification count. The last test
 * picks a folder with Activity_FolderChooser and then checks that received files land in it.
 */
package com.drabetia;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.support.v4.view.ViewPager;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.file.Files;

import stubs.DesktopServer;

/** Files to and from the desktop, and the download folder. */
@RunWith(RobolectricTestRunner.class)
public class FilesTest {
    private DesktopServer desktop;
    private File storage;
    private File desktopFolder;

    /**
     * Wiping both folders means no file left by an earlier test can satisfy a later test's wait or
     * existence check.
     */
    @Before
    public void desktop() throws Exception {
        storage = Host.storage();
        wipe(storage);
        desktopFolder = new File("target/desktop-files");
        wipe(desktopFolder);
        // Port 0 for both sockets lets the system pick free ports; the chosen command port is read
        // back from desktop.port when connecting.
        desktop = new DesktopServer(0, 0, desktopFolder);
    }

    @After
    public void close() throws Exception {
        desktop.close();
    }

    /**
     * Works depth first: a subfolder is emptied before the caller deletes it. For a plain file,
     * listFiles gives null and mkdirs does nothing, so only the caller's delete removes it. The
     * final mkdirs leaves the top folder in place even if it didn't exist before.
     */
    private static void wipe(File folder) {
        File[] files = folder.listFiles();
        if (files != null) for (File file : files) {
            wipe(file);
            file.delete();
        }
        folder.mkdirs();
    }

    /**
     * Creates the folder first so that a fresh path works, and returns the file so it can be
     * passed straight to desktop.send.
     */
    private static File write(File folder, String name, String text) throws Exception {
        folder.mkdirs();
        File file = new File(folder, name);
        Files.write(file.toPath(), text.getBytes());
        return file;
    }

    /** Taps the row with this title. */
    private static void tap(ListView list, String title) {
        // The adapter's own data list is searched because the ListView has no row views to inspect
        // here; the first match is clicked at position i with id i.
        Fragment_FileGridAdapter rows = (Fragment_FileGridAdapter) list.getAdapter();
        for (int i = 0; i < rows.data.size(); i++) {
            if (rows.data.get(i).getTitle().equals(title)) {
                list.performItemClick(null, i, i);
                return;
            }
        }
        // A missing title fails the test here with the name, instead of clicking a wrong row.
        throw new AssertionError("no row " + title);
    }

    private static void createFolder(Activity chooser, String name) {
        chooser.findViewById(R.id.folderchooser_createFolder).performClick();
        // The dialog opened by the create button is the one shown most recently, so its name field
        // and positive button can be reached from it.
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getView().findViewById(R.id.editTextfolderName)).setText(name);
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
    }

    private static void grant() {
        shadowOf(Host.app()).grantPermissions(Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @Test
    public void sendSelectedFilesToTheDesktop() throws Exception {
        File outbox = new File(storage, "outbox");
        write(outbox, "a.txt", "first file");
        write(outbox, "b.pdf", "second");
        grant();
        // The outbox files are written and access is granted before connecting, so the chooser
        // lists them when it first opens.
        ActivityController<Activity_Giris> controller = Host.connect(desktop);
        Activity_Giris giris = controller.get();
        giris.findViewById(R.id.b8).performClick();
        // Runs the pending fragment transaction so the chooser's views exist before they are
        // looked up.
        Host.idle();
        ListView list = (ListView) giris.findViewById(R.id.fileChooser_listview);
        TextView selected = (TextView) giris.findViewById(R.id.fileChooser_secilen);
        // Sending with nothing selected only shows the fc_selectfile toast.
        giris.findViewById(R.id.fileChooser_gonder).performClick();
        assertEquals(giris.getString(R.string.fc_selectfile), ShadowToast.getTextOfLatestToast());
        tap(list, "outbox");
        tap(list, "a.txt");
        // The selection label ends in the count in brackets; tapping a folder opens it, while
        // tapping a file adds it, giving (1).
        assertTrue(selected.getText().toString().endsWith("(1)"));
        giris.findViewById(R.id.fileChooser_geri).performClick();
        // The root is shown as "../" followed by the storage folder's name, which is
        // target/sdcard.
        assertEquals("../sdcard", ((TextView) giris.findViewById(R.id.fileChooser_dosyayolu)).getText().toString());
        tap(list, "outbox");
        giris.findViewById(R.id.fileChooser_temizle).performClick();
        assertTrue(selected.getText().toString().endsWith("(0)"));
        giris.findViewById(R.id.fileChooser_tumunusec).performClick();
        // Select-all picks both files in the open outbox folder, a.txt and b.pdf.
        assertTrue(selected.getText().toString().endsWith("(2)"));
        giris.findViewById(R.id.fileChooser_gonder).performClick();
        // b.pdf holds "second", 6 bytes, so its full length shows that the last transfer has
        // finished.
        Host.until(() -> new File(desktopFolder, "a.txt").exists() && new File(desktopFolder, "b.pdf").length() == 6);
        assertEquals("first file", new String(Files.readAllBytes(new File(desktopFolder, "a.txt").toPath())));
        Host.until(() -> giris.getString(R.string.send_basarili).equals(ShadowToast.getTextOfLatestToast()));
        // leaving closes the connection, so coming back goes to the start
        controller.pause().stop().restart().resume();
        // Restarting the activity after the stop makes it finish and start MainActivity.
        assertTrue(giris.isFinishing());
        assertEquals(MainActivity.class.getName(), shadowOf(giris).getNextStartedActivity().getComponent().getClassName());
    }

    @Test
    public void refusedPermissionShowsTheError() {
        // No grant() here, so opening the chooser makes the activity ask for storage access.
        Activity_Giris giris = Host.connect(desktop).get();
        giris.findViewById(R.id.b8).performClick();
        String[] asked = shadowOf(giris).getLastRequestedPermission().requestedPermissions;
        // The recorded request is answered with code 67 and two denials, as if the user had
        // refused.
        giris.onRequestPermissionsResult(67, asked, new int[]{PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED});
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        assertEquals(giris.getString(R.string.permission_error), dialog.getContentView().getText().toString());
    }

    @Test
    public void receiveFilesIntoTheFallbackFolderAndRefuseEscapingNames() throws Exception {
        File desk = new File("target/desktop-outbox");
        Host.connect(desktop);
        desktop.send(write(desk, "c.txt", "from the desktop"), write(desk, "d.bin", "0123456789"));
        // No download folder has been chosen in this test, so received files are expected in
        // AndroidMouse under storage.
        File inbox = new File(storage, "AndroidMouse");
        // d.bin holds ten digits and is served after c.txt, one data connection a file, so its
        // full 10 bytes mean both files have arrived.
        Host.until(() -> new File(inbox, "d.bin").length() == 10);
        assertEquals("from the desktop", new String(Files.readAllBytes(new File(inbox, "c.txt").toPath())));
        Host.until(() -> {
            NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
            Notification last = shadowOf(notifications).getNotification(0);
            // Notification 0 shows the number of files received followed by service_filereceived;
            // "2 " here counts c.txt and d.bin.
            return last != null && ("2 " + Host.app().getString(R.string.service_filereceived)).equals(shadowOf(last).getContentText().toString());
        });
        // getName is overridden, so the desktop announces the name "../x" while it copies the
        // bytes of desk/x.
        File escaping = new File(desk, "x") {
            @Override
            public String getName() {
                return "../x";
            }
        };
        // The content can be written after the override is made, because write opens its own File
        // for desk/x.
        write(desk, "x", "outside");
        desktop.send(escaping);
        Host.until(() -> {
            NotificationManager notifications = (NotificationManager) Host.app().getSystemService(Context.NOTIFICATION_SERVICE);
            // A count of "0 " shows that the app took none of the announced files.
            return shadowOf(shadowOf(notifications).getNotification(0)).getContentText().toString().startsWith("0 ");
        });
        // Resolved from AndroidMouse, "../x" would have landed at storage/x, so its absence shows
        // the name was refused.
        assertFalse(new File(storage, "x").exists());
    }

    @Test
    public void chooseTheDownloadFolderThenReceiveIntoIt() throws Exception {
        // Music gives the folder chooser a folder to enter before any folder is created.
        new File(storage, "Music").mkdirs();
        grant();
        MainActivity main = Host.main();
        ((ViewPager) main.findViewById(R.id.viewPager)).setCurrentItem(2);
        Host.idle();
        main.findViewById(R.id.ayar_klasorsec).performClick();
        ShadowActivity.IntentForResult request = shadowOf(main).getNextStartedActivityForResult();
        // The chooser is built from the intent that main started for a result, so its result can
        // be checked and then handed back to main.
        Activity_FolderChooser chooser = Robolectric.buildActivity(Activity_FolderChooser.class, request.intent).setup().get();
        Host.idle();
        ListView list = (ListView) chooser.findViewById(R.id.folderChooser_listview);
        TextView path = (TextView) chooser.findViewById(R.id.folderChooser_dosyayolu);
        tap(list, "Music");
        assertEquals("../Music", path.getText().toString());
        chooser.findViewById(R.id.folderChooser_geri).performClick();
        assertEquals("../sdcard", path.getText().toString());
        // A newly created folder is also entered at once, so the path label changes to "../Inbox".
        createFolder(chooser, "Inbox");
        assertEquals("../Inbox", path.getText().toString());
        chooser.findViewById(R.id.folderChooser_geri).performClick();
        // A second folder with the same name is refused with the folderchooser_exists toast.
        createFolder(chooser, "Inbox");
        assertEquals(chooser.getString(R.string.folderchooser_exists), ShadowToast.getTextOfLatestToast());
        tap(list, "Inbox");
        chooser.findViewById(R.id.folderChooser_sec).performClick();
        ((MaterialDialog) ShadowDialog.getLatestDialog()).getActionButton(DialogAction.POSITIVE).performClick();
        assertTrue(chooser.isFinishing());
        assertEquals(Activity.RESULT_OK, shadowOf(chooser).getResultCode());
        File inbox = new File(storage, "Inbox");
        // The absolute path is stored under "filePath" when the dialog is confirmed, before main
        // receives any result.
        assertEquals(inbox.getPath(), new Ayarlar().getStringData(Host.app(), "filePath"));
        // The label on main is updated only once the result is delivered, and it shows the folder
        // relative to storage.
        shadowOf(main).receiveResult(request.intent, Activity.RESULT_OK, new Intent());
        assertEquals(main.getString(R.string.folderchooser_currentDir) + ": /Inbox",
                ((TextView) main.findViewById(R.id.TextView8)).getText().toString());

        main.findViewById(R.id.ayar_klasorsec).performClick();
        Activity_FolderChooser cancelled = Robolectric.buildActivity(Activity_FolderChooser.class,
                shadowOf(main).getNextStartedActivityForResult().intent).setup().get();
        cancelled.findViewById(R.id.folderChooser_cancel).performClick();
        // Cancelling returns RESULT_CANCELED and leaves the saved folder unchanged.
        assertEquals(Activity.RESULT_CANCELED, shadowOf(cancelled).getResultCode());
        assertEquals(inbox.getPath(), new Ayarlar().getStringData(Host.app(), "filePath"));

        Host.connect(desktop);
        desktop.send(write(new File("target/desktop-outbox"), "e.txt", "chosen"));
        // e.txt holds "chosen", 6 bytes, and arriving in Inbox shows that the saved folder is used
        // over AndroidMouse.
        Host.until(() -> new File(inbox, "e.txt").length() == 6);
    }
}
