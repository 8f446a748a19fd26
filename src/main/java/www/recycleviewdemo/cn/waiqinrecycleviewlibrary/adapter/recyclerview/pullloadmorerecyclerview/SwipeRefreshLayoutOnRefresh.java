/*
 * Passes the swipe gesture on to the layout's refresh, using the layout's refresh flag to drop
 * repeat pulls.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.pullloadmorerecyclerview;

import android.support.v4.widget.SwipeRefreshLayout;

/**
 * 下拉刷新事件监听类
 *
 */
public class SwipeRefreshLayoutOnRefresh implements SwipeRefreshLayout.OnRefreshListener {

    private PullLoadMoreRecyclerViewLayout mPullLoadMoreRecyclerViewLayout;

    public SwipeRefreshLayoutOnRefresh(PullLoadMoreRecyclerViewLayout mPullLoadMoreRecyclerViewLayout) {
        this.mPullLoadMoreRecyclerViewLayout = mPullLoadMoreRecyclerViewLayout;
    }

    @Override
    public void onRefresh() {
        // A pull that arrives while a refresh is running returns here; the flag is raised before
        // refresh() so any nested call also stops at this check.
        if (mPullLoadMoreRecyclerViewLayout.isRefresh()) {
            return;
        }
        mPullLoadMoreRecyclerViewLayout.setIsRefresh(true);
        // 刷新数据
        mPullLoadMoreRecyclerViewLayout.refresh();
    }
}
