package cn.mellerex.waiqin.android.workbench.settingMenu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 功能介绍：每页一张图
 */
public class IntroduceAdapter extends PagerAdapter {

	private List<ImageView> imageViews;

	public IntroduceAdapter(List<ImageView> imageViews) {
		this.imageViews = imageViews;
	}

	@Override
	public int getCount() {
		return imageViews.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView view = imageViews.get(position);
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
