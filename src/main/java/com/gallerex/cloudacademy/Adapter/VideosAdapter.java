/*
 * Shows videos as cards with title, description and a thumbnail whose address is built from the
 * "v" query parameter of each video URL and loaded with Picasso. Tapping a card takes the ID from
 * the URL text after the first "=" up to the next "&" and starts VideoPlayActivity with it in the
 * "videoURL" extra. The fields videoData, videoUrl and videoId are shared by all binds and clicks
 * and are overwritten each time.
 */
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

public class VideosAdapter extends RecyclerView.Adapter<VideosAdapter.MyViewHolder> {
    List<VideosData> videoList;
    VideosData videoData;
    Context context;
    PrefManager prefManager;
    String videoUrl, videoId;

    public VideosAdapter(List<VideosData> videoList, Context context) {
        this.context = context;
        this.videoList = videoList;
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
        // videoData is one shared field that every bind overwrites, which is why the click
        // handler reads the item at position again.
        videoData = videoList.get(position);

        holder.titleTV.setText(videoData.getTitle());
        holder.messageTV.setText(videoData.getDescription());
        // getImageUrlQuietly returns null when the item's URL is null.
        String url = getImageUrlQuietly(videoData.getUrl());
        Picasso.with(context).load(url).into(holder.imgVideo);

        holder.cvVideo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                videoData = videoList.get(position);
                // For a URL ending in "watch?v=abc&t=5" the ID becomes "abc"; with no "=", indexOf
                // gives -1, so the substring starts at 0 and the whole URL up to any "&" is used.
                videoUrl = videoData.getUrl();
                // The id runs from the first "=" to the next parameter, if any
                videoId = videoUrl.substring(videoUrl.indexOf("=") + 1).split("&")[0];
                Log.e("GetString", "" + videoId);
                Intent video = new Intent(context, VideoPlayActivity.class);
                video.putExtra("videoURL", videoId);
                // FLAG_ACTIVITY_NEW_TASK lets startActivity run when the stored context is not an
                // Activity.
                video.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                context.startActivity(video);
            }
        });
    }

    /**
     * Places the "v" query parameter into the thumbnail URL template. An opaque URI makes
     * getQueryParameter throw UnsupportedOperationException, which is caught and leads to null. If
     * there is no "v" parameter, the null is formatted by %s as the text "null".
     */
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
        return videoList.size();
    }

    /**
     * Only the title, description, thumbnail and card views are looked up; the other declared
     * views are not assigned here.
     */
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
