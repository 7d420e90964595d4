/*
 * Shows the featured news feed: a banner carousel in a header above a paged, pull-to-refresh news
 * list. The banner request and the first list refresh both start once the activity exists. The
 * banner list comes back once and is bound to the carousel, while list pages are fetched by page
 * number through onLoaderNewsList. A refresh resets page to 1 and replaces the list; a load-more
 * requests the next page and appends it. Taps on a banner or a news row open either
 * NewsShowActivity with an id or WebContentShowActivity with a URL.
 */
package com.solrenor.news.actions.fragments;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.bigkoo.convenientbanner.ConvenientBanner;
import com.bigkoo.convenientbanner.holder.CBViewHolderCreator;
import com.bigkoo.convenientbanner.listener.OnItemClickListener;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.actions.NewsShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;
import com.solrenor.news.adapter.NewsAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.BannerEntity;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.view.BannerHolderView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

/**
 * 精选页面
 */
public class ChoiceFragment extends BaseFragment {
    private ConvenientBanner mConvenientBanner;
    /**
     * Built in setupViews but attached to the adapter only after the first successful page, so the
     * banner shows up together with the news rows.
     */
    private View mHeaderView;//头布局

    /**
     * Backing list of NewsAdapter; it is cleared and filled in place, then the adapter is
     * notified.
     */
    private ArrayList<NewsEntity> mEntitys;
    private NewsAdapter adapter;
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object item = adapter.getItem(position);
            if (item instanceof NewsEntity) {
                NewsEntity entity = (NewsEntity) item;
                Intent intent = new Intent();
                // Advertisement rows (TYPE_ITEM_ADV) carry a URL and open the web screen; every
                // other type is opened by its news id.
                if (entity.type == NewsAdapter.TYPE_ITEM_ADV) {
                    //跳转web页面
                    intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                    intent.setClass(mContext, WebContentShowActivity.class);
                } else {
                    //跳转正常新闻页面
                    intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                    intent.setClass(mContext, NewsShowActivity.class);
                }
                startActivity(intent);
            }
        }
    };//item点击
    private EasyRefreshLayout mRefreshLayout;
    /**
     * Number of the most recently requested page, starting at 1; the refresh listener resets it
     * and a failed load-more steps it back.
     */
    private int page = 1;
    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // Incremented before the request; onError rolls it back if that request fails.
            page = page + 1;
            onLoaderNewsList();
        }

        @Override
        public void onRefreshing() {
            page = 1;
            onLoaderNewsList();
        }
    };

    public ChoiceFragment() {
        super();
        mEntitys = new ArrayList<>();
    }

    @Override
    protected void setupViews(View view) {
        //初始化头部
        LayoutInflater inflater = LayoutInflater.from(mContext);
        mHeaderView = inflater.inflate(R.layout.fragment_new_header, null);
        mConvenientBanner = mHeaderView.findViewById(R.id.new_banners);
        //设置轮播时间为3.0秒
        mConvenientBanner.startTurning(3000);
        //获取屏幕宽度
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics outMetrics = new DisplayMetrics();
        wm.getDefaultDisplay().getMetrics(outMetrics);
        int width = outMetrics.widthPixels;
        // Integer division keeps the 14:6 width-to-height ratio, e.g. a 1080px-wide screen gives
        // 1080 * 6 / 14 = 462px.
        int height = (width * 6) / 14;
        //调整高度---保证整体的比例14：6
        ViewGroup.LayoutParams layoutParams = mConvenientBanner.getLayoutParams();
        layoutParams.height = height;
        mConvenientBanner.setLayoutParams(layoutParams);
        //初始化recyclerview
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);

        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        LinearLayoutManager layoutManager = new LinearLayoutManager(mContext);
        layoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(layoutManager);
        adapter = new NewsAdapter(mEntitys);
        adapter.setOnItemClickListener(mItemClickListener);
        recyclerView.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        //初始化轮播数据
        NetworkService service = NetworkService.newInstance(mContext);
        // Banners are requested with model 1 and location 1, and a successful list is handed to
        // onLoaderBannerList.
        service.onPost("api/banner/banner.do?query")
                .addParams("model", 1).addParams("location", 1)
                .onRequest(new ArrayCallback<BannerEntity>(BannerEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BannerEntity>> response) {
                        onLoaderBannerList(response.body());
                    }
                });
        //初始化信息列表
        mRefreshLayout.autoRefresh();
    }

    private void onLoaderBannerList(final List<BannerEntity> banners) {
        mConvenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                // Each holder is sized from the carousel's current width and height, which the
                // layout params set in setupViews determine.
                return new BannerHolderView(mConvenientBanner.getWidth(), mConvenientBanner.getHeight());
            }
        }, banners).setPageIndicator(new int[]{R.mipmap.gray, R.mipmap.white})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent();
                        // The position indexes the same banners list given to setPages, captured
                        // by the listener.
                        BannerEntity entity = banners.get(position);
                        //1表示正常新闻 2 标识web页面
                        if (entity.type == 1) {
                            intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.contentid);
                            intent.setClass(mContext, NewsShowActivity.class);
                        } else {
                            intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                            intent.setClass(mContext, WebContentShowActivity.class);

                        }
                        startActivity(intent);
                    }
                });
    }

    private void onLoaderNewsList() {
        // The page this request asks for, to tell its reply from one a later refresh made stale.
        final int pagenum = page;
        NetworkService service = NetworkService.newInstance(mContext);
        service.onPost("api/news/news.do?list")
                .addParams("tab", 2)
                .addParams("pagenum", page)
                .addParams("size", App.MAX_PAGE_SIZE)
                .onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
                    @Override
                    public void onSuccess(Response<List<NewsEntity>> response) {
                        //请求成功
                        List<NewsEntity> entities = response.body();
                        // A load-more answered after a refresh restarted the list is dropped.
                        if (pagenum != page) {
                            mRefreshLayout.loadMoreComplete();
                            return;
                        }
                        // Only page 1 clears the list, so a refresh replaces it while later pages
                        // append; e.g. page 3's items land after those of pages 1 and 2.
                        boolean isFirstPage = (page == 1);
                        if (isFirstPage)
                            mEntitys.clear();

                        mEntitys.addAll(entities);
                        // The header count goes from 0 to 1 on the first success and stays there,
                        // so the header is added only once.
                        if (adapter.getHeaderLayoutCount() == 0)
                            adapter.addHeaderView(mHeaderView);
                        //设置刷新状态
                        mRefreshLayout.refreshComplete();
                        // refreshComplete always runs, but loadMoreComplete runs only when this
                        // reply answers a load-more, that is, a page above 1.
                        if (!isFirstPage)
                            mRefreshLayout.loadMoreComplete();
                        // A short page (fewer than 20) is taken as the end of the list and
                        // load-more is turned off; after a full page it runs in advance mode,
                        // prefetching 5 items ahead.
                        if (entities.size() < App.MAX_PAGE_SIZE)
                            mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        else
                            mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);
                        //更新数据
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<NewsEntity>> response) {
                        // Both states are ended; a failed load-more (page above 1) rolls the page
                        // back so the next one asks for it again.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        // The guard keeps page at 1 or above, so a failed first page is simply
                        // retried as page 1.
                        if (page > 1)
                            page = page - 1;
                        App.showAlertToast(mContext, response.getException().getMessage());
                    }
                });
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_choice_layout;
    }
}
