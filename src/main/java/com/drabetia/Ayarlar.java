/*
 * Wraps the app's default SharedPreferences. loadSavedPreferences copies each stored setting into
 * fields, using defaults for missing keys, and the typed get/set helpers read or write one key
 * each. The setters use apply, which updates memory at once and writes to disk in the background,
 * so a get right after a set sees the new value. Activity_Giris uses the boolean pair with the
 * "filetransfering" key as a flag shared across screens.
 */
package com.drabetia;

import android.content.Context;
import android.content.SharedPreferences;
import android.os.Environment;
import android.preference.PreferenceManager;

public class Ayarlar {

    /**
     * These fields are filled only by loadSavedPreferences and hold Java defaults (0 or null)
     * until it runs.
     */
    int Currentport, ScrollHassasiyet, MouseHassasiyet;
    String SavedIP;
    public String FilePath;
    Boolean Tabtoclick, Tusgoster, GamepadAlert, Intro;
    private String Dataport;
    private String UsedIP;
    private Boolean NewSaved;
    private Boolean FileTransfering;

    public void loadSavedPreferences(Context context) {
        SharedPreferences sp = PreferenceManager.getDefaultSharedPreferences(context);

        MouseHassasiyet = sp.getInt("SeekbarMouse", 50);
        ScrollHassasiyet = sp.getInt("SeekbarScroll", 4);
        // The port default 5453 is stored twice, as an int under currentport and as a string under
        // portdata; the two keys are separate.
        Currentport = sp.getInt("currentport", 5453);
        Dataport = sp.getString("portdata", "5453");
        Tusgoster = sp.getBoolean("tusgoster", true);
        Tabtoclick = sp.getBoolean("tabtoclick", true);
        SavedIP = sp.getString("savedip", "");
        NewSaved = sp.getBoolean("NewSaved", false);
        Intro = sp.getBoolean("showintro", true);
        GamepadAlert = sp.getBoolean("gamepadalert", true);
        FileTransfering = sp.getBoolean("filetransfering", false);
        UsedIP = sp.getString("usedip", "");
        // Defaults to a folder under the external storage root.
        FilePath = sp.getString("filePath", Environment.getExternalStorageDirectory().getAbsolutePath() + "/" + "AndroidMouse");

    }

    public void setStringData(Context c, String key, String val) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = sp.edit();
        edit.putString(key, val);
        edit.apply();

    }

    public String getStringData(Context c, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        // A missing key returns an empty string.
        return sp.getString(key, "");

    }

    public Boolean getBooleanData(Context c, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        // A missing key reads as false, so an unset filetransfering flag means no transfer is
        // active.
        return sp.getBoolean(key, false);

    }

    public void setBooleanData(Context c, String key, Boolean bool) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = sp.edit();
        edit.putBoolean(key, bool);
        edit.apply();

    }

    public int getIntegerData(Context c, String key) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        // Any missing integer key returns 5453, the port default, whatever the key is.
        return sp.getInt(key, 5453);

    }

    public void setIntegerData(Context c, String key, int sayi) {
        SharedPreferences sp = PreferenceManager
                .getDefaultSharedPreferences(c);
        SharedPreferences.Editor edit = sp.edit();
        edit.putInt(key, sayi);
        edit.apply();

    }

}
