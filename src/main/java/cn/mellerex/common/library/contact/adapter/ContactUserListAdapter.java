/*
 * Binds contact DTOs to list rows that show the name, the phone number, a badge with the name's
 * last character, and either a dial button or a selection checkbox. Checkbox state lives in the
 * shared static ContactConstant.contactMap, keyed by contact id, so selections survive row
 * recycling and other screens can read them. Each toggle also sends a refresh broadcast. As a
 * SectionIndexer, each row's section is the upper-cased first pinyin letter, and a row shows that
 * letter as a header only if it is the first non-manager row with it. Department-manager rows
 * instead show a red flag, and only at position 0.
 */
package cn.mellerex.common.library.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.Drawable;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ContactUserListAdapter extends BaseAdapter implements SectionIndexer, Filterable {

    /**
     * 上下文句柄，list集合，Layout布局加载对象
     */
    private Context context;
    /**
     * Never null after construction, because a null argument becomes an empty list. It is stored
     * by reference, not copied, so changes the caller makes show on the next refresh.
     */
    private List<ContactUserDto> list;
    private LayoutInflater inflater;
    /**
     * Only the value 4 is tested, in getView.
     */
    private int mListType; //=4,有复选框
    private Logger logger = Logger.getLogger();

    public ContactUserListAdapter(Context context, List<ContactUserDto> list,
                                  int listType) {
        logger.debug("context = " + context + "ContactUser list = "
                + (list == null ? 0 : list.size()));
        this.context = context;
        this.list = list == null ? new ArrayList<ContactUserDto>() : list;
        this.inflater = LayoutInflater.from(context);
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
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        //手动设置ITEM数据
        ViewHolder viewHolder = null;
        // Child views are looked up only for new rows. Recycled rows reuse the ViewHolder kept in
        // the tag, so anything set below carries over unless it is set again on each bind.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_list_item_user, null);
            viewHolder = new ViewHolder();
            //帧布局
            viewHolder.frameLayout = (FrameLayout) convertView
                    .findViewById(R.id.contact_user_framelayout);
            //人名最后一个字
            viewHolder.lastWordTextView = (TextView) convertView
                    .findViewById(R.id.contact_user_last_word_textview);
            //姓名
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.contact_username_tv);
            //电话号码
            viewHolder.userPhone = (TextView) convertView
                    .findViewById(R.id.contact_user_phone_tv);
            //电话按钮
            viewHolder.phoneImg = (ImageView) convertView
                    .findViewById(R.id.contact_phone_img);
            //首字母字符
            viewHolder.catalog = (TextView) convertView
                    .findViewById(R.id.catalogTextView);
            viewHolder.checkBox = (CheckBox) convertView.findViewById(R.id.contact_user_check);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ContactUserDto item = list.get(position);
        if (item != null) {
            viewHolder.userPhone.setText(item.mobile);
            viewHolder.userName.setText(item.userRealName);
            //初始化名字最后一个字
            String strName = item.userRealName;
            if (StringUtils.isNotEmpty(strName)) {
                // The badge gets only the final character; for example, a name of "Anna" gives
                // "a".
                viewHolder.lastWordTextView.setText(strName.substring(strName.length() - 1,
                        strName.length()));
            }
            //设置名字最后一个字的背景
            viewHolder.frameLayout.setBackgroundResource(CommonUtils.
                    getBgColorByPhoneNum(item.mobile));
            //判断是否有复选框
            if (mListType == 4) {
                // In checkbox mode the dial button is hidden. Other list types leave both
                // visibilities as they already are.
                viewHolder.checkBox.setVisibility(View.VISIBLE);
                viewHolder.phoneImg.setVisibility(View.GONE);
            }

            if (item.isCheck) {
                // Contacts flagged isCheck are registered as selected while binding, so the
                // checkbox state restored below picks them up.
                ContactConstant.contactMap.put(item.id, item);
            }
        }

        final String mobileString = item.mobile;
        //设置电话按钮点击事件
        viewHolder.phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + mobileString));
                context.startActivity(intent);
            }
        });

        //设置复选框选中监听事件
        viewHolder.checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                // Keeps the DTO flag and the shared map in step. On uncheck, the entry is removed
                // only when the id is present.
                item.isCheck = isChecked;
                if (isChecked) {
                    ContactConstant.contactMap.put(item.id, item);
                } else if (ContactConstant.contactMap.get(item.id) != null) {
                    ContactConstant.contactMap.remove(Integer.valueOf(item.id));
                }
                // Tells receivers of this action that the selection changed. Every toggle sends
                // it.
                Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                context.sendBroadcast(intent);
            }
        });
        // The listener is installed before this call. So when the restored state differs from the
        // recycled checkbox's current state, the listener also runs, updating the map and
        // broadcasting.
        if (ContactConstant.contactMap.get(item.id) != null) {
            viewHolder.checkBox.setChecked(true);
        } else {
            viewHolder.checkBox.setChecked(false);
        }


        //判断是否显示分类首字母或第一个联系人前面的红旗
        viewHolder.catalog.setCompoundDrawables(null, null, null, null);
        // Clears the icon and text left by a recycled row before deciding which header to show.
        viewHolder.catalog.setText("");
        int section = getSectionForPosition(position);
        // Manager rows are detected by the exact string "true". At position 0 the header gets the
        // red-flag icon, whose bounds must be set for setCompoundDrawables to draw it. Any other
        // manager row hides the header.
        if (item.departmentManager.equals("true")) {
            if (position == 0) {
                viewHolder.catalog.setVisibility(View.VISIBLE);
                Drawable img_off = context.getResources().getDrawable(R.drawable.hongqi);
                img_off.setBounds(0, 0, img_off.getMinimumWidth(),
                        img_off.getMinimumHeight());
                viewHolder.catalog.setCompoundDrawables(img_off, null,
                        null, null);
            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }
        } else {
            // The header letter shows only on the first non-manager row with that letter. For
            // example, rows with pinyin "zhang" then "zhao" both give section 'Z' (90), so only
            // the earlier row shows "Z".
            if (position == getPositionForSection(section)) {
                String catalog = item.pinyinFullName.substring(0, 1);
                viewHolder.catalog.setVisibility(View.VISIBLE);
                viewHolder.catalog.setText(catalog.toUpperCase());
            } else {
                viewHolder.catalog.setVisibility(View.GONE);
            }
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section) {
        // Linear scan in list order, so the first non-manager row whose initial matches wins.
        // Returns -1 when no such row exists.
        for (int i = 0; i < list.size(); i++) {
            ContactUserDto conDto = list.get(i);
            if (!conDto.departmentManager.equals("true")) {

                String sortStr = conDto.pinyinFullName.substring(0, 1);

                char firstChar = sortStr.toUpperCase().charAt(0);
                // The char is compared as its numeric code, matching the int returned by
                // getSectionForPosition.
                if (firstChar == section) {
                    return i;
                }
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position) {
        // The section index is the character code of the upper-cased first pinyin letter, for
        // example 'b' gives 66.
        return list.get(position).pinyinFullName.substring(0, 1)
                .toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections() {
        return null;
    }

    @Override
    public Filter getFilter() {
        return null;
    }

    /**
     * Replaces the backing list by reference and redraws the rows.
     */
    public void myNotify(List<ContactUserDto> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    private class ViewHolder {
        FrameLayout frameLayout;
        TextView lastWordTextView;
        TextView userName;
        TextView userPhone;
        ImageView phoneImg;
        TextView catalog;
        CheckBox checkBox;
    }

    /**
     * Replaces the list without calling notifyDataSetChanged, so the view changes only after the
     * caller triggers a refresh.
     */
    public void setList(List<ContactUserDto> list) {
        this.list = list;
    }

}
