/*
 * Shows a panel of key buttons and forwards presses to SocketService as string commands taken from
 * each view's tag. onActivityCreated binds to the service and wires three kinds of button. Ids in
 * btnfunctions send their tag on touch-down and "f_" plus the tag on long press, and ids in
 * btnfunctionsf send their tag on click. The ctrl, shift and alt buttons act as modifiers: a long
 * press sends the tag to hold the key, and a click or a 10000 ms timer sends the tag plus "r" to
 * release it. Every listener shares the socketservice field, which the service connection
 * callbacks replace.
 */
package com.drabetia;

import android.app.Activity;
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
import android.widget.ImageView;
import android.widget.Toast;

import java.util.Timer;
import java.util.TimerTask;

public class Fragment_Function extends Fragment {

    /**
     * Target of every command. It is set to a fresh instance in onActivityCreated, replaced by the
     * bound instance in onServiceConnected, and set to null after a disconnect.
     */
    private SocketService socketservice;
    private final Const_Buttons btn = new Const_Buttons();
    /**
     * True between onServiceConnected and either onServiceDisconnected or onDestroy; guards the
     * unbind.
     */
    private boolean mBounded = false;

    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_function, container , false );
    }

    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        Intent mIntent = new Intent(getActivity(), SocketService.class);
        // Binding is asynchronous, so the bound instance only arrives later through
        // mConnection.onServiceConnected.
        getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        // Assigned at once so the listeners have a target before the connection callback
        // overwrites the field.
        socketservice = new SocketService();

        ImageView ctrl = (ImageView) getView().findViewById(R.id.f_ctrl);
        ImageView shift = (ImageView) getView().findViewById(R.id.f_shift);
        ImageView alt = (ImageView) getView().findViewById(R.id.f_alt);


        // Each id has to resolve to an ImageView whose tag is a String, or the casts in these
        // helpers fail.
        for(int i=0; i<btn.btnfunctions.length; i++){
            setAlphaAnimation1(btn.btnfunctions[i]);
        }
        for(int i=0; i<btn.btnfunctionsf.length; i++){
            setAlphaAnimation2(btn.btnfunctionsf[i]);
        }

        onclick(ctrl);
        onlongclick(ctrl);
        onclick(shift);
        onlongclick(shift);
        onclick(alt);
        onlongclick(alt);
    }

    private void setAlphaAnimation1(int id)
    {
        final ImageView b = (ImageView) getView().findViewById(id);
        final String s = (String) b.getTag();
        b.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if(event.getAction() == MotionEvent.ACTION_DOWN){
                    b.setAlpha(0.5f);
                    socketservice.komutgonder(s);
                    // The long-click listener is set again on every press. Example: a view tagged
                    // "a" sends "a" on touch-down and "f_a" once the press turns long.
                    b.setOnLongClickListener(new View.OnLongClickListener() {
                        @Override
                        public boolean onLongClick(View v) {
                            String sender = "f_"+s;
                            socketservice.komutgonder(sender);
                            return true;
                        }
                    });
                }
                else if(event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL){
                // The 100 ms sleep runs on the UI thread and keeps the dimmed alpha visible
                // briefly before full alpha returns.
                try {
                    Thread.sleep(100);
                } catch (InterruptedException e) {}
                b.setAlpha(1f);
                }
                // Not consumed, so the view's own handling still detects the long press.
                return false;
            }
        });
    }

    private void setAlphaAnimation2(int id)
    {
        final ImageView b = (ImageView) getView().findViewById(id);
        final String s = (String) b.getTag();
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                socketservice.komutgonder(s);
            }
        });
    }

    private void onclick(final ImageView b){
        // Example: tag "f_shift" makes a click restore full alpha and send "f_shiftr", the release
        // command.
        final String s1 = (String) b.getTag();
        b.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                b.setAlpha(1f);
                String sender = s1+"r";
                socketservice.komutgonder(sender);
            }
        });
    }

    private void onlongclick(final ImageView b){
        final String s = (String) b.getTag();

        b.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                String name =null;
            // Only the three modifier tags get a display name, which is placed before the
            // holdthebutton text in the toast.
            switch (s){
                case "f_ctrl":
                    name = "Ctrl";
                    break;
                case "f_shift":
                    name = "Shift";
                    break;
                case "f_alt":
                    name = "Alt";
                    break;
            }

                Toast.makeText(getActivity(), name + getResources().getString(R.string.holdthebutton), Toast.LENGTH_SHORT).show();
                b.setAlpha(0.5f);
                // Sends the bare tag to hold the modifier; the release comes from a click or from
                // the timer below.
                socketservice.komutgonder(s);
                // Auto-release after 10000 ms. Timer runs on its own thread, so the alpha change
                // and the send are moved to the UI thread. The activity and the service are taken
                // here, so the release still goes out after the user has left this screen. The
                // timer ends after its one run.
                final Activity activity = getActivity();
                final SocketService service = socketservice;
                final Timer timer = new Timer();
                timer.schedule(new TimerTask() {
                    @Override
                    public void run() {
                        timer.cancel();
                        activity.runOnUiThread(new Runnable() {
                            public void run() {
                                b.setAlpha(1f);
                                String sender = s+"r";
                                service.komutgonder(sender);
                            }
                        });
                    }
                }, 10000);

                return true;
            }

        });

    }

    /** Define a ServiceConnection and override its methods **/
    private final ServiceConnection mConnection = new ServiceConnection() {
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketservice = null;
        }

        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            // The cast to SocketService.LocalBinder only works when the service runs in this same
            // process.
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder)service;
            socketservice = mLocalBinder.getServerInstance();
        }
    };

    public void onDestroy(){
        super.onDestroy();
        // Unbinds only while mBounded is set, then clears it so the unbind is not repeated.
        if(mBounded)
        {
            getActivity().unbindService(mConnection);
            mBounded=false;
        }
    }
}
