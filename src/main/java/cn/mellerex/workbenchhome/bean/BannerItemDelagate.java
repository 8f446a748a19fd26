/*
 * Item delegate for BannerData rows, using the workbench grid item layout. isForViewType takes a
 * raw ItemBean and checks the wrapped object's class, so it matches any bean whose data is a
 * BannerData. convert puts the menu name into the count text view.
 */
package cn.mellerex.workbenchhome.bean;

import cn.mellerex.appworkassist.R;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemViewDelegate;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ViewHolder;

public class BannerItemDelagate implements ItemViewDelegate<BannerData> {
    @Override
    public int getItemViewLayoutId() {
        return R.layout.workbench_home_gridview_item;
    }

    @Override
    public boolean isForViewType(ItemBean t, int position) {
        return t.getData() instanceof BannerData;
    }

    @Override
    public void convert(ViewHolder holder, ItemBean<BannerData> t, int position) {
        holder.setText(R.id.workbench_home_gridview_item_textview_count, t.getData().getMenuName());
    }
}
