package cn.mellerex.common.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.ImageView;
import android.widget.ScrollView;

/**
 * ScrollView with a "to top" and a "to bottom" button: the top one shows once the view has been
 * scrolled a quarter of the screen down, the bottom one while the end is not reached.
 */
public class GoTopOrBottomScrollView extends ScrollView {

	private ImageView goTopImageView;
	private ImageView goBottomImageView;
	private int screenHeight;

	public GoTopOrBottomScrollView(Context context) {
		super(context);
	}

	public GoTopOrBottomScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public GoTopOrBottomScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 设置回到顶部、滑到底部的按钮
	 */
	public void setImgeViewOnClickGoToFirst(ImageView goTop, ImageView goBottom) {
		// Both buttons must be non-null, because their listeners are set directly.
		this.goTopImageView = goTop;
		this.goBottomImageView = goBottom;
		goTopImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				smoothScrollTo(0, 0);
			}
		});
		goBottomImageView.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				fullScroll(FOCUS_DOWN);
			}
		});
	}

	/**
	 * Until this is set, screenHeight is 0 and the top button shows after any scroll.
	 */
	public void setScreenHeight(int screenHeight) {
		this.screenHeight = screenHeight;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		if (goTopImageView == null || goBottomImageView == null || getChildCount() == 0) {
			return;
		}
		// For example, a screenHeight of 1920 shows the top button once t passes 480. Visibility
		// changes only on scroll.
		goTopImageView.setVisibility(t > screenHeight / 4 ? View.VISIBLE : View.GONE);
		// At the bottom when the scroll plus the visible height covers the child. For example, a
		// view of 800 and a child of 2000 count as bottom from t = 1200.
		boolean atBottom = t + getHeight() >= getChildAt(0).getHeight();
		goBottomImageView.setVisibility(atBottom ? View.GONE : View.VISIBLE);
	}
}
