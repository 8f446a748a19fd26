/*
 * Implements the task operations as form-encoded POST requests to task endpoints under
 * URLs.NEW_COMMON_HTTP_URL. Every method follows the same path: it puts its arguments into a
 * string map, builds a header map with URLs.jsessionId as x-session-id, and hands both to an
 * OKHttpUtils helper. That helper maps the response into a DTO class, returns it as a map, or
 * returns nothing. The session id is read from shared static state on each call, so it must be set
 * before any method runs, and a changed value applies from the next call. A CommonException from
 * the helper reaches the caller unchanged.
 */
package cn.mellerex.waiqin.android.modulartask.biz.impl;

import cn.mellerex.common.library.common.URLs;
import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.common.library.utils.OKHttpUtils;
import cn.mellerex.common.library.utils.StringUtils;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modulartask.biz.ITaskBiz;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDetailDto;
import cn.mellerex.waiqin.android.modulartask.dto.TaskListDto;

import java.util.HashMap;
import java.util.Map;

/**
 * Keeps no instance state; each request is built only from its arguments and the static values in
 * URLs.
 */
public class TaskBizImpl implements ITaskBiz{


    @Override
    public TaskListDto getTaskRecords(String title, int size, String lastId, int taskType) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();

        // The ints become strings by concatenation, so taskType 2 and size 20 go out as "2" and
        // "20". Title and lastId are stored as passed, including null.
        nameValuePairs.put("taskType", ""+taskType);
        nameValuePairs.put("title", title);
        nameValuePairs.put("max", "" + size);
        nameValuePairs.put("lastId", lastId);
        Map<String, String> headerMap = new HashMap<>();

        headerMap.put("x-session-id", URLs.jsessionId );

        TaskListDto list = null;
        // Only this method prints the stack trace before rethrowing; the other methods rethrow
        // without logging.
        try {
            list = OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/getTaskList", nameValuePairs, TaskListDto.class);
        } catch (CommonException e) {
            e.printStackTrace();
            throw e;
        }

        // The DTO comes straight from the helper and is not checked for null here.
        return list;
    }

    @Override
    public Map<String, Object> reAddressTask(String receiver, String taskId, String receiverDesc, String havePic, String executionTypeId, String longitude, String latitude, String address) throws CommonException {

        Map<String, String> nameValuePairs = new HashMap<String, String>();

        Map<String, Object> map = null;
        // Receiver, taskId and havePic are always put, even when null or empty. The five optional
        // fields below are added only when StringUtils.isNotEmpty accepts them, so an empty
        // longitude leaves its key out rather than sending a blank value.
        nameValuePairs.put("receiver", receiver);
        nameValuePairs.put("taskId", taskId);
        nameValuePairs.put("havePic", havePic);
        if (StringUtils.isNotEmpty(executionTypeId)) {
            nameValuePairs.put("executionTypeId", executionTypeId);
        }
        if (StringUtils.isNotEmpty(receiverDesc)) {
            nameValuePairs.put("receiverDesc", receiverDesc);
        }
        if (StringUtils.isNotEmpty(longitude)) {
            nameValuePairs.put("longitude", longitude);
        }
        if (StringUtils.isNotEmpty(latitude)) {
            nameValuePairs.put("latitude", latitude);
        }
        if (StringUtils.isNotEmpty(address)) {
            nameValuePairs.put("address", address);
        }

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );

        try {
            // The response body comes back as a map and is returned to the caller as is.
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/reAddressTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }

        return map;
    }

    @Override
    public TaskDetailDto getNewTaskDetail(String id) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();


        // Only the task id is sent; the reply is mapped into TaskDetailDto.
        nameValuePairs.put("taskId", id);

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        TaskDetailDto task = null;

        try {
            task = OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/getTaskDetail",nameValuePairs,TaskDetailDto.class);
        } catch (CommonException e) {
            throw e;
        }

        return task;
    }

    @Override
    public Map<String, Object> replyTask(Map<String, String> nameValuePairs) throws CommonException {
        Map<String, Object> map = null;

        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );

        try {
            // The caller's map is posted as the form body with no key added or checked, so the
            // caller must put in every field the reply endpoint needs.
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/replyTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }

        return map;
    }

    @Override
    public void changeTaskState(String taskId) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();

        nameValuePairs.put("taskId", taskId);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        try {
            // The read endpoint's reply is discarded; success shows only as the absence of a
            // CommonException.
            OKHttpUtils.okHttpRequestPostNull(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/read", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
    }

    @Override
    public Map<String, Object> editTask(String taskId, String endTime, String taskDesc, String alarmTimeNum, String supervisorIds) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();


        Map<String, Object> map = null;
        nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("taskId", taskId);
        // Unlike finishTask, endTime, taskDesc, alarmTimeNum and supervisorIds are put even when
        // null or empty.
        nameValuePairs.put("endTime", endTime);
        nameValuePairs.put("taskDesc", taskDesc);
        // havePic and attachCount are fixed at "0", so an edit sent from here never declares
        // photos or attachments.
        nameValuePairs.put("havePic", "0");
        nameValuePairs.put("attachCount", "0");
        nameValuePairs.put("alarmTimeNum", alarmTimeNum);
        nameValuePairs.put("supervisorIds", supervisorIds);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        try {
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/editTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

    @Override
    public Map<String, Object> finishTask(String taskId, String executionTypeId, String note, String havePic, String longitude,String latitude, String address) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();


        Map<String, Object> map = null;
        nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("taskId", taskId);
        if (StringUtils.isNotEmpty(executionTypeId)) {
            nameValuePairs.put("executionTypeId", executionTypeId);
        }
        if (StringUtils.isNotEmpty(note)) {
            nameValuePairs.put("note", note);
        }
        // havePic falls back to "0" when empty, so the key is always present. For example, a null
        // havePic sends havePic=0, while "1" passes through.
        if (StringUtils.isNotEmpty(havePic)) {
            nameValuePairs.put("havePic", havePic);
        } else {
            nameValuePairs.put("havePic", "0");
        }
        if (StringUtils.isNotEmpty(longitude)) {
            nameValuePairs.put("longitude", longitude);
        }
        if (StringUtils.isNotEmpty(latitude)) {
            nameValuePairs.put("latitude", latitude);
        }
        if (StringUtils.isNotEmpty(address)) {
            nameValuePairs.put("address", address);
        }
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        try {
         map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/finishTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

    /**
     * This overload is outside ITaskBiz and is reachable only through a TaskBizImpl reference. It
     * posts to the same finishTask endpoint with only taskId and havePic "0", and leaves out
     * execution type, note and location.
     */
    public Map<String, Object> finishTask(String taskId) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();


        Map<String, Object> map = null;
        nameValuePairs = new HashMap<String, String>();
        nameValuePairs.put("taskId", taskId);
        nameValuePairs.put("havePic", "0");
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        try {
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/finishTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

    @Override
    public CustomerLevelListDto getTaskType() throws CommonException {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        CustomerLevelListDto map = null;
        try {
            // The request takes no parameters, so an empty form map is posted. The reply is mapped
            // into CustomerLevelListDto, the same class getTaskExecutionType uses.
            map =  OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/getTaskType",new HashMap<String, String>(), CustomerLevelListDto.class);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

    @Override
    public CustomerLevelListDto getTaskExecutionType() throws CommonException {
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        CustomerLevelListDto map = null;
        try {
            // The request has the same shape as getTaskType; only the endpoint differs.
            map =  OKHttpUtils.okHttpRequestPostObject(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/getTaskExecutionType", new HashMap<String, String>(), CustomerLevelListDto.class);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

    @Override
    public Map<String, Object> photoChangeTask(String photoFeedbackId, String title, String typeId, String executorId, String taskDesc, String supervisorIds, String endTime, String alarmTimeNum) throws CommonException {
        Map<String, String> nameValuePairs = new HashMap<String, String>();

        Map<String, Object> map = null;

        nameValuePairs = new HashMap<>();
        nameValuePairs.put("photoFeedbackId", photoFeedbackId);
        nameValuePairs.put("title", title);
        nameValuePairs.put("typeId", typeId);
        nameValuePairs.put("executorId",executorId);
        // isNeedMsg is always sent as the string "true", and callers have no argument to change
        // it.
        nameValuePairs.put("isNeedMsg", "true");
        nameValuePairs.put("taskDesc", taskDesc);
        nameValuePairs.put("supervisorIds", supervisorIds);
        nameValuePairs.put("endTime", endTime);
        nameValuePairs.put("alarmTimeNum", alarmTimeNum);
        Map<String, String> headerMap = new HashMap<>();
        headerMap.put("x-session-id", URLs.jsessionId );
        try {
            map = OKHttpUtils.okHttpRequestPostMap(headerMap, URLs.NEW_COMMON_HTTP_URL + "priv/task/photo/newTask", nameValuePairs, true);
        } catch (CommonException e) {
            throw e;
        }
        return map;
    }

}
