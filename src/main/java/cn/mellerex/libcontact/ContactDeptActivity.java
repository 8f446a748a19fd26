/*
 * Shows a two-pane department directory: the upper list holds groups, navigated as a tree rooted
 * at parent id "-1", and the lower list holds the contacts under the current or tapped group. All
 * groups and contacts are loaded once into mAllGroupList and mAllContactList, and every tree query
 * filters those lists in memory. The list widgets report back to handler by message number. There,
 * group and contact selections are kept consistent in mGroupSelectedMap and mContactSelectedMap.
 * Tapping a contact opens ContactDetailActivity with that contact and its group name.
 */
package cn.mellerex.libcontact;

import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.libcontact.ui.ListItemView;
import cn.mellerex.libcontact.ui.ListItemView.ItemObject;
import cn.mellerex.waiqin.android.workassistcommon.dao.ContactDao;
import cn.mellerex.waiqin.android.workassistcommon.dao.GroupDao;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;
import cn.mellerex.waiqin.android.workassistcommon.dto.Group;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

/**
 * 部门通讯录
 */
public class ContactDeptActivity extends BaseContactActivity
{

    private ListItemView groupListView;

    private ImageView ivBack;

    private ImageView ivMain;

    private ImageView ivSearch;
    
    /**
     * Full in-memory copies loaded from the DAOs. getGroupByParentID, getContactByGroupID and the
     * recursive walk all iterate these, so they must be non-null before any tree query runs.
     */
    protected List<Group> mAllGroupList = null;
    protected List<Contact> mAllContactList = null;
    /**
     * Set when the search button is pressed. While it is set, message 1000 leaves the contact list
     * alone instead of filling it with the subtree's contacts, and message 1004 skips syncing
     * group state. Every group navigation resets it to false.
     */
    protected boolean mIsSearchStatus = false;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        setContentView(R.layout.contact_dept);
        mGroupDao = new GroupDao(this);
        mContactDao = new ContactDao(this);
        etKeyword = (TextView) findViewById(R.id.etKeyword);
        ivOK = (ImageView) findViewById(R.id.ivOK);
        // ListType 1 or 2 keeps the confirm button wired to onOK. Any other value hides the
        // button, including the default 0 used when the extra is missing. The same value later
        // sets the choice modes of both lists.
        int listType = getIntent().getIntExtra("ListType", 0);
        if (listType == 2
                || listType == 1)
        {
            ivOK.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v)
                {
                    onOK();
                }
            });
        }
        else
        {
            ivOK.setVisibility(View.GONE);
        }
        ivSearch = (ImageView) findViewById(R.id.ivSearch);
        ivSearch.setEnabled(true);
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                MobclickAgent.onEvent(ContactDeptActivity.this, "contact_list_dept_add", "通讯录-部门-添加按钮");
                
                // Set before the query so that the refresh it triggers does not overwrite the
                // search results with the current subtree's contacts.
                mIsSearchStatus = true;
                queryContactList();
            }
        });
        
        ivMain = (ImageView) findViewById(R.id.ivMain);
        ivMain.setEnabled(true);
        ivMain.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mIsSearchStatus = false;
                ivBack.setEnabled(false);
                ivMain.setEnabled(false);
                // Jumps straight back to the root level. Back and home are disabled because there
                // is nothing above the root.
                currParentID = "-1";
                groupList = getGroupByParentID(currParentID);
                List<ItemObject> strList = genGroupItemArray();
                if (strList != null)
                {
                    groupListView.updateList(strList, 1000);
                }

            }
        });
        ivBack = (ImageView) findViewById(R.id.ivBack);
        ivBack.setEnabled(true);
        ivBack.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v)
            {
                mIsSearchStatus = false;
                // Finds the group whose id is the current parent and moves one level up, to that
                // group's parent. If no group matches, as at the root "-1", nothing changes.
                Group group = mGroupDao.getByGroup(currParentID, MainTabActivity.rightConfig);
                if (group != null)
                {

                    currParentID = group.groupParent;
                    groupList = getGroupByParentID(group.groupParent);
                    List<ItemObject> strList = genGroupItemArray();
                    if (strList != null)
                    {
                        groupListView.updateList(strList, 1000);
                        // Reaching the root disables both navigation buttons again.
                        if ("-1".equals(currParentID))
                        {
                            ivBack.setEnabled(false);
                            ivMain.setEnabled(false);
                        }
                    }
                }

            }
        });
        
        // Loaded here, before initContactListView, because getGroupByParentID iterates
        // mAllGroupList and would throw on a null list.
        mAllGroupList = mGroupDao.getGroupList(MainTabActivity.rightConfig);
        mAllContactList = mContactDao.getContactList(MainTabActivity.rightConfig);
        initContactListView(listType);

        // The base onCreate runs only after the layout, the DAOs and both lists are set up.
        super.onCreate(savedInstanceState);
    }

    /**
     * Builds both lists. The group list starts at currParentID, and the contact list starts with
     * every contact the DAO returns. Both widgets are given handler, which receives their refresh
     * and selection messages.
     */
    private void initContactListView(int listType)
    {
        contactList = mContactDao.getContactList(MainTabActivity.rightConfig);
        groupList = getGroupByParentID(currParentID);

        List<ItemObject> strItemList = genGroupItemArray();
        Integer[] icons = new Integer[]
        { R.drawable.label_blue, R.drawable.label_yellow, R.drawable.label_green,
                R.drawable.label_orange, R.drawable.label_purple };
        groupListView = ListItemView.createListView(this, strItemList, icons, handler);
        // For type 1 the group list gets choice mode 0, so only contacts can be picked. Otherwise
        // both lists share the same mode.
        if (listType == 1)
        {
            groupListView.setChoiceMode(0);
        }
        else
        {
            groupListView.setChoiceMode(listType);
        }
        // Toggling a group's selection posts message 1003, and toggling a contact's posts 1004;
        // handler processes both.
        groupListView.setItemSelectedNotifyNum(1003);

        LinearLayout layoutGroupList = (LinearLayout) findViewById(R.id.layoutGroupList);
        layoutGroupList.addView(groupListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        groupListView.setDivider(getResources().getDrawable(
                cn.mellerex.libupdater.R.color.black_common));
        groupListView.setCacheColorHint(0);
        groupListView.setBackgroundResource(R.drawable.list_bg_selector);
        groupListView.setFocusable(false);
        groupListView.setItemsCanFocus(false);
        groupListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> arg0, View view,
                    int position, long id)
            {
                mIsSearchStatus = false;
                Group group = groupList.get(position);
                List<Group> tmpGroupList = getGroupByParentID(group.groupID);
                // A group that has subgroups becomes the new level. A leaf group instead fills the
                // contact pane with its members and highlights its own row, leaving the level
                // unchanged.
                if (tmpGroupList.size() > 0)
                {
                    currParentID = group.groupID;
                    groupList = tmpGroupList;
                    List<ItemObject> strList = genGroupItemArray();
                    groupListView.updateList(strList, 1000);
                }
                else
                {
                    contactList = getContactByGroupID(group.groupID);
                    updateView(UpdateType.CONTACT);
                    groupListView.updateSelectedBackground(position, R.drawable.label_selected, 1002);
                }
                ivBack.setEnabled(true);
                ivMain.setEnabled(true);
            }
        });
        LinearLayout layoutContactList = (LinearLayout) findViewById(R.id.layoutContactList);
        List<ItemObject> list = genContactItemArray();
        contactListView = ListItemView.createListView(this, list,
                R.drawable.contact_item_icon, handler);
        contactListView.setChoiceMode(listType);
        contactListView.setItemSelectedNotifyNum(1004);
        layoutContactList.addView(contactListView, new LinearLayout.LayoutParams(
                LinearLayout.LayoutParams.FILL_PARENT,
                LinearLayout.LayoutParams.FILL_PARENT));
        contactListView.setDivider(getResources().getDrawable(
                R.drawable.addressbook_line_horizotal));
        contactListView.setSelector(R.drawable.list_corner_middle);
        contactListView.setCacheColorHint(0);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                    int position, long id)
            {
                Contact contact = contactList.get(position);
                Intent intent = new Intent();
                intent.setClass(ContactDeptActivity.this,
                        ContactDetailActivity.class);

                Bundle extras = new Bundle();
                extras.putParcelable("person", contact);
                // The group name is resolved at click time and written onto the contact before it
                // is sent. A contact whose group is not found shows "未分配". parentType 2 tells the
                // detail screen that its all-contacts button should switch tabs.
                Group group = mGroupDao.getByGroup(contact.groupID, MainTabActivity.rightConfig);
                contact.groupName = "未分配"; 
                if (group != null)
                {
                    contact.groupName = group.groupName;
                }
                extras.putParcelable("person", contact);
                extras.putInt("parentType", 2);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
        
        // On first display, the view descends one level: it starts under the first top-level group
        // rather than at the root. If there are no groups, or the first one has no subgroups, it
        // stays at the current level.
        if (groupList != null && groupList.size() != 0
                && getGroupByParentID(groupList.get(0).groupID).size() != 0)
        {
            Group group = groupList.get(0);
            currParentID = group.groupID;
            List<Group> tmpGroupList = getGroupByParentID(group.groupID);
            groupList = tmpGroupList;
            List<ItemObject> strList = genGroupItemArray();
            groupListView.updateList(strList, 1000);
        }
    }

    /**
     * ALL reloads everything from the DAOs, returns to the root and shows every contact. CONTACT
     * only rebuilds the contact rows from the current contactList.
     */
    @Override
    public void updateView(UpdateType updateType)
    {
        List<ItemObject> list;
        switch (updateType)
        {
        case ALL:
            mIsSearchStatus = false;
            if (mAllGroupList != null) mAllGroupList.clear();
            if (mAllContactList != null) mAllContactList.clear();
            mAllGroupList = mGroupDao.getGroupList(MainTabActivity.rightConfig);
            mAllContactList = mContactDao.getContactList(MainTabActivity.rightConfig);
        	
        	currParentID = "-1";
            groupList = getGroupByParentID(currParentID);
            List<ItemObject> strList = genGroupItemArray();
            groupListView.updateList(strList, 1000);
            
            contactList = mAllContactList;
            list = genContactItemArray();
            contactListView.updateList(list, 1001);
            break;
        case CONTACT:
            list = genContactItemArray();
            contactListView.updateList(list, 1001);
        default:
            break;
        }
        
    }

    @Override
    protected void onResume()
    {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
        // Rebuilds the contact rows from contactList each time the screen returns to the
        // foreground.
        updateView(UpdateType.CONTACT);
    }

    @Override
    protected void onDestroy()
    {
        // Drops all group and contact selections before the base class tears the screen down.
        mGroupSelectedMap.clear();
        mContactSelectedMap.clear();
        super.onDestroy();

    }
    
    /**
     * Handles the message numbers the list widgets were given: 1000 when the group list is
     * rebuilt, 1001 when the contact list is rebuilt, 1002 when a group row's background changes,
     * 1003 when a group selection is toggled and 1004 when a contact selection is toggled.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1000:
                BaseAdapter baseAdapter = (BaseAdapter) groupListView.getAdapter();
                baseAdapter.notifyDataSetChanged();
                if (!mIsSearchStatus)
                {
                    // After a level change, the contact pane shows the contacts of every
                    // descendant group of currParentID, as gathered by getLoopSubGroupContactList.
                    contactList = getLoopSubGroupContactList(currParentID);
                    updateView(UpdateType.CONTACT);
                }
                break;
            case 1001:
                BaseAdapter contactAdapter = (BaseAdapter) contactListView.getAdapter();
                contactAdapter.notifyDataSetChanged();
                break;
                
            case 1002:
                BaseAdapter baseAdapter1 = (BaseAdapter) groupListView.getAdapter();
                baseAdapter1.notifyDataSetChanged();
                break;

            case 1003:
                // msg.obj carries the toggled row. Its mId is the group's id, which is also the
                // key in mGroupSelectedMap.
                ItemObject item = (ItemObject) msg.obj;
                //设置所有被选中的group的下面的contact为被选中状态
                mGroupSelectedMap.remove(item.mId);
                if (item.mIsSelected)
                {
                    mGroupSelectedMap.put(item.mId, true);
                }
                
                //将下面的人也选中或取消选中
                Group group = mGroupDao.getById(item.mId, MainTabActivity.rightConfig);
                // getContactByGroupID includes descendant groups, so selecting a group selects or
                // clears every contact in its whole subtree. For example, a group with one direct
                // member and a subgroup of two changes three entries.
                List<Contact> tmpList = getContactByGroupID(group.groupID);
                if (item.mIsSelected)
                {
                    for (Contact obj : tmpList)
                    {
                        mContactSelectedMap.put(obj.id.toString(), true);
                    }
                }
                else
                {
                    for (Contact obj : tmpList)
                    {
                        mContactSelectedMap.remove(obj.id.toString());
                    }
                }
                mIsSearchStatus = false;
                List<Group> tmpGroupList = getGroupByParentID(group.groupID);
                // For a leaf group, only its row is highlighted; the visible rows are scanned for
                // a matching mId. A group with subgroups becomes the new level.
                if (tmpGroupList.size() <= 0)
                {
                    contactList = getContactByGroupID(group.groupID);
                    //组内没有子组，则更新该组的选中背景
                    for (int i = 0; i < groupListView.getCount(); i++)
                    {
                        ItemObject items = (ItemObject) groupListView.getItemAtPosition(i);
                        if (items.mId.equals(item.mId))
                        {
                            groupListView.updateSelectedBackground(i, R.drawable.label_selected, 1002);
                            break;
                        }
                    }
                }
                else
                {
                    //只要有子组就可以下转，下面的人永远是自已的
                    currParentID = group.groupID;
                    groupList = tmpGroupList;
                    List<ItemObject> strList = genGroupItemArray();
                    groupListView.updateList(strList, 1000);
                }
                ivBack.setEnabled(true);
                ivMain.setEnabled(true);
                updateView(UpdateType.CONTACT);
                break;

            case 1004:
                item = (ItemObject) msg.obj;
                // In single-choice mode the map is emptied first, so at most one contact stays
                // selected. In multiple mode only this contact's entry is replaced.
                if (contactListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE) {
                    mContactSelectedMap.clear();
                } else {
                    mContactSelectedMap.remove(item.mId);
                }

                if (item.mIsSelected) {
                    mContactSelectedMap.put(item.mId, true);
                }
                // Single-choice picks and search results never change group selection, so
                // processing stops here. The return also skips super.handleMessage.
                if (contactListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE || mIsSearchStatus) {
                    return;
                }
                //如果一个联系人被选中，并且父组下面所有人都被选上了，则父组选中，否则取消
                boolean needUpdateGroupState = false;
                // Only the contact's own group, its direct parent, can have its check state
                // changed here.
                Contact contact = mContactDao.getContact(item.mId, MainTabActivity.rightConfig);
                Group focusGroup = mGroupDao.getByGroup(contact.groupID, MainTabActivity.rightConfig);
                String currFocusGroupId = null;
                if (focusGroup != null)
                {
                	currFocusGroupId = focusGroup.id.toString();
                }
                List<Contact> tmpContactList = focusGroup != null
                        ? getContactByGroupID(focusGroup.groupID) : new ArrayList<Contact>();
                if (item.mIsSelected) {
                    if (contactListView.getChoiceMode() == ListView.CHOICE_MODE_MULTIPLE) {
                        // Counts selected members in order and stops at the first unselected one,
                        // so count equals the list size only when every contact in that group's
                        // subtree is selected. Example: with 3 members and the second unselected,
                        // count is 1, so the group is unmarked if it was marked.
                        int count = 0;
                        for (Contact obj : tmpContactList) {
                            String contactId = obj.id.toString();
                            if (mContactSelectedMap.containsKey(contactId)) {
                                count += 1;
                            } else {
                                break;
                            }
                        }
                        //有父才有兄弟
                        if (focusGroup != null)
                        {
	                        if (tmpContactList.size() == count) {
	                            mGroupSelectedMap.put(currFocusGroupId, true);
	                            needUpdateGroupState = true;
	                        } else {
	                            if (mGroupSelectedMap.containsKey(currFocusGroupId)) {
	                                mGroupSelectedMap.remove(currFocusGroupId);
	                                needUpdateGroupState = true;
	                            }
	                        }
                        }    
                    }
                }else if (focusGroup != null &&  mGroupSelectedMap.containsKey(currFocusGroupId)) {
                    mGroupSelectedMap.remove(currFocusGroupId);
                    needUpdateGroupState = true;
                }
                if (needUpdateGroupState)
                {
                    // The group rows are rebuilt at the current level so their check marks follow
                    // mGroupSelectedMap.
                    groupList = getGroupByParentID(currParentID);
                    List<ItemObject> strList = genGroupItemArray();
                    groupListView.updateList(strList, 1000);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };
    
    /**
     * 根据groupId得到通讯录列表
     */
    private List<Contact> getContactByGroupID(String groupId)
    {
    	// "-1" is the root. For it, this returns mAllContactList itself rather than a new list, so
    	// the caller shares that list object.
    	List<Contact> tmpList;
    	if ("-1".equals(groupId))
    	{
    		tmpList = mAllContactList;
    	}
    	else
    	{
    		tmpList = new ArrayList<Contact>();
	        // Direct members come first, followed by the contacts of all descendant groups from
	        // the recursive walk.
	        for (Contact obj : mAllContactList)
	        {
	        	if (obj.groupID.equals(groupId))
	        	{
	        		tmpList.add(obj);
	        	}
	        }
	        List<Contact> tmpList2 = getLoopSubGroupContactList(groupId);
	        tmpList.addAll(tmpList2);
    	}
        return tmpList;
    }
    
    /**
     * 递归得到子组的联系人
     */
    private List<Contact> getLoopSubGroupContactList(String groupId)
    {
        // Walks depth-first: for each child group it adds that group's direct contacts, then
        // recurses to collect its descendants. Example: root R with children A (contact a) and B
        // (contact b), where A has child C (contact c), yields a, c, b. Contacts assigned directly
        // to groupId are not included. The recursion ends only if the parent links form a tree.
        List<Contact> tmpList = new ArrayList<Contact>();
        for (Group group : mAllGroupList)
        {
            if (groupId.equals(group.groupParent))
            {
                for (Contact obj : mAllContactList)
                {
                    if (obj.groupID.equals(group.groupID))
                    {
                        tmpList.add(obj);
                    }
                }
                List<Contact> tmpList2 = getLoopSubGroupContactList(group.groupID);
                tmpList.addAll(tmpList2);
            }
        }
        return tmpList;
    }
    
    /**
     * 根据父groupID得到子组
     */
    private List<Group> getGroupByParentID(String groupId)
    {
        // Returns only the immediate children whose groupParent equals groupId. An empty result
        // means a leaf group.
        List<Group> tmpList = new ArrayList<Group>();
        for (Group group : mAllGroupList)
        {
            if (groupId.equals(group.groupParent))
            {
                tmpList.add(group);
            }
        }
        return tmpList;
    }

    @Override
    protected void onPause()
    {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }
}
