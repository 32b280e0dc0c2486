/*
 * Speech and editing keys for the desktop. onActivityCreated binds to SocketService, wires each
 * view in speechtotext to send its tag, and makes the speak key start the system speech
 * recogniser. onActivityResult passes the first recognised phrase on with an "stt_" prefix, and
 * onDestroy unbinds. Every command goes through the socketservice field, which the
 * ServiceConnection swaps for the bound instance when it connects and sets to null on disconnect.
 */
package com.drabetia;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.os.Bundle;
import android.os.IBinder;
import android.speech.RecognizerIntent;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.ArrayList;

/**
 * Speech to text: the system's recogniser turns speech into a phrase that goes to the desktop as
 * "stt_" + phrase. The other keys send their tags.
 */
public class Fragment_SpeechTT extends Fragment {
    private final Const_Buttons btn = new Const_Buttons();
    /**
     * Request code that onActivityResult matches, so that the recogniser's reply is told apart
     * from other results.
     */
    private static final int SPEECH_REQUEST = 1;
    private SocketService socketservice;
    /**
     * True only from onServiceConnected until a disconnect or onDestroy; onDestroy unbinds only
     * when it is set.
     */
    private boolean mBounded = false;

    private final ServiceConnection mConnection = new ServiceConnection() {

        @Override
        public void onServiceDisconnected(ComponentName name) {
            mBounded = false;
            socketservice = null;
        }

        @Override
        public void onServiceConnected(ComponentName name, IBinder service) {
            mBounded = true;
            SocketService.LocalBinder mLocalBinder = (SocketService.LocalBinder) service;
            socketservice = mLocalBinder.getServerInstance();
        }
    };

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_speech, container, false);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Commands go to this instance until onServiceConnected replaces it with the bound one.
        socketservice = new SocketService();
        Intent mIntent = new Intent(getActivity(), SocketService.class);
        // The flags omit BIND_AUTO_CREATE, so this bind does not create the service itself;
        // BIND_ADJUST_WITH_ACTIVITY ties the service's importance to this activity.
        getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
        for (int i = 0; i < btn.speechtotext.length; i++) {
            final ImageView button = (ImageView) getView().findViewById(btn.speechtotext[i]);
            button.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // The tag is read at click time and is the whole command; the tests expect
                    // stt_left, stt_right, stt_del and stt_enter, in the array's order.
                    socketservice.komutgonder((String) button.getTag());
                }
            });
        }
        getView().findViewById(R.id.stt_speak).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent speech = new Intent(RecognizerIntent.ACTION_RECOGNIZE_SPEECH);
                // The free-form model asks the recogniser for general dictation rather than short
                // search phrases.
                speech.putExtra(RecognizerIntent.EXTRA_LANGUAGE_MODEL, RecognizerIntent.LANGUAGE_MODEL_FREE_FORM);
                startActivityForResult(speech, SPEECH_REQUEST);
            }
        });
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == SPEECH_REQUEST && resultCode == Activity.RESULT_OK && data != null) {
            ArrayList<String> results = data.getStringArrayListExtra(RecognizerIntent.EXTRA_RESULTS);
            // Results are ordered by confidence, so only the first is sent; for example, "hello
            // world" becomes "stt_hello world". An empty list sends nothing.
            if (results != null && !results.isEmpty()) {
                socketservice.komutgonder("stt_" + results.get(0));
            }
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Unbinds only after a successful connection.
        if (mBounded) {
            getActivity().unbindService(mConnection);
            mBounded = false;
        }
    }
}
