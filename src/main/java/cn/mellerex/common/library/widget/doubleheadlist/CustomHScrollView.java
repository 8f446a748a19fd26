/*
 * Broadcasts each horizontal scroll of this view to registered listeners. A Follower copies the x
 * offset onto another scroll view, and pairs of them registered in both directions keep two views
 * aligned without scrolling back and forth forever.
 */
package cn.mellerex.common.library.widget.doubleheadlist;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.HorizontalScrollView;

import java.util.ArrayList;
import java.util.List;

/**
 * HorizontalScrollView that tells its listeners whenever it scrolls, so the head, the rows and the
 * foot of a double-head list can move together.
 */
public class CustomHScrollView extends HorizontalScrollView {

	private List<OnScrollChangedListener> listeners = new ArrayList<OnScrollChangedListener>();

	public CustomHScrollView(Context context) {
		super(context);
	}

	public CustomHScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public CustomHScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		// Listeners are called in the order they were added.
		for (int i = 0; i < listeners.size(); i++) {
			listeners.get(i).onScrollChanged(l, t, oldl, oldt);
		}
	}

	void addOnScrollChangedListener(OnScrollChangedListener listener) {
		// contains() relies on Follower.equals, so a second Follower for the same target is
		// ignored rather than added again.
		if (!listeners.contains(listener)) {
			listeners.add(listener);
		}
	}

	interface OnScrollChangedListener {
		void onScrollChanged(int l, int t, int oldl, int oldt);
	}

	/**
	 * 跟随另一个滑动视图
	 */
	static class Follower implements OnScrollChangedListener {
		private HorizontalScrollView target;

		Follower(HorizontalScrollView target) {
			this.target = target;
		}

		@Override
		public void onScrollChanged(int l, int t, int oldl, int oldt) {
			// This check ends the echo: when a row moves the head, the head's listener back to the
			// row sees the row already at l and does nothing.
			if (target.getScrollX() != l) {
				target.scrollTo(l, 0);
			}
		}

		@Override
		public boolean equals(Object o) {
			// Two Followers are equal when they point to the very same target view.
			return o instanceof Follower && ((Follower) o).target == target;
		}

		@Override
		public int hashCode() {
			return target.hashCode();
		}
	}
}
