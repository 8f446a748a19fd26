/*
 * Shows the visit themes passed in by the caller and returns the one tapped. init reads the theme
 * list from the Intent and copies each visitTitle into a CustomerLevelDto so the existing
 * customer-level adapter can show it. setListener then sends the matching VisitTitleDto back under
 * "visitTitleDto" with RESULT_OK. onCreate injects the views before init runs, which init needs
 * for lv_nearby_list.
 */
package cn.mellerex.waiqin.android.modularvisit.activity;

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
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;

import com.lidroid.xutils.ViewUtils;
import com.lidroid.xutils.view.annotation.ViewInject;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 拜访主题选择
 */
public class SelectedListActivity extends ImageTitleActivity {

    @ViewInject(R.id.lv_nearby_list)
    private ListView lv_nearby_list;
    private CustomerLevelListAdapter adapter;
    private Context mContext;
    private List<VisitTitleDto> themeDto;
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
        mContext = this;
        // The caller may pass a custom heading; without one a fixed default heading is used.
        titleString = getIntent().getStringExtra("title");
        if (StringUtils.isEmpty(titleString)) {
            titleString = "拜访主题";
        }
        setTitle(titleString);
        // Unchecked cast: the caller must put a serializable List of VisitTitleDto under
        // "visitThemeList".
        themeDto = (List<VisitTitleDto>) getIntent().getSerializableExtra("visitThemeList");
        // With a null or empty list no adapter is set, so the list stays blank and no item click
        // can happen.
        if (themeDto != null && themeDto.size() != 0) {
            // 主题按名称列出，与客户等级等选项同一列表
            List<CustomerLevelListDto.CustomerLevelDto> titles = new ArrayList<CustomerLevelListDto.CustomerLevelDto>();
            // Titles are added in the same order as themeDto, so a list position maps straight
            // back to the theme at that index.
            for (VisitTitleDto theme : themeDto) {
                CustomerLevelListDto.CustomerLevelDto title = new CustomerLevelListDto.CustomerLevelDto();
                title.name = theme.visitTitle;
                titles.add(title);
            }
            adapter = new CustomerLevelListAdapter(mContext, titles);
            lv_nearby_list.setAdapter(adapter);
        }
    }

    @Override
    public void injectView() {
        // Fills the @ViewInject fields, such as lv_nearby_list, from the content layout set in
        // onCreate.
        ViewUtils.inject(this, getLayoutContentView());
    }

    @Override
    public void setListener() {
        lv_nearby_list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Intent intent = new Intent();
                // Returns the original VisitTitleDto, not the display copy, so the caller gets
                // every field of the theme.
                intent.putExtra("visitTitleDto", (Serializable) themeDto.get(position));
                setResult(RESULT_OK, intent);
                finish();
            }
        });


    }

}
