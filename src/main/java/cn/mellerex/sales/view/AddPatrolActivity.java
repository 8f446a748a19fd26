/*
 * Records a patrol, either a new one tied to an outlet the user picks or a check-in/check-out
 * against a VisitPlan passed in the launching Intent. onCreate picks the mode and, except for
 * check-out, fetches the theme list over HTTP. The HTTP callback posts to mHandler, which fills
 * the spinner on the main thread. Submitting validates the form, fills maps and sends message 2,
 * which packs the map and photo paths into a FileItemList and starts the upload service, which
 * reports back through mFormReceiver to onReceiveResult. A layout listener on the scroll view
 * swaps between two commit buttons as the keyboard opens or closes.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnLayoutChangeListener;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ScrollView;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.http.HttpClient.HttpListener;
import cn.mellerex.common.library.http.HttpClient.HttpResultCode;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.PatrolType;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;
import cn.mellerex.waiqin.android.workassistcommon.xml.PatrolTypeParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Implements the form receiver callback for upload results and the layout-change callback used to
 * detect the keyboard.
 */
public class AddPatrolActivity extends Activity implements FormResultReceiver.Receiver,OnLayoutChangeListener {
	private LocationControl location_layout;
	private PublishedLayout pubLayout;
	private TextView check_network, check_title_tv,tv_patroltheme;
	private ScrollView sv_patrol;
	private EditText remark;
	private Button comp_commit_btn,comp_commit_btn_fullscreen;
	private LoadingDialog loadingDialog;
	private FormResultReceiver mFormReceiver;
	/**
	 * Theme list from the server; replaced wholesale by the parser on a successful fetch and
	 * indexed by the spinner position, so its order must match typename.
	 */
	private List<PatrolType> titlelist = new ArrayList<PatrolType>();
	String[] typename = new String[] {};
	private Spinner PatrolTheme;
	private ArrayAdapter<String> adapter; 
	private VisitPlan visitPlan;
	/**
	 * type is "1" when no VisitPlan was passed and "2" otherwise; it chooses both the form fields
	 * sent and the upload metadata.
	 */
	private String shopId = "", type = "",titleId;//type 1新建，2签到签退
	/**
	 * Form fields handed to the upload service; filled in commitInfo just before message 2 is
	 * sent.
	 */
	private Map<String, Object> maps = new HashMap<String, Object>();
	/**
	 * Pixel threshold; a bottom change larger than this counts as the keyboard showing or hiding.
	 */
	private int keyHeight;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.addpatrol);
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Example: on a 1920-pixel-high display keyHeight is 640.
		keyHeight = getWindowManager().getDefaultDisplay().getHeight() / 3;//阀值设置为屏幕高度的1/3
		sv_patrol = (ScrollView) findViewById(R.id.sv_patrol);
		check_title_tv = (TextView) findViewById(R.id.check_title_tv);
		PatrolTheme = (Spinner) findViewById(R.id.patroltheme);
		check_network = (TextView) findViewById(R.id.check_network);
		tv_patroltheme = (TextView)findViewById(R.id.tv_patroltheme);
		location_layout = (LocationControl) findViewById(R.id.location_layout_new_cus);

		pubLayout = (PublishedLayout) findViewById(R.id.pub_layout_new_cus);// 拍照
		// The stored photo type is parsed as an int, so a non-numeric value would throw here.
		pubLayout.setSign((Integer.parseInt(LoginInfo.getPhotoType(this))));// 设置水印
		pubLayout.setChoose_original(LoginInfo.getPhotoChooseOriginal(this));
		setClickListener();
		// A non-null plan switches the screen to plan mode, with the outlet fixed and no outlet
		// chooser.
		visitPlan = (VisitPlan) getIntent().getSerializableExtra("vPlan");
		if (visitPlan != null) {
			// Plan type "1" and the check-in branch of type "2" both need a theme choice, so they
			// load the list; check-out shows the plan's stored visit type in a plain text view
			// instead of the spinner.
			if(visitPlan.planType.equals("1")){//计划拜访
		    	check_title_tv.setText("巡查执行");
		    	setTitle();
			}else if(visitPlan.planType.equals("2")){
				if(visitPlan.status.equals("0")){//签到
					check_title_tv.setText("签到");
					setTitle();
				}else{//签退
					check_title_tv.setText("签退");
					PatrolTheme.setVisibility(View.GONE);
					tv_patroltheme.setVisibility(View.VISIBLE);
					tv_patroltheme.setText(visitPlan.visitType);
				}
			}
			check_network.setText(visitPlan.shopName);
			// Disabling the label and removing its drawable makes the outlet read-only; the click
			// listener also opens the chooser only when type is "1".
			check_network.setEnabled(false);
			check_network.setCompoundDrawables(null, null, null, null);
			type = "2";
		} else {
			type = "1";
			check_title_tv.setText("新建巡查");
			setTitle();
		}
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setContent("正在提交信息...");
		// The Handler is created on the main thread, so results from the upload service are
		// delivered there.
		mFormReceiver = new FormResultReceiver(new Handler());
		mFormReceiver.setReceiver(this);
	}
	/**
	 * Fetches themes asynchronously; the spinner stays empty until message 1 arrives.
	 */
	private void setTitle() {
		// 获取巡查主题
				 ProgressDialogTools.create(AddPatrolActivity.this,
				 "正在获取巡查主题。。。");
				 ProgressDialogTools.show();
				 String url = String.format(Constant.GET_PATROLVISITTILE, LoginInfo.getSessionId(this));
				 DebugLog.d("巡查主题url="+url);
				 HttpClient httpClient= new HttpClient(this);
				 httpClient.get(url, new HttpListener() {
							
							@Override
							public void onHttpResult(HttpResultCode httpResultCode, String content) {
								DebugLog.d("巡查主题result="+content);
								// msg.what starts as 601 so a result code matching neither case
								// reaches the handler as the network-error branch with a null obj.
								Message msg = new Message();
								msg.what = 601;
								 try {
				 					
									 switch(httpResultCode){
										case SUCESS:
								 		PatrolTypeParser salesParser = new PatrolTypeParser();
										// A parser exception falls into the catch and becomes 605,
										// and titlelist then keeps its previous contents.
										titlelist = salesParser.parse(content);
										// 成功，更新界面
										msg.what = 1;
										break;
								 		case FAILED:
								 			msg.obj = content;
								 			break;
									 }
								 } catch (Exception e) {
				 					msg.what = 605;
				 				} finally {
				 					// The finally block stops the progress dialog and posts
				 					// exactly one message whether parsing succeeded or failed.
				 					ProgressDialogTools.stop();
				 					mHandler.sendMessage(msg);
				 				}
							}
				 });
	}
	 /**
	  * Routes background results to the main thread: 1 refreshes the spinner, 2 starts the upload,
	  * and 601 and 605 show toasts.
	  */
	 private Handler mHandler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.what) {
				case 1:
					// 巡查主题获取成功，刷新下拉列表
					createInfoTypeView();
					break;
				case 2:
					// 启动表单上传服务
					Intent sIntent = new Intent(AddPatrolActivity.this,
							CopyOfFormHttpUploadService.class);
					// The same maps instance is passed each time, so keys from an earlier submit
					// persist.
					FileItemList puFileList2 = new FileItemList();
					puFileList2.setFormdata(maps);
					puFileList2.setFileLists(pubLayout.getBimpDrr());
					// Upload metadata depends only on type; a type other than "1" or "2" would
					// leave these values unset.
					if(type.equals("1")){
						puFileList2.setResourcesId("17");
						puFileList2.setModular("巡查巡防");
						puFileList2.setCodeTable("7010100");
					}
					else if(type.equals("2")){
						puFileList2.setResourcesId("11");
						puFileList2.setModular("巡查巡防计划");
						puFileList2.setCodeTable("7010200");
					}
					sIntent.putExtra("parcel", puFileList2);
					// Passing mFormReceiver lets the service call back onReceiveResult with its
					// result codes.
					sIntent.putExtra("receiver", mFormReceiver);
					startService(sIntent);
					break;
				case 601:// 网络错误
					ToastUtils.showMsgShort(AddPatrolActivity.this,
							(String) msg.obj);
					break;
				case 605:
					String tipMsg = getResources().getString(
							R.string.str_exception_tip);
					ToastUtils.showMsgShort(AddPatrolActivity.this, tipMsg);
					break;
				}
			}
		};
		
			/**
			 * Builds spinner labels from the titlelist names in order; a null or empty list yields
			 * a single placeholder entry, so the spinner is never empty.
			 */
			private void createInfoTypeView() {
				if(titlelist!=null){
					int size = titlelist.size();
					if (size != 0) {
						typename = new String[size];
						for (int i = 0; i < size; i++) {
							typename[i] = titlelist.get(i).name;
						}
					} else {
						typename = new String[1];
						typename[0] = "没有可选项";
					}
				}else{
					typename = new String[1];
					typename[0] = "没有可选项";
				}
					adapter = new ArrayAdapter<String>(AddPatrolActivity.this,
							android.R.layout.simple_spinner_item, typename);

			        //为适配器设置下拉列表下拉时的菜单样式。
					adapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
					//将适配器添加到下拉列表上
					PatrolTheme.setAdapter(adapter);
	}
	// 提交按钮
	private void commitInfo() {
		// Checks run in order: an outlet name must be present, then the location must not still be
		// pending; only after both does the code resolve the theme for the current mode and fill
		// the form.
		String netWork = check_network.getText().toString();
		String remarks = remark.getText().toString();
		String addressString = location_layout.getAddress();
		if (netWork.length() == 0) {
			ToastUtils.showMsgShort(this, "请选择网点");
		}else if (addressString.equals("定位中...")) {
			ToastUtils.showMsgShort(this, "正在定位，请稍候提交");
		}else{
			if (addressString.equals("定位失败")) {
			}
			String visitType = "";
			if(type.equals("1")){
				// The theme id comes from the spinner position; if the list is empty, titleId
				// keeps whatever it held before, and a null or empty id stops the submit.
				if(titlelist != null && titlelist.size()>0){
					titleId = titlelist.get(PatrolTheme.getSelectedItemPosition()).id;
				}
				if (titleId == null || titleId.length() == 0) {
					ToastUtils.showMsgShort(AddPatrolActivity.this, "请选择主题");
					return;
				}
			}else if(visitPlan.planType.equals("2") && visitPlan.status.equals("1")){
				// Check-out (plan type "2", status "1") reuses the visit type shown in the text
				// view and needs no theme.
				visitType = tv_patroltheme.getText().toString();
			}else{
				if(titlelist != null  && titlelist.size()>0){
					titleId = titlelist.get(PatrolTheme.getSelectedItemPosition()).id;
				}
				if (titleId == null || titleId.length() == 0) {
					ToastUtils.showMsgShort(AddPatrolActivity.this, "请选择主题");
					return;
				}
				// Reached for plan type "1" and for check-in; the visit type sent is the selected
				// theme's name.
				visitType = titlelist.get(PatrolTheme.getSelectedItemPosition()).name;
			}
		
		
		// The dialog stays up until onReceiveResult dismisses it for one of its handled codes.
		loadingDialog.show();// 提交表单，等待
		// 把信息放到map里

		if (type.equals("1")) {// 新建
			// Coordinates are sent as strings by concatenating them with "".
			maps.put("longitude", location_layout.getLongitude() + "");
			maps.put("latitude", location_layout.getLatitude() + "");
			maps.put("place", location_layout.getAddress());
			maps.put("shopId", shopId);
			maps.put("shopName", check_network.getText().toString());
			maps.put("description", remarks);
			// photoNum is the count of pictures held by the photo layout; the files themselves
			// travel in the FileItemList.
			maps.put("photoNum", pubLayout.getBimpDrr().size() + "");
			maps.put("visitTypeId", titleId);
			maps.put("visitTypeName", titlelist.get(PatrolTheme.getSelectedItemPosition()).name);
		} else if (type.equals("2")) {// 拜访
			maps.put("id", visitPlan.id);
			maps.put("photoNum", pubLayout.getBimpDrr().size() + "");
			maps.put("visitInfo", remarks);
			maps.put("longitude", location_layout.getLongitude() + "");
			maps.put("latitude", location_layout.getLatitude() + "");
			maps.put("place", location_layout.getAddress());
			maps.put("visitType",visitType);
		}
		
		// The upload is started through the handler rather than directly, on the same main-thread
		// queue as the other results.
		mHandler.sendEmptyMessage(2);
		}
	}

	private void setClickListener() {
		check_network.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Only new patrols let the user pick an outlet, and the chooser result comes back
				// as request code 2.
				if (type.equals("1")) {
					Intent intent = new Intent(AddPatrolActivity.this,
							ChooseOutletsList.class);
					intent.putExtra("stype", "1");//巡查进入标识
					startActivityForResult(intent, 2);
				}

			}
		});

		remark = (EditText) findViewById(R.id.check_descript_et);
		comp_commit_btn = (Button) findViewById(R.id.check_commit_btn);
		comp_commit_btn.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commitInfo();
			}
		});
		comp_commit_btn_fullscreen = (Button) findViewById(R.id.comp_commit_btn_fullscreen);
		comp_commit_btn_fullscreen.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				commitInfo();
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Photo request codes are handed to the photo layout; code 2 with RESULT_OK carries the
		// chosen outlet's name and id.
		if (requestCode == pubLayout.TAKE_PICTURE
				|| requestCode == pubLayout.TAKE_PHOTO) {
			pubLayout.handleActivityResult(this, requestCode, resultCode, data);
		} else if (requestCode == 2 && resultCode == RESULT_OK) {
			if (data != null) {
				// 界面上设置去向网点名称
				check_network.setText(data.getStringExtra("shopName"));
				// shopId is set only here, so in new mode it stays "" unless an outlet was chosen.
				shopId = data.getStringExtra("shopId");
			}
		}

	}

	@Override
	public void onDestroy() {
		location_layout.stopRefreshViewAnimation();
		// Clears the photo layout's data when the screen is destroyed.
		pubLayout.delDate();
		super.onDestroy();
	}

	@Override
	public void onPause() {
		location_layout.stopRefreshViewAnimation();
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass()
				.getName());
		onSaveInstanceState(new Bundle());
		super.onPause();

	}

	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass()
				.getName());
		super.onResume();
		// Registering the listener here keeps keyboard detection active whenever the screen is
		// visible.
		sv_patrol.addOnLayoutChangeListener(this);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);

		if (pubLayout != null) {
			// Waits half a second on a background thread before asking the photo layout to reload
			// its images after state restore.
			new Thread(new Runnable() {

				@Override
				public void run() {
					try {
						Thread.sleep(500);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
					pubLayout.loading();
				}
			}).start();
		}
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		// Only these three codes are handled; any other code leaves the loading dialog showing.
		switch (resultCode) {
		case 20005:
			loadingDialog.dismiss();
			ToastUtils.showMsgShort(this, "信息上传失败");
			break;
		case 20004:
			loadingDialog.dismiss();
			// Success with photos means the form went through and the service is still uploading
			// the pictures.
			if (pubLayout.getBimpDrr().size() == 0) {
				ToastUtils.showMsgShort(this, "信息上传成功");// 成功
			} else {
				ToastUtils.showMsgShort(this, "信息上传成功，图片在后台上传");// 成功
			}
			// RESULT_OK tells the launching screen that the record was saved.
			setResult(RESULT_OK);
			finish();
			break;

		case 20006:
			loadingDialog.dismiss();
			ToastUtils.showMsgShort(this, "当前是无网络状态，请先连接网络");
			break;
		}
	}
	@Override
	public void onLayoutChange(View v, int left, int top, int right,
			int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {
		/*oldBottom为正常布局时软键盘高度 当为0时说明还没有布局好， bottom为切换布局是软键盘的高度
		 *  keyHeight 阀值是用来区分 这个高度为正常软键盘是高度 还是切换成全屏时软键盘时的高度 
		 *  keyHeight 这里按照屏幕的高度 1/3 来计算的
		*/
		if(oldBottom != 0 && bottom != 0 && (oldBottom - bottom) > keyHeight){//当前软键盘是切换成全屏时的状态
			// Example with keyHeight 640: a bottom dropping from 1800 to 1000 (800 > 640) shows
			// the fullscreen button, and growing back from 1000 to 1800 restores the normal one.
			// Changes under the threshold, or with a zero bottom, are ignored.
			sv_patrol.post(new Runnable() {
	            @Override
	            public void run() {
	            	// Visibility changes are posted so they run after the current layout pass
	            	// rather than inside it.
	            	comp_commit_btn_fullscreen.setVisibility(View.VISIBLE);
	            	comp_commit_btn.setVisibility(View.GONE);
	            }
	        });
		}else if(oldBottom != 0 && bottom != 0 && (bottom - oldBottom) > keyHeight){//当前软键盘非全屏状态
			sv_patrol.post(new Runnable() {
	            @Override
	            public void run() {
	            	comp_commit_btn_fullscreen.setVisibility(View.GONE);
	            	comp_commit_btn.setVisibility(View.VISIBLE);
	            }
	        });
		}
	
	}
}
