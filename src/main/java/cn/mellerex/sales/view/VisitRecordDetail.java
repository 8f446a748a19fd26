/*
 * Shows one visit record passed in the launching intent as a VisitPlan, with three tabs: the plan
 * summary, the sign-in details and the sign-out details. The sign-in and sign-out tabs share one
 * panel and one gallery. Choosing either tab refills the shared Constant.photoList, using cached
 * thumbnail files where they exist and downloading missing ones through showPhoto. The field sign
 * records which of the two tabs is shown. Every gallery refresh goes through mHandler as message
 * 9, which rebuilds the adapter over that list. Tapping a thumbnail opens the full-size image,
 * downloading it first with downloadPhotoThread when it is not on disk; the result returns to
 * mHandler as DOWN_BIGPIC_SUCCESS or DOWN_BIGPIC_FAIL.
 */
package cn.mellerex.sales.view;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.Gallery;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.http.HttpClient;
import cn.mellerex.common.library.utils.FileOpener;
import cn.mellerex.common.library.utils.ProgressDialogTools;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.sales.util.ImageAdapter;
import cn.mellerex.waiqin.android.workassistcommon.common.Constant;
import cn.mellerex.waiqin.android.workassistcommon.dto.PhotoPic;
import cn.mellerex.waiqin.android.workassistcommon.dto.VisitPlan;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.ArrayList;
import java.util.List;

public class VisitRecordDetail extends Activity {
    private VisitPlan vtDetail;
    private TextView tvcustomer;
    private TextView tvcontacter;
    private TextView tvtime;
    private TextView tvremark;
    private Button btn_checkin;
    private Button btn_checkout;
    private Button btn_visitplan;
    private TextView record_visittime;
    private TextView record_visitremark;
    private TextView record_title2;
    private TextView tv_remark;
    private Gallery lvphoto;
    private ImageAdapter imageAdapter;
    /**
     * Photo lists of the two tabs. They start empty and are replaced in onCreate only when the
     * VisitPlan carries non-null lists, so the tab loops and the tap handler never iterate a null
     * list.
     */
    private List<PhotoPic> inPhotoPic = new ArrayList<PhotoPic>();
    private List<PhotoPic> outPhotoPic = new ArrayList<PhotoPic>();
    private TextView tvlocation;
    private LinearLayout record_layout1;
    private LinearLayout record_layout2;
    /**
     * Holds "1" or "2" once a sign-in or sign-out tab has been chosen, and stays null before that.
     * showPhoto and the gallery tap use it to pick between inPhotoPic and outPhotoPic.
     */
    private String sign;
    /**
     * Message codes for the full-size image download, distinct from the codes 9, 5, 4 and 605 that
     * mHandler also handles.
     */
    private final static int DOWN_BIGPIC_SUCCESS = 2016;
    private final static int DOWN_BIGPIC_FAIL = 2017;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.sales_record_detail);
        record_layout1 = (LinearLayout) findViewById(R.id.record_layout1);
        record_layout2 = (LinearLayout) findViewById(R.id.record_layout2);
        ((ImageView) findViewById(R.id.ibvRight)).setVisibility(View.GONE);
        ((Button) findViewById(R.id.btn_location)).setEnabled(false);
        ((Button) findViewById(R.id.btn_location)).setBackgroundResource(R.drawable.icon_landmark_gray);
        ((Button) findViewById(R.id.btnaddphoto)).setEnabled(false);
        ((Button) findViewById(R.id.btnaddphoto)).setBackgroundResource(R.drawable.icon_camera_gray);
        btn_visitplan = (Button) findViewById(R.id.btn_visitplan);
        // The plan tab highlights its own label, resets the other two and shows record_layout1 in
        // place of the shared sign-in/out panel record_layout2.
        btn_visitplan.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_visitplan.setBackgroundResource(R.drawable.label_2_2);
                btn_checkin.setBackgroundResource(R.drawable.label_3_1);
                btn_checkout.setBackgroundResource(R.drawable.label_4_1);
                record_layout1.setVisibility(View.VISIBLE);
                record_layout2.setVisibility(View.GONE);
            }
        });

        btn_checkin = (Button) findViewById(R.id.btn_checkin);
        btn_checkin.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_visitplan.setBackgroundResource(R.drawable.label_2_1);
                btn_checkin.setBackgroundResource(R.drawable.label_3_2);
                btn_checkout.setBackgroundResource(R.drawable.label_4_1);
                record_layout1.setVisibility(View.GONE);
                record_layout2.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.record_visittime_tv3)).setText("签到时间");
                record_visittime.setText(vtDetail.signInDate);
                record_visitremark.setText(vtDetail.signInInfo);
                tvlocation.setText(vtDetail.place);
                tv_remark.setText(" 备   注 ");
                // The shared list is cleared and a new adapter is set before loading, so
                // thumbnails from the other tab or an earlier visit do not stay in the gallery.
                Constant.photoList.clear();
                imageAdapter = new ImageAdapter(VisitRecordDetail.this, Constant.photoList, lvphoto, "3", "0");
                lvphoto.setAdapter(imageAdapter);
                // sign tells the gallery click handler which photo list its thumbnails come from:
                // "1" for sign-in, "2" for sign-out.
                sign = "1";
                for (int i = 0; i < inPhotoPic.size(); i++) {
                    PhotoPic p = inPhotoPic.get(i);
                    // Cache name: the part after the last slash, prefixed with the photo id in
                    // brackets. For thumbPic "photos/abc.jpg" and photoid 42 this gives
                    // "(42)abc.jpg". With no slash, lastIndexOf gives -1 and the whole string is
                    // kept. showPhoto saves under the same name, so a second visit to the tab
                    // finds the file.
                    String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
                    fileName = "(" + p .photoid+ ")" + fileName;
                    File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
                    if (file.exists()){
                        Constant.photoList.add(file.getAbsolutePath());
                        // A cached file is listed at once and a refresh is posted for each one. A
                        // missing one is downloaded, and showPhoto adds it later only if this tab
                        // is still shown.
                        SendHandlerMessage(9);
                    } else {
                        showPhoto(p);
                    }
                }
            }
        });

        btn_checkout = (Button) findViewById(R.id.btn_checkout);
        btn_checkout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                btn_visitplan.setBackgroundResource(R.drawable.label_2_1);
                btn_checkin.setBackgroundResource(R.drawable.label_3_1);
                btn_checkout.setBackgroundResource(R.drawable.label_4_2);
                record_layout1.setVisibility(View.GONE);
                record_layout2.setVisibility(View.VISIBLE);
                ((TextView) findViewById(R.id.record_visittime_tv3)).setText("签退时间");
                record_visittime.setText(vtDetail.signOutDate);
                record_visitremark.setText(vtDetail.signOutInfo);
                tvlocation.setText(vtDetail.place1);
                tv_remark.setText("巡查结果");
                Constant.photoList.clear();
                imageAdapter = new ImageAdapter(VisitRecordDetail.this, Constant.photoList, lvphoto, "3", "0");
                lvphoto.setAdapter(imageAdapter);
                // "2" makes gallery taps look in outPhotoPic.
                sign = "2";
                // Same loading as the sign-in tab, over the sign-out photos; the file name rule
                // must stay the same as in showPhoto.
                for (int i = 0; i < outPhotoPic.size(); i++) {
                    PhotoPic p = outPhotoPic.get(i);
                    String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
                    fileName = "(" + p .photoid+ ")" + fileName;
                    File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
                    if (file.exists()){
                        Constant.photoList.add(file.getAbsolutePath());
                        SendHandlerMessage(9);
                    }else{
                        showPhoto(p);
                    }
                }
            }
        });

        lvphoto = (Gallery) findViewById(R.id.lvphoto);
        lvphoto.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // The tapped position indexes Constant.photoList, whose file names begin with
                // "(photoid)". The bracket closing the id keeps "(4)" from matching "(42)". If
                // several photos match, the last one in the list wins.
                PhotoPic customerPhoto = null;
                // The tapped thumbnail's name carries its photo's id: "(photoid)name".
                for (PhotoPic p : sign.equals("1") ? inPhotoPic : outPhotoPic)
                    if (new File(Constant.photoList.get(position)).getName().startsWith("(" + p.photoid + ")"))
                        customerPhoto = p;
                // The full-size image is cached under PicBigFileDir/visitrecord by the part of
                // bigPic after its last slash, which is the same name downloadPhotoThread writes
                // to.
                String url = customerPhoto.bigPic;
                // 打开大图的操作
                File file = new File(Constant.PicBigFileDir + "/visitrecord", url.substring(url.lastIndexOf("/") + 1));
                // An existing file is opened straight away; otherwise the download opens it when
                // mHandler gets DOWN_BIGPIC_SUCCESS.
                if (file.exists())
                    startActivity(FileOpener.getFileIntent(file));
                else
                    downloadPhotoThread(url);
            }

        });

        tvcustomer = (TextView) findViewById(R.id.record_client_tv2);
        tvcontacter = (TextView) findViewById(R.id.record_contact_tv2);
        record_title2 = (TextView) findViewById(R.id.record_title2);
        tvtime = (TextView) findViewById(R.id.record_visittime_tv2);
        tvremark = (TextView) findViewById(R.id.record_visititem_tv2);
        record_visittime = (TextView) findViewById(R.id.record_visittime);
        tv_remark = (TextView) findViewById(R.id.tv_remark);
        record_visitremark = (TextView) findViewById(R.id.record_visitremark);
        tvlocation = (TextView) findViewById(R.id.tvlocation);
        // The record arrives as a serialized extra named "vPlan". When it is absent, the text
        // views stay empty and both photo lists stay empty.
        vtDetail = (VisitPlan) getIntent().getSerializableExtra("vPlan");
        if (vtDetail != null) {
            tvcustomer.setText(vtDetail.shopName);
            tvcontacter.setText(vtDetail.userRealName);
            tvtime.setText(vtDetail.planDate);
            record_title2.setText(vtDetail.visitType);
            // Summary line: both times joined by "——" when signed in and out, the sign-in time
            // alone when only signed in, and empty when there is no sign-in time, whatever the
            // sign-out time holds.
            if (vtDetail.signInDate != null && !vtDetail.signInDate.equals("")) {
                if (vtDetail.signOutDate != null && !vtDetail.signOutDate.equals(""))
                    tvremark.setText(vtDetail.signInDate + "——" + vtDetail.signOutDate);
                else
                    tvremark.setText(vtDetail.signInDate);
            } else {
                tvremark.setText("");
            }
            if (vtDetail.signInPhotoList != null)
                inPhotoPic = vtDetail.signInPhotoList;
            if (vtDetail.signOutPhotoList != null)
                outPhotoPic = vtDetail.signOutPhotoList;

        }
    }

    /**
     * Downloads one thumbnail, decodes it and saves it as JPEG at quality 100 under the
     * "(photoid)name" cache name in AppWorkAssistDown, then asks mHandler for a gallery refresh. A
     * failed request shows the server text in a toast and adds nothing.
     */
    private void showPhoto(final PhotoPic p) {
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(p.thumbPic, new HttpClient.BinaryHttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,
                                     String strContent) {
                switch (httpResultCode) {
                    case SUCESS:
                        Bitmap bitmap = Bytes2Bimap(byteContent);
                        // A stream that does not decode to a bitmap writes no file, but the
                        // refresh below is still posted.
                        if (bitmap != null) {
                            File fileThu = new File(Constant.AppWorkAssistDown);
                            // The download folder is created on first use, because
                            // FileOutputStream cannot create missing parent folders.
                            if (!fileThu.exists())
                                fileThu.mkdirs();
                            String fileName = p.thumbPic.substring(p.thumbPic.lastIndexOf("/") + 1, p.thumbPic.length());
                            fileName = "(" + p .photoid+ ")" + fileName;
                            File file = new File(Constant.AppWorkAssistDown + "/" + fileName);
                            try {
                                FileOutputStream out = new FileOutputStream(file);
                                bitmap.compress(Bitmap.CompressFormat.JPEG, 100, out);
                                out.flush();
                                out.close();
                                // The path is added only after the file has been written and
                                // closed, so the gallery never points at a partial file; only
                                // the tab now shown gets it.
                                if ((sign.equals("1") ? inPhotoPic : outPhotoPic).contains(p))
                                    Constant.photoList.add(file.getAbsolutePath());
                            } catch (Exception e) {
                                // a thumbnail that cannot be saved is skipped
                            } finally {
                                try {
                                    byteContent.close();
                                } catch (IOException e) {
                                    e.printStackTrace();
                                }
                            }
                        }
                        // Posting through mHandler moves the adapter rebuild onto the handler's
                        // thread, whichever thread delivered this callback.
                        SendHandlerMessage(9);
                        break;
                    case FAILED:
                        ToastUtils.showMsgShort(VisitRecordDetail.this, strContent);
                        break;
                    default:
                        break;
                }
            }
        });
    }

    /**
     * Decodes the whole stream with BitmapFactory, which returns null when the data is not an
     * image.
     */
    public Bitmap Bytes2Bimap(InputStream in) {
        return BitmapFactory.decodeStream(in);
    }

    /**
     * Posts an empty message with the given code to mHandler; for message 9 only the code is read.
     */
    private void SendHandlerMessage(int messageNum) {
        Message msg = new Message();
        msg.what = messageNum;
        mHandler.sendMessage(msg);
    }

    /**
     * Created without a Looper, so it is bound to the thread that builds the activity. All gallery
     * updates, toasts and image opens run there.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case 9:
                    // refresh the gallery with the thumbnails loaded so far
                    imageAdapter = new ImageAdapter(VisitRecordDetail.this, Constant.photoList, lvphoto, "3", "0");
                    lvphoto.setAdapter(imageAdapter);
                    break;
                // Codes 5 and 4 show the text carried in msg.obj, and 5 also closes the screen.
                // Code 605 shows a fixed text from resources.
                case 5:
                    ToastUtils.showMsgShort(VisitRecordDetail.this, (String) msg.obj);
                    finish();
                    break;
                case 4:
                    ToastUtils.showMsgShort(VisitRecordDetail.this, (String) msg.obj);
                    break;
                case 605:
                    String tipMsg = getResources().getString(R.string.str_exception_tip);
                    ToastUtils.showMsgShort(VisitRecordDetail.this, tipMsg);
                    break;
                // msg.obj is the bare file name set by downloadPhotoThread; the folder is rebuilt
                // here the same way it was when the file was written.
                case DOWN_BIGPIC_SUCCESS:
                    File file2 = new File(Constant.PicBigFileDir + "/visitrecord", (String) msg.obj);
                    startActivity(FileOpener.getFileIntent(file2));
                    break;
                case DOWN_BIGPIC_FAIL:
                    File filePic = new File(Constant.PicBigFileDir + "/visitrecord", (String) msg.obj);
                    // A failed or broken download may leave a partial file. Deleting it stops the
                    // next tap from treating it as cached and opening it.
                    if (filePic.exists()) {
                        filePic.delete();
                    }
                    ToastUtils.showMsgShort(VisitRecordDetail.this, "图片加载失败");
                    break;
                default:
                    break;
            }
        }
    };

    /**
     * Shows a progress dialog and fetches the full-size image at url, copying it to
     * PicBigFileDir/visitrecord under the name after the last slash. Every outcome reaches the
     * finally block, which closes the dialog and posts msg to mHandler.
     */
    private void downloadPhotoThread(final String url) {
        ProgressDialogTools.create(this, "正在努力加载大图中...");
        ProgressDialogTools.show();
        HttpClient httpClient = new HttpClient(this);
        httpClient.get(url, new HttpClient.BinaryHttpListener() {
            @Override
            public void onHttpResult(HttpClient.HttpResultCode httpResultCode, InputStream byteContent,
                                     String strContent) {
                Message msg = new Message();
                int index = url.lastIndexOf("/");
                String fileName = url.substring(index + 1, url.length());
                msg.obj = fileName;
                try {
                    switch (httpResultCode) {
                        case SUCESS:
                            File fileDir = new File(Constant.PicBigFileDir + "/visitrecord/");
                            if (!fileDir.exists())
                                fileDir.mkdirs();
                            File file = new File(Constant.PicBigFileDir + "/visitrecord", fileName);
                            FileOutputStream fileOutputStream = new FileOutputStream(file);
                            // Copies in 2048-byte chunks until read returns -1 at the end of the
                            // stream.
                            byte[] buffer = new byte[2048];
                            while (true) {
                                int len = byteContent.read(buffer);
                                if (len == -1)
                                    break;
                                fileOutputStream.write(buffer, 0, len);
                            }
                            fileOutputStream.flush();
                            fileOutputStream.close();
                            msg.what = DOWN_BIGPIC_SUCCESS;
                            break;
                        case FAILED:
                            msg.what = DOWN_BIGPIC_FAIL;
                            break;
                        // Other result codes leave msg.what at 0, which mHandler ignores, so
                        // nothing opens and no toast appears.
                        default:
                            break;
                    }
                } catch (Exception e) {
                    // Any error while writing, such as a folder that cannot be created, becomes
                    // the fail code, so the handler removes the partial file.
                    msg.what = DOWN_BIGPIC_FAIL;
                    e.printStackTrace();
                } finally {
                    ProgressDialogTools.stop();
                    VisitRecordDetail.this.mHandler.sendMessage(msg);
                    try {
                        byteContent.close();
                    } catch (IOException e) {
                        e.printStackTrace();
                    }
                }
            }
        });

    }

    @Override
    public void onPause() {
        // The analytics helper is told of pause and resume with the class name, so time spent on
        // this screen is recorded.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
        super.onPause();
    }

    @Override
    public void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
        super.onResume();
    }
}
