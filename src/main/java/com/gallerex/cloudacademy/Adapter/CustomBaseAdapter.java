package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.gallerex.cloudacademy.Models.SpinnerModelTests;
import com.gallerex.cloudacademy.R;

import java.util.List;

/**
 * Month filter of the tests screens. Each entry shows as month and year, e.g. "March 2024"; the
 * "All" entry has an empty year and shows as "All".
 */
public class CustomBaseAdapter extends BaseAdapter {

    Context context;
    List<SpinnerModelTests> list;

    public CustomBaseAdapter(Context context, List<SpinnerModelTests> list) {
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            convertView = LayoutInflater.from(context).inflate(R.layout.item_spinner_text, parent, false);
        }
        TextView tvSpinnerText = convertView.findViewById(R.id.tvSpinnerText);
        // trim drops the trailing space left by the empty year of "All".
        tvSpinnerText.setText((list.get(position).month + " " + list.get(position).year).trim());
        return convertView;
    }
}
