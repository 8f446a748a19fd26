/*
 * Keyword search over fire inspection records. The base search activity asks newFragment for a
 * list fragment and sends each keyword to it through searchData. The notice_Type extra picks the
 * fragment's flag: types 1 and 2 map to flag 0, and types 4 and 5 map to flag 1.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.os.Bundle;

import cn.mellerex.common.library.activity.BasicSearchActivity;
import cn.mellerex.common.library.fragment.XListviewFragment;

/**
 * 检查记录的搜索Activity
 */
public class FireInspectionSearchActivity extends BasicSearchActivity {
	
	private int notice_Type;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void searchData(String keyword) {
		// The check is needed because newFragment returns null for any type outside 1, 2, 4 and 5.
		if(getThisXListFragment()!=null) {
			((FireInspectionFragment)getThisXListFragment()).searchByKeyword(keyword);
		}	
	}

	@Override
	public XListviewFragment newFragment() {
		// A missing extra gives -1, which falls to the default branch and yields no fragment.
		notice_Type = getIntent().getIntExtra("notice_Type", -1);
		Bundle data = new Bundle();
		FireInspectionFragment newfragment = new FireInspectionFragment();	
		switch(notice_Type){
		case 1:
			data.putInt("flag", 0);
			break;
		case 2:
			data.putInt("flag", 0);
			break;
		case 4:
			data.putInt("flag", 1);
			break;
		case 5:
			data.putInt("flag", 1);
			break;
		default:
			return null;
		}
		// The type goes in as a string, for example 5 becomes "5", alongside isSearch true.
		data.putString("type", ""+notice_Type);
		data.putBoolean("isSearch", true);
		newfragment.setArguments(data);
		return newfragment;
	}

	@Override
	public String newSearchEditTextHintString() {
		return "单位名称/联系人/手机号";
	}
}
