package com.dalbetra.entity;

import android.graphics.Bitmap;

/**
 * One local file in the media lists: its full path, the name and description shown, the thumbnail
 * once loaded, and the selection state of the edit mode.
 */
public class MediaListItem {
	public Bitmap bmp;
	public String name;
	public String fileName;
	public String description;
	public boolean isSelected = false;
	public boolean isShowDelete = false;

	public String getFileName() {
		return fileName;
	}
}
