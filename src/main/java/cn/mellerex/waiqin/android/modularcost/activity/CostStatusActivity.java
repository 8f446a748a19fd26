/*
 * Lets the user approve (type 1), reject (type 2) or forward (type 3) a cost item with a reason of
 * up to 200 characters; forwarding also needs approvers picked from a contact-list activity
 * started for result. onCreate injects views, then reads the intent extras in init, then wires
 * listeners. A submit tap shows a confirm dialog, and its confirm button calls commit, which runs
 * ICostBiz.checkCost on a worker thread. The result is posted to the handler, which closes the
 * screen with RESULT_OK on success or shows a toast on failure.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.biz.impl.CostBizImpl;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 有费用的同意、不同意、驳回
 * 
 * @type 1：同意、2：驳回
 * 
 */
public class CostStatusActivity extends ImageTitleActivity {

	private ICostBiz iCostBiz;
	private Context mContext;
	/**
	 * Holds the "costId" intent extra and is passed as the item id to checkCost.
	 */
	private String leaveId;
	/**
	 * True from the start of commit until the worker thread's finally block; while it is set,
	 * submit taps are ignored.
	 */
	private boolean loading;
	private LoadingDialog loadingDialog;
	@ViewInject(R.id.et_dailywork_description)
	private EditText et_dailywork_description;
	@ViewInject(R.id.tv_sum)
	private TextView tv_sum;
	@ViewInject(R.id.ry_shenpiren)
	private RelativeLayout ry_shenpiren;
	@ViewInject(R.id.tv_taster_new_cus)
	private TextView tv_taster_new_cus;
	private Button commitBtn;
	/**
	 * Action code from the "type" extra, defaulting to 1; 3 is the only value that shows the
	 * approver row and needs approvers.
	 */
	private int type;
	/**
	 * Approver ids, rebuilt from the picker result each time; commit joins them with commas when
	 * forwarding.
	 */
	private List<String> zxrIds = new ArrayList<String>(); // 执行人编号
	private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>(); // 执行人
	/**
	 * Request code matched in onActivityResult; COMMIT_CODE tags handler messages through
	 * msg.arg1.
	 */
	private final int TASTER_REQUEST_CODE = 8;
	private final int COMMIT_CODE = 9;

	/**
	 * Order matters: injectView fills the annotated fields that init touches, and init creates
	 * commitBtn, which setListener needs.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_leave_status);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		setTitle(R.string.modular_leave_status);
		mContext = this;
		iCostBiz = new CostBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn).findViewById(
				R.id.btn_commit_fullscreen);
		leaveId = getIntent().getStringExtra("costId");
		type = getIntent().getIntExtra("type", 1);
		// For a type other than 1, 2 or 3, the hint and approver row keep their layout defaults.
		if (type == 2) {
			et_dailywork_description.setHint("请输入驳回理由");
			ry_shenpiren.setVisibility(View.GONE);
		} else if (type == 1) {
			et_dailywork_description.setHint("请输入通过理由");
			ry_shenpiren.setVisibility(View.GONE);
		} else if (type == 3) {
			et_dailywork_description.setHint("请输入转交理由");
			ry_shenpiren.setVisibility(View.VISIBLE);
		}

	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
		et_dailywork_description.addTextChangedListener(new MyTextWatcher(200,
				et_dailywork_description, mContext) {
			@Override
			public void handleAfterTextChanged(Editable editable) {
				// The counter shows the current length against the 200 limit given to
				// MyTextWatcher, for example "37/200".
				int numb = editable.length();
				tv_sum.setText(numb + "/200");
			}
		});

		tv_taster_new_cus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Launches the picker with an empty preselected list after clearing the shared
				// ContactConstant.contactMap.
				Intent intent = new Intent();
				List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("listType", 1);
				intent.putExtra("contactUserDtos", (Serializable) contactList);
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, TASTER_REQUEST_CODE);
			}
		});

		commitBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (!loading) {
					// Forwarding with no approver chosen stops with a toast; any other case asks
					// for confirmation first.
					if (type == 3 && zxrIds.size() == 0) {
						ToastUtils.toastStyle(mContext, "审批人不能为空", Toast.LENGTH_SHORT,
								getTitleView().getHeight());
					} else if (type == 3) {
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setMessage("流程将提交给" + tv_taster_new_cus.getText().toString()
								+ "审批，确认提交?");
						builder.setCancelable(false);
						// The positive button is labelled cancel and closes the screen without
						// submitting; the negative button submits.
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.setNegativeButton("确定", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								commit();
							}
						});
						builder.create().show();
					} else {
						CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
						builder.setCancelable(false);
						builder.setMessage("流程将全部结束，确认提交？");
						builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								finish();
							}
						});
						builder.setNegativeButton("确认", new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog, int which) {
								dialog.dismiss();
								commit();
							}
						});
						builder.create().show();
					}
				}
			}
		});
	}

	/**
	 * Reuses the loading dialog if it is already showing, then calls checkCost off the main thread
	 * and reports back through handler.
	 */
	private void commit() {
		if (!loadingDialog.isShowing()) {
			loadingDialog.setContent("正在提交...");
			loadingDialog.show();
		}
		loading = true;
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = COMMIT_CODE;
				try {
					String state = type + "";
					String executorId = "";
					// Forwarding joins the ids and sends state "1", for example ["12","34"] gives
					// "12,34," and is trimmed to "12,34"; the submit check guarantees at least one
					// id here.
					if (type == 3) {
						for (int i = 0; i < zxrIds.size(); i++) {
							executorId += zxrIds.get(i) + ",";
						}
						executorId = executorId.substring(0, executorId.length() - 1);
						state = "1";
					}
					iCostBiz.checkCost(leaveId, state, et_dailywork_description.getText()
							.toString(), "true", executorId);
					// The handler treats 1000 as success; on CommonException, what carries the
					// exception status and obj carries the exception for dealCommonException.
					msg.what = 1000;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
				} finally {
					// The finally block posts the result, closes the dialog and clears loading
					// whether checkCost returns or throws.
					handler.sendMessage(msg);
					loadingDialog.dismiss();
					loading = false;
				}
			}
		}).start();
	}

	/**
	 * Created during construction on the main thread, so handleMessage runs there and may touch
	 * views and finish the activity.
	 */
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case COMMIT_CODE: // 提交
				if (msg.what == 1000) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showMsgShort(mContext, "信息提交失败，请稍后再试");
				}
				break;
			default:
				break;
			}
			// Runs for every message after the switch, success included, so it gets the status
			// code either way.
			CommonUtils.dealCommonException(CostStatusActivity.this, msg, true);
		};
	};

	/**
	 * Any non-null result replaces the approver list, drops the logged-in user from it, and
	 * rebuilds zxrIds and the name label.
	 */
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		if (requestCode == TASTER_REQUEST_CODE && data != null) {
			zxrContactList = (List<ContactUserDto>) data
					.getSerializableExtra("finalContactUserList");
			String names = "";
			zxrIds.clear();
			if (zxrContactList != null && zxrContactList.size() != 0) {
				// Probe carrying only the current user's id; contains and remove match it through
				// ContactUserDto.equals, and remove drops only the first match.
				ContactUserDto conUserDtos = new ContactUserDto();
				conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(mContext));

				if (zxrContactList.contains(conUserDtos)) {
					zxrContactList.remove(conUserDtos);
					ToastUtils.showMsgShort(mContext, "审批人不能选择自己，请重新选择");
				}

				for (int i = 0; i < zxrContactList.size(); i++) {
					ContactUserDto cud = zxrContactList.get(i);
					zxrIds.add(cud.id + "");
					names += cud.userRealName + ",";
				}
			}

			// Trims the trailing comma, for example "A,B," becomes "A,B"; an empty selection
			// clears zxrIds but leaves the old label text.
			if (names != null && !names.equals("")) {
				tv_taster_new_cus.setText(names.substring(0, names.length() - 1));
			}
		}
	}

	/**
	 * Hides the soft keyboard before closing; both the dialog cancel path and the success path
	 * pass through here.
	 */
	@Override
	public void finish() {
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(getWindow().getDecorView().getWindowToken(), 0);
		super.finish();
	}

}
