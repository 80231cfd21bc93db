/*
 * Drives the screens reached from the Dashboard's navigation drawer under Robolectric and checks
 * what each shows for the data the test server returns. openFromDrawer runs a drawer entry, checks
 * which activity its intent names and starts it. rows, entries, text and shown then read the
 * laid-out views, while choose and idleUntil let asynchronous loads and selections land on the
 * main looper before each assertion. For each test, a ProxySelector sends only requests for the
 * YouTube thumbnail host to the server's port and records their URLs, and the saved default
 * selector is put back afterwards. The player tests move playback on in exact steps by advancing
 * the paused main looper's clock with idleFor.
 */
package com.gallerex.cloudacademy;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.graphics.Matrix;
import android.os.Looper;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.SeekBar;
import android.widget.Spinner;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.Activity.FeesStatementActivity;
import com.gallerex.cloudacademy.Activity.HomeWork;
import com.gallerex.cloudacademy.Activity.TimeTableActivity;
import com.gallerex.cloudacademy.Activity.VideoPlayActivity;
import com.gallerex.cloudacademy.Activity.VideosActivity;
import com.gallerex.cloudacademy.components.TouchImageView;
import com.google.android.material.navigation.NavigationView;

import org.junit.After;
import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowToast;

import java.io.IOException;
import java.net.InetSocketAddress;
import java.net.Proxy;
import java.net.ProxySelector;
import java.net.SocketAddress;
import java.net.URI;
import java.time.Duration;
import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.CopyOnWriteArrayList;

/**
 * The screens the Dashboard's drawer opens (fees statement, homework, time table, videos) and the
 * video player the videos open, against the stand-in server's data.
 */
public class DrawerScreensTest extends ServerTestBase {

    /**
     * The thumbnail URLs asked for (in any test: Picasso keeps what it loaded in memory), as
     * YouTube's thumbnail host is routed to the stand-in server.
     */
    private static final List<String> thumbnails = new CopyOnWriteArrayList<>();
    /**
     * The default selector found before each test, kept so restoreProxies can put it back;
     * setDefault is JVM-wide and would otherwise leak into later tests.
     */
    private ProxySelector system;

    @Before
    public void routeThumbnails() {
        system = ProxySelector.getDefault();
        // Each URI's host is checked: other hosts go direct, and only the thumbnail host is
        // recorded and sent through an HTTP proxy at the server's port, so the image request
        // reaches the local server with its full URL.
        ProxySelector.setDefault(new ProxySelector() {
            @Override
            public List<Proxy> select(URI uri) {
                if (!"img.youtube.com".equals(uri.getHost())) {
                    return List.of(Proxy.NO_PROXY);
                }
                thumbnails.add(uri.toString());
                return List.of(new Proxy(Proxy.Type.HTTP, new InetSocketAddress("localhost", server.port())));
            }

            // Nothing is done when a proxied connection fails.
            @Override
            public void connectFailed(URI uri, SocketAddress address, IOException e) {
            }
        });
    }

    @After
    public void restoreProxies() {
        ProxySelector.setDefault(system);
    }

    /**
     * Advances the main looper's clock by the given time and runs every task falling due on the
     * way, so timers and playback updates fire as if that much time had passed.
     */
    private static void idleFor(long millis) {
        shadowOf(Looper.getMainLooper()).idleFor(Duration.ofMillis(millis));
    }

    /** Taps the drawer entry and starts the screen the Dashboard opened. */
    private <T extends Activity> T openFromDrawer(DashboardActivity dashboard, int itemId, Class<T> type) {
        // Lets one second of the Dashboard's queued main-looper work run before the entry is used.
        idleFor(1000);
        NavigationView drawer = dashboard.findViewById(R.id.leftNavigationView);
        // Runs the menu item's action as selecting it would, without opening the drawer first.
        drawer.getMenu().performIdentifierAction(itemId, 0);
        Intent next = nextStarted(dashboard);
        // Fails here if the entry started a different screen than the one asked for.
        assertEquals(type.getName(), next.getComponent().getClassName());
        return start(type, next);
    }

    /** For each row shown, the texts of the views with the given ids joined by "|". */
    private static List<String> rows(RecyclerView list, int... ids) {
        // Laid out first so the visible rows exist as child views; only the rows the list actually
        // shows are read, not every adapter item.
        layOut(list);
        List<String> rows = new ArrayList<>();
        for (int i = 0; i < list.getChildCount(); i++) {
            StringBuilder row = new StringBuilder();
            for (int id : ids) {
                TextView text = list.getChildAt(i).findViewById(id);
                // The separator goes only between fields, so tvDate, tvBatchName and tvAmount give
                // a row such as 06/11/2026|Physics XII|1800.50.
                row.append(row.length() > 0 ? "|" : "").append(text.getText());
            }
            rows.add(row.toString());
        }
        return rows;
    }

    private static String text(Activity activity, int id) {
        return ((TextView) activity.findViewById(id)).getText().toString();
    }

    private static boolean shown(Activity activity, int id) {
        // Only VISIBLE counts: INVISIBLE and GONE both read as not shown, and unlike isShown the
        // parents' visibility is not checked.
        return activity.findViewById(id).getVisibility() == View.VISIBLE;
    }

    /** The spinner's entries as its dropdown shows them. */
    private static List<String> entries(Spinner spinner) {
        List<String> names = new ArrayList<>();
        for (int i = 0; i < spinner.getCount(); i++) {
            // A fresh dropdown view per position, with no view to recycle, read from the adapter
            // rather than from the spinner's selected view.
            View view = spinner.getAdapter().getDropDownView(i, null, spinner);
            names.add(((TextView) view.findViewById(R.id.text1)).getText().toString());
        }
        return names;
    }

    /** Picks the entry as the spinner's dropdown does, and lets the selection reach the listener. */
    private static void choose(Spinner spinner, int position) {
        // Queued callbacks run first, so an earlier pending selection cannot be delivered after
        // this one.
        shadowOf(Looper.getMainLooper()).idle();
        spinner.setSelection(position);
        // The item-selected callback comes through the main looper, so the screen reacts to the
        // choice only after this idle.
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static int drawableRes(ImageView view) {
        // Robolectric records which resource each drawable was created from, so icons are compared
        // by resource id.
        return shadowOf(view.getDrawable()).getCreatedFromResId();
    }

    @Test
    public void feesStatementShowsRowsExactTotalAndBatchFilter() {
        FeesStatementActivity fees = openFromDrawer(parentDashboard("Aarav Mehta"), R.id.menu_feesstatement,
                FeesStatementActivity.class);
        RecyclerView rows = fees.findViewById(R.id.rvStatement);
        // The statement loads asynchronously, so the test waits until the list has an adapter.
        idleUntil(() -> rows.getAdapter() != null);
        assertEquals(List.of("06/11/2026|Physics XII|1800.50", "05/10/2026|Maths XII|1500.75",
                "05/09/2026|Maths XII|1500.75", "05/09/2026|Physics XII|1800.00"),
                rows(rows, R.id.tvDate, R.id.tvBatchName, R.id.tvAmount));
        // The paise count too: 1800.50 + 1500.75 + 1500.75 + 1800.00, not 6600
        assertEquals("Total Rs. 6602.00", text(fees, R.id.tvTotalAmount));

        Spinner batches = fees.findViewById(R.id.spBatches);
        assertEquals(List.of("All", "Maths XII", "Physics XII"), entries(batches));
        // Position 1 is Maths XII: 1500.75 + 1500.75 = 3001.50.
        choose(batches, 1);
        assertEquals(List.of("05/10/2026|Maths XII|1500.75", "05/09/2026|Maths XII|1500.75"),
                rows(rows, R.id.tvDate, R.id.tvBatchName, R.id.tvAmount));
        assertEquals("Total Rs. 3001.50", text(fees, R.id.tvTotalAmount));
        // Position 2 is Physics XII: 1800.50 + 1800.00 = 3600.50.
        choose(batches, 2);
        assertEquals(List.of("06/11/2026|Physics XII", "05/09/2026|Physics XII"),
                rows(rows, R.id.tvDate, R.id.tvBatchName));
        assertEquals("Total Rs. 3600.50", text(fees, R.id.tvTotalAmount));
        // Going back to All undoes the filter rather than adding to it: four rows and 6602.00
        // again.
        choose(batches, 0);
        assertEquals(4, rows(rows, R.id.tvDate).size());
        assertEquals("Total Rs. 6602.00", text(fees, R.id.tvTotalAmount));
        // tvLabel is the no-details message, which stays hidden while there are rows.
        assertFalse(shown(fees, R.id.tvLabel));
    }

    @Test
    public void homeworkShowsRowsBatchDropdownAndSearch() {
        HomeWork homework = openFromDrawer(parentDashboard("Aarav Mehta"), R.id.menu_homework, HomeWork.class);
        RecyclerView rows = homework.findViewById(R.id.homeWork);
        idleUntil(() -> rows.getAdapter() != null);
        // The three homework rows in the order the screen lists them, latest date first.
        assertEquals(List.of(
                "Laws of Motion Problems|Physics XII|15/12/2026|Numericals 1 to 10 from chapter 5.",
                "Integration Practice Set|Maths XII|10/12/2026|Complete the attached practice set before Friday.",
                "Quadratic Equations Worksheet|Maths XII|03/12/2026|Solve exercise 4.2, questions 1 to 15."),
                rows(rows, R.id.tvHomeWorkTitle, R.id.tvBatchName, R.id.tvDate, R.id.tvNotes));

        Spinner batches = homework.findViewById(R.id.spinerBatches);
        assertEquals(List.of("All", "Maths XII", "Physics XII"), entries(batches));
        // Maths XII keeps its two homework rows.
        choose(batches, 1);
        assertEquals(List.of("Integration Practice Set", "Quadratic Equations Worksheet"),
                rows(rows, R.id.tvHomeWorkTitle));

        EditText search = homework.findViewById(R.id.edtSearch);
        assertFalse(shown(homework, R.id.ivCleareText));
        // The search narrows inside the chosen batch: of the two Maths XII rows only one matches
        // Quadratic.
        search.setText("Quadratic");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Quadratic Equations Worksheet"), rows(rows, R.id.tvHomeWorkTitle));
        assertTrue(shown(homework, R.id.ivCleareText));
        // Clearing the search brings back both Maths XII rows, so the batch filter outlives the
        // cleared text.
        homework.findViewById(R.id.ivCleareText).performClick();
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        assertEquals("", search.getText().toString());
        assertFalse(shown(homework, R.id.ivCleareText));

        // All, with an empty search, shows all three rows again.
        choose(batches, 0);
        assertEquals(3, rows(rows, R.id.tvHomeWorkTitle).size());
    }

    @Test
    public void timeTableLoadsTheBatchImageAndZoomsItInThePopup() {
        TimeTableActivity timeTable = openFromDrawer(parentDashboard("Aarav Mehta"), R.id.menu_timetable,
                TimeTableActivity.class);
        Spinner batches = timeTable.findViewById(R.id.batches);
        idleUntil(() -> batches.getAdapter() != null);
        assertEquals(List.of("Select Batch", "Maths XII", "Physics XII"), entries(batches));
        // The first real batch is selected on its own, past the Select Batch prompt at position 0.
        assertEquals(1, batches.getSelectedItemPosition());
        ImageView image = timeTable.findViewById(R.id.ivTimeTable);
        // The image has loaded once a drawable is set and the progress bar is no longer visible.
        idleUntil(() -> image.getDrawable() != null && !shown(timeTable, R.id.progressBar));
        assertTrue(image.isShown());
        assertFalse(shown(timeTable, R.id.tvLabelNoTimeTable));

        image.performClick();
        // Robolectric keeps the latest popup the app showed; tapping the image opens it for the
        // same batch.
        PopupWindow popup = shadowOf(app).getLatestPopupWindow();
        assertTrue(popup.isShowing());
        View content = popup.getContentView();
        assertEquals("Maths XII", ((TextView) content.findViewById(R.id.tvBatchName)).getText().toString());
        TouchImageView zoom = content.findViewById(R.id.ivTimeTablePopUp);
        // The popup loads its own copy of the image, done once progressBar1 is GONE.
        idleUntil(() -> zoom.getDrawable() != null && content.findViewById(R.id.progressBar1).getVisibility() == View.GONE);
        // Laid out so the zoom view has a size before its starting scale is read.
        layOut(content);
        float before = scale(zoom);
        pinchOut(zoom);
        // The fingers end about 850 / 280, roughly 3 times, further apart, so more than double the
        // starting scale shows the pinch zoomed in.
        assertTrue(scale(zoom) > 2 * before);
    }

    private static float scale(ImageView view) {
        // MSCALE_X of the 3x3 image matrix is the horizontal zoom factor.
        float[] values = new float[9];
        view.getImageMatrix().getValues(values);
        return values[Matrix.MSCALE_X];
    }

    /** Two fingers put down 280 px apart and spread to 850 px apart. */
    private static void pinchOut(View view) {
        long t = SystemClock.uptimeMillis();
        // Puts pointer index 1 into the action's index bits, so POINTER_DOWN and POINTER_UP refer
        // to the second finger.
        int second = 1 << MotionEvent.ACTION_POINTER_INDEX_SHIFT;
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_DOWN, 400, 400));
        // 400,400 and 600,600 are 200 px apart on each axis, about 283 px on the diagonal.
        view.dispatchTouchEvent(touch(t, MotionEvent.ACTION_POINTER_DOWN | second, 400, 400, 600, 600));
        // Ten moves 10 ms apart push each finger 20 px further out per axis per step, reaching
        // 200,200 and 800,800 at step 10.
        for (int step = 1; step <= 10; step++) {
            int d = 20 * step;
            view.dispatchTouchEvent(touch(t + 10 * step, MotionEvent.ACTION_MOVE, 400 - d, 400 - d, 600 + d, 600 + d));
        }
        // The second finger lifts first, then the first finger's UP ends the gesture.
        view.dispatchTouchEvent(touch(t + 110, MotionEvent.ACTION_POINTER_UP | second, 200, 200, 800, 800));
        view.dispatchTouchEvent(touch(t + 120, MotionEvent.ACTION_UP, 200, 200));
    }

    private static MotionEvent touch(long time, int action, float... xy) {
        // xy holds one x,y pair per finger, and each pointer's id is its index 0, 1 and so on.
        int count = xy.length / 2;
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = i;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = xy[2 * i];
            coords[i].y = xy[2 * i + 1];
            coords[i].pressure = 1;
            coords[i].size = 1;
        }
        // Marked as a finger on a touchscreen source, with pressure and size 1, the fields touch
        // gesture handling reads.
        return MotionEvent.obtain(time, time, action, count, properties, coords, 0, 0, 1, 1, 0, 0,
                InputDevice.SOURCE_TOUCHSCREEN, 0);
    }

    @Test
    public void videosListTheChosenBatchWithThumbnailsAndOpenThePlayer() {
        VideosActivity videos = openFromDrawer(parentDashboard("Aarav Mehta"), R.id.menu_videos,
                VideosActivity.class);
        Spinner batches = videos.findViewById(R.id.batches);
        RecyclerView rows = videos.findViewById(R.id.rvVideos);
        // The video list loads asynchronously, filled for the batch selected at start.
        idleUntil(() -> rows.getAdapter() != null);
        assertEquals(List.of("Select Batch", "Maths XII", "Physics XII"), entries(batches));
        assertEquals(List.of("Quadratic Equations in 20 Minutes|Lecture", "Integration by Parts|Revision"),
                rows(rows, R.id.tvTitle, R.id.tvDescription));
        // Thumbnails load asynchronously; both rows' images must be set before the recorded URLs
        // are checked.
        idleUntil(() -> ((ImageView) rows.getChildAt(0).findViewById(R.id.imgVideo)).getDrawable() != null
                && ((ImageView) rows.getChildAt(1).findViewById(R.id.imgVideo)).getDrawable() != null);
        // Each URL carries its video id as /vi/<id>/0.jpg, and containsAll lets the list hold
        // other requests too.
        assertTrue(thumbnails.containsAll(List.of("http://img.youtube.com/vi/qEq20MinA1b/0.jpg",
                "http://img.youtube.com/vi/IntByPrts9x/0.jpg")));

        // Position 2, Physics XII, has a single video.
        choose(batches, 2);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Newton's Laws Explained|Lecture"), rows(rows, R.id.tvTitle, R.id.tvDescription));
        rows.getChildAt(0).performClick();
        Intent play = shadowOf(app).getNextStartedActivity();
        assertEquals(VideoPlayActivity.class.getName(), play.getComponent().getClassName());
        // The player gets the bare video id under videoURL.
        assertEquals("NwtLaws3kQz", play.getStringExtra("videoURL"));
    }

    /** Starts the player the way the student's first video row opens it. */
    private ActivityController<VideoPlayActivity> playFirstVideo() {
        // Opened from the student's own dashboard rather than a parent's.
        VideosActivity videos = openFromDrawer(studentDashboard(), R.id.menu_videos, VideosActivity.class);
        RecyclerView rows = videos.findViewById(R.id.rvVideos);
        idleUntil(() -> rows.getAdapter() != null);
        // Laid out so row 0 exists to be clicked.
        layOut(rows);
        rows.getChildAt(0).performClick();
        // setup takes the player through create, start and resume, as a launch would.
        ActivityController<VideoPlayActivity> controller =
                Robolectric.buildActivity(VideoPlayActivity.class, shadowOf(app).getNextStartedActivity()).setup();
        // The stand-in player initializes and starts the clip (2:00 long) on the main looper
        shadowOf(Looper.getMainLooper()).idle();
        return controller;
    }

    /** Drags the seek bar's thumb from its start to the given fraction of its track. */
    private static void drag(SeekBar bar, float fraction) {
        // The touches run along the bar's vertical middle.
        float y = bar.getHeight() / 2f;
        // The track is the width less both paddings, so fraction 0.5 lands halfway along it.
        float x = bar.getPaddingLeft() + (bar.getWidth() - bar.getPaddingLeft() - bar.getPaddingRight()) * fraction;
        long t = SystemClock.uptimeMillis();
        // Down at the start of the track, then a move and an up at the target, 50 ms apart.
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, bar.getPaddingLeft(), y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 50, MotionEvent.ACTION_MOVE, x, y, 0));
        bar.dispatchTouchEvent(MotionEvent.obtain(t, t + 100, MotionEvent.ACTION_UP, x, y, 0));
    }

    @Test
    public void videoPlayFollowsThePlayerAndSwitchesScreenSize() {
        ActivityController<VideoPlayActivity> controller = playFirstVideo();
        VideoPlayActivity player = controller.get();
        ImageView playPause = player.findViewById(R.id.play_video);
        SeekBar seekBar = player.findViewById(R.id.video_seekbar);
        // Playback starts by itself, so the button shows pause.
        assertEquals(R.drawable.ic_pause, drawableRes(playPause));
        // Whole seconds left: 2:00 less the 30 s played (and the few ms the frames move the clock on)
        idleFor(30000);
        String left = text(player, R.id.play_time);
        assertTrue(left, left.matches("01:(29|30)"));
        // 30 s of a 120 s clip is 25 percent.
        assertEquals(25, seekBar.getProgress());

        // The tap pauses playback, so ten more seconds leave the time and icon unchanged.
        playPause.performClick();
        idleFor(10000);
        assertEquals(R.drawable.ic_play, drawableRes(playPause));
        assertEquals(left, text(player, R.id.play_time));
        // paused, sent to the background and back: still paused at the same place
        controller.pause().stop().restart().resume();
        idleFor(10000);
        assertEquals(R.drawable.ic_play, drawableRes(playPause));
        assertEquals(left, text(player, R.id.play_time));
        assertEquals(25, seekBar.getProgress());

        // Halfway along the track is 60 s of 120, or 50 percent, with 01:00 left.
        drag(seekBar, 0.5f);
        idleFor(200);
        assertEquals(50, seekBar.getProgress());
        assertEquals("01:00", text(player, R.id.play_time));
        // Playback resumes from the dragged place; 15 s later 75 s have played, leaving 45 s (44
        // once the frames' few ms pass), and 75 / 120 = 62.5 shows as 62.
        playPause.performClick();
        idleFor(15000);
        assertEquals(R.drawable.ic_pause, drawableRes(playPause));
        left = text(player, R.id.play_time);
        assertTrue(left, left.matches("00:(44|45)"));
        assertEquals(62, seekBar.getProgress());

        // In portrait the player has a 30 px left margin.
        View video = player.findViewById(R.id.youtube_player);
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        assertEquals(30, params.leftMargin);
        // Full screen only requests landscape; the test then applies the landscape qualifiers and
        // the configuration change itself, as a rotation would.
        player.findViewById(R.id.ivFullScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+land");
        controller.configurationChange();
        params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.MATCH_PARENT, params.width);
        assertEquals(0, params.leftMargin);
        assertTrue(shown(player, R.id.ivSmallScreen));
        assertFalse(shown(player, R.id.ivFullScreen));
        // In landscape the window also carries FLAG_FULLSCREEN.
        assertTrue((player.getWindow().getAttributes().flags & WindowManager.LayoutParams.FLAG_FULLSCREEN) != 0);

        // Small screen requests sensor portrait, and after the change the width goes back to wrap
        // content and the 30 px margin returns.
        player.findViewById(R.id.ivSmallScreen).performClick();
        assertEquals(ActivityInfo.SCREEN_ORIENTATION_SENSOR_PORTRAIT, player.getRequestedOrientation());
        RuntimeEnvironment.setQualifiers("+port");
        controller.configurationChange();
        params = (ViewGroup.MarginLayoutParams) video.getLayoutParams();
        assertEquals(ViewGroup.LayoutParams.WRAP_CONTENT, params.width);
        assertEquals(30, params.leftMargin);
        assertFalse(shown(player, R.id.ivSmallScreen));
        assertTrue(shown(player, R.id.ivFullScreen));
    }

    @Test
    public void videoEndShowsPlayAndATapReplaysFromTheStart() {
        VideoPlayActivity player = playFirstVideo().get();
        ImageView playPause = player.findViewById(R.id.play_video);
        // 121 s is a second past the end of the 120 s clip, so playback has finished.
        idleFor(121000);
        assertEquals(R.drawable.ic_play, drawableRes(playPause));
        assertEquals("00:00", text(player, R.id.play_time));

        // A tap after the end starts again from 0: 200 ms in, whole seconds left show 01:59 and
        // progress is 0.2 / 120 of the way, still 0.
        playPause.performClick();
        idleFor(200);
        assertEquals(R.drawable.ic_pause, drawableRes(playPause));
        assertEquals("01:59", text(player, R.id.play_time));
        assertEquals(0, ((SeekBar) player.findViewById(R.id.video_seekbar)).getProgress());
    }

    @Test
    public void homeworkSearchMatchesBatchAndNotesAndStaysOnBatchChange() {
        HomeWork homework = openFromDrawer(parentDashboard("Aarav Mehta"), R.id.menu_homework, HomeWork.class);
        RecyclerView rows = homework.findViewById(R.id.homeWork);
        idleUntil(() -> rows.getAdapter() != null);
        EditText search = homework.findViewById(R.id.edtSearch);
        // Matching ignores case and includes batch names: maths matches both Maths XII rows, whose
        // titles and notes lack the word.
        search.setText("maths");
        idleUntil(() -> rows.getAdapter().getItemCount() == 2);
        // Upper-case CHAPTER 5 still matches the notes of the single Physics XII row.
        search.setText("CHAPTER 5");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Laws of Motion Problems"), rows(rows, R.id.tvHomeWorkTitle));

        // The typed text goes on narrowing whichever batch is chosen
        search.setText("set");
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        Spinner batches = homework.findViewById(R.id.spinerBatches);
        // No Physics XII row contains set.
        choose(batches, 2);
        idleUntil(() -> rows.getAdapter().getItemCount() == 0);
        // In Maths XII only Integration Practice Set contains set.
        choose(batches, 1);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Integration Practice Set"), rows(rows, R.id.tvHomeWorkTitle));
        // All batches are still narrowed by set, so the one match remains.
        choose(batches, 0);
        idleUntil(() -> rows.getAdapter().getItemCount() == 1);
        assertEquals(List.of("Integration Practice Set"), rows(rows, R.id.tvHomeWorkTitle));
    }

    @Test
    public void studentWithoutRecordsSeesTheEmptyMessages() {
        // A student with no fees, homework, time table or videos; the same dashboard opens each
        // screen in turn.
        DashboardActivity dashboard = parentDashboard("Ishaan Mehta");
        FeesStatementActivity fees = openFromDrawer(dashboard, R.id.menu_feesstatement, FeesStatementActivity.class);
        idleUntil(() -> shown(fees, R.id.tvLabel));
        assertEquals("No details found", text(fees, R.id.tvLabel));
        // With no rows, the list, the batch filter and the total footer are all hidden.
        assertFalse(shown(fees, R.id.rvStatement) || shown(fees, R.id.lLayoutFilter) || shown(fees, R.id.lLayoutFooter));

        HomeWork homework = openFromDrawer(dashboard, R.id.menu_homework, HomeWork.class);
        idleUntil(() -> shown(homework, R.id.tvNoHomeWorkMessage));
        assertEquals("No homework found", text(homework, R.id.tvNoHomeWorkMessage));
        // Neither the homework list nor the search box is shown.
        assertFalse(shown(homework, R.id.homeWork) || shown(homework, R.id.layoutSearch));

        // Batch 204 has no time-table image and no videos
        TimeTableActivity timeTable = openFromDrawer(dashboard, R.id.menu_timetable, TimeTableActivity.class);
        Spinner batches = timeTable.findViewById(R.id.batches);
        idleUntil(() -> batches.getAdapter() != null);
        // One more idle lets the work queued after the adapter was set run before the checks.
        shadowOf(Looper.getMainLooper()).idle();
        assertEquals(List.of("Select Batch", "Spoken English"), entries(batches));
        assertTrue(shown(timeTable, R.id.tvLabelNoTimeTable));
        assertFalse(shown(timeTable, R.id.ivTimeTable));

        openFromDrawer(dashboard, R.id.menu_videos, VideosActivity.class);
        // The empty video list is reported through a toast, matched by its text.
        idleUntil(() -> "No videos found".equals(ShadowToast.getTextOfLatestToast()));
    }
}
