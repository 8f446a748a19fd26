/*
 * The all-contacts tab: it creates the DAOs BaseContactActivity needs, marks contacts passed in by
 * the caller as selected in the shared map, and lists every contact stored for
 * MainTabActivity.rightConfig. ListItemView reports tick changes to the local Handler as message
 * 1004, which updates the shared map, keeping at most one entry in single choice. updateView hands
 * code 1001 to updateList, and the handler's 1001 case refreshes the adapter. Tapping a row opens
 * ContactDetailActivity, and the OK button is shown only when listType is 1 or 2.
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

import java.util.ArrayList;
import java.util.List;

/**
 * 全部通讯录
 */
public class ContactAllActivity extends BaseContactActivity
{
    private ImageView ivSearch;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_all);
        // The DAOs must be set here, before onPostCreate, which needs both to decide on a
        // download.
        mGroupDao = new GroupDao(this);
        mContactDao = new ContactDao(this);
        etKeyword = (TextView) findViewById(R.id.etKeyword);
        ivOK = (ImageView) findViewById(R.id.ivOK);

        Intent intent = getIntent();
        int listType = intent.getIntExtra(MainTabActivity.ListType, 0);
        // 上个界面已选的联系人
        ArrayList<Contact> selectedContactList = intent.getParcelableArrayListExtra(MainTabActivity.SelectedContactList);
        // Entries without an id are skipped; because the map is static, these add to any selection
        // other tabs already hold.
        if (selectedContactList != null)
        {
            for (Contact contact : selectedContactList)
            {
                if (contact.id != null)
                {
                    mContactSelectedMap.put(contact.id.toString(), true);
                }
            }
        }

        // Types 1 and 2 show OK, which broadcasts the selection through onOK; any other type hides
        // it.
        if (listType == 2 || listType == 1)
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
        ivSearch.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v)
            {
                queryContactList();
            }
        });

        initContactListView(listType);
    }

    private void initContactListView(int listType)
    {
        contactList = mContactDao.getContactList(MainTabActivity.rightConfig);
        LinearLayout layoutContactList = (LinearLayout) findViewById(R.id.layoutContactList);
        // Rows are built from contactList in the same order, so a click's position indexes
        // contactList directly.
        contactListView = ListItemView.createListView(this, genContactItemArray(), R.drawable.contact_item_icon, handler);
        // listType goes straight on as the choice mode; the handler's 1004 case compares it with
        // ListView.CHOICE_MODE_SINGLE.
        contactListView.setChoiceMode(listType);
        // Tick changes arrive at the handler as message 1004, with the ItemObject in obj.
        contactListView.setItemSelectedNotifyNum(1004);
        layoutContactList.addView(contactListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT,
                LinearLayout.LayoutParams.MATCH_PARENT));
        contactListView.setDivider(getResources().getDrawable(R.drawable.addressbook_line_horizotal));
        contactListView.setSelector(R.drawable.list_corner_middle);
        contactListView.setCacheColorHint(0);
        contactListView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id)
            {
                Contact contact = contactList.get(position);
                // The fixed fallback name stays when no stored group matches groupID for this
                // rightConfig; the contact inside contactList is changed in place.
                contact.groupName = "未分配";
                Group group = mGroupDao.getByGroup(contact.groupID, MainTabActivity.rightConfig);
                if (group != null)
                {
                    contact.groupName = group.groupName;
                }
                Bundle extras = new Bundle();
                extras.putParcelable("person", contact);
                extras.putInt("parentType", 1);
                Intent intent = new Intent(ContactAllActivity.this, ContactDetailActivity.class);
                intent.putExtras(extras);
                startActivity(intent);
            }
        });
    }

    @Override
    public void updateView(UpdateType updateType)
    {
        // Only ALL reloads from the store; CONTACT redraws the current contactList, keeping search
        // results while refreshing the ticks.
        if (updateType == UpdateType.ALL)
        {
            contactList = mContactDao.getContactList(MainTabActivity.rightConfig);
        }
        List<ItemObject> list = genContactItemArray();
        contactListView.updateList(list, 1001);
    }

    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
            case 1001:
                BaseAdapter contactAdapter = (BaseAdapter) contactListView.getAdapter();
                contactAdapter.notifyDataSetChanged();
                break;
            // 联系人勾选变化，单选时只保留一个
            case 1004:
                ItemObject item = (ItemObject) msg.obj;
                // Single choice clears the whole map so at most one contact stays; multiple choice
                // drops only this id, and in both cases it is put back when ticked.
                if (contactListView.getChoiceMode() == ListView.CHOICE_MODE_SINGLE)
                {
                    mContactSelectedMap.clear();
                }
                else
                {
                    mContactSelectedMap.remove(item.mId);
                }
                if (item.mIsSelected)
                {
                    mContactSelectedMap.put(item.mId, true);
                }
                break;
            }
            super.handleMessage(msg);
        }
    };

    @Override
    protected void onResume()
    {
        // Reports the page to the analytics helper before the base resume runs; onPause mirrors
        // it.
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
        // 从其它标签页返回时刷新勾选状态
        updateView(UpdateType.CONTACT);
    }

    @Override
    protected void onPause()
    {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    protected void onDestroy()
    {
        // The maps are static, so clearing them here drops the shared selection for every tab when
        // this screen closes.
        mGroupSelectedMap.clear();
        mContactSelectedMap.clear();
        super.onDestroy();
    }
}
