/*
 * Inflates the layout, keeps its six views, then has setDetails parse the "details" argument with
 * Gson and fill them in. Any exception thrown while parsing or binding ends in a someError toast.
 * That includes absent arguments, and a missing key, where Gson returns null and the first getter
 * call throws.
 */
package com.gallerex.cloudacademy.Fragments;

import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.fragment.app.Fragment;

import com.google.gson.Gson;
import com.gallerex.cloudacademy.Models.InstituteData;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

/**
 * The institute tab of Details. The JSON string passed as "details" is mapped onto InstituteData
 * by field name.
 */
public class InstituteDetails extends Fragment {
    CircleImageView ivInstituteLogo;
    TextView tvInstituteName, tvContactPerson, tvContactNo, tvEmailId, tvAddress;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_institute_details, container, false);
        ivInstituteLogo = view.findViewById(R.id.ivInstituteLogo);
        tvInstituteName = view.findViewById(R.id.tvInstituteName);
        tvContactPerson = view.findViewById(R.id.tvContactPerson);
        tvContactNo = view.findViewById(R.id.tvContactNo);
        tvEmailId = view.findViewById(R.id.tvEmailId);
        tvAddress = view.findViewById(R.id.tvAddress);
        // Must come after the lookups above, since setDetails writes into these fields.
        setDetails();
        return view;
    }

    private void setDetails() {
        try {
            // JSON whose values do not fit InstituteData's field types makes Gson throw, and the
            // catch below handles it.
            InstituteData data = new Gson().fromJson(getArguments().getString("details"), InstituteData.class);
            // Views filled before an exception keep their new text; any view after it keeps the
            // text from the layout.
            tvInstituteName.setText(data.getInstituteName());
            tvContactPerson.setText(data.getContactPerson());
            tvContactNo.setText(data.getContactNo());
            tvEmailId.setText(data.getEmailId());
            tvAddress.setText(data.getAddress());
            // Picasso rejects an empty path, so a missing or empty logo keeps the placeholder
            String logo = data.getInstituteLogo();
            // The null check comes first so isEmpty is never called on null.
            if (logo != null && !logo.isEmpty())
                Picasso.with(getContext()).load(logo).into(ivInstituteLogo);
        } catch (Exception e) {
            // getContext is used here, so the toast relies on the fragment still being attached.
            new Utilities(getContext()).showToast(getString(R.string.someError));
        }
    }
}
