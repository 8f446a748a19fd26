/*
 * Screen for naming and saving a new marked location on a layer. It takes an address, a longitude
 * and a latitude as string extras, plus an optional layer DTO, and shows a live character count
 * for the name. On commit it runs two background steps in order: a coordinate conversion through
 * ICommonBiz, then a save through IWaterBiz that uses the converted coordinates. Both worker
 * threads report to the shared handler, which starts the save only after a successful conversion
 * and closes the screen with RESULT_OK once the save succeeds.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.activity;

import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.biz.ICommonBiz;
import cn.mellerex.common.library.biz.impl.CommonBizImpl;
import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.LoadingDialog;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modularwatermanagement.biz.IWaterBiz;
import cn.mellerex.waiqin.android.modularwatermanagement.biz.impl.WaterBizImpl;
import cn.mellerex.waiqin.android.workassistcommon.utils.MyTextWatcher;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.util.Map;

public class AddWaterActivity extends ImageTitleActivity
{
    private Context mContext;

    @ViewInject(R.id.tv_sum)
    private TextView tv_sum;

    @ViewInject(R.id.et_water_shuiyuanmingcheng)
    private EditText et_water_shuiyuanmingcheng;

    @ViewInject(R.id.tv_shuiyuanweizhi)
    private TextView tv_shuiyuanweizhi;

    private Button commitBtn;
    private ICommonBiz iCommonBiz;

    private IWaterBiz iWaterBiz;
    /**
     * Coordinates as received from the intent. The conversion result goes into mRealLongitude and
     * mRealLatitude, and only those are sent with the save.
     */
    private Double mLongitude;
    private Double mLatitude;
    private Double mRealLongitude;
    private Double mRealLatitude;
    private LoadingDialog loadingDialog;

    /**
     * Layer passed in by the caller. When it is null, init keeps the default title and hint, but
     * add and addWater still read its name and id.
     */
    private CustomerLevelListDto.CustomerLevelDto cldto;

    @ViewInject(R.id.tv_kaishishijian_title)
    private TextView tv_kaishishijian_title;

    @ViewInject(R.id.tv_tuceng)
    private TextView tv_tuceng;

    @Override
    public void onCreate(Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_water_add);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView()
    {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener()
    {
        // The counter shows the current length over 50; for example, a 12-character name displays
        // as "12/50".
        et_water_shuiyuanmingcheng.addTextChangedListener(new MyTextWatcher(50, et_water_shuiyuanmingcheng, mContext)
        {
            @Override
            public void handleAfterTextChanged(Editable s)
            {
                int numb = s.length();
                tv_sum.setText(numb + "/50");
            }
        });

        commitBtn.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Clicks are ignored while loading is true, so a second conversion and save chain
                // cannot start on top of a running one.
                if (!loading)
                    add();
            }
        });
    }

    @Override
    public void init()
    {
        mContext = this;
        setTitle(R.string.modular_shuiyuanmingcheng);
        // The commit button lives in the bottom layout attached here, not in the content layout,
        // so it is looked up from that view.
        View bottomLayout = setBottomLayout(R.layout.common_commit_btn);
        commitBtn = (Button) bottomLayout.findViewById(R.id.btn_commit_fullscreen);

        iCommonBiz = new CommonBizImpl();
        iWaterBiz = new WaterBizImpl();
        tv_shuiyuanweizhi.setText(getIntent().getStringExtra("address"));
        // Double.parseDouble throws if an extra is missing or not numeric, so callers must pass
        // both coordinates as decimal strings.
        mLongitude = Double.parseDouble(getIntent().getStringExtra("longitude"));
        mLatitude = Double.parseDouble(getIntent().getStringExtra("latitude"));
        loadingDialog = new LoadingDialog(mContext);
        loadingDialog.setContent("正在提交信息...");

        cldto = (CustomerLevelListDto.CustomerLevelDto) getIntent().getSerializableExtra("cldto");
        if (cldto != null)
        {
            // With a layer DTO, the title, the layer label, the position title and the hint all
            // include the layer's name.
            setTitle(cldto.name + "标注名称");
            tv_tuceng.setText(cldto.name);
            tv_kaishishijian_title.setText(cldto.name + "标注位置");
            et_water_shuiyuanmingcheng.setHint("请输入" + cldto.name + "标注名称(必填)");
        }
    }

    private void add()
    {
        // Only a non-empty name starts the chain; an empty name just shows a toast.
        if (StringUtils.isEmpty(et_water_shuiyuanmingcheng.getText().toString()))
        {
            ToastUtils.toastStyle(mContext, "请输入" + cldto.name + "标注名称", 0, getTitleView().getHeight());
        }
        else
        {
            baidu_to_real();
        }
    }

    /**
     * Values of Message.what that the handler switches on. The two steps must keep distinct
     * values.
     */
    private boolean loading = false;
    private final int ADD_WATER = 23;

    private final int BAIDU_TO_REAL = 24;

    /**
     * Runs the coordinate conversion off the main thread and reports back through handler: arg1
     * stays 1 on failure and becomes 2 once converted coordinates have been stored in mRealLongitude
     * and mRealLatitude.
     */
    private void baidu_to_real()
    {
        loadingDialog.show();
        // The session id is copied into the shared URLs.jsessionId before each request, because
        // the biz layer sends it as the x-session-id header.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread()
        {
            @Override
            public void run()
            {
                // This is set inside the worker rather than before start, so it becomes true only
                // once the thread runs.
                loading = true;
                Message msg = new Message();
                msg.what = BAIDU_TO_REAL;
                msg.arg1 = 1;
                Map<String, Object> result = null;
                // 转换坐标
                for (int i = 0; result == null && i < 3; i++)
                {
                    // Waits one second before each retry. The loop stops at the first non-null
                    // result, so at most three calls and two sleeps happen.
                    if (i > 0)
                    {
                        try
                        {
                            sleep(1000);
                        }
                        catch (InterruptedException e)
                        {
                        }
                    }
                    // An exception from the call leaves result null, so the loop tries again.
                    try
                    {
                        result = iCommonBiz.baidu_to_real("" + String.valueOf(mLongitude), "" + String.valueOf(mLatitude));
                        if ("".equals(result) || result == null)
                        {
                            if (i < 4)
                                result = null;
                        }
                    }
                    catch (CommonException e)
                    {

                    }
                    catch (Exception e)
                    {
                    }
                }

                // A map without "longitude" counts as failure. Latitude is read whenever longitude
                // is present.
                if (result != null && result.containsKey("longitude"))
                {
                    mRealLongitude = Double.parseDouble(result.get("longitude").toString());
                    mRealLatitude = Double.parseDouble(result.get("latitude").toString());

                    msg.arg1 = 2;
                }
                // The handler was created with the activity on the main thread, so handleMessage
                // runs there and may touch views.
                handler.sendMessage(msg);
            }
        }.start();
    }

    /**
     * 添加水源
     */
    private void addWater()
    {
        // The session is refreshed again because the save is a separate request.
        URLs.jsessionId = LoginInfo.getSessionId(mContext);
        new Thread(new Runnable()
        {

            @Override
            public void run()
            {
                boolean b = false;
                Message msg = new Message();
                msg.what = ADD_WATER;

                try
                {
                    // The name and address are read straight from the views on this worker thread.
                    // The converted coordinates are sent as strings, together with the layer's id.
                    b = iWaterBiz.addWater(et_water_shuiyuanmingcheng.getText().toString(), "" + String.valueOf(mRealLongitude), "" + String.valueOf(mRealLatitude), tv_shuiyuanweizhi.getText().toString(), cldto.id);
                }
                catch (CommonException e)
                {
                    // The exception is attached to the message, but the handler only checks arg1.
                    msg.obj = e;
                }

                // For this message, 1 means saved and 2 means failed. This is the reverse of the
                // conversion message, where 1 means failure.
                if (b)
                    msg.arg1 = 1;
                else
                    msg.arg1 = 2;

                handler.sendMessage(msg);
            }
        }).start();
    }

    /**
     * Sequences the steps on the main thread. A failed conversion ends the chain; a successful one
     * starts addWater. The save result always dismisses the dialog and clears loading.
     */
    Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case BAIDU_TO_REAL:
                    if (msg.arg1 == 1)
                    {
                        loadingDialog.dismiss();
                        ToastUtils.showMsgShort(mContext, "新建失败");
                        loading = false;
                    }
                    else
                    {
                        // The dialog stays open and loading stays true while the save runs.
                        addWater();
                    }
                    break;

                case ADD_WATER:
                    loadingDialog.dismiss();

                    loading = false;
                    if (msg.arg1 == 1)
                    {
                        ToastUtils.showMsgShort(mContext, "新建成功");
                        // RESULT_OK tells the caller that a new entry was created, and then the
                        // screen closes.
                        setResult(RESULT_OK);
                        finish();
                    }
                    else
                    {
                        ToastUtils.showMsgShort(mContext, "新建失败");
                    }
                    break;

            }
        }
    };
}
