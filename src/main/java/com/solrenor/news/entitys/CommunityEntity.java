/*
 * Gson model of one community feed item: id, title, description, creation time, source, comment
 * count, url and a nested object holding up to three thumbnail images. The item's type doubles as
 * its list row type.
 */
package com.solrenor.news.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

public class CommunityEntity implements MultiItemEntity {

    @SerializedName("contentid")
    public String  id;
    @SerializedName("title")
    public String title;
    @SerializedName("type")
    public int type;
    @SerializedName("description")
    public String content;
    @SerializedName("createtime")
    public long createAt;
    @SerializedName("from")
    public String source;
    @SerializedName("commentscount")
    public int commentCount;
    @SerializedName("thumbpic")
    public CommunityThumbnailEntity thumbnail;

    @SerializedName("url")
    public String url;

    /**
     * Returns the JSON type value as is, so the multi-type adapter picks the row layout from
     * whatever number the server sends.
     */
    @Override
    public int getItemType() {
        return type;
    }
}
