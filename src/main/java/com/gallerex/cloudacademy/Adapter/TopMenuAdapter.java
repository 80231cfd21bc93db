/*
 * Shows the saved institute and student pairs as rows and lets the user switch the active pair.
 * Each row shows the student and institute names, a check icon on the row whose IDs match those
 * stored in PrefManager, and a divider that is hidden on the last row. A tap on any of four views
 * in a row goes to changeUser, which ignores repeat taps within one second. If the pair differs
 * from the stored one and the network is up, changeUser writes it to PrefManager, rebinds every
 * row and calls the hosting DashboardActivity to close the menu and refresh.
 */
package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.os.SystemClock;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Activity.DashboardActivity;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.gallerex.cloudacademy.Utils.Utilities;
import com.gallerex.cloudacademy.db.InstitutesVO;

import java.util.List;

public class TopMenuAdapter extends RecyclerView.Adapter<TopMenuAdapter.MyViewHolder> {

    Context context;
    PrefManager prefManager;
    /**
     * Rows in display order; the constructor stores the caller's list, so the adapter reads the
     * same list by position.
     */
    List<InstitutesVO> insStudVOS;

    public TopMenuAdapter(List<InstitutesVO> dataList, Context context) {

        this.context = context;
        this.insStudVOS = dataList;
        // Holds the selected institute and student IDs that both onBindViewHolder and changeUser
        // compare against.
        prefManager = new PrefManager(context);
        utilities = new Utilities(context);
    }

    @NonNull
    @Override
    public MyViewHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {

        View view = LayoutInflater.from(parent.getContext()).inflate(R.layout.topmenu_item, parent, false);
        return new MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(@NonNull final MyViewHolder holder, final int position) {

        holder.tvStudName.setText(insStudVOS.get(position).student_Name);
        holder.tvInstName.setText(insStudVOS.get(position).InstituteName);


        Log.e("InstituteId", insStudVOS.get(position).cmpid);
        Log.e("student", insStudVOS.get(position).student_Id);

        // The row layout, both names and the check icon all call changeUser with this row's
        // position, so a tap anywhere on the row acts the same.
        holder.rLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUser(holder.ivCheck, position);
            }
        });

        holder.tvStudName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUser(holder.ivCheck, position);
            }
        });

        holder.tvInstName.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUser(holder.ivCheck, position);
            }
        });

        holder.ivCheck.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                changeUser(holder.ivCheck, position);
            }
        });

        //check selected institue & student
        if ((prefManager.getInstituteId().equalsIgnoreCase(insStudVOS.get(position).cmpid))
                && (prefManager.getStudentID().equalsIgnoreCase(insStudVOS.get(position).student_Id))) {

            // The check shows only when both stored IDs match this row, ignoring case; a row with
            // the same institute but another student stays unchecked.
            holder.ivCheck.setVisibility(View.VISIBLE);
        } else {
            holder.ivCheck.setVisibility(View.GONE);
        }

        // Only the last row hides its divider; with 3 rows, position 2 equals getItemCount() - 1
        // and hides it.
        if ((getItemCount() - 1) == position) {
            holder.viewItem.setVisibility(View.GONE);
        } else {
            holder.viewItem.setVisibility(View.VISIBLE);
        }
    }


    @Override
    public int getItemCount() {

        return insStudVOS.size();
    }

    /**
     * Elapsed-realtime millis of the last accepted tap, shared by all rows, so the one-second wait
     * applies across the whole list.
     */
    public long bLastClickTime = 0;
    Utilities utilities;

    public void changeUser(View v, int position) {

        // A tap at 5800 after an accepted tap at 5000 gives 800 < 1000 and is dropped; only
        // accepted taps update the timestamp.
        if (SystemClock.elapsedRealtime() - bLastClickTime < 1000) {
            return;
        }
        bLastClickTime = SystemClock.elapsedRealtime();
        // The row that holds the stored institute and student pair, the checked one, does nothing.
        if (prefManager.getInstituteId().equalsIgnoreCase(insStudVOS.get(position).cmpid)
                && prefManager.getStudentID().equalsIgnoreCase(insStudVOS.get(position).student_Id)){
        } else {
            // The check is shown at once on the tapped row; the notifyDataSetChanged below rebinds
            // every row from PrefManager, so it stays only if the stored IDs were changed.
            v.setVisibility(View.VISIBLE);
            if (Utilities.isNetworkAvailable(context)) {
                // All fields are written before notifyDataSetChanged, so the rebind moves the
                // check to this row.
                prefManager.setInstituteId(insStudVOS.get(position).cmpid);
                prefManager.setInInstituteName(insStudVOS.get(position).InstituteName);
                prefManager.setInstituteLogo(insStudVOS.get(position).InstituteLogo);
                prefManager.setStudentID(insStudVOS.get(position).student_Id);
                prefManager.setStudentName(insStudVOS.get(position).student_Name);
                prefManager.setStudentLogo(insStudVOS.get(position).student_Logo);
                prefManager.setInstituteStatus(true);
                // The casts below need the context to be a DashboardActivity, or they throw
                // ClassCastException.
                notifyDataSetChanged();
                ((DashboardActivity) context).dismissTopMenu();
                ((DashboardActivity) context).refreshFrag();
            } else {
                utilities.showToast(context.getString(R.string.noInternet));
                // Offline, PrefManager is unchanged, so this rebind hides the check that was just
                // shown on the tapped row.
                notifyDataSetChanged();
            }
        }
    }


    /**
     * Looks up the row's views once, when the row is inflated, for reuse on every bind.
     */
    class MyViewHolder extends RecyclerView.ViewHolder {

        TextView tvStudName, tvInstName;
        ImageView ivCheck;
        View viewItem;
        RelativeLayout rLayout;

        public MyViewHolder(View view) {
            super(view);

            tvStudName = view.findViewById(R.id.tvStudName);
            tvInstName = view.findViewById(R.id.tvInstName);
            ivCheck = view.findViewById(R.id.ivCheck);
            rLayout = view.findViewById(R.id.rLayout);

            viewItem = view.findViewById(R.id.viewItem);
        }
    }
}
