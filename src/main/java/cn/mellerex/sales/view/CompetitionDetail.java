/*
 * Shows one competitor-product report, passed in as the "Competition" intent extra, in read-only
 * form: it fills the text fields and greys out the location and camera buttons. Thumbnails are
 * listed in the shared static Constant.photoList. A worker thread either adds cached
 * "(photoid)name" files or downloads them through showPhoto, and each addition posts message 9 so
 * mHandler rebuilds the gallery on the UI thread. Tapping a thumbnail finds its PhotoPic and opens
 * the big image from PicBigFileDir/comp. If that file is missing, downloadPhotoThread fetches it
 * first, and a DOWN_BIGPIC_SUCCESS or DOWN_BIGPIC_FAIL message opens or discards it.
 */
package cn.mellerex.sales.view;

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
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.CompetitionInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import com.nostra13.universalimageloader.cache.disc.naming.Md5FileNameGenerator;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

//竞品上报详细信息
public class CompetitionDetail extends Activity {

	private TextView comp_name;// 产品名称

	private TextView comp_outlets;// 网点

	private TextView comp_title;// 销售人员

	private TextView comp_pop;// POP

	private TextView comp_popdate;// 日期

	private TextView comp_remark;// 备注
	private TextView tvlocation; // 定位
	private Gallery lvphoto; // 照片集合


	/**
	 * Never updated in place; every message 9 builds a new adapter over the current
	 * Constant.photoList.
	 */
	private ImageAdapter imageAdapter;

	/**
	 * Set once in onCreate from the intent extra; the click listener reads its photoList to choose
	 * between local paths and server photos.
	 */
	private CompetitionInfo competitionInfo;

	/**
	 * These message codes share mHandler with codes 9 and 605, so they must stay distinct from
	 * those.
	 */
	private final static int DOWN_BIGPIC_SUCCESS = 2016;// 下载大图成功
	private final static int DOWN_BIGPIC_FAIL = 2017;		// 下载大图失败

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.competition_detail);
		comp_name = (TextView) findViewById(R.id.comp_name);
		comp_outlets = (TextView) findViewById(R.id.comp_outlets);
		comp_title = (TextView) findViewById(R.id.comp_title);
		comp_pop = (TextView) findViewById(R.id.comp_pop);
		comp_popdate = (TextView) findViewById(R.id.comp_popdate);
		comp_remark = (TextView) findViewById(R.id.comp_remark);
		tvlocation = (TextView) findViewById(R.id.tvlocation);
		ImageView ibvRight = (ImageView) findViewById(R.id.ibvRight);
		ibvRight.setVisibility(View.GONE);
		((Button)findViewById(R.id.btn_location)).setEnabled(false);
		((Button)findViewById(R.id.btn_location)).setBackgroundResource(R.drawable.icon_landmark_gray);
		((Button)findViewById(R.id.btnaddphoto)).setEnabled(false);
		((Button)findViewById(R.id.btnaddphoto)).setBackgroundResource(R.drawable.icon_camera_gray);
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// With no server photos, the gallery position indexes Constant.photoList directly
				// and that local file is opened as it is.
				if (CompetitionDetail.this.competitionInfo.photoList.size() == 0) {
					File file = new File(Constant.photoList.get(position));
					CompetitionDetail.this.startActivity(FileOpener.getFileIntent(file));
				} else {
					// The gallery lists thumbnails in arrival order; the tapped one's name carries
					// its photo's id: "(photoid)name".
					PhotoPic customerPhoto = null;
					for (PhotoPic p : CompetitionDetail.this.competitionInfo.photoList) {
						// The loop does not break, so if several prefixes match, the last PhotoPic
						// wins.
						if (new File(Constant.photoList.get(position)).getName().startsWith("(" + p.photoid + ")")) {
							customerPhoto = p;
						}
					}
					String url = customerPhoto.bigPic;
					// The big-image cache key is built from the whole bigPic URL plus its last
					// path segment, so photos whose URLs end in the same name do not share a file.
					File file = new File(Constant.PicBigFileDir+"/comp",bigPicFileName(url));
					// A cached big image opens at once; otherwise the download's handler message
					// opens it once it is saved.
					if (file.exists()) {
						CompetitionDetail.this.startActivity(FileOpener.getFileIntent(file));
					}else {
						CompetitionDetail.this.downloadPhotoThread(url);
					}
				}
			}
		});
		// 清空之前的photoList
		if (Constant.photoList != null) {
			// Constant.photoList is static and shared, so clearing it keeps paths from an earlier
			// screen out of this gallery.
			Constant.photoList.clear();
		}

		competitionInfo = (CompetitionInfo) getIntent().getSerializableExtra(
				"Competition");
		if (competitionInfo != null){
			comp_name.setText(competitionInfo.compProductName);
			comp_outlets.setText(competitionInfo.shopName);
			comp_title.setText(competitionInfo.compSalesTitleName);
			comp_pop.setText(competitionInfo.username);
			comp_popdate.setText(competitionInfo.createDate);
			comp_remark.setText(competitionInfo.remark);
			tvlocation.setText(competitionInfo.place);

			if (competitionInfo.photoList.size() == 0) {
				imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto,"3","20");
				lvphoto.setAdapter(imageAdapter);
			} else {
				
				// The directory is created here so the worker's exists() checks and later
				// thumbnail writes have a place to look and save.
				File fileThu = new File(Constant.AppWorkAssistDown);
				if (!fileThu.exists()) {
					fileThu.mkdirs();
				}
				
				// The dialog is stopped in the worker's finally block, after the loop ends or
				// throws.
				ProgressDialogTools.create(CompetitionDetail.this, "正在加载图片");
				ProgressDialogTools.show();
				new Thread() {
					public void run() {
						try {
							for (int i = 0; i < competitionInfo.photoList.size(); i++) {
								PhotoPic p = competitionInfo.photoList.get(i);
								// For example, a thumbPic ending in "/img/a.jpg" with photoid 12
								// becomes "(12)a.jpg". The click listener matches on that "(12)"
								// prefix.
								String fileName = p.thumbPic.substring(
										p.thumbPic.lastIndexOf("/") + 1,
										p.thumbPic.length());
								// 在名称前面加入photoid避免重名
								fileName = "(" + p.photoid + ")" + fileName;

								File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
								
								
								// A cached thumbnail is added at once, and one message 9 per photo
								// rebuilds the gallery as it grows.
								if (file.exists()) {
									Constant.photoList.add(file.getAbsolutePath());
									SendHandlerMessage(9);
								} else {
									showPhoto(p);
								}
							}
						} catch (Exception e) {
						}finally

						{
							//停掉进度条
							ProgressDialogTools.stop();
						}

					};
				}.start();

			}
		}
	}
	
		

	/**
	 * Fetches one thumbnail, decodes it and re-encodes it as JPEG at quality 100 under the same
	 * "(photoid)name" path. A later open then finds it through the exists() check in onCreate.
	 */
	private void showPhoto(final PhotoPic p) {
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,
					String strContent) {
				switch (httpResultCode) {
				case SUCESS:
					// Bytes2Bimap returns null for undecodable data; then nothing is saved or
					// added, but message 9 is still sent.
					Bitmap bitmap = Bytes2Bimap(byteContent);
                    //save to local
                    if (bitmap != null) {
						File fileThu = new File(Constant.AppWorkAssistDown);
						if (!fileThu.exists()) {
							fileThu.mkdirs();
						}
						String fileName = p.thumbPic.substring(
								p.thumbPic.lastIndexOf("/") + 1,
								p.thumbPic.length());
                        // 在名称前面加入photoid避免重名
                        fileName = "(" + p.photoid + ")" + fileName;

                        File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
						try {
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							Constant.photoList.add(file.getAbsolutePath());

						} catch (Exception e) {
						}finally
						{
							try {
								byteContent.close();
							} catch (IOException e) {
								e.printStackTrace();
							}
						}
                    }

                    // Sent whether or not a file was saved, so the gallery is rebuilt after every
                    // successful response.
                    SendHandlerMessage(9);
                    break;
				case FAILED:
					// On failure the server text is shown, and no message 9 is sent for this
					// photo.
					ToastUtils.showMsgShort(CompetitionDetail.this, strContent);
					break;
				default:
					break;
				}
			}

		});

	}

	/**
	 * BitmapFactory.decodeStream returns null when the stream cannot be decoded.
	 */
	public Bitmap Bytes2Bimap(InputStream inputStream) {
		return BitmapFactory.decodeStream(inputStream);
	}

	private static String bigPicFileName(String url) {
		// For a URL ending in "/p/x.jpg", the name is the MD5-based name of the whole URL, then
		// "_x.jpg". The click check and both download messages use this same name.
		return new Md5FileNameGenerator().generate(url) + "_" + url.substring(url.lastIndexOf("/") + 1);
	}

	/**
	 * The field is initialised while the activity is created on the main thread, so messages from
	 * the worker thread and HTTP callbacks are handled there and can touch views.
	 */
	Handler mHandler = new Handler() {
		@Override
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// 销售提报加载图片
			case 9:

				imageAdapter = new ImageAdapter(CompetitionDetail.this,
						Constant.photoList, lvphoto, "3","20");
				lvphoto.setAdapter(imageAdapter);
				break;

			case 605:
				String tipMsg = CompetitionDetail.this.getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(CompetitionDetail.this, tipMsg);
				break;
			case DOWN_BIGPIC_SUCCESS:
				// msg.obj carries the bigPicFileName result, so this is the same path the click
				// listener checked.
				File file = new File(Constant.PicBigFileDir+"/comp",
						(String) msg.obj);
				startActivity(FileOpener.getFileIntent(file));
				break;
				
			case DOWN_BIGPIC_FAIL:
				File filePic = new File(Constant.PicBigFileDir+"/comp",
						(String) msg.obj);
				// Removing a partly written file stops a later tap from finding it and opening it
				// as a cached image.
				if (filePic.exists()) {
					filePic.delete();
				}
				ToastUtils.showMsgShort(CompetitionDetail.this, "图片加载失败");
				break;
			}
		};
	};

	private void SendHandlerMessage(int messageNum) {
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);

	}
	
	/**
	 * 点击大图，若本地不存在，则从服务器下载
	 *
	 */
	private void downloadPhotoThread(final String url) {
		ProgressDialogTools.create(CompetitionDetail.this, "正在努力加载大图中...");
		ProgressDialogTools.show();

		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode resultCode, InputStream byteContent, String strContent) {
				// The file name is attached before the switch, so both success and failure
				// messages carry it.
				Message msg = new Message();
				String fileName = bigPicFileName(url);
				msg.obj = fileName;
				try {
					switch (resultCode) {
					case SUCESS:
						File fileDir = new File(Constant.PicBigFileDir+"/comp/");
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						// The raw bytes are copied in 2048-byte chunks without re-encoding, unlike
						// the thumbnails.
						File file = new File(Constant.PicBigFileDir+"/comp", fileName);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						byte[] buffer = new byte[2048];
						int len;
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
					}
				} catch (Exception e) {
					// Any exception, such as a write error, becomes a failure, so the handler
					// deletes the partial file.
					msg.what = DOWN_BIGPIC_FAIL;
					e.printStackTrace();
				}finally
				{
					// The finally block stops the dialog and sends exactly one message. For a
					// result code that is neither SUCESS nor FAILED, msg.what stays 0, which
					// matches no handler case.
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
	public void onPause() {
		// Analytics are paused before super.onPause, mirroring onResume, which reports after
		// super.onResume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}


	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());

		super.onResume();
	}
}
