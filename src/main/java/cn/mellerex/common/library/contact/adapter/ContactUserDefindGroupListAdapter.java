/*
 * Shows custom contact groups in an expandable list, with each group row expanding into the users
 * in its contactUserList. The sign value fixed at construction picks the mode: 0 shows the group
 * edit icon and hides child checkboxes, any other value hides the edit icon and lets children be
 * selected, 1 makes selection single, and 5 also shows quick-chat buttons. Selection is kept in
 * the static ContactConstant.contactMap keyed by user id, and each child checkbox is drawn from
 * that map. Chat clicks and single selections reach the owning screen as Handler messages told
 * apart by arg1 codes, while multi-select changes go out as a broadcast.
 */
package cn.mellerex.common.library.contact.adapter;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.CheckBox;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactUserDefindGroupListAdapter extends BaseExpandableListAdapter
{
    private Logger logger = Logger.getLogger();
    private Context context;
    private LayoutInflater inflater;
    private int mSign = 1;// 标识:1单选，2复选，0未传入,该0认为是此界面的长按删除，编辑功能
    private List<ContactCustomGroupDto> contactGroupList;
    /**
     * Receives messages from the quick-chat buttons and from single-select clicks; the arg1 codes
     * are set in those listeners.
     */
    private Handler mHandler;

    public ContactUserDefindGroupListAdapter(Context context, List<ContactCustomGroupDto> customGroupList, int sign,
            Handler mHandler)
    {

        this.context = context;
        // A null list is replaced by an empty one so getGroupCount works from the start; setList
        // stores whatever it is given.
        if (customGroupList == null)
        {
            customGroupList = new ArrayList<ContactCustomGroupDto>();
            logger.debug("传入的List为空");
        }
        inflater = LayoutInflater.from(context);
        this.context = context;
        this.contactGroupList = customGroupList;
        this.mSign = sign;
        this.mHandler = mHandler;
    }

    @Override
    public int getGroupCount()
    {
        return contactGroupList.size();
    }

    /**
     * Replaces the groups without redrawing; the caller must call notifyDataSetChanged.
     */
    public void setList(List<ContactCustomGroupDto> list)
    {
        this.contactGroupList = list;
    }

    @Override
    public int getChildrenCount(int groupPosition)
    {
        // A null group or a null user list counts as zero children, so that group expands to
        // nothing.
        ContactCustomGroupDto gdto = contactGroupList.get(groupPosition);
        if (gdto != null)
        {
            ArrayList<ContactUserDto> clist = gdto.contactUserList;
            if (clist != null)
            {
                return clist.size();
            }
        }
        return 0;
    }

    @Override
    public Object getGroup(int groupPosition)
    {
        return contactGroupList.get(groupPosition);
    }

    @Override
    public Object getChild(int groupPosition, int childPosition)
    {
        ContactCustomGroupDto gdto = contactGroupList.get(groupPosition);
        if (gdto != null)
        {
            ArrayList<ContactUserDto> clist = gdto.contactUserList;
            // Returns null only for a null group or for a null or empty user list; any other index
            // goes straight to ArrayList.get.
            if (clist != null && clist.size() > 0)
            {
                return clist.get(childPosition);
            }
        }
        return null;
    }

    @Override
    public long getGroupId(int groupPosition)
    {
        return groupPosition;
    }

    @Override
    public long getChildId(int groupPosition, int childPosition)
    {
        // Child ids restart at 0 in every group and are bare positions, so hasStableIds reports
        // false.
        return childPosition;
    }

    @Override
    public boolean hasStableIds()
    {
        return false;
    }

    @Override
    public View getGroupView(final int groupPosition, boolean isExpanded, View convertView,
            ViewGroup parent)
    {
        ViewHolderGroup vh = null;
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.contact_userdefind_group_item, null);
            vh = new ViewHolderGroup();
            vh.arrow = (ImageView) convertView.findViewById(R.id.contact_userdefind_item_arraw_img);
            vh.defindName = (TextView) convertView
                    .findViewById(R.id.contact_userdefind_item_defind_tv);
            vh.descLayout = (ImageView) convertView
                    .findViewById(R.id.contact_userdefind_item_desc_img);
            vh.qchat = (ImageView) convertView
                    .findViewById(R.id.contact_userdefind_item_qchat);
            // mSign never changes after construction, so setting the quick-chat row's visibility
            // once at inflation holds for every later reuse of this view.
            if (mSign == 5)
            {
                // 展示立即聊天
                convertView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout)
                        .setVisibility(View.VISIBLE);
            }
            else
            {
                // 不显示立即聊天
                convertView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout)
                        .setVisibility(View.GONE);
            }
            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolderGroup) convertView.getTag();
        }

        final ContactCustomGroupDto groupDto = contactGroupList.get(groupPosition);
        if (groupDto != null)
        {
            if (StringUtils.isNotEmpty(groupDto.name))
            {
                vh.defindName.setText(groupDto.name.trim());
            }
        }

        // 编辑自定义分组
        vh.descLayout.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // The group is sent as an intent extra, so ContactCustomGroupDto must be
                // Serializable or Parcelable for this putExtra call to compile.
                Intent intent = new Intent(context, ContactUserDefindEditActivity.class);
                intent.putExtra("userdefindGroupDto", groupDto);
                context.startActivity(intent);
            }
        });

        // 立即聊天
        vh.qchat.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                // Code 10003 carries the whole group for a group chat; child rows send 10002 with
                // a single user instead.
                Message msg = new Message();
                msg.arg1 = 10003;
                msg.obj = groupDto;
                mHandler.sendMessage(msg);
            }
        });

        // 展开和关闭
        if (isExpanded)
        {
            // The arrow is set on every bind because a recycled group view may have shown a group
            // with a different expansion state.
            vh.arrow.setImageResource(R.drawable.arrow_up);
        }
        else
        {
            vh.arrow.setImageResource(R.drawable.arrow_down);
        }

        // Only mode 0 shows the edit icon; because mSign is fixed, a view hidden here is never
        // reused in mode 0.
        if (mSign != 0) {
            vh.descLayout.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public View getChildView(final int groupPosition, final int childPosition, boolean isLastChild,
            View convertView, ViewGroup parent)
    {
        ViewHolderChild vh = null;
        if (convertView == null)
        {
            // Child rows reuse the search-result user layout, and their views are cached in
            // ViewHolderChild.
            convertView = inflater.inflate(R.layout.contact_search_item_list_contact_user, null);
            vh = new ViewHolderChild();
            vh.frameLayout = (FrameLayout) convertView.findViewById(R.id.contact_user_framelayout);
            vh.lastWordTextView = (TextView) convertView
                    .findViewById(R.id.contact_user_last_word_textview);

            vh.userName = (TextView) convertView.findViewById(R.id.contact_username_tv);
            vh.userPhone = (TextView) convertView.findViewById(R.id.contact_user_phone_tv);
            vh.phoneImg = (ImageView) convertView.findViewById(R.id.contact_phone_img);
            vh.qchat = (ImageView) convertView.findViewById(R.id.contact_userdefind_item_qchat);

            vh.checkBox = (CheckBox) convertView.findViewById(R.id.contact_user_check);
            if (mSign == 5)
            {
                // 展示立即聊天
                convertView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout)
                        .setVisibility(View.VISIBLE);
            }
            else
            {
                // 不显示立即聊天
                convertView.findViewById(R.id.contact_userdefind_item_qchat_linearlayout)
                        .setVisibility(View.GONE);
            }
            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolderChild) convertView.getTag();
        }
        ContactCustomGroupDto groupDto = contactGroupList.get(groupPosition);
        if (groupDto != null)
        {
            // childPosition comes from getChildrenCount, so contactUserList is non-null whenever a
            // child row is requested.
            final ContactUserDto childDto = groupDto.contactUserList.get(childPosition);
            if (childDto != null)
            {
                // 显示用户信息
                vh.userName.setText(childDto.userRealName);
                vh.userPhone.setText(childDto.mobile);
                // 拨打电话
                vh.phoneImg.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Intent intent = new Intent(Intent.ACTION_DIAL,
                                Uri.parse("tel:" + childDto.mobile));
                        context.startActivity(intent);
                    }
                });
                String strName = childDto.userRealName;
                if (StringUtils.isNotEmpty(strName))
                {
                    vh.lastWordTextView.setText(strName.substring(strName.length() - 1, strName
                            .length()));
                }
                // The avatar background is a resource that CommonUtils picks from the phone
                // number, as in the flat list.
                vh.frameLayout.setBackgroundResource(CommonUtils.getBgColorByPhoneNum(childDto.mobile));

                // 立即聊天
                vh.qchat.setOnClickListener(new View.OnClickListener()
                {
                    @Override
                    public void onClick(View v)
                    {
                        Message msg = new Message();
                        msg.arg1 = 10002;
                        msg.obj = childDto;
                        mHandler.sendMessage(msg);
                    }
                });

                // Every nonzero mode shows the checkbox in place of the dial icon, and a user
                // already flagged isCheck is added to the shared map when its row is bound.
                if (mSign != 0)
                {
                    // 单选 多选 位置签到
                    vh.checkBox.setVisibility(View.VISIBLE);
                    vh.phoneImg.setVisibility(View.GONE);
                    // 如果是确定选人
                    if (childDto.isCheck)
                    {
                        ContactConstant.contactMap.put(childDto.id, childDto);
                    }

                }
                else
                {
                    vh.checkBox.setVisibility(View.GONE);
                }

                // 勾选
                vh.checkBox.setOnClickListener(new View.OnClickListener()
                {

                    @Override
                    public void onClick(View v)
                    {
                        // Single-select: the clicked user is always left checked, every other user
                        // in every group is unchecked, and the map is reset to hold only this
                        // user, e.g. picking B after A leaves the map as {B}. Message 2003 then
                        // tells the handler that a choice was made.
                        if (mSign == 1)
                        {
                            // 单选：只保留当前用户
                            if (!childDto.isCheck)
                            {
                                childDto.isCheck = childDto.isCheck ? false : true;
                            }

                            for (ContactCustomGroupDto g : contactGroupList)
                            {
                                if (g != null && g.contactUserList != null)
                                {
                                    for (ContactUserDto u : g.contactUserList)
                                    {
                                        if (u != null && u != childDto)
                                        {
                                            u.isCheck = false;
                                        }
                                    }
                                }
                            }
                            ContactConstant.contactMap.clear();
                            ContactConstant.contactMap.put(childDto.id, childDto);
                            notifyDataSetChanged();
                            // 通知刷新
                            Message msgMessage = new Message();
                            // 通知显示签到
                            msgMessage.arg1 = 2003;
                            mHandler.sendMessage(msgMessage);
                        }
                        else
                        {
                            // 多选：切换勾选状态
                            childDto.isCheck = childDto.isCheck ? false : true;
                            // A second click on the same user undoes the first, e.g. checking and
                            // then unchecking leaves the map as it was.
                            if (childDto.isCheck)
                            {
                                // 多时 存储checkbox对应的值
                                ContactConstant.contactMap.put(childDto.id, childDto);
                            }
                            else
                            {
                                // 存在false 取消对应的此对象
                                if (ContactConstant.contactMap.get(childDto.id) != null)
                                {
                                    ContactConstant.contactMap.remove(childDto.id);
                                }
                            }
                            // Multi-select redraws and broadcasts so receivers registered for this
                            // action can refresh; unlike single-select, it sends no handler
                            // message.
                            notifyDataSetChanged();
                            // 广播通知刷新
                            Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                            context.sendBroadcast(intent);
                        }
                    }

                });

                // 看是否在已勾选列表中
                if (ContactConstant.contactMap.get(childDto.id) != null)
                {
                    // The checked state mirrors map membership; setChecked does not call the
                    // OnClickListener, so binding a row does not change the selection.
                    vh.checkBox.setChecked(true);

                }
                else
                {
                    vh.checkBox.setChecked(false);
                }
            }
        }

        return convertView;
    }

    @Override
    public boolean isChildSelectable(int groupPosition, int childPosition)
    {
        // Children report themselves selectable, so the list view delivers child click events.
        return true;
    }

    /**
     * Caches the group row's views in the row tag so recycled rows skip the findViewById lookups.
     */
    private class ViewHolderGroup
    {
        ImageView arrow;
        TextView defindName;
        ImageView descLayout;
        ImageView qchat;
    }

    private class ViewHolderChild
    {
        FrameLayout frameLayout;
        TextView lastWordTextView;
        CheckBox checkBox;
        TextView userName;
        TextView userPhone;
        ImageView phoneImg;
        ImageView qchat;
    }

}
