/*
 * Renders one banner page: createView inflates the layout and keeps its image and two text views
 * in fields, then UpdateUI fills those stored views from a BannerEntity, so createView must run
 * first on the same instance.
 */
package com.solrenor.news.view;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.bigkoo.convenientbanner.holder.Holder;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.solrenor.news.R;
import com.solrenor.news.actions.BaseApplication;
import com.solrenor.news.entitys.BannerEntity;

public class BannerHolderView implements Holder<BannerEntity> {

  private ImageView imageView;
  /**
   * Pixel size handed to Glide's override, so the decoded image matches the banner slot.
   */
  private final int targetWidth;
  private final int targetHeight;
  private TextView mTitle;
  private TextView mAdv;

  public BannerHolderView(int targetWidth, int targetHeight) {
    this.targetWidth = targetWidth;
    this.targetHeight = targetHeight;
  }

  @Override public View createView(Context context) {
    // Inflated without a parent, so no root layout params apply.
    View v = LayoutInflater.from(context).inflate(R.layout.view_banner_layout, null);
    imageView = v.findViewById(R.id.image_banner);
    mTitle = v.findViewById(R.id.text_banner_title);
    mAdv = v.findViewById(R.id.text_banner_adv);
    return v;
  }

  @Override public void UpdateUI(Context context, int i, BannerEntity data) {
    mTitle.setText(data.title);
    // the ad label is shown only for banners of type 2
    mAdv.setVisibility(data.type == 2 ? View.VISIBLE : View.INVISIBLE);
    // Loads via the application context; one background drawable serves as placeholder and failure
    // fallback.
    Glide.with(BaseApplication.getInstance())
        .load("http://app.media.example/golf/" + data.thumbnail)
        .apply(new RequestOptions().placeholder(R.mipmap.icon_banner_background)
            .error(R.mipmap.icon_banner_background)
            .centerCrop()
            .override(targetWidth, targetHeight))
        .into(imageView);
  }
}
