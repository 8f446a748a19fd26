package cn.mellerex.waiqin.android.modularnotice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.biz.impl.NoticeBizImpl;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.utils.NoticeContant;

import java.util.ArrayList;
import java.util.List;

public class NoticeActivity extends TopTitleScrollActivity implements TopTitleScrollActivity.XListUpdateBottom {
	private TextView leftTextview;
	private ImageView rightImageView;

	private Context mContext;
	// 数据请求
	private INoticeBiz iNoticeBiz;
	private LoadingDialog loadingDialog;
	public static int NOTICE_DETAIL = 1;
	private NoticeFragment noticeFragment;
	private Button btn_bottom;

	// 网络请求标识
	private int sign = 0;

	private Handler handler;

	private final int NOTICE_CHANGE = 2;

	private int notice_Type = 1;
	private boolean type = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
	}

	/**
	 * 初始化View
	 */
	@Override
	public void init() {
		mContext = this;

		// 设置Title
		setTitle("公告通知");
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.search);
		// 显示左侧文字
		showLeftTextView();
		leftTextview = getLeftTextView();
		// 设置左边文字
		leftTextview.setText("编辑");

		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");

		// 初始化sessionId
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		iNoticeBiz = new NoticeBizImpl();

		initHandler();
		initReceiver();
		super.setXListUpdateBottom(this);
		// Tab items share the screen width in three columns, one per tab.
		super.setItemWidth(ActivityUtils.getWidth(this), 3);
		setBottomView();
		initFragment();
		initColumnData();
		setChangelView();
	}

	@Override
	public void injectView() {

	}

	/**
	 * 设置Listener
	 */
	@Override
	public void setListener() {
		leftTextview.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Edit mode is applied to tabs 0 and 1 only; tab 2 hides the edit text in
				// updateBottom.
				noticeFragment = (NoticeFragment) getCurrentFragment();
				if (type) {
					// 取消编辑值
					setBottom();
				} else {
					type = true;
					leftTextview.setText("取消");
					setVisibilityBottomLayout(View.VISIBLE);
					NoticeFragment f = (NoticeFragment) getIndexFragment(0);
					f.updateList(type);
					NoticeFragment f2 = (NoticeFragment) getIndexFragment(1);
					f2.updateList(type);
				}

			}
		});
		rightImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				Intent intent = new Intent(mContext, NoticeSearchActivity.class);
				intent.putExtra("flag", notice_Type);
				startActivity(intent);
			}
		});

	}

	/**
	 * 初始化Fragment
	 */
	private void initFragment() {
		ArrayList<Fragment> fragments = new ArrayList<Fragment>();
		Bundle data = new Bundle();
		// Each tab's flag here must match the notice_Type chosen for the same index in
		// updateBottom.
		data.putInt("flag", 1);
		NoticeFragment newfragment = new NoticeFragment();
		newfragment.setArguments(data);
		fragments.add(newfragment);
		Bundle data1 = new Bundle();
		data1.putInt("flag", 2);
		NoticeFragment newfragment1 = new NoticeFragment();
		newfragment1.setArguments(data1);
		fragments.add(newfragment1);
		Bundle data2 = new Bundle();
		data2.putInt("flag", 4);
		NoticeFragment newfragment2 = new NoticeFragment();
		newfragment2.setArguments(data2);
		fragments.add(newfragment2);
		setFragment(fragments);
	}

	/**
	 * 初始化栏目
	 */
	private void initColumnData() {
		ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();

		NewsClassify newsClassify_item = new NewsClassify();
		newsClassify_item.setId(0);
		newsClassify_item.setTitle("全部公告");
		newsClassify.add(newsClassify_item);

		NewsClassify newsClassify_item1 = new NewsClassify();
		newsClassify_item1.setId(1);
		newsClassify_item1.setTitle("未读公告");
		newsClassify.add(newsClassify_item1);

		NewsClassify newsClassify_item2 = new NewsClassify();
		newsClassify_item2.setId(2);
		newsClassify_item2.setTitle("收藏公告");
		newsClassify.add(newsClassify_item2);

		setColumnData(newsClassify);
	}

	// 下面的选择批量操作

	private void setBottomView() {
		// 设置底部LinearLayout
		LayoutInflater inflater = (LayoutInflater) this.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		// The bar is added hidden and shown only when edit mode starts.
		View view = inflater.inflate(R.layout.modular_task_bottom, null);
		btn_bottom = (Button) view.findViewById(R.id.btn_bottom);
		btn_bottom.setText("全部已读");
		btn_bottom.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				String noticeIds = "";
				// With nothing selected, the button acts on every unread item (read flag "0") in
				// the current tab; otherwise it sends only the ids gathered in
				// NoticeContant.noticeIds.
				if (NoticeContant.noticeIds.size() == 0) {
					noticeFragment = (NoticeFragment) getCurrentFragment();
					List<NoticeInfoDto> items = noticeFragment.getNoticeListAll();
					if (items != null && items.size() > 0) {
						for (int i = 0; i < items.size(); i++) {
							NoticeInfoDto item = items.get(i);
							if (item.getRead().equals("0")) {
								noticeIds = noticeIds + item.getId() + ",";
							}
						}
					}
				} else {
					for (int i = 0; i < NoticeContant.noticeIds.size(); i++) {
						noticeIds = noticeIds + NoticeContant.noticeIds.get(i) + ",";
					}
				}
				if (!TextUtils.isEmpty(noticeIds)) {
					// Drop the trailing comma left by the loops, so "3,7," is sent as "3,7".
					noticeIds = noticeIds.substring(0, noticeIds.length() - 1);
					changeNotice(noticeIds);
				} else {
					// With no ids to send, no request is made and the screen just leaves edit
					// mode.
					setBottom();
				}
			}
		});
		setBottomLayout(view);
		setVisibilityBottomLayout(View.GONE);
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A result from the detail screen reloads tabs 0, 1 and 2 on RESULT_OK (an unread notice
		// may have been kept too), or only tab 2 on code 999.
		if (requestCode == NOTICE_DETAIL && resultCode == Activity.RESULT_OK) {
			NoticeFragment f = (NoticeFragment) getIndexFragment(0);
			f.threadInitData();

			NoticeFragment f2 = (NoticeFragment) getIndexFragment(1);
			f2.threadInitData();

			NoticeFragment f3 = (NoticeFragment) getIndexFragment(2);
			f3.threadInitData();
		} else if (requestCode == NOTICE_DETAIL && resultCode == 999) {
			// 取消收藏
			NoticeFragment f = (NoticeFragment) getIndexFragment(2);
			f.threadInitData();
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregister once and drop the reference so the receiver is not released twice.
		if (refreshReceiver != null) {
			mContext.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}

	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
	}

	@Override
	public void updateBottom() {
		noticeFragment = (NoticeFragment) getCurrentFragment();
		int currentIndex = getSelectIndex();
		switch (currentIndex) {
		case 0:
			// 显示编辑
		    notice_Type = 1;
			leftTextview.setVisibility(View.VISIBLE);
			break;
		case 1:
			notice_Type = 2;
			leftTextview.setVisibility(View.VISIBLE);
			break;
		case 2:
			notice_Type = 4;
			// Leaving tab 2 visible in edit mode would allow batch actions there, so the bottom
			// bar is hidden too.
			leftTextview.setVisibility(View.GONE);
			// 取消编辑
			setVisibilityBottomLayout(View.GONE);
			
			break;
		default:
			break;
		}
	}

	/**
	 * 公告状态变更
	 */
	private void changeNotice(final String noticeId) {
		// Set to 1 while a state change is in flight; the handler resets it to 0 on any reply.
		sign = 1;
		// 初始化sessionId
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// arg1 tells the handler which request replied; what holds 1000 on success or the
				// exception's status on failure.
				msg.arg1 = NOTICE_CHANGE;
				try {
					iNoticeBiz.changeNoticeState(noticeId);
					msg.what = 1000;

				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 初始化hanlder
	 */
	private void initHandler() {
		// Created during onCreate, so this handler runs on the main thread and may touch views
		// posted from the worker thread.
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// Every NOTICE_CHANGE reply, success or failure, leaves edit mode, clears the
				// selection and reloads tabs 0 and 1.
				sign = 0;
				int signType = msg.arg1;
				switch (signType) {
				case NOTICE_CHANGE:
					// 状态变更刷新数据
					type = false;
					leftTextview.setText("编辑");
					setVisibilityBottomLayout(View.GONE);
					NoticeContant.noticeIds.clear();

					NoticeFragment f = (NoticeFragment) getIndexFragment(0);
					f.setType(type);
					f.threadInitData();

					NoticeFragment f2 = (NoticeFragment) getIndexFragment(1);
					f2.setType(type);
					f2.threadInitData();
					break;
				default:
					break;
				}
			};
		};
	}

	private void setBottom() {
		type = false;
		leftTextview.setText("编辑");
		setVisibilityBottomLayout(View.GONE);
		// The shared selection is cleared so the next edit session starts empty and the button
		// reverts to acting on all unread items.
		NoticeContant.noticeIds.clear();
		NoticeFragment f = (NoticeFragment) getIndexFragment(0);
		f.updateList(type);

		NoticeFragment f2 = (NoticeFragment) getIndexFragment(1);
		f2.updateList(type);
	}

	private RefreshContactReceiver refreshReceiver;

	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter intentFilter = new IntentFilter();
		intentFilter.addAction(NoticeContant.UPDATE_NOTICE_ID);
		mContext.registerReceiver(refreshReceiver, intentFilter);
	}

	public class RefreshContactReceiver extends BroadcastReceiver {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			// The label tells the user whether the button will mark all unread items or only the
			// selected ones.
			if (action.equals(NoticeContant.UPDATE_NOTICE_ID)) {
				if (NoticeContant.noticeIds.size() == 0) {
					btn_bottom.setText("全部已读");
				} else {
					btn_bottom.setText("已读");
				}
			}
		}
	}
}
