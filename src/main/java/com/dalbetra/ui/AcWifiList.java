/*
 * onCreate titles the screen with the matching node's name. onResume registers for scan
 * broadcasts, shows the results the phone already has, then asks for a fresh scan. Each results
 * broadcast redraws the list. onPause unregisters the receiver, so updates arrive only while the
 * screen is in front.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.ApAdapter;
import com.dalbetra.entity.PlayNode;

import java.util.ArrayList;
import java.util.List;

/**
 * The Wi-Fi networks in range of the phone, for the device that AcMenu names by its node id
 * ("currentId"): the device's name is the title, and the list follows each new scan.
 */
public class AcWifiList extends Activity {

	private WifiManager wifiManager;
	private ApAdapter adapter;
	private TextView tvState;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_wifi_list);
		wifiManager = (WifiManager) getApplicationContext().getSystemService(Context.WIFI_SERVICE);
		tvState = (TextView) findViewById(R.id.tv_wifi_state);
		adapter = new ApAdapter(this);
		((ListView) findViewById(R.id.lv_wifi)).setAdapter(adapter);
		findViewById(R.id.btn_back).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});

		// The int id is compared as text with dwNodeId; a missing extra becomes "0". When no node
		// matches, the title keeps the layout's text.
		String nodeId = String.valueOf(getIntent().getIntExtra("currentId", 0));
		List<PlayNode> nodes = ((AppMain) getApplication()).getNodeList();
		for (int i = 0; nodes != null && i < nodes.size(); i++) {
			if (nodeId.equals(nodes.get(i).node.dwNodeId)) {
				((TextView) findViewById(R.id.tv_wifi_title)).setText(nodes.get(i).getName());
				break;
			}
		}
	}

	@Override
	protected void onResume() {
		super.onResume();
		// Registering before startScan makes sure the results of this scan are not missed; the
		// cached list fills the screen until they arrive.
		registerReceiver(scanReceiver, new IntentFilter(WifiManager.SCAN_RESULTS_AVAILABLE_ACTION));
		showScanResults();
		wifiManager.startScan();
	}

	@Override
	protected void onPause() {
		// Must pair with the registration in onResume, since unregistering a receiver that is not
		// registered throws.
		unregisterReceiver(scanReceiver);
		super.onPause();
	}

	private BroadcastReceiver scanReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			showScanResults();
		}
	};

	private void showScanResults() {
		List<ScanResult> results = new ArrayList<ScanResult>();
		List<ScanResult> scan = wifiManager.getScanResults();
		if (scan != null) {
			for (ScanResult r : scan) {
				// Networks with an empty SSID are left out.
				if (r.SSID != null && r.SSID.length() > 0) {
					results.add(r);
				}
			}
		}
		adapter.setNodeList(results);
		tvState.setVisibility(results.size() == 0 ? View.VISIBLE : View.GONE);
	}
}
