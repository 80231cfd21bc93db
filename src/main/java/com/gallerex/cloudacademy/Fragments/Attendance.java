/*
 * Shows a student's monthly attendance on a calendar and fills three counters and a batch-days
 * label from the server's reply. onCreateView sets up the calendar and requests the current month.
 * Each later month change to a month not after today requests that month, while a later month is
 * refused with a toast. Requests go out through APIClient with encrypted fields, and replies come
 * back to onResponse, routed by the tag string given with each request. The reply's day lists
 * become CalendarDay lists held in fields, and inner decorator classes read those fields to color
 * or dot matching days, while days after a fixed bound are greyed out and disabled.
 */
package com.gallerex.cloudacademy.Fragments;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.appcompat.app.AlertDialog;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.gson.Gson;
import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.HolidaysActivity;
import com.gallerex.cloudacademy.Adapter.AlertAdapter;
import com.gallerex.cloudacademy.Models.BatchData;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.DayViewDecorator;
import com.prolificinteractive.materialcalendarview.DayViewFacade;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;
import com.prolificinteractive.materialcalendarview.OnMonthChangedListener;
import com.prolificinteractive.materialcalendarview.format.CalendarWeekDayFormatter;
import com.prolificinteractive.materialcalendarview.format.TitleFormatter;
import com.prolificinteractive.materialcalendarview.spans.DotSpan;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Acts as its own listener for server replies and for calendar month changes; onCreate registers
 * it with the client and onCreateView with the calendar.
 */
public class Attendance extends Fragment implements APIClient.OnResponse, OnMonthChangedListener {

    TextView tvPresentDays, tvHolidays, tvAbsentDays, tvSeeAllHolidays, tvBatchDays;
    MaterialCalendarView widget;
    APIClient apiClient;
    JSONArray attendanceData;
    /**
     * Last SystemClock.elapsedRealtime stamp in milliseconds, written both by month changes and by
     * taps on the holidays link.
     */
    public long bLastClickTime = 0;
    HollidaysDecorator hollidaysDecorator;
    PresentDaysDecorator presentDaysDecorator;
    AbsentDaysDecorator absentDaysDecorator;
    /**
     * month holds the month as formatted by utilities.getMonthDF and year holds the full year as
     * text; onResponse passes both to the batch-day expansion.
     */
    String month, year;
    BatchDayDecorator batchDayDecorator;
    /**
     * After a month change this is moved to the first day of the shown month.
     */
    Date displayedDate;
    ProgressDialog mPogressDialog;
    AlertAdapter alertAdapter;
    List<BatchData> list;
    CalendarDay cCalendarDay;
    public DisabledFutureDates disabledFutureDates;
    Utilities utilities;
    /**
     * Rebuilt from each reply; the decorators read these fields whenever the calendar redraws.
     */
    List<CalendarDay> presentDaysList, batchDaysList, holliDaysList, absentDaysList;
    PrefManager prefManager;
    /**
     * One-based month of the last request sent from onMonthChanged.
     */
    int callingMonth;
    Gson gson;

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // With setOnResponse(this) below, every reply to this client's requests arrives in
        // onResponse.
        apiClient = new APIClient(getContext());
        prefManager = new PrefManager(getContext());
        utilities = new Utilities(getContext());
        apiClient.setOnResponse(this);
        // The bound DisabledFutureDates compares against; it is set once here and does not change
        // while the fragment lives.
        cCalendarDay = new CalendarDay();
        gson = new Gson();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_attendance, container, false);
        // Views must be bound first, since every step below reads widget or the text views.
        initViews(view);
        ((DashboardActivity) getActivity()).setTitleAndSubtitle(getString(R.string.title_Attendance), prefManager.getStudentName() + ", " + prefManager.getInstituteName());
        displayedDate = new Date();
        list = new ArrayList<>();
        // The dialog must exist before getAttendance runs, because that method shows it.
        mPogressDialog = new ProgressDialog(getContext());
        mPogressDialog.setMessage(getString(R.string.please_wait_loading));
        mPogressDialog.setCanceledOnTouchOutside(false);
        mPogressDialog.setCancelable(false);
        // Date counts years from 1900 and months from zero, so a Date in March has getMonth() 2
        // and the request asks for month 3 of getYear() + 1900.
        getAttendance(displayedDate.getYear() + 1900, displayedDate.getMonth() + 1);
        // onResponse reads month and year when it expands batch weekdays into dates of the shown
        // month.
        month = utilities.getMonthDF().format(displayedDate);
        year = displayedDate.getYear() + 1900 + "";
        widget.setLeftArrowMask(ContextCompat.getDrawable(getContext(), R.drawable.customizeleftarrow));
        widget.setRightArrowMask(ContextCompat.getDrawable(getContext(), R.drawable.customizerightarrow));
        // The title uses the same format as the month field, so the delayed check in
        // onMonthChanged can compare the two strings directly.
        widget.setTitleFormatter(new TitleFormatter() {
            @Override
            public CharSequence format(CalendarDay day) {
                return utilities.getMonthDF().format(day.getDate());
            }
        });
        String[] weekdays = getContext().getResources().getStringArray(R.array.weekdays_title_shortform);
        widget.setWeekDayLabels(weekdays);
        widget.setWeekDayFormatter(new CalendarWeekDayFormatter());
        // No day can be selected, so taps on days change nothing.
        widget.setSelectionMode(MaterialCalendarView.SELECTION_MODE_NONE);
        disableFututureDates();
        tvSeeAllHolidays.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // bLastClickTime is shared with onMonthChanged. A tap here within 300 ms of a
                // month change is ignored.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 300) {
                    return;
                }
                // The stamp also blocks a second tap within 300 ms, so a quick double tap opens
                // HolidaysActivity once.
                bLastClickTime = SystemClock.elapsedRealtime();
                Intent intent = new Intent(getActivity(), HolidaysActivity.class);
                startActivity(intent);
            }
        });
        widget.setOnMonthChangedListener(this);
        return view;
    }

    @Override
    public void onViewCreated(@NonNull View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);


    }

    /**
     * Requests one month of attendance; month1 is one-based. Each value passes through
     * EncryptDecrypt.aesEnc_CBC before it goes into the map, and the tag Attendance routes the
     * reply to the first branch of onResponse.
     */
    public void getAttendance(int year1, int month1) {
        if (Utilities.isNetworkAvailable(getContext())) {
            mPogressDialog.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            map.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            map.put("month", EncryptDecrypt.aesEnc_CBC(month1 + ""));
            map.put("year", EncryptDecrypt.aesEnc_CBC(year1 + ""));
            Log.e("AttendanceMap", map + "");
            apiClient.callPostRequest(map, "Attendance");
        } else {
            // Offline, no request is sent; the dialog is dismissed in case it is showing, and a
            // toast reports the lost connection.
            mPogressDialog.dismiss();
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    /**
     * Requests the batches of a single day. The date is sent as day/month/year with no zero
     * padding, so day 5 of month 3 becomes 5/3/ followed by the year. The tag AttendanceDetails
     * routes the reply to the second branch of onResponse.
     */
    public void getAttendanceDetails(int year1, int month1, int day) {
        if (Utilities.isNetworkAvailable(getContext())) {
            mPogressDialog.show();
            HashMap<String, String> map = new HashMap<>();
            map.put("student_id", EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            map.put("cmpId", EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            map.put("date", EncryptDecrypt.aesEnc_CBC(day + "/" + month1 + "/" + year1));
            apiClient.callPostRequest(map, "AttendanceDetails");
        } else {
            mPogressDialog.dismiss();
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    /**
     * Tags are compared without case. In each branch the dialog is dismissed first, then isSuccess
     * and the status field decide: true fills the screen, false either ends the session when the
     * message equals the new_session text or shows the message, and anything else shows a generic
     * error. Any exception inside a branch is caught, dismisses the dialog and shows the same
     * generic error.
     */
    @Override
    public void onResponse(boolean isSuccess, String TAG, JSONObject response) {
        // A reply that comes after the fragment has left its activity has no screen to fill.
        if (!isAdded()) {
            mPogressDialog.dismiss();
            return;
        }
        if (TAG.equalsIgnoreCase("Attendance")) {
            Log.e("AttendanceOutput", "" + response);
            try {
                if (mPogressDialog != null) {
                    mPogressDialog.dismiss();
                }
                if (isSuccess) {
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        try {
                            // The calendar jumps to the month of the first absent day. The month
                            // listener is removed around setCurrentDate so that this jump does not
                            // call onMonthChanged and send the same request again. If AbsentDays
                            // is empty, getString(0) throws, the catch logs it and the calendar
                            // stays where it is.
                            Date date = utilities.getSimpleDFormater().parse(response.getJSONArray("AbsentDays").getString(0));
                            widget.setOnMonthChangedListener(null);
                            widget.setCurrentDate(date);
                            widget.setOnMonthChangedListener(this);
                        } catch (Exception e) {
                            Log.e("set current month", "" + e);
                        }
                        // The counters are the lengths of the reply arrays, not numbers parsed
                        // from the reply.
                        tvPresentDays.setText(String.valueOf(response.getJSONArray("PresentDays").length()));
                        tvHolidays.setText(String.valueOf(response.getJSONArray("Holidays").length()));
                        tvAbsentDays.setText(String.valueOf(response.getJSONArray("AbsentDays").length()));
                        JSONArray jsonArray = response.getJSONArray("BatchDays");
                        Log.e("BatchDays length", jsonArray.length() + "");
                        // Weekday codes are joined with commas and no spaces, so the codes Mo and
                        // We become Mo,We.
                        String data = "";
                        for (int i = 0; i < jsonArray.length(); i++) {
                            if (i == 0) {
                                data += jsonArray.getString(i);
                            } else {
                                data += "," + jsonArray.getString(i);
                            }
                        }
                        tvBatchDays.setText(data);
                        // With fewer than seven codes, each code is turned into a Calendar weekday
                        // number and expanded by utilities.getNumberDateTheDay into date strings
                        // of the shown month, parsed with the same formatter as the other lists.
                        // With seven or more, batchDaysList and any dot decorator already added
                        // stay as they were.
                        if (jsonArray.length() < 7) {
                            batchDaysList = new ArrayList<>();
                            for (int i = 0; i < jsonArray.length(); i++) {
                                int sd = getDaysNumber(jsonArray.getString(i));
                                List<String> numberDateTheDay = utilities.getNumberDateTheDay(month, year, sd);
                                for (int j = 0; j < numberDateTheDay.size(); j++) {
                                    batchDaysList.add(CalendarDay.from(utilities.getSimpleDFormater().parse(numberDateTheDay.get(j))));
                                }
                            }
                            if (batchDaysList != null && batchDaysList.size() > 0) {
                                addBatchDaysDecore();
                            }
                        }
                        // Each list is rebuilt only when its array is non-empty; an empty array
                        // leaves the list from the previous reply in place, and its decorator
                        // keeps marking those days.
                        if (response.getJSONArray("PresentDays").length() > 0) {
                            presentDaysList = new ArrayList<>();
                            for (int i = 0; i < response.getJSONArray("PresentDays").length(); i++) {
                                presentDaysList.add(CalendarDay.from(utilities.getSimpleDFormater().parse(response.getJSONArray("PresentDays").get(i).toString())));
                            }
                        }
                        if (response.getJSONArray("Holidays").length() > 0) {
                            holliDaysList = new ArrayList<>();
                            for (int i = 0; i < response.getJSONArray("Holidays").length(); i++) {
                                holliDaysList.add(CalendarDay.from(utilities.getSimpleDFormater().parse(response.getJSONArray("Holidays").get(i).toString())));
                            }
                        }
                        if (response.getJSONArray("AbsentDays").length() > 0) {
                            absentDaysList = new ArrayList<>();
                            for (int i = 0; i < response.getJSONArray("AbsentDays").length(); i++) {
                                absentDaysList.add(CalendarDay.from(utilities.getSimpleDFormater().parse(response.getJSONArray("AbsentDays").get(i).toString())));
                            }
                        }
                        // Decorators are added only after all three lists are filled, and a day
                        // found in several lists gets the span of each decorator.
                        if (presentDaysList != null && presentDaysList.size() > 0) {
                            addPresentdaysDecorator();
                        }
                        if (holliDaysList != null && holliDaysList.size() > 0) {
                            addHollidaysDecorator();
                        }
                        if (absentDaysList != null && absentDaysList.size() > 0) {
                            addAbsentdaysDecorator();
                        }
                        // Keeps the raw PresentDays array of the latest successful reply.
                        attendanceData = response.getJSONArray("PresentDays");

                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        // The session ends only when the server message equals the new_session
                        // string; any other false reply just shows its message.
                        if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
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
                if (mPogressDialog != null) {
                    mPogressDialog.dismiss();
                }
                utilities.showToast(getString(R.string.someError));
            }

        } else if (TAG.equalsIgnoreCase("AttendanceDetails")) {
            try {
                if (mPogressDialog != null) {
                    mPogressDialog.dismiss();
                }
                if (isSuccess) {
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        // The shared list is emptied first so the dialog shows only this day's
                        // batches.
                        list.clear();
                        JSONArray jsonArray = response.getJSONArray("data");
                        for (int i = 0; i < jsonArray.length(); i++) {
                            JSONObject jsonObject = jsonArray.getJSONObject(i);
                            BatchData batchData = new BatchData();
                            batchData.setBatchName(jsonObject.getString("BatchName"));
                            batchData.setBatchStatus(jsonObject.getString("AttendanceStatus"));
                            list.add(batchData);
                        }
                        // A new dialog is built for each reply, with a vertical RecyclerView over
                        // list.
                        AlertDialog.Builder alertDialog = new AlertDialog.Builder(getActivity());
                        View view1 = getLayoutInflater().inflate(R.layout.custom_dialog, null);
                        RecyclerView recyclerView = view1.findViewById(R.id.notificationRV);
                        recyclerView.setLayoutManager(new LinearLayoutManager(getContext()));
                        alertAdapter = new AlertAdapter(list, getContext());
                        recyclerView.setAdapter(alertAdapter);
                        alertDialog.setView(view1);
                        alertDialog.show();
                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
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
                if (mPogressDialog != null) {
                    mPogressDialog.dismiss();
                }
                utilities.showToast(getString(R.string.someError));

            }
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    // Maps a two-letter weekday to its Calendar.DAY_OF_WEEK value (Sunday = 1); 0 if unknown.
    public int getDaysNumber(String s) {
        int sd = 0;
        // Matching is exact and case-sensitive: mo or Monday falls through to 0, and a null code
        // throws NullPointerException.
        switch (s) {
            case "Su":
                sd = Calendar.SUNDAY;
                break;
            case "Mo":
                sd = Calendar.MONDAY;
                break;
            case "Tu":
                sd = Calendar.TUESDAY;
                break;
            case "We":
                sd = Calendar.WEDNESDAY;
                break;
            case "Th":
                sd = Calendar.THURSDAY;
                break;
            case "Fr":
                sd = Calendar.FRIDAY;
                break;
            case "Sa":
                sd = Calendar.SATURDAY;
                break;
        }
        return sd;
    }


    public void initViews(View view) {
        tvPresentDays = view.findViewById(R.id.tvPresentDays);
        tvHolidays = view.findViewById(R.id.tvHolidays);
        tvAbsentDays = view.findViewById(R.id.tvAbsentDays);
        widget = view.findViewById(R.id.calendarView);
        tvSeeAllHolidays = view.findViewById(R.id.tvSeeAllHolidays);
        tvBatchDays = view.findViewById(R.id.tvBatchDays);

    }


    /**
     * Nulling the field only drops this fragment's reference. widget keeps every decorator added
     * earlier, and the new one is added beside them. The add methods below follow the same
     * pattern.
     */
    private void disableFututureDates() {
        if (disabledFutureDates != null) {
            disabledFutureDates = null;
        }
        disabledFutureDates = new DisabledFutureDates();
        widget.addDecorator(disabledFutureDates);
    }

    /**
     * Older PresentDaysDecorator instances still on the widget read the same presentDaysList
     * field, so they match the same days as the newest one.
     */
    private void addPresentdaysDecorator() {
        if (presentDaysDecorator != null) {
            presentDaysDecorator = null;
        }
        presentDaysDecorator = new PresentDaysDecorator();
        widget.addDecorator(presentDaysDecorator);
    }

    private void addBatchDaysDecore() {
        if (batchDayDecorator != null) {
            batchDayDecorator = null;
        }
        batchDayDecorator = new BatchDayDecorator();
        widget.addDecorator(batchDayDecorator);
    }

    private void addHollidaysDecorator() {
        if (hollidaysDecorator != null) {
            hollidaysDecorator = null;
        }
        hollidaysDecorator = new HollidaysDecorator();
        widget.addDecorator(hollidaysDecorator);
    }

    private void addAbsentdaysDecorator() {
        if (absentDaysDecorator != null) {
            absentDaysDecorator = null;
        }
        absentDaysDecorator = new AbsentDaysDecorator();
        widget.addDecorator(absentDaysDecorator);
    }

    /**
     * Months up to the current one update month, year and displayedDate, then request that month.
     * Later months are refused and only reset the counters.
     */
    @Override
    public void onMonthChanged(MaterialCalendarView widget, CalendarDay date) {

        // Every month change is fetched, however soon after the last one. It stamps the time the
        // holidays link throttles its taps by.
        bLastClickTime = SystemClock.elapsedRealtime();
        // The code treats date.getMonth() as zero-based, as Calendar.MONTH is. Moving to March
        // gives getMonth() 2, sets Calendar.MONTH to 2 and requests month 3.
        if (!date.getDate().after(CalendarDay.today().getDate())) {
            // Both fields are cleared and then refilled from the same Calendar instance, so month
            // and year always describe the month just requested.
            month = "";
            year = "";
            Calendar instance = Calendar.getInstance();
            // Avoid rolling over into the next month when today's day doesn't exist in the target month
            instance.set(Calendar.DAY_OF_MONTH, 1);
            instance.set(Calendar.MONTH, date.getMonth());
            instance.set(Calendar.YEAR, date.getYear());
            displayedDate.setTime(instance.getTime().getTime());
            month = utilities.getMonthDF().format(instance.getTime());
            year = date.getYear() + "";
            getAttendance(date.getYear(), date.getMonth() + 1);
            callingMonth = date.getMonth() + 1;
        } else {
            // For a future month, the counters are zeroed after 200 ms if the calendar's title
            // month differs from the stored month. The stored month is not touched here, so it
            // still names the last month requested.
            new Handler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    String format = utilities.getMonthDF().format(widget.getCurrentDate().getDate());
                    if (!month.equalsIgnoreCase(format)) {
                        tvPresentDays.setText("0");
                        tvHolidays.setText("0");
                        tvAbsentDays.setText("0");
                    }
                }
            }, 200);
            utilities.showToast(getString(R.string.future_date_restrict));
        }
    }

    /**
     * Each decorator tests days against a list field of the enclosing fragment at draw time. It is
     * only added after that list has been filled, so the field is non-null when read.
     */
    public class BatchDayDecorator implements DayViewDecorator {


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return batchDaysList.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // A grey dot of radius 5 marks a batch day without changing the color of the day
            // number.
            view.addSpan(new DotSpan(5, getResources().getColor(R.color.colorGrey)));
        }
    }

    public class PresentDaysDecorator implements DayViewDecorator {


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return presentDaysList.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Present days get green text, holidays yellow and absent days red in the decorators
            // below.
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.green)));
        }
    }

    public class HollidaysDecorator implements DayViewDecorator {


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return holliDaysList.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.yellow)));
        }
    }

    public class AbsentDaysDecorator implements DayViewDecorator {


        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return absentDaysList.contains(day);
        }

        @Override
        public void decorate(DayViewFacade view) {
            view.addSpan(new ForegroundColorSpan(getResources().getColor(R.color.red)));
        }
    }

    /**
     * Applies to days after cCalendarDay. Because that bound is fixed in onCreate, the cut-off
     * does not move while the fragment stays alive.
     */
    public class DisabledFutureDates implements DayViewDecorator {
        @Override
        public boolean shouldDecorate(CalendarDay day) {
            return day.isAfter(cCalendarDay);
        }

        @Override
        public void decorate(DayViewFacade view) {
            // Recolors the text, swaps the background for the disabled drawable, and
            // setDaysDisabled(true) stops these days from responding to taps.
            view.addSpan(new ForegroundColorSpan(Color.parseColor("#e0e0e0")));
            view.setBackgroundDrawable(ContextCompat.getDrawable(getContext(), R.drawable.calendar_disable_futuredays));
            view.setDaysDisabled(true);
        }
    }

}
