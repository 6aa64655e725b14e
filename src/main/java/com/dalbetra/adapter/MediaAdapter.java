/*
 * Feeds MediaListItem entries to a grid, one reused cell per item, with the cell's views kept in a
 * HoldView tag so they are looked up only once. Each bind shows the thumbnail or a gray
 * placeholder, the name, and the description followed by the file's last-modified time. It also
 * shows a select mark: isShowDelete decides whether it is visible and isSelected decides its
 * picture. ShowEditState and ShowFinishState set isShowDelete on every item and redraw. The list
 * is public and shared with the owner, who must call notifyDataSetChanged after changing it.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.R;
import com.dalbetra.entity.MediaListItem;

import java.io.File;
import java.text.SimpleDateFormat;
import java.util.Date;
import java.util.List;

/**
 * Grid of local video clips: thumbnail, name, folder and time of each file. In the edit state each
 * cell shows whether the clip is selected; the owner changes isSelected and refreshes the grid.
 */
public class MediaAdapter extends BaseAdapter {

	/**
	 * Same list object as the owner's; getCount reads its size on each layout, so items added or
	 * removed elsewhere appear only after a refresh.
	 */
	public List<MediaListItem> list;
	private LayoutInflater inflater;
	private SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");

	/**
	 * @param dir the folder the clips were listed from
	 */
	public MediaAdapter(List<MediaListItem> list, Context context, String dir) {
		this.list = list;
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		HoldView hold;
		if (convertView == null) {
			hold = new HoldView();
			// Inflated without a parent, so layout parameters on the item's root are not applied.
			convertView = inflater.inflate(R.layout.media_list_item, null);
			hold.img = (ImageView) convertView.findViewById(R.id.iv_media_thumb);
			hold.select = (ImageView) convertView.findViewById(R.id.iv_media_select);
			hold.name = (TextView) convertView.findViewById(R.id.tv_media_name);
			hold.time = (TextView) convertView.findViewById(R.id.tv_media_time);
			convertView.setTag(hold);
		} else {
			hold = (HoldView) convertView.getTag();
		}
		MediaListItem item = list.get(position);
		if (item.bmp != null) {
			hold.img.setImageBitmap(item.bmp);
		} else {
			hold.img.setImageResource(R.drawable.video_gray_bg);
		}
		hold.name.setText(item.name);
		// File.lastModified returns 0 for a missing file, so the time then reads as the start of
		// the epoch in local time.
		hold.time.setText(item.description + "  " + format.format(new Date(new File(item.fileName).lastModified())));
		// Both select states are set on every bind because cells are reused; otherwise a recycled
		// cell would keep the previous item's mark.
		hold.select.setVisibility(item.isShowDelete ? View.VISIBLE : View.GONE);
		hold.select.setImageResource(item.isSelected ? R.drawable.btn_select_pre : R.drawable.btn_select_nor);
		return convertView;
	}

	/**
	 * 编辑状态
	 */
	public void ShowEditState() {
		SetDeleteVisible(true);
	}

	/**
	 * 完成状态
	 */
	public void ShowFinishState() {
		SetDeleteVisible(false);
	}

	/**
	 * Changes every item, not only the visible ones, so cells scrolled in later show the same
	 * state.
	 */
	private void SetDeleteVisible(boolean b) {
		for (int i = 0; i < list.size(); i++) {
			list.get(i).isShowDelete = b;
		}
		notifyDataSetChanged();
	}

	class HoldView {
		ImageView img;
		ImageView select;
		TextView name;
		TextView time;
	}
}
