/*
 * Binds a list of string-keyed maps to list rows, each row showing two texts read from the keys
 * "list_item_upper" and "list_item_below". The adapter keeps a reference to the caller's list
 * rather than a copy, so changes to that list are read on the next getView call. Each row view
 * caches its two TextViews in a ViewHolder stored as the view tag.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.dalbetra.R;

import java.util.HashMap;
import java.util.List;

public class WifiListAdapter extends BaseAdapter {
	
	private LayoutInflater mInflater;
	private List<HashMap<String, Object>> listDevs;
	private Context context;

	public WifiListAdapter(Context context,List<HashMap<String, Object>> list) {
		this.context = context;
		mInflater = LayoutInflater.from(context);
		listDevs = list;
	}

	public int getCount() {
		return listDevs.size();
	}

	public Object getItem(int position) {
		return listDevs.get(position);
	}

	public long getItemId(int position) {
		// Row ids are just positions, so an item's id changes when items before it are inserted or
		// removed.
		return position;
	}

	public View getView(int position, View convertView, ViewGroup parent) {
		ViewHolder holder = null;
		// A null convertView means there is no recycled row: inflate one and cache its TextViews.
		// Otherwise the holder in the tag is reused, which avoids repeated findViewById calls.
		if (convertView == null) {
			holder = new ViewHolder();
			convertView = mInflater.inflate(R.layout.sc_list_items, null, false);
			holder.titleText = (TextView) convertView.findViewById(R.id.list_item_upper);
			holder.infoText = (TextView) convertView.findViewById(R.id.list_item_below);
			convertView.setTag(holder);
		} else {
			holder = (ViewHolder) convertView.getTag();
		}
		// Both values are cast to String, so a map holding another type under these keys throws
		// ClassCastException, and a missing key yields null.
		String title = (String) listDevs.get(position).get("list_item_upper");
		String info = (String) listDevs.get(position).get("list_item_below");
		holder.titleText.setText(title);
		holder.infoText.setText(info);
		return convertView;
	}
	
	public final class ViewHolder {
		public TextView titleText;
		public TextView infoText;
	}
}
