/*
 * Collects a four-digit one-time code, sends it for verification, and on success stores the
 * returned institutes and students locally, then opens the dashboard or a student picker. A hidden
 * EditText receives the keystrokes while four TextViews mirror each digit; reaching four digits,
 * or pressing submit, calls verifyOtp, whose reply arrives in onResponse under the "VerifyOtp"
 * tag. A CountDownTimer lowers the shared count field once a second, and the resend link stays
 * blocked until count falls to 1 or below. resendOTP posts a "ResendOtp" request, and a successful
 * reply relaunches this activity. Both requests share one progressDialog that onResponse
 * dismisses, and a lazily obtained database helper is released in onDestroy.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.ProgressDialog;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Bundle;
import android.os.CountDownTimer;
import android.os.SystemClock;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.MenuItem;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import androidx.appcompat.app.ActionBar;
import androidx.appcompat.app.AppCompatActivity;

import com.google.gson.Gson;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.gallerex.cloudacademy.Models.InsDetailVO;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.gallerex.cloudacademy.db.DatabaseHelper;
import com.gallerex.cloudacademy.db.InstitutesVO;

import java.util.HashMap;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Registers itself as the APIClient listener, so every network result from this screen goes
 * through onResponse and is told apart by its request tag.
 */
public class OtpScreenActivity extends AppCompatActivity implements APIClient.OnResponse, View.OnClickListener {
    TextView otp1, otp2, otp3, otp4, resendOtp, tvOtpSentTo;
    EditText edtOtp;
    /**
     * otpValue comes from the launch intent and only decides whether the sent-to label is shown;
     * enteredOtp is copied from edtOtp by the text watcher whenever the text is zero to four
     * characters long.
     */
    String otpValue, enteredOtp = "";
    APIClient apiClient;
    ProgressDialog progressDialog;
    Gson gson;
    Utilities utilities;
    InsDetailVO insDetailVO;
    PrefManager prefManager;
    /**
     * Seconds left before a resend is allowed: set to 60 at start and on resend, lowered once per
     * timer tick, and checked by the resend click handler.
     */
    int count;
    Dao<InstitutesVO, Integer> instituteDao;
    ActionBar toolbar;
    Button submitOtp;
    LinearLayout linearLayout;
    /**
     * Kept in a field so it can be cancelled before a restart and in onDestroy.
     */
    public CountDownTimer resendOtpCountdown;

    /**
     * Called when the activity is first created.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_otp_screen);
        apiClient = new APIClient(getApplicationContext());
        apiClient.setOnResponse(this);
        utilities = new Utilities(getApplicationContext());
        initViews();
        prefManager = new PrefManager(getApplicationContext());
        // May be null when the launching intent lacks the extra; the ResendOtp branch of
        // onResponse relaunches this screen with it set to the server's otp value.
        otpValue = getIntent().getStringExtra("otpValue");
        toolbar = getSupportActionBar();
        toolbar.setDisplayHomeAsUpEnabled(true);
        toolbar.setBackgroundDrawable(new ColorDrawable(Color.WHITE));
        toolbar.setHomeAsUpIndicator(R.drawable.back_button);
        toolbar.setElevation(0);

        // Grey shows the resend link as unavailable until the countdown's onFinish turns it black.
        resendOtp.setTextColor(getResources().getColor(R.color.colorGrey));
        // The EditText is only an input sink; the four digit boxes show what was typed.
        edtOtp.setCursorVisible(false);
        if (otpValue != null) {
            tvOtpSentTo = findViewById(R.id.testOtp);
            tvOtpSentTo.setVisibility(View.VISIBLE);
            tvOtpSentTo.setText(getString(R.string.lbl_type_otp) + "+91 " + prefManager.getloginContact());
        }
        submitOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // All three click handlers share bLastClickTime, so a tap on any of them within
                // 1000 ms of the last accepted tap is ignored.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                if (enteredOtp.isEmpty()) {
                    Toast.makeText(getApplicationContext(), "OTP should not be blank", Toast.LENGTH_SHORT).show();
                } else {
                    // The text watcher already calls verifyOtp when the fourth digit arrives, so a
                    // submit tap with four digits sends the same code again; lengths above four
                    // match neither branch and do nothing.
                    if (enteredOtp.length() == 4) {
                        verifyOtp(enteredOtp);
                    } else if (enteredOtp.length() < 4) {
                        Toast.makeText(getApplicationContext(), "OTP cannot be less than 4 digits", Toast.LENGTH_SHORT).show();

                    }
                }

            }
        });
        // The resend lockout starts as soon as the screen opens.
        count = 60;
        startResetOtpCountdown();
        resendOtp.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Resend stays blocked while count is above 1; for example, at count 5 the toast
                // reads "Please wait for 5 seconds to resend OTP".
                if (count > 1) {
                    utilities.showToast("Please wait for " + count + " seconds to resend OTP");
                } else {

                    // The boxes are cleared before the request so a code typed for the old OTP is
                    // not left on screen.
                    count = 60;
                    otp1.setText("");
                    otp2.setText("");
                    otp3.setText("");
                    otp4.setText("");
                    edtOtp.setText("");
                    resendOTP();
                }
            }
        });
        linearLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                // Waits 200 ms, then asks Utilities to raise the keyboard for the hidden input so
                // typing reaches the digit boxes.
                edtOtp.postDelayed(new Runnable() {
                    @Override
                    public void run() {
                        utilities.requestKeyBoardUp(edtOtp);
                    }
                }, 200);
            }
        });
        edtOtp.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

                // Each length from 0 to 4 rewrites all four boxes, so deleting also blanks the
                // boxes past the new length; for example, going from "123" to "12" empties otp3
                // and otp4.
                if (s.length() == 0) {
                    otp1.setText("");
                    otp2.setText("");
                    otp3.setText("");
                    otp4.setText("");
                    enteredOtp = "" + s;
                }
                if (s.length() == 1) {
                    otp1.setText("" + s.charAt(0));
                    otp2.setText("");
                    otp3.setText("");
                    otp4.setText("");
                    enteredOtp = "" + s;
                }
                if (s.length() == 2) {
                    otp1.setText("" + s.charAt(0));
                    otp2.setText("" + s.charAt(1));
                    otp3.setText("");
                    otp4.setText("");
                    enteredOtp = "" + s;
                }
                if (s.length() == 3) {
                    otp1.setText("" + s.charAt(0));
                    otp2.setText("" + s.charAt(1));
                    otp3.setText("" + s.charAt(2));
                    otp4.setText("");
                    enteredOtp = "" + s;
                }
                // Reaching four characters verifies at once; when ClearViews later empties the
                // field, this watcher runs again with length 0.
                if (s.length() == 4) {
                    otp1.setText("" + s.charAt(0));
                    otp2.setText("" + s.charAt(1));
                    otp3.setText("" + s.charAt(2));
                    otp4.setText("" + s.charAt(3));
                    enteredOtp = "" + s;
                    verifyOtp("" + s);
                }
            }

            @Override
            public void afterTextChanged(Editable editable) {

            }
        });
    }

    /**
     * Cancels any running timer before creating a new one, so an old timer does not keep lowering
     * count alongside the new one.
     */
    private void startResetOtpCountdown() {
        if (resendOtpCountdown != null) {
            resendOtpCountdown.cancel();
        }

        // 60000 ms with 1000 ms ticks gives about 60 ticks, each lowering count by one from 60.
        resendOtpCountdown = new CountDownTimer(60000, 1000) {

            public void onTick(long millisUntilFinished) {
                // cancel stops further ticks, but the decrement below still runs on this tick.
                if (count == 0) {
                    cancel();
                }
                count--;
            }

            @Override
            public void onFinish() {
                // Black marks the link as usable; the click handler itself decides by count, not
                // by colour.
                resendOtp.setTextColor(getResources().getColor(R.color.colorBlack));
            }
        }.start();
    }

    //assigningID
    public void initViews() {
        otp1 = findViewById(R.id.otp_1);
        tvOtpSentTo = findViewById(R.id.testOtp);
        otp2 = findViewById(R.id.otp_2);
        otp3 = findViewById(R.id.otp_3);
        otp4 = findViewById(R.id.otp_4);
        resendOtp = findViewById(R.id.resendOtp);
        edtOtp = findViewById(R.id.edtOtp);
        submitOtp = findViewById(R.id.submitOtp);
        linearLayout = findViewById(R.id.linearLayout);
    }

    /**
     * Posts the encrypted user id and login type under the "ResendOtp" tag; the toast and the
     * countdown restart happen in this call, before onResponse has seen any reply.
     */
    public void resendOTP() {
        if (Utilities.isNetworkAvailable(getApplicationContext())) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Resending OTP ...");
                progressDialog.setCanceledOnTouchOutside(false);
                // Not cancelable, so the user cannot act until onResponse dismisses it.
                progressDialog.setCancelable(false);
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                // Each value goes through EncryptDecrypt.aesEnc_CBC before sending; the "" +
                // prefix turns the stored id into a String first.
                params.put("student_id", EncryptDecrypt.aesEnc_CBC("" + (prefManager.getUserId())));
                params.put("user", EncryptDecrypt.aesEnc_CBC("" + (prefManager.getLoginType())));
                apiClient.callPostRequest(params, "ResendOtp");
                Toast.makeText(this, "" + getString(R.string.otp_sent), Toast.LENGTH_SHORT).show();
                startResetOtpCountdown();
                // Reset after the restart so the lockout counts down from 60 again.
                count = 60;
            } catch (Exception e) {
                utilities.showToast(getString(R.string.someError));
            }

        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public void onResponse(boolean status, String reqTag, JSONObject object) {
        // Dismissed first because verifyOtp and resendOTP each store a freshly shown dialog in
        // this same field before sending.
        progressDialog.dismiss();
        if (reqTag.equalsIgnoreCase("VerifyOtp")) {
            try {
                // Inputs are cleared on every VerifyOtp reply, success or not, so the next attempt
                // starts from empty boxes.
                ClearViews();
                if (status == true) {
                    gson = new Gson();
                    // Gson maps the whole reply onto InsDetailVO; status, message and the data
                    // list of institutes, each with its Students list, are read from it below.
                    insDetailVO = gson.fromJson(object.toString(), InsDetailVO.class);
                    instituteDao = getHelper().getInstitutesDao();
                    // Rows from an earlier login are removed before the new ones are written.
                    if (instituteDao.queryForAll().size() > 0) {
                        getHelper().clearTables();
                    }
                    if (insDetailVO.status.equalsIgnoreCase("true")) {
                        // Each student of each institute triggers one create call; the student's
                        // id, name and logo are first copied onto that institute's object, so each
                        // call carries the institute fields plus one student. Institutes with an
                        // empty Students list add nothing.
                        for (int i = 0; i < insDetailVO.data.size(); i++) {
                            if (insDetailVO.data.get(i).Students.size() > 0) {

                                for (int j = 0; j < insDetailVO.data.get(i).Students.size(); j++) {
                                    InstitutesVO institutesVO = insDetailVO.data.get(i);
                                    institutesVO.student_Id = insDetailVO.data.get(i).Students.get(j).student_Id;
                                    institutesVO.student_Name = insDetailVO.data.get(i).Students.get(j).student_Name;
                                    institutesVO.student_Logo = insDetailVO.data.get(i).Students.get(j).student_Logo;
                                    instituteDao.create(institutesVO);
                                }

                            }
                        }
                        prefManager.setIsUserRegistered(true);
                        prefManager.setInstituteStatus(false);
                        // One institute with exactly one student is chosen automatically and saved
                        // to preferences before the dashboard opens. One institute with any other
                        // student count, or several institutes, opens SelectStudentActivity, and
                        // an empty data list is shown as an error. For example, two institutes
                        // with one student each still open the picker.
                        if (insDetailVO.data.size() == 1) {
                            if (insDetailVO.data.get(0).Students.size() == 1) {
                                prefManager.setInstituteId(insDetailVO.data.get(0).cmpid);
                                prefManager.setInInstituteName(insDetailVO.data.get(0).InstituteName);
                                prefManager.setInstituteLogo(insDetailVO.data.get(0).InstituteLogo);
                                prefManager.setStudentID(insDetailVO.data.get(0).Students.get(0).student_Id);
                                prefManager.setStudentName(insDetailVO.data.get(0).Students.get(0).student_Name);
                                prefManager.setStudentLogo(insDetailVO.data.get(0).Students.get(0).student_Logo);
                                prefManager.setInstituteStatus(true);
                                Intent dashboard = new Intent(OtpScreenActivity.this, DashboardActivity.class);
                                // NEW_TASK together with CLEAR_TASK removes everything in the
                                // current task, so Back from the dashboard does not return here.
                                dashboard.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(dashboard);
                                finish();
                            } else {
                                Intent selectStudents = new Intent(OtpScreenActivity.this, SelectStudentActivity.class);
                                selectStudents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                                startActivity(selectStudents);
                                finish();
                            }
                        } else if (insDetailVO.data.size() > 1) {
                            Intent selectStudents = new Intent(OtpScreenActivity.this, SelectStudentActivity.class);
                            selectStudents.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            startActivity(selectStudents);
                            finish();
                        } else {
                            utilities.showToast(getString(R.string.someError));
                        }
                    } else if (insDetailVO.status.equalsIgnoreCase("false")) {
                        // A "false" status carries the server's own message, which is shown as is.
                        utilities.showToast(insDetailVO.message);
                    } else {
                        utilities.showToast(getString(R.string.someError));
                    }
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception e) {
                utilities.showToast(getString(R.string.someError));
            }
        } else if (reqTag.equalsIgnoreCase("ResendOtp")) {
            try {
                if (status == true) {
                    // On success the first element of data holds the new otp; this screen is
                    // relaunched with it as the otpValue extra and the current instance finishes,
                    // so the new instance starts its own countdown.
                    if (object.getString("status").equalsIgnoreCase("true")) {
                        JSONArray jsonArray = object.getJSONArray("data");
                        JSONObject dataObj = jsonArray.getJSONObject(0);
                        Intent intent = new Intent(OtpScreenActivity.this, OtpScreenActivity.class);
                        intent.putExtra("otpValue", dataObj.optString("otp"));
                        startActivity(intent);
                        finish();
                    } else {
                        utilities.showToast(object.getString("message"));
                    }
                } else if (object.getString("status").equalsIgnoreCase("false")) {
                    utilities.showToast(getString(R.string.someError));
                } else {
                    utilities.showToast(getString(R.string.someError));
                }
            } catch (Exception e) {
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    /**
     * Sends the typed code, user id and login type, each encrypted, under the "VerifyOtp" tag, and
     * onResponse handles the reply. Exceptions here are only logged.
     */
    public void verifyOtp(String otp) {
        if (Utilities.isNetworkAvailable(getApplicationContext())) {
            try {
                progressDialog = new ProgressDialog(this);
                progressDialog.setMessage("Verifying OTP ...");
                progressDialog.setCanceledOnTouchOutside(false);
                progressDialog.setCancelable(false);
                progressDialog.show();
                HashMap<String, String> params = new HashMap<String, String>();
                params.put("student_id", EncryptDecrypt.aesEnc_CBC("" + (prefManager.getUserId())));
                params.put("otp", EncryptDecrypt.aesEnc_CBC(otp));
                params.put("user", EncryptDecrypt.aesEnc_CBC(prefManager.getLoginType()));
                apiClient.callPostRequest(params, "VerifyOtp");
            } catch (Exception e) {
                Log.e("Exception", "" + e);
            }

        } else {
            utilities.showToast(getString(R.string.noInternet));
        }

    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {
        int id = item.getItemId();
        // The toolbar's up arrow acts like the system Back button.
        if (id == android.R.id.home) {
            onBackPressed();
        }
        return super.onOptionsItemSelected(item);
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
        }
    }

    private DatabaseHelper databaseHelper = null;


    /**
     * Created on first use and kept in databaseHelper, so onDestroy knows whether there is a
     * reference to release.
     */
    private DatabaseHelper getHelper() {
        if (databaseHelper == null) {
            databaseHelper =
                    OpenHelperManager.getHelper(this, DatabaseHelper.class);
        }
        return databaseHelper;
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancelling stops timer ticks from touching the views of a destroyed activity.
        if (resendOtpCountdown != null) {
            resendOtpCountdown.cancel();
        }
        if (databaseHelper != null) {
            // Pairs with the single getHelper reference taken in getHelper, because
            // OpenHelperManager counts references.
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    @Override
    public void onStop() {
        super.onStop();
    }

    /**
     * Time of the last accepted click in elapsedRealtime milliseconds; at 0 the first tap passes,
     * since elapsed time is far above 1000 ms.
     */
    public long bLastClickTime = 0;

    /**
     * Empties the hidden input and all four boxes; setting edtOtp to "" also makes the text
     * watcher run with length 0.
     */
    public void ClearViews() {
        edtOtp.setText("");
        otp1.setText("");
        otp2.setText("");
        otp3.setText("");
        otp4.setText("");
        enteredOtp = "";
    }
}
