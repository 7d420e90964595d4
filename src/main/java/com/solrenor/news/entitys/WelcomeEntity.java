/*
 * Two strings parsed by Gson from url and pic1080, marked for Parceler wrapping.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

import org.parceler.Parcel;

@Parcel
public class WelcomeEntity {
	@SerializedName("url")
	public String url;
	@SerializedName("pic1080")
	public String pic;
}
