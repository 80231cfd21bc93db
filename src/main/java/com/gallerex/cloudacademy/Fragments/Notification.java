/*
 * Each onCreateView sets the activity's title and then calls getNotifications. That method sends
 * student_id and cmpId, each encrypted with EncryptDecrypt.aesEnc_CBC, as the "getNotifications"
 * request through APIClient and shows a progress dialog that cannot be cancelled. APIClient
 * reports back to onResponse, which was registered in onCreate. onResponse dismisses the dialog
 * and, if the fragment is still added, acts on the JSON: a "true" status lists the data array, and
 * a "false" status either closes the session or shows the server's message in place of the list.
 * Any other outcome gives a someError toast.
 */
package com.gallerex.cloudacademy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Loads the student's notifications on every created view and lists them as title, then date and
 * message.
 */
public class Notification extends Fragment implements APIClient.OnResponse {
    ListView lvNotifications;
    TextView tvMessage;
    PrefManager prefManager;
    APIClient apiClient;
    Utilities utilities;
    ProgressDialog mPogressDialog;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Created once per fragment instance with this fragment as its listener, so every later
        // onCreateView reuses the same client.
        apiClient = new APIClient(getContext());
        apiClient.setOnResponse(this);
        prefManager = new PrefManager(getContext());
        utilities = new Utilities(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_notification, container, false);
        lvNotifications = view.findViewById(R.id.lvNotifications);
        tvMessage = view.findViewById(R.id.tvMessage);
        ((DashboardActivity) getActivity()).setTitleAndSubtitle(getString(R.string.title_notification), prefManager.getStudentName() + ", " + prefManager.getInstituteName());
        getNotifications();
        return view;
    }

    public void getNotifications() {
        // Without a network nothing is sent and no dialog appears; the list keeps whatever it
        // showed before.
        if (Utilities.isNetworkAvailable(getContext())) {
            HashMap<String, String> postParam = new HashMap<String, String>();
            postParam.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            postParam.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            // from is "getNotifications", which onResponse checks to recognise this reply.
            apiClient.callPostRequest(postParam, "getNotifications");
            // A new dialog is created on each call; the field keeps only the latest one, and that
            // is the one onResponse dismisses.
            mPogressDialog = new ProgressDialog(getActivity());
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            // Neither back nor a touch outside closes it, so only onResponse removes it.
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public void onResponse(boolean status, String from, JSONObject jsonObject) {
        // Dismissed before the isAdded check, so the dialog is closed even when the reply is then
        // ignored.
        if (mPogressDialog != null)
            mPogressDialog.dismiss();
        // A reply that comes after the fragment has left its activity has no screen to fill.
        if (!isAdded())
            return;
        // Replies for any other request name are ignored.
        if (from.equalsIgnoreCase("getNotifications")) {
            try {
                if (status) {
                    // The status is read as a string and compared ignoring case. A missing status
                    // key throws JSONException, which the catch below turns into a toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        showNotifications(jsonObject.getJSONArray("data"));
                    } else if (jsonObject.getString("status").equalsIgnoreCase("false")) {
                        // A message equal to the new_session string hands over to
                        // sessionClosedExitApp instead of showing the text.
                        if (jsonObject.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            utilities.sessionClosedExitApp(getActivity());
                        } else {
                            // e.g. no_notifications
                            lvNotifications.setVisibility(View.GONE);
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(jsonObject.getString("message"));
                        }
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception e) {
                // Also catches a missing data array or a missing title, date or message in any
                // entry, so a partly valid reply shows no rows.
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    private void showNotifications(JSONArray data) throws Exception {
        List<HashMap<String, String>> rows = new ArrayList<>();
        // Example: the entry {"title":"T","date":"D","message":"M"} gives the first line "T" and
        // the second line "D", a line break, then "M".
        for (int i = 0; i < data.length(); i++) {
            JSONObject obj = data.getJSONObject(i);
            HashMap<String, String> row = new HashMap<>();
            row.put("title", obj.getString("title"));
            row.put("detail", obj.getString("date") + "\n" + obj.getString("message"));
            rows.add(row);
        }
        // SimpleAdapter pairs keys and view ids by array position: "title" goes to text1 and
        // "detail" goes to text2.
        SimpleAdapter adapter = new SimpleAdapter(getContext(), rows, android.R.layout.simple_list_item_2,
                new String[]{"title", "detail"}, new int[]{android.R.id.text1, android.R.id.text2});
        lvNotifications.setAdapter(adapter);
        // Undoes the hiding done for a "false" status, so a later successful load shows the list
        // again.
        tvMessage.setVisibility(View.GONE);
        lvNotifications.setVisibility(View.VISIBLE);
    }
}
