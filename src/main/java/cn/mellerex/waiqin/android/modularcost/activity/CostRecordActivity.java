/*
 * Hosts a two-tab list of cost reimbursement records, with one CostFragment per tab (argument
 * "flag" 0 and 1) titled by column data in the same order. The top-right icon opens CostActivity
 * to add a record, and the lower-right icon opens the filter screen with the current filter DTO.
 * Both results return through onActivityResult, which picks a tab and reloads the current fragment
 * through setKeyword. A bottom button toggles type 1 and 2 on tab 1 only and is hidden on tab 0.
 * fragFlag must run before currentFragment is read, since it reassigns that field from the
 * selected tab.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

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
 * @Description 外勤功能费用报销记录
 */
public class CostRecordActivity extends TopTitleScrollActivity implements
		TopTitleScrollActivity.XListUpdateBottom, CostFragment.XListVisibilityBottom {
	/**
	 * Request codes for startActivityForResult: ADD_VISIT_PLAN goes with CostActivity and
	 * SEARCH_LEAVE_CODE with the filter screen, while DETAIL_CODE is only matched in
	 * onActivityResult here.
	 */
	public static final int ADD_VISIT_PLAN = 0x1002;
	public static final int SEARCH_LEAVE_CODE = 0x1003;
	public static final int DETAIL_CODE = 0x1004;
	private Context mContext;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	/**
	 * Reassigned on every fragFlag call, so it points at the selected tab's fragment only right
	 * after that call.
	 */
	private CostFragment currentFragment;
	/**
	 * Filter criteria handed to the filter screen, replaced by its result and passed to setKeyword
	 * on reloads.
	 */
	private VisitRecordFilterDto vrFilterDto = new VisitRecordFilterDto();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		this.mContext = this;
		setTitle(R.string.modular_cost);
		showRightImageView(); // 显示当前Activity右上角图标
		rightImageView = getRightImageView();// 右上图标
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();// 显示当前Activity右下角图标
		rightAlignImageView = getRightAlignImageView();// 右下图标
		rightAlignImageView.setBackgroundResource(R.drawable.shaixuan_white);

		setXListUpdateBottom(this);
		// Builds the bottom bar with type 0 before any fragment exists; the updateBottom call at
		// the end rebuilds it with the real type.
		setBottomView(0);
		setItemWidth(ActivityUtils.getWidth(this), 2);// 设置标题栏显示几个
		initFragment();// fragment初始化
		initColumnData();
		setChangelView();
		// Must come after initFragment and setChangelView, because fragFlag reads the current
		// fragment and the selected index.
		updateBottom();
	}

	@Override
	public void setListener() {
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, CostActivity.class);
				startActivityForResult(intent, ADD_VISIT_PLAN);
			}
		});
		rightAlignImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext,
						CostRecordFilterActivity.class);
				intent.putExtra("visitRecord", vrFilterDto);
				startActivityForResult(intent, SEARCH_LEAVE_CODE);
			}
		});
	}

	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle data = new Bundle();
		// The flag tells each fragment which tab it serves; list order matches the column ids 0
		// and 1 set in initColumnData.
		data.putInt("flag", 0);
		CostFragment newfragment = new CostFragment();
		newfragment.setArguments(data);
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);

		Bundle data1 = new Bundle();
		data1.putInt("flag", 1);
		CostFragment newfragment1 = new CostFragment();
		newfragment1.setArguments(data1);
		newfragment1.setXListVisibilityBottom(this);
		fragments.add(newfragment1);
		setFragment(fragments);
	}

	/**
	 * 初始化栏目数据
	 */
	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify newsClassify0 = new NewsClassify();
		newsClassify0.setId(0);
		newsClassify0.setTitle("我发起的");
		newsClassify.add(newsClassify0);

		NewsClassify newsClassify1 = new NewsClassify();
		newsClassify1.setId(1);
		newsClassify1.setTitle("我审批的");
		newsClassify.add(newsClassify1);
		setColumnData(newsClassify);
	}

	/**
	 * 设置底部视图
	 * 
	 * @param type
	 */
	private void setBottomView(int type) {
		// A fresh view is inflated and set as the bottom layout on each call, so the label
		// reflects the type passed in: 1 gives "显示已完成", any other value "隐藏已完成".
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView
				.findViewById(R.id.btn_bottom);
		// 隐藏已完成按钮
		if (type == 1) {
			btn_bottom.setText("显示已完成");
		} else {
			btn_bottom.setText("隐藏已完成");
		}
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Tab and type are read again at click time, not taken from the type this view was
				// built with.
				int flag = fragFlag();// 获取fragment
				int type = currentFragment.getType(flag);// 获取类型
				// Only tab 1 toggles: type 1 becomes 2 and 2 becomes 1, other values stay; on tab
				// 0 the click just reloads with the same type.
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
		setBottomLayout(popupView);
	}

	@Override
	public void updateBottom() {

		// Registered as the XListUpdateBottom callback in init; rebuilds the button for the
		// current tab's type.
		int flag = fragFlag();// 获取fragment
		int type = currentFragment.getType(flag);// 获取类型
		setBottomView(type);
		System.out.println("flag=" + flag + ",type=" + type);

		// 判断是显示还是隐藏
		if (flag == 0) {
			setVisibilityBottomLayout(View.GONE);
		} else {
			setVisibilityBottomLayout(View.VISIBLE);
		}
	}

	private int fragFlag() {

		// The cast holds because initFragment adds only CostFragment instances.
		currentFragment = (CostFragment) getCurrentFragment();
		int flag = getSelectIndex();
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// && binds tighter than ||, so this branch is a successful add, or DETAIL_CODE returning
		// RESULT_FIRST_USER; both show tab 0 and reload without a filter.
		if (requestCode == ADD_VISIT_PLAN && resultCode == RESULT_OK
				|| requestCode == DETAIL_CODE && resultCode == RESULT_FIRST_USER) {
			// The tab switch must precede fragFlag so currentFragment is the newly selected one.
			setCurrentSelect(0);
			int flag = fragFlag();
			int type = currentFragment.getType(flag);// 获取类型
			currentFragment.setKeyword(null, flag, type);
		} else if (requestCode == SEARCH_LEAVE_CODE && resultCode == RESULT_OK) {
			// Stored so the next filter open starts from these criteria.
			vrFilterDto = (VisitRecordFilterDto) data
					.getSerializableExtra("visitRecord");
			int flag = fragFlag();
			int type = currentFragment.getType(flag);// 获取类型
			currentFragment.setKeyword(vrFilterDto, flag, type);
		} else if (requestCode == DETAIL_CODE && resultCode == RESULT_OK) {
			// DETAIL_CODE with RESULT_OK shows tab 1 and reloads with the stored filter.
			setCurrentSelect(1);
			int flag = fragFlag();
			int type = currentFragment.getType(flag);// 获取类型
			currentFragment.setKeyword(vrFilterDto, flag, type);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		// 友盟统计
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// 友盟统计
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	@Override
	public void visibilityBottom(int visibility) {
		setVisibilityBottomLayout(visibility);
	}

}
