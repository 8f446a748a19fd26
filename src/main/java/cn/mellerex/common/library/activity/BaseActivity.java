/*
 * Keeps one static list of every live screen that extends it, adding in onCreate and removing in
 * onDestroy, so exitApp can finish them all at once. Every skip and show helper starts the target
 * from the given activity. The skip forms then also finish that activity, so it leaves the back
 * stack.
 */
package cn.mellerex.common.library.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.app.FragmentActivity;

import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.baseinterface.ISkipActivity;

import java.util.ArrayList;
import java.util.List;

/**
 * Base of the library's screens: keeps the stack of open screens (the last entry is the newest)
 * and the common ways of moving to another screen.
 */
public abstract class BaseActivity extends FragmentActivity implements IBaseMethod, ISkipActivity {

	/** 打开的Activity，最后一个为最上层 */
	public static List<Activity> activityList = new ArrayList<Activity>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		activityList.add(this);
	}

	@Override
	protected void onDestroy() {
		activityList.remove(this);
		super.onDestroy();
	}

	/**
	 * 关闭所有打开的Activity
	 */
	public void exitApp() {
		// A copy is iterated because entries may be removed from activityList while the screens
		// are finishing.
		List<Activity> list = new ArrayList<Activity>(activityList);
		for (Activity activity : list) {
			if (!activity.isFinishing()) {
				activity.finish();
			}
		}
		// Cleared at once rather than waiting for each onDestroy, so the list is empty as soon as
		// exitApp returns.
		activityList.clear();
	}

	@Override
	public void skipActivity(Activity aty, Class<?> cls) {
		// The target is started before aty is finished, so the new screen is already launched when
		// aty leaves.
		showActivity(aty, cls);
		aty.finish();
	}

	@Override
	public void skipActivity(Activity aty, Class<?> cls, Bundle data) {
		showActivity(aty, cls, data);
		aty.finish();
	}

	@Override
	public void skipActivity(Activity aty, Intent it) {
		showActivity(aty, it);
		aty.finish();
	}

	@Override
	public void showActivity(Activity aty, Class<?> cls) {
		Intent intent = new Intent();
		intent.setClass(aty, cls);
		aty.startActivity(intent);
	}

	@Override
	public void showActivity(Activity aty, Class<?> cls, Bundle data) {
		Intent intent = new Intent();
		intent.putExtras(data);
		intent.setClass(aty, cls);
		aty.startActivity(intent);
	}

	@Override
	public void showActivity(Activity aty, Intent it) {
		aty.startActivity(it);
	}
}
