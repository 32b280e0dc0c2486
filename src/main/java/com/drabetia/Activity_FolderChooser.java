/*
 * Shows the folder chooser only once storage read and write permission is available. onCreate
 * calls chek4Permissions, which either adds Fragment_FolderChooser to fragment_place at once or
 * asks for both permissions. When it asks, the answer arrives later in onRequestPermissionsResult.
 * That method adds the same fragment if the request succeeds, or shows a dialog that cannot be
 * cancelled if it fails.
 */
package com.drabetia;

import android.Manifest;
import android.content.pm.PackageManager;
import android.os.Build;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

public class Activity_FolderChooser extends AppCompatActivity {

    /**
     * Holds whichever Fragment_FolderChooser was placed last; every path that shows the chooser
     * assigns a new instance here.
     */
    private Fragment fr;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_folder_chooser);
        // The chooser is not shown by onCreate itself; it depends entirely on the outcome of this
        // check.
        chek4Permissions();
    }

    private void chek4Permissions() {
        //Android 6.0 için izin kontrolleri aşağıdaki gibi yapılmalıdır.
        //ve izin onRequestPermissionsResult() metodunda alınır
        String[] izinler = {Manifest.permission.WRITE_EXTERNAL_STORAGE,Manifest.permission.READ_EXTERNAL_STORAGE};
        // Must equal the case 67 in onRequestPermissionsResult, or the answer to this request is
        // ignored there.
        int izinKodu=67;
        // Below API 23 storage permissions are granted at install time, so the fragment is shown
        // without any runtime check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (ContextCompat.checkSelfPermission(this,Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED &&
                    ContextCompat.checkSelfPermission(this,Manifest.permission.READ_EXTERNAL_STORAGE) == PackageManager.PERMISSION_GRANTED){
                FragmentManager fm  = getSupportFragmentManager();
                FragmentTransaction ft = fm.beginTransaction();
                ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                fr = new Fragment_FolderChooser();
                // Replace rather than add, so a repeat call leaves one chooser in fragment_place.
                ft.replace(R.id.fragment_place,fr);
                ft.commit();
            }else {
                // Asynchronous: nothing is shown now, and the outcome comes back through
                // onRequestPermissionsResult with code 67.
                requestPermissions(izinler,izinKodu);
            }
        } else {
            FragmentManager fm  = getSupportFragmentManager();
            FragmentTransaction ft = fm.beginTransaction();
            ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
            fr = new Fragment_FolderChooser();
            ft.replace(R.id.fragment_place,fr);
            ft.commit();
        }
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        switch (requestCode) {
            // Only grantResults[0] is tested, which is WRITE_EXTERNAL_STORAGE because it comes
            // first in izinler; the READ result does not change the branch taken.
            case 67: {
                // If request is cancelled, the result arrays are empty.
                if (grantResults.length > 0
                        && grantResults[0] == PackageManager.PERMISSION_GRANTED) {
                    // permission was granted: show the folder chooser
                    FragmentManager fm  = getSupportFragmentManager();
                    FragmentTransaction ft = fm.beginTransaction();
                    ft.setTransition(FragmentTransaction.TRANSIT_FRAGMENT_OPEN);
                    fr = new Fragment_FolderChooser();
                    ft.replace(R.id.fragment_place,fr);
                    ft.commit();
                } else {
                    // permission denied: tell the user
                   MaterialDialog.Builder builder = new MaterialDialog.Builder(this)
                            .title(getResources().getString(R.string.app_name))
                            .content(getResources().getString(R.string.permission_error))
                            .positiveText(getResources().getString(R.string.okey))
                            .cancelable(false)
                            .theme(Theme.LIGHT);
                    // The positive button has no callback, so after dismissal the screen stays
                    // without a chooser until permissions are requested again.
                    MaterialDialog dialog = builder.show();
                }
                return;
            }
        }
    }
}
