package cn.mellerex.common.library.contact.biz;

import android.content.Context;

import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.db.entity.AutoCompleteItem;
import cn.mellerex.common.library.exception.CommonException;

import java.util.List;

/**
 * Contact data operations: server fetch and sync, local database caching of groups, users and
 * frequent contacts, and lookups; every method may throw CommonException.
 */
public interface IContactBiz {
    /***
     * 获取通讯录信息
     *
     * @throws CommonException
     */
    ContactDto getContact() throws CommonException;

    /**
     * 保存联系人群组到本地数据库
     *
     * @param groupDtos
     * @param context
     * @return
     */
    boolean insertContactGroup(List<ContactGroupDto> groupDtos, Context context)
            throws CommonException;

    /**
     * 保存已选择的常用联系人群组
     *
     * @param ngroupDtos
     * @param context
     * @return
     */
    boolean insertContactCustomGroup(List<ContactCustomGroupDto> ngroupDtos,
                                     Context context) throws CommonException;

    /**
     * 保存联系人到本地数据库
     *
     * @param items
     * @param context
     * @return
     */
    boolean insertContactUser(List<ContactUserDto> items, Context context)
            throws CommonException;

    /**
     * 查找下级联系人群组
     *
     * @param groupId
     * @return
     */
    List<String> findChildContactGroup(Context context, final String groupId)
            throws CommonException;

    /**
     * Looks up a single contact by user id.
     */
    ContactUserDto findContactUser(final String userId, Context context)
            throws CommonException;

    /**
     * 查找群联系人信息 //根据groupdId获取对象并返回
     *
     * @param dataID
     * @param context
     * @return
     */
    ContactGroupDto findGroupContactUserByGroupId(final String dataID,
                                                  Context context) throws CommonException;

    /**
     * 根据联系人电话和上下文查找联系人信息
     *
     * @param mobile
     * @param context
     * @return
     */
    ContactUserDto findContactUserByPhone(final String mobile,
                                          Context context) throws CommonException;

    /**
     * 查找联系单位中常用联系人
     */
    List<ContactCustomGroupDto> getContactCustomGroupDtos(Context context)
            throws CommonException;

    /**
     * 查找当前组织的下级联系人
     *
     * @param context
     * @param groupId
     * @return
     */
    List<ContactUserDto> findContactUserByGroupId(Context context,
                                                  String groupId) throws CommonException;

    /**
     * 保存发送的联系人
     *
     * @param ngdto 实体联系人组对象
     * @return
     */
    int insertContactDataToServer(ContactCustomGroupDto ngdto)
            throws CommonException;


    /**
     * 删除发送的联系人
     *
     * @param ID 联系人ID
     */

    void deleteContactDataToServer(String ID) throws CommonException;

    /**
     * Paged group query filtered by searchString; pageIndex and pageSize set which slice is
     * returned.
     */
    List<ContactGroupDto> getContactGroupDtos(Context context, int pageIndex,
                                              int pageSize, String searchString) throws CommonException;

    /**
     * Contacts of the given group, filtered by searchString.
     */
    List<ContactUserDto> getContactUserDtos(Context context, String groupId,
                                            String searchString) throws CommonException;

    /**
     * 根据常用联系人Id删除缓存中该常用联系人的缓存数据
     *
     * @param customId 常用联系人Id
     * @param context
     * @return
     * @throws CommonException
     */
    boolean deleteCustomContactToDB(String customId, Context context) throws CommonException;

    /**
     * 保存或更新常用联系人组
     *
     * @param groupDto
     * @param context
     * @throws CommonException
     */
    boolean saveOrUpdateCustomContact(ContactCustomGroupDto groupDto,
                                      Context context) throws CommonException;

    /**
     * 获取AutoCompleteItem集合
     *
     * @param context
     * @param type
     * @return
     */
    List<AutoCompleteItem> getAutoCompleteItemList(Context context, int type)
            throws CommonException;

    /**
     * Stores the given contacts as entries for autocomplete, the same items that
     * getAutoCompleteItemList reads back.
     */
    boolean insertContactUserToAutoComplete(List<ContactUserDto> items,
                                            Context context) throws CommonException;
}
