/*
 * Serializable holder pairing a numeric id with a title for one entry of a scrolling category bar.
 */
package cn.mellerex.common.library.dto;

import java.io.Serializable;

/**
 * 顶部滑动栏目
 */
public class NewsClassify implements Serializable {

	private static final long serialVersionUID = 6893512427302941357L;

	private int id;

	private String title;

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public String getTitle() {
		return title;
	}

	public void setTitle(String title) {
		this.title = title;
	}
}
