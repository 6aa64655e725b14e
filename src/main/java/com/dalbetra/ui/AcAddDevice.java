/*
 * Lets the user add a camera device in one of three ways, each on its own page of a ViewPager: by
 * serial or cloud id, by IP address and port, or by starting Wi-Fi smart-link setup. When launched
 * with the isModify extra, the same screen instead edits the device passed in "node". The submit
 * button calls snSubmit or ipSubmit depending on currentPage. Adding runs GetChannelsThread to ask
 * the device for its channel count and then AddNodeThread. Editing runs ModifyNodeThread or
 * clientCore.modifyDevNum; their replies reach handler, which may send a channel update and then
 * refreshes the node list through GetDevListhandler. The channels field is shared by both forms,
 * and search, QR and smart-link results come back through onActivityResult and mReceiver.
 */
package com.dalbetra.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.net.NetworkInfo;
import android.net.wifi.WifiInfo;
import android.net.wifi.WifiManager;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.text.TextUtils;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.zijunlin.Zxing.Demo.CaptureActivity;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.smartlink.AcSmartLink;
import com.dalbetra.thread.AddNodeThread;
import com.dalbetra.thread.ModifyNodeThread;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.SearchDeviceInfo;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.List;

public class AcAddDevice extends Activity implements View.OnClickListener, ViewPager.OnPageChangeListener, CompoundButton.OnCheckedChangeListener {

	View layoutIp, layoutSn, layoutSmarkLink;
	Button btnSn, btnIp;
	ToggleButton tbSn,tbIp;
	TextView tvIp,tvSn;
	LinearLayout llIpChannel,llSnChannel;
	ViewPager viewPager;
	View snView, ipView, wifiView;
	/**
	 * Page list whose index is the page number used by currentPage and every setCurrentItem call:
	 * 0 is the serial page, 1 the IP page and 2 the smart-link page.
	 */
	List<View> views = new ArrayList<View>();
	/**
	 * Set only in onPageSelected; onClick reads it to choose snSubmit or ipSubmit and to open the
	 * search screen in IP or serial mode.
	 */
	int currentPage = 0;
	private ImageView ivAddSearch;
	View vTopLine;
	LinearLayout llTopBtn;
	/**
	 * Read in onCreate before the layouts are built, because initeSmarkLinkLayout needs it for the
	 * Wi-Fi name; mReceiver refreshes it on each connection.
	 */
	WifiInfo wifiInfo;
    private ImageView btnBack;
	private EditText etWiFiPwd;
	private TextView tvWifiName;
	private Button btnBeginSmarkLink;
	private Context context;
	AppMain appMain;
	List<PlayNode> deviceList;
	Button btnSmarkLink;
	private ClientCore clientCore;
	private ShowProgress pdLoading;

	/**
	 * View ids of the 1, 4, 8 and 16 channel icons, shared by the serial and IP layouts; index i
	 * here matches index i in ivSnChannels, ivIpChannels and the argument of setChannelIvState.
	 */
	private int[] channelIvIds = {
		R.id.iv_channel1,R.id.iv_channel4,R.id.iv_channel8,R.id.iv_channel16};

	ImageView ivSn1,ivSn16,ivSn4,ivSn8;
    /**
     * The array is built while these fields are still null, so its slots start null; initeSnLayout
     * and initeIpLayout fill them from the inflated layouts, and nothing may touch them before
     * those calls in onCreate.
     */
    private ImageView[] ivSnChannels = {ivSn1,ivSn4,ivSn8,ivSn16};

	ImageView ivIp1,ivIp16,ivIp4,ivIp8;
    private ImageView[] ivIpChannels = {ivIp1,ivIp4,ivIp8,ivIp16};
	
 	/**
 	 * Channel count used by both forms. It is set by icon clicks, reset to 1 when a multichannel
 	 * toggle is turned off, and overwritten by initeModifyDate and setChannelState.
 	 */
 	int channels = 1;
 	
	EditText etSnName,etSnSerial,etSnUser,etSnPwd,etIpName,etIpAddress,etIpPort,etIpUser,etIpPwd;
	private ImageButton BtnQrCode;
	/**
	 * Values loaded from the device being edited, so that submit can tell whether only the channel
	 * count changed; the two counts stay 0 unless the device had more than one channel.
	 */
	private int snOldChnum,ipOldChum;
	private String snOldName,snOldDevId,snOldUseName,snOldUsePwd;
	private String ipOldName,ipOldDevId,ipOldUseName,ipOldUsePwd;
	private TDevNodeInfor info;
	PlayNode deviceInfo;
	boolean isModify;
	private ShowProgress showProgress;
	/**
	 * Device id from a search or smart-link result; once set, ipSubmit adds through the id path
	 * instead of by address.
	 */
	private String resultDevId;
	/**
	 * Handles the reply to a modify request. On success it checks whether channels still differs
	 * from both stored old counts; if so it stores channels in both and sends modifyDevNum with
	 * this same handler, so that second reply also lands here. Otherwise it refreshes the node
	 * list.
	 */
	public Handler handler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			// A null reply, a missing header or any code other than 200 counts as failure and only
			// shows a toast.
			ResponseCommon modifyDeviceResp = (ResponseCommon) msg.obj;
			if(modifyDeviceResp != null && modifyDeviceResp.h != null){
				if(modifyDeviceResp.h.e == 200){
					// Example: editing a one-channel cloud device's name. snOldChnum and ipOldChum
					// are 0 and channels is 1, so modifyDevNum is sent with 1. Both counts become
					// 1, and the next reply goes to getNodeList.
					if(snOldChnum != channels && ipOldChum != channels) { // 更改了通道数
						snOldChnum = channels;
						ipOldChum = channels;
						clientCore.modifyDevNum(String.valueOf(deviceInfo.node.dwNodeId),
							deviceInfo.node.sDevId,channels,handler);
					}else{
						clientCore.getNodeList(false,"0",0,0,GetDevListhandler);
					}
				}else{
					Show.toast(context, R.string.modify_dev_f);
				}
			}else {
				Show.toast(context, R.string.modify_dev_f);
			}
			super.handleMessage(msg);
		}
	};
	@SuppressLint("HandlerLeak") 
	private Handler GetDevListhandler = new Handler(){
		@Override
		public void handleMessage(Message msg) {
			showProgress.dismiss();

			Show.toast(context, R.string.modify_dev_s);
			getDevList(msg);
		}
	};
	/**
	 * Converts each non-null DevItemInfo into a PlayNode and passes the list through
	 * CommonData.GetChildrenRoute. It then stores the list in AppMain and opens AcMain. A null
	 * response or a non-200 code leaves the stored list as it was and stays on this screen.
	 */
	void getDevList(Message msg){
		ResponseDevList devList = (ResponseDevList) msg.obj;
		if(devList != null && devList.h != null && devList.h.e == 200){
			List<DevItemInfo> leaves = devList.b.nodes;
			List<PlayNode> nodes = new ArrayList<PlayNode>();
			for (int i = 0; i < leaves.size(); i++) {
				DevItemInfo warn = leaves.get(i);
				if(warn != null) {
					nodes.add(PlayNode.ChangeData(warn));
				}
			}

			CommonData.GetChildrenRoute(nodes);
			appMain.setNodeList(nodes);
			Intent i = new Intent();
			i.setClass(context, AcMain.class);
			startActivity(i);
		}
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		context = this;
		WifiManager wifiManager = (WifiManager) this.getSystemService(Context.WIFI_SERVICE);
		wifiInfo = wifiManager.getConnectionInfo();
		setContentView(R.layout.local_loginset);
		// Edit mode expects a serialized PlayNode in the "node" extra; the isModify block below
		// reads it.
		isModify = getIntent().getBooleanExtra("isModify",false);
		appMain = (AppMain)getApplication();
		clientCore = appMain.getClientCore();
		deviceList = appMain.getNodeList();
		showProgress = new ShowProgress(this);
		viewPager = (ViewPager) this.findViewById(R.id.vp_add_device);
		btnIp = (Button) findViewById(R.id.ip_btn);
		btnSn = (Button) findViewById(R.id.sn_btn);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setOnClickListener(this);
		btnSmarkLink = (Button) findViewById(R.id.wifismarklink_btn);
		llTopBtn = (LinearLayout) findViewById(R.id.login_type_ll);
		vTopLine =  findViewById(R.id.view_top_line);
		layoutIp = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_ip, null);
		layoutSn = LayoutInflater.from(this).inflate(
				R.layout.local_add_device_by_sn, null);
		layoutSmarkLink = LayoutInflater.from(this).inflate(
				R.layout.sc_config_iface, null);
		tbSn =  (ToggleButton) layoutSn.findViewById(R.id.tb_Sn);
		llSnChannel =  (LinearLayout) layoutSn.findViewById(R.id.ll_channel_sn);
		tbIp =  (ToggleButton) layoutIp.findViewById(R.id.tb_Ip);
		llIpChannel =  (LinearLayout) layoutIp.findViewById(R.id.ll_channel_ip);
		tvIp =  (TextView) layoutIp.findViewById(R.id.tv_Dev_Type_Ip);
		tvSn =  (TextView) layoutSn.findViewById(R.id.tv_Dev_Type_Sn);
		// Turning the toggle off hides the picker and forces channels back to 1. Turning it on
		// only shows the picker, and channels keeps its value until an icon is clicked.
		tbIp.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					llIpChannel.setVisibility(View.VISIBLE);
					tvIp.setText(getString(R.string.dev_type_Multichannel));
				}else{
					llIpChannel.setVisibility(View.GONE);
					channels = 1;
					tvIp.setText(getString(R.string.dev_type_single));
				}	
			}
		});
		tbSn.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
			@Override
			public void onCheckedChanged(CompoundButton buttonView,
					boolean isChecked) {
				if(isChecked){
					llSnChannel.setVisibility(View.VISIBLE);
					tvSn.setText(getString(R.string.dev_type_Multichannel));
				}else{
					llSnChannel.setVisibility(View.GONE);
					channels = 1;
					tvSn.setText(getString(R.string.dev_type_single));
				}
					
			}
		});
	
		// Adding order fixes the page indices used by currentPage and setCurrentItem.
		views.add(layoutSn);
		views.add(layoutIp);
		views.add(layoutSmarkLink);
		MyPagerAdapter adapter = new MyPagerAdapter();
		viewPager.setAdapter(adapter);
		viewPager.setOnPageChangeListener(this);
		btnSn.setOnClickListener(this);
		btnIp.setOnClickListener(this);
		btnSmarkLink.setOnClickListener(this);
		
		// These must run before the isModify block, which uses btnBeginSmarkLink and the form
		// fields they look up.
		initeSnLayout(layoutSn);
		initeIpLayout(layoutIp);
		initeSmarkLinkLayout(layoutSmarkLink);
		snView = findViewById(R.id.sn_line);
		ipView = findViewById(R.id.ip_line);
		wifiView = findViewById(R.id.wifi_line);
		ivAddSearch = (ImageView) findViewById(R.id.iv_add_search);
		ivAddSearch.setOnClickListener(this);
		
		// Edit mode locks the tab buttons and hides the tab bar, search and smart-link start. It
		// then loads the saved device into the page that matches its connection mode.
		if(isModify){
			btnIp.setEnabled(false);
			btnSn.setEnabled(false);
			btnSmarkLink.setEnabled(false);
			llTopBtn.setVisibility(View.INVISIBLE);
			vTopLine.setVisibility(View.GONE);
			ivAddSearch.setVisibility(View.GONE);
			TextView vTopTitle = (TextView)findViewById(R.id.title_view);
			vTopTitle.setText(getString(R.string.modify_device_paramete));
			btnBeginSmarkLink.setVisibility(View.GONE);
			deviceInfo = (PlayNode) getIntent().getSerializableExtra("node");
			// Paging is disabled while modifying an existing device
			viewPager.setOnTouchListener(new View.OnTouchListener() {
				
				@Override
				public boolean onTouch(View v, MotionEvent event) {
					// Consuming every touch blocks swiping, while setCurrentItem calls in code
					// still switch pages.
					return true;
				}
			});
			// Rebuilds the node details from the device id and connection mode; initeModifyDate
			// fills the form from them and from deviceInfo.
			info = TDevNodeInfor.changeToTDevNodeInfor(deviceInfo.getDeviceId(),
					deviceInfo.node.iConnMode);
			initeModifyDate(info);
		}
		// The serial tab starts highlighted because the pager opens on page 0; onPageSelected
		// recolours the tabs afterwards.
		btnSn.setTextColor(getResources().getColor(R.color.maintheme));
		addWiFiChangeListener();

		if (ContextCompat.checkSelfPermission(this,
				Manifest.permission.ACCESS_FINE_LOCATION)
				!= PackageManager.PERMISSION_GRANTED) {
			// Request code 200 is checked in onRequestPermissionsResult.
			ActivityCompat.requestPermissions(this,
					new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, 200);
		}
	}

	/**
	 * Handles two actions. A Wi-Fi network state change refreshes the shown network name, and
	 * "actionFromSmartLink" carries a SearchDeviceInfo that fills a form just like a search
	 * result.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			if (intent.getAction().equals(WifiManager.NETWORK_STATE_CHANGED_ACTION)) {
				// 监听网络连接状态
				NetworkInfo info = intent.getParcelableExtra(WifiManager.EXTRA_NETWORK_INFO);
				if (info.getState().equals(NetworkInfo.State.CONNECTED)) {
					WifiManager wifiManager = (WifiManager) context.getSystemService(Context.WIFI_SERVICE);
					wifiInfo =wifiManager.getConnectionInfo();
					// A null BSSID is treated as not associated, so the name is blanked; the
					// start_config click then refuses to continue.
					if (wifiInfo.getBSSID() != null) {
						tvWifiName.setText(wifiInfo.getSSID());
					}else{
						tvWifiName.setText("");
					}
				} else if (info.getState().equals(NetworkInfo.State.DISCONNECTED)) {

				}
			}else if (intent.getAction().equals("actionFromSmartLink")) {
				SearchDeviceInfo searchInfo = (SearchDeviceInfo) intent.getSerializableExtra("searchInfo");
				if(searchInfo != null) {
					boolean isIp = intent.getBooleanExtra("isIp", false);
					initeModifyData(searchInfo, isIp);
					resultDevId = searchInfo.sDevId;
				}
			}
		}
	};

	private void addWiFiChangeListener() {
		IntentFilter filter = new IntentFilter();
		// This string is the value of WifiManager.NETWORK_STATE_CHANGED_ACTION, the action
		// onReceive compares against.
		filter.addAction("android.net.wifi.STATE_CHANGE");
		filter.addAction("actionFromSmartLink");
		// Registered in onCreate and unregistered in onDestroy, so the receiver lasts as long as
		// the Activity.
		registerReceiver(mReceiver, filter);
	}

	@Override
	protected void onDestroy() {
		unregisterReceiver(mReceiver);
		super.onDestroy();
	}

	/**
	 * Connection mode DER fills the IP page and CLOUD fills the serial page, saving the old values
	 * for later comparison. The channel count is then copied into channels and its icon is
	 * selected. A count other than 1, 4, 8 or 16 leaves the icons as they were.
	 */
	void initeModifyDate(TDevNodeInfor info){
		Log.w("info","设备名："+info.sNodeName+"厂商："+info.dwVendorId+",设备类型："+
				info.devicetype+"，用户名:"+info.pDevUser+",UmeyeID :"+info.pDevId+"，地址："+info.pAddress+"连接模式："+
				info.iConnMode+"码流："+info.streamtype+"通道数："+info.iChNo+",端口："+info.devport);
		if(info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
			
			viewPager.setCurrentItem(1);
			ipOldName = deviceInfo.getName();
			ipOldDevId = String.valueOf(info.devport);
			ipOldUseName = info.pDevUser;
			ipOldUsePwd = info.pDevPwd;
			etIpName.setText(deviceInfo.getName());
			etIpAddress.setText(info.pAddress);
			etIpPort.setText(String.valueOf(info.devport));
			etIpUser.setText(info.pDevUser);
			etIpPwd.setText(info.pDevPwd);
			ivAddSearch.setVisibility(View.GONE);
			// setChecked(true) fires the toggle listener, which shows the channel picker; the old
			// count is recorded only when it is above 1.
			if(info.iChNo > 1){
				tbIp.setChecked(true);
				ipOldChum = info.iChNo;
			}

		}else if(info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
			viewPager.setCurrentItem(0);
			snOldName = deviceInfo.getName();
			snOldDevId = info.pDevId;
			snOldUseName = info.pDevUser;
			snOldUsePwd = info.pDevPwd;
			etSnName.setText(deviceInfo.getName());
			etSnSerial.setText(info.pDevId);
			etSnUser.setText(info.pDevUser);
			etSnPwd.setText(info.pDevPwd);
			ivAddSearch.setVisibility(View.GONE);
			if(info.iChNo > 1){
				tbSn.setChecked(true);
				snOldChnum = info.iChNo;
			}
		}
		// Example: iChNo 8 sets channels to 8 and calls setChannelIvState(2), selecting the third
		// icon on both pages.
		channels = info.iChNo;
		switch (info.iChNo) {
		case 1:
			setChannelIvState(0);
			break;
		case 4:
			setChannelIvState(1);
			break;
		case 8:
			setChannelIvState(2);
			break;
		case 16:
			setChannelIvState(3);
			break;
		}
	}
	 
	 /**
	  * Looks up the serial page fields and routes the submit, return and QR buttons to onClick. It
	  * defaults the user to admin and fills ivSnChannels slot i from channelIvIds[i], with the
	  * 1-channel icon selected.
	  */
	 void initeSnLayout(View v){
		 BtnQrCode = (ImageButton) v.findViewById(R.id.ib_core_btn);
		 etSnName =  (EditText)v.findViewById(R.id.et_device_sn_name);
		 etSnSerial =  (EditText)v.findViewById(R.id.et_device_sn_sn);
		 etSnUser =  (EditText)v.findViewById(R.id.et_device_sn_username);
		 etSnPwd =  (EditText)v.findViewById(R.id.et_device_sn_password);
		 v.findViewById(R.id.submit_btn).setOnClickListener(this);
		 v.findViewById(R.id.return_btn).setOnClickListener(this);
         etSnUser.setText("admin");
         etSnPwd.setText("");
		 BtnQrCode.setOnClickListener(this);
		 
         for (int i = 0; i < channelIvIds.length; i++) {
        	 ivSnChannels[i] = (ImageView) v.findViewById(channelIvIds[i]);
        	 ivSnChannels[i].setOnClickListener(this);
         }
         ivSnChannels[0].setSelected(true);
	 }
	 
	 /**
	  * Same setup for the IP page. Its submit and return buttons share ids with the serial page,
	  * so onClick uses currentPage to tell them apart.
	  */
	 void initeIpLayout(View v){
		 etIpName = (EditText) v.findViewById(R.id.et_device_name);
		 etIpAddress =  (EditText)v.findViewById(R.id.et_device_ip);
		 etIpPort =  (EditText)v.findViewById(R.id.et_device_port);
		 etIpUser =  (EditText)v.findViewById(R.id.et_device_username);
		 etIpPwd =  (EditText)v.findViewById(R.id.et_device_password);	
		 v.findViewById(R.id.submit_btn).setOnClickListener(this);
		 v.findViewById(R.id.return_btn).setOnClickListener(this);
		 etIpUser.setText("admin");
		 etIpPwd.setText("");
		
		 for (int i = 0; i < channelIvIds.length; i++) {
			 ivIpChannels[i] = (ImageView) v.findViewById(channelIvIds[i]);
			 ivIpChannels[i].setOnClickListener(this);
         }
         ivIpChannels[0].setSelected(true);
	 }
	 
	 /**
	  * Shows the current network name only when associated; it must run before the isModify block
	  * hides btnBeginSmarkLink.
	  */
	 void initeSmarkLinkLayout(View v){
	 	tvWifiName = (TextView) v.findViewById(R.id.tv_smarklink_wifiname);
	 	etWiFiPwd = (EditText) v.findViewById(R.id.et_smarklik_wifipwd);
	 	if (wifiInfo.getBSSID() != null) {
			tvWifiName.setText(wifiInfo.getSSID());
		}else{
			tvWifiName.setText("");
		}
		 btnBeginSmarkLink = (Button) v.findViewById(R.id.start_config);
		 btnBeginSmarkLink.setOnClickListener(this);
	}
	 
	 /**
	  * Reads and trims the serial form, rejects an empty name, serial or user, and then edits or
	  * adds.
	  */
	 void snSubmit(){
		 String name = etSnName.getText().toString().trim();
		 String sn   = etSnSerial.getText().toString().trim();
		 String user = etSnUser.getText().toString().trim();
		 String pass = etSnPwd.getText().toString().trim();
		 // Flattened list of all DVR nodes, used for the duplicate checks below.
		 List<PlayNode> lsData = CommonData.GetAllDvr(appMain.getNodeList());

		 if(TextUtils.isEmpty(name)){
			 Show.toast(context, R.string.NameEmpty);
			 return;
		 }
		 if(TextUtils.isEmpty(sn)){
			 Show.toast(context, R.string.UserNameEmpty);
			 return;
		 }else if(TextUtils.isEmpty(user)){
			 Show.toast(context, R.string.UserNameEmpty);
			 return;
		 }
		 // When editing, a name clash counts only against nodes with a different device id.
		 if(isModify){
			 for (int i = 0; i < lsData.size(); i++) {
				 PlayNode node = lsData.get(i);
				 if(name.equals(node.getName()) && !node.getDeviceId().equals(deviceInfo.getDeviceId())){
					 Show.toast(context, R.string.dev_existent);
					 return;
				 }
			 }
			 // If name, serial, user and password all match the loaded values, at most a channel
			 // change is sent. With the count also unchanged, no request is sent at all.
			 if(snOldName.equals(name) && snOldDevId.equals(sn) && snOldUseName.equals(user) && snOldUsePwd.equals(pass)){
				 if(snOldChnum != channels) { // 更改了通道数
					 snOldChnum = channels;
					 clientCore.modifyDevNum(String.valueOf(deviceInfo.node.dwNodeId),
							 deviceInfo.node.sDevId,channels,handler);
				 }
			 }else{
				 //修改原名称
				 ModifyNodeThread thread = new ModifyNodeThread(this,deviceInfo.getNode(),name,sn,user,pass,1,channels,handler);
				 thread.Execute();
				 showProgress.show();
			 }
		 }else{
			 // When adding, a node with the same name or with umid equal to the serial counts as a
			 // duplicate.
			 for (int i = 0; i < lsData.size(); i++) {
				 PlayNode node = lsData.get(i);
				 if(name.equals(node.getName()) || sn.equals(node.umid)){
					 Show.toast(context, R.string.dev_existent);
					 return;
				 }
			 }
			 // The channel count is first read from the device; the positive value it returns
			 // replaces channels when the node is added.
			 GetChannelsThread thread = new GetChannelsThread(name,sn,channels,user,pass,1);
			 thread.execute();
		 }
	 }
	 
	 /**
	  * Parses the port first, and a non-numeric port aborts with PortError. The vendor is 2060 for
	  * port 34567 and 1009 for any other port, the reverse of the port choice in initeModifyData.
	  */
	 void ipSubmit(){
		 String address = etIpAddress.getText().toString().trim();
		 int port;
		 try {
			 port = Integer.valueOf(etIpPort.getText().toString().trim());
		 } catch (NumberFormatException e) {
			 Show.toast(context, R.string.PortError);
			 return;
		 }
		 String user = etIpUser.getText().toString().trim();
		 String pass = etIpPwd.getText().toString().trim();
		 String name = etIpName.getText().toString().trim();
		 List<PlayNode> lsData = CommonData.GetAllDvr(appMain.getNodeList());
		 int vendor = 1009;
		 if(port == 34567)
			 vendor = 2060;
		 if(TextUtils.isEmpty(name)){
			 Show.toast(context, R.string.NameEmpty);
			 return;
		 }
		 if(TextUtils.isEmpty(user)){
			 Show.toast(context, R.string.UserNameEmpty);
			 return;
		 }
		 if(isModify){
			 for (int i = 0; i < lsData.size(); i++) {
				 PlayNode node = lsData.get(i);
				 if(name.equals(node.getName()) && !node.getDeviceId().equals(deviceInfo.getDeviceId())){
					 Show.toast(context, R.string.dev_existent);
					 return;
				 }
			 }
			 // Same unchanged-fields test as snSubmit; on a match, only a changed channel count is
			 // sent.
			 if(ipOldName.equals(name) && ipOldDevId.equals(address) && ipOldUseName.equals(user) && ipOldUsePwd.equals(pass)){
				 if(ipOldChum != channels) { // 更改了通道数
					 ipOldChum = channels;
					 clientCore.modifyDevNum(String.valueOf(deviceInfo.node.dwNodeId),
							 deviceInfo.node.sDevId,channels,handler);
				 }
			 }else{
				 ModifyNodeThread thread = new ModifyNodeThread(this,deviceInfo.getNode(),
				 		name,address,port,vendor,user,pass,1,channels,handler);
				 thread.Execute();
				 showProgress.show();
			 }
		 }else{
			 for (int i = 0; i < lsData.size(); i++) {
				 PlayNode node = lsData.get(i);
				 // When adding, a node with the same name or with ip equal to the address counts
				 // as a duplicate.
				 if(name.equals(node.getName()) || address.equals(node.ip )){
					 Show.toast(context, R.string.dev_existent);
					 return;
				 }
			 }
			 // Without a search or smart-link id the device is added by address, port and vendor.
			 // Otherwise the found id is used, and address and port are not passed.
			 if(resultDevId == null){
				 new GetChannelsThread(name, address, port, vendor, channels, user, pass, 1).execute();
			 }else{
				 GetChannelsThread thread = new GetChannelsThread(name,resultDevId,channels,user,pass,1);
				 thread.execute();
			 }

		 }
	 }
	 
	@Override
	public void onClick(View v) {
	      switch (v.getId())
	      {
	         // Submit and return exist on both pages with the same ids, so currentPage decides
	         // which form is submitted.
	         case R.id.return_btn:
	        	 finish();
	        	 break;
	         case R.id.submit_btn:
	        	 Log.d("onClick", "onClick"+currentPage);
	             if(currentPage == 0) {
					 snSubmit();
				 }else
				 	ipSubmit();
	        	 break;
	 		case R.id.ib_core_btn:
	 			// Request code 2; the scanned serial is handled in onActivityResult.
	 			startActivityForResult(new Intent(this,CaptureActivity.class), 2);
	 			break;
	 		case R.id.btn_back:
	 		  		finish();
	 			break;
	 		case R.id.sn_btn:
	 			viewPager.setCurrentItem(0);
	 			break;
	 		case R.id.ip_btn:
	 			viewPager.setCurrentItem(1);
	 			break;
	 		case R.id.wifismarklink_btn:
	 			viewPager.setCurrentItem(2);
	 			break;
	 		case R.id.iv_add_search:
	 			// Only page 1 searches in IP mode, and pages 0 and 2 search by serial; the result
	 			// comes back with request code 1.
	 			boolean isIp = currentPage == 1;
	 			startActivityForResult(new Intent(this, AcSearchDevice.class).putExtra("isIp",isIp), 1);
	 			break;
	 		// Icon clicks select the same index on both pages through setChannelIvState and set
	 		// the shared channels value.
	 		case R.id.iv_channel1:
	 			setChannelIvState(0);
	 			channels = 1;
	 			break;
	 		case R.id.iv_channel4:
	 			setChannelIvState(1);
	 			channels = 4;
	 			break;
	 		case R.id.iv_channel8:
	 			setChannelIvState(2);
	 			channels = 8;
	 			break;
	 		case R.id.iv_channel16:
	 			setChannelIvState(3);
	 			channels = 16;
	 			break;
	 		case R.id.start_config:
				// Checks in order that GPS is on, a network name is shown and the password is
				// non-empty; each failure shows a toast and returns. On success it passes the
				// password and current network name to AcSmartLink with request code 0x99.
				if(!Utils.gPSIsOPen(context)){
					Show.toast(context,getString(R.string.need_open_gps));
					return;
				}
	 			if(tvWifiName.getText() != null && tvWifiName.getText().toString().length()<1){
					Toast.makeText(this, getString(R.string.wifi_isnone),Toast.LENGTH_SHORT).show();
					return;
				}
				if(!etWiFiPwd.getText().toString().equals("")){
					//隐藏软键盘
					InputMethodManager inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
					inputMethodManager.hideSoftInputFromWindow(etWiFiPwd.getWindowToken(), 0);
					Intent intent=new Intent();
					intent.setClass(AcAddDevice.this, AcSmartLink.class);
					intent.putExtra("WiFiPwd", etWiFiPwd.getText().toString());
					intent.putExtra("WiFiName", wifiInfo.getSSID());
					startActivityForResult(intent,0x99);
				}else{
					Toast.makeText(this, getString(R.string.wifipwd_isnone),Toast.LENGTH_SHORT).show();
					return;
				}
	 			
	 			break;
	 		default:
	 			break;
	 		}
	}

	/**
	 * Keeps both pickers in step by clearing all four icons on each page and selecting index i on
	 * both; i must be 0 to 3.
	 */
	private void setChannelIvState(int i){
		for (int j = 0; j < ivIpChannels.length; j++) {
			ivIpChannels[j].setSelected(false);
		}
		ivIpChannels[i].setSelected(true);
		
		for (int j = 0; j < ivSnChannels.length; j++) {
			ivSnChannels[j].setSelected(false);
		}
		ivSnChannels[i].setSelected(true);
	}
	 
	/**
	 * Serves the three prebuilt page views. instantiateItem attaches a view and returns that view
	 * as its key, which is why isViewFromObject compares by identity.
	 */
	class MyPagerAdapter extends PagerAdapter {
		@Override
		public int getCount() {
			return views.size();
		}

		@Override
		public void destroyItem(ViewGroup container, int position, Object object)   {
			container.removeView(views.get(position));
		}
 
		@Override
		public boolean isViewFromObject(View arg0, Object arg1) {
			return arg0 == arg1;
		}
 
		@Override
		public Object instantiateItem(ViewGroup container, int position) {// 这个方法用来实例化页卡
		    container.addView(views.get(position));
	        return views.get(position);
		}
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// -1 is Activity.RESULT_OK; cancelled or failed results are ignored.
		if(resultCode == -1){
			// Search result: fills the matching page like the smart-link broadcast does and
			// remembers the device id for ipSubmit.
			if(requestCode == 1) {
				SearchDeviceInfo searchInfo = (SearchDeviceInfo) data.getSerializableExtra("searchInfo");
				if(searchInfo != null) {
					boolean isIp = data.getBooleanExtra("isIp", false);
					initeModifyData(searchInfo, isIp);
					resultDevId = searchInfo.sDevId;
				}
			}else if(requestCode == 2) {
				// QR result: the "serianumber" extra goes into the serial field, and a value
				// starting with "um" also resets the user to admin.
				String u=data.getStringExtra("serianumber");
				etSnSerial.setText(""+u);
				if(!TextUtils.isEmpty(u)){
					//um默认admin模式
					if("um".equals(u.substring(0,2))){
						etSnUser.setText("admin");
					}
				}
			}else if (requestCode == 0x99){
				// Smart-link result: switches to the serial page and puts the returned device id
				// in the serial field.
				String UmiD = data.getStringExtra("resultDevId");
				viewPager.setCurrentItem(0);
				etSnSerial.setText(UmiD);
			}
		}
	}

	/**
	 * Used when a found device reports more than one channel. It checks and locks the page's
	 * toggle, selects the icon for the count and disables all four icons so the count can't be
	 * changed. Counts 4, 8 and 16 map to their own icons, and any other count maps to 16; for
	 * example, chnum 32 gives the fourth icon and channels 16. Only the page named by isIp
	 * changes.
	 */
	void setChannelState(boolean isIp, int chnum){
		if(isIp){
			tbIp.setChecked(true);
			tbIp.setEnabled(false);
			ivIpChannels[0].setSelected(false);
			switch (chnum) {
				case 4:
					ivIpChannels[1].setSelected(true);
					channels = 4;
					break;
				case 8:
					ivIpChannels[2].setSelected(true);
					channels = 8;
					break;
				case 16:
					ivIpChannels[3].setSelected(true);
					channels = 16;
					break;
				default:
					ivIpChannels[3].setSelected(true);
					channels = 16;
					break;
			}
			for (int i = 0; i < ivIpChannels.length; i++) {
				ivIpChannels[i].setEnabled(false);
			}
		}else{
			tbSn.setChecked(true);
			tbSn.setEnabled(false);
			ivSnChannels[0].setSelected(false);
			switch (chnum) {
				case 4:
					ivSnChannels[1].setSelected(true);
					channels = 4;
					break;
				case 8:
					ivSnChannels[2].setSelected(true);
					channels = 8;
					break;
				case 16:
					ivSnChannels[3].setSelected(true);
					channels = 16;
					break;
				default:
					ivSnChannels[3].setSelected(true);
					channels = 16;
					break;
			}
			for (int i = 0; i < ivSnChannels.length; i++) {
				ivSnChannels[i].setEnabled(false);
			}
		}
	}

	/**
	 * Fills the IP or serial page from a found device, using the address or device id as the
	 * default name. It clears the password and hides the toggle for a single-channel device.
	 */
	void initeModifyData(SearchDeviceInfo searchInfo, boolean isIp){
		if(isIp){
			viewPager.setCurrentItem(1);
			etIpName.setText(searchInfo.getsIpaddr_1());
			etIpAddress.setText(searchInfo.getsIpaddr_1());
			// Vendor 2060 gives port 34567 and vendor 1009 gives 5800; any other vendor leaves the
			// port field unchanged.
			if(searchInfo.getDwVendorId() == 2060)
				etIpPort.setText(String.valueOf(34567));
			else if(searchInfo.getDwVendorId() == 1009)
				etIpPort.setText(String.valueOf(5800));
			etIpUser.setText(searchInfo.getsDevUserName());
			etIpPwd.setText("");
			if(searchInfo.getUsChNum() >1){
				setChannelState(isIp, searchInfo.getUsChNum());
			}else{
				tbIp.setVisibility(View.GONE);
			}
		}else{
			viewPager.setCurrentItem(0);
			etSnName.setText(searchInfo.getsDevId());
			etSnSerial.setText(searchInfo.getsDevId());
			etSnUser.setText(searchInfo.getsDevUserName());
			etSnPwd.setText("");
			if(searchInfo.getUsChNum() >1){
				setChannelState(isIp, searchInfo.getUsChNum());
			}else{
				tbSn.setVisibility(View.GONE);
			}
		}
	}
	@Override
	public void onPageScrollStateChanged(int arg0) {
		
	}
 
	@SuppressWarnings("deprecation")
	@Override
	public void onPageSelected(int arg0) {
		currentPage = arg0;
		if(arg0 == 0){
			btnIp.setTextColor(getResources().getColor(R.color.front_gray));
			btnSmarkLink.setTextColor(getResources().getColor(R.color.front_gray));
			btnSn.setTextColor(getResources().getColor(R.color.maintheme));
			
			snView.setVisibility(View.VISIBLE);
			ipView.setVisibility(View.GONE);
			wifiView.setVisibility(View.GONE);
		}else if(arg0 == 1){
			btnIp.setTextColor(getResources().getColor(R.color.maintheme));
			btnSn.setTextColor(getResources().getColor(R.color.front_gray));
			btnSmarkLink.setTextColor(getResources().getColor(R.color.front_gray));
			
			snView.setVisibility(View.GONE);
			ipView.setVisibility(View.VISIBLE);
			wifiView.setVisibility(View.GONE);
		}else{
			btnSn.setTextColor(getResources().getColor(R.color.front_gray));
			btnIp.setTextColor(getResources().getColor(R.color.front_gray));
			btnSmarkLink.setTextColor(getResources().getColor(R.color.maintheme));
			
			snView.setVisibility(View.GONE);
			ipView.setVisibility(View.GONE);
			wifiView.setVisibility(View.VISIBLE);
		}		
	}
	 
	@Override
	public void onPageScrolled(int arg0, float arg1, int arg2) {
		 
	}

	/**
	 * A button with id iv_device_ip_senior shows or hides the extra IP inputs; any other button
	 * does the same for the serial page's extra inputs.
	 */
	@Override
	public void onCheckedChanged(CompoundButton compoundButton, boolean b) {
		int id = compoundButton.getId();
		if(id == R.id.iv_device_ip_senior){
			findViewById(R.id.ll_device_ip_input_hide).setVisibility(b ? View.VISIBLE : View.GONE);
		}else{
			findViewById(R.id.ll_device_sn_input_hide).setVisibility(b ? View.VISIBLE : View.GONE);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		// Only the request from onCreate is handled; a denial shows a long toast and the screen
		// carries on.
		if(requestCode == 200) {
			if (grantResults.length > 0 && grantResults[0] != PackageManager.PERMISSION_GRANTED) {
				Toast.makeText(this, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS, Toast.LENGTH_LONG).show();
			}
		}
	}

	private void getpremisson() {

	}

	/**
	 * Background task that asks the device for its channel count before adding it. The
	 * five-argument constructor selects the address, port and vendor path, and the six-argument
	 * one selects the device-id path.
	 */
	class GetChannelsThread extends AsyncTask<Void, Void, Integer>{
		 String deviceName;
		 private String address;
		 private String Umid;
		private int port,vendor;
		int channels,stream;
		private String username,pass;
		private boolean isIp;
		 public GetChannelsThread(String deviceName,String address,int port,int vendor,
								  int channels,String username,String pass,int stream) {
			 this.deviceName = deviceName;
			 this.channels = channels;
			 this.username = username;
			 this.pass = pass;
			 this.stream = stream;
			 this.address = address;
			 this.port = port;
			 this.vendor = vendor;
			 isIp = true;
		}
		 public GetChannelsThread(String deviceName,String umid,int channels,String username,String pass,int stream) {
			 this.deviceName = deviceName;
			 this.channels = channels;
			 this.username = username;
			 this.pass = pass;
			 this.stream = stream;
			 isIp = false;
			 this.Umid = umid;
		 }
		@Override
		protected void onPreExecute() {
			// A new dialog is made for each run and stored in the Activity field; onPostExecute
			// dismisses it.
			pdLoading = new ShowProgress(AcAddDevice.this);
			pdLoading.setMessage(R.string.preconnect_monitor);
			pdLoading.show();
			super.onPreExecute();
		}
		
		@Override
		protected void onPostExecute(Integer result) {
			pdLoading.dismiss();
			// A positive result is the channel count used for AddNodeThread. -102, -101 and other
			// values each show an error toast; -112 also opens a dialog to add the device with a
			// chosen count.
			if(result > 0){
				if(isIp){
					new AddNodeThread(AcAddDevice.this, deviceName, address, port, vendor, result, username, pass, 1).execute();
				}else {
					new AddNodeThread(AcAddDevice.this, deviceName, Umid, result, username, pass, 1).execute();
				}
			}else {
				if (result == -102) {
					Show.toast(AcAddDevice.this, R.string.password_error3);
				} else if (result == -112) {
					Show.toast(AcAddDevice.this, R.string.alarminfo_equipment);
					final String[] temp1 = new String[] { "1", "4", "8", "16", "32" };
					new AlertDialog.Builder(AcAddDevice.this)
							.setTitle(getString(R.string.device_offline_add))
							.setSingleChoiceItems(temp1, 0,
									new DialogInterface.OnClickListener() {
										@Override
										public void onClick(DialogInterface dia,
															int i) {
											// Example: picking the third item, "8", adds the
											// device with 8 channels through the same path the
											// task used.
											if(isIp){
												new AddNodeThread(AcAddDevice.this, deviceName, address, port, vendor, Integer.parseInt(temp1[i]), username, pass, 1).execute();
											}else {
												new AddNodeThread(AcAddDevice.this, deviceName, Umid, Integer.parseInt(temp1[i]), username, pass, 1).execute();
											}
											dia.cancel();
										}
									}).setNegativeButton(R.string.Cancel, null).show();
				} else if (result == -101) {
					Show.toast(AcAddDevice.this, R.string.Invaled_UserName);
				} else {
					Show.toast(AcAddDevice.this, R.string.add_dev_f);
				}
			}
			super.onPostExecute(result);
		}

		@Override
		protected Integer doInBackground(Void... params) {
			// Runs off the UI thread. It queries by vendor, address and port or by device id, and
			// returns the player's raw result for onPostExecute to interpret.
			int ret = 0;
			if(isIp){
				Log.d("CameraGetDevChNum","vendor:"+vendor+",address"+address+",port"+port+",username"+username);
				ret = appMain.playerclient.CameraGetDevChNum(vendor,address,port,username,pass);
			}else {
				Log.d("CameraGetDevChNum","Umid:"+Umid+",username"+username);
				ret = appMain.playerclient.CameraGetDevChNum(Umid,username,pass);
			}
			Log.d("CameraGetDevChNum","CameraGetDevChNum:"+ret);
			return ret;
		}
	 }
}
