/*
 * Spinner adapter whose count and items come straight from list. getView reuses convertView when
 * it is given and inflates item_spinner_text only when none is.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallerex.cloudacademy.Models.SpinnerModelTestResult;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Result filter of the tests screens, showing each status: All, Passed, Failed, Absent, Not
 * Declared.
 */
public class TestResultAdapter extends BaseAdapter {

    Context context;
    List<SpinnerModelTestResult> list;

    public TestResultAdapter(Context context, List<SpinnerModelTestResult> list) {
        this.context = context;
        this.list = list;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // Ids are positions, so they identify an entry only while the list keeps its order.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        // A recycled view already has the layout, so only its text changes below.
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_text, parent, false);
        }
        TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
        // The status text is shown exactly as the model returns it.
        tvSpinnerText.setText(list.get(position).getStatus());
        return convertView;
    }
}
