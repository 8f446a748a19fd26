/*
 * Runs one screen that creates, edits or shows a sales outlet, chosen by the "sign" intent extra:
 * "1" is new, "2" is edit and "3" is read-only detail. Edit and detail fill the form from a
 * serialized OutletsInfo. New and edit load shop types over HTTP for the spinner. Photo paths live
 * in the static Constant.photoList, which is shared with the base photo activity and the gallery
 * adapter. Server thumbnails are cached under a "(photoid)" file-name prefix so they can be told
 * apart from new captures. HTTP and service callbacks post message codes to mHandler, which
 * updates the views, starts the FTP upload after a commit, or finishes the screen.
 */
package cn.mellerex.sales.view;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BasePhotoActivity;
import cn.mellerex.common.library.activity.FTPResultReceiver;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.ftpupload.FTPItem;
import cn.mellerex.common.library.ftpupload.FTPList;
import cn.mellerex.common.library.ftpupload.FTPParameter;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ContacterList;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutlesType;
import cn.mellerex.waiqin.android.workassistcommon.dto.OutletsInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.OutlesTypeParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * Overrides the base photo activity's hooks so it works on the shared Constant.photoList and the
 * local bitmapList. It also takes location results from BaiduMyLocation. Both result receivers are
 * bound to this activity, so onReceiveResult sees codes from the task service and from the FTP
 * service.
 */
public class Outlets extends BasePhotoActivity implements
		BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver {

	// 上传图片相关参数
	private FTPList list = new FTPList();
	/**
	 * Created in onCreate with a Handler made on the main thread, so FTP results are delivered
	 * there.
	 */
	private FTPResultReceiver ftpReceiver;

	/**
	 * Handed to TaskService with action 3 to turn coordinates into an address. Replies arrive in
	 * onReceiveResult as code 1 (address) or code 2 (failure).
	 */
	private TaskResultReceiver mTaskReceiver;

	private Button edit_btn;
	private Button delete_btn;
	private Button commit_btn;
	private Button location_btn;
	private Button addPhoto_btn;
	private Button btn_saleslist;

	private EditText name_et;
	private EditText code_et;
	private EditText address_et;
	private EditText contacter_et;
	private EditText tel_et;
	private TextView tvlocation;
	private ImageView ibvRight;
	private Gallery lvphoto;
	private TextView title_tv;
	private ImageAdapter imageAdapter;
	/**
	 * Thumbnails decoded from server downloads in showPhoto. They are exposed to the base class
	 * through getThumbnailsList.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	private Spinner shoptype;
	/**
	 * Coordinates are kept as strings and dropped unchanged into the submit URLs. They are set
	 * from the loaded outlet, from gotLocation or from the perimeter screen's result.
	 */
	private String longitude = "";
	private String latitude = "";
	BaiduMyLocation myLocation = new BaiduMyLocation();
	/**
	 * These codes share mHandler with the literal codes 3, 4, 9, 600, 601, 605, 700, 2012 and
	 * 2013, so every value must stay distinct.
	 */
	private final int LOCATING = 30;
	private final int LOCATE_FAILED = 31;
	private final int GET_LOCATION_SUCCESS = 32;
	private final int TRANCE = 33;
	private RelativeLayout rlable;
	private LinearLayout redit;
	/**
	 * Holds "1", "2" or "3" from the "sign" extra. It is compared with equals without a null
	 * check, so callers must always supply the extra.
	 */
	private String view_status;
	/**
	 * Address text for the chosen location. An empty value is treated as "not located" by the
	 * perimeter button and by the TRANCE message.
	 */
	private String locMsg = "";
	private OutletsInfo outletsInfo;
	private EditText et_shopremark;
	private ImageView iv_addcustomer;
	private TextView tv_shoptype;
	private TextView tv_customerName;
	private ImageView iv_customerName;
	/**
	 * Customer id sent with every commit. It stays empty until a customer is picked or one is
	 * loaded from the outlet.
	 */
	private String cusId = "";
	private LinearLayout ly;
	private List<OutlesType> outlesTypeList = new ArrayList<OutlesType>();
	private ArrayAdapter<String> spAdapter = null;
	/**
	 * Message codes for the full-size image download. msg.obj carries the image's file name.
	 */
	private static final int DOWN_BIGPIC_SUCCESS = 2016;
	private static final int DOWN_BIGPIC_FAIL = 2017;

	/**
	 * Builds the form, clears the shared photo state, then branches on the mode. New and edit load
	 * shop types; edit and detail copy the outlet into the views and start loading its photos.
	 */
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.outlets_detail);
		// 进入页面时始终隐藏软键盘
		getWindow().setSoftInputMode(
				WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		findAllView();

		view_status = getIntent().getStringExtra("sign");
		// getPhotoList returns Constant.photoList, so this clear and the next one empty the same
		// list. Clearing it keeps photos from an earlier outlet screen out of this one.
		if (getPhotoList() != null) {
			getPhotoList().clear();
		}
		if (Constant.photoList != null) {
			Constant.photoList.clear();
		}
		if (bitmapList != null) {
			bitmapList.clear();
		}

		// 接受上传完成的回执
		ftpReceiver = new FTPResultReceiver(new Handler());
		ftpReceiver.setReceiver(this);

		mTaskReceiver = new TaskResultReceiver(new Handler());
		mTaskReceiver.setReceiver(this);

		// New mode gets an empty gallery. The "18" matches the outlet photo type sent in the FTP
		// receipt built by moveFile.
		if (view_status.equals("1")) {
			imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto,
					view_status, "18");
			lvphoto.setAdapter(imageAdapter);
			getShopType();
		} else if (view_status.equals("2") || view_status.equals("3")) {
			// If the extra is missing, the form stays blank and no shop types are fetched in edit
			// mode.
			outletsInfo = (OutletsInfo) getIntent().getSerializableExtra(
					"OutletsInfo");
			if (outletsInfo != null) {
				// 编辑和详情状态下不能修改网点名称
				name_et.setEnabled(false);
				name_et.setFocusable(false);
				name_et.setText(outletsInfo.shopName);
				code_et.setText(outletsInfo.serialNum);
				address_et.setText(outletsInfo.address);
				contacter_et.setText(outletsInfo.contacter);
				tel_et.setText(outletsInfo.telNum);
				et_shopremark.setText(outletsInfo.remark);
				tv_shoptype.setText(outletsInfo.shopType);
				tv_customerName.setText(outletsInfo.customer);
				tvlocation.setText(outletsInfo.place);
				// When place is null, locMsg stays empty, so the outlet counts as not located
				// until a new location is taken.
				if (outletsInfo.place != null)
					locMsg = outletsInfo.place;
				longitude = outletsInfo.longitude;
				latitude = outletsInfo.latitude;
				cusId = outletsInfo.customerId;
				if (view_status.equals("2")) {
					title_tv.setText("编辑网点");
					redit.setVisibility(View.GONE);
					commit_btn.setVisibility(View.VISIBLE);
					getShopType();
				} else if (view_status.equals("3")) {
					title_tv.setText("网点详情");
					if (outletsInfo.serialNum == null
							|| outletsInfo.serialNum.equals(""))
						code_et.setText(" ");
					if (outletsInfo.address == null
							|| outletsInfo.address.equals(""))
						address_et.setText(" ");
					if (outletsInfo.contacter == null
							|| outletsInfo.contacter.equals(""))
						contacter_et.setText(" ");
					if (outletsInfo.telNum == null
							|| outletsInfo.telNum.equals(""))
						tel_et.setText(" ");
					if (outletsInfo.remark == null
							|| outletsInfo.remark.equals(""))
						et_shopremark.setText(" ");
					if (outletsInfo.customer == null
							|| outletsInfo.customer.equals(""))
						tv_customerName.setText(" ");
					// Detail mode makes every field read-only and shows the edit/delete row
					// instead of commit. It swaps the spinner for plain text and greys out the
					// location and camera buttons.
					code_et.setFocusable(false);
					address_et.setFocusable(false);
					contacter_et.setFocusable(false);
					tel_et.setFocusable(false);
					et_shopremark.setFocusable(false);
					tv_customerName.setFocusable(false);
					tv_customerName.setEnabled(false);
					redit.setVisibility(View.VISIBLE);
					commit_btn.setVisibility(View.GONE);
					shoptype.setVisibility(View.GONE);
					tv_shoptype.setVisibility(View.VISIBLE);
					iv_addcustomer.setVisibility(View.GONE);
					iv_customerName.setVisibility(View.GONE);
					btn_saleslist.setVisibility(View.VISIBLE);
					ImageView iv = (ImageView) findViewById(R.id.ibvRight);
					iv.setVisibility(View.GONE);
					location_btn.setEnabled(false);
					location_btn
							.setBackgroundResource(R.drawable.icon_landmark_gray);
					addPhoto_btn.setEnabled(false);
					addPhoto_btn
							.setBackgroundResource(R.drawable.icon_camera_gray);
				}
				// A non-owner never sees edit or delete, whatever the mode. isOwer must not be
				// null here.
				if (outletsInfo.isOwer.equals("false"))
					redit.setVisibility(View.GONE);
				// With no server photos, the gallery is bound in status "1", like a new outlet.
				if (outletsInfo.photoList.size() == 0) {
					imageAdapter = new ImageAdapter(this, Constant.photoList,
							lvphoto, "1", "18");
					lvphoto.setAdapter(imageAdapter);
				} else {
					File fileThu = new File(Constant.AppWorkAssistDown);
					if (!fileThu.exists()) {
						fileThu.mkdirs();
					}
					ProgressDialogTools.create(this, "正在加载图片");
					ProgressDialogTools.show();
					// Each server photo is cached as "(" + photoid + ")" plus the last path
					// segment of thumbPic. For example, photoid 42 with thumbPic ".../img/b.jpg"
					// gives "(42)b.jpg". A cached file is added directly and message 9 rebuilds
					// the gallery; otherwise showPhoto fetches it asynchronously.
					new Thread() {
						@Override
						public void run() {
							try {
								for (int i = 0; i < outletsInfo.photoList
										.size(); i++) {
									PhotoPic p = outletsInfo.photoList.get(i);
									String fileName = p.thumbPic
											.substring(
													p.thumbPic
															.lastIndexOf("/") + 1,
													p.thumbPic.length());

									fileName = "(" + p.photoid + ")" + fileName;
									File file = new File(
											Constant.AppWorkAssistDown + "/"
													+ fileName);
									if (file.exists()) {
										Constant.photoList.add(file.getAbsolutePath());
										SendHandlerMessage(9);
									} else {
										showPhoto(p);
									}
								}
							} catch (Exception e) {
							}finally{
								ProgressDialogTools.stop();
							}
						}
					}.start();
				}
			}
		}
	}

	/**
	 * 找控件
	 */
	private void findAllView() {
		// setClickListener runs last, after every view field has been assigned, because its
		// listeners read those fields.
		btn_saleslist = (Button) findViewById(R.id.btn_saleslist);
		commit_btn = (Button) findViewById(R.id.outlets_commit_btn);
		delete_btn = (Button) findViewById(R.id.outlets_delete_btn);
		edit_btn = (Button) findViewById(R.id.outtels_edit_btn);
		title_tv = (TextView) findViewById(R.id.outlets_title_tv);
		name_et = (EditText) findViewById(R.id.outlets_name_et);
		code_et = (EditText) findViewById(R.id.outlets_code_et);
		address_et = (EditText) findViewById(R.id.outlets_address_et);
		contacter_et = (EditText) findViewById(R.id.outlets_contacter_et);
		tel_et = (EditText) findViewById(R.id.outlets_tel_et);
		et_shopremark = (EditText) findViewById(R.id.et_shopremark);
		shoptype = (Spinner) findViewById(R.id.shoptype);
		tv_shoptype = (TextView) findViewById(R.id.tv_shoptype);
		tv_customerName = (TextView) findViewById(R.id.tv_customerName);
		iv_addcustomer = (ImageView) findViewById(R.id.iv_addcustomer);// 右侧+号
		iv_customerName = (ImageView) findViewById(R.id.iv_customerName);// 左边箭头
		rlable = (RelativeLayout) findViewById(R.id.rlable);
		ly = (LinearLayout) findViewById(R.id.commontools);
		redit = (LinearLayout) findViewById(R.id.outlets_edit_rl);
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		ibvRight = (ImageView) findViewById(R.id.ibvRight);
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		location_btn = (Button) findViewById(R.id.btn_location);
		addPhoto_btn = (Button) findViewById(R.id.btnaddphoto);
		setClickListener();
	}

	/**
	 * 设置控件的点击事件
	 */
	private void setClickListener() {
		// Lists sales for this outlet as type "3". The button is only made visible in detail mode,
		// where outletsInfo has been set.
		btn_saleslist.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Outlets.this,
						SalesListActivity.class);
				intent.putExtra("type", "3");
				intent.putExtra("shopId", outletsInfo.Id);
				startActivity(intent);
			}
		});
		addPhoto_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 点击按钮启动相机拍照
				if (Constant.photoList.size() == 5) {
					ToastUtils.showMsgShort(Outlets.this, "已经有5张照片了，请先上传再添加");
					return;
				}
				// Capture is named "6_" plus the current epoch milliseconds with ".jpg". It goes
				// through the temp dir into PicFileDir, and a non-empty return text is shown as a
				// toast.
				String msg = doCameraAction(Constant.PicTempFileDir, "6_"
						+ (new Date()).getTime() + ".jpg", Constant.PicFileDir);
				DebugLog.d("图片名称msg=" + msg);
				if (!TextUtils.isEmpty(msg)) {
					ToastUtils.showMsgShort(Outlets.this, msg);
				}
			}
		});

		commit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				commitOutletsInfo();
			}
		});
		// Only the positive button calls delOutletsInfo. The negative button just closes the
		// dialog.
		delete_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				new AlertDialog.Builder(Outlets.this)
						.setTitle(R.string.str_tishi)
						.setMessage("确定要删除该网点信息？")
						.setNegativeButton(R.string.str_cancel,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
									}
								})
						.setPositiveButton(R.string.str_ok,
								new DialogInterface.OnClickListener() {

									public void onClick(DialogInterface dialog,
											int which) {
										delOutletsInfo();
									}
								}).show();
			}
		});
		// Reopens this same screen in edit mode with the current outlet. It then returns RESULT_OK
		// and closes the detail view, so only the edit screen stays open.
		edit_btn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				Intent intent = new Intent(Outlets.this, Outlets.class);
				intent.putExtra("sign", "2");
				intent.putExtra("OutletsInfo", outletsInfo);
				startActivityForResult(intent, 1);
				setResult(Activity.RESULT_OK);
				finish();
			}
		});
		// Toggles the commontools panel and flips its arrow icon to match.
		rlable.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				if (ly.getVisibility() == View.GONE) {
					((ImageView) findViewById(R.id.ivlabel))
							.setBackgroundResource(R.drawable.arrow_down);
					ly.setVisibility(View.VISIBLE);
				} else if (ly.getVisibility() == View.VISIBLE) {
					((ImageView) findViewById(R.id.ivlabel))
							.setBackgroundResource(R.drawable.gray_right);
					ly.setVisibility(View.GONE);
				}
			}
		});
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			public void onItemClick(AdapterView<?> arg0, View arg1,
					int position, long arg3) {
				if (view_status.equals("2") || view_status.equals("3")) {
					// With no server photos, the gallery shows local paths. Otherwise the tapped
					// path is matched to its server photo by photoid, and the full-size image is
					// fetched only when it is not already under PicBigFileDir/outlets.
					if (outletsInfo.photoList.size() == 0) {
						File file = new File(Constant.photoList.get(position));
						startActivity(FileOpener.getFileIntent(file));
					}else{
						String path = Constant.photoList.get(position);
						PhotoPic customerPhoto = null;
						// When several photos match the tapped file's prefix, the last match in
						// the list wins.
						for (PhotoPic p : outletsInfo.photoList) {
							if (new File(path).getName().startsWith("(" + p.photoid + ")")) {
								customerPhoto = p;
							}
						}
						if (customerPhoto == null) {
							startActivity(FileOpener.getFileIntent(new File(path)));
							return;
						}
						String url = customerPhoto.bigPic;
						// Full-size images are cached under PicBigFileDir/outlets by the last
						// segment of bigPic. downloadPhotoThread writes to the same location.
						File file = new File(Constant.PicBigFileDir+"/outlets",url.substring(url.lastIndexOf("/") + 1));
						if(file.exists()){
							startActivity(FileOpener.getFileIntent(file));
						}else{
							downloadPhotoThread(url);
						}
					}
				} else {
					// In new mode, every path is a local capture, so the file is opened directly.
					File file = new File(Constant.photoList.get(position));
					startActivity(FileOpener.getFileIntent(file));
				}
			}

		});

		ibvRight.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// A longitude of "0.0" or an empty locMsg both count as not yet located. Locations
				// chosen on the perimeter screen also set locMsg.
				if (longitude.equals("0.0") || locMsg.equals("")) {
					ToastUtils.showMsgShort(Outlets.this, "请进行定位");
					return;
				} else {
					Intent intent = new Intent(Outlets.this,
							PerimeterActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("address", locMsg);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 1);
				}
			}
		});
		// Starts a location request; its result arrives in gotLocation. The LOCATING message shows
		// "定位中...", and commitOutletsInfo refuses to submit while that text is present.
		location_btn.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				// 1.定位
				myLocation.getLocation(Outlets.this, Outlets.this);

				// 当没定位成功以前，显示位置的textview显示定位中
				SendHandlerMessage(LOCATING);
			}
		});

		// Adding a customer and picking an existing one both use request code 2. onActivityResult
		// copies the chosen customer into the form.
		iv_addcustomer.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Outlets.this,
						AddCustomerActivity.class);
				startActivityForResult(intent, 2);
			}
		});

		tv_customerName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Outlets.this, ContacterList.class);
				startActivityForResult(intent, 2);
			}
		});

		iv_customerName.setOnClickListener(new View.OnClickListener() {

			public void onClick(View v) {
				Intent intent = new Intent(Outlets.this, ContacterList.class);
				startActivityForResult(intent, 2);
			}
		});

	}

	/**
	 * 获取网点类型列表
	 */
	private void getShopType() {
		// Message 4 is sent both on success with a parsed list and on FAILED, so the spinner is
		// built either way. On FAILED the previous list is kept, which starts empty, so the
		// spinner shows "没有可选项". If parsing returns null, msg.what stays 0, the handler ignores
		// it, and commit later treats the missing list as no type selected.
		ProgressDialogTools.create(this, "正在获取网点类型");
		ProgressDialogTools.show();
		String url = String.format(Constant.ShopTypeList_URL,
				LoginInfo.getSessionId(this));
		DebugLog.d("获取网点类型url=" + url);
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {

			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
									 String content) {
				DebugLog.d("网点类型result=" + content);
				Message msg = new Message();
				try {
					switch (httpResultCode) {
					case SUCESS:
						OutlesTypeParser parse = new OutlesTypeParser();
						outlesTypeList = parse.parse(content);
						if (outlesTypeList != null) {
							msg.what = 4;
						}
						break;
					case FAILED:
						msg.what = 4;
						break;
					}
				} catch (Exception e) {
					msg.what = 605;
				} finally {
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * 提交网点信息
	 */
	private void commitOutletsInfo() {
		// Checks the shop type first, then the name, then whether a location lookup is still
		// running. It then sends the new or edit request, depending on the mode.
		String name = name_et.getText().toString();
		String code = code_et.getText().toString();
		String address = address_et.getText().toString();
		String contacter = contacter_et.getText().toString();
		String tel = tel_et.getText().toString();
		String remark = et_shopremark.getText().toString();
		String location = tvlocation.getText().toString();
		String shopId = "";
		// Spinner positions map one to one onto outlesTypeList, because message 4 builds the
		// adapter from that list in order. An empty list leaves shopId empty, which blocks the
		// commit.
		if (outlesTypeList != null && outlesTypeList.size() > 0) {
			shopId = outlesTypeList.get(shoptype.getSelectedItemPosition()).id;
		}

		if (shopId.equals("")) {
			ToastUtils.showMsgShort(this, "请选择网点类型");
		} else if (name.length() == 0) {
			ToastUtils.showMsgShort(this, "网点名称不能为空");
		} else if (location.equals("定位中...")) {
			ToastUtils.showMsgShort(this, "正在定位，此时不能提交数据");
		} else {
			String shopName = "";
			String shopCode = "";
			String shopAddress = "";
			String shopContacter = "";
			String shopTel = "";
			String shopPlace = "";
			String shopRemark = "";
			try {
				// Every text field is URL-encoded as UTF-8 before it goes into the GET URL.
				// Coordinates and ids are sent as they are.
				shopName = URLEncoder.encode(name, "UTF-8");
				shopCode = URLEncoder.encode(code, "UTF-8");
				shopAddress = URLEncoder.encode(address, "UTF-8");
				shopContacter = URLEncoder.encode(contacter, "UTF-8");
				shopTel = URLEncoder.encode(tel, "UTF-8");
				shopPlace = URLEncoder.encode(locMsg, "UTF-8");
				shopRemark = URLEncoder.encode(remark, "UTF-8");
			} catch (Exception e) {
			}
			ProgressDialogTools.create(this, "正在提交网点信息");
			ProgressDialogTools.show();
			String url = "";
			if (view_status.equals("1")) {
				// For a new outlet, the photo count is the full list size, because every path in
				// new mode is a local capture.
				url = String.format(Constant.NEWSHOP_URL,
						LoginInfo.getSessionId(this), shopName, shopCode,
						shopAddress, shopContacter, shopTel, longitude,
						latitude, shopPlace, Constant.photoList.size(), "", "",
						shopRemark, shopId, cusId);
				DebugLog.d("新建网点信息url=" + url);
			} else if (view_status.equals("2")) {

				// 去掉已在服务器上的图片（文件名带"("），只提交新拍的图片
				for (int i = 0; i < Constant.photoList.size(); i++) {
					String str = Constant.photoList.get(i);
					if (str.contains("(")) {
						Constant.photoList.remove(i);
						i--;
					}
				}
				// Sends whether there are new photos, followed by their count.
				url = String.format(Constant.EDITSHOP_URL,
						LoginInfo.getSessionId(getApplicationContext()),
						outletsInfo.Id, shopName,
						Constant.photoList.size() != 0, Constant.photoList
								.size(), shopCode, shopAddress, shopContacter,
						shopTel, longitude, latitude, shopPlace, "", "",
						shopRemark, shopId, cusId);
				DebugLog.d("编辑网点信息url=" + url);
			}

			HttpClient httpClient = new HttpClient(Outlets.this);
			httpClient.get(url, new HttpClient.HttpListener() {

				public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
						String content) {
					DebugLog.d("网点信息result=" + content);
					Message msg = new Message();
					try {
						switch (httpResultCode) {
						case SUCESS:
							// The server returns the new photo names between <photoNames> tags,
							// joined by "|". The i-th name is paired with the i-th local path, so
							// "11_a|12_b" renames photoList[0] using "11_a". If there are fewer
							// names than paths, the index error reaches the catch and sends 605.
							String keyword = "<photoNames>";
							if (content.contains(keyword)) {
								String filename = content
										.substring(
												content.indexOf(keyword)
														+ keyword.length(),
												content.indexOf("</photoNames>"));
								if (filename == null || filename.equals("")) {
									// An empty name list means there is nothing to upload, so the
									// commit finishes as a plain success.
									msg.what = 600;
								} else {
									if (filename.contains("|")) {
										String[] str = filename.split("\\|");
										if (str.length > 0) {
											for (int i = 0; i < Constant.photoList
													.size(); i++) {
												moveFile(
														Constant.photoList
																.get(i), str[i]);
											}
										}
									} else {
										// With a single name, it is paired with the first
										// remaining path only.
										moveFile(Constant.photoList.get(0),
												filename);
									}
									// Message 700 starts the FTP upload of the items moveFile just
									// queued.
									msg.what = 700;
								}
							} else {
								// 没有图片名称，直接成功
								msg.what = 600;
							}
							break;
						case FAILED:
							// The server's text is shown as a toast and the screen then closes.
							msg.what = 601;
							msg.obj = content;
							break;
						}
					} catch (Exception e) {
						msg.what = 605;
					} finally {
						ProgressDialogTools.stop();
						mHandler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * Expects newName to be "id_rest". The first underscore splits it, and rest becomes the local
	 * file name. For example, "57_shop_1" gives ns = ["57", "shop_1"] and the file PicFileDir +
	 * "shop_1.jpg". A name with no underscore makes ns[1] throw, and that exception goes to the
	 * caller's catch. If the old file is missing, nothing is queued.
	 */
	private void moveFile(String oldName, String newName) {

		/***************** 上传图片开始 *********************************/
		// 1.文件重命名
		File oldFile = new File(oldName);
		if (oldFile.exists()) {
			String[] ns = newName.split("_", 2);
			File newFile = new File(Constant.PicFileDir + ns[1] + ".jpg");
			oldFile.renameTo(newFile);// 重命名

			// 2.保存到上传列表中
			// FTP服务器上的文件目录为：“/snapshot/年-月-日/”
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			String remoteFolder = "/snapshot/" + sdf.format(new Date()) + "/";

			String filename = newFile.getName();
			try {
				filename = java.net.URLEncoder.encode(filename, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// URLEncoder writes spaces as "+", so they are rewritten as "%20". For example, "a
			// b.jpg" becomes "a+b.jpg" and then "a%20b.jpg". A literal plus is already "%2B" and
			// is not affected.
			filename = filename.replaceAll("\\+", "%20");

			// 上传成功后图片回执：ns[0]---图片id，type=18---网点图片
			String url = String.format(Constant.FTP_URL, ns[0], "18", filename,
					newFile.length());
			DebugLog.d("网点信息图片url=" + url);

			// Each item pairs the dated remote folder and local path with its receipt URL.
			FTPItem item = new FTPItem(remoteFolder, newFile.getPath(), url);
			list.getArrList().add(item);
		}
		/***************** 上传图片结束 *********************************/
	}

	/**
	 * 删除网点信息
	 */
	private void delOutletsInfo() {
		// Success posts 2013 and failure posts 2012 with the server text. Both close the screen
		// with RESULT_OK.
		ProgressDialogTools.create(this, "正在删除网点信息");
		ProgressDialogTools.show();
		String url = String.format(Constant.DELETESHOP_URL,
				LoginInfo.getSessionId(this), outletsInfo.Id);
		DebugLog.d("删除网点信息url=" + url);

		HttpClient httpClient = new HttpClient(Outlets.this);
		httpClient.get(url, new HttpClient.HttpListener() {

			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					String content) {
				DebugLog.d("删除网点信息result=" + content);
				Message msg = new Message();
				try {
					switch (httpResultCode) {
					case SUCESS:
						msg.what = 2013;
						break;
					case FAILED:
						msg.what = 2012;
						msg.obj = content;
						break;
					}
				} catch (Exception e) {
					msg.what = 605;
				} finally {
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Request 1 comes from the perimeter screen. A result without a location name leaves the
		// current location unchanged.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK
				&& data != null) {
			String locationName = data.getStringExtra("locationName");
			String lon = data.getStringExtra("longitude");
			String lat = data.getStringExtra("latitude");
			if (locationName != null && !locationName.equals("")) {
				tvlocation.setText(locationName);
				longitude = lon;
				latitude = lat;
				locMsg = locationName;
			}
		} else if (requestCode == 2
				&& resultCode == Activity.RESULT_OK) {
			tv_customerName.setText(data.getStringExtra("cusName"));
			cusId = data.getStringExtra("cusid");
			if (view_status.equals("1")) {
				if (name_et.getText().toString().equals(""))
					name_et.setText(data.getStringExtra("cusName"));
				if (contacter_et.getText().toString().equals(""))
					contacter_et.setText(data.getStringExtra("contacterName"));
				if (tel_et.getText().toString().equals(""))
					tel_et.setText(data.getStringExtra("contacterTel"));
				if (address_et.getText().toString().equals(""))
					address_et.setText(data.getStringExtra("cusAddress"));
			}
		}
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);

		Message msgs = new Message();
		// Code 1 is the address lookup. The text between <result> tags becomes locMsg; otherwise
		// the previous locMsg stays, and TRANCE shows it, or "定位失败" if it is empty. Codes 109 and
		// 110 are the FTP upload outcomes, mapped to 600 (full success) and 3 (data saved, photos
		// failed).
		switch (resultCode) {
		case 1:// 将获取到的地址信息传递给解析程序
			String result = resultData.getString("info");
			String keyword = "<result>";
			if (result.contains(keyword)) {
				locMsg = result.substring(result.indexOf(keyword)
						+ keyword.length(), result.indexOf("</result>"));
			}
			SendHandlerMessage(TRANCE);
			break;
		case 2:
			SendHandlerMessage(LOCATE_FAILED);
			break;
		case 109://上传照片返回码
			msgs.what = 600;
			mHandler.sendMessage(msgs);
			break;
		case 110://网点上传照片失败
			msgs.what = 3;
			mHandler.sendMessage(msgs);
			break;
		}
	}

	/**
	 * Returns null when the stream cannot be decoded.
	 */
	public Bitmap Bytes2Bimap(InputStream b) {
		return BitmapFactory.decodeStream(b);
	}

	/**
	 * Downloads one thumbnail and saves it as JPEG at quality 100, under the same "(photoid)" name
	 * that onCreate looks for, so a later visit finds it in the cache. The path is added only
	 * after the file is written. Message 9 is sent even when decoding fails.
	 */
	private void showPhoto(final PhotoPic p) {
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {

			@SuppressWarnings("unused")
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				switch (httpResultCode) {
				case SUCESS:
					Bitmap bitmap = Bytes2Bimap(byteContent);
					if (bitmap != null) {
						bitmapList.add(bitmap);

						//存储文件
						String fileName = p.thumbPic.substring(
								p.thumbPic.lastIndexOf("/") + 1,
								p.thumbPic.length());
						fileName = "(" + p.photoid + ")" + fileName;
						File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
						try {
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();

							//加入存储列表
							Constant.photoList.add(file.getAbsolutePath());
						} catch (Exception e) {
						}finally {
							try {
								byteContent.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
					}
					SendHandlerMessage(9);
					break;
				case FAILED:
					ToastUtils.showMsgShort(Outlets.this, strContent);
					break;
				}
			}
		});
	}

	/**
	 * Writes the image to PicBigFileDir/outlets in 2048-byte chunks. The file name travels in
	 * msg.obj so the handler can open the file or remove a partial one.
	 */
	private void downloadPhotoThread(final String url) {
		ProgressDialogTools.create(this, "正在努力加载大图中...");
		ProgressDialogTools.show();

		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {

			@SuppressWarnings("unused")
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				Message msg = new Message();
				int index = url.lastIndexOf("/");
				String fileName = url.substring(index + 1, url.length());
				msg.obj = fileName;
				try {
					switch (httpResultCode) {
					case SUCESS:
						File fileDir = new File(Constant.PicBigFileDir
								+ "/outlets/");
						if (!fileDir.exists())
							fileDir.mkdirs();

						File file = new File(Constant.PicBigFileDir
								+ "/outlets", fileName);
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);
						byte[] buffer = new byte[2048];
						int len;
						// 不停的写数据
						while ((len = byteContent.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}
						fileOutputStream.flush();
						// 关闭文件流
						fileOutputStream.close();
						msg.what = DOWN_BIGPIC_SUCCESS;
						break;

					case FAILED:
						msg.what = DOWN_BIGPIC_FAIL;
						break;
					}
				} catch (Exception e) {
					msg.what = DOWN_BIGPIC_FAIL;
					e.printStackTrace();
				} finally {
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);

					try {
						byteContent.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
		});
	}

	/**
	 * Returns the shared static list itself, so the base class, the adapter and this screen all
	 * see the same entries.
	 */
	@Override
	public List<String> getPhotoList() {
		return Constant.photoList;
	}

	@Override
	public List<Bitmap> getThumbnailsList() {
		return bitmapList;
	}

	@Override
	public void uploadFinish() {

	}

	/**
	 * Refreshes the gallery after the base class adds a capture to the shared list.
	 */
	@Override
	public void notifyPhotoCaptured() {
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void gotLocation(TimingLocationMsg tmsg) {
		// A longitude of exactly 0 counts as a failed fix. On success, the coordinates are stored
		// and then turned into an address through TaskService.
		if (tmsg != null) {
			if (tmsg.getLongitude() != 0) {
				longitude = (tmsg.getLongitude()) + "";
				latitude = tmsg.getLatitude() + "";
				SendHandlerMessage(GET_LOCATION_SUCCESS);
			} else {
				SendHandlerMessage(LOCATE_FAILED);
			}
		} else {
			SendHandlerMessage(LOCATE_FAILED);
		}
	}

	// 自定义handler
	@SuppressLint("HandlerLeak")
	private Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 3:
				ToastUtils.showMsgShort(Outlets.this,
						"信息上传成功，但图片上传失败");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 600:
				ToastUtils.showMsgShort(Outlets.this, "网点信息上传成功");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 601:
				// 提示服务器返回的错误内容
				ToastUtils.showMsgShort(Outlets.this, (String) msg.obj);
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 605:
				String tipMsg = getResources().getString(
						R.string.str_exception_tip);
				ToastUtils.showMsgShort(Outlets.this, tipMsg);
				break;
			case LOCATING:
				// 给tvlocation"定位中"
				tvlocation.setText("定位中...");
				break;
			case LOCATE_FAILED:
				// 给tvlcation"定位失败"
				tvlocation.setText("定位失败");
				break;
			case GET_LOCATION_SUCCESS:
				// Asks TaskService (action 3) to reverse-geocode the stored coordinates. The reply
				// comes back through mTaskReceiver as code 1 or 2.
				Intent intent = new Intent(Outlets.this, TaskService.class);
				intent.putExtra("receiver", mTaskReceiver);
				intent.putExtra("action", 3);
				intent.putExtra("longitude", longitude);
				intent.putExtra("latitude", latitude);
				startService(intent);
				break;
			case TRANCE:
				if (locMsg.equals("")) {
					tvlocation.setText("定位失败");
				} else {
					tvlocation.setText(locMsg);
				}
				break;
			case 4:
				// 列出网点类型。如果是编辑网点，选中该网点原有的网点类型
				int size = outlesTypeList.size();
				String[] typename;
				if (size != 0) {
					typename = new String[size];
					for (int i = 0; i < size; i++) {
						typename[i] = outlesTypeList.get(i).title;
					}
				} else {
					typename = new String[] { "没有可选项" };
				}
				spAdapter = new ArrayAdapter<String>(Outlets.this,
						android.R.layout.simple_spinner_item, typename);
				// 以下是把字符串与spinner绑定
				// 设置下拉列表的风格
				spAdapter
						.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				// 将adapter添加到shoptype
				shoptype.setAdapter(spAdapter);
				// In edit mode, the outlet's original type is preselected by matching its title,
				// and only if it has a type id. If titles repeat, the last match wins.
				if (view_status.equals("2")
						&& !outletsInfo.shopTypeId.equals("")) {
					for (int i = 0; i < typename.length; i++) {
						if (outletsInfo.shopType.equals(typename[i])) {
							shoptype.setSelection(i, true);
						}
					}
				}
				break;
			case 9:
				// Rebinds a fresh adapter on the shared list. This picks up paths added by the
				// background loader and by showPhoto.
				imageAdapter = new ImageAdapter(Outlets.this,
						Constant.photoList, lvphoto, view_status, "18");
				lvphoto.setAdapter(imageAdapter);
				break;
			case 700:
				// Sends the whole upload queue, the result receiver and the FTP credentials to
				// FTPService. Its outcome returns to onReceiveResult as code 109 or 110.
				FTPParameter ftpParameter = new FTPParameter(Constant.FTPIP,
						Constant.FTPUser, Constant.FTPPassword);
				Intent service = new Intent(Outlets.this, FTPService.class);
				service.putExtra("parcel", list);
				service.putExtra("receiver", ftpReceiver);
				service.putExtra("ftpParameter", ftpParameter);
				startService(service);
				// 在进度条中每传递一个文件通知
				showDialog();
				break;
			case 2012:
				ToastUtils.showMsgShort(Outlets.this, (String) msg.obj);
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case 2013:
				ToastUtils.showMsgShort(Outlets.this, "网点信息删除成功");
				setResult(Activity.RESULT_OK);
				finish();
				break;
			case DOWN_BIGPIC_SUCCESS:
				File file = new File(Constant.PicBigFileDir + "/outlets",
						(String) msg.obj);
				startActivity(FileOpener.getFileIntent(file));
				break;
			case DOWN_BIGPIC_FAIL:
				// Removes any partial file, so the next tap downloads the image again instead of
				// opening a broken cached copy.
				File filePic = new File(Constant.PicBigFileDir + "/outlets",
						(String) msg.obj);
				if(filePic.exists()){
					filePic.delete();
				}
				ToastUtils.showMsgShort(Outlets.this, "图片加载失败");
				break;
			default:
				break;
			}
		}
	};

	/**
	 * Posts a message with only a code set, for cases that need no payload.
	 */
	private void SendHandlerMessage(int messageNum) {
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);
	}
	/**
	 * Reports the page leaving the screen to analytics under the class name; onResume below
	 * reports it showing.
	 */
	@Override
	public void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}
	@Override
    public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
