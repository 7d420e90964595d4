/*
 * Shows the logged-in user's viewing history as a paged list with pull-to-refresh and load-more.
 * Both gestures set the shared page counter (refresh back to 1, load-more one higher) and then
 * call onLoaderNewsList. That method posts the user's id and token with the page and a page size
 * of 20. A first-page answer replaces the list, and later pages are appended to the same list the
 * adapter was built with; the adapter is then notified. Tapping an item opens the news detail
 * screen by its id.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.View;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.adapter.WatchHistoryAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.entitys.UserEntity;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

public class WtachHistoryActivity extends BaseAppCompatActivity {

    /**
     * Current page number, counted from 1. It is sent as pagenum, and the callback uses it to
     * decide whether results replace mEntitys or extend it.
     */
    private int page = 1;
    private EasyRefreshLayout mRefreshLayout;
    /**
     * Shared with the adapter by reference, so it is changed in place and then followed by
     * notifyDataSetChanged, never replaced.
     */
    private ArrayList<NewsEntity> mEntitys = new ArrayList<>();
    private WatchHistoryAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_wtach_history_layout);
        // mRefreshLayout is assigned only in setupViews, so this line requires setupViews to have
        // run inside the base onCreate. autoRefresh then starts the first load.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews() {
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);

        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        final LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new WatchHistoryAdapter(mEntitys);
        adapter.setOnItemClickListener(mItemClickListener);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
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

    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The adapter item is type-checked before the cast. Only the entity id is passed on to
            // NewsShowActivity.
            Object obj = adapter.getItem(position);
            if (obj instanceof NewsEntity) {
                NewsEntity entity = (NewsEntity) obj;
                Intent intent = new Intent(WtachHistoryActivity.this, NewsShowActivity.class);
                intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                startActivity(intent);
            }
        }
    };

    private void onLoaderNewsList() {
        UserEntity entity = UserEntity.getUserData();
        NetworkService.newInstance(this).onPost("api/user/looklist.do?query")
                .addParams("userid", entity == null ? "" : entity.userid)
                .addParams("token", entity == null ? "" : entity.token)
                .addParams("pagenum", page)
                .addParams("size", App.MAX_PAGE_SIZE)
                .onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {

                    @Override
                    public void onSuccess(Response<List<NewsEntity>> response) {
                        List<NewsEntity> entitys = response.body();
                        // Example: a refresh sets page to 1, so the old rows are cleared before up
                        // to 20 new ones are added. A load-more to page 2 keeps those rows and
                        // appends, giving up to 40.
                        boolean isFirstPage = (page == 1);
                        if (isFirstPage) {
                            mEntitys.clear();
                        }
                        mEntitys.addAll(entitys);
                        mRefreshLayout.refreshComplete();
                        // The empty layout is set only after the first answer arrives, so the
                        // placeholder does not appear while the initial request is still running.
                        adapter.setEmptyView(R.layout.activity_history_empty_layout);
                        if (!isFirstPage) {
                            // loadMoreComplete is called only for pages after the first, since a
                            // first-page answer comes from a refresh.
                            mRefreshLayout.loadMoreComplete();
                        }
                        // A short page is the last one, so load-more is turned off; a full page
                        // loads more five items before the end.
                        if (entitys.size() < App.MAX_PAGE_SIZE) {
                            mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        } else {
                            mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<NewsEntity>> response) {
                        // Both completion calls are made because the failed request may have come
                        // from either gesture; a failed load-more (page above 1) rolls the page
                        // back, so the next one asks for it again.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        if (page > 1) {
                            page--;
                        }
                        App.showAlertToast(WtachHistoryActivity.this, response.getException().getMessage());
                    }
                });
    }

    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request, so the server is asked for the next 20
            // items.
            page++;
            onLoaderNewsList();
        }

        @Override
        public void onRefreshing() {
            page = 1;
            onLoaderNewsList();
        }
    };

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_wtach_history;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }
}
