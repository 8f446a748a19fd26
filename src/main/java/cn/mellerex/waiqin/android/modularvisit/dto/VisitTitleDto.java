/*
 * Pairs a visit title's numeric id with its display text.
 */
package cn.mellerex.waiqin.android.modularvisit.dto;

import java.io.Serializable;

public class VisitTitleDto implements Serializable {
	public int visitTitleId;
	public String visitTitle;
}
