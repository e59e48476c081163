/*
 * Holds one video's title, duration text and location, and carries them between screens either as
 * a Parcelable, through CREATOR and writeToParcel, or as a Serializable. The parcel constructor
 * must read the three strings in the same order that writeToParcel writes them, or the fields
 * swap.
 */
package com.jalraria.masterplayer;

import android.net.Uri;
import android.os.Parcel;
import android.os.Parcelable;

import java.io.Serializable;

/**
 * One device video: title, formatted duration and where it is. The Uri is kept as its text so
 * the object serializes whole.
 */
public class Video implements Parcelable, Serializable {
    private String title;
    private String duration;
    private String videoUri;

    public Video() {
    }

    protected Video(Parcel in) {
        title = in.readString();
        duration = in.readString();
        videoUri = in.readString();
    }

    public static final Creator<Video> CREATOR = new Creator<Video>() {
        @Override
        public Video createFromParcel(Parcel in) {
            return new Video(in);
        }

        @Override
        public Video[] newArray(int size) {
            return new Video[size];
        }
    };

    public String getTitle() {
        return title;
    }

    public void setTitle(String title) {
        this.title = title;
    }

    public String getDuration() {
        return duration;
    }

    public void setDuration(String duration) {
        this.duration = duration;
    }

    /**
     * Rebuilt from the stored text on every call.
     */
    public Uri getVideoUri() {
        return Uri.parse(videoUri);
    }

    /**
     * The Uri must not be null, since toString is called on it.
     */
    public void setVideoUri(Uri videoUri) {
        this.videoUri = videoUri.toString();
    }

    @Override
    public int describeContents() {
        // 0 because none of the fields is a file descriptor.
        return 0;
    }

    @Override
    public void writeToParcel(Parcel dest, int flags) {
        dest.writeString(title);
        dest.writeString(duration);
        dest.writeString(videoUri);
    }
}
