/*
 * Builds a row of scrollable title tabs above a ViewPager and keeps the highlighted tab, the
 * scroll position and the shown page in step. A caller supplies the tab titles (setColumnData),
 * the pages (setFragment) and the tab width (setItemWidth), then calls setChangelView to build the
 * tabs and attach the pager adapter. A tab click moves the pager, and a page swipe goes through
 * setCurrentSelect, which re-highlights the tab, scrolls the row and records columnSelectIndex.
 * After each tab change the optional XListUpdateBottom callback runs.
 */
package cn.mellerex.common.library.activity;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.view.ViewPager;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.adapter.NewsFragmentPagerAdapter;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.widget.ColumnHorizontalScrollView;

import com.lidroid.xutils.ViewUtils;

import java.util.ArrayList;

@SuppressLint("ResourceAsColor")
public class TopTitleScrollActivity extends ImageTitleActivity {

	/**
	 * One tab is built per entry, in list order, and tab i is paired with page i of the fragment
	 * list.
	 */
	private ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
    /**
     * Changed only in selectTab; it picks the tab highlighted when the tabs are rebuilt, and it is
     * the index getCurrentFragment reads.
     */
    private int columnSelectIndex = 0;
	private int mScreenWidth = 0;
    /**
     * Stays 0 until setItemWidth runs, and each tab's layout width is taken from it.
     */
    private int mItemWidth = 0;
    private ColumnHorizontalScrollView mColumnHorizontalScrollView;
    
    LinearLayout mRadioGroup_content;
    LinearLayout ll_more_columns;
    RelativeLayout rl_column;
    private ImageView button_more_columns;
    private ViewPager mViewPager;
    public ImageView shade_left;
    public ImageView shade_right;
    private LinearLayout ly_column;
	private ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	/**
	 * May stay null; both tab-change paths check for null before calling it.
	 */
	private XListUpdateBottom xlBottom;

	/**
	 * XList的底部更新接口
	 *
	 */
	public interface XListUpdateBottom {
		public void updateBottom();
	}

	/* 
	 * 设置XList的底部更新接口
	 */
	public void setXListUpdateBottom(XListUpdateBottom mxlistBottom) {
		this.xlBottom = mxlistBottom;
	}
    
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.top_title_scrollmain);
        initView();
	}

	 /**
     * 初始化Column栏目项
     */
    private void initView() {
        mColumnHorizontalScrollView = (ColumnHorizontalScrollView) findViewById(R.id.mColumnHorizontalScrollView);
        mRadioGroup_content = (LinearLayout) findViewById(R.id.mRadioGroup_content);
        ll_more_columns = (LinearLayout) findViewById(R.id.ll_more_columns);
        rl_column = (RelativeLayout) findViewById(R.id.rl_column);
        ly_column = (LinearLayout) findViewById(R.id.ly_column);
        button_more_columns = (ImageView) findViewById(R.id.button_more_columns);
        mViewPager = (ViewPager) findViewById(R.id.mViewPager);
        shade_left = (ImageView) findViewById(R.id.shade_left);
        shade_right = (ImageView) findViewById(R.id.shade_right);
        button_more_columns.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            }
        });
    }
    
    
    /**
     * 设置改变的View。
     */
    public void setChangelView() {
        // Tabs are built before the adapter is set, so setColumnData, setFragment and setItemWidth
        // must be called first.
        getColumnData();
        initTabColumn();
        initFragment();
    }
    
    /**
     * 初始化栏目数据
     */
    private void initTabColumn() {
    	// Clearing first lets a second call rebuild the row instead of adding a second set of
    	// tabs.
    	mRadioGroup_content.removeAllViews();
        int count =  newsClassify.size();
        mColumnHorizontalScrollView.setParam(this, mScreenWidth, mRadioGroup_content, shade_left, shade_right, ll_more_columns, rl_column);
        for(int i = 0; i< count; i++){
        	LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(mItemWidth , LinearLayout.LayoutParams.WRAP_CONTENT);
        	LayoutInflater layoutInflater = (LayoutInflater)getSystemService(Activity.LAYOUT_INFLATER_SERVICE);
        	View view = layoutInflater.inflate(R.layout.top_title_scroll_item, null);
        	TextView textView = (TextView) view.findViewById(R.id.tv_top_title_scroll);
        	View view_top_title_line = view.findViewById(R.id.view_top_title_line);
        	textView.setText(newsClassify.get(i).getTitle());
            // Only the tab at columnSelectIndex starts highlighted, so a rebuild keeps the last
            // selected tab.
            if (columnSelectIndex == i) {
            	textView.setSelected(true);
            	view_top_title_line.setBackgroundColor(getResources().getColor(R.color.notice_person_number));
            }
            textView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                	// Walks every tab, clears the ones not clicked, highlights the clicked one and
                	// moves the pager to it; a real page change then also runs setCurrentSelect
                	// through pageListener.
                	for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
                		View vsView = mRadioGroup_content.getChildAt(i);
                		View localView = vsView.findViewById(R.id.tv_top_title_scroll);
                		View vlView = vsView.findViewById(R.id.view_top_title_line);
                		if (localView != v) {
                			localView.setSelected(false);
                			vlView.setBackgroundColor(getResources().getColor(R.color.transparent));
						} else {
							localView.setSelected(true);
							vlView.setBackgroundColor(getResources().getColor(R.color.notice_person_number));
							mViewPager.setCurrentItem(i);
						}
					}
                	if (xlBottom != null) {
                		xlBottom.updateBottom();
					}
                }
            });
            // Inserting at index i keeps the child index equal to the title index and to the pager
            // page index.
            mRadioGroup_content.addView(view, i ,params);
        }
    }
    
    /**
     * Records the index, scrolls the row to center the tab and marks only that tab's container
     * selected. Example: left 600, width 120, screen 720 gives 600 + 60 - 360 = 300.
     */
    private void selectTab(int tab_postion) {
        columnSelectIndex = tab_postion;
        for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
            View checkView = mRadioGroup_content.getChildAt(tab_postion);
            int k = checkView.getMeasuredWidth();
            int l = checkView.getLeft();
            int i2 = l + k / 2 - mScreenWidth / 2;
            mColumnHorizontalScrollView.smoothScrollTo(i2, 0);
        }
        //判断是否选中
        for (int j = 0; j < mRadioGroup_content.getChildCount(); j++) {
            View checkView = mRadioGroup_content.getChildAt(j);
            boolean ischeck;
            if (j == tab_postion) {
                ischeck = true;
            } else {
                ischeck = false;
            }
            checkView.setSelected(ischeck);
        }
    }

    
    /**
     *初始化Fragment
     */
    private void initFragment() {
		// Pages come from the list passed to setFragment, in that order, so they must line up with
		// the titles.
		NewsFragmentPagerAdapter mAdapetr = new NewsFragmentPagerAdapter(getSupportFragmentManager(), getFragment());
		mViewPager.setAdapter(mAdapetr);
		mViewPager.setOnPageChangeListener(pageListener);
		// Sets the limit to the page count so pages are kept rather than rebuilt as the user
		// swipes.
		mViewPager.setOffscreenPageLimit(getFragment().size());
	}
    
    public ViewPager.OnPageChangeListener pageListener = new ViewPager.OnPageChangeListener() {
		
		@Override
		public void onPageSelected(int position) {
			// A swipe reaches the tabs only through here, which keeps the highlight and the stored
			// index in step.
			setCurrentSelect(position);
		}
		
		@Override
		public void onPageScrolled(int arg0, float arg1, int arg2) {
		}

		@Override
		public void onPageScrollStateChanged(int arg0) {
		}
	};

	@Override
	public void injectView() {
		// xUtils annotation injection runs against the content view, not the whole window.
		ViewUtils.inject(this, getLayoutContentView());
        
	}

	@Override
	public void setListener() {
		
	}

	@Override
	public void init() {
		
	}

	public void setColumnData(ArrayList<NewsClassify> classifies){
		this.newsClassify = classifies;
	}

	private ArrayList<NewsClassify> getColumnData(){
		return newsClassify;
	}
	
	public void setFragment(ArrayList<Fragment> fs){
		this.fragments = fs;
	}

	private ArrayList<Fragment> getFragment(){
		return fragments;
	}
	
	public void setItemWidth(int screenWidth,int width)
	{
		 mScreenWidth = screenWidth;
		 // Example: a screen of 720 with width 4 gives 180 per tab; a width of 0 throws
		 // ArithmeticException.
		 mItemWidth  = mScreenWidth / width;// 一个Item宽度 
	}

	public int getSelectIndex() {
		return columnSelectIndex;
	}
	
	public Fragment getCurrentFragment(){
		// Uses the index from the last selectTab call, 0 before any; throws
		// IndexOutOfBoundsException if the fragment list is shorter.
		return fragments.get(columnSelectIndex);
	}
	
	/**
	 * Sets the highlight itself, then calls selectTab to store the index and scroll, then runs the
	 * callback.
	 */
	public void setCurrentSelect(int position){
		for (int i = 0; i < mRadioGroup_content.getChildCount(); i++) {
    		View vsView = mRadioGroup_content.getChildAt(i);
    		View localView = vsView.findViewById(R.id.tv_top_title_scroll);
    		View vlView = vsView.findViewById(R.id.view_top_title_line);
    		if ( i != position) {
    			localView.setSelected(false);
    			vlView.setBackgroundColor(getResources().getColor(R.color.transparent));
			} else {
				localView.setSelected(true);
				vlView.setBackgroundColor(getResources().getColor(R.color.notice_person_number));
				mViewPager.setCurrentItem(i);
			}
		}
		selectTab(position);
		if (xlBottom != null) {
			xlBottom.updateBottom();
		}
	}
	
	public Fragment getIndexFragment(int position){
		return fragments.get(position);
	}
	
	public void setVisibilityTopTitleColumn(int visibilitys)
	{
		// Takes a View visibility constant such as View.VISIBLE or View.GONE.
		ly_column.setVisibility(visibilitys);
	}
	
}
