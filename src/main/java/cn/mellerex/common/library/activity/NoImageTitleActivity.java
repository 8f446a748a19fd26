package cn.mellerex.common.library.activity;

import android.os.Bundle;

/**
 * Base screen without the library's title frame: subclasses set their own content view and call
 * injectView, init and setListener themselves.
 */
public abstract class NoImageTitleActivity extends BaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Only registers the screen in BaseActivity.activityList; no layout is set.
		super.onCreate(savedInstanceState);
	}
}
