/*
 * Abstract home screen with a collapsible header, toolbar, tabs over a ViewPager, and a floating
 * button. onCreate only sets the layout, so a subclass must call init afterwards. init looks up
 * the views, asks the subclass to fill the header, builds the pager adapter, and puts custom tab
 * views in place. Tab switching is left to tabOnClickCallBack.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary;

import android.os.Bundle;
import android.support.design.widget.AppBarLayout;
import android.support.design.widget.FloatingActionButton;
import android.support.design.widget.TabLayout;
import android.support.v4.view.ViewPager;
import android.support.v7.app.AppCompatActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;

/**
 * 主页框架：可折叠的页头（setPageHeaderView）、标题栏、标签栏加分页的列表（createATabFragmentPagerAdapter）、
 * 悬浮按钮。子类在onCreate里调init()
 */
public abstract class BaseHomepageRecycActivity extends AppCompatActivity {

    private AppBarLayout appBarLayout;
    private HomepageToolbar toolbar;
    private TabLayout tabLayout;
    private ViewPager viewPager;
    private FloatingActionButton floatingActionButton;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.base_homepage_recyc);
    }

    public void init() {
        appBarLayout = (AppBarLayout) findViewById(R.id.homepage_appbar);
        toolbar = (HomepageToolbar) findViewById(R.id.homepage_toolbar);
        tabLayout = (TabLayout) findViewById(R.id.homepage_tablayout);
        viewPager = (ViewPager) findViewById(R.id.homepage_viewpager);
        floatingActionButton = (FloatingActionButton) findViewById(R.id.homepage_fab);
        // The header is filled before the adapter is created, and both callbacks run only from
        // init.
        setPageHeaderView((LinearLayout) findViewById(R.id.homepage_header));

        final TabFragmentPagerAdapter adapter = createATabFragmentPagerAdapter();
        viewPager.setAdapter(adapter);
        tabLayout.setupWithViewPager(viewPager);
        // This removes the listener that setupWithViewPager added, so a tab tap changes the page
        // only when the listener below allows it.
        tabLayout.clearOnTabSelectedListeners();
        for (int i = 0; i < adapter.getCount(); i++) {
            ViewGroup tabView = adapter.getTabView(i);
            // A null tab view keeps the default tab title from the adapter.
            if (tabView != null) {
                tabLayout.getTabAt(i).setCustomView(tabView);
            }
        }
        tabLayout.addOnTabSelectedListener(new TabLayout.OnTabSelectedListener() {
            @Override
            public void onTabSelected(TabLayout.Tab tab) {
                // A false return leaves the pager on its current page even though the tab shows as
                // selected.
                if (tabOnClickCallBack(tab.getPosition())) {
                    viewPager.setCurrentItem(tab.getPosition());
                }
            }

            @Override
            public void onTabUnselected(TabLayout.Tab tab) {
            }

            @Override
            public void onTabReselected(TabLayout.Tab tab) {
            }
        });
    }

    public HomepageToolbar getToolbar() {
        return toolbar;
    }

    /**
     * This is an overload taking String; a CharSequence argument still goes to Activity's own
     * setTitle, not to the toolbar.
     */
    public void setTitle(String title) {
        toolbar.setTitle(title);
    }

    public TabLayout getTabLayout() {
        return tabLayout;
    }

    public FloatingActionButton getFloatingActionButton() {
        return floatingActionButton;
    }

    public void setOnFloatingActionButtonClickListener(View.OnClickListener listener) {
        floatingActionButton.setOnClickListener(listener);
    }

    /**
     * 展开或收起页头
     */
    public void setHeaderExpanded(boolean expanded) {
        appBarLayout.setExpanded(expanded);
    }

    /**
     * 点击标签，返回true时切换到该页
     */
    public abstract boolean tabOnClickCallBack(int position);

    /**
     * 往页头里放内容
     */
    public abstract void setPageHeaderView(LinearLayout header_view);

    public abstract TabFragmentPagerAdapter createATabFragmentPagerAdapter();
}
