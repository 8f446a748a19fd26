/*
 * Shows a pull-to-refresh, pageable list of inventory records that merges locally cached, not yet
 * uploaded forms of module "36" with records fetched from the server. Each full load starts with
 * getCacheRecord, whose worker thread fills taskCacheLists and posts code 10000. The handler then
 * chains into getData, whose reply (10001, 10002 or 10003) rebuilds or extends taskListAll behind
 * the adapter. The sign flag marks a load in flight and blocks refresh, paging and item taps until
 * the handler runs. The adapter can post 10004 to gather a cached form and its pending files and
 * start the upload service, and upload broadcasts reload or redraw the list.
 */
package cn.mellerex.waiqin.android.modularinventory.activity;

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
import cn.mellerex.waiqin.android.modularinventory.biz.IIventoryBiz;
import cn.mellerex.waiqin.android.modularinventory.biz.impl.InventoryBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.adapter.SalesListAdapter;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

public class InventoryRecordFragment extends XListviewFragment {
	private FragmentActivity mContext;

	private IIventoryBiz inventoryBizImpl;

	private SalesListAdapter adapter;
	private RefreshContactReceiver refreshReceiver;
	private ICacheBiz iCacheBiz;
	/**
	 * Cached forms read from local storage, each marked hasUploadForm "false"; they go ahead of
	 * server records in the merged list.
	 */
	private List<SalesDto> taskCacheLists = new ArrayList<SalesDto>();
	/**
	 * Holds only the latest page from the server; getData replaces its contents on each non-empty
	 * reply.
	 */
	private List<SalesDto> taskLists = new ArrayList<SalesDto>();
	/**
	 * The list bound to the adapter; it is cleared and refilled in place, so notifyDataSetChanged
	 * sees the new contents.
	 */
	private List<SalesDto> taskListAll = new ArrayList<SalesDto>();
	/**
	 * Set to 1 while a cache or server load runs and reset to 0 when the handler gets any message;
	 * listeners refuse new work while it is 1.
	 */
	private int sign = 0;
	private int max = 10;
	private int mType = 0;
	/**
	 * Empty-state hint used by showNullTip when the merged list is empty: 0 after a non-empty
	 * reply, 1 after an empty one, 4 after a CommonException.
	 */
	private int network_data = 0;
	private FormCache currentFCache;
	private LoadingDialog loadingDialog;
	/**
	 * Upload request rebuilt by getCacheDetail and handed to the upload service on code 10005.
	 */
	private FileItemList parameter = new FileItemList();
	private VisitRecordFilterDto mVrFilterDto = new VisitRecordFilterDto();
	private XListVisibilityBottom xlBottom;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		mContext = (FragmentActivity) activity;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	@Override
	protected void onFragmentCreate(View view) {
		inventoryBizImpl = new InventoryBizImpl();
		iCacheBiz = new CacheBizImpl();

		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");

		setTextClickTip("暂无库存记录");
		initReceiver();
		setListener();
		// The cache result (10000 with arg2 10001) triggers the first server fetch.
		getCacheRecord(10001);
	}

	@Override
	public void threadInitData() {
		// Drops the previous server page so the first page starts from scratch; hint state 0 shows
		// the loading view.
		sign = 1;
		taskLists.clear();
		setHintDisplay(0);
		getData(10001);
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		taskLists.clear();
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		// taskLists is kept, so getData can use its last record's id as the paging cursor.
		getData(10002);
	}

	/**
	 * Bound to the looper of the thread that constructs the fragment. arg1 selects the action:
	 * 10000 cache loaded, 10001 first page, 10002 next page, 10003 refresh, 10004 item action from
	 * the adapter, 10005 upload data ready.
	 */
	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// Clearing the busy flag here reopens refresh, paging and taps after any message,
			// success or failure.
			sign = 0;

			List<SalesDto> temporaryList = new ArrayList<SalesDto>();

			// 删除 适配器中 表单数据，根据 是否上传 来判断是否需要删除。
			for (int i = 0; i < taskLists.size(); i++) {
				// Uses SalesDto equality; only the first server entry also found in the cache list
				// is taken out of the page and put in its equal's place in the cache list, marked
				// not uploaded, so the entry shows once.
				if (taskCacheLists.contains(taskLists.get(i))) {
					SalesDto photoDto = taskLists.remove(i);
					int index = taskCacheLists.indexOf(photoDto);
					taskCacheLists.remove(photoDto);
					photoDto.setHasUploadForm("false");
					taskCacheLists.add(index, photoDto);
					break;
				}
			}

			// 适配器 合并
			temporaryList.addAll(taskCacheLists);
			temporaryList.addAll(taskLists);
			switch (msg.arg1) {
			case 10000:
				// Cache reload done: run the server fetch that arg2 names. The return skips
				// showNullTip, so the empty hint waits for the server reply; arg2 0, left by a
				// failed cache read, starts no fetch.
				if (msg.arg2 == 10001) {
					threadInitData();
				} else if (msg.arg2 == 10003) {
					threadRefresh();
				}

				return;
			case 10001:
				setHintDisplay(2);
				taskListAll.clear();
				taskListAll.addAll(temporaryList);
				adapter = new SalesListAdapter(mContext, taskListAll, handler,
						"2");
				xlistview.setAdapter(adapter);
				break;
			case 10002:
				if (msg.what == 1000) {
					// Only the new page is appended, not temporaryList, so cached forms are not
					// added twice. Any what other than 1000, including 1001 for an empty page,
					// goes to the common error handler.
					taskListAll.addAll(taskLists);
					if (adapter == null) {
						adapter = new SalesListAdapter(mContext, taskListAll,
								handler, "2");
						xlistview.setAdapter(adapter);
					} else {
						adapter.notifyDataSetChanged();
					}

				} else {
					CommonUtils.dealCommonException(getActivity(), msg, true);
				}
				xlistview.stopLoadMore();
				break;
			case 10003:
				taskListAll.clear();
				taskListAll.addAll(temporaryList);
				if (adapter == null) {
					adapter = new SalesListAdapter(mContext, taskListAll,
							handler, "2");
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
				// arg2 indexes taskListAll directly; saleNo, the cache id for cached forms, picks
				// the cache record.
				SalesDto dto = taskListAll.get(msg.arg2);
				getCacheDetail(dto.getSaleNo());
				break;
			case 10005:
				// The service starts only when the cache record was found.
				if (msg.what == 1000) {
					Intent intent = new Intent(mContext,
							QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", parameter);
					mContext.startService(intent);
				}
			default:
				break;
			}
			// Reached for every code except 10000.
			showNullTip();
		}
	};

	public void setListener() {

		// Hides the host's bottom view while the user drags the list and shows it when scrolling
		// stops; a fling leaves it as it is.
		xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				// 滚动停止状态
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:
					if (xlBottom != null)
						xlBottom.visibilityBottom(View.VISIBLE);
					break;
				// 滚动进行状态 触摸滚动状态
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:
					if (xlBottom != null)
						xlBottom.visibilityBottom(View.GONE);
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem,
					int visibleItemCount, int totalItemCount) {

			}
		});

		xlistview
				.setXListViewListener(new XListView.IXListViewListener() {
					@Override
					public void onRefresh() {
						// While a load runs the request is declined and the header is closed at
						// once.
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
			public void onItemClick(AdapterView<?> arg0, View arg1, int arg2,
					long arg3) {
				// 0是 header 要减1
				if (arg2 != 0) {
					if (sign == 0) {
						SalesDto fcDto = taskListAll.get(arg2 - 1);
						// Cached forms carry "false" until uploaded and cannot open details;
						// others open the detail screen with saleNo as the id.
						if (fcDto.getHasUploadForm() != null
								&& fcDto.getHasUploadForm().equals("false")) {
							ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
						} else {
							Intent intent = new Intent(mContext,
									InventoryDetailActivity.class);
							intent.putExtra("id", fcDto.getSaleNo());
							mContext.startActivity(intent);
						}
					} else {
						ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					}

				}
			}

		});

	}

	private void getData(final int msg_arg1) {
		// The session id is copied into the shared static field before the request runs.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();

				msg.arg1 = msg_arg1;

				try {

					SalesListDto pld;
					String lastId = "";
					// For load-more, lastId is the recordId of the last record of the previous
					// page; it is empty for the first page and for refresh. Up to max (10) records
					// are requested each time.
					if (msg_arg1 == 10002
							&& taskLists.size() > 0) {
						lastId = taskLists.get(taskLists.size() - 1)
								.getRecordId();
					}
					pld = inventoryBizImpl.getInventoryRecords(max, lastId,
							mVrFilterDto, mType + "");
					List<SalesDto> notices = pld.uploadGroup;

					if (notices != null && notices.size() > 0) {
						// An empty reply leaves taskLists untouched, which is empty after init or
						// refresh.
						taskLists.clear();
						taskLists.addAll(notices);
						msg.what = 1000;
						network_data = 0;
					} else {
						msg.what = 1001;
						network_data = 1;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} catch (Exception e) {
					e.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	private void showNullTip() {
		boolean hasData = (taskListAll != null && taskListAll.size() != 0);
		if (hasData) {
			setHintDisplay(2);
		} else {
			// The retry button after an error, or the top area otherwise, restarts the full
			// cache-then-server load.
			setHintDisplay(network_data);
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
		}
	}

	public void setKeyword(int type, VisitRecordFilterDto vrFilterDto) {
		// Cached forms are cleared and threadInitData fetches only from the server, so they stay
		// out of the list until getCacheRecord runs again.
		mType = type;
		mVrFilterDto = vrFilterDto;
		taskCacheLists.clear();

		threadInitData();
	}

	public int getType(int type) {
		// Returns the current type filter; the argument is not used.
		return mType;
	}

	public void setXListVisibilityBottom(
			XListVisibilityBottom mxlistBottom) {
		xlBottom = mxlistBottom;
	}

	/**
	 * Callback the host supplies to show or hide a bottom view as the list scrolls.
	 */
	public interface XListVisibilityBottom {
		void visibilityBottom(int visibility);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters from the same activity it was registered on, then clears the field.
		if (refreshReceiver != null) {
			mContext.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.uploadfile");
		mContext.registerReceiver(refreshReceiver, filter);
	}

	/**
	 * Acts only on broadcasts for resourcesId "36", the module whose forms getCacheRecord reads.
	 * With flush true it only redraws the current list; otherwise it reloads the cache and,
	 * through code 10000, the first server page.
	 */
	public class RefreshContactReceiver extends BroadcastReceiver {
		public RefreshContactReceiver() {
			super();
		}

		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals("cn.mellerex.uploadfile")) {
				String resourcesId = intent.getStringExtra("resourcesId");
				if (resourcesId != null && !resourcesId.equals("")) {
					if (resourcesId.equals("36")) {
						boolean isDelete = intent.getBooleanExtra("flush",
								false);
						if (isDelete) {
							if (adapter == null) {
								adapter = new SalesListAdapter(mContext,
										taskListAll, handler, "2");
								xlistview.setAdapter(adapter);
							} else {
								adapter.notifyDataSetChanged();
							}
						} else {
							getCacheRecord(10001);
						}
					}
				}
			}
		}
	}

	private void getCacheRecord(final int msg_arg2) {
		// The busy flag is set on the calling thread before the worker starts; the loading hint is
		// shown only for an initial load.
		sign = 1;
		if(msg_arg2 ==10001){
			setHintDisplay(0);
		}
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// 10000 marks a cache result; arg2, set only on success, names the server fetch to
				// run next.
				msg.arg1 = 10000;
				try {
					// 获取缓存的表单记录
					taskCacheLists.clear();
					List<FormCache> fCaches = iCacheBiz
							.getModularFormCacheList("36", mContext);
					if (fCaches != null && fCaches.size() != 0) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);
							SalesDto photoDto = new SalesDto();
							photoDto = JsonUtils.getObjectFromJson(formCache
									.getFormData(), SalesDto.class);

							// saleNo takes the cache id, which later finds this entry in
							// getCacheDetail.
							photoDto.setSaleNo(formCache.getCacheId());
							SimpleDateFormat sdf1 = new SimpleDateFormat(
									"yyyy-MM-dd");
							try {
								sdf1.format(sdf1.parse(formCache
										.getUpdateTime()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							photoDto.setHasUploadForm("false");
							taskCacheLists.add(photoDto);
						}
					}
					msg.what = 1000;
					msg.arg2 = msg_arg2;
				} catch (CommonException e1) {
					e1.printStackTrace();
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Builds the upload request for one cached form on a worker thread and posts 10005; what is
	 * 1000 only when the cache record exists.
	 */
	private void getCacheDetail(final String resourcesId) {

		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10005;

				try {
					currentFCache = iCacheBiz.getFormCacheByCacheId(resourcesId,
							mContext);

					if (currentFCache != null) {
						parameter = new FileItemList();
						List<String> fileDrrList = new ArrayList<String>();
						if (currentFCache.isHasFiles()) {
							Set<FileItemInfo> fiInfos = new HashSet<FileItemInfo>();
							List<FileCache> fileCaches = iCacheBiz
									.getFileCacheListByCacheId(resourcesId,
											mContext);
							if (fileCaches != null && fileCaches.size() != 0) {
								for (int i = 0; i < fileCaches.size(); i++) {
									FileCache fileCache = fileCaches.get(i);

									// 上传过or没上传过。
									if (!(fileCache.isHasUploadFile() && fileCache
											.isReturn())) {
										// 上传没完成or上传没开始的记录
										if (!fileCache.isUploading()) {
											// 更改为上传中
											fileCache.setUploading(true);
											iCacheBiz
													.saveFileCache(fileCache,
															mContext);

											FileItemInfo fi = new FileItemInfo();
											fi.setFileName(fileCache
													.getFileName());
											fi.setFilePath(fileCache
													.getFileUrl());
											fi.setUploadFile(fileCache
													.isHasUploadFile());
											fi.setReturn(fileCache.isReturn());

											// 记录FileItamInfo
											fiInfos.add(fi);
											fileDrrList.add(fileCache
													.getFileUrl());
										}
									}

									// Any non-empty ticket is copied; when several files have one,
									// the last wins.
									if (fileCache.getTicket() != null
											&& !fileCache.getTicket().equals(
													"")) {
										parameter.setUrlFileString(fileCache
												.getTicket());
									}
								}
								// Set whenever file records were found, even if none needed
								// uploading, in which case ticketFile is an empty set.
								parameter.setRecordId(currentFCache.getCacheId());
								parameter.setTicketFile(fiInfos);
							}
						}

						// parameter is a single field, replaced for each record. Fields not set in
						// this call, such as recordId and ticketFile when the form has no files,
						// stay unset.
						parameter.setFileLists(fileDrrList);
						parameter.setFormdata(JsonUtils
								.getMapFromJson(currentFCache.getFormData()));
						parameter.setCacheId(currentFCache.getCacheId());
						parameter.setResourcesId(currentFCache.getModelId());
						parameter.setModular(currentFCache.getModelName());
						parameter.setCodeTable(currentFCache.getCodeTable());
						// 1000 makes the handler start the upload service; 1 means no cache record
						// or a cache error.
						msg.what = 1000;
					} else {
						msg.what = 1;
					}
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = 1;
				} catch (Exception e) {
					// Other exceptions leave what at 0, so no upload starts.
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}).start();
	}
}
