/*
 * Shows the home screen as a paged grid of menu shortcuts plus an auto-advancing banner carousel,
 * and keeps the shortcut list in sync with edits. The shared menulist is loaded from stored JSON
 * in init, or built from a default subset of the full menu. A trailing plus entry is appended, and
 * the list is split into pages of GRIDVIEW_SIZE entries, one DragGridView per page. Drag reorders
 * and the addMenu, removeMenu and updateMenu broadcasts change menulist, then resetGridView
 * rebuilds every page and a background thread stores the list again. A Handler on the main thread
 * takes messages tagged by arg1 from the banner thread and from the download check on item clicks.
 */
package cn.mellerex.waiqin.android.workbench.activity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.view.ViewPager;
import android.support.v4.view.ViewPager.OnPageChangeListener;
import android.util.Log;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.FrameLayout;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ImageView.ScaleType;
import android.widget.LinearLayout;
import android.widget.LinearLayout.LayoutParams;
import android.widget.TextView;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Configure;
import cn.mellerex.common.library.utils.ImageLoaderUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ScrollLayout;
import cn.mellerex.common.library.widget.ScrollLayout.PageListener;
import cn.mellerex.waiqin.android.workassistcommon.common.WorkAssistApplication;
import cn.mellerex.waiqin.android.workassistcommon.dto.LoginParamsDto.AppBanner;
import cn.mellerex.waiqin.android.workassistcommon.utils.DragGridView;
import cn.mellerex.waiqin.android.workassistcommon.utils.DragGridView.OnItemDragListener;
import cn.mellerex.waiqin.android.workbench.activity.BannerViewPager.OnSingleTouchListener;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchNavigationActivity.IOnRadioButtonClick;
import cn.mellerex.waiqin.android.workbench.adapter.HomeGridAdapter;
import cn.mellerex.waiqin.android.workbench.adapter.WorkbenchHomeBannerAdapter;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto.SubModule;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;
import cn.mellerex.waiqin.android.workbench.util.AuthorityUtil;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ContentView;
import com.lidroid.xutils.view.annotation.ViewInject;
import com.nostra13.universalimageloader.core.ImageLoader;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

/**
 * 代办工作台首页面
 */
@ContentView(R.layout.workbench_home)
public class WorkbenchHomeActivity extends NoImageTitleActivity {

	@ViewInject(R.id.home_logo_framelayout)
	private FrameLayout logoFrameLayout;

	// 上面的在移动的图标
	@ViewInject(R.id.workbench_home_scrolllayout)
	private ScrollLayout scrollLayout;

	// 底下小圆点控件
	@ViewInject(R.id.workbench_home_linearlayout)
	private LinearLayout layoutBottom;

	@ViewInject(R.id.workbench_home_layout)
	private LinearLayout layout_home;

	@ViewInject(R.id.toggle_btn)
	private ImageButton toggle_btn;
	/**
	 * 广告栏
	 */
	@ViewInject(R.id.viewpager)
	private BannerViewPager viewPager;
	@ViewInject(R.id.lypoint)
	private LinearLayout lypoint;
	@ViewInject(R.id.linearlayout_in_home)
	private LinearLayout linearlayout_in_home;

	/**
	 * Message kinds are carried in msg.arg1; msg.what holds the payload (result code, banner page,
	 * or install check result).
	 */
	private final int MENU_CHANGE = 1;
	private final int BANNER = 2;
	private final int DOWN_APK = 3;

	private Handler handler;
	/**
	 * Set to this activity in init; the click path and the download dialog read it from here.
	 */
	private static Context context;
	private UpdateMenuReceiver updateMenuReceiver;
	/**
	 * Obtained in initCommon from a serializable intent extra, so a radio button click there can
	 * hide the delete marks here.
	 */
	private WorkbenchNavigationActivity navigationContext;

	private LinearLayout linear;
	private ImageView imgCur;
	private LayoutParams param;

	/**
	 * Flat, ordered list of home entries across all pages, usually ending with the plus entry;
	 * page i shows entries from i times the page size onward.
	 */
	private List<MobileMenu> menulist;
	private List<DragGridView> gridViewList;
	private List<HomeGridAdapter> gridAdapterList;

	/**
	 * Flat index of the last clicked entry, computed from page and position.
	 */
	private int gridId = -1;
	private int pageCount;

	private Logger logger = Logger.getLogger();
	/**
	 * When true, initPlusMenu appends a plus entry and the last page's grid gets plus mode.
	 */
	private boolean plusMode = true;
	/**
	 * Whether delete marks are shown; a drag start sets it, and taps or a delayed timer clear it.
	 */
	private boolean isShowDelete = false;

	/**
	 * startDrag sets timeFlag and timer to 5000; stopDrag clears timeFlag and hides the marks
	 * after timer ms unless another drag has set timeFlag again.
	 */
	private boolean timeFlag = false;
	private int timer = 0;

	// 广告栏
	private ArrayList<ImageView> pointList = new ArrayList<ImageView>();
	private int currentPage = 0;
	/**
	 * False only while the user is dragging the banner; an IDLE state reached with it still false
	 * means the drag ended without settling on another page.
	 */
	private boolean misScrolled;
	private Thread autoChangeThread = null;
	/**
	 * Loop condition for autoChangeThread; onDestroy clears it.
	 */
	boolean is = true;
	private WorkbenchHomeBannerAdapter adapter;
	private ArrayList<View> mViewPagerList;
	private List<AppBanner> bannerlist = new ArrayList<AppBanner>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// init builds gridViewList before setListener attaches listeners to it, so this order must
		// hold.
		super.onCreate(savedInstanceState);
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.workbench_home);
		injectView();
		init();
		setListener();
	}

	@Override
	public void injectView() {
		ViewUtils.inject(this);
	}

	@SuppressWarnings("unchecked")
	@Override
	public void init() {

		// 应用上下文
		context = this;
		// 获取菜单列表
		String menuJson = LoginInfo.getAdmin(context);
		if (StringUtils.isNotEmpty(menuJson)) {
			Type type = new TypeToken<List<MobileMenu>>() {
			}.getType();
			menulist = JsonUtils.getListFromJson(menuJson, type);
			for (MobileMenu mobileMenu : menulist) {
				// Clears the flag so no entry starts with its delete mark shown, whatever the
				// stored JSON held.
				mobileMenu.isShowDelete = false;
			}
		}
		// 首页菜单为空或只有加号时，加载默认展示的菜单
		if (menulist != null) {
			// A stored list holding only the plus entry is treated like no list and replaced by
			// defaults; a non-null empty list is kept as is.
			if ((menulist.size() == 1) && (menulist.get(0).imageName.equals("add_entrance"))) {
				setGridViewItem();
			}
		} else {
			setGridViewItem();
			logger.debug("调用初始化方法");
		}
		// 配置GridView参数
		param = new LinearLayout.LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT);
		param.rightMargin = 0;
		param.leftMargin = 0;
		updateMenuReceiver = new UpdateMenuReceiver();
		IntentFilter filter = new IntentFilter();
		filter.addAction("addMenu");
		filter.addAction("removeMenu");
		filter.addAction("updateMenu");
		// On Android 13 and later the receiver is registered as not exported, so only broadcasts
		// from this app reach it.
		if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
			registerReceiver(updateMenuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
		} else {
			registerReceiver(updateMenuReceiver, filter);
		}

		// 消息管理
		initHandler();

		// 初始化控件
		initCommon();

		// 初始化加号按钮
		initPlusMenu();
		// 配置Gridview的装载和值
		initGridView();
		// 配置当前页小圆点
		setCurPage(0);

		// 初始化动画
		initAnim();

		// 初始化广告栏
		initViewPager();
	}

	/**
	 * Builds default entries from the full cached menu, keeping submodules whose URL is one of
	 * five fixed actions, in full-menu order. If the full-menu JSON is empty, menulist is left
	 * unchanged, for example still holding only the plus entry; checkPlus later removes the
	 * duplicate plus.
	 */
	private void setGridViewItem() {
		// 从全部菜单中取出默认展示的菜单
		String allmenuJson = LoginInfo.getMenu(context);
		if (StringUtils.isNotEmpty(allmenuJson)) {
			menulist = new ArrayList<MobileMenu>();
			Type type = new TypeToken<List<MenuItemDto>>() {
			}.getType();
			List<MenuItemDto> menuLists = JsonUtils.getListFromJson(allmenuJson, type);

			for (int i = 0; i < menuLists.size(); i++) {
				MenuItemDto menuItemd = menuLists.get(i);
				for (int j = 0; j < menuItemd.getChildren().size(); j++) {
					SubModule subModule = menuItemd.getChildren().get(j);
					String moduleId = subModule.getId();
					if (subModule.getUrl().equals("cn.mellerex.photo.upload")
							|| subModule.getUrl().equals("cn.mellerex.modularbulletin")
							|| subModule.getUrl().equals("cn.mellerex.attendance")
							|| subModule.getUrl().equals("cn.mellerex.DailyWorkReport")
							|| subModule.getUrl().equals("cn.mellerex.modular.task")) {
						MobileMenu mmMenu = new MobileMenu();
						mmMenu.id = moduleId;
						mmMenu.menuName = subModule.getName();
						mmMenu.imageName = subModule.getIconName();
						mmMenu.activityAction = subModule.getUrl();
						mmMenu.downloadURL = subModule.getDownloadURL();
						mmMenu.versionNo = subModule.getVersionNo();
						mmMenu.moduleAction = subModule.getModularAction();
						mmMenu.mobileType = subModule.getMobileType();
						menulist.add(mmMenu);
					}
				}
			}
		}
	}

	/**
	 * 初始化动画 在显示界面时，动态显示出来
	 */
	public void initAnim() {

		// Hides the layout, then slides it from screen height up to its place over 900 ms.
		layout_home.setVisibility(View.GONE);
		TranslateAnimation animLayout_home = new TranslateAnimation(0, 0, ActivityUtils.getHeigth(this), 0);
		animLayout_home.setDuration(900);
		layout_home.startAnimation(animLayout_home);
		layout_home.setVisibility(View.VISIBLE);
	}

	@Override
	public void setListener() {
		// 设置GridView点击属性
		setGridViewListener();
		// 展开导航
		toggle_btn.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Sends an app-wide broadcast with action "toggle"; this class registers no
				// receiver for it.
				Intent intent = new Intent();
				intent.setAction("toggle");
				sendBroadcast(intent);
			}
		});

		scrollLayout.setPageListener(new PageListener() {
			public void page(int page) {
				setCurPage(page);
			}
		});

		// A tap on the empty home area ends any drag and hides the delete marks.
		layout_home.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				hideDeleteImgAndAnim();
				stopMyDrag();

			}
		});

		/**
		 * 滑动静止换页效果
		 */
		viewPager.addOnPageChangeListener(new OnPageChangeListener() {

			@Override
			public void onPageSelected(int position) {

				// pointList has one dot per banner, in banner order, so the page index selects its
				// dot.
				currentPage = position;

				for (int i = 0; i < pointList.size(); i++) {
					pointList.get(i).setSelected(false);
				}
				pointList.get(currentPage).setSelected(true);
			}

			@Override
			public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

			}

			@Override
			public void onPageScrollStateChanged(int state) {
				switch (state) {
				case ViewPager.SCROLL_STATE_IDLE:

					// A drag at the last page that ends without settling wraps to the first page;
					// the next check does the reverse at the first page.
					if (currentPage == viewPager.getAdapter().getCount() - 1
							&& !misScrolled) {
						viewPager.setCurrentItem(0);
					}

					if (currentPage == 0 && !misScrolled) {
						viewPager.setCurrentItem(mViewPagerList.size() - 1);
					}
					misScrolled = true;
					break;
				case ViewPager.SCROLL_STATE_DRAGGING:
					misScrolled = false;
					break;
				case ViewPager.SCROLL_STATE_SETTLING:
					misScrolled = true;
					break;
				}
			}
		});
	}
	/**
	 * Ends dragging on every page's grid and clears the shared Configure.isMove flag.
	 */
	public void stopMyDrag() {
		for (DragGridView gridView : gridViewList) {
			gridView.setInDrag(false);
			Configure.isMove = false;

		}

	}


	private void initHandler() {
		// 消息管理
		handler = new Handler(new Handler.Callback() {
			@Override
			public boolean handleMessage(Message msg) {
				// Dispatches on arg1. BANNER moves to page msg.what, and DOWN_APK shows the
				// install dialog with the intent in msg.obj. Returning false lets the Handler's
				// own handleMessage run too.
				switch (msg.arg1) {
				case MENU_CHANGE:
					if (msg.what == 1000) {
						Toast.makeText(WorkbenchHomeActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
					} else {
						CommonUtils.dealCommonException(WorkbenchHomeActivity.this, msg, true);
					}
					break;

				case BANNER:
					viewPager.setCurrentItem(msg.what);
					overridePendingTransition(R.anim.anim_righttoleftin, R.anim.anim_righttoleft_out);
					break;
				case DOWN_APK:
					AuthorityUtil.showFinishAlertDialog(context, msg.what, (Intent) msg.obj);
					break;
				}
				return false;
			}
		});
	}

	/**
	 * 初始化控件参数值
	 */
	private void initCommon() {
		logger.debug("初始化控件");
		// Runs before initPlusMenu, so the plus entry is not yet counted: a null or empty list
		// shows the hint.
		if ((menulist == null) || (menulist.size() == 0)) {
			ToastUtils.showMsgShort(this, "可点击 + 选择企业菜单到首页！");
		}
		if ((getIntent() != null) && (getIntent().getSerializableExtra("workbenchNavigationActivity") != null)) {
			navigationContext = (WorkbenchNavigationActivity) getIntent().getSerializableExtra(
					"workbenchNavigationActivity");
			if (navigationContext != null) {
				navigationContext.setOnRadioButtonClick(new IOnRadioButtonClick() {
					@Override
					public void radioBtnClick() {
						hideDeleteImgAndAnim();
					}
				});
			}
		}

		// Banners are read only for channels other than the two named ones; otherwise bannerlist
		// stays empty and no banner pages or dots are made. A parse failure is printed and leaves
		// bannerlist as it was.
		if (!(WorkAssistApplication.channel.equals("AppWorkAssist_xf"))
				&& !(WorkAssistApplication.channel.equals("AppWorkAssist_zslg"))) {
			try {
				String bannerJson = LoginInfo.getBannerList(context);
				if (StringUtils.isNotEmpty(bannerJson)) {
					Type type = new TypeToken<List<AppBanner>>() {
					}.getType();
					bannerlist = JsonUtils.getListFromJson(bannerJson, type);
				}

			} catch (Exception e) {
				e.printStackTrace();
			}
		}
	}

	// 初始化广告页面
	private void initViewPager() {
		// Banner views, dots and bannerlist share indexes; the tap listener relies on this when it
		// reads bannerlist at currentPage.
		mViewPagerList = new ArrayList<View>();
		for (int i = 0; i < bannerlist.size(); i++) {
			AppBanner appBanner = bannerlist.get(i);
			addImageView(appBanner);
			addPoint(i);
		}
		adapter = new WorkbenchHomeBannerAdapter(mViewPagerList);
		viewPager.setAdapter(adapter);
		// Every 3 seconds it posts a BANNER message with page p to the main thread. p resets only
		// once it exceeds the view count: with 3 banners it sends 0, 1, 2, 3, 0, and ViewPager
		// clamps 3 to the last page. An interrupt is printed and the loop goes on.
		autoChangeThread = new Thread() {
			public void run() {
				int p = 0;
				while (is) {
					try {
						Thread.sleep(3000);
						if (p > mViewPagerList.size()) {
							p = 0;
						}
						Message message = new Message();
						message.what = p;
						message.arg1 = BANNER;
						handler.sendMessage(message);
						p++;
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

				}
			};
		};
		autoChangeThread.start();

		// A tap opens WebViewActivity with the current banner's url, only when that url is
		// non-empty.
		viewPager.OnSingleTouchListener(new OnSingleTouchListener() {

			@Override
			public void onSingleTouch(View v) {
				AppBanner abAppBanner = bannerlist.get(currentPage);
				if (StringUtils.isNotEmpty(abAppBanner.url)) {
					Intent intent = new Intent(context, WebViewActivity.class);
					intent.putExtra("url", abAppBanner.url);
					startActivity(intent);
				}
			}
		});

	}

	// 加载bannerView 与 小圆点 布局
	private void addImageView(AppBanner appBanner) {

		ImageView imageview = new ImageView(this);
		imageview.setLayoutParams(new LayoutParams(LayoutParams.FILL_PARENT, LayoutParams.FILL_PARENT));

		imageview.setScaleType(ScaleType.FIT_XY);

		// Loads the banner image asynchronously, showing banner_background until it arrives.
		ImageLoader.getInstance().displayImage(appBanner.fileName, imageview,
				ImageLoaderUtils.createImageLoader(R.drawable.banner_background));
		mViewPagerList.add(imageview);

	}

	/**
	 * 添加小圆点
	 *
	 * @param pIndex
	 *            点的索引
	 */
	private void addPoint(int pIndex) {

		ImageView pointImageView = new ImageView(this);
		LayoutParams layoutParams = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT);
		layoutParams.setMargins(10, 0, 10, 0);
		pointImageView.setLayoutParams(layoutParams);
		pointImageView.setBackgroundResource(R.drawable.selector_blue_introduce);
		// Only the first dot starts selected, matching the pager's initial page 0.
		if (pIndex == 0) {
			pointImageView.setSelected(true);
		} else {
			pointImageView.setSelected(false);
		}
		lypoint.addView(pointImageView);
		pointList.add(pointImageView);
	}

	/**
	 * 初始化添加按钮
	 */
	private void initPlusMenu() {
		// Appends a new plus entry on every call, including each rebuild through resetGridView;
		// checkPlus then trims the extras.
		if (plusMode) {
			if (menulist == null) {
				menulist = new ArrayList<MobileMenu>();
			}

			MobileMenu menuAdd = new MobileMenu();
			menuAdd.imageName = "add_entrance";
			Log.e("初始化加号按钮", "添加一个加号按钮");
			menulist.add(menuAdd);
			checkPlus();
		}

	}

	/**
	 * 加载GridView展示 计算展示多少页的数据
	 */
	private void initGridView() {
		logger.debug("配置Gridview页面风格");

		// Screens 500 px high or less switch the shared constants to 6 per page. pageCount uses
		// float division: 7 entries at 6 per page give ceil(1.17) = 2 pages. Clicks index with
		// PAGE_SIZE and drag splicing uses GRIDVIEW_SIZE, so both must hold the same count.
		if (ActivityUtils.getHeigth(this) <= 500) {
			WorkAssistConstant.GRIDVIEW_SIZE = 6.0f;
			WorkAssistConstant.PAGE_SIZE = 6;
			pageCount = (int) Math.ceil(menulist.size() / WorkAssistConstant.GRIDVIEW_SIZE);
		} else {
			pageCount = (int) Math.ceil(menulist.size() / WorkAssistConstant.GRIDVIEW_SIZE);
		}
		// On a rebuild the old page views are removed first; on the first call gridViewList is
		// still null.
		if (gridViewList != null) {
			scrollLayout.removeAllViews();
		}

		// 计算gridview展示的页数
		gridViewList = new ArrayList<DragGridView>();
		gridAdapterList = new ArrayList<HomeGridAdapter>();
		for (int i = 0; i < pageCount; i++) {
			linear = new LinearLayout(this);

			DragGridView gridView = new DragGridView(this);

			// Each adapter gets the whole shared menulist and its page index.
			HomeGridAdapter gridAdapter = new HomeGridAdapter(this, menulist, i);
			gridView.setAdapter(gridAdapter);

			gridView.setNumColumns(3);
			gridView.setHorizontalSpacing(3);
			gridView.setVerticalSpacing(3);

			// Only the last page's grid gets plus mode; earlier pages always have it off.
			if (i < pageCount - 1) {
				gridView.setPlusMode(false);
			} else {
				gridView.setPlusMode(plusMode);
			}

			linear.addView(gridView, param);
			scrollLayout.addView(linear);
			gridViewList.add(gridView);
			gridAdapterList.add(gridAdapter);
		}
	}

	/**
	 * 给Gridview添加点击事件
	 */
	private void setGridViewListener() {
		// Listeners are bound to the grid objects themselves, so every rebuild must attach them
		// again.
		if (gridViewList != null) {
			setGridViewClickListener();
			setGridViewDragListener();
		}
	}

	private void setGridViewClickListener() {
		if (gridViewList != null && gridViewList.size() > 0) {
			int size = gridViewList.size();
			for (int i = 0; i < size; i++) {
				final DragGridView gridView = gridViewList.get(i);
				final int cPage = i;
				gridView.setOnItemClickListener(new OnItemClickListener() {
					@Override
					public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
						stopMyDrag();
						// While delete marks are shown, a tap only hides them and opens nothing.
						if (isShowDelete) {
							isShowDelete = false;
							setMenuListShowDelete(isShowDelete);
						} else {
							// Example: page 1, position 2, page size 6 gives index 8 in menulist.
							gridId = cPage * WorkAssistConstant.PAGE_SIZE + position;
							MobileMenu mmsMenu = menulist.get(gridId);

							String action = mmsMenu.activityAction;
							Intent intent = new Intent();
							// An entry with no action is the plus entry: it opens
							// WorkbenchMenuActivity with the ids of all current home entries.
							if (action != null && action.length() > 0) {
								// 去除菜单url前后的空格
								try {
									action = action.trim();
									intent.setAction(action);
									intent.putExtra("name", mmsMenu.menuName);
									// 通讯录菜单需检查权限
									if (action.equals("cn.mellerex.modularcontact")) {

										if (!AuthorityUtil.contactAuthority(context)) {
											return;
										}

										if (LoginInfo.getIsPttFlag(WorkbenchHomeActivity.context).equals("0")) {
											ToastUtils.showMsgShort(WorkbenchHomeActivity.context, "您的企业没有开通外勤对讲权限");
											return;
										}
										intent.putExtra("listType", 5);
									}
									if (action.equals("cn.mellerex.modular.qchat")
											&& LoginInfo.getIsPttFlag(WorkbenchHomeActivity.context).equals("0")) {
										ToastUtils.showMsgShort(WorkbenchHomeActivity.context, "您的企业没有开通外勤对讲权限");
										return;
									}
									// For entries with a download URL, an install check result of
									// 1 or 2 sends the intent to the handler for a dialog instead
									// of starting it. Any other result falls through to a normal
									// start.
									if (mmsMenu.downloadURL != null && !mmsMenu.downloadURL.equals("")) {

										int isLast = AuthorityUtil.checkInstallMail(context, mmsMenu.moduleAction,
												mmsMenu.versionNo);
										if ((isLast == 1)
												|| (isLast == 2)) {
											Message message = new Message();
											intent.putExtra("downloadURL", mmsMenu.downloadURL);
											message.obj = intent;
											message.what = isLast;
											message.arg1 = DOWN_APK;
											handler.sendMessage(message);
											return;
										}
									}
									// 添加功能点击量统计
									Map<String, String> menuMap = new HashMap<String, String>();
									menuMap.put(action, mmsMenu.menuName);
									MobclickAgent.onEventValue(WorkbenchHomeActivity.this,
											"menuItemClick", menuMap, 100);
									startActivity(intent);
								} catch (ActivityNotFoundException e) {
									e.printStackTrace();
									ToastUtils.showMsgShort(WorkbenchHomeActivity.this, "菜单配置错误，请联系管理员");
								}
							} else {
								List<String> listStrings = new ArrayList<String>();
								for (int index = 0; index < menulist.size(); index++) {
									listStrings.add(menulist.get(index).id);
								}
								intent.setClass(WorkbenchHomeActivity.this, WorkbenchMenuActivity.class);
								intent.putExtra("checkedList", (Serializable) listStrings); // 已默认显示的
								intent.putExtra("isVisible", true);
								startActivity(intent);
							}
						}
					}
				});
			}
		}
	}

	private void setGridViewDragListener() {
		if (gridViewList != null && gridViewList.size() > 0) {
			int size = gridViewList.size();
			for (int i = 0; i < size; i++) {
				final DragGridView gridView = gridViewList.get(i);
				final int cPage = i;
				gridView.setOnItemDragListener(this, new OnItemDragListener() {
					@Override
					public void stopDrag() {
						HomeGridAdapter ga = (HomeGridAdapter) gridView.getAdapter();
						List<MobileMenu> currentList = ga.getList();
						// Replaces this page's slice of menulist with the adapter's reordered
						// list. Example: size 6, page 1, 9 entries gives begin 6 and end 9. The
						// loop tests j against end before decrementing it, so it removes exactly
						// three items at index 6. The adapter's items are then inserted from index
						// 6.
						int beginIndex = (int) (cPage * WorkAssistConstant.GRIDVIEW_SIZE);
						int endIndex = Math.min((int) WorkAssistConstant.GRIDVIEW_SIZE + beginIndex,
								menulist.size());
						if (menulist.size() > beginIndex) {
							for (int j = beginIndex; j < endIndex--;) {
								menulist.remove(beginIndex);
							}
						}
						if (currentList != null) {
							for (MobileMenu mobileMenu : currentList) {
								menulist.add(beginIndex++, mobileMenu);
							}
						}
						resetGridView();
						submitMenuChangeThread(menulist);

						/* 长按 拖动时 数据显示配置 */
						timeFlag = false;
						// Schedules hiding the marks after timer ms; a new startDrag in between
						// sets timeFlag, which cancels the hide.
						if (isShowDelete) {
							Handler handlerDelete = new Handler();
							handlerDelete.postDelayed(new Runnable() {
								public void run() {
									if (!timeFlag) {
										stopMyDrag();
										hideDeleteImgAndAnim();
									}
								}
							}, timer);
						}
					}

					@Override
					public void startDrag() {
						// 长按 拖动时 数据显示配置
						isShowDelete = true;
						timeFlag = true;
						setMenuListShowDelete(isShowDelete);
						timer = 5000;

					}

					@Override
					public void leaveBottom() {

					}

					@Override
					public void toBottom() {

					}
				}, 0);

			}
		}
	}

	/**
	 * Re-adds and dedupes the plus entry, rebuilds every page, rebinds listeners to the new grids,
	 * and stores the list.
	 */
	public void resetGridView() {
		// 重新加载GrideView控件
		initPlusMenu();
		initGridView();
		setGridViewListener();
		// 删除（✕）后也保存首页菜单
		submitMenuChangeThread(menulist);
	}

	/**
	 * Entries with empty name and id count as plus entries, and all but the last are removed.
	 * Example: [A, plus, B, plus] becomes [A, B, plus].
	 */
	private void checkPlus() {
		List<MobileMenu> addList = new ArrayList<MobileMenu>();
		for (MobileMenu mm : menulist) {
			if (StringUtils.isEmpty(mm.menuName) && StringUtils.isEmpty(mm.id)) {
				addList.add(mm);
			}
		}
		if (addList != null && addList.size() > 1) {
			for (int i = 0; i < addList.size() - 1; i++) {
				MobileMenu addItem = addList.get(i);
				menulist.remove(addItem);
			}
		}
	}

	/**
	 * 当前页刷新
	 */
	public void setCurPage(int page) {
		// 当滑动时，更新当前页的小圆点
		logger.debug("当滑动时更新当前页面");
		// Rebuilds the page dots, clamping page into 0 to pageCount-1. With pageCount 0 the page
		// ends at 0 and no dots are drawn. Each dot is followed by a 10 px TextView spacer, and
		// its id is its page index.
		layoutBottom.removeAllViews();

		// 下面if 语句确保 设置的 page最大和最小
		if (page > pageCount - 1) {
			page = pageCount - 1;
		}
		if (page < 0) {
			page = 0;
		}
		for (int i = 0; i < pageCount; i++) {
			imgCur = new ImageView(this);
			imgCur.setBackgroundResource(R.drawable.round_normal);
			imgCur.setId(i);
			TextView txt = new TextView(this);
			txt.setMinWidth(10);
			if (imgCur.getId() == page) {
				imgCur.setBackgroundResource(R.drawable.round_select);
			}
			layoutBottom.addView(imgCur);
			layoutBottom.addView(txt);
		}
		layoutBottom.setVisibility(View.VISIBLE);

	}

	/**
	 * Serializes the given list to JSON on a new thread and stores it under "admin"; failures are
	 * only printed.
	 */
	private void submitMenuChangeThread(final List<MobileMenu> currentList) {
		new Thread(new Runnable() {
			@Override
			public void run() {
				try {
					Type listType = new TypeToken<List<MobileMenu>>() {
					}.getType();
					String menuListJson = JsonUtils.getJsonFromList(currentList, MobileMenu.class, listType);
					LoginInfo.setValue(WorkbenchHomeActivity.this, "admin", menuListJson);
				} catch (Exception e) {
					e.printStackTrace();
				}
			}
		}).start();
	}

	/**
	 * 下面是gridView相关的方法
	 */
	private void setMenuListShowDelete(boolean isShowDelete) {
		// Sets the flag on every entry, then posts a refresh of all page adapters to run on the
		// main thread.
		for (MobileMenu menu : menulist) {
			menu.setShowDelete(isShowDelete);
		}
		handler.postDelayed(new Runnable() {
			public void run() {
				int i = 0;
				for (HomeGridAdapter gridAdapter : gridAdapterList) {
					gridAdapter.notifyDataSetChanged();
					i++;
				}
			}
		}, 0L);

	}

	public interface IOnSettingClick {
		void onSettingClick();
	}

	/**
	 * Acts only while marks are shown, so repeated calls do nothing.
	 */
	public void hideDeleteImgAndAnim() {
		if (isShowDelete) {
			isShowDelete = false;
			setMenuListShowDelete(isShowDelete);
		}

	}

	/**
	 * 刷新数据任务
	 *
	 */
	private class UpdateMenuReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(final Context context, Intent intent) {
			String action = intent.getAction();
			logger.debug("action=" + action);
			MenuItemDto.SubModule midto = (MenuItemDto.SubModule) intent.getSerializableExtra("subModule");
			if (action.equals("addMenu")) {
				MobileMenu mmMenu = new MobileMenu();
				mmMenu.id = midto.getId();
				mmMenu.menuName = midto.getName();
				mmMenu.imageName = midto.getIconName();
				mmMenu.activityAction = midto.getUrl();
				mmMenu.downloadURL = midto.getDownloadURL();
				mmMenu.versionNo = midto.getVersionNo();
				mmMenu.moduleAction = midto.getModularAction();
				mmMenu.mobileType = midto.getMobileType();
				menulist.add(mmMenu);

			} else if (action.equals("removeMenu")) {
				// Removes only the first entry whose id matches.
				for (int i = 0; i < menulist.size(); i++) {
					MobileMenu mm = menulist.get(i);
					if (mm.id.equals(midto.getId())) {
						menulist.remove(i);
						break;
					}
				}

			} else if (action.equals("updateMenu")) {
				// 读取缓存的全部菜单
				String menuJson = LoginInfo.getMenu(context);
				Type menuType = new TypeToken<List<MenuItemDto>>() {
				}.getType();
				List<MenuItemDto> menuLists = JsonUtils.getListFromJson(menuJson, menuType);

				// Keeps home order but refreshes each entry from the full menu. Entries whose id
				// is gone are dropped, the plus entry among them, and it is re-added by
				// resetGridView. An id matching several submodules is added once per match.
				if (menulist != null && menulist.size() != 0) {
					List<SubModule> menus = new ArrayList<SubModule>();

					for (MenuItemDto menu : menuLists) {
						for (SubModule subModule : menu.getChildren()) {
							menus.add(subModule);
						}
					}
					// 重新构建列表
					List<MobileMenu> newMenuList = new ArrayList<MobileMenu>();
					for (MobileMenu itemMenu : menulist) {
						for (SubModule subModule : menus) {
							if (subModule.getId().equals(itemMenu.id)) {
								MobileMenu mmMenu = new MobileMenu();
								mmMenu.id = subModule.getId();
								mmMenu.menuName = subModule.getName();
								mmMenu.imageName = subModule.getIconName();
								mmMenu.activityAction = subModule.getUrl();
								mmMenu.downloadURL = subModule.getDownloadURL();
								mmMenu.versionNo = subModule.getVersionNo();
								mmMenu.moduleAction = subModule.getModularAction();
								mmMenu.mobileType = subModule.getMobileType();
								newMenuList.add(mmMenu);
							}
						}
					}
					menulist = newMenuList;
				}
			}
			// Every received action, including one that matched no branch, rebuilds the grids and
			// stores the list.
			resetGridView();

			// 提交修改
			submitMenuChangeThread(menulist);

		}
	}

	@Override
	protected void onDestroy() {
		// Unregisters the receiver and stops the banner loop; the thread exits once its current 3
		// second sleep ends.
		super.onDestroy();
		System.out.println("WorkbenchHomeActivity:onDestory()");
		if (updateMenuReceiver != null) {
			unregisterReceiver(updateMenuReceiver);
			updateMenuReceiver = null;
		}
		is = false;
		
	}
	@Override
	protected void onPause() {
		// Reports this activity's pause and resume to the analytics helper by class name.
		UmengAnalyticsUtils.onPauseActivityAnalytics(this, getClass().getName());
		super.onPause();
		System.out.println("友盟统计:onPause()");
	}
	@Override
	protected void onResume() {
		UmengAnalyticsUtils.onResumeActivityAnalytics(this, getClass().getName());
		super.onResume();
		System.out.println("友盟统计:onResume()");
	}
}
