/*
 * Lets the user browse storage, pick files under 150 MB and send them to the address and port
 * stored in preferences. refreshList reads the non-hidden children of curr into fL and records
 * curr in the history fp. upd then builds one row per directory or regular file, keeping filelist
 * in row order so a clicked position maps back to its File. Selected absolute paths live in
 * bgsecilen across navigation. Sending first passes the names and the count to
 * SocketService.komutgonder, then SendFiles streams each file over its own socket.
 */
package com.drabetia;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.ServiceConnection;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Environment;
import android.os.IBinder;
import android.os.Vibrator;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;

import java.io.DataInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.net.Socket;
import java.util.ArrayList;

public class Fragment_FileChooser extends Fragment {


	/**
	 * Used when /storage/ holds no entry whose name contains sdcard0 or sdcard1.
	 */
	private static final File root_child = Environment.getExternalStorageDirectory(); // Default File
	private static final File root = new File("/storage/"); // root file for first start.

	/**
	 * Rebuilt by each refreshList call from the non-hidden children of curr.
	 */
	private final ArrayList<File> fL = new ArrayList<>();
	/**
	 * upd only appends rows, so every caller clears this list before calling upd again.
	 */
	private final ArrayList<Constructor_Items> gridArray = new ArrayList<>();
	/**
	 * refreshList appends curr on every call, so the back button removes two entries and lets upd
	 * append the target again.
	 */
	private final ArrayList<File> fp = new ArrayList<>();
	/**
	 * Absolute paths of chosen files; upd reads it to mark rows that are already chosen when a
	 * folder is shown again.
	 */
	private final ArrayList<String> bgsecilen = new ArrayList<>();
	private final Ayarlar ayar = new Ayarlar();			// SharedPreferences'den verileri almak için.
	private File curr;
	private ListView liste;
	private String thumbnailZip, thumbnailPdf, thumbnailFile;
	private String thumbnailFolder, thumbnailMusic;
	private Context context;
	private Fragment_FileGridAdapter customGridAdapter;
	private TextView dosyayolu;
	private SocketService socketservice = new SocketService();
	private boolean mBounded = false;
	private Vibrator titresim;
	private Boolean showonlysdcard = true;
	private TextView secilendosyalar;
	private TextView tumunusec;
	private TextView geri;
	private TextView gonder;
	private TextView temizle;
	private String server_ip;
	private String portdata;
	private Boolean demo;
	private ArrayList<String> sendingFiles;		// filetransfer için
	private String dosyaismi;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		// getArguments() must be non-null here; without a "demo" key the fragment sends normally.
		demo = getArguments().getBoolean("demo", false);

		return inflater.inflate(R.layout.fragment_file_chooser, container, false);
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		Intent mIntent = new Intent(getActivity(), SocketService.class);
		getActivity().bindService(mIntent, mConnection, Context.BIND_ADJUST_WITH_ACTIVITY);
		socketservice = new SocketService();

		context = getActivity();

		// Initialize
		dosyayolu = (TextView) getView().findViewById(R.id.fileChooser_dosyayolu);
		secilendosyalar = (TextView) getView().findViewById(R.id.fileChooser_secilen);
		gonder = (TextView) getView().findViewById(R.id.fileChooser_gonder);
		geri = (TextView) getView().findViewById(R.id.fileChooser_geri);
		temizle = (TextView) getView().findViewById(R.id.fileChooser_temizle);
		tumunusec = (TextView) getView().findViewById(R.id.fileChooser_tumunusec);

		// Load Thumbnails.
		thumbnailFile = "drawable://" + R.drawable.file;
		thumbnailFolder = "drawable://" + R.drawable.folder;
		thumbnailMusic = "drawable://" + R.drawable.music;
		thumbnailPdf = "drawable://" + R.drawable.pdf;
		thumbnailZip = "drawable://" + R.drawable.zip;

		titresim = (Vibrator) getActivity().getSystemService(Context.VIBRATOR_SERVICE);
		liste = (ListView) getView().findViewById(R.id.fileChooser_listview);
		ayar.loadSavedPreferences(context);
		// Both values are stored as strings; portdata is parsed to an int only when SendFiles
		// runs.
		server_ip =  ayar.getStringData(context, "usedip");
		portdata = ayar.getStringData(context, "portdata");
		upd();

		// FILE GONDER
		gonder.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titresim.vibrate(50);
				// In demo mode the button vibrates but nothing is sent.
				if (!demo) {
					if (bgsecilen.size() == 0) {
						Toast.makeText(getActivity(), getResources().getString(R.string.fc_selectfile), Toast.LENGTH_SHORT).show();
					} else {
						String gonderilecekDosyaIsimleri = "";
						// Clears the row marks only; bgsecilen keeps the paths until a successful
						// send calls temizle.
						for (int i = 0; i < customGridAdapter.data.size(); i++) {
							if (customGridAdapter.data.get(i).isSelected) {
								customGridAdapter.data.get(i).isSelected = false;
								customGridAdapter.notifyDataSetChanged();
							}
						}

						String sourceFilePath;

						// This assigns the same list object, not a copy, so later changes to
						// bgsecilen also change what SendFiles iterates.
						sendingFiles = bgsecilen;

						int sayi = bgsecilen.size();

						String filenames = "filenames_";
						fileNames = new String[sayi];

						for (int i = 0; i < sayi; i++) {
							sourceFilePath = sendingFiles.get(i);
							// Keeps the text after the last slash; for /a/x.jpg and /b/y.pdf the
							// command becomes "filenames_x.jpgfilenames_y.pdf", followed by
							// "filecoming_2".
							String fileName = sourceFilePath.substring(sourceFilePath.lastIndexOf("/") + 1, sourceFilePath.length());
							gonderilecekDosyaIsimleri += filenames + fileName;
							fileNames[i] = fileName;

						}

						socketservice.komutgonder(gonderilecekDosyaIsimleri);

						socketservice.komutgonder("filecoming_" + sayi);
						try {
							// Pauses one second between the count command and the start of the
							// transfer.
							Thread.sleep(1000);
						} catch (InterruptedException e) {
							e.printStackTrace();
						}

						// ARKA ARKAYA YOLLANACAK DOSYALARI BURADA GONDERECEGIZ
						new SendFiles().execute();
					}
				}
			}
		});

		// KLASOR GERI GITME
		geri.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titresim.vibrate(50);
				int boyut = fp.size();
				// With fp = [/storage, /storage/sdcard0, /storage/sdcard0/DCIM], boyut is 3 and
				// sonp is 1. curr becomes /storage/sdcard0, indexes 2 and 1 are removed, and upd
				// re-adds it. With one entry, sonp is -1 and nothing happens.
				int sonp = boyut - 2;

				if (sonp != -1) {
					curr = fp.get(sonp);
					// Going back to the first entry turns the sdcard-only filter on again for the
					// root.
					if (sonp == 0) {
						showonlysdcard = true;
					}

					fp.remove(boyut - 1);
					fp.remove(boyut - 2);
					gridArray.clear();
					upd();
				}
			}
		});

		// SEÇILEN DOSYALARI TEMIZLE
		temizle.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titresim.vibrate(50);
				temizle();
			}
		});

		// TUMUNU sEC
		tumunusec.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				titresim.vibrate(50);
				// Selects each regular file under the size limit that is not yet chosen, marking
				// the row with the same index in the adapter.
				File files[] = fL.toArray(new File[fL.size()]);

				int fileListLength = files.length;
				for (int i = 0; i < fileListLength; i++) {
					File file = files[i];
					dosyaismi = file.getName();
					if (file.isFile()) {
						if (!bgsecilen.contains(file.getAbsolutePath())) {
							long byte_file = file.length();

							// Integer division floors at each step: 157,286,399 bytes gives
							// 153,599 KB and 149 MB, which passes, while 157,286,400 bytes gives
							// exactly 150 MB and is refused.
							long kByte = byte_file / 1024;
							long mByte = kByte / 1024;
							if (mByte < 150) {

								String getpath = file.getAbsolutePath();
								if (!bgsecilen.contains(getpath)) {
									bgsecilen.add(file.getAbsolutePath());
									customGridAdapter.data.get(i).isSelected = true;
									customGridAdapter.notifyDataSetChanged();
									secilendosyalar.setText(getResources().getString(R.string.fc_secilen) + "(" + bgsecilen.size() + ")");
								}
							}
						}
					}
				}
			}
		});
	}

	/**
	 * Sets curr to /storage/ on first use and lists it. While showonlysdcard is set, it keeps only
	 * entries named sdcard0 or sdcard1, then turns the flag off. It then builds the rows, installs
	 * a fresh adapter and sets the click listener.
	 */
	private void upd() {

		if (curr == null) {
			curr = root;
		}

		refreshList();
		// Sadece sdcard'ları göstermek için bu blok içinde düzenleme yapıyoruz.
		if (showonlysdcard) {
			showonlysdcard = false;
			String dosyaismi;
			ArrayList<File> af = new ArrayList<>();

			for (int i = 0; i < fL.size(); i++) {
				dosyaismi = fL.get(i).getName();
				if (dosyaismi.contains("sdcard0") || dosyaismi.contains("sdcard1")) {
					af.add(fL.get(i));
				}
			}

			// With no sdcard entries, the listing falls back to root_child, and the second
			// refreshList pushes it onto fp after /storage/.
			if (af.size() == 0) {
				curr = root_child;
				refreshList();
				filelist = fL.toArray(new File[fL.size()]);
			} else {
				filelist = new File[af.size()];
				for (int i = 0; i < af.size(); i++) {
					filelist[i] = af.get(i);
				}
			}

		} else {
			filelist = fL.toArray(new File[fL.size()]);
		}

		// Listede gozukecek dosyalari yukle.
		for (File file : filelist) {
			dosyaismi = file.getName();
			if (file.isDirectory()) {
				// Folder rows never start selected.
				gridArray.add(new Constructor_Items(thumbnailFolder, dosyaismi, false, 0));
			} else if (file.isFile()) {
				String fileinfo = file.toString();
				boolean isselected = bgsecilen.contains(fileinfo);
				// Image files use their own decoded file URI as the thumbnail and pass 1 as the
				// last argument; every other row uses a drawable string and 0.
				if (fileinfo.endsWith(".jpg") || (fileinfo.endsWith(".jpeg")) || fileinfo.endsWith(".png")) {
					String uri = Uri.fromFile(new File(file.getPath())).toString();
					String decoded = Uri.decode(uri);
					gridArray.add(new Constructor_Items(decoded, dosyaismi, isselected, 1));
				} else if (fileinfo.endsWith(".mp3") || (fileinfo.endsWith(".mp4")) || (fileinfo.endsWith(".wmp"))) {
					gridArray.add(new Constructor_Items(thumbnailMusic, dosyaismi, isselected, 0));
				} else if (fileinfo.endsWith(".zip")) {
					gridArray.add(new Constructor_Items(thumbnailZip, dosyaismi, isselected, 0));
				} else if (fileinfo.endsWith(".pdf")) {
					gridArray.add(new Constructor_Items(thumbnailPdf, dosyaismi, isselected, 0));
				} else {
					gridArray.add(new Constructor_Items(thumbnailFile, dosyaismi, isselected, 0));
				}
			}
		}

		customGridAdapter = new Fragment_FileGridAdapter(context, gridArray);
		liste.setAdapter(customGridAdapter);

		liste.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// filelist and the adapter rows are filled in the same order, so position indexes
				// both.
				File clicked = filelist[position];
				boolean selected = customGridAdapter.data.get(position).getSelected();

				// The row flag is flipped before the type is checked; an oversized file has it
				// reset to false below.
				if (selected) {
					customGridAdapter.data.get(position).setSelected(false);
				} else {
					customGridAdapter.data.get(position).setSelected(true);
				}
				// Opening a directory makes it curr, clears the rows and rebuilds them with upd.
				if (clicked.isDirectory()) {
					try {
						// upd always sets curr before rows exist, so this branch moves into clicked.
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

				if (clicked.isFile()) {
					long byte_file = clicked.length();

					long kByte = byte_file / 1024;
					long mByte = kByte / 1024;

					if (mByte < 150) {
						String abpath = clicked.getAbsolutePath();
						// Toggles the path: a second click on a chosen file removes it from
						// bgsecilen.
						if (bgsecilen.contains(abpath)) {
							int sec = bgsecilen.indexOf(abpath);
							bgsecilen.remove(sec);
						} else {
							bgsecilen.add(abpath);
						}

						customGridAdapter.notifyDataSetChanged();
						secilendosyalar.setText(getResources().getString(R.string.fc_secilen) + "(" + bgsecilen.size() + ")");
					} else {
						customGridAdapter.data.get(position).isSelected = false;
						Toast.makeText(getActivity(), getResources().getString(R.string.fc_maxsize), Toast.LENGTH_SHORT).show();
					}
				}
			}
		});
	}

	/**
	 * listFiles() returns null when curr cannot be listed; the loop then throws
	 * NullPointerException, the toast is shown and fL stays empty. The path label shows the last
	 * segment, so /storage/sdcard0 becomes "../sdcard0".
	 */
	private void refreshList() {
		fL.clear();
		try {
			for (File e : curr.listFiles()) {
				if (e.isHidden()) {
					continue;
				}
				fL.add(e);
			}
		} catch (NullPointerException e) {
			Toast.makeText(context, getResources().getString(R.string.folderchooser_error), Toast.LENGTH_LONG).show();
		}

		String path = curr.toString();
		fp.add(curr);
		String shortpath = path.substring(path.lastIndexOf("/"), path.length());
		dosyayolu.setText(".." + shortpath);
	}

	/**
	 * With nothing chosen it only shows a toast; otherwise it clears every row mark, empties
	 * bgsecilen and resets the counter to (0).
	 */
	private void temizle() {
		try {
			if (bgsecilen.size() == 0) {
				Toast.makeText(getActivity(), getResources().getString(R.string.fc_selectfile), Toast.LENGTH_SHORT).show();
			} else {
				for (int i = 0; i < customGridAdapter.data.size(); i++) {
					if (customGridAdapter.data.get(i).isSelected) {
						customGridAdapter.data.get(i).isSelected = false;
					}
				}
				bgsecilen.clear();
				secilendosyalar.setText(getResources().getString(R.string.fc_secilen) + "(" + bgsecilen.size() + ")");
				customGridAdapter.notifyDataSetChanged();

			}
		} catch (Exception e) {
			e.printStackTrace();
		}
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

	@Override
	public void onDestroy() {
		super.onDestroy();

		if (mBounded) {
			getActivity().unbindService(mConnection);
			mBounded = false;
		}
	}

	/**
	 * Files shown as rows, in display order; clicks index it by position.
	 */
	private File[] filelist = null;
	/**
	 * Built in the send handler for the dialog text and set to null when SendFiles finishes.
	 */
	private String[] fileNames = null;

	/**
	 * onPreExecute runs on the UI thread: it sets the "filetransfering" preference to true and
	 * shows a non-cancelable dialog titled (1/n) with the first name. doInBackground sends the
	 * files off the UI thread and reports after each one. onPostExecute clears the flag and closes
	 * the dialog.
	 */
	private class SendFiles extends AsyncTask<String, String, String> {
		int size;
		int first;

		MaterialDialog dialog;

		@Override
		protected void onPreExecute() {
			super.onPreExecute();
			// PROGESS AÇILACAK
			ayar.setBooleanData(context, "filetransfering", true);

			size = sendingFiles.size();
			first = 1;

			MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
			builder.title("Gönderiliyor..(" + first + "/" + size + ")");
			builder.content(fileNames[first - 1]);
			builder.progress(true, 0);
			builder.progressIndeterminateStyle(true);
			builder.theme(Theme.LIGHT);
			builder.cancelable(false);
			dialog = builder.build();
			dialog.show();


			Toast.makeText(context, getResources().getString(R.string.fc_apgonderiliyor), Toast.LENGTH_SHORT).show();
		}

		@Override
		protected String doInBackground(String... params) {
			try {
				int portfordata = Integer.parseInt(portdata);

				for (int i = 0; i < sendingFiles.size(); i++) {

					// Each file gets its own connection and no length is sent, so the receiver can
					// only tell where a file ends when the connection closes.
					Socket socket = new Socket(server_ip, portfordata);
					DataOutputStream dOut = new DataOutputStream(socket.getOutputStream());

					String sourceFilePath = sendingFiles.get(i);
					File file = new File(sourceFilePath.trim());
					// A path that is no longer a regular file still opens and closes a connection
					// with no bytes, and it is counted as progress.
					if (file.isFile()) {
						DataInputStream diStream = new DataInputStream(new FileInputStream(file));

						// The file goes out in 1024-byte pieces until read() returns -1 at end of
						// stream, so a large file is never held in memory whole.
						byte fileBytes[] = new byte[1024];
						int numRead;
						while ((numRead = diStream.read(fileBytes)) >= 0) {
							dOut.write(fileBytes, 0, numRead);
						}
						diStream.close();
					}
					dOut.close();
					socket.close();
					publishProgress("OK");
				}
				return "OK";
			} catch (Exception e) {
				e.printStackTrace();
				return "HATA";
			}
		}

		@Override
		protected void onProgressUpdate(String... gelen) {
			// After file k of n is sent, first becomes k+1; with k = 1 and n = 3 the title reads
			// (2/3) and the content shows fileNames[0], the file just finished.
			if (gelen[0].equals("OK")) {
				first++;
				dialog.setTitle("Gönderiliyor..(" + first + "/" + size + ")");
				dialog.setContent(fileNames[first - 2]);
			}
		}

		@Override
		protected void onPostExecute(String result) {
			// PROGRESS KAPANACAK

			if (result.equals("OK")) {
				// On success temizle empties bgsecilen, so sendingFiles.clear() acts on that same,
				// already empty list; after "HATA" the selection is kept for another try.
				temizle();
				sendingFiles.clear();
				Toast.makeText(context, getResources().getString(R.string.send_basarili), Toast.LENGTH_SHORT).show();
			}

			if (result.equals("HATA")) {
				Toast.makeText(context, getResources().getString(R.string.fc_problem), Toast.LENGTH_SHORT).show();
			}

			// Runs for both results, so the preference flag and the dialog never outlive the task.
			ayar.setBooleanData(context, "filetransfering", false);
			fileNames = null;
			dialog.cancel();
		}
	}
}
