/*
 * Runs a field sign-in or sign-out screen: the user gets a position, may take up to five photos,
 * and submits a report. The server's reply names each photo, and the photos are then renamed and
 * queued for upload by FTPService. Location moves through handler messages: a raw GPS fix is
 * converted to BD coordinates, reverse-geocoded to an address and shown, while the map page can
 * replace the position outright. HTTP, FTP and location outcomes all end as messages to the one
 * Handler, which does the screen updates. Photo paths live in the static Constant.photoList, which
 * is cleared when the screen is created and destroyed.
 */
package cn.mellerex.report;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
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
import cn.mellerex.common.library.utils.BaiduLocation;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.report.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.search.core.SearchResult;
import com.baidu.mapapi.search.geocode.GeoCodeResult;
import com.baidu.mapapi.search.geocode.GeoCoder;
import com.baidu.mapapi.search.geocode.OnGetGeoCoderResultListener;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeOption;
import com.baidu.mapapi.search.geocode.ReverseGeoCodeResult;
import com.baidu.mapapi.utils.CoordinateConverter;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 * 外勤签到签退主界面
 * 
 */

public class ReportSignActivity extends BasePhotoActivity implements BaiduLocation.LocationResult, OnGetGeoCoderResultListener
{

	private TextView tvchecker;
	private TextView tvlocation;
	private TextView tvtitle;
	private TextView tvPlace;
	private Button ivAddPhoto;
	private Gallery lvphoto;
	private Button ivLocation;
	private Button btnCommit;
	BaiduLocation myLocation = new BaiduLocation();
	private EditText etRemark;
	private ImageView ibvRight;
	/**
	 * Location-step message codes; they share the handler switch with the literal codes 1 to 4 and
	 * 605 used for submit and upload outcomes, so new codes must not reuse any of those values.
	 */
	private final int LOCATING = 30;
	private final int LOCATE_FAILED = 31;
	private final int GET_LOCATION_SUCCESS = 32;
	private final int TRANS_SUSSCESS = 33;
	private final int TRUE_BAIDU = 34;
	private FTPResultReceiver ftpReceiver;
	private ImageAdapter imageAdapter;
	/**
	 * Current position; a longitude of 0 is treated as no fix by the map button and gotLocation.
	 * Replaced by each good fix, then edited in place by the map result, coordinate conversion and
	 * reverse geocoding.
	 */
	private TimingLocationMsg tiMsg = new TimingLocationMsg();
	private GeoCoder mSearch = null;
	/**
	 * Upload queue filled by moveFile, one item per photo the server named, and handed whole to
	 * FTPService by message 3.
	 */
	private FTPList list = new FTPList();
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	/**
	 * From the "Report" extra; state "0" gives the sign-in look and "1" the sign-out look, and
	 * subReport maps the same value to the state it submits.
	 */
	private ReportInfo reportInfo;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_sign);

		tvtitle = (TextView) findViewById(R.id.etTitle);
		tvPlace = (TextView) findViewById(R.id.tvPlace);
		tvchecker = (TextView) findViewById(R.id.tvChecker);
		etRemark = (EditText) findViewById(R.id.etRemark);

		ibvRight = (ImageView) findViewById(R.id.ibvRight);
		ibvRight.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// 跳转到地图页面
				if (tiMsg == null || tiMsg.getLongitude() == 0)
				{
					ToastUtils.showMsgShort(ReportSignActivity.this, "请进行定位");
				} else
				{
					// Coordinates travel as strings; request code 1 is what onActivityResult
					// matches when the chosen place comes back.
					Intent intent = new Intent(ReportSignActivity.this, PerimeterActivity.class);
					intent.putExtra("latitude", tiMsg.getLatitude() + "");
					intent.putExtra("longitude", tiMsg.getLongitude() + "");
					intent.putExtra("address", tiMsg.getAddress());
					intent.putExtra("type", "1");
					startActivityForResult(intent, 1);
				}
			}
		});

		tvlocation = (TextView) findViewById(R.id.tvlocation);
		ivLocation = (Button) findViewById(R.id.btn_location);

		// 点击定位
		ivLocation.setOnClickListener(new View.OnClickListener()
		{
			@Override
			public void onClick(View v)
			{
				myLocation.getLocation(getApplicationContext(), ReportSignActivity.this);
				// The location request answers later, so LOCATING is posted at once to show the
				// in-progress text, which subReport checks to block submitting.
				SendHandlerMessage(LOCATING);
			}
		});

		// 添加图片
		ivAddPhoto = (Button) findViewById(R.id.btnaddphoto);
		ivAddPhoto.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				// Five photos is the limit; a new one is named with prefix 6_ plus the current
				// time in milliseconds, and a non-empty return string is shown as a toast.
				if (Constant.photoList.size() == 5)
				{
					ToastUtils.showMsgShort(ReportSignActivity.this, "已经有5张照片了，请先上传再添加");
				} else
				{
					// 给文件命名
					String msg = doCameraAction(Constant.PicTempFileDir, "6_" + new Date().getTime() + ".jpg", Constant.PicFileDir);
					DebugLog.d("图片名称msg=" + msg);
					if (!TextUtils.isEmpty(msg))
						ToastUtils.showMsgShort(ReportSignActivity.this, msg);
				}
			}
		});

		// 提交
		btnCommit = (Button) findViewById(R.id.btnCommit);
		btnCommit.setOnClickListener(new View.OnClickListener()
		{

			@Override
			public void onClick(View v)
			{
				subReport();
			}
		});
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener()
		{

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id)
			{
				// position indexes Constant.photoList, the same list the gallery adapter was built
				// on.
				File file = new File(Constant.photoList.get(position));
				startActivity(FileOpener.getFileIntent(file));
			}
		});
		reportInfo = (ReportInfo) getIntent().getSerializableExtra("Report");

		if (reportInfo != null)
		{
			tvtitle.setText(reportInfo.item);
			tvPlace.setText(reportInfo.place);
			tvchecker.setText(reportInfo.checker);
			if (reportInfo.state.equals("0"))
			{
				btnCommit.setBackgroundResource(R.drawable.btn_singin);
				((TextView) findViewById(R.id.tv_title)).setText("外勤签到");
			} else if (reportInfo.state.equals("1"))
			{
				btnCommit.setBackgroundResource(R.drawable.btn_singout);
				((TextView) findViewById(R.id.tv_title)).setText("外勤签退");
			}
		}

		// 服务回调
		ftpReceiver = new FTPResultReceiver(new Handler());
		ftpReceiver.setReceiver(this);

		if (Constant.photoList != null)
			Constant.photoList.clear();
		if (bitmapList != null)
			bitmapList.clear();
		imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "1", "15");
		lvphoto.setAdapter(imageAdapter);

		// 反地理编码
		mSearch = GeoCoder.newInstance();
		// Results arrive in onGetReverseGeoCodeResult, which the GET_LOCATION_SUCCESS step
		// triggers.
		mSearch.setOnGetGeoCodeResultListener(this);

	}

	/**
	 * 提交
	 */
	private void subReport()
	{
		String remark = etRemark.getText().toString();
		final String location = tvlocation.getText().toString();
		// Matches the exact text LOCATING writes, so the two strings must change together.
		if (location.equals("定位中..."))
		{
			ToastUtils.showMsgShort(this, "正在定位，此时不能提交数据");
		} else
		{

			// Screen state "0" is sent as "1" and "1" as "2"; any other value sends an empty
			// state.
			String state = "";
			if (reportInfo.state.equals("0"))
				state = "1";
			else if (reportInfo.state.equals("1"))
				state = "2";
			String str1 = "";
			String str2 = "";
			// Remark and address are UTF-8 URL-encoded before going into the query; if encoding
			// throws, empty strings are sent.
			try
			{
				str1 = URLEncoder.encode(remark, "UTF-8");
				str2 = URLEncoder.encode(location, "UTF-8");
			} catch (Exception e)
			{
				e.printStackTrace();
			}

			ProgressDialogTools.create(this, "正在提交外勤信息...");
			ProgressDialogTools.show();
			// The photo count sent here is what the server answers with names for; the position
			// sent is the raw latitude and longitude, not the BD pair.
			String url = String.format(Constant.FilingSign_URL, LoginInfo.getSessionId(getApplicationContext()), reportInfo.id, state, str2, tiMsg.getLongitude(),
					tiMsg.getLatitude(), Constant.photoList.size(), str1);

			DebugLog.d("外勤签到签退 url=" + url);
			HttpClient httpClient = new HttpClient(ReportSignActivity.this);
			httpClient.get(url, new HttpClient.HttpListener()
			{
				@Override
				public void onHttpResult(HttpClient.HttpResultCode statusCode, String result)
				{
					DebugLog.d("外勤签到签退result=" + result);
					Message msg = new Message();
					try
					{
						// Outcome codes: 3 starts the FTP upload, 2 finishes with success, 1 shows
						// the failure text, 605 the exception tip; any other status leaves what at
						// 0, which no case handles.
						switch (statusCode)
						{
						case SUCESS:
							if (result.contains("photoNames"))
							{
								// Takes the text between the tags; names pair with photoList by
								// index, e.g. "12_a,13_b" sends photo 0 to a.jpg under ID 12 and
								// photo 1 to b.jpg under ID 13.
								String attStr = result.substring(result.indexOf("<photoNames>") + "<photoNames>".length(), result.indexOf("</photoNames>"));
								if (attStr != null && !attStr.equals(""))
								{
									if (attStr.contains(","))
									{
										String[] str = attStr.split(",");
										for (int i = 0; i < str.length; i++)
										{
											moveFile(Constant.photoList.get(i), str[i]);
										}
										// 图片准备就绪，开始FTP上传
										msg.what = 3;
									} else
									{
										// A single name counts only if it holds "_", since
										// moveFile splits the ID from the name there; otherwise
										// the report finishes with no upload.
										if (attStr.contains("_"))
										{
											moveFile(Constant.photoList.get(0), attStr);
											msg.what = 3;
										} else
											msg.what = 2;
									}
								} else
									msg.what = 2;
							} else
								msg.what = 2;
							break;
						case FAILED:
							msg.what = 1;
							msg.obj = "信息提交失败";
							break;
						}
					} catch (Exception e)
					{
						e.printStackTrace();
						msg.what = 605;
					} finally
					{
						// Runs after a thrown exception too, so the dialog always closes and
						// exactly one message is sent.
						ProgressDialogTools.stop();
						handler.sendMessage(msg);
					}
				}
			});
		}
	}

	/**
	 * 将本地图片重命名为后台传回的文件名，并添加到FTP上传列表
	 */
	private void moveFile(String oldName, String newName)
	{
		File oldFile = new File(oldName); // 文件路径（路径+文件名）
		// A photo whose file no longer exists is skipped and never queued.
		if (oldFile.exists())
		{
			// 远程目录以当前的日期来取名
			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Remote folder is named after today's date in yyyy-MM-dd form under /snapshot/.
			String remoteFolder = "/snapshot/" + sdf.format(new Date()) + "/";

			// 修改名称为后台传回名称：第一个"_"之前为文件ID，之后为文件名
			String[] ns = newName.split("_", 2);

			File newFile = new File(Constant.PicFileDir + ns[1] + ".jpg");
			oldFile.renameTo(newFile);
			// 生成上传地址
			String filename = newFile.getName();
			try
			{
				filename = URLEncoder.encode(filename, "utf-8");
			} catch (Exception e1)
			{
				e1.printStackTrace();
			}
			// URLEncoder writes spaces as "+"; they become %20, so "my pic.jpg" turns into
			// my%20pic.jpg.
			filename = filename.replaceAll("\\+", "%20");
			// Size is read from the renamed file.
			String url = String.format(Constant.FTP_URL, ns[0], "15", filename, newFile.length());
			DebugLog.d("外勤报备图片url=" + url);
			FTPItem item = new FTPItem(remoteFolder, newFile.getPath(), url);
			list.getArrList().add(item);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data)
	{
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is RESULT_OK; only a non-empty place name overwrites tiMsg and the shown text.
		if (requestCode == 1 && resultCode == -1)
		{
			if (data != null)
			{
				String locationName = data.getStringExtra("locationName");
				String lon = data.getStringExtra("longitude");
				String lat = data.getStringExtra("latitude");
				if (locationName != null && !locationName.equals(""))
				{
					tvlocation.setText(locationName);
					tiMsg.setLongitude(Double.parseDouble(lon));
					tiMsg.setLatitude(Double.parseDouble(lat));
					tiMsg.setAddress(locationName);
				}
			}
		}

	}

	/*
	 * 服务回到数据
	 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData)
	{
		super.onReceiveResult(resultCode, resultData);
		Message msgs = new Message();
		// 109 leads to message 2 (finish with success), 110 to message 4 (report saved, photos
		// failed); other codes are ignored.
		switch (resultCode)
		{
		// 图片上传成功
		case 109:
			msgs.what = 2;
			handler.sendMessage(msgs);
			break;
		// 图片上传失败
		case 110:
			msgs.what = 4;
			handler.sendMessage(msgs);
			break;
		}
	}

	// 百度定位服务返回
	@Override
	public void gotLocation(TimingLocationMsg tmsg)
	{
		if (tmsg != null)
		{
			// A fix of type 2 already carries an address and goes straight to display; any other
			// type is converted to BD coordinates first, then reverse-geocoded.
			if (tmsg.getLongitude() != 0)
			{// 定位成功
				tiMsg = tmsg;
				// 判断是否成功获取到位置信息的详细信息
				if (tmsg.getType() == 2)
				{
					SendHandlerMessage(TRANS_SUSSCESS);
				} else
				// 百度地图上的坐标转换
				{
					SendHandlerMessage(TRUE_BAIDU);
				}
			} else
				SendHandlerMessage(LOCATE_FAILED);
		} else
		{
			SendHandlerMessage(LOCATE_FAILED);
		}
	}

	/**
	 * gps坐标转百度坐标
	 * 
	 * @param latitude
	 * @param longitude
	 */
	private void GpsToBaidu(double latitude, double longitude)
	{
		// 将GPS设备采集的原始GPS坐标转换成百度坐标
		CoordinateConverter converter = new CoordinateConverter();
		converter.from(CoordinateConverter.CoordType.GPS);
		// sourceLatLng待转换坐标
		LatLng sourceLatLng = new LatLng(latitude, longitude);
		converter.coord(sourceLatLng);
		LatLng desLatLng = converter.convert();
		// Only the BD fields change; the plain latitude and longitude stay GPS and are still what
		// subReport sends.
		tiMsg.setBdlongitude(desLatLng.longitude);
		tiMsg.setBdlatitude(desLatLng.latitude);
		SendHandlerMessage(GET_LOCATION_SUCCESS);
	}

	@Override
	public void onGetGeoCodeResult(GeoCodeResult geoCodeResult)
	{

	}

	// 反地理编码返回
	@Override
	public void onGetReverseGeoCodeResult(ReverseGeoCodeResult result)
	{
		Message msg = new Message();
		// The address is stored before TRANS_SUSSCESS is sent because that case reads it; on error
		// the screen shows failure while tiMsg keeps its coordinates.
		if (result != null && result.error == SearchResult.ERRORNO.NO_ERROR)
		{
			System.out.println("地址=" + result.getAddress());
			tiMsg.setAddress(result.getAddress());
			msg.what = TRANS_SUSSCESS;
		} else
		{
			msg.what = LOCATE_FAILED;
		}
		handler.sendMessage(msg);
	}

	private void SendHandlerMessage(int messageNum)
	{
		Message msg = new Message();
		msg.what = messageNum;
		handler.sendMessage(msg);
	}

	/**
	 * Created in a field initializer, so it handles messages on the main thread's looper; every UI
	 * change from callbacks goes through here.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			switch (msg.what)
			{
			// 处理异常
			case 605:
				// Reached when the HTTP callback throws while reading the reply.
				String tipMsg = getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(ReportSignActivity.this, tipMsg);
				break;
			case LOCATING:
				tvlocation.setText("定位中...");
				break;
			case LOCATE_FAILED:
				tvlocation.setText("定位失败");
				break;
			// 设置定位到的信息
			case TRANS_SUSSCESS:
				tvlocation.setText(tiMsg.getAddress().toString());
				break;
			case GET_LOCATION_SUCCESS:
				// 地址反编码 得到地址后，再显示
				LatLng ll = new LatLng(tiMsg.getBdlatitude(), tiMsg.getBdlongitude());
				mSearch.reverseGeoCode(new ReverseGeoCodeOption().location(ll));
				break;
			// 将gps坐标转换成百度坐标
			case TRUE_BAIDU:
				GpsToBaidu(tiMsg.getLatitude(), tiMsg.getLongitude());
				break;

			// 数据上传成功
			case 2:
				ToastUtils.showMsgShort(ReportSignActivity.this, "外勤报备数据上传成功");
				setResult(RESULT_OK);
				finish();
				break;
			// 启动FTP服务上传图片
			case 3:
				// FTPService reports back through ftpReceiver with 109 or 110, which
				// onReceiveResult turns into messages 2 or 4.
				Intent itt = null;
				FTPParameter ftpParameter = new FTPParameter(Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword);
				itt = new Intent(ReportSignActivity.this, FTPService.class);
				itt.putExtra("parcel", list);
				itt.putExtra("receiver", ftpReceiver);
				itt.putExtra("ftpParameter", ftpParameter);
				startService(itt);
				showDialog();
				break;
			// 信息提交失败
			case 1:
				ToastUtils.showMsgShort(ReportSignActivity.this, (String) msg.obj);
				break;
			// 信息上传成功，图片上传失败
			case 4:
				ToastUtils.showMsgShort(ReportSignActivity.this, "信息上传成功，但图片上传失败");
				setResult(RESULT_OK);
				finish();
				break;
			}
		}
	};

	@Override
	protected void onDestroy()
	{
		super.onDestroy();
		// Clears the shared static photo list so its paths do not carry over to the next screen
		// that uses it.
		getPhotoList().clear();
		bitmapList.clear();
	}

	@Override
	public List<String> getPhotoList()
	{
		// Returns the static list itself, so any caller's additions are what the gallery and
		// subReport see.
		return Constant.photoList;
	}

	@Override
	public List<Bitmap> getThumbnailsList()
	{
		return bitmapList;
	}

	@Override
	public void notifyPhotoCaptured()
	{
		// Refreshes the gallery after a capture adds to the shared list.
		imageAdapter.notifyDataSetChanged();
	}

	@Override
	public void uploadFinish()
	{
	}
	
	
	@Override
    public void onPause()
    {
        // Analytics are told of the pause before super.onPause runs.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }
    @Override
    public void onResume()
    {
        // Analytics are told of the resume before super.onResume runs.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }
}
