/*
 * Shows one sales report passed in the intent as "salesInfo": its creator, date, shop, remark, a
 * list of product rows and a horizontal gallery of photo thumbnails. Thumbnails are cached under
 * Constant.AppWorkAssistDown as "(photoid)" plus the last segment of thumbPic. A worker thread in
 * onCreate adds cached paths to the shared Constant.photoList, or fetches missing ones through
 * showPhoto, and each result posts message 9 so handle rebuilds the gallery adapter on the UI
 * thread. Tapping a thumbnail maps it back to its PhotoPic and opens the large picture from
 * PicBigFileDir/salesdetail, downloading it first through downloadPhotoThread, which reports back
 * to handle with DOWN_BIGPIC_SUCCESS or DOWN_BIGPIC_FAIL.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.Product;
import cn.mellerex.waiqin.android.workassistcommon.dto.SalesInfo;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

/**
 * 销售管理Detail
 */

public class SalesDetailActivity extends Activity {
	/**
	 * Message codes that downloadPhotoThread sends to handle; the picture's file name travels in
	 * msg.obj.
	 */
	private static final int DOWN_BIGPIC_SUCCESS = 2016;
	private static final int DOWN_BIGPIC_FAIL = 2017;
	private TextView tvcreator;
	private TextView tvcreatedate;
	private TextView tvoutlet;
	private TextView tvremark;
	private LinearLayout shoplist;
	/**
	 * Report read from the intent in onCreate; when the extra is missing it stays null, the labels
	 * keep their layout text and the gallery gets no adapter.
	 */
	private SalesInfo salesInfo;
	private LinearLayout ly;
	private RelativeLayout rlable;
	private ImageAdapter imageAdapter;
	private Gallery lvphoto;
	@Override
    public void onCreate(Bundle savedInstanceState) {
	 	super.onCreate(savedInstanceState);
       this.setContentView(R.layout.sales_sdetail);
       tvcreator =(TextView) findViewById(R.id.tvcreator);
       tvcreatedate =(TextView) findViewById(R.id.tvcreatedate);
       tvoutlet =(TextView) findViewById(R.id.tvoutlet);
       tvremark =(TextView) findViewById(R.id.tvremark);
       ly = (LinearLayout) findViewById(R.id.commontools);
       ly.setVisibility(View.GONE);
       rlable = (RelativeLayout) findViewById(R.id.rlable);
       rlable.setOnClickListener(new View.OnClickListener() {
		@Override
		public void onClick(View v) {
			// The commontools panel starts GONE, so the first tap expands it with arrow_down and
			// the next collapses it with gray_right.
			if(ly.getVisibility()==View.GONE){
				ImageView iv = (ImageView) findViewById(R.id.ivlabel);
				iv.setBackgroundResource(R.drawable.arrow_down);
           		ly.setVisibility(View.VISIBLE);
           	}else if(ly.getVisibility()==View.VISIBLE){
           		ImageView iv = (ImageView) findViewById(R.id.ivlabel);
				iv.setBackgroundResource(R.drawable.gray_right);
           		ly.setVisibility(View.GONE);
           	}
			}

		});
       lvphoto = (Gallery) findViewById(R.id.lvphoto);
       lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
           public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

        	   // Position indexes Constant.photoList, the list the gallery shows, and the photo is
        	   // found by its thumbnail path; tapping is only possible once the adapter from
        	   // handleMessage case 9 is set.
        	   Object thumbPath = Constant.photoList.get(position);
        	   PhotoPic bean = null;
        	   for(PhotoPic p : salesInfo.photoPics){
        		   // Rebuilds the cache name exactly as onCreate and showPhoto do, e.g. photoid 7
        		   // with thumbPic ".../a.jpg" gives "(7)a.jpg"; the three places must keep the
        		   // same format or taps stop matching.
        		   String thumbName = "("+p.photoid+")"+p.thumbPic.substring(p.thumbPic.lastIndexOf("/")+1);
        		   if(new File(Constant.AppWorkAssistDown+"/"+thumbName).getAbsolutePath().equals(thumbPath)){
        			   bean = p;
        			   break;
        		   }
        	   }
        	   // A thumbnail with no matching PhotoPic makes the tap do nothing.
        	   if(bean == null)
        		   return;
   				String iamgepath = bean.bigPic;
   					// Large pictures are cached by the last URL segment alone, without the photoid
   					// prefix used for thumbnails.
   					String filename = iamgepath.substring(iamgepath.lastIndexOf("/")+1);
   					File file = new File(Constant.PicBigFileDir+"/salesdetail",filename);
   					// A cached picture opens at once; otherwise handle opens it when the download
   					// posts DOWN_BIGPIC_SUCCESS.
   					if(file.exists()){
   						startActivity(FileOpener.getFileIntent(file));
   					}else{
   						downloadPhotoThread(iamgepath);
   					}
           }
       });
       shoplist =(LinearLayout) findViewById(R.id.shoplist);
       Button btnlocation = (Button) findViewById(R.id.btn_location);
       btnlocation.setVisibility(View.GONE);
       RelativeLayout rylocation = (RelativeLayout) findViewById(R.id.rylocation);
       rylocation.setVisibility(View.GONE);
       Button btn_addphoto = (Button) findViewById(R.id.btnaddphoto);
       // The detail view is read-only: adding photos is disabled and the location controls are
       // hidden.
       btn_addphoto.setEnabled(false);
       btn_addphoto.setBackgroundResource(R.drawable.icon_camera_gray);
       // Clearing first matters because photoList is shared, so thumbnails left by an earlier
       // screen would otherwise show here.
       if(Constant.photoList != null)
       	Constant.photoList.clear();
       salesInfo = (SalesInfo) this.getIntent().getSerializableExtra("salesInfo");
	   if(salesInfo != null){
		   tvcreator.setText("上报人:"+salesInfo.creator);
		   tvcreatedate.setText("上报时间:"+salesInfo.createDate);
		   tvoutlet.setText("网点名称："+salesInfo.shopName);
		   tvremark.setText(salesInfo.remark);
		   if(salesInfo.products != null && salesInfo.products.size() != 0)
				createProduct(salesInfo.products);
		   // With no photos no message 9 will ever arrive, so an adapter over the just-cleared
		   // list is set at once.
		   if(salesInfo.photoPics.size() == 0){
				imageAdapter = new ImageAdapter(SalesDetailActivity.this,Constant.photoList,lvphoto,"3","0");
				lvphoto.setAdapter(imageAdapter);
			}else{
					// The directory must exist before showPhoto writes thumbnails into it.
					File fileThu = new File(Constant.AppWorkAssistDown);
					if (!fileThu.exists())
		      			fileThu.mkdirs();
					ProgressDialogTools.create(this, "正在加载图片");
					ProgressDialogTools.show();
					// Off the UI thread, each cached thumbnail is added and message 9 posted per
					// photo, so the adapter is rebuilt once per photo; missing ones are requested
					// through showPhoto, whose callback adds them later.
					new Thread(){
						public void run(){
							try{
								for(int i = 0; i < salesInfo.photoPics.size(); i++){
									PhotoPic p = salesInfo.photoPics.get(i);
									String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/")+1,p.thumbPic.length());
									fileName = "("+p.photoid+")"+fileName;
									File file = new File(Constant.AppWorkAssistDown+"/"+fileName);
									if(file.exists()){
										Constant.photoList.add(file.getAbsolutePath());
										SendHandlerMessage(9);
									}else{
										showPhoto(p);
									}
								}
								}catch (Exception e) {
					
								}finally{
									ProgressDialogTools.stop();
								}
							}
					}.start();
		  }
	   }
    }
	
	/**
	 * Adds one row per product to shoplist showing name and num, with the edit field and delete
	 * icon hidden, and a divider between rows but not after the last; e.g. 3 products give 3 rows
	 * and 2 dividers.
	 */
	private void createProduct(List<Product> datas){
		
		for(int i=0;i<datas.size();i++){
			Product product = datas.get(i);
			View view = getLayoutInflater().inflate(R.layout.sales_cost_item, null);
			TextView tv_name  = (TextView)view.findViewById(R.id.ivTitle);
    		TextView btnopenfile  = (TextView)view.findViewById(R.id.ivText);
    		btnopenfile.setVisibility(View.VISIBLE);
    		EditText et_num = (EditText)view.findViewById(R.id.ivedittext);
    		et_num.setVisibility(View.GONE);
    		ImageView delect = (ImageView)view.findViewById(R.id.ivdelProduct);
    		delect.setVisibility(View.GONE);
    		tv_name.setText(product.productName);
    		btnopenfile.setText(product.num);
    		shoplist.addView(view,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
		   
			if(i<datas.size()-1)
	        {
    	      ImageView imageview=new ImageView(this);
	          imageview.setBackgroundResource(R.drawable.line_horizontal);
	          shoplist.addView(imageview,new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,ViewGroup.LayoutParams.WRAP_CONTENT));
	        }
		}
	}
    
    /**
     * 将输入流解码为位图
     */

    public Bitmap Bytes2Bimap(InputStream stream) {  
    	 return BitmapFactory.decodeStream(stream);
    }
    
    /**
     * Fetches the thumbnail, decodes it, re-encodes it as JPEG at quality 100 into the cache under
     * "(photoid)name" and adds the path to photoList; message 9 is posted on success even when
     * decoding gives null, while FAILED only shows the returned text.
     */
    private void showPhoto(final PhotoPic p){
		HttpClient httpClient = new HttpClient(SalesDetailActivity.this);
		httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {	
			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,String strContent) {
				switch (httpResultCode) {
					case SUCESS:
						Bitmap bitmap = Bytes2Bimap(byteContent);
						if(bitmap != null){
							String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/")+1,p.thumbPic.length());
							fileName = "("+p.photoid+")"+fileName;
							File file = new File(Constant.AppWorkAssistDown+"/"+fileName);
				    	 	try {
				    	 		FileOutputStream out = new FileOutputStream(file);
				    	 	    bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
							    out.flush();
							    out.close();
					 	    	// The path is added only after the file is written, so a failed
					 	    	// write skips it without notice.
					 	    	Constant.photoList.add(file.getAbsolutePath());
				    	 	}catch (Exception e){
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
						ToastUtils.showMsgShort(SalesDetailActivity.this, strContent);// 下载图片失败
						break;
				}
			}
		});
    }
    /**
     * A no-argument Handler binds to the looper of the thread that built the activity, so this can
     * be called from worker threads and the UI work still runs on the main thread.
     */
    private void SendHandlerMessage(int messageNum){
		Message msg = new Message();
		msg.what = messageNum;
		handle.sendMessage(msg);
	}
    
    Handler handle = new Handler(){
		public void handleMessage(Message msg) {
			switch(msg.what){
				// A new adapter over the whole photoList is set each time instead of refreshing
				// the existing one.
				case 9:
						imageAdapter = new ImageAdapter(SalesDetailActivity.this,Constant.photoList,lvphoto,"3","0");
						lvphoto.setAdapter(imageAdapter);
					break;
				case DOWN_BIGPIC_SUCCESS :
					// 启动图片打开
					File file = new File(Constant.PicBigFileDir+"/salesdetail", (String)msg.obj);
					startActivity(FileOpener.getFileIntent(file));
					break;
				// Removing the partial file makes the next tap download again instead of opening a
				// truncated picture.
				case DOWN_BIGPIC_FAIL :
					File filePic = new File(Constant.PicBigFileDir+"/salesdetail",(String)msg.obj);
					if(filePic.exists()){
						filePic.delete();
					}
					ToastUtils.showMsgShort(SalesDetailActivity.this,"图片加载失败");
					break;
			}
		}
	};
    /**
     * Shows a progress dialog, fetches url and streams the body in 2048-byte chunks into
     * PicBigFileDir/salesdetail under the URL's last segment, then stops the dialog and posts the
     * outcome to handle, which opens or deletes the file.
     */
    private void downloadPhotoThread(final String url){				
		
    	// 下载ProgressDialog
		ProgressDialogTools.create(this, "正在努力加载大图中...");
		ProgressDialogTools.show();
		
		// 具体的去下载
		HttpClient httpclient = new HttpClient(this);
		httpclient.get(url, new HttpClient.BinaryHttpListener() {
				
				public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,String strContent) {
					
					// msg.obj is filled before the switch so success and failure both carry the
					// file name.
					final Message msg = new Message();
					int index = url.lastIndexOf("/");
					String fileName = url.substring(index+1,url.length());
					msg.obj = fileName;
					try {
						
						switch (httpResultCode) {
						case SUCESS: // 成功
							// 创建文件夹
							File fileDir = new File(Constant.PicBigFileDir+"/salesdetail/");
							if (!fileDir.exists())
				      			fileDir.mkdirs();
							File file = new File(Constant.PicBigFileDir+"/salesdetail",fileName);
							FileOutputStream fileOutputStream  = new FileOutputStream(file);
							//把读取到的流存储到文件里面去 
							byte[] buffer = new byte[2048];			        
							int len = 0;								        
							 while(	(len = byteContent.read(buffer)) != -1){	        	
							  fileOutputStream.write(buffer, 0, len);	
							  }  	        
							 fileOutputStream.flush();
							 fileOutputStream.close();	
							msg.what = DOWN_BIGPIC_SUCCESS;
							
							break;
						case FAILED: // 失败
							msg.what = DOWN_BIGPIC_FAIL;
							break;
						// Other result codes leave msg.what at 0, which handle has no case for.
						default:
							break;
						}
						
					} catch (Exception e) {
						msg.what = DOWN_BIGPIC_FAIL;
						e.printStackTrace();
						
					} finally {
						
						ProgressDialogTools.stop();
						// Sending from finally means every result reaches handle, whichever branch
						// ran.
						handle.sendMessage(msg);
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
		// Reports the pause and resume of this screen to analytics under the class name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
		super.onPause();
	}
	
	@Override
	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
		super.onResume();
		}
    
}
