/*
 * Hands the tab titles and lazy-loading fragments straight to TabFragmentPagerAdapter and keeps
 * the context.
 */
package cn.mellerex.workbenchhome.adapter;

import android.content.Context;
import android.support.v4.app.FragmentManager;
import android.view.ViewGroup;

import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.TabFragmentPagerAdapter;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.TabLayoutLazyFragment;

public class TestTabFragmentPagerAdapter extends TabFragmentPagerAdapter {

    private Context mContext;

    public TestTabFragmentPagerAdapter(Context context, FragmentManager fm, List<String> strings, List<TabLayoutLazyFragment> fragments) {
        super(fm, strings, fragments);
        this.mContext = context;
    }

    /**
     * Returns null for every position, so no custom view is supplied for any tab.
     */
    @Override
    public ViewGroup getTabView(int position) {
        return null;
    }
}
