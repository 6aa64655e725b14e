/*
 * Broadcast receiver that, on each broadcast it gets, stores the result of
 * ApplicationUtils.netState in netOK and shows a long toast with the network error string when
 * that result is false. The address, login, port and xml fields are declared but not set by this
 * class.
 */
package com.dalbetra.entity;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.widget.Toast;

import com.dalbetra.R;
import com.dalbetra.utils.ApplicationUtils;

public class ConnectionChangeReceiver extends BroadcastReceiver {

	private static final String TAG = "ConnectionChangeReceiver";
	
	/*当前网络状态*/
	public boolean netOK;
	
	public String address;
	public String password;
	public String username;
	public String port;
	public String xml;
	public String imsi;
	public int mPort;
	
	 public ConnectionChangeReceiver() {
     }

    @Override
    public void onReceive(Context context, Intent intent) {       
        netOK=ApplicationUtils.netState(context);
        if (!netOK) { 
        	Toast.makeText(context, context.getString(R.string.EE_DVR_SDK_NET_ERROR), Toast.LENGTH_LONG).show();
        }
    }  
}
