package cn.mellerex.sales.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;

import java.util.Arrays;
import java.util.List;

public class IconTextListView extends ListView {
	/**
	 * Message codes sent to the supplied handler; the selection update is the code right after it.
	 */
	public static final int MSG_UpdateList=201207;
	public static final int MSG_UpdateSelectedBackground=MSG_UpdateList+1;
	private Bitmap mIcon;
	private List<Bitmap> iconList = null;
	private List<Integer> backgroudImgList = null;//各个项目的背景图对应的Resource ID
	protected List<?> itemInfoList=null;
	protected Context context;
	
	/**
	 * -1 means no row is selected, and 0 means no highlight resource is set; either value turns
	 * the highlight off.
	 */
	private int mSelectedIndex=-1;//被选中项的索引
	private int mSelectedItemBackgroundResId=0;//被选中项的背景图

	/**
	 * Every row shows the same icon and has no background list, so rows get no background.
	 */
	public IconTextListView(Context context, List<?> itemList, int iconId, Handler handler) {
		super(context);
		this.context = context;
		this.itemInfoList = itemList;
		mIcon = BitmapFactory.decodeResource(context.getResources(), iconId);
		setAdapter(new EfficientAdapter(context));
		
		this.handler = handler;
	}
	
	/**
	 * The Integer array gives row backgrounds, which cycle through the rows. mIcon stays null, so
	 * row icons are cleared.
	 */
	public IconTextListView(Context context, List<?> itemList, Integer[] iconId, Handler handler){
		super(context);
		this.context = context;
		this.itemInfoList = itemList;
		this.backgroudImgList  = Arrays.asList(iconId);
		setAdapter(new EfficientAdapter(context));
		
		this.handler = handler;
	}

	/**
	 * 构造单位列表视图
	 * 
	 * @param context
	 *            上下文
	 * @param itemList
	 *            条目列表
	 * @param backgroundResources
	 *            各条目相应的背景颜色
	 * */
	public static IconTextListView createListView(Context context,
			List<?> itemList, Integer[] backgroundResources, Handler handler) {
		IconTextListView flv = new IconTextListView(context, itemList,
				backgroundResources,handler);
		return flv;
	}
	
	/**
	 * The old list is cleared before it is replaced, unless the same list instance is passed again.
	 * The adapter is not notified here; the handler receives the given what code.
	 */
	public void updateList(List<?> itemList, int what){
		this.mSelectedIndex=-1;
		this.mSelectedItemBackgroundResId=0;
		if (itemInfoList != itemList) {
			itemInfoList.clear();
		}
		itemInfoList=itemList;
		Message msg = new Message();
		msg.what = what;
		handler.sendMessage(msg);
	}
	
	private Handler handler;
	/**
	 * Only records the selection and posts MSG_UpdateSelectedBackground. Redrawing is left to the
	 * handler's receiver.
	 */
	public void updateSelectedBackground(int selectedIndex, int newResId) {
		this.mSelectedIndex=selectedIndex;
		this.mSelectedItemBackgroundResId=newResId;
		Message msg = new Message();
		msg.what = MSG_UpdateSelectedBackground;
		handler.sendMessage(msg);
	}

	public class EfficientAdapter extends BaseAdapter {
		private LayoutInflater mInflater;

		public EfficientAdapter(Context context) {
			mInflater = LayoutInflater.from(context);	// Cache the LayoutInflate to avoid asking for a new one each time.
		}

		/**
		 * The number of items in the list is determined by the number of items
		 * in out itemInfoList.
		 * 
		 * @see android.widget.ListAdapter#getCount()
		 */
		public int getCount() {
			return itemInfoList.size();
		}

		/**
		 * Returns the index itself as the item.
		 * 
		 * @see android.widget.ListAdapter#getItem(int)
		 */
		public Object getItem(int position) {
			// Returns the position itself, not the list element.
			return position;
		}

		/**
		 * Use the array index as a unique id.
		 * 
		 * @see android.widget.ListAdapter#getItemId(int)
		 */
		public long getItemId(int position) {
			return position;
		}

		/**
		 * Make a view to hold each row.
		 * 
		 * @see android.widget.ListAdapter#getView(int, android.view.View, android.view.ViewGroup)
		 */
		public View getView(int position, View convertView, ViewGroup parent) {
			// A ViewHolder keeps references to children views to avoid unneccessary calls to findViewById() on each row.
			ViewHolder holder;
			// When convertView is not null, we can reuse it directly, there is no need to reinflate it.
			// We only inflate a new View when the widget such as TextView is not created.
			if (convertView == null) {
				convertView = mInflater.inflate(R.layout.icon_text_list,null);
				holder = new ViewHolder();
				holder.text = (TextView) convertView.findViewById(android.support.v4.R.id.text);
				holder.amount = (TextView) convertView.findViewById(R.id.amount);
				holder.icon = (ImageView) convertView.findViewById(android.support.v4.R.id.icon);
				holder.layout=(LinearLayout) convertView.findViewById(R.id.layItem);
				// Bind the data efficiently with the holder.
				convertView.setTag(holder);
			} else {
				// Get the ViewHolder back to get fast access to the TextView and the ImageView.
				holder = (ViewHolder) convertView.getTag();
			}
			// Bind the data efficiently with the holder.
			String title = (String) itemInfoList.get(position);
			holder.text.setText(title);
			
			holder.icon.setImageBitmap(mIcon);
			
			//应用背景图
			//如果是被选中项，则着色被选择项
			if(position==mSelectedIndex && mSelectedIndex!=-1 && mSelectedItemBackgroundResId!=0){
				holder.layout.setBackgroundResource(mSelectedItemBackgroundResId);
			}else{//着色其他条目
				// Recycled rows keep their last background, so it is reset before the cyclic one
				// is applied.
				holder.layout.setBackgroundResource(0);
				if (backgroudImgList != null && backgroudImgList.size() > 0) {
					// Backgrounds repeat by position; with 3 ids, row 4 uses index 1.
					int bgIdx = position % backgroudImgList.size();
					int bgRid = backgroudImgList.get(bgIdx);
					holder.layout.setBackgroundResource(bgRid);	
				}
			}
			
			return convertView;
		}

		/**
		 * Wrapper for the text and icon so we don't need call findViewById() on each row.
		 */
		public class ViewHolder {
			public TextView text;
			public TextView amount;
			public ImageView icon;
			public LinearLayout layout;
		}
	}
}
