/*
 * Fills one news-list row for each NewsEntity in the watch history: title, time and comment count
 * as text, plus a thumbnail loaded by Glide. The app's default icon serves three roles:
 * placeholder, error image and target size. As a result, every thumbnail is center-cropped to the
 * icon's intrinsic dimensions.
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

public class WatchHistoryAdapter extends BaseQuickAdapter<NewsEntity, BaseViewHolder> {

    public WatchHistoryAdapter(List<NewsEntity> data) {
        super(R.layout.fragment_new_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, NewsEntity item) {
        ImageView imageView;
        Drawable drawable;
        // A null or empty commentCount shows as 0. A non-numeric string makes parseInt throw
        // NumberFormatException.
        int commentCount = TextUtils.isEmpty(item.commentCount) ? 0 : Integer.parseInt(item.commentCount);
        // createAt holds seconds. Multiplying by 1000L converts it to milliseconds in long
        // arithmetic.
        String createAt = ParseText.parseTimeFormat("MM-dd HH:mm", item.createAt * 1000L);
        String commentCountText = mContext.getResources().getString(R.string.format_label_comment, commentCount);

        helper.setText(R.id.text_item_title, item.title)
                .setText(R.id.text_item_createAt, createAt)
                .setText(R.id.text_item_comment, commentCountText);
        imageView = helper.getView(R.id.image_item_thumbnail);
        // This drawable is read only for its intrinsic width and height, which feed the override
        // below.
        drawable = mContext.getResources().getDrawable(R.mipmap.icon_app_default);

        // Glide is bound to the application instance, not mContext, so the request follows the
        // app's lifecycle rather than the screen's. The image path is a fixed base plus
        // item.thumbnail; a null thumbnail concatenates as the text "null".
        Glide.with(BaseApplication.getInstance())
                .load("http://app.newsfeed.example/files/" + item.thumbnail)
                .apply(new RequestOptions().placeholder(R.mipmap.icon_app_default)
                        .error(R.mipmap.icon_app_default)
                        .centerCrop()
                        .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                .into(imageView);
    }
}
