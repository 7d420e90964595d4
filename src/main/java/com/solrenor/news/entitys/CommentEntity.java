/*
 * Gson model of one comment: author avatar and nickname, id, text, publish time and like count,
 * each taken from its annotated JSON field. It is also marked @Parcel so it can be passed through
 * a Parcel.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class CommentEntity {
    @SerializedName("head")
    public String portrait;
    @SerializedName("createtime")
    public long publishDate;
    @SerializedName("nick")
    public String screenname;
    @SerializedName("id")
    public String id;
    @SerializedName("content")
    public String content;
    @SerializedName("zancount")
    public int thumbsupCount;
    /**
     * With no annotation, isChecked is matched by Gson under its own field name.
     */
    public boolean isChecked;
}
