package cn.mellerex.common.library.widget.doubleheadlist;

import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ListView;

import cn.mellerex.common.library.activity.ImageTitleActivity;

/**
 * Screen with a fixed head row, a list and a fixed foot row that scroll sideways together. The
 * subclass sets its layout and names the head, foot and list views; rows are bound through a
 * DoubleHeadListAdapter.
 */
public abstract class DoubleHeadListActivity extends ImageTitleActivity {

	public abstract HorizontalScrollView getHeadSrcrollView();

	public abstract HorizontalScrollView getFootSrcrollView();

	public abstract View getHeadView();

	public abstract View getFootView();

	public abstract ListView getContentListview();

	/**
	 * 表头、表尾一起横向滑动
	 */
	@Override
	public void setListener() {
		// Either view may be null. A link is made only from a CustomHScrollView, because a plain
		// HorizontalScrollView has no listener hook.
		HorizontalScrollView head = getHeadSrcrollView();
		HorizontalScrollView foot = getFootSrcrollView();
		// Head and foot follow each other both ways, so scrolling either moves the other.
		if (head instanceof CustomHScrollView && foot != null) {
			((CustomHScrollView) head).addOnScrollChangedListener(new CustomHScrollView.Follower(foot));
		}
		if (foot instanceof CustomHScrollView && head != null) {
			((CustomHScrollView) foot).addOnScrollChangedListener(new CustomHScrollView.Follower(head));
		}
	}
}
