/*
 * Lists the holidays for the logged-in student. onCreate binds the views, registers itself with
 * APIClient and calls getHolidays, which posts the encrypted institute and student ids and shows a
 * blocking progress dialog. onResponse fills holidaysList from the reply's "data" array into a
 * HolidaysAdapter, or shows a "no holidays" label instead. When the server reports a new session,
 * sessionClosedExitApp shows a dialog that cannot be cancelled; its OK button clears the stored
 * session and restarts at LoginActivity.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.view.MenuItem;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Adapter.HolidaysAdapter;
import com.gallerex.cloudacademy.Models.Holidays;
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

public class HolidaysActivity extends AppCompatActivity implements APIClient.OnResponse {

    RecyclerView holidaysRV;
    APIClient apiClient;
    ProgressDialog mPogressDialog;
    Utilities utilities;
    List<Holidays> holidaysList;
    HolidaysAdapter holidaysAdapter;
    PrefManager prefManager;
    ImageView ivBackArrow,ivTopMenuDrawer;
    TextView tvTitle,tvSubTitle,tvLabel;
    LinearLayout lLayoutRv;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_holidays);
        intiViews();
        holidaysList = new ArrayList<>();
        apiClient = new APIClient(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        prefManager = new PrefManager(getApplicationContext());
        // The callback is registered before getHolidays sends the request, so the reply reaches
        // onResponse.
        apiClient.setOnResponse(this);
        getHolidays();
        holidaysRV.setLayoutManager(new LinearLayoutManager(getApplicationContext(), LinearLayoutManager.VERTICAL,false));

        tvTitle.setText(getString(R.string.lbl_holidays));
        ivBackArrow.setVisibility(View.VISIBLE);
        ivTopMenuDrawer.setVisibility(View.GONE);
        tvSubTitle.setVisibility(View.GONE);

        ivBackArrow.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                onBackPressed();
            }
        });
    }

    public void intiViews() {
        holidaysRV =  findViewById(R.id.recycler_holidays);
        ivTopMenuDrawer =  findViewById(R.id.ivTopMenuDrawer);
        ivBackArrow =  findViewById(R.id.ivBackArrow);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        tvLabel = findViewById(R.id.tvLabel);
        lLayoutRv = findViewById(R.id.lLayoutRv);
    }

    /**
     * The dialog is created here, and only when a request is sent, so mPogressDialog stays null
     * when offline; the null check in onResponse covers that case. Both ids are encrypted with
     * EncryptDecrypt.aesEnc_CBC, and "HolidaysList" is the type tag onResponse matches.
     */
    public void getHolidays() {
        if (Utilities.isNetworkAvailable(getApplicationContext())) {
            HashMap<String,String> hashMap = new HashMap<>();
            hashMap.put("cmpid",EncryptDecrypt.aesEnc_CBC(prefManager.getInstituteId()));
            hashMap.put("student_id",EncryptDecrypt.aesEnc_CBC(prefManager.getStudentID()));
            apiClient.callPostRequest(hashMap, "HolidaysList");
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
    public void onResponse(boolean status, String type, JSONObject response) {
        // The dialog is dismissed before the type check, so a reply of any type closes it.
        if (mPogressDialog != null)
            mPogressDialog.dismiss();
        if (type.equalsIgnoreCase("HolidaysList")) {
            try {

                if (status) {
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        JSONArray data = response.getJSONArray("data");
                        // Each item needs "date" and "title"; a missing key throws and ends in the
                        // error toast. Items are appended to holidaysList, which is created once
                        // in onCreate and is never cleared here.
                        for (int i=0;i<data.length();i++) {
                            JSONObject jsonObj = data.getJSONObject(i);
                            Holidays holidays = new Holidays();
                            holidays.setDate(jsonObj.getString("date"));
                            holidays.setHolidayTitle(jsonObj.getString("title"));

                            holidaysList.add(holidays);
                        }
                        holidaysAdapter = new HolidaysAdapter(holidaysList,getApplicationContext());
                        holidaysRV.setAdapter(holidaysAdapter);
                        lLayoutRv.setVisibility(View.VISIBLE);
                        tvLabel.setVisibility(View.GONE);
                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        // The message is compared with localized strings, and the session-expired
                        // case is checked before the no-holidays case; any other message is shown
                        // as a toast.
                        if (response.getString("message").equalsIgnoreCase(getString(R.string.new_session))) {
                            sessionClosedExitApp();
                        } else if (response.getString("message").equalsIgnoreCase(getString(R.string.no_holidays))) {
                            lLayoutRv.setVisibility(View.GONE);
                            tvLabel.setVisibility(View.VISIBLE);
                            tvLabel.setText(getString(R.string.no_holidays));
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

    /**
     * The dialog cannot be cancelled, so OK is the only way out. OK marks the user as not
     * registered, clears the stored session, opens LoginActivity in a cleared task and finishes
     * this screen.
     */
    public void sessionClosedExitApp() {
        DialogInterface.OnClickListener onclicklistener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        prefManager.setIsUserRegistered(false);
                        prefManager.clearSession();

                        Intent intent = new Intent(getApplicationContext(), LoginActivity.class);
                        // FLAG_ACTIVITY_CLEAR_TASK takes effect only together with
                        // FLAG_ACTIVITY_NEW_TASK. Setting both wipes the existing task so
                        // LoginActivity becomes its root, and back cannot return to this screen.
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                        break;
                }
            }
        };
        AlertDialog.Builder alertDialogBuilder = new AlertDialog.Builder(HolidaysActivity.this)
                .setMessage(getString(R.string.new_session))
                .setPositiveButton("Ok", onclicklistener)
                .setCancelable(false);

        alertDialogBuilder.show();
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        // The toolbar home item is routed to the same back handling, and the event is still passed
        // on to super.
        if (item.getItemId() == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onBackPressed() {
        super.onBackPressed();
        finish();
    }
}
