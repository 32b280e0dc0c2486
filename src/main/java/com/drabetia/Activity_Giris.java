/*
 * Hosts the remote-control screen. A bottom bar of ImageViews swaps fragments into fragment_place,
 * a hidden EditText turns soft-keyboard typing into kb_ commands, and the volume keys become media
 * commands, all sent through a bound SocketService. Outside demo mode, onCreate binds the service,
 * takes a dim wake lock and clears the shared filetransfering flag. onStop then closes the
 * connection unless the user is leaving for the gamepad screen or a file transfer is flagged.
 * onResume sends the user back to MainActivity on any later resume without those flags, and
 * firstStart and checkingPermission keep the first resume and the permission prompt from doing so.
 */
package com.drabetia;

import android.Manifest;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.content.pm.PackageManager;
import android.graphics.PixelFormat;
import android.os.Build;
import android.os.Bundle;
import android.os.IBinder;
import android.os.PowerManager;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class Activity_Giris extends AppCompatActivity {


    /**
     * Supplies the bottombar ID list that onCreate walks to wire the navigation buttons.
     */
    private final Const_Buttons btn = new Const_Buttons();
    /**
     * Set in onServiceConnected and cleared on disconnect; it stays null for a whole demo session
     * because no service is bound then.
     */
    private SocketService socketservice;
    /**
     * Tracks whether mConnection is bound, so onStop unbinds at most once.
     */
    private boolean mBounded = false;
    private final Ayarlar ayar = new Ayarlar();
    /**
     * firstStart is true only until the first onResume, so the initial resume never counts as a
     * return from elsewhere.
     */
    private Boolean firstStart = true, demo;
    /**
     * Set just before leaving for the gamepad screen, so onStop keeps the socket open; it stays
     * null in demo mode, where onStop and onResume never read it.
     */
    private Boolean goes2Gamepad;
    /**
     * True while a runtime permission request is pending, so the resume that follows the prompt
     * does not send the user back to MainActivity.
     */
    private Boolean checkingPermission = false;
    /**
     * The fragment last placed in fragment_place; branches of showintent that build none reuse it.
     */
    private Fragment fr;
    private PowerManager.WakeLock wakeLock;
    /**
     * Length of the keyboard field just before each edit, captured in beforeTextChanged and
     * compared in afterTextChanged.
     */
    private int slenght;
    private Context context;
    private EditText klavyetEditText1;
    private InputMethodManager imm;

    @Override
    public void onPause() {
        super.onPause();
        hideKeyboard();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_giris);
        getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);

        getWindow().getDecorView().getBackground().setDither(true);
        getWindow().setFormat(PixelFormat.RGBA_8888);
        context = getApplicationContext();

        demo = getIntent().getBooleanExtra("demo", false);
        imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        klavyetEditText1 = (EditText) findViewById(R.id.editText1);
        // Demo mode opens the fragment the caller named, hides the b10 button, and skips binding,
        // the wake lock and keyboard wiring.
        if (demo) {
            final String selectedFragment = getIntent().getStringExtra("selectedFragment");
            showintent(selectedFragment);
            findViewById(R.id.b10).setVisibility(View.GONE);
        } else {
            showintent("bbtn_0");
            Intent mIntent = new Intent(this, SocketService.class);
            bindService(mIntent, mConnection, BIND_AUTO_CREATE);

            acquirewakeLock();
            goes2Gamepad = false;
            // Clears any flag left from an earlier session, so onStop and onResume do not treat a
            // stale transfer as active.
            ayar.setBooleanData(context, "filetransfering", false);

            // Seeds the field with three characters, so a backspace always has text to delete and
            // yields a length drop that is sent as kb_del.
            klavyetEditText1.setText("asd");
            int pos = klavyetEditText1.getText().length();
            klavyetEditText1.setSelection(pos);
            klavyetEditText1.setOnEditorActionListener(new EditText.OnEditorActionListener() {
                public boolean onEditorAction(TextView v, int actionId, KeyEvent event) {
                    // Every editor action is consumed by returning true; only an actionId equal to
                    // the value of KEYCODE_ESCAPE sends stt_e.
                    if (actionId == KeyEvent.KEYCODE_ESCAPE) {
                        socketservice.komutgonder("stt_e");
                    }
                    return true;
                }
            });
            klavyetEditText1.addTextChangedListener(new TextWatcher() {
                public void afterTextChanged(Editable s) {
                    try {
                        int i = s.length();
                        // An emptied field is refilled with the placeholder, so the next backspace
                        // still registers as a deletion.
                        if (i == 0) {
                            klavyetEditText1.setText("asd");
                            int pos = klavyetEditText1.getText().length();
                            klavyetEditText1.setSelection(pos);
                        }
                        String lastchar = s.toString().substring(i - 1);
                        // Example: "asd" (slenght 3) becomes "asdx" (i 4); 3 - 4 = -1, so "kb_x"
                        // is sent, and a typed space sends kb_space instead. Any other length
                        // change, such as 4 back to 3, sends kb_del.
                        if (slenght - i == -1) {
                            if (lastchar.equals(" ")) {
                                socketservice.komutgonder("kb_space");
                            } else socketservice.komutgonder("kb_" + lastchar);
                        } else socketservice.komutgonder("kb_del");
                    } catch (Exception e) {
                    }
                }

                public void beforeTextChanged(CharSequence s, int start, int count, int after) {

                    slenght = s.length();
                }

                public void onTextChanged(CharSequence s, int start, int before, int count) {

                }
            });
        }

        // Gives each bottom-bar button its click handler.
        for (int j = 0; j < btn.bottombar.length; j++) {
            setAlphaAnimation(btn.bottombar[j]);
        }
    }


    private void setAlphaAnimation(int id) {

        final ImageView anibtn = (ImageView) findViewById(id);

        anibtn.setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                // The view's tag picks the screen, so each bottom-bar ImageView needs a String tag
                // matching a case in showintent; any other string falls through to the mouse pad.
                String as = (String) anibtn.getTag();
                showintent(as);
            }
        });
    }

    /**
     * show fragment depending button id
     **/
    private void showintent(String s) {
        // Maps a bbtn_ key to a fragment, then commits a replace of fragment_place with whatever
        // fr holds afterwards.
        switch (s) {
            case "bbtn_0":
                fr = new Fragment_Mouse();
                break;
            case "bbtn_1":
                // bbtn_1 only raises the soft keyboard on the hidden field; fr is unchanged, so
                // the current fragment is simply replaced by itself below.
                klavyetEditText1.requestFocus();
                imm.showSoftInput(klavyetEditText1, InputMethodManager.SHOW_FORCED);
                klavyetEditText1.requestFocus();
                break;
            case "bbtn_2":
                fr = new Fragment_Presentation();
                break;
            case "bbtn_3":
                fr = new Fragment_Function();
                break;
            case "bbtn_4":
                fr = new Fragment_MediaPlayer();
                break;
            case "bbtn_5":
                fr = new Fragment_SpeechTT();
                break;
            case "bbtn_6":
                // Set before finish, so the onStop that follows keeps the socket alive for the
                // gamepad activity, which receives the same demo flag.
                goes2Gamepad = true;
                Intent activityi = new Intent(Activity_Giris.this, Activity_GamePad.class);
                activityi.putExtra("demo", demo);
                startActivity(activityi);
                finish();
                break;
            case "bbtn_7":
                fr = new Fragment_Calculator();
                break;
            case "bbtn_8":
                // chek4Permissions sets fr to the file chooser only when access is already
                // granted; otherwise the previous fragment is recommitted and the chooser is shown
                // from onRequestPermissionsResult.
                chek4Permissions();
                break;
            case "bbtn_9":
                fr = new Fragment_Shortcuts();
                break;
            case "bbtn_10":
                fr = new Fragment_Ayar();
                Bundle bundle_settings = new Bundle();
                bundle_settings.putBoolean("demo", demo);
                fr.setArguments(bundle_settings);
                break;
            default:
                fr = new Fragment_Mouse();
                break;
        }

        // Covers a first call whose key built no fragment, such as bbtn_1, or bbtn_8 while
        // permission is still pending.
        if (fr == null) {
            fr = new Fragment_Mouse();
        }
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();
        ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
        ft.replace(R.id.fragment_place, fr);

        ft.commit();

        // Replacements made here are not added to the back stack, but any entries present are
        // popped from the first one inclusive, so Back never steps to an earlier screen and
        // reaches onBackPressed's dialog instead.
        if (fm.getBackStackEntryCount() > 0) {
            FragmentManager.BackStackEntry first = fm.getBackStackEntryAt(0);
            fm.popBackStack(first.getId(), FragmentManager.POP_BACK_STACK_INCLUSIVE);
        }

    }

    /**
     * hide keyboard
     **/
    private void hideKeyboard() {
        imm.hideSoftInputFromWindow(klavyetEditText1.getWindowToken(), 0);
    }

    /*
     * socket server class instance
     * */

    private final ServiceConnection mConnection = new ServiceConnection() {

        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketservice = null;
            Log.i("mesaj", "disconnected service");
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The binder is cast to SocketService.LocalBinder to reach the service object
            // directly; until this runs, socketservice is null.
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
            socketservice = mLocalBinder.getServerInstance();
        }
    };


    /**
     * check if physical volume key pressed
     **/
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // no service is bound in demo mode
        if (socketservice != null) {
            // Volume keys adjust the remote media volume instead of the phone's.
            if (keyCode == KeyEvent.KEYCODE_VOLUME_DOWN) {
                socketservice.komutgonder("mp_minus");
            } else if (keyCode == KeyEvent.KEYCODE_VOLUME_UP) {
                socketservice.komutgonder("mp_plus");

            }
        }

        // The result of super is ignored and true is returned for every key, so the event always
        // counts as handled.
        super.onKeyDown(keyCode, event);

        return true;
    }


    /**
     * get wakelook to keep the screen awake
     **/
    private void acquirewakeLock() {
        PowerManager powerManager = (PowerManager) getSystemService(POWER_SERVICE);
        // Acquired without a timeout, so it is held until releaseWakelock runs in onStop or
        // onDestroy.
        wakeLock = powerManager.newWakeLock(PowerManager.SCREEN_DIM_WAKE_LOCK, "My wakelook");
        wakeLock.acquire();
    }

    /**
     * Release wakelook
     **/

    private void releaseWakelock() {
        // Null only if the lock was never taken, as in demo mode. onStop and onDestroy can both
        // call this, and an exception from the second release is swallowed.
        if (wakeLock != null) {
            try {
                wakeLock.release();
            } catch (Throwable th) {
                // ignoring this exception, probably wakeLock was already released
            }
        }
    }

    @Override
    public void onBackPressed() {
        int titleResourge;
        // Demo mode uses go-back wording; live mode warns that leaving disconnects.
        if (demo)
            titleResourge = R.string.alert_goback;
        else
            titleResourge = R.string.alert_disconnect;

        int contentResource = demo ? R.string.alert_exit_sure : R.string.alert_disconnect_sure;
        new MaterialDialog.Builder(Activity_Giris.this)
                .title(context.getResources().getString(titleResourge))
                .content(context.getResources().getString(contentResource))
                .positiveText(context.getResources().getString(R.string.yes))
                .negativeText(context.getResources().getString(R.string.no))
                .theme(Theme.LIGHT)
                .onPositive(new MaterialDialog.SingleButtonCallback() {

                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        // Finishing leads to onStop, which in live mode sends disconn_ and stops
                        // the socket before MainActivity takes over.
                        finish();
                        Intent i = new Intent(Activity_Giris.this, MainActivity.class);
                        startActivity(i);
                    }
                })
                .onNegative(new MaterialDialog.SingleButtonCallback() {

                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.cancel();
                    }
                })
                .show();

    }


    @Override
    public void onStop() {
        super.onStop();
        if (!demo) {
            Boolean filetransfering = ayar.getBooleanData(context, "filetransfering");
            // Full teardown sends disconn_ while the socket is still open, then releases the wake
            // lock, stops the socket and unbinds. The other branch only unbinds, leaving the
            // socket running for the gamepad screen or a file transfer.
            if (!goes2Gamepad && !filetransfering) {
                if (socketservice != null)
                    socketservice.komutgonder("disconn_");
                releaseWakelock();
                if (socketservice != null)
                    socketservice.stopsocket();
                if (mBounded) {
                    unbindService(mConnection);
                    mBounded = false;
                }
            } else if (mBounded) {
                unbindService(mConnection);
                mBounded = false;
            }

        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        if (!demo) {
            Boolean filetransfering = ayar.getBooleanData(context, "filetransfering");
            // A later resume with none of the exemptions may follow an onStop that closed the
            // connection, so the user is sent back to MainActivity to reconnect.
            if (!goes2Gamepad && !filetransfering && !firstStart && !checkingPermission) {
                finish();
                Intent i = new Intent(this, MainActivity.class);
                startActivity(i);
            }
        }
        // Both flags are reset after the check, so checkingPermission shields exactly one resume.
        firstStart = false;
        checkingPermission = false;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Releases again in case onStop skipped its teardown branch.
        releaseWakelock();

    }

    /**
     * Check for permissions
     **/

    private void chek4Permissions() {
        String[] izinler = {Manifest.permission.WRITE_EXTERNAL_STORAGE,
                Manifest.permission.READ_EXTERNAL_STORAGE};
        // Request code 67 must equal the case in onRequestPermissionsResult for the answer to be
        // handled.
        int izinKodu = 67;

        // Before API 23 these permissions are granted at install, so the chooser is built without
        // asking.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this, Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED && ContextCompat.checkSelfPermission(this, Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED) {
                fr = new Fragment_FileChooser();
                Bundle bundle_fc = new Bundle();
                bundle_fc.putBoolean("demo", demo);
                fr.setArguments(bundle_fc);
            } else {
                checkingPermission = true;
                requestPermissions(izinler, izinKodu);
            }
        } else {
            fr = new Fragment_FileChooser();
            Bundle bundle_fc = new Bundle();
            bundle_fc.putBoolean("demo", demo);
            fr.setArguments(bundle_fc);
        }


    }


    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions,
                                           @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            case 67:
                // Only the first result is checked, which belongs to WRITE_EXTERNAL_STORAGE, first
                // in izinler.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // Commits the chooser directly, because showintent already ran and committed
                    // the previous fragment while the prompt was open.
                    fr = new Fragment_FileChooser();
                    Bundle bundle_fc = new Bundle();
                    bundle_fc.putBoolean("demo", demo);
                    fr.setArguments(bundle_fc);
                    FragmentManager fm = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    ft.replace(R.id.fragment_place, fr);
                    ft.commit();

                } else {
                    new MaterialDialog.Builder(this)
                            .title(getResources().getString(R.string.app_name))
                            .content(getResources().getString(R.string.permission_error)
                            )
                            .positiveText(getResources().getString(R.string.okey))
                            .onPositive(new MaterialDialog.SingleButtonCallback() {

                                public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                    // Clears the flag so a later resume is judged normally.
                                    checkingPermission = false;
                                    dialog.dismiss();

                                }
                            })
                            .cancelable(true)
                            .theme(Theme.LIGHT)
                            .show();

                }
                break;

            default:
                break;
        }
    }

}
