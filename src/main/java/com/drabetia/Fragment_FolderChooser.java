/*
 * Lets the user browse directories under external storage, pick one as the save location or create
 * a new one, and reports the choice to the hosting activity. upd() is the refresh path. It lists
 * the non-hidden, non-file entries of curr through refreshList(), pushes curr onto fp, rebuilds
 * the rows and a fresh adapter, and rewires row clicks. Every navigation (row tap, back, new
 * folder) sets curr, clears gridArray and then calls upd(). upd() never clears gridArray itself,
 * so that order is needed to avoid duplicate rows. The chosen path comes from longPath, which
 * refreshList() keeps equal to curr's full path.
 */
package com.drabetia;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Environment;
import android.os.Vibrator;
import android.support.annotation.NonNull;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.File;
import java.util.ArrayList;

public class Fragment_FolderChooser extends Fragment {

    /**
     * Directory currently shown; null only until the first upd(), which sets it to root.
     */
    private File curr;
    private static final File root = Environment.getExternalStorageDirectory();
    /**
     * Rows handed to the adapter, one per directory in filelist and in the same order; callers
     * clear it before each upd().
     */
    private final ArrayList<Constructor_Items> gridArray = new ArrayList<>();
    /**
     * History of visited directories with the current one last. refreshList() appends on every
     * refresh, so the back button pops two entries before refreshing to step back by one.
     */
    private final ArrayList<File> fp = new ArrayList<>();
    private Fragment_FileGridAdapter customGridAdapter;
    private String dosyaismi;
    private Context context;
    /**
     * Read only by the next upd(), which resets it to false; both of its branches build the same
     * array from fL.
     */
    private Boolean showonlysdcard = true;
    private TextView btnGeri, btnSec, btn_cancel, twFolderPath;
    /**
     * Entries of curr that are neither hidden nor plain files, rebuilt on each refreshList().
     */
    private final ArrayList<File> fL = new ArrayList<>();
    /**
     * Snapshot of fL that row clicks index into, replaced on each upd().
     */
    private File[] filelist = null;
    private ListView liste;
    /**
     * Full path of curr; the select dialog saves it and new folders are created under it.
     */
    private String longPath;
    private String thumbnailFolder;
    private Vibrator titresim;
    private ImageView imgFolder;


    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_folder_chooser, container, false);
    }

    public void onViewCreated(View view, Bundle savedInstanceState){
        btnGeri = (TextView) view.findViewById(R.id.folderChooser_geri);
        btnSec = (TextView) view.findViewById(R.id.folderChooser_sec);
        btn_cancel = (TextView) view.findViewById(R.id.folderChooser_cancel);
        twFolderPath = (TextView) view.findViewById(R.id.folderChooser_dosyayolu);
        liste = (ListView) view.findViewById(R.id.folderChooser_listview);
        // One thumbnail string shared by every folder row, built from the folder drawable's
        // resource id.
        thumbnailFolder = "drawable://" + R.drawable.folder;
        imgFolder = (ImageView) view.findViewById(R.id.folderchooser_createFolder);
    }

    /**
     * Runs after onViewCreated, so the views found there exist when upd() uses them; upd() also
     * needs context, which is set first.
     */
    public void onActivityCreated (Bundle savedInstanceState){
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        titresim = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
        upd();

        btnGeri.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                titresim.vibrate(50);
                // Example: fp = [root, A, B] gives sonp = 1, so curr = A. B and A are then
                // removed, leaving [root], and upd() pushes A again, giving [root, A]. With only
                // root in fp, sonp is -1 and the tap does nothing.
                int boyut = fp.size();
                int sonp = boyut - 2;
                if (sonp != -1) {
                    curr = fp.get(sonp);
                    // Going back to the first history entry sets the flag that the next upd()
                    // reads.
                    if(sonp == 0){
                        showonlysdcard = true;
                    }
                    fp.remove(boyut -1);
                    fp.remove(boyut -2);
                    gridArray.clear();
                    upd();
                }
            }
        });

        btnSec.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                new MaterialDialog.Builder(context)
                        .title(R.string.folderchooser_dosyaYoluSec)
                        .content(getResources().getString(R.string.folderchooser_currentDir)+ "   " + twFolderPath.getText().toString())
                        .theme(Theme.LIGHT)
                        .positiveText(R.string.save)
                        .negativeText(R.string.cancel)
                        .onPositive(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                // canWrite() is false both for a missing directory and for one the
                                // app cannot write to, so only a writable choice ends the
                                // activity.
                                File file = new File(longPath);
                                if (file.canWrite()) {
                                    Toast.makeText(context, R.string.folderchooser_kayitbasarili, Toast.LENGTH_LONG).show();
                                    Ayarlar ayarlar = new Ayarlar();
                                    // Stores the choice under the key "filePath" before returning
                                    // RESULT_OK. The result intent carries no data, so the caller
                                    // has to read the stored value.
                                    ayarlar.setStringData(context, "filePath", longPath );
                                    Intent returnIntent = new Intent();
                                    getActivity().setResult(Activity.RESULT_OK, returnIntent);
                                    getActivity().finish();
                                } else {
                                    Toast.makeText(context, R.string.folderchooser_nopermission, Toast.LENGTH_LONG).show();
                                }
                            }
                        })
                        .onNegative(new MaterialDialog.SingleButtonCallback() {
                            @Override
                            public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                                dialog.dismiss();
                            }
                        })
                        .show();
            }
        });

        btn_cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent returnIntent = new Intent();
                getActivity().setResult(Activity.RESULT_CANCELED, returnIntent);
                getActivity().finish();
            }
        });

        imgFolder.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                builder.title(R.string.folderchooser_olustur);
                builder.customView(R.layout.prompt_createfolder, true);
                builder.theme(Theme.LIGHT);
                builder.negativeText(R.string.cancel);
                builder.onNegative(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        dialog.dismiss();
                    }
                });
                builder.positiveText(R.string.save);
                builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                    @Override
                    public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                        EditText edt = (EditText) dialog.getView().findViewById(R.id.editTextfolderName);
                        String fileName = edt.getText().toString();
                        // An empty name leaves longPath with a trailing separator, which
                        // java.io.File normalises to longPath itself, so it takes the exists
                        // branch.
                        File file = new File(longPath + File.separator + fileName);
                        if (!file.exists() && !file.isDirectory()) {
                            // mkdirs() also creates missing parents and returns false when
                            // creation fails, which gives the error toast.
                            if (file.mkdirs()) {
                                Toast.makeText(context, R.string.folderchooser_kayitbasarili, Toast.LENGTH_LONG).show();
                                if (file.isDirectory()) {
                                    try {
                                        // curr is already set by the first upd(), so this moves
                                        // into the new folder; upd() pushes it onto fp, so back
                                        // returns to its parent.
                                        if (curr == null) {
                                            curr = root;
                                        } else {
                                            curr = file;
                                        }
                                    } catch (Exception e) {
                                        curr = root;
                                    }
                                    gridArray.clear();
                                    upd();
                                }
                            } else {
                                Toast.makeText(context, R.string.folderchooser_error, Toast.LENGTH_LONG).show();
                            }
                        } else {
                            Toast.makeText(context, R.string.folderchooser_exists, Toast.LENGTH_LONG).show();
                        }
                    }
                });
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

    private void upd() {
        if (curr == null) {
            curr = root;
        }
        refreshList();
        if (showonlysdcard) {
            ArrayList<File> af = new ArrayList<>();
            for (int i = 0; i < fL.size(); i++) {
                File f = fL.get(i);
                af.add(f);
            }
            filelist = new File[af.size()];
            for (int j = 0; j < af.size(); j++) {
                filelist[j] = af.get(j);
            }
            showonlysdcard = false;
        } else {
            filelist = fL.toArray(new File[fL.size()]);
        }

        // Only directories become rows, so a row's index matches the same index in filelist as
        // long as every listed entry is a directory.
        for (File file : filelist) {
            dosyaismi = file.getName();
            if (file.isDirectory()) {
                gridArray.add(new Constructor_Items(thumbnailFolder, dosyaismi, false, 0));
            }
        }

        // Each refresh builds a new adapter and a new click listener instead of updating the old
        // ones, so row clicks always read the current filelist.
        customGridAdapter = new Fragment_FileGridAdapter(context, gridArray);
        liste.setAdapter(customGridAdapter);
        liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row position maps to filelist[position] from the listing that built this adapter.
                File clicked = filelist[position];
                // Only directories are opened; the new directory becomes curr and the list is
                // rebuilt for it.
                if (clicked.isDirectory()) {
                    try {
                        if (curr == null) {
                            curr = root;
                        } else {
                            curr = clicked;
                        }
                    } catch (Exception e) {
                        curr = root;
                    }
                    gridArray.clear();
                    upd();
                }
            }
        });
    }

    private void refreshList() {
        // Cleared first so that a failed listing shows an empty list, not the previous directory's
        // entries.
        fL.clear();
        try {
            // listFiles() returns null when curr cannot be listed (not a directory, or an I/O
            // error). The resulting NullPointerException is caught and a toast is shown, and the
            // directory still becomes current with no rows.
            for (File e : curr.listFiles()) {
                if (e.isHidden() == false) {
                    if (e.isFile() == false) {
                        fL.add(e);
                    }
                }
            }
        } catch (NullPointerException e) {
            Toast.makeText(context, getResources().getString(R.string.folderchooser_error), Toast.LENGTH_LONG).show();
        }
        String path = curr.toString();
        // curr is pushed even when listing failed, which keeps fp in step with the back button's
        // two-entry pop.
        fp.add(curr);
        // Example: "/storage/emulated/0" gives shortPath "/0", shown as "../0".
        String shortPath = path.substring(path.lastIndexOf("/"), path.length());
        twFolderPath.setText( ".." + shortPath);
        longPath = path;
    }
}
