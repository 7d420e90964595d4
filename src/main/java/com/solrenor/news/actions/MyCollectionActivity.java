/*
 * Shows the signed-in user's saved news items in a pull-to-refresh list that loads 20 items per
 * page. onCreate calls autoRefresh, and the refresh listener resets page to 1 and calls
 * onLoaderNewsList. That method posts the query, and its callback either replaces or extends
 * mEntitys, then notifies the adapter. Swiping a row reveals a delete button, which posts a cancel
 * request and removes the row only once the server answers. Tapping a row opens NewsShowActivity
 * with the item's id. mEntitys is the one list shared by the adapter and every callback, and it is
 * always changed in place.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.view.View;
import android.view.ViewGroup;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.solrenor.news.R;
import com.solrenor.news.adapter.CollectionAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.entitys.UserEntity;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;
import com.yanzhenjie.recyclerview.swipe.SwipeItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenu;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuBridge;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuCreator;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItem;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuItemClickListener;
import com.yanzhenjie.recyclerview.swipe.SwipeMenuRecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * 我的收藏
 */
public class MyCollectionActivity extends BaseAppCompatActivity {


    /**
     * Assigned in setupViews and null before it runs; the load callbacks and the refresh listener
     * all drive this same instance.
     */
    private EasyRefreshLayout mRefreshLayout;
    /**
     * The list is handed to CollectionAdapter by reference, so the screen updates by changing this
     * list in place and then notifying the adapter; assigning a new list here would leave the
     * adapter showing the old one.
     */
    private ArrayList<NewsEntity> mEntitys = new ArrayList<>();


    /**
     * Gives every row a single right-side delete button and leaves the left menu empty; the width
     * comes from the dp_72 dimension and the height fills the row.
     */
    private SwipeMenuCreator creator = new SwipeMenuCreator() {


        @Override
        public void onCreateMenu(SwipeMenu swipeLeftMenu, SwipeMenu swipeRightMenu, int position) {
            SwipeMenuItem deleteItem = new SwipeMenuItem(MyCollectionActivity.this)
                    .setText(R.string.label_delete)
                    .setTextColor(Color.WHITE)
                    .setImage(R.drawable.ic_action_navigation_del_light)
                    .setWidth(getResources().getDimensionPixelOffset(R.dimen.dp_72))
                    .setHeight(ViewGroup.LayoutParams.MATCH_PARENT)
                    .setBackgroundColor(getResources().getColor(R.color.red_style_3));
            swipeRightMenu.addMenuItem(deleteItem);
        }
    };


    /**
     * Runs when the delete button is tapped. The menu is closed first, so the row slides back
     * whether or not the request succeeds.
     */
    private SwipeMenuItemClickListener mSwipeMenuItemClickListener = new SwipeMenuItemClickListener() {

        @Override
        public void onItemClick(SwipeMenuBridge menuBridge) {
            menuBridge.closeMenu();
            // The adapter position is captured at tap time, and the success callback reuses it to
            // remove the entry from both mEntitys and the adapter.
            final int position = menuBridge.getAdapterPosition();
            // With no stored user, userid and token are sent as empty strings; the request is
            // still made.
            UserEntity userEntity = UserEntity.getUserData();
            final NewsEntity entity = mEntitys.get(position);
            NetworkService.newInstance(MyCollectionActivity.this)
                    .onPost("api/collections/collections.do?cancel")
                    .addParams("contentid", entity.id)
                    .addParams("type", entity.type)
                    .addParams("userid", (userEntity != null) ? userEntity.userid : "")
                    .addParams("token", (userEntity != null) ? userEntity.token : "")
                    .onRequest(new ArrayCallback<Void>(Void.class) {
                        @Override
                        public void onSuccess(Response<List<Void>> response) {
                            // Removing by index and then calling notifyItemRemoved keeps the list
                            // and the adapter in step and animates only that row, without
                            // reloading the page. For example, deleting position 3 of 10 leaves 9
                            // rows.
                            mEntitys.remove(position);
                            adapter.notifyItemRemoved(position);
                        }

                        @Override
                        public void onError(Response<List<Void>> response) {
                            // On failure only a toast with the exception message appears; mEntitys
                            // and the row stay as they were.
                            App.showAlertToast(MyCollectionActivity.this, response.getException().getMessage());
                        }
                    });
        }
    };


    private SwipeItemClickListener mSwipeItemClickListener = new SwipeItemClickListener() {

        @Override
        public void onItemClick(View vh, int position) {
            // getItem can return something other than a NewsEntity, and only NewsEntity rows open
            // the detail screen.
            final Object object = adapter.getItem(position);
            if (object instanceof NewsEntity) {
                NewsEntity entity = (NewsEntity) object;
                Intent showIntent = new Intent(MyCollectionActivity.this, NewsShowActivity.class);
                // The id travels under this extra key, so the screen that receives it has
                // to read the same key.
                showIntent.putExtra(App.Key.EXTRA_KEY_DATA_ID, entity.id);
                startActivity(showIntent);
            }
        }
    };

    /**
     * Built in setupViews; the click listeners and load callbacks use it only after the views
     * exist.
     */
    private CollectionAdapter adapter;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_my_collection_layout);
        // This must follow super.onCreate, because the refresh layout is only assigned in
        // setupViews; autoRefresh then leads to onRefreshing and the first page request.
        mRefreshLayout.autoRefresh();
    }

    @Override
    protected void setupViews() {
        mRefreshLayout = getViewById(R.id.easylayout);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);
        SwipeMenuRecyclerView recyclerView = getViewById(R.id.recyclerview);
        LinearLayoutManager manager = new LinearLayoutManager(this);
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(manager);
        recyclerView.setSwipeMenuCreator(creator);
        // Swiping the row itself is turned off, so the swipe menu's delete button, with its server
        // call, is the only way to remove an item.
        recyclerView.setItemViewSwipeEnabled(false);
        recyclerView.setSwipeMenuItemClickListener(mSwipeMenuItemClickListener);
        recyclerView.setSwipeItemClickListener(mSwipeItemClickListener);
        adapter = new CollectionAdapter(mEntitys);
        recyclerView.setAdapter(adapter);
        adapter.bindToRecyclerView(recyclerView);
    }

    @Override
    protected void onResume() {
        super.onResume();
        // Starts analytics session tracking for this screen; onPause ends it.
        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    protected int getToolbarTitle() {
        return R.string.actionbar_title_my_collection;
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    /**
     * Page numbers start at 1. onRefreshing resets the value to 1 and onLoadMore increments it
     * before each request (a failed load-more decrements it again), and the success callback reads
     * it to decide between replacing and appending.
     */
    private int page = 1;

    private void onLoaderNewsList() {
        UserEntity userEntity = UserEntity.getUserData();
        NetworkService.newInstance(this)
                .onPost("api/collections/collections.do?query")
                .addParams("userid", (userEntity != null) ? userEntity.userid : "")
                .addParams("token", (userEntity != null) ? userEntity.token : "")
                .addParams("type", 2)
                .addParams("pagenum", page)
                .addParams("size", App.MAX_PAGE_SIZE)
                .onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
                    @Override
                    public void onSuccess(Response<List<NewsEntity>> response) {
                        final List<NewsEntity> entities = response.body();
                        // On page 1 the old items are dropped so a refresh replaces them. For
                        // example, 40 loaded items followed by a refresh returning 20 leave 20. On
                        // later pages the new items are appended, so 20 plus 20 gives 40.
                        boolean isFirstPage = (page == 1);
                        if (isFirstPage) mEntitys.clear();
                        mEntitys.addAll(entities);
                        mRefreshLayout.refreshComplete();
                        // The empty-state layout is set on each success, so it cannot appear
                        // before the first response arrives.
                        adapter.setEmptyView(R.layout.activity_collection_empty_layout);
                        // Only a later page came from load-more, so only then is the load-more
                        // indicator stopped.
                        if (!isFirstPage) mRefreshLayout.loadMoreComplete();
                        // A page shorter than the requested size of 20, for example 12 items,
                        // selects LoadModel.NONE; a full page of 20 selects ADVANCE_MODEL, which
                        // loads more five items before the end.
                        if (entities.size() < App.MAX_PAGE_SIZE) {
                            mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
                        } else {
                            mRefreshLayout.setLoadMoreModel(LoadModel.ADVANCE_MODEL, 5);
                        }
                        adapter.notifyDataSetChanged();
                    }

                    @Override
                    public void onError(Response<List<NewsEntity>> response) {
                        // Both indicators are stopped because the failed call may have come from
                        // either a refresh or a load-more; a failed load-more (page above 1) rolls
                        // the page back, so the next one asks for it again.
                        mRefreshLayout.refreshComplete();
                        mRefreshLayout.loadMoreComplete();
                        if (page > 1) page--;
                        App.showAlertToast(MyCollectionActivity.this, response.getException().getMessage());
                    }
                });
    }

    /**
     * Both events share onLoaderNewsList; only the page value they set before calling it differs.
     */
    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {
            page++;
            onLoaderNewsList();
        }

        @Override
        public void onRefreshing() {
            page = 1;
            onLoaderNewsList();
        }
    };

}
