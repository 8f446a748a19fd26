/*
 * Holds a list of UnitDto that starts empty, never null.
 */
package cn.mellerex.waiqin.android.modularmanagementunit.dto;

import java.util.ArrayList;
import java.util.List;

public class UnitListDto {
	public List<UnitDto> fireFightingPositionList = new ArrayList<UnitDto>();
}
