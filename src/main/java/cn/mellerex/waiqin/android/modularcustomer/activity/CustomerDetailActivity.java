/*
 * Shows one customer's detail in a pull-to-refresh list. Row 0 carries the customer header (name,
 * address, photo, location, contacts and linked subordinates), and each row shows one visit
 * record. A load runs on a worker thread through ICustomerBiz.getCustomerDetail, fills dataLists
 * and posts a Message. The message's arg1 names the request (10001 initial, 10002 load more, 10003
 * refresh) and its what is 1000 on success; the Handler then copies dataLists into dataListAll,
 * which the adapter renders, and clears the sign busy flag. Header taps go through the same
 * Handler with arg1 1 to 4 and open other screens, whose results come back through
 * onActivityResult and either edit row 0 in place or reload. Once anything was changed, leaving
 * the screen returns result code 16 to the caller.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.TextUtils;
import android.text.style.TextAppearanceSpan;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcustomer.biz.ICustomerBiz;
import cn.mellerex.waiqin.android.modularcustomer.biz.impl.CustomerBizImpl;
import cn.mellerex.waiqin.android.modularcustomer.dto.ContentsDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerVisitDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.MonitorsDto;
import cn.mellerex.waiqin.android.modularvisit.activity.AddTemporaryPlanActivity;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * Depends on XListViewActivity for xlistview, the handler field, the hint views btn_again_load and
 * linearTop, and the bottom layout slot, none of which are declared here.
 */
public class CustomerDetailActivity extends XListViewActivity {

	public static final String LOG_TAG = CustomerDetailActivity.class.getSimpleName();

	private Context mContext;

	/**
	 * Replaced in init by the login setting; this literal remains only when that setting is empty.
	 */
	private String action_type = "拜访";

	/**
	 * Taken from the login setting with this default as fallback; it is prefixed to the title, the
	 * bottom button text, the empty-data toast and the row catalog header.
	 */
	private String name_type = "客户";

	/**
	 * Read from the launching intent's extras. When it is empty, each load ends with what 1001 and
	 * an empty list instead of a server call.
	 */
	private String customerId = "";

	private LoadingDialog loadingDialog;

	private LinearLayout commitBtn;

	private ICustomerBiz iCustomerBiz;

	private CustomerInfoDetAdapter adapter;

	/**
	 * Only the value "0" blocks the subordinate picker; null or any other value lets it open.
	 */
	private String cusEditEnable;// 是否有编辑权限

	/**
	 * 是否有修改
	 */
	private boolean isModify = false;

	/**
	 * Handed back with setResult on back navigation once isModify is set. It is also the code the
	 * detail screen must return for RECODE_DETAIL to trigger a reload.
	 */
	public final int ADD_CUSTOMER_RESULTCODE = 16;

	/**
	 * 客户信息
	 */
	private List<CustomersDto> dataLists = new ArrayList<CustomersDto>();
	/**
	 * The adapter's backing list, changed only on the main thread (Handler and onActivityResult).
	 * dataLists is the worker thread's buffer, copied in by the Handler, so the list the adapter
	 * reads is not written by the worker thread.
	 */
	private List<CustomersDto> dataListAll = new ArrayList<CustomersDto>();

	/**
	 * 客户列表
	 */
	private List<CustomersDto> selectedCustomers = new ArrayList<CustomersDto>();

	/**
	 * 联系人列表
	 */
	private List<ContactUserDto> contactList = new ArrayList<ContactUserDto>();

	/**
	 * Handler arg1 codes for header taps. They share the Handler with load results, which use
	 * 10001 to 10003, so these values must stay distinct from those. They are separate from the
	 * RECODE_ request codes, which travel through onActivityResult.
	 */
	private final int HANDLER_DETAIL = 1;// 查看详情

	private final int HANDLER_LOCATION = 2;// 地址修改

	private final int HANDLER_CONTACT = 3;// 联系人列表

	private final int HANDLER_MONITOR = 4;// 关联下属

	/**
	 * 查看详情，单个客户详情
	 */
	private final int RECODE_DETAIL = 1;

	/**
	 * 地址修改
	 */
	private final int RECODE_LOCATION = 2;

	/**
	 * 联系人列表
	 */
	private final int RECODE_CONTACT = 3;

	/**
	 * 创建临时拜访计划
	 */
	private final int RECODE_ADD_TEMPPLAN = 4;

	/**
	 * 关联下属
	 */
	private final int RECODE_MONITOR = 5;

	/**
	 * Paging state read by threadLoadMore. getData sets totalPn to 1 after each lookup of a
	 * non-empty id, and it is 0 before that.
	 */
	private int currentPage = 1;
	private int totalPn;

	/**
	 * 防止多次点击问题
	 */
	private int sign = 0;

	/**
	 * Read from the intent extra, default true. When false, the bottom button is hidden, load-more
	 * is disabled, the header arrow icons turn invisible, the location and subordinate taps do
	 * nothing and no row fills its visit section.
	 */
	private boolean enable = true;

	/**
	 * Consulted only when enable is true; false then hides the bottom button.
	 */
	private boolean show_tv_qbyd = true;

	/**
	 * 无数据时的提示状态，4 为网络异常
	 */
	private int network_data = 0;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// init must run before setListener because commitBtn is created in init; registering its
		// listener first would dereference null.
		injectView();
		init();
		setListener();
	}

	@Override
	public void init() {
		mContext = this;
		cusEditEnable = LoginInfo.getCusEditEnable(getApplicationContext());
		Bundle cusMainBundle = this.getIntent().getExtras();
		if (cusMainBundle != null) {
			customerId = cusMainBundle.getString("customerId");
		}
		// Both flags default to true when the caller passes nothing.
		enable = getIntent().getBooleanExtra("enable", true);
		show_tv_qbyd = getIntent().getBooleanExtra("show_tv_qbyd", true);
		// An empty id only raises a toast here. The load still starts and reports what 1001, which
		// empties the list.
		if (TextUtils.isEmpty(customerId)) {
			ToastUtils.showMsgShort(mContext, "客户标识为空！");
		}
		DebugPrintUtils.getInstance().printOut(LOG_TAG, "customerId=" + (customerId != null ? customerId : ""));
		action_type = LoginInfo.getCusAction(getApplicationContext());
		if (StringUtils.isEmpty(action_type)) {
			action_type = "拜访";
		}
		name_type = LoginInfo.getCusObject(getApplicationContext());
		if (StringUtils.isEmpty(name_type)) {
			name_type = "客户";
		}

		// The title is the configured object noun followed by the fixed suffix.
		setTitle(name_type + "信息");

		LayoutInflater inflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);

		View bottomView = inflater.inflate(cn.mellerex.appworkassist.R.layout.common_bottom_textview, null);

		commitBtn = (LinearLayout) bottomView.findViewById(cn.mellerex.appworkassist.R.id.ly_bottom_textView);
		TextView test = (TextView) bottomView.findViewById(cn.mellerex.appworkassist.R.id.btn_commit_fullscreen);

		test.setText("添加" + name_type + "动态");
		// 在TextView的左侧加上图标
		Drawable d = getResources().getDrawable(cn.mellerex.appworkassist.R.drawable.add);
		// setCompoundDrawables draws nothing unless bounds are set, so the icon gets its intrinsic
		// minimum size first.
		d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
		test.setCompoundDrawables(d, null, null, null);

		setBottomLayout(bottomView);
		
		// On the enabled path visibility is set twice, and the inner show_tv_qbyd test decides the
		// final state.
		if(enable){//是否能点击
			setVisibilityBottomLayout(View.VISIBLE);
			if(show_tv_qbyd){
				setVisibilityBottomLayout(View.VISIBLE);
			}else{
				setVisibilityBottomLayout(View.GONE);
			}
		}else{
			setVisibilityBottomLayout(View.GONE);
			// With enable false, pulling up cannot start threadLoadMore.
			xlistview.setPullLoadEnable(false);
		}
		

		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在获取信息...");
		iCustomerBiz = new CustomerBizImpl();
		// The Handler must exist before threadInitData, because the worker thread it starts posts
		// its result to that Handler.
		initHandler();
		threadInitData();
	}

	@Override
	public void injectView() {
	}

	@Override
	public void setListener() {
		
		// 跳转到创建临时拜访计划界面
		commitBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View view) {

				// The plan screen gets a one-element list holding row 0. getData fills every row
				// with the same customer object, so index 0 represents the customer.
				if (dataListAll != null && dataListAll.size() > 0) {
					Intent intent = new Intent(mContext, AddTemporaryPlanActivity.class);
					selectedCustomers.clear();
					selectedCustomers.add(dataListAll.get(0));
					intent.putExtra("customerList", (Serializable) selectedCustomers);
					// Whatever the plan screen returns, RECODE_ADD_TEMPPLAN reloads the detail.
					startActivityForResult(intent, RECODE_ADD_TEMPPLAN);
				} else {
					ToastUtils.showMsgLong(mContext, "没有" + name_type + "信息，暂不能添加" + name_type
							+ "动态");
				}
			}
		});

		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// sign is 1 from the start of a load until the Handler receives its message. A
				// second refresh meanwhile is refused and its spinner stopped; load-more is
				// handled the same way below.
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

		ImageView imageBack = getImageBack();
		imageBack.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// Back by the title icon mirrors onKeyDown. The caller sees
				// ADD_CUSTOMER_RESULTCODE only if a child screen or an in-place edit set isModify.
				if (isModify) {
					CustomerDetailActivity.this.setResult(ADD_CUSTOMER_RESULTCODE);
					finish();
				} else {
					CustomerDetailActivity.this.finish();
				}
			}
		});
	}

	/**
	 * 初始化事务处理handler
	 */
	private void initHandler() {

		// Runs on the main thread and serves two kinds of messages. arg1 1 to 4 come from header
		// taps and open screens; 10001 to 10003 come from getData and update dataListAll.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				// Cleared for every message, header taps included, so any message ends the busy
				// state set by threadInitData, threadRefresh or threadLoadMore.
				sign = 0;
				Intent intent;
				switch (msg.arg1) {
				case HANDLER_DETAIL:// 查看详情
					CustomersDto customerObj = (CustomersDto) msg.obj;
					Intent detailIntent = new Intent(CustomerDetailActivity.this,AddCustomersDetailActivity.class);
					detailIntent.putExtra("FLAG", 0);
					detailIntent.putExtra("CUSTOMER", customerObj);
					detailIntent.putExtra("enable", enable);
					// FLAG 0, the tapped customer and the enable flag go to the detail screen. Its
					// result is handled under RECODE_DETAIL.
					startActivityForResult(detailIntent, RECODE_DETAIL);
					break;
				case HANDLER_LOCATION:// 地址修改
					if (enable) {
						// The location screen receives the whole dataListAll with
						// nearbyCustomerSign 2, and the address it returns is written into row 0.
						Intent locIntent = new Intent(CustomerDetailActivity.this,CopyOfNearbyCustomerActivity.class);
						locIntent.putExtra("nearbyCustomerSign", 2);
						locIntent.putExtra("CustomerLabel", (Serializable) dataListAll);
						startActivityForResult(locIntent, RECODE_LOCATION);
					}
					break;
				case HANDLER_CONTACT:// 联系人列表
					CustomersDto itemObj = (CustomersDto) msg.obj;
					intent = new Intent(CustomerDetailActivity.this,CustomerContactRecordActivity.class);
					intent.putExtra("customerId", itemObj.getCustomerId());
					intent.putExtra("enable", enable);
					
					// 主联系人排在第一个
					List<ContentsDto> contents = itemObj.getCustomerContacterList();
	
					if (contents != null && contents.size() > 0) {
						ContentsDto contentObj = null;
						for (int i = 0; i < contents.size(); i++) {
							ContentsDto dto = contents.get(i);
							if(dto.cusConnLevel==1){
								contentObj = dto;
								contents.remove(i);
								break ;
							}
						}
						
						if(contentObj!=null){
							contents.add(0, contentObj);
						}
						// The contacts extra is added only when there is at least one contact;
						// otherwise the screen gets just customerId and enable.
						intent.putExtra("customerContacterList", (Serializable) contents);
					}
					
					startActivityForResult(intent, RECODE_CONTACT);
					break;
				case HANDLER_MONITOR:// 关联下属
					if (enable) {
						// The picker opens only when the current-contact-user flag reads "true"
						// and cusEditEnable is not "0". Each refusal shows its own toast.
						if (LoginInfo.getCurrentContactUser(mContext)==null
								||!LoginInfo.getCurrentContactUser(mContext).equals("true")) {
							ToastUtils.showMsgShort(mContext, "没有可以查看的下属，请联系管理员");
						}else{

							if(cusEditEnable!=null && cusEditEnable.equals("0")) {
								ToastUtils.showMsgShort(mContext, "无编辑权限，请联系管理员");
							}else{
								Intent followIntent = new Intent();
								// Implicit intent resolved by action. It carries the current
								// selection in contactList, HANDLER_MONITOR as listType and
								// authority sign 2.
								followIntent.setAction("cn.mellerex.modularcontact");
								followIntent.putExtra("contactUserDtos", (Serializable) contactList);
								followIntent.putExtra("listType", HANDLER_MONITOR);
								followIntent.putExtra("contact_authority_sign", 2);
								// The shared static selection map in ContactConstant is emptied
								// before the picker starts.
								ContactConstant.contactMap.clear();
								startActivityForResult(followIntent, RECODE_MONITOR);
							}
						}
					}
					break;
				case 10001:
					// Initial load: 1000 replaces the whole list with the new rows, and the
					// adapter is created on the first result and only notified afterwards.
					if (msg.what == 1000) {
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new CustomerInfoDetAdapter(dataListAll,CustomerDetailActivity.this);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					// 1001 comes from an empty customerId. The list is emptied but an adapter is
					// still attached, so the list view stays bound.
					if (msg.what == 1001) {
						dataListAll.clear();
						if (adapter == null) {
							adapter = new CustomerInfoDetAdapter(dataListAll,CustomerDetailActivity.this);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}
					break;
				case 10002:
					// Load more appends rather than replaces. Failures go to
					// CommonUtils.dealCommonException with the CommonException carried in obj.
					if (msg.what == 1000) {
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new CustomerInfoDetAdapter(dataListAll,CustomerDetailActivity.this);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {
						CommonUtils.dealCommonException(CustomerDetailActivity.this, msg, true);
					}
					xlistview.stopLoadMore();
					break;

				case 10003:
					// Refresh replaces the list on success. stopRefresh gets true on success and
					// false otherwise, and the list is left unchanged on failure.
					if (msg.what == 1000) {
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new CustomerInfoDetAdapter(dataListAll,CustomerDetailActivity.this);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh(true);
					} else {
						xlistview.stopRefresh(false);
					}
					break;
				default:
					break;
				}
				// Runs after every message, so the empty or network hint always follows the
				// current dataListAll.
				showNullTip();
				super.handleMessage(msg);
			}
		};
	}

	@Override
	public void threadInitData() {
		// Also serves as the reload after child screens and after a failed subordinate save. It
		// resets paging to page 1 and shows hint state 0 before the request.
		sign = 1;
		currentPage = 1;
		setHintDisplay(0);
		getData(10001);
	}

	@Override
	public void threadRefresh() {
		sign = 1;
		currentPage = 1;
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
		sign = 1;
		currentPage += 1;

		// Trace after a successful load (totalPn 1): currentPage goes from 1 to 2, 2-1 is 1 and
		// totalPn is 1, so loading stops without a request. A second pull makes it 3, which
		// exceeds totalPn, so it stops again. Only a currentPage not above totalPn reaches
		// getData(10002), and each stopping branch clears sign itself.
		if (currentPage - 1 == 1 && totalPn == 1) {
			xlistview.stopLoadMore();
			sign = 0;
		} else if (currentPage <= totalPn) {
			getData(10002);
		} else {
			xlistview.stopLoadMore();
			sign = 0;
		}
	}

	/**
	 * 获取客户详情
	 * 
	 * @param msg_arg1
	 */
	private void getData(final int msg_arg1) {

		// Copies the session id from LoginInfo into the shared static before each request is
		// started.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {
			@Override
			public void run() {
				// arg1 carries the request kind unchanged, and the Handler tells outcomes apart by
				// what: 1000 success, 1001 empty id, otherwise the exception's status.
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				try {
					if (TextUtils.isEmpty(customerId)) {
						msg.what = 1001;
						
					} else {

						CustomersDto dlo = iCustomerBiz.getCustomerDetail(customerId);
						// Written from the worker thread and read by threadLoadMore on the main
						// thread.
						totalPn = 1;
						dataLists.clear();
						// The same customer object is added once per visit record, or once when
						// there are none, so row i later shows visit i; three visits give three
						// rows all pointing to dlo. A null result leaves dataLists empty but still
						// reports 1000.
						if (dlo != null) {
							List<CustomerVisitDto> cVisitDtoList = dlo.getCustomerVisitList();
							if (cVisitDtoList != null && cVisitDtoList.size() > 0) {
								for (int i = 0; i < cVisitDtoList.size(); i++) {
									dataLists.add(dlo);
								}
							} else {
								dataLists.add(dlo);
							}
						}
						msg.what = 1000;
						// network_data picks the hint in showNullTip: 0 after a lookup or empty
						// id, 4 after a CommonException, which selects the retry button.
						network_data = 0;
					}
				} catch (CommonException e) {
					// The exception's status becomes what and the exception itself travels in obj
					// for dealCommonException.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				}

				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		switch (requestCode) {
		case RECODE_DETAIL: // 单个客户详情
			// Reloads only when the detail screen returns ADD_CUSTOMER_RESULTCODE; other results
			// are ignored.
			if (resultCode == ADD_CUSTOMER_RESULTCODE) {
				isModify = true;
				threadInitData();
			}
			break;

		case RECODE_LOCATION: // 地址修改
			// Row 0 is edited in place with no server reload. This request starts only from a
			// row-0 tap, so dataListAll has an element and adapter exists. Bundle.getDouble yields
			// 0.0 for a missing key.
			if (data != null) {
				Bundle locBundle = data.getExtras();
				if (locBundle != null) {
					isModify = true;
					String locAddress = locBundle.getString("address");
					String isLabel = locBundle.getString("isLabel");
					DebugPrintUtils.getInstance().printOut(LOG_TAG, "locAddress=" + locAddress);
					CustomersDto obj = dataListAll.get(0);
					obj.setAddress(locAddress);
					obj.setIsLabel(isLabel);
					
					double latitude = locBundle.getDouble("latitude");
					double longitude = locBundle.getDouble("longitude");
					// Coordinates are stored as text; a latitude of 31.23 becomes "31.23".
					obj.setLatitude(latitude+"");
					obj.setLongitude(longitude+"");
					adapter.notifyDataSetChanged();
				}
			}
			break;

		case RECODE_CONTACT: // 联系人列表
			// Only RESULT_OK triggers a reload, which brings back the reordered or edited contacts
			// from the server.
			if (RESULT_OK == resultCode) {
				// 返回刷新数据
				DebugPrintUtils.getInstance().printOut(LOG_TAG, "联系人列表：Activity.RESULT_OK");
				threadInitData();
				
			}
			break;

		case RECODE_ADD_TEMPPLAN: // 添加临时拜访计划
			// Reloads regardless of result code, including when the plan screen was cancelled.
			threadInitData();
			break;
		case RECODE_MONITOR: {// 关联下属
			if (data != null && resultCode == RESULT_OK) {
				List<ContactUserDto> finalContactUserList = (List<ContactUserDto>) data
						.getSerializableExtra("finalContactUserList");

				// An empty or missing selection returns early and keeps the previous subordinates
				// and contactList.
				if (finalContactUserList == null || finalContactUserList.size() == 0) {
					return;
				}
				
				contactList.clear();
				contactList = finalContactUserList;

				List<MonitorsDto> monitorList = new ArrayList<MonitorsDto>();
				List<Map<String, String>> customerMonitorIdList = new ArrayList<Map<String, String>>();
				if (finalContactUserList != null && finalContactUserList.size() > 0) {
					for (int i = 0; i < finalContactUserList.size(); i++) {
						ContactUserDto conUserDto = finalContactUserList.get(i);
						DebugPrintUtils.getInstance().printOut(LOG_TAG, "姓名：" + conUserDto.userRealName);
						// Each picked contact becomes a MonitorsDto with its id as text and an
						// empty third field, plus a request map holding customerMonitorUserId and
						// isMaster "0". For example, ids 7 and 9 give two maps, both marked "0".
						MonitorsDto monitor = new MonitorsDto(conUserDto.id + "", conUserDto.userRealName, "");
						monitorList.add(monitor);

						Map<String, String> map = new HashMap<String, String>();
						map.put("customerMonitorUserId", conUserDto.id + "");
						map.put("isMaster", "0");
						customerMonitorIdList.add(map);
					}
					// Only row 0 needs the new monitors, since the header is drawn from row 0
					// alone.
					CustomersDto obj = dataListAll.get(0);
					obj.setCustomerMonitorList(monitorList);
					adapter.notifyDataSetChanged();
					// The row is updated before the server call; a failed save is reported and the
					// detail is reloaded from the server.
					setMonitors(obj.getCustomerId(), customerMonitorIdList);
				}
			}
		}
			break;
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first key-down of a press acts, so holding back does not finish twice. The
		// result code follows isModify as with the back icon.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (isModify) {
				this.setResult(ADD_CUSTOMER_RESULTCODE);
				finish();
			} else {
				CustomerDetailActivity.this.finish();
			}
		}
		// super.onKeyDown still runs after finish.
		return super.onKeyDown(keyCode, event);
	}

	private void showNullTip() {

		// An empty list shows the hint chosen by network_data; a non-empty list passes hint state
		// 2 to the base class.
		if (dataListAll == null || dataListAll.size() == 0) {

			setHintDisplay(network_data);
			if (network_data == 4) {// 网络异常
				// The listener is set again on each call, and each tap restarts the initial load.
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			} else {// 没有内容
				// For the no-content case, tapping the top area instead of the retry button
				// reloads.
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			}
		}else{
			setHintDisplay(2);
		}
	}

	/**
	 * Renders dataListAll. Row 0 also shows the customer header and its four tap targets, and when
	 * enable is true every row shows the visit whose index equals the row position.
	 */
	class CustomerInfoDetAdapter extends BaseAdapter {

		private List<CustomersDto> list;
		private Context context;
		private LayoutInflater inflater;

		public CustomerInfoDetAdapter(List<CustomersDto> list, Context context) {
			this.list = list;
			this.context = context;
			inflater = LayoutInflater.from(context);
		}

		@Override
		public int getCount() {
			return list.size();
		}

		@Override
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh;
			if (convertView == null) {
				// Inflates the row layout only when no recycled view is offered, caching its child
				// views in a ViewHolder stored as the tag.
				convertView = inflater.inflate(R.layout.modular_customer_detail_item, null);
				vh = new ViewHolder();

				vh.layout_topinfo = (LinearLayout) convertView.findViewById(R.id.customer_detail_topinfo);
				vh.contact_users_list_item_rl = (RelativeLayout) convertView.findViewById(R.id.contact_users_list_item_rl);
				vh.iv_customer_company = (ImageView) convertView.findViewById(R.id.iv_customer_company);
				vh.tv_cusname = (TextView) convertView.findViewById(R.id.customer_cusname_tv);
				vh.tv_cusaddress = (TextView) convertView.findViewById(R.id.customer_cusaddress_tv);
				vh.customer_location_rl = (RelativeLayout) convertView.findViewById(R.id.customer_location_rl);
				vh.tv_location_content = (TextView) convertView.findViewById(R.id.tv_location_content);
				vh.iv_location_img = (ImageView) convertView.findViewById(R.id.iv_location_img);
				vh.customer_contact_rl = (RelativeLayout) convertView.findViewById(R.id.customer_contact_rl);
				vh.tv_contact_content = (TextView) convertView.findViewById(R.id.tv_contact_content);
				vh.customer_monitor_rl = (RelativeLayout) convertView.findViewById(R.id.customer_monitor_rl);
				vh.tv_monitor_content = (TextView) convertView.findViewById(R.id.tv_monitor_content);
				vh.iv_relative_img = (ImageView) convertView.findViewById(R.id.iv_relative_img);
				vh.tv_catalog = (TextView) convertView.findViewById(R.id.catalogTextView);

				vh.layout_visit_record = (LinearLayout) convertView.findViewById(R.id.layout_visit_record);				
				vh.tv_username = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
				vh.tv_sign_time = (TextView) convertView.findViewById(R.id.tv_sign_time);
				vh.tv_customer_visit_remark = (TextView) convertView.findViewById(R.id.tv_customer_visit_remark);
				vh.ly_photo = (GridView) convertView.findViewById(R.id.ly_photo);
				vh.tv_photo_location = (TextView) convertView.findViewById(R.id.tv_photo_location);

				vh.layout_signout_record = (LinearLayout) convertView.findViewById(R.id.layout_signout);
				vh.tv_outremark = (TextView) convertView.findViewById(R.id.tv_outremark);
				vh.ly_signout_photo = (GridView) convertView.findViewById(R.id.ly_signout_photo);
				vh.tv_signout_location = (TextView) convertView.findViewById(R.id.tv_signout_location);
				
				vh.layout_nodata = (LinearLayout) convertView.findViewById(R.id.layout_nodata);
				
				convertView.setTag(vh);
			} else {
				vh = (ViewHolder) convertView.getTag();
			}

			final CustomersDto itemObj = list.get(position);

			// 顶部信息
			if (position == 0) {
				// Header fields come from row 0 only; other rows hide layout_topinfo.
				vh.tv_cusname.setText(itemObj.getCusName());
				vh.tv_cusaddress.setText(itemObj.getCusAddress());
				if(enable){
					vh.tv_catalog.setText(name_type + "动态");
				}

				List<ImageDataCard> imageDataList = itemObj.getPhotoGroup();

				if (imageDataList != null && imageDataList.size() > 0) {
					DebugPrintUtils.getInstance().printOut(LOG_TAG,"width=" + vh.iv_customer_company.getLayoutParams().width + " height=" + vh.iv_customer_company.getLayoutParams().height);
					// The first photo's thumbnail is loaded through the shared ImageLoader with a
					// circular display option, and customer_company is the placeholder. Without
					// photos the placeholder is set directly.
					ImageLoader.getInstance().displayImage(imageDataList.get(0).thumbnailFileName, vh.iv_customer_company,ImageLoaderUtils.createCircleImageLoader(R.drawable.customer_company));
				} else {
					vh.iv_customer_company.setImageDrawable(context.getResources().getDrawable(R.drawable.customer_company));
				}

				// A null or empty address shows as an empty string.
				vh.tv_location_content.setText(TextUtils.isEmpty(itemObj.getAddress()) ? "" : itemObj.getAddress());

				// Uses the same primary-first reordering as the contact tap, then joins names with
				// commas; contacts [A level 2, B level 1, C] display "B,A,C".
				ContentsDto contentObj = null;
				String customerNames = "";
				List<ContentsDto> contents = itemObj.getCustomerContacterList();
				
				if (contents != null && contents.size() > 0) {
					for (int i = 0; i < contents.size(); i++) {
						ContentsDto dto = contents.get(i);
						if(dto.cusConnLevel==1){
							contentObj = dto;
							contents.remove(i);
							break ;
						}
					}
					
					if(contentObj!=null){
						contents.add(0, contentObj);
					}
					
					for (int i = 0; i < contents.size(); i++) {
						ContentsDto dto = contents.get(i);
						if(i==0){
							customerNames = dto.cusConnName;
						}else{
							customerNames+=","+dto.cusConnName;
						}
					}
					vh.tv_contact_content.setText(customerNames);
				}

				// Monitor names are joined the same way, so two monitors X and Y display "X,Y";
				// none displays an empty string.
				List<MonitorsDto> monitorList = itemObj.getCustomerMonitorList();
				String monitorStr = "";
				if (monitorList != null && monitorList.size() > 0) {
					int i = 0;
					for(i=0;i<monitorList.size();i++){
						MonitorsDto mDto = monitorList.get(i);
						if(i==0){
							monitorStr = mDto.customerMonitorUserName;
						}else{
							monitorStr += ","  + mDto.customerMonitorUserName;
						}
					}
					
					// Seeds the picker's selection from the server's monitors only while
					// contactList is empty, marking each as checked. A monitor id that is not a
					// number makes Integer.parseInt throw here.
					if (contactList==null || contactList.size()==0) {
						for(i=0;i<monitorList.size();i++){
							MonitorsDto mDto = monitorList.get(i);
							ContactUserDto cDto = new ContactUserDto();
							cDto.userRealName = mDto.customerMonitorUserName;
							cDto.id = Integer.parseInt(mDto.customerMonitorUserId);
							cDto.isCheck = true;
							contactList.add(cDto);
						}
					}
				}
				vh.tv_monitor_content.setText(monitorStr);
				
				
				if(enable){
					vh.iv_location_img.setVisibility(View.VISIBLE);
					vh.iv_relative_img.setVisibility(View.VISIBLE);
				}else{
					vh.iv_location_img.setVisibility(View.INVISIBLE);
					vh.iv_relative_img.setVisibility(View.INVISIBLE);
				}
				
				
				// 查看详情
				vh.contact_users_list_item_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						// Each header tap only posts a Message; the Handler decides whether to
						// open a screen, for example skipping location and subordinate screens
						// when enable is false.
						Message msg = new Message();
						msg.arg1 = HANDLER_DETAIL;

						msg.obj = itemObj;
						handler.sendMessage(msg);
					}
				});

				// 地址
				vh.customer_location_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Message locMsg = new Message();
						locMsg.arg1 = HANDLER_LOCATION;
						handler.sendMessage(locMsg);
					}
				});

				// 联系人
				vh.customer_contact_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Message contactMsg = new Message();
						contactMsg.arg1 = HANDLER_CONTACT;

						contactMsg.obj = itemObj;
						handler.sendMessage(contactMsg);
					}
				});

				// 关联下属
				vh.customer_monitor_rl.setOnClickListener(new View.OnClickListener() {

					@Override
					public void onClick(View view) {
						Message monitorMsg = new Message();
						monitorMsg.arg1 = HANDLER_MONITOR;
						handler.sendMessage(monitorMsg);
					}
				});
				
				
				vh.layout_topinfo.setVisibility(View.VISIBLE);
			} else {
				vh.layout_topinfo.setVisibility(View.GONE);
			}

			// The visit section is filled only when enable is true. Both photo grids start hidden
			// and become visible only when given photos, since recycled rows may carry an earlier
			// state.
			if(enable){
				// 拜访/签到签退
				vh.ly_photo.setVisibility(View.GONE);
				vh.ly_signout_photo.setVisibility(View.GONE);
				List<CustomerVisitDto> cVisitDtoList = itemObj.getCustomerVisitList();
				if (cVisitDtoList != null && cVisitDtoList.size() > 0) {
					
					// Indexes the visit list by row position, which matches getData adding one row
					// per visit, so row 2 shows the third visit.
					final CustomerVisitDto cusVisitDto = cVisitDtoList.get(position);
					final String userName = cusVisitDto.userName;
					final String signInTime = cusVisitDto.signInTime;
					final String inRemark = cusVisitDto.inRemark;
					String inDistance = cusVisitDto.inDistance;
					vh.tv_username.setText(userName);
					vh.tv_sign_time.setText(signInTime);
	
					if (inRemark != null && inRemark.length() > 0) {
						vh.tv_customer_visit_remark.setText(inRemark);
						vh.tv_customer_visit_remark.setVisibility(View.VISIBLE);
					} else {
						vh.tv_customer_visit_remark.setVisibility(View.GONE);
					}
	
					// 范围显示红色
					if (cusVisitDto.inDistanceThan == 1) {
						// An inDistanceThan of 1 colors the whole distance string, from index 0 to
						// its length, with login_yanzhen_color.
						String s1 = cusVisitDto.inDistance;
						int start = 0;
						int end = s1.length();
						ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.login_yanzhen_color));
						SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s1);
						spanBuilder.setSpan(new TextAppearanceSpan(null, 0, 0, redColors, null), start, end, 0);
						vh.tv_photo_location.setText(spanBuilder);
					} else {
						vh.tv_photo_location.setText(cusVisitDto.inDistance);
					}
	
					List<ImageDataCard> photoGroup = cusVisitDto.photoGroup;
					List<ImageDataCard> photoInGroup = new ArrayList<ImageDataCard>();
					List<ImageDataCard> photoOutGroup = new ArrayList<ImageDataCard>();
	
					if (photoGroup != null && photoGroup.size() > 0) {
						for (int i = 0; i < photoGroup.size(); i++) {
							ImageDataCard photoDto = photoGroup.get(i);
							DebugPrintUtils.getInstance().printOut(LOG_TAG,"签到签退人：" + userName + " fileName:" + photoDto.fileName+ " remark1:" + (photoDto.remark1 != null ? photoDto.remark1: ""));
	
							// A remark1 of "1", null or empty sends the photo to the check-in
							// grid; any other non-empty value sends it to the check-out grid.
							if (photoDto.remark1 != null && photoDto.remark1.length() > 0) {
								if (photoDto.remark1.equals("1")) {// 签到图片
									photoInGroup.add(photoDto);
								} else {// 签退图片
									photoOutGroup.add(photoDto);
								}
							} else {
								photoInGroup.add(photoDto);
							}
						}
	
						if (photoInGroup != null && photoInGroup.size() > 0) {
							ImageAdapter adapters = new ImageAdapter(context, photoInGroup);
							// Each cell's side is the screen width less 16, divided by 10; a
							// 1080-wide screen gives 106.
							final int widths = Math.round((ActivityUtils.getWidth(context) - 16) / 10);
							adapters.setWidHig(widths, widths);
							vh.ly_photo.setAdapter(adapters);
							vh.ly_photo.setVisibility(View.VISIBLE);
						}
					}
	
					if (photoGroup != null) {
						DebugPrintUtils.getInstance().printOut(LOG_TAG,
								"position:" + position + " photoGroup.size():"
										+ photoGroup.size() + " photoInGroup.size():"
										+ photoInGroup.size() + " photoOutGroup.size():"
										+ photoOutGroup.size());
					} else {
						DebugPrintUtils.getInstance().printOut(LOG_TAG,
								"position:" + position + " photoInGroup.size():"
										+ photoInGroup.size() + " photoOutGroup.size():"
										+ photoOutGroup.size());
					}
	
					// 有签退
					if (cusVisitDto.signOutTime != null) {
	
						// This sign-out block is shown only when signOutTime is non-null; an empty
						// outRemark hides its text view.
						if (cusVisitDto.outRemark != null && cusVisitDto.outRemark.length() > 0) {
							vh.tv_outremark.setText(cusVisitDto.outRemark);
							vh.tv_outremark.setVisibility(View.VISIBLE);
						} else {
							vh.tv_outremark.setVisibility(View.GONE);
						}
	
						if (photoOutGroup != null && photoOutGroup.size() > 0) {
							// 签退图片
							ImageAdapter adapters = new ImageAdapter(context,photoOutGroup);
							final int widths = Math.round((ActivityUtils.getWidth(context) - 16) / 10);
							adapters.setWidHig(widths, widths);
							vh.ly_signout_photo.setAdapter(adapters);
							vh.ly_signout_photo.setVisibility(View.VISIBLE);
						}
	
						// 如果距离超过签到，显示红色
						if (cusVisitDto.outDistanceThan == 1) {
							// outDistanceThan of 1 colors the whole sign-out distance the same way
							// as the sign-in distance.
							String s1 = cusVisitDto.outDistance;
							int start = 0;
							int end = s1.length();
							ColorStateList redColors = ColorStateList.valueOf(getResources().getColor(R.color.login_yanzhen_color));
							SpannableStringBuilder spanBuilder = new SpannableStringBuilder(s1);
							spanBuilder.setSpan(new TextAppearanceSpan(null, 0,0, redColors, null), start, end, 0);
							vh.tv_signout_location.setText(spanBuilder);
						} else {
							vh.tv_signout_location.setText(cusVisitDto.outDistance);
						}
	
						vh.layout_signout_record.setVisibility(View.VISIBLE);
	
					} else {
						vh.layout_signout_record.setVisibility(View.GONE);
					}
	
					vh.layout_visit_record.setVisibility(View.VISIBLE);
					vh.layout_nodata.setVisibility(View.GONE);
				
				} else {
					// A customer with no visits shows layout_nodata in place of the visit record.
					vh.layout_visit_record.setVisibility(View.GONE);
					vh.layout_nodata.setVisibility(View.VISIBLE);
				}
			}
			
			return convertView;
		}
		

		/**
		 * Holds one row's views so a recycled row skips findViewById. Header and visit views share
		 * one layout and are shown or hidden per row.
		 */
		class ViewHolder {
			// 顶部客户信息
			private ImageView iv_customer_company;
			private TextView tv_cusname;
			private TextView tv_cusaddress;
			private RelativeLayout customer_location_rl;
			private TextView tv_location_content;
			private ImageView iv_location_img;
			private RelativeLayout customer_contact_rl;
			private TextView tv_contact_content;
			private RelativeLayout customer_monitor_rl;
			private TextView tv_monitor_content;
			private ImageView iv_relative_img;
			private TextView tv_catalog;
			private LinearLayout layout_visit_record;// 拜访/签到签退信息
			private LinearLayout layout_nodata;// 未拜访/签到签退信息
			private RelativeLayout contact_users_list_item_rl;
			private LinearLayout layout_topinfo;
			private TextView tv_username;// 签到签退人
			private TextView tv_sign_time;
			private TextView tv_customer_visit_remark;// 拜访说明
			private GridView ly_photo;
			private TextView tv_photo_location;// 签到距离
			
			
			private LinearLayout layout_signout_record;// 签退信息
			private TextView tv_outremark;
			private GridView ly_signout_photo;
			private TextView tv_signout_location;// 签退距离
		}

	}

	/**
	 * Saves in the background; on failure the user is told and the detail is reloaded.
	 */
	void setMonitors(final String customerId, final List<Map<String, String>> customerMonitorIdList) {
		// Refreshes the session id before the background save, as getData does.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		new Thread(new Runnable() {

			@Override
			public void run() {
				try {
					// Both CommonException and any other Exception lead to the same failure path;
					// success posts nothing.
					iCustomerBiz.setMonitors(customerId, customerMonitorIdList);
				} catch (CommonException e1) {
					e1.printStackTrace();
					onSetMonitorsFailed();
				} catch (Exception e) {
					e.printStackTrace();
					onSetMonitorsFailed();
				}

			}
		}).start();

	}

	/**
	 * Posts to the Handler so the toast and reload run on the main thread. Clearing contactList
	 * lets the next header render reseed it from the reloaded monitors.
	 */
	private void onSetMonitorsFailed() {
		handler.post(new Runnable() {
			@Override
			public void run() {
				ToastUtils.showMsgShort(mContext, "关联下属保存失败");
				contactList.clear();
				threadInitData();
			}
		});
	}

	@Override
	protected void onDestroy() {
		// Releases nothing beyond the base class; a worker thread still running can post to the
		// Handler after this.
		super.onDestroy();

	}

}
