/*
 * Shows a spinner of batches and, for the chosen batch, a scrolling list of videos fetched from
 * the server. onCreate registers this activity as the APIClient listener and calls getBatch. The
 * timetable response fills the spinner behind a "Select Batch" placeholder and selects the first
 * real batch, which fires onItemSelected and, through it, getVideos. Both requests come back
 * through the one onResponse callback, which branches on the request name. A session-ended reply
 * leads to clearing the stored session and restarting at login.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.youtube.player.YouTubeBaseActivity;
import com.google.gson.Gson;
import com.gallerex.cloudacademy.Adapter.TimeTableBatchesAdapter;
import com.gallerex.cloudacademy.Adapter.VideosAdapter;
import com.gallerex.cloudacademy.Models.ModelsVo;
import com.gallerex.cloudacademy.Models.TimeTableDataVO;
import com.gallerex.cloudacademy.Models.VideosData;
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

public class VideosActivity extends YouTubeBaseActivity implements APIClient.OnResponse{

    RecyclerView rvVideos;
    /**
     * Created once and reused for every batch. onResponse clears it before filling, so a new batch
     * replaces the old videos instead of adding to them.
     */
    List<VideosData> list;
    VideosAdapter videosAdapter;
    JSONArray details;
    TextView tvLabel,tvTitle,tvSubTitle,tv_title;
    ImageView ivTopMenuDrawer;
    ProgressDialog mPogressDialog;
    APIClient apiClient;
    Utilities utilities;
    ImageView ivBackArrow;
    PrefManager prefManager;
    ImageView img_view;
    /**
     * Both batch fields stay empty until a real batch is picked in the spinner, and are then
     * overwritten on each pick.
     */
    public String batchNameString = "";
    public String batchIDString = "";
    Spinner batches;
    /**
     * Null until a successful timetable response. After that it holds the server batches with the
     * placeholder inserted at index 0, so a spinner position indexes it directly.
     */
    List<TimeTableDataVO> timeTableData;
    Button button;
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_videos);

        list = new ArrayList<>();
        rvVideos = findViewById(R.id.rvVideos);
        batches = findViewById(R.id.batches);
        tvLabel = findViewById(R.id.tvLabel);
        tvTitle = findViewById(R.id.tvTitle);
        ivTopMenuDrawer = findViewById(R.id.ivTopMenuDrawer);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        tvTitle.setText(getString(R.string.lbl_videos));
        ivBackArrow = findViewById(R.id.ivBackArrow);
        ivBackArrow.setVisibility(View.VISIBLE);
        ivTopMenuDrawer.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);
        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });

        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getApplicationContext());
        rvVideos.setLayoutManager(mLayoutManager);
        apiClient = new APIClient(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // The listener must be set before getBatch sends its request; otherwise the timetable
        // reply would not reach onResponse.
        apiClient.setOnResponse(this);
        getBatch();


        batches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

            @Override
            public void onItemSelected(AdapterView<?> parent, View view,
                                       int position, long id) {
                // position 0 is the "Select Batch" placeholder
                if(position != 0){
                    try {
                        // Guards against a pick made before the timetable arrived. Position 2, for
                        // example, reads element 2, which is the second server batch because of
                        // the placeholder.
                        if(timeTableData!=null) {
                            batchNameString = timeTableData.get(position).batchName;
                            batchIDString = timeTableData.get(position).batchID;
                            getVideos(batchIDString);
                        } else {
                            utilities.showToast(getString(R.string.someError));
                        }
                    }catch (Exception ex){
                        utilities.showToast(getString(R.string.someError));
                    }
                }
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });
    }

    /**
     * Both values are encrypted with aesEnc_CBC before sending. The name "getBatchVideos" is the
     * key onResponse matches to route the reply.
     */
    public void getVideos(String batchID){

        //Checking network is on or off
        if(Utilities.isNetworkAvailable(getApplicationContext())){
            final HashMap<String, String> params = new HashMap<>();
            params.put("batchId",EncryptDecrypt.aesEnc_CBC(batchID));
            params.put("cmpid",EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            apiClient.callPostRequest(params,"getBatchVideos");

            //Showing a progressdialog
            mPogressDialog = new ProgressDialog(VideosActivity.this);
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            // The dialog cannot be dismissed by the user, so it blocks the screen until onResponse
            // dismisses it.
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();

        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    /**
     * Unlike getVideos, this shows no progress dialog. When offline it only shows a toast, and the
     * spinner stays empty with no retry.
     */
    private void getBatch(){
        if(Utilities.isNetworkAvailable(getApplicationContext())){
            final HashMap<String, String> params = new HashMap<>();
            params.put("cmpid",EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            params.put("student_id",EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            apiClient.callPostRequest(params,"getTimetable");
        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public void onResponse(boolean status, String request, JSONObject response) {
        // This runs for every reply. For the timetable request the field is still null unless an
        // earlier getVideos call created a dialog.
        if(mPogressDialog!=null){
            mPogressDialog.dismiss();
        }
        if (request.equalsIgnoreCase("getTimetable")) {
            try {
                if((status)) {
                    Gson gson = new Gson();
                    // Gson maps the whole reply into ModelsVo, and status is compared as the text
                    // "true" or "false". If timeTableData is missing, it stays null and the insert
                    // below throws, which the catch turns into a toast.
                    ModelsVo apiData = gson.fromJson(response.toString(), ModelsVo.class);
                    if(apiData.status.equalsIgnoreCase("true")) {
                        timeTableData = apiData.timeTableData;
                        // The placeholder sets only batchName, so its batchID stays null. It is
                        // never requested because position 0 is skipped.
                        TimeTableDataVO timeTableDataVO = new TimeTableDataVO();
                        timeTableDataVO.batchName = "Select Batch";
                        timeTableData.add(0,timeTableDataVO);
                        // The adapter gets the same list object as timeTableData, so it also shows
                        // the placeholder first.
                        TimeTableBatchesAdapter batchesAdapter = new TimeTableBatchesAdapter(this, R.layout.item_batch,
                                R.id.text1, apiData.timeTableData);
                        batches.setAdapter(batchesAdapter);
                        // For example, three server batches give a size of four, so index 1 is
                        // selected and its videos load at once. An empty server list gives a size
                        // of one, and nothing is selected.
                        if(timeTableData.size()>1)
                        batches.setSelection(1);
                    }
                    else if(apiData.status.equalsIgnoreCase("false")){
                        // The server message is compared with the app's own localized strings, so
                        // the match depends on the server sending exactly that text.
                        if (apiData.message.equalsIgnoreCase(getString(R.string.new_session))) {
                            sessionClosedExitApp();
                        } else if (apiData.message.equalsIgnoreCase(getString(R.string.no_batches_found))) {
                            rvVideos.setVisibility(View.GONE);
                            tvLabel.setVisibility(View.VISIBLE);
                            tvLabel.setText(getString(R.string.no_batches_found));
                        } else {
                            // Any other failure message is shown to the user as the server sent
                            // it.
                            utilities.showToast(response.getString("message"));
                        }
                    }
                    else  {
                        utilities.showToast(getString(R.string.someError));
                    }
                }else
                {
                    utilities.showToast(getString(R.string.someError));
                }
            }catch(Exception ex) {
                utilities.showToast(getString(R.string.someError));
            }
        } else if (request.equalsIgnoreCase("getBatchVideos")) {
            try {
                if(mPogressDialog!=null){
                    mPogressDialog.dismiss();
                }
                if((status)) {
                    try {
                        rvVideos.setVisibility(View.VISIBLE);
                        if(mPogressDialog!=null){
                            mPogressDialog.dismiss();
                        }
                        if(status) {

                            if (response.getString("status").equalsIgnoreCase("true")) {
                                // Clearing comes before parsing, so the list never mixes videos
                                // from two batches.
                                list.clear();
                                details = response.getJSONArray("data");

                                // Each entry must have the keys title, Url, batch and Category,
                                // with the case shown. A missing key throws JSONException, which
                                // the inner catch turns into a toast, leaving the list with only
                                // the entries read so far.
                                for (int i = 0; i < details.length(); i++) {
                                    JSONObject obj = details.getJSONObject(i);
                                    VideosData myData = new VideosData();
                                    myData.setTitle(obj.getString("title"));
                                    myData.setUrl(obj.getString("Url"));
                                    myData.setBatch(obj.getString("batch"));
                                    myData.setCategory(obj.getString("Category"));
                                    list.add(myData);
                                }
                                // A new adapter is built for each successful reply, which also
                                // makes the RecyclerView redraw the refilled list.
                                videosAdapter = new VideosAdapter(list, getApplicationContext());
                                rvVideos.setAdapter(videosAdapter);

                            } else if (response.getString("status").equalsIgnoreCase("false")) {
                                if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                                    // For this request, the end of a session is handled by the
                                    // Utilities helper, not by this class's own
                                    // sessionClosedExitApp.
                                    utilities.sessionClosedExitApp(this);
                                } else {
                                    utilities.showToast(response.getString("message"));
                                }
                            } else {
                                utilities.showToast(getString(R.string.someError));
                            }
                        } else

                        {
                            utilities.showToast(getString(R.string.someError));
                        }

                    }catch(Exception ex) {
                        if(mPogressDialog!=null){
                            mPogressDialog.dismiss();
                        }
                        utilities.showToast(getString(R.string.someError));
                    }
                }else
                {
                    utilities.showToast(getString(R.string.someError));
                }
            }catch(Exception ex) {
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    /**
     * Shows a dialog that cannot be cancelled and has one Ok button. Pressing it clears the
     * registration flag and the stored session, opens LoginActivity in a fresh task and finishes
     * this activity.
     */
    public void sessionClosedExitApp() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Only the positive button is handled; no other button is set on the dialog.
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        prefManager.setIsUserRegistered(false);
                        prefManager.clearSession();
                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TASK only works together with
                        // FLAG_ACTIVITY_NEW_TASK. It removes every activity already in the task,
                        // so Back cannot return to screens from the ended session.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.new_session)).setPositiveButton("Ok", dialogClickListener)
                .setCancelable(false).show();
    }
}
