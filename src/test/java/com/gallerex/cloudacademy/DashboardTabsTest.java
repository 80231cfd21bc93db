/*
 * Drives DashboardActivity under Robolectric the way a user would. Each test opens the dashboard
 * as a student or through a parent's chosen student. It moves between tabs by bottom navigation,
 * drawer, home tiles, back and the top menu, then reads what the shown fragment renders. Every tap
 * first moves the shadow clock and then idles the main looper. Replies come from a background
 * thread, so awaitReply waits until the loading dialog closes before anything is read. setUp fixes
 * the server's today and real spinner selection, and tearDown clears both so no other test
 * inherits them.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.os.Looper;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.widget.PopupWindow;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.HolidaysActivity;
import com.gallerex.cloudacademy.Fragments.Attendance;
import com.gallerex.cloudacademy.Fragments.Details;
import com.gallerex.cloudacademy.Fragments.Home;
import com.gallerex.cloudacademy.Fragments.Notification;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.internal.NavigationMenuItemView;
import com.google.android.material.navigation.NavigationView;
import com.google.android.material.tabs.TabLayout;
import com.prolificinteractive.materialcalendarview.CalendarDay;
import com.prolificinteractive.materialcalendarview.MaterialCalendarView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowSystemClock;
import org.robolectric.shadows.ShadowToast;

import java.time.Duration;
import java.time.YearMonth;
import java.time.temporal.ChronoUnit;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

/**
 * The dashboard's tabs, reached as a user reaches them after logging in, against the stand-in
 * server's data, on a screen tall enough to show every row of the lists.
 */
@Config(qualifiers = "h2000dp")
public class DashboardTabsTest extends ServerTestBase {

    /**
     * Set by openAsStudent or openAsParent; every helper below reads it, so one of those must run
     * first in each test.
     */
    private DashboardActivity dashboard;

    @Before
    public void setUp() {
        // completed and upcoming tests are split on the server's today
        System.setProperty("server.today", "2026-12-17");
        // a spinner's selection is reported once, by the spinner itself, as on a device
        System.setProperty("robolectric.useRealSpinnerSelection", "true");
    }

    @After
    public void tearDown() {
        // System properties live for the whole JVM, so they are cleared here, which runs even when
        // a test fails.
        System.clearProperty("server.today");
        System.clearProperty("robolectric.useRealSpinnerSelection");
    }

    private void openAsStudent() {
        dashboard = studentDashboard();
        // Runs the main-thread work queued during startup before the test looks at the screen.
        idle();
    }

    /** Parent login, then the student tapped on SelectStudent. */
    private void openAsParent(String student) {
        dashboard = parentDashboard(student);
        idle();
    }

    private static void idle() {
        // Runs only tasks already due; anything posted with a delay waits until the clock moves.
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** A tap a while after the last one, so the screens' tap throttles let it through. */
    private static void tap(View view) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        view.performClick();
        idle();
    }

    private void drawer(int id) {
        NavigationView drawer = dashboard.findViewById(R.id.leftNavigationView);
        ((DrawerLayout) dashboard.findViewById(R.id.drawer_layout)).openDrawer(drawer);
        idle();
        // Menu rows are matched by the id of the MenuItem each one shows.
        tap(find(drawer, v -> v instanceof NavigationMenuItemView
                && ((NavigationMenuItemView) v).getItemData().getItemId() == id));
    }

    private void back() {
        // Back presses pass the same throttle as taps, so the clock moves first.
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        dashboard.onBackPressed();
        idle();
    }

    private Fragment shown() {
        // The fragment currently in the container is taken as the tab on screen.
        return dashboard.getSupportFragmentManager().findFragmentById(R.id.frame_container);
    }

    private String bar(int id) {
        return ((TextView) dashboard.findViewById(id)).getText().toString();
    }

    private static String text(View root, int id) {
        return ((TextView) root.findViewById(id)).getText().toString();
    }

    /** Waits until the loading dialog the tab showed for its request is gone. */
    private static void awaitReply() {
        // The condition also holds when no dialog was ever shown, so tabs that show none do not
        // block here.
        idleUntil(() -> ShadowDialog.getLatestDialog() == null || !ShadowDialog.getLatestDialog().isShowing());
    }

    private static View find(View view, java.util.function.Predicate<View> test) {
        // Depth-first in child order: the first match in that order wins, and null means nothing
        // matched.
        if (test.test(view)) {
            return view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                View found = find(((ViewGroup) view).getChildAt(i), test);
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static View withText(View root, String text) {
        // Matches the whole text exactly, so a row is found by its full name.
        return find(root, v -> v instanceof TextView && ((TextView) v).getText().toString().equals(text));
    }

    /** The texts of the shown views with this id under root, in screen order. */
    private static List<String> texts(View root, int id) {
        List<String> found = new ArrayList<>();
        // The predicate always answers false so find walks the whole tree, collecting texts as it
        // goes; isShown drops views that are hidden or under a hidden parent.
        find(root, v -> {
            if (v.getId() == id && v.isShown()) {
                found.add(((TextView) v).getText().toString());
            }
            return false;
        });
        return found;
    }

    /** The student of the top menu row whose check mark shows. */
    private static String checkedStudent(View rows) {
        // The name is read from the same row as the visible check mark.
        View check = find(rows, v -> v.getId() == R.id.ivCheck && v.isShown());
        return text((View) check.getParent(), R.id.tvStudName);
    }

    private void assertTab(Class<?> type, String title, int bottomId, int drawerIndex) {
        assertEquals(type, shown().getClass());
        assertEquals(title, bar(R.id.tvTitle));
        assertEquals(bottomId, ((BottomNavigationView) dashboard.findViewById(R.id.navigation)).getSelectedItemId());
        NavigationView drawer = dashboard.findViewById(R.id.leftNavigationView);
        // Drawer items are checked by position; the calls below use Home 0, Attendance 1, Tests 2,
        // Notifications 3 and Details 4.
        assertTrue(drawer.getMenu().getItem(drawerIndex).isChecked());
    }

    @Test
    public void drawerBottomTilesAndBackSwitchTabs() {
        openAsStudent();
        assertTab(Home.class, "Home", R.id.navigation_home, 0);
        assertEquals("Kabir Shah, Sunrise Coaching Classes", bar(R.id.tvSubTitle));
        // The toolbar's own title stays empty while tvTitle shows the tab name.
        assertTrue(TextUtils.isEmpty(((Toolbar) dashboard.findViewById(R.id.toolbar)).getTitle()));

        drawer(R.id.menu_attendance);
        assertTab(Attendance.class, "Attendance", R.id.navigation_attendance, 1);
        tap(dashboard.findViewById(R.id.navigation_notification));
        assertTab(Notification.class, "Notifications", R.id.navigation_notification, 3);
        drawer(R.id.menu_info);
        assertTab(Details.class, "Details", R.id.navigation_details, 4);
        tap(dashboard.findViewById(R.id.navigation_test));
        assertTab(com.gallerex.cloudacademy.Fragments.Test.class, "Tests", R.id.navigation_test, 2);

        // Back from any tab other than Home returns to Home, not to the tab opened before.
        back();
        assertTab(Home.class, "Home", R.id.navigation_home, 0);
        // Home's tiles open the same tab as the matching bottom item.
        tap(shown().getView().findViewById(R.id.tileAttendance));
        assertTab(Attendance.class, "Attendance", R.id.navigation_attendance, 1);
        back();
        tap(shown().getView().findViewById(R.id.tileDetails));
        assertTab(Details.class, "Details", R.id.navigation_details, 4);
        drawer(R.id.menu_home);
        assertTab(Home.class, "Home", R.id.navigation_home, 0);

        // Back on Home keeps Home on screen and asks to exit with a dialog.
        back();
        assertEquals(Home.class, shown().getClass());
        assertEquals(dashboard.getString(R.string.exit_popup),
                shadowOf(ShadowAlertDialog.getLatestAlertDialog()).getMessage().toString());
    }

    @Test
    public void topMenuListsThePairsAndSwitchesTheStudent() {
        openAsParent("Aarav Mehta");
        tap(dashboard.findViewById(R.id.navigation_details));
        awaitReply();
        // Only the chosen student's name appears, not the parent's other students.
        assertEquals(Arrays.asList("Aarav Mehta"), texts(shown().getView(), R.id.tvStudentName));

        tap(dashboard.findViewById(R.id.ivTopMenuDrawer));
        PopupWindow menu = shadowOf(app).getLatestPopupWindow();
        assertTrue(menu.isShowing());
        View rows = menu.getContentView();
        // Rows list each of the parent's student and institute pairs; the institute list lines up
        // with them row by row, repeats included.
        assertEquals(Arrays.asList("Aarav Mehta", "Diya Mehta", "Ishaan Mehta"), texts(rows, R.id.tvStudName));
        assertEquals(Arrays.asList("Sunrise Coaching Classes", "Sunrise Coaching Classes", "Bright Minds Academy"),
                texts(rows, R.id.tvInstName));
        // The check mark starts on the student picked at login.
        assertEquals("Aarav Mehta", checkedStudent(rows));

        // the current student's row changes nothing
        tap(withText(rows, "Aarav Mehta"));
        // The menu stays open and the subtitle is unchanged.
        assertTrue(menu.isShowing());
        assertEquals("Aarav Mehta, Sunrise Coaching Classes", bar(R.id.tvSubTitle));

        tap(withText(rows, "Ishaan Mehta"));
        // Advances the looper a second so work the tap posted with a delay runs before waiting on
        // the reply.
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReply();
        assertFalse(menu.isShowing());
        assertEquals("Ishaan Mehta, Bright Minds Academy", bar(R.id.tvSubTitle));
        // Switching students keeps the same tab and refills it with the new student's details.
        assertEquals(Details.class, shown().getClass());
        assertEquals(Arrays.asList("Ishaan Mehta"), texts(shown().getView(), R.id.tvStudentName));
        ((TabLayout) shown().getView().findViewById(R.id.tabsLayout)).getTabAt(1).select();
        idle();
        // The institute page follows the switch too.
        assertEquals(Arrays.asList("Bright Minds Academy"), texts(shown().getView(), R.id.tvInstituteName));

        tap(dashboard.findViewById(R.id.ivTopMenuDrawer));
        // The check mark moves to the student just picked.
        assertEquals("Ishaan Mehta", checkedStudent(menu.getContentView()));

        // the stored student id beside another institute: that student's own row still switches
        new PrefManager(app).setStudentID("1001");
        tap(withText(menu.getContentView(), "Aarav Mehta"));
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofSeconds(1));
        awaitReply();
        assertEquals("Aarav Mehta, Sunrise Coaching Classes", bar(R.id.tvSubTitle));
    }

    @Test
    public void notificationsListTheStudentsOwn() {
        openAsParent("Aarav Mehta");
        tap(dashboard.findViewById(R.id.navigation_notification));
        awaitReply();
        View tab = shown().getView();
        // Rows use the platform's two-line ids: text1 holds the title, and text2 holds the date
        // and message joined by a newline.
        assertEquals(Arrays.asList("Holiday", "Fee Reminder", "Test Schedule"), texts(tab, android.R.id.text1));
        assertEquals("16/12/2026\nThe institute stays closed on 25/12/2026 for Christmas.",
                texts(tab, android.R.id.text2).get(0));
    }

    /** Moves the calendar month by month to the given one, as the arrows do, each reply awaited. */
    private static void showMonth(MaterialCalendarView calendar, YearMonth month) {
        CalendarDay shown = calendar.getCurrentDate();
        // CalendarDay months count from 0 here, hence the +1 before comparing with YearMonth;
        // steps is negative for an earlier month.
        long steps = ChronoUnit.MONTHS.between(YearMonth.of(shown.getYear(), shown.getMonth() + 1), month);
        // Long.signum moves i toward steps in either direction; with steps 0 the loop does not
        // run.
        for (long i = 0; i != steps; i += Long.signum(steps)) {
            // Month changes are throttled as well, so a second passes before each arrow.
            ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
            if (steps < 0) {
                calendar.goToPrevious();
            } else {
                calendar.goToNext();
            }
            idle();
            awaitReply();
        }
    }

    private List<String> counts() {
        View tab = shown().getView();
        return Arrays.asList(text(tab, R.id.tvPresentDays), text(tab, R.id.tvHolidays),
                text(tab, R.id.tvAbsentDays), text(tab, R.id.tvBatchDays));
    }

    @Test
    public void attendanceMonthsAndHolidays() {
        openAsStudent();
        tap(dashboard.findViewById(R.id.navigation_attendance));
        awaitReply();
        MaterialCalendarView calendar = shown().getView().findViewById(R.id.calendarView);
        showMonth(calendar, YearMonth.of(2026, 11));
        // Counts read as present, holidays, absent, then the batch's weekday codes.
        assertEquals(Arrays.asList("12", "2", "0", "Mo,We,Fr"), counts());
        showMonth(calendar, YearMonth.of(2026, 10));
        assertEquals(Arrays.asList("10", "2", "2", "Mo,We,Fr"), counts());
        // the batch-day dots: Friday 2 October, not Thursday 1 October
        Attendance.BatchDayDecorator dots = ((Attendance) shown()).new BatchDayDecorator();
        // CalendarDay months count from 0, so index 9 is the tenth month.
        assertTrue(dots.shouldDecorate(CalendarDay.from(2026, 9, 2)));
        assertFalse(dots.shouldDecorate(CalendarDay.from(2026, 9, 1)));

        tap(shown().getView().findViewById(R.id.tvSeeAllHolidays));
        // a month changed right after the tap is fetched all the same
        calendar.goToPrevious();
        idle();
        awaitReply();
        // Holidays read 1 here against 2 for the month after, so the counts are the earlier
        // month's.
        assertEquals(Arrays.asList("12", "1", "0", "Mo,We,Fr"), counts());
        // Robolectric does not launch activities from startActivity, so the queued intent is
        // started by hand.
        HolidaysActivity holidays = start(HolidaysActivity.class, nextStarted(dashboard));
        awaitReply();
        View list = holidays.findViewById(R.id.recycler_holidays);
        // The repeated title shows that each holiday row is listed, not each distinct title.
        assertEquals(Arrays.asList("Ganesh Chaturthi", "Gandhi Jayanti", "Dussehra", "Diwali Break", "Diwali Break",
                "Christmas"), texts(list, R.id.tvHolidayTitle));
        // Holiday dates show as dd/MM/yyyy.
        assertEquals("14/09/2026", texts(list, R.id.tvHolidayDate).get(0));

        // A month after the current one is refused with a toast.
        showMonth(calendar, YearMonth.now().plusMonths(1));
        assertEquals(app.getString(R.string.future_date_restrict), ShadowToast.getTextOfLatestToast());
        ShadowSystemClock.advanceBy(Duration.ofSeconds(1));
        idle();
        // The counts drop to zero while the batch days stay.
        assertEquals(Arrays.asList("0", "0", "0", "Mo,We,Fr"), counts());
    }

    @Test
    public void instituteWithoutHolidaysShowsTheLabel() {
        openAsParent("Ishaan Mehta");
        tap(dashboard.findViewById(R.id.navigation_attendance));
        awaitReply();
        tap(shown().getView().findViewById(R.id.tvSeeAllHolidays));
        HolidaysActivity holidays = start(HolidaysActivity.class, nextStarted(dashboard));
        awaitReply();
        // With no holidays, the label shows and the list stays hidden.
        assertTrue(holidays.findViewById(R.id.tvLabel).isShown());
        assertEquals(app.getString(R.string.no_holidays), text(holidays.findViewById(android.R.id.content), R.id.tvLabel));
        assertFalse(holidays.findViewById(R.id.recycler_holidays).isShown());
    }

    @Test
    public void dayDetailsListEachBatchWithItsStatus() {
        openAsParent("Aarav Mehta");
        tap(dashboard.findViewById(R.id.navigation_attendance));
        awaitReply();
        Attendance tab = (Attendance) shown();
        // The calendar selects no days, so the test opens a day's details by calling
        // getAttendanceDetails itself.
        assertEquals(MaterialCalendarView.SELECTION_MODE_NONE,
                ((MaterialCalendarView) tab.getView().findViewById(R.id.calendarView)).getSelectionMode());
        tab.getAttendanceDetails(2026, 12, 7);
        // Waits for the details dialog by its type, since a loading dialog can be the latest one
        // before it.
        idleUntil(() -> ShadowDialog.getLatestDialog() instanceof androidx.appcompat.app.AlertDialog);
        Dialog dialog = ShadowDialog.getLatestDialog();
        idle();
        // One row per batch of that day, each with its status.
        View rows = dialog.findViewById(R.id.notificationRV);
        assertEquals(Arrays.asList("Maths XII"), texts(rows, R.id.tvBatchName));
        assertEquals(Arrays.asList("Absent"), texts(rows, R.id.tvBatchStatus));
    }

    private void select(int spinnerId, int position) {
        ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
        ((Spinner) shown().getView().findViewById(spinnerId)).setSelection(position);
        idle();
        awaitReply();
    }

    @Test
    public void testsTabFiltersAndUpcoming() {
        openAsParent("Aarav Mehta");
        tap(dashboard.findViewById(R.id.navigation_test));
        awaitReply();
        View tab = shown().getView();
        // The count line joins the number with fixed wording, even for a single test.
        assertEquals("5 Tests completed", text(tab, R.id.tvTestsCount));
        assertEquals(Arrays.asList("Calculus Test", "Mid-Term Physics", "Trigonometry Test", "Kinematics Quiz",
                "Algebra Unit Test"), texts(tab, R.id.tvTestName));

        Spinner months = tab.findViewById(R.id.spFilter);
        // An entry is read through the adapter's getView, since a closed spinner shows only its
        // selection.
        assertEquals(5, months.getCount());
        assertEquals("November 2026", text(months.getAdapter().getView(2, null, months), R.id.tvSpinnerText));
        select(R.id.spFilter, 2);
        assertEquals("1 Tests completed", text(tab, R.id.tvTestsCount));
        assertEquals(Arrays.asList("Mid-Term Physics"), texts(tab, R.id.tvTestName));
        select(R.id.spResultFilter, 2);
        // A filter pair with no match shows its own message and hides the list.
        assertEquals(app.getString(R.string.no_completed_test_failed), text(tab, R.id.tvMessage));
        assertFalse(tab.findViewById(R.id.recycler_plans).isShown());

        // The two spinners combine: the result filter keeps its last choice while the month filter
        // changes.
        select(R.id.spFilter, 0);
        assertEquals(Arrays.asList("Kinematics Quiz"), texts(tab, R.id.tvTestName));
        select(R.id.spResultFilter, 1);
        assertEquals(Arrays.asList("Mid-Term Physics", "Algebra Unit Test"), texts(tab, R.id.tvTestName));
        select(R.id.spResultFilter, 3);
        assertEquals(Arrays.asList("Trigonometry Test"), texts(tab, R.id.tvTestName));
        select(R.id.spResultFilter, 4);
        assertEquals(Arrays.asList("Calculus Test"), texts(tab, R.id.tvTestName));

        // Upcoming swaps both the list and the count wording, through a new request.
        tap(tab.findViewById(R.id.btn_upcoming));
        awaitReply();
        assertEquals("3 Upcoming tests", text(tab, R.id.tvTestsCount));
        assertEquals(Arrays.asList("Probability Test", "Pre-Board Physics", "Pre-Board Maths"),
                texts(tab, R.id.tvTestName));
    }

    @Test
    public void studentWithoutTestsOrNotificationsSeesTheMessages() {
        openAsParent("Ishaan Mehta");
        tap(dashboard.findViewById(R.id.navigation_test));
        awaitReply();
        // With nothing to list, each tab shows a message in tvMessage.
        assertEquals(app.getString(R.string.no_completed_test), text(shown().getView(), R.id.tvMessage));
        assertTrue(shown().getView().findViewById(R.id.tvMessage).isShown());
        tap(shown().getView().findViewById(R.id.btn_upcoming));
        awaitReply();
        // The upcoming view has its own empty message.
        assertEquals(app.getString(R.string.no_upcoming_test), text(shown().getView(), R.id.tvMessage));

        tap(dashboard.findViewById(R.id.navigation_notification));
        awaitReply();
        assertTrue(shown().getView().findViewById(R.id.tvMessage).isShown());
        assertEquals(app.getString(R.string.no_notifications), text(shown().getView(), R.id.tvMessage));
    }

    @Test
    public void detailsShowTheStudentAndTheInstitute() {
        openAsStudent();
        tap(dashboard.findViewById(R.id.navigation_details));
        awaitReply();
        // One more idle lets the details pages fill in after the reply is handled.
        idle();
        View tab = shown().getView();
        assertEquals(Arrays.asList("Kabir Shah"), texts(tab, R.id.tvStudentName));
        assertEquals(Arrays.asList("Sunita Shah"), texts(tab, R.id.tvParentName));
        assertEquals(Arrays.asList("9123456780"), texts(tab, R.id.tvStudentMobile));
        assertEquals(Arrays.asList("kabir.shah@mail.example"), texts(tab, R.id.tvStudentEmail));
        assertEquals(Arrays.asList("7 Shivaji Nagar, Pune 411005"), texts(tab, R.id.tvStudentAddress));

        ((TabLayout) tab.findViewById(R.id.tabsLayout)).getTabAt(1).select();
        idle();
        assertEquals(Arrays.asList("Sunrise Coaching Classes"), texts(tab, R.id.tvInstituteName));
        assertEquals(Arrays.asList("Anil Deshpande"), texts(tab, R.id.tvContactPerson));
        assertEquals(Arrays.asList("9822012345"), texts(tab, R.id.tvContactNo));
        assertEquals(Arrays.asList("office@sunrisecoaching.example"), texts(tab, R.id.tvEmailId));
        assertEquals(Arrays.asList("12 Station Road, Pune 411001"), texts(tab, R.id.tvAddress));
    }

    @Test
    public void aTabsLateReplyAfterTheUserLeftIsDropped() throws Exception {
        openAsStudent();
        for (int id : new int[] {R.id.navigation_attendance, R.id.navigation_test, R.id.navigation_notification,
                R.id.navigation_details}) {
            // A separate Dashboard from the same intent, so the one opened above stays untouched.
            ActivityController<DashboardActivity> left =
                    Robolectric.buildActivity(DashboardActivity.class, dashboard.getIntent()).setup();
            idle();
            awaitReply();
            // the tab is chosen and the Dashboard closed before its reply comes
            ShadowSystemClock.advanceBy(Duration.ofSeconds(2));
            // Clicked directly rather than through tap, so nothing idles between the click and the
            // teardown.
            left.get().findViewById(id).performClick();
            // The activity is destroyed while the tab's request is still out.
            left.pause().stop().destroy();
            // A real sleep gives the background request thread time to post its reply.
            Thread.sleep(500);
            // Running the posted reply after destroy must not throw; that is this test's only
            // check.
            idle();
        }
    }
}
