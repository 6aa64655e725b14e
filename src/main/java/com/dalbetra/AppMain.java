/*
 * Acts as the process-wide application object. onCreate installs the crash handler, builds the
 * player client, fetches the ClientCore singleton, creates a log-writer thread and an empty node
 * list, and stores itself so that getInstance() returns it; before onCreate runs, getInstance()
 * returns null. Other code then shares session state through it, such as the user, device nodes,
 * message and alarm lists, theme and a data counter, many of them behind synchronized accessors.
 * localModeCreateClient starts a background thread that creates the RTS client and polls its P2P
 * server state every five seconds, publishing the result in the static isServerLive flag.
 */
package com.dalbetra;

import android.app.Application;
import android.app.NotificationManager;
import android.content.res.Configuration;
import android.os.Environment;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Core.RtsCustomClient;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.UserInfo;
import com.dalbetra.utils.CrashHandler;
import com.dalbetra.utils.StreamData;
import com.dalbetra.utils.Utility;
import com.dalbetra.utils.WriteLogThread;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

public class AppMain extends Application {
    public PlayerClient playerclient;
    public RtsCustomClient rtsCustomClient;
    private static AppMain instance;
    /**
     * Counts consecutive failed connection checks in the polling thread, and is reset to 0 on any
     * success or once it reaches 3.
     */
    public int faildTimes = 0;
    private ClientCore clientCore ;
    public UserInfo userInfo;
    private long dataCount = 0;
    /**
     * Keeps the polling loop in localModeCreateClient running while true.
     */
    private boolean appLive = true;
    private WriteLogThread writeLogThread;
	private List<PlayNode> NodeList;
	private int themeStyle = 0;
	private ArrayList<MessageInfo> msgList;
	private ArrayList<MessageInfo> alarmList;
	/**
	 * Static, so it can be read without the instance, and true only when the latest poll returned
	 * status 2.
	 */
	public static boolean isServerLive;
	static NotificationManager nm;
	
	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	
    @Override
	public void onCreate() {
		//在全局Application的oncreat方法中执行
        CrashHandler.getInstance().init(getApplicationContext());
        playerclient = new PlayerClient();
    	instance = this;
    	clientCore = ClientCore.getInstance();
    	// Must come after the PlayerClient creation above, because createWriteLogThread hands
    	// playerclient to the new WriteLogThread.
    	createWriteLogThread();
    	NodeList = new ArrayList<PlayNode>();

		super.onCreate();
	}
    
	
    public static AppMain getInstance(){
    	return instance;
    }

    /**
     * Needs rtsCustomClient to exist already, since getRtsCustomClient is what creates it;
     * otherwise the thread fails on its first call. Each call starts another polling thread.
     */
    public void localModeCreateClient() {
    	new Thread(){
    		public void run() {
    			String serverAddress = StreamData.ServerAddress;
    			int port = StreamData.Port;
    			// A create result of 0 leads to one immediate second create call with the same
    			// address and port.
    			if (rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddress, port)==0) {
    				rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddress, port);
    			}
    			 try {
    				int status = 0;
    				 while (appLive) {
    					status = rtsCustomClient.QueryP2pServerConnState();
    			    	// Example: polls returning 1, 1, 1 raise faildTimes to 1, 2, 3, which
    			    	// triggers a recreate and a reset. A 2 at any point resets the count, so
    			    	// about 15 seconds of unbroken failure are needed.
    			    	isServerLive = status == 2;
    			    	if(!isServerLive){
    			    		faildTimes++;
    			    	}else{
    			    		faildTimes = 0;
    			    	}
    			    	// recreate the client after three failed checks in a row
    			    	if(faildTimes == 3){
    			    		faildTimes = 0;
    			    		if (rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddress, port)==0) {
    			    			rtsCustomClient.PlayerClient_RTS_CreateClient(serverAddress, port);
    		    			}
    			    	}
    			    	
						Thread.sleep(5*1000);
					}
				} catch (InterruptedException e) {
					// An interrupt during the sleep ends the polling loop, and nothing here starts
					// it again.
					e.printStackTrace();
				}
    			
    		};
    	}.start();;
	}
    
    public String getSDPath()
	{ 
		File sdDir = null; 
		boolean sdCardExist = Environment.getExternalStorageState().equals(
				Environment.MEDIA_MOUNTED);   //判断sd卡是否存在 
		if(sdCardExist)   
		{                               
			sdDir = Environment.getExternalStorageDirectory();//获取根目录 
		}   
		// null when external storage is not mounted
		return sdDir == null ? null : sdDir.toString(); 	   
	}
    
    public void onLowMemory() {
		super.onLowMemory();
	}

	public void onTerminate() {
		Log.w("Application", "Application destroy");
		super.onTerminate();
	}
	
	public int getThemeStyle(){
		return themeStyle;
	}
	
	public void setThemeStyle(int type){
		themeStyle = type;
	}
	
	public synchronized List<PlayNode> getNodeList(){
		return NodeList;
	}
	
	/**
	 * Returns the same list object as getNodeList, not a filtered copy.
	 */
	public synchronized List<PlayNode> getAllChildNodeList(){
		return NodeList;
	}
	public synchronized void setNodeList(List<PlayNode> list){
		NodeList = list;
	}
	
	public synchronized ArrayList<MessageInfo> getMsgList(){
		return msgList;
	}
	
	public synchronized void setMsgList(ArrayList<MessageInfo> list){
		msgList = list;
	}
	
	
	    public synchronized PlayerClient getPlayerclient() {
			return playerclient;
		}
	    
	    /**
	     * Creates the RTS client lazily on the first call, and being synchronized means concurrent
	     * callers get the same instance.
	     */
	    public synchronized RtsCustomClient getRtsCustomClient(){
	    	if(rtsCustomClient == null){
	    		rtsCustomClient = new RtsCustomClient();
	    	}
	    	return rtsCustomClient;
	    }
	    
	    /**
	     * Only drops the reference, so getPlayerclient returns null until setPlayerclient is
	     * called.
	     */
	    public synchronized void releaseClient(){
	    	playerclient = null;
	    }
	    
	    public WriteLogThread getWriteLogThread(){
	    	return writeLogThread;
	    }

	    public synchronized void setPlayerclient(PlayerClient pc){
	    	  playerclient = pc;
	    }
	    
	    public synchronized ClientCore getClientCore(){
	    	return clientCore;
	    }
	    
	    public synchronized UserInfo getUserInfo() {
			return userInfo;
		}

	    public synchronized void setUserInfo(UserInfo userInfo) {
			this.userInfo = userInfo;
		}
	    
	    public long getDataCount() {
			return dataCount;
		}
	    
	    /**
	     * Stores the counter and also persists it through Utility.saveData on every call.
	     */
	    public synchronized void setDataCount(long data) {
	    	  dataCount = data;
	    	  Utility.saveData(this, dataCount);
		}
	
		public WriteLogThread createWriteLogThread(){
			{
				// Clears the static flag shared by all WriteLogThread instances before building a
				// new one. The new thread gets the current playerclient and is not started here.
				WriteLogThread.isRun = false;
				writeLogThread = new WriteLogThread(playerclient);
			}
			return writeLogThread;
		}

		public void setWriteLogThread(WriteLogThread writeLogThread) {
			this.writeLogThread = writeLogThread;
		}

		public void setAlarmList(ArrayList<MessageInfo> list) {
				alarmList = list;
		}

		public void setClientCore(ClientCore clientCore) {
			this.clientCore = clientCore;
		}

		public ArrayList<MessageInfo> getAlarmList() {
			return alarmList;
		}
		
	
}
