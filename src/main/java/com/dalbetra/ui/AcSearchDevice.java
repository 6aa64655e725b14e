/*
 * The screen starts a background thread that asks the player client for the devices on the LAN,
 * then hands the list to the main thread through handler as SEARCH_DONE. The handler rebuilds
 * devices and their display rows in the same order, so a clicked list position indexes straight
 * into devices. onItemClick copies that device into a SearchDeviceInfo and returns it.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.ComponentName;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.WifiListAdapter;
import com.dalbetra.smartlink.AcSmartLink;
import com.dalbetra.utils.SearchDeviceInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Searches the local network for devices and hands the chosen one back as "searchInfo" with the
 * caller's "isIp". AcAddDevice gets it as the activity result; when Wi-Fi smart configuration
 * opened this screen, AcAddDevice gets it by the "actionFromSmartLink" broadcast.
 */
public class AcSearchDevice extends Activity implements AdapterView.OnItemClickListener {

	private static final int SEARCH_DONE = 1;

	private TextView tvState;
	private ListView listView;
	private List<TDevNodeInfor> devices = new ArrayList<TDevNodeInfor>();
	/**
	 * rows has one entry for each entry of devices, at the same index; onItemClick depends on
	 * this.
	 */
	private List<HashMap<String, Object>> rows = new ArrayList<HashMap<String, Object>>();
	private WifiListAdapter adapter;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_device);
		tvState = (TextView) findViewById(R.id.tv_search_state);
		listView = (ListView) findViewById(R.id.lv_search_device);
		adapter = new WifiListAdapter(this, rows);
		listView.setAdapter(adapter);
		listView.setOnItemClickListener(this);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		new Thread() {
			@Override
			public void run() {
				PlayerClient client = AppMain.getInstance().getPlayerclient();
				// With no client the result is null, which the handler shows as no devices found.
				List<TDevNodeInfor> found = client == null ? null : client.SearchLanDevices();
				handler.sendMessage(Message.obtain(handler, SEARCH_DONE, found));
			}
		}.start();
	}

	private Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			// The search can finish after the user has left, so the result is dropped once the
			// activity is finishing.
			if (msg.what != SEARCH_DONE || isFinishing()) {
				return;
			}
			devices.clear();
			rows.clear();
			if (msg.obj != null) {
				devices.addAll((List<TDevNodeInfor>) msg.obj);
			}
			for (TDevNodeInfor info : devices) {
				HashMap<String, Object> row = new HashMap<String, Object>();
				row.put("list_item_upper", info.pDevId);
				row.put("list_item_below", getString(R.string.search_device_row, info.pAddress, info.iChNo));
				rows.add(row);
			}
			adapter.notifyDataSetChanged();
			// The state line stays visible only to say that nothing was found; otherwise it is
			// hidden.
			if (devices.size() == 0) {
				tvState.setText(R.string.search_device_none);
			} else {
				tvState.setVisibility(View.GONE);
			}
		}
	};

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		TDevNodeInfor info = devices.get(position);
		SearchDeviceInfo searchInfo = new SearchDeviceInfo();
		searchInfo.sDevId = info.pDevId;
		searchInfo.sIpaddr_1 = info.pAddress;
		searchInfo.sDevUserName = info.pDevUser;
		searchInfo.usChNum = info.iChNo;
		searchInfo.dwVendorId = info.dwVendorId;

		Intent data = new Intent();
		data.putExtra("searchInfo", searchInfo);
		// isIp is passed back unchanged and is false when the caller gave none.
		data.putExtra("isIp", getIntent().getBooleanExtra("isIp", false));
		setResult(RESULT_OK, data);

		// Smart configuration either finished itself before opening this screen ("fromSmartLink")
		// or reads no result, so AcAddDevice listens for the device instead.
		ComponentName caller = getCallingActivity();
		if (getIntent().getBooleanExtra("fromSmartLink", false)
				|| (caller != null && caller.getClassName().equals(AcSmartLink.class.getName()))) {
			data.setAction("actionFromSmartLink");
			// Setting the package limits delivery of the broadcast to this app.
			data.setPackage(getPackageName());
			sendBroadcast(data);
		}
		// The screen closes in both cases; the result is set before the broadcast either way.
		finish();
	}
}
