/*
 * Binds each OrderEntity to one row of the order list, filling the order code, paid state,
 * commodity label, price and date. The state picks both the state text and its color. The
 * commodity label comes from a fixed type-to-text table that is filled when the adapter is built.
 */
package com.solrenor.news.adapter;

import android.content.res.Resources;
import android.support.annotation.Nullable;
import android.util.SparseArray;

import com.chad.library.adapter.base.BaseQuickAdapter;
import com.chad.library.adapter.base.BaseViewHolder;
import com.solrenor.news.R;
import com.solrenor.news.entitys.OrderEntity;
import com.solrenor.news.util.ParseText;

import java.util.List;

public class OrderAdapter extends BaseQuickAdapter<OrderEntity,BaseViewHolder> {

    /**
     * Maps commodity type codes 1 to 4 to display labels. SparseArray.get returns null for any
     * other code, so such rows get null commodity text.
     */
    private SparseArray<String> mCommodityNames = new SparseArray<>();

    {
        mCommodityNames.put(1,"1个月会员");
        mCommodityNames.put(2,"1个季度会员");
        mCommodityNames.put(3,"1年会员");
        mCommodityNames.put(4,"2年会员");
    }

    public OrderAdapter(@Nullable List<OrderEntity> data) {
        super(R.layout.activity_order_item, data);
    }

    @Override
    protected void convert(BaseViewHolder helper, OrderEntity item) {
        // Only state 1 counts as paid. Every other value, including 0, shows the unpaid label in
        // red.
        boolean isPaid = item.state == 1;
        Resources resources = mContext.getResources();

        // item.date is cast to long before the multiply by 1000, so a seconds value such as
        // 1700000000 becomes 1700000000000 ms without int overflow.
        helper.setText(R.id.text_order_code,resources.getString(R.string.format_order_code,item.id))
                .setText(R.id.text_order_state,isPaid ? R.string.label_paid : R.string.label_unpaid )
                .setTextColor(R.id.text_order_state,resources.getColor(isPaid ? R.color.green_style_1 : R.color.red_style_3 ))
                .setText(R.id.text_order_commodity,mCommodityNames.get(item.type))
                .setText(R.id.text_order_price,resources.getString(R.string.format_order_price,item.price))
                .setText(R.id.text_order_date, ParseText.parseTimeFormat("yyyy-MM-dd HH:mm",((long)item.date*1000)));
    }
}
