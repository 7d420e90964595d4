/*
 * Order record mapped from JSON keys by Gson and marked for Parceler so it can be passed as a
 * Parcelable.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class OrderEntity {

	@SerializedName("orderid")
	public String id;
	@SerializedName("createtime")
	public long date;
	@SerializedName("money")
	public float price;
	@SerializedName("status")
	public int state;
	@SerializedName("type")
	public int type;
	
	
}
