package cn.mellerex.workbenchhome.adapter;

import android.content.Context;

import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.MultiItemTypeAdapter;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;

/**
 * Adds no behaviour; item views come from whatever delegates the base adapter is given.
 */
public class TestRecyclerAdapter extends MultiItemTypeAdapter {

    public TestRecyclerAdapter(Context context, List<ItemBean> datas) {
        super(context, datas);
    }
}
