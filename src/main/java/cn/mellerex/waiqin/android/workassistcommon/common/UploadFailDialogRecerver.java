/*
 * Listens for upload-result broadcasts and, when one reports a failure, opens
 * UploadFailDialogActivity for the module it concerns. onReceive reads the action and three
 * extras, then maps resourcesId to a module label and to that module's list activity. It skips the
 * dialog when that list is already on top of the static BaseActivity.activityList. The label it
 * puts into resourcesName must match the strings the dialog compares, and the optional title is
 * passed through for the dialog's message.
 */
package cn.mellerex.waiqin.android.workassistcommon.common;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;

import cn.mellerex.common.library.activity.BaseActivity;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.dailyworkreport.activity.NewDailyWorkReportActivity;
import cn.mellerex.waiqin.android.modularleave.activity.LeaveRecordActivity;
import cn.mellerex.waiqin.android.modularnotice.activity.AlreadyNoticeActivity;
import cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity;
import cn.mellerex.waiqin.android.modulartask.activity.TaskRecordActivity;
import cn.mellerex.waiqin.android.modulartravel.activity.TravelRecordActivity;
import cn.mellerex.waiqin.android.modularvideo.activity.VideoRecordActivity;
import cn.mellerex.waiqin.android.workassistcommon.activity.UploadFailDialogActivity;

public class UploadFailDialogRecerver extends BroadcastReceiver {

    @Override
    public void onReceive(Context context, Intent intent) {
        // getAction may return null; because the literal comes first in the equals check below,
        // the check then simply fails instead of throwing.
        String mAction = intent.getAction();
        // formCache carries the result as a string, so only the exact value false counts.
        // resourcesId picks the module, and title is optional text for the message.
        String isSucess = intent.getStringExtra("formCache");
        String resourcesId = intent.getStringExtra("resourcesId");
        String title = intent.getStringExtra("title");
        // Only failures count: the action must be "cn.mellerex.uploadfile" and the "formCache" extra
        // must be the string "false". A missing extra is ignored.
        if ("cn.mellerex.uploadfile".equals(mAction) && "false".equals(isSucess)) {
            // Seven ids are recognized: 1, 52, 60, 70, 5, 64 and 9, each paired with one label and
            // one list activity. Any other id, or a missing one, shows nothing. For example, an id
            // of 60 with LeaveRecordActivity not on top opens the dialog labelled 新建请假.
            if("1".equals(resourcesId)){
                // activityList.size() - 1 is the activity on top. No dialog appears while the user
                // is already on that module's record list; with no activity open it always appears.
                if (BaseActivity.activityList.isEmpty() || !PhotoRecordActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "拍照反馈");
                    // The context given to a receiver is not an Activity, and Android requires
                    // FLAG_ACTIVITY_NEW_TASK to start an activity from such a context.
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    // title is copied only when it is non-empty; otherwise the dialog falls back
                    // to its own not-sent suffix.
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("52".equals(resourcesId)){
                if (BaseActivity.activityList.isEmpty() || !VideoRecordActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "视频反馈");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("60".equals(resourcesId)){
                if (BaseActivity.activityList.isEmpty() || !LeaveRecordActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "新建请假");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("70".equals(resourcesId)){
                // The branches differ only in id, label and the activity compared. A new module
                // needs a branch here and a matching label branch in the positive button of
                // UploadFailDialogActivity.
                if (BaseActivity.activityList.isEmpty() || !TravelRecordActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "新建出差");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("5".equals(resourcesId)){
                if (BaseActivity.activityList.isEmpty() || !NewDailyWorkReportActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "工作汇报");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("64".equals(resourcesId)){
                if (BaseActivity.activityList.isEmpty() || !AlreadyNoticeActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "通知公告");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }else if("9".equals(resourcesId)){
                // Ids are compared as exact strings, so 09 or a value with surrounding spaces does
                // not match.
                if (BaseActivity.activityList.isEmpty() || !TaskRecordActivity.class.getName().equals(
                        BaseActivity.activityList.get(BaseActivity.activityList.size() - 1).getClass().getName())) {
                    Intent in = new Intent(context, UploadFailDialogActivity.class);
                    in.putExtra("resourcesName", "新建任务");
                    in.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    if(StringUtils.isNotEmpty(title)){
                        in.putExtra("title", title);
                    }
                    context.startActivity(in);
                }
            }
        }
    }
}
