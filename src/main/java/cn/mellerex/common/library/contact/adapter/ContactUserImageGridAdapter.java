/*
 * Fills a grid of contact users for a group-editing screen, showing each user's name with a
 * default avatar and a delete badge. A user whose username is "add_group_icon" and whose id is 0
 * is drawn as an add button with no delete badge. When the adapter's context is a
 * ContactUserDefindEditActivity, tapping a delete badge removes that user from the shared list and
 * passes the list back to the activity's resetGridView.
 */
package cn.mellerex.common.library.contact.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;

import java.util.List;

public class ContactUserImageGridAdapter extends BaseAdapter
{
    private static final String TAG = "HomeGridAdapter";

    private Logger logger = Logger.getLogger();
    private LayoutInflater mInflater;
    private List<ContactUserDto> list;
    private Context context;
    private int page;

    public ContactUserImageGridAdapter(Context context, List<ContactUserDto> list)
    {
        this.list = list;
        this.mInflater = (LayoutInflater) context
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        this.context = context;
    }
    
    public List<ContactUserDto> getList()
    {
        return list;
    }

    public void setList(List<ContactUserDto> list)
    {
        this.list = list;
    }

    @Override
    public int getCount()
    {
        int size = 0;
        // list.size() is read inside a try block; any exception is printed and the count falls
        // back to 0.
        try
        {
            if (list != null)
             {
                size = list.size();
              }
        }
        catch (Exception se)
        {
            se.printStackTrace();

        }
        return size;

    }

    @Override
    public Object getItem(int position)
    {
        // Negative or out-of-range positions give null rather than an exception.
        return list != null && position >= 0 && position < list.size() ? list.get(position) : null;
    }

    @Override
    public long getItemId(int position)
    {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent)
    {
        GridviewHolder holder;

        if (convertView == null)
        {

            convertView = mInflater.inflate(R.layout.contact_edit_user_gridview_item, null);
            holder = new GridviewHolder();
            holder.imageView = (ImageView) convertView
                    .findViewById(R.id.contact_edit_userimage_gridview_imageview);
            holder.textView = (TextView) convertView
                    .findViewById(R.id.contact_edit_userimage_textview);
            holder.frameLayout = (FrameLayout) convertView
                    .findViewById(R.id.contact_edit_userimage_gridview_framelayout);
            holder.deleteImageView = (ImageView) convertView
                    .findViewById(R.id.contact_edit_userimage_delete_imageview);
            convertView.setTag(holder);
        }
        else
        {
            holder = (GridviewHolder) convertView.getTag();
        }

        ContactUserDto item = list.get(position);
        if (item != null)
        {
            if (StringUtils.isNotEmpty(item.userRealName))
            {
                holder.textView.setText(item.userRealName);
            }

            // The add tile must match both the marker username and id 0; a user with that username
            // but a nonzero id is drawn as a normal user.
            if (StringUtils.isNotEmpty(item.username) && item.username.equals("add_group_icon") && item.id == 0)
            {
                // 是否为添加按钮
                holder.imageView.setBackgroundResource(R.drawable.add_round_btn);
                holder.textView.setText(item.userRealName);
                // 删除按钮不显示
                holder.deleteImageView.setVisibility(View.GONE);
            }
            else
            {
                // 删除按钮显示
                holder.deleteImageView.setVisibility(View.VISIBLE);
                holder.imageView.setBackgroundResource(R.drawable.user_default);
            }
        }
        // 删除图片
        setDeleteListener(holder.deleteImageView, position);
        return convertView;
    }

    /**
     * 为编辑页面的子项删除按钮监听
     * 
     * @param deleteImageView
     * @param position
     */
    private void setDeleteListener(ImageView deleteImageView, final int position)
    {
        // Other contexts get no delete listener, so the badge does nothing there.
        if (context instanceof ContactUserDefindEditActivity)
        {
            deleteImageView.setOnClickListener(new View.OnClickListener()
            {

                @Override
                public void onClick(View v)
                {
                    // position was captured at bind time; the size check skips the removal if the
                    // list has since become too short. The activity then gets the shortened list
                    // through resetGridView.
                    if (list != null && list.size() > position)
                    {
                        list.remove(position);
                        ((ContactUserDefindEditActivity) context).resetGridView(list);
                    }

                }
            });
        }
    }

    /**
     * Caches each grid cell's views in its tag so recycled cells skip the findViewById lookups.
     */
    private class GridviewHolder
    {
        ImageView imageView;
        FrameLayout frameLayout;
        TextView textView;
        ImageView deleteImageView;
    }
}
