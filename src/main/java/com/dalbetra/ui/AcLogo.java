/*
 * Shows the welcome screen, applies the saved theme through the AppMain application object, and
 * starts the push service before choosing the next screen. If ClientCore already reports a login,
 * it opens AcMain at once. Otherwise it points ClientCore at the configured server, using the
 * device language and app version, and asks for the best server. Whatever that lookup returns, it
 * waits two seconds and then opens AcMain when AppMain holds a logged-in PlayerClient with at
 * least one node. In every other case it opens AcLogin.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.content.res.AssetManager;
import android.graphics.drawable.AnimationDrawable;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.Log;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.Player.web.response.ResponseServer;
import com.Player.web.websocket.ClientCore;
import com.getui.demo.AlarmMsgIntentService;
import com.getui.demo.DemoPushService;
import com.igexin.sdk.PushManager;
import com.stream.NewAllStreamParser;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.utils.Constants;
import com.dalbetra.utils.SharedPrefsUtil;
import com.dalbetra.utils.StreamData;
import com.dalbetra.utils.Utility;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.util.List;

public class AcLogo extends Activity
{
	public static final int LUNCH_FAILED = -1 ;
	public static final int LOGIN_FAILED = -3 ;
	public static final int LUNCH_SUCCESS_TO_LOGIN = 4 ;
	/**
	 * Log tag used for every message about the server lookup.
	 */
	public static final String WebSdkApi_Error="WebSdkApi_Error";
		
	/**
	 * Created in onCreate on the main thread, so runnables posted to it from other threads run on
	 * the main thread.
	 */
	private Handler handler;
	private String mDestRootDirPath;
	AnimationDrawable animDrawable;
	
	AppMain appMain;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.welcome_page);
		StreamData.CustomName =getString(R.string.custom_name);

		appMain = (AppMain) getApplicationContext();
		NewAllStreamParser.isMD5=true;

		int theme = SharedPrefsUtil.getValue(this, "theme",0);
		appMain.setThemeStyle(theme);

		handler = new Handler();
		ClientCore core = ClientCore.getInstance();
		// A core that is already logged in skips the server lookup and goes straight to the main
		// screen.
		if(core != null && core.IsLogin()){
			PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
   		 	PushManager.getInstance().registerPushIntentService(getApplicationContext(), AlarmMsgIntentService.class);
			startActivity(new Intent(this,AcMain.class));
			finish();
		}else{
			ClientCore.isKeDaDev = false;
			// The push service is set up on both branches before the server lookup starts.
			PushManager.getInstance().initialize(getApplicationContext(), DemoPushService.class);
			PushManager.getInstance().registerPushIntentService(getApplicationContext(), AlarmMsgIntentService.class);
			authUstServerAtUserId(core);
		}
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		switch (requestCode){
			case 1:
				// When access is granted, authentication is retried with the current ClientCore
				// singleton. When it is denied, a toast is shown and the splash screen stays open.
				if(grantResults[0] == PackageManager.PERMISSION_GRANTED){
					ClientCore core = ClientCore.getInstance();
					authUstServerAtUserId(core);
				}else{
					Toast.makeText(this,R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS,Toast.LENGTH_LONG).show();
				}
				break;
		}
	}

	/**
	 *  远程鉴权
	 */
	public void authUstServerAtUserId(ClientCore core) {
		// Stores the core in AppMain so later screens reach the same instance.
		appMain.setClientCore(core);
		int language = 1;    //1 英语   2 中文
		if (Utility.isZh(this)) {
			language = 2;
		} else {
			language = 1;
		}
		// Host, IMSI, language and version code are set on the core here, before the best-server
		// request that follows.
		core.setupHost(this, Constants.server, 0, Utility.getImsi(this), language, "1000000053",
				String.valueOf(Utility.GetVersionCode(this)), "", "");
		Log.e(WebSdkApi_Error, "获取服务器失败! language=" + language + " : " + Utility.getImsi(this));
		// The handler is built on the main thread, so handleMessage and the navigation it starts
		// run there.
		core.getCurrentBestServer(this, new Handler() {
			@Override
			public void handleMessage(Message msg) {
				ResponseServer server = (ResponseServer) msg.obj;
				// The server reply comes in msg.obj. If the reply or its header is missing, only
				// msg.what is logged.
				if (server == null || server.h == null) {
					Log.e(WebSdkApi_Error, "获取服务器失败! error=" + msg.what);
				} else {
					if (server.h.e == 200) {
						Log.e(WebSdkApi_Error, "获取服务器失败! code=" + server.h.e);
					} else {
						Log.e(WebSdkApi_Error, "获取服务器失败! code=" + server.h.e);
					}
				}
				// Called on every outcome, so a failed lookup still moves the user on to a login
				// or main screen.
				actionToLogin();
				super.handleMessage(msg);
			}
		});
	}
	
	private void actionToLogin(){
		// The thread only posts a task. The two-second delay and the screen change run on the main
		// thread through the handler.
		new Thread(new Runnable(){
			public void run(){
				handler.postDelayed(new Runnable(){
					@Override
					public void run() {
						PlayerClient playerclient=appMain.getPlayerclient();
						List<PlayNode> playNodes= appMain.getNodeList();
						// AcMain needs a non-null, logged-in PlayerClient and a non-empty node
						// list. Failing any one of these sends the user to AcLogin.
						if(playerclient!=null&&playerclient.IsLogin()&&playNodes!=null&&playNodes.size()>0){
							startActivity(new Intent(AcLogo.this,AcMain.class));
						}else{
							startActivity(new Intent(AcLogo.this,AcLogin.class));
						}
						// Finishing removes the splash screen from the back stack, so Back does
						// not return to it.
						finish();
					}
				}, 2000);
			}
		}).start();
	}
	
	private boolean IsDir(String path)
	{
		if(-1 == path.lastIndexOf("."))
		{
			return true;
		}
		return false;
	}
	
	//将文件从assest中拷贝出来
	private void CopyAllFile(String path)
	{
		AssetManager am = AcLogo.this.getAssets();
		try
		{
			String[] files = am.list(path);
			String compPath = path;
			
			int i = 0;
			for(i=0; i < files.length; i++)
			{
				boolean isDir = IsDir(files[i]);
				if(isDir)
				{
					String newPath = compPath+"/"+files[i];
					CopyAllFile(newPath);
				}
				else
				{
					String newPath = compPath+"/"+files[i];
					Log.v("Assets:", newPath);
					createFile(mDestRootDirPath,newPath);
				}
				
			}
			
		}
		catch(IOException e)
		{
			e.printStackTrace();
		}
	}
	
	/**通过AssetManager创建文件和目录***/
	private void createFile(String destRootDirPath,String assFileName)
	{
		AssetManager am = AcLogo.this.getAssets();
		InputStream in = null;
		int startPos =assFileName.lastIndexOf("/");  
		String middlePath = assFileName.substring(0, -1 == startPos ?0:startPos);
		String target = destRootDirPath+"/"+middlePath;
		String srcAssPath = destRootDirPath+"/"+assFileName;
		
		try 
        {  
			File f = new File(target);  
			if(!f.exists())  
			{  
				System.out.println("要存储的目录不存在");  
				if(f.mkdirs())  
					{
						System.out.println("已经创建文件存储目录");  
					}
					else  
					{  
						System.out.println("创建目录失败");  
					}  
				} 
			File targetFile = new File(srcAssPath);
  
			//将输入流里的数据写入到输出流  
			if(!targetFile.exists())  
			{
				System.out.println("要打开的文件不存在");  
				in = am.open(assFileName);// 获得Assets包下指定文件名称的文件
				System.out.println("开始读入");  
				FileOutputStream fos = new FileOutputStream(targetFile);  
				System.out.println("开始写出");  
				byte[] b = new byte[1024*8];  
				int len = 0;  
				while ((len=in.read(b)) > 0)  
				{  
				    fos.write(b, 0, len);  
				}  
				System.out.println("已经创建该文件");  
				fos.close();  
				in.close();
			}
			else
			{
				return;
			}
        } 
		catch (Exception e) 
		{  
            e.printStackTrace();  
        }
	}

}
