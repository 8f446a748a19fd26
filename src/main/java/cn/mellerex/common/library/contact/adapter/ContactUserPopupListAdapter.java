/*
 * Binds the currently selected contacts to popup rows, each showing the name, the phone number, a
 * last-character badge coloured by phone number, and a delete button. Deleting a row removes the
 * contact from the adapter's list, which is the caller's list held by reference, and from the
 * shared ContactConstant.contactMap. It then sends the same refresh broadcast the main contact
 * list sends, so receivers can update.
 */
package cn.mellerex.common.library.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUserPopupListAdapter extends BaseAdapter {

    /**
     * 上下文句柄，list集合，Layout布局加载对象
     */
    private Context context;
    /**
     * Never null after construction, because a null argument becomes an empty list. Later
     * replacements are stored as passed.
     */
    private List<ContactUserDto> list;
    private LayoutInflater inflater;

    private Logger logger = Logger.getLogger();
    private String flag = "";

    public ContactUserPopupListAdapter(Context context,
                                       List<ContactUserDto> list) {
        this.context = context;
        this.list = list == null ? new ArrayList<ContactUserDto>() : list;
        inflater = LayoutInflater.from(context);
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
    public View getView(final int position, View convertView, ViewGroup parent) {
        // 手动设置ITEM数据
        ViewHolder viewHolder = null;
        // New rows inflate and cache their views in a ViewHolder tag; recycled rows reuse it.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.contact_user_popup_item,
                    null);
            viewHolder = new ViewHolder();
            // 帧布局
            viewHolder.frameLayout = (FrameLayout) convertView
                    .findViewById(R.id.contact_user_framelayout);
            // 人名最后一个字
            viewHolder.lastWordTextView = (TextView) convertView
                    .findViewById(R.id.contact_user_last_word_textview);
            // 名字
            viewHolder.userName = (TextView) convertView
                    .findViewById(R.id.contact_username_tv);
            // 删除按钮
            viewHolder.deleteImg = (ImageView) convertView
                    .findViewById(R.id.contact_user_delete);
            // 电话号码
            viewHolder.phoneTextView = (TextView) convertView
                    .findViewById(R.id.contact_user_phone_tv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }
        final ContactUserDto item = list.get(position);
        if (item != null) {
            viewHolder.userName.setText(item.userRealName);
            // 初始化名字最后一个字
            String strName = item.userRealName;
            if (StringUtils.isNotEmpty(strName)) {
                // The badge shows the name's final character, for example "Anna" gives "a".
                viewHolder.lastWordTextView.setText(strName.substring(strName
                        .length() - 1, strName.length()));
            }
            // 设置名字最后一个字的背景
            viewHolder.frameLayout.setBackgroundResource(CommonUtils
                    .getBgColorByPhoneNum(item.mobile));

            viewHolder.phoneTextView.setText(item.mobile);
        }

        // 设置删除按钮点击事件
        viewHolder.deleteImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The position is captured when the row is bound, so the size check keeps a stale
                // index from going past the end.
                if (list != null && list.size() > position) {
                    list.remove(position);
                    // Drops the contact from the shared selection, so the main list shows it
                    // unchecked on its next bind.
                    ContactConstant.contactMap.remove(Integer.valueOf(item.id));
                    Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                    // This listener does not call notifyDataSetChanged itself. It only sends the
                    // refresh broadcast.
                    context.sendBroadcast(intent);
                }
            }
        });

        return convertView;
    }

    class ViewHolder {
        FrameLayout frameLayout;
        TextView lastWordTextView;
        TextView userName;
        TextView phoneTextView; // 电话号码
        ImageView deleteImg;
    }

    /**
     * Replaces the list by reference and redraws the rows.
     */
    public void myNotify(List<ContactUserDto> list) {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * Replaces the list without redrawing; the caller must notify the adapter.
     */
    public void setList(List<ContactUserDto> list) {
        this.list = list;
    }

}
