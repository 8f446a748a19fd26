/*
 * Robolectric tests of the notice module, moving between users by logging in as different mobiles
 * and checking both the screens and the server's notice records. Notices are either written
 * through the add form or seeded straight into the server's notice list with seed, and the
 * server's recipients, readBy and storedBy sets, holding user ids as strings, record who was sent,
 * who read and who kept each one. Seeding must happen before the list screens load, and
 * forgetStartedScreens is called between users so that follow reaches the screens opened next.
 */
package cn.mellerex.waiqin.android.modularnotice;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.view.View;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.AppTest;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.waiqin.android.modularnotice.activity.NoticeDetailActivity;
import cn.mellerex.waiqin.android.modularnotice.activity.NoticePersonActivity;

import org.junit.Test;
import org.robolectric.shadows.ShadowActivity;

import java.util.ArrayList;
import java.util.concurrent.Callable;

import standin.Store;
import standin.parts.NoticeTaskFaces;

public class NoticeTest extends AppTest {

    /**
     * The notice part of the test server, whose notices list the screens read.
     */
    private NoticeTaskFaces faces() {
        return server.faces(NoticeTaskFaces.class);
    }

    /**
     * Adds a notice sent by from to each id in to; its content is the title plus 的内容, the text the
     * detail tests wait for, dated now.
     */
    private NoticeTaskFaces.Notice seed(String title, String from, String... to) {
        NoticeTaskFaces.Notice n = new NoticeTaskFaces.Notice(store().nextId(), from);
        n.title = title;
        n.content = title + "的内容";
        n.createDate = Store.now();
        for (String id : to) {
            n.recipients.add(id);
        }
        faces().notices.add(n);
        return n;
    }

    @Test
    public void sentNoticeReachesItsReaderAndIsMarkedReadOnceOpened() {
        login(Store.MANAGER_MOBILE);
        final Activity sent = openModule("cn.mellerex.modularbulletin.sent");
        // 新建 is tapped each poll until a screen starts, since it works only after the sent list
        // has loaded.
        waitFor("the sent list loaded, so 新建 is taken", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                click(sent, R.id.common_title_right_imageview);
                return shadowOf(sent).peekNextStartedActivity() != null;
            }
        });
        Activity add = follow(sent);
        type(add, R.id.et_notice_biaoti, "端午放假通知");
        type(add, R.id.et_notice_neirong, "六月十日放假一天");
        click(add, R.id.tv_sendee);
        // The picker's intent is kept so its result can be delivered below without running the
        // picker.
        Intent picker = shadowOf(add).getNextStartedActivityForResult().intent;
        // User 102, 李娜, is the only chosen recipient; the group lists are passed empty, as the
        // form reads all three extras.
        ContactUserDto lina = new ContactUserDto();
        lina.id = 102;
        lina.userRealName = "李娜";
        ArrayList<ContactUserDto> chosen = new ArrayList<ContactUserDto>();
        chosen.add(lina);
        shadowOf(add).receiveResult(picker, Activity.RESULT_OK, new Intent().putExtra("finalContactUserList", chosen)
                .putExtra("finalContactGroupList", new ArrayList<Object>())
                .putExtra("finalContactCustomGroupList", new ArrayList<Object>()));
        click(add, R.id.btn_commit);
        // The notice form is sent through the upload service, which must be run for the save to
        // happen.
        runService(CopyOfFormHttpUploadService.class);
        final Activity adding = add;
        waitFor("the notice saved", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return adding.isFinishing();
            }
        });
        // The new notice is the last one in the server's list.
        NoticeTaskFaces.Notice n = faces().notices.get(faces().notices.size() - 1);
        assertEquals("端午放假通知", n.title);
        assertEquals("[102]", n.recipients.toString());

        // Drops screens started under the previous user so follow reaches the screens opened next.
        forgetStartedScreens();
        login(Store.SALES_MOBILE);
        Activity notices = openModule("cn.mellerex.modularbulletin");
        waitFor("the notice in the list", shows(notices, "端午放假通知"));
        tapRow(notices, "端午放假通知");
        Activity detail = follow(notices);
        waitFor("the detail", shows(detail, "六月十日放假一天"));
        // Opening the detail as the second user adds 102 to the notice's readers.
        assertTrue(n.readBy.contains("102"));

        forgetStartedScreens();
        login(Store.MANAGER_MOBILE);
        Activity again = openModule("cn.mellerex.modularbulletin.sent");
        // 已阅：1/1 means one recipient and one reader.
        waitFor("the sent notice's row read by its reader", shows(again, "已阅：1/1 >"));
    }

    @Test
    public void publisherSeesWhoReadAndWhoDidNot() {
        // Sent by 101 to 102 and 103, with 103 already a reader, so one of two has read.
        NoticeTaskFaces.Notice n = seed("季度会议", "101", "102", "103");
        n.readBy.add("103");
        login(Store.MANAGER_MOBILE);
        // The detail is started directly from the notice id and isRead "1", without passing
        // through a list.
        Intent intent = new Intent(app(), NoticeDetailActivity.class).putExtra("noticeId", n.id).putExtra("isRead", "1");
        Activity detail = start(NoticeDetailActivity.class, intent);
        waitFor("the read count", shows(detail, "已阅：1/2 >"));
        // The count row opens the readers screen, which is awaited by polling for a started
        // screen.
        click(detail, R.id.tv_noticeperson);
        final Activity d = detail;
        waitFor("the readers screen", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return shadowOf(d).peekNextStartedActivity() != null;
            }
        });
        Activity readers = follow(detail);
        // Both recipients' names are listed, the one who read and the one who did not.
        assertTrue(visibleTexts(readers).toString(), visibleTexts(readers).contains("王强"));
        assertTrue(visibleTexts(readers).toString(), visibleTexts(readers).contains("李娜"));
    }

    @Test
    public void keptNoticeShowsUnderItsTab() {
        // Two notices to 105; the second is already read by 105 but never kept, so it must stay
        // out of 收藏公告.
        NoticeTaskFaces.Notice n = seed("冬季防火须知", "101", "105");
        seed("冬季用电须知", "101", "105").readBy.add("105");
        login(Store.TECH_MOBILE);
        Activity notices = openModule("cn.mellerex.modularbulletin");
        waitFor("the notices", shows(notices, "冬季防火须知"));
        tapRow(notices, "冬季防火须知");
        ShadowActivity.IntentForResult asked = shadowOf(notices).getNextStartedActivityForResult();
        // Launched from the captured request so the list can later be answered with the detail's
        // result.
        ImageTitleActivity detail = (ImageTitleActivity) launch(asked.intent);
        waitFor("the detail", shows(detail, "冬季防火须知的内容"));
        click(detail, R.id.iv_shoucang);
        // The kept toast ends with a full stop, which the comparison needs.
        waitFor("the notice kept", () -> "收藏成功.".equals(toast()));
        assertTrue(n.storedBy.contains("105"));
        touchBack(detail);
        // Answering the list lets it refresh before switching to the 收藏公告 tab.
        answer(notices, asked, detail);
        clickText(notices, "收藏公告");
        // The search is limited to the current tab's page, since other tabs' lists are on screen
        // too.
        View page = ((TopTitleScrollActivity) notices).getCurrentFragment().getView();
        waitFor("the kept notice under 收藏公告", () -> find(page, "冬季防火须知", false) != null);
        assertNull(find(page, "冬季用电须知", false));
    }

    @Test
    public void readButtonWithNothingTickedReadsEveryUnreadNotice() {
        // Two unread notices for 103; neither row is ticked before the bottom button.
        NoticeTaskFaces.Notice a = seed("安全培训", "101", "103");
        NoticeTaskFaces.Notice b = seed("消防演练", "101", "103");
        login(Store.SALES2_MOBILE);
        Activity notices = openModule("cn.mellerex.modularbulletin");
        // in the current tab's own list, which the button reads (the next tab's list is on screen too)
        View page = ((TopTitleScrollActivity) notices).getCurrentFragment().getView();
        waitFor("the notices", () -> find(page, "消防演练", false) != null);
        // The left title text is tapped before the bottom button; with nothing ticked, both
        // notices must be read.
        click(notices, R.id.common_title_left_textview);
        click(notices, R.id.btn_bottom);
        waitFor("both read", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return a.readBy.contains("103") && b.readBy.contains("103");
            }
        });
    }
    @Test
    public void searchListsOnlyNoticesWithTheWordInTheirTitle() {
        seed("仓库盘点安排", "101", "104");
        seed("年会节目征集", "101", "104");
        login(Store.TECH_MANAGER_MOBILE);
        final Activity notices = openModule("cn.mellerex.modularbulletin");
        waitFor("the list loaded, so the search is taken", shows(notices, "年会节目征集"));
        click(notices, R.id.common_title_right_imageview);
        Activity search = follow(notices);
        type(search, R.id.common_search_edittext, "盘点");
        click(search, R.id.common_search_textview);
        waitFor("the search result", shows(search, "仓库盘点安排"));
        assertFalse(visibleTexts(search).contains("年会节目征集"));
        // The search reaches the server as the title parameter of the notice list request.
        assertEquals("盘点", server.lastCall("/priv/notice/list").param("title"));
        tapRow(search, "仓库盘点安排");
        Activity detail = follow(search);
        waitFor("the detail", shows(detail, "仓库盘点安排的内容"));
    }
}
