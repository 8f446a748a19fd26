/*
 * Shows the details of one expense application passed in as the Serializable extra "reimApp", and
 * lets the user view its files or cancel it. onCreate fills the text fields and the status image,
 * builds one row per attachment, and feeds the thumbnail URLs to a gallery. Attachment downloads,
 * full-size picture downloads and cancellation each show a progress dialog, send a GET through
 * HttpClient, and post a Message to the handler, which shows a toast, opens a file or closes the
 * screen. The reimApp field is read later by the gallery click and by cancelApply.
 */
package cn.mellerex.expenses.view;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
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
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.ReimApp;
import cn.mellerex.waiqin.android.workassistcommon.utils.AsyncImageLoader;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.List;

/**
 * 我的费用申请详细信息
 * 
 */
public class ReimDetailActivity extends Activity {

	private TextView tvTitle;
	private TextView tvPerson;
	private TextView tvBudget;
	private TextView tvExpenses;
	private TextView tvCount;
	private TextView tvRemark;
	private Button btnCancel;
	private TextView tvsms;
	private TextView tvfeedback;
	private ImageView ivstate;
	private ReimApp reimApp;
	private Gallery lvphoto;
	private LinearLayout lv_files;
	/**
	 * These message codes must differ from the other codes the handler switches on: 1, 2 and 605.
	 */
	private static final int DOWN_BIGPIC_SUCCESS = 2016;
	private static final int DOWN_BIGPIC_FAIL = 2017;

	@Override
	public void onCreate(Bundle savedInstanceState) {

		super.onCreate(savedInstanceState);

		this.setContentView(R.layout.billaudit_reimdetail);

		tvTitle = (TextView) findViewById(R.id.tvTitle);
		tvPerson = (TextView) findViewById(R.id.tvPerson);
		tvBudget = (TextView) findViewById(R.id.tvBudget);
		tvExpenses = (TextView) findViewById(R.id.tvExpenses);
		tvCount = (TextView) findViewById(R.id.tvCount);
		tvRemark = (TextView) findViewById(R.id.tvRemark);
		tvfeedback = (TextView) findViewById(R.id.tvfeedback);
		tvsms = (TextView) findViewById(R.id.tvsms);
		btnCancel = (Button) findViewById(R.id.btnCancel);
		btnCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				cancelApply();
			}
		});
		ivstate = (ImageView) findViewById(R.id.ivstate);
		lv_files = (LinearLayout) findViewById(R.id.lv_files);
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		// The position indexes bigPics, while the adapter is built over thumbPics, so the two
		// lists must line up. The cache file is named after the last path segment: ".../a/x.jpg"
		// is kept as "x.jpg" under PicBigFileDir/expens. If that file exists it is opened;
		// otherwise it is downloaded first.
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// 下载大图图片
				String url = reimApp.bigPics.get(position);
				File file = new File(Constant.PicBigFileDir + "/expens",
						url.substring(url.lastIndexOf("/") + 1));
				if (file.exists()) {
					startActivity(FileOpener.getFileIntent(file));
				} else {
					downloadPhotoThread(url);
				}
			}

		});

		Intent intent = this.getIntent();

		// If the extra is missing, all filling below is skipped and the views keep their layout
		// defaults.
		reimApp = (ReimApp) intent.getSerializableExtra("reimApp");

		if (reimApp != null) {
			tvTitle.setText(reimApp.title);
			tvPerson.setText(reimApp.name);
			tvBudget.setText(reimApp.money);
			// Shows only the first ten characters of applyTime, so applyTime must have at least
			// ten; a shorter value throws StringIndexOutOfBoundsException.
			tvExpenses.setText(reimApp.applyTime.substring(0, 10));
			tvCount.setText(reimApp.count);
			tvRemark.setText(reimApp.remark);
			tvfeedback.setText(reimApp.feedback);
			// Any value other than "true" or "false" leaves tvsms unchanged.
			if (reimApp.isNeedMsg.equals("true")) {
				tvsms.setText("短信通知");
			} else if (reimApp.isNeedMsg.equals("false")) {
				tvsms.setText("没有短信通知");
			}
			// Only status "0" makes the cancel button visible here; each known status picks its
			// own state image, and unknown values set none.
			if (reimApp.status.equals("0")) {
				btnCancel.setVisibility(View.VISIBLE);
				ivstate.setBackgroundResource(R.drawable.pic_examining);
			} else if (reimApp.status.equals("1")) {
				ivstate.setBackgroundResource(R.drawable.pic_approve);
			} else if (reimApp.status.equals("2")) {
				ivstate.setBackgroundResource(R.drawable.pic_reject);
			}
			// With no attachments, the file list and its ivimage5 view are hidden.
			if (reimApp.attachments.size() == 0) {
				lv_files.setVisibility(View.GONE);
				findViewById(R.id.ivimage5).setVisibility(View.GONE);
			} else {
				// 额外创建文件附件显示
				createFile(reimApp.attachments);
			}

			// With no thumbnails, the photo section and ivimage4 are hidden and the gallery gets
			// no adapter.
			if (reimApp.thumbPics.size() == 0) {
				findViewById(R.id.lyphoto).setVisibility(View.GONE);
				findViewById(R.id.ivimage4).setVisibility(View.GONE);
			} else {
				ImageAdapter adapter = new ImageAdapter(this, reimApp.thumbPics,
						lvphoto);
				lvphoto.setAdapter(adapter);
			}
		}

	}

	/**
	 * 动态添加显示附件
	 * 
	 * @param datas
	 */
	private void createFile(List<String> datas) {

		// Each attachment URL becomes one inflated row, labelled with the text after its last "/".
		// The open button and the download button both work from that name.
		for (final String attachment : datas) {
			View view = getLayoutInflater().inflate(
					R.layout.billaudit_containfile, null);
			final TextView tv_name = (TextView) view
					.findViewById(R.id.tvfileName);
			Button btnopenfile = (Button) view.findViewById(R.id.btnopenfile);
			Button btndownfile = (Button) view.findViewById(R.id.btndownfile);
			int index = attachment.lastIndexOf("/");
			tv_name.setText(attachment.substring(index + 1, attachment.length()));
			tv_name.getPaint().setFlags(Paint.UNDERLINE_TEXT_FLAG);
			lv_files.addView(view, new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
			btnopenfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Looks for the file under the displayed name, which is the name
					// downloadThread writes after decoding.
					String sPath = Constant.AppWorkAssistDown + "/"
							+ tv_name.getText();
					File f = new File(sPath);
					if (f.exists()) {
						Intent i = FileOpener.getFileIntent(f);
						try {
							startActivity(i);
						} catch (Exception e) {
							ToastUtils.showMsgShort(ReimDetailActivity.this,
									"没有找到可以打开该文件的应用程序");
						}
					} else {
						ToastUtils.showMsgShort(ReimDetailActivity.this,
								"请先下载此文件，再打开");
					}
				}
			});

			btndownfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Only the last segment is URL-encoded, and the directory part is kept as it
					// is. URLEncoder writes spaces as "+", so these are turned into "%20": "my
					// file.pdf" becomes "my+file.pdf", then "my%20file.pdf". If encoding fails,
					// the raw name is used.
					int index = attachment.lastIndexOf("/");
					String nam = attachment.substring(index + 1,
							attachment.length());
					try {
						nam = URLEncoder.encode(nam, "utf-8");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					nam = nam.replaceAll("\\+", "%20");

					downloadThread(attachment.substring(0, index + 1) + nam);
				}
			});
		}
	}
	
	/**
	 * Downloads a full-size picture into PicBigFileDir/expens under its last URL segment, then
	 * reports to the handler with DOWN_BIGPIC_SUCCESS or DOWN_BIGPIC_FAIL.
	 */
	private void downloadPhotoThread(final String url){
		ProgressDialogTools.create(this, "正在努力加载大图中...");
		ProgressDialogTools.show();
		
		HttpClient httpClient = new HttpClient(this);
		// 发送GET请求
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				Message msg = new Message();
				int index = url.lastIndexOf("/");
				String fileName = url.substring(index + 1, url.length());
				// The file name is set before the switch so that both the success path and the
				// failure path can find the same local file.
				msg.obj = fileName;
				try {
					switch (httpResultCode) {
					// 请求成功的情况
					case SUCESS:
						File fileDir = new File(Constant.PicBigFileDir+"/expens/");
						if (!fileDir.exists()){
							fileDir.mkdirs();
						}
						File file = new File(Constant.PicBigFileDir+"/expens",fileName);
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
					// 请求失败的情况
					case FAILED:
						msg.what = DOWN_BIGPIC_FAIL;
						break;

					// Any other result code leaves msg.what at 0, which the handler ignores.
					default:
						break;
					}
				} catch (Exception e) {
					msg.what = DOWN_BIGPIC_FAIL;
					e.printStackTrace();
				} finally {
					// Runs for every result, so the dialog is always closed and exactly one
					// message is sent per request.
					ProgressDialogTools.stop();
					handler.sendMessage(msg);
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
	 * Downloads an attachment into AppWorkAssistDown, then reports the outcome as a toast message
	 * with code 1.
	 */
	private void downloadThread(final String url) {
		ProgressDialogTools.create(this, "正在下载中...");
		ProgressDialogTools.show();
		// 创建http请求客户端
		HttpClient httpClient = new HttpClient(this);
		// 发送GET请求
		httpClient.get(url, new HttpClient.BinaryHttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				Message msg = new Message();
				try {
					switch (httpResultCode) {
					// 请求成功的情况
					case SUCESS:
						// Reverses the encoding done by the download button: "%20" goes back to
						// "+", which URLDecoder turns into a space. So "my%20file.pdf" is saved as
						// "my file.pdf", the name the open button looks for.
						int index = url.lastIndexOf("/");
						String fileName = URLDecoder.decode(url.substring(
								index + 1, url.length()).replaceAll("%20", "\\+"), "utf-8");
						new File(Constant.AppWorkAssistDown).mkdirs();
						File file = new File(Constant.AppWorkAssistDown,
								fileName);
						// A download again replaces the earlier copy.
						if (file.exists()) {
							file.delete();
						}
						FileOutputStream fileOutputStream = new FileOutputStream(
								file);

						byte[] buffer = new byte[2048];
						int len;
						while ((len = byteContent.read(buffer)) != -1) {
							fileOutputStream.write(buffer, 0, len);
						}
						fileOutputStream.flush();
						fileOutputStream.close();
						// Success and failure both use code 1, so the handler only shows the text.
						msg.obj = "附件下载成功";
						msg.what = 1;
						break;
					// 请求失败的情况
					case FAILED:
						msg.obj = "附件下载失败";
						msg.what = 1;
						break;

					default:
						break;
					}
				} catch (Exception e) {
					msg.obj = "附件下载失败";
					msg.what = 1;
					e.printStackTrace();
				} finally {
					ProgressDialogTools.stop();
					handler.sendMessage(msg);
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
	 * Asks the server to cancel this application. The URL is built from the
	 * Constant.DeleteExpense_URL template with the session id and reimApp.id. Success uses code 2,
	 * which closes the screen with RESULT_OK; FAILED uses code 1; an exception uses code 605.
	 */
	private void cancelApply() {
		ProgressDialogTools.create(this, "数据提交中...");
		ProgressDialogTools.show();

		String url = String.format(Constant.DeleteExpense_URL,
				LoginInfo.getSessionId(getApplicationContext()), reimApp.id);
		DebugLog.d("票据撤销申请id=" + reimApp.id);
		// 创建http请求客户端
		HttpClient httpClient = new HttpClient(this);
		// 发送GET请求
		httpClient.get(url, new HttpClient.HttpListener() {
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					String content) {
				DebugLog.d("票据撤销申请result=" + content);
				Message msg = new Message();
				// Sets a default code before the switch; any result code not handled below keeps
				// this value.
				msg.what = 2;
				try {
					switch (httpResultCode) {
					case SUCESS:
						msg.obj = "申请撤销成功";
						msg.what = 2;
						break;
					case FAILED:
						msg.obj = "申请撤销失败";
						msg.what = 1;
						break;
					default:
						break;
					}

				} catch (Exception e) {
					e.printStackTrace();
					msg.what = 605;
				} finally {
					ProgressDialogTools.stop();
					handler.sendMessage(msg);
				}
			}
		});
	}

	/**
	 * Turns result messages into UI work. Code 1 shows msg.obj, 2 also returns RESULT_OK and
	 * finishes, 605 shows a generic error string, and the two picture codes open or remove the
	 * cached picture.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1: {
				ToastUtils.showMsgShort(ReimDetailActivity.this,
						(String) msg.obj);
			}
				break;
			case 2:
				ToastUtils.showMsgShort(ReimDetailActivity.this,
						(String) msg.obj);
				setResult(RESULT_OK);
				finish();
				break;
			case 605: {
				String text = getResources()
						.getString(R.string.str_exception_tip);
				ToastUtils.showMsgShort(ReimDetailActivity.this, text);
			}
				break;
			case DOWN_BIGPIC_SUCCESS:{
				 // 下载成功启动应用打开
				File file = new File(Constant.PicBigFileDir+"/expens", (String) msg.obj);
                startActivity(FileOpener.getFileIntent(file));
			}break;
			case DOWN_BIGPIC_FAIL:{
				// Removes any partly written picture, so the next gallery click downloads it again
				// instead of opening a broken file.
				File filePic = new File(Constant.PicBigFileDir + "/expens",(String) msg.obj);// 路径
				if (filePic.exists()) {
					filePic.delete();
				}
				ToastUtils.showMsgShort(ReimDetailActivity.this, "图片加载失败");
			}break;
			}
		}

	};

	// 统计时长
	@Override
	protected void onPause() {
		// Analytics timing is paired with onResume, and the class name is used as the page name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass()
				.getName());
		super.onPause();
	};

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
				.getName());
		super.onResume();
	}

	/**
	 * 图片适配器
	 */
	public class ImageAdapter extends BaseAdapter {
		private Context context;
		private Gallery gallery;
		private List<String> urllist = null;
		/**
		 * One loader is shared by all positions of this adapter.
		 */
		private AsyncImageLoader asyncImageLoader;

		public ImageAdapter(Context context, List<String> urllist,
				Gallery gallery) {
			this.urllist = urllist;
			this.context = context;
			this.gallery = gallery;
			asyncImageLoader = new AsyncImageLoader();
		}

		@Override
		public int getCount() {
			return urllist.size();
		}

		/**
		 * Returns no item; the gallery click goes by position instead.
		 */
		@Override
		public Object getItem(int position) {
			return null;
		}

		@Override
		public long getItemId(int position) {
			return 0;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			// A new ImageView is made on every call and convertView is not reused. The view is
			// tagged with its URL so the async callback can find it later.
			ImageView imageView = new ImageView(context);
			String url = urllist.get(position);
			imageView.setTag(url);
			Drawable cachedImage = asyncImageLoader.loadDrawable(context, url,
					new AsyncImageLoader.ImageCallback() {
						@Override
						public void imageLoaded(Drawable imageDrawable,
								String imageUrl) {
							// Looks up the view by URL at callback time. If that view is no longer
							// in the gallery, or no drawable was loaded, nothing is set.
							ImageView imageViewByTag = (ImageView) gallery
									.findViewWithTag(imageUrl);
							if (imageViewByTag != null && imageDrawable != null) {
								imageViewByTag.setImageDrawable(imageDrawable);
							}
						}
					});
			// When no drawable is returned at once, a placeholder background is shown until the
			// callback sets the image.
			if (cachedImage == null) {
				imageView.setBackgroundResource(R.drawable.picture_default_bg_2);
			} else {
				imageView.setBackgroundDrawable(cachedImage);
			}
			imageView.setScaleType(ImageView.ScaleType.FIT_XY);
			// Every thumbnail is sized to 70 by 70 pixels, and FIT_XY stretches the image to fill
			// it.
			imageView.setLayoutParams(new Gallery.LayoutParams(70, 70));
			return imageView;
		}
	}
}
