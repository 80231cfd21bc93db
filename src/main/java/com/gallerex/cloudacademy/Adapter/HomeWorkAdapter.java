package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Models.HomeWorkData;
import com.gallerex.cloudacademy.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Homework rows: title, batch, date and notes. list is the current set (all homework or one
 * batch's), and filteredList is the part of it that matches the search text and is shown.
 */
public class HomeWorkAdapter extends RecyclerView.Adapter<HomeWorkAdapter.MyViewHolder> implements Filterable {

    List<HomeWorkData> list, filteredList;
    Context context;
    // One Filter for the adapter, so a newer search text replaces a pending one instead of racing
    // it.
    Filter filter;

    public HomeWorkAdapter(List<HomeWorkData> list, Context context) {
        this.list = list;
        this.filteredList = list;
        this.context = context;
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.item_homework, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull MyViewHolder holder, int position) {
        HomeWorkData homeWorkData = filteredList.get(position);
        holder.tvHomeWorkTitle.setText(homeWorkData.getTitle());
        holder.tvBatchName.setText(homeWorkData.getBatchName());
        holder.tvDate.setText(homeWorkData.getDate());
        holder.tvNotes.setText(homeWorkData.getNotes());
    }

    @Override
    public int getItemCount() {
        return filteredList.size();
    }

    /**
     * Replaces both the current and the shown rows, e.g. with one batch's homework. The caller
     * then reapplies the search text through getFilter.
     */
    public void updateNotify(List<HomeWorkData> list) {
        this.list = list;
        this.filteredList = list;
        notifyDataSetChanged();
    }

    /**
     * Keeps the rows of list whose title, batch name, notes or date contain the text, ignoring
     * case. An empty text shows all of list.
     */
    @Override
    public Filter getFilter() {
        if (filter == null) {
            filter = new Filter() {
                @Override
                protected FilterResults performFiltering(CharSequence constraint) {
                    String text = constraint.toString().toLowerCase();
                    List<HomeWorkData> data;
                    if (text.isEmpty()) {
                        data = list;
                    } else {
                        data = new ArrayList<>();
                        for (HomeWorkData row : list) {
                            if (row.getTitle().toLowerCase().contains(text)
                                    || row.getBatchName().toLowerCase().contains(text)
                                    || row.getNotes().toLowerCase().contains(text)
                                    || row.getDate().toLowerCase().contains(text)) {
                                data.add(row);
                            }
                        }
                    }
                    FilterResults results = new FilterResults();
                    results.values = data;
                    results.count = data.size();
                    return results;
                }

                @Override
                @SuppressWarnings("unchecked")
                protected void publishResults(CharSequence constraint, FilterResults results) {
                    filteredList = (List<HomeWorkData>) results.values;
                    notifyDataSetChanged();
                }
            };
        }
        return filter;
    }

    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvHomeWorkTitle, tvBatchName, tvDate, tvNotes;

        public MyViewHolder(View view) {
            super(view);
            tvHomeWorkTitle = view.findViewById(R.id.tvHomeWorkTitle);
            tvBatchName = view.findViewById(R.id.tvBatchName);
            tvDate = view.findViewById(R.id.tvDate);
            tvNotes = view.findViewById(R.id.tvNotes);
        }
    }
}
