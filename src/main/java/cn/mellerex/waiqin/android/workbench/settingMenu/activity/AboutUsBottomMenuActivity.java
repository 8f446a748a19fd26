/*
 * Shows a bottom panel over a dimmed full-screen window offering to call a fixed support number or
 * to close; touching above the panel also closes it.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;

import cn.mellerex.appworkassist.R;

public class AboutUsBottomMenuActivity extends Activity implements
		View.OnClickListener {
	private Button btn_call, btn_callcancle;
	private LinearLayout pop_layout;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.alert_dialog);
		btn_call = (Button) findViewById(R.id.btn_call);
		btn_callcancle = (Button) findViewById(R.id.btn_callcancle);
		pop_layout = (LinearLayout) findViewById(R.id.pop_layout);

		// The window fills the screen so touches above the panel land in this activity's
		// onTouchEvent.
		getWindow().setLayout(WindowManager.LayoutParams.FILL_PARENT,
				WindowManager.LayoutParams.FILL_PARENT);

		WindowManager.LayoutParams lp = getWindow().getAttributes();
		lp.dimAmount = 0.35f;
		getWindow().setAttributes(lp);
		getWindow().addFlags(WindowManager.LayoutParams.FLAG_DIM_BEHIND);
		setListener();
	}

	private void setListener() {
		btn_call.setOnClickListener(this);
		btn_callcancle.setOnClickListener(this);
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		DisplayMetrics metric = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(metric);
		int height = metric.heightPixels;
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			int y = (int) event.getY();
			// A down touch more than 50 pixels above the panel closes the screen: with a
			// 1920-pixel display and a 300-pixel panel, y below 1570 finishes and y 1600 does not;
			// every event is consumed.
			if (y < height - (pop_layout.getHeight() + 50)) {
				finish();
			}
			break;
		}
		return true;
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.btn_call:
			// ACTION_CALL places the call directly and needs the CALL_PHONE permission.
			Intent phoneIntent = new Intent("android.intent.action.CALL",
					Uri.parse("tel:4001234567"));
			startActivity(phoneIntent);
			break;

		case R.id.btn_callcancle:
			finish();
			break;
		}
	}
}
