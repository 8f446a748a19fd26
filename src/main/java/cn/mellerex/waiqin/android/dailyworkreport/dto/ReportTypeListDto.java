/*
 * Wraps the list of work-report type entries that the theme-type request reads. It implements
 * Serializable so instances can go through Java serialization.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 日志类别dto
 *
 */
public class ReportTypeListDto implements Serializable {


    /**
     * Stays null until the constructor or the setter supplies a list; no empty list is created by
     * default.
     */
    private List<ReportTypeDto> workReportTypeList;

    public ReportTypeListDto() {

    }

    public ReportTypeListDto(List<ReportTypeDto> workReportTypeList) {
        super();
        this.workReportTypeList = workReportTypeList;
    }

    public List<ReportTypeDto> getWorkReportTypeList() {
        return workReportTypeList;
    }

    public void setWorkReportTypeList(List<ReportTypeDto> workReportTypeList) {
        this.workReportTypeList = workReportTypeList;
    }


}
