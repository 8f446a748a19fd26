/*
 * Shows the customers passed in the "customerList" extra and lets the adapter remove them one at a
 * time. The adapter gets the handler and signals a removal with msg.what as the list index; the
 * handler drops that entry, refreshes the list and updates the count in the title. Every finish,
 * including the early one for empty input, returns RESULT_OK with the current list, so the caller
 * sees the removals. A missing or empty list shows a toast and closes the screen at once.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.modularcustomer.adapter.SelectedCustomersAdapter;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomersDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

/**
 * 已选客户
 */
public class SelectedCustomersListActivity extends ImageTitleActivity {

    @ViewInject(R.id.lv_nearby_list)
    private ListView lv_nearby_list;
    private SelectedCustomersAdapter adapter;
    private Context mContext;
    private List<CustomersDto> cusDto;
    private Handler handler;
    private String name_type;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentLayout(R.layout.modular_customer_nearby_list);
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {

        // A label from LoginInfo, with a fixed default when none is stored, used in both the title
        // and the toast.
        name_type = LoginInfo.getCusObject(getApplicationContext());
        if (StringUtils.isEmpty(name_type)) {
            name_type = "客户";
        }
        mContext = this;
        // The handler must exist before the adapter is built, because the adapter is given it.
        setHandler();
        cusDto = (List<CustomersDto>) getIntent().getSerializableExtra("customerList");
        if (cusDto == null || cusDto.size() == 0) {
            ToastUtils.showMsgShort(mContext, "请先选择" + name_type);
            finish();
        } else {
            setTitle("已选" + name_type + "(" + cusDto.size() + ")");
            adapter = new SelectedCustomersAdapter(mContext, cusDto, handler);
            lv_nearby_list.setAdapter(adapter);
        }
    }

    /**
     * 处理客户list的删除与更新操作
     */
    private void setHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                // An index at or past the end removes nothing. For example, with 3 items and what
                // = 5, the list stays at 3 and only the title is rewritten.
                if (cusDto != null && cusDto.size() > msg.what) {
                    cusDto.remove(msg.what);
                }
                if (adapter != null) {
                    adapter.notifyDataSetChanged();
                } else {
                    adapter = new SelectedCustomersAdapter(mContext, cusDto, handler);
                }
                // Shows the count after removal, so 3 items with one removed gives "(2)".
                setTitle("已选" + name_type + "(" + cusDto.size() + ")");
            }
        };
    }

    @Override
    public void finish() {
        // Sends back the list as it now stands, which is null or empty on the early-exit path.
        Intent intent = new Intent();
        intent.putExtra("customerList", (Serializable) cusDto);
        setResult(RESULT_OK, intent);
        super.finish();
    }


    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    /**
     * No listeners are set here; removals come only through handler messages from the adapter.
     */
    @Override
    public void setListener() {

    }

}
