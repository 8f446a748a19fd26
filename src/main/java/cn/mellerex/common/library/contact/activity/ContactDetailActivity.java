/*
 * Turns a contact, given either as a ContactUserDto extra or as a user id, into the Contact object
 * the inherited detail screen reads. It then lets that screen build itself. When only an id is
 * given, the contact is looked up through ContactImpl, and a lookup error is printed and treated
 * as not found. With no contact, an empty Contact is still passed so the parent's onCreate runs;
 * after that a toast is shown and the screen finishes.
 */
package cn.mellerex.common.library.contact.activity;

import android.content.Intent;
import android.os.Bundle;

import cn.mellerex.common.library.contact.biz.impl.ContactImpl;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.ToastUtils;
import cn.mellerex.waiqin.android.workassistcommon.dto.Contact;

/**
 * 通讯录联系人详情，沿用旧版详情界面（姓名、电话、邮箱、部门，拨号、短信）。
 * 接收"contactUserDto"（ContactUserDto）或"contactUserID"（用户id，从本地通讯录查找），可带"groupName"
 */
public class ContactDetailActivity extends cn.mellerex.libcontact.ContactDetailActivity {

    @Override
    public void onCreate(Bundle savedInstanceState) {
        Intent intent = getIntent();
        ContactUserDto contactUserDto = (ContactUserDto) intent.getSerializableExtra("contactUserDto");
        String contactUserID = intent.getStringExtra("contactUserID");
        // The lookup runs only when no DTO was passed and the id is non-empty.
        if (contactUserDto == null && contactUserID != null && contactUserID.length() > 0) {
            try {
                contactUserDto = new ContactImpl().findContactUser(contactUserID, this);
            } catch (CommonException e) {
                e.printStackTrace();
            }
        }

        // 旧版详情界面读取"person"
        Contact contact = new Contact();
        if (contactUserDto != null) {
            // The int id fills both the numeric id and its string form.
            contact.id = (long) contactUserDto.id;
            contact.userID = String.valueOf(contactUserDto.id);
            contact.userName = contactUserDto.userRealName;
            contact.mobileTel = contactUserDto.mobile;
            contact.email = contactUserDto.email;
            contact.pinyin = contactUserDto.pinyinFullName;
            contact.groupID = contactUserDto.orgGroupId;
            contact.groupName = contactUserDto.orgGroupName;
            // The caller's groupName is used only when the DTO's group name is null or empty.
            if (contact.groupName == null || contact.groupName.length() == 0) {
                contact.groupName = intent.getStringExtra("groupName");
            }
        }
        // Written into the intent before super.onCreate, so the inherited screen finds it while
        // building.
        intent.putExtra("person", contact);

        super.onCreate(savedInstanceState);

        if (contactUserDto == null) {
            ToastUtils.showMsgShort(this, "信息获取失败，请稍候再试");
            finish();
        }
    }
}
