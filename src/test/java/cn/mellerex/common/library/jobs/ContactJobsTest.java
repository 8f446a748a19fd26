/*
 * End-to-end tests of the contact features against the test server's company, run after logging in
 * as the sales user. Contact screens are opened the way modules open them: by the
 * cn.mellerex.modularcontact action with startActivityForResult from a caller, then rebuilt with
 * Robolectric from the started intent. settle sleeps and drains the main looper so that server
 * replies posted from other threads arrive. Picks travel back to Caller.onActivityResult when the
 * contact screen's result code and intent are handed over through the caller's shadow. Further
 * tests cover the leave form's approver picker, custom talk groups, saving and deleting a custom
 * group on the server, and the older tabbed picker that downloads the contact book.
 */
package cn.mellerex.common.library.jobs;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.app.Dialog;
import android.content.Intent;
import android.os.Looper;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.EditText;
import android.widget.ListView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.contact.activity.ContactActivity;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.libcontact.ContactAllActivity;
import cn.mellerex.libcontact.MainTabActivity;
import cn.mellerex.waiqin.android.workassistcommon.dao.ContactDao;
import cn.mellerex.waiqin.android.workassistcommon.dao.GroupDao;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

import cn.mellerex.apptest.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

import standin.Store;

/** The contact jobs against the stand-in's company (six colleagues in four departments). */
public class ContactJobsTest extends AppTest {

	/** A module screen picking colleagues. */
	public static class Caller extends Activity {
		/**
		 * Result data of the latest successful pick; null until one arrives.
		 */
		Intent picked;

		@Override
		protected void onActivityResult(int requestCode, int resultCode, Intent data) {
			// Only request code 7, the code openContacts uses, combined with RESULT_OK is kept;
			// cancels and other requests leave picked unchanged.
			if (requestCode == 7 && resultCode == RESULT_OK) {
				picked = data;
			}
		}
	}

	Application app;
	/**
	 * The logged-in sales user as the server knows him, used to compare screen contents with
	 * server data.
	 */
	Store.User me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// The login comes first, and me is then looked up by the same mobile.
		login(Store.SALES_MOBILE);
		me = store().userByMobile(Store.SALES_MOBILE);
	}

	/**
	 * Each round sleeps 50 ms, then runs every task queued on the main looper, so n rounds give
	 * background threads at least n × 50 ms. For example, settle(30) waits about 1.5 s.
	 */
	static void settle(int rounds) throws InterruptedException {
		for (int k = 0; k < rounds; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	/**
	 * Collects, depth-first in child order and starting with v itself, every view of type c that
	 * is currently shown. Hidden matches are skipped, but their children are still searched. out
	 * is filled and returned, so callers take the first shown match with get(0) and get an
	 * IndexOutOfBoundsException if none is shown.
	 */
	static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
		if (c.isInstance(v) && v.isShown()) {
			out.add(c.cast(v));
		}
		if (v instanceof ViewGroup) {
			for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
				find(((ViewGroup) v).getChildAt(i), c, out);
			}
		}
		return out;
	}

	/** The contact screen as the modules open it: by its action, for a result. */
	FragmentActivity openContacts(Activity caller, int listType) throws Exception {
		Intent intent = new Intent("cn.mellerex.modularcontact");
		intent.putExtra("listType", listType);
		// Clears the static selection map so picks from an earlier test or screen do not carry
		// into this one.
		ContactConstant.contactMap.clear();
		caller.startActivityForResult(intent, 7);
		// The intent the caller really started is copied and must resolve through the package
		// manager, which proves the action is registered. Only then is it pinned to
		// ContactActivity so Robolectric can build it.
		Intent started = new Intent(shadowOf(caller).peekNextStartedActivityForResult().intent);
		assertNotNull(started.resolveActivity(app.getPackageManager()));
		started.setClassName(app, ContactActivity.class.getName());
		FragmentActivity contacts = Robolectric.buildActivity(ContactActivity.class, started).setup().get();
		// About 1.5 s for the contact list to load.
		settle(30);
		return contacts;
	}

	@Test
	public void browseFetchesTheColleaguesAndOpensOne() throws Exception {
		Activity workbench = Robolectric.buildActivity(Activity.class).setup().get();
		FragmentActivity contacts = openContacts(workbench, 0);
		// Once the screen has loaded, the stored update flag must read the string false.
		assertEquals("false", LoginInfo.getNeedupdateContact(app));
		// The first shown ListView is the colleague list; it must hold one row per colleague the
		// server has for me.
		ListView list = find(contacts.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(server.store().colleagues(me).size(), list.getAdapter().getCount());

		// Tapping the first row starts ContactDetailActivity with the user as a serializable
		// extra, which is checked against the server's record for the same id.
		list.performItemClick(null, 0, 0);
		Intent detail = shadowOf(contacts).getNextStartedActivity();
		assertEquals(ContactDetailActivity.class.getName(), detail.getComponent().getClassName());
		ContactUserDto dto = (ContactUserDto) detail.getSerializableExtra("contactUserDto");
		assertEquals(server.store().user(String.valueOf(dto.id)).realName, dto.userRealName);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickedColleaguesComeBackToTheCaller() throws Exception {
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		// listType 2 is the multi-pick mode; rows 0 and 2 are tapped so that two different
		// colleagues are selected.
		FragmentActivity contacts = openContacts(caller, 2);
		ListView list = find(contacts.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		list.performItemClick(null, 0, 0);
		list.performItemClick(null, 2, 2);
		settle(2);
		contacts.findViewById(R.id.contact_department_check_finish_btn).performClick();
		assertTrue(contacts.isFinishing());
		// The contact screen's result code and intent are handed to the caller through its shadow,
		// matched to the request it started, which runs Caller.onActivityResult and fills picked.
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		List<ContactUserDto> picked = (List<ContactUserDto>) caller.picked.getSerializableExtra("finalContactUserList");
		assertEquals(2, picked.size());
		// Different ids prove that two people were picked, not one person twice.
		assertFalse(picked.get(0).id == picked.get(1).id);
	}

	@Test
	@SuppressWarnings("unchecked")
	public void pickedCustomGroupComesBackToTheCaller() throws Exception {
		// Saves a server-side group of users 104 and 106 for me, and clears the static list of
		// custom groups so that none from an earlier test remain.
		store().saveCustomGroup(me, null, "安装组", "104,106");
		ContactConstant.contactCustomGroupDto.clear();
		Caller caller = Robolectric.buildActivity(Caller.class).setup().get();
		FragmentActivity contacts = openContacts(caller, 2);
		// The title opens a popup window, and its tv_yidu item leads to the custom group list
		// whose row is tapped next.
		contacts.findViewById(R.id.tv_contact_title).performClick();
		shadowOf(app).getLatestPopupWindow().getContentView().findViewById(R.id.tv_yidu).performClick();
		idle();
		tapRow(contacts, "安装组");
		// The finish button is looked up from the row's grandparent, so the button found is the
		// one in the panel holding the groups rather than the first match in the whole screen.
		View groups = (View) row(contacts, "安装组").getParent().getParent();
		groups.findViewById(R.id.contact_department_check_finish_btn).performClick();
		assertTrue(contacts.isFinishing());
		shadowOf(caller).receiveResult(shadowOf(caller).getNextStartedActivityForResult().intent,
				shadowOf(contacts).getResultCode(), shadowOf(contacts).getResultIntent());
		List<ContactCustomGroupDto> picked = (List<ContactCustomGroupDto>) caller.picked.getSerializableExtra("finalContactCustomGroupList");
		assertEquals(1, picked.size());
		assertEquals("安装组", picked.get(0).name);
	}

	/** Picks user in the single-contact picker that the form's approver field opens, and hands the pick back. */
	void pickApprover(Activity form, Store.User user) {
		// clickUntilAsked taps the approver field until the form starts an activity for a result,
		// and that request must carry listType 1. The picker is launched from a copy of the
		// intent, the user's row is tapped once it shows, and answer passes the picker's outcome
		// back to the form.
		ShadowActivity.IntentForResult asked = clickUntilAsked(form, R.id.tv_taster_new_cus);
		assertEquals(1, asked.intent.getIntExtra("listType", 0));
		Activity picker = launch(new Intent(asked.intent));
		waitFor(user.realName, shows(picker, user.realName));
		tapRow(picker, user.realName);
		answer(form, asked, picker);
	}

	@Test
	public void leaveFormsApproverIsPickedAndTheUserHimselfRefused() throws Exception {
		// The records screen's right image opens a new form, and follow returns the activity it
		// started.
		ImageTitleActivity records = (ImageTitleActivity) openModule("cn.mellerex.modularleave");
		records.getRightImageView().performClick();
		Activity form = follow(records);
		// The field's text before any pick, kept to show that a refused pick leaves it unchanged.
		String before = text(form, R.id.tv_taster_new_cus);
		pickApprover(form, me);
		// Picking oneself is refused with this toast, and the field keeps its earlier text.
		assertEquals("审批人不能选择自己，请重新选择", toast());
		assertEquals(before, text(form, R.id.tv_taster_new_cus));
		Store.User colleague = store().userByMobile(Store.TECH_MOBILE);
		// A colleague with another mobile is accepted and shown in the field.
		pickApprover(form, colleague);
		assertEquals(colleague.realName, text(form, R.id.tv_taster_new_cus));
	}

	@Test
	@SuppressWarnings("unchecked")
	public void talkGroupsComeFromTheServerAndStartAGroupTalk() throws Exception {
		// Switches to the tech user for this test only; the group below is saved under that user.
		login(Store.TECH_MOBILE);
		Store.User tech = store().userByMobile(Store.TECH_MOBILE);
		store().saveCustomGroup(tech, null, "安装组", "104,106");
		// the workbench's contact menu item opens the custom groups with their talk buttons
		assertNotNull(menuEntry("cn.mellerex.modularcontact"));
		// The screen is built directly with listType 5, pinned to ContactActivity, and given about
		// 1.5 s to load.
		Intent intent = new Intent("cn.mellerex.modularcontact");
		intent.putExtra("listType", 5);
		intent.setClassName(app, ContactActivity.class.getName());
		FragmentActivity contacts = Robolectric.buildActivity(ContactActivity.class, intent).setup().get();
		settle(30);
		android.widget.ExpandableListView groups = (android.widget.ExpandableListView) contacts.findViewById(R.id.group_contact_expandablelistview);
		// One expandable group per custom group the server holds for tech.
		assertEquals(store().customGroups(tech).size(), groups.getExpandableListAdapter().getGroupCount());

		// findViewById returns the first talk button, which belongs to the one saved group.
		contacts.findViewById(R.id.contact_userdefind_item_qchat).performClick();
		idle();
		List<Intent> sent = shadowOf(app).getBroadcastIntents();
		// The newest broadcast is taken as the talk request. Its name extra carries the group name
		// twice, joined by |, and its members are users 104 and 106.
		Intent talk = sent.get(sent.size() - 1);
		assertEquals("cn.mellerex.waiqin.qchat_custom_group", talk.getAction());
		assertEquals("安装组|安装组", talk.getStringExtra("qchat_group_name_code"));
		List<ContactUserDto> members = (List<ContactUserDto>) talk.getSerializableExtra("contactUserDtoLists");
		assertEquals(2, members.size());
	}

	@Test
	public void customGroupIsSavedOnTheServerThenDeleted() throws Exception {
		new ContactImpl().insertContactUser(new ArrayList<ContactUserDto>(), app);
		List<ContactUserDto> members = new ArrayList<ContactUserDto>();
		// Members 103 and 105 take their real names from the server, and username is set to the
		// id.
		for (String id : Arrays.asList("103", "105")) {
			ContactUserDto u = new ContactUserDto();
			u.id = Integer.parseInt(id);
			u.userRealName = server.store().user(id).realName;
			u.username = id;
			members.add(u);
		}
		Intent i = new Intent(app, ContactUserDefindEditActivity.class);
		i.putExtra("finalContactUserList", (Serializable) members);
		// Empty name and id extras, with no group dto, make this a new group; its name is typed
		// afterwards.
		i.putExtra("contactGroupName", "");
		i.putExtra("contactGroupId", "");
		Activity edit = Robolectric.buildActivity(ContactUserDefindEditActivity.class, i).setup().get();
		((EditText) edit.findViewById(R.id.contact_edit_name_edittext)).setText("巡检小组");
		edit.findViewById(R.id.contact_edit_finish_btn).performClick();
		// After finishing, the server holds one group for me with the typed name and the member
		// ids joined by commas in the order given. The local store mirrors it under the server's
		// id.
		settle(20);
		assertTrue(edit.isFinishing());
		List<Store.CustomGroup> groups = server.store().customGroups(me);
		assertEquals(1, groups.size());
		assertEquals("巡检小组", groups.get(0).name);
		assertEquals("103,105", groups.get(0).groupUserString);
		List<ContactCustomGroupDto> local = new ContactImpl().getContactCustomGroupDtos(app);
		assertEquals(1, local.size());
		assertEquals(groups.get(0).id, String.valueOf(local.get(0).id));

		Intent e = new Intent(app, ContactUserDefindEditActivity.class);
		// Reopening with the saved dto puts the editor on that group, where the delete button is
		// used.
		e.putExtra("userdefindGroupDto", local.get(0));
		edit = Robolectric.buildActivity(ContactUserDefindEditActivity.class, e).setup().get();
		edit.findViewById(R.id.contact_edit_delete_btn).performClick();
		Dialog confirm = ShadowDialog.getLatestDialog();
		// In this dialog negativeButton is what confirms the delete: afterwards the group must be
		// gone from both the server and the local store.
		confirm.findViewById(R.id.negativeButton).performClick();
		settle(20);
		assertTrue(edit.isFinishing());
		assertTrue(server.store().customGroups(me).isEmpty());
		assertTrue(new ContactImpl().getContactCustomGroupDtos(app).isEmpty());
	}

	@Test
	public void legacyPickerDownloadsTheContactBook() throws Exception {
		// The older picker is opened with ListType 2 and rightConfig 3; 3 is also the argument
		// passed to ContactDao and GroupDao below.
		Intent tabs = new Intent(app, MainTabActivity.class);
		tabs.putExtra("ListType", 2);
		tabs.putExtra("rightConfig", "3");
		MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, tabs).setup().get();
		// the first tab, started by the TabActivity's own TabHost
		Activity all = tab.getLocalActivityManager().getActivity("TabAll");
		assertTrue(all instanceof ContactAllActivity);
		// Waits up to 40 rounds, about 2 s, until contacts under 3 appear in the local database,
		// then two more rounds for the list to fill.
		for (int k = 0; k < 40 && new ContactDao(app).getContactList("3").isEmpty(); k++) {
			settle(1);
		}
		settle(2);
		assertEquals(server.store().colleagues(me).size(), new ContactDao(app).getContactList("3").size());
		// Group 1 is a top group with parent -1, and group 2 sits under it.
		assertEquals("-1", new GroupDao(app).getByGroup("1", "3").groupParent);
		assertEquals("1", new GroupDao(app).getByGroup("2", "3").groupParent);
		ListView lv = find(all.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
		assertEquals(server.store().colleagues(me).size(), lv.getAdapter().getCount());

		// one ticked on the first tab, confirmed on the 已选 tab, comes back to the caller
		lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
		// The list is measured and laid out at 480×800 so that it creates its row views; without a
		// layout, find would return no shown CheckBox.
		lv.layout(0, 0, 480, 800);
		find(lv, CheckBox.class, new ArrayList<CheckBox>()).get(0).performClick();
		settle(1);
		// The rbSelected button switches to the selected tab, whose ivOK confirms the pick and
		// finishes the tab activity.
		tab.findViewById(cn.mellerex.appworkassist.R.id.rbSelected).performClick();
		settle(1);
		tab.getLocalActivityManager().getActivity("TabSelected").findViewById(cn.mellerex.appworkassist.R.id.ivOK).performClick();
		settle(2);
		assertTrue(tab.isFinishing());
		// The picks come back as a Parcelable list; one ticked box gives one entry.
		ArrayList<Contact> picked = shadowOf((Activity) tab).getResultIntent().getParcelableArrayListExtra("SelectedContactList");
		assertEquals(1, picked.size());
	}
}
