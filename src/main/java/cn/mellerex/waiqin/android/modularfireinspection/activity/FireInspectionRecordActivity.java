/*
 * Shows fire inspection records in two tabs, each a FireInspectionFragment created with a "flag"
 * argument of 0 or 1 and titled by initColumnData. The title bar's add icon opens
 * FireInspectionAdd: a click sends sign 2 and a long press sends sign 3. The search icon opens
 * FireInspectionSearchActivity with the current tab's type. A bottom button switches the current
 * tab's type between a pair of values (1/2 on tab 0, 4/5 on tab 1) and pushes the new type back
 * through setKeyword. A one-time hint popup is tracked by a shared preference flag.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.ViewUtils;

import java.util.ArrayList;

/**
 * 消防检查记录
 * 
 */
public class FireInspectionRecordActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom,
		FireInspectionFragment.XListVisibilityBottom {

	private final String TAG = "FireInspectionRecordActivity";

	/**
	 * Request codes matched in onActivityResult; Task_Add_Result works out to 1 + 1 = 2, so the
	 * two never collide.
	 */
	public static int Task_Detail_Result = 1;
	public static int Task_Add_Result = Task_Detail_Result + 1;

	private Context mContext;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	/**
	 * Assigned only inside fragFlag, so it points at whichever tab was current at the last
	 * fragFlag call; call fragFlag before reading it.
	 */
	private FireInspectionFragment currentFragment;
	private SharePreferenceUtils sharePreferenceUtils;
	/**
	 * Mirrors the stored preference; false means the long-press hint has not been shown on this
	 * device yet.
	 */
	private boolean isSecondInThis;
	private PopupWindow popupWindow;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// 调用 super 的 onCreate
		super.onCreate(savedInstanceState);

		// init must run before setListener, because the listeners attach to the image views that
		// init looks up.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {

	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_fireinspection_record);
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();
		rightAlignImageView = getRightAlignImageView();
		rightAlignImageView.setBackgroundResource(R.drawable.search);

		sharePreferenceUtils = new SharePreferenceUtils(mContext, TAG);
		isSecondInThis = sharePreferenceUtils.loadBooleanSharedPreference("isSecondInThisInFireInspectionActivity");
		if (!isSecondInThis) {
			// Posting defers the popup until the anchor view has been attached, since
			// showAsDropDown positions itself relative to that view.
			rightImageView.post(new Runnable() {

				@Override
				public void run() {
					showPopView(rightImageView);
				}
			});
		}
		setXListUpdateBottom(this);
		// Starts the button with the label used for types 1 and 4, the initial state of the first
		// tab.
		setBottomView(1);
		setItemWidth(ActivityUtils.getWidth(this), 2);
		// Fragment order matches column order: index 0 is flag 0 with title id 0, and index 1 is
		// flag 1 with title id 1.
		initFragment();
		initColumnData();
		setChangelView();
	}

	@Override
	public void setListener() {
		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Sign 2 is the plain click; the long-press branch below sends sign 3, which the
				// hint popup describes as assigning tasks to several units.
				Intent intent = new Intent(mContext, FireInspectionAdd.class);
				intent.putExtra("sign", 2);
				intent.putExtra("personnerType", 0);
				startActivityForResult(intent, Task_Add_Result);
			}
		});
		rightImageView.setOnLongClickListener(new View.OnLongClickListener() {

			@Override
			public boolean onLongClick(View v) {
				Intent intent = new Intent(mContext, FireInspectionAdd.class);
				intent.putExtra("sign", 3);
				intent.putExtra("personnerType", 0);
				startActivityForResult(intent, Task_Add_Result);
				// Returning true consumes the long press, so the click does not also open the single form.
				return true;
			}
		});
		rightAlignImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, FireInspectionSearchActivity.class);
				// fragFlag refreshes currentFragment before getType is asked for the selected
				// tab's type.
				int flag = fragFlag();
				int t = currentFragment.getType(flag);
				intent.putExtra("notice_Type", t);
				startActivity(intent);
			}
		});
	}

	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle data = new Bundle();
		data.putInt("flag", 0);
		FireInspectionFragment newfragment = new FireInspectionFragment();
		newfragment.setArguments(data);
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);

		Bundle data1 = new Bundle();
		data1.putInt("flag", 1);
		FireInspectionFragment newfragment1 = new FireInspectionFragment();
		newfragment1.setArguments(data1);
		newfragment1.setXListVisibilityBottom(this);
		fragments.add(newfragment1);
		setFragment(fragments);
	}

	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify classify = new NewsClassify();
		classify.setId(0);
		classify.setTitle("我的检查");
		newsClassify.add(classify);
		NewsClassify classify1 = new NewsClassify();
		classify1.setId(1);
		classify1.setTitle("我的审核");
		newsClassify.add(classify1);
		setColumnData(newsClassify);
	}

	private void showPopView(View parent) {
		// The flag is saved before the popup is built, so the hint appears only once even if OK is
		// never tapped.
		isSecondInThis = true;
		sharePreferenceUtils.saveSharedPreferences("isSecondInThisInFireInspectionActivity", isSecondInThis);
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_hint, null);
		TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
		tv_quanbu.setText("长按“+”,可以给多个单位分配任务");
		Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(32);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		// Shifts the popup 205 dp to the left of the right-side icon so it opens leftward, and 30
		// px below the icon.
		int px = ViewUtils.dip2px(mContext, 205);
		popupWindow.showAsDropDown(parent, -px, 30);
		popupWindow.setTouchable(true);
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {

			@Override
			public boolean onTouch(View v, MotionEvent event) {
				// Returning false leaves every touch to the popup's own handling, so the OK button
				// still receives clicks.
				return false;
			}
		});
	}

	/**
	 * Each call inflates a fresh button view and hands it to setBottomLayout. Types 1 and 4 get
	 * the "show completed" label; any other type gets the "hide completed" label.
	 */
	private void setBottomView(int type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView.findViewById(R.id.btn_bottom);
		if (type == 1 || type == 4) {
			btn_bottom.setText("显示已完成");

		} else {
			btn_bottom.setText("隐藏已完成");
		}
		btn_bottom.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Example: on tab 0 with type 1, the type becomes 2 and the label flips to "hide
				// completed", then setKeyword(0, 2) reloads. A type outside the tab's pair is left
				// unchanged and reloaded as is.
				int flag = fragFlag();
				int type = currentFragment.getType(flag);
				if (flag == 0) {
					if (type == 1) {
						type = 2;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 2) {
						type = 1;
						btn_bottom.setText("显示已完成");
					}
				} else if (flag == 1) {
					if (type == 4) {
						type = 5;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 5) {
						type = 4;
						btn_bottom.setText("显示已完成");
					}
				}
				currentFragment.setKeyword(flag, type);
			}
		});
		setBottomLayout(popupView);
	}

	@Override
	public void updateBottom() {
		// Rebuilds the bottom button so its label matches the type of the tab now selected. It is
		// registered through setXListUpdateBottom and also called after an add.
		int flag = fragFlag();
		int type = currentFragment.getType(flag);
		setBottomView(type);
	}

	/**
	 * Besides returning the selected tab index, this refreshes currentFragment as a side effect.
	 */
	private int fragFlag() {
		currentFragment = (FireInspectionFragment) getCurrentFragment();
		return getSelectIndex();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// After the detail screen reports success, the current tab reloads with its unchanged
		// type.
		if (requestCode == Task_Detail_Result && resultCode == RESULT_OK) {
			int flag = fragFlag();
			int t = currentFragment.getType(flag);
			currentFragment.setKeyword(flag, t);
		} else if (requestCode == Task_Add_Result && resultCode == RESULT_OK) {
			// After a successful add, the view jumps to the first tab, reloads it with type 1, and
			// then updateBottom re-reads the type so the button label agrees.
			setCurrentSelect(0);
			currentFragment.setKeyword(0, 1);
			updateBottom();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	/** 统计时长 */
	protected void onPause() {
		// The pause and resume calls are paired so the analytics library can measure how long this
		// screen is visible.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}

	/** 不保存Activity状态 */
	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void visibilityBottom(int visibility) {
		// The fragments call this through setXListVisibilityBottom to show or hide the bottom
		// button area.
		setVisibilityBottomLayout(visibility);

	}

}
