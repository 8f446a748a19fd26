/*
 * Three plain fields with no behavior, starting as null, null and 0.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

/**
 * 打卡结果缓存实体
 */
public class TimeCache {

    public String calendarDate;

    public String attTime;

    public int timeType;
}
