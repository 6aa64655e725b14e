/*
 * Holds SD card capacity, server space totals and a per-channel recording-state bitmask, each as
 * an int behind plain accessors.
 */
package com.dalbetra.entity;

public class DevSdcardInfo {
	
	private int dwSize;//SD总容量
	private int dwChannelRecordState;  //通道录像状态，按位表示,从左到右,低擦至高

	private int dwServerSpace; //SERVER可用空间总容量,单位: M

	private int dwSpaceFree;// SERVER可用空间剩余容量,单位: M
	
	public int getDwSize() {
		return dwSize;
	}
	public void setDwSize(int dwSize) {
		this.dwSize = dwSize;
	}
	/**
	 * Returns the raw mask without decoding it into individual channels.
	 */
	public int getDwChannelRecordState() {
		return dwChannelRecordState;
	}
	public void setDwChannelRecordState(int dwChannelRecordState) {
		this.dwChannelRecordState = dwChannelRecordState;
	}
	public int getDwServerSpace() {
		return dwServerSpace;
	}
	public void setDwServerSpace(int dwServerSpace) {
		this.dwServerSpace = dwServerSpace;
	}
	public int getDwSpaceFree() {
		return dwSpaceFree;
	}
	public void setDwSpaceFree(int dwSpaceFree) {
		this.dwSpaceFree = dwSpaceFree;
	}
	
	
}
