package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.os.Bundle;

import cn.mellerex.common.library.activity.ImageTitleActivity;

/**
 * 侧边栏「分享」页（侧边栏以extra contactUserDto打开）
 */
public class ShareActivity extends ImageTitleActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		setTitle("分享");
	}

	@Override
	public void setListener() {
	}
}
