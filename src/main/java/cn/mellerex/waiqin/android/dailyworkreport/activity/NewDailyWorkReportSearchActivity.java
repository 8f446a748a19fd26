/*
 * Search screen for work reports that reuses NewDailyWorkReportFragment in search mode. The list
 * it searches comes from the "notice_Type" extra, and the base search activity hands each typed
 * keyword to searchData, which forwards it to that fragment.
 */
package cn.mellerex.waiqin.android.dailyworkreport.activity;

import android.os.Bundle;

import cn.mellerex.common.library.activity.BasicSearchActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.waiqin.android.dailyworkreport.fragment.NewDailyWorkReportFragment;

import io.cloudins.wedjat.UmsAgent;

/**
 * 工作汇报搜索
 * */
public class NewDailyWorkReportSearchActivity extends BasicSearchActivity {

	private int notice_Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}

	/**
	 * The cast relies on newFragment having built a NewDailyWorkReportFragment.
	 */
	@Override
	public void searchData(String value) {
		((NewDailyWorkReportFragment) getThisXListFragment()).searchByKeyword(value);
	}

	@Override
	public XListviewFragment newFragment() {
		// The caller sends the tab index plus one, so only 1..3 are valid. A missing extra reads
		// as -1, and any other value falls to default, which returns null and creates no fragment.
		notice_Type = getIntent().getIntExtra("notice_Type", -1);
		Bundle data = new Bundle();
		NewDailyWorkReportFragment newfragment = new NewDailyWorkReportFragment();
		switch(notice_Type) {
		case 1:
			data.putInt("flag", 1);
			break;
		case 2:
			data.putInt("flag", 2);
			break;
		case 3:
			data.putInt("flag", 3);
			break;
		default:
			return null;
			
		}
		// Set for every valid type so the fragment runs as a search list rather than a tab list.
		data.putBoolean("isSearch", true);
		newfragment.setArguments(data);
		return newfragment;
	}

	@Override
	public String newSearchEditTextHintString() {
		return "输入人名或内容搜索";
	}
	
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
		UmsAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
		UmsAgent.onPause(this);
	}
	
	
}
