/*
 * Gson model holding three string fields, each named after its JSON key, plus the list of
 * MediaEntity entries read from the "ja" array.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class LiveCatalogEntity {

    @SerializedName("biaoqing")
    public String biaoqing;
    @SerializedName("gaoqing")
    public String gaoqing;
    @SerializedName("liuchang")
    public String liuchang;

    @SerializedName("ja")
    public ArrayList<MediaEntity> medias;
}
