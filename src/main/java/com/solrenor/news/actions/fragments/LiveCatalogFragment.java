/*
 * Plays a live stream in a video player and lists its scheduled media below it, marking the entry
 * that is currently on air. onActivityCreated fetches the catalog; the first catalog supplies the
 * stream urls and the media list, which fills both entities (the adapter's list) and
 * mMediaByStartTime, keyed by start second. A Timer then ticks once a second through
 * AutoSwitchHandler, which calls onSwitchLiveStream with the current second, so an entry is marked
 * playing when its start time arrives. Player lifecycle calls are forwarded from the fragment's
 * own onResume, onPause and onDestroy.
 */
package com.solrenor.news.actions.fragments;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.util.LongSparseArray;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.KeyEvent;
import android.view.View;

import com.evleto.okhttp.service.ArrayCallback;
import com.evleto.okhttp.service.NetworkService;
import com.evleto.player.view.VideoPlayerLayout;
import com.solrenor.news.R;
import com.solrenor.news.adapter.LiveMediaAdapter;
import com.solrenor.news.entitys.LiveCatalogEntity;
import com.solrenor.news.entitys.MediaEntity;
import com.lzy.okgo.model.Response;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

public class LiveCatalogFragment extends BaseFragment {

    private VideoPlayerLayout mPlayerLayout;
    private RecyclerView mCatalogList;

    private LiveMediaAdapter adapter;
    private ArrayList<MediaEntity> entities = new ArrayList<>();
    /**
     * Media keyed by startTime in seconds; each key is removed once its entry has been switched
     * to, and the timer stops when none remain.
     */
    private LongSparseArray<MediaEntity> mMediaByStartTime = new LongSparseArray<>();

    /**
     * Messages sent from the Timer's background thread are handled here, on the thread whose
     * looper the handler was created with, so list and adapter updates are not made from the timer
     * thread.
     */
    private final AutoSwitchHandler mHandler = new AutoSwitchHandler(this);
    private final Timer mTimer = new Timer();
    private final TimerTask task = new TimerTask() {
        @Override
        public void run() {
            mHandler.sendEmptyMessage(0x651);
        }
    };

    private static class AutoSwitchHandler extends Handler {

        /**
         * Holding the fragment weakly lets a destroyed fragment be collected while messages are
         * still queued; a cleared reference turns the message into a no-op.
         */
        private WeakReference<LiveCatalogFragment> reference;

        private AutoSwitchHandler(LiveCatalogFragment fragment) {
            reference = new WeakReference<>(fragment);
        }

        @Override
        public void handleMessage(Message msg) {
            LiveCatalogFragment fragment = reference.get();
            if (fragment != null) {
                // Passes whole seconds, the same unit as the startTime keys.
                fragment.onSwitchLiveStream(System.currentTimeMillis() / 1000L);
            }
        }
    }

    @Override
    protected int getLayoutResId() {
        return R.layout.fragment_live_list_layout;
    }

    @Override
    protected void setupViews(View view) {
        mPlayerLayout = getViewById(R.id.video_player_container);
        mPlayerLayout.addControllerPanel();
        mPlayerLayout.addVideoLoadingProgress();

        mCatalogList = getViewById(R.id.video_catalog_list);
        LinearLayoutManager linearLayoutManager = new LinearLayoutManager(mContext);
        linearLayoutManager.setOrientation(LinearLayoutManager.VERTICAL);
        mCatalogList.setLayoutManager(linearLayoutManager);

        adapter = new LiveMediaAdapter(entities);
        mCatalogList.setAdapter(adapter);
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        getLiveMediaList();
    }

    @Override
    public void onResume() {
        super.onResume();
        // Player pause and resume follow the fragment's own lifecycle.
        mPlayerLayout.onResume();
    }

    public void onRecovery() {
        mPlayerLayout.recoveryPlay();
    }

    @Override
    public void onPause() {
        super.onPause();
        mPlayerLayout.onPause();
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        mPlayerLayout.onStop();
        // Cancelling stops further ticks; a cancelled Timer cannot be scheduled again.
        mTimer.cancel();
    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // The player gets the key first; the activity's back handling runs only when the player
        // does not consume it.
        if (!mPlayerLayout.onBackPressed(getActivity())) {
            getActivity().onBackPressed();
        }
        return super.onKeyDown(keyCode, event);
    }

    private void onSwitchLiveStream(long currentTime) {
        // Only an exact match on the current second switches. For example, an entry starting at
        // 1000 is selected by the tick at second 1000, and its key is then removed so it switches
        // only once.
        if (mMediaByStartTime.indexOfKey(currentTime) > -1) {
            MediaEntity entity = mMediaByStartTime.get(currentTime);

            // Marks the matched entry playing and every other entry not playing, comparing by
            // startTime.
            for (int i = 0; i < entities.size(); i++) {
                MediaEntity media = entities.get(i);
                if (media.startTime == entity.startTime) {
                    media.isPlaying = true;
                    entities.set(i, media);
                } else {
                    media.isPlaying = false;
                }
            }

            adapter.notifyDataSetChanged();

            mMediaByStartTime.remove(currentTime);

            if (mMediaByStartTime.size() == 0) {
                mTimer.cancel();
            }
        }
    }

    /**
     * Fetches the catalogs without parameters; only the first is used, and an empty reply changes
     * nothing.
     */
    private void getLiveMediaList() {
        NetworkService.newInstance(mContext).onPost("api/lives/lives.do?list")
                .onRequest(new ArrayCallback<LiveCatalogEntity>(LiveCatalogEntity.class) {
                    @Override
                    public void onSuccess(Response<List<LiveCatalogEntity>> response) {
                        List<LiveCatalogEntity> catalogs = response.body();
                        // A reply that comes after the fragment was destroyed (its timer cancelled)
                        // is not shown.
                        if (!catalogs.isEmpty() && isAdded()) {
                            LiveCatalogEntity entity = catalogs.get(0);
                            // 在开播之前开始启动计时
                            mTimer.schedule(task, 0L, 1000L);

                            // Playback starts on the biaoqing url, which is also the second of the
                            // three selectable streams built below.
                            new VideoPlayerLayout.Builder().setVideoPath(entity.biaoqing)
                                    .build(mPlayerLayout.getVideoView());

                            // Three stream choices are built in the order smooth, sd, hd, each
                            // with its own resource id, label and url from the catalog.
                            List<VideoPlayerLayout.VideoStream> streams = new ArrayList<>();
                            VideoPlayerLayout.VideoStream videoStream = new VideoPlayerLayout.VideoStream();
                            videoStream.id = R.id.stream_smooth;
                            videoStream.name = getResources().getString(R.string.label_smooth);
                            videoStream.url = entity.liuchang;
                            streams.add(videoStream);

                            videoStream = new VideoPlayerLayout.VideoStream();
                            videoStream.id = R.id.stram_sd;
                            videoStream.name = getResources().getString(R.string.label_sd);
                            videoStream.url = entity.biaoqing;
                            streams.add(videoStream);

                            videoStream = new VideoPlayerLayout.VideoStream();
                            videoStream.id = R.id.stram_hd;
                            videoStream.name = getResources().getString(R.string.label_hd);
                            videoStream.url = entity.gaoqing;
                            streams.add(videoStream);

                            mPlayerLayout.setVideoStreams(streams);

                            long nowSeconds = System.currentTimeMillis() / 1000L;
                            List<MediaEntity> medias = entity.medias;
                            long startSeconds = -1L;
                            long previousStartTime = 0L;
                            // Entries are assumed to be sorted by startTime. startSeconds becomes
                            // an exact match or the previous entry's start, or the last entry's
                            // start when every entry has started. If the first entry is still in
                            // the future, it becomes 0, which matches nothing. Example: now = 150
                            // with starts 100, 200 gives startSeconds = 100.
                            for (MediaEntity media : medias) {
                                if (nowSeconds == media.startTime) {
                                    startSeconds = media.startTime;
                                }
                                if (nowSeconds < media.startTime && startSeconds == -1L) {
                                    startSeconds = previousStartTime;
                                }
                                previousStartTime = media.startTime;

                                entities.add(media);
                                mMediaByStartTime.put(media.startTime, media);
                            }
                            if (startSeconds == -1L) {
                                startSeconds = previousStartTime;
                            }
                            // Marks only the entry whose startTime equals startSeconds as playing;
                            // index 0 is marked first and cleared when a match appears later.
                            // Example: with starts 100, 200, 300 and startSeconds 200, index 0 is
                            // set, then cleared at index 1, which stays the only one playing. With
                            // no match, index 0 stays playing.
                            int selectedIndex = 0;
                            for (int i = 0; i < entities.size(); i++) {
                                MediaEntity media = entities.get(i);
                                if (media.startTime == startSeconds) {
                                    entities.get(selectedIndex).isPlaying = false;
                                    selectedIndex = i;
                                }
                                media.isPlaying = i == selectedIndex;
                            }

                            adapter.notifyDataSetChanged();
                            LinearLayoutManager manager = (LinearLayoutManager) mCatalogList.getLayoutManager();
                            // Scrolls the playing entry to the top of the list.
                            manager.scrollToPositionWithOffset(selectedIndex, 0);
                        }
                    }
                });
    }
}
