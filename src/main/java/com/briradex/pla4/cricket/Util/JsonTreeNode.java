/*
 * Wraps a JSONObject as a node for TreeRecyclerAdapter, holding its children, an expanded flag,
 * its nesting depth and a position that the adapter assigns through setVisibleCount.
 */
package com.briradex.pla4.cricket.Util;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONObject;

public class JsonTreeNode implements com.briradex.pla4.cricket.Views.TreeRecyclerAdapter.TreeNode {
    /**
     * Holds the expanded state that isExpanded and setExpanded read and write.
     */
    private boolean selected;

    private List<JsonTreeNode> children;

    public JSONObject json;
    private int depth, position;

    public JsonTreeNode(JSONObject json) {
        this.json = json;
        children = new ArrayList<>();
        setDepth(0);
    }

    @Override
    public List<? extends com.briradex.pla4.cricket.Views.TreeRecyclerAdapter.TreeNode> getChildren() {
        return children;
    }

    @Override
    public boolean isExpanded() {
        return selected;
    }

    @Override
    public void setExpanded(boolean selected) {
        this.selected = selected;
    }

    @Override
    public void setVisibleCount(int pos) {
        this.position = pos;
    }

    public int getPosition() {
        return position;
    }

    /**
     * The child's depth is set once, here, from this node's current depth. Nodes already beneath
     * the child keep the depths they had.
     */
    public void addChild(JsonTreeNode node) {
        children.add(node);
        node.setDepth(getDepth() + 1);
    }

    public int getDepth() {
        return depth;
    }

    private void setDepth(int depth) {
        this.depth = depth;
    }

}
