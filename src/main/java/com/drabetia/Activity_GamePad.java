/*
 * Provides a landscape gamepad screen that turns touches on buttons and a drawn joystick into
 * string commands passed to socketservice.komutgonder. onCreate wires the back button and both
 * groups of command buttons. Outside demo mode, it arms a one-shot touch listener on the joystick
 * area. The first touch there measures the area and calls yap, which builds the joystick, binds
 * SocketService, may show an info dialog, and swaps in the listener that maps directions to
 * commands. socketservice starts as a locally constructed instance, is replaced by the bound one
 * in onServiceConnected, and becomes null in onServiceDisconnected.
 */
package com.drabetia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.IBinder;
import android.support.annotation.NonNull;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLongClickListener;
import android.view.View.OnTouchListener;
import android.widget.Button;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;

import java.util.Timer;
import java.util.TimerTask;

public class Activity_GamePad extends Activity {

    private SocketService socketservice;
    private final Const_Buttons constButtons = new Const_Buttons();
    private Boolean demo;
    private Context context;
    /**
     * True only between onServiceConnected and onServiceDisconnected or onDestroy; guards
     * unbindService.
     */
    private boolean mBounded = false;
    private final Ayarlar ayarlar = new Ayarlar();
    private Button back,up,down,left,right;
    private int layoutWidth,layoutHeight;
    private Class_JoyStick js;
    private RelativeLayout layout_joystick;
    /**
     * joystickSetted makes the measuring step in onCreate's touch listener run at most once;
     * gamepadalert is read from ayarlar in yap.
     */
    private Boolean gamepadalert, joystickSetted=false;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_gpp);
        setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
        context = getApplicationContext();
        // Defaults to false, so an intent without the extra gives the full joystick and service
        // mode.
        demo = getIntent().getBooleanExtra("demo", false);
        // Gives the listeners an object to call before the bound instance arrives in
        // onServiceConnected, which overwrites this reference.
        socketservice = new SocketService();
        up = (Button) findViewById(R.id.joy_up);               //hareket butonları
        down = (Button) findViewById(R.id.joy_down);
        left = (Button) findViewById(R.id.joy_left);
        right = (Button) findViewById(R.id.joy_right);
        back = (Button) findViewById(R.id.g_btnBack);               //geri dön
        back.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                // Demo mode returns to MainActivity, otherwise to Activity_Giris; onBackPressed
                // uses the same choice.
                Intent intent = demo ? new Intent(context, MainActivity.class) :
                        new Intent(context, Activity_Giris.class);
                startActivity(intent);
                finish();
            }
        });

        int i;
        // Ids in btnactions2 get click and long-press handling; ids in btnactions below get press
        // and release handling. The two groups send commands differently.
        for (i = 0; i < constButtons.btnactions2.length; i++) {     //tekli butonlar
            setAlphaAnimation2(constButtons.btnactions2[i]);
        }
        for (i = 0; i < constButtons.btnactions.length; i++) {      //renkli butonlar
            setAlphaAnimation(constButtons.btnactions[i]);
        }
        // In demo mode this listener is never set, so yap never runs: no joystick, no service
        // binding and no alert dialog.
        if (!demo) {
            layout_joystick = (RelativeLayout) findViewById(R.id.layout_joystick);
            layout_joystick.setOnTouchListener(new OnTouchListener() {

                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // Sets the flag straight away, so touches arriving before the posted Runnable
                    // runs do not queue a second setup. Returning false leaves this first touch
                    // unconsumed.
                    if(!joystickSetted){
                    layout_joystick.post(new Runnable() {
                        @Override
                        public void run() {
                            // Read inside post so the size is taken on the UI thread after the
                            // current event is handled, then yap uses it.
                            layoutWidth = layout_joystick.getWidth();
                            layoutHeight = layout_joystick.getHeight();
                            yap();
                        }
                    });
                    joystickSetted=true;
                    }
                    return false;
                }
            });
        }
    }

    private void yap() {
        layout_joystick.setOnClickListener(null);
        // JoyStick sınıfından bir nesne oluşturuyoruz.
        js = new Class_JoyStick(getApplicationContext(), layout_joystick, R.drawable.image_button);
        // Ayarlamaları yapıyoruz.
        js.setStickSize(25, 25);
        // The joystick is given an area 20 larger on each axis than measured; for example 300 by
        // 200 becomes 320 by 220.
        js.setLayoutSize(layoutWidth + 20, layoutHeight + 20);
        js.setStickAlpha(255);
        js.setOffset(20);
        js.setMinimumDistance(50);

        Intent mIntent = new Intent(this, SocketService.class);
        // Binding completes asynchronously; until onServiceConnected runs, commands go to the
        // object made in onCreate.
        bindService(mIntent, mConnection, BIND_ADJUST_WITH_ACTIVITY);
        // Preferences must be loaded before GamepadAlert is read, or the flag would not reflect
        // the saved value.
        ayarlar.loadSavedPreferences(this);
        gamepadalert = ayarlar.GamepadAlert;

        //alert var mı
        if(gamepadalert){
            MaterialDialog.Builder builder = new MaterialDialog.Builder(this);
            builder.title(context.getResources().getString(R.string.gp_gpadlert));
            builder.content(context.getResources().getString(R.string.gp_gpadlert_text));
            builder.positiveText(context.getResources().getString(R.string.okey));
            builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                @Override
                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                    // Stores false under "gamepadalert" only when OK is pressed; dismissing the
                    // dialog any other way stores nothing.
                    ayarlar.setBooleanData(Activity_GamePad.this,"gamepadalert",false);
                }
            });

            MaterialDialog dialog = builder.build();
            dialog.show();
        }

        // "Click" olay dinleyicisini yakalaması için ekliyoruz ancak
        // işletmeyeceğimiz için null yolluyoruz.
        layout_joystick.setOnClickListener(null);
        // layout için OnTouch olayı ekliyoruz.
        layout_joystick.setOnTouchListener(new OnTouchListener() {
            public boolean onTouch(View view, MotionEvent event) {
                js.drawStick(event);
                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_MOVE) {
                    // Each branch first restores all four arrows with setAlpha1, then dims those
                    // in the direction. Direction 2, for example, dims up and right and sends
                    // "gp_upright". Every DOWN or MOVE event sends again, so a held drag repeats
                    // its command.
                    int direction = js.get8Direction();
                    // 1..8: up, up-right, right, down-right, down, down-left, left, up-left; 0: none
                    if (direction == 1) {
                        setAlpha1();
                        up.setAlpha(0.5f);
                        socketservice.komutgonder("gp_up");

                    } else if (direction == 2) {
                        setAlpha1();
                        up.setAlpha(0.5f);
                        right.setAlpha(0.5f);
                        socketservice.komutgonder("gp_upright");

                    } else if (direction == 3) {
                        setAlpha1();
                        right.setAlpha(0.5f);
                        socketservice.komutgonder("gp_right");

                    } else if (direction == 4) {
                        setAlpha1();
                        down.setAlpha(0.5f);
                        right.setAlpha(0.5f);
                        socketservice.komutgonder("gp_downright");

                    } else if (direction == 5) {
                        setAlpha1();
                        down.setAlpha(0.5f);
                        socketservice.komutgonder("gp_down");

                    } else if (direction == 6) {
                        setAlpha1();
                        down.setAlpha(0.5f);
                        left.setAlpha(0.5f);
                        socketservice.komutgonder("gp_downleft");

                    } else if (direction == 7) {
                        setAlpha1();
                        left.setAlpha(0.5f);
                        socketservice.komutgonder("gp_left");

                    } else if (direction == 8) {
                        setAlpha1();
                        up.setAlpha(0.5f);
                        left.setAlpha(0.5f);
                        socketservice.komutgonder("gp_upleft");

                    } else if (direction == 0) {
                        setAlpha1();
                    }
                } else if (event.getAction() == MotionEvent.ACTION_UP) {
                    setAlpha1();
                }
                return true;
            }
        });
    }
    private void setAlpha1() {                  //joystick butonları alphayı sıfırla
        up.setAlpha(1f);
        down.setAlpha(1f);
        left.setAlpha(1f);
        right.setAlpha(1f);
    }

    /**
     * The command is the button's tag. A press sends the tag, and a release or cancel sends tag
     * plus "up": tag "a" sends "a", then "aup". The 150 ms sleep runs on the thread delivering the
     * touch, before alpha is restored. Returning false lets the button's own handling still see
     * the event.
     */
    private void setAlphaAnimation(int id) {                    //butonlara alpha ekle ve tıkla
        final Button b = (Button) findViewById(id);
        final String komut = (String) b.getTag();
        b.setOnTouchListener(new OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {

                if (event.getAction() == MotionEvent.ACTION_DOWN
                        || event.getAction() == MotionEvent.ACTION_HOVER_ENTER) {
                    b.setAlpha(0.5f);
                    socketservice.komutgonder(komut);
                } else if (event.getAction() == MotionEvent.ACTION_UP
                        || event.getAction() == MotionEvent.ACTION_CANCEL) {
                    try {
                        socketservice.komutgonder(komut + "up");
                        Thread.sleep(150);
                        b.setAlpha(1);
                    } catch (InterruptedException e) {
                        e.printStackTrace();
                    }
                }
                return false;
            }
        });
    }

    private void setAlphaAnimation2(int id) {              //beyaz butonları tıklat ve uzun tıklanırsa 10sn tuşu basılı tutar
        final Button b = (Button) findViewById(id);
        // The start button sends "f_enter" instead of its tag; every other button sends its tag.
        final String s = id == R.id.gp_btnStart ? "f_enter" : (String) b.getTag();
        b.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                b.setAlpha(1);
                socketservice.komutgonder(s);
            }
        });
        // A long press sends the command, then sends command + "up" 10 s later. Each long press
        // starts its own Timer, which ends after that run.
        b.setOnLongClickListener(new OnLongClickListener() {

            @Override
            public boolean onLongClick(View v) {
                // The toast joins the command text directly with the holdthebutton string.
                Toast.makeText(getApplicationContext(), s + getResources().getString(R.string.holdthebutton), Toast.LENGTH_SHORT).show();
                b.setAlpha(0.5f);
                socketservice.komutgonder(s);
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        // TimerTask runs on the Timer's thread, so the view update and the release
                        // command are moved to the UI thread.
                        Activity_GamePad.this.runOnUiThread(new Runnable() {
                            @Override
                            public void run() {
                                b.setAlpha(1);
                                socketservice.komutgonder(s+"up");
                            }
                        });
                    }
                }, 10000);
                // Returning true marks the long press as consumed, so the click handler does not
                // also send the command.
                return true;
            }
        });
    }

    /**
     * Created once per activity and passed to bindService in yap and unbindService in onDestroy.
     */
    private final ServiceConnection mConnection = new ServiceConnection() { //bağlanma servisi
        // Socket servisine bağlantı olmadığı zaman
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketservice=null;
        }
        // Socket servisine bağlantı olduğu zaman
        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast requires the binder to be SocketService.LocalBinder, that is, a service
            // running in the same process.
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
            socketservice = mLocalBinder.getServerInstance();
        }
    };

    /**
     * Unbinds only if bound. In demo mode, before the first joystick touch, or after
     * onServiceDisconnected, nothing is unbound.
     */
    public void onDestroy() {
        super.onDestroy();
        // Önemli: Servise olan bağlantı sonlandırılıyor.
        if (mBounded) {
            unbindService(mConnection);
            mBounded = false;
        }
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Same destination as the back button: MainActivity in demo mode, Activity_Giris
        // otherwise.
        Intent intent = demo ? new Intent(context, MainActivity.class) :
                new Intent(context, Activity_Giris.class);
        startActivity(intent);
        finish();
    }
}
