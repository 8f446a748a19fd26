package cn.mellerex.waiqin.android.modularnotice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImagePagerActivity;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachDownloadControl;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.biz.impl.NoticeBizImpl;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.List;
import java.util.Map;

/**
 * 公告详情界面
 */
public class NoticeDetailActivity extends ImageTitleActivity{

	@ViewInject(R.id.tv_notice_biaoti)
	private TextView biaoti;

	@ViewInject(R.id.tv_noticetime)
	private TextView noticetime;

	@ViewInject(R.id.iv_shoucang)
	private ImageView iv_shoucang;

	@ViewInject(R.id.tv_noticecontent)
	private TextView noticecontent;
	
	@ViewInject(R.id.tv_noticeperson)
	private TextView noticeperson;

	@ViewInject(R.id.ly_notice_photo)
	private LinearLayout ly_notice_photo;

	@ViewInject(R.id.ly_attachment)
	private AttachDownloadControl ly_attachment;

	private INoticeBiz iNoticeBiz;

	private LoadingDialog loadingDialog;

	private final int NOTICE_CHANGE = 1;
	private final int NOTICE_USER = 2;
	private final int NOTICE_STORE = 3;
	private final int NOTICE_CANCEL_STORE = 4;
	private final int NOTICE_DETAIL = 5;

	private String notice_type = "";

	private String iStore = "0";

	// 记录该条公告的已读未读状态：0为未读
	private String isRead;

	/** 收藏状态 */
	private boolean isStoreNotice = false ;

	/** 消息详情信息 */
	private NoticeInfoDto noticeInfoDto;

	private Context mContext;

	/**
	 * Results from the worker threads arrive here. arg1 says which request it was, and what holds
	 * the status: 1000 means success, anything else is the CommonException status.
	 */
	Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			switch (msg.arg1) {
			case NOTICE_CHANGE:
				// A successful mark-as-read shows nothing here. changeNotice starts getDetail
				// itself, and that reply comes back as NOTICE_DETAIL.
				if (msg.what != 1000) {
					ToastUtils.showMsgLong(mContext, "没找到该条公告详情");
					finish();
				}
				break;
			case NOTICE_STORE:
				// isStoreNotice was already flipped by the click before the request, so the icon
				// and iStore follow the new state. A failed request flips it back.
				if (msg.what != 1000) {
					isStoreNotice = !isStoreNotice;
					ToastUtils.showMsgShort(mContext, "操作失败,稍候重试.");
					break;
				}
				if (isStoreNotice) {
					iStore = "1";
					ToastUtils.showMsgShort(mContext, "收藏成功.");
					iv_shoucang
							.setBackgroundResource(R.drawable.shoucang_blue);
				} else {
					iStore = "0";
					ToastUtils.showMsgShort(mContext, "取消收藏.");
					iv_shoucang
							.setBackgroundResource(R.drawable.shoucang_gray);
				}
				
				break;
			case NOTICE_USER:
				loadingDialog.dismiss();
				if (msg.what == 1000) {
					if (userlist != null) {

						Intent intents = new Intent(mContext,
								NoticePersonActivity.class);

						// 解析未读取人员列表
						String unread = userlist.get(
								"unreadList").toString();
						// Both the unread and read lists are parsed with this same element type.
						Type type = new TypeToken<List<ContactUserDto>>() {
						}.getType();
						List<ContactUserDto> unreadList = JsonUtils
								.getListFromJson(unread, type);
						// An empty or null list is not added as an extra, so NoticePersonActivity
						// gets no key for it.
						if (unreadList != null && unreadList.size() != 0)
							intents.putExtra("unreadList",
									(Serializable) unreadList);
						// 解析已读取人员列表
						String read = userlist.get("readList")
								.toString();
						List<ContactUserDto> readList = JsonUtils
								.getListFromJson(read, type);
						if (readList != null && readList.size() != 0)
							intents.putExtra("readList",
									(Serializable) readList);
						NoticeDetailActivity.this.startActivity(intents);
					}
				} else {
					ToastUtils.showMsgShort(mContext, "信息获取失败,稍候重试.");
				}
				break;
			case NOTICE_DETAIL:// 获取详情
				if (msg.what == 1000) {
					initView();
				} else {
					ToastUtils.showMsgLong(mContext, "没找到该条公告详情");
					finish();
				}
				break;
			default:
				break;
			}
		}
	};

	@Override
	public void onCreate(Bundle b) {
		super.onCreate(b);
		// injectView must run before init, because init already uses the injected views such as
		// iv_shoucang and ly_attachment.
		setContentLayout(R.layout.modular_noticedetail);
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		this.mContext = this;
		setTitle(R.string.modular_notice_detail);
		iNoticeBiz = new NoticeBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		notice_type = getIntent().getStringExtra("notice_type");
		// The store icon shows only when the caller passed a non-empty notice_type.
		if (!TextUtils.isEmpty(notice_type)) {
			iv_shoucang.setVisibility(View.VISIBLE);
		} else {
			iv_shoucang.setVisibility(View.GONE);
		}
		ly_attachment.setVisibility(View.GONE);
		final String noticeId = getIntent().getStringExtra("noticeId");
		if (StringUtils.isEmpty(noticeId)) {// 未能找到该条公告
			ToastUtils.showMsgShort(mContext, "没找到该条公告详情");
			finish();
			return;
		}
		loadingDialog.show();
		isRead = getIntent().getStringExtra("isRead");

		// "0" means unread. The notice is first marked read, then the detail is loaded. Any other
		// value, including null, goes straight to the detail.
		if ("0".equals(isRead)) {
			changeNotice(noticeId);
		} else {
			getDetail(noticeId);
		}
	}

	private void getDetail(final String noticeId) {
		// The session id is copied into URLs.jsessionId before every request thread starts.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = NOTICE_DETAIL;
				try {
					noticeInfoDto = iNoticeBiz.getNoticeDetail(noticeId);
					msg.what = 1000;

				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				} finally {
					handler.sendMessage(msg);
					// The dialog is closed on success and on failure alike.
					loadingDialog.dismiss();
				}
			}
		}).start();
	}

	private void initView() {
		// iStore starts as the server's store flag. The exit handlers compare the two to tell
		// whether the user changed it.
		iStore = noticeInfoDto.getStore();
		if (noticeInfoDto.getStore() != null
				&& noticeInfoDto.getStore().equals("1")) {
			isStoreNotice = true ;
			iv_shoucang.setBackgroundResource(R.drawable.shoucang_blue);
		} else {
			isStoreNotice = false ;
			iv_shoucang.setBackgroundResource(R.drawable.shoucang_gray);
		}
		biaoti.setText(noticeInfoDto.getTitle());
		String dateString = noticeInfoDto.getCreateDate();
		// This drops everything from the last colon on, so "12:30:45" becomes "12:30". The date
		// must contain a colon.
		dateString = dateString.substring(0, dateString.lastIndexOf(":"));
		noticetime.setText("发布人:" + noticeInfoDto.getOperator() + "   "
				+ dateString);
		noticecontent.setText(noticeInfoDto.getContent());
		//如果发布人是自己
		DebugPrintUtils.getInstance().printOut("NoticeDetailActivity", "发起人：" + noticeInfoDto.getSelfOperate() );
		// Only the publisher gets the highlighted count with " >", and only the publisher can open
		// the reader list.
		if (noticeInfoDto.getSelfOperate().equals("1")) {
			noticeperson.setText("已阅：" + (noticeInfoDto.getReadMemberCount()) + "/"
					+ noticeInfoDto.getTotalMemberCount()+" >");
			noticeperson.setTextColor(mContext.getResources().getColor(R.color.notice_person_number));
			noticeperson.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
						MobclickAgent.onEvent(mContext, "notice_detail_personlist", "公告通知-公告详情-查看人员列表");
						getNoticeUser(noticeInfoDto.getId());
				}
			});
		}else{
			noticeperson.setText("已阅：" + (noticeInfoDto.getReadMemberCount()) + "/"
					+ noticeInfoDto.getTotalMemberCount());
			noticeperson.setTextColor(mContext.getResources().getColor(R.color.contact_text_color));
		}
		
		if (noticeInfoDto.getAttachments() != null
				&& noticeInfoDto.getAttachments().size() != 0) {
			ly_attachment.setVisibility(View.VISIBLE);
			ly_attachment.setFileData(noticeInfoDto.getAttachments());
		} else {
			ly_attachment.setVisibility(View.GONE);
		}
		
		if (noticeInfoDto.getSnapshots() != null
				&& noticeInfoDto.getSnapshots().size() != 0) {
			// Each image is a full-width view 400 px high with a 10 px bottom gap. Tapping one
			// opens the pager at its own index.
			for (int i = 0; i < noticeInfoDto.getSnapshots().size(); i++) {
				// The index is copied into a final local so the click listener can use it.
				final int position = i;
				ImageDataCard imageCard = noticeInfoDto
						.getSnapshots().get(i);
				ImageView image = new ImageView(mContext);
				image.setScaleType(ImageView.ScaleType.CENTER);
				LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(
						LinearLayout.LayoutParams.MATCH_PARENT, 400);
				lp.setMargins(0, 0, 0, 10);
				image.setLayoutParams(lp);
				image.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext,
								ImagePagerActivity.class);
						intent.putExtra(
								"imageDataCards",
								(Serializable) noticeInfoDto.getSnapshots());
						intent.putExtra("imagePosition", position);
						mContext.startActivity(intent);
					}
				});
				ImageLoader.getInstance().displayImage(imageCard.fileName,
						image, ImageLoaderUtils.createImageLoader(R.drawable.defulat_photo));
				ly_notice_photo.addView(image);
			}
		}
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this, this.getLayoutContentView());
	}

	@Override
	public void setListener() {
		
	
		// The logo, the back image and the back key all share the same result rule.
		LinearLayout linearLogo = this.getLinearLogo();
		linearLogo.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				
				// RESULT_OK tells the caller an unread notice was marked read. 999 tells it the
				// store state differs from the one loaded. Otherwise no result is set.
				if ("0".equals(isRead)) {

					setResult(RESULT_OK);
					finish();

				} else {
					if (noticeInfoDto != null && !TextUtils.equals(noticeInfoDto.getStore(), iStore)) {

						setResult(999);
						finish();
					} else {
						finish();
					}
				}

			}
		});
		ImageView imageView = this.getImageBack();
		imageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {

				if ("0".equals(isRead)) {

					setResult(RESULT_OK);
					finish();

				} else {
					if (noticeInfoDto != null && !TextUtils.equals(noticeInfoDto.getStore(), iStore)) {

						setResult(999);
						finish();
					} else {
						finish();
					}
				}

			}
		});
		
		iv_shoucang.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// The flag is toggled before the request is sent, and the handler shows the
				// outcome based on that new value.
				if (isStoreNotice) {
					isStoreNotice = false ;
					storeNotice(noticeInfoDto.getId(), false);
				} else {
					isStoreNotice = true ; 
					storeNotice(noticeInfoDto.getId(), true);
				}

			}
		});




	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// A repeat count of 0 handles a held back key only once.
		if (keyCode == KeyEvent.KEYCODE_BACK
				&& event.getRepeatCount() == 0) {

			if ("0".equals(isRead)) {

				setResult(RESULT_OK);
				finish();

			} else {
				if (noticeInfoDto != null && !TextUtils.equals(noticeInfoDto.getStore(), iStore)) {

					setResult(999);
					finish();
				} else {
					finish();
				}
			}
		}
		return super.onKeyDown(keyCode, event);
	}

	/**
	 * On success this thread chains getDetail, which runs on its own thread.
	 */
	private void changeNotice(final String noticeId) {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = NOTICE_CHANGE;
				try {
					iNoticeBiz.changeNoticeState(noticeId);
					msg.what = 1000;
					// The detail is only requested after the state change succeeds. On failure the
					// handler shows a message and closes the screen.
					getDetail(noticeId);
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;

				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void storeNotice(final String noticeId, final boolean isStore) {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = NOTICE_STORE;
				try {
					if (isStore) {
						iNoticeBiz.storeNotice(noticeId);
					} else {
						iNoticeBiz.cancelStoreNotice(noticeId);
					}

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
	 * This holds the last reader map. The keys read are "unreadList" and "readList".
	 */
	private Map<String, Object> userlist;

	private void getNoticeUser(final String noticeId) {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		// The dialog is closed by the NOTICE_USER case in the handler.
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = NOTICE_USER;
				try {
					userlist = iNoticeBiz.getNoticeUser(noticeId);
					msg.what = 1000;

				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();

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

	public void setTitleListener() {
		DebugPrintUtils.getInstance().printOut("NoticeDetailActivity", "setTitleListener");
	}

}
