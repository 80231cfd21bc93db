package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Intent;
import android.net.Uri;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.ExpandableListView;
import android.widget.TextView;

import org.robolectric.RuntimeEnvironment;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.Activity.OtpScreenActivity;
import com.gallerex.cloudacademy.Activity.SelectStudentActivity;

import org.junit.After;
import org.junit.Before;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.android.controller.ActivityController;

import java.time.Duration;
import java.util.function.BooleanSupplier;

import server.InstituteServer;

/**
 * Runs each test against the stand-in institute server on the port of base_url, with the
 * permissions granted as a user would at the prompt.
 */
@RunWith(RobolectricTestRunner.class)
public abstract class ServerTestBase {
    public static final String PARENT_MOBILE = "9876543210";
    public static final String STUDENT_MOBILE = "9123456780";

    protected InstituteServer server;
    protected Application app;

    @Before
    public void startServer() throws Exception {
        app = RuntimeEnvironment.getApplication();
        server = InstituteServer.start(Uri.parse(app.getString(R.string.base_url)).getPort());
        shadowOf(app).grantPermissions(android.Manifest.permission.READ_PHONE_STATE,
                android.Manifest.permission.READ_EXTERNAL_STORAGE,
                android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
    }

    @After
    public void stopServer() {
        server.stop();
    }

    /** Runs the main looper until the condition holds, as replies arrive from other threads. */
    public static void idleUntil(BooleanSupplier condition) {
        long end = System.currentTimeMillis() + 15000;
        while (!condition.getAsBoolean()) {
            if (System.currentTimeMillis() > end) {
                throw new AssertionError("timed out waiting on the main looper");
            }
            // time passes while waiting, for the delayed work of other threads (Picasso's batches)
            shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(10));
            try {
                Thread.sleep(10);
            } catch (InterruptedException e) {
                throw new RuntimeException(e);
            }
        }
    }

    /** The activity the given one started last, waiting for it. */
    public static Intent nextStarted(Activity activity) {
        idleUntil(() -> shadowOf(activity).peekNextStartedActivity() != null);
        return shadowOf(activity).getNextStartedActivity();
    }

    /** Taps a view once a second has passed, as the screens ignore taps in quick succession. */
    public static void tapLater(View view) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        view.performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    public static <T extends Activity> T start(Class<T> type, Intent intent) {
        ActivityController<T> controller = Robolectric.buildActivity(type, intent);
        return controller.setup().get();
    }

    /**
     * Logs in as a user does: the mobile number on the login screen (the switch for a student),
     * then the OTP from the server's SMS into the OTP screen. Returns the screen OTP opened.
     */
    public Intent logIn(String mobile, boolean student) {
        LoginActivity login = start(LoginActivity.class, new Intent(app, LoginActivity.class));
        if (student) {
            login.findViewById(R.id.tvSwitch1).performClick();
        }
        ((EditText) login.findViewById(R.id.mobile_number)).setText(mobile);
        tapLater(login.findViewById(R.id.registerUser));
        Intent otpIntent = nextStarted(login);
        OtpScreenActivity otp = start(OtpScreenActivity.class, otpIntent);
        ((EditText) otp.findViewById(R.id.edtOtp)).setText(server.lastOtp(mobile));
        return nextStarted(otp);
    }

    /** Logs in as the student, into the Dashboard. */
    public DashboardActivity studentDashboard() {
        Intent next = logIn(STUDENT_MOBILE, true);
        assertEquals(DashboardActivity.class.getName(), next.getComponent().getClassName());
        return start(DashboardActivity.class, next);
    }

    /** Logs in as the parent and taps the named child on the select-student screen. */
    public DashboardActivity parentDashboard(String studentName) {
        SelectStudentActivity select = start(SelectStudentActivity.class, logIn(PARENT_MOBILE, false));
        ExpandableListView institutes = select.findViewById(R.id.lvExp);
        for (int group = 0; group < institutes.getExpandableListAdapter().getGroupCount(); group++) {
            institutes.expandGroup(group);
            layOut(institutes);
            for (int i = 0; i < institutes.getChildCount(); i++) {
                TextView name = institutes.getChildAt(i).findViewById(R.id.tvStudentName);
                if (name != null && name.getText().toString().equals(studentName)) {
                    institutes.getChildAt(i).performClick();
                    return start(DashboardActivity.class, nextStarted(select));
                }
            }
        }
        throw new AssertionError("no student " + studentName);
    }

    public static void layOut(View view) {
        view.measure(View.MeasureSpec.makeMeasureSpec(1080, View.MeasureSpec.EXACTLY),
                View.MeasureSpec.makeMeasureSpec(1920, View.MeasureSpec.EXACTLY));
        view.layout(0, 0, 1080, 1920);
    }
}
