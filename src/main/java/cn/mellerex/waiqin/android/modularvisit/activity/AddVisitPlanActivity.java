/*
 * Shows one visit plan so it can be added, viewed, edited or deleted, and sends the result to the
 * server through IVisitBiz. The TYPLE extra picks the mode: 1 starts an editable blank form, and 0
 * loads the plan's details and starts read-only, with an edit toggle in the title bar. Each
 * network call (detail, theme list, add or edit, delete) runs on its own thread and reports back
 * through a Handler keyed on Message.arg1, which updates the views on the main thread. Pickers for
 * visitor, date, customer and theme return through onActivityResult into shared fields that
 * uploadData later reads. A layout listener swaps the submit button for a full-screen one while
 * the soft keyboard is up.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.util.Log;
import android.view.MotionEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;
import java.util.TimeZone;

/**
 * 添加拜访计划
 */
public class AddVisitPlanActivity extends ImageTitleActivity implements
		View.OnClickListener, View.OnLayoutChangeListener {

	/**
	 * These view fields stay null until ViewUtils.inject runs in injectView, so nothing may touch
	 * them before that call in onCreate.
	 */
	@ViewInject(R.id.tv_visitor_title)
	private TextView tv_visitor_title;

	@ViewInject(R.id.tv_date_title)
	private TextView tv_date_title;

	@ViewInject(R.id.tv_cus_title)
	private TextView tv_cus_title;

	@ViewInject(R.id.tv_theme_title)
	private TextView tv_theme_title;

	@ViewInject(R.id.tv_visitor_content)
	private TextView tv_visitor;

	@ViewInject(R.id.tv_date_content)
	private TextView tv_date;

	@ViewInject(R.id.tv_cus_content)
	private TextView tv_cus;

	@ViewInject(R.id.tv_theme_content)
	private TextView tv_theme;

	@ViewInject(R.id.et_plan_content)
	private EditText et_plan_content;

	@ViewInject(R.id.btn_visit_plan_submit)
	private Button submit_btn;

	@ViewInject(R.id.btn_visit_plan_submit_fullscreen)
	private Button submit_btn_fullscreen;

	@ViewInject(R.id.edit_delete_layout)
	private LinearLayout edit_delete_layout;

	@ViewInject(R.id.btn_edit)
	private Button btn_edit;

	@ViewInject(R.id.btn_delete)
	private Button btn_delete;

	@ViewInject(R.id.visit_scroll)
	private ScrollView visit_scroll;

	@ViewInject(R.id.visit_theme_layout)
	private RelativeLayout visit_theme_layout;

	@ViewInject(R.id.rl_fullscreen)
	private RelativeLayout rl_fullscreen;

	/**
	 * Keyboard threshold, one third of the display height, set in init and compared in
	 * onLayoutChange.
	 */
	private int keyHeight;

	private Context mContext;
	/**
	 * Display words used to build titles and prompts; injectView replaces both with the login's
	 * configured terms and falls back to these defaults when those are empty.
	 */
	public String name_typle = "客户";
	public String action_typle = "拜访";

	/**
	 * 类型 0：详情或编辑；1：添加
	 */
	public int typle = 1;
	/**
	 * Right-hand title image used as the edit/cancel toggle; its selected state means the form is
	 * in editing mode.
	 */
	private ImageView edit_cansle;

	private String date;

	private String cusName;
	/**
	 * Contacts sent to the visitor picker and replaced by its result; the first entry becomes the
	 * visitor.
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();
	/**
	 * When true, tapping the theme row only shows a wait message.
	 */
	private boolean is_loading = false;
	private List<VisitTitleDto> visitTitles = new ArrayList<VisitTitleDto>();
	/**
	 * The CHANGE_* values serve as startActivityForResult request codes; the others are
	 * Message.arg1 codes read by the handler, and COMMIT_SUC and DELETE_PLAN_SUC are also returned
	 * as result codes.
	 */
	public static final int CHANGE_VISITER = 0x201;
	public static final int CHANGE_VISIT_DATE = 0x202;
	public static final int CHANGE_VISIT_CUS = 0x203;
	public static final int CHANGE_VISIT_THEME = 0x204;
	public static final int COMMIT = 0x205;
	public static final int COMMIT_SUC = 0x206;
	public static final int COMMIT_FAIL = 0x207;

	public static final int LOAD_THEME_SUC = 0x208;
	public static final int LOAD_THEME_FAIL = 0x209;

	public static final int LOAD_DETAIL_SUC = 0x211;
	public static final int LOAD_DETAIL_FAIL = 0x212;

	public static final int GET_USER_INFO = 0x213;

	public static final int DELETE_PLAN_SUC = 0x214;
	public static final int DELETE_PLAN_FAIL = 0x215;

	/**
	 * Customers chosen so far; passed to the customer picker and rebuilt from its result.
	 */
	private List<CustomersDto> customerList = new ArrayList<CustomersDto>();
	/**
	 * Built in sethandler on the main thread; worker threads send it messages whose arg1 selects
	 * the action.
	 */
	private Handler handler;
	private int userId;
	private String userName;
	private int signState;
	private VisitPlanDto visitPlan;
	private int visitTaskId;
	private int visitTitleId;
	private String visitTitleName;
	private String visitDate;
	private String remark;
	private String customerId;
	private LoadingDialog loadingDialog;
	private int createUserId;
	private IVisitBiz iVisitBiz;
	/**
	 * Set while an add or edit request is running so a second tap cannot start another thread.
	 */
	private boolean isLoading;
	/**
	 * Only the string "true" lets the visitor picker open.
	 */
	private String hasBranch;
	/**
	 * Static flag set to true after a successful save or delete; nothing in this class resets it.
	 */
	public static boolean isChange = false;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Order matters: injectView reads the intent and sets typle, and sethandler must build the
		// handler before init, because init may start threads that post to it.
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_visit_add_plan_layout);
		injectView();
		sethandler();
		init();
		setListener();
	}

	private void sethandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Results are keyed on arg1, not what; loadTheme stores a status in what that this
				// switch never reads.
				switch (msg.arg1) {
				// After a save, the entered values are copied into visitPlan and COMMIT_SUC is
				// returned as the result code before closing.
				case COMMIT_SUC:
					ToastUtils.showMsgShort(mContext, "保存成功");
					saveData();
					Intent data = new Intent();
					setResult(COMMIT_SUC);
					isChange = true;
					finish();
					break;

				case LOAD_DETAIL_SUC:
					loadingDialog.dismiss();
					// Edit and delete are offered only for an unsigned plan (signState 0) whose
					// date is today or later; otherwise the plan stays read-only with no actions.
					if (signState == 0) {
						if (!isBeforeToday(visitDate)) {
							hideRightImageView();
							showEditDeleteLayout();
						} else {
							hideRightImageView();
							hideEditDeleteLayout();
						}
					} else {
						hideRightImageView();
						hideEditDeleteLayout();
					}
					tv_visitor.setHint("请选择");
					tv_date.setHint("请选择");
					tv_cus.setHint("请选择");
					tv_theme.setHint("请选择");
					// initData disabled the edit toggle until the detail arrived.
					edit_cansle.setEnabled(true);
					tv_visitor.setText(userName);
					tv_cus.setText(cusName);
					tv_date.setText(visitDate);
					// Empty theme and remark rows are hidden in read-only view.
					if (StringUtils.isEmpty(visitTitleName)) {
						tv_theme.setText("");
						visit_theme_layout.setVisibility(View.GONE);
					} else {
						tv_theme.setText(visitTitleName);
						visit_theme_layout.setVisibility(View.VISIBLE);
					}
					if (StringUtils.isEmpty(remark)) {
						et_plan_content.setVisibility(View.GONE);
					} else {
						et_plan_content.setText(remark);
						et_plan_content.setVisibility(View.VISIBLE);
					}

					break;
				case LOAD_DETAIL_FAIL:
					loadingDialog.dismiss();
					ToastUtils.showMsgShort(mContext, "获取详情失败");
					finish();
					break;
				case DELETE_PLAN_SUC:
					ToastUtils.showMsgShort(mContext, "删除数据成功");
					Intent delete = new Intent();
					setResult(DELETE_PLAN_SUC, delete);
					isChange = true;
					finish();
					break;
				case DELETE_PLAN_FAIL:
					// msg.obj carries the exception message set in deletePlan.
					ToastUtils.showMsgShort(mContext, "操作失败," + msg.obj.toString());
					break;
				case GET_USER_INFO:
					loadingDialog.dismiss();
					// Writes userName into the customer field.
					tv_cus.setText(userName);

					break;

				case COMMIT_FAIL:
					ToastUtils.showMsgShort(mContext, "操作失败，请重试");
					break;
				case LOAD_THEME_FAIL:
					ToastUtils.showMsgShort(mContext, "获取主题失败,请重试");
					break;

				// Themes are now loaded, so toggle's pending switch into editing completes here.
				case LOAD_THEME_SUC:
					edit_cansle.setSelected(true);
					setEnable();
					break;
				default:
					break;
				}
			}
		};
	}

	/**
	 * The delete button shows only when the logged-in user created the plan, or when the login id
	 * is null; edit is shown either way.
	 */
	private void showEditDeleteLayout() {
		String id = LoginInfo.getUserId(this);
		if (id == null || id.equals(createUserId + "")) {
			btn_delete.setVisibility(View.VISIBLE);
		} else {
			btn_delete.setVisibility(View.GONE);
		}
		edit_delete_layout.setVisibility(View.VISIBLE);
	}

	private void hideEditDeleteLayout() {
		edit_delete_layout.setVisibility(View.GONE);
	}

	@Override
	public void injectView() {
		// Binds the annotated fields and reads the launch extras; finish() does not end onCreate,
		// so the remaining setup still runs when TYPLE is missing.
		ViewUtils.inject(this, getLayoutContentView());
		mContext = this;
		Intent intent = getIntent();
		typle = intent.getIntExtra("TYPLE", -1);
		if (typle == -1) {
			ToastUtils.showMsgShort(mContext, "未获取到数据");
			finish();
		} else if (typle == 1) {
			// 拜访日期
			String dateString = getIntent().getStringExtra("visitDate");
			// A preset date earlier than today is replaced with today, so a new plan never starts
			// in the past.
			if (StringUtils.isNotEmpty(dateString)) {
				if (isBeforeToday(dateString)) {
					date = getTime();
				} else {
					date = dateString;
				}
			}

			// A userId of -1 means no preset visitor; initData then uses the logged-in user.
			userId = intent.getIntExtra("userId", -1);
			if (userId != -1) {
				userName = intent.getStringExtra("userName");
			}
		}
		action_typle = LoginInfo.getCusAction(mContext);
		if (StringUtils.isEmpty(action_typle)) {
			action_typle = "拜访";
		}
		name_typle = LoginInfo.getCusObject(mContext);
		if (StringUtils.isEmpty(name_typle)) {
			name_typle = "客户";
		}

		// May be null; init then switches a detail request to add mode.
		visitPlan = (VisitPlanDto) intent.getSerializableExtra("PLAN");

	}

	@Override
	public void setListener() {
		tv_visitor.setOnClickListener(this);
		tv_date.setOnClickListener(this);
		tv_cus.setOnClickListener(this);
		tv_theme.setOnClickListener(this);
		submit_btn.setOnClickListener(this);
		submit_btn_fullscreen.setOnClickListener(this);
		btn_delete.setOnClickListener(this);
		btn_edit.setOnClickListener(this);
		// The limit 100 and the field are handed to MyTextWatcher; the after-change hook here is
		// empty.
		et_plan_content.addTextChangedListener(new MyTextWatcher(100,
				et_plan_content, mContext) {
			@Override
			public void handleAfterTextChanged(Editable arg0) {
			}
		});

		// Touching the scroll area hides the soft keyboard; returning false lets the ScrollView
		// still scroll.
		visit_scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View arg0, MotionEvent arg1) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive() && getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus()
								.getWindowToken(),
								InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});
	}

	@SuppressWarnings("deprecation")
	@Override
	public void init() {
		// Example: a 1920-pixel-high display gives keyHeight 640.
		keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;
		hasBranch = LoginInfo.getCurrentContactUser(getApplicationContext());
		// Detail mode without a plan object falls back to add mode with an empty VisitPlanDto.
		if (typle == 0) {
			setTitle(action_typle + "计划详情");
			if (visitPlan == null) {
				typle = 1;
				visitPlan = new VisitPlanDto();
				setTitle("添加" + action_typle + "计划");
			} else {
				// Only the id and creator are taken from the passed plan; everything else comes
				// from downloadInfo.
				visitTaskId = visitPlan.visitTaskId;
				createUserId = visitPlan.createUserId;
			}

		} else {
			visitPlan = new VisitPlanDto();
			setTitle("添加" + action_typle + "计划");
		}
		tv_visitor_title.setText(action_typle + "人");
		tv_date_title.setText(action_typle + "日期");
		tv_cus_title.setText(action_typle + name_typle);
		tv_theme_title.setText(action_typle + "主题");

		// Taken before initData, whose detail branch disables this view.
		edit_cansle = getRightImageView();
		iVisitBiz = new VisitBizImpl();
		initData();
		// Add mode opens editable with today's date as the default; detail mode starts locked, and
		// the title image toggles editing.
		if (typle == 1) {
			hideRightImageView();
			tv_visitor.setText(userName);
			if (StringUtils.isEmpty(date))
				date = getTime();
			tv_date.setText(date);
			tv_theme.setText("");
			tv_cus.setText("");
			et_plan_content.setText("");
			setEnable();
		} else {
			setRightImageViewSrc(R.drawable.button_edit_or_save);
			edit_cansle.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View arg0) {
					toggle();
				}
			});

			setNoEnable();
		}
	}

	/**
	 * If editing, asks before discarding; otherwise enters editing, first loading themes if the
	 * list is empty, in which case LOAD_THEME_SUC finishes the switch.
	 */
	private void toggle() {
		if (edit_cansle.isSelected()) {
			// 放弃编辑
			showFinishAlertDialog2();
		} else {
			// 进入编辑模式
			if (visitTitles != null && visitTitles.size() == 0) {
				loadTheme();
			} else {
				edit_cansle.setSelected(true);
				setEnable();
			}
		}
	}

	/**
	 * Detail mode fetches the plan; add mode sets hints, picks the logged-in user as visitor if
	 * none was passed, and starts the theme load.
	 */
	private void initData() {

		loadingDialog = new LoadingDialog(mContext);
		switch (typle) {
		case 0:
			edit_cansle.setEnabled(false);
			hideEditDeleteLayout();
			downloadInfo();
			break;
		case 1:
			tv_visitor.setHint("请选择");
			tv_date.setHint("请选择");
			tv_cus.setHint("请选择");
			tv_theme.setHint("请选择");
			if (userId == -1 || userName == null) {
				// Integer.parseInt throws NumberFormatException if the stored login id is null or
				// not numeric.
				userId = Integer.parseInt(LoginInfo
						.getUserId(getApplicationContext()));
				userName = LoginInfo
						.getuserRealName(getApplicationContext());
			}
			if (visitTitles == null || visitTitles.size() == 0) {
				Log.e("initData()", "loadTheme()");
				loadTheme();
			}
			contactList.clear();
			ContactUserDto c = new ContactUserDto();
			c.id = userId;
			break;
		}
	}

	/**
	 * Fetches the plan by visitTaskId on a worker thread and copies its fields into this activity;
	 * a null result or visitTaskId of 0 counts as failure, and the handler then closes the screen.
	 */
	void downloadInfo() {
		loadingDialog.setContent("正在获取数据");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msgMessage = handler.obtainMessage();
				try {
					visitPlan = iVisitBiz.getVisitPlanDtoDetail(visitTaskId);
					if (visitPlan != null && visitPlan.visitTaskId != 0) {
						visitTaskId = visitPlan.visitTaskId;
						cusName = visitPlan.cusName;
						customerId = visitPlan.customerId + "";
						visitTitleId = visitPlan.visitTitleId;
						visitTitleName = visitPlan.visitTitleName;
						userId = visitPlan.userId;
						userName = visitPlan.userName;
						visitDate = visitPlan.visitDate;
						remark = visitPlan.remark;
						signState = visitPlan.signState;
						msgMessage.arg1 = LOAD_DETAIL_SUC;
					}else {
						msgMessage.arg1 = LOAD_DETAIL_FAIL;
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msgMessage.arg1 = LOAD_DETAIL_FAIL;
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msgMessage);
				}
			}
		}).start();

	}

	/**
	 * The visitor and customer stay locked when editing an existing plan; only date, theme and
	 * remark can change.
	 */
	private void setEnable() {
		setDialog(true);
		if (typle == 1) {
			tv_cus.setEnabled(true);
			tv_visitor.setEnabled(true);
		}
		tv_theme.setEnabled(true);
		tv_date.setEnabled(true);
		et_plan_content.setEnabled(true);
		visit_theme_layout.setVisibility(View.VISIBLE);
		et_plan_content.setVisibility(View.VISIBLE);
		submit_btn.setVisibility(View.VISIBLE);
		showRightImageView();
		hideEditDeleteLayout();
	}

	/**
	 * Locks every field and hides the theme and remark rows when they are empty, so the read-only
	 * view shows only filled values.
	 */
	private void setNoEnable() {
		setDialog(false);
		tv_cus.setEnabled(false);
		tv_date.setEnabled(false);
		tv_theme.setEnabled(false);
		tv_visitor.setEnabled(false);
		et_plan_content.setEnabled(false);
		if (StringUtils.isEmpty(et_plan_content.getText().toString())) {
			et_plan_content.setVisibility(View.GONE);
		} else {
			et_plan_content.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(tv_theme.getText().toString())) {
			visit_theme_layout.setVisibility(View.GONE);
		} else {
			visit_theme_layout.setVisibility(View.VISIBLE);
		}

		hideRightImageView();
		submit_btn.setVisibility(View.GONE);
	}

	/**
	 * Restores the views and the theme fields from visitPlan, the copy loaded by downloadInfo,
	 * discarding unsaved edits.
	 */
	private void reback() {
		edit_cansle.setEnabled(true);
		edit_cansle.setSelected(false);
		tv_visitor.setText(visitPlan.userName);
		tv_cus.setText(visitPlan.cusName);
		tv_theme.setText(visitPlan.visitTitleName);
		visitTitleId = visitPlan.visitTitleId;
		visitTitleName = visitPlan.visitTitleName;
		et_plan_content.setText(visitPlan.remark);
		tv_date.setText(visitPlan.visitDate);
		showEditDeleteLayout();
	}

	@Override
	public void onClick(View arg0) {
		switch (arg0.getId()) {
		case R.id.btn_delete:
			deletePlan();
			break;
		case R.id.btn_edit:
			toggle();
			break;
		// Visitor, date and customer are required and checked in that order; theme and remark are
		// optional.
		case R.id.btn_visit_plan_submit:
			if (StringUtils.isEmpty(tv_visitor.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + action_typle + "人员");
			} else if (StringUtils.isEmpty(tv_date.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + action_typle + "日期");
			} else if (StringUtils.isEmpty(tv_cus.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + name_typle);
			} else {
				upload(uploadData());
			}
			break;

		// Same checks as the normal submit button; this one is shown while the keyboard is up.
		case R.id.btn_visit_plan_submit_fullscreen:
			if (StringUtils.isEmpty(tv_visitor.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + action_typle + "人员");
			} else if (StringUtils.isEmpty(tv_date.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + action_typle + "日期");
			} else if (StringUtils.isEmpty(tv_cus.getText().toString())) {
				ToastUtils.showMsgShort(mContext, "请选择" + name_typle);
			} else {
				upload(uploadData());
			}

			break;
		case R.id.tv_cus_content:
			// The customer can be picked only when adding; SHOW_TYPE 3 and the current selection
			// go to the picker.
			if (typle == 1) {
				Intent add_cus = new Intent(mContext,
						CustomerMainActivity.class);
				add_cus.putExtra("SHOW_TYPE", 3);
				add_cus.putExtra("customerList",
						(Serializable) customerList);
				startActivityForResult(add_cus, CHANGE_VISIT_CUS);
			}
			break;
		case R.id.tv_date_content:
			Intent dateIntent = new Intent(mContext, CalendarActivity.class);
			dateIntent.putExtra("TYPE", 1);
			startActivityForResult(dateIntent, CHANGE_VISIT_DATE);
			break;
		case R.id.tv_theme_content:
			// When no themes are loaded, a tap shows the wait message and also starts loading
			// them.
			if (is_loading) {
				ToastUtils.showMsgShort(mContext, "正在获取数据,请稍候再试");
			} else if (visitTitles == null || visitTitles.size() == 0) {
				ToastUtils.showMsgShort(mContext, "正在获取数据,请稍候再试");
				loadTheme();
			} else {
				Intent themeIntent = new Intent(this,
						SelectedListActivity.class);
				// The full-width colon is stripped from the label before it is used as the picker
				// title.
				themeIntent.putExtra("title", tv_theme_title.getText()
						.toString().replace("：", ""));
				themeIntent.putExtra("visitThemeList",
						(Serializable) visitTitles);
				startActivityForResult(themeIntent, CHANGE_VISIT_THEME);
			}
			break;
		case R.id.tv_visitor_content:

			// The visitor can be chosen only when adding and when hasBranch is "true"; the picker
			// is started by its action string, after the shared ContactConstant.contactMap is
			// cleared.
			if (typle == 1) {

				if (StringUtils.isNotEmpty(hasBranch)
						&& hasBranch.equals("true")) {
					Intent intent1 = new Intent();
					intent1.setAction("cn.mellerex.modularcontact");
					intent1.putExtra("listType", 1);
					intent1.putExtra("contactUserDtos",
							(Serializable) contactList);
					ContactConstant.contactMap.clear();
					startActivityForResult(intent1, CHANGE_VISITER);
				} else {
					ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
				}
			}
			break;
		}
	}

	/**
	 * Deletes by visitTaskId on a worker thread; on failure the exception message goes back in
	 * msg.obj for the toast.
	 */
	private void deletePlan() {
		loadingDialog.setContent("正在删除数据...");
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					iVisitBiz.deleteVisitPlan(visitTaskId + "");
					msg.arg1 = DELETE_PLAN_SUC;

				} catch (CommonException e) {
					e.printStackTrace();
					msg.arg1 = DELETE_PLAN_FAIL;
					msg.obj = e.getMessage();
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * Copies the current field values into visitPlan.
	 */
	private void saveData() {

		visitPlan.visitTaskId = visitTaskId;
		visitPlan.cusName = cusName;
		visitPlan.customerId = customerId;
		visitPlan.visitTitleId = visitTitleId;
		visitPlan.visitTitleName = visitTitleName;
		visitPlan.userId = userId;
		visitPlan.userName = userName;
		visitPlan.visitDate = visitDate;
		visitPlan.remark = remark;
		visitPlan.signState = signState;

	}

	/**
	 * Builds the form fields for the request: visitTaskId only when editing, visitTitleId only
	 * when a theme is shown, remark only when non-empty, and visitDate from the displayed text.
	 */
	private Map<String, String> uploadData() {
		Map<String, String> nameValuePair = new HashMap<String, String>();
		if (typle == 0) {
			nameValuePair.put("visitTaskId", visitTaskId + "");
		}
		nameValuePair.put("customerId", customerId + "");
		if (StringUtils.isNotEmpty(tv_theme.getText().toString())) {
			nameValuePair.put("visitTitleId", visitTitleId + "");
		}
		nameValuePair.put("userId", userId + "");
		nameValuePair.put("visitDate", tv_date.getText().toString());
		if (StringUtils.isNotEmpty(et_plan_content.getText().toString())) {
			nameValuePair.put("remark", et_plan_content.getText().toString());
		}
		return nameValuePair;
	}

	/**
	 * The loading dialog is shown even while a request is running, but isLoading keeps a second
	 * thread from starting; a false return from the biz call leaves arg1 at 0, which the handler's
	 * default branch ignores.
	 */
	private void upload(final Map<String, String> data) {
		loadingDialog.setContent("正在提交数据");
		loadingDialog.show();
		if (!isLoading) {
			isLoading = true;
			new Thread(new Runnable() {
				@Override
				public void run() {
					Message msgMessage = handler.obtainMessage();
					try {
						// typle picks the call: 1 adds a new plan and 0 edits an existing one.
						if (typle == 1) {
							if (iVisitBiz.addVisitPlan(data)) {
								msgMessage.arg1 = COMMIT_SUC;
							}
						} else if (typle == 0) {
							if (iVisitBiz.editVisitPlan(data)) {
								msgMessage.arg1 = COMMIT_SUC;
							}
						}

					} catch (CommonException e) {
						e.printStackTrace();
						msgMessage.arg1 = COMMIT_FAIL;
					} finally {
						handler.sendMessage(msgMessage);
						loadingDialog.dismiss();
						isLoading = false;
					}
				}
			}).start();
		}
	}

	/**
	 * 返回当前日期（东八区），格式为 年-月-日
	 */
	private String getTime() {
		// Calendar.MONTH is zero-based, hence the +1, and nothing is zero-padded: month index 2
		// and day 5 give "-3-5", not "-03-05".
		Calendar c = Calendar.getInstance();// 获取东八区时间
		c.setTimeZone(TimeZone.getTimeZone("GMT+8:00"));

		String mYear = String.valueOf(c.get(Calendar.YEAR));// 获取当前年份

		String mMonth = String.valueOf(c.get(Calendar.MONTH) + 1);// 获取当前月份

		String mDay = String.valueOf(c.get(Calendar.DAY_OF_MONTH));// 获取当前日

		String dateString = mYear + "-" + mMonth + "-" + mDay;
		return dateString;
	}

	/**
	 * 判断是否是之前的时间
	 * 
	 * @param theDate
	 * @return
	 */
	private boolean isBeforeToday(String theDate) {
		boolean flag = false;
		// Both strings are parsed with yyyy-MM-dd, which also accepts getTime's unpadded parts;
		// both become midnight, so today is not before today. An unparseable date returns false.
		SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
		try {
			Date date = sdf.parse(theDate);
			Date today = sdf.parse(getTime());
			if (date.before(today)) {
				flag = true;
			}
		} catch (ParseException e) {
			e.printStackTrace();
		}
		return flag;
	}

	/**
	 * The positive button, labelled cancel, only closes the dialog; the negative one discards the
	 * edits and returns the form to read-only.
	 */
	public void showFinishAlertDialog2() {
		CustomDialog.Builder builder = new CustomDialog.Builder(this);
		builder.setMessage("是否放弃此次编辑？");
		builder.setPositiveButton("取消",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
					}
				});

		builder.setNegativeButton("放弃",
				new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						reback();
						setNoEnable();
					}
				});
		builder.create().show();
	}

	/**
	 * Fills visitTitles on a worker thread; a null or empty list counts as failure, and either way
	 * is_loading is cleared.
	 */
	private void loadTheme() {
		loadingDialog.setContent("正在获取主题");
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					visitTitles = iVisitBiz.getVisitThemeList();
					if (visitTitles != null && visitTitles.size() > 0) {
						msg.arg1 = LOAD_THEME_SUC;
						is_loading = false;
					} else {
						msg.arg1 = LOAD_THEME_FAIL;
						is_loading = false;
					}

				} catch (CommonException e) {
					e.printStackTrace();
					msg.arg1 = LOAD_THEME_FAIL;
					msg.what = e.getStatus();
					is_loading = false;
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		switch (requestCode) {
		case CHANGE_VISITER:

			// Only the first picked contact is used as the visitor; an empty result leaves the
			// current choice unchanged.
			if (data != null && resultCode == RESULT_OK) {
				List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
						.getSerializableExtra("finalContactUserList");
				if (finalContactUserList == null
						|| finalContactUserList.size() == 0) {
					return;
				}
				contactList = finalContactUserList;
				userName = "";
				userName = contactList.get(0).userRealName;
				userId = contactList.get(0).id;
				tv_visitor.setText(userName);
			}

			break;
		case CHANGE_VISIT_DATE:
			if (data != null && resultCode == RESULT_OK) {
				// Stores the picked date in visitDate and shows it; upload reads the shown text.
				visitDate = data.getStringExtra("DATE");
				tv_date.setText(visitDate);
			}
			break;
		case CHANGE_VISIT_CUS:
			if (data != null && resultCode == RESULT_OK) {
				List<CustomersDto> new_customerList = (List<CustomersDto>) data
						.getSerializableExtra("customerList");
				if (new_customerList != null && new_customerList.size() > 0) {
					customerList.clear();
					customerList.addAll(new_customerList);
					// Ids are joined with "," and names with "  ,  ": customers with ids 5 and 9
					// give customerId "5,9".
					for (int i = 0; i < customerList.size(); i++) {
						if (i == 0) {
							customerId = customerList.get(i).getCustomerId();
							cusName = customerList.get(i).getCusName();
						} else {
							customerId = customerId + ","
									+ customerList.get(i).getCustomerId();
							cusName = cusName + "  ,  "
									+ customerList.get(i).getCusName();
						}
					}
					tv_cus.setText(cusName);
				}
			}
			break;
		case CHANGE_VISIT_THEME:
			if (data != null && resultCode == RESULT_OK) {
				VisitTitleDto v = (VisitTitleDto) data
						.getSerializableExtra("visitTitleDto");
				if (v != null) {
					visitTitleName = v.visitTitle;
					visitTitleId = v.visitTitleId;
				}
			}
			// Runs even when the picker was cancelled, so the last chosen theme name is shown
			// again.
			tv_theme.setText(visitTitleName);
			break;
		default:
			break;
		}
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this,
				getClass().getName());
		super.onResume();
		// Watches the root layout's height so onLayoutChange can detect the soft keyboard.
		rl_fullscreen.addOnLayoutChangeListener(this);
	}

	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		// 现在认为只要控件将Activity向上推的高度超过了1/3屏幕高，就认为软键盘弹起
		if (oldBottom != 0 && bottom != 0 && (oldBottom - bottom > keyHeight)) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					submit_btn_fullscreen.setVisibility(View.VISIBLE);
					submit_btn.setVisibility(View.GONE);
				}
			});

		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom > keyHeight)) {
			handler.post(new Runnable() {

				@Override
				public void run() {
					submit_btn_fullscreen.setVisibility(View.GONE);
					submit_btn.setVisibility(View.VISIBLE);
				}
			});

		}
	}

}
