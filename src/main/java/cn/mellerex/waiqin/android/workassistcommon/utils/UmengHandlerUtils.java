/*
 * Routes a push message's JSON "extra" payload either to a background hook or to a detail screen,
 * and separately builds the custom notification view for a message. handleUmengMsg reads the raw
 * message and checks backgroundFlag, then hands the payload to intentToService or
 * intentToActivity. intentToActivity chooses the target activity from serviceId and copies the
 * needed ids into the Intent. createUmengNotification does not touch that path and takes both
 * icons from the supplied handler. Every method is static and none keeps state.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.app.Notification;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.NotificationCompat;
import android.widget.RemoteViews;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularnotice.activity.NoticeDetailActivity;
import cn.mellerex.waiqin.android.modulartask.activity.TaskDetailActivity;

import com.umeng.message.UmengMessageHandler;
import com.umeng.message.entity.UMessage;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * 友盟推送 自定义处理
 *
 */
public class UmengHandlerUtils {

	/**
	 * 友盟处理推送消息
	 * @throws Exception 
	 */
	public static void handleUmengMsg(Context context, UMessage uMsg) throws Exception {
		// 接受自定义消息
		JSONObject extra =  uMsg.getRaw().getJSONObject("extra");
		if (extra != null) {
			// getString throws JSONException when backgroundFlag is missing, so such a message
			// reaches neither branch and the exception leaves through the throws clause.
			String actionString = extra.getString("backgroundFlag");
			// Only the exact string "1" takes the background branch; any other value, such as "0"
			// or "", goes to the activity branch.
			if(StringUtils.isNotEmpty(actionString) && "1".equals(actionString)){
				// 外部处理
				intentToService(context, extra);
			} else {
				intentToActivity(context, extra);
			}
		}
	}

	/**
	 * 后台处理 外部提供
	 */
	public static void intentToService(final Context context,
			JSONObject extra) {
	}
	
	/**
	 * 前台处理 业务待定
	 * @param extra
	 * @param context
	 */
	public static void intentToActivity(Context context, JSONObject extra) throws JSONException {
		if (extra != null) {
			// serviceId must be present; a missing key throws JSONException to the caller, and a
			// value matching neither case below starts nothing.
			String actionString = extra.getString("serviceId");
			if (StringUtils.isNotEmpty(actionString)) {
				if(actionString.equals("2040300")){
					Intent intent = new Intent(context, NoticeDetailActivity.class);
					// The context may not be an Activity, and starting an activity from a
					// non-Activity context requires FLAG_ACTIVITY_NEW_TASK.
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					intent.putExtra("noticeId", extra.getString("noticeId"));
					intent.putExtra("isRead", "0");
					context.startActivity(intent);
				}else if(actionString.equals("/priv/task/getTaskDetail")){
					Intent intent = new Intent(context, TaskDetailActivity.class);
					intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
					// The task id is read from the whTaskId key but passed on under the extra name
					// taskId.
					intent.putExtra("taskId", extra.getString("whTaskId"));
					intent.putExtra("isRead", "0");
					context.startActivity(intent);
				}
				
			}
		}
	}
	
	/**
	 * 创建自定义的通知栏
	 * @param context
	 * @param msg
	 * @param umengMessageHandler 
	 * @return
	 */
	public static Notification createUmengNotification(Context context, UMessage msg, UmengMessageHandler umengMessageHandler){
		NotificationCompat.Builder builder = new NotificationCompat.Builder(context);
		RemoteViews myNotificationView = new RemoteViews(context.getPackageName(), R.layout.notification_view);
        myNotificationView.setTextViewText(R.id.notification_title, msg.title);
        myNotificationView.setTextViewText(R.id.notification_text, msg.text);
        myNotificationView.setImageViewBitmap(R.id.notification_large_icon, umengMessageHandler.getLargeIcon(context, msg));
        myNotificationView.setImageViewResource(R.id.notification_small_icon, umengMessageHandler.getSmallIconId(context, msg));
        builder.setContent(myNotificationView);
        // The builder needs a small icon for the notification to be shown, so the same id used in
        // the custom view is set here too.
        builder.setSmallIcon(umengMessageHandler.getSmallIconId(context, msg));
        builder.setAutoCancel(true);
        Notification mNotification = builder.build();
        // 设置自定义view
        mNotification.contentView = myNotificationView;
        return mNotification;
	}		
}
