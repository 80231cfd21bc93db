/*
 * Binds a list of BatchData to RecyclerView rows, inflating item_attendance_batch for each new
 * holder and setting the two texts on each bind. The holder looks up its views once, so binding
 * only sets text. The list is kept by reference, so changes made by the caller show only after the
 * adapter is notified.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Models.BatchData;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Rows of one day's attendance dialog: each batch name with its attendance status.
 */
public class AlertAdapter extends RecyclerView.Adapter<AlertAdapter.MyViewHolder> {

    /**
     * Read by position on every bind and sized in getItemCount, so it must not be null.
     */
    List<BatchData> list;
    Context context;

    public AlertAdapter(List<BatchData> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // Passing parent lets the row's layout params resolve against the RecyclerView, and false
        // leaves adding the row to RecyclerView itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_attendance_batch, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null name or status shows as empty text.
        holder.tvBatchName.setText(list.get(position).getBatchName());
        holder.tvBatchStatus.setText(list.get(position).getBatchStatus());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvBatchName, tvBatchStatus;

        public MyViewHolder(View view) {
            super(view);
            tvBatchName = view.findViewById(R.id.tvBatchName);
            tvBatchStatus = view.findViewById(R.id.tvBatchStatus);
        }
    }
}
