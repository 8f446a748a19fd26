/*
 * Binds a list of VideoDto records to list rows, reusing each row's child views through a
 * ViewHolder stored as the row's tag. Each row shows the address, remark, title, uploader (only
 * when the record type is 0), upload date and time, upload and download state, and a thumbnail of
 * the item's first VideoInfo. Re-upload and download taps do no work here. They post Messages to
 * the caller's Handler, with arg1 as an action code and either the row position in arg2 or a
 * Bundle in obj. Tapping the thumbnail plays the video directly through VideoUtils.
 */
package cn.mellerex.waiqin.android.modularvideo.adapter;

import android.content.Context;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.videoview.VideoInfo;
import cn.mellerex.common.library.widget.videoview.VideoUtils;
import cn.mellerex.waiqin.android.modularvideo.dto.VideoDto;

import com.nostra13.universalimageloader.core.ImageLoader;

import java.io.File;
import java.util.List;

public class VideoAdapter extends BaseAdapter {
    private final String TAG = "VideoAdapter";
    private Context mContext;
    /**
     * The caller's list is stored by reference, and getCount, getItem and getView all read it
     * directly, so changes to it show only after the adapter is refreshed.
     */
    private List<VideoDto> videoDtos;
    /**
     * Every re-upload and download tap sends its Message through this handler, so it must be
     * non-null before any row is clicked.
     */
    private Handler handler;

    /**
     * A value of 0 shows the uploader name on each row, and any other value hides it.
     */
    private int mRecord_type;

    public VideoAdapter(Context context, List<VideoDto> videoDtos, int record_type, Handler handler) {
        this.videoDtos = videoDtos;
        this.mContext = context;
        this.mRecord_type = record_type;
        this.handler = handler;
    }

    @Override
    public int getCount() {
        return videoDtos.size();
    }

    @Override
    public Object getItem(int position) {
        return videoDtos.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so an item's id changes when items before it are added
        // or removed.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder viewHolder;
        // Child views are looked up only when a row is first inflated; recycled rows reuse the
        // holder kept in the view tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_video_report_layout, null);

            viewHolder.tv_phone_themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
            viewHolder.tv_photo_date = (TextView) convertView.findViewById(R.id.tv_photo_date);
            viewHolder.tv_photo_time = (TextView) convertView.findViewById(R.id.tv_photo_time);
            viewHolder.tv_photo_person = (TextView) convertView.findViewById(R.id.tv_photo_person);
            viewHolder.tv_upload_status = (TextView) convertView.findViewById(R.id.tv_upload_status);
            viewHolder.tv_video_time = (TextView) convertView.findViewById(R.id.tv_video_time);
            viewHolder.tv_size = (TextView) convertView.findViewById(R.id.tv_size);
            viewHolder.tv_photo_location = (TextView) convertView.findViewById(R.id.tv_photo_location);
            viewHolder.tv_photo_description = (TextView) convertView.findViewById(R.id.tv_photo_description);
            viewHolder.iv_xuchuan = (ImageView) convertView.findViewById(R.id.iv_xuchuan);
            viewHolder.iv_video = (ImageView) convertView.findViewById(R.id.iv_video);
            viewHolder.iv_play = (ImageView) convertView.findViewById(R.id.iv_play);
            viewHolder.im_photo_description = (ImageView) convertView.findViewById(R.id.im_photo_description);
            viewHolder.im_photo_location = (ImageView) convertView.findViewById(R.id.im_photo_location);
            viewHolder.tv_download = (TextView) convertView.findViewById(R.id.tv_download);
            viewHolder.video_layout = (RelativeLayout) convertView.findViewById(R.id.video_layout);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final VideoDto videoDto = videoDtos.get(position);

        // The click listeners capture this index and send it as arg2, so the Handler can find the
        // item by its position in the same list.
        final int i = position;
        //photo_location
        String photo_location = videoDto.getAddress();
        // Both branches set visibility because row views are recycled, so a row must not keep the
        // previous item's state.
        if (StringUtils.isNotEmpty(photo_location)) {
            viewHolder.im_photo_location.setVisibility(View.VISIBLE);
            viewHolder.tv_photo_location.setVisibility(View.VISIBLE);
            viewHolder.tv_photo_location.setText(photo_location);
        } else {
            viewHolder.im_photo_location.setVisibility(View.GONE);
            viewHolder.tv_photo_location.setVisibility(View.GONE);
            viewHolder.tv_photo_location.setText("");
        }

        //description
        String remark = videoDto.getRemark();
        if (StringUtils.isNotEmpty(remark)) {
            viewHolder.tv_photo_description.setVisibility(View.VISIBLE);
            viewHolder.im_photo_description.setVisibility(View.VISIBLE);
            viewHolder.tv_photo_description.setText(remark);
        } else {
            viewHolder.tv_photo_description.setVisibility(View.GONE);
            viewHolder.im_photo_description.setVisibility(View.GONE);
        }

        //title
        String title = videoDto.getTitle();
        if (StringUtils.isNotEmpty(title)) {
            viewHolder.tv_phone_themetitle.setText(title);
        } else {
            viewHolder.tv_phone_themetitle.setText("");
        }

        //upload_name
        String upload_name = videoDto.getUploadName();
        // Only record type 0 shows the uploader; the name is written only while the view is
        // visible.
        if (mRecord_type == 0) {
            viewHolder.tv_photo_person.setVisibility(View.VISIBLE);
            viewHolder.tv_photo_person.setText(upload_name);
        } else {
            viewHolder.tv_photo_person.setVisibility(View.GONE);
        }

        String upload_time = videoDto.getUploadTime();
        // uploadTime must be non-null and contain a space: "a b" splits into date "a" and time
        // "b", and text after a second space is dropped.
        String[] strings = upload_time.split(" ");
        viewHolder.tv_photo_date.setText(strings[0]);
        viewHolder.tv_photo_time.setText(strings[1]);

        // Status 0 shows the re-upload icon, status 1 shows the status text, and any other value
        // shows the download button.
        switch (videoDto.getUploadStatus()) {
            case 0:
                viewHolder.tv_upload_status.setVisibility(View.GONE);
                viewHolder.iv_xuchuan.setVisibility(View.VISIBLE);
                viewHolder.tv_download.setVisibility(View.GONE);
                break;
            case 1:
                viewHolder.tv_upload_status.setVisibility(View.VISIBLE);
                viewHolder.iv_xuchuan.setVisibility(View.GONE);
                viewHolder.tv_download.setVisibility(View.GONE);
                break;

            default:
                viewHolder.tv_upload_status.setVisibility(View.GONE);
                viewHolder.iv_xuchuan.setVisibility(View.GONE);
                // Every branch sets tv_download visibility, so a recycled row never keeps the
                // visibility it had for a previous item.
                viewHolder.tv_download.setVisibility(View.VISIBLE);
                break;
        }

        // 重新上传
        viewHolder.iv_xuchuan.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 10004;
                msg.arg2 = i;
                handler.sendMessage(msg);
            }
        });

        // This is a snapshot taken at bind time, so the row must be rebound after the download
        // status changes, or taps keep acting on the old value.
        final int downloadStatus = videoDto.getDownloadStatus();

        switch (downloadStatus) {
            case 1://正在下载
                viewHolder.tv_download.setText("正在下载");
                break;
            case 2://已下载,本地存在
                viewHolder.tv_download.setText("已在本地");
                break;
            default://没有下载,本地不存在
                viewHolder.tv_download.setText("点击下载");
                break;
        }

        viewHolder.tv_download.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                //立即下载
                switch (downloadStatus) {
                    case 1://正在下载
                        ToastUtils.showMsgShort(mContext, "下载中");
                        break;

                    // This case assumes getVideos() holds at least one entry when the status is 2.
                    case 2://已下载,本地存在

                        VideoInfo downloadinfo = videoDto.getVideos().get(0);

                        // The video directory is created if it is missing, before the downloaded
                        // file is checked inside it.
                        File fileThu = new File(WorkAssistConstant.TAKE_VIDEO);

                        if (!fileThu.exists()) {
                            fileThu.mkdirs();
                        }

                        // The expected local file is the TAKE_VIDEO directory plus the alias name.
                        // If it exists, code 4101 is sent with the remote url, file name and
                        // record id in a Bundle. If it was removed after the download, code 4100
                        // is sent as if it had never been downloaded.
                        File file = new File(fileThu.getAbsolutePath() + "/" + downloadinfo.getFileAliasName());

                        if (file.exists()) {
                            Message message = handler.obtainMessage();
                            Bundle bundle = new Bundle();
                            bundle.putString("url", downloadinfo.getFilePath());
                            bundle.putString("fileName", downloadinfo.getFileAliasName());
                            bundle.putString("cacheId", videoDto.getId());
                            message.obj = bundle;
                            message.arg1 = 4101;
                            handler.sendMessage(message);
                        } else {
                            Message msg = handler.obtainMessage();
                            msg.arg1 = 4100;
                            msg.arg2 = i;
                            handler.sendMessage(msg);
                        }
                        break;

                    // Any status other than 1 and 2 requests a download by sending code 4100 with
                    // the row position.
                    default://没有下载,本地不存在

                        Message msg = handler.obtainMessage();
                        msg.arg1 = 4100;
                        msg.arg2 = i;
                        handler.sendMessage(msg);

                        break;
                }
            }
        });

        List<VideoInfo> videos = videoDto.getVideos();

        // Only the first VideoInfo is shown. A null or empty list hides the whole video section,
        // and the else branch restores that state on recycled rows.
        if (videos != null && videos.size() > 0) {
            VideoInfo videoInfo = videos.get(0);

            Log.e(TAG, "getView.videoInfo=" + videoInfo.toString());
            videoInfo.getFileAliasName();
            final String videoPath = videoInfo.getFilePath();
            final String videoLocatePathString = videoInfo.getFileLocatePath();
            String videoTime = videoInfo.getTime();
            String videoSize = videoInfo.getVideoSize();

            String videoThumbnailFileName = videoInfo.getThumbnailLocateFileName();

            // prefer the local thumbnail, fall back to the remote one
            if (StringUtils.isEmpty(videoThumbnailFileName) || "no_file".equals(videoThumbnailFileName)) {
                videoThumbnailFileName = videoInfo.getThumbnailFileName();
            } else {
                videoThumbnailFileName = "file:///" + videoThumbnailFileName;
            }

            viewHolder.tv_video_time.setText(videoTime);
            viewHolder.tv_size.setText(videoSize);
            // Display options are built around the default video drawable for this row's thumbnail
            // view.
            ImageLoader.getInstance().displayImage(videoThumbnailFileName, viewHolder.iv_video, ImageLoaderUtils.createImageLoader(R.drawable.defulat_video));
            viewHolder.video_layout.setVisibility(View.VISIBLE);
            viewHolder.iv_video.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Log.e(TAG, "videoPath=" + videoPath);
                    Log.e(TAG, "videoLocatePathString=" + videoLocatePathString);
                    // A recorded local path is played as a file path; otherwise the remote path is
                    // parsed into a Uri and played from there.
                    if (StringUtils.isEmpty(videoLocatePathString)) {
                        VideoUtils.playVideo(Uri.parse(videoPath), mContext);
                    } else {
                        VideoUtils.playVideo(videoLocatePathString, mContext);
                    }
                }
            });
        } else {
            viewHolder.video_layout.setVisibility(View.GONE);
        }

        return convertView;
    }

    /**
     * Holds each row's child views once they have been looked up, so getView can skip findViewById
     * on recycled rows.
     */
    class ViewHolder {
        private TextView tv_phone_themetitle, tv_photo_location, tv_photo_person, tv_photo_date, tv_photo_time, tv_photo_description, tv_download, tv_upload_status, tv_video_time, tv_size;
        private ImageView iv_video, iv_play, iv_xuchuan, im_photo_description, im_photo_location;
        private RelativeLayout video_layout;
    }

    /**
     * Rows already on screen keep the old uploader visibility until the adapter redraws them.
     */
    public void setmRecord_type(int mRecord_type) {
        this.mRecord_type = mRecord_type;
    }
}
