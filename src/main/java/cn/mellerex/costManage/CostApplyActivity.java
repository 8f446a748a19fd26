/*
 * Cost apply screen built on ApplyBaseActivity: it creates a new cost request or, when the
 * intent's sign is "2", edits the one passed as costDetailInfo. The cost type list is fetched in
 * the background when the screen opens, and again on a tap if it is still empty; the plan date
 * comes from DateTimePickerActivity. Commit checks the fields in order, builds the create or edit
 * URL with the photo count and attachment names from the base class, and sends it. Both HTTP
 * callbacks post to one Handler, which passes a successful commit answer to sendFiles so the named
 * files are uploaded and the screen closes.
 */
package cn.mellerex.costManage;

import android.app.AlertDialog;
import android.content.DialogInterface;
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
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.activity.DateTimePickerActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CostTitles;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostDetailInfo;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostTitleParse;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;

/**
 * 费用申请：sign "1" 新建，sign "2" 修改（costDetailInfo）
 */
public class CostApplyActivity extends ApplyBaseActivity implements View.OnClickListener {

	/**
	 * Request code for the date picker; it differs from the base class's approver code, so both
	 * results can pass through onActivityResult without clashing.
	 */
	private static final int DATE_CODE = 2014;

	private TextView tvCostTitle, tvPlanTime;
	private EditText etBudget, etReason, etRemark;
	private CheckBox cbSend;
	private Button btnCommit;

	/**
	 * Defaults to "1" (create) when the intent carries no sign.
	 */
	private String sign = "1";
	/**
	 * Set only in edit mode; its id goes into the edit URL.
	 */
	private GetCostDetailInfo costDetailInfo;
	private List<CostTitles> costTitles = new ArrayList<CostTitles>();
	/**
	 * Id of the chosen cost type; empty until it is picked from the dialog or filled from
	 * costDetailInfo, and commit refuses to send while it is empty.
	 */
	private String costTitleId = "";
	/**
	 * Formats the picked plan date as yyyy-MM-dd, a 10-character form like the one the edit path
	 * cuts from costDetailInfo.planTime.
	 */
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd");

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_apply);
		tvCostTitle = (TextView) findViewById(R.id.tvCostTitle);
		tvPlanTime = (TextView) findViewById(R.id.tvPlanTime);
		// The layout must already be set, since initApply looks up the approver, photo and
		// attachment views in it.
		initApply();
		etBudget = (EditText) findViewById(R.id.etBudget);
		etReason = (EditText) findViewById(R.id.etReason);
		etRemark = (EditText) findViewById(R.id.etRemark);
		cbSend = (CheckBox) findViewById(R.id.cbSend);
		btnCommit = (Button) findViewById(R.id.btnCommit);
		tvCostTitle.setOnClickListener(this);
		tvPlanTime.setOnClickListener(this);
		btnCommit.setOnClickListener(this);

		// The extra is read only when present, so the default "1" survives a launch without it.
		if (getIntent().getStringExtra("sign") != null) {
			sign = getIntent().getStringExtra("sign");
		}
		// Edit mode hides the approver row and the send checkbox; the edit URL carries neither,
		// and commit skips the approver check.
		if (sign.equals("2")) {
			// 修改时审批人不变
			((TextView) findViewById(R.id.tv_title)).setText("修改费用申请");
			findViewById(R.id.lyApprover).setVisibility(View.GONE);
			cbSend.setVisibility(View.GONE);
			costDetailInfo = (GetCostDetailInfo) getIntent().getSerializableExtra("costDetailInfo");
			if (costDetailInfo != null) {
				costTitleId = costDetailInfo.costTitleId;
				tvCostTitle.setText(costDetailInfo.costTitle);
				etBudget.setText(costDetailInfo.budget);
				etReason.setText(costDetailInfo.reason);
				etRemark.setText(costDetailInfo.budgetRemark);
				// Only the first 10 characters are shown; a planTime that is null or shorter than
				// 10 leaves the field blank.
				if (costDetailInfo.planTime != null && costDetailInfo.planTime.length() >= 10) {
					tvPlanTime.setText(costDetailInfo.planTime.substring(0, 10));
				}
			}
		}
		// Fetched silently with show false, so a later tap on the cost type can open the list at
		// once.
		getCostTitles(false);
	}

	@Override
	public void onClick(View v) {
		if (v.getId() == R.id.tvCostTitle) {
			// An empty list means the first fetch failed or has not returned yet, so fetch again
			// with show set and the dialog opens when the answer arrives.
			if (costTitles.size() == 0) {
				getCostTitles(true);
			} else {
				showCostTitles();
			}
		} else if (v.getId() == R.id.tvPlanTime) {
			Intent intent = new Intent(this, DateTimePickerActivity.class);
			// The picker starts from the current time, not from the date already shown.
			intent.putExtra("Calendar", Calendar.getInstance());
			startActivityForResult(intent, DATE_CODE);
		} else if (v.getId() == R.id.btnCommit) {
			commit();
		}
	}

	private void showCostTitles() {
		// Labels are built in costTitles order, so the tapped index picks the matching id below.
		String[] names = new String[costTitles.size()];
		for (int i = 0; i < names.length; i++) {
			names[i] = costTitles.get(i).title;
		}
		new AlertDialog.Builder(this).setTitle("费用类型").setItems(names, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				costTitleId = costTitles.get(which).id;
				tvCostTitle.setText(costTitles.get(which).title);
			}
		}).show();
	}

	/**
	 * 获取费用类型
	 */
	private void getCostTitles(final boolean show) {
		String url = String.format(Constant.COSTTITLE_LIST_URL, LoginInfo.getSessionId(getApplicationContext()));
		new HttpClient(this).get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
				// Every outcome sends what 1: obj holds the list only on HTTP success with parser
				// code 600 and stays null otherwise, which the handler reads as failure.
				Message msg = new Message();
				msg.what = 1;
				// arg1 carries the show flag, so the handler opens the dialog or shows an error
				// only for a user-triggered fetch; a silent fetch fails quietly.
				msg.arg1 = show ? 1 : 0;
				if (resultCode == HttpClient.HttpResultCode.SUCESS) {
					CostTitleParse parser = new CostTitleParse();
					List<CostTitles> list = parser.parse(result);
					if (parser.RESULT_CODE == 600) {
						msg.obj = list;
					}
				}
				handler.sendMessage(msg);
			}
		});
	}

	private void commit() {
		String budget = etBudget.getText().toString().trim();
		String reason = etReason.getText().toString().trim();
		String planTime = tvPlanTime.getText().toString();
		// Fields are checked in this order and only the first missing one is reported; the
		// approver is required only when creating.
		if (costTitleId == null || costTitleId.equals("")) {
			ToastUtils.showMsgShort(this, "请选择费用类型");
		} else if (budget.equals("")) {
			ToastUtils.showMsgShort(this, "请输入费用预算");
		} else if (planTime.equals("")) {
			ToastUtils.showMsgShort(this, "请选择计划时间");
		} else if (reason.equals("")) {
			ToastUtils.showMsgShort(this, "请输入费用理由");
		} else if (sign.equals("1") && approverId.equals("")) {
			ToastUtils.showMsgShort(this, "请选择审批人");
		} else {
			String sid = LoginInfo.getSessionId(getApplicationContext());
			String url;
			if (sign.equals("2")) {
				// Edit URL: the request id plus the changed fields; text values are encoded, while
				// costTitleId and the photo count go as they are.
				url = String.format(Constant.EditCost_URL, sid, costDetailInfo.id, StringUtils.encode(budget), picNum(), attachNames(), StringUtils.encode(planTime),
						StringUtils.encode(reason), StringUtils.encode(etRemark.getText().toString()), costTitleId);
			} else {
				// Create URL: some positions get fixed values ("" or "jpg"); the last flags say
				// whether to send a notice (checkbox) and whether photos exist (picNum above
				// zero).
				url = String.format(Constant.COST_URL, sid, StringUtils.encode(budget), approverId, "", StringUtils.encode(etRemark.getText().toString()),
						costTitleId, "", "", StringUtils.encode(planTime), StringUtils.encode(reason), "jpg", picNum(), attachNames(), cbSend.isChecked() ? "1" : "0", picNum() > 0 ? "1" : "0", "");
			}
			// The progress dialog stays up until the handler's what 2 branch stops it.
			ProgressDialogTools.create(this, "正在提交数据...");
			ProgressDialogTools.show();
			new HttpClient(this).get(url, new HttpClient.HttpListener() {
				@Override
				public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
					Message msg = new Message();
					msg.what = 2;
					// arg1 is 1 only for a successful HTTP call; obj keeps the body either way, so
					// a failure can show the server's text.
					msg.arg1 = resultCode == HttpClient.HttpResultCode.SUCESS ? 1 : 0;
					msg.obj = result;
					handler.sendMessage(msg);
				}
			});
		}
	}

	/**
	 * Created on the main thread, it receives both HTTP callbacks there: what 1 for cost titles
	 * and what 2 for the commit.
	 */
	private Handler handler = new Handler() {
		@SuppressWarnings("unchecked")
		public void handleMessage(Message msg) {
			if (msg.what == 1) {
				if (msg.obj != null) {
					// A successful fetch replaces the list, so later taps open the dialog without
					// another request.
					costTitles = (List<CostTitles>) msg.obj;
					if (msg.arg1 == 1) {
						showCostTitles();
					}
				} else if (msg.arg1 == 1) {
					ToastUtils.showMsgShort(CostApplyActivity.this, "费用类型获取失败，请重试");
				}
			} else if (msg.what == 2) {
				ProgressDialogTools.stop();
				if (msg.arg1 == 1) {
					// sendFiles uploads the files the answer names, or closes the screen at once
					// when it names none.
					sendFiles((String) msg.obj);
				} else {
					// Shows the response body when there is one, else a generic failure message.
					ToastUtils.showMsgShort(CostApplyActivity.this, msg.obj != null && !msg.obj.toString().equals("") ? msg.obj.toString() : "提交数据失败");
				}
			}
		}
	};

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		// super handles the approver and attachment results first; this override only adds the
		// date picker result.
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == DATE_CODE && resultCode == RESULT_OK && data != null) {
			Calendar c = (Calendar) data.getSerializableExtra("DATE");
			// The date is shown as yyyy-MM-dd, and commit sends this text as planTime.
			tvPlanTime.setText(format.format(c.getTime()));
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
