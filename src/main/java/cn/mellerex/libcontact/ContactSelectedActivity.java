/*
 * Shows the contacts picked on the other contact tabs as a list, with a red delete icon on each
 * row. Tapping that icon drops the row and removes the contact's id from the selection map
 * inherited from the base class. The list is rebuilt from getSelectedContactList on every resume
 * and whenever updateView is called, and the OK image hands control to the inherited onOK.
 * Refreshing takes two steps: updateList posts message 1001 to this activity's handler, which then
 * tells the adapter to redraw.
 */
package cn.mellerex.libcontact;

import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RelativeLayout;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.libcontact.ui.ListItemView;
import cn.mellerex.libcontact.ui.ListItemView.ItemObject;
import cn.mellerex.libcontact.ui.ListItemView.RightImageClickListener;
import cn.mellerex.waiqin.android.workassistcommon.dao.ContactDao;
import cn.mellerex.waiqin.android.workassistcommon.dao.GroupDao;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

import java.util.ArrayList;
import java.util.List;

public class ContactSelectedActivity extends BaseContactActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		setContentView(R.layout.contact_all);
		((RelativeLayout) findViewById(R.id.layoutSearch)).setVisibility(View.GONE);	//暂时不用搜索
		
		mGroupDao = new GroupDao(this);
		mContactDao = new ContactDao(this);
		ivOK = (ImageView) findViewById(R.id.ivOK);
		ivOK.setOnClickListener(new View.OnClickListener(){
			@Override
			public void onClick(View v) {
				onOK();
			}
		});
		
		initContactListView(0);
		
		// super.onCreate is called last, so the layout, DAOs, OK listener and list view already
		// exist when the base class's onCreate runs.
		super.onCreate(savedInstanceState);
	}
	
	private void initContactListView(int listType) {
		LinearLayout layoutContactList = (LinearLayout) findViewById(R.id.layoutContactList);
		List<ItemObject> list = new ArrayList<ListItemView.ItemObject>();
		contactListView = ListItemView.createListView(this, list, R.drawable.contact_item_icon, handler);
		// With no choice mode, the adapter hides check boxes and radio buttons and attaches no
		// selection listeners. The 1004 selection code set next is therefore never posted, and the
		// handler has no case for it.
		contactListView.setChoiceMode(ListView.CHOICE_MODE_NONE);
		contactListView.setItemSelectedNotifyNum(1004);
		
		contactListView.mRightImageId = R.drawable.delete_red;
		// Passing true makes the adapter remove the row from its own list and redraw before this
		// callback runs, so only the selection map is left to update here.
		contactListView.setRightImageClickListener(new RightImageClickListener(){
			@Override
			public void onClick(ItemObject itemObject) {
				mContactSelectedMap.remove(itemObject.mId);
			}
			
		}, true);
		
		layoutContactList.addView(contactListView, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT));

		contactListView.setDivider(getResources().getDrawable(R.drawable.addressbook_line_horizotal));
		contactListView.setSelector(R.drawable.list_corner_middle);
		contactListView.setCacheColorHint(0);
	}

	@Override
	public void updateView(UpdateType updateType) {
		// All three update kinds rebuild the whole list from the current selection; any other
		// value leaves the list as it is.
		switch (updateType) {
		case ALL:
		case GROUP:
		case CONTACT:
			List<Contact> tmpList = getSelectedContactList();
			List<ItemObject> list2 = genContactItemArray(tmpList);
			contactListView.updateList(list2, 1001);
			break;
		}
	}
	
	Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case 1001:
				ListView lst = contactListView;
				BaseAdapter baseAda = (BaseAdapter) lst.getAdapter();
				baseAda.notifyDataSetChanged();
				break;
			}

			super.handleMessage(msg);
		}
	};
	
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
		// Runs after super.onResume, so coming back to this tab shows whatever was picked on the
		// other tabs in the meantime.
		updateView(UpdateType.CONTACT);
	}

	@Override
	protected void onPause() {
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
	}
}
