/*
 * Supplies one page of a grid of home menu icons, each with a name, an unread badge and, in delete
 * mode, a shaking icon with a delete button. The constructor cuts page number page, of
 * WorkAssistConstant.GRIDVIEW_SIZE items, out of the shared menuList, and getView binds those
 * items. A delete removes the item from the full menuList by its absolute index and asks the host
 * activity to rebuild its grid.
 */
package cn.mellerex.waiqin.android.workbench.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.res.Resources;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchHomeActivity;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;
import cn.mellerex.workbenchhome.simpleactivity.MainActivity;

import java.util.ArrayList;
import java.util.List;

public class HomeGridAdapter extends BaseAdapter {
	/**
	 * The full list shared with the host activity; delete clicks remove items from it directly.
	 */
	private List<MobileMenu> menuList;
	private Activity activity;
	private LayoutInflater mInflater;
	/**
	 * A subList view of menuList, not a copy. After a structural change through menuList, its
	 * behaviour is undefined under the List.subList contract, so the delete listeners call
	 * resetGridView right after removing.
	 */
	private List<MobileMenu> list;
	private int page;
	/**
	 * Index in menuList of this page's first item, page times the page size; it stays 0 when
	 * menuList is null or empty.
	 */
	private int indexOffset;
	private Logger logger = Logger.getLogger();

	public List<MobileMenu> getList() {
		return list;
	}

	public void setList(List<MobileMenu> list) {
		this.list = list;
	}

	private static final String TAG = "HomeGridAdapter";

	public HomeGridAdapter(Activity activity, List<MobileMenu> menuList, int page) {
		this.menuList = menuList;
		this.page = page;
		if (menuList != null && menuList.size() > 0) {
			int pageSize = (int) WorkAssistConstant.GRIDVIEW_SIZE;// 页面展示item的数量
			// Example: with a page size of 8 and 19 menus, page 2 covers indexes 16 to 18, three
			// items. page * pageSize must not exceed menuList.size(), or subList fails.
			indexOffset = page * pageSize;
			list = menuList.subList(indexOffset, Math.min(indexOffset + pageSize, menuList.size()));// 保证最后一页显示完整

		}
		if (list == null) {
			list = new ArrayList<MobileMenu>();
		}
		mInflater = (LayoutInflater) activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		this.activity = activity;
	}

	/**
	 * 获取数据的个数
	 * 
	 * @return
	 */
	@Override
	public int getCount() {
		int count = 0;
		try {
			// Returns 0 instead of throwing when reading the list fails.
			count = list.size();
		} catch (Exception e) {
			e.printStackTrace();
		}
		return count;
	}

	/**
	 * 获取position位置上对象
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	/**
	 * 获取当前position位置id
	 * 
	 * @param position
	 * @return
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}

	/**
	 * 获取position位置对应的View
	 * 
	 * @param position
	 * @param view
	 * @param parent
	 * @return
	 */
	@Override
	public View getView(int position, View view, ViewGroup parent) {
		GridviewHolder holder = null;
		if (view == null) {
			view = mInflater.inflate(R.layout.workbench_home_gridview_item, null);
			holder = new GridviewHolder();
			holder.imageView = (ImageView) view.findViewById(R.id.workbench_home_gridview_imageview_item);
			holder.textView = (TextView) view.findViewById(R.id.workbench_home_gridview_textview_item);
			holder.count = (TextView) view.findViewById(R.id.workbench_home_gridview_item_textview_count);
			holder.relativeLayout = (RelativeLayout) view.findViewById(R.id.gridview_relativelayout);
			holder.deleteImageView = (ImageView) view.findViewById(R.id.item_message_delete_imageview);
			view.setTag(holder);
		} else {
			holder = (GridviewHolder) view.getTag();
		}
		MobileMenu item = list.get(position);
		// The shake restarts on each bind of an item in delete mode and is cleared otherwise, so a
		// recycled view stops shaking when it shows an item not in that mode.
		if (item.isShowDelete) {
			holder.deleteImageView.setVisibility(View.VISIBLE);
			// 开启抖动
			Animation shake = AnimationUtils.loadAnimation(activity, R.anim.shake);
			shake.reset();
			shake.setFillAfter(true);
			holder.imageView.startAnimation(shake);
		} else {
			holder.deleteImageView.setVisibility(View.GONE);
			// 取消抖动
			holder.imageView.clearAnimation();
		}
		if (item != null) {
			holder.imageView.setImageResource(getImageIdByImageName(item.imageName));
			if (item.menuName != null && item.menuName.length() > 0) {
				holder.textView.setText(item.menuName);
				holder.textView.setVisibility(View.VISIBLE);
			} else {
				holder.textView.setVisibility(View.INVISIBLE);
			}
			Integer count = item.count;// 未读消息条数
			String string = "";
			if (count == null) {
				count = 0;
			}
			// Example: a count of 150 shows as "99+", a count of 7 shows as "7", and null or 0
			// hides the badge.
			if (count > 99) {// 消息条数大于99时处理
				count = 99;
				string += "+";// 追加一个+号
			}
			holder.count.setText(count + string);
			if (count > 0) {
				holder.count.setVisibility(View.VISIBLE);
			} else {
				holder.count.setVisibility(View.GONE);
			}
		}
		// Passes the absolute menuList index, e.g. page 1 with 8 per page and position 2 gives 10.
		// The listener is reattached on every bind, so a recycled view deletes the item it now
		// shows.
		setDeleteListener(holder.deleteImageView, indexOffset + position);
		return view;
	}

	/**
	 * 设置垃圾桶按钮监听器
	 * 
	 * @param deleteImageView
	 * @param position
	 */
	private void setDeleteListener(ImageView deleteImageView, final int position) {
		// Only these two host activity types get a delete action from this adapter; for any other
		// activity no click listener is set here.
		if (activity instanceof WorkbenchHomeActivity) {
			deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					// The size check skips removal when the list is already shorter than this
					// index. A WorkbenchHomeActivity host then rebuilds its grid and receives this
					// adapter's page number through setCurPage.
					if (menuList != null && menuList.size() > position) {
						menuList.remove(position);
						((WorkbenchHomeActivity) activity).resetGridView();
						((WorkbenchHomeActivity) activity).setCurPage(page);
					}
				}
			});
		} else if (activity instanceof MainActivity) {
			deleteImageView.setOnClickListener(new View.OnClickListener() {

				@Override
				public void onClick(View v) {
					if (menuList != null && menuList.size() > position) {
						menuList.remove(position);
						((MainActivity) activity).resetGridView();
					}
				}
			});
		}

	}

	private class GridviewHolder {
		ImageView imageView;// 菜单图片
		TextView textView;// 菜单文字
		TextView count;// 菜单未读消息条数
		RelativeLayout relativeLayout;// 整体布局
		ImageView deleteImageView;
	}

	public int getImageIdByImageName(String imageName) {
		Resources resources = activity.getResources();
		// The image name is looked up as a drawable in the activity's own package on every bind;
		// getIdentifier returns 0 when no drawable has that name.
		int resourceId = resources.getIdentifier(imageName, "drawable", activity.getPackageName());
		return resourceId;
	}
}
