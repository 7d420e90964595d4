/*
 * Shows one video's page: a player, a header with title, play count, a collect toggle, a banner ad
 * and two episode lists, and below that a refreshable comment list. onCreate starts two requests:
 * the video detail, looked up by class id, and the banner ad. The detail's callback,
 * setHeaderViewDatas, stores mCurrentEntity, which the comment, collect, thumbs-up and player
 * callbacks all read, and it triggers a comment refresh. Picking an episode from either list asks
 * for the detail again by content id and runs setHeaderViewDatas again, which switches the
 * player's stream instead of rebuilding it. A layout listener swaps the comment input and the
 * comment panel as the soft keyboard appears and goes away.
 */
package com.solrenor.news.actions;

import android.content.Context;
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
 * mCurrentEntity stays null until the first detail request succeeds, so the click handlers and the
 * refresh request check for null before they use it.
 */
public class ChannelVideoShowActivity extends BaseAppCompatActivity {
  private TextView mAdvContent;
  private ImageView mAdvThumbnail;
  private TextView mTitle;
  private TextView mPlayCount;
  private CheckedTextView mCollection;
  private VideoPlayerLayout mPlayerLayout;
  private VideoPlayerLayout.Builder mPlayBuilder;
  private CommentAdapter adapter;
  /**
   * The comment adapter holds this list, so each refresh clears and refills it in place rather
   * than replacing it.
   */
  private ArrayList<CommentEntity> mEntitys = new ArrayList<>();
  private RecyclerView recyclerView;
  private TextView mActionAdvAlert;
  private EasyRefreshLayout mRefreshLayout;
  private RecyclerView mAllCollections;
  private AnthologyAdapter mAnthologyAdapter;
  private LatestCollectionAdapter mLatestAdapter;
  /**
   * Backs mAnthologyAdapter, which is shared by the horizontal row in the header and by the grid
   * in the popup, so both show the same checked state.
   */
  private ArrayList<AnthologyEntity> mAnthologys = new ArrayList<>();
  private ArrayList<AnthologyEntity> mLatestEntitys = new ArrayList<>();
  private MaterialBadgeTextView mCommentCount;
  //评论输入框
  private EditText mCommentInput;
  private ViewUtil mViewUtil;
  private FrameLayout mCommentPanel;
  /**
   * This listener is only attached in setHeaderViewDatas, right after mCurrentEntity is assigned,
   * so its callbacks never see a null entity.
   */
  private VideoPlayerLayout.OnVideoPlayerListener mPlayerListener = new VideoPlayerLayout.OnVideoPlayerState() {

    // Null until the first pause, which is why onPlaying checks it before hiding it.
    private ImageView mAdvImage;

    @Override
    public void onPrepared() {
      //如果是开始广告播放完毕
      if (!mPlayerLayout.getCurrentPlayPath().equals(mCurrentEntity.startads)) mPlayerLayout.showControllerPanel();
    }

    @Override
    public void onPlaying() {
      if (mAdvImage != null) mAdvImage.setVisibility(View.GONE);
    }

    @Override
    public void onPaused() {
      //暂停广告
      mAdvImage = mPlayerLayout.getAdvImage();
      mAdvImage.setId(R.id.adv_image);
      // Each pause loads the pause-ad image again, using the entity's pauseads file name appended
      // to the files base path.
      Glide.with(ChannelVideoShowActivity.this).load("http://app.media-host.example/files/" + mCurrentEntity.pauseads).into(mAdvImage);
      mAdvImage.setOnClickListener(mClickListener);
    }

    @Override
    public void onCompleted() {


      // When the pre-roll ad finishes, the alert is hidden and playback moves to the biaoqingUrl
      // stream. If startads is empty, the player starts on biaoqingUrl, so this check fails and
      // the end of the main video does nothing here.
      if (mPlayerLayout.getCurrentPlayPath().equals(mCurrentEntity.startads)) {
        mViewUtil.hideAnimView(mActionAdvAlert, true);
        mPlayerLayout.onSwitchVideoStream(mCurrentEntity.biaoqingUrl);
      }
    }
  };
  //关于评论输入框
  private FancyButton mSendAction;
  //输入框显示基于视图树监听
  private ViewTreeObserver.OnGlobalLayoutListener mGlobalListener = new ViewTreeObserver.OnGlobalLayoutListener() {

    @Override
    public void onGlobalLayout() {
      // This runs on every layout pass of the root. A visible keyboard brings in the input and the
      // send button, and a hidden keyboard removes the send button and brings back the comment
      // panel.
      View root = findViewById(R.id.root_layout);
      if (isKeyboardShown(root.getRootView())) {
        mViewUtil.showAnimView(mCommentInput);
        mViewUtil.showAnimView(mSendAction);
      } else {
        mViewUtil.hideAnimView(mSendAction, false);
        mViewUtil.showAnimView(mCommentPanel);
      }
    }
  };

  @Override
  protected void onCreate(@Nullable Bundle savedInstanceState) {
    // The base class's two-argument onCreate takes the layout resource to inflate.
    super.onCreate(savedInstanceState, R.layout.activity_news_show_layout);
    mViewUtil = new ViewUtil(this);

    //分类ID
    getHeaderViewDatas(getIntent().getStringExtra(App.Key.EXTRA_KEY_DATA_ID), false);
    //请求贴片广告
    setAdvContent();
  }


  /**
   * Set once a comment has been posted. The next successful comment refresh reads it and clears
   * it, scrolling to the comments and raising the count by one.
   */
  private boolean isRefreshAfterComment = false;

  @Override
  protected void setupViews() {
    findViewById(R.id.root_layout).getViewTreeObserver().addOnGlobalLayoutListener(mGlobalListener);
    mPlayerLayout = getViewById(R.id.video_player_container);
    // The controller panel and the loading progress are added first and the panel is hidden at
    // once; onPrepared shows it again for non-ad streams.
    mPlayerLayout.addControllerPanel();
    mPlayerLayout.addVideoLoadingProgress();
    mPlayerLayout.hideControllerPanel();


    mRefreshLayout = getViewById(R.id.easylayout);
    // Load-more is turned off, so the only event is pull-to-refresh, which reloads the comments.
    mRefreshLayout.setLoadMoreModel(LoadModel.NONE);
    mRefreshLayout.addEasyEvent(mEasyRefreshListener);

    recyclerView = getViewById(R.id.recyclerview);
    setLayoutManager(recyclerView, true);
    // The header is inflated with no parent and added as the adapter's header, so it sits at
    // position 0 and the first comment sits at position 1.
    View root = getLayoutInflater().inflate(R.layout.activity_news_show_header, null);
    adapter = new CommentAdapter(mEntitys);
    adapter.addHeaderView(root);
    adapter.setOnItemClickListener(mItemClickListener);
    adapter.setOnItemChildClickListener(mChildItemClickListener);
    recyclerView.setAdapter(adapter);

    mTitle = root.findViewById(R.id.text_video_title);
    mPlayCount = root.findViewById(R.id.text_play_count);
    // Opens the banner's link. The link is in the tag that setAdvContent stores on mAdvContent.
    root.findViewById(R.id.action_adv_container).setOnClickListener(mClickListener);
    //创建并加载收藏

    mCollection = root.findViewById(R.id.action_collection);
    mCollection.setOnClickListener(mClickListener);
    mAdvContent = root.findViewById(R.id.text_adv_content);
    mAdvThumbnail = root.findViewById(R.id.image_adv_thumbnail);
    //最新选集
    RecyclerView latestCollections = root.findViewById(R.id.recycler_latest_collections);
    setLayoutManager(latestCollections, true);
    mLatestAdapter = new LatestCollectionAdapter(mLatestEntitys);
    mLatestAdapter.setOnItemClickListener(mLatestItemClickListener);
    latestCollections.setAdapter(mLatestAdapter);
    root.findViewById(R.id.action_all_collections).setOnClickListener(mClickListener);
    //全部视频选集
    mAllCollections = root.findViewById(R.id.recycler_all_collections);
    // The full episode list runs as one horizontal row in the header. setHeaderViewDatas scrolls
    // it to the current episode.
    setLayoutManager(mAllCollections, false);
    mAnthologyAdapter = new AnthologyAdapter(mAnthologys);
    mAnthologyAdapter.setOnItemClickListener(mAnthologyItemClickListener);
    mAllCollections.setAdapter(mAnthologyAdapter);
    mCommentCount = getViewById(R.id.comment_count);
    getViewById(R.id.action_comment).setOnClickListener(mClickListener);
    mActionAdvAlert = getViewById(R.id.action_adv_alert);
    mCommentInput = getViewById(R.id.edit_comment_input);
    TextView commentAction = getViewById(R.id.edit_comment_action);
    commentAction.setOnClickListener(mClickListener);

    // Logged-in users get the input box directly. Everyone else sees the prompt view, whose click
    // only shows the login toast.
    if (UserEntity.getLoginState()) {
      commentAction.setVisibility(View.GONE);
      mCommentInput.setVisibility(View.VISIBLE);
    }
    mCommentPanel = getViewById(R.id.comment_panel);
    mSendAction = getViewById(R.id.action_item_send);
    mSendAction.setOnClickListener(mClickListener);
  }

  /**
   * isVertical = true gives a vertical list, false gives a horizontal one.
   */
  private void setLayoutManager(RecyclerView recyclerView, boolean isVertical) {
    LinearLayoutManager linearLayoutManager = new LinearLayoutManager(this);
    linearLayoutManager.setOrientation(isVertical ? LinearLayoutManager.VERTICAL : LinearLayoutManager.HORIZONTAL);
    recyclerView.setLayoutManager(linearLayoutManager);
  }

  @Override
  protected void onResume() {
    super.onResume();
    // The player and the analytics agent are paused and resumed together with the activity.
    mPlayerLayout.onResume();
    MobclickAgent.onResume(this);
  }

  @Override
  protected void onPause() {
    super.onPause();
    mPlayerLayout.onPause();
    MobclickAgent.onPause(this);
  }

  /**
   * The soft keyboard counts as shown when the visible window frame ends more than 100 dp above
   * the root's bottom. For example, at density 3.0 the threshold is 300 px, so an 800 px gap means
   * shown and a 144 px gap does not.
   */
  private boolean isKeyboardShown(View rootView) {
    final int SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD = 100;

    Rect r = new Rect();
    rootView.getWindowVisibleDisplayFrame(r);
    DisplayMetrics dm = rootView.getResources().getDisplayMetrics();
    int heightDiff = rootView.getBottom() - r.bottom;
    /* Threshold size: dp to pixels, multiply with display density */
    return heightDiff > SOFT_KEYBOARD_HEIGHT_DP_THRESHOLD * dm.density;
  }

  //重写点击Home
  @Override
  public boolean onOptionsItemSelected(MenuItem item) {
    switch (item.getItemId()) {
      case android.R.id.home:
        // The player's onBackPressed returning true means it handled the event itself. Only when
        // it returns false does the home button close the page.
        if (!mPlayerLayout.onBackPressed(this)) finish();
        return true;
      default:
        return super.onOptionsItemSelected(item);
    }
  }

  //点击回退
  @Override
  public boolean onKeyDown(int keyCode, KeyEvent event) {
    switch (keyCode) {
      case KeyEvent.KEYCODE_BACK:
        // The back key goes to the player first. If the player does not consume it, the default
        // handling runs.
        if (mPlayerLayout.onBackPressed(this)) return true;
        break;
    }
    return super.onKeyDown(keyCode, event);

  }

  //评论提交
  private void submitComment(CharSequence content) {
    // The keyboard is hidden before the post, and the layout listener then removes the send
    // button.
    InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
    imm.hideSoftInputFromWindow(mCommentInput.getWindowToken(), 0);
    UserEntity userEntity = UserEntity.getUserData();
    NetworkService
            .newInstance(this)
            .onPost("api/comments/comments.do?add")
            .addParams("contentid", mCurrentEntity.id)
            .addParams("userid", userEntity.userid)
            .addParams("content", content)
            .addParams("token", userEntity.token)
            .addParams("type", 2)
            .onRequest(new ArrayCallback<Void>(Void.class) {
              @Override
              public void onSuccess(Response<List<Void>> response) {
                mCommentInput.setText("");
                // Reloading the comments, together with isRefreshAfterComment, shows the new
                // comment and bumps the badge count without fetching the video again.
                mRefreshLayout.autoRefresh();
                isRefreshAfterComment = true;
              }
            }.showProgressDialog(this, R.string.message_send_comment_loading));
  }

  private void submitCollection(final boolean isCollection) {
    UserEntity userEntity = UserEntity.getUserData();
    // Selects the add or the cancel endpoint. Both take the same parameters.
    String urlPath = isCollection ? "api/collections/collections.do?add" : "api/collections/collections.do?cancel";
    NetworkService
            .newInstance(this)
            .onPost(urlPath)
            .addParams("contentid", mCurrentEntity.id)
            .addParams("type", 2)
            .addParams("userid", userEntity.userid)
            .addParams("token", userEntity.token)
            .onRequest(new ArrayCallback<Void>(Void.class) {
              @Override
              public void onSuccess(Response<List<Void>> response) {
                // The checkbox only changes after the server reports success, so a failed request
                // leaves it as it was.
                mCollection.setChecked(isCollection);
              }
            });
  }

  private View.OnClickListener mClickListener = new View.OnClickListener() {
    @Override
    public void onClick(View v) {
      switch (v.getId()) {
        case R.id.action_collection:
          if (!UserEntity.getLoginState()) App.showAlertToast(ChannelVideoShowActivity.this, R.string.label_login_arert);
          // Collecting needs the current video's id, which comes with its detail.
          else if (mCurrentEntity != null) submitCollection(!mCollection.isChecked());
          break;
        case R.id.action_adv_container:
          // This tag is null until the banner request succeeds, and until then a tap on the banner
          // does nothing.
          Object obj = mAdvContent.getTag(R.id.web_url);
          if (obj != null) {
            Intent intent = new Intent(ChannelVideoShowActivity.this, WebContentShowActivity.class);
            intent.putExtra(App.Key.EXTRA_KEY_DATA, obj.toString());
            startActivity(intent);
          }
          break;
        case R.id.action_item_send:
          if (mCurrentEntity != null) {
            Editable editable = mCommentInput.getText();
            // TextUtils.isEmpty only rejects null or zero-length text, so input made only of
            // spaces is still sent.
            if (TextUtils.isEmpty(editable)) {
              App.showAlertToast(ChannelVideoShowActivity.this, R.string.message_empty_comment_input);
              return;
            }
            submitComment(editable);
          }
          break;
        case R.id.action_all_collections:
          // The popup opens below the player, anchored to it.
          showSelectorWindow(mPlayerLayout);
          break;
        case R.id.action_comment:
          ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
          break;
        case R.id.edit_comment_action:
          // For logged-in users this view is GONE, so only users who are not logged in reach this
          // case.
          if (!UserEntity.getLoginState()) App.showAlertToast(ChannelVideoShowActivity.this, R.string.label_login_arert);
          break;
        case R.id.action_close:
          // The close button exists only inside the popup, so mSelectorWindow has already been
          // created when this runs.
          mSelectorWindow.dismiss();
          break;
      }
    }
  };

  //评论点赞id记录一次，禁止重复点击
  private Set<String> mThumbsupIds = new HashSet<>();

  private BaseQuickAdapter.OnItemClickListener mItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
    }
  };

  private BaseQuickAdapter.OnItemClickListener mLatestItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      AnthologyEntity entity = mLatestEntitys.get(position);
      // Marks only the tapped item as checked, then loads that episode's detail, which rebuilds
      // both lists from the new entity.
      for (int i = 0, length = adapter.getItemCount(); i < length; i++) mLatestEntitys.get(i).isChecked = (i == position);
      mLatestAdapter.notifyDataSetChanged();
      getHeaderViewDatas(entity.id, true);
    }
  };

  private BaseQuickAdapter.OnItemChildClickListener mChildItemClickListener = new BaseQuickAdapter.OnItemChildClickListener() {
    //点赞
    @Override
    public void onItemChildClick(BaseQuickAdapter adapter, View view, final int position) {
      // The labelled block lets a user who is not logged in leave early with break submit, after
      // the toast.
      if (view.getId() == R.id.action_selector_thumbsup) submit:{
        if (!UserEntity.getLoginState()) {
          App.showAlertToast(ChannelVideoShowActivity.this, R.string.label_login_arert);
          break submit;
        }
        Object obj = adapter.getItem(position);
        if (obj instanceof CommentEntity) {
          final CommentEntity entity = (CommentEntity) obj;
          final CheckedTextView tv = (CheckedTextView) view;
          // A request goes out only when the view is unchecked and the id has not been recorded.
          // Either one alone blocks it.
          if (!tv.isChecked() && !mThumbsupIds.contains(entity.id)) submitThumbsup(entity.id, tv, position);
        }
      }
    }
  };

  private BaseQuickAdapter.OnItemClickListener mAnthologyItemClickListener = new BaseQuickAdapter.OnItemClickListener() {
    @Override
    public void onItemClick(BaseQuickAdapter adapter, View view, int position) {
      // The popup closes first, then the checked flags are moved to the chosen item and its detail
      // is requested.
      if (mSelectorWindow != null) mSelectorWindow.dismiss();
      for (int i = 0, length = adapter.getItemCount(); i < length; i++) mAnthologys.get(i).isChecked = (i == position);
      mAnthologyAdapter.notifyDataSetChanged();
      AnthologyEntity entity = mAnthologys.get(position);
      getHeaderViewDatas(entity.id, true);
    }
  };

  /**
   * Sends the thumbs-up. The callback records the id, and when the row at the given position still
   * holds that comment, it updates the view, the count and the flag.
   */
  private void submitThumbsup(final String id, final CheckedTextView tv, final int position) {
    UserEntity userEntity = UserEntity.getUserData();
    NetworkService
            .newInstance(this)
            .onPost("api/comments/comments.do?addzan")
            .addParams("commentsid", id)
            .addParams("token", userEntity.token)
            .addParams("userid", userEntity.userid)
            .onRequest(new ArrayCallback<Void>(Void.class) {

              @Override
              public void onSuccess(Response<List<Void>> response) {
                if (!mThumbsupIds.contains(id)) mThumbsupIds.add(id);
                // position is the value captured at click time; when a refresh that finished before
                // this response has put another comment there, nothing changes.
                if (position >= mEntitys.size() || !id.equals(mEntitys.get(position).id)) return;
                tv.setChecked(true);
                // The count and the flag change on the entity itself, so the rebind started by
                // notifyDataSetChanged keeps the liked state.
                mEntitys.get(position).thumbsupCount += 1;
                mEntitys.get(position).isChecked = true;
                // Here adapter is the activity's CommentAdapter field, not a callback parameter.
                adapter.notifyDataSetChanged();
              }
            });
  }

  private PopupWindow mSelectorWindow;

  private void showSelectorWindow(View parent) {

    // The popup is built once and then reused. Its height is the root height minus the anchor's
    // height, measured at the first opening. For example, a 1800 px root and a 600 px player give
    // 1200 px.
    if (mSelectorWindow == null) {
      View content = getLayoutInflater().inflate(R.layout.window_anthology_layout, null);
      mSelectorWindow = new PopupWindow(this);
      mSelectorWindow.setContentView(content);
      setupWindowViews(content);
      mSelectorWindow.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
      mSelectorWindow.setHeight(getViewById(R.id.root_layout).getHeight() - parent.getHeight());

      //设置弹出窗体可点击
      mSelectorWindow.setFocusable(true);
      mSelectorWindow.setTouchable(true);
      mSelectorWindow.setOutsideTouchable(true);
      mSelectorWindow.setClippingEnabled(true);
      mSelectorWindow.setOnDismissListener(new PopupWindow.OnDismissListener() {
        @Override
        public void onDismiss() {
          // Undoes the 0.5 dimming applied when the popup is shown.
          ViewUtil.setBackgroundAlpha(ChannelVideoShowActivity.this, 1.0F);
        }
      });

      mSelectorWindow.setAnimationStyle(R.style.Window_Bottom_Style);
      mSelectorWindow.setInputMethodMode(PopupWindow.INPUT_METHOD_NEEDED);
      mSelectorWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_RESIZE);


      //点返回键和其他地方可以关闭PoPupWindow
      mSelectorWindow.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }
    // Dims the activity behind the popup. The dismiss listener restores full alpha.
    ViewUtil.setBackgroundAlpha(this, 0.5F);
    mSelectorWindow.showAsDropDown(parent, 0, 0);
  }

  private void setupWindowViews(View root) {
    RecyclerView recyclerView = root.findViewById(R.id.all_collections);
    // A five-column vertical grid uses the same mAnthologyAdapter as the header row, so a pick in
    // either place updates both.
    GridLayoutManager layoutManager = new GridLayoutManager(this, 5);
    layoutManager.setOrientation(GridLayoutManager.VERTICAL);
    recyclerView.setLayoutManager(layoutManager);
    recyclerView.setAdapter(mAnthologyAdapter);
    ImageView closeAction = root.findViewById(R.id.action_close);
    closeAction.setOnClickListener(mClickListener);
  }

  /**
   * Sends a class-id request when isVideoDetail is false, as in onCreate, and a content-id request
   * for an episode pick. Both lead to setHeaderViewDatas with the first result.
   */
  private void getHeaderViewDatas(final String id, boolean isVideoDetail) {
    UserEntity.getLoginState();
    UserEntity userEntity = UserEntity.getUserData();
    NetworkService service = NetworkService.newInstance(this);
    {
      if (isVideoDetail) {
        service.onPost("api/news/news.do?videodetail");
        service.addParams("contentid", id);
      } else {
        service.onPost("api/news/news.do?fromclassgetvideo");
        service.addParams("classid", id);
      }
      // Users who are not logged in send empty strings for userid and token.
      service.addParams("userid", userEntity != null ? userEntity.userid : "")
              .addParams("token", userEntity != null ? userEntity.token : "");
    }
    service.onRequest(new ArrayCallback<NewsEntity>(NewsEntity.class) {
      @Override
      public void onSuccess(Response<List<NewsEntity>> response) {
        List<NewsEntity> entitys = response.body();
        // Only the first entity is used. An empty result leaves the page as it was.
        if (!entitys.isEmpty()) {
          NewsEntity entity = entitys.get(0);
          setHeaderViewDatas(entity);
        }
      }

      @Override
      public void onError(Response<List<NewsEntity>> response) {
        // Shows the request exception's message as a toast.
        App.showAlertToast(ChannelVideoShowActivity.this, response.getException().getMessage());
      }
    }.showProgressDialog(this, R.string.dialog_loading_message));
  }

  private NewsEntity mCurrentEntity;

  private void setHeaderViewDatas(NewsEntity entity) {
    // Assigned before autoRefresh so that the comment request sends the new content id.
    mCurrentEntity = entity;
    mRefreshLayout.autoRefresh();
    // The ad alert is shown only when a pre-roll exists, and onCompleted hides it.
    if (!TextUtils.isEmpty(entity.startads)) mViewUtil.showAnimView(mActionAdvAlert);
    // The first detail builds the player with the pre-roll ad, or with biaoqingUrl when there is
    // no ad. Later details switch the stream on the existing player.
    if (mPlayBuilder == null) {
      mPlayBuilder = new VideoPlayerLayout.Builder();
      //设置要播放的地址
      mPlayBuilder.setVideoPath(TextUtils.isEmpty(entity.startads) ? entity.biaoqingUrl : entity.startads)
              .build(mPlayerLayout.getVideoView());
    } else {
      mPlayerLayout.onSwitchVideoStream(TextUtils.isEmpty(entity.startads) ? entity.biaoqingUrl : entity.startads);
    }
    //视频清晰度列表
    List<VideoPlayerLayout.VideoStream> streams = new ArrayList<>();
    //初始化视频地址
    VideoPlayerLayout.VideoStream smooth = new VideoPlayerLayout.VideoStream();
    // Three quality options are built in a fixed order, smooth, sd and hd, mapped to liuchangUrl,
    // biaoqingUrl and gaoqingUrl.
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
    mPlayerLayout.setOnVideoPlayerListener(mPlayerListener);
    mTitle.setText(entity.title);
    mPlayCount.setText(getResources().getString(R.string.format_play_count, entity.playCount));
    // An isCollection value of 1 means the video is already collected. Any other value shows it as
    // not collected.
    mCollection.setChecked(entity.isCollection == 1);

    mLatestEntitys.clear();
    mLatestEntitys.addAll(entity.anthologys);
    // Marks the latest-episode item whose id matches the current video.
    for (AnthologyEntity subEntity : mLatestEntitys) subEntity.isChecked = subEntity.id.equals(mCurrentEntity.id);
    mLatestAdapter.notifyDataSetChanged();


    // Stays 0 when no episode matches, so the row then scrolls to the start.
    int currentPosition = 0;
    mAnthologys.clear();
    mAnthologys.addAll(entity.videos);
    for (int i = 0; i < mAnthologys.size(); i++) {
      AnthologyEntity subEntity = mAnthologys.get(i);
      // Numbers the episodes from 1 in list order.
      subEntity.num = i + 1;
      subEntity.isChecked = subEntity.id.equals(mCurrentEntity.id);
      if (subEntity.id.equals(mCurrentEntity.id)) currentPosition = i;
    }
    mAnthologyAdapter.notifyDataSetChanged();
    ((LinearLayoutManager) mAllCollections.getLayoutManager()).scrollToPositionWithOffset(currentPosition, 0);
    mCommentCount.setBackgroundColor(getResources().getColor(R.color.red_style_3));
    // An empty commentCount shows as "0".
    mCommentCount
            .setBadgeCount(TextUtils.isEmpty(entity.commentCount) ? "0" : entity.commentCount);
  }

  /**
   * Requests the banner ad. The first result fills the text, stores the link in a tag for clicks,
   * and loads the thumbnail.
   */
  private void setAdvContent() {
    NetworkService
            .newInstance(this)
            .onPost("api/ads/ads.do?get")
            .addParams("location", 2)
            .onRequest(new ArrayCallback<AdvEntity>(AdvEntity.class) {
              @Override
              public void onSuccess(Response<List<AdvEntity>> response) {
                List<AdvEntity> entitys = response.body();
                // An answer that comes after the page is gone loads no image.
                if (!entitys.isEmpty() && !isDestroyed()) {
                  AdvEntity entity = entitys.get(0);
                  mAdvContent.setText(entity.desc);
                  mAdvContent.setTag(R.id.web_url, entity.url);
                  // This drawable is only read for its intrinsic size, so the thumbnail loads at
                  // the default icon's dimensions.
                  Drawable drawable = getResources().getDrawable(R.mipmap.icon_app_default);
                  Glide
                          .with(ChannelVideoShowActivity.this)
                          .load("http://app.media-host.example/files/" + entity.thumbnail)
                          .apply(new RequestOptions()
                                  .placeholder(R.mipmap.icon_app_default)
                                  .error(R.mipmap.icon_app_default)
                                  .centerCrop()
                                  .override(drawable.getIntrinsicWidth(), drawable.getIntrinsicHeight())
                          )
                          .into(mAdvThumbnail);
                }
              }
            });
  }

  @Override
  protected boolean isDisplayHomeAsUpEnabled() {
    return true;
  }

  //刷新监听
  private EasyRefreshLayout.EasyEvent mEasyRefreshListener = new EasyRefreshLayout.EasyEvent() {
    @Override
    public void onLoadMore() {
    }

    @Override
    public void onRefreshing() {
      // With no current entity yet, the request sends an empty contentid.
      NetworkService.newInstance(ChannelVideoShowActivity.this).onPost("api/comments/comments.do?list")
              .addParams("contentid", mCurrentEntity != null ? mCurrentEntity.id : "")
              .onRequest(new ArrayCallback<CommentEntity>(CommentEntity.class) {
                @Override
                public void onSuccess(Response<List<CommentEntity>> response) {
                  // The list is replaced with the fresh result, then the refresh spinner stops and
                  // the adapter redraws.
                  mEntitys.clear();
                  mEntitys.addAll(response.body());
                  mRefreshLayout.refreshComplete();
                  adapter.notifyDataSetChanged();
                  if (isRefreshAfterComment) {
                    ((LinearLayoutManager) recyclerView.getLayoutManager()).scrollToPositionWithOffset(1, 0);
                    isRefreshAfterComment = false;
                    // Adds the new comment to the stored count, for example "12" becomes 13 and an
                    // empty count becomes 1, and writes it back so the next post counts from
                    // there.
                    int commentCount = (TextUtils.isEmpty(mCurrentEntity.commentCount) ? 0
                            : Integer.parseInt(mCurrentEntity.commentCount)) + 1;
                    String value = String.valueOf(commentCount);
                    // The badge shows the value through setText here, while setHeaderViewDatas
                    // uses setBadgeCount.
                    mCommentCount.setText(value);
                    mCurrentEntity.commentCount = value;
                  }

                }

                @Override
                public void onError(Response<List<CommentEntity>> response) {
                  // Both the refresh and the load-more states are ended, so the layout does not
                  // stay in a loading state after a failure.
                  mRefreshLayout.refreshComplete();
                  mRefreshLayout.loadMoreComplete();
                  App.showAlertToast(ChannelVideoShowActivity.this, response.getException().getMessage());
                }
              });
    }
  };
}
