/*
 * Binds news entries of two row types chosen from the entity's item type. Advert rows show a title
 * and a full-width banner built from advPic. News rows show title, time, comment count and a
 * thumbnail built from thumbnail. Both images are loaded with Glide from a fixed base path plus
 * the entity's value, bound to the row's context, with a type-specific default image while loading
 * and on failure. NewFragment uses TYPE_ITEM_ADV to decide whether a tap opens a web page or the
 * news detail screen.
 */
package com.solrenor.news.adapter;

import android.content.res.Resources;
import android.graphics.drawable.Drawable;
import android.text.TextUtils;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.util.ParseText;

import java.util.List;

public class NewsAdapter extends BaseMultiItemQuickAdapter<NewsEntity, BaseViewHolder> {

    public NewsAdapter(List<NewsEntity> data) {
        super(data);
        addItemType(TYPE_ITEM_ADV, R.layout.fragment_new_adv);
        addItemType(TYPE_ITEM_NEWS, R.layout.fragment_new_item);
    }

    /**
     * Rows are laid out by matching the entity's item type to these values: 1 for news rows, 2 for
     * adverts.
     */
    public final static int TYPE_ITEM_NEWS = 1;
    public final static int TYPE_ITEM_ADV = 2;

    @Override
    protected void convert(BaseViewHolder helper, NewsEntity item) {
        Resources resources = mContext.getResources();
        // Both are declared before the switch so each case can assign them without declaring its
        // own.
        ImageView imageView = null;
        Drawable drawable = null;
        switch (helper.getItemViewType()) {
            case TYPE_ITEM_ADV:
                helper.setText(R.id.text_item_title, item.title);
                imageView = helper.getView(R.id.image_item_adv);
                // The background image's intrinsic height sets the banner's decode height, and its
                // width is the full screen width.
                drawable = mContext.getResources().getDrawable(R.mipmap.icon_adv_background);
                Glide.with(mContext).load("http://images.example/app/" + item.advPic)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.icon_adv_background)
                                .error(R.mipmap.icon_adv_background)
                                .centerCrop()
                                .override(resources.getDisplayMetrics().widthPixels, drawable.getIntrinsicHeight()))
                        .into(imageView);
                break;
            case TYPE_ITEM_NEWS:
                // A null or empty commentCount shows as 0, and anything else must parse as a whole
                // number.
                int comments = TextUtils.isEmpty(item.commentCount) ? 0 : Integer.parseInt(item.commentCount);
                // createAt is in seconds and is scaled to milliseconds as a long before
                // formatting.
                String dateTimeText = ParseText.parseTimeFormat("MM-dd HH:mm", item.createAt * 1000L);
                String commentText = resources.getString(R.string.format_label_comment, comments);
                helper.setText(R.id.text_item_title, item.title)
                        .setText(R.id.text_item_createAt, dateTimeText)
                        .setText(R.id.text_item_comment, commentText);
                imageView = helper.getView(R.id.image_item_thumbnail);
                // The default icon's intrinsic size is used as the decode size for the thumbnail.
                drawable = mContext.getResources().getDrawable(R.mipmap.icon_app_default);
                // The base path is added here, whereas CollectionAdapter loads the thumbnail value
                // unchanged.
                Glide.with(mContext).load("http://images.example/app/" + item.thumbnail)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.icon_app_default)
                                .error(R.mipmap.icon_app_default)
                                .centerCrop()
                                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                        .into(imageView);
                break;
            default:
                break;
        }
    }
}
