/*
 * Checks the shared library's contact detail screen on a plain Application. A ContactUserDto
 * passed in the launching intent must fill the name, mobile, department and number fields. Tapping
 * the call icon must then start a tel: intent for the mobile without finishing the screen.
 */
package cn.mellerex.libcontact;

import android.app.Activity;
import android.content.Intent;
import android.widget.TextView;

import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

/** The contact card of the shared library: a colleague's fields and the call button. */
@RunWith(RobolectricTestRunner.class)
@org.robolectric.annotation.Config(application = android.app.Application.class)
public class LegacyContactScreensTest {

    @Test
    public void libraryDetailFromDto() {
        ContactUserDto dto = new ContactUserDto();
        dto.id = 7; dto.userRealName = "王五"; dto.mobile = "13900000000"; dto.email = "w@x.cn"; dto.orgGroupName = "研发部";
        // The DTO travels in the extra keyed "contactUserDto", and the assertions below depend on
        // the screen reading that key; renaming it on either side leaves every field empty and
        // fails the first assertion.
        Intent i = new Intent(RuntimeEnvironment.getApplication(), ContactDetailActivity.class);
        i.putExtra("contactUserDto", dto);
        Activity act = Robolectric.buildActivity(ContactDetailActivity.class, i).setup().get();
        assertEquals("王五", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvName)).getText().toString());
        assertEquals("13900000000", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvMobile)).getText().toString());
        assertEquals("研发部", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvDept)).getText().toString());
        // The number field shows the DTO's integer id as text, so id 7 reads "7"; the int is
        // compared through getText as a string.
        assertEquals("7", ((TextView) act.findViewById(cn.mellerex.common.library.R.id.tvNo)).getText().toString());
        act.findViewById(cn.mellerex.common.library.R.id.ivCallMobile).performClick();
        // Robolectric records a started activity instead of running it, and getNextStartedActivity
        // takes that intent off the queue; its data must be the tel: URI built from the mobile.
        Intent call = shadowOf(act).getNextStartedActivity();
        assertEquals("tel:13900000000", call.getData().toString());
        // The click only starts the call, so the detail screen must still be open afterwards.
        assertFalse(act.isFinishing());
    }
}
