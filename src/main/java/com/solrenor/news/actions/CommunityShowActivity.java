/*
 * Shows one piece of content with its comments. A header holds the title, date, HTML body, view
 * count and an advert, the comments are listed below it, and a comment panel sits at the bottom.
 * onCreate starts three independent requests (header content, advert, comment list), so they can
 * finish in any order. mCurrentEntity is set only when the header request succeeds, and sending a
 * comment does nothing until then. After a successful post the comment list is reloaded, and the
 * isRefreshAfterComment flag makes that reload raise the comment badge by one. A global layout
 * listener watches the visible window height to switch the panel between its typing and resting
 * states.
 */
package com.solrenor.news.actions;

import android.content.Context;
import android.content.Intent;
import android.graphics.Rect;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.text.Editable;
import android.text.TextUtils;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewTreeObserver;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebView;
import android.widget.CheckedTextView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.bumptech.glide.Glide;
import com.bumptech.glide.request.RequestOptions;
import com.chad.library.adapter.base.BaseQuickAdapter;
import com.solrenor.news.R;
import com.solrenor.news.adapter.CommentAdapter;
import com.solrenor.news.app.App;
import com.solrenor.news.entitys.AdvEntity;
import com.solrenor.news.entitys.CommentEntity;
import com.solrenor.news.entitys.NewsEntity;
import com.solrenor.news.entitys.UserEntity;
import com.solrenor.news.util.ParseText;
import com.solrenor.news.util.ViewUtil;
import com.solrenor.news.view.MaterialBadgeTextView;
import com.lzy.okgo.model.Response;
import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import mehdi.sakout.fancybuttons.FancyButton;

public class CommunityShowActivity extends BaseAppCompatActivity {

    private RecyclerView recyclerView;

    private FrameLayout mCommentPanel;
    private EditText mCommentInput;
    private FancyButton mSendAction;
    private ViewUtil mViewUtil;
    private MaterialBadgeTextView mCommentCount;

    // header view param
    private TextView mTitle;
    private TextView mPublishDate;
    private WebView mWebView;
    private TextView mAdvTitle;
    private TextView mAdvContent;
    private TextView mBrowserCount;
    private ImageView mAdvThumbnail;

    private ArrayList<CommentEntity> mEntitys = new ArrayList<>();

    private CommentAdapter adapter;

    private NewsEntity mCurrentEntity;

    /**
     * Runs on every layout pass of the root view. While the keyboard is judged open, the input and
     * send button are shown; otherwise the send button is hidden and the panel shown.
     */
    private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {
        @Override
        public void onGlobalLayout() {
            View view = findViewById(R.id.root_layout);

            if (isKeyboardShown(view.getRootView())) {
                mViewUtil.showAnimView(mCommentInput);
                mViewUtil.showAnimView(mSendAction);
            } else {
                mViewUtil.hideAnimView(mSendAction, false);
                mViewUtil.showAnimView(mCommentPanel);
            }
        }
    };

    private View.OnClickListener mClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.action_item_send:
                    // Sending is ignored until the header request has filled mCurrentEntity.
                    if (mCurrentEntity != null) {
                        Editable editable = mCommentInput.getText();
                        if (TextUtils.isEmpty(editable)) {
                            App.showAlertToast(CommunityShowActivity.this, R.string.message_empty_comment_input);
                        } else {
                            submitComment(editable);
                        }
                    }
                    break;
                case R.id.edit_comment_action:
                    // Logged-in users never reach this prompt, because setupViews hides this view
                    // for them.
                    if (!UserEntity.getLoginState()) {
                        App.showAlertToast(CommunityShowActivity.this, R.string.label_login_arert);
                    }
                    break;
                case R.id.action_adv_container:
                    // The tag is set by setAdvContent, so clicks before the advert loads do
                    // nothing.
                    Object object = mAdvContent.getTag(R.id.web_url);
                    if (object != null) {
                        Intent intent = new Intent(CommunityShowActivity.this, WebContentShowActivity.class);
                        intent.putExtra(App.Key.EXTRA_KEY_DATA, object.toString());
                        startActivity(intent);
                    }
                    break;
                case R.id.action_comment:
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                    break;
            }
        }
    };

    /**
     * Set after a successful post so the next comment-list load adds one to the shown count. The
     * load clears it again.
     */
    private boolean isRefreshAfterComment = false;

    private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
        @Override
        public void onItemClick(BaseQuickAdapter adapter, View view, int position) {

        }
    };

    private BaseQuickAdapter.OnItemChildClickListener mChildItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
        @Override
        public void onItemChildClick(BaseQuickAdapter adapter, View view, int position) {
            switch (view.getId()) {
                case R.id.action_selector_thumbsup:
                    if (!UserEntity.getLoginState()) {
                        App.showAlertToast(CommunityShowActivity.this, R.string.label_login_arert);
                        return;
                    }

                    Object obj = adapter.getItem(position);
                    if (obj instanceof CommentEntity) {
                        CommentEntity entity = (CommentEntity) obj;
                        CheckedTextView textView = (CheckedTextView) view;
                        // An already-liked comment sends nothing, so repeated taps do not raise
                        // the count again.
                        if (!entity.isChecked) {
                            // The position is captured now. The success callback checks it against
                            // the comment id before changing anything.
                            submitThumbsup(entity.id, textView, position);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState, R.layout.activity_community_show_layout);

        mViewUtil = new ViewUtil(this);
        getHeaderViewDatas();
        setAdvContent();
        onLoaderData();
    }

    @Override
    protected void setupViews() {
        // Registered on the root layout; it stays active for the life of the view tree.
        findViewById(R.id.root_layout).getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);

        recyclerView = getViewById(R.id.recyclerview);
        setLayoutManager(recyclerView, true);

        LayoutInflater inflater = getLayoutInflater();
        // Inflated without a parent because the adapter attaches it as its header.
        View headerView = inflater.inflate(R.layout.activity_community_header, null);

        adapter = new CommentAdapter(mEntitys);
        adapter.addHeaderView(headerView);
        adapter.setOnItemClickListener(mItemClickListener);
        adapter.setOnItemChildClickListener(mChildItemClickListener);
        recyclerView.setAdapter(adapter);

        // comment panel init
        mCommentCount = getViewById(R.id.comment_count);
        View actionComment = getViewById(R.id.action_comment);
        actionComment.setOnClickListener(mClickListener);

        mCommentInput = getViewById(R.id.edit_comment_input);
        TextView commentAction = getViewById(R.id.edit_comment_action);
        commentAction.setOnClickListener(mClickListener);

        // Login state is read only once, here. Logging in while this screen is open does not swap
        // the prompt for the input.
        if (UserEntity.getLoginState()) {
            commentAction.setVisibility(View.GONE);
            mCommentInput.setVisibility(View.VISIBLE);
        }

        mCommentPanel = getViewById(R.id.comment_panel);

        mSendAction = getViewById(R.id.action_item_send);
        mSendAction.setOnClickListener(mClickListener);

        // init header view
        mTitle = headerView.findViewById(R.id.text_show_title);
        mPublishDate = headerView.findViewById(R.id.text_show_date);
        mWebView = headerView.findViewById(R.id.content_show);
        mBrowserCount = headerView.findViewById(R.id.text_browser_count);

        mAdvTitle = headerView.findViewById(R.id.text_adv_title);
        mAdvContent = headerView.findViewById(R.id.text_adv_content);
        mAdvThumbnail = headerView.findViewById(R.id.image_adv_thumbnail);

        RelativeLayout advContainer = headerView.findViewById(R.id.action_adv_container);
        advContainer.setOnClickListener(mClickListener);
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

    private void setLayoutManager(RecyclerView recyclerView, boolean isVertical) {
        LinearLayoutManager layoutManager = new LinearLayoutManager(this);
        layoutManager.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);

        recyclerView.setLayoutManager(layoutManager);
    }

    /**
     * The keyboard counts as open when the gap between the root's bottom and the visible frame's
     * bottom is more than 100 dp. For example, at density 3 the limit is 300 px, so a root bottom
     * of 2000 with a visible bottom of 1200 gives a gap of 800 and returns true.
     */
    private boolean isKeyboardShown(View rootView) {
        final int keyboardThresholdDp = 100;
        Rect r = new Rect();
        rootView.getWindowVisibleDisplayFrame(r);
        DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
        int heightDiff = rootView.getBottom() - r.bottom;
        return heightDiff > keyboardThresholdDp * dm.density;
    }

    private void submitComment(CharSequence content) {
        InputMethodManager manager = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
        // Closes the keyboard before the request. The layout listener then switches the panel back
        // to its resting state.
        manager.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);

        // The content id comes from the intent, the same key used by the header and comment-list
        // requests.
        String contentId = getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA_ID);

        UserEntity entity = UserEntity.getUserData();

        NetworkService.newInstance(this)
                .onPost("api/comments/comments.do?add")
                .addParams("contentid", contentId)
                .addParams("userid", entity.userid)
                .addParams("content", content)
                .addParams("token", entity.token)
                .addParams("type", 1)
                .onRequest(new ArrayCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        mCommentInput.setText("");
                        // The reload's callback arrives later, so setting the flag right after
                        // starting it is still in time for that callback to see it.
                        onLoaderData();

                        isRefreshAfterComment = true;
                    }
                }.showProgressDialog(this, R.string.message_send_comment_loading));
    }

    private void submitThumbsup(String id, final CheckedTextView view, final int position) {
        UserEntity entity = UserEntity.getUserData();
        NetworkService.newInstance(this)
                .onPost("api/comments/comments.do?addzan")
                .addParams("commentsid", id)
                .addParams("token", entity.token)
                .addParams("userid", entity.userid)
                .onRequest(new ArrayCallback<Void>(Void.class) {
                    @Override
                    public void onSuccess(Response<List<Void>> response) {
                        // The item is looked up by the position captured at click time; when a list
                        // reload during the request has put another comment there, nothing changes.
                        if (position >= mEntitys.size() || !id.equals(mEntitys.get(position).id)) return;
                        // Updates the tapped view at once, then writes the changed entity back
                        // through setData so the row redraws from the data.
                        view.setChecked(true);
                        CommentEntity entity = mEntitys.get(position);
                        entity.thumbsupCount++;
                        entity.isChecked = true;

                        adapter.setData(position, entity);
                    }
                });
    }

    private void getHeaderViewDatas() {
        // entity may be null here (a user who is not logged in). The request then sends empty
        // userid and token.
        UserEntity entity = UserEntity.getUserData();

        String id = getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA_ID);

        NetworkService.newInstance(this)
                .onPost("api/news/news.do?content")
                .addParams("contentid", id)
                .addParams("userid", entity == null ? "" : entity.userid)
                .addParams("token", entity == null ? "" : entity.token)
                .onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
                    @Override
                    public void onSuccess(Response<List<NewsEntity>> response) {
                        List<NewsEntity> entities = response.body();
                        // Only the first item is used. An empty answer leaves the header blank and
                        // mCurrentEntity null, which keeps sending disabled.
                        if (!entities.isEmpty()) {
                            NewsEntity entity = entities.get(0);
                            setHeaderViewDatas(entity);
                        }
                    }

                    @Override
                    public void onError(Response<List<NewsEntity>> response) {
                        App.showAlertToast(CommunityShowActivity.this, response.getException().getMessage());

                    }
                }.showProgressDialog(this, R.string.dialog_loading_message));
    }

    private void setHeaderViewDatas(NewsEntity entity) {
        mCurrentEntity = entity;
        mTitle.setText(entity.title);

        // createAt is multiplied by 1000 before formatting, turning seconds into milliseconds:
        // 1500000000 becomes 1500000000000.
        mPublishDate.setText(ParseText.parseTimeFormat("MM-dd HH:mm", entity.createAt * 1000L));
        // The body is HTML text shown directly in the WebView, with the charset given in the MIME
        // type.
        mWebView.loadData(entity.content, "text/html; charset=UTF-8", null);
        mBrowserCount.setText(getResources().getString(R.string.format_label_browser_count, entity.playCount));

        mCommentCount.setBackgroundColor(getResources().getColor(R.color.red_style_3));
        // An empty count shows as "0". onLoaderData later parses this same string to add one.
        mCommentCount.setBadgeCount(TextUtils.isEmpty(entity.commentCount) ? "0" : entity.commentCount);
    }

    private void setAdvContent() {
        NetworkService.newInstance(this)
                .onPost("api/ads/ads.do?get")
                .addParams("location", 2)
                .onRequest(new ArrayCallback<AdvEntity>(AdvEntity.class) {
                    @Override
                    public void onSuccess(Response<List<AdvEntity>> response) {
                        List<AdvEntity> entities = response.body();
                        // An answer that comes after the page is gone loads no image.
                        if (!entities.isEmpty() && !isDestroyed()) {
                            // Only the first advert is shown; its url is stored as a tag for the
                            // click handler.
                            AdvEntity entity = entities.get(0);

                            mAdvTitle.setText(entity.title);
                            mAdvContent.setText(entity.desc);
                            mAdvContent.setTag(R.id.web_url, entity.url);

                            // The default icon is used only for its intrinsic size, so the loaded
                            // image is cropped to the same dimensions as the placeholder.
                            Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_default);

                            Glide.with(CommunityShowActivity.this)
                                    .load("http://media-host.example/golf/" + entity.thumbnail)
                                    .apply(new RequestOptions()
                                            .placeholder(R.mipmap.icon_app_default)
                                            .error(R.mipmap.icon_app_default)
                                            .centerCrop()
                                            .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight()))
                                    .into(mAdvThumbnail);
                        }
                    }
                });
    }

    /**
     * Reloads the whole comment list each time and replaces the current items, rather than paging.
     */
    private void onLoaderData() {
        String id = getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA_ID);

        NetworkService.newInstance(this)
                .onPost("api/comments/comments.do?list")
                .addParams("contentid", id)
                .onRequest(new ArrayCallback<CommentEntity>(CommentEntity.class) {
                    @Override
                    public void onSuccess(Response<List<CommentEntity>> response) {
                        mEntitys.clear();
                        mEntitys.addAll(response.body());
                        adapter.notifyDataSetChanged();

                        // mCurrentEntity is non-null here because the flag is set only after a
                        // post, and a post can only be sent once mCurrentEntity exists.
                        if (isRefreshAfterComment) {
                            isRefreshAfterComment = false;

                            // The count is kept as a string. "7" becomes "8", and an empty value
                            // becomes "1".
                            int commentCount = TextUtils.isEmpty(mCurrentEntity.commentCount) ?
                                    0 : Integer.parseInt(mCurrentEntity.commentCount);
                            String value = String.valueOf(commentCount + 1);

                            mCommentCount.setText(value);
                            // Stored back so a second comment counts up from the new value.
                            mCurrentEntity.commentCount = value;
                        }
                    }

                    @Override
                    public void onError(Response<List<CommentEntity>> response) {
                        App.showAlertToast(CommunityShowActivity.this, response.getException().getMessage());
                    }
                }.showProgressDialog(this, R.string.dialog_loading_message));
    }
}
