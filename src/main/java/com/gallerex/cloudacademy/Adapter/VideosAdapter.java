package com.gallerex.cloudacademy.Adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.cardview.widget.CardView;
import androidx.recyclerview.widget.RecyclerView;

import com.gallerex.cloudacademy.Activity.VideoPlayActivity;
import com.gallerex.cloudacademy.Models.VideosData;
import com.gallerex.cloudacademy.R;
import com.gallerex.cloudacademy.Utils.PrefManager;
import com.squareup.picasso.Picasso;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

/**
 * Each row shows a title, a description and a YouTube thumbnail. A tap opens VideoPlayActivity
 * with the text after the first '=' of the item url.
 */
public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {
    List<VideosData> notificationData;
    VideosData notification;
    Context context;
    PrefManager prefManager;
    String baseUrl, url1;

    public VideosAdapter(List<VideosData> notificationData, Context context) {
        this.context = context;
        this.notificationData = notificationData;
        prefManager = new PrefManager(context);
    }

    @Override
    public VideosAdapter.MyViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(parent.getContext())
                .inflate(R.layout.videos_adapter_layout, parent, false);
        return new VideosAdapter.MyViewHolder(view);
    }

    @Override
    public void onBindViewHolder(final VideosAdapter.MyViewHolder holder, final int position) {
        // notification is one shared field that every bind overwrites, which is why the click
        // handler reads the item at position again.
        notification = notificationData.get(position);

        holder.titleTV.setText(notification.getTitle());
        holder.messageTV.setText(notification.getDescription());
        String url = getImageUrlQuietly(notification.getUrl());
        Picasso.with(context).load(url).into(holder.imgVideo);

        holder.cvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                notification = notificationData.get(position);
                baseUrl = notification.getUrl();
                // The id runs from the first "=" to the next parameter, if any
                url1 = baseUrl.substring(baseUrl.indexOf("=") + 1).split("&")[0];
                Log.e("GetString", "" + url1);
                Intent video = new Intent(context, VideoPlayActivity.class);
                video.putExtra("videoURL", url1);
                // NEW_TASK lets startActivity work when context is not an Activity.
                video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(video);
            }
        });
    }

    public static String getImageUrlQuietly(String video_url) {
        if (null != video_url) {
            try {
                Log.e("ImageURI", "" + Uri.parse(video_url)
                        .getQueryParameter("v"));

                return String.format("http://img.youtube.com/vi/%s/0.jpg", Uri.parse(video_url)
                        .getQueryParameter("v"));
            } catch (UnsupportedOperationException ex) {
                ex.printStackTrace();
            }
        }
        return null;
    }

    @Override
    public int getItemCount() {
        return notificationData.size();
    }

    class MyViewHolder extends RecyclerView.ViewHolder {
        CircleImageView imageView;
        ImageView imgVideo, ivInstituteIcon, ivType;
        TextView titleTV, dateTV, messageTV, tvInstituteName;
        CardView cvVideo;

        public MyViewHolder(View view) {
            super(view);
            titleTV = view.findViewById(R.id.tvTitle);
            messageTV = view.findViewById(R.id.tvDescription);
            imgVideo = view.findViewById(R.id.imgVideo);
            cvVideo= view.findViewById(R.id.cvVideo);
        }
    }
}
