/*
 * Inflates the student layout, binds the logo and five text views, then fills them from the JSON
 * text passed in the fragment arguments under "details". All the view lookups must finish before
 * setDetails runs, because it writes straight into those fields. Every failure while reading ends
 * in one catch that shows a single error toast: absent arguments, bad JSON or a missing key. Text
 * views set before the failing key keep their new text, and the rest keep the layout's.
 */
package com.gallerex.cloudacademy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.squareup.picasso.Picasso;

import org.json.JSONObject;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The student tab of Details. Shows the student fields of the JSON string passed as "details".
 */
public class StudentDetails extends Fragment {
    CircleImageView ivStudentLogo;
    TextView tvStudentName, tvParentName, tvStudentMobile, tvStudentEmail, tvStudentAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_student_details, container, false);
        ivStudentLogo = view.findViewById(R.id.ivStudentLogo);
        tvStudentName = view.findViewById(R.id.tvStudentName);
        tvParentName = view.findViewById(R.id.tvParentName);
        tvStudentMobile = view.findViewById(R.id.tvStudentMobile);
        tvStudentEmail = view.findViewById(R.id.tvStudentEmail);
        tvStudentAddress = view.findViewById(R.id.tvStudentAddress);
        // Called on each view creation, so a recreated view is refilled from the same arguments.
        setDetails();
        return view;
    }

    private void setDetails() {
        try {
            JSONObject details = new JSONObject(getArguments().getString("details"));
            tvStudentName.setText(details.getString("StudentName"));
            tvParentName.setText(details.getString("ParentName"));
            tvStudentMobile.setText(details.getString("StudentMobile"));
            tvStudentEmail.setText(details.getString("StudentEmail"));
            tvStudentAddress.setText(details.getString("StudentAddress"));
            // Picasso rejects an empty path, so an empty logo keeps the placeholder
            String logo = details.getString("student_Logo");
            if (!logo.isEmpty())
                Picasso.with(getContext()).load(logo).into(ivStudentLogo);
        } catch (Exception e) {
            // JSONObject.getString throws on a missing key, so one absent field stops every field
            // after it from being set.
            new Utilities(getContext()).showToast(getString(R.string.someError));
        }
    }
}
