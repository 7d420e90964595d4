/*
 * Gson model of a parent channel: id, name, title, description, thumbnail and creation time, plus
 * its child channels as a list of ChannelSecondEntity. The unannotated isChecked field is matched
 * under its own name when present in the JSON and otherwise defaults to false.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

public class ChannelEntity {
    @SerializedName("createtime")
    public long createAt;
    @SerializedName("classid")
    public String classid;
    @SerializedName("description")
    public String content;
    @SerializedName("title")
    public String title;
    @SerializedName("parentchannelname")
    public String name;
    @SerializedName("thumbpic")
    public String thumbnail;
    @SerializedName("parentid")
    public String id;
    public boolean isChecked;
    @SerializedName("children")
    public ArrayList<ChannelSecondEntity> children;

}
