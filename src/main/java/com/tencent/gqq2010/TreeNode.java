/*
 * Builds nodes for a two-level tree. Directory nodes get an empty child list, and leaf nodes keep
 * a link back to their parent. Nodes come only from the two factory methods, which turn a null
 * label into an empty string.
 */
package com.tencent.gqq2010;

import android.graphics.Bitmap;

import java.util.Vector;

public class TreeNode {
	// node Type
	static public final int DIR = 0;
	static public final int CHILD = 1;
	
	public String text;
	public Bitmap icon;
	public boolean expanded = false;
	public int nodeType; // CHILD or DIR
	public TreeNode parent;
	/**
	 * Stays null for nodes from createChildNode.
	 */
	public Vector children;

	public Object data;

	private TreeNode() {
	}

	static public TreeNode createNode(String aText, Bitmap aIcon, Object aData) {
		TreeNode node = new TreeNode();
		if (aText == null)
			node.text = "";
		else
			node.text = aText;
		node.icon = aIcon;
		node.data = aData;
		node.nodeType = DIR;
		node.children = new Vector();
		return node;
	}
	
    static public TreeNode createChildNode(String aText, Bitmap aIcon, Object aData, TreeNode aParent) {
    	TreeNode node = new TreeNode();
		if (aText == null)
			node.text = "";
		else 
			node.text = aText;
		node.icon = aIcon;
		node.data = aData;
		node.nodeType = CHILD;
		// Only the back-link is set; the caller must add the node to aParent.children.
		node.parent = aParent;
		return node;
	}

}
