/*
 * Wraps the list of visit titles as one response object.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.util.List;

public class VisitTitleDtoList {
	public List<VisitTitleDto> visitTitleList;
}
