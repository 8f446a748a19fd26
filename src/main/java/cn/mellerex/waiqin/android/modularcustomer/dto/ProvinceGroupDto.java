/*
 * Serializable province group for region selection. It holds a checked flag and the group's city
 * entries.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;
import java.util.ArrayList;

/**
 * 选择省级区域选择Bean
 */
public class ProvinceGroupDto implements Serializable{

    private static final long serialVersionUID = 4354971166125347455L;
    public int id;
    public String name;
    public String updateTime;
    public boolean isChecked;
    /**
     * 组成员String
     */
    public String groupUserString;
    /**
     * Nothing here sets this list, so it stays null until it is assigned.
     */
    public ArrayList<CityDto> cityList;
}
