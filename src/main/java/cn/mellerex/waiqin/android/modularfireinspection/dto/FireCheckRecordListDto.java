/*
 * Wraps the list of inspection records that the record-list queries in FireInspectionBizImpl parse
 * from the response; the list is null until it is set.
 */
package cn.mellerex.waiqin.android.modularfireinspection.dto;

import java.util.List;

public class FireCheckRecordListDto {
    private List<FireCheckRecordDto> checkingRecordDetailList;

    public List<FireCheckRecordDto> getCheckingRecordDetailList() {
        return checkingRecordDetailList;
    }

    public void setCheckingRecordDetailList(List<FireCheckRecordDto> checkingRecordDetailList) {
        this.checkingRecordDetailList = checkingRecordDetailList;
    }
}
