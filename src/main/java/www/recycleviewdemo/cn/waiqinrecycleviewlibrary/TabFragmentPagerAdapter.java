/*
 * A pager adapter that serves fragments and titles from two lists paired by position. Subclasses
 * supply a custom tab view for each position through getTabView.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary;

import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.ViewGroup;

import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.TabLayoutLazyFragment;

/**
 * 标签页适配器：每个标签一个TabLayoutLazyFragment；getTabView返回null时标签只显示标题
 */
public abstract class TabFragmentPagerAdapter extends FragmentPagerAdapter {

    private List<String> titles;
    private List<TabLayoutLazyFragment> fragments;

    public TabFragmentPagerAdapter(FragmentManager fm, List<String> titles, List<TabLayoutLazyFragment> fragments) {
        super(fm);
        this.titles = titles;
        this.fragments = fragments;
    }

    /**
     * 自定义的标签view，null为默认
     */
    public abstract ViewGroup getTabView(int position);

    @Override
    public Fragment getItem(int position) {
        return fragments.get(position);
    }

    @Override
    public int getCount() {
        // The page count comes from fragments alone. titles must hold at least as many entries, or
        // getPageTitle throws IndexOutOfBoundsException for the pages past its end.
        return fragments.size();
    }

    @Override
    public CharSequence getPageTitle(int position) {
        return titles.get(position);
    }
}
