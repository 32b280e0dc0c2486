/*
 * Runs a remote presentation control screen. Each button listed in btn.presentation sends its view
 * tag as a command through SocketService. A go-to button opens a dialog, and the number typed
 * there becomes a ps_goto_ command. onActivityCreated binds to the service and wires the views,
 * which needs the layout from onCreateView to exist already. The ServiceConnection swaps
 * socketservice to the running service once bound, and onDestroy releases the binding.
 */
package com.drabetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageView;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class Fragment_Presentation extends Fragment {

	/**
	 * Binding callbacks keep mBounded and socketservice in step. After connection, socketservice
	 * is the running service obtained from LocalBinder. After a disconnect, it is null.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			socketservice = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
			socketservice = mLocalBinder.getServerInstance();
		}

	};

	private SocketService socketservice;
	private boolean mBounded = false;
	private Vibrator vibrator;

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_presentation, container,
				false);
	}

	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Until onServiceConnected runs, commands go to this directly created instance. Its
		// onStart never ran, so its writer field is null and komutgonder only logs the exception
		// it catches.
		this.socketservice = new SocketService();
		Intent mIntent = new Intent(getActivity(), SocketService.class);
		// Without BIND_AUTO_CREATE this binding does not create the service; it connects only when
		// SocketService is already running.
		getActivity().bindService(mIntent, mConnection,
				Context.BIND_ADJUST_WITH_ACTIVITY);
		vibrator = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		final Const_Buttons btn = new Const_Buttons();
		final ImageView gotopage = (ImageView) getView().findViewById(
				R.id.ps_goto);
		// Every id in the presentation array must name an ImageView in this layout that carries a
		// String tag, because the touch handler casts the tag and compares it.
		for (int i = 0; i < btn.presentation.length; i++)
			setAlphaAnimation1(btn.presentation[i]);

		gotopage.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				MaterialDialog.Builder builder = new MaterialDialog.Builder(
						getActivity());
				builder.title(getResources().getString(R.string.fhak_hfaq));
				builder.customView(R.layout.prompt_prs, true);
				builder.theme(Theme.LIGHT);
				builder.positiveText(getResources().getString(R.string.okey));
				builder.onPositive(new MaterialDialog.SingleButtonCallback() {
					@Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
						final EditText userInput = (EditText) dialog.getView()
								.findViewById(R.id.editTextDialogUserInput);
						// The typed text is appended unchanged. For example, an entry of 12 sends
						// ps_goto_12, and an empty entry sends ps_goto_ alone.
						String page = "ps_goto_"
								+ userInput.getText().toString();
						socketservice.komutgonder(page);
                    }
				});
				builder.negativeText(R.string.cancel);
				builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
				MaterialDialog dialog = builder.build();
				dialog.show();
			}
		});

	}

	// Sends the button's tag as a command; navigation buttons vibrate, the rest dim while pressed.
	private void setAlphaAnimation1(int id) {
		final ImageView button = (ImageView) getView().findViewById(id);
		// Returning true consumes every touch event, so the ImageView's own click handling never
		// sees these events.
		button.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				if (event.getAction() == MotionEvent.ACTION_DOWN) {
					final String tag = (String) button.getTag();
					if (tag.equals("ps_play") || tag.equals("ps_left")
							|| tag.equals("ps_right") || tag.equals("ps_plus")
							|| tag.equals("ps_minus")) {
						vibrate();
						socketservice.komutgonder(tag);
					} else {
						socketservice.komutgonder(tag);
						button.setAlpha(0.3f);
					}
				} else if (event.getAction() == MotionEvent.ACTION_UP
						|| event.getAction() == MotionEvent.ACTION_CANCEL) {
					try {
						// Keeps the dimmed alpha for at least 100 ms on the UI thread, so even a
						// very quick tap shows visible feedback before the button is restored.
						Thread.sleep(100);
					} catch (final InterruptedException e) {
					}
					button.setAlpha(1.0f);
				}
				return true;
			}
		});
	}

	/**
	 * Fifty milliseconds of vibration give tactile feedback for the navigation buttons, which are
	 * not dimmed.
	 */
	private void vibrate() {
		vibrator.vibrate(50);
	}

	public void onDestroy() {
		super.onDestroy();
		// Unbinds only after onServiceConnected has reported a connection, then clears the flag.
		if (mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
	}
}
