/*
 * Shows the attendance reminder settings: a switch, plus two rows for how many minutes before
 * starting work and after finishing work to remind. The screen reads the saved flag and minute
 * values through LoginInfo to set up the switch and rows, and the taps that follow change the
 * three fields. Those fields are written back through LoginInfo.setValue. Whenever reminders are
 * left on, the matching alarm broadcast is cancelled and ServiceUtil.invokeTimerPOIService is
 * called again. A bottom dialog changes either minute value in steps of 5 within 0 to 60.
 */
package cn.mellerex.appworkassist.attendance.activity;

import android.annotation.SuppressLint;
import android.app.AlarmManager;
import android.app.Dialog;
import android.app.PendingIntent;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.CheckSwitchButton;
import cn.mellerex.waiqin.android.workassistcommon.utils.BootBroadcastReceiver;
import cn.mellerex.waiqin.android.workassistcommon.utils.ServiceUtil;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

/**
 * 考勤提醒设置界面
 */
@SuppressLint("NewApi")
public class AttendanceSettingActivity extends ImageTitleActivity {
    @ViewInject(R.id.mCheckSwithcButton)
    private CheckSwitchButton mCheckSwithcButton;
    @ViewInject(R.id.tv_shangbanqian)
    private TextView tv_shangbanqian;
    @ViewInject(R.id.tv_xiabanhou)
    private TextView tv_xiabanhou;

    private Context mContext;
    //当前切换提醒时间
    private int currentTimeQian = 5;
    /**
     * The 5 defaults apply only if the saved flag is not "true". init loads both values from
     * storage, turning the switch on resets them to 10 and 0, and the dialog buttons move them by
     * 5.
     */
    private int currentTimeHou = 5;
    //当前是否提醒
    private boolean currentIsChecked = false;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_attendance_setting);
        // injectView must run first because init and setListener use the injected views. init must
        // run before setListener so that its setChecked(true) does not fire the change listener,
        // which would overwrite the stored minutes with 10 and 0.
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_attendance_setting);
        mContext = this;
        String attbefore = LoginInfo.IsAttRemind(mContext);
        // Only the exact string "true" restores the saved state. In every other case
        // currentIsChecked stays false, so taps on the two rows do nothing.
        if (attbefore != null && !attbefore.equals("") && attbefore.equals("true")) {
            mCheckSwithcButton.setChecked(true);
            String before = LoginInfo.getAttendanceBefore(mContext);
            String after = LoginInfo.getAttendanceAfter(mContext);
            tv_shangbanqian.setText(before + "分钟提醒  >");
            // parseInt throws NumberFormatException on a non-numeric string, so both stored minute
            // values must be decimal integers whenever the flag is "true".
            currentTimeQian = Integer.parseInt(before);
            tv_xiabanhou.setText(after + "分钟提醒  >");
            currentTimeHou = Integer.parseInt(after);
            tv_shangbanqian.setTextColor(getResources().getColor(R.color.duanhei));
            tv_xiabanhou.setTextColor(getResources().getColor(R.color.duanhei));
            currentIsChecked = true;
        }

    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        tv_shangbanqian.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Taps are ignored while reminders are off, so the dialog can only edit values
                // that will be saved.
                if (currentIsChecked) {
                    setDialog(1, currentTimeQian);
                }
            }
        });

        mCheckSwithcButton.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Turning the switch on throws away earlier choices: it always sets 10 minutes
                // before and 0 after and saves them. Turning it off only saves "false" and grays
                // the rows, leaving the stored minutes as they were.
                currentIsChecked = isChecked;
                LoginInfo.setValue(mContext, "isAttRemind", currentIsChecked + ""); //上班提醒状态
                if (isChecked) {
                    tv_shangbanqian.setText("10分钟提醒  >");
                    tv_shangbanqian.setTextColor(getResources().getColor(R.color.duanhei));
                    tv_xiabanhou.setTextColor(getResources().getColor(R.color.duanhei));
                    tv_xiabanhou.setText("0分钟提醒  >");
                    currentTimeQian = 10;
                    currentTimeHou = 0;
                    LoginInfo.setValue(mContext, "attendance_before", currentTimeQian + "");
                    LoginInfo.setValue(mContext, "attendance_alter", currentTimeHou + "");

                    //设置闹钟
                    Intent intent = new Intent(mContext, BootBroadcastReceiver.class);
                    // The PendingIntent is built with request code 0, this receiver and this
                    // action, so it matches an existing broadcast and cancel removes that pending
                    // alarm before invokeTimerPOIService runs.
                    intent.setAction("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action");
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(sender);
                    ServiceUtil.invokeTimerPOIService(mContext);
                } else {
                    tv_shangbanqian.setTextColor(getResources().getColor(R.color.contact_detail_bg_gray));
                    tv_xiabanhou.setTextColor(getResources().getColor(R.color.contact_detail_bg_gray));
                }
            }
        });

        tv_xiabanhou.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                if (currentIsChecked) {
                    setDialog(2, currentTimeHou);
                }
            }
        });

    }

    /**
     * sign 1 edits the before-work value and sign 2 the after-work value. values is the number
     * first shown in the dialog.
     */
    private void setDialog(final int sign, int values) {
        final Dialog cDialog = new Dialog(mContext, R.style.Dialog);
        View popupView = View.inflate(mContext, R.layout.common_fenzhongdialog, null);
        // The dialog is as wide as the screen, one third of its height, and sits at the bottom.
        cDialog.addContentView(popupView, new RelativeLayout.LayoutParams(ActivityUtils.getWidth(mContext), ActivityUtils
                .getHeigth(mContext) / 3));
        cDialog.setCancelable(true);
        cDialog.getWindow().setWindowAnimations(R.anim.fade_ins);
        cDialog.getWindow().setGravity(Gravity.BOTTOM);
        final TextView tv_number = (TextView) popupView.findViewById(R.id.tv_number);
        tv_number.setText(values + "");
        final Button btn_sure = (Button) popupView.findViewById(R.id.btn_sure);
        final Button btn_minus = (Button) popupView.findViewById(R.id.btn_minus);
        final Button btn_plus = (Button) popupView.findViewById(R.id.btn_plus);
        // The +/- buttons change the current minute field straight away. If the dialog is
        // dismissed without confirming, the rows and storage keep the old value, but the next
        // dialog opens at the changed one.
        btn_minus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps downward. From 5, minus gives 0, and minus again gives 60. The wrap only
                // happens when the text is exactly "0", so values stay within 0 to 60 only if they
                // start on a multiple of 5.
                if (!tv_number.getText().toString().equals("0")) {
                    int number = Integer.parseInt(tv_number.getText().toString());
                    tv_number.setText(number - 5 + "");
                    if (sign == 1) {
                        currentTimeQian = number - 5;
                    } else if (sign == 2) {
                        currentTimeHou = number - 5;
                    }
                } else {
                    tv_number.setText("60");
                    if (sign == 1) {
                        currentTimeQian = 60;
                    } else if (sign == 2) {
                        currentTimeHou = 60;
                    }
                }
            }
        });
        btn_plus.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Wraps upward. From 55, plus gives 60, and plus again gives 0.
                if (!tv_number.getText().toString().equals("60")) {
                    int number = Integer.parseInt(tv_number.getText().toString());
                    tv_number.setText(number + 5 + "");
                    if (sign == 1) {
                        currentTimeQian = number + 5;
                    } else if (sign == 2) {
                        currentTimeHou = number + 5;
                    }
                } else {
                    tv_number.setText("0");
                    if (sign == 1) {
                        currentTimeQian = 0;
                    } else if (sign == 2) {
                        currentTimeHou = 0;
                    }
                }
            }
        });

        btn_sure.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Both rows are refreshed because either value may have changed while the dialog
                // was open.
                tv_shangbanqian.setText(currentTimeQian + "分钟提醒  >");
                tv_xiabanhou.setText(currentTimeHou + "分钟提醒  >");
                cDialog.dismiss();
                LoginInfo.setValue(mContext, "isAttRemind", currentIsChecked + "");

                // Minutes are saved and the alarm reset only while reminders are on, using the
                // same cancel-then-invoke order as the switch.
                if (currentIsChecked) {
                    LoginInfo.setValue(mContext, "attendance_before", currentTimeQian + "");
                    LoginInfo.setValue(mContext, "attendance_alter", currentTimeHou + "");
                    //设置闹钟
                    Intent intent = new Intent(mContext, BootBroadcastReceiver.class);
                    intent.setAction("cn.mellerex.waiqin.android.workassistcommon.service.SetAlarmService.action");
                    PendingIntent sender = PendingIntent.getBroadcast(mContext, 0, intent, 0);
                    AlarmManager am = (AlarmManager) mContext.getSystemService(Context.ALARM_SERVICE);
                    am.cancel(sender);
                    ServiceUtil.invokeTimerPOIService(mContext);
                }
            }
        });
        cDialog.show();

    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // Analytics is told about the pause before the superclass handles it, and about the resume
        // the same way below.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }

}
