/*
 * Shows a two-entry settings list for one device: alarm configuration opens AcAlertSettings, and
 * Wi-Fi configuration opens AcWifiList. The device's "currentId" extra is passed on to the chosen
 * screen. For alarm settings, the node list in AppMain is searched for the node whose dwNodeId
 * matches that id. When a match is found, currentId is replaced by its device id, and its sDevId
 * and name are added. Each row is a new item_setting view showing the entry's title.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

public class AcMenu extends Activity implements AdapterView.OnItemClickListener{

	ListView listView ;
	List<ItemInfo> items= new ArrayList<ItemInfo>();
	ItemAdapter itemAdapter;
	LayoutInflater layoutInflater;

	/**
	 * The "currentId" intent extra, or 0 when the starting intent lacks it.
	 */
	private int nodeID ;
	class ItemInfo{
		/**
		 * Title shown in the row and the activity class opened when the row is tapped.
		 */
		String item;
		Class<?> className;

		public ItemInfo(String item, Class<?> className) {
			this.item = item;
			this.className = className;
		}

	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_menu);
		items.add(new ItemInfo(getString(R.string.Configure_Alarm),AcAlertSettings.class));
		items.add(new ItemInfo(getString(R.string.Configure_Wifi),AcWifiList.class));

		// Reading currentId before the list is wired makes it available to the first tap.
		nodeID  = getIntent().getIntExtra("currentId",0);
		listView = (ListView) findViewById(R.id.lvLive);
		itemAdapter =  new ItemAdapter(items);
		listView.setAdapter(itemAdapter);
		// getView inflates rows with this inflater. Rows are built during layout, after onCreate
		// returns.
		layoutInflater = LayoutInflater.from(this);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}


	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,long id) {
		Class<?> cls = items.get(position).className;
		Intent intent = new Intent(this, cls).putExtra("currentId", nodeID);
		// AcAlertSettings reads the device as AcDeviceInfomation puts it, from the node whose node id is nodeID.
		List<PlayNode> nodes = ((AppMain) getApplication()).getNodeList();
		// The search runs only for AcAlertSettings and a non-null node list. If no node matches,
		// the intent keeps the integer currentId. If several match, the last match's extras win,
		// because putExtra overwrites.
		for (int i = 0; cls == AcAlertSettings.class && nodes != null && i < nodes.size(); i++) {
			PlayNode pn = nodes.get(i);
			// Compares as strings: a nodeID of 12 matches a dwNodeId of "12".
			if (String.valueOf(nodeID).equals(pn.node.dwNodeId)) {
				intent.putExtra("currentId", pn.getDeviceId()).putExtra("sDevId", pn.node.sDevId).putExtra("deviceName", pn.getName());
			}
		}
		startActivity(intent);
	}

	class ItemAdapter extends  BaseAdapter{

		List<ItemInfo> itemInfos;
		public ItemAdapter(List<ItemInfo> itemInfos) {
			this.itemInfos = itemInfos;
		}
		@Override
		public int getCount() {
			// The adapter is built over items, so this count and the rows from itemInfos come from
			// the same list.
			return items.size();
		}
		@Override
		public Object getItem(int position) {
			return null;
		}
		@Override
		public long getItemId(int position) {
			return 0;
		}
		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			View view =layoutInflater.inflate(R.layout.item_setting, null);
			((TextView)view.findViewById(R.id.tv_ttitle)).setText(""+itemInfos.get(position).item);
			return view;
		}

	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
	}
}
