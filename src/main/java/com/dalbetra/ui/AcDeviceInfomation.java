/*
 * Shows one device node passed in as currentId and offers actions on it: channel alarm settings,
 * parameter editing in AcAddDevice, deletion and, for a main node, video mode settings. isMainNode
 * decides which rows are visible and where the title comes from. Deletion runs showDeleteDialog,
 * deleteDevice, deleteHander, a fresh node-list request and getDevList, which on a 200 reply
 * replaces the app node list and closes the screen. The video action fetches VmsInfo on a
 * background thread and hands it to handler, which opens AcVideoModeSetting. onResume swaps
 * selectNode for the current copy in the app node list.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.alibaba.fastjson.JSON;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.entity.VmsInfo;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utils;
import com.dalbetra.view.MyDelAlertDialog;

import java.util.ArrayList;
import java.util.List;

/**
 * 设备信息，删除设备
 *
 */
public class AcDeviceInfomation extends Activity implements View.OnClickListener{

	private Activity con;
	public AppMain appMain;
	private ShowProgress showProgress,progressDialog; 
	private ImageView btnBack; //返回按钮
	private TextView title;

	/**
	 * The same code, 153, is used for every screen this class starts for a result.
	 */
	private static int REQUESTCODE=153;
	private static int requestCode = REQUESTCODE;
	private RelativeLayout rlModify, rlAlarmSetting;
	/**
	 * Built once in onCreate from the passed node's device id and connection mode; onResume
	 * refreshes selectNode but not this, so parameter setting and the video call keep the
	 * connection mode seen at launch.
	 */
	private TDevNodeInfor info;
	private ArrayAdapter<String> spAdpter;
	private LinearLayout llSdardInfoAndVideosetting;
	private boolean isMainNode;
	private String devName = "";
	private ClientCore clientCore;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		con = this;
		appMain = (AppMain)con.getApplicationContext();
		setContentView(R.layout.ac_device_info);
		showProgress = new ShowProgress(con);
		showProgress.setMessage(getString(R.string.loading));
		// The caller must pass a PlayNode under currentId; without it the next line throws
		// NullPointerException.
		selectNode=(PlayNode) getIntent().getSerializableExtra("currentId");
		info = TDevNodeInfor.changeToTDevNodeInfor(selectNode.getDeviceId(), selectNode.node.iConnMode);
		isMainNode = getIntent().getBooleanExtra("isMainNode",false);
		// devName is read only for child nodes; for a main node it stays empty and the title comes
		// from the node's own name.
		if(!isMainNode){
			devName = getIntent().getStringExtra("devName");
		}
		initeView();
		setDvrNodeListView();


		super.onCreate(savedInstanceState);
	}
	private PlayNode selectNode;
	public final int OK =0;
	public final int ERROR = 1;
	private List<PlayNode> dvrNodeList = new ArrayList<PlayNode>();
	private void initeView(){
		progressDialog = new ShowProgress(con);
		spAdpter=new ArrayAdapter<String>(con, android.R.layout.simple_spinner_item);
		spAdpter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);

		findViewById(R.id.alarm_settings).setOnClickListener(this);
		findViewById(R.id.parameters_setting).setOnClickListener(this);
		findViewById(R.id.device_delete).setOnClickListener(this);
		btnBack = (ImageView) findViewById(R.id.btn_back);
		btnBack.setVisibility(View.VISIBLE);
		btnBack.setOnClickListener(this);
		rlAlarmSetting = (RelativeLayout) findViewById(R.id.alarm_settings);
		// A main node hides the alarm row and shows the SD card and video block; a child node
		// keeps the alarm row but hides parameter setting and delete.
		if(isMainNode){
			rlAlarmSetting.setVisibility(View.GONE);
			llSdardInfoAndVideosetting = (LinearLayout) findViewById(R.id.ll_about_sdcard);
			llSdardInfoAndVideosetting.setVisibility(View.VISIBLE);
			llSdardInfoAndVideosetting.findViewById(R.id.ll_video_setting).setOnClickListener(this);
		}else{
			findViewById(R.id.parameters_setting).setVisibility(View.GONE);
			findViewById(R.id.device_delete).setVisibility(View.GONE);
		}
		title= (TextView) findViewById(R.id.tv_head_view_title);
		if(!isMainNode){
			title.setText(devName);
		}else{
			title.setText(selectNode.getName().toString());	
		}
	}

	/**
	 * Only a 200 reply rebuilds the app node list, skipping null items, and closes the screen. A
	 * null reply, a missing header or another code leaves the list and the screen unchanged. Every
	 * reply closes the progress dialog.
	 */
	void getDevList(Message msg)
	{
		if (progressDialog != null&&progressDialog.isShowing())
			progressDialog.dismiss();
		ResponseDevList rs = (ResponseDevList)msg.obj;
		if (rs == null || rs.h == null) {

			return;
		}
		if (rs.h.e != 200)
		{

		} else
		{
			List<DevItemInfo> lst = rs.b.nodes;
			List<PlayNode> nodeList = new ArrayList<PlayNode>();
			// Items are converted with PlayNode.ChangeData in reply order, and GetChildrenRoute
			// runs on the whole list before it replaces the app's list.
			for (int i = 0; i < lst.size(); i ++) {
				DevItemInfo item = lst.get(i);
				if (item != null)
					nodeList.add(PlayNode.ChangeData(item));
			}
			CommonData.GetChildrenRoute(nodeList);
			appMain.setNodeList(nodeList);
			finish();

		}
	}

	/**
	 * Created with the activity on the main thread, so getDevList runs there and may finish the
	 * screen.
	 */
	private Handler GetDevListhandler = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			getDevList(msg);
		};
	};

	/**
	 * Receives what 0 or 1 from the reply handler built in deleteDevice.
	 */
	public Handler deleteHander = new Handler()
	{
		@Override
		public void handleMessage(Message msg)
		{
			// what 0 means the delete succeeded. The progress dialog is kept open while the list
			// is fetched again and is closed in getDevList, whatever its reply. what 1 closes it at once.
			ClientCore core = ClientCore.getInstance();
			switch (msg.what) {
			case 0:
				Show.toast(con, R.string.delete_success);
				// 删除成功后重新拉取设备列表
				core.getNodeList("0", 0, 0, GetDevListhandler);
				break;
			case 1:
				Show.toast(con, R.string.delete_failed);
				progressDialog.dismiss();
				break;
			default:
				break;
			}
		};
	};

	/**
	 * 收集所选设备下的子通道
	 */
	void setDvrNodeListView(){
		// Children are nodes whose dwParentNodeId equals the selected dwNodeId. A node with four
		// child channels gives four entries; a node with no children gives one entry, the node
		// itself, so position 0 then refers to the device.
		List<PlayNode> nodeList = appMain.getNodeList();
		for(int i =0;i<nodeList.size();i++){

			PlayNode item = nodeList.get(i);
			if(item.node.dwParentNodeId.equals(selectNode.node.dwNodeId)){
				dvrNodeList.add(item);
			}
		}
		if(dvrNodeList.size()==0){
			dvrNodeList.add(selectNode);
		}
	}

	@Override
	public void onResume() {
		// Swaps selectNode for the app list's entry with the same device id so later actions use
		// the current copy; with no match the copy from the intent is kept. dvrNodeList is not
		// rebuilt here.
		clientCore = ClientCore.getInstance();
		ArrayList<PlayNode> allNodeList = (ArrayList<PlayNode>) appMain.getNodeList();
		for (int i = 0; i < allNodeList.size(); i++) {
			if (allNodeList.get(i).getDeviceId().equals(selectNode.getDeviceId())) {
				selectNode = allNodeList.get(i);
				break;
			}
		}
		super.onResume();
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.w("onPause", "onPause----->FgMe");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "JobFragment--onStop");
	}

	@Override
	public void onClick(View v) {
		Intent intent = new Intent();
		switch (v.getId()) {

		case R.id.btn_back:
			finish();
			break;
		case R.id.alarm_settings://报警设置

			// Alarm settings receive the device id, sDevId and the devName taken from the intent.
			Intent intent1 = new Intent(con, AcAlertSettings.class);
			intent1.putExtra("currentId",selectNode.getDeviceId());
			intent1.putExtra("sDevId", selectNode.node.sDevId);
			intent1.putExtra("deviceName", devName);
			con.startActivityForResult(intent1, REQUESTCODE);
			break;
		case R.id.parameters_setting://参数设置
			if(selectNode!=null){

				// Both accepted connection modes open AcAddDevice in modify mode with the same
				// extras, including the channel count derived from the device id; any other mode
				// does nothing.
				int channalNum = Utils.getChannalNum(selectNode.getDeviceId());
				if(info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER)
				{
					Intent intent2 = new Intent(con,AcAddDevice.class);
					intent2.putExtra("currentId",selectNode.node.dwNodeId);
					intent2.putExtra("channels", channalNum);
					intent2.putExtra("isModify", true);
					intent2.putExtra("node", selectNode);
					con.startActivityForResult(intent2, REQUESTCODE);
				}else if(info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
					Intent intent2 = new Intent(con,AcAddDevice.class);
					intent2.putExtra("currentId",selectNode.node.dwNodeId);
					intent2.putExtra("channels",channalNum);
					intent2.putExtra("isModify",true);
					intent2.putExtra("node", selectNode);
					con.startActivityForResult(intent2, REQUESTCODE);
				}
			}else{
				Toast.makeText(con, con.getResources().getString(R.string.tip_select_device), Toast.LENGTH_SHORT).show();
			}

			break;
		case R.id.device_delete://删除设备
			if(selectNode!=null){
				showDeleteDialog(selectNode);
			}else{
				Toast.makeText(con, con.getResources().getString(R.string.tip_select_device), Toast.LENGTH_SHORT).show();
			}
			break;
		case R.id.ll_video_setting:
			showProgress.show();
			// The device call runs on a new thread and reports back through handler, which closes
			// showProgress whatever the result.
			new Thread(){
				@Override
				public void run() {
					try {
						// A null reply, a reply that does not parse, or an exception posts what 1,
						// shown as a fetch failure. A parsed VmsInfo is posted as what 2.
						byte[] resultData = Utils.CallCustomFunc(appMain, selectNode.umid, info, 21024, new byte[0]);
						if(resultData!=null){

							// The reply bytes are decoded with the platform default charset and
							// parsed by fastjson into VmsInfo.
							String rs = new String(resultData);
							VmsInfo data = JSON.parseObject(rs, VmsInfo.class);
							if(data!=null){
								Message msgs = new Message();
								msgs.obj=data;
								msgs.what=2;
								handler.sendMessage(msgs);
							}else{
								handler.sendEmptyMessage(1);
							}
							Log.e("rs",""+rs);
						}else{
							handler.sendEmptyMessage(1);
						}

					} catch (Exception e) {
						e.printStackTrace();
						handler.sendEmptyMessage(1);
					}
				}



			}.start();

			break;
		default:
			break;
		}
		if(intent.hasExtra("currentId")){
			startActivityForResult(intent, requestCode);
		}
	}



	/**
	 * Opens alarm settings for one channel only when the node uses the cloud connection mode and
	 * ClientCore is not on its local list; otherwise a toast explains which condition failed.
	 * selItem is the clicked position in dvrNodeList and is passed on as channalNo.
	 */
	private void selectDvrNodeToSetAlarm(int selItem, PlayNode pn) {
		Intent intent = new Intent();
		TDevNodeInfor info = TDevNodeInfor.changeToTDevNodeInfor(pn.getDeviceId(), pn.node.iConnMode);
		if(info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD){
			if(!clientCore.isLocalList()){
				if (pn != null) {
					intent.setClass(con, AcAlertSettings.class);
					intent.putExtra("currentId", pn.getDeviceId());
					intent.putExtra("sDevId", pn.node.sDevId);
					intent.putExtra("deviceName", pn.getName());
					intent.putExtra("channalNo", selItem);

					startActivityForResult(intent, requestCode);
				} else {
					Toast.makeText(con, con.getResources().getString(R.string.tip_select_device), Toast.LENGTH_SHORT).show();
				}
			}else{
				Toast.makeText(con, con.getString(R.string.login_tip), Toast.LENGTH_SHORT).show();
			}
		}else{
			Toast.makeText(con, con.getString(R.string.ip_not_support_alarm), Toast.LENGTH_SHORT).show();
		}
	}

	/**
	 * Only the positive button starts deleteDevice; the negative button has no listener.
	 */
	private void showDeleteDialog(final PlayNode node) {
		MyDelAlertDialog dialog = new MyDelAlertDialog(con);
		dialog.setTitle("");
		dialog.setMessage(con.getString(R.string.dev_manger_del_text));
		dialog.setPositiveButton(con.getString(R.string.positive), new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialogInterface, int which) {
				deleteDevice(node);
			}
		});
		dialog.setNegativeButton(con.getString(R.string.negative), null);
		dialog.show();
	}

	void deleteDevice(PlayNode node) {
		progressDialog.show();
		// The node is removed by its dwNodeId as a string together with its node type and id_type;
		// the reply maps header code 200 to what 0 for deleteHander and any other reply to what 1.
		ClientCore.getInstance().deleteNodeInfo(String.valueOf(node.node.dwNodeId), node.node.iNodeType, node.node.id_type, new Handler()
		{
			@Override
			public void handleMessage(Message msg) {
				ResponseCommon rs = (ResponseCommon) msg.obj;
				if (rs != null && rs.h != null)
				{
					if (rs.h.e == 200)
					{
						deleteHander.sendEmptyMessage(0);
					}else{
						deleteHander.sendEmptyMessage(1);
					}
				}else{
					deleteHander.sendEmptyMessage(1);
				}
				super.handleMessage(msg);
			}
		});
	}
	
	/**
	 * position indexes dvrNodeList, so it is also the channel number handed on to alarm settings.
	 */
	AdapterView.OnItemClickListener onItemClickListener = new AdapterView.OnItemClickListener() {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
			selectDvrNodeToSetAlarm(position, dvrNodeList.get(position));
		}
	};

	/**
	 * Answers the video-setting thread: it dismisses showProgress first, shows a toast on what 1,
	 * and on what 2 opens AcVideoModeSetting with selectNode and the parsed VmsInfo.
	 */
	private Handler handler = new Handler(){
		public void handleMessage(android.os.Message msg) {
			showProgress.dismiss();
			switch (msg.what) {
			case 1:
				Show.toast(con, getString(R.string.vms_getInfo_fail));
				break;
			case 2:
				Intent intent = new Intent();
				intent.setClass(con, AcVideoModeSetting.class);
				intent.putExtra("node", selectNode);
				VmsInfo data = (VmsInfo) msg.obj;
				intent.putExtra("data", data);
				startActivity(intent);
				break;

			default:
				break;
			}
		};
	};
}
