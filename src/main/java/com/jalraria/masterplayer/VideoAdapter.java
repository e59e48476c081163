/*
 * Binds a list of Video items to RecyclerView rows that show a title, duration text and a
 * thumbnail, and reports row taps back to the owner. Each videoHolder registers itself as its
 * row's click listener and forwards the current adapter position to the ItemClickListener set
 * through setListener.
 */
package com.jalraria.masterplayer;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import com.bumptech.glide.Glide;

import java.util.ArrayList;

class VideoAdapter extends RecyclerView.Adapter<VideoAdapter.videoHolder> {
    Context context;

    /**
     * Stored by reference, so changes the caller makes to this list show up in later binds.
     */
    ArrayList<Video> videoArrayList;
    private ItemClickListener clickListener;


    public VideoAdapter(Context context, ArrayList<Video> videolist) {
        this.context = context;
        this.videoArrayList = videolist;

    }

    @NonNull
    @Override
    public videoHolder onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        View v = LayoutInflater.from(context).inflate(R.layout.video_item,parent,false);


        return new videoHolder(v);
    }



    @Override
    public void onBindViewHolder(@NonNull videoHolder holder, int position) {

        holder.title.setText(videoArrayList.get(position).getTitle());
        holder.duration.setText(videoArrayList.get(position).getDuration());
        // Glide loads the thumbnail into the row's ImageView from the string form of the video's
        // URI.
        Glide.with(context).load(videoArrayList.get(position).getVideoUri().toString()).into(holder.thumbnail);



    }

    @Override
    public int getItemCount() {
        return videoArrayList.size();
    }

    public class videoHolder extends RecyclerView.ViewHolder implements View.OnClickListener {

        TextView title,duration;
        ImageView thumbnail;



        public videoHolder(@NonNull View itemView) {
            super(itemView);

            title = itemView.findViewById(R.id.title);
            duration = itemView.findViewById(R.id.duration);
            thumbnail = itemView.findViewById(R.id.thumbnail);
            itemView.setOnClickListener(this);

        }

        @Override
        public void onClick(View v) {
            // Taps before setListener is called are ignored. The position passed on may be
            // RecyclerView.NO_POSITION, which the listener has to check.
            if (clickListener != null) {
                clickListener.onClick(v, getAdapterPosition());
            }

        }
    }
    public void setListener(ItemClickListener itemClickListener) {
        this.clickListener = itemClickListener;
    }


}
