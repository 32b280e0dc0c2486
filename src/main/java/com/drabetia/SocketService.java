/*
 * Runs the phone's side of a line-based text connection to a computer. onStart reads the address
 * from its intent and starts ExecuteTask_GidenString, which opens the socket, sends device
 * information and then reads server lines in a loop. Bound fragments call komutgonder or
 * mousegonder, which write through the writer that task opened. Server lines drive the rest:
 * disconnect stops the service and reopens MainActivity, and dataport_ stores the data port.
 * filenames_ queues names for ReceiveFile, which downloads each file over its own connection to
 * that port and reports progress in a notification.
 */
package com.drabetia;

import android.annotation.TargetApi;
import android.app.NotificationManager;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.AsyncTask;
import android.os.BatteryManager;
import android.os.Binder;
import android.os.Build;
import android.os.Environment;
import android.os.IBinder;
import android.os.StatFs;
import android.support.v4.app.NotificationCompat;
import android.telephony.TelephonyManager;
import android.text.TextUtils;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.BufferedWriter;
import java.io.DataInputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.Socket;
import java.util.ArrayList;

public class SocketService extends Service {
	/**
	 * The reading task, kept so stopsocket can cancel it.
	 */
	private ExecuteTask_GidenString gidensting;
	private Socket client;
	private BufferedWriter bufferedwriter;
	private BufferedReader bufferedreader;
	/**
	 * socket_ip comes from the start intent. dataport arrives later from the server and must be
	 * set before ReceiveFile parses it.
	 */
	private String socket_ip = "", dataport;
	private int socket_port;
	private final IBinder mBinder = new LocalBinder();
	private final Ayarlar ayar = new Ayarlar();
	private final String PhoneModel = android.os.Build.MODEL;
	private final String AndroidVersion = android.os.Build.VERSION.RELEASE;
	/**
	 * Shared queue of announced file names. The reading task's progress callback fills it and
	 * ReceiveFile empties it, and both run on the main thread.
	 */
	private ArrayList<String> fileNames;
	/**
	 * Target folder for received files: read or replaced in ReceiveFile.onPreExecute, then used by
	 * resolveTargetFile.
	 */
	private String file_path;

	@Override
	public IBinder onBind(Intent intent) {
		return mBinder;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		try {
            // A missing intent throws NullPointerException here, which is ignored, so no
            // connection task starts. The port defaults to 5453 when the extra is absent.
            socket_ip = intent.getStringExtra("socket_ip");
            socket_port = intent.getIntExtra("socket_port", 5453);
			// Loaded before the task starts: sendInformations sends the saved mouse sensitivity.
			this.ayar.loadSavedPreferences(getApplicationContext());
            this.gidensting = new ExecuteTask_GidenString();
			executeAsyncTask(this.gidensting);
			// Blocks the calling main thread for one second.
			Thread.sleep(1000);
		} catch (NullPointerException ignored) {
		} catch (InterruptedException e) {
			e.printStackTrace();
		}
        // Progress callbacks that fill this list are posted to the main thread, so none can run
        // before onStart returns and the list exists.
        fileNames = new ArrayList<>();
	}
	// socket'e mesaj yaz.
	public void komutgonder(String komut) {
		try {
			// Each command is followed by two line breaks. A null writer, present before the
			// connection opens, and write failures are only logged.
			bufferedwriter.write(komut);
			bufferedwriter.newLine();
			bufferedwriter.newLine();
			bufferedwriter.flush();
		} catch (final IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}
	// Socket'e MouseX ve MouseY Koordinatini gonder.
	public void mousegonder(int x, int y) {
		try {
			// Coordinates are joined by an equals sign and ended with CRLF, unlike the double
			// newline komutgonder uses. For example, (12, -5) becomes 12=-5\r\n.
			String message = (x + "=" + y);
			bufferedwriter.write(message + "\r\n");
			bufferedwriter.flush();
		} catch (final IOException | NullPointerException e) {
			e.printStackTrace();
		}
	}
	@TargetApi(Build.VERSION_CODES.HONEYCOMB)
	@SafeVarargs
	private static <T> void executeAsyncTask(AsyncTask<T, ?, ?> asyncTask,
			T... params) {
		// From HONEYCOMB on, the task runs on the thread pool, so its long read loop does not
		// occupy the serial executor that execute() uses, which ReceiveFile needs.
		if (android.os.Build.VERSION.SDK_INT >= android.os.Build.VERSION_CODES.HONEYCOMB) {
			asyncTask.executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, params);
		} else {
			asyncTask.execute(params);
		}
	}

	public void stopsocket() {
		try {
			// Cancelling with interruption and closing the socket make the blocked readLine fail,
			// so the task leaves its loop and runs its finally block.
			if (client != null && client.isConnected()) {
				gidensting.cancel(true);
				client.close();
			}
			// The service is stopped whether or not a connection existed.
			stopSelf();
		} catch (IOException e) {
			e.printStackTrace();
		}

	}

	/**
	 * Owns the command connection: it opens it, sends device data, reads server lines and forwards
	 * the recognised ones to the main thread.
	 */
	private class ExecuteTask_GidenString extends AsyncTask<String, String, String> {
        @Override
        protected String doInBackground(String... params) {
            String userInput;
            try {
                // The Socket constructor connects synchronously. Until it and the two streams
                // succeed, bufferedwriter stays null, and any failure falls through to the empty
                // catch and the finally block.
                client = new Socket(socket_ip, socket_port);
                bufferedwriter = new BufferedWriter(new OutputStreamWriter(
                        client.getOutputStream()));
                bufferedreader = new BufferedReader(new InputStreamReader(
                        client.getInputStream()));
                if (client.isConnected()) {
                    // Device information goes out before any server line is read.
                    sendInformations();
                    // readLine returns null when the server closes the stream, which ends the
                    // loop. Markers are checked in this order, and a line is published on its
                    // first match; onProgressUpdate then acts only on disconnect, filenames_ and
                    // dataport_.
                    while ((userInput = bufferedreader.readLine()) != null) {
                        if (userInput.contains("sifre_")) {
                            publishProgress(userInput);
                        } else if (userInput.contains("disconnect")) {
                            publishProgress(userInput);
                        } else if (userInput.contains("dataport_")) {
                            publishProgress(userInput);
                        } else if (userInput.contains("filecoming_")) {
                            publishProgress(userInput);
                        } else if (userInput.contains("filenames_")) {
                            publishProgress(userInput);
                        }
                    }
                }
            } catch (Exception ignored) {
            } finally {
                // The end of the stream or any failure, including cancellation, closes whatever was
                // opened. The fields keep their closed objects.
                try {
                    if (bufferedreader != null)
                        bufferedreader.close();
                    if (bufferedwriter != null)
                        bufferedwriter.close();
                    if (client != null)
                        client.close();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            return null;
        }
        @Override
        protected void onPostExecute(String fillist) {
        }
        @Override
        protected void onProgressUpdate(String... gelen) {
            // Runs on the main thread, handling one forwarded line per call.
            String result = gelen[0];
            // disconnect must match the whole line, while the other markers only need to appear
            // somewhere in it.
            if (result.equals("disconnect")) {
                stopsocket();
                stopSelf();
                Toast.makeText(getApplicationContext(),
                        getResources().getString(R.string.service_disconnect),
                        Toast.LENGTH_SHORT).show();
                final Intent dialogIntent = new Intent(SocketService.this,MainActivity.class);
                dialogIntent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                startActivity(dialogIntent);
            } else if (result.contains("filenames_")) {
                // Names are separated by the marker itself. For example,
                // filenames_a.txtfilenames_b.png splits into an empty string, a.txt and b.png, and
                // the empty string is dropped.
                String[] dizi = result.split("filenames_");
                for (String name : dizi)
                    if (!name.isEmpty())
                        fileNames.add(name);
                // Each filenames_ line starts its own ReceiveFile with execute(), which from
                // HONEYCOMB on runs these tasks one after another.
                new ReceiveFile().execute();
            } else if (result.contains("dataport_")) {
                 // Keeps the text after the marker and saves it under portdata. For example,
                 // dataport_6000 stores 6000.
                 dataport = result.split("dataport_")[1];
                ayar.setStringData(getApplication(), "portdata", dataport);
            }
        }
    }

	/**
	 * Downloads one batch of announced files from the data port into file_path, showing a progress
	 * notification from start to finish.
	 */
	private class ReceiveFile extends AsyncTask<Void, Integer, Void> {
        /**
         * Number of files completely written; it feeds the notification title and the final
         * summary.
         */
        private int fileItem = 0;
        private int notifyId = 0;
        private int fileSize;
        private ArrayList<String> names;
        private Context context;
        NotificationManager notificationManager;
        NotificationCompat.Builder builder;

        @Override
        protected void onPreExecute() {
            Toast.makeText(getApplicationContext(),
                    getResources().getString(R.string.service_filereceive),
                    Toast.LENGTH_SHORT).show();
            ayar.setBooleanData(getApplication(), "filetransfering", true);
            // This run takes the names so far and empties the shared list; names added later are a
            // batch of their own.
            names = new ArrayList<>(fileNames);
            fileNames.clear();
            fileSize = names.size();
            context = getApplication();
            file_path = ayar.getStringData(context, "filePath");
            File filepathhata = new File(file_path);
            // A stored path that is not an existing directory is replaced by AndroidMouse under
            // external storage, which is created here and saved as the new filePath.
            if (!filepathhata.exists() || !filepathhata.isDirectory()) {
                String path = Environment.getExternalStorageDirectory()
                        + "/AndroidMouse";
                File filepathprop = new File(path);
                //noinspection ResultOfMethodCallIgnored
                filepathprop.mkdirs();
                ayar.setStringData(context, "filePath", path);
                file_path = path;
            }

            //Notification Intents
            notificationManager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // Starts with an indeterminate bar and a done/total title, such as (0/3), until
            // progress updates or onPostExecute replace them.
            builder = new NotificationCompat.Builder(context)
                    .setContentTitle("(" + fileItem + "/" + fileSize + ") " + getResources().getString(R.string.service_filereceive))
                    .setContentText(getResources().getString(R.string.app_name))
                    .setSmallIcon(R.drawable.ic_launcher)
                    .setProgress(100, 0, true)
                    .setAutoCancel(false);
            notificationManager.notify(notifyId, builder.build());
        }

        @Override
        protected Void doInBackground(Void... params) {
            try {
                // dataport must hold a number the server sent earlier. A parse failure lands in
                // the catch, so no file is fetched.
                int newport = Integer.parseInt(dataport);
                // One connection per file on the data port.
                for (int i = 0; i < fileSize; i++) {
                    Socket socket = new Socket(socket_ip, newport);
                    DataInputStream dis = new DataInputStream(socket.getInputStream());
                    byte[] fileBytes = new byte[1024];
                    int karakter;
                    // The announced name is resolved and checked inside file_path before any file
                    // is created.
                    File file = resolveTargetFile(names.get(i));
                    if (!file.exists()) {
                        //noinspection ResultOfMethodCallIgnored
                        file.createNewFile();
                    }
                    FileOutputStream fos = new FileOutputStream(file);
                    // Everything the server sends until it closes this connection is one file's
                    // content; read returns -1 at the end of the stream.
                    while ((karakter = dis.read(fileBytes)) > 0) {
                        fos.write(fileBytes, 0, karakter);
                    }
                    fos.flush();
                    fos.close();
                    dis.close();
                    socket.close();
                    fileItem++;
                    // A single-file batch gets no intermediate update; onPostExecute reports its
                    // result.
                    if (fileSize > 1)
                        publishProgress(0);
                }
            } catch (Exception e) {
                e.printStackTrace();
                String errorData = e.toString();
                // Permission errors are recognised by the exception text and shown as a toast;
                // other errors are only logged. Any exception abandons the remaining files.
                if (errorData.contains("Permission denied"))
                    publishProgress(1);
            }
            return null;
        }
        private File resolveTargetFile(String name) throws IOException {
            // Both paths are made canonical, so .. segments and symbolic links are resolved before
            // comparing. A name such as ../x lands outside the folder and is rejected, and so is a
            // name resolving to the folder itself. The thrown IOException ends the whole batch in
            // the catch.
            File base = new File(file_path).getCanonicalFile();
            File target = new File(base, name).getCanonicalFile();
            if (!target.getPath().startsWith(base.getPath() + File.separator)) {
                throw new IOException("Invalid file name: " + name);
            }
            return target;
        }

        @Override
        protected void onProgressUpdate(Integer... values) {
            super.onProgressUpdate(values);
            // A value of 0 refreshes the counter; 1 shows the permission message.
            if (values[0] == 0) {
                this.builder.setContentTitle("(" + fileItem + "/" + fileSize + ") " + getResources().getString(R.string.service_filereceive));
                notificationManager.notify(notifyId, builder.build());
            } else if (values[0] == 1) {
                // A service has no window for a dialog, so the message is a toast.
                Toast.makeText(getApplicationContext(),
                        "İzin bulunmadığı için işlem gerçekleştirilemedi. Lütfen izin yöneticisinden bu uygulama için dosya okuma yazma iznini aktifleştirin. ",
                        Toast.LENGTH_LONG).show();
            }
        }
        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Replaces the title and switches the progress bar off, reporting how many files were
            // written. For example, it reports 2 when the third of three files failed.
            this.builder.setContentTitle(getResources().getString(R.string.app_name))
                    .setContentText(fileItem + " " + getResources().getString(R.string.service_filereceived))
                    .setProgress(0, 0, false)
                    .setAutoCancel(false)
                    .setStyle(new NotificationCompat.BigTextStyle()
                            .bigText(fileItem + " " + getResources().getString(R.string.service_filereceived)));
            notificationManager.notify(notifyId, builder.build());
            // filetransfering stays true for the whole run, including a run that ended in an
            // exception, and is cleared only here.
            ayar.setBooleanData(getApplication(), "filetransfering", false);
            fileItem = 1;
            notifyId = 0;
            fileNames.clear();
        }
    }

	private float getBatteryLevel() {
		// Registering a null receiver only returns the last sticky battery broadcast. A level of
		// 45 on a scale of 100 gives 45.0, and a missing extra gives 50.0.
		final Intent batteryIntent = registerReceiver(null, new IntentFilter(Intent.ACTION_BATTERY_CHANGED));
		final int level = batteryIntent.getIntExtra(BatteryManager.EXTRA_LEVEL, -1);
		final int scale = batteryIntent.getIntExtra(BatteryManager.EXTRA_SCALE, -1);
		if (level == -1 || scale == -1)
			return 50.0f;
		return ((float) level / scale) * 100.0f;
	}

	private String getConnectionType() {
		// WIFI when Fragment_Baglanti.CheckWifiConnection returns true, otherwise Cellular.
		return (Fragment_Baglanti.CheckWifiConnection(getApplicationContext())) ? "WIFI"
				: "Cellular";
	}

	private String getSimOperator() {
		TelephonyManager manager = (TelephonyManager) getApplicationContext().getSystemService(Context.TELEPHONY_SERVICE);
		return manager.getNetworkOperatorName();
	}

	private static String getAvailableInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		// The result is in bytes: block count times block size in long arithmetic. For example,
		// 1,000,000 free blocks of 4096 bytes give 4096000000.
		long blockSize = stat.getBlockSize();
		long availableBlocks = stat.getAvailableBlocks();
		return Long.toString(availableBlocks * blockSize);
	}

	private static String getAvailableExternalMemorySize() {
		File path = getRemovableStorage();
		if (path != null) {
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long availableBlocks = stat.getAvailableBlocks();
			return Long.toString(availableBlocks * blockSize);
		} else {
			return "Error";
		}
	}

	private static File getRemovableStorage() {
		// SECONDARY_STORAGE may list several paths separated by colons. The first one that is an
		// existing directory is used; null means none was found, and the callers then return
		// Error.
		String secondaryStorage = System.getenv("SECONDARY_STORAGE");
		if (!TextUtils.isEmpty(secondaryStorage)) {
			String[] paths = secondaryStorage.split(":");
			for (String mPath : paths) {
				final File file = new File(mPath);
				if (file.isDirectory()) {
					return file;
				}
			}
		}
		return null;
	}

	private static String getTotalInternalMemorySize() {
		File path = Environment.getDataDirectory();
		StatFs stat = new StatFs(path.getPath());
		long blockSize = stat.getBlockSize();
		long totalBlocks = stat.getBlockCount();
		return Long.toString(totalBlocks * blockSize);
	}

	private static String getTotalExternalMemorySize() {
		// Besides a removable directory, the primary external storage must also be mounted, or the
		// result is Error.
		if (getRemovableStorage() != null && externalMemoryAvailable()) {
			File path = getRemovableStorage();
			StatFs stat = new StatFs(path.getPath());
			long blockSize = stat.getBlockSize();
			long totalBlocks = stat.getBlockCount();
			return Long.toString(totalBlocks * blockSize);
		} else {
			return "Error";
		}
	}

	private static boolean externalMemoryAvailable() {
		return Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);
	}

	public class LocalBinder extends Binder {
		/**
		 * Binding clients in this process cast the IBinder to LocalBinder to reach the running
		 * service directly.
		 */
		public SocketService getServerInstance() {
			return SocketService.this;
		}
	}

	private void sendInformations() throws InterruptedException {
		// Values are gathered first, then sent as eight lines in a fixed order, each a marker
		// followed by its value. Memory values are free:total in bytes, such as
		// infoDahili_2048:8192; the external pair can contain Error on either side.
		String infoBattery = String.valueOf(getBatteryLevel());
		String infoOperator_ = getSimOperator();
		String infoDahili = getAvailableInternalMemorySize()
				+ ":" + getTotalInternalMemorySize();
		String infoHarici = getAvailableExternalMemorySize()
				+ ":" + getTotalExternalMemorySize();
		String infoConnType_ = getConnectionType();

		komutgonder("infoModel_" + PhoneModel);
		komutgonder("infoBattery_" + infoBattery);
		komutgonder("infoSurum_" + AndroidVersion);
		komutgonder("infoOperator_" + infoOperator_);
		komutgonder("infoDahili_" + infoDahili);
		komutgonder("infoHarici_" + infoHarici);
		komutgonder("infoConnType_" + infoConnType_);
		komutgonder("mousesen_" + ayar.MouseHassasiyet);
	}

}
