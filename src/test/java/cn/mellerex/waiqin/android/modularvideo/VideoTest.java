/*
 * Robolectric tests of the video feedback module. One test uploads a recorded video, finds it in
 * the records, downloads it back and plays it. The other resends a video whose upload was not
 * receipted from the records list. fillVideo fills the form up to the commit and writes the
 * recorded bytes to a real file, so the upload carries known data. The tests then run the started
 * services and compare the server's feedback fields and stored file bytes with what was recorded.
 */
package cn.mellerex.waiqin.android.modularvideo;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.Dialog;
import android.content.Intent;
import android.net.Uri;
import android.provider.MediaStore;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.apptest.MediaScanProvider;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.service.QiLiuHttpUploadFileService;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.widget.videoview.PublicVideoView;
import cn.mellerex.waiqin.android.modularsalesreport.SalesPartTest;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.annotation.Config;
import org.robolectric.shadows.ShadowDialog;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.charset.StandardCharsets;
import java.nio.file.Files;

import standin.Store;
import standin.parts.SalesPhotoFaces;

@Config(shadows = SalesPartTest.ScanningMedia.class)
public class VideoTest extends SalesPartTest {

    /** Opens the video module, picks theme, records a video (its file returned) and writes remark; returns the form. */
    protected Activity fillVideo(String theme, File recorded, byte[] data, String remark) throws Exception {
        atOffice();
        // Registers MediaScanProvider under MediaStore's authority so the app's media queries
        // reach it.
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        final Activity video = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(video, R.id.tv_photo_theme);
        // peekNextStartedActivityForResult waits for the chooser without removing it from the
        // queue; childFor then opens it.
        waitFor("the theme chooser", () -> shadowOf(video).peekNextStartedActivityForResult() != null);
        Activity themes = childFor(video);
        pickTheme(themes, theme);
        returnResult(video, themes);
        final PublicVideoView recorder = (PublicVideoView) video.findViewById(R.id.pub_layout);
        recorder.findViewById(R.id.iv_video).performClick();
        // The recorder asks another activity for a result, which is answered below with a file URI
        // pointing to bytes written here.
        Intent shoot = shadowOf(video).getNextStartedActivityForResult().intent;
        // The folder is created first, since Files.write fails when the parent directory is
        // missing.
        recorded.getParentFile().mkdirs();
        Files.write(recorded.toPath(), data);
        shadowOf(video).receiveResult(shoot, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        waitFor("the recorded video", () -> recorder.getVideoInfoList().size() == 1);
        type(video, R.id.et_photo_description, remark);
        // The form is returned only after the 定位中... placeholder is gone, that is, once the
        // address has been resolved.
        waitFor("the address", () -> !visibleTexts(video).contains("定位中..."));
        return video;
    }

    /**
     * Builds a new path under TAKE_VIDEO from the salesperson's mobile and nanoTime, so each call
     * names a different file; the file itself is not created here.
     */
    protected File recording() {
        return new File(WorkAssistConstant.TAKE_VIDEO, Store.SALES_MOBILE + "_" + System.nanoTime() + ".mp4");
    }

    @Test
    public void recordedVideoShowsInTheRecordsAndIsDownloadedToPlay() throws Exception {
        login(Store.SALES_MOBILE);
        File recorded = recording();
        // nanoTime makes the data and remark unique, so the row and the stored bytes can only come
        // from this run.
        byte[] data = ("竞品试吃活动 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        String remark = "竞品试吃 " + System.nanoTime();
        Activity video = fillVideo("竞品", recorded, data, remark);
        click(video, R.id.btn_commit);
        waitFor("the video handed to the upload", () -> "视频在后台上传...".equals(toast()));
        runServices();
        SalesPhotoFaces.Feedback sent = faces().feedbacks.get(faces().feedbacks.size() - 1);
        assertEquals(remark, sent.remark);
        // The stored file under the feedback's first name holds exactly the recorded bytes.
        assertArrayEquals(data, store().file(sent.names.get(0)).data);

        // With the local copy deleted, the record's row offers 点击下载.
        assertTrue(recorded.delete());
        Activity again = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(again, R.id.common_title_right_imageview);
        Activity records = follow(again);
        ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        assertTrue(texts(row(list, remark)).toString(), texts(row(list, remark)).containsAll(java.util.Arrays.asList("竞品", "点击下载")));

        // a file of that name turned up meanwhile: the download asks before overwriting it
        FileOutputStream stale = new FileOutputStream(recorded);
        // A one-byte file now sits at the download path.
        stale.write(1);
        stale.close();
        tap(list, remark, R.id.tv_download);
        runServices();
        waitFor("the overwrite question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).toString().contains("已存在视频" + recorded.getName() + ",是否覆盖？"));
        // The negative button continues the download, and the file is then expected to hold the
        // original bytes.
        ask.findViewById(R.id.negativeButton).performClick();
        runServices();
        waitFor("the download", () -> toast() != null && toast().endsWith("下载完毕"));
        assertArrayEquals(data, Files.readAllBytes(recorded.toPath()));
        // Once downloaded, the row reports the video as 已在本地.
        waitForRow(list, "已在本地");

        tap(list, remark, R.id.iv_video);
        // Playing starts an ACTION_VIEW whose data is the local file's path.
        Intent play = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(recorded.getAbsolutePath(), play.getData().getPath());

        // 张伟, her head: the title's 下属反馈 lists her video under her name
        login(Store.MANAGER_MOBILE);
        Activity mine = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(mine, R.id.common_title_right_imageview);
        Activity head = follow(mine);
        click(head, R.id.common_title_textview);
        // The title popup's tv_weidu entry lists subordinates' feedback, as in TaskJobsTest.
        shadowOf(app()).getLatestPopupWindow().getContentView().findViewById(R.id.tv_weidu).performClick();
        idle();
        ListView theirs = (ListView) head.findViewById(R.id.xlistview);
        waitForRow(theirs, remark);
        assertTrue(texts(row(theirs, remark)).contains("李娜"));
    }

    @Test
    public void videoWhoseUploadWasNotReceiptedIsResentFromTheRecords() throws Exception {
        login(Store.SALES_MOBILE);
        // what the workbench starts at login (resending failed files among them) is done first
        runServices();
        File recorded = recording();
        byte[] data = ("门店视频 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        final String remark = "门店巡检 " + System.nanoTime();
        Activity video = fillVideo("竞品", recorded, data, remark);
        click(video, R.id.btn_commit);
        waitFor("the video handed to the upload", () -> "视频在后台上传...".equals(toast()));
        // runServices returns the upload service's Intent after running it, so the same upload can
        // be started again below.
        Intent upload = runServices(QiLiuHttpUploadFileService.class);
        // the session ends before the upload is receipted
        store().endSession(LoginInfo.getSessionId(app()));
        // Run again without a session, the upload leaves the feedback saved but with no file
        // stored for it.
        app().startService(upload);
        runServices();
        SalesPhotoFaces.Feedback sent = faces().feedbacks.get(faces().feedbacks.size() - 1);
        assertTrue(store().filesOf(SalesPhotoFaces.VIDEO_RESOURCES, sent.id).isEmpty());

        // A fresh login gives a new session for the resend.
        login(Store.SALES_MOBILE);
        Activity again = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(again, R.id.common_title_right_imageview);
        final ListView list = (ListView) follow(again).findViewById(R.id.xlistview);
        waitForRow(list, remark);
        assertTrue(texts(row(list, remark)).contains("竞品"));
        // The row's iv_xuchuan button shows for the video whose file was not receipted.
        assertTrue(row(list, remark).findViewById(R.id.iv_xuchuan).isShown());
        tap(list, remark, R.id.iv_xuchuan);
        runServices();
        // After the resend, the button hides and the server holds exactly one file for the
        // feedback.
        waitFor("the video receipted", () -> !row(list, remark).findViewById(R.id.iv_xuchuan).isShown());
        assertEquals(1, store().filesOf(SalesPhotoFaces.VIDEO_RESOURCES, sent.id).size());
    }
}
