/*
 * Shows a pull-to-refresh list in two modes picked from a title popup. Mode 1 merges the user's
 * offline photo-feedback drafts with server records. Mode 0 lists subordinates' feedback from the
 * server, narrowed by a filter screen. Loaders run on worker threads and post Messages to one
 * Handler, keyed by arg1 codes, which merges results into photoListAll; the adapter and the result
 * callbacks index rows by that list. In mode 1, full reloads and refreshes read the drafts first,
 * and that message then starts the network fetch. Rows post messages back to open note, task,
 * task-detail and navigation screens, or to resend a draft through the upload service, whose
 * broadcast reloads the drafts.
 */
package cn.mellerex.waiqin.android.modularphoto.activity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AnimationUtils;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.AMapUtil;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularphoto.adapter.PhotoAdapter;
import cn.mellerex.waiqin.android.modularphoto.biz.IPhotoBiz;
import cn.mellerex.waiqin.android.modularphoto.biz.impl.PhotoBizImpl;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoDto;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoListDto;
import cn.mellerex.waiqin.android.modulartask.activity.TaskActivity;
import cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import com.baidu.mapapi.model.LatLng;
import com.baidu.mapapi.utils.CoordinateConverter;
import com.umeng.analytics.MobclickAgent;

import io.cloudins.wedjat.UmsAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * record_type, sign and the three lists are shared between the main thread and the loader threads.
 * photoListAll is only changed on the main thread: in the Handler, the item click listener and
 * onActivityResult.
 */
public class PhotoRecordActivity extends XListViewActivity{
    /** 搜索拍照记录*/
    public static final int SEARCH_RECORD = 0x1003;
    /** 带着数据调转到写备注界面*/
    public static final int INTENT2NOTE = SEARCH_RECORD + 1;
    /** 带着数据调转到转任务界面*/
    public static final int INTENT2CHANGE = INTENT2NOTE + 1;
    /** 带着数据调转到任务详情界面*/
    public static final int INTENT2TASKDETAIL = INTENT2CHANGE + 1;
    /** 拍照反馈 导航*/
    public static final int INTENT2NAVIGATION = INTENT2TASKDETAIL + 1;

private Context mContext;
    /**
     * Holds only the latest page returned by getData, because each non-empty fetch replaces it.
     * The Handler merges or appends it into photoListAll, and load-more takes its last id as the
     * cursor.
     */
    private List<PhotoDto> photoLists = new ArrayList<PhotoDto>();
    /**
     * 列表 总集合（缓存+网络）
     */
    private List<PhotoDto> photoListAll = new ArrayList<PhotoDto>();
    /**
     * Created on the first result with photoListAll by reference; after that it only gets its mode
     * updated and is notified.
     */
    private PhotoAdapter adapter;
    /** 缓存列表*/
    private List<PhotoDto> photoCacheLists = new ArrayList<PhotoDto>();

    /**
     * 上传多次上传的Receiver
     */
    private ListReceiver listReceiver;

    /**
     * Page size sent with every server request.
     */
    private int max = 5;
    /**
     * The Handler sets this back to 0 on every message it handles, including row-action messages,
     * and not only on load results.
     */
    private int sign = 0;		//1为正在加载，0为加载结束；加载期间不能再次加载或刷新
    private IPhotoBiz iPhotoBiz;//网络记录
    private Logger logger = Logger.getLogger();
    /**
     * Upload parameter object for the latest resend. Each getCacheDetail call replaces it with a
     * fresh one and fills its fields before the service is started.
     */
    private FileItemList parameter = new FileItemList();
    private ICacheBiz iCacheBiz;  //离线记录

    /**
     * Draft read by the most recent getCacheDetail; it is null when no draft has the requested id.
     */
    private FormCache currentFCache;
    /**
     * 最上面标题
     */
    private TextView titleText;
    /**
     * The latest mode picker, kept so setTitleText can dismiss it after a choice.
     */
    private PopupWindow popupWindow;

    //下属标记
    private String subordinateFlag;

    /**
     * 搜索（筛选）
     */
    private TextView rightTextView;
    /**
     * 1：拍照记录，0：下属反馈
     */
    private int record_type = 1;
    /**
     * Filter sent to the filter screen and replaced by its result. Its follow, type and date
     * fields are passed only to mode-0 queries.
     */
    private VisitRecordFilterDto visitInfoDto = new VisitRecordFilterDto();

    /**
     * Written by the worker thread and read by showNullTip, which passes it straight to
     * setHintDisplay as the hint state when the list is empty.
     */
    private int network_data = 0;  //0 网络成功并且有数据，1 网络成功但数据为空，4 网络异常

    /**
     * Read by PopupWindows to decide which touches dismiss the map chooser.
     */
    private int height;
    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // setListener must come after init, because the listeners use titleText, rightTextView and
        // the adapter state that init sets up.
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_photo_record);
        mContext = this;
        //设置sessionId
        URLs.jsessionId = LoginInfo.getSessionId(this);
        titleText = this.getTitleTextView();
        rightTextView = getRightTextView();
        // The filter button gets its text here but stays hidden until mode 0 is chosen, since only
        // that mode's query uses the filter.
        setRigthTextView("筛选");
        hideRightTextView();
        //下属标记
        subordinateFlag = LoginInfo.getSubordinateFlag(this);

        //直接上级或部门负责人显示顶部倒三角
        if(subordinateFlag != null && !subordinateFlag.equals("") && subordinateFlag.equals("1")){
            Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
            drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
            titleText.setCompoundDrawables(null, null, drawable, null);
        }else{
            String departmentManager = LoginInfo.getCurrentContactUser(getApplicationContext());
            if(departmentManager != null && !departmentManager.equals("") && departmentManager.equals("true")){
                Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, drawable, null);
            }
        }


        iPhotoBiz = new PhotoBizImpl();
        iCacheBiz = new CacheBizImpl();	//离线功能

        listReceiver = new ListReceiver();
        IntentFilter filter = new IntentFilter();
        // Receives upload-finished broadcasts so drafts can be reloaded; onDestroy unregisters it.
        filter.addAction("cn.mellerex.uploadfile");
        registerReceiver(listReceiver, filter);


        // The Handler must exist before any loader thread posts to it, so it is built before the
        // first getCacheRecord starts the default mode-1 load.
        initHandler();

        //默认显示拍照记录 离线记录
        getCacheRecord(10001);
    }

    @Override
    public void injectView() {
    }

    @Override
    public void setListener() {
        xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Row taps do something only in mode 0. There they toggle the note state of one
                // row.
                if(record_type == 0){
                // The list reports positions one higher than the photoListAll index. Tapping
                // position 3 selects item 2, and position 0 gives -1, which the bounds check
                // rejects.
                int location = position - 1;
                if(-1 < location && location < photoListAll.size()){
                    if(photoListAll.get(location).isCanNote())
                    photoListAll.get(location).setCanNote(false);
                    else{
                        // Clearing every other row before setting this one keeps at most one row
                        // in note state; tapping the open row closes it.
                        for (PhotoDto dto : photoListAll){
                            if(dto.isCanNote())
                                dto.setCanNote(false);
                        }
                        photoListAll.get(location).setCanNote(true);

                    }
                    adapter.notifyDataSetChanged();
                }
                }

            }
        });
        xlistview.setXListViewListener(new XListView.IXListViewListener(){

            @Override
            public void onRefresh() {
                // Refresh and load-more are refused while a load is running (sign 1). The spinner
                // is stopped so it doesn't hang.
                if(sign == 0){
                    logger.debug("重新加载刷新列表 sign = " + sign);
                    if(record_type == 0){
                        // Mode 0 has no drafts, so the cache list is emptied before the network
                        // refresh. Mode 1 re-reads drafts with code 10003, and the Handler then
                        // calls threadRefresh.
                        photoCacheLists.clear();
                        threadRefresh();
                    }else{
                        getCacheRecord(10003);
                    }
                }else{
                    logger.debug("没有加载刷新列表 sign = " + sign);
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {
                if(sign == 0){
                    logger.debug("重新加载更多列表 sign = " + sign);
                    // In either mode, load-more goes straight to the server with the last-id
                    // cursor; drafts are not re-read.
                    threadLoadMore();
                }else{
                    logger.debug("没有加载更多列表 sign = " + sign);
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }

        });
        titleText.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(final View v) {
                // Only users who see the arrow can open the picker. The arrow switches to the
                // retract icon first, and the popup's touch interceptor switches it back.
                if(subordinateFlag != null && !subordinateFlag.equals("") && subordinateFlag.equals("1")){
                    //如果为1，表示是直接上级   显示
                    Drawable drawable = getResources().getDrawable(R.drawable.notice_retract);
                    drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                    titleText.setCompoundDrawables(null, null, drawable, null);

                    showPopView(v);
                }else{
                    String departmentManager = LoginInfo.getCurrentContactUser(getApplicationContext());
                    if(departmentManager != null && !departmentManager.equals("") && departmentManager.equals("true")){
                        Drawable drawable = getResources().getDrawable(R.drawable.notice_retract);
                        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                        titleText.setCompoundDrawables(null, null, drawable, null);

                        showPopView(v);
                    }
                }
            }
        });
        rightTextView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The filter screen gets the current filter and the photo_theme extra passed on
                // from this activity's own intent; its result comes back under SEARCH_RECORD.
                Intent intent = new Intent(mContext,PhotoRecordFilterActivity.class);
                if(visitInfoDto != null)
                    intent.putExtra("visitRecord",visitInfoDto);
                intent.putExtra("photo_theme", getIntent().getSerializableExtra("photo_theme"));
                startActivityForResult(intent, SEARCH_RECORD);
            }
        });
    }

    /**
     * 获取PopView对象
     */
    private void showPopView(View v) {
        // A fresh popup is inflated on every title click, and the field is overwritten with it.
        LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        View popView = layoutInflater.inflate(R.layout.modular_notice_more, null);
        TextView tv_quanbu = (TextView) popView.findViewById(R.id.tv_quanbu);
        TextView tv_weidu = (TextView) popView.findViewById(R.id.tv_weidu);
        TextView tv_yidu = (TextView) popView.findViewById(R.id.tv_yidu);
        TextView tv_shoucang = (TextView) popView.findViewById(R.id.tv_shoucang);
        // The layout has four entries; only the first two are used, relabelled as the two modes.
        tv_yidu.setVisibility(View.GONE);
        tv_shoucang.setVisibility(View.GONE);
        tv_quanbu.setText("拍照记录");
        tv_weidu.setText("下属反馈");

        //左侧选中标记，右侧空白占位
        Drawable drawable = getResources().getDrawable(R.drawable.xuanzhong);
        // Only the entry matching record_type gets the check icon on the left and the blank icon
        // on the right; the other entry gets no compound drawables.
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        Drawable drawableKongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
        drawableKongbai.setBounds(0, 0, drawableKongbai.getMinimumWidth(), drawableKongbai.getMinimumHeight());
        //标记当前选中的记录类型
        if(record_type == 1){
            tv_quanbu.setCompoundDrawables(drawable,null,drawableKongbai,null);
        }else if(record_type == 0){
            tv_weidu.setCompoundDrawables(drawable,null,drawableKongbai,null);
        }


        tv_quanbu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            // Choosing the mode already shown does nothing, and the popup stays open.
            if(record_type != 1) {
                record_type = 1;
                PhotoRecordActivity.this.setTitle(R.string.modular_photo_record);
                // An analytics event is logged before setTitleText reloads data for the new mode.
                MobclickAgent.onEvent(mContext, "photo_record", "拍照反馈-拍照记录");
                setTitleText();
            }
            }
        });
        tv_weidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
            if(record_type != 0) {
                record_type = 0;
                PhotoRecordActivity.this.setTitle(R.string.modular_photo_xiashu);
                MobclickAgent.onEvent(mContext, "photo_xiashu", "拍照反馈-下属反馈");
                setTitleText();
            }
            }
        });

        popupWindow = new PopupWindow(popView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // The popup is anchored below the title and raised 20 px so it overlaps the bar slightly.
        popupWindow.showAsDropDown(v, 0, -20);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            /**
             * 触摸弹窗时恢复标题的下拉箭头
             */
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
                drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, drawable, null);
                // Returning false lets the touch still reach the popup's entries after the arrow
                // is restored.
                return false;
            }
        });
    }

    /**
     * Applies a mode switch: it restores the arrow, closes the picker, clears old data and starts
     * the new mode's load path.
     */
    private void setTitleText() {
        Drawable drawable = getResources().getDrawable(R.drawable.notice_pull_down);
        drawable.setBounds(0, 0, drawable.getMinimumWidth(), drawable.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, drawable, null);
        if(popupWindow != null){
            popupWindow.dismiss();
        }
        // Mode 0 loads from the server only and shows the filter button. Mode 1 hides the filter
        // and reads drafts first, then the Handler chains the fetch.
        if(record_type == 0){
            showRightTextView();
            photoCacheLists.clear();
            photoLists.clear();
            getData(10001);
            setHintDisplay(0);


        }else if(record_type == 1){
            hideRightTextView();
            getCacheRecord(10001);
        }
    }

    /** 从离线中  获取缓存记录集合 */
    private void getCacheRecord(final int msg_arg2){
        // sign is set on the calling thread before the worker starts, so refresh or load-more taps
        // during the read are refused.
        sign = 1;
        // Only a full reload (10001) shows the loading hint; a pull refresh (10003) keeps the
        // list's own spinner instead.
        if(msg_arg2 == 10001) {
            setHintDisplay(0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                final Message msg = new Message();
                // arg1 10000 sends the result to the Handler's draft case; arg2 carries which
                // fetch to chain afterwards.
                msg.arg1 = 10000;
                try{
                    photoCacheLists.clear();
                    // "1" selects this module's drafts; ListReceiver checks the same value as
                    // resourcesId.
                    List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("1",mContext);

                    if(fCaches != null && fCaches.size() != 0){
                        for(int i = 0; i < fCaches.size(); i++){
                            FormCache formCache = fCaches.get(i);
                            PhotoDto photoDto = new PhotoDto();
                            photoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), PhotoDto.class);
                            // The id is replaced with the cacheId so that a 10004 resend can look
                            // the draft up again with getCacheDetail.
                            photoDto.setId(formCache.getCacheId());//缓存记录以cacheId作为id
                            photoDto.setUploadTime(formCache.getUpdateTime());

                            List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(formCache.getCacheId(),mContext);
                            if(fileCaches != null && fileCaches.size() != 0){
                                boolean loading = false; //用来标识此formcache 是否是正在上传的状态
                                for(int j = 0;j < fileCaches.size();j++){
                                    FileCache fileCache = fileCaches.get(j);
                                    if(fileCache.isUploading()){
                                        loading = true;
                                    }
                                    ImageDataCard imageDataCard = new ImageDataCard();
                                    imageDataCard.id = fileCache.getFileId();
                                    // The stored path becomes a file URI string for displaying the
                                    // local image.
                                    imageDataCard.fileName = "file:///" + fileCache.getFileUrl();
                                    imageDataCards.add(imageDataCard);
                                }
                                // If any file of the draft is uploading, its id is stored with
                                // "true" in the JSON map under formCache. Existing entries are
                                // kept because the stored map is read and merged first.
                                if(loading){
                                    //正在上传的状态 记录下来给前台显示
                                    String forms = LoginInfo.getFormCache(mContext);
                                    Map<String,Object> maps;
                                    if(forms != null && !forms.equals("")){
                                        maps = JsonUtils.getMapFromJson(forms);
                                    }else{
                                        maps = new HashMap<String,Object>();
                                    }
                                    maps.put(photoDto.getId(), "true");
                                    LoginInfo.setValue(mContext, "formCache", JsonUtils.mapToJson(maps));
                                }
                            }
                            // Marks every draft row as not yet sent to the server.
                            photoDto.setHasUploadForm("false");
                            photoDto.setPicLists(imageDataCards);
                            photoCacheLists.add(photoDto);

                        }
                    }
                    Log.e("getCacheRecord", photoCacheLists.toString());
                    // what and arg2 are set only after a successful read. If the read throws, both
                    // stay 0, so the Handler's 10000 case starts no fetch and only clears sign.
                    msg.what = 1000;
                    msg.arg2 = msg_arg2;
                }catch(CommonException e){
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Builds the upload request for one draft on a worker thread and reports through arg1 10005;
     * the Handler then starts the upload service.
     */
    private void getCacheDetail(final String cacheId){
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = 10005;
                try {
                    parameter = new FileItemList();
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId,mContext);

                    if(currentFCache != null){
                        List<String> fileDrrList = new ArrayList<String>();
                        if(currentFCache.isHasFiles()){
                            Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId( cacheId,mContext);
                            if(fileCaches != null && fileCaches.size() != 0){
                                for(int i = 0; i < fileCaches.size(); i++){
                                    FileCache fileCache = fileCaches.get(i);
                                    // A file is queued if it is not uploaded or not confirmed, and
                                    // it is not already uploading. For example, uploaded true,
                                    // return false and uploading false gets queued, while uploaded
                                    // true and return true is skipped. Saving it as uploading
                                    // first makes a repeated tap skip it.
                                    if((!fileCache.isHasUploadFile() || !fileCache.isReturn()) && !fileCache.isUploading()){
                                        fileCache.setUploading(true);
                                        iCacheBiz.saveFileCache(fileCache,mContext);
                                        FileItemInfo fi = new FileItemInfo();
                                        fi.setFileName(fileCache.getFileName());
                                        fi.setFilePath(fileCache.getFileUrl());
                                        fi.setUploadFile(fileCache.isHasUploadFile());
                                        fi.setReturn(fileCache.isReturn());
                                        fiInfos.add(fi);
                                        fileDrrList.add(fileCache.getFileUrl());
                                    }
                                    // The ticket is read from every file, queued or not, and the
                                    // last non-empty one wins.
                                    if(fileCache.getTicket() != null && !fileCache.getTicket().equals("")){
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }
                                }
                                parameter.setRecordId(currentFCache.getCacheId());	//recordId 里面存cacheid 作为重要字段区分是否是缓存数据
                                parameter.setTicketFile(fiInfos);
                            }
                        }
                        // These are set even when the form has no files. In that case the file
                        // list is empty and no ticket is set.
                        parameter.setFileLists(fileDrrList);
                        // The stored form JSON is passed to the service as a map.
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        //设置模块名称
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        // 1000 means the request is ready. 1 means the draft is missing or the
                        // cache threw. Any other exception leaves what at 0. Only 1000 starts the
                        // service.
                        msg.what = 1000;
                    }else{
                        msg.what = 1;
                    }
                } catch (CommonException e) {
                    msg.what = 1;
                    e.printStackTrace();
                }catch(Exception e){
                    e.printStackTrace();
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    private void initHandler(){
        // Created in init on the main thread, so it handles every message there; adapter rows also
        // post to it.
        handler = new Handler(){
            @Override
            public void handleMessage(Message msg) {
                sign = 0;
                switch(msg.arg1){
                    case 10000:	//拿到缓存记录列表
                        // After drafts load, 10001 starts the first-page fetch and 10003 starts a
                        // refresh. The return skips showNullTip here; the network result calls it
                        // later.
                        if(msg.arg2 == 10001){
                            threadInitData();
                            return;
                        }
                        if(msg.arg2 == 10003){
                            threadRefresh();
                        }
                        return;
                    case 10001:
                        // Hint state 2 is the one showNullTip uses for a non-empty list, so the
                        // loading hint is cleared before the rows are filled.
                        setHintDisplay(2);
                        // arg2 holds the mode at fetch time. If the user switched modes meanwhile,
                        // the result is dropped. For example, a mode-0 fetch that returns after
                        // switching to 1 carries 0, not 1.
                        if(msg.arg2 == record_type){
                        photoListAll.clear();
                        // Drafts come first, then server records, so drafts show above them.
                        photoListAll.addAll(photoCacheLists);
                        photoListAll.addAll(photoLists);
						if(adapter == null){
							adapter = new PhotoAdapter(mContext, photoListAll,handler,record_type);
							xlistview.setAdapter(adapter);
						}else{
                            adapter.setmRecord_type(record_type);
							adapter.notifyDataSetChanged();
						}
                        }
						break;
					case 10002:
						logger.debug("数据返回回来了.....");
                        // Load-more appends the page without clearing, in the current mode only.
                        // Any other what, including the empty-page code 1001, goes to
                        // dealCommonException.
                        if(msg.arg2 == record_type)
                        if(msg.what == 1000){
                            photoListAll.addAll(photoLists);
                            if(adapter == null){
                                adapter = new PhotoAdapter(mContext, photoListAll,handler,record_type);
                                xlistview.setAdapter(adapter);
                            }else{
                                adapter.setmRecord_type(record_type);
                                adapter.notifyDataSetChanged();
                            }
                        }
                        if(msg.what != 1000){
                            CommonUtils.dealCommonException(PhotoRecordActivity.this, msg, true);
                        }
                        // The footer spinner stops whatever the outcome.
                        xlistview.stopLoadMore();
                        break;
                    case 10003:
                        logger.debug("数据返回回来了.....");
                        if(msg.arg2 == record_type){
                        photoListAll.clear();
                        photoListAll.addAll(photoCacheLists);
                        photoListAll.addAll(photoLists);
						if(adapter == null){
							adapter = new PhotoAdapter(mContext, photoListAll,handler,record_type);
							xlistview.setAdapter(adapter);
						}else{
                            adapter.setmRecord_type(record_type);
							adapter.notifyDataSetChanged();
						}
                        }
						// The refresh ends as successful only on a non-empty page (1000).
						if(msg.what == 1000){
							xlistview.stopRefresh(true);
						}else{
							xlistview.stopRefresh(false);
						}
						break;
					case INTENT2NOTE:
						// Row actions put the row index in what; it indexes photoListAll, draft
						// rows included.
						int position2 = msg.what;
						Intent intent1 = new Intent(mContext, PhotoNoteActivity.class);
						intent1.putExtra("position",position2);
						intent1.putExtra("photoDto",(Serializable) photoListAll.get(position2));
						startActivityForResult(intent1,INTENT2NOTE);
						break;
					case INTENT2CHANGE:
						int position3 = msg.what;
						Intent intent2 = new Intent(mContext, TaskActivity.class);
						intent2.putExtra("photoDto",(Serializable) photoListAll.get(position3));
						intent2.putExtra("position",position3);
						startActivityForResult(intent2,INTENT2CHANGE);
						break;
					case INTENT2TASKDETAIL:
						int position4 = msg.what;
						Intent intent3 = new Intent(mContext, TaskDetailActivity.class);
						// Task detail is opened with role 2 and the task id stored when the row
						// was converted.
						intent3.putExtra("taskId",photoListAll.get(position4).getWhTaskId());
						intent3.putExtra("role", 2);
						startActivityForResult(intent3,INTENT2TASKDETAIL);
						break;
					case INTENT2NAVIGATION:
						int position5 = msg.what;
						PhotoDto empTrajectoryDto = photoListAll.get(position5);
						// Picks by installed apps: with both, a chooser popup; with one, that app
						// directly; with neither, a toast.
						if(AMapUtil.isInstallByRead("com.autonavi.minimap") && AMapUtil.isInstallByRead("com.baidu.BaiduMap")){//高德和百度都安装了
							new PopupWindows(mContext, new View(mContext),empTrajectoryDto.getLatitude(),empTrajectoryDto.getLongitude());
						}else if(AMapUtil.isInstallByRead("com.autonavi.minimap") && !AMapUtil.isInstallByRead("com.baidu.BaiduMap")){//安装了高德
							gaoDeNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
						}else if(!AMapUtil.isInstallByRead("com.autonavi.minimap") && AMapUtil.isInstallByRead("com.baidu.BaiduMap")){//安装了百度
							baiduNavigation(empTrajectoryDto.getLatitude(), empTrajectoryDto.getLongitude());
						}else if(!AMapUtil.isInstallByRead("com.autonavi.minimap") && !AMapUtil.isInstallByRead("com.baidu.BaiduMap")){//百度高德地图都没安装
							ToastUtils.showMsgLong(mContext, "您没有安装高德或百度地图应用，请下载安装再试！");
						}

						break;
					case 10004:
						// The resend message carries the row in arg2, not in what.
						PhotoDto photoDto1 = photoListAll.get(msg.arg2);
						//获取缓存记录详情，准备重新上传
						System.out.println(photoDto1.getAddress());
						// For draft rows this id is the cacheId set in getCacheRecord.
						getCacheDetail(photoDto1.getId());
						break;
					case 10005:	//拿到一个缓存记录详情要上传
						if(msg.what == 1000){
							Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
							// The service gets the parameter object built for this resend. A later
							// resend builds a new one.
							intent.putExtra("parcel", parameter);
							startService(intent);
						}
						break;
					default:
						break;
				}
				// Runs after every message except the draft case, which returns early.
				showNullTip();
			}
		};
	}

    @Override
    public void threadInitData() {
        // Mode 1 keeps the drafts just read so they merge with the first page; mode 0 drops them.
        sign = 1;
        setHintDisplay(0);
        photoLists.clear();
        if(record_type == 0) {
            photoCacheLists.clear();
        }
        getData(10001);
    }

    @Override
    public void threadLoadMore() {
        // sign blocks another load until the page arrives.
        sign = 1;
        getData(10002);
    }

    @Override
    public void threadRefresh() {
        sign = 1;
        logger.debug("进入刷新列表 sign = " + sign);
        getData(10003);
    }

    private void getData(final int msg_arg1){
        URLs.jsessionId = LoginInfo.getSessionId(this);
        // The mode is captured now and returned in arg2 so the Handler can drop results from a
        // mode the user has since left.
        final int type = record_type;
        new Thread(new Runnable() {
            @Override
            public void run() {
                logger.debug("重新拿列表数据啦");
                Message msg = new Message();
                msg.arg1 = msg_arg1;
                msg.arg2 = type;
                try {
                    //获取最后一项记录的id，用来传参。
                    String lastId = "";
                    // Only load-more uses a cursor: the id of the last item on the previous page.
                    // A first load or refresh sends an empty id, which starts from the top.
                    if(msg_arg1 == 10002 && photoLists.size() > 0){
                        lastId = photoLists.get(photoLists.size() - 1).getId();
                    }
                    PhotoListDto pld = null;
                    // Mode 1 ignores the filter and sends empty strings for all four filter
                    // fields.
                    if(type == 1 ){
                        pld = iPhotoBiz.getPhotoRecords(max,"" + record_type, lastId, "",
                                "","","");
                    }else{
                        pld = iPhotoBiz.getPhotoRecords(max,"" + record_type, lastId, visitInfoDto.getFollowId(),
                                visitInfoDto.getTypeId(), visitInfoDto.getCreateDate(),
                                visitInfoDto.getEndDate());
                    }
                    // A non-empty page replaces photoLists. An empty page leaves it as it was and
                    // reports 1001.
                    if(pld.getPhotoFeedbacks() != null && pld.getPhotoFeedbacks().size() > 0){
                        photoLists.clear();
                        photoLists.addAll(pld.getPhotoFeedbacks());

                        msg.what = 1000;
                        network_data = 0;

                    }else{
                        msg.what = 1001;
                        network_data = 1;

                    }
                }catch(CommonException e){
                    // The status goes in what and the exception in obj, where dealCommonException
                    // in the Handler reads them.
                    msg.what = e.getStatus();
                    msg.obj = e;
                    network_data = 4; //网络异常
                }finally{
                    // The message is posted in finally, so the Handler also runs, and clears sign,
                    // after a CommonException.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }
    private void showNullTip(){

        // A hint shows only for an empty list; network_data chooses which one. A non-empty list
        // clears it.
        if(photoListAll == null || photoListAll.size() == 0){
            if(network_data == 1){
                // The empty-server case also sets the hint text.
                setTextClickTip("暂无拍照记录");
            }
            setHintDisplay(network_data);
            // After a network error, the retry button reloads; otherwise tapping linearTop does.
            // Both reload the current mode as setTitleText does, and each call replaces the
            // previous listener.
            if(network_data ==4){
                // 网络有问题  那么  离线记录还是要加载出来
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(record_type == 0){
                            photoCacheLists.clear();
                            photoLists.clear();
                            getData(10001);
                            setHintDisplay(0);
                        }else if(record_type == 1){
                            getCacheRecord(10001);
                        }
                    }
                });

            }else{
                linearTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        if(record_type == 0) {
                            photoCacheLists.clear();
                            photoLists.clear();
                            getData(10001);
                            setHintDisplay(0);
                        }else if (record_type == 1) {
                            getCacheRecord(10001);
                        }
                    }
                });
            }
        } else {
            setHintDisplay(2);
        }
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch(requestCode){
            case SEARCH_RECORD:
                if(data != null && resultCode == RESULT_OK){
                        // The new filter replaces the old one, and the list reloads from the first
                        // page.
                        visitInfoDto = (VisitRecordFilterDto)data.getSerializableExtra("visitRecord");
                    threadInitData();
                }
                break;
            case INTENT2NOTE:
                if(data != null && resultCode == RESULT_OK){
                    int position = data.getIntExtra("position", -1);
                    String comment = data.getStringExtra("comment");
                    Log.e("INTENT2NOTE", "comment=" + comment);
                    // The index is checked against the current list, which may have changed while
                    // the note screen was open.
                    if (position != -1 && position < photoListAll.size()) {
                        photoListAll.get(position).setComment(comment);
                        photoListAll.get(position).setCanNote(false);

                        adapter.notifyDataSetChanged();
                    }
                }
                break;
            case INTENT2CHANGE:
                if(data != null && resultCode == RESULT_OK){
                    int position = data.getIntExtra("position", -1);
                    String id = data.getStringExtra("id");
                    if(position > -1 && position < photoListAll.size()){
                        // "1" marks the row as converted, and the new task id is stored for the
                        // task-detail action.
                        photoListAll.get(position).setIsChangeToTask("1");
                        photoListAll.get(position).setWhTaskId(id);
                        adapter.notifyDataSetChanged();
                    }
                }
                break;
        }
    }


    @Override
	protected void onPause() {
		// Both analytics libraries are told about the pause, one before super and one after.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
        UmsAgent.onPause(this);
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
        UmsAgent.onResume(this);
	}

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // The receiver was registered in init and is unregistered here.
        if(listReceiver != null)
            unregisterReceiver(listReceiver);
    }
    private void gaoDeNavigation(String lat, String longt){
        // Checks the install again, because the chooser buttons call this directly.
        if(AMapUtil.isInstallByRead("com.autonavi.minimap")){
            AMapUtil.goToNaviActivity(mContext, "外勤助手", lat, longt, "1");
        }
    }

    private void baiduNavigation(String lat, String longt){
        if(AMapUtil.isInstallByRead("com.baidu.BaiduMap")){
            //GPS坐标转换为百度坐标

            CoordinateConverter converter  = new CoordinateConverter();
            converter.from(CoordinateConverter.CoordType.GPS);
            // The coordinates are GPS strings; parseDouble throws NumberFormatException if either
            // is not numeric.
            LatLng sourceLatLng = new LatLng(Double.parseDouble(lat),Double.parseDouble(longt));
            converter.coord(sourceLatLng);
            // Converted to the map SDK's coordinate system before the app is opened.
            LatLng desLatLng = converter.convert();

            // The converted point is passed as one "lat,lng" string with a label.
            AMapUtil.goToNaviActivity(mContext, desLatLng.latitude + ","
                    + desLatLng.longitude, "物流基地|外勤助手");
        }
    }

    /**
     * A map chooser that fills the screen and shows itself at the bottom of the given view as soon
     * as it is constructed; the caller keeps no reference.
     */
    public class PopupWindows extends PopupWindow {
        public PopupWindows(final Context context, View parent, final String lat, final String lng) {
            super(context);
            View view = View.inflate(context, R.layout.modular_attendance_dialog, null);
            final LinearLayout ll1_popup = (LinearLayout) view.findViewById(R.id.llll_layout);
            ll1_popup.startAnimation(AnimationUtils.loadAnimation(context,R.anim.push_bottom_in));
            // 设置弹窗属性
            this.setWidth(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setHeight(ViewGroup.LayoutParams.MATCH_PARENT);
            this.setBackgroundDrawable(new BitmapDrawable());
            this.setFocusable(true);
            this.setOutsideTouchable(true);
            this.setContentView(view);
            // 显示PopupWindow
            showAtLocation(parent, Gravity.BOTTOM, 0, 0);
            update();
            // Reuses another dialog layout: the title and divider are hidden, and the three
            // buttons are relabelled as the two map apps and cancel.
            view.findViewById(R.id.tv_poptitle).setVisibility(View.GONE);
            view.findViewById(R.id.view_line).setVisibility(View.GONE);
            Button btn_commit = (Button) view.findViewById(R.id.btn_commit);	//百度地图按钮
            btn_commit.setText("百度地图");
            Button btn_bcpz = (Button) view.findViewById(R.id.btn_bcpz);
            btn_bcpz.setText("高德地图");
            Button btn_qxdk = (Button) view.findViewById(R.id.btn_qxdk);
            btn_qxdk.setText("取消");
            btn_commit.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Each map choice starts navigation, then closes the chooser.
                    baiduNavigation(lat, lng);
                    PopupWindows.this.dismiss();
                }
            });
            btn_bcpz.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    gaoDeNavigation(lat, lng);
                    PopupWindows.this.dismiss();
                }
            });
            btn_qxdk.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    PopupWindows.this.dismiss();
                }
            });

            view.setOnTouchListener(new View.OnTouchListener() {
                @Override
                public boolean onTouch(View v, MotionEvent event) {
                    switch (event.getAction()) {
                        case MotionEvent.ACTION_DOWN:
                            int y = (int) event.getY();
                            // A press above the button panel closes the chooser, using height
                            // minus the panel height minus a 50 px margin. Returning true consumes
                            // every touch on the backdrop.
                            if (isShowing() && y < PhotoRecordActivity.this.height - (ll1_popup.getHeight() + 50)) {
                                dismiss();
                            }
                            break;
                    }
                    return true;
                }
            });
        }

    }

    //文件上传完成后，刷新离线记录
    private class ListReceiver extends BroadcastReceiver{
        @Override
        public void onReceive(Context context, Intent intent) {
            // Reacts only to drafts of module "1". A broadcast with flush true reloads drafts in
            // either mode; otherwise they reload only when mode 1 is showing.
            if(intent.getAction().equals("cn.mellerex.uploadfile")){
                String resourcesId = intent.getStringExtra("resourcesId"); //对应模块id
                Log.e("ListReceiver", "resourcesId=" + resourcesId);
                if(resourcesId != null && !resourcesId.equals("") && resourcesId.equals("1")){
                    if(intent.getBooleanExtra("flush", false)){
                        getCacheRecord(10001);
                    }else{
                        if(record_type == 1)
                        getCacheRecord(10001);
                    }
                }
            }
        }
    }

}
