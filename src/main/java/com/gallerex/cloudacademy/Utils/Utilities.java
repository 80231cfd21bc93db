/*
 * Helper methods that one instance provides to a screen for a given Context. They cover toasts,
 * connectivity and device-id lookup, runtime permission checks, the soft keyboard and date
 * formatting. They also validate mobile numbers and show a session-expired dialog. That dialog
 * wipes the PrefManager session and restarts at LoginActivity. Instance methods use the Context
 * and the PrefManager built in the constructor, while the static ones take a Context argument.
 * getNumberDateTheDay first validates the month and year strings. It then takes the day count and
 * Calendar month index from a private month table and walks every day of that month.
 */
package com.gallerex.cloudacademy.Utils;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.provider.Settings;
import android.telephony.TelephonyManager;
import android.util.Log;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import androidx.annotation.RequiresApi;
import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;

import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.R;

import java.text.DateFormat;
import java.text.DecimalFormat;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Calendar;
import java.util.List;
import java.util.Locale;

public class Utilities {

    Context context;
    PrefManager prefManager;
    /**
     * Replaced by a new object on each call to one of the three format getters, so it always holds
     * the most recently requested pattern.
     */
    public SimpleDateFormat sdf;

    /**
     * Read by both allPermissionsEnabled and requestMultiplePermissions, so adding an entry here
     * changes what is checked and what is requested.
     */
    public String[] permissions = new String[]{
            Manifest.permission.READ_PHONE_STATE,
            Manifest.permission.WRITE_EXTERNAL_STORAGE,
            Manifest.permission.READ_EXTERNAL_STORAGE,};

    /**
     * Request code that the target Activity receives in its permission-result callback after
     * requestMultiplePermissions.
     */
    public final int RC_MULTIPLE_PERMISSIONS = 105;

    public Utilities(Context context) {
        this.context = context;
        prefManager = new PrefManager(context);
    }

    public void showToast(String msg) {
        Toast.makeText(context, msg, Toast.LENGTH_LONG).show();
    }

    public static boolean isNetworkAvailable(Context context) {
        ConnectivityManager connectivityManager
                = (ConnectivityManager) context.getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo activeNetworkInfo = connectivityManager.getActiveNetworkInfo();
        // False when the system reports no active network, or when one exists but is not
        // connected.
        return activeNetworkInfo != null && activeNetworkInfo.isConnected();
    }

    @SuppressLint("MissingPermission")
    public static String getIEMI(Context context) {

        String deviceId = null;
        // Above Android P, the ANDROID_ID setting is used. Below that, the IMEI is used from O and
        // the older device id otherwise. ANDROID_ID is the fallback when the telephony value is
        // null or empty.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.P) {
            deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
        } else {
            final TelephonyManager mTelephony = (TelephonyManager) context.getSystemService(Context.TELEPHONY_SERVICE);
            if (mTelephony != null) {
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    deviceId = mTelephony.getImei();
                } else {
                    deviceId = mTelephony.getDeviceId();
                }
            } else {
                deviceId = null;
            }
            if (deviceId == null || deviceId.length() == 0) {
                deviceId = Settings.Secure.getString(context.getContentResolver(), Settings.Secure.ANDROID_ID);
            }
        }
        return deviceId;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public boolean allPermissionsEnabled() {
        boolean isPermissionAvaible = true;
        // Returns false at the first permission not granted, so true means every entry in
        // permissions is granted.
        for (String permission : permissions) {
            int result = ContextCompat.checkSelfPermission(context, permission);
            if (result != PackageManager.PERMISSION_GRANTED) {
                return false;
            }
        }
        return isPermissionAvaible;
    }

    @RequiresApi(api = Build.VERSION_CODES.M)
    public void requestMultiplePermissions(Activity target) {
        // The grant result arrives later through the target Activity's callback with code 105, not
        // as a return value.
        ActivityCompat.requestPermissions(target, permissions, RC_MULTIPLE_PERMISSIONS);
    }

    public void requestKeyBoardUp(View view) {
        InputMethodManager imm = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        // Flag 0 asks for the keyboard without forcing it; the view normally needs to be focusable
        // for the request to take effect.
        imm.showSoftInput(view, 0);
    }

    public SimpleDateFormat getMonthDF() {
        if (sdf != null) {
            sdf = null;
        }
        // "MMMM" in the US locale gives the full English month name, for example "January".
        sdf = new SimpleDateFormat("MMMM", Locale.US);
        return sdf;
    }

    public SimpleDateFormat getSimpleDFormater() {
        if (sdf != null) {
            sdf = null;
        }
        // Output is zero-padded day, month and four-digit year separated by slashes.
        sdf = new SimpleDateFormat("dd/MM/yyyy", Locale.US);
        return sdf;
    }

    public SimpleDateFormat getDFormater() {
        if (sdf != null) {
            sdf = null;
        }
        // "MMM" gives the three-letter US month abbreviation between the two-digit day and the
        // year.
        sdf = new SimpleDateFormat("dd MMM yyyy", Locale.US);
        return sdf;
    }

    public boolean isValidContact(EditText etMobile, String mobile) {
        // Checks run in order, and the first failure sets that error on the field. For example,
        // "123" fails the length check, and "6123456789" passes it but fails the leading-digit
        // check.
        if (mobile != null && mobile.length() == 0) {
            etMobile.setError("Please enter mobile number");
            return false;
        } else if (mobile != null && mobile.length() != 10) {
            etMobile.setError("Mobile number must be 10 digits");
            return false;
        } else if (mobile != null && mobile.length() > 0
                && !(mobile.charAt(0) == '7' || mobile.charAt(0) == '8' || mobile.charAt(0) == '9')) {
            etMobile.setError("Please enter valid mobile number");
            return false;
        }

        return true;
    }

    public void sessionClosedExitApp(final Activity activity) {
        try {
            // Only the positive button is handled; it clears the registered flag and the stored
            // session, then restarts at the login screen.
            DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
                @Override
                public void onClick(DialogInterface dialog, int which) {
                    switch (which) {
                        case DialogInterface.BUTTON_POSITIVE:
                            dialog.dismiss();
                            prefManager.setIsUserRegistered(false);
                            prefManager.clearSession();
                            Intent intent = new Intent(context, LoginActivity.class);
                            // NEW_TASK with CLEAR_TASK removes the existing back stack, so Back
                            // from the login screen does not return to the closed session.
                            intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                            intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                            activity.startActivity(intent);
                            activity.finish();
                            break;
                    }
                }
            };
            AlertDialog.Builder builder = new AlertDialog.Builder(activity);
            // The dialog is not cancelable, so it can only be closed through the Ok button.
            builder.setMessage(context.getString(R.string.new_session)).setPositiveButton("Ok", dialogClickListener)
                    .setCancelable(false).show();
        } catch (Exception e) {
        }
    }

    public String formatFigureTwoPlaces(float input) {
        // "##0.00" keeps at least one integer digit and exactly two decimals, so 0.5f gives "0.50"
        // and 3.14159f gives "3.14".
        DecimalFormat df2 = new DecimalFormat("##0.00");
        return df2.format(input);
    }

    public String stringDateFormater(String date) {
        try {
            // Both formats use the default locale. The input must include the time part, and only
            // the day, month and year come back out. A string that fails to parse returns null.
            SimpleDateFormat dateStringSDF = new SimpleDateFormat("dd/MM/yyyy HH:mm:ss");
            SimpleDateFormat dateSDF = new SimpleDateFormat("dd/MM/yyyy");
            return dateSDF.format(dateStringSDF.parse(date));
        } catch (Exception e) {
            System.out.println("Exception... dateFormater1");
            return null;
        }
    }

    /**
     * dayOfWeek is a Calendar constant from SUNDAY (1) to SATURDAY (7). The result lists every
     * matching day of that month as "dd/MM/yyyy". Invalid input, or any exception such as a null
     * month name, gives an empty list.
     */
    public List<String> getNumberDateTheDay(String monthName, String year, int dayOfWeek) {

        try {
            List<String> dates = new ArrayList<>();
            DateFormat dateFormat = new SimpleDateFormat("dd/MM/yyyy");
            // Upper-casing lets "march" and "Mar" match the upper-case names in isValidMonth and
            // the switch.
            monthName = monthName.toUpperCase();

            if (isValidMonth(monthName) && isValidYear(year)) {
                int days[] = getNumberofDaysAndMonthNumberByMonthName(monthName, year);
                int num_days = days[0];
                int monthAsInt = days[1];
                int yearAsInt = Integer.parseInt(year);

                Calendar calendar = Calendar.getInstance();
                // The calendar starts at the current time, and month and year are replaced here.
                // Only the day changes inside the loop, so each get reads that day of the
                // requested month.
                calendar.set(Calendar.MONTH, monthAsInt);
                calendar.set(Calendar.YEAR, yearAsInt);

                // The loop stops at the table's day count, for example 28 for February in a year
                // that is not leap, so it never runs into the next month.
                for (int day = 1; day <= num_days; day++) {
                    calendar.set(Calendar.DAY_OF_MONTH, day);
                    int thisDayOfWeek = calendar.get(Calendar.DAY_OF_WEEK);

                    if (thisDayOfWeek == dayOfWeek) {
                        dates.add(dateFormat.format(calendar.getTime()));
                    }
                }
                return dates;
            } else {
                System.out.println("Month name should be valid and Year should be 4 digit long.");
            }

        } catch (Exception e) {
            Log.e("days of month", "" + e);
        }
        return new ArrayList<>();
    }

    private static int[] getNumberofDaysAndMonthNumberByMonthName(String monthName, String year) {
        // Returns a two-element array: the number of days at index 0 and the zero-based Calendar
        // month at index 1. Unknown names give {0, 0}.
        int num_days = 0;
        int monthAsInt = 0;

        switch (monthName) {
            case "JANUARY":
            case "JAN":
                num_days = 31;
                monthAsInt = Calendar.JANUARY;
                break;
            case "FEBRUARY":
            case "FEB":
                monthAsInt = Calendar.FEBRUARY;
                // February's length depends on the year string, so year must already be numeric,
                // which isValidYear ensures before this is called.
                if (isLeapYear(year)) {
                    num_days = 29;
                } else {
                    num_days = 28;
                }
                break;
            case "MARCH":
            case "MAR":
                num_days = 31;
                monthAsInt = Calendar.MARCH;
                break;
            case "APRIL":
            case "APR":
                num_days = 30;
                monthAsInt = Calendar.APRIL;
                break;
            // May, June and July have only their full names here. The short-name list in
            // isValidMonth also leaves them out, so "JUN" is rejected before reaching this switch.
            case "MAY":
                num_days = 31;
                monthAsInt = Calendar.MAY;
                break;
            case "JUNE":
                num_days = 30;
                monthAsInt = Calendar.JUNE;
                break;
            case "JULY":
                num_days = 31;
                monthAsInt = Calendar.JULY;
                break;
            case "AUGUST":
            case "AUG":
                num_days = 31;
                monthAsInt = Calendar.AUGUST;
                break;
            case "SEPTEMBER":
            case "SEP":
                num_days = 30;
                monthAsInt = Calendar.SEPTEMBER;
                break;
            case "OCTOBER":
            case "OCT":
                num_days = 31;
                monthAsInt = Calendar.OCTOBER;
                break;
            case "NOVEMBER":
            case "NOV":
                num_days = 30;
                monthAsInt = Calendar.NOVEMBER;
                break;
            case "DECEMBER":
            case "DEC":
                num_days = 31;
                monthAsInt = Calendar.DECEMBER;
                break;
            default:
                num_days = 0;
                monthAsInt = 0;
                break;
        }
        int[] monthInfo = new int[2];
        monthInfo[0] = num_days;
        monthInfo[1] = monthAsInt;

        return monthInfo;
    }

    private static boolean isLeapYear(String year) {
        int yearAsInt = Integer.parseInt(year);
        // Gregorian rule: 2000 is leap because it divides by 400, 1900 is not because it divides
        // by 100 but not 400, and 2024 is leap.
        if ((yearAsInt % 4 == 0 && yearAsInt % 100 != 0) || yearAsInt % 400 == 0) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isValidMonth(String month) {
        String[] months = {
                "JANUARY", "FEBRUARY", "MARCH", "APRIL", "MAY",
                "JUNE", "JULY", "AUGUST", "SEPTEMBER", "OCTOBER",
                "NOVEMBER", "DECEMBER"
        };
        String[] monthShort = {
                "JAN", "FEB", "MAR", "APR",
                "AUG", "SEP", "OCT", "NOV", "DEC"
        };
        List<String> monthList = new ArrayList<>(Arrays.asList(months));
        List<String> shortMonthList = new ArrayList<>(Arrays.asList(monthShort));
        // Matching is exact and case-sensitive, so callers must upper-case first, as
        // getNumberDateTheDay does.
        if (monthList.contains(month) || shortMonthList.contains(month)) {
            return true;
        } else {
            return false;
        }
    }

    private static boolean isValidYear(String year) {
        // Exactly four ASCII digits, so "0999" passes and "99" fails. This also guarantees that
        // the later Integer.parseInt calls succeed.
        return year.matches("[0-9]{4}");
    }
}
