/*
 * Loads the signed-in user's orders into a pull-to-refresh list. It follows the same
 * refresh-and-callback path as the collection screen. The query sends only userid and token, and
 * every success turns load-more off, so one request fills the whole list. mEntitys is shared by
 * reference with OrderAdapter and is changed in place. The empty-state layout is applied after
 * both success and failure, so a failed first load shows the placeholder instead of a blank view.
 */
package com.solrenor.news.actions;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.adapter.OrderAdapter;
import com.solrenor.news.entitys.OrderEntity;
import com.solrenor.news.entitys.UserEntity;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的订单
 */
public class MyOrderActivity extends BaseAppCompatActivity {


    private EasyRefreshLayout mRefreshLayout;
    /**
     * OrderAdapter holds this same list, so clearing and adding here, followed by
     * notifyDataSetChanged, is how rows change.
     */
    private ArrayList<OrderEntity> mEntitys = new ArrayList<>();

    private OrderAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_order_layout);
        // mRefreshLayout has to be set by setupViews during super.onCreate before this call;
        // autoRefresh then runs onRefreshing and the first load.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews() {
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);
        RecyclerView recyclerView = getViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        adapter = new OrderAdapter(mEntitys);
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

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_my_order;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Here page only decides whether a successful response replaces or extends mEntitys.
     */
    private int page = 1;

    private void onLoaderOrderList() {
        UserEntity userEntity = UserEntity.getUserData();
        NetworkService.newInstance(this)
                .onPost("api/user/order.do?query")
                .addParams("userid", (userEntity != null) ? userEntity.userid : "")
                .addParams("token", (userEntity != null) ? userEntity.token : "")
                .onRequest(new ArrayCallback<OrderEntity>(OrderEntity.class) {
                    @Override
                    public void onSuccess(Response<List<OrderEntity>> response) {
                        final List<OrderEntity> entities = response.body();
                        boolean isFirstPage = (page == 1);
                        // On page 1 the previous orders are cleared so that a refresh shows only
                        // the new response; on any other page the results are appended.
                        if (isFirstPage) mEntitys.clear();
                        mEntitys.addAll(entities);
                        mRefreshLayout.refreshComplete();
                        adapter.setEmptyView(R.layout.activity_order_empty_layout);
                        if (!isFirstPage) mRefreshLayout.loadMoreComplete();
                        // Load-more is disabled after every successful response, whatever its
                        // size.
                        mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        adapter.notifyDataSetChanged();

                    }

                    @Override
                    public void onError(Response<List<OrderEntity>> response) {
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        // Failure shows no message; it stops both indicators and sets the empty
                        // layout, so an empty list shows the placeholder.
                        adapter.setEmptyView(R.layout.activity_order_empty_layout);
                    }
                });
    }

    /**
     * Refresh sets page to 1 and load-more increments it; both then call the same loader.
     */
    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            page++;
            onLoaderOrderList();
        }

        @Override
        public void onRefreshing() {
            page = 1;
            onLoaderOrderList();
        }
    };

}
