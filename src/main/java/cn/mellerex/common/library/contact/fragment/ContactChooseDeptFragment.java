/*
 * Shows a list of departments (contact groups) from which the user picks groups, and returns the
 * choice to the calling activity. Worker threads load groups through IContactBiz and post a
 * Message to a single Handler. In that Message, arg1 names the request, what is 1000 for data,
 * 1001 for an empty result, or an exception status, and obj carries a CommonException when the
 * call failed. The handler then swaps the shared contactGroups list in place and updates the
 * header row, which shows the current group as contactGroupItem. Checked groups live in the static
 * ContactConstant.contactGroupMap, keyed by group id, and the finish button reads the result lists
 * from ContactConstant.
 */
package cn.mellerex.common.library.contact.fragment;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.baseinterface.IListViewThread;
import cn.mellerex.common.library.contact.adapter.ContactChooseGroupListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

@SuppressLint("ValidFragment")
public class ContactChooseDeptFragment extends Fragment implements IBaseMethod,
		IListViewThread {
	private Logger logger = Logger.getLogger();
	private ListView xListView;
	private Context context;
	private View mView;
	private TextView headTv;
	private ImageView headImg;
	private CheckBox contact_user_check;
	private ImageView head_quanbu_img;
	private RelativeLayout head_linerlayout;

	/**
	 * Static, so every instance in the process shares it and it outlives a recreated fragment. It
	 * holds the group shown in the header row, which the header checkbox toggles and the back
	 * image climbs from.
	 */
	private static ContactGroupDto contactGroupItem;
	/**
	 * Set only when CONTACT_AUTHORITY_SIGN is 2, to the logged-in user's own group. The FIND case
	 * treats that group as the top level.
	 */
	private ContactGroupDto currentContactGroupDto;
	private ContactChooseGroupListAdapter contactGroupListAdapter;

	/** 当前通讯录分组 */
	private List<ContactGroupDto> contactGroups = new ArrayList<ContactGroupDto>();
	private List<ContactGroupDto> partList;
	private IContactBiz biz;
	private Handler handler;

	/** 选中的通讯录群组列表 */
	private List<ContactGroupDto> mCheckContactGroupList;
	/** 列表的显示方式 */
	private int mListType;
		
	private LoadingDialog loadingDialog;
	private RelativeLayout checkBtnLayout;
	private Button finishBtn;
	private RelativeLayout ry_hint;
	private ImageView close_hint;
	private View lineView;
	/**
	 * Values used as Message.arg1 to tell the handler which request a result belongs to. The
	 * initial load uses the literal 10001 instead.
	 */
	private final int SELETE_CONTACT_GROUP_BY_ID = 1011;
	private final int FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK = 1012;
	private final int FIND = 1013;
	private final int CONTACTGROUP_OPEN = 1014;
	private final int ALL_CURRENT_CONTACTGROUP = 1015;
	
	public ContactChooseDeptFragment() {
	}

	/**
	 * This constructor is used for creation, and the SuppressLint above silences the lint warning
	 * about it. If the system recreates the fragment with the no-arg constructor, context and the
	 * check list are restored in onCreate.
	 */
	public ContactChooseDeptFragment(FragmentActivity mActivity,
			List<ContactGroupDto> checkContactGroupList, int listType) {
		this.context = mActivity;
		mCheckContactGroupList = checkContactGroupList;
		mListType = listType;
	}

	@SuppressWarnings("unchecked")
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		if (context == null) {
			context = getActivity();
		}
		// Restores the selection only when the constructor did not supply it, which is the case
		// when the system recreated the fragment through the no-arg constructor.
		if (savedInstanceState != null && mCheckContactGroupList == null) {
			mCheckContactGroupList = (List<ContactGroupDto>) savedInstanceState
					.getSerializable("checkContactGroupList");
			mListType = savedInstanceState.getInt("listType", mListType);
		}
	}

	@Override
	public void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
		if (mCheckContactGroupList != null) {
			// Copies into an ArrayList so that the stored value is Serializable whatever List type
			// was passed in.
			outState.putSerializable("checkContactGroupList",
					new ArrayList<ContactGroupDto>(mCheckContactGroupList));
		}
		outState.putInt("listType", mListType);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		logger.debug("onCreateView start");
		mView = inflater.inflate(R.layout.contact_choosedepartment, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// View父类初始化
		injectView();
		// 绑定数据
		init();
		// 监听事件
		setListener();
	}
	
	@Override
	public void injectView() {
		xListView = (ListView) mView.findViewById(R.id.xlistview);
		contact_user_check = (CheckBox) mView.findViewById(R.id.contact_user_check);
		head_quanbu_img = (ImageView) mView.findViewById(R.id.head_quanbu_img);
		headImg = (ImageView) mView.findViewById(R.id.head_title_img);
		headTv = (TextView) mView.findViewById(R.id.head_title_tv);
		head_linerlayout = (RelativeLayout) mView.findViewById(R.id.head_linerlayout);
		checkBtnLayout = (RelativeLayout) mView
				.findViewById(R.id.contact_department_check_relativelayout);
		finishBtn = (Button) mView
				.findViewById(R.id.contact_department_check_finish_btn);
		lineView = mView.findViewById(R.id.head_department_lsit_item_line);
		ry_hint = (RelativeLayout) mView.findViewById(R.id.ry_hint);
		close_hint = (ImageView) mView.findViewById(R.id.iv_close_hint);
		
	}

	@Override
	public void setListener() {
		close_hint.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				ry_hint.setVisibility(View.GONE);
			}
		});
		contact_user_check.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// This toggles the header group's selection in the shared ContactConstant map,
				// keyed by group id. A click before the first load finishes is ignored.
				if (contactGroupItem == null || contactGroupListAdapter == null) {
					return;
				}
				contactGroupItem.isChecked = !contactGroupItem.isChecked;
				if (contactGroupItem.isChecked) {
					ContactConstant.contactGroupMap.put(contactGroupItem.id,
							contactGroupItem);
				} else {
					if (ContactConstant.contactGroupMap
							.get(contactGroupItem.id) != null) {
						ContactConstant.contactGroupMap
								.remove(Integer.valueOf(contactGroupItem.id));
					}
				}
				contactGroupListAdapter.notifyDataSetChanged();
			}
		});
		
		headImg.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (contactGroupItem != null) {
					threadParentGroupByGroupParentId(contactGroupItem.id,
							contactGroupItem.parentId,
							"contact_find_children_users_by_parents_id",
							FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK);
					
				}
			}
		});

		finishBtn.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// An empty selection only shows a toast. The result is still set and the activity
				// still finishes below.
				if (mCheckContactGroupList != null) {
					int size = mCheckContactGroupList.size();
					if (size <= 0) {
						ToastUtils.showMsgLong(context, "请先选择部门");
					}
				}
				Intent it = new Intent();
				it.putExtra("finalContactUserList", (Serializable) ContactConstant
						.getContactUserList());
				// The returned list holds the checked groups of contactGroupMap.
				it.putExtra("finalContactGroupList", (Serializable) ContactConstant
						.getContactGroupList());
				it.putExtra("finalContactCustomGroupList",
						(Serializable) ContactConstant.getContactCustomGroupList());
				// RESULT_OK is sent with all three lists whether or not anything was chosen.
				getActivity().setResult(Activity.RESULT_OK, it);
				getActivity().finish();
			}
		});
		head_linerlayout.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Repeats the checkbox toggle so that a tap anywhere on the header row also checks
				// or unchecks the header group.
				if (contactGroupItem == null || contactGroupListAdapter == null) {
					return;
				}
				contactGroupItem.isChecked = !contactGroupItem.isChecked;
				if(contactGroupItem.isChecked){
					ContactConstant.contactGroupMap.put(contactGroupItem.id, contactGroupItem);
				}else{
					if(ContactConstant.contactGroupMap.get(contactGroupItem.id)!= null){
						ContactConstant.contactGroupMap.remove(Integer.valueOf(contactGroupItem.id));
					}
				}
				contactGroupListAdapter.notifyDataSetChanged();
			}
		});
	}


	@Override
	public void init() {
		biz = new ContactImpl();
		checkBtnLayout.setVisibility(android.view.View.VISIBLE);
		// 把已经选中的分组加入已经选中的Map中，加载列表时处理勾选
		setCheckContactUsersToContactMap();
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setContent("正在加载....");
		initHandler();
		threadInitData();
	}

	@Override
	public void threadInitData() {
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				// msg.what starts at 0 and stays 0 if no header group is found. The handler then
				// ignores the message apart from dismissing the dialog.
				Message msg = new Message();
				msg.arg1 = 10001;
				try {
					// Sign 1 loads the top-level groups and takes the first as the "all" header.
					// Sign 2 starts from the group of the logged-in user, found through the user
					// id in LoginInfo.
					if(ContactConstant.CONTACT_AUTHORITY_SIGN == 1){
						contactGroups = biz.getContactGroupDtos(context, 0, 0,
								"contact_find_children_users_by_parents_id");
						//获取“全部”分组信息
						contactGroupItem = contactGroups != null && !contactGroups.isEmpty()
								? contactGroups.get(0) : null;
					}else if(ContactConstant.CONTACT_AUTHORITY_SIGN == 2){
						ContactUserDto currentContactUserDto =biz.findContactUser(LoginInfo.getUserId(context), context);
						contactGroupItem = currentContactUserDto != null
								? biz.findGroupContactUserByGroupId(currentContactUserDto.orgGroupId, context) : null;
						currentContactGroupDto = contactGroupItem;
					}
					// This second call replaces contactGroups with the children of the header
					// group, and those children form the list that is shown.
					if(contactGroupItem != null){
						contactGroups = biz.getContactGroupDtos(context, 0, contactGroupItem.id,
								"contact_find_children_users_by_parents_id");
						msg.what = 1000;
					}
				} catch (CommonException ce) {
					msg.what = ce.getStatus();
					msg.obj = ce;
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	
	/**
	 * Runs one group query off the main thread and stores the rows in partList for the handler,
	 * with tag as arg1. A non-empty result gives what 1000 and an empty or null result gives 1001.
	 */
	public void threadParentGroupByGroupParentId(final int parentId,final int id,final String flag,final int tag) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				msg.arg1 = tag;
				try {
					partList = biz.getContactGroupDtos(context, parentId, id,flag);
					if (partList != null && partList.size() > 0) {
						msg.what = 1000;
					} else {
						msg.what = 1001;
					}
				} catch (CommonException ce) {
					msg.what = ce.getStatus();
					msg.obj = ce;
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

	/**
	 * The Handler is created from init on the main thread, so handleMessage runs there and may
	 * touch views. The fields written by the worker threads are read here only after sendMessage.
	 */
	private void initHandler() {
		handler = new Handler() {
			public void handleMessage(android.os.Message msg) {
				// A failed call is reported and ends the request here, before the switch, so no
				// case sees an exception object.
				if (msg.obj instanceof CommonException) {
					CommonUtils.dealCommonException(getActivity(), msg, true);
					loadingDialog.dismiss();
					return;
				}
				switch (msg.arg1) {
				case 10001:
					if (msg.what == 1000) {
						// The adapter keeps the contactGroups reference and this handler. Later
						// cases therefore clear and refill that same list, then notify, instead of
						// building a new adapter.
						contactGroupListAdapter = new ContactChooseGroupListAdapter(
								context, contactGroups, handler,
								mListType);
						xListView.setAdapter(contactGroupListAdapter);
						// The header reads as name and count, for example "Sales(12)" for a group
						// named Sales with 12 users.
						headTv.setText(contactGroupItem.name +"("+ contactGroupItem.userCount+")");
						head_quanbu_img.setVisibility(View.VISIBLE);
					}
					break;
				// Result of opening a group: the children replace the list, and the back image
				// appears in place of the "all" image.
				case SELETE_CONTACT_GROUP_BY_ID:
					if (msg.what == 1000) {
						headImg.setVisibility(View.VISIBLE);
						head_quanbu_img.setVisibility(View.GONE);
						headTv.setText(contactGroupItem.name +"("+ contactGroupItem.userCount+")");
						contactGroups.clear();
						contactGroups.addAll(partList);
						contactGroupListAdapter.notifyDataSetChanged();
					}
					break;
				// First step of going back: the returned groups replace the list, then a FIND
				// request uses the first row's parentId and id to look up the group that becomes
				// the new header. A 1001 result hides the back image because there is nothing
				// above.
				case FIND_PARENTS_CONTACT_GROUP_BY_GROUPPARENTS_ID_BACK:
					if (msg.what == 1000) {
						if (partList != null && partList.size() > 0) {
							contactGroups.clear();
							contactGroups.addAll(partList);
							contactGroupListAdapter.notifyDataSetChanged();
							threadParentGroupByGroupParentId(partList.get(0).parentId, partList.get(0).id,
									"contact_find_parents_users_us_by_childern_id",FIND);
						}
					}else if(msg.what == 1001){
						headImg.setVisibility(View.GONE);
					}
					contactGroupListAdapter.notifyDataSetChanged();
					break;
				// Sets the new header group. Without a user group (sign 1), a parentId of 0 marks
				// the root. With sign 2, reaching the user's own group counts as the top, so the
				// back image is hidden and the "all" image shown.
				case FIND:
					if (msg.what == 1000) {
						if (partList != null && partList.size() > 0) {
							contactGroupItem = partList.get(0);
							headTv.setText(contactGroupItem.name +"("+ contactGroupItem.userCount+")");
							if(currentContactGroupDto == null){
								if(contactGroupItem.parentId == 0){
									headImg.setVisibility(View.GONE);
									head_quanbu_img.setVisibility(View.VISIBLE);
								}else{
									headImg.setVisibility(View.VISIBLE);
									head_quanbu_img.setVisibility(View.GONE);
								}
							}else{
								if(currentContactGroupDto.id == contactGroupItem.id){
									headImg.setVisibility(View.GONE);
									head_quanbu_img.setVisibility(View.VISIBLE);
								}else{
									headImg.setVisibility(View.VISIBLE);
									head_quanbu_img.setVisibility(View.GONE);
								}
							}
						}
					}else if(msg.what == 1001){
						headImg.setVisibility(View.GONE);
					}
					break;
				// Expects msg.obj to be the tapped ContactGroupDto. It becomes the header group,
				// and a query for its children follows.
				case CONTACTGROUP_OPEN:
					//点击部门增加部门的背景色和current层次
					head_linerlayout.setBackgroundResource(R.color.app_background);
					lineView.setVisibility(View.INVISIBLE);
					contactGroupItem = (ContactGroupDto) msg.obj;
					threadParentGroupByGroupParentId(0, contactGroupItem.id,
							"contact_find_children_users_by_parents_id",SELETE_CONTACT_GROUP_BY_ID);
					break;
				// Expects msg.obj to be a ContactGroupDto. It marks that group checked and passes
				// it to the adapter's updateCheckGroupUsers.
				case ALL_CURRENT_CONTACTGROUP:
					head_linerlayout.setBackgroundResource(R.color.app_background);
					lineView.setVisibility(View.INVISIBLE);
					ContactGroupDto currentContactGroup = (ContactGroupDto) msg.obj;
					currentContactGroup.isChecked = true;
					contactGroupListAdapter.updateCheckGroupUsers(currentContactGroup);
					contactGroupListAdapter.notifyDataSetChanged();
					break;
				// An unknown arg1 is passed to the shared exception handling with the message as
				// it is.
				default:
					CommonUtils.dealCommonException(getActivity(), msg, true);
					break;
				}
				// This runs for every case that does not return early, so the dialog shown by
				// threadInitData is closed whichever request finished.
				loadingDialog.dismiss();
			}
		};
	}

	/**
	 * 把已经选中的分组加入已经选中的Map中，加载列表时处理勾选
	 */
	private void setCheckContactUsersToContactMap() {
		// Only entries already flagged isChecked go into the map. A null or empty list leaves the
		// map as it is.
		if (mCheckContactGroupList != null && mCheckContactGroupList.size() > 0) {
			for (ContactGroupDto conUserDto : mCheckContactGroupList) {
				if (conUserDto.isChecked) {
					ContactConstant.contactGroupMap.put(conUserDto.id, conUserDto);
				}
			}
		}
	}
	@Override
	public void onDestroy() {
		super.onDestroy();
	}
}
