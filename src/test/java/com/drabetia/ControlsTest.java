/*
 * Robolectric tests that open each control screen of Activity_Giris against a fresh DesktopServer
 * and check the commands the server receives. open connects through Host and clicks a bottom-bar
 * button. touch builds raw MotionEvents so that gesture order and timing can be driven directly.
 * pressEach sends a down and an up to each tagged key and expects that key's tag.
 * backWhileAFileIsSent sets the filetransfering flag and takes the activity through stop and
 * restart. Each step is followed by Host.sent with the lines expected so far.
 */
package com.drabetia;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.os.SystemClock;
import android.speech.RecognizerIntent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowPowerManager;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.time.Duration;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;

import stubs.DesktopServer;

/** Each control screen of Activity_Giris, and the gamepad, sends its commands to the desktop. */
@RunWith(RobolectricTestRunner.class)
public class ControlsTest {
    private final Const_Buttons btn = new Const_Buttons();
    private DesktopServer desktop;
    private ActivityController<Activity_Giris> controller;
    private Activity_Giris giris;

    @Before
    public void desktop() throws Exception {
        desktop = new DesktopServer(0, 0, new File("target/desktop"));
    }

    @After
    public void close() throws Exception {
        desktop.close();
    }

    /**
     * Every test that needs a screen calls this first. It sets controller and giris, which the
     * other helpers use.
     */
    private void open(int bottomBarButton) {
        controller = Host.connect(desktop);
        giris = controller.get();
        giris.findViewById(bottomBarButton).performClick();
        Host.idle();
    }

    /** Leaves and comes back while a file transfer keeps the connection. */
    private void backWhileAFileIsSent() {
        // The flag is set before the lifecycle cycle, and the callers then check that the screen's
        // keys still send after it.
        new Ayarlar().setBooleanData(Host.app(), "filetransfering", true);
        controller.pause().stop().restart().resume();
        Host.idle();
    }

    private static void touch(View view, int action, float x, float y) {
        long now = SystemClock.uptimeMillis();
        // This obtain overload makes a one-pointer event at (x, y) with no meta state, using the
        // same time for down and event time.
        view.dispatchTouchEvent(MotionEvent.obtain(now, now, action, x, y, 0));
    }

    private static void sleep(long millis) throws InterruptedException {
        Thread.sleep(millis);
    }

    /** Touches each view with a tag and expects its tag at the desktop. */
    private void pressEach(int[] ids) {
        for (int id : ids) {
            View key = giris.findViewById(id);
            touch(key, MotionEvent.ACTION_DOWN, 1, 1);
            touch(key, MotionEvent.ACTION_UP, 1, 1);
            // Each key's tag is the exact command it must send.
            Host.sent(desktop, (String) key.getTag());
        }
    }

    @Test
    public void mouseGestures() throws Exception {
        open(R.id.b0);
        View pad = giris.findViewById(R.id.mousealan);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        Host.sent(desktop, "ckcnt 1", "t1");
        // a touch right after a tap's release drags
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 110, 95);
        touch(pad, MotionEvent.ACTION_UP, 110, 95);
        // The drag moved by (+10, -5), which arrives as 10=-5 between t5 and t6.
        Host.sent(desktop, "ckcnt 3", "10=-5", "t5", "t6");
        // The 200 ms pauses let the previous release's window pass, so the next down is not taken
        // as the drag that follows a tap.
        sleep(200);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        sleep(150);
        // A second finger 150 ms after the first, then a release, sends t2, the same command that
        // click1 sends below.
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_UP, 100, 100);
        Host.sent(desktop, "ckcnt 1", "t2", "t6");
        sleep(200);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        touch(pad, MotionEvent.ACTION_POINTER_DOWN, 100, 100);
        long scrollStart = System.currentTimeMillis();
        // A two-finger drag of 150 px down yields six t4 scroll steps before t6.
        touch(pad, MotionEvent.ACTION_MOVE, 100, 250);
        // a scroll step doesn't hold up the touch events
        assertTrue(System.currentTimeMillis() - scrollStart < 400);
        sleep(200);
        touch(pad, MotionEvent.ACTION_UP, 100, 250);
        Host.sent(desktop, "ckcnt 2", "t4", "t4", "t4", "t4", "t4", "t4", "t6");
        giris.findViewById(R.id.click1).performClick();
        giris.findViewById(R.id.click2).performClick();
        giris.findViewById(R.id.mouse_zoom).performClick();
        // A click and a long click on the zoom key send opposite commands.
        giris.findViewById(R.id.mouse_zoom).performLongClick();
        Host.sent(desktop, "t2", "t1", "ps_plus", "ps_minus");
    }

    @Test
    public void mouseWithoutClickButtonsOrTapToClick() {
        // With tusgoster off, both click buttons are gone; with tabtoclick off, the touch below
        // sends no click command.
        new Ayarlar().setBooleanData(Host.app(), "tusgoster", false);
        new Ayarlar().setBooleanData(Host.app(), "tabtoclick", false);
        open(R.id.b0);
        backWhileAFileIsSent();
        assertEquals(View.GONE, giris.findViewById(R.id.click1).getVisibility());
        assertEquals(View.GONE, giris.findViewById(R.id.click2).getVisibility());
        View pad = giris.findViewById(R.id.mousealan);
        touch(pad, MotionEvent.ACTION_DOWN, 100, 100);
        // slow moves add up to whole pixels
        touch(pad, MotionEvent.ACTION_MOVE, 100.6f, 100);
        touch(pad, MotionEvent.ACTION_MOVE, 101.2f, 100);
        touch(pad, MotionEvent.ACTION_UP, 101.2f, 100);
        giris.findViewById(R.id.mouse_zoom).performClick();
        Host.sent(desktop, "ckcnt 1", "0=0", "1=0", "ps_plus");
    }

    @Test
    public void keyboardAndVolumeKeys() {
        open(R.id.b1);
        EditText keyboard = (EditText) giris.findViewById(R.id.editText1);
        assertTrue(keyboard.hasFocus());
        InputMethodManager imm = (InputMethodManager) giris.getSystemService(Context.INPUT_METHOD_SERVICE);
        assertTrue(shadowOf(imm).isSoftInputVisible());
        // Each appended character and the one deletion arrive as separate kb_ commands, with the
        // space as kb_space; the editor action afterwards sends stt_e.
        for (String c : new String[]{"a", "b", " ", "c"}) keyboard.append(c);
        keyboard.getText().delete(keyboard.length() - 1, keyboard.length());
        keyboard.onEditorAction(111);
        Host.sent(desktop, "kb_a", "kb_b", "kb_space", "kb_c", "kb_del", "stt_e");
        // The volume keys are taken over and sent as mp_plus and mp_minus.
        giris.onKeyDown(KeyEvent.KEYCODE_VOLUME_UP, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_UP));
        giris.onKeyDown(KeyEvent.KEYCODE_VOLUME_DOWN, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_VOLUME_DOWN));
        Host.sent(desktop, "mp_plus", "mp_minus");
    }

    @Test
    public void presentationKeysAndGoToPage() {
        open(R.id.b2);
        pressEach(btn.presentation);
        giris.findViewById(R.id.ps_goto).performClick();
        MaterialDialog dialog = (MaterialDialog) ShadowDialog.getLatestDialog();
        ((EditText) dialog.getView().findViewById(R.id.editTextDialogUserInput)).setText("12");
        dialog.getActionButton(DialogAction.POSITIVE).performClick();
        Host.sent(desktop, "ps_goto_12");
    }

    @Test
    public void functionKeysAndHeldModifiers() {
        open(R.id.b3);
        pressEach(btn.btnfunctions);
        View held = giris.findViewById(btn.btnfunctions[0]);
        Host.idle();
        touch(held, MotionEvent.ACTION_DOWN, 1, 1);
        // Holding the first function key for a second of looper time must send its tag and then f_
        // plus its tag.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        touch(held, MotionEvent.ACTION_UP, 1, 1);
        Host.sent(desktop, (String) held.getTag(), "f_" + held.getTag());
        for (int id : btn.btnfunctionsf) {
            giris.findViewById(id).performClick();
            Host.sent(desktop, (String) giris.findViewById(id).getTag());
        }
        for (String modifier : new String[]{"f_ctrl", "f_shift", "f_alt"}) {
            View key = giris.findViewById(giris.getResources().getIdentifier(modifier, "id", "com.drabetia"));
            // A long click holds the modifier and shows the toast; the click that follows sends
            // the modifier and then its release, which is the same name ending in r.
            key.performLongClick();
            assertTrue(ShadowToast.getTextOfLatestToast().endsWith(" is held for 10 seconds"));
            key.performClick();
            Host.sent(desktop, modifier, modifier + "r");
        }
        // a held modifier is let go 10 s later, after the user has left the screen too
        giris.findViewById(R.id.f_ctrl).performLongClick();
        giris.findViewById(R.id.b0).performClick();
        Host.idle();
        // Three f_ctrlr lines are expected in all, so the release from the last hold must still
        // arrive after the switch to the mouse screen.
        Host.until(() -> Collections.frequency(desktop.lines(), "f_ctrlr") == 3);
    }

    @Test
    public void mediaKeys() {
        open(R.id.b4);
        pressEach(btn.mediaplay);
        // The same keys must still send after a stop and restart with a file transfer flagged.
        backWhileAFileIsSent();
        pressEach(btn.mediaplay);
    }

    @Test
    public void speechKeysAndRecognisedPhrase() {
        open(R.id.b5);
        for (int id : btn.speechtotext) giris.findViewById(id).performClick();
        Host.sent(desktop, "stt_left", "stt_right", "stt_del", "stt_enter");
        giris.findViewById(R.id.stt_speak).performClick();
        Intent recogniser = shadowOf(giris).getNextStartedActivityForResult().intent;
        assertEquals(RecognizerIntent.ACTION_RECOGNIZE_SPEECH, recogniser.getAction());
        Intent result = new Intent().putStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS,
                new ArrayList<>(Arrays.asList("hello world", "yellow world")));
        shadowOf(giris).receiveResult(recogniser, Activity.RESULT_OK, result);
        Host.sent(desktop, "stt_hello world");
    }

    @Test
    public void gamepadJoystickAndButtons() {
        open(R.id.b6);
        // Choosing the gamepad screen finishes Activity_Giris and starts Activity_GamePad with the
        // intent read below; once Activity_Giris is destroyed, no wake lock may still be held.
        assertTrue(giris.isFinishing());
        controller.pause().stop().destroy();
        assertFalse(ShadowPowerManager.getLatestWakeLock().isHeld());
        Intent intent = shadowOf(giris).getNextStartedActivity();
        ActivityController<Activity_GamePad> gamepad = Robolectric.buildActivity(Activity_GamePad.class, intent).setup();
        Activity_GamePad pad = gamepad.get();
        View stick = pad.findViewById(R.id.layout_joystick);
        touch(stick, MotionEvent.ACTION_DOWN, 1, 1);
        Host.idle();
        float cx = (stick.getWidth() + 20) / 2f, cy = (stick.getHeight() + 20) / 2f;
        // 40 px right of and 40 px above the centre is 45 degrees, which falls in sector 1, and
        // (10 - 1) % 8 + 1 = 2 is up-right, so the DOWN and the MOVE each send gp_upright.
        touch(stick, MotionEvent.ACTION_DOWN, cx + 40, cy - 40);
        touch(stick, MotionEvent.ACTION_MOVE, cx + 45, cy - 45);
        Host.sent(desktop, "gp_upright", "gp_upright");
        // 5 px right of the centre sends no direction: the list checked below has nothing between
        // the second gp_upright and g_up.
        touch(stick, MotionEvent.ACTION_MOVE, cx + 5, cy);
        touch(stick, MotionEvent.ACTION_UP, cx + 5, cy);
        // back from the background, the buttons still send
        gamepad.pause().stop().restart().resume();
        Host.idle();
        View a = pad.findViewById(R.id.g_up);
        touch(a, MotionEvent.ACTION_DOWN, 1, 1);
        touch(a, MotionEvent.ACTION_UP, 1, 1);
        // After the restart, a button sends its tag on down and its tag plus "up" on release, and
        // Start sends f_enter.
        pad.findViewById(R.id.gp_btnStart).performClick();
        Host.sent(desktop, "gp_upright", "gp_upright", "g_up", "g_upup", "f_enter");
        // Back must reopen Activity_Giris, and stopping the gamepad afterwards must leave the
        // service running.
        pad.findViewById(R.id.g_btnBack).performClick();
        assertEquals(Activity_Giris.class.getName(), shadowOf(pad).getNextStartedActivity().getComponent().getClassName());
        gamepad.pause().stop();
        assertFalse(shadowOf(Host.service).isStoppedBySelf());
    }

    @Test
    public void numpadKeysAndNavigationWithNumLockOff() {
        open(R.id.b7);
        pressEach(btn.calculator);
        ImageView numLock = (ImageView) giris.findViewById(R.id.c_capslock);
        // Turning num lock off swaps the icon to soff and sends capslock false; the 7 key then
        // sends c_home as soon as it is touched down.
        numLock.performClick();
        assertEquals(R.drawable.soff, shadowOf(numLock.getDrawable()).getCreatedFromResId());
        View seven = giris.findViewById(R.id.c_7);
        touch(seven, MotionEvent.ACTION_DOWN, 1, 1);
        Host.sent(desktop, "capslock false", "c_home");
    }

    @Test
    public void shortcutGridSendsThePosition() {
        open(R.id.b9);
        GridView grid = (GridView) giris.findViewById(R.id.gridView1);
        // The grid holds ten items, and item 4's title is sc_kilitle; a click at position 3 sends
        // sch_3, so the command carries the position itself.
        assertEquals(10, grid.getAdapter().getCount());
        assertEquals(giris.getString(R.string.sc_kilitle), ((Constructor_Items2) grid.getAdapter().getItem(4)).getTitle());
        grid.performItemClick(null, 3, 3);
        Host.sent(desktop, "sch_3");
    }
}
