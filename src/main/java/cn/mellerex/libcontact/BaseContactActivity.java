/*
 * Base for the contact picker's tab screens. Selection lives in two static maps keyed by the id's
 * text, so every tab in the process reads and changes the same choice, and the item builders mark
 * entries whose id is a key. On first show, if the store holds no contacts for
 * MainTabActivity.rightConfig, the list is downloaded once under a static guard, the rows for that
 * rightConfig are replaced, and subclasses redraw through updateView. onOK reloads the chosen
 * contacts from the store and broadcasts them.
 */
package cn.mellerex.libcontact;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.libcontact.ui.ListItemView;
import cn.mellerex.libcontact.ui.ListItemView.ItemObject;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dao.ContactDao;
import cn.mellerex.waiqin.android.workassistcommon.dao.GroupDao;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;
import cn.mellerex.waiqin.android.workassistcommon.dto.Group;
import cn.mellerex.waiqin.android.workassistcommon.dto.GroupContactMgr;
import cn.mellerex.waiqin.android.workassistcommon.xml.ContactParser;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 通讯录标签页（全部、部门、已选）的公共基类
 */
public abstract class BaseContactActivity extends Activity
{
    /**
     * Tells updateView what changed: ALL after a download, CONTACT after a search or when ticks
     * must be redrawn.
     */
    public enum UpdateType
    {
        ALL, GROUP, CONTACT
    }

    /**
     * 各标签页共用的选中状态，key为组、联系人在contact.db中的行id
     */
    protected static Map<String, Boolean> mGroupSelectedMap = new HashMap<String, Boolean>();
    /**
     * Only the keys matter: the builders test containsKey, so removing a key is what unselects.
     */
    protected static Map<String, Boolean> mContactSelectedMap = new HashMap<String, Boolean>();

    /**
     * Static so a download started by one tab keeps the others from starting their own; it is
     * cleared in finally after success or failure.
     */
    private static boolean sDownloading = false;

    /**
     * Subclasses must create both DAOs in onCreate; onPostCreate skips the download check when
     * either is null.
     */
    protected GroupDao mGroupDao;
    protected ContactDao mContactDao;

    protected TextView etKeyword;
    protected ImageView ivOK;
    protected ListItemView contactListView;

    protected List<Group> groupList = new ArrayList<Group>();
    protected List<Contact> contactList = new ArrayList<Contact>();
    /**
     * 当前显示的组的上级组id，"-1"为根
     */
    protected String currParentID = "-1";

    /**
     * Called by subclasses after data or ticks change, and by the download handler with ALL.
     */
    public abstract void updateView(UpdateType updateType);

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
    }

    @Override
    protected void onPostCreate(Bundle savedInstanceState)
    {
        // onPostCreate runs after the subclass's onCreate, so the DAOs it set exist by now.
        super.onPostCreate(savedInstanceState);
        // 本地没有该权限的通讯录时从服务器下载
        if (mGroupDao != null && mContactDao != null && !sDownloading
                && mContactDao.getContactList(MainTabActivity.rightConfig).size() == 0)
        {
            downloadContact();
        }
    }

    /**
     * 确定：把选中的联系人广播给MainTabActivity
     */
    protected void onOK()
    {
        // Contacts are loaded back from the store by id, so an id with no stored contact for this
        // rightConfig is dropped.
        ArrayList<Contact> selectedList = new ArrayList<Contact>(getSelectedContactList());
        Intent intent = new Intent(MainTabActivity.mFinishSelectContact);
        intent.putParcelableArrayListExtra(MainTabActivity.SelectedContactList, selectedList);
        // The list goes out as a broadcast with action MainTabActivity.mFinishSelectContact rather
        // than as an activity result.
        sendBroadcast(intent);
    }

    /**
     * 按关键字（姓名、拼音、手机号）查询联系人
     */
    protected void queryContactList()
    {
        // With no keyword view, the query runs with an empty keyword.
        String keyword = etKeyword == null ? "" : etKeyword.getText().toString().trim();
        contactList = mContactDao.query(keyword, MainTabActivity.rightConfig);
        updateView(UpdateType.CONTACT);
    }

    protected List<ItemObject> genGroupItemArray()
    {
        List<ItemObject> list = new ArrayList<ItemObject>();
        if (groupList != null)
        {
            for (Group group : groupList)
            {
                String id = group.id.toString();
                // Marked selected when the id's text is a key of the shared group map.
                list.add(new ItemObject(id, group.groupName, mGroupSelectedMap.containsKey(id)));
            }
        }
        return list;
    }

    protected List<ItemObject> genContactItemArray()
    {
        return genContactItemArray(contactList);
    }

    protected List<ItemObject> genContactItemArray(List<Contact> list)
    {
        List<ItemObject> itemList = new ArrayList<ItemObject>();
        if (list != null)
        {
            for (Contact contact : list)
            {
                String id = contact.id.toString();
                itemList.add(new ItemObject(id, contact.userName, mContactSelectedMap.containsKey(id)));
            }
        }
        return itemList;
    }

    /**
     * 已选联系人
     */
    protected List<Contact> getSelectedContactList()
    {
        List<Contact> list = new ArrayList<Contact>();
        // The order follows the HashMap's key order, not the order of selection.
        for (String id : mContactSelectedMap.keySet())
        {
            Contact contact = mContactDao.getContact(id, MainTabActivity.rightConfig);
            if (contact != null)
            {
                list.add(contact);
            }
        }
        return list;
    }

    private void downloadContact()
    {
        sDownloading = true;
        // Captured now so the callback deletes and inserts under the rightConfig in force when the
        // download began.
        final String rightConfig = MainTabActivity.rightConfig;
        String url = String.format(Constant.getContactUrl, LoginInfo.getSessionId(this));
        new HttpClient(this).get(url, new HttpClient.HttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode resultCode, String content)
            {
                Message msg = new Message();
                msg.what = 601;
                try
                {
                    if (resultCode == HttpClient.HttpResultCode.SUCESS)
                    {
                        ContactParser parser = new ContactParser();
                        GroupContactMgr groupContactMgr = parser.parse(content);
                        // Only code 600 touches the store: old rows for this rightConfig are
                        // deleted, then the new groups and contacts are inserted; any other code
                        // leaves the stored rows as they were.
                        if (parser.RESULT_CODE == 600)
                        {
                            mGroupDao.deleteRightConfig(rightConfig);
                            mContactDao.deleteRightConfig(rightConfig);
                            mGroupDao.insert(groupContactMgr.getGroupList(), rightConfig);
                            mContactDao.insert(groupContactMgr.getContactList(), rightConfig);
                            msg.what = 600;
                        }
                        else
                        {
                            // what stays 601, with the parser's message here or the body on HTTP
                            // failure; an exception switches it to 605.
                            msg.obj = parser.RESULT_MSG;
                        }
                    }
                    else
                    {
                        msg.obj = content;
                    }
                }
                catch (Exception e)
                {
                    e.printStackTrace();
                    msg.what = 605;
                }
                finally
                {
                    // Runs on every path, so the flag is cleared and exactly one message is sent
                    // even after an exception.
                    sDownloading = false;
                    downloadHandler.sendMessage(msg);
                }
            }
        });
    }

    private Handler downloadHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // A result that arrives after the screen began finishing is dropped.
            if (isFinishing())
            {
                return;
            }
            // 600 redraws everything; 601 and 605 both show the same failure toast.
            if (msg.what == 600)
            {
                updateView(UpdateType.ALL);
            }
            else
            {
                Toast.makeText(BaseContactActivity.this, "获取通讯录失败", Toast.LENGTH_SHORT).show();
            }
        }
    };
}
