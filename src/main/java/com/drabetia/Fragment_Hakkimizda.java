/*
 * Shows an about screen with three tappable rows: send feedback, rate the app and share it. Its
 * listeners are set up in onActivityCreated because they look views up through getView(), which is
 * only set after onCreateView has returned. The feedback row checks connectivity first. It then
 * opens a dialog, and the dialog's send button passes the URL, email and text to a SendFeedback
 * task. That task posts them as form data off the UI thread, then parses the JSON reply on the UI
 * thread and shows a success or problem toast. The font for each view id listed in Const_Buttons
 * is also set there.
 */
package com.drabetia;

import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.afollestad.materialdialogs.DialogAction;
import com.afollestad.materialdialogs.MaterialDialog;
import com.afollestad.materialdialogs.Theme;
import com.github.florent37.materialviewpager.MaterialViewPagerHelper;
import com.github.ksoichiro.android.observablescrollview.ObservableScrollView;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStreamWriter;
import java.net.URL;
import java.net.URLConnection;
import java.net.URLEncoder;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class Fragment_Hakkimizda extends Fragment {
    /**
     * Holds the arrays of view ids (hakkimizbtn, hakkimiztw) whose font is set at the end of
     * onActivityCreated.
     */
    private final Const_Buttons btn = new Const_Buttons();
    private ObservableScrollView mScrollView;
    public static Fragment_Hakkimizda newInstance() {
        return new Fragment_Hakkimizda();
    }
    public Fragment_Hakkimizda() {
    }
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        // attachToRoot is false because the fragment manager adds the returned view to the
        // container itself.
        return inflater.inflate(R.layout.fragment_hakkimizda, container, false);
    }

    @Override
    public void onViewCreated(View view,@Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        // The cast requires the layout's scrollView to be an ObservableScrollView; registering it
        // lets the MaterialViewPager header follow this page's scrolling.
        mScrollView = (ObservableScrollView) view.findViewById(R.id.scrollView);
        MaterialViewPagerHelper.registerScrollView(getActivity(), mScrollView, null);
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState)
    {
        super.onActivityCreated(savedInstanceState);
        getView().findViewById(R.id.ripple_feedback).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
                // When offline, only a toast is shown and no dialog opens.
                if (isNetworkUnavailable()) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.nointernet), Toast.LENGTH_SHORT).show();
                }
                else {
                    Context context = getActivity();
                    MaterialDialog.Builder builder = new MaterialDialog.Builder(context);
                    builder.title(getResources().getString(R.string.fhak_hfaq));
                    // The dialog body comes from prompt_feedback; true asks MaterialDialogs to
                    // wrap it in a scroll view.
                    builder.customView(R.layout.prompt_feedback, true);
                    builder.theme(Theme.LIGHT);
                    builder.positiveText(getResources().getString(R.string.fc_gonder));
                    builder.onPositive(new MaterialDialog.SingleButtonCallback() {
                        @Override
                        public void onClick(@NonNull MaterialDialog dialog, @NonNull DialogAction which) {
                            // Both fields are found in the dialog's custom view, so the ids must
                            // exist in prompt_feedback; the second one is cast to EditText even
                            // though its id is TextView2.
                            EditText userInput = (EditText) dialog.getView().findViewById(R.id.editTextDialogUserInput);
                            EditText yazi = (EditText) dialog.getView().findViewById(R.id.TextView2);
                            String serverURL = "http://feedback.example/webservices.php";
                            String email = userInput.getText().toString();
                            String yazisi = yazi.getText().toString();

                            // Sending is refused only when both fields are empty; an empty email
                            // with text "hi" is still sent.
                            if (email.equals("") && yazisi.equals("")) {
                                Toast.makeText(getActivity(), getActivity().getString(R.string.fbag_empty), Toast.LENGTH_SHORT).show();
                            } else {
                                // Argument order matters: SendFeedback reads urls[0] as the URL,
                                // urls[1] as the email and urls[2] as the text.
                                new SendFeedback().execute(serverURL, email, yazisi);
                            }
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
            }
		});
        getView().findViewById(R.id.ripple_clicktorate).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The store link is built from this app's package name, and ACTION_VIEW lets the
				// system choose which app opens it.
				String myUrl = "https://play.google.com/store/apps/details?id="+getActivity().getPackageName();
				getActivity().startActivity(new Intent(Intent.ACTION_VIEW,Uri.parse(myUrl)));
			}
		});
        getView().findViewById(R.id.ripple_shareapp).setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Shares plain text from share_header, and a chooser titled share_via is shown on
                // every tap.
                Intent sharingIntent = new Intent(Intent.ACTION_SEND);                                                                  //# tavsiye et butonu
                sharingIntent.setType("text/plain");
                String shareBody =getActivity().getString(R.string.share_header);
                sharingIntent.putExtra(android.content.Intent.EXTRA_TEXT, shareBody);
                startActivity(Intent.createChooser(sharingIntent, getActivity().getString(R.string.share_via)));
            }
        });for(int i = 0; i<btn.hakkimizbtn.length; i++)
        {
            setFont4Btn(btn.hakkimizbtn[i]);
        }for(int i = 0; i<btn.hakkimiztw.length; i++)
        {
            setFont4Tw(btn.hakkimiztw[i]);
        }
     }
    /**
     * Sets the Roboto-Light typeface from assets on the view with this id.
     */
    private void setFont4Btn(final int id)
    {

        // Every id in hakkimizbtn must belong to a Radius_Button, or this cast fails.
        Radius_Button button = (Radius_Button) getView().findViewById(id);

        // The typeface is loaded from assets again on each call, once per id in the loop.
        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(),
                "fonts/Roboto-Light.ttf");

        button.setTypeface(font1);

    }
    private void setFont4Tw(final int id) {
        // Every id in hakkimiztw must be a TextView or a subclass of it.
        TextView button = (TextView) getView().findViewById(id);

        Typeface font1 = Typeface.createFromAsset(getActivity().getAssets(), "fonts/Roboto-Light.ttf");
        button.setTypeface(font1);
    }
    /**
     * Returns true when there is no active network at all, or when there is one that is not
     * connected.
     */
    private boolean isNetworkUnavailable()             //# baglanti kontrolu, baglanti yoksa true
    {
        ConnectivityManager connectivityManager= (ConnectivityManager)getActivity().getSystemService(Context.CONNECTIVITY_SERVICE);

        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();

        if (networkInfo == null)
        {
            return true;
        }
        if (networkInfo.isConnected())
        {
            return false;
        }
        else
        {
            return true;
        }
    }
    /**
     * Takes its parameters as URL, email and text, in that order. Content and Error carry the
     * outcome from doInBackground to onPostExecute. Content is set only when the whole exchange
     * succeeds, and Error only when an exception is caught.
     */
    private class SendFeedback extends AsyncTask<String, Void, Void> {
        private String Content;    //# sonuc
        private String Error = null;
        private String data;
        private String versionName;

        @Override
        protected void onPreExecute() {
            // onPreExecute runs on the UI thread before doInBackground, so the body always starts
            // from an empty string.
            data = "";
            versionName = "";
        }

        protected Void doInBackground(String... urls) {
            BufferedReader reader = null;

            // Send data
            try {
                // The body starts with "&" and has the form
                // &feedback=feedback&email=...&yazi=...&version=. Values are URL-encoded, so "a
                // b@c" becomes "a+b%40c". versionName is appended without encoding.
                data += "&" + URLEncoder.encode("feedback", "UTF-8") + "="
                + "feedback";       // web services için data olusturulur ve isteme gonderilir.
                data += "&" + URLEncoder.encode("email", "UTF-8") + "="
                        + URLEncoder.encode(urls[1], "UTF-8");
                data += "&" + URLEncoder.encode("yazi", "UTF-8") + "="
                        + URLEncoder.encode(urls[2], "UTF-8");
                data += "&" + URLEncoder.encode("version", "UTF-8") + "="
                        + versionName;

                // Defined URL  where to send data
                URL url = new URL(urls[0]);

                // Send POST data request

                URLConnection conn = url.openConnection();
                // Enabling output makes the connection send a request body; for an HTTP URL this
                // turns the default GET into a POST.
                conn.setDoOutput(true);
                OutputStreamWriter wr = new OutputStreamWriter(conn
                        .getOutputStream());
                // The body is written, flushed and closed before the input stream is opened, so
                // the whole request is sent before the reply is read.
                wr.write(data);
                wr.flush();
                wr.close();

                // Get the server response

                reader = new BufferedReader(new InputStreamReader(
                        conn.getInputStream()));
                StringBuilder sb = new StringBuilder();
                String line;

                // Read Server Response
                while ((line = reader.readLine()) != null) {
                    // Append server response in string
                    sb.append(line).append("\n");
                }

                // Every line of the reply is kept with a trailing "\n", so the JSON parser sees
                // the full text.
                Content = sb.toString();
            } catch (Exception ex) {
                // Any failure, from a bad URL to a network or read error, ends here and keeps only
                // the exception's message.
                Error = ex.getMessage();
            } finally {
                // Errors while closing are swallowed, so they do not replace the outcome already
                // recorded above.
                try {

                    assert reader != null;
                    reader.close();
                } catch (Exception ex) {
                }
            }
            return null;
        }

        /**
         * Runs on the UI thread after doInBackground, so toasts can be shown here.
         */
        protected void onPostExecute(Void unused) {
            // NOTE: You can call UI Element here.

            if (Error != null) {
                // A recorded error shows the problem toast without any attempt to parse Content.
                Toast.makeText(getActivity(), getActivity().getString(R.string.fc_problem), Toast.LENGTH_SHORT).show();
            } else {
            String OutputData = "";
            JSONArray jsonMainNode;

            try {

                // The reply is expected to be a JSON object holding an array named "Android"; a
                // reply without it fails like one that is not JSON.
                JSONObject jsonResponse = new JSONObject(Content);
                jsonMainNode = jsonResponse.getJSONArray("Android");

                int lengthJsonArr = jsonMainNode.length();
                for (int i = 0; i < lengthJsonArr; i++) {

                // optString returns "" when an element has no "name", so such elements add
                // nothing. For example, [{"name":"Basarili"},{}] gives "Basarili" and counts as
                // success.
                JSONObject jsonChildNode = jsonMainNode.getJSONObject(i);
                String name = jsonChildNode.optString("name");
                OutputData += name;

                }
                // Success means the combined names contain "Basarili". Any other reply, and a JSON
                // parse error, shows the problem toast.
                if (OutputData.contains("Basarili")) {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.send_basarili), Toast.LENGTH_SHORT).show();
                }else {
                    Toast.makeText(getActivity(), getActivity().getString(R.string.fc_problem), Toast.LENGTH_SHORT).show();
                }
            } catch (JSONException e) {
                // The stack trace is logged, and the user sees the same problem toast as for a
                // failed request.
                e.printStackTrace();
                Toast.makeText(getActivity(), getActivity().getString(R.string.fc_problem), Toast.LENGTH_SHORT).show();
            }
        }
    }
}
}
