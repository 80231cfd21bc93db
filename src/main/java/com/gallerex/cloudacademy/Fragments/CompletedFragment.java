/*
 * Shows the student's completed tests in a list that can be narrowed by month and by result. A
 * month choice sends a new encrypted "CompletedExam" request through APIClient, while a result
 * choice filters the last reply in memory. onResponse stores the reply in completedTestList, fills
 * the month spinner from the reply's filter data, and reapplies the selected result filter. The
 * two ready flags drop each spinner's first selection callback. isWsCalled allows one request at a
 * time, until its reply comes back.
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

public class CompletedFragment extends Fragment implements View.OnClickListener, APIClient.OnResponse {
    public RecyclerView rvExams;
    /**
     * Spinners report their initial selection once they have an adapter. Each flag stays false
     * until that first callback, so the callback does not repeat the load that onCreateView
     * already started.
     */
    boolean monthFilterReady = false, resultFilterReady = false;
    /**
     * Month names in calendar order; a name's index plus one gives the month number sent to the
     * server.
     */
    List<String> months;
    LinearLayout testCount;
    CompletedTestAdapter completedTestAdapter;
    /**
     * Replaced by the data of each successful reply; the result filter always reads from this
     * list.
     */
    List<CompletedTests> completedTestList;
    /**
     * Month filter entries, with an "All" entry put at index 0 so spinner positions match list
     * indexes.
     */
    List<SpinnerModelTests> listSpinner = null;
    Gson gson;
    ModelsVo modelsVo;
    LinearLayout examFilter;
    TextView tvTestsCount, tvTestResult;
    TestResultAdapter trAdapter;
    Spinner spFilter, spResultFilter;
    APIClient apiClient;
    PrefManager prefManager;
    Utilities utilities;
    CustomBaseAdapter cbAdapetr;
    ProgressDialog mPogressDialog;
    View sapratorView;
    /**
     * Five result labels whose positions setFilteredExams depends on.
     */
    List<SpinnerModelTestResult> listSpinnerTestResult = null;
    TextView tvMessage;
    /**
     * True from sending a request until its reply reaches the CompletedExam branch of onResponse;
     * while true, getCompletedTest does nothing.
     */
    boolean isWsCalled=false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Replies come back through onResponse, because this fragment registers itself as the
        // listener.
        apiClient = new APIClient(getContext());
        prefManager = new PrefManager(getContext());
        utilities = new Utilities(getContext());
        apiClient.setOnResponse(this);
        listSpinner = new ArrayList<>();
        gson = new Gson();
        modelsVo = new ModelsVo();
        months = Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December");
    }

    public void initViews(View view) {
        rvExams = view.findViewById(R.id.recycler_plans);
        tvTestsCount = view.findViewById(R.id.tvTestsCount);
        tvTestResult = view.findViewById(R.id.tvTestsResult);
        spFilter = view.findViewById(R.id.spFilter);
        spResultFilter = view.findViewById(R.id.spResultFilter);
        tvMessage = view.findViewById(R.id.tvMessage);
        examFilter = view.findViewById(R.id.examFilter);
        testCount = view.findViewById(R.id.testCountLayout);
        sapratorView = view.findViewById(R.id.examFilterSaprator);
        testCountview = view.findViewById(R.id.testCountsaprator);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_completed, container, false);
        initViews(view);
        completedTestList = new ArrayList<>();
        // A new view has a new month spinner, which the next reply fills again
        listSpinner = new ArrayList<>();
        rvExams.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listSpinnerTestResult = new ArrayList<>();
        // Initial load with month and year both "0", the same pair the "All" month entry sends.
        getCompletedTest("0", "0");

        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> adapterView, View view, int pos, long id) {
                // Skipped on the first callback, which follows the adapter being set in
                // onResponse.
                if (monthFilterReady) {
                    if (pos == 0) {
                        tvTestsCount.setText(getString(R.string.triple_dash));
                        getCompletedTest("0", "0");
                    }
                    else {
                        tvTestsCount.setText(getString(R.string.triple_dash));
                        // Turns the entry's month name into its number and sends it with the
                        // entry's year. For example, "March" is index 2 in months, so "3" is sent.
                        // A name not in months gives index -1 and sends "0".
                        getCompletedTest(String.valueOf(months.indexOf(listSpinner.get(pos).month) + 1), listSpinner.get(pos).year);
                    }
                }
                monthFilterReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView< ?> adapterView) {

            }
        });
        spResultFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView< ?> adapterView, View view1, int pos, long id) {
                // Filters only the reply already held; no request is made, and an empty list is
                // left as it is.
                if (resultFilterReady) {
                    if (!(completedTestList.size() == 0)) {
                        setFilteredExams(pos);
                    }
                }
                resultFilterReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView< ?> adapterView) {

            }
        });
        setUpResultFilter();
        tvTestResult.setText(getString(R.string.lbl_test_result));
        return view;
    }

    @Override
    public void onClick(View view) {
    }

    /**
     * For position 0, shows the full list. For positions 1 to 4, shows only the entries whose
     * result matches the chosen label, or the message view when none match. A new adapter is built
     * on each call rather than the old one being updated. Other positions change nothing.
     */
    void setFilteredExams(int pos){
        List<CompletedTests> filterList=null;
        if (pos == 0) {
            completedTestAdapter = new CompletedTestAdapter(completedTestList, getActivity());
            rvExams.setAdapter(completedTestAdapter);
            tvMessage.setVisibility(View.GONE);
            rvExams.setVisibility(View.VISIBLE);
        }
        else if (pos == 1) {
            // Positions 1 to 4 match the labels setUpResultFilter adds in the same order.
            // Reordering either side breaks the mapping.
            filterList = getFilteredExams(completedTestList, "Passed");
            if (filterList.size() > 0)
            {
                completedTestAdapter = new CompletedTestAdapter(filterList, getActivity());
                rvExams.setAdapter(completedTestAdapter);
                tvMessage.setVisibility(View.GONE);
                rvExams.setVisibility(View.VISIBLE);
            }
            else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.no_completed_test_passed));
                rvExams.setVisibility(View.GONE);
            }
        }
        else if (pos == 2) {
            filterList = getFilteredExams(completedTestList, "Failed");
            if (filterList.size() > 0) {
                completedTestAdapter = new CompletedTestAdapter(filterList, getActivity());
                rvExams.setAdapter(completedTestAdapter);
                tvMessage.setVisibility(View.GONE);
                rvExams.setVisibility(View.VISIBLE); }
            else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.no_completed_test_failed));
                rvExams.setVisibility(View.GONE);
            }
        }
        else if (pos == 3) {
            filterList = getFilteredExams(completedTestList, "Absent");
            if (filterList.size() > 0){
                completedTestAdapter = new CompletedTestAdapter(filterList, getActivity());
                rvExams.setAdapter(completedTestAdapter);
                tvMessage.setVisibility(View.GONE);
                rvExams.setVisibility(View.VISIBLE);
            }else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.no_completed_test_passed));
                rvExams.setVisibility(View.GONE);}
        }
        else if (pos == 4){
            filterList = getFilteredExams(completedTestList, "Not Declared");
            if (filterList.size() > 0) {
                completedTestAdapter = new CompletedTestAdapter(filterList, getActivity());
                rvExams.setAdapter(completedTestAdapter);
                tvMessage.setVisibility(View.GONE);
                rvExams.setVisibility(View.VISIBLE);
            }
            else {
                tvMessage.setVisibility(View.VISIBLE);
                tvMessage.setText(getString(R.string.no_completed_test_passed));
                rvExams.setVisibility(View.GONE);
            }
        }
    }

    public void setUpResultFilter() {
        // Adds labels at indexes 0 to 4 in order: All, Passed, Failed, Absent, Not Declared.
        for (int i = 0; i < 5; i++) {
            SpinnerModelTestResult spinModelTR = new SpinnerModelTestResult();
            switch (i) {
                case 0:
                    spinModelTR.setStatus("All");
                    listSpinnerTestResult.add(i, spinModelTR);
                    break;
                case 1:
                    spinModelTR.setStatus("Passed");
                    listSpinnerTestResult.add(i, spinModelTR);
                    break;
                case 2:
                    spinModelTR.setStatus("Failed");
                    listSpinnerTestResult.add(i, spinModelTR);
                    break;
                case 3:
                    spinModelTR.setStatus("Absent");
                    listSpinnerTestResult.add(i, spinModelTR);
                    break;
                case 4:
                    spinModelTR.setStatus("Not Declared");
                    listSpinnerTestResult.add(i, spinModelTR);
                default:
                    break;
            }
        }
        trAdapter = new TestResultAdapter(getContext(), listSpinnerTestResult);

        spResultFilter.setAdapter(trAdapter);
    }

    /**
     * Returns a new list of the entries that match filter, ignoring case, and leaves the input
     * unchanged. Entries with a null result are never included. When the result is "-", testMarks
     * is compared instead, so an entry with result "-" and testMarks "Absent" matches the "Absent"
     * filter.
     */
    public List<CompletedTests> getFilteredExams(List<CompletedTests> list, String filter) {
        List<CompletedTests> temp = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            CompletedTests model = list.get(i);
            if(model.result==null){

            }else if (model.result.equalsIgnoreCase("-")){
                if (filter.equalsIgnoreCase(model.testMarks)) {
                    temp.add(model);
                }
            }else {
                if (model.result.equalsIgnoreCase(filter)) {
                    temp.add(model);
                }
            }
        }
        return temp;
    }

    public void getCompletedTest(String month, String year) {
        // A call made while a request is pending is dropped, not queued.
        if(!isWsCalled) {
            if (Utilities.isNetworkAvailable(getContext())) {
                HashMap<String, String> postParam = new HashMap<String, String>();
                // Each parameter is encrypted with EncryptDecrypt.aesEnc_CBC before sending; the
                // institute id is sent as "cmpId".
                postParam.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
                postParam.put("month", EncryptDecrypt.aesEnc_CBC(month));
                postParam.put("year", EncryptDecrypt.aesEnc_CBC(year));
                postParam.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
                // Set before sending; only the CompletedExam branch of onResponse clears it.
                isWsCalled = true;
                apiClient.callPostRequest(postParam, "CompletedExam");
                // The user cannot dismiss the dialog by touch or back; only onResponse dismisses
                // it.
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
    public void onResponse(boolean status, String from, JSONObject jsonObject) {
        if (mPogressDialog != null) {
            mPogressDialog.dismiss();
        }
        // Empties the list the current adapter holds before the reply is read. After a failed
        // reply, the result filter therefore has nothing to work on until new data arrives.
        completedTestList.clear();
        if (from.equalsIgnoreCase("CompletedExam")) {
         try {
                    // Cleared on every CompletedExam reply, success or failure, so the next month
                    // change can send a request.
                    isWsCalled=false;
             rvExams.setVisibility(View.VISIBLE);
             tvMessage.setVisibility(View.GONE);
                    if (status) {
                        modelsVo = gson.fromJson(jsonObject.toString(), ModelsVo.class);
                        if (modelsVo.status.equalsIgnoreCase("true")) {
                            tvMessage.setVisibility(View.GONE);
                            rvExams.setVisibility(View.VISIBLE);
                            completedTestList = modelsVo.data;
                            tvTestsCount.setText(completedTestList.size()+" "+getString(R.string.lbl_tests_completed));
                            completedTestAdapter = new CompletedTestAdapter(completedTestList, getContext());
                            rvExams.setAdapter(completedTestAdapter);
                            // The month list is built only while it holds at most one entry. Later
                            // month-filtered replies keep the spinner and its selection.
                            // listSpinner becomes the reply's own filterdata list, with "All"
                            // inserted at index 0.
                            if (listSpinner.size() <= 1) {
                                listSpinner = modelsVo.filterdata;
                                SpinnerModelTests model = new SpinnerModelTests();
                                model.month = "All";
                                model.year = "";
                                listSpinner.add(0, model);
                                cbAdapetr = new CustomBaseAdapter(getContext(), listSpinner);
                                spFilter.setAdapter(cbAdapetr);
                            }
                            // Reapplies the result filter still selected to the fresh data, so
                            // "Failed" stays applied after the month changes.
                            setFilteredExams(spResultFilter.getSelectedItemPosition());
                        } else if(modelsVo.status.equalsIgnoreCase("false")){
                            rvExams.setAdapter(completedTestAdapter);
                            // The server message is compared, ignoring case, with the app's own
                            // string. Only a match hides the count, the filter and both
                            // separators.
                            if (modelsVo.message.equalsIgnoreCase(getString(R.string.no_completed_test))) {
                                tvMessage.setVisibility(View.VISIBLE);
                                tvMessage.setText(getString(R.string.no_completed_test));
                                rvExams.setVisibility(View.GONE);
                                testCountview.setVisibility(View.GONE);
                                testCount.setVisibility(View.GONE);
                                examFilter.setVisibility(View.GONE);
                                sapratorView.setVisibility(View.GONE);
                            } else {
                                // A new_session message ends the session through
                                // sessionClosedExitApp; any other message is shown as a toast.
                                if(jsonObject.getString("message").equalsIgnoreCase(getString(R.string.new_session)))
                                {
                                    utilities.sessionClosedExitApp(getActivity());
                                }
                                else
                                    utilities.showToast(jsonObject.getString("message"));
                            }
                        }
                        else
                            utilities.showToast(getString(R.string.someError));
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } catch (Exception e) {
                    // Parse errors and missing fields, such as a null status, end here with a
                    // generic toast.
                    utilities.showToast(getString(R.string.someError));
                }
            }
        }
    /**
     * Separator under the test count; hidden together with the count when there are no completed
     * tests.
     */
    View testCountview;

}
