/*
 * Runs requests on the IntentService worker thread and reports results to the ResultReceiver
 * passed in the "receiver" extra. The only handled action is ACT_GET_LOCATION, which sends the
 * longitude and latitude with the session and user id to a location URL and reports the reply text
 * under "info". onStartCommand copies the start id into the intent, so each request stops the
 * service with its own id when handling ends.
 */
package cn.mellerex.sales.util;

import android.app.IntentService;
import android.content.Intent;
import android.os.Bundle;
import android.os.ResultReceiver;

import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;

/**
 * 后台异步处理服务
 */
public class TaskService extends IntentService {

	/**
	 * Result codes passed to the receiver's send, paired with the bundle.
	 */
	public static final int STATUS_SUCCESS = 1;

	public static final int STATUS_FAILED = 2;
	
	public static final int ACT_GET_LOCATION = 3;
	
	public static Intent intent = null;

	private HttpClient httpClient = new HttpClient(TaskService.this) ;

	public TaskService() {
		super("TaskService");
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// onHandleIntent does not get the start id, so it travels in the intent; stopSelf with an
		// id stops the service only if no newer start has arrived.
		intent.putExtra("startId", startId);
		return super.onStartCommand(intent, flags, startId);
	}

	@Override
	protected void onHandleIntent(Intent intent) {
		ResultReceiver receiver = (ResultReceiver) intent.getParcelableExtra("receiver");
		// Without a receiver nothing could be reported, so the request is dropped.
		if (receiver == null) {
			stopSelf(intent.getIntExtra("startId", -1));
			return;
		}
		// Handle request
		int action = intent.getIntExtra("action", 0);
		
		final ResultReceiver localReceiver = receiver;
		Bundle b = new Bundle();
		try {
			// Unknown actions and any exception both report STATUS_FAILED; the exception path
			// sends an empty bundle.
			switch (action) {
			case ACT_GET_LOCATION:
				locate(intent, localReceiver);
				break;
			default:
				b.putString("result", "Unimplmented yet.");
				localReceiver.send(STATUS_FAILED, b);
				break;
			}
		} catch (Exception e) {
			localReceiver.send(STATUS_FAILED, b);
		}
		stopSelf(intent.getIntExtra("startId", -1));
	}

	/**
	 * 查找位置信息
	 */
	private void locate(Intent intent, final ResultReceiver receiver) {
		final Bundle bundle = new Bundle();
		String longitude = intent.getStringExtra("longitude");
		String latitude = intent.getStringExtra("latitude");
		String sessionId = LoginInfo.getSessionId(TaskService.this);
		String userId = LoginInfo.getUserId(TaskService.this);
		String url = String.format(Constant.GET_LOCATION_URL, sessionId, userId,
				longitude, latitude);
		DebugLog.d("经纬度转换=" + longitude + "," + latitude);

		// The reply arrives in this listener; a successful reply that contains "null" or "未知" is
		// still reported as a failure, with the text under "info". Result codes other than SUCESS
		// and FAILED send nothing.
		httpClient.get(url, new HttpClient.HttpListener() {

			@Override
			public void onHttpResult(HttpClient.HttpResultCode httpResultCode,
					String content) {
				DebugLog.d("客户信息明细result：" + content);
				switch (httpResultCode) {
				case SUCESS:
					if (content.contains("null") || content.contains("未知")) {
						bundle.putString("info",content);
						receiver.send(STATUS_FAILED, bundle);
					}
					else {
						bundle.putString("info",content);
						receiver.send(STATUS_SUCCESS, bundle);
					}
					break;
				case FAILED:
					bundle.putString("info", content);
					receiver.send(STATUS_FAILED, bundle);
					break;
				}
			}

		});
		
	}
	
}
