package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

/**
 * Banner entry mapped from JSON by Gson. type 1 opens the content contentid, type 2 the web page url.
 */
public class BannerEntity {

    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("thumbnail")
    public String thumbnail;
    @SerializedName("contentid")
    public String contentid;
    @SerializedName("url")
    public String url;
}
