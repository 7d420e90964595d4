/*
 * Shows a paged community news list with an auto-turning banner as its list header. setupViews
 * wires the views and must run before onActivityCreated, which uses the mRefreshLayout that
 * setupViews assigns. onActivityCreated then loads the banner once and starts a refresh. Refresh
 * and load-more events set page and call onLoaderNewsList, whose replies are merged into mEntitys
 * in place before the adapter is notified. Item taps, thumbnail touches and banner clicks each
 * open either the web content page (by url) or the community detail page (by id).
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
import android.view.MotionEvent;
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
import com.solrenor.news.actions.CommunityShowActivity;
import com.solrenor.news.actions.WebContentShowActivity;
import com.solrenor.news.adapter.CommunityAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.BannerEntity;
import com.solrenor.news.entitys.CommunityEntity;
import com.solrenor.news.view.BannerHolderView;
import com.lzy.okgo.model.Response;

import java.util.ArrayList;
import java.util.List;

public class CommunityFragment extends BaseFragment {

    /**
     * Inflated in setupViews without a parent and added to the adapter as a header only on the
     * first successful list reply; the header-count check keeps it from being added twice across
     * refreshes.
     */
    private View mHeaderView;
    private ConvenientBanner mConvenientBanner;

    private EasyRefreshLayout mRefreshLayout;
    private CommunityAdapter adapter;

    /**
     * Backing list for the adapter: a refresh clears it and each reply appends to it in place,
     * followed by notifyDataSetChanged.
     */
    private ArrayList<CommunityEntity> mEntitys = new ArrayList<>();

    /**
     * getItem can return something other than a CommunityEntity, so the instanceof check guards
     * the cast; advertisement items open their url in WebContentShowActivity, and any other item
     * opens CommunityShowActivity with its id.
     */
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            Object object = adapter.getItem(position);
            if (object instanceof CommunityEntity) {
                CommunityEntity entity = (CommunityEntity) object;
                Intent intent = new Intent();
                if (entity.type == CommunityAdapter.TYPE_ITEM_ADV) {
                    intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                    intent.setClass(mContext, WebContentShowActivity.class);
                } else {
                    intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                    intent.setClass(mContext, CommunityShowActivity.class);
                }
                startActivity(intent);
            }
        }
    };
    /**
     * Routes a thumbnail touch the same way as an item click, using the entity stored in the
     * view's tag under item_position_data. Only ACTION_UP acts and is consumed, even when the tag
     * holds no entity; every other action returns false.
     */
    private View.OnTouchListener mThumbnailTouchListener = new View.OnTouchListener() {
        @Override
        public boolean onTouch(View view, MotionEvent motionEvent) {
            if (motionEvent.getAction() == MotionEvent.ACTION_UP) {
                Object entityObject = view.getTag(R.id.item_position_data);
                if (entityObject instanceof CommunityEntity) {
                    CommunityEntity entity = (CommunityEntity) entityObject;
                    Intent intent = new Intent();
                    if (entity.type == CommunityAdapter.TYPE_ITEM_ADV) {
                        intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                        intent.setClass(mContext, WebContentShowActivity.class);
                    } else {
                        intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                        intent.setClass(mContext, CommunityShowActivity.class);
                    }
                    startActivity(intent);
                }
                return true;
            }
            return false;
        }
    };

    /**
     * Page number sent as "pagenum"; it starts at 1. onSuccess reads it to decide whether to clear
     * the list, and drops a reply whose page a later refresh has replaced.
     */
    private int page = 1;
    /**
     * Both events lead to onLoaderNewsList; only the value of page tells the reply whether to
     * clear the list or append to it.
     */
    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            // The page is advanced before the request is made and rolled back on error, so a failed
            // load-more asks for that page again on the next attempt.
            page++;
            onLoaderNewsList();
        }

        @Override
        public void onRefreshing() {
            // Back to page 1 so the reply clears the list instead of appending; any load-more
            // still in flight then fails the page check in onSuccess.
            page = 1;
            onLoaderNewsList();
        }
    };

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_community_layout;
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        // The banner is requested once per activity creation and only a successful reply is
        // handled, so on failure the banner stays without pages.
        NetworkService.newInstance(mContext).onPost("api/banner/banner.do?query")
                .addParams("model", 1)
                .addParams("location", 2)
                .onRequest(new ArrayCallback<BannerEntity>(BannerEntity.class) {
                    @Override
                    public void onSuccess(Response<List<BannerEntity>> response) {
                        onLoaderBannerList(response.body());
                    }
                });

        // Starts a refresh, which reaches onRefreshing and so loads page 1.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews(View view) {
        mHeaderView = LayoutInflater.from(mContext).inflate(R.layout.fragment_new_header, null);

        mConvenientBanner = mHeaderView.findViewById(R.id.new_banners);
        // Pages advance automatically every 3000 ms.
        mConvenientBanner.startTurning(3000);

        WindowManager windowManager = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        DisplayMetrics metrics = new DisplayMetrics();
        windowManager.getDefaultDisplay().getMetrics(metrics);
        // Height is 6/14 of the screen width in integer math; for example, a 1080-pixel-wide
        // screen gives 1080 * 6 / 14 = 462 pixels.
        int bannerHeight = metrics.widthPixels * 6 / 14;
        ViewGroup.LayoutParams lp = mConvenientBanner.getLayoutParams();
        lp.height = bannerHeight;
        mConvenientBanner.setLayoutParams(lp);

        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);

        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(linearLayoutManager);

        adapter = new CommunityAdapter(mEntitys);
        adapter.setOnItemClickListener(mItemClickListener);
        adapter.setOnTouchListener(mThumbnailTouchListener);
        recyclerView.setAdapter(adapter);
    }

    /**
     * Fills the banner from the reply. Each page holder is sized from the banner's current width
     * and height, and the click handler indexes the same entities list, so a position maps to the
     * entity shown.
     */
    private void onLoaderBannerList(final List<BannerEntity> entities) {
        mConvenientBanner.setPages(new CBViewHolderCreator<BannerHolderView>() {
            @Override
            public BannerHolderView createHolder() {
                return new BannerHolderView(mConvenientBanner.getWidth(), mConvenientBanner.getHeight());
            }
        }, entities).setPageIndicator(new int[]{R.mipmap.gray, R.mipmap.white})
                .setPageIndicatorAlign(ConvenientBanner.PageIndicatorAlign.ALIGN_PARENT_RIGHT)
                .setOnItemClickListener(new OnItemClickListener() {
                    @Override
                    public void onItemClick(int position) {
                        Intent intent = new Intent();
                        BannerEntity entity = entities.get(position);
                        // Type 1 opens the community detail page with contentid; any other type
                        // opens url in the web content page.
                        if (entity.type == 1) {
                            intent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.contentid);
                            intent.setClass(mContext, CommunityShowActivity.class);
                        } else {
                            intent.putExtra(App.Key.EXTRA_KEY_DATA, entity.url);
                            intent.setClass(mContext, WebContentShowActivity.class);
                        }
                        startActivity(intent);
                    }
                });
    }

    /**
     * 加载数据
     */
    private void onLoaderNewsList() {
        // The page this request asks for, to tell its reply from one a later refresh made stale.
        final int pagenum = page;
        NetworkService.newInstance(mContext).onPost("api/news/news.do?shequlist")
                .addParams("pagenum", page)
                .addParams("size", App.MAX_PAGE_SIZE)
                .onRequest(new ArrayCallback<CommunityEntity>(CommunityEntity.class) {
                    @Override
                    public void onSuccess(Response<List<CommunityEntity>> response) {
                        List<CommunityEntity> entities = response.body();
                        // A load-more answered after a refresh restarted the list is dropped.
                        if (pagenum != page) {
                            mRefreshLayout.loadMoreComplete();
                            return;
                        }

                        // Page 1 means a refresh: the list is cleared first so the reply replaces
                        // it, while later pages are appended after the existing items.
                        boolean isRefresh = page == 1;
                        if (isRefresh)
                            mEntitys.clear();
                        mEntitys.addAll(entities);
                        if (adapter.getHeaderLayoutCount() == 0) {
                            adapter.addHeaderView(mHeaderView);
                        }
                        // refreshComplete runs on every accepted reply, while loadMoreComplete
                        // only follows a later page, since only a load-more could have started
                        // that request.
                        mRefreshLayout.refreshComplete();
                        if (!isRefresh) {
                            mRefreshLayout.loadMoreComplete();
                        }
                        // A page with fewer than the 20 requested items means there is no more
                        // data; after a full page load-more runs in advance mode, 5 items ahead.
                        if (entities.size() < App.MAX_PAGE_SIZE) {
                            mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        } else {
                            mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);
                        }
                        // A single full notify covers both the cleared-and-refilled case and the
                        // appended case.
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<CommunityEntity>> response) {
                        // Both the refresh and load-more indicators are stopped, as either may have
                        // started the request; a failed load-more (page above 1) rolls the page back.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        if (page > 1) {
                            page--;
                        }
                        // Shows the failure message from the reply's exception; the list itself is
                        // left as it was.
                        App.showAlertToast(mContext, response.getException().getMessage());
                    }
                });
    }
}
