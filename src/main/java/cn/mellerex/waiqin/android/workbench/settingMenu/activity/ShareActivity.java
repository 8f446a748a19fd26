/*
 * Opens the system share chooser with the app name as subject and "name：slogan" as text, then
 * finishes at once. This screen never shows content of its own.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;

/**
 * 侧边栏「分享」页（侧边栏以extra contactUserDto打开）：把应用名和标语交给系统的分享选择框，随即关闭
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
		// A plain-text ACTION_SEND lets any app that accepts text appear in the chooser.
		Intent send = new Intent(Intent.ACTION_SEND);
		send.setType("text/plain");
		send.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.app_name));
		send.putExtra(Intent.EXTRA_TEXT, getString(R.string.app_name) + "：" + getString(R.string.login_splash_slogan));
		startActivity(Intent.createChooser(send, "分享"));
		// Finishing right after launching the chooser means Back returns to the previous screen,
		// not to an empty page.
		finish();
	}

	@Override
	public void setListener() {
	}
}
