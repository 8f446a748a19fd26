/*
 * Lists recently chosen regions, stored as JSON through LoginInfo, and either returns the one the
 * user picks or clears them all. The adapter receives mHandler; a message with arg1
 * CHOOSE_PROVINCE and a CityDto in obj ends the activity with RESULT_OK and that city under
 * "CITYDTO". The right-hand "清空" text overwrites the stored value under "recent_choose_region"
 * with an empty JSON list, shows a toast and finishes without a result.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularcustomer.adapter.RecentChooseRegionListAdapter;
import cn.mellerex.waiqin.android.modularcustomer.dto.CityDto;

import com.google.gson.reflect.TypeToken;
import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.lang.reflect.Type;
import java.util.ArrayList;
import java.util.List;

public class RecentChooseRegionActivity extends ImageTitleActivity {

    @ViewInject(R.id.id_recent_choose_region)
    private ListView id_recent_choose_region;
    private RecentChooseRegionListAdapter rcrAdapter;
    private List<CityDto> nodeLists = new ArrayList<CityDto>();
    private Context mContext;
    private TextView rightTextView;
    /**
     * The handler reacts only to this arg1 value and ignores every other message.
     */
    private final int CHOOSE_PROVINCE = 1;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentLayout(R.layout.modular_customer_recent_choose_region);
        injectView();
        init();
        setListener();
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void init() {
        setTitle(R.string.modular_customer_chooseCity);
        mContext = this;
        showRightTextView();
        rightTextView = getRightTextView();
        rightTextView.setText("清空");

        String regionJson = LoginInfo.getCustomerRecentChooseRegion(mContext);
        // When nothing is stored, nodeLists keeps its empty initial list, so the adapter never
        // gets null.
        if (StringUtils.isNotEmpty(regionJson)) {
            // The TypeToken keeps the generic element type so Gson can build CityDto objects
            // instead of maps.
            Type type = new TypeToken<List<CityDto>>() {
            }.getType();
            nodeLists = JsonUtils.getListFromJson(regionJson, type);
        }

        rcrAdapter = new RecentChooseRegionListAdapter(mContext, nodeLists,
                mHandler);
        id_recent_choose_region.setAdapter(rcrAdapter);
    }

    @Override
    public void setListener() {

        rightTextView.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // Only the stored JSON is cleared here; the adapter keeps its old list, which does
                // no harm because the activity finishes straight away.
                nodeLists = new ArrayList<CityDto>();
                String menuListJson = JsonUtils.getJsonFromList(nodeLists,
                        CityDto.class, new TypeToken<List<CityDto>>() {
                        }.getType());
                LoginInfo.setValue(mContext,
                        "recent_choose_region",
                        menuListJson);
                ToastUtils.showMsgShort(mContext, "已清空成功");
                finish();
            }
        });

    }

    /**
     * Created as a field initializer, so it already exists when init hands it to the adapter.
     */
    Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            switch (msg.arg1) {
                case CHOOSE_PROVINCE:
                    // obj must hold a CityDto, or the cast throws.
                    CityDto cityDto = (CityDto) msg.obj;
                    Intent intent = new Intent();
                    intent.putExtra("CITYDTO", cityDto);
                    setResult(RESULT_OK, intent);
                    finish();
                    break;
            }
        }
    };
}
