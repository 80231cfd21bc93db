/*
 * Binds each CompletedTests entry to an item_test row by reading the model's public fields on each
 * bind. Each holder finds its five text views once when it is created, and binding only sets their
 * text. The row count follows the list's size at the time of the call.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Models.CompletedTests;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Rows of completed or upcoming tests: name, date, time span, marks and result. The list is kept
 * by reference, so callers that clear it and call notifyDataSetChanged empty the rows.
 */
public class CompletedTestAdapter extends RecyclerView.Adapter<CompletedTestAdapter.MyViewHolder> {

    List<CompletedTests> list;
    Context context;

    public CompletedTestAdapter(List<CompletedTests> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // false leaves attaching the row to RecyclerView, which adds the holder's view itself.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_test, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // Read once so that all five fields come from the same entry.
        CompletedTests test = list.get(position);
        holder.tvTestName.setText(test.testName);
        holder.tvTestDate.setText(test.testDate);
        // For example "10:00 AM - 11:00 AM".
        holder.tvTestTime.setText(test.fromtime + " - " + test.totime);
        holder.tvTestMarks.setText(test.testMarks);
        holder.tvTestResult.setText(test.result);
    }

    @Override
    public int getItemCount() {
        // Read on every layout pass, so a list cleared before notifyDataSetChanged gives zero
        // rows.
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvTestName, tvTestDate, tvTestTime, tvTestMarks, tvTestResult;

        public MyViewHolder(View view) {
            super(view);
            tvTestName = view.findViewById(R.id.tvTestName);
            tvTestDate = view.findViewById(R.id.tvTestDate);
            tvTestTime = view.findViewById(R.id.tvTestTime);
            tvTestMarks = view.findViewById(R.id.tvTestMarks);
            tvTestResult = view.findViewById(R.id.tvTestResult);
        }
    }
}
