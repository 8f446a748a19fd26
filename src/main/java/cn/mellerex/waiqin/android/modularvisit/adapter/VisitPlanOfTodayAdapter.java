/*
 * Binds a caller-owned list of visit plans to list rows that show a customer name, an address and
 * a sign-in status, plus a selection marker for unstarted plans. The adapter rereads the list, the
 * selection map and the canCheck flag on every getView, so after changing any of them the caller
 * has to call notifyDataSetChanged for the visible rows to update.
 */
package cn.mellerex.waiqin.android.modularvisit.adapter;

import android.content.Context;
import android.os.Handler;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;

import java.util.List;
import java.util.Map;

public class VisitPlanOfTodayAdapter extends BaseAdapter {
    private String userId;
    private String name_typeString;
    private String action_typeString;
    private Context context;
    private List<VisitPlanDto> list;
    private boolean isInPlanManage;
    private boolean canCheck;
    private Map<Integer, VisitPlanDto> visitPlanMaps;
    private Handler mHandler;

    public void setCanCheck(boolean canCheck) {
        this.canCheck = canCheck;
    }

    public void setVisitPlanMaps(Map<Integer, VisitPlanDto> visitPlanMaps) {
        this.visitPlanMaps = visitPlanMaps;
    }
    public void setHandler(Handler handler){
        this.mHandler=handler;
    }

    public VisitPlanOfTodayAdapter(Context context, List<VisitPlanDto> list, boolean isInPlanManage) {
        this.list = list;
        this.context = context;
        this.isInPlanManage = isInPlanManage;
        this.userId = LoginInfo.getUserId(context);
        name_typeString = LoginInfo.getCusObject(context);
        // When LoginInfo gives an empty label, the defaults 客户 (customer) and 拜访 (visit) are used
        // instead.
        if (StringUtils.isEmpty(name_typeString)){
            name_typeString="客户";
        }
        action_typeString= LoginInfo.getCusAction(context);
        if (StringUtils.isEmpty(action_typeString)){
            action_typeString="拜访";
        }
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // Rows are recycled: a new row inflates the item layout and stores its views in a
        // ViewHolder tag, and a reused row takes that holder back, so every view below must be
        // reset because it may still show another plan.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.modular_visit_todayplan_item, null);
            vh.name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.location = (TextView) convertView.findViewById(R.id.tv_location);
            vh.wait_signout = (TextView) convertView.findViewById(R.id.tv_wait_signout);
            vh.sign_in_time = (TextView) convertView.findViewById(R.id.tv_signtime);
            vh.chk_contact=(ImageView) convertView.findViewById(R.id.chk_contact);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        VisitPlanDto pd = list.get(position);

        // The marker shows only when checking is on, the plan is unstarted (signState 0) and the
        // adapter is in plan-management mode; INVISIBLE rather than GONE keeps its space so the
        // row text stays aligned.
        if(canCheck&&pd.signState==0&&isInPlanManage){
            vh.chk_contact.setVisibility(View.VISIBLE);
        }else{
            vh.chk_contact.setVisibility(View.INVISIBLE);
        }

        // Selection is membership of the plan's visitTaskId among the map's keys, e.g. a key 12
        // marks the row whose visitTaskId is 12 as selected; the map's values are not read.
        if(visitPlanMaps!=null){
            if(visitPlanMaps.containsKey(pd.visitTaskId)){
                vh.chk_contact.setSelected(true);
            }else{
                vh.chk_contact.setSelected(false);
            }
        }

        // Cleared first so that an empty cusName never leaves a recycled row showing the previous
        // plan's name.
        vh.name.setText("");
        if (StringUtils.isNotEmpty(pd.cusName)) {
            vh.name.setText(pd.cusName);
        }
        if (StringUtils.isNotEmpty(pd.cusAddress)) {
            vh.location.setText(pd.cusAddress);
        } else {
            vh.location.setText("暂无地址");
        }
        // Both status views start hidden; any case other than the three branches below, such as
        // state 0 or 2 outside plan management, leaves them hidden.
        vh.wait_signout.setVisibility(View.GONE);
        vh.sign_in_time.setVisibility(View.GONE);
        // 已签到
        if (pd.signState == 1) {
            if (StringUtils.isNotEmpty(pd.signInTime)) {
                vh.sign_in_time.setVisibility(View.VISIBLE);
                // Keeps the text between the first space and the last colon, so a value shaped
                // "yyyy-MM-dd HH:mm:ss" yields "HH:mm"; a value with no colon makes lastIndexOf
                // return -1 and substring throws.
                String time = pd.signInTime.substring(pd.signInTime.indexOf(" ") + 1, pd.signInTime.lastIndexOf(":"));
                vh.sign_in_time.setText(time + " 已签到");
            } else {
                vh.sign_in_time.setVisibility(View.GONE);
                vh.sign_in_time.setText("");
            }

            vh.wait_signout.setVisibility(View.VISIBLE);
            vh.wait_signout.setText("待签退");
        } else if (pd.signState == 0 && isInPlanManage) {
            vh.sign_in_time.setVisibility(View.GONE);
            vh.sign_in_time.setText("");
            vh.wait_signout.setVisibility(View.VISIBLE);
            vh.wait_signout.setText("未执行");
        } else if (pd.signState == 2 && isInPlanManage) {
            vh.sign_in_time.setVisibility(View.GONE);
            vh.sign_in_time.setText("");
            vh.wait_signout.setVisibility(View.VISIBLE);
            vh.wait_signout.setText("已执行");
        }
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView location;
        private TextView wait_signout;
        private TextView sign_in_time;
        private ImageView chk_contact;
    }
}
