/*
 * Lists notices fetched page by page from the server, with locally saved drafts for resource "64"
 * shown ahead of them. Each load runs on a worker thread that fills a shared list and posts a
 * Message whose arg1 names the operation, and the Handler built in initHandler merges the drafts
 * and the latest server page into noticeListAll, the list backing the adapter. Startup and most
 * reloads read drafts first with getCacheRecord, and the Handler then chains into a server fetch
 * for init or refresh. The adapter is given the same Handler; arg1 1 opens a notice's reader lists
 * and 10004 queues a draft for upload. A broadcast receiver redraws the list or reloads drafts
 * once an upload reports back.
 */
package cn.mellerex.waiqin.android.modularnotice.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularnotice.adapter.NoticeListAdapter;
import cn.mellerex.waiqin.android.modularnotice.biz.INoticeBiz;
import cn.mellerex.waiqin.android.modularnotice.biz.impl.NoticeBizImpl;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeInfoDto;
import cn.mellerex.waiqin.android.modularnotice.dto.NoticeListDto;

import com.google.gson.reflect.TypeToken;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.HashSet;
import java.util.List;
import java.util.Map;
import java.util.Set;

public class AlreadyNoticeActivity extends XListViewActivity {

	/**
	 * Registered in init for the "cn.mellerex.uploadfile" action and unregistered in onDestroy.
	 */
	private ListReceiver listReceiver;
	/**
	 * Holds only the most recent server page; load-more reads its last id as the paging cursor.
	 */
	private List<NoticeInfoDto> noticeLists = new ArrayList<NoticeInfoDto>();
	/**
	 * Per-notice reader data keyed by notice id; case CACHE_USER_LIST only uses it when it has
	 * exactly one entry per draft.
	 */
	private Map<String, Map<String, Object>> mapUsers = new HashMap<String, Map<String, Object>>();
	/**
	 * Result of getNoticeUser, written on the worker thread and read by the Handler in case
	 * NOTICE_USER_LIST.
	 */
	private Map<String, Object> userlist;
	/**
	 * The adapter's backing list, always rebuilt as drafts first and then the server page, so list
	 * positions index into it directly.
	 */
	private List<NoticeInfoDto> noticeListAll = new ArrayList<NoticeInfoDto>();
	/**
	 * Drafts converted to NoticeInfoDto rows, each marked hasUploadForm "false".
	 */
	private List<NoticeInfoDto> photoCacheLists = new ArrayList<NoticeInfoDto>();
	/**
	 * Page size passed to the server on every fetch.
	 */
	private int max = 10;
	/**
	 * Busy flag: set to 1 when a load starts and reset to 0 at the top of every Handler message.
	 * While it is 1, refresh, load-more and item taps only show a toast.
	 */
	private int sign = 0;
	private final int NOTICE_DETAIL = 0;
	private final int NOTICE_USER = 1;
	private final int NOTICE_USER_LIST = 2;
	private final int CACHE_USER_LIST = 3;
	private NoticeListAdapter adapter;
	private INoticeBiz iNoticeBiz;
	private ICacheBiz iCacheBiz;
	private EditText searchEditText;
	private LoadingDialog loadingDialog;
	private String keyWord;
	private FormCache currentFCache;
	/**
	 * Upload request built by getCacheDetail and handed to the upload service in case 10005; it is
	 * replaced with a new object on each call.
	 */
	private FileItemList parameter = new FileItemList();
	private Context mContext;
	private ImageView rightImageView;
	private ImageView rightAlignImageView;
	private TextView tv_search;
	private LinearLayout backLayout;
	/**
	 * Outcome of the last server fetch: 0 data, 1 empty, 4 exception. showNullTip passes it
	 * straight to setHintDisplay.
	 */
	private int network_data = 0;
	/**
	 * True while the search bar is showing, so an empty result shows the "no search data" tip
	 * instead of the generic one.
	 */
	private boolean searchB = false;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
	}

	@Override
	public void init() {
		mContext = this;
		setTitle(R.string.modular_notice_already);
		showRightImageView();
		rightImageView = getRightImageView();
		rightImageView.setBackgroundResource(R.drawable.add_member);
		showRightAlignImageView();
		rightAlignImageView = getRightAlignImageView();
		rightAlignImageView.setBackgroundResource(R.drawable.search);
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		iNoticeBiz = new NoticeBizImpl();
		iCacheBiz = new CacheBizImpl();
		listReceiver = new ListReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.uploadfile");
		registerReceiver(listReceiver, filter);

		searchEditText = getSearchEditText();
		searchEditText.setHint("输入公告标题搜索");
		tv_search = getSearchTextView();
		backLayout = getBackLayout();
		initHandler();
		// The first load reads drafts; the Handler's case 10000 then starts the server fetch with
		// code 10001.
		getCacheRecord(10001);
	}

	@Override
	public void setListener() {
		rightAlignImageView.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Entering search mode empties the visible list until the first search returns.
				noticeListAll.clear();
				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				searchB = true;
				setTextClickTip("");
				setHintDisplay(3);
				hideTitleView();
				showSearchTitleView();
				// 设置软键盘显示
				InputMethodManager imm = (InputMethodManager) mContext.getSystemService(Context.INPUT_METHOD_SERVICE);
				searchEditText.requestFocus();
				imm.showSoftInput(searchEditText, 0);
			}
		});
		// Enter runs a fresh init fetch with the typed keyword; returning false lets the EditText
		// keep handling the key.
		searchEditText.setOnKeyListener(new View.OnKeyListener() {
			@Override
			public boolean onKey(View v, int keyCode, KeyEvent event) {
				// 如果为回车键
				if (keyCode == KeyEvent.KEYCODE_ENTER) {
					ViewUtils.hideSoftKeyboard(AlreadyNoticeActivity.this);
					keyWord = searchEditText.getText().toString();
					threadInitData();
				}
				return false;
			}
		});
		tv_search.setOnClickListener(new View.OnClickListener() {
			@Override
			// 在取消和重新搜索之间来回切换
			public void onClick(View v) {
				ViewUtils.hideSoftKeyboard(AlreadyNoticeActivity.this);
				// The same button either searches with the current text or, if it no longer reads
				// "搜索", leaves search mode and reloads the unfiltered list.
				if (tv_search.getText().toString().equals("搜索")) {
					keyWord = searchEditText.getText().toString();
				} else {
					searchB = false;
					hideSearchTitleView();
					showTitleView();
					keyWord = "";
					searchEditText.setText("");
				}
				threadInitData();
			}
		});
		backLayout.setOnClickListener(new View.OnClickListener() {
			@Override
			// 取消
			public void onClick(View v) {
				searchB = false;
				hideSearchTitleView();
				showTitleView();
				keyWord = "";
				searchEditText.setText("");
				ViewUtils.hideSoftKeyboard(AlreadyNoticeActivity.this);
				threadInitData();
			}
		});

		rightImageView.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The flag is set and cleared around startActivityForResult, so this check only
				// fails while a load started elsewhere has not yet reached the Handler.
				if (sign == 0) {
					sign = 1;
					Intent intent = new Intent(mContext, AddNoticeActivity.class);
					// Request code 1 is the one onActivityResult reacts to by reloading drafts.
					startActivityForResult(intent, 1);
					sign = 0;
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
				}
			}
		});
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
				if (sign == 0) {
					threadRefresh();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
				if (sign == 0) {
					threadLoadMore();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopLoadMore();
				}
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				// Position 0 is the list header, so rows map to noticeListAll at position - 1; for
				// example a tap on position 3 opens noticeListAll.get(2).
				if (position != 0) {
					if (sign == 0) {
						NoticeInfoDto noticeInfoDto = noticeListAll.get(position - 1);
						// Drafts carry hasUploadForm "false" and have no server detail to open.
						if (noticeInfoDto.getHasUploadForm() != null && noticeInfoDto.getHasUploadForm().equals("false")) {
							ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
						} else {
							Intent intent = new Intent(mContext, NoticeDetailActivity.class);
							intent.putExtra("noticeId", noticeInfoDto.getId());
							intent.putExtra("isRead", "1");
							intent.putExtra("notice_type", "");
							startActivityForResult(intent, 1);
						}
					} else {
						ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					}
				}
			}
		});
	}

	private void initHandler() {
		handler = new Handler() {
			@SuppressWarnings("unchecked")
			@Override
			public void handleMessage(Message msg) {
				// Every message clears the busy flag, including those that immediately start
				// another load (case 10000), which sets it again.
				sign = 0;
				switch (msg.arg1) {
					// A notice id in obj starts a reader-list fetch; return skips showNullTip
					// because the list itself did not change.
					case 1:
						getNoticeUser((String) msg.obj);
						return;
					case NOTICE_USER_LIST:
						loadingDialog.dismiss();
						switch (msg.what) {
							case 1000:
								// userlist holds JSON strings under "unreadList" and "readList",
								// parsed into ContactUserDto lists; an empty list is left out of
								// the Intent rather than sent empty.
								if (userlist != null) {
									Intent intents = new Intent(mContext, NoticePersonActivity.class);
									String unread = userlist.get("unreadList").toString();
									Type type = new TypeToken<List<ContactUserDto>>() {
									}.getType();
									List<ContactUserDto> unreadList = JsonUtils.getListFromJson(unread, type);
									if (unreadList != null && unreadList.size() != 0) {
										intents.putExtra("unreadList", (Serializable) unreadList);
									}
									String read = userlist.get("readList").toString();
									List<ContactUserDto> readList = JsonUtils.getListFromJson(read, type);
									if (readList != null && readList.size() != 0) {
										intents.putExtra("readList", (Serializable) readList);
									}
									startActivity(intents);
								}
								break;
							default:
								ToastUtils.showMsgShort(mContext, "信息获取失败,稍候重试.");
								break;
						}
						break;
					case CACHE_USER_LIST:
						// Unread counts are copied into each draft's total member count only when
						// mapUsers has one entry per draft; otherwise nothing is redrawn.
						if (photoCacheLists.size() == mapUsers.size()) {
							for (int i = 0; i < photoCacheLists.size(); i++) {
								NoticeInfoDto noinfoDto = photoCacheLists.get(i);
								if (mapUsers.containsKey(noinfoDto.getId())) {
									String unread = mapUsers.get(noinfoDto.getId()).get("unreadList").toString();
									Type type = new TypeToken<List<ContactUserDto>>() {
									}.getType();
									List<ContactUserDto> unreadList = JsonUtils.getListFromJson(unread, type);
									photoCacheLists.get(i).setTotalMemberCount("" + unreadList.size());
								}
							}
							noticeListAll.clear();
							noticeListAll.addAll(photoCacheLists);
							noticeListAll.addAll(noticeLists);
							if (adapter == null) {
								adapter = new NoticeListAdapter(AlreadyNoticeActivity.this, noticeListAll, handler);
								xlistview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						}
						return;
					// Draft reload finished; arg2 carries the caller's code so init (10001) chains
					// to threadInitData and refresh (10003) to threadRefresh. If draft reading
					// threw, arg2 stays 0 and no server fetch follows.
					case 10000:
						if (msg.arg2 == 10001) {
							threadInitData();
						} else if (msg.arg2 == 10003) {
							threadRefresh();
						}
						return;
					// Init result: the list is rebuilt even on empty or failed fetches, so it then
					// shows only the drafts.
					case 10001:
						setHintDisplay(2);
						noticeListAll.clear();
						noticeListAll.addAll(photoCacheLists);
						noticeListAll.addAll(noticeLists);
						if (adapter == null) {
							adapter = new NoticeListAdapter(AlreadyNoticeActivity.this, noticeListAll, handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						break;
					case 10002:
						// Load-more appends only on success; an empty page (1001) keeps the
						// previous page in noticeLists but adds nothing.
						if (msg.what == 1000) {
							noticeListAll.addAll(noticeLists);
							if (adapter == null) {
								adapter = new NoticeListAdapter(AlreadyNoticeActivity.this, noticeListAll, handler);
								xlistview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							CommonUtils.dealCommonException(AlreadyNoticeActivity.this, msg, true);
						}
						xlistview.stopLoadMore();
						break;
					// Refresh rebuilds like init; the what code decides whether the pull header
					// reports success to stopRefresh.
					case 10003:
						noticeListAll.clear();
						noticeListAll.addAll(photoCacheLists);
						noticeListAll.addAll(noticeLists);
						if (adapter == null) {
							adapter = new NoticeListAdapter(AlreadyNoticeActivity.this, noticeListAll, handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						if (msg.what == 1000) {
							xlistview.stopRefresh(true);
						} else {
							xlistview.stopRefresh(false);
						}
						break;
					case 10004:
						// arg2 is a position in noticeListAll, the same list the adapter shows.
						NoticeInfoDto photoDto = noticeListAll.get(msg.arg2);
						getCacheDetail(photoDto.getId());
						break;
					case 10005:
						// 生成了入七流队列的数据
						if (msg.what == 1000) {
							Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
							intent.putExtra("parcel", parameter);
							startService(intent);
						}
						break;
				}
				// Runs after every break case so the empty-state tip tracks the list after each
				// change.
				showNullTip();
			}
		};
	}

	private void getNoticeUser(final String noticeId) {
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// The result returns as NOTICE_USER_LIST so case 2 dismisses the dialog opened
				// above.
				msg.arg1 = NOTICE_USER_LIST;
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

	/**
	 * 加载初始化页面数据
	 */
	@Override
	public void threadInitData() {
		// Marks busy and switches the hint to loading before the fetch; the Handler clears both
		// when the result arrives.
		sign = 1;
		setHintDisplay(0);
		getData(10001);
	}

	/**
	 * 刷新页面数据
	 */
	@Override
	public void threadRefresh() {
		sign = 1;
		getData(10003);
	}

	/**
	 * 加载更多数据
	 */
	@Override
	public void threadLoadMore() {
		sign = 1;
		getData(10002);
	}

	/**
	 * 从后台获取List页面的数据
	 * 
	 * @param arg1
	 *            Message标识
	 */
	private void getData(final int arg1) {
		// The session id is refreshed on the UI thread before each request.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = arg1;
				try {
					String lastId = "";
					// Only load-more pages from a cursor; init and refresh send an empty lastId to
					// get the first page again.
					if (arg1 == 10002) {
						if (noticeLists.size() > 0) {
							lastId = noticeLists.get(noticeLists.size() - 1).getId();
						}
					}
					// keyWord is empty or null outside search, so the same call serves both the
					// plain list and search.
					NoticeListDto pld = iNoticeBiz.getSendedNoticeRecords(keyWord, max, lastId);
					List<NoticeInfoDto> notices = pld.getNotices();
					if (notices != null && notices.size() > 0) {
						// noticeLists always holds only the latest non-empty page. An empty result
						// leaves the previous page in place only for load-more.
						noticeLists.clear();
						noticeLists.addAll(notices);
						msg.what = 1000;
						network_data = 0;
					} else {
						if (arg1 != 10002) {
							noticeLists.clear();
						}
						msg.what = 1001;
						network_data = 1;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * arg2 is handed back to the Handler in msg.arg2 to decide which server fetch follows; only
	 * 10001 shows the loading hint here.
	 */
	private void getCacheRecord(final int arg2) {
		sign = 1;
		if (arg2 == 10001) {
			setHintDisplay(0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10000;
				try {
					// Cleared on the worker thread before reloading, so the previous drafts
					// disappear even if reading throws.
					photoCacheLists.clear();
					// 把对应该模块的所有草稿都拿出来
					List<FormCache> fCaches = iCacheBiz.getModularFormCacheList("64", mContext);
					if (fCaches != null && fCaches.size() != 0) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);
							NoticeInfoDto photoDto = new NoticeInfoDto();
							photoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), NoticeInfoDto.class);
							// The cache id becomes the row id, so case 10004 can pass it back to
							// getCacheDetail.
							photoDto.setId(formCache.getCacheId());
							photoDto.setCreateDate(formCache.getUpdateTime());
							List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
							List<AttachmentInfo> attachments = new ArrayList<AttachmentInfo>();
							List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(formCache.getCacheId(), mContext);
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int j = 0; j < fileCaches.size(); j++) {
									FileCache fileCache = fileCaches.get(j);
									// Files typed "jpg" become image cards; every other type
									// becomes an attachment.
									if (fileCache.getFileType().equals("jpg")) {
										ImageDataCard imageDataCard = new ImageDataCard();
										imageDataCard.id = fileCache.getFileId();
										imageDataCard.fileName = "file:///" + fileCache.getFileUrl();
										imageDataCards.add(imageDataCard);
									} else {
										AttachmentInfo attachment = new AttachmentInfo();
										attachment.setId(fileCache.getFileId());
										String fileurl = fileCache.getFileUrl();
										System.out.println("fileurl=" + fileurl);
										// The title is the last path segment, for example
										// "/sdcard/docs/plan.pdf" gives "plan.pdf"; a path without
										// "/" keeps its full text because lastIndexOf returns -1.
										fileurl = fileurl.substring(fileurl.lastIndexOf("/") + 1, fileurl.length());
										attachment.setTitle(fileurl);
										attachment.setFileName("file:///" + fileCache.getFileUrl());
										attachments.add(attachment);
									}
								}
							}
							photoDto.setHasUploadForm("false");
							if (imageDataCards.size() == 0) {
								photoDto.setPictureCount("0");
							} else {
								photoDto.setPictureCount("" + imageDataCards.size());
								photoDto.setSnapshots(imageDataCards);
							}

							if (attachments.size() == 0) {
								photoDto.setAttachmentCount("0");
							} else {
								photoDto.setAttachmentCount("" + attachments.size());
								photoDto.setAttachments(attachments);
							}
							// Drafts have no readers yet, so both member counts start at "0" and
							// the current user is set as operator.
							photoDto.setReadMemberCount("0");
							photoDto.setTotalMemberCount("0");
							photoDto.setOperator(LoginInfo.getuserRealName(mContext));
							photoDto.setSelfOperate("1");
							photoCacheLists.add(photoDto);
						}
					}
					msg.what = 1000;
					msg.arg2 = arg2;
				} catch (CommonException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds the upload request for one draft on a worker thread and reports back with arg1 10005.
	 */
	private void getCacheDetail(final String cacheId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10005;
				try {
					currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId, mContext);
					if (currentFCache != null) {
						parameter = new FileItemList();
						List<String> fileDrrList = new ArrayList<String>();
						if (currentFCache.isHasFiles()) {
							Set<FileItemInfo> fis = new HashSet<FileItemInfo>();
							List<FileCache> fileCaches = iCacheBiz.getFileCacheListByCacheId(cacheId, mContext);
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int i = 0; i < fileCaches.size(); i++) {
									FileCache fileCache = fileCaches.get(i);
									// A file is queued when it is not yet uploaded or not yet
									// returned, and not already in flight; marking it uploading
									// and saving that first keeps a second tap from queuing it
									// twice.
									if ((!fileCache.isHasUploadFile() || !fileCache.isReturn()) && !fileCache.isUploading()) {
										// 需要提交的才将其加入文件队列
										fileCache.setUploading(true);
										iCacheBiz.saveFileCache(fileCache, mContext);
										FileItemInfo fi = new FileItemInfo();
										fi.setFileName(fileCache.getFileName());
										fi.setFilePath(fileCache.getFileUrl());
										fi.setUploadFile(fileCache.isHasUploadFile());
										fi.setReturn(fileCache.isReturn());
										fis.add(fi);
										fileDrrList.add(fileCache.getFileUrl());
									}
									// The ticket is checked on every row, queued or not, and the
									// last non-empty one wins.
									if (fileCache.getTicket() != null && !fileCache.getTicket().equals("")) {
										parameter.setUrlFileString(fileCache.getTicket());
									}
								}
								// The record id and ticket set are only set when file rows exist.
								// Otherwise they stay unset, because parameter is replaced with a
								// fresh object on each call.
								parameter.setRecordId(currentFCache.getCacheId());
								parameter.setTicketFile(fis);
							}
						}
						parameter.setFileLists(fileDrrList);
						parameter.setFormdata(JsonUtils.getMapFromJson(currentFCache.getFormData()));// 表单数据
						parameter.setCacheId(currentFCache.getCacheId());
						parameter.setResourcesId(currentFCache.getModelId());
						parameter.setModular(currentFCache.getModelName());
						parameter.setCodeTable(currentFCache.getCodeTable());
						msg.what = 1000;
					} else {
						msg.what = 1;
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = 1;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Decides the empty-state tip and what a retry tap does, based on noticeListAll and
	 * network_data.
	 */
	private void showNullTip() {
		if (noticeListAll == null || noticeListAll.size() == 0) {
			if (network_data == 1 && searchB) {
				setTextClickTip(R.string.common_no_search_data);
				setHintDisplay(3);
			} else {
				setTextClickTip(R.string.common_no_data);
				setHintDisplay(network_data);
			}
			// After an exception the retry button reloads drafts and then the server list;
			// otherwise tapping the tip area does the same.
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCacheRecord(10001);
					}
				});
			} else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						getCacheRecord(10001);
					}
				});
			}
		} else {
			setHintDisplay(2);
		}
	}

	/** 草稿提交完成后，广播接收者接收后刷新列表 */
	private class ListReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Only broadcasts naming resource "64" matter here.
			if (intent.getAction().equals("cn.mellerex.uploadfile")) {
				String resourcesId = intent.getStringExtra("resourcesId");
				if (resourcesId != null && !resourcesId.equals("")) {
					if (resourcesId.equals("64")) {
						boolean flush = intent.getBooleanExtra("flush", false);
						// A flush only redraws the current rows without reloading anything.
						if (flush) {
							if (adapter == null) {
								adapter = new NoticeListAdapter(AlreadyNoticeActivity.this, noticeListAll, handler);
								xlistview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							String formCache = intent.getStringExtra("formCache");
							if (formCache != null && !formCache.equals("")) {
								String formId = intent.getStringExtra("formId");
								if (formId != null && !formId.equals("")) {
									// The stored "formCache" JSON map loses the entry for this
									// formId, and the map is written back only when that entry
									// existed and was non-empty.
									String forms = LoginInfo.getFormCache(context);
									Map<String, Object> map = JsonUtils.getMapFromJson(forms);
									if (map != null) {
										Object id = map.get(formId);
										if (id != null && !id.equals("")) {
											map.remove(formId);
											LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(map));
										}
									}
								}
							}
							// Drafts are reloaded after any non-flush broadcast for this resource,
							// with or without formCache and formId extras.
							getCacheRecord(10001);
						}
					}
				}
			}
		}
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Only a successful return from request code 1 (add notice or notice detail) triggers a
		// draft reload and the server fetch after it.
		if (requestCode == 1 && resultCode == Activity.RESULT_OK) {
			getCacheRecord(10001);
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
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with the registerReceiver call in init.
		if (listReceiver != null) {
			unregisterReceiver(listReceiver);
		}
	}
}
