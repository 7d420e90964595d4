package com.evleto.player.view.widget;

import android.content.Context;
import android.net.Uri;
import android.util.AttributeSet;
import android.util.Log;
import android.view.Gravity;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.widget.FrameLayout;

import java.io.IOException;

import tv.danmaku.ijk.media.player.IMediaPlayer;
import tv.danmaku.ijk.media.player.IjkMediaPlayer;

/**
 * Video view: a FrameLayout holding one SurfaceView and the IjkMediaPlayer that draws into it.
 * Setting a path releases the old player and prepares a new one at once; the surface is handed to
 * the player whenever it exists, so preparing never waits for it (under Robolectric it is never
 * created). start and pause before the player is prepared only record the wish, which prepared
 * carries out. States reach the OnVideoStateListener as 1 preparing, 2 prepared, 3 playing,
 * 4 paused, 5 completed, 6 stopped.
 */
public class IjkVideoView extends FrameLayout {
    private static final String TAG = "IjkVideoView";
    private static final int STATE_ERROR = -1;
    private static final int STATE_IDLE = 0;
    private static final int STATE_PREPARING = 1;
    private static final int STATE_PREPARED = 2;
    private static final int STATE_PLAYING = 3;
    private static final int STATE_PAUSED = 4;
    private static final int STATE_COMPLETED = 5;
    private static final int STATE_STOPPED = 6;

    private final Callbacks mCallbacks = new Callbacks();
    private final SurfaceView mSurfaceView;
    // Null until the surface is created, and again after it is destroyed.
    private SurfaceHolder mSurfaceHolder;
    private IjkMediaPlayer mMediaPlayer;
    private String mPath;
    private int mCurrentState = STATE_IDLE;
    // What start/pause asked for; prepared starts the player when this is STATE_PLAYING.
    private int mTargetState = STATE_IDLE;
    private int mAspectRatio;

    private IMediaPlayer.OnPreparedListener mOnPreparedListener;
    private IMediaPlayer.OnInfoListener mOnInfoListener;
    private OnVideoStateListener mOnVideoStateListener;
    private OnVideoBufferingUpdateListener mOnBufferingUpdateListener;

    public IjkVideoView(Context context) {
        this(context, null, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs) {
        this(context, attrs, 0);
    }

    public IjkVideoView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        mSurfaceView = new RenderView(context);
        mSurfaceView.getHolder().addCallback(mCallbacks);
        addView(mSurfaceView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT, Gravity.CENTER));
    }

    /**
     * 4 fits a 16:9 picture and 5 a 4:3 picture, centered in the view; any other code lets the
     * picture fill the view.
     */
    public void setAspectRatio(int aspectRatio) {
        mAspectRatio = aspectRatio;
        mSurfaceView.requestLayout();
    }

    /**
     * ijkplayer's renderer choice (1 surface, 2 texture); this view always renders into its
     * SurfaceView, so the code is accepted and not used.
     */
    public void setRender(int render) {
    }

    /**
     * Loads the path (null clears it) into a new player and prepares it.
     */
    public void setVideoPath(String path) {
        mPath = path;
        openVideo();
    }

    public void setVideoURI(Uri uri) {
        setVideoPath(uri == null ? null : uri.toString());
    }

    public String getVideoPath() {
        return mPath;
    }

    public void start() {
        mTargetState = STATE_PLAYING;
        if (isInPlaybackState()) {
            mMediaPlayer.start();
            mCurrentState = STATE_PLAYING;
            notifyState(STATE_PLAYING);
        }
    }

    /**
     * Pauses only while playing (so after completion nothing is reported).
     */
    public void pause() {
        mTargetState = STATE_PAUSED;
        if (mCurrentState == STATE_PLAYING) {
            mMediaPlayer.pause();
            mCurrentState = STATE_PAUSED;
            notifyState(STATE_PAUSED);
        }
    }

    /**
     * Opens the current path again when the player was stopped or released.
     */
    public void resume() {
        if (mMediaPlayer == null) openVideo();
    }

    public void release(boolean clearTargetState) {
        if (mMediaPlayer != null) {
            mMediaPlayer.release();
            mMediaPlayer = null;
            mCurrentState = STATE_IDLE;
        }
        if (clearTargetState) mTargetState = STATE_IDLE;
    }

    /**
     * Releases the player and reports stopped; the path is kept for resume.
     */
    public void stopPlayback() {
        if (mMediaPlayer != null) {
            release(true);
            notifyState(STATE_STOPPED);
        }
    }

    public void setOnPreparedListener(IMediaPlayer.OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    public void setOnInfoListener(IMediaPlayer.OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    public void setOnVideoStateListener(OnVideoStateListener listener) {
        mOnVideoStateListener = listener;
    }

    public void setOnVideoBufferingUpdateListener(OnVideoBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    private boolean isInPlaybackState() {
        return mMediaPlayer != null && mCurrentState >= STATE_PREPARED;
    }

    private void notifyState(int state) {
        if (mOnVideoStateListener != null) mOnVideoStateListener.onVideoState(state);
    }

    private void openVideo() {
        release(false);
        if (mPath == null) return;
        mMediaPlayer = new IjkMediaPlayer();
        mMediaPlayer.setOnPreparedListener(mCallbacks);
        mMediaPlayer.setOnInfoListener(mCallbacks);
        mMediaPlayer.setOnCompletionListener(mCallbacks);
        mMediaPlayer.setOnBufferingUpdateListener(mCallbacks);
        mMediaPlayer.setOnErrorListener(mCallbacks);
        try {
            mMediaPlayer.setDataSource(mPath);
            if (mSurfaceHolder != null) mMediaPlayer.setDisplay(mSurfaceHolder);
            mMediaPlayer.prepareAsync();
            mCurrentState = STATE_PREPARING;
            notifyState(STATE_PREPARING);
        } catch (IOException | RuntimeException e) {
            Log.w(TAG, "Unable to open " + mPath, e);
            mCurrentState = STATE_ERROR;
        }
    }

    /**
     * Player and surface callbacks.
     */
    private class Callbacks implements IMediaPlayer.OnPreparedListener, IMediaPlayer.OnInfoListener,
            IMediaPlayer.OnCompletionListener, IMediaPlayer.OnBufferingUpdateListener,
            IMediaPlayer.OnErrorListener, SurfaceHolder.Callback {
        @Override
        public void onPrepared(IMediaPlayer mp) {
            mCurrentState = STATE_PREPARED;
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(mp);
            notifyState(STATE_PREPARED);
            if (mTargetState == STATE_PLAYING) start();
        }

        @Override
        public boolean onInfo(IMediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(mp, what, extra);
        }

        @Override
        public void onCompletion(IMediaPlayer mp) {
            mCurrentState = STATE_COMPLETED;
            mTargetState = STATE_COMPLETED;
            notifyState(STATE_COMPLETED);
        }

        /**
         * Passes the download speed (bytes per second), not the percent, which is what the
         * loading text shows.
         */
        @Override
        public void onBufferingUpdate(IMediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) {
                IjkMediaPlayer player = (IjkMediaPlayer) mp;
                mOnBufferingUpdateListener.onBufferingUpdate(player, player.getTcpSpeed());
            }
        }

        /**
         * Handled here (true), so an error is not followed by a completion.
         */
        @Override
        public boolean onError(IMediaPlayer mp, int what, int extra) {
            Log.w(TAG, "Error " + what + "," + extra + " playing " + mPath);
            mCurrentState = STATE_ERROR;
            mTargetState = STATE_ERROR;
            return true;
        }

        @Override
        public void surfaceCreated(SurfaceHolder holder) {
            mSurfaceHolder = holder;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(holder);
        }

        @Override
        public void surfaceChanged(SurfaceHolder holder, int format, int width, int height) {
        }

        @Override
        public void surfaceDestroyed(SurfaceHolder holder) {
            mSurfaceHolder = null;
            if (mMediaPlayer != null) mMediaPlayer.setDisplay(null);
        }
    }

    /**
     * The surface, measured to the aspect ratio code inside the size the view gives it.
     */
    private class RenderView extends SurfaceView {
        RenderView(Context context) {
            super(context);
        }

        @Override
        protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
            int width = MeasureSpec.getSize(widthMeasureSpec);
            int height = MeasureSpec.getSize(heightMeasureSpec);
            float ratio = mAspectRatio == 4 ? 16f / 9 : mAspectRatio == 5 ? 4f / 3 : 0;
            if (ratio > 0 && height > 0 && width > height * ratio) {
                width = (int) (height * ratio);
            } else if (ratio > 0) {
                height = (int) (width / ratio);
            }
            setMeasuredDimension(width, height);
        }
    }

    public interface OnVideoStateListener {
        /**
         * 1 preparing, 2 prepared, 3 playing, 4 paused, 5 completed, 6 stopped.
         */
        void onVideoState(int state);
    }

    public interface OnVideoBufferingUpdateListener {
        /**
         * speed is the download speed in bytes per second.
         */
        void onBufferingUpdate(IjkMediaPlayer mp, float speed);
    }
}
