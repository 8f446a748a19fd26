/*
 * Serves a fixed list of fragments to a pager, one page per list entry, in list order.
 */
package cn.mellerex.common.library.adapter;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;

import java.util.ArrayList;

/**
 * One page per fragment of the column list.
 */
public class NewsFragmentPagerAdapter extends FragmentPagerAdapter {

	/**
	 * Held by reference, so later changes to the caller's list change what getCount and getItem
	 * return.
	 */
	private ArrayList<Fragment> fragments;

	public NewsFragmentPagerAdapter(FragmentManager fm, ArrayList<Fragment> fragments) {
		super(fm);
		this.fragments = fragments;
	}

	@Override
	public int getCount() {
		return fragments.size();
	}

	@Override
	public Fragment getItem(int position) {
		return fragments.get(position);
	}
}
