/*
 * Hosts two tabs that both run CostListActivity, one with action "record" for applying for costs
 * and one with action "check" for approving them, so the list screen picks its mode from the
 * intent. Each tab uses an inflated label view whose icon is swapped on tab change to mark the
 * selected tab. Tab switches and the screen's visibility are reported to analytics.
 */
package cn.mellerex.costManage;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;

import com.umeng.analytics.MobclickAgent;

public class HomeMap extends TabActivity {
	String m_SessionId;
	View view1, view2;
	TextView text1, text2;
	ImageView img1, img2;

	/** Called when the activity is first created. */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.homemap);
		TabHost tabHost = getTabHost();
		
		// The starting icons mark the first tab as selected, matching the first tab added, which
		// the TabHost shows first.
		view2 = LayoutInflater.from(this).inflate(R.layout.hometabs_label, null);
		img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.menu_expenseapproval1);
		view1 = LayoutInflater.from(this).inflate(R.layout.hometabs_label,null);
		img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.menu_applycosts2);
		
		tabHost.addTab(tabHost.newTabSpec("tab01").setIndicator(view1).setContent(
					ApplyTabContent(CostListActivity.class)));
		tabHost.addTab(tabHost.newTabSpec("tab02").setIndicator(view2).setContent(
					CheckTabContent(CostListActivity.class)));
		// Each switch sets both icons, so the two tabs always show opposite selected states.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {
			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab01")) {
					MobclickAgent.onEvent(HomeMap.this, "cost_list_apply_tab", "费用申请-费用申请tab");
					img2.setImageResource(R.drawable.menu_expenseapproval1);
					img1.setImageResource(R.drawable.menu_applycosts2);
				} else if (tabId.equals("tab02")) {
					MobclickAgent.onEvent(HomeMap.this, "cost_list_check_tab", "差旅管理列表-费用审批tab");
					img2.setImageResource(R.drawable.menu_expenseapproval2);
					img1.setImageResource(R.drawable.menu_applycosts1);
				}
			}
		});
	}

	public Intent ApplyTabContent(Class<?> cls) {
		// 费用申请
		Intent intent = new Intent(this, cls);
		// Both tabs use CLEAR_TOP but a distinct action, and the action is what CostListActivity
		// reads to choose its mode.
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("record");
		return intent;
	}

	public Intent CheckTabContent(Class<?> cls) {
		// 费用审批
		Intent intent = new Intent(this, cls);
		intent.addFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
		intent.setAction("check");
		return intent;
	}

	@Override
	protected void onPause() {
		// umeng
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// umeng
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
}
