/*
 * Reuses the parent web page screen unchanged and only adds one thing: each title the loaded page
 * reports becomes the screen title. super.init runs first, so the WebView is already set up when
 * the chrome client is attached.
 */
package cn.mellerex.waiqin.android.workbench.activity;

import android.webkit.WebChromeClient;
import android.webkit.WebView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.workbench.settingMenu.activity.ImageWebViewActivity;

/**
 * 网页详情页（首页banner、试用协议）：页面与加载同ImageWebViewActivity，extra "url"，标题取网页标题
 */
public class WebViewActivity extends ImageWebViewActivity {

	@Override
	public void init() {
		super.init();
		WebView webView = (WebView) getLayoutContentView().findViewById(R.id.webView);
		// onReceivedTitle may fire again after navigation, and the title follows each time.
		webView.setWebChromeClient(new WebChromeClient() {
			@Override
			public void onReceivedTitle(WebView view, String title) {
				setTitle(title);
			}
		});
	}
}
