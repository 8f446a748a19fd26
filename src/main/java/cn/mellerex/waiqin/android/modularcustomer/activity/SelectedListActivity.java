/*
 * Shows customer levels passed in the "customerLevelList" extra and returns the one tapped. The
 * title comes from the "title" extra and falls back to "客户管理" when that is empty. A tap sets
 * RESULT_OK with the chosen level under "customerLevel" and finishes. With a missing or empty list
 * no adapter is set, so the list shows no rows and the click listener never fires.
 */
package cn.mellerex.waiqin.android.modularcustomer.activity;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.activity.ImageTitleActivity;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularcustomer.adapter.CustomerLevelListAdapter;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.List;

public class SelectedListActivity extends ImageTitleActivity {

    @ViewInject(R.id.lv_nearby_list)
    private ListView lv_nearby_list;
    private CustomerLevelListAdapter adapter;
    private Context mContext;
    private List<CustomerLevelListDto.CustomerLevelDto> cusDto;
    private String titleString;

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
        setTitle(R.string.modular_my_customer);
        mContext = this;
        titleString = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(titleString)) {
            titleString = "客户管理";
        }
        setTitle(titleString);
        cusDto = (List<CustomerLevelListDto.CustomerLevelDto>) getIntent().getSerializableExtra("customerLevelList");
        // A null or empty list leaves the ListView without an adapter instead of showing empty
        // rows.
        if (cusDto != null && cusDto.size() != 0) {
            adapter = new CustomerLevelListAdapter(mContext, cusDto);
            lv_nearby_list.setAdapter(adapter);
        }
    }

    @Override
    public void injectView() {
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        lv_nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // position indexes cusDto directly because the adapter was built from that same
                // list; the element has to be Serializable at runtime or the cast throws.
                intent.putExtra("customerLevel", (Serializable) cusDto.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }

}
