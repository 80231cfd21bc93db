package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gallerex.cloudacademy.Models.TimeTableDataVO;

import java.util.List;

/**
 * Batch dropdown showing each entry's batchName in textViewId, including the "Select Batch"
 * placeholder the callers put at position 0.
 */
public class TimeTableBatchesAdapter extends ArrayAdapter<TimeTableDataVO> {

    int textViewId;

    public TimeTableBatchesAdapter(Context context, int layout, int textViewId, List<TimeTableDataVO> batches) {
        super(context, layout, textViewId, batches);
        this.textViewId = textViewId;
    }

    @NonNull
    @Override
    public View getView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(position, super.getView(position, convertView, parent));
    }

    @Override
    public View getDropDownView(int position, View convertView, @NonNull ViewGroup parent) {
        return setName(position, super.getDropDownView(position, convertView, parent));
    }

    // ArrayAdapter writes toString() into the text view; the batch name replaces it.
    private View setName(int position, View view) {
        ((TextView) view.findViewById(textViewId)).setText(getItem(position).batchName);
        return view;
    }
}
