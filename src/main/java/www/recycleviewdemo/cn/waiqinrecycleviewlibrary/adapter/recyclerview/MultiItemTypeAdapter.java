/*
 * A RecyclerView adapter that, for each item, picks the first registered delegate that claims it
 * and uses that delegate's list index as the view type. Creating a holder inflates that delegate's
 * layout, and binding calls the delegate's convert with the item and its position.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview;

import android.content.Context;
import android.support.v7.widget.RecyclerView;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.List;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemBean;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ItemViewDelegate;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base.ViewHolder;

/**
 * 多种item类型的适配器：每个数据由第一个认领它的ItemViewDelegate显示，view type为该代理的序号
 */
@SuppressWarnings({"rawtypes", "unchecked"})
public class MultiItemTypeAdapter extends RecyclerView.Adapter<ViewHolder> {

    protected Context mContext;
    protected List<ItemBean> mDatas;
    // The indexes in this list are the view types. Delegates must be added before the list binds
    // and must never be reordered or removed.
    private List<ItemViewDelegate> delegates = new ArrayList<ItemViewDelegate>();

    public MultiItemTypeAdapter(Context context, List<ItemBean> datas) {
        mContext = context;
        mDatas = datas;
    }

    public MultiItemTypeAdapter addItemViewDelegate(ItemViewDelegate delegate) {
        delegates.add(delegate);
        return this;
    }

    @Override
    public int getItemViewType(int position) {
        ItemBean item = mDatas.get(position);
        for (int i = 0; i < delegates.size(); i++) {
            if (delegates.get(i).isForViewType(item, position)) {
                // The first match wins. With delegates [text, image] and an item both accept, the
                // type is 0, and the text delegate binds it.
                return i;
            }
        }
        throw new IllegalArgumentException("No ItemViewDelegate added for item at position " + position);
    }

    @Override
    public ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return ViewHolder.createViewHolder(mContext, parent, delegates.get(viewType).getItemViewLayoutId());
    }

    @Override
    public void onBindViewHolder(ViewHolder holder, int position) {
        delegates.get(holder.getItemViewType()).convert(holder, mDatas.get(position), position);
    }

    @Override
    public int getItemCount() {
        // A null data list shows as empty instead of throwing.
        return mDatas == null ? 0 : mDatas.size();
    }
}
