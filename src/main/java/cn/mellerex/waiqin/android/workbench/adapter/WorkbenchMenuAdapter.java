/*
 * Draws a list of menu groups, each row holding a group title and a column of sub-module entries
 * rebuilt on every getView call. In edit mode (mIsVisible true) each entry shows a checkbox whose
 * state is read from the shared states map, which the constructor seeds from checkedHomeList.
 * Toggling a checkbox updates that map and broadcasts "addMenu" or "removeMenu" with the
 * sub-module attached. Outside edit mode, tapping an entry uses its URL as an intent action and
 * launches it, after analytics, permission and install checks.
 */
package cn.mellerex.waiqin.android.workbench.adapter;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import cn.mellerex.appworkassist.R;
import cn.mellerex.common.library.utils.LoginInfo;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workbench.dto.MenuItemDto;
import cn.mellerex.waiqin.android.workbench.util.AuthorityUtil;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class WorkbenchMenuAdapter extends BaseAdapter {

    private Activity context;
    private LayoutInflater inflater;
    private List<MenuItemDto> list;
    /**
     * Fixed at construction and chooses between checkbox editing and launching for every entry the
     * adapter draws.
     */
    private boolean mIsVisible;
    /**
     * Keys are sub-module id strings and values are only ever true. Presence of a key means
     * checked and absence means unchecked. For example, checkedHomeList ["12"] gives {"12": true},
     * so entry "12" renders checked until a click removes the key.
     */
    HashMap<Object, Boolean> states = new HashMap<Object, Boolean>();

    /**
     * A null checkedHomeList leaves states empty, so every checkbox starts unchecked in edit mode.
     */
    public WorkbenchMenuAdapter(Activity context, List<MenuItemDto> list, boolean mIsVisible, List<String> checkedHomeList) {
        super();
        this.list = list;
        this.context = context;
        this.mIsVisible = mIsVisible;
        inflater = LayoutInflater.from(context);
        if (checkedHomeList != null) {
            for (int i = 0; i < checkedHomeList.size(); i++) {
                getIsSelected().put(checkedHomeList.get(i), true);
            }
        }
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
        ViewHolder vh;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.workbench_menu_item, null);
            vh.tv_big_module = (TextView) convertView.findViewById(R.id.tv_big_module);
            vh.ly_small_module = (LinearLayout) convertView.findViewById(R.id.ly_small_module);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        final MenuItemDto miDto = list.get(position);
        vh.tv_big_module.setText(miDto.getName());
        // Id "0" hides the group title; other groups show it again, since rows are recycled.
        if (miDto.getId().equals("0")) {
            vh.tv_big_module.setVisibility(View.GONE);
        } else {
            vh.tv_big_module.setVisibility(View.VISIBLE);
        }
        // Recycled rows still hold the previous group's entries, so they are cleared before this
        // group's children are added. Without this, entries would pile up on each scroll.
        vh.ly_small_module.removeAllViews();
        for (int j = 0; j < miDto.getChildren().size(); j++) {
            final MenuItemDto.SubModule sm = miDto.getChildren().get(j);
            // Every child view is inflated fresh on each getView, so per-entry listeners and
            // checkbox ids never carry over from an earlier group.
            View menu_moduleitem = ((LayoutInflater) context
                    .getSystemService(Context.LAYOUT_INFLATER_SERVICE)).inflate(R.layout.workbench_menu_moduleitem, null);
            ImageView iv_icon = (ImageView) menu_moduleitem.findViewById(R.id.iv_icon);
            TextView tv_big_module = (TextView) menu_moduleitem.findViewById(R.id.tv_small_module);
            final ImageView iv_small_module = (ImageView) menu_moduleitem.findViewById(R.id.iv_small_module);
            final CheckBox cb_small_module = (CheckBox) menu_moduleitem.findViewById(R.id.cb_small_module);
            // The sub-module id must parse as an int, otherwise getView throws
            // NumberFormatException.
            cb_small_module.setId(Integer.parseInt(sm.getId()));
            cb_small_module.setTag(sm.getName());
            if (mIsVisible) {
                iv_small_module.setVisibility(View.GONE);
                cb_small_module.setVisibility(View.VISIBLE);
                // The checkbox state comes from states rather than from the recycled view, so
                // scrolling cannot change what is shown as selected.
                if (getIsSelected().get(sm.getId()) == null) {
                    cb_small_module.setChecked(false);
                } else {
                    cb_small_module.setChecked(true);
                }
            } else {
                iv_small_module.setVisibility(View.VISIBLE);
                cb_small_module.setVisibility(View.GONE);
            }
            try {
                // Resolves the drawable by the name the sub-module supplies; an exception while
                // setting the icon is logged and the entry is still drawn with its text.
                int resID = context.getResources().getIdentifier(sm.getIconName(), "drawable", context.getPackageName());
                iv_icon.setImageResource(resID);
            } catch (Exception e) {
                e.printStackTrace();
            }
            tv_big_module.setText(sm.getName());
            vh.ly_small_module.addView(menu_moduleitem, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.FILL_PARENT,
                    ViewGroup.LayoutParams.WRAP_CONTENT));

            // By the time onClick runs, the CheckBox has already toggled itself, so isChecked()
            // gives the new state. The map update, broadcast and toast then follow from that new
            // state.
            cb_small_module.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    if (mIsVisible) {
                        Intent intents = new Intent();
                        String titleString = "";
                        if (cb_small_module.isChecked()) {
                            intents.setAction("addMenu");
                            titleString = sm.getName() + "模块已添加！";
                            getIsSelected().put(sm.getId(), true);
                        } else {
                            intents.setAction("removeMenu");
                            titleString = sm.getName() + "模块已从首页删除！";
                            getIsSelected().remove(sm.getId());
                        }
                        intents.putExtra("subModule", sm);
                        context.sendBroadcast(intents);
                        ToastUtils.showMsgShort(context, titleString);
                    }

                }
            });

            menu_moduleitem.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // A tap on the row does not reach the checkbox, so it is flipped here by hand
                    // before the same add/remove handling runs.
                    cb_small_module.setChecked(!cb_small_module.isChecked());
                    if (mIsVisible) {
                        Intent intents = new Intent();
                        String titleString = "";
                        if (cb_small_module.isChecked()) {
                            intents.setAction("addMenu");
                            titleString = sm.getName() + "模块已添加！";
                            getIsSelected().put(sm.getId(), true);
                        } else {
                            intents.setAction("removeMenu");
                            titleString = sm.getName() + "模块已从首页删除！";
                            getIsSelected().remove(sm.getId());
                        }
                        intents.putExtra("subModule", sm);
                        context.sendBroadcast(intents);
                        ToastUtils.showMsgShort(context, titleString);
                    } else {

                        // The sub-module URL is treated as an intent action, not a web address.
                        String action = sm.getUrl();
                        final Intent intent = new Intent();
                        if (action != null && action.length() > 0) {

                            try {
                                // Trimmed before use, so surrounding whitespace in the configured
                                // value does not change the action or the analytics key.
                                action = action.trim();
                                intent.setAction(action);
                                Map<String, String> menuMap = new HashMap<String, String>();
                                menuMap.put(action, sm.getName());
                                // Records the tap as an analytics event keyed by the action, with
                                // the entry name as its value.
                                MobclickAgent.onEventValue(context, "menuItemClick", menuMap, 100);
                                // 如果是通讯录，需要判断是否有权限访问
                                if (action.equals("cn.mellerex.modularcontact")) {
                                    // If the contact permission check fails, the tap ends here
                                    // with no further message.
                                    if (!AuthorityUtil.contactAuthority(context)) {
                                        return;
                                    }
                                    String isPttFlag = LoginInfo.getIsPttFlag(context);
                                    if (isPttFlag.equals("0")) {
                                        ToastUtils.showMsgShort(context, "您的企业没有开通外勤对讲权限");
                                        return;
                                    } else {
                                        // A contact launch that passes both checks opens with
                                        // listType 5.
                                        intent.putExtra("listType", 5);
                                    }
                                }
                                // The qchat action is blocked by the same "0" flag, while other
                                // actions pass straight to the launch branch.
                                if (action.equals("cn.mellerex.modular.qchat") && LoginInfo.getIsPttFlag(context).equals("0")) {
                                    ToastUtils.showMsgShort(context, "您的企业没有开通外勤对讲权限");
                                } else {
                                    // Only entries with a non-empty download URL are checked for
                                    // installation. States 1 and 2 hand the intent, with the URL
                                    // attached, to AuthorityUtil.showFinishAlertDialog instead of
                                    // starting it. Any other state launches directly.
                                    if (sm.getDownloadURL() != null && !sm.getDownloadURL().equals("")) {
                                        int state = AuthorityUtil.checkInstallMail(context, sm.getModularAction(), sm.getVersionNo());
                                        if (state == 1 || state == 2) {
                                            intent.putExtra("downloadURL", sm.getDownloadURL());
                                            AuthorityUtil.showFinishAlertDialog(context, state, intent);
                                        } else {
                                            context.startActivity(intent);
                                        }
                                    } else {
                                        context.startActivity(intent);
                                    }
                                }
                            } catch (ActivityNotFoundException e) {
                                e.printStackTrace();
                                // Reached when no activity handles the action; only
                                // ActivityNotFoundException is caught here.
                                ToastUtils.showMsgShort(context, "菜单配置错误，请联系管理员");
                            }
                        } else {
                            // A null or empty URL shows a toast instead of launching anything.
                            ToastUtils.showMsgShort(context, "此功能未开发，请稍候");
                        }
                    }

                }
            });
        }
        return convertView;

    }

    /**
     * Caches the title and container views in the row's tag, so recycled rows skip findViewById.
     */
    private class ViewHolder {
        private TextView tv_big_module;
        private LinearLayout ly_small_module;
    }

    /**
     * Returns the live map rather than a copy, so any change a caller makes alters which
     * checkboxes render as checked.
     */
    public HashMap<Object, Boolean> getIsSelected() {
        return states;
    }
}
