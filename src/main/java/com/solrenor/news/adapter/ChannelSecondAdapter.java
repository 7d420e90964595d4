/*
 * Binds each second-level channel to a row that shows only its name. It sets no checked state,
 * unlike the first-level channel adapter.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.ChannelSecondEntity;

import java.util.List;

public class ChannelSecondAdapter extends BaseQuickAdapter<ChannelSecondEntity, BaseViewHolder> {

    public ChannelSecondAdapter(@Nullable List<ChannelSecondEntity> data) {
        super(R.layout.fragment_channel_second_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, ChannelSecondEntity item) {
        // Only the name is bound; the row's other views keep whatever the layout defines.
        helper.setText(R.id.channel_second_name, item.name);
    }
}
