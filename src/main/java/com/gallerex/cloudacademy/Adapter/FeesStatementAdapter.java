/*
 * Binds each FeesStatementVO to an item_fees_statement row by reading its public date, batch_name
 * and Amount fields on each bind. Each holder finds its three text views once when it is created.
 * The list is kept by reference, and its size at call time sets the row count.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Models.FeesStatementVO;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Fee payment rows: date, batch name and amount as the server sent them.
 */
public class FeesStatementAdapter extends RecyclerView.Adapter<FeesStatementAdapter.MyViewHolder> {

    /**
     * Must not be null: getItemCount and each bind read it directly.
     */
    List<FeesStatementVO> list;
    Context context;

    public FeesStatementAdapter(List<FeesStatementVO> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_fees_statement, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // A null field shows as empty text; no formatting is applied to any value.
        holder.tvDate.setText(list.get(position).date);
        holder.tvBatchName.setText(list.get(position).batch_name);
        holder.tvAmount.setText(list.get(position).Amount);
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        /**
         * Cached by the holder so binding skips findViewById.
         */
        TextView tvDate, tvBatchName, tvAmount;

        public MyViewHolder(View view) {
            super(view);
            tvDate = view.findViewById(R.id.tvDate);
            tvBatchName = view.findViewById(R.id.tvBatchName);
            tvAmount = view.findViewById(R.id.tvAmount);
        }
    }
}
