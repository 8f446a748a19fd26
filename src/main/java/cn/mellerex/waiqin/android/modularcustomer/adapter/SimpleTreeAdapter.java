/*
 * Renders each node of a region tree as a row with an arrow icon, a name and a checkbox area,
 * reusing row views through a holder. The tree structure and mInflater come from
 * TreeListViewAdapter, which is constructed with the data list and the default expansion level.
 * This subclass only binds one node per row. Clicking the checkbox or its surrounding layout posts
 * a Message to the Handler with arg1 1 and the Node as obj, leaving the choice to the caller.
 */
package cn.mellerex.waiqin.android.modularcustomer.adapter;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.view.ViewGroup;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.tree.Node;
import cn.mellerex.common.library.tree.TreeListViewAdapter;

import java.util.List;

/**
 * <p>
 * description: 简单的树状结构的Adapter<br/>
 */
public class SimpleTreeAdapter<T> extends TreeListViewAdapter<T> {
    
    private Handler mHandler;
    private final int CHOOSE_PROVINCE = 1;
    
    /**
     * Nothing in the body throws; the declared exceptions pass through from the superclass
     * constructor.
     */
    public SimpleTreeAdapter(ListView tree, Context context, List<T> datas,
            int defaultExpandLevel, Handler handler) throws IllegalArgumentException,
            IllegalAccessException {
        super(tree, context, datas, defaultExpandLevel);
        this.mHandler = handler;
    }

    @Override
    public View getConvertView(final Node node, int position, View convertView,
            ViewGroup parent ) {
        ViewHolder viewHolder = null;
        if (convertView == null) {
            convertView = mInflater.inflate(R.layout.modular_customer_province_group_item, parent,
                    false);
            viewHolder = new ViewHolder();
            viewHolder.icon = (ImageView) convertView.findViewById(R.id.city_item_arraw_img);
            viewHolder.label = (TextView) convertView.findViewById(R.id.city_item_name_tv);
            viewHolder.cb_checked = (CheckBox) convertView.findViewById(R.id.cb_checked);
            viewHolder.ly_cb_checked = (LinearLayout) convertView.findViewById(R.id.ly_cb_checked);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        // An icon of -1 means no icon. The view is hidden but keeps its space, so the label stays
        // aligned with rows that have one.
        if (node.getIcon() == -1) {
            viewHolder.icon.setVisibility(View.INVISIBLE);
        } else {
            viewHolder.icon.setVisibility(View.VISIBLE);
            viewHolder.icon.setImageResource(node.getIcon());
        }

        viewHolder.label.setText(node.getName());
        //点击复选区域时通知选中该地区
        viewHolder.ly_cb_checked.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = CHOOSE_PROVINCE;
                msg.obj = node;
                
                mHandler.sendMessage(msg);
            }
        });
        
        // The checkbox sends the same message as its surrounding area, so either tap selects the
        // node. Both listeners are set again on every bind, so a recycled row reports the node it
        // now shows.
        viewHolder.cb_checked.setOnClickListener(new View.OnClickListener() {
            
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = CHOOSE_PROVINCE;
                msg.obj = node;
                
                mHandler.sendMessage(msg);
            }
        });

        return convertView;
    }

    /**
     * Cached child views of one row, stored in the row's tag.
     */
    private final class ViewHolder {
        ImageView icon;
        TextView label;
        CheckBox cb_checked;
        LinearLayout ly_cb_checked;
    }

}
