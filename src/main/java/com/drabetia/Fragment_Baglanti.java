/*
 * Runs the connection screen, which finds a desktop server on the local network and hands the
 * working address to SocketService. onActivityCreated builds a spinner from the saved "ip-port"
 * entries and wires three actions. Auto search runs ASYNC_IPBUL, which probes hosts 1 to 254 of
 * the phone's own subnet on the stored port. Manual entry and spinner selection both run
 * ASYNC_MANUAL, which makes a single probe. On success, both tasks store "usedip", append the
 * entry to the saved list if it is new, start SocketService, finish the activity and open
 * Activity_Giris. onStop and onDestroy cancel a running scan together with its dialog.
 */
package com.drabetia;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.preference.PreferenceManager;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.net.InetSocketAddress;
import java.net.Socket;
import java.net.SocketAddress;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class Fragment_Baglanti extends Fragment {
    private ObservableScrollView mScrollView;
    private ImageView imgPoster;
    private ASYNC_IPBUL ipbul;
    private ASYNC_MANUAL apd;
    private MaterialDialog progressDialog;
    private String tempsavedip;
    private ArrayAdapter<String> adapter_state;
    private RelativeLayout linearLayoutPopup, linearLayoutPopupchild;
    private SharedPreferences sp;
    private Context context;
    private SharedPreferences.Editor edit;
    private EditText animinput1, animinput2;
    private Spinner spinner;
    private TextView modemadi;
    private Animation popup, popup2, animSideDown;
    /**
     * Spinner entries: index 0 is always the prompt text, followed by the saved entries in stored
     * order.
     */
    private ArrayList<String> SaveIPList;
    /**
     * Subnet prefix ending in a dot, such as "192.168.1."; the scan appends host numbers to it.
     */
    private String begin = "";
    private final Ayarlar ayar = new Ayarlar();
    private Typeface fontRoboto;

    public Fragment_Baglanti() {
        // Required empty public constructor
    }

    public static Fragment_Baglanti newInstance() {
        return new Fragment_Baglanti();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {

        return inflater.inflate(R.layout.fragment_baglanti, container, false);
    }


    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        context = getActivity();
        SaveIPList = new ArrayList<>();

        // Check Internet Connection
        CheckInternetConnection(context);


        // Spinner prompt entry
        SaveIPList.add(getResources().getString(R.string.fbag_selectsi));

        ayar.loadSavedPreferences(context);
        spinner = (Spinner) getView().findViewById(R.id.spinner2);
        modemadi = (TextView)getView().findViewById(R.id.fbag_modem);
        modemadi.setText("");

        // The network name is shown only while Wi-Fi is connected and the SSID lookup did not fall
        // back to "error".
        if(CheckWifiConnection(context)) {
            if(!getNameofModem(context).equals("error"))
                modemadi.setText(modemadi.getText().toString() + getNameofModem(context));
        }


        tempsavedip = ayar.SavedIP;
        // With no saved entries the spinner is hidden and gets neither adapter nor listener.
        if(!tempsavedip.isEmpty()) {
            spinnerselectedlistener(spinner);
            savediplist();

        } else {
            spinner.setVisibility(View.GONE);
        }


        //Initialize
        fontRoboto = Typeface.createFromAsset(context.getAssets(), "fonts/Roboto-Light.ttf");
        ((Radius_Button)getView().findViewById(R.id.mbaglan)).setTypeface(fontRoboto);
        ((Radius_Button)getView().findViewById(R.id.mauto)).setTypeface(fontRoboto);
        ((Radius_Button)getView().findViewById(R.id.mbag_button)).setTypeface(fontRoboto);

        getView().findViewById(R.id.ripple_mauto).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {

                    // The scan needs an active network; without one only a toast is shown and no
                    // task starts.
                    if (!CheckInternetConnection(context)) {
                        Toast.makeText(context,
                                getResources().getString(R.string.fbag_wifionly), Toast.LENGTH_SHORT).show();
                    } else {
                        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
                        // A disabled Wi-Fi only shows a toast; the code then asks for the local
                        // address anyway.
                        if (!wifiMgr.isWifiEnabled()) {
                            Toast.makeText(context,
                                    getResources().getString(R.string.fbag_obaglanm), Toast.LENGTH_SHORT).show();
                        }

                        // getLocalIpAddress returns null when Wi-Fi is disabled; substring then
                        // throws, the catch below swallows it, and no scan starts.
                        String myIp = getLocalIpAddress(context);
                        begin = myIp.substring(0, myIp.lastIndexOf(".") + 1);
                        ipbul = new ASYNC_IPBUL();
                        ipbul.execute();
                    }
                }catch ( Exception e ) {
                    // Do Nothing
                }
            }
        });

        linearLayoutPopup = (RelativeLayout) getView().findViewById(R.id.relativeLayoutPopUp);
        linearLayoutPopupchild = (RelativeLayout) getView().findViewById(R.id.layout_root);
        popup = AnimationUtils.loadAnimation(context, R.anim.popup_show);
        popup2 = AnimationUtils.loadAnimation(context, R.anim.popup_hide);
        linearLayoutPopup.setVisibility(View.GONE);

        final ImageView hide = (ImageView) getView().findViewById(R.id.bag_hide);

        animinput1 = (EditText) getView().findViewById(R.id.mbag_input1);
        animinput2 = (EditText) getView().findViewById(R.id.mbag_input2);
        hide.setVisibility(View.GONE);


        getView().findViewById(R.id.ripple_mbaglan).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutPopup.setVisibility(View.VISIBLE);
                linearLayoutPopup.startAnimation(popup);
                linearLayoutPopupchild.setVisibility(View.VISIBLE);
                hide.setVisibility(View.VISIBLE);

            }
        });

        hide.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                linearLayoutPopup.startAnimation(popup2);
                linearLayoutPopup.setVisibility(View.GONE);
                linearLayoutPopupchild.setVisibility(View.GONE);
                hide.setVisibility(View.GONE);
            }
        });


        getView().findViewById(R.id.ripple_mbag_button).setOnClickListener(new View.OnClickListener() {

            public void onClick(View v) {
                try {

                    // All whitespace is removed from the address, but the port is kept as typed;
                    // ASYNC_MANUAL parses it and treats a bad number as a failed connection.
                    final String vmanual_ip = (animinput1.getText().toString()).replaceAll("\\s", "");
                    final String vmanual_port = (animinput2.getText().toString());


                    if(vmanual_ip.equals("") || vmanual_port.equals("")) {
                        Toast.makeText(context,
                                getResources().getString(R.string.fbag_empty), Toast.LENGTH_SHORT).show();
                    } else {

                        apd = new ASYNC_MANUAL();
                        // Parameters are passed as address then port string, the order
                        // ASYNC_MANUAL reads them in.
                        apd.execute(vmanual_ip, vmanual_port);

                    }


                } catch ( Exception e ) {
                    //Do Nothing
                }
            }

        });

        imgPoster = (ImageView) getView().findViewById(R.id.imageView2);
        animSideDown = AnimationUtils.loadAnimation(context, R.anim.anim_mactel);
    }


    @Override
    public void onStart() {
        super.onStart();
        imgPoster.setVisibility(View.VISIBLE);
        imgPoster.startAnimation(animSideDown);
    }


    @Override
    public void onResume() {
        super.onResume();
        // onStart has already played the animation on first display; this call replays it whenever
        // the fragment resumes.
        imgPoster.startAnimation(animSideDown);
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        mScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        MaterialViewPagerHelper.registerScrollView(getActivity(), mScrollView, null);
    }


    /**
     * Writes the whole list string under "savedip" in the default shared preferences, replacing
     * the previous value.
     */
    private void savePreferences(String value){
        sp = PreferenceManager.getDefaultSharedPreferences(context);
        edit = sp.edit();
        edit.putString("savedip", value);
        edit.commit();
    }

    private void savediplist() {
        String splits[] = tempsavedip.split(":");
        List<String> list = Arrays.asList(splits).subList(1, splits.length);
        SaveIPList.addAll(list);
        adapter_state = new ArrayAdapter<String>(context, R.layout.custom_spinner, SaveIPList);
        adapter_state.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        spinner.setAdapter(adapter_state);
    }

    /**
     * Returns "error" if any step throws; the caller compares against that value before showing
     * the name.
     */
    private static String getNameofModem(Context context){
        String name = "error";
        try{
            WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
            WifiInfo wifiInfo = wifiManager.getConnectionInfo();
            name = wifiInfo.getSSID();
        }catch(Exception e){

            //Do Nothing
        }
        return name;

    }

    private static String getLocalIpAddress(Context context) {
        WifiManager wifiMgr = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
        String myip;

        if (wifiMgr.isWifiEnabled()) {
            WifiInfo wifiInfo = wifiMgr.getConnectionInfo();
            int ip = wifiInfo.getIpAddress();
            // The address integer holds its lowest byte first, so 0x0501A8C0 yields 192.168.1.5.
            myip = String.format("%d.%d.%d.%d", (ip & 0xff), (ip >> 8 & 0xff),
                    (ip >> 16 & 0xff), (ip >> 24 & 0xff));
        } else {
            myip = null;
        }

        return myip;

    }

    /**
     * True only when some network is both present and connected; a missing active network gives
     * false rather than an exception.
     */
    private static Boolean CheckInternetConnection(Context context){
        ConnectivityManager connectivityManager = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    /**
     * Checks only the Wi-Fi network type, so a mobile data connection returns false here, unlike
     * CheckInternetConnection.
     */
    static Boolean CheckWifiConnection(Context context){
        boolean WifiConnectAvaliabel = false;
        NetworkInfo ChkWifiInfo;
        ConnectivityManager conMgr = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        ChkWifiInfo = conMgr.getNetworkInfo(ConnectivityManager.TYPE_WIFI);
        if(ChkWifiInfo.isConnected())
            WifiConnectAvaliabel=true;

        return WifiConnectAvaliabel;
    }

    /**
     * Result is the first address that accepts a connection, or the failure marker "HATA" when
     * none does or the task is cancelled.
     */
    private class ASYNC_IPBUL extends AsyncTask<String, String, String> {

        /**
         * Next host number to try; together with found and currentport it lives on the task, so
         * every execution needs a new ASYNC_IPBUL instance.
         */
        int num = 1;
        boolean found = false;
        int currentport;

        /**
         * The port is read on the UI thread before the scan so that doInBackground and
         * onPostExecute use the same value.
         */
        @Override
        protected void onPreExecute() {

            //Loading Dialogs
            currentport = ayar.getIntegerData(context, "currentport");
            MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
            builder.title(R.string.fbag_alertauto_title);
            builder.content(R.string.fbag_alertauto_message);
            builder.progress(true, 0);
            builder.theme(Theme.LIGHT);
            // Cancelling the dialog cancels the task; the loop in doInBackground checks
            // isCancelled before each probe.
            builder.cancelListener(new DialogInterface.OnCancelListener() {
                @Override
                public void onCancel(DialogInterface dialog) {
                    Toast.makeText(context,
                            getResources().getString(R.string.fbag_alertauto_stop), Toast.LENGTH_SHORT).show();
                    ipbul.cancel(true);
                }
            });

            progressDialog = builder.build();
            progressDialog.show();
        }


        @Override
        protected String doInBackground(String... params) {

            final int portum = currentport;
            final int maxloop = 1;
            int loop = 0;
            // Connect timeout in milliseconds: 5 on the first pass and 50 on the retry pass.
            int timeout = 5;


            while (!found && !(ipbul.isCancelled())) {
                String lookUpIp = null;
                try {

                    lookUpIp = begin + (num);
                    Socket s = new Socket();
                    // A refused or timed-out connection throws, so the catch simply moves on to
                    // the next host number.
                    s.connect(new InetSocketAddress(lookUpIp, portum), timeout);
                    if (s.isConnected()) {
                        found = true;
                        s.close();
                        // The probe socket is closed right away; only the address is passed on,
                        // and SocketService connects on its own.
                        return lookUpIp;
                    } else {
                        found = false;
                    }

                } catch (Exception e) {
                    // Do Nothing
                }

                // Hosts 1 to 254 are tried; after host 254, num reaches 255 and the pass ends, so
                // at most 508 probes run across the two passes.
                num++;


                // After one pass over the subnet, retry once with a longer timeout
                if (num == 255) {
                    if (loop == maxloop) {
                        return "HATA";
                    } else {
                        loop++;
                        num = 1;
                        timeout = 50;
                    }
                }
            }

            // Reached only when the loop stops because of cancellation.
            return "HATA";
        }

        @Override
        protected void onPostExecute(String result) {
            // The dialog is dismissed on both branches before anything else is shown.
            if(result.equals("HATA")) {
                progressDialog.dismiss();
                Toast.makeText(context,
                        getResources().getString(R.string.fbag_conerror), Toast.LENGTH_SHORT).show();
            } else {
                progressDialog.dismiss();

                // The working address is stored as "usedip". It is appended to the saved list
                // unless that ip-port entry is already in it.
                ayar.setStringData(context, "usedip", result);

                if(!(tempsavedip + ":").contains(":" + result+"-"+currentport + ":")) {
                    String saveip = tempsavedip + ":" + result + "-" + currentport;
                    savePreferences(saveip);
                }

                // The service receives the address as a string and the port as an int extra.
                Intent intent = new Intent(context, SocketService.class);
                intent.putExtra("socket_ip",result);
                intent.putExtra("socket_port", currentport);
                context.startService(intent);

                // The host activity is finished before Activity_Giris starts, so going back does
                // not return to this screen.
                getActivity().finish();

                Intent activityi = new Intent(context, Activity_Giris.class);
                startActivity(activityi);

            }

        }
    }

    /**
     * Probes one address and port with a 500 ms timeout; the manual button and the spinner both
     * use it, and on success it takes the same save, service-start and navigation steps as the
     * auto search.
     */
    private class ASYNC_MANUAL extends AsyncTask<String, String, String> {



        String socket_ip;
        int socket_port;

        @Override
        protected void onPreExecute() {

        }
        @Override
        protected String doInBackground(String... params) {
            // Any exception, including a port that is not a number, leaves the status at the
            // failure marker.
            String status = "HATA";
            try
            {
                    socket_ip =params[0];
                    // Address and port are kept in fields because onPostExecute needs them for
                    // saving and for the service extras.
                    socket_port = Integer.parseInt(params[1]);
                    Socket s2 = new Socket();
                    SocketAddress socketAddress = new InetSocketAddress(socket_ip, socket_port);
                    s2.connect(socketAddress, 500);
                    if(s2.isConnected()) {
                        // Only a probe: SocketService opens its own connection.
                        s2.close();
                        status ="OK";
                    } else {
                        s2.close();
                        status = "HATA";
                    }

            } catch (Exception e) {
                // Do Nothing
            }

            return status;

        }
        @Override
        protected void onPostExecute(String result) {
            if(result.equals("HATA")) {
                Toast.makeText(context,
                        getResources().getString(R.string.fbag_conerror), Toast.LENGTH_SHORT).show();
            }

            if(result.equals("OK")) {
                     ayar.setStringData(context, "usedip", socket_ip);

                    // Same whole-entry duplicate check as in the auto search, keyed on the probed
                    // address and parsed port.
                    if(!(tempsavedip + ":").contains(":" + socket_ip+"-"+socket_port + ":")) {
                        String saveip = tempsavedip + ":" + socket_ip + "-" + socket_port;
                        savePreferences(saveip);
                    }

                    Intent intent = new Intent(context, SocketService.class);
                    intent.putExtra("socket_ip",socket_ip);
                    intent.putExtra("socket_port", socket_port);
                    context.startService(intent);

                    getActivity().finish();

                    Intent activityi = new Intent(context, Activity_Giris.class);
                    startActivity(activityi);
            }
        }
    }

    private void spinnerselectedlistener(Spinner spinner) {
        spinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // Position 0 is the prompt entry; the spinner also reports it when first laid out,
                // so skipping it keeps the screen from connecting on its own.
                if (position != 0) {
                    String selected = parent.getSelectedItem().toString();
                    try {
                        // Each entry has the form "ip-port"; an entry without a dash makes the
                        // index read throw, which the catch ignores.
                        final String[] socket_datas = selected.split("-");
                        apd = new ASYNC_MANUAL();
                        apd.execute(socket_datas[0], socket_datas[1]);

                    } catch (Exception e) {
//Do Nothing
                    }

                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
    }

    @Override
    public void onStop() {
        super.onStop();

        try{
            // ipbul stays null until an auto search has started, so before that this check throws
            // and the catch ignores it.
            if(ipbul.getStatus() == AsyncTask.Status.RUNNING){
                progressDialog.cancel();
                ipbul.cancel(true);
            }
        }catch ( Exception e ) {
            //Do Nothing
        }

    }

   @Override
    public void onDestroy() {
        super.onDestroy();

       try{
           // Same cleanup as in onStop, in case the scan is still running when the fragment is
           // destroyed.
           if(ipbul.getStatus() == AsyncTask.Status.RUNNING){
               progressDialog.cancel();
               ipbul.cancel(true);
           }
       }catch ( Exception e ) {
           //Do Nothing
       }
    }
}
