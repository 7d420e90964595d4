/*
 * Gson model of a sub-channel with a name and an id. It is marked @Parcel so it can be passed
 * through a Parcel.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class ChannelSecondEntity {

    @SerializedName("channelname")
    public String name;
    @SerializedName("id")
    public String id;
}
