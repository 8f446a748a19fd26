/*
 * One page of visit plans, with total and page counts.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.util.List;

public class VisitTaskList {
	public int total;
	public int totalPage;
	public List<VisitPlanDto> visitTaskList;
}
