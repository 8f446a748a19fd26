/*
 * Keeps an on-device copy of a contact directory in step with a server and reads it back in
 * display order. Network methods send requests through OKHttpUtils, each with an action-type
 * header and the session id held in URLs; the ContactDto returned by getContact carries the same
 * DTO types that the insert methods take. Each insert method except the autocomplete one clears
 * its table before writing. Read methods copy entities back into DTOs and, for user lists, put
 * department managers first, then names starting with a Latin letter, then all others. DAO fields
 * are rebuilt from the passed Context on every call, and the recursive child-group search collects
 * ids in a static list that findContactUserByGroupId clears before each search.
 */
package cn.mellerex.common.library.contact.biz.impl;

import android.content.Context;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.contact.biz.IContactBiz;
import cn.mellerex.common.library.contact.dto.ContactCustomGroupDto;
import cn.mellerex.common.library.contact.dto.ContactDto;
import cn.mellerex.common.library.contact.dto.ContactGroupDto;
import cn.mellerex.common.library.contact.dto.ContactUserDto;
import cn.mellerex.common.library.db.dao.AutoCompleteDao;
import cn.mellerex.common.library.db.dao.ContactCustomDao;
import cn.mellerex.common.library.db.dao.ContactGroupDao;
import cn.mellerex.common.library.db.dao.ContactUserDao;
import cn.mellerex.common.library.db.entity.AutoCompleteItem;
import cn.mellerex.common.library.db.entity.ContactCustomGroup;
import cn.mellerex.common.library.db.entity.ContactGroup;
import cn.mellerex.common.library.db.entity.ContactUser;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.CommonUtils;
import cn.mellerex.common.library.utils.JsonUtils;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;

import java.text.Collator;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.regex.Matcher;
import java.util.regex.Pattern;

/**
 * the implemented class of contact interface
 *
 */
public class ContactImpl implements IContactBiz {
    /**
     * Each DAO field is replaced by a new instance built from the Context of whichever method
     * runs, so it only holds the DAO of the latest call; no method here relies on a DAO created by
     * an earlier call.
     */
    private ContactUserDao contactUserDao;
    private ContactGroupDao contactGroupDao;
    private ContactCustomDao contactCustomDao;
    private AutoCompleteDao autoCompleteDao;

    public static List<String> parentContactGroupDtos = new ArrayList<>();
    /**
     * Shared by every instance. findChildContactGroup appends descendant group ids here and
     * returns this same list object, so the list keeps growing across calls until something clears
     * it, as findContactUserByGroupId does first.
     */
    public static List<String> childContactGroupDtos = new ArrayList<>();

    /**
     * get the contact data (contact group, contact dto and user defined group) from server
     */
    @Override
    public ContactDto getContact() throws CommonException {
        // The action-type value picks the server operation, and whatever session id is stored in
        // the static URLs.jsessionId at call time is sent. A null URL is passed here, while the
        // insert and delete requests use URLs.COMMON_HTTP_URL.
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2010100");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            ContactDto contact = (ContactDto) OKHttpUtils.okHttpRequestGetObject(headerMap, null, ContactDto.class);
            return contact;
        } catch (CommonException e) {
            // The failure is logged and the same exception object is rethrown to the caller
            // unchanged.
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * insert client user defined data to server
     */
    @Override
    public int insertContactDataToServer(ContactCustomGroupDto customGroup) throws CommonException {
        // Starts empty so that a serialization failure, which is only logged, reaches the
        // emptiness check and is reported as a parameter error before any request is made.
        String contactGroup = "";
        try {
            contactGroup = JsonUtils.getJsonFromObject(customGroup);
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (StringUtils.isEmpty(contactGroup)) {
            throw CommonException.parameter();
        }
        // The whole group travels as one JSON string under the contactGroup key.
        Map<String, Object> nameValuePair = new HashMap<>();
        nameValuePair.put("contactGroup", contactGroup);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2010200");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            Map<String, Object> list = OKHttpUtils.okHttpRequestGetMap(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
            // The id is read through its string form and parsed as a Double, so a value that came
            // back as a decimal, such as 42.0, becomes 42 after longValue(). A missing
            // contactGroupId key makes toString throw a NullPointerException, which the
            // CommonException catch below does not catch.
            Long contactGroupId = new Double(list.get("contactGroupId").toString()).longValue();
            // Narrowing to int keeps the low 32 bits, so ids up to Integer.MAX_VALUE come back
            // unchanged and larger ones wrap.
            int serverContactGroupId = contactGroupId.intValue();
            return serverContactGroupId;
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }
    }

    /**
     * delete client user defined data
     */
    @Override
    public void deleteContactDataToServer(String customGroupId) throws CommonException {
        // A null or empty id is refused before any header or request is built.
        if (StringUtils.isEmpty(customGroupId)) {
            throw CommonException.parameter();
        }
        Map<String, String> nameValuePair = new HashMap<>();
        nameValuePair.put("contactGroupId", customGroupId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-action-type", "2010300");
        headerMap.put("x-session-id", URLs.jsessionId);
        try {
            OKHttpUtils.okHttpRequestGetNull(headerMap, URLs.COMMON_HTTP_URL, nameValuePair);
        } catch (CommonException e) {
            e.printStackTrace();
            // Unlike getContact, the original exception is not passed on: callers see
            // CommonException.server() for any request failure here.
            throw CommonException.server();
        }
    }

    /**
     * insert ContactUserDto to sqlite database
     */
    @Override
    public boolean insertContactUser(List<ContactUserDto> contactUserDtos, Context context) throws CommonException {
        boolean flag = false;
        // A null or empty list leaves the table untouched and returns false; only a non-empty list
        // replaces the stored users.
        if (contactUserDtos != null && contactUserDtos.size() > 0) {
            contactUserDao = new ContactUserDao(context);
            try {
                // Old rows are wiped only when some exist, and then every DTO is inserted, so
                // users from an earlier sync are not kept alongside the new ones.
                List<ContactUser> contactUsers = contactUserDao.findAll();
                if (contactUsers != null && contactUsers.size() > 0) {
                    //Delet all old data
                    contactUserDao.deleteContactUserAll();
                }

                for (ContactUserDto contactUserDto : contactUserDtos) {
                    ContactUser entity = new ContactUser();
                    entity.setId(contactUserDto.id);
                    entity.setImsi(contactUserDto.imsi);
                    entity.setMobile(contactUserDto.mobile);
                    // Null group fields get fixed defaults: an empty name, and "-1" as the group
                    // id, so such users are found by a department query for "-1".
                    if (contactUserDto.orgGroupName == null) {
                        entity.setOrgGroupName("");
                    } else {
                        entity.setOrgGroupName(contactUserDto.orgGroupName);
                    }
                    if (contactUserDto.orgGroupId == null) {
                        entity.setOrgGroupId("-1");
                    } else {
                        entity.setOrgGroupId(contactUserDto.orgGroupId);
                    }
                    //judge the beginning letter is letter or symbol
                    if (contactUserDto.pinyinFullName == null || contactUserDto.pinyinFullName.equals("")) {
                        entity.setPinyinFullName("#");
                    } else {
                        // Only the first character is tested. For example, "zhangsan" starts with
                        // z and is stored as is, while a name starting with a digit or a Chinese
                        // character is stored as just "#", as are null or empty names. Every row
                        // written here therefore has a non-empty pinyinFullName. The readers take
                        // its first character again to choose a bucket, and "#" rows fall into the
                        // non-letter bucket.
                        String catalog = contactUserDto.pinyinFullName.substring(0, 1);
                        String regex = "^[A-Za-z]+$";
                        Pattern patt = Pattern.compile(regex);
                        Matcher matcher = patt.matcher(catalog);
                        //judge the beginning character is a letter, if it is not, let it be "#"
                        boolean isMatch = matcher.matches();
                        if (isMatch) {
                            entity.setPinyinFullName(contactUserDto.pinyinFullName);
                        } else {
                            entity.setPinyinFullName("#");
                        }
                    }
                    // Each row gets the local time of its own insertion as a yyyy-MM-dd HH:mm:ss
                    // string in the default time zone; a new formatter is made for every row.
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sf.format(new Date());
                    entity.setUpdateTime(date);
                    entity.setUsername(contactUserDto.username);
                    entity.setUserRealName(contactUserDto.userRealName);
                    entity.setDepartmentManager(contactUserDto.departmentManager);
                    entity.setHeadManager(contactUserDto.headManager);
                    contactUserDao.insert(entity);
                }
                // Set only after every insert succeeds. Any exception from the DAO, including one
                // raised during the wipe, is reported as database error 4001.
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                throw CommonException.database(4001);
            }
        }
        return flag;
    }

    /**
     * insert ContactGroupDto to the sqlite database
     */
    @Override
    public boolean insertContactGroup(List<ContactGroupDto> contactGroupDtos, Context context) throws CommonException {
        boolean flag = false;
        // Same replace-all pattern as insertContactUser: null or empty input returns false without
        // touching the table, otherwise the old groups are wiped and each DTO is inserted.
        if (contactGroupDtos != null && contactGroupDtos.size() > 0) {
            contactGroupDao = new ContactGroupDao(context);
            try {
                List<ContactGroup> contactGroups = contactGroupDao.findAll();
                if (contactGroups != null && contactGroups.size() > 0) {
                    //Delet all old data
                    contactGroupDao.deleteContactGroupAll();
                }

                for (ContactGroupDto contactGroupDto : contactGroupDtos) {
                    ContactGroup entity = new ContactGroup();
                    entity.setId(contactGroupDto.id);
                    entity.setGroupUserCount(contactGroupDto.userCount);
                    entity.setDescription(contactGroupDto.description);
                    // Copied as received; findChildContactGroup recurses into a group only when
                    // this value is 1.
                    entity.haveChildren = contactGroupDto.haveChildren;
                    entity.setName(contactGroupDto.name);
                    entity.setParentId(contactGroupDto.parentId);

                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sf.format(new Date());
                    entity.setUpdateTime(date);
                    contactGroupDao.insert(entity);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                throw CommonException.database(4001);
            }
        }
        return flag;

    }

    /**
     * insert user defined data into sqlite database
     */
    @Override
    public boolean insertContactCustomGroup(List<ContactCustomGroupDto> contactCustomGroupDtos,
                                            Context context) throws CommonException {
        boolean flag = false;
        // User-defined groups are replaced wholesale the same way. groupUserString is stored as
        // given, and getContactCustomGroupDtos later splits it on commas to find the members.
        if (contactCustomGroupDtos != null && contactCustomGroupDtos.size() > 0) {
            contactCustomDao = new ContactCustomDao(context);
            try {
                List<ContactCustomGroup> contactCustomGroups = contactCustomDao.findAll();
                if (contactCustomGroups != null && contactCustomGroups.size() > 0) {
                    //Delet all old data
                    contactCustomDao.deleteContactCustomAll();
                }

                for (ContactCustomGroupDto contactCustomGroupDto : contactCustomGroupDtos) {
                    ContactCustomGroup entity = new ContactCustomGroup();
                    entity.setId(contactCustomGroupDto.id);
                    entity.setGroupUserString(contactCustomGroupDto.groupUserString);
                    entity.setName(contactCustomGroupDto.name);
                    //设置当前时间
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sf.format(new Date());
                    entity.setUpdateTime(date);
                    contactCustomDao.insert(entity);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                throw CommonException.database(4001);
            }
        }

        return flag;
    }

    /**
     * Adds one autocomplete entry per user, with the real name as label and the mobile number as
     * value, tagged with type 1000 so that getAutoCompleteItemList(context, 1000) returns them.
     * Unlike the other insert methods it does not clear existing rows first. Null or empty input
     * returns false with no DAO created.
     */
    @Override
    public boolean insertContactUserToAutoComplete(List<ContactUserDto> contactUserDtos,
                                                   Context context) throws CommonException {
        boolean flag = false;
        if (contactUserDtos != null && contactUserDtos.size() > 0) {
            autoCompleteDao = new AutoCompleteDao(context);
            try {
                for (ContactUserDto contactUserDto : contactUserDtos) {
                    AutoCompleteItem entity = new AutoCompleteItem();
                    entity.setId(contactUserDto.id);
                    //设置当前时间
                    SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
                    String date = sf.format(new Date());
                    entity.setUpdateTime(date);
                    entity.setName(contactUserDto.userRealName);
                    entity.setValue(contactUserDto.mobile);
                    entity.setType(1000);
                    autoCompleteDao.insert(entity);
                }
                flag = true;
            } catch (Exception e) {
                e.printStackTrace();
                throw CommonException.database(4001);
            }
        }

        return flag;
    }

    /**
     * get contactCustomDtos from user defined data (sqlite database)
     */
    @Override
    public List<ContactCustomGroupDto> getContactCustomGroupDtos(Context context) throws CommonException {

        contactCustomDao = new ContactCustomDao(context);
        List<ContactCustomGroupDto> contactCustomGroupDtos = new ArrayList<>();

        try {
            // Any failure while loading groups or looking up their members ends as database error
            // 4001; an empty table gives an empty list.
            List<ContactCustomGroup> contactCustomGroups = contactCustomDao.findAll();
            if (contactCustomGroups != null && contactCustomGroups.size() > 0) {
                for (ContactCustomGroup contactCustomGroup : contactCustomGroups) {
                    ContactCustomGroupDto contactCustomGroupDto = new ContactCustomGroupDto();
                    // Find ContactUserDto according to the user defined data (groupUserString)
                    if (StringUtils.isNotEmpty(contactCustomGroup.getGroupUserString())) {
                        contactCustomGroupDto.groupUserString = contactCustomGroup.getGroupUserString();
                        // Each comma-separated token is looked up as a user id. For example,
                        // "3,7,9" makes three queries, and their results are appended in token
                        // order before sorting. A token that matches no stored user adds nothing.
                        String[] groupStrings = contactCustomGroup.getGroupUserString().split(",");
                        //Set parameter, find user-Defined members
                        contactCustomGroupDto.contactUserList = new ArrayList<ContactUserDto>();
                        for (int i = 0; i < groupStrings.length; i++) {
                            // Find ContactUserDto . find by Id and type is userdefined
                            List<ContactUserDto> contactUserDtos = getContactUserDtos(context, groupStrings[i], "contact_find_userdefind_users");
                            if (contactUserDtos != null && contactUserDtos.size() > 0) {
                                contactCustomGroupDto.contactUserList.addAll(contactUserDtos);
                            }
                        }
                    }
                    // The id, name and updateTime are copied for every group, whether or not it
                    // has members.
                    contactCustomGroupDto.id = contactCustomGroup.getId();
                    contactCustomGroupDto.name = contactCustomGroup.getName();
                    contactCustomGroupDto.updateTime = contactCustomGroup.getUpdateTime();
                    //Sort group members by pinyin name
                    CommonUtils.sortList(contactCustomGroupDto.contactUserList, "pinyinFullName", false);

                    contactCustomGroupDtos.add(contactCustomGroupDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw CommonException.database(4001);
        }
        return contactCustomGroupDtos;
    }

    /**
     * The flag chooses the query. The parent flag loads the row whose id equals parentId, which is
     * the parent group itself; the children flag loads rows whose parentId equals id; an empty
     * flag loads all groups. Any other flag leaves contactGroups null, so the result is an empty
     * list. The first two queries order by id.
     */
    @Override
    public List<ContactGroupDto> getContactGroupDtos(Context context, int parentId, int id, String flag)
            throws CommonException {
        contactGroupDao = new ContactGroupDao(context);
        List<ContactGroupDto> contactGroupDtos = new ArrayList<>();

        try {
            List<ContactGroup> contactGroups = null;
            if ("contact_find_parents_users_us_by_childern_id".equals(flag)) {
                //查找父集联系人组
                contactGroups = contactGroupDao.findAllByWhere("id", parentId + "", "id");
            } else if ("contact_find_children_users_by_parents_id".equals(flag)) {
                //查找子集联系人组
                contactGroups = contactGroupDao.findAllByWhere("parentId", id + "", "id");
            } else if (StringUtils.isEmpty(flag)) {
                contactGroups = contactGroupDao.findAll();
            }

            if (contactGroups != null && contactGroups.size() > 0) {
                for (ContactGroup contactGroup : contactGroups) {
                    ContactGroupDto contactGroupDto = new ContactGroupDto();
                    contactGroupDto.description = contactGroup.getDescription();
                    contactGroupDto.userCount = contactGroup.getGroupUserCount();
                    contactGroupDto.id = contactGroup.getId();
                    contactGroupDto.name = contactGroup.getName();
                    contactGroupDto.parentId = contactGroup.getParentId();
                    contactGroupDto.haveChildren = contactGroup.getHaveChildren();

                    contactGroupDtos.add(contactGroupDto);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw CommonException.database(4001);
        }

        return contactGroupDtos;
    }


    /**
     * Users are loaded by type, ordered in the query by upper-cased pinyinFullName. The
     * user-defined type matches one user id, the department type matches orgGroupId, and any other
     * non-null type loads everyone. A null type throws inside the try and surfaces as database
     * error 4001.
     */
    @Override
    public List<ContactUserDto> getContactUserDtos(Context context, String id, String type) throws CommonException {
        contactUserDao = new ContactUserDao(context);
        List<ContactUserDto> contactuserDtoList = new ArrayList<>();
        List<ContactUserDto> contactuserDtoDep = new ArrayList<>();
        List<ContactUserDto> contactUserDtoOther = new ArrayList<>();
        List<ContactUser> contactUsers = null;

        try {
            if (type.equals("contact_find_userdefind_users")) {
                //Find ContactUserDto according to id and type, type is userdefined, id is value of groupUserString
                contactUsers = contactUserDao.findAllByWhere("id", id, "upper(pinyinFullName)");
            } else if (type.equals("contact_find_department_users")) {
                //Find ContactUserDto according to id and type, type is expanterGroups, id is value of orgGroupId
                contactUsers = contactUserDao.findAllByWhere("orgGroupId", id, "upper(pinyinFullName)");
            } else {
                //Find all contactusers
                contactUsers = contactUserDao.findAll("upper(pinyinFullName)");
            }


            // With no matching rows the three buckets stay empty and the result is an empty list.
            if (contactUsers != null && contactUsers.size() > 0) {
                for (ContactUser contactUser : contactUsers) {
                    ContactUserDto contactUserDto = new ContactUserDto();
                    contactUserDto.id = contactUser.getId();
                    contactUserDto.imsi = contactUser.getImsi();
                    contactUserDto.mobile = contactUser.getMobile();
                    contactUserDto.orgGroupId = contactUser.getOrgGroupId();
                    contactUserDto.orgGroupName = contactUser.getOrgGroupName();
                    contactUserDto.pinyinFullName = contactUser.getPinyinFullName();
                    contactUserDto.username = contactUser.getUsername();
                    contactUserDto.userRealName = contactUser.getUserRealName();
                    contactUserDto.departmentManager = contactUser.getDepartmentManager();
                    contactUserDto.headManager = contactUser.getHeadManager();
                    //首先将主任/科室+全部科室成员放在最前面，然后放26个英文字头，然后是首字是其他文字的。另外，其他字头不按从小到大进行排列
                    if (!type.equals("") && contactUserDto.departmentManager.equals("true")) { //true is department manager
                        contactuserDtoDep.add(contactUserDto);
                    } else {
                        // The same single-letter test as in insertContactUser, so rows stored
                        // there as "#" land in the non-letter bucket.
                        String catalog = contactUserDto.pinyinFullName.substring(0, 1);
                        String regex = "^[A-Za-z]+$";
                        Pattern patt = Pattern.compile(regex);
                        Matcher matcher = patt.matcher(catalog);
                        //judge the beginning character is a letter
                        boolean isMatch = matcher.matches();
                        //首字是字母的放contactuserDtoList，其它的放contactUserDtoOther，主任/科室+全部科室成员放contactuserDtoDep
                        if (isMatch) {
                            contactuserDtoList.add(contactUserDto);
                        } else {
                            contactUserDtoOther.add(contactUserDto);
                        }
                    }
                }
                // The final order is managers, then users whose name starts with a letter, then
                // the rest, and each bucket keeps the query order. For example, query order ["#",
                // "ai", "bo" as manager] comes out as "bo", "ai", "#".
                contactuserDtoList.addAll(0, contactuserDtoDep);
                contactuserDtoList.addAll(contactUserDtoOther);
            }
        } catch (Exception e) {
            e.printStackTrace();
            throw CommonException.database(4001);
        }
        return contactuserDtoList;
    }

    @Override
    public List<AutoCompleteItem> getAutoCompleteItemList(Context context, int type) throws CommonException {
        autoCompleteDao = new AutoCompleteDao(context);
        List<AutoCompleteItem> autoCompleteItems;
        try {
            //Search by type, ordered by updateTime
            autoCompleteItems = autoCompleteDao.findAllByWhere("type", type + "", "updateTime");
        } catch (Exception e) {
            e.printStackTrace();
            throw CommonException.database(4004);
        }
        return autoCompleteItems;
    }


    @Override
    public boolean saveOrUpdateCustomContact(ContactCustomGroupDto contactCustomGroupDto, Context context) throws CommonException {
        contactCustomDao = new ContactCustomDao(context);
        ContactCustomGroup cGroup;
        try {
            // The new row is built first with a fresh updateTime, so a replaced group carries the
            // time of this save.
            ContactCustomGroup contactCustomGroup = new ContactCustomGroup();
            contactCustomGroup.groupUserString = contactCustomGroupDto.groupUserString;
            contactCustomGroup.id = contactCustomGroupDto.id;
            contactCustomGroup.name = contactCustomGroupDto.name;
            //set current time
            SimpleDateFormat sf = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
            String date = sf.format(new Date());
            contactCustomGroup.updateTime = date;

            // A failed lookup is turned into error 4004 before anything is deleted or inserted.
            try {
                //find ContactCustomGroup by contactCustomGroup Id
                cGroup = contactCustomDao.load(contactCustomGroupDto.id + "");
            } catch (Exception e) {
                e.printStackTrace();
                CommonException commonException = CommonException.database(4004);
                throw commonException;
            }

            // An existing row with the same id is deleted and the new one inserted, so saving acts
            // as a replace by id; with no existing row it is a plain insert. Failures leave only
            // by exception, so any normal return is true.
            if (cGroup != null) {
                //delet old data, save current data to database
                contactCustomDao.detele(cGroup);
                contactCustomDao.insert(contactCustomGroup);
            } else {
                contactCustomDao.insert(contactCustomGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonException commonException = CommonException.database(4001);
            throw commonException;
        }
        return true;
    }

    @Override
    public boolean deleteCustomContactToDB(String contactCustomid, Context context) throws CommonException {
        contactCustomDao = new ContactCustomDao(context);
        ContactCustomGroup cGroup = null;
        try {
            // A failed load is only logged and leaves cGroup null. An unknown id and a lookup
            // error therefore both end with nothing deleted and true returned; only a failing
            // delete raises error 4002.
            try {
                //find ContactCustomGroup by contactCustomid
                cGroup = contactCustomDao.load(contactCustomid);
            } catch (Exception e) {
                e.printStackTrace();
            }

            if (cGroup != null) {
                contactCustomDao.detele(cGroup);
            }
        } catch (Exception e) {
            e.printStackTrace();

            CommonException commonException = CommonException.database(4002);
            throw commonException;

        }
        return true;
    }

    // find group by groupId
    @Override
    public ContactGroupDto findGroupContactUserByGroupId(String id, Context context) throws CommonException {
        contactGroupDao = new ContactGroupDao(context);
        ContactGroupDto contactGroupDto = null;
        ContactGroup contactGroup = new ContactGroup();
        try {
            //find ContactGroup by id
            contactGroup = contactGroupDao.load(id);
            // The ContactGroup created above is overwritten by load. A null result means no group
            // has this id, and the method returns null rather than throwing; a failed lookup
            // becomes error 4004.
            if (contactGroup != null) {
                contactGroupDto = new ContactGroupDto();
                contactGroupDto.description = contactGroup.getDescription();
                contactGroupDto.userCount = contactGroup.getGroupUserCount();
                contactGroupDto.id = contactGroup.getId();
                contactGroupDto.name = contactGroup.getName();
                contactGroupDto.parentId = contactGroup.getParentId();
                contactGroupDto.haveChildren = contactGroup.getHaveChildren();
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonException commonException = CommonException.database(4004);
            throw commonException;
        }
        return contactGroupDto;
    }

    //find contactUserDto by contactUserId
    @Override
    public ContactUserDto findContactUser(String id, Context context) throws CommonException {
        contactUserDao = new ContactUserDao(context);
        ContactUserDto contactUserDto = null;
        ContactUser contactUser = new ContactUser();
        try {
            //find ContactUser by id
            contactUser = contactUserDao.load(id);
            // Only a found user is copied into a DTO. An unknown id returns null, and a DAO
            // failure becomes error 4004.
            if (contactUser != null) {
                contactUserDto = new ContactUserDto();
                contactUserDto.id = contactUser.getId();
                contactUserDto.userRealName = contactUser.getUserRealName();
                contactUserDto.username = contactUser.getUsername();
                contactUserDto.orgGroupId = contactUser.getOrgGroupId();
                contactUserDto.orgGroupName = contactUser.getOrgGroupName();
                contactUserDto.mobile = contactUser.getMobile();
                contactUserDto.imsi = contactUser.getImsi();
                contactUserDto.pinyinFullName = contactUser.getPinyinFullName();
                contactUserDto.departmentManager = contactUser.getDepartmentManager();
                contactUserDto.headManager = contactUser.getHeadManager();
            }

        } catch (Exception e) {
            e.printStackTrace();
            CommonException commonException = CommonException.database(4004);
            throw commonException;
        }
        return contactUserDto;
    }

    //find all child's contact group by found group id
    @Override
    public List<String> findChildContactGroup(Context context, String groupId) {
        contactGroupDao = new ContactGroupDao(context);

        try {
            // This is a depth-first walk down the group tree. Each direct child's id, ordered by
            // id, is appended to the static list, and a child whose haveChildren is 1 is searched
            // at once, before its next sibling. For example, if group 5 has children 6 and 7 and
            // group 8 sits under 6, the list gains 6, 8, 7 in that order.
            List<ContactGroup> contactGroups = contactGroupDao.
                    findAllByWhere("parentId", groupId, "id");

            if (contactGroups != null && contactGroups.size() > 0) {
                for (int i = 0; i < contactGroups.size(); i++) {
                    ContactGroup cGroup = contactGroups.get(i);
                    //store children group ids
                    childContactGroupDtos.add(cGroup.getId() + "");
                    //recursive search
                    if (cGroup.getHaveChildren() == 1) {
                        findChildContactGroup(context, cGroup.getId() + "");
                    }
                }

            }
        } catch (Exception e) {
            // Exceptions are only logged. A failing query stops the search at that level only, and
            // the ids already collected stay in the shared list and are still returned.
            e.printStackTrace();
        }
        //after recursive invoking end,return childContactGroupDto
        return childContactGroupDtos;
    }

    //find contactUsers by groupId
    @Override
    public List<ContactUserDto> findContactUserByGroupId(Context context, String groupId) throws CommonException {
        contactUserDao = new ContactUserDao(context);
        List<ContactUserDto> contactuserDtoList = new ArrayList<>();
        List<ContactUserDto> contactuserDtoDep = new ArrayList<>();
        List<ContactUserDto> contactUserDtoOther = new ArrayList<>();
        //refresh childContactDto For next group clicked, or don't click
        childContactGroupDtos.clear();

        try {
            List<ContactUser> contactUsers;
            //find all child's contact group by found group id
            List<String> strings = findChildContactGroup(context, groupId);
            // The returned list is the static childContactGroupDtos itself, so the clicked group
            // is added to the shared list too. In the example above, the ids queried for group 5
            // are 6, 8, 7, 5.
            strings.add(groupId);
            //搜索出组及下级所有的联系人
            List<ContactUserDto> contactUserByGroupIdList = new ArrayList<>();

            // One query per group id. Users are gathered group by group and, within each group, by
            // pinyinFullName; the letter bucket is sorted again below.
            for (int i = 0; i < strings.size(); i++) {
                //find contactUsers by groupId(may be all ids)
                contactUsers = contactUserDao.findAllByWhere("orgGroupId", strings.get(i), "pinyinFullName");

                if (contactUsers != null && contactUsers.size() > 0) {
                    for (ContactUser contactUser : contactUsers) {
                        ContactUserDto contactUserDto = new ContactUserDto();
                        contactUserDto.id = contactUser.getId();
                        contactUserDto.imsi = contactUser.getImsi();
                        contactUserDto.mobile = contactUser.getMobile();
                        contactUserDto.orgGroupId = contactUser.getOrgGroupId();
                        contactUserDto.orgGroupName = contactUser.getOrgGroupName();
                        contactUserDto.pinyinFullName = contactUser.getPinyinFullName();
                        contactUserDto.username = contactUser.getUsername();
                        contactUserDto.userRealName = contactUser.getUserRealName();
                        contactUserDto.departmentManager = contactUser.getDepartmentManager();
                        contactUserDto.headManager = contactUser.getHeadManager();
                        //store all contactUserDtos
                        contactUserByGroupIdList.add(contactUserDto);
                    }
                }
            }

            //设置联系人列表的顺序
            for (int i = 0; i < contactUserByGroupIdList.size(); i++) {

                ContactUserDto conUserDto = contactUserByGroupIdList.get(i);
                // Unlike getContactUserDtos, managers always go first here, with no type check. A
                // null departmentManager, or an empty or null pinyinFullName, throws and surfaces
                // as error 4001.
                if (conUserDto.departmentManager.equals("true")) { //true is department manager
                    contactuserDtoDep.add(conUserDto);
                } else {
                    String catalog = conUserDto.pinyinFullName.substring(0, 1);
                    String regex = "^[A-Za-z]+$";
                    Pattern patt = Pattern.compile(regex);
                    Matcher matcher = patt.matcher(catalog);
                    //judge the beginning character is a letter
                    boolean isMatch = matcher.matches();
                    //首字是字母的放contactuserDtoList，其它的放contactUserDtoOther
                    if (isMatch) {
                        contactuserDtoList.add(conUserDto);
                    } else {
                        contactUserDtoOther.add(conUserDto);
                    }
                }
            }

            //按中文排序
            Collections.sort(contactuserDtoList, new Comparator() {
                @Override
                public int compare(Object o1, Object o2) {
                    return chineseCompare(o1, o2);
                }
            });

            // Only the letter bucket was re-sorted, by the Chinese-locale collator. Managers keep
            // the group-by-group order they were collected in and go in front, and the non-letter
            // users follow in that same collected order.
            contactuserDtoList.addAll(0, contactuserDtoDep);
            contactuserDtoList.addAll(contactUserDtoOther);

        } catch (Exception e) {
            e.printStackTrace();
            CommonException commonException = CommonException.database(4001);
            throw commonException;
        }
        return contactuserDtoList;
    }

    // Compares two ContactUserDto by pinyinFullName using the Chinese collator
    private static int chineseCompare(Object _oChinese1, Object _oChinese2) {
        // Both arguments must be ContactUserDto, or the casts throw ClassCastException. Inside
        // findContactUserByGroupId's try, that becomes error 4001. A collator is fetched for every
        // comparison.
        ContactUserDto con_oChinese1 = (ContactUserDto) _oChinese1;
        ContactUserDto con_oChinese2 = (ContactUserDto) _oChinese2;

        return Collator.getInstance(Locale.CHINESE).compare(con_oChinese1.pinyinFullName, con_oChinese2.pinyinFullName);
    }

    //find contactUserDto by mobile
    @Override
    public ContactUserDto findContactUserByPhone(String phone, Context context) throws CommonException {
        contactUserDao = new ContactUserDao(context);
        ContactUserDto contactUserDto = null;
        ContactUser contactUser = new ContactUser();
        try {
            // The mobile lookup is left to the DAO. When it finds nothing, no DTO is built and
            // null is returned; a DAO failure becomes error 4004.
            contactUser = contactUserDao.getContactUserByMobile(phone);
            if (contactUser != null) {
                contactUserDto = new ContactUserDto();
                contactUserDto.id = contactUser.getId();
                contactUserDto.userRealName = contactUser.getUserRealName();
                contactUserDto.username = contactUser.getUsername();
                contactUserDto.orgGroupId = contactUser.getOrgGroupId();
                contactUserDto.orgGroupName = contactUser.getOrgGroupName();
                contactUserDto.mobile = contactUser.getMobile();
                contactUserDto.imsi = contactUser.getImsi();
                contactUserDto.pinyinFullName = contactUser.getPinyinFullName();
                contactUserDto.departmentManager = contactUser.getDepartmentManager();
                contactUserDto.headManager = contactUser.getHeadManager();
            }
        } catch (Exception e) {
            e.printStackTrace();
            CommonException commonException = CommonException.database(4004);
            throw commonException;
        }
        return contactUserDto;
    }
}
