/*
 * Binds a list of daily report records to recycled list rows, and chooses which controls each row
 * shows from a viewer role (1, 2 or 3) and a type flag. State that must outlive row recycling is
 * kept in maps keyed by report id: which bodies are long enough to collapse, which are expanded,
 * which are checked, and each report's popup button. User actions are not handled here. Each one
 * is posted to the supplied Handler as a Message, with arg1 as an action code and what as the row
 * position. Every private helper reads the shared vh field, so it works only while getView is
 * binding the row that vh holds.
 */
package cn.mellerex.waiqin.android.dailyworkreport.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.ColorDrawable;
import android.os.Handler;
import android.os.Message;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.PopupWindow;
import android.widget.RatingBar;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.ImageDataCard;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.common.library.widget.ImageAdapter;
import cn.mellerex.waiqin.android.dailyworkreport.dto.NewDailyInfoDto;
import cn.mellerex.waiqin.android.dailyworkreport.dto.ReplyDto;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 类描述：日报列表适配器
 */
public class NewDailyWorkReportAdapter extends BaseAdapter {
    /**
     * 日报数据
     */
    private List<NewDailyInfoDto> dayinfolist = null;
    /**
     * 用于存放日报上方图标对应的按钮
     */
    private HashMap<String, ImageButton> map = new HashMap<String, ImageButton>();
    /**
     * 用于存放全文相关视图
     */
    private HashMap<String, HashMap<String, TextView>> tv_maps = new HashMap<String, HashMap<String, TextView>>();
    /**
     * 用于存放多选框相关视图 
     */
    private HashMap<String, CheckBox> chooseMap = new HashMap<String, CheckBox>();
    /**
     * 用于判断是否展开日报
     */
    private HashMap<String, TextView> tv_showHashMap = new HashMap<String, TextView>();
    /**
     * 用于判断是否展开日报
     */
    private HashMap<String, TextView> tv_bodyHashMap = new HashMap<String, TextView>();
    /**
     * 已处理过的日报
     */
    private HashMap<String, NewDailyInfoDto> infoMap = new HashMap<String, NewDailyInfoDto>();
    /**
     * 存放加载当前页面消息的handler
     */
    private Handler handler;
    /**
     * 用户身份 1-下属；2-上司
     */
    private int role;
    
    private int width;
    
    /**
     * 全局变量 上下文
     */
    private Context context;
    /**
     * 转发或者选择人员时,type = true 一些图标显示与不显示
     */
    private boolean type;
    /**
     * 类描述：列表项视图持有者
     */
    class ViewHandler {
        /** 日报主题 */
        TextView tv_title;

        /**日报发布状态（草稿，发布中...）*/
        TextView tv_upload_status;
        /** 续传*/
        ImageView iv_xuchuan;
        /** 审阅显示的  小图片 新*/
        ImageView iv_new;
        /** 选择框 */
        CheckBox cb_notice;
        /** 删除 */
        TextView tv_del;
        /** 正文 */
        TextView tv_body;
        /** 全文 */
        TextView tv_show;
        /** 图片显示控件*/
        GridView gv_show_image;

        /** 位置*/
        TextView tv_location;
        /** 发送时间*/
        TextView tv_date_time;
        /** 作者*/
        TextView tv_name;
        /** 提交者头像*/
        ImageView im_title;
        /**
         * Star bar showing the first reply's score; it is hidden when the score is empty or "0".
         */
        RatingBar litilestartbar;
        /**
         * Button that opens the rating and comment popup; it is visible only for role 2.
         */
        ImageButton other_work_report;
        /**
         * Bottom reply area; it is shown when the first reply has remark text or a non-zero score.
         */
        RelativeLayout ly_bottom;
        TextView tv_bottom_body;
        TextView tv_bottom_date;
        TextView tv_report_statu;
        TextView tv_replyname;
    }

    /**
     * 首次进入时强制刷新一次列表
     */
    private boolean isfristin = true;
    /**
     * Shared holder of the row being bound. Helper methods read this field rather than a local,
     * so they act on whichever row was bound most recently.
     */
    ViewHandler vh = null;
    /**
     * Limits the extra list refreshes that the body line-count check triggers. It is reset to 1
     * when an unseen report id is bound, and a refresh is allowed only while it is below 2, so
     * each such reset permits one more refresh.
     */
    private int flushTime = 1;

    /**
     * The list is kept by reference, so setlist and addList later change the caller's own list
     * object. The Handler receives every action message this adapter sends.
     */
    public NewDailyWorkReportAdapter(Context mContext, List<NewDailyInfoDto> list, Handler activity, int role, boolean t, int wid) {
        context = mContext;
        dayinfolist = list;
        handler = activity;
        type = t;
        this.role = role;
        width = wid;
    }

    /**
     * Read only while rows are bound, so visible rows change only after the list is redrawn.
     */
    public void setType(boolean t) {
        type = t;
    }

    /**
     * Also decides whether removeAll clears the popup-button map, which it does only for role 2.
     */
    public void setRole(int role) {
        this.role = role;
    }

    /**
     * Clears every checked state; checkboxes already on screen update only when their rows are
     * bound again.
     */
    public void removeAllCheck() {
        chooseMap.clear();
    }

    /**
     * Forgets which reports are collapsible or expanded. The next binds therefore measure line
     * counts again and reset each body to its collapsed form.
     */
    public void removeAll() {
        tv_maps.clear();
        tv_showHashMap.clear();
        tv_bodyHashMap.clear();
        if (role == 2) {
            map.clear();
        }
    }

    @Override
    public int getCount() {
        // The list must be non-null; setlist and addList create one when it is null.
        return dayinfolist.size();
    }

    @Override
    public Object getItem(int position) {
        return dayinfolist.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is the position, so the same report gets a different id once the list is
        // reordered or refilled.
        return position;
    }

    @Override
    public View getView(final int position, View converView, ViewGroup viewGroup) {

        // A new row gets its views looked up once and stored as the tag; a recycled row reuses
        // them through getTag.
        if (converView == null) {
            vh = new ViewHandler();
            converView = LayoutInflater.from(context).inflate(cn.mellerex.appworkassist.R.layout.work_report_item, null);
            vh.tv_title = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_title);
            vh.tv_upload_status = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_upload_status);
            vh.iv_xuchuan = (ImageView) converView.findViewById(R.id.iv_xuchuan);
            vh.iv_new = (ImageView) converView.findViewById(R.id.iv_new);
            vh.cb_notice = (CheckBox) converView.findViewById(cn.mellerex.appworkassist.R.id.cb_notice);
            vh.tv_del = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.bnt_del);
            vh.tv_body = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_body);
            // The view under this id must be a Button or a subclass of it, or this cast throws; it
            // is stored as a plain TextView.
            vh.tv_show = (Button) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_show);

            vh.gv_show_image = (GridView) converView.findViewById(cn.mellerex.appworkassist.R.id.gv_show_image);

            vh.tv_location = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_location);
            vh.tv_date_time = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_date_time);
            vh.tv_name = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_name);
            vh.im_title = (ImageView) converView.findViewById(cn.mellerex.appworkassist.R.id.im_title);
            vh.litilestartbar = (RatingBar) converView.findViewById(cn.mellerex.appworkassist.R.id.litile_startbar_work_report);
            vh.other_work_report = (ImageButton) converView.findViewById(cn.mellerex.appworkassist.R.id.other_work_report);
            vh.ly_bottom = (RelativeLayout) converView.findViewById(cn.mellerex.appworkassist.R.id.ly_bottom);
            vh.tv_bottom_body = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_bottom_body);
            vh.tv_bottom_date = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_bottom_date);
            vh.tv_report_statu = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_report_statu);
            vh.tv_replyname = (TextView) converView.findViewById(cn.mellerex.appworkassist.R.id.tv_replyname);
            converView.setTag(vh);
        } else {
            vh = (ViewHandler) converView.getTag();
        }

        /**
         * 允许用户选择复制标题，名字，位置，正文
         */
        vh.tv_title.setTextIsSelectable(true);
        vh.tv_name.setTextIsSelectable(true);
        vh.tv_location.setTextIsSelectable(true);
        vh.tv_body.setTextIsSelectable(true);

        //提取每一个item的dto
        final NewDailyInfoDto di = dayinfolist.get(position);

        /**
         * 取标题
         */
        String title;
        // The title is set only when it is non-empty, so a recycled row keeps the previous text
        // when the title is empty.
        title = di.getTypeName();
        if (StringUtils.isNotEmpty(title)) {
            vh.tv_title.setText(title);
        }
        /**
         * 取正文
         */
        final String body = di.getContent();
        vh.tv_body.setText(body);
        //如果尚未记录为可折叠日报
        if (!tv_maps.containsKey(di.getId())) {
            if (!infoMap.containsKey(di.getId())) {
                //重置刷新次数
                flushTime = 1;
                infoMap.put(di.getId(), di);

            }
            final TextView tv_body = vh.tv_body;
            //布局完成后，如果大于3行则刷新列表以显示全文按钮
            vh.tv_body.post(new Runnable() {
                @Override
                public void run() {
                    // A refresh runs when the body is over 3 lines and flushTime is below 2, or on
                    // the very first run in any case. Example: the first bind finds isfristin true
                    // and refreshes, and flushTime becomes 2. Further posts then do nothing until
                    // an unseen id resets flushTime to 1.
                    if (((tv_body.getLineCount() > 3) && (flushTime < 2)) || isfristin) {
                        isfristin = false;
                        flushTime++;
                        notifyDataSetChanged();
                    }
                }
            });
        }
        // The body and expand button are recorded under the report id once the body exceeds 3
        // lines. After that the id is never checked again until removeAll, so the expand button
        // stays visible for it.
        if ((vh.tv_body.getLineCount() > 3) && (!tv_maps.containsKey(di.getId()))) {
            HashMap<String, TextView> tv_map = new HashMap<String, TextView>();
            tv_map.put("body", vh.tv_body);
            tv_map.put("show", vh.tv_show);
            tv_maps.put(di.getId(), tv_map);

        }
        //如果没有该项，则不设置
        if (!tv_maps.containsKey(di.getId())) {
            vh.tv_show.setVisibility(View.GONE);
        } else {//否则，设置
            vh.tv_show.setVisibility(View.VISIBLE);
            //如果显示全文的时候
            if (tv_showHashMap.containsKey(di.getId())) {
                vh.tv_show.setText("收起");
            } else {//如果显示简要的时候
                vh.tv_show.setText("全文");
            }
            if (tv_bodyHashMap.containsKey(di.getId())) {
                vh.tv_body.setMaxLines(Integer.MAX_VALUE);
            } else {
                vh.tv_body.setMaxLines(3);
            }
        }
        showOrHideListener(di, position);

        /**
         * 获取位置
         */
        String addrs;
        addrs = di.getAddress();
        if (StringUtils.isNotEmpty(addrs)) {
            // The fixed placeholder address is treated like an empty one and hides the location
            // line.
            if (!"无位置信息".equals(addrs)) {
                vh.tv_location.setVisibility(View.VISIBLE);
                vh.tv_location.setText(addrs);
            } else {
                vh.tv_location.setVisibility(View.GONE);
            }
        } else {
            vh.tv_location.setVisibility(View.GONE);
        }

        /**
         * 取图片
         */
        List<ImageDataCard> photos = di.getPhotos();
        // Cell size is one fifth of the screen width after removing 24 dp; the width then loses
        // another 16 dp while the height does not. Example: with a 1080 px screen and dip2px
        // giving 72 for 24 and 48 for 16, (1080 − 72) / 5 = 201. That gives cells 153 px wide and
        // 201 px high.
        if ((photos != null) && (photos.size() > 0)) {
            vh.gv_show_image.setVisibility(View.VISIBLE);
            ImageAdapter adapters = new ImageAdapter(context, photos);
            int px = ViewUtils.dip2px(context, 24);
            int widths = Math.round((ActivityUtils.getWidth(context) - px) / 5);
            int heights = Math.round((ActivityUtils.getWidth(context) - px) / 5);
            int px2 = ViewUtils.dip2px(context, 16);
            adapters.setWidHig(widths - px2, heights);
            vh.gv_show_image.setAdapter(adapters);

        } else {
            vh.gv_show_image.setVisibility(View.GONE);
        }
        /**
         * 取日期
         */
        String date_time;
        date_time = di.getCreateDate();
        if (StringUtils.isNotEmpty(date_time)) {
            vh.tv_date_time.setText(date_time);
        }
        /**
         * 取提交者
         */
        String Name;
        Name = di.getSubmitter();
        // Both click listeners open the contact detail screen with the submitter id. They are
        // attached only when the submitter name is non-empty.
        final String submitterId = di.getSubmitterId();
        if (StringUtils.isNotEmpty(Name)) {
            vh.tv_name.setText(Name);
           
            /**
             * 用户名跳转到用户详情
             */
            vh.tv_name.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    intent.putExtra("contactUserID", submitterId);
                    context.startActivity(intent);
                }
            });
            
            /**
             * 用户头像跳转到通讯录详情
             */
            vh.im_title.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    Intent intent = new Intent(context, ContactDetailActivity.class);
                    intent.putExtra("contactUserID", submitterId);
                    context.startActivity(intent);

                }
            });
        }
        // 设置不同身份可以显示的  控件
        defficalRoleLayout(di, position);
        // The row height is captured now and later sent as arg2 of the comment-edit message. A
        // freshly inflated row that has not been laid out yet reports 0.
        int h = converView.getHeight();

        // The latest popup button for this report is stored here so that the popup listeners can
        // toggle its selected state.
        map.put(di.getId(), vh.other_work_report);
        //给上司使用
        setShowOtherLayoutListoner(di, position, h);
        /**
         * 上司  选择框设置
         */
        if (chooseMap.containsKey(di.getId())) {
            vh.cb_notice.setChecked(true);
        } else {
            vh.cb_notice.setChecked(false);
        }
        setCheckBoxListener(di, position);
        return converView;
    }

    /**
     * The click toggles both expand maps for this id and then sends a message with arg1 7 and the
     * position, without refreshing the list itself. The button is visible only when tv_maps holds
     * the id, which tv_maps.get needs here.
     */
    private void showOrHideListener(final NewDailyInfoDto di, final int position) {
        final String id = di.getId();
        vh.tv_show.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {

                //如果已经是放开日报了
                if (tv_showHashMap.containsKey(id)) {
                    tv_showHashMap.remove(id);
                } else {
                    tv_showHashMap.put(id, tv_maps.get(id).get("show"));
                }
                if (tv_bodyHashMap.containsKey(id)) {
                    tv_bodyHashMap.remove(id);
                } else {
                    tv_bodyHashMap.put(id, tv_maps.get(id).get("body"));
                }

                Message msgMessage = handler.obtainMessage();
                msgMessage.arg1 = 7;
                msgMessage.what = position;
                handler.sendMessage(msgMessage);

            }
        });
    }

    //给上司使用全部试图
    private void setShowOtherLayoutListoner(final NewDailyInfoDto di, final int position, final int h) {
        
        vh.other_work_report.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                createPup(di, arg0, position, h);
                map.get(di.getId()).setSelected(true);

            }
        });
    }

    /**
     * If the report has no replies, an empty ReplyDto is added to the report itself, so get(0)
     * below is always valid. Only the first reply is shown. The bottom area is visible when it has
     * remark text, or when rating reports a non-zero score.
     */
    private void hadComment(final NewDailyInfoDto di, int role) {
        if ((di.getReplyList() == null) || (di.getReplyList().size() == 0)) {
            di.setReplyList(new ArrayList<ReplyDto>());
            di.getReplyList().add(new ReplyDto());
        }
        boolean b = rating(di);

        // 点评者姓名
        String replyName = di.getReplyList().get(0).getReplyName();
        final String replyId = di.getReplyList().get(0).getReplyUserId();
        vh.tv_replyname.setText(replyName);
        
        /**
         * 点评者姓名跳转到通讯录详情
         */
        vh.tv_replyname.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                Intent intent = new Intent(context, ContactDetailActivity.class);
                intent.putExtra("contactUserID", replyId);
                context.startActivity(intent);

            }
        });
        
        String remark = di.getReplyList().get(0).getReplyContent();
        vh.tv_bottom_date.setText(di.getReplyList().get(0).getReplyDate());

        if (StringUtils.isNotEmpty(remark)) {
            vh.ly_bottom.setVisibility(View.VISIBLE);
            vh.tv_bottom_body.setText(remark);
            vh.tv_bottom_body.setVisibility(View.VISIBLE);
        } else {//如果点评内容为空
            vh.tv_bottom_body.setText("");
            vh.tv_bottom_body.setVisibility(View.GONE);
            //如果只有点评星级
            if (!b) {
                vh.ly_bottom.setVisibility(View.GONE);
            } else {
                vh.ly_bottom.setVisibility(View.VISIBLE);
            }
        }

        // The popup button is shown only to role 2, whatever the caller did before.
        if (role != 2) {
            vh.other_work_report.setVisibility(View.GONE);
        } else {
            vh.other_work_report.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Returns true only when the first reply's score is non-empty and not "0". In that case the
     * star bar is shown with the parsed value; Float.valueOf throws on a non-numeric score. The
     * reply list is padded the same way as in hadComment, so this method can also run on its own.
     */
    private boolean rating(final NewDailyInfoDto di) {
        if ((di.getReplyList() == null) || (di.getReplyList().size() == 0)) {
            di.setReplyList(new ArrayList<ReplyDto>());
            di.getReplyList().add(new ReplyDto());
        }
        // 评分
        String rating = di.getReplyList().get(0).getReplyScore();
        if (StringUtils.isNotEmpty(rating)) {
            if (!"0".equals(rating)) {
                vh.litilestartbar.setVisibility(View.VISIBLE);
                vh.litilestartbar.setRating(Float.valueOf(rating));
                return true;
            } else {
                vh.litilestartbar.setVisibility(View.GONE);
            }
        } else {
            vh.litilestartbar.setVisibility(View.GONE);
        }
        return false;
    }

    /**
     * Each click flips this report's entry in chooseMap. It sends arg1 8 with arg2 1 when the
     * report becomes checked and 0 when it is unchecked, then redraws the list so the boxes follow
     * the map.
     */
    private void setCheckBoxListener(final NewDailyInfoDto di, final int position) {
        vh.cb_notice.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                Message msg = handler.obtainMessage();
                msg.arg1 = 8;
                msg.what = position;
                if (chooseMap.containsKey(di.getId())) {
                    chooseMap.remove(di.getId());
                    msg.arg2 = 0;
                    handler.sendMessage(msg);
                } else {
                    chooseMap.put(di.getId(), vh.cb_notice);
                    chooseMap.get(di.getId());
                    msg.arg2 = 1;
                    handler.sendMessage(msg);
                }
                notifyDataSetChanged();
            }
        });
    }

    /**
     * 创建popupwindow来实现点评星星、编辑
     */
    private void createPup(final NewDailyInfoDto di, View v, final int position, final int h) {
        View pupView = LayoutInflater.from(context).inflate(R.layout.startbar_popwindow, null);
        final PopupWindow popupWindow = new PopupWindow(pupView, ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT, true);
        RatingBar starbar = (RatingBar) pupView.findViewById(R.id.starbar);

        if ((di.getReplyList() == null) || (di.getReplyList().size() == 0)) {
            di.setReplyList(new ArrayList<ReplyDto>());
            di.getReplyList().add(new ReplyDto());
        }
        String rating = di.getReplyList().get(0).getReplyScore();

        starbar.setVisibility(View.VISIBLE);
        if (StringUtils.isNotEmpty(rating) && !"0".equals(rating)) {
            starbar.setRating(Float.valueOf(rating));
        }

        // A step of 1 keeps ratings to whole stars, so the int cast of the rating sent as arg2
        // drops nothing.
        starbar.setStepSize(1);
        starbar.setOnRatingBarChangeListener(new RatingBar.OnRatingBarChangeListener() {

            @Override
            public void onRatingChanged(RatingBar arg0, float arg1, boolean arg2) {
                // A rating change sends arg1 3 with the star count as arg2, then closes the popup
                // and clears the button's selected state.
                Message msg = handler.obtainMessage();
                msg.arg1 = 3;
                msg.what = position;
                msg.arg2 = (int) arg1;
                handler.sendMessage(msg);
                popupWindow.dismiss();
                map.get(di.getId()).setSelected(false);
            }
        });
        ImageView iv_comment_edit = (ImageView) pupView.findViewById(R.id.iv_comment_edit);
        iv_comment_edit.setVisibility(View.VISIBLE);
        iv_comment_edit.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View arg0) {
                // The popup is closed before the edit message is sent, and the message goes out
                // 100 ms later with arg1 1 and the row height as arg2.
                popupWindow.dismiss();
                Message msg = handler.obtainMessage();
                msg.arg1 = 1;
                msg.what = position;
                msg.arg2 = h;
                map.get(di.getId()).setSelected(false);
                handler.sendMessageDelayed(msg, 100);

            }
        });
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        // A PopupWindow needs a background drawable before outside touches can dismiss it.
        popupWindow.setBackgroundDrawable(new ColorDrawable());//消除边框
        int[] location = new int[2];
        v.getLocationOnScreen(location);
        // The popup is placed at two fifths of the button's screen x and 30 px above its top.
        // Example: a button at (900, 500) puts the popup at (360, 470).
        popupWindow.showAtLocation(v, Gravity.NO_GRAVITY, location[0] * 2 / 5, location[1] - 30);
        popupWindow.setTouchable(true);
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Any touch clears the button's selected state, and returning false leaves the
                // popup's own touch handling in effect.
                map.get(di.getId()).setSelected(false);
                return false;
            }
        });

    }

    /**
     * Hides every view that depends on role or status, so a recycled row shows none of the
     * previous row's controls until the role switch turns them on again.
     */
    private void setRoleGONE() {
        vh.tv_upload_status.setVisibility(View.GONE);
        vh.iv_xuchuan.setVisibility(View.GONE);
        vh.tv_report_statu.setVisibility(View.GONE);
        vh.ly_bottom.setVisibility(View.GONE);
        vh.tv_del.setVisibility(View.GONE);
        vh.cb_notice.setVisibility(View.GONE);
        vh.iv_new.setVisibility(View.GONE);
    }

    /**
     * 根据角色设置界面
     * @param di
     * @param position
     */
    private void defficalRoleLayout(final NewDailyInfoDto di, final int position) {
        setRoleGONE();
        switch (role) {
            case 1:
                vh.tv_name.setVisibility(View.VISIBLE);
                hadComment(di, role);
                //如果日报上传完成
                if ("2".equals(di.getHasUploadForm())) {
                    vh.tv_upload_status.setVisibility(View.GONE);
                    vh.iv_xuchuan.setVisibility(View.GONE);
                    //日报状态
                    if (!"2".equals(di.getStatus())) {
                        vh.tv_report_statu.setVisibility(View.VISIBLE);
                        vh.tv_del.setVisibility(View.VISIBLE);
                        vh.tv_del.setOnClickListener(new View.OnClickListener() {//设置删除监听事件

                                @Override
                            public void onClick(View arg0) {
                                Message msg = handler.obtainMessage();
                                msg.arg1 = 5;
                                msg.what = position;
                                msg.obj = di.getId();
                                handler.sendMessage(msg);
                            }
                        });
                    } else {
                        vh.tv_report_statu.setVisibility(View.GONE);
                        vh.tv_del.setVisibility(View.GONE);
                    }
                } else if ("1".equals(di.getHasUploadForm())) {//如果日报续传
                    vh.tv_upload_status.setVisibility(View.GONE);
                    vh.iv_xuchuan.setVisibility(View.VISIBLE);
                   
                    vh.tv_report_statu.setVisibility(View.GONE);
                    vh.tv_del.setVisibility(View.GONE);    

                    /**
                     * 点击续传按钮监听
                     */
                   
                    vh.iv_xuchuan.setOnClickListener(new View.OnClickListener() {

                        @Override
                        public void onClick(View v) {
                            Message msg = handler.obtainMessage();
                            msg.what = position;
                            msg.obj = di.getId();
                            msg.arg1 = 10004;
                            //将数据存入本地
                            String forms = LoginInfo.getFormCache(context);
                            Map<String, Object> maps = null;
                            if ((forms != null) && !forms.equals("")) {
                                maps = JsonUtils.getMapFromJson(forms);
                            } else {
                                maps = new HashMap<String, Object>();
                            }

                            maps.put(di.getId(), "true");
                            LoginInfo.setValue(context, "formCache", JsonUtils.mapToJson(maps));

                            handler.sendMessage(msg);
                        }
                    });
                } else {//表单上传中
                	vh.tv_upload_status.setVisibility(View.VISIBLE);
                    vh.iv_xuchuan.setVisibility(View.GONE);
                    
                    vh.tv_report_statu.setVisibility(View.GONE);
                    vh.tv_del.setVisibility(View.GONE);
                }

                vh.other_work_report.setVisibility(View.GONE);
                break;
            case 2:
                vh.tv_name.setVisibility(View.VISIBLE);
                // When type is set, role 2 shows the selection checkbox. Otherwise it shows the
                // new icon only for reports whose status is "0".
                if (type) {
                    //全部日报(转载日报+选人日报)的  复选框
                    vh.cb_notice.setVisibility(View.VISIBLE);
                    vh.iv_new.setVisibility(View.GONE);
                } else {
                    //如果是未读日报
                	vh.cb_notice.setVisibility(View.GONE);
                    if ("0".equals(di.getStatus())) {
                    	vh.iv_new.setVisibility(View.VISIBLE);
                    } else {
                    	vh.iv_new.setVisibility(View.GONE);
                    }
                }
                hadComment(di, role);
                break;
            case 3:
                vh.tv_name.setVisibility(View.VISIBLE);
                //隐藏下方点评区域
                vh.other_work_report.setVisibility(View.GONE);
                vh.ly_bottom.setVisibility(View.GONE);
                break;
            default:
                break;
        }
    }

    /**
     * 设置日报列表
     */
    public void setlist(List<NewDailyInfoDto> list) {
        if (dayinfolist == null) {
            dayinfolist = new ArrayList<NewDailyInfoDto>();
        } else {
            dayinfolist.clear();
        }
        dayinfolist.addAll(list);
    }

    /**
     * 追加日报列表
     */
    public void addList(List<NewDailyInfoDto> list) {
        if (dayinfolist == null) {
            dayinfolist = new ArrayList<NewDailyInfoDto>();
        }
        dayinfolist.addAll(list);
    }
}
