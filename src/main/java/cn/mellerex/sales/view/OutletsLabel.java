/*
 * Lets the user locate a sales outlet, take up to five photos and submit a labelling request for
 * it, then uploads the photos by FTP. Coordinates come either from BaiduMyLocation through
 * gotLocation, after which TaskService turns them into an address in onReceiveResult, or from
 * PerimeterActivity through onActivityResult. Submitting sends an HTTP GET; photo names found in
 * the reply drive moveFile, which renames each photo and queues an FTPItem in list for FTPService.
 * Photo paths live in the static Constant.photoList. Background results reach the UI only through
 * messages posted to mHandler.
 */
package cn.mellerex.sales.view;

import android.content.Intent;
import android.graphics.Bitmap;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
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
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.sales.util.TaskResultReceiver;
import cn.mellerex.sales.util.TaskService;
import cn.mellerex.waiqin.android.workassistcommon.activity.PerimeterActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;

import java.io.File;
import java.io.IOException;
import java.net.URLEncoder;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.List;

 /**
  * 网点标注
  * 
  */
public class OutletsLabel extends BasePhotoActivity implements BaiduMyLocation.LocationResult, TaskResultReceiver.Receiver {
    private Button      btnCommit;
    private Gallery     lvphoto;
    private FTPList     list               = new FTPList();
    private List<Bitmap> bitmapList         = new ArrayList<Bitmap>();
    private ImageAdapter imageAdapter ;
    /**
     * Coordinates are kept as strings; "0.0" means no fix yet, and the map button checks for it
     * before opening PerimeterActivity.
     */
    private String      longitude          = "0.0";                                   // 经度
    private String      latitude          = "0.0";                                   // 纬度
    BaiduMyLocation        myLocation         = new BaiduMyLocation();
    private TextView    tvlocation;
    private Button      btn_location;
    private ImageView ibvRight;
    private String outletsid;
    private Button      btnaddphoto;

    /**
     * Message codes for mHandler; the upload and result codes 3, 600, 601, 605 and 700 are used as
     * plain literals instead.
     */
    private final int LOCATING=30;
    private final int LOCATE_FAILED=31;
    private final int GET_LOCATION_SUCCESS=32;
    private final int TRANCE=33;

    /**
     * Delivers TaskService replies to onReceiveResult.
     */
    private TaskResultReceiver mTaskReceiver;
    /**
     * Delivers FTPService replies to the same onReceiveResult, since both receivers are bound to
     * this activity.
     */
    private FTPResultReceiver ftpReceiver;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_outletslabel);
        tvlocation = (TextView) findViewById(R.id.tvlocation);
        btn_location = (Button) this.findViewById(R.id.btn_location);
        btn_location.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The fix arrives later in gotLocation; LOCATING shows "定位中..." at once, which
                // also blocks committing until the fix is resolved.
                myLocation.getLocation(OutletsLabel.this, OutletsLabel.this);
                SendHandlerMessage(LOCATING);
            }
        });
        ibvRight = (ImageView) findViewById(R.id.ibvRight);
        ibvRight.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Requires a real longitude and a non-empty locMsg, so the address lookup after a
                // fix, or an earlier pick, must have finished.
                if (!longitude.equals("0.0") && !locMsg.equals("")) {
                    Intent intent = new Intent(OutletsLabel.this, PerimeterActivity.class);
                    intent.putExtra("latitude", latitude);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("address", locMsg);
                    intent.putExtra("type", "1");
                    // Request code 1 is the only one onActivityResult reacts to.
                    startActivityForResult(intent, 1);
                } else {
                    ToastUtils.showMsgShort(OutletsLabel.this, "请进行定位");
                }
            }
        });
        btnaddphoto = (Button) findViewById(R.id.btnaddphoto);
        btnaddphoto.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                
                // The button refuses at exactly five, so the list never grows past five through
                // this path.
                if(Constant.photoList.size() == 5){
                    ToastUtils.showMsgShort(OutletsLabel.this, "已经有5张照片了，请先上传再添加");
                }else{
                    // 调用系统相机照相
                    String msg = doCameraAction(Constant.PicTempFileDir, "6_" + new Date().getTime() + ".jpg", Constant.PicFileDir);
                    DebugLog.d("图片名称msg=" + msg);
                    if (!TextUtils.isEmpty(msg)) {
                        ToastUtils.showMsgShort(OutletsLabel.this, msg);
                    }
                }
            }
        });
        lvphoto = (Gallery) findViewById(R.id.lvphoto);
        lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                // arg2 is the tapped position, which indexes Constant.photoList because the
                // adapter is built on that same list.
                File file = new File(Constant.photoList.get(arg2));
                startActivity(FileOpener.getFileIntent(file));
            }

        });

        btnCommit = (Button) findViewById(R.id.btnCommit);
        btnCommit.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                commitCustomerlabel();
            }
        });

        // Constant.photoList is static and survives other screens, so it is emptied here to drop
        // photos left from earlier use.
        if (Constant.photoList != null) {
            Constant.photoList.clear();
        }
        if (bitmapList != null) {
            bitmapList.clear();
        }

        ftpReceiver = new FTPResultReceiver(new Handler());
        ftpReceiver.setReceiver(this);
        
        // The adapter holds the shared list object itself, so notifyPhotoCaptured only has to
        // signal a change for new photos to appear.
        imageAdapter = new ImageAdapter(OutletsLabel.this, Constant.photoList,lvphoto,"1","18");
        lvphoto.setAdapter(imageAdapter);
        
        // outletsid is passed straight into the submit URL.
        outletsid = getIntent().getStringExtra("outletsid");

        mTaskReceiver = new TaskResultReceiver(new Handler());
        mTaskReceiver.setReceiver(this);
    }
    
    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // 处理从位置采集界面返回的数据
        if (requestCode == 1 && resultCode == RESULT_OK) {
            if (data != null) {
                Bundle bundle = data.getExtras();
                String locationName = bundle.getString("locationName");
                String lon = bundle.getString("longitude");
                String lat = bundle.getString("latitude");
                if (locationName != null && !locationName.equals("")) {
                    tvlocation.setText(locationName);
                    locMsg = locationName;
                    longitude = lon;
                    latitude = lat;
                }
            }
        }
    }

    /**
     * Checks the location label first: empty text or the "定位中..." placeholder blocks sending; any
     * other text lets the request go.
     */
    private void commitCustomerlabel() {
        String location = tvlocation.getText().toString();
        if (location.length() == 0) {
            ToastUtils.showMsgShort(OutletsLabel.this, "请进行定位");
        } else {
            if (location.equals("定位中...")) {
                ToastUtils.showMsgShort(OutletsLabel.this, "正在定位，此时不能提交数据");
            } else {
                String encodedLocMsg = "";
                try {
                    // If encoding throws, the address is sent as an empty string.
                    encodedLocMsg = URLEncoder.encode(locMsg, "UTF-8");
                } catch (Exception e) {
                }
                ProgressDialogTools.create(OutletsLabel.this, "正在提交标注信息");
                ProgressDialogTools.show();
                // Argument order must match the placeholders in Constant.LABELSHOP_URL: session
                // id, longitude, latitude, encoded address, photo count, whether any photo exists,
                // outlet id.
                String url = String.format(Constant.LABELSHOP_URL, LoginInfo.getSessionId(OutletsLabel.this), longitude, latitude, encodedLocMsg, Constant.photoList.size(),
                        Constant.photoList.size() != 0, outletsid);
                DebugLog.d("网点标注url=" + url);
                HttpClient httpClient = new HttpClient(OutletsLabel.this);
                httpClient.get(url, new HttpClient.HttpListener() {
                    @Override
                    public void onHttpResult(HttpClient.HttpResultCode resultCode, String result) {
                        DebugLog.d("网点标注result=" + result);
                        // The outcome is posted to mHandler, so toasts, finishing and starting FTP
                        // happen on the handler's thread rather than inside the callback.
                        Message msg = new Message();
                        try {
                            switch (resultCode) {
                                case SUCESS:
                                    String keyword = "<photoNames>";
                                    if (result.contains(keyword)) {
                                        // Takes the text between the tags. Without a closing tag,
                                        // indexOf returns -1, substring throws, and the catch
                                        // turns it into 605.
                                        String filename = result.substring(result.indexOf(keyword) + keyword.length(), result.indexOf("</photoNames>"));
                                        if (filename != null && !filename.equals("")) {
                                            if (filename.contains("|")) {
                                                // Names are pipe-separated and matched to photos by
                                                // position, so "a_1|b_2" renames photo 0 after "a_1"
                                                // and photo 1 after "b_2". Fewer names than photos
                                                // throws and ends in 605.
                                                String[] filenames = filename.split("\\|");
                                                for(int i = 0;i<Constant.photoList.size();i++){
                                                    moveFile(Constant.photoList.get(i), filenames[i]);
                                                }
                                            } else {
                                                // A single name without a pipe is applied only to
                                                // the first photo.
                                                moveFile(Constant.photoList.get(0), filename);
                                            }
                                            // 700 starts the FTP upload of the queued items; 600
                                            // means the label was saved with nothing to upload.
                                            msg.what = 700;
                                        } else {
                                            msg.what = 600;
                                        }
                                    } else {
                                        msg.what = 600;
                                    }
                                    break;
                                case FAILED:
                                    msg.obj = result;
                                    // The server's failure text is passed on to be shown as a
                                    // toast.
                                    msg.what = 601;
                                    break;
                            }
                        } catch (Exception e) {
                            msg.what = 605;
                        } finally {
                            ProgressDialogTools.stop();
                            mHandler.sendMessage(msg);
                        }
                    }
                });
            }
        }
    }

    // 按服务器返回的名称重命名照片，并加入FTP上传列表
    private void moveFile(String oldPath, String newName) {
        File file = new File(oldPath);
        if (file.exists()) {
            String[] names = newName.split("_", 2);
            File fileNew = new File(Constant.PicFileDir + names[1] + ".jpg");
            // A name that resolves outside the picture directory, for example through "../", is
            // skipped, and no FTP item is queued for it.
            if (!isInPicFileDir(fileNew)) {
                return;
            }
            file.renameTo(fileNew);
            SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
            // Uploads go under a folder named by the current day in the form
            // /snapshot/yyyy-MM-dd/.
            String remoteFolder = "/snapshot/" + sdf.format(new Date()) + "/";
            String filename = fileNew.getName();
            try {
                filename = URLEncoder.encode(filename, "utf-8");
            } catch (Exception e) {
                e.printStackTrace();
            }
            // URLEncoder writes spaces as '+', so "a b.jpg" becomes "a+b.jpg" and then "a%20b.jpg"
            // here.
            filename = filename.replaceAll("\\+", "%20");
            // Fills Constant.FTP_URL with the name prefix, the fixed type "18", the encoded file
            // name and the file size in bytes.
            String url = String.format(Constant.FTP_URL, names[0], "18", filename, fileNew.length());
            DebugLog.d("网点标注图片url=" + url);
            FTPItem fiItem = new FTPItem(remoteFolder, fileNew.getPath(), url);
            // Items build up in list until message 700 passes the whole list to FTPService.
            list.getArrList().add(fiItem);
        }
    }

    // 判断文件是否位于图片目录之内
    private boolean isInPicFileDir(File file) {
        try {
            String base = new File(Constant.PicFileDir).getCanonicalPath();
            if (!base.endsWith(File.separator)) {
                base = base + File.separator;
            }
            return file.getCanonicalPath().startsWith(base);
        } catch (IOException e) {
            return false;
        }
    }

    @Override
    public void gotLocation(TimingLocationMsg tmsg) {
        if (tmsg != null) {
            // A longitude of exactly 0 counts as a failed fix.
            if (tmsg.getLongitude() != 0) {
                longitude = "" + tmsg.getLongitude();
                latitude = "" + tmsg.getLatitude();
                SendHandlerMessage(GET_LOCATION_SUCCESS);
            } else {
                SendHandlerMessage(LOCATE_FAILED);
            }
        } else {
            SendHandlerMessage(LOCATE_FAILED);
        }
    }

    /**
     * Every UI change goes through mHandler, whichever thread calls this.
     */
    private void SendHandlerMessage(int messageNum) {
        Message msg = new Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }

    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            Intent intent = null;
            switch (msg.what) {
                case LOCATING:
                    tvlocation.setText("定位中...");
                    break;
                case LOCATE_FAILED:
                    tvlocation.setText("定位失败");
                    break;
                case GET_LOCATION_SUCCESS:
                    // Asks TaskService (action 3) for the address of the fix; the reply comes back
                    // through mTaskReceiver as result code 1 or 2.
                    intent = new Intent(OutletsLabel.this, TaskService.class);
                    intent.putExtra("receiver", mTaskReceiver);
                    intent.putExtra("action", 3);
                    intent.putExtra("longitude", longitude);
                    intent.putExtra("latitude", latitude);
                    startService(intent);
                    break;
                case TRANCE:
                    // Shows the address from the lookup, or "定位失败" if the reply held no address.
                    if (locMsg == null || locMsg.equals("")) {
                        tvlocation.setText("定位失败");
                    } else {
                        tvlocation.setText(locMsg);
                    }
                    break;
                // Label saved but photo upload failed; the screen still reports RESULT_OK and
                // closes.
                case 3:
                    ToastUtils.showMsgShort(OutletsLabel.this,"信息上传成功，但图片上传失败");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 600:
                    ToastUtils.showMsgShort(OutletsLabel.this,"网点标注成功");
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 601:
                    ToastUtils.showMsgShort(OutletsLabel.this,(String) msg.obj);
                    // Even a server-reported failure finishes with RESULT_OK.
                    setResult(RESULT_OK);
                    finish();
                    break;
                case 700:
                    FTPParameter ftpParameter = new FTPParameter(Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword);
                    intent = new Intent(OutletsLabel.this, FTPService.class);
                    intent.putExtra("parcel", list);
                    intent.putExtra("receiver", ftpReceiver);
                    intent.putExtra("ftpParameter", ftpParameter);
                    startService(intent);
                    // The screen stays open after starting the upload; result codes 109 or 110
                    // later lead to 600 or 3, which close it.
                    showDialog();
                    break;
                // Any exception while handling the reply shows a generic tip and leaves the screen
                // open, so the user can retry.
                case 605:
                    String tipMsg = OutletsLabel.this.getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(OutletsLabel.this,tipMsg);
                    break;
            }

        }

    };
    /**
     * Holds the address from the lookup or from PerimeterActivity; it is URL-encoded into the
     * submit request.
     */
    private String      locMsg             = "";

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        super.onReceiveResult(resultCode, resultData);
        Message msgs = new Message();
        switch (resultCode) {
            case 1:
                String result = resultData.getString("info");
                String keyword = "<result>";
                if (result.contains(keyword)) {
                    // locMsg keeps its old value if the reply has no result tag, and TRANCE then
                    // shows whatever it still holds.
                    locMsg = result.substring(result.indexOf(keyword) + keyword.length(), result.indexOf("</result>"));
                }
                SendHandlerMessage(TRANCE);
                break;
            case 2:
                SendHandlerMessage(LOCATE_FAILED);
                break;
            case 109:
                msgs.what = 600;
                mHandler.sendMessage(msgs);
                break;
            case 110:
                msgs.what = 3;
                mHandler.sendMessage(msgs);
                break;
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Empties the static photo list so the next screen using Constant.photoList starts without
        // these paths.
        getPhotoList().clear();
        bitmapList.clear();
    }
    
    @Override
    public List<String> getPhotoList() {
        // Returns the static list itself, so photos the base class adds there are also seen by the
        // adapter and by commitCustomerlabel.
        return Constant.photoList;
    }

    @Override
    public List<Bitmap> getThumbnailsList(){
        return bitmapList;
    }
    
    @Override
    public void uploadFinish() {
    }

    @Override
    public void notifyPhotoCaptured() {
        // Called after a capture so the gallery redraws from the updated shared list.
        imageAdapter.notifyDataSetChanged();
    }

    @Override
    public void onPause() {
        // Reports the screen leaving the foreground to analytics before the base class pauses.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        // Reports the screen returning to the foreground to analytics before the base class
        // resumes.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }
}
