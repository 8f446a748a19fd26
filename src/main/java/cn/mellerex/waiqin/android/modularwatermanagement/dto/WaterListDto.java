/*
 * Serializable holder for a list of water info entries, exposed through a plain getter and setter
 * with no copying.
 */
package cn.mellerex.waiqin.android.modularwatermanagement.dto;

import java.io.Serializable;
import java.util.List;

public class WaterListDto implements Serializable {
    private List<WaterInfoDto> watersList;


    public List<WaterInfoDto> getWatersList() {
        return watersList;
    }

    public void setWatersList(List<WaterInfoDto> watersList) {
        this.watersList = watersList;
    }
}
