/*
 * Hosts the contact picker as a tab host, switched by a radio group rather than the tab widget. It
 * has tabs for all contacts, for contacts by department and, for list types 1 and 2, for the
 * contacts already selected. It reads the list type, a rightConfig string and an initial selection
 * from the launching intent. The list type goes to every tab, but the initial selection goes only
 * to the all-contacts tab. A tab ends the pick by sending a FinishSelectContact broadcast with the
 * chosen contacts; the receiver passes them through a handler that sets them as the result and
 * finishes, and finish unregisters the receiver.
 */
package cn.mellerex.libcontact;

import android.app.TabActivity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.TabHost;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;

public class MainTabActivity extends TabActivity {
	/**
	 * Tab tags, also used as indicator text; the radio listener finds tabs by these tags.
	 */
	private static final String TAB_ALL = "TabAll";
	private static final String TAB_DEPT = "TabDept";
	private static final String TAB_LAST = "TabLast";
	private static final String TAB_SELECTED = "TabSelected";
	/**
	 * Public keys: the broadcast action this activity listens for, plus the extra names for the
	 * list type and the contact list, used both on the incoming intent and on the intents given to
	 * the tabs.
	 */
	public static final String mFinishSelectContact = "FinishSelectContact";
	public static final String ListType = "ListType";
	public static final String SelectedContactList = "SelectedContactList";

	private TabHost mTabHost;
	/**
	 * Static so that showTab can switch tabs from other classes; it holds the radio group of the
	 * most recently created instance.
	 */
	private static RadioGroup mainbtGroup;
	private int mListType = 0;
	/**
	 * Static copy of the rightConfig extra, never null after onCreate; each new instance replaces
	 * it.
	 */
	public static String rightConfig = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.main_tab_activity);

		// 获取Intent对象
		Intent intent = getIntent();
		mListType = intent.getIntExtra(ListType, 0);
		rightConfig = intent.getStringExtra("rightConfig");	//权限
		if (rightConfig == null) {
			rightConfig = "";
		}
		ArrayList<Contact> selectedContactList = intent.getParcelableArrayListExtra(SelectedContactList);
		initControls(selectedContactList);
		
		// 注册接收确定事件广播
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(mFinishSelectContact);
		// From API 33 the receiver is registered as not exported, so broadcasts sent by other apps
		// are not delivered to it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(selectContactReceiver, intentFilter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(selectContactReceiver, intentFilter);
		}
	}
	
	// 接收确定事件广播,然后跳到主界面，实现确定操作
	private BroadcastReceiver selectContactReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			ArrayList<Contact> tmpContactList = intent.getParcelableArrayListExtra(SelectedContactList);
			Message msg = new Message();
			msg.obj = tmpContactList;
			mHandler.sendMessage(msg);
		}
	};
	
	/**
	 * Ignores msg.what, so every message it gets must carry the contact list in obj. setResult
	 * returns the launching intent with the list added to its extras, so the caller also gets its
	 * own extras back.
	 */
	private Handler mHandler = new Handler() {
		public void handleMessage(Message msg) {
			ArrayList<Contact> tmpContactList = (ArrayList<Contact>) msg.obj;
			Bundle bundle = new Bundle();
			bundle.putParcelableArrayList(SelectedContactList, tmpContactList); // 发送数据
			setResult(RESULT_OK, getIntent().putExtras(bundle)); // 返回结果
			finish();
		}
	};
	
	@Override
	public void finish() {
		// Pairs with the registration in onCreate; the receiver stays registered until this finish
		// runs.
		unregisterReceiver(selectContactReceiver);
		super.finish();
		Log.d("finish", "finish()");
	}

	private void initControls(ArrayList<Contact> selectedContactList) {
		mTabHost = getTabHost();

		TabHost.TabSpec ts1 = mTabHost.newTabSpec(TAB_ALL).setIndicator(TAB_ALL);
		Intent intent1 = new Intent(this, ContactAllActivity.class);
		intent1.putExtra(ListType, mListType);
		intent1.putParcelableArrayListExtra(SelectedContactList, selectedContactList);
		ts1.setContent(intent1);
		mTabHost.addTab(ts1);

		TabHost.TabSpec ts2 = mTabHost.newTabSpec(TAB_DEPT).setIndicator(TAB_DEPT);
		Intent intent2 = new Intent(this, ContactDeptActivity.class);
		intent2.putExtra(ListType, mListType);
		ts2.setContent(intent2);
		mTabHost.addTab(ts2);
		
		// Only list types 1 and 2 get the selected-contacts tab; for any other type its radio
		// button is hidden, so that tab can't be chosen.
		if (mListType == 2 || mListType == 1) {
			TabHost.TabSpec ts3 = mTabHost.newTabSpec(TAB_SELECTED).setIndicator(TAB_SELECTED);
			Intent intent3 = new Intent(this, ContactSelectedActivity.class);
			intent3.putExtra(ListType, mListType);
			ts3.setContent(intent3);
			mTabHost.addTab(ts3);
		} else {
			RadioButton rbSelected = (RadioButton) findViewById(R.id.rbSelected);
			rbSelected.setVisibility(View.GONE);
		}

		mainbtGroup = (RadioGroup) this.findViewById(R.id.main_radio);
		// Matches the first tab, which the tab host shows by default; it is checked before the
		// listener is attached, so no analytics event fires for it.
		mainbtGroup.check(R.id.rbAll);

		mainbtGroup.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				if (checkedId == R.id.rbAll) {
					MobclickAgent.onEvent(MainTabActivity.this, "contact_list_all_tab", "通讯录列表——全部tab");// 名称，备注
					mTabHost.setCurrentTabByTag(TAB_ALL);
				} else if (checkedId == R.id.rbDept) {
					MobclickAgent.onEvent(MainTabActivity.this, "contact_list_dept_tab", "通讯录列表——按部门tab");// 名称，备注
					mTabHost.setCurrentTabByTag(TAB_DEPT);
				} else if (checkedId == R.id.rbSelected) {
					MobclickAgent.onEvent(MainTabActivity.this, "contact_list_selected_tab", "通讯录列表——已选tab");// 名称，备注
					mTabHost.setCurrentTabByTag(TAB_SELECTED);
				}
			}
		});
	}

	/**
	 * Checking a button fires the listener set in initControls, which switches the tab. This needs
	 * an instance to have run onCreate first, because mainbtGroup is only set there.
	 */
	public static void showTab(int id) {
		mainbtGroup.check(id);
	}
	
	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}
}
