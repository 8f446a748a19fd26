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
import cn.mellerex.common.library.common.WorkAssistConstant;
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

    @Test
    public void recordedVideoShowsInTheRecordsAndIsDownloadedToPlay() throws Exception {
        login(Store.SALES_MOBILE);
        atOffice();
        Robolectric.setupContentProvider(MediaScanProvider.class, MediaStore.AUTHORITY);
        final Activity video = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(video, R.id.tv_photo_theme);
        waitFor("the theme chooser", () -> shadowOf(video).peekNextStartedActivityForResult() != null);
        Activity themes = childFor(video);
        pickTheme(themes, "竞品");
        returnResult(video, themes);

        final PublicVideoView recorder = (PublicVideoView) video.findViewById(R.id.pub_layout);
        recorder.findViewById(R.id.iv_video).performClick();
        Intent shoot = shadowOf(video).getNextStartedActivityForResult().intent;
        File recorded = new File(WorkAssistConstant.TAKE_VIDEO, Store.SALES_MOBILE + "_" + System.nanoTime() + ".mp4");
        recorded.getParentFile().mkdirs();
        byte[] data = ("竞品试吃活动 " + System.nanoTime()).getBytes(StandardCharsets.UTF_8);
        Files.write(recorded.toPath(), data);
        shadowOf(video).receiveResult(shoot, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(recorded)));
        waitFor("the recorded video", () -> recorder.getVideoInfoList().size() == 1);
        String remark = "竞品试吃 " + System.nanoTime();
        type(video, R.id.et_photo_description, remark);
        waitFor("the address", () -> !visibleTexts(video).contains("定位中..."));
        click(video, R.id.btn_commit);
        waitFor("the video handed to the upload", () -> "视频在后台上传...".equals(toast()));
        runServices();
        SalesPhotoFaces.Feedback sent = faces().feedbacks.get(faces().feedbacks.size() - 1);
        assertEquals(remark, sent.remark);
        assertArrayEquals(data, store().file(sent.names.get(0)).data);

        assertTrue(recorded.delete());
        Activity again = openModule(SalesPhotoFaces.VIDEO_ACTION);
        click(again, R.id.common_title_right_imageview);
        Activity records = follow(again);
        ListView list = (ListView) records.findViewById(R.id.xlistview);
        waitForRow(list, remark);
        assertTrue(texts(row(list, remark)).toString(), texts(row(list, remark)).containsAll(java.util.Arrays.asList("竞品", "点击下载")));

        // a file of that name turned up meanwhile: the download asks before overwriting it
        FileOutputStream stale = new FileOutputStream(recorded);
        stale.write(1);
        stale.close();
        tap(list, remark, R.id.tv_download);
        runServices();
        waitFor("the overwrite question", () -> ShadowDialog.getLatestDialog() != null && ShadowDialog.getLatestDialog().isShowing());
        Dialog ask = ShadowDialog.getLatestDialog();
        assertTrue(texts(ask.getWindow().getDecorView()).toString().contains("已存在视频" + recorded.getName() + ",是否覆盖？"));
        ask.findViewById(R.id.negativeButton).performClick();
        runServices();
        waitFor("the download", () -> toast() != null && toast().endsWith("下载完毕"));
        assertArrayEquals(data, Files.readAllBytes(recorded.toPath()));
        waitForRow(list, "已在本地");

        tap(list, remark, R.id.iv_video);
        Intent play = shadowOf(records).getNextStartedActivity();
        assertEquals(Intent.ACTION_VIEW, play.getAction());
        assertEquals(recorded.getAbsolutePath(), play.getData().getPath());
    }
}
