/*
 * Shows a two-column grid of the entries in one channel, fetched page by page from the server. The
 * channel comes from the launching intent, and pull-to-refresh and load-more both call
 * onLoaderClassList. The shared page counter tells the callback whether to replace the list (page
 * 1) or append to it. Tapping an entry opens ChannelVideoShowActivity with that entry's classid.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.Rect;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.adapter.ChannelShowAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.ChannelEntity;
import com.solrenor.news.entitys.ChannelSecondEntity;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.parceler.Parcels;

public class ChannelShowActivity extends BaseAppCompatActivity {

    private EasyRefreshLayout mRefreshLayout;

    private ArrayList<ChannelEntity> mEntitys = new ArrayList<>();

    private ChannelShowAdapter adapter;

    /**
     * Gives every cell dp_6 of top and left spacing, then removes the left spacing for even layout
     * positions. With two columns those are the first column, so position 4 gets left 0 and
     * position 5 keeps dp_6.
     */
    private RecyclerView.ItemDecoration mGridItemDecoration = new RecyclerView.ItemDecoration() {
        @Override
        public void getItemOffsets(Rect outRect, View view, RecyclerView parent, RecyclerView.State state) {
            outRect.top = outRect.left = getResources().getDimensionPixelSize(R.dimen.dp_6);

            int position = parent.getChildLayoutPosition(view);
            if (position % 2 == 0) {
                outRect.left = 0;
            }
        }
    };

    /**
     * Only ChannelEntity items start the video screen; any other item type returned by the adapter
     * is ignored.
     */
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object obj = adapter.getItem(position);
            if (obj instanceof ChannelEntity) {
                ChannelEntity entity = (ChannelEntity) obj;
                Intent intent = new Intent(ChannelShowActivity.this, ChannelVideoShowActivity.class);
                intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.classid);
                startActivity(intent);
            }
        }
    };

    private int page = 1;

    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // Incremented before the request; onError rolls it back, so a failed load-more asks for
            // the same page next time.
            page = page + 1;

            onLoaderClassList();
        }

        @Override
        public void onRefreshing() {
            // A refresh always restarts from the first page, so the success callback clears the
            // old items instead of appending.
            page = 1;

            onLoaderClassList();
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_channel_show_layout);

        ChannelSecondEntity channel = Parcels.unwrap(getIntent().getParcelableExtra(App.Key.EXTRA_KEY_DATA));
        setToolbarTitle(channel.name);

        // mRefreshLayout is assigned in setupViews. The refresh started here goes through
        // onRefreshing and loads page 1.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews() {
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);
        // Load-more starts in advance mode; the first successful load replaces this with
        // COMMON_MODEL or NONE.
        mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);

        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        recyclerView.setLayoutManager(new GridLayoutManager(this, 2));
        recyclerView.addItemDecoration(mGridItemDecoration);

        adapter = new ChannelShowAdapter(mEntitys);
        adapter.setOnItemClickListener(mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    private void onLoaderClassList() {
        // The channel is unwrapped from the intent again on every load rather than kept in a
        // field.
        ChannelSecondEntity channel = Parcels.unwrap(getIntent().getParcelableExtra(App.Key.EXTRA_KEY_DATA));
        NetworkService.newInstance(this)
                .onPost("api/channel/channel.do?classlist")
                .addParams("channelid", channel.id)
                .addParams("pagenum", page)
                .addParams("size", App.MAX_PAGE_SIZE)
                .onRequest(new ArrayCallback<ChannelEntity>(ChannelEntity.class) {
                    @Override
                    public void onSuccess(Response<List<ChannelEntity>> response) {
                        List<ChannelEntity> entitys = response.body();
                        // Reads page when the response arrives, so a refresh started meanwhile can
                        // change which branch runs.
                        boolean isFreshRefresh = page == 1;

                        if (isFreshRefresh) {
                            mEntitys.clear();
                        }

                        mEntitys.addAll(entitys);

                        mRefreshLayout.refreshComplete();
                        // Only a load-more (page above 1) has a pending load-more state to finish.
                        if (!isFreshRefresh) {
                            mRefreshLayout.loadMoreComplete();
                        }

                        // A short page marks the end of the data. For example, if MAX_PAGE_SIZE is
                        // 20 and 12 items arrive, load-more is turned off until the next
                        // successful full page.
                        if (entitys.size() < App.MAX_PAGE_SIZE) {
                            mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        } else {
                            mRefreshLayout.setLoadMoreModel(LoadModel.COMMON_MODEL);
                        }

                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<ChannelEntity>> response) {
                        // Both states are ended because the failing request may have come from
                        // either a refresh or a load-more.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        if (page > 1) {
                            page = page - 1;
                        }

                        App.showAlertToast(ChannelShowActivity.this, response.getException().getMessage());
                    }
                });
    }
}
