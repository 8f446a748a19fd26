/*
 * Turns a ViewPager into a banner that reports taps separately from swipes. onInterceptTouchEvent
 * claims every gesture, so the pager's own onTouchEvent receives it. On down and move, when the
 * pager holds more than one child, ancestors are told not to intercept, which keeps the swipe in
 * the pager. On up, a movement of under 5 pixels counts as a tap and goes to the listener
 * registered through OnSingleTouchListener.
 */
package cn.mellerex.waiqin.android.workbench.activity;

import android.content.Context;
import android.graphics.PointF;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;

public class BannerViewPager extends ViewPager {
	PointF downPoint = new PointF();
	OnSingleTouchListener onSingleTouchListener;
	public BannerViewPager(Context context) {
		super(context);
	}

	public BannerViewPager(Context context, AttributeSet attrs) {
		super(context,attrs);
	}

	@Override
	public boolean onTouchEvent(MotionEvent evt) {
		switch (evt.getAction()) {
		case MotionEvent.ACTION_DOWN:
			downPoint.x = evt.getX();
			downPoint.y = evt.getY();
			//当存在两个以上fragment时
			if(getChildCount()>1){
				//对父控件的滑动事件的拦截设置,true表示不拦截
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_MOVE:
			//当存在两个以上fragment时
			if(getChildCount()>1){
				//对父控件的滑动事件的拦截设置,true表示不拦截
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			break;
		case MotionEvent.ACTION_UP :
			//防止在点击事件的时候有滑动效果，这里可以通过做坐标的对比取到滑动时绝对的距离，来判断是否有滑动
			if (PointF.length(evt.getX()-downPoint.x, evt.getY()-downPoint.y) < 5) {
				onSingleTouch(this);
				//当按下的点与离开的点的坐标距离小于5的时候，我们就可以视为是非滑动事件。
				return true;
			}
			break;

		default:
			break;
		}


		return super.onTouchEvent(evt);
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent event) {

		return true;
	}	

	//设置单击事件
	public void onSingleTouch(View v) {
		if (onSingleTouchListener != null) {
			onSingleTouchListener.onSingleTouch(v);
		}
	}

	//外部引用该类的单击接口
	public void OnSingleTouchListener(OnSingleTouchListener onSingleTouchListener) {
		this.onSingleTouchListener = onSingleTouchListener;
	}

	//监听接口， 当有单击事件的时候触发
	public interface OnSingleTouchListener {
		public void onSingleTouch(View v);
	}
}
