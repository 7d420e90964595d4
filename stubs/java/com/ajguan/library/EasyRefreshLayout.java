/*
 * Stand-in for EasyRefreshLayout (com.ajguan.library): a small working replacement, written from
 * the app's calls.
 */
package com.ajguan.library;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.FrameLayout;
import android.widget.ProgressBar;

import java.util.ArrayList;
import java.util.List;

/**
 * Pull-to-refresh and load-more around one list. Its single XML child is the list (a RecyclerView).
 * <ul>
 * <li>Refresh: {@link #autoRefresh()}, or a downward drag of at least 80dp that starts while the
 * list cannot scroll up, calls every event's onRefreshing() once; a progress bar shows at the top
 * until {@link #refreshComplete()}.</li>
 * <li>Load more: when a downward scroll of the RecyclerView (onScrolled with dy &gt; 0) leaves the
 * last item visible (COMMON_MODEL, the default), or an item at most advanceCount before it
 * (ADVANCE_MODEL), onLoadMore() is called once until {@link #loadMoreComplete()}; not while
 * refreshing, never with NONE.</li>
 * </ul>
 */
public class EasyRefreshLayout extends FrameLayout {

    private static final int PULL_DISTANCE_DP = 80;

    private final List<EasyEvent> mEvents = new ArrayList<>();
    private final int mTouchSlop;
    private final float mPullDistance;
    private View mContent;
    private ProgressBar mProgress;
    private LoadModel mLoadModel = LoadModel.COMMON_MODEL;
    private int mAdvanceCount;
    private boolean mRefreshing;
    private boolean mLoadingMore;
    private boolean mDragging;
    private float mDownY;

    public EasyRefreshLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        mPullDistance = PULL_DISTANCE_DP * context.getResources().getDisplayMetrics().density;
    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        mContent = getChildAt(0);
        mProgress = new ProgressBar(getContext());
        mProgress.setVisibility(GONE);
        addView(mProgress, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT,
                Gravity.TOP | Gravity.CENTER_HORIZONTAL));
        if (mContent instanceof RecyclerView) {
            ((RecyclerView) mContent).addOnScrollListener(new RecyclerView.OnScrollListener() {
                @Override
                public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                    if (dy > 0) {
                        checkLoadMore(recyclerView);
                    }
                }
            });
        }
    }

    public void addEasyEvent(EasyEvent event) {
        mEvents.add(event);
    }

    public void setLoadMoreModel(LoadModel loadModel) {
        setLoadMoreModel(loadModel, 0);
    }

    public void setLoadMoreModel(LoadModel loadModel, int advanceCount) {
        mLoadModel = loadModel;
        mAdvanceCount = advanceCount;
    }

    /** Starts a refresh now, unless one is running. */
    public void autoRefresh() {
        if (mRefreshing) {
            return;
        }
        mRefreshing = true;
        mProgress.setVisibility(VISIBLE);
        for (EasyEvent event : new ArrayList<>(mEvents)) {
            event.onRefreshing();
        }
    }

    public void refreshComplete() {
        mRefreshing = false;
        mProgress.setVisibility(GONE);
    }

    public void loadMoreComplete() {
        mLoadingMore = false;
    }

    private void checkLoadMore(RecyclerView list) {
        if (mLoadModel == LoadModel.NONE || mRefreshing || mLoadingMore || list.getChildCount() == 0) {
            return;
        }
        int count = list.getAdapter() == null ? 0 : list.getAdapter().getItemCount();
        int last = list.getChildAdapterPosition(list.getChildAt(list.getChildCount() - 1));
        int ahead = mLoadModel == LoadModel.ADVANCE_MODEL ? mAdvanceCount : 0;
        if (last != RecyclerView.NO_POSITION && last >= count - 1 - ahead) {
            mLoadingMore = true;
            for (EasyEvent event : new ArrayList<>(mEvents)) {
                event.onLoadMore();
            }
        }
    }

    /** True when a move of dy from the press point starts a pull. */
    private boolean startsPull(float dy) {
        return !mRefreshing && dy > mTouchSlop && mContent != null && !mContent.canScrollVertically(-1);
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                break;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsPull(ev.getY() - mDownY)) {
                    mDragging = true;
                }
                break;
            default:
                break;
        }
        return mDragging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        float dy = ev.getY() - mDownY;
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                mDownY = ev.getY();
                mDragging = false;
                return true;
            case MotionEvent.ACTION_MOVE:
                if (!mDragging && startsPull(dy)) {
                    mDragging = true;
                }
                if (mDragging) {
                    mContent.setTranslationY(Math.max(0, dy / 2));
                }
                return true;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (mDragging) {
                    mDragging = false;
                    mContent.setTranslationY(0);
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP && dy >= mPullDistance) {
                        autoRefresh();
                    }
                }
                return true;
            default:
                return super.onTouchEvent(ev);
        }
    }

    /**
     * Receives the layout's refresh and load-more requests.
     */
    public interface EasyEvent {

        void onLoadMore();

        void onRefreshing();
    }
}
