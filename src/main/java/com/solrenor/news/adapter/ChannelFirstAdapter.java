/*
 * Binds each first-level channel to one checkable row showing its name. The row is checked
 * whenever the entity's isChecked is true, so selection is shown by updating the data and
 * rebinding.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.ChannelEntity;

import java.util.List;

public class ChannelFirstAdapter extends BaseQuickAdapter<ChannelEntity, BaseViewHolder> {

    public ChannelFirstAdapter(@Nullable List<ChannelEntity> data) {
        super(R.layout.fragment_channel_first_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ChannelEntity item) {
        // Text and checked state are set on the same view, so that one view both labels the row
        // and shows whether it is selected.
        helper.setText(R.id.first_category_name, item.name)
                .setChecked(R.id.first_category_name, item.isChecked);
    }
}
