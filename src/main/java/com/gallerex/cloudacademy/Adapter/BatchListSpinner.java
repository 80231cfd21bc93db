package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.gallerex.cloudacademy.Models.Fees;

import java.util.List;

/**
 * Batch dropdown showing each entry's batch_name in textViewId. The list is used as given, so
 * position i is batches.get(i) in the caller.
 */
public class BatchListSpinner extends ArrayAdapter<Fees> {

    int textViewId;

    public BatchListSpinner(Context context, int layout, int textViewId, List<Fees> batches) {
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
        ((TextView) view.findViewById(textViewId)).setText(getItem(position).getBatch_name());
        return view;
    }
}
