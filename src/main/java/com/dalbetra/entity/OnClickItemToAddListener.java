package com.dalbetra.entity;

import java.util.List;

/**
 * Callback for playing either one node or a whole list of nodes.
 */
public interface OnClickItemToAddListener {
	/**
	 * 单个节点
	 * @param node
	 */
	public void playItemNode(PlayNode node);
	/**
	 * 全部节点
	 * @param playNodeList
	 */
	public void playAllItemNode(List<PlayNode> playNodeList);
	
}
