/*
 * Shows a two-level channel picker: a vertical list of top-level channels and a two-column grid of
 * the selected channel's sub-channels, topped by a title header. One POST loads the channel tree
 * once the activity exists. The first channel is marked checked, and its children fill the grid.
 * Tapping a top-level channel moves the checked flag to it, retitles the header and swaps the grid
 * data. Tapping a sub-channel opens ChannelShowActivity with that entity wrapped by Parceler.
 */
package com.solrenor.news.actions.fragments;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.actions.ChannelShowActivity;
import com.solrenor.news.adapter.ChannelFirstAdapter;
import com.solrenor.news.adapter.ChannelSecondAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.ChannelEntity;
import com.solrenor.news.entitys.ChannelSecondEntity;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

/**
 * 频道
 */

public class ChannelFragment extends BaseFragment {

    /**
     * Backing list of the first-level adapter; the click listener and loadChannels change it in
     * place and then notify, so it has to stay the same list object the adapter was built with.
     */
    private ArrayList<ChannelEntity> mFirstChannels;
    /**
     * Backing list the second-level adapter starts with; loadChannels fills it, while a
     * first-level tap hands the adapter a channel's own children list instead.
     */
    private ArrayList<ChannelSecondEntity> mSecondChannels;
    private ChannelFirstAdapter mFirstAdapter;
    private ChannelSecondAdapter mSecondAdapter;
    private TextView mSecondTitle;

    /**
     * Keeps exactly one entity checked: isChecked is true only at the tapped index, e.g. tapping
     * position 2 of 4 leaves false, false, true, false, then the whole list is redrawn.
     */
    private BaseQuickAdapter.OnItemClickListener mFirstItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            int size = mFirstChannels.size();
            //改变状态
            for (int i = 0; i < size; i++) {
                ChannelEntity entity = mFirstChannels.get(i);
                entity.isChecked = i == position;
            }
            //通知刷新
            mFirstAdapter.notifyDataSetChanged();
            Object item = adapter.getItem(position);
            if (item instanceof ChannelEntity) {
                ChannelEntity entity = (ChannelEntity) item;
                mSecondTitle.setText(entity.name);
                //刷新二级列表
                mSecondAdapter.setNewData(entity.children);
            }
        }
    };
    /**
     * Only a ChannelSecondEntity opens a screen; it travels under EXTRA_KEY_DATA as a Parcels.wrap
     * parcel, so the receiving activity has to unwrap it with Parceler.
     */
    private BaseQuickAdapter.OnItemClickListener mSecondItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof ChannelSecondEntity) {
                ChannelSecondEntity entity = (ChannelSecondEntity) item;
                Intent intent = new Intent(mContext, ChannelShowActivity.class);
                intent.putExtra(App.Key.EXTRA_KEY_DATA, Parcels.wrap(entity));
                startActivity(intent);
            }
        }
    };
    /**
     * With a two-column grid plus a header at position 0, the first column holds the odd
     * positions 1, 3, 5 and so on.
     */
    private RecyclerView.ItemDecoration mGridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            //分割线的占位。outRect为需要在某条Item上下左右设置的边宽
            int outRectWidth = getResources().getDimensionPixelSize(R.dimen.dp_8);
            // Every side first gets the same dp_8 gap in pixels; e.g. if that resolves to 16px, a
            // second-column item ends up with 16px on all four sides.
            outRect.left = outRectWidth;
            outRect.top = outRectWidth;
            outRect.right = outRectWidth;
            outRect.bottom = outRectWidth;
            //第一列（表头之后的奇数位置）去掉左侧边
            int position = parent.getChildLayoutPosition(view);
            // Layout position counts the header, so the first column is at the odd positions.
            if (position % 2 == 1) {
                // The header at position 0 is even, so it keeps all four gaps; position 3, a
                // first-column item, loses only its left gap.
                outRect.left = 0;
            }
        }
    };

    /**
     * Both lists exist before setupViews, so the adapters are never built on null data.
     */
    public ChannelFragment() {
        super();
        mFirstChannels = new ArrayList<>();
        mSecondChannels = new ArrayList<>();
    }

    @Override
    protected void setupViews(View view) {
        RecyclerView firstRecyclerView = getViewById(R.id.channel_first_category);
        //一级 列表
        LinearLayoutManager firstLayoutManager = new LinearLayoutManager(mContext);
        firstLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        firstRecyclerView.setLayoutManager(firstLayoutManager);
        mFirstAdapter = new ChannelFirstAdapter(mFirstChannels);
        mFirstAdapter.setOnItemClickListener(mFirstItemClickListener);
        firstRecyclerView.setAdapter(mFirstAdapter);


        //二级 列表 headerView--title显示
        LayoutInflater inflater = LayoutInflater.from(mContext);
        // The header and mSecondTitle are created here, before any click or load callback writes
        // the title.
        View headerView = inflater.inflate(R.layout.fragment_channel_second_header, null);
        //初始化标题
        mSecondTitle = headerView.findViewById(R.id.channel_second_title);

        RecyclerView secondRecyclerView = getViewById(R.id.channel_second_category);
        // Two spans per row give the two-column sub-channel grid that the item decoration's
        // odd/even rule depends on.
        GridLayoutManager gridLayoutManager = new GridLayoutManager(mContext, 2);
        gridLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        secondRecyclerView.setLayoutManager(gridLayoutManager);
        //设置自定义的分割线
        secondRecyclerView.addItemDecoration(mGridItemDecoration);
        mSecondAdapter = new ChannelSecondAdapter(mSecondChannels);
        //添加headerview
        mSecondAdapter.addHeaderView(headerView);
        mSecondAdapter.setOnItemClickListener(mSecondItemClickListener);
        secondRecyclerView.setAdapter(mSecondAdapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // Loading starts only after setupViews has built both adapters and the title view, since
        // the success callback writes to all of them.
        loadChannels();
    }

    private void loadChannels() {
        //请求频道数据
        NetworkService service = NetworkService.newInstance(mContext);

        service.onPost("api/channel/channel.do?query").onRequest(new ArrayCallback<ChannelEntity>(ChannelEntity.class) {
            @Override
            public void onSuccess(Response<List<ChannelEntity>> response) {
                List<ChannelEntity> body = response.body();
                // Each channel is appended with isChecked true only at index 0, so the first
                // channel starts selected, matching the grid shown below it.
                for (int i = 0, size = body.size(); i < size; i++) {
                    ChannelEntity entity = body.get(i);
                    //手动修改第一项的选中态
                    entity.isChecked = i == 0;
                    mFirstChannels.add(entity);
                }
                //没有频道时无第一项可显示
                if (mFirstChannels.isEmpty())
                    return;
                //手动设置第一项的显示
                ChannelEntity entity = mFirstChannels.get(0);
                //刷新一级列表
                mFirstAdapter.notifyDataSetChanged();
                //设置第一个二级标题
                mSecondTitle.setText(entity.name);
                //刷新 二级列表--显示第一项中的所有数据
                // Fills the list the adapter was built with, so notifyDataSetChanged picks it up
                // without setNewData.
                mSecondChannels.addAll(entity.children);
                mSecondAdapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<List<ChannelEntity>> response) {
                // A failure only shows the exception message as a toast; both lists stay as they
                // were.
                App.showAlertToast(mContext, response.getException().getMessage());
            }
        });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_channel_layout;
    }
}
