package com.bralador.mobile.tdacommon.table;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

/**
 * Represents a single node in a tree.
 */
public class TreeNode implements Iterable<TreeNode> {

    /**
     * Set only through addNode, so a node's parent is the node that created it. Children are never
     * removed, so it never changes.
     */
    private TreeNode parent;
    private Object item;
    private boolean expanded = false;
    private List<TreeNode> children = new ArrayList<TreeNode>();

    public TreeNode(Object item) {
        this.setItem(item);
    }

    public TreeNode getParent() {
        return parent;
    }

    public boolean isExpanded() {
        // A leaf never reports expanded, whatever the stored flag holds.
        return !isLeaf() && this.expanded;
    }
    
    public void setExpanded(boolean expanded) {
        // Collapsing also collapses every descendant. Expanding leaves the descendants' state as
        // it was.
        setExpanded(expanded, !expanded);
    }
    
    /**
     * Expands or collapses this node.
     * @param expanded the new expanded state.
     * @param clear true if the expansion state of child nodes should also be set to the same
     * state (recursively). Only applies if this node is not a leaf and its state changes.
     */
    public void setExpanded(boolean expanded, boolean clear) {
    	
        // sanity check
    	if (this.expanded != expanded && !isLeaf()) {
	        // Reached only on a real change. Collapsing an already collapsed node does not clear
	        // its descendants, even with clear set.
	        this.expanded = expanded;
	        
	        // optionally change state of child nodes too (recursively)
	        if (clear) {
		        for (TreeNode node : this) {
		        	node.setExpanded(expanded, true);
		        }
	        }
    	}
    	
    }

    public boolean isLeaf() {
        return children.isEmpty();
    }

    public int getChildCount() {
        return children.size();
    }

    public TreeNode getChildNode(int index) {
        return children.get(index);
    }

    public int getChildIndex(TreeNode childNode) {
        // Returns -1 when the node is not a direct child of this one.
        return children.indexOf(childNode);
    }

    @Override
    public Iterator<TreeNode> iterator() {
        return children.iterator();
    }

    public Object getItem() {
        return item;
    }

    public void setItem(Object item) {
        this.item = item;
    }

    public TreeNode addChildItem(Object childItem) {
        TreeNode node = new TreeNode(childItem);
        addNode(node);
        return node;
    }

    private void addNode(TreeNode childNode) {
        childNode.parent = this;
        children.add(childNode);
    }

}
