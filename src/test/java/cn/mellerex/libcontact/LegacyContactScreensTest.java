package cn.mellerex.libcontact;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.waiqin.android.workassistcommon.dao.ContactDao;
import cn.mellerex.waiqin.android.workassistcommon.dao.GroupDao;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;
import cn.mellerex.waiqin.android.workassistcommon.dto.Group;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowLooper;

import java.util.ArrayList;
import java.util.List;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The old contact picker (contact.db) tabs; Robolectric shadows TabActivity, so each tab is started on its own. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LegacyContactScreensTest {

    static <T extends View> List<T> find(View v, Class<T> c, List<T> out) {
        if (c.isInstance(v)) out.add(c.cast(v));
        if (v instanceof ViewGroup) for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) find(((ViewGroup) v).getChildAt(i), c, out);
        return out;
    }

    @Test
    public void pickFromAllTab() {
        Context app = RuntimeEnvironment.getApplication();
        ContactDao cd = new ContactDao(app);
        Contact a = new Contact(); a.userName = "张三"; a.mobileTel = "13800000001"; a.groupID = "2"; a.userID = "101"; a.pinyin = "zhangsan";
        Contact b = new Contact(); b.userName = "李四"; b.mobileTel = "13800000002"; b.groupID = "2"; b.userID = "102"; b.pinyin = "lisi";
        cd.insert(a, "3"); cd.insert(b, "3");
        GroupDao gd = new GroupDao(app);
        Group root = new Group(); root.groupName = "总部"; root.groupID = "1"; root.groupParent = "-1";
        Group sub = new Group(); sub.groupName = "销售部"; sub.groupID = "2"; sub.groupParent = "1";
        gd.insert(root, "3"); gd.insert(sub, "3");

        Intent i = new Intent(app, MainTabActivity.class);
        i.putExtra("ListType", 2);
        i.putExtra("rightConfig", "3");
        MainTabActivity tab = Robolectric.buildActivity(MainTabActivity.class, i).setup().get();

        Intent ti = new Intent(app, ContactAllActivity.class);
        ti.putExtra("ListType", 2);
        Activity all = Robolectric.buildActivity(ContactAllActivity.class, ti).setup().get();
        ShadowLooper.idleMainLooper();
        ListView lv = find(all.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(2, lv.getAdapter().getCount());
        lv.measure(View.MeasureSpec.makeMeasureSpec(480, View.MeasureSpec.EXACTLY), View.MeasureSpec.makeMeasureSpec(800, View.MeasureSpec.EXACTLY));
        lv.layout(0, 0, 480, 800);
        List<CheckBox> boxes = find(lv, CheckBox.class, new ArrayList<CheckBox>());
        assertEquals(View.VISIBLE, boxes.get(0).getVisibility());
        boxes.get(0).performClick();
        ShadowLooper.idleMainLooper();

        Intent di = new Intent(app, ContactDeptActivity.class);
        di.putExtra("ListType", 2);
        Activity dept = Robolectric.buildActivity(ContactDeptActivity.class, di).setup().get();
        ShadowLooper.idleMainLooper();
        List<ListView> dl = find(dept.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>());
        assertEquals(2, dl.size());
        assertEquals(1, dl.get(0).getAdapter().getCount());
        assertEquals(2, dl.get(1).getAdapter().getCount());

        Intent si = new Intent(app, ContactSelectedActivity.class);
        si.putExtra("ListType", 2);
        Activity sel = Robolectric.buildActivity(ContactSelectedActivity.class, si).setup().get();
        ShadowLooper.idleMainLooper();
        ListView slv = find(sel.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        assertEquals(1, slv.getAdapter().getCount());

        sel.findViewById(cn.mellerex.appworkassist.R.id.ivOK).performClick();
        ShadowLooper.idleMainLooper();
        assertTrue(tab.isFinishing());
        Intent result = shadowOf(tab).getResultIntent();
        ArrayList<Contact> picked = result.getParcelableArrayListExtra("SelectedContactList");
        assertEquals(1, picked.size());
        assertEquals("101", picked.get(0).userID);
    }

    @Test
    public void libraryDetailFromDto() {
        ContactUserDto dto = new ContactUserDto();
        dto.id = 7; dto.userRealName = "王五"; dto.mobile = "13900000000"; dto.email = "w@x.cn"; dto.orgGroupName = "研发部";
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
        i.putExtra("contactUserDto", dto);
        Activity act = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
        assertEquals("王五", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvName)).getText().toString());
        assertEquals("13900000000", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvMobile)).getText().toString());
        assertEquals("研发部", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvDept)).getText().toString());
        assertEquals("7", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvNo)).getText().toString());
        act.findViewById(cn.mellerex.common.library.R.id.ivCallMobile).performClick();
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals("tel:13900000000", call.getData().toString());
        assertFalse(act.isFinishing());
    }
}
