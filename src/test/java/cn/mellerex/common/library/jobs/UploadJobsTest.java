/*
 * Tests of the upload services against the test server. They cover form submission through
 * CopyOfFormHttpUploadService and CopyOfFormHttpUploadService2 and the file upload that follows,
 * the upload cache and its resend by FailedFileService, and video uploads. They also cover
 * deleting a sent cost's files from its edit screen and FTP photo upload. setUp registers two form
 * endpoints on the shared router once, logs in, and drops the services queued at login. Each test
 * then starts a service and lets Services.run drive every service it leads to, while a
 * FormResultReceiver appends each result code to codes in arrival order.
 */
package cn.mellerex.common.library.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.Looper;
import android.provider.MediaStore;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.BasePhotoActivity;
import cn.mellerex.common.library.activity.FTPResultReceiver;
import cn.mellerex.common.library.cache.biz.impl.CacheBizImpl;
import cn.mellerex.common.library.db.entity.FileCache;
import cn.mellerex.common.library.ftpupload.FTPItem;
import cn.mellerex.common.library.ftpupload.FTPList;
import cn.mellerex.common.library.ftpupload.FTPParameter;
import cn.mellerex.common.library.ftpupload.FTPService;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService;
import cn.mellerex.common.library.service.CopyOfFormHttpUploadService2;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.service.FormResultReceiver;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.waiqin.android.modularcost.activity.CostActivity;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.service.FailedFileService;

import cn.mellerex.apptest.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowEnvironment;
import org.robolectric.shadows.ShadowStatFs;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;
import java.nio.file.Paths;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.LinkedHashMap;
import java.util.List;
import java.util.Map;

import standin.Call;
import standin.Face;
import standin.Reply;
import standin.Store;
import standin.parts.CommonFaces;
import standin.parts.LeaveCostFaces;

/** Form submission, the Qiniu upload with receipt, the upload cache, FTP photo upload and deleting a sent record's files, against the stand-in. */
public class UploadJobsTest extends AppTest {

	/** A module's form as the modules send it: photoNum photos follow, each photo group on its own record. */
	static final String FORM = "/priv/libjobs/saveForm";
	/**
	 * Endpoint for a form whose photos come in typed groups; its reply lists one photo group per
	 * entry of photoTypes.
	 */
	static final String GROUP_FORM = "/priv/libjobs/saveGroups";

	Application app;
	/**
	 * Result codes delivered to receiver(), in arrival order; each test instance gets a fresh
	 * list.
	 */
	final List<Integer> codes = new ArrayList<Integer>();

	@Before
	public void setUp() throws Exception {
		// The class lock and the knowsPath check make the handlers be added only once, because the
		// router lives on across tests.
		synchronized (UploadJobsTest.class) {
			if (!server.router().knowsPath(FORM)) {
				server.router().json(FORM, new Face() {
					@Override
					public Reply handle(Call call) {
						// With photoNum 0 only a new record id comes back. Otherwise
						// CommonFaces.formFiles builds the reply for a new id and that many
						// photos.
						int photos = call.intParam("photoNum", 0);
						if (photos == 0) {
							return Reply.ok(standin.Json.obj("id", call.store().nextId()));
						}
						return Reply.ok(CommonFaces.formFiles(call, call.store().nextId(), photos, new ArrayList<String>()));
					}
				});
				server.router().json(GROUP_FORM, new Face() {
					@Override
					public Reply handle(Call call) {
						com.google.gson.JsonArray groups = new com.google.gson.JsonArray();
						// Each comma-separated type becomes one group sized by its own
						// photoNum<type> field, defaulting to 0. For example, photoTypes -1,-2
						// with photoNum-1 1 and photoNum-2 2 gives a group of one and a group of
						// two.
						for (String type : call.need("photoTypes").split(",")) {
							groups.add(CommonFaces.formPhotoGroup(call, call.store().nextId(), type, call.intParam("photoNum" + type, 0)));
						}
						return Reply.ok(standin.Json.obj("id", call.store().nextId(), "firePhotoList", groups));
					}
				});
			}
		}
		app = RuntimeEnvironment.getApplication();
		login(Store.SALES_MOBILE);
		// the workbench's own start-up services (FailedFileService would send the cached groups too)
		while (shadowOf(app).getNextStartedService() != null) {
		}
	}

	/**
	 * Writes a 20×20 JPEG of a single colour into the cache dir and returns its path; different
	 * colours give different bytes, so uploaded files can be matched to their sources.
	 */
	static String photo(String name, int color) throws Exception {
		File f = new File(RuntimeEnvironment.getApplication().getCacheDir(), name);
		Bitmap b = Bitmap.createBitmap(20, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(color);
		FileOutputStream out = new FileOutputStream(f);
		b.compress(Bitmap.CompressFormat.JPEG, 90, out);
		out.close();
		return f.getPath();
	}

	FormResultReceiver receiver() {
		// The handler is bound to the main looper, so codes arrive only when that looper is idled,
		// which Services.run does.
		FormResultReceiver receiver = new FormResultReceiver(new Handler(Looper.getMainLooper()));
		receiver.setReceiver(new FormResultReceiver.Receiver() {
			@Override
			public void onReceiveResult(int resultCode, Bundle resultData) {
				codes.add(resultCode);
			}
		});
		return receiver;
	}

	/**
	 * photoNum is the number of photos passed, so form() with none yields photoNum 0 and the reply
	 * without files. resourcesId 60 and codeTable, which is FORM without its leading slash, route
	 * the send.
	 */
	FileItemList form(String... photos) {
		FileItemList parcel = new FileItemList();
		Map<String, Object> form = new HashMap<String, Object>();
		form.put("title", "外出");
		form.put("photoNum", String.valueOf(photos.length));
		parcel.setFormdata(form);
		parcel.setFileLists(new ArrayList<String>(Arrays.asList(photos)));
		parcel.setResourcesId("60");
		parcel.setModular("新建请假");
		parcel.setCodeTable(FORM.substring(1));
		return parcel;
	}

	/**
	 * With flag 1, codeTable is posted to FORM as a path. formOfTheOldApiGoesAsAnAction removes
	 * the flag to take the other route.
	 */
	Intent submit(FileItemList parcel) {
		Intent i = new Intent(app, CopyOfFormHttpUploadService.class);
		i.putExtra("parcel", parcel);
		i.putExtra("receiver", receiver());
		i.putExtra("flag", "1");
		return i;
	}

	/** The record the stand-in gave the last form, from its receipt. */
	Store.Receipt lastReceipt() {
		// The newest receipt; the call throws if none exists.
		List<Store.Receipt> all = server.store().receipts();
		return all.get(all.size() - 1);
	}

	@Test
	public void formWithTwoPhotosEndsWithBothFilesHeldAndTheReceiptRecorded() throws Exception {
		int receipts = server.store().receipts().size();
		String a = photo("a.jpg", 0xffff0000);
		String b = photo("b.jpg", 0xff00ff00);
		app.startService(submit(form(a, b)));
		// Services.run returns true once every started service has stopped and nothing new is
		// queued, within 20 s.
		assertTrue(new Services().run(20000));

		// Exactly these two codes, in this order; an extra or missing callback fails the test.
		assertEquals(Arrays.asList(2007, 20004), codes);
		assertEquals(receipts + 1, server.store().receipts().size());
		Store.Receipt r = lastReceipt();
		assertEquals("60", r.resourcesId);
		List<Store.StoredFile> files = server.store().filesOf("60", r.recordId);
		assertEquals(2, files.size());
		// each under the name the form gave it: its names follow its photos, numbered up (the receipt lists them in no order)
		files.sort(Comparator.comparing((Store.StoredFile f) -> f.key.length()).thenComparing(f -> f.key));
		assertArrayEquals(Files.readAllBytes(Paths.get(a)), files.get(0).data);
		assertArrayEquals(Files.readAllBytes(Paths.get(b)), files.get(1).data);
		// sent: the cache of the form is gone
		assertNull(new CacheBizImpl().getFormCacheByCacheId(r.recordId, app));
	}

	@Test
	public void formOfTheOldApiGoesAsAnAction() throws Exception {
		FileItemList photos = form(photo("p.jpg", 0xff336699));
		// photoTitleId is an extra field the old API must pass through; resourcesId 1 and
		// codeTable 1010300 select that API.
		photos.getFormdata().put("photoTitleId", "13");
		photos.setResourcesId("1");
		photos.setCodeTable("1010300");
		Intent i = submit(photos);
		// Without the flag, the send goes to the call named 1010300, which must carry
		// photoTitleId.
		i.removeExtra("flag");
		app.startService(i);
		assertTrue(new Services().run(20000));
		assertEquals(Arrays.asList(2007, 20004), codes);
		assertEquals("13", server.lastCall("1010300").param("photoTitleId"));
		assertEquals(1, server.store().filesOf("1", lastReceipt().recordId).size());
	}

	@Test
	public void formWithoutFilesIsDoneAndOfflineFormIsRefused() throws Exception {
		app.startService(submit(form()));
		assertTrue(new Services().run(10000));
		assertEquals(Arrays.asList(2007, 20004), codes);

		codes.clear();
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		// A null active network makes the device look offline.
		shadowOf(cm).setActiveNetworkInfo(null);
		// Counts earlier form posts so the next assertions can show that the offline send made
		// none.
		int calls = Collections.frequency(server.calls(), "POST " + FORM);
		app.startService(submit(form(photo("c.jpg", 0xff0000ff))));
		assertTrue(new Services().run(10000));
		// Offline, only 20006 is reported.
		assertEquals(Arrays.asList(20006), codes);
		assertEquals(calls, Collections.frequency(server.calls(), "POST " + FORM));
	}

	@Test
	public void photoGroupsEachGoToTheirOwnRecord() throws Exception {
		FileItemList parcel = form();
		// photoTypes and the photoNum<type> fields shape the GROUP_FORM reply, one photo group per
		// type.
		parcel.getFormdata().put("photoTypes", "-1,-2");
		parcel.getFormdata().put("photoNum-1", "1");
		parcel.getFormdata().put("photoNum-2", "2");
		parcel.setCodeTable(GROUP_FORM.substring(1));
		// Maps each type to its own photo parcel in insertion order; every group goes to codeTable
		// 1010300 under resourcesId 80.
		Map<String, FileItemList> groups = new LinkedHashMap<String, FileItemList>();
		groups.put("-1", form(photo("g1.jpg", 0xff112233)));
		groups.put("-2", form(photo("g2.jpg", 0xff445566), photo("g3.jpg", 0xff778899)));
		for (FileItemList g : groups.values()) {
			g.setCodeTable("1010300");
			g.setResourcesId("80");
		}
		int receipts = server.store().receipts().size();
		Intent i = new Intent(app, CopyOfFormHttpUploadService2.class);
		i.putExtra("parcel", parcel);
		i.putExtra("receiver", receiver());
		i.putExtra("flag", "1");
		// The group map is passed as a Serializable extra.
		i.putExtra("photoGrounp", (java.io.Serializable) groups);
		app.startService(i);
		assertTrue(new Services().run(20000));

		// Only 20004 is reported here, unlike the single-form sends.
		assertEquals(Arrays.asList(20004), codes);
		List<Store.Receipt> all = server.store().receipts();
		// Two new receipts, one per photo group, whose files (1 and 2) add up to 3 under resource
		// 80.
		assertEquals(receipts + 2, all.size());
		int files = 0;
		for (Store.Receipt r : all.subList(receipts, all.size())) {
			files += server.store().filesOf("80", r.recordId).size();
		}
		assertEquals(3, files);
	}

	@Test
	public void failedSendIsCachedAndSentAgain() throws Exception {
		String a = photo("d.jpg", 0xff123456);
		app.startService(submit(form(a)));
		Services services = new Services();
		// the form is saved; the network goes before the upload service starts
		Intent upload = services.runUntil(QiLiuHttpUploadFileService.class, 10000);
		assertNotNull(upload);
		ConnectivityManager cm = (ConnectivityManager) app.getSystemService(Context.CONNECTIVITY_SERVICE);
		android.net.NetworkInfo online = cm.getActiveNetworkInfo();
		shadowOf(cm).setActiveNetworkInfo(null);
		// The held intent is started by hand and run while offline.
		app.startService(upload);
		assertTrue(services.run(10000));

		// The record id comes from the parcel that the form service handed to the upload service.
		FileItemList sent = (FileItemList) upload.getSerializableExtra("parcel");
		String recordId = sent.getRecordId();
		assertNotNull(new CacheBizImpl().getFormCacheByCacheId(recordId, app));
		List<FileCache> cached = new CacheBizImpl().getFileCacheListByCacheId(recordId, app);
		assertEquals(1, cached.size());
		assertEquals(a, cached.get(0).getFileUrl());
		// The cached file keeps its path and is marked neither uploaded nor uploading, which
		// leaves it open for a resend.
		assertTrue(!cached.get(0).isHasUploadFile() && !cached.get(0).isUploading());
		assertEquals(0, receiptsOf(recordId));
		// The last uploadfile broadcast for this record reports formCache as the string false.
		assertEquals("false", lastUploadBroadcast(recordId).getStringExtra("formCache"));

		// back online, the failed-file service sends it again
		shadowOf(cm).setActiveNetworkInfo(online);
		// FailedFileService is started directly, and the same Services instance runs it and the
		// uploads it starts.
		app.startService(new Intent(app, FailedFileService.class));
		assertTrue(services.run(20000));
		// Exactly one receipt for the record: the failed send left none, and the resend added one.
		assertEquals(1, receiptsOf(recordId));
		assertEquals(1, server.store().filesOf("60", recordId).size());
		assertNull(new CacheBizImpl().getFormCacheByCacheId(recordId, app));
		Intent done = lastUploadBroadcast(recordId);
		assertEquals("true", done.getStringExtra("formCache"));
		assertFalse(done.getBooleanExtra("flush", false));
	}

	/** The receipts the stand-in holds for recordId (cached sends of earlier tests may go with it). */
	long receiptsOf(String recordId) {
		// Counts instead of finding, so a duplicate receipt for the same record would show as 2.
		return server.store().receipts().stream().filter(r -> recordId.equals(r.recordId)).count();
	}

	/** What the record screens hear of the send of recordId: its last cn.mellerex.uploadfile broadcast. */
	Intent lastUploadBroadcast(String recordId) {
		// Scans the broadcasts in send order and keeps the last match; null when nothing was sent
		// for recordId.
		Intent last = null;
		for (Intent i : shadowOf(app).getBroadcastIntents()) {
			if ("cn.mellerex.uploadfile".equals(i.getAction()) && recordId.equals(i.getStringExtra("formId"))) {
				last = i;
			}
		}
		return last;
	}

	@Test
	public void videoRecordsUploadWithTheCropToken() throws Exception {
		// resourcesId 52 takes the video route, which must ask the server for a video token.
		FileItemList video = form(photo("v.jpg", 0xff0f0f0f));
		video.setResourcesId("52");
		app.startService(submit(video));
		assertTrue(new Services().run(20000));
		assertNotNull(server.lastCall("/video/getVideoToken"));
		Store.Receipt r = lastReceipt();
		assertEquals("52", r.resourcesId);
		assertEquals(1, server.store().filesOf("52", r.recordId).size());
	}

	/** The owner's cost waiting for approval: its row (the one showing amount), 编辑, then the edit screen the detail opens. */
	CostActivity editCost(String amount) {
		// Opens the cost module, waits for the row showing amount, opens its detail, and taps 编辑
		// once it shows. The cast fails if the edit screen is not a CostActivity.
		Activity list = openModule("cn.mellerex.modularcost");
		waitFor(amount, shows(list, amount));
		tapRow(list, amount);
		Activity detail = follow(list);
		waitFor("编辑", shows(detail, "编辑"));
		clickText(detail, "编辑");
		return (CostActivity) follow(detail);
	}

	/** 提交 (tapped again while the screen still loads its cost types), then the send it starts. */
	void commit(CostActivity edit) {
		// Taps commit, then runs the services, until they settle and the screen finishes; because
		// waitFor retries, a tap ignored while cost types load is simply made again.
		waitFor("the edit sent", () -> {
			click(edit, R.id.btn_commit_fullscreen);
			return new Services().run(20000) && edit.isFinishing();
		});
	}

	@Test
	public void attachmentThenPhotoOfASentCostAreDeletedFromItsEditScreen() throws Exception {
		Store.User me = server.store().userByMobile(Store.SALES_MOBILE);
		// A pending cost from me to the manager with budget 12.5, which the list shows as ￥12.50.
		LeaveCostFaces.Request cost = server.faces(LeaveCostFaces.class).add(LeaveCostFaces.COST, me,
				server.store().userByMobile(Store.MANAGER_MOBILE), "holidayDes", me.realName + "的办公用品", "costTitleId", "4",
				"budget", "12.5", "cause", "打印纸", "planTime", "2025-03-10");
		// A photo and a PDF are stored under the cost's id and both listed on its receipt for
		// resource 82; only the PDF is added to the cost's attachments.
		String photo = "cost/" + cost.id + "/1.jpg", attachment = "cost/" + cost.id + "/2_清单.pdf";
		server.store().putFile(photo, new byte[] {1}, "image/jpeg", me.id);
		server.store().putFile(attachment, new byte[] {2}, "application/pdf", me.id);
		cost.attachments.add(attachment);
		server.store().addReceipt(cost.id, "82", Arrays.asList(photo, attachment), me.id);

		CostActivity edit = editCost("￥12.50");
		waitFor("清单.pdf", shows(edit, "清单.pdf"));
		click(edit, R.id.attachment_item_delete);
		commit(edit);
		// The first commit deletes only the attachment. The second appends the photo, so deleted
		// records the order of deletions.
		assertEquals(Arrays.asList(attachment), cost.deleted);

		edit = editCost("￥12.50");
		// The reopened edit screen no longer shows the deleted attachment.
		assertFalse(shows(edit, "清单.pdf").call());
		click(edit, R.id.published_item_delete);
		commit(edit);
		assertEquals(Arrays.asList(attachment, photo), cost.deleted);
		// The last edit call carries the cost's id.
		assertEquals(cost.id, server.lastCall("/priv/cost/editCost").param("id"));
	}

	/** A screen taking photos and sending them by FTP, as the report and sales screens do. */
	public static class PhotoScreen extends BasePhotoActivity {
		/**
		 * One path per captured photo; send builds one FTP item from each entry.
		 */
		final List<String> photos = new ArrayList<String>();
		final List<Bitmap> thumbnails = new ArrayList<Bitmap>();
		FTPResultReceiver ftpReceiver;
		boolean finished;

		@Override
		public void onCreate(Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			// The receiver posts through a Handler on the creating thread and is pointed at this
			// screen, so FTP results are handled here.
			ftpReceiver = new FTPResultReceiver(new Handler());
			ftpReceiver.setReceiver(this);
		}

		void send(String recordId) {
			FTPList list = new FTPList();
			for (String p : photos) {
				File f = new File(p);
				// Each photo's URL is built from Constant.FTP_URL with the record id, a fixed 15,
				// the file name and the file size in bytes.
				String url = String.format(Constant.FTP_URL, recordId, "15", f.getName(), f.length());
				// Every item goes to the same remote directory, where the test later looks up the
				// file by name.
				list.getArrList().add(new FTPItem("/snapshot/2024-05-15/", p, url));
			}
			Intent itt = new Intent(this, FTPService.class);
			itt.putExtra("parcel", list);
			itt.putExtra("receiver", ftpReceiver);
			itt.putExtra("ftpParameter", new FTPParameter(Constant.FTPIP, Constant.FTPUser, Constant.FTPPassword));
			startService(itt);
			showDialog();
		}

		@Override
		public void uploadFinish() {
			// Set when the upload reports it is done; the test asserts on it.
			finished = true;
		}

		@Override
		public void notifyPhotoCaptured() {
		}

		@Override
		public List<Bitmap> getThumbnailsList() {
			return thumbnails;
		}

		@Override
		public List<String> getPhotoList() {
			return photos;
		}
	}

	@Test
	public void ftpPhotoIsPutAndAnnounced() throws Exception {
		// A media provider, mounted external storage and space statistics are set up before the
		// camera action is called.
		Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		ShadowStatFs.registerStats(Environment.getExternalStorageDirectory(), 100000, 50000, 50000);
		PhotoScreen screen = Robolectric.buildActivity(PhotoScreen.class).setup().get();
		File temp = new File(app.getCacheDir(), "camera");
		File sendDir = new File(app.getCacheDir(), "send");
		sendDir.mkdirs();
		// doCameraAction must return null; answerCamera then supplies the shot, which adds one
		// photo path.
		assertNull(screen.doCameraAction(temp.getPath(), "shot.jpg", sendDir.getPath() + "/"));
		answerCamera(screen);
		assertEquals(1, screen.photos.size());

		// After the services and the looper settle, uploadFinish must have run and the success
		// toast shown. The file must sit in the FTP directory with the local size, and the last
		// FTP notice must name record 77.
		screen.send("77");
		assertTrue(new Services().run(20000));
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(screen.finished);
		assertEquals("文件上传成功！", ShadowToast.getTextOfLatestToast());
		File put = server.store().ftpFile("/snapshot/2024-05-15/" + new File(screen.photos.get(0)).getName());
		assertNotNull(put);
		assertEquals(new File(screen.photos.get(0)).length(), put.length());
		List<CommonFaces.FtpNotice> notices = server.faces(CommonFaces.class).ftpNotices();
		assertEquals("77", notices.get(notices.size() - 1).recordId);
	}
}
