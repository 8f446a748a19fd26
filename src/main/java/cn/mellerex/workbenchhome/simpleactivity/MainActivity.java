/*
 * Shows a home screen whose collapsible header holds a paged, draggable grid of menu shortcuts,
 * with tab pages below it. The shortcut list `menulist` comes from the stored `admin` JSON; if
 * that is absent, or holds only the plus entry, it is built from the full menu JSON instead.
 * `initPlusMenu`, `initGridView` and `setGridViewListener` then run in that order, both at
 * start-up and on every rebuild through `resetGridView`. Drags, item taps and the `addMenu`,
 * `removeMenu` and `updateMenu` broadcasts all change `menulist` and rebuild the grid. Drags and
 * broadcasts also save the list on a background thread. Download prompts travel through `handler`
 * as messages.
 */
package cn.mellerex.workbenchhome.simpleactivity;

import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.res.ColorStateList;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.GridLayoutManager;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.Toast;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.common.WorkAssistConstant;
import cn.mellerex.common.library.utils.ActivityUtils;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Configure;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.ScrollLayout;
import cn.mellerex.waiqin.android.workassistcommon.utils.DragGridView;
import cn.mellerex.waiqin.android.workbench.activity.WorkbenchMenuActivity;
import cn.mellerex.waiqin.android.workbench.adapter.HomeGridAdapter;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;
import cn.mellerex.waiqin.android.workbench.dto.MobileMenu;
import cn.mellerex.waiqin.android.workbench.util.AuthorityUtil;
import cn.mellerex.workbenchhome.adapter.TestTabFragmentPagerAdapter;
import cn.mellerex.workbenchhome.fragment.TestTablayoutFragment;

import com.google.gson.reflect.TypeToken;
import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.BaseHomepageRecycActivity;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.TabFragmentPagerAdapter;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.LoadDataTabLayoutFragment;
import www.recycleviewdemo.cn.waiqinrecycleviewlibrary.fragment.TabLayoutLazyFragment;

/**
 * 主界面
 */
public class MainActivity extends BaseHomepageRecycActivity
{
    /**
     * One lazily loaded fragment per tab title in `tabString`, added in the same order by
     * `createATabFragmentPagerAdapter`.
     */
    private List<TabLayoutLazyFragment> fragments = new ArrayList<>();
    private List<String> tabString =new ArrayList<>();

    private Context context;
    private LinearLayout linear;
    private LinearLayout.LayoutParams param;

    /**
     * Index in `menulist` of the last tapped item, computed from its page and its position on that
     * page.
     */
    private int gridId = -1;
    /**
     * When true, a plus entry with no id is kept last in `menulist`, and only the last grid page
     * is put into plus mode.
     */
    private boolean plusMode = true;

    // 桌面菜单功能
    private ScrollLayout scrollLayout;
    private LinearLayout layoutBottom;
    private List<MobileMenu> menulist;
    /**
     * Number of grid pages, recomputed by `initGridView` from the list size and the page size
     * chosen for the screen height.
     */
    private int pageCount;

    private UpdateMenuReceiver updateMenuReceiver;
    private List<DragGridView> gridViewList;
    private List<HomeGridAdapter> gridAdapterList;

    /**
     * True while the grids show their delete state. It is entered by starting a drag and left by a
     * tap, by the delayed reset after a drag, or by `hideDeleteImgAndAnim`.
     */
    private boolean isShowDelete = false;
    private ImageView imgCur; //banner
    private Handler handler;
    /**
     * Set when a drag starts and cleared when it stops. The delayed reset after a drag only acts
     * if no new drag has set it again in the meantime.
     */
    private boolean timeFlag = false;
    /**
     * Delay in milliseconds before delete mode is cleared after a drag. `startDrag` sets it to
     * 5000.
     */
    private int timer = 0;

    private GridLayoutManager gm;
    private BannerRecyclerAdapter brAdapter;

    /**
     * Codes carried in `Message.arg1` and switched on in `initHandler`. `DOWN_APK` is sent by item
     * clicks that need a module download.
     */
    private final int MENU_CHANGE = 1;
    private final int BANNER = 2;
    private final int DOWN_APK = 3;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        init();
        getToolbar().setBackgroundResource(R.drawable.navigation_bg);
        getToolbar().hideRightButton();
        setTitle("外勤助手");

        getTabLayout().setSelectedTabIndicatorColor(getResources().getColor(R.color.notice_person_number));
        getTabLayout().setSelectedTabIndicatorHeight(10);
        getFloatingActionButton().setBackgroundTintList(ColorStateList.valueOf(ContextCompat.getColor(this, R.color.colorPrimary)));

        // The floating button's only job is to expand the header that holds the menu grid.
        setOnFloatingActionButtonClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                setHeaderExpanded(true);
            }
        });

        context = this;
        // Shared layout params for every page container: fill the parent, with zero side margins.
        param = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
        param.rightMargin = 0;
        param.leftMargin = 0;

        updateMenuReceiver = new UpdateMenuReceiver();
        IntentFilter filter = new IntentFilter();
        filter.addAction("addMenu");
        filter.addAction("removeMenu");
        filter.addAction("updateMenu");

        // On API 33 and above the receiver is registered as not exported, so only broadcasts from
        // this app or the system reach it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.TIRAMISU) {
            MainActivity.this.registerReceiver(updateMenuReceiver, filter, Context.RECEIVER_NOT_EXPORTED);
        } else {
            MainActivity.this.registerReceiver(updateMenuReceiver, filter);
        }
        // Saved lists can carry delete flags from an earlier session, so every entry is reset to
        // not showing delete.
        String menuJson = LoginInfo.getAdmin(this);
        if (StringUtils.isNotEmpty(menuJson)) {
            Type type = new TypeToken<List<MobileMenu>>() {
            }.getType();
            menulist = JsonUtils.getListFromJson(menuJson, type);
            for (MobileMenu mobileMenu : menulist) {
                mobileMenu.isShowDelete = false;
            }
        }
        // The saved list includes the plus entry, because rebuilds add it before saving. A list of
        // size one whose image is `add_entrance` therefore means no real shortcuts, and defaults
        // are loaded instead.
        if (menulist != null) {
            if (menulist.size() == 1 && menulist.get(0).imageName.equals("add_entrance")) {
                setGridViewItem();
            }
        } else {
            setGridViewItem();
        }
        // `scrollLayout` must already be set by `setPageHeaderView` before `initGridView` adds
        // pages to it.
        initPlusMenu();
        initGridView();
        setGridViewListener();
        initHandler();
    }

    @Override
    public boolean tabOnClickCallBack(int position) {
        return true;
    }

    @Override
    public void setPageHeaderView(LinearLayout header_view) {
        // Inflates the header that holds the paged `ScrollLayout` for the menu grids and a bottom
        // layout, then fills the supplied header view with it.
        View view= LayoutInflater.from(this).inflate(R.layout.new_banner_recyclayout,null);
        scrollLayout=(ScrollLayout) view.findViewById(R.id.workbench_home_scrolllayout);
        layoutBottom=(LinearLayout) view.findViewById(R.id.workbench_home_linearlayout);
        scrollLayout.setPageListener(new ScrollLayout.PageListener() {
            @Override
            public void page(int page) {
            }
        });
        LinearLayout.LayoutParams layoutParams = new LinearLayout.LayoutParams(LinearLayout.LayoutParams.MATCH_PARENT, LinearLayout.LayoutParams.MATCH_PARENT);
        view.setLayoutParams(layoutParams);
        header_view.addView(view);
    }

    /**
     * Appends a fresh plus entry, named "更多" and with no id, then calls `checkPlus`, which drops
     * every earlier id-less entry. The newest plus entry therefore ends up as the only one, at the
     * end. For example, `[A, B, plus]` first becomes `[A, B, plus, plus']` and then `[A, B,
     * plus']`.
     */
    private void initPlusMenu(){
        if (plusMode) {
            if (menulist == null) {
                menulist = new ArrayList<>();
            }
            MobileMenu menuAdd = new MobileMenu();
            menuAdd.imageName = "add_entrance";
            menuAdd.menuName = "更多";
            Log.e("初始化加号按钮","添加一个加号按钮");
            menulist.add(menuAdd);
            checkPlus();
        }
    }

    /**
     * Builds the default shortcuts from the full menu JSON by flattening every module's children.
     * Only submodules whose URL is one of five fixed actions are kept. If the JSON is empty,
     * `menulist` is left as it was, possibly null, and `initPlusMenu` then creates the list.
     */
    private void setGridViewItem(){
        String allmenuJson=LoginInfo.getMenu(MainActivity.this);
        if (StringUtils.isNotEmpty(allmenuJson)) {
            menulist = new ArrayList<MobileMenu>();
            Type type = new TypeToken<List<MenuItemDto>>() {
            }.getType();
            List<MenuItemDto> menuLists = JsonUtils.getListFromJson(allmenuJson, type);
            for (int i=0;i<menuLists.size();i++){
                MenuItemDto menuItemd=menuLists.get(i);
                for(int j=0;j<menuItemd.getChildren().size();j++){
                    MenuItemDto.SubModule subModule=menuItemd.getChildren().get(j);
                    subModule.getId();
                    // A submodule whose URL matches none of these actions is skipped, so the
                    // default list can be empty apart from the plus entry.
                    if (subModule.getUrl().equals("cn.mellerex.photo.upload") || subModule.getUrl().equals("cn.mellerex.modularbulletin") ||
                            subModule.getUrl().equals("cn.mellerex.attendance") || subModule.getUrl().equals("cn.mellerex.DailyWorkReport") ||
                            subModule.getUrl().equals("cn.mellerex.modular.task")){
                        MobileMenu mmMenu = new MobileMenu();
                        mmMenu.id = subModule.getId();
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

    private void initGridViews(){

    }
    /**
     * Screens 500 or less tall get 6 items per page and taller ones get 10. These are written to
     * the shared `WorkAssistConstant` fields that the click and drag handlers later use for index
     * math. One grid of three columns is built for each page.
     */
    private void initGridView() {
        if (ActivityUtils.getHeigth(this) <= 500) {
            WorkAssistConstant.GRIDVIEW_SIZE = 6;
            WorkAssistConstant.PAGE_SIZE = 6;
            pageCount = (int) Math.ceil(menulist.size() / WorkAssistConstant.GRIDVIEW_SIZE);
        } else {
            WorkAssistConstant.GRIDVIEW_SIZE = 10;
            WorkAssistConstant.PAGE_SIZE = 10;
            pageCount = (int) Math.ceil(menulist.size() / WorkAssistConstant.GRIDVIEW_SIZE);
        }
        // A non-null list means this is a rebuild, so the old pages are removed before new ones
        // are added.
        if (gridViewList != null) {
            scrollLayout.removeAllViews();
        }
        gridViewList = new ArrayList<DragGridView>();
        gridAdapterList = new ArrayList<HomeGridAdapter>();
        for (int i = 0; i < pageCount; i++) {
            linear = new LinearLayout(this);
            DragGridView gridView = new DragGridView(this);
            HomeGridAdapter gridAdapter = new HomeGridAdapter(this, menulist, i);
            gridView.setAdapter(gridAdapter);
            gridView.setNumColumns(3);
            // Only the last page can take plus mode, matching the plus entry's place at the end of
            // `menulist`.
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

    private void setGridViewListener() {
        if (gridViewList != null) {
            setGridViewClickListener();
            setGridViewDragListener();
        }
    }

    /**
     * Gives each page's grid a click listener that captures its page index, so it can map a
     * position on the page to an index in `menulist`.
     */
    private void setGridViewClickListener() {
        if (gridViewList != null && gridViewList.size() > 0) {
            final int size = gridViewList.size();
            for (int i = 0; i < size; i++) {
                DragGridView gridView = gridViewList.get(i);
                final int cPage = i;
                gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
                    @Override
                    public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                        // Any tap first ends drag state on all grids. While delete mode is on, the
                        // tap only turns delete mode off and launches nothing.
                        stopMyDrag();
                        if (isShowDelete) {
                            isShowDelete = false;
                            setMenuListShowDelete(isShowDelete);
                        } else {
                            // For example, with `PAGE_SIZE` 10, position 2 on page 1 maps to
                            // `menulist` index 12.
                            gridId = cPage * WorkAssistConstant.PAGE_SIZE + position;
                            MobileMenu mmsMenu = menulist.get(gridId);
                            String action = mmsMenu.activityAction;
                            Intent intent = new Intent();

                            // Entries with an action launch an implicit intent carrying the menu
                            // name. The plus entry has no action and takes the `else` branch.
                            if (action != null && action.length() > 0) {
                                try {
                                    action = action.trim();
                                    intent.setAction(action);
                                    intent.putExtra("name", mmsMenu.menuName);
                                    // The contact module needs the contact authority check to
                                    // pass, and a PTT flag other than "0". When it opens, it is
                                    // asked for list type 5.
                                    if (action.equals("cn.mellerex.modularcontact")) {
                                        if (!AuthorityUtil.contactAuthority(context)) {
                                            return;
                                        }
                                        if (LoginInfo.getIsPttFlag(context).equals("0")) {
                                            ToastUtils.showMsgShort(context, "您的企业没有开通外勤对讲权限");
                                            return;
                                        }
                                        intent.putExtra("listType", 5);
                                    }
                                    if (action.equals("cn.mellerex.modular.qchat") && LoginInfo.getIsPttFlag(context).equals("0")) {
                                        ToastUtils.showMsgShort(context, "您的企业没有开通外勤对讲权限");
                                    } else {
                                        // Modules that carry a download URL are checked first. A
                                        // result of 1 or 2 hands the intent, together with the
                                        // URL, to `handler` as a `DOWN_APK` message so a dialog is
                                        // shown, and the activity is not started directly.
                                        if (mmsMenu.downloadURL != null && !mmsMenu.downloadURL.equals("")) {
                                            int string = AuthorityUtil.checkInstallMail(context, mmsMenu.moduleAction, mmsMenu.versionNo);
                                            if (string == 1 || string == 2) {
                                                Message message = new Message();
                                                intent.putExtra("downloadURL", mmsMenu.downloadURL);
                                                message.obj = intent;
                                                message.what = string;
                                                message.arg1 = DOWN_APK;
                                                handler.sendMessage(message);
                                                return;
                                            }
                                        }
                                        // Each launch is recorded as an analytics event that maps
                                        // the action to the menu name, with a value of 100.
                                        Map<String, String> menuMap = new HashMap<String, String>();
                                        menuMap.put(action, mmsMenu.menuName);
                                        MobclickAgent.onEventValue(MainActivity.this, "menuItemClick", menuMap, 100);
                                        startActivity(intent);
                                    }
                                } catch (ActivityNotFoundException e) {
                                    e.printStackTrace();
                                    ToastUtils.showMsgShort(MainActivity.this, "菜单配置错误，请联系管理员");
                                }
                            } else {
                                // Opens the full menu screen and passes the ids of the current
                                // entries as `checkedList`, including the plus entry's id.
                                List<String> listStrings = new ArrayList<String>();
                                for (int j = 0; j < menulist.size(); j++) {
                                    listStrings.add(menulist.get(j).id);
                                }
                                intent.setClass(MainActivity.this, WorkbenchMenuActivity.class);
                                intent.putExtra("checkedList", (Serializable) listStrings);
                                intent.putExtra("isVisible", true);
                                startActivity(intent);
                            }
                        }
                    }
                });

            }
        }
    }

    /**
     * After a drag, the page's adapter list is spliced back into `menulist`, and the grid is
     * rebuilt and saved. Starting a drag turns on delete mode.
     */
    private void setGridViewDragListener() {
        if (gridViewList != null && gridViewList.size() > 0) {
            final int size = gridViewList.size();
            for (int i = 0; i < size; i++) {
                final DragGridView gridView = gridViewList.get(i);
                final int cPage = i;
                gridView.setOnItemDragListener(this, new DragGridView.OnItemDragListener() {
                    @Override
                    public void toBottom() {
                    }

                    @Override
                    public void stopDrag() {
                        HomeGridAdapter curGridAdapter = (HomeGridAdapter) gridView.getAdapter();
                        List<MobileMenu> currentList = curGridAdapter.getList();
                        // The page's slice of `menulist` is removed and the adapter's current list
                        // is inserted at the same start. For example, with 10 per page and 14
                        // items, page 1 removes indices 10 to 13 and then inserts the adapter's
                        // items from index 10.
                        int start = (int) (cPage * WorkAssistConstant.GRIDVIEW_SIZE);
                        int end = (int) Math.min(start + WorkAssistConstant.GRIDVIEW_SIZE, menulist.size());
                        while (menulist.size() > start && start < end) {
                            menulist.remove(start);
                            end--;
                        }
                        if (currentList != null) {
                            for (MobileMenu mobileMenu : currentList) {
                                menulist.add(start, mobileMenu);
                                start++;
                            }
                        }
                        // The rebuild re-adds the plus entry at the end, and the list is saved
                        // with it included.
                        resetGridView();
                        submitMenuChangeThread(menulist);
                        timeFlag = false;
                        // If no new drag begins within `timer` ms, drag state and delete mode are
                        // cleared.
                        if (isShowDelete) {
                            Handler handlerDelete = new Handler();
                            handlerDelete.postDelayed(new Runnable() {
                                @Override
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
                        isShowDelete = true;
                        timeFlag = true;
                        setMenuListShowDelete(isShowDelete);
                        timer = 5000;

                    }

                    @Override
                    public void leaveBottom() {
                    }
                }, 0);
            }
        }
    }

    /**
     * Sets the delete flag on every entry. All adapters are then refreshed through a zero-delay
     * post on `handler`, so `initHandler` must have run first.
     */
    private void setMenuListShowDelete(boolean isShowDelete) {
        for (MobileMenu menu : menulist) {
            menu.setShowDelete(isShowDelete);
        }

        handler.postDelayed(new Runnable() {
            @Override
            public void run() {
                int i = 0;
                for (HomeGridAdapter gridAdapter : gridAdapterList) {
                    gridAdapter.notifyDataSetChanged();
                    i++;
                }

            }
        }, 0);
    }


    public void hideDeleteImgAndAnim() {
        if (isShowDelete) {
            isShowDelete = false;
            setMenuListShowDelete(isShowDelete);
        }
    }

    /**
     * 重新设置 gridview
     * */
    public void resetGridView() {
        // The order matters here: the plus entry must be settled before the page count is derived
        // from the list size, and new grids need listeners attached.
        initPlusMenu();
        initGridView();
        setGridViewListener();
    }

    /**
     * Clears the drag flag on every grid and resets the shared `Configure.isMove` flag.
     */
    public void stopMyDrag() {
        for (DragGridView gridView : gridViewList) {
            gridView.setInDrag(false);
            Configure.isMove = false;
        }
    }

    /**
     * Keeps only the last entry whose id is empty. Any earlier ones are removed, so at most one
     * plus entry stays.
     */
    private void checkPlus()  {
        List<MobileMenu> addList = new ArrayList<MobileMenu>();
        for (MobileMenu mm : menulist) {
            if (StringUtils.isEmpty(mm.id)) {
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
     * Serializes the given list to JSON on a new thread and stores it under the key `admin`. Any
     * exception is only printed.
     */
    private void submitMenuChangeThread(final List<MobileMenu> currentList) {
        Thread submitMenuChangeThread = new Thread(new Runnable() {
            @Override
            public void run() {
                try {
                    String menuListJson = JsonUtils.getJsonFromList(currentList, MobileMenu.class,
                            new TypeToken<List<MobileMenu>>() {
                            }.getType());
                    LoginInfo.setValue(MainActivity.this, "admin", menuListJson);
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
        submitMenuChangeThread.start();
    }
    /**
     * Routes on `arg1`. A `MENU_CHANGE` message whose `what` is 1000 shows a success toast, and
     * other codes go to the common exception handler. `DOWN_APK` shows the install or update
     * dialog for the intent in `obj`, using the check result in `what`.
     */
    private void initHandler(){
        handler=new Handler(new Handler.Callback() {
            @Override
            public boolean handleMessage(Message msg) {
                switch (msg.arg1){
                    case MENU_CHANGE:
                        if (msg.what == 1000) {
                            Toast.makeText(MainActivity.this, "修改成功", Toast.LENGTH_SHORT).show();
                        } else {
                            CommonUtils.dealCommonException(MainActivity.this, msg, true);
                        }
                        break;
                    case DOWN_APK:
                        AuthorityUtil.showFinishAlertDialog(context, msg.what, (Intent) msg.obj);
                        break;
                }
                // Returning false lets the handler's default message handling run as well.
                return false;
            }
        });
    }

    @Override
    protected void onDestroy()
    {
        // The receiver registered in `onCreate` is removed here. Nulling it keeps a second call
        // from unregistering it again.
        super.onDestroy();
        if (updateMenuReceiver != null)
        {
            unregisterReceiver(updateMenuReceiver);
            updateMenuReceiver = null;
        }
    }

    /**
     * Builds five tabs. Each gets a `TestTablayoutFragment` created with its index as a string
     * argument, and fragments are added in the same order as the titles.
     */
    @Override
    public TabFragmentPagerAdapter createATabFragmentPagerAdapter() {
        tabString.add("全部");
        tabString.add("@我的");
        tabString.add("审批");
        tabString.add("任务");
        tabString.add("公告");
        for (int i=0;i<tabString.size();i++){
            TestTablayoutFragment testTablayoutFragment = (TestTablayoutFragment) LoadDataTabLayoutFragment.newInstance(new TestTablayoutFragment(),""+i, null);
            fragments.add(testTablayoutFragment);
        }
        TestTabFragmentPagerAdapter adapter= new TestTabFragmentPagerAdapter(this, getSupportFragmentManager(),tabString, fragments);
        return adapter;
    }

    /**
     * Applies menu changes broadcast by other screens to `menulist`, then always rebuilds the
     * grids and saves the list.
     */
    private class UpdateMenuReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            String action = intent.getAction();
            MenuItemDto.SubModule midto = (MenuItemDto.SubModule) intent.getSerializableExtra("subModule");

            // The new entry is appended after the current plus entry. The rebuild then adds a
            // fresh plus entry and `checkPlus` drops the old one, so the plus entry stays last.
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
                // Removes only the first entry whose id equals the submodule's id.
                for (int i = 0; i < menulist.size(); i++) {
                    MobileMenu mm = menulist.get(i);
                    if (mm.id.equals(midto.getId())) {
                        menulist.remove(i);
                        break;
                    }
                }

            } else if(action.equals("updateMenu")){
                // Refreshes the current entries from the stored full menu JSON. Entries keep their
                // order and get updated fields, and any entry with no submodule of the same id is
                // dropped.
                String menuJsons = LoginInfo.getMenu(context);
                Type types = new TypeToken<List<MenuItemDto>>() {
                }.getType();
                List<MenuItemDto> menuLists = JsonUtils.getListFromJson(menuJsons, types);
                if (menulist!=null && menulist.size()!=0){
                    List<MenuItemDto.SubModule> menus=new ArrayList<MenuItemDto.SubModule>();

                    for (MenuItemDto menu:menuLists){
                        for (MenuItemDto.SubModule subModule:menu.getChildren()){
                            menus.add(subModule);
                        }
                    }

                    // Each entry adds one copy per submodule that shares its id. The plus entry
                    // normally matches none and is added back by `resetGridView`.
                    List<MobileMenu> newMenuList = new ArrayList<MobileMenu>();
                    for (MobileMenu menu2:menulist){
                        for (MenuItemDto.SubModule subModule:menus){
                            if (subModule.getId().equals(menu2.id)){
                                MobileMenu menu3 = new MobileMenu();
                                menu3.id = subModule.getId();
                                menu3.menuName = subModule.getName();
                                menu3.imageName = subModule.getIconName();
                                menu3.activityAction = subModule.getUrl();
                                menu3.downloadURL = subModule.getDownloadURL();
                                menu3.versionNo = subModule.getVersionNo();
                                menu3.moduleAction = subModule.getModularAction();
                                menu3.mobileType = subModule.getMobileType();
                                newMenuList.add(menu3);
                            }
                        }
                    }
                    menulist=newMenuList;
                }
            }
            resetGridView();
            submitMenuChangeThread(menulist);
        }
    }
}
