/*
 * A list fragment that shows task records in one of three modes chosen by the "flag" argument (2,
 * 4 or 6). It loads pages from the task service on background threads, and in mode 4 it puts
 * locally cached unsent forms ahead of the server results. Every background job posts a Message to
 * the shared handler, and arg1 selects the outcome: 10000 cache read done, 10001 first page, 10002
 * next page, 10003 pull refresh, 10004 resend a cached item, 10005 upload parameters ready. The
 * sign field marks a load in progress, so refresh, load-more and item clicks are refused until the
 * handler resets it. A broadcast receiver is registered when the fragment is created and
 * unregistered in onDestroy; after uploads it reloads or redraws the list.
 */
package cn.mellerex.waiqin.android.modulartask.activity;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;

import cn.mellerex.common.library.cache.biz.ICacheBiz;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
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
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modulartask.adapter.TaskListAdapter;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.biz.impl.TaskBizImpl;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDto;
import cn.mellerex.waiqin.android.modulartask.dto.TaskListDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class TaskFragment extends XListviewFragment {
	private FragmentActivity mContext;
	/**
	 * Cached unsent forms turned into TaskDto items; only mode 4 fills and shows them.
	 */
	private List<TaskDto> taskCacheLists = new ArrayList<TaskDto>();
	/**
	 * taskLists, sendLists and myLists each hold only the latest page fetched for modes 2, 4 and
	 * 6, because getData clears and replaces them on every non-empty result.
	 */
	private List<TaskDto> taskLists = new ArrayList<TaskDto>();
	private List<TaskDto> sendLists = new ArrayList<TaskDto>();
	private List<TaskDto> myLists = new ArrayList<TaskDto>();
	/**
	 * The list the adapter actually displays; pages accumulate here across load-more calls.
	 */
	private List<TaskDto> taskListAll = new ArrayList<TaskDto>();

	private LoadingDialog loadingDialog;
	private TaskListAdapter adapter;

	private ITaskBiz taskBizImpl;
	private ICacheBiz iCacheBiz;

	/**
	 * Per-mode filter types stored by setKeyword; the defaults 2, 8 and 9 match the mapping in
	 * onCreate.
	 */
	private int type2 = 2;
	private int type4 = 8;
	private int type6 = 9;

	private RefreshContactReceiver refreshReceiver;
	private XListVisibilityBottom xlBottom;
	/**
	 * 1 while a load is in flight; the handler puts it back to 0 on every message it receives.
	 */
	private int sign = 0;
	/**
	 * Page size passed to getTaskRecords.
	 */
	private int max = 10;
	private FormCache currentFCache;
	/**
	 * Display mode; onCreate replaces the default 1 with the argument, or with 2 when there are no
	 * arguments.
	 */
	private int flag = 1;
	private FileItemList parameter = new FileItemList();
	private int type = 2;

	/**
	 * Hint state for an empty list: 0 data arrived, 1 empty result, 4 error; showNullTip passes it
	 * to setHintDisplay.
	 */
	private int network_data = 0;

	private Handler handler = new Handler() {

		@Override
		public void handleMessage(Message msg) {
			sign = 0;
			// Builds the batch to show from the current mode's list. In mode 4, cached items are
			// prepended except on next page (10002), so they are not appended again with every
			// later page.
			List<TaskDto> temporaryList = new ArrayList<TaskDto>();
			if (flag == 2) {
				temporaryList.addAll(taskLists);
			} else if (flag == 4) {
				if (msg.arg1 != 10002) {
					temporaryList.addAll(taskCacheLists);
				}
				temporaryList.addAll(sendLists);
			} else if (flag == 6) {
				temporaryList.addAll(myLists);
			}

			switch (msg.arg1) {
			// Cache read finished: arg2 tells which network load to start next. The early return
			// skips showNullTip. If the cache read threw, arg2 stays 0 and no load follows.
			case 10000:
				// 缓存读取完成后再加载网络数据，此处不更新提示
				if (msg.arg2 == 10001) {
					threadInitData();
				} else if (msg.arg2 == 10003) {
					threadRefresh();
				}
				return;
			// A first page replaces the whole list and builds a new adapter.
			case 10001:// 第一页
				setHintDisplay(2);
				taskListAll.clear();
				taskListAll.addAll(temporaryList);
				adapter = new TaskListAdapter(mContext, taskListAll, flag,
						handler);
				xlistview.setAdapter(adapter);
				break;
			case 10002:// 下一页
				// Rows are appended only when what is 1000. Any other value, including 1001 for an
				// empty page, goes to CommonUtils.dealCommonException.
				if (msg.what == 1000) {
					taskListAll.addAll(temporaryList);
					if (adapter == null) {
						adapter = new TaskListAdapter(mContext, taskListAll,
								flag, handler);
						xlistview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}
				} else {
					CommonUtils.dealCommonException(getActivity(), msg, true);
				}
				xlistview.stopLoadMore();

				break;
			case 10003:// 下拉刷新
				// Refresh replaces the list whatever the result. Because threadRefresh cleared the
				// mode lists, a failed refresh in modes 2 and 6 leaves it empty, while mode 4
				// keeps its cached items.
				taskListAll.clear();
				taskListAll.addAll(temporaryList);

				if (adapter == null) {
					adapter = new TaskListAdapter(mContext, taskListAll, flag,
							handler);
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

			case 10004:// 未上传
				// arg2 is used as an index into taskListAll; the cached item's id is its cacheId,
				// so getCacheDetail can look it up.
				TaskDto photoDto = taskListAll.get(msg.arg2);
				System.out.println(photoDto.getTitle());
				getCacheDetail(photoDto.getId());

				break;
			case 10005:
				// Starts the upload service with the parameter that getCacheDetail prepared, but
				// only when that preparation returned 1000.
				if (msg.what == 1000) {
					Intent intent = new Intent(mContext,
							QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", parameter);
					mContext.startService(intent);
				}
				break;

			}

			// Runs after every case except 10000, which returns early.
			showNullTip();
		}
	};

	@Override
	public void onCreate(Bundle savedInstanceState) {
		Bundle args = getArguments();
		// The flag is mapped to a server type before super.onCreate: 2 gives 2, 4 gives 8, 6 gives
		// 9. Any other flag keeps type 2.
		flag = args != null ? args.getInt("flag") : 2;

		if (flag == 2) {
			type = 2;
		} else if (flag == 4) {
			type = 8;
		} else if (flag == 6) {
			type = 9;
		}

		super.onCreate(savedInstanceState);

	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a FragmentActivity.
		mContext = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onFragmentCreate(View view) {
		// The biz objects must exist before the first load below uses them.
		taskBizImpl = new TaskBizImpl();
		iCacheBiz = new CacheBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");

		if (flag == 2) {
			setTextClickTip("暂无待办任务");
		}

		setListener();
		initReceiver();

		// Modes 2 and 6 go straight to the network. Mode 4 first reads the cache, and the
		// handler's 10000 case then chains to threadInitData.
		if (flag == 2 || flag == 6) {
			threadInitData();
		} else {
			getCacheRecord(10001);
		}
	}

	@Override
	public void threadInitData() {
		sign = 1;
		taskLists.clear();
		sendLists.clear();
		myLists.clear();
		setHintDisplay(0);
		getData(10001);
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		taskLists.clear();
		sendLists.clear();
		myLists.clear();
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		getData(10002);
	}

	public void setListener() {
		xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				// Hides the optional bottom view while the finger drags and shows it again once
				// scrolling stops.
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (xlBottom != null) {
						xlBottom.visibilityBottom(View.GONE);
					}
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (xlBottom != null) {
						xlBottom.visibilityBottom(View.VISIBLE);
					}
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {

				// Refuses to overlap loads; stopRefresh(true) closes the header that the gesture
				// opened.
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
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				// Position 0 is the list header, so data rows map to taskListAll index position -
				// 1.
				if (position != 0) {

					if (sign == 0) {
						TaskDto currentTaskDto = taskListAll
								.get(position - 1);
						// Cached items are marked "false" in getCacheRecord and cannot be opened.
						if (currentTaskDto.getHasUploadForm() != null
								&& currentTaskDto.getHasUploadForm().equals(
										"false")) {
							ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
						}else {
							Intent intent = new Intent(mContext,
									TaskDetailActivity.class);
							if (flag == 2
									&& currentTaskDto.getReadFlag().equals("0")) {
								intent.putExtra("isRead", "0");
							}
							intent.putExtra("taskId",
									currentTaskDto.getId());

							intent.putExtra("taskStatus",
									currentTaskDto.getTaskStatus());
							// The role is derived from the mode: flag 2 gives 0, 4 gives 1, 6
							// gives 2.
							intent.putExtra("role", (flag / 2) - 1);
							mContext.startActivityForResult(intent,
									TaskRecordActivity.Task_Detail_Result);
						}

					} else {
						ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					}
				}
			}
		});
	}

	/**
	 * Copies the session id to the shared URLs field before starting the thread. The thread then
	 * fetches max records after lastId, stores them in the mode's list and posts the result with
	 * msg_arg1.
	 */
	private void getData(final int msg_arg1) {
		// 获取sessionId
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				TaskListDto pld;
				try {
					// lastId is empty for a first page or refresh. For a next page it is the id of
					// the last record in the previous page, e.g. mode 4 with ten sendLists entries
					// uses sendLists.get(9).
					String lastId = "";
					if (msg_arg1 == 10002) {
						if ((flag == 2) && taskLists.size() > 0) {
							lastId = taskLists.get(taskLists.size() - 1)
									.getId();
						} else if ((flag == 4) && sendLists.size() > 0) {
							lastId = sendLists.get(sendLists.size() - 1)
									.getId();
						} else if ((flag == 6) && myLists.size() > 0) {
							lastId = myLists.get(myLists.size() - 1).getId();
						}
					}

					pld = taskBizImpl.getTaskRecords("", max, lastId, type);

					List<TaskDto> notices = pld.getWhTaskList();
					// A non-empty page replaces the mode list, so the next cursor comes from this
					// page.
					if ((notices != null) && (notices.size() > 0)) {
						if (flag == 2) {
							taskLists.clear();
							taskLists.addAll(notices);
						} else if (flag == 4) {
							sendLists.clear();
							sendLists.addAll(notices);
						} else if (flag == 6) {
							myLists.clear();
							myLists.addAll(notices);
						}

						msg.what = 1000;// 有数据
						network_data = 0;

					} else {
						msg.what = 1001;// 计划数据为空
						network_data = 1;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} catch (Exception e) {
					// Other exceptions leave msg.what at 0 and network_data unchanged.
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * When nothing is shown, it displays the hint for network_data and wires the retry button (on
	 * error) or the top area to the same path as the first load: network for modes 2 and 6, cache
	 * first for mode 4.
	 */
	private void showNullTip() {
		if ((taskListAll == null) || (taskListAll.size() == 0)) {
			if (network_data == 1) {
				setTextClickTip("暂无任务记录");
			}

			setHintDisplay(network_data);

			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag == 2 || flag == 6) {
							threadInitData();
						} else {
							getCacheRecord(10001);
						}

					}
				});
			} else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						if (flag == 2 || flag == 6) {
							threadInitData();
						} else {
							getCacheRecord(10001);
						}
					}
				});
			}
		} else {
			setHintDisplay(2);
		}
	}

	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.uploadfile");
		// The receiver is registered on the host activity, so onDestroy must unregister it through
		// the same mContext.
		mContext.registerReceiver(refreshReceiver, filter);
	}

	public class RefreshContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.mellerex.uploadfile")) {
				String resourcesId = intent.getStringExtra("resourcesId");
				// Reacts only to resourcesId "9", the same model id getCacheRecord reads. flush
				// true just redraws; otherwise the list is reloaded.
				if ((resourcesId != null) && (!resourcesId.equals(""))
						&& (resourcesId.equals("9"))) {
					boolean flush = intent.getBooleanExtra("flush", false);
					if (flush) {
						if (adapter == null) {
							adapter = new TaskListAdapter(mContext, taskListAll,
									flag, handler);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						if (flag == 2 || flag == 6) {
							threadInitData();
						} else {
							getCacheRecord(10001);
						}
					}
				}
			}
		}

	}

	/**
	 * Stores the filter type for mode fs and reloads. Any fs other than 2 or 4 is treated as mode
	 * 6. The cached list is cleared first so mode 4 rebuilds it.
	 */
	public void setKeyword(int fs, int mType) {
		taskCacheLists.clear();
		if (fs == 2) {
			type2 = mType;
			type = type2;
			threadInitData();
		} else if (fs == 4) {
			type4 = mType;
			type = type4;
			getCacheRecord(10001);

		} else {
			type6 = mType;
			type = type6;
			threadInitData();
		}
	}

	public int getType(int mFlag) {
		// For example, getType(4) returns 8 until setKeyword(4, x) changes it.
		return (mFlag == 2) ? type2 : (mFlag == 4) ? type4 : type6;
	}

	public void updata(String taskId) {

		// Only searches taskLists, the most recently fetched page. Its objects are the same
		// references held in taskListAll, so the flag change shows up after notifyDataSetChanged.
		for (TaskDto taskDto : taskLists) {
			if (taskDto.getId().equals(taskId)) {
				taskDto.setReadFlag("1");

				if (adapter != null) {
					adapter.notifyDataSetChanged();
				}

				break;
			}
		}
	}

	/**
	 * Reads cached forms for model "9" off the main thread and converts each one to a TaskDto. It
	 * then posts 10000 with msg_arg2 so the handler starts the matching network load.
	 */
	private void getCacheRecord(final int msg_arg2) {
		sign = 1;
		if (msg_arg2 == 10001) {
			setHintDisplay(0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10000;
				try {
					taskCacheLists.clear();
					List<FormCache> fCaches = iCacheBiz.getModularFormCacheList(
							"9", mContext);
					if ((fCaches != null) && (fCaches.size() != 0)) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);
							System.out
									.println("Already=" + formCache.getFormData());
							TaskDto photoDto = new TaskDto();
							photoDto = JsonUtils.getObjectFromJson(formCache
									.getFormData(),
									TaskDto.class);
							// The id is replaced by the cacheId so a later 10004 can find the
							// cache entry.
							photoDto.setId(formCache.getCacheId());
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								// Normalises the update time to yyyy-MM-dd, then keeps the text
								// after the first hyphen, i.e. month and day. A parse failure
								// leaves fromTime unset.
								String s = sdf1.format(sdf1.parse(formCache
										.getUpdateTime()));
								photoDto.setFromTime(s.substring(
										s.indexOf("-") + 1, s.length()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// The title is at most 25 characters; a 30-character description keeps
							// characters 0 to 24.
							if (photoDto.getTaskDesc().length() <= 25) {
								photoDto.setTitle(photoDto.getTaskDesc());
							} else {
								photoDto.setTitle(photoDto.getTaskDesc()
										.substring(0, 25));
							}
							photoDto.setHasUploadForm("false");
							photoDto.setUsername(LoginInfo
									.getuserRealName(mContext));
							photoDto.setAttachCount("0");
							photoDto.setTaskStatus("0");
							photoDto.setTaskStatusName("未完成");
							taskCacheLists.add(photoDto);
						}
					}
					// These are set only when the read succeeded. On CommonException, what and
					// arg2 stay 0.
					msg.what = 1000;
					msg.arg2 = msg_arg2;

				} catch (CommonException e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Loads the cache entry and its pending files, builds a fresh upload parameter and posts
	 * 10005; what is 1000 only when the entry exists.
	 */
	private void getCacheDetail(final String cacheId) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10005;
				try {
					currentFCache = iCacheBiz.getFormCacheByCacheId(cacheId,
							mContext);
					if (currentFCache != null) {
						parameter = new FileItemList();
						List<String> fileDrrList = new ArrayList<String>();
						if (currentFCache.isHasFiles()) {
							Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
							List<FileCache> fileCaches = iCacheBiz
									.getFileCacheListByCacheId(cacheId, mContext);
							if ((fileCaches != null) && (fileCaches.size() != 0)) {
								for (int i = 0; i < fileCaches.size(); i++) {
									FileCache fileCache = fileCaches.get(i);
									// A file is queued when it is not uploaded or not returned,
									// and is not already uploading. Marking and saving it as
									// uploading first keeps a second resend from queuing it again.
									if ((!fileCache.isHasUploadFile() || !fileCache
											.isReturn())
											&& !fileCache.isUploading()) {
										fileCache.setUploading(true);
										iCacheBiz.saveFileCache(fileCache,
												mContext);
										FileItemInfo fi = new FileItemInfo();
										fi.setFileName(fileCache.getFileName());
										fi.setFilePath(fileCache.getFileUrl());
										fi.setUploadFile(fileCache
												.isHasUploadFile());
										fi.setReturn(fileCache.isReturn());
										fiInfos.add(fi);
										fileDrrList.add(fileCache.getFileUrl());
									}
									// Each non-empty ticket overwrites the previous one, so the
									// last one in the list is kept.
									if ((fileCache.getTicket() != null)
											&& !fileCache.getTicket().equals(
													"")) {
										parameter.setUrlFileString(fileCache
												.getTicket());
									}
								}
								parameter
										.setRecordId(currentFCache.getCacheId());
								parameter.setTicketFile(fiInfos);
							}
						}

						// parameter is created anew for each item, so no values from an earlier
						// item remain.
						parameter.setFileLists(fileDrrList);
						parameter.setFormdata(JsonUtils
								.getMapFromJson(currentFCache.getFormData()));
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

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering ensures the unregister call happens only once.
		if (refreshReceiver != null) {
			mContext.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	/**
	 * The bottom view callback is optional; the scroll listener checks it for null.
	 */
	public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
		xlBottom = mxlistBottom;
	}

	public interface XListVisibilityBottom {
		public void visibilityBottom(int i);
	}

}
