/*
 * Runs as a foreground service that takes one batch of files per start intent, fetches an upload
 * token on a worker thread, uploads each file through the shared upload manager, then sends one
 * receipt call for the batch. Every step reports back through mHandler, which tallies the
 * uploading, uploaded and returned flags of the batch's files. Once no file is still uploading,
 * the handler sends the receipt, calls deleteCache (flag 1 to UploadCacheService) or calls
 * updateFile (flag 2). fileItemListList holds the batches in flight, and the service stops itself
 * when it empties. A connectivity receiver hands every in-flight batch back to UploadCacheService
 * when the network drops.
 */
package cn.mellerex.common.library.service;

import android.app.Notification;
import android.app.PendingIntent;
import android.app.Service;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.support.v4.app.NotificationCompat;
import android.util.Log;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.InitEvn;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.FileUploadUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;

import com.qiniu.android.http.ResponseInfo;
import com.qiniu.android.storage.UpCompletionHandler;
import com.qiniu.android.storage.UpProgressHandler;
import com.qiniu.android.storage.UploadManager;
import com.qiniu.android.storage.UploadOptions;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Set;

import org.json.JSONObject;

/**
 * 文件上传服务
 */
public class QiLiuHttpUploadFileService extends Service {

    private static String TAG = "QiLiuHttpUploadFileService";
    /**
     * Posted by getToken and getCutToken when the token request throws; the handler then returns
     * the batch to the cache if none of its files is still uploading.
     */
    private static final int newVersionMsg = 0;
    //上传七牛成功
    private static final int QINIURETURN_RECEIPT = 1;
    //上传回执成功
    private static final int RETURN_RECEIPT = 2;
    //更新文件（没有网络的时候把文件更新到数据库）
    private static final int UPDATE_FILE = 3;
    //获取token成功
    private static final int TOKEN_RECEIPT = 4;
    //没有网络异常
    private static final int NETWORK = 5;
    //上传七牛完成
    private static final int COMPLETE = 6;

    private Context mContext;
    private ICommonBiz iCommonBiz;
    private PendingIntent pendingintent; //创建Notification时需要用到的PendingIntent
    private NotificationCompat.Builder mBuilder;
    int notifyId = 100;
    private Notification notification;
    /**
     * Shared instance from FileUploadUtils; every file of every batch is uploaded through it.
     */
    private UploadManager uploadManager;
    //当前正在上传的集合
    private List<FileItemList> fileItemListList;

    //是否需要裁剪
    private boolean isCutToken = false;
    /**
     * 消息LISTENER
     */
    private Handler mHandler = new Handler() {
        // The Handler is created with no Looper argument, so it uses the looper of the thread that
        // builds the service, and all branches run there while token and receipt calls run on
        // their own threads.
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case RETURN_RECEIPT://上传回执
                    // return_receipt puts only fileItemList into the bundle, so curfileInfo1 is
                    // null for the messages it sends, and the null checks skip the per-file flag
                    // reset and logs.
                    Bundle b1 = (Bundle) msg.obj;
                    FileItemInfo curfileInfo1 = (FileItemInfo) b1.get("fileInfo");
                    if (curfileInfo1 != null) {
                        curfileInfo1.setUploading(false);
                    }
                    FileItemList fileItemList1 = (FileItemList) b1.get("fileItemList");
                    switch (msg.arg1) {
                        case 1000:
                            if (curfileInfo1 != null) {
                                Log.e(TAG, "发送成功" + curfileInfo1.toString());
                            }
                            break;
                        default:
                            if (curfileInfo1 != null) {
                                Log.e(TAG, "发送失败" + curfileInfo1.toString());
                            }
                            break;
                    }
                    // isloading1 turns true if any file is mid-upload, and hasUpload1 and
                    // isReturn1 stay true only if every file is uploaded and returned; with an
                    // empty file set all three keep their start values and the batch counts as
                    // sent.
                    boolean isloading1 = false;
                    boolean hasUpload1 = true;
                    boolean isReturn1 = true;
                    for (FileItemInfo fileInfo : fileItemList1.getTicketFile()) {
                        Log.e(TAG, "mHandler.RETURN_RECEIPT.for.fileInfo=" + fileInfo.toString());
                        if (fileInfo.isUploading()) {
                            isloading1 = true;
                        }
                        if (!fileInfo.isUploadFile()) {
                            hasUpload1 = false;
                        }
                        if (!fileInfo.isReturn()) {
                            isReturn1 = false;
                        }
                    }
                    // While a file is still uploading nothing is decided, and the last message to
                    // arrive settles the batch. Example: three files and a receipt call that
                    // failed leave isReturn1 false, so the batch goes back through updateFile
                    // instead of deleteCache.
                    if (!isloading1) {
                        if (hasUpload1 && isReturn1) {
                            Log.e(TAG, fileItemList1.getCacheId() + "发送成功==>" + fileItemList1.toString());
                            deleteCache(fileItemList1);
                        } else {
                            Log.e(TAG, fileItemList1.getCacheId() + "发送失败" + "==>" + fileItemList1.toString());
                            updateFile(fileItemList1);
                        }
                    }
                    break;
                // Sent when fetching a token fails. The batch is handed back to the cache only if
                // none of its files is still uploading.
                case newVersionMsg:
                    Log.e(TAG, "newVersionMsg");
                    Bundle bundle = (Bundle) msg.obj;
                    if (bundle != null) {
                        FileItemList fiList = (FileItemList) bundle.getSerializable("fileItemList");
                        boolean uploading = false;
                        for (FileItemInfo fi : fiList.getTicketFile()) {
                            if (fi.isUploading()) {
                                uploading = true;
                            }
                        }
                        if (!uploading) {
                            Log.e(TAG, "newVersionMsg.updateFile");
                            updateFile(fiList);
                        }
                    }
                    break;
                case TOKEN_RECEIPT:
                    // msg.obj here is the batch itself, with the token already stored by
                    // setUrlFileString, which uploadFile reads back.
                    FileItemList fiList = (FileItemList) msg.obj;
                    upload(fiList);
                    break;
                case NETWORK:
                    Log.e(TAG, "NETWORK_EXCEPTION");
                    // A copy is iterated because updateFile removes each batch from
                    // fileItemListList, and removing from the ArrayList being iterated would throw
                    // ConcurrentModificationException.
                    List<FileItemList> list = new ArrayList<FileItemList>();
                    list.addAll(fileItemListList);
                    for (FileItemList fiList1 : list) {
                        updateFile(fiList1);
                    }
                    break;
                case COMPLETE:
                    // Posted once per file, by uploadFile's completion callback or directly by
                    // upload for files already uploaded or missing on disk; arg1 1000 marks the
                    // file uploaded, and any other value clears that flag.
                    Bundle b = (Bundle) msg.obj;
                    FileItemInfo curfileInfo = (FileItemInfo) b.get("fileInfo");
                    if (curfileInfo != null) {
                        curfileInfo.setUploading(false);
                    }
                    FileItemList fileItemList = (FileItemList) b.get("fileItemList");
                    switch (msg.arg1) {
                        case 1000:
                            if (curfileInfo != null) {
                                curfileInfo.setUploadFile(true);
                                Log.e(TAG, "发送成功" + curfileInfo.toString());
                            }
                            break;
                        default:
                            if (curfileInfo != null) {
                                curfileInfo.setUploadFile(false);
                                Log.e(TAG, "发送失败" + curfileInfo.toString());
                            }
                            break;
                    }
                    boolean isloading = false;
                    boolean hasUpload = true;
                    boolean isReturn = true;
                    for (FileItemInfo fileInfo : fileItemList.getTicketFile()) {
                        Log.e(TAG, "mHandler.COMPLETE.for.fileInfo=" + fileInfo.toString());
                        if (fileInfo.isUploading()) {
                            isloading = true;
                        }
                        if (!fileInfo.isUploadFile()) {
                            hasUpload = false;
                        }
                        if (!fileInfo.isReturn()) {
                            isReturn = false;
                        }
                    }
                    // Three outcomes once nothing is uploading. All uploaded but some receipt
                    // missing sends the receipt; any failed upload sends the batch back to the
                    // cache; all uploaded and returned deletes the cache. Example: two files, one
                    // answered 200 and one with another status, give hasUpload false, so
                    // updateFile runs.
                    if (!isloading) {
                        if (hasUpload && !isReturn) {
                            return_receipt(fileItemList);
                        } else if (!hasUpload) {
                            Log.e(TAG, fileItemList.getCacheId() + "发送失败" + "==>" + fileItemList.toString());
                            updateFile(fileItemList);
                        } else {
                            Log.e(TAG, fileItemList.getCacheId() + "发送成功==>" + fileItemList.toString());
                            deleteCache(fileItemList);
                        }
                    }
                    break;
            }
        }
    };

    @Override
    public void onCreate() {
        // Sets up the state every start command relies on: the batch list, the business object,
        // the notification builder and the connectivity receiver; the PendingIntent wraps an empty
        // Intent and becomes the notification's content intent.
        uploadManager = FileUploadUtils.getUploadManagerInstance();
        fileItemListList = new ArrayList<FileItemList>();
        mContext = this;
        iCommonBiz = new CommonBizImpl();
        pendingintent = PendingIntent.getActivity(mContext, 0, new Intent(), PendingIntent.FLAG_CANCEL_CURRENT | PendingIntent.FLAG_IMMUTABLE);
        mBuilder = new NotificationCompat.Builder(this);
        initBootReceivers();
        super.onCreate();
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        // Each start carries one batch under the extras key "parcel"; a null intent, as on a
        // sticky restart, skips all work.
        Log.e(TAG, "onStartCommand");
        if (bootReceiver == null) {
            initBootReceivers();
        }
        if (intent != null) {//上传文件发送回执
            Bundle b = intent.getExtras();
            FileItemList fiList = (FileItemList) b.getSerializable("parcel");
            // contains relies on FileItemList equality, so a batch sent again while still in
            // flight is not listed twice, though its upload is started again below.
            if (!fileItemListList.contains(fiList)) {
                fileItemListList.add(fiList);
            }
            // Every file is marked uploading before any network work, so the handler tallies treat
            // the batch as busy until a completion or a token failure clears the flags.
            for (FileItemInfo info : fiList.getTicketFile()) {
                info.setUploading(true);
            }
            long when = System.currentTimeMillis();
            Intent notificationIntent = new Intent(Intent.ACTION_MAIN).setFlags(Intent.FLAG_ACTIVITY_SINGLE_TOP);
            mBuilder
                    .setSmallIcon(R.drawable.logo_launcher)
                    .setWhen(when)
                    .setTicker(fiList.getModular() + "发送中...")
                    .setContentTitle(InitEvn.app_name)
                    .setContentText("发送中...")
                    .setContentIntent(pendingintent);
            notification = mBuilder.build();
            // Foreground id 1000 is reused for every batch; each start rebuilds the notification
            // with the batch's module name in the ticker.
            startForeground(1000, notification);

            isCutToken = b.getBoolean("isCutToken");

            // Offline, the NETWORK branch hands every in-flight batch, this one included, back to
            // the cache.
            if (!NetworkUitls.isConnected(mContext)) {
                Message msg = new Message();
                msg.what = NETWORK;
                mHandler.sendMessage(msg);
            } else {
                // Only a batch with at least one file triggers the broadcast and a token request.
                if (fiList != null && fiList.getTicketFile() != null && fiList.getTicketFile().size() != 0) {
                    // Announces on action cn.mellerex.uploadfile, with the cache and resource ids
                    // and flush set, that this cached form is being sent, before the token request
                    // starts.
                    Intent intents = new Intent();
//                定义Intnet Action
                    intents.setAction("cn.mellerex.uploadfile");
                    intents.putExtra("formCache", "true");
                    intents.putExtra("formId", fiList.getCacheId());
                    intents.putExtra("resourcesId", fiList.getResourcesId());
                    intents.putExtra("flush", true);
                    Log.e("UploadCacheService", fiList.toString());
                    sendBroadcast(intents);
                    // Resource id "52" takes getCutToken and every other value takes getToken;
                    // both store the token on the batch and post TOKEN_RECEIPT.
                    if(!"52".equals(fiList.getResourcesId())){//只有莫模版发送裁剪的通知获取裁剪token
                        getToken(fiList);
                    }else {
                        getCutToken(fiList);
                    }
                }
            }

        }
        // The inherited onStartCommand result lets the system restart the service with a null
        // intent, which the check above handles.
        return super.onStartCommand(intent, flags, startId);
    }


    /**
     * description 上传文件到七牛
     *
     */
    private void upload(FileItemList fiList) {
        // Each file either starts an upload or, if already uploaded or no longer on disk, is
        // reported complete at once with arg1 1000, so a missing file counts as sent and does not
        // hold back the batch.
        Set<FileItemInfo> fileSet = fiList.getTicketFile();
        for (FileItemInfo fi : fileSet) {
            File file = new File(fi.getFilePath());
            if (file.exists()) {
                if (fi.isUploadFile()) {
                    Message msg = new Message();
                    msg.what = COMPLETE;
                    msg.arg1 = 1000;
                    fi.setUploadFile(true);
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileInfo", fi);
                    bundle.putSerializable("fileItemList", fiList);
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);
                    continue;
                }
                // The flag is set again so the COMPLETE tally sees this file busy until its upload
                // callback clears it.
                fi.setUploading(true);
                uploadFile(fi, fiList);
            } else {
                Message msg = new Message();
                msg.what = COMPLETE;
                msg.arg1 = 1000;
                fi.setUploadFile(true);
                Bundle bundle = new Bundle();
                bundle.putSerializable("fileInfo", fi);
                bundle.putSerializable("fileItemList", fiList);
                msg.obj = bundle;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * description 上传文件到七牛
     *
     */
    private void uploadFile(final FileItemInfo fi, final FileItemList fiList) {
        // The file name serves as the storage key and the token comes from the batch, so this may
        // only run after a token fetch has stored one.
        String data = fi.getFilePath();
        String key = fi.getFileName();
        String token = fiList.getUrlFileString();
        Log.e(TAG, "data=" + data + ",key=" + key);
        uploadManager.put(data, key, token,
                new UpCompletionHandler() {
                    @Override
                    public void complete(String key, ResponseInfo info, JSONObject response) {
                        Log.d("qiniu", "key=" + key + ",info=" + info + ",response=" + response);
                        Message msg = new Message();
                        msg.what = COMPLETE;
                        // Status 200 and 614 both count as success; any other status becomes 8006,
                        // which the COMPLETE branch treats as a failed file.
                        if(info.statusCode == 200 || info.statusCode == 614){
                            msg.arg1 = 1000;
                        }else{
                            msg.arg1 = 8006;
                        }
                        Bundle bundle = new Bundle();
                        bundle.putSerializable("fileInfo", fi);
                        bundle.putSerializable("fileItemList", fiList);
                        msg.obj = bundle;
                        mHandler.sendMessage(msg);
                    }
                }, new UploadOptions(null, null, false,
                new UpProgressHandler() {
                    @Override
                    public void progress(String key, double percent) {
                        Log.e("qiniu", key + ": " + percent);
                    }
                }, null));
    }

    /**
     * description  获取token
     */
    private void getToken(final FileItemList fiList) {
        // Runs the request off the handler thread and posts exactly one message from finally:
        // TOKEN_RECEIPT with the batch on success, or newVersionMsg with the batch in a Bundle on
        // any exception.
        Log.e(TAG, "getToken");
        new Thread(new Runnable() {
            @Override
            public void run() {
                // Refreshes the static session id from LoginInfo before the request; getCutToken
                // and return_receipt do the same.
                URLs.jsessionId = LoginInfo.getSessionId(mContext);
                Message msg = new Message();
                msg.what = TOKEN_RECEIPT;
                try {
                    String currentTokenString = iCommonBiz.getToken().get("token").toString();
                    Log.e(TAG, "getToken() done");
                    fiList.setUrlFileString(currentTokenString);
                    msg.obj = fiList;
                    msg.arg1 = 1000;
                } catch (CommonException e) {
                    // Uploading flags are cleared first so the newVersionMsg branch finds an idle
                    // batch and returns it to the cache.
                    Set<FileItemInfo> fileSet = fiList.getTicketFile();
                    for (FileItemInfo fileiteminfo : fileSet) {
                        fileiteminfo.setUploading(false);
                    }
                    //重新标记上传
                    msg.what = newVersionMsg;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileItemList", fiList);
                    msg.obj = bundle;
                } catch (Exception e) {
                    e.printStackTrace();
                    Set<FileItemInfo> fileSet = fiList.getTicketFile();
                    for (FileItemInfo fileiteminfo : fileSet) {
                        fileiteminfo.setUploading(false);
                    }
                    //重新标记上传
                    msg.what = newVersionMsg;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileItemList", fiList);
                    msg.obj = bundle;
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * description  获取裁剪token
     */
    private void getCutToken(final FileItemList fiList) {
        // Same flow and messages as getToken, with the cut token request; it neither logs the
        // start nor prints stack traces.
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLs.jsessionId = LoginInfo.getSessionId(mContext);
                Message msg = new Message();
                msg.what = TOKEN_RECEIPT;
                try {
                    String currentTokenString = iCommonBiz.getCutToken().get("token").toString();
                    Log.e(TAG, "getCutToken() done");
                    fiList.setUrlFileString(currentTokenString);
                    msg.obj = fiList;
                    msg.arg1 = 1000;
                } catch (CommonException e) {
                    Set<FileItemInfo> fileSet = fiList.getTicketFile();
                    for (FileItemInfo fileiteminfo : fileSet) {
                        fileiteminfo.setUploading(false);
                    }
                    //重新标记上传
                    msg.what = newVersionMsg;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileItemList", fiList);
                    msg.obj = bundle;
                } catch (Exception e) {
                    Set<FileItemInfo> fileSet = fiList.getTicketFile();
                    for (FileItemInfo fileiteminfo : fileSet) {
                        fileiteminfo.setUploading(false);
                    }
                    //重新标记上传
                    msg.what = newVersionMsg;
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileItemList", fiList);
                    msg.obj = bundle;
                } finally {
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * description  文件返回回执(上传成功后)
     */
    private void return_receipt(final FileItemList fileItemList) {
        // Joins the names of files not yet returned with "|" and drops the trailing separator.
        // Example: a.jpg and b.jpg give "a.jpg|b.jpg"; a batch with every file returned gives an
        // empty string.
        final StringBuilder sBuilder = new StringBuilder();
        for (FileItemInfo fi : fileItemList.getTicketFile()) {
            if (!fi.isReturn()) {
                sBuilder.append(fi.getFileName());
                sBuilder.append("|");
            }
        }
        // lastIndexOf is -1 when nothing was appended, so an empty builder is left as is.
        if (sBuilder.lastIndexOf("|") >= 0) {
            sBuilder.deleteCharAt(sBuilder.lastIndexOf("|"));
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                URLs.jsessionId = LoginInfo.getSessionId(mContext);
                Message msg = new Message();
                msg.what = RETURN_RECEIPT;
                try {
                    Log.e(TAG, "return_receipt.sBuilder=" + sBuilder.toString());
                    iCommonBiz.File_return_receipt(sBuilder.toString(), fileItemList.getRecordId(), fileItemList.getResourcesId());
                    // Files are marked returned only on success, so the RETURN_RECEIPT tally
                    // deletes the cache; on failure arg1 0 leaves isReturn false and the batch is
                    // stored again.
                    for (FileItemInfo info : fileItemList.getTicketFile()) {
                        info.setReturn(true);
                    }
                    msg.arg1 = 1000;
                } catch (CommonException e) {
                    msg.arg1 = 0;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.arg1 = 0;
                } finally {
                    // Built in finally so the handler receives the batch whatever the call did.
                    Bundle bundle = new Bundle();
                    bundle.putSerializable("fileItemList", fileItemList);
                    msg.obj = bundle;
                    mHandler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * @description 刷新文件，
     */
    private void updateFile(FileItemList fiList) {
        // Removes the batch from the in-flight list and sends it to UploadCacheService with flag
        // 2; the contains check makes a repeated call for the same batch send nothing. The service
        // stops once no batch is left.
        if (fileItemListList.contains(fiList)) {
            fileItemListList.remove(fiList);
            Log.e(TAG, "updateFile");
            Intent intent = new Intent(this, UploadCacheService.class);
            intent.putExtra("fileItemList", fiList);
            intent.putExtra("flag", 2);
            startService(intent);
        }
        if (fileItemListList.size() == 0) {
            this.stopSelf();
        }
    }

    /**
     * Same steps as updateFile but with flag 1, reached only after every file was uploaded and
     * returned.
     */
    private void deleteCache(FileItemList fileItemList) {
        if (fileItemListList.contains(fileItemList)) {
            fileItemListList.remove(fileItemList);
            Log.e(TAG, "deleteCache");
            Intent intent = new Intent(this, UploadCacheService.class);
            intent.putExtra("fileItemList", fileItemList);
            intent.putExtra("flag", 1);
            startService(intent);
        }
        if (fileItemListList.size() == 0) {
            this.stopSelf();
        }
    }

    @Override
    public void onDestroy() {
        // Leaves the foreground state, removing its notification, and unregisters the connectivity
        // receiver registered in onCreate.
        notification = mBuilder.setTicker(null).build();
        stopForeground(true);
        if (bootReceiver != null) {
            unregisterReceiver(bootReceiver);
        }
        super.onDestroy();
    }

    @Override
    public IBinder onBind(Intent intent) {
        // Binding is not offered; work arrives only through start intents.
        return null;
    }

    /**
     * @description 公共信息接收器
     */
    private BootReceiver bootReceiver;

    /**
     * @description 初始化公共信息接收器
     */
    private void initBootReceivers() {
        bootReceiver = new BootReceiver();
        IntentFilter filter = new IntentFilter();//意图筛选器
        // Only connectivity changes are listened for.
        filter.addAction(ConnectivityManager.CONNECTIVITY_ACTION);
        registerReceiver(bootReceiver, filter);
    }

    /**
     * With no network, posts NETWORK so every in-flight batch goes back to the cache; regaining
     * the network only logs.
     */
    public class BootReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (!NetworkUitls.isConnected(mContext)) {
                Message msg = new Message();
                msg.what = NETWORK;
                mHandler.sendMessage(msg);
                Log.e(TAG, "!NetworkUitls.isConnected(mContext)");
            } else {
                Log.e(TAG, "NetworkUitls.isConnected(mContext)");
            }
        }
    }

}
