/*
 * Wraps one data value of any type so it can be serialized and compared as a list item.
 */
package www.recycleviewdemo.cn.waiqinrecycleviewlibrary.adapter.recyclerview.base;

import java.io.Serializable;

/**
 * 自定数据集合bean
 *
 */
public class ItemBean<T> implements Serializable {
    private T data;

    public ItemBean() {
    }

    public ItemBean(T data) {
        this.data = data;
    }

    public T getData() {
        return data;
    }

    public void setData(T data) {
        this.data = data;
    }


    @Override
    public boolean equals(Object o) {
        if (this == o) return true;
        if (o == null || getClass() != o.getClass()) return false;

        ItemBean<?> itemBean = (ItemBean<?>) o;

        // Equality and hashCode both defer to the wrapped value, so two beans holding equal data
        // count as the same item.
        return data.equals(itemBean.data);

    }

    @Override
    public int hashCode() {
        return data.hashCode();
    }

}
