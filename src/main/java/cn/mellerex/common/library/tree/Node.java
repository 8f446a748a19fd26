/*
 * Tree node holding its own id, parent id and label plus live links to its parent and children;
 * root status, depth and visibility are all derived by walking the parent links rather than from
 * pId.
 */
package cn.mellerex.common.library.tree;

import java.util.ArrayList;
import java.util.List;

/**
 * 树的节点
 */
public class Node {

	private int id;

	/** 父节点id，根节点为0 */
	private int pId = 0;

	private String name;

	/** 展开/收起图标，-1为无图标(叶子节点) */
	private int icon = -1;

	private boolean isExpand = false;

	private Node parent;

	private List<Node> children = new ArrayList<Node>();

	public Node() {
	}

	public Node(int id, int pId, String name) {
		this.id = id;
		this.pId = pId;
		this.name = name;
	}

	public int getId() {
		return id;
	}

	public void setId(int id) {
		this.id = id;
	}

	public int getpId() {
		return pId;
	}

	public void setpId(int pId) {
		this.pId = pId;
	}

	public String getName() {
		return name;
	}

	public void setName(String name) {
		this.name = name;
	}

	public int getIcon() {
		return icon;
	}

	public void setIcon(int icon) {
		this.icon = icon;
	}

	public Node getParent() {
		return parent;
	}

	public void setParent(Node parent) {
		this.parent = parent;
	}

	/**
	 * Returns the live list, so children added to it become part of this node, while the child's
	 * parent link has to be set separately.
	 */
	public List<Node> getChildren() {
		return children;
	}

	public boolean isRoot() {
		return parent == null;
	}

	public boolean isLeaf() {
		return children.size() == 0;
	}

	/**
	 * 层级，根节点为0
	 */
	public int getLevel() {
		// Counts parent links recursively: a node whose parent has a parent is at level 2.
		return parent == null ? 0 : parent.getLevel() + 1;
	}

	public boolean isExpand() {
		return isExpand;
	}

	/**
	 * 收起时同时收起所有子节点
	 */
	public void setExpand(boolean isExpand) {
		this.isExpand = isExpand;
		// Collapsing cascades down the whole subtree, so re-expanding a node shows only its direct
		// children.
		if (!isExpand) {
			for (Node node : children) {
				node.setExpand(false);
			}
		}
	}

	/**
	 * 所有上级节点都展开时才可见
	 */
	public boolean isParentExpand() {
		return parent == null || (parent.isExpand() && parent.isParentExpand());
	}
}
