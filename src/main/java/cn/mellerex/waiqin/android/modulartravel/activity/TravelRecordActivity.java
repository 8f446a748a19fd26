/*
 * Shows travel records on two tabs, index 0 ("我发起的") and index 1 ("我审批的"), each backed by a
 * TravelFragment whose "flag" argument equals its tab index. The header buttons open a create
 * screen and a filter screen. Their results come back through onActivityResult, which may switch
 * tabs and then reloads the current fragment through setKeyword with a filter, the flag and a
 * type. A bottom button, shown only on tab 1, switches the type between 1 and 2. currentFragment
 * is refreshed only by fragFlag, so each path calls fragFlag before using it.
 */
package cn.mellerex.waiqin.android.modulartravel.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;

/**
 * 出差记录列表
 */
public class TravelRecordActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom,
		TravelFragment.XListVisibilityBottom {
	/**
	 * Filter shared with the filter screen: it is sent out when that screen opens and replaced
	 * when it returns RESULT_OK.
	 */
	private VisitRecordFilterDto vrFilterDto=new VisitRecordFilterDto();
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	private Context mContext;
	/**
	 * Only valid right after fragFlag(), which reloads it from the selected tab.
	 */
	private TravelFragment currentFragment;
	public static final int ADD_VISIT_PLAN = 4098;
	public static final int SEARCH_LEAVE_CODE = 4099;
	public static final int DETAIL_CODE = 4100;//详情返回

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	/**
	 * Description : 不保存界面状态
	 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void injectView() {

	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_travel);
		showRightImageView();//显示右侧添加按钮
		rightImageView = (getRightImageView());
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();
		rightAlignImageView = (getRightAlignImageView());
		rightAlignImageView.setBackgroundResource(R.drawable.shaixuan_white);

		setXListUpdateBottom(this);
		// Builds a first bottom view before the fragments exist; updateBottom at the end of init
		// rebuilds it from the selected fragment's real type.
		setBottomView(0);
		// Splits the screen width into 2 column items, one per tab.
		setItemWidth(ActivityUtils.getWidth(this), 2);
		initFragment();
		// Column ids 0 and 1 line up with the flag arguments given in initFragment.
		initColumnData();
		setChangelView();
		// Must follow initFragment, because fragFlag needs a current fragment to read the type
		// from.
		updateBottom();
		
	}

	/**
	 * Description : 开启事件监听
	 */
	@Override
	public void setListener() {
		// 头部添加监听
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TravelActivity.class);
				// A RESULT_OK from this screen selects tab 0 and reloads it.
				startActivityForResult(intent, ADD_VISIT_PLAN);
			}
		});
		// 头部筛选按钮添加监听
		rightAlignImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TravelRecordFilterActivity.class);
				// Passes the current filter so the filter screen opens with it filled in.
				intent.putExtra("visitRecord", vrFilterDto);
				startActivityForResult(intent, SEARCH_LEAVE_CODE);
			}
		});
	}
	/**
	 * Description : 初始化两个Fragment
	 */
	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle data = new Bundle();
		data.putInt("flag", 0);
		TravelFragment newfragment = new TravelFragment();
		newfragment.setArguments(data);
		// Each fragment calls visibilityBottom on this activity to show or hide the bottom bar.
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);

		Bundle data1 = new Bundle();
		data1.putInt("flag", 1);
		TravelFragment newfragment1 = new TravelFragment();
		newfragment1.setArguments(data1);
		newfragment1.setXListVisibilityBottom(this);
		fragments.add(newfragment1);

		setFragment(fragments);
	}

	/**
	 * 初始化标题
	 */
	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("我发起的");
		newsClassify.add(classify);

		NewsClassify classify1 = new NewsClassify();
		classify1.setId(1);
		classify1.setTitle("我审批的");
		newsClassify.add(classify1);
		setColumnData(newsClassify);
	}

	/**
	 * 设置底部布局，type为1时按钮为“显示已完成”，否则为“隐藏已完成”
	 */
	private void setBottomView(int type) {
		LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = mInflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView.findViewById(R.id.btn_bottom);
		// Only type 1 gives "显示已完成"; 0, 2 and any other value give "隐藏已完成".
		if (type == 1) {
			btn_bottom.setText("显示已完成");
		} else {
			btn_bottom.setText("隐藏已完成");
		}

		btn_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Reads the tab and type at click time. Only on tab 1 is the type switched: 1
				// becomes 2 and 2 becomes 1, and any other value is left as it is. For example,
				// type 1 becomes 2 and the fragment is reloaded with setKeyword(vrFilterDto, 1,
				// 2).
				int flag = fragFlag();
				int type = currentFragment.getType(flag);
				if (flag == 1) {
					if (type == 1) {
						type = 2;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 2) {
						type = 1;
						btn_bottom.setText("显示已完成");
					}
				}
				currentFragment.setKeyword(vrFilterDto, flag, type);
			}
		});
		// A new view is inflated and set on every call, so each updateBottom replaces the previous
		// button.
		setBottomLayout(popupView);
	}

	/**
	 * 根据Fragment刷新底部布局
	 */
	@Override
	public void updateBottom() {
		int flag = fragFlag();
		int type = currentFragment.getType(flag);
		setBottomView(type);
		// The bottom bar is hidden on tab 0 and shown on any other tab.
		if (flag == 0) {
			setVisibilityBottomLayout(View.GONE);
		} else {
			setVisibilityBottomLayout(View.VISIBLE);
		}
	}

	/**
	 * Description : 当前选中的Fragment标志
	 * @return
	 */
	private int fragFlag() {
		// The cast holds because initFragment adds only TravelFragment pages.
		currentFragment = (TravelFragment) getCurrentFragment();
		int flag = getSelectIndex();
		return flag;
	}

	/**
	 * Description : 接收其他界面结果，进行相应操作
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// RESULT_OK is -1 in Android, so a detail result of 1 is a separate case from the
		// RESULT_OK detail branch below. Either of these cases moves to tab 0.
		if ((requestCode == ADD_VISIT_PLAN && resultCode == RESULT_OK)||(requestCode == DETAIL_CODE && resultCode == 1)) {//新增保存和详情销毁，都回到我发起的模块
			//默认选中 我发起的
			setCurrentSelect(0);
			// Runs after setCurrentSelect so that currentFragment is the newly selected tab.
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			// Reloads with a null filter. The stored vrFilterDto is left unchanged.
			currentFragment.setKeyword(null, flag, type);
		} else if (requestCode == SEARCH_LEAVE_CODE && resultCode == RESULT_OK) {
			// Takes the filter object built by the filter screen's setData.
			vrFilterDto=(VisitRecordFilterDto)data.getSerializableExtra("visitRecord");
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			currentFragment.setKeyword(vrFilterDto, flag, type);
		}else if (requestCode == DETAIL_CODE && resultCode == RESULT_OK) {//从我审批的详情返回进入我审批的模块
			//默认选中 我审批的
			setCurrentSelect(1);
			// A detail RESULT_OK moves to tab 1 and reloads it with the stored filter.
			int flag = fragFlag();
			int type = currentFragment.getType(flag);
			currentFragment.setKeyword(vrFilterDto, flag, type);
		} 
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// Analytics are reported before super.onPause, and before super.onResume in onResume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	@Override
	public void visibilityBottom(int visibility) {
		// Passes the fragment's View visibility constant straight to the bottom layout.
		setVisibilityBottomLayout(visibility);
	}

}
