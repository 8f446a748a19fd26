/*
 * Hosts two tabs: patrol lines in NFCPatrolLineFragment and past records in
 * NFCPastRecordsFragment, with tab titles built from the configured action word. injectView reads
 * the object and action words from LoginInfo. init then builds the tabs, sets
 * NFCChooseActivity.type to 2 and registers a broadcast receiver, and onDestroy resets type to 0
 * and unregisters the receiver. When NFCLineDetailActivity's broadcast arrives, both fragments get
 * an onActivityResult call.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.widget.TextView;

import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingInventoryDto;
import cn.mellerex.waiqin.android.modular.nfcpatrol.fragment.NFCPastRecordsFragment;
import cn.mellerex.waiqin.android.modular.nfcpatrol.fragment.NFCPatrolLineFragment;
import cn.mellerex.waiqin.android.workassistcommon.activity.BaseSwitchpopupActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.NFCChooseActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * NFC巡检界面
 */
public class NFCPatrolMainActivity extends BaseSwitchpopupActivity
{
	private List<String> titleStrings = new ArrayList<String>();
	private List<Fragment> fragments = new ArrayList<Fragment>();
	private FragmentActivity context;
	private TextView rightTextView;

	private  NFCPatrolLineFragment plFragment;
	
	private  NFCPastRecordsFragment prFragment;
	public String name_typle = "客户";
	public String action_typle = "拜访";

	// 当前选中的标签页序号
	private int sign = 0;

	public static final int SIGN_IN_OFF = 4098;

	private VisitingInventoryDto visitingInventoryDto;

	//用于刷新与变化检测相应的广播。
	private MyBroadcastReceiver myBroadcastReceiver;
	@Override
	protected void onCreate( Bundle savedInstanceState )
	{
		super.onCreate( savedInstanceState );
		context = this;
		// 读取自定义的对象与动作名称
		injectView();
		// injectView must run first, because init builds the tab titles from action_typle.
		init();
		// 设置相应事件监听
		setListener();
		setDialog( false );
	}

	@Override
	public void setTitleOnclick( int index )
	{
		// Index 0 is the lines tab and 1 the history tab, in the order the titles were added; any
		// other index leaves sign unchanged.
		switch ( index )
		{
		case 0:
			sign = 0;
			hideRightTextView();
			break;
		case 1:
			sign = 1;
			hideRightTextView();
			break;
		}

	}

	@Override
	public void init()
	{
		// Stays 2 while this screen exists; onDestroy sets it back to 0.
		NFCChooseActivity.type = 2;
		rightTextView = getRightTextView();
		hideRightTextView();
		hideRightAlignImageView();

		titleStrings.add( " 按线路" + action_typle + " " );
		titleStrings.add( "历史" + action_typle + "线路" );
		addTitle( titleStrings );
		plFragment = new NFCPatrolLineFragment();
		prFragment = new NFCPastRecordsFragment();
		fragments.add( plFragment );
		fragments.add( prFragment );
		// The fragments are added in the same order as the titles, so entry i of each list belongs
		// to the same tab.
		addFragments( fragments );

		initview();

		// 注册广播
		myBroadcastReceiver = new MyBroadcastReceiver();
		IntentFilter intentFilter = new IntentFilter();
		// The same action NFCLineDetailActivity registers for, so a single broadcast reaches both
		// screens.
		intentFilter.addAction( NFCLineDetailActivity.class.getName() );
		registerReceiver( myBroadcastReceiver, intentFilter );

	}

	@Override
	public void injectView()
	{
		name_typle = LoginInfo.getCusObject( getApplicationContext() );
		if ( StringUtils.isEmpty( name_typle ) )
		{
			name_typle = "客户";
		}
		action_typle = LoginInfo.getCusAction( getApplicationContext() );
		if ( StringUtils.isEmpty( action_typle ) )
		{
			action_typle = "拜访";
		}
	}

	@Override
	public void setListener()
	{

	}

	/**
	 * 广播接收器
	 */
	public class MyBroadcastReceiver extends BroadcastReceiver
	{
		@Override
		public void onReceive( Context context, Intent intent )
		{
			if ( intent.getAction().equals( NFCLineDetailActivity.class.getName() ) )
			{
				// Passes RESULT_OK as the request code and MY_RESULT_OK (1) as the result code,
				// with null data.
				plFragment.onActivityResult(RESULT_OK, NFCLineDetailActivity.MY_RESULT_OK, null);
				prFragment.onActivityResult(RESULT_OK, NFCLineDetailActivity.MY_RESULT_OK, null);
			}
		}
	}

	/**
	 * 销毁过程
	 */
	@Override
	protected void onDestroy()
	{
		// NFC模块退出时重置类型
		NFCChooseActivity.type = 0;
		
		// 注销广播
		if ( myBroadcastReceiver != null )
		{
			// Undoes the registration made in init.
			unregisterReceiver( myBroadcastReceiver );
		}

		super.onDestroy();
	}

}
