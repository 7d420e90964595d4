/*
 * Holds one news or video item as parsed by Gson, with each field bound to the JSON key in its
 * annotation. It is marked for Parceler so it can travel as a Parcelable. getItemType exposes the
 * numeric type so a multi-type list can choose a layout per item.
 */
package com.solrenor.news.entitys;

import com.chad.library.adapter.base.entity.MultiItemEntity;
import com.google.gson.annotations.SerializedName;

import java.util.ArrayList;

import org.parceler.Parcel;

@Parcel
public class NewsEntity implements MultiItemEntity {
	
	@SerializedName("contentid")
	public String id;
	@SerializedName("title")
	public String title;
	@SerializedName("commentscount")
	public String commentCount;
	@SerializedName("createtime")
	public long createAt;
	@SerializedName("gaoqingurl")
	public String gaoqingUrl;
	@SerializedName("liuchangurl")
	public String liuchangUrl;
	@SerializedName("biaoqingurl")
	public String biaoqingUrl;
	@SerializedName("thumbpic")
	public String thumbnail;
	@SerializedName("type")
	public int type;
	/**
	 * Both lists hold AnthologyEntity. A JSON key that is absent leaves the list null, and the
	 * parcel wrapper keeps it null.
	 */
	@SerializedName("history")
	public ArrayList<AnthologyEntity> anthologys;
	@SerializedName("videolists")
	public ArrayList<AnthologyEntity> videos;
	@SerializedName("viewcount")
	public int playCount;
	@SerializedName("from")
	public String source;
	@SerializedName("picandroid")
	public String advPic;
	@SerializedName("startads")
	public String startads;
	@SerializedName("pauseads")
	public String pauseads;
	@SerializedName("url")
	public String url;
	@SerializedName("content")
	public String content;
	@SerializedName("iscollection")
	public int isCollection;
	@SerializedName("shichang")
	public int shichang;
	
	@Override
	public int getItemType() {
		return type;
	}

}
