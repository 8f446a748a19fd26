/*
 * Shows sales records in a pull-to-refresh list, with form records cached on the device placed
 * ahead of pages fetched from the server, and lets a cached record be queued for upload. Each load
 * runs on a new thread and posts a Message whose arg1 names the request: 10000 cache load, 10001
 * initial, 10002 load more, 10003 refresh, 10005 upload ready. The handler merges the lists and
 * updates the view. A cache load comes first; its 10000 message stores the cached records and then
 * starts the server fetch that arg2 asks for. The sign field blocks refresh, load more and item
 * taps while a request is in flight.
 */
package cn.mellerex.waiqin.android.modularsalesreport.activity;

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
import cn.mellerex.waiqin.android.modularsalesreport.adapter.SalesListAdapter;
import cn.mellerex.waiqin.android.modularsalesreport.biz.ISalesBiz;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesDto;
import cn.mellerex.waiqin.android.modularsalesreport.dto.SalesListDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

/**
 * Keeps three lists: cached records, the latest server page, and taskListAll, the merged list the
 * adapter shows.
 */
public class SalesRecordFragment extends XListviewFragment{
	private ISalesBiz iSalesBizImpl;

	private FragmentActivity mContext;
	private ICacheBiz iCacheBiz;
	private LoadingDialog loadingDialog;

	private FormCache currentFCache;
	private RefreshContactReceiver refreshReceiver;
	/**
	 * Records rebuilt from the local form cache; each is flagged as not uploaded and shown before
	 * server records.
	 */
	private List<SalesDto> taskCacheLists= new ArrayList<SalesDto>();
	/**
	 * Holds only the most recent server page, because getData replaces it on a non-empty response;
	 * its last record id is the cursor for load more.
	 */
	private List<SalesDto> taskLists= new ArrayList<SalesDto>();
	/**
	 * The list handed to the adapter; a click position minus the header row indexes into it.
	 */
	private List<SalesDto> taskListAll= new ArrayList<SalesDto>();

	private SalesListAdapter adapter;
	
	private int sign = 0; // 类网络请求标识，0：空闲；1：正忙
	private int max = 10;
	private int mType=0;
	/**
	 * State for the empty-list hint, read by showNullTip: 0 after a non-empty fetch, 1 after an
	 * empty one, 4 after a CommonException.
	 */
	private int network_data = 0;
	/**
	 * Upload request built by getCacheDetail and handed to the upload service when the 10005
	 * message arrives.
	 */
	private FileItemList parameter = new FileItemList();// 待上传数据

	private VisitRecordFilterDto mVrFilterDto = new VisitRecordFilterDto();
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
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		return super.onCreateView(inflater, container, savedInstanceState);
	}

	/**
	 * Setup runs in this order: collaborators, loading dialog, receiver, list listeners, then the
	 * cache load whose message starts the first server fetch.
	 */
	@Override
	protected void onFragmentCreate(View view) {
		iSalesBizImpl = new SalesBizImpl();
		iCacheBiz = new CacheBizImpl();
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		setTextClickTip("暂无销量记录");
		initReceiver();
		setListener();
		getCacheRecord(10001);
	}

	/**
	 * Clears the old server page so the merge cannot reuse it, marks the fragment busy, shows the
	 * loading hint and fetches the first page.
	 */
	@Override
	public void threadInitData() {
		sign = 1;
		taskLists.clear();
		setHintDisplay(0);
		getData(10001);
	}

	/**
	 * Like threadInitData but keeps the current hint; the 10003 message stops the pull-to-refresh
	 * header.
	 */
	@Override
	public void threadRefresh() {
		sign = 1;
		taskLists.clear();
		getData(10003);
	}

	/**
	 * Keeps taskLists so getData can take its last record id as the cursor for the next page.
	 */
	@Override
	public void threadLoadMore() {
		sign = 1;
		getData(10002);
	}

	// 设置监听事件
	public void setListener() {
		// Shows the host's bottom view when scrolling stops and hides it during a touch scroll;
		// nothing happens until setXListVisibilityBottom supplies the callback.
		xlistview.setOnScrollListener(new AbsListView.OnScrollListener() {
			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {
				switch (scrollState) {
				case AbsListView.OnScrollListener.SCROLL_STATE_IDLE:// 滑动停止
					if (xlBottom != null)
						xlBottom.visibilityBottom(View.VISIBLE);
					break;
				case AbsListView.OnScrollListener.SCROLL_STATE_TOUCH_SCROLL:// 正在滑动
					if (xlBottom != null)
						xlBottom.visibilityBottom(View.GONE);
					break;
				default:
					break;
				}
			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {

			}

		});
		// 为list加载上拉下拉事件
		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// 正在连接网络
				if (sign == 0) {
					threadRefresh();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
				// 正在连接网络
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
				if (position == 0) { // 跳过headview

				} else {

					// 正在连接网络
					if (sign == 0) {
						
						// Position 0 is the header, so position 1 maps to taskListAll index 0.
						SalesDto fcDto = taskListAll.get(position - 1);
						// Cached records carry hasUploadForm "false" and only show a toast; other
						// records open the detail screen with their sale number as id.
						if (fcDto.getHasUploadForm()!=null&&fcDto.getHasUploadForm().equals("false")) {
							ToastUtils.showMsgShort(mContext, "未上传，暂不能查看详情");
						} else {
							Intent intent = new Intent(mContext,SalesDetailActivity.class);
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

	/**
	 * Fetches one page with the current type and filter on a new thread and posts a message tagged
	 * with the request code, even when the call fails.
	 */
	private void getData(final int arg1) {
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = arg1;
				try {
					String lastId = "";
					// Only load more sends a cursor; init and refresh send an empty lastId. After
					// a first page of 10 records, the next request passes the tenth record's id.
					if (arg1 == 10002 && taskLists.size() > 0) {
						lastId =taskLists.get(taskLists.size() - 1).getRecordId();
					}
					SalesListDto pld = iSalesBizImpl.getSalesRecords(max,lastId,mVrFilterDto,(mType+""));
					List<SalesDto> notices = pld.uploadGroup;
					// An empty page leaves taskLists untouched and reports 1001.
					if (notices != null && notices.size() > 0) {
						taskLists.clear();
						taskLists.addAll(notices);
						msg.what = 1000;
						network_data = 0;
					} else {
						msg.what = 1001;
						network_data = 1;

					}
				} catch (CommonException e) {
					// The status becomes msg.what and the exception travels in obj for
					// CommonUtils.dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				} catch (Exception e) {
					// Other exceptions leave what at 0 and network_data unchanged, so the handler
					// treats the result as failed.
					e.printStackTrace();
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Runs for each worker result; it resets sign first, so a failed request does not leave the
	 * list locked.
	 */
	private Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			sign = 0;
			if (msg.arg1 == 10000 && msg.obj != null) {
				taskCacheLists.clear();
				taskCacheLists.addAll((List<SalesDto>) msg.obj);
			}
			List<SalesDto> temporaryList=new ArrayList<SalesDto>();
			// Moves a server record equal to a cached one into the cache list at the cached
			// position, flagged not uploaded, and stops after the first match. Cache [A, B] and
			// page [B', C], with B' equal to B, give cache [A, B'] and page [C], merged as [A, B',
			// C].
			for (int i = 0; i < taskLists.size(); i++) {
				if (taskCacheLists.contains(taskLists.get(i))) {
					SalesDto dcDto =taskLists.remove(i);
					int j = taskCacheLists.indexOf(dcDto);
					taskCacheLists.remove(dcDto);
					dcDto.setHasUploadForm("false");
					taskCacheLists.add(j, dcDto);
					break;
				}
			}
			temporaryList.addAll(taskCacheLists);
			temporaryList.addAll(taskLists);
			switch (msg.arg1) {
			// A cache load only chains the fetch that arg2 names and returns before showNullTip. A
			// failed cache load leaves arg2 at 0, so no fetch follows.
			case 10000:
				if (msg.arg2 == 10001) {
					threadInitData();
				}else if (msg.arg2 == 10003) {
					threadRefresh();
				}
				return;
			case 10001:

				// The initial load builds a new adapter over taskListAll each time.
				setHintDisplay(2);
				// 初始化引导
				taskListAll.clear();
				taskListAll.addAll(temporaryList);
				adapter = new SalesListAdapter(mContext, taskListAll, handler,"1");
				xlistview.setAdapter(adapter);

				break;
			// Refresh replaces the whole merged list and creates an adapter only if none exists
			// yet.
			case 10003:
				// 需要判断是否有引导
				taskListAll.clear();
				taskListAll.addAll(temporaryList);
				if (adapter==null) {
					adapter = new SalesListAdapter(mContext, taskListAll,handler,"1");
					xlistview.setAdapter(adapter);
				}else {
					adapter.notifyDataSetChanged();
				}
				if (msg.what == 1000) {
					// 刷新成功
					xlistview.stopRefresh(true);
				} else {
					// 刷新失败
					xlistview.stopRefresh(false);
				}
				break;
			case 10002:
				// Any other result, including an empty page (1001) or an unexpected exception (0),
				// goes to CommonUtils.dealCommonException; the footer is stopped either way.
				if (msg.what == 1000) {
					// Load-more appends only the new server page; cached records are already listed.
					taskListAll.addAll(taskLists);
					if (adapter==null) {
						adapter = new SalesListAdapter(mContext, taskListAll,handler,"1");
						xlistview.setAdapter(adapter);
					}else {
						adapter.notifyDataSetChanged();
					}
				} else {

					// 处理异常
					CommonUtils.dealCommonException(getActivity(), msg, true);
				}
				xlistview.stopLoadMore();
				break;

			case 10004: // 上传所选缓存记录

				// arg2 is a position in taskListAll, and its saleNo holds the cache id set in
				// getCacheRecord, which getCacheDetail uses as the lookup key.
				SalesDto photoDto = taskListAll.get(msg.arg2);
				getCacheDetail(photoDto.getSaleNo());
				break;
			// 上传缓存内容
			case 10005:
				// Only a fully built request (what 1000) starts the upload service; a missing
				// cache or an error yields 1 or 0 and nothing is sent.
				if (msg.what==1000) {
					Intent intent = new Intent(mContext,QiLiuHttpUploadFileService.class);
					intent.putExtra("parcel", parameter);
					mContext.startService(intent);
				}
				break;
			default:
				break;
			}

			showNullTip();
		}

	};

	/**
	 * With an empty list the hint follows network_data. After a CommonException (4) the retry
	 * button reloads the cache; otherwise a tap on the top area does. Both restart from the cache
	 * load, which then fetches the first page.
	 */
	private void showNullTip() {
		if (!(taskListAll!=null&&taskListAll.size()!=0)) {
			setHintDisplay(network_data);
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getCacheRecord(10001);
					}
				});
			}else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					public void onClick(View v) {
						getCacheRecord(10001);
					}
				});
			}
			
		} else {
			setHintDisplay(2);
		}
	}

	/**
	 * Reloads from the server with the new type and filter; because the cache list is cleared,
	 * cached records stay out of the list until the next cache load.
	 */
	public void setKeyword(int type, VisitRecordFilterDto vrFilterDto) {
		this.mType = type;
		this.mVrFilterDto = vrFilterDto;
		taskCacheLists.clear();
		threadInitData();
	}

	/**
	 * Returns the type last set by setKeyword.
	 */
	public int getType(int type) {
		return this.mType;
	}

	private XListVisibilityBottom xlBottom;

	public interface XListVisibilityBottom {
		public void visibilityBottom(int visibility);
	}

	public void setXListVisibilityBottom(XListVisibilityBottom mxlistBottom) {
		xlBottom = mxlistBottom;
	}
	
	@Override
	public void onDestroy() {
		super.onDestroy();
		// Clearing the field after unregistering stops a later call from unregistering the same
		// receiver again.
		if (refreshReceiver!=null) {
			mContext.unregisterReceiver(refreshReceiver);    
			refreshReceiver=null;
		}
	}
	private void initReceiver() {    
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();    
		filter.addAction("cn.mellerex.uploadfile");
		mContext.registerReceiver(refreshReceiver, filter);
	}     
	/**
	 * Reacts to upload broadcasts for resource "35", the same id used for the cache query.
	 */
	public class RefreshContactReceiver extends BroadcastReceiver {


		@Override
		public void onReceive(Context context, Intent intent) {
			if(intent.getAction().equals("cn.mellerex.uploadfile")){  
				String resourcesId = intent.getStringExtra("resourcesId");
				if (resourcesId!=null&&!resourcesId.equals("")&&resourcesId.equals("35")) {
					boolean flush =intent.getBooleanExtra("flush", false);
					// When flush is true it only redraws the current list; otherwise it reloads
					// the cache, which then runs a full initial fetch.
					if (flush) {
						if (adapter==null) {
							adapter = new SalesListAdapter(mContext, taskListAll,handler,"1");
							xlistview.setAdapter(adapter);
						}else {
							adapter.notifyDataSetChanged();
						}
						
					}else {
						getCacheRecord(10001);
					}
				}else {
					return;
				}
			}else {
				return;
			}
		}
	}
	/**
	 * Rebuilds the cached records on a new thread and posts a 10000 message whose arg2 names the
	 * fetch to chain afterward; 10001 also shows the loading hint.
	 */
	private void getCacheRecord(final int arg2) {
		sign = 1;
		if (arg2==10001) {
			setHintDisplay(0);
		}
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10000;
				List<SalesDto> cacheList = new ArrayList<SalesDto>();
				msg.obj = cacheList;
				try {
					// The list is filled on this thread and handed to handleMessage, which
					// replaces taskCacheLists on the main thread.
					List<FormCache> fCaches = iCacheBiz
							.getModularFormCacheList("35", mContext);
					if (fCaches != null && fCaches.size() != 0) {
						for (int i = 0; i < fCaches.size(); i++) {
							FormCache formCache = fCaches.get(i);

							SalesDto photoDto= new SalesDto();
							photoDto = JsonUtils.getObjectFromJson(formCache.getFormData(), SalesDto.class);
							// The cache id becomes saleNo, which the 10004 path reads back as the
							// cache key.
							photoDto.setSaleNo(formCache.getCacheId());
							SimpleDateFormat sdf1 = new SimpleDateFormat("yyyy-MM-dd");
							try {
								sdf1.format(sdf1.parse(formCache.getUpdateTime()));
							} catch (Exception e) {
								e.printStackTrace();
							}
							// Marks the record so an item click shows the not-uploaded toast and
							// does not open details.
							photoDto.setHasUploadForm("false");

							cacheList.add(photoDto);
						}
					}
					// These are set only after the loop finishes. On a CommonException the message
					// still goes out with arg2 at 0, so the handler stores what was built but
					// starts no fetch.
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
	 * Builds the upload request for one cached form on a new thread and posts 10005: what is 1000
	 * on success, or 1 when the cache is missing or the cache layer throws.
	 */
	@SuppressWarnings("unchecked")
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

							if (fileCaches != null && fileCaches.size() != 0) {

								for (int i = 0; i < fileCaches.size(); i++) {
									// 获取需要更新的ticket
									
										FileCache fileCache = fileCaches.get(i);
										// A file is queued if it is not uploaded or has no return
										// yet, and only if no upload is running. It is marked
										// uploading and saved first, so a second request skips it.
										if (!fileCache.isHasUploadFile()
												|| !fileCache.isReturn()) {

											if (!fileCache.isUploading()) {
												// 正在上传
												fileCache.setUploading(true);
												iCacheBiz.saveFileCache(fileCache,
														mContext);

												FileItemInfo fi = new FileItemInfo();
												fi.setFileName(fileCache
														.getFileName());
												fi.setFilePath(fileCache.getFileUrl());
												fi.setUploadFile(fileCache
														.isHasUploadFile());
												fi.setReturn(fileCache.isReturn());
												fiInfos.add(fi);
												fileDrrList.add(fileCache.getFileUrl());
											
											}
										}
										// Checked for every file cache, so the last non-empty
										// ticket is the one kept.
										if(fileCache.getTicket()!=null&&!fileCache.getTicket().equals("")){
											parameter.setUrlFileString(fileCache.getTicket());
										}
	
								}
								parameter.setRecordId(currentFCache.getCacheId());
								parameter.setTicketFile(fiInfos);
							}
							
						} 
						// parameter is created afresh for each upload. Record id and ticket files
						// are only set when the cache has files.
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
}
