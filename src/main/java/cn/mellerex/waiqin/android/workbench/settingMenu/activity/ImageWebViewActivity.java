/*
 * Shows the page named by the "url" extra in a WebView under a fixed title, with a loading dialog
 * that stays until the page finishes or fails to load.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.annotation.SuppressLint;
import android.os.Bundle;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.ImageView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

public class ImageWebViewActivity extends ImageTitleActivity {

	private WebView webView;
	private ImageView iv_back;
	private LoadingDialog loadingDialog;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// injectView must come first, since init uses the webView it finds.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		setContentLayout(R.layout.modular_banner_webview);
		
		View view = getLayoutContentView();
		webView = (WebView) view.findViewById(R.id.webView);
		iv_back = (ImageView) view.findViewById(R.id.iv_back);
		iv_back.setVisibility(View.GONE);	}

	@Override
	public void setListener() {
	}

	@SuppressLint("SetJavaScriptEnabled")
	@Override
	public void init() {
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setContent("页面加载中，请稍候...");
		loadingDialog.show();
		
		String url = getIntent().getStringExtra("url");
		
		webView.loadUrl(url);
		setTitle("在线客服");
		
		
		WebSettings setting = webView.getSettings();
		setting.setJavaScriptEnabled(true);
		webView.setWebViewClient(new WebViewClient(){
			@Override
			public boolean shouldOverrideUrlLoading(WebView view, String url) {
				// Returning true after loading the link in this same view keeps navigation inside
				// the activity instead of handing it to another app.
				view.loadUrl(url);
				
				return true;
			}
			
			@Override
			public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
				super.onReceivedError(view, errorCode, description, failingUrl);
				// The dialog is dismissed here as well as in onPageFinished, so a failed load does
				// not leave it showing.
				loadingDialog.dismiss();
				ToastUtils.showMsgShort(ImageWebViewActivity.this, "页面加载失败");
			}
			
			@Override
			public void onPageFinished(WebView view, String url) {
				loadingDialog.dismiss();
			}
		});
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Removes child views and destroys the WebView to release its resources once the activity
		// is gone.
		if (webView != null) {
			webView.removeAllViews();
			webView.destroy();
		}
	}
	
}
