/*
 * Int constants for tree node kinds: directory 0, DVR 1, camera 2.
 */
package com.dalbetra.entity;

//节点类型
public class NodeType {
	public static final int DIRECTORY = 0;
	public static final int DVR = 1;
	public static final int CAMERA = 2;
}
