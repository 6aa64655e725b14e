/*
 * Lists Wi-Fi scan results, showing each network's SSID and a signal-strength icon picked from its
 * level in dBm.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.net.wifi.ScanResult;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.R;

import java.util.ArrayList;
import java.util.List;

public class ApAdapter extends BaseAdapter{
	Context context ;
	
	public ApAdapter(Context context){
		inflater = LayoutInflater.from(context);
		this.context = context;
		nodeList = new ArrayList<ScanResult>();
	}
	
	/* 获得展示列表 */
	public List<ScanResult> getNodeList() {
		return nodeList;
	}

	/* 设置展示列表 */
	public void setNodeList(List<ScanResult> nodeList) {
		// Takes the caller's list as given and redraws at once.
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	class ViewHolder {
		TextView tv;
		ImageView img;
	}

	private LayoutInflater inflater;
	private List<ScanResult> nodeList;

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {

		// Returns the position, not the ScanResult.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_wifi_item, null);

			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.wifi_rssi);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		ScanResult result = nodeList.get(position);
		// Concatenating with an empty string shows a null SSID as the text "null" instead of
		// throwing.
		vh.tv.setText(""+result.SSID);
		// There are three bands: at or below -80 gives wifi_rssi_2, above -80 up to -45 gives
		// wifi_rssi_1, and above -45 gives wifi_rssi_0. A level of -60 falls in the middle band.
		// Every int level meets one branch, so the 0 default is never used.
		int rssId = 0;
		if (result.level <= -80) {
			rssId = R.drawable.wifi_rssi_2;
		} else if (result.level > -80 && result.level <= -45) {
			rssId = R.drawable.wifi_rssi_1;
		} else if (result.level > -45) {
			rssId = R.drawable.wifi_rssi_0;
		}
		vh.img.setImageResource(rssId);
		return convertView;
	}
}
