/*
 * Builds a collapsible tree list from arbitrary objects: the constructor reads annotated fields by
 * reflection into Nodes, links them by matching pId to id, flattens the trees in pre-order into
 * mAllNodes and filters the visible ones into mNodes. Subclasses supply each row through
 * getConvertView, while getView indents it by depth. Clicks on the ListView go to
 * expandOrCollapse, which toggles a node and rebuilds mNodes from mAllNodes.
 */
package cn.mellerex.common.library.tree;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;

import cn.mellerex.common.library.R;

import java.lang.reflect.Field;
import java.util.ArrayList;
import java.util.List;

/**
 * 树形列表的Adapter：数据对象用@TreeNodeId、@TreeNodePid、@TreeNodeLabel标出节点的id、父id和名称，
 * 点击有子节点的行展开或收起
 */
public abstract class TreeListViewAdapter<T> extends BaseAdapter {

	protected Context mContext;

	/** 当前可见的节点 */
	protected List<Node> mNodes;

	protected LayoutInflater mInflater;

	/** 全部节点(按树的先序排列) */
	protected List<Node> mAllNodes;

	/**
	 * @param defaultExpandLevel 默认展开到第几层
	 */
	public TreeListViewAdapter(ListView mTree, Context context, List<T> datas,
			int defaultExpandLevel) throws IllegalArgumentException,
			IllegalAccessException {
		mContext = context;
		mInflater = LayoutInflater.from(context);
		// mAllNodes must exist before mNodes, which is always filtered from it; only the click
		// listener is attached to mTree here, not the adapter.
		mAllNodes = getSortedNodes(datas, defaultExpandLevel);
		mNodes = filterVisibleNode(mAllNodes);
		mTree.setOnItemClickListener(new AdapterView.OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view,
					int position, long id) {
				expandOrCollapse(position);
			}
		});
	}

	/**
	 * 展开或收起position处的节点
	 */
	public void expandOrCollapse(int position) {
		// position indexes the visible list, so mNodes must be refiltered after each toggle to
		// keep positions in step with rows.
		Node n = mNodes.get(position);
		if (n != null && !n.isLeaf()) {
			n.setExpand(!n.isExpand());
			setNodeIcon(n);
			mNodes = filterVisibleNode(mAllNodes);
			notifyDataSetChanged();
		}
	}

	@Override
	public int getCount() {
		return mNodes.size();
	}

	@Override
	public Object getItem(int position) {
		return mNodes.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		Node node = mNodes.get(position);
		convertView = getConvertView(node, position, convertView, parent);
		// 按层级缩进
		convertView.setPadding(node.getLevel() * 30, 3, 3, 3);
		return convertView;
	}

	public abstract View getConvertView(Node node, int position,
			View convertView, ViewGroup parent);

	private List<Node> getSortedNodes(List<T> datas, int defaultExpandLevel)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> result = new ArrayList<Node>();
		List<Node> nodes = convertData2Node(datas);
		for (Node node : nodes) {
			if (node.isRoot()) {
				addNode(result, node, defaultExpandLevel, 1);
			}
		}
		return result;
	}

	private void addNode(List<Node> nodes, Node node, int defaultExpandLevel,
			int currentLevel) {
		nodes.add(node);
		// Roots enter at level 1, so defaultExpandLevel 0 leaves everything collapsed and 1
		// expands only the roots, showing their children.
		if (defaultExpandLevel >= currentLevel) {
			node.setExpand(true);
		}
		setNodeIcon(node);
		for (Node child : node.getChildren()) {
			addNode(nodes, child, defaultExpandLevel, currentLevel + 1);
		}
	}

	private List<Node> convertData2Node(List<T> datas)
			throws IllegalArgumentException, IllegalAccessException {
		List<Node> nodes = new ArrayList<Node>();
		if (datas == null) {
			return nodes;
		}
		for (T t : datas) {
			int id = -1;
			int pId = -1;
			String label = null;
			// Only fields declared on the data class itself are scanned; an unannotated id or pId
			// stays -1 and an unannotated label stays null.
			for (Field f : t.getClass().getDeclaredFields()) {
				if (f.getAnnotation(TreeNodeId.class) != null) {
					f.setAccessible(true);
					id = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodePid.class) != null) {
					f.setAccessible(true);
					pId = f.getInt(t);
				}
				if (f.getAnnotation(TreeNodeLabel.class) != null) {
					f.setAccessible(true);
					label = (String) f.get(t);
				}
			}
			nodes.add(new Node(id, pId, label));
		}
		// 建立父子关系
		for (Node n : nodes) {
			for (Node m : nodes) {
				// A node whose pId matches no id keeps a null parent and becomes a root; m != n
				// stops a node whose pId equals its own id from becoming its own child.
				if (m.getpId() == n.getId() && m != n) {
					n.getChildren().add(m);
					m.setParent(n);
				}
			}
		}
		return nodes;
	}

	private List<Node> filterVisibleNode(List<Node> nodes) {
		List<Node> result = new ArrayList<Node>();
		for (Node node : nodes) {
			if (node.isRoot() || node.isParentExpand()) {
				setNodeIcon(node);
				result.add(node);
			}
		}
		return result;
	}

	private void setNodeIcon(Node node) {
		if (node.isLeaf()) {
			node.setIcon(-1);
		} else if (node.isExpand()) {
			node.setIcon(R.drawable.tree_node_expanded);
		} else {
			node.setIcon(R.drawable.tree_node_collapsed);
		}
	}
}
