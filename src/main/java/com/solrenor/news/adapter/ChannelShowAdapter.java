/*
 * Binds each channel to a tile with its title and a thumbnail. The thumbnail is sized from the
 * screen: half its width minus 33 px, by one fifth of its height. The image is loaded with Glide
 * from a fixed base path plus the entity's thumbnail name, and a default icon is shown while
 * loading and on failure.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;
import android.util.DisplayMetrics;
import android.view.ViewGroup;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.ChannelEntity;

import java.util.List;

public class ChannelShowAdapter extends BaseQuickAdapter<ChannelEntity, BaseViewHolder> {

    public ChannelShowAdapter(@Nullable List<ChannelEntity> data) {
        super(R.layout.activity_channel_show_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, ChannelEntity item) {
        helper.setText(R.id.text_item_title, item.title);
        DisplayMetrics displayMetrics = mContext.getResources().getDisplayMetrics();

        ImageView imageView = helper.getView(R.id.image_item_thumbnail);
        ViewGroup.LayoutParams layoutParams = imageView.getLayoutParams();
        // The view's layout params are changed in place so the tile matches the decode size below.
        // On a 1080×1920 px screen this gives 1080 / 2 − 33 = 507 px wide and 1920 / 5 = 384 px
        // high.
        layoutParams.width = displayMetrics.widthPixels / 2 - 33;
        layoutParams.height = displayMetrics.heightPixels / 5;

        // The same width and height are passed to override, so Glide decodes at the size the view
        // was just given.
        Glide.with(mContext).load("http://images.example/app/" + item.thumbnail)
                .apply(new RequestOptions()
                        .error(R.mipmap.icon_app_default_2)
                        .placeholder(R.mipmap.icon_app_default_2)
                        .centerCrop()
                        .override(displayMetrics.widthPixels / 2 - 33, displayMetrics.heightPixels / 5))
                .into(imageView);
    }

}
