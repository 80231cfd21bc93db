/*
 * Lists the institute and student rows that the OTP screen stored and lets the user pick one.
 * onCreate loads every row from the institutes table into an ExpandableListAdapter. When the
 * adapter reports a choice through onMethodCallback, that row's institute and student details are
 * saved to PrefManager and the dashboard opens.
 */
package com.gallerex.cloudacademy.Activity;

import android.content.Intent;
import android.os.Bundle;
import android.widget.ExpandableListView;

import androidx.appcompat.app.AppCompatActivity;

import com.j256.ormlite.android.apptools.OpenHelperManager;
import com.j256.ormlite.dao.Dao;
import com.gallerex.cloudacademy.Adapter.ExpandableListAdapter;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.gallerex.cloudacademy.db.DatabaseHelper;
import com.gallerex.cloudacademy.db.InstitutesVO;
import com.gallerex.cloudacademy.db.StudentsVO;

import java.util.ArrayList;
import java.util.List;

/**
 * Implements the adapter's callback, so a selection in the list comes back here as a position.
 */
public class SelectStudentActivity extends AppCompatActivity implements ExpandableListAdapter.AdapterCallback {
    ExpandableListView lvExp;
    List<InstitutesVO> institutesList;
    ExpandableListAdapter expandableListAdapter;
    Dao<InstitutesVO, Integer> instituteDao;
    Dao<StudentsVO, Integer> studentDao;
    Utilities utilities;
    PrefManager prefManager;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.activity_select_student);
        initViews();
        institutesList = new ArrayList<>();
        prefManager = new PrefManager(getApplicationContext());
        utilities = new Utilities(getApplicationContext());
        setStudentList();
    }

    public void initViews() {
        lvExp = findViewById(R.id.lvExp);
    }


    /**
     * Any failure reading the table or building the adapter shows a generic error toast, and no
     * adapter is set on the list.
     */
    public void setStudentList() {
        try {
            instituteDao = getHelper().getInstitutesDao();
            institutesList = instituteDao.queryForAll();
            expandableListAdapter = new ExpandableListAdapter(SelectStudentActivity.this, institutesList);
            lvExp.setAdapter(expandableListAdapter);
            // Keep only one group expanded at a time
            lvExp.setOnGroupExpandListener(new ExpandableListView.OnGroupExpandListener() {
                // -1 means no group has been expanded yet.
                int previousItem = -1;

                @Override
                public void onGroupExpand(int groupPosition) {
                    if (groupPosition != previousItem) {
                        lvExp.collapseGroup(previousItem);
                    }
                    previousItem = groupPosition;
                }
            });
        } catch (Exception e) {
            utilities.showToast(getString(R.string.someError));
        }

    }

    private DatabaseHelper databaseHelper = null;


    /**
     * Fetched lazily, so onDestroy releases it only when it was actually obtained.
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
        if (databaseHelper != null) {
            OpenHelperManager.releaseHelper();
            databaseHelper = null;
        }
    }

    /**
     * clickedValue is used as an index into institutesList, the same list handed to the adapter,
     * so the adapter's positions must follow that list's order. Setting InstituteStatus to true
     * matches what the OTP screen does when it picks a single student itself.
     */
    @Override
    public void onMethodCallback(int clickedValue) {
        prefManager.setInstituteId(institutesList.get(clickedValue).cmpid);
        prefManager.setInInstituteName(institutesList.get(clickedValue).InstituteName);
        prefManager.setInstituteLogo(institutesList.get(clickedValue).InstituteLogo);
        prefManager.setStudentID(institutesList.get(clickedValue).student_Id);
        prefManager.setStudentName(institutesList.get(clickedValue).student_Name);
        prefManager.setStudentLogo(institutesList.get(clickedValue).student_Logo);
        prefManager.setInstituteStatus(true);
        startActivity(new Intent(SelectStudentActivity.this, DashboardActivity.class));
        finish();
    }
}
