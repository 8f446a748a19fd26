/*
 * Shows a paged, pull-to-refresh list of customer visit records, each with its check-in details
 * and, when present, its check-out details. The initial load, refresh and load-more all go through
 * getData. It fetches on a worker thread into dataLists and posts a Message whose arg1 names the
 * request kind (10001 initial, 10002 more, 10003 refresh) and whose what carries the outcome. The
 * main-thread handler then merges dataLists into dataListAll, the list the adapter reads by
 * reference. The sign flag blocks a second request while one is running, and filter results from
 * other screens reset the query fields and reload from the start.
 */
package cn.mellerex.waiqin.android.modularvisit.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.res.ColorStateList;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.FragmentActivity;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.fragment.XListviewFragment;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.DebugPrintUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerVisitDto;
import cn.mellerex.waiqin.android.modularvisit.activity.AddVisitPlanActivity;
import cn.mellerex.waiqin.android.modularvisit.biz.IVisitBiz;
import cn.mellerex.waiqin.android.modularvisit.biz.impl.VisitBizImpl;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;

import java.util.ArrayList;
import java.util.List;

/**拜访记录列表（拜访记录只显示计划拜访或临时拜访）
	 */
   @SuppressLint("ValidFragment")
	public class PlanVisitRecordFragment extends XListviewFragment {
	private final String LOG_TAG = PlanVisitRecordFragment.class
			.getSimpleName();
	
	/**
	 * Bound to the application's main looper, so handleMessage runs on the UI thread even though
	 * getData posts from a worker thread; created in onCreate, or lazily in getData if still null.
	 */
	private Handler handler;
	private Context mContext;
	private AndroidAdapter adapter;

	private IVisitBiz iVisitBiz;
	private String followId = "";// 责任人ID
	private String customerId = "";// 客户ID
	private String visitType = ""; // 类别
	private String beginDate = "";// 开始日期
	private String endDate = "";// 结束日期
	private String sort = "";// 排序字段
	private String order = "";// 排序方向
	private String action_type  = "拜访";// 拜访动作名称

	/**
	 * Filled by the worker thread with the latest non-empty page only; the handler copies it into
	 * dataListAll, and the load-more cursor is read from its last item.
	 */
	private List<CustomerVisitDto> dataLists = new ArrayList<CustomerVisitDto>();// 本次请求返回的数据
	/**
	 * This same list object is handed to AndroidAdapter, so it is cleared and refilled in place
	 * and notifyDataSetChanged is enough to redraw.
	 */
	private List<CustomerVisitDto> dataListAll = new ArrayList<CustomerVisitDto>();// 列表显示的全部数据

	private int max = 10;// 每页条数
	/**
	 * Set to 1 by each thread* method and reset to 0 at the top of handleMessage, whatever the
	 * outcome.
	 */
	private int sign = 0;// 加载中标记，1 表示请求进行中，此时不能再刷新或加载更多
	/**
	 * 0 after a non-empty page, 1 after an empty one, 4 after a CommonException; showNullTip
	 * passes it to setHintDisplay when the list is empty.
	 */
	private int network_data = 0;// 提示状态
	@Override
	public void onAttach(Activity activity) {
		super.onAttach(activity);
		// The cast requires the host activity to be a FragmentActivity.
		mContext = (FragmentActivity)activity;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		initHandler();
	}

	@Override
	public void onStop() {
		super.onStop();
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// init starts the first request and setListener then attaches the pull handlers, both
		// relying on the base class's views already existing.
		injectView();
		init();
		setListener();
	}

	private void injectView() {
    }
	
	/**
	 * 初始化数据源
	 */
	private void init() {
		iVisitBiz = new VisitBizImpl();
		// The session id is copied into the shared URLs field before any request is made.
		URLs.jsessionId = LoginInfo.getSessionId(mContext);
		 action_type =LoginInfo.getCusAction(mContext);
		// An empty stored action name falls back to "拜访", which prefixes the "计划"/"临时" row labels.
		if (StringUtils.isEmpty( action_type)){
			action_type ="拜访";
		}
		DebugPrintUtils.getInstance().printOut(LOG_TAG, "开始获取拜访记录的信息...");
		threadInitData();
	}

	private void setListener() {
		/** "下拉"刷新"上拉" 加载更多 */
		xlistview.setXListViewListener(new XListView.IXListViewListener() {
			@Override
			public void onRefresh() {
					// While a request is in flight, a pull is refused with a toast and the header
					// is closed at once.
					if (sign == 0) {
					threadRefresh();
				}else{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
				if (sign == 0) {
					threadLoadMore();
				}else{
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopLoadMore();	
				}
			}
		});
		
	}

	/**
	 * 初始化拜访信息主界面(第一次加载数据)
	 */
	@Override
	public void threadInitData() {
		// Only the initial load sets hint state 0 before fetching; refresh and load-more leave the
		// hint as it is.
		sign = 1;
		setHintDisplay(0);
		getData(10001);
	}

	/**
	 * 刷新数据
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
	

	@Override
	protected void onFragmentCreate(View view) {

	}

    private void initHandler() {
    	handler = new Handler(WorkAssistApplication.getContext().getMainLooper()){
			@Override
			public void handleMessage(android.os.Message msg) {
				// Cleared before any branch, so a new request is allowed again even after a
				// failure.
				sign = 0;
				switch (msg.arg1) {
				case 10001:
					if (msg.what == 1000) {// 获取拜访记录信息成功
						// The initial load replaces the list; without the clear, reloading after a
						// filter change would append to stale rows.
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new AndroidAdapter(dataListAll, mContext);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					// An empty first page also clears the list, so records from a previous filter
					// vanish; an error status under 10001 leaves list and adapter untouched.
					if (msg.what == 1001) {// 获取拜访记录信息成功,但没有数据
						dataListAll.clear();
 						if (adapter == null) {
							adapter = new AndroidAdapter(dataListAll, mContext);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					}

					break;

				case 10002:
					if (msg.what == 1000) {// 获取更多数据成功
						// Appends the new page, e.g. 10 shown plus a page of 10 gives 20 rows.
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new AndroidAdapter(dataListAll, mContext);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
					} else {// 获取更多拜访记录信息失败
						// Any what other than 1000, including 1001 for an empty page, is passed
						// with the Message to dealCommonException.
						CommonUtils.dealCommonException(getActivity(), msg, true);
					}

					// The footer is closed in every outcome of a load-more.
					xlistview.stopLoadMore();
					break;

				case 10003:
					if (msg.what == 1000) {// 刷新成功
						dataListAll.clear();
						dataListAll.addAll(dataLists);
						if (adapter == null) {
							adapter = new AndroidAdapter(dataListAll, mContext);
							xlistview.setAdapter(adapter);
						} else {
							adapter.notifyDataSetChanged();
						}
						xlistview.stopRefresh(true);
					} else {// 刷新失败
						// Any outcome but 1000 keeps the rows already shown.
						xlistview.stopRefresh(false);
					}
					break;
				default:
					break;
				}
				// Runs after every message so the empty-state hint matches the list.
				showNullTip();
				super.handleMessage(msg);
			}
		};
	}
	

	
	/**
	 * msg_arg1 travels back in the Message so the handler knows which request finished.
	 */
	private void getData(final int msg_arg1) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = msg_arg1;
				try {
					// Creates the business object if getData runs before init has set it.
					if (null == iVisitBiz) {
						iVisitBiz = new VisitBizImpl();
					}
					String lastId = "";
					// Only load-more sends a cursor: the visitCustomerId of the last item of the
					// page in dataLists; initial load and refresh send "" and get the first page.
					if (msg_arg1 == 10002 && dataLists.size() > 0) {
						lastId = dataLists.get(dataLists.size()-1).visitCustomerId;
					}

					// The page size goes as a string, e.g. "10".
					VisitRecordDto visitRecord = iVisitBiz.getVisitRecordList(
							max + "", lastId, followId, customerId, visitType,
							beginDate, endDate, sort, order);
					// A non-null result with at least one item is success (1000); a null result or
					// empty list is 1001. dataLists is only overwritten on success, so after an
					// empty page the next load-more reuses the same cursor.
					if(visitRecord != null && visitRecord.visitCustomerList!= null && visitRecord.visitCustomerList.size()>0){
						dataLists.clear();
						dataLists.addAll(visitRecord.visitCustomerList);

						msg.what = 1000;
						network_data = 0;
					}else{

						msg.what = 1001;
						network_data = 1;
					}
				} catch (CommonException e) {
					// The exception's status becomes what and the exception rides in obj for the
					// handler's error handling.
					msg.what = e.getStatus();
					msg.obj = e;
					network_data = 4;
				}
				
				if(handler == null){
					initHandler();
				}
				// Message delivery hands the result to the UI thread; the lists are never touched
				// by the view code from this thread.
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/** 显示暂无拜访记录提示 */
	private void showNullTip(){
		// The hint is driven by network_data only when nothing is shown; otherwise state 2 is set.
		if(dataListAll == null || dataListAll.size() == 0){
			if(network_data == 1){
				// The "暂无拜访记录" text is set only for the empty-result state.
				setTextClickTip("暂无拜访记录");
			}
			setHintDisplay(network_data);
			// In the error state the retry button reloads; in any other empty state a tap on the
			// top area does. Each call installs a fresh listener, replacing the previous one.
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {// 网络出错
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			} else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();
					}
				});
			}
		}else{
			setHintDisplay(2);//显示正常/隐藏
		}
	}
	

        @Override
		public void onActivityResult(int requestCode, int resultCode, Intent data) {
			super.onActivityResult(requestCode, resultCode, data);
			switch (requestCode) {

			// The filter screen returns a VisitRecordFilterDto under "visitRecord"; its five
			// values overwrite the query fields, sort and order stay as they are, and the list
			// reloads even if the extra is null.
			case 4099:// 筛选条件返回
				if (null == data || resultCode != Activity.RESULT_OK) {
					return;
				}
				DebugPrintUtils.getInstance().printOut(LOG_TAG,
						"VisitMainActivity.SEARCH_RECORD");
				VisitRecordFilterDto visitInfoDto = (VisitRecordFilterDto) data
						.getSerializableExtra("visitRecord");// 筛选条件传递过来的信息
				if (visitInfoDto != null) {
					followId = visitInfoDto.getFollowId();// 责任人ID
					customerId = visitInfoDto.getCusId();// 客户ID
					visitType = visitInfoDto.getTypeId();// 类别ID
					beginDate = visitInfoDto.getCreateDate();// 开始日期
					endDate = visitInfoDto.getEndDate();// 结束日期
					DebugPrintUtils.getInstance().printOut(LOG_TAG,
							"followId=" + followId + " customerId="
									+ customerId + " visitType=" + visitType
									+ " beginDate=" + beginDate + " endDate="
									+ endDate + " ");
				}
				threadInitData();

				break;

			// Both request codes only reload when the result is OK and an intent came back.
			case 4100:
				if (data == null || resultCode != Activity.RESULT_OK) {
					return;
				}
				threadInitData();
				break;

			case 4101:
				if (data == null || resultCode != Activity.RESULT_OK) {
					return;
				}
				threadInitData();
				break;
			}
		}
	
	
	/**
	 * Reads the fragment's dataListAll directly, so it sees each in-place change once
	 * notifyDataSetChanged is called.
	 */
	class AndroidAdapter extends BaseAdapter {
				private List<CustomerVisitDto> list;// 数据列表
				private LayoutInflater inflater;
				private Context context;//上下文
				public AndroidAdapter(List<CustomerVisitDto> dataListAll,Context mContext) {
					this.list = dataListAll;
					this.context = mContext;
					inflater = LayoutInflater.from(mContext);
				}

		@Override//数据总条数
		public int getCount() {
			return list.size();
		}

		@Override//获得数据对象
		public Object getItem(int position) {
			return list.get(position);
		}

		@Override//数据索引
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			ViewHolder vh = null;
			// Views are looked up once per inflated row and kept in a ViewHolder tag, then reused
			// when the list recycles the row.
			if (convertView == null) {
				convertView = inflater.inflate(
						R.layout.modular_visit_record_item, null);
				vh = new ViewHolder();
				vh.tv_phone_themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);// 客户名字
				vh.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);// 拜访类别

				vh.tv_signtime_username = (TextView) convertView.findViewById(R.id.tv_signtime_username);// 签到时间
				vh.tv_sign_inremark = (TextView) convertView.findViewById(R.id.tv_sign_inremark);// 签到备注
				vh.tv_signin_location = (TextView) convertView.findViewById(R.id.tv_signin_location);// 签到地点
				vh.ly_photo = (GridView)convertView.findViewById(R.id.ly_photo);// 签到拍摄的图片

				vh.layout_signout = (LinearLayout) convertView.findViewById(R.id.layout_signout);// 整个签退布局
				vh.tv_signouttime_username = (TextView) convertView.findViewById(R.id.tv_signouttime_username);// 签退的时间
				vh.tv_sign_outremark = (TextView) convertView.findViewById(R.id.tv_sign_outremark);// 签退备注
				vh.ly_out_photo = (GridView)convertView.findViewById(R.id.ly_out_photo);// 签退拍摄的图片

				vh.tv_signout_location = (TextView) convertView
						.findViewById(R.id.tv_signout_location);// 签退的地点
				convertView.setTag(vh);
				} else {
					vh = (ViewHolder) convertView.getTag();
				}
			 // 先隐藏图片，下面按条件再显示
				vh.ly_photo.setVisibility(View.GONE);
				vh.ly_out_photo.setVisibility(View.GONE);

            CustomerVisitDto itemObj = list.get(position);		
			String themetitle = itemObj.cusName;//客户名字
			String recordStatus = itemObj.type;//拜访类别
			final boolean isPlanVisit;//是否计划拜访
			// A type of "1" marks a planned visit; any other value is treated as temporary.
			if(recordStatus.equals("1")){
				isPlanVisit=true;
			}else{
				isPlanVisit=false;
			}
			// 设置主题标题
			vh.tv_phone_themetitle.setText(themetitle);
			// 设置记录状态
			if(isPlanVisit) {
				String string = "计划" +action_type;
				int start = 0;
				int end =  start + string.length();
				// The whole planned label is coloured by a span from 0 to its length, e.g. "计划拜访"
				// spans 0 to 4; temporary labels stay plain.
				ColorStateList redColors2 = ColorStateList.valueOf(getResources()
						.getColor(R.color.notice_person_number));
				SpannableStringBuilder style2 = new SpannableStringBuilder(string);
				style2.setSpan(new TextAppearanceSpan(null, 0, 0,
						redColors2, null), start, end,
						0);
				vh.tv_upload_status.setText(style2);
			}else {
				vh.tv_upload_status.setText("临时"+action_type);
			}
			// 签到时间
			String inTime = itemObj.signInTime;
			// Drops everything from the last dot, e.g. "12:30:05.0" becomes "12:30:05"; a null
			// time prints as "null".
			if (inTime != null && inTime.contains(".")) {
				inTime = inTime.substring(0, inTime.lastIndexOf("."));
			}
			vh.tv_signtime_username.setText(inTime + " " + itemObj.userName + " 签到");
			if (itemObj.inRemark != null && itemObj.inRemark.length() > 0) {
				vh.tv_sign_inremark.setText(itemObj.inRemark);//签到备注
				vh.tv_sign_inremark.setVisibility(View.VISIBLE);
			} else {
				vh.tv_sign_inremark.setVisibility(View.GONE);
			}
			// 1 表示距离超出范围，标红显示
			if (itemObj.inDistanceThan == 1) {
				String string = itemObj.inDistance;
				int start = 0;
				int end =  string.length();
				ColorStateList redColors2 = ColorStateList.valueOf(getResources()
						.getColor(R.color.login_yanzhen_color));
				SpannableStringBuilder style2 = new SpannableStringBuilder(string);
				style2.setSpan(new TextAppearanceSpan(null, 0, 0,
						redColors2, null), start, end,
						0);
				vh.tv_signin_location.setText(style2);
			} else {
				vh.tv_signin_location.setText(itemObj.inDistance);// 签到地点
			}

			// 计划拜访，点击打开拜访计划
			if(isPlanVisit){
				// Set or cleared on every bind so a recycled row never keeps another item's click.
				// It opens the plan screen with the task id and customer name in "PLAN" and 0 in
				// "TYPLE".
				vh.tv_upload_status.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						Intent intent = new Intent(mContext, AddVisitPlanActivity.class);
						VisitPlanDto visitPlanDto = new VisitPlanDto();
						visitPlanDto.visitTaskId=Integer.parseInt(itemObj.visitTaskId);
						visitPlanDto.cusName = itemObj.cusName;
						intent.putExtra("PLAN", visitPlanDto);
						intent.putExtra("TYPLE", 0);
						startActivity(intent);
					}
				});
			}else{
				vh.tv_upload_status.setOnClickListener(null);
			}


			// 签到拍摄的图片
			List<ImageDataCard> photoInGroup = itemObj.inPhotoGroup;
			if (photoInGroup != null && photoInGroup.size() > 0) {
				ImageAdapter adapters = new ImageAdapter(context,photoInGroup);
				// Square thumbnails whose side is the screen width less 16, divided by 10.
				int widths = Math.round((ActivityUtils.getWidth(context) - 16)/10);
				adapters.setWidHig(widths, widths);
				vh.ly_photo.setAdapter(adapters);
				vh.ly_photo.setVisibility(View.VISIBLE);
			}

			// The check-out block is shown only when signOutTime is non-empty; otherwise the whole
			// layout is hidden and its fields are left as they were.
			if (itemObj.signOutTime != null&& itemObj.signOutTime.length() > 0) {
				String outTime = itemObj.signOutTime;
				if (outTime.contains(".")) {
					outTime = outTime.substring(0, outTime.lastIndexOf("."));
				}
				vh.tv_signouttime_username.setText(outTime + " "
						+ itemObj.userName + " 签退");
				if (itemObj.outRemark != null && itemObj.outRemark.length() > 0) {
					vh.tv_sign_outremark.setText(itemObj.outRemark);
					vh.tv_sign_outremark.setVisibility(View.VISIBLE);
				} else {
					vh.tv_sign_outremark.setVisibility(View.GONE);
				}

				// 1 表示距离超出范围，标红显示
				if (itemObj.outDistanceThan == 1) {
					String string = itemObj.outDistance;
					int start = 0;
					int end =  string.length();
					ColorStateList redColors2 = ColorStateList.valueOf(getResources()
							.getColor(R.color.login_yanzhen_color));
					SpannableStringBuilder style2 = new SpannableStringBuilder(string);
					style2.setSpan(new TextAppearanceSpan(null, 0, 0,
							redColors2, null), start, end,
							0);
					vh.tv_signout_location.setText(style2);
				} else {
					vh.tv_signout_location.setText(itemObj.outDistance);
				}
				// 签退拍摄的图片
				List<ImageDataCard> photoOutGroup = itemObj.outPhotoGroup;
				if (photoOutGroup != null && photoOutGroup.size() > 0) {
					ImageAdapter adapters = new ImageAdapter(context,photoOutGroup);
					int widths = Math.round((ActivityUtils.getWidth(context) - 16)/10);
					adapters.setWidHig(widths, widths);
					vh.ly_out_photo.setAdapter(adapters);
					vh.ly_out_photo.setVisibility(View.VISIBLE);
				}
				vh.layout_signout.setVisibility(View.VISIBLE);//显示签退布局
			} else {
				vh.layout_signout.setVisibility(View.GONE);//隐藏签退布局
			}
			return convertView;
		}

		/**
		 * Caches the row's child views so getView skips findViewById on recycled rows.
		 */
		class ViewHolder {
			private TextView tv_phone_themetitle;// 客户名字
			private TextView tv_upload_status;// 拜访类别
			private TextView tv_signtime_username;// 签到时间
			private TextView tv_sign_inremark; // 签到备注
			private TextView tv_signin_location; // 签到位置
			private GridView ly_photo;//签到拜访图片
			private LinearLayout layout_signout;//签退布局

			private TextView tv_signouttime_username;

			private TextView tv_sign_outremark;

			private GridView ly_out_photo;

			private TextView tv_signout_location;
		}
	}
	
}
