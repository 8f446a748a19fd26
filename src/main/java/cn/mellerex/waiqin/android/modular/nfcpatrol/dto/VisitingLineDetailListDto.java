/*
 * One route with its user and status, plus its patrol points in a list that starts empty, not
 * null.
 */
package cn.mellerex.waiqin.android.modular.nfcpatrol.dto;

import java.util.ArrayList;
import java.util.List;

public class VisitingLineDetailListDto {
	public String visitRoutId; 
    public String visitRoutName; 
    public String visitRoutUserName;
    public String visitRoutUserStatus;
    public String visitRoutUserId;
    /**
     * Created with the object, so points can be added without a null check.
     */
    public List<VisitingLineDetailDto> patrolPointList= new ArrayList<VisitingLineDetailDto>();
}
