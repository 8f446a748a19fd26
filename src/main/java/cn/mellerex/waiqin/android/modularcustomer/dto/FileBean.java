/*
 * Tree node for channel data. The annotations tell the tree library which fields to read as the
 * node id, the parent id and the label.
 */
package cn.mellerex.waiqin.android.modularcustomer.dto;

import cn.mellerex.common.library.tree.TreeNodeId;
import cn.mellerex.common.library.tree.TreeNodeLabel;
import cn.mellerex.common.library.tree.TreeNodePid;

import java.io.Serializable;

public class FileBean implements Serializable{
    @TreeNodeId
    private int id;
    @TreeNodePid
    private int parentId;
    @TreeNodeLabel
    private String name;

    /**
     * This is the only constructor, and the class has no setters, so all three values are fixed
     * when the node is created.
     */
    public FileBean(int id, int parentId, String name) {
        this.id = id;
        this.parentId = parentId;
        this.name = name;
    }
}
