/*
 * Binds a list of VisitingLineDto rows to list items that show a route name, a trimmed
 * start-to-end time range, a user name and a colored status label. The constructor reads two
 * labels from LoginInfo and falls back to defaults. getView inflates a row only when no recycled
 * view is passed in, and keeps the row's TextViews in a ViewHolder stored as the view's tag. Every
 * bind first clears or hides each field and then fills it from the current item, so a recycled row
 * never keeps values from an earlier position.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modular.nfcpatrol.dto.VisitingLineDto;

import java.util.List;

/**
 * 外勤、拜访、线路列表适配器
 */
public class NFCVisitingTodayPlanLineAdapter extends BaseAdapter {
    private List<VisitingLineDto> list;
    private Context context;
    private LayoutInflater inflater;
    private String action_typeString;
    private String name_typeString;

    public NFCVisitingTodayPlanLineAdapter(Context context, List<VisitingLineDto> list) {
        this.list = list;
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        // Both labels come from the login data. When the stored value is null or empty by
        // StringUtils, they fall back to the fixed defaults "客户" (customer) and "拜访" (visit).
        this.name_typeString = LoginInfo.getCusObject(context);
        if (StringUtils.isEmpty(this.name_typeString)) {
            this.name_typeString = "客户";
        }
        this.action_typeString = LoginInfo.getCusAction(context);
        if (StringUtils.isEmpty(this.action_typeString)) {
            this.action_typeString = "拜访";
        }
    }

    @Override
    public int getCount() {
        // The adapter holds the caller's list itself, so changes to that list show once the
        // adapter is told its data changed.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder mHolder;
        if (convertView == null) {
            mHolder = new ViewHolder();
            // A new row is inflated only when there is no recycled view. The holder set as its tag
            // lets later binds skip the findViewById lookups.
            convertView = inflater.inflate(R.layout.modular_visit_todayplan_item, null);

            mHolder.name = (TextView) convertView.findViewById(R.id.tv_name);
            // The hint shows "no information" when a row has no text yet. Text is cleared before
            // each bind, so a recycled row shows the hint too when its value is empty.
            mHolder.name.setHint("暂无信息");
            mHolder.name.setHintTextColor(context.getResources().getColor(R.color.contact_detail_bg_gray));
            mHolder.location = (TextView) convertView.findViewById(R.id.tv_location);
            mHolder.location.setHint("暂无信息");
            mHolder.location.setHintTextColor(context.getResources().getColor(R.color.contact_detail_bg_gray));
            mHolder.wait_signout = (TextView) convertView.findViewById(R.id.tv_wait_signout);
            mHolder.username = (TextView) convertView.findViewById(R.id.tv_username);

            convertView.setTag(mHolder);
        } else {
            mHolder = (ViewHolder) convertView.getTag();
        }

        VisitingLineDto pd = list.get(position);

        mHolder.name.setText("");
        if (StringUtils.isNotEmpty(pd.getVisitRoutName())) {
            mHolder.name.setText(pd.getVisitRoutName());
        }

        mHolder.location.setText("");
        // A start date of five characters or fewer leaves the field empty, so the hint shows. A
        // longer one drops its first five characters and stops at index 16: a 19-character
        // "yyyy-MM-dd HH:mm:ss" value becomes "MM-dd HH:mm", and a 10-character "yyyy-MM-dd" value
        // becomes "MM-dd".
        if (StringUtils.isNotEmpty(pd.getBeginDate()) && pd.getBeginDate().length() > 5) {

            String dateString;
            if (pd.getBeginDate().length() > 16) {
                dateString = pd.getBeginDate().substring(5, 16);
            } else {
                dateString = pd.getBeginDate().substring(5);
            }

            // The end date is trimmed the same way. When it is missing or too short, only the
            // start part is shown, with no separator.
            if (StringUtils.isNotEmpty(pd.getEndDate()) && pd.getEndDate().length() > 5) {
                String enddate;
                if (pd.getEndDate().length() > 16) {
                    enddate = pd.getEndDate().substring(5, 16);
                } else {
                    enddate = pd.getEndDate().substring(5);
                }

                mHolder.location.setText(dateString + "  至  " + enddate);
            } else {
                mHolder.location.setText(dateString);
            }
        }

        mHolder.username.setText("");
        if(StringUtils.isNotEmpty(pd.getVisitRoutUserName())){
            mHolder.username.setText(pd.getVisitRoutUserName());
        }

        // The label is hidden first so a recycled row never keeps an earlier one. Only the codes
        // "0" to "4" show a label, and any other value, including null, leaves it hidden. Codes 0
        // to 2 (not started, in progress, completed) use the green-gray color; 3 and 4 (cancelled,
        // overdue) use the orange one.
        mHolder.wait_signout.setVisibility(View.GONE);
        if("0".equals(pd.getVisitRoutUserStatus())){
            mHolder.wait_signout.setVisibility(View.VISIBLE);
            mHolder.wait_signout.setTextColor(context.getResources().getColor(R.color.contact_user_bg_gray_green));
            mHolder.wait_signout.setText("未开始");
        } else if("1".equals(pd.getVisitRoutUserStatus())){
            mHolder.wait_signout.setVisibility(View.VISIBLE);
            mHolder.wait_signout.setTextColor(context.getResources().getColor(R.color.contact_user_bg_gray_green));
            mHolder.wait_signout.setText("进行中");
        } else if("2".equals(pd.getVisitRoutUserStatus())){
            mHolder.wait_signout.setVisibility(View.VISIBLE);
            mHolder.wait_signout.setTextColor(context.getResources().getColor(R.color.contact_user_bg_gray_green));
            mHolder.wait_signout.setText("已完成");
        }else if("3".equals(pd.getVisitRoutUserStatus())){
            mHolder.wait_signout.setVisibility(View.VISIBLE);
            mHolder.wait_signout.setTextColor(context.getResources().getColor(R.color.orange_sign));
            mHolder.wait_signout.setText("已取消");
        }else if("4".equals(pd.getVisitRoutUserStatus())){
            mHolder.wait_signout.setVisibility(View.VISIBLE);
            mHolder.wait_signout.setTextColor(context.getResources().getColor(R.color.orange_sign));
            mHolder.wait_signout.setText("已超期");
        }

        return convertView;
    }

    /**
     * Caches the row's four TextViews so each bind reuses them.
     */
    private class ViewHolder {
        private TextView name, location,wait_signout,username;
    }

}
