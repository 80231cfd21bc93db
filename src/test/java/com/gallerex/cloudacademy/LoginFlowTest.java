/*
 * Drives the login, OTP and student-picker screens under Robolectric against the server that
 * ServerTestBase starts for each test. Each test types a mobile number, taps with tapLater,
 * follows the intent a screen started through nextStarted, and reads the issued code with the
 * server's lastOtp, since no reply to the app carries it. Outcomes are checked on field errors and
 * toasts, on the class of the next screen, on PrefManager values, and on the institute rows the
 * app stored through DatabaseHelper.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.widget.EditText;
import android.widget.ExpandableListView;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.Activity.OtpScreenActivity;
import com.gallerex.cloudacademy.Activity.SelectStudentActivity;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.db.DatabaseHelper;
import com.gallerex.cloudacademy.db.InstitutesVO;
import com.j256.ormlite.android.apptools.OpenHelperManager;

import org.junit.Test;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.util.List;

/** Login by mobile number and OTP, choosing a student, and logging out. */
public class LoginFlowTest extends ServerTestBase {

    /**
     * Reads back every institute row the app saved at login. releaseHelper sits in finally so the
     * reference taken by getHelper is given back even when the query throws.
     */
    private List<InstitutesVO> storedRows() throws Exception {
        DatabaseHelper helper = OpenHelperManager.getHelper(app, DatabaseHelper.class);
        try {
            return helper.getInstitutesDao().queryForAll();
        } finally {
            OpenHelperManager.releaseHelper();
        }
    }

    /**
     * Goes as far as logIn does but stops on the OTP screen with its field empty, so a test can
     * enter a wrong, short or resent code itself.
     */
    private OtpScreenActivity otpScreenFor(String mobile) {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        tapLater(login.findViewById(R.id.registerUser));
        // The OTP screen opens only after the server answers on another thread, so nextStarted
        // polls the main looper for the intent.
        return start(OtpScreenActivity.class, nextStarted(login));
    }

    @Test
    public void invalidNumbersShowTheirErrorAndSendNothing() {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        EditText mobile = login.findViewById(R.id.mobile_number);
        // Each pair is an input and the error its field must show; the last is ten digits long yet
        // still refused.
        String[][] cases = {{"", "Please enter mobile number"}, {"98765", "Mobile number must be 10 digits"},
                {"6876543210", "Please enter valid mobile number"}};
        for (String[] c : cases) {
            mobile.setText(c[0]);
            tapLater(login.findViewById(R.id.registerUser));
            assertEquals(c[1], mobile.getError().toString());
        }
        // No dialog, no OTP issued for the ten-digit number and no screen started: validation
        // stopped every case before any request.
        assertNull(ShadowDialog.getLatestDialog());
        assertNull(server.lastOtp("6876543210"));
        assertNull(shadowOf(login).getNextStartedActivity());
    }

    @Test
    public void studentLoginWithTheSwitchOpensOtpAndOneStudentGoesToDashboard() throws Exception {
        Intent next = logIn(STUDENT_MOBILE, true);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        PrefManager prefs = new PrefManager(app);
        assertEquals("Student", prefs.getLoginType());
        assertEquals("1004", prefs.getStudentID());
        assertEquals("101", prefs.getInstituteId());
        assertTrue(prefs.getInstituteStatus());
        // One stored row per student: this login has one, while the parent's has three.
        assertEquals(1, storedRows().size());
    }

    @Test
    public void wrongOtpShowsTheServersMessage() {
        OtpScreenActivity otp = otpScreenFor(PARENT_MOBILE);
        String right = server.lastOtp(PARENT_MOBILE);
        // Picks a code that cannot be the issued one: 2222 when the server issued 1111, otherwise
        // 1111. Both have four digits, so they pass the screen's length check.
        String wrong = right.equals("1111") ? "2222" : "1111";
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(wrong);
        // No submit tap follows; the test expects the typed code alone to reach the server, and
        // waits for its message to appear as a toast.
        idleUntil(() -> "Invalid OTP".equals(ShadowToast.getTextOfLatestToast()));
        assertFalse(new PrefManager(app).getIsUserRegistered());
        assertNull(shadowOf(otp).getNextStartedActivity());
    }

    @Test
    public void shortOtpIsRefusedBeforeSending() {
        OtpScreenActivity otp = otpScreenFor(PARENT_MOBILE);
        tapLater(otp.findViewById(R.id.submitOtp));
        assertEquals("OTP should not be blank", ShadowToast.getTextOfLatestToast());
        ((EditText) otp.findViewById(R.id.edtOtp)).setText("12");
        tapLater(otp.findViewById(R.id.submitOtp));
        assertEquals("OTP cannot be less than 4 digits", ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void resendAfterTheCountdownIssuesAnOtpThatVerifies() {
        OtpScreenActivity otp = otpScreenFor(PARENT_MOBILE);
        // the code goes by SMS alone, never in a reply to the app
        assertNotEquals(server.lastOtp(PARENT_MOBILE), otp.getIntent().getStringExtra("otpValue"));
        tapLater(otp.findViewById(R.id.resendOtp));
        assertTrue(ShadowToast.getTextOfLatestToast().startsWith("Please wait for"));

        // Advances the main looper's clock 61 seconds so the countdown posted on it runs out; a
        // plain click then suffices, as well over a second has passed since the last tap.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(61));
        otp.findViewById(R.id.resendOtp).performClick();
        Intent again = nextStarted(otp);
        String second = server.lastOtp(PARENT_MOBILE);
        assertNotEquals(second, again.getStringExtra("otpValue"));

        OtpScreenActivity otp2 = start(OtpScreenActivity.class, again);
        ((EditText) otp2.findViewById(R.id.edtOtp)).setText(second);
        assertEquals(SelectStudentActivity.class.getName(), nextStarted(otp2).getComponent().getClassName());
    }

    @Test
    public void parentChoosesAStudentGroupedUnderTheirInstitute() throws Exception {
        Intent next = logIn(PARENT_MOBILE, false);
        assertEquals(SelectStudentActivity.class.getName(), next.getComponent().getClassName());
        assertEquals(3, storedRows().size());

        SelectStudentActivity select = start(SelectStudentActivity.class, next);
        ExpandableListView list = select.findViewById(R.id.lvExp);
        android.widget.ExpandableListAdapter adapter = list.getExpandableListAdapter();
        // Groups follow the order in which the server met each student's institute, so there are
        // two students under the first and one under the second.
        assertEquals(2, adapter.getGroupCount());
        assertEquals(2, adapter.getChildrenCount(0));
        assertEquals(1, adapter.getChildrenCount(1));
        assertEquals("Bright Minds Academy", ((InstitutesVO) adapter.getGroup(1)).InstituteName);

        // A child view built with no convertView is clicked directly, so the row itself must open
        // the dashboard.
        adapter.getChildView(1, 0, true, null, list).performClick();
        assertEquals(DashboardActivity.class.getName(), shadowOf(select).getNextStartedActivity().getComponent().getClassName());
        PrefManager prefs = new PrefManager(app);
        // Choosing that row saves its student, institute id and name over what login stored.
        assertEquals("1003", prefs.getStudentID());
        assertEquals("102", prefs.getInstituteId());
        assertEquals("Bright Minds Academy", prefs.getInstituteName());
        assertTrue(prefs.getInstituteStatus());
        assertNotNull(prefs.getStudentName());
    }
}
