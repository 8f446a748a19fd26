/*
 * A list layout that combines a swipe-to-refresh container, an empty-aware RecyclerView and a
 * footer text, and reports pull-down and reaching the bottom to one listener. isRefresh and
 * isLoadMore gate new loads. A load-more sets its flag and shows the footer. Only
 * setPullLoadMoreCompleted clears both flags, stops the spinner and hides the footer, so callers
 * must call it after each refresh or load ends.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.pullloadmorerecyclerview;

import android.content.Context;
import android.support.v4.widget.SwipeRefreshLayout;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.R;

/**
 * 下拉刷新、滑到底部加载更多的列表：SwipeRefreshLayout里的EmptyRecyclerView加底部提示
 */
public class PullLoadMoreRecyclerViewLayout extends LinearLayout {

    private SwipeRefreshLayout mSwipeRefreshLayout;
    private EmptyRecyclerView mRecyclerView;
    private TextView mFooterView;
    private PullLoadMoreListener mPullLoadMoreListener;
    /**
     * Both flags start false. While either one is true, the scroll listener starts no further
     * load.
     */
    private boolean isRefresh = false;
    private boolean isLoadMore = false;

    public PullLoadMoreRecyclerViewLayout(Context context) {
        super(context);
        initView(context);
    }

    public PullLoadMoreRecyclerViewLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    private void initView(Context context) {
        setOrientation(VERTICAL);
        // Inflating with attachToRoot true returns this layout itself, so the lookups below search
        // its newly added children.
        View view = LayoutInflater.from(context).inflate(R.layout.pull_loadmore_layout, this, true);
        mSwipeRefreshLayout = (SwipeRefreshLayout) view.findViewById(R.id.swipeRefreshLayout);
        mSwipeRefreshLayout.setOnRefreshListener(new SwipeRefreshLayoutOnRefresh(this));
        mRecyclerView = (EmptyRecyclerView) view.findViewById(R.id.pull_recycler_view);
        mFooterView = (TextView) view.findViewById(R.id.footer_text);
        mRecyclerView.addOnScrollListener(new RecyclerView.OnScrollListener() {
            @Override
            public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
                // 向下滑到最后一项时加载更多
                if (dy > 0 && !isRefresh && !isLoadMore && !recyclerView.canScrollVertically(1)) {
                    loadMore();
                }
            }
        });
    }

    public RecyclerView getRecyclerView() {
        return mRecyclerView;
    }

    public void setLinearLayout() {
        LinearLayoutManager manager = new LinearLayoutManager(getContext());
        manager.setOrientation(LinearLayoutManager.VERTICAL);
        mRecyclerView.setLayoutManager(manager);
    }

    public void setEmptyView(View emptyView) {
        mRecyclerView.setEmptyView(emptyView);
    }

    public void setAdapter(RecyclerView.Adapter adapter) {
        // A null adapter is ignored and the current adapter stays in place.
        if (adapter != null) {
            mRecyclerView.setAdapter(adapter);
        }
    }

    public void setFooterViewText(String text) {
        mFooterView.setText(text);
    }

    public boolean isRefresh() {
        return isRefresh;
    }

    /**
     * Setting this true blocks load-more from the scroll listener until setPullLoadMoreCompleted
     * or a false value clears it.
     */
    public void setIsRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    /**
     * This calls the listener directly, without changing isRefresh or the spinner.
     */
    public void refresh() {
        if (mPullLoadMoreListener != null) {
            mPullLoadMoreListener.onRefresh();
        }
    }

    private void loadMore() {
        // With no listener the flag stays false, so the next downward scroll at the bottom tries
        // again.
        if (mPullLoadMoreListener != null) {
            isLoadMore = true;
            mFooterView.setVisibility(VISIBLE);
            mPullLoadMoreListener.onLoadMore();
        }
    }

    /**
     * 刷新或加载更多结束
     */
    public void setPullLoadMoreCompleted() {
        isRefresh = false;
        isLoadMore = false;
        // This stops the spinner whichever load just finished, a refresh or a load-more.
        mSwipeRefreshLayout.setRefreshing(false);
        mFooterView.setVisibility(GONE);
    }

    public void setOnPullLoadMoreListener(PullLoadMoreListener listener) {
        mPullLoadMoreListener = listener;
    }

    public interface PullLoadMoreListener {
        void onRefresh();

        void onLoadMore();
    }
}
