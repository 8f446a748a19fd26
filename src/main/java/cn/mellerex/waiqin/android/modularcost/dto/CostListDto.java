/*
 * Holds one page of cost records parsed from the list response; costList is null until set.
 */
package cn.mellerex.waiqin.android.modularcost.dto;

import java.util.List;

public class CostListDto {
    private List<CostDto> costList;

    public List<CostDto> getCostList() {
        return costList;
    }

    public void setCostList(List<CostDto> costList) {
        this.costList = costList;
    }

}
