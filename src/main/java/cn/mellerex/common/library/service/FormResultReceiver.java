package cn.mellerex.common.library.service;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * 表单上传服务的结果回调，转交给setReceiver设置的接收者
 */
public class FormResultReceiver extends ResultReceiver {

	private Receiver mReceiver;

	public FormResultReceiver(Handler handler) {
		super(handler);
	}

	public void setReceiver(Receiver receiver) {
		mReceiver = receiver;
	}

	public interface Receiver {
		void onReceiveResult(int resultCode, Bundle resultData);
	}

	@Override
	protected void onReceiveResult(int resultCode, Bundle resultData) {
		if (mReceiver != null) {
			mReceiver.onReceiveResult(resultCode, resultData);
		}
	}
}
