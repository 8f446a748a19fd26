/*
 * Tab container for sales management: it reads the login visit type, builds five icon-only tabs
 * that each launch a list activity carrying a "type" extra, and swaps icons to highlight the
 * selected tab while logging a tab event. The visit type only decides which type the first tab
 * gets or whether it appears. It also makes sure the drafts picture directory exists.
 */
package cn.mellerex.sales.view;

import android.app.TabActivity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TabHost;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import com.umeng.analytics.MobclickAgent;

import java.io.File;

/**
 * 销售管理
 */

public class SalesTypeActivity extends TabActivity {
	private ImageView img1;
	private ImageView img2;
	private ImageView img3;
	private ImageView img4;
	private ImageView img5;
	private View view1;
	private View view2;
	private View view3;
	private View view4;
	private View view5;
	/**
	 * Default "1" is replaced from LoginInfo in onCreate; if that lookup throws, the activity
	 * finishes before any tab is built.
	 */
	private String visitType = "1";
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.sales_type);
		try {
			visitType = LoginInfo.getVisitType(SalesTypeActivity.this);
		} catch (Exception e) {
			e.printStackTrace();
			finish();
			return;
		}
		initControls();
	}

	/**
	 * Every indicator inflates the same label layout and differs only in its image; a drawable
	 * ending in 2 marks the selected tab and 1 the others, and tab01 starts highlighted.
	 */
	private void initControls() {

		TabHost tabHost = getTabHost();
		// 巡查巡防
		view1 = LayoutInflater.from(this).inflate(
				R.layout.cus_hometabs_label, null);
		img1 = (ImageView) view1.findViewById(R.id.img);
		img1.setImageResource(R.drawable.menu_patrolvisit2);
		// 网点管理
		view2 = LayoutInflater.from(this).inflate(
				R.layout.cus_hometabs_label, null);
		img2 = (ImageView) view2.findViewById(R.id.img);
		img2.setImageResource(R.drawable.menu_sitemanagement1);
		// 网点标注
		view3 = LayoutInflater.from(this).inflate(
				R.layout.cus_hometabs_label, null);
		img3 = (ImageView) view3.findViewById(R.id.img);
		img3.setImageResource(R.drawable.menu_sitnote1);
		// 销量上报
		view4 = LayoutInflater.from(this).inflate(
				R.layout.cus_hometabs_label, null);
		img4 = (ImageView) view4.findViewById(R.id.img);
		img4.setImageResource(R.drawable.menu_salesreport1);
		// 竞品分析
		view5 = LayoutInflater.from(this).inflate(
				R.layout.cus_hometabs_label, null);
		img5 = (ImageView) view5.findViewById(R.id.img);
		img5.setImageResource(R.drawable.menu_analyse1);
		
		
		// Visit type "1" opens the first tab with type "1" and "2" with type "6"; any other value
		// adds no tab01, so index 0 becomes tab02.
		if (visitType.equals("1")) {
			tabHost.addTab(tabHost
					.newTabSpec("tab01")
					.setIndicator(view1)
					.setContent(TabContent(SalesListActivity.class, "1")));
		}else if(visitType.equals("2")){
			tabHost.addTab(tabHost
					.newTabSpec("tab01")
					.setIndicator(view1)
					.setContent(TabContent(SalesListActivity.class, "6")));
		}
		// These four tabs are always added; their type values do not follow tab order, so each
		// string must stay with its activity.
		tabHost.addTab(tabHost
				.newTabSpec("tab02")
				.setIndicator(view2)
				.setContent(TabContent(OutlestList.class, "2")));
		tabHost.addTab(tabHost
				.newTabSpec("tab03")
				.setIndicator(view3)
				.setContent(TabContent(SalesListActivity.class, "5")));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab04")
				.setIndicator(view4)
				.setContent(TabContent(ProductListActivity.class, "3")));
		
		tabHost.addTab(tabHost
				.newTabSpec("tab05")
				.setIndicator(view5)
				.setContent(TabContent(SalesListActivity.class, "4")));
		
		// Each branch resets all five icons, so adding a tab means adding a branch and an image
		// line to every existing branch.
		tabHost.setOnTabChangedListener(new TabHost.OnTabChangeListener() {

			@Override
			public void onTabChanged(String tabId) {
				if (tabId.equals("tab01")) {
					MobclickAgent.onEvent(SalesTypeActivity.this, "sales_xunchaxunfang_tab", "销售管理-巡查巡防tab");
					img1.setImageResource(R.drawable.menu_patrolvisit2);
					img2.setImageResource(R.drawable.menu_sitemanagement1);
					img3.setImageResource(R.drawable.menu_sitnote1);
					img4.setImageResource(R.drawable.menu_salesreport1);
					img5.setImageResource(R.drawable.menu_analyse1);
				} else if (tabId.equals("tab02")) {
					MobclickAgent.onEvent(SalesTypeActivity.this, "sales_wangdianguanli_tab", "销售管理-网点管理tab");
					img1.setImageResource(R.drawable.menu_patrolvisit1);
					img2.setImageResource(R.drawable.menu_sitemanagement2);
					img3.setImageResource(R.drawable.menu_sitnote1);
					img4.setImageResource(R.drawable.menu_salesreport1);
					img5.setImageResource(R.drawable.menu_analyse1);
				} else if (tabId.equals("tab03")) {
					MobclickAgent.onEvent(SalesTypeActivity.this, "sales_wangdianbiaozhu_tab", "销售管理-网点标注tab");
					img1.setImageResource(R.drawable.menu_patrolvisit1);
					img2.setImageResource(R.drawable.menu_sitemanagement1);
					img3.setImageResource(R.drawable.menu_sitnote2);
					img4.setImageResource(R.drawable.menu_salesreport1);
					img5.setImageResource(R.drawable.menu_analyse1);
				}else if (tabId.equals("tab04")) {
					MobclickAgent.onEvent(SalesTypeActivity.this, "sales_xiaolangshangbao_tab", "销售管理-销量上报tab");
					img1.setImageResource(R.drawable.menu_patrolvisit1);
					img2.setImageResource(R.drawable.menu_sitemanagement1);
					img3.setImageResource(R.drawable.menu_sitnote1);
					img4.setImageResource(R.drawable.menu_salesreport2);
					img5.setImageResource(R.drawable.menu_analyse1);
				}else if (tabId.equals("tab05")) {
					MobclickAgent.onEvent(SalesTypeActivity.this, "sales_jingpinfenxi_tab", "销售管理-竞品分析tab");
					img1.setImageResource(R.drawable.menu_patrolvisit1);
					img2.setImageResource(R.drawable.menu_sitemanagement1);
					img3.setImageResource(R.drawable.menu_sitnote1);
					img4.setImageResource(R.drawable.menu_salesreport1);
					img5.setImageResource(R.drawable.menu_analyse2);
				}

			}
		});

		tabHost.setCurrentTab(0);

		// Creates the drafts picture directory and any missing parent folders when absent.
		File file = new File(Constant.PicDraftsDir);
		if (!file.exists()) {
			file.mkdirs();
		}
	}

	/**
	 * 构建标签页内容的Intent，并带上类型参数
	 */
	public Intent TabContent(Class<?> clss, String type) {
		// The same activity class can back several tabs with different types, e.g.
		// SalesListActivity with "1", "5" and "4".
		Intent intent = new Intent(this, clss);
		intent.putExtra("type", type);
		return intent;
	}

	
	@Override
	public void onPause() {
		// Reports the pause and resume of this tab container to analytics under the class name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
		}
	
}
