/*
 * Lets a user report a competitor product at an outlet: pick the product and outlet through child
 * screens, choose a topic from a server-loaded spinner, optionally locate themselves and take up
 * to five photos, then submit. Network callbacks, location callbacks and service results all post
 * integer codes to mHandler, whose handleMessage is where the UI reacts. Submission is a chain:
 * the report request returns server photo names, each local photo is renamed and queued in list,
 * and code 700 then starts FTPService with that queue. Photo paths live in the shared static
 * Constant.photoList, which is also what getPhotoList exposes to the base class.
 */
package cn.mellerex.sales.view;

import android.content.Intent;
import android.graphics.Bitmap;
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
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionTitleType;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;
import cn.mellerex.waiqin.android.workassistcommon.xml.CompetitionTitleParser;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 名称:竞品上报<br>
 * 功能:完成竞品上报操作.
 */
public class AddCompetition extends BasePhotoActivity implements BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver {

	/**
	 * Widgets are looked up in setClickListener, so it must run before any of these are used.
	 */
	private Button comp_commit_btn, addPhoto_btn, location_btn, btn_choosename,
			btn_chooseoutlets;
	private TextView comp_name, comp_outlets;
	private EditText comp_remark;
	private Gallery lvphoto;
	private Spinner comp_title;
	private ImageView ibvRight;
	private FTPResultReceiver ftpReceiver;
	private TaskResultReceiver mTaskReceiver;
	/**
	 * Queue of pending photo uploads; moveFile appends one FTPItem per photo and code 700 hands
	 * the whole list to FTPService.
	 */
	private FTPList list = new FTPList();
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Topics parsed from the server; spinner positions map one-to-one onto these indices, which
	 * commitOutletsInfo relies on to read titleId.
	 */
	private List<CompetitionTitleType> compTitleType;
	private TextView tvlocation;
	private ImageAdapter imageAdapter;
	/**
	 * Kept as strings because they are pasted into request URLs; gotLocation fills them and the
	 * map screen may overwrite them.
	 */
	private String longitude = "";
	private String latitude = "";
	BaiduMyLocation myLocation = new BaiduMyLocation();
	/**
	 * Handler codes for the location flow. LOCATE_FAILED here is 31, distinct from the local
	 * constant 2 inside onReceiveResult.
	 */
	private final int LOCATING = 30;
	private final int LOCATE_FAILED = 31;
	private final int GET_LOCATION_SUCCESS = 32;
	private final int TRANCE = 33;
	/**
	 * Readable address, either parsed from the TaskService reply or returned by the map screen;
	 * empty means no address yet.
	 */
	private String locMsg = "";
	private String shopId = "";
	String[] typename;
	private ArrayAdapter<String> spAdapter = null;

	/**
	 * Set from the product picker result and sent as a URL argument on submit.
	 */
	private String compId = "";

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.add_competition);
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);
		// Constant.photoList is static and shared, so photos left from an earlier screen are
		// cleared before this one shows or counts them.
		if (getPhotoList() != null) {
			getPhotoList().clear();
		}
		if (Constant.photoList != null) {
			Constant.photoList.clear();
		}
		if (bitmapList != null) {
			bitmapList.clear();
		}

		// Both receivers forward to this activity, so FTP results and TaskService results arrive
		// in the same onReceiveResult.
		ftpReceiver = new FTPResultReceiver(new Handler());
		ftpReceiver.setReceiver(this);
		mTaskReceiver = new TaskResultReceiver(new Handler());
		mTaskReceiver.setReceiver(this);

		// Must precede the adapter below, because lvphoto is only assigned inside
		// setClickListener.
		setClickListener();
		//初始化加载图片变量
		imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "1","20");
		lvphoto.setAdapter(imageAdapter);

		setCompTitle(); //调用竞品主题接口
	}

	/**
	 * 功能: 初始化控件并设置监听
	 */
	private void setClickListener() {
		comp_name = (TextView) findViewById(R.id.comp_name);
		comp_outlets = (TextView) findViewById(R.id.comp_outlets);
		comp_title = (Spinner) findViewById(R.id.comp_title);
		comp_remark = (EditText) findViewById(R.id.comp_remark);
		btn_choosename = (Button) findViewById(R.id.btn_choosename);
		// Tapping the label or the button opens the same product picker with request code 3;
		// onActivityResult fills comp_name and compId.
		comp_name.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转页面中包含数据显示与选择
				Intent intent = new Intent(AddCompetition.this, ProductListActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 3);
			}
		});
		btn_choosename.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCompetition.this, ProductListActivity.class);
				intent.putExtra("type", "2");
				startActivityForResult(intent, 3);
			}
		});

		// Outlet picker uses request code 2; the reply supplies shopName for the label and shopId
		// for the URL.
		comp_outlets.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 跳转页面中包含数据显示与选择
				Intent intent = new Intent(AddCompetition.this, ChooseOutletsList.class);
				startActivityForResult(intent, 2);
			}
		});
		btn_chooseoutlets = (Button) findViewById(R.id.btn_chooseoutlets);
		btn_chooseoutlets.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(AddCompetition.this, ChooseOutletsList.class);
				startActivityForResult(intent, 2);
			}
		});


		// 提交保存按钮，传网点信息
		comp_commit_btn = (Button) findViewById(R.id.comp_commit_btn);
		comp_commit_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				commitOutletsInfo();
			}
		});

		tvlocation = (TextView) findViewById(R.id.tvlocation);
		ibvRight = (ImageView) findViewById(R.id.ibvRight);
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		location_btn = (Button) findViewById(R.id.btn_location);

		addPhoto_btn = (Button) findViewById(R.id.btnaddphoto);
		addPhoto_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Caps photos at five; the count is also sent to the server on submit so it can
				// return one name per photo.
				if (Constant.photoList.size() == 5) {
					ToastUtils.showMsgShort(AddCompetition.this, "已经有5张照片了，请先上传再添加");
				} else {
					// File names are "6_" plus the current millisecond time, so repeated shots do
					// not collide.
					String msg = doCameraAction(Constant.PicTempFileDir, "6_" +
							new java.util.Date().getTime() + ".jpg", Constant.PicFileDir);
					DebugLog.d("图片名称msg=" + msg);
					if (!TextUtils.isEmpty(msg)) {
						ToastUtils.showMsgShort(AddCompetition.this, msg);
					}
				}
			}
		});

		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Gallery positions match photoList indices because the adapter is built over the
				// same list.
				File file = new File(Constant.photoList.get(position));
				startActivity(FileOpener.getFileIntent(file));
			}
		});

		// 地图启动按钮监听
		ibvRight.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Requires a located address; with the initial empty longitude the first test
				// passes, so the empty locMsg is what blocks opening the map.
				if (!longitude.equals("0.0") && !locMsg.equals("")) {
					Intent intent = new Intent(AddCompetition.this, PerimeterActivity.class);
					intent.putExtra("latitude", latitude);
					intent.putExtra("longitude", longitude);
					intent.putExtra("address", locMsg);
					intent.putExtra("type", "1");
					startActivityForResult(intent, 1);

				} else {
					ToastUtils.showMsgShort(AddCompetition.this, "请进行定位");
				}

			}
		});

		// 定位按钮监听
		location_btn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Shows "定位中..." right away; gotLocation later replaces it via
				// GET_LOCATION_SUCCESS or LOCATE_FAILED.
				myLocation.getLocation(AddCompetition.this,
						AddCompetition.this);
				SendHandlerMessage(LOCATING);

			}
		});
	}


	/**
	 * Fetches the topic list. The reply is parsed here and passed to mHandler as code 1 on
	 * success, 601 with the body on FAILED, or 605 if parsing throws.
	 */
	private void setCompTitle() {
		ProgressDialogTools.create(this, "正在获取竞品上报主题。。。");
		ProgressDialogTools.show();
		String url = String.format(Constant.COMPSALESTITLELIST_URL, LoginInfo.getSessionId(this));
		DebugLog.d("竞品上报主题url=" + url);
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
				DebugLog.d("竞品上报主题result=" + result);
				Message msg = new Message();
				// Default code: any result other than SUCESS leaves 601, carrying the body only
				// when the code was FAILED.
				msg.what = 601;
				try {
					switch (resultCode) {
						case SUCESS: {
							CompetitionTitleParser compTitleParser = new CompetitionTitleParser();
							compTitleType = compTitleParser.parse(result);
							msg.what = 1;
							break;
						}
						case FAILED: {
							msg.obj = result;
							break;
						}
					}
				} catch (Exception e) {
					msg.what = 605;
				} finally {
					// Runs on every path so the progress dialog always closes and the handler
					// always gets exactly one message.
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
				}
			}
		});
	}
	/**
	 * Only reached from handler case 1 after the list was checked non-empty, so typename is filled
	 * before the adapter uses it.
	 */
	private void createInfoTypeView() {

		if (compTitleType != null) {

			int size = compTitleType.size();
			if (size != 0) {
				typename = new String[size];
				for (int i = 0; i < size; i++) {
					typename[i] = compTitleType.get(i).titleName;
				}
			}

		}

		spAdapter = new ArrayAdapter<String>(AddCompetition.this,
				android.R.layout.simple_spinner_item, typename);
		spAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
		comp_title.setAdapter(spAdapter);

	}
	/**
	 * 功能：保存按钮，将竞品上报信息提交
	 */
	private void commitOutletsInfo() {

		String compName = comp_name.getText().toString();
		String outlets = comp_outlets.getText().toString();
		String remark = comp_remark.getText().toString();
		String title_type = "";
		// The guard leaves title_type empty when no topics exist, which the validation below then
		// reports.
		if(compTitleType != null && compTitleType.size()>0) {
			title_type = compTitleType.get(comp_title.getSelectedItemPosition()).titleId;
		}
		String location = tvlocation.getText().toString();
		// Checks run in order and only the first failing one is shown: product, outlet, topic,
		// then whether location is still in progress.
		if(compName.length() == 0){
			ToastUtils.showMsgShort(this, "请选择竞品");
		} else if(outlets.length() == 0) {
			ToastUtils.showMsgShort(this, "请选择网点");
		} else if(title_type.length() == 0) {
			ToastUtils.showMsgShort(this, "请选择主题");
		} else if (location.equals("定位中...")) {
			ToastUtils.showMsgShort(this, "正在定位，此时不能提交数据");
		} else {
			String remarks = "";
			String loc = "";
			try {
				// Remarks and address are URL-encoded before being placed in the query; if
				// encoding throws, both stay empty and the request still goes out.
				remarks = URLEncoder.encode(remark, "UTF-8");
				loc = URLEncoder.encode(locMsg, "UTF-8");
			}
			catch (Exception localException) {
			}
			ProgressDialogTools.create(this, "正在提交竞品上报信息。。。");
			ProgressDialogTools.show();
			// The last argument is the local photo count, which the server answers with matching
			// names inside <photoNames>.
			String url = String.format(Constant.CompSalesReport_URL, LoginInfo.getSessionId(this), compId
					, shopId, title_type, remarks, longitude, latitude, loc, Constant.photoList.size());

			DebugLog.d("竞品上报url=" + url);
			HttpClient httpClient = new HttpClient(this);
			httpClient.get(url, new HttpClient.HttpListener() {
				@Override
				public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
					DebugLog.d("竞品上报result=" + result);
					Message msg = new Message();
					try {
						switch (resultCode) {
							case SUCESS: {
								String str = "<photoNames>";
								if (result.contains(str)) {
									// Takes the text between the tags; e.g.
									// "<photoNames>12_a|12_b</photoNames>" yields "12_a|12_b",
									// split into two names paired with photos 0 and 1.
									String photoNames = result.substring(result.indexOf(str) + str.length(), result.indexOf("</photoNames>"));
									if (photoNames != null && !photoNames.equals("")) {//上传成功并且上传的图片信息不为空
										if (photoNames.contains("|")) {
											String[] fileNames = photoNames.split("\\|");
											for (int i = 0; i < Constant.photoList.size(); i++) {
												// Pairs by index, so a reply with fewer names than
												// photos throws here; the catch below turns that
												// into code 605.
												moveFile(Constant.photoList.get(i), fileNames[i]);
											}
										} else {
											moveFile(Constant.photoList.get(0), photoNames);
										}
										// 700 starts the FTP upload, whose own result later
										// decides success (600) or photo failure (3).
										msg.what = 700;
									} else {//上传成功并且上传的图片信息为空
										// No names returned means nothing to upload, so the report
										// counts as finished (600).
										msg.what = 600;
									}
								} else {//上传成功并且上传的图片信息为空
									msg.what = 600;
								}
								break;
							}
							case FAILED: {
								msg.what = 601;
								msg.obj = result;
								break;
							}
						}
					} catch (Exception e) {
						msg.what = 605;
					} finally {
						ProgressDialogTools.stop();//关闭加载进度条
						mHandler.sendMessage(msg);//发送信息到主线程
					}
				}
			});

		}
	}
	/**
	 * Renames one local photo to the server-given name and queues its upload; a missing source
	 * file is skipped silently and queues nothing.
	 */
	private void moveFile(String path, String shopPhotoNames) {
		File file = new File(path);
		if (file.exists()) {//源文件存在
			// Splits at the first underscore only; e.g. "12_abc_d" gives "12" for the URL and
			// "abc_d", giving PicFileDir + "abc_d.jpg" as the new file.
			String[] shopPhotoNameArray = shopPhotoNames.split("_", 2);
			File oldFile = new File(Constant.PicFileDir + shopPhotoNameArray[1] + ".jpg");
			file.renameTo(oldFile);//重命名

			SimpleDateFormat sd = new SimpleDateFormat("yyyy-MM-dd");//文件保存目录命名
			// Remote folder is per day, e.g. "/snapshot/2024-01-05/" style from the yyyy-MM-dd
			// pattern.
			String saveTo = "/snapshot/" + sd.format(new Date()) + "/";

			String fileName = oldFile.getName();//获取图片名称
			try {
				fileName = URLEncoder.encode(fileName, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			// URLEncoder turns spaces into "+", so they are rewritten as "%20" for the upload URL.
			fileName = fileName.replaceAll("\\+", "%20");
			// Passes the name prefix, the fixed "20", the encoded name and the renamed file's byte
			// size into the upload URL.
			String loadUrl = String.format(Constant.FTP_URL, shopPhotoNameArray[0], "20", fileName, oldFile.length());
			DebugLog.d("竞品信息图片url=" + loadUrl);
			FTPItem ftpItem = new FTPItem(saveTo, oldFile.getPath(), loadUrl);//parem1 保存路径 parem2 文件地址 parem3 上传接口
			list.getArrList().add(ftpItem);
		}
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Map result: coordinates and address are replaced only when a non-empty location name
		// comes back, so a cancelled pick keeps the previous location.
		if (requestCode == 1 && resultCode == RESULT_OK && data != null) {
			// 接受地图返回的参数
			String loacationName = data.getStringExtra("locationName");
			String longitudeStr = data.getStringExtra("longitude");
			String latitudeStr = data.getStringExtra("latitude");
			if (loacationName != null && !loacationName.equals("")) {
				tvlocation.setText(loacationName);
				locMsg = loacationName;
				longitude = longitudeStr;
				latitude = latitudeStr;
			}

		} else if (requestCode == 2 && resultCode == RESULT_OK && data != null) {
			String outletsId = data.getStringExtra("shopName");
			comp_outlets.setText(outletsId);
			shopId=data.getStringExtra("shopId");

		} else if (requestCode == 3 && resultCode == RESULT_OK && data != null) {
			String name=data.getStringExtra("compName");
			comp_name.setText(name);
			compId=data.getStringExtra("compId");
		}
	}

	/**
	 * Posts a bare code to mHandler so the label update happens in handleMessage.
	 */
	private void SendHandlerMessage(int messageNum) {
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);
	}

	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		Message msgs=new Message();
		// Code 2 from a receiver means location failure; it is translated to the activity's own
		// code 31 via this.LOCATE_FAILED.
		final int LOCATE_FAILED=2;
		switch (resultCode) {
			// 109 and 110 are the FTP outcomes; 1 and 2 come from TaskService.
			case 109:{//图片上传成功
				msgs.what=600;
				mHandler.sendMessage(msgs);
				break;
			}
			case 110:{//图片上传失败
				msgs.what=3;
				mHandler.sendMessage(msgs);
				break;
			}
			case 1:
				// The address is cut from between <result> tags; without them locMsg keeps its old
				// value and TRANCE shows it or "定位失败".
				String gps = resultData.getString("info");
				String Rstr = "<result>";
				if (gps.contains(Rstr)) {
					locMsg = gps.substring(gps.indexOf(Rstr) + Rstr.length(),
							gps.indexOf("</result>"));
				}
				SendHandlerMessage(TRANCE);
				break;
			case LOCATE_FAILED:
				SendHandlerMessage(this.LOCATE_FAILED);
				break;
		}
	}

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

	@Override
	public void notifyPhotoCaptured() {
		imageAdapter.notifyDataSetChanged();

	}

	@Override
	public void gotLocation(TimingLocationMsg location) {
		// A longitude of exactly 0.0 is treated as a failed fix, the same as a null location.
		if (location != null)
			if (location.getLongitude() != 0.0) {
				this.longitude = ("" + location.getLongitude());
				this.latitude = ("" + location.getLatitude());
				// Success only stores coordinates; the address lookup is started by the handler
				// through TaskService.
				SendHandlerMessage(GET_LOCATION_SUCCESS);
			} else {
				SendHandlerMessage(LOCATE_FAILED);
			}
		else
			SendHandlerMessage(LOCATE_FAILED);
	}

	@Override
	public void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	/**
	 * Central dispatcher. 600 and 3 end the screen with RESULT_OK, 601 does too after showing the
	 * server text, while 605 only shows an error and lets the user retry.
	 */
	private Handler mHandler=new Handler(){
		@Override
		public void handleMessage(Message msg) {
			Intent intent=null;
			switch (msg.what) {
				case 1: {
					// An empty or missing topic list closes the screen, since a topic is required
					// for submission.
					if (compTitleType == null || compTitleType.size() == 0) {
						ToastUtils.showMsgShort(AddCompetition.this, "很抱歉，没有获取到相应竞品主题");
						finish();
					} else {
						createInfoTypeView();
					}
					break;
				}
				case LOCATE_FAILED:
					tvlocation.setText("定位失败");
					break;
				case LOCATING:
					tvlocation.setText("定位中...");
					break;
				case GET_LOCATION_SUCCESS:
					Intent temIntent=new Intent(AddCompetition.this, TaskService.class);
					temIntent.putExtra("receiver", mTaskReceiver);
					// Action 3 asks TaskService to resolve the coordinates; its reply comes back
					// through mTaskReceiver as code 1 or 2.
					temIntent.putExtra("action", 3);
					temIntent.putExtra("longitude", longitude);
					temIntent.putExtra("latitude", latitude);
					startService(temIntent);
					break;
				case TRANCE:
					if (locMsg.equals("")) {
						tvlocation.setText("定位失败");
					} else {
						tvlocation.setText(locMsg);
					}
					break;
				case 600://上传信息成功
					ToastUtils.showMsgShort(AddCompetition.this, "竞品信息上传成功");
					setResult(RESULT_OK);
					finish();
					break;
				case 700://上传图片操作
					intent = new Intent(AddCompetition.this, FTPService.class);
					// FTP credentials come from Constant and travel with the queued list to
					// FTPService; its outcome returns as 109 or 110.
					FTPParameter ftpParameter = new FTPParameter(Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword);
					intent.putExtra("parcel", list);
					intent.putExtra("receiver", ftpReceiver);
					intent.putExtra("ftpParameter", ftpParameter);
					AddCompetition.this.startService(intent);
					// 显示进度条
					showDialog();
					break;
				case 601://上传信息失败
					ToastUtils.showMsgShort(AddCompetition.this, (String) msg.obj);
					setResult(RESULT_OK);
					finish();
					break;
				// Reached when parsing or response handling threw; the screen stays open so the
				// user can try again.
				case 605:
					String str = getResources().getString(R.string.str_exception_tip);
					ToastUtils.showMsgShort(AddCompetition.this, str);
					break;
				case 3://上传图片失败
					ToastUtils.showMsgShort(AddCompetition.this, "信息上传成功，但图片上传失败");
					setResult(RESULT_OK);
					finish();
					break;
			}
		}
	};

}
