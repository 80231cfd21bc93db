/*
 * Binds each Holidays entry to an item_holiday row through its getDate and getHolidayTitle
 * getters. Each holder finds its two views once when it is created, and binding only sets text.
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

import com.gallerex.cloudacademy.Models.Holidays;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Holiday rows: date and title.
 */
public class HolidaysAdapter extends RecyclerView.Adapter<HolidaysAdapter.MyViewHolder> {

    /**
     * Must not be null, since every bind and count reads it.
     */
    List<Holidays> list;
    Context context;

    public HolidaysAdapter(List<Holidays> list, Context context) {
        this.list = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        // false leaves attaching the row to RecyclerView.
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_holiday, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        // The date is shown as the getter returns it, with no parsing or formatting.
        holder.tvHolidayDate.setText(list.get(position).getDate());
        holder.tvHolidayTitle.setText(list.get(position).getHolidayTitle());
    }

    @Override
    public int getItemCount() {
        return list.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvHolidayDate, tvHolidayTitle;

        public MyViewHolder(View view) {
            super(view);
            tvHolidayDate = view.findViewById(R.id.tvHolidayDate);
            tvHolidayTitle = view.findViewById(R.id.tvHolidayTitle);
        }
    }
}
