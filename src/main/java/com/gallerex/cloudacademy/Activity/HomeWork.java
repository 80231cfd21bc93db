/*
 * Shows the student's homework list from the server, with a text search and a batch dropdown to
 * narrow it. onCreate sets up the views and calls getHomeWork. getHomeWork posts the encrypted
 * student id and a record count, then blocks the screen with a progress dialog. onResponse
 * dismisses that dialog, parses each item into list, builds the adapter and passes the same
 * response to setBatches to fill the dropdown. Dropdown choices rebuild filterList from list
 * through applyFilter and setFiltered, then reapply the current search text so both filters
 * combine.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Adapter.BatchListSpinner;
import com.gallerex.cloudacademy.Adapter.HomeWorkAdapter;
import com.gallerex.cloudacademy.Models.Fees;
import com.gallerex.cloudacademy.Models.HomeWorkData;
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

public class HomeWork extends AppCompatActivity implements APIClient.OnResponse {

    TextView tvTitle, tvSubTitle;
    ImageView ivTopMenuDrawer;
    ImageView ivBackArrow;
    EditText edtSearch;
    RecyclerView homeworkRV;
    APIClient apiClient;
    PrefManager prefManager;
    /**
     * Every parsed item, and the source that each batch filter is rebuilt from; onResponse appends
     * to it and does not clear it first.
     */
    List<HomeWorkData> list;
    HomeWorkAdapter homeWorkAapter;
    Utilities utilities;
    /**
     * Sent as recordCount; it starts at "0" and, after a successful load, holds the id of the last
     * item parsed.
     */
    String homeWorkId = "0";
    TextView noHomeWorkMessage;
    List<Fees> batches;
    BatchListSpinner arrayAdapter;
    Spinner spinerBatches;
    /**
     * What the adapter is currently given, either list itself or a per-batch subset of it.
     */
    List<HomeWorkData> filterList;
    /**
     * False until the spinner's first selection callback has run, so that callback leaves the list
     * as it is.
     */
    boolean batchFilterReady = false;
    ImageView ivCleareText;
    RelativeLayout layoutSearch;
    View view1;
    LinearLayout lLayoutDropdown;
    View testCountsaprator;
    ProgressDialog mPogressDialog;
    /**
     * The "data" array from the last successful response, kept after parsing.
     */
    JSONArray details;

    public void intiViews() {
        ivBackArrow = findViewById(R.id.ivBackArrow);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        ivTopMenuDrawer = findViewById(R.id.ivTopMenuDrawer);
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.fragment_home_work);
        intiViews();
        ivBackArrow.setVisibility(View.VISIBLE);
        tvTitle.setText(getString(R.string.lbl_homework));
        tvSubTitle.setVisibility(View.GONE);
        ivTopMenuDrawer.setVisibility(View.GONE);

        apiClient = new APIClient(getApplicationContext());
        apiClient.setOnResponse(this);
        utilities = new Utilities(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        edtSearch = findViewById(R.id.edtSearch);
        spinerBatches = findViewById(R.id.spinerBatches);
        homeworkRV = findViewById(R.id.homeWork);
        noHomeWorkMessage = findViewById(R.id.tvNoHomeWorkMessage);
        layoutSearch = findViewById(R.id.layoutSearch);
        ivCleareText = findViewById(R.id.ivCleareText);
        view1 = findViewById(R.id.view1);
        lLayoutDropdown = findViewById(R.id.lLayoutDropdown);
        testCountsaprator = findViewById(R.id.testCountsaprator);

        list = new ArrayList<>();
        filterList = new ArrayList<>();
        // Runtime permissions exist only from Android M, so older versions skip the request.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!utilities.allPermissionsEnabled())
                utilities.requestMultiplePermissions(this);
        }
        RecyclerView.LayoutManager layoutManager = new LinearLayoutManager(getApplicationContext());
        homeworkRV.setLayoutManager(layoutManager);
        // The list is empty until onResponse fills it, so the search watcher does nothing useful
        // before then.
        getHomeWork();
        edtSearch.addTextChangedListener(new SearchTextWatcher());
        ivCleareText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                edtSearch.setText("");
            }
        });
        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    /**
     * Only one path loads data: with no network it shows a toast and sends no request, so no
     * dialog is shown.
     */
    public void getHomeWork() {
        if (Utilities.isNetworkAvailable(HomeWork.this)) {
            HashMap<String, String> params = new HashMap<>();
            // Both values are encrypted with the same helper before being put in the post body.
            params.put("user_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            params.put("recordCount", EncryptDecrypt.aesEnc_CBC(homeWorkId));
            apiClient.callPostRequest(params, "getAllHomework");
            // The dialog is created after the request is issued, cannot be cancelled by the user,
            // and stays until onResponse dismisses it.
            mPogressDialog = new ProgressDialog(HomeWork.this);
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case android.R.id.home:
                onBackPressed();
                return true;
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // finish() runs after the default back handling, so this screen is removed even if the
        // back handling did not close it.
        finish();
    }

    /**
     * Forwards each edit of the search box to the adapter's filter and shows the clear icon only
     * while there is text.
     */
    private class SearchTextWatcher implements TextWatcher {

        @Override
        public void beforeTextChanged(CharSequence charSequence, int i, int i1, int i2) {
        }

        @Override
        public void onTextChanged(CharSequence charSequence, int i, int i1, int i2) {
            // The adapter is null until the first successful response, so typing before then only
            // toggles the clear icon.
            if (homeWorkAapter != null)
                homeWorkAapter.getFilter().filter(charSequence.toString());
            if (charSequence.toString().length() > 0) {
                ivCleareText.setVisibility(View.VISIBLE);
            } else {
                ivCleareText.setVisibility(View.GONE);
            }
        }

        @Override
        public void afterTextChanged(Editable editable) {
        }
    }


    @Override
    public void onResponse(boolean status, String requestCallback, JSONObject response) {
        // Dismissed for every callback, before the request name is checked, so a failed or
        // unexpected reply still unblocks the screen.
        if (mPogressDialog != null) {
            mPogressDialog.dismiss();
        }
        if (requestCallback.equalsIgnoreCase("getAllHomework")) {
            try {
                // The list is made visible before parsing, so the error branches below leave it
                // visible.
                homeworkRV.setVisibility(View.VISIBLE);
                noHomeWorkMessage.setVisibility(View.GONE);
                if (status) {
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        details = response.getJSONArray("data");
                        for (int i = 0; i < details.length(); i++) {
                            JSONObject jsonObject = details.getJSONObject(i);
                            HomeWorkData homeWorkData = new HomeWorkData();
                            // A homeworkID that is not numeric throws here and lands in the catch
                            // with a generic toast; items parsed before it stay in list.
                            homeWorkData.setHomeWorkId(Integer.parseInt(jsonObject.getString("homeworkID")));
                            homeWorkData.setBatchID(jsonObject.getString("batchID"));
                            homeWorkData.setBatchName(jsonObject.getString("batch"));
                            homeWorkData.setTitle(jsonObject.getString("Title"));
                            homeWorkData.setDate(jsonObject.getString("date"));
                            homeWorkData.setNotes(jsonObject.getString("description"));
                            homeWorkData.setFilePath(jsonObject.getString("Path"));
                            list.add(homeWorkData);
                            // Overwritten on each pass, so the last item wins: ids 12, 15 and 9 in
                            // that order leave homeWorkId as "9", not the largest.
                            homeWorkId = String.valueOf(homeWorkData.getHomeWorkId());
                        }

                        // This assigns the same list object, not a copy, so the adapter starts
                        // with every parsed item.
                        filterList = list;

                        homeWorkAapter = new HomeWorkAdapter(filterList, HomeWork.this);
                        homeworkRV.setAdapter(homeWorkAapter);
                        homeworkRV.setVisibility(View.VISIBLE);
                        noHomeWorkMessage.setVisibility(View.GONE);
                        layoutSearch.setVisibility(View.VISIBLE);
                        view1.setVisibility(View.VISIBLE);
                        lLayoutDropdown.setVisibility(View.VISIBLE);
                        testCountsaprator.setVisibility(View.VISIBLE);
                        // The batches array is read from the same response that held the homework
                        // data.
                        setBatches(response);
                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        // The branch is chosen by comparing the server's message text, ignoring
                        // case, with string resources; any other message is shown to the user as
                        // is.
                        if (response.getString("message").equalsIgnoreCase(getString(R.string.no_homework_message))) {
                            noHomeWorkMessage.setVisibility(View.VISIBLE);
                            homeworkRV.setVisibility(View.GONE);
                            layoutSearch.setVisibility(View.GONE);
                            view1.setVisibility(View.GONE);
                            lLayoutDropdown.setVisibility(View.GONE);
                            testCountsaprator.setVisibility(View.GONE);
                        } else if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session)))
                            utilities.sessionClosedExitApp(this);
                        else
                            utilities.showToast(response.getString("message"));
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception e) {
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    public void setBatches(JSONObject response) {
        try {
            // Rebuilt from scratch each time, so the dropdown reflects only the latest response.
            batches = new ArrayList<>();
            // The "All" entry sits at position 0 and has no batch id; the listener treats position
            // 0 separately instead of filtering on it.
            Fees fees = new Fees();
            fees.setBatch_name("All");
            batches.add(fees);
            JSONArray batchesArray = response.getJSONArray("batches");
            for (int i = 0; i < batchesArray.length(); i++) {
                JSONObject obj = batchesArray.getJSONObject(i);
                Fees fees1 = new Fees();
                fees1.setBatchid(obj.getString("batchID"));
                fees1.setBatch_name(obj.getString("batchName"));
                batches.add(fees1);
            }

                // The adapter is built on batches, so a spinner position indexes straight into
                // batches.
                arrayAdapter = new BatchListSpinner(this, R.layout.item_batch, R.id.text1, batches);
                spinerBatches.setAdapter(arrayAdapter);

                spinerBatches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                    @Override
                    public void onItemSelected(AdapterView<?> parent, View view, int selectedPos, long id) {
                        // The first call comes from the initial selection and is skipped
                        if (batchFilterReady) {
                            // "All" restores the full list and reapplies the current search text;
                            // an empty list shows the no-homework message instead.
                            if (selectedPos == 0) {
                                filterList = list;
                                if (filterList.size() > 0) {
                                    homeWorkAapter.updateNotify(filterList);
                                    homeworkRV.setVisibility(View.VISIBLE);
                                    noHomeWorkMessage.setVisibility(View.GONE);
                                    homeWorkAapter.getFilter().filter(edtSearch.getText().toString());
                                } else {
                                    homeworkRV.setVisibility(View.GONE);
                                    noHomeWorkMessage.setVisibility(View.VISIBLE);
                                }
                            } else {
                                // Example: choosing position 2 passes the second batch from the
                                // response, which sits after "All".
                                applyFilter(batches.get(selectedPos));
                            }


                        }
                        // batchFilterReady is never reset, so only the very first selection is
                        // skipped, even if setBatches runs again.
                        batchFilterReady = true;
                    }

                    @Override
                    public void onNothingSelected(AdapterView<?> adapterView) {
                    }
                });
        } catch (Exception e) {
            // A missing or malformed batches array lands here, after the homework list is already
            // shown.
            utilities.showToast(getString(R.string.someError));
        }

    }

    /**
     * Narrows the list to one batch and keeps the search text in force, or shows the no-homework
     * message when the batch has no items.
     */
    public void applyFilter(Fees fees) {
        try {
            filterList = setFiltered(fees);
            if (filterList.size() > 0) {
                // The adapter gets the batch subset first and the text filter runs on top of it,
                // so both conditions apply.
                homeWorkAapter.updateNotify(filterList);
                homeworkRV.setVisibility(View.VISIBLE);
                noHomeWorkMessage.setVisibility(View.GONE);
                homeWorkAapter.getFilter().filter(edtSearch.getText().toString());
            } else {
                noHomeWorkMessage.setVisibility(View.VISIBLE);
                homeworkRV.setVisibility(View.GONE);
            }
        } catch (Exception e) {
            utilities.showToast(getString(R.string.someError));
            System.out.println("ERROR : HomeWork applyFilter " + e);
        }

    }

    /**
     * Builds a new list of items whose batch id matches the chosen entry, ignoring case. Example:
     * with items in batches "3", "5", "3" and a chosen id "3", it returns the first and third
     * items.
     */
    public List<HomeWorkData> setFiltered(Fees fees) {
        List<HomeWorkData> data = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if (list.get(i).getBatchID().equalsIgnoreCase(fees.getBatchid()))
                data.add(list.get(i));
        }
        return data;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only results for the request code that Utilities sent are handled here.
            if (requestCode == utilities.RC_MULTIPLE_PERMISSIONS) {
                // Stops at the first denied permission, so at most one dialog is shown per result.
                for (int j = 0; j < grantResults.length; j++) {
                    if (grantResults[j] != PackageManager.PERMISSION_GRANTED) {
                        // When no rationale may be shown, the permission cannot be asked for again
                        // from the app, so the dialog sends the user to the app's system settings
                        // page instead.
                        if (!shouldShowRequestPermissionRationale(permissions[j])) {
                            new AlertDialog.Builder(this).
                                    setMessage(getString(R.string.allow_permissions)).
                                    setCancelable(false).
                                    setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog, int which) {
                                            dialog.dismiss();
                                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));
                                        }
                                    }).show();
                        }
                        break;
                    }
                }

            }
        } catch (Exception e) {
            // Any exception while building the dialog ends with a short toast instead of a crash.
            Toast.makeText(getApplicationContext(), getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }

    }

    /**
     * Switches between the list and the no-homework message, so exactly one of the two is visible.
     */
    public void setVisibility(boolean show) {
        if (show) {
            homeworkRV.setVisibility(View.VISIBLE);
            noHomeWorkMessage.setVisibility(View.GONE);
        } else {
            homeworkRV.setVisibility(View.GONE);
            noHomeWorkMessage.setVisibility(View.VISIBLE);
        }
    }
}
