/*
 * Builds a table in code as a vertical layout. A row of header TextViews, one per title, sits
 * above a ListView whose rows come from a TableAdapter built over data with the given handler and
 * type. The header views are kept so their color can be changed later, and getAdapter exposes the
 * adapter for refreshing rows.
 */
package cn.mellerex.sales.util;

import android.content.Context;
import android.os.Handler;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;

import java.util.ArrayList;
import java.util.List;

/**
 * 表格视图：一行列标题，下面是 TableAdapter 显示的数据行
 */
public class JTableView extends LinearLayout {

	private List<TextView> titleViews = new ArrayList<TextView>();
	private TableAdapter adapter;

	public JTableView(Context context, String[] titles, List<String[]> data, Handler handler, String type) {
		super(context);
		setOrientation(VERTICAL);
		LinearLayout titleRow = new LinearLayout(context);
		titleRow.setOrientation(HORIZONTAL);
		for (String title : titles) {
			TextView tv = new TextView(context);
			tv.setText(title);
			tv.setGravity(Gravity.CENTER);
			// Zero width with weight 1 splits the row evenly; with four titles each header gets a
			// quarter.
			titleRow.addView(tv, new LinearLayout.LayoutParams(0, LayoutParams.WRAP_CONTENT, 1));
			titleViews.add(tv);
		}
		addView(titleRow, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
		ListView listView = new ListView(context);
		adapter = new TableAdapter(context, R.layout.sales_table_item, R.id.ivTitle, data, handler, type);
		listView.setAdapter(adapter);
		addView(listView, new LinearLayout.LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
	}

	public void setTitleTextColor(int color) {
		for (TextView tv : titleViews) {
			tv.setTextColor(color);
		}
	}

	public TableAdapter getAdapter() {
		return adapter;
	}
}
