/*
 * Shows a sales-report preview for one outlet: a row for each product in the shared
 * DefindV.toUploadProductDataList, with an editable quantity, a delete button and an already-sold
 * count, plus up to five photos and a remark. On start it clears the shared photo lists and asks
 * the server for sold counts; that reply reaches the handler as message 1, which builds the rows.
 * Submitting sends the product JSON, the photo count and the remark in one GET. If the reply names
 * photos, each local photo is renamed and queued, and message 700 starts FTPService, whose result
 * returns through onReceiveResult to the same handler.
 */
package cn.mellerex.sales.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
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
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.DefindV;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.xml.ProductSelledParser;

import java.io.File;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

/**
 *
 *<br>类描述: 商品上报预览
 *
 */
public class ProductPreviewActivity extends BasePhotoActivity {

	/**
	 * Sold counts parsed from the sold-count reply; createProduct matches each row's id against
	 * productID and shows num, and it stays null when that request did not succeed.
	 */
	private List <Product> psLists;

	private EditText et_remark;
	private TextView tv_outlets;
	/**
	 * Holds, for each product, its row view followed by a separator image; the delete handler in
	 * createProduct relies on this pairing.
	 */
	private LinearLayout shoplist;
	private Button btnaddphoto;
	private LinearLayout ly;
	private RelativeLayout rlable;

	private Gallery lvphoto;
	private ImageAdapter imageAdapter;
	private Button ivOK;
	private String shopId;
	//FTP回调
	private FTPResultReceiver ftpReceiver;
	/**
	 * FTP jobs added by moveFile and handed to FTPService when message 700 is handled.
	 */
	private FTPList list = new FTPList();
	private List<Bitmap> bitmapList = new ArrayList<Bitmap>();

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.product_preview);
		//默认隐藏软键盘
		getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

		/** 清除原来可能保存的图片记录*/
		if(getPhotoList() != null){
			getPhotoList().clear();
		}
		if(Constant.photoList != null)
			Constant.photoList.clear();

		if(bitmapList != null)
			bitmapList.clear();

		//FTP回调
		ftpReceiver = new FTPResultReceiver(new Handler());
		// FTP results then arrive in this activity's onReceiveResult.
		ftpReceiver.setReceiver(this);

		ivOK = (Button) this.findViewById(R.id.ivOK);
		ivOK.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ActionSumitOrder();


			}
		});

		et_remark = (EditText) this.findViewById(R.id.et_remark);
		tv_outlets = (TextView) this.findViewById(R.id.tv_outlets);
		shoplist = (LinearLayout) this.findViewById(R.id.shoplist);

		//商品上报不需要位置报备
		Button btnlocation = (Button) this.findViewById(R.id.btn_location);
		btnlocation.setVisibility(View.GONE);
		RelativeLayout ry = (RelativeLayout) this.findViewById(R.id.rylocation);
		ry.setVisibility(View.GONE);

		ly = (LinearLayout) this.findViewById(R.id.commontools);
		ly.setVisibility(View.GONE);
		rlable = (RelativeLayout) this.findViewById(R.id.rlable);
		rlable.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if(ly.getVisibility() == View.GONE){
					((ImageView)(findViewById(R.id.ivlabel))).setBackgroundResource(R.drawable.arrow_down);
					ly.setVisibility(View.VISIBLE);
				}else if(ly.getVisibility() == View.VISIBLE){
					((ImageView)(findViewById(R.id.ivlabel))).setBackgroundResource(R.drawable.gray_right);
					ly.setVisibility(View.GONE);
				}
			}
		});

		/** 添加图片*/
		btnaddphoto = (Button)findViewById(R.id.btnaddphoto);
		btnaddphoto.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Caps the report at five photos; the gallery and the submitted photo count both
				// read this list.
				if(Constant.photoList.size() == 5){
					ToastUtils.showMsgShort(ProductPreviewActivity.this, "已经有5张照片了，请先上传再添加");
				}else{
					// Photo names start with "6_" and the current time in milliseconds; a
					// non-empty return is an error text to show.
					String msg = doCameraAction(Constant.PicTempFileDir, "6_"+ new Date().getTime() + ".jpg", Constant.PicFileDir);
					DebugLog.d("图片名称msg="+msg);
					if(!TextUtils.isEmpty(msg)){
						ToastUtils.showMsgShort(ProductPreviewActivity.this, msg);
					}
				}
			}
		});

		/** 查看图片*/
		lvphoto = (Gallery)findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// position indexes Constant.photoList, the same list the gallery adapter shows.
				File file = new File(Constant.photoList.get(position));
				startActivity(FileOpener.getFileIntent(file));
			}
		});
		imageAdapter  = new ImageAdapter(this, Constant.photoList, lvphoto, "1", "16");
		lvphoto.setAdapter(imageAdapter);
		Intent i=getIntent();
		shopId=i.getStringExtra("outletsId");
		tv_outlets.setText("网点名称："+i.getStringExtra("shopName"));
		// Rows are built only when this request answers (message 1), so sold counts are known when
		// rows are drawn.
		salesDataCount();
	}

	/**
	 * 上报操作
	 */
	protected void ActionSumitOrder() {

		// An empty string means either no products or a failed encoding in genProductInfo.
		String info = genProductInfo();

		if(info.length() == 0){
			ToastUtils.showMsgShort(this, "很抱歉，没有需要上报的商品，请先选择商品。。。");
		}else{
			ProgressDialogTools.create(this, "数据上传中...");
			ProgressDialogTools.show();

			String remark = "";
			try {

				// If encoding fails the remark is sent as an empty string.
				remark = URLEncoder.encode(et_remark.getText().toString(), "utf-8");

			} catch (Exception e) {

				e.printStackTrace();
			}

			// The photo count lets the server return one name per photo in its reply.
			String url=String.format(Constant.UPLOAD_PRODUCT_URL, LoginInfo.getSessionId(this), shopId, info, Constant.photoList.size(), remark);
			DebugLog.d("销量上报-上报预览url="+url);
			HttpClient httpClient=new HttpClient(this);
			httpClient.get(url, new HttpClient.HttpListener(){
				@Override
				public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
										 String content) {
					DebugLog.d("销量上报-上报预览result="+content);

					Message msg = new Message();
					msg.what = 601;

					try {

						switch (httpResultCode) {
							case SUCESS:

								// Example: a reply containing "<photoNames>12_a|12_b</photoNames>"
								// gives "12_a|12_b", so photo 0 becomes a.jpg and photo 1 b.jpg; a
								// missing tag or an empty name list means there is nothing to
								// upload and goes straight to success (600).
								String keyword = "<photoNames>";
								if(content.contains(keyword)){

									String filename = content.substring(content.indexOf(keyword) + keyword.length(), content.indexOf("</photoNames>"));

									if(filename == null || filename.equals("")){
										msg.what = 600;
									}else{
										if(filename.contains("|")){
											String[] str= filename.split("\\|");
											// Expects at least as many names as local photos;
											// fewer names throw an index error, which the catch
											// below turns into 605.
											for (int i = 0; i < Constant.photoList.size(); i++) {
												moveFile(Constant.photoList.get(i), str[i]);
											}
										}else{
											moveFile(Constant.photoList.get(0), filename);
										}
										// Photos are queued, so the handler will start the FTP
										// upload.
										msg.what = 700;
									}
								}else{
									msg.what = 600;
								}
								break;
							case FAILED:

								msg.what = 601;
								msg.obj = content;
								break;

							// Any other result code keeps 601 with no text attached.
							default:
								break;
						}

					} catch (Exception exception) {
						// Parse, index and file errors all end here as the generic exception
						// message.
						msg.what = 605;
					} finally {
						// Runs on every path, so the progress dialog always closes and the result
						// always reaches the UI thread through the handler.
						ProgressDialogTools.stop();
						handler.sendMessage(msg);
					}
				}
			});
		}

	}

	/**
	 * 文件处理，修改文件名以便上传
	 */
	private void moveFile(String oldName, String newName){
		File oldFile = new File(oldName);
		if(oldFile.exists()){

			// Splits at the first underscore only: "12_a_b" gives ns[0]="12" and ns[1]="a_b"; a
			// name with no underscore makes ns[1] throw.
			String[] ns = newName.split("_",2);
			File newFile = new File( Constant.PicFileDir + ns[1] + ".jpg");
			// The local photo takes the server-given name, and the FTP item below uses the new
			// path and size.
			oldFile.renameTo(newFile);

			SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
			// Remote folder is named by today's date in yyyy-MM-dd form under /snapshot/.
			String remoteFolder = "/snapshot/" + sdf.format(new Date()) + "/";

			String filename = newFile.getName();
			try {
				filename= URLEncoder.encode(filename, "utf-8");
			} catch (Exception e) {
				e.printStackTrace();
			}
			//将+改成%20
			filename = filename.replaceAll("\\+", "%20");

			// The name prefix and the fixed "19" fill the first two slots of FTP_URL, followed by
			// the encoded name and the file size in bytes.
			String url=String.format(Constant.FTP_URL, ns[0], "19", filename, newFile.length());
			DebugLog.d("销量上报预览图片url="+url);
			FTPItem item=new FTPItem(remoteFolder, newFile.getPath(), url);
			list.getArrList().add(item);
		}
	}

	/**
	 * Adds one editable row and one separator to shoplist for each product array, where index 0 is
	 * the id, 1 the name and 3 the quantity.
	 */
	private void createProduct(List<String[]> datas){
		if(psLists ==null)
			psLists =new ArrayList<Product>();
		// Mirrors shoplist's children one-for-one, with a {""} placeholder for each separator, so
		// an index in lists is the same index in shoplist.
		final List<String[]> lists = new ArrayList<String[]>();
		for (int i = 0; i < DefindV.toUploadProductDataList.size(); i++) {
			String[] str1 =DefindV.toUploadProductDataList.get(i);
			lists.add(str1);
			lists.add(new String[]{""});
		}
		for (int i = 0; i < datas.size(); i++) {
			final String[] str=datas.get(i);
			View v = getLayoutInflater().inflate(R.layout.sales_cost_item, null);
			TextView tv_name = (TextView) v.findViewById(R.id.ivTitle);
			final EditText ivEdittext=(EditText)v.findViewById(R.id.ivedittext);
			ImageView ivDelProduct =(ImageView) v.findViewById(R.id.ivdelProduct);
			TextView ivText = (TextView)v.findViewById(R.id.ivText);

			ivText.setVisibility(View.GONE);
			ivEdittext.setVisibility(View.VISIBLE);

			ivEdittext.addTextChangedListener(new TextWatcher() {

				@Override
				public void onTextChanged(CharSequence s, int start, int before, int count) {
				}

				@Override
				public void beforeTextChanged(CharSequence s, int start, int count, int after) {
				}

				@Override
				public void afterTextChanged(Editable s) {
					// Writes the typed quantity into index 3 of the matching array in the shared
					// list, where genProductInfo reads it at submit time.
					for (int i = 0; i < DefindV.toUploadProductDataList.size(); i++) {
						String[] str1 =DefindV.toUploadProductDataList.get(i);
						if(str1[0].equals(str[0])){
							str1[3]=ivEdittext.getText().toString();
							DefindV.toUploadProductDataList.set(i, str1);
							DebugLog.d("str1[3]="+str1[3]);
						}
					}
				}
			});

			ivDelProduct.setVisibility(View.VISIBLE);
			ivDelProduct.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					String[] s = (String[])v.getTag();
					String[] str1;
					// Removing at i twice drops the row and then the separator that shifts down
					// into i; removing the same array object from the shared list keeps it out of
					// the submission.
					for(int i = 0 ;i < lists.size();i++){
						str1  = lists.get(i);
						if(str1[0].equals(s[0])){
							shoplist.removeViewAt(i);
							lists.remove(i);
							shoplist.removeViewAt(i);
							lists.remove(i);
							DefindV.toUploadProductDataList.remove(str1);
							break;
						}
					}



				}
			});
			TextView ivsellText=(TextView)v.findViewById(R.id.ivsellText);
			ImageView ivsellimage=(ImageView)v.findViewById(R.id.ivsellimage);


			ivsellText.setVisibility(View.VISIBLE);

			ivsellimage.setVisibility(View.VISIBLE);

			// If ids repeat, the last match wins; with no match the sold text keeps its layout
			// default.
			for (int k = 0; k < psLists.size(); k++) {

				if(psLists.get(k).productID.equals(str[0])){
					ivsellText.setText(psLists.get(k).num);
				}
			}
			tv_name.setText(str[1]);
			// The watcher is already attached, so this call also runs it once, writing the same
			// quantity back.
			ivEdittext.setText(str[3]);
			ivDelProduct.setTag(str);
			shoplist.addView(v, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
					ViewGroup.LayoutParams.WRAP_CONTENT));
			ImageView imageview = new ImageView(this);
			imageview.setBackgroundResource(R.drawable.line_horizontal);
			shoplist.addView(imageview,new ViewGroup.LayoutParams(
					ViewGroup.LayoutParams.FILL_PARENT, ViewGroup.LayoutParams.WRAP_CONTENT));
		}
	}

	private String genProductInfo(){

		String info = "";		
		String s ="";	
		List<String[]> dataList =DefindV.toUploadProductDataList;
		// Null or empty yields "", which ActionSumitOrder treats as nothing to report.
		if(dataList == null || dataList.size() == 0)return info;
		// Example: arrays with id 5, quantity "2" and id 7, quantity "1" give
		// [{"id":5,"num":2},{"id":7,"num":1}]; the substring below drops the trailing comma, and
		// values go in unquoted.
		StringBuilder sb = new StringBuilder("[");
		for(String[] objs:dataList){
			sb.append("{\"id\":");
			sb.append(objs[0]);
			sb.append(",\"num\":");
			sb.append(objs[3]);
			sb.append("},");
		}

		info = sb.substring(0, sb.length()-1) + "]";
		DebugLog.d("商品："+info);
		try {
			// The result is URL-encoded; if encoding throws, an empty string is returned.
			s = URLEncoder.encode(info, "utf-8");
		} catch (Exception e) {
			e.printStackTrace();
		}
		return s;
	}
	private void salesDataCount(){

		String info = genProductInfo();
		try {
			// The result is discarded; info is already encoded by genProductInfo.
			URLEncoder.encode(info, "UTF-8");
		} catch (Exception e) {
		}

		ProgressDialogTools.create(this, "正在获取已销数量信息。。。");
		ProgressDialogTools.show();

		String url=String.format(Constant.SalesDataCount_URL, LoginInfo.getSessionId(this), shopId, info);
		DebugLog.d("商品已销数量url="+url);
		HttpClient httpClient=new HttpClient(this);
		httpClient.get(url, new HttpClient.HttpListener(){
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
									 String content) {
				DebugLog.d("商品已销数量result="+content);

				Message msgMessage=new Message();
				msgMessage.what=1;
				try {
					switch (httpResultCode) {
						case SUCESS:
							ProductSelledParser parser=new ProductSelledParser();
							psLists = parser.parse(content);
							break;
						default:
							break;
					}
				} catch (Exception ex) {
					// The finally block still runs after this return, so message 1 is posted and
					// rows are drawn without sold counts.
					return;
				}finally{
					ProgressDialogTools.stop();
					handler.sendMessage(msgMessage);
				}
			}
		});
	}

	/* 响应FTP的结果 */
	@Override
	public void onReceiveResult(int resultCode, Bundle resultData) {
		super.onReceiveResult(resultCode, resultData);
		Message msgs=new Message();
		// Code 109 takes the same success path as a report without photos, 110 reports a partial
		// failure, and other codes are ignored.
		switch (resultCode) {
			case 109:
				msgs.what=600;
				handler.sendMessage(msgs);
				break;
			case 110:
				msgs.what=3;
				handler.sendMessage(msgs);
				break;
		}
	}

	/**
	 * Created on the main thread, so network and FTP callbacks reach the views only through
	 * messages to it.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {

				case 1:

					if(DefindV.toUploadProductDataList == null || DefindV.toUploadProductDataList.size() ==0){
						ToastUtils.showMsgShort(ProductPreviewActivity.this, "暂无商品!");
					}else {

						createProduct(DefindV.toUploadProductDataList);
					}
					break;

				case 600:
					ToastUtils.showMsgShort(ProductPreviewActivity.this, "数据上报成功!");
					// The report is done, so this screen closes and the sales list opens with type
					// "3".
					Intent intent = new Intent(ProductPreviewActivity.this, SalesListActivity.class);
					intent.putExtra("type", "3");
					intent.putExtra("shopId", "");
					startActivity(intent);
					finish();
					break;

				case 601:
					ToastUtils.showMsgShort(ProductPreviewActivity.this, (String)msg.obj);
					break;

				case 3:
					ToastUtils.showMsgShort(ProductPreviewActivity.this, "信息上传成功，但图片上传失败");
					finish();
					break;

				case 700: {

					FTPParameter ftpParameter = new FTPParameter( Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword);
					Intent i = new Intent(ProductPreviewActivity.this, FTPService.class);
					i.putExtra("parcel", list);
					i.putExtra("receiver", ftpReceiver);
					i.putExtra("ftpParameter", ftpParameter);
					startService(i);
					showDialog();
					// Returns without calling super.handleMessage, and this screen stays open
					// while the upload runs.
					return;
				}

				case 605:

					String tipMsg = getResources().getString(R.string.str_exception_tip);
					ToastUtils.showMsgShort(ProductPreviewActivity.this, tipMsg);
					break;
			}
			super.handleMessage(msg);
		}
	};

	@Override
	public List<String> getPhotoList() {
		// The base photo activity reads and fills this static list, which the gallery adapter also
		// shows.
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
		// Refreshes the gallery after the base class adds a captured photo to the list.
		imageAdapter.notifyDataSetChanged();
	}
	// 友盟手动模式统计
	@Override
	public void onPause() {
		// Reports the page end before the superclass pause runs; onResume mirrors it.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass()
				.getName());
		super.onPause();
	}
	// 友盟手动模式统计
	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass()
				.getName());
		super.onResume();
	}
}
