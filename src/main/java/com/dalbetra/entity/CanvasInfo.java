/*
 * Plain holder for four int edge coordinates, all starting at 0.
 */
package com.dalbetra.entity;

/**视频控件的坐标点信息包含控件的 left=距离屏幕左边的距离 right=距离屏幕右边的距离（去掉没必要的信息） 
 */
public class CanvasInfo {
    
	public int left = 0;
	public int right = 0;
	public int top = 0;
	public int bottom = 0;

}
