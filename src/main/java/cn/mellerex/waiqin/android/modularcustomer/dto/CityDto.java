/*
 * Serializable city entry for a region picker, holding its group, its id and name, and a checked
 * flag for selection.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;

/**
 * 选择地市选择Bean
 */
public class CityDto implements Serializable{

    private static final long serialVersionUID = -2542116038886647706L;
    public String orgGroupId;
    public String orgGroupName;
    public String id;
    public String cityName;
    public boolean isCheck;
}
