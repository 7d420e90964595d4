/*
 * Binds each anthology entry to a checkable row showing its name, checked when its isChecked flag
 * is true. It uses the name where AnthologyAdapter shows the number.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.AnthologyEntity;

import java.util.List;

public class LatestCollectionAdapter extends BaseQuickAdapter<AnthologyEntity, BaseViewHolder> {
    public LatestCollectionAdapter(@Nullable List<AnthologyEntity> data) {
        super(R.layout.activity_news_show_latest, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, AnthologyEntity item) {
        // The same view carries both the text and the checked state, so the highlight follows
        // isChecked whenever the row is rebound.
        helper.setText(R.id.text_item_latest_name, item.name)
                .setChecked(R.id.text_item_latest_name, item.isChecked);
    }
}
