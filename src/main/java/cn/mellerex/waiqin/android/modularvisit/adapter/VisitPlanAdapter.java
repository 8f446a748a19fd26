/*
 * Binds VisitManagementListDto rows, one per person, to list items that show the user name and a
 * line of finished against planned visits.
 */
package cn.mellerex.waiqin.android.modularvisit.adapter;

import android.support.v4.app.FragmentActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanManageDto;

import java.util.List;

/**
 * 拜访计划管理：每人当天的计划数与已执行数
 */
public class VisitPlanAdapter extends BaseAdapter {
    private FragmentActivity context;
    private List<VisitPlanManageDto.VisitManagementListDto> list;

    public VisitPlanAdapter(FragmentActivity context, List<VisitPlanManageDto.VisitManagementListDto> list) {
        this.context = context;
        // Keeps the given list reference, so changes to that list appear after
        // notifyDataSetChanged.
        this.list = list;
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
        // The position serves as the id, so ids do not stay with a row when the data changes.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ViewHolder vh;
        // A row is inflated only when no recycled view is offered; the holder in the view tag
        // caches the two TextViews so recycled rows skip findViewById.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = LayoutInflater.from(context).inflate(R.layout.modular_visit_plan_manage_item, null);
            vh.name = (TextView) convertView.findViewById(R.id.tv_name);
            vh.count = (TextView) convertView.findViewById(R.id.tv_count);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        VisitPlanManageDto.VisitManagementListDto dto = list.get(position);
        vh.name.setText(dto.userName);
        // For finishNum 3 and taskNum 5 this shows 已执行3/计划5, that is, 3 finished out of 5 planned.
        vh.count.setText("已执行" + dto.finishNum + "/计划" + dto.taskNum);
        return convertView;
    }

    private class ViewHolder {
        private TextView name;
        private TextView count;
    }
}
