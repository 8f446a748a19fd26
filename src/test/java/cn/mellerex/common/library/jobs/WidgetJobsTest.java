package cn.mellerex.common.library.jobs;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.hardware.Camera;
import android.location.Location;
import android.media.CamcorderProfile;
import android.media.MediaRecorder;
import android.location.LocationManager;
import android.os.Looper;
import android.view.SurfaceHolder;
import android.view.SurfaceView;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.dto.AttachmentInfo;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.AttachDownloadControl;
import cn.mellerex.common.library.widget.LocationControl;
import cn.mellerex.common.library.widget.videoview.PublicVideoView;
import cn.mellerex.common.library.widget.videoview.ShootVideoActivity;

import cn.mellerex.apptest.AppTest;

import org.junit.Before;
import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ActivityController;
import org.robolectric.shadows.ShadowCamcorderProfile;
import org.robolectric.shadows.ShadowCamera;
import org.robolectric.shadows.ShadowToast;

import java.io.File;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.util.Arrays;
import java.util.List;
import java.util.Set;

import standin.Store;

/** The location widget, video recording, attachment download and photo/attachment deletion. */
public class WidgetJobsTest extends AppTest {

	/**
	 * Robolectric's application, used for system services and login settings.
	 */
	Application app;
	/**
	 * Store record of the logged-in sales user; its mobile is what the reports, file names and
	 * recorder results are checked against.
	 */
	Store.User me;

	@Before
	public void setUp() throws Exception {
		app = RuntimeEnvironment.getApplication();
		// Logs in before the lookup, so me describes the same user the widgets act as.
		login(Store.SALES_MOBILE);
		me = store().userByMobile(Store.SALES_MOBILE);
	}

	/**
	 * Each round sleeps 50 ms so worker threads can post their results, then runs everything
	 * queued on the paused main looper; settle(3) waits about 150 ms.
	 */
	static void settle(int rounds) throws InterruptedException {
		for (int k = 0; k < rounds; k++) {
			Thread.sleep(50);
			shadowOf(Looper.getMainLooper()).idle();
		}
	}

	@Test
	public void locationShowsTheServersAddressAndIsReported() throws Exception {
		LoginInfo.setValue(app, "useBaiduOrMapbarAddr", "2");
		Store.Place office = server.store().places().get(0);
		Location fix = new Location(LocationManager.GPS_PROVIDER);
		fix.setLongitude(office.longitude);
		fix.setLatitude(office.latitude);
		fix.setTime(System.currentTimeMillis());
		// Plants the fix as the last known GPS location, so the control gets these coordinates
		// without a live provider.
		shadowOf((LocationManager) app.getSystemService(Context.LOCATION_SERVICE)).setLastKnownLocation(LocationManager.GPS_PROVIDER, fix);
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		LocationControl control = new LocationControl(screen,
				Robolectric.buildAttributeSet().addAttribute(R.attr.text, "1").build());
		screen.setContentView(control);
		// Counting the reports before starting makes index reports point at the one this run
		// sends.
		int reports = server.store().gpsReports().size();

		// Passes only the host part of the server address, the text before the colon, and gives
		// the port separately.
		control.startLocation("auto", true, me.mobile, server.address().split(":")[0], server.port());
		TextView address = (TextView) control.findViewById(R.id.tvLocation);
		settle(1);
		// Polls up to 60 more rounds, about 3 s, while the text still shows the placeholder; if it
		// never changes, the next assert fails with the placeholder text.
		for (int k = 0; k < 60 && address.getText().toString().equals("定位中..."); k++) {
			settle(1);
		}
		assertEquals(office.address, address.getText().toString());
		// A 0.0002-degree tolerance accepts small differences in the coordinates the control
		// returns.
		assertEquals(office.longitude, control.getLongitude(), 0.0002);
		assertEquals(office.latitude, control.getLatitude(), 0.0002);
		// Waits up to 40 rounds, about 2 s, for the report count to grow; if none arrives,
		// get(reports) below throws.
		for (int k = 0; k < 40 && server.store().gpsReports().size() == reports; k++) {
			settle(1);
		}
		Store.GpsReport report = server.store().gpsReports().get(reports);
		// The raw report is the failure message, so a malformed report is shown in full.
		assertTrue(report.raw, report.wellFormed);
		assertEquals(me.mobile, report.mobile);
		assertEquals(office.longitude, report.longitude, 0.0002);
	}

	/** A record screen with the video widget, as the video module lays it out. */
	public static class VideoScreen extends Activity {
		/**
		 * Kept so a test can reach the widget after setup.
		 */
		PublicVideoView video;

		@Override
		protected void onCreate(android.os.Bundle savedInstanceState) {
			super.onCreate(savedInstanceState);
			video = new PublicVideoView(this);
			video.setSystemVideoRecord(9);
			// Max duration of 10000 ms, which the test expects to find as the customHowLong extra
			// of the recorder intent.
			video.setVideoMaxDuration(10000);
			LinearLayout layout = new LinearLayout(this);
			layout.addView(video);
			setContentView(layout);
		}
	}

	@Test
	public void recordedVideoComesBackAsAFile() throws Exception {
		// the phone: a back camera recording 720p
		Camera.CameraInfo back = new Camera.CameraInfo();
		back.facing = Camera.CameraInfo.CAMERA_FACING_BACK;
		// Registers camera id 0 as back-facing, and the next line gives it a 720p MPEG-4/H.264
		// profile, so the recorder has a camera and a profile to open.
		ShadowCamera.addCameraInfo(0, back);
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_720P, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_720P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				4000000, 30, 1280, 720, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		VideoScreen screen = Robolectric.buildActivity(VideoScreen.class).setup().get();
		screen.findViewById(R.id.iv_video).performClick();
		// Tapping the video widget starts the recorder for a result; that same intent is replayed
		// to build the recorder.
		Intent shoot = shadowOf(screen).getNextStartedActivityForResult().intent;
		assertEquals(ShootVideoActivity.class.getName(), shoot.getComponent().getClassName());
		assertEquals(10000, shoot.getIntExtra("customHowLong", 0));

		ShootVideoActivity recorder = Robolectric.buildActivity(ShootVideoActivity.class, shoot).setup().get();
		SurfaceView surface = (SurfaceView) recorder.findViewById(R.id.sView);
		// Feeds each registered callback a created surface and then a change to 1280x720, the
		// order a real display uses.
		for (SurfaceHolder.Callback c : shadowOf(surface).getFakeSurfaceHolder().getCallbacks()) {
			c.surfaceCreated(surface.getHolder());
			c.surfaceChanged(surface.getHolder(), 0, 1280, 720);
		}
		View record = recorder.findViewById(R.id.record);
		record.performClick();
		// The first tap starts recording; after about 150 ms the button is selected while
		// recording runs.
		settle(3);
		assertTrue(record.isSelected());
		// The second tap stops recording, which makes the confirm button visible.
		record.performClick();
		settle(1);
		assertEquals(View.VISIBLE, recorder.findViewById(R.id.sure).getVisibility());
		recorder.findViewById(R.id.sure).performClick();
		assertTrue(recorder.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(recorder).getResultCode());
		// The result URI's path is the recorded file, expected in the TAKE_VIDEO directory and
		// named with the user's mobile and an underscore.
		File file = new File(shadowOf(recorder).getResultIntent().getData().getPath());
		assertTrue(file.exists());
		assertEquals(new File(WorkAssistConstant.TAKE_VIDEO).getAbsolutePath(), file.getParentFile().getAbsolutePath());
		assertTrue(file.getName().startsWith(me.mobile + "_"));
	}

	/** The user leaves the recorder and comes back: its surface is made anew, and a tap still records. */
	@Test
	public void recorderLeftAndReopenedStillRecords() throws Exception {
		// Camera id 0 with default CameraInfo fields, paired with a 640x480 profile.
		ShadowCamera.addCameraInfo(0, new Camera.CameraInfo());
		ShadowCamcorderProfile.addProfile(0, CamcorderProfile.QUALITY_480P, ShadowCamcorderProfile.createProfile(
				30, CamcorderProfile.QUALITY_480P, MediaRecorder.OutputFormat.MPEG_4, MediaRecorder.VideoEncoder.H264,
				2000000, 30, 640, 480, MediaRecorder.AudioEncoder.AAC, 96000, 44100, 1));
		ActivityController<ShootVideoActivity> shooting = Robolectric.buildActivity(ShootVideoActivity.class,
				new Intent(app, ShootVideoActivity.class).putExtra("customHowLong", 10000)).setup();
		SurfaceView surface = (SurfaceView) shooting.get().findViewById(R.id.sView);
		// The callback set is read once and reused, so the same callbacks see the destroy and the
		// re-creation.
		Set<SurfaceHolder.Callback> callbacks = shadowOf(surface).getFakeSurfaceHolder().getCallbacks();
		for (SurfaceHolder.Callback c : callbacks) {
			c.surfaceCreated(surface.getHolder());
			c.surfaceChanged(surface.getHolder(), 0, 640, 480);
		}
		// Pausing and stopping before destroying the surface follows the order Android uses when
		// the user leaves.
		shooting.pause().stop();
		for (SurfaceHolder.Callback c : callbacks) {
			c.surfaceDestroyed(surface.getHolder());
		}
		// Brings the activity back through restart, start and resume before the surface is created
		// again at the same size.
		shooting.restart().start().resume();
		for (SurfaceHolder.Callback c : callbacks) {
			c.surfaceCreated(surface.getHolder());
			c.surfaceChanged(surface.getHolder(), 0, 640, 480);
		}
		View record = shooting.get().findViewById(R.id.record);
		record.performClick();
		settle(3);
		assertTrue(record.isSelected());
	}

	@Test
	public void attachmentIsDownloadedThenOpened() throws Exception {
		byte[] data = "报价单 2024".getBytes(StandardCharsets.UTF_8);
		// The server path holds a space and non-ASCII characters, so the download must carry them
		// through the URL from fileUrl.
		server.store().putFile("notice/报价 单.pdf", data, "application/pdf", null);
		AttachmentInfo info = new AttachmentInfo();
		// The title, not the server name, becomes the local file name, as the target built from it
		// below shows.
		info.setTitle("报价.pdf");
		info.setFileName(server.store().fileUrl("notice/报价 单.pdf"));
		Activity screen = Robolectric.buildActivity(Activity.class).setup().get();
		AttachDownloadControl control = new AttachDownloadControl(screen, Robolectric.buildAttributeSet().build());
		screen.setContentView(control);
		control.setAttachmentViewShow(true);
		control.setFileData(Arrays.asList(info));
		// The header counts the attachments passed in, here one.
		assertEquals("附件:共1个", ((TextView) control.findViewById(R.id.tv_attachment)).getText().toString());

		LinearLayout rows = (LinearLayout) control.findViewById(R.id.ly_attachment);
		View row = rows.getChildAt(0);
		File target = new File(WorkAssistConstant.AttachmentDown, "报价.pdf");
		// Deleting any earlier copy makes the first tap download instead of open.
		target.delete();
		row.performClick();
		// The row stays unclickable while its download runs, and clickable again once it ends.
		assertFalse(row.isClickable());
		assertTrue(new Services().run(10000));
		settle(2);
		assertTrue(row.isClickable());
		assertArrayEquals(data, Files.readAllBytes(target.toPath()));
		// The completion toast uses a custom view whose tv_hint carries the message.
		TextView toast = (TextView) ShadowToast.getLatestToast().getView().findViewById(R.id.tv_hint);
		assertEquals("附件报价.pdf下载完毕", toast.getText().toString());

		// With the file now present, the same tap opens it through an ACTION_VIEW intent on the
		// local path.
		row.performClick();
		Intent open = shadowOf(screen).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, open.getAction());
		assertEquals(target.getAbsolutePath(), open.getData().getPath());
	}
}
