/*
 * Starts the app as the launcher would and checks where SplashScreen sends it next. launch
 * resolves the launcher intent, starts the splash, advances the main looper three seconds so its
 * timer fires, and returns the next started intent. launchExpectingDialog first sets the installed
 * version code, so the version check ends in an alert dialog. Stored preferences choose between
 * login, student selection and the dashboard, and a notification extra sends the splash on to the
 * dashboard's notification tab.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Looper;
import android.widget.FrameLayout;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.LoginActivity;
import com.gallerex.cloudacademy.Activity.SelectStudentActivity;
import com.gallerex.cloudacademy.Activity.SplashScreen;
import com.gallerex.cloudacademy.Fragments.Notification;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowAlertDialog;

import java.time.Duration;

/** The app's start: SplashScreen from the launcher intent, routed by the stored state. */
public class LaunchTest extends ServerTestBase {

    private Intent launch() {
        // The intent the package manager resolves for the launcher entry, so the manifest's
        // launcher declaration is checked too.
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = start(SplashScreen.class, launcher);
        assertTrue(splash.findViewById(R.id.splash).isShown());
        // Three seconds on the main looper clock let the splash timer fire.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        return nextStarted(splash);
    }

    private AlertDialog launchExpectingDialog(int versionCode) {
        // Changes the installed version code the app reads before the splash starts; in the tests
        // below, 4 brings the optional update dialog and 2 the compulsory one.
        shadowOf(app.getPackageManager()).getInternalMutablePackageInfo(app.getPackageName()).versionCode = versionCode;
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = start(SplashScreen.class, launcher);
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // The dialog comes after the asynchronous version check, so the test waits for it.
        idleUntil(() -> ShadowAlertDialog.getLatestAlertDialog() != null);
        return ShadowAlertDialog.getLatestAlertDialog();
    }

    @Test
    public void launcherStartsSplashAndFreshInstallGoesToLogin() {
        assertEquals(LoginActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void splashLeftBeforeItsTimerChecksOnlyOnceBackAndOnce() throws Exception {
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        ActivityController<SplashScreen> controller = Robolectric.buildActivity(SplashScreen.class, launcher).setup();
        // Sent to the background before the timer's three seconds have passed.
        controller.pause().stop();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        // Real time for any background thread to post back, then its callbacks run; no next screen
        // may start while stopped.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());

        // back again, paused once more and back before the timer fires: one check, one next screen
        controller.restart().resume().pause().resume();
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(3));
        assertEquals(LoginActivity.class.getName(), nextStarted(controller.get()).getComponent().getClassName());
        // Waits again so a second, late start would be caught.
        Thread.sleep(500);
        shadowOf(Looper.getMainLooper()).idle();
        assertNull(shadowOf(controller.get()).getNextStartedActivity());
    }

    @Test
    public void registeredUserGoesToSelectStudentThenDashboardOnceChosen() {
        PrefManager prefs = new PrefManager(app);
        // Registered, with no institute status stored, leads to student selection.
        prefs.setIsUserRegistered(true);
        assertEquals(SelectStudentActivity.class.getName(), launch().getComponent().getClassName());
        // With the institute status stored too, a fresh splash goes to the dashboard.
        prefs.setInstituteStatus(true);
        assertEquals(DashboardActivity.class.getName(), launch().getComponent().getClassName());
    }

    @Test
    public void optionalUpdateAsksAndNoMovesOn() {
        AlertDialog dialog = launchExpectingDialog(4);
        assertEquals(app.getString(R.string.update_available_msg), shadowOf(dialog).getMessage().toString());
        // No dismisses the optional update and carries on to login.
        dialog.getButton(DialogInterface.BUTTON_NEGATIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        Intent next = shadowOf(app).getNextStartedActivity();
        assertEquals(LoginActivity.class.getName(), next.getComponent().getClassName());
    }

    @Test
    public void unsupportedVersionAsksForTheUpdate() {
        AlertDialog dialog = launchExpectingDialog(2);
        assertEquals(app.getString(R.string.compulsary_update_available_msg), shadowOf(dialog).getMessage().toString());
        // Yes starts an activity whose data is the download link.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals("http://localhost:8089/downloads/latest.apk",
                shadowOf(app).getNextStartedActivity().getData().toString());
    }

    @Test
    public void notificationOpensDashboardOnTheNotificationTab() {
        // Logged in as a student with a push token stored before the splash starts.
        logIn(STUDENT_MOBILE, true);
        new PrefManager(app).setGCMToken("push-token");
        Intent launcher = app.getPackageManager().getLaunchIntentForPackage(app.getPackageName());
        SplashScreen splash = start(SplashScreen.class, launcher.putExtra("nottype", "1"));
        // Read without idling, so the splash starts the dashboard at once when nottype is present,
        // passing it on as pushNotification.
        Intent next = shadowOf(splash).getNextStartedActivity();
        assertEquals("1", next.getStringExtra("pushNotification"));

        DashboardActivity dashboard = start(DashboardActivity.class, next);
        // Lets the dashboard act on the extra before the tab and fragment are checked.
        shadowOf(Looper.getMainLooper()).idle();
        BottomNavigationView navigation = dashboard.findViewById(R.id.navigation);
        assertEquals(R.id.navigation_notification, navigation.getSelectedItemId());
        assertTrue(dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container) instanceof Notification);
    }
}
