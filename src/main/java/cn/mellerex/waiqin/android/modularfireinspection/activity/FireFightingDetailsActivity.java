/*
 * Shows one fire-inspection record fetched by id and, by the intent's uiFlag and personnel type,
 * lets the user fill it in (mode 0), review it (mode 3) or only view it (modes 1, 2, 4). A
 * background fetch reports to the main-thread handler, which either finishes with a toast or calls
 * initView to build question rows, set mode-specific visibilities and attach listeners. Chosen
 * photos live in listphotoMap under fixed slot names or question ids, and photoViews, delViews and
 * questionPhotoAdapter map those keys to views. On submit, checkedNotNull validates,
 * compositeTheForm and mixPhotoGrounp build fields and photo groups, and uploadTheForm starts a
 * service that answers through onReceiveResult.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RelativeLayout;
import android.widget.Spinner;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.utils.BitmapUtils;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.photopic.FinishBitmapLoadingListener;
import cn.mellerex.common.library.widget.photopic.PublishedLayout;
import cn.mellerex.waiqin.android.modularfireinspection.biz.IFireInspectionBiz;
import cn.mellerex.waiqin.android.modularfireinspection.biz.impl.FireInspectionBizImpl;
import cn.mellerex.waiqin.android.modularfireinspection.dto.Answer;
import cn.mellerex.waiqin.android.modularfireinspection.dto.CustomObject;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FirefightingInfo;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FirefightingPosition;
import cn.mellerex.waiqin.android.modularfireinspection.dto.Questionnaire;
import cn.mellerex.waiqin.android.modularfireinspection.dto.UnionExecutor;
import cn.mellerex.waiqin.android.workassistcommon.activity.CalendarActivity;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.io.IOException;
import java.io.Serializable;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

public class FireFightingDetailsActivity extends ImageTitleActivity implements FormResultReceiver.Receiver {

    /**
     * Log tag for the Log.e calls that echo the intent extras in init and the combined answer
     * string in checkedNotNull.
     */
    private final String TAG = FireFightingDetailsActivity.class.getSimpleName();
    @ViewInject(R.id.ly_isPass)
    private LinearLayout ly_isPass;
    @ViewInject(R.id.ly_lhzf)
    private LinearLayout ly_lhzf;
    @ViewInject(R.id.tv_director)
    private TextView tv_director;
    @ViewInject(R.id.tv_directorPhone)
    private TextView tv_directorPhone;
    @ViewInject(R.id.tv_fname)
    private TextView tv_fname;
    @ViewInject(R.id.tv_faddress)
    private TextView tv_faddress;
    @ViewInject(R.id.tv_ftype)
    private TextView tv_ftype;

    /**
     * Five section headers, paired by array index with the bodies ly1 to ly5; setListener makes
     * each header collapse or expand only its own body.
     */
    @ViewInject(R.id.tv1)
    private TextView tv1;
    @ViewInject(R.id.tv2)
    private TextView tv2;
    @ViewInject(R.id.tv3)
    private TextView tv3;
    @ViewInject(R.id.tv4)
    private TextView tv4;
    @ViewInject(R.id.tv5)
    private TextView tv5;

    /**
     * Bodies of the five sections. ly2 also receives the UnionExecutor rows built by
     * addUnExecutorLy, and ly3 receives one inflated row per custom question from addQuestion.
     */
    @ViewInject(R.id.ly1)
    private LinearLayout ly1;
    @ViewInject(R.id.ly2)
    private LinearLayout ly2;
    @ViewInject(R.id.ly3)
    private LinearLayout ly3;
    @ViewInject(R.id.ly4)
    private LinearLayout ly4;
    @ViewInject(R.id.ly5)
    private LinearLayout ly5;

    /**
     * ly_status wraps rg_status, the radioYes/radioNo choice used by personnel type "0" in mode 0.
     * initView turns it and ly_xf_review on or off for each mode and approval state.
     */
    @ViewInject(R.id.ly_status)
    private LinearLayout ly_status;
    @ViewInject(R.id.ly_xf_review)
    private LinearLayout ly_xf_review;
    @ViewInject(R.id.rg_isReside)
    private RadioGroup rg_isReside;

    /**
     * resideYes and resideNo belong to rg_isReside, and compositeTheForm sends "true" only when
     * resideYes is the checked id. radioYes/radioNo (rg_status) and passYes/passNo (rg_isPass)
     * become status "1" or "2". In viewing modes initView hides the unchosen button and strips the
     * chosen one's drawable.
     */
    @ViewInject(R.id.resideYes)
    private RadioButton resideYes;
    @ViewInject(R.id.resideNo)
    private RadioButton resideNo;
    @ViewInject(R.id.radioNo)
    private RadioButton radioNo;
    @ViewInject(R.id.radioYes)
    private RadioButton radioYes;
    @ViewInject(R.id.passNo)
    private RadioButton passNo;
    @ViewInject(R.id.passYes)
    private RadioButton passYes;

    /**
     * reviewRemark is sent as approvalRemark in mode 3 and otherwise only shows the stored
     * approval remark. remark is sent in mode 0 and is shown disabled, or hidden when empty, in
     * every other mode.
     */
    @ViewInject(R.id.reviewRemark)
    private EditText reviewRemark;
    @ViewInject(R.id.remark)
    private EditText remark;

    /**
     * setListener clears rg_status and rg_isPass before attaching their listeners, so any check
     * set earlier in initView is gone and checkedNotNull sees -1 until the user chooses.
     * is_onbusiness drives the visibility of ly_lhzf, xf_firecontrol and xf_result.
     */
    @ViewInject(R.id.rg_status)
    private RadioGroup rg_status;
    @ViewInject(R.id.rg_isPass)
    private RadioGroup rg_isPass;
    @ViewInject(R.id.rg_onbusiness)
    private RadioGroup is_onbusiness;
    @ViewInject(R.id.onbusinessYes)
    private RadioButton onbusinessYes;
    @ViewInject(R.id.onbusinessNo)
    private RadioButton onbusinessNo;
    /**
     * Not injected. initView sets it from the bottom layout only in modes 0 and 3, so it stays
     * null in modes 1, 2 and 4, and setListener checks for null before using it.
     */
    private Button common_commit_btn;

    /**
     * The plain askChange item and time fields are the mode 0 inputs, and the "2" copies are the
     * mode 3 inputs. In viewing modes each set shows stored values, and which set is used depends
     * on personnel type and isApproval.
     */
    @ViewInject(R.id.et_askChangeItem)
    private TextView et_askChangeItem;
    @ViewInject(R.id.et_askChangeItem2)
    private TextView et_askChangeItem2;
    @ViewInject(R.id.btn_askChangeTime)
    private TextView btn_askChangeTime;
    @ViewInject(R.id.btn_askChangeTime2)
    private TextView btn_askChangeTime2;
    /**
     * Prompt shown until a signature exists. It and iv_handwrite share signListener, and
     * asyncSaveBitmap hides this prompt once the saved image is displayed.
     */
    @ViewInject(R.id.tv_handwrite)
    private TextView tv_handwrite;


    /**
     * 电子签名
     */
    private Bitmap mSignBitmap;
    @ViewInject(R.id.iv_handwrite)
    private ImageView iv_handwrite;

    /**
     * The three fixed photo slots with their delete icons. initView registers them under
     * "askChange", "store" and "askChange2", and the click handler in setListener reads whether a
     * slot's delete icon is shown to tell a filled slot from an empty one.
     */
    @ViewInject(R.id.askChangePhotogallery)
    private ImageView iv_askChangePhotogallery;
    @ViewInject(R.id.iv_askChangePhoto_del)
    private ImageView iv_askChangePhoto_del;
    @ViewInject(R.id.storegallery)
    private ImageView iv_storegallery;
    @ViewInject(R.id.iv_store_del)
    private ImageView iv_store_del;

    @ViewInject(R.id.askChangePhotogallery2)
    private ImageView iv_askChangePhotogallery2;
    @ViewInject(R.id.iv_askChangePhoto_del2)
    private ImageView iv_askChangePhoto_del2;

    /**
     * One picker serves every photo target. The key passed to startTakeThePhoto comes back as the
     * "sign" extra in finishLoading, which sends the result to the matching slot or question grid.
     */
    @ViewInject(R.id.xf_pub_layout)
    private PublishedLayout xf_pub_layout;
    @ViewInject(R.id.tv_askChangePhoto)
    private TextView tv_askChangePhoto;
    @ViewInject(R.id.tv_askChangePhoto2)
    private TextView tv_askChangePhoto2;
    @ViewInject(R.id.xf_firecontrol)
    private LinearLayout xf_firecontrol;

    /**
     * Rows wrapping the askChange fields, shown or hidden per mode by initView. The rg_status and
     * rg_isPass listeners show the time and photo rows only for a failing choice. The two time
     * rows are also the tap targets that open CalendarActivity.
     */
    @ViewInject(R.id.ly_askchange_time)
    private LinearLayout ly_askchange_time;
    @ViewInject(R.id.ly_askchange_photo)
    private RelativeLayout ly_askchange_photo;
    @ViewInject(R.id.ly_askchange_time2)
    private LinearLayout ly_askchange_time2;
    @ViewInject(R.id.ly_askchange_photo2)
    private RelativeLayout ly_askchange_photo2;
    @ViewInject(R.id.ly_askChangeItem)
    private LinearLayout ly_askChangeItem;
    @ViewInject(R.id.ly_askChangeItem2)
    private LinearLayout ly_askChangeItem2;
    /**
     * xf_firecontrol and xf_result, like ly_lhzf, are shown only while business is "true" (stored
     * value or is_onbusiness choice) and hidden otherwise.
     */
    @ViewInject(R.id.xf_result)
    private LinearLayout xf_result;
    @ViewInject(R.id.ly_reviewRemark)
    private LinearLayout ly_reviewRemark;
    @ViewInject(R.id.ly_remark)
    private LinearLayout ly_remark;
    @ViewInject(R.id.ly_handwrite)
    private FrameLayout ly_handwrite;

    /**
     * The activity itself, kept for inner classes that need a Context, such as the click listeners
     * and GridAdapter.
     */
    private Context mContext;
    /**
     * Screen mode from the "uiFlag" extra, default 0: 0 edits the record, 3 reviews it, and 1, 2
     * and 4 only display it. Nearly every branch keys on it, and values outside 0 to 4 reach only
     * the default cases.
     */
    private int uiFlag;
    /**
     * Compared against "0" in init, initView, addQuestion, checkedNotNull and compositeTheForm,
     * and against "1" in the fetch check. Any value other than "0", including null, takes the
     * self-check branch of initView.
     */
    private String personnelType;
    private String id;//检查记录的id

    /**
     * Read only in modes 1 and 2 with personnel type "0". It picks whether stored askChange data
     * goes into the plain fields or the "2" fields.
     */
    private boolean isApproval;//是否已审核
    private LoadingDialog loadingDialog;
    /**
     * Created in init only for a non-empty id, the only case in which getFireFightingInfoFormWeb
     * runs and uses it.
     */
    private IFireInspectionBiz ifBiz;
    private ICacheBiz iCacheBiz;
    private FormResultReceiver mFormReceiver;
    /**
     * Set on the fetch thread and first read by initView on the main thread after GET_INFO. By
     * then it is non-null with a non-null position, because any other fetch outcome sends
     * FINISH_THIS instead.
     */
    private FirefightingInfo firefightingInfo;

    /**
     * Photos per key: "store", "askChange", "askChange2", "handwrite" or a question id. For
     * question ids the list is the same object the GridAdapter shows, so changes here appear in
     * the grid after notifyDataQuestionPhotoAdapter. Validation, form fields and upload groups all
     * read this map.
     */
    private Map<String, List<ImageDataCard>> listphotoMap = new HashMap<String, List<ImageDataCard>>();
    /**
     * Question id to its photo grid adapter. In finishLoading, a "sign" found here appends photos,
     * while a "sign" found in delViews replaces the slot's photo.
     */
    private Map<String, GridAdapter> questionPhotoAdapter = new HashMap<String, GridAdapter>();
    /**
     * Filled in initView and read by the header click listeners, which use the same index i for a
     * title and its body.
     */
    private LinearLayout[] contentLayouts;
    private TextView[] titles;

    /**
     * FINISH_THIS, GET_INFO and REMOVE_REFLUSH travel in Message.arg1, not Message.what, and the
     * handler switches on arg1. CHANGE_VISIT_DATE is instead the request code for the
     * CalendarActivity result.
     */
    private final int FINISH_THIS = 1;
    private final int GET_INFO = 2;
    private final int NO_CACHE = 3;
    private final int CHANGE_VISIT_DATE = 4;
    private final int REMOVE_REFLUSH = 5;

    /**
     * Both maps use the same slot keys. The delete listener resets photoViews.get(key) and the
     * photo listener checks delViews.get(key), so a key must be registered in both maps.
     */
    private HashMap<String, ImageView> photoViews = new HashMap<String, ImageView>();
    private HashMap<String, ImageView> delViews = new HashMap<String, ImageView>();


    /**
     * Hides the content right after injection so the half-filled form is not seen while data
     * loads. initView makes it visible as its last step, and a failed fetch finishes the activity
     * before that.
     */
    @Override
    public void injectView() {
        setContentLayout(R.layout.firefighting_detail);// 设置 主要布局
        ViewUtils.inject(FireFightingDetailsActivity.this, getLayoutContentView());
        getLayoutContentView().setVisibility(View.GONE);
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // injectView fills the @ViewInject fields that init touches at once, such as
        // xf_pub_layout, so calling init first would use null fields.
        injectView();
        init();//注入和初始化必须按照顺序
    }

    /**
     * Reads the intent extras, configures the loading dialog and picker, picks the title and
     * setDialog flag per mode, and starts the fetch. With an empty id it only queues FINISH_THIS,
     * which closes the activity with a toast.
     */
    @Override
    public void init() {
        // Set first because the LoadingDialog built below takes this context.
        mContext = FireFightingDetailsActivity.this;
        // 获取出入参
        uiFlag = getIntent().getIntExtra("uiFlag", 0);
        Log.e(TAG, "uifag=" + uiFlag);

        personnelType = getIntent().getStringExtra("personnelType");
        Log.e(TAG, "personnelType=" + personnelType);
        id = getIntent().getStringExtra("id");
        Log.e(TAG, "id=" + id);
        isApproval = getIntent().getBooleanExtra("isApproval", false);

        // Shown while the fetch runs. getFireFightingInfoFormWeb dismisses it in its finally block
        // whatever the outcome.
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在获取信息...");

        // 设置摄像
        xf_pub_layout.setMAX_PHOTO(1);
        // The picker starts limited to one photo. The click handlers reset the limit before each
        // use: 1 for the fixed slots and 5 for question grids.
        xf_pub_layout.setAlwaysHide(true);
        xf_pub_layout.setSign(1);

        //获取服务器返回的数据
        String titleValue = "检查明细";
        // ifBiz is created only here, so the fetch below is the only caller that may use it.
        if (StringUtils.isNotEmpty(id)) {
            ifBiz = new FireInspectionBizImpl();
            iCacheBiz = new CacheBizImpl();
            loadingDialog.show();
            switch (uiFlag) {
                case 0:// 检查
                    // In mode 0 the title depends on personnel type: "0" gets one title and any
                    // other value the self-check title.
                    if ("0".equals(personnelType)) {
                        titleValue = "消防检查";
                    } else {
                        titleValue = "消防自检";
                    }
                    // setDialog gets true for modes 0 and 3 and false for the viewing modes.
                    // Values outside 0 to 4 call neither and keep the default title.
                    setDialog(true);
                    break;
                case 1:// 审核合格
                case 2:// 审核不合格
                    titleValue = "检查明细";
                    setDialog(false);
                    break;
                case 3:// 审核
                    titleValue = "审核";
                    setDialog(true);
                    break;
                case 4:
                    titleValue = "检查明细";
                    setDialog(false);
                    break;
                default:
                    break;
            }
            // Runs on its own thread, so setTitle below happens before the result arrives, whether
            // the fetch later succeeds or finishes the activity.
            getFireFightingInfoFormWeb(id);
            setTitle(titleValue);
        } else {
            // Going through the handler makes finish and the toast run after onCreate returns, not
            // in the middle of it.
            Message msg = handler.obtainMessage();
            msg.arg1 = FINISH_THIS;
            msg.obj = "获取不到信息，请稍候再试";
            handler.sendMessage(msg);
        }
    }

    /**
     * Builds the form from firefightingInfo once the handler gets GET_INFO. Order matters: slot
     * views are registered before setListener walks them, questions are built before the read-only
     * pass disables their controls, and later visibility passes override earlier ones for the same
     * views.
     */
    private void initView() {

        // Registered first because the read-only pass below hides every delete icon through
        // delViews and setListener attaches a listener to each entry of both maps.
        addImageViewMaps("askChange", iv_askChangePhotogallery, iv_askChangePhoto_del);
        addImageViewMaps("store", iv_storegallery, iv_store_del);
        addImageViewMaps("askChange2", iv_askChangePhotogallery2, iv_askChangePhoto_del2);

        // Must run before the mode switches, since the viewing and review branches disable every
        // control that addQuestion collects into cblist.
        addQuestion();

        // All sections start expanded: setListener treats an unselected header as open and a
        // selected one as collapsed.
        titles = new TextView[]{tv1, tv2, tv3, tv4, tv5};
        for (int i = 0; i < titles.length; i++) {
            titles[i].setSelected(false);
        }

        contentLayouts = new LinearLayout[]{ly1, ly2, ly3, ly4, ly5};
        for (int i = 0; i < contentLayouts.length; i++) {
            contentLayouts[i].setVisibility(View.VISIBLE);
        }

        // The UnionExecutor rows and their block appear only for a non-empty list.
        if (firefightingInfo.getUnExecutors() != null && firefightingInfo.getUnExecutors().size() > 0) {
            addUnExecutorLy(firefightingInfo.getUnExecutors());
            ly_lhzf.setVisibility(View.VISIBLE);
        } else {
            ly_lhzf.setVisibility(View.GONE);
        }
        // addFirefightingPosition also applies the business flag, so for a stored value other than
        // "true" it hides ly_lhzf again after the line above showed it.
        if (firefightingInfo.getFirefightingPosition() != null) {
            addFirefightingPosition(firefightingInfo.getFirefightingPosition());
        }

        if (uiFlag == 0 || uiFlag == 3) {
            // 提交
            View commit_btn_container = setBottomLayout(R.layout.common_commit_btn);
            // Only the editing and review modes get a commit button. Other modes leave the field
            // null.
            common_commit_btn = (Button) commit_btn_container.findViewById(R.id.btn_commit_fullscreen);
        }

        // Handed to the upload service in uploadTheForm. The service reports back through
        // onReceiveResult on this activity.
        mFormReceiver = new FormResultReceiver(new Handler());
        mFormReceiver.setReceiver(this);

        // A stored "true" checks resideYes and any other non-empty value checks resideNo. An empty
        // value defaults to resideYes. Outside mode 0 the unchosen button is hidden so only the
        // stored answer shows.
        if (StringUtils.isNotEmpty(firefightingInfo.getIsReside())) {
            if ("true".equals(firefightingInfo.getIsReside())) {//是
                resideNo.setChecked(false);
                resideYes.setChecked(true);
                if (uiFlag != 0) {
                    resideNo.setVisibility(View.GONE);
                    resideYes.setCompoundDrawables(null, null, null, null);
                }
            } else {
                resideNo.setChecked(true);
                resideYes.setChecked(false);
                if (uiFlag != 0) {
                    resideYes.setVisibility(View.GONE);
                    resideNo.setCompoundDrawables(null, null, null, null);
                }
            }
        } else {
            resideNo.setChecked(false);
            resideYes.setChecked(true);
        }
        // Only mode 0 leaves the reside choice enabled. The other modes also lock remark and show
        // it only when a remark is stored.
        switch (uiFlag) {
            case 0:
                rg_isReside.setEnabled(true);
                resideNo.setEnabled(true);
                resideYes.setEnabled(true);
                break;
            case 1:
            case 2:
            case 3:
            case 4:
                rg_isReside.setEnabled(false);
                resideNo.setEnabled(false);
                resideYes.setEnabled(false);
                remark.setEnabled(false);
                if (StringUtils.isNotEmpty(firefightingInfo.getRemark())) {
                    remark.setText(firefightingInfo.getRemark());
                    ly_remark.setVisibility(View.VISIBLE);
                } else {
                    remark.setText("");
                    ly_remark.setVisibility(View.GONE);
                }
                break;
            default:
                break;
        }


        // Mode 0 shows the signature area and commit button. Mode 3 shows the commit button and
        // then falls through, so review also gets the read-only handling of the question controls,
        // stored photos and delete icons.
        switch (uiFlag) {
            case 0:
                ly_xf_review.setVisibility(View.GONE);
                ly_handwrite.setVisibility(View.VISIBLE);
                iv_handwrite.setEnabled(true);
                tv_handwrite.setEnabled(true);
                tv_handwrite.setVisibility(View.VISIBLE);
                iv_handwrite.setVisibility(View.VISIBLE);
                common_commit_btn.setVisibility(View.VISIBLE);
                break;
            case 3:
                common_commit_btn.setVisibility(View.VISIBLE);
            case 1:
            case 2:
            case 4:
                // The RadioGroup's children are disabled one by one because disabling a ViewGroup
                // does not disable the views inside it.
                for (CbStruct cbStruct : cblist) {
                    cbStruct.box.setEnabled(false);
                    if (cbStruct.box instanceof RadioGroup) {
                        for (int i = 0; i < ((RadioGroup) cbStruct.box).getChildCount(); i++) {
                            ((RadioGroup) cbStruct.box).getChildAt(i).setEnabled(false);
                        }
                    }
                }
                // Only the first stored photo is drawn, but the whole list goes into listphotoMap
                // so tapping the slot opens the viewer on all of them.
                if (firefightingInfo.getSubmitPhoto() != null && firefightingInfo.getSubmitPhoto().size() > 0) {
                    ImageDataCard idc = firefightingInfo.getSubmitPhoto().get(0);
                    ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_storegallery,
                            ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                    listphotoMap.put("store", firefightingInfo.getSubmitPhoto());
                } else {
                    iv_storegallery.setVisibility(View.INVISIBLE);
                }
                iv_handwrite.setEnabled(false);
                tv_handwrite.setEnabled(false);
                // The signature is drawn from fileName rather than thumbnailFileName. With no
                // stored signature the whole signature frame is hidden.
                if (firefightingInfo.getHandwritePhoto() != null && firefightingInfo.getHandwritePhoto().size() > 0) {
                    ImageDataCard idc = firefightingInfo.getHandwritePhoto().get(0);
                    ImageLoader.getInstance().displayImage(idc.fileName, iv_handwrite,
                            ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));

                    tv_handwrite.setVisibility(View.INVISIBLE);
                    iv_handwrite.setVisibility(View.VISIBLE);
                } else {
                    ly_handwrite.setVisibility(View.GONE);
                }

                // Hiding every delete icon makes the slot click handlers treat the slots as
                // read-only. The mode 3 "askChange2" slot, with its icon hidden, opens the picker.
                Iterator<Map.Entry<String, ImageView>> ite = delViews.entrySet().iterator();
                while (ite.hasNext()) {
                    Map.Entry<String, ImageView> entry = ite.next();
                    entry.getValue().setEnabled(false);
                    entry.getValue().setVisibility(View.GONE);
                }
                // The reviewer sees the inspector's stored askChange time and items in the plain
                // fields. ly_reviewRemark is shown so the approval remark can be entered.
                if (uiFlag == 3) {
                    if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                        ly_askchange_time.setVisibility(View.VISIBLE);
                        btn_askChangeTime.setText(firefightingInfo.getAskChangeTime());
                    } else {
                        ly_askchange_time.setVisibility(View.GONE);
                    }
                    if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                        ly_askChangeItem.setVisibility(View.VISIBLE);
                        et_askChangeItem.setText(firefightingInfo.getAskChangeItem());
                    } else {
                        ly_askChangeItem.setVisibility(View.GONE);
                    }
                    ly_reviewRemark.setVisibility(View.VISIBLE);
                }
                break;
            default:
                break;
        }


        if ("0".equals(personnelType)) {//0:网格员、1：自检
            ly_isPass.setVisibility(View.GONE);
            ly_status.setVisibility(View.VISIBLE);
            switch (uiFlag) {
                case 0:
                    ly_status.setVisibility(View.VISIBLE);
                    ly_askChangeItem.setVisibility(View.GONE);
                    ly_askchange_photo.setVisibility(View.GONE);
                    ly_askchange_time.setVisibility(View.GONE);
                    ly_xf_review.setVisibility(View.GONE);
                    break;
                case 1:// 审核合格
                    // Not yet reviewed, a mode 1 record shows only radioYes, checked. The stored
                    // askChange photo, time and items go into the plain fields, and the review
                    // block appears only if an approval remark already exists.
                    if (!isApproval) {//未审核 如果已经审核走下面else用户不能修改
                        ly_isPass.setVisibility(View.GONE);
                        ly_status.setVisibility(View.VISIBLE);
                        radioYes.setVisibility(View.VISIBLE);
                        radioNo.setVisibility(View.GONE);
                        radioYes.setChecked(true);
                        radioNo.setChecked(false);
                        radioYes.setCompoundDrawables(null, null, null, null);

                        ly_xf_review.setVisibility(View.GONE);
                        if (firefightingInfo.getAskChangePhoto() != null && firefightingInfo.getAskChangePhoto().size() > 0) {
                            ImageDataCard idc = firefightingInfo.getAskChangePhoto().get(0);
                            ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_askChangePhotogallery,
                                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                            listphotoMap.put("askChange", firefightingInfo.getAskChangePhoto());
                        } else {
                            ly_askchange_photo.setVisibility(View.GONE);
                            iv_askChangePhotogallery.setVisibility(View.INVISIBLE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                            ly_askchange_time.setVisibility(View.VISIBLE);
                            btn_askChangeTime.setText(firefightingInfo.getAskChangeTime());
                        } else {
                            ly_askchange_time.setVisibility(View.GONE);
                            btn_askChangeTime.setText("");
                        }
                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                            ly_askChangeItem.setVisibility(View.VISIBLE);
                            et_askChangeItem.setText(firefightingInfo.getAskChangeItem());
                        } else {
                            ly_askChangeItem.setVisibility(View.GONE);
                            et_askChangeItem.setText("");
                        }

                        // With a stored approval remark, the review block is shown but the pass
                        // choice and the "2" askChange rows stay hidden, so only the remark
                        // appears there.
                        if (StringUtils.isNotEmpty(firefightingInfo.getApprovalRemark())) {
                            reviewRemark.setText(firefightingInfo.getApprovalRemark());
                            ly_reviewRemark.setVisibility(View.VISIBLE);
                            ly_xf_review.setVisibility(View.VISIBLE);
                            ly_isPass.setVisibility(View.GONE);
                            ly_askchange_photo2.setVisibility(View.GONE);
                            ly_askchange_time2.setVisibility(View.GONE);
                            ly_askChangeItem2.setVisibility(View.GONE);
                        } else {
                            reviewRemark.setText("");
                            ly_reviewRemark.setVisibility(View.GONE);
                            ly_xf_review.setVisibility(View.GONE);
                        }
                        break;
                    } else {//已经审核
                        // Already reviewed: passYes is shown checked and the stored askChange data
                        // moves into the "2" fields. The inspector-side status and plain askChange
                        // rows are hidden and the remark is read-only.
                        ly_isPass.setVisibility(View.VISIBLE);
                        passYes.setVisibility(View.VISIBLE);
                        passNo.setVisibility(View.GONE);
                        passYes.setChecked(true);
                        passNo.setChecked(false);
                        passYes.setCompoundDrawables(null, null, null, null);
                        ly_isPass.setVisibility(View.VISIBLE);
                        ly_xf_review.setVisibility(View.VISIBLE);
                        if (firefightingInfo.getAskChangePhoto() != null && firefightingInfo.getAskChangePhoto().size() > 0) {
                            ImageDataCard idc = firefightingInfo.getAskChangePhoto().get(0);
                            ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_askChangePhotogallery2,
                                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                            listphotoMap.put("askChange2", firefightingInfo.getAskChangePhoto());
                        } else {
                            ly_askchange_photo2.setVisibility(View.GONE);
                            iv_askChangePhotogallery2.setVisibility(View.INVISIBLE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                            ly_askchange_time2.setVisibility(View.VISIBLE);
                            btn_askChangeTime2.setText(firefightingInfo.getAskChangeTime());
                        } else {
                            ly_askchange_time2.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                            ly_askChangeItem2.setVisibility(View.VISIBLE);
                            et_askChangeItem2.setText(firefightingInfo.getAskChangeItem());
                        } else {
                            ly_askChangeItem2.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getApprovalRemark())) {
                            reviewRemark.setText(firefightingInfo.getApprovalRemark());
                            ly_reviewRemark.setVisibility(View.VISIBLE);
                        } else {
                            reviewRemark.setText("");
                            ly_reviewRemark.setVisibility(View.GONE);
                        }
                        reviewRemark.setEnabled(false);
                        ly_status.setVisibility(View.GONE);

                        ly_askchange_photo.setVisibility(View.GONE);
                        ly_askchange_time.setVisibility(View.GONE);
                        ly_askChangeItem.setVisibility(View.GONE);
                        break;
                    }
                case 2:// 审核不合格
                    // Mirror of the unreviewed mode 1 branch, but showing only radioNo. When no
                    // approval remark is stored the review block stays hidden from the earlier
                    // setVisibility.
                    if (!isApproval) {
                        ly_status.setVisibility(View.VISIBLE);
                        ly_isPass.setVisibility(View.GONE);
                        radioNo.setVisibility(View.VISIBLE);
                        radioYes.setVisibility(View.GONE);
                        radioNo.setChecked(true);
                        radioYes.setChecked(false);
                        radioNo.setCompoundDrawables(null, null, null, null);

                        ly_xf_review.setVisibility(View.GONE);

                        if (firefightingInfo.getAskChangePhoto() != null && firefightingInfo.getAskChangePhoto().size() > 0) {
                            ImageDataCard idc = firefightingInfo.getAskChangePhoto().get(0);
                            ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_askChangePhotogallery,
                                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                            listphotoMap.put("askChange", firefightingInfo.getAskChangePhoto());
                        } else {
                            ly_askchange_photo.setVisibility(View.GONE);
                            iv_askChangePhotogallery.setVisibility(View.INVISIBLE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                            ly_askchange_time.setVisibility(View.VISIBLE);
                            btn_askChangeTime.setText(firefightingInfo.getAskChangeTime());
                        } else {
                            ly_askchange_time.setVisibility(View.GONE);
                            btn_askChangeTime.setText("");
                        }
                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                            ly_askChangeItem.setVisibility(View.VISIBLE);
                            et_askChangeItem.setText(firefightingInfo.getAskChangeItem());
                        } else {
                            ly_askChangeItem.setVisibility(View.GONE);
                            et_askChangeItem.setText("");
                        }
                        if (StringUtils.isNotEmpty(firefightingInfo.getApprovalRemark())) {
                            reviewRemark.setText(firefightingInfo.getApprovalRemark());
                            ly_xf_review.setVisibility(View.VISIBLE);
                            ly_reviewRemark.setVisibility(View.VISIBLE);
                            ly_isPass.setVisibility(View.GONE);
                            ly_askchange_photo2.setVisibility(View.GONE);
                            ly_askchange_time2.setVisibility(View.GONE);
                            ly_askChangeItem2.setVisibility(View.GONE);
                            break;
                        }
                    } else {

                        // Already reviewed: the same display as the reviewed branch of case 1,
                        // with passYes shown checked and the stored askChange data in the "2"
                        // fields.
                        passYes.setVisibility(View.VISIBLE);
                        passNo.setVisibility(View.GONE);
                        passYes.setChecked(true);
                        passNo.setChecked(false);
                        passYes.setCompoundDrawables(null, null, null, null);
                        ly_isPass.setVisibility(View.VISIBLE);
                        ly_xf_review.setVisibility(View.VISIBLE);
                        if (firefightingInfo.getAskChangePhoto() != null && firefightingInfo.getAskChangePhoto().size() > 0) {
                            ImageDataCard idc = firefightingInfo.getAskChangePhoto().get(0);
                            ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_askChangePhotogallery2,
                                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                            listphotoMap.put("askChange2", firefightingInfo.getAskChangePhoto());
                        } else {
                            ly_askchange_photo2.setVisibility(View.GONE);
                            iv_askChangePhotogallery2.setVisibility(View.INVISIBLE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                            ly_askchange_time2.setVisibility(View.VISIBLE);
                            btn_askChangeTime2.setText(firefightingInfo.getAskChangeTime());
                        } else {
                            ly_askchange_time2.setVisibility(View.GONE);
                        }
                        if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                            ly_askChangeItem2.setVisibility(View.VISIBLE);
                            et_askChangeItem2.setText(firefightingInfo.getAskChangeItem());
                        } else {
                            ly_askChangeItem2.setVisibility(View.GONE);
                        }

                        if (StringUtils.isNotEmpty(firefightingInfo.getApprovalRemark())) {
                            reviewRemark.setText(firefightingInfo.getApprovalRemark());
                            ly_reviewRemark.setVisibility(View.VISIBLE);
                        } else {
                            reviewRemark.setText("");
                            ly_reviewRemark.setVisibility(View.GONE);
                        }
                        reviewRemark.setEnabled(false);
                        ly_askchange_photo.setVisibility(View.GONE);
                        ly_askchange_time.setVisibility(View.GONE);
                        ly_askChangeItem.setVisibility(View.GONE);
                        ly_status.setVisibility(View.GONE);
                    }
                    break;
                case 3:
                    // The reviewer gets the pass choice and remark. The "2" askChange rows start
                    // hidden and the rg_isPass listener shows the time and photo rows once passNo
                    // is chosen.
                    ly_isPass.setVisibility(View.VISIBLE);
                    ly_xf_review.setVisibility(View.VISIBLE);
                    ly_status.setVisibility(View.GONE);
                    ly_askchange_photo2.setVisibility(View.GONE);
                    ly_askchange_time2.setVisibility(View.GONE);
                    ly_askChangeItem2.setVisibility(View.GONE);
                    ly_askchange_photo.setVisibility(View.GONE);
                    ly_reviewRemark.setVisibility(View.VISIBLE);
                    break;
                default:
                    break;
            }
        } else {//1 自检 屏蔽 合格不合格选择框 只有通过和未通过
            // Self-check records have no inspector pass/fail choice, so the plain askChange rows
            // are hidden and any stored askChange data is shown only in the "2" fields, whatever
            // the mode.
            ly_status.setVisibility(View.GONE);
            ly_askChangeItem.setVisibility(View.GONE);

            ly_askchange_time.setVisibility(View.GONE);
            ly_askchange_photo.setVisibility(View.GONE);

            // Unlike the personnel-type "0" branch, the stored photo is displayed here but not
            // added to listphotoMap.
            if (firefightingInfo.getAskChangePhoto() != null && firefightingInfo.getAskChangePhoto().size() > 0) {
                ImageDataCard idc = firefightingInfo.getAskChangePhoto().get(0);
                ImageLoader.getInstance().displayImage(idc.thumbnailFileName, iv_askChangePhotogallery2,
                        ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
            } else {
                ly_askchange_photo2.setVisibility(View.GONE);
                iv_askChangePhotogallery2.setVisibility(View.INVISIBLE);
            }
            if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeTime())) {
                ly_askchange_time2.setVisibility(View.VISIBLE);
                btn_askChangeTime2.setText(firefightingInfo.getAskChangeTime());
            } else {
                ly_askchange_time2.setVisibility(View.GONE);
            }
            if (StringUtils.isNotEmpty(firefightingInfo.getAskChangeItem())) {
                ly_askChangeItem2.setVisibility(View.VISIBLE);
                et_askChangeItem2.setText(firefightingInfo.getAskChangeItem());
            } else {
                ly_askChangeItem2.setVisibility(View.GONE);
            }

            // Mode 0 hides the pass/result blocks. Modes 1 and 2 show only passYes or passNo,
            // checked. Mode 4 reuses passYes, relabelled, as a status line. Mode 3 gets no case
            // here.
            switch (uiFlag) {
                case 0:
                    ly_isPass.setVisibility(View.GONE);
                    ly_xf_review.setVisibility(View.GONE);
                    break;
                case 1:
                    passYes.setVisibility(View.VISIBLE);
                    passNo.setVisibility(View.GONE);
                    passYes.setChecked(true);
                    passNo.setChecked(false);
                    passYes.setCompoundDrawables(null, null, null, null);
                    ly_isPass.setVisibility(View.VISIBLE);
                    ly_xf_review.setVisibility(View.VISIBLE);
                    break;
                case 2:
                    passNo.setVisibility(View.VISIBLE);
                    passYes.setVisibility(View.GONE);
                    passNo.setChecked(true);
                    passYes.setChecked(false);
                    passNo.setCompoundDrawables(null, null, null, null);

                    ly_isPass.setVisibility(View.VISIBLE);
                    ly_xf_review.setVisibility(View.VISIBLE);
                    break;
                case 4:
                    ly_isPass.setVisibility(View.VISIBLE);
                    ly_xf_review.setVisibility(View.VISIBLE);
                    passYes.setText("审核中");
                    passYes.setVisibility(View.VISIBLE);
                    passNo.setVisibility(View.GONE);
                    passYes.setChecked(true);
                    passNo.setChecked(false);
                    passYes.setCompoundDrawables(null, null, null, null);
                    break;
                default:
                    break;
            }
            // For self-check records the stored approval remark is shown whenever present and the
            // field is disabled.
            if (StringUtils.isNotEmpty(firefightingInfo.getApprovalRemark())) {
                reviewRemark.setText(firefightingInfo.getApprovalRemark());
                ly_reviewRemark.setVisibility(View.VISIBLE);
            } else {
                reviewRemark.setText("");
                ly_reviewRemark.setVisibility(View.GONE);
            }
            reviewRemark.setEnabled(false);
        }


        // Listeners are attached only after every view exists and the slot maps are filled, and
        // the content becomes visible last.
        setListener();
        getLayoutContentView().setVisibility(View.VISIBLE);
    }

    /**
     * Inflates one row per executor and inserts it at index i in ly2, so the rows keep list order
     * and sit ahead of whatever ly2 already holds. Inflating with a null parent ignores the row
     * root's layout_ attributes.
     */
    private void addUnExecutorLy(List<UnionExecutor> unExecutors) {
        for (int i = 0; i < unExecutors.size(); i++) {
            View v = getLayoutInflater().inflate(R.layout.fireunexecutor_item, null);
            TextView tv_mgrusername = (TextView) v.findViewById(R.id.tv_mgrusername);
            TextView tv_mgrusermobile = (TextView) v.findViewById(R.id.tv_mgrusermobile);
            tv_mgrusername.setText(unExecutors.get(i).getMgrUserName());
            tv_mgrusermobile.setText(unExecutors.get(i).getMobile());
            ly2.addView(v, i);
        }
    }

    /**
     * Fills the unit's name, director, phone, type and address. A business flag of "true" shows
     * the UnionExecutor, fire-control and result blocks, and any other non-empty value hides them.
     * An empty flag leaves their visibility and the radio state unchanged.
     */
    private void addFirefightingPosition(FirefightingPosition firefightingPosition) {
        if (null != firefightingPosition) {
            tv_fname.setText(firefightingPosition.getName());
            tv_director.setText(firefightingPosition.getDirector());
            tv_directorPhone.setText(firefightingPosition.getDirectorPhone());
            tv_ftype.setText(firefightingPosition.getTypeName());
            tv_faddress.setText(firefightingPosition.getAddress());
            if (StringUtils.isNotEmpty(firefightingPosition.getBusiness())) {
                if ("true".equals(firefightingPosition.getBusiness())) {//是
                    onbusinessNo.setChecked(false);
                    onbusinessYes.setChecked(true);
                    if (uiFlag != 0) {//不是编辑
                        onbusinessNo.setVisibility(View.GONE);
                        onbusinessYes.setCompoundDrawables(null, null, null, null);
                    }

                    // Only a null check here, so an empty but non-null executor list still shows
                    // ly_lhzf.
                    if (firefightingInfo.getUnExecutors() != null) {
                        ly_lhzf.setVisibility(View.VISIBLE);
                    }
                    xf_firecontrol.setVisibility(View.VISIBLE);
                    xf_result.setVisibility(View.VISIBLE);
                } else {
                    onbusinessNo.setChecked(true);
                    onbusinessYes.setChecked(false);
                    if (uiFlag != 0) {//不是编辑
                        onbusinessYes.setVisibility(View.GONE);
                        onbusinessNo.setCompoundDrawables(null, null, null, null);
                    }
                    ly_lhzf.setVisibility(View.GONE);
                    xf_firecontrol.setVisibility(View.GONE);
                    xf_result.setVisibility(View.GONE);
                }
            }
            // Same rule as the reside choice: only mode 0 can change the business answer, and
            // every other mode disables the group and both buttons.
            switch (uiFlag) {
                case 0:
                    is_onbusiness.setEnabled(true);
                    onbusinessNo.setEnabled(true);
                    onbusinessYes.setEnabled(true);
                    break;
                case 1:
                case 2:
                case 3:
                case 4:
                    is_onbusiness.setEnabled(false);
                    onbusinessNo.setEnabled(false);
                    onbusinessYes.setEnabled(false);
                    break;
                default:
                    break;
            }
        }
    }

    /**
     * Wires every interaction after initView has built the views: commit, section toggles,
     * signature, picker results, slot photo and delete taps, date rows and the three radio groups.
     * It must run after the slot maps and common_commit_btn are set.
     */
    @Override
    public void setListener() {
        // 提交
        if (uiFlag != 1 && uiFlag != 2 && uiFlag != 4 && common_commit_btn != null) {
            common_commit_btn.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // When validation fails, checkedNotNull has already shown its own toast.
                    if (checkedNotNull()) {
                        loadingDialog.setContent("正在提交数据");
                        loadingDialog.show();
                        // Disabled to block a second submit. onReceiveResult enables it again only
                        // on the failure and network-unavailable results, and on success the
                        // activity finishes.
                        common_commit_btn.setEnabled(false);
                        // Java evaluates arguments left to right, so the form map is built before
                        // the photo groups. Both are snapshots of the screen at the moment of the
                        // tap.
                        uploadTheForm(compositeTheForm(), mixPhotoGrounp());
                    }
                }
            });
        }

        for (int i = 0; i < titles.length; i++) {
            // Anonymous classes may only capture final locals, hence this copy of the loop index.
            final int j = i;
            titles[i].setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (arg0.isSelected()) {
                        arg0.setSelected(false);
                        contentLayouts[j].setVisibility(View.VISIBLE);

                    } else {
                        arg0.setSelected(true);

                        contentLayouts[j].setVisibility(View.GONE);
                    }
                }
            });
        }

        // Both the prompt text and the signature image open the same signature pad.
        tv_handwrite.setOnClickListener(signListener);
        iv_handwrite.setOnClickListener(signListener);

        xf_pub_layout.setFinishListener(new FinishBitmapLoadingListener() {

            @Override
            public void finishLoading(Intent intent) {//选取照片返回的回调

                // "BimpDrr" carries the chosen file paths and "sign" the key given to
                // startTakeThePhoto. Nothing happens for a null sign or an empty list, and then
                // the picker's selection is not cleared either.
                final List<String> bitmapList = (List<String>) intent.getSerializableExtra("BimpDrr");

                String signId = intent.getStringExtra("sign");
                if (signId != null && bitmapList.size() > 0) {
                    for (int i = 0; i < bitmapList.size(); i++) {
                        ImageDataCard idc = new ImageDataCard();
                        idc.fileName = "file:///" + bitmapList.get(i);
                        idc.thumbnailFileName = "file:///" + bitmapList.get(i);

                        // A fixed slot holds one photo: each path replaces the slot's list, so
                        // with several paths the last one stays. The slot's delete icon is shown,
                        // which marks the slot as filled.
                        if (delViews.containsKey(signId)) {
                            List<ImageDataCard> idcList = new ArrayList<ImageDataCard>();
                            idcList.add(idc);
                            listphotoMap.put(signId, idcList);

                            ImageView delImageView = delViews.get(signId);
                            ImageView photoView = photoViews.get(signId);
                            ImageLoader.getInstance().displayImage(idc.thumbnailFileName, photoView,
                                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                            delImageView.setVisibility(View.VISIBLE);
                        } else if (questionPhotoAdapter.containsKey(signId)) {
                            if (listphotoMap.containsKey(signId)) {
                                if (!listphotoMap.get(signId).contains(idc)) {
                                    listphotoMap.get(signId).add(idc);
                                }
                            } else {//加入集合
                                List<ImageDataCard> idcList = new ArrayList<ImageDataCard>();
                                idcList.add(idc);
                                listphotoMap.put(signId, idcList);
                            }
                            notifyDataQuestionPhotoAdapter(signId);
                        }
                    }
                    // Clears the picker's selection after the paths are copied, so the next
                    // startTakeThePhoto begins empty.
                    xf_pub_layout.delDateWithoutRecover();//清除所有选取的缩略图
                }
            }
        });

        // Photo slot taps. Editing is allowed in mode 0, or in mode 3 for "askChange2" only. There
        // an empty slot (delete icon hidden) opens the picker with a limit of 1 and a filled slot
        // opens the viewer. In other modes the viewer opens only if the key has photos.
        Iterator<Map.Entry<String, ImageView>> it = photoViews.entrySet().iterator();
        while (it.hasNext()) {
            Map.Entry<String, ImageView> entry = it.next();
            final String key = entry.getKey();
            entry.getValue().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (uiFlag == 0 || (uiFlag == 3 && "askChange2".equals(key))) {
                        if (!delViews.get(key).isShown()) {
                            if (key.equals("store") || key.equals("askChange") || key.equals("askChange2")) {
                                xf_pub_layout.setMAX_PHOTO(1);
                            } else {
                                xf_pub_layout.setMAX_PHOTO(5);
                            }
                            xf_pub_layout.startTakeThePhoto(0, key);
                        } else {
                            Intent intent1 = new Intent(mContext, ImagePagerActivity.class);
                            intent1.putExtra("imageDataCards", (Serializable) listphotoMap.get(key));
                            intent1.putExtra("imagePosition", 0);
                            startActivity(intent1);
                        }
                    } else {
                        if (listphotoMap.containsKey(key)) {
                            Intent intent = new Intent(mContext, ImagePagerActivity.class);
                            intent.putExtra("imageDataCards", (Serializable) listphotoMap.get(key));
                            intent.putExtra("imagePosition", 0);
                            startActivity(intent);
                        }
                    }
                }
            });
        }

        // Deleting resets the slot to the add placeholder, hides the icon, which marks the slot
        // empty again, and drops the key from listphotoMap. Nothing happens if the key holds no
        // photos.
        Iterator<Map.Entry<String, ImageView>> deliter = delViews.entrySet().iterator();
        while (deliter.hasNext()) {
            Map.Entry<String, ImageView> entry = deliter.next();
            final String key = entry.getKey();
            entry.getValue().setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    if (listphotoMap.containsKey(key)) {
                        photoViews.get(key).setImageResource(R.drawable.xiaofang_tianjiatupian);
                        arg0.setVisibility(View.GONE);
                        listphotoMap.remove(key);
                    }
                }
            });
        }

        // The plain date row opens the calendar only in mode 0 and the "2" row only in mode 3.
        // Both use CHANGE_VISIT_DATE, and onActivityResult picks the target text by uiFlag.
        ly_askchange_time.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (uiFlag == 0) {
                    Intent intent1 = new Intent(mContext, CalendarActivity.class);
                    intent1.putExtra("TYPE", 1);
                    startActivityForResult(intent1, CHANGE_VISIT_DATE);
                }
            }
        });

        ly_askchange_time2.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                if (uiFlag == 3) {
                    Intent intent1 = new Intent(mContext, CalendarActivity.class);
                    intent1.putExtra("TYPE", 1);
                    startActivityForResult(intent1, CHANGE_VISIT_DATE);
                }
            }
        });

        rg_status.clearCheck();
        rg_status.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                // A passing choice hides the askChange time and photo rows. The askChange items
                // row is left as is, since the question checkboxes control it.
                if (checkedId == radioYes.getId()) {//检查合格
                    ly_askchange_time.setVisibility(View.GONE);
                    ly_askchange_photo.setVisibility(View.GONE);
                } else if (checkedId == radioNo.getId()) {//不合格

                    // A failing choice pre-fills today's date, formatted yyyy-MM-dd, only when the
                    // time field is empty, so a date already chosen or stored is kept.
                    if (StringUtils.isEmpty(btn_askChangeTime.getText().toString())) {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sf.format(new Date());
                        btn_askChangeTime.setText(date);
                    }
                    ly_askchange_time.setVisibility(View.VISIBLE);
                    ly_askchange_photo.setVisibility(View.VISIBLE);
                }
            }
        });
        rg_isPass.clearCheck();
        rg_isPass.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == passYes.getId()) {//检查合格
                    ly_askchange_time2.setVisibility(View.GONE);
                    ly_askchange_photo2.setVisibility(View.GONE);
                } else if (checkedId == passNo.getId()) {//不合格

                    // Same default-date rule for the reviewer's askChange time in mode 3.
                    if (StringUtils.isEmpty(btn_askChangeTime2.getText().toString())) {
                        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
                        String date = sf.format(new Date());
                        btn_askChangeTime2.setText(date);
                    }
                    ly_askchange_time2.setVisibility(View.VISIBLE);
                    ly_askchange_photo2.setVisibility(View.VISIBLE);
                }
            }
        });

        // Changes the same blocks addFirefightingPosition sets from the stored flag. ly_lhzf
        // reappears only when the executor list is non-null.
        is_onbusiness.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(RadioGroup group, int checkedId) {

                if (checkedId == onbusinessYes.getId()) {//是
                    if (firefightingInfo.getUnExecutors() != null) {
                        ly_lhzf.setVisibility(View.VISIBLE);
                    }
                    xf_firecontrol.setVisibility(View.VISIBLE);
                    xf_result.setVisibility(View.VISIBLE);
                } else if (checkedId == onbusinessNo.getId()) {//否
                    ly_lhzf.setVisibility(View.GONE);
                    xf_firecontrol.setVisibility(View.GONE);
                    xf_result.setVisibility(View.GONE);
                }
            }
        });

    }

    /**
     * Shared by tv_handwrite and iv_handwrite. It opens a WritePadDialog whose refreshActivity
     * callback receives the drawn bitmap and a sign value.
     */
    private View.OnClickListener signListener = new View.OnClickListener() {

        @Override
        public void onClick(View view) {
            WritePadDialog writeTabletDialog = new WritePadDialog(FireFightingDetailsActivity.this,
                    new DialogListener() {

                        @Override
                        public void refreshActivity(Object object, int sign) {//签名成功回调函数
                            mSignBitmap = (Bitmap) object;
                            // A sign of 0 drops the bitmap and keeps any earlier signature. Any
                            // other value replaces it.
                            if (sign == 0) {
                                mSignBitmap = null;
                            } else {
                                if (listphotoMap.containsKey("handwrite")) {
                                    List<ImageDataCard> list = listphotoMap.remove("handwrite");
                                    if (list.size() > 0) {
                                        File file = new File(list.get(0).fileName.substring("file:///".length()));
                                        if (file.exists()) {//重新签名时旧的签名图片已经存在则删除
                                            file.delete();
                                        }
                                    }
                                }
                                new asyncSaveBitmap().execute(mSignBitmap);//处理签名图片
                            }
                        }
                    });
            writeTabletDialog.show();
        }
    };

    /**
     * Saves the signature off the UI thread. onPreExecute and onPostExecute run on the main thread
     * around the dialog, and doInBackground writes the file. It reads mSignBitmap, so the callback
     * sets that field before execute.
     */
    class asyncSaveBitmap extends AsyncTask<Bitmap, Integer, String> {//生产签名图片

        @Override
        protected void onPreExecute() {
            super.onPreExecute();
            loadingDialog.setContent("正在生产签名...");
            loadingDialog.show();
        }

        @Override
        protected String doInBackground(Bitmap... params) {
            File dir = new File(WorkAssistConstant.TAKE_PHOTOS_IMAGE);
            if (!dir.exists()) {
                dir.mkdirs();
            }
            // The file is named by the current time in milliseconds, so each new signature gets a
            // new file. The callback above deletes the previous one.
            File file = new File(dir, String.valueOf(System.currentTimeMillis()) + ".jpg");
            if (!file.exists()) {
                try {
                    file.createNewFile();
                } catch (IOException e) {
                    e.printStackTrace();
                }
            }
            String path = file.getPath();

            BitmapUtils.saveBitmap(path, mSignBitmap);
            // The bitmap is recycled once written and must not be drawn again. The on-screen
            // signature is reloaded from the saved file in onPostExecute.
            mSignBitmap.recycle();

            List<ImageDataCard> idcList = new ArrayList<ImageDataCard>();
            ImageDataCard idc = new ImageDataCard();
            idc.fileName = "file:///" + path;
            idc.thumbnailFileName = "file:///" + path;

            idcList.add(idc);
            // Stored under "handwrite" so compositeTheForm reports handwriteNum and mixPhotoGrounp
            // uploads it, while checkedNotNull and mixPhotoId skip the key.
            listphotoMap.put("handwrite", idcList);

            // Returns the prefixed URI form, which ImageLoader takes in onPostExecute.
            return idc.fileName;
        }

        @Override
        protected void onPostExecute(String result) {
            super.onPostExecute(result);
            if (new File(result).exists()) {
            }
            ImageLoader.getInstance().displayImage(result, iv_handwrite,
                    ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
            loadingDialog.dismiss();
            iv_handwrite.setVisibility(View.VISIBLE);
            tv_handwrite.setVisibility(View.GONE);
        }

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Camera and gallery results go to the picker, which later calls finishLoading with the
        // chosen paths and the "sign" key.
        if (requestCode == xf_pub_layout.TAKE_PICTURE || requestCode == xf_pub_layout.TAKE_PHOTO) {// 抓拍回调
            xf_pub_layout.handleActivityResultForList(FireFightingDetailsActivity.this, requestCode, resultCode, data, false);
        } else if (requestCode == CHANGE_VISIT_DATE) {
            // The date is taken only with a non-null intent and resultCode -1, which is
            // Activity.RESULT_OK. An empty "DATE" extra leaves the field unchanged.
            if (data != null && resultCode == -1) {
                String visitDate = data.getStringExtra("DATE");
                if (StringUtils.isNotEmpty(visitDate)) {
                    if (uiFlag == 3) {
                        btn_askChangeTime2.setText(visitDate);
                    } else {
                        btn_askChangeTime.setText(visitDate);
                    }
                }
            }
        }
    }

    /**
     * A null view is skipped, so its key is missing from that map. The photo and delete listeners
     * then have no counterpart for that key.
     */
    private void addImageViewMaps(String key, ImageView iv, ImageView de) {
        if (null != iv) {
            photoViews.put(key, iv);
        }
        if (null != de) {
            delViews.put(key, de);
        }
    }

    /**
     * A null adapter is skipped, so finishLoading would never route photos to that key.
     */
    private void addImageAdapterMaps(String key, GridAdapter adapter) {
        if (null != adapter) {
            questionPhotoAdapter.put(key, adapter);
        }
    }

    /**
     * One entry per answer control: a single entry for each radio group, spinner or text field,
     * but one entry per checkbox for multiple choice. mixAnswer reads them and the viewing modes
     * disable them.
     */
    private List<CbStruct> cblist = new ArrayList<FireFightingDetailsActivity.CbStruct>();
    /**
     * 1-based positions, as strings, of the questions whose iv_sign is unchecked. Stored positions
     * seed it in addQuestion and each toggle updates it.
     */
    private List<String> askChangeid = new ArrayList<String>();

    /**
     * Builds one row per custom question in ly3: a photo grid, an iv_sign checkbox, a numbered
     * title and one answer control chosen by type. It also fills cblist, listphotoMap and
     * questionPhotoAdapter. Nothing is built when the custom object or its field list is null or
     * empty.
     */
    private void addQuestion() {
        CustomObject customObject = firefightingInfo.getCustomObject();
        if (null != customObject) {
            List<Questionnaire> customFieldList = customObject.getCustomField();
            if (null != customFieldList && customFieldList.size() > 0) {
                for (int j = 0; j < customFieldList.size(); j++) {
                    Questionnaire questionnaire = customFieldList.get(j);
                    View view = getLayoutInflater().inflate(R.layout.firequestion_item, null);
                    GridView noScrollgridview = (GridView) view.findViewById(R.id.noScrollgridview);

                    GridAdapter adapter = null;
                    switch (uiFlag) {
                        case 0:
                            noScrollgridview.setVisibility(View.VISIBLE);
                            break;
                        case 3:
                        case 1:
                        case 2:
                        case 4:
                            // In viewing and review modes the server's photo group becomes both
                            // the grid's data and listphotoMap's entry, as the same list object.
                            // With no photos the grid is hidden.
                            if (null != questionnaire.getPhotoGroup() && questionnaire.getPhotoGroup().size() > 0) {
                                listphotoMap.put(questionnaire.getId(), questionnaire.getPhotoGroup());
                                adapter = new GridAdapter(mContext, questionnaire.getPhotoGroup(), questionnaire.getId());
                            } else {
                                noScrollgridview.setVisibility(View.GONE);
                            }
                            break;
                        default:
                            break;
                    }
                    // Every question without an adapter gets a fresh empty list, stored in
                    // listphotoMap and handed to the adapter. Map and grid share that list, so a
                    // later append plus notifyDataQuestionPhotoAdapter shows the new photo.
                    if (null == adapter) {
                        List<ImageDataCard> idcs = new ArrayList<ImageDataCard>();
                        listphotoMap.put(questionnaire.getId(), idcs);
                        adapter = new GridAdapter(mContext, idcs, questionnaire.getId());
                    }
                    noScrollgridview.setAdapter(adapter);
                    addImageAdapterMaps(questionnaire.getId(), adapter);

                    final CheckBox iv_sign = (CheckBox) view.findViewById(R.id.iv_sign);
                    // The checkbox can be changed in review mode and in mode 0 for personnel type
                    // "0". A question whose position is in the stored askChange list starts
                    // unchecked and is seeded into askChangeid. The listener is attached after the
                    // initial check so that setup fires no event.
                    if (uiFlag == 3 || (uiFlag == 0 && "0".equals(personnelType))) {
                        iv_sign.setVisibility(View.VISIBLE);
                        iv_sign.setEnabled(true);
                        if (firefightingInfo.getAskChangeItemList() != null && firefightingInfo.getAskChangeItemList().contains("" + (j + 1))) {
                            iv_sign.setChecked(false);
                            askChangeid.add("" + (j + 1));
                        } else {
                            iv_sign.setChecked(true);
                        }
                        iv_sign.setTag(j + 1 + "");
                        iv_sign.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                            @Override
                            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                                if (!isChecked) {
                                    if (!askChangeid.contains(iv_sign.getTag().toString())) {
                                        askChangeid.add(iv_sign.getTag().toString());
                                    }
                                } else {
                                    if (askChangeid.contains(iv_sign.getTag().toString())) {
                                        askChangeid.remove(iv_sign.getTag().toString());
                                    }
                                }
                                // Rebuilds the items text from askChangeid. With positions 3 and 5
                                // unchecked, s becomes "3,5," and the trailing comma is cut,
                                // giving "3,5". Mode 0 writes the plain field and mode 3 the "2"
                                // field, and an empty list hides the row.
                                Collections.sort(askChangeid);
                                String s = "";
                                for (int i = 0; i < askChangeid.size(); i++) {
                                    s = s + askChangeid.get(i) + ",";
                                }
                                if (s.equals("")) {
                                    if (uiFlag == 0) {
                                        ly_askChangeItem.setVisibility(View.GONE);
                                        et_askChangeItem.setText(s);
                                    } else if (uiFlag == 3) {
                                        ly_askChangeItem2.setVisibility(View.GONE);
                                        et_askChangeItem2.setText(s);
                                    }
                                } else {
                                    if (uiFlag == 0) {
                                        et_askChangeItem.setText(s.substring(0, s.length() - 1));
                                        ly_askChangeItem.setVisibility(View.VISIBLE);
                                    } else if (uiFlag == 3) {
                                        ly_askChangeItem2.setVisibility(View.VISIBLE);
                                        et_askChangeItem2.setText(s.substring(0, s.length() - 1));
                                    }
                                }
                            }
                        });
                    } else {
                        // In viewing modes the checkbox is disabled and only unchecked for stored
                        // positions. It is visible in modes 1 and 2 and invisible otherwise.
                        if (uiFlag == 1 || uiFlag == 2) {
                            iv_sign.setVisibility(View.VISIBLE);
                        } else {
                            iv_sign.setVisibility(View.INVISIBLE);
                        }

                        if (firefightingInfo.getAskChangeItemList() != null && firefightingInfo.getAskChangeItemList().contains("" + (j + 1))) {
                            iv_sign.setChecked(false);
                        }
                        iv_sign.setEnabled(false);
                    }

                    TextView tvTitle = (TextView) view.findViewById(R.id.tvTitle);
                    // Titles are numbered from 1 with a required marker when notNull is "true".
                    // The third question "A" becomes "3.A?" and, if required, gets the "(必填)"
                    // suffix.
                    if ("true".equals(questionnaire.getNotNull())) {
                        tvTitle.setText(j + 1 + "." + questionnaire.getName() + "?(必填)");
                    } else {
                        tvTitle.setText(j + 1 + "." + questionnaire.getName() + "?");
                    }

                    LinearLayout layout = (LinearLayout) view.findViewById(R.id.ly_answer);

                    // Types "0" to "4" each pick one answer control and add cblist entries. For
                    // any other type the four controls keep their inflated visibility and nothing
                    // goes into cblist, so mixAnswer never reports that question.
                    String type = customFieldList.get(j).getType();// 问题类型

                    RadioGroup group = (RadioGroup) view.findViewById(R.id.rg_answer);
                    LinearLayout ly_cb_answer = (LinearLayout) view.findViewById(R.id.ly_cb_answer);
                    Spinner sp_answer = (Spinner) view.findViewById(R.id.sp_answer);
                    EditText et_answer = (EditText) view.findViewById(R.id.et_answer);

                    if ("0".equals(type)) {// 单选

                        // Fewer than three answers are laid out in a row, three or more in a
                        // column.
                        if (questionnaire.getAnswers().size() < 3) {
                            group.setOrientation(LinearLayout.HORIZONTAL);
                        } else {
                            group.setOrientation(LinearLayout.VERTICAL);
                        }
                        CbStruct cbStruct = new CbStruct();
                        cbStruct.QuestionId = customFieldList.get(j).getId();
                        // The stored choice is recorded by view id after addView, because
                        // RadioGroup gives an id-less child an id when it is added. If several
                        // answers are marked "1", the last one wins.
                        int checkedRadioId = -1;

                        for (int k = 0; k < questionnaire.getAnswers().size(); k++) {

                            Answer answer = questionnaire.getAnswers().get(k);
                            String selected = answer.getSelected();

                            RadioButton radio = new RadioButton(this);
                            if (StringUtils.isNotEmpty(selected) &&
                                    "1".equals(selected)) {
                                radio.setChecked(true);
                            } else {
                                radio.setChecked(false);
                            }
                            // The answer id in the tag is what mixAnswer sends for the checked
                            // button.
                            radio.setTag(answer.getId());// 答案的id
                            radio.setButtonDrawable(getResources().getDrawable(R.drawable.rb_btn_bg));
                            radio.setText(answer.getTitle());// 答案内容
                            radio.setTextSize(16f);
                            radio.setTextColor(getResources().getColor(R.color.duanhei));
                            RadioGroup.LayoutParams lp = new RadioGroup.LayoutParams(RadioGroup.LayoutParams.WRAP_CONTENT,
                                    RadioGroup.LayoutParams.WRAP_CONTENT);

                            // A 30dp right margin, converted to pixels, separates the buttons in a
                            // horizontal group.
                            lp.setMargins(0, 0, cn.mellerex.common.library.utils.ViewUtils.dip2px(mContext, 30), 0);
                            radio.setLayoutParams(lp);

                            group.addView(radio);
                            if ("1".equals(selected)) {
                                checkedRadioId = radio.getId();
                            }
                        }
                        // The group is cleared after adding buttons and the saved selection is
                        // then checked through the group, so it reports the stored answer.
                        group.clearCheck();
                        if (checkedRadioId != -1) {
                            group.check(checkedRadioId);
                        }
                        cbStruct.box = group;
                        cbStruct.answerType = type;
                        cblist.add(cbStruct);

                        group.setVisibility(View.VISIBLE);
                        ly_cb_answer.setVisibility(View.GONE);
                        sp_answer.setVisibility(View.GONE);
                        et_answer.setVisibility(View.GONE);
                    } else if ("1".equals(type)) {// 多选

                        // Each checkbox gets its own CbStruct carrying the same question id, and
                        // mixAnswer joins the checked ones for that question.
                        for (int k = 0; k < questionnaire.getAnswers().size(); k++) {
                            CbStruct cbStruct = new CbStruct();
                            cbStruct.answerType = type;
                            cbStruct.QuestionId = customFieldList.get(j).getId();

                            Answer answer = questionnaire.getAnswers().get(k);
                            String selected = answer.getSelected();
                            CheckBox cb = new CheckBox(this);
                            int px = cn.mellerex.common.library.utils.ViewUtils.dip2px(mContext, 5);// 上下内边距

                            cb.setPadding(0, px, 0, px);
                            cb.setGravity(Gravity.CENTER_VERTICAL);
                            cb.setButtonDrawable(R.drawable.checkbox_selector);

                            cb.setTag(answer.getId());
                            if (StringUtils.isNotEmpty(selected) &&
                                    "1".equals(selected)) {
                                cb.setChecked(true);
                            } else {
                                cb.setChecked(false);
                            }
                            cb.setText(answer.getTitle());
                            cb.setTextColor(getResources().getColor(R.color.duanhei));
                            ly_cb_answer.addView(cb);

                            cbStruct.box = cb;
                            cblist.add(cbStruct);
                        }
                        group.setVisibility(View.GONE);
                        ly_cb_answer.setVisibility(View.VISIBLE);
                        sp_answer.setVisibility(View.GONE);
                        et_answer.setVisibility(View.GONE);
                    } else if ("2".equals(type) || "3".equals(type)) {// 文本、数字

                        // The field is prefilled from the first stored Answer: its id goes into
                        // the tag and its title into the text. With an empty stored title the
                        // field shows only in mode 0. With no stored answers it stays visible.
                        CbStruct cbs = new CbStruct();
                        cbs.answerType = type;
                        cbs.QuestionId = customFieldList.get(j).getId();
                        cbs.box = et_answer;
                        cblist.add(cbs);

                        group.setVisibility(View.GONE);
                        ly_cb_answer.setVisibility(View.GONE);
                        sp_answer.setVisibility(View.GONE);
                        et_answer.setVisibility(View.VISIBLE);
                        if (null != customFieldList.get(j).getAnswers() && customFieldList.get(j).getAnswers().size() > 0) {
                            Answer answer = customFieldList.get(j).getAnswers().get(0);
                            if (StringUtils.isNotEmpty(answer.getId())) {
                                et_answer.setTag(answer.getId());
                            }
                            if (StringUtils.isNotEmpty(answer.getTitle())) {
                                et_answer.setText(answer.getTitle());
                            } else {
                                if (uiFlag == 0) {//检查状态且为空显示输入框
                                    et_answer.setVisibility(View.VISIBLE);
                                } else {
                                    et_answer.setVisibility(View.GONE);
                                }
                            }
                        }


                    } else if ("4".equals(type)) {// 下拉
                        CbStruct cbs = new CbStruct();
                        cbs.box = sp_answer;
                        cbs.answerType = type;
                        cbs.QuestionId = customFieldList.get(j).getId();

                        // The last answer marked "1" becomes the selection. A spinner with a
                        // stored selection is disabled, even in mode 0.
                        int selectionIndex = -1;

                        List<Answer> typeList = new ArrayList<Answer>();
                        if (customFieldList.get(j).getAnswers() != null) {
                            for (int k = 0; k < customFieldList.get(j).getAnswers().size(); k++) {
                                typeList.add(customFieldList.get(j).getAnswers().get(k));
                                if (StringUtils.isNotEmpty(customFieldList.get(j).getAnswers().get(k).getSelected()) &&
                                        customFieldList.get(j).getAnswers().get(k).getSelected().equals("1")) {
                                    selectionIndex = k;
                                }
                            }
                        }

                        // ArrayAdapter shows each Answer by its toString, and mixAnswer reads the
                        // chosen Answer object back through getSelectedItem.
                        ArrayAdapter<Answer> spTypeAdapter = new ArrayAdapter<Answer>(this, R.layout.xiaofang_spinner,
                                typeList);

                        spTypeAdapter.setDropDownViewResource(android.R.layout.select_dialog_item);
                        sp_answer.setAdapter(spTypeAdapter);
                        if (selectionIndex != -1) {
                            sp_answer.setSelection(selectionIndex, true);
                            sp_answer.setEnabled(false);
                        }

                        sp_answer.setTag(typeList.get(0));
                        sp_answer.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

                            @Override
                            public void onItemSelected(AdapterView<?> arg0, View arg1, int
                                    arg2, long arg3) {
                            }

                            @Override
                            public void onNothingSelected(AdapterView<?> arg0) {
                            }
                        });

                        cblist.add(cbs);

                        group.setVisibility(View.GONE);
                        ly_cb_answer.setVisibility(View.GONE);
                        sp_answer.setVisibility(View.VISIBLE);
                        et_answer.setVisibility(View.GONE);
                    }
                    // Rows are appended in question order, so a row's position in ly3 matches its
                    // title number.
                    ly3.addView(view);

                }
            }
        }
    }

    /**
     * Shows one question's photos from a list shared with listphotoMap. Mode 0 adds a trailing add
     * cell. Deleting goes through the handler, and adding goes through the picker with this
     * adapter's tag as the key.
     */
    @SuppressWarnings("rawtypes")
    public class GridAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ImageDataCard> imageDataCards;
        private String tag;

        public GridAdapter(Context context, List<ImageDataCard> imageDataCards, String tag) {
            inflater = LayoutInflater.from(context);
            this.imageDataCards = imageDataCards;
            this.tag = tag;
        }

        @Override
        public int getCount() {
            // In mode 0 there is one extra cell, the add button. With 2 photos getCount returns 3
            // and position 2 is the add cell. Other modes show only the photos.
            if (uiFlag == 0) {
                return imageDataCards.size() + 1;
            } else {
                return imageDataCards.size();
            }
        }

        @Override
        public Object getItem(int arg0) {
            return null;
        }

        @Override
        public long getItemId(int arg0) {
            return 0;
        }

        @SuppressWarnings("unchecked")
        @Override
        public View getView(final int position, View convertView, ViewGroup parent) {
            // Reuses the row's ViewHolder when convertView is recycled, so findViewById runs only
            // when the row is first inflated.
            ViewHolder holder = null;
            if (convertView == null) {
                convertView = inflater.inflate(R.layout.fire_question_photo_layout, parent, false);
                holder = new ViewHolder();
                holder.image = (ImageView) convertView.findViewById(R.id.iv_photo);
                holder.delete = (ImageView) convertView.findViewById(R.id.iv_photo_del);
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }
            // position equal to size can only happen in mode 0 and draws the add placeholder
            // without a delete icon.
            if (position == imageDataCards.size()) {
                ImageLoader.getInstance().displayImage(null,
                        holder.image,
                        ImageLoaderUtils.createImageLoader(R.drawable.xiaofang_tianjiatupian));
                holder.delete.setVisibility(View.GONE);
            } else if (position < imageDataCards.size()) {
                ImageLoader.getInstance().displayImage(imageDataCards.get(position).fileName,
                        holder.image, ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
                if (uiFlag == 0) {
                    holder.delete.setVisibility(View.VISIBLE);
                } else {
                    holder.delete.setVisibility(View.GONE);
                }

            }
            // Listeners are set again on every getView because they capture position. A recycled
            // view would otherwise keep the position of the row it showed before.
            holder.delete.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // The removal goes through the handler, which checks the index against the
                    // list size again before removing and refreshing.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = REMOVE_REFLUSH;
                    msg.arg2 = position;
                    msg.obj = tag;
                    handler.sendMessage(msg);
                }
            });

            holder.image.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View arg0) {
                    // A photo cell opens the viewer at its own index. The add cell opens the
                    // picker with a limit of 5, preloaded with the current cards, and tags the
                    // request with this question's id for finishLoading.
                    if (position < imageDataCards.size()) {
                        Intent intent = new Intent(mContext, ImagePagerActivity.class);
                        intent.putExtra("imageDataCards", (Serializable) imageDataCards);
                        intent.putExtra("imagePosition", position);
                        startActivity(intent);
                    } else {
                        xf_pub_layout.setMAX_PHOTO(5);
                        xf_pub_layout.setSelectedImageItems(imageDataCards);
                        xf_pub_layout.startTakeThePhoto(0, tag);
                    }
                }
            });
            return convertView;
        }

        public class ViewHolder {
            public ImageView image;
            public ImageView delete;
        }
    }

    /**
     * Unknown tags are ignored.
     */
    private void notifyDataQuestionPhotoAdapter(String tag) {
        if (questionPhotoAdapter.containsKey(tag)) {
            questionPhotoAdapter.get(tag).notifyDataSetChanged();
        }
    }

    /**
     * Fetches the record on a new thread, the edit variant in mode 0 and the detail variant
     * otherwise, and classifies it into one handler message. The message is obtained up front and
     * sent from finally, so both the success path and the caught CommonException reach the
     * handler.
     */
    private void getFireFightingInfoFormWeb(final String id) {
        final Message msg = handler.obtainMessage();
        new Thread(new Runnable() {

            @Override
            public void run() {
                try {
                    switch (uiFlag) {
                        case 0:
                            firefightingInfo = ifBiz.getEditCheckingRecordDetail(id);
                            break;
                        case 1:
                        case 2:
                        case 3:
                        case 4:
                        default:
                            firefightingInfo = ifBiz.getCheckingRecordDetailInfo(id);
                            break;
                    }

                    // A missing record or position finishes with a retry message. In mode 0 a
                    // self-check flag that does not fit the personnel type also finishes: "false"
                    // with type "1", or "true" with type "0".
                    if (firefightingInfo == null || firefightingInfo.getFirefightingPosition() == null) {
                        msg.arg1 = FINISH_THIS;
                        msg.obj = "获取不到信息，请稍候再试";

                    } else if ("false".equals(firefightingInfo.getFirefightingPosition().getSelfCheckingFlag())
                            && "1".equals(personnelType) && uiFlag == 0) {//0:网格员、1：自检
                        msg.arg1 = FINISH_THIS;
                        msg.obj = "此单位为非自检单位，无法执行，请与网格员联系";
                    } else if ("true".equals(firefightingInfo.getFirefightingPosition().getSelfCheckingFlag())
                            && "0".equals(personnelType) && uiFlag == 0) {
                        msg.arg1 = FINISH_THIS;
                        msg.obj = "此单位为自检单位，无法执行，请与网格员联系";
                    } else {
                        msg.arg1 = GET_INFO;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.arg1 = FINISH_THIS;
                    msg.obj = "获取不到信息，请稍候再试";
                } finally {
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * Created while the activity is built on the main thread, so messages from the fetch thread
     * and the grid delete run here. It dispatches on arg1, not what.
     */
    private Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.arg1) {
                case FINISH_THIS:
                    // The toast is shown only when the message carries text. finish runs either
                    // way.
                    if (msg.obj != null) {
                        ToastUtils.showMsgShort(FireFightingDetailsActivity.this, msg.obj.toString());
                    }
                    finish();
                    break;
                case REMOVE_REFLUSH:
                    String tag = (String) msg.obj;
                    if (listphotoMap.containsKey(tag)) {
                        // Guards stale deletes. A list of size 2 with arg2 2 removes nothing.
                        // remove(int) removes by index, not by value.
                        if (listphotoMap.get(tag).size() > msg.arg2) {
                            listphotoMap.get(tag).remove(msg.arg2);
                            notifyDataQuestionPhotoAdapter(tag);
                        }
                    }
                    break;
                case GET_INFO:
                    initView();
                    break;
                default:
                    break;
            }
        }
    };

    @Override
    protected void onDestroy() {
        super.onDestroy();
        xf_pub_layout.delDate();
    }

    /**
     * Returns false after showing a toast for the first failing rule. In mode 0 a store photo is
     * always required. Next, a "no" business answer passes at once. Then required questions,
     * photo-only questions and, for personnel type "0", the pass/fail choice are checked. Mode 3
     * needs a pass choice. Other modes always pass.
     */
    private boolean checkedNotNull() {
        boolean flag = true;
        if (uiFlag == 0) {
            if (!listphotoMap.containsKey("store") || listphotoMap.get("store").size() <= 0) {
                ToastUtils.showMsgShort(mContext, "请先上传门面拍照");
                return false;
            }
            // Checked after the store photo and before the question rules, so a unit not in
            // business is submitted without answers or a pass/fail choice.
            if (is_onbusiness.getCheckedRadioButtonId() == onbusinessNo.getId()) {
                return true;
            }

            // Built once and searched as text below. Unanswered questions are simply missing from
            // it.
            String ans = mixAnswer();
            Log.e(TAG, "mixAnswer=" + ans);
            if (null != firefightingInfo.getCustomObject().getCustomField() && firefightingInfo.getCustomObject().getCustomField().size() > 0) {
                StringBuilder notNullItem = new StringBuilder();
                for (Questionnaire questionnaire : firefightingInfo.getCustomObject().getCustomField()) {
                    if ("true".equals(questionnaire.getNotNull())) {
                        // The id is matched as a whole key at the start of a "questionId:value"
                        // pair in the combined answer string.
                        if (!("," + ans).contains("," + questionnaire.getId() + ":")) {
                            // Missing positions are reported from 1, joined with "、". If questions
                            // 2 and 4 are required and unanswered, the text lists "2、4".
                            if (firefightingInfo.getCustomObject().getCustomField().contains(questionnaire)) {
                                int i = firefightingInfo.getCustomObject().getCustomField().indexOf(questionnaire) + 1;
                                if (notNullItem.length() > 0) {
                                    notNullItem.append("、").append(i);
                                } else {
                                    notNullItem.append(i);
                                }
                            }
                        }
                    }
                }
                if (notNullItem.length() > 0) {
                    ToastUtils.showMsgShort(mContext, "第" + notNullItem.toString() + "项是必填项，请您输入检查结果！");
                    return false;
                }
                StringBuilder photoItemBuilder = new StringBuilder();
                Iterator<Map.Entry<String, List<ImageDataCard>>> iter = listphotoMap.entrySet().iterator();
                while (iter.hasNext()) {
                    Map.Entry<String, List<ImageDataCard>> entry = iter.next();
                    String question = entry.getKey();
                    // Fixed slot keys are skipped, so only question ids count. A question with
                    // photos but no answer is flagged, and its position is found by looking up a
                    // Questionnaire that carries only the id.
                    if ("store".equals(question) || "askChange".equals(question) || "handwrite".equals(question)) {
                        continue;
                    }
                    // Same key match as above. With answers "12:5,7:9" the search text ",12:5,7:9"
                    // contains ",7:" but not ",2:", so question 2 does not match question 12.
                    if (!("," + ans).contains("," + question + ":")) {
                        if (entry.getValue() != null && entry.getValue().size() > 0) {
                            Questionnaire q = new Questionnaire();
                            q.setId(question);
                            int i = firefightingInfo.getCustomObject().getCustomField().indexOf(q) + 1;
                            if (photoItemBuilder.length() > 0) {
                                photoItemBuilder.append("、").append(i);
                            } else {
                                photoItemBuilder.append(i);
                            }
                        }
                    }
                }
                if (photoItemBuilder.length() > 0) {
                    ToastUtils.showMsgShort(mContext, "第" + photoItemBuilder.toString() + "项已提交了照片，请您输入检查结果！");
                    return false;
                }
            }
            // Required only for personnel type "0". Self-check records are always sent with status
            // "3".
            if ("0".equals(personnelType) && rg_status.getCheckedRadioButtonId() == -1) {
                ToastUtils.showMsgShort(mContext, "请选择是否合格");
                return false;
            }
        }
        if (uiFlag == 3) {
            if (rg_isPass.getCheckedRadioButtonId() == -1) {
                ToastUtils.showMsgShort(mContext, "请选择是否通过");
                return false;
            }
        }
        return flag;
    }

    /**
     * Builds the text form fields. Mode 0 sends answers, per-question photo counts, the business
     * and reside flags, status, askChange data, remark and photo counts. Mode 3 sends the approval
     * remark, status and the reviewer's askChange data. Every mode sends the record id.
     */
    private HashMap<String, Object> compositeTheForm() {

        HashMap<String, Object> formMap = new HashMap<String, Object>();

        formMap.put("id", id);
        if (uiFlag == 0) {//0：检查记录信息维护
            formMap.put("customObjectResult", mixAnswer());
            formMap.put("snapshotResult", mixPhotoId());
            formMap.put("customObjectId", firefightingInfo.getCustomObject().getId());
            // The boolean comparison is concatenated into the string "true" or "false".
            formMap.put("business", (is_onbusiness.getCheckedRadioButtonId() == onbusinessYes.getId()) + "");
            // checkedNotNull has already required "store" to hold at least one photo in mode 0, so
            // this lookup finds a list.
            formMap.put("submitPhotoNum", listphotoMap.get("store").size() + "");
            if ("0".equals(personnelType)) {//网格员
                if (rg_status.getCheckedRadioButtonId() == radioYes.getId()) {
                    formMap.put("status", "1");//1-合格；2-不合格;3-待审核,只有自检商户是3-待审核
                } else {
                    formMap.put("status", "2");
                }
            } else {
                formMap.put("status", "3");
            }
            if (StringUtils.isNotEmpty(et_askChangeItem.getText().toString())) {
                formMap.put("askChangeItem", et_askChangeItem.getText().toString());
            }
            if (StringUtils.isNotEmpty(remark.getText().toString())) {
                formMap.put("remark", remark.getText().toString());
            }
            // Any state other than radioYes checked, including no choice, sends the askChange
            // time, with a photo count only when askChange photos exist.
            if (rg_status.getCheckedRadioButtonId() != radioYes.getId()) {
                formMap.put("askChangeTime", btn_askChangeTime.getText().toString());
                if (listphotoMap.containsKey("askChange") && listphotoMap.get("askChange").size() > 0) {
                    formMap.put("askChangePhotoNum", listphotoMap.get("askChange").size() + "");
                }
            }
            formMap.put("isReside", (rg_isReside.getCheckedRadioButtonId() == resideYes.getId()) + "");
            if (listphotoMap.containsKey("handwrite") && listphotoMap.get("handwrite").size() > 0) {
                formMap.put("handwriteNum", listphotoMap.get("handwrite").size() + "");//手写签名照片
            }
        } else if (uiFlag == 3) {//审核
            if (StringUtils.isNotEmpty(reviewRemark.getText().toString())) {
                formMap.put("approvalRemark", reviewRemark.getText().toString());
            }
            // Anything other than passYes, which validation has narrowed to passNo, sends status
            // "2" and the askChange time.
            if (rg_isPass.getCheckedRadioButtonId() == passYes.getId()) {
                formMap.put("status", "1");//1-合格；2-不合格
            } else {
                formMap.put("status", "2");
            }
            if (StringUtils.isNotEmpty(et_askChangeItem2.getText().toString())) {
                formMap.put("askChangeItem", et_askChangeItem2.getText().toString());
            }
            if (rg_isPass.getCheckedRadioButtonId() != passYes.getId()) {
                formMap.put("askChangeTime", btn_askChangeTime2.getText().toString());
                if (listphotoMap.containsKey("askChange2") && listphotoMap.get("askChange2").size() > 0) {
                    formMap.put("askChangePhotoNum", listphotoMap.get("askChange2").size() + "");
                }
            }
        }
        return formMap;
    }

    /**
     * Lists "questionId:count" for every question with at least one photo, joined by commas.
     * Question "7" with two photos and "9" with one give "7:2,9:1", in HashMap iteration order
     * rather than question order.
     */
    private String mixPhotoId() {
        StringBuilder sb = new StringBuilder();
        Iterator<Map.Entry<String, List<ImageDataCard>>> iter = listphotoMap.entrySet().iterator();
        while (iter.hasNext()) {
            Map.Entry<String, List<ImageDataCard>> en = iter.next();
            if ("askChange2".equals(en.getKey())
                    || "store".equals(en.getKey())
                    || "askChange".equals(en.getKey())
                    || "handwrite".equals(en.getKey())) {
                continue;
            }
            List<ImageDataCard> idcs = en.getValue();

            if (null != idcs && idcs.size() > 0) {
                if (sb.length() > 0) {
                    sb.append(",").append(en.getKey()).append(":").append(idcs.size());
                } else {
                    sb.append(en.getKey()).append(":").append(idcs.size());
                }
            }
        }
        return sb.toString();
    }

    /**
     * Builds one upload group per key of listphotoMap that holds at least one image; empty lists
     * are skipped, so a question with no photos sends no group at all. In review mode only the
     * reviewer's "askChange2" photo is sent, as the other lists hold server images. The fixed keys are renamed
     * to the group signs the upload service receives: "store" becomes "-2", "askChange" and
     * "askChange2" both become "-4", and "handwrite" becomes "-5". Question ids pass through
     * unchanged.
     */
    private HashMap<String, FileItemList> mixPhotoGrounp() {
        HashMap<String, FileItemList> s = new HashMap<String, FileItemList>();
        Iterator<Map.Entry<String, List<ImageDataCard>>> iterator = listphotoMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, List<ImageDataCard>> next = iterator.next();
            String sign = next.getKey();
            // In review mode only the reviewer's "askChange2" photo is uploaded, since the other
            // lists hold images that came from the server.
            if (uiFlag == 3 && !"askChange2".equals(sign)) {
                continue;
            }
            if ("store".equals(sign)) {
                sign = "-2";
            } else if ("askChange".equals(sign) || "askChange2".equals(sign)) {
                sign = "-4";
            } else if ("handwrite".equals(sign)) {
                sign = "-5";
            }
            List<ImageDataCard> imageDataCards = next.getValue();
            if (null != imageDataCards && imageDataCards.size() > 0) {
                List<String> bimpDrrs = new ArrayList<String>();
                for (ImageDataCard imageDataCard : imageDataCards) {
                    String bimpDrr = imageDataCard.fileName;
                    // Strips the URI prefix so the upload service gets plain file paths.
                    if (bimpDrr.contains("file:///")) {
                        bimpDrr = bimpDrr.replace("file:///", "");
                    }
                    bimpDrrs.add(bimpDrr);
                }
                // Every group carries the same metadata, and only photoNum, the number of paths in
                // this group, changes between groups.
                FileItemList parameter = new FileItemList();
                Map<String, Object> dataMaps = new HashMap<String, Object>();
                dataMaps.put("remark", "消防E通上传图片");
                dataMaps.put("photoNum", bimpDrrs.size());
                dataMaps.put("picType", "jpg");
                dataMaps.put("photoTitleId", "2082");/*拍照标题ID*/
                parameter.setFormdata(dataMaps);
                parameter.setFileLists(bimpDrrs);
                parameter.setResourcesId("80");
                parameter.setModular("消防检查");
                parameter.setCodeTable("1010300");
                s.put(sign, parameter);
            }
        }
        return s;
    }

    /**
     * Turns cblist into "questionId:value" pairs joined by commas. The value is the text for text
     * and number fields, the answer id for radio and spinner, and checked ids joined by ";" for
     * multiple choice. Radio answer "a1" for question 5 and checked "b1","b2" for question 6 give
     * "5:a1,6:b1;b2", in HashMap order.
     */
    private String mixAnswer() {
        StringBuilder sb = new StringBuilder();
        Map<String, String> multiMap = new HashMap<String, String>();

        for (CbStruct cbStruct : cblist) {
            String quId = cbStruct.QuestionId;
            if ("2".equals(cbStruct.answerType) || "3".equals(cbStruct.answerType)) {// 文本、数字

                EditText ed = (EditText) cbStruct.box;
                // Empty text is left out, which makes checkedNotNull treat the question as
                // unanswered.
                if (StringUtils.isNotEmpty(ed.getText().toString())) {
                    multiMap.put(quId, ed.getText().toString());
                }
            } else if ("0".equals(cbStruct.answerType)) {// 单选

                RadioGroup rg = (RadioGroup) cbStruct.box;

                if (rg.getCheckedRadioButtonId() != -1) {

                    // findViewById on the group returns the checked button, whose tag addQuestion
                    // set to the answer id.
                    View rb = rg.findViewById(rg
                            .getCheckedRadioButtonId());
                    multiMap.put(quId, (String) rb.getTag());

                }

            } else if ("4".equals(cbStruct.answerType)) {// 下拉
                Spinner spinner = (Spinner) cbStruct.box;
                // A spinner with a non-empty adapter selects position 0 by default, so a spinner
                // question always counts as answered, even if never touched.
                Answer answer = (Answer) spinner.getSelectedItem();
                if (null != answer) {
                    multiMap.put(quId, answer.getId());
                }

            } else if ("1".equals(cbStruct.answerType)) {// 多选
                CheckBox cb = (CheckBox) cbStruct.box;
                if (cb.isChecked()) {
                    String answerId = (String) cb.getTag();
                    String answerString;
                    // Checked boxes of one question are joined in cblist order.
                    if (multiMap.containsKey(quId)) {
                        answerString = multiMap.get(quId) + ";" + answerId;
                    } else {
                        answerString = answerId;
                    }
                    multiMap.put(quId, answerString);
                }
            }
        }

        Iterator<Map.Entry<String, String>> iterator = multiMap.entrySet().iterator();
        while (iterator.hasNext()) {
            Map.Entry<String, String> entry = iterator.next();
            if (sb.length() > 0) {
                sb.append(",").append(entry.getKey()).append(":").append(entry.getValue());
            } else {
                sb.append(entry.getKey()).append(":").append(entry.getValue());
            }
        }
        return sb.toString();
    }

    /**
     * Wraps the form in a FileItemList whose code table is the request path for the mode, then
     * starts the upload service with the photo groups and mFormReceiver for the reply. Only modes
     * 0 and 3 have a commit button, so only they reach this method.
     */
    private void uploadTheForm(HashMap<String, Object> formMap, HashMap<String, FileItemList> coordinatePhotoMap) {

        Intent sIntent = new Intent(mContext, CopyOfFormHttpUploadService2.class);
        FileItemList parameter = new FileItemList();
        parameter.setFormdata(formMap);
        parameter.setResourcesId("80");// 模块或操作ID
        parameter.setModular("消防检查");
        if (uiFlag == 0) {
            parameter.setCodeTable("priv/fireFighting/finishCheckingRecordDetailNew");// 修改检查状态
        } else if (uiFlag == 3) {
            parameter.setCodeTable("priv/fireFighting/approvalCheckingRecordDetailNew");// 审核
        }
        sIntent.putExtra("parcel", parameter);
        sIntent.putExtra("receiver", mFormReceiver);
        // The "flag" extra is a fixed "1" for both modes.
        sIntent.putExtra("flag", "1");
        sIntent.putExtra("photoGrounp", coordinatePhotoMap);
        startService(sIntent);
    }

    @Override
    public void onReceiveResult(int resultCode, Bundle resultData) {
        if (resultData != null) {
            FileItemList file = (FileItemList) resultData.getSerializable("parcel");
            if (file.getFormdata().containsKey("customTag")) {
                String customTag = file.getFormdata().get("customTag").toString();
            }
            // Result codes other than 20004, 20005 and 20006 leave the dialog and the button as
            // they are.
            switch (resultCode) {
                case 20004:// 成功
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    ToastUtils.showMsgShort(FireFightingDetailsActivity.this, "提交成功");
                    // RESULT_OK tells the starting activity that the record changed.
                    setResult(RESULT_OK);
                    FireFightingDetailsActivity.this.finish();
                    break;
                case 20005:// 失败

                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Enabled again because the commit click disabled it, so the user can retry.
                    common_commit_btn.setEnabled(true);
                    if (resultData != null) {
                        CommonException commonException = (CommonException) resultData.getSerializable("CommonException");
                        // For these two status codes the server's statusText is shown to the user.
                        // Any other status gets a generic retry message.
                        if (commonException.getStatus() == 999900255 ||
                                commonException.getStatus() == 999900256) {
                            ToastUtils.showMsgShort(mContext, "提交失败，" + commonException.statusText + "，请与网格员联系");
                        } else {
                            ToastUtils.showMsgShort(mContext, "提交失败,请稍候重试");
                        }
                    } else {
                        ToastUtils.showMsgShort(mContext, "提交失败,请稍候重试");
                    }
                    break;
                case 20006:// 网络不可用
                    ToastUtils.showMsgShort(this, "当前网络不可用");
                    if (loadingDialog.isShowing()) {
                        loadingDialog.dismiss();
                    }
                    // Enabled again here too, so a retry is possible once the network returns.
                    common_commit_btn.setEnabled(true);
                    break;
            }
        }
    }

    /**
     * Links one answer control to its question. box is a RadioGroup for "0", a CheckBox for "1",
     * an EditText for "2" and "3" and a Spinner for "4", and mixAnswer casts by answerType, so
     * type and box must match.
     */
    private class CbStruct {
        public String QuestionId;
        public View box;
        public String answerType;
    }
}
