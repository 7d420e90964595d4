/*
 * Model of one anthology entry. Only name and id have JSON names set; num, isChecked and url are
 * matched by Gson under their own field names. It is marked @Parcel for parcelling.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class AnthologyEntity {
   @SerializedName("title")
   public String name;
   @SerializedName("contentid")
   public String id;
   public int num;
   public boolean isChecked;
   public String url;
}
