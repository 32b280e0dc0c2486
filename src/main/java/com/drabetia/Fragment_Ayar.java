/*
 * Shows the saved settings in the settings screen's widgets and writes each later change back
 * through an Ayarlar instance, one key per widget. onActivityCreated loads the preferences into
 * the check boxes, seek bars, port field and folder label, and only then attaches the listeners,
 * so filling the widgets in triggers no writes. Text, check and seek-bar changes each persist
 * through their own helper. The folder button starts Activity_FolderChooser, and onActivityResult
 * refreshes the folder label when that activity returns OK for the latest request code.
 */
package com.drabetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.SeekBar;
import android.widget.TextView;
import android.widget.Toast;

import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

public class Fragment_Ayar extends Fragment {

    /**
     * Listeners are attached only while this is false; when true, the screen shows the stored
     * values but changes are never saved.
     */
    private final Boolean demo = false;
    private EditText currentport;
    private CheckBox mousebutton, tabtoclick;
    private Button klasorsec, temizle;
    private TextView currentpath;
    private Context context;
    private SeekBar sensetiveMouse, sensetiveScroll;
    private Ayarlar ayar;
    private Const_Buttons btn;
    /**
     * Incremented before each folder-chooser launch, so the first request uses code 1;
     * onActivityResult accepts only a result carrying the code of the most recent launch.
     */
    private Integer activityRequestCode = 0;
    private ObservableScrollView mScrollView;
    public Fragment_Ayar() {
    }

    public static Fragment_Ayar newInstance() {
        return new Fragment_Ayar();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState)
    {
        return inflater.inflate(R.layout.fragment_ayar, container, false);
    }

    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        // Registers the scroll view with MaterialViewPagerHelper so the surrounding pager can
        // follow its scrolling.
        MaterialViewPagerHelper.registerScrollView(getActivity(), mScrollView, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        btn = new Const_Buttons();
        ayar = new Ayarlar();

        sensetiveMouse = (SeekBar) getView().findViewById(R.id.SeekBar01);
        sensetiveScroll = (SeekBar) getView().findViewById(R.id.SeekBar02);
        temizle = (Button) getView().findViewById(R.id.ayar_kayitliip);
        klasorsec = (Button) getView().findViewById(R.id.ayar_klasorsec);
        currentpath = (TextView) getView().findViewById(R.id.TextView8);
        mousebutton = (CheckBox) getView().findViewById(R.id.buttonshow);
        tabtoclick = (CheckBox) getView().findViewById(R.id.tabtoclick);
        currentport = (EditText) getView().findViewById(R.id.ayar_currentport);

        // Each entry of btn.ayarlar is used as a view id, and the view with that id gets the
        // Roboto Light typeface.
        for(int i=0;i<btn.ayarlar.length;i++)
            setFont(btn.ayarlar[i]);

        // The stored values are loaded and pushed into the widgets before any listener is attached
        // further down, so setting them here does not write the same values straight back.
        ayar.loadSavedPreferences(context);
        //Load Saved Settings
        mousebutton.setChecked(ayar.Tusgoster);
        tabtoclick.setChecked(ayar.Tabtoclick);
        sensetiveMouse.setProgress(ayar.MouseHassasiyet);
        sensetiveScroll.setProgress(ayar.ScrollHassasiyet);
        // The stored integer port is shown as text; the watcher added later parses it back into an
        // integer on each edit.
        currentport.setText("" + ayar.Currentport);
        setCurrentFolder();

        if(!demo) {
            temizle.setOnClickListener(new View.OnClickListener() {
                public void onClick(View v) {
                    // Empties the string stored under "savedip", the key the connection screen
                    // appends ip-port entries to, so its list of saved addresses is cleared.
                    ayar.setStringData(context, "savedip", "");
                    Toast.makeText(getActivity(),
                            getResources().getString(R.string.setting_cleaned), Toast.LENGTH_SHORT).show();
                }
            });

            klasorsec.setOnClickListener(new View.OnClickListener() {

                public void onClick(View v) {
                    //Open FolderChooser Activity
                    Intent folderChooserActivity = new Intent(context, Activity_FolderChooser.class);
                    // The pre-increment stores the new code in activityRequestCode before the
                    // launch, so onActivityResult compares against this same value.
                    startActivityForResult(folderChooserActivity, ++activityRequestCode);

                }
            });

            addtextchange(currentport);

            addcheckchange(mousebutton, "tusgoster");

            addcheckchange(tabtoclick, "tabtoclick");

            setSeekBarChangedListener(sensetiveMouse, "SeekbarMouse");
            setSeekBarChangedListener(sensetiveScroll, "SeekbarScroll");
        }
    }

    private void setCurrentFolder() {
        // Preferences are reloaded first because the folder chooser may have stored a new path
        // since the last load.
        ayar.loadSavedPreferences(context);
        String path = ayar.FilePath;
        String currentDir = getResources().getString(R.string.folderchooser_currentDir);

        // Cut
        try{
            // Keeps only the last path segment, slash included: "/sdcard/Download" gives lastSlash
            // 7 and the label shows "/Download".
            int lastSlash = path.lastIndexOf("/");
            String result = path.substring(lastSlash, path.length());
            currentpath.setText(currentDir + ": " + result);
        } catch (IndexOutOfBoundsException e) {
            currentpath.setText(currentDir + ":  " + path);
        }

    }

    private void addtextchange(final EditText edittext){
        edittext.addTextChangedListener(new TextWatcher()
        {
            public void onTextChanged(CharSequence s, int start, int before, int count)
            {
            }
            public void beforeTextChanged(CharSequence s, int start, int count,int after)
            {
            }
            // Runs after every edit, so each keystroke stores the port at once; typing "8080"
            // stores 8, 80, 808 and then 8080.
            public void afterTextChanged(Editable s)
            {
                int port;
                // An emptied field is stored as port 0 rather than left at its previous value.
                if(s.length() == 0) {
                    port = 0;
                    ayar.setIntegerData(context, "currentport", port);
                } else {
                    port = Integer.parseInt(s.toString());
                    ayar.setIntegerData(context, "currentport", port);
                }
            }
        });
    }

    private void addcheckchange(CheckBox checkBox ,final String adi){
        checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // The key passed in as adi receives the box's new state; the same helper serves
                // both check boxes with different keys.
                ayar.setBooleanData(context, adi, checkBox.isChecked());
            }
        });
    }

    /**
     * The font file is loaded from assets again on every call.
     */
    private void setFont(int id){
        //Apply Roboto Light font
        TextView b = (TextView) getView().findViewById(id);
        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        b.setTypeface(font1);
    }

    private void setSeekBarChangedListener(SeekBar seekBar, final String type){
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            // Holds the latest progress during a drag, so the value is stored only once, when the
            // touch ends, rather than on every intermediate step.
            int progRess;

            @Override
            public void onProgressChanged(SeekBar seekBar, int progress,boolean fromUser) {
                progRess =progress;
            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {
                progRess = seekBar.getProgress();
            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // The stored value is whatever progress the last onProgressChanged call reported
                // before the finger was lifted.
                ayar.setIntegerData(context, type, progRess);
            }
        });

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Matching only the latest request code means a result from an earlier chooser launch does
        // not refresh the label.
        if (requestCode == activityRequestCode && resultCode == Activity.RESULT_OK){
            setCurrentFolder();
        }
    }
}
