/*
 * Runs a Wi-Fi provisioning screen: it takes the phone's current network and a password passed in
 * the intent, walks the user through hint pages, then hands SSID, BSSID, password and PIN to an
 * SCLibrary instance and starts it sending while a rotating animation plays. A background thread
 * waits on a fixed UDP port, and the first reply longer than one character goes to MsgHandler,
 * which stops the library and returns the text to the caller as "resultDevId". A network-state
 * receiver rebuilds the scan list and shortens the remaining config time once the target BSSID is
 * connected. The parts share the static SCParams fields and the configFinished, haveResult and
 * isActivityAlive flags, and initview must have built SCLib before onResume queries it.
 */
package com.dalbetra.smartlink;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.ActivityInfo;
import android.net.NetworkInfo;
import android.net.wifi.ScanResult;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.KeyEvent;
import android.view.View;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.LinearInterpolator;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.realtek.simpleconfiglib.SCLibrary;
import com.dalbetra.R;
import com.dalbetra.ui.AcSearchDevice;

import java.net.BindException;
import java.net.DatagramPacket;
import java.net.DatagramSocket;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.HashMap;
import java.util.List;

public class AcSmartLink extends Activity{

	private static final String TAG = "AcSmarkLink";

	//Handler msg
	private static final int MSG_STOP_CONFIG = 0;
	/**
	 * Codes sent to SCLib.TreadMsgHandler; handleMessage also matches the literal codes 5, 6 and
	 * 72, and 72 is the one the UDP listener in StartConfig posts.
	 */
	private static final int MSG_DISCOVER_ACK = 1;
	private static final int MSG_DISCOVERIES_TIMEOUT = -2;
	 private static final int MSG_SC_STOP = -1;
	
	
	//Context & Activity
	private Context context;
	private Activity activity;
	
	//SCLibrary
	private SCLibrary SCLib;

	//Config status
	private long startConfigTime;
	/**
	 * currentTime and timeElasped are written only by the receiver, as time since startConfigTime,
	 * to cut the library's remaining config time.
	 */
	private long currentTime;
	private long timeElasped;
	/**
	 * True while no run is in progress: StartConfig sets it false and every stop path sets it
	 * true, and the receiver changes config time only while it is false.
	 */
	private boolean configFinished = true;

	//Config view control
	
	
	
	private RelativeLayout sreach_animation;
	/**
	 * Hint overlay shown by the start_config button; back hides it while isShowSecondHint is set.
	 */
	private LinearLayout rlSecondHint;
	private Button btnHintNext,btnBackToConfig,btnHearSuccessNext;
	private TextView tvWifiName;
	private EditText etWiFiPwd;
	private Animation operatingAnim;
	private ImageView rotateImg;
	/**
	 * Password from the "WiFiPwd" extra; onCreate copies it to SCParams.PasswdText and initview
	 * puts it in the password field.
	 */
	String pwd;
	/**
	 * Read once in onCreate; autoConnectAndStart matches its SSID against the scan results, so a
	 * network change after that is not seen here.
	 */
	WifiInfo wifiInfo;

	//Received packet switch
	private boolean DiscovEnable;

	//WifiManager
	private List<ScanResult> mScanResults;
	private ScanResult mScanResult;

	//RBT100&RTK Req Dialog
	private ProgressDialog renameDevDialog;
	private ProgressDialog discovDialog;

	//CfgResultDialog
	private AlertDialog CfgResultDialog;
	/**
	 * Cleared each time ShowResultPopUpSafe rebuilds the result popup, and set again when a single
	 * client ends the flow.
	 */
	private boolean ResultShowable = true;

	//File Operation
	private FileOps fileOps;

	//ReName String
	private String ReNameStr;

	//Some Params
	private String PINSet;
	/**
	 * ShowResultPopUpSafe shows a popup only while this is 0 and no rename is pending.
	 */
	private int CurrentView = 0;

	//Wi-Fi Connected status
	private boolean WifiConnecting;
	/**
	 * GetAllWifiList resets these three flags on every rebuild and sets at most one, from
	 * WifiConnectStat, when the target BSSID is in the scan.
	 */
	private boolean WifiConnected = true;
	/**
	 * Name of the last broadcast NetworkInfo.State, e.g. "CONNECTED"; empty until the first
	 * broadcast, so no status matches before then.
	 */
	private String WifiConnectStat = new String();
	private boolean WifiDisconnected;

	//Others
	private boolean needReconnectWhenWifiChanged;
	private boolean RenamingOfConfig;

	/**
	 * Rows for a list view, each a map with keys "list_item_upper" (SSID) and "list_item_below"
	 * (BSSID, level, status).
	 */
	private List<HashMap<String, Object>> wifiArrayList = new ArrayList<HashMap<String, Object>>();
	/**
	 * True from onResume until onDestroy; it keeps the UDP listener looping and lets
	 * ShowResultPopUpSafe show a dialog.
	 */
	private boolean isActivityAlive;
	
	private boolean isShowSecondHint=false;  //是否显示第二个hint
	private boolean isShowThirdPage = false;  //是否显示第三个界面

	//Set once the device has answered on the UDP port
	private boolean haveResult = false;
	//The socket the listener waits on; closed at destroy
	private DatagramSocket resultSocket;
	
	@Override
	public void onCreate(Bundle savedInstanceState){
		super.onCreate(savedInstanceState);
		// Locks the screen to portrait, so rotation doesn't recreate the activity mid-config.
		this.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
		context = this ; 
		activity = this;
		setContentView(R.layout.sc_view_pager);		
		
		// The connection info is read before initview, which shows its SSID in the name field.
		WifiManager wifi_service = (WifiManager) context.getSystemService(WIFI_SERVICE); 
		wifiInfo = wifi_service.getConnectionInfo();
		pwd = getIntent().getStringExtra("WiFiPwd");
		SCParams.PasswdText = pwd;

		// initview creates SCLib, which onResume uses next, so it has to run here in onCreate.
		initview();

	}

	
	private void initview()
	{
		// Finds the views, loads the spinner animation, creates SCLib with its handler, and sets
		// up FileOps.
		sreach_animation = (RelativeLayout) findViewById(R.id.sreach_animation);
		rotateImg = (ImageView) findViewById(R.id.rotate_img);

		operatingAnim = AnimationUtils.loadAnimation(activity, R.anim.device_sreach_rotate);
		
		// A linear interpolator makes the search icon rotate at constant speed instead of easing
		// in and out.
		LinearInterpolator lin = new LinearInterpolator();
		operatingAnim.setInterpolator(lin);
		rlSecondHint= (LinearLayout) findViewById(R.id.rl_second_smarklink_hint);
		btnHintNext = (Button)findViewById(R.id.btn_second_smarklink_hint_next);
		btnHintNext.setOnClickListener(new ButtonListener());

		discovDialog = new ProgressDialog(this);
		renameDevDialog = new ProgressDialog(this);

		SCLib = new SCLibrary();
		// The library is initialised before its handler is set; MsgHandler is built on the main
		// thread, so its messages are handled there.
		SCLib.rtk_sc_init();
		SCLib.TreadMsgHandler = new MsgHandler();

		/*
		 Wi-Fi init
		 */
		SCLib.WifiInit(this);
		fileOps = new FileOps();
		// The key comes from the phone's MAC string and is set before the stored SSID/password
		// file is upgraded.
		fileOps.SetKey(SCLib.WifiGetMacStr());
		fileOps.UpgradeSsidPasswdFile();
		
		btnBackToConfig = (Button) findViewById(R.id.btn_smarklink_sreach_back);
		btnBackToConfig.setOnClickListener(new ButtonListener());
		tvWifiName = (TextView) findViewById(R.id.tv_smarklink_wifiname);
		etWiFiPwd = (EditText) findViewById(R.id.et_smarklik_wifipwd);
		etWiFiPwd.setText(pwd);
		// getSSID normally returns the SSID wrapped in double quotes, which is why
		// autoConnectAndStart adds quotes when matching.
		tvWifiName.setText(wifiInfo.getSSID());
		
		btnHearSuccessNext = (Button) findViewById(R.id.btn_smarklink_hear_success_next);
		btnHearSuccessNext.setOnClickListener(new ButtonListener());
	}
	
	@Override
	public void onResume(){
		IntentFilter mFilter = new IntentFilter();

		// With Wi-Fi off, the scan is deferred to the popup's "Turn on Wi-Fi" button; otherwise
		// the list is rebuilt at once.
		if (SCLib.WifiStatus() != WifiManager.WIFI_STATE_ENABLED) {
			OpenWifiPopUp();
		} else {
			SCLib.WifiStartScan();
			GetAllWifiList();
		}

		mFilter.addAction(WifiManager.NETWORK_STATE_CHANGED_ACTION);
		// Registered on every resume and unregistered in onPause, so broadcasts are handled only
		// while in the foreground.
		registerReceiver(mReceiver, mFilter);

		isActivityAlive = true;

		super.onResume();
	}

	@Override
	public void onPause() {
		unregisterReceiver(mReceiver);

		super.onPause();
	}

	@Override
	public void onDestroy() {
		super.onDestroy();

		// Stops the library and clears the shared SCParams connection fields, so a later instance
		// does not start with this network's SSID, BSSID or password.
		SCLib.rtk_sc_exit();

		SCParams.ConnectedSSID = null;
		SCParams.ConnectedBSSID = null;
		SCParams.ConnectedPasswd = null;
		SCParams.PasswdText = null;

		DiscovEnable = false;

		// Clearing the flag ends the listener loop; closing the socket makes a blocked receive
		// throw, so the thread wakes, fails the loop test and exits.
		isActivityAlive = false;
		if (resultSocket != null) {
			resultSocket.close();
		}
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back first hides the hint, then on the config page stops sending and hides the
		// animation, and otherwise finishes the activity.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			if (isShowSecondHint) {
				rlSecondHint.setVisibility(View.GONE);
			}else if (isShowThirdPage) {
				SCLib.rtk_sc_stop();
				configFinished = true;
				
				sreach_animation.setVisibility(View.GONE);
				rotateImg.clearAnimation();
				rlSecondHint.setVisibility(View.GONE);
			}else {
				activity.finish();
			}

		}

		return super.onKeyDown(keyCode, event);
	}

	/**
	 * One listener serves several buttons, dispatching on the clicked view's id.
	 */
	private class ButtonListener implements View.OnClickListener {
		@Override
		public void onClick(final View v) {
			switch (v.getId()) {
			case R.id.btn_smarklink_sreach_back:
				// Stops the library and marks the run finished before leaving, so no sending
				// outlives the screen.
				SCLib.rtk_sc_stop();
				configFinished = true;
				finish();
				break;

			case R.id.start_config:
				// Only a non-empty password advances: the keyboard is hidden and the second hint
				// shown.
				if (!etWiFiPwd.getText().toString().equals("")) {//点击弹出后再开始
				InputMethodManager im = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);  
			    im.hideSoftInputFromWindow(etWiFiPwd.getWindowToken(),InputMethodManager.RESULT_UNCHANGED_SHOWN);  
				rlSecondHint.setVisibility(View.VISIBLE);
				isShowSecondHint=true;
					}
				break;
				
			case R.id.btn_second_smarklink_hint_next:   //第二次点击 进行autoConnectAndStart()
				// The flag makes back stop the run instead of finishing the activity.
				isShowThirdPage = true;
				autoConnectAndStart(); 
				break;
				
			case R.id.btn_smarklink_hear_success_next: //再听到Success  点击下一步
				// Stops sending, closes this screen and opens AcSearchDevice with "fromSmartLink"
				// set to true.
				SCLib.rtk_sc_stop();
				finish();
				Intent intent = new Intent(AcSmartLink.this, AcSearchDevice.class);
				intent.putExtra("fromSmartLink", true);
				startActivityForResult(intent, -1);
				break;
				
				

			default:
				break;
			}
		}
	}

	/**
	 * Scans the library's current results for an exact BSSID match; null results count as absent.
	 */
	public boolean isBssidExist(String Bssid) {
		boolean Exist = false;
		List<ScanResult> scan_results = SCLib.WifiGetScanResults();
		if (scan_results == null) {
			Log.e(TAG, "No scan result.");
			return false;
		}

		for (int i = 0; i < scan_results.size(); i++) {
			if (scan_results.get(i).BSSID.equals(Bssid)) {
				return true;
			}
		}

		return Exist;
	}
	
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		// On each network-state change: records the state name, checks whether the connected BSSID
		// is the target, arms a quiet retry, adjusts config time, then rescans.
		public void onReceive(Context c, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				NetworkInfo mNetInfo = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);

				WifiConnectStat = mNetInfo.getState().toString();

				String ConnectedBSSID = SCLib.getConnectedWifiBSSID();
				// Set to 1 when the connected BSSID equals the target bare or quoted; e.g. target
				// aa:bb matches aa:bb or "aa:bb".
				int bssidMatch = 0;

				//Check BSSID matched
				if (SCParams.ConnectedBSSID != null && SCParams.ConnectedBSSID.length() != 0 
						&& ConnectedBSSID != null && (ConnectedBSSID.equals(new String("\"" + SCParams.ConnectedBSSID + "\""))
								|| ConnectedBSSID.equals(new String(SCParams.ConnectedBSSID)))) {
					bssidMatch = 1;
				}

				//Target BSSID is visible but not the connected one => retry quietly
				if (SCParams.ConnectedBSSID != null && SCParams.ConnectedBSSID.length() != 0 && 
						isBssidExist(SCParams.ConnectedBSSID) && bssidMatch == 0 && needReconnectWhenWifiChanged) {
					Log.w(TAG, "Launch Wi-Fi connecter retry...");
					// SCParams.mConnectQuiet is set and the trigger disarmed, so this runs once
					// per autoConnectAndStart.
					SCParams.mConnectQuiet = true;
					needReconnectWhenWifiChanged = false;
				}

				//SSID & BSSID Matched
				if (mNetInfo.getState().equals(NetworkInfo.State.CONNECTED)
						&& bssidMatch != 0) {
					// On a confirmed connection to the target, the SSID/password file is updated
					// and the typed password copied into ConnectedPasswd.
					fileOps.UpdateSsidPasswdFile();
					SCParams.ConnectedPasswd = new String(SCParams.PasswdText);

					if (!configFinished) {
						currentTime = System.currentTimeMillis();
						// With Total 120000 and Old 0 (as StartConfig sets), 5000 ms elapsed takes
						// the second branch: Old stays 0 and Total drops to 115000; 120000 ms or
						// more ends the run.
						timeElasped = currentTime - startConfigTime;
						if (timeElasped < SCLibrary.OldModeConfigTimeMs) {
							SCLibrary.OldModeConfigTimeMs -= timeElasped;
							SCLibrary.TotalConfigTimeMs -= timeElasped;
						} else if (timeElasped < SCLibrary.TotalConfigTimeMs) {
							SCLibrary.OldModeConfigTimeMs = 0;
							SCLibrary.TotalConfigTimeMs -= timeElasped;
						} else {
							configFinished = true;
						}
					}
				}
					
				// Every broadcast starts a new scan and rebuilds the list from the latest results.
				SCLib.WifiStartScan();
				GetAllWifiList();
			}
		}
	};

	public void GetAllWifiList() {
		// Keeps results above -100 dBm with a non-empty SSID, pulls out the target BSSID, sorts
		// the rest strongest first, and rebuilds mScanResults and wifiArrayList.
		List<ScanResult> ScanResults = SCLib.WifiGetScanResults();
		int totalNum = 0;
		int otherNum = 0;
		ScanResult connectedResult = null;

		if (ScanResults == null) {
			Log.e(TAG, "Get scan results error.");
			// On null results only the row list is cleared; mScanResults keeps its earlier
			// contents.
			wifiArrayList.clear();

			return;
		}

		totalNum = ScanResults.size();

		List<ScanResult> otherResults = new ArrayList<ScanResult>();

		WifiConnecting = false;
		WifiConnected = false;
		WifiDisconnected = false;

		if (ScanResults != null) {

			for (int i = 0; i < totalNum; i++) {
				if (ScanResults.get(i).level > -100 
						&& ScanResults.get(i).SSID != null
						&& ScanResults.get(i).SSID.length() != 0) {
					//Is this the network being configured?
					if (SCParams.ConnectedBSSID != null 
							&& SCParams.ConnectedBSSID.length() > 0
							&& SCParams.ConnectedBSSID.equals(ScanResults.get(i).BSSID)){
						if (WifiConnectStat.equals("CONNECTED")) {
							WifiConnected = true;
						} else if (WifiConnectStat.equals("CONNECTING")) {
							WifiConnecting = true;
						} else if (WifiConnectStat.equals("DISCONNECTED")) {
							WifiDisconnected = true;
						}

						connectedResult = ScanResults.get(i);
					} else {
						otherResults.add(ScanResults.get(i));
						otherNum++;
					}
				}
			}

			// Orders by level, strongest first: -40 dBm comes before -70 dBm, since compare(-70,
			// -40) gives -40 - (-70) = 30, which puts the -70 entry after.
			class cmp implements Comparator<ScanResult> {
				public int compare(ScanResult o1, ScanResult o2) {
					return o2.level - o1.level;
				}
			}

			Collections.sort(otherResults, new cmp());

			mScanResults = new ArrayList<ScanResult>();

			wifiArrayList.clear();

			// The target row leads only when its state was CONNECTED, CONNECTING or DISCONNECTED;
			// in any other state it is in neither list.
			if (WifiConnected || WifiConnecting || WifiDisconnected) {
				// readd preconfiged network;
				mScanResults.add(connectedResult);

				HashMap<String, Object> addedItem = new HashMap<String, Object>();
				addedItem.put("list_item_upper", connectedResult.SSID);
				if (WifiConnected) {
					addedItem.put("list_item_below",
							connectedResult.BSSID + "  " + connectedResult.level + "dBm" + "  Connected");
				} else if (WifiConnecting) {
					addedItem.put("list_item_below",
							connectedResult.BSSID + "  " + connectedResult.level + "dBm" + "  Connecting");
				} else {
					addedItem.put("list_item_below",
							connectedResult.BSSID + "  " + connectedResult.level + "dBm" + "  Disconnected");
				}

				wifiArrayList.add(addedItem);

				for (int i = 0; i < otherNum; i++) {		
					mScanResults.add(otherResults.get(i));

					HashMap<String, Object> newAddedItem = new HashMap<String, Object>();
					newAddedItem.put("list_item_upper", otherResults.get(i).SSID );						
					newAddedItem.put("list_item_below",
							otherResults.get(i).BSSID + "  " + otherResults.get(i).level + "dBm");					

					wifiArrayList.add(newAddedItem);						
				}

				HashMap<String, Object> newItem = new HashMap<String, Object>();
				// Both branches end with a fixed "Add more network......" row with an empty second
				// line.
				newItem.put("list_item_upper", "Add more network......");
				newItem.put("list_item_below", "");
				wifiArrayList.add(newItem);

			} else {
				for (int i = 0; i < otherNum; i++) {		
					mScanResults.add(otherResults.get(i));

					HashMap<String, Object> newAddedItem = new HashMap<String, Object>();
					newAddedItem.put("list_item_upper", otherResults.get(i).SSID);		
					newAddedItem.put("list_item_below",
							otherResults.get(i).BSSID + "  " + otherResults.get(i).level + "dBm");

					wifiArrayList.add(newAddedItem);						
				}

				HashMap<String, Object> newItem = new HashMap<String, Object>();
				newItem.put("list_item_upper", "Add more network......");
				newItem.put("list_item_below", "");
				wifiArrayList.add(newItem);
			}
		}
	}

	public void OpenWifiPopUp() {
		// The dialog can't be cancelled, so the user must turn Wi-Fi on (then a scan and list
		// rebuild) or exit.
		AlertDialog.Builder builder = new AlertDialog.Builder(this);

		builder.setTitle("Warning: Wi-Fi Disabled!").setIcon(
				R.drawable.ic_dialog_icon).setCancelable(false).setPositiveButton(
						"Turn on Wi-Fi",
						new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								SCLib.WifiOpen();
								SCLib.WifiStartScan();
								GetAllWifiList();
							}
						}).setNegativeButton("Exit",
								new DialogInterface.OnClickListener() {
							public void onClick(DialogInterface dialog,
									int which) {
								activity.finish();
							}
						});

		builder.show();
	}

	public void SendCtlDevPacket(final int Action, final String Pin,
			final String SendIpStr, final String ParaStr) {
		// Builds one control packet from Action, the library's default PIN, Pin and ParaStr, then
		// sends it 15 times about 1 ms apart on a new thread.
		new Thread(new Runnable() {
			int j = 0;

			@Override
			public void run() {
				android.os.Process.setThreadPriority(android.os.Process.THREAD_PRIORITY_DEFAULT);
				byte[] SendBuffer = SCCtlOps.rtk_sc_gen_control_packet(Action,
						SCLib.rtk_sc_get_default_pin(), Pin, ParaStr);

				for (j = 0; j < 15; j++) {
					SCLib.rtk_sc_send_control_packet(SendBuffer, SendIpStr);

					try {
						Thread.sleep(1);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}
				}
			}
		}).start();
	}

	public boolean ShowResultPopUpSafe() {
		// Returns true without showing anything when CurrentView isn't 0 or a rename is pending;
		// returns false only if the activity is no longer alive.
		if (!(CurrentView == 0 && !RenamingOfConfig)) {
			return true;
		}

		ResultShowable = false;

		// Any earlier result dialog is dismissed before a new one is built.
		if (CfgResultDialog != null && CfgResultDialog.isShowing()) {
			CfgResultDialog.dismiss();
		}

		if (!isActivityAlive) {
			Log.e(TAG, "Activity is not alive");
			return false;
		}

		ShowResultPopUp();

		return true;
	}

	public void ShowResultPopUp() {
		// Labels each connected client by name, or by MAC when it has none, and stores the PIN
		// ("null" if unset) for the first client's MAC.
		List<HashMap<String, Object>> ClientInfo = new ArrayList<HashMap<String, Object>>();
		List<String> ClientArray = new ArrayList<String>();

		int staNum = SCLib.rtk_sc_get_connected_sta_num();

		if (staNum == 0) {
			ClientArray.add("None");
		} else {
			SCLib.rtk_sc_get_connected_sta_info(ClientInfo);

			for (int i = 0; i < staNum; i++) {
				if (ClientInfo.get(i).get("Name") == null) {
					ClientArray.add((String) ClientInfo.get(i).get("MAC"));
				} else {
					ClientArray.add((String) ClientInfo.get(i).get("Name"));
				}
			}
		}

		if (ClientInfo.size() > 0) {
			fileOps.UpdateCtlPinFile(ClientInfo.get(0).get("MAC").toString(),
					(PINSet != null && PINSet.length() > 0) ? PINSet : "null");
		}

		AlertDialog.Builder builder2 = new AlertDialog.Builder(this);
		builder2.setTitle(getString(R.string.client_list)).setIcon(R.drawable.ic_dialog_icon)
		.setCancelable(false)
		.setItems(ClientArray.toArray(new String[ClientArray.size()]), null);

		// Exactly one client: the run stops and its label up to the first "_" is returned, e.g.
		// "abc_12" gives "abc"; with no "_" the whole label is returned.
		if (staNum > 0 && staNum < 2) {
			List<HashMap<String, Object>> info = new ArrayList<HashMap<String, Object>>();
			SCLib.rtk_sc_get_connected_sta_info(info);

			String device_id = ClientArray.get(0).toString();

			ResultShowable = true;
			SCLib.rtk_sc_stop();

			configFinished = true;
			sreach_animation.setVisibility(View.GONE);

			String[] str = device_id.split("_");
			// 設置返回值
			Intent intent = new Intent();
			intent.putExtra("resultDevId", str[0]);
			setResult(Activity.RESULT_OK, intent);

			finish();
		} else if (staNum >= 2) {
			// Two or more clients: a dialog lists them, and its button opens AcSearchDevice with
			// request code 1.
			builder2.setNegativeButton(getString(R.string.next_step),
					new DialogInterface.OnClickListener() {
				public void onClick(DialogInterface dialog, int which) {
					startActivityForResult(new Intent(AcSmartLink.this,
							AcSearchDevice.class), 1);//进入搜索
				}
			});
			builder2.create();
			CfgResultDialog = builder2.show();
		} else {//None
			// No clients: a dialog shows "None" with a single button that only closes it.
			builder2.setNegativeButton(getString(R.string.ok), null);//直接关闭此Dialog
			builder2.create();
			CfgResultDialog = builder2.show();
		}
	}

	public void StartConfig() {
		// Sets the library's static timing for this run: 120 s total, no old-mode time, one
		// profile round every 1000 ms, each packet sent once.
		SCLib.rtk_sc_set_packet_type(false);

		SCLibrary.TotalConfigTimeMs = 120000;
		SCLibrary.OldModeConfigTimeMs = 0;
		SCLibrary.ProfileSendRounds = 1;
		SCLibrary.ProfileSendTimeIntervalMs = 1000;
		SCLibrary.PacketSendTimeIntervalMs = 0;

		// On Samsung devices, packets are spaced 10 ms apart instead of back to back.
		if (Build.MANUFACTURER.equalsIgnoreCase("Samsung")) {
			SCLibrary.PacketSendTimeIntervalMs = 10;
		}

		SCLibrary.EachPacketSendCounts = 1;

		// autoConnectAndStart fills ConnectedSSID and ConnectedBSSID before calling here; without
		// them no run starts.
		if (SCParams.ConnectedSSID != null 
				&& SCParams.ConnectedBSSID != null) {
				// Polls for an IP up to 10 times with 300 ms sleeps, blocking the calling thread
				// for up to about 3 s before giving up with a toast.
				int retry = 10;
				int ipInt = SCLib.WifiGetIpInt();

				//Waiting for IP Address
				while (retry > 0) {
					if (ipInt != 0) {
						break;
					}

					ipInt = SCLib.WifiGetIpInt();

					try {
						Thread.sleep(300);
					} catch (InterruptedException e) {
						e.printStackTrace();
					}

					retry--;
				}

				if (ipInt == 0) {
					Log.e(TAG, "Allocating IP");
					Toast.makeText(activity, getString(R.string.wifi_isnone), Toast.LENGTH_SHORT).show();
					return;
				}
			
				// After the reset, the default PIN is applied only while PINSet is null; later
				// runs keep PINSet unchanged.
				SCLib.rtk_sc_reset();

				// Using default PIN
				if (PINSet == null) {
					SCLib.rtk_sc_set_default_pin("57289961");
					PINSet = "57289961";
				}

				SCLib.rtk_sc_set_pin(PINSet);

				SCLib.rtk_sc_set_ssid(SCParams.ConnectedSSID);

				// Open networks get an empty password; secured ones need ConnectedPasswd, or the
				// run is abandoned with a toast.
				if (!SCParams.IsOpenNetwork) {
					if (SCParams.ConnectedPasswd != null) {
						SCLib.rtk_sc_set_password(SCParams.ConnectedPasswd);
					} else {
						Log.e(TAG, "Please Enter Password");
						Toast.makeText(activity, getString(R.string.enter_password), Toast.LENGTH_SHORT).show();
						return;
					}
				} else {
					SCLib.rtk_sc_set_password("");
				}

				SCLib.rtk_sc_set_bssid(SCParams.ConnectedBSSID);

				// The start time and cleared flag let the receiver cut config time once the phone
				// reconnects.
				startConfigTime = System.currentTimeMillis();
				configFinished = false;
				sreach_animation.setVisibility(View.VISIBLE);
				rotateImg.startAnimation(operatingAnim);
				RenamingOfConfig = false;

				fileOps.UpdateSsidPasswdFile();
				SCParams.ConnectedPasswd = new String(SCParams.PasswdText);

				// Sending starts only after SSID, password, BSSID and PIN have all been set.
				SCLib.rtk_sc_start("", "");

				// Each pass binds a new socket on the fixed port, waits for one datagram of up to
				// 1024 bytes, and closes it in finally; a reply longer than one character sets
				// haveResult and posts code 72 with the text.
				new Thread() {
					public void run() {
						DatagramSocket ds = null;
						// Once haveResult is set, any listener started later ends without binding.
						while (!haveResult && isActivityAlive) {
							try {
								ds = new DatagramSocket(18159);// 接受目标端口
								resultSocket = ds;
								byte[] buf = new byte[1024];
								DatagramPacket dp = new DatagramPacket(buf, buf.length);
								ds.receive(dp);
								String strRecv = new String(dp.getData(), dp.getOffset(), dp.getLength());
								if (strRecv.length() > 1) {
									haveResult = true;
									Message msg = new Message();
									msg.what = 72;
									msg.obj=strRecv;
									SCLib.TreadMsgHandler.sendMessage(msg);
								}
								Log.e("str", strRecv);
							} catch (BindException e) {
								e.printStackTrace();// the port is held by an earlier listener, which waits on
								break;
							} catch (Exception e) {
								e.printStackTrace();
							} finally {
								if (ds != null) {
									ds.close();
								}
							}
						}
					}
				}.start();
			
		} else {
			// Reached when no target network has been chosen.
			Log.e(TAG, "Please select a Wi-Fi Network First");
			Toast.makeText(activity, getString(R.string.select_wifinetwork_first), Toast.LENGTH_SHORT).show();
		}
	}


	/**
	 * Picks the scan result of the currently connected Wi-Fi and starts the configuration.
	 */
	private void autoConnectAndStart() {
		// The matching scan result is the one whose SSID, wrapped in quotes, equals
		// wifiInfo.getSSID(); e.g. Home matches "Home".
		SCParams.addNewNetwork = false;

		for (int i = 0; mScanResults != null && i < mScanResults.size(); i++) {
			if (new String("\"" + mScanResults.get(i).SSID + "\"").equals(
					new String(wifiInfo.getSSID()))) {
				mScanResult = mScanResults.get(i);
				break;
			}
		}

		// mScanResult is never cleared here, so this check trips only when no match has ever been
		// found.
		if (mScanResult == null) {
			Toast.makeText(activity, getString(R.string.select_wifinetwork_first), Toast.LENGTH_SHORT).show();
			return;
		}

		Log.i(TAG, "Clicked SSID: " + mScanResult.SSID);

		//起到历史配置记录匹配作用
		fileOps.ParseSsidPasswdFile(mScanResult.SSID);
		// Quiet mode is off and the reconnect trigger armed before the receiver can see the next
		// state change.
		SCParams.mConnectQuiet = false;

		needReconnectWhenWifiChanged = true;
	
		// SCParams must be filled before StartConfig, which reads these fields.
		SCParams.ConnectedSSID = mScanResult.SSID;
		SCParams.ConnectedBSSID = mScanResult.BSSID;
		SCParams.ConnectedPasswd = new String(SCParams.PasswdText);

		StartConfig();
		
	}

	/**
	 * Handles messages from the library and the UDP listener on the main thread, where views and
	 * dialogs can be touched.
	 */
	private class MsgHandler extends Handler {
		byte ret;

		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case MSG_DISCOVERIES_TIMEOUT:
				// Discovery messages close the discovery dialog and disable further discovery
				// before handling the ack bytes.
				discovDialog.dismiss();
				DiscovEnable = false;
				Log.d(TAG, "Discovery timeout.");
				break;

			case MSG_DISCOVER_ACK:
				discovDialog.dismiss();
				DiscovEnable = false;

				SCCtlOps.handle_discover_ack((byte[]) msg.obj);
				boolean bNew = SCParams.DiscoveredNew;

				break;

			case MSG_STOP_CONFIG:
				SCLib.rtk_sc_stop();
				
				configFinished = true;
				if (!ShowResultPopUpSafe()) {
					return;
				}

				if (RenamingOfConfig) {
					List<HashMap<String, Object>> info = new ArrayList<HashMap<String, Object>>();
					SCLib.rtk_sc_get_connected_sta_info(info);

					String SendIp = info.get(0).get("IP").toString();

					if (!SendIp.equals("0.0.0.0")) {
						Log.d(TAG, "Client Got IP");

						renameDevDialog.setMessage(getString(R.string.rename) + "........");
						SendCtlDevPacket(3, PINSet, SendIp, ReNameStr);

						RenamingOfConfig = false;
					}
				}

				break;

			case MSG_SC_STOP:
				// Same as MSG_STOP_CONFIG but never sends a rename.
				SCLib.rtk_sc_stop();
				configFinished = true;
				ShowResultPopUpSafe();

				break;

			case 5:
				// msg.obj carries the elapsed config time in milliseconds.
				Toast.makeText(activity, getString(R.string.Config_time_elapsed) + msg.obj + "ms", Toast.LENGTH_LONG).show();
				break;

			case 6:
				SCLib.rtk_sc_stop();
				configFinished = true;
				break;
				
			case 72:    //收到信息 结束动画 返回结果
				// Unlike ShowResultPopUp, the raw UDP text is returned untrimmed as "resultDevId".
				SCLib.rtk_sc_stop();
				sreach_animation.setVisibility(View.GONE);
				Intent intent = new Intent();
				intent.putExtra("resultDevId", (String) msg.obj);//返回收到的内容
				setResult(Activity.RESULT_OK, intent);
				finish();// 返回到数据展示界面
				
				break;

			default:
				break;
			}
		}
	}
	
}
