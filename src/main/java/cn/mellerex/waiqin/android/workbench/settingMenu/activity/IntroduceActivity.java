/*
 * Runs a four-page swipeable introduction with one indicator image per page, marking the current
 * page as selected. The user leaves by pressing the button or by dragging past the first or last
 * page, and both paths call intentTo and then finish. The "where" extra (default 1) picks what
 * intentTo does: 1 opens the login screen clearing activities above it, 0 starts the workbench
 * action, and any other value only stores isNew as false in the "isFirst" preferences.
 */
package cn.mellerex.waiqin.android.workbench.settingMenu.activity;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.Button;
import android.widget.ImageView;

import cn.mellerex.appworkassist.LoginByAccountActivity;
import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.SharePreferenceUtils;
import cn.mellerex.waiqin.android.workbench.settingMenu.adapter.IntroduceAdapter;

import java.util.ArrayList;
import java.util.List;

public class IntroduceActivity extends Activity
{
    private ViewPager viewPager;
    private List<ImageView> imageViewList;
    private IntroduceAdapter adapter;
    private int[] imageID = new int[] { R.drawable.introduce1,
            R.drawable.introduce2, R.drawable.introduce3, R.drawable.introduce4 };
    private int currentPage = 0;
    /**
     * Sized to the four pictures, so only the first four of the six indicator ids are ever looked
     * up.
     */
    private ImageView[] imageViews = new ImageView[imageID.length];
    private int[] imageviewID = new int[] { R.id.imageView1, R.id.imageView2,
            R.id.imageView3, R.id.imageView4, R.id.imageView5, R.id.imageView6 };
    private Button button_introduce;
    /**
     * False after a drag begins and true once the pager settles; a drag that returns to idle
     * without settling leaves it false, which is read as a push past the edge.
     */
    private boolean misScrolled;
    private int where;
    private SharePreferenceUtils utils;

    @Override
    protected void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.setting_introduce);
        where = getIntent().getIntExtra("where", 1);
        //标记是否显示左右滑动的透明窗体
        utils = new SharePreferenceUtils(IntroduceActivity.this, "isFirst");
        init();
        setButtonOnClickListener();
    }

    void intentTo()
    {

        if (where == 1)
        {
            Intent intent = new Intent(IntroduceActivity.this,
                    LoginByAccountActivity.class);
            // 清除目标activity之上的activity
            intent.setFlags(Intent.FLAG_ACTIVITY_CLEAR_TOP);
            startActivity(intent);
        }
        else if (where == 0)
        {
            Intent intent = new Intent();
            intent.setAction("cn.mellerex.appworkassist.workbench");
            startActivity(intent);
        }
        else
        {
            // For any other value nothing is started; the flag is saved and the button or swipe
            // handler then finishes this screen.
            utils.saveSharedPreferences("isNew", false);
        }
    }

    void setButtonOnClickListener()
    {
        button_introduce.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                intentTo();
                finish();
                overridePendingTransition(R.anim.anim_lefttorightout,
                        R.anim.anim_lefttoright);
            }
        });
    }

    private void init()
    {
        button_introduce = (Button) findViewById(R.id.button_introduce);
        viewPager = (ViewPager) findViewById(R.id.introduce_viewpager);
        imageViewList = new ArrayList<ImageView>();
        for (int i = 0; i < imageID.length; i++)
        {
            ImageView imageView = new ImageView(IntroduceActivity.this);
            imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            imageView.setImageResource(imageID[i]);
            imageViewList.add(imageView);
            // The indicator views come from the layout, while the page images are created here,
            // one per drawable, center-cropped.
            imageViews[i] = (ImageView) findViewById(imageviewID[i]);
            imageViews[i].setSelected(false);
            imageViews[i].setVisibility(View.VISIBLE);
        }
        // The pager starts on page 0, so the first indicator starts selected.
        imageViews[0].setSelected(true);
        adapter = new IntroduceAdapter(imageViewList);
        viewPager.setAdapter(adapter);
        viewPager.setOnPageChangeListener(new ViewPager.OnPageChangeListener()
        {
            @Override
            public void onPageSelected(int arg0)
            {
                currentPage = arg0;
                for (int i = 0; i < imageID.length; i++)
                {
                    // Clears every indicator before selecting the new page's one, so exactly one
                    // stays selected.
                    imageViews[i].setSelected(false);
                }
                imageViews[currentPage].setSelected(true);
            }

            @Override
            public void onPageScrolled(int arg0, float arg1, int arg2)
            {

            }

            @Override
            public void onPageScrollStateChanged(int arg0)
            {
                // The states are the ViewPager constants: 1 dragging, 2 settling, 0 idle.
                switch (arg0)
                {

                    case 1:
                        misScrolled = false;
                        break;
                    case 2:
                        misScrolled = true;

                        break;

                    case 0:
                        // Idle after an unsettled drag on the last page (index 3 with four images)
                        // leaves forward; on page 0 it leaves backward with the reverse animation.
                        if (currentPage == (viewPager.getAdapter().getCount() - 1)
                                && !misScrolled)
                        {
                            intentTo();
                            finish();
                            overridePendingTransition(
                                    R.anim.anim_lefttorightout,
                                    R.anim.anim_lefttoright);
                        }
                        if (currentPage == 0 && !misScrolled)
                        {
                            intentTo();
                            finish();
                            overridePendingTransition(
                                    R.anim.anim_righttoleftin,
                                    R.anim.anim_righttoleft_out);
                        }
                        // Set so that a later idle event without a new drag does not leave again.
                        misScrolled = true;

                        break;
                }
            }
        });
    }
}
