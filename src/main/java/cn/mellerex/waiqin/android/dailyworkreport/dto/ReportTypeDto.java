/*
 * Serializable report topic whose public fields are set once by the constructor; getTitle returns
 * the same value as the public title field.
 */
package cn.mellerex.waiqin.android.dailyworkreport.dto;

import java.io.Serializable;

/**
 * 工作汇报主题
 */
public class ReportTypeDto implements Serializable {

    private static final long serialVersionUID = 1L;

    public long id;
    public String title;
    public String template;
    public String createDate;

    public ReportTypeDto(long id, String title, String template, String createDate) {
        this.id = id;
        this.title = title;
        this.template = template;
        this.createDate = createDate;
    }

    public String getTitle() {
        return title;
    }
}
