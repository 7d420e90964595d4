/*
 * Stand-in for ijkplayer's IjkMediaPlayer (tv.danmaku.ijk.media.player, a native FFmpeg-based player
 * that is not served): a small working replacement, written from the app's calls. It plays through
 * android.media.MediaPlayer and forwards that player's callbacks to its own listeners, so on a phone
 * it plays, and under Robolectric ShadowMediaPlayer simulates it (register each path first with
 * ShadowMediaPlayer.addMediaInfo, or setDataSource throws).
 */
package tv.danmaku.ijk.media.player;

import android.media.MediaPlayer;
import android.net.TrafficStats;
import android.os.Process;
import android.os.SystemClock;
import android.view.SurfaceHolder;

import java.io.IOException;

public class IjkMediaPlayer implements IMediaPlayer {
    public static final int MEDIA_INFO_VIDEO_RENDERING_START = MediaPlayer.MEDIA_INFO_VIDEO_RENDERING_START;
    public static final int MEDIA_INFO_BUFFERING_START = MediaPlayer.MEDIA_INFO_BUFFERING_START;
    public static final int MEDIA_INFO_BUFFERING_END = MediaPlayer.MEDIA_INFO_BUFFERING_END;

    private final MediaPlayer mPlayer = new MediaPlayer();
    private OnPreparedListener mOnPreparedListener;
    private OnInfoListener mOnInfoListener;
    private OnCompletionListener mOnCompletionListener;
    private OnBufferingUpdateListener mOnBufferingUpdateListener;
    private OnErrorListener mOnErrorListener;
    // Received-bytes counter and time at the previous getTcpSpeed call; -1 before the first.
    private long mRxBytes = -1;
    private long mRxTime;

    public IjkMediaPlayer() {
        Forwarder forwarder = new Forwarder();
        mPlayer.setOnPreparedListener(forwarder);
        mPlayer.setOnInfoListener(forwarder);
        mPlayer.setOnCompletionListener(forwarder);
        mPlayer.setOnBufferingUpdateListener(forwarder);
        mPlayer.setOnErrorListener(forwarder);
    }

    @Override
    public void setDataSource(String path) throws IOException {
        mPlayer.setDataSource(path);
    }

    @Override
    public void setDisplay(SurfaceHolder holder) {
        mPlayer.setDisplay(holder);
    }

    @Override
    public void prepareAsync() {
        mPlayer.prepareAsync();
    }

    @Override
    public void start() {
        mPlayer.start();
    }

    @Override
    public void pause() {
        mPlayer.pause();
    }

    @Override
    public void release() {
        mPlayer.release();
    }

    /**
     * Download speed in bytes per second: what this app received since the previous call (0 on the
     * first call, or where the system does not count per-app traffic).
     */
    public long getTcpSpeed() {
        long bytes = TrafficStats.getUidRxBytes(Process.myUid());
        long now = SystemClock.elapsedRealtime();
        long speed = mRxBytes < 0 || bytes < mRxBytes || now <= mRxTime ? 0 : (bytes - mRxBytes) * 1000 / (now - mRxTime);
        mRxBytes = bytes;
        mRxTime = now;
        return speed;
    }

    @Override
    public void setOnPreparedListener(OnPreparedListener listener) {
        mOnPreparedListener = listener;
    }

    @Override
    public void setOnInfoListener(OnInfoListener listener) {
        mOnInfoListener = listener;
    }

    @Override
    public void setOnCompletionListener(OnCompletionListener listener) {
        mOnCompletionListener = listener;
    }

    @Override
    public void setOnBufferingUpdateListener(OnBufferingUpdateListener listener) {
        mOnBufferingUpdateListener = listener;
    }

    @Override
    public void setOnErrorListener(OnErrorListener listener) {
        mOnErrorListener = listener;
    }

    /**
     * Passes MediaPlayer's callbacks on with this player as the source.
     */
    private class Forwarder implements MediaPlayer.OnPreparedListener, MediaPlayer.OnInfoListener,
            MediaPlayer.OnCompletionListener, MediaPlayer.OnBufferingUpdateListener, MediaPlayer.OnErrorListener {
        @Override
        public void onPrepared(MediaPlayer mp) {
            if (mOnPreparedListener != null) mOnPreparedListener.onPrepared(IjkMediaPlayer.this);
        }

        @Override
        public boolean onInfo(MediaPlayer mp, int what, int extra) {
            return mOnInfoListener != null && mOnInfoListener.onInfo(IjkMediaPlayer.this, what, extra);
        }

        @Override
        public void onCompletion(MediaPlayer mp) {
            if (mOnCompletionListener != null) mOnCompletionListener.onCompletion(IjkMediaPlayer.this);
        }

        @Override
        public void onBufferingUpdate(MediaPlayer mp, int percent) {
            if (mOnBufferingUpdateListener != null) mOnBufferingUpdateListener.onBufferingUpdate(IjkMediaPlayer.this, percent);
        }

        @Override
        public boolean onError(MediaPlayer mp, int what, int extra) {
            return mOnErrorListener != null && mOnErrorListener.onError(IjkMediaPlayer.this, what, extra);
        }
    }
}
