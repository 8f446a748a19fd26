/*
 * One page of route assignments: the route list plus total row and page counts used for paging.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.dto;

import java.util.List;

public class VisitingLineListDto {

	/**
	 * 总条数
	 */
    public int total;
    /**
     * 总页数
     */
    public int totalPage;
	/**
	 * Stays null until set; no default list is created.
	 */
	private List<VisitingLineDto> visitRoutUserList;

	public List<VisitingLineDto> getVisitRoutUserList(){
		return visitRoutUserList;
	}

	public void setVisitRoutUserList(List<VisitingLineDto> visitRoutUserList){
		this.visitRoutUserList = visitRoutUserList;
	}
}
