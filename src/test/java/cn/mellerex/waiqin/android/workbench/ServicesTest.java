/*
 * Robolectric tests for the workbench's background services and two shared helpers, run against
 * the test server and its Store records. Each service test logs in as one of the Store users and
 * throws away the service intents that the login queued. It then runs the service under test
 * itself and checks what the service left: LoginInfo preferences, the local cache, the intents it
 * started next, and the calls or UDP reports the server recorded. Results that arrive later are
 * awaited with waitFor and a Callable condition.
 */
package cn.mellerex.waiqin.android.workbench;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Service;
import android.content.Intent;
import android.widget.EditText;

import cn.mellerex.apptest.AppTest;
import cn.mellerex.appworkassist.R;
import cn.mellerex.appworkassist.trialEntrance.ApplyForTryingActivity;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.db.entity.FormCache;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.FileUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.TimingLocationMsg;
import cn.mellerex.waiqin.android.modularsalesreport.biz.impl.SalesBizImpl;
import cn.mellerex.waiqin.android.workassistcommon.service.ContactService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedFileService;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedLocationService;
import cn.mellerex.waiqin.android.workassistcommon.service.ProductService;
import cn.mellerex.waiqin.android.workassistcommon.utils.BaiduMyLocation;

import org.junit.Test;
import org.robolectric.Robolectric;

import java.io.File;
import java.lang.reflect.Method;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.concurrent.Callable;

import standin.Store;

/** The workbench's background work (workassistcommon services) and the shared helpers. */
public class ServicesTest extends AppTest {

    /**
     * Calls the protected onHandleIntent through reflection, so the work runs on the test thread
     * before idle(). getDeclaredMethod sees only methods that type itself declares, so a service
     * that inherits onHandleIntent without overriding it makes this throw NoSuchMethodException.
     */
    private void runIntentService(Class<? extends Service> type) throws Exception {
        Intent intent = new Intent(app(), type);
        Service service = Robolectric.buildService(type, intent).create().get();
        Method handle = type.getDeclaredMethod("onHandleIntent", Intent.class);
        handle.setAccessible(true);
        handle.invoke(service, intent);
        idle();
    }

    private void afterLogin(String mobile) {
        login(mobile);
        // getNextStartedService pops one queued intent per call and gives null once the queue is
        // empty. The loop therefore discards every service the login started, and later reads of
        // that queue see only intents the test itself causes.
        while (shadowOf(app()).getNextStartedService() != null) {
            // the workbench's own start-up services: each test runs the one it checks
        }
    }

    @Test
    public void contactSyncFillsTheLocalDirectory() throws Exception {
        afterLogin(Store.MANAGER_MOBILE);
        runIntentService(ContactService.class);
        waitFor("the directory", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                // The constant string is on the left, so a preference that is still null keeps the
                // wait going instead of throwing.
                return "false".equals(LoginInfo.getContactService(app()));
            }
        });
        assertEquals("false", LoginInfo.getLoginInfo(app(), "needUpdateContact"));
        assertEquals("王强", new ContactImpl().findContactUser("103", app()).userRealName);
        assertNotNull(LoginInfo.getCurrentContactUser(app()));
    }

    @Test
    public void productSyncFillsTheLocalCatalogue() throws Exception {
        afterLogin(Store.SALES_MOBILE);
        runIntentService(ProductService.class);
        waitFor("the catalogue", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return "false".equals(LoginInfo.getProductService(app()));
            }
        });
        assertEquals("false", LoginInfo.getProductNeedupdate(app()));
        assertTrue(new SalesBizImpl().getProductSortDtos(app(), 0, 0, "contact_find_children_users_by_parents_id").size() > 0);
        assertNotNull(server.lastCall("/priv/product/productList"));
    }

    @Test
    public void failedUploadsAreSentAgainAndStaleFormsDropped() throws Exception {
        afterLogin(Store.SALES_MOBILE);
        CacheBizImpl cache = new CacheBizImpl();
        SimpleDateFormat f = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
        File photo = new File(app().getFilesDir(), "feedback.jpg");
        FileUtils.writeFile(photo, "jpeg", false);
        cache.saveFormCache(form("rec-1", f.format(new Date())), app());
        FileCache file = new FileCache();
        file.setCacheId("rec-1");
        file.setFileId("rec-1-1");
        file.setFileName("feedback.jpg");
        file.setFileUrl(photo.getAbsolutePath());
        file.setTicket("token-1");
        file.setUpdateTime(f.format(new Date()));
        cache.saveFileCache(file, app());
        // 40L * 24 * 3600 * 1000 is 3,456,000,000 ms, forty days. The L keeps the product in long;
        // as an int it would pass 2,147,483,647 and overflow. The test expects this old form to be
        // gone once the service has run.
        cache.saveFormCache(form("rec-old", f.format(new Date(System.currentTimeMillis() - 40L * 24 * 3600 * 1000))), app());

        runIntentService(FailedFileService.class);
        // the forms that earlier classes left cached in the app's database are sent too: find rec-1's
        Intent upload;
        FileItemList parcel;
        // Each pass pops the next started service and skips intents that have no FileItemList
        // under parcel or carry another record id. If the queue runs out first, upload is null and
        // getSerializableExtra throws NullPointerException, failing the test.
        do {
            upload = shadowOf(app()).getNextStartedService();
            parcel = (FileItemList) upload.getSerializableExtra("parcel");
        } while (parcel == null || !"rec-1".equals(parcel.getRecordId()));
        assertEquals(QiLiuHttpUploadFileService.class.getName(), upload.getComponent().getClassName());
        assertEquals(photo.getAbsolutePath(), parcel.getFileLists().get(0));
        assertTrue(LoginInfo.getFormCache(app()).contains("rec-1"));
        assertNull(cache.getFormCacheByCacheId("rec-old", app()));
    }

    /**
     * Builds a cached form marked as uploaded and as having files; only the id and the update time
     * differ between the two forms this test saves.
     */
    private static FormCache form(String id, String time) {
        FormCache form = new FormCache();
        form.setCacheId(id);
        form.setModelId("1");
        form.setModelName("拍照反馈");
        form.setCodeTable("2070100");
        form.setFormData("{\"remark\":\"门店陈列\"}");
        form.setUpdateTime(time);
        form.setHasUploadForm(true);
        form.setHasFiles(true);
        return form;
    }

    @Test
    public void positionsLeftOverAreSentByUdp() throws Exception {
        afterLogin(Store.SALES2_MOBILE);
        String body = "02|" + Store.SALES2_MOBILE + "|113.3245|23.1374|10.0|0|0|1700000000|GPS";
        // The record is the body length as six zero-padded digits, followed by the body; a
        // 57-character body, for example, gets the prefix 000057.
        String record = String.format("%06d", body.length()) + body;
        File left = new File(WorkAssistConstant.NetworkDir + "networkData");
        left.getParentFile().mkdirs();
        FileUtils.writeFile(left, record + "^", false);
        // Counts the reports already received, so that only a new one satisfies the wait below. It
        // is final so that the anonymous Callable can read it.
        final int before = store().gpsReports().size();
        // Unlike the tests above, this service is driven through onStartCommand, with flags 0 and
        // start id 1, not through onHandleIntent.
        Robolectric.buildService(FailedLocationService.class).create().startCommand(0, 1);
        waitFor("the UDP report", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return store().gpsReports().size() > before;
            }
        });
        Store.GpsReport sent = store().gpsReports().get(store().gpsReports().size() - 1);
        assertTrue(sent.wellFormed);
        assertEquals(Store.SALES2_MOBILE, sent.mobile);
        assertEquals(113.3245, sent.longitude, 1e-9);
        waitFor("the file emptied", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                String rest = FileUtils.readFile(new File(WorkAssistConstant.NetworkDir + "networkData"));
                return rest == null || rest.isEmpty();
            }
        });
    }

    @Test
    public void oneShotLocationComesBackAsGps() throws Exception {
        afterLogin(Store.SALES_MOBILE);
        phoneAt(113.3245, 23.1374);
        // A one-element array lets the anonymous callback hand the result out, since a captured
        // local must itself be final.
        final TimingLocationMsg[] got = new TimingLocationMsg[1];
        new BaiduMyLocation().getLocation(app(), new BaiduMyLocation.LocationResult() {
            @Override
            public void gotLocation(TimingLocationMsg location) {
                got[0] = location;
            }
        });
        waitFor("the location", new Callable<Boolean>() {
            @Override
            public Boolean call() {
                return got[0] != null;
            }
        });
        assertEquals(2, got[0].getType());
        // The UDP test asks for 1e-9, but this test asks only for 1e-4 degrees of agreement,
        // because the position passes through coordinate conversion, including the server's
        // BD09LLToWGS84 call checked below.
        assertEquals(113.3245, got[0].getLongitude(), 1e-4);
        assertEquals(23.1374, got[0].getLatitude(), 1e-4);
        assertNotNull(server.lastCall("/LecManager/brewMobile/BD09LLToWGS84"));
    }

    @Test
    public void textLimitKeepsTheFieldAtItsLimit() {
        Activity apply = start(ApplyForTryingActivity.class, new Intent(app(), ApplyForTryingActivity.class));
        EditText phone = (EditText) apply.findViewById(R.id.tv_phone_content);
        // Inserts one character at a time at the cursor, as typing would, so that the field's
        // limit sees each key. Of these 12 characters the twelfth must be refused, which leaves
        // the first 11, and the toast names the limit of 11.
        for (char c : "138000000012".toCharArray()) {
            phone.getText().insert(phone.getSelectionEnd(), String.valueOf(c));
        }
        idle();
        assertEquals("13800000001", phone.getText().toString());
        assertEquals("超出最大字数11字", toast());
    }
}
