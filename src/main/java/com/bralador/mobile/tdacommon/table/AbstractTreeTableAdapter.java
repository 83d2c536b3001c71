/*
 * Tracks which tree nodes are expanded, keeping a list of them next to each node's own expanded
 * flag. setNodeExpanded updates both, can cap how many nodes at one depth stay open, collapses a
 * closed node's expanded descendants, and notifies the observer. setRoot rebuilds the list from
 * the root's direct children only. The boolean-array methods save and restore the flags of those
 * direct children. getItem and getRowCount return null and 0 here, so subclasses override them to
 * expose rows.
 */
package com.bralador.mobile.tdacommon.table;

import java.util.ArrayList;
import java.util.List;

public abstract class AbstractTreeTableAdapter extends AbstractTableAdapter
        implements TreeTableAdapter {

    private TreeNode rootNode;
    /**
     * Kept in expansion order, oldest first, which decides what the depth cap closes.
     */
    private List<TreeNode> expandedNodes = new ArrayList<>();
    /**
     * Zero or less means no cap on expanded nodes per depth.
     */
    private int maxExpandedNodes = 0;

    public TreeNode getRoot() {
        return rootNode;
    }

    public void setRoot(TreeNode root) {
        rootNode = root;
        // Drops nodes from any earlier tree; deeper nodes already flagged expanded are not added.
        resetExpandedNodes();
    }

    private void resetExpandedNodes() {
        expandedNodes.clear();
        if (rootNode != null) {
            for (int i = 0; i < rootNode.getChildCount(); i++) {
                if (rootNode.getChildNode(i).isExpanded()) {
                    expandedNodes.add(rootNode.getChildNode(i));
                }
            }
        }
    }

    public int getMaxExpandedNodes() {
        return maxExpandedNodes;
    }

    public void setMaxExpandedNodes(int num) {
        maxExpandedNodes = num;
    }

    public boolean isNodeExpanded(TreeNode node) {
        return ((node != null) && node.isExpanded());
    }

    /**
     * Counts parent links up to the root, so a direct child of the root has depth 1.
     */
    private int getDepth(TreeNode node) {
        int depth = 0;
        while (node.getParent() != null) {
            node = node.getParent();
            ++depth;
        }
        return depth;
    }

    private List<TreeNode> getExpandedNodesAtDepth(int depth) {
        List<TreeNode> result = new ArrayList<>();
        for (TreeNode expanded : expandedNodes) {
            if (depth == getDepth(expanded)) {
                result.add(expanded);
            }
        }
        return result;
    }

    public void setNodeExpanded(TreeNode node, boolean expanded) {
        // A null node, or one already in the requested state, changes nothing and sends no
        // notification.
        if ((node != null) && (expanded != node.isExpanded())) {
            node.setExpanded(expanded);
            if (expanded) {
                int depth = getDepth(node);
                expandedNodes.add(node);
                if (maxExpandedNodes > 0) {
                    List<TreeNode> sameLevel = getExpandedNodesAtDepth(depth);
                    // Closes the oldest first: with a cap of 2 and A, B open at one depth,
                    // expanding C closes A and leaves B and C.
                    while (sameLevel.size() > maxExpandedNodes) {
                        TreeNode remove = sameLevel.remove(0);
                        remove.setExpanded(false);
                        expandedNodes.remove(remove);
                    }
                }
            } else {
                expandedNodes.remove(node);
                closeChildNodes(node);
            }

            notifyDataSetChanged();
        }
    }

    private void closeChildNodes(TreeNode node) {
        // Walks every descendant, but clears the flag only on nodes found in the expanded list.
        for (TreeNode child : node) {
            if (expandedNodes.remove(child)) {
                child.setExpanded(false);
            }
            if (!child.isLeaf()) {
                closeChildNodes(child);
            }
        }
    }

    public boolean[] getNodeExpandedStates() {
        // Null when there is no root.
        boolean[] states = null;
        if (rootNode != null) {
            states = new boolean[rootNode.getChildCount()];
            for (int i = 0; i < states.length; i++) {
                states[i] = rootNode.getChildNode(i).isExpanded();
            }
        }
        return states;
    }

    public void setNodeExpandedStates(boolean[] states) {
        boolean dirty = false;
        if ((states != null) && (rootNode != null)) {
            // Index of the last child that both the array and the tree cover: 5 states and 3
            // children give 2, so extra entries are ignored.
            int lesserSize = Math.min(states.length - 1, rootNode.getChildCount() - 1);
            for (int i = lesserSize; i >= 0; i--) {
                TreeNode node = rootNode.getChildNode(i);
                if (node.isExpanded() != states[i]) {
                    // setNodeExpanded notifies on each change; one more notification follows after
                    // the loop if anything changed.
                    setNodeExpanded(node, states[i]);
                    dirty = true;
                }
            }
        }
        if (dirty) {
            notifyDataSetChanged();
        }
    }


    public Object getItem(int position) {
        return null;
    }


    public int getRowCount() {
        return 0;
    }

}
