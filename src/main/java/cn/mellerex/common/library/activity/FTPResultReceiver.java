package cn.mellerex.common.library.activity;

import android.os.Bundle;
import android.os.Handler;
import android.os.ResultReceiver;

/**
 * Passes the FTP upload service's progress codes to the screen that started it.
 */
public class FTPResultReceiver extends ResultReceiver {

	/**
	 * Results that arrive while no receiver is set are dropped.
	 */
	private Receiver mReceiver;

	/**
	 * Results are delivered through the given handler.
	 */
	public FTPResultReceiver(Handler handler) {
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
