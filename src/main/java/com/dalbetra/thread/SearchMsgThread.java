/*
 * Fetches the alarm list from the server and labels each alarm with its device's name from
 * appMain's node list. It carries over the new flag from the previously saved XML copy, then saves
 * the merged list and publishes it to appMain. execute shows a progress dialog and queries through
 * the ClientCore singleton. The reply Handler calls querySuccess on code 200, then notifies the
 * listener and dismisses the dialog whatever the outcome.
 */
package com.dalbetra.thread;

import android.content.Context;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.util.Log;

import com.Player.web.response.AlarmInfo;
import com.Player.web.response.ResponseQueryAlarm;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgAlertEvent;
import com.dalbetra.utils.ReadRecord;
import com.dalbetra.utils.SaveRecord;
import com.dalbetra.utils.ShowProgress;

import java.util.ArrayList;
import java.util.List;

public class SearchMsgThread
{
    
    /**
     * The field is static and the constructor replaces it with a path in the app's data directory,
     * so every instance and reader sees the last assigned value.
     */
    public static String ALARM_FILE_PATH = "AlarmList.xml";
    ShowProgress sp;
    
    int                           newAlarmNumber = 0;
    private AppMain               appMain;
    private ArrayList<MessageInfo> alarmlist;
    
    FgAlertEvent.ShowMsgNumberListener showNumber;
    Context context;
    String customID;
    public SearchMsgThread(Context context, FgAlertEvent.ShowMsgNumberListener showNumber)
    {
        this.appMain = (AppMain) context.getApplicationContext();
        this.showNumber = showNumber;
        ALARM_FILE_PATH = "//data//data//"+context.getPackageName()+"//AlarmList.xml";
        this.context = context;
        
        customID = context.getResources().getString(R.string.custom_name);
    }
    
    public void execute()
    {
           sp = new ShowProgress(context);
           sp.show();
        // 查询告警列表
           alarmlist = new ArrayList<MessageInfo>();
        ClientCore.getInstance().queryAlarm(0, 0, null, null, new int[] {2, 5}, null, null, new Handler()
        {
            
            @Override
            public void handleMessage(android.os.Message msg)
            {
                ResponseQueryAlarm responseQueryAlarm = (ResponseQueryAlarm) msg.obj;
                if (responseQueryAlarm != null && responseQueryAlarm.h != null)
                {
                    if (responseQueryAlarm.h.e == 200)
                    {
                        querySuccess(responseQueryAlarm);
                    }
                    else
                    {
                        Log.e("queryAlarm", "" + responseQueryAlarm.h.e);
                    }
                }
                else
                {
                		Log.e("queryAlarm", "" + msg.what);
                }
                // The listener is called after every reply, failures included, so the caller's
                // count refreshes either way.
                if (showNumber != null)
                {
                    showNumber.showNumber(0, newAlarmNumber);
                }
                sp.dismiss();
                super.handleMessage(msg);
            }
        });
    }

	void querySuccess(ResponseQueryAlarm responseQueryAlarm)
    {
    		// Cleared so a repeated query replaces the earlier result instead of appending to it.
    		alarmlist.clear();
        AlarmInfo[] alarms = responseQueryAlarm.b.alarms;
        if (alarms != null)
        {
            for (int i = 0; i < alarms.length; i++)
            {
                MessageInfo alarmMessage = new MessageInfo(context,alarms[i]);
                List<PlayNode> tempList = appMain.getNodeList();
				// The first node whose non-empty sDevId equals the alarm's dev_id supplies the
				// name. Alarms with no match, or a null node list, keep whatever name MessageInfo
				// gave them.
				if(tempList!=null){
	                for (int j = 0; j < tempList.size(); j++)
	                {
	                    PlayNode playNode =tempList.get(j);
	                    if (!TextUtils.isEmpty(playNode.node.sDevId)&&playNode.node.sDevId.equals(alarms[i].dev_id))
	                    {
	                    	alarmMessage.setName(playNode.getName());
	                        
	                        break;
	                    }
	                }
	           }
	            alarmlist.add(alarmMessage);
            }
        }
        
        // 刷新存在的消息
        List<MessageInfo> messageList = ReadRecord.readEventRecord(ALARM_FILE_PATH);
        // Copies each saved alarm's new flag onto the fetched alarm with the same id. For example,
        // if alarm A was saved as not new, the fetched A becomes not new, while alarms absent from
        // the file keep their constructor default. Saved alarms the server no longer returns
        // disappear when the file is rewritten below.
        for (int i = 0; i < messageList.size(); i++)
        {
            MessageInfo message = messageList.get(i);
            for (int j = 0; j < alarmlist.size(); j++)
            {
                MessageInfo alarmMessage = alarmlist.get(j);
                if (message.getAlarmId().equals(alarmMessage.getAlarmId()))
                {
                    alarmMessage.setNew(message.isNew());
                    break;
                }
            }
        }
        
        if (newAlarmNumber > 0)
        {
            newAlarmNumber = 0;
        }
        
        SaveRecord.saveEventXml(ALARM_FILE_PATH, alarmlist);
        // An empty result only shows a toast and leaves appMain's previous alarm list in place.
        if(alarmlist.size()<=0){
        	Show.toast(context, R.string.nodataerro);
        }else{
        	 appMain.setAlarmList(alarmlist);
        }

    }
    
}
