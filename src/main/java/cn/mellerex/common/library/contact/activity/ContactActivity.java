/*
 * Shows a contacts screen whose mode comes from the "listType" intent extra. It first checks
 * stored login flags and either closes with a toast or builds the views. Contact data is loaded in
 * a chain of background threads that post Messages to the handler: arg1 names the stage (10001
 * fetch, 20001 store, 2002 fragments) and what 1000 marks success. When local groups exist and no
 * update is flagged, the chain starts at the fragment stage; otherwise it starts by fetching from
 * the network. After the fragments are attached, the title popup switches between the person list,
 * department and custom group fragments by hiding and showing them. Selected users are read from
 * the shared ContactConstant.contactMap and handed back to the caller after a search.
 */
package cn.mellerex.common.library.contact.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.Drawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentActivity;
import android.support.v4.app.FragmentManager;
import android.support.v4.app.FragmentTransaction;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup.LayoutParams;
import android.view.WindowManager;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.contact.fragment.ContactChooseDeptFragment;
import cn.mellerex.common.library.contact.fragment.ContactChooseUserDefindFragment;
import cn.mellerex.common.library.contact.fragment.ContactDeptFragment;
import cn.mellerex.common.library.contact.fragment.ContactListFragment;
import cn.mellerex.common.library.contact.fragment.ContactUserDefindFragment;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * 通讯录主Activity
 * 
 */
public class ContactActivity extends NoImageTitleActivity {

	private TextView titleTextView; // 标题

	/**
	 * Created in init; it serves the local group query and the network fetch and store calls.
	 */
	private IContactBiz contactBiz;
	/**
	 * Holds the result of the network fetch until threadContactData writes its user, group and
	 * custom group lists.
	 */
	private ContactDto contact;
	private Context context;

	/**
	 * Holds either the browse or the choose variant of the custom group fragment, depending on
	 * mListType.
	 */
	private Fragment userDefindFragment;// 自定义fragment
	private Fragment contactListFragment;// 通讯录联系人Fragment
	/**
	 * Holds either the browse or the choose department fragment, depending on mListType.
	 */
	private Fragment deptFragment;// 部门Fragment
	/**
	 * Each popup click handler reassigns fm and ft before calling an init*Fragment helper, so
	 * those helpers always get a new, uncommitted transaction.
	 */
	private FragmentManager fm;
	private FragmentTransaction ft;
	private Handler handler;
	private LoadingDialog loadingDialog;
	private Logger logger = Logger.getLogger();
	/**
	 * Becomes true only when the fragment stage reports success. Until then, the popup entries log
	 * their analytics event and do nothing else.
	 */
	private boolean radioFlag = false;
	private PopupWindow popupWindow;
	private LinearLayout addLinearLayout;
	private LinearLayout searchLinearLayout;
	private LinearLayout backLayout;
	/**
	 * Marks which popup entry shows the selected drawable: 1 person list, 2 departments, 3 custom
	 * groups.
	 */
	private int type = 1;
	/**
	 * Select-all toggle state for modes 2 and 3: 1 means the next tap selects all, 2 means the
	 * next tap clears the selection.
	 */
	private int checked = 1;
    /**
     * 0 browses by letter with all three tabs, 2 chooses contacts, 4 shows departments only and 5
     * shows custom groups only. 3 and any other value take the person list branch in init.
     */
    private int mListType = 0;
    private ImageView contact_add_imageview;
    private List<ContactUserDto> checkContactUserList;
    private List<ContactGroupDto> checkContactGroupList;
    private List<ContactCustomGroupDto> checkContactCustomGroupList;
    private String contactGroupName = "";
    private String contactGroupId = "";

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

        context = ContactActivity.this;

        // A flag of "0" or "2" shows a message and closes the screen. finish() does not end
        // onCreate early, which is why the view setup sits in the last else branch.
        if(LoginInfo.getContactsFlag(context).equals("0")) {
            ToastUtils.showMsgLong(context, "没有通讯录查看权限");
            finish();
        }else if(LoginInfo.getContactsFlag(context).equals("2")){
            ToastUtils.showMsgLong(context, "您没有分配部门，请联系管理员配置");
            finish();
        }else {
            String  contactservice = LoginInfo.getContactService(context);
            // A value of "true" means contacts are still being loaded elsewhere, so the screen
            // closes right away instead of showing partial data.
            if(contactservice!= null && !contactservice.equals("") && contactservice.equals("true")){
                ToastUtils.showMsgShort(context,"正在加载通讯录,请稍候");
                finish();
            }else{
                setContentView(R.layout.contact_main);
                injectView();
                init();
                setListener();
            }
        }

	}

	@Override
	public void injectView() {
	    addLinearLayout = (LinearLayout) findViewById(R.id.contact_add_linearlayout);
	    contact_add_imageview = (ImageView) findViewById(R.id.contact_add_imageview);
	    searchLinearLayout = (LinearLayout) findViewById(R.id.contact_search_linearlayout);
	    titleTextView = (TextView) findViewById(R.id.tv_contact_title);
	    backLayout = (LinearLayout) findViewById(R.id.common_back_linearlayout);
	}

	@Override
	public void setListener() {
	    // The search screen gets the current mode and the users checked so far in the shared map.
	    // Request code 2003 is the one onActivityResult acts on.
	    searchLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ContactActivity.this, "contact_searchLinearLayout", "通讯录搜索按钮");
                Intent intent = new Intent(context, ContactSearchActivity.class);
                intent.putExtra("listType", mListType);
                checkContactUserList = getHaveCheckContactUser();
                intent.putExtra("checkContactUserList", (Serializable) checkContactUserList);
                startActivityForResult(intent, 2003);
            }
        });
	    addLinearLayout.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                //新建人员列表，部门选择全选
                if(mListType == 3 || mListType == 2) {
                    if(checked == 1) {
                        Intent intent = new Intent("contact_all_checked");
                        intent.putExtra("checked", "true");
                        context.sendBroadcast(intent);
                        contact_add_imageview.setBackgroundResource(R.drawable.image_cancel);
                        checked = 2;
                    }else {
                        Intent intent = new Intent("contact_all_checked");
                        intent.putExtra("checked", "false");
                        context.sendBroadcast(intent);
                        contact_add_imageview.setBackgroundResource(R.drawable.quanxuan);
                        checked = 1;
                    }
                }else {
                    // In the other modes the button opens the editor for creating a custom group.
                    MobclickAgent.onEvent(ContactActivity.this, "contact_addLinearLayout", "通讯录添加按钮");
                    Intent intent = new Intent(context, ContactUserDefindEditActivity.class);
                    intent.putExtra("add_userdefinded_contact", "contact_add_userdefind_users");
                    startActivity(intent);
                }
            }
        });
	    backLayout.setOnClickListener(new OnClickListener() {
	         
	         @Override
	         public void onClick(View v) {
	             finish();
	         }
	     });
        titleTextView.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                // Swaps the title arrow to the retract icon while the popup is open. The popup's
                // touch interceptor puts the pull-down icon back.
                Drawable d = ContactActivity.this.getResources().getDrawable(R.drawable.notice_retract);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleTextView.setCompoundDrawables(null, null, d, null);
               showPopView(v);
            }
        });
	}

	@Override
	public void init() {
		contactBiz = new ContactImpl();
		contact = new ContactDto();
        loadingDialog = new LoadingDialog(context);
        loadingDialog.setContent("正在加载...");

        // Reset to 1 here, then replaced by the intent extra with the same default of 1. The value
        // is a shared static read elsewhere when handling permissions.
        ContactConstant.CONTACT_AUTHORITY_SIGN = 1; // 确认通讯录从哪个界面进入的,主要用来处理权限
        Intent intent = getIntent();
        if (intent != null) {
            mListType = intent.getIntExtra("listType", 0);
            if (mListType == 0) {
                titleTextView.setText("按字母");
            } else if (mListType == 2) {// 选择联系人，全选功能
                titleTextView.setText("人员列表");
                addLinearLayout.setVisibility(View.VISIBLE);
                backLayout.setVisibility(View.VISIBLE);
                contact_add_imageview.setBackgroundResource(R.drawable.quanxuan);
            }else if(mListType == 4) {
                titleTextView.setCompoundDrawables(null, null, null, null);
                titleTextView.setText("通讯录");
                titleTextView.setEnabled(false);
                backLayout.setVisibility(View.VISIBLE);
            }else if(mListType == 5) {
                titleTextView.setCompoundDrawables(null, null, null, null);
                titleTextView.setText("临时组");
                titleTextView.setEnabled(false);
                backLayout.setVisibility(View.VISIBLE);
                addLinearLayout.setVisibility(View.VISIBLE);
                searchLinearLayout.setVisibility(View.GONE);
            }else {
                if(mListType == 3) {
                    contactGroupName = intent.getStringExtra("contactGroupName");
                    contactGroupId = intent.getStringExtra("contactGroupId");
                    // A group id of "-1" clears the shared selection map, so no earlier checks
                    // carry into this list.
                    if(contactGroupId != null && contactGroupId.equals("-1")) {
                        ContactConstant.contactMap.clear();
                    }
                    addLinearLayout.setVisibility(View.VISIBLE);
                    contact_add_imageview.setBackgroundResource(R.drawable.quanxuan);
                }
                titleTextView.setCompoundDrawables(null, null, null, null);
                titleTextView.setText("人员列表");
                titleTextView.setEnabled(false);
                backLayout.setVisibility(View.VISIBLE);
            }
            // These are unchecked casts of serializable extras. Each list is null when its extra
            // is absent, and that null is passed on to the fragments.
            checkContactUserList = (List<ContactUserDto>) intent.getSerializableExtra("contactUserDtos");
            checkContactGroupList = (List<ContactGroupDto>) intent.getSerializableExtra("contactGroupDtos");
            checkContactCustomGroupList = (List<ContactCustomGroupDto>) intent.getSerializableExtra("contactCustomGroupDtos");
            ContactConstant.CONTACT_AUTHORITY_SIGN = intent.getIntExtra("contact_authority_sign", 1); // 确认通讯录从哪个界面进入的,主要用来处理权限
            // If the caller passed preselected users, the screen starts in the "all selected"
            // state: checked becomes 2 and the cancel icon is shown, the same as after one tap on
            // the add button.
            if(mListType == 2 || mListType == 3) {
                if(checkContactUserList != null && checkContactUserList.size() != 0) {
                    Intent intents = new Intent("contact_all_checked");
                    intents.putExtra("checked", "true");
                    context.sendBroadcast(intents);
                    contact_add_imageview.setBackgroundResource(R.drawable.image_cancel);
                    checked = 2;
                }
            }
        }
		
		// The handler has to exist before any worker thread starts, because every stage posts its
		// result to it.
		initHandler();
		
		// Example: with local groups present and needUpdateContact "false", only the fragment
		// stage runs. With no local groups, or with the flag "true", the full fetch, store and
		// fragment chain runs.
		String isNeedUpdateContact=LoginInfo.getNeedupdateContact(this);
		try {
            List<ContactGroupDto> list = contactBiz.getContactGroupDtos(context, 0, 0, "");
            if(list != null && list.size() != 0 ){
                if(isNeedUpdateContact.equals("true")){//最新通讯录
                    threadInitData();
                }else {//按部门或者按字母排列
                    threadInitFragment();
                }
                
            }else {//如果没有数据，那么直接获取网络数据
                threadInitData();
            }
        } catch (CommonException e) {
            e.printStackTrace();
            // If the local query fails, the code falls back to a fresh network fetch.
            threadInitData();
        }
	}
    private void threadInitFragment() {
        // Runs initFragment on a worker thread and reports through arg1 2002. Any exception is
        // reported as what 8006, which the handler treats as a failure.
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 2002;
                try {
                    initFragment();
                    msg.what = 1000;
                } catch (Exception e) {
                    e.printStackTrace();
                    msg.what = 8006;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }
    
    /**
     * 初始化Fragment
     */
    private void initFragment() {
        // These locals shadow the fm and ft fields. Only the popup handlers use the fields.
        FragmentManager fm = getSupportFragmentManager();
        FragmentTransaction ft = fm.beginTransaction();

        // Modes 4 and 5 attach just one fragment. Every other mode attaches the person list. Modes
        // 0 and 2 also attach a department and a custom group fragment that start hidden, which
        // the popup later reveals by hide and show.
        if(mListType == 4) {
            if (deptFragment == null) {
                // A fragment is created only while its field is null, so an existing instance is
                // reused.
                deptFragment = new ContactDeptFragment((FragmentActivity) context, mListType, checkContactUserList);
            }
            
            ft.add(R.id.common_layoutContent_linearLayout, deptFragment);
            ft.show(deptFragment);
        }else if(mListType == 5) {
            if (userDefindFragment == null) {
                userDefindFragment = new ContactUserDefindFragment((FragmentActivity) context, mListType, checkContactUserList);
            }
            ft.add(R.id.common_layoutContent_linearLayout, userDefindFragment);
            ft.show(userDefindFragment);
        }else {
            if(contactListFragment == null) {
                contactListFragment = new ContactListFragment((FragmentActivity) context, checkContactUserList, mListType, contactGroupId, contactGroupName);
            }
            ft.add(R.id.common_layoutContent_linearLayout, contactListFragment);
            if (mListType == 0) {
                if (deptFragment == null) {
                    deptFragment = new ContactDeptFragment((FragmentActivity) context, mListType, checkContactUserList);
                }
                if (userDefindFragment == null) {
                    userDefindFragment = new ContactUserDefindFragment((FragmentActivity) context, mListType, checkContactUserList);
                }
                ft.add(R.id.common_layoutContent_linearLayout, deptFragment);
                ft.add(R.id.common_layoutContent_linearLayout, userDefindFragment);
                ft.hide(userDefindFragment);
                ft.hide(deptFragment);
                
            } else if (mListType == 2) {
                if (deptFragment == null) {
                    // The choosing mode uses the choose variants, which are given the preselected
                    // groups and custom groups instead of the users.
                    deptFragment = new ContactChooseDeptFragment((FragmentActivity) context, checkContactGroupList, mListType);
                }
                if (userDefindFragment == null) {
                    userDefindFragment = new ContactChooseUserDefindFragment((FragmentActivity) context, checkContactCustomGroupList);
                }
                ft.add(R.id.common_layoutContent_linearLayout, deptFragment);
                ft.add(R.id.common_layoutContent_linearLayout, userDefindFragment);
                ft.hide(userDefindFragment);
                ft.hide(deptFragment);
            }
            ft.show(contactListFragment);
        }

        // commitAllowingStateLoss does not throw if the activity state was already saved, but the
        // change may then be missing after the state is restored.
        ft.commitAllowingStateLoss();
    }
	/**
	 * 显示PopWindows
	 * @param view
	 */
	private void showPopView(View view){
	    LayoutInflater layoutInflater = (LayoutInflater) getSystemService(LAYOUT_INFLATER_SERVICE);
        // Reuses a four-entry menu layout. Three entries are relabelled for the contact tabs and
        // the fourth is hidden.
        View popupView = layoutInflater.inflate(R.layout.modular_notice_more, null);
        TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
        TextView tv_weidu = (TextView) popupView.findViewById(R.id.tv_weidu);
        TextView tv_yidu = (TextView) popupView.findViewById(R.id.tv_yidu);
        popupView.findViewById(R.id.tv_shoucang).setVisibility(View.GONE);
        
        Drawable dialog = getResources().getDrawable(R.drawable.xuanzhong);
        dialog.setBounds(0, 0, dialog.getMinimumWidth(), dialog.getMinimumHeight());
        
        Drawable kongbai = getResources().getDrawable(R.drawable.xuanzhong_kongbai);
        kongbai.setBounds(0, 0, kongbai.getMinimumWidth(), kongbai.getMinimumHeight());
        
        // Only the entry that matches type gets the selected marker on the left, with a blank
        // spacer on the right. The other entries get no drawables.
        if(type == 1) {
            tv_quanbu.setCompoundDrawables(dialog, null, kongbai, null);
        }else if(type == 2) {
            tv_weidu.setCompoundDrawables(dialog, null, kongbai, null);
        }else if(type == 3) {
            tv_yidu.setCompoundDrawables(dialog, null, kongbai, null);
        }
        if(mListType == 0) {
            tv_quanbu.setText(" 按字母 ");
            tv_weidu.setText(" 按部门 ");
            tv_yidu.setText("自定义组");
        }else {
            tv_quanbu.setText("人员列表");
            tv_weidu.setText("部门选择");
            tv_weidu.setVisibility(View.GONE);
            tv_yidu.setText("自定义组");
        }
        tv_quanbu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                MobclickAgent.onEvent(ContactActivity.this, "contact_userlist", "通讯录按字母tab");
                // Each entry follows the same order: make a fresh transaction, create the target
                // fragment if it is missing, hide the other two and show the target, close the
                // popup, set the title and record type.
                if (radioFlag) {
                    if(contactListFragment == null) {
                        contactListFragment = new ContactListFragment((FragmentActivity) context, checkContactUserList, mListType, contactGroupId, contactGroupName);
                    }
                    initContactListFragment();
                    setTitleText();
                    if (mListType == 0) {
                        titleTextView.setText("按字母");
                        addLinearLayout.setVisibility(View.INVISIBLE);
                    } else {
                        addLinearLayout.setVisibility(View.VISIBLE);
                        titleTextView.setText("人员列表");
                    }
                    type = 1;
                }
            }
        });
        tv_weidu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                MobclickAgent.onEvent(ContactActivity.this, "contact_dept", "通讯录按部门tab");
                if (radioFlag) {
                    addLinearLayout.setVisibility(View.INVISIBLE);
                    if(mListType == 0) {
                        if (deptFragment == null) {
                            deptFragment = new ContactDeptFragment((FragmentActivity) context, mListType, checkContactUserList);
                        }
                        titleTextView.setText("按部门");
                    }else {
                        // Outside mode 0 the department tab uses the choose variant, which
                        // receives the preselected groups.
                        if (deptFragment == null) {
                            deptFragment = new ContactChooseDeptFragment((FragmentActivity) context, checkContactGroupList, mListType);
                        }
                        titleTextView.setText("部门选择");
                    }
                    
                    initDepartmentContactFragment();
                    setTitleText();
                    type = 2;
                }
            }
        });
        tv_yidu.setOnClickListener(new OnClickListener() {

            @Override
            public void onClick(View v) {
                fm = getSupportFragmentManager();
                ft = fm.beginTransaction();
                MobclickAgent.onEvent(ContactActivity.this, "contact_user_defined", "通讯录自定义组tab");
                if (radioFlag) {
                    if(mListType == 0) {
                        addLinearLayout.setVisibility(View.VISIBLE);
                        if (userDefindFragment == null) {
                            userDefindFragment = new ContactUserDefindFragment((FragmentActivity) context, mListType, checkContactUserList);
                        }
                    }else {
                        addLinearLayout.setVisibility(View.INVISIBLE);
                        if (userDefindFragment == null) {
                            // Outside mode 0 the custom group tab uses the choose variant, which
                            // receives the preselected custom groups.
                            userDefindFragment = new ContactChooseUserDefindFragment((FragmentActivity) context, checkContactCustomGroupList);
                        }
                    }
                    initUserDefindContactFragment();
                    setTitleText();
                    titleTextView.setText("自定义组");
                    type = 3;
                }
            }
        });
        popupWindow = new PopupWindow(popupView, LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
        popupWindow.setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
        popupWindow.setFocusable(true);

        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // Drops the popup under the title, shifted up by 20 pixels.
        popupWindow.showAsDropDown(view, 0, -20);
        popupWindow.setTouchable(true); //设置PopupWindow可触摸
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                Drawable d = ContactActivity.this.getResources().getDrawable(R.drawable.notice_pull_down);
                d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
                titleTextView.setCompoundDrawables(null, null, d, null);
             // Returning false lets the popup still handle the touch. The interceptor only resets
             // the title arrow.
             return false;
         }
        });
	}
	/**
	 * 设置标题
	 */
	private void setTitleText() {
	    // Puts back the pull-down arrow and closes the popup. Each popup entry calls this after
	    // switching fragments.
	    Drawable d = getResources().getDrawable(R.drawable.notice_pull_down);
        d.setBounds(0, 0, d.getMinimumWidth(), d.getMinimumHeight());
        titleTextView.setCompoundDrawables(null, null, d, null);
        if(popupWindow != null) {
            popupWindow.dismiss();
        }
	}
	/**
	 * 加载自定义联系人Fragment
	 */
	private void initUserDefindContactFragment() {
        // Expects ft to be a fresh transaction from the click handler, and deptFragment,
        // contactListFragment and userDefindFragment to have been set, since each is hidden or
        // shown.
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_in);
		ft.hide(deptFragment);
        ft.hide(contactListFragment);
		ft.show(userDefindFragment);
		ft.commitAllowingStateLoss(); // 设置Fragment的显示状态
	}

	/**
	 * 加载通讯录部门Fragment
	 */
	private void initDepartmentContactFragment() {
        // Same contract as the custom group helper: a fresh ft and all three fragment fields set.
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
		ft.hide(userDefindFragment);
        ft.hide(contactListFragment);
		ft.show(deptFragment);
		ft.commitAllowingStateLoss(); // 设置Fragment的显示状态
	}
	/**
     * 加载通讯录Fragment
     */
    private void initContactListFragment() {
        // Same contract: a fresh ft and all three fragment fields set before the commit.
        ft.setCustomAnimations(R.anim.slide_left_in, R.anim.slide_left_out);
        ft.hide(userDefindFragment);
        ft.hide(deptFragment);
        ft.show(contactListFragment);
        ft.commitAllowingStateLoss(); // 设置Fragment的显示状态
    }

	/**
	 * 启动线程初始化数据
	 */
	public void threadInitData() {
		// This is the first stage of the network chain. On success the handler starts
		// threadContactData.
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 10001;
				try {
				    // what is preset to 1000 and is replaced by the exception status only if the
				    // fetch throws. Example: a thrown status of 500 reaches the handler as what
				    // 500 and shows the failure toast.
				    msg.what = 1000;
					contact = contactBiz.getContact();// 获取网络通讯录数据
				} catch (CommonException e) { // 捕获异常由handler处理
					msg.what = e.getStatus();
					msg.obj = e;
					logger.debug("e.getStatus()==" + e.getStatus());
				}
				handler.sendMessage(msg);
			}
		}).start();
	}
	/**
	 * 启动线程处理数据
	 */
	public void threadContactData() {
		loadingDialog.show();
		new Thread(new Runnable() {
			public void run() {
				Message msg = new Message();
				msg.arg1 = 20001;
				try {
					    // Users, groups and custom groups are written in that order. An exception
					    // stops the remaining writes and is reported through what and obj.
					    contactBiz.insertContactUser(contact.userList, context); // 对联系人数据进行处理
					    contactBiz.insertContactGroup(contact.groupList, context); // 对部门数据进行处理
					    contactBiz.insertContactCustomGroup(contact.customGroupList, context); // 对自定义组数据进行处理
                        msg.what = 1000;
				} catch (CommonException e) { // 捕获异常由handler处理
					msg.what = e.getStatus();
					msg.obj = e;
					logger.debug("e.getStatus()==" + e.getStatus());
				}
				handler.sendMessage(msg);
			}
		}).start();
	}

	/**
	 * 初始化Handler
	 */
    private void initHandler() {
		// Created on the main thread in init, so handleMessage runs there even though the messages
		// come from worker threads.
		handler = new Handler() {
			@Override
			public void handleMessage(Message msg) {
				switch (msg.arg1) {
				case 10001: // 处理数据
				    if(msg.what == 1000) {
						// A successful fetch moves on to storing. A failure only shows a toast,
						// and the chain stops there.
						threadContactData();
                    }else {
                        ToastUtils.showMsgLong(context, "加载通讯录失败，请稍候再试...");
                    }
					break;
				case 20001: // 创建部门列表
				    if(msg.what != 1000) {
						ToastUtils.showMsgLong(context, "存入通讯录失败");
					}
					// Fragments are built even after a store failure, so the screen still opens
					// with whatever is already stored locally.
					threadInitFragment();
					break;
				case 2002: // Fragment加载完成
				    if(msg.what == 1000) {
				        // Clearing needUpdateContact makes the next launch skip the network fetch.
				        // Setting radioFlag enables the popup tabs.
				        LoginInfo.setValue(ContactActivity.this, "needUpdateContact", "false");
                        radioFlag = true;
                    }else {
                        ToastUtils.showMsgShort(context, "加载通讯录失败，请稍候再试...");
                    }
                    break;
				default:
					break;
				}
				// The loading dialog is dismissed once for every handled message, whatever its
				// stage or result.
				loadingDialog.dismiss();
			}
		};
	}
	/**
     * 得到选中的人员
     * @return
     */
    private List<ContactUserDto> getHaveCheckContactUser() {
        // Returns the users in the shared map whose isCheck is true, in the map's iteration order.
        // Returns an empty list, never null, when the map is null or empty.
        List<ContactUserDto> haveCheckUserList = new ArrayList<>();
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
    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);

        // When the search screen returns OK, its selection is read from ContactConstant and passed
        // straight back to this screen's caller as "finalContactUserList", and this screen closes.
        // Any other result is ignored.
        if (requestCode == 2003 && resultCode == Activity.RESULT_OK) {
            checkContactUserList = ContactConstant.getContactUserList();
            Intent intent = new Intent();
            intent.putExtra("finalContactUserList", (Serializable) checkContactUserList);
            setResult(Activity.RESULT_OK, intent);
            finish();
        }
    }
    @Override
    protected void onPause() {
        // Reports page pause and resume to analytics under this class name.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
