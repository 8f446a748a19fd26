/*
 * Groups one page of visit plans by user. Each entry carries a user's name, task count, finished
 * count and task list, while total and totalPage describe the paging. Both lists start empty
 * rather than null.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

public class VisitPlanManageDto implements Serializable {
	public List<VisitManagementListDto> visitManagementList = new ArrayList<VisitPlanManageDto.VisitManagementListDto>();
	public int total;
	public int totalPage;

	public static class VisitManagementListDto implements Serializable {
		public int userId;
		public String userName;
		public int taskNum;
		public int finishNum;
		public List<VisitPlanDto> visitTaskList = new ArrayList<VisitPlanDto>();
	}

}
