/*
 * Turns activity class names into readable page labels and reports page and session events to
 * Umeng's MobclickAgent. A static map, filled once when the class loads, holds the labels. The two
 * public methods share that map and resolve a name the same way: the mapped label if one is
 * present and non-empty, otherwise the class name as given. An activity calls
 * onResumeActivityAnalytics on resume and onPauseActivityAnalytics on pause. Since both calls
 * resolve the same string to the same label, the page start and page end that Umeng receives carry
 * matching names.
 */
package cn.mellerex.common.library.common;

import android.content.Context;

import cn.mellerex.common.library.utils.StringUtils;

import com.umeng.analytics.MobclickAgent;

import java.util.HashMap;
import java.util.Map;

/**
 * @Description: 友盟统计
 */
public class UmengAnalyticsUtils {
    /**
     * Keys are full class names and must match the className string callers pass, character for
     * character; any other spelling misses the map and is reported under the raw string. The field
     * is public, mutable and a plain HashMap, so other code can add or replace entries at runtime.
     * Such changes are not synchronized with lookups made from lifecycle calls. Several keys share
     * one label: both NoticeDetailActivity classes report as "公告通知-详情页", and both
     * ContactDetailActivity classes as "通讯录-详情页". Their page statistics are therefore merged under
     * one name.
     */
    public static Map<String, String> activityAnalyticsMap = new HashMap<String, String>();

    static {
        // Runs once, at class initialization, before either method can read the map. A repeated
        // key would silently replace the earlier label, because HashMap.put keeps only the last
        // value.
        activityAnalyticsMap.put("cn.mellerex.appworkassist.LoginByAccountActivity", "登录-登录页");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.LoginActivity", "登录-闪屏页");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.ManageLogin", "登录-运维人员登录页");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.attendance.activity.AttendanceActivity", "考勤管理-考勤打卡");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.attendance.activity.AttendanceRecordActivity", "考勤管理-考勤记录");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.attendance.activity.AttendanceRecordDetailActivity", "考勤管理-考勤记录详情");
        activityAnalyticsMap.put("cn.mellerex.appworkassist.attendance.activity.AttendanceSettingActivity", "考勤管理-提醒设置");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularlocation.activity.AddEmpHelpActivity", "员工位置-员工位置导航页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularlocation.activity.EmpLocationActivity", "员工位置-员工位置页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularlocation.activity.LocationRecordActivity", "位置上报-位置记录页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularlocation.activity.MyPositionActivity", "位置上报-我的位置页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.workbench.activity.WorkbenchNavigationActivity", "工作台-导航栏页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.workbench.activity.WorkbenchHomeActivity", "工作台-首页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.workbench.activity.WorkbenchMenuActivity", "工作台-菜单页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.workbench.activity.WebViewActivity", "工作台-banner详情页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularnotice.activity.AddNoticeActivity", "公告通知-写公告");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularnotice.activity.AllNoticeRecordActivity", "公告通知-全部/未读/收藏公告列表");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularnotice.activity.AlreadyNoticeActivity", "公告通知-已发公告列表");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularnotice.activity.NoticeDetailActivity", "公告通知-详情页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularnotice.activity.NoticePersonActivity", "公告通知-个人页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularphoto.activity.PhotoActivity", "拍照反馈-主界面");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordActivity", "拍照反馈-拍照记录列表页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularphoto.activity.ThemeLayoutActivity", "拍照反馈-拍照主题页");
        activityAnalyticsMap.put("cn.mellerex.waiqin.android.modularphoto.activity.PhotoRecordFilterActivity", "拍照反馈-拍照记录筛选页");
        activityAnalyticsMap.put("cn.mellerex.modulartask.TaskMainActivity", "任务交办-主界面");
        activityAnalyticsMap.put("cn.mellerex.modulartask.TaskListActivity", "任务交办-列表页");
        activityAnalyticsMap.put("cn.mellerex.modulartask.TaskNewActivity", "任务交办-新增页");
        activityAnalyticsMap.put("cn.mellerex.modulartask.TaskEditActivity", "任务交办-编辑页");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimeTypeActivity", "考勤管理-主界面");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimePunchActivity", "考勤管理-考勤打卡列表");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimeListActivity", "考勤管理-考勤记录列表");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimeCardActivity", "考勤管理-考勤打卡详情");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimeDetailPhotoActivity", "考勤管理-考勤记录详情1");
        activityAnalyticsMap.put("cn.mellerex.attendanceManage.activity.TimeDetailActivity", "考勤管理-考勤记录详情2");
        // This label ends with a trailing space, and it is sent to Umeng exactly as stored.
        activityAnalyticsMap.put("cn.mellerex.customer.view.AddVisitPlan", "客户管理-拜访计划新建,编辑,详情页 ");
        activityAnalyticsMap.put("cn.mellerex.customer.view.CustomerContactEditActivity", "客户管理-客户联系人详情页");
        activityAnalyticsMap.put("cn.mellerex.customer.view.CustomerInfoList", "客户管理-客户信息列表,客户标注,客户联系人列表");
        activityAnalyticsMap.put("cn.mellerex.customer.view.CustomerLabel", "客户管理-客户标注");
        activityAnalyticsMap.put("cn.mellerex.customer.view.CustomerTypeActivity", "客户管理-主界面");
        activityAnalyticsMap.put("cn.mellerex.customer.view.CustomerVisitActivity", "客户管理-客户拜访页");
        activityAnalyticsMap.put("cn.mellerex.customer.view.EditCustomerInfo", "客户管理-新建,编辑客户信息页");
        activityAnalyticsMap.put("cn.mellerex.customer.view.VisitPlanList", "客户管理-拜访计划,拜访记录列表页");
        activityAnalyticsMap.put("cn.mellerex.customer.view.VisitRecordDetail", "客户管理-拜访记录详情页");
        activityAnalyticsMap.put("cn.mellerex.libcontact.BaseContactActivity", "通讯录-基类页");
        activityAnalyticsMap.put("cn.mellerex.libcontact.ContactAllActivity", "通讯录-列表页-全部");
        activityAnalyticsMap.put("cn.mellerex.libcontact.ContactDeptActivity", "通讯录-列表页-按部门");
        activityAnalyticsMap.put("cn.mellerex.libcontact.ContactDetailActivity", "通讯录-详情页");
        activityAnalyticsMap.put("cn.mellerex.libcontact.ContactSelectedActivity", "通讯录-已选页");
        activityAnalyticsMap.put("cn.mellerex.libcontact.MainTabActivity", "通讯录-主界面");
        activityAnalyticsMap.put("cn.mellerex.costManage.HomeMap", "费用申请-主界面");
        activityAnalyticsMap.put("cn.mellerex.costManage.CostListActivity", "费用申请-列表页");
        activityAnalyticsMap.put("cn.mellerex.costManage.CostCheckActivity", "费用申请-处理页");
        activityAnalyticsMap.put("cn.mellerex.costManage.CostCheckdetails", "费用申请-详情页");
        activityAnalyticsMap.put("cn.mellerex.costManage.CostFactInput", "费用申请-申请记录页");
        activityAnalyticsMap.put("cn.mellerex.costManage.CostApplyActivity", "费用申请-新增页");
        activityAnalyticsMap.put("cn.mellerex.leaveManage.LeaveManageActivity", "请假管理-主界面");
        activityAnalyticsMap.put("cn.mellerex.leaveManage.LeaveListActivity", "请假管理-列表页");
        activityAnalyticsMap.put("cn.mellerex.leaveManage.LeaveDetailsActivity", "请假管理-详情页");
        activityAnalyticsMap.put("cn.mellerex.leaveManage.LeaveApplyActivity", "请假管理-新增页");
        activityAnalyticsMap.put("cn.mellerex.modulartravel.ManagerActivity", "差旅管理-主界面");
        activityAnalyticsMap.put("cn.mellerex.modulartravel.EvectionListActivity", "差旅管理-列表页");
        activityAnalyticsMap.put("cn.mellerex.modulartravel.EvectionApplyActivity", "差旅管理-新增页");
        activityAnalyticsMap.put("cn.mellerex.modulartravel.EvectionCheckActivity", "差旅管理-详情页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.AddCompetition", "销售管理-竞品上报页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.AddCustomerActivity", "销售管理-新建、编辑客户信息页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.AddPatrolActivity", "销售管理-新增巡查巡防、签到签退界面、执行巡查任务界面(4个界面)页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.ChooseOutletsList", "销售管理-选择网点(单选)页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.CompetitionDetail", "销售管理-竞品详情页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.ContacterList", "销售管理-客户信息列表页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.CopyOfChooseOutletsList", "销售管理-选择网点(多选)页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.OutlestList", "销售管理-销量管理-网点管理-查询网点页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.Outlets", "销售管理-网点管理-新建,详情,编辑页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.OutletsLabel", "销售管理-网点标注页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.PatrolDetailslActivity", "销售管理-巡查信息页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.PatrolPlanActivity", "销售管理-巡查巡防计划页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.ProductListActivity", "销售管理-销量上报-商品列表页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.ProductPreviewActivity", "销售管理-销量上报-上报预览");
        activityAnalyticsMap.put("cn.mellerex.sales.view.SalesDetailActivity", "销售管理-销量上报-上报详情页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.SalesListActivity", "销售管理-巡查巡防列表,竞品列表,巡查巡防计划列表页");
        activityAnalyticsMap.put("cn.mellerex.sales.view.SalesTypeActivity", "销售管理-主界面");
        activityAnalyticsMap.put("cn.mellerex.sales.view.VisitRecordDetail", "销售管理-巡查巡防记录详情页");
        activityAnalyticsMap.put("cn.mellerex.report.ReportListActivity", "外勤报备-列表页");
        activityAnalyticsMap.put("cn.mellerex.report.AddReportActivity", "外勤报备-新增页");
        activityAnalyticsMap.put("cn.mellerex.report.ReportSignActivity", "外勤报备-处理页");
        activityAnalyticsMap.put("cn.mellerex.report.ReportDetailActivity", "外勤报备-详情页");
        activityAnalyticsMap.put("cn.mellerex.DailyWorkReport.DailyTypeActivity", "工作汇报-主界面");
        activityAnalyticsMap.put("cn.mellerex.DailyWorkReport.DailyListActivity", "工作汇报-列表页");
        activityAnalyticsMap.put("cn.mellerex.DailyWorkReport.DailyDetailActivity", "工作汇报-详情页");
        activityAnalyticsMap.put("cn.mellerex.DailyWorkReport.DailyActivity", "工作汇报-新增页");
        activityAnalyticsMap.put("cn.mellerex.NewDailyWorkReport.NewDailyActivity", "工作汇报-新建工作汇报");
        activityAnalyticsMap.put("cn.mellerex.NewDailyWorkReport.NewDailyWorkReportActivity", "工作汇报-我的汇报/下属汇报/@我的等汇报列表");
        activityAnalyticsMap.put("cn.mellerex.NewDailyWorkReport.NewDailyWorkReportThemeActivity", "工作汇报-汇报主题页");
        // Unlike the other labels, this one has no module prefix separated by a hyphen.
        activityAnalyticsMap.put("cn.mellerex.patrol.activity.UploadGPS", "巡逻上报页");
        activityAnalyticsMap.put("cn.mellerex.expenses.view.ReimListActivity", "票据管理-列表页");
        activityAnalyticsMap.put("cn.mellerex.expenses.view.ReimApplyActivity", "票据管理-新增页");
        activityAnalyticsMap.put("cn.mellerex.expenses.view.ReimDetailActivity", "票据管理-详情页");
        activityAnalyticsMap.put("cn.mellerex.modularbulletin.NoticeMainActivity", "公告通知-主界面");
        activityAnalyticsMap.put("cn.mellerex.modularbulletin.NoticeListActivity", "公告通知-公告列表页");
        activityAnalyticsMap.put("cn.mellerex.modularbulletin.NoticeNewActivity", "公告通知-新增页");
        activityAnalyticsMap.put("cn.mellerex.modularbulletin.NoticeDetailActivity", "公告通知-详情页");
        activityAnalyticsMap.put("cn.mellerex.modularbulletin.NoticePersonActivity", "公告通知-个人页");
        // These four entries sit in this library's own contact package. The entries at libcontact
        // use a different package, so they remain separate keys even where the labels match.
        activityAnalyticsMap.put("cn.mellerex.common.library.contact.activity.ContactActivity", "通讯录-主页面");
        activityAnalyticsMap.put("cn.mellerex.common.library.contact.activity.ContactDetailActivity", "通讯录-详情页");
        activityAnalyticsMap.put("cn.mellerex.common.library.contact.activity.ContactSearchActivity", "通讯录-查询页面");
        activityAnalyticsMap.put("cn.mellerex.common.library.contact.activity.ContactUserDefindEditActivity", "通讯录-自定义组编辑页");
    }

    /**
     * Ends page tracking for the activity named by className and reports the pause to Umeng; call
     * it from the activity's onPause. It must resolve the same label that
     * onResumeActivityAnalytics resolved for that activity, or the page start and page end will
     * not pair. Any change to the name logic therefore has to be made in both methods.
     */
    public static void onPauseActivityAnalytics(Context context, String className) {
        String analyticsName;
        // A null or empty className skips the lookup entirely, and that same null or empty value
        // is passed straight on to onPageEnd.
        if (StringUtils.isNotEmpty(className)) {
            try {
                // HashMap.get returns null for an unknown key, and the check below handles that
                // case. The catch is only for a lookup that throws; it then falls back to the raw
                // class name.
                analyticsName = activityAnalyticsMap.get(className);
            } catch (Exception e) {
                e.printStackTrace();
                analyticsName = className;
            }
            // Covers both a missing key (null) and a key mapped to an empty label. For example,
            // "cn.mellerex.report.ReportListActivity" resolves to "外勤报备-列表页", while an unlisted
            // class falls back to its full name.
            if (StringUtils.isEmpty(analyticsName)) {
                analyticsName = className;
            }
        } else {
            analyticsName = className;
        }
        // The page ends before the session pause is reported, which is the reverse of the resume
        // order. The page interval stays inside the resumed session.
        MobclickAgent.onPageEnd(analyticsName);
        MobclickAgent.onPause(context);
    }

    /**
     * Starts page tracking for the activity named by className and reports the resume to Umeng.
     * Call it from the activity's onResume. Name resolution is the same as in
     * onPauseActivityAnalytics: the mapped label if one is present and non-empty, otherwise
     * className itself, for example an unlisted "cn.mellerex.foo.BarActivity" is reported under that
     * full string.
     */
    public static void onResumeActivityAnalytics(Context context, String className) {
        String analyticsName;
        // Same guard as in onPauseActivityAnalytics. A null or empty className bypasses the map,
        // so onPageStart receives it unchanged.
        if (StringUtils.isNotEmpty(className)) {
            try {
                analyticsName = activityAnalyticsMap.get(className);
            } catch (Exception e) {
                e.printStackTrace();
                analyticsName = className;
            }
            // Falls back to the raw class name when the map has no non-empty label. This keeps the
            // start name equal to the one onPauseActivityAnalytics will later end.
            if (StringUtils.isEmpty(analyticsName)) {
                analyticsName = className;
            }
        } else {
            analyticsName = className;
        }
        // The page starts before the session resume is reported, which mirrors the pause method,
        // where the page ends before the pause.
        MobclickAgent.onPageStart(analyticsName);
        MobclickAgent.onResume(context);
    }

}
