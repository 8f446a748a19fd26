/*
 * Serializable topic node with a boxed Long id that may be null, a title and child nodes of the
 * same type; nothing here limits the tree's depth, and the children list stays null until set.
 */
package cn.mellerex.waiqin.android.modularphoto.dto;

import java.io.Serializable;
import java.util.List;

/**
 * 拍照（视频）主题，两级树
 */
public class PFTreeDto implements Serializable {
	private static final long serialVersionUID = 1L;
	private Long id;// 主题id
	private String tittle;// 主题名称
	private List<PFTreeDto> children;// 下级主题

	public Long getId() {
		return id;
	}

	public void setId(Long id) {
		this.id = id;
	}

	public String getTittle() {
		return tittle;
	}

	public void setTittle(String tittle) {
		this.tittle = tittle;
	}

	public List<PFTreeDto> getChildren() {
		return children;
	}

	public void setChildren(List<PFTreeDto> children) {
		this.children = children;
	}
}
