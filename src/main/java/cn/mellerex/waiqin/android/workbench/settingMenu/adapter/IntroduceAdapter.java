/*
 * Pager adapter for the feature introduction, one ImageView per page. The view is added to the
 * pager when its page is created and removed when the page is destroyed.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.adapter;

import android.support.v4.view.PagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;

import java.util.List;

/**
 * 功能介绍页：每页一张图片
 */
public class IntroduceAdapter extends PagerAdapter {

	private List<ImageView> imageViewList;

	public IntroduceAdapter(List<ImageView> imageViewList) {
		this.imageViewList = imageViewList;
	}

	@Override
	public int getCount() {
		return imageViewList.size();
	}

	@Override
	public boolean isViewFromObject(View view, Object object) {
		// An identity check works because instantiateItem returns the ImageView itself as the page
		// key.
		return view == object;
	}

	@Override
	public Object instantiateItem(ViewGroup container, int position) {
		ImageView imageView = imageViewList.get(position);
		// Each ImageView must be a distinct instance, since a view can have only one parent.
		container.addView(imageView);
		return imageView;
	}

	@Override
	public void destroyItem(ViewGroup container, int position, Object object) {
		container.removeView((View) object);
	}
}
