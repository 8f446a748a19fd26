package cn.mellerex.waiqin.android.modularnotice.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ScrollView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.activity.ContactDetailActivity;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularnotice.mygridview.MgridView;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.List;

/**
 * 历史公告的人员
 */
public class NoticePersonActivity extends ImageTitleActivity {

    private LoadingDialog loadingDialog;

    @ViewInject(R.id.scrollView1)
    private ScrollView scrollView1;

    @ViewInject(R.id.gv_read_noticeuser)
    private MgridView gv_read; // 已阅


    @ViewInject(R.id.gv_unread_noticeuser)
    private MgridView gv_unread; // 未阅

    @ViewInject(R.id.tv_read_notice_number)
    private TextView read_number; // 已阅人数

    @ViewInject(R.id.tv_unread_notice_number)
    private TextView unread_number; // 未阅人数

    private ContactUserDto contact;
    private IContactBiz icontactBiz;
    /**
     * Never used for a result; getContactDetail launches the detail screen with plain
     * startActivity.
     */
    private final int CONTACT_DETAIL = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_notice_person);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        setTitle(R.string.modular_notice_persondetail);
        icontactBiz = new ContactImpl();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setContent("\u6b63\u5728\u83b7\u53d6\u4fe1\u606f...");
        final List<ContactUserDto> unreadcondto = (List<ContactUserDto>) getIntent().getSerializableExtra(
                "unreadList"); // 未阅人员
        final List<ContactUserDto> readcondto = (List<ContactUserDto>) getIntent().getSerializableExtra("readList"); // 已阅人员

        // Each section is hidden when its list is null or empty, so the count and the grid show
        // only for people who exist.
        if (unreadcondto == null || unreadcondto.size() == 0) {
            findViewById(R.id.ly_unread).setVisibility(View.GONE);
        } else {
            unread_number.setText("\u672a\u9605\u4eba\u6570(" + unreadcondto.size() + ")");
            gv_unread.setAdapter(new InfoAdapter(NoticePersonActivity.this, unreadcondto));
            gv_unread.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // 查看联系人
                    getContactDetail(unreadcondto.get(arg2).id);
                }
            });
            // Unfocusable so the grid inside the ScrollView does not take focus and scroll the
            // page on its own.
            gv_unread.setFocusable(false);
        }

        if (readcondto == null || readcondto.size() == 0) {
            findViewById(R.id.ly_read).setVisibility(View.GONE);
        } else {
            read_number.setText("\u5df2\u9605\u4eba\u6570(" + readcondto.size() + ")");
            gv_read.setAdapter(new InfoAdapter(NoticePersonActivity.this, readcondto));
            gv_read.setOnItemClickListener(new AdapterView.OnItemClickListener() {

                @Override
                public void onItemClick(AdapterView<?> arg0, View arg1, int arg2, long arg3) {
                    // 查看联系人
                    getContactDetail(readcondto.get(arg2).id);
                }
            });
            gv_read.setFocusable(false);
        }

    }

    /**
     * 适配器
     */
    public class InfoAdapter extends BaseAdapter {
        private LayoutInflater inflater;
        private List<ContactUserDto> lists;

        public InfoAdapter(Context context, List<ContactUserDto> list) {
            inflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            lists = list;
        }

        public int getCount() {
            return lists.size();
        }

        /**
         * getItem and getItemId are not used; the click listeners read the source list by position
         * instead.
         */
        public Object getItem(int arg0) {
            return null;
        }

        public long getItemId(int arg0) {
            return 0;
        }

        /**
         * Rows are recycled through ViewHolder. Only the name is bound; the image view is looked
         * up but never set.
         */
        public View getView(int position, View convertView, ViewGroup parent) {
            ViewHolder holder;
            if (convertView == null) {
                holder = new ViewHolder();
                convertView = inflater.inflate(R.layout.modular_notice_oneperson_item, null);
                holder.image = (ImageView) convertView.findViewById(R.id.iv_notice_person); // 头像
                holder.personname = (TextView) convertView.findViewById(R.id.tv_notice_personname); // 姓名
                convertView.setTag(holder);
            } else {
                holder = (ViewHolder) convertView.getTag();
            }

            holder.personname.setText(lists.get(position).userRealName);

            return convertView;
        }

        private class ViewHolder {

            ImageView image;
            TextView personname;
        }
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {

    }

    /**
     * 获取联系人详情
     */
    private void getContactDetail(final int id) {
        loadingDialog.show();
        final Thread thread = new Thread(new Runnable() {

            @Override
            public void run() {
                // arg1 1 routes the result to the contact-detail branch of handler.
                Message msg = new Message();
                msg.arg1 = 1;
                try {
                    // contact is written on the worker thread and read by the handler after the
                    // message arrives, so the message must be sent after this assignment.
                    contact = icontactBiz.findContactUser(id + "", NoticePersonActivity.this);
                    if (contact != null) {
                        msg.what = 1000;
                    } else {
                        msg.what = 1001;
                    }
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                }
                // Called from the worker thread before the result is posted, so the dialog closes
                // whether the lookup succeeded or failed.
                loadingDialog.dismiss();
                handler.sendMessage(msg);
            }
        });
        thread.start();
    }

    Handler handler = new Handler() {
        @Override
        public void handleMessage(Message msg) {

            switch (msg.arg1) {
            case 1:
                // Only 1000 opens the detail screen. A null contact (1001) or any exception status
                // shows the same failure toast.
                if (msg.what == 1000) {
                    Intent intent = new Intent(NoticePersonActivity.this, ContactDetailActivity.class);
                    intent.putExtra("contactUserDto", contact);
                    startActivity(intent);
                } else {
                    ToastUtils.showMsgShort(NoticePersonActivity.this, "\u4fe1\u606f\u83b7\u53d6\u5931\u8d25\uff0c\u8bf7\u7a0d\u5019\u518d\u8bd5");
                }
                break;

            default:
                break;
            }
        }
    };

    @Override
    protected void onPause() {
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, NoticePersonActivity.this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, NoticePersonActivity.this.getClass().getName());
        super.onResume();
    }
}
