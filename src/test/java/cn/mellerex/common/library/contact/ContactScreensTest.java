/*
 * Robolectric tests of the shared library's contact screens, run on a plain Application. Before
 * each test, seed writes login flags through LoginInfo and inserts two departments (root 10 and
 * its child 11) and three users into the local store through ContactImpl. Each test then opens
 * ContactActivity or ContactSearchActivity and polls the main looper between short sleeps so that
 * background loading can finish before the assertions. deptPick drives the department picker
 * (listType 4), and searchPickOne drives the single-user search pick (listType 1).
 */
package cn.mellerex.common.library.contact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.support.v4.app.FragmentActivity;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.common.library.contact.activity.ContactActivity;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.LoginInfo;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact screens of the shared library over a local contact store. */
@RunWith(RobolectricTestRunner.class)
@Config(application = android.app.Application.class)
public class ContactScreensTest {

    /**
     * Builds a user whose remaining fields are derived from id and name: username "u" plus the id,
     * a mobile ending in the id, and an email made from the name; departmentManager is always
     * "false". For example, id 2 gives username u2 and mobile 13800000002. The group is a string
     * that must match a ContactGroupDto id.
     */
    static ContactUserDto user(int id, String name, String py, String group, String groupName) {
        ContactUserDto u = new ContactUserDto();
        u.id = id; u.userRealName = name; u.username = "u" + id; u.pinyinFullName = py; u.mobile = "1380000000" + id;
        u.orgGroupId = group; u.orgGroupName = groupName; u.departmentManager = "false"; u.email = name + "@x.cn";
        return u;
    }

    @Before
    public void seed() throws Exception {
        Context app = RuntimeEnvironment.getApplication();
        // The flags are written before any data or screen, so every screen started in a test reads
        // the same state; userId 1 matches the first seeded user.
        LoginInfo.setValue(app, "contactsFlag", "1");
        LoginInfo.setValue(app, "contactservice", "false");
        LoginInfo.setValue(app, "needUpdateContact", "false");
        LoginInfo.setValue(app, "userId", "1");
        ContactImpl biz = new ContactImpl();
        List<ContactGroupDto> groups = new ArrayList<ContactGroupDto>();
        // Root 10 counts 3 users and has children; sales 11 sits under it with 2 users. This
        // matches the users seeded below: one in 10 and two in 11.
        ContactGroupDto root = new ContactGroupDto(); root.id = 10; root.parentId = 0; root.name = "总部"; root.userCount = 3; root.haveChildren = 1;
        ContactGroupDto sales = new ContactGroupDto(); sales.id = 11; sales.parentId = 10; sales.name = "销售部"; sales.userCount = 2; sales.haveChildren = 0;
        groups.add(root); groups.add(sales);
        biz.insertContactGroup(groups, app);
        List<ContactUserDto> users = new ArrayList<ContactUserDto>();
        users.add(user(1, "张三", "zhangsan", "10", "总部"));
        users.add(user(2, "李四", "lisi", "11", "销售部"));
        users.add(user(3, "王五", "wangwu", "11", "销售部"));
        biz.insertContactUser(users, app);
    }

    /**
     * Opens ContactActivity by its explicit class while keeping the module action, with listType
     * as the mode. The loop sleeps 100 ms and drains the main looper 20 times, about two seconds,
     * so results posted from other threads land before the assertions.
     */
    private FragmentActivity start(int listType) throws Exception {
        Intent i = new Intent("cn.mellerex.modularcontact");
        i.setClassName(RuntimeEnvironment.getApplication(), ContactActivity.class.getName());
        i.putExtra("listType", listType);
        FragmentActivity act = Robolectric.buildActivity(ContactActivity.class, i).setup().get();
        for (int k = 0; k < 20; k++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        return act;
    }

    @Test
    public void deptPick() throws Exception {
        FragmentActivity act = start(4);
        // the root department's children; the user panel is closed
        ListView groups = (ListView) act.findViewById(cn.mellerex.common.library.R.id.xlistview);
        // Only group 11 has parent 10, so the root's child list holds one row.
        assertEquals(1, groups.getAdapter().getCount());
        // The parent of the users list is checked rather than the list itself, because the
        // container is what stays hidden until the header is opened.
        assertEquals(View.GONE, ((View) act.findViewById(cn.mellerex.common.library.R.id.panelContent_list).getParent()).getVisibility());
        // The header total comes from the root group's userCount of 3.
        assertEquals("共3人", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.head_zongrenshu)).getText().toString());
        // opening the header shows the department's users in the panel
        act.findViewById(cn.mellerex.common.library.R.id.head_linerlayout).performClick();
        for (int k = 0; k < 10; k++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        ListView users = (ListView) act.findViewById(cn.mellerex.common.library.R.id.panelContent_list);
        assertTrue(users.isShown());
        // Only the user with id 1 belongs directly to group 10, so the panel holds one row; the
        // two sales users are not listed here.
        assertEquals(1, users.getAdapter().getCount());
        act.findViewById(cn.mellerex.common.library.R.id.contact_department_check_finish_btn).performClick();
        assertTrue(act.isFinishing());
    }

    @Test
    public void searchPickOne() throws Exception {
        // The search screen is built directly with listType 1 and given about a second to load.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), cn.mellerex.common.library.contact.activity.ContactSearchActivity.class);
        i.putExtra("listType", 1);
        Activity act = Robolectric.buildActivity(cn.mellerex.common.library.contact.activity.ContactSearchActivity.class, i).setup().get();
        for (int k = 0; k < 10; k++) { Thread.sleep(100); ShadowLooper.idleMainLooper(); }
        ((TextView) act.findViewById(cn.mellerex.common.library.R.id.contact_search_auto_textview)).setText("li");
        for (int k = 0; k < 10; k++) { Thread.sleep(50); ShadowLooper.idleMainLooper(); }
        ListView lv = (ListView) act.findViewById(cn.mellerex.common.library.R.id.contact_search_xlistview);
        assertEquals("搜索", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tv_search)).getText().toString());
        // Position 1, not 0, is the row expected to hold 李四, so the click lands on that user.
        lv.performItemClick(null, 1, 1);
        ShadowLooper.idleMainLooper();
        assertTrue(act.isFinishing());
        // The picked user returns as a serializable extra on the result intent that the search
        // screen sets before finishing.
        ContactUserDto u = (ContactUserDto) shadowOf(act).getResultIntent().getSerializableExtra("CONTACTUSERDTO");
        assertEquals("李四", u.userRealName);
    }
}
