/*
 * Shows a list of work reports in three views (the user's own, subordinates', and ones that
 * mention the user), combining locally cached drafts with pages fetched from a server. Worker
 * threads do all cache and network I/O and post Message codes to the one Handler built in
 * initHandler, which rebuilds newDailyInfoListAll and the adapter on the UI thread. In the
 * own-reports view, getCacheRecord reads drafts first and its 10000 message starts the online
 * load, so drafts sit ahead of server rows. A comment bar, an edit mode with a commit button, a
 * search title bar, a popup view switcher and an upload broadcast receiver all feed back into that
 * handler. The sign field is set to 1 when a load starts and reset to 0 by every handled message,
 * gating pull-to-refresh and load-more.
 */
package cn.mellerex.waiqin.android.dailyworkreport.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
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
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.dailyworkreport.adapter.NewDailyWorkReportAdapter;
import cn.mellerex.waiqin.android.dailyworkreport.biz.DailyWorkReportBiz;
import cn.mellerex.waiqin.android.dailyworkreport.biz.impl.DailyWorkReportImpl;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDto;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDtoList;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReplyDto;

import com.umeng.analytics.MobclickAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

/**
 * 工作汇报 + 主页 + 列表 + popup
 */
@Deprecated
public class NewDailyWorkReportActivity3 extends XListViewActivity {

    /**
     * Server-side operations used here: fetch a page of reports, mark reports as read with comment
     * and score, and delete a report.
     */
    private DailyWorkReportBiz dailyWorkReportBiz;

    /**
     * Holds only the latest page from getData, which clears and refills it after each non-empty
     * fetch; load-more takes its lastId from the last element here.
     */
    private List<NewDailyInfoDto> newDailyInfoLists = new ArrayList<NewDailyInfoDto>();// 在线集合
    /**
     * The list the adapter is bound to; the handler rebuilds it as drafts followed by online rows,
     * and every position carried in arg1 indexes into it.
     */
    private List<NewDailyInfoDto> newDailyInfoListAll = new ArrayList<NewDailyInfoDto>();// 离线+在线集合
    private List<NewDailyInfoDto> newDailyInfoCacheLists = new ArrayList<NewDailyInfoDto>();// 离线集合
    /**
     * Filled by CHOOSE messages in edit mode, or by the commit button when nothing is selected;
     * setAllReaded sends it and clears it whether the call succeeds or fails.
     */
    private List<NewDailyInfoDto> havenReadedList = new ArrayList<NewDailyInfoDto>();// 记录批阅未提交的数据

    /**
     * Labelled "已读" while something is selected and "全部已读" otherwise; with no selection a click
     * marks every row whose first reply has no content.
     */
    private Button commitBtn;

    // 我的汇报:1; 下属汇报:2; @我的:3
    private int notice_Type = 1;

    /**
     * Page size passed to getNewDailyInfoList for initial load, refresh and load-more alike.
     */
    private int max = 5;//查询记录条数

    /**
     * The handler reads arg1 of SHOWEDITER, RATING, DEL, CHOOSE and SHOW_OR_HIDE as a row
     * position; the adapter is built with the handler so it can post these codes.
     */
    public static final int SHOWEDITER = 1;
    public static final int FLUSH = 2;// 刷新评语
    public static final int RATING = 3;// 提交评分
    public static final int ERRO = 4;
    public static final int DEL = 5;// 删除已阅
    public static final int CHOOSE_ALL = 6;
    public static final int SHOW_OR_HIDE = 7;
    public static final int CHOOSE = 8;
    private NewDailyWorkReportAdapter adapter; // 适配器
    /**
     * Set to 1 by threadInitData, threadLoadMore, threadRefresh and getCacheRecord, and back to 0
     * at the top of handleMessage for any message, so an unrelated message such as FLUSH also
     * unlocks refresh and load-more.
     */
    private int sign = 0;
    /**
     * Upload payload passed to the upload service in the 10005 case; getCacheDetail replaces it
     * with a new instance for each resume.
     */
    private FileItemList parameter = new FileItemList();

    /**
     * Row being commented on or rated; -1 means none, and both the talk button and RATING check
     * for it before indexing the list.
     */
    private int currentPosition = -1;
    private int h = 0;
    /**
     * Last score carried in arg2 of a RATING message; uploadRating sends nothing when it is 0.
     */
    private int rating = 0;
    /**
     * Screen width in pixels, read once in init and passed to every adapter instance.
     */
    private int width;
    /**
     * Form cache loaded by getCacheDetail; its ids, form data and code table are copied into
     * parameter.
     */
    private FormCache currentFCache;
    private ICacheBiz iCacheBiz;

    /**
     * Content view of the base activity; the comment bar is added to it as an overlay.
     */
    private RelativeLayout layout;
    /**
     * Inflated comment bar overlay, kept GONE except between a SHOWEDITER message and a submit or
     * outside tap.
     */
    private View view;

    private InputMethodManager imm;
    private EditText editText1;

    private TextView titleText;

    //搜索
    private EditText searchEditText;
    private LinearLayout backLayout;
    private TextView tv_search;
    private String keyWord;
    private String userName;
    private boolean isSearch = false;

    //popupwindow 变量
    private PopupWindow popupWindow;
    /**
     * One dialog shared by delete, commit and setAllReaded; the worker threads dismiss it in their
     * finally blocks.
     */
    private LoadingDialog loadingDialog;
    private Context mContext;
    private ImageButton talkButton;
    /**
     * Request code for the new-report screen; onActivityResult matches on it before reloading.
     */
    public static final int CREATE_NEW_REPORT = 272;
    private RelativeLayout talkLayout;
    private FrameLayout fy_talk;

    /**
     * 是否处于编辑状态
     */
    private boolean type = false;

    private ImageView rightImageView;
    private TextView leftTextview;
    private ImageView rightrightImageView;

    private ListReceiver listReceiver;
    /**
     * Written by getData on the worker thread and read by showNullTip, which passes it straight to
     * setHintDisplay when the list is empty.
     */
    private int network_data = 0;    //区分有数据和无数据还是网络异常，0:有数据;1:无数据；4:网络异常

    /**
     * init must run before inflatTalkLayout and setListener: it creates the handler and finds the
     * title bar views and commit button that setListener wires, and it starts the first load
     * through getCacheRecord.
     */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        mContext = this;
        injectView();
        init();
        inflatTalkLayout();
        setListener();
    }

    /**
     * desc	布局-加载聊天输入框及父布局
     */
    private void inflatTalkLayout() {
        // The overlay is MATCH_PARENT in both directions and aligned to the bottom, so when
        // visible it covers the list and catches taps outside the input row.
        layout = (RelativeLayout) getLayoutContentView();
        view = LayoutInflater.from(this).inflate(R.layout.talk_activity_layout, null);
        RelativeLayout.LayoutParams layoutParams = new RelativeLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        layoutParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
        layout.addView(view, layoutParams);

        // Shared by hideSoftInput and showTalkLayout to show and hide the keyboard for the comment
        // box.
        imm = (InputMethodManager) getSystemService(INPUT_METHOD_SERVICE);

        findview(view);
        // Starts hidden; showTalkLayout makes it visible when a SHOWEDITER message arrives.
        view.setVisibility(View.GONE);


    }

    /**
     * desc	布局-加载聊天输入框视图
     */
    private void findview(View view) {
        editText1 = (EditText) view.findViewById(R.id.talk_edit);
        talkLayout = (RelativeLayout) view.findViewById(R.id.talk_layout);
        talkButton = (ImageButton) view.findViewById(R.id.talk_button);

    }

    /**
     * Every worker thread in this class posts here; the Handler is created during init on the UI
     * thread, so all list and adapter changes in handleMessage run on that thread.
     */
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // Cleared before the switch, so any message, not just a load result, re-enables
                // refresh and load-more.
                sign = 0;
                switch (msg.what) {
                    case SHOW_OR_HIDE:// 全选或取消全选时更新view
                        if (adapter != null) {
                            notifyData();
                        }
                        // Moves row arg1 + 1 to 150 px from the top so the rows before the
                        // expanded item stay in view.
                        xlistview.setSelectionFromTop(msg.arg1 + 1, 150);// 显示popview时使前面条目可见
                        break;

                    // 批阅
                    case SHOWEDITER:
                        // Remembered so the talk button knows which row to submit the comment for.
                        currentPosition = msg.arg1;
                        h = msg.arg2;
                        showTalkLayout(currentPosition, h);
                        break;

                    case FLUSH:// 评论
                        if (adapter != null) {
                            notifyData();
                        }
                        break;

                    case RATING:// 评分
                        // The new score arrives in arg2 for the row in arg1; the row's first reply
                        // must already exist because its content is read and resent with the
                        // score.
                        currentPosition = msg.arg1;
                        rating = msg.arg2;
                        if (currentPosition != -1) {
                            String id = newDailyInfoListAll.get(currentPosition).getId();
                            String content = newDailyInfoListAll.get(currentPosition).getReplyList().get(0).getReplyContent();
                            // Sends the existing comment with the new score, so rating alone does
                            // not overwrite the comment on the server.
                            uploadRating(content, rating, id, currentPosition);
                        }
                        break;
                    case ERRO:
                        Log.e("erro", "我进来了");
                        // In "my reports" with local drafts still present, an online failure still
                        // shows the drafts: newDailyInfoLists is emptied and a 10001 message is
                        // posted, with arg2 1000 after a failed load or refresh and 0 otherwise.
                        if (notice_Type == 1
                                && newDailyInfoCacheLists != null
                                && newDailyInfoCacheLists.size() > 0) {
                            newDailyInfoLists.clear();
                            if (msg.arg2 == 10003) {
                                xlistview.stopRefresh(false);
                            }
                            if (msg.arg2 == 10002) {
                                xlistview.stopLoadMore();
                            }
                            Message msg1 = handler.obtainMessage();
                            msg1.what = 10001;
                            msg1.arg2 = (msg.arg2 == 10001 || msg.arg2 == 10003) ? 1000 : 0;
                            handler.sendMessage(msg1);
                        } else if (isSearch) {
                            if (StringUtils.isNotEmpty(keyWord)) {
                                searchByUserName();
                            } else {
                                showNullTip();
                            }
                        } else {
                            // On a failed network call arg2 holds the original request code, so
                            // only the matching refresh or load-more indicator is stopped before
                            // the message toast and the empty tip.
                            if (msg.arg2 == 10003) {
                                xlistview.stopRefresh(false);
                            }
                            if (msg.arg2 == 10002) {
                                xlistview.stopLoadMore();
                            }
                            if (msg.obj != null) {
                                ToastUtils.showMsgShort(mContext, String.valueOf(msg.obj));
                            }
                            showNullTip();
                        }

                        break;
                    // Asks for confirmation before deleting the row at arg1; the negative button
                    // carries the delete label and runs the deletion, the positive one only closes
                    // the dialog.
                    case DEL:
                        // Position and id are captured as finals before the dialog opens, so the
                        // click listener deletes the row that was tapped.
                        final int position = msg.arg1;
                        final String id = newDailyInfoListAll.get(position).getId();

                        CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
                        builder.setCancelable(false);
                        builder.setMessage("您确定删除？");
                        builder.setNegativeButton("删除", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 将条目从数据集删除
                                dialog.dismiss();
                                deleteHavenReadedInfo(id, position);
                            }
                        });

                        builder.setPositiveButton("取消", new DialogInterface.OnClickListener() {
                            @Override
                            public void onClick(DialogInterface dialog, int which) {
                                // 取消
                                dialog.dismiss();
                            }
                        });
                        final CustomDialog alertDialog = builder.create();
                        if (!alertDialog.isShowing()) {
                            alertDialog.show();
                        }

                        break;
                    // arg1 is the row and arg2 the new state, 1 to select and 0 to deselect;
                    // membership is first checked by id so the same report is never added twice.
                    case CHOOSE:// 选中消息
                        int position_read = msg.arg1;
                        NewDailyInfoDto dailyInfo = newDailyInfoListAll.get(position_read);
                        String id_read = dailyInfo.getId();
                        // 集合中是否存在
                        boolean isCheck = false;
                        if (havenReadedList != null
                                && havenReadedList.size() != 0) {
                            for (NewDailyInfoDto o : havenReadedList) {
                                String s = o.getId();
                                if (id_read.equals(s)) {
                                    isCheck = true;
                                    break;
                                }
                            }
                        }
                        switch (msg.arg2) {
                            case 0:// 取消选中
                                if (isCheck) {
                                    // Removal goes through the DTO's equals, while the membership
                                    // test above compares ids.
                                    havenReadedList.remove(dailyInfo);
                                }
                                break;
                            case 1:// 选中消息
                                if (!isCheck) {
                                    havenReadedList.add(dailyInfo);
                                }
                                break;
                            default:
                                break;
                        }
                        // Keeps the commit button label in step with whether any row is selected.
                        if (havenReadedList.size() > 0) {
                            commitBtn.setText("已读");
                        } else {
                            commitBtn.setText("全部已读");
                        }
                        break;

                    // Result of the initial online load. With arg2 1000 the list becomes drafts
                    // followed by the page, for example 2 drafts and 5 online rows give 7 rows
                    // with drafts at positions 0 and 1; with 1001 only drafts are shown and
                    // showNullTip decides whether the empty tip appears.
                    case 10001:// 从服务器获取
                        // Same hint state showNullTip sets when the list is not empty.
                        setHintDisplay(2);
                        if (msg.arg2 == 1000) {
                            newDailyInfoListAll.clear();
                            newDailyInfoListAll.addAll(newDailyInfoCacheLists);
                            newDailyInfoListAll.addAll(newDailyInfoLists);
                            if (adapter == null) {
                                adapter = new NewDailyWorkReportAdapter(mContext, newDailyInfoListAll, handler,
                                        notice_Type, type, width);
                                xlistview.setAdapter(adapter);
                            } else {
                                // Safe to read index 0 here because arg2 1000 means getData
                                // received at least one row.
                                Log.e("我进来了", newDailyInfoListAll.get(0).toString() + "<====newDailyInfoListAll");
                                notifyData();
                            }
                        } else if (msg.arg2 == 1001) {
                            newDailyInfoListAll.clear();
                            newDailyInfoListAll.addAll(newDailyInfoCacheLists);
                            // With no online rows and no drafts no adapter is created, leaving
                            // showNullTip to show the empty tip.
                            if (adapter == null && newDailyInfoListAll.size() > 0) {
                                adapter = new NewDailyWorkReportAdapter(mContext, newDailyInfoListAll, handler,
                                        notice_Type, type, width);
                                xlistview.setAdapter(adapter);
                            } else {
                                notifyData();
                            }
                            showNullTip();
                        }
                        break;

                    // Load-more appends the new page without clearing, so earlier rows keep their
                    // positions.
                    case 10002:// 从服务器获取--加载更多
                        if (msg.arg2 == 1000) {
                            newDailyInfoListAll.addAll(newDailyInfoLists);
                            if (adapter == null) {
                                adapter = new NewDailyWorkReportAdapter(mContext, newDailyInfoListAll, handler,
                                        notice_Type, type, width);
                                xlistview.setAdapter(adapter);
                            } else {
                                Log.e("我进来了3", newDailyInfoListAll.get(0).toString() + "<====newDailyInfoListAll");
                                notifyData();
                            }
                        } else {
                            // Reached with arg2 1001, the empty page case, because failed requests
                            // arrive as ERRO instead of 10002.
                            CommonUtils.dealCommonException(NewDailyWorkReportActivity3.this, msg, true);
                            showNullTip();
                        }
                        // Stops the footer indicator for both outcomes.
                        xlistview.stopLoadMore();
                        break;

                    // Pull-to-refresh result: a non-empty page replaces the list with drafts plus
                    // the page, while an empty page leaves the current rows and only updates the
                    // tip.
                    case 10003:// 从服务器获取--下拉刷新
                        if (msg.arg2 == 1000) {
                            newDailyInfoListAll.clear();
                            newDailyInfoListAll.addAll(newDailyInfoCacheLists);
                            newDailyInfoListAll.addAll(newDailyInfoLists);
                            if (adapter == null) {
                                adapter = new NewDailyWorkReportAdapter(mContext, newDailyInfoListAll, handler,
                                        notice_Type, type, width);
                                xlistview.setAdapter(adapter);
                            } else {
                                Log.e("我进来了2", newDailyInfoListAll.get(0).toString() + "<====newDailyInfoListAll");
                                notifyData();
                            }
                        } else if (msg.arg2 == 1001) {
                            showNullTip();
                        }
                        xlistview.stopRefresh(true);
                        break;

                    // Cached drafts are now in newDailyInfoCacheLists; arg2 is the code given to
                    // getCacheRecord and chooses whether the online step is an initial load or a
                    // refresh. A failed cache read posts ERRO instead, so no online load follows.
                    case 10000:// 从本地获取
                        if (msg.arg2 == 10001) {
                            Log.e("LIST_CACHE", newDailyInfoCacheLists.size() + "<======");
                            threadInitData();
                        } else if (msg.arg2 == 10003) {// 刷新
                            threadRefresh();
                        }
                        break;

                    // Resumes uploading the draft at arg1; the adapter is dropped so the 10005
                    // case builds a fresh one over the same list.
                    case 10004:
                        int position_xuchuang = msg.arg1;
                        NewDailyInfoDto infoDto = newDailyInfoListAll.get(position_xuchuang);
                        if (adapter != null) {
                            adapter = null;
                        }
                        getCacheDetail(infoDto.getId());
                        break;
                    case 10005://进行历史续传
                        if (msg.arg2 == 1000) {
                            // Starts the upload service only when the cache details were read;
                            // parameter is rebuilt for each resume in getCacheDetail.
                            Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
                            intent.putExtra("parcel", parameter);
                            startService(intent);
                        }
                        // Rebuilds the adapter that the 10004 case set to null.
                        if (adapter == null) {
                            Log.e("LIST_XUCHUAN_RECORD=====>",
                                    newDailyInfoListAll.size() + "<=====");
                            adapter = new NewDailyWorkReportAdapter(mContext, newDailyInfoListAll, handler,
                                    notice_Type, type, width);
                            xlistview.setAdapter(adapter);
                        } else {
                            notifyData();
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

    /**
     * Second step of a search: the keyword becomes the user name filter and is cleared, so getData
     * queries by user name alone.
     */
    private void searchByUserName() {
        userName = keyWord;
        Log.e("searchByUserName", "userName=" + userName);
        keyWord = "";
        threadInitData();
    }

    /**
     * Pushes the current view type and edit flag into the adapter before redrawing, since both can
     * change after the adapter was created.
     */
    void notifyData(){
        if(adapter != null){
            adapter.setRole(notice_Type);
            adapter.setType(type);
            adapter.notifyDataSetChanged();
		}

    }

    /**
     * desc	显示视图-隐藏软件盘
     */
    public void hideSoftInput() {
        // Does nothing unless the comment box is attached to a window; otherwise it clears the
        // text, hides the overlay and closes the keyboard.
        if (editText1.getWindowToken() != null) {
            editText1.setText("");
            view.setVisibility(View.GONE);
            imm.hideSoftInputFromWindow(editText1.getWindowToken(), InputMethodManager.HIDE_NOT_ALWAYS);
        }
    }

    /**
     * desc	显示视图-点击批阅显示聊天输入框
     */
    public void showTalkLayout(int position, int h) {
        // Prefills the box with the row's first reply text, cursor at the end, so an existing
        // comment is edited instead of retyped.
        view.setVisibility(View.VISIBLE);
        if (newDailyInfoListAll.get(position).getReplyList() != null && newDailyInfoListAll.get(position).getReplyList().size() > 0) {
            String content = newDailyInfoListAll.get(position).getReplyList().get(0).getReplyContent();
            if (StringUtils.isNotEmpty(content)) {
                editText1.setText(content);
                editText1.setSelection(editText1.length());
            }
        }

        // The keyboard is requested for a focused view, so focus is taken first.
        editText1.requestFocus();
        imm.showSoftInput(editText1, 0);
    }

    ;


    /**
     * desc	批阅提交-获取评语文本
     */
    public String getEditString() {

        // An empty comment is submitted as "已阅".
        String content = editText1.getText().toString();
        if (StringUtils.isEmpty(content)) {
            content = "已阅";
        }
        return content;
    }

    /**
     * desc	批阅提交-上传文本至服务器
     */
    private void uploadContent(final String originalScore, final String id, final int position) {
        ToastUtils.showMsgShort(mContext, "正在提交");
        // Read before the box is cleared two lines below; reversing the order would always submit
        // the default text.
        final String content = getEditString();
        view.setVisibility(View.GONE);
        editText1.setText("");
        // Sends one map with id, comment and the row's existing score, so commenting keeps the
        // rating. Only after hadReaded returns without an exception is the row's first reply
        // updated with the text and the current time, and its status set to "2".
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {

                    HashMap<String, String> infoMap = new HashMap<String, String>();
                    infoMap.put("id", id);
                    infoMap.put("content", content);
                    infoMap.put("replyScore", originalScore);
                    ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
                    infoList.add(infoMap);
                    dailyWorkReportBiz.hadReaded(infoList);

                    newDailyInfoListAll.get(position).getReplyList().get(0).setReplyContent(content);
                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String str = formatter.format(curDate);
                    newDailyInfoListAll.get(position).getReplyList().get(0).setReplyDate(str);
                    newDailyInfoListAll.get(currentPosition).setStatus("2");
                    msg.what = FLUSH;
                } catch (CommonException e) {
                    //handler错误处理
                    e.printStackTrace();
                    msg.what = ERRO;
                    // Status 1001 is shown as a fixed no-data message; any other failure shows the
                    // exception's own message. The same mapping repeats in each worker below.
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                } finally {
                    // The finally block posts FLUSH or ERRO on every path, so the handler always
                    // hears back and sign is reset.
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * desc	提交评分
     */
    private void uploadRating(final String originalComment, final int replyScore, final String id, final int position) {
        // A score of 0 sends nothing. Otherwise the row's existing comment goes with the new
        // score, and on success the row's first reply score and status "2" are updated locally
        // before FLUSH.
        if (replyScore != 0) {
            new Thread(new Runnable() {
                @Override
                public void run() {
                    Message msg = handler.obtainMessage();
                    try {

                        HashMap<String, String> infoMap = new HashMap<String, String>();
                        infoMap.put("id", id);
                        infoMap.put("content", originalComment);
                        infoMap.put("replyScore", replyScore + "");
                        ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
                        infoList.add(infoMap);
                        dailyWorkReportBiz.hadReaded(infoList);

                        newDailyInfoListAll.get(position).getReplyList().get(0).setReplyScore(replyScore + "");
                        newDailyInfoListAll.get(currentPosition).setStatus("2");
                        msg.what = FLUSH;
                    } catch (CommonException e) {
                        //handler错误处理
                        e.printStackTrace();
                        msg.what = ERRO;
                        if (e.getStatus() == 1001) {
                            msg.obj = "没有数据返回";
                        } else {
                            msg.obj = e.message;
                        }
                    } finally {
                        handler.sendMessage(msg);
                    }
                }
            }).start();

        }
    }

    /**
     * desc	已阅条目删除
     */
    private void deleteHavenReadedInfo(final String id, final int position) {
        // If the id belongs to a cached draft, that cache entry is deleted first; the server
        // delete then runs for every id, and the row is removed from the list only when it returns
        // without an exception.
        loadingDialog.setContent("正在删除...");
        loadingDialog.show();
        new Thread(new Runnable() {

            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    FormCache formCache = iCacheBiz.getFormCacheByCacheId(id, mContext);
                    if (formCache != null) {
                        boolean bo = iCacheBiz.deleteFormCache(id, mContext);
                        if (bo) {
                            msg.arg2 = 1000;
                        } else {
                            msg.arg2 = 4;
                        }
                    }

                    dailyWorkReportBiz.deleteReport(id);
                    newDailyInfoListAll.remove(position);
                    msg.what = FLUSH;
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = ERRO;
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                } finally {
                    Log.e("msg.what=============>", "" + (msg.what + msg.arg2));
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    @Override
    public void injectView() {
    }

    @Override
    public void setListener() {
        // Swaps the title arrow to the retract icon and opens the view switcher; the popup touch
        // interceptor and setTitleText put the pull-down icon back.
        titleText.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Drawable d = getResources().getDrawable(R.drawable.notice_retract);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, d, null);
                showPopView(v);
            }
        });


        // Tapping the area around the comment bar abandons the comment: text cleared, overlay
        // hidden, keyboard closed.
        fy_talk.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                hideSoftInput();
                view.setVisibility(View.GONE);
            }
        });

        // Opens the new-report screen; onActivityResult reloads the own-reports view only when it
        // returns RESULT_OK.
        rightrightImageView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Intent intent = new Intent(NewDailyWorkReportActivity3.this, NewDailyActivity.class);
                startActivityForResult(intent, CREATE_NEW_REPORT);
            }

        });


        // Toggles edit mode, but only once an adapter exists. Leaving edit mode clears the
        // adapter's checks, the selection and the button label; the FLUSH message then passes the
        // new flag to the adapter through notifyData.
        leftTextview.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (adapter != null) {
                    Message msg = handler.obtainMessage();
                    msg.what = FLUSH;
                    if (type == true) {
                        type = false;
                        leftTextview.setText("编辑");
                        setVisibilityBottomLayout(View.GONE);
                        adapter.removeAllCheck();
                        havenReadedList.clear();
                        commitBtn.setText("全部已读");
                    } else {
                        type = true;
                        leftTextview.setText("取消");
                        setVisibilityBottomLayout(View.VISIBLE);
                    }

                    handler.sendMessage(msg);
                } else {
                    ToastUtils.showMsgShort(mContext, "没有数据,请稍候刷新");
                }

            }
        });

        // Enters search mode: empties the visible list, swaps in the search title bar and opens
        // the keyboard; nothing is fetched until a search is submitted.
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                newDailyInfoListAll.clear();
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                }
                setTextClickTip("");
                setHintDisplay(3);
                hideTitleView();
                showSearchTitleView();
                isSearch = true;
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                //弹开输入法
                searchEditText.requestFocus();
                imm.showSoftInput(searchEditText, 0);
            }
        });

        // Acts on ACTION_DOWN of Enter only, so one key press starts one search. All lists, the
        // selection and the adapter are reset, and the search runs by keyword with the user name
        // cleared; returning false lets the field still handle the key.
        searchEditText.setOnKeyListener(new View.OnKeyListener() {
            @Override
            public boolean onKey(View v, int keyCode, KeyEvent event) {
                if ((event.getAction() == KeyEvent.ACTION_DOWN)
                        && (keyCode == KeyEvent.KEYCODE_ENTER)) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    if (isSearch) {
                        keyWord = searchEditText.getText().toString();
                        userName = "";
                        newDailyInfoListAll.clear();
                        newDailyInfoCacheLists.clear();
                        newDailyInfoLists.clear();
                        havenReadedList.clear();
                        commitBtn.setText("全部已读");
                        if (adapter != null) {
                            adapter = null;
                        }
                        threadInitData();
                    }
                }
                return false;
            }
        });

        // When labelled "搜索" the label searches with the typed keyword, without clearing the lists
        // or userName as the Enter key does; under any other label it leaves search mode exactly
        // as the back control does.
        tv_search.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (tv_search.getText().toString().equals("搜索")) {
                    // 隐藏软键盘
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(),
                            InputMethodManager.HIDE_NOT_ALWAYS);
                    keyWord = searchEditText.getText().toString();
                    threadInitData();

                } else {
                    hideSearchTitleView();
                    showTitleView();
                    keyWord = "";
                    userName = "";
                    isSearch = false;
                    searchEditText.setText("");
                    InputMethodManager imm = (InputMethodManager) mContext
                            .getSystemService(Context.INPUT_METHOD_SERVICE);
                    imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                    // Own reports reload through the draft cache first; the other two views load
                    // online only.
                    if (notice_Type == 1) {
                        getCacheRecord(10001);
                    } else {
                        threadInitData();
                    }
                }
            }
        });


        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                hideSearchTitleView();
                showTitleView();
                keyWord = "";
                userName = "";
                isSearch = false;
                searchEditText.setText("");
                InputMethodManager imm = (InputMethodManager) mContext
                        .getSystemService(Context.INPUT_METHOD_SERVICE);
                imm.hideSoftInputFromWindow(searchEditText.getWindowToken(), 0);
                if (notice_Type == 1) {
                    getCacheRecord(10001);
                } else {
                    threadInitData();
                }
            }
        });

        // While a load is in flight (sign 1), refresh and load-more are refused with a toast and
        // the indicator is stopped at once.
        xlistview.setXListViewListener(new XListView.IXListViewListener() {
            @Override
            public void onRefresh() {
                if (sign == 0) {
                    threadRefresh();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopRefresh(true);
                }
            }

            @Override
            public void onLoadMore() {
                if (sign == 0) {
                    threadLoadMore();
                } else {
                    ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
                    xlistview.stopLoadMore();
                }
            }
        });
        // Sends the typed comment with the row's current score; the row's first reply must exist
        // because its score is read here.
        talkButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                if (currentPosition != -1) {
                    String id = newDailyInfoListAll.get(currentPosition).getId();
                    String replyScroe = newDailyInfoListAll.get(currentPosition).getReplyList().get(0).getReplyScore();
                    uploadContent(replyScroe, id, currentPosition);
                }
            }
        });


        // With a selection, only the selected rows are marked read. Otherwise every row whose
        // first reply content is empty is collected, and rows without replies get an empty
        // ReplyDto so setAllReaded can read index 0. Example: rows with replies "好", none and ""
        // collect the second and third.
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View arg0) {
                loadingDialog.setContent("正在处理");
                loadingDialog.show();
                if (havenReadedList.size() != 0) {
                    setAllReaded();
                } else {
                    for (int i = 0; i < newDailyInfoListAll.size(); i++) {
                        if (newDailyInfoListAll.get(i).getReplyList() == null
                                || newDailyInfoListAll.get(i).getReplyList().size() == 0) {
                            newDailyInfoListAll.get(i).setReplyList(new ArrayList<ReplyDto>());
                            newDailyInfoListAll.get(i).getReplyList().add(new ReplyDto());
                        }
                        String content = newDailyInfoListAll.get(i).getReplyList().get(0).getReplyContent();
                        if (StringUtils.isEmpty(content)) {
                            havenReadedList.add(newDailyInfoListAll.get(i));
                        }
                    }
                    setAllReaded();
                }
                // This FLUSH leaves edit mode right away; setAllReaded posts its own FLUSH or ERRO
                // when the server call ends.
                Message msg = handler.obtainMessage();
                msg.what = FLUSH;
                if (type == true) {
                    type = false;
                    leftTextview.setText("编辑");
                    setVisibilityBottomLayout(View.GONE);
                }
                handler.sendMessage(msg);
            }
        });

    }

    /**
     * desc	标记未读的任务为已读状态
     */
    void setAllReaded() {
        // Sends one hadReaded call covering every collected row, each with "已阅" and its existing
        // score. On success each matching row in the list, found by equals, gets status "2", that
        // content and the current time.
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                try {
                    int i;
                    ArrayList<HashMap<String, String>> readedAllList = new ArrayList<HashMap<String, String>>();
                    for (i = 0; i < havenReadedList.size(); i++) {
                        HashMap<String, String> infoMap = new HashMap<String, String>();
                        infoMap.put("id", havenReadedList.get(i).getId());
                        infoMap.put("content", "已阅");
                        infoMap.put("replyScore", havenReadedList.get(i).getReplyList().get(0).getReplyScore());
                        readedAllList.add(infoMap);
                    }
                    dailyWorkReportBiz.hadReaded(readedAllList);

                    SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    Date curDate = new Date(System.currentTimeMillis());//获取当前时间
                    String str = formatter.format(curDate);
                    for (i = 0; i < havenReadedList.size(); i++) {
                        NewDailyInfoDto infoDto = havenReadedList.get(i);
                        for (int j = 0; j < newDailyInfoListAll.size(); j++) {
                            NewDailyInfoDto infoDto2 = newDailyInfoListAll.get(j);
                            if (infoDto2.equals(infoDto)) {
                                newDailyInfoListAll.get(j).setStatus("2");
                                newDailyInfoListAll.get(j).getReplyList().get(0).setReplyContent("已阅");
                                newDailyInfoListAll.get(j).getReplyList().get(0).setReplyDate(str);
                            }
                        }
                    }
                    msg.what = FLUSH;
                } catch (CommonException e) {
                    //handler错误处理
                    e.printStackTrace();
                    msg.what = ERRO;
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                } finally {
                    // Runs on failure as well, so the selection is always cleared.
                    if (adapter != null) {
                        adapter.removeAllCheck();
                    }
                    havenReadedList.clear();
                    loadingDialog.dismiss();
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }

    /**
     * desc	视图更新-初始化派生类视图和变量
     */
    @Override
    public void init() {
        // Screen width for the adapter, read once when the screen is set up.
        WindowManager wm = (WindowManager) mContext.getSystemService(Context.WINDOW_SERVICE);
        width = wm.getDefaultDisplay().getWidth();

        setTitle(R.string.daily_work_report_mine);
        dailyWorkReportBiz = new DailyWorkReportImpl();
        iCacheBiz = new CacheBizImpl();
        loadingDialog = new LoadingDialog(mContext);

        // The search and add icons, title, left text and search bar come from the base activity's
        // title bar getters.
        showRightImageView();
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.search);

        //搜索标题栏
        searchEditText = getSearchEditText();
        searchEditText.setHint("输入人名或内容搜索");
        tv_search = getSearchTextView();
        backLayout = getBackLayout();

        showRightAlignImageView();
        rightrightImageView = getRightAlignImageView();
        rightrightImageView.setBackgroundResource(R.drawable.add_member);

        titleText = getTitleTextView();
        Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, d, null);

        leftTextview = getLeftTextView();
        leftTextview.setText("编辑");

        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        // The commit button lives in the base activity's bottom area, hidden until edit mode is
        // entered.
        View bottomView = mInflater.inflate(R.layout.common_commit_btn, null);
        commitBtn = (Button) bottomView.findViewById(R.id.btn_commit_fullscreen);

        commitBtn.setBackgroundResource(cn.mellerex.libupdater.R.color.white);
        commitBtn.setTextColor(getResources().getColor(R.color.notice_person_number));
        commitBtn.setText("全部已读");
        setBottomLayout(bottomView);
        setVisibilityBottomLayout(View.GONE);

        // Created before the receiver is registered and before getCacheRecord, because both post
        // to the handler.
        initHandler();

        // Listens for the upload broadcast; onDestroy unregisters it.
        listReceiver = new ListReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("cn.mellerex.uploadfile");
        registerReceiver(listReceiver, filter);

        // notice_Type is still 1 here, so this hides the left image.
        if (notice_Type == 2) {
            showLeftImageView();
        } else {
            hideLeftImageView();
        }
        // First load: drafts are read, then the 10000 message starts the online fetch.
        getCacheRecord(10001);
    }

    /**
     * desc	在线获取-加载数据
     */
    @Override
    public void threadInitData() {
        // Sets the full-screen loading hint and fetches the first page.
        sign = 1;
        setHintDisplay(0);
        getData(10001);
    }

    /**
     * desc	在线获取-加载更多
     */
    @Override
    public void threadLoadMore() {
        sign = 1;
        getData(10002);
    }

    /**
     * desc	在线获取-下拉刷新
     */
    @Override
    public void threadRefresh() {
        sign = 1;
        getData(10003);
    }

    /**
     * desc	在线获取-加载或刷新正式处理
     */
    private void getData(final int msg_arg1) {
        // Copies the stored session id into the shared URLs field before the request thread
        // starts.
        URLs.jsessionId = LoginInfo.getSessionId(this);
        new Thread(new Runnable() {
            @SuppressWarnings("unchecked")
            @Override
            public void run() {
                Message msg = handler.obtainMessage();
                msg.what = msg_arg1;
                try {
                    {
                        Log.e("notice_Type====》", notice_Type + "");
                        String lastId = "";

                        // Load-more continues after the last row of the previous page; initial
                        // load and refresh pass an empty lastId to start from the top.
                        if (msg_arg1 == 10002) {// 加载
                            if (newDailyInfoLists.size() > 0)
                                lastId = newDailyInfoLists.get(newDailyInfoLists.size() - 1).getId();
                        }

                        NewDailyInfoDtoList dailyInfos = dailyWorkReportBiz.getNewDailyInfoList(lastId, max,
                                notice_Type, userName, keyWord);
                        List<NewDailyInfoDto> infos = dailyInfos.getDailyInfos();
                        // A non-empty page replaces newDailyInfoLists and reports arg2 1000. An
                        // empty page reports 1001, and in search mode becomes ERRO so the handler
                        // can retry by user name.
                        if (infos != null && infos.size() > 0) {
                            newDailyInfoLists.clear();
                            newDailyInfoLists.addAll(dailyInfos.getDailyInfos());
                            Log.e("newDailyInfoLists", newDailyInfoLists.size() + "<======newDailyInfoLists");
                            msg.arg2 = 1000;
                            network_data = 0;
                        } else {
                            msg.arg2 = 1001;
                            network_data = 1;
                            if (isSearch)
                                msg.what = ERRO;
                        }
                    }
                } catch (CommonException e) {
                    // On failure arg2 keeps the original request code so the ERRO case knows which
                    // indicator to stop and whether drafts can still be shown.
                    msg.what = ERRO;
                    msg.arg2 = msg_arg1;
                    network_data = 4;
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                } finally {
                    handler.sendMessage(msg);
                }
            }
        }).start();
    }


    /**
     * Builds the view switcher each time it opens, relabelling three entries of a shared layout
     * and hiding the fourth. The current view gets the check icon. Picking another view resets
     * edit mode, title, lists and adapter and reloads; picking the current one just closes the
     * popup.
     */
    private void showPopView(View parent) {
        LayoutInflater mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mInflater.inflate(R.layout.modular_notice_more, null);

        popupView.findViewById(R.id.tv_quanbu).setVisibility(View.GONE);

        TextView tv_weidu = (TextView) popupView.findViewById(R.id.tv_weidu);
        tv_weidu.setText("我的汇报");

        TextView tv_yidu = (TextView) popupView.findViewById(R.id.tv_yidu);
        tv_yidu.setText("下属汇报");

        TextView tv_shoucang = (TextView) popupView.findViewById(R.id.tv_shoucang);
        tv_shoucang.setText(" @我的  ");

        Drawable dialog = getResources().getDrawable(R.drawable.xuanzhong);
        dialog.setBounds(0, 0, dialog.getMinimumWidth(), dialog.getMinimumHeight());
        Drawable kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
        kongbai.setBounds(0, 0, kongbai.getMinimumWidth(), kongbai.getMinimumHeight());

        if (notice_Type == 1) {
            tv_weidu.setCompoundDrawables(dialog, null, kongbai, null);
        } else if (notice_Type == 2) {
            tv_yidu.setCompoundDrawables(dialog, null, kongbai, null);
        } else if (notice_Type == 3) {
            tv_shoucang.setCompoundDrawables(dialog, null, kongbai, null);
        }

        tv_weidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice_Type != 1) {
                    type = false;
                    leftTextview.setText("编辑");
                    notice_Type = 1;
                    setTitle(R.string.daily_work_report_mine);
                    MobclickAgent.onEvent(mContext, "attendance_setting", "工作汇报-我的汇报");
                    // The edit control is shown only in the subordinates view; here and in the
                    // mentions view it is hidden.
                    hideLeftTextView();
                    setTitleText();
                    if (adapter != null) {
                        adapter = null;
                    }
                    newDailyInfoCacheLists.clear();
                    newDailyInfoListAll.clear();
                    newDailyInfoLists.clear();
                    setVisibilityBottomLayout(View.GONE);
                    // Own reports reload through the draft cache so local drafts reappear ahead of
                    // server rows.
                    getCacheRecord(10001);
                } else {
                    popupWindow.dismiss();
                }
            }
        });

        tv_yidu.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice_Type != 2) {
                    type = false;
                    leftTextview.setText("编辑");
                    notice_Type = 2;
                    setTitle(R.string.daily_work_report_subordinate);
                    MobclickAgent.onEvent(mContext, "attendance_setting", "工作汇报\u2014下属汇报");
                    showLeftTextView();
                    setTitleText();
                    if (adapter != null) {
                        adapter = null;
                    }
                    newDailyInfoCacheLists.clear();
                    newDailyInfoListAll.clear();
                    newDailyInfoLists.clear();
                    // Subordinates' reports have no drafts, so the online load runs directly.
                    threadInitData();
                } else {
                    popupWindow.dismiss();
                }
            }
        });

        tv_shoucang.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (notice_Type != 3) {
                    type = false;
                    leftTextview.setText("编辑");
                    notice_Type = 3;
                    setTitle("@我的");
                    MobclickAgent.onEvent(mContext, "attendance_setting", "工作汇报-@我的");
                    hideLeftTextView();
                    setTitleText();
                    if (adapter != null) {
                        adapter = null;
                    }
                    newDailyInfoCacheLists.clear();
                    newDailyInfoListAll.clear();
                    newDailyInfoLists.clear();
                    threadInitData();
                    setVisibilityBottomLayout(View.GONE);
                } else {
                    popupWindow.dismiss();
                }
            }
        });

        // Created after the listeners are set; they reach popupWindow only when clicked, by which
        // point the field holds this instance.
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);

        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        //设置不允许点击外部
        popupWindow.setOutsideTouchable(false);

        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        popupWindow.showAsDropDown(parent, 0, -20);

        popupWindow.setTouchable(true);
        // Any touch on the popup restores the pull-down arrow; returning false lets the touch go
        // on to the popup.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleText.setCompoundDrawables(null, null, d, null);
                return false;
            }
        });
    }


    /**
     * Restores the pull-down arrow and closes the switcher if it was ever opened.
     */
    private void setTitleText() {
        Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        titleText.setCompoundDrawables(null, null, d, null);
        if (popupWindow != null)
            popupWindow.dismiss();
    }


    //=========================================================離線獲取=========================================================

    /**
     * desc	获取离线数据-加载+刷新
     */
    private void getCacheRecord(final int msg_arg2) {
        // Rebuilds newDailyInfoCacheLists from cached forms under resource id "5", the same id the
        // upload receiver filters on. Each draft takes its id from the cache id, its date from the
        // cache update time and its photos from the cached files.
        sign = 1;
        if (msg_arg2 == 10001) {
            setHintDisplay(0);
        }
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 10000;
                try {
                    // Cleared inside the worker so a repeated load never doubles the drafts.
                    newDailyInfoCacheLists.clear();
                    List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("5",
                            mContext);
                    if (fCaches != null && fCaches.size() != 0) {
                        for (int i = 0; i < fCaches.size(); i++) {
                            FormCache formCache = fCaches.get(i);
                            NewDailyInfoDto dailyInfoDto = new NewDailyInfoDto();
                            dailyInfoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), NewDailyInfoDto.class);
                            dailyInfoDto.setId(formCache.getCacheId());
                            dailyInfoDto.setCreateDate(formCache.getUpdateTime());
                            List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(formCache.getCacheId(),
                                    mContext);
                            ImageDataCard imageDataCard;
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int j = 0; j < fileCaches.size(); j++) {
                                    FileCache fileCache = fileCaches.get(j);
                                    imageDataCard = new ImageDataCard();
                                    imageDataCard.id = fileCache.getFileId();
                                    imageDataCard.fileName = "file:///" + fileCache.getFileUrl();
                                    imageDataCards.add(imageDataCard);
                                }
                            }
                            // Each draft is flagged as not yet uploaded.
                            dailyInfoDto.setHasUploadForm("false");
                            dailyInfoDto.setPhotos(imageDataCards);
                            newDailyInfoCacheLists.add(dailyInfoDto);
                        }
                    }
                    msg.arg1 = 1000;
                    msg.arg2 = msg_arg2;
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = ERRO;
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * desc	获取离线续传所需数据
     */
    private void getCacheDetail(final String cacheId) {
        // Collects what the upload service needs to resume a draft. A missing form cache or any
        // exception posts ERRO; otherwise 10005 carries arg2 1000.
        parameter = new FileItemList();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                msg.what = 10005;
                try {
                    currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId,
                            mContext);
                    if (currentFCache != null) {
                        List<String> fileDrrList = new ArrayList<String>();
                        if (currentFCache.isHasFiles()) {
                            Set<FileItemInfo> fis = new HashSet<FileItemInfo>();
                            List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId,
                                    mContext);
                            if (fileCaches != null && fileCaches.size() != 0) {
                                for (int i = 0; i < fileCaches.size(); i++) {
                                    FileCache fileCache = fileCaches.get(i);
                                    // A file is queued when its upload or its return is unfinished
                                    // and it is not already uploading. Example: uploaded true,
                                    // returned false, uploading false gives true and true, so it
                                    // is queued.
                                    if ((!fileCache.isHasUploadFile() || !fileCache.isReturn()) && !fileCache.isUploading()) {
                                        // Saved as uploading before queueing, so a second resume
                                        // of the same draft skips files already handed to the
                                        // service.
                                        fileCache.setUploading(true);
                                        iCacheBiz.saveFileCache(fileCache,
                                                mContext);
                                        FileItemInfo fi = new FileItemInfo();
                                        fi.setFileName(fileCache.getFileName());
                                        fi.setFilePath(fileCache.getFileUrl());
                                        fi.setUploadFile(fileCache.isHasUploadFile());
                                        fi.setReturn(fileCache.isReturn());
                                        fis.add(fi);
                                        fileDrrList.add(fileCache.getFileUrl());
                                    }
                                    // Each file with a non-empty ticket overwrites the previous
                                    // one, so the last such file's ticket is used.
                                    if (fileCache.getTicket() != null && !"".equals(fileCache.getTicket())) {
                                        parameter.setUrlFileString(fileCache.getTicket());
                                    }
                                }
                                // Record id and file set are filled only when the cache lists
                                // files; form data and ids are filled for every found draft.
                                parameter.setRecordId(currentFCache.getCacheId());
                                parameter.setTicketFile(fis);
                            }
                        }
                        parameter.setFileLists(fileDrrList);
                        parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache
                                .getFormData()));
                        parameter.setCacheId(currentFCache.getCacheId());
                        parameter.setResourcesId(currentFCache.getModelId());
                        parameter.setModular(currentFCache.getModelName());
                        parameter.setCodeTable(currentFCache.getCodeTable());
                        msg.arg2 = 1000;
                    } else {
                        msg.what = ERRO;
                    }
                } catch (CommonException e) {
                    e.printStackTrace();
                    msg.what = ERRO;
                    if (e.getStatus() == 1001) {
                        msg.obj = "没有数据返回";
                    } else {
                        msg.obj = e.message;
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = ERRO;
                    msg.obj = e.getMessage();
                } finally {
                    handler.sendMessage(msg);
                }

            }
        }).start();
    }

    /**
     * Only a RESULT_OK return from the new-report screen matters: it switches to own reports,
     * leaves edit mode and reloads from the cache so the new draft appears first.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        if (requestCode == CREATE_NEW_REPORT) {
            if (resultCode == Activity.RESULT_OK) {
                notice_Type = 1;
                type = false;
                setTitle(R.string.daily_work_report_mine);
                MobclickAgent.onEvent(mContext, "attendance_setting", "工作汇报-我的汇报");
                setTitleText();
                hideLeftImageView();
                if (adapter != null) {
                    adapter = null;
                }
                newDailyInfoListAll.clear();
                newDailyInfoCacheLists.clear();
                newDailyInfoLists.clear();
                getCacheRecord(10001);
            }
        }
    }

    /**
     * With an empty list, a search that found nothing shows the search-empty text with hint state
     * 3, and any other case shows the generic text with network_data as the hint state. A network
     * error wires the retry button and other empty states wire the top area; both reload through
     * the cache. A non-empty list just shows the list and redraws.
     */
    private void showNullTip() {
        if (newDailyInfoListAll == null || newDailyInfoListAll.size() == 0) {
            if (network_data == 1 && isSearch) {         //1:无数据；4:网络异常
                setTextClickTip(R.string.common_no_search_data);
                setHintDisplay(3);
            } else {
                setTextClickTip(R.string.common_no_data);
                setHintDisplay(network_data);
            }

            if (network_data == 4) {
                btn_again_load.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCacheRecord(10001);
                    }
                });
            } else {
                linearTop.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        getCacheRecord(10001);
                    }
                });
            }
        } else {
            setHintDisplay(2);
            if (adapter != null) {
                notifyData();
            }
        }
    }

    //返回键监听
    @Override
    public void onBackPressed() {
        // Default back behaviour; only a log line is added.
        super.onBackPressed();
        Log.e("onBackPressed", "我进来了");
    }

    ;

    //按键监听
    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        Log.e("onKeyDown", keyCode + "=keyCode+" + event.toString() + "=KeyEvent");
        return super.onKeyDown(keyCode, event);
    }

    @Override
    protected void onPause() {
        // Analytics pause and resume hooks, both tagged with this class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }

    /**
     * desc	注销广播接收器
     */
    @Override
    protected void onDestroy() {
        // Unregisters the receiver registered in init.
        super.onDestroy();

        if (listReceiver != null) {
            unregisterReceiver(listReceiver);
        }
    }

    /**
     * Handles the upload action registered in init for resource id "5" only. With the "flush"
     * extra it just redraws. Otherwise it removes formId from the stored form-cache map when that
     * key holds a non-empty value, then resets lists and adapter and reloads drafts and the online
     * page.
     */
    private class ListReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("cn.mellerex.uploadfile")) {
                String resourcesId = intent.getStringExtra("resourcesId");
                if (resourcesId != null
                        && !"".equals(resourcesId)
                        && resourcesId.equals("5")) {
                    if (intent.getBooleanExtra("flush", false)) {
                        Message msg = handler.obtainMessage();
                        msg.what = FLUSH;
                        handler.sendMessage(msg);
                    } else {
                        String formCache = intent
                                .getStringExtra("formCache");
                        if (formCache != null && !"".equals(formCache)) {
                            String formId = intent
                                    .getStringExtra("formId");
                            if (formId != null && !"".equals(formId)) {
                                // The stored form cache is a JSON map keyed by form id; it is
                                // written back only when an entry was removed.
                                String forms = LoginInfo.getFormCache(context);
                                Map<String, Object> map = JsonUtils.getMapFromJson(forms);
                                if (map != null) {
                                    Object id = map.get(formId);
                                    if (id != null && !"".equals(id)) {
                                        map.remove(formId);
                                        LoginInfo.setValue(context, "formCache",
                                                JsonUtils.mapToJson(map));
                                    }
                                }
                            }
                        }

                        if (adapter != null) {
                            adapter = null;
                        }
                        newDailyInfoCacheLists.clear();
                        newDailyInfoListAll.clear();
                        newDailyInfoLists.clear();
                        getCacheRecord(10001);
                    }
                }
            }
        }
    }

}
