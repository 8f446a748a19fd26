/*
 * Hosts the visit module's three pages in a pager that does not swipe. Tabs switch the pages, and
 * a right-hand title button is shown only on the plan-management page. The first two pages report
 * back through the two callback interfaces, asking for a page switch or passing the date now
 * managed. Results of screens started here arrive in onActivityResult: the temporary-customer pick
 * is handled locally and starts a temporary visit, every other result is forwarded to the attached
 * pages, and a successful sign or temporary visit also reloads the plan-management data.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentPagerAdapter;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.NoScrollViewPager;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularvisit.fragment.PlanManagementFragment;
import cn.mellerex.waiqin.android.modularvisit.fragment.PlanVisitFragment;
import cn.mellerex.waiqin.android.modularvisit.fragment.PlanVisitRecordFragment;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拜访主界面：今日拜访、计划管理、拜访记录三页。各页以本界面启动其他界面，结果回到本界面后转给各页。
 */
public class VisitMainActivity extends ImageTitleActivity implements PlanVisitFragment.PlanVisitFragmentCall,
		PlanManagementFragment.PlanManageFragmentCall {

	/** 今日拜访页"添加临时拜访"选客户的请求码 */
	public static final int CHOOSE_TEMP_CUSTOMER = 4097;
	/** 计划管理页新增计划的请求码 */
	public static final int ADD_PLAN = 4098;
	/** 今日拜访页签到、签退的请求码 */
	public static final int SIGN_VISIT = 4100;
	/** 临时拜访的请求码（记录页收到 RESULT_OK 后刷新） */
	public static final int TEMP_VISIT = 4101;

	private NoScrollViewPager viewPager;
	/**
	 * Tab i drives page i; init adds the pages to fragments in the same order.
	 */
	private TextView[] tabs = new TextView[3];
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private PlanVisitFragment planVisitFragment;
	private PlanManagementFragment planManagementFragment;
	private PlanVisitRecordFragment planVisitRecordFragment;
	private TextView rightTextView;
	/**
	 * The labels start as the standard visit and customer words; init replaces them with the terms
	 * stored at login when those are present.
	 */
	private String action_typle = "拜访";
	private String name_typle = "客户";
	/** 计划管理页当前日期，新增计划用 */
	private String manageDate;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_visit_main);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		viewPager = (NoScrollViewPager) findViewById(R.id.visit_main_viewpager);
		tabs[0] = (TextView) findViewById(R.id.visit_main_tab1);
		tabs[1] = (TextView) findViewById(R.id.visit_main_tab2);
		tabs[2] = (TextView) findViewById(R.id.visit_main_tab3);
	}

	@Override
	public void init() {
		// Copies the stored session id into the shared URL holder before any page makes a request.
		URLs.jsessionId = LoginInfo.getSessionId(this);
		action_typle = LoginInfo.getCusAction(getApplicationContext());
		if (StringUtils.isEmpty(action_typle)) {
			action_typle = "拜访";
		}
		name_typle = LoginInfo.getCusObject(getApplicationContext());
		if (StringUtils.isEmpty(name_typle)) {
			name_typle = "客户";
		}
		setTitle(name_typle + action_typle);
		// The tab labels reuse the action word, so a custom action term also renames the first and
		// third tabs.
		tabs[0].setText("今日" + action_typle);
		tabs[1].setText("计划管理");
		tabs[2].setText(action_typle + "记录");
		rightTextView = getRightTextView();
		rightTextView.setText("新增");

		planVisitFragment = new PlanVisitFragment();
		// Callbacks are set here on the new instances and again in PageAdapter.instantiateItem,
		// which may hand back restored instances instead.
		planVisitFragment.setCallback(this);
		planManagementFragment = new PlanManagementFragment();
		planManagementFragment.setCallback(this);
		planVisitRecordFragment = new PlanVisitRecordFragment();
		fragments.add(planVisitFragment);
		fragments.add(planManagementFragment);
		fragments.add(planVisitRecordFragment);
		viewPager.setAdapter(new PageAdapter(getSupportFragmentManager()));
		// A limit of 2 with three pages keeps every page alive whichever one is shown, so all of
		// them normally stay added and receive forwarded results.
		viewPager.setOffscreenPageLimit(2);
		// Starting on page 0 also hides the add button, because switchContent shows it only for
		// page 1.
		switchContent(0);
	}

	@Override
	public void setListener() {
		for (int i = 0; i < tabs.length; i++) {
			// Copied into a final local so each listener keeps its own index.
			final int position = i;
			tabs[i].setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					switchContent(position);
				}
			});
		}
		rightTextView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(VisitMainActivity.this, AddVisitPlanActivity.class);
				intent.putExtra("TYPLE", 1);
				// manageDate stays null until the plan-management page has called setDate.
				intent.putExtra("visitDate", manageDate);
				startActivityForResult(intent, ADD_PLAN);
			}
		});
	}

	private void switchContent(int position) {
		// Passing false switches pages without the scroll animation.
		viewPager.setCurrentItem(position, false);
		for (int i = 0; i < tabs.length; i++) {
			tabs[i].setSelected(i == position);
		}
		// 新增计划只在计划管理页
		if (position == 1) {
			showRightTextView();
		} else {
			hideRightTextView();
		}
	}

	@Override
	public void selectedPageFromPlanVisitFragment(int planVisit) {
		switchContent(planVisit);
	}

	@Override
	public void setDate(String date) {
		manageDate = date;
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// 今日拜访页选好客户后，开始临时拜访
		if (requestCode == CHOOSE_TEMP_CUSTOMER) {
			if (resultCode == RESULT_OK && data != null) {
				List<CustomersDto> customers = (List<CustomersDto>) data.getSerializableExtra("customerList");
				// 扫码选客户时只回二维码内容 result，由临时拜访界面解析
				String result = data.getStringExtra("result");
				// && binds tighter than ||, so this reads as a non-empty customer list or any
				// non-null scan result.
				if (customers != null && customers.size() > 0 || result != null) {
					Intent intent = new Intent(this, AddTemporaryPlanActivity.class);
					intent.putExtra("customerList", (Serializable) customers);
					intent.putExtra("result", result);
					startActivityForResult(intent, TEMP_VISIT);
				}
			}
			// Returning here keeps the pages from also seeing this request code.
			return;
		}
		// 各页以本界面启动的界面，结果交给各页按请求码处理
		for (Fragment fragment : fragments) {
			// Pages not yet attached are skipped, since they cannot handle a result.
			if (fragment.isAdded()) {
				fragment.onActivityResult(requestCode, resultCode, data);
			}
		}
		// 签到、签退或临时拜访成功后，计划管理页的已执行数随之更新
		if (resultCode == RESULT_OK && (requestCode == SIGN_VISIT || requestCode == TEMP_VISIT)
				&& planManagementFragment.isAdded()) {
			planManagementFragment.threadInitData();
		}
	}

	class PageAdapter extends FragmentPagerAdapter {

		PageAdapter(FragmentManager fm) {
			super(fm);
		}

		@Override
		public Fragment getItem(int position) {
			return fragments.get(position);
		}

		@Override
		public Object instantiateItem(ViewGroup container, int position) {
			// FragmentManager may return a fragment restored from saved state instead of calling
			// getItem, so the list entry and the typed fields are replaced with what it returns
			// and the callbacks are attached again. Without this, results and callbacks would go
			// to instances that are not on screen.
			Fragment fragment = (Fragment) super.instantiateItem(container, position);
			fragments.set(position, fragment);
			if (fragment instanceof PlanVisitFragment) {
				planVisitFragment = (PlanVisitFragment) fragment;
				planVisitFragment.setCallback(VisitMainActivity.this);
			} else if (fragment instanceof PlanManagementFragment) {
				planManagementFragment = (PlanManagementFragment) fragment;
				planManagementFragment.setCallback(VisitMainActivity.this);
			} else if (fragment instanceof PlanVisitRecordFragment) {
				planVisitRecordFragment = (PlanVisitRecordFragment) fragment;
			}
			return fragment;
		}

		@Override
		public int getCount() {
			// Always 3, since init adds three pages and instantiateItem only replaces entries.
			return fragments.size();
		}
	}
}
