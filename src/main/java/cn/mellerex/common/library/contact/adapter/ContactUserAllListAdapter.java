/*
 * Binds a flat list of contact users to a pinned-header list view, grouping rows under the
 * uppercased first letter of each user's pinyinFullName. getView draws each row, shows the letter
 * header only on the first row with that letter, and sets the row checkbox from the static
 * ContactConstant.contactMap, which holds selected users by id and is also used by the
 * custom-group adapter. While scrolling, onScroll hands the first visible position to
 * PinnedHeaderListView, which uses getPinnedHeaderState and configurePinnedHeader to draw the
 * floating header. The list type given at construction decides whether rows offer a dial button or
 * a checkbox, and whether selection is single or multiple.
 */
package cn.mellerex.common.library.contact.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.SectionIndexer;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.contact.widget.PinnedHeaderListView;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

@SuppressLint("ResourceAsColor")
public class ContactUserAllListAdapter extends BaseAdapter implements SectionIndexer, Filterable,
        AbsListView.OnScrollListener, PinnedHeaderListView.PinnedHeaderAdapter
{
    private static final String TAG = ContactUserAllListAdapter.class.getSimpleName();
    private Logger logger = Logger.getLogger();

    private Context context;
    private LayoutInflater inflater;
    private List<ContactUserDto> list;
    /**
     * List mode fixed at construction: 0 keeps the dial icon, any other value swaps it for the
     * checkbox, and 1 makes a checkbox click single-select and finally hides the checkbox in
     * getView.
     */
    private int mListType;

    public ContactUserAllListAdapter(Context context, List<ContactUserDto> list, int listType)
    {
        logger.debug("context = " + context + "ContactUser list = " + (list == null ? 0 : list.size()));
        this.context = context;
        // A null list becomes an empty one so the first counts and lookups work; myNotify and
        // setList store whatever they are given.
        this.list = list == null ? new ArrayList<ContactUserDto>() : list;
        this.inflater = LayoutInflater.from(context);
        mListType = listType;
    }

    @Override
    public int getCount()
    {
        return list != null ? list.size() : 0;
    }

    @Override
    public Object getItem(int position)
    {
        // Returns null past the end, which isMove uses to detect the last row.
        return list != null && position < getCount() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    /**
     * 此方法在ListView每次滚动的时候都会调用，所以将判断置控件是否显示放在该方法中
     */
    @Override
    public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount, int totalItemCount)
    {
        // Only a PinnedHeaderListView can reposition its header; other list views are ignored.
        if (view instanceof PinnedHeaderListView)
        {
            ((PinnedHeaderListView) view).controlPinnedHeader(firstVisibleItem);
        }
    }

    @Override
    public void onScrollStateChanged(AbsListView view, int scrollState)
    {
    }

    /**
     * 目标项是置项的回调方法
     *
     * @param position
     * @return 0 不显示，1 直接显示，2 推上效果
     */
    @Override
    public int getPinnedHeaderState(int position)
    {
        if (getCount() == 0 || position < 0)
        { // 无数据，不置顶
            return 0;
        }
        // Example: rows 4 and 5 start with B and C, so isMove(4) is true and the state is 2,
        // letting the next section push the header up; on the last row isMove finds no next item
        // and the state is 1.
        if (isMove(position))
        {// 需要置项下一个item的catalog与当前置的catalog不同时赶上推下效果
            return 2;
        }
        else
        { // 一切正常则直接显示
            return 1;
        }
    }

    /**
     * 配置置项
     */
    @Override
    public void configurePinnedHeader(View header, int position, int alpaha)
    {
        // The header shows the same uppercased first pinyin letter that getView uses for the
        // in-row catalog, so the floating and inline headers agree.
        ContactUserDto item = list.get(position);
        if (item != null)
        {
            TextView headerTextView = (TextView) header.findViewById(R.id.categoryTextView);
            headerTextView.setText(item.pinyinFullName.substring(0, 1).toUpperCase());
        }
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        ViewHolder vh = null;
        // A new row is inflated, and its children cached in a ViewHolder tag, only when there is
        // no recycled view to reuse.
        if (convertView == null)
        {
            convertView = inflater.inflate(R.layout.contact_alllist_item_user, null);

            vh = new ViewHolder();
            vh.frameLayout = (FrameLayout) convertView.findViewById(R.id.contact_user_framelayout);
            vh.lastWordTextView = (TextView) convertView
                    .findViewById(R.id.contact_user_last_word_textview);
            vh.userName = (TextView) convertView.findViewById(R.id.contact_username_tv);
            vh.userPhone = (TextView) convertView.findViewById(R.id.contact_user_phone_tv);
            vh.phoneImg = (ImageView) convertView.findViewById(R.id.contact_phone_img);
            vh.catalog = (TextView) convertView.findViewById(R.id.catalogTextView);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.contact_user_check);
            convertView.setTag(vh);
        }
        else
        {
            vh = (ViewHolder) convertView.getTag();
        }
        final ContactUserDto item = list.get(position);
        if (item != null)
        {
            vh.userPhone.setText(item.mobile);
            vh.userName.setText(item.userRealName);
            String strName = item.userRealName;
            if (StringUtils.isNotEmpty(strName))
            {
                // Shows the final character of the real name, e.g. "Alice" gives "e".
                vh.lastWordTextView.setText(strName.substring(strName.length() - 1, strName
                        .length()));
            }
            // The avatar background is a resource that CommonUtils picks from the phone number.
            vh.frameLayout.setBackgroundResource(CommonUtils.getBgColorByPhoneNum(item.mobile));
            if (mListType != 0)
            {
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.phoneImg.setVisibility(View.GONE);
            }

            // A user already flagged isCheck is added to the shared selection map each time its
            // row is bound, so preselected users count as selected once displayed.
            if (item.isCheck)
            {
                ContactConstant.contactMap.put(item.id, item);
            }

        }

        // ACTION_DIAL opens the dialer with this captured number filled in; it does not place the
        // call.
        final String mobileString = item.mobile;
        // 拨打电话
        vh.phoneImg.setOnClickListener(new View.OnClickListener()
        {
            @Override
            public void onClick(View v)
            {
                Intent intent = new Intent(Intent.ACTION_DIAL,
                        Uri.parse("tel:" + mobileString));
                context.startActivity(intent);
            }
        });

        // 勾选
        vh.checkBox.setOnClickListener(new View.OnClickListener()
        {

            @Override
            public void onClick(View v)
            {
                // In single-select mode a click always leaves this user checked and resets the map
                // to hold only this user, e.g. picking B after A leaves the map as {B}.
                if (mListType == 1)
                {
                    // 单选：只保留当前用户
                    if (!item.isCheck)
                    {
                        item.isCheck = item.isCheck ? false : true;
                    }

                    ContactConstant.contactMap.clear();
                    ContactConstant.contactMap.put(item.id, item);

                }
                else
                {
                    // 多选：切换勾选状态
                    item.isCheck = item.isCheck ? false : true;
                    if (item.isCheck)
                    {
                        // 多时 存储checkbox对应的值
                        ContactConstant.contactMap.put(item.id, item);
                    }
                    else
                    {
                        // 存在false 取消对应的此对象
                        if (ContactConstant.contactMap.get(item.id) != null)
                        {
                            ContactConstant.contactMap.remove(item.id);
                        }
                    }
                }

                // Redraws rows so checkboxes follow the map, then broadcasts the refresh action so
                // receivers registered for it can update.
                notifyDataSetChanged();
                Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                context.sendBroadcast(intent);
            }
        });

        // 看是否在已勾选列表中
        if (ContactConstant.contactMap.get(item.id) != null)
        {
            // The checked state comes from map membership rather than isCheck; setChecked does not
            // call the OnClickListener set above, so binding a row never changes the selection.
            vh.checkBox.setChecked(true);
        }
        else
        {
            vh.checkBox.setChecked(false);
        }

        // Section numbers are character codes of the uppercased first pinyin letter, e.g. "zhang"
        // gives 'Z' = 90; getPositionForSection(90) returns the first row with that letter, so
        // only that row shows the catalog header.
        int section = getSectionForPosition(position);
        if (position == getPositionForSection(section))
        {
            // 显示字母
            String catalog = item.pinyinFullName.substring(0, 1);
            vh.catalog.setVisibility(View.VISIBLE);
            vh.catalog.setText(catalog.toUpperCase());
        }
        else
        {
            vh.catalog.setVisibility(View.GONE);
        }

        if (mListType == 1)
        {
            vh.checkBox.setVisibility(View.GONE);
        }

        return convertView;
    }

    @Override
    public int getPositionForSection(int section)
    {
        // Scans in list order and returns the first matching index, or -1 when no row starts with
        // that letter.
        for (int i = 0; i < list.size(); i++)
        {
            ContactUserDto conDto = list.get(i);
            String sortStr = conDto.pinyinFullName.substring(0, 1);
            char firstChar = sortStr.toUpperCase().charAt(0);
            if (firstChar == section)
            {
                return i;
            }
        }
        return -1;
    }

    @Override
    public int getSectionForPosition(int position)
    {
        // Requires a non-empty pinyinFullName; the returned char widens to its int code.
        return list.get(position).pinyinFullName.substring(0, 1).toUpperCase().charAt(0);
    }

    @Override
    public Object[] getSections()
    {
        return null;
    }

    private class ViewHolder
    {
        FrameLayout frameLayout;
        TextView lastWordTextView;
        CheckBox checkBox;
        TextView catalog;// 目录
        TextView userName;
        TextView userPhone;
        ImageView phoneImg;
    }

    @Override
    public Filter getFilter()
    {
        return null;
    }

    /**
     * Replaces the backing list and redraws; setList below replaces it without redrawing, so its
     * callers must call notifyDataSetChanged themselves.
     */
    public void myNotify(List<ContactUserDto> list)
    {
        this.list = list;
        notifyDataSetChanged();
    }

    /**
     * True only when both this row and the next exist and their uppercased first pinyin letters
     * differ.
     */
    private boolean isMove(int position)
    {
        boolean result = true;
        ContactUserDto currentEntity = (ContactUserDto) getItem(position);
        ContactUserDto nextEntity = (ContactUserDto) getItem(position + 1);
        if (currentEntity == null || nextEntity == null)
        {
            result = false;
        }
        else
        {
            String currentTitle = currentEntity.pinyinFullName.substring(0, 1).toUpperCase();
            String nextTitle = nextEntity.pinyinFullName.substring(0, 1).toUpperCase();
            if (currentTitle == null || nextTitle == null)
            {
                result = false;
            }
            else if (currentTitle.equals(nextTitle))
            {
                result = false;
            }
        }
        return result;
    }

    public void setList(List<ContactUserDto> list)
    {
        this.list = list;
    }

}
