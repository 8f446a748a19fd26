/*
 * Binds fire check records to list rows. It formats the start and cutoff range, report date and
 * task number as two-tone spans, marks the record type with a tinted icon and a letter, and shows
 * an upload button when a record holds cached files. mSign picks which texts a row shows, and an
 * mBlean of 2 turns off the overdue highlighting. Rows are recycled through a ViewHolder kept as
 * the view tag. The upload button does no work itself: it posts the row position to the Handler
 * supplied by the owner.
 */
package cn.mellerex.waiqin.android.modularfireinspection.adapter;

import android.content.Context;
import android.content.res.ColorStateList;
import android.os.Handler;
import android.os.Message;
import android.text.SpannableStringBuilder;
import android.text.style.TextAppearanceSpan;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.service.FileItemList;
import cn.mellerex.common.library.utils.DateUtils;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordDto;

import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

public class FireInspectionListAdapter extends BaseAdapter {

    private List<FireCheckRecordDto> list;
    private Context mContext;
    /**
     * Row mode: 0 shows the start and cutoff range only, 1 shows the report date plus the task
     * number, and 2 shows the task number plus the range.
     */
    private int mSign;
    private ViewHolder vh = null;
    private Handler mHandler;
    /**
     * Sent as msg.arg1 when the upload button is pressed, with the row position in arg2.
     */
    public static final int CHECK_CACHE = 3;
    public static final int UPLOAD = 2;
    /**
     * When this is 2, rows skip the overdue check and keep their normal colors.
     */
    private int mBlean;

    public FireInspectionListAdapter(Context context, List<FireCheckRecordDto> list,
                                     int sign, int blean, Handler handler) {
        this.list = list;
        mContext = context;
        mSign = sign;
        mBlean = blean;
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow list order rather than the record itself.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // Views are looked up only when a row is inflated; recycled rows reuse the holder
            // stored in the tag.
            convertView = LayoutInflater.from(mContext).inflate(R.layout.modular_fireselfrecord_item, null);

            vh = new ViewHolder();
            vh.iv_head_img = (ImageView) convertView.findViewById(R.id.iv_head_img);
            vh.tv_notice_date = (TextView) convertView.findViewById(R.id.tv_notice_date);
            vh.themetitle = (TextView) convertView.findViewById(R.id.tv_phone_themetitle);
            vh.time = (TextView) convertView.findViewById(R.id.tv_notice_time);
            vh.tv_type = (TextView) convertView.findViewById(R.id.tv_type);
            vh.ivb_upload = (ImageButton) convertView.findViewById(R.id.ivb_upload);

            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        FireCheckRecordDto pd = list.get(position);
        vh.themetitle.setText(pd.getName());
        //对时间进行设定规范格式的字体颜色
        ColorStateList redColors1 = ColorStateList.valueOf(mContext.getResources().getColor(R.color.duanhei));
        ColorStateList redColors2 = ColorStateList.valueOf(mContext.getResources().getColor(R.color.contact_detail_bg_gray));
        ColorStateList redColors3 = ColorStateList.valueOf(mContext.getResources().getColor(R.color.light_red));
        String s1 = "起 ";
        String time1 = s1 + pd.getCreatedTime();
        String s2 = "   止 ";
        String time2 = s2 + pd.getCutoffTime();
        // These are offsets into time1 + time2. With a 10-character created time and a
        // 10-character cutoff, time1 is 12 long, s2end is 14, s3end is 17 and s4end is 27. The
        // spans are then [0,2) label color, [2,14) value color (the created time plus two spaces),
        // [14,17) label color over " 止 ", and [17,27) the cutoff in value color.
        int s2end = time1.length() + s1.length();
        int s3end = time1.length() + s2.length();
        int s4end = time1.length() + time2.length();
        SpannableStringBuilder spanBuilder1 = new SpannableStringBuilder(time1 + time2);
        spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors1, null), 0, s1.length(), 0);
        spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors2, null), s1.length(), s2end, 0);
        spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors1, null), s2end, s3end, 0);
        spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors2, null), s3end, s4end, 0);
        // The task number line puts the "单号 " label in the label color and the number in the value
        // color.
        String s5 = "单号 ";
        String time3 = s5 + pd.getTaskNo();
        SpannableStringBuilder spanBuilder2 = new SpannableStringBuilder(time3);
        spanBuilder2.setSpan(new TextAppearanceSpan(null, 0, 0, redColors1, null), 0, s5.length(), 0);
        spanBuilder2.setSpan(new TextAppearanceSpan(null, 0, 0, redColors2, null), s5.length(), time3.length(), 0);

        //取截止时间和当天日期，用于比较是否已过期
        String s = pd.getCutoffTime();
        SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd");
        String date = sf.format(new Date());

        if (mSign == 0) {
            vh.time.setVisibility(View.VISIBLE);
            vh.tv_notice_date.setVisibility(View.GONE);
            if (mBlean != 2) {
                // For an overdue row, a red span over the whole range is added on top of the label
                // and value spans.
                if (DateUtils.getDaySub(date, s) < 0) {
                    //字体变成红色
                    spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors3, null), 0, s4end, 0);
                }
            }
            vh.time.setText(spanBuilder1);

        } else if (mSign == 1) {
            // Mode 1 replaces the range with "上报日期 " and the created time; for an overdue row, the
            // whole task-number line turns the value color, label included.
            vh.time.setVisibility(View.VISIBLE);
            vh.tv_notice_date.setVisibility(View.VISIBLE);
            String s14 = "上报日期 ";
            String createtime = s14 + pd.getCreatedTime();
            SpannableStringBuilder spanBuilder4 = new SpannableStringBuilder(createtime);
            spanBuilder4.setSpan(new TextAppearanceSpan(null, 0, 0, redColors1, null), 0, s14.length(), 0);
            spanBuilder4.setSpan(new TextAppearanceSpan(null, 0, 0, redColors2, null), s14.length(), createtime.length(), 0);
            vh.time.setText(spanBuilder4);
            if (mBlean != 2) {
                if (DateUtils.getDaySub(date, s) < 0) {
                    // time3字体变成灰色
                    spanBuilder2.setSpan(new TextAppearanceSpan(null, 0, 0, redColors2, null), 0, time3.length(), 0);

                }
            }
            vh.tv_notice_date.setText(spanBuilder2);

        } else if (mSign == 2) {
            // Mode 2 shows both lines, and only the range turns red when the row is overdue.
            vh.time.setVisibility(View.VISIBLE);
            vh.tv_notice_date.setVisibility(View.VISIBLE);
            vh.tv_notice_date.setText(spanBuilder2);

            if (mBlean != 2) {
                if (DateUtils.getDaySub(date, s) < 0) {
                    spanBuilder1.setSpan(new TextAppearanceSpan(null, 0, 0, redColors3, null), 0, s4end, 0);
                }
            }
            vh.time.setText(spanBuilder1);
        }

        // Types "0", "1" and "2" each set a tint on the head icon and a one-letter badge.
        if (pd.getType().equals("0")) {
            vh.iv_head_img.setColorFilter(0xffee6ab5);
            vh.tv_type.setText("初");
        } else if (pd.getType().equals("1")) {
            vh.iv_head_img.setColorFilter(0xffff5a5a);
            vh.tv_type.setText("复");
        } else if (pd.getType().equals("2")) {
            vh.iv_head_img.setColorFilter(0xfffd9426);
            vh.tv_type.setText("联");
        }
        // The upload button appears only when the record has cached files. It is selected and
        // spins if any cache entry has status "0", and stops otherwise.
        if (pd.getCacheList() != null && pd.getCacheList().size() > 0) {
            vh.ivb_upload.setVisibility(View.VISIBLE);
            boolean flag = false;
            for (FileItemList list : pd.getCacheList()) {

                if (list.getfireCacheUploadStatus().equals("0")) {
                    flag = true;
                    break;
                }
            }
            if (flag) {
                vh.ivb_upload.setSelected(true);
                startLoadingAnimation(vh.ivb_upload,mContext);
            } else {
                vh.ivb_upload.setSelected(false);
                // The animation is cleared because a recycled row may still carry the spin from an
                // earlier record.
                vh.ivb_upload.clearAnimation();
            }
        } else {
            vh.ivb_upload.setSelected(false);
            vh.ivb_upload.clearAnimation();
            vh.ivb_upload.setVisibility(View.GONE);
        }

        //点击按钮重新上传缓存数据
        vh.ivb_upload.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                Message msg = mHandler.obtainMessage();
                msg.arg1 = CHECK_CACHE;
                msg.arg2 = position;
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * 启动动画
     */
    private void startLoadingAnimation(ImageView view, Context mContext) {
        // 得到刷新动画资源
        Animation animation = AnimationUtils.loadAnimation(mContext, R.anim.location_refresh_anim);
        // 设置线性转动
        LinearInterpolator lin = new LinearInterpolator();
        animation.setInterpolator(lin);
        // 启动刷新动画
        view.startAnimation(animation);
    }

    /**
     * Holds the six row views, found once per inflated row.
     */
    private class ViewHolder {
        private TextView themetitle;
        private TextView time;
        private TextView tv_notice_date;
        private ImageView iv_head_img;
        private TextView tv_type;
        private ImageButton ivb_upload;
    }
}
