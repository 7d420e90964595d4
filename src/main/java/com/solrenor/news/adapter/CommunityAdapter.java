/*
 * Binds community posts of two row types: adverts, with a title and a full-width banner, and
 * posts. A post row shows title, content, source with time, comment count and a nested
 * three-column grid of its three thumbnails. Each nested grid gets a ThumbnailAdapter cached in
 * mAdapters by adapter position and reused on later binds of that position. The touch listener
 * given through setOnTouchListener is attached to every nested grid, which also carries its post
 * as a tag. A listener set after rows were bound reaches those rows only when they are bound
 * again.
 */
package com.solrenor.news.adapter;

import android.content.res.Resources;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.util.SparseArray;
import android.view.View;
import android.widget.ImageView;

import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseMultiItemQuickAdapter;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.actions.BaseApplication;
import com.solrenor.news.entitys.CommunityEntity;
import com.solrenor.news.util.ParseText;

import java.util.ArrayList;
import java.util.List;

public class CommunityAdapter extends BaseMultiItemQuickAdapter<CommunityEntity, BaseViewHolder> {

    /**
     * Key is the adapter position at bind time; value is the thumbnail adapter last used for that
     * position.
     */
    private SparseArray<ThumbnailAdapter> mAdapters = new SparseArray<>();
    /**
     * Read at each bind; null until setOnTouchListener is called.
     */
    private View.OnTouchListener listener;
    private RecyclerView.ItemDecoration mGridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.right = mContext.getResources().getDimensionPixelSize(R.dimen.dp_6);
        }
    };

    public CommunityAdapter(@Nullable List<CommunityEntity> data) {
        super(data);
        // Rows pick their layout by matching the entity's item type against these two
        // registrations.
        addItemType(TYPE_ITEM_ADV, R.layout.fragment_new_adv);
        addItemType(TYPE_ITEM_NEWS, R.layout.fragment_community_item);
    }

    public final static int TYPE_ITEM_NEWS = 1;
    public final static int TYPE_ITEM_ADV = 2;

    public void setOnTouchListener(View.OnTouchListener listener) {
        this.listener = listener;
    }

    @Override
    protected void convert(BaseViewHolder helper, CommunityEntity item) {
        Resources resources = mContext.getResources();
        switch (helper.getItemViewType()) {
            case TYPE_ITEM_ADV:
                helper.setText(R.id.text_item_title, item.title);
                ImageView imageView = helper.getView(R.id.image_item_adv);
                Drawable drawable = mContext.getResources().getDrawable(R.mipmap.icon_adv_background);
                // The banner URL uses thumbnail1 only. The decode size is the full screen width by
                // the background image's intrinsic height.
                Glide.with(BaseApplication.getInstance()).load("http://images.example/app/" + item.thumbnail.thumbnail1)
                        .apply(new RequestOptions()
                                .placeholder(R.mipmap.icon_adv_background)
                                .error(R.mipmap.icon_adv_background)
                                .centerCrop()
                                .override(resources.getDisplayMetrics().widthPixels, drawable.getIntrinsicHeight()))
                        .into(imageView);
                break;
            case TYPE_ITEM_NEWS:
                // CommunityEntity's commentCount is used as an int directly, with no parsing as in
                // the news adapters.
                int comments = item.commentCount;
                String desc = item.source;
                String dateTimeText = ParseText.parseTimeFormat("MM-dd HH:mm", item.createAt * 1000L);

                // Source and formatted time are merged into one label by the format_label_desc_nc
                // string.
                String descText = resources.getString(R.string.format_label_desc_nc, desc, dateTimeText);
                String commentText = resources.getString(R.string.format_label_comment, comments);

                helper.setText(R.id.community_item_title, item.title)
                        .setText(R.id.community_item_content, item.content)
                        .setText(R.id.text_item_desc, descText)
                        .setText(R.id.text_item_comment, commentText);

                RecyclerView imagesRecyclerView = helper.getView(R.id.community_item_images);

                // The post itself is stored as the tag, so the shared touch listener can tell
                // which post's grid was touched.
                imagesRecyclerView.setTag(R.id.item_position_data, item);
                imagesRecyclerView.setOnTouchListener(listener);
                // Three spans put the three thumbnails side by side in one row.
                imagesRecyclerView.setLayoutManager(new GridLayoutManager(mContext, 3));

                // thumbnail adapters are cached per adapter position
                int position = helper.getAdapterPosition();
                // The list always has three entries, in the order thumbnail1, thumbnail2,
                // thumbnail3.
                List<String> list = new ArrayList<>();
                list.add(item.thumbnail.thumbnail1);
                list.add(item.thumbnail.thumbnail2);
                list.add(item.thumbnail.thumbnail3);
                // After the list is refreshed or reordered a position may hold another post, so a
                // cached adapter is given this post's images.
                if (0 > mAdapters.indexOfKey(position)) {
                    ThumbnailAdapter adapter = new ThumbnailAdapter(list);
                    mAdapters.put(position, adapter);
                } else {
                    mAdapters.get(position).setNewData(list);
                }

                // This is the adapter just created or just given new data, found again by the same
                // position.
                imagesRecyclerView.setAdapter(mAdapters.get(position));
                break;
            default:
                break;
        }
    }

    /**
     * Inside this inner adapter, mContext is its own inherited field, not the outer adapter's.
     */
    private class ThumbnailAdapter extends BaseQuickAdapter<String, BaseViewHolder> {

        private ThumbnailAdapter(@Nullable List<String> data) {
            super(R.layout.fragment_community_item_thumbnail, data);
        }

        @Override
        protected void convert(BaseViewHolder helper, String item) {
            Resources resources = mContext.getResources();
            ImageView imageView = helper.getView(R.id.community_item_thumbnail);
            DisplayMetrics displayMetrics = resources.getDisplayMetrics();
            // Each cell decodes at one third of the screen width by one eighth of its height, for
            // example 360×240 px on a 1080×1920 px screen. It sets no placeholder or error image,
            // unlike the other loads.
            Glide.with(mContext).load("http://images.example/app/" + item)
                    .apply(new RequestOptions()
                            .centerCrop()
                            .override(displayMetrics.widthPixels / 3, displayMetrics.heightPixels / 8))
                    .into(imageView);
        }
    }
}
