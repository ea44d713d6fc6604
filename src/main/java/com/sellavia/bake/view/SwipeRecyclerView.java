package com.sellavia.bake.view;

import android.content.Context;
import android.support.v4.content.ContextCompat;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.GridLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

import com.sellavia.bake.R;
import com.sellavia.bake.view.footerView.FooterViewListener;

/**
 * A pull-to-refresh list with a load-more footer: SwipeRefreshLayout around a RecyclerView (and
 * an optional empty view over it). The caller's adapter is wrapped to append the footer row,
 * which spans a full row in grids. Load-more fires when the list is scrolled to its end.
 */
public class SwipeRecyclerView extends FrameLayout implements FooterViewListener {

    /** Rows the server sends per page; a shorter page is the last one. */
    private static final int PAGE_SIZE = 10;
    private static final int TYPE_FOOTER = Integer.MIN_VALUE;
    private static final String TEXT_LOADING = "正在加载...";
    private static final String TEXT_NO_MORE = "没有更多了";

    private SwipeRefreshLayout mRefreshLayout;
    private FrameLayout mContent;
    private RecyclerView mRecyclerView;
    private View mEmptyView;
    private RecyclerView.Adapter mInner;
    private WrapAdapter mWrap;
    private OnLoadListener mListener;

    private boolean loadMoreEnable = true;
    private boolean loadingMore = false;
    private boolean footerShown = true;
    private CharSequence footerText = TEXT_LOADING;

    public interface OnLoadListener {
        void onRefresh();

        void onLoadMore();
    }

    public SwipeRecyclerView(Context context, AttributeSet attrs) {
        super(context, attrs);
        mRecyclerView = new RecyclerView(context);
        mContent = new FrameLayout(context);
        mContent.addView(mRecyclerView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        mRefreshLayout = new SwipeRefreshLayout(context);
        mRefreshLayout.addView(mContent, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        addView(mRefreshLayout, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));

        // The pull target is the frame holding list and empty view; only the list can scroll up.
        mRefreshLayout.setOnChildScrollUpCallback(new SwipeRefreshLayout.OnChildScrollUpCallback() {
            @Override
            public boolean canChildScrollUp(SwipeRefreshLayout parent, View child) {
                return mRecyclerView.canScrollVertically(-1);
            }
        });
        mRefreshLayout.setOnRefreshListener(new SwipeRefreshLayout.OnRefreshListener() {
            @Override
            public void onRefresh() {
                if (mListener != null) {
                    mListener.onRefresh();
                }
            }
        });
        // onScrolled also runs after a layout that changes the visible rows, so a page too short
        // to scroll still reaches the end. The check is posted to stay out of the layout pass.
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                post(mCheckLoadMore);
            }
        });
    }

    private final Runnable mCheckLoadMore = new Runnable() {
        @Override
        public void run() {
            if (loadMoreEnable && !loadingMore && !mRefreshLayout.isRefreshing() && mListener != null
                    && mInner != null && mInner.getItemCount() > 0 && !mRecyclerView.canScrollVertically(1)) {
                loadingMore = true;
                onLoadingMore();
                mListener.onLoadMore();
            }
        }
    };

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    /**
     * Shows adapter's rows plus the footer. Changes the caller notifies on adapter reach the list.
     */
    public void setAdapter(RecyclerView.Adapter adapter) {
        mInner = adapter;
        mWrap = new WrapAdapter();
        mWrap.setHasStableIds(adapter.hasStableIds());
        adapter.registerAdapterDataObserver(new RecyclerView.AdapterDataObserver() {
            @Override
            public void onChanged() {
                mWrap.notifyDataSetChanged();
                updateEmptyView();
            }

            @Override
            public void onItemRangeChanged(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeInserted(int positionStart, int itemCount) {
                onChanged();
            }

            @Override
            public void onItemRangeRemoved(int positionStart, int itemCount) {
                onChanged();
            }
        });
        mRecyclerView.setAdapter(mWrap);
        updateEmptyView();
    }

    /**
     * Shown while the adapter is empty; a click on it refreshes.
     */
    public void setEmptyView(View emptyView) {
        setEmptyViewNoClick(emptyView);
        emptyView.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!mRefreshLayout.isRefreshing()) {
                    setRefreshing(true);
                }
            }
        });
    }

    /**
     * Shown while the adapter is empty.
     */
    public void setEmptyViewNoClick(View emptyView) {
        if (mEmptyView != null) {
            mContent.removeView(mEmptyView);
        }
        mEmptyView = emptyView;
        mContent.addView(emptyView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
        updateEmptyView();
    }

    private void updateEmptyView() {
        if (mEmptyView != null) {
            mEmptyView.setVisibility(mInner == null || mInner.getItemCount() == 0 ? VISIBLE : GONE);
        }
    }

    public void setOnLoadListener(OnLoadListener listener) {
        mListener = listener;
    }

    /**
     * true shows the spinner and starts a refresh through the listener (also when the pull
     * gesture is disabled); false only hides the spinner.
     */
    public void setRefreshing(boolean refreshing) {
        mRefreshLayout.setRefreshing(refreshing);
        if (refreshing && mListener != null) {
            mListener.onRefresh();
        }
    }

    /**
     * Ends the refresh and the load-more in progress.
     */
    public void complete() {
        mRefreshLayout.setRefreshing(false);
        loadingMore = false;
    }

    public void setRefreshEnable(boolean enable) {
        mRefreshLayout.setEnabled(enable);
    }

    /**
     * Turns load-more on (footer shows the loading text) or off (no footer).
     */
    public void setLoadMoreEnable(boolean enable) {
        loadMoreEnable = enable;
        setFooter(enable, TEXT_LOADING);
    }

    /**
     * Paging state after page pageNum arrived with rowCount rows: a page shorter than PAGE_SIZE
     * (or empty) is the last, so load-more stops and the footer says so; a full page keeps
     * load-more on.
     */
    public static void loadMoreType(SwipeRecyclerView v, int pageNum, int rowCount) {
        if (rowCount < PAGE_SIZE) {
            v.setLoadMoreEnable(false);
            v.onNoMore();
        } else {
            v.setLoadMoreEnable(true);
        }
    }

    private void setFooter(boolean shown, CharSequence text) {
        footerShown = shown;
        footerText = text;
        if (mWrap != null) {
            mWrap.notifyDataSetChanged();
        }
    }

    @Override
    public void onNoMore() {
        setFooter(true, TEXT_NO_MORE);
    }

    @Override
    public void onNoMore(CharSequence text) {
        setFooter(true, text);
    }

    @Override
    public void onLoadingMore() {
        setFooter(true, TEXT_LOADING);
    }

    @Override
    public void onError(CharSequence text) {
        setFooter(true, text);
    }

    @Override
    public void onNetChange(boolean available) {
        if (!available) {
            onError("网络不可用");
        }
    }

    /**
     * The caller's adapter plus one footer row at the end (only when the adapter has rows).
     */
    private class WrapAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

        private boolean isFooter(int position) {
            return position == mInner.getItemCount();
        }

        @Override
        public int getItemCount() {
            int count = mInner.getItemCount();
            return count > 0 && footerShown ? count + 1 : count;
        }

        @Override
        public int getItemViewType(int position) {
            return isFooter(position) ? TYPE_FOOTER : mInner.getItemViewType(position);
        }

        @Override
        public long getItemId(int position) {
            return isFooter(position) ? Long.MIN_VALUE : mInner.getItemId(position);
        }

        @Override
        public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
            if (viewType != TYPE_FOOTER) {
                return mInner.onCreateViewHolder(parent, viewType);
            }
            TextView footer = new TextView(parent.getContext());
            int pad = (int) (12 * getResources().getDisplayMetrics().density);
            footer.setPadding(pad, pad, pad, pad);
            footer.setGravity(Gravity.CENTER);
            footer.setTextColor(ContextCompat.getColor(parent.getContext(), R.color.text_sub));
            footer.setLayoutParams(new RecyclerView.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
            return new RecyclerView.ViewHolder(footer) {
            };
        }

        @Override
        @SuppressWarnings("unchecked")
        public void onBindViewHolder(RecyclerView.ViewHolder holder, int position) {
            if (isFooter(position)) {
                ((TextView) holder.itemView).setText(footerText);
            } else {
                mInner.onBindViewHolder(holder, position);
            }
        }

        @Override
        public void onAttachedToRecyclerView(RecyclerView recyclerView) {
            // In a grid the footer takes the whole row.
            if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                final GridLayoutManager grid = (GridLayoutManager) recyclerView.getLayoutManager();
                grid.setSpanSizeLookup(new GridLayoutManager.SpanSizeLookup() {
                    @Override
                    public int getSpanSize(int position) {
                        return isFooter(position) ? grid.getSpanCount() : 1;
                    }
                });
            }
        }
    }
}
