/*
 * Binds each comment to a row with the author's screen name, like count, like state, relative
 * publish time, content text and a circular portrait. The like view is registered as a clickable
 * child, so taps on it reach the adapter's child-click listener rather than the row click. The
 * portrait is loaded with Glide from a fixed base path plus the entity's portrait value, and
 * ic_portrait is shown while loading and on failure.
 */
package com.solrenor.news.adapter;

import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.CommentEntity;
import com.solrenor.news.util.ParseText;

import de.hdodenhof.circleimageview.CircleImageView;

import java.util.List;

public class CommentAdapter extends BaseQuickAdapter<CommentEntity, BaseViewHolder> {
    public CommentAdapter(@Nullable List<CommentEntity> data) {
        super(R.layout.activity_news_show_comment, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, CommentEntity item) {

        helper.setText(R.id.text_item_name, item.screenname)
                .setText(R.id.action_selector_thumbsup, String.valueOf(item.thumbsupCount))
                .setChecked(R.id.action_selector_thumbsup, item.isChecked)
                .setText(R.id.text_item_createAt, ParseText.parseTimestampToText(mContext, item.publishDate * 1000L))
                .setText(R.id.text_item_content, item.content)
                .addOnClickListener(R.id.action_selector_thumbsup);

        CircleImageView imageView = helper.getView(R.id.image_item_portrait);

        // The drawable is read only to size the Glide request to its intrinsic width and height.
        Drawable drawable = mContext.getResources().getDrawable(R.drawable.ic_portrait);

        // A null portrait is replaced with "" on the entity itself, so the concatenation below
        // never adds the text "null". Later binds of the same entity also see "".
        if (null == item.portrait) {
            item.portrait = "";
        }

        Glide.with(mContext).load("http://images.example/app/" + item.portrait)
                .apply(new RequestOptions()
                        .placeholder(R.drawable.ic_portrait)
                        .error(R.drawable.ic_portrait)
                        .centerCrop()
                        .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                .into(imageView);


    }
}
