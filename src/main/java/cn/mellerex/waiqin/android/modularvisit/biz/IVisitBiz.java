package cn.mellerex.waiqin.android.modularvisit.biz;

import cn.mellerex.common.library.exception.CommonException;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitPlanManageDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitRecordDto;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTaskList;
import cn.mellerex.waiqin.android.modularvisit.dto.VisitTitleDto;

import java.util.List;
import java.util.Map;

/**
 * 拜访业务接口类
 */
public interface IVisitBiz {

    /**
     * 获取拜访主题信息
     */
    public abstract List<VisitTitleDto> getVisitThemeList() throws CommonException;

    /**
     * 获取拜访计划详细信息
     */
    public abstract VisitPlanDto getVisitPlanDtoDetail(int visitTaskId) throws CommonException;

    /**
     * 添加拜访计划信息
     */
    public abstract boolean addVisitPlan(Map<String, String> nameValuePair) throws CommonException;

    /**
     * 编辑拜访计划
     */
    public abstract boolean editVisitPlan(Map<String, String> nameValuePair) throws CommonException;

    /**
     * 编辑多个计划
     */
    public abstract boolean editVisitPlans(Map<String, String> nameValuePair) throws CommonException;

    /**
     * 删除拜访计划
     */
    public abstract boolean deleteVisitPlan(String visitTaskId) throws CommonException;

    /**
     * 签到
     */
    public Map<String, Object> signIn(Map<String, Object> nameValuePair) throws CommonException;

    /**
     * 签退
     */
    public Map<String, Object> signOff(Map<String, Object> nameValuePair) throws CommonException;

    /**
     * 拜访计划列表
     */
    public abstract VisitTaskList visitPlanList(String sort, String order, String page, String max) throws CommonException;

    /**
     * 获取拜访任务列表
     *
     * @param max      每页最大记录数
     * @param lastId   最后一个任务id
     * @param visitDate    日期
     * @param userId  用户Id
     */
    public abstract VisitPlanManageDto getVisitManagePlanList(String max, String lastId, String visitDate, String userId) throws CommonException;

    /**
     * 任务记录列表
     *
     * @param max        每页最大记录数
     * @param lastId     最后一个任务id
     * @param userId     用户Id
     * @param customerId 客户Id
     * @param visitType  拜访类型
     * @param beginDate  开始时间
     * @param endDate    结束时间
     * @param sort       排序字段
     * @param order      顺序
     */
    public abstract VisitRecordDto getVisitRecordList(String max, String lastId, String userId, String customerId, String visitType, String beginDate, String endDate, String sort, String order) throws CommonException;

    /**
     * 得到临时拜访任务的详情
     */
    public abstract VisitPlanDto getTemporaryPlanDetail(String customerId) throws CommonException;

}
