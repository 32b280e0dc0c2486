/*
 * Shows a keypad and sends each key press as a string command to a bound SocketService through
 * komutgonder. onActivityCreated binds the service and gives every id in btn.calculator a touch
 * listener. It also makes the caps image toggle the capslock flag, which decides whether keypad
 * tags go out unchanged or as navigation names. mConnection swaps the service reference when
 * binding completes or drops, and onDestroy unbinds only if the connection was made.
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
import android.widget.ImageView;
import android.widget.Toast;

public class Fragment_Calculator extends Fragment {

	/**
	 * Holds the view ids in btn.calculator; each must be an ImageView whose tag is a String,
	 * because setAlphaAnimation1 casts both.
	 */
	private final Const_Buttons btn = new Const_Buttons();
	/**
	 * Until onServiceConnected runs, commands go to the instance built in onActivityCreated; after
	 * that they go to the bound one.
	 */
	private SocketService socketservice;
	/**
	 * Starts true, so presses send raw tags and the first tap on the caps image sends "capslock
	 * false".
	 */
	private Boolean capslock = true;
	private boolean mBounded = false;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_calculator, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		final ImageView caps = (ImageView) getView().findViewById(R.id.c_capslock);

		Intent mIntent = new Intent(getActivity(), SocketService.class);
		// Binding is asynchronous, so the bound instance arrives later in
		// mConnection.onServiceConnected.
		getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
		socketservice = new SocketService();

		for (int i = 0; i < btn.calculator.length; i++) {
			setAlphaAnimation1(btn.calculator[i]);
		}

		caps.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				if (capslock) {
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.cal_capslockoff), Toast.LENGTH_SHORT)
							.show();
					socketservice.komutgonder("capslock false");
					caps.setImageResource(R.drawable.soff);
					capslock = false;
				} else {
					Toast.makeText(getActivity().getApplicationContext(), getResources().getString(R.string.cal_capslockon), Toast.LENGTH_SHORT).show();
					socketservice.komutgonder("capslock active");
					caps.setImageResource(R.drawable.son);
					capslock = true;
				}
			}
		});
	}

	private final ServiceConnection mConnection = new ServiceConnection() {
		// Called when the connection with the service disconnects unexpectedly
		@Override
		public void onServiceDisconnected(ComponentName className) {
			mBounded = false;
			socketservice = null;
		}

		@Override
		public void onServiceConnected(ComponentName className, IBinder service) {
			mBounded = true;
			SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
			socketservice = mLocalBinder.getServerInstance();
		}
	};

	/**
	 * On ACTION_DOWN the key is dimmed and its command sent. With capslock off, keypad tags become
	 * navigation names: "c_8" sends "c_up" and "c_del" sends "c_comma", while an unmapped tag such
	 * as "c_5" is sent unchanged.
	 */
	private void setAlphaAnimation1(int id) {
		final ImageView b = (ImageView) getView().findViewById(id);
		final String s = (String) b.getTag();

		b.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {

					b.setAlpha(0.5f);
					if (capslock) {
						socketservice.komutgonder(s);
					} else {
						switch (s) {
						case "c_7":
							socketservice.komutgonder("c_home");
							break;
						case "c_8":
							socketservice.komutgonder("c_up");
							break;
						case "c_9":
							socketservice.komutgonder("c_pageup");
							break;
						case "c_4":
							socketservice.komutgonder("c_left");
							break;
						case "c_6":
							socketservice.komutgonder("c_right");
							break;
						case "c_1":
							socketservice.komutgonder("c_end");
							break;
						case "c_2":
							socketservice.komutgonder("c_down");
							break;
						case "c_3":
							socketservice.komutgonder("c_pagedwn");
							break;
						case "c_del":
							socketservice.komutgonder("c_comma");
							break;

						default:
							socketservice.komutgonder(s);
							break;
						}
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP || event.getAction() == MotionEvent.ACTION_CANCEL) {
					// Restores full opacity 100 ms after release or cancel; an interrupt skips the
					// restore.
					try {
						Thread.sleep(100);
						b.setAlpha(1f);
					} catch (InterruptedException e) {
					}
				}
				// Consuming every event keeps the later UP or CANCEL coming to this listener.
				return true;
			}
		});
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// mBounded is only true after onServiceConnected, so unbinding is skipped if binding never
		// completed.
		if (mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
	}

}
