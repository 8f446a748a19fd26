package com.mellerex.common.library.scan.mipca;

import android.app.Activity;
import android.os.Bundle;

import com.mellerex.common.library.R;

/**
 * 扫描条码/二维码，以startActivityForResult启动，识别结果应以"result"返回。
 * 本工程没有条码识别库：界面只显示取景区，不返回识别结果(返回键为RESULT_CANCELED)。
 */
public class MipcaActivityCapture extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.scan_capture);
	}
}
