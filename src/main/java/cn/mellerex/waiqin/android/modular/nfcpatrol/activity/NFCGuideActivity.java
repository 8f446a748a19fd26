/*
 * Guide screen for NFC punching that keeps checking whether NFC is on and the network is
 * reachable. Every check runs on the main thread through one Handler. init posts a single check
 * when NFC is already on, and onResume starts a thread that posts a check every second while
 * isOnFront is true; onStop clears the flag, ending the loop after its current sleep. A check
 * shows a settings dialog while NFC is off; otherwise it closes that dialog and shows or hides a
 * network error line. A device without an NFC adapter gets a toast and the screen finishes.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.activity;

import android.content.Context;
import android.nfc.NfcAdapter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**NFC打卡引导界面：检测NFC是否开启及网络是否可用*/
public class NFCGuideActivity extends ImageTitleActivity {

    @ViewInject(R.id.tv_err_tips)
    private TextView tv_err_tips;

    private Context mContext;
    /**
     * Cleared in onStop, which both ends the polling loop and stops new NFC dialogs from being
     * created.
     */
    private boolean isOnFront = true;
    private NfcAdapter nfcAdapter;
    /**
     * Only one NFC dialog exists at a time. It is replaced only when absent or no longer showing,
     * and it is cancelled in onDestroy.
     */
    private CustomDialog dialog;
    private Handler handler;

    private final static int SET_NFC_BACK = 0x1001;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.nfc_guide_layout);

        injectView();
        // The handler must exist before init runs, because init may post a message to it.
        sethandler();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {

    }

    @Override
    public void init() {
        mContext = this;
        nfcAdapter = NfcAdapter.getDefaultAdapter(mContext);
        setTitle("NFC\u6253\u5361");

        if (nfcAdapter == null) {
            ToastUtils.showMsgLong(mContext, "\u8be5\u8bbe\u5907\u4e0d\u652f\u6301NFC\u529f\u80fd");
            // finish() does not return from init, so the next check still runs; it is guarded by
            // the null test.
            finish();
        }

        // A message is posted only when NFC is already on. When NFC is off, the first polling tick
        // from onResume shows the prompt.
        if (nfcAdapter != null && nfcAdapter.isEnabled()) {
            Message msg = handler.obtainMessage();
            msg.arg1 = SET_NFC_BACK;
            handler.sendMessage(msg);
        }

    }

    @Override
    protected void onStop() {
        super.onStop();
        isOnFront = false;

        Log.e("onStop", "onStop");
    }

    @Override
    protected void onResume() {
        // The flag is set before the thread starts, so the loop condition holds from the first
        // pass.
        isOnFront = true;
        super.onResume();
        UmengAnalyticsUtils.onResumeActivityAnalytics(this,this.getClass().getName());
        // 界面在前台时每秒检查一次NFC和网络状态
        new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    while (isOnFront) {
                        Thread.sleep(1 * 1000);
                        Message msg = handler.obtainMessage();
                        msg.arg1 = SET_NFC_BACK;
                        handler.sendMessage(msg);
                    }
                } catch (InterruptedException e) {
                    e.printStackTrace();
                }
            }
        }).start();
    }

    /**
     * The error text is set on every tick while NFC is off, but a dialog is built only when the
     * screen is in front and none is showing. The dialog builder is given this handler.
     */
    private void buildAlertMessageNoNfc() {
        tv_err_tips.setText("\u8bf7\u5728\u8bbe\u7f6e\u4e2d\u6253\u5f00NFC\u529f\u80fd");
        tv_err_tips.setVisibility(View.VISIBLE);
        if (isOnFront && (dialog == null || !dialog.isShowing())) {
            dialog = null;
            dialog = NetworkUitls.buildAlertMessageNoNfc(mContext, handler, "1");
        }
    }

    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Cancels a dialog that is still showing when the activity is destroyed.
        if (dialog != null && dialog.isShowing()) {
            dialog.cancel();
        }
    }

    void sethandler() {
        // Created in onCreate on the main thread, so every message, including those posted from
        // the polling thread, is handled on the UI thread, where views may be changed.
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                switch (msg.arg1) {
                    // Code 255 finishes the screen. Apart from SET_NFC_BACK, it is the only code
                    // acted on.
                    case 255:
                        finish();
                        break;
                    case SET_NFC_BACK:
                        // A missing adapter falls into the else branch, so on such a device only
                        // the network line is updated.
                        if (nfcAdapter != null && !nfcAdapter.isEnabled()) {
                            buildAlertMessageNoNfc();
                        } else {

                            if (dialog != null && dialog.isShowing())
                                dialog.cancel();

                            if (!NetworkUitls.isConnected(mContext)) {
                                tv_err_tips.setText("\u5f53\u524d\u7f51\u7edc\u4e0d\u53ef\u7528\uff0c\u8bf7\u68c0\u67e5\u4f60\u7684\u7f51\u7edc\u8bbe\u7f6e");
                                tv_err_tips.setVisibility(View.VISIBLE);
                            } else {
                                tv_err_tips.setVisibility(View.INVISIBLE);
                            }
                        }
                        break;
                    default:
                        break;
                }
            }
        };
    }

}
