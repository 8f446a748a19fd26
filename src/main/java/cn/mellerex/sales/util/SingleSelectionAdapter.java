/*
 * Base adapter whose visible rows, mObjects, can be replaced by the result of a filter callback.
 * Subclasses supply getView and getItemId, and must set mCompareFilter before filte is called.
 */
package cn.mellerex.sales.util;

import android.content.Context;
import android.view.LayoutInflater;
import android.widget.BaseAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 可筛选的列表适配器：filte 按 mCompareFilter 的规则从原始数据中取出显示的行
 */
public abstract class SingleSelectionAdapter<T> extends BaseAdapter {

	public interface CompareFilter<T> {
		ArrayList<T> handle(String prefix);
	}

	protected List<T> mObjects;
	protected ArrayList<T> mOriginalValues;
	protected LayoutInflater mInflater;
	protected int mResource;
	protected Context mContext;
	protected CompareFilter<T> mCompareFilter;

	public SingleSelectionAdapter(Context context, int resource, int textViewResourceId, List<T> objects) {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		mResource = resource;
		mObjects = objects;
	}

	public void filte(String prefix) {
		// The unfiltered rows are copied once, on the first filte call, and are not replaced
		// afterwards.
		if (mOriginalValues == null) {
			mOriginalValues = new ArrayList<T>(mObjects);
		}
		// A null prefix becomes the empty string before it reaches the filter.
		mObjects = mCompareFilter.handle(prefix == null ? "" : prefix);
		notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		return mObjects.size();
	}

	@Override
	public T getItem(int position) {
		return mObjects.get(position);
	}
}
