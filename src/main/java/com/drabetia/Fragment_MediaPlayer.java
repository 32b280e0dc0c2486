/*
 * Provides a media remote page whose buttons send commands through a bound SocketService. Binding
 * starts in onActivityCreated and finishes later in mConnection, which then replaces socketservice
 * with the bound service. Each view listed in Const_Buttons.mediaplay gets a touch listener that
 * sends the view's tag as a command. A few commands also vibrate; the rest dim the button until
 * the finger lifts. The binding is released in onDestroy.
 */
package com.drabetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

public class Fragment_MediaPlayer extends Fragment{
	private final Const_Buttons btn = new Const_Buttons();
	private Vibrator vibrator;
    /**
     * Becomes true only once the service connects; onDestroy unbinds only while it is true.
     */
    private boolean mBounded = false;
    private SocketService socketservice;

    /**
     * Called on the main thread when binding completes or the service goes away; it keeps
     * socketservice in step with the live binding.
     */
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
        return inflater.inflate(R.layout.fragment_media_player, container, false);
    }
    @Override
	public void onActivityCreated(Bundle savedInstanceState)
		{
			super.onActivityCreated(savedInstanceState);
			socketservice = new SocketService();
            Intent mIntent = new Intent(getActivity(), SocketService.class);
            // Binding is asynchronous: until mConnection is called, socketservice is the locally
            // created instance set just above.
            getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
			vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
			// Attaches the command listener to each id in the mediaplay array, so every one of
			// those views must be an ImageView with a String tag.
			for(int i = 0; i<btn.mediaplay.length; i++)            //# buton animation bas
		      {
		          setAlphaAnimation1(btn.mediaplay[i]);
		      }     
		}




    private void setAlphaAnimation1(final int id) {

        final ImageView button = (ImageView) getView().findViewById(id);

        button.setOnTouchListener(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN) {
                    // The tag is the command itself, so a non-String tag fails this cast.
                    String command = (String) button.getTag();
                    // These five commands vibrate and leave opacity alone; any other tag dims the
                    // button to 0.3 until release.
                    if (command.equals("mp_play") || command.equals("mp_left") ||
                            command.equals("mp_righ") || command.equals("mp_plus")|| command.equals("mp_minus")) {
                        vibrate();
                        socketservice.komutgonder(command);

                    }else{
                        socketservice.komutgonder(command);
                        button.setAlpha(.3f);
                    }
                }

                else if (event.getAction() == MotionEvent.ACTION_UP||event.getAction() == MotionEvent.ACTION_CANCEL) {
                    try {
                        // Keeps the dimmed state for at least 100 ms after release, and blocks the
                        // thread handling the touch meanwhile.
                        Thread.sleep(100);
                    } catch (InterruptedException e) {

                    }
                    button.setAlpha(1.0f);
                }

                // Returning true consumes ACTION_DOWN, which is what makes the later UP and CANCEL
                // events reach this listener.
                return true;
            }
        });

    }

	private void vibrate() {
        // Vibrates for 50 ms.
        vibrator.vibrate(50);                            //# vibrator tim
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
