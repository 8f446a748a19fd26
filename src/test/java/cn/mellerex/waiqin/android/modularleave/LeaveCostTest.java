package cn.mellerex.waiqin.android.modularleave;

import static org.junit.Assert.assertNotNull;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ListView;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import org.robolectric.Robolectric;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

import standin.Store;
import standin.parts.LeaveCostFaces;

/** What the leave, cost, travel and old-screen tests share on top of AppTest. */
public abstract class LeaveCostTest extends AppTest {

    protected LeaveCostFaces faces() {
        return (LeaveCostFaces) server.faces(LeaveCostFaces.class);
    }

    /** Logs in as another user in the same test: what the earlier screens started is dropped first. */
    @Override
    protected Activity login(String mobile) {
        while (shadowOf(app()).getNextStartedActivity() != null) {
            // started by the previous user's screens
        }
        return super.login(mobile);
    }

    /** Answers the screen the activity started last for a result, as that screen would. */
    protected void answer(Activity activity, Intent data) {
        Intent started = shadowOf(activity).getNextStartedActivityForResult().intent;
        shadowOf(activity).receiveResult(started, Activity.RESULT_OK, data);
        idle();
    }

    /** The contact picker's answer: the chosen people. */
    protected static Intent contacts(Store.User... users) {
        List<ContactUserDto> list = new ArrayList<ContactUserDto>();
        for (Store.User u : users) {
            ContactUserDto c = new ContactUserDto();
            c.id = Integer.parseInt(u.id);
            c.userRealName = u.realName;
            list.add(c);
        }
        return new Intent().putExtra("finalContactUserList", (Serializable) list);
    }

    /** Runs the service the app started last (the form upload). */
    @SuppressWarnings("unchecked")
    protected void runService() throws Exception {
        Intent intent = shadowOf(app()).getNextStartedService();
        assertNotNull("no service started", intent);
        Class<? extends Service> type = (Class<? extends Service>) Class.forName(intent.getComponent().getClassName());
        Robolectric.buildService(type, intent).create().startCommand(0, 1);
    }

    /** Taps the list row showing text and opens what it starts. */
    protected Activity openRow(Activity records, String text) {
        for (ListView l : lists(records.getWindow().getDecorView(), new ArrayList<ListView>())) {
            for (int i = 0; i < l.getChildCount(); i++) {
                if (texts(l.getChildAt(i)).contains(text)) {
                    l.performItemClick(l.getChildAt(i), l.getFirstVisiblePosition() + i, 0);
                    idle();
                    return follow(records);
                }
            }
        }
        throw new AssertionError("no row " + text + " in " + visibleTexts(records));
    }

    /** Waits until the screen shows text. */
    protected void waitShown(Activity a, String text) {
        try {
            waitFor(text, () -> visible(a, text));
        } catch (AssertionError e) {
            throw new AssertionError(e.getMessage() + " in " + screenTexts(a), e);
        }
    }

    /** Whether the screen shows text, the rows of its lists below the fold included. */
    protected static boolean visible(Activity a, String text) {
        return screenTexts(a).contains(text);
    }

    protected static List<String> screenTexts(Activity a) {
        List<String> out = visibleTexts(a);
        for (ListView l : lists(a.getWindow().getDecorView(), new ArrayList<ListView>())) {
            for (int i = 0; l.getAdapter() != null && i < l.getAdapter().getCount(); i++) {
                if (l.getAdapter().getItemViewType(i) >= 0) {
                    out.addAll(texts(l.getAdapter().getView(i, null, l)));
                }
            }
        }
        return out;
    }

    private static List<ListView> lists(View v, List<ListView> out) {
        if (v.isShown() && v instanceof ListView) {
            out.add((ListView) v);
        }
        if (v.isShown() && v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                lists(((ViewGroup) v).getChildAt(i), out);
            }
        }
        return out;
    }

    private static List<String> texts(View v) {
        List<String> out = new ArrayList<String>();
        if (v.getVisibility() != View.VISIBLE) {
            return out;
        }
        if (v instanceof android.widget.TextView) {
            out.add(((android.widget.TextView) v).getText().toString().trim());
        }
        if (v instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) v).getChildCount(); i++) {
                out.addAll(texts(((ViewGroup) v).getChildAt(i)));
            }
        }
        return out;
    }
}
