package cn.mellerex.waiqin.android.modulartask.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularcustomer.dto.CustomerLevelListDto;
import cn.mellerex.waiqin.android.modulartask.dto.TaskDetailDto;
import cn.mellerex.waiqin.android.modulartask.dto.TaskListDto;

import java.util.Map;

/**
 * 任务接口的Biz层
 *
 */
public interface ITaskBiz {


    /**
     * 获取任务记录
     * @param title
     * @param size
     * @param lastId
     * @param taskType
     * @return
     */
    TaskListDto getTaskRecords(String title, int size, String lastId, int taskType) throws CommonException;

    /**
     * 任务改址
     *
     * @param receiver
     * @param taskId
     * @param receiverDesc
     * @param havePic
     * @param executionTypeId
     * @param longitude
     * @param latitude
     * @param address
     * @return
     * @throws CommonException
     */
    Map<String, Object> reAddressTask(String receiver, String taskId, String receiverDesc, String havePic, String executionTypeId, String longitude, String latitude, String address) throws CommonException;

    /**
     * 查询任务的详细信息
     *
     * @param id
     * @return
     * @throws CommonException
     */
    TaskDetailDto getNewTaskDetail(String id) throws CommonException;

    /**
     * 回复任务
     *
     * @param nameValuePairs
     * @throws CommonException
     */
    Map<String, Object> replyTask(Map<String, String> nameValuePairs) throws CommonException;

    /**
     * 标记已读
     * @param taskId
     * @throws CommonException
     */
    void changeTaskState(String taskId) throws CommonException;

    /**
     * 编辑任务
     * @param taskId 任务id
     * @param endTime 结束时间
     * @param taskDesc 任务描述
     * @param alarmTimeNum 提醒时间
     * @param supervisorIds 抄送人
     * @return
     * @throws CommonException
     */
    Map<String, Object> editTask(String taskId, String endTime, String taskDesc, String alarmTimeNum, String supervisorIds) throws CommonException;

    /**
     * 完成任务
     * @param taskId 任务id
     * @return
     * @throws CommonException
     */
    Map<String, Object> finishTask(String taskId, String executionTypeId, String note, String havePic, String longitude, String latitude, String address) throws CommonException;

    /**
     * 查看任务种类
     * @return
     * @throws CommonException
     */
    CustomerLevelListDto getTaskType() throws CommonException;

    /**
     * 查看任务结束方式
     * @return
     * @throws CommonException
     */
    CustomerLevelListDto getTaskExecutionType() throws CommonException;

    /**
     * 照片反馈新增任务
     * @param photoFeedbackId 照片反馈ID
     * @param title 任务标题
     * @param typeId 任务类型ID(getTaskType获取)
     * @param executorId 执行人ID
     * @param taskDesc 任务描述
     * @param supervisorIds 抄送人
     * @param endTime 结束时间
     * @param alarmTimeNum 提醒时间
     * @return
     * @throws CommonException
     */
    Map<String, Object> photoChangeTask(String photoFeedbackId, String title, String typeId, String executorId, String taskDesc, String supervisorIds, String endTime, String alarmTimeNum) throws CommonException;


}
