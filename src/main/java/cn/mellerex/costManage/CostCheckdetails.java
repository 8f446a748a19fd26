/*
 * Shows the details of one expense request. onCreate reads the request id from the intent and
 * starts a detail fetch. A successful detail fetch chains a monthly cost-total fetch, whose
 * callback posts a result code to mHandler in its finally block; the handler then fills the views,
 * shows the approval log and status stamp, and lists the attachments. Thumbnails come from a disk
 * cache or are downloaded by showPhoto; each one adds a path to the shared static
 * Constant.photoList and posts code 9, which rebuilds the gallery adapter. Tapping a thumbnail
 * opens its full-size image, downloading it first if needed, and attachment rows download into the
 * same folder that their open button reads.
 */
package cn.mellerex.costManage;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Paint;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ScrollableListView;
import cn.mellerex.costManage.adapter.ProcessLogAdapter;
import cn.mellerex.costManage.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.AttachmentFile;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostDetailInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.GetCostTotalInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostDetailInfoParser;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostTotalparser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

/**
 * 费用申请详情界面
 */
public class CostCheckdetails extends Activity {
	private TextView tvPerson, tvTheme, tvTitle, tvBudget, tvApplyTime, tvTime, tvReason, tvRemark, tv_title;
	GetCostDetailInfo getCostDetailInfo = new GetCostDetailInfo();
	GetCostTotalInfo getCostTotalInfo = new GetCostTotalInfo();
	/**
	 * Result code of the cost-total request, posted as the handler message. It starts at 601, is
	 * set to the parser's RESULT_CODE on success, and goes back to 601 on failure, so the
	 * handler's 601 case still renders the details.
	 */
	int RESULT_NO = 601;
	private ImageView img_status;
	private LinearLayout lv_files;
	private Gallery lvphoto;
	private String id;
	private ImageAdapter imageAdapter;
	private LinearLayout processListLinearLayout;
	private ScrollableListView listView;
	private ProcessLogAdapter processLogAdapter;
	private List<ProcessLog> processList;
	private TextView ivcostCount, tvType, tvcost;
	private String costTitleId;
	private TextView tvApprover;
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Message codes for the full-size image download. They must differ from 0, 1, 9, 600, 601, 605
	 * and 10002, which mHandler already handles.
	 */
	private static final int DOWN_BIGPIC_SUCCESS = 2016;
	private static final int DOWN_BIGPIC_FAIL = 2017;

	/** Called when the activity is first created. */
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.check_corss);
		// Request id from the launching intent, used to build the detail URL in getData.
		id = this.getIntent().getStringExtra("id");
		findViews();
		// getData is asynchronous; the views are filled later, when mHandler receives the
		// cost-total result.
		getData();

		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
				// 进入查看大图
				PhotoPic p = getCostDetailInfo.photoPics.get(arg2);
				// Constant.photoList fills in the order downloads finish, so gallery position arg2
				// need not match position arg2 in photoPics. The thumbnail file name, built as
				// "(photoid)" plus the last URL segment, is matched back to its PhotoPic, and
				// index arg2 is the fallback if nothing matches. For example, a thumbnail saved as
				// (7)a.jpg matches the pic with photoid 7 whose thumbPic ends in /a.jpg.
				String thumbName = new File(String.valueOf(Constant.photoList.get(arg2))).getName();
				for (PhotoPic pic : getCostDetailInfo.photoPics) {
					String name = "(" + pic.photoid + ")" + pic.thumbPic.substring(pic.thumbPic.lastIndexOf("/") + 1);
					if (name.equals(thumbName)) {
						p = pic;
						break;
					}
				}
				String url = p.bigPic;
				// 查看看下载过的大图有没有，没有就要重新下载。有的话就直接打开
				File file = new File(Constant.PicBigFileDir + "/expens", url.substring(url.lastIndexOf("/") + 1));
				if (file.exists()) {
					startActivity(FileOpener.getFileIntent(file));
				} else {
					downloadPhotoThread(url);
				}
			}
		});

		// photoList is static and shared, so entries left by an earlier screen are dropped before
		// the adapter is bound to it.
		if (Constant.photoList != null) {
			Constant.photoList.clear();
		}
		if (bitmapList != null) {
			bitmapList.clear();
		}

		// The adapter gets the shared list itself; entries added later appear when mHandler
		// rebuilds the adapter on code 9.
		imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "3", "9");

		lvphoto.setAdapter(imageAdapter);
	}

	/**
	 * 下载大图方法
	 * 
	 * @param url
	 */
	private void downloadPhotoThread(final String url) {
		// Shows a progress dialog that the callback's finally block stops. The message carries the
		// file name in obj so mHandler can open or delete that same file.
		ProgressDialogTools.create(this, "正在努力加载大图中...");
		ProgressDialogTools.show();
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
				Message msg = new Message();
				int index = url.lastIndexOf("/");
				String fileName = url.substring(index + 1, url.length());
				msg.obj = fileName;
				try {
					switch (httpResultCode) {
					case SUCESS:
						// Creates the cache folder on first use; the stream is then copied in 2 KB
						// chunks.
						File fileDir = new File(Constant.PicBigFileDir + "/expens/");
						if (!fileDir.exists()) {
							fileDir.mkdirs();
						}
						File file = new File(Constant.PicBigFileDir + "/expens", fileName);
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						int len;
						byte[] buffer = new byte[2 * 1024];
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
					msg.what = DOWN_BIGPIC_FAIL;
					e.printStackTrace();
				} finally {
					// Runs on every outcome: the dialog is closed, one message is posted (success,
					// or failure for FAILED and any exception), and the stream is closed.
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
	 * 组件绑定方法
	 */
	private void findViews() {

		tvReason = (TextView) findViewById(R.id.tvReason);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvTime = (TextView) findViewById(R.id.tvTime);
		tvPerson = (TextView) findViewById(R.id.tvPerson);

		tvTheme = (TextView) findViewById(R.id.tvTheme);
		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvBudget = (TextView) findViewById(R.id.tvBudget);
		tvApplyTime = (TextView) findViewById(R.id.tvApplyTime);
		ivcostCount = (TextView) findViewById(R.id.ivcostCount);
		tvType = (TextView) findViewById(R.id.tvType);
		tvcost = (TextView) findViewById(R.id.tvcost);

		tv_title = (TextView) findViewById(R.id.tv_title);
		tv_title.setText("费用审批");
		lv_files = (LinearLayout) findViewById(R.id.lv_files);
		img_status = (ImageView) findViewById(R.id.img_status);
		listView = (ScrollableListView) findViewById(R.id.oa_process_list_listview);
		processListLinearLayout = (LinearLayout) findViewById(R.id.oa_process_list_linearlayout);
		tvApprover = (TextView) findViewById(R.id.currrent_approver_textview);
	}

	/**
	 * 按下载状态发消息
	 * 
	 * @param messageNum
	 */
	private void SendHandlerMessage(int messageNum) {
		// Wraps a bare code in a Message for mHandler.
		Message msg = new Message();
		msg.what = messageNum;
		mHandler.sendMessage(msg);
	}

	/**
	 * Fetches one thumbnail, decodes it and saves it as a quality-100 JPEG under
	 * AppWorkAssistDown, named "(photoid)" plus the last thumbPic segment. The cache check in
	 * mHandler and the gallery click matching use that same name. The saved path joins
	 * Constant.photoList only if the write succeeds. Code 9 is posted on every SUCESS, even when
	 * decoding returned null, and on FAILED the server text is shown as a toast.
	 */
	private void showPhoto(final PhotoPic p) {
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
				switch (httpResultCode) {
				case SUCESS:
					Bitmap bitmap = Bytes2Bimap(byteContent);
					if (bitmap != null) {
						bitmapList.add(bitmap);
						String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
						fileName = "(" + p.photoid + ")" + fileName;
						File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
						try {
							FileOutputStream out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							out.flush();
							out.close();
							Constant.photoList.add(file.getAbsolutePath());
						} catch (Exception e) {

						} finally {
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
					ToastUtils.showMsgShort(CostCheckdetails.this, strContent);
					break;
				}
			}
		});
	}

	/**
	 * BitmapFactory returns null for data it cannot decode, which showPhoto checks.
	 */
	public Bitmap Bytes2Bimap(InputStream is) {
		return BitmapFactory.decodeStream(is);
	}

	Handler mHandler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			switch (msg.what) {
			// Cost-total request failed. The handler warns, then falls through to render the
			// details anyway, using whatever getCostTotalInfo currently holds.
			case 601:
				ToastUtils.showMsgShort(CostCheckdetails.this, "获取数据失败");
				// 继续显示已获取的费用明细
			case 600:// 费用明细接口
				costTitleId = getCostDetailInfo.costTitleId;
				tvTheme.setText(getCostDetailInfo.costTitle);
				tvBudget.setText(getCostDetailInfo.budget);
				tvApplyTime.setText(getCostDetailInfo.applyDate);
				tvRemark.setText(getCostDetailInfo.feedback);
				tvTime.setText(getCostDetailInfo.planTime);
				tvPerson.setText(getCostDetailInfo.proposer);
				tvReason.setText(getCostDetailInfo.reason);
				tvApprover.setText(getCostDetailInfo.approver);
				tvType.setText(getCostTotalInfo.costTitleName);
				tvcost.setText(getCostTotalInfo.totalBudgetTitle);
				ivcostCount.setText(getCostTotalInfo.totalBudget);

				// The approval log is shown only when it has entries; otherwise its container
				// keeps the visibility set in the layout.
				processList = getCostDetailInfo.processList;
				if (processList != null && processList.size() > 0) {
					processListLinearLayout.setVisibility(View.VISIBLE);
					processLogAdapter = new ProcessLogAdapter(CostCheckdetails.this, processList, "1");
					listView.setAdapter(processLogAdapter);
				}

				// Status stamps: 1 is approve, 2 or 3 is reject, 4 is examining. Any other value
				// leaves img_status unchanged.
				if (getCostDetailInfo.status.equals("1")) {
					img_status.setBackgroundResource(cn.mellerex.appworkassist.R.drawable.pic_approve);
				}
				if (getCostDetailInfo.status.equals("2") || getCostDetailInfo.status.equals("3")) {
					img_status.setBackgroundResource(cn.mellerex.appworkassist.R.drawable.pic_reject);
				}
				if (getCostDetailInfo.status.equals("4")) {
					img_status.setBackgroundResource(cn.mellerex.appworkassist.R.drawable.pic_examining);
				}

				// 缩略图
				File fileThu = new File(Constant.AppWorkAssistDown);
				if (!fileThu.exists()) {
					fileThu.mkdirs();
				}
				ProgressDialogTools.create(CostCheckdetails.this, "正在加载图片");
				ProgressDialogTools.show();
				// Walks photoPics on a background thread. A thumbnail already on disk is added
				// directly with code 9; any other is fetched with showPhoto, whose callback
				// arrives later. The dialog stops when the loop ends, not when those downloads
				// finish.
				new Thread() {
					public void run() {
						try {
							for (int i = 0; i < getCostDetailInfo.photoPics.size(); i++) {
								PhotoPic p = getCostDetailInfo.photoPics.get(i);
								String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
								fileName = "(" + p.photoid + ")" + fileName;
								File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
								if (file.exists()) {
									Constant.photoList.add(file.getAbsolutePath());
									SendHandlerMessage(9);
								} else {
									showPhoto(p);
								}
							}
						} catch (Exception e) {

						} finally {
							ProgressDialogTools.stop();
						}
					}
				}.start();

				// An empty attachment list hides the file area; otherwise createFile adds one row
				// per attachment.
				if (getCostDetailInfo.attachList.size() == 0) {
					lv_files.setVisibility(View.GONE);
				} else {
					createFile(getCostDetailInfo.attachList);
				}
				break;
			case 605:
				// Code 605 shows the generic data-parse error string.
				String str = CostCheckdetails.this.getResources().getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(CostCheckdetails.this, str);// 数据解析失败
				break;
			case DOWN_BIGPIC_SUCCESS:
				// Download finished; obj holds the cached file name, which is handed to another
				// app to open.
				File file = new File(Constant.PicBigFileDir + "/expens", (String) msg.obj);
				// 跳转到用第三方应用打开文件
				startActivity(FileOpener.getFileIntent(file));
				break;
			case DOWN_BIGPIC_FAIL:
				// Removes any partly written file, so the next tap downloads again instead of
				// opening a broken cache entry. It then falls through to refresh the gallery.
				File filePic = new File(Constant.PicBigFileDir + "/expens", (String) msg.obj);
				if (filePic.exists()) {
					filePic.delete();
				}
				ToastUtils.showMsgShort(CostCheckdetails.this, "图片加载失败");
				// 继续刷新缩略图列表
			case 9:

				// Rebuilding the adapter over the shared list makes the newly added thumbnails
				// appear.
				imageAdapter = new ImageAdapter(CostCheckdetails.this, Constant.photoList, lvphoto, "3", "9");
				lvphoto.setAdapter(imageAdapter);
				break;
			// Posted by downloadThread when an attachment download fails.
			case 0:
				ToastUtils.showMsgShort(CostCheckdetails.this, "附件下载失败");
				break;
			case 1:
				ToastUtils.showMsgShort(CostCheckdetails.this, "图片下载失败");
				break;
			case 10002:
				ToastUtils.showMsgShort(CostCheckdetails.this, "下载完成");
				break;
			}
		};
	};

	/**
	 * 附件绑定显示
	 * 
	 * @param datas
	 */
	private void createFile(List<AttachmentFile> datas) {
		// Both buttons on a row use the last segment of fileAddr as the local name, so the open
		// button finds what the download button saved.
		for (AttachmentFile att : datas) {
			View view = getLayoutInflater().inflate(R.layout.containfile, null);
			final TextView tv_name = (TextView) view.findViewById(R.id.tvfileName);
			final Button btnopenfile = (Button) view.findViewById(R.id.btnopenfile);
			final Button btndownfile = (Button) view.findViewById(R.id.btndownfile);
			final String str = att.fileAddr;
			int index = str.lastIndexOf("/");
			tv_name.setText(str.substring(index + 1, str.length()));
			tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			lv_files.addView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btnopenfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// Looks in AppWorkAssistDown, where downloadThread stores attachments.
					// startActivity throws if no app handles the intent, and that is turned into a
					// toast.
					String sPath = Constant.AppWorkAssistDown + "/" + tv_name.getText();
					File f = new File(sPath);
					if (f.exists()) {
						Intent i = FileOpener.getFileIntent(f);
						try {
							startActivity(i);
						} catch (Exception e) {
							ToastUtils.showMsgShort(CostCheckdetails.this, "没有找到可以打开该文件的应用程序");
						}
					} else {
						ToastUtils.showMsgShort(CostCheckdetails.this, "请先下载此文件，再打开");
					}
				}
			});

			btndownfile.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					int index = str.lastIndexOf("/");
					String nam = str.substring(index + 1, str.length());
					try {
						// Only the file name is encoded. URLEncoder uses form encoding, which
						// turns a space into "+", so each "+" is replaced with "%20" for a URL
						// path; "my file.pdf" becomes "my+file.pdf", then "my%20file.pdf". A
						// literal plus was already encoded as %2B and is unaffected. If encoding
						// throws, the raw name is used.
						nam = URLEncoder.encode(nam, "utf-8");
					} catch (Exception e1) {

						e1.printStackTrace();
					}
					nam = nam.replaceAll("\\+", "%20");
					downloadThread(str.substring(0, index + 1) + nam);
				}
			});

		}

	}

	/**
	 * 下载方法
	 * 
	 * @param url
	 */
	private void downloadThread(final String url) {
		// Downloads an attachment URL built by createFile into AppWorkAssistDown and posts 10002
		// on success or 0 on failure.
		ProgressDialogTools.create(CostCheckdetails.this, "正在下载中...");
		ProgressDialogTools.show();
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent, String strContent) {
				Message msg = new Message();
				try {
					switch (httpResultCode) {
					case SUCESS:
						int index = url.lastIndexOf("/");
						String fileName = url.substring(index + 1, url.length());
						// Reverses createFile's encoding so the saved name matches the displayed
						// one: "my%20file.pdf" becomes "my+file.pdf", and URLDecoder turns the "+"
						// back into a space, giving "my file.pdf".
						fileName = fileName.replaceAll("%20", "\\+");
						fileName = URLDecoder.decode(fileName, "utf-8");
						File file = new File(Constant.AppWorkAssistDown, fileName);
						if (file.exists()) {
							// Any older copy is deleted so the new download replaces it.
							file.delete();
						}
						FileOutputStream fileOutputStream = new FileOutputStream(file);
						int len;
						byte[] buffer = new byte[2 * 1024];
						while ((len = byteContent.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						msg.what = 10002;// 下载完成
						break;
					case FAILED:
						msg.what = 0;
						break;
					}
				} catch (Exception e) {
					msg.what = 0;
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

	public void getData() {
		ProgressDialogTools.create(this, "数据正在加载中...");
		ProgressDialogTools.show();
		// COST_DETAILS is filled with the session id and the request id; the log line puts ***
		// where the session id goes.
		String url = String.format(Constant.COST_DETAILS, LoginInfo.getSessionId(getApplicationContext()), id);
		// 日志中不输出会话id
		DebugLog.d("费用详情url=" + String.format(Constant.COST_DETAILS, "***", id));
		HttpClient httpClient = new HttpClient(this);

		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				DebugLog.d("费用详情result=" + content);
				try {
					switch (httpResultCode) {
					case SUCESS:
						CostDetailInfoParser parser = new CostDetailInfoParser();
						// A successful parse chains the cost-total request, and the screen is
						// rendered only after that second callback. An exception here or inside
						// getCostData, such as from a planTime shorter than ten characters, lands
						// in the catch and shows only a toast.
						getCostDetailInfo = parser.parse(content);
						if (getCostDetailInfo != null) {
							getCostData();
						} else {
							ToastUtils.showMsgShort(CostCheckdetails.this, "获取数据失败");
						}
						break;
					case FAILED:
						ToastUtils.showMsgShort(CostCheckdetails.this, "获取数据失败");
						break;
					}
				} catch (Exception e) {
					e.printStackTrace();
					ToastUtils.showMsgShort(CostCheckdetails.this, "获取数据失败");
				} finally {
					// Closes the dialog as soon as this callback ends, before the cost-total
					// response arrives.
					ProgressDialogTools.stop();
				}
			}
		});
	}

	// 该部分为申请费用统计请求 begin
	public void getCostData() {
		// Sends the first ten characters of the trimmed planTime as the date parameter. If URL
		// encoding fails, the parameter stays empty.
		String sTime = getCostDetailInfo.planTime.trim().substring(0, 10);
		String str1 = "";
		try {
			str1 = URLEncoder.encode(sTime, "UTF-8");
		} catch (Exception e2) {
		}

		costTitleId = getCostDetailInfo.costTitleId.trim();
		// COST_TOTAL_URL takes the session id, the trimmed cost title id, the encoded date and the
		// request id, in that order.
		String url = String.format(Constant.COST_TOTAL_URL, LoginInfo.getSessionId(getApplicationContext()),
				costTitleId, str1, getCostDetailInfo.id);
		// 日志中不输出会话id
		DebugLog.d("当月已申请费用统计url=" + String.format(Constant.COST_TOTAL_URL, "***",
				costTitleId, str1, getCostDetailInfo.id));
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, String content) {
				DebugLog.d("当月已申请费用统计result=" + content);
				try {
					switch (httpResultCode) {
					case SUCESS:
						CostTotalparser parser = new CostTotalparser();
						getCostTotalInfo = parser.parse(content);
						// The parser's code becomes the message code. The handler renders on 600
						// and 601 and shows a parse-error toast on 605.
						RESULT_NO = parser.RESULT_CODE;
						break;
					case FAILED:
						RESULT_NO = 601;
						break;
					}
				} catch (Exception e) {
					RESULT_NO = 601;
				} finally {
					// Posted in finally, so every outcome of this request reaches mHandler once.
					Message msg = new Message();
					msg.what = RESULT_NO;
					mHandler.sendMessage(msg);
				}
			}
		});
	}

	// 该部分为申请费用统计请求 end

	@Override
	protected void onPause() {
		// Umeng page timing: the pause is recorded before super.onPause, and both calls use this
		// class's name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());// 统计时长
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());// 统计时长
		super.onResume();
	}
}
