/*
 * Serializable holder for several lookup lists. Each list holds id and name pairs and starts
 * empty, so a list that is never filled reads as empty instead of null.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class CustomerLevelListDto implements Serializable {

    public List<CustomerLevelDto> customerTypeList = new ArrayList<CustomerLevelDto>();  //客户类型
    public List<CustomerLevelDto> customerTitleList = new ArrayList<CustomerLevelDto>();  //客户等级
    public List<CustomerLevelDto> taskTypeList = new ArrayList<CustomerLevelDto>();  //工作类别
    public List<CustomerLevelDto> holidayTypeList = new ArrayList<CustomerLevelDto>();  //假期类型
    public List<CustomerLevelDto> positionTypeList = new ArrayList<CustomerLevelDto>();  //岗位类别
    public List<CustomerLevelDto> costTitleList = new ArrayList<CustomerLevelDto>();  //费用科目
    /**
     * This list has no label, but its entries use the same id and name shape as the other lists.
     */
    public List<CustomerLevelDto> layerTypeList = new ArrayList<CustomerLevelDto>();


    /**
     * Entry type shared by every list: a string id with its display name.
     */
    public static class CustomerLevelDto implements Serializable {
        public String id;
        public String name;
    }
}
