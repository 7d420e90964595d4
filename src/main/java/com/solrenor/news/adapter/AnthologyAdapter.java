/*
 * Binds each anthology entry to one checkable row that shows the entry's num as text. The row's
 * checked state follows the entry's isChecked flag, so the highlight tracks the data on every
 * rebind.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.AnthologyEntity;

import java.util.List;

public class AnthologyAdapter extends BaseQuickAdapter<AnthologyEntity, BaseViewHolder> {

    public AnthologyAdapter(@Nullable List<AnthologyEntity> data) {
        super(R.layout.view_anthology_item, data);
    }


    @Override
    protected void convert(BaseViewHolder helper, AnthologyEntity item) {
        // num goes through String.valueOf because passing an int to setText would be taken as a
        // string resource id.
        helper.setText(R.id.anthology_item_name, String.valueOf(item.num))
                .setChecked(R.id.anthology_item_name, item.isChecked);
    }
}
