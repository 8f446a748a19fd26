/*
 * Lets the user write a text note for one photo record and submit it, replacing any earlier note.
 * onCreate inflates the layout, then init reads the "photoDto" and "position" extras, prefills the
 * editor with the old note after its first colon, and creates the loading dialog and the bottom
 * commit button; setListener then wires the n/100 counter and the button. commit sends the note on
 * a background thread and hands the outcome to the main-thread handler as a Message. On status
 * 1000 the handler returns the position and "realName:note" to the caller with RESULT_OK. A
 * one-time tip, remembered in shared preferences, warns that the new note overwrites the old one.
 */
package cn.mellerex.waiqin.android.modularphoto.activity;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularphoto.biz.IPhotoBiz;
import cn.mellerex.waiqin.android.modularphoto.biz.impl.PhotoBizImpl;
import cn.mellerex.waiqin.android.modularphoto.dto.PhotoDto;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import io.cloudins.wedjat.UmsAgent;

/**
 * 添加批注
 */
public class PhotoNoteActivity extends ImageTitleActivity{

    private final String TAG = "PhotoNoteActivity";
    /**
     * Tag written to Message.arg1 so the handler can tell which operation a message reports;
     * Message.what carries the status.
     */
    private final int COMMIT = 1;
    @ViewInject(R.id.describe_content_ed)
    private EditText et_dailywork_description;
    @ViewInject(R.id.count_tv)
    private TextView tv_sum;// 字数
    private Button commitBtn;// 提交
    private Context mContext;
    private IPhotoBiz iPhotoBiz;
    private String recordId;
    private int position;
    private LoadingDialog loadingDialog;
    /**
     * True while a background commit is running; a tap on the button in that state only re-shows
     * the dialog and never starts a second request.
     */
    private boolean loading;
    
	// 主题提示
	private SharePreferenceUtils sharePreferenceUtils;
	/**
	 * Loaded from preferences: false on the first visit, which triggers the tip popup, then saved
	 * as true by showTipsPopView.
	 */
	private boolean isSecondInThis;
	private PopupWindow popupWindow;
	@ViewInject(R.id.tv_phone_themetitle)
	private TextView tv_phone_themetitle;

    @Override
    public void injectView() {
        setContentLayout(R.layout.modular_photo_record_note);
        ViewUtils.inject(this, getLayoutContentView());
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Order matters: injectView must fill the injected views before init writes to them, and
        // setListener needs mContext and commitBtn, which init assigns.
        injectView();
        init();
        setListener();
    }

    @Override
    public void setListener() {
        et_dailywork_description.addTextChangedListener(new MyTextWatcher(100, et_dailywork_description, mContext) {
            @Override
            public void handleAfterTextChanged(Editable arg0) {
                int numb = arg0.length();
                // The counter is refreshed on every edit; init sets the same "n/100" text once
                // when it prefills an old note.
                tv_sum.setText(numb + "/100");
            }
        });
        // 初始化失败时按钮未创建
        if (commitBtn == null) {
            return;
        }
        commitBtn.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (!loading) {
                    // 执行提交操作
                    commit();
                } else {
                    if (!loadingDialog.isShowing()) {
                        loadingDialog.setContent("正在提交...");
                        loadingDialog.show();
                    }
                }
            }
        });
    }
    
    /**
     * 提交
     */
    private void commit() {
        final String comment = et_dailywork_description.getText().toString();
        // An empty note never reaches the server; the user only gets a toast.
        if (!StringUtils.isEmpty(comment)) {
            if (!loadingDialog.isShowing()) {
                loadingDialog.setContent("正在提交...");
                loadingDialog.show();
            }
            // Set on the main thread before the worker starts, so a quick second tap already sees
            // it.
            loading = true;
            new Thread(new Runnable() {
                @Override
                public void run() {
                    // Obtained from the handler so that sendMessage delivers it to handleMessage
                    // on the main thread.
                    Message msg = handler.obtainMessage();
                    msg.arg1 = COMMIT;
                    try {
                        iPhotoBiz.commitComment(recordId, comment);
                        msg.obj = comment;
                        // 1000 is the success status that handleMessage checks before closing the
                        // screen.
                        msg.what = 1000;
                    } catch (CommonException e) {
                        e.printStackTrace();
                        // On failure the exception's own status and the exception object travel in
                        // the message for CommonUtils.dealCommonException.
                        msg.what = e.getStatus();
                        msg.obj = e;
                    } finally {
                        // Sent in finally, so the main thread gets a message and loading is
                        // cleared whether commitComment returns or throws.
                        handler.sendMessage(msg);
                        loadingDialog.dismiss();
                        loading = false;
                    }
                }
            }).start();
        } else {
            ToastUtils.showMsgShort(mContext, "请填写批注");
            return;
        }
    }

    @SuppressLint("HandlerLeak")
    private Handler handler = new Handler() {
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case COMMIT:
                    if (msg.what == 1000) {
                       
                        Intent intent = new Intent(PhotoNoteActivity.this, PhotoRecordActivity.class);
                        intent.putExtra("position", position);
                        // The returned note uses the "name:text" form that init later strips at
                        // the first colon.
                        intent.putExtra("comment", LoginInfo.getuserRealName(PhotoNoteActivity.this) + ":" + msg.obj.toString());
                        setResult(RESULT_OK, intent);
                        finish();
                    }
                    break;
                default:
                    break;
            }
            // Runs after the switch for every message, success included, passing the message's
            // what and obj.
            CommonUtils.dealCommonException(PhotoNoteActivity.this, msg, true);
        };
    };

    @Override
    public void init() {
        mContext = this;
        // -1 marks a missing position; together with a null photoDto it sends the user back with a
        // toast.
        position = getIntent().getIntExtra("position", -1);
        PhotoDto photoDto = (PhotoDto)getIntent().getSerializableExtra("photoDto");
        if (photoDto != null && position != -1) {
            recordId = photoDto.getId();
            String comment = photoDto.getComment();
            if (StringUtils.isNotEmpty(comment)) {
                // Only the text after the first colon is kept: "Li:hello" gives index 2 and
                // "hello". With no colon, index is -1 and the whole string is used. For "Li:" the
                // test 3 < 3 fails and the editor stays empty.
                int index = comment.indexOf(":");
                if ((index + 1) < comment.length()) {
                    comment = comment.substring(index + 1);
                    et_dailywork_description.setText(comment);
                    int numb = comment.length();
                    tv_sum.setText(numb + "/100");
                }
            }
            // On this early return the dialog and commitBtn are never created, which is why
            // setListener checks commitBtn for null.
            if (StringUtils.isEmpty(recordId)) {
                ToastUtils.showMsgLong(mContext, "ID不存在");
                finish();
                return;
            }
            // 照片接口
            iPhotoBiz = new PhotoBizImpl();
            
            setTitle("添加批注");
            setDialog(true);
            loadingDialog = new LoadingDialog(mContext);
            commitBtn = (Button) setBottomLayout(R.layout.common_commit_btn).findViewById(R.id.btn_commit_fullscreen);
            
            sharePreferenceUtils = new SharePreferenceUtils(mContext, TAG);
            isSecondInThis = sharePreferenceUtils.loadBooleanSharedPreference("isSecondInThisInPhotoNoteActivity");
            if (!isSecondInThis) {
                // Posted so the popup is shown only after the anchor view is attached to its
                // window, which showAsDropDown needs.
                tv_phone_themetitle.post(new Runnable() {
                    @Override
                    public void run() {
                        showTipsPopView(tv_phone_themetitle);
                    }
                });
            }
        } else {
            ToastUtils.showMsgLong(mContext, "ID不存在");
            finish();
        }
    }
    /**
     * 主题标题提示
     * 
     * @param parent
     */
    private void showTipsPopView(View parent) {
        // The flag is saved before the popup appears, so the tip is shown at most once even if the
        // screen is left without tapping OK.
        isSecondInThis = true;
        sharePreferenceUtils.saveSharedPreferences("isSecondInThisInPhotoNoteActivity", Boolean.valueOf(isSecondInThis));
        LayoutInflater mLayoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = mLayoutInflater.inflate(R.layout.modular_task_hint, null);
        TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
        tv_quanbu.setText("新的批注内容会覆盖原来的批注内容");
        Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }
        });
        popupWindow = new PopupWindow(popupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        // A non-null background, together with setFocusable(true), lets the back key close the
        // popup.
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        int px = cn.mellerex.common.library.utils.ViewUtils.dip2px(mContext, 30);
        // Shown just below the theme title, shifted 30dp right and 10px up.
        popupWindow.showAsDropDown(parent, px, -10);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false; // 这里如果返回true的话，touch事件将被拦截
                              // 拦截后 PopupWindow的onTouchEvent不被调用，这样点击外部区域无法dismiss
            }
        });
    }
    
	@Override
	protected void onDestroy() {
		// Dismissed here so the popup's window does not outlive the activity.
		if (popupWindow != null && popupWindow.isShowing()) {
			popupWindow.dismiss();
		}
		super.onDestroy();
	}
    
    @Override
    protected void onResume() {
        super.onResume();
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        UmsAgent.onResume(this);
    }

    @Override
    protected void onPause() {
        super.onPause();
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        UmsAgent.onPause(this);
    }
}
