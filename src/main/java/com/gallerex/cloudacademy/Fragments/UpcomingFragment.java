/*
 * Lists a student's upcoming tests from the UpcomingExam endpoint, with a spinner that narrows
 * them to one month. Choosing a spinner entry calls getUpcomingTest, which encrypts the student,
 * month, year and institute values, posts them through APIClient and shows a blocking progress
 * dialog. APIClient then calls back onResponse on this fragment, which parses the JSON with Gson
 * into ModelsVo and fills the RecyclerView and test count. On its first success it also builds the
 * month spinner from the server's filter data. The isWsCalled flag stops a second request from
 * starting until a reply arrives, and monthFilterReady ignores the spinner's setup selection.
 */
package com.gallerex.cloudacademy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gallerex.cloudacademy.Adapter.CompletedTestAdapter;
import com.gallerex.cloudacademy.Adapter.CustomBaseAdapter;
import com.gallerex.cloudacademy.Adapter.TestResultAdapter;
import com.gallerex.cloudacademy.Models.CompletedTests;
import com.gallerex.cloudacademy.Models.ModelsVo;
import com.gallerex.cloudacademy.Models.SpinnerModelTestResult;
import com.gallerex.cloudacademy.Models.SpinnerModelTests;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

public class UpcomingFragment extends Fragment implements View.OnClickListener, APIClient.OnResponse {

    public RecyclerView rvExams;
    APIClient apiClient;
    TextView tvTestsCount;
    PrefManager prefManager;
    Spinner spFilter;
    ProgressDialog mPogressDialog;

    /**
     * False until the spinner's first onItemSelected call has passed; after that every selection
     * starts a fetch.
     */
    boolean monthFilterReady = false;
    /**
     * Month entries shown in spFilter; index 0 is the "All" entry added in onResponse, so spinner
     * positions match list indices.
     */
    List<SpinnerModelTests> listSpinner = null;
    List<SpinnerModelTestResult> listSpinnerTestResult = null;

    CompletedTestAdapter completedTestAdapter;
    CustomBaseAdapter cbAdapetr;
    TestResultAdapter trAdapter;

    Utilities utilities;
    ModelsVo modelsVo;
    TextView tvMessage;
    LinearLayout testCount;
    View testCountview;
    List<CompletedTests> completedTestList;
    List<String> months;
    Gson gson;
    /**
     * True while an UpcomingExam request is outstanding; getUpcomingTest sets it and onResponse
     * clears it, so fetch calls made in between do nothing.
     */
    boolean isWsCalled = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        apiClient = new APIClient(getContext());
        prefManager = new PrefManager(getContext());
        utilities = new Utilities(getContext());
        // Replies to every request made through apiClient come back to onResponse on this
        // fragment.
        apiClient.setOnResponse(this);
        listSpinner = new ArrayList<>();
        gson = new Gson();
        modelsVo = new ModelsVo();
        // English month names in calendar order; a filter entry's month name is looked up here to
        // turn it into a 1-based month number for the request.
        months = Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December");
    }

    public UpcomingFragment() {
    }


    public void initViews(View view) {
        rvExams = view.findViewById(R.id.recycler_plans);
        tvTestsCount = view.findViewById(R.id.tvTestsCount);
        spFilter = view.findViewById(R.id.spFilter);
        tvMessage = view.findViewById(R.id.tvMessage);
        testCount = view.findViewById(R.id.testCountLayout);
        testCountview = view.findViewById(R.id.testCountsaprator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,

                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_upcoming, container, false);
        initViews(view);
        completedTestList = new ArrayList<>();
        LinearLayoutManager mLayoutManager = new LinearLayoutManager(getContext(), RecyclerView.VERTICAL, false);
        rvExams.setLayoutManager(mLayoutManager);
        listSpinnerTestResult = new ArrayList<>();
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                // The first selection is fired by the spinner itself when it is set up
                if (monthFilterReady == true) {
                    // Position 0 is the "All" entry, sent as month "0" and year "0".
                    if (position == 0) {
                        tvTestsCount.setText(getString(R.string.triple_dash));
                        getUpcomingTest("0", "0");
                    } else {
                        tvTestsCount.setText(getString(R.string.triple_dash));
                        // For example, an entry with month "March" gives indexOf 2, so month "3"
                        // is sent with that entry's year string; a name missing from months gives
                        // -1 + 1, so "0".
                        getUpcomingTest(String.valueOf(months.indexOf(listSpinner.get(position).month) + 1), listSpinner.get(position).year);
                    }

                }
                monthFilterReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {
            }
        });

        setUpResultFilter();

        return view;
    }

    /**
     * Fills listSpinnerTestResult with the labels All, Passed, Failed, Absent and Not Declared at
     * indices 0 to 4 and wraps the list in a new TestResultAdapter. Each call inserts five more
     * entries, so the list must be empty beforehand, as it is in onCreateView and after the clear
     * in onResponse.
     */
    public void setUpResultFilter() {
        for (int i = 0; i < 5; i++) {
            SpinnerModelTestResult modelData = new SpinnerModelTestResult();
            switch (i) {
                case 0:
                    modelData.setStatus("All");
                    listSpinnerTestResult.add(i, modelData);
                    break;
                case 1:
                    modelData.setStatus("Passed");
                    listSpinnerTestResult.add(i, modelData);
                    break;
                case 2:
                    modelData.setStatus("Failed");
                    listSpinnerTestResult.add(i, modelData);
                    break;
                case 3:
                    modelData.setStatus("Absent");
                    listSpinnerTestResult.add(i, modelData);
                    break;
                case 4:
                    modelData.setStatus("Not Declared");
                    listSpinnerTestResult.add(i, modelData);
                    break;
            }
        }

        trAdapter = new TestResultAdapter(getContext(), listSpinnerTestResult);
    }

    /**
     * Both arguments are numbers held as strings, with "0" meaning all, and each value is
     * encrypted with aesEnc_CBC before sending. When offline it shows a toast and leaves
     * isWsCalled false, so a later selection can retry.
     */
    public void getUpcomingTest(String month, String year) {
        if (!isWsCalled) {
            if (Utilities.isNetworkAvailable(getActivity())) {
                HashMap<String, String> dataMap = new HashMap<String, String>();
                dataMap.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
                dataMap.put("month", EncryptDecrypt.aesEnc_CBC(month));
                dataMap.put("year", EncryptDecrypt.aesEnc_CBC(year));
                dataMap.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
                // Set before dispatch; onResponse clears it when the UpcomingExam reply arrives.
                isWsCalled = true;
                apiClient.callPostRequest(dataMap, "UpcomingExam");

                // A new dialog is made for each request and cannot be cancelled, so the screen
                // stays blocked until onResponse dismisses it.
                mPogressDialog = new ProgressDialog(getActivity());
                mPogressDialog.setMessage(getString(R.string.please_wait_loading));
                mPogressDialog.setCanceledOnTouchOutside(false);
                mPogressDialog.setCancelable(false);
                mPogressDialog.show();

            } else {
                utilities.showToast(getString(R.string.noInternet));
            }
        }
    }

    @Override
    public void onClick(View v) {


    }

    @Override
    public void onResponse(boolean status, String url, JSONObject jresponse) {

        // Null only when no request has gone out through getUpcomingTest yet.
        if (mPogressDialog != null) {
            mPogressDialog.dismiss();
        }
        // Cleared for a reply from any URL, before the UpcomingExam check.
        completedTestList.clear();
        if (url.equalsIgnoreCase("UpcomingExam")) {

            try {
                // Reset first, so even if parsing fails below, the next selection can fetch again.
                isWsCalled = false;
                rvExams.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                if (status) {
                    modelsVo = gson.fromJson(jresponse.toString(), ModelsVo.class);
                    if (modelsVo.status.equalsIgnoreCase("true")) {
                        tvMessage.setVisibility(View.GONE);
                        rvExams.setVisibility(View.VISIBLE);
                        // Without this clear, the add(i, ...) calls in setUpResultFilter would
                        // insert a second set of five labels.
                        listSpinnerTestResult.clear();
                        setUpResultFilter();
                        // The list is swapped for the server's data list, so the count shown is
                        // that list's size.
                        completedTestList = modelsVo.data;
                        tvTestsCount.setText(completedTestList.size() + " " + getString(R.string.lbl_tests_upcoming));
                        completedTestAdapter = new CompletedTestAdapter(completedTestList, getContext());
                        rvExams.setAdapter(completedTestAdapter);
                        //Adding data to month filter

                        if (listSpinner.size() <= 1) {
                            listSpinner = modelsVo.filterdata;


                            //Adding a default All data spinner
                            SpinnerModelTests modelData = new SpinnerModelTests();
                            modelData.month = "All";
                            modelData.year = "";
                            // Put at index 0 so spinner position 0 maps to the all-months request
                            // in the listener.
                            listSpinner.add(0, modelData);

                            cbAdapetr = new CustomBaseAdapter(getContext(), listSpinner);
                            // The listener's first callback only sets monthFilterReady, so
                            // attaching the adapter here starts no new request.
                            spFilter.setAdapter(cbAdapetr);
                        }
                    } else if (jresponse.getString("status").equalsIgnoreCase("false")) {
                        // Re-attaches the adapter from the last successful load, which is null if
                        // there has been none.
                        rvExams.setAdapter(completedTestAdapter);
                        // The server message must match this string resource, ignoring case, for
                        // the empty-state view to show.
                        if (modelsVo.message.equalsIgnoreCase(getString(R.string.no_upcoming_test))) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(getString(R.string.no_upcoming_test));
                            rvExams.setVisibility(View.GONE);
                            testCountview.setVisibility(View.GONE);
                            testCount.setVisibility(View.GONE);
                        } else if (jresponse.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            utilities.sessionClosedExitApp(getActivity());
                        } else {
                            utilities.showToast(jresponse.getString("message"));
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(getString(R.string.no_upcoming_test));
                            rvExams.setVisibility(View.GONE);
                            testCountview.setVisibility(View.GONE);
                            testCount.setVisibility(View.GONE);
                        }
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
}
