/*
 * Shows a letter-indexed contact list with a pinned header and, depending on mListType, opens a
 * contact's details or lets the user pick contacts. Contacts load on a worker thread, and the
 * result is posted to a main-thread Handler that builds the list adapter. The current selection is
 * kept in the static ContactConstant.contactMap, which list taps, the select-all broadcast and the
 * finish button all read or change. onActivityCreated must run injectView, then init, then
 * setListener, because init and the listeners use the views found first. The broadcast receiver
 * registered in init is unregistered in onDestroy.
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
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.baseinterface.IBaseMethod;
import cn.mellerex.common.library.baseinterface.IListViewThread;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity;
import cn.mellerex.common.library.contact.adapter.ContactUserAllListAdapter;
import cn.mellerex.common.library.contact.adapter.ContactUserPopupListAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.contact.widget.PinnedHeaderListView;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.common.library.widget.Side;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Lint is suppressed because arguments come through a non-default constructor; a fragment built
 * with the no-arg constructor keeps mListType 0 and takes its context from getActivity().
 */
@SuppressLint("ValidFragment")
public class ContactListFragment extends Fragment implements IBaseMethod, IListViewThread {
	/**
	 * Types 2 and 3 send this action after every toggle, and this fragment's own receiver also
	 * listens for it, so the count and popup refresh after each tap.
	 */
	private static final String UPDATE_DEPARTMENT_LISTVIEW_BROADCASTER = "cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast";
	private static final String UPDATE_CONTACT_ALL_CHECK_BROADCASTER = "contact_all_checked";

	private Logger logger = Logger.getLogger();
	private Context context;
	private View mView;

	private LoadingDialog loadingDialog;
	private Handler handler;
	private IContactBiz biz;

	private List<ContactUserDto> contactUserDtos;
	/**
	 * Starts as the caller's preselection and is later replaced by snapshots of the checked
	 * entries in contactMap.
	 */
	private List<ContactUserDto> checkContactUserList = new ArrayList<ContactUserDto>();
	private String contactGroupName = "";
	private String contactGroupId = "";

	private PinnedHeaderListView contactUserListView;
	private ContactUserAllListAdapter contactUserListAdapter;

	// 右侧字母列表
	private Side indexBar;
	private WindowManager mWindowManager;
	private TextView dialogText;

	private RelativeLayout checkBtnLayout;

	private Button checkedBtn;
	private Button finishBtn;
	private PopupWindow popupWindow;
	private ListView haveCheckedListView;
	private ContactUserPopupListAdapter popupListAdapter;
	private View tipDownView;

	private View checkListPopupWindow;
	private int screenWidth;
	private int screenHeight;

	/**
	 * 0 opens details, 1 picks one contact and returns at once, 2 and 3 allow multiple picks; 3
	 * also routes by group id on finish.
	 */
	private int mListType;

	private RefreshContactReceiver refreshReceiver;

	public ContactListFragment() {

	}

	public ContactListFragment(FragmentActivity mActivity, List<ContactUserDto> checkContactUserList, int listType, String contactGroupId, String contactGroupName) {
		this.context = mActivity;
		this.checkContactUserList = checkContactUserList;
		this.mListType = listType;
		this.contactGroupName = contactGroupName;
		this.contactGroupId = contactGroupId;
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
		logger.debug("onCreateView start");
		// Inflated without a parent; the container only supplies the returned root.
		mView = inflater.inflate(R.layout.contact_userlist, null);
		return mView;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		// Set when the no-arg constructor was used, before any view or service lookup needs it.
		if (context == null) {
			context = getActivity();
		}
		this.injectView();
		this.init();
		this.setListener();
	}

	@Override
	public void injectView() {
		findXWidget();
		contactUserListView = (PinnedHeaderListView) mView.findViewById(R.id.panelContent_list);
		// The list is passed only for layout params; false keeps the header detached so
		// PinnedHeaderListView can draw it itself.
		View HeaderView = getActivity().getLayoutInflater().inflate(R.layout.plistview_item_header, contactUserListView, false);
		contactUserListView.setPinnedHeader(HeaderView);
		indexBar = (Side) mView.findViewById(R.id.index_contact_sidebar);
		dialogText = (TextView) mView.findViewById(R.id.dialog);
		indexBar.setTextView(dialogText);
		mWindowManager = (WindowManager) context.getSystemService(Context.WINDOW_SERVICE);
		checkBtnLayout = (RelativeLayout) mView.findViewById(R.id.contact_department_check_relativelayout);
		checkedBtn = (Button) mView.findViewById(R.id.contact_department_checked_btn);
		finishBtn = (Button) mView.findViewById(R.id.contact_department_check_finish_btn);
		tipDownView = mView.findViewById(R.id.contact_pop_tip_view);
		// The popup content is inflated once here and reused by every popup shown later.
		checkListPopupWindow = LayoutInflater.from(context).inflate(R.layout.contact_popup_view, null);
		haveCheckedListView = (ListView) checkListPopupWindow.findViewById(R.id.contact_popup_listview);
	}

	private void findXWidget() {

	}

	@Override
	public void setListener() {
		// 右侧字母栏
		indexBar.setOnTouchingLetterChangedListener(new Side.OnTouchingLetterChangedListener() {
			@Override
			public void onTouchingLetterChanged(String s) {
				if (contactUserListAdapter == null) {
					return;
				}
				// Only the first character of the touched letter is used; -1 means no contact
				// starts with it, so the list does not move.
				int position = contactUserListAdapter.getPositionForSection(s.charAt(0));
				if (position != -1) {
					contactUserListView.setSelection(position);
				}
			}
		});

		contactUserListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
				ContactUserDto contactUserDto = contactUserDtos.get(position);
				System.out.println("contactUserDto.isCheck=" + contactUserDto.isCheck);
				if (mListType == 0) {
					Intent intent = new Intent(getActivity(), ContactDetailActivity.class);
					intent.putExtra("contactUserDto", contactUserDto);
					startActivity(intent);
				} else if (mListType == 1) {
					if (!contactUserDto.isCheck) {
						contactUserDto.isCheck = contactUserDto.isCheck ? false : true;
					}

					ContactConstant.contactMap.clear();
					ContactConstant.contactMap.put(contactUserDto.id, contactUserDto);
					checkContactUserList = getHaveCheckContactUser();

					Intent intent = new Intent();
					intent.putExtra("finalContactUserList", (Serializable) checkContactUserList);
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				} else if (mListType == 2 || mListType == 3) {
					// Flips the check, adds or removes the id in contactMap to match, then
					// broadcasts so the receiver resyncs the whole screen.
					contactUserDto.isCheck = contactUserDto.isCheck ? false : true;

					if (contactUserDto.isCheck) {
						ContactConstant.contactMap.put(contactUserDto.id, contactUserDto);
					} else {
						if (ContactConstant.contactMap.get(contactUserDto.id) != null) {
							ContactConstant.contactMap.remove(contactUserDto.id);
						}
					}

					Intent intent = new Intent(UPDATE_DEPARTMENT_LISTVIEW_BROADCASTER);
					context.sendBroadcast(intent);
				}
			}
		});

		checkedBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				showPopupWindow();
			}
		});

		finishBtn.setOnClickListener(new View.OnClickListener() {
			public void onClick(View v) {
				// The result is built from contactMap's contents, not from this fragment's own
				// list.
				List<ContactUserDto> aList = ContactConstant.getContactUserList();
				if (mListType == 3) {
					// Group id "-1" returns the picks to the caller; any other id hands them, with
					// the group name and id, to the edit screen and closes this one.
					if (contactGroupId != null && contactGroupId.equals("-1")) {
						Intent intent = new Intent();
						intent.putExtra("finalContactUserList", (Serializable) aList);
						getActivity().setResult(Activity.RESULT_OK, intent);
						getActivity().finish();
					} else {
						Intent intent = new Intent(context, ContactUserDefindEditActivity.class);
						intent.putExtra("finalContactUserList", (Serializable) aList);
						intent.putExtra("contactGroupName", contactGroupName);
						intent.putExtra("contactGroupId", contactGroupId);
						getActivity().startActivity(intent);
						getActivity().finish();
					}
				} else {
					Intent intent = new Intent();
					intent.putExtra("finalContactUserList", (Serializable) aList);
					// Types other than 3 also return the shared group and custom-group selections.
					intent.putExtra("finalContactGroupList", (Serializable) ContactConstant.getContactGroupList());
					intent.putExtra("finalContactCustomGroupList", (Serializable) ContactConstant.getContactCustomGroupList());
					getActivity().setResult(Activity.RESULT_OK, intent);
					getActivity().finish();
				}
			}
		});
	}

	@Override
	public void init() {
		biz = new ContactImpl();
		contactUserDtos = new ArrayList<ContactUserDto>();

		// contactMap is seeded from the preselection before the load starts, so checks are present
		// once the adapter is built.
		if (mListType == 3 || mListType == 2) {
			checkBtnLayout.setVisibility(View.VISIBLE);
			setCheckContactUsersToContactMap();
			initPopupWindow();
		} else if (mListType == 1) {
			setCheckContactUsersToContactMap();
		}
		loadingDialog = new LoadingDialog(context);
		loadingDialog.setContent("正在加载....");
		initHandler();
		this.threadInitData();
		initReceiver();
		setCheckBtnNum();
	}

	@Override
	public void threadInitData() {
		// Always dismissed by the handler, on success or on error.
		loadingDialog.show();
		new Thread(new Runnable() {
			@Override
			public void run() {
				Message msg = new Message();
				// arg1 tags the message as the load result; what is 1000 on success, otherwise the
				// exception's status, with the exception in obj for the error handler.
				msg.arg1 = 10001;
				try {
					List<ContactUserDto> list = biz.getContactUserDtos(context, "", "");
					contactUserDtos = list;
					msg.what = 1000;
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
		// The no-arg Handler binds to the looper of the thread that creates it, here the main
		// thread, so the adapter is touched only on the UI thread.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 10001:
					if (msg.what == 1000) {
						refreshContactUserListAdapter();
					} else {
						CommonUtils.dealCommonException(getActivity(), msg, true);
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

	private void refreshContactUserListAdapter() {
		initContactUserListAdapter();
		contactUserListAdapter.myNotify(contactUserDtos);
	}

	private void initContactUserListAdapter() {
		// Built once on the first successful load; later loads only call myNotify. The adapter
		// also serves as scroll listener so the pinned header can follow scrolling.
		if (contactUserListAdapter == null) {
			contactUserListAdapter = new ContactUserAllListAdapter(context, contactUserDtos, mListType);
			contactUserListView.setAdapter(contactUserListAdapter);
			contactUserListView.setOnScrollListener(contactUserListAdapter);
		}
	}

	/**
	 * Clears every check, then re-marks each loaded contact whose id matches an entry in
	 * checkContactUserList; this takes one pass per selected contact.
	 */
	private void setHaveCheckedContactUsers() {
		if (mListType == 3 || mListType == 2 || mListType == 1) {
			for (ContactUserDto contactUserDto : contactUserDtos) {
				contactUserDto.isCheck = false;
			}

			if (checkContactUserList != null && checkContactUserList.size() > 0) {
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

	private void initPopupWindow() {
		DisplayMetrics dm = new DisplayMetrics();
		mWindowManager.getDefaultDisplay().getMetrics(dm);
		screenWidth = dm.widthPixels;
		screenHeight = dm.heightPixels;

		// Sized to the full screen at first, then the height is changed to wrap its content.
		// Focusable, with a background and outside touches enabled, so touching outside can close
		// it.
		popupWindow = new PopupWindow(checkListPopupWindow, screenWidth, screenHeight, true);
		popupWindow.setFocusable(true);
		popupWindow.setBackgroundDrawable(new BitmapDrawable());
		popupWindow.setOutsideTouchable(true);
		popupWindow.setHeight(ViewGroup.LayoutParams.WRAP_CONTENT);
	}

	private void showPopupWindow() {
		// Takes a fresh snapshot first; with nothing checked a short toast is shown instead of an
		// empty popup.
		checkContactUserList = getHaveCheckContactUser();
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			initPopupContactListAdapter();
			popupWindow.showAsDropDown(tipDownView);
		} else {
			ToastUtils.showMsgShort(context, "暂时没有已选人员");
		}
	}

	private void initPopupContactListAdapter() {
		if (popupListAdapter == null) {
			popupListAdapter = new ContactUserPopupListAdapter(context, checkContactUserList);
			haveCheckedListView.setAdapter(popupListAdapter);
		} else {
			popupListAdapter.setList(checkContactUserList);
			popupListAdapter.notifyDataSetChanged();
		}
	}

	@SuppressWarnings("unchecked")
	private List<ContactUserDto> getHaveCheckContactUser() {
		if (contactUserListAdapter != null) {
			contactUserListAdapter.notifyDataSetChanged();
		}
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
	 * Rebuilds the popup adapter from the current snapshot, even if the popup has never been
	 * shown.
	 */
	public void resetPopupListview() {
		popupListAdapter = new ContactUserPopupListAdapter(context, checkContactUserList);
		haveCheckedListView.setAdapter(popupListAdapter);
	}

	/**
	 * The label shows the snapshot size, for example "已选(3)" for three checked contacts; a null or
	 * empty list shows 0.
	 */
	private void setCheckBtnNum() {
		if (checkContactUserList != null && checkContactUserList.size() > 0) {
			checkedBtn.setText("已选(" + checkContactUserList.size() + ")");
		} else {
			checkedBtn.setText("已选(0)");
		}
	}

	/**
	 * Only preselected entries already flagged isCheck enter the map; unflagged ones are ignored.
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

	private void initReceiver() {
		refreshReceiver = new RefreshContactReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction(UPDATE_DEPARTMENT_LISTVIEW_BROADCASTER);
		filter.addAction(UPDATE_CONTACT_ALL_CHECK_BROADCASTER);
		// Registered on the stored context, which onDestroy uses again to unregister.
		filter.setPriority(1000);
		logger.debug("注册广播");
		context.registerReceiver(refreshReceiver, filter);
	}

	public class RefreshContactReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals(UPDATE_DEPARTMENT_LISTVIEW_BROADCASTER) || action.equals(UPDATE_CONTACT_ALL_CHECK_BROADCASTER)) {
				if (action.equals(UPDATE_CONTACT_ALL_CHECK_BROADCASTER)) {
					// With extra "checked" set to "true", every loaded contact is checked and
					// added to contactMap; any other value unchecks them all and empties the map.
					String checkStr = intent.getStringExtra("checked");
					if (checkStr.equals("true")) {
						for (int i = 0; i < contactUserDtos.size(); i++) {
							ContactUserDto contactUser = contactUserDtos.get(i);
							contactUser.isCheck = true;
							ContactConstant.contactMap.put(contactUser.id, contactUser);
						}
					} else {
						for (int i = 0; i < contactUserDtos.size(); i++) {
							contactUserDtos.get(i).isCheck = false;
						}
						ContactConstant.contactMap.clear();
					}
				}

				// Rebuild the snapshot, reapply it to the loaded list, then redraw the list, popup
				// and count.
				checkContactUserList = getHaveCheckContactUser();
				setHaveCheckedContactUsers();
				contactUserListAdapter.notifyDataSetChanged();
				resetPopupListview();
				setCheckBtnNum();

				// In single-pick mode any refresh broadcast ends the screen with the current
				// snapshot as its result.
				if (mListType == 1) {
					Intent intents = new Intent();
					intents.putExtra("finalContactUserList", (Serializable) checkContactUserList);
					getActivity().setResult(Activity.RESULT_OK, intents);
					getActivity().finish();
				}
			}
		}
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// The receiver is set to null after unregistering, so a second onDestroy skips this step.
		if (refreshReceiver != null) {
			context.unregisterReceiver(refreshReceiver);
			refreshReceiver = null;
		}
	}

}
