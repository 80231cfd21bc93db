/*
 * Shows four tiles and, each time the view is created, sets the activity's title and a "student,
 * institute" subtitle taken from PrefManager. The fragment listens for clicks on all four tiles; a
 * tap is mapped from the tile's view id to a bottom navigation item id, which goes to the listener
 * set through setNavigationSelector. The host must be a DashboardActivity, because onCreateView
 * casts getActivity() to it.
 */
package com.gallerex.cloudacademy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.Nullable;
import androidx.fragment.app.Fragment;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.PrefManager;

/**
 * Four tiles that open the other tabs. A tap hands the tab's bottom navigation item id to the
 * NavigationSelected listener.
 */
public class Home extends Fragment implements View.OnClickListener {

    public interface NavigationSelected {
        void onSelection(int position);
    }

    /**
     * Stays null until setNavigationSelector runs; onClick checks for that before using it.
     */
    NavigationSelected navigationSelected;
    PrefManager prefManager;

    public void setNavigationSelector(NavigationSelected navigationSelected) {
        this.navigationSelected = navigationSelected;
    }

    @Override
    public void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Built in onCreate so that it is ready when onCreateView reads the names.
        prefManager = new PrefManager(getContext());
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        // Example subtitle: student "Asha" and institute "North Campus" give "Asha, North Campus".
        View view = inflater.inflate(R.layout.fragment_home, container, false);
        ((DashboardActivity) getActivity()).setTitleAndSubtitle(getString(R.string.title_home), prefManager.getStudentName() + ", " + prefManager.getInstituteName());
        view.findViewById(R.id.tileAttendance).setOnClickListener(this);
        view.findViewById(R.id.tileTest).setOnClickListener(this);
        view.findViewById(R.id.tileNotification).setOnClickListener(this);
        view.findViewById(R.id.tileDetails).setOnClickListener(this);
        return view;
    }

    @Override
    public void onClick(View v) {
        // Set by DashboardActivity right after creating this fragment
        if (navigationSelected == null)
            return;
        // An id other than the four tiles matches no case, so nothing is called.
        switch (v.getId()) {
            case R.id.tileAttendance:
                // The argument is a bottom navigation menu id, not a position, despite the
                // parameter's name.
                navigationSelected.onSelection(R.id.navigation_attendance);
                break;
            case R.id.tileTest:
                navigationSelected.onSelection(R.id.navigation_test);
                break;
            case R.id.tileNotification:
                navigationSelected.onSelection(R.id.navigation_notification);
                break;
            case R.id.tileDetails:
                navigationSelected.onSelection(R.id.navigation_details);
                break;
        }
    }
}
