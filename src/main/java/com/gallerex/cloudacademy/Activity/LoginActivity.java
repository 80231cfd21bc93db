/*
 * A login screen collects a mobile number and a Parent or Student choice, then sends a
 * "Registration" request and, on success, saves the user and opens the OTP screen. The Enter key
 * and the login button both reach requestLogin; on API 23 and up they first check runtime
 * permissions. requestLogin validates the number, encrypts each field, posts it and shows a
 * blocking progress dialog. onResponse later dismisses that dialog and parses the reply, so it
 * relies on requestLogin having run first. The user field is shared between the switch listener,
 * requestLogin and onResponse.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.PorterDuff;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.SystemClock;
import android.provider.Settings;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.EditorInfo;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import androidx.annotation.NonNull;
import androidx.annotation.RequiresApi;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.SwitchCompat;

import com.crashlytics.android.Crashlytics;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.util.HashMap;

import org.json.JSONObject;

public class LoginActivity extends AppCompatActivity implements APIClient.OnResponse {
    /**
     * Checked means "Student" and unchecked means "Parent"; requestLogin reads the switch again
     * when it sends.
     */
    SwitchCompat isParentSC;
    TextView tvSwitch1;
    EditText mobileNumberET;
    Button loginBtn;
    ProgressDialog pDialog;
    APIClient apiClient;
    /**
     * Stays empty until the switch changes or requestLogin runs; onResponse saves it as the login
     * type.
     */
    String user = "";
    PrefManager prefManager;
    Utilities utilities;
    /**
     * Holds the elapsedRealtime of the last accepted tap; starting at 0 lets the first tap
     * through.
     */
    public long bLastClickTime = 0;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_login);
        isParentSC = findViewById(R.id.login_type);
        tvSwitch1 = findViewById(R.id.tvSwitch1);
        mobileNumberET = findViewById(R.id.mobile_number);
        loginBtn = findViewById(R.id.registerUser);
        prefManager = new PrefManager(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        // Runtime permissions only exist from API 23, so older devices skip the check.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (!utilities.allPermissionsEnabled())
                utilities.requestMultiplePermissions(this);
        }
        mobileNumberET.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                // Only key-down is handled, so one Enter press sends one request instead of one
                // for down and one for up.
                if (event.getAction() == KeyEvent.ACTION_DOWN &&
                        (keyCode == EditorInfo.IME_ACTION_DONE || event != null && event.getKeyCode() == KeyEvent.KEYCODE_ENTER)) {

                    // Without all permissions it asks for them and does not log in, so the user
                    // must press Enter again after granting.
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (utilities.allPermissionsEnabled()) {
                            requestLogin();
                            hideKeyboardFrom(mobileNumberET);
                        } else utilities.requestMultiplePermissions(LoginActivity.this);

                    } else {
                        requestLogin();
                        hideKeyboardFrom(mobileNumberET);
                    }
                    // Returning true consumes the key, so the field never receives the Enter.
                    return true;
                }
                return false;
            }
        });


        mobileNumberET.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {

            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void afterTextChanged(Editable s) {

            }
        });


        // Tints the switch at start; onCheckedChanged applies the same filters again after each
        // toggle.
        isParentSC.getThumbDrawable().setColorFilter(getResources().getColor(R.color.lightBlue), PorterDuff.Mode.MULTIPLY);
        isParentSC.getTrackDrawable().setColorFilter(getResources().getColor(R.color.lightBlueTransparant), PorterDuff.Mode.MULTIPLY);
        isParentSC.setTextColor(getResources().getColor(R.color.lightBlue));

        loginBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // ignore repeated taps within one second
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();

                // As with the Enter key, missing permissions lead to a permission request instead
                // of a login, and the user must tap again.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                    if (utilities.allPermissionsEnabled()) requestLogin();
                    else utilities.requestMultiplePermissions(LoginActivity.this);

                } else requestLogin();

            }
        });

        isParentSC.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Highlights whichever label matches the current choice and greys out the other
                // one.
                if (isChecked) {
                    tvSwitch1.setTextColor(getResources().getColor(R.color.lightBlue));
                    isParentSC.setTextColor(getResources().getColor(R.color.color_home_text));
                    user = "Student";
                } else {
                    isParentSC.setTextColor(getResources().getColor(R.color.lightBlue));
                    tvSwitch1.setTextColor(getResources().getColor(R.color.color_home_text));
                    user = "Parent";
                }


                isParentSC.getThumbDrawable().setColorFilter(getResources().getColor(R.color.lightBlue), PorterDuff.Mode.MULTIPLY);
                isParentSC.getTrackDrawable().setColorFilter(getResources().getColor(R.color.lightBlueTransparant), PorterDuff.Mode.MULTIPLY);
            }
        });

        tvSwitch1.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Tapping the label flips the switch, which fires onCheckedChanged above.
                if (isParentSC.isChecked())
                    isParentSC.setChecked(false);
                else isParentSC.setChecked(true);
            }
        });

        mobileNumberET.requestFocus();
        requestForFocus();
    }

    public void hideKeyboardFrom(View view) {

        // Hides the soft keyboard through the window token of the given view.
        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(view.getWindowToken(), 0);
    }

    /**
     * Puts the cursor after any existing text, then asks for the keyboard.
     */
    public void requestForFocus() {
        mobileNumberET.requestFocus();
        mobileNumberET.setSelection(mobileNumberET.getText().length());
        utilities.requestKeyBoardUp(mobileNumberET);
    }

    /**
     * Does nothing unless isValidContact accepts the number; with no network it shows a toast and
     * sends nothing.
     */
    public void requestLogin() {
        String mobileNumber = mobileNumberET.getText().toString();
        if (utilities.isValidContact(mobileNumberET, mobileNumber)) {
            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                HashMap<String, String> hMap = new HashMap<>();
                // user is taken from the switch at send time, so it is set even if the switch was
                // never toggled.
                if (isParentSC.isChecked()) {
                    user = "Student";
                } else user = "Parent";

                Crashlytics.log("user=" + user);
                Crashlytics.log("mobileNumber=" + mobileNumber);
                Crashlytics.log("getIEMI=" + Utilities.getIEMI(getApplicationContext()));

                // Every value, including the push token and device id, goes through aesEnc_CBC
                // before it is added.
                hMap.put("user", EncryptDecrypt.aesEnc_CBC(user));
                hMap.put("mobile", EncryptDecrypt.aesEnc_CBC(mobileNumber));
                hMap.put("gcmid", EncryptDecrypt.aesEnc_CBC(prefManager.getGCMToken()));
                hMap.put("imei", EncryptDecrypt.aesEnc_CBC(Utilities.getIEMI(getApplicationContext())));

                // A fresh client is made for each request with this activity as listener; the
                // reply comes back through onResponse tagged "Registration".
                apiClient = new APIClient(getApplicationContext());
                apiClient.setOnResponse(this);
                apiClient.callPostRequest(hMap, "Registration");
                // The dialog can't be cancelled by touch or back, so it stays up until onResponse
                // dismisses it.
                pDialog = new ProgressDialog(this);
                pDialog.setMessage(getString(R.string.please_wait_loading));
                pDialog.setCanceledOnTouchOutside(false);
                pDialog.setCancelable(false);
                pDialog.show();
            } else
                utilities.showToast(getString(R.string.noInternet));
        }
    }


    /**
     * Only passes the result to super; nothing is handled here.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        try {
            // Only the request code from requestMultiplePermissions is handled; the loop stops at
            // the first denied permission.
            if (requestCode == utilities.RC_MULTIPLE_PERMISSIONS) {
                for (int i = 0; i < grantResults.length; i++) {
                    if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
                        // When no rationale may be shown, the dialog sends the user to this app's
                        // details page in system settings. The return means at most one dialog
                        // appears per result.
                        if (!shouldShowRequestPermissionRationale(permissions[i])) {
                            // user checked ("never ask again")
                            new AlertDialog.Builder(this).setMessage(getString(R.string.allow_permissions))
                                    .setCancelable(false)
                                    .setPositiveButton(getString(R.string.allow), new DialogInterface.OnClickListener() {
                                        @Override
                                        public void onClick(DialogInterface dialog,
                                                            int id) {
                                            dialog.dismiss();
                                            startActivity(new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS, Uri.fromParts("package", getPackageName(), null)));

                                        }
                                    })
                                    .show();
                        }
                        return;
                    }
                }
            }
        } catch (Exception e) {
            // Any exception here ends with a generic error toast.
            Toast.makeText(getApplicationContext(), getString(R.string.error_msg), Toast.LENGTH_SHORT).show();
        }

    }


    @Override
    public void onResponse(boolean status, String type, JSONObject response) {
        // Dismisses the dialog created in requestLogin before looking at the reply.
        pDialog.dismiss();
        if (type.equalsIgnoreCase("Registration")) {
            try {
                if (status) {
                    // Example: {"status":"true","data":[{"student_id":"42","otp":"1234"}]} stores
                    // user id 42 and opens OtpScreenActivity with otpValue "1234". A non-numeric
                    // student_id makes parseInt throw, and that is caught below.
                    if (response.getString("status").equalsIgnoreCase("true")) {
                        JSONObject jsonData = response.getJSONArray("data").getJSONObject(0);
                        prefManager.setUserId(Integer.parseInt(jsonData.getString("student_id")));
                        prefManager.setLoginType(user);
                        // Saves the field's text at reply time, not a copy taken when the request
                        // was sent.
                        prefManager.setLogincontact(mobileNumberET.getText().toString());
                        Intent intent = new Intent(LoginActivity.this, OtpScreenActivity.class);
                        intent.putExtra("otpValue", jsonData.optString("otp"));
                        startActivity(intent);
                    } else if (response.getString("status").equalsIgnoreCase("false")) {
                        utilities.showToast(response.getString("message"));

                    } else
                        utilities.showToast(getString(R.string.someError));

                } else utilities.showToast(getString(R.string.someError));
            } catch (Exception e) {
                utilities.showToast(getString(R.string.someError));
            }
        }
    }

    @Override
    public void onBackPressed() {
        // Opens the home screen instead of calling super, so back never finishes this activity.
        Intent startMain = new Intent(Intent.ACTION_MAIN);
        startMain.addCategory(Intent.CATEGORY_HOME);
        startMain.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
        startActivity(startMain);
    }
}
