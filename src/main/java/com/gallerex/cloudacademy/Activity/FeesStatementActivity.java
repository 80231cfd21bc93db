/*
 * Shows the student's fee payments as a list with a total and a batch filter. onCreate binds the
 * views and prepares a blocking progress dialog, then getFeesStatement posts the encrypted
 * institute and student ids. The reply comes back through onResponse, which parses the "data" rows
 * into list, draws them with setRVData and fills the batch spinner through setBatches. Picking a
 * batch narrows list into filterList with setFiltered, and picking the leading "All" entry shows
 * the full list again. list is the unfiltered master set and filterList is what is currently
 * drawn.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Adapter.BatchListSpinner;
import com.gallerex.cloudacademy.Adapter.FeesStatementAdapter;
import com.gallerex.cloudacademy.Models.Fees;
import com.gallerex.cloudacademy.Models.FeesStatementVO;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.math.BigDecimal;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

public class FeesStatementActivity extends AppCompatActivity implements APIClient.OnResponse{

    RecyclerView rvStatement;
    APIClient apiClient;
    PrefManager prefManager;
    ProgressDialog mPogressDialog;
    Utilities utilities;
    /**
     * list holds every parsed row and is only ever appended to; filterList points either at list
     * itself (after loading or choosing "All") or at a fresh list built by setFiltered.
     */
    List<FeesStatementVO> list,filterList;
    FeesStatementAdapter feesStatementAdapter;
    ImageView ivBackArrow,ivTopMenuDrawer;
    TextView tvTitle,tvSubTitle,tvTotalAmount;
    LinearLayout  lLayoutHeader, lLayoutFooter,lLayoutFilter;
    TextView tvLabel;
    Spinner spBatches,spFilter;
    List<Fees> batches;
    BatchListSpinner arrayAdapter;
    /**
     * Starts false and is set by the first spinner callback, so the selection made when the
     * adapter is attached does not redraw the rows.
     */
    boolean batchFilterReady = false;
    View vSeprator;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_fees_statement);
        // Must run before the setup below, because those lines use the view fields it assigns.
        intiViews();

        rvStatement.setLayoutManager(new LinearLayoutManager(this));

        tvTitle.setText(getString(R.string.title_feesstatement));
        ivBackArrow.setVisibility(View.VISIBLE);
        ivTopMenuDrawer.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);

        apiClient = new APIClient(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // The callback is registered before getFeesStatement sends the request, so the reply
        // reaches onResponse.
        apiClient.setOnResponse(this);
        list = new ArrayList<>();
        filterList = new ArrayList<>();

        // The dialog is built before getFeesStatement, which shows it; it cannot be cancelled, so
        // it stays up until onResponse dismisses it.
        mPogressDialog = new ProgressDialog(this);
        mPogressDialog.setMessage(getString(R.string.please_wait_loading));
        mPogressDialog.setCanceledOnTouchOutside(false);
        mPogressDialog.setCancelable(false);

        getFeesStatement();

        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void intiViews(){
        lLayoutHeader = findViewById(R.id.lLayoutHeader);
        lLayoutFooter = findViewById(R.id.lLayoutFooter);
        tvTotalAmount = findViewById(R.id.tvTotalAmount);
        spBatches = findViewById(R.id.spBatches);
        lLayoutFilter = findViewById(R.id.lLayoutFilter);
        spFilter = findViewById(R.id.spFilter);
        vSeprator = findViewById(R.id.vSeprator);

        rvStatement = findViewById(R.id.rvStatement);
        tvLabel = findViewById(R.id.tvLabel);

        ivBackArrow = findViewById(R.id.ivBackArrow);
        ivTopMenuDrawer = findViewById(R.id.ivTopMenuDrawer);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);
    }

    /**
     * Both ids are encrypted with EncryptDecrypt.aesEnc_CBC before sending, and "getFeesStatment"
     * is the type tag that onResponse matches. The dialog is shown only when a request actually
     * went out; offline, only a toast appears. Any exception here, including one from encryption,
     * ends in the generic error toast.
     */
    private void getFeesStatement(){
        try {
            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("cmpid", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
                hashMap.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
                apiClient.callPostRequest(hashMap, "getFeesStatment");
                mPogressDialog.show();
            } else {
                utilities.showToast(getString(R.string.noInternet));
            }
        } catch (Exception e){
            utilities.showToast(getString(R.string.someError));
        }
    }

    @Override
    public void onResponse(boolean status, String type, JSONObject response) {
        // Replies carrying any other type tag are ignored.
        if (type.equalsIgnoreCase("getFeesStatment")) {
            try {
                // The dialog is dismissed first so that it closes on every path; the catch
                // dismisses it again in case the exception came earlier.
                if (mPogressDialog != null)
                    mPogressDialog.dismiss();
                if (status) {
                    // "status" is read as a string and compared case-insensitively: "true" shows
                    // the rows, "false" is split by message, and any other value gives the generic
                    // error.
                    if (response.getString("status").equalsIgnoreCase("true")) {

                        lLayoutFilter.setVisibility(View.VISIBLE);
                        vSeprator.setVisibility(View.VISIBLE);

                        JSONArray data = response.getJSONArray("data");
                        // Each row needs all four keys. A missing key throws, the catch shows the
                        // error toast, and rows already added stay in list but are not drawn.
                        for (int i=0;i<data.length();i++){
                            JSONObject jsonObject = data.getJSONObject(i);
                            FeesStatementVO feesStatementVO =new FeesStatementVO();

                            feesStatementVO.date = jsonObject.getString("date");
                            feesStatementVO.batchid = jsonObject.getString("batchid");
                            feesStatementVO.batch_name = jsonObject.getString("batch_name");
                            feesStatementVO.Amount = jsonObject.getString("Amount");
                            list.add(feesStatementVO);
                        }
                        // filterList now refers to the same object as list, not to a copy.
                        filterList = list;
                        setRVData(filterList);

                        // Batches are parsed after the rows are drawn, so a missing "batches" key
                        // only toasts and leaves the statement on screen.
                        setBatches(response);

                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        // The server message is compared with localized strings: the no-details
                        // text switches to the empty label, the session text hands over to
                        // utilities.sessionClosedExitApp, and any other message is shown as a
                        // toast.
                        if (response.getString("message").equalsIgnoreCase(getString(R.string.no_details_found))) {

                            lLayoutFilter.setVisibility(View.GONE);
                            vSeprator.setVisibility(View.GONE);
                            rvStatement.setVisibility(View.GONE);
                            lLayoutHeader.setVisibility(View.GONE);
                            lLayoutFooter.setVisibility(View.GONE);
                            tvLabel.setVisibility(View.VISIBLE);
                        }
                        else if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            utilities.sessionClosedExitApp(FeesStatementActivity.this);
                        }
                        else {
                            utilities.showToast(response.getString("message"));
                        }
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception e) {
                if (mPogressDialog != null)
                    mPogressDialog.dismiss();
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    /**
     * The parameter shadows the list field, so filtered data is passed in explicitly. A new
     * adapter is built on each call. An empty list hides the rows, header and footer and shows
     * tvLabel, so a batch with no rows shows the empty label.
     */
    public void setRVData(List<FeesStatementVO> list){
        try {
            if (list.size() > 0) {
                feesStatementAdapter = new FeesStatementAdapter(list, FeesStatementActivity.this);
                rvStatement.setAdapter(feesStatementAdapter);
                rvStatement.setVisibility(View.VISIBLE);

                lLayoutHeader.setVisibility(View.VISIBLE);
                lLayoutFooter.setVisibility(View.VISIBLE);

                tvLabel.setVisibility(View.GONE);

                // The amounts are added exactly, so "1250.75" and "99.50" give a total of
                // 1350.25. A non-numeric amount throws after the rows are already shown, and only
                // the error toast follows.
                BigDecimal totalAmount = BigDecimal.ZERO;
                for (int i =0 ;i<list.size();i++){
                    totalAmount = totalAmount.add(new BigDecimal(list.get(i).Amount));
                }

                // BigDecimal keeps the scale of its inputs: "100" plus "50" prints as 150, while
                // "1250.75" plus "99.50" prints as 1350.25.
                tvTotalAmount.setText(getString(R.string.lbl_Total) + " Rs. " +  String.valueOf(totalAmount));

            } else {
                rvStatement.setVisibility(View.GONE);

                lLayoutHeader.setVisibility(View.GONE);
                lLayoutFooter.setVisibility(View.GONE);

                tvLabel.setVisibility(View.VISIBLE);
            }
        } catch (Exception e){
            utilities.showToast(getString(R.string.someError));
        }
    }

    /**
     * Index 0 is a synthetic "All" entry with no batchid, so spinner positions line up with
     * batches indices and position 0 means no filter. Every later entry comes from the reply's
     * "batches" array.
     */
    public void setBatches(JSONObject response){
        try {
             batches = new ArrayList<Fees>();
             Fees fees = new Fees();
            fees.setBatch_name("All");
            batches.add(fees);

            JSONArray batchArray = response.getJSONArray("batches");
            for (int i = 0; i < batchArray.length(); i++) {
                JSONObject explrObject = batchArray.getJSONObject(i);
                Fees fee = new Fees();
                fee.setBatchid(explrObject.getString("batchid"));
                fee.setBatch_name(explrObject.getString("batch_name"));
                batches.add(fee);
            }
            arrayAdapter = new BatchListSpinner(this, R.layout.item_batch, R.id.text1, batches);
            spBatches.setAdapter(arrayAdapter);

            spBatches.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
                @Override
                public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                    // The first call comes from the initial selection and is skipped
                    if (batchFilterReady) {
                        // "All" points filterList back at list. It redraws only when there are
                        // rows and an adapter already exists, that is, when the initial load drew
                        // something.
                        if(position == 0){
                            filterList = list;
                            if(filterList.size() > 0 && feesStatementAdapter != null){
                                setRVData(filterList);
                            }
                        } else {
                            // Positions from 1 onward map one to one onto the server batches added
                            // in the loop above.
                            applyFilter(batches.get(position));
                        }
                    }
                    batchFilterReady = true;
                }

                @Override
                public void onNothingSelected(AdapterView<?> parent) {
                }
            });
        } catch (Exception e){
            utilities.showToast(getString(R.string.someError));
        }
    }

    public void applyFilter(Fees fees) {
        try {
            filterList = setFiltered(fees);
            setRVData(filterList);
        } catch (Exception e) {
            utilities.showToast(getString(R.string.someError));
            System.out.println("ERROR : HomeWork applyFilter " + e);
        }
    }

    /**
     * Builds a new list of the rows whose batchid equals the chosen one, ignoring case; list
     * itself is not changed. For example, rows with "B1", "B2" and "b1" and a chosen "B1" give the
     * first and third rows.
     */
    public List<FeesStatementVO> setFiltered(Fees fees){
        List<FeesStatementVO> getfiltered = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            if(list.get(i).batchid.equalsIgnoreCase(fees.getBatchid())){
                getfiltered.add(list.get(i));
            }
        }
        return getfiltered;
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
