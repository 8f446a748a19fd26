/*
 * Turns a list of TmlGroupTask rows into an eight-column list whose rows scroll sideways, and
 * gives the head and foot horizontal scroll views to the DoubleHeadListAdapter base class. The
 * overridden hooks split the work into inflating a row layout, looking up its eight text views,
 * finding the row's horizontal scroller, and filling the text for one position. The count, item
 * and id methods all read the same list that was passed to the constructor.
 */
package cn.mellerex.waiqin.android.modulartaskcount.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.widget.doubleheadlist.CustomHScrollView;
import cn.mellerex.common.library.widget.doubleheadlist.DoubleHeadListAdapter;
import cn.mellerex.waiqin.android.modulartaskcount.dto.TmlGroupTask;

import java.util.List;

public class FireCountDetailAdapter extends DoubleHeadListAdapter {

    private Context     mContext;
    /**
     * Stored by reference, not copied, so edits made to the caller's list are what later rows
     * read.
     */
    private List<TmlGroupTask> list;

    public FireCountDetailAdapter(Context mContext, List<TmlGroupTask> list, CustomHScrollView cusHScrollViewHead, CustomHScrollView cusHScrollViewFoot) {
        super();
        this.mContext = mContext;
        this.list = list;
        // Head and foot scroll views are handed to the base class here, before any row is bound.
        setHeadView(cusHScrollViewHead);
        setFootView(cusHScrollViewFoot);
    }

    @Override
    public View findContentViewById(ViewGroup parent) {
        // Passing false for attachToRoot returns the row without adding it to parent, and the
        // parent is still used for layout parameters.
        return LayoutInflater.from(mContext).inflate(R.layout.firecountdetailitem_layout, parent, false);
    }

    @Override
    public DoubleHeadListViewHolder initViewHolderView(View parent) {
        // The ids tv_content1 to tv_content8 must exist in firecountdetailitem_layout, because
        // every field set here is used by setViewHolderView.
        MyViewHolder holder = new MyViewHolder();
        holder.tv_content1 = (TextView) parent.findViewById(R.id.tv_content1);
        holder.tv_content2 = (TextView) parent.findViewById(R.id.tv_content2);
        holder.tv_content3 = (TextView) parent.findViewById(R.id.tv_content3);
        holder.tv_content4 = (TextView) parent.findViewById(R.id.tv_content4);
        holder.tv_content5 = (TextView) parent.findViewById(R.id.tv_content5);
        holder.tv_content6 = (TextView) parent.findViewById(R.id.tv_content6);
        holder.tv_content7 = (TextView) parent.findViewById(R.id.tv_content7);
        holder.tv_content8 = (TextView) parent.findViewById(R.id.tv_content8);
        return holder;
    }

    @Override
    public CustomHScrollView findCustomHScrollViewById(View parent) {
        // Each row's own scroller comes from the h_scrollView id in the same row layout.
        return (CustomHScrollView) parent.findViewById(R.id.h_scrollView);
    }

    @Override
    public void setViewHolderView(DoubleHeadListViewHolder holder, int position) {
        // Each column shows its value unless StringUtils reports it empty or it equals the zero
        // text, in which case the dash placeholder is shown instead. For example, groupName "A1"
        // shows "A1", while "0" or "" shows "——".
        if(StringUtils.isNotEmpty(list.get(position).getGroupName()) && !list.get(position).getGroupName().equals("0"))
            ((MyViewHolder) holder).tv_content1.setText(list.get(position).getGroupName());
        else
            ((MyViewHolder) holder).tv_content1.setText("——");

        // Rates are compared as text against "0%" only, so "0.00%" or "0" would still be shown as
        // given.
        if(StringUtils.isNotEmpty(list.get(position).getTaskCompleteRate()) && !list.get(position).getTaskCompleteRate().equals("0%"))
            ((MyViewHolder) holder).tv_content2.setText(list.get(position).getTaskCompleteRate());
        else
            ((MyViewHolder) holder).tv_content2.setText("——");

        if(StringUtils.isNotEmpty(list.get(position).getTaskQualifiedRate()) && !list.get(position).getTaskQualifiedRate().equals("0%"))
            ((MyViewHolder) holder).tv_content3.setText(list.get(position).getTaskQualifiedRate());
        else
            ((MyViewHolder) holder).tv_content3.setText("——");

        // Count columns use "0" as their zero text, so "00" would still be shown.
        if(StringUtils.isNotEmpty(list.get(position).getTaskCount()) && !list.get(position).getTaskCount().equals("0"))
            ((MyViewHolder) holder).tv_content4.setText(list.get(position).getTaskCount());
        else
            ((MyViewHolder) holder).tv_content4.setText("——");

        if(StringUtils.isNotEmpty(list.get(position).getQualifiedCount()) && !list.get(position).getQualifiedCount().equals("0"))
            ((MyViewHolder) holder).tv_content5.setText(list.get(position).getQualifiedCount());
        else
            ((MyViewHolder) holder).tv_content5.setText("——");

        if(StringUtils.isNotEmpty(list.get(position).getUnqualifiedCount()) && !list.get(position).getUnqualifiedCount().equals("0"))
            ((MyViewHolder) holder).tv_content6.setText(list.get(position).getUnqualifiedCount());
        else
            ((MyViewHolder) holder).tv_content6.setText("——");

        if(StringUtils.isNotEmpty(list.get(position).getNotCheckedCount()) && !list.get(position).getNotCheckedCount().equals("0"))
            ((MyViewHolder) holder).tv_content7.setText(list.get(position).getNotCheckedCount());
        else
            ((MyViewHolder) holder).tv_content7.setText("——");

        // The last column, pending audit count, follows the same rule and fills tv_content8.
        if(StringUtils.isNotEmpty(list.get(position).getPendingAuditCount()) && !list.get(position).getPendingAuditCount().equals("0"))
            ((MyViewHolder) holder).tv_content8.setText(list.get(position).getPendingAuditCount());
        else
            ((MyViewHolder) holder).tv_content8.setText("——");
    }

    @Override
    public int getCount() {
        // The row count is the list size, so the list must not be null.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids move when rows are inserted or removed.
        return position;
    }

    /**
     * The field order matches the column mapping in setViewHolderView: group, completion rate,
     * qualified rate, task count, qualified, unqualified, not checked, pending audit.
     */
    class MyViewHolder extends DoubleHeadListViewHolder {
        public TextView tv_content1;
        public TextView tv_content2;
        public TextView tv_content3;
        public TextView tv_content4;
        public TextView tv_content5;
        public TextView tv_content6;
        public TextView tv_content7;
        public TextView tv_content8;
    }
}
