/*
 * A drawer made from the first two children: tapping the handle shows or hides the content, with
 * an optional sideways slide, and a listener hears each change. onFinishInflate finds both
 * children and reads the starting state from the content's visibility. After that, state changes
 * only in setOpen, which sets mOpen before any animation so that the end callback can see a later
 * reopen.
 */
package cn.mellerex.common.library.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;
import android.widget.LinearLayout;

/**
 * 右侧抽屉面板：第一个子View为拉手，第二个子View为内容，点击拉手打开或收起内容
 */
public class Panel extends LinearLayout {

	private static final int ANIMATION_DURATION = 300;

	private View mHandle;
	private View mContent;
	/**
	 * Starts true, so a panel without a second child reads as open; onFinishInflate replaces it
	 * with the content's visibility.
	 */
	private boolean mOpen = true;
	private OnPanelListener panelListener;

	public Panel(Context context) {
		super(context);
	}

	public Panel(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	@Override
	protected void onFinishInflate() {
		super.onFinishInflate();
		mHandle = getChildAt(0);
		mContent = getChildAt(1);
		if (mContent != null) {
			mOpen = mContent.getVisibility() == View.VISIBLE;
		}
		if (mHandle != null) {
			mHandle.setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// The tap goes through setOpen, so the listener also fires for user taps.
					setOpen(!mOpen, true);
				}
			});
		}
	}

	public void setOnPanelListener(OnPanelListener onPanelListener) {
		panelListener = onPanelListener;
	}

	public boolean isOpen() {
		return mOpen;
	}

	/**
	 * 打开或收起面板
	 * 
	 * @param open
	 *            true打开，false收起
	 * @param animate
	 *            是否使用滑动动画
	 */
	public void setOpen(boolean open, boolean animate) {
		if (mContent == null) {
			return;
		}
		mOpen = open;
		// Drops any slide still running before the new state applies.
		mContent.clearAnimation();
		if (open) {
			mContent.setVisibility(View.VISIBLE);
			if (animate) {
				// Slides in from one full width of its own to the right back to its place.
				mContent.startAnimation(slide(1.0f, 0.0f));
			}
		} else {
			if (animate && mContent.getVisibility() == View.VISIBLE) {
				Animation animation = slide(0.0f, 1.0f);
				animation.setAnimationListener(new Animation.AnimationListener() {
					@Override
					public void onAnimationStart(Animation animation) {
					}

					@Override
					public void onAnimationRepeat(Animation animation) {
					}

					@Override
					public void onAnimationEnd(Animation animation) {
						// Checks the flag again because setOpen(true) may have run during the 300
						// ms slide; hiding at that point would undo the reopen.
						if (!mOpen) {
							mContent.setVisibility(View.GONE);
						}
					}
				});
				mContent.startAnimation(animation);
			} else {
				mContent.setVisibility(View.GONE);
			}
		}
		if (panelListener != null) {
			if (open) {
				panelListener.onPanelOpened(this);
			} else {
				panelListener.onPanelClosed(this);
			}
		}
	}

	private Animation slide(float fromX, float toX) {
		TranslateAnimation animation = new TranslateAnimation(Animation.RELATIVE_TO_SELF, fromX, Animation.RELATIVE_TO_SELF, toX,
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(ANIMATION_DURATION);
		return animation;
	}

	public interface OnPanelListener {
		void onPanelOpened(Panel panel);

		void onPanelClosed(Panel panel);
	}
}
