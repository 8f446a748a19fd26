/*
 * Binds a list of department or group entries to rows showing the name with its user count, an
 * arrow image for entries with children, and a checkbox when the list type is nonzero. Taps on a
 * row or on the image are posted to the supplied Handler with the entry as obj; arg1 1014 means
 * the entry has children and 1015 means it has none. Checkbox selection lives in the shared static
 * ContactConstant.contactGroupMap keyed by group id. Each bind reads that map to set the checkbox,
 * so selections made on other screens that use the same map show up here. The isChecked flag
 * separately drives the row highlight, and updateCheckGroupUsers resets that flag.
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
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.utils.Logger;

import java.util.ArrayList;
import java.util.List;

public class ContactChooseGroupListAdapter extends BaseAdapter {
    private Logger logger = Logger.getLogger();
    private LayoutInflater inflater;
    private Context context;
    private Handler mHandler;
    private List<ContactGroupDto> list;// 联系人列表
    private int mListType;

    /**
     * A null list is replaced by an empty one, so getCount returns 0. A non-null list is kept by
     * reference, so the caller's later edits appear after notifyDataSetChanged. listType 0 hides
     * the checkboxes; any other value shows them.
     */
    public ContactChooseGroupListAdapter(Context context, List<ContactGroupDto> list, Handler handler, int listType) {
        logger.debug("context = " + context + "ContactUser list = " + (list == null ? 0 : list.size()));
        this.context = context;
        this.list = list == null ? new ArrayList<ContactGroupDto>() : list;
        inflater = LayoutInflater.from(context);
        mHandler = handler;
        mListType = listType;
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
        // The position doubles as the id, so ids shift whenever the list changes.
        return position;
    }

    @SuppressLint("ResourceAsColor")
    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        final ContactGroupDto item;
        final ViewHolder vh;
        // Recycled rows reuse the views cached in the ViewHolder on the tag, so findViewById runs
        // only when a row is first inflated.
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.contact_dept_list_item, null);
            vh.img = (ImageView) convertView.findViewById(R.id.contact_dept_select_img);
            vh.dept = (TextView) convertView.findViewById(R.id.contact_dept_tv);
            vh.linearLayout = (RelativeLayout) convertView.findViewById(R.id.contact_dept_ly);
            vh.lineView = convertView.findViewById(R.id.contact_department_lsit_item_line);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.contact_user_check);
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
            // 显示多选框
            if (mListType != 0) {
                // mListType is fixed for the adapter's lifetime, so every row gets the same
                // checkbox visibility and a recycled row never needs it hidden again.
                vh.checkBox.setVisibility(View.VISIBLE);
            }

            // 如果是重新进入此页面，就根据上个页面选择的联系人，来显示多选框的状态
            if (item.isChecked) {
                // Entries that arrive already flagged are registered in the shared map, so the
                // checkbox further down shows them as selected. A repeated put under the same id
                // just replaces the value.
                ContactConstant.contactGroupMap.put(item.id, item);
            }
        }
        if (item.isChecked) {
            // The entry flagged isChecked gets a white background, accent text and a visible
            // divider. Every other row gets the default background, and its divider is set
            // INVISIBLE so the row height does not change.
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
            // recycled row still carries both from the entry it last showed.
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

        // The image always sends 1014. It can only be tapped while it is visible, and it is
        // visible only for entries with haveChildren == 1.
        vh.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Message msg = new Message();
                msg.arg1 = 1014;
                msg.obj = item;
                mHandler.sendMessage(msg);
            }
        });
        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The new state comes from the map rather than from the current flag, so the
                // checkbox and the map stay in step. Example: id 7 absent from the map becomes
                // checked and is put; a second tap finds it, so it becomes unchecked and is
                // removed. notifyDataSetChanged then rebinds every row so the highlight follows.
                item.isChecked = ContactConstant.contactGroupMap.get(item.id) == null;
                if (item.isChecked) {
                    ContactConstant.contactGroupMap.put(item.id, item);
                } else {
                    if (ContactConstant.contactGroupMap.get(item.id) != null) {
                        ContactConstant.contactGroupMap.remove(Integer.valueOf(item.id));
                    }
                }

                notifyDataSetChanged();

            }
        });

        if (ContactConstant.contactGroupMap.get(item.id) != null) {
            // The map, not isChecked, decides the checkbox. setChecked does not trigger the
            // OnClickListener above, so this call never toggles the selection.
            vh.checkBox.setChecked(true);

        } else {
            vh.checkBox.setChecked(false);
        }

        return convertView;
    }

    private class ViewHolder {
        ImageView img;
        TextView dept;
        RelativeLayout linearLayout;
        View lineView;
        CheckBox checkBox;
    }

    /**
     * Clears isChecked on every entry whose id differs from item's and leaves item's own flag as
     * it is. It does not touch contactGroupMap and does not redraw, so the caller needs
     * notifyDataSetChanged for the highlight to update.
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
