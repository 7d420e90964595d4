/*
 * Update-check data parsed by Gson: a download URL, a numeric and a display version, and a content
 * text.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

public class VersionEntity {

	@SerializedName("downurl")
	public String url;
	@SerializedName("versioncode")
	public int versioncode;
	@SerializedName("content")
	public String content;
	@SerializedName("versionname")
	public String versionname;
	
}
