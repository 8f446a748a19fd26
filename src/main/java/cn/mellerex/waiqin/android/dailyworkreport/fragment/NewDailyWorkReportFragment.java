/*
 * Shows a paged list of daily work reports for the tab chosen by the "flag" argument, merges
 * locally cached reports with pages from the server, and lets the user comment on, rate,
 * batch-mark, delete and resume uploading reports. Each load, upload or delete runs on a plain
 * worker thread and then sends a Message to the single handler. In that message, arg1 picks the
 * case, what carries a result code (1000 data, 1001 empty, otherwise an exception status) or a row
 * position, and arg2 carries extra data. The handler rebuilds newDailyInfoListAll, the list the
 * adapter renders, and clears the sign busy flag.
 */
package cn.mellerex.waiqin.android.dailyworkreport.fragment;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.RelativeLayout;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.service.FileItemInfo;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.dailyworkreport.adapter.NewDailyWorkReportAdapter;
import cn.mellerex.waiqin.android.dailyworkreport.biz.DailyWorkReportBiz;
import cn.mellerex.waiqin.android.dailyworkreport.biz.impl.DailyWorkReportImpl;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDto;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDtoList;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReplyDto;

import io.cloudins.wedjat.UmsAgent;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.HashSet;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * 日报
 */
public class NewDailyWorkReportFragment extends XListviewFragment {
	/**
	 * Values of arg1 that the handler switches on. For CHOOSE, DEL, RATING, SHOWEDITER and
	 * SHOW_OR_HIDE, what holds a row index into newDailyInfoListAll.
	 */
	public static final int CHOOSE = 8;
	public static final int DEL = 5;
	public static final int ERRO = 6;
	public static final int FLUSH = 2;
	public static final int RATING = 3;
	public static final int SEARCHNAME_FROM_WEB = 9;
	public static final int SEARCH_NO_DATA = 4;
	public static final int SHOWEDITER = 1;
	public static final int SHOW_OR_HIDE = 7;
	private static final String TAG = "cn.mellerex.common.library.widget.XListView.IXListViewListener.NewDailyWorkReportFragment";
	private LoadingDialog loadingDialog;
	private NewDailyWorkReportAdapter adapter;
	private DailyWorkReportBiz dailyWorkReportBiz;
	private ICacheBiz iCacheBiz;
	// 获取的原数据(只包括刚从数据获取并未经过处理的原始list)
	private List<NewDailyInfoDto> newDailyInfoLists = new ArrayList<NewDailyInfoDto>();
	// adapter需要展示的数据（包括网络数据和缓存数据）
	private List<NewDailyInfoDto> newDailyInfoListAll = new ArrayList<NewDailyInfoDto>();
	// 从缓存获取的原数据(只包括刚从数据获取并未经过处理的原始list)
	private List<NewDailyInfoDto> newDailyInfoCacheLists = new ArrayList<NewDailyInfoDto>();
	/**
	 * Rows ticked for batch marking. CHOOSE adds and removes rows here, and setAllReaded empties
	 * the list after every attempt, whether it succeeds or fails.
	 */
	private List<NewDailyInfoDto> havenReadedList = new ArrayList<NewDailyInfoDto>();
	/**
	 * notice_Type is sent to the server and the adapter, and it picks the analytics tag. max is
	 * the page size, 5, and it is also the threshold below which a search result triggers the
	 * follow-up search.
	 */
	private int notice_Type = 1, max = 5;
	/**
	 * Busy flag. Every load starter sets it to 1 and the handler sets it back to 0 on any message.
	 * While it is 1, pull-to-refresh and load-more are refused with a toast.
	 */
	private int sign = 0;
	// 日志webservice共享参数
	private FileItemList parameter = new FileItemList();
	// 获得当前listview的位置（根据这个位置获取要评论的日报唯一id）
	private int currentPosition = -1;
	// 记录对本条日报的评星
	private int rating = 0;
	// 底部操作、评论、批阅、删除的弹出条。true代表修改状态
	private boolean type = false;
	// 从搜索结果进入日报列表的界面
	private boolean isSearch = false;
	// 网络数据（0:有数据，1无数据，4网络问题）
	private int network_data = 0;
	// 缓存cache
	private FormCache currentFCache;

	@Override
	protected void onFragmentCreate(View v) {
		// Builds the dialogs, business objects, talk bar and listeners first, because the loads
		// started at the end of this method need all of them.
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		iCacheBiz = new CacheBizImpl();
		dailyWorkReportBiz = new DailyWorkReportImpl();
		setTalkLayout();
		setListener();
		// Kept in a field because SHOWEDITER passes the row height to it through setH.
		mChangeListener = new MyLayoutChangeListener();
		// 监听根布局的变化（当键盘升起的时候可以调整ListView的位置）
		v.addOnLayoutChangeListener(mChangeListener);
		// 获取1/3屏幕高度
		keyHeight = mContext.getWindowManager().getDefaultDisplay().getHeight() / 3;
		// The width is only handed to each adapter that gets built.
		width = mContext.getWindowManager().getDefaultDisplay().getWidth();
		// Cached rows and new replies are stamped with these identity values.
		userId = LoginInfo.getUserId(mContext);
		userRealName = LoginInfo.getuserRealName(mContext);

		// 从搜索结果进入日报列表的界面
		isSearch = getArguments().getBoolean("isSearch");
		// 我提交的
		if (notice_Type == 1) {
			// The receiver is registered only for tab 1, which is why onDestroy checks
			// refreshReceiver for null before unregistering.
			initReceiver();
			if (!isSearch)
				threadInitFromCache();// 加载缓存数据和网络数据
			else
				setHintDisplay(2);
		} else {
			if (!isSearch)
				threadInitData();// 加载网络数据
			else
				setHintDisplay(2);
		}
	}

	@Override
	public void threadInitData() {
		// Clears all four lists, the cache list included. Handler case 10001 therefore shows only
		// the server page.
		sign = 1;
		newDailyInfoLists.clear();
		newDailyInfoListAll.clear();
		newDailyInfoCacheLists.clear();
		havenReadedList.clear();
		setHintDisplay(0);
		getData(10001);
	}

	// 搜索框搜索
	private void threadInitDataForSearchName() {
		// Only the server page is cleared, so SEARCHNAME_FROM_WEB appends author matches below the
		// rows already shown from the keyword search.
		sign = 1;
		newDailyInfoLists.clear();
		setHintDisplay(0);
		getData(SEARCHNAME_FROM_WEB);
	}

	// 缓存数据和网络数据 ---- 第一次进入的时候
	private void threadInitFromCache() {
		sign = 1;
		// The author filter is reset while the search-box text is kept as the keyword, so a reload
		// repeats the current keyword search.
		userName = "";
		keyWord = "";
		if (StringUtils.isNotEmpty(conditionWork)) {
			keyWord = conditionWork;
		}
		newDailyInfoLists.clear();
		newDailyInfoListAll.clear();
		newDailyInfoCacheLists.clear();
		havenReadedList.clear();
		setHintDisplay(0);
		// Worked flow: the cache is read with arg1 10000 and what 10001, handler case 10000 calls
		// threadRefresh, getData(10003) runs, and case 10003 shows the cached rows followed by the
		// first server page.
		getCacheRecord(10001);
	}

	// refresh
	@Override
	public void threadRefresh() {
		sign = 1;
		userName = "";
		keyWord = "";
		if (StringUtils.isNotEmpty(conditionWork)) {
			keyWord = conditionWork;
		}
		// Nothing is cleared here. Case 10003 rebuilds newDailyInfoListAll from the cache list
		// plus the new first page.
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		// Asks for the page after the last id of the previous server page.
		getData(10002);
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle bundle = getArguments();
		// Bundle.getInt returns 0 for a missing key. A bundle without "flag" therefore yields tab
		// 0, which takes the non-submitted branches and gets no analytics tag.
		notice_Type = bundle != null ? bundle.getInt("flag") : 1;

		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
							 Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast throws ClassCastException unless the host is a FragmentActivity.
		mContext = (FragmentActivity) activity;
	}


	/** 我提交的日报 检索数据库获取缓存 */
	private void getCacheRecord(final int what) {
		sign = 1;
		// The hint is reset only for the first load, so a reload keeps the current list visible.
		if (what == 10001) {
			setHintDisplay(0);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				// arg1 10000 sends the result to handler case 10000, which starts the network
				// step. what carries the caller's code, or the exception status on failure.
				msg.arg1 = 10000;
				try {
					newDailyInfoCacheLists.clear();
					// The cache is queried with the literal key "5", the same key
					// RefreshContactReceiver requires in broadcasts.
					List<FormCache> fCaches = iCacheBiz
							.getModularFormCacheList(
									"5",
									mContext);
					if (fCaches != null && fCaches.size() != 0) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);
							NewDailyInfoDto dailyInfoDto = new NewDailyInfoDto();
							dailyInfoDto = JsonUtils
									.getObjectFromJson(formCache.getFormData(),
											NewDailyInfoDto.class);
							// The cache id becomes the row id, which lets the receiver match rows
							// by its formId extra and lets a resume look the cache up again.
							dailyInfoDto.setId(formCache.getCacheId());
							dailyInfoDto.setCreateDate(formCache
									.getUpdateTime());
							dailyInfoDto.setSubmitter(userRealName);
							dailyInfoDto.setSubmitterId(userId);
							List<ImageDataCard> imageDataCards = new ArrayList<ImageDataCard>();
							// fileCache为每条日报对应的附件信息
							List<FileCache> fileCaches = iCacheBiz
									.getFileCacheListByCacheId(
											formCache.getCacheId(), mContext);
							// Defaults to "1" and drops to "0" if any attachment of this report is
							// still marked uploading.
							dailyInfoDto
									.setHasUploadForm("1");
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int j = 0; j < fileCaches.size(); j++) {
									FileCache fileCache = fileCaches.get(j);
									ImageDataCard imageDataCard = new ImageDataCard();
									imageDataCard.id = fileCache.getFileId();
									// The prefix turns the stored local path into a file URI for
									// display.
									imageDataCard.fileName = "file:///"
											+ fileCache.getFileUrl();
									imageDataCards.add(imageDataCard);
									if (fileCache.isUploading()) {
										dailyInfoDto
												.setHasUploadForm("0");
									}
								}
							}
							dailyInfoDto.setPhotos(imageDataCards);
							Log.e(TAG, "getCacheRecord.dailyInfoDto="
									+ dailyInfoDto.toString());
							newDailyInfoCacheLists.add(dailyInfoDto);
						}
					}
					msg.what = what;
				} catch (CommonException e) {
					e.printStackTrace();
					// On failure, case 10000 falls through to threadInitData, which drops the
					// cache lists and loads server data only.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/** 根据缓存的id获取缓存详细信息和关联的文件信息 */
	private void getCacheDetail(final String cacheId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10005;
				try {
					// Resume step, started by case 10004. It rebuilds the shared parameter that
					// case 10005 then hands to the upload service.
					currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId,
							mContext);
					if (currentFCache != null) {
						// A fresh FileItemList is built so that files from an earlier resume are
						// not sent again.
						parameter = new FileItemList();
						List<String> fileDrrList = new ArrayList<String>();
						if (currentFCache.isHasFiles()) {
							Set<FileItemInfo> fis = new HashSet<FileItemInfo>();
							List<FileCache> fileCaches = iCacheBiz
									.getFileCacheListByCacheId(cacheId,
											mContext);
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int i = 0; i < fileCaches.size(); i++) {
									FileCache fileCache = fileCaches.get(i);
									// A file is queued when it was never uploaded or has no return
									// flag, and it is skipped while it is already uploading.
									// Example: uploaded true, return false, uploading false means
									// the file is queued.
									if ((!fileCache.isHasUploadFile() || !fileCache
											.isReturn())
											&& !fileCache.isUploading()) {
										// The uploading flag is saved before the file is queued,
										// so a second resume tap before the upload ends skips this
										// file.
										fileCache.setUploading(true);
										iCacheBiz.saveFileCache(fileCache,
												mContext);
										FileItemInfo fi = new FileItemInfo();
										fi.setFileName(fileCache.getFileName());
										fi.setFilePath(fileCache.getFileUrl());
										fi.setUploadFile(fileCache
												.isHasUploadFile());
										fi.setReturn(fileCache.isReturn());
										fis.add(fi);
										fileDrrList
												.add(fileCache.getFileUrl());
									}
									// Tickets are read from every file row, queued or not. The
									// last non-empty ticket wins.
									if (fileCache.getTicket() != null
											&& !fileCache.getTicket()
											.equals("")){
										parameter.setUrlFileString(fileCache.getTicket());
									}
								}
								// The record id and ticket set are filled only when the cache has
								// file rows.
								parameter.setRecordId(currentFCache
										.getCacheId());
								parameter.setTicketFile(fis);
							}
						}
						// Set even when there are no files, so the service always receives a
						// file list.
						parameter.setFileLists(fileDrrList);
						parameter.setFormdata(JsonUtils
								.getMapFromJson(currentFCache.getFormData()));
						parameter.setCacheId(currentFCache.getCacheId());
						parameter.setResourcesId(currentFCache.getModelId());
						parameter.setModular(currentFCache.getModelName());
						parameter.setCodeTable(currentFCache.getCodeTable());
					}
					msg.what = 1000;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
				} finally {
					// The handler gets a message even on failure, so sign is always cleared.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void getData(final int what) {
		// The session id is copied into the shared URLs field before the request thread starts.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				msg.arg1 = what;
				try {
					// lastId is used only for load-more. newDailyInfoLists holds just the latest
					// server page, so its last item is the oldest row loaded. Example: page ids a
					// to e give lastId e.
					String lastId = "";
					if (what == 10002 && newDailyInfoLists.size() > 0) {
						lastId = newDailyInfoLists.get(
								newDailyInfoLists.size() - 1).getId();
					}
					// userName and keyWord are read from the fields when the thread runs, not when
					// getData is called.
					NewDailyInfoDtoList dailyInfos = dailyWorkReportBiz.getNewDailyInfoList(lastId, max, notice_Type, userName, keyWord);
					final List<NewDailyInfoDto> infos = dailyInfos.getDailyInfos();
					if (infos != null && infos.size() > 0) {
						// The page is replaced only when it is non-empty. An empty page keeps the
						// previous one, so lastId stays valid for the next load-more.
						newDailyInfoLists.clear();
						newDailyInfoLists.addAll(dailyInfos.getDailyInfos());
						msg.what = 1000;
						network_data = 0;
					} else {
						msg.what = 1001;
						network_data = 1;
					}
					// Search follow-up. Example: a keyword refresh with max 5 returns 3 rows, so
					// arg1 becomes SEARCH_NO_DATA and what stays 1000. That case appends the 3
					// rows and then runs an author search with the same text.
					if (isSearch && what != 10002) {
						if (infos == null || infos.size() < max) {// 小于最大条数
							if (what != SEARCHNAME_FROM_WEB) {
								// arg2 10003 tells SEARCH_NO_DATA to clear the list before
								// appending, which a refresh needs.
								if (msg.arg1 == 10003)
									msg.arg2 = 10003;
								msg.arg1 = SEARCH_NO_DATA;
								network_data = 1;
							}
						}
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} finally {
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	private void showNullTip() {
		// Only an empty list shows a hint, and its style comes from network_data. State 4 wires
		// the retry button; other states make the top area reload. Either way the reload matches
		// the tab.
		if (newDailyInfoListAll == null || newDailyInfoListAll.size() == 0) {
			setHintDisplay(network_data);
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notice_Type == 1) {
							threadInitFromCache();
						} else {
							threadInitData();
						}
					}
				});
			} else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (notice_Type == 1) {
							threadInitFromCache();
						} else {
							threadInitData();
						}
					}
				});
			}
		} else {
			setHintDisplay(2);
		}
	}

	/** 删除已读记录 */
	private void deleteHavenReadedInfo(final String id, final int position) {
		// Deletes one row, and the row may exist only in the local cache.
		loadingDialog.setContent("正在删除...");
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					FormCache formCache = iCacheBiz.getFormCacheByCacheId(id,
							mContext);
					// 如果是来自缓存数据（例如上传中断或者失败的），则删除数据库数据。
					if (formCache != null) {
						// The cache row is removed only if it exists, but the server delete runs
						// in every case.
						if (iCacheBiz.deleteFormCache(id, mContext)) {
							msg.what = 1000;
						}
					}
					// 使用服务端删除接口，删除数据
					dailyWorkReportBiz.deleteReport(id);
					// The post is queued on the same handler before the FLUSH message is sent, so
					// the removal runs on the main thread before the adapter refreshes.
					// remove(position) returns the row, which is then removed from the cache list
					// if it is there.
					handler.post(new Runnable() {
						@Override
						public void run() {
							newDailyInfoCacheLists.remove(newDailyInfoListAll.remove(position));
						}
					});
					// 通知适配器刷新
					msg.arg1 = FLUSH;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/**
	 * 通知适配器刷新
	 */
	void notifyData() {
		// The tab and edit mode are pushed to the adapter before each redraw, because setEditType
		// and haveReaded change type.
		if (adapter != null) {
			adapter.setRole(notice_Type);
			adapter.setType(type);
			adapter.notifyDataSetChanged();
		}
	}

	/** 搜索框输入姓名 */
	private void searchByUserName() {
		// The same search text is reused as an author name.
		userName = conditionWork;
		Log.e("searchByUserName", "userName=" + userName);
		keyWord = "";
		threadInitDataForSearchName();
	}

	/** 搜索框输入内容(写这个方法是为了刷新xlistview) */
	public void searchByKeyword(String conditionWork) {
		// Public entry point for the search box. In search mode, a short result chains into
		// searchByUserName through SEARCH_NO_DATA.
		this.conditionWork = conditionWork;
		keyWord = conditionWork;
		userName = "";
		Log.e("searchByKeyword", "keyWord=" + keyWord);
		threadRefresh();
	}

	// 显示键盘
	private void showKeyboard(int position) {
		// The edit box is prefilled with the existing first reply, so editing a comment starts
		// from its current text.
		if (newDailyInfoListAll.get(position).getReplyList() != null && newDailyInfoListAll.get(position).getReplyList().size() > 0) {
			String content = newDailyInfoListAll.get(position).getReplyList().get(0).getReplyContent();

			if (StringUtils.isNotEmpty(content)) {
				editText1.setText(content);
				editText1.setSelection(editText1.length());
			}
		}
		editText1.requestFocus();
		imm.showSoftInput(editText1, 0);
	}

	private void hideKeyboard() {
		// Only acts while the edit box is attached to a window; otherwise there is no token to
		// hide with.
		if (editText1.getWindowToken() != null) {
			editText1.setText("");
			imm.hideSoftInputFromWindow(editText1.getWindowToken(),
					InputMethodManager.HIDE_NOT_ALWAYS);
		}
	}

	private void setTalkLayout() {
		imm = (InputMethodManager) mContext
				.getSystemService(Context.INPUT_METHOD_SERVICE);
		// The talk bar starts hidden. The layout listener shows it once the keyboard has risen.
		talkLayout = (RelativeLayout) setBottomLayout(R.layout.talk_activity_layout);
		talkLayout.setVisibility(View.GONE);
		editText1 = (EditText) talkLayout.findViewById(R.id.talk_edit);
		talkButton = (ImageButton) talkLayout.findViewById(R.id.talk_button);
	}

	private String getEditString() {
		String content = editText1.getText().toString();
		// An empty comment is submitted as "已阅".
		if (StringUtils.isEmpty(content))
			content = "已阅";
		return content;
	}

	// 提交评论内容
	private void uploadContent(final String originalScore, final String id,
							   final int position) {
		// The text must be read first, because hideKeyboard clears the edit box.
		final String content = getEditString();
		hideKeyboard();
		editText1.setText("");

		loadingDialog.setContent("正在提交...");
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					HashMap<String, String> infoMap = new HashMap<String, String>();
					infoMap.put("id", id);
					infoMap.put("content", content);
					// The existing score is sent back unchanged, so a comment does not erase the
					// rating.
					infoMap.put("replyScore", originalScore);
					ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
					infoList.add(infoMap);
					dailyWorkReportBiz.hadReaded(infoList);
					// 直接更新本地数据，不重新加载列表
					newDailyInfoListAll.get(position).getReplyList().get(0)
							.setReplyContent(content);
					SimpleDateFormat formatter = new SimpleDateFormat(
							"yyyy-MM-dd HH:mm:ss");
					Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
					String str = formatter.format(curDate);
					newDailyInfoListAll.get(position).getReplyList().get(0)
							.setReplyDate(str);
					// 设置日报为已阅
					newDailyInfoListAll.get(position).setStatus("2");
					msg.arg1 = FLUSH;
				} catch (CommonException e) {
					msg.arg1 = ERRO;
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} finally {
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	// 对日报评分
	private void uploadRating(final String originalComment,
							  final int replyScore, final String id, final int position) {
		// A score of 0 sends nothing, and no message is posted.
		if (replyScore != 0) {
			loadingDialog.setContent("正在提交...");
			loadingDialog.show();
			new Thread(new Runnable() {

				@Override
				public void run() {
					Message msg = handler.obtainMessage();
					try {
						HashMap<String, String> infoMap = new HashMap<String, String>();
						infoMap.put("id", id);
						// The existing comment is sent back, so rating a report keeps its text.
						infoMap.put("content", originalComment);
						infoMap.put("replyScore", replyScore + "");
						ArrayList<HashMap<String, String>> infoList = new ArrayList<HashMap<String, String>>();
						infoList.add(infoMap);
						dailyWorkReportBiz.hadReaded(infoList);
						// 直接更新本地数据，不重新加载列表
						newDailyInfoListAll.get(position).getReplyList()
								.get(0).setReplyScore(replyScore + "");
						newDailyInfoListAll.get(position).getReplyList()
								.get(0).setReplyName(userRealName);
						newDailyInfoListAll.get(position).getReplyList()
								.get(0).setReplyUserId(userId);
						// 设置日报为已阅
						newDailyInfoListAll.get(position).setStatus("2");
						msg.arg1 = FLUSH;
					} catch (CommonException e) {
						msg.arg1 = ERRO;
						e.printStackTrace();
						msg.what = e.getStatus();
						msg.obj = e;
						network_data = 4;
					} finally {
						loadingDialog.dismiss();
						handler.sendMessage(msg);
					}
				}
			}).start();
		}
	}
	public void setListener() {
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			// 加载更多
			@Override
			public void onLoadMore() {
				// Refused while sign is 1. The footer is stopped at once so that it does not spin.
				if (sign == 0) {
					threadLoadMore();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopLoadMore();
				}
			}

			// 下拉刷新
			@Override
			public void onRefresh() {
				if (sign == 0) {
					threadRefresh();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					// Stopped as a success so that the header closes normally.
					xlistview.stopRefresh(true);
				}
			}
		});
		xlistview.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,long arg3) {
			}
		});
		xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Dragging the list while the talk bar is visible closes the keyboard. The layout
				// listener then hides the bar.
				if (talkLayout.isShown()
						&& scrollState == SCROLL_STATE_TOUCH_SCROLL) {
					hideKeyboard();
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
								 int visibleItemCount, int totalItemCount) {
			}
		});
		// 评论提交
		talkButton.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View arg0) {
				// currentPosition is set by SHOWEDITER or RATING; -1 means no row has been chosen
				// yet.
				if (currentPosition != -1) {
					String id = newDailyInfoListAll.get(currentPosition)
							.getId();
					String replyScroe = newDailyInfoListAll.get(
							currentPosition).getReplyList().get(0)
							.getReplyScore();
					// The reply is stamped with the current user before the upload, and the stamp
					// stays even if the upload fails.
					newDailyInfoListAll.get(
							currentPosition).getReplyList().get(0)
							.setReplyUserId(userId);
					newDailyInfoListAll.get(
							currentPosition).getReplyList().get(0)
							.setReplyName(userRealName);
					uploadContent(replyScroe, id, currentPosition);
				}
			}
		});
	}

	// 已阅所有
	public void haveReaded() {
		// 先处理选择的日报
		if (havenReadedList.size() != 0) {
			// After a removal, i is decremented so the element that moved into slot i is still
			// checked. Example: with [A(replied), B], removing A puts B at 0, and i-- makes the
			// loop visit index 0 again.
			for (int i = 0; i < havenReadedList.size(); i++) {
				if (havenReadedList.get(i).getReplyList() == null
						|| havenReadedList.get(i).getReplyList().size() == 0) {
					// 防止空指针
					havenReadedList.get(i).setReplyList(new ArrayList<ReplyDto>());
					ReplyDto replyDto = new ReplyDto();
					replyDto.setReplyName(userRealName);
					replyDto.setReplyUserId(userId);
					havenReadedList.get(i).getReplyList().add(replyDto);
				}
				String content = havenReadedList.get(i).getReplyList().get(0).getReplyContent();
				// 已有回复内容的日报不再提交
				if (StringUtils.isNotEmpty(content)) {
					havenReadedList.remove(havenReadedList.get(i));
					i--;
				}
			}
			// The server call runs on its own thread and posts another FLUSH when it finishes.
			setAllReaded();
		} else {
			// 如果未选择日报则默认所有
			for (int i = 0; i < newDailyInfoListAll.size(); i++) {
				if (newDailyInfoListAll.get(i).getReplyList() == null
						|| newDailyInfoListAll.get(i).getReplyList().size() == 0) {
					// 防止空指针
					newDailyInfoListAll.get(i).setReplyList(new ArrayList<ReplyDto>());
					ReplyDto replyDto = new ReplyDto();
					replyDto.setReplyName(userRealName);
					replyDto.setReplyUserId(userId);
					newDailyInfoListAll.get(i).getReplyList().add(replyDto);
				}
				String content = newDailyInfoListAll.get(i).getReplyList().get(0).getReplyContent();
				if (StringUtils.isEmpty(content)) {
					havenReadedList.add(newDailyInfoListAll.get(i));
				}
			}
			setAllReaded();
		}
		// 处理后通知适配器刷新
		Message msg = handler.obtainMessage();
		msg.arg1 = FLUSH;
		// Batch marking leaves edit mode, and choose(null) tells the listener the selection is
		// gone.
		if (type) {
			type = !type;
			if (newDailyWorkReportListener != null) {
				newDailyWorkReportListener.choose(null);
			}
		}
		// This FLUSH redraws at once to show the placeholders and the mode change, before the
		// server call ends.
		handler.sendMessage(msg);
	}

	// 新增加一条日报信息
	public void addInfo(NewDailyInfoDto info) {
		// The new report is inserted at the top of every list. Because insertions go to index 0,
		// the lastId used by load-more is unaffected.
		newDailyInfoListAll.add(0, info);
		// 有图片附件的日报放入缓存列表
		if (!StringUtils.isEmpty(info.getPhotoNum())
				&& !"0".equals(info.getPhotoNum())) {
			info.setHasUploadForm("0");
			newDailyInfoCacheLists.add(0, info);
		} else {
			info.setHasUploadForm("2");
			newDailyInfoLists.add(0, info);
		}

		Message msg = handler.obtainMessage();
		msg.arg1 = FLUSH;
		handler.sendMessage(msg);
	}

	public void setEditType(boolean type) {
		// Only switches the mode; the FLUSH redraw applies it through notifyData.
		this.type = type;
		Message msg = handler.obtainMessage();
		msg.arg1 = FLUSH;
		handler.sendMessage(msg);
	}

	void setAllReaded() {
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = handler.obtainMessage();
				try {
					ArrayList<HashMap<String, String>> readedAllList = new ArrayList<HashMap<String, String>>();
					// Every queued row is sent as "已阅" with its existing score, which relies on
					// haveReaded having given each row a reply entry.
					for (int i = 0; i < havenReadedList.size(); i++) {
						NewDailyInfoDto info = havenReadedList.get(i);
						HashMap<String, String> infoMap = new HashMap<String, String>();
						infoMap.put("id", info.getId());
						infoMap.put("content", "已阅");
						infoMap.put("replyScore", havenReadedList.get(i).getReplyList().get(0).getReplyScore());
						readedAllList.add(infoMap);
					}
					// An empty batch skips the server call but still clears the selection and
					// sends FLUSH.
					if (readedAllList.size() > 0) {
						dailyWorkReportBiz.hadReaded(readedAllList);
						SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
						Date curDate = new Date(System.currentTimeMillis());// 获取当前时间
						String str = formatter.format(curDate);
						for (int i = 0; i < havenReadedList.size(); i++) {
							NewDailyInfoDto infoDto = havenReadedList.get(i);
							for (int j = 0; j < newDailyInfoListAll.size(); j++) {
								NewDailyInfoDto infoDto2 = newDailyInfoListAll.get(j);
								// Rows are matched with equals, so any shown row equal to a queued
								// one is updated.
								if (infoDto2.equals(infoDto)) {
									// 设置日报为已阅
									newDailyInfoListAll.get(j).setStatus("2");
									newDailyInfoListAll.get(j).getReplyList()
											.get(0).setReplyContent("已阅");
									newDailyInfoListAll.get(j).getReplyList()
											.get(0).setReplyDate(str);
									newDailyInfoListAll.get(j).getReplyList()
											.get(0).setReplyName(userRealName);
									newDailyInfoListAll.get(j).getReplyList()
											.get(0).setReplyUserId(userId);

								}
							}

						}
					}
					msg.arg1 = FLUSH;
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} finally {
					// Checkmarks and the selection are cleared even when the call fails, so a
					// retry needs a fresh selection.
					if (adapter != null) {
						adapter.removeAllCheck();
					}
					havenReadedList.clear();
					loadingDialog.dismiss();
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	public void setNewDailyWorkReportListener(
			NewDailyWorkReportListener newDailyWorkReportListener) {

		this.newDailyWorkReportListener = newDailyWorkReportListener;
	}

	public interface NewDailyWorkReportListener {
	    /**
	     * Receives the live selection list, or null when batch marking ends.
	     */
	    void choose(List<NewDailyInfoDto> havenReadedList);
	}

	// 广播机制
	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.uploadfile");
		mContext.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// unregisterReceiver is called only if initReceiver ran, which happens for tab 1 only.
		if (refreshReceiver != null) {
			mContext.unregisterReceiver(refreshReceiver);
		}
	}

	@Override
	public void onResume() {
		super.onResume();
		// Reports the tab to UmsAgent by tab number; other values are not reported.
		switch (notice_Type) {
		case 1:
			UmsAgent.onFragmentResume(getActivity(), "fragment—我提交的");
			break;
		case 2:
			UmsAgent.onFragmentResume(getActivity(), "fragment—待批阅的");
			break;
		case 3:
			UmsAgent.onFragmentResume(getActivity(), "fragment—@我的");
			break;
		default:
			break;
		}

	}

	@Override
	public void setUserVisibleHint(boolean isVisibleToUser) {
		super.setUserVisibleHint(isVisibleToUser);
		Log.e("UMSAgent", "setUserVisibleHint");
		Log.e("UMSAgent", "isVisibleToUser="+isVisibleToUser);
		Log.e("UMSAgent", "notice_Type=" + notice_Type);
		// The hint can arrive while no activity is attached, so nothing is reported then. Hiding
		// pauses the tab tag and showing resumes it.
		if (getActivity() != null) {
			if (!isVisibleToUser) {// 不可见
				switch (notice_Type) {
				case 1:
					UmsAgent.onPause(getActivity(), "fragment—我提交的");
					break;
				case 2:
					UmsAgent.onPause(getActivity(), "fragment—待批阅的");
					break;
				case 3:
					UmsAgent.onPause(getActivity(), "fragment—@我的");
					break;
				default:
					break;
				}

			}else {
				switch (notice_Type) {
				case 1:
					UmsAgent.onFragmentResume(getActivity(), "fragment—我提交的");
					break;
				case 2:
					UmsAgent.onFragmentResume(getActivity(), "fragment—待批阅的");
					break;
				case 3:
					UmsAgent.onFragmentResume(getActivity(), "fragment—@我的");
					break;
				default:
					break;
				}
			}
	   }
	}

	public class RefreshContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Upload-state broadcasts update rows in place, matched by formId through an id-only
			// dto.
			if (intent.getAction().equals("cn.mellerex.uploadfile")) {
				String resourcesId = intent
						.getStringExtra("resourcesId");
				// Only broadcasts for the literal key "5" are handled, and only on tab 1.
				if (resourcesId != null
						&& !resourcesId.equals("")
						&& resourcesId
						.equals("5")
						// 1:我提交的 2:待批阅的 3:@我的
						&& notice_Type == 1) {
					// A "flush" extra of true marks the row "0".
					if (intent.getBooleanExtra("flush",
							false)) {
						String cacheId = intent
								.getStringExtra("formId");
						NewDailyInfoDto info = new NewDailyInfoDto();
						info.setId(cacheId);
						Log.e(TAG, "newDailyInfoCacheLists.contains(info)1="
								+ newDailyInfoCacheLists.contains(info));
						if (newDailyInfoCacheLists.contains(info)) {
							int index = newDailyInfoCacheLists.indexOf(info);
							newDailyInfoCacheLists.get(index).setHasUploadForm("0");
						}
						if (newDailyInfoListAll.contains(info)) {
							int index = newDailyInfoListAll.indexOf(info);
							newDailyInfoListAll.get(index).setHasUploadForm("0");
						}

					} else if ("false".equals(intent
							.getStringExtra("formCache"))) {
						String cacheId = intent
								.getStringExtra("formId");
						NewDailyInfoDto info = new NewDailyInfoDto();
						info.setId(cacheId);
						Log.e(TAG, "newDailyInfoCacheLists.contains(info)1="
								+ newDailyInfoCacheLists.contains(info));
						if (newDailyInfoCacheLists.contains(info)) {
							int index = newDailyInfoCacheLists.indexOf(info);
							newDailyInfoCacheLists.get(index).setHasUploadForm("1");
						}
						if (newDailyInfoListAll.contains(info)) {
							int index = newDailyInfoListAll.indexOf(info);
							newDailyInfoListAll.get(index).setHasUploadForm("1");
						}
					} else {
						String cacheId = intent
								.getStringExtra("formId");
						NewDailyInfoDto info = new NewDailyInfoDto();
						info.setId(cacheId);
						Log.e(TAG, "newDailyInfoCacheLists.contains(info)2="
								+ newDailyInfoCacheLists.contains(info));
						if (newDailyInfoCacheLists.contains(info)) {
							newDailyInfoCacheLists.remove(info);
						}
						if (newDailyInfoListAll.contains(info)) {
							int index = newDailyInfoListAll.indexOf(info);
							newDailyInfoListAll.get(index).setHasUploadForm("2");
						}
					}
					if (adapter != null) {
						adapter.notifyDataSetChanged();
					}
				}
			}
		}
	}

	// 系统级Handler
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);
			// Any message clears the busy flag, including FLUSH from a comment or rating, not only
			// results of loads.
			sign = 0;
			switch (msg.arg1) {
			case SHOW_OR_HIDE:
				if (adapter != null) {
					notifyData();
				}
				// Scrolls to the row at index what + 1 and places it 150 px below the top of the
				// list.
				xlistview.setSelectionFromTop(msg.what + 1, 150);
				break;
			case FLUSH:
				if (adapter != null) {
					notifyData();
				}
				break;
			case CHOOSE:
				int position_read = msg.what;
				NewDailyInfoDto dailyInfo = newDailyInfoListAll.get(position_read);
				String id_read = dailyInfo.getId();
				boolean isCheck = false;
				// Whether the row is already ticked is decided by comparing ids. Adding it again
				// is skipped, and untick removes it with List.remove.
				if (havenReadedList == null || havenReadedList.size() == 0)
					isCheck = false;
				else {
					Iterator iterator = havenReadedList.iterator();
					while (iterator.hasNext()) {
						NewDailyInfoDto info = (NewDailyInfoDto) iterator.next();

						if (id_read.equals(info.getId())) {
							isCheck = true;
							break;
						}
					}
				}
				// arg2 0 unticks the row and 1 ticks it. Any other value changes nothing, but the
				// listener is still notified.
				switch (msg.arg2) {
				// 0:取消选择 1:选择
				case 0:
					if (isCheck)
						havenReadedList.remove(dailyInfo);
					break;
				case 1:
					if (!isCheck)
						havenReadedList.add(dailyInfo);
					break;
				}
				if (newDailyWorkReportListener != null) {
					newDailyWorkReportListener.choose(havenReadedList);
				}

				break;
			case 10001:// 初始化数据
				// Case 10001: cached rows are shown first. When the server returned data, the list
				// is rebuilt as cache rows followed by the server page. Example: 2 cached plus 5
				// server rows give 7 rows, cache on top.
				setHintDisplay(2);
				if (newDailyInfoCacheLists.size() > 0) {
					newDailyInfoListAll.clear();
					newDailyInfoListAll.addAll(newDailyInfoCacheLists);
				}
				if (msg.what == 1000) {
					newDailyInfoListAll.clear();
					newDailyInfoListAll.addAll(newDailyInfoCacheLists);
					newDailyInfoListAll.addAll(newDailyInfoLists);
				}
				// One adapter is built around newDailyInfoListAll. Later cases change that same
				// list in place and call notifyData.
				if (adapter == null) {
					adapter = new NewDailyWorkReportAdapter(mContext,
							newDailyInfoListAll, handler, notice_Type, type, width);
					xlistview.setAdapter(adapter);
				} else {
					notifyData();
				}
				showNullTip();
				break;
			case 10000:// 获得缓存消息
				// Case 10000: codes 10001 and 10003 continue with a refresh that keeps the cache
				// rows. Any other code, which is an exception status, reloads from the server
				// only.
				if (msg.what == 10001) {
					Log.e(TAG, "1");
					threadRefresh();
				} else if (msg.what == 10003) {
					threadRefresh();
				} else {
					threadInitData();
				}
				break;
			case 10002:// 加载更多
				// Load-more appends only a non-empty page. Anything else goes to the common
				// exception handler, so the footer always stops.
				if (msg.what == 1000) {
					newDailyInfoListAll.addAll(newDailyInfoLists);
					if (adapter == null) {
						adapter = new NewDailyWorkReportAdapter(mContext,
								newDailyInfoListAll, handler, notice_Type, type, width);
						xlistview.setAdapter(adapter);
					} else {
						notifyData();
					}
				} else {
					CommonUtils.dealCommonException(mContext, msg, true);
				}
				showNullTip();
				xlistview.stopLoadMore();
				break;
			case 10003:// 刷新
				// Case 10003 rebuilds the list like 10001. If the cache is empty and no page
				// arrived, the old rows stay.
				if (newDailyInfoCacheLists.size() > 0) {
					newDailyInfoListAll.clear();
					newDailyInfoListAll.addAll(newDailyInfoCacheLists);
				}
				if (msg.what == 1000) {
					newDailyInfoListAll.clear();
					newDailyInfoListAll.addAll(newDailyInfoCacheLists);
					newDailyInfoListAll.addAll(newDailyInfoLists);
					xlistview.stopRefresh(true);
				} else if (msg.what == 1001) { // 没有更多的数据，也表示刷新成功
					xlistview.stopRefresh(true);
				} else {
					// Any code other than 1000 or 1001 closes the header as a failure.
					xlistview.stopRefresh(false);
				}
				if (adapter == null) {
					adapter = new NewDailyWorkReportAdapter(mContext,
							newDailyInfoListAll, handler, notice_Type, type, width);
					xlistview.setAdapter(adapter);
				} else {
					notifyData();
				}
				showNullTip();
				break;
			case SEARCH_NO_DATA:// 搜索无数据
				// Keyword branch: the keyword is set and no author name is. Rows found are
				// appended, and then the author search always runs.
				if (StringUtils.isNotEmpty(keyWord)
						&& !StringUtils.isNotEmpty(userName)) {// 搜索栏
					// 刷新时清空列表
					if (msg.arg2 == 10003) {
						newDailyInfoListAll.clear();
					}
					if (msg.what == 1000 && newDailyInfoLists.size() > 0) {
						newDailyInfoListAll.addAll(newDailyInfoLists);
						if (adapter == null) {
							adapter = new NewDailyWorkReportAdapter(mContext,
									newDailyInfoListAll, handler, notice_Type, type, width);
							xlistview.setAdapter(adapter);
						} else {
							notifyData();
						}
					}
					// Sets sign to 1 again, which keeps refresh and load-more blocked until
					// SEARCHNAME_FROM_WEB arrives.
					searchByUserName();
				} else if (!StringUtils.isNotEmpty(keyWord)
						&& StringUtils.isNotEmpty(userName)) {// 姓名搜索
					if (newDailyInfoLists.size() > 0) {
						setHintDisplay(2);
						newDailyInfoListAll.addAll(newDailyInfoLists);
						if (adapter == null) {
							adapter = new NewDailyWorkReportAdapter(mContext,
									newDailyInfoListAll, handler, notice_Type, type, width);
							xlistview.setAdapter(adapter);
						} else {
							notifyData();
						}
					} else {
						if (newDailyInfoListAll.size() <= 0)
							searchResultNoData();
					}
					xlistview.stopLoadMore();
				}
				break;
			case SEARCHNAME_FROM_WEB:
				// Author results are appended after any keyword rows. The no-result view appears
				// only if the list is still empty.
				setHintDisplay(2);
				if (msg.what == 1000) {
					newDailyInfoListAll.addAll(newDailyInfoLists);
					if (adapter == null) {
						adapter = new NewDailyWorkReportAdapter(mContext,
								newDailyInfoListAll, handler, notice_Type, type, width);
						xlistview.setAdapter(adapter);
					} else {
						notifyData();
					}
					xlistview.stopRefresh(true);
				} else {
					if (newDailyInfoListAll.size() <= 0) {
						searchResultNoData();
					} else {
						if (msg.what == 1001) { // 没有更多的数据，也表示刷新成功
							xlistview.stopRefresh(true);
						} else {
							xlistview.stopRefresh(false);
							CommonUtils
									.dealCommonException(mContext, msg, true);
						}
					}
				}
				xlistview.stopLoadMore();
				break;
			case SHOWEDITER:
				// arg2 is the tapped row's height, which sets the scroll offset once the keyboard
				// opens.
				int position = msg.what;
				currentPosition = position;
				int h = msg.arg2;
				mChangeListener.setH(h);
				showKeyboard(currentPosition);
				break;
			case RATING:
				currentPosition = msg.what;
				// The rating is uploaded right away, keeping the row's existing comment.
				rating = msg.arg2;
				if (currentPosition != -1) {
					final String id = newDailyInfoListAll.get(currentPosition)
							.getId();
					final String originalComment = newDailyInfoListAll.get(currentPosition).getReplyList().get(0).getReplyContent();
					uploadRating(originalComment, rating, id, currentPosition);
				}
				break;
			case DEL:
				// Asks for confirmation first; the negative button is the delete action. The index
				// and id are captured now for the dialog callback.
				final int position_del = msg.what;
				final String id_del = newDailyInfoListAll.get(position_del)
						.getId();
				CustomDialog.Builder builder = new CustomDialog.Builder(mContext);
				builder.setCancelable(false);
				builder.setMessage("您确定删除？");
				builder.setNegativeButton("删除",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								dialog.dismiss();
								deleteHavenReadedInfo(id_del, position_del);
							}
						});
				builder.setPositiveButton("取消",
						new DialogInterface.OnClickListener() {
							@Override
							public void onClick(DialogInterface dialog,
												 int which) {
								dialog.dismiss();
							}
						});
				CustomDialog alertDialog = builder.create();
				if (!alertDialog.isShowing()) {
					alertDialog.show();
				}
				break;
			case ERRO:
				CommonUtils.dealCommonException(mContext, msg, true);
				break;
			// Case 10004: the row is marked "0" at once so the adapter shows it uploading, then
			// getCacheDetail prepares the files.
			case 10004:// 续传
				final int position_xuchuang = msg.what;
				final NewDailyInfoDto infoDto = newDailyInfoListAll.get(position_xuchuang);
				infoDto.setHasUploadForm("0");
				if (adapter != null){
					adapter.notifyDataSetChanged();
				}
				getCacheDetail(infoDto.getId());
				break;
			case 10005:// 续传参数准备完成，启动上传服务
				// The upload service is started only when preparation succeeded; it receives the
				// shared parameter as a parcel.
				if (msg.what == 1000) {
					Intent intent = new Intent(mContext, QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", parameter);
					mContext.startService(intent);

				}
				break;
			}
		}
	};

	/**
	 * Watches the root layout to tell when the soft keyboard opens or closes, then shows or hides
	 * the talk bar and scrolls the active row into view.
	 */
	class MyLayoutChangeListener implements View.OnLayoutChangeListener {
		private int height;

		void setH(int h) {
			this.height = h;
		}

		int getOffset() {
			// The row is placed 600 px minus its height below the top. Example: h 200 gives an
			// offset of 400.
			int offset = 600 - height;
			return offset;
		}

		@Override
		public void onLayoutChange(View v, int left, int top, int right,
								   int bottom, int oldLeft, int oldTop, int oldRight, int oldBottom) {

			// The bottom shrinking by more than keyHeight counts as the keyboard opening. Zero
			// bottoms are ignored because they occur before the first layout.
			if (oldBottom != 0 && bottom != 0
					&& (oldBottom - bottom) > keyHeight) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						// Skipped when the bar is already shown or the edit box lost focus.
						// Posting runs this after the current layout pass.
						if (talkLayout.isShown() || !editText1.isFocused())
							return;
						talkLayout.setVisibility(View.VISIBLE);
						xlistview.setSelectionFromTop(currentPosition + 1,
								getOffset());
					}
				});
			} else if (oldBottom != 0 && bottom != 0
					&& (bottom - oldBottom) > keyHeight) {
				getView().post(new Runnable() {
					@Override
					public void run() {
						if (!talkLayout.isShown())
							return;
						talkLayout.setVisibility(View.GONE);
						xlistview.setSelectionFromTop(currentPosition + 1, 0);
					}
				});
			}
		}
	}

	private FragmentActivity mContext;
	private ImageButton talkButton;
	private EditText editText1;
	private InputMethodManager imm;
	private RelativeLayout talkLayout;
	private NewDailyWorkReportListener newDailyWorkReportListener;
	private MyLayoutChangeListener mChangeListener;
	private RefreshContactReceiver refreshReceiver;
	// 搜索条件
	private String conditionWork;
	// 搜索条件的关键字和作者
	private String keyWord, userName;
	// 当前登录人姓名，id，从日志缓存获取我提交的记录时使用
	private String userId, userRealName;
	// 1/3的屏幕高度
	private int keyHeight;
	// 屏幕宽度，图片展示界面适配使用
	private int width;

}
