/*
 * Shows user-defined contact groups as rows with the trimmed group name and a checkbox, and tracks
 * the selected ones in the shared static map ContactConstant.contactCustomGroupDto keyed by group
 * id. Each bind first registers entries flagged isChecked, then attaches a listener that mirrors
 * checkbox changes into both the entry and the map, and finally sets the checkbox from the map.
 * Because the map is static, selections survive adapter recreation and are visible to any other
 * code reading it.
 */
package cn.mellerex.common.library.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

/**
 * 自定义分组名字显示
 */
public class ContactChooseUserDefindGroupListAdapter extends BaseAdapter {
    private Logger logger = Logger.getLogger();
    private List<ContactCustomGroupDto> contactGroupList;
    private Context context;
    private LayoutInflater inflater;

    /**
     * Only a null list is replaced; a non-null list is kept by reference, so edits to it show up
     * after notifyDataSetChanged.
     */
    public ContactChooseUserDefindGroupListAdapter(Context context, List<ContactCustomGroupDto> contactGroupList) {
        // 接收的List为空，新建list
        if (contactGroupList == null) {
            contactGroupList = new ArrayList<>();
            logger.debug("传入的List为空");
        }
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.contactGroupList = contactGroupList;
    }

    @Override
    public int getCount() {
        return contactGroupList.size();
    }

    @Override
    public Object getItem(int i) {
        return null;
    }

    @Override
    public long getItemId(int i) {
        return 0;
    }

    @Override
    public View getView(int i, View view, ViewGroup viewGroup) {
        ViewHolderGroup vh;
        if (view == null) {
            view = inflater.inflate(R.layout.contact_choose_userdefind_group_item, null);
            vh = new ViewHolderGroup();
            // The ViewHolder caches both views on the tag, so recycled rows skip the lookups.
            vh.defindName = view.findViewById(R.id.contact_userdefind_item_defind_tv);
            vh.checkBox = view.findViewById(R.id.contact_user_check);
            view.setTag(vh);
        } else {
            vh = (ViewHolderGroup) view.getTag();
        }
        final ContactCustomGroupDto groupDto = contactGroupList.get(i);
        if (groupDto != null) {
            if (StringUtils.isNotEmpty(groupDto.name)) {
                // Only non-empty names are written to the view.
                vh.defindName.setText(groupDto.name.trim());
            }

            if (groupDto.isChecked) {
                // Entries already flagged isChecked are added to the map, so they appear selected
                // on first display.
                ContactConstant.contactCustomGroupDto.put(groupDto.id, groupDto);
            }


        }
        // This listener is attached before setChecked further down. If that call changes the state
        // of a recycled row, the listener fires with the value read from the map, which brings the
        // entry's isChecked in line with the map.
        vh.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton compoundButton, boolean isChecked) {

                groupDto.isChecked = isChecked;
                if (isChecked) {
                    // Checking puts the entry under its id; unchecking removes it only if present.
                    // notifyDataSetChanged then rebinds the rows from the map.
                    ContactConstant.contactCustomGroupDto.put(groupDto.id, groupDto);
                } else {
                    if (ContactConstant.contactCustomGroupDto.get(groupDto.id) != null) {
                        ContactConstant.contactCustomGroupDto.remove(Integer.valueOf(groupDto.id));
                    }
                }

                notifyDataSetChanged();
            }

        });

        if (ContactConstant.contactCustomGroupDto.get(groupDto.id) != null) {
            // The map is the source of truth for the checkbox, so a group selected elsewhere shows
            // as checked here.
            vh.checkBox.setChecked(true);

        } else {
            vh.checkBox.setChecked(false);
        }

        return view;
    }

    private class ViewHolderGroup {
        TextView defindName;
        CheckBox checkBox;
    }

    /**
     * Swaps the backing list without redrawing, so callers must follow it with
     * notifyDataSetChanged.
     */
    public void setList(List<ContactCustomGroupDto> list) {
        this.contactGroupList = list;
    }
}
