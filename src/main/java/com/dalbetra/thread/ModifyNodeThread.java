/*
 * Sends an edit of one stored device node to the server through the application's shared
 * ClientCore. Execute issues modifyNodeInfo, and the reply goes either to the caller's Handler or
 * to localHandler. On code 200, localHandler fetches the whole node list. GetDevListhandler then
 * rebuilds appMain's PlayNode list, sets RESULT_OK and finishes the hosting Activity. The
 * constructors only capture the edit values, so Execute does the work.
 */
package com.dalbetra.thread;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Source.TFileListNode;
import com.Player.web.response.DevItemInfo;
import com.Player.web.response.ResponseCommon;
import com.Player.web.response.ResponseDevList;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;

import java.util.ArrayList;
import java.util.List;

public class ModifyNodeThread {
	private Handler handler;
	private Activity context;
	private ClientCore clientCore;
	private AppMain appMain;
	TFileListNode parent;
	String deviceName;
	String address;
	int port;
	int vendor;
	String username;
	private int iChNo;
	String pass;
	int stream;
	String Umid;
	TFileListNode node;
	boolean isIp;
	boolean isCamera;
	ShowProgress showProgress;
	
	/**
	 * Builds an edit for an address-and-port device; Umid stays null, and since handler stays null
	 * the reply is handled by localHandler.
	 */
	public ModifyNodeThread(Activity context, TFileListNode node, String deviceName, String address, int port, int vendor ,String username, String pass, int stream,int iChNo)
	{
		this.iChNo=iChNo;
		
		this.context = context;
		this.deviceName = deviceName;
		this.username = username;
		this.pass = pass;
		this.stream = stream;
		this.address = address;
		this.port = port;
		this.vendor = vendor;
		this.node = node;
		isIp = true;
		appMain = (AppMain) context.getApplication();
		clientCore = appMain.getClientCore();
		
	}
	
	/**
	 * The address form that delivers the modifyNodeInfo reply to the caller's handler, so this
	 * class shows no dialog, refreshes no list and finishes nothing.
	 */
	public ModifyNodeThread(Activity context, TFileListNode node, String deviceName, String address, int port, int vendor ,String username, String pass, int stream,int iChNo, Handler handler)
	{
		this.iChNo=iChNo;
		this.context = context;
		this.deviceName = deviceName;
		this.username = username;
		this.pass = pass;
		this.stream = stream;
		this.address = address;
		this.port = port;
		this.vendor = vendor;
		this.node = node;
		isIp = true;
		appMain = (AppMain) context.getApplication();
		clientCore = appMain.getClientCore();
		this.handler = handler;
	}
	
	/**
	 * Builds an edit for a device identified by Umid; the request carries a null address and port
	 * 0.
	 */
	public ModifyNodeThread(Activity context, TFileListNode node, String deviceName, String Umid, String username, String pass, int stream,int iChNo)
	{
		this.iChNo=iChNo;
		this.context = context;
		this.deviceName = deviceName;
		this.username = username;
		this.pass = pass;
		this.stream = stream;
		isIp = false;
		this.node = node;
		this.Umid = Umid;
		appMain = (AppMain) context.getApplication();
		clientCore = appMain.getClientCore();
	}
	
	public ModifyNodeThread(Activity context, TFileListNode node, String deviceName, String Umid, String username, String pass, int stream,int iChNo, Handler handler)
	{
		this.iChNo=iChNo;
		this.context = context;
		this.deviceName = deviceName;
		this.username = username;
		this.pass = pass;
		this.stream = stream;
		isIp = false;
		this.node = node;
		this.Umid = Umid;
		appMain = (AppMain) context.getApplication();
		clientCore = appMain.getClientCore();
		this.handler = handler;
	}
	
	public void Execute()
	{
		// The dialog is created on the first call and reused afterwards, but it is shown only when
		// this class handles the reply itself, since only its own callbacks dismiss it.
		if(showProgress==null)
		{
			showProgress=new ShowProgress(context);
		    showProgress.setMessage(R.string.modify_dev_n);
		}
		if(handler==null){
			showProgress.show();
		}
		TFileListNode giveNode = node;
		if(handler==null){
			// Node id, node type, id type and vendor id come from the existing node, while name,
			// address, credentials, channel and stream come from the constructor; the id is sent
			// as a decimal string, e.g. dwNodeId 1024 becomes "1024".
			clientCore.modifyNodeInfo("" + giveNode.dwNodeId, deviceName, 
					giveNode.iNodeType, giveNode.id_type, giveNode.usVendorId, 
					Umid, address, port, username, pass, iChNo,stream, "", 1, localHandler);
		}else{
			clientCore.modifyNodeInfo("" + giveNode.dwNodeId, deviceName, 
					giveNode.iNodeType, giveNode.id_type, giveNode.usVendorId, 
					Umid, address, port, username, pass, iChNo,stream, "", 1, handler);
		}
		
	}
	
	private Handler localHandler = new Handler() { 
		public void handleMessage(android.os.Message msg) {
			// Dismissed before the reply is inspected, so the dialog closes on success and failure
			// alike.
			if(showProgress!=null)showProgress.dismiss();
			ResponseCommon responseCommon = (ResponseCommon)msg.obj;
			if (responseCommon != null && responseCommon.h != null) {
				if (responseCommon.h.e == 200) 
				{	
					// A successful edit triggers a full node-list fetch so the cached list
					// reflects the change.
					clientCore.getNodeList(false,"", 0, 0,
							GetDevListhandler);
				} 
				else 
				{
					Log.e("modifyNodeInfo", "" + responseCommon.h.e);
					Show.toast(context, R.string.modify_dev_f);
				}
			} else 
			{
				Log.e("modifyNodeInfo", "" + msg.what);
				Show.toast(context, R.string.modify_dev_f);
			}
			super.handleMessage(msg);
		};
	};
	
	@SuppressLint("HandlerLeak")
	private Handler GetDevListhandler = new Handler(){
		@Override
		public void handleMessage(android.os.Message msg) {
			showProgress.dismiss();
			Show.toast(context, R.string.modify_dev_s);
			getDevList(msg);
		};
	};

	/**
	 * Converts the server's DevItemInfo entries to PlayNode, skipping null entries, and lets
	 * CommonData.GetChildrenRoute process the whole list before it replaces appMain's node list.
	 * Only code 200 ends the Activity; any other reply is just logged.
	 */
	void getDevList(Message msg) {
	
		ResponseDevList responseDevList = (ResponseDevList)msg.obj;
		if (responseDevList != null && responseDevList.h != null) {
			if (responseDevList.h.e == 200) {
				List<DevItemInfo>  nodes = responseDevList.b.nodes;
				List<PlayNode> devList=new ArrayList<PlayNode>();
				for(int i=0;i<nodes.size();i++)
				{
					DevItemInfo node=nodes.get(i);
					if(node!=null)
					{
						devList.add(PlayNode.ChangeData(node));
					}
				}
				CommonData.GetChildrenRoute(devList);
				appMain.setNodeList(devList);
				
				// The result must be set before finish() for the starting Activity to receive
				// RESULT_OK.
				context.setResult(Activity.RESULT_OK);
				
				context.finish();
			} else {
				Log.e("getNodeList", "" + responseDevList.h.e);
			}
		} else  {
			Log.e("getNodeList", "" + msg.what);
		}
	}

}
