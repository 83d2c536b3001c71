package com.bralador.mobile.tdacommon.table;

/**
 * Specialized interface for tables that render a tree-based structure.
 */
public interface TreeTableAdapter extends TableAdapter {

    /**
     * Root node whose descendants make up the tree shown by the table.
     */
    public TreeNode getRoot();
    
    /**
     * Call this to indicate when a node is expanded/collapsed.
     */
    public void setNodeExpanded(TreeNode node, boolean expanded);
    
    /**
     * Returns whether a node is currently expanded.
     */
    public boolean isNodeExpanded(TreeNode node);
    
}
