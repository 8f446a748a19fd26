/*
 * Holds one assessment result: an overall grade and average score plus one entry per assessor.
 * Strings default to empty and the assessor list starts empty rather than null.
 */
package cn.mellerex.waiqin.android.workassistcommon.dto;

import java.util.ArrayList;
import java.util.List;

public class AssessmentInfo {
	public String grade = "";
	public String avgScore = "";
	public List<AssessorInfo> assessorList = new ArrayList<AssessorInfo>();

	public static class AssessorInfo {
		public String id = "";
		public String assessorId = "";
		public String assessorName = "";
		public String score = "";
		public String comment = "";
		public String recordId = "";
		public String assessorGrade = "";
		public String assessorGradeName = "";
	}
}
