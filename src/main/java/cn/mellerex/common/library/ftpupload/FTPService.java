/*
 * Runs queued FTP upload jobs in the background. Each start intent carries the server login, a
 * list of files with remote folders and optional notify URLs, and a ResultReceiver. onHandleIntent
 * connects once, uploads each file in turn, calls the file's notify URL after a good upload and
 * sorts the reply, then closes the connection. It reports each stage to the receiver as one of the
 * numeric codes below. Progress, resume and abort events come back through the ftpHandler
 * callbacks, which read the receiver and current-file label that onHandleIntent stores in fields,
 * and error text goes to a main-thread Handler for a toast.
 */
package cn.mellerex.common.library.ftpupload;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.os.ResultReceiver;
import android.text.TextUtils;
import android.util.Log;
import android.widget.Toast;

import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.BasicOKHttpUtils;

import java.io.File;
import java.io.IOException;
import java.net.SocketTimeoutException;
import java.util.List;

public class FTPService extends IntentService
{  
	
	private static final String TAG = "FTPService";
	/**
	 * Defaults only; onHandleIntent overwrites these static fields from the ftpParameter extra on
	 * every intent, so they hold the latest job's login.
	 */
	private static String SERVER = "203.0.113.10";
	private static String REMOTENAME = "/";  
	private static String USERNAME = "FTP_USER_PLACEHOLDER";  
	private static String PASSWORD = "FTP_PASSWORD_PLACEHOLDER"; 
	
	/**
	 * Result codes sent through ResultReceiver.send; the receiver tells stages apart by these
	 * values alone, so they must stay distinct.
	 */
	public static final int FTPConnecting = 100;
	public static final int FTPConnected = 101;
	public static final int FTPConnectFailed = 102;	
	public static final int FTPBegin = 103;
	public static final int FTPResume = 104;
	public static final int FTPTransfered = 105;
	public static final int FTPFinished = 106;
	public static final int FTPNotifySucceed = 107;
	public static final int FTPNotifyFailed = 108;
	public static final int FTPCompletSucceed = 109;
	public static final int FTPCompletFailed = 110;
	public static final int FTPUploadFailed = 111;
	public static final int FTPUploadAborted = 112;
	private int progress = 0; 
	private long fileSize = 0;
	/**
	 * Set from each intent and read by the ftpHandler callbacks, which is how progress events
	 * reach the caller of the current job.
	 */
	private ResultReceiver receiver;  
	private boolean isSuccess = false;
	
	/**
	 * Position label of the file being uploaded, reused by the progress and resume callbacks so
	 * their events name the same file as FTPBegin.
	 */
	private String currentFile;
	
	/**
	 * Built once per service instance with ftpHandler and kept across intents; the connect, upload
	 * and close calls below are static on FTPActionApache.
	 */
	public FTPActionApache ftpApache = null;  
	
	HttpClient myClient = new HttpClient(this);
	
	public FTPService()
	{  	
		super("FTPService");  
	}  
	
	@Override
	public int onStartCommand(Intent intent, int flags, int startId)
	{
		// Stores the start id in the intent so the worker thread can pass it to stopSelf once this
		// job is done.
		intent.putExtra("startId", startId);
		return super.onStartCommand(intent, flags, startId);
	}
	

	///<summary>
	///执行FTP上传
	///</summary>
	@Override
	protected void onHandleIntent(Intent intent) 
	{  
		
		//获取结果回调
		receiver = intent.getParcelableExtra("receiver");  		
		
		//创建FTP执行对象
		if(ftpApache==null)
		{
			ftpApache =new FTPActionApache(ftpHandler);
		}		
				
		// One Bundle is reused for the sends and is cleared before most of them, so keys from an
		// earlier stage are dropped.
		Bundle rb=new Bundle();  			
		//获取dto对象参数
		Bundle bundle = intent.getExtras();
		// The intent must carry the FTPList under "parcel", the "ftpParameter" extra and the
		// "receiver" extra; they are read without null checks, so each is required.
		FTPList ftpList = bundle.getParcelable("parcel"); 		
		List<FTPItem> arrList = ftpList.getArrList();
		
		//获取ftp链接信息并赋值
		FTPParameter ftpParameter = intent.getParcelableExtra("ftpParameter");
		SERVER = ftpParameter.FTPServer;
		USERNAME = ftpParameter.UserName;
		PASSWORD = ftpParameter.PassWord;
		
		//定义错误信息
		String errorMsg = "";
		
		
		rb.clear();  
		//FTP启动连接中
		receiver.send(FTPConnecting, rb); //连接中提示

		//连接FTP服务器
		int ftpResult = FTPActionApache.ConnectServer(SERVER, USERNAME, PASSWORD);
        
		Log.d("equick", SERVER+USERNAME);
		// A result of 0 means connected; any other value skips every file and reports
		// FTPUploadFailed.
		if(ftpResult==0)//连接成功
		{
			//FTP服务器连接成功
			rb.clear();  
			rb.putString("ret", "FTP服务器连接成功！"); 
			receiver.send(FTPConnected, rb); 
			
			
			//获得文件数量
			int size = arrList.size();
			
			//遍历上传集合
			for (int index = 0; index < size; ++index)
			{
				//初始化上传状态
				isSuccess = false;
				
				FTPItem item = arrList.get(index);
				String fileName = item.getFileName();
				
				// Items with an empty file name are skipped without an error, though they still
				// count in the position label; with three items and the second empty, the third is
				// labeled 3 of 3.
				if(!TextUtils.isEmpty(fileName))//指定上传
				{
					String serverPath = item.getRemoteFolder();
					String httpCall = item.getHttpCall();
					
					File file = new File(fileName);
					Log.d("equick", "fileName:"+fileName);
					
					//记录文件大小与序号
					fileSize = file.length();
					currentFile = "第" + (index+1) + "/" + size +"个文件";
					
					rb.clear();  
					rb.putLong("size", fileSize);
					rb.putString("Index", currentFile);
					//上传开始
					receiver.send(FTPBegin, rb);
				
					// 0 means the file was stored; any other result adds a line to errorMsg and
					// the loop moves on to the next item.
					ftpResult = FTPActionApache.UploadAction((serverPath), file.getName(), file.getAbsolutePath());
										
					if(ftpResult==0)//上传成功
					{
						rb.clear();  
						//上传完成
						receiver.send(FTPFinished, rb); 
						//调用应用服务器通知接口，并判断服务器返回值
						if(!TextUtils.isEmpty(httpCall))
						{
						
						// The notify call runs only after a good upload; its reply is matched in a
						// fixed order, and a failed or unclear reply adds to errorMsg without
						// undoing the upload.
						try
						{
							String result = BasicOKHttpUtils.getInstance().okHttp_Get(null, httpCall);
							
							String startTag = "<success>";
							String endTag = "</success>";
							String startTag2 = "<error>";
							String endTag2 = "</error>";
							String statuTag = "SUCCESS";
							String statuTag2 = "SUCCESS";
							String statuTag3 = "FAIL";
							if(TextUtils.isEmpty(result))
							{
								//没有成功的返回信息
								errorMsg += "上传成功，应用服务器无返回信息！\r\n";
								//处理异常
								rb.clear();  
								rb.putString("fail", "上传成功，应用服务器无返回信息！"); 
								receiver.send(FTPNotifyFailed, rb); //异常操作
							}
							else if(result.contains(startTag))
							{
								// Takes the text between the first success tags: for
								// "<success>ok</success>" pr is 9, last is 11 and ret is "ok",
								// which is sent with the item index.
								int pr = result.indexOf(startTag)+startTag.length();
								int last = result.indexOf(endTag);
								String ret = result.substring(pr, last);
								
								rb.clear();  
								rb.putString("ret", ret); 
								rb.putInt("index", index); 
								receiver.send(FTPNotifySucceed, rb); 
							}
							else if(result.contains(statuTag) || result.contains(statuTag2.toLowerCase()))
							{
								
								// Reached for a bare SUCCESS or success marker; this check follows
								// the tagged one because "<success>" also contains "success", and
								// it precedes the FAIL check, so a reply holding both words counts
								// as success.
								rb.clear();  
								receiver.send(FTPNotifySucceed, rb); 
							}
							else if(result.contains(startTag2))
							{
								int pr = result.indexOf(startTag2)+startTag2.length();
								int last = result.indexOf(endTag2);
								String ret = result.substring(pr, last);
								
								//服务器返回错误信息
								errorMsg += "上传成功，应用服务器返回错误信息！\r\n";
								//处理异常
								rb.clear();  
								rb.putString("fail", "上传成功，应用服务器返回错误信息！"); 
								receiver.send(FTPNotifyFailed, rb); //异常操作

							}
							else if(result.contains(statuTag3))
							{
								//服务器返回错误信息
								errorMsg += "上传成功，应用服务器返回错误信息！\r\n";
								//处理异常
								rb.clear();  
								rb.putString("fail", "上传成功，应用服务器返回错误信息！"); 
								receiver.send(FTPNotifyFailed, rb); //异常操作
							}
							else
							{
								//没有成功的返回信息
								errorMsg += "上传成功，应用服务器无返回信息！\r\n";
								//处理异常
								rb.clear();  
								rb.putString("fail", "上传成功，应用服务器无返回信息！"); 
								receiver.send(FTPNotifyFailed, rb); //异常操作
							}

						}
						catch (SocketTimeoutException e)
						{
							// A timeout and other I/O errors are reported the same way as an empty
							// reply.
							e.printStackTrace();

							//没有成功的返回信息
							errorMsg += "上传成功，应用服务器无返回信息！\r\n";
							//处理异常
							rb.clear();  
							rb.putString("fail", "上传成功，应用服务器无返回信息！"); 
							receiver.send(FTPNotifyFailed, rb); //异常操作
						}
						catch (IOException e)
						{
							e.printStackTrace();

							//没有成功的返回信息
							errorMsg += "上传成功，应用服务器无返回信息！\r\n";
							//处理异常
							rb.clear();  
							rb.putString("fail", "上传成功，应用服务器无返回信息！"); 
							receiver.send(FTPNotifyFailed, rb); //异常操作
						}	
						
						}
						
					}	
					else
					{
						//上传失败信息
						errorMsg += "第" + (index+1) + "/" + size + "个文件上传失败\r\n";
						//处理异常
						rb.clear();  
						rb.putString("fail", "FTP上传失败！"); 
						receiver.send(FTPUploadFailed, rb); //异常操作
					}
				}
				
				
			}
			
			// errorMsg collects one line per failed upload or failed notify, so any single failure
			// makes the final code FTPCompletFailed with all lines joined.
			if(!TextUtils.isEmpty(errorMsg))
			{
				//存在失败项，通知失败信息
				rb.clear();  
				rb.putString("fail", errorMsg); 
				receiver.send(FTPCompletFailed, rb); //异常操作
			}
			else
			{
				receiver.send(FTPCompletSucceed, rb); 
			}					

			//FTP操作关闭
			FTPActionApache.CloseServer();
			// Stopping with this intent's start id leaves the intents queued behind this one to run.
			stopSelf(intent.getIntExtra("startId", -1));
			
		}
		else
		{
			// Connection failure: nothing is uploaded and neither FTPCompletSucceed nor
			// FTPCompletFailed is sent.
			rb.clear();  
			rb.putString("fail", "FTP服务器连接失败！"); 
			receiver.send(FTPUploadFailed, rb); //异常操作
           
			//FTP操作关闭
			FTPActionApache.CloseServer();						
			stopSelf(intent.getIntExtra("startId", -1));
		}

	}  
	  
	@Override
	public void onDestroy() 
	{  
		super.onDestroy();
	}

	/**
	 * FTP回调动作处理
	 */		
	private FTPActionHandler ftpHandler = new FTPActionHandler() 
	{
		@Override
		public void onFTPBegin() 
		{

		}
	
		@Override
		public void onFTPConnected() 
		{

		}
		
		@Override
		public void onFTPConnectFailed(int errorCode) 
		{

		}		
		
		@Override
		public void onFTPError(String action, Exception e) 
		{
			// Falls back to toString when the exception has no message, then sends what 1 to the
			// main-thread handler, since a toast needs a thread with a looper.
			String error = e.getMessage();
			if(TextUtils.isEmpty(error))
			{
				error = e.toString();
			}

			//交给主线程提示错误
			Message msg = new Message(); 
			msg.what=1; 
			msg.obj=action+"异常发生："+ error;
			handler.sendMessage(msg); 
		}
	
		@Override
		public void onFTPFinished() 
		{
 
		}
		
		@Override
		public void onFTPTransfered(int progress) 
		{ 
			//上传进度通知
			if(receiver!=null)    
			{
				Bundle rb= new Bundle();
				rb.putString("Index", currentFile);
				// The progress value is sent under the key "Progess", spelled as the receiver must
				// read it, together with the current file label.
				rb.putInt("Progess", progress);
				receiver.send(FTPTransfered, rb);  
			}
		}
		
		
		@Override
		public void onFTPUploadFailed() 
		{

		}
		
		@Override
		public void onFTPUploadAborted() 
		{
			if(receiver!=null)    
			{
				// Abort sends an empty bundle, with no file label or size.
				Bundle rb= new Bundle();
				//上传中断通知
				receiver.send(FTPUploadAborted, rb);
			}
		}
		@Override
		public void onFTPResume(long resumeSize)
		{
			if(receiver!=null)    
			{
				Bundle rb= new Bundle();
				// Reports resumeSize under "size" with the file label, the same keys FTPBegin uses
				// for the full file size.
				rb.putString("Index", currentFile);
				rb.putLong("size", resumeSize);
				//需要继续读取的进度
				receiver.send(FTPResume, rb);
			}
		}
	};

	/**
	 * Created with the no-argument constructor while the service object is built on the main
	 * thread, so it binds to the main looper and shows the toast there; only what 1 is handled.
	 */
	Handler handler = new Handler()
	{
		@Override
		public void handleMessage(Message msg) 
		{	
			switch (msg.what)
			{
				case 1:
				{
					String errorMsg = (String)(msg.obj);
					Toast.makeText(FTPService.this.getApplicationContext(), errorMsg, Toast.LENGTH_SHORT).show();
					break;
				}
			}
		}
		
	};
}
