/*
 * Base screen that shows an XListView with pull-to-refresh and load-more turned on, plus a status
 * area above it. findXWidget looks up the views and wires two buttons, and initXWidget configures
 * the list, both during onCreate. Subclasses call setHintDisplay with one of the HINT constants to
 * switch the status area between loading, tip text, a no-network prompt and hidden. The tip text,
 * any custom empty view and extra header or footer views are supplied through the setters and take
 * effect on later hint changes.
 */
package cn.mellerex.common.library.activity;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IListViewThread;
import cn.mellerex.common.library.widget.XListView;

public abstract class XListViewActivity extends ImageTitleActivity implements IListViewThread
{
	protected XListView xlistview;
	private LinearLayout linearLoading;
	private LinearLayout ly_view;
	private LinearLayout common_layoutbottom_linearlayout;
	/**
	 * These values are the flags setHintDisplay accepts; note that NO_RESULT is 3 and NO_NETWORK
	 * is 4.
	 */
	protected final int HINT_LOADING = 0;// 加载中
	protected final int HINT_CLICK = 1;// 点击加载
	protected final int HINT_DISMISS = 2;// 不显示
	protected final int HINT_NO_NETWORK = 4;// 网络不给力
	protected final int HINT_NO_RESULT = 3;// 可执行查询
	/**
	 * Shown by the HINT_CLICK and HINT_NO_RESULT states; HINT_NO_NETWORK uses its own fixed text.
	 */
	private String textTip = "暂无数据";

	protected Activity mActivity;// 当前的 Activity
	protected Handler handler;// 消息机制
	private LinearLayout emptyLayout;
	protected RelativeLayout linearTop;
	private TextView textClickTip;
	private LinearLayout linearlayout_network;
	private Button btn_check_network;
	protected Button btn_again_load;

	@Override
	protected void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.xlistview_view);
		findXWidget();// 加载页面元素
		initXWidget();
	}

	private void findXWidget()
	{
		xlistview = (XListView) findViewById(R.id.xlistview);
		linearTop = (RelativeLayout) findViewById(R.id.xlistview_linearlayout_top);
		linearLoading = (LinearLayout) findViewById(R.id.xlistview_linearlayout_loading);
		textClickTip = (TextView) findViewById(R.id.xlistview_textview_click_tip);
		ly_view = (LinearLayout) findViewById(R.id.ly_view);
		common_layoutbottom_linearlayout = (LinearLayout)findViewById(R.id.common_layoutbottom_linearlayout);
		emptyLayout = (LinearLayout) findViewById(R.id.xlistview_linearlayout_emptyview);
		linearlayout_network = (LinearLayout) findViewById(R.id.linearlayout_network);
		btn_check_network = (Button) findViewById(R.id.btn_check_network);
		btn_again_load = (Button) findViewById(R.id.btn_again_load);
		btn_check_network.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				Intent intent;
				// Above API 10 the public wireless settings action is used; older systems get an
				// explicit intent to the Settings app's wireless screen.
				if (Build.VERSION.SDK_INT > 10)
				{// 判断手机系统的版本 即API大于10|就是3.0或以上版本
					intent = new Intent(android.provider.Settings.ACTION_WIRELESS_SETTINGS);
				}
				else
				{
					intent = new Intent();
					ComponentName component = new ComponentName("com.android.settings",
							"com.android.settings.WirelessSettings");
					intent.setComponent(component);
					intent.setAction("android.intent.action.VIEW");
				}
				startActivity(intent);
			}
		});
		// deleteImageView is inherited; clicking it resets the search screen to an empty no-result
		// state and reopens typing.
		deleteImageView.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				// The tip is cleared before the state change so HINT_NO_RESULT shows empty text
				// rather than the old tip.
				setTextClickTip("");
				setHintDisplay(HINT_NO_RESULT);
				EditText et = getSearchEditText();
				et.setText("");
				et.requestFocus();
				InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
				// 2 is InputMethodManager.SHOW_FORCED, so the keyboard opens even though focus
				// came from code.
				imm.showSoftInput(et, 2);
			}
		});
	}

	/**
	 * 加载xwidget属性
	 */
	private void initXWidget()
	{
		xlistview.setPullRefreshEnable(true);// 下拉刷新
		xlistview.setPullLoadEnable(true);// 上拉加载
		xlistview.setFooterDividersEnabled(false);
		xlistview.setSelector(android.R.color.transparent);
	}

	/**
	 * 设置提示图像的显示
	 * 
	 * HINT_LOADING = 0;// 加载中 HINT_CLICK = 1;// 点击加载 HINT_DISMISS = 2;// 不显示 HINT_NO_NETWORK = 4;// 网络不给力
	 * HINT_NO_RESULT = 3;// 可执行查询
	 */
	protected void setHintDisplay(int flag)
	{
		// Each case sets the visibility of all status views so no earlier state is left showing;
		// an unlisted flag changes nothing.
		switch (flag)
		{
		case HINT_LOADING:// 加载中
			emptyLayout.setVisibility(View.GONE);
			linearLoading.setVisibility(View.VISIBLE);
			textClickTip.setVisibility(View.GONE);
			linearTop.setVisibility(View.VISIBLE);
			linearTop.setOnClickListener(null);
			linearlayout_network.setVisibility(View.GONE);
			break;
		case HINT_CLICK:// 点击加载
			// Without a custom empty view the tip text carries icons above and below; once one is
			// added it is shown instead and the tip keeps only the top icon.
			if (emptyLayout.getChildCount() == 0)
			{
				Drawable drawableLeft = getResources().getDrawable(R.drawable.emp_nocontact);
				Drawable drawableRight = getResources().getDrawable(R.drawable.refreshinondata1);
				// setCompoundDrawables draws nothing without bounds, so each drawable is sized to
				// its minimum size first.
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
				drawableRight.setBounds(0, 0, drawableRight.getMinimumWidth(), drawableRight.getMinimumHeight());
				// The four arguments are left, top, right, bottom, so these two icons sit above
				// and below the text.
				textClickTip.setCompoundDrawables(null, drawableLeft, null, drawableRight);
				emptyLayout.setVisibility(View.GONE);
			}
			else
			{
				Drawable drawableLeft = getResources().getDrawable(R.drawable.emp_nocontact);
				drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
				textClickTip.setCompoundDrawables(null, drawableLeft, null, null);
				emptyLayout.setVisibility(View.VISIBLE);
			}
			textClickTip.setText(textTip);
			linearLoading.setVisibility(View.GONE);
			textClickTip.setVisibility(View.VISIBLE);
			linearTop.setVisibility(View.VISIBLE);
			linearlayout_network.setVisibility(View.GONE);
			break;
		case HINT_DISMISS:// 不显示
			emptyLayout.setVisibility(View.GONE);
			// This state hides the whole top area while leaving the loading view marked visible.
			linearLoading.setVisibility(View.VISIBLE);
			textClickTip.setVisibility(View.GONE);
			linearTop.setVisibility(View.GONE);
			linearlayout_network.setVisibility(View.GONE);
			break;
		case HINT_NO_RESULT:// 可执行查询
			textClickTip.setCompoundDrawables(null, null, null, null);
			textClickTip.setText(textTip);
			emptyLayout.setVisibility(View.GONE);
			linearLoading.setVisibility(View.GONE);
			textClickTip.setVisibility(View.VISIBLE);
			linearTop.setVisibility(View.VISIBLE);
			linearTop.setOnClickListener(null);
			linearlayout_network.setVisibility(View.GONE);
			break;
		case HINT_NO_NETWORK:// 网络不给力
			Drawable drawableLeft = getResources().getDrawable(R.drawable.no_network);
			drawableLeft.setBounds(0, 0, drawableLeft.getMinimumWidth(), drawableLeft.getMinimumHeight());
			textClickTip.setCompoundDrawables(null, drawableLeft, null, null);
			// Fixed text, so a tip set through setTextClickTip does not appear in this state.
			textClickTip.setText("网络不给力");
			emptyLayout.setVisibility(View.GONE);
			linearLoading.setVisibility(View.GONE);
			textClickTip.setVisibility(View.VISIBLE);
			linearTop.setVisibility(View.VISIBLE);
			linearTop.setOnClickListener(null);
			linearlayout_network.setVisibility(View.VISIBLE);
			break;
		}
	}

	public TextView getTextClickTip()
	{
		return textClickTip;
	}

	public void setLy_view(View view)
	{
		// Each call adds another view to ly_view; earlier ones are kept.
		ly_view.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		ly_view.addView(view, lp);
	}
	
	public void setBottom_linearlayout(View view)
	{
		common_layoutbottom_linearlayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		common_layoutbottom_linearlayout.addView(view, lp);

	}

	public void setTextClickTip(String s)
	{
		// Only stored; it appears at the next HINT_CLICK or HINT_NO_RESULT call.
		this.textTip = s;
	}

	public void setTextClickTip(int resId)
	{
		this.textTip = getString(resId);
	}

	public void setXlistviewEmtryView(View view)
	{
		// Adding a child changes how HINT_CLICK looks, since that state checks whether emptyLayout
		// has children.
		emptyLayout.setVisibility(View.VISIBLE);
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
				LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.WRAP_CONTENT);
		emptyLayout.addView(view, lp);
	}
}
