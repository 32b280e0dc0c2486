/*
 * Turns the screen into a trackpad that drives a remote pointer through a bound SocketService.
 * onActivityCreated binds the service, loads Ayarlar preferences, wires the left, right and zoom
 * buttons, and installs the touch listener on the mousealan view. That listener keeps state across
 * events: one finger moves the pointer with mousegonder, and a short tap sends "t1". A tap
 * followed quickly by another touch starts a drag ("t5") that the next lift ends ("t6"). A second
 * finger either sends "t2" or starts two-finger scrolling with repeated "t3"/"t4". Several flags
 * are static, so they are shared by every instance of this fragment and outlive it.
 */
package com.drabetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.Toast;

public class Fragment_Mouse extends Fragment {
    /**
     * True while the gesture counts as one finger; only then are MOVE deltas sent. A second finger
     * arriving within 100 ms clears it.
     */
    private static boolean lock = true;
    /**
     * Armed when a drag gesture is detected on DOWN; the next MOVE sends "t5", clears it and sets
     * suruklerelease.
     */
    private static boolean surukle = false;
    /**
     * True while a drag is in progress; the next UP sends "t6" and clears it.
     */
    private static boolean suruklerelease = false;
    /**
     * Cleared when a drag is armed, so the UP that follows is not counted as a tap; that UP sets
     * it back to true.
     */
    private static boolean ilktikkapa = true;
    private long startTime;
    private long lastTouchTime;
    /**
     * Counts touches toward the drag gesture: a DOWN adds 1 up to 3, and a tap's UP adds 1 more.
     * Values above 3 are reset on UP.
     */
    private int clickCount = 0;
    private long firstDownTime;
    private float lastX;
    private float lastY;
    /**
     * Set when a second finger lands; it enables scrolling on MOVE and makes the next UP send
     * "t6".
     */
    private static boolean denetim = false;
    /**
     * Y position the scroll distance is measured from; it is reset whenever a scroll step is sent.
     */
    private static float actiondowny = 0;
    private Ayarlar ayar;
    private float scrly;
    /**
     * Number of scroll commands sent per step, equal to ScrollHassasiyet + 2; a setting of 3 sends
     * 5.
     */
    private int scroolayar = 0;
    /**
     * Time of the last scroll step, used to allow at most one step per 500 ms.
     */
    private long scrollTime;
    private boolean mBounded = false;
    private SocketService socketservice;
    private final ServiceConnection mConnection = new ServiceConnection() {
        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketservice = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;

            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder)service;

            socketservice = mLocalBinder.getServerInstance();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_mouse, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        Intent mIntent = new Intent(getActivity(), SocketService.class);
        // Binding completes later in mConnection; until then commands go to the locally created
        // instance assigned just after.
        getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        socketservice = new SocketService();
        final EditText klavyetEditText = (EditText)getView().findViewById(R.id.mouse_yazi);
        ImageView soltik = (ImageView) getView().findViewById(R.id.click1);
        ImageView sagtik = (ImageView) getView().findViewById(R.id.click2);
        ImageView zoom = (ImageView) getView().findViewById(R.id.mouse_zoom);
        ayar = new Ayarlar();
        InputMethodManager imm = (InputMethodManager) getActivity().getSystemService(Context.INPUT_METHOD_SERVICE);
        imm.showSoftInput(klavyetEditText, InputMethodManager.SHOW_IMPLICIT);
        ayar.loadSavedPreferences(getActivity());
        scroolayar =ayar.ScrollHassasiyet+2;          //# 1 den fazla scroll yazdırmak ayar için
        try {
            Thread.sleep(1);                            //# thread zamanlı işlem için
        } catch (InterruptedException e) {
            e.printStackTrace();
        }
        // With Tusgoster off, both click buttons are hidden and clicks come only from the trackpad
        // gestures.
        if(!ayar.Tusgoster) {
            soltik.setVisibility(View.GONE);
            sagtik.setVisibility(View.GONE);
        }
        soltik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click1 button sends "t2", the same command as a late second finger on the
                // trackpad.
                socketservice.komutgonder("t2");
            }
        });
        sagtik.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The click2 button sends "t1", the same command as a short tap on the trackpad.
                socketservice.komutgonder("t1");
            }
        });
        zoom.setOnLongClickListener(new View.OnLongClickListener() {            //# zoom butonları
            @Override
            public boolean onLongClick(View v) {
                // Returning true marks the long click as handled, so the short-click listener
                // below does not also fire.
                socketservice.komutgonder("ps_minus");
                return true;
            }
        });
        zoom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                socketservice.komutgonder("ps_plus");
                Toast.makeText(getActivity(),getResources().getString(R.string.mouse_zoom),Toast.LENGTH_SHORT).show();
            }
        });

        try {                                           //# trackpad işlemleri buradan başlıyor
            final ImageView iv = (ImageView) getView().findViewById(R.id.mousealan);
            iv.setOnTouchListener(new View.OnTouchListener() {                  //# mouse alanı
                public boolean onTouch(View v, MotionEvent event) {

                    // The masked action tells ACTION_POINTER_DOWN apart from ACTION_DOWN
                    // regardless of which pointer index caused it.
                    final int maskedAction = event.getActionMasked();         //# birden fazle touch için

                    switch (maskedAction) {
                        case MotionEvent.ACTION_DOWN: { // first finger down only
                            if (clickCount < 3) {
                                clickCount++;
                            }
                            lock = true;                            //# 1 parmak olma tespiti
                            startTime = System.currentTimeMillis();  //# kısa basılık zamanı hesaplama starti
                            float x = event.getX();                 //# parmak koordinatı alma
                            float y = event.getY();
                            lastX = x;
                            lastY = y;
                            firstDownTime = System.currentTimeMillis();
                            // The current count is reported to the service on every first-finger
                            // DOWN, including the one that arms a drag.
                            socketservice.komutgonder("ckcnt " + clickCount);
                            // Example: a DOWN raises the count from 0 to 1. If its UP comes within
                            // 150 ms, it is a tap and the count becomes 2. A new DOWN within 150
                            // ms of that UP raises it to 3 and arms the drag. A slow press gets no
                            // increment on UP, so it takes more touches to reach 3.
                            if (clickCount == 3
                                    && (System.currentTimeMillis() - lastTouchTime) <= 150) {
                                ilktikkapa = false;                                     //# 3 kere yakın dokunma algılama

                                surukle = true;
                                try {
                                    Thread.sleep(100);
                                } catch (InterruptedException e) {
                                    Thread.currentThread().interrupt();
                                }
                                clickCount = 0;
                            }

                            lastTouchTime = System.currentTimeMillis();
                            break;
                        }
                        case MotionEvent.ACTION_POINTER_DOWN: { // second finger down
                            // Time between the first and second finger: more than 100 ms sends
                            // "t2", and less than 100 ms starts scrolling from this Y. Exactly 100
                            // ms only sets denetim.
                            long sagclick = (System.currentTimeMillis() - firstDownTime);
                            denetim = true;
                            if (sagclick > 100) {
                                socketservice.komutgonder("t2");
                            } else if (sagclick < 100) {
                                // Clearing lock stops pointer movement while two fingers scroll.
                                lock = false;

                                denetim = true;
                                actiondowny = event.getY();                   //# iki parmak olma durumunda

                            }
                            break;
                        }
                        case MotionEvent.ACTION_UP: {

                            // Clearing this makes a later second finger without a new first-finger
                            // DOWN measure from 0, which is always over 100 ms.
                            firstDownTime = 0;
                            long duration2 = System.currentTimeMillis() - startTime;
                            // When ilktikkapa is false, this UP ends the drag-arming touch: it is
                            // not treated as a tap, and the flag is restored for the next one.
                            if (ilktikkapa) {                             //# tek parmakla basılmış bırakmış mı tespit
                                // An UP within 150 ms of its DOWN counts as a tap and sends "t1"
                                // while tap to click is on.
                                if (duration2 <= 150) {
                                    if (ayar.Tabtoclick)
                                        socketservice.komutgonder("t1");
                                    clickCount++;
                                    lastTouchTime = System.currentTimeMillis();
                                }
                            } else {
                                ilktikkapa = true;
                                lastTouchTime = System.currentTimeMillis();
                            }

                            if (suruklerelease) {
                                socketservice.komutgonder("t6");
                                suruklerelease = false;                     //# sürüklemeyi kapa
                            }

                            if (denetim) {
                                socketservice.komutgonder("t6");            //# iki parmak scrool tespiti kapa
                                denetim = false;
                            }

                            // The count can exceed 3 only through a tap's UP after a DOWN reached
                            // 3 without arming a drag; it then starts over at 0.
                            if (clickCount > 3) {
                                clickCount = 0;
                            }

                            break;
                        }
                        case MotionEvent.ACTION_MOVE: {             //# hareket eden parmağı math işlemleri ile analiz
                            float x = event.getX();
                            float y = event.getY();
                            float deltax = x - lastX;
                            float deltay = y - lastY;

                            lastX += (int) deltax;
                            lastY += (int) deltay;

                            // Fractions are dropped on each event, but lastX and lastY advance
                            // only by the whole pixels sent, so the fractions add up. For example,
                            // steady moves of 0.6 px each send (0, 0), then (1, 0).
                            int nnewx = (int) deltax;
                            int nnewy = (int) deltay;

                            // The pointer moves only while lock is true, so two-finger scrolling
                            // does not also move it.
                            if (lock) {
                                socketservice.mousegonder(nnewx, nnewy);
                            }

                            // The first movement after a drag is armed sends "t5" once;
                            // suruklerelease then makes the next UP send "t6".
                            if (surukle) {
                                socketservice.komutgonder("t5");             //# sürelemeye 3 tıkla bağlı
                                surukle = false;
                                suruklerelease = true;
                            }

                            if (denetim) {

                                switch (maskedAction) {
                                    case MotionEvent.ACTION_MOVE: {
                                        scrly = event.getY();                 //# 2 parmakla ölçüm math
                                        float deltascroll = actiondowny - scrly;
                                        // Scrolling needs more than 100 px of travel from the
                                        // baseline. For example, a baseline of 400 with the finger
                                        // at 520 gives −120, which sends "t4" scroolayar times and
                                        // moves the baseline to 520. One step is taken per 500
                                        // ms at most; the moves between change nothing.
                                        if (Math.abs(deltascroll) > 100
                                                && System.currentTimeMillis() - scrollTime >= 500) {

                                            if (deltascroll < -100) {                 //# mouse aşağı kulırsa
                                                for (int i=0;i<scroolayar;i++) {
                                                    socketservice.komutgonder("t4");
                                                }
                                                actiondowny = scrly;
                                                scrollTime = System.currentTimeMillis();
                                            }

                                            // Together with the check above, this needs more than
                                            // 100 px of upward travel; for example, a baseline of
                                            // 400 with the finger at 280 gives 120 and sends "t3"
                                            // scroolayar times.
                                            if (deltascroll > 0) {
                                                for (int i=0;i<scroolayar;i++) {
                                                    socketservice.komutgonder("t3");
                                                }
                                                actiondowny = scrly;
                                                scrollTime = System.currentTimeMillis();
                                            }
                                        }
                                        break;
                                    }


                                }

                            }

                            break;
                        }

                    } // end switch
                    // Returning true for every event keeps this view receiving the rest of the
                    // gesture.
                    return true;
                }
            });
        }catch (Exception e){
            // Failures while setting up the trackpad are only logged, and the fragment still
            // shows.
            e.printStackTrace();
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds at destroy, not at stop, so the binding lasts while the app is in the
        // background; only after a successful connection.
        if(mBounded) {
            getActivity().unbindService(mConnection);
            mBounded = false;
        }
    }
}
