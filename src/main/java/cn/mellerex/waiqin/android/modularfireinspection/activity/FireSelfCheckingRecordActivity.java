/*
 * Hosts a single fire self-check record list inside the tabbed scroll screen, hides the tab bar,
 * and wires the title-bar buttons and a bottom toggle to that list. Each action that changes the
 * list ends in setKeyword on the current FireSelfCheckRecordFragment, which receives its own type
 * and the shared recordFilterDto. The bottom button flips the type. A RESULT_OK return from the
 * filter screen or the add screen reloads the list with the current type. init must run before
 * setListener, because the listeners attach to title-bar views that init fetches; a hint popup
 * shows on the first visit, tracked in shared preferences.
 */
package cn.mellerex.waiqin.android.modularfireinspection.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.PopupWindow;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.TopTitleScrollActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.dto.NewsClassify;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.common.library.utils.ViewUtils;
import cn.mellerex.waiqin.android.modularfireinspection.biz.IFireInspectionBiz;
import cn.mellerex.waiqin.android.modularfireinspection.biz.impl.FireInspectionBizImpl;
import cn.mellerex.waiqin.android.modularfireinspection.dto.FireCheckRecordDto;
import cn.mellerex.waiqin.android.modularmanagementunit.adapter.UnitListAdapter;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordFilterDto;

import java.util.ArrayList;
import java.util.List;

/**
 * The two interfaces let the superclass ask for the bottom bar to be rebuilt (updateBottom) and
 * let the fragment show or hide that bar (visibilityBottom).
 */
public class FireSelfCheckingRecordActivity extends TopTitleScrollActivity implements
        TopTitleScrollActivity.XListUpdateBottom, FireSelfCheckRecordFragment.XListVisibilityBottom {
    private List<FireCheckRecordDto> unitLists = new ArrayList<FireCheckRecordDto>();
    private List<FireCheckRecordDto> unitListAll = new ArrayList<FireCheckRecordDto>();
    private UnitListAdapter adapter;
    private ImageView rightImageView;
    private ImageView rightAlignImageView;
    private Context mContext;
    private FireSelfCheckRecordFragment currentFragment;
    private IFireInspectionBiz iFireInspectionBiz;
    private PopupWindow popupWindow;
    private SharePreferenceUtils sharePreferenceUtils;
    private boolean isSecondInThis;
    private int network_data = 0;
    /**
     * Request code for the add screen; a RESULT_OK reply reloads the list with the filter left as
     * it was.
     */
    public static final int CUS_REFRESH = 123;
    /**
     * Request code for the filter screen; its RESULT_OK reply replaces recordFilterDto before the
     * list reloads.
     */
    private final int CUS_FILTER_CODE = 124;
    private int max = 10;
    /**
     * The current filter, sent to the filter screen and passed with every setKeyword call; it
     * starts as a new instance rather than null.
     */
    private VisitRecordFilterDto recordFilterDto = new VisitRecordFilterDto();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        injectView();
        init();
        setListener();
    }


    @Override
    public void injectView() {

    }

    @Override
    public void init() {
        setTitle("检查任务");
        mContext = this;

        // 设置右边的按钮
        rightImageView = getRightImageView();
        rightImageView.setBackgroundResource(R.drawable.add_member);
        showRightImageView();


        //设置高级筛选图标
        showRightAlignImageView();
        rightAlignImageView = getRightAlignImageView();
        rightAlignImageView.setBackgroundResource(R.drawable.shaixuan_white);

        //初始化内部引导
        sharePreferenceUtils = new SharePreferenceUtils(mContext, "");
        // showPopView writes true under this same key, so the hint appears only while the stored
        // flag is still false.
        isSecondInThis = sharePreferenceUtils.loadBooleanSharedPreference("isSecondInThisInFireSelfActivity");
        if (!isSecondInThis) {
            // Posted so the popup is shown after the anchor view is attached and laid out, since
            // showAsDropDown positions itself against the anchor.
            rightImageView.post(new Runnable() {
                @Override
                public void run() {
                    showPopView(rightImageView);
                }
            });
        }

        iFireInspectionBiz = new FireInspectionBizImpl();
        // Registers this activity as the superclass callback for rebuilding the bottom bar;
        // setBottomView(1) then builds that bar with the label for type 1.
        setXListUpdateBottom(this);
        setBottomView(1);
        // initFragment and initColumnData each supply exactly one entry, so the single fragment
        // pairs with the single "我的检查" column, whose bar is then hidden.
        initFragment();
        initColumnData();
        setChangelView();
        setVisibilityTopTitleColumn(View.GONE);
    }

    @Override
    public void setListener() {
        rightAlignImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(mContext, FireInspectionRecordFilterActivity.class);
                // The current filter goes to the filter screen under "SelfFilterDto", the same key
                // onActivityResult reads the edited filter from.
                intent.putExtra("SelfFilterDto", recordFilterDto);
                startActivityForResult(intent, CUS_FILTER_CODE);
            }
        });
        rightImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // A plain click opens the add screen with sign 2 and the long press below uses
                // sign 3, which the hint text ties to assigning tasks to several units; both use
                // CUS_REFRESH so a successful add reloads the list.
                Intent intent = new Intent(mContext, FireInspectionAdd.class);
                intent.putExtra("sign", 2);
                intent.putExtra("personnerType",1);
                startActivityForResult(intent, CUS_REFRESH);
            }
        });
        rightImageView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                Intent intent = new Intent(mContext, FireInspectionAdd.class);
                intent.putExtra("sign", 3);
                intent.putExtra("personnerType",1);
                startActivityForResult(intent, CUS_REFRESH);
                // Returning true consumes the long press.
                return true;
            }
        });
    }

    private void showPopView(View parent) {
        // The flag is saved before the popup is built, so the hint will not come back even if the
        // user leaves without pressing OK.
        isSecondInThis = true;
        sharePreferenceUtils.saveSharedPreferences("isSecondInThisInFireSelfActivity", isSecondInThis);

        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.modular_task_hint, null);

        TextView tv_quanbu = (TextView) popupView.findViewById(R.id.tv_quanbu);
        tv_quanbu.setText("长按“+”,可以给多个单位分配任务");
        Button btn_ok = (Button) popupView.findViewById(R.id.btn_ok);
        btn_ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (popupWindow != null)
                    popupWindow.dismiss();
            }
        });
        popupWindow = new PopupWindow(popupView, LinearLayout.LayoutParams.WRAP_CONTENT, LinearLayout.LayoutParams.WRAP_CONTENT);

        popupWindow.setSoftInputMode(32);
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(false);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        // 205 dp is converted to pixels and used as a leftward x offset, with a 30 pixel drop
        // below the anchor.
        int px = ViewUtils.dip2px(mContext, 205);
        popupWindow.showAsDropDown(parent, -px, 30);
        popupWindow.setTouchable(true); // 设置popupwindow可点击
        // Returning false lets touches reach the popup's own views, such as the OK button.
        popupWindow.setTouchInterceptor(new View.OnTouchListener() {

            @Override
            public boolean onTouch(View v, MotionEvent event) {
                return false;// 没有做任何处理
            }
        });
    }

    /**
     * 修改底部显示按钮的显示文字
     */
    private void setBottomView(final int type) {
        // A fresh bottom layout is inflated on every call and handed to setBottomLayout, so the
        // label always matches the type passed in: 1 gives "显示已完成", and any other value gives
        // "隐藏已完成".
        LayoutInflater inflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View popupView = inflater.inflate(R.layout.modular_task_bottom, null);
        final Button btn_bottom = (Button) popupView.findViewById(R.id.btn_bottom);
        if (type == 1) {
            btn_bottom.setText("显示已完成");
        } else {
            btn_bottom.setText("隐藏已完成");
        }

        btn_bottom.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The type is read from the fragment at click time, not from setBottomView's
                // parameter, because the fragment may have reloaded since the bar was built. The
                // click toggles 1 to 2 and 2 to 1; any other value is passed on unchanged and
                // leaves the label as it is.
                int type;
                //返回当前fragment的type
                currentFragment = (FireSelfCheckRecordFragment) getCurrentFragment();
                type = currentFragment.getType(0);
                if (type == 1) {
                    type = 2;
                    btn_bottom.setText("隐藏已完成");
                } else if (type == 2) {
                    type = 1;
                    btn_bottom.setText("显示已完成");
                }
                //设置fragment的type
                currentFragment.setKeyword(type, recordFilterDto);
            }
        });

        setBottomLayout(popupView);
    }


    /**
     * 设置fragment
     */
    private void initFragment() {
        // The fragment gets flag 0 and this activity as its bottom-visibility callback before
        // setFragment takes the list.
        ArrayList<Fragment> fragments = new ArrayList<Fragment>();
        Bundle data = new Bundle();
        data.putInt("flag", 0);
        FireSelfCheckRecordFragment newfragment = new FireSelfCheckRecordFragment();
        newfragment.setArguments(data);
        newfragment.setXListVisibilityBottom(this);
        fragments.add(newfragment);
        setFragment(fragments);
    }


    /**
     * 设置TopTitleScrollActivity的标题数量
     */
    private void initColumnData() {
        ArrayList<NewsClassify> newsClassify = new ArrayList<NewsClassify>();
        NewsClassify classify = new NewsClassify();
        classify.setId(0);
        classify.setTitle("我的检查");
        newsClassify.add(classify);
        setColumnData(newsClassify);
    }

    @Override
    public void updateBottom() {
        // The bottom bar is rebuilt from the current fragment's type; for example, type 2 yields
        // the "隐藏已完成" label.
        currentFragment = (FireSelfCheckRecordFragment) getCurrentFragment();
        int type = currentFragment.getType(0);
        setBottomView(type);
    }

    @Override
    public void visibilityBottom(int visibility) {
        // Forwards the fragment's visibility value, for example View.GONE, to the superclass
        // bottom layout.
        setVisibilityBottomLayout(visibility);
    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {

    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // The fragment is fetched before the request codes are checked. Both RESULT_OK branches
        // reload with the fragment's own type, but only the filter branch first replaces
        // recordFilterDto with the returned one; any other result is ignored.
        currentFragment = (FireSelfCheckRecordFragment) getCurrentFragment();
        if (requestCode == CUS_FILTER_CODE && resultCode == Activity.RESULT_OK) {
            recordFilterDto = (VisitRecordFilterDto) data.getSerializableExtra("SelfFilterDto");
            int type = currentFragment.getType(0);
            currentFragment.setKeyword(type, recordFilterDto);
        } else if (requestCode == CUS_REFRESH && resultCode == Activity.RESULT_OK) {
            int type = currentFragment.getType(0);
            currentFragment.setKeyword(type, recordFilterDto);
        }
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
    }

    @Override
    protected void onPause() {
        // onPause and onResume report the class name to the analytics helper, so each resume is
        // paired with a matching pause.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
