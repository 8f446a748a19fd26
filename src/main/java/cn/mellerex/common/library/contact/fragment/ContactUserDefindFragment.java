/*
 * Shows the user's custom contact groups in an expandable list, with a pinned header that tracks
 * the group at the top while scrolling. Depending on the sign passed in, it also offers a group
 * chat button, group editing, or picking contacts. Setup runs from onActivityCreated in a fixed
 * order: views are found, then init builds the handler and receiver and starts a background load,
 * whose result comes back to the handler as a message and fills the adapter. Checked contacts live
 * in the shared ContactConstant.contactMap. The broadcast receiver, the popup of checked users and
 * the finish button all read that map, and the group members' isCheck flags are re-synced from it.
 */
package cn.mellerex.common.library.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity;
import cn.mellerex.common.library.contact.adapter.ContactUserDefindGroupListAdapter;
import cn.mellerex.common.library.contact.adapter.ContactUserPopupListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 自定义
 */
@SuppressLint("ValidFragment")
public class ContactUserDefindFragment extends Fragment implements IBaseMethod {
	private Logger logger = Logger.getLogger();
	private View mView;
	/** 自定义分组列表 */
	private ExpandableListView expListView;
	/**
	 * Written on a background thread in threadInitData and read on the main thread once the
	 * handler gets the result message; null until the first load succeeds.
	 */
	private List<ContactCustomGroupDto> contactCustomGroups;
	private ContactUserDefindGroupListAdapter userdefindGroupAdapter;
	private LinearLayout linearIndicator;
	private TextView defindNameTextview;
	private ImageView arrowImageView;
	private ImageView editLinearLayout;
	private ImageView groupQchat;
	/** 列表是否展开 */
	private boolean isExpanded = false;
	private Handler handler;
	/**
	 * Group shown in the pinned header, set by the scroll listener; stays -1 until a group has
	 * been seen at the top, and getIndicatorGroup then falls back to group 0.
	 */
	private int expandGroupPos = -1;
	/**
	 * Stays 0 until a group row has been measured at the top of the list, and onScroll stops early
	 * while it is 0.
	 */
	private int indicatorGroupHeight;// “指示标签”高度
	private Context context;
	private LoadingDialog loadingDialog;
	private ContactUserPopupListAdapter popupListAdapter;
	private View tipDownView;
	private RelativeLayout checkBtnLayout;
	private Button checkedBtn;
	private Button finishBtn;
	private ListView haveCheckedListView;
	private View checkListPopupWindow;
	private WindowManager mWindowManager;
	private int screenWidth;
	private int screenHeight;
	private PopupWindow popupWindow;
	/**
	 * Mode flag from the constructor: 5 shows the group chat button, 2 shows the selection bar and
	 * popup, and 1, 2 and 3 re-sync check marks. It defaults to 1 when the no-argument constructor
	 * is used.
	 */
	private int mSign = 1;
	private IContactBiz biz;
	/**
	 * Checked users shown in the popup and counted on the button; replaced by the constructor
	 * argument and later by snapshots of ContactConstant.contactMap.
	 */
	private List<ContactUserDto> checkContactUserList = new ArrayList<ContactUserDto>();
	private RefreshUserDefindContactReceiver refreshReceiver;

	/**
	 * Used when the framework re-creates the fragment, so context is null and mSign and the
	 * checked list keep their field defaults; onActivityCreated then takes the context from the
	 * host activity.
	 */
	public ContactUserDefindFragment() {
	}

	/**
	 * 
	 * @param mActivity
	 * @param sign
	 *            标识
	 * @param checkContactUserList
	 *            已选人
	 */
	public ContactUserDefindFragment(FragmentActivity mActivity, int sign, List<ContactUserDto> checkContactUserList) {
		super();
		this.context = mActivity;
		this.mSign = sign;
		// The caller's list is kept as the same object, not copied, and init later seeds the
		// shared map from its checked entries when mSign is 2.
		this.checkContactUserList = checkContactUserList;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView start");
		// The view is only inflated here; lookups and listeners wait for onActivityCreated, where
		// the context is known to be set.
		mView = inflater.inflate(R.layout.contact_userdefind, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Covers the no-argument constructor path; the other constructor already holds the
		// activity.
		if (context == null) {
			context = getActivity();
		}

		// Order matters: init and setListener both use the views found by injectView.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		// 组列表
		expListView = (ExpandableListView) mView.findViewById(R.id.group_contact_expandablelistview);
		linearIndicator = (LinearLayout) mView.findViewById(R.id.group_contact_linearlayout_indicator);
		defindNameTextview = (TextView) mView.findViewById(R.id.contact_userdefind_item_defind_tv);
		arrowImageView = (ImageView) mView.findViewById(R.id.contact_userdefind_item_arraw_img);
		editLinearLayout = (ImageView) mView.findViewById(R.id.contact_userdefind_item_desc_img);
		groupQchat = (ImageView) mView.findViewById(R.id.contact_userdefind_item_qchat);
		tipDownView = mView.findViewById(R.id.contact_pop_tip_view);
		checkBtnLayout = (RelativeLayout) mView.findViewById(R.id.contact_department_check_relativelayout);
		checkedBtn = (Button) mView.findViewById(R.id.contact_department_checked_btn);
		finishBtn = (Button) mView.findViewById(R.id.contact_department_check_finish_btn);
		// The popup content is inflated on its own, not into the fragment layout, and later
		// becomes the PopupWindow's content in initPopupWindow.
		checkListPopupWindow = LayoutInflater.from(context).inflate(R.layout.contact_popup_view, null);
		haveCheckedListView = (ListView) checkListPopupWindow.findViewById(R.id.contact_popup_listview);
	}

	@Override
	public void setListener() {
		// 给父view添加点击事件父view有没有，根据实际布局来添加。不然一级列表收缩不了。
		setExplistFatherItemClickListner();

		// 判断二级列表是否被点击
		setExpListClickListener();

		// 设置为一级列表设置列表滚动监听，目的是修改“指示标签”的显示位置，实现顶栈效果
		setExpListScrollListener();

		// 给“指示标签”添加点击事件，方便收缩
		setIndicatorClickListener();
	}

	@Override
	public void init() {
		// Needed before initPopupWindow, which reads the screen size through it.
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		biz = new ContactImpl();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setContent("正在加载...");
		// For mSign 2 the edit button is hidden and the selection bar shown; the shared map is
		// seeded first so the popup can later list those users.
		if (mSign == 5) {
			mView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout).setVisibility(View.VISIBLE);
		} else {
			mView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout).setVisibility(View.GONE);
			if (mSign == 2) {
				editLinearLayout.setVisibility(View.GONE);
				checkBtnLayout.setVisibility(View.VISIBLE);
				setCheckContactUsersToContactMap();
				initPopupWindow();
			}
		}
		// The handler must exist before threadInitData starts, because the loader thread posts its
		// result to it.
		initHandler();
		initSettingReceiver();
		// 加载自定义组列表数据
		threadInitData();
	}

	/**
	 * Shows the loading dialog and fetches the custom groups off the main thread, then posts one
	 * message with arg1 10001 to the handler, which closes the dialog. The receiver also calls
	 * this on a refresh broadcast.
	 */
	public void threadInitData() {
		loadingDialog.show();
		new Thread(new Runnable() {

			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10001;
				try {
					// what is set to the success code before the call, so it only changes if a
					// CommonException is thrown; then what carries the exception status and obj
					// the exception, for the shared error handling.
					msg.what = 1000;
					contactCustomGroups = biz.getContactCustomGroupDtos(context);
					// Sorted by updateTime before the handler reads the list.
					CommonUtils.sortList(contactCustomGroups, "updateTime", true);
				} catch (CommonException e) {
					e.printStackTrace();
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * Created on the main thread during init, so handleMessage runs there and may touch views.
	 * arg1 picks the message kind: 10001 is the load result from threadInitData, while 10002 and
	 * 10003 are not sent by this class, and the handler is passed to the group adapter. The
	 * loading dialog is dismissed after every message, whatever its kind.
	 */
	private void initHandler() {
		handler = new Handler() {

			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 10001:

					if (msg.what == 1000) {
						// The first successful load builds the adapter only if groups exist. An
						// empty first result leaves the adapter null and hides the header with
						// INVISIBLE, so its space stays; a later non-empty load then creates the
						// adapter here.
						if (userdefindGroupAdapter == null) {
							if (contactCustomGroups != null && contactCustomGroups.size() > 0) {
								userdefindGroupAdapter = new ContactUserDefindGroupListAdapter(context, contactCustomGroups, mSign, handler);
								expListView.setAdapter(userdefindGroupAdapter);
								linearIndicator.setVisibility(View.VISIBLE);
							} else {
								linearIndicator.setVisibility(View.INVISIBLE);
							}

						} else {
							// Later loads swap the new list into the existing adapter.
							userdefindGroupAdapter.setList(contactCustomGroups);
							userdefindGroupAdapter.notifyDataSetChanged();
							if (contactCustomGroups != null && contactCustomGroups.size() > 0) {
								linearIndicator.setVisibility(View.VISIBLE);
							} else {
								linearIndicator.setVisibility(View.INVISIBLE);
							}
						}
					} else {
						// A what other than 1000 carries an exception status from threadInitData.
						CommonUtils.dealCommonException(getActivity(), msg, true);
					}
					break;
				case 10002:
					// Broadcasts a request for a chat with one user, using the user's real name as
					// the chat name.
					ContactUserDto cUserDto = (ContactUserDto) msg.obj;
					Intent intent = new Intent("cn.mellerex.waiqin.qchat_custom_single");
					intent.putExtra("contactUserDto", cUserDto);
					intent.putExtra("qchat_group_name_code", cUserDto.userRealName);
					context.sendBroadcast(intent);
					break;
				case 10003:
					ContactCustomGroupDto groupDto = (ContactCustomGroupDto) msg.obj;
					List<ContactUserDto> sList = groupDto.contactUserList;
					// An empty or null member list shows a toast instead of starting a group chat.
					if (sList != null && sList.size() > 0) {
						Intent intents = new Intent("cn.mellerex.waiqin.qchat_custom_group");
						intents.putExtra("contactUserDtoLists", (Serializable) sList);
						// The chat name is the group name twice, joined by a bar; for example,
						// group Team A gives Team A|Team A.
						intents.putExtra("qchat_group_name_code", groupDto.name + "|" + groupDto.name);
						context.sendBroadcast(intents);
					} else {
						ToastUtils.showMsgLong(context, "暂无人员，请添加人员");
					}
					break;
				default:
					CommonUtils.dealCommonException(getActivity(), msg, true);
					break;
				}
				loadingDialog.dismiss();
			}
		};
	}

	/**
	 * Opens the detail screen for the tapped member. groupPosition and childPosition index
	 * straight into contactCustomGroups and its contactUserList, so the adapter must show that
	 * same list in the same order.
	 */
	private void setExpListClickListener() {
		expListView.setOnChildClickListener(new ExpandableListView.OnChildClickListener() {

			@Override
			public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
				if (contactCustomGroups != null && contactCustomGroups.size() > 0) {
					ContactCustomGroupDto groupDto = contactCustomGroups.get(groupPosition);
					if (groupDto != null) {
						ArrayList<ContactUserDto> clist = groupDto.contactUserList;
						ContactUserDto childDto = clist.get(childPosition);
						Intent intent = new Intent(context, ContactDetailActivity.class);
						intent.putExtra("contactUserDto", childDto);
						startActivity(intent);
					}
				}
				// Returns false so the click is not reported as consumed.
				return false;
			}
		});
	}

	/**
	 * Toggles a group on tap and consumes the event.
	 */
	private void setExplistFatherItemClickListner() {
		expListView.setOnGroupClickListener(new ExpandableListView.OnGroupClickListener() {

			@Override
			public boolean onGroupClick(ExpandableListView parent, View v, final int groupPosition, long id) {
				System.out.println("expListView,groupPosition=" + groupPosition + ",parent.isGroupExpanded(groupPosition)=" + parent.isGroupExpanded(groupPosition));
				if (parent.isGroupExpanded(groupPosition)) {
					parent.collapseGroup(groupPosition);
				} else {
					// setSelectedGroup scrolls the just-expanded group to the top, so the pinned
					// header logic picks it up.
					parent.expandGroup(groupPosition, true);
					expListView.setSelectedGroup(groupPosition); // 设置被选中的group置于顶部
				}
				// Returning true stops the list's own toggle, which would otherwise undo the
				// manual one.
				return true;
			}
		});
	}

	/**
	 * Drives the pinned header. Each scroll finds the row at the top and hides the header if that
	 * row's group is collapsed; otherwise the header shows that group's name and is shifted up as
	 * the next group's row pushes into it.
	 */
	private void setExpListScrollListener() {
		this.expListView.setOnScrollListener(new AbsListView.OnScrollListener() {

			@Override
			public void onScrollStateChanged(AbsListView view, int scrollState) {

			}

			@Override
			public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount) {
				// 获取view最顶端
				// pointToPosition，返回int 参数坐标在ListView中点击所在item位置。其实就是绝对坐标减去视图边距。
				int npos = view.pointToPosition(0, 0);

				// INVALID_POSITION means no row is at the top point, as with an empty list; the
				// margin is still recomputed below.
				if (npos != AdapterView.INVALID_POSITION) {
					// 展开一级列表
					// getExpandableListPosition,返回long类型，该值的数据的32位包含type，剩下的32位内容模式依赖于类型。若flatPosition处好是一级列表，则返回0；若flatPosition处好是二级列表，则返回1；若flatPosition没有被展示，则返回2.
					long pos = expListView.getExpandableListPosition(npos);
					// getPackedPositionChild，返回指定类型为int的package位置中的二级列表的孩子,若packPosition为一级列表，则返回-1。
					int childPos = ExpandableListView.getPackedPositionChild(pos);
					// getPackedPositionGroup，的到一级列表的位置，若是二级列表，则返回-1.
					int groupPos = ExpandableListView.getPackedPositionGroup(pos);

					// 若顶端的一级列表未展开,则隐藏”指示标签“
					if (!expListView.isGroupExpanded(groupPos)) {
						linearIndicator.setVisibility(View.GONE);
						return;
					}

					// 顶端是一级列表时取其高度
					if (childPos == AdapterView.INVALID_POSITION) {
						// getChildAt，返回position在ListView中的索引位置，例如index=2表示第3个child
						View groupView = expListView.getChildAt(npos - expListView.getFirstVisiblePosition());
						// Only a group row gives the header height; while a child row is at the
						// top, the last measured height is reused.
						indicatorGroupHeight = groupView.getHeight();
					}

					// Until a group row has been measured there is no height to offset by.
					if (indicatorGroupHeight == 0) {
						return;
					}

					// 更改标签的文字
					if (contactCustomGroups != null && groupPos >= 0 && groupPos < contactCustomGroups.size()) {
						// Reached only when groupPos is within the list, so a stale position after
						// a shorter reload is skipped.
						ContactCustomGroupDto gdto = contactCustomGroups.get(groupPos);
						if (gdto != null) {
							defindNameTextview.setText(gdto.name);
						}
						linearIndicator.setVisibility(View.VISIBLE);
						expandGroupPos = groupPos;
					}
				}

				// 区分标题栏与分组列表区域
				int showHeight = calcNextMargin();
				// For example, a header height of 120 with the next group row's top at 80 gives
				// showHeight 80 and topMargin -(120 - 80) = -40, sliding the header up 40 pixels.
				// With no group row under the header, showHeight stays 120 and the margin is 0.
				ViewGroup.MarginLayoutParams layoutParams = (ViewGroup.MarginLayoutParams) linearIndicator.getLayoutParams();
				// 目前指示标签显示的“高度”很尴尬，没有完全遮住原先的那一级列表。在这里进行对“指示标签”进行边距更新实现顶栈效果
				layoutParams.topMargin = -(indicatorGroupHeight - showHeight);
			}
		});
	}

	/**
	 * Returns how much of the header may show: the full header height, or the top of the next
	 * group row when that row lies under the header's bottom edge at y = indicatorGroupHeight.
	 */
	private int calcNextMargin() {
		int showHeight = indicatorGroupHeight;
		// 把指定的（x,y）转化为listView中item的position。
		int nEndPos = expListView.pointToPosition(0, indicatorGroupHeight);
		if (nEndPos != AdapterView.INVALID_POSITION) {
			long pos = expListView.getExpandableListPosition(nEndPos);
			int childPos = ExpandableListView.getPackedPositionChild(pos);

			// 组结束点才开始偏移
			if (childPos == AdapterView.INVALID_POSITION) {
				// Child rows under the edge do not push the header; only the start of the next
				// group does.
				View viewNext = expListView.getChildAt(nEndPos - expListView.getFirstVisiblePosition());
				showHeight = viewNext.getTop();
			}

		}

		return showHeight;
	}

	/**
	 * Picks the group the header stands for, falling back to the first group before any scroll.
	 * Returns null when nothing is loaded or the list is shorter than the position, such as an
	 * empty list with pos 0.
	 */
	private ContactCustomGroupDto getIndicatorGroup() {
		int pos = expandGroupPos >= 0 ? expandGroupPos : 0;
		if (contactCustomGroups == null || pos >= contactCustomGroups.size()) {
			return null;
		}
		return contactCustomGroups.get(pos);
	}

	// 添加“指示标签”及各按钮的点击事件
	private void setIndicatorClickListener() {
		// Collapses the group behind the pinned header when it is expanded; nothing happens before
		// the scroll listener has set expandGroupPos.
		linearIndicator.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				System.out.println("linearIndicator,expandGroupPos=" + expandGroupPos + ",expListView.isGroupExpanded(expandGroupPos)=" + expListView.isGroupExpanded(expandGroupPos));
				if (expandGroupPos != AdapterView.INVALID_POSITION && expListView.isGroupExpanded(expandGroupPos)) {
					expListView.collapseGroup(expandGroupPos);
					if (isExpanded) {
						arrowImageView.setImageResource(R.drawable.arrow_up);
						isExpanded = true;
					} else {
						arrowImageView.setImageResource(R.drawable.arrow_down);
						isExpanded = true;
					}
				}

			}
		});

		// Opens the editor for the group under the header; returns without starting anything when
		// getIndicatorGroup finds none.
		editLinearLayout.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				Intent intent = new Intent(context, ContactUserDefindEditActivity.class);
				ContactCustomGroupDto groupDto = getIndicatorGroup();
				if (groupDto == null) {
					return;
				}
				intent.putExtra("userdefindGroupDto", groupDto);
				context.startActivity(intent);
			}
		});

		// Sends the same group chat broadcast as handler message 10003, but for the group under
		// the header.
		groupQchat.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				ContactCustomGroupDto groupDto = getIndicatorGroup();
				if (groupDto == null) {
					return;
				}
				List<ContactUserDto> sList = groupDto.contactUserList;
				if (sList != null && sList.size() > 0) {
					Intent intent = new Intent("cn.mellerex.waiqin.qchat_custom_group");
					intent.putExtra("contactUserDtoLists", (Serializable) sList);
					intent.putExtra("qchat_group_name_code", groupDto.name + "|" + groupDto.name);
					context.sendBroadcast(intent);
				} else {
					ToastUtils.showMsgLong(context, "暂无人员，请添加人员");
				}

			}
		});

		checkedBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				showPopupWindow();
			}
		});

		// Returns the shared selection to the host activity and closes it. Only a non-null empty
		// selection is blocked with a toast; a null list is passed through as the result extra.
		finishBtn.setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				List<ContactUserDto> aList = ContactConstant.getContactUserList();
				if (aList != null) {
					int size = aList.size();

					if (size <= 0) {
						ToastUtils.showMsgLong(context, "请先选择人员");
						return;
					}
				}
				Intent intent = new Intent();
				intent.putExtra("finalContactUserList", (Serializable) aList);
				getActivity().setResult(Activity.RESULT_OK, intent);
				getActivity().finish();

			}
		});
	}

	/**
	 * Listens for three actions on the host context at high priority; registered each time init
	 * runs and removed in onDestroy.
	 */
	private void initSettingReceiver() {
		refreshReceiver = new RefreshUserDefindContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.waiqin.android.refresh.userdefind.tobroadcast");
		filter.addAction("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
		filter.addAction("contact_all_checked");
		filter.setPriority(IntentFilter.SYSTEM_HIGH_PRIORITY);
		logger.debug("注册广播");
		context.registerReceiver(refreshReceiver, filter);// 注册自定义动作(extras)
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Unregisters on the same context it was registered on; clearing the field keeps a repeat
		// call from unregistering again.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

	/**
	 * Sized to the full screen, then the height is switched to wrap content so the popup grows
	 * only with its list; focusable and outside-touchable let a tap outside close it.
	 */
	private void initPopupWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		popupWindow = new PopupWindow(checkListPopupWindow, screenWidth, screenHeight, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * Re-reads the checked users from the shared map each time, so the popup reflects picks made
	 * elsewhere; it opens below tipDownView only when at least one user is checked.
	 */
	private void showPopupWindow() {
		checkContactUserList = getHaveCheckContactUser();
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			initPopupContactListAdapter();
			popupWindow.showAsDropDown(tipDownView);
		} else {
			ToastUtils.showMsgShort(context, "暂时没有已选人员");
		}
	}

	/**
	 * Reuses the adapter after the first show and only swaps in the new list.
	 */
	private void initPopupContactListAdapter() {
		if (popupListAdapter == null) {
			popupListAdapter = new ContactUserPopupListAdapter(context, checkContactUserList);
			haveCheckedListView.setAdapter(popupListAdapter);
		} else {
			popupListAdapter.setList(checkContactUserList);
			popupListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * get have checked contactUserList
	 * 
	 * @return
	 */
	private List<ContactUserDto> getHaveCheckContactUser() {
		// Builds a new list of map values whose isCheck is set, in the map's iteration order;
		// returns an empty list, not null, when the map is null or empty.
		List<ContactUserDto> haveCheckUserList = new ArrayList<ContactUserDto>();
		if (ContactConstant.contactMap != null && ContactConstant.contactMap.size() > 0) {
			Iterator<ContactUserDto> iter = ContactConstant.contactMap.values().iterator();
			while (iter.hasNext()) {
				ContactUserDto conDto = new ContactUserDto();
				conDto = iter.next();
				if (conDto.isCheck) {
					haveCheckUserList.add(conDto);
				}

			}
		}
		return haveCheckUserList;
	}

	/**
	 * Builds a fresh adapter on the current checked list each time, unlike
	 * initPopupContactListAdapter, which reuses one.
	 */
	public void resetPopupListview() {
		popupListAdapter = new ContactUserPopupListAdapter(context, checkContactUserList);
		haveCheckedListView.setAdapter(popupListAdapter);
	}

	/**
	 * For example, three checked users give the button a count of 3; a null or empty list shows 0.
	 */
	private void setCheckBtnNum() {
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			checkedBtn.setText("已选(" + checkContactUserList.size() + ")");
		} else {
			checkedBtn.setText("已选(0)");
		}
	}

	/**
	 * Seeds the shared map with the caller's checked users, keyed by id, so for a repeated id the
	 * last entry wins; unchecked entries are skipped.
	 */
	private void setCheckContactUsersToContactMap() {
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			for (ContactUserDto conUserDto : checkContactUserList) {
				if (conUserDto.isCheck) {
					ContactConstant.contactMap.put(conUserDto.id, conUserDto);
				}
			}
		}
	}

	/**
	 * Re-syncs the isCheck flags of every group member from checkContactUserList, only for mSign
	 * 1, 2 or 3. First all flags are cleared, then each member whose id matches a checked user is
	 * set, so a person in several groups is marked in each. Needs contactCustomGroups to be
	 * non-null; the receiver checks that before calling.
	 */
	private void setHaveCheckedContactUsers() {
		if (mSign == 1 || mSign == 2 || mSign == 3) {
			for (int i = 0; i < this.contactCustomGroups.size(); i++) {
				ArrayList<ContactUserDto> clist = this.contactCustomGroups.get(i).contactUserList;
				if (clist != null && clist.size() > 0) {
					for (int j = 0; j < clist.size(); j++) {
						ContactUserDto contactUser = clist.get(j);
						contactUser.isCheck = false;
					}
				}
			}
			if (checkContactUserList != null && checkContactUserList.size() > 0) {
				for (ContactUserDto checkContactUserDto : checkContactUserList) {
					for (int i = 0; i < this.contactCustomGroups.size(); i++) {
						ArrayList<ContactUserDto> clist = this.contactCustomGroups.get(i).contactUserList;
						if (clist != null && clist.size() > 0) {
							for (int j = 0; j < clist.size(); j++) {
								ContactUserDto contactUser = clist.get(j);
								if (checkContactUserDto.id == contactUser.id)
									contactUser.isCheck = true;

							}
						}
					}
				}
			}
		}
	}

	// 监听自定义广播通讯录
	public class RefreshUserDefindContactReceiver extends BroadcastReceiver {
		/**
		 * Handles the refresh action by reloading the groups; the department refresh and
		 * contact_all_checked actions re-sync selection state instead.
		 */
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("cn.mellerex.waiqin.android.refresh.userdefind.tobroadcast")) {
				threadInitData();
			} else if (action.equals("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast") || action.equals("contact_all_checked")) {
				if (action.equals("contact_all_checked")) {
					String checked = intent.getStringExtra("checked");
					// A true value checks every member of every group and adds each to the shared
					// map. Any other value unchecks them and clears the whole map, including
					// entries that did not come from these groups.
					if (checked.equals("true")) {
						if (contactCustomGroups != null && contactCustomGroups.size() != 0) {
							for (int i = 0; i < contactCustomGroups.size(); i++) {
								ArrayList<ContactUserDto> clist = contactCustomGroups.get(i).contactUserList;// all child
								if (clist != null && clist.size() > 0) {
									for (int j = 0; j < clist.size(); j++) {
										ContactUserDto contactUser = clist.get(j);
										contactUser.isCheck = true;
										ContactConstant.contactMap.put(contactUser.id, contactUser);
									}
								}
							}
						}
					} else {
						if (contactCustomGroups != null && contactCustomGroups.size() != 0) {
							for (int i = 0; i < contactCustomGroups.size(); i++) {
								ArrayList<ContactUserDto> clist = contactCustomGroups.get(i).contactUserList;// all child
								if (clist != null && clist.size() > 0) {
									for (int j = 0; j < clist.size(); j++) {
										ContactUserDto contactUser = clist.get(j);
										contactUser.isCheck = false;
									}
								}
							}
						}
						ContactConstant.contactMap.clear();
					}
				}
				// After either branch, the checked list is rebuilt from the map, the group flags
				// and adapter are updated, and the popup and button count follow it.
				checkContactUserList = getHaveCheckContactUser();
				if (contactCustomGroups != null && contactCustomGroups.size() != 0) {
					setHaveCheckedContactUsers();
					userdefindGroupAdapter.setList(contactCustomGroups);
					userdefindGroupAdapter.notifyDataSetChanged();
				}
				resetPopupListview();
				setCheckBtnNum();
			}

		}

	}

}
