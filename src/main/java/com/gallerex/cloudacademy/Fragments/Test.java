/*
 * A fragment that lists a student's tests in two tabs, completed (selectedTab 0) and upcoming
 * (selectedTab 1), and fetches each list from the server. Tab clicks and month-spinner choices
 * call getCompletedTest or getUpcomingTest. These send an encrypted POST through APIClient and
 * show a blocking progress dialog. onResponse then parses the reply with Gson into ModelsVo, fills
 * the RecyclerView and builds the month spinner from the reply's filter data. The result spinner
 * only filters the completed list already held in completedTestList, so it sends no request.
 * selectedTab, the two ready flags, listSpinner and completedTestList are shared by the listeners
 * and the response handler.
 */
package com.gallerex.cloudacademy.Fragments;

import android.app.ProgressDialog;
import android.os.Bundle;
import android.os.SystemClock;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gallerex.cloudacademy.Activity.DashboardActivity;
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
import com.prolificinteractive.materialcalendarview.CalendarDay;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;

import org.json.JSONObject;

/**
 * The fragment registers itself with apiClient in onCreate, so replies from both services come
 * back through onResponse and are told apart by the service name.
 */
public class Test extends Fragment implements View.OnClickListener, APIClient.OnResponse {
    APIClient apiClient;
    PrefManager prefManager;
    public RecyclerView rvExams;
    Button btnUpcoming, btnCompleted;
    Utilities utilities;
    View v2, v1;
    ProgressDialog mPogressDialog;
    CompletedTestAdapter completedTestAdapter;

    TestResultAdapter trAdapter;
    TextView tvTestsCount, tvMessage, tvTestResult;
    CalendarDay date;
    LinearLayout examFilter, testCount;
    View sapratorView, testCountview;
    Spinner spFilter, spResultFilter;
    CustomBaseAdapter cbAdapetr;
    SpinnerModelTests spinnerModelTests;
    ModelsVo modelsVo;
    Gson gson;
    /**
     * Entries for the month spinner. Position 0 is always the "All" entry that onResponse inserts,
     * and the rest come from the server's filter data. A tab switch empties it so the next reply
     * rebuilds it.
     */
    List<SpinnerModelTests> listSpinner = null;
    List<SpinnerModelTestResult> listSpinnerTestResult = null;
    /**
     * Holds the tests of whichever tab loaded last. onResponse replaces it with the parsed data,
     * and setFilteredExams reads it to build filtered views.
     */
    List<CompletedTests> completedTestList;
    List<String> months;
    /**
     * 0 means the completed tab and 1 means the upcoming tab. The month filter reads it to pick
     * which service to call, and the result filter acts only when it is 0.
     */
    int selectedTab = 0;
    // Set after the first selection callback so the initial automatic selection is ignored
    boolean monthFilterReady = false, resultFilterReady = false;
    /**
     * Time of the last accepted tab click on the elapsedRealtime clock. onClick uses it to drop
     * taps that come within one second.
     */
    public long bLastClickTime = 0;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // These helpers and the response callback must exist before onCreateView, because
        // onCreateView starts a request right away.
        apiClient = new APIClient(getContext());
        prefManager = new PrefManager(getContext());
        utilities = new Utilities(getContext());
        apiClient.setOnResponse(this);
        listSpinner = new ArrayList<>();
        gson = new Gson();
        modelsVo = new ModelsVo();


        // The month spinner turns a month name into a request number through its position in this
        // list plus one. Names must match the server's month strings exactly.
        months = Arrays.asList("January", "February", "March", "April", "May", "June", "July", "August", "September", "October", "November", "December");
    }

    @Nullable
    @Override
    public View onCreateView(@NonNull LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_test, container, false);
        // Binds every view field. It must run before any listener, adapter or text call below,
        // which all use those fields.
        initViews(view);
        ((DashboardActivity) getActivity()).setTitleAndSubtitle(getString(R.string.title_test), prefManager.getStudentName() + ", " + prefManager.getInstituteName());
        completedTestList = new ArrayList<>();
        rvExams.setLayoutManager(new LinearLayoutManager(getContext(), LinearLayoutManager.VERTICAL, false));
        listSpinnerTestResult = new ArrayList<>();
        btnUpcoming.setOnClickListener(this);
        btnCompleted.setOnClickListener(this);
        btnUpcoming.setTextColor(getResources().getColor(R.color.colorWhite));
        // Initial load for the completed tab, which is the default since selectedTab starts at
        // 0. It is unfiltered.
        getCompletedTest("0", "0");
        // A month choice starts a new server request for the current tab. Position 0 ("All") sends
        // "0" for both month and year, which the request methods use for no filter.
        spFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (monthFilterReady) {
                    if (selectedTab == 0) {
                        if (position == 0) {
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            getCompletedTest("0", "0");
                        } else {
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            // Example: an entry with month "March" and year "2023" gives indexOf
                            // 2, so the request sends "3" and "2023". A name not in months gives
                            // -1 + 1 = "0".
                            getCompletedTest(String.valueOf(months.indexOf(listSpinner.get(position).month) + 1), listSpinner.get(position).year);
                        }
                    } else if (selectedTab == 1) {
                        if (position == 0) {
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            getUpcomingTest("0", "0");
                        } else {
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            getUpcomingTest(String.valueOf(months.indexOf(listSpinner.get(position).month) + 1), listSpinner.get(position).year);
                        }
                    }
                }
                monthFilterReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Filtering by result happens on the client side over completedTestList. It is skipped on
        // the upcoming tab and when the list is empty, where there is nothing to narrow.
        spResultFilter.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {
                if (resultFilterReady) {
                    if (selectedTab == 0) {
                        if (completedTestList.size() != 0) {
                            setFilteredExams(position);

                        }
                    }
                }
                resultFilterReady = true;
            }

            @Override
            public void onNothingSelected(AdapterView<?> parent) {

            }
        });
        // Fills the five fixed result choices. Their positions must match the cases in
        // setFilteredExams.
        setUpResultFilter();
        tvTestResult.setText(getString(R.string.lbl_test_result));
        return view;
    }

    /**
     * Shows completedTestList narrowed to the result chosen at the given spinner position. Each
     * case builds a new CompletedTestAdapter over a fresh filtered list, so completedTestList
     * itself is never changed. An empty match hides the list and shows a message instead.
     * Positions outside 0 to 4 leave the screen as it is.
     */
    void setFilteredExams(int index) {
        switch (index) {
            // "All" shows the full list without filtering.
            case 0:
                completedTestAdapter = new CompletedTestAdapter(completedTestList, getActivity());
                rvExams.setAdapter(completedTestAdapter);
                tvMessage.setVisibility(View.GONE);
                rvExams.setVisibility(View.VISIBLE);
                break;
            case 1:
                // Positions 1 to 4 use the same labels, in the same order, that setUpResultFilter
                // gives the spinner.
                List<CompletedTests> passedTests1 = getFilteredExams(completedTestList, "Passed");
                if (passedTests1.size() > 0) {
                    completedTestAdapter = new CompletedTestAdapter(passedTests1, getActivity());
                    rvExams.setAdapter(completedTestAdapter);
                    tvMessage.setVisibility(View.GONE);
                    rvExams.setVisibility(View.VISIBLE);

                } else {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getString(R.string.no_completed_test_passed));
                    rvExams.setVisibility(View.GONE);
                }
                break;
            case 2:
                List<CompletedTests> failedTests1 = getFilteredExams(completedTestList, "Failed");
                if (failedTests1.size() > 0) {
                    completedTestAdapter = new CompletedTestAdapter(failedTests1, getActivity());
                    rvExams.setAdapter(completedTestAdapter);
                    tvMessage.setVisibility(View.GONE);
                    rvExams.setVisibility(View.VISIBLE);

                } else {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getString(R.string.no_completed_test_failed));
                    rvExams.setVisibility(View.GONE);
                }
                break;
            case 3:
                List<CompletedTests> absentTests1 = getFilteredExams(completedTestList, "Absent");
                if (absentTests1.size() > 0) {
                    completedTestAdapter = new CompletedTestAdapter(absentTests1, getActivity());
                    rvExams.setAdapter(completedTestAdapter);
                    tvMessage.setVisibility(View.GONE);
                    rvExams.setVisibility(View.VISIBLE);

                } else {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getString(R.string.no_completed_test_passed));
                    rvExams.setVisibility(View.GONE);
                }
                break;
            case 4:
                List<CompletedTests> notDeclaredTests1 = getFilteredExams(completedTestList, "Not Declared");
                if (notDeclaredTests1.size() > 0) {
                    completedTestAdapter = new CompletedTestAdapter(notDeclaredTests1, getActivity());
                    rvExams.setAdapter(completedTestAdapter);
                    tvMessage.setVisibility(View.GONE);
                    rvExams.setVisibility(View.VISIBLE);

                } else {
                    tvMessage.setVisibility(View.VISIBLE);
                    tvMessage.setText(getString(R.string.no_completed_test_passed));
                    rvExams.setVisibility(View.GONE);
                }
                break;
        }
    }

    /**
     * Appends five status models in a fixed order: All, Passed, Failed, Absent, Not Declared. It
     * then gives the result spinner a new adapter over them. The list must be empty first, because
     * add(i, model) inserts at those indices and would put the new entries ahead of any old ones.
     * onResponse clears it before calling this again.
     */
    public void setUpResultFilter() {
        for (int i = 0; i < 5; i++) {
            SpinnerModelTestResult model = new SpinnerModelTestResult();
            switch (i) {
                case 0:
                    model.setStatus("All");
                    listSpinnerTestResult.add(i, model);
                    break;
                case 1:
                    model.setStatus("Passed");
                    listSpinnerTestResult.add(i, model);
                    break;
                case 2:
                    model.setStatus("Failed");
                    listSpinnerTestResult.add(i, model);
                    break;
                case 3:
                    model.setStatus("Absent");
                    listSpinnerTestResult.add(i, model);
                    break;
                case 4:
                    model.setStatus("Not Declared");
                    listSpinnerTestResult.add(i, model);
                    break;
            }
        }
        trAdapter = new TestResultAdapter(getContext(), listSpinnerTestResult);
        spResultFilter.setAdapter(trAdapter);
    }

    public void initViews(View view) {
        btnUpcoming = view.findViewById(R.id.btn_upcoming);
        btnCompleted = view.findViewById(R.id.btn_completed);
        rvExams = view.findViewById(R.id.recycler_plans);
        v1 = view.findViewById(R.id.v1);
        v2 = view.findViewById(R.id.v2);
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

    /**
     * Returns a new list of the tests whose status matches filter, ignoring case, and leaves the
     * input list untouched. A test with a null result is never included. Example: a test with
     * result "-" and testMarks "Absent" matches the filter "Absent", while a test with result
     * "Passed" matches only "Passed".
     */
    public List<CompletedTests> getFilteredExams(List<CompletedTests> tests, String filter) {
        CompletedTests model;
        List<CompletedTests> filteredTest = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            model = tests.get(i);
            if (model.result != null) {
                // When no result is given, the status is carried in the marks field
                if (model.result.equalsIgnoreCase("-")) {
                    if (filter.equalsIgnoreCase(model.testMarks)) filteredTest.add(model);
                } else {
                    if (model.result.equalsIgnoreCase(filter)) filteredTest.add(model);
                }
            }
        }
        return filteredTest;

    }

    /**
     * Returns a new list of the tests whose result equals "Fail", ignoring case. A result of
     * "Failed" does not match, and a null result is skipped.
     */
    public List<CompletedTests> getFailedExams(List<CompletedTests> tests) {
        CompletedTests model;
        List<CompletedTests> filteredTest = new ArrayList<>();
        for (int i = 0; i < tests.size(); i++) {
            model = tests.get(i);
            if (model.result != null) {
                if (model.result.equalsIgnoreCase("Fail")) filteredTest.add(model);
            }
        }
        return filteredTest;
    }

    @Override
    public void onClick(View view) {
        // Debounce. A tap less than 1000 ms after the last accepted one is ignored, and only
        // accepted taps move bLastClickTime forward.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();

        switch (view.getId()) {
            case R.id.btn_upcoming:
                // selectedTab is 0 for completed and 1 for upcoming. Tapping the tab that is
                // already active does nothing, so no duplicate request is sent.
                if (selectedTab != 1) {
                    if (Utilities.isNetworkAvailable(getActivity())) {
                        // The upcoming tab has no result filter, so the filter row and its
                        // separator are hidden.
                        examFilter.setVisibility(View.GONE);
                        sapratorView.setVisibility(View.GONE);
                        try {
                            selectedTab = 1;
                            v2.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            v1.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            // Resetting monthFilterReady makes the month spinner ignore the first
                            // selection callback after its adapter is replaced. Otherwise that
                            // callback would fire a second request.
                            monthFilterReady = false;
                            // Emptying the month entries makes the next reply's size check (size
                            // <= 1) rebuild the spinner for the new tab.
                            listSpinner.clear();
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            // Clears the old tab's rows and refreshes the adapter, so the earlier
                            // tab's tests don't stay on screen while the new request is running.
                            if (completedTestList != null) {
                                completedTestList.clear();

                                if (completedTestAdapter != null) completedTestAdapter.notifyDataSetChanged();
                            }
                            getUpcomingTest("0", "0");
                        } catch (Exception e) {
                            utilities.showToast(getString(R.string.someError));
                        }
                    } else utilities.showToast(getString(R.string.noInternet));
                }
                break;
            case R.id.btn_completed:
                if (selectedTab != 0) {
                    if (Utilities.isNetworkAvailable(getActivity())) {
                        // Coming back to the completed tab shows the filter row and count again,
                        // which the upcoming tab or an empty reply may have hidden.
                        examFilter.setVisibility(View.VISIBLE);
                        testCount.setVisibility(View.VISIBLE);
                        sapratorView.setVisibility(View.VISIBLE);
                        testCountview.setVisibility(View.VISIBLE);
                        try {
                            selectedTab = 0;

                            v1.setBackgroundColor(getResources().getColor(R.color.colorWhite));
                            v2.setBackgroundColor(getResources().getColor(android.R.color.transparent));
                            monthFilterReady = false;
                            listSpinner.clear();
                            tvTestsCount.setText(getString(R.string.triple_dash));
                            if (completedTestList != null) {
                                completedTestList.clear();
                                if (completedTestAdapter != null) completedTestAdapter.notifyDataSetChanged();
                            }
                            // An unfiltered reload. The month spinner is rebuilt from its reply,
                            // and onResponse reapplies the chosen result filter.
                            getCompletedTest("0", "0");
                        } catch (Exception e) {
                            utilities.showToast(getString(R.string.someError));
                        }
                    } else utilities.showToast(getString(R.string.noInternet));
                }
                break;

        }
    }

    /**
     * Requests the upcoming tests for the given month and year as decimal strings, with "0" and
     * "0" meaning no filter. Without a network it only shows a toast, and no dialog is opened.
     */
    public void getUpcomingTest(String month, String year) {
        if (Utilities.isNetworkAvailable(getActivity())) {

            HashMap<String, String> params = new HashMap<String, String>();
            // Every parameter, including the stored student and institute ids, is encrypted with
            // EncryptDecrypt.aesEnc_CBC before it is sent.
            params.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            params.put("month", EncryptDecrypt.aesEnc_CBC(month));
            params.put("year", EncryptDecrypt.aesEnc_CBC(year));
            params.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            apiClient.callPostRequest(params, "UpcomingExam");

            // A new dialog that cannot be cancelled blocks input until onResponse dismisses it.
            // Only the newest dialog is kept in mPogressDialog.
            mPogressDialog = new ProgressDialog(getActivity());
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        } else utilities.showToast(getString(R.string.noInternet));

    }

    /**
     * Works the same way as getUpcomingTest but calls the "CompletedExam" service. onResponse then
     * also applies the result filter to the reply.
     */
    public void getCompletedTest(String month, String year) {
        if (Utilities.isNetworkAvailable(getContext())) {

            HashMap<String, String> params = new HashMap<String, String>();
            params.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            params.put("month", EncryptDecrypt.aesEnc_CBC(month));
            params.put("year", EncryptDecrypt.aesEnc_CBC(year));
            params.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            apiClient.callPostRequest(params, "CompletedExam");

            mPogressDialog = new ProgressDialog(getActivity());
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();

        } else utilities.showToast(getString(R.string.noInternet));
    }

    /**
     * Handles replies from both services. Each branch parses the JSON into ModelsVo and branches
     * on its status. "true" fills the list and spinners. "false" shows a no-tests message, closes
     * the session when the message matches new_session, or else shows the server message as a
     * toast. Any other status, a failed call or an exception shows a generic error toast.
     */
    @Override
    public void onResponse(boolean isSuccess, String service, JSONObject response) {
        // The dialog is dismissed before the isAdded check, so it is closed even when the reply is
        // dropped.
        if (mPogressDialog != null) mPogressDialog.dismiss();
        // A reply that comes after the fragment has left its activity has no screen to fill.
        if (!isAdded()) return;
        // Empties the list held from the previous reply before the new data replaces it.
        completedTestList.clear();
        if (service.equalsIgnoreCase("UpcomingExam")) {
            try {
                rvExams.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                if (isSuccess) {
                    modelsVo = gson.fromJson(response.toString(), ModelsVo.class);
                    // A missing status field makes this call throw. The catch block below turns
                    // that into the generic error toast.
                    if (modelsVo.status.equalsIgnoreCase("true")) {
                        tvMessage.setVisibility(View.GONE);
                        rvExams.setVisibility(View.VISIBLE);
                        // Rebuilds the five result choices and gives the result spinner a new
                        // adapter, so the filter starts fresh for this tab's list.
                        listSpinnerTestResult.clear();
                        setUpResultFilter();
                        completedTestList = modelsVo.data;
                        // The count text uses the size of the whole list. On the upcoming tab no
                        // result filter is applied.
                        tvTestsCount.setText(completedTestList.size() + " " + getString(R.string.lbl_tests_upcoming));
                        completedTestAdapter = new CompletedTestAdapter(completedTestList, getContext());
                        rvExams.setAdapter(completedTestAdapter);

                        // The month spinner is rebuilt only when it holds no entries, or just
                        // "All". A reply to a month choice leaves the spinner and its selection
                        // alone, because the list then holds the server entries.
                        if (listSpinner.size() <= 1) {
                            listSpinner = modelsVo.filterdata;
                            SpinnerModelTests spinnerModelTests = new SpinnerModelTests();
                            spinnerModelTests.month = "All";
                            spinnerModelTests.year = "";
                            // Inserts the "All" entry at position 0, which the month listener
                            // treats as no filter. The empty year keeps the entry free of a year
                            // value.
                            listSpinner.add(0, spinnerModelTests);
                            cbAdapetr = new CustomBaseAdapter(getContext(), listSpinner);
                            spFilter.setAdapter(cbAdapetr);
                        }
                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        rvExams.setAdapter(completedTestAdapter);
                        // The server message is compared, ignoring case, with the app's own string
                        // resource. Only an exact text match picks the no-tests layout.
                        if (modelsVo.message.equalsIgnoreCase(getString(R.string.no_upcoming_test))) {
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(getString(R.string.no_upcoming_test));
                            rvExams.setVisibility(View.GONE);
                            testCountview.setVisibility(View.GONE);
                            testCount.setVisibility(View.GONE);
                            sapratorView.setVisibility(View.GONE);
                        } else if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            // A message equal to new_session hands control to Utilities to close
                            // the session and leave the app.
                            utilities.sessionClosedExitApp(getActivity());

                        } else {
                            utilities.showToast(response.getString("message"));
                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(getString(R.string.no_upcoming_test));
                            rvExams.setVisibility(View.GONE);
                            testCountview.setVisibility(View.GONE);
                            testCount.setVisibility(View.GONE);
                            sapratorView.setVisibility(View.GONE);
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
        } else if (service.equalsIgnoreCase("CompletedExam")) {
            try {
                rvExams.setVisibility(View.VISIBLE);
                tvMessage.setVisibility(View.GONE);
                if (isSuccess) {
                    // Like the upcoming branch, but this one does not reset the result filter, so
                    // a chosen result keeps applying across month changes.
                    modelsVo = gson.fromJson(response.toString(), ModelsVo.class);
                    if (modelsVo.status.equalsIgnoreCase("true")) {
                        tvMessage.setVisibility(View.GONE);
                        rvExams.setVisibility(View.VISIBLE);
                        completedTestList = modelsVo.data;
                        tvTestsCount.setText(completedTestList.size() + " " + getString(R.string.lbl_tests_completed));
                        completedTestAdapter = new CompletedTestAdapter(completedTestList, getContext());
                        rvExams.setAdapter(completedTestAdapter);

                        if (listSpinner.size() <= 1) {
                            listSpinner = modelsVo.filterdata;
                            SpinnerModelTests spinnerModelTests = new SpinnerModelTests();
                            spinnerModelTests.month = "All";
                            spinnerModelTests.year = "";
                            listSpinner.add(0, spinnerModelTests);
                            cbAdapetr = new CustomBaseAdapter(getContext(), listSpinner);
                            spFilter.setAdapter(cbAdapetr);
                        }
                        // Reapplies the result spinner's current choice to the new data. Example:
                        // with "Failed" selected, choosing a new month shows only that month's
                        // failed tests. setFilteredExams replaces the adapter that was just set.
                        int pos = spResultFilter.getSelectedItemPosition();
                        setFilteredExams(pos);

                    } else if (modelsVo.status.equalsIgnoreCase("false")) {
                        rvExams.setAdapter(completedTestAdapter);
                        if (modelsVo.message.equalsIgnoreCase(getString(R.string.no_completed_test))) {

                            tvMessage.setVisibility(View.VISIBLE);
                            tvMessage.setText(getString(R.string.no_completed_test));
                            rvExams.setVisibility(View.GONE);
                            testCountview.setVisibility(View.GONE);
                            testCount.setVisibility(View.GONE);
                            // Unlike the upcoming case, an empty completed reply also hides the
                            // filter row. Tapping the completed tab again shows it.
                            examFilter.setVisibility(View.GONE);
                            sapratorView.setVisibility(View.GONE);
                        } else if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            utilities.sessionClosedExitApp(getActivity());
                        } else {
                            utilities.showToast(response.getString("message"));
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
