/*
 * Shows a grid of ten system shortcuts, such as shutdown, restart and lock. Tapping one sends sch_
 * followed by its grid position to the bound SocketService. onActivityCreated binds to the running
 * service, rebuilds the item list, attaches an Adapter_ShortCuts to the GridView and installs the
 * click listener, and onDestroy releases the binding. Only the position reaches the other side,
 * never the label or icon.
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
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.GridView;

import java.util.ArrayList;

public class Fragment_Shortcuts extends Fragment {

	private GridView gridView;
	private final ArrayList<Constructor_Items2> gridArray = new ArrayList<>();
	private Adapter_ShortCuts customGridAdapter;
	private SocketService socketservice;
	private boolean mBounded = false;
	
	/**
	 * Once connected, socketservice becomes the running service returned by LocalBinder and
	 * mBounded turns true. A disconnect resets both.
	 */
	private final ServiceConnection mConnection = new ServiceConnection() {

		public void onServiceDisconnected(ComponentName name) {
			mBounded = false;
			socketservice = null;
		}

		public void onServiceConnected(ComponentName name, IBinder service) {
			mBounded = true;
			SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder)service;
			socketservice = mLocalBinder.getServerInstance();
		}
	};

	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return inflater.inflate(R.layout.fragment_shortcuts, container, false);
	}
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Until the binding completes, taps go to this directly created instance. Its onStart
		// never ran, so its writer is null and komutgonder only logs the exception it catches.
		this.socketservice = new SocketService();
		Intent mIntent = new Intent(getActivity(), SocketService.class);
		// Binding without BIND_AUTO_CREATE connects only to a SocketService that is already
		// running.
		getActivity().bindService(mIntent, mConnection,Context.BIND_ADJUST_WITH_ACTIVITY);
		// The order of these entries is the command protocol: position 0 is shutdown, 1 restart
		// and so on. Inserting or reordering items changes what each tap sends. A view made again
		// for this fragment starts from an empty list.
		gridArray.clear();
		gridArray.add(new Constructor_Items2(R.drawable.sc_shutdown, getResources().getString(R.string.sc_kapat)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_restart, getResources().getString(R.string.sc_restart)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_logoff, getResources().getString(R.string.sc_oturumk)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_sleep, getResources().getString(R.string.sc_uyku)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_lock, getResources().getString(R.string.sc_kilitle)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_computer, getResources().getString(R.string.sc_bilgisayar)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_document, getResources().getString(R.string.sc_document)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_network, getResources().getString(R.string.sc_network)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_taskmanager, getResources().getString(R.string.sc_taskmanager)));
		gridArray.add(new Constructor_Items2(R.drawable.sc_recylebin, getResources().getString(R.string.sc_recylebin)));

		gridView = (GridView) getView().findViewById(R.id.gridView1);
		// The adapter receives the same list object, so the grid shows exactly the entries added
		// above, in that order.
		customGridAdapter = new Adapter_ShortCuts(getActivity().getApplicationContext(), gridArray);
		gridView.setAdapter(customGridAdapter);

		// The shortcut command is identified by its position in the grid.
		gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// For example, tapping position 4, the lock entry, sends sch_4.
				final String gerisi = "sch_" + Integer.toString(position);
				socketservice.komutgonder(gerisi);
			}
		});
	}
	public void onDestroy() {
		super.onDestroy();
		// Unbinds only after a connection was reported, then clears the flag.
		if (mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
	}
}
