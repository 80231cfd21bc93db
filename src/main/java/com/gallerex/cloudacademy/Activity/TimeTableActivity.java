/*
 * Fetches the timetable entries for the stored institute and student, lists their batches in a
 * spinner and shows the chosen batch's timetable image; tapping the image opens it full screen.
 * onCreate wires the views and listeners and calls getTimeTable, and onResponse uses the reply to
 * fill timeTableData and the spinner adapter. The spinner listener reads timeTableData by position
 * and writes popupUrl and batchNameString, which initiatePopupWindow reads later. A reply matching
 * the new-session message goes to sessionClosedExitApp, which clears the stored login and restarts
 * at LoginActivity.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.ProgressBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.gallerex.cloudacademy.Adapter.TimeTableBatchesAdapter;
import com.gallerex.cloudacademy.Models.ModelsVo;
import com.gallerex.cloudacademy.Models.TimeTableDataVO;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.gallerex.cloudacademy.components.TouchImageView;
import com.squareup.picasso.Callback;
import com.squareup.picasso.Picasso;

import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class TimeTableActivity extends AppCompatActivity implements APIClient.OnResponse {
    ImageView ivBackArrow, ivTopMenuDrawer, ivTimeTable;
    TextView tvTitle, tvSubTitle, tvLabel, tvLabelNoTimeTable;
    LinearLayout lLayout;
    Spinner batches;
    ProgressBar progressBar;
    APIClient apiClient;
    Utilities utilities;
    /**
     * Set by the spinner listener for the chosen batch and read by initiatePopupWindow; selecting
     * position 0 resets popupUrl to empty.
     */
    public String popupUrl = "", batchNameString = "";
    ProgressDialog mPogressDialog;
    PrefManager prefManager;
    /**
     * Entries from the server with a "Select Batch" placeholder at index 0, so spinner position i
     * matches timeTableData.get(i); null until a successful reply.
     */
    List<TimeTableDataVO> timeTableData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_timetables);
        // intiViews must run first, because every call below uses the views it looks up.
        intiViews();
        tvTitle.setText(getString(R.string.title_timetable));
        ivBackArrow.setVisibility(View.VISIBLE);
        ivTopMenuDrawer.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);
        apiClient = new APIClient(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        apiClient.setOnResponse(this);
        // Sends the request and shows the progress dialog; the spinner stays empty until
        // onResponse sets its adapter.
        getTimeTable();
        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        batches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> adapterView, View view, int i, long l) {
                try {
                    // Position 0 is the placeholder entry, which has no image, so the no-timetable
                    // label shows.
                    if (i == 0) {
                        tvLabelNoTimeTable.setVisibility(View.VISIBLE);
                        ivTimeTable.setVisibility(View.GONE);
                        progressBar.setVisibility(View.GONE);
                        popupUrl = "";
                    } else {
                        if (timeTableData != null) {
                            // A batch with an empty ImageUrl gets the same no-timetable state as
                            // the placeholder.
                            if (!timeTableData.get(i).ImageUrl.isEmpty()) {
                                tvLabelNoTimeTable.setVisibility(View.GONE);
                                ivTimeTable.setVisibility(View.VISIBLE);
                                // The progress bar shows over the image, and only Picasso's
                                // onSuccess hides it.
                                progressBar.setVisibility(View.VISIBLE);
                                popupUrl = timeTableData.get(i).ImageUrl;
                                batchNameString = timeTableData.get(i).batchName;
                                Picasso.with(TimeTableActivity.this)
                                        .load(timeTableData.get(i).ImageUrl)
                                        .into(ivTimeTable, new Callback() {
                                            @Override
                                            public void onSuccess() {
                                                progressBar.setVisibility(View.GONE);
                                            }

                                            @Override
                                            public void onError() {

                                            }
                                        });
                            } else {
                                tvLabelNoTimeTable.setVisibility(View.VISIBLE);
                                ivTimeTable.setVisibility(View.GONE);
                                progressBar.setVisibility(View.GONE);
                            }
                        } else {
                            tvLabelNoTimeTable.setVisibility(View.VISIBLE);
                            ivTimeTable.setVisibility(View.GONE);
                            progressBar.setVisibility(View.GONE);
                        }
                    }
                } catch (Exception ex) {
                    utilities.showToast(getString(R.string.someError));
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> adapterView) {

            }
        });
        // The image is visible only after a batch with a URL is shown, so a tap reaches the popup
        // with popupUrl already set.
        ivTimeTable.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                initiatePopupWindow(view);
            }
        });
    }

    public void intiViews() {
        ivBackArrow = findViewById(R.id.ivBackArrow);
        ivTopMenuDrawer = findViewById(R.id.ivTopMenuDrawer);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        tvLabel = findViewById(R.id.tvLabel);
        tvLabelNoTimeTable = findViewById(R.id.tvLabelNoTimeTable);
        lLayout = findViewById(R.id.lLayout);
        batches = findViewById(R.id.batches);
        ivTimeTable = findViewById(R.id.ivTimeTable);
        progressBar = findViewById(R.id.progressBar);
    }

    /**
     * Both ids are passed through EncryptDecrypt.aesEnc_CBC before sending. The progress dialog
     * can't be cancelled and is dismissed at the start of onResponse. With no network, only a
     * toast shows and the screen keeps its empty state.
     */
    private void getTimeTable() {
        if (Utilities.isNetworkAvailable(getApplicationContext())) {
            String tag = "getTimetable";
            HashMap<String, String> parameters = new HashMap<String, String>();
            parameters.put("cmpid", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            parameters.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            apiClient.callPostRequest(parameters, tag);
            mPogressDialog = new ProgressDialog(this);
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public void onResponse(boolean status, String reqTag, JSONObject response) {
        if (reqTag.equalsIgnoreCase("getTimetable")) {
            try {
                // Dismissed before anything else, so every outcome below, including the catch,
                // leaves the screen usable.
                if (mPogressDialog != null) {
                    mPogressDialog.dismiss();
                }
                if (status) {
                    // Gson maps the raw JSON onto ModelsVo, whose status is compared as the text
                    // "true" or "false".
                    ModelsVo data = new Gson().fromJson(response.toString(), ModelsVo.class);
                    if (data.status.equalsIgnoreCase("true")) {
                        // timeTableData and data.timeTableData are the same list, so the
                        // placeholder added next also appears in the adapter built from
                        // data.timeTableData.
                        timeTableData = data.timeTableData;
                        TimeTableDataVO model = new TimeTableDataVO();
                        model.batchName = "Select Batch";
                        timeTableData.add(0, model);
                        TimeTableBatchesAdapter timeTablesAdapter = new TimeTableBatchesAdapter(this, R.layout.item_batch, R.id.text1, data.timeTableData);
                        batches.setAdapter(timeTablesAdapter);
                        // Example: three batches from the server plus the placeholder give size 4,
                        // so position 1 is selected and the first batch's image loads at once.
                        // With no batches, only the placeholder is listed.
                        if(timeTableData.size() > 1) {
                            batches.setSelection(1);
                        }
                        lLayout.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.GONE);
                    } else if (data.status.equalsIgnoreCase("false")) {
                        // The message text is compared with string resources: new_session triggers
                        // the logout dialog, no_batches_found replaces the list with a label, and
                        // any other message shows as a toast.
                        if (data.message.equalsIgnoreCase(getString(R.string.new_session))) {
                            sessionClosedExitApp();
                        } else if (data.message.equalsIgnoreCase(getString(R.string.no_batches_found))) {
                            lLayout.setVisibility(View.GONE);
                            tvLabel.setVisibility(View.VISIBLE);
                            tvLabel.setText(getString(R.string.no_batches_found));
                        } else {
                            utilities.showToast(response.getString("message"));
                        }
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception ex) {
                utilities.showToast(getString(R.string.someError));
            }
        }
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish is called after the default back handling; the back arrow in the title bar also
        // routes here.
        finish();
    }

    private void initiatePopupWindow(View view) {
        try {
            // We need to get the instance of the LayoutInflater
            LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
            View layout = inflater.inflate(R.layout.popup, null);
            // The popup fills the screen and is created focusable; the inflated popup layout
            // supplies the zoomable TouchImageView, the batch name and its own progress bar.
            PopupWindow puWindow = new PopupWindow(layout, ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT, true);
            puWindow.setAnimationStyle(R.style.popup_window_animation);
            puWindow.setBackgroundDrawable(new ColorDrawable());
            puWindow.showAtLocation(view, Gravity.CENTER, 0, 0);
            TouchImageView ivTimeTablePopUp = layout.findViewById(R.id.ivTimeTablePopUp);
            TextView tvBatchName = layout.findViewById(R.id.tvBatchName);
            final ProgressBar pBar = layout.findViewById(R.id.progressBar1);
            tvBatchName.setText(batchNameString);
            // The same URL is loaded again into the zoomable view. Its progress bar is hidden only
            // on success, and any exception while building the popup is just printed.
            Picasso.with(TimeTableActivity.this)
                    .load(popupUrl).into(ivTimeTablePopUp, new Callback() {
                @Override
                public void onSuccess() {
                    pBar.setVisibility(View.GONE);
                }

                @Override
                public void onError() {

                }
            });
        } catch (Exception ex) {
            ex.printStackTrace();
        }
    }

    /**
     * The dialog has only an Ok button and can't be cancelled, so the user must log out. The
     * registered flag and the session are cleared, and LoginActivity starts with NEW_TASK and
     * CLEAR_TASK so the old screens are removed from the task.
     */
    public void sessionClosedExitApp() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        prefManager.setIsUserRegistered(false);
                        prefManager.clearSession();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getString(R.string.new_session)).setPositiveButton("Ok", dialogClickListener).setCancelable(false).show();
    }
}
