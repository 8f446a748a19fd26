/*
 * Resends location records queued in the file networkData over UDP. When the service starts and
 * the network is connected, a background thread splits the file into records on "^" and each
 * record into fields on "|". Records whose first field contains "xx" are first converted through
 * iCommonBiz.baidu_to_real, and every record that can be sent is sent to the IP and port read from
 * LoginInfo. Records that fail are written back to the file, and the thread posts STOPSELF to the
 * handler so the service stops itself.
 */
package cn.mellerex.waiqin.android.workassistcommon.service;

import android.app.Service;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;
import android.util.Log;

import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.NetworkUitls;
import cn.mellerex.common.library.utils.UDPSend;

import java.io.File;
import java.util.ArrayList;
import java.util.List;
import java.util.Map;

public class FailedLocationService extends Service {

	/** 定位网络工具类 */
	private ICommonBiz iCommonBiz;
	private String IP;
	/**
	 * Parsed in onCreate; a port string that is not a number makes Integer.parseInt throw, and the
	 * service fails to start.
	 */
	private int PORT;

	private final int STOPSELF = 1;
	/**
	 * Built when the service object is constructed, so stopSelf runs on that thread's looper and
	 * not on the worker thread.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			if (msg.what == STOPSELF) {
				stopSelf();
			}
		}
	};

	@Override
	public void onCreate() {
		super.onCreate();

		iCommonBiz = new CommonBizImpl();
		IP = LoginInfo.getUdpIp(this);
		PORT = Integer.parseInt(LoginInfo.getUdpPort(this));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	@Override
	public void onStart(Intent intent, int startId) {
		super.onStart(intent, startId);

	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		// When offline, the service stops at once and the queued file is left untouched.
		if (NetworkUitls.isConnected(this)) {
			Log.e("FailedLocationService", "onStartCommand");
			uploadLocation();
		} else {
			// 如果不可用
			stopSelf();
		}
		return super.onStartCommand(intent, flags, startId);
	}

	/**
	 * UDP发送上班坐标
	 */
	private void uploadLocation() {
		new Thread() {
			public void run() {
				String content;

				File draftsFile = new File(
						WorkAssistConstant.NetworkDir + "networkData");
				content = FileUtils.readFile(draftsFile);
				if (content != null && !content.equals("")) {

					// The last character is dropped as the trailing separator, so "a|b^c|d^" gives
					// ["a|b", "c|d"].
					String s[] = content.substring(0, content.length() - 1)
							.split("\\^");// 待上报的网络坐标String数组
					boolean b;

					String[] mgss;

					List<String> networkList = new ArrayList<String>();// 用于记录更新后的队列

					for (String st : s) {
						b = false;
						mgss = st.split("[|]");
						if (mgss[0].contains("xx")) {
							Map<String, Object> result = null;
							// Makes up to five attempts, sleeping one second before each retry. A
							// null result is retried, and after the fifth attempt result may stay
							// null.
							for (int i = 0; result == null && i < 5; i++) {
								try {
									if (i > 0)
										Thread.sleep(1000);
								} catch (InterruptedException e) {

								}
								try {
									// 百度经纬度转真实经纬度
									result = iCommonBiz.baidu_to_real(mgss[2],
											mgss[3]);
									System.out.println("百度经纬度转真实经纬度result:"
											+ result);
									// 如果result为空且未到最后一次,则重试
									if (("").equals(result) || result == null) {
										if (i < 4) {
											result = null;
											continue;
										}
									}

								} catch (CommonException e) {

								} catch (Exception e2) {

								}
							}
							// Fields 2 and 3 are replaced with the converted longitude and
							// latitude, "xx" becomes "02" in field 0, and the record is rejoined
							// with "|". If conversion fails, b stays false and the record is kept
							// unsent.
							if (result != null && result.containsKey("longitude")) {
								mgss[2] = result.get("longitude").toString();
								mgss[3] = result.get("latitude").toString();
								mgss[0] = mgss[0].replace("xx", "02");
								StringBuffer strbf = new StringBuffer();
								for (int i = 0; i < mgss.length; i++) {
									strbf.append(mgss[i]);
									if (i != mgss.length - 1)
										strbf.append("|");
								}
								st = strbf.toString();
								b = true;
							}
						} else {

							b = true;
						}

						if (st != null && !st.equals("")) {
							if (b) {
								// b now holds the send outcome; any record that is not sent is
								// queued for rewriting.
								b = UDPSend.send(IP, PORT, st);
							}
							if (!b) {
								networkList.add(st);
							} else {
								System.out.println("FailedLocationService：上报成功");
							}
						}
					}

					String network = "";
					for (int i = 0; i < networkList.size(); i++) {
						network = network + networkList.get(i) + "^";
					}
					// Overwrites the file with only the unsent records, each followed by "^" to
					// match the trailing separator the parser strips. With nothing left, the file
					// becomes empty.
					FileUtils.writeFile(new File(
							WorkAssistConstant.NetworkDir + "networkData"),
							network, false);
				}
				// Posted even when the file was empty, so the service stops in every case.
				Message message = handler.obtainMessage();
				message.what = STOPSELF;
				handler.sendMessage(message);
			}
		}.start();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

	}

}
