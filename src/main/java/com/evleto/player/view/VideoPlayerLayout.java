/*
 * Wraps an IjkVideoView in a FrameLayout and stacks overlays on top of it. The overlays are a
 * bottom controller bar with play, zoom and resolution controls, a centered loading spinner,
 * volume and brightness popups driven by drag gestures, a stream list, and a message panel for
 * mobile-network and completion prompts. Sizing comes from XML attributes read once in the
 * constructor, and from onMeasureVideoSize, which runs again on rotation. Playback goes through
 * the play check box: checking it starts the video and unchecking pauses it, so auto play, stream
 * switch, replay and onPause all toggle that box instead of calling the player. Player callbacks
 * pass through three listener fields into OnVideoPlayerListener, with state callbacks gated by the
 * isAllowPlay network check. The host must call addControllerPanel, and usually
 * addVideoLoadingProgress, before the play box or panels are used, and must forward onResume,
 * onPause, onStop and back presses.
 */
package com.evleto.player.view;

import android.app.Activity;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.res.Configuration;
import android.content.res.TypedArray;
import android.graphics.Color;
import android.graphics.drawable.Drawable;
import android.graphics.drawable.StateListDrawable;
import android.media.AudioManager;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.SystemClock;
import android.provider.Settings;
import android.support.annotation.AttrRes;
import android.support.annotation.ColorInt;
import android.support.annotation.DrawableRes;
import android.support.annotation.IdRes;
import android.support.annotation.NonNull;
import android.support.annotation.Nullable;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.ActionBar;
import android.support.v7.app.AppCompatActivity;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.evleto.player.R;
import com.evleto.player.util.Utils;
import com.evleto.player.util.ViewUtil;
import com.evleto.player.view.widget.IjkVideoView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;
import java.util.Locale;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * 用于app视频播放
 */
public class VideoPlayerLayout extends FrameLayout {
    // 播放器回调接口
    private OnVideoPlayerListener mPlayerListener;

    /**
     * Bottom bar that holds the play box, zoom box and resolution text; it is created in
     * addControllerPanel and stays null until then.
     */
    private RelativeLayout mControllerPanel;
    /**
     * Centered spinner with status text; it stays null until addVideoLoadingProgress runs, and the
     * prepared, info and stream-switch paths show or hide it.
     */
    private ProgressLayout mProgressPanel;
    // 是否需要手势控制器
    private boolean isNeedGestureController;
    /**
     * Volume popup, built only when gesture control is on; every right-half vertical drag updates
     * its bar and icon.
     */
    private LinearLayout mVolumeLayout;
    private ImageView mVolumeIcon;
    private ProgressBar mVolumeSeek;
    /**
     * Brightness popup, built alongside the volume popup and hidden again by a touch-up that the
     * detector does not consume.
     */
    private LinearLayout mBrightnessLayout;
    private ProgressBar mBrightnessSeek;
    /**
     * Background resource for both gesture popups, passed to setBackgroundResource.
     */
    private int mGestureControllerPanelBackground;
    /**
     * Icon shown while the music stream volume is above zero; the mute icon is shown at zero.
     */
    private int mVolumeResource;
    private int mVolumeMuteResource;
    private int mBrightnessResource;
    // 是否支持ActionBar
    private boolean isNeedSupportActionbar;
    // 是否当切换全屏播放时候，自动显隐ActionBar
    private boolean isActionbarAutoSwitch;
    // 控制面板显示停留时间
    private int mControllerPanelShowingTime;
    // 是否需要缩放控制器
    private boolean isNeedZoomBox;
    // 是否需要播放控制器
    private boolean isNeedPlayControllerBox;
    // 控制面板高度
    private int mControllerPanelHeight;
    // 控制面板背景
    private int mControllerPanelBackground;
    // 控制器区放大按钮各状态资源
    private int mControllerZoomInButtonRes;
    /**
     * Drawable for the checked zoom state; createDrawableSelector maps checked to its second
     * resource, so this one shows while fullscreen.
     */
    private int mControllerZoomOutButtonRes;
    // 控制器区是否需要分辨率选择器
    private boolean mNeedResolutionSelector;
    // 分辨率选择器的默认文字
    private String mResolutionSelectorText;
    // 分辨率选择器文字颜色
    private int mResolutionTextColor;
    // 分辨率选择器文字尺寸
    private float mResolutionTextSize;
    /**
     * The play icon shows while the box is unchecked (paused) and the pause icon while checked
     * (playing), through createDrawableSelector.
     */
    private int mControllerPlayButtonRes;
    private int mControllerPauseButtonRes;
    /**
     * Prefix text for the loading panel; when mNeedCenterProgressSpeed is set, the buffering
     * listener appends the formatted speed to it.
     */
    private String mCenterProgressText;
    // 视频加载进度条文字颜色
    private int mCenterProgressColor;
    // 视频加载进度条文字尺寸
    private float mCenterProgressSize;
    // 进度文字是否显示加载速度的标识
    private boolean mNeedCenterProgressSpeed;
    // 最大亮度值
    private float mMaxBrightness = 255;
    /**
     * Stream list RadioGroup, built on a tap of the resolution text from the streams held at that
     * moment, then reused until setVideoStreams drops it.
     */
    private View mStreamSelectorView;
    /**
     * Radio drawables for stream entries; the unchecked one is passed first to
     * createDrawableSelector, so it becomes the default state.
     */
    private int mStreamSelectorUncheckedRes;
    private int mStreamSelectorCheckedRes;
    // 是否需要视频流选择器定时显示
    private boolean isNeedStreamSelectorTimeShow;
    // 流选择器显示时长
    private int mStreamSelectorShowTime;
    // 流选择器背景
    private int mStreamSelectorBackground;
    // 流选择器列表文字尺寸
    private float mStreamSelectorTextSize;
    // 流选择器列表文字颜色
    private int mStreamSelectorTextColor;
    // 视频播放视频流
    private List<VideoStream> streams;
    // 视图宽高比例
    private int mAspectRatio;
    // 视图工具对象
    private ViewUtil mViewUtil;
    /**
     * Current-stream label in the controller bar; it is relabelled with the chosen stream's name
     * when a stream is picked.
     */
    private TextView mResolutionText;
    /**
     * The player view; every constructor creates it, but only onMeasureVideoSize adds it as a
     * child and hands it the listener fields.
     */
    private IjkVideoView mVideoView;
    // 是否隐藏了播放面板
    private boolean isControllerPanelHidden = false;
    // 是否提示用户，移动网络状态下播放
    private boolean isJudgmentNetwork;
    // 消息内容
    private String mNonWifiMessage;
    // 消息文字尺寸
    private float mNonWifiMessageTextSize;
    // 是否允许非WiFi状态下播放
    private boolean isAllowNonWifiPlay;
    // 移动网络下是否允许播放文字信息
    private String mNonWifiPlayButtonText;
    // 移动网络播放控制面板
    private LinearLayout mMessagePanel;
    /**
     * Message and button text inside mMessagePanel; the completion state sets them to the
     * completion and replay strings, and a blocked prepared state to the mobile-network strings.
     */
    private TextView mMessage;
    private TextView mPlayButton;
    // 视频播放完成提示文字
    private String mPlayCompleteText;
    // 重播按钮文字
    private String mReplayButtonText;
    // 播放控制框
    private CheckBox mControllerPlayBox;
    // 是否自动播放
    private boolean isAutoPlay;
    /**
     * Fullscreen toggle; its checked state records whether the user switched to landscape, which
     * onBackPressed reads.
     */
    private CheckBox mZoombox;
    // 音量管理器
    private AudioManager mAudioManager;
    // ActionBar是否显示
    private boolean isActionbarShown = true;

    /**
     * Code-only constructor: it reads no attributes and does not call onMeasureVideoSize, so the
     * video view is not added and fields without initializers keep Java defaults (false, 0, null)
     * until setters run.
     */
    public VideoPlayerLayout(@NonNull Context context) {
        super(context);
        mVideoView = new IjkVideoView(context);
        streams = new ArrayList<>();
        mViewUtil = new ViewUtil(context);
    }

    public VideoPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public VideoPlayerLayout(@NonNull Context context, @Nullable AttributeSet attrs, @AttrRes int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mVideoView = new IjkVideoView(context, attrs, defStyleAttr);
        streams = new ArrayList<>();
        mViewUtil = new ViewUtil(context);
        // All attributes are copied out before array.recycle(), because the TypedArray must not be
        // read after it is recycled.
        TypedArray array = context.obtainStyledAttributes(attrs, R.styleable.VideoPlayerLayout);
        initVideoPlayerConfig(array);
        array.recycle();
    }

    /**
     * Copies each styleable attribute into a field and sizes the layout partway through, so the
     * video view is attached before the controller settings are read. Time values are in seconds
     * and are later multiplied by 1000.
     */
    private void initVideoPlayerConfig(TypedArray array) {
        mAspectRatio = array.getInt(R.styleable.VideoPlayerLayout_v_AspectRatio, 4);
        isAutoPlay = array.getBoolean(R.styleable.VideoPlayerLayout_v_IsNeedAutoPlay, false);
        isAllowNonWifiPlay = array.getBoolean(R.styleable.VideoPlayerLayout_v_IsAllowNonWifiPlay, false);
        isJudgmentNetwork = array.getBoolean(R.styleable.VideoPlayerLayout_v_IsJudgmentNetwork, true);
        mNonWifiMessage = array.getString(R.styleable.VideoPlayerLayout_v_NonWifiMessage);
        mNonWifiMessageTextSize = array.getFloat(R.styleable.VideoPlayerLayout_v_NonWifiMessageTextSize, 15);
        mNonWifiPlayButtonText = array.getString(R.styleable.VideoPlayerLayout_v_NonWifiAllowPlayButtonText);
        mPlayCompleteText = array.getString(R.styleable.VideoPlayerLayout_v_PlayCompleteText);
        mReplayButtonText = array.getString(R.styleable.VideoPlayerLayout_v_ReplayButtonText);
        // An orientation attribute of 1 counts as portrait; any other value sizes from the screen
        // height instead of the width.
        int orientation = array.getInt(R.styleable.VideoPlayerLayout_v_VideoPlayerOrientation, 1);
        boolean isPortrait = orientation == 1;
        onMeasureVideoSize(mAspectRatio, isPortrait);

        isNeedGestureController = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedGestureController, true);
        mGestureControllerPanelBackground = array.getResourceId(R.styleable.VideoPlayerLayout_v_GestureControllerPanelBackground, R.color.translucent);
        mBrightnessResource = array.getResourceId(R.styleable.VideoPlayerLayout_v_BrightnessResource, R.drawable.ic_brightness_medium);
        mVolumeMuteResource = array.getResourceId(R.styleable.VideoPlayerLayout_v_VolumeMuteResource, R.drawable.ic_volume_medium_mute);
        mVolumeResource = array.getResourceId(R.styleable.VideoPlayerLayout_v_VolumeResource, R.drawable.ic_volume_medium);

        isNeedSupportActionbar = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedSupportActionbar, false);
        isActionbarAutoSwitch = array.getBoolean(R.styleable.VideoPlayerLayout_v_SupportActionbarAutoSwitch, true);

        // Seconds the controller bar stays visible after a timed show; the default 3 becomes 3000
        // ms in the setTimeShowAnimView calls.
        mControllerPanelShowingTime = array.getInt(R.styleable.VideoPlayerLayout_v_ControllerPanelShowingTime, 3);

        isNeedZoomBox = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedControllerZoomBox, true);
        isNeedPlayControllerBox = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedPlayControllerBox, true);
        // Defaults to 0, so the bar gets zero height unless the attribute is set.
        mControllerPanelHeight = array.getDimensionPixelSize(R.styleable.VideoPlayerLayout_v_ControllerPanelHeight, 0);
        mControllerPanelBackground = array.getResourceId(R.styleable.VideoPlayerLayout_v_ControllerPanelBackground, R.color.translucent);
        mControllerZoomInButtonRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_ControllerZoomInButton, R.drawable.ic_action_video_toggle_zoomin_light);
        mControllerZoomOutButtonRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_ControllerZoomOutButton, R.drawable.ic_action_video_toggle_zoomout_light);
        mControllerPlayButtonRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_ControllerPlayButton, R.drawable.ic_action_video_toggle_player_light);
        mControllerPauseButtonRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_ControllerPauseButton, R.drawable.ic_action_video_toggle_pause_light);

        mNeedResolutionSelector = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedControllerResolutionSelector, true);
        mResolutionSelectorText = array.getString(R.styleable.VideoPlayerLayout_v_ResolutionSelectorText);
        mResolutionTextColor = array.getColor(R.styleable.VideoPlayerLayout_v_ResolutionSelectorTextColor, Color.WHITE);
        mResolutionTextSize = array.getDimension(R.styleable.VideoPlayerLayout_v_ResolutionSelectorTextSize, 12);

        mCenterProgressText = array.getString(R.styleable.VideoPlayerLayout_v_CenterProgressText);
        mCenterProgressColor = array.getColor(R.styleable.VideoPlayerLayout_v_CenterProgressTextColor, Color.WHITE);
        mCenterProgressSize = array.getDimension(R.styleable.VideoPlayerLayout_v_CenterProgressTextSize, 12);
        mNeedCenterProgressSpeed = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedCenterProgressSpeed, true);
        isNeedStreamSelectorTimeShow = array.getBoolean(R.styleable.VideoPlayerLayout_v_NeedStreamSelectorTimeShow, false);
        mStreamSelectorBackground = array.getResourceId(R.styleable.VideoPlayerLayout_v_StreamSelectorBackground, R.color.translucent);
        mStreamSelectorShowTime = array.getInt(R.styleable.VideoPlayerLayout_v_StreamSelectorShowingTime, 3);
        mStreamSelectorTextColor = array.getColor(R.styleable.VideoPlayerLayout_v_StreamSelectorButtonTextColor, Color.WHITE);
        mStreamSelectorTextSize = array.getDimension(R.styleable.VideoPlayerLayout_v_StreamSelectorButtonTextSize, 12);
        mStreamSelectorUncheckedRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_StreamSelectorRadioUnchecked, R.drawable.ic_radio_button_unchecked);
        mStreamSelectorCheckedRes = array.getResourceId(R.styleable.VideoPlayerLayout_v_StreamSelectorRadioChecked, R.drawable.ic_radio_button_checked);
    }

    /**
     * Derives a height from the screen size and ratio code, applies it to this layout and to the
     * video view, rewires the player listeners and adds the video view once. Example in portrait
     * at 1080 px wide: code 4 gives 1080 / 16 = 67 (integer division), times 9 = 603 px; code 5
     * gives 1080 / 4 * 3 = 810 px.
     */
    private void onMeasureVideoSize(int aspectRatio, boolean isPortrait) {
        DisplayMetrics metrics = getResources().getDisplayMetrics();
        int height;
        switch (aspectRatio) {
            // 4:3
            case 5:
                height = (isPortrait ? metrics.widthPixels : metrics.heightPixels) / 4 * 3;
                break;
            // 16:9
            case 4:
                height = (isPortrait ? metrics.widthPixels : metrics.heightPixels) / 16 * 9;
                break;
            // Codes 1 and 3 make the view as tall as the screen's short side (the width in portrait,
            // the height in landscape), so it fills a landscape screen; the zoom and configuration
            // paths pass 3 when they size for landscape.
            case 1:
            case 3:
                height = isPortrait ? metrics.widthPixels : metrics.heightPixels;
                break;
            // Any other code leaves the height to content.
            default:
                height = ViewGroup.LayoutParams.WRAP_CONTENT;
                break;
        }

        // In the constructor no parent has assigned params yet, so a new set is made; later calls
        // reuse the existing params and change only the height.
        ViewGroup.LayoutParams layoutParams = getLayoutParams();
        if (layoutParams == null)
            layoutParams = new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        layoutParams.height = height;
        setLayoutParams(layoutParams);

        mVideoView.setAspectRatio(aspectRatio);
        ViewGroup.LayoutParams params = mVideoView.getLayoutParams();
        if (params == null)
            params = new LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.height = height;
        // These are the only places the four listener fields are handed to the player, so every
        // call to this method wires them again.
        mVideoView.setOnPreparedListener(mPreparedListener);
        mVideoView.setOnInfoListener(mInfoListener);
        mVideoView.setOnVideoStateListener(mStateListener);
        mVideoView.setOnVideoBufferingUpdateListener(mBufferingListener);
        mVideoView.setLayoutParams(params);
        // Scans the children so that a second call, after a rotation, does not add the video view
        // twice.
        boolean hasVideoView = false;
        for (int i = 0, c = getChildCount(); i < c; i++) {
            hasVideoView = getChildAt(i) instanceof IjkVideoView;
            if (hasVideoView) break;
        }
        if (!hasVideoView) addView(mVideoView);
    }

    /**
     * Only addControllerPanel reads this flag, so it must be set before that call to have any
     * effect.
     */
    public void setNeedGestureController(boolean needGestureController) {
        this.isNeedGestureController = needGestureController;
    }

    /**
     * Builds the controller bar, the message panel and, when enabled, gesture control. Children
     * are added in the order bar, message panel, popups, so later ones draw on top. Call it once:
     * the bar is reused, and adding a view that already has a parent throws.
     */
    public void addControllerPanel() {
        if (mControllerPanel == null) mControllerPanel = new RelativeLayout(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, mControllerPanelHeight);
        params.gravity = Gravity.BOTTOM;
        mControllerPanel.setBackgroundResource(mControllerPanelBackground);
        setupControllerViews();
        addView(mControllerPanel, params);
        addNonWifiRemindMessageView();
        // Checking the box fires its listener, which starts playback; the box already exists
        // because the bar was built just above.
        if (isAutoPlay) mControllerPlayBox.setChecked(isAutoPlay);
        if (isNeedGestureController) {
            // 获取系统音量管理器
            mAudioManager = (AudioManager) getContext().getSystemService(Context.AUDIO_SERVICE);
            // On API 23 and above, writing system settings needs the permission that canWrite
            // checks; without it the brightness mode is left unchanged.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                if (Settings.System.canWrite(getContext())) {
                    Utils.setScreenBrightnessMode(getContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_MANUAL);
                }
            }
            // 以系统亮度初始化窗口亮度
            float screenBrightness = Utils.getScreenBrightness(getContext()) / mMaxBrightness;
            // The context is cast to Activity without a check, so gesture control needs an
            // Activity context.
            Activity activity = (Activity) getContext();
            WindowManager.LayoutParams windowAttributes = activity.getWindow().getAttributes();
            windowAttributes.screenBrightness = screenBrightness;
            activity.getWindow().setAttributes(windowAttributes);
            // The popups are built after mAudioManager is set, because setupVolumeViews reads the
            // stream volume from it.
            createBrightnessController();
            createVolumeController();
            // The gesture listener reads mAudioManager in its field initializers, so it must be
            // created after the audio manager is obtained above.
            final GestureDetector detector = new GestureDetector(getContext(), new PlayerGestureListener());
            setOnTouchListener(new OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    // A consumed event, such as the down (onDown returns true), ends here;
                    // otherwise an up hides both gesture popups.
                    if (detector.onTouchEvent(event)) return true;
                    // 处理抬起事件
                    if ((event.getAction() & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_UP) {
                        mViewUtil.hideAnimView(mVolumeLayout, false);
                        mViewUtil.hideAnimView(mBrightnessLayout, false);
                    }
                    return false;
                }
            });
        }
    }

    /**
     * The resolution text places itself left of the zoom box's id (-15), so both must sit in the
     * same RelativeLayout bar.
     */
    private void setupControllerViews() {
        mControllerPanel.addView(createVideoControllerPlay());
        mControllerPanel.addView(createVideoControllerZoom());
        if (mNeedResolutionSelector) mControllerPanel.addView(createResolutionSelector());
    }

    /**
     * Sets a flag that stops single taps from bringing the bar back until showControllerPanel
     * clears it.
     */
    public void hideControllerPanel() {
        isControllerPanelHidden = true;
        mViewUtil.hideView(mControllerPanel, true);
    }

    /**
     * Clears that flag and shows the bar for the configured number of seconds.
     */
    public void showControllerPanel() {
        isControllerPanelHidden = false;
        mViewUtil.setTimeShowAnimView(mControllerPanel, mControllerPanelShowingTime * 1000);
    }

    /**
     * Builds the hidden volume popup, centered over the video; mAudioManager must already be set
     * for setupVolumeViews.
     */
    private void createVolumeController() {
        mVolumeLayout = new LinearLayout(getContext());
        mViewUtil.hideView(mVolumeLayout, true);
        mVolumeLayout.setMinimumWidth(dip2px(150));
        mVolumeLayout.setGravity(Gravity.CENTER);
        mVolumeLayout.setOrientation(LinearLayout.VERTICAL);
        mVolumeLayout.setBackgroundResource(mGestureControllerPanelBackground);
        int paddingVertical = dip2px(16);
        int paddingHorizontal = dip2px(12);
        mVolumeLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        setupVolumeViews(mVolumeLayout);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mVolumeLayout, params);
    }

    private void setupVolumeViews(LinearLayout volumeLayout) {
        // The current music volume sets both the starting icon and the bar, whose maximum is the
        // stream maximum, so the bar counts volume steps.
        int streamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
        mVolumeIcon = new ImageView(getContext());
        mVolumeIcon.setImageResource(streamVolume > 0 ? mVolumeResource : mVolumeMuteResource);
        mVolumeIcon.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        volumeLayout.addView(mVolumeIcon);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dip2px(12);
        params.height = dip2px(3);
        mVolumeSeek = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mVolumeSeek.setMax(mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC));
        mVolumeSeek.setProgress(streamVolume);
        mVolumeSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_preview));
        mVolumeSeek.setLayoutParams(params);
        volumeLayout.addView(mVolumeSeek);
    }

    /**
     * Same layout as the volume popup, but its bar runs from 0 to mMaxBrightness.
     */
    private void createBrightnessController() {
        mBrightnessLayout = new LinearLayout(getContext());
        mViewUtil.hideView(mBrightnessLayout, true);
        mBrightnessLayout.setMinimumWidth(dip2px(150));
        mBrightnessLayout.setGravity(Gravity.CENTER);
        mBrightnessLayout.setOrientation(LinearLayout.VERTICAL);
        mBrightnessLayout.setBackgroundResource(mGestureControllerPanelBackground);
        int paddingVertical = dip2px(16);
        int paddingHorizontal = dip2px(12);
        mBrightnessLayout.setPadding(paddingHorizontal, paddingVertical, paddingHorizontal, paddingVertical);
        setupBrightnessViews(mBrightnessLayout);
        LayoutParams params = new LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mBrightnessLayout, params);
    }

    private void setupBrightnessViews(LinearLayout brightLayout) {
        ImageView view = new ImageView(getContext());
        view.setImageResource(mBrightnessResource);
        view.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT));
        brightLayout.addView(view);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dip2px(12);
        params.height = dip2px(3);
        mBrightnessSeek = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleHorizontal);
        mBrightnessSeek.setMax((int) mMaxBrightness);
        // Starts from the system brightness reading, which matches the window brightness seeded in
        // addControllerPanel.
        mBrightnessSeek.setProgress(Utils.getScreenBrightness(getContext()));
        mBrightnessSeek.setProgressDrawable(getResources().getDrawable(R.drawable.progressbar_preview));
        mBrightnessSeek.setLayoutParams(params);
        brightLayout.addView(mBrightnessSeek);
    }

    /**
     * Fullscreen toggle: any change flips the orientation based on the current screen orientation,
     * then resizes the video, switches the action bar and sets or clears the fullscreen flag.
     */
    private View createVideoControllerZoom() {
        mZoombox = new CheckBox(getContext());
        // Fixed id that the resolution text uses as its LEFT_OF anchor; changing one means
        // changing the other.
        mZoombox.setId(-15);
        mZoombox.setButtonDrawable(createDrawableSelector(mControllerZoomInButtonRes, mControllerZoomOutButtonRes));
        mZoombox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (getContext() instanceof Activity) {
                    Activity activity = (Activity) getContext();
                    // The rotation direction comes from the actual screen orientation, not from
                    // isChecked.
                    boolean isPortrait = Utils.getScreenOrientation(activity) == ActivityInfo.SCREEN_ORIENTATION_PORTRAIT;
                    if (isPortrait) {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
                    } else {
                        activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    }
                    // Leaving portrait sizes with code 3 (height equals screen width); returning
                    // to portrait uses the configured ratio with isPortrait false, which takes the
                    // screen height.
                    onMeasureVideoSize(isPortrait ? 3 : mAspectRatio, isPortrait);
                    if (activity instanceof AppCompatActivity) {
                        // When both support and auto switch are on, the action bar hides on
                        // entering landscape and shows on leaving it; otherwise it just follows
                        // isNeedSupportActionbar.
                        setActionbarShow((AppCompatActivity) activity, isNeedSupportActionbar && isActionbarAutoSwitch ? !isPortrait : isNeedSupportActionbar, true);
                    }
                    // Entering landscape sets FLAG_FULLSCREEN; going back to portrait clears it.
                    setSystemStatusBarShow(activity, isPortrait);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_RIGHT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(0, 0, Utils.dp2px(getContext(), 19), 0);
        mZoombox.setLayoutParams(params);
        // INVISIBLE keeps the box's space and id, so the resolution text can still anchor to it.
        if (!isNeedZoomBox) mZoombox.setVisibility(View.INVISIBLE);
        return mZoombox;
    }

    /**
     * Read at the prepared state; when true, playback on a mobile network is not blocked.
     */
    public void setAllowNonWifiPlay(boolean isAllowNonWifiPlaying) {
        this.isAllowNonWifiPlay = isAllowNonWifiPlaying;
    }

    /**
     * Play/pause box: its listener is the one place that starts and pauses the player, and the
     * other paths toggle the box instead.
     */
    private View createVideoControllerPlay() {
        mControllerPlayBox = new CheckBox(getContext());
        mControllerPlayBox.setId((int) SystemClock.uptimeMillis());
        mControllerPlayBox.setButtonDrawable(createDrawableSelector(mControllerPlayButtonRes, mControllerPauseButtonRes));
        mControllerPlayBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Starting hides any message panel and shows the bar for a timed period; pausing
                // keeps the bar shown with no timeout.
                if (isChecked) {
                    mViewUtil.hideAnimView(mMessagePanel, false);
                    mVideoView.start();
                    mViewUtil.setTimeShowAnimView(mControllerPanel, mControllerPanelShowingTime * 1000);
                } else {
                    mVideoView.pause();
                    mViewUtil.showAnimView(mControllerPanel);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.ALIGN_PARENT_LEFT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        params.setMargins(Utils.dp2px(getContext(), 12), 0, 0, 0);
        mControllerPlayBox.setLayoutParams(params);
        if (!isNeedPlayControllerBox) mControllerPlayBox.setVisibility(View.INVISIBLE);
        return mControllerPlayBox;
    }

    /**
     * Needs addControllerPanel to have run; checking a box that is already checked fires no
     * listener, so this does nothing while playing.
     */
    public void recoveryPlay() {
        mControllerPlayBox.setChecked(true);
    }

    /**
     * Builds a two-state drawable that shows checkedResId when checked and uncheckedResId
     * otherwise. The checked entry is added first because a StateListDrawable uses the first
     * matching entry, and the empty state set matches everything.
     */
    public StateListDrawable createDrawableSelector(@DrawableRes int uncheckedResId, @DrawableRes int checkedResId) {
        Drawable uncheckedDrawable = ContextCompat.getDrawable(getContext(), uncheckedResId);
        Drawable checkedDrawable = ContextCompat.getDrawable(getContext(), checkedResId);
        StateListDrawable drawable = new StateListDrawable();
        drawable.addState(new int[]{android.R.attr.state_checked}, checkedDrawable);
        drawable.addState(new int[]{}, uncheckedDrawable);
        return drawable;
    }

    /**
     * Only affects a resolution text created after this call, since the text is copied when the
     * bar is built.
     */
    public void setDefStreamSelectedText(String defStreamSelectedText) {
        this.mResolutionSelectorText = defStreamSelectedText;
    }

    /**
     * Tapping the label builds the stream list when none is built, then shows it either for a
     * timed period or until a tap or a selection hides it.
     */
    private View createResolutionSelector() {
        mResolutionText = new TextView(getContext());
        mResolutionText.setText(mResolutionSelectorText);
        mResolutionText.setTextColor(mResolutionTextColor);
        mResolutionText.setTextSize(mResolutionTextSize);
        mResolutionText.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (mStreamSelectorView == null) mStreamSelectorView = createStreamSelectorViews();
                if (isNeedStreamSelectorTimeShow) {
                    mViewUtil.setTimeShowAnimView(mStreamSelectorView, mStreamSelectorShowTime * 1000);
                } else {
                    mViewUtil.showAnimView(mStreamSelectorView);
                }
            }
        });
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.addRule(RelativeLayout.CENTER_VERTICAL);
        // 位于缩放按钮左侧
        params.addRule(RelativeLayout.LEFT_OF, -15);
        params.setMargins(0, 0, Utils.dp2px(getContext(), 19), 0);
        mResolutionText.setLayoutParams(params);
        return mResolutionText;
    }

    /**
     * Builds one radio button per stream and pre-checks the one whose url equals the current path;
     * a null path is treated as empty, so no button matches. The group listener is attached after
     * the pre-check, so building the list does not trigger a switch.
     */
    private View createStreamSelectorViews() {
        RadioGroup group = new RadioGroup(getContext());
        group.setId(-33);
        group.setOrientation(LinearLayout.VERTICAL);
        group.setGravity(Gravity.CENTER);
        group.setLayoutParams(new RadioGroup.LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT));

        String currentPlayPath = mVideoView.getVideoPath();
        if (currentPlayPath == null) currentPlayPath = "";
        int margin = dip2px(8);
        for (VideoStream stream : streams) {
            RadioButton button = new RadioButton(getContext());
            // Stream ids become view ids, and RadioGroup tracks its checked button by id, so
            // streams need distinct ids.
            button.setId(stream.id);
            button.setText(stream.name);
            button.setChecked(currentPlayPath.equals(stream.url));
            button.setTextColor(mStreamSelectorTextColor);
            button.setTextSize(mStreamSelectorTextSize);
            button.setButtonDrawable(createDrawableSelector(mStreamSelectorUncheckedRes, mStreamSelectorCheckedRes));
            button.setGravity(Gravity.CENTER_VERTICAL);
            button.setTag(stream);
            RadioGroup.LayoutParams params = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.MATCH_PARENT, RadioGroup.LayoutParams.WRAP_CONTENT);
            params.topMargin = margin;
            button.setLayoutParams(params);
            group.addView(button);
        }
        group.setBackgroundResource(mStreamSelectorBackground);
        margin = dip2px(22);
        group.setPadding(margin, 0, margin, 0);
        group.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(RadioGroup group, @IdRes int checkedId) {
                // When the user picks a stream: show the spinner, switch the source, hide the list
                // and relabel the resolution text.
                View button = group.findViewById(checkedId);
                Object obj = button.getTag();
                if (obj instanceof VideoStream) {
                    mViewUtil.showAnimView(mProgressPanel);
                    VideoStream stream = (VideoStream) obj;
                    onSwitchVideoStream(stream.url);
                    mViewUtil.hideAnimView(mStreamSelectorView, false);
                    mResolutionText.setText(stream.name);
                }
            }
        });
        // The list is anchored to the end edge at full height.
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
        params.gravity = Gravity.END;
        addView(group, params);
        return group;
    }

    public String getCurrentPlayPath() {
        return mVideoView.getVideoPath();
    }

    /**
     * Each call adds a new centered ImageView on top of the current children and returns it for
     * the caller to fill.
     */
    public ImageView getAdvImage() {
        ImageView adv = new ImageView(getContext());
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(adv, params);
        return adv;
    }

    // 流切换
    public void onSwitchVideoStream(String url) {
        // Releases the current player, sets render mode 2 and loads the new url. If the box is
        // already checked its listener would not fire again, so start is called directly;
        // otherwise checking the box starts playback through the listener.
        mVideoView.release(false);
        mVideoView.setRender(2);
        mVideoView.setVideoPath(url);
        if (mControllerPlayBox.isChecked()) {
            mVideoView.start();
        } else {
            mControllerPlayBox.setChecked(true);
        }
    }

    // 添加视频流
    public void setVideoStreams(List<VideoStream> streams) {
        // Copies the caller's list into the owned list, so later edits to the argument do not
        // carry over; a stream list view that is already built is dropped, so the next tap builds
        // it from these streams.
        this.streams.clear();
        this.streams.addAll(streams);
        removeView(mStreamSelectorView);
        mStreamSelectorView = null;
    }

    // 添加视频加载进度条
    public void addVideoLoadingProgress() {
        // The panel is reused on repeat calls but added each time, so call this once. It starts
        // hidden; buffering and stream switches show it, and the prepared and buffering-end paths
        // hide it.
        if (mProgressPanel == null) mProgressPanel = new ProgressLayout(getContext());
        mProgressPanel.setProgressText(mCenterProgressText);
        mProgressPanel.setProgressTextColor(mCenterProgressColor);
        mProgressPanel.setProgressTextSize(mCenterProgressSize);
        mViewUtil.hideAnimView(mProgressPanel, true);
        LayoutParams params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.CENTER;
        addView(mProgressPanel, params);
    }

    /**
     * 由dp转换px
     *
     * @param size 尺寸
     * @return 输出px尺寸
     */
    private int dip2px(int size) {
        // Thin wrapper over Utils.dp2px using this view's context.
        return Utils.dp2px(getContext(), size);
    }

    // 设置手机系统状态是否可见
    public void setSystemStatusBarShow(Activity activity, boolean isFullscreen) {
        // Edits the window attributes and writes them back; passing true hides the status bar.
        WindowManager.LayoutParams attrs = activity.getWindow().getAttributes();
        if (isFullscreen) {
            attrs.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
        } else {
            attrs.flags &= (~WindowManager.LayoutParams.FLAG_FULLSCREEN);
        }
        activity.getWindow().setAttributes(attrs);
    }

    public void setActionbarShow(AppCompatActivity activity, boolean isActionbarShow, boolean isAnim) {
        // Records the requested state even when the activity has no support action bar, so tap
        // toggling flips this flag either way.
        isActionbarShown = isActionbarShow;
        ActionBar supportActionBar = activity.getSupportActionBar();
        if (supportActionBar != null) {
            // 是否需要显隐动画
            supportActionBar.setShowHideAnimationEnabled(isAnim);
            if (isActionbarShow) {
                supportActionBar.show();
            } else {
                supportActionBar.hide();
            }
        }
    }

    // 设置ActionBar是否可见，不带动画
    public void setActionbarShow(AppCompatActivity activity, boolean isActionbarShow) {
        setActionbarShow(activity, isActionbarShow, false);
    }

    // 返回键 处理
    public boolean onBackPressed(Activity activity) {
        // Before addControllerPanel there is no zoom box, so the back press is not consumed. While
        // fullscreen, toggling fires the zoom listener, which rotates back, and returning true
        // tells the caller the press was handled.
        if (mZoombox == null) return false;
        if (mZoombox.isChecked()) {
            mZoombox.toggle();
            return true;
        } else return false;
    }

    /**
     * Takes a Configuration orientation constant, not a Configuration, after the rotation; portrait
     * resizes with the configured ratio and anything else with code 3 (full screen).
     */
    public void onConfigurationChanged(int orientation) {
        Activity activity = (Activity) getContext();
        boolean isPortrait = orientation == Configuration.ORIENTATION_PORTRAIT;
        onMeasureVideoSize(isPortrait ? mAspectRatio : 3, isPortrait);
    }

    // 界面恢复
    public void onResume() {
        // Pairs with onPause: the keep-screen-on flag is added here and cleared there.
        mVideoView.resume();
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    // 界面暂停
    public void onPause() {
        // Without a controller bar the player is paused directly; otherwise unchecking the box
        // pauses it and leaves the bar shown.
        if (mControllerPlayBox == null) {
            mVideoView.pause();
        } else {
            mControllerPlayBox.setChecked(false);
        }
        // Restores automatic brightness mode, undoing the manual mode set in addControllerPanel,
        // when write permission is granted.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (Settings.System.canWrite(getContext())) {
                Utils.setScreenBrightnessMode(getContext(), Settings.System.SCREEN_BRIGHTNESS_MODE_AUTOMATIC);
            }
        }
        if (getContext() instanceof Activity) {
            Activity activity = (Activity) getContext();
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
        }
    }

    public void onStop() {
        mVideoView.stopPlayback();
    }

    /**
     * Takes effect the next time the mobile-network message is shown.
     */
    public void setNonWifiMessage(String message) {
        this.mNonWifiMessage = message;
    }

    // 添加提示
    private void addRemindMessageView() {
        // A plain overlay with the mobile-network message; it fills the layout and is added last,
        // so it covers everything, and this class keeps no reference to remove it. Blocked mobile
        // playback does not use it: it shows mMessagePanel, which its play button dismisses.
        TextView textView = new TextView(getContext());
        textView.setLayoutParams(new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        textView.setTextColor(Color.WHITE);
        textView.setTextSize(mNonWifiMessageTextSize);
        textView.setText(mNonWifiMessage);
        textView.setGravity(Gravity.CENTER);
        textView.setBackgroundColor(Color.parseColor("#30000000"));
        addView(textView);
    }

    // 创建非wifi状态下播放控制
    private void addNonWifiRemindMessageView() {
        // Full-size prompt with a message and a text button, hidden at first. It serves both the
        // mobile-network prompt and the replay prompt after completion.
        mMessagePanel = new LinearLayout(getContext());
        mMessagePanel.setOrientation(LinearLayout.VERTICAL);
        mMessagePanel.setLayoutParams(new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT));
        mMessagePanel.setGravity(Gravity.CENTER);
        mMessagePanel.setBackgroundColor(Color.parseColor("#30000000"));

        mMessage = new TextView(getContext());
        mMessage.setTextColor(Color.WHITE);
        mMessage.setTextSize(mNonWifiMessageTextSize);
        mMessage.setText(mNonWifiMessage);
        mMessage.setGravity(Gravity.CENTER);
        mMessagePanel.addView(mMessage);

        mPlayButton = new TextView(getContext());
        mPlayButton.setText(mNonWifiPlayButtonText);
        mPlayButton.setTextColor(Color.parseColor("#42A5F5"));
        mPlayButton.setTextSize(13);
        LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.topMargin = dip2px(12);
        mPlayButton.setLayoutParams(params);
        // Tapping allows playback, hides the prompt and checks the play box, which starts or
        // restarts playback.
        mPlayButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                isAllowPlay = true;
                mViewUtil.hideAnimView(mMessagePanel, false);
                mControllerPlayBox.setChecked(true);
            }
        });
        mMessagePanel.addView(mPlayButton);
        mViewUtil.hideView(mMessagePanel, true);
        addView(mMessagePanel);
    }

    // 判断是否连接WiFi
    public boolean isWifiConnected() {
        // Needs the network-state permission. Returns true only for an active, available Wi-Fi
        // network, and false when there is no active network.
        ConnectivityManager connectivityManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
        NetworkInfo networkInfo = connectivityManager.getActiveNetworkInfo();
        return networkInfo != null && networkInfo.getType() == ConnectivityManager.TYPE_WIFI && networkInfo.isAvailable();
    }

    public void setNeedCenterProgressSpeed(boolean needCenterProgressSpeed) {
        this.mNeedCenterProgressSpeed = needCenterProgressSpeed;
    }

    /**
     * 计算传输速率
     *
     * @param speed b/s
     * @return 转换后速度
     */
    public String formatTcpSpeed(float speed) {
        // Divides by 1024 for each unit step. Examples: 2048 gives 2.00KB/s; 3145728 / 1024 / 1024
        // gives 3.00MB/s; values under 1024 are labelled bit/s.
        if (speed < 1024) {
            return String.format(Locale.getDefault(), "%.2fbit/s", speed);
        } else {
            speed = speed / 1024;
            if (speed < 1024) {
                return String.format(Locale.getDefault(), "%.2fKB/s", speed);
            } else {
                speed = speed / 1024;
                return String.format(Locale.getDefault(), "%.2fMB/s", speed);
            }
        }
    }

    public void setOnVideoPlayerListener(OnVideoPlayerListener playerListener) {
        this.mPlayerListener = playerListener;
    }

    public IjkVideoView getVideoView() {
        return mVideoView;
    }

    private IMediaPlayer.OnPreparedListener mPreparedListener = new IMediaPlayer.OnPreparedListener() {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            // Hides the loading spinner once the source is ready.
            mViewUtil.hideAnimView(mProgressPanel, true);
        }
    };

    private IMediaPlayer.OnInfoListener mInfoListener = new IMediaPlayer.OnInfoListener() {
        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            // Forwards rendering and buffering events, and buffering also shows or hides the
            // spinner. Returning true marks every info event as handled.
            switch (what) {
                case IjkMediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START:
                    if (mPlayerListener != null) mPlayerListener.onVideoRenderingStart(mp);
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_START:
                    if (mPlayerListener != null) mPlayerListener.onBufferingStart(mp);
                    mViewUtil.showAnimView(mProgressPanel);
                    break;
                case IjkMediaPlayer.MEDIA_INFO_BUFFERING_END:
                    if (mPlayerListener != null) mPlayerListener.onBufferingEnd(mp);
                    mViewUtil.hideAnimView(mProgressPanel, true);
                    break;
            }
            return true;
        }
    };

    /**
     * Becomes false at a prepared state on a non-Wi-Fi network when mobile play is disallowed.
     * After that every later state is dropped and taps no longer show the bar, until the message
     * panel's play button or a prepared state on Wi-Fi sets it back to true.
     */
    private boolean isAllowPlay = true;
    private IjkVideoView.OnVideoStateListener mStateListener = new IjkVideoView.OnVideoStateListener() {
        @Override
        public void onVideoState(int state) {
            // 准备完成时判断网络状态是否允许播放
            if (state == 2) {
                // Mobile play is disallowed and there is no Wi-Fi: block and pause playback, show
                // the message panel with the mobile-network texts and its play button, hide the
                // spinner and bar, and return before onPrepared is forwarded.
                if (!isAllowNonWifiPlay) {
                    if (!isWifiConnected()) {
                        isAllowPlay = false;
                        mControllerPlayBox.setChecked(false);
                        mMessage.setText(mNonWifiMessage);
                        mPlayButton.setText(mNonWifiPlayButtonText);
                        mViewUtil.showAnimView(mMessagePanel);
                        mViewUtil.hideView(mProgressPanel, true);
                        mViewUtil.hideView(mControllerPanel, true);
                        return;
                    } else {
                        isAllowPlay = true;
                    }
                } else {
                    // Mobile play is allowed: with network checking on, playback goes ahead but
                    // the spinner and bar are hidden off Wi-Fi; with checking off, isAllowPlay
                    // keeps its previous value.
                    if (isJudgmentNetwork) {
                        isAllowPlay = true;
                        if (!isWifiConnected()) {
                            mViewUtil.hideView(mProgressPanel, true);
                            mViewUtil.hideView(mControllerPanel, true);
                        }
                    }
                }
            }
            if (isAllowPlay) {
                switch (state) {
                    // 准备中
                    case 1:
                        if (mPlayerListener != null) mPlayerListener.onPreparing();
                        break;
                    // 准备完成
                    case 2:
                        if (mPlayerListener != null) mPlayerListener.onPrepared();
                        break;
                    // 播放中
                    case 3:
                        if (mPlayerListener != null) mPlayerListener.onPlaying();
                        break;
                    // 暂停
                    case 4:
                        if (mPlayerListener != null) mPlayerListener.onPaused();
                        break;
                    // 播放完成
                    case 5:
                        // Completion: unchecking the box pauses through its listener, the bar
                        // stays up, and the message panel becomes a replay prompt whose button
                        // rechecks the box.
                        mControllerPlayBox.setChecked(false);
                        mViewUtil.showAnimView(mControllerPanel);
                        mMessage.setText(mPlayCompleteText);
                        mPlayButton.setText(mReplayButtonText);
                        mViewUtil.showAnimView(mMessagePanel);
                        if (mPlayerListener != null) {
                            mPlayerListener.onCompleted();
                        }
                        break;
                    // 停止
                    case 6:
                        if (mPlayerListener != null) mPlayerListener.onStop();
                        break;
                }
            }
        }
    };

    private IjkVideoView.OnVideoBufferingUpdateListener mBufferingListener = new IjkVideoView.OnVideoBufferingUpdateListener() {
        @Override
        public void onBufferingUpdate(IjkMediaPlayer mp, float speed) {
            // The listener's float argument goes to formatTcpSpeed as a speed, so a value of 2048
            // makes the text the prefix (none when the attribute is unset) followed by 2.00KB/s.
            String progressText = mCenterProgressText == null ? "" : mCenterProgressText;
            if (mNeedCenterProgressSpeed) {
                progressText = progressText.concat(formatTcpSpeed(speed));
            }
            mProgressPanel.setProgressText(progressText);
        }
    };

    /**
     * Turns touches into brightness and volume changes and into tap toggling. Baselines are taken
     * on each down, so a drag is measured from where it started instead of adding up scroll steps.
     */
    private class PlayerGestureListener extends GestureDetector.SimpleOnGestureListener {
        private float mScreenWidthPixels;
        private float mCurrentBrightness;
        private int mCurrentStreamVolume;
        /**
         * These field initializers read mAudioManager, so an instance must be built after
         * addControllerPanel sets it.
         */
        private DisplayMetrics metrics = getResources().getDisplayMetrics();
        private int mMaxStreamVolume = mAudioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);

        @Override
        public boolean onDown(MotionEvent e) {
            // Resets the per-gesture baselines: brightness becomes -1 so it is read on the first
            // brightness slide, and volume is read now and raised to zero if negative.
            mScreenWidthPixels = metrics.widthPixels;
            mCurrentBrightness = -1;
            mCurrentStreamVolume = mAudioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
            if (mCurrentStreamVolume < 0) mCurrentStreamVolume = 0;
            return true;
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // e1 is the down event, so moveY is the total upward travel since touch-down, positive
            // when moving up.
            float downX = e1.getX(), downY = e1.getY();
            float moveY = downY - e2.getY(), moveX = e2.getX();
            // 右半屏调节音量，左半屏调节亮度
            boolean isVolume = downX > mScreenWidthPixels * 0.5f;
            // Travel as a fraction of the video height; an upward drag the full height of the
            // video gives 1.0.
            float value = moveY / mVideoView.getHeight();
            if (isVolume) {
                onVolumeSlide(value);
            } else {
                onBrightnessSlide(value);
            }
            return super.onScroll(e1, e2, distanceX, distanceY);
        }

        /**
         * Sets window brightness to the baseline plus the fraction, kept within 0.01 to 1.0.
         * Example: baseline 0.5 and a drag up a quarter of the height give 0.75, shown as 0.75 *
         * 255 = 191 on the bar.
         */
        private void onBrightnessSlide(float percent) {
            mViewUtil.showAnimView(mBrightnessLayout);
            Activity activity = (Activity) getContext();
            // A window brightness below 0.01, including the negative default, is raised to 0.01
            // before it is used as the baseline.
            if (mCurrentBrightness < 0) {
                mCurrentBrightness = activity.getWindow().getAttributes().screenBrightness;
                if (mCurrentBrightness < 0.01f) mCurrentBrightness = 0.01f;
            }
            WindowManager.LayoutParams attributes = activity.getWindow().getAttributes();
            float screenBrightness = percent + mCurrentBrightness;
            if (screenBrightness > 1.0f) screenBrightness = 1.0f;
            if (screenBrightness < 0.01f) screenBrightness = 0.01f;
            attributes.screenBrightness = screenBrightness;
            activity.getWindow().setAttributes(attributes);
            float progress = screenBrightness * mMaxBrightness;
            mBrightnessSeek.setProgress((int) (progress));
        }

        /**
         * Volume is the fraction times the stream maximum plus the baseline, truncated. Example:
         * max 15, baseline 5, drag up half the height: 0.5 * 15 + 5 = 12.5, set as 12. At 0 or
         * below the icon switches to mute.
         */
        private void onVolumeSlide(float percent) {
            mViewUtil.showAnimView(mVolumeLayout);
            float volume = percent * mMaxStreamVolume + mCurrentStreamVolume;
            mAudioManager.setStreamVolume(AudioManager.STREAM_MUSIC, (int) volume, 0);
            mVolumeSeek.setProgress((int) volume);
            mVolumeIcon.setImageResource((int) volume > 0 ? mVolumeResource : mVolumeMuteResource);
        }

        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            // Shows the bar only when playback is allowed and the bar was not hidden on purpose;
            // always hides the stream list and, with auto switch on, flips the action bar.
            if (isAllowPlay && !isControllerPanelHidden) {
                mViewUtil.setTimeShowAnimView(mControllerPanel, mControllerPanelShowingTime * 1000);
            }
            mViewUtil.hideAnimView(mStreamSelectorView, false);
            if (isActionbarAutoSwitch && getContext() instanceof AppCompatActivity) {
                AppCompatActivity activity = (AppCompatActivity) getContext();
                setActionbarShow(activity, !isActionbarShown, true);
            }
            return true;
        }
    }

    /**
     * Collects a path, a URI and a listener, and applies them to a given IjkVideoView: the source
     * to the view, and the listener, when one is set, to the VideoPlayerLayout that holds the view.
     */
    public static class Builder {
        private String path;
        private Uri uri;
        private OnVideoPlayerListener listener;

        public Builder setVideoPath(String videoPath) {
            this.path = videoPath;
            return this;
        }

        public Builder setVideoUri(Uri videoUri) {
            this.uri = videoUri;
            return this;
        }

        public Builder setOnVideoPlayerListener(OnVideoPlayerListener playerListener) {
            this.listener = playerListener;
            return this;
        }

        public void build(IjkVideoView view) {
            // The listener is attached first, so it hears the preparing state of this source. An
            // empty or null path is skipped; when both are set, the URI is applied after the path.
            if (listener != null) ((VideoPlayerLayout) view.getParent()).setOnVideoPlayerListener(listener);
            if (!TextUtils.isEmpty(path)) view.setVideoPath(path);
            if (uri != null) view.setVideoURI(uri);
        }
    }

    /**
     * Loading indicator: a small spinner followed by one line of text, cut off with an ellipsis at
     * the end.
     */
    private class ProgressLayout extends LinearLayout {
        private TextView mProgressText;

        public ProgressLayout(Context context) {
            super(context);
            setOrientation(LinearLayout.HORIZONTAL);
            setGravity(Gravity.CENTER_VERTICAL);
            int padding = dip2px(8);
            setPadding(padding, padding, padding, padding);
            addView(createProgressbar());
            addView(createProgressText());
        }

        private View createProgressbar() {
            ProgressBar bar = new ProgressBar(getContext(), null, android.R.attr.progressBarStyleSmall);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            params.rightMargin = dip2px(12);
            bar.setLayoutParams(params);
            return bar;
        }

        private View createProgressText() {
            mProgressText = new TextView(getContext());
            mProgressText.setMaxLines(1);
            mProgressText.setEllipsize(TextUtils.TruncateAt.END);
            LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);
            mProgressText.setLayoutParams(params);
            return mProgressText;
        }


        public void setProgressTextColor(@ColorInt int color) {
            mProgressText.setTextColor(color);
        }

        public void setProgressText(CharSequence progressText) {
            mProgressText.setText(progressText);
        }

        public void setProgressTextSize(float progressTextSize) {
            mProgressText.setTextSize(progressTextSize);
        }
    }

    /**
     * Callbacks from the player: state callbacks arrive only while isAllowPlay is true, while
     * buffering and rendering callbacks arrive regardless.
     */
    public interface OnVideoPlayerListener {

        void onPreparing();

        void onPrepared();

        void onPlaying();

        void onPaused();

        void onBufferingStart(IMediaPlayer mp);

        void onBufferingEnd(IMediaPlayer mp);

        // 主动停止
        void onStop();

        // 播放完成
        void onCompleted();

        // 视频输出
        void onVideoRenderingStart(IMediaPlayer mp);

    }

    /**
     * No-op adapter, so callers override only the callbacks they need.
     */
    public static abstract class OnVideoPlayerState implements OnVideoPlayerListener {
        @Override
        public void onPreparing() {
        }

        @Override
        public void onPrepared() {
        }

        @Override
        public void onPlaying() {
        }

        @Override
        public void onPaused() {
        }

        @Override
        public void onBufferingStart(IMediaPlayer mp) {
        }

        @Override
        public void onBufferingEnd(IMediaPlayer mp) {
        }

        @Override
        public void onStop() {
        }

        @Override
        public void onCompleted() {
        }

        @Override
        public void onVideoRenderingStart(IMediaPlayer mp) {
        }
    }

    /**
     * A selectable source: name labels the radio button and the resolution text, id becomes the
     * button's view id, and url is compared with the current path and loaded when the stream is
     * picked.
     */
    public static class VideoStream implements Serializable {
        public String name;
        public int id;
        public String url;
    }
}
