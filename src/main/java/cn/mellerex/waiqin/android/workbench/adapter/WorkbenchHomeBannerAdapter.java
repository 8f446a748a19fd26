/*
 * Pager adapter that shows a fixed list of banner views, one per page. Each page's object is the
 * view itself, so it is added on instantiate and removed on destroy.
 */
package cn.mellerex.waiqin.android.workbench.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;

/**
 * 首页广告栏：每页一个图片view
 */
public class WorkbenchHomeBannerAdapter extends PagerAdapter {

	private ArrayList<View> views;

	public WorkbenchHomeBannerAdapter(ArrayList<View> views) {
		this.views = views;
	}

	@Override
	public int getCount() {
		return views.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the view itself as the page key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		View view = views.get(position);
		// The same view instance is added, and a view can have only one parent, so the list must
		// hold a distinct view per page.
		container.addView(view);
		return view;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
