/*
 * Overrides tab switching to start a 300 ms horizontal slide on the newly shown content when
 * animation is enabled. It is off by default and is turned on with setOpenAnimation.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.TabHost;

/**
 * TabHost that slides the new tab's content in from the side of the tab it comes from.
 */
public class AnimationTabHost extends TabHost {

	private static final long DURATION = 300;
	private boolean isOpenAnimation = false;

	public AnimationTabHost(Context context) {
		super(context);
	}

	public AnimationTabHost(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	/**
	 * 切换标签时是否有动画
	 */
	public void setOpenAnimation(boolean isOpenAnimation) {
		this.isOpenAnimation = isOpenAnimation;
	}

	@Override
	public void setCurrentTab(int index) {
		// Read before super switches tabs, because afterwards getCurrentTab returns the new index.
		int current = getCurrentTab();
		super.setCurrentTab(index);
		// No animation on the first selection, when there is no previous tab and current is below
		// 0, or when the same tab is selected again.
		if (isOpenAnimation && current >= 0 && index != current) {
			View view = getCurrentView();
			if (view != null) {
				// 向后切换从右边进入，向前切换从左边进入
				Animation animation = new TranslateAnimation(Animation.RELATIVE_TO_PARENT, index > current ? 1.0f
						: -1.0f, Animation.RELATIVE_TO_PARENT, 0f, Animation.RELATIVE_TO_PARENT, 0f,
						Animation.RELATIVE_TO_PARENT, 0f);
				animation.setDuration(DURATION);
				view.startAnimation(animation);
			}
		}
	}
}
