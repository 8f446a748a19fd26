/*
 * Bill submission screen built on ApplyBaseActivity: it checks the title, amount, count and
 * approver, then sends them with the photo count, attachment names, the notice flag and an MD5 of
 * the values plus the current time. The HTTP callback posts to a Handler so the answer is handled
 * on the main thread, where a success goes to sendFiles, which uploads the files the answer names
 * and then closes the screen; a failure shows the server's text.
 */
package cn.mellerex.expenses.view;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.costManage.ApplyBaseActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.security.MessageDigest;

/**
 * 新建票据
 */
public class ReimApplyActivity extends ApplyBaseActivity implements View.OnClickListener {

	private EditText etTitle, etMoney, etCount, etRemark;
	private CheckBox cbSend;
	private Button btnCommit;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.billaudit_reim_apply);
		etTitle = (EditText) findViewById(R.id.etTitle);
		etMoney = (EditText) findViewById(R.id.etMoney);
		etCount = (EditText) findViewById(R.id.etCount);
		etRemark = (EditText) findViewById(R.id.etRemark);
		cbSend = (CheckBox) findViewById(R.id.cbSend);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		// Called after setContentView, since initApply looks up its views in this layout.
		initApply();
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.btnCommit) {
			commit();
		}
	}

	private void commit() {
		String title = etTitle.getText().toString().trim();
		String money = etMoney.getText().toString().trim();
		String count = etCount.getText().toString().trim();
		String remark = etRemark.getText().toString().trim();
		// Only the first missing field is reported; the approver is always required on this
		// screen.
		if (title.equals("")) {
			ToastUtils.showMsgShort(this, "请输入标题");
		} else if (money.equals("")) {
			ToastUtils.showMsgShort(this, "请输入金额");
		} else if (count.equals("")) {
			ToastUtils.showMsgShort(this, "请输入票据张数");
		} else if (approverId.equals("")) {
			ToastUtils.showMsgShort(this, "请选择审批人");
		} else {
			// The notice flag goes as the text "true" or "false".
			String isNeedMsg = cbSend.isChecked() ? "true" : "false";
			// md5 of the submitted values marks one submission
			String md5 = md5(title + count + money + remark + approverId + System.currentTimeMillis());
			// Text fields are encoded; approverId, the photo count and the md5 go as they are.
			String url = String.format(Constant.UPLOADEXPENSES_URL, LoginInfo.getSessionId(getApplicationContext()), StringUtils.encode(title),
					StringUtils.encode(count), StringUtils.encode(money), StringUtils.encode(remark), picNum(), attachNames(), approverId, isNeedMsg, md5);
			ProgressDialogTools.create(this, "正在提交数据...");
			ProgressDialogTools.show();
			new HttpClient(this).get(url, new HttpClient.HttpListener() {
				@Override
				public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
					Message msg = new Message();
					// what is 1 only for a successful HTTP call; obj keeps the body either way, so
					// a failure can show the server's text.
					msg.what = resultCode == HttpClient.HttpResultCode.SUCESS ? 1 : 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			// The progress dialog is stopped for both outcomes.
			ProgressDialogTools.stop();
			if (msg.what == 1) {
				sendFiles((String) msg.obj);
			} else {
				ToastUtils.showMsgShort(ReimApplyActivity.this, msg.obj != null && !msg.obj.toString().equals("") ? msg.obj.toString() : "提交数据失败");
			}
		}
	};

	/**
	 * Hex MD5 of the UTF-8 bytes: each of the 16 digest bytes is masked to 0..255 and printed as
	 * two lowercase hex digits, giving 32 characters; any exception returns an empty string.
	 */
	private static String md5(String s) {
		try {
			byte[] d = MessageDigest.getInstance("MD5").digest(s.getBytes("UTF-8"));
			StringBuilder sb = new StringBuilder();
			for (byte b : d) {
				sb.append(String.format("%02x", b & 0xff));
			}
			return sb.toString();
		} catch (Exception e) {
			return "";
		}
	}

	@Override
	public void onPause() {
		// Reports the page to the analytics helper before the base pause runs; onResume mirrors
		// it.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
}
