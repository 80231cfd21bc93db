/*
 * Builds the grouping once in the constructor, then serves BaseExpandableListAdapter from two
 * parallel lists: institutes holds the first row of each group, and students holds each group's
 * indexes into the flat list. Group and child views reach rows through these indexes, so the flat
 * list must keep its order and size after construction or the indexes point at the wrong rows.
 * Each child view gets a click listener that casts context to AdapterCallback and passes that
 * row's flat index.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.TextView;

import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.db.InstitutesVO;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.ArrayList;
import java.util.List;

/**
 * Groups the flat institute+student rows by cmpid: one group per institute, in the order the
 * institutes first appear, with that institute's students as children. Tapping a student reports
 * the index of its row in the flat list through AdapterCallback, which context must implement.
 */
public class ExpandableListAdapter extends BaseExpandableListAdapter {

    public interface AdapterCallback {
        void onMethodCallback(int clickedValue);
    }

    Context context;
    List<InstitutesVO> list;
    // First row of each institute, and for each institute the flat-list indexes of its rows.
    List<InstitutesVO> institutes = new ArrayList<>();
    List<List<Integer>> students = new ArrayList<>();

    public ExpandableListAdapter(Context context, List<InstitutesVO> list) {
        this.context = context;
        this.list = list;
        // Runs parallel to institutes and students: position g in all three is the same group.
        // indexOf scans linearly, so the cost grows with rows times groups.
        List<String> cmpids = new ArrayList<>();
        for (int i = 0; i < list.size(); i++) {
            // ArrayList.indexOf compares with equals and matches null, so rows with a null cmpid
            // share one group. Example: cmpids A, B, A give groups A = [0, 2] and B = [1], with
            // rows 0 and 1 as the headers.
            int group = cmpids.indexOf(list.get(i).cmpid);
            if (group == -1) {
                cmpids.add(list.get(i).cmpid);
                institutes.add(list.get(i));
                students.add(new ArrayList<Integer>());
                // The group just added is the last one in all three lists.
                group = cmpids.size() - 1;
            }
            // Indexes go in ascending order, so children keep their flat-list order within each
            // group.
            students.get(group).add(i);
        }
    }

    @Override
    public int getGroupCount() {
        return institutes.size();
    }

    @Override
    public int getChildrenCount(int groupPosition) {
        return students.get(groupPosition).size();
    }

    @Override
    public Object getGroup(int groupPosition) {
        return institutes.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition) {
        // Maps the group and child positions to a flat index, then returns that flat row.
        return list.get(students.get(groupPosition).get(childPosition));
    }

    @Override
    public long getGroupId(int groupPosition) {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition) {
        // Child ids restart at 0 in every group, and both kinds of id are positions; hasStableIds
        // returns false to match.
        return childPosition;
    }

    @Override
    public boolean hasStableIds() {
        return false;
    }

    @Override
    public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_institute_group, parent, false);
        }
        TextView tvInstituteName = convertView.findViewById(R.id.tvInstituteName);
        CircleImageView ivInstituteLogo = convertView.findViewById(R.id.ivInstituteLogo);
        // The header shows the name of the first row seen for that cmpid.
        tvInstituteName.setText(institutes.get(groupPosition).InstituteName);
        // CircleImageView cannot draw Picasso's fade, hence noFade.
        Picasso.with(context).load(institutes.get(groupPosition).InstituteLogo).noFade().into(ivInstituteLogo);
        return convertView;
    }

    @Override
    public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_student_child, parent, false);
        }
        // final so the listener below captures this row's flat index. A recycled view gets a new
        // listener on every bind, which replaces the old one and its old index.
        final int index = students.get(groupPosition).get(childPosition);
        TextView tvStudentName = convertView.findViewById(R.id.tvStudentName);
        CircleImageView ivStudentLogo = convertView.findViewById(R.id.ivStudentLogo);
        tvStudentName.setText(list.get(index).student_Name);
        Picasso.with(context).load(list.get(index).student_Logo).noFade().into(ivStudentLogo);
        // The cast happens at click time, so a context that does not implement AdapterCallback
        // throws ClassCastException on the first tap.
        convertView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((AdapterCallback) context).onMethodCallback(index);
            }
        });
        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition) {
        // true lets child rows take clicks.
        return true;
    }
}
