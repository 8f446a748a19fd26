/*
 * Shows or hides two side shade images as the strip scrolls or is laid out, comparing its visible
 * width with the content's width and the current scroll offset. It does nothing until setParam has
 * supplied the activity, content layout and both shades, and it stops once the activity is
 * finishing.
 */
package cn.mellerex.common.library.widget;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.widget.HorizontalScrollView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

/**
 * Column strip that scrolls sideways and shows a shade on each side that still has hidden
 * columns.
 */
public class ColumnHorizontalScrollView extends HorizontalScrollView {

	private View ll_content;
	private ImageView leftImage;
	private ImageView rightImage;
	private Activity activity;

	public ColumnHorizontalScrollView(Context context) {
		super(context);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public ColumnHorizontalScrollView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * 传入父类布局中的资源文件（栏目内容、左右阴影；宽度由自身测量）
	 */
	public void setParam(Activity activity, int mScreenWitdh, LinearLayout paramView1, ImageView paramView2,
			ImageView paramView3, LinearLayout paramView4, RelativeLayout paramView5) {
		// Only stores references; the shades update on the next scroll or layout pass.
		this.activity = activity;
		ll_content = paramView1;
		leftImage = paramView2;
		rightImage = paramView3;
	}

	@Override
	protected void onScrollChanged(int l, int t, int oldl, int oldt) {
		super.onScrollChanged(l, t, oldl, oldt);
		shadeShowOrHide();
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		super.onLayout(changed, l, t, r, b);
		// Rechecking after layout covers content whose width changes without any scroll, such as
		// columns being added.
		shadeShowOrHide();
	}

	/**
	 * 左右阴影：左边还有栏目时显示左阴影，右边还有栏目时显示右阴影
	 */
	private void shadeShowOrHide() {
		if (activity == null || activity.isFinishing() || ll_content == null || leftImage == null
				|| rightImage == null) {
			return;
		}
		int visibleWidth = getWidth();
		int contentWidth = ll_content.getWidth();
		if (contentWidth <= visibleWidth) {
			leftImage.setVisibility(View.GONE);
			rightImage.setVisibility(View.GONE);
			return;
		}
		int scrollX = getScrollX();
		leftImage.setVisibility(scrollX > 0 ? View.VISIBLE : View.GONE);
		// Example: a 300 px strip over 500 px of content shows only the right shade at scroll 0,
		// both shades at 100, and only the left shade at 200, since 200 + 300 = 500.
		rightImage.setVisibility(scrollX + visibleWidth < contentWidth ? View.VISIBLE : View.GONE);
	}
}
