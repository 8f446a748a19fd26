/*
 * Lets a field user sign in to or sign out of an unscheduled visit to one customer, recording
 * location, optional photos, a summary and, when enabled, a theme. The customer comes from a list
 * in the intent or from scanned QR JSON. A background lookup then decides whether the commit
 * buttons sign in or sign out, by filling visitCustomerId. Worker threads report to a single
 * Handler, using msg.arg1 for the message kind and msg.what for the status. On commit the form is
 * validated and sent through IVisitBiz. When the server returns an upload token, the photo paths
 * are saved and a background upload service is started before the screen closes.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

import android.content.Context;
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
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.SaveDataUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PhotoBimp;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularcustomer.activity.CustomerMainActivity;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 临时拜访：签到或签退
 *
 */
public class AddTemporaryPlanActivity extends ImageTitleActivity implements View.OnLayoutChangeListener {
	// 签到/签退上传
	public static final int UPLOAD = 1299;

	/**
	 * Request code for the customer picker; onActivityResult acts on it only together with
	 * RESULT_OK.
	 */
	public static final int ADD_CUS = 1281;

	/**
	 * Values of msg.arg1 for theme loading; CHANGE_VISIT_THEME is instead the request code for the
	 * theme picker.
	 */
	public static final int HAS_THEME = 1300;
	public static final int LOAD_THEME_SUC = 1301;
	public static final int LOAD_THEME_FAIL = 1302;
	public static final int CHANGE_VISIT_THEME = 1303;

	/**
	 * msg.arg1 for the result of the visit lookup started by isTemporaryPlanDetail.
	 */
	public static final int ISSIGNINOROUT_CODE = 1304;
	private Context mContext;
	/**
	 * Set to 1 by photo capture, activity results and restored state, and to 2 at the end of
	 * onResume; onResume re-locates when it is not 1 or when no address exists yet.
	 */
	private int sign = 1; //区别是否是从其他页面返回执行重新定位
	/**
	 * Filled by SignIn on the worker thread and handed to the upload service when the handler
	 * receives status 1000.
	 */
	private FileItemList parameter = new FileItemList();
	private LoadingDialog loadingDialog;
	@ViewInject(R.id.modular_visit_location_layout)
	private LocationControl location_layout;
	@ViewInject(R.id.modular_visit_choose_layout)
	private LinearLayout choose_layout;
	@ViewInject(R.id.modular_visit_pub_layout)
	private PublishedLayout pub_layout;
	@ViewInject(R.id.modular_visit_tv)
	private TextView modular_visit_tv;
	@ViewInject(R.id.modular_visit_tv2)
	private TextView modular_visit_tv2;
	@ViewInject(R.id.modular_visit_commit_btn)
	private Button commit_btn;
	@ViewInject(R.id.modular_visit_commit_btn_fullscreen)
	private Button commit_btn_fullscreen;
	private Handler handler; //异步处理消息处理

	@ViewInject(R.id.modular_visit_scroll)
	private ScrollView scroll;

	@ViewInject(R.id.rl_fullscreen)
	private RelativeLayout rl_fullscreen;

	/**
	 * Taken from the first entry of customerList, from a lookup result or from saved state;
	 * customerId is the key sent on sign-in.
	 */
	private String customerId;
	private String cusomerName;

	/**
	 * Only index 0 is read as the current customer; all of its ids are passed to the picker as
	 * customerIds.
	 */
	private List<CustomersDto> customerList = new ArrayList<CustomersDto>();
	@ViewInject(R.id.modular_visit_re2)
	private RelativeLayout modular_visit_re2;
	/**
	 * Labels from the login settings, used to build titles such as action_typle+"主题"; injectView
	 * falls back to these defaults when a setting is empty.
	 */
	private String name_typle="客户";
	private String action_typle="拜访";
	/**
	 * One third of the screen height, set in init; onLayoutChange treats a bottom-edge change
	 * larger than this as the soft keyboard showing or hiding.
	 */
	private int keyHeight;
	@ViewInject(R.id.tv_phone_themetitle)
	private TextView modular_visit_title;
	@ViewInject(R.id.tv_phone_themetitle2)
	private TextView modular_visit_title2;
	@ViewInject(R.id.modular_descript_et)
	private EditText modular_descript_et;
	@ViewInject(R.id.modular_descript_et_title)
	private TextView modular_descript_et_title;
	@ViewInject(R.id.imagetop2)
	private ImageButton photo_btn;
	/**
	 * "1" makes a photo mandatory before commit; any other value allows committing without photos.
	 */
	private String cusVisitPhoto="0";//拜访是否需要拍照
	/**
	 * When "1", the theme row is shown, themes are loaded, a theme must be chosen before commit,
	 * themeId is sent on sign-in, and theme state is saved and restored.
	 */
	private String hasTheme = "0";
	private List<VisitTitleDto> visitTitles = new ArrayList<VisitTitleDto>();
	/**
	 * setHandler runs first because init may post messages and start threads that use handler.
	 * injectView must come before init, since init reads the injected views and the labels loaded
	 * there.
	 */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_visit_add_temporary_plan_layout);
		mContext = this;
		setHandler();
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		// Binds the @ViewInject fields against the content view set in onCreate; those fields stay
		// null until this runs.
		ViewUtils.inject(this, getLayoutContentView());
		action_typle= LoginInfo.getCusAction(getApplicationContext());
		if(StringUtils.isEmpty(action_typle))
			action_typle="拜访";
		name_typle=LoginInfo.getCusObject(getApplicationContext());
		if(StringUtils.isEmpty(name_typle))
			name_typle="客户";
		// Writes the combined label into a shared static, which SignIn later stores as the module
		// name of the upload record.
		WorkAssistConstant.MODULAR_NAME_CUSTOMER_VISIT = name_typle+action_typle;
		cusVisitPhoto=LoginInfo.getCusvisitphoto(getApplicationContext());
		if(StringUtils.isEmpty(cusVisitPhoto))
			cusVisitPhoto="0";
	}

	/**
	 * Every message from this screen is handled here on the thread that created the handler; arg1
	 * selects the branch and what carries the status.
	 */
	private void setHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				switch (msg.arg1) {
				case UPLOAD: // 签到或签退
					// Status 1000 means the record was saved with photo files pending, so the
					// upload service receives parameter before the screen returns RESULT_OK and
					// closes.
					if (msg.what == 1000) { //成功
						ToastUtils.showMsgShort(mContext, "数据上传成功");
						Intent i = new Intent(mContext, QiLiuHttpUploadFileService.class);// 启动上传文件后台服务
						i.putExtra("parcel", parameter);
						startService(i);
						Intent data = new Intent();
					    setResult(RESULT_OK, data);
						finish();
					} else {
						// 8008 keeps the screen open for a retry. 1001 means the server asked for
						// no photo upload, so the screen closes without starting the service. Any
						// other status in this branch shows nothing.
						if (msg.what == 8008) { // 接口失败
							ToastUtils.showMsgShort(mContext, "上传失败，请重试");
						} else if(msg.what==1001){
							ToastUtils.showMsgShort(mContext, "数据上传成功");
							Intent d = new Intent();
						    setResult(RESULT_OK, d);
							finish();
						}
					}
					break;

				case HAS_THEME: // 开始加载主题
					startLoadingTheme();
					break;
				case LOAD_THEME_FAIL: // 主题加载失败
					ToastUtils.showMsgShort(mContext, "获取主题失败,请重试");
					break;
				// A found visit replaces customerList with a single entry for the returned
				// customer and shows its name.
				case ISSIGNINOROUT_CODE:
					//成功
					if (msg.what == 1000) {
						VisitPlanDto vp=(VisitPlanDto) msg.obj;
						if(vp!=null){
							customerId = vp.customerId+"";
							cusomerName = vp.cusName;
							CustomersDto cd = new CustomersDto();
							cd.setCustomerId(customerId);
							cd.setCusName(cusomerName);
							customerList.clear();
							customerList.add(cd);
							modular_visit_tv.setText(cusomerName);
							//签退
							if(vp.visitCustomerId!=0&&"1".equals( LoginInfo.getCusSignIn(getApplicationContext()))){
								visitCustomerId = vp.visitCustomerId+"";
								commit_btn.setText("签退");
								commit_btn_fullscreen.setText("签退");
							}else {
								visitCustomerId = "";
								//签到
								commit_btn.setText("签到");
								commit_btn_fullscreen.setText("签到");
							}
						}else {//未查询到客户
							ToastUtils.showMsgShort(mContext, "未查到该客户，请确认");
						}
					}else {//接口数据未查询到客户,服务器异常
						ToastUtils.showMsgShort(mContext, "未查到该客户，请确认");
					}
					break;
				}
			}
		};
	}


	/**
	 * Created in init; the theme, lookup and upload threads each call it off the main thread.
	 */
	private IVisitBiz iVisitBiz;
	/**
	 * 从服务器获取主题
	 */
	private void startLoadingTheme() {
		// Skips the request once any themes are loaded, so repeated taps do not refetch. The
		// thread assigns visitTitles directly, and a null or empty result or a CommonException is
		// reported as LOAD_THEME_FAIL.
		if (visitTitles == null || visitTitles.size() <= 0) {
			loadingDialog.setContent("正在获取主题");
			loadingDialog.show();

			new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						visitTitles = iVisitBiz.getVisitThemeList();
						if(visitTitles!=null&&visitTitles.size()>0){
							msg.arg1 = LOAD_THEME_SUC;
						}else {
							msg.arg1 = LOAD_THEME_FAIL;
						}
					} catch (CommonException e) {
						e.printStackTrace();
						msg.arg1 = LOAD_THEME_FAIL;
						// On failure msg.what carries the exception status, but the handler's fail
						// branch only shows a toast.
						msg.what = e.getStatus();
					} finally {
						// Sent in finally, so the handler gets one message whether the call
						// returned or threw.
						handler.sendMessage(msg);
						loadingDialog.dismiss();
					}
				}
			}).start();
		}
	}
	/**
	 * Posts ISSIGNINOROUT_CODE from a worker thread. Success sets what to 1000 and puts the
	 * VisitPlanDto, possibly null, in obj; a CommonException leaves obj empty and sets what to its
	 * status.
	 */
	private void isTemporaryPlanDetail(final String customerId) {
		loadingDialog.setContent("正在获取主题");
		loadingDialog.show();

		new Thread(new Runnable() {
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = ISSIGNINOROUT_CODE;
				try {
					VisitPlanDto  vpDto = iVisitBiz.getTemporaryPlanDetail(customerId);
					msg.obj=vpDto;
					msg.what = 1000;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
				} finally {
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}
			}
		}).start();
	}

	@Override
	public void setListener() {

		// handleAfterTextChanged is empty, so only MyTextWatcher's own handling applies to the
		// summary field.
		modular_descript_et.addTextChangedListener(new MyTextWatcher(500,modular_descript_et, mContext) {
			@Override
			public void handleAfterTextChanged(Editable s) {}
		});


		// Hides the soft keyboard on any touch in the scroll area; returning false lets the
		// ScrollView still scroll on the same touch.
		scroll.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				InputMethodManager imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);
				if (imm.isActive() && getCurrentFocus() != null) {
					if (getCurrentFocus().getWindowToken() != null) {
						imm.hideSoftInputFromWindow(getCurrentFocus().getWindowToken(),InputMethodManager.HIDE_NOT_ALWAYS);
					}
				}
				return false;
			}
		});

		// Taking a photo leaves the activity, so sign is set to 1 first and the current location
		// is kept on resume; the current size of PhotoBimp.bmp is passed to startTakeThePhoto.
		photo_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				if (pub_layout != null) {
					sign = 1; //区别是否是从其他页面返回执行重新定位
					pub_layout.startTakeThePhoto(PhotoBimp.bmp.size());
				}
				hidechoose_layout();
			}
		});


		// Opens the customer picker with the current customer ids; the chosen list or a QR result
		// comes back in onActivityResult under ADD_CUS.
		modular_visit_tv.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				Intent intent = new Intent(mContext, CustomerMainActivity.class);
				intent.putExtra("SHOW_TYPE",2);
				List<String> customerIds = new ArrayList<String>();
				for (int i = 0; customerList != null && i < customerList.size(); i++) {
					customerIds.add(customerList.get(i).getCustomerId());
				}
				intent.putExtra("customerIds", (Serializable) customerIds);
				startActivityForResult(intent, ADD_CUS);
			}
		});

		//主题
		modular_visit_tv2.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// While themes are missing, a tap starts a load and the user must tap again after
				// it finishes.
				if (visitTitles == null || visitTitles.size() == 0) {
					ToastUtils.showMsgShort(mContext, "正在获取数据,请稍候再试");
					startLoadingTheme();
					return;
				}
				Intent themeIntent = new Intent(AddTemporaryPlanActivity.this, SelectedListActivity.class);
				// The row title with the full-width colon removed becomes the picker title; for
				// example "拜访主题：" becomes "拜访主题".
				themeIntent.putExtra("title", modular_visit_title2.getText().toString().replace("：", ""));
				themeIntent.putExtra("visitThemeList", (Serializable)(visitTitles));
				startActivityForResult(themeIntent, CHANGE_VISIT_THEME);
			}
		});



		// Checks run in order, and the first failing one shows a toast and stops: theme when
		// required, location still running, location failed or latitude 0, then photos when
		// cusVisitPhoto is "1". A non-empty visitCustomerId means the visit is already signed in,
		// so SignIn(1) signs out; otherwise SignIn(0) signs in.
		commit_btn
		.setOnClickListener(new View.OnClickListener() {

			public void onClick(View arg0) {

				if ("1".equals(hasTheme)) {
					if (StringUtils.isEmpty(modular_visit_tv2.getText().toString())) {
						ToastUtils.showMsgShort(mContext, "请选择主题");
						return;
					}
				}

				if ("定位中...".equals(location_layout.getAddress())) {
					ToastUtils.showMsgShort(mContext, "正在定位，请稍候提交");
					return;
				} else if ("定位失败".equals(location_layout.getAddress())||location_layout.getLatitude()==0) {
					ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
					return;
				}

				if("1".equals(cusVisitPhoto)&&(pub_layout.getBimpDrr()==null||pub_layout.getBimpDrr().size()==0)){
					ToastUtils.showMsgShort(mContext, "请添加照片");
					return;
				}
				//已签到则签退，否则签到
				if(StringUtils.isNotEmpty(visitCustomerId)){
					SignIn(1);
				}else{
					SignIn(0);
				}

			}

		});
		// Same checks and the same choice as commit_btn; onLayoutChange shows this button while
		// the soft keyboard is up.
		commit_btn_fullscreen.setOnClickListener(new View.OnClickListener() {
			public void onClick(View arg0) {
				if ("1".equals(hasTheme)) {
					if (StringUtils.isEmpty(modular_visit_tv2.getText().toString())) {
						ToastUtils.showMsgShort(mContext, "请选择主题");
						return;
					}
				}
				if ("定位中...".equals(location_layout.getAddress())) {
					ToastUtils.showMsgShort(mContext, "正在定位，请稍候提交");
					return;
				} else if ("定位失败".equals(location_layout.getAddress())) {
					ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
					return;
				} else if(location_layout.getLatitude()==0){
					ToastUtils.showMsgShort(mContext, "定位失败，请稍候提交");
					return;
				}
				if("1".equals(cusVisitPhoto)&&(pub_layout.getBimpDrr()==null||pub_layout.getBimpDrr().size()==0)){
					ToastUtils.showMsgShort(mContext, "请添加照片");
					return;
				}
				//已签到则签退，否则签到
				if(StringUtils.isNotEmpty(visitCustomerId)){
					SignIn(1);
				}else{
					SignIn(0);
				}
			}
		});
	}

	@Override
	public void init() {
		setTitle("临时"+action_typle);
		// For a screen 1920 px tall keyHeight is 640, so only a bottom shift of more than 640 px
		// counts as the keyboard.
		keyHeight=getWindowManager().getDefaultDisplay().getHeight()/3;

		hideRightImageView();
		initFuntionView();
		setDialog(true);
		loadingDialog = new LoadingDialog(mContext);
		// getPhotoType must return a numeric string; otherwise parseInt throws and onCreate fails.
		pub_layout.setSign(Integer.parseInt(LoginInfo.getPhotoType(mContext)));
		pub_layout.setChoose_original(LoginInfo.getPhotoChooseOriginal(mContext));
		pub_layout.setHideView(0);
		pub_layout.setRelatedView(photo_btn);

		iVisitBiz = new VisitBizImpl();
		// A customer list passed by the caller takes precedence over a QR result.
		if(getIntent().getSerializableExtra("customerList")!=null){
			customerList = (List<CustomersDto>) getIntent().getSerializableExtra("customerList");
		}
		
		if (customerList != null && customerList.size() > 0) {
			customerId = customerList.get(0).getCustomerId();
			cusomerName = customerList.get(0).getCusName();
			// An empty id closes the screen at once. Otherwise the visit lookup runs only when the
			// sign-in/out setting is "1".
			if(StringUtils.isEmpty(customerId)){
				ToastUtils.showMsgShort(this, "未获取到数据");
				finish();
			}
			//是否可以签退
			else if("1".equals( LoginInfo.getCusSignIn(getApplicationContext())))
				isTemporaryPlanDetail(customerId);
		}else{
			// Without a list, the intent extra "result" must be JSON whose orgId equals the
			// logged-in organisation; its customerId is then looked up. Any other content closes
			// the screen with an invalid-code toast.
			customerList = new ArrayList<CustomersDto>();
			String result=getIntent().getStringExtra("result");
			//二维码结果
			if(StringUtils.isNotEmpty(result)&&result.contains("orgId")){
				Map<String, Object> mapResult = JsonUtils.getMapFromJson(result);
				if(mapResult.containsKey("orgId")&&mapResult.get("orgId").equals(LoginInfo.getOrgId(getApplicationContext()))){
					isTemporaryPlanDetail(mapResult.get("customerId").toString());
				}else {
					ToastUtils.showMsgShort(this, "无效二维码，请确认！");
					finish();
				}
			}else{
				ToastUtils.showMsgShort(this, "无效二维码，请确认！");
				finish();
			}
		}

		// The theme load is queued through the handler rather than called directly, so
		// startLoadingTheme runs on the main thread after onCreate returns.
		if ("1".equals(hasTheme)) {
			modular_visit_re2.setVisibility(View.VISIBLE);
			Message msg=handler.obtainMessage();
			msg.arg1=HAS_THEME;
			handler.sendMessage(msg);//立即加载主题列表
		} else {
			modular_visit_re2.setVisibility(View.GONE);
		}

		// On the QR path cusomerName can still be null here, until the lookup result fills it in.
		modular_visit_tv.setText(cusomerName);
		modular_visit_title.setText(name_typle+"名称");
		modular_visit_title2.setText(action_typle+"主题");
		modular_visit_tv2.setHint("请选择");
		modular_descript_et_title.setText(action_typle+"总结");
		// Only shows a prompt when GPS is off; the screen stays open, and the commit checks block
		// submission while location has failed or latitude is 0.
		if(!NetworkUitls.isOpenGps(mContext)){
			NetworkUitls.buildAlertMessageNoGps(mContext);
		}
	}

	private void initFuntionView() {
		choose_layout.setVisibility(View.VISIBLE);
		pub_layout.setHideView(0);
	}

	/**
	 * Hides the choose layout only when the camera button is no longer shown.
	 */
	private void hidechoose_layout() {
		if (!photo_btn.isShown()) {
			choose_layout.setVisibility(View.GONE);
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Any return from another activity sets this, so the following onResume keeps the existing
		// location.
		sign = 1; //区别是否是从其他页面返回执行重新定位
		// Camera and gallery results are handed to pub_layout.
		if (requestCode == pub_layout.TAKE_PICTURE
				|| requestCode == pub_layout.TAKE_PHOTO) {
			pub_layout.handleActivityResult(this, requestCode, resultCode, data);
		}
		if (requestCode == ADD_CUS
				&& resultCode == RESULT_OK) {
			// A returned list replaces customerList in place; in sign-in/out mode the visit lookup
			// then runs for the new first customer.
			List<CustomersDto>  new_customerList = (List<CustomersDto>) data.getSerializableExtra("customerList");
			if (new_customerList != null&& new_customerList.size() > 0) {
				customerList.clear();
				customerList.addAll(new_customerList);
				customerId = customerList.get(0).getCustomerId();
				cusomerName = customerList.get(0).getCusName();
				modular_visit_tv.setText(cusomerName);
				if("1".equals(LoginInfo.getCusSignIn(getApplicationContext())))
					isTemporaryPlanDetail(customerId);
			}else {
				// Without a list, the returned "result" is read as QR JSON; a mismatched orgId
				// shows a toast but, unlike in init, keeps the screen open.
				String result=data.getStringExtra("result");
				//二维码结果
				if(StringUtils.isNotEmpty(result)){
					Map<String, Object> mapResult = JsonUtils.getMapFromJson(result);
					if(mapResult.containsKey("orgId")&&mapResult.get("orgId").equals(LoginInfo.getOrgId(mContext))){
						isTemporaryPlanDetail(mapResult.get("customerId").toString());
					}else {
						ToastUtils.showMsgShort(mContext, "无效二维码，请确认！");
					}
				}
			}
		}
		// The theme text is set even when the picker was cancelled, and then shows the previous
		// visitTitleName.
		if (requestCode == CHANGE_VISIT_THEME) {
			if (data != null && resultCode == RESULT_OK) {
				VisitTitleDto v = (VisitTitleDto) data.getSerializableExtra("visitTitleDto");
				if (v!= null) {
					visitTitleName = v.visitTitle;
					visitTitleId = v.visitTitleId;
				}
			}
			modular_visit_tv2.setText(visitTitleName);
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		// Customer fields are saved only when the customer name view shows text.
		if(modular_visit_tv.getText()!=null&&!"".equals(modular_visit_tv.getText().toString())){
			outState.putString("modular_visit_tv", cusomerName);
			outState.putString("customerId", customerId);
			outState.putString("cusomerName", cusomerName);
		}
		if ("1".equals(hasTheme)) {
			outState.putSerializable("visitTitles", (Serializable) visitTitles);
			outState.putString("visitTitleName", visitTitleName);
			outState.putInt("visitTitleId", visitTitleId);

		}
		if (customerList != null && customerList.size() > 0) {
			outState.putSerializable("customerList", (Serializable) customerList);
		}
		// Photo paths are saved from the shared PhotoBimp.drr list and written back into it on
		// restore.
		if(pub_layout.getBimpDrr()!=null&&pub_layout.getBimpDrr().size()!=0)
			outState.putStringArrayList("bimpDrr",(ArrayList<String>) PhotoBimp.drr);

		// Always stores 1, so after a restore onResume keeps the restored location unless the
		// address is empty.
		outState.putInt("sign", 1);
		Log.e("onSaveInstanceState", sign+"=sign");
		// Location is saved only when an address exists; the five values are copied by key from
		// getLocationMsg.
		if(StringUtils.isNotEmpty(location_layout.getAddress())){
			Map<String, String> map=location_layout.getLocationMsg();
			outState.putString("address", map.get("address"));
			outState.putString("latitude", map.get("latitude"));
			outState.putString("longitude", map.get("longitude"));
			outState.putString("bdlongitude", map.get("bdlongitude"));
			outState.putString("bdlatitude", map.get("bdlatitude"));
		}
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		sign = savedInstanceState.getInt("sign");
		Log.e("onRestoreInstanceState", sign+"=sign");
		if(location_layout!=null){
			Map<String, String> map=new HashMap<String, String>();
			// An address saved while location was still running is restored as 定位失败, so the commit
			// check reports failure instead of waiting on an unfinished fix.
			if(!"定位中...".equals(savedInstanceState.getString("address")))
				map.put("address", savedInstanceState.getString("address"));
			else
				map.put("address", "定位失败");
			map.put("latitude", savedInstanceState.getString("latitude"));
			map.put("longitude", savedInstanceState.getString("longitude"));
			map.put("bdlongitude", savedInstanceState.getString("bdlongitude"));
			map.put("bdlatitude", savedInstanceState.getString("bdlatitude"));
			location_layout.setLocationMsg(map);
		}
		if ("1".equals(hasTheme)) {
			modular_visit_tv.setText(savedInstanceState
					.getString(visitTitleName));
			visitTitles = (List<VisitTitleDto>) savedInstanceState.getSerializable("visitTitles");
			visitTitleName = savedInstanceState.getString("visitTitleName");
			visitTitleId = savedInstanceState.getInt("visitTitleId");

		}
		// Restores the customer name and id saved by onSaveInstanceState; a missing key gives
		// null, while customerList is replaced only when one was saved.
		modular_visit_tv.setText(savedInstanceState.getString("modular_visit_tv"));
		customerId = savedInstanceState.getString("customerId");
		cusomerName= savedInstanceState.getString("cusomerName");
		if(savedInstanceState.getSerializable("customerList")!=null)
			customerList = (List<CustomersDto>) savedInstanceState.getSerializable("customerList");

		// Restored photo paths replace the shared list only when at least one was saved.
		if(pub_layout!=null&&savedInstanceState.getStringArrayList("bimpDrr")!=null&&savedInstanceState.getStringArrayList("bimpDrr").size()>0){
			PhotoBimp.drr.clear();
			PhotoBimp.drr.addAll(savedInstanceState.getStringArrayList("bimpDrr"));
		}
	}

	@Override
	protected void onResume() { //开始定位
		// Cases: after a photo or picker return sign is 1 and a known address is kept; after the
		// lock screen sign is 2 and location restarts; on first start sign is 1, so location
		// starts only if no address is set yet.
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		//sign != 1说明此时resume是其他页面返回或者锁屏导致
		if (sign != 1) {
			location_layout.startLocation();
		} else if (location_layout.getAddress() == null
				|| location_layout.getAddress().equals("")) {
			location_layout.startLocation();
		}
		sign = 2; //区别是否是从其他页面返回执行重新定位
		// Setting sign to 2 means any later resume that does not pass through the photo or result
		// paths will re-locate; rl_fullscreen's layout changes then drive onLayoutChange.
		super.onResume();
		//监听软键盘弹起事件
		rl_fullscreen.addOnLayoutChangeListener(this);
	};

	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// After teardown, clears the photo data held by pub_layout and stops the location view's
		// animation.
		pub_layout.delDate();
		location_layout.stopRefreshViewAnimation();
	}

	/**
	 * Set before the worker starts and cleared in its finally block, so taps during an upload
	 * start no second request.
	 */
	private boolean isLoading; //防止重复点击上传
	/**
	 * Non-empty only after a lookup finds an open visit in sign-in/out mode; it selects sign-out
	 * on commit and is sent as visitCustomerId.
	 */
	private String visitCustomerId;
	/**
	 * Theme chosen in the theme picker; the id is sent as themeId on sign-in.
	 */
	private int visitTitleId;
	private String visitTitleName;
	//签到或者签退
	private void SignIn(final int i) {
		// i is 0 for sign-in and 1 for sign-out. The reply must contain "id". Without "token" the
		// status is 1001; with it, the photos are paired index by index with "names" and stored
		// through SaveDataUtils.save2, giving 1000 when saved or 8008 when not. A null reply or
		// any exception also gives 8008.
		loadingDialog.setContent("正在上传数据");
		loadingDialog.show();
		if (!isLoading) {
			isLoading = true;
			new Thread(new Runnable() {
				public void run() {
					Message msg = handler.obtainMessage();
					// Copies the stored session id into the shared URLs field before the request
					// is made.
					URLs.jsessionId = LoginInfo.getSessionId(mContext);
					msg.arg1 = UPLOAD;
					try {
						Map<String, Object> ticketList;
						if(i==0){
							// uploadDate is called here and again for the saved form data; each
							// call builds a fresh map from the current field values.
							ticketList = iVisitBiz.signIn(uploadDate(i));//获取一个上传图片id！！
						}else{
							ticketList = iVisitBiz.signOff(uploadDate(i));//获取一个上传图片id！！
						}
						if(ticketList!=null){
							String idString = ticketList.get("id").toString();
							//拜访照片也为空的时候
							if(!ticketList.containsKey("token")){
								msg.what = 1001;
							}else{
								String token= ticketList.get("token").toString();
								List<String> names =(List<String>)ticketList.get("names");
								Set<FileItemInfo> fiInfos=new HashSet<FileItemInfo>();
								// names must have at least as many entries as there are photos,
								// and entry j names the file at path j; for example, 3 photos use
								// names 0 to 2.
								for (int j = 0; j < pub_layout.getBimpDrr().size(); j++) {
									FileItemInfo fi=new FileItemInfo();
									fi.setFileName(names.get(j));
									fi.setFilePath(pub_layout.getBimpDrr().get(j));
									fi.setUploadFile(false);
									fi.setReturn(false);
									fiInfos.add(fi);
								}
								parameter.setCacheId(idString);
								parameter.setRecordId(idString);
								parameter.setUrlFileString(token);
								parameter.setTicketFile(fiInfos);
								parameter.setFileLists(pub_layout.getBimpDrr());
								parameter.setFormdata(uploadDate(i));
								parameter.setResourcesId("14");
								parameter.setModular(WorkAssistConstant.MODULAR_NAME_CUSTOMER_VISIT);
								if(i==0)
									parameter.setCodeTable("2080500");
								else
									parameter.setCodeTable("2080700");
								SaveDataUtils saveDataUtils=new SaveDataUtils();
								boolean saved = saveDataUtils.save2(parameter, mContext);
								if(saved){
									msg.what = 1000;
								}else{
									msg.what = 8008;
								}
							}
						}else{
							msg.what = 8008;
						}
					} catch (Exception e) {
						msg.what = 8008;
					} finally {
						// Cleared before the message is sent, so a retry after 8008 is accepted.
						isLoading = false;
						loadingDialog.dismiss();
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}

	//组装要上传的数据类型
	private Map<String, Object> uploadDate(int i) {
		// Case 0 builds sign-in data: customerId, optional photo info, remark, in* location
		// fields, themeId when themes are on, the signIn flag and type 0. Case 1 builds sign-out
		// data: visitCustomerId, photo info, remark and out* location fields. Any other i returns
		// an empty map.
		Map<String, Object> maps = new HashMap<String, Object>();
		switch (i) {
		case 0:
			maps.put("customerId", customerId);
			// On sign-in, photo fields are sent only when photos exist; for example, two photos
			// give picNum 2 and picType ".jpg".
			if (pub_layout.getBimpDrr().size() > 0) {
				maps.put("picType", ".jpg");
				maps.put("picNum", pub_layout.getBimpDrr().size());
			}
			if(StringUtils.isNotEmpty(modular_descript_et.getText().toString())){
				maps.put("inRemark", modular_descript_et.getText().toString());
			}
			if(StringUtils.isNotEmpty(location_layout.getAddress())){
				maps.put("inLongitude", location_layout.getLongitude());
				maps.put("inLatitude", location_layout.getLatitude());
				maps.put("inPlace", location_layout.getAddress());
			}
			if("1".equals(hasTheme)){
				maps.put("themeId", visitTitleId);
			}
			//app默认为空参考的是0
			if("0".equals(LoginInfo.getCusSignIn(getApplicationContext()))){//不是签到签退模式
				//不需要签到id
				maps.put("signIn", "0");
			}else{
				// Reached for any sign-in/out setting other than exactly "0", including null.
				maps.put("signIn", "1");
			}
			maps.put("type", 0);
			break;
		case 1:
			maps.put("visitCustomerId", visitCustomerId);
			// Sign-out always sends picNum and picType, so a sign-out with no photos sends picNum
			// 0.
			maps.put("picNum", pub_layout.getBimpDrr().size());
			maps.put("picType", ".jpg");
			if(StringUtils.isNotEmpty(modular_descript_et.getText().toString())){
				maps.put("outRemark", modular_descript_et.getText().toString());
			}
			if(StringUtils.isNotEmpty(location_layout.getAddress())){
				maps.put("outLongitude", location_layout.getLongitude());
				maps.put("outLatitude", location_layout.getLatitude());
				maps.put("outPlace", location_layout.getAddress());
			}
			break;

		default:
			break;
		}
		return maps;
	}

	//监听键盘弹起
	@Override
	public void onLayoutChange(View v, int left, int top, int right,int bottom, int oldLeft, int oldTop,
			int oldRight, int oldBottom) {
		// Both bottoms must be non-zero, so the first layout pass is ignored. Shrinking by more
		// than keyHeight swaps in the fullscreen button, and growing by more than keyHeight swaps
		// back; smaller changes leave both buttons as they are.
		if (oldBottom != 0 && bottom != 0
				&& (oldBottom - bottom) > keyHeight) {
			// Posting defers the visibility change until after the current layout pass.
			handler.post(new Runnable() {
				@Override
				public void run() {
					commit_btn_fullscreen.setVisibility(View.VISIBLE);
					commit_btn.setVisibility(View.GONE);
				}
			});

		} else if (oldBottom != 0 && bottom != 0
				&& (bottom - oldBottom) > keyHeight) {
			handler.post(new Runnable() {
				@Override
				public void run() {
					commit_btn_fullscreen.setVisibility(View.GONE);
					commit_btn.setVisibility(View.VISIBLE);
				}
			});

		}
	}
}
