/*
 * Lists contact users as rows with name, mobile number and a colored avatar holding the last
 * character of the name, plus either a dial button or a checkbox depending on list type. Selection
 * lives in the shared static ContactConstant.contactMap keyed by user id. In type 1 a checkbox tap
 * leaves only that user in the map and posts 2003 to the Handler. Other nonzero types toggle the
 * user and send a broadcast. The Filter matches a query against pinyin name, real name and mobile
 * and replaces the displayed list with the matches. It copies those matches into afterFilterList
 * for getClickList and posts 1011 when nothing matches. The first filter run snapshots the current
 * list into mOriginalValues, and every later run searches that snapshot.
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
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.Filter;
import android.widget.Filterable;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.ArrayList;
import java.util.List;

public class ContactSearchUserListAdapter extends BaseAdapter implements Filterable {

    private List<ContactUserDto> list;// 联系人列表
    private Context context;
    private LayoutInflater inflater;
    private int mListType;
    private Handler mHandler;
    private Filter mFilter;
    private ArrayList<ContactUserDto> mOriginalValues;// 原始数据
    private final Object mLock = new Object();
    private ArrayList<ContactUserDto> afterFilterList = new ArrayList<ContactUserDto>();

    /**
     * listType 0 shows the dial button and hides the checkbox. Nonzero types hide the dial button,
     * and type 1 also hides the checkbox again at the end of getView. A null list becomes empty; a
     * non-null one is kept by reference.
     */
    public ContactSearchUserListAdapter(Context context, List<ContactUserDto> list, int listType, Handler handler) {
        this.context = context;
        this.list = list == null ? new ArrayList<ContactUserDto>() : list;
        inflater = LayoutInflater.from(context);
        mListType = listType;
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
        // The position is used as the id, so ids change whenever filtering replaces the list.
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        final ContactUserDto item;
        final ViewHolder vh;
        if (convertView == null) {
            // Views are looked up once per inflated row and cached in the ViewHolder on the tag.
            convertView = inflater.inflate(R.layout.contact_search_item_list_contact_user, null);
            vh = new ViewHolder();
            vh.frameLayout = (FrameLayout) convertView.findViewById(R.id.contact_user_framelayout);
            vh.lastWordTextView = (TextView) convertView.findViewById(R.id.contact_user_last_word_textview);
            vh.userName = (TextView) convertView.findViewById(R.id.contact_username_tv);
            vh.userPhone = (TextView) convertView.findViewById(R.id.contact_user_phone_tv);
            vh.phoneImg = (ImageView) convertView.findViewById(R.id.contact_phone_img);
            vh.checkBox = (CheckBox) convertView.findViewById(R.id.contact_user_check);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }

        item = list.get(position);
        if (item != null) {
            vh.userPhone.setText(item.mobile);
            vh.userName.setText(item.userRealName);
        }

        if (item != null) {
            if (mListType != 0) {// 多选或单选，显示多选框
                vh.checkBox.setVisibility(View.VISIBLE);
                vh.phoneImg.setVisibility(View.GONE);
                if (item.isCheck) {
                    // In selection modes, users already flagged isCheck are added to the map, so
                    // the checkbox further down shows them checked.
                    ContactConstant.contactMap.put(item.id, item);
                }
            } else {// 隐藏多选框
                vh.checkBox.setVisibility(View.GONE);
            }
        }

        // The avatar shows the name's last character; for "abc", substring(2, 3) gives "c". An
        // empty name leaves whatever text the recycled view had.
        String strName = item.userRealName;
        if (StringUtils.isNotEmpty(strName)) {
            vh.lastWordTextView.setText(strName.substring(strName.length() - 1, strName.length()));
        }
        vh.frameLayout.setBackgroundResource(CommonUtils.getBgColorByPhoneNum(item.mobile));
        vh.phoneImg.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {

                // ACTION_DIAL only opens the dialer with the number filled in; it does not place
                // the call.
                Intent intent = new Intent("android.intent.action.DIAL", Uri.parse("tel:" + item.mobile));
                context.startActivity(intent);
            }
        });

        vh.checkBox.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Single-select: a tap always ends selected and never deselects. The map is
                // cleared first, so it holds only this user, and the Handler gets 2003 with no
                // obj.
                if (mListType == 1) {// 单选，当前操作只能选择一个人
                    if (!item.isCheck) {
                        item.isCheck = item.isCheck ? false : true;// 当isCheck为true时，就是选中状态
                    }
                    ContactConstant.contactMap.clear();
                    ContactConstant.contactMap.put(item.id, item);
                    notifyDataSetChanged();

                    Message msgMessage = new Message();
                    msgMessage.arg1 = 2003;
                    mHandler.sendMessage(msgMessage);
                } else {// 多选
                    // Multi-select flips the flag and mirrors it into the map, then sends a
                    // broadcast with a custom action that other components listening for it can
                    // use to refresh.
                    item.isCheck = item.isCheck ? false : true;// 当isCheck为true时，就是选中状态
                    if (item.isCheck) {
                        ContactConstant.contactMap.put(item.id, item);
                    } else {
                        if (ContactConstant.contactMap.get(item.id) != null) {
                            ContactConstant.contactMap.remove(Integer.valueOf(item.id));
                        }
                    }
                    notifyDataSetChanged();

                    Intent intent = new Intent("cn.mellerex.waiqin.android.refresh.department.listview.tobroadcast");
                    context.sendBroadcast(intent);
                }
            }
        });

        // 根据ContactMap中是否已选中该人员来设置多选框状态
        if (ContactConstant.contactMap.get(item.id) != null) {
            // Checkbox state is read from the shared map, so users selected on another screen
            // using the same map show as checked. setChecked does not trigger the OnClickListener.
            vh.checkBox.setChecked(true);
        } else {
            vh.checkBox.setChecked(false);
        }

        // 单选，不显示多选框
        if (mListType == 1) {
            // Type 1 hides the checkbox after its state is set. Since the dial image was made GONE
            // above, type 1 rows show neither control.
            vh.checkBox.setVisibility(View.GONE);
        }
        return convertView;
    }

    private class ViewHolder {
        FrameLayout frameLayout;
        TextView lastWordTextView;
        TextView userName;
        TextView userPhone;
        ImageView phoneImg;
        CheckBox checkBox;
    }

    @Override
    public Filter getFilter() {
        // The filter is created lazily and then reused for every query.
        if (mFilter == null) {
            mFilter = new ContacterFilter();
        }
        return mFilter;
    }

    private class ContacterFilter extends Filter {
        protected FilterResults performFiltering(CharSequence prefix) {

            FilterResults results = new FilterResults();
            // The snapshot is taken only on the first run, so a list passed to setList later is
            // not seen by the filter.
            if (mOriginalValues == null) {
                synchronized (mLock) {
                    mOriginalValues = new ArrayList<ContactUserDto>(list);// 复制一份传入的list
                }
            }
            // An empty or null query restores a fresh copy of the whole snapshot.
            if (prefix == null || prefix.length() == 0) {
                synchronized (mLock) {
                    ArrayList<ContactUserDto> list = new ArrayList<ContactUserDto>(mOriginalValues);
                    results.values = list;
                    results.count = list.size();
                }
            } else {
                String prefixString = prefix.toString();
                final ArrayList<ContactUserDto> values = mOriginalValues;

                final int count = values.size();

                ArrayList<ContactUserDto> newValues = new ArrayList<ContactUserDto>(count);

                for (int i = 0; i < count; i++) {
                    final ContactUserDto value = values.get(i);
                    // Users with an empty username are skipped even if other fields match.
                    // Matching is a case-sensitive substring test; for example, query "zh" matches
                    // pinyinFullName "zhangsan". userNameFirstSpell holds the same text as the
                    // pinyin full name.
                    if (StringUtils.isNotEmpty(value.username)) {

                        String userNamePingYin = "";
                        if (value.pinyinFullName != null) {
                            userNamePingYin = value.pinyinFullName;
                        }

                        String userNameFirstSpell = userNamePingYin;
                        String userPhoneNum = "";
                        if (value.mobile != null) {
                            userPhoneNum = value.mobile;
                        }

                        if (userNamePingYin.indexOf(prefixString) >= 0 || value.userRealName.indexOf(prefixString) >= 0
                                || userNameFirstSpell.indexOf(prefixString) >= 0 || userPhoneNum.contains(prefixString)) {
                            newValues.add(value);
                        }
                    }
                }
                results.values = newValues;
                results.count = newValues.size();
            }
            return results;
        }

        protected void publishResults(CharSequence prefix, FilterResults results) {
            // Runs on the UI thread and replaces the displayed list with the result list. A
            // nonzero count redraws the rows; zero invalidates the data set.
            list = (List<ContactUserDto>) results.values;
            if (results.count > 0) {
                notifyDataSetChanged();
            } else {
                notifyDataSetInvalidated();
            }
            // 复用afterFilterList，清空后放入过滤结果
            afterFilterList.clear();
            // afterFilterList keeps one instance that is cleared and refilled each time. An empty
            // result also posts 1011 to the Handler.
            afterFilterList.addAll(list);
            if (afterFilterList == null || afterFilterList.size() == 0) {
                Message msg = new Message();
                msg.arg1 = 1011;
                mHandler.sendMessage(msg);
            }
        }
    }

    /**
     * Replaces the displayed list without redrawing and without updating the filter snapshot.
     */
    public void setList(List<ContactUserDto> list) {
        this.list = list;
    }

    /**
     * Returns the live internal list, so its contents change after each filter run while a caller
     * holds it.
     */
    public ArrayList<ContactUserDto> getClickList() {
        return afterFilterList;
    }
}
