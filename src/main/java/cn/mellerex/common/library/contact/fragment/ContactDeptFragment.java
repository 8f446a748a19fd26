/*
 * Shows a department tree as a list of groups beside a slide-out panel of the users in the chosen
 * group. When mListType is 4 it also lets the user tick users and hand them back to the calling
 * activity. onActivityCreated binds the views, then init starts a background load. That result,
 * like every later load, arrives as a Message on one Handler that picks the next step by its arg1
 * tag and often starts another load. The group being viewed lives in the static contactGroupItem,
 * while ticked users are kept in the shared ContactConstant.contactMap and mirrored into
 * checkContactUserList, the isCheck flags and the "已选" button count.
 */
package cn.mellerex.common.library.contact.fragment;

import android.annotation.SuppressLint;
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.baseinterface.IListViewThread;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.adapter.ContactGroupListAdapter;
import cn.mellerex.common.library.contact.adapter.ContactUserListAdapter;
import cn.mellerex.common.library.contact.adapter.ContactUserPopupListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.Panel;
import cn.mellerex.common.library.widget.Side;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Map;

/**
 * The no-argument constructor leaves mListType and the preselected list unset, and context is
 * then taken from the activity. Select mode only works when built through the three-argument
 * constructor.
 */
@SuppressLint("ValidFragment")
public class ContactDeptFragment extends Fragment implements IBaseMethod,
		IListViewThread {
	/**
	 * Left-hand list of groups at the current level; its adapter is built only after the first
	 * load succeeds.
	 */
	private ListView xListView;
	private ListView contactUserListView;
	private Context context;
	private TextView dialogText;
	private Logger logger = Logger.getLogger();
	private Panel contactPanel;
	/**
	 * Backs contactGroupListAdapter, so later steps refill it with clear and addAll rather than
	 * reassigning it.
	 */
	private List<ContactGroupDto> contactGroups = new ArrayList<ContactGroupDto>();
	/**
	 * Users shown in the panel; the same list object is given to contactUserListAdapter, so row
	 * positions index into it directly.
	 */
	private List<ContactUserDto> contactUserDtos;
	/**
	 * Written by the user-loading thread, then copied into contactUserDtos on the main thread.
	 */
	private List<ContactUserDto> partContactUserDtos;
	/**
	 * Written by the thread in threadParentGroupByGroupParentId and read by the handler step that
	 * follows it.
	 */
	private List<ContactGroupDto> partList;
	private ContactGroupListAdapter contactGroupListAdapter;
	private ContactUserListAdapter contactUserListAdapter;

	private RefreshContactReceiver refreshReceiver;
	private TextView tv_panelContent;
	private Button panelHandle;
	private ImageView head_quanbu_img;
	private ImageView headImg;
	private TextView headTv;
	private TextView head_zongrenshu;
	private RelativeLayout head_linerlayout;
	private Side indexBar;
	private WindowManager mWindowManager;
	private Button checkedBtn;
	private Button finishBtn;
	private View checkListPopupWindow;
	private PopupWindow popupWindow;
	private ListView haveCheckedListView;
	private ContactUserPopupListAdapter popupListAdapter;
	private View tipDownView;
	private RelativeLayout checkBtnLayout;
	private View lineView;
	private CheckBox cb_content;
	private Handler handler;
	/**
	 * Set by the panel listener to track whether the panel is open.
	 */
	private boolean mPanelState;
	private LoadingDialog loadingDialog;
	private View mView;
	private IContactBiz biz;
	/**
	 * Static, so the group being viewed is shared by all instances and keeps its value after a
	 * fragment is gone.
	 */
	private static ContactGroupDto contactGroupItem;
	/**
	 * Set only under authority sign 2, to the logged-in user's own group; the FIND step compares
	 * against it.
	 */
	private ContactGroupDto currentContactGroupDto;
	private int mListType;
	/**
	 * Tags carried in Message.arg1 to tell the handler which request finished.
	 */
	private final int SEARCH_CONTACT_USER = 1010;
	private final int SELETE_CONTACT_GROUP_BY_ID = 1011;
	private final int FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK = 1012;
	private final int FIND = 1013;
	private final int CONTACTGROUP_OPEN = 1014;
	private final int ALL_CURRENT_CONTACTGROUP = 1015;
	/**
	 * Selected users as last read from contactMap; the constructor may replace it with the
	 * caller's list, which can be null.
	 */
	private List<ContactUserDto> checkContactUserList = new ArrayList<ContactUserDto>();
	private List<ContactUserDto> finalContactUserList;
	private int screenWidth;
	private int screenHeight;
	/**
	 * Total user count across all groups, filled only under authority sign 1 and shown in the
	 * header when not zero.
	 */
	private int countContact = 0;
	/**
	 * Cleared only by the ALL_CURRENT_CONTACTGROUP step, so the next user load leaves the header
	 * text alone; it is set back to true after each user load.
	 */
	private boolean isDept = true;

	public ContactDeptFragment() {
	}

	/**
	 * Stores the activity as context so the later setup steps use it instead of getActivity.
	 */
	public ContactDeptFragment(FragmentActivity mActivity,
			int listType, List<ContactUserDto> checkContactUserList) {
		this.context = mActivity;
		mListType = listType;
		this.checkContactUserList = checkContactUserList;
	}

	@Override
	public void onCreate(final Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(final LayoutInflater inflater,
			final ViewGroup container, final Bundle savedInstanceState) {
		logger.debug("onCreateView start");
		mView = inflater.inflate(R.layout.contact_department, null);
		dialogText = (TextView) inflater.inflate(R.layout.contact_list_position, null);
		return mView;
	}

	@Override
	public void onActivityCreated(final Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Keeps a context given by the constructor; the no-argument path needs the activity here.
		if (context == null) {
			context = getActivity();
		}
		// Order matters: init uses views bound by injectView, including mWindowManager for the
		// popup.
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		findXWidget();
		contactUserListView = (ListView) mView.findViewById(R.id.panelContent_list);
		contactPanel = (Panel) mView.findViewById(R.id.rightPanel);
		tv_panelContent = (TextView) mView.findViewById(R.id.tv_panelContent);
		panelHandle = (Button) mView.findViewById(R.id.panelHandle);
		head_quanbu_img = (ImageView) mView.findViewById(R.id.head_quanbu_img);
		headImg = (ImageView) mView.findViewById(R.id.head_title_img);
		headTv = (TextView) mView.findViewById(R.id.head_title_tv);
		head_zongrenshu = (TextView) mView.findViewById(R.id.head_zongrenshu);
		head_linerlayout = (RelativeLayout) mView.findViewById(R.id.head_linerlayout);
		indexBar = (Side) mView.findViewById(R.id.index_contact_sidebar);
		// Replaces the TextView inflated in onCreateView with the one found in the layout, and the
		// index bar writes into it.
		dialogText = (TextView) mView.findViewById(R.id.dialog);
		indexBar.setTextView(dialogText);

		mWindowManager = (WindowManager) context
				.getSystemService(Context.WINDOW_SERVICE);
		checkBtnLayout = (RelativeLayout) mView
				.findViewById(R.id.contact_department_check_relativelayout);
		checkedBtn = (Button) mView
				.findViewById(R.id.contact_department_checked_btn);
		finishBtn = (Button) mView
				.findViewById(R.id.contact_department_check_finish_btn);
		tipDownView = mView.findViewById(R.id.contact_pop_tip_view);
		// Popup content is inflated once here and reused by the PopupWindow built in
		// initPopupWindow.
		checkListPopupWindow = LayoutInflater.from(context).inflate(
						R.layout.contact_popup_view, null);
		haveCheckedListView = (ListView) checkListPopupWindow
				.findViewById(R.id.contact_popup_listview);
		lineView = mView.findViewById(R.id.head_department_lsit_item_line);
		cb_content = (CheckBox) mView.findViewById(R.id.cb_content);
	}

	private void findXWidget() {
		xListView = (ListView) mView.findViewById(R.id.xlistview);
	}

	@Override
	public void setListener() {
		indexBar.setOnTouchingLetterChangedListener(new Side.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(final String letter) {
				if (contactUserListAdapter == null) {
					return;
				}
				// Uses only the first character of the touched letter; -1 means no section
				// matches, so the list is not scrolled.
				int position = contactUserListAdapter.getPositionForSection(letter.charAt(0));
				if (position != -1) {
					contactUserListView.setSelection(position);
				}
			}
		});

		cb_content.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
				// Ticking marks every user of the current group and adds each to contactMap under
				// its id; a repeated id just replaces the entry.
				if (isChecked) {
					for (int i = 0; i < contactUserDtos.size(); i++) {
						ContactUserDto conDto = contactUserDtos.get(i);
						conDto.isCheck = true;
						ContactConstant.contactMap.put(conDto.id, conDto);
					}
				} else {
					 for(int i=0;i<contactUserDtos.size();i++){
						 contactUserDtos.get(i).isCheck=false;
					 }
					// Unticking empties the whole shared map, so users ticked in other groups are
					// dropped as well, not only those shown.
					ContactConstant.contactMap.clear();
				}
				// Rebuilds the selection from the map, re-marks rows, redraws the list, rebuilds
				// the popup list and updates the count; RefreshContactReceiver runs the same
				// sequence.
				checkContactUserList = getHaveCheckContactUser();
				setHaveCheckedContactUsers();
				if (contactUserListAdapter != null) {
					contactUserListAdapter.setList(contactUserDtos);
					contactUserListAdapter.notifyDataSetChanged();
				}
				resetPopupListview();
				setCheckBtnNum();
			}
		});

		contactPanel.setOnPanelListener(new Panel.OnPanelListener() {
			@Override
			public void onPanelOpened(final Panel panel) {
				mPanelState = true;
				panelHandle.setBackgroundResource(R.drawable.bg_contact_push1);
			}

			@Override
			public void onPanelClosed(final Panel panel) {
				mPanelState = false;
				panelHandle.setBackgroundResource(R.drawable.bg_contact_push2);
			}
		});
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// 关闭面板
				contactPanel.setOpen(false, true);
				if (contactGroupItem != null) {
					// The two ids reach getContactGroupDtos in the order given here; the reply
					// goes to the step that climbs one level.
					threadParentGroupByGroupParentId(contactGroupItem.id,contactGroupItem.parentId,
									"contact_find_children_users_by_parents_id",
									FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK);
				}
			}
		});
		contactUserListView
				.setOnItemClickListener(new AdapterView.OnItemClickListener() {
					@Override
					public void onItemClick(final AdapterView<?> parent,
							final View view, final int position, final long id) {
						Intent intent = new Intent(getActivity(),
								ContactDetailActivity.class);
						// position is taken straight from contactUserDtos, which is the list the
						// adapter shows.
						ContactUserDto contactUserDto = contactUserDtos
								.get(position);
						intent.putExtra("contactUserDto", contactUserDto);
						// Analytics event keyed by the user's real name with the group name as
						// value, reported with a value of 100.
						Map<String, String> contactMap = new HashMap<String, String>();
						contactMap.put(contactUserDto.userRealName, contactUserDto.orgGroupName);
						MobclickAgent.onEventValue(context, "contactItemClick",
								contactMap, 100);
						// groupName is added only when a group has been loaded.
						if (contactGroupItem != null) {
							intent.putExtra("groupName", contactGroupItem.name);
						}
						startActivity(intent);
					}
				});
		checkedBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				showPopupWindow();
			}
		});
		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				Intent intent = new Intent();
				// The cast needs the list object to be Serializable; lists built by
				// getHaveCheckContactUser are ArrayLists.
				intent.putExtra("finalContactUserList",
						(Serializable) checkContactUserList);
				getActivity().setResult(getActivity().RESULT_OK, intent);
				getActivity().finish();
			}
		});

		head_linerlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(final View v) {
				// Nothing to reload until the first load has set a group and built the group
				// adapter.
				if (contactGroupItem == null || contactGroupListAdapter == null) {
					return;
				}
				contactPanel.setOpen(true, true);
				// A fresh group with id -10 is given to updateCheckGroupUsers before the users of
				// contactGroupItem are reloaded into the opened panel.
				ContactGroupDto groupDto = new ContactGroupDto();
				groupDto.id = -10;
				contactGroupListAdapter.updateCheckGroupUsers(groupDto);
				contactGroupListAdapter.notifyDataSetChanged();
				threadLoadContactUserData(contactGroupItem.id + "");
			}
		});
	}

	@Override
	public void init() {
		biz = new ContactImpl();
		contactUserDtos = new ArrayList<ContactUserDto>();
		// List type 4 turns on selection: the select-all box, the button bar, seeding contactMap
		// from the preselected users and the popup of chosen users. The panel gets 30dp of bottom
		// padding.
		if (mListType == 4) {
			cb_content.setVisibility(View.VISIBLE);
			checkBtnLayout.setVisibility(View.VISIBLE);
			setCheckContactUsersToContactMap();
			initPopupWindow();
			// 增加底部边距
			int width = ActivityUtils.dip2px(getActivity(), 30);
			contactPanel.setPadding(0, 0, 0, width);
		}
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setContent("正在加载....");

		// The handler is created before the load thread starts because the thread posts to it; it
		// binds to the calling main thread, so handleMessage runs there.
		initHandler();
		threadInitData();
		initReceiver();
		setCheckBtnNum();
	}

	@Override
	public void threadInitData() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// Every outcome is tagged 10001. what stays 0 when no group is found, so the
				// handler passes that case to the common exception handling too.
				Message msg = new Message();
				msg.arg1 = 10001;
				try {
					// 判断机构
					if (ContactConstant.CONTACT_AUTHORITY_SIGN == 1) {
						// Sign 1 counts all users, then takes the first root group (ids 0, 0) as
						// the starting group.
						List<ContactUserDto> list = biz.getContactUserDtos(context, "", "");
						if (list != null) {
							countContact = list.size();
						}
						contactGroups = biz.getContactGroupDtos(context, 0, 0,
								"contact_find_children_users_by_parents_id");
						// An empty root group list leaves no group to show.
						contactGroupItem = contactGroups.isEmpty() ? null : contactGroups.get(0);

						// 判断机构和部门
					} else if (ContactConstant.CONTACT_AUTHORITY_SIGN == 2) {
						// Sign 2 starts from the group of the logged-in user. With any other sign,
						// the static contactGroupItem keeps whatever value it already had.
						ContactUserDto currentContactUserDto = biz.findContactUser(
								LoginInfo.getUserId(context), context);
						contactGroupItem = biz.findGroupContactUserByGroupId(
								currentContactUserDto.orgGroupId, context);
						currentContactGroupDto = contactGroupItem;
					} 

					if(contactGroupItem!=null){
						// Replaces contactGroups with the children of the starting group; the
						// adapter is built on this list in the 10001 step.
						contactGroups = biz.getContactGroupDtos(
								context, 0, contactGroupItem.id,
								"contact_find_children_users_by_parents_id");
						msg.what = 1000;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void threadParentGroupByGroupParentId(
			final int parentId, final int id, final String flag, final int tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = tag;
				try {
					partList = biz.getContactGroupDtos(context, parentId,
							id, flag);
					// what is 1000 for a non-empty result, 1001 for null or empty, otherwise the
					// exception status; the caller's tag in arg1 picks the handler step.
					if (partList != null && partList.size() > 0) {
						msg.what = 1000;
					} else {
						msg.what = 1001;
					}
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	public void threadLoadContactUserData(final String id) {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = SEARCH_CONTACT_USER;
				try {
					// what is set before the call so a thrown exception overwrites it with its
					// status; a null result still reports 1000.
					msg.what = 1000;
					partContactUserDtos = biz.getContactUserDtos(context,id, "contact_find_department_users");
				} catch (CommonException e) {
					msg.what = e.getStatus();
					msg.obj = e;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	@Override
	public void threadRefresh() {

	}

	@Override
	public void threadLoadMore() {

	}

	private void initHandler() {
		handler = new Handler() {
			@Override
			public void handleMessage(final Message msg) {

				// arg1 carries the request tag, which picks the step. what carries the result:
				// 1000 means data arrived, 1001 means an empty group list, and any other value is
				// the CommonException status. A known tag with an error status does nothing here,
				// except the first load (10001). Unknown tags reach the common exception handler.
				switch (msg.arg1) {
				case SEARCH_CONTACT_USER:
					if (msg.what == 1000) {
						if (null != contactUserDtos
								&& contactUserDtos.size() > 0) {
							contactUserDtos.clear();
						}
						if (null == partContactUserDtos
								|| partContactUserDtos.size() == 0) {
							tv_panelContent.setVisibility(View.VISIBLE);
						} else {
							tv_panelContent.setVisibility(View.GONE);
						}
						// partContactUserDtos is written by the loader thread and read here on the
						// main thread. A null result adds no users.
						if (null != partContactUserDtos) {
							contactUserDtos.addAll(partContactUserDtos);
						}
						// Keeps the header up to its first "(" and appends the new size, so
						// "Sales(12)" with 5 loaded users becomes "Sales(5)"; the header must
						// already hold a "(", which the group steps write.
						String headString = headTv.getText().toString();
						if (isDept) {
							headTv.setText(headString.substring(0,
									headString.indexOf("("))
									+ "(" + contactUserDtos.size() + ")");
						}
						// In select mode re-marks the loaded users from checkContactUserList
						// before the list is redrawn.
						setHaveCheckedContactUsers();
						refreshContactUserListAdapter();
						// Restores the default so only the load started by
						// ALL_CURRENT_CONTACTGROUP skips the header count.
						isDept = true;
					}
					break;

				// After a group is opened, 1000 moves the list down to its children and shows the
				// back image, while 1001 (no children) keeps the list. In both cases the panel
				// closes and that group's users load.
				case SELETE_CONTACT_GROUP_BY_ID:
					if (msg.what == 1000) {
						// 隐藏全部按钮
						headImg.setVisibility(View.VISIBLE);
						head_quanbu_img.setVisibility(View.GONE);
						head_zongrenshu.setVisibility(View.GONE);
						headTv.setText(contactGroupItem.name + "("
								+ contactGroupItem.userCount + ")");
						// 更新数据
						contactGroups.clear();
						// contactGroups is refilled in place so the adapter holding this list sees
						// the new level.
						contactGroups.addAll(partList);
					
						contactGroupListAdapter.notifyDataSetChanged();
						// 关闭面板
						contactPanel.setOpen(false, true);
						threadLoadContactUserData(contactGroupItem.id + "");
					} else if (msg.what == 1001) {
						contactPanel.setOpen(false, true);
						threadLoadContactUserData(contactGroupItem.id + "");
					}
					break;
				// Shows the returned level, then asks for the parent group itself under the FIND
				// tag; 1001 means there is no higher level, so the back image is hidden.
				case FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK:
					if (msg.what == 1000) {
						if (null != partList && partList.size() > 0) {
							contactGroups.clear();
							contactGroups.addAll(partList);
							contactGroupListAdapter.notifyDataSetChanged();
							threadParentGroupByGroupParentId(partList.get(0).parentId,
									partList.get(0).id,
									"contact_find_parents_users_us_by_childern_id",
									FIND);
						}
					} else if (msg.what == 1001) {
						headImg.setVisibility(View.GONE);
					}
					// Runs for every result, so the group adapter must already exist.
					contactGroupListAdapter.notifyDataSetChanged();
					break;
				case FIND:
					if (msg.what == 1000) {
						if (null != partList && partList.size() > 0) {
							// The first parent returned becomes the current group.
							contactGroupItem = partList.get(0);
							headTv.setText(contactGroupItem.name + "("
									+ contactGroupItem.userCount + ")");
							// Under sign 1 the back image shows until a group with parentId 0 is
							// reached, where the all image and total count show instead. Under
							// sign 2 the back image is hidden once the climb reaches the user's
							// own group.
							if (currentContactGroupDto == null) {
								if (contactGroupItem.parentId != 0) {
									headImg.setVisibility(View.VISIBLE);
									head_quanbu_img.setVisibility(View.GONE);
									head_zongrenshu.setVisibility(View.GONE);
								} else {
									headImg.setVisibility(View.GONE);
									head_quanbu_img.setVisibility(View.VISIBLE);
									head_zongrenshu
											.setVisibility(View.VISIBLE);
								}

							} else {
								head_zongrenshu.setVisibility(View.GONE);
								if (currentContactGroupDto.id == contactGroupItem.id) {
									headImg.setVisibility(View.GONE);
									head_quanbu_img.setVisibility(View.VISIBLE);
								} else {
									headImg.setVisibility(View.VISIBLE);
									head_quanbu_img.setVisibility(View.GONE);
								}
							}
						}
						threadLoadContactUserData(contactGroupItem.id + "");
					} else if (msg.what == 1001) {
						headImg.setVisibility(View.GONE);
						threadLoadContactUserData(contactGroupItem.id + "");
					}
					break;

				// msg.obj must hold a ContactGroupDto; it becomes the current group and its
				// children are fetched under SELETE_CONTACT_GROUP_BY_ID.
				case CONTACTGROUP_OPEN:
					head_linerlayout.setBackgroundResource(R.color.app_background);
					lineView.setVisibility(View.INVISIBLE);
					contactGroupItem = (ContactGroupDto) msg.obj;
					threadParentGroupByGroupParentId(0, contactGroupItem.id,
									"contact_find_children_users_by_parents_id",
									SELETE_CONTACT_GROUP_BY_ID);

					break;
				// Shows the users of the group in msg.obj without changing contactGroupItem;
				// isDept false keeps the header text as it was.
				case ALL_CURRENT_CONTACTGROUP:
					isDept=false;
					head_linerlayout.setBackgroundResource(R.color.app_background);
					lineView.setVisibility(View.INVISIBLE);
					ContactGroupDto currentContactGroup=(ContactGroupDto) msg.obj;
					currentContactGroup.isChecked=true;
					contactGroupListAdapter.updateCheckGroupUsers(currentContactGroup);
					contactGroupListAdapter.notifyDataSetChanged();
					threadLoadContactUserData(currentContactGroup.id + "");
					//打开面板
					contactPanel.setOpen(true, true);
					break;
					
				// First load: builds the group adapter on contactGroups, passing it the handler,
				// then loads the users of the starting group.
				case 10001:
					if (msg.what == 1000) {
						// ListView填充
						contactGroupListAdapter = new ContactGroupListAdapter(
								context, contactGroups, handler);
						xListView.setAdapter(contactGroupListAdapter);
						headTv.setText(contactGroupItem.name + "("
								+ contactGroupItem.userCount + ")");
						head_quanbu_img.setVisibility(View.VISIBLE);
						// The total count appears only when sign 1 filled countContact.
						if (countContact != 0) {
							head_zongrenshu.setVisibility(View.VISIBLE);
							head_zongrenshu.setText("共" + countContact + "人");
						}
						// 关闭面板
						contactPanel.setOpen(false, true);
						threadLoadContactUserData(contactGroupItem.id + "");
					} else {
						CommonUtils.dealCommonException(getActivity(), msg, true);
					}
					break;
				default:
					CommonUtils.dealCommonException(getActivity(), msg, true);
					break;
				}
				// Every message dismisses the loading dialog, whichever step handled it.
				loadingDialog.dismiss();
			}
		};
	}

	/**
	 * The adapter is created once on contactUserDtos and afterwards only notified, so that list
	 * object must stay the same.
	 */
	private void refreshContactUserListAdapter() {
		if (contactUserListAdapter == null) {
			contactUserListAdapter = new ContactUserListAdapter(context,
					contactUserDtos, mListType);
			contactUserListView.setAdapter(contactUserListAdapter);
		}
		contactUserListAdapter.myNotify(contactUserDtos);
	}

	/**
	 * Clears every isCheck flag first so users dropped from the selection show unticked, then
	 * ticks those whose id appears in checkContactUserList. Every pair is compared, so cost grows
	 * with both sizes.
	 */
	private void setHaveCheckedContactUsers() {
		if (mListType == 4) {

			Iterator<ContactUserDto> iterator = contactUserDtos.iterator();
			while(iterator.hasNext()){
				iterator.next().isCheck=false;
			}
			
			if (null != checkContactUserList && checkContactUserList.size() > 0) {
				for (ContactUserDto checkContactUserDto : checkContactUserList) {
					for (ContactUserDto contactUserDto : contactUserDtos) {
						if (checkContactUserDto.id == contactUserDto.id) {
							contactUserDto.isCheck = true;
						}
					}
				}
			}
		}
	}

	/**
	 * 初始化已选PopupWindow
	 */
	private void initPopupWindow() {

		// The popup spans the full screen width; the height given to the constructor is then
		// replaced by WRAP_CONTENT.
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;
		popupWindow = new PopupWindow(checkListPopupWindow, screenWidth,
				screenHeight, true);
		popupWindow.setFocusable(true);
		// A background drawable lets outside touches dismiss the popup on older Android releases.
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setHeight(WindowManager.LayoutParams.WRAP_CONTENT);
	}

	/**
	 * 显示已选操作列表
	 */
	private void showPopupWindow() {
		// Refreshes the selection from contactMap first; with nothing ticked a toast is shown
		// instead of the popup.
		checkContactUserList = getHaveCheckContactUser();
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			initPopupContactListAdapter();
			popupWindow.showAsDropDown(tipDownView);
		} else {
			ToastUtils.showMsgShort(context, "暂时没有已选人员");
		}

	}

	/**
	 * The first call builds the adapter; later calls hand it the current list.
	 */
	private void initPopupContactListAdapter() {
		if (null == popupListAdapter) {
			popupListAdapter = new ContactUserPopupListAdapter(context,
					checkContactUserList);
			haveCheckedListView.setAdapter(popupListAdapter);
		} else {
			popupListAdapter.setList(checkContactUserList);
			popupListAdapter.notifyDataSetChanged();
		}
	}

	/**
	 * 获取已选择的联系人列表
	 * 
	 * @return
	 */
	private List<ContactUserDto> getHaveCheckContactUser() {
		// Redraws the user list before collecting.
		if (contactUserListAdapter != null) {
			contactUserListAdapter.notifyDataSetChanged();
		}
		List<ContactUserDto> haveCheckUserList = new ArrayList<ContactUserDto>();

		// Only map entries whose isCheck is still true are returned, in a new ArrayList each call,
		// empty when the map is empty.
		if (null != ContactConstant.contactMap
				&& ContactConstant.contactMap.size() > 0) {
			Iterator<ContactUserDto> iter = ContactConstant.contactMap.values()
					.iterator();
			while ((iter.hasNext())) {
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
	 * Always builds a new adapter, unlike initPopupContactListAdapter, which reuses one.
	 */
	public void resetPopupListview() {
		popupListAdapter = new ContactUserPopupListAdapter(context,
				checkContactUserList);
		haveCheckedListView.setAdapter(popupListAdapter);
	}

	private void setCheckBtnNum() {
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			checkedBtn.setText("已选(" + checkContactUserList.size() + ")");
		} else {
			checkedBtn.setText("已选(0)");
		}
	}

	/**
	 * Seeds the shared map with the preselected users flagged isCheck, keyed by id; unflagged ones
	 * are left out.
	 */
	private void setCheckContactUsersToContactMap() {
		if (null != checkContactUserList && checkContactUserList.size() > 0) {
			for (ContactUserDto conUserDto : checkContactUserList) {
				if (conUserDto.isCheck) {
					ContactConstant.contactMap.put(conUserDto.id, conUserDto);
				}
			}
		}
	}

	/**
	 * 收到刷新广播，刷新数据
	 */
	public class RefreshContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, final Intent intent) {
			// Only this action is handled; the refresh expects contactUserListAdapter to exist, so
			// users must have been loaded once.
			if (intent
					.getAction()
					.equals("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast")) {
				checkContactUserList = getHaveCheckContactUser();
				setHaveCheckedContactUsers();
				contactUserListAdapter.setList(contactUserDtos);
				contactUserListAdapter.notifyDataSetChanged();
				resetPopupListview();
				setCheckBtnNum();
			}
		}
	}

	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
		// Priority only affects ordered broadcasts.
		filter.setPriority(1000);
		logger.debug("注册广播");
		// Registered on context, which onDestroy uses to unregister; this happens in init, so a
		// receiver exists only once onActivityCreated has run.
		context.registerReceiver(refreshReceiver, filter);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// Skips unregistering when init never registered a receiver.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}
}
