/*
 * Hosts the signed-in dashboard. A bottom navigation bar and a left drawer both switch among five
 * fragments in one frame, indexed 0 to 4 by loadedFragPosition, and other drawer items open
 * separate activities. Both menus, the drawer and the top-menu popup share one click timestamp,
 * bLastClickTime, to drop taps that come too fast. onCreate wires the views and listeners, loads
 * the first fragment or the notification tab, and posts the push token. APIClient reports back
 * through onResponse, which acts only on the Logout call, and an ORMLite helper is fetched lazily
 * for the institute list and released in onDestroy.
 */
package com.gallerex.cloudacademy.Activity;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.SystemClock;
import android.util.DisplayMetrics;
import android.view.Gravity;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.appcompat.app.ActionBarDrawerToggle;
import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentManager;
import androidx.fragment.app.FragmentTransaction;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.google.android.material.bottomnavigation.BottomNavigationView;
import com.google.android.material.navigation.NavigationView;
import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.gallerex.cloudacademy.Adapter.InstituteListSpinner;
import com.gallerex.cloudacademy.Adapter.StudentListSpinner;
import com.gallerex.cloudacademy.Adapter.TopMenuAdapter;
import com.gallerex.cloudacademy.Fragments.Attendance;
import com.gallerex.cloudacademy.Fragments.Details;
import com.gallerex.cloudacademy.Fragments.Home;
import com.gallerex.cloudacademy.Fragments.Notification;
import com.gallerex.cloudacademy.Fragments.Test;
import com.gallerex.cloudacademy.Models.Institutes;
import com.gallerex.cloudacademy.Models.Students;
import com.gallerex.cloudacademy.Networking.APIClient;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.BottomNavigationHelper;
import com.gallerex.cloudacademy.Utils.EncryptDecrypt;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.gallerex.cloudacademy.db.DatabaseHelper;
import com.gallerex.cloudacademy.db.InstitutesVO;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;

/**
 * Implements APIClient.OnResponse to receive the results of the posts it makes, and
 * Home.NavigationSelected so the Home fragment can switch tabs.
 */
public class DashboardActivity extends AppCompatActivity implements APIClient.OnResponse, Home.NavigationSelected {

    /**
     * Obtained lazily by getHelper and released in onDestroy; null means no helper is held.
     */
    private DatabaseHelper databaseHelper = null;
    private DrawerLayout mDrawerLayout;
    /**
     * Index of the shown fragment: 0 home, 1 attendance, 2 test, 3 notification, 4 details. It
     * also indexes the first items of the bottom menu and the drawer menu, so both menus must keep
     * that order.
     */
    int loadedFragPosition = 0;
    ActionBarDrawerToggle toggle;
    FragmentManager fragmentManager;
    FragmentTransaction transaction;
    /**
     * Time in elapsedRealtime milliseconds of the last accepted tap. Every debounced listener
     * shares it, so a tap on one menu also blocks the others for that listener's window of 600 or
     * 1000 ms.
     */
    public long bLastClickTime = 0;
    /**
     * Created only when logout starts; onResponse dismisses it for any answer.
     */
    ProgressDialog mPogressDialog;
    APIClient apiClient;
    TextView tvTitle, tvSubTitle;
    StudentListSpinner studentListSpinner;
    InstituteListSpinner instituteListSpinner;
    JSONArray details;
    List<Institutes> institutesList;
    List<Students> studentsList;
    private NavigationView leftNavigationView;
    Utilities utilities;
    PrefManager prefManager;
    ImageView ivTopMenuDrawer;

    //top menu views
    PopupWindow popupWindow;
    LinearLayout lLayout;
    /**
     * Runs topMenuRunnable on the main thread after a delay.
     */
    Handler hand = new Handler();
    /**
     * Read by topMenuRunnable when it runs, to choose between dimming and dismissing.
     */
    boolean topMenuShown = false;

    // bottom navigation
    BottomNavigationView navigation;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_dashboard);
        institutesList = new ArrayList<>();
        studentsList = new ArrayList<>();
        utilities = new Utilities(getApplicationContext());
        // This client and its listener serve the logout call; the token post builds its own
        // client.
        apiClient = new APIClient(getApplicationContext());
        apiClient.setOnResponse(this);
        prefManager = new PrefManager(getApplicationContext());
        // Must run before the toggle and the listeners below, which use the fields it fills.
        intiViews();
        Toolbar toolbar = findViewById(R.id.toolbar);
        setSupportActionBar(toolbar);
        toggle = new ActionBarDrawerToggle(
                this, mDrawerLayout, toolbar, R.string.navigation_drawer_open, R.string.navigation_drawer_close);
        // The default hamburger animation is off and a fixed icon is used, so the toolbar's
        // navigation click has to open the drawer by hand.
        toggle.setDrawerIndicatorEnabled(false);
        toggle.setHomeAsUpIndicator(R.drawable.menu_icon);
        toggle.setToolbarNavigationClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                mDrawerLayout.openDrawer(Gravity.START);
            }
        });
        navigation.setOnNavigationItemSelectedListener(mOnNavigationItemSelectedListener);
        // Icon size in pixels.
        navigation.setItemIconSize(70);
        BottomNavigationHelper.disableShiftMode(navigation, DashboardActivity.this);
        // When started from a push with "1", selecting the notification item runs the bottom
        // listener. bLastClickTime is still 0, so the debounce passes and position 3 loads if the
        // network is up. With no extra at all, the home fragment at position 0 is loaded directly.
        String pushNotification = getIntent().getStringExtra("pushNotification");
        if (pushNotification != null) {
            if (pushNotification.equalsIgnoreCase("1")) {
                navigation.setSelectedItemId(R.id.navigation_notification);
            }
        } else {
            loadFragment(loadedFragPosition);
        }
        // From API 23 the phone-state permission is granted at run time, so the token is sent only
        // if it is already held; earlier versions grant it at install.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (getApplicationContext().checkSelfPermission(android.Manifest.permission.READ_PHONE_STATE) == PackageManager.PERMISSION_GRANTED) {
                sendRegistrationToServer(prefManager.getGCMToken());
            }
        } else {
            sendRegistrationToServer(prefManager.getGCMToken());
        }
        // Builds the popup once here; showTopMenu only shows it.
        setTopMenu();
        ivTopMenuDrawer.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Ignores taps within 1000 ms of the last accepted one. For example, a tap at 5400
                // ms after one at 5000 ms returns early.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                    return;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                showTopMenu(v);
            }
        });

        // Marks home as checked to match fragment index 0.
        leftNavigationView.getMenu().getItem(0).setChecked(true);
        leftNavigationView.setNavigationItemSelectedListener(new NavigationView.OnNavigationItemSelectedListener() {
            @Override
            public boolean onNavigationItemSelected(MenuItem menuItem) {
                // The drawer closes even for a tap the debounce then drops.
                mDrawerLayout.closeDrawers();
                // 600 ms window. A dropped tap returns false, so the tapped item is not shown as
                // checked.
                if (SystemClock.elapsedRealtime() - bLastClickTime < 600) {
                    return false;
                }
                bLastClickTime = SystemClock.elapsedRealtime();
                switch (menuItem.getItemId()) {
                    // The five fragment items return true so the drawer shows them checked. They
                    // reload only when a different position is chosen and the network is up. The
                    // bottom bar is marked by loadFragment, not here.
                    case R.id.menu_home:
                        if (loadedFragPosition != 0) {
                            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                loadedFragPosition = 0;
                                loadFragment(loadedFragPosition);
                            } else
                                utilities.showToast(getString(R.string.noInternet));
                        }
                        return true;
                    case R.id.menu_attendance:
                        if (loadedFragPosition != 1) {
                            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                loadedFragPosition = 1;
                                loadFragment(loadedFragPosition);
                            } else
                                utilities.showToast(getString(R.string.noInternet));
                        }
                        return true;
                    case R.id.menu_test:
                        if (loadedFragPosition != 2) {
                            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                loadedFragPosition = 2;
                                loadFragment(loadedFragPosition);
                            } else
                                utilities.showToast(getString(R.string.noInternet));
                        }
                        return true;
                    case R.id.menu_notification:
                        if (loadedFragPosition != 3) {
                            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                loadedFragPosition = 3;
                                loadFragment(loadedFragPosition);
                            } else
                                utilities.showToast(getString(R.string.noInternet));
                        }
                        return true;
                    case R.id.menu_info:
                        if (loadedFragPosition != 4) {
                            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                                loadedFragPosition = 4;
                                loadFragment(loadedFragPosition);
                            } else
                                utilities.showToast(getString(R.string.noInternet));
                        }
                        return true;
                    // Logout and the activity items break out to return false, so the drawer's
                    // checked item stays on the current fragment.
                    case R.id.menu_logout:
                        showDialog();
                        break;
                    case R.id.menu_feesstatement:
                        if (Utilities.isNetworkAvailable(getApplicationContext()))
                            startActivity(new Intent(DashboardActivity.this, FeesStatementActivity.class));
                        else
                            utilities.showToast(getString(R.string.noInternet));
                        break;
                    case R.id.menu_homework:
                        if (Utilities.isNetworkAvailable(getApplicationContext()))
                            startActivity(new Intent(DashboardActivity.this, HomeWork.class));
                        else
                            utilities.showToast(getString(R.string.noInternet));
                        break;
                    case R.id.menu_timetable:
                        if (Utilities.isNetworkAvailable(getApplicationContext()))
                            startActivity(new Intent(DashboardActivity.this, TimeTableActivity.class));
                        else
                            utilities.showToast(getString(R.string.noInternet));
                        break;

                    case R.id.menu_videos:
                        if (Utilities.isNetworkAvailable(getApplicationContext()))
                            startActivity(new Intent(DashboardActivity.this, VideosActivity.class));
                        else
                            utilities.showToast(getString(R.string.noInternet));
                        break;
                }
                return false;
            }
        });
    }

    /**
     * Looks up the views later code uses. It runs in onCreate after setContentView, because
     * findViewById needs the inflated layout.
     */
    public void intiViews() {
        mDrawerLayout = findViewById(R.id.drawer_layout);
        leftNavigationView = findViewById(R.id.leftNavigationView);
        ivTopMenuDrawer = findViewById(R.id.ivTopMenuDrawer);
        tvTitle = findViewById(R.id.tvTitle);
        tvSubTitle = findViewById(R.id.tvSubTitle);
        navigation = findViewById(R.id.navigation);
    }

    /**
     * Public so fragments can set the toolbar's two text lines.
     */
    public void setTitleAndSubtitle(String tTitle, String subTitle) {
        tvTitle.setText(tTitle);
        tvSubTitle.setText(subTitle);
    }

    /**
     * Reads every stored institute through the DAO and builds a full-screen, transparent popup
     * that lists them.
     */
    public void setTopMenu() {
        try {
            // Any failure from the query through the popup setup is caught and shown as the
            // general error toast.
            List<InstitutesVO> list = getHelper().getInstitutesDao().queryForAll();
            TopMenuAdapter topMenuAdapter = new TopMenuAdapter(list, DashboardActivity.this);
            View popupView = getLayoutInflater().inflate(R.layout.activity_popup_window_sms, null);
            RecyclerView rView = popupView.findViewById(R.id.rView);
            lLayout = popupView.findViewById(R.id.lLayout);

            RelativeLayout lLayout1 = popupView.findViewById(R.id.lLayout1);
            DisplayMetrics metrics = new DisplayMetrics();
            getWindowManager().getDefaultDisplay().getMetrics(metrics);

            // With five or more entries, the list container is capped at half the screen height,
            // e.g. 960 px on a 1920 px tall display. Fewer entries keep the layout's own height.
            if (list.size() >= 5) {
                lLayout1.getLayoutParams().height = metrics.heightPixels / 2;
            }
            rView.setLayoutManager(new LinearLayoutManager(DashboardActivity.this));
            rView.setAdapter(topMenuAdapter);
            popupWindow = new PopupWindow(
                    popupView, ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT);
            popupWindow.setAnimationStyle(R.style.popup_window_anim);
            // A background drawable lets outside touches and back dismiss the popup. Transparent
            // keeps the screen visible until topMenuRunnable dims it.
            popupWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));

            // Closes the popup window when touch outside of it - when looses focus
            popupWindow.setFocusable(true);
            popupWindow.setOutsideTouchable(true);

            // lLayout is the backdrop around the list; tapping it closes the menu, behind the same
            // 1000 ms debounce.
            lLayout.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    }
                    bLastClickTime = SystemClock.elapsedRealtime();
                    dismissTopMenu();
                }
            });
            // Taps on the list container also close the menu, with the same debounce.
            lLayout1.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
                        return;
                    }
                    bLastClickTime = SystemClock.elapsedRealtime();
                    dismissTopMenu();
                }
            });
            popupWindow.update();
        } catch (Exception e) {
            utilities.showToast(getString(R.string.someError));
        }
    }

    @Override
    protected void onResume() {
        super.onResume();
    }

    public void refreshFrag() {
        loadFragment(loadedFragPosition);
    }

    /**
     * Creates a new fragment for position 0 to 4 and swaps it into frame_container, then marks the
     * same index in the bottom menu.
     */
    private void loadFragment(int position) {
        Fragment fragment = null;
        switch (position) {
            case 0:
                // Home gets this activity as its callback so it can switch tabs through
                // onSelection.
                fragment = new Home();
                ((Home) fragment).setNavigationSelector(this);
                break;
            case 1:
                fragment = new Attendance();
                break;
            case 2:
                fragment = new Test();
                break;
            case 3:
                fragment = new Notification();
                break;
            case 4:
                fragment = new Details();
                break;
        }
        // Keeps the bottom navigation on the shown tab, also when the drawer chose it.
        navigation.getMenu().getItem(position).setChecked(true);
        fragmentManager = getSupportFragmentManager();

        transaction = fragmentManager.beginTransaction();
        transaction.replace(R.id.frame_container, fragment);
        // Each swap is pushed on the back stack, though onBackPressed here handles back itself
        // without popping it.
        transaction.addToBackStack(null);
        transaction.commit();
    }

    /**
     * Bottom bar listener with the same 600 ms debounce and network check as the drawer. It also
     * checks the matching drawer item so both menus agree.
     */
    private BottomNavigationView.OnNavigationItemSelectedListener mOnNavigationItemSelectedListener
            = new BottomNavigationView.OnNavigationItemSelectedListener() {

        @Override
        public boolean onNavigationItemSelected(@NonNull MenuItem item) {

            // Returning false on a dropped tap keeps the bar on the previous item.
            if (SystemClock.elapsedRealtime() - bLastClickTime < 600) {
                return false;
            }
            bLastClickTime = SystemClock.elapsedRealtime();
            switch (item.getItemId()) {
                case R.id.navigation_home:
                    // If the tab is already shown, nothing reloads, but returning true keeps it
                    // selected.
                    if (loadedFragPosition != 0) {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            loadedFragPosition = 0;
                            leftNavigationView.getMenu().getItem(loadedFragPosition).setChecked(true);
                            loadFragment(loadedFragPosition);
                        } else
                            utilities.showToast(getString(R.string.noInternet));
                    }
                    return true;
                case R.id.navigation_attendance:
                    if (loadedFragPosition != 1) {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            loadedFragPosition = 1;
                            leftNavigationView.getMenu().getItem(loadedFragPosition).setChecked(true);
                            loadFragment(loadedFragPosition);
                        } else
                            utilities.showToast(getString(R.string.noInternet));
                    }
                    return true;
                case R.id.navigation_test:
                    if (loadedFragPosition != 2) {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            loadedFragPosition = 2;
                            leftNavigationView.getMenu().getItem(loadedFragPosition).setChecked(true);
                            loadFragment(loadedFragPosition);
                        } else
                            utilities.showToast(getString(R.string.noInternet));
                    }
                    return true;
                case R.id.navigation_notification:
                    if (loadedFragPosition != 3) {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            loadedFragPosition = 3;
                            leftNavigationView.getMenu().getItem(loadedFragPosition).setChecked(true);
                            loadFragment(loadedFragPosition);
                        } else
                            utilities.showToast(getString(R.string.noInternet));
                    }
                    return true;
                case R.id.navigation_details:
                    if (loadedFragPosition != 4) {
                        if (Utilities.isNetworkAvailable(getApplicationContext())) {
                            loadedFragPosition = 4;
                            leftNavigationView.getMenu().getItem(loadedFragPosition).setChecked(true);
                            loadFragment(loadedFragPosition);
                        } else
                            utilities.showToast(getString(R.string.noInternet));
                    }
                    return true;
            }
            return false;
        }
    };

    /**
     * Asks before logging out. The dialog can't be cancelled, so only Yes or No closes it, and Yes
     * hands over to Logout.
     */
    private void showDialog() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Logout();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(DashboardActivity.this);
        builder.setMessage("Do you want to logout?").setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Exit confirmation shown on back from the home tab. Yes sends the user to the launcher and
     * finishes this activity.
     */
    private void showDialogExit() {
        DialogInterface.OnClickListener dialogClickListener = new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                switch (which) {
                    case DialogInterface.BUTTON_POSITIVE:
                        Intent intent = new Intent(Intent.ACTION_MAIN);
                        intent.addCategory(Intent.CATEGORY_HOME);
                        intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        startActivity(intent);
                        finish();
                        dialog.dismiss();
                        break;
                    case DialogInterface.BUTTON_NEGATIVE:
                        dialog.dismiss();
                        break;
                }
            }
        };

        AlertDialog.Builder builder = new AlertDialog.Builder(this);
        builder.setMessage(getString(R.string.exit_popup)).setPositiveButton("Yes", dialogClickListener)
                .setCancelable(false)
                .setNegativeButton("No", dialogClickListener).show();
    }

    /**
     * Called by Home. The value is used as a bottom menu item id, and selecting it runs the bottom
     * listener with its debounce and network check.
     */
    @Override
    public void onSelection(int position) {
        navigation.setSelectedItemId(position);
    }

    /**
     * Posts the encrypted student id and device id under the name "Logout", then shows a blocking
     * progress dialog. The session is cleared only in onResponse, after the server confirms.
     */
    public void Logout() {
        if (Utilities.isNetworkAvailable(getApplicationContext())) {
            HashMap<String, String> hashMap = new HashMap<>();
            hashMap.put("student_id", EncryptDecrypt.aesEnc_CBC("" + prefManager.getUserId()));
            hashMap.put("imei", EncryptDecrypt.aesEnc_CBC(Utilities.getIEMI(getApplicationContext())));
            apiClient.callPostRequest(hashMap, "Logout");
            mPogressDialog = new ProgressDialog(this);
            mPogressDialog.setMessage(getString(R.string.please_wait_loading));
            mPogressDialog.setCanceledOnTouchOutside(false);
            mPogressDialog.setCancelable(false);
            mPogressDialog.show();
        } else {
            utilities.showToast(getString(R.string.noInternet));
        }
    }

    @Override
    public void onResponse(boolean status, String apiName, JSONObject jsonObject) {
        // The dialog is dismissed for every answer, including the token post, whose reply is
        // otherwise ignored.
        if (mPogressDialog != null)
            mPogressDialog.dismiss();
        if (apiName.equalsIgnoreCase("Logout")) {
            try {
                if (status) {
                    // Status "true" clears the session and starts login in a new task that
                    // replaces this one, so back cannot return here. "false" shows the server's
                    // message. Any other value, a failed call or a parse error gives the general
                    // error toast.
                    if (jsonObject.getString("status").equalsIgnoreCase("true")) {
                        utilities.showToast(getString(R.string.logout_toast));
                        prefManager.setIsUserRegistered(false);
                        prefManager.clearSession();
                        Intent intent = new Intent(DashboardActivity.this, LoginActivity.class);
                        intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_ACTIVITY_CLEAR_TASK);
                        intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
                        startActivity(intent);
                        finish();
                    } else if (jsonObject.getString("status").equalsIgnoreCase("false")) {
                        utilities.showToast(jsonObject.getString("message"));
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
     * Sends the push token with the encrypted student and device ids under "ChangeFcmId". It uses
     * a separate client but the same listener, so onResponse receives the reply and drops it.
     * Without network nothing is sent, and failures are only printed.
     */
    private void sendRegistrationToServer(String token) {
        try {
            APIClient apiClient = new APIClient(getApplicationContext());
            if (Utilities.isNetworkAvailable(getApplicationContext())) {
                HashMap<String, String> hashMap = new HashMap<>();
                hashMap.put("student_id", EncryptDecrypt.aesEnc_CBC("" + prefManager.getUserId()));
                hashMap.put("imei", EncryptDecrypt.aesEnc_CBC(Utilities.getIEMI(getApplicationContext())));
                hashMap.put("gcmid", EncryptDecrypt.aesEnc_CBC(token));

                apiClient.setOnResponse(this);
                apiClient.callPostRequest(hashMap, "ChangeFcmId");
            }
        } catch (Exception e) {
            System.out.println("Error : FCM id not update ");
        }
    }

    /**
     * Shows the popup under v, shifted up by the icon's height so it covers the icon's row. The
     * backdrop is dimmed 400 ms later.
     */
    public void showTopMenu(View v) {
        popupWindow.showAsDropDown(v, 0, -ivTopMenuDrawer.getHeight());
        topMenuShown = true;
        // The runnable reads topMenuShown when it runs, not when it is posted. If the menu is
        // dismissed within 400 ms of opening, this pending run sees false and dismisses too, so
        // the last call decides.
        hand.postDelayed(topMenuRunnable, 400);
    }

    /**
     * Removes the dim at once and dismisses the popup 100 ms later, so the cleared background
     * shows before the window goes.
     */
    public void dismissTopMenu() {
        lLayout.setBackgroundResource(0);
        topMenuShown = false;
        hand.postDelayed(topMenuRunnable, 100);
    }

    // Dims the popup background once shown, or dismisses the popup after it was closed
    Runnable topMenuRunnable = new Runnable() {
        @Override
        public void run() {
            if (!topMenuShown) {
                popupWindow.dismiss();
            } else {
                // Alpha 80 of 255, about a third opaque, over dark grey.
                lLayout.setBackgroundColor(Color.argb(80, 40, 40, 40));
            }
        }
    };

    /**
     * On the home tab, the exit dialog asks. On any other tab, back selects the home item, which
     * passes through the bottom listener's debounce and network check, so a back press can end up
     * doing nothing.
     */
    @Override
    public void onBackPressed() {
        if (loadedFragPosition == 0)
            showDialogExit();
        else
            navigation.setSelectedItemId(R.id.navigation_home);
    }

    /**
     * The first call fetches the ORMLite helper for this context, and later calls reuse it.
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
        // Releases only when a helper was fetched, so each getHelper fetch is paired with one
        // release.
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }
}
