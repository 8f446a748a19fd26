/*
 * Screen for entering a field-work report. The item and place are typed in; the begin and end
 * times come back from a date-time picker and the approver from a contact picker, each through
 * startActivityForResult. commit checks these values in order, builds a request URL and sends it
 * while a progress dialog is shown. The HTTP callback posts a Message to handler, which closes the
 * dialog and then either finishes with RESULT_OK or shows the error.
 */
package cn.mellerex.report;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 新增外勤报备
 */
public class AddReportActivity extends Activity implements View.OnClickListener {

	/**
	 * Request codes that tell onActivityResult which picker has returned.
	 */
	private static final int CHECKER_CODE = 2013;
	private static final int BEGIN_CODE = 2014;
	private static final int END_CODE = 2015;

	private EditText etItem, etPlace;
	private TextView tvBeginTime, tvEndTime, tvChecker;
	private CheckBox cbSend;
	private Button btnCommit;
	/**
	 * Empty means no approver has been chosen; commit refuses to submit until onActivityResult
	 * sets this.
	 */
	private String checkerId = "";
	/**
	 * The current picker selection, passed back into the contact picker each time it is opened.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/**
	 * This fixed-width, zero-padded pattern makes string order match time order, which commit
	 * relies on.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm");

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_add);
		etItem = (EditText) findViewById(R.id.etItem);
		etPlace = (EditText) findViewById(R.id.etPlace);
		tvBeginTime = (TextView) findViewById(R.id.tvBeginTime);
		tvEndTime = (TextView) findViewById(R.id.tvEndTime);
		tvChecker = (TextView) findViewById(R.id.tvChecker);
		cbSend = (CheckBox) findViewById(R.id.cbSend);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		tvBeginTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);
		tvChecker.setOnClickListener(this);
		btnCommit.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvBeginTime || v.getId() == R.id.tvEndTime) {
			Intent intent = new Intent(this, DateTimePickerActivity.class);
			intent.putExtra("Calendar", Calendar.getInstance());
			// One picker serves both fields; the request code records which field the result
			// belongs to.
			startActivityForResult(intent, v.getId() == R.id.tvBeginTime ? BEGIN_CODE : END_CODE);
		} else if (v.getId() == R.id.tvChecker) {
			Intent intent = new Intent();
			intent.setAction("cn.mellerex.modularcontact");
			intent.putExtra("listType", 1);
			intent.putExtra("contactUserDtos", (Serializable) contactList);
			startActivityForResult(intent, CHECKER_CODE);
		} else if (v.getId() == R.id.btnCommit) {
			commit();
		}
	}

	private void commit() {
		String item = etItem.getText().toString().trim();
		String place = etPlace.getText().toString().trim();
		String begin = tvBeginTime.getText().toString();
		String end = tvEndTime.getText().toString();
		// Checks run in this order, and only the first failing one is shown.
		if (item.equals("")) {
			ToastUtils.showMsgShort(this, "请输入报备事项");
		} else if (place.equals("")) {
			ToastUtils.showMsgShort(this, "请输入地点");
		} else if (begin.equals("") || end.equals("")) {
			ToastUtils.showMsgShort(this, "请选择开始和结束时间");
		} else if (end.compareTo(begin) <= 0) {
			ToastUtils.showMsgShort(this, "结束时间不能小于开始时间");
		} else if (checkerId.equals("")) {
			ToastUtils.showMsgShort(this, "请选择审核人");
		} else {
			// The format arguments are, in order, the session id, begin, end, place, item,
			// approver id and the send flag; only the time and free-text values go through
			// StringUtils.encode.
			String url = String.format(Constant.SubmitFiling_URL, LoginInfo.getSessionId(getApplicationContext()), StringUtils.encode(begin),
					StringUtils.encode(end), StringUtils.encode(place), StringUtils.encode(item), checkerId, cbSend.isChecked() ? "true" : "false");
			ProgressDialogTools.create(this, "正在提交数据...");
			ProgressDialogTools.show();
			new HttpClient(this).get(url, new HttpClient.HttpListener() {
				@Override
				public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
					// The result is routed through handler so that the dialog and toast calls run
					// on the thread that created handler, which here is the main thread.
					Message msg = new Message();
					msg.what = resultCode == HttpClient.HttpResultCode.SUCESS ? 1 : 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}
	}

	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			ProgressDialogTools.stop();
			if (msg.what == 1) {
				ToastUtils.showMsgShort(AddReportActivity.this, "外勤报备提交成功");
				setResult(RESULT_OK);
				finish();
			} else {
				// Shows the server's text when it is non-empty, otherwise a generic failure
				// message.
				ToastUtils.showMsgShort(AddReportActivity.this, msg.obj != null && !msg.obj.toString().equals("") ? msg.obj.toString() : "提交数据失败");
			}
		}
	};

	@SuppressWarnings("unchecked")
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A cancelled picker or missing data leaves the form unchanged.
		if (resultCode != RESULT_OK || data == null) {
			return;
		}
		if (requestCode == BEGIN_CODE || requestCode == END_CODE) {
			Calendar c = (Calendar) data.getSerializableExtra("DATE");
			(requestCode == BEGIN_CODE ? tvBeginTime : tvEndTime).setText(format.format(c.getTime()));
		} else if (requestCode == CHECKER_CODE) {
			contactList = (List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
			checkerId = "";
			tvChecker.setText("");
			if (contactList != null) {
				for (ContactUserDto obj : contactList) {
					// When several contacts are returned, the loop leaves the last one as
					// approver; an empty or null list leaves the approver cleared.
					checkerId = obj.id + "";
					tvChecker.setText(obj.userRealName);
				}
			}
		}
	}

	@Override
	protected void onPause() {
		// Analytics hooks are called in pairs on every pause and resume, each passing this class's
		// name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
}
