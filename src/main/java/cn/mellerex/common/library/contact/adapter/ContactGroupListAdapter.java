/*
 * Binds department or group entries to rows showing the name with its user count, with an arrow
 * image for entries that have children. There are no checkboxes here; the only selection state is
 * each entry's isChecked flag. A flagged row is drawn highlighted with a divider line, and
 * updateCheckGroupUsers clears the flag on all other entries. Tapping a row or the image posts a
 * Message to the supplied Handler with the entry as obj. Rows with children send arg1 1014, leaf
 * rows send 1015, and the image always sends 1014, so the receiving Handler decides whether to
 * drill down or act on the leaf.
 */
package cn.mellerex.common.library.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactGroupListAdapter extends BaseAdapter {
    private Logger logger = Logger.getLogger();

    private LayoutInflater inflater;
    private Context context;
    private Handler mHandler;
    private List<ContactGroupDto> list;// 联系人列表

    /**
     * A null list becomes an empty one, so getCount returns 0. A non-null list is shared by
     * reference with the caller.
     */
    public ContactGroupListAdapter(Context context, List<ContactGroupDto> list, Handler handler) {
        logger.debug("context = " + context + "ContactUser list = " + (list == null ? 0 : list.size()));
        this.context = context;
        this.list = list == null ? new ArrayList<ContactGroupDto>() : list;
        inflater = LayoutInflater.from(context);
        mHandler = handler;
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is simply the position, so it is not stable when the list changes.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactGroupDto item;
        final ViewHolder vh;
        // The row is inflated once and its views are cached in a ViewHolder on the tag; recycled
        // rows reuse them.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_dept_list_item, null);
            vh.img = (ImageView) convertView.findViewById(R.id.contact_dept_select_img);
            vh.dept = (TextView) convertView.findViewById(R.id.contact_dept_tv);
            vh.linearLayout = (RelativeLayout) convertView.findViewById(R.id.contact_dept_ly);
            vh.lineView = convertView.findViewById(R.id.contact_department_lsit_item_line);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        item = list.get(position);
        if (item != null) {
            vh.dept.setText(item.name + "(" + item.userCount + ")");
            if (item.haveChildren == 1) {
                vh.img.setVisibility(View.VISIBLE);
            }
        }
        if (item.isChecked) {
            // Flagged entries get a white background, accent text and a visible divider. Other
            // rows return to the default colors with the divider INVISIBLE, so it still reserves
            // its space and rows keep one height.
            vh.linearLayout.setBackgroundResource(R.color.pure_white);
            vh.dept.setTextColor(context.getResources().getColor(R.color.notice_person_number));
            vh.lineView.setVisibility(View.VISIBLE);
        } else {
            vh.linearLayout.setBackgroundResource(R.color.app_background);
            vh.dept.setTextColor(context.getResources().getColor(R.color.contact_text_color));
            vh.lineView.setVisibility(View.INVISIBLE);
        }
        if (item.haveChildren == 1) {
            // Both branches set the image visibility and replace the row listener, because a
            // recycled row would otherwise keep the ones from its previous entry.
            vh.img.setVisibility(View.VISIBLE);
            vh.dept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.arg1 = 1014;
                    msg.obj = item;
                    mHandler.sendMessage(msg);
                }
            });

        } else {
            vh.img.setVisibility(View.INVISIBLE);
            // Leaf entries report 1015 so the Handler can treat them differently from 1014, which
            // marks entries with children.
            vh.dept.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    Message msg = new Message();
                    msg.arg1 = 1015;
                    msg.obj = item;
                    mHandler.sendMessage(msg);
                }
            });
        }

        // The image can only receive taps while visible, which is the case just for entries with
        // children, so 1014 comes only from those.
        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = 1014;
                msg.obj = item;
                mHandler.sendMessage(msg);
            }
        });
        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView dept;
        RelativeLayout linearLayout;
        View lineView;
    }

    /**
     * Clears isChecked on every entry except those whose id equals item's; item's own flag is not
     * set here. Nothing is redrawn, so call notifyDataSetChanged afterwards to move the highlight.
     */
    public void updateCheckGroupUsers(ContactGroupDto item) {
        if (list != null && list.size() > 0) {
            for (ContactGroupDto contactGroupDto : list) {
                if (item.id != contactGroupDto.id) {
                    contactGroupDto.isChecked = false;
                }
            }
        }
    }

}
