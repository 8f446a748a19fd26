/*
 * Adapter that lists contacts by real name. It highlights the row whose id matches the current
 * contact, and shows or hides each row's delete icon from one shared flag. setList, setDelVisible
 * and setCurrentContact only store values; rows reflect them after the list redraws, such as after
 * notifyDataSetChanged.
 */
package cn.mellerex.waiqin.android.modularlocation.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.contact.dto.ContactUserDto;

import java.util.List;

public class EmpListViewAdapter extends BaseAdapter {

	private List<ContactUserDto> list;
	private LayoutInflater inflater;
	private Context context;
	private boolean isVisible;
	private ContactUserDto mCurrentContact;

	public EmpListViewAdapter(Context context, List<ContactUserDto> list) {
		this.list = list;
		this.context = context;
		inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int i) {
		return list.get(i);
	}

	@Override
	public long getItemId(int i) {
		return i;
	}

	@Override
	public View getView(int i, View view, ViewGroup viewGroup) {
		ViewHolder vh;
		// Inflated rows keep their child views in a ViewHolder tag, so recycled rows skip
		// findViewById.
		if (view == null) {
			view = inflater.inflate(R.layout.modular_emplistview_item, null);
			vh = new ViewHolder();
			vh.name = (TextView) view.findViewById(R.id.tv_empname);
			vh.delete = (ImageView) view.findViewById(R.id.iv_empdelete);
			view.setTag(vh);
		} else {
			vh = (ViewHolder) view.getTag();
		}
		ContactUserDto pd = list.get(i);

		// Both branches set a color because rows are recycled: a reused view that was highlighted
		// must be reset to white.
		if (mCurrentContact != null && mCurrentContact.id == pd.id) {
			view.setBackgroundColor(context.getResources().getColor(
					R.color.photo_theme));
		} else {
			view.setBackgroundColor(context.getResources().getColor(
					cn.mellerex.libupdater.R.color.white));
		}
		vh.name.setText(pd.userRealName);
		// Visibility is likewise set on every bind, so recycled rows follow the current flag.
		if (isVisible) {
			vh.delete.setVisibility(View.VISIBLE);
		} else {
			vh.delete.setVisibility(View.GONE);
		}
		return view;
	}

	/**
	 * Replaces the backing list without notifying; getCount and getView read the new list on the
	 * next redraw.
	 */
	public void setList(List<ContactUserDto> list) {
		this.list = list;
	}

	public void setDelVisible(boolean isVisible) {
		this.isVisible = isVisible;
	}

	public boolean getDelVisible() {
		return isVisible;
	}

	public void setCurrentContact(ContactUserDto dto) {
		mCurrentContact = dto;
	}

	private class ViewHolder {
		private TextView name;
		private ImageView delete;
	}
}
