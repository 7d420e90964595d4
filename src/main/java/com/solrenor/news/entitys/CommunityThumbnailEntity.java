/*
 * Gson model of the thumbnail object in a community item, holding three image paths read from
 * image1, image2 and image3.
 */
package com.solrenor.news.entitys;

import com.google.gson.annotations.SerializedName;

public class CommunityThumbnailEntity {

    @SerializedName("image1")
    public String thumbnail1;
    @SerializedName("image2")
    public String thumbnail2;
    @SerializedName("image3")
    public String thumbnail3;
}
