/*
 * Shows a three-tab task list in which every tab is a TaskFragment built with flag 2, 4 or 6,
 * titled received, sent and "@me". A shared bottom button switches the current tab's fragment
 * between its base type and a paired type (2↔7, 4↔8, 6↔9) through setKeyword. fragFlag maps the
 * selected tab to its flag and refreshes currentFragment, so the handlers call it before they
 * touch the fragment. The right icon opens TaskActivity for a result, and onActivityResult reloads
 * the affected fragment and re-enables adding. A hint popup appears until a preference records
 * that it has been shown.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.PopupWindow;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ViewUtils;

import java.util.ArrayList;

public class TaskRecordActivity extends TopTitleScrollActivity implements
		TopTitleScrollActivity.XListUpdateBottom, TaskFragment.XListVisibilityBottom {
	private final String TAG = "TaskDetailActivity";
	/**
	 * Guard against a second launch: set false when TaskActivity is started and back to true in
	 * onActivityResult, so repeated clicks or long-clicks before the result arrives do nothing.
	 */
	private boolean addType = true;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	private PopupWindow popupWindow;
	// bool 类型,用来标记是否已经进入过该页面
	private boolean isSecondInThis;
	private SharePreferenceUtils sharePreferenceUtils;
	/**
	 * Cached fragment, reassigned by fragFlag and by the delayed runnable in init; it is null
	 * until one of those runs, which is why handlers call fragFlag before using it.
	 */
	private TaskFragment currentFragment;
	private Context mContext;
	/**
	 * Request codes: detail is 1 and add is derived as 1 + 1 = 2; onActivityResult branches on
	 * these two values.
	 */
	public static int Task_Detail_Result = 1;
	private static int Task_Add_Result = Task_Detail_Result + 1;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_task);
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();
		rightAlignImageView = getRightAlignImageView();
		rightAlignImageView.setBackgroundResource(R.drawable.search);

		// Preferences are stored under TAG; showPopView writes this key as true, so the hint pops
		// only until its first display.
		sharePreferenceUtils = new SharePreferenceUtils(mContext, TAG);
		isSecondInThis = sharePreferenceUtils
				.loadBooleanSharedPreference("isSecondInThisInTaskActivity");
		if (!isSecondInThis) {
			// Posted so the popup is anchored only after the icon has been laid out and attached
			// to a window, which showAsDropDown needs.
			rightImageView.post(new Runnable() {
				@Override
				public void run() {
					showPopView(rightImageView);
				}
			});
		}
		// Starts from flag 2, the first tab's base type, so the bottom label begins as "显示已完成".
		setXListUpdateBottom(this);
		setBottomView(2);
		// Each tab gets one third of the screen width.
		setItemWidth(ActivityUtils.getWidth(this), 3);
		initFragment();
		initColumnData(); // ttitle text
		setChangelView(); // set fragment

		String departmentManager = LoginInfo
				.getCurrentContactUser(getApplicationContext());
		// Only the exact string "true" triggers the switch; null or empty values leave the first
		// tab selected.
		if (departmentManager != null && !departmentManager.equals("")) {
			if (departmentManager.equals("true")) {
				rightImageView.post(new Runnable() {
					@Override
					public void run() {
						setCurrentSelect(1);
						// Assigned here directly because fragFlag may not have run yet; the tab
						// then loads type 8.
						currentFragment = (TaskFragment) getCurrentFragment();
						currentFragment.setKeyword(4,8);
					}
				});
			}
		}
	}

	@Override
	public void setListener() {
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// A click passes sign 1 and a long click passes sign 2; both use the add request
				// code.
				if (addType) {
					Intent intent = new Intent(mContext, TaskActivity.class);
					intent.putExtra("sign", 1);
					startActivityForResult(intent, Task_Add_Result);
					addType = false;
				}
			}
		});
		rightImageView.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View v) {
				if (addType) {
					Intent intent = new Intent(mContext, TaskActivity.class);
					intent.putExtra("sign", 2);
					startActivityForResult(intent, Task_Add_Result);
					addType = false;
				}
				// Returning false leaves the long press unconsumed, so the platform may also
				// deliver a click; addType is already false by then, so nothing is launched twice.
				return false;
			}
		});
		rightAlignImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, TaskSearchActivity.class);
				// The base types 2, 4 and 6 become 7, 8 and 9 before the search starts, and an
				// already paired type passes unchanged; e.g. on the sent tab showing type 4 the
				// extra is 8.
				int flag = fragFlag();
				int type = currentFragment.getType(flag);
				if (type == 2) {
					type = 7;
				} else if (type == 4) {
					type = 8;
				} else if (type == 6) {
					type = 9;
				}
				intent.putExtra("flag", type);
				startActivity(intent);
			}
		});
	}

	/**
	 * Fragments are added in tab order with flags 2, 4 and 6, so index i has flag 2 × (i + 1), the
	 * mapping fragFlag relies on. Each one reports bottom-bar visibility back to this activity.
	 */
	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle data = new Bundle();
		data.putInt("flag", 2);
		TaskFragment newfragment = new TaskFragment();
		newfragment.setArguments(data);
		newfragment.setXListVisibilityBottom(this);
		fragments.add(newfragment);

		Bundle data1 = new Bundle();
		data1.putInt("flag", 4);
		TaskFragment newfragment1 = new TaskFragment();
		newfragment1.setArguments(data1);
		newfragment1.setXListVisibilityBottom(this);
		fragments.add(newfragment1);

		Bundle data2 = new Bundle();
		data2.putInt("flag", 6);
		TaskFragment newfragment2 = new TaskFragment();
		newfragment2.setArguments(data2);
		newfragment2.setXListVisibilityBottom(this);
		fragments.add(newfragment2);
		setFragment(fragments);
	}

	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
		NewsClassify newsClassify1 = new NewsClassify();
		newsClassify1.setId(0);
		newsClassify1.setTitle("我收到的");
		newsClassify.add(newsClassify1);

		NewsClassify newsClassify2 = new NewsClassify();
		newsClassify2.setId(1);
		newsClassify2.setTitle("我发出的");
		newsClassify.add(newsClassify2);

		NewsClassify newsClassify3 = new NewsClassify();
		newsClassify3.setId(2);
		newsClassify3.setTitle("@我的");
		newsClassify.add(newsClassify3);

		setColumnData(newsClassify);

	}

	// 显示操作提示信息
	private void showPopView(View parent) {
		// The flag is saved when the hint is shown, not when it is dismissed.
		isSecondInThis = true;
		sharePreferenceUtils.saveSharedPreferences(
				"isSecondInThisInTaskActivity", Boolean.valueOf(isSecondInThis));
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_hint, null);
		Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
		btn_ok.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (popupWindow != null) {
					popupWindow.dismiss();
				}
			}
		});
		popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT,
				LayoutParams.WRAP_CONTENT);
		popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
		popupWindow.setFocusable(true);
		popupWindow.setOutsideTouchable(false);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());

		// The popup is shifted 205 dp (converted to pixels) to the left of the anchor and 30 px
		// below it.
		int px = ViewUtils.dip2px(mContext, 205);
		popupWindow.showAsDropDown(parent, -px, 30);
		popupWindow.setTouchable(true);
		// Returning false lets touches reach the popup's own views, including the OK button.
		popupWindow.setTouchInterceptor(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				return false;
			}
		});
	}

	/**
	 * Inflates a new bottom bar on each call. The label reads "显示已完成" for the base types 2, 4 and
	 * 6 and "隐藏已完成" for anything else. The click handler re-reads the current tab, so it stays
	 * correct after the tab changes.
	 */
	private void setBottomView(final int type) {
		LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
		final Button btn_bottom = (Button) popupView
				.findViewById(R.id.btn_bottom);
		if (type == 2 || type == 4 || type == 6) {
			btn_bottom.setText("显示已完成");
		} else {
			btn_bottom.setText("隐藏已完成");
		}
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Example: on flag 4 with type 4 the type becomes 8 and the label "隐藏已完成"; a
				// second click returns it to 4. Any other type is passed unchanged, which just
				// reloads the fragment.
				int flag = fragFlag();
				int type = currentFragment.getType(flag);
				if (flag == 2) {
					if (type == 2) {
						type = 7;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 7) {
						type = 2;
						btn_bottom.setText("显示已完成");
					}
				} else if (flag == 4) {
					if (type == 4) {
						type = 8;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 8) {
						type = 4;
						btn_bottom.setText("显示已完成");
					}
				} else if (flag == 6) {
					if (type == 6) {
						type = 9;
						btn_bottom.setText("隐藏已完成");
					} else if (type == 9) {
						type = 6;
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
		// Rebuilds the bottom bar to match the type the current fragment is showing.
		int flag = fragFlag();
		int type = currentFragment.getType(flag);
		setBottomView(type);
	}

	/**
	 * Index 0, 1 and 2 map to flags 2, 4 and 6, and any other index falls back to 2. As a side
	 * effect currentFragment is updated to the selected fragment.
	 */
	private int fragFlag() {
		int flag = 2;
		currentFragment = (TaskFragment) getCurrentFragment();
		int index = getSelectIndex();
		if (index == 0) {
			flag = 2;
		} else if (index == 1) {
			flag = 4;
		} else if (index == 2) {
			flag = 6;
		}
		return flag;
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// On success, a type-2 list with a returned taskId updates only that row through updata;
		// every other case reloads the list with its current type.
		if (requestCode == Task_Detail_Result) {
			// 任务被修改了
			if (resultCode == RESULT_OK) {
				int flag = fragFlag();
				int t = currentFragment.getType(flag);
				// 来自我收到的，且任务id不为空
				if (t == 2 && data != null
						&& StringUtils.isNotEmpty(data.getStringExtra("taskId"))) {
					currentFragment.updata(data.getStringExtra("taskId"));
				} else {
					currentFragment.setKeyword(flag, t);
				}
			}
		} else if (requestCode == Task_Add_Result) {
			if (resultCode == RESULT_OK) {
				//选中我发出的tab
				setCurrentSelect(1);
				currentFragment.setKeyword(4, 8);
			}
		}
		// Reset for every request code and result, including cancelled ones, so adding works
		// again.
		addType = true;
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
	}

	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass()
				.getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass()
				.getName());
		super.onResume();
	}

	@Override
	public void visibilityBottom(int visibility) {
		// Forwards a fragment's visibility request to the base class's bottom layout.
		setVisibilityBottomLayout(visibility);
	}
}
