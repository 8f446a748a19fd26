package cn.mellerex.common.library.widget.doubleheadlist;

import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter of a list whose rows scroll sideways together with a fixed head and foot row. Each row
 * view holds a CustomHScrollView that follows the head; scrolling a row moves the head, and with
 * it every row and the foot.
 */
public abstract class DoubleHeadListAdapter extends BaseAdapter {

	private CustomHScrollView headView;
	private CustomHScrollView footView;

	public DoubleHeadListAdapter() {
	}

	public void setHeadView(CustomHScrollView headView) {
		this.headView = headView;
		// The link is made once both are set, whichever setter runs last; duplicate Followers are
		// dropped.
		linkFoot();
	}

	public void setFootView(CustomHScrollView footView) {
		this.footView = footView;
		linkFoot();
	}

	private void linkFoot() {
		if (headView != null && footView != null) {
			headView.addOnScrollChangedListener(new CustomHScrollView.Follower(footView));
			footView.addOnScrollChangedListener(new CustomHScrollView.Follower(headView));
		}
	}

	/**
	 * 行的 ViewHolder，子类加上自己的控件
	 */
	public static class DoubleHeadListViewHolder {
		CustomHScrollView scrollView;
	}

	/** 生成一行的 View */
	public abstract View findContentViewById(ViewGroup parent);

	/** 找出一行中的控件 */
	public abstract DoubleHeadListViewHolder initViewHolderView(View parent);

	/** 一行中横向滑动的 CustomHScrollView */
	public abstract CustomHScrollView findCustomHScrollViewById(View parent);

	/** 显示第 position 行的数据 */
	public abstract void setViewHolderView(DoubleHeadListViewHolder holder, int position);

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		DoubleHeadListViewHolder holder;
		if (convertView == null) {
			convertView = findContentViewById(parent);
			// initViewHolderView must return a holder; its scrollView is always overwritten by
			// findCustomHScrollViewById.
			holder = initViewHolderView(convertView);
			holder.scrollView = findCustomHScrollViewById(convertView);
			// Links are made only when a row view is created; a recycled view keeps the links it
			// got then.
			if (headView != null && holder.scrollView != null) {
				headView.addOnScrollChangedListener(new CustomHScrollView.Follower(holder.scrollView));
				holder.scrollView.addOnScrollChangedListener(new CustomHScrollView.Follower(headView));
			}
			convertView.setTag(holder);
		} else {
			// The tag is always set when the view is created, so a convertView from this adapter
			// holds a holder.
			holder = (DoubleHeadListViewHolder) convertView.getTag();
		}
		setViewHolderView(holder, position);
		if (headView != null && holder.scrollView != null) {
			final CustomHScrollView rowScroll = holder.scrollView;
			// The head offset is read at bind time; the posted scroll applies this value even if
			// the head moves before the post runs.
			final int x = headView.getScrollX();
			// 新行在布局后对齐表头的位置
			rowScroll.post(new Runnable() {
				@Override
				public void run() {
					rowScroll.scrollTo(x, 0);
				}
			});
		}
		return convertView;
	}
}
