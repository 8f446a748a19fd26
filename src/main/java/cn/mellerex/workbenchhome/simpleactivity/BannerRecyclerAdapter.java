/*
 * Adapts a list of ItemBean entries for a RecyclerView by passing them to the multi-type parent
 * adapter and registering a single banner item delegate when constructed.
 */
package cn.mellerex.workbenchhome.simpleactivity;

import android.content.Context;

import cn.mellerex.workbenchhome.bean.BannerItemDelagate;

import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.MultiItemTypeAdapter;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;

public class BannerRecyclerAdapter extends MultiItemTypeAdapter {

    public BannerRecyclerAdapter(Context context, List<ItemBean> datas) {
        super(context, datas);
        addItemViewDelegate(new BannerItemDelagate());
    }
}
