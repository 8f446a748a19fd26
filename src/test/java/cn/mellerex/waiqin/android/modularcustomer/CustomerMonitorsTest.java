/*
 * Checks that a department head can add a follower to a customer from its detail. The head opens
 * the customer list, waits for 越秀五金店 among the adapter rows and opens its detail. The contact
 * picker's request is answered with user 103, and the test waits until the server customer's
 * monitors map records 103 as "0" while 102 stays "1". The added entry is removed at the end, so
 * other tests see the customer as before.
 */
package cn.mellerex.waiqin.android.modularcustomer;

import android.app.Activity;
import android.content.Intent;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import org.junit.Test;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.CustomerFaces;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** A department head changes a customer's follow-ups from its detail. */
public class CustomerMonitorsTest extends AppTest {

    @Test
    public void headAddsAFollowUp() throws Exception {
        login(Store.MANAGER_MOBILE);
        headOfDepartment();
        final Activity list = openModule(CustomerFaces.CUSTOMER_ACTION);
        // The first ListView in the window, found by CustomerTest.views' depth-first walk.
        final ListView rows = CustomerTest.views(list.getWindow().getDecorView(), ListView.class, new ArrayList<ListView>()).get(0);
        final int[] at = {-1};
        waitFor("越秀五金店 in the list", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // Starts at 1, skipping adapter position 0. The match index goes into a
                // one-element array because the anonymous Callable cannot assign a local.
                for (int i = 1; rows.getAdapter() != null && i < rows.getAdapter().getCount(); i++) {
                    Object row = rows.getAdapter().getItem(i);
                    if (row instanceof CustomersDto && "越秀五金店".equals(((CustomersDto) row).getCusName())) {
                        at[0] = i;
                    }
                }
                return at[0] > 0;
            }
        });
        // Passes the found index as both position and id to open that customer's detail.
        rows.performItemClick(null, at[0], at[0]);
        final Activity detail = follow(list);
        waitFor("the detail", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return visibleTexts(detail).contains("李娜");
            }
        });
        click(detail, R.id.customer_monitor_rl);
        Intent picker = shadowOf(detail).getNextStartedActivityForResult().intent;
        assertEquals("cn.mellerex.modularcontact", picker.getAction());
        // the contact picker (another part) answers with the chosen people
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        // The picked contact is built from the app's contacts by id 103 through ContactImpl.
        chosen.add(new ContactImpl().findContactUser("103", app()));
        shadowOf(detail).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", chosen));
        idle();
        // The detail must list the new follower right after the picker's result is handled, before
        // the server save is awaited.
        assertTrue(visibleTexts(detail).toString(), visibleTexts(detail).contains("王强"));
        final CustomerFaces.Customer c = customer("越秀五金店");
        waitFor("the follow-ups saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "0".equals(c.monitors.get("103"));
            }
        });
        assertEquals("1", c.monitors.get("102"));
        // 王强's own tests pick all the customers he follows: leave him as he was
        c.monitors.remove("103");
    }

    /**
     * Returns the server customer whose name matches exactly, or fails the test with that name
     * when none does.
     */
    private CustomerFaces.Customer customer(String name) {
        for (CustomerFaces.Customer c : server.faces(CustomerFaces.class).customers) {
            if (name.equals(c.name)) {
                return c;
            }
        }
        throw new AssertionError(name);
    }
}
