/*
 * Shows one patrol record, passed in the launching intent under "PInfo", as a read-only page: its
 * text fields are filled, the location and camera buttons are disabled, and its photos appear as
 * thumbnails in a Gallery. Thumbnails are cached under Constant.AppWorkAssistDown with names
 * prefixed by "(photoid)". A background thread adds cached paths to the static Constant.photoList
 * or fetches missing ones through showPhoto, and each addition sends message 9 so the handler
 * rebuilds the adapter on the main thread. Tapping a thumbnail opens its big picture from
 * PicBigFileDir/comp, downloading it first if absent.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.content.Intent;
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
import cn.mellerex.waiqin.android.workassistcommon.dto.PatrolInfo;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;

/**
 * @description：巡查详情
 */

public class PatrolDetailslActivity extends Activity {
	
	private Gallery lvphoto;
    private TextView networkName;
    private TextView patrolTitle;
    private TextView person;
    private TextView date;
    private TextView remark;
    //定位地址
    private TextView tvlocation;
    private ImageAdapter imageAdapter;
    //巡查详情对象
    private PatrolInfo PInfo;
    
    //下载大图完成
    private static final int DOWN_BIGPIC_SUCCESS = 2016;
    //下载大图失败
    private static final int DOWN_BIGPIC_FAIL = 2017;
    
    /**
     * Created during activity construction, so it runs on the main thread; the worker thread and
     * the HTTP callbacks only post messages here. For the two big-picture codes, msg.obj holds the
     * file name (the last URL segment) inside PicBigFileDir/comp.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    // 更新图片列表
                    imageAdapter = new ImageAdapter(PatrolDetailslActivity.this,Constant.photoList, lvphoto, "3", "21");
                    lvphoto.setAdapter(imageAdapter);
                    break;
                case 605:
                    // 提示错误Toast
                    String tipMsg = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(PatrolDetailslActivity.this, tipMsg);
                    break;
                case DOWN_BIGPIC_SUCCESS:
                	//打开大图
            		File file = new File(Constant.PicBigFileDir+"/comp",(String)msg.obj);
            	    Intent intent = FileOpener.getFileIntent(file);         
            	    startActivity(intent);   
                	break;
                case DOWN_BIGPIC_FAIL:
                	//下载失败时删除已下载的部分文件
                	File filePic = new File(Constant.PicBigFileDir+"/comp",(String)msg.obj);
                	if(filePic.exists()){
                		filePic.delete();
                	}
               	    ToastUtils.showMsgShort(PatrolDetailslActivity.this,  "图片加载失败");
                	break;
            }
        }
    };

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        super.setContentView(R.layout.patrol_details);

        networkName = (TextView) findViewById(R.id.network_name);
        patrolTitle = (TextView) findViewById(R.id.title); 
        person = (TextView) findViewById(R.id.person);
        date = (TextView) findViewById(R.id.popdate);
        remark = (TextView) findViewById(R.id.remark);
        tvlocation = (TextView) findViewById(R.id.tvlocation);
        
        /* 头部 */
        // 隐藏提交按钮
        ImageView ibvRight = (ImageView) findViewById(R.id.ibvRight);
		ibvRight.setVisibility(View.GONE);

        // 设置不可编辑
		Button btn_location = (Button) findViewById(R.id.btn_location);
		btn_location.setEnabled(false);
		btn_location.setBackgroundResource(R.drawable.icon_landmark_gray);
		
		Button btnaddphoto = (Button) findViewById(R.id.btnaddphoto);
		btnaddphoto.setEnabled(false);
		btnaddphoto.setBackgroundResource(R.drawable.icon_camera_gray);
			
		lvphoto = (Gallery) findViewById(R.id.lvphoto);
		lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {

				// The gallery is backed by Constant.photoList of local paths, in arrival order; a
				// remote photo is the one whose id the tapped thumbnail's name carries.
				if(PInfo.photoList.size()==0){
					// With no remote photos, the tapped entry is opened directly as a local file.
					File file = new File(Constant.photoList.get(position));
					Intent intent = FileOpener.getFileIntent(file);
	        	    startActivity(intent);	
				}else{	
					PhotoPic customerPhoto = null;	//大图URL
					for (PhotoPic p : PInfo.photoList) {
						// The closing parenthesis keeps ids apart: for photoid 1 the prefix "(1)"
						// does not match a name like "(12)a.jpg". If several photos match, the
						// loop keeps the last one.
						if (new File(Constant.photoList.get(position)).getName().startsWith("(" + p.photoid + ")")) {
							customerPhoto = p;
						}
					}
					//判断图片下载过没
					String url=customerPhoto.bigPic;
					// Big pictures are cached by the last URL segment, e.g. ".../big/p1.jpg"
					// becomes PicBigFileDir/comp/p1.jpg. downloadPhotoThread saves under the same
					// name, so this check finds earlier downloads.
					File file = new File(Constant.PicBigFileDir+"/comp",  url.substring(url.lastIndexOf("/")+1));
					if(file.exists()){
						//已经存在打开这个照片
						Intent intent = FileOpener.getFileIntent(file);         
		        	    startActivity(intent);				
					}else{
						//下载这个照片并打开
						downloadPhotoThread(url);
					}						
				}					
			}

		});

		if(Constant.photoList!=null)
        {
        	// The list is static and may still hold paths from a previously shown record, so it is
        	// emptied before this record's photos are added.
        	Constant.photoList.clear();
        }
		
		PInfo = (PatrolInfo) getIntent().getSerializableExtra("PInfo");
		if (PInfo != null) {
			// 设置网点名称
			networkName.setText(PInfo.shopName);
			// 设置巡查主题
			patrolTitle.setText(PInfo.visitTypeName);

			// 设置巡查人员
			person.setText(PInfo.visitUser);
			// 设置巡查日期
			date.setText(PInfo.createDate);
			// 设置备注
			remark.setText(PInfo.description);
			// 设置定位地址
			tvlocation.setText(PInfo.place);
			
			// With no remote photos, the adapter is bound to the freshly cleared list.
			if (PInfo.photoList.size() == 0) {
				// 初始化图片列表
				imageAdapter = new ImageAdapter(PatrolDetailslActivity.this,
						Constant.photoList, lvphoto, "3", "21");
				lvphoto.setAdapter(imageAdapter);
			} else {

				// 判断目录是否存在
				File fileThu = new File(Constant.AppWorkAssistDown);
				if(!fileThu.exists()){
					fileThu.mkdirs();
				}
				// 加载图片等待框
				ProgressDialogTools
						.create(PatrolDetailslActivity.this, "正在加载图片");
				ProgressDialogTools.show();
				// Network and file work stays off the main thread. The inner catch leaves the loop
				// at the first photo that throws, and the finally closes the loading dialog
				// however the loop ends.
				new Thread() {
					public void run() {

						try {
							for (int i = 0; i < PInfo.photoList.size(); i++) {
								PhotoPic photo = PInfo.photoList.get(i);
					            try 
					            {
					            	 // Example: thumbPic ".../t/a.jpg" with photoid 7 gives
					            	 // "(7)a.jpg". This naming must match showPhoto's, or cached
					            	 // files would never be found.
					            	 String fileName = photo.thumbPic.substring(photo.thumbPic.lastIndexOf("/")+1, photo.thumbPic.length());
					            	 fileName = "("+photo.photoid+")"+fileName;
					            	 //判断本地文件是否存在
					            	 File file = new File(Constant.AppWorkAssistDown+"/"+fileName);
					            	 // An already cached thumbnail is reused without any network
					            	 // request.
					            	 if(file.exists()){
					            		 Constant.photoList.add(file.getAbsolutePath());
					            		 SendHandlerMessage(9);
					            	 }else{
					            		 showPhoto(photo);
					            	 }			            	 
					            }
					            catch (Exception e) 
					            {
					                break;
					            }
					            
							}
						} catch (Exception e) {
							return;
						} finally {
							ProgressDialogTools.stop();
						}
					};
				}.start();
			}
		}
    }
	
	/**
	 * Fetches one thumbnail, decodes it, and writes it as a quality-100 JPEG under the
	 * "(photoid)name" cache path before adding that path to the shared list. Message 9 is still
	 * sent when decoding returns null, so the gallery refreshes even though nothing was added.
	 */
	private void showPhoto(final PhotoPic photo){	
		HttpClient httpClient = new HttpClient(PatrolDetailslActivity.this);   
		//url解析出来的是缩略图
		httpClient.get(photo.thumbPic, new HttpClient.BinaryHttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
					
				switch (httpResultCode) {
				case SUCESS:
					
					Bitmap bitmap = Bytes2Bimap(byteContent);
					if(bitmap!=null){
						//判断目录是否存在
						File fileThu = new File(Constant.AppWorkAssistDown);
						if(!fileThu.exists()){
							fileThu.mkdirs();
						}
						//保存文件到本地
						File file;
	                  	FileOutputStream out;
	                  	// Same naming rule as in onCreate's loading loop; the two must stay in
	                  	// step.
	                  	String fileName = photo.thumbPic.substring(photo.thumbPic.lastIndexOf("/")+1, photo.thumbPic.length());
	                  	fileName = "("+photo.photoid+")"+fileName;
	                  	file = new File(Constant.AppWorkAssistDown+"/"+fileName);
	                      try {
	                      	out = new FileOutputStream(file);
	                      	bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
	                          out.flush();
	                          out.close();
	                          Constant.photoList.add(file.getAbsolutePath());
	                      } catch (Exception e)
	                      {
	                          
	                      }
					}
					SendHandlerMessage(9);
					break;
				case FAILED:
					ToastUtils.showMsgShort(PatrolDetailslActivity.this, strContent);
					break;
				}
			}
			
		});
	}

	   /**
     * 通过输入流生成bitmap
     * @param inputStream 输入流
     * @return bitmap
     */
    public Bitmap Bytes2Bimap(InputStream inputStream) 
    {
        // BitmapFactory returns null when the stream cannot be decoded, which showPhoto checks
        // before saving.
        return BitmapFactory.decodeStream(inputStream);
    }

    /**
     * 发送handler消息
     * @param messageNum 消息码
     */
    private void SendHandlerMessage(int messageNum)
    {
        // Only what is set; the handler's switch picks the action from it.
        android.os.Message msg = new android.os.Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }
    
    /**
     * 下载大图
     * @param url 大图地址
     */
    private void downloadPhotoThread(final String url){
    	//下载大图等待框
		ProgressDialogTools.create(PatrolDetailslActivity.this, "正在努力加载大图中...");
		// The stream is copied in 2048-byte chunks into PicBigFileDir/comp under the URL's last
		// segment. The finally always stops the dialog and posts exactly one message. A result
		// code other than SUCESS or FAILED leaves what at 0, which the handler ignores.
		ProgressDialogTools.show();
		HttpClient httpClient = new HttpClient(PatrolDetailslActivity.this);   
		httpClient.get(url, new HttpClient.BinaryHttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					InputStream byteContent, String strContent) {
				
				Message msg = new android.os.Message();
				int index= url.lastIndexOf("/");
                String fileName= url.substring(index+1, url.length());
                // Set before the switch so the failure path can also find and delete the partly
                // written file.
                msg.obj=fileName;
				try {
					switch (httpResultCode) {
					case SUCESS:						
                      
                      	//判断目录是否存在
						File fileDir = new File(Constant.PicBigFileDir+"/comp/");
						if(!fileDir.exists()){
							fileDir.mkdirs();
						}
                      	File file = new File(Constant.PicBigFileDir+"/comp",fileName);
                      	 FileOutputStream fileOutputStream = null;
                         fileOutputStream = new FileOutputStream(file);
                         byte[] buffer = new byte[2048];
                         int len = 0;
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
				}finally{
					ProgressDialogTools.stop();
					mHandler.sendMessage(msg);
					try {
						// Closed here in every case, including FAILED and exceptions.
						byteContent.close();
					} catch (IOException e) {
						e.printStackTrace();
					}
				}
			}
			
		});
		
    	
    }
    
    public void onPause() {
		// Reports the page to analytics under the full class name; onResume reports the matching
		// resume.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	public void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}
   
    
    
}
