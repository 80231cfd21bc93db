/*
 * Shows that once the server drops a session, whether through the app's own logout or through a
 * Logout sent as from another phone, the next per-student request is refused with the
 * expired-session reply. The app must then show the new_session dialog, and its Ok must clear the
 * saved login and open Login in a fresh task.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.FeesStatementActivity;
import com.gallerex.cloudacademy.Activity.HolidaysActivity;
import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.Activity.TimeTableActivity;
import com.gallerex.cloudacademy.Activity.VideosActivity;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;

import org.junit.Test;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;
import java.util.HashMap;
import java.util.List;

/** Logging out, and a session the server has ended. */
public class SessionTest extends ServerTestBase {

    /**
     * One more second of looper time lets work the dashboard posted while opening run before the
     * test acts.
     */
    private DashboardActivity dashboard() {
        DashboardActivity dashboard = studentDashboard();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        return dashboard;
    }

    /** The user logs out on another phone: the server ends the session this one still holds. */
    private void endSessionElsewhere() {
        // A one-element array, since the callback lambda can capture only effectively final
        // locals.
        final boolean[] done = {false};
        APIClient client = new APIClient(app);
        client.setOnResponse((status, tag, response) -> done[0] = true);
        HashMap<String, String> params = new HashMap<>();
        // The server's Logout reads only student_id, so any imei ends the same session; values are
        // encrypted the way the server's field decoding expects.
        params.put("student_id", EncryptDecrypt.aesEnc_CBC("" + new PrefManager(app).getUserId()));
        params.put("imei", EncryptDecrypt.aesEnc_CBC("other-phone"));
        client.callPostRequest(params, "Logout");
        // Waits for any reply, successful or not.
        idleUntil(() -> done[0]);
    }

    /** The session dialog shows; Ok clears the session and opens Login. */
    private void assertSessionDialogLeadsToLogin(Activity activity) {
        String expired = app.getString(R.string.new_session);
        // Requests reply on other threads, so this polls until the latest dialog is showing with
        // exactly the new_session text.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null && ShadowAlertDialog.getLatestAlertDialog().isShowing()
                && expired.equals(shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString()));
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent login = shadowOf(activity).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), login.getComponent().getClassName());
        // Login starts a new task in place of the old one, so Back cannot return to its screens
        int newTask = Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK;
        // Masking with both flags checks that each one is set, whatever other flags Login's intent
        // carries.
        assertEquals(newTask, login.getFlags() & newTask);
        assertFalse(new PrefManager(app).getIsUserRegistered());
        assertEquals("", new PrefManager(app).getStudentID());
    }

    @Test
    public void logoutAsksThenClearsTheSessionAndOpensLogin() {
        DashboardActivity dashboard = dashboard();
        NavigationView drawer = dashboard.findViewById(R.id.leftNavigationView);
        drawer.getMenu().performIdentifierAction(R.id.menu_logout, 0);
        AlertDialog dialog = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals("Do you want to logout?", shadowOf(dialog).getMessage().toString());
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        // Polled, as the dashboard finishes only after the work set off by Ok has run.
        idleUntil(dashboard::isFinishing);
        assertEquals(LoginActivity.class.getName(), shadowOf(dashboard).getNextStartedActivity().getComponent().getClassName());
        assertFalse(new PrefManager(app).getIsUserRegistered());
        assertEquals("", new PrefManager(app).getStudentID());

        // the server has ended it too: a later request for the student is refused
        new PrefManager(app).setStudentID("1004");
        // After logout the app holds an empty student id; restoring the ids makes the Holidays
        // request name a known student, whose ended session the server then reports.
        new PrefManager(app).setInstituteId("101");
        assertSessionDialogLeadsToLogin(start(HolidaysActivity.class, new Intent(app, HolidaysActivity.class)));
    }

    @Test
    public void endedSessionOnATabShowsTheDialog() {
        DashboardActivity dashboard = dashboard();
        endSessionElsewhere();
        ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).setSelectedItemId(R.id.navigation_attendance);
        assertSessionDialogLeadsToLogin(dashboard);
    }

    @Test
    public void endedSessionOnAScreenShowsTheDialog() {
        // Each screen gets a fresh login, because the round before ended the session.
        for (Class<? extends Activity> screen : List.of(FeesStatementActivity.class, TimeTableActivity.class, VideosActivity.class)) {
            logIn(STUDENT_MOBILE, true);
            endSessionElsewhere();
            assertSessionDialogLeadsToLogin(start(screen, new Intent(app, screen)));
        }
    }
}
