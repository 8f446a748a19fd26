/*
 * Feedback screen: it checks that the feedback text is not empty, formats both inputs into a GET
 * URL together with the session id, and shows a progress dialog. It then sends the result back to
 * the UI thread through a Handler, which closes the dialog and either finishes the screen or shows
 * the server's message.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.EditText;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

/**
 * 侧边栏「意见反馈」页（侧边栏以extra contactUserDto打开）：意见内容和联系方式经UploadRequestionLog_URL提交
 */
public class RebackActivity extends ImageTitleActivity {

	private EditText etContent, etContact;

	/**
	 * Created on the UI thread, so the Handler runs messages there. what 1 means success, and obj
	 * carries the server text.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The dialog is stopped on both outcomes before any toast is shown.
			ProgressDialogTools.stop();
			if (msg.what == 1) {
				ToastUtils.showMsgShort(RebackActivity.this, "反馈提交成功，感谢您的意见");
				finish();
			} else {
				// A non-empty server reply is shown as the error text; otherwise a generic failure
				// message appears.
				ToastUtils.showMsgShort(RebackActivity.this, msg.obj != null && !msg.obj.toString().equals("") ? msg.obj.toString() : "反馈提交失败");
			}
		}
	};

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		// The layout is set here, so the findViewById calls that follow can see the edit texts.
		setContentLayout(R.layout.workbench_reback);
		etContent = (EditText) findViewById(R.id.et_reback_content);
		etContact = (EditText) findViewById(R.id.et_reback_contact);
	}

	@Override
	public void init() {
		setTitle("意见反馈");
	}

	@Override
	public void setListener() {
		findViewById(R.id.btn_reback_send).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				send();
			}
		});
	}

	private void send() {
		String content = etContent.getText().toString().trim();
		// Only the content is required after trimming, and an empty contact is still sent.
		if (content.equals("")) {
			ToastUtils.showMsgShort(this, "请输入反馈内容");
			return;
		}
		// Both user inputs go through StringUtils.encode before being placed in the format string.
		String url = String.format(Constant.UploadRequestionLog_URL, LoginInfo.getSessionId(getApplicationContext()),
				StringUtils.encode(content), StringUtils.encode(etContact.getText().toString().trim()));
		ProgressDialogTools.create(this, "正在提交反馈...");
		ProgressDialogTools.show();
		new HttpClient(this).get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
				// The HTTP callback is routed through the handler so that UI work happens on the
				// main thread.
				handler.obtainMessage(resultCode == HttpClient.HttpResultCode.SUCESS ? 1 : 0, result).sendToTarget();
			}
		});
	}
}
