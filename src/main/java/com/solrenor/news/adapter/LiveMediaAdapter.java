/*
 * Binds each live media entry to one row whose text joins the start time ("HH:mm") and the title
 * through a format string. The row is marked checked and drawn in grey11 while the entry is
 * playing, and drawn in grey61 otherwise.
 */
package com.solrenor.news.adapter;

import android.support.annotation.Nullable;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.MediaEntity;
import com.solrenor.news.util.ParseText;

import java.util.List;

public class LiveMediaAdapter extends BaseQuickAdapter<MediaEntity, BaseViewHolder> {

    public LiveMediaAdapter(@Nullable List<MediaEntity> data) {
        super(R.layout.fragment_live_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, MediaEntity item) {
        // The colour is chosen on every bind, so a row that is reused shows the state of the entry
        // it now holds.
        int color = mContext.getResources().getColor(item.isPlaying ? R.color.grey11 : R.color.grey61);
        // startTime is in seconds and is converted to milliseconds for formatting.
        String timeText = ParseText.parseTimeFormat("HH:mm", item.startTime * 1000L);
        helper.setText(R.id.text_live_media_name, mContext.getResources().getString(R.string.format_live_media_name, timeText, item.title))
                .setChecked(R.id.text_live_media_name, item.isPlaying)
                .setTextColor(R.id.text_live_media_name, color);
    }

}
