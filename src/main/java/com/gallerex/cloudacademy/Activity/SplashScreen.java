/*
 * Shows a splash for three seconds, then asks the server whether this app version needs an update
 * and sends the user onward. onCreate picks the splash image and builds the API client, the pref
 * store and the package info. onResume either routes at once for a notification launch or posts
 * the delayed version check, and onPause cancels that pending check. checkVersion sends the
 * request, and onResponse reads the reply and either opens one of the two update dialogs or calls
 * moveNextScreen. Two flags shared by these methods stop a check from being posted while a request
 * is outstanding or a dialog is open.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;

import java.util.HashMap;

import org.json.JSONObject;

public class SplashScreen extends AppCompatActivity implements APIClient.OnResponse {
    Context context;
    ImageView splash;

    String imgName;
    LinearLayout linSpalsh;
    /**
     * Filled in onCreate and read by checkVersion for versionCode; stays null if the package
     * lookup fails.
     */
    PackageInfo pInfo = null;
    PrefManager prefManager;
    APIClient apiClient;
    Utilities utilities;
    /**
     * Set true when the Version request is sent and cleared when its reply arrives, so onResume
     * does not post a second check while one is pending.
     */
    boolean flagWSCallStatus = false;
    /**
     * True while an update dialog is up; onResume skips posting a check then, and each dialog
     * button clears it again.
     */
    boolean isPopupShowing = false;
    TextView tvName;
    // Holds the delayed version check, so that leaving the screen drops it until the next onResume
    Handler handler = new Handler();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_splash_screen);
        context = this;
        splash = findViewById(R.id.splash);
        linSpalsh = findViewById(R.id.linSpalsh);
        // Looks up a drawable named "splash" at run time. getIdentifier returns 0 when none
        // exists, so a bundled image becomes the layout background and the ImageView is hidden;
        // otherwise the ImageView from the layout is shown.
        int resId = context.getResources().getIdentifier("splash", "drawable", getPackageName());
        if (resId > 0) {
            splash.setVisibility(View.GONE);
            linSpalsh.setBackgroundResource(resId);
        } else {
            splash.setVisibility(View.VISIBLE);
        }
        utilities = new Utilities(getApplicationContext());
        apiClient = new APIClient(getApplicationContext());
        apiClient.setOnResponse(this);
        prefManager = new PrefManager(getApplicationContext());

        try {
            // Needed for the versionCode that checkVersion sends; the package name printed next is
            // only logged.
            pInfo = getPackageManager().getPackageInfo(getPackageName(), 0);
            String packageName = this.getApplicationContext().getPackageName();
            System.out.println("PackageName = " + packageName);
        } catch (PackageManager.NameNotFoundException e) {
            System.out.println("SplashScreen onCreate : Exception =" + e);
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
        prefManager = new PrefManager(getApplicationContext());
        // The notification path is taken only when the launch intent has extras and a GCM token is
        // stored; otherwise the plain timed check below runs.
        if (getIntent().getExtras() != null && !prefManager.getGCMToken().isEmpty()) {
            Bundle extras = getIntent().getExtras();
            try {
                String notificationType = extras.getString("nottype");
                // A "nottype" extra marks a launch from a push notification, so the version check
                // is skipped and the type is passed on to DashboardActivity. The routing matches
                // moveNextScreen: registered with institute status goes to the dashboard,
                // registered without it goes to SelectStudentActivity, and unregistered goes to
                // LoginActivity.
                if (notificationType != null) {
                    if (prefManager.getIsUserRegistered()) {
                        if (prefManager.getInstituteStatus()) {
                            Intent intent = new Intent(SplashScreen.this, DashboardActivity.class);
                            intent.putExtra("pushNotification", notificationType);
                            startActivity(intent);
                            finish();
                        } else {
                            Intent intent = new Intent(SplashScreen.this, SelectStudentActivity.class);
                            startActivity(intent);
                            finish();
                        }
                    } else {
                        Intent intent = new Intent(SplashScreen.this, LoginActivity.class);
                        startActivity(intent);
                        finish();
                    }

                } else {
                    // Extras without "nottype" fall back to the same delayed check as a normal
                    // launch.
                    if (!isPopupShowing && !flagWSCallStatus) {
                        handler.postDelayed(new Runnable() {
                            /*
                             * Showing splash screen with a timer before the
                             * version check.
                             */

                            @Override
                            public void run() {
                                // The network is tested when the timer fires, not when it is
                                // posted; with no network only a toast appears, and nothing is
                                // retried until the next onResume.
                                if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                    checkVersion();
                                } else {
                                    utilities.showToast(getString(R.string.noInternet));
                                }
                            }
                        }, 3000);
                    }
                }
            } catch (Exception ex) {
                utilities.showToast(getResources().getString(R.string.someError));
            }
        } else {
            // Example: coming back from the browser after tapping Yes on an update dialog leaves
            // both flags false, so this posts a fresh check three seconds later and the dialog
            // returns if the update is still pending.
            if (!isPopupShowing && !flagWSCallStatus) {
                handler.postDelayed(new Runnable() {
                    /*
                     * Showing splash screen with a timer before the
                     * version check.
                     */

                    @Override
                    public void run() {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            checkVersion();
                        } else {
                            utilities.showToast(getString(R.string.noInternet));
                        }
                    }
                }, 3000);
            }
        }
    }

    @Override
    protected void onPause() {
        super.onPause();
        // Dropping the pending runnable means a user who leaves within three seconds gets no
        // version check until onResume posts a new one.
        handler.removeCallbacksAndMessages(null);
    }

    public void checkVersion() {
        // Set before sending, so an onResume during the request does not schedule another.
        flagWSCallStatus = true;
        HashMap<String, String> parameters = new HashMap<>();
        // The integer versionCode, e.g. 12, becomes the string "12" and is passed through
        // EncryptDecrypt.aesEnc_CBC before it goes out under "versionNo".
        String versionNo = EncryptDecrypt.aesEnc_CBC(String.valueOf(pInfo.versionCode));
        parameters.put("versionNo", versionNo);
        apiClient.callPostRequest(parameters, "Version");
    }

    @Override
    public void onResponse(boolean status, String reqTag, JSONObject response) {
        // Only the "Version" tag is handled. The flag is cleared before anything that can throw,
        // so a failed or odd reply still lets the next onResume retry.
        if (reqTag.equalsIgnoreCase("Version")) {
            try {
                flagWSCallStatus = false;
                if (status) {
                    // A "Success" reply stores "sender" in PrefManager, and then UpdateAvailable
                    // and mandatory pick the outcome. Yes/Yes opens the forced dialog, Yes/No
                    // opens the optional one, and No moves on. Any other value in either field
                    // leaves the user on the splash with no message.
                    if (response.getString("status").equalsIgnoreCase("Success")) {
                        prefManager.setSenderId(response.getString("sender"));
                        if (response.getString("UpdateAvailable").equalsIgnoreCase("Yes")) {
                            if (response.getString("mandatory").equalsIgnoreCase("Yes")) {
                                showDialogMandatoryUpdate(response.getString("message"));
                            } else if (response.getString("mandatory").equalsIgnoreCase("No")) {
                                showDialogUpdateAvailable(response.getString("message"));
                            }
                        } else if (response.getString("UpdateAvailable").equalsIgnoreCase("No")) {
                            moveNextScreen();
                        }
                    } else if (response.getString("status").equalsIgnoreCase("Fail")) {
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


    /**
     * Each branch calls finish, so pressing back on the next screen does not return to the splash.
     */
    public void moveNextScreen() {
        if (prefManager.getIsUserRegistered()) {
            if (prefManager.getInstituteStatus()) {
                Intent iSkipIntro = new Intent(SplashScreen.this, DashboardActivity.class);
                startActivity(iSkipIntro);
                finish();
            } else {
                Intent intent = new Intent(SplashScreen.this, SelectStudentActivity.class);
                startActivity(intent);
                finish();
            }
        } else {
            Intent iSkipIntro = new Intent(SplashScreen.this, LoginActivity.class);
            startActivity(iSkipIntro);
            finish();
        }
    }

    /**
     * The dialog can't be cancelled, so the user must pick a button. Yes opens the reply's
     * "message" value as a URL through an ACTION_VIEW intent while the splash stays open, and No
     * closes the splash without moving on.
     */
    public void showDialogMandatoryUpdate(final String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        isPopupShowing = false;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
                        startActivity(browserIntent);
                        break;

                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        isPopupShowing = false;
                        SplashScreen.this.finish();
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getString(R.string.compulsary_update_available_msg)).setPositiveButton("Yes", dialogClickListener).setCancelable(false).setNegativeButton("No", dialogClickListener).show();
        // Set after show, so onResume will not post a check while the dialog is visible.
        isPopupShowing = true;
    }

    /**
     * Same layout as the mandatory dialog, but No calls moveNextScreen, so the user can carry on
     * with the current version.
     */
    public void showDialogUpdateAvailable(final String msg) {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        dialog.dismiss();
                        isPopupShowing = false;
                        Intent browserIntent = new Intent(Intent.ACTION_VIEW, Uri.parse(msg));
                        startActivity(browserIntent);
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        isPopupShowing = false;
                        moveNextScreen();
                        break;
                }
            }
        };
        new AlertDialog.Builder(this).setMessage(getString(R.string.update_available_msg)).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false).setNegativeButton("No", dialogClickListener).show();
        isPopupShowing = true;
    }

}
