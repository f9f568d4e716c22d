/*
 * Keeps tree nodes as a flat list of RecyclerView rows and hides or restores a node's descendants
 * directly below it. expand removes the rows of every descendant not already hidden, stores them
 * in expandedChildren under that node and marks the node expanded. collapse puts those stored rows
 * back right after the node and clears the flag. toggle picks between the two from the node's
 * flag, and subclasses supply the view holders and binding.
 */
package com.briradex.pla4.cricket.Views;

import android.support.v7.widget.RecyclerView;

import java.util.ArrayList;
import java.util.Collection;
import java.util.HashMap;
import java.util.List;

public abstract class TreeRecyclerAdapter extends RecyclerView.Adapter {

    public interface TreeNode {
        public boolean isExpanded();

        public void setExpanded(boolean expanded);

        public void setVisibleCount(int count);

        public List<? extends TreeNode> getChildren();
    }

    private List<TreeNode> items;
    /**
     * Hidden descendant rows in row order, keyed by the node whose expand removed them; lookups
     * rely on TreeNode equals and hashCode.
     */
    private HashMap<TreeNode, List<? extends TreeNode>> expandedChildren;
    private boolean notifyEnabled = true;

    {
        this.items = new ArrayList<>();
        this.expandedChildren = new HashMap<>();
    }

    /**
     * position must lie in 0..size or addAll throws; null or empty input is ignored and sends no
     * notification.
     */
    public void insertItems(int position, Collection<? extends TreeNode> newItems) {
        if (newItems != null && newItems.size() > 0) {
            items.addAll(position, newItems);
            if (notifyEnabled)
                notifyItemRangeInserted(position, newItems.size());
        }
    }

    public void addItems(Collection<? extends TreeNode> newItems) {
        insertItems(items.size(), newItems);
    }

    /**
     * Replaces all rows (and forgets stored expansions) with one full refresh instead of per-row
     * notifications.
     */
    public void setItems(Collection<? extends TreeNode> newItems) {
        items.clear();
        expandedChildren.clear();
        notifyEnabled = false;
        addItems(newItems);
        notifyEnabled = true;
        notifyDataSetChanged();
    }

    public TreeNode getItem(int position) {
        return items.get(position);
    }

    @Override
    public int getItemCount() {
        return items.size();
    }

    public void collapse(int position) {

        TreeNode item = getItem(position);

        if (!item.isExpanded())
            return;

        // This is null when nothing was stored for the node, and insertItems then adds nothing.
        List<? extends TreeNode> children = expandedChildren.remove(item);

        item.setExpanded(false);
        item.setVisibleCount(0);
        notifyItemChanged(position);
        insertItems(position + 1, children);
    }

    public void expand(int position) {
        TreeNode t = getItem(position);

        if (t.getChildren() == null || t.getChildren().isEmpty())
            return;

        List<TreeNode> childItems = new ArrayList<>();
        List<TreeNode> allChildren = new ArrayList<>();
        int totalChildren = 0;

        // Children are pushed onto a stack in reverse order, so popping gives a depth-first
        // pre-order walk: children A (with A1, A2) and B come out as A, A1, A2, B, and
        // totalChildren is 4.
        for (int i = t.getChildren().size() - 1; i >= 0; i--) {
            allChildren.add(t.getChildren().get(i));
        }

        while (!allChildren.isEmpty()) {
            TreeNode child = allChildren.remove(allChildren.size() - 1);
            childItems.add(child);
            totalChildren++;
            // A child already marked expanded has its own descendants off the list and held in
            // expandedChildren, so they are not walked again.
            if (child.getChildren() != null && !child.getChildren().isEmpty() && !child.isExpanded()) {
                for (int i = child.getChildren().size() - 1; i >= 0; i--) {
                    allChildren.add(child.getChildren().get(i));
                }
            }
            // Removes the first row equal to the child; the range notification below assumes these
            // rows sat together right after position.
            items.remove(child);
        }

        expandedChildren.put(t, childItems);

        t.setExpanded(true);
        t.setVisibleCount(totalChildren);
        notifyItemChanged(position);
        notifyItemRangeRemoved(position + 1, totalChildren);
    }

    public void toggle(int position) {
        TreeNode node = getItem(position);
        if (node.isExpanded())
            collapse(position);
        else
            expand(position);
    }
}
