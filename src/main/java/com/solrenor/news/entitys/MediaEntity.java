/*
 * Model of one media entry: title plus start and end times from JSON, and a local isPlaying flag.
 * It is marked @Parcel for passing through a Parcel.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class MediaEntity {
    /**
     * With no annotation, isPlaying is matched by Gson under its own field name.
     */
    public boolean isPlaying;
    @SerializedName("starttime")
    public long startTime;
    @SerializedName("endtime")
    public long endTime;
    @SerializedName("title")
    public String title;

}
