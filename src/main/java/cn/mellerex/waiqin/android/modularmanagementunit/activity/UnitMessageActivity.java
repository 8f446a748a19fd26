/*
 * Shows one unit's details, fetched by the id in the "unitId" extra, and lets the user open an
 * edit screen or a location-labelling screen for it. init calls getDetail, which loads the unit on
 * a worker thread. That call swaps in locally cached photo files where the cache has them, then
 * posts a message that mHandler turns into setData on the UI thread, or into a toast and finish on
 * failure. mUnitDto is written by that worker and read by the listeners and setData. isModify is
 * set by onActivityResult, and when it is set, leaving by the back icon or the back key returns
 * ADD_CUSTOMER_RESULTCODE.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.IUnitBiz;
import cn.mellerex.waiqin.android.modularmanagementunit.biz.impl.UnitBizImpl;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.FireSelf;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class UnitMessageActivity extends ImageTitleActivity {
    private Context mContext;
    /**
     * Becomes true after a successful edit or any returned location change; it decides whether the
     * caller receives ADD_CUSTOMER_RESULTCODE on exit.
     */
    private boolean isModify = false;
    /**
     * RECODE_DETAIL and RECODE_LOCATION are request codes routed in onActivityResult; UNIT_DETAIL
     * tags handler messages through arg1.
     */
    private final int RECODE_DETAIL = 1;
    private final int RECODE_LOCATION = 2;
    private final int UNIT_DETAIL = 3;
    public final int ADD_CUSTOMER_RESULTCODE = 16;
    /**
     * Null until the first getDetail fetch returns; each fetch replaces the whole object.
     */
    private UnitDto mUnitDto;
    private LoadingDialog loadingDialog;
    private IUnitBiz unitBizImpl;
    private ICacheBiz iCacheBiz;

    @ViewInject(R.id.contact_users_list_item_rl)
    private RelativeLayout contact_users_list_item_rl;
    @ViewInject(R.id.customer_cusname_tv)
    private TextView customer_cusname_tv;
    @ViewInject(R.id.customer_cusaddress_tv)
    private TextView customer_cusaddress_tv;
    @ViewInject(R.id.tv_location_content)
    private TextView tv_location_content;
    @ViewInject(R.id.tv_contact_content)
    private TextView tv_contact_content;
    @ViewInject(R.id.tv_contactphone_content)
    private TextView tv_contactphone_content;
    @ViewInject(R.id.tv_shifoujian_content)
    private TextView tv_shifoujian_content;
    @ViewInject(R.id.tv_monitor_content)
    private TextView tv_monitor_content;
    /**
     * These three keys tell itemIdComparedWithlocaCache which photo group (facade, commitment,
     * licence) to update; they are matched with equals.
     */
    private String menmianS = "menmian";
    private String chengnuoshuS = "chengnuoshu";
    private String zhizhaoS = "zhizhao";

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // Layout must be set before injection, and injection before init and setListener, because
        // both use the injected views.
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_unit_message);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        // Binds every @ViewInject field to its view inside the content layout.
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        contact_users_list_item_rl.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens AddUnitActivity with FLAG 0 and the current unit; the result comes back
                // under RECODE_DETAIL.
                Intent detailIntent = new Intent(UnitMessageActivity.this, AddUnitActivity.class);
                detailIntent.putExtra("FLAG",0);
                detailIntent.putExtra("UNITDTO",mUnitDto);
                startActivityForResult(detailIntent,RECODE_DETAIL);
            }
        });

        tv_location_content.setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // NearbyUnitActivity expects a list under "UnitLabel", so the single unit is
                // wrapped in a one-item list; sign 2 selects its mode.
                List<UnitDto> us = new ArrayList();
                us.add(mUnitDto);
                Intent locIntent = new Intent(UnitMessageActivity.this, NearbyUnitActivity.class);
                locIntent.putExtra("nearbyUnitSign", 2);
                locIntent.putExtra("UnitLabel", (Serializable)us);
                startActivityForResult(locIntent, RECODE_LOCATION);
            }
        });
        ImageView imageBack = getImageBack();
        imageBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                // Same exit rule as onKeyDown: report ADD_CUSTOMER_RESULTCODE only if something
                // changed.
                if(isModify){
                    setResult(ADD_CUSTOMER_RESULTCODE);
                    UnitMessageActivity.this.finish();
                }else {
                    UnitMessageActivity.this.finish();
                }
            }
        });
    }

    @Override
    public void init() {
        setTitle(R.string.modular_unit_message);
        mContext = this;
        loadingDialog = new LoadingDialog(mContext);
        // getDetail overwrites this text before the dialog is first shown.
        loadingDialog.setContent("正在提交信息...");
        unitBizImpl = new UnitBizImpl();
        iCacheBiz = new CacheBizImpl();
        // The fetch starts at once; the views stay empty until mHandler receives the result.
        String unitId = getIntent().getStringExtra("unitId");
        getDetail(unitId);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        switch (requestCode) {
            case RECODE_DETAIL:
                // A successful edit reloads the unit from the server by the returned unit's id
                // rather than using the returned object's fields.
                if(resultCode == RESULT_OK){
                    isModify = true;
                    UnitDto ud = (UnitDto)data.getSerializableExtra("UNITDTO");
                    getDetail(ud.getId());
                }
                break;
            case RECODE_LOCATION:
                // Any returned extras count as a change, whatever the resultCode; the new values
                // update mUnitDto and the label locally and are not sent anywhere here.
                if(data != null){
                    //修改地址标注信息
                    Bundle locBundle = data.getExtras();
                    if(locBundle != null){
                        isModify = true;
                        String locAddress = locBundle.getString("address");
                        String isLabel = locBundle.getString("isLabel");
                        mUnitDto.setLocation(locAddress);
                        mUnitDto.setIsLabel(isLabel);
                        //标注地址时修改单位坐标信息
                        double latitude = locBundle.getDouble("latitude");
                        double longitude = locBundle.getDouble("longitude");
                        mUnitDto.setLatitude("" + latitude);
                        mUnitDto.setLongitude("" + longitude);
                        tv_location_content.setText(locAddress);
                    }
                }
                break;
        }
    }

    /**
     * Created on the main thread, so handleMessage runs there and may touch views; what 1000 means
     * success, any other value is a failure status.
     */
    @SuppressLint("HandlerLeak")
    Handler mHandler = new Handler() {

        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case UNIT_DETAIL:
                    if (msg.what == 1000) {
                        setData();
                    } else {
                        ToastUtils.showMsgShort(mContext, "信息获取失败，请稍后再试");
                        // Without data the screen has nothing to show, so it closes.
                        finish();
                    }
                    break;

                default:
                    break;
            }
        }
    };

    /**
     * Runs the fetch and the cache checks off the UI thread; the finally block dismisses the
     * dialog and sends the message whether or not a CommonException occurred.
     */
    private void getDetail(final String unitId) {
        loadingDialog.setContent("正在获取数据");
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.arg1 = UNIT_DETAIL;

                try {
                    mUnitDto =  unitBizImpl.getUnitDetail(unitId);
                    // Each non-empty photo group is checked against the local cache before success
                    // is signalled, so mUnitDto already holds the cached images and upload
                    // statuses.
                    if(mUnitDto.getFacadePhoto() != null&&mUnitDto.getFacadePhoto().size()>0){
                        itemIdComparedWithlocaCache(mUnitDto.getFacadePhoto(),menmianS);
                    }
                    if(mUnitDto.getLicensePhoto()!=null&&mUnitDto.getLicensePhoto().size()>0){
                        itemIdComparedWithlocaCache(mUnitDto.getLicensePhoto(),zhizhaoS);
                    }
                    if(mUnitDto.getCommitmentPhoto()!=null&&mUnitDto.getCommitmentPhoto().size()>0){
                        itemIdComparedWithlocaCache(mUnitDto.getCommitmentPhoto(),chengnuoshuS);
                    }
                    msg.what = 1000;
                } catch (CommonException e) {
                    // The exception's status becomes msg.what, which is never 1000 for the
                    // handler's success path; the text in obj is not read by the handler.
                    msg.what = e.getStatus();
                    msg.obj = e.message;
                } finally {
                    loadingDialog.dismiss();
                    mHandler.sendMessage(msg);
                }

            }
        }).start();

    }

    private void setData() {
        customer_cusname_tv.setText(mUnitDto.getName());
        customer_cusaddress_tv.setText(mUnitDto.getAddress());
        // A null or empty value shows as an empty label.
        tv_location_content.setText(TextUtils.isEmpty(mUnitDto.getLocation())?"":mUnitDto.getLocation());
        tv_contact_content.setText(TextUtils.isEmpty(mUnitDto.getDirector())?"":mUnitDto.getDirector());
        tv_contactphone_content.setText(TextUtils.isEmpty(mUnitDto.getDirectorPhone())?"":mUnitDto.getDirectorPhone());
        // A null flag shows 否. Only the exact text "true" shows 是; anything else shows 否.
        tv_shifoujian_content.setText("true".equals(mUnitDto.getSelfCheckingFlag())?"是":"否");
        // Joins the self-check names with commas and drops the trailing one: names A and B build
        // "A,B," and then become "A,B". A null or empty list leaves the label's previous text.
        if (mUnitDto.getFireSelfChecking()!=null && mUnitDto.getFireSelfChecking().size()!=0) {
            String contacts = "";
            for (int i = 0; i < mUnitDto.getFireSelfChecking().size(); i++) {
                FireSelf fireSelf=mUnitDto.getFireSelfChecking().get(i);
                contacts += fireSelf.getFireSelfCheckingName()+",";
            }
            if(contacts!=null&&!contacts.equals("")){
                contacts = contacts.substring(0,contacts.length()-1);
            }
            tv_monitor_content.setText(contacts);
        }

    }

    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Only the first back-key event finishes the screen, so held-key repeats are ignored;
        // super.onKeyDown is still called afterwards.
        if (keyCode == KeyEvent.KEYCODE_BACK
                && event.getRepeatCount() == 0) {
            if(isModify){
                setResult(ADD_CUSTOMER_RESULTCODE);
                UnitMessageActivity.this.finish();
            }else {
                UnitMessageActivity.this.finish();
            }
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Uses the first card's id as a form-cache id. If no form cache exists, nothing changes. If
     * the form has cached files, the group's status becomes 3, or 1 when any file is still
     * uploading, and the server cards are replaced by local ones. If the form has no files, the
     * status becomes 2. The parameter shadows the field, so this.zhizhaoS refers to the licence
     * key.
     */
    private void itemIdComparedWithlocaCache(List<ImageDataCard> zhizhaoList, String zhizhaoS) {
        if(zhizhaoList != null && zhizhaoList.size() > 0 && StringUtils.isNotEmpty(zhizhaoList.get(0).id)){
            String zhizhaoCacheId = zhizhaoList.get(0).id;
            try {
                FormCache zhizhaoFormCache = iCacheBiz.getFormCacheByCacheId(zhizhaoCacheId, mContext);
                if(zhizhaoFormCache != null){
                    List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
                    List<FileCache> zhizhaoFileCache = iCacheBiz.getFileCacheListByCacheId(zhizhaoFormCache.getCacheId(), mContext);
                    if(zhizhaoFileCache != null && zhizhaoFileCache.size() != 0){
                        if(zhizhaoS.equals(menmianS)){
                            mUnitDto.setFacadeUploadStatus(3);
                        }else if(zhizhaoS.equals(this.zhizhaoS)){
                            mUnitDto.setLicenseUploadStatus(3);
                        }else if(zhizhaoS.equals(chengnuoshuS)){
                            mUnitDto.setCommitmentUploadStatus(3);
                        }
                        // Status 1 is set inside the loop and is never reset, so one uploading
                        // file marks the whole group as 1.
                        for(int j =0 ;j<zhizhaoFileCache.size();j++){
                            FileCache mFileCache = zhizhaoFileCache.get(j);
                            ImageDataCard imageDataCard = new ImageDataCard();
                            imageDataCard.id = mFileCache.getFileId();
                            // Local files are shown by URI, and the same file serves as both the
                            // full image and the thumbnail.
                            imageDataCard.fileName = "file:///"+mFileCache.getFileUrl();
                            imageDataCard.thumbnailFileName = "file:///"+mFileCache.getFileUrl();
                            imageDataCards.add(imageDataCard);
                            if(mFileCache.isUploading()){
                                if(zhizhaoS.equals(menmianS)){
                                    mUnitDto.setFacadeUploadStatus(1);
                                }else if(zhizhaoS.equals(this.zhizhaoS)){
                                    mUnitDto.setLicenseUploadStatus(1);
                                }else if(zhizhaoS.equals(chengnuoshuS)){
                                    mUnitDto.setCommitmentUploadStatus(1);
                                }
                            }
                        }
                        if(zhizhaoS.equals(menmianS)){
                            // The old list is emptied in place before the new list of local cards
                            // replaces it.
                            mUnitDto.getFacadePhoto().clear();
                            mUnitDto.setFacadePhoto(imageDataCards);
                        }else if(zhizhaoS.equals(this.zhizhaoS)){
                            mUnitDto.getLicensePhoto().clear();
                            mUnitDto.setLicensePhoto(imageDataCards);
                        }else if(zhizhaoS.equals(chengnuoshuS)){
                            mUnitDto.getCommitmentPhoto().clear();
                            mUnitDto.setCommitmentPhoto(imageDataCards);
                        }
                    }else {
                        if(zhizhaoS.equals(menmianS)){
                            mUnitDto.setFacadeUploadStatus(2);
                        }else if(zhizhaoS.equals(this.zhizhaoS)){
                            mUnitDto.setLicenseUploadStatus(2);
                        }else if(zhizhaoS.equals(chengnuoshuS)){
                            mUnitDto.setCommitmentUploadStatus(2);
                        }
                    }
                }
            } catch (CommonException e) {
                // A cache lookup failure is only logged; the server photos and statuses stay as
                // fetched.
                e.printStackTrace();
            }
        }
    }
}
