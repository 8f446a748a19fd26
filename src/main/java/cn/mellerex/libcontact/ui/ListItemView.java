/*
 * A list view that shows ItemObject rows. Each row is either a group header or an entry with a
 * title, a left icon, up to two clickable right icons and, depending on the choice mode, a check
 * box or radio button. Rows come from itemInfoList, which the owner replaces through updateList,
 * and selection is tracked both on each item and in mSelectedMap keyed by item id. After
 * updateList or updateSelectedBackground the view does not redraw itself: it posts the caller's
 * message code to the owner's handler, which must call notifyDataSetChanged for the change to
 * show. Selection clicks post MSG_NotifyWhichItemSelected with the clicked item.
 */
package cn.mellerex.libcontact.ui;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 一个 listView 列表控件
 * 
 */
public class ListItemView extends ListView {
	/**
	 * Single left icon, used only when mLeftImageList is unset or empty.
	 */
	public Integer mLeftImageId = null;
	/**
	 * Decoded left icons, cycled by row position; these take precedence over mLeftImageId.
	 */
	private List<Bitmap> mLeftImageList = null;
	/**
	 * A row shows a right icon only when its id is set. Its click listener is attached only if
	 * both the id and the listener are set when the row view is first inflated.
	 */
	public Integer mRightImageId = null;
	public Integer mRightImageId2 = null;
	/**
	 * Background for group header rows; when it is set, entry rows reset the outer background so
	 * recycled views don't keep the header background.
	 */
	public Integer mGroupBackgroupImg = null;
	private Integer mBackgroudImg = null;	//用一张背景图片来显示出列表的每一行，且每一行的背景图片都一样
	/**
	 * Takes precedence over mBackgroudImg; row i uses entry i modulo the list size.
	 */
	private List<Integer> backgroudImgList = null;	//设置多张背景图片，同一列表的每一行可以是不同的背景
	protected List<ItemObject> itemInfoList = null;
	/**
	 * Row to highlight with mSelectedItemBackgroundResId; -1 or a zero resource means no
	 * highlight, and updateList resets both.
	 */
	private int mSelectedIndex = -1;
	private int mSelectedItemBackgroundResId = 0;
	protected Context context;
	private Handler handler;
	/**
	 * When true, a tap on the first right icon removes the row from itemInfoList before the
	 * listener is called.
	 */
	private boolean mNeedDelete;

	/**
	 * Message code posted with the clicked item on every check box or radio tap; change it before
	 * any row is tapped.
	 */
	private int MSG_NotifyWhichItemSelected = 201301;
	private RightImageClickListener mRightImageClickListener = null;
	private RightImageClickListener mRightImageClickListener2 = null;
	/**
	 * Ids of selected items; only true values are stored, so a key being present means that item
	 * is selected.
	 */
	private Map<String, Boolean> mSelectedMap = new HashMap<String, Boolean>();

	public void setItemSelectedNotifyNum(int what) {
		MSG_NotifyWhichItemSelected = what;
	}

	public void setRightImageClickListener(RightImageClickListener listener, boolean needDelete) {
		mRightImageClickListener = listener;
		mNeedDelete = needDelete;
	}
	
	public void setRightImageClickListener2(RightImageClickListener listener) {
		mRightImageClickListener2 = listener;
	}

	public static ListItemView createListView(Context context, List<ItemObject> itemList, int iconId, Handler handler) {
		ListItemView listView = new ListItemView(context, itemList, iconId, handler);
		
		return listView;
	}
	
	/**
	 * Uses the constructor taking Integer[]; the trailing 0 only picks that overload and is never
	 * read.
	 */
	public static ListItemView createListView(Context context, List<ItemObject> itemList, Integer[] bgIds, Handler handler) {
		ListItemView listView = new ListItemView(context, itemList, bgIds, handler, 0);
		
		return listView;
	}
	
	/**
	 * Resets the highlight, then empties the previous list when a different list object is passed,
	 * so callers must not keep using the old list. The selection map is brought in line with each
	 * item's mIsSelected, and ids missing from the new list keep their map entries. The message
	 * with code what lets the owner's handler redraw.
	 */
	public void updateList(List<ItemObject> itemList, int what) {
		mSelectedIndex = -1;
		mSelectedItemBackgroundResId = 0;
		if (itemInfoList != itemList) {
			itemInfoList.clear();
		}
		itemInfoList = itemList;

		for (ItemObject item : itemList) {
			if (item.mIsSelected) {
				mSelectedMap.put(item.mId, true);
			} else {
				if (mSelectedMap.containsKey(item.mId)) {
					mSelectedMap.remove(item.mId);
				}
			}
		}
		
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	/**
	 * Only stores the highlight; the row changes once the owner's handler redraws in response to
	 * the message.
	 */
	public void updateSelectedBackground(int selectedIndex, int newResId, int what) {
		mSelectedIndex = selectedIndex;
		mSelectedItemBackgroundResId = newResId;
		
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}

	/**
	 * 初始化
	 */
	public ListItemView(Context context, List<ItemObject> itemList, int iconId, Handler handler) {
		super(context);
		this.context = context;
		itemInfoList = itemList;
		mLeftImageId = iconId;
		setAdapter(new EfficientAdapter(context));
		this.handler = handler;
	}

	/**
	 * 初始化
	 */
	public ListItemView(Context context, List<ItemObject> itemList, int[] iconId, Handler handler) {
		super(context);
		this.context = context;
		itemInfoList = itemList;

		mLeftImageList = new ArrayList<Bitmap>();
		// Every bitmap is decoded up front, one per resource id, and kept for the life of the
		// view.
		for (int i = 0; i < iconId.length; i++) {
			mLeftImageList.add(BitmapFactory.decodeResource(context.getResources(), iconId[i]));
		}

		setAdapter(new EfficientAdapter(context));
		this.handler = handler;
	}
	
	/**
	 * 初始化
	 */
	public ListItemView(Context context, List<ItemObject> itemList, Integer[] bgIds, Handler handler, int type) {
		super(context);
		this.context = context;
		itemInfoList = itemList;
		// Arrays.asList gives a fixed-size list backed by the caller's array, so later changes to
		// that array show up in the row backgrounds.
		backgroudImgList = Arrays.asList(bgIds);
		
		setAdapter(new EfficientAdapter(context));
		this.handler = handler;
	}

	/**
	 * 定义按钮监听接口
	 */
	public abstract static class RightImageClickListener {
		/**
		 * Receives the ItemObject bound to the row whose icon was tapped.
		 */
		public abstract void onClick(ItemObject itemObject);
	}

	public static class ItemObject {
		/**
		 * Key for mSelectedMap and for single-choice matching; single choice calls equals on every
		 * item's id, so ids must be non-null there.
		 */
		public String mId;
		public String mTitle;
		public boolean mIsSelected = false;
		/**
		 * Header rows are disabled in the adapter and draw only tvGroupTitle.
		 */
		public boolean mIsGroupName = false;

		public ItemObject(String id, String title, boolean isSelected) {
			this.mId = id;
			this.mTitle = title;
			this.mIsSelected = isSelected;
		}

		public ItemObject(String id, String title, boolean isSelected, boolean isGroupName) {
			this(id, title, isSelected);
			this.mIsGroupName = isGroupName;
		}
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			// Cache the LayoutInflate to avoid asking for a new
			// mInflater each time.
			mInflater = LayoutInflater.from(context);
		}

		/**
		 * The number of items in the list is the number of item objects.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return itemInfoList.size();
		}

		/**
		 * Returns the item object shown in the given row.
		 * 
		 * @see android.widget.ListAdapter#getItem(int position)
		 */
		public ItemObject getItem(int position) {
			return itemInfoList.get(position);
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int position)
		 */
		public long getItemId(int position) {
			// Because ids are positions, an item's id changes whenever rows before it are inserted
			// or removed.
			return position;
		}

		@Override
		public boolean isEnabled(int position) {
			ItemObject item = getItem(position);
			if (item.mIsGroupName) {
				return false;
			}
			return super.isEnabled(position);
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int position, View convertView,
		 *      ViewGroup parent)
		 */
		public View getView(final int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid
			// unneccessary calls
			// to findViewById() on each row.
			ViewHolder holder;

			final ItemObject item = itemInfoList.get(position);

			// When convertView is not null, we can reuse it directly, there is
			// no need
			// to re-inflate it. We only inflate a new View when the convertView
			// supplied
			// by ListView is null.
			if (convertView == null) {
				// Click listeners and choice-mode visibility are set only here, when a view is
				// first inflated. Changing the choice mode, the right icon ids or the listeners
				// after rows exist does not reach recycled views.
				holder = new ViewHolder();

				convertView = mInflater.inflate(R.layout.list_item_view, null);
				holder.tvTitle = (TextView) convertView.findViewById(R.id.tvTitle);
				holder.ivLeftImage = (ImageView) convertView.findViewById(R.id.ivLeftImage);

				holder.ivRightImage = (ImageView) convertView.findViewById(R.id.ivRightImage);
				if (mRightImageId != null && mRightImageClickListener != null) {
					holder.ivRightImage.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ImageView rb = (ImageView) v;
							// The item comes from the tag set at bind time, so the click acts on
							// whatever row this recycled view shows now. Removal matches by
							// identity, since ItemObject does not override equals, and the redraw
							// happens before the listener runs.
							ItemObject item = (ItemObject) rb.getTag();
							if (mNeedDelete) {
								itemInfoList.remove(item);
								notifyDataSetChanged();
							}
							mRightImageClickListener.onClick(item);
						}
					});

				}
				holder.ivRightImage2 = (ImageView) convertView.findViewById(R.id.ivRightImage2);
				if (mRightImageId2 != null && mRightImageClickListener2 != null) {
					holder.ivRightImage2.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							ImageView rb = (ImageView) v;
							ItemObject item = (ItemObject) rb.getTag();
							mRightImageClickListener2.onClick(item);
						}
					});

				}

				holder.layoutItem = (RelativeLayout) convertView.findViewById(R.id.layoutItem);
				holder.layoutAll = (LinearLayout) convertView.findViewById(R.id.layoutAll);
				holder.checkBox = (CheckBox) convertView.findViewById(R.id.checkBox);
				holder.radioButton = (RadioButton) convertView.findViewById(R.id.radioButton);

				holder.layoutGroupTipItem = (RelativeLayout) convertView.findViewById(R.id.layoutGroupTipItem);
				holder.tvGroupTitle = (TextView) convertView.findViewById(R.id.tvGroupTitle);

				int choiceMode = getChoiceMode();
				switch (choiceMode) {
				case CHOICE_MODE_NONE:
					holder.checkBox.setVisibility(View.GONE);
					holder.radioButton.setVisibility(View.GONE);
					break;
				case CHOICE_MODE_SINGLE:
					holder.checkBox.setVisibility(View.GONE);
					holder.radioButton.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							RadioButton rb = (RadioButton) v;
							ItemObject item = (ItemObject) rb.getTag();

							// Single choice: the map ends up holding only this id, every item with
							// the same id is marked selected, and all others are cleared.
							mSelectedMap.clear();
							mSelectedMap.put(item.mId, true);

							for (ItemObject obj : itemInfoList) {
								if (obj.mId.equals(item.mId)) {
									obj.mIsSelected = true;
								} else {
									obj.mIsSelected = false;
								}
							}
							
							// 重绘一下列表，否则mIsSelected的变化看不出来
							notifyDataSetChanged();
							
							Message msg = new Message();
							msg.what = MSG_NotifyWhichItemSelected;
							msg.obj = item;
							handler.sendMessage(msg);
						}
					});
					break;
				case CHOICE_MODE_MULTIPLE:
					holder.radioButton.setVisibility(View.GONE);
					holder.checkBox.setOnClickListener(new OnClickListener() {
						public void onClick(View v) {
							CheckBox cb = (CheckBox) v;
							ItemObject item = (ItemObject) cb.getTag();

							// Toggles the item. If key "7" is absent, the item becomes selected
							// and the map gets {7: true}; a second tap finds the key, flips true
							// to false and removes it. No redraw is called, because the check box
							// already shows its new state.
							if (mSelectedMap.containsKey(item.mId)) {
								Boolean b = mSelectedMap.get(item.mId);
								item.mIsSelected = !b;
								if (item.mIsSelected) {
									mSelectedMap.put(item.mId, true);
								} else {
									mSelectedMap.remove(item.mId);
								}
							} else {
								item.mIsSelected = true;
								mSelectedMap.put(item.mId, true);
							}

							Message msg = new Message();
							msg.what = MSG_NotifyWhichItemSelected;
							msg.obj = item;
							handler.sendMessage(msg);

						}
					});
					break;
				}

				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView
				// and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			
			// A recycled view may have shown either kind of row, so the visibility of both layouts
			// is set every time.
			if (item.mIsGroupName) {
				if (mGroupBackgroupImg != null) {
					holder.layoutAll.setBackgroundResource(mGroupBackgroupImg);
				}
				
				holder.layoutGroupTipItem.setVisibility(View.VISIBLE);
				holder.layoutItem.setVisibility(View.GONE);
				holder.tvGroupTitle.setText(item.mTitle);
			} else {
				if (mGroupBackgroupImg != null) {
					holder.layoutAll.setBackgroundResource(0);
				}
				
				holder.layoutGroupTipItem.setVisibility(View.GONE);
				holder.layoutItem.setVisibility(View.VISIBLE);
	
				holder.tvTitle.setText(item.mTitle);
	
				int choiceMode = getChoiceMode();
				switch (choiceMode) {
				case CHOICE_MODE_SINGLE:
					holder.radioButton.setVisibility(View.VISIBLE);
					holder.radioButton.setId(position);
					holder.radioButton.setTag(item);
					holder.radioButton.setChecked(item.mIsSelected);
					break;
				case CHOICE_MODE_MULTIPLE:
					holder.checkBox.setVisibility(View.VISIBLE);
					holder.checkBox.setId(position);
					holder.checkBox.setTag(item);
					holder.checkBox.setChecked(item.mIsSelected);
					break;
				}
	
				// With three icons, row 4 uses icon 4 % 3 = 1. Bitmaps from the list are set as
				// image content, while the single id is set as the view background.
				if (mLeftImageList != null && mLeftImageList.size() > 0) {
					int iconIdx = position % mLeftImageList.size();
					holder.ivLeftImage.setVisibility(View.VISIBLE);
					holder.ivLeftImage.setImageBitmap(mLeftImageList.get(iconIdx));
				} else if (mLeftImageId != null) {
					holder.ivLeftImage.setVisibility(View.VISIBLE);
					holder.ivLeftImage.setBackgroundResource(mLeftImageId);
				}
				
				// There is no else branch, so when no id is set the icon's visibility is left
				// unchanged.
				if (mRightImageId != null) {
					holder.ivRightImage.setVisibility(View.VISIBLE);
					holder.ivRightImage.setImageResource(mRightImageId);
					holder.ivRightImage.setTag(item);

				}
				if (mRightImageId2 != null) {
					holder.ivRightImage2.setVisibility(View.VISIBLE);
					holder.ivRightImage2.setImageResource(mRightImageId2);
					holder.ivRightImage2.setTag(item);

				}
				
				// The highlight overrides the cycled or fixed background; otherwise the zero
				// resource in the last branch clears any highlight left on a recycled view.
				if (position == mSelectedIndex && mSelectedIndex != -1 && mSelectedItemBackgroundResId != 0) {
					holder.layoutItem.setBackgroundResource(mSelectedItemBackgroundResId);
				} else {
					if (backgroudImgList != null && backgroudImgList.size() > 0) {
						int bgIdx = position % backgroudImgList.size();
						int bgRid = backgroudImgList.get(bgIdx);
						holder.layoutItem.setBackgroundResource(bgRid);
					} else if (mBackgroudImg != null) {
						holder.layoutItem.setBackgroundResource(mBackgroudImg);
					} else {
						holder.layoutItem.setBackgroundResource(0);
					}
				}
			}

			return convertView;
		}

		/**
		 * Caches the child views of one inflated row and is stored as that row view's tag.
		 */
		public class ViewHolder {
			public TextView tvTitle;
			public ImageView ivLeftImage;
			public ImageView ivRightImage;
			public ImageView ivRightImage2;
			public RelativeLayout layoutGroupTipItem;
			public TextView tvGroupTitle;
			public RelativeLayout layoutItem;
			public LinearLayout layoutAll;
			public CheckBox checkBox;
			public RadioButton radioButton;
		}

	}

}
