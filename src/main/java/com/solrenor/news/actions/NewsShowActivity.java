/*
 * Shows one video news item: it loads the item's detail by content id, plays an optional start ad
 * before the standard stream, and fills a header with the title, play count, collection state and
 * two episode lists. The comments list sits under the header in one RecyclerView and is reloaded
 * through a pull-to-refresh, which the detail load itself triggers. Posting a comment, liking a
 * comment, collecting and loading the side ad are separate network requests whose callbacks first
 * check isStopped before touching views. mCurrentEntity holds the loaded detail; sending,
 * collecting and refreshing do nothing useful until it is set. A tap on another episode reloads
 * the detail, which rebuilds both episode lists and switches the player stream.
 */
package com.solrenor.news.actions;

import android.content.Intent;
import android.graphics.Color;
import android.graphics.Rect;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.KeyEvent;
import android.view.MenuItem;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.ajguan.library.EasyRefreshLayout;
import com.ajguan.library.LoadModel;
import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.player.view.VideoPlayerLayout;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.adapter.AnthologyAdapter;
import com.solrenor.news.adapter.CommentAdapter;
import com.solrenor.news.adapter.LatestCollectionAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.AdvEntity;
import com.solrenor.news.entitys.AnthologyEntity;
import com.solrenor.news.entitys.CommentEntity;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ViewUtil;
import com.solrenor.news.view.MaterialBadgeTextView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import mehdi.sakout.fancybuttons.FancyButton;

/**
 * 新闻展示页，主要是视屏播放。
 */

public class NewsShowActivity extends BaseAppCompatActivity {

    /**
     * Backing list for the comments adapter; each refresh clears and refills it in place, so the
     * adapter keeps the same list object and only needs notifyDataSetChanged.
     */
    private ArrayList<CommentEntity> mEntitys = new ArrayList<>();
    private CommentAdapter adapter;

    private TextView mTitle;
    private TextView mPlayCount;
    private MaterialBadgeTextView mCommentCount;

    private CheckedTextView mCollection;

    private EditText mCommentInput;

    private ImageView mAdvThumbnail;
    private TextView mAdvContent;

    /**
     * Detail currently shown; null until the first detail response arrives, and replaced whenever
     * another episode is loaded.
     */
    private NewsEntity mCurrentEntity;

    private FrameLayout mCommentPanel;
    private FancyButton mSendAction;
    private TextView mActionAdvAlert;
    private RecyclerView recyclerView;
    private VideoPlayerLayout mPlayerLayout;
    /**
     * Created only once, on the first detail; later details switch the player's stream instead of
     * building the player again.
     */
    private VideoPlayerLayout.Builder mPlayBuilder;
    private EasyRefreshLayout mRefreshLayout;
    private ViewUtil mViewUtil;

    /**
     * Created lazily on the first tap on "all collections" and then reused, so its height is
     * computed only once.
     */
    private PopupWindow mSelectorWindow;


    /**
     * Full episode list of the current detail, shared by the horizontal header list and the
     * five-column grid in the popup through the same adapter.
     */
    private ArrayList<AnthologyEntity> mAnthologys = new ArrayList<>();
    private AnthologyAdapter mAnthologyAdapter;

    /**
     * The detail's "anthologys" list shown in the header's vertical list; its checked flag marks
     * the episode that is playing.
     */
    private ArrayList<AnthologyEntity> mLatestEntitys = new ArrayList<>();
    private LatestCollectionAdapter mLatestAdapter;

    private RecyclerView mAllCollections;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        // The base class is given the layout here; the views are looked up in setupViews.
        super.onCreate(savedInstanceState, R.layout.activity_news_show_layout);

        mViewUtil = new ViewUtil(this);
        // The detail request starts at once with the id passed in the intent; the header, player
        // and comment refresh are all filled from its response.
        getHeaderViewDatas(getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA_ID));
        // The side ad is requested on its own and does not depend on the detail.
        setAdvContent();
    }

    @Override
    protected boolean isDisplayHomeAsUpEnabled() {
        return true;
    }

    @Override
    protected void setupViews() {
        // The global layout listener runs after every layout pass, which is how keyboard show and
        // hide are detected.
        findViewById(R.id.root_layout).getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        mPlayerLayout = getViewById(R.id.video_player_container);
        // Controls are added but hidden; onPrepared shows them only when the main video, not the
        // start ad, is loaded.
        mPlayerLayout.addControllerPanel();
        mPlayerLayout.addVideoLoadingProgress();
        mPlayerLayout.hideControllerPanel();

        mRefreshLayout = getViewById(R.id.easylayout);
        // Loading more is turned off, so only pull-to-refresh reaches mEasyRefreshListener.
        mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
        mRefreshLayout.addEasyEvent(mEasyRefreshListener);

        recyclerView = getViewById(R.id.recyclerview);
        setLayoutManager(recyclerView, true);

        // The header scrolls with the comments because it becomes the adapter's header view; it is
        // inflated without a parent.
        View view = getLayoutInflater().inflate(R.layout.activity_news_show_header, null);

        adapter = new CommentAdapter(mEntitys);
        // With the header at adapter position 0, the first comment sits at position 1, which the
        // scroll calls for the comment button and after posting rely on.
        adapter.addHeaderView(view);
        adapter.setOnItemClickListener(mItemClickListener);
        adapter.setOnItemChildClickListener(mChildItemClickListener);

        recyclerView.setAdapter(adapter);

        mTitle = view.findViewById(R.id.text_video_title);
        mPlayCount = view.findViewById(R.id.text_play_count);

        RelativeLayout relativeLayout = view.findViewById(R.id.action_adv_container);
        relativeLayout.setOnClickListener(mClickListener);

        mCollection = view.findViewById(R.id.action_collection);
        mCollection.setOnClickListener(mClickListener);

        mAdvContent = view.findViewById(R.id.text_adv_content);
        mAdvThumbnail = view.findViewById(R.id.image_adv_thumbnail);

        RecyclerView latestCollections = view.findViewById(R.id.recycler_latest_collections);
        setLayoutManager(latestCollections, true);
        mLatestAdapter = new LatestCollectionAdapter(mLatestEntitys);
        mLatestAdapter.setOnItemClickListener(mLatestItemClickListener);
        latestCollections.setAdapter(mLatestAdapter);

        TextView actionAllCollections = view.findViewById(R.id.action_all_collections);
        actionAllCollections.setOnClickListener(mClickListener);

        mAllCollections = view.findViewById(R.id.recycler_all_collections);
        // false makes the episode strip horizontal; the other two lists are vertical.
        setLayoutManager(mAllCollections, false);
        mAnthologyAdapter = new AnthologyAdapter(mAnthologys);
        mAnthologyAdapter.setOnItemClickListener(mAnthologyItemClickListener);
        mAllCollections.setAdapter(mAnthologyAdapter);

        mCommentCount = getViewById(R.id.comment_count);
        ImageView actionComment = getViewById(R.id.action_comment);
        actionComment.setOnClickListener(mClickListener);

        mCommentInput = getViewById(R.id.edit_comment_input);

        TextView commentAction = getViewById(R.id.edit_comment_action);
        commentAction.setOnClickListener(mClickListener);

        // A logged-in user gets the editable input in place of the comment action view; otherwise
        // both keep the visibility set in the layout.
        if (UserEntity.getLoginState()) {
            commentAction.setVisibility(View.GONE);
            mCommentInput.setVisibility(View.VISIBLE);
        }
        mActionAdvAlert = getViewById(R.id.action_adv_alert);

        mCommentPanel = getViewById(R.id.comment_panel);
        mSendAction = getViewById(R.id.action_item_send);
        mSendAction.setOnClickListener(mClickListener);
    }

    /**
     * Gives a list a LinearLayoutManager, vertical when isListView is true and horizontal
     * otherwise; later code casts these managers to LinearLayoutManager.
     */
    private void setLayoutManager(RecyclerView recyclerView, boolean isListView) {
        LinearLayoutManager ll = new LinearLayoutManager(this);
        ll.setOrientation(isListView ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
        recyclerView.setLayoutManager(ll);
    }

    @Override
    protected void onResume() {
        super.onResume();

        // The player and the analytics agent follow the activity's resume and pause.
        mPlayerLayout.onResume();

        MobclickAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();

        mPlayerLayout.onPause();

        MobclickAgent.onPause(this);
    }

    @Override
    protected void onStop() {
        super.onStop();
        mPlayerLayout.onStop();
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Set after super.onDestroy so that network callbacks arriving afterwards return before
        // updating views or loading images.
        isStopped = true;
    }

    /**
     * Start ad and main video are told apart by comparing the player's current path with
     * mCurrentEntity.startads.
     */
    private VideoPlayerLayout.OnVideoPlayerListener mPlayerListener = new VideoPlayerLayout.OnVideoPlayerState() {
        private ImageView mAdvImage;

        @Override
        public void onPrepared() {

            // While the start ad is prepared the controls stay hidden; they appear for any other
            // path.
            if (!mPlayerLayout.getCurrentPlayPath().equals(mCurrentEntity.startads)) {
                mPlayerLayout.showControllerPanel();
            }
        }

        @Override
        public void onPlaying() {
            // Hides the pause-ad image fetched on the last pause; before the first pause the field
            // is still null.
            if (mAdvImage != null) {
                mAdvImage.setVisibility(View.GONE);
            }
        }

        @Override
        public void onPaused() {
            // Each pause fetches the player's ad image, gives it an id, and loads the pause ad
            // into it when the detail has one.
            mAdvImage = mPlayerLayout.getAdvImage();
            mAdvImage.setId(R.id.adv_image);

            if (!TextUtils.isEmpty(mCurrentEntity.pauseads)) {
                Glide.with(NewsShowActivity.this).load("http://media.sample.example/files/" + mCurrentEntity.pauseads).into(mAdvImage);
            }

            mAdvImage.setOnClickListener(mClickListener);
        }

        @Override
        public void onCompleted() {
            // Only the end of the start ad matters: the ad alert is hidden and the player switches
            // to the standard stream; the end of the main video does nothing here.
            if (mPlayerLayout.getCurrentPlayPath().equals(mCurrentEntity.startads)) {
                mViewUtil.hideAnimView(mActionAdvAlert, true);
                mPlayerLayout.onSwitchVideoStream(mCurrentEntity.biaoqingUrl);
            }
        }
    };

    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {

            // The same root view is looked up on each pass, and its window root is measured.
            View rootView = findViewById(R.id.root_layout);

            // With the keyboard up, the input and send button animate in; when it goes down, the
            // send button hides and the comment panel returns.
            if (isKeyboardShown(rootView.getRootView())) {
                mViewUtil.showAnimView(mCommentInput);
                mViewUtil.showAnimView(mSendAction);
            } else {
                mViewUtil.hideAnimView(mSendAction, false);
                mViewUtil.showAnimView(mCommentPanel);
            }
        }
    };

    /**
     * The soft keyboard counts as shown when it covers more than 100dp of the window.
     */
    private boolean isKeyboardShown(View rootView) {

        // Worked example: at density 3.0 the threshold is 300px; a root bottom of 2000 with a
        // visible frame bottom of 1200 gives 800, so the keyboard counts as shown.
        Rect r = new Rect();

        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics metrics = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;

        return heightDiff > 100 * metrics.density;
    }

    @Override
    public boolean onOptionsItemSelected(MenuItem item) {

        // The player gets the first chance to handle the up button; the activity finishes only
        // when the player does not consume it.
        switch (item.getItemId()) {
            case android.R.id.home: {
                if (!mPlayerLayout.onBackPressed(this)) {
                    finish();
                }
                return true;
            }

            default: {
                return super.onOptionsItemSelected(item);
            }
        }
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {

        // The back key is passed to the player first as well; only an unconsumed press reaches the
        // default handling.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            if (mPlayerLayout.onBackPressed(this)) {
                return true;
            }
        }

        return super.onKeyDown(keyCode, event);
    }

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {
            // One listener serves every clickable view in the activity, the header and the popup,
            // dispatching on the view id.
            switch (v.getId()) {
                case R.id.action_item_send: {

                    // Sending before the detail has loaded is ignored, since the request needs the
                    // content id.
                    if (mCurrentEntity == null) {
                        return;
                    }

                    Editable text = mCommentInput.getText();
                    if (TextUtils.isEmpty(text)) {
                        App.showAlertToast(NewsShowActivity.this, R.string.message_empty_comment_input);
                        return;
                    }

                    // The login check for commenting happens inside submitComment.
                    submitComment(text);

                    break;
                }

                case R.id.action_adv_container: {
                    // The ad link is stored as a tag in setAdvContent; before the ad has loaded
                    // the tag is null and a tap does nothing.
                    Object tag = mAdvContent.getTag(R.id.web_url);
                    if (tag != null) {
                        Intent intent = new Intent(NewsShowActivity.this, WebContentShowActivity.class);
                        intent.putExtra(App.Key.EXTRA_KEY_DATA, tag.toString());
                        startActivity(intent);
                    }
                    break;
                }

                case R.id.action_collection: {
                    if (!UserEntity.getLoginState()) {
                        App.showAlertToast(NewsShowActivity.this, R.string.label_login_arert);
                        return;
                    }

                    // Collecting needs the current news id, as a comment does.
                    if (mCurrentEntity == null) {
                        return;
                    }

                    // The requested state is the opposite of what is shown; the check mark itself
                    // changes only after the server reports success.
                    submitCollection(!mCollection.isChecked());
                    break;
                }

                case R.id.action_comment: {
                    LinearLayoutManager ll = (LinearLayoutManager) recyclerView.getLayoutManager();
                    // Position 1 is the first comment, just below the header.
                    ll.scrollToPositionWithOffset(1, 0);
                    break;
                }

                case R.id.action_all_collections: {
                    showSelectorWindow(mPlayerLayout);
                    break;
                }

                case R.id.action_close: {
                    // This id exists only inside the popup, so the window has been created by the
                    // time it is tapped.
                    mSelectorWindow.dismiss();
                    break;
                }

                // This view is shown to logged-out users in place of the input; tapping it only
                // prompts to log in.
                case R.id.edit_comment_action: {
                    if (!UserEntity.getLoginState()) {
                        App.showAlertToast(NewsShowActivity.this, R.string.label_login_arert);
                    }
                    break;
                }

                default: {
                    break;
                }

            }
        }
    };

    /**
     * Tapping a comment row has no action.
     */
    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        }
    };

    private BaseQuickAdapter.OnItemChildClickListener mChildItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            // Only the thumbs-up child view is handled; a like needs login, and a comment already
            // checked or already liked in this session is skipped.
            if (view.getId() == R.id.action_selector_thumbsup) {
                if (!UserEntity.getLoginState()) {
                    App.showAlertToast(NewsShowActivity.this, R.string.label_login_arert);
                    return;
                }

                Object obj = adapter.getItem(position);

                if (obj instanceof CommentEntity) {
                    final CommentEntity entity = (CommentEntity) obj;
                    final CheckedTextView cv = (CheckedTextView) view;

                    if (cv.isChecked() || mThumbsupIds.contains(entity.id)) {
                        return;
                    }

                    submitThumbsup(entity.id, cv, position);
                }
            }
        }
    };

    /**
     * Sends the like with the comment id and the user's credentials; there is no error handler, so
     * a failed request leaves the view unchanged and the comment can be liked again.
     */
    private void submitThumbsup(final String id, final CheckedTextView cv, final int position) {
        if (!UserEntity.getLoginState()) {
            App.showAlertToast(NewsShowActivity.this, R.string.label_login_arert);
            return;
        }

        UserEntity entity = UserEntity.getUserData();

        // The login check is repeated because this method can be called on its own.
        NetworkService.newInstance(this)
                .onPost("api/comments/comments.do?addzan")
                .addParams("commentsid", id)
                .addParams("token", entity.token)
                .addParams("userid", entity.userid)
                .onRequest(new ArrayCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        // The id is recorded even when the activity is gone, so a later tap is
                        // still blocked.
                        if (!mThumbsupIds.contains(id)) {
                            mThumbsupIds.add(id);
                        }

                        if (isStopped) {
                            return;
                        }

                        // The position was captured at tap time; when a refresh in between has put
                        // another comment there, nothing changes.
                        if (position >= mEntitys.size() || !id.equals(mEntitys.get(position).id)) {
                            return;
                        }

                        cv.setChecked(true);
                        // The count and flag are also stored on the entity, so rebinding the row
                        // after notifyDataSetChanged keeps the liked state.
                        mEntitys.get(position).thumbsupCount += 1;
                        mEntitys.get(position).isChecked = true;
                        adapter.notifyDataSetChanged();
                    }
                });
    }

    /**
     * Ids of comments liked during this activity's life; never cleared, so it survives refreshes
     * that replace mEntitys.
     */
    private Set<String> mThumbsupIds = new HashSet<>();

    private BaseQuickAdapter.OnItemClickListener mLatestItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // Marks only the tapped item as checked and loads its detail, which then rebuilds both
            // lists from the new response.
            AnthologyEntity entity = mLatestEntitys.get(position);

            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                mLatestEntitys.get(i).isChecked = (i == position);
            }

            mLatestAdapter.notifyDataSetChanged();

            getHeaderViewDatas(entity.id);
        }
    };

    private BaseQuickAdapter.OnItemClickListener mAnthologyItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
            // The adapter is shared by the header strip and the popup grid, so a click can come
            // from either; the popup is closed if it exists.
            if (mSelectorWindow != null) {
                mSelectorWindow.dismiss();
            }

            int itemCount = adapter.getItemCount();
            for (int i = 0; i < itemCount; i++) {
                mAnthologys.get(i).isChecked = (i == position);
            }

            mAnthologyAdapter.notifyDataSetChanged();

            // Example: tapping position 2 checks only the third episode and loads that episode's
            // detail by its id.
            AnthologyEntity entity = mAnthologys.get(position);
            getHeaderViewDatas(entity.id);
        }
    };

    /**
     * Set once the activity is destroyed, so answers arriving later touch no views or images.
     */
    private boolean isStopped = false;

    /**
     * Built once: the popup gets the activity's height minus the anchor's, so anchored below the
     * player it fills the rest. Example: a root of 1800px and a player of 600px give a 1200px-high
     * window.
     */
    private void showSelectorWindow(View view) {
        if (mSelectorWindow == null) {

            View windowView = getLayoutInflater().inflate(R.layout.window_anthology_layout, null);

            mSelectorWindow = new PopupWindow(this);
            mSelectorWindow.setContentView(windowView);
            setupWindowViews(windowView);
            mSelectorWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            mSelectorWindow.setHeight(getViewById(R.id.root_layout).getHeight() - view.getHeight());
            mSelectorWindow.setFocusable(true);
            mSelectorWindow.setTouchable(true);
            mSelectorWindow.setOutsideTouchable(true);
            mSelectorWindow.setClippingEnabled(true);
            mSelectorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
                @Override
                public void onDismiss() {
                    ViewUtil.setBackgroundAlpha(NewsShowActivity.this, 1f);
                }
            });
            mSelectorWindow.setAnimationStyle(R.style.Window_Bottom_Style);
            mSelectorWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
            mSelectorWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);
            // A non-null background lets the popup close on outside touches on older platform
            // versions.
            mSelectorWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
        }

        // The activity is dimmed to half alpha while the popup is open; the dismiss listener
        // restores full alpha.
        ViewUtil.setBackgroundAlpha(this, 0.5f);
        mSelectorWindow.showAsDropDown(view, 0, 0);
    }

    private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
        @Override
        public void onLoadMore() {

        }

        @Override
        public void onRefreshing() {
            // Requires mCurrentEntity; a pull before a detail has loaded only ends the refresh.
            if (mCurrentEntity == null) {
                // A pull before any detail has loaded just stops the spinner.
                mRefreshLayout.refreshComplete();
                return;
            }
            // Each refresh fetches the full comment list for the current content id and replaces
            // the shown list.
            NetworkService.newInstance(NewsShowActivity.this)
                    .onPost("api/comments/comments.do?list")
                    .addParams("contentid", mCurrentEntity.id)
                    .onRequest(new ArrayCallback<CommentEntity>(CommentEntity.class) {
                        @Override
                        public void onSuccess(Response<List<CommentEntity>> response) {
                            if (isStopped) {
                                return;
                            }

                            mEntitys.clear();
                            mEntitys.addAll(response.body());
                            mRefreshLayout.refreshComplete();
                            adapter.notifyDataSetChanged();

                            // Only the refresh started by posting a comment scrolls to the first
                            // comment and adds one to the count; other refreshes leave the count
                            // as it is.
                            if (isRefreshAfterComment) {

                                LinearLayoutManager ll = (LinearLayoutManager) recyclerView.getLayoutManager();
                                ll.scrollToPositionWithOffset(1, 0);
                                isRefreshAfterComment = false;

                                // Example: a count of "12" becomes "13"; an empty count becomes
                                // "1". The new value is also stored on the entity so the next
                                // increment starts from it.
                                int count = TextUtils.isEmpty(mCurrentEntity.commentCount) ? 0 : Integer.parseInt(mCurrentEntity.commentCount);
                                count += 1;
                                String v = String.valueOf(count);
                                mCommentCount.setText(v);
                                mCurrentEntity.commentCount = v;
                            }
                        }

                        @Override
                        public void onError(Response<List<CommentEntity>> response) {
                            // Both the refresh and load-more states are ended so the layout does
                            // not stay stuck, and the exception message is shown.
                            mRefreshLayout.refreshComplete();
                            mRefreshLayout.loadMoreComplete();

                            App.showAlertToast(NewsShowActivity.this, response.getException().getMessage());
                        }
                    });
        }
    };

    /**
     * The popup grid has five columns and uses the same adapter as the header strip, so checking
     * an episode shows in both; 12 episodes make 3 rows.
     */
    private void setupWindowViews(View view) {
        RecyclerView recyclerView = view.findViewById(R.id.all_collections);

        GridLayoutManager ll = new GridLayoutManager(this, 5);
        ll.setOrientation(LinearLayoutManager.VERTICAL);
        recyclerView.setLayoutManager(ll);
        recyclerView.setAdapter(mAnthologyAdapter);

        ImageView actionClose = view.findViewById(R.id.action_close);
        actionClose.setOnClickListener(mClickListener);
    }

    /**
     * Logged-out users send empty user id and token; the request shows a loading dialog, and only
     * the first returned detail is used, while an empty list changes nothing.
     */
    private void getHeaderViewDatas(String contentId) {
        UserEntity entity = UserEntity.getUserData();

        NetworkService.newInstance(this)
                .onPost("api/news/news.do?videodetail")
                .addParams("contentid", contentId)
                .addParams("userid", entity != null ? entity.userid : "")
                .addParams("token", entity != null ? entity.token : "")
                .onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
                    @Override
                    public void onSuccess(Response<List<NewsEntity>> response) {
                        List<NewsEntity> datas = response.body();
                        if (!datas.isEmpty()) {
                            if (!isStopped) {
                                NewsEntity entity = datas.get(0);
                                setHeaderViewDatas(entity);
                            }

                        }
                    }

                    @Override
                    public void onError(Response<List<NewsEntity>> response) {
                        App.showAlertToast(NewsShowActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.dialog_loading_message));
    }

    private void setHeaderViewDatas(NewsEntity entity) {
        // Must be set before autoRefresh, because the refresh handler reads the content id from
        // this field.
        mCurrentEntity = entity;

        // Loading a detail always reloads its comments.
        mRefreshLayout.autoRefresh();

        if (!TextUtils.isEmpty(entity.startads)) {
            mViewUtil.showAnimView(mActionAdvAlert);
        }

        // The start ad plays first when the detail has one; otherwise the standard stream starts
        // directly.
        if (mPlayBuilder == null) {
            mPlayBuilder = new VideoPlayerLayout.Builder();
            mPlayBuilder.setVideoPath(TextUtils.isEmpty(entity.startads) ? entity.biaoqingUrl : entity.startads)
                    .build(mPlayerLayout.getVideoView());
        } else {
            mPlayerLayout.onSwitchVideoStream(TextUtils.isEmpty(entity.startads) ? entity.biaoqingUrl : entity.startads);
        }

        // The player gets three quality streams (smooth, standard and high), each with its view
        // id, label and URL from the detail.
        List<VideoPlayerLayout.VideoStream> streams = new ArrayList<>();

        VideoPlayerLayout.VideoStream smooth = new VideoPlayerLayout.VideoStream();
        smooth.id = R.id.stream_smooth;
        smooth.name = getResources().getString(R.string.label_smooth);
        smooth.url = entity.liuchangUrl;
        streams.add(smooth);

        VideoPlayerLayout.VideoStream sd = new VideoPlayerLayout.VideoStream();
        sd.id = R.id.stram_sd;
        sd.name = getResources().getString(R.string.label_sd);
        sd.url = entity.biaoqingUrl;
        streams.add(sd);

        VideoPlayerLayout.VideoStream hd = new VideoPlayerLayout.VideoStream();
        hd.id = R.id.stram_hd;
        hd.name = getResources().getString(R.string.label_hd);
        hd.url = entity.gaoqingUrl;
        streams.add(hd);

        mPlayerLayout.setVideoStreams(streams);
        // The same listener object is set again on each detail.
        mPlayerLayout.setOnVideoPlayerListener(mPlayerListener);

        mTitle.setText(entity.title);
        mPlayCount.setText(getResources().getString(R.string.format_play_count, entity.playCount));
        // Only an isCollection of 1 shows the item as collected.
        mCollection.setChecked(entity.isCollection == 1);

        mLatestEntitys.clear();
        mLatestEntitys.addAll(entity.anthologys);

        for (AnthologyEntity anthologyEntity : mLatestEntitys) {
            // The entry whose id equals the loaded detail's id is the checked one; if none
            // matches, none is checked.
            anthologyEntity.isChecked = (anthologyEntity.id.equals(entity.id));
        }

        mLatestAdapter.notifyDataSetChanged();

        mAnthologys.clear();
        mAnthologys.addAll(entity.videos);

        // Episodes are numbered from 1, and the strip scrolls to the current one, or to the first
        // when the id is absent. Example: with five videos and the current one at index 3, it gets
        // number 4 and the strip scrolls to index 3.
        int position = 0;
        for (int i = 0; i < mAnthologys.size(); i++) {
            AnthologyEntity anthologyEntity = mAnthologys.get(i);
            anthologyEntity.num = i + 1;
            anthologyEntity.isChecked = (anthologyEntity.id.equals(entity.id));

            if (anthologyEntity.id.equals(entity.id)) {
                position = i;
            }
        }

        mAnthologyAdapter.notifyDataSetChanged();

        LinearLayoutManager ll = (LinearLayoutManager) mAllCollections.getLayoutManager();
        ll.scrollToPositionWithOffset(position, 0);

        mCommentCount.setBackgroundColor(getResources().getColor(R.color.red_style_3));
        // An empty comment count shows as "0".
        mCommentCount.setBadgeCount(TextUtils.isEmpty(entity.commentCount) ? "0" : entity.commentCount);
    }

    /**
     * Set after a comment is sent, so the next refresh scrolls to the comments and bumps the count.
     */
    private boolean isRefreshAfterComment = false;

    /**
     * Adds or cancels the collection depending on the requested state, with type 2; callers make
     * sure mCurrentEntity is set, since its id is sent.
     */
    private void submitCollection(final boolean isChecked) {
        UserEntity entity = UserEntity.getUserData();

        String url = isChecked ? "api/collections/collections.do?add" : "api/collections/collections.do?cancel";

        NetworkService.newInstance(this)
                .onPost(url)
                .addParams("contentid", mCurrentEntity.id)
                .addParams("type", 2)
                .addParams("userid", entity.userid)
                .addParams("token", entity.token)
                .onRequest(new ArrayCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        if (!isStopped) {
                            mCollection.setChecked(isChecked);
                        }
                    }
                });
    }

    /**
     * Needs login; the keyboard is hidden before the request, which lets the layout listener bring
     * the comment panel back.
     */
    private void submitComment(CharSequence input) {
        if (!UserEntity.getLoginState()) {
            App.showAlertToast(NewsShowActivity.this, R.string.label_login_arert);
            return;
        }

        InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
        imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);

        UserEntity entity = UserEntity.getUserData();

        NetworkService.newInstance(this)
                .onPost("api/comments/comments.do?add")
                .addParams("contentid", mCurrentEntity.id)
                .addParams("userid", entity.userid)
                .addParams("content", input)
                .addParams("token", entity.token)
                .addParams("type", 2)
                .onRequest(new ArrayCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        if (isStopped) {
                            return;
                        }

                        // On success the input is cleared and the comments reload; the flag set
                        // here is read only by the refresh response, which makes that refresh
                        // scroll and bump the count.
                        mCommentInput.setText("");
                        mRefreshLayout.autoRefresh();
                        isRefreshAfterComment = true;
                    }
                }.showProgressDialog(this, R.string.message_send_comment_loading));
    }

    /**
     * Requests the ad for location 2 and shows the first one returned: its text, its link as a
     * tag, and its thumbnail.
     */
    private void setAdvContent() {
        NetworkService.newInstance(this)
                .onPost("api/ads/ads.do?get")
                .addParams("location", 2)
                .onRequest(new ArrayCallback<AdvEntity>(AdvEntity.class) {
                    @Override
                    public void onSuccess(Response<List<AdvEntity>> response) {
                        List<AdvEntity> datas = response.body();
                        if (!datas.isEmpty()) {
                            if (!isStopped) {
                                AdvEntity entity = datas.get(0);
                                mAdvContent.setText(entity.desc);
                                mAdvContent.setTag(R.id.web_url, entity.url);

                                // The default icon's intrinsic size sets the thumbnail size, and
                                // the icon doubles as placeholder and error image.
                                Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_default);

                                Glide.with(NewsShowActivity.this)
                                        .load("http://media.sample.example/files/" + entity.thumbnail)
                                        .apply(new RequestOptions()
                                                .placeholder(R.mipmap.icon_app_default)
                                                .error(R.mipmap.icon_app_default)
                                                .centerCrop()
                                                .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                                        .into(mAdvThumbnail);
                            }

                        }
                    }
                });
    }

}
