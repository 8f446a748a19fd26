/*
 * Lets the user long-press a cell of a grid of MobileMenu items and drag a floating copy of it to
 * reorder the items or, near the screen bottom, remove one. On each ACTION_DOWN,
 * onInterceptTouchEvent records the grid's screen offset and installs a long-click listener. The
 * long click snapshots the cell into a WindowManager overlay through startDrag, hides the cell and
 * measures the cell spacing once. onTouchEvent then sends MOVE to onDrag, which moves the overlay
 * and shifts entries of the live list with animations, and sends UP to onDrop, which applies the
 * result to oriList. copyOriList then rebuilds the adapter from oriList.
 */
package cn.mellerex.waiqin.android.workassistcommon.utils;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.ColorDrawable;
import android.os.Vibrator;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.Animation.AnimationListener;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.GridView;
import android.widget.ImageView;

import cn.mellerex.common.library.utils.Configure;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.workbench.adapter.HomeGridAdapter;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;

import java.util.ArrayList;
import java.util.List;

public class DragGridView extends GridView {

	private Context context;

	// 控件相对屏幕的偏移量
	private int dragOffsetX;
	/**
	 * Raw minus local coordinate, taken on every ACTION_DOWN; adding it to a local touch point
	 * gives screen coordinates, which the TOP|LEFT overlay window uses.
	 */
	private int dragOffsetY;

	// 长按图片的点击位置距图片点击处边界的距离
	private int dragPointX;
	/**
	 * Grab point inside the cell, e.g. touch x 130 on a cell with left 100 gives 30, so the
	 * overlay x of 130 - 30 + offset keeps the cell's left edge where it was.
	 */
	private int dragPointY;
	// 上滚距离
	private int upScrollBounce;

	// 下滚距离
	private int downScrollBounce;
	// 移动执行监听事件
	private OnItemDragListener dragListener;
	// 可移动图片
	private ImageView dragImageView;
	// windowManager
	private WindowManager windowManager;
	/**
	 * Built in startDrag and changed in place by onDrag before each updateViewLayout call.
	 */
	private WindowManager.LayoutParams windowParams;

	private int scaledTouchSlop;
	/**
	 * Set true once a drag starts; startShortClickDrag runs only while it is true, and onDrop
	 * resets Configure.isMove only while it is false.
	 */
	private boolean isInDrag;

	/**
	 * Taken from getAdapter() at drag start, and replaced by a new HomeGridAdapter in copyOriList
	 * after each drop or cancel.
	 */
	private HomeGridAdapter adapter = null;

	public DragGridView(Context context, AttributeSet attrs) {
		super(context, attrs);

		init(context);
	}

	public DragGridView(Context context) {
		super(context);
		init(context);
	}

	/**
	 * activity is kept only when the context is an Activity, and copyOriList later passes it to
	 * the new adapter; the transparent selector hides the default press highlight.
	 */
	private void init(Context context) {
		this.context = context;

		if (context instanceof Activity) {
			activity = (Activity) context;
		}
		vibrator = (Vibrator) context.getSystemService(Context.VIBRATOR_SERVICE);
		setSelector(new ColorDrawable(Color.TRANSPARENT));
	}

	/**
	 * Called on every ACTION_DOWN, so each gesture replaces the listener with one that holds this
	 * touch's coordinates; the return value is just the default interception result.
	 */
	public boolean setOnItemLongClickListener(final MotionEvent ev, final int x, final int y) {
		setOnItemLongClickListener(new OnItemLongClickListener() {

			@SuppressLint("NewApi")
			@Override
			public boolean onItemLongClick(AdapterView<?> arg0, View view, int position, long id) {
				// 停止抖动
				Configure.isMove = true;
				// 触动就执行事件，系统不会默认当前item不可用
				// 当拖动项随手指移动时，保存手指按下的位置
				dragSrcPosition = dragPosition = position;

				itemView = (ViewGroup) view;
				shortPosition = position;
				shortView = itemView;
				dragPointX = x - itemView.getLeft();
				dragPointY = y - itemView.getTop();
				adapter = (HomeGridAdapter) getAdapter();
				list = adapter.getList();
				// In plus mode a long press on the last cell starts no drag, and for any other
				// cell the last entry is held in addBean and taken out of the list only if its
				// menuName is empty.
				if (plusMode) {
					if (position == list.size() - 1) {
						return false;
					} else {// 长按时将bean临时存走
						addBean = list.get(list.size() - 1);
						if (addBean != null && StringUtils.isEmpty(addBean.menuName)) {
							list.remove(addBean);
							adapter.notifyDataSetChanged();
						}
					}
				}

				// Built only on the first drag and never cleared here; later drags still match it
				// because copyOriList rebuilds list from it after every drop.
				if (oriList == null) {
					oriList = new ArrayList<MobileMenu>();
					for (int i = 0; i < list.size(); i++) {
						oriList.add(list.get(i));
					}

				}

				// 获取每个子项水平、竖直距离及列号
				if (columns == -1 || horizontalSpace == -1 || verticalSpace == -1) {
					columns = getNumColumns();
					int index1 = 0;
					int index2 = 0;
					if (getChildCount() > columns + 1) {
						index2 = columns + 1;
					} else {
						if (columns > 1) {
							index2 = 1;
						} else {
							index2 = 0;
						}
					}
					View item1 = getChildAt(index1);
					View item2 = getChildAt(index2);
					// Returning early leaves the -1 values in place, so the next long press
					// measures again.
					if (item1 == null) {
						Log.e("获取对象失败", "第1索引位置View未获取到");
						return false;
					}
					if (item2 == null) {
						Log.e("获取对象失败", "第2索引位置View未获取到");
						return false;

					}
					int[] c1 = new int[2];
					item1.getLocationOnScreen(c1);
					int[] c2 = new int[2];
					item2.getLocationOnScreen(c2);
					horizontalSpace = c2[0] - c1[0];
					verticalSpace = c2[1] - c1[1];

				}
				srcBean = list.get(dragSrcPosition);
				// Bounds for auto-scroll in onDrag, e.g. height 800 and y 100 give an upper bound
				// of min(100, 200) = 100 and a lower bound of max(100, 600) = 600.
				upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 4);
				downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 3 / 4);
				// The cache bitmap is copied before the cache is disabled, because disabling it
				// discards the cached bitmap.
				itemView.setDrawingCacheEnabled(true);
				Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
				// 创建长按图标
				startDrag(bm, x, y);
				vibrator.vibrate(25);
				itemView.setDrawingCacheEnabled(false);
				itemView.setVisibility(View.INVISIBLE);
				isInDrag = true;

				return false;
			}
		});
		return super.onInterceptTouchEvent(ev);

	}

	/**
	 * Repeats the long-press setup with the position and view saved by the last long press,
	 * without vibrating; here the second measuring child is chosen from the list size rather than
	 * the child count.
	 */
	@SuppressLint("NewApi")
	private void startShortClickDrag(int x, int y) {
		System.out.println("1--->x==" + x + "y==" + y);
		if (isInDrag) {
			System.out.println("2--->");
			// 停止抖动
			Configure.isMove = true;
			// 触动就执行事件，系统不会默认当前item不可用

			// 当拖动项随手指移动时，保存手指按下的位置
			dragSrcPosition = dragPosition = shortPosition;

			itemView = (ViewGroup) shortView;
			dragPointX = x - itemView.getLeft();
			dragPointY = y - itemView.getTop();
			adapter = (HomeGridAdapter) getAdapter();
			list = adapter.getList();
			if (plusMode) {
				if (shortPosition == list.size() - 1) {
					return;
				} else {// 长按时将bean临时存走
					addBean = list.get(list.size() - 1);
					if (addBean != null && StringUtils.isEmpty(addBean.menuName)) {
						list.remove(addBean);
						adapter.notifyDataSetChanged();
					}
				}
			}

			if (oriList == null) {
				oriList = new ArrayList<MobileMenu>();
				for (int i = 0; i < list.size(); i++) {
					oriList.add(list.get(i));
				}

			}

			// 获取每个子项水平、竖直距离及列号
			if (columns == -1 || horizontalSpace == -1 || verticalSpace == -1) {
				columns = getNumColumns();
				int index1 = 0;
				int index2 = 0;
				if (list.size() > columns) {
					index2 = columns + 1;
				} else {
					if (columns > 1) {
						index2 = 1;
					} else {
						index2 = 0;
					}
				}
				View item1 = getChildAt(index1);
				View item2 = getChildAt(index2);
				if (item1 == null) {
					Log.e("获取对象失败", "第1索引位置View未获取到");
					return;
				}
				if (item2 == null) {
					Log.e("获取对象失败", "第2索引位置View未获取到");
					return;

				}
				int[] c1 = new int[2];
				item1.getLocationOnScreen(c1);
				int[] c2 = new int[2];
				item2.getLocationOnScreen(c2);
				horizontalSpace = c2[0] - c1[0];
				verticalSpace = c2[1] - c1[1];

			}
			srcBean = list.get(dragSrcPosition);
			upScrollBounce = Math.min(y - scaledTouchSlop, getHeight() / 4);
			downScrollBounce = Math.max(y + scaledTouchSlop, getHeight() * 3 / 4);
			itemView.setDrawingCacheEnabled(true);
			Bitmap bm = Bitmap.createBitmap(itemView.getDrawingCache());
			// 创建长按图标
			startDrag(bm, x, y);
			itemView.setDrawingCacheEnabled(false);
			itemView.setVisibility(View.INVISIBLE);
			isInDrag = true;
			return;
		}
		return;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {

		int x = (int) ev.getX();
		int y = (int) ev.getY();

		boolean onTouchEvent = false;
		if (ev.getAction() == MotionEvent.ACTION_DOWN) {
			// 当点击gridview时
			dragOffsetX = (int) (ev.getRawX() - x);
			dragOffsetY = (int) (ev.getRawY() - y);
			System.out.println("isInDrag--->" + isInDrag);
			onTouchEvent = setOnItemLongClickListener(ev, x, y);

		} else {
			onTouchEvent = super.onInterceptTouchEvent(ev);
		}

		return onTouchEvent;

	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {

		boolean onTouchEvent = true;

		if (dragImageView != null && dragPosition != AdapterView.INVALID_POSITION) {
			int action = ev.getAction();
			switch (action) {

				case MotionEvent.ACTION_UP :
					int upX = (int) ev.getX();
					int upY = (int) ev.getY();
					stopDrag();
					onDrop(upX, upY);
					break;
				case MotionEvent.ACTION_MOVE :
					int moveX = (int) ev.getX();
					int moveY = (int) ev.getY();
					onDrag(moveX, moveY);

					break;

				// Cancel rebuilds from oriList, which drops the swaps onDrag made in list.
				case MotionEvent.ACTION_CANCEL :
					stopDrag();
					copyOriList();
					if (dragListener != null) {
						dragListener.stopDrag();
					}
					itemView.setVisibility(View.VISIBLE);
					break;

				default :
					break;
			}
		} else {
			onTouchEvent = super.onTouchEvent(ev);
		}

		return onTouchEvent;
	}

	public void setInDrag(boolean isInDrag) {
		this.isInDrag = isInDrag;
	}

	// 创建拖动的图标
	public void startDrag(Bitmap bm, int x, int y) {
		stopDrag();
		if (dragListener != null) {

			dragListener.startDrag();
		}
		windowParams = new WindowManager.LayoutParams();
		windowParams.gravity = Gravity.TOP | Gravity.LEFT;// 左上对齐窗口
		windowParams.x = x - dragPointX + dragOffsetX;
		windowParams.y = y - dragPointY + dragOffsetY;

		windowParams.width = LayoutParams.WRAP_CONTENT;
		windowParams.height = LayoutParams.WRAP_CONTENT;

		// FLAG_NOT_TOUCHABLE lets touches go past the overlay to the grid, and
		// FLAG_LAYOUT_IN_SCREEN with TOP|LEFT makes x and y screen coordinates.
		windowParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE | WindowManager.LayoutParams.FLAG_NOT_TOUCHABLE | WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON
				| WindowManager.LayoutParams.FLAG_LAYOUT_IN_SCREEN;

		windowParams.format = PixelFormat.TRANSLUCENT;
		windowParams.windowAnimations = 0;
		ImageView imageView = new ImageView(getContext());
		imageView.setImageBitmap(bm);
		// "window" is the value of Context.WINDOW_SERVICE.
		windowManager = (WindowManager) getContext().getSystemService("window");
		windowManager.addView(imageView, windowParams);
		dragImageView = imageView;

	}

	private void onDrag(int x, int y) {
		if (dragListener != null) {
			// Each move within iconHeight of screenHeight reports toBottom, and moves outside that
			// strip report leaveBottom once the strip has been entered.
			if (y >= screenHeight - iconHeight) {
				dragListener.toBottom();
				leaveFromBottom = true;
			} else {
				if (leaveFromBottom) {
					dragListener.leaveBottom();
				}
			}
		}
		itemView.setVisibility(View.INVISIBLE);
		if (dragImageView != null) {
			windowParams.alpha = 0.8f;
			windowParams.x = x - dragPointX + dragOffsetX;
			windowParams.y = y - dragPointY + dragOffsetY;
			windowManager.updateViewLayout(dragImageView, windowParams);
		}
		// 找到当前位置对应的item位置
		int tempPosition = pointToPosition(x, y);
		if (tempPosition != INVALID_POSITION) {
			// 手指滑动到了另一个移动项上，否则一直在当前点

			if (dragPosition != tempPosition) {
				ViewGroup tempView = (ViewGroup) getChildAt(tempPosition - getFirstVisiblePosition());
				if (dragPosition > tempPosition) {
					System.out.println("从右向左拖动图标<---");
					dir = 1;
				} else {
					System.out.println("从左向右拖动图标--->");
					dir = -1;
				}
				int num = (dragPosition - tempPosition) * dir;

				Animation animHori = anim(0, dir * horizontalSpace, 0, 0);
				// Used for a cell that wraps rows: it moves back across columns - 1 cells and one
				// row, e.g. 4 columns and dir 1 give x -3 * horizontalSpace and y +verticalSpace.
				Animation animVerti = anim(0, -dir * (columns - 1) * horizontalSpace, 0, dir * verticalSpace);
				for (int i = 0; i < num; i++) {
					// 从右向左拖动图标

					int index = tempPosition + dir * i;
					int nextIndex = index + dir;
					MobileMenu tempBean = list.get(nextIndex);
					list.set(nextIndex, list.get(tempPosition));
					list.set(tempPosition, tempBean);

					ViewGroup everyView = (ViewGroup) getChildAt(index - getFirstVisiblePosition());
					Animation anim;
					// With dir 1 a last-column cell (index 3 of 4 columns) wraps to the next row
					// start; with dir -1 a first-column cell wraps to the end of the row above.
					if (((index + 1) % columns == 0 && dir == 1) || (index % columns == 0 && dir == -1)) {
						// 向左拖动第一列，或者向右拖动第4列，需要换行
						anim = animVerti;
					} else {
						// 经水平滚动完即可
						anim = animHori;
					}
					everyView.startAnimation(anim);
					final int copyI = i;
					anim.setAnimationListener(new AnimationListener() {

						@Override
						public void onAnimationStart(Animation animation) {

						}

						@Override
						public void onAnimationRepeat(Animation animation) {

						}

						@Override
						public void onAnimationEnd(Animation animation) {
							// Only the last loop step's listener reshows the hidden cell,
							// refreshes the adapter and makes the target cell the new hidden cell.
							if (copyI == num - 1) {
								// 所有动画都完成之后，替换两Item

								itemView.setVisibility(View.VISIBLE);
								adapter.notifyDataSetChanged();
								itemView = tempView;

							}
						}
					});

				}

			}
			dragPosition = tempPosition;

		}
		// Moving past either scroll bound selects the current slot so the grid scrolls toward it.
		if (y < upScrollBounce || y > downScrollBounce) {

			setSelection(dragPosition);
		}
	}

	private void onDrop(int x, int y) {
		// A drop in the bottom strip removes the source entry; the screenHeight check keeps this
		// off until setOnItemDragListener has been called.
		if (y >= screenHeight - iconHeight && screenHeight != 0) {
			oriList.remove(dragSrcPosition);
		} else {

			int tempPosition = pointToPosition(x, y);
			if (tempPosition != INVALID_POSITION) {
				dragPosition = tempPosition;
			}
			// A drop above the first child goes to 0; below the last child, or right of it in its
			// row, it goes to the last adapter index.
			if (y < getChildAt(0).getTop()) {
				// 超出上边界
				dragPosition = 0;
			} else if (y > getChildAt(getChildCount() - 1).getBottom() || (y > getChildAt(getChildCount() - 1).getTop() && x > getChildAt(getChildCount() - 1).getRight())) {
				// 超出下边界
				dragPosition = getAdapter().getCount() - 1;
			}

			// Moves srcBean within oriList, e.g. [A,B,C,D] with source 3 and target 1 becomes
			// [A,B,C] and then [A,D,B,C], the same order onDrag showed.
			if (dragPosition != dragSrcPosition && dragPosition > -1 && dragPosition < getAdapter().getCount()) {
				oriList.remove(dragSrcPosition);
				oriList.add(dragPosition, srcBean);
			}
		}

		// The adapter is rebuilt from oriList so the shown order is the saved order.
		copyOriList();
		if (dragListener != null) {

			dragListener.stopDrag();
		}
		itemView.setVisibility(View.VISIBLE);
		if (isInDrag) {
		} else {

			Configure.isMove = false;
		}

	}

	/**
	 * Clearing dragImageView also sends onTouchEvent back to the default handling.
	 */
	private void stopDrag() {
		if (dragImageView != null) {
			windowManager.removeView(dragImageView);
			dragImageView.setImageDrawable(null);
			dragImageView = null;

		}
	}

	// 平移动画
	private Animation anim(int fromX, int toX, int fromY, int toY) {
		TranslateAnimation translateAnimation = new TranslateAnimation(Animation.ABSOLUTE, fromX, Animation.ABSOLUTE, toX, Animation.ABSOLUTE, fromY, Animation.ABSOLUTE, toY);
		translateAnimation.setDuration(300);
		return translateAnimation;
	}

	/**
	 * list is a fresh copy, so swaps in the next onDrag leave oriList unchanged; in plus mode
	 * addBean is appended again as the last cell.
	 */
	private void copyOriList() {
		list = new ArrayList<MobileMenu>();
		for (int i = 0; i < oriList.size(); i++) {
			list.add(oriList.get(i));
		}
		if (plusMode) {// 补充+号
			list.add(addBean);
		}

		adapter = new HomeGridAdapter(activity, list, 0);
		Log.e("更改后", "更改后");
		for (MobileMenu mm : list) {

			System.out.println("" + mm.menuName);
		}
		setAdapter(adapter);

	}

	/**
	 * screenHeight comes from the activity's display in pixels, and together with iconHeight it
	 * sets the bottom strip used by onDrag and onDrop.
	 */
	public void setOnItemDragListener(Activity acitivty, OnItemDragListener dragListener, int iconHeight) {
		this.dragListener = dragListener;

		DisplayMetrics dm = new DisplayMetrics();
		acitivty.getWindowManager().getDefaultDisplay().getMetrics(dm);
		screenHeight = dm.heightPixels;
		this.iconHeight = iconHeight;
	}

	private int iconHeight;
	private int screenHeight;

	/**
	 * -1 marks values not yet measured; once measured they are kept for every later drag.
	 */
	private int columns = -1;
	private int horizontalSpace = -1;
	private int verticalSpace = -1;

	private Activity activity;

	/**
	 * The saved order; onDrop edits it and copyOriList copies it into list.
	 */
	private List<MobileMenu> oriList = null;

	private ViewGroup itemView;

	/**
	 * Position where the drag began; dragPosition is the slot the dragged item now shows in.
	 */
	private int dragSrcPosition;
	private int dragPosition;

	private int dir = 0;

	private Vibrator vibrator;

	private boolean leaveFromBottom = false;

	private MobileMenu srcBean;

	/**
	 * startDrag fires before the overlay appears, stopDrag after a drop or cancel, and toBottom
	 * and leaveBottom from onDrag as described there.
	 */
	public static interface OnItemDragListener {
		public void startDrag();

		public void stopDrag();

		public void toBottom();

		public void leaveBottom();
	}

	public void setPlusMode(boolean isPlus) {
		plusMode = isPlus;

	}

	/** +号特殊处理 */
	private boolean plusMode = false;
	/**
	 * Trailing entry held by the long press in plus mode and appended again by copyOriList.
	 */
	private MobileMenu addBean;
	private int shortPosition;
	private View shortView;
	/**
	 * The adapter's own list during a drag, changed in place by onDrag.
	 */
	private List<MobileMenu> list = null;

}
