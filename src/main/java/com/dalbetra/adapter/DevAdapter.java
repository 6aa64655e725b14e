/*
 * Lists a device's channels, one row per channel id in datas. Each row is labelled with the device
 * name, two spaces and the 1-based row number. Tapping the label broadcasts a "selectNode" intent
 * carrying the channel id and an isNotMainPage flag. Tapping the info icon opens
 * AcDeviceInfomation with the row label and the first node that Utils.getSelectNode returns for
 * that id.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.ui.AcDeviceInfomation;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;

public class DevAdapter extends BaseAdapter {

	private LayoutInflater inflater;
	private String devName;
	private ArrayList<String> datas;
	private AppMain appMain;
	private Context context;
	public DevAdapter(Context context,String devName,ArrayList<String> datas){
		this.context= context;
		this.devName = devName;
		this.datas = datas;
		inflater = LayoutInflater.from(context);
		// The application class must be AppMain; the info click passes this object to
		// Utils.getSelectNode.
		appMain = (AppMain) context.getApplicationContext();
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
	public View getView(final int position, View convertView, ViewGroup parent) {
		ViewHolder vh = null;
		if(convertView == null){
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.item_playbackdev, null);
			vh.tvDevName = (TextView) convertView.findViewById(R.id.tv_playbackdev_id);
			vh.ivMoreInfo = (ImageView) convertView.findViewById(R.id.iv_dev_more_info);
			convertView.setTag(vh);
		}else{
			vh = (ViewHolder) convertView.getTag();
		}
		// For example, devName "Cam" at position 0 gives "Cam  1".
		final String str = devName +"  "+(position+1);
		vh.tvDevName.setText(str);
		vh.ivMoreInfo.setOnClickListener(new View.OnClickListener(){

			@Override
			public void onClick(View view) {
				// The id is read from datas when the click happens, using the row position
				// captured at bind time.
				String devId = datas.get(position);
				// get(0) requires getSelectNode to return at least one node for this id.
				Intent intent = new Intent(context,AcDeviceInfomation.class).putExtra("currentId", Utils.getSelectNode(devId, appMain).get(0));
				intent.putExtra("devName", str);
				context.startActivity(intent);
			}});
		vh.tvDevName.setOnClickListener(new View.OnClickListener() {
			
			@Override
			public void onClick(View v) {
				String devId = datas.get(position);
				Intent intent = new Intent();
				intent.setAction("selectNode");
				intent.putExtra("isNotMainPage", true);
				intent.putExtra("resultNode", devId);
				// The choice goes out as a broadcast, so whichever receiver is registered for
				// "selectNode" handles it, and the adapter gets no reply.
				context.sendBroadcast(intent);
			}
		});
		return convertView;
	}

	class ViewHolder {
		TextView tvDevName;
		ImageView ivMoreInfo;
	}

}
