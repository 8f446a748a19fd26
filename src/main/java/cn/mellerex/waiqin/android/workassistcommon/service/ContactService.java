/*
 * Refreshes the locally stored contact directory in the background, then updates stored
 * preferences derived from it. onHandleIntent starts threadInitData when the update flag is
 * "true", when the local group query is empty, or when that query throws; otherwise it goes
 * straight to threadHeadUser. Each step runs on a new thread, fills a shared field and posts a
 * Message whose arg1 names the step. The handler then starts the next step, so the chain is fetch,
 * store, and finally the group-member and head-user lookups.
 */
package cn.mellerex.waiqin.android.workassistcommon.service;

import android.app.IntentService;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.IBinder;
import android.os.Message;

import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.DebugLog;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;

import com.google.gson.reflect.TypeToken;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class ContactService extends IntentService {
    private IContactBiz contactBiz;
    /**
     * Replaced by the fetch in threadInitData and read by both the handler and threadContactData.
     * It starts as an empty ContactDto, so on a failed fetch it keeps whatever value it had
     * before.
     */
    private ContactDto contact;
    static Context context;
    private ContactUserDto headContactUserDto;// 主管领导
    private ContactUserDto currentContactUserDto;// 当前账户
    /**
     * Written by threadCurrentGroup and read only by handler case 1, which runs after that thread
     * has posted its message.
     */
    private List<ContactUserDto> currentContactUserDtos;// 当前账户组人员

    public ContactService() {
        super("ContactService");
    }

    @Override
    protected void onHandleIntent(Intent intent) {
        // Set before any thread starts, because every worker and the handler read this static
        // field when they call LoginInfo and the contact store.
        context = ContactService.this;

        contactBiz = new ContactImpl();
        contact = new ContactDto();
        String needupdateContact = LoginInfo.getNeedupdateContact(context);
        try {
            if (needupdateContact.equals("true")) {
                threadInitData();
            } else {
                // With no update requested, a null or empty local group list means nothing is
                // stored yet, so a full download runs; otherwise only the head-user step is
                // refreshed.
                List<ContactGroupDto> list = contactBiz.getContactGroupDtos(context, 0, 0, "");
                if (list == null || list.size() == 0) {
                    threadInitData();
                } else {
                    threadHeadUser();
                }
            }
        } catch (CommonException e) {
            e.printStackTrace();
            // A failed local query is treated like an empty store and triggers the full download.
            threadInitData();
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }

    /**
     * Steps are told apart by arg1: 10001 means the fetch is done, 20001 the store is done, 1 the
     * group members are loaded and 2 the head user is loaded. what is 1000 on success and
     * otherwise 1001 or a CommonException status. The no-argument constructor binds the handler to
     * the looper of the thread that creates the service object, which for a service is the app's
     * main thread.
     */
    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {

                case 1:// 获取当前账户组人员，更新常用联系人
                    if (msg.what == 1000) {
                        String menuJson = LoginInfo.getEmpLocationList(context);
                        // Keeps only the saved entries whose id matches a current group member, in
                        // group-member order. For example, members A and B with a saved list of B
                        // and C leave just B.
                        if (StringUtils.isNotEmpty(menuJson)) {
                            Type type = new TypeToken<List<ContactUserDto>>() {
                            }.getType();
                            List<ContactUserDto> oldlist = JsonUtils.getListFromJson(
                                    menuJson, type);

                            if (oldlist != null && oldlist.size() != 0) {
                                List<ContactUserDto> newlist = new ArrayList<ContactUserDto>();
                                for (ContactUserDto menu1 : currentContactUserDtos) {
                                    for (ContactUserDto menu2 : oldlist) {
                                        if (menu1.id == menu2.id) {
                                            newlist.add(menu2);
                                        }
                                    }
                                }

                                // When no saved entry survives, the stored value is left as it was
                                // rather than cleared.
                                if (newlist.size() != 0) {
                                    String menuListJson = JsonUtils.getJsonFromList(newlist,
                                            ContactUserDto.class,
                                            new TypeToken<List<ContactUserDto>>() {
                                            }.getType());
                                    LoginInfo.setValue(getApplicationContext(),
                                            "empLocationList", menuListJson);
                                }
                            }
                        }

                        String menuJsonHistory = LoginInfo.getContactSearchHistory(context);
                        if (StringUtils.isNotEmpty(menuJsonHistory)) {
                            Type type = new TypeToken<List<ContactUserDto>>() {
                            }.getType();
                            List<ContactUserDto> oldlist = JsonUtils.getListFromJson(
                                    menuJsonHistory, type);

                            if (oldlist != null && oldlist.size() != 0) {
                                List<ContactUserDto> newlist = new ArrayList<ContactUserDto>();
                                for (ContactUserDto menu1 : currentContactUserDtos) {
                                    for (ContactUserDto menu2 : oldlist) {
                                        if (menu1.id == menu2.id) {
                                            newlist.add(menu2);
                                        }
                                    }
                                }

                                if (newlist.size() != 0) {
                                    String menuListJson = JsonUtils.getJsonFromList(newlist,
                                            ContactUserDto.class,
                                            new TypeToken<List<ContactUserDto>>() {
                                            }.getType());
                                    LoginInfo.setValue(getApplicationContext(),
                                            "contactSearchHistory", menuListJson);
                                }
                            }

                        }

                    }

                    break;
                case 2:// 获取个人信息，更新上级领导
                    if (msg.what == 1000) {
                        // The head user is stored only if the lookup found one, and isCheck is set
                        // to true first so the saved JSON carries the flag.
                        if (headContactUserDto != null) {

                            headContactUserDto.isCheck = true;

                            String headString = JsonUtils
                                    .getJsonFromObject(headContactUserDto);
                            System.out.println("上级领导=" + headString);
                            LoginInfo.setValue(getApplicationContext(), "head_contactUser",
                                    headString);
                        }
                        // 当前账户是否是部长领导
                        if (currentContactUserDto != null
                                && currentContactUserDto.departmentManager.equals("true")) {
                            LoginInfo.setValue(getApplicationContext(), "current_contactUser",
                                    "true");
                        } else {
                            // Written as "false" for any current user whose departmentManager is
                            // not "true". Nothing is written at all when the lookup reported
                            // failure.
                            LoginInfo.setValue(getApplicationContext(), "current_contactUser",
                                    "false");
                        }
                    }
                    break;
                case 10001:
                    if (msg.what == 1000) {
                        // A successful fetch with no users sets contactsFlag to "2" and stores
                        // nothing. A failed fetch, meaning what is not 1000, does nothing here.
                        if (contact == null || contact.userList == null
                                || contact.userList.size() == 0) {
                            LoginInfo.setValue(context, "contactsFlag", "2");
                        } else {
                            threadContactData();
                        }
                    }
                    break;
                case 20001:
                    if (msg.what == 1000) {
                        // Both flags are cleared only after all three inserts succeed, so a failed
                        // store leaves the update flag as it was for the next run.
                        LoginInfo.setValue(context, "needUpdateContact", "false");
                        LoginInfo.setValue(context, "contactservice", "false");
                        System.out.println("LoginInfo.CONTACTSERVICE=false");
                        threadCurrentGroup();
                        threadHeadUser();

                    } else {
                        ToastUtils.showMsgLong(context, "存入通讯录失败");
                    }
                    break;

                default:
                    break;
            }

            super.handleMessage(msg);

        }
    };

    /**
     * Downloads the full contact set on a new thread and reports under arg1 10001. The
     * "contactservice" flag becomes "true" before the fetch and goes back to "false" only in case
     * 20001.
     */
    public void threadInitData() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 10001;
                try {
                    LoginInfo.setValue(context, "contactservice", "true");
                    msg.what = 1000;
                    // The field is assigned before the message is sent, so the handler sees the
                    // fetched data. On exception, what carries the exception's status instead.
                    contact = contactBiz.getContact();

                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Inserts users, then groups, then custom groups from the fetched contact. An exception in any
     * insert skips the rest and sends its status under arg1 20001.
     */
    public void threadContactData() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 20001;
                try {
                    contactBiz.insertContactUser(contact.userList, context);
                    contactBiz.insertContactGroup(contact.groupList, context);
                    contactBiz.insertContactCustomGroup(contact.customGroupList, context);

                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 判断当前账户组人员信息，更新常用联系人
    private void threadCurrentGroup() {
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 1;
                try {
                    // Preset so that a missing current user reports 1001 without any exception,
                    // which makes handler case 1 skip its update.
                    msg.what = 1001;
                    ContactUserDto contactUserDto = contactBiz.findContactUser(
                            LoginInfo.getUserId(context), context);
                    if (contactUserDto != null) {
                        currentContactUserDtos = contactBiz.findContactUserByGroupId(
                                context, contactUserDto.orgGroupId);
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

    // 判断当前账户是否是部长，是否存在上级领导
    private void threadHeadUser() {
        // Looks up the logged-in user, then the user whose id is that user's headManager. Both
        // results go into fields that handler case 2 reads.
        new Thread(new Runnable() {
            public void run() {
                Message msg = new Message();
                msg.arg1 = 2;
                try {
                    msg.what = 1001;

                    currentContactUserDto = contactBiz.findContactUser(
                            LoginInfo.getUserId(context), context);
                    if (currentContactUserDto != null) {

                        headContactUserDto = contactBiz.findContactUser(""
                                + currentContactUserDto.headManager, context);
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

    @Override
    public void onDestroy() {
        // Only logs; the worker threads and queued handler messages are not cancelled here.
        DebugLog.d("onDestory");
        super.onDestroy();
    }
}
