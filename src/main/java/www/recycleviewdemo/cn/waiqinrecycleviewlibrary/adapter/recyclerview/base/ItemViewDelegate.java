package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base;

/**
 * 数据集合中item的itemviewtype代理类
 *
 */
public interface ItemViewDelegate<T> {

    //获取当前item的itemruviewtype
    int getItemViewLayoutId();

    //判断数据集合中指定position是否属于指定的itemviewtype
    boolean isForViewType(ItemBean<T> item, int position);

    // 实现View的大致业务逻辑
    void convert(ViewHolder holder, ItemBean<T> t, int position);

}
