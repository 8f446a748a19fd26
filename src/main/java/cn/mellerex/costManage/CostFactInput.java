/*
 * Shows one expense record fetched from the server and lets the user view its photos, download its
 * attachments and open an editor for it. onCreate binds the views and calls getData, whose HTTP
 * callback parses the reply and posts the parser's result code to handler; code 600 fills the text
 * fields, the process log, the attachment rows and the status image. Thumbnails are loaded on a
 * worker thread, reused from disk when a cached file exists, and their paths are collected in the
 * shared Constant.photoList, from which the gallery adapter is rebuilt on each message 9.
 * Big-photo and attachment downloads write to disk in their HTTP callbacks and report back through
 * handler messages, which show toasts or open the saved file.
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
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.ProcessLog;
import cn.mellerex.waiqin.android.workassistcommon.xml.CostDetailInfoParser;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.net.URLDecoder;
import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.List;

public class CostFactInput extends Activity {
	private TextView tvTime;
	private TextView tvPerson;
	private TextView tvTheme;
	private TextView tvTitle;
	private TextView tvBudget;
	private TextView tvRemark;
	private TextView tvReason;
	private TextView tvApplyTime;
	private TextView tvApprover;

	private ScrollableListView listView;
	private ProcessLogAdapter processLogAdapter;
	private List<ProcessLog> processList;
	private LinearLayout processListLinearLayout;

	private ImageView ivimage3;
	/**
	 * Message code posted to handler after the detail request. It starts at 601, so a failed
	 * request or a parse exception reaches the 601 branch, which shows a toast and closes the
	 * screen; only a successful parse replaces it with the parser's code.
	 */
	int RESULT_NO = 601;

	private String id;

	private LinearLayout lv_files;
	/**
	 * Set in the detail request callback and read by handler branch 600, the edit button and the
	 * gallery click listener; it stays null until a parse succeeds.
	 */
	GetCostDetailInfo getCostDetailInfo;// 要展示的数据对象
	private Gallery lvphoto;
	private Button btnEdit;
	private ImageAdapter imageAdapter;
	/**
	 * Decoded thumbnails appended by showPhoto; the gallery itself is built from the paths in
	 * Constant.photoList, not from this list.
	 */
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();
	/**
	 * Codes for the big-photo download result: handler opens the saved file on success and deletes
	 * any partly written file on failure.
	 */
	private final static int DOWN_BIGPIC_SUCCESS = 2016;
	private final static int DOWN_BIGPIC_FAIL = 2017;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.cost_input2);
		// getData formats this id into the request URL, so it must be read before getData runs.
		id = getIntent().getStringExtra("id");
		findViews();
		// The request starts before the listener and adapter below are set up; its results reach
		// handler through the main-thread queue, so they are handled only after onCreate returns.
		getData();

		btnEdit = (Button) findViewById(R.id.btnEdit);
		btnEdit.setOnClickListener(new Button.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(CostFactInput.this,
						CostApplyActivity.class);
				// Request code 2 is matched in onActivityResult, which finishes this screen when
				// the editor returns -1 (RESULT_OK).
				intent.putExtra("sign", "2");
				intent.putExtra("costDetailInfo", getCostDetailInfo);
				startActivityForResult(intent, 2);
			}
		});

		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// The gallery lists thumbnails in the order they were added to photoList, which can
				// differ from photoPics, so the photo is looked up by its thumbnail file name.
				String thumbName = new File(String.valueOf(Constant.photoList.get(arg2))).getName();
				// p defaults to the photo at the same position and is replaced only when a
				// thumbnail name matches; for example, the file "(12)a.jpg" matches the photo with
				// photoid 12 whose thumbPic ends in "/a.jpg".
				PhotoPic p = getCostDetailInfo.photoPics.get(arg2);
				for (PhotoPic pic : getCostDetailInfo.photoPics) {
					if (thumbName.equals("(" + pic.photoid + ")"
							+ pic.thumbPic.substring(pic.thumbPic.lastIndexOf("/") + 1))) {
						p = pic;
						break;
					}
				}
				String url = p.bigPic;
				
				// 判断sd卡中是否存在文件
				File file = new File(Constant.PicBigFileDir + "/expens", url.substring(url.lastIndexOf("/") + 1));
				// Big photos are cached in the expens folder under their last URL segment, the
				// same name downloadPhotoThread writes, so a second tap opens the cached copy
				// without a request.
				if (file.exists()) {
					startActivity(FileOpener.getFileIntent(file));
				} else {
					downloadPhotoThread(url);
				}
			}
		});

		// Clearing both lists drops entries left from an earlier screen, since the path list is
		// shared through Constant.
		if (Constant.photoList != null) {
			Constant.photoList.clear();
		}
		if (bitmapList != null) {
			bitmapList.clear();
		}

		// 把信息传递下去，用于以后显示图片
		imageAdapter = new ImageAdapter(this, Constant.photoList, lvphoto, "3",
				"9");
		// The adapter starts over the empty path list; handler message 9 replaces it each time a
		// thumbnail path is added.
		lvphoto.setAdapter(imageAdapter);

	}
	/**
	 * 下载大图的方法
	 */
	private void downloadPhotoThread(final String url) {
		ProgressDialogTools.create(CostFactInput.this, "正在努力加载大图中...");
		ProgressDialogTools.show();
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url,
				new HttpClient.BinaryHttpListener() {

					@Override
					public void onHttpResult(
							HttpClient.HttpResultCode httpResultCode,
							InputStream byteContent, String strContent) {
						Message msg = new Message();
						// 解析出图片名字
						int index = url.lastIndexOf("/");
						// The file name travels in msg.obj so handler can open or delete the same
						// file; it is set before the switch, so failure messages carry it too.
						String fileName = url.substring(index + 1,
								url.length());
						msg.obj = fileName;
						try {
							switch (httpResultCode) {
							case SUCESS:

								File fileDir = new File(Constant.PicBigFileDir + "/expens/");
								// FileOutputStream does not create missing parent folders, so the
								// expens folder is made on first use.
								if (!fileDir.exists()) {
									fileDir.mkdirs();
								}
								
								File file = new File(Constant.PicBigFileDir + "/expens",
										fileName);
								FileOutputStream fileOutputStream = new FileOutputStream(
										file);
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
							msg.what = DOWN_BIGPIC_FAIL;
							e.printStackTrace();
						} finally {
							// Stopping the dialog and sending the message in finally means a
							// thrown exception still closes the dialog and reports failure.
							ProgressDialogTools.stop();
							handler.sendMessage(msg);
						}
					}
				});
	}
	/**
	 * Sends an empty message carrying only its code; used with 9 to rebuild the gallery adapter.
	 */
	private void SendHandlerMessage(int messageNum) {
		Message msg = new Message();
		msg.what = messageNum;
		handler.sendMessage(msg);
	}

	/**
	 * Downloads one thumbnail, decodes it, and saves it re-encoded as JPEG at quality 100 in
	 * AppWorkAssistDown under the name the loader thread checks, so later visits can skip the
	 * download.
	 */
	private void showPhoto(final PhotoPic p) {
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				switch (httpResultCode) {
				case SUCESS:
					Bitmap bitmap = Bytes2Bimap(byteContent);
					if (bitmap != null) {
						bitmapList.add(bitmap);// 缩略图集合
						// 把照片保存到本地
						String fileName = p.thumbPic.substring(
								p.thumbPic.lastIndexOf("/") + 1,
								p.thumbPic.length());
						// For example, photoid 7 and a thumbPic ending "/abc.jpg" give
						// "(7)abc.jpg", the name the gallery click listener also matches against.
						fileName = "(" + p.photoid + ")" + fileName;

						File file = new File(Constant.AppWorkAssistDown
								+ "/" + fileName);
						FileOutputStream out;
						try {
							out = new FileOutputStream(file);
							bitmap.compress(Bitmap.CompressFormat.JPEG, 100,
									out);
							out.flush();
							out.close();
							
							// 将文件名保存，用于查看大图之用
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
					// Message 9 is also sent when decoding returned null; the adapter is then
					// rebuilt over the unchanged list.
					SendHandlerMessage(9);

					break;
				case FAILED:
					// On failure the string content from the HTTP client is shown as the toast.
					ToastUtils.showMsgShort(CostFactInput.this,
							strContent);
					break;
				}

			}

		});
	}

	// 二进制转化为图片
	public Bitmap Bytes2Bimap(InputStream b) {
		// decodeStream returns null when the stream holds no decodable image, which showPhoto
		// checks before saving.
		return BitmapFactory.decodeStream(b);
	}

	// 根据取得的附件,添加到附件列表中
	private void createFile(List<AttachmentFile> datas) {
		// Each attachment gets an inflated row appended to lv_files, showing the last segment of
		// fileAddr as an underlined name with its own open and download buttons.
		for (AttachmentFile att : datas) {
			View view = getLayoutInflater().inflate(R.layout.containfile, null);
			TextView tv_name = (TextView) view.findViewById(R.id.tvfileName);

			Button btnopenfile = (Button) view.findViewById(R.id.btnopenfile);
			Button btndownfile = (Button) view.findViewById(R.id.btndownfile);

			String str = att.fileAddr;
			int index = str.lastIndexOf("/");
			String nam = str.substring(index + 1, str.length()); // 根据url切割
			tv_name.setText( nam);

			Paint paint = tv_name.getPaint();
			paint.setFlags(Paint.UNDERLINE_TEXT_FLAG); // 设置为下划线

			lv_files.addView(view, new ViewGroup.LayoutParams(
                	ViewGroup.LayoutParams.MATCH_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));

			// 点击打开按钮时触发事件
			btnopenfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// Opening needs a prior download: the file is looked up in the download folder
					// by the name shown in the row.
					String sPath = Constant.AppWorkAssistDown + "/"
							+ tv_name.getText();
					File f = new File(sPath);
					if (f.exists()) {
						Intent i = FileOpener.getFileIntent(f);
						// startActivity throws when no installed app can handle the file's intent;
						// the toast reports that case.
						try {
							startActivity(i);
						} catch (Exception e) {
							ToastUtils.showMsgShort(CostFactInput.this, "没有找到可以打开该文件的应用程序");
						}
					} else {
						ToastUtils.showMsgShort(CostFactInput.this,"请先下载此文件，再打开");
					}
				}
			});

			// 点击下载按钮时触发事件
			btndownfile.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					int index = str.lastIndexOf("/");
					String nam = str.substring(index + 1, str.length());
					try {
						// Only the name segment is encoded, so the folder part of the address
						// stays as given; URLEncoder turns spaces into "+", which the next line
						// rewrites as "%20" for a URL path. Example: "my report.doc" becomes
						// "my+report.doc", then "my%20report.doc".
						nam = URLEncoder.encode(nam, "utf-8");
					} catch (Exception e1) {
						e1.printStackTrace();
					}
					nam = nam.replaceAll("\\+", "%20"); // 把加号替换成%20
					downloadThread(str.substring(0, index + 1) + nam);
				}
			});

		}
	}

	/**
	 * 下载按钮的方法
	 */
	private void downloadThread(final String url) {
		ProgressDialogTools.create(CostFactInput.this, "正在下载中...");
		ProgressDialogTools.show();
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.BinaryHttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				Message msg = new Message();
				try {
					switch (httpResultCode) {
					case SUCESS:
						int index = url.lastIndexOf("/");
						String fileName = url.substring(index + 1, url.length());
						// Reverses the button's encoding: "%20" goes back to "+", and URLDecoder
						// turns "+" into a space and other escapes into characters, so
						// "my%20report.doc" is saved as "my report.doc".
						fileName = fileName.replaceAll("%20", "\\+");
						fileName = URLDecoder.decode(fileName, "utf-8");
						File file = new File(Constant.AppWorkAssistDown,
								fileName);
						// A decoded name containing ".." or separators could resolve outside the
						// download folder; the IOException lands in the catch below, which reports
						// failure and writes nothing.
						if (!isInsideDirectory(new File(Constant.AppWorkAssistDown), file)) {
							throw new IOException("Invalid file name: " + fileName);
						}
						// An existing copy is deleted first, so a repeat download replaces it.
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
						// 10001 and 10000 are the success and failure codes that handler turns
						// into toasts.
						msg.what = 10001;
						break;
					case FAILED:
						msg.what = 10000;
						break;
					}
				} catch (Exception e) {
					msg.what = 10000;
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
	 * Canonical paths resolve "." and ".." segments before the prefix test. The separator is
	 * appended so a sibling such as "/sd/Down2/x" does not pass for folder "/sd/Down", and the
	 * folder itself does not pass either. Example: base "/sd/Down" with name "../x" resolves to
	 * "/sd/x", which lacks the "/sd/Down/" prefix, so the result is false.
	 */
	private static boolean isInsideDirectory(File dir, File file) throws IOException {
		String base = dir.getCanonicalPath();
		String path = file.getCanonicalPath();
		String prefix = base.endsWith(File.separator) ? base : base + File.separator;
		return path.startsWith(prefix);
	}

	/**
	 * Created on the main thread with the no-argument constructor, so it runs there; HTTP
	 * callbacks and the loader thread reach the views only through these messages.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case DOWN_BIGPIC_SUCCESS:
				// Rebuilds the path from the name that downloadPhotoThread placed in msg.obj.
				File file = new File(Constant.PicBigFileDir + "/expens", (String)msg.obj);
				startActivity(FileOpener.getFileIntent(file));
				break;
			case DOWN_BIGPIC_FAIL:
				// 如果文件存在则删除
				File filePic = new File(Constant.PicBigFileDir + "/expens", (String)msg.obj);
				if (filePic.exists()) {
					filePic.delete();
				}
				ToastUtils.showMsgShort(CostFactInput.this, "图片加载失败");
				break;
			case 1:
				ToastUtils.showMsgShort(CostFactInput.this, "图片下载失败");
				break;
			case 9:
				// A fresh adapter over the shared list shows every path added so far; one message
				// 9 is sent per thumbnail handled.
				imageAdapter = new ImageAdapter(CostFactInput.this,
						Constant.photoList, lvphoto, "3", "9");
				lvphoto.setAdapter(imageAdapter);

				break;
			case 10000:
				ToastUtils.showMsgShort(CostFactInput.this, "附件下载失败");
				break;
			case 10001:
				ToastUtils.showMsgShort(CostFactInput.this, "附件下载成功");
				break;
			case 600:
				if (getCostDetailInfo != null) {
					tvTheme.setText(getCostDetailInfo.costTitle);
					tvTitle.setText(getCostDetailInfo.title);
					tvBudget.setText(getCostDetailInfo.budget);
					// applyDate and planTime keep only their first 10 characters, so each must be
					// at least that long.
					String strappTime = getCostDetailInfo.applyDate.substring(0,
							10);
					tvApplyTime.setText(strappTime);
					tvRemark.setText(getCostDetailInfo.feedback);

					String strTime = getCostDetailInfo.planTime.substring(0, 10);
					tvTime.setText(strTime);

					tvPerson.setText(getCostDetailInfo.proposer);
					tvReason.setText(getCostDetailInfo.reason);
					tvApprover.setText(getCostDetailInfo.approver);
					processList = getCostDetailInfo.processList;
					// The process log section is made visible and given an adapter only when the
					// list is non-empty.
					if (processList != null && processList.size() > 0) {
						processListLinearLayout.setVisibility(View.VISIBLE);
						processLogAdapter = new ProcessLogAdapter(
								CostFactInput.this, processList, "1");
						listView.setAdapter(processLogAdapter);

					}

					// 添加附件时先创建个目录，防止找不到路径
					File fileThu = new File(Constant.AppWorkAssistDown);
					// The folder must exist before showPhoto writes thumbnails into it and before
					// attachment downloads write there.
					if (!fileThu.exists()) {
						fileThu.mkdirs();
					}

					ProgressDialogTools.create(
							CostFactInput.this, "正在加载图片");
					ProgressDialogTools.show();
					// The loop runs off the main thread: a thumbnail already on disk adds its path
					// directly and sends 9, otherwise showPhoto downloads it and sends 9 from its
					// callback.
					new Thread() {
						@Override
						public void run() {
							try {
							 
								for (int i = 0; i < getCostDetailInfo.photoPics
										.size(); i++) {
									PhotoPic p = getCostDetailInfo.photoPics
											.get(i);
									// 判断sd卡中是否存在文件
									String fileName = p.thumbPic.substring(p.thumbPic
											.lastIndexOf("/") + 1,
											p.thumbPic.length());
									fileName = "(" + p.photoid + ")" + fileName;
									
									File file = new File(Constant.AppWorkAssistDown+ "/" + fileName);
									if (file.exists()) {
										// 将文件名保存，用于查看大图之用
										Constant.photoList.add(file.getAbsolutePath());
										SendHandlerMessage(9); 
									} else {
										showPhoto(p);
									}
								}
							} catch (Exception e) {

							}
							finally {
								ProgressDialogTools.stop();
							}
						}
					}.start();

					// 添加附件
					if (getCostDetailInfo.attachList.size() == 0) {
						// 8 is the value of View.GONE.
						lv_files.setVisibility(8);
					} else
						createFile(getCostDetailInfo.attachList);

					// 是否需要填写反馈
					if (getCostDetailInfo.status.equals("0")
							&& getCostDetailInfo.ifEdit) {
						// Status "0" with ifEdit set shows the edit button and hides the fact
						// section, its image, the state text and the divider; in any other case
						// the deal section is hidden.
						btnEdit.setVisibility(View.VISIBLE);
						findViewById(R.id.layout_fact).setVisibility(View.GONE);
						findViewById(R.id.description_img).setVisibility(
								View.GONE);
						findViewById(R.id.state_textview)
								.setVisibility(View.GONE);
						findViewById(R.id.iv_line).setVisibility(View.GONE);
					} else {
						findViewById(R.id.deal_linearlayout).setVisibility(
								View.GONE);
					}

					// 是否是待审批状态
					if (getCostDetailInfo.status.equals("0")) {
						// This check runs after the one above and sets the edit button from status
						// alone, so ifEdit does not change its final visibility.
						btnEdit.setVisibility(View.VISIBLE);
					} else {
						btnEdit.setVisibility(View.GONE);
					}

					// 设置审核状态
					if (getCostDetailInfo.status.equals("0")) {
						// Statuses "0", "1" and "2" pick their own image; any other value leaves
						// the background as it was.
						ivimage3.setBackgroundResource(R.drawable.pic_examining);
					} else if (getCostDetailInfo.status.equals("1")) {
						ivimage3.setBackgroundResource(R.drawable.pic_approve);
					} else if (getCostDetailInfo.status.equals("2")) {
						ivimage3.setBackgroundResource(R.drawable.pic_reject);
					}
					break;
				} else {
					// Reached when the parser reported 600 but returned no object.
					ToastUtils.showMsgShort(CostFactInput.this, "费用明细获取失败");
					finish();
					break;
				}
			case 601:
				ToastUtils.showMsgShort(CostFactInput.this, "费用明细获取失败");
				finish();
				break;
			case 605:
				// Code 605 shows the str_exception_tip string resource.
				String str = CostFactInput.this.getResources().getString(
						R.string.str_exception_tip);
				ToastUtils.showMsgShort(CostFactInput.this, str);
				break;
			}

		};
	};

	/**
	 * 获取费用明细
	 */
	public void getData() {
		ProgressDialogTools.create(CostFactInput.this, "数据正在加载中...");
		ProgressDialogTools.show();
		// The session id and the record id fill the format's placeholders in that order.
		String url = String.format(Constant.COST_DETAILS,
				LoginInfo.getSessionId(getApplicationContext()), id);
		DebugLog.d("费用明细id=" + id);
		HttpClient httpClient = new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					String content) {
				DebugLog.d("费用明细result=" + content);
				try {
					switch (httpResultCode) {
					case SUCESS:
						CostDetailInfoParser parser = new CostDetailInfoParser();
						getCostDetailInfo = parser.parse(content);
						// Read after parse, so an exception thrown by parse leaves RESULT_NO at
						// 601.
						RESULT_NO = parser.RESULT_CODE;
						break;
					}
				} catch (Exception e) {
				} finally {
					ProgressDialogTools.stop();
					// Sent in finally so the dialog closes and handler runs on success, on a
					// failed request and on a parse exception.
					Message msg = new Message();
					msg.what = RESULT_NO;
					handler.sendMessage(msg);
				}
			}
		});

	}

	/**
	 * Looks up the views that handler branch 600 fills; it must run after setContentView.
	 */
	private void findViews() {
		tvTime = (TextView) this.findViewById(R.id.tvTime);
		tvPerson = (TextView) this.findViewById(R.id.tvPerson);
		tvTheme = (TextView) this.findViewById(R.id.tvTheme);
		tvTitle = (TextView) this.findViewById(R.id.tvTitle);
		tvBudget = (TextView) this.findViewById(R.id.tvBudget);
		tvApplyTime = (TextView) this.findViewById(R.id.tvApplyTime);
		tvRemark = (TextView) this.findViewById(R.id.tvRemark);
		ivimage3 = (ImageView) this.findViewById(R.id.applystate);
		tvReason = (TextView) this.findViewById(R.id.tvReason);
		lv_files = (LinearLayout) findViewById(R.id.lv_files);
		tvApprover = (TextView) this.findViewById(R.id.currrent_approver_textview);
		listView = (ScrollableListView) this.findViewById(R.id.oa_process_list_listview);
		processListLinearLayout = (LinearLayout) this.findViewById(R.id.oa_process_list_linearlayout);
	}

	/*
	 * 返回结果
	 */
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {

		super.onActivityResult(requestCode, resultCode, data);
		// Finishes with RESULT_OK only when the editor opened with request code 2 returns -1,
		// letting the caller see the record changed.
		if (requestCode == 2 && resultCode == -1) {
			setResult(-1);
			this.finish();
		}

	}

	@Override
	protected void onPause() {
		// The analytics helper records this screen's pause and resume by class name.
		UmengAnalyticsUtils
				.onPauseActivityAnalytics(CostFactInput.this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(CostFactInput.this, getClass()
				.getName());
		super.onResume();
	}

}
