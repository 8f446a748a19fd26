/*
 * Lets the user name a custom contact group, see its members as a grid of avatars, and then save
 * or delete the group. Start-up data comes from the launching Intent: either an existing group to
 * edit, or a member list coming back from ContactActivity. In both cases an add marker is appended
 * to the grid list, and tapping it reopens the picker. Saving and deleting each run two background
 * steps in order, first on the server through IContactBiz and then in the local database. Each
 * worker posts a Message whose arg1 names the step and whose what is 1000 on success, and the
 * main-thread Handler starts the second step and finishes the page.
 */
package cn.mellerex.common.library.contact.activity;

import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageView;
import android.widget.LinearLayout;

import cn.mellerex.common.library.R;
import cn.mellerex.common.library.activity.NoImageTitleActivity;
import cn.mellerex.common.library.common.UmengAnalyticsUtils;
import cn.mellerex.common.library.contact.adapter.ContactUserImageGridAdapter;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.common.ContactConstant;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.Logger;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.common.library.widget.CustomDialog;
import cn.mellerex.common.library.widget.LoadingDialog;

import com.umeng.analytics.MobclickAgent;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 自定义组编辑页面
 */
public class ContactUserDefindEditActivity extends NoImageTitleActivity {
    /**
     * 返回按钮
     */
    private LinearLayout backLayout;
    /**
     * 定义组名
     */
    private EditText editNameEditText;
    /**
     * 删除文字按钮
     */
    private ImageView deleteImageView;
    /**
     * 选取联系人列表.
     */
    private GridView gridView;
    /**
     * 删除定义组列表按钮
     */
    private Button deleteButton;
    /**
     * 完成按钮
     */
    private Button finishButton;
    /**
     * 联系人gridview头像适配器
     */
    private ContactUserImageGridAdapter userImageGridAdapter;
    /**
     * 页面数据集合
     */
    private List<ContactUserDto> contactUserDtos;
    // 联系人自定义组对象
    private ContactCustomGroupDto groupDto, updateCustomGroupDto = null;
    //控制类访问类
    private IContactBiz contactBiz;
    /**
     * Shown when a server step starts and dismissed by the handler once a chain stops.
     */
    private LoadingDialog loadingDialog;
    /**
     * Receives every worker-thread result and decides the next step.
     */
    private Handler handler;
    private Context context;
    private Intent intent;
    private Logger logger = Logger.getLogger();
    /**
     * Group name taken from the picker Intent or read from the EditText at save time; it is sent
     * as the group's name.
     */
    private String contactGroupName;
    /**
     * Group id kept as a string. Null or empty marks a new group, which hides the delete button
     * and makes updateCustomGroupDto use id 0. After a server save it is replaced by the id the
     * server returned.
     */
    private String contactGroupId;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.contact_edit);
        // injectView must run before init, because init writes into the name field, the grid and
        // the delete button.
        injectView();
        init();
        setListener();
    }

    @Override
    public void init() {
        contactBiz = new ContactImpl();
        loadingDialog = new LoadingDialog(this);
        loadingDialog.setContent("正在提交...");
        // The Handler is created here, on the main thread, so worker results are handled on the UI
        // thread, where showing toasts and dismissing dialogs is allowed.
        initHandler();
        context = this;
        intent = getIntent();
        contactUserDtos = new ArrayList<ContactUserDto>();
        // Editing an existing group: its numeric id is kept as a string for a later save or
        // delete.
        if (intent != null && intent.getSerializableExtra("userdefindGroupDto") != null) {
            groupDto = (ContactCustomGroupDto) intent.getSerializableExtra("userdefindGroupDto");
            contactGroupId = groupDto.id + "";
        }

        // Returning from ContactActivity with the picked members. The add marker is appended
        // before the adapter sees the list, and the name and id from the extras replace any id
        // taken from groupDto.
        if (intent != null && intent.getSerializableExtra("finalContactUserList") != null) {
            contactUserDtos = (List<ContactUserDto>) intent.getSerializableExtra("finalContactUserList");
            initPlus();
            contactGroupName = intent.getStringExtra("contactGroupName");
            contactGroupId = intent.getStringExtra("contactGroupId");
            editNameEditText.setText(contactGroupName);
            if (userImageGridAdapter == null) {
                userImageGridAdapter = new ContactUserImageGridAdapter(context, contactUserDtos);
                gridView.setAdapter(userImageGridAdapter);
            } else {
                resetGridView(contactUserDtos);
            }
        } else {
            // Otherwise the name and members come from groupDto, when one was passed.
            initData();
        }
        // 没有组id（新建的组）时不能删除
        if (contactGroupId == null || contactGroupId.equals("")) {
            deleteButton.setVisibility(View.GONE);
        }

    }

    @Override
    public void injectView() {
        editNameEditText = (EditText) findViewById(R.id.contact_edit_name_edittext);
        deleteImageView = (ImageView) findViewById(R.id.contact_edit_delete_imageview);
        deleteButton = (Button) findViewById(R.id.contact_edit_delete_btn);
        finishButton = (Button) findViewById(R.id.contact_edit_finish_btn);
        gridView = (GridView) findViewById(R.id.contact_edit_user_img_gridview);
        backLayout = (LinearLayout) findViewById(R.id.common_back_linearlayout);
    }

    @Override
    public void setListener() {
        deleteImageView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                editNameEditText.setText("");
            }
        });
        gridView.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view,
                                    int position, long id) {
                // The add marker is recognised by username "add_group_icon" together with id 0;
                // tapping an ordinary contact does nothing.
                ContactUserDto itemDto = contactUserDtos.get(position);
                if (itemDto != null && "add_group_icon".equals(itemDto.username) && itemDto.id == 0) {
                    Intent intent = new Intent(context, ContactActivity.class);
                    // Drops the marker that initPlus put at the end, so only real contacts go to
                    // the picker. The typed name and current id travel with the list, so init can
                    // read them back from contactGroupName and contactGroupId.
                    contactUserDtos.remove(contactUserDtos.size() - 1);
                    intent.putExtra("listType", 3);
                    intent.putExtra("contactUserDtos", (Serializable) contactUserDtos);
                    contactGroupName = editNameEditText.getText().toString();
                    intent.putExtra("contactGroupName", contactGroupName);
                    intent.putExtra("contactGroupId", contactGroupId);
                    // Clears the static ContactConstant.contactMap before ContactActivity starts;
                    // this page then finishes.
                    ContactConstant.contactMap.clear();
                    startActivity(intent);
                    finish();
                }
            }
        });
        // 完成按钮，保存到服务器
        finishButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ContactUserDefindEditActivity.this, "contact_userdefind_deit_finish_btn", "通讯录-编辑页完成按钮");
                contactGroupName = editNameEditText.getText().toString();
                // The name must be non-empty and at most 10 characters. For example, an
                // 11-character name is rejected with a toast and nothing is sent.
                if (StringUtils.isEmpty(contactGroupName)) {
                    ToastUtils.showMsgShort(context, "请编辑组名");
                } else if (StringUtils.isNotEmpty(contactGroupName) && contactGroupName.length() > 10) {
                    ToastUtils.showMsgShort(context, "组名长度不能超过十");
                } else {
                    threadInsertDefindContactToServer();
                }
            }
        });
        // 删除按钮，确认后删除该自定义组
        deleteButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                MobclickAgent.onEvent(ContactUserDefindEditActivity.this, "contact_userdefind_deit_delete_btn", "通讯录-编辑页删除按钮");
                showAlertDialog();
            }
        });

        backLayout.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        editNameEditText.addTextChangedListener(new TextWatcher() {
            private CharSequence temp;
            private int selectionStart;
            private int selectionEnd;

            @Override
            public void onTextChanged(CharSequence s, int start, int before,
                                      int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count,
                                          int after) {
                // Keeps the text reference so afterTextChanged can check its length.
                temp = s;

            }

            @Override
            public void afterTextChanged(Editable s) {
                selectionStart = editNameEditText.getSelectionStart();
                selectionEnd = editNameEditText.getSelectionEnd();
                Log.i("editNameEditText", "" + selectionStart);
                // Above 10 characters, the text from just before the cursor to the selection end
                // is removed. For example, with the cursor at 11, delete(10, 11) drops the last
                // typed character. The text is then written back, and the cursor position saved
                // beforehand is restored because setText moves it.
                if (temp.length() > 10) {
                    ToastUtils.showMsgShort(context, "组名长度不能超过十");
                    s.delete(selectionStart - 1, selectionEnd);
                    int tempSelection = selectionStart;
                    editNameEditText.setText(s);
                    editNameEditText.setSelection(tempSelection);
                }
            }
        });

    }


    private void initData() {
        if (groupDto != null) {
            editNameEditText.setText(groupDto.name);
            // The group's own list object is used directly, so the marker appended below also ends
            // up inside groupDto.contactUserList.
            contactUserDtos = groupDto.contactUserList;
            if (contactUserDtos != null) {
                for (ContactUserDto dto : contactUserDtos) {
                    dto.isCheck = true;
                }
            }
        }
        // The adapter is created only once; on later calls the list is handed over through
        // resetGridView.
        if (userImageGridAdapter == null) {
            userImageGridAdapter = new ContactUserImageGridAdapter(context, contactUserDtos);
            gridView.setAdapter(userImageGridAdapter);
        }
        // The marker is added after the adapter is created, so resetGridView passes the final list
        // to the adapter and redraws the grid.
        initPlus();
        resetGridView(contactUserDtos);
    }

    // 重置联系人列表适配器
    public void resetGridView(List<ContactUserDto> list) {
        // Does nothing until an adapter exists.
        if (userImageGridAdapter != null) {
            userImageGridAdapter.setList(list);
            userImageGridAdapter.notifyDataSetChanged();
        }
    }

    // 在集合加号对象
    public void initPlus() {
        // A group with no members gets an empty list, so the marker can still be shown alone.
        if (contactUserDtos == null) {
            contactUserDtos = new ArrayList<ContactUserDto>();
        }
        // The marker is a blank ContactUserDto. The click handler and getCustomGroupUserString
        // recognise it by this username together with id 0.
        ContactUserDto contactUserDto = new ContactUserDto();
        contactUserDto.username = "add_group_icon";
        contactUserDtos.add(contactUserDto);

    }

    // 子线程插入数据库
    public void threadInsertContactDataToDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                // arg1 20001 routes the result to the handler's final save case. what becomes 1000
                // on success, or the exception's status on failure.
                Message msg = new Message();
                msg.arg1 = 20001;
                try {
                    // The payload is rebuilt here, so it carries the contactGroupId that was just
                    // set from the server response.
                    updateCustomGroupDto = updateCustomGroupDto();
                    if (StringUtils.isNotEmpty(contactGroupId)) {
                        updateCustomGroupDto.id = Integer.parseInt(contactGroupId);
                    }
                    if (updateCustomGroupDto != null) {
                        // Stores the group locally only when a payload was built.
                        contactBiz.saveOrUpdateCustomContact(updateCustomGroupDto, context);
                    }
                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    logger.debug("e.getStatus()==" + e.getStatus());
                }
                handler.sendMessage(msg);
            }
        }).start();
    }

    // 子线程删除数据库自定义联系人数据
    public void threadDeleteContactDataToDB() {
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message msg = new Message();
                // arg1 20003 routes the result to the handler's final delete case. The group is
                // removed locally by its string id.
                msg.arg1 = 20003;
                try {
                    contactBiz.deleteCustomContactToDB(contactGroupId, context);
                    msg.what = 1000;
                } catch (CommonException e) {
                    msg.what = e.getStatus();
                    msg.obj = e;
                    logger.debug("e.getStatus()==" + e.getStatus());
                }
                handler.sendMessage(msg);
            }
        }).start();
    }


    // 子线程自定义联系人插入到服务器
    public void threadInsertDefindContactToServer() {
        // The dialog is shown on the main thread before the worker starts; the handler dismisses
        // it when the chain ends.
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 2000;
                try {
                    updateCustomGroupDto = updateCustomGroupDto();
                    // The id returned by the server replaces contactGroupId, so the following
                    // database step stores the group under that id.
                    contactGroupId = contactBiz.insertContactDataToServer(updateCustomGroupDto) + "";
                    message.what = 1000;
                } catch (CommonException e) {
                    e.printStackTrace();
                    message.what = e.getStatus();
                    message.obj = e;
                    logger.debug("e.getStatus()==" + e.getStatus());
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    // 子线程从服务器删除自定义组
    public void threadDeleteDefindContactToServer() {
        loadingDialog.show();
        new Thread(new Runnable() {
            @Override
            public void run() {
                Message message = new Message();
                message.arg1 = 2001;
                try {
                    // The server delete runs first. The local delete runs only after the handler
                    // sees success for arg1 2001.
                    contactBiz.deleteContactDataToServer(contactGroupId);
                    message.what = 1000;
                } catch (CommonException e) {
                    e.printStackTrace();
                    message.what = e.getStatus();
                    message.obj = e;
                    logger.debug("e.getStatus()==" + e.getStatus());
                }
                handler.sendMessage(message);
            }
        }).start();
    }

    // 拼接自定义组联系人id，以逗号分隔（跳过加号对象）
    private String getCustomGroupUserString(List<ContactUserDto> contactUserDtos) {
        String groupStr = "";
        // A null list gives an empty string, which updateCustomGroupDto treats as having no
        // members.
        if (contactUserDtos == null) {
            return groupStr;
        }
        for (int i = 0; i < contactUserDtos.size(); i++) {
            if (contactUserDtos.get(i).id == 0 && contactUserDtos.get(i).username.equals("add_group_icon")) {
                continue;
            } else {
                // The last real contact is expected at index size-2, just before the trailing
                // marker, so it gets no comma. For example, with ids 5 and 7 followed by the
                // marker: i=0 gives "5,", i=1 (which is size-2) gives "5,7", and i=2 is the marker
                // and is skipped.
                if (i != contactUserDtos.size() - 2) {
                    groupStr = groupStr + contactUserDtos.get(i).id + ",";
                } else {
                    groupStr = groupStr + contactUserDtos.get(i).id;
                }
            }

        }
        return groupStr;
    }

    /**
     * Builds the save payload from contactGroupId (0 when empty), the comma-joined member ids and
     * contactGroupName. It returns null only when both the member string and the name are empty.
     */
    private ContactCustomGroupDto updateCustomGroupDto() {
        ContactCustomGroupDto contactCustomGroupDto = new ContactCustomGroupDto();
        int id = 0;
        if (StringUtils.isNotEmpty(contactGroupId)) {
            id = Integer.parseInt(contactGroupId);
        }
        String groupUsersStr = getCustomGroupUserString(contactUserDtos);
        if (StringUtils.isEmpty(groupUsersStr) && StringUtils.isEmpty(contactGroupName)) {
            contactCustomGroupDto = null;
        } else {
            contactCustomGroupDto.groupUserString = groupUsersStr;
            contactCustomGroupDto.id = id;
            contactCustomGroupDto.name = contactGroupName;
        }
        return contactCustomGroupDto;
    }


    // 初始化Handler
    private void initHandler() {
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                // arg1 names the step that finished, and what equal to 1000 marks success.
                switch (msg.arg1) {
                    // 自定义联系人插入服务器成功后再插入数据库
                    case 2000:
                        if (msg.what == 1000) {
                            // The server save succeeded, so the local save starts; the loading
                            // dialog stays up until case 20001.
                            threadInsertContactDataToDB();
                        } else {
                            ToastUtils.showMsgLong(context, "保存自定义组失败，请稍候再试");
                            // The server save failed, so the page closes without running the local
                            // step.
                            finish();
                        }
                        break;
                    case 2001:
                        if (msg.what == 1000) {
                            threadDeleteContactDataToDB();
                        } else {
                            // The server delete failed: the dialog is dismissed, a toast is shown
                            // and the page stays open.
                            loadingDialog.dismiss();
                            ToastUtils.showMsgLong(context, "删除自定义组失败，请稍候再试");
                        }
                        break;
                    case 20001:
                        loadingDialog.dismiss();
                        if (msg.what == 1000) {
                            ToastUtils.showMsgLong(context, "保存自定义组成功");
                        } else {
                            ToastUtils.showMsgLong(context, "保存自定义失败，请稍候再试");
                        }
                        // The refresh broadcast is sent whether the local save succeeded or
                        // failed, and then the page closes.
                        sendBroadcast(new Intent("cn.mellerex.waiqin.android.refresh.userdefind.tobroadcast"));
                        finish();
                        break;
                    case 20003:
                        loadingDialog.dismiss();
                        if (msg.what == 1000) {
                            ToastUtils.showMsgLong(context, "删除自定义组成功");
                        } else {
                            ToastUtils.showMsgLong(context, "删除自定义组失败，请稍候再试");
                        }
                        // As with saving, the refresh broadcast goes out on both outcomes of the
                        // local delete before the page closes.
                        sendBroadcast(new Intent("cn.mellerex.waiqin.android.refresh.userdefind.tobroadcast"));
                        finish();
                        break;
                    // 公共异常信息转换
                    default:
                        // Any other arg1 is handed, with the whole message, to
                        // CommonUtils.dealCommonException.
                        CommonUtils.dealCommonException(ContactUserDefindEditActivity.this, msg, true);
                        break;
                }
            }
        };
    }

    // 提示信息窗口
    public void showAlertDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("仅删除该群组标签并不删除该联系人");
        // The button labelled cancel is the positive one and delete is the negative one. Only
        // delete starts the server-then-database removal.
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                    }
                });
        builder.setNegativeButton("删除",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        threadDeleteDefindContactToServer();
                        dialog.dismiss();
                    }
                });
        builder.create().show();

    }

    /**
     * Asks whether to save before leaving. Cancel closes the page. Save re-reads the name and,
     * when it is non-empty, runs the same server-then-database save as the finish button.
     */
    public void showFinishAlertDialog() {
        CustomDialog.Builder builder = new CustomDialog.Builder(this);
        builder.setMessage("是否保存当前设置");
        builder.setPositiveButton("取消",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        finish();
                    }
                });
        builder.setNegativeButton("保存",
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        dialog.dismiss();
                        contactGroupName = editNameEditText.getText().toString();
                        if (StringUtils.isEmpty(contactGroupName)) {
                            ToastUtils.showMsgShort(context, "请编辑组名");
                        } else {
                            threadInsertDefindContactToServer();
                        }
                    }
                });
        builder.create().show();

    }

    @Override
    protected void onPause() {
        // Analytics page tracking keyed by the class name, paired with onResume.
        UmengAnalyticsUtils.onPauseActivityAnalytics(this, this.getClass().getName());
        super.onPause();
    }

    @Override
    protected void onResume() {
        UmengAnalyticsUtils.onResumeActivityAnalytics(this, this.getClass().getName());
        super.onResume();
    }
}
