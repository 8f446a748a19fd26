/*
 * Shows one visit report passed in the launching intent: plan fields on one tab, and check-in or
 * check-out records with a thumbnail gallery on two others. The check-in and check-out handlers
 * fill the shared Constant.photoList with cached thumbnail paths and call showPhoto for the rest,
 * which saves each download to the cache, appends it and sends message 9 so mHandler rebuilds the
 * gallery adapter. shownPhotoPic grows in step with photoList, so a tapped position maps back to
 * its PhotoPic. A tap opens the cached big picture or fetches it through downloadPhotoThread,
 * which reports back with the DOWN_BIGPIC codes. photoRound lets thumbnail callbacks from an
 * earlier tab switch be ignored.
 */
package cn.mellerex.report;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.report.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.Filing;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReportInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class ReportDetailActivity extends Activity {
	
	//定义image下载相关成功和失败
	private static final int DOWN_BIGPIC_SUCCESS = 2016;
	/**
	 * Both codes are "what" values of messages sent from downloadPhotoThread; in each, msg.obj
	 * carries the big picture's file name.
	 */
	private static final int DOWN_BIGPIC_FAIL = 2017;

	//定义3个button
	private Button btn_visitplan, btn_checkin,btn_checkout;
	private TextView tvcustomer,tvcontacter,tvtime,tvremark,tvchecker,record_visittime,record_visitremark,tvlocation;
	private Gallery lvphoto;
	private ImageAdapter imageAdapter;
	private LinearLayout record_layout1,record_layout2;
	/**
	 * Read from the intent in onCreate; the check-in and check-out handlers walk its filings list
	 * on every click.
	 */
	private ReportInfo reportInfo;
	/**
	 * Both lists start empty and are replaced in onCreate by a filing's own photoList; a side with
	 * no photos keeps the empty list.
	 */
	private List<PhotoPic> inPhotoPic = new ArrayList<PhotoPic>();
	private List<PhotoPic> outPhotoPic= new ArrayList<PhotoPic>();
	/**
	 * Set to "1" or "2" by whichever of check-in or check-out was clicked last; the gallery click
	 * reads it.
	 */
	private String  sign;
	/** Photos in the same order as Constant.photoList, so a gallery position finds its photo. */
	private List<PhotoPic> shownPhotoPic = new ArrayList<PhotoPic>();
	/** Raised each time the gallery list is cleared; callbacks from an older round add nothing. */
	private int photoRound;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.report_detail);
		// record_layout1 holds the plan details; record_layout2 is shared by check-in and
		// check-out, which only change its contents.
		record_layout1 = (LinearLayout) findViewById(R.id.record_layout1);
		record_layout2 =(LinearLayout) findViewById(R.id.record_layout2);
		((ImageView) findViewById(R.id.ibvRight)).setVisibility(View.GONE);
		((Button) findViewById(R.id.btn_location)).setEnabled(false);
		((Button) findViewById(R.id.btn_location)).setBackgroundResource(R.drawable.icon_landmark_gray);
		((Button) findViewById(R.id.btnaddphoto)).setEnabled(false);
		((Button) findViewById(R.id.btnaddphoto)).setBackgroundResource(R.drawable.icon_camera_gray);
		
		//设置计划拜访界面
		btn_visitplan = (Button) findViewById(R.id.btn_visitplan);
		// Highlights only the plan label among the three tab backgrounds and swaps the two
		// layouts.
		btn_visitplan.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_visitplan.setBackgroundResource(R.drawable.label_2_02);
				btn_checkin.setBackgroundResource(R.drawable.label_3_1);
				btn_checkout.setBackgroundResource(R.drawable.label_4_1);
				record_layout1.setVisibility(View.VISIBLE);
				record_layout2.setVisibility(View.GONE);
			}
		});
		
		
		//设置签到界面
		btn_checkin = (Button) findViewById(R.id.btn_checkin);
		btn_checkin.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_visitplan.setBackgroundResource(R.drawable.label_2_01);
				btn_checkin.setBackgroundResource(R.drawable.label_3_2);
				btn_checkout.setBackgroundResource(R.drawable.label_4_1);
				record_layout1.setVisibility(View.GONE);
				record_layout2.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.record_visittime_tv3)).setText("签到时间");
				// Each filing with signType "1" clears and refills the gallery, so if several
				// match, the last one stays shown.
				for(int i=0;i<reportInfo.filings.size();i++){
					Filing  f=reportInfo.filings.get(i);
					if(f.signType.equals("1")){
						record_visittime.setText(f.createDate);
						record_visitremark.setText(f.remark);
						tvlocation.setText(f.location);
						// Clearing both lists together keeps their positions aligned, and raising
						// photoRound makes pending showPhoto callbacks from the previous tab skip
						// their add.
						Constant.photoList.clear();
						shownPhotoPic.clear();
						photoRound++;
						// Binding an adapter to the now empty list removes the old tab's
						// thumbnails at once.
						imageAdapter = new ImageAdapter(ReportDetailActivity.this,Constant.photoList, lvphoto,"3","0");
						lvphoto.setAdapter(imageAdapter);
						sign="1";
						for (int j = 0; j < inPhotoPic.size(); j++) {
							PhotoPic p = inPhotoPic.get(j);
							//获取小图id，判断缓存中是否有此图片，如果有，直接取缓存文件，如果没有再去服务器加载
							String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
							fileName = "(" + p.photoid + ")" + fileName;
							File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
							// Cached files are added right away while downloads are appended as
							// they arrive, so gallery order can differ from inPhotoPic order;
							// shownPhotoPic follows the gallery order.
							if (file.exists()) {
								Constant.photoList.add(file.getAbsolutePath());
								shownPhotoPic.add(p);
								SendHandlerMessage(9);
							} else {
								showPhoto(p);
							}
						}
					}
				}
				
			}
		});
		
		//设置签退界面
		btn_checkout = (Button) findViewById(R.id.btn_checkout);
		// Mirrors the check-in handler with signType "2", the check-out label and outPhotoPic.
		btn_checkout.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				btn_visitplan.setBackgroundResource(R.drawable.label_2_01);
				btn_checkin.setBackgroundResource(R.drawable.label_3_1);
				btn_checkout.setBackgroundResource(R.drawable.label_4_2);
				record_layout1.setVisibility(View.GONE);
				record_layout2.setVisibility(View.VISIBLE);
				((TextView)findViewById(R.id.record_visittime_tv3)).setText("签退时间");
				for(int i=0;i<reportInfo.filings.size();i++){
					Filing  f=reportInfo.filings.get(i);
					if(f.signType.equals("2")){
						record_visittime.setText(f.createDate);
						record_visitremark.setText(f.remark);
						tvlocation.setText(f.location);
						Constant.photoList.clear();
						shownPhotoPic.clear();
						photoRound++;
						imageAdapter = new ImageAdapter(ReportDetailActivity.this,Constant.photoList, lvphoto,"3","0");
						lvphoto.setAdapter(imageAdapter);
						sign="2";
						for (int j = 0; j < outPhotoPic.size(); j++) {
							PhotoPic p = outPhotoPic.get(j);
							//获取小图id，判断缓存中是否有此图片，如果有，直接取缓存文件，如果没有再去服务器加载
							String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
							fileName = "(" + p.photoid + ")" + fileName;
							File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
							if (file.exists()) {
								Constant.photoList.add(file.getAbsolutePath());
								shownPhotoPic.add(p);
								SendHandlerMessage(9);
							} else {
								showPhoto(p);
							}
						}
					}
				}
			}
		});
		
		//点击大图，进行展示 
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		// Big pictures are cached under PicBigFileDir/visitrecord by the last segment of bigPic
		// with no id prefix, e.g. ".../b/x.jpg" becomes visitrecord/x.jpg.
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// 根据cache文件夹下是否有大图文件，若有相应文件，直接打开，查看；若没有，到服务器上去加载
				PhotoPic customerPhoto = null;
				// Both branches read shownPhotoPic, since it always holds whichever side was
				// loaded last.
				if(sign.equals("1")){
					customerPhoto = shownPhotoPic.get(position);
				}else if(sign.equals("2")){
					customerPhoto = shownPhotoPic.get(position);
				}
				String url = customerPhoto.bigPic;
				File file = new File(Constant.PicBigFileDir + "/visitrecord", url.substring(url.lastIndexOf("/") + 1));
				if (file.exists()) {
					//打开文件
					startActivity(FileOpener.getFileIntent(file));
				} else {
					//如果没有图片需要重新下载
					downloadPhotoThread(url);
				}
			}
		});
		
		//拿控件
		tvcustomer=(TextView)findViewById(R.id.record_client_tv2);
		tvcontacter=(TextView)findViewById(R.id.record_contact_tv2);
		tvtime=(TextView)findViewById(R.id.record_visittime_tv2);
		tvremark=(TextView)findViewById(R.id.record_visititem_tv2);
		tvchecker=(TextView)findViewById(R.id.tvChecker);
		record_visittime=(TextView)findViewById(R.id.record_visittime);
		record_visitremark=(TextView)findViewById(R.id.record_visitremark);
		tvlocation=(TextView)findViewById(R.id.tvlocation);
		
		//设置计划相关的信息
		reportInfo = (ReportInfo) getIntent().getSerializableExtra("ReportInfo");
		if (reportInfo != null) {
			tvcustomer.setText(reportInfo.beginTime);
			tvcontacter.setText(reportInfo.endTime);
			tvtime.setText(reportInfo.place);
			tvremark.setText(reportInfo.item);
			tvchecker.setText(reportInfo.checker);
			//将签到和签退图片的list放到list中，签到的在in中 ，签退的在out中。
			for(int i=0;i<reportInfo.filings.size();i++){
				Filing fs=reportInfo.filings.get(i);
				if(fs.signType.equals("1") && fs.photoList!=null){
					inPhotoPic=fs.photoList;
				}else if(fs.signType.equals("2") && fs.photoList!=null){
					outPhotoPic=fs.photoList;
				}
			}
		}
		
	}

	/**
	 * 展示小图的方法
	 */
	private void showPhoto(final PhotoPic p) {
		// The round at request time; the callback compares it with the current photoRound before
		// adding to the lists.
		final int round = photoRound;
		HttpClient httpClient = new HttpClient(ReportDetailActivity.this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
				switch (httpResultCode) {
				case SUCESS:
					// The thumbnail is decoded and re-encoded as JPEG at quality 100 into the
					// cache; if decoding yields null nothing is saved, yet message 9 is still
					// sent.
					Bitmap bitmap = Bytes2Bimap(byteContent);
					if (bitmap != null) {
						// 写入文件夹中
						File fileThu = new File(Constant.AppWorkAssistDown);
						if (!fileThu.exists()) {
							fileThu.mkdirs();
						}
						String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
						fileName = "(" + p.photoid + ")" + fileName;
						File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
						// Any exception while writing is caught and ignored, so that photo is
						// simply left out of the gallery.
						try {
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							// A stale round still leaves the file cached, so the next visit to
							// that tab finds it without a download.
							if (round == photoRound) {
								Constant.photoList.add(file.getAbsolutePath());
								shownPhotoPic.add(p);
							}
						} catch (Exception e) {
						}
					}

					SendHandlerMessage(9);
					break;
				case FAILED:
					// On failure the server's text is shown as a toast and the gallery is not
					// refreshed.
					ToastUtils.showMsgShort(ReportDetailActivity.this, strContent);
					break;
				default:
					break;
				}
			}
		});
	}
	
	/**
	 * 流转换为bitmap方法
	 */
	public Bitmap Bytes2Bimap(InputStream inputStream) {
		// Returns null when the stream cannot be decoded, which showPhoto checks.
		return BitmapFactory.decodeStream(inputStream);
	}

	//负责所有的界面更新
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Code 9 rebuilds the gallery, 605 shows a generic exception tip, and the two big
			// picture codes open or clean up the file named in msg.obj.
			switch (msg.what) {
				case 9: 
					// 更新界面的小图片
					imageAdapter = new ImageAdapter(ReportDetailActivity.this,Constant.photoList, lvphoto,"3","0");
					lvphoto.setAdapter(imageAdapter);
					break;
				case 605: 
					String tipMsg = getResources().getString(R.string.str_exception_tip);
					ToastUtils.showMsgShort(ReportDetailActivity.this, tipMsg);
					break;
				case DOWN_BIGPIC_SUCCESS:
					File file = new File(Constant.PicBigFileDir + "/visitrecord", (String) msg.obj);
					startActivity(FileOpener.getFileIntent(file));
					break;
				case DOWN_BIGPIC_FAIL:
					File filePic = new File(Constant.PicBigFileDir + "/visitrecord", (String) msg.obj);
					// Deleting a partly written file makes a later tap download again instead of
					// opening a broken file.
					if(filePic.exists()) {
						filePic.delete();
					}
					ToastUtils.showMsgShort(ReportDetailActivity.this, "图片加载失败");
					break;
				default:
					break;
			}
		};
	};
	
	//发送消息
	private void SendHandlerMessage(int MessageNum) {
		// Carries only "what"; no obj is attached, which message 9 does not need.
		Message msg = new Message();
		msg.what = MessageNum;
		mHandler.sendMessage(msg);
	}

	/**
	 * 加载大图的方法
	 */
	private void downloadPhotoThread(final String url) {
		// The dialog shown here is stopped in the callback's finally block, whatever the result.
		ProgressDialogTools.create(this, "正在努力加载大图中...");
		ProgressDialogTools.show();
		// 从服务器加载大图
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
				Message msg = new Message();
				// 有文件名的
				int index = url.lastIndexOf("/");
				String fileName = url.substring(index + 1, url.length());
				msg.obj = fileName;
				try {
					switch (httpResultCode) {
					case SUCESS:
						File fileDir = new File(Constant.PicBigFileDir + "/visitrecord/");
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						File file = new File(Constant.PicBigFileDir+ "/visitrecord", fileName);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[2 * 1024];
						int len = 0;
						// Copies the body in 2 KB chunks until read returns -1.
						while ((len = byteContent.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						msg.what = DOWN_BIGPIC_SUCCESS;
						break;
					case FAILED:
						msg.what = DOWN_BIGPIC_FAIL;
						break;
					// An unexpected result code leaves "what" at 0, which mHandler ignores; only
					// the dialog is dismissed.
					default:
						break;
					}
				} catch (Exception e) {
					// Any exception, such as a failed write, is reported as a failure, and the
					// failure handler then deletes the partial file.
					msg.what = DOWN_BIGPIC_FAIL;
					e.printStackTrace();
				} finally {
					// Runs for every result, so the dialog always closes and exactly one message
					// reaches mHandler.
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
	
	@Override
	protected void onPause() {
		// Reports the pause to the analytics helper under the class name before the framework's
		// own pause handling.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		// Reports the resume under the same class name, paired with the call in onPause.
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
	}
}
