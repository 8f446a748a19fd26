/*
 * Shows the units passed in "unitList" and lets rows be removed through handler messages. Every
 * call to finish puts the remaining list back under "unitList" with RESULT_OK. An empty or missing
 * list shows a toast and closes at once.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularmanagementunit.adapter.UnitListAdapter;
import cn.mellerex.waiqin.android.modularmanagementunit.dto.UnitDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.HashMap;
import java.util.List;

/**
 * 已选单位列表界面
 */
public class UnitSelectedListActivity extends ImageTitleActivity {
	private Context mContext;

	/**
	 * The list is changed in place by the handler and is the same instance shown by the adapter
	 * and returned by finish.
	 */
	private List<UnitDto> cusDto;

	private UnitListAdapter adapter;

	private Handler handler;

	@ViewInject(R.id.lv_nearby_list)
	private ListView lv_nearby_list;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentLayout(R.layout.modular_customer_nearby_list);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		mContext = UnitSelectedListActivity.this;
		setHandler();
		cusDto = (List<UnitDto>) getIntent().getSerializableExtra("unitList");
		// finish here still goes through the override below, so the caller gets RESULT_OK with the
		// null or empty list.
		if (cusDto == null || cusDto.size() == 0) {
			ToastUtils.showMsgShort(mContext, "请先选择单位");
			finish();
			return;
		}
		setTitle("已选单位(" + cusDto.size() + ")");
		// The adapter gets the handler and reports removals to it as messages.
		adapter = new UnitListAdapter(mContext, cusDto, 1, handler, new HashMap(), 3);
		lv_nearby_list.setAdapter(adapter);
	}

	private void setHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// 在已选的列表移除
				if (cusDto != null && cusDto.size() > msg.what) {
					cusDto.remove(msg.what);
				}
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				} else {
					adapter = new UnitListAdapter(mContext, cusDto, 1, handler, new HashMap(), 3);
				}
				// The title count is refreshed after each removal, so it always matches the list
				// size.
				setTitle("已选单位(" + cusDto.size() + ")");
			}
		};
	}

	@Override
	public void finish() {
		Intent intent = new Intent();
		intent.putExtra("unitList", (Serializable) cusDto);
		setResult(Activity.RESULT_OK, intent);
		super.finish();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, getLayoutContentView());
	}

	@Override
	public void setListener() {
	}

}
