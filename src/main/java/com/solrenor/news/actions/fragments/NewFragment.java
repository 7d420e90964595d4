/*
 * Shows a paged news list inside a pull-to-refresh layout and opens a detail screen when an entry
 * is tapped. A refresh sets page to 1 and a load-more raises it by one. Both then call
 * onLoaderNewsList, which posts a list request. Its reply replaces the entries in mEntitys (page
 * 1) or appends to them, and the adapter is then told to redraw. page is shared by the listener
 * and both callbacks and is read again when a reply arrives, so a reply whose page no longer
 * matches is ignored.
 */
package com.solrenor.news.actions.fragments;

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
import com.solrenor.news.actions.NewsShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;
import com.solrenor.news.adapter.NewsAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.NewsEntity;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class NewFragment extends BaseFragment {

    private NewsAdapter adapter;
    /**
     * The adapter is built on this same list in setupViews, so every change is made in place
     * (clear, addAll) and followed by notifyDataSetChanged rather than assigning a new list.
     */
    private ArrayList<NewsEntity> mEntitys = new ArrayList<NewsEntity>();
    private EasyRefreshLayout mRefreshLayout;
    /**
     * Items that are not NewsEntity are ignored. Advert rows (TYPE_ITEM_ADV) open
     * WebContentShowActivity with the entry's url, and every other row opens NewsShowActivity with
     * its id.
     */
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

            Object object = adapter.getItem(position);
            if (object instanceof NewsEntity) {
                NewsEntity entity = (NewsEntity) object;
                Intent intent = new Intent();

                if (entity.type == NewsAdapter.TYPE_ITEM_ADV) {
                    intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                    intent.setClass(mContext, WebContentShowActivity.class);
                } else {
                    intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                    intent.setClass(mContext, NewsShowActivity.class);
                }

                startActivity(intent);
            }
        }
    };
    /**
     * One-based number of the page most recently requested; 1 marks a refresh both when sending
     * and when handling the reply.
     */
    private int page = 1;
    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request; onError rolls it back if the request fails,
            // so the next load-more asks for it again.
            page++;
            onLoaderNewsList();
        }

        @Override
        public void onRefreshing() {
            // Resetting to 1 makes the reply clear the list, and it also turns any load-more still
            // in flight into a stale reply.
            page = 1;
            onLoaderNewsList();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_new_layout;
    }

    @Override
    protected void setupViews(View v) {
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);

        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(RecyclerView.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);
        adapter = new NewsAdapter(mEntitys);
        adapter.setOnItemClickListener(mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // The first load runs through onRefreshing. This depends on mRefreshLayout having been
        // assigned in setupViews.
        mRefreshLayout.autoRefresh();
    }

    private void onLoaderNewsList() {
        // The page this request asks for, to tell its reply from one a later refresh made stale.
        final int pagenum = page;

        // The request always sends tab 1, the current page as pagenum, and App.MAX_PAGE_SIZE as
        // size. A refresh followed by two load-mores asks for pagenum 1, 2 and 3.
        NetworkService.newInstance(mContext).onPost("api/news/news.do?list").addParams("tab", 1).addParams("pagenum", page).addParams("size", App.MAX_PAGE_SIZE).onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
            @Override
            public void onSuccess(Response<List<NewsEntity>> response) {

                List<NewsEntity> list = response.body();

                // A load-more answered after a refresh restarted the list is dropped.
                if (pagenum != page) {
                    // Example: a load-more sends pagenum 2 and a refresh then sets page to 1. When
                    // the page-2 reply arrives, 2 != 1, so it only stops the load-more spinner and
                    // adds nothing.
                    mRefreshLayout.loadMoreComplete();
                    return;
                }
                // A page-1 reply replaces the old entries, and any later page is appended after
                // them.
                boolean isRefreshing = page == 1;
                if (isRefreshing) {
                    mEntitys.clear();
                }

                mEntitys.addAll(list);

                // refreshComplete is called on every reply, but loadMoreComplete only on appended
                // pages.
                mRefreshLayout.refreshComplete();
                if (!isRefreshing) {
                    mRefreshLayout.loadMoreComplete();
                }

                // A short page means the server has no more, so load-more is switched off;
                // after a full page it triggers when 5 items remain.
                if (list.size() < App.MAX_PAGE_SIZE) {
                    mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                } else {
                    mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);
                }
                // The whole set is redrawn because a clear followed by addAll can change every
                // position.
                adapter.notifyDataSetChanged();
            }

            @Override
            public void onError(Response<List<NewsEntity>> response) {
                // Both spinners are stopped on failure because the request may have come from
                // either gesture; a failed load-more (page above 1) rolls the page back.
                mRefreshLayout.refreshComplete();
                mRefreshLayout.loadMoreComplete();
                if (page > 1) {
                    page--;
                }
                // The toast shows the message of the exception carried by the failed response.
                App.showAlertToast(mContext, response.getException().getMessage());
            }
        });

    }
}
