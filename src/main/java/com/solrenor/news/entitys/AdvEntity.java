/*
 * Gson model of one advertisement: id, Android picture path, title, target url and description,
 * each read from the JSON field named in its annotation.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

public class AdvEntity {

    @SerializedName("adsid")
    public String id;
    @SerializedName("picandroid")
    public String thumbnail;
    @SerializedName("title")
    public String title;
    @SerializedName("url")
    public String url;
    @SerializedName("description")
    public String desc;
}
