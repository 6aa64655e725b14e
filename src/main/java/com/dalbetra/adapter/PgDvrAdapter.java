/*
 * Lists PlayNode recorders, one row each, with a nested ListView of channels whose ChannelAdapter
 * is cached in adapterHashMap by connecParams. Because of the cache, a row rebinding after reuse
 * gets the same adapter back. Each bind collapses the row, and the row's name and arrow share one
 * ToggleListener that shows or hides the nested list. Channel rows read
 * AcSearchPlayback.isSingleSelect on each bind and tap. In single-select mode a tap sends a
 * broadcast; otherwise it toggles the channel's SearchPlayBackFileBean in the static
 * selectDevIdList, capped at MAX_CHANNELS. This adapter's constructor empties that list.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.SearchPlayBackFileBean;
import com.dalbetra.entity.Show;
import com.dalbetra.ui.AcSearchPlayback;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * The recorders of AcSearchPlayback, one row each, with a nested list of their channels that the
 * arrow or the name opens and closes. In single-select mode a tap on a channel asks
 * AcSearchPlayback to search it ("SearchPlayBackFile" broadcast); otherwise a tap adds the channel
 * to AcSearchPlayback.selectDevIdList or takes it out again, up to the four playback windows.
 */
public class PgDvrAdapter extends BaseAdapter {

	/** FgPlayback has four playback windows */
	private static final int MAX_CHANNELS = 4;

	private ArrayList<PlayNode> datas;
	private LayoutInflater inflater;
	private Context context;
	/**
	 * Keyed by connecParams: two nodes with equal connecParams share one channel adapter and
	 * therefore one channel list.
	 */
	private HashMap<String, ChannelAdapter> adapterHashMap = new HashMap<String, ChannelAdapter>();

	public PgDvrAdapter(Context context, ArrayList<PlayNode> datas) {
		this.context = context;
		// A null list is replaced by an empty one, so getCount returns 0 instead of failing.
		this.datas = datas == null ? new ArrayList<PlayNode>() : datas;
		this.inflater = LayoutInflater.from(context);
		// The list is static; each opening of the search screen starts a new choice.
		AcSearchPlayback.selectDevIdList.clear();
	}

	@Override
	public int getCount() {
		return datas.size();
	}

	@Override
	public Object getItem(int position) {
		return datas.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder vh;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_playbackdvr, null);
			vh.tvDvrID = (TextView) convertView.findViewById(R.id.tv_playbackdev_id);
			vh.lvDevList = (ListView) convertView.findViewById(R.id.lv_devlist);
			vh.ivShow = (ImageView) convertView.findViewById(R.id.iv_show_or_not);
			// The more-info icon of the shared row layout is hidden here, once per inflated row.
			convertView.findViewById(R.id.iv_dev_more_info).setVisibility(View.GONE);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}

		PlayNode node = datas.get(position);
		String dvrName = node.getRoute();
		vh.tvDvrID.setText(dvrName);

		ChannelAdapter adapter = adapterHashMap.get(node.connecParams);
		if (adapter == null) {
			adapter = new ChannelAdapter(dvrName, node.getName(), Utils.getChannalIDList(node.connecParams));
			adapterHashMap.put(node.connecParams, adapter);
		}
		vh.lvDevList.setAdapter(adapter);
		// Every bind closes the row, so a row scrolled away while open comes back closed with the
		// right arrow.
		vh.lvDevList.setVisibility(View.GONE);
		vh.ivShow.setImageResource(R.drawable.arrow_right);

		// A new listener per bind, holding this holder's views, so a reused row never toggles the
		// list of the node it showed before.
		View.OnClickListener toggle = new ToggleListener(vh.lvDevList, vh.ivShow);
		vh.ivShow.setOnClickListener(toggle);
		vh.tvDvrID.setOnClickListener(toggle);
		return convertView;
	}

	class ToggleListener implements View.OnClickListener {
		private ListView listView;
		private ImageView imageView;

		ToggleListener(ListView listView, ImageView imageView) {
			this.listView = listView;
			this.imageView = imageView;
		}

		@Override
		public void onClick(View v) {
			if (listView.getVisibility() == View.VISIBLE) {
				listView.setVisibility(View.GONE);
				imageView.setImageResource(R.drawable.arrow_right);
			} else {
				// The nested list's height is set before it is made visible on each opening.
				Utils.setListViewHeightBasedOnChildren(listView);
				listView.setVisibility(View.VISIBLE);
				imageView.setImageResource(R.drawable.arrow_down);
			}
		}
	}

	class ViewHolder {
		TextView tvDvrID;
		ImageView ivShow;
		ListView lvDevList;
	}

	/**
	 * The channels of one recorder, named after it and their number from 1.
	 */
	class ChannelAdapter extends BaseAdapter {
		/**
		 * dvrName is the recorder's route text shown in its row; name is the node name used to
		 * build each channel's label.
		 */
		private String dvrName;
		private String name;
		private ArrayList<String> ids;

		ChannelAdapter(String dvrName, String name, ArrayList<String> ids) {
			this.dvrName = dvrName;
			this.name = name;
			this.ids = ids;
		}

		@Override
		public int getCount() {
			return ids.size();
		}

		@Override
		public Object getItem(int position) {
			return ids.get(position);
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (convertView == null) {
				convertView = inflater.inflate(R.layout.item_devchannel, null);
			}
			final String devId = ids.get(position);
			// Label from the recorder name and the 1-based position, e.g. name "Gate" at position
			// 2 gives "Gate 3".
			final String devName = name + " " + (position + 1);
			((TextView) convertView.findViewById(R.id.tv_playbackdev_id)).setText(devName);
			final ImageView ivSelect = (ImageView) convertView.findViewById(R.id.iv_dev_select);
			if (AcSearchPlayback.isSingleSelect) {
				ivSelect.setVisibility(View.GONE);
			} else {
				// Set on each bind from the shared list, so a reused channel row shows whether
				// this channel is selected.
				ivSelect.setImageResource(indexOf(devId) >= 0 ? R.drawable.btn_select_pre : R.drawable.btn_select_nor);
			}
			convertView.setOnClickListener(new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					if (AcSearchPlayback.isSingleSelect) {
						Intent intent = new Intent("SearchPlayBackFile");
						intent.putExtra("DevId", devId);
						intent.putExtra("DvrName", dvrName);
						intent.putExtra("DevName ", devName);
						context.sendBroadcast(intent);
						return;
					}
					// Toggle: a selected channel is removed; an unselected one is added while
					// fewer than MAX_CHANNELS are chosen. With four already chosen, a fifth tap
					// only shows the toast and leaves the list unchanged.
					int index = indexOf(devId);
					if (index >= 0) {
						AcSearchPlayback.selectDevIdList.remove(index);
						ivSelect.setImageResource(R.drawable.btn_select_nor);
					} else if (AcSearchPlayback.selectDevIdList.size() < MAX_CHANNELS) {
						AcSearchPlayback.selectDevIdList.add(new SearchPlayBackFileBean(devId, dvrName, devName));
						ivSelect.setImageResource(R.drawable.btn_select_pre);
					} else {
						Show.toast(context, R.string.playback_max_channels);
					}
				}
			});
			return convertView;
		}

		/**
		 * Linear search of the static list by device id, returning the position or -1; the list
		 * holds at most MAX_CHANNELS entries.
		 */
		private int indexOf(String devId) {
			for (int i = 0; i < AcSearchPlayback.selectDevIdList.size(); i++) {
				if (AcSearchPlayback.selectDevIdList.get(i).getDevId().equals(devId)) {
					return i;
				}
			}
			return -1;
		}
	}
}
