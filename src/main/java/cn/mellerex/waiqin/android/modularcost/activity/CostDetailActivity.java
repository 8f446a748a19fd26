/*
 * Shows one expense reimbursement record: a header with its fields, photos and attachments, and a
 * list of its approval log entries, plus action buttons. Loading runs on a worker thread that
 * stores the fetched detail in costDetailDto and posts a Message to the handler built in
 * initHandler. The handler renders the header, copies the logs into the adapter's list and updates
 * the empty or error hint. arg1 says which request finished: 10001 is the first load, 10003 a
 * pull-to-refresh, and COMMIT_CODE a revoke. The role extra picks which buttons the bottom bar
 * shows, and each button leads to the status or edit screen through startActivityForResult.
 */
package cn.mellerex.waiqin.android.modularcost.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.XListViewActivity;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.AttachDownloadControl;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.XListView;
import cn.mellerex.waiqin.android.modularcost.adapter.CostDetailAdapter;
import cn.mellerex.waiqin.android.modularcost.biz.ICostBiz;
import cn.mellerex.waiqin.android.modularcost.biz.impl.CostBizImpl;
import cn.mellerex.waiqin.android.modularcost.dto.CostDetailDto;
import cn.mellerex.waiqin.android.modularleave.dto.LeaveDetailLogDto;

import java.util.ArrayList;
import java.util.List;

/**
 * Function: 费用报销详细
 */
public class CostDetailActivity extends XListViewActivity {

	/**
	 * UI布局
	 */
	private RelativeLayout ly_shenqingyuanyin, ly_feiyongleixing, ly_beizhu;
	private RelativeLayout ly_jiaotongfei, ly_feiyongzonge, ly_feiyongjine;
	private LinearLayout ly_fashengriqi;
	private GridView ly_photo;
	private AttachDownloadControl ly_attachment;// 附件附表格

	private TextView tv_name, tv_status, tv_shenqingyuanyin, tv_feiyongleixing;
	private TextView tv_beizhu, tv_fashengriqi, tv_feiyongzonge;
	private TextView tv_jiaotongfei_title, tv_jiaotongfei;
	private TextView tv_feiyongjine;
	private TextView tv_chexiao, btn_bohui, btn_zhuanjiao, btn_tongguo;
	private ImageView iv_status_img;

	private View headerView;
	private View bottomView;
	private View verticalline1;
	private View verticalline2;

	private ImageAdapter imageAdapter;
	/**
	 * 数据变量
	 */
	private Context mContext;

	/**
	 * 费用报销的id
	 */
	private String leaveId;

	/**
	 * 是否正在加载数据的标志，以及无数据提示的类型
	 */
	private int sign = 0;
	/**
	 * Selects the hint that setHintDisplay shows when no detail is loaded: 0 when logs were
	 * returned, 1 when the detail had none, 4 when the request threw.
	 */
	private int network_data = 0;

	/**
	 * Used both as the request code for the edit screen and as msg.arg1 for revoke results, which
	 * the handler tells apart from the 10001 and 10003 loads.
	 */
	private static final int COMMIT_CODE = 1;
	private static final int APPROVE_CODE = 2;// 审核

	/** 网络请求的数据 */
	private ICostBiz iCostBiz;

	/** 适配器 */
	private CostDetailAdapter adapter;

	/**
	 * Written by the worker thread in getData and read by the handler and the edit button; it
	 * stays null until a load returns a detail.
	 */
	private CostDetailDto costDetailDto;
	/** 加载dialog **/
	private LoadingDialog loadingDialog;

	/**
	 * Backs the adapter; it changes only on the handler, by copying from whTasRecordLogs after
	 * each successful load.
	 */
	private List<LeaveDetailLogDto> whTasRecordLogsAll = new ArrayList<LeaveDetailLogDto>();
	/**
	 * Staging list filled on the worker thread, so the list the adapter reads is not touched off
	 * the main thread.
	 */
	private List<LeaveDetailLogDto> whTasRecordLogs = new ArrayList<LeaveDetailLogDto>();

	private int flag = 0;// 是否是审核过来的 0：否 ；1：是
	/**
	 * Becomes true after a revoke succeeds, so that leaving through the back image or back key
	 * returns result code 1.
	 */
	private boolean bSign = false;
	private String state; // 状态：0：待处理

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// 动态注入view与点击事件
		injectView();
		// 初始化数据
		init();
		// 监听器
		setListener();

	}

	@Override
	public void injectView() {
	}

	/**
	 * Reads the extras, builds the helpers and views, then starts the first load; initHandler must
	 * run before threadInitData because getData posts to the handler.
	 */
	@Override
	public void init() {

		// 设置标题
		setTitle("详情");
		// The extra key is costId even though the field is named leaveId; an empty id shows a
		// toast and closes the screen.
		leaveId = getIntent().getStringExtra("costId");
		if (StringUtils.isEmpty(leaveId)) {
			ToastUtils.showMsgLong(this, "没找到该条费用详情");
			finish();
		}

		// role 0 means the owner's view and any other value the approver's view; state is compared
		// to "0" later only when role is not 0.
		flag = getIntent().getIntExtra("role", 0);
		state = getIntent().getStringExtra("state");

		mContext = this;
		// 初始化网络请求类
		iCostBiz = new CostBizImpl();
		/** 加载框 **/
		loadingDialog = new LoadingDialog(mContext);
		loadingDialog.setContent("正在提交信息…");
		initHandler();

		// 设置adapter
		adapter = new CostDetailAdapter(mContext, whTasRecordLogsAll);
		// The header is added inside initHeaderView before setAdapter on the next line; ListView
		// on older platform releases requires headers to be added before setAdapter.
		initHeaderView();
		xlistview.setAdapter(adapter);
		// 初始化底布局
		initBottomView();
		// 开始获取数据
		threadInitData();

	}

	@Override
	public void setListener() {

		// 设置没有加载更多
		xlistview.setPullLoadEnable(false);

		xlistview.setXListViewListener(new XListView.IXListViewListener() {

			@Override
			public void onRefresh() {
				// sign is 1 while a load is in flight, so a second pull only shows a toast and
				// stops the refresh spinner instead of starting another thread.
				if (sign == 0) {
					threadRefresh();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
					xlistview.stopRefresh(true);
				}
			}

			@Override
			public void onLoadMore() {
			}
		});
	}

	@Override
	public void threadInitData() {
		// Marks a load as running; the handler clears sign on every message, whether the load
		// succeeded or failed.
		sign = 1;
		setHintDisplay(0);
		getData(10001);
	}

	/**
	 * Refresh skips setHintDisplay(0), so the list stays on screen while the pull spinner runs.
	 */
	@Override
	public void threadRefresh() {
		sign = 1;
		getData(10003);
	}

	@Override
	public void threadLoadMore() {
	}

	private void initHeaderView() {

		headerView = LayoutInflater.from(this).inflate(R.layout.modular_cost_detail_headerview, null);
		ly_feiyongjine = (RelativeLayout) headerView.findViewById(R.id.ly_feiyongjine);
		ly_fashengriqi = (LinearLayout) headerView.findViewById(R.id.ly_fashengriqi);
		ly_shenqingyuanyin = (RelativeLayout) headerView.findViewById(R.id.ly_shenqingyuanyin);
		ly_feiyongleixing = (RelativeLayout) headerView.findViewById(R.id.ly_feiyongleixing);
		ly_beizhu = (RelativeLayout) headerView.findViewById(R.id.ly_beizhu);
		ly_beizhu = (RelativeLayout) headerView.findViewById(R.id.ly_beizhu);
		ly_feiyongzonge = (RelativeLayout) headerView.findViewById(R.id.ly_feiyongzonge);
		ly_jiaotongfei = (RelativeLayout) headerView.findViewById(R.id.ly_jiaotongfei);

		tv_name = (TextView) headerView.findViewById(R.id.tv_name);
		tv_status = (TextView) headerView.findViewById(R.id.tv_status);
		iv_status_img = (ImageView) headerView.findViewById(R.id.iv_status_img);

		tv_feiyongjine = (TextView) headerView.findViewById(R.id.tv_feiyongjine);
		tv_feiyongleixing = (TextView) headerView.findViewById(R.id.tv_feiyongleixing);
		tv_fashengriqi = (TextView) headerView.findViewById(R.id.tv_fashengriqi);
		tv_shenqingyuanyin = (TextView) headerView.findViewById(R.id.tv_shenqingyuanyin);
		tv_feiyongzonge = (TextView) headerView.findViewById(R.id.tv_feiyongzonge);
		tv_jiaotongfei_title = (TextView) headerView.findViewById(R.id.tv_jiaotongfei_title);
		tv_jiaotongfei = (TextView) headerView.findViewById(R.id.tv_jiaotongfei);

		tv_beizhu = (TextView) headerView.findViewById(R.id.tv_beizhu);
		ly_photo = (GridView) headerView.findViewById(R.id.ly_photo);
		ly_attachment = (AttachDownloadControl) headerView.findViewById(R.id.ly_attachment);

		// Added with selectable set to false, so the header is not treated as a clickable list
		// item.
		xlistview.addHeaderView(headerView, null, false);

	}

	private void initBottomView() {

		// The bottom bar is hidden at the end of this method and shown again only when
		// setHeaderViewParameter has data to render.
		bottomView = setBottomLayout(R.layout.modular_leave_detail_bottom_view);

		tv_chexiao = (TextView) bottomView.findViewById(R.id.tv_chexiao);
		btn_bohui = (TextView) bottomView.findViewById(R.id.tv_bohui);
		btn_zhuanjiao = (TextView) bottomView.findViewById(R.id.tv_zhuanjiao);
		btn_tongguo = (TextView) bottomView.findViewById(R.id.tv_tongguo);
		verticalline1 = bottomView.findViewById(R.id.verticalline1);
		verticalline2 = bottomView.findViewById(R.id.verticalline2);

		/**
		 * 撤销按钮
		 */
		tv_chexiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// Revoke is refused while a load is running; commit itself does not set sign.
				if (sign == 0) {
					commit();
				} else {
					ToastUtils.showMsgShort(mContext, "正在加载数据，请稍候");
				}
			}
		});

		/**
		 * 驳回
		 */
		btn_bohui.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 初始化数据
				Intent intent = new Intent(mContext, CostStatusActivity.class);
				intent.putExtra("costId", leaveId);
				// type tells CostStatusActivity which action to take: 1 pass, 2 reject, 3
				// transfer, as set by the three buttons here.
				intent.putExtra("type", 2);

				startActivityForResult(intent, APPROVE_CODE);
			}
		});

		/**
		 * 转交
		 */
		btn_zhuanjiao.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				// The same button edits in the owner's view and transfers in the approver's view;
				// its label, set in setHeaderViewParameter, chooses the branch.
				if (btn_zhuanjiao.getText().toString().equals("编辑")) {
					Intent intent = new Intent(mContext, CostActivity.class);
					intent.putExtra("costInfo", costDetailDto);
					startActivityForResult(intent, COMMIT_CODE);

				} else {
					// 初始化数据
					Intent intent = new Intent(mContext, CostStatusActivity.class);
					intent.putExtra("costId", leaveId);
					intent.putExtra("type", 3);

					startActivityForResult(intent, APPROVE_CODE);
				}
			}
		});

		/**
		 * 通过
		 */
		btn_tongguo.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {

				// 初始化数据
				Intent intent = new Intent(mContext, CostStatusActivity.class);
				intent.putExtra("costId", leaveId);
				intent.putExtra("type", 1);

				startActivityForResult(intent, APPROVE_CODE);

			}
		});

		ImageView imageBack = getImageBack();
		imageBack.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View arg0) {
				// Result 1 is set only after a successful revoke; otherwise the screen closes
				// without setting a result.
				if (bSign) {
					setResult(1);
					finish();
				} else {
					finish();
				}

			}
		});
		setVisibilityBottomLayout(View.GONE);

	}

	/**
	 * 显示headerview
	 * 
	 * @param detailDto
	 */
	private void setHeaderViewParameter(CostDetailDto detailDto) {
		// Makes the bar visible first; the role checks below may hide it again.
		setVisibilityBottomLayout(View.VISIBLE);
		setTitle(detailDto.getOwnerName() + "的费用");

		tv_name.setText(detailDto.getOwnerName());
		tv_status.setText(detailDto.getStatusName());
		// getBudget must be a parseable number; a value of "12.5" is shown as "￥12.50" through the
		// %.2f format.
		Double d1 = Double.parseDouble(detailDto.getBudget());
		tv_feiyongjine.setText("￥" + String.format("%.2f", d1));
		tv_feiyongleixing.setText(detailDto.getTitle());
		tv_fashengriqi.setText(detailDto.getPlanTime());
		tv_shenqingyuanyin.setText(detailDto.getCause());
		tv_beizhu.setText(detailDto.getRemark());
		// The title builds the label for the monthly total of this cost type, for example "当月" +
		// title + "：".
		tv_jiaotongfei_title.setText("当月" + detailDto.getTitle() + "：");

		// Each optional row is hidden when its source string is empty; otherwise its amount is
		// formatted the same way as the budget.
		if (StringUtils.isEmpty(detailDto.getCountBudget())) {
			ly_feiyongzonge.setVisibility(View.GONE);
		} else {
			Double d2 = Double.parseDouble(detailDto.getCountBudget());
			tv_feiyongzonge.setText("￥" + String.format("%.2f", d2));
			ly_feiyongzonge.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(detailDto.getCountTitleBudget())) {
			ly_jiaotongfei.setVisibility(View.GONE);
		} else {
			Double d3 = Double.parseDouble(detailDto.getCountTitleBudget());
			tv_jiaotongfei.setText("￥" + String.format("%.2f", d3));
			ly_jiaotongfei.setVisibility(View.VISIBLE);
		}
		if (StringUtils.isEmpty(detailDto.getRemark())) {
			ly_beizhu.setVisibility(View.GONE);
		} else {
			ly_beizhu.setVisibility(View.VISIBLE);
		}

		// 显示缩略图
		List<ImageDataCard> photos = detailDto.getSnapshots();
		if (photos != null && photos.size() > 0) {
			imageAdapter = new ImageAdapter(mContext, photos);
			int width = ActivityUtils.getWidth(mContext) - 16;
			// Five thumbnails per row: a 1080-pixel-wide screen gives 1064, and integer division
			// makes each cell 212 by 212.
			int widths = Math.round(width / 5);
			imageAdapter.setWidHig(widths, widths);
			ly_photo.setAdapter(imageAdapter);

			ly_photo.setVisibility(View.VISIBLE);
		} else {
			ly_photo.setVisibility(View.GONE);
		}
		// 附件
		if (detailDto.getAttachments() == null || detailDto.getAttachments().size() == 0) {
			ly_attachment.setVisibility(View.GONE);
		} else {

			ly_attachment.setVisibility(View.VISIBLE);
			ly_attachment.setFileData(detailDto.getAttachments());

		}

		// In the owner's view the two total rows are hidden whatever the checks above decided.
		if (flag == 0) {

			ly_feiyongzonge.setVisibility(View.GONE);
			ly_jiaotongfei.setVisibility(View.GONE);
			// 已有审批进展时不能再撤销或编辑
			for (int i = 0; detailDto.getCostRecordLogList() != null && i < detailDto.getCostRecordLogList().size(); i++) {

				LeaveDetailLogDto ldlogDto = detailDto.getCostRecordLogList().get(i);
				// Record states "-1" and "0" count as no progress; the first log with any other
				// state hides the bottom bar, which removes revoke and edit.
				if (!ldlogDto.getRecordState().equals("-1") && !ldlogDto.getRecordState().equals("0")) {
					setVisibilityBottomLayout(View.GONE);
					break;
				}
			}
			btn_zhuanjiao.setText("编辑");
			btn_bohui.setVisibility(View.GONE);
			btn_tongguo.setVisibility(View.GONE);
			verticalline2.setVisibility(View.GONE);

		} else {

			// Approvers get the bar only while the record is still pending, shown as state "0",
			// and in that case revoke is hidden and the middle button becomes transfer.
			if (!state.equals("0")) {
				setVisibilityBottomLayout(View.GONE);
			} else {
				tv_chexiao.setVisibility(View.GONE);
				btn_zhuanjiao.setText("转交");
			}

		}

		// 根据状态设置图片和颜色
		if (detailDto.getStatus().equals("0")) {
			// Status "0" gets orange text and no stamp, "3" no stamp, "1" the approve stamp and
			// any other value the reject stamp.
			tv_status.setTextColor(mContext.getResources().getColor(R.color.orange_sign));
			iv_status_img.setVisibility(View.GONE);
		} else if (detailDto.getStatus().equals("3")) {
			iv_status_img.setVisibility(View.GONE);
		} else {

			iv_status_img.setVisibility(View.VISIBLE);
			tv_status.setTextColor(mContext.getResources().getColor(R.color.leave_type_color));
			if (detailDto.getStatus().equals("1")) {
				iv_status_img.setImageResource(R.drawable.leave_pic_approve);
			} else {
				iv_status_img.setImageResource(R.drawable.leave_pic_reject);
			}
		}
	}

	/** 网络请求方法 **/
	private void getData(final int msg_arg1) {
		// 设置sessionId
		URLs.jsessionId = LoginInfo.getSessionId(mContext);

		// The session id is copied into URLs on the calling thread, before the worker thread makes
		// the request.
		new Thread(new Runnable() {

			@Override
			public void run() {

				// what stays unset if leaveId is empty or the detail comes back null; the handler
				// then follows its fallback branch.
				Message msg = handler.obtainMessage();
				msg.arg1 = msg_arg1;
				try {

					if (StringUtils.isNotEmpty(leaveId)) {

						// 费用报销详情
						costDetailDto = iCostBiz.getCostDetail(leaveId);
						if (costDetailDto != null) {

							// Cleared on each successful load, so a refresh that returns no logs
							// leaves the staging list empty.
							whTasRecordLogs.clear();

							if (costDetailDto.getCostRecordLogList() != null && costDetailDto.getCostRecordLogList().size() > 0) {

								// 设置审批记录
								whTasRecordLogs.addAll(costDetailDto.getCostRecordLogList());
								// 1000 means the detail has at least one log, and 1001 means the
								// detail arrived without logs.
								msg.what = 1000;
								network_data = 0;
							} else {
								// 由于不好判断是否是没有审批过程还是网络问题，先用else，觉得数量不对在改
								// 没有审批过程
								msg.what = 1001;
								network_data = 1;
							}

						}

					}
				} catch (CommonException e) {
					e.printStackTrace();
					// The exception's status becomes what, and the exception rides along in obj
					// for dealCommonException on the handler.
					msg.what = e.getStatus();
					msg.obj = e;

					network_data = 4;// 网络差
				} finally {
					// Sent in finally, so the handler always runs and clears sign even when the
					// request throws.
					handler.sendMessage(msg);
				}
			}
		}).start();
	}

	/** 显示对应的无网络或者网络，无数据的情况 **/
	private void showNullTip() {
		// With no detail, the hint follows network_data: code 4 adds a retry button and the other
		// codes make the top area retry on tap; with a detail, hint type 2 is shown.
		if (costDetailDto == null) {
			setHintDisplay(network_data);
			if (network_data == 4) {
				btn_again_load.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();// 再次获取数据
					}
				});
			} else {
				linearTop.setOnClickListener(new View.OnClickListener() {
					@Override
					public void onClick(View v) {
						threadInitData();// 再次获取数据
					}
				});
			}
		} else {
			setHintDisplay(2);
		}

	}

	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				super.handleMessage(msg);
				// Any reply ends the in-flight state, including revoke replies, which never set
				// sign.
				sign = 0;
				switch (msg.arg1) {
				case 10001:
					if (msg.what == 1000) {

						setHeaderViewParameter(costDetailDto);

						whTasRecordLogsAll.clear();
						whTasRecordLogsAll.addAll(whTasRecordLogs);

						adapter.notifyDataSetChanged();

					} else if (msg.what == 1001) {
						// what is set to 1000 before the shared dealCommonException call below, so
						// that call gets the success code for this case.
						msg.what = 1000;
						setHeaderViewParameter(costDetailDto);

					} else {
						msg.what = 1000;
					}
					break;

				case 10003:

					if (msg.what == 1000) {

						setHeaderViewParameter(costDetailDto);

						whTasRecordLogsAll.clear();
						whTasRecordLogsAll.addAll(whTasRecordLogs);

						adapter.notifyDataSetChanged();

						xlistview.stopRefresh(true);
					} else if (msg.what == 1001) {
						msg.what = 1000;
						setHeaderViewParameter(costDetailDto);

						// On refresh an empty log list also clears the shown list, so logs from an
						// earlier load do not stay on screen.
						whTasRecordLogsAll.clear();
						adapter.notifyDataSetChanged();
						xlistview.stopRefresh(true);

					} else {
						msg.what = 1000;
						// stopRefresh(false) ends the spinner for a failed refresh while the old
						// content stays.
						xlistview.stopRefresh(false);
					}
					break;
				// A successful revoke reloads the detail, so sign goes back to 1 and the buttons
				// reflect the new state.
				case COMMIT_CODE: // 撤销操作

					if (msg.what == 1000) {

						threadInitData();
						bSign = true;
					} else {
						ToastUtils.showMsgShort(mContext, "撤销失败，请稍后再试");
					}

					break;
				default:
					break;
				}
				// Runs for every reply after the case handling, with what either rewritten to 1000
				// or still holding the exception status.
				CommonUtils.dealCommonException(CostDetailActivity.this, msg, true);
				showNullTip();
			}
		};
	}

	// 提交
	private void commit() {

		// The dialog is shown only if it is not already up, so a second tap does not show it
		// twice.
		if (!loadingDialog.isShowing()) {
			loadingDialog.setContent("正在提交...");

			loadingDialog.show();
		}

		new Thread(new Runnable() {
			@Override
			public void run() {

				Message msg = handler.obtainMessage();
				msg.arg1 = COMMIT_CODE;
				try {

					// The fixed "3" and "true" arguments make up the revoke request for this
					// record.
					iCostBiz.checkCost(leaveId, "3", "", "true", "");

					msg.what = 1000;

				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;

				} finally {
					// The message goes out before the dialog is closed, from the worker thread.
					handler.sendMessage(msg);
					loadingDialog.dismiss();
				}
			}
		}).start();

	}

	@Override
	public void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		// A finished approval returns RESULT_OK to the caller and a finished edit returns 1; in
		// both cases this screen closes instead of reloading.
		if (requestCode == APPROVE_CODE && resultCode == RESULT_OK) {
			setResult(RESULT_OK);
			finish();
		} else if (requestCode == COMMIT_CODE && resultCode == RESULT_OK) {
			setResult(1);
			finish();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Only the first back-key event is handled, so a held key does not finish the screen
		// again; the result code follows the same rule as the back image.
		if (keyCode == KeyEvent.KEYCODE_BACK && event.getRepeatCount() == 0) {
			if (bSign) {
				setResult(1);
				finish();
			} else {
				finish();
			}
		}
		return super.onKeyDown(keyCode, event);
	}
}
