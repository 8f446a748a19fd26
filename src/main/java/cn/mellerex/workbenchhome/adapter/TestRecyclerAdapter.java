/*
 * Registers two anonymous item delegates with the multi-type adapter, one per sample data class.
 * For each item, isForViewType checks the runtime class of the wrapped data, so TestData1 and
 * TestData2 items can share one list. Both delegates inflate the platform's simple_list_item_1 and
 * write the item's name into text1.
 */
package cn.mellerex.workbenchhome.adapter;

import android.content.Context;

import cn.mellerex.workbenchhome.bean.TestData1;
import cn.mellerex.workbenchhome.bean.TestData1ItemDelagate;
import cn.mellerex.workbenchhome.bean.TestData2;
import cn.mellerex.workbenchhome.bean.TestData2ItemDelagate;

import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.MultiItemTypeAdapter;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ViewHolder;

/**
 * Shows the two kinds of sample rows, TestData1 and TestData2, each as a line with its name.
 */
public class TestRecyclerAdapter extends MultiItemTypeAdapter {

    public TestRecyclerAdapter(Context context, List<ItemBean> datas) {
        super(context, datas);
        // Anonymous subclass of the abstract TestData1ItemDelagate that supplies its three
        // methods.
        addItemViewDelegate(new TestData1ItemDelagate() {
            @Override
            public int getItemViewLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForViewType(ItemBean<TestData1> item, int position) {
                return item.getData() instanceof TestData1;
            }

            @Override
            public void convert(ViewHolder holder, ItemBean<TestData1> t, int position) {
                // text1 is the only TextView in simple_list_item_1.
                holder.setText(android.R.id.text1, t.getData().name);
            }
        });
        addItemViewDelegate(new TestData2ItemDelagate() {
            @Override
            public int getItemViewLayoutId() {
                return android.R.layout.simple_list_item_1;
            }

            @Override
            public boolean isForViewType(ItemBean<TestData2> item, int position) {
                return item.getData() instanceof TestData2;
            }

            @Override
            public void convert(ViewHolder holder, ItemBean<TestData2> t, int position) {
                holder.setText(android.R.id.text1, t.getData().name);
            }
        });
    }
}
