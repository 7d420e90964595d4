/*
 * Binds saved news entries to the news row layout: title, creation time as "MM-dd HH:mm", a
 * formatted comment count and a thumbnail. The thumbnail is loaded with Glide from the entity's
 * thumbnail value as it stands, with no base path added. The image is sized to the default icon's
 * intrinsic size and tied to the application instance rather than the row's context.
 */
package com.solrenor.news.adapter;

import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.actions.BaseApplication;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.util.ParseText;

import java.util.List;

public class CollectionAdapter extends BaseQuickAdapter<NewsEntity, BaseViewHolder> {

    public CollectionAdapter(List<NewsEntity> data) {
        super(R.layout.fragment_new_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsEntity item) {
        // A null or empty commentCount counts as 0. Any other text goes to Integer.parseInt, which
        // throws NumberFormatException if it is not a whole number.
        int comments = TextUtils.isEmpty(item.commentCount) ? 0 : Integer.parseInt(item.commentCount);
        // createAt is in seconds. Multiplying by the long 1000L makes the millisecond product a
        // long, so values above about 2,147,483 seconds do not wrap as an int product would.
        String dateTimeText = ParseText.parseTimeFormat("MM-dd HH:mm", item.createAt * 1000L);
        String commentText = mContext.getResources().getString(R.string.format_label_comment, comments);
        helper.setText(R.id.text_item_title, item.title)
                .setText(R.id.text_item_createAt, dateTimeText)
                .setText(R.id.text_item_comment, commentText);
        ImageView imageView = helper.getView(R.id.image_item_thumbnail);
        // The drawable is read only for its intrinsic width and height, which become the decode
        // size passed to override.
        Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_app_default);
        Glide.with(BaseApplication.getInstance()).load(item.thumbnail)
                .apply(new RequestOptions()
                        .placeholder(R.mipmap.icon_app_default)
                        .error(R.mipmap.icon_app_default)
                        .centerCrop()
                        .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                .into(imageView);
    }
}
