/*
 * Lets a user submit a decision on one leave request, identified by the intent extras, with a
 * reason of at most 200 characters. The `type` extra picks the mode: 1 approves, 2 rejects, and 3
 * forwards to approvers picked from the contact screen. The contact screen's result fills
 * `zxrIds`, which the submit button checks before asking for confirmation. `commit` calls
 * `ILeaveBiz.checkLeave` on a worker thread and reports back through `handler`. On success the
 * screen closes with `RESULT_OK`.
 */
package cn.mellerex.waiqin.android.modularleave.activity;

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
import cn.mellerex.waiqin.android.modularleave.biz.ILeaveBiz;
import cn.mellerex.waiqin.android.modularleave.biz.impl.LeaveBizImpl;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 请假处理
 */
public class LeaveStatusActivity extends ImageTitleActivity {
	
	private Context mContext;
	/**
	 * True from the start of `commit` until its worker thread finishes. The submit listener
	 * ignores taps while it is set, so one request is sent at a time.
	 */
	private boolean loading;
	private LoadingDialog loadingDialog;
	
	private Button commitBtn;
	
	/**
	 * Read from the intent with a default of 1. The value 3 also changes how `commit` builds the
	 * request.
	 */
	private int type;
	
	@ViewInject(R.id.tv_taster_new_cus)
	private TextView tv_taster_new_cus;
	@ViewInject(R.id.ry_shenpiren)
	private RelativeLayout ry_shenpiren;
	
	private ILeaveBiz iLeaveBiz;
	
	private String leaveId;
	private String modular;
	
	/**
	 * Ids of the chosen approvers, rebuilt on every contact pick. In mode 3 they are joined into
	 * the executor id string.
	 */
	private List<String> zxrIds = new ArrayList<String>();
	private List<ContactUserDto> zxrContactList = new ArrayList<ContactUserDto>();
	
	/**
	 * The request code for the contact picker, and the `arg1` tag that the commit result carries
	 * to `handler`.
	 */
	private final int TASTER_REQUEST_CODE = 8;
	private final int COMMIT_CODE = 9;
	
	@ViewInject(R.id.et_dailywork_description)
	private EditText et_dailywork_description;
	@ViewInject(R.id.tv_sum)
	private TextView tv_sum;
	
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
		
		iLeaveBiz = new LeaveBizImpl();
		
		loadingDialog = new LoadingDialog(mContext);
		
		View commitView = setBottomLayout(R.layout.common_commit_btn);
		commitBtn = ((Button) commitView.findViewById(R.id.btn_commit_fullscreen));
		
		leaveId = getIntent().getStringExtra("leaveId");
		modular = getIntent().getStringExtra("modular");
		// Each mode sets its own hint for the reason. Only mode 3 shows the approver row, because
		// only forwarding needs approvers; any other value leaves the layout defaults.
		type = getIntent().getIntExtra("type", 1);
		
		if(type == 2){
			et_dailywork_description.setHint("请输入驳回理由");
			ry_shenpiren.setVisibility(View.GONE);
		}else if(type == 1){
			et_dailywork_description.setHint("请输入通过理由");
			ry_shenpiren.setVisibility(View.GONE);
		}else if(type == 3){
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

		et_dailywork_description
				.addTextChangedListener(new MyTextWatcher(200,et_dailywork_description,mContext) {

					@Override
					public void handleAfterTextChanged(Editable editable) {
						int numb = editable.length();
						// Shows the running length against the cap, for example "37/200".
						tv_sum.setText(numb + "/" + 200);
					}
				});
		
		tv_taster_new_cus.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				Intent intent = new Intent();
				List<ContactUserDto> mContactUserList = new ArrayList<ContactUserDto>();
				// Opens the contact screen by an implicit action with an empty preselection. The
				// shared `contactMap` is cleared first, so no earlier choice carries over.
				intent.setAction("cn.mellerex.modularcontact");
				intent.putExtra("listType", 1);
				intent.putExtra("contactUserDtos", (Serializable)mContactUserList);
				ContactConstant.contactMap.clear();
				startActivityForResult(intent, TASTER_REQUEST_CODE);
			}
		});
		
		commitBtn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (!loading) { // 提交中不能重复提交
					// Forwarding cannot be submitted without at least one approver, which also
					// keeps `zxrIds` non-empty when `commit` joins them.
					if(type ==3 &&  zxrIds.size()==0){
						ToastUtils.toastStyle(mContext, "审批人不能为空", Toast.LENGTH_SHORT, getTitleView().getHeight());
					}else{
						if(type==3){
							CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							builder.setMessage("流程将提交给"+tv_taster_new_cus.getText().toString()+"审批，确认提交?");
							builder.setCancelable(false);
							// The button labelled 取消 is the positive slot and closes the screen
							// without submitting. The confirm label sits in the negative slot and
							// starts `commit`.
							builder.setPositiveButton("取消",  
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											finish();
										}
									});
							builder.setNegativeButton("确定",   
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											commit();
										}
									});
							builder.create().show();
						}else{
							CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
							builder.setCancelable(false);
							builder.setMessage("流程将全部结束，确认提交？");
							builder.setPositiveButton("取消",  
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											finish();
										}
									});
							builder.setNegativeButton("确认",   
									new DialogInterface.OnClickListener() {
										public void onClick(DialogInterface dialog,int which) {
											dialog.dismiss();
											commit();
										}
									});
							builder.create().show();
						}
						
					}
				}
			}
		});
	}
	
	/**
	 * Shows the loading dialog unless it is already up, then does the network call off the UI
	 * thread. A message tagged `COMMIT_CODE` always reaches `handler`: `what` is 1000 on success,
	 * or the exception's status on failure.
	 */
	private void commit() {
		if(!loadingDialog.isShowing()){
			loadingDialog.setContent("正在提交...");
			loadingDialog.show();
		}
		loading = true;
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = COMMIT_CODE;
				try {
					String state =""+type;
					String executorId = "";
					// Joins the ids with commas and drops the trailing one, for example
					// ["12","34"] gives "12,34," and then "12,34". In forward mode the state sent
					// is "1" rather than "3".
					if(type ==3){
						for(int i = 0;i<zxrIds.size();i++){
							executorId+= zxrIds.get(i)+",";
						}
						executorId = executorId.substring(0, executorId.length()-1);
						state = "1";
					}
					
					iLeaveBiz.checkLeave(leaveId, state, et_dailywork_description.getText().toString(), "true", executorId,modular);
					
					msg.what = 1000;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
					loading = false;
				}
			}
		}).start();
	}
	
	/**
	 * Created with the activity, so it handles messages on the UI thread, where finishing the
	 * screen and showing toasts are done. Every message is then passed to `dealCommonException`,
	 * including successful ones.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case COMMIT_CODE:
				if (msg.what == 1000) {
					setResult(RESULT_OK);
					finish();
				} else {
					ToastUtils.showMsgShort(mContext, "信息提交失败，请稍后再试");
				}
				break;
			}
			
			CommonUtils.dealCommonException(LeaveStatusActivity.this, msg, true);
		};
	};
	
	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// The result code is not checked; any returned intent with a list replaces the previous
		// selection.
		if(requestCode == TASTER_REQUEST_CODE && data!=null){
			zxrContactList =(List<ContactUserDto>) data.getSerializableExtra("finalContactUserList");
			String names = "";
			// The ids are cleared before rebuilding. If the new list is empty, `zxrIds` stays
			// empty but the label keeps its earlier text.
			zxrIds.clear();
			if(zxrContactList!=null&&zxrContactList.size()!=0){
				// A probe carrying only the current user's id is used with `contains` and `remove`
				// to drop the user from the chosen approvers.
				ContactUserDto conUserDtos  = new ContactUserDto();
				conUserDtos.id = Integer.valueOf(LoginInfo.getUserId(mContext));
				if(zxrContactList.contains(conUserDtos)){// 判断 自己是否在执行人中 如果在剔除 并提示
					zxrContactList.remove(conUserDtos);
					ToastUtils.showMsgShort(mContext, "审批人不能选择自己，请重新选择");
				}
				// Collects ids and real names in the same order. The names are shown
				// comma-separated, for example "Li,Wang," becomes "Li,Wang".
				for(int i = 0;i<zxrContactList.size();i++){
					ContactUserDto cud = zxrContactList.get(i);
					zxrIds.add(""+cud.id);
					names+=cud.userRealName+",";
				}
			}
			if(names!=null&&!names.equals("")){
				tv_taster_new_cus.setText(names.substring(0, names.length()-1));
			}
		}
	}
	
	/**
	 * Hides the soft keyboard before closing, since the reason field may still hold focus when a
	 * dialog or `handler` ends the screen.
	 */
	@Override
	public void finish() {
		// 隐藏输入法
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		imm.hideSoftInputFromWindow(this.getWindow().getDecorView()
				.getWindowToken(), 0);
		super.finish();
	}
}
