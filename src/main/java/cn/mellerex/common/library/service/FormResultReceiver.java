package cn.mellerex.common.library.service;

import android.os.Handler;

import cn.mellerex.common.library.activity.FTPResultReceiver;

/**
 * 表单上传服务的结果回调，转交给setReceiver设置的接收者(同FTPResultReceiver)
 */
public class FormResultReceiver extends FTPResultReceiver {

	public FormResultReceiver(Handler handler) {
		super(handler);
	}

	/**
	 * Adds nothing to FTPResultReceiver.Receiver; it only gives form callers their own type name.
	 */
	public interface Receiver extends FTPResultReceiver.Receiver {
	}
}
