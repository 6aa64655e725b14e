/*
 * Hosts the main screen as a sliding-menu activity with six tabs: live, playback, device
 * management, alerts, media and more. Each tab's left-menu radio button and its row share an index
 * with the fragment list. fragmentTransaction(index) puts that fragment in the content area,
 * highlights its tab and keeps the screen on only for live view. A broadcast receiver and the
 * resume and restore callbacks send REFRESH to the handler. The Back key and the logout button
 * both save data and open a confirm dialog that runs ExitThread. Missing runtime permissions are
 * requested on creation.
 */
package com.dalbetra.ui;

import android.Manifest;
import android.annotation.SuppressLint;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.pm.PackageManager;
import android.content.res.Configuration;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.ActivityCompat;
import android.support.v4.app.Fragment;
import android.support.v4.app.FragmentTransaction;
import android.support.v4.content.ContextCompat;
import android.support.v4.view.ViewPager;
import android.util.Log;
import android.view.KeyEvent;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.RadioButton;
import android.widget.RelativeLayout;
import android.widget.Toast;

import com.Player.Core.PlayerClient;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.OnClickItemToAddListener;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgAlertEvent;
import com.dalbetra.fragment.FgListManagerNew;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.fragment.FgMediaManage;
import com.dalbetra.fragment.FgMore;
import com.dalbetra.fragment.FgPlayback;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.slidingmenu.lib.app.SlidingFragmentActivity;
import com.dalbetra.thread.ExitThread;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utility;
import com.dalbetra.utils.WriteLogThread;
import com.dalbetra.view.MyDialog;

import java.util.ArrayList;
import java.util.List;

public class AcMain  extends SlidingFragmentActivity implements  ViewPager.OnPageChangeListener
{
	/**
	 * Request code that onRequestPermissionsResult matches to handle the replies from
	 * getAllPermission.
	 */
	private static final int MY_PERMISSIONS_REQUEST_ALL = 0x05;
	/**
	 * Sent on resume, on restore and on each broadcast. The handler passes it to its superclass
	 * without branching on it.
	 */
	protected static final int REFRESH = 0;
	ShowProgress showProgress;
	private MyDialog dialog;
	private UpdateReceiver upReceiver;
	/**
	 * Stays -1 until the first fragmentTransaction, then holds the index of the shown tab.
	 */
	int currentPage=-1;
	/**
	 * Static reference to the live instance. It is cleared in onDestroy only if it still points to
	 * that instance, so a newer instance is kept.
	 */
	public static Context mContext;

	private SlidingMenu sm;
	private AppMain appMain;
	public static boolean isChooseToPlay;
	private float screenWidth;

	/**
	 * The two id arrays are read in parallel by initMenu. Position i in each, and in fragments,
	 * must refer to the same tab, in the order initView adds the fragments.
	 */
	private int[] leftMenusId={R.id.rb_live,R.id.rb_playback,R.id.rb_devmanger,R.id.rb_message,R.id.rb_media_manger,R.id.rb_more};
	private int[] leftRlId={R.id.rl_live,R.id.rl_playback,R.id.rl_dev_manger,R.id.rl_message,R.id.rl_media,R.id.rl_more};
	public ArrayList<Fragment> fragments = new ArrayList<Fragment>();
	private ArrayList<RadioButton> leftMenus =new ArrayList<RadioButton>();
	private ArrayList<RelativeLayout> leftRls =new ArrayList<RelativeLayout>();
	/**
	 * A firstClick of 0 means no Back press is waiting for a second press.
	 */
	long firstClick=0,secondClick=0;
	boolean isPause=false;
	@SuppressLint("HandlerLeak")
	public Handler handler = new Handler(){  
        public void handleMessage(Message msg) {//此方法在ui线程运行  
        	super.handleMessage(msg);
        }
	};

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		Log.i("onCreate", "onCreate------->");
		mContext=AcMain.this;

		// The sliding menu must be set up first. initMenu fills leftMenus and leftRls, and
		// initView's fragmentTransaction(0) indexes into both and hands sm to each fragment.
		initSlidingMenu();	//初始化侧拉菜单
		initView();			//初始化视图

		// Registered here and unregistered in onDestroy, so the receiver lives exactly as long as
		// this instance.
		this.upReceiver = new UpdateReceiver();
        IntentFilter intentFilter =new IntentFilter();
        intentFilter.addAction("android.intent.action.MY_RECEIVER");
        this.registerReceiver(upReceiver, intentFilter);

		// Read by reflection. On platforms that lack the field, NoSuchFieldException is caught and
		// nothing happens.
		try {
			// 通过反射设置FLAG_NEEDS_MENU_KEY，强制显示菜单键
			getWindow().addFlags(WindowManager.LayoutParams.class.getField("FLAG_NEEDS_MENU_KEY").getInt(null));
		} catch (NoSuchFieldException e) {
		} catch (IllegalAccessException e) {
			Log.w("addFlags", "Could not access FLAG_NEEDS_MENU_KEY in addLegacyOverflowButton()", e);
		}

		appMain= (AppMain) getApplication();
		// appMain is assigned before the permission check. The logout and Back handlers depend on
		// it.
		getAllPermission();
	}

	@Override
	protected void onSaveInstanceState(Bundle outState) {
		super.onSaveInstanceState(outState);
	}

	@Override
	protected void onRestoreInstanceState(Bundle savedInstanceState){
		handler.sendEmptyMessage(REFRESH);
		super.onRestoreInstanceState(savedInstanceState);
	}

	@Override
	protected void onResume(){
		isPause=false;
		handler.sendEmptyMessage(REFRESH);
		super.onResume();
	}

	@Override
	protected void onPause() {
		isPause=true;
		super.onPause();
	}

	private void initView(){
		// Returns early once all six fragments exist, so a repeated call neither adds duplicates
		// nor resets the shown tab.
		if(fragments.size()==leftMenusId.length){
			return;
		}
		fragments.clear();
		FgLive fgLive = new FgLive();
		fgLive.setSm(sm);
		fragments.add(fgLive);
		FgPlayback fgPlayback = new FgPlayback();
		fgPlayback.setSm(sm);
		fragments.add(fgPlayback);
		FgListManagerNew fgListManager = new FgListManagerNew();
		fgListManager.setSm(sm);
		fragments.add(fgListManager);
		FgAlertEvent fgAlert = new FgAlertEvent();
		fgAlert.setSm(sm);
		fragments.add(fgAlert);
		FgMediaManage fgMediaManage=new FgMediaManage();
		fgMediaManage.setSm(sm);
		fragments.add(fgMediaManage);
		FgMore fgMore =  new FgMore();
		fgMore.setSm(sm);
		fragments.add(fgMore);
		// The live tab (index 0) is shown first.
		this.fragmentTransaction(0);
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
	}
	/**
	 * index must be 0 to 5. Any other value throws IndexOutOfBoundsException from the list
	 * lookups. Calling showContent first closes the sliding menu before the content changes.
	 */
	public void fragmentTransaction(int index){
		//隐藏侧拉菜单
		this.showContent();
		currentPage=index;
		leftMenus.get(index).setChecked(true);
		leftMenus.get(index).setSelected(true);
		// Only the chosen row gets the tab_grag background. The loop below gives every other row a
		// transparent background and white text.
		leftRls.get(index).setBackgroundColor(getResources().getColor(R.color.tab_grag));
		for(int i=0;i<leftMenus.size();i++){
			if(index!=i){
				leftMenus.get(i).setChecked(false);
				leftMenus.get(i).setSelected(false);
				leftMenus.get(i).setTextColor(getResources().getColor(R.color.white));
				leftRls.get(i).setBackgroundColor(getResources().getColor(R.color.transparent));
			}
		}
		// The screen is kept on only while the live tab (index 0) is shown. Switching to any other
		// tab clears the flag.
		if(index==0){
			this.getWindow().addFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}else{
			this.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_KEEP_SCREEN_ON);
		}
		FragmentTransaction ft = getSupportFragmentManager().beginTransaction();
		// replace removes the fragment currently in main_layout before adding the chosen one.
		ft.replace(R.id.main_layout, fragments.get(index));
		ft.commit();
	}

	private void initMenu(View v) {
		for (int i = 0; i < leftMenusId.length; i++) {
			leftMenus.add((RadioButton) v.findViewById(leftMenusId[i]));
			leftRls.add((RelativeLayout) v.findViewById(leftRlId[i]));
			// Each button gets a listener holding its own index, so a tap calls
			// fragmentTransaction with that tab's position.
			leftMenus.get(i).setOnClickListener(new MyOnClickListener(i));
		}
		((Button) v.findViewById(R.id.btn_logout)).setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Data is saved before asking. isExit is false here, which separates logout from
				// the Back-key exit.
				Utility.saveData(appMain, appMain.getDataCount());
				showDialog(getString(R.string.Logout), false);
			}
		});
	}

	/** 初始化侧拉菜单 */
	private void initSlidingMenu()
	{
		// The menu is fetched and the content view is set before the behind view is inflated. The
		// menu layout's buttons are wired through initMenu before it becomes the behind view.
		sm = getSlidingMenu();
		setContentView(R.layout.ac_main);
		View v = getLayoutInflater().inflate(R.layout.menu_left, null);
		initMenu(v);
		setBehindContentView(v);
		sm.setMode(0);
		sm.setFadeDegree(0.35F);
		sm.setTouchModeAbove(0);
		WindowManager wm = (WindowManager) this.getSystemService(Context.WINDOW_SERVICE);
		screenWidth  = wm.getDefaultDisplay().getWidth();
		float screenHeight  = wm.getDefaultDisplay().getHeight();
		// The menu width is 60% of the shorter screen side. For example, 1080x1920 portrait gives
		// 648 px, and 1920x1080 landscape also gives 648 px. The touch margin is 20% of the width:
		// 216 px at a width of 1080.
		if(screenHeight<screenWidth){
			sm.setBehindWidth((int) (screenHeight * 0.6));
		}else{
			sm.setBehindWidth((int) (screenWidth * 0.6));
		}
		sm.setTouchmodeMarginThreshold((int) (screenWidth*0.2));
	}


	@Override
	public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
	}

	@Override
	public void onPageScrollStateChanged(int state) {
	}

	@Override
	public void onPageSelected(int position) {
		Log.i("slide", "onPageSelected+"+"agr0="+position);
		// Checks the radio button for the page. It sets touch mode 1 on page 0 and mode 0 on every
		// other page.
		leftMenus.get(position).setChecked(true);
		if(position==0){
			sm.setTouchModeAbove(1);
		}else{
			sm.setTouchModeAbove(0);
		}

	}

	protected void onDestroy() {
		unregisterReceiver(upReceiver);
		// Only clears the static context if it still refers to this instance.
		if (mContext == this) {
			mContext = null;
		}
		super.onDestroy();
	}
	
	public boolean onCreateOptionsMenu(Menu menu){
		return super.onCreateOptionsMenu(menu);
	}
	
	/**退出菜单项：释放客户端并结束进程*/
	public boolean onOptionsItemSelected(MenuItem item) {
		// For item id 17, a background thread clears the node list, releases the player client,
		// stops the log thread flag and kills the process, while the activity finishes on the main
		// thread.
		if(item.getItemId() == 17){
			new Thread() {
				@Override
				public void run() {
					appMain= (AppMain) getApplicationContext();
					PlayerClient playerClient=appMain.getPlayerclient();
					appMain.getNodeList().clear();
					playerClient.RealseClient();
					WriteLogThread.isRun=false;
					android.os.Process.killProcess(android.os.Process.myPid());
				}
			}.start();
			this.finish();
		}
		return super.onOptionsItemSelected(item);
	}
	 public boolean onKeyDown(int keyCode, KeyEvent event) 
	 { 
		 
		 // Back is consumed (true is returned), so the default finish does not run. The exit
		 // dialog opens instead, with isExit true.
		 if (keyCode == KeyEvent.KEYCODE_BACK)
		 { 
			 Utility.saveData(appMain, appMain.getDataCount());
			 showDialog(getString(R.string.exit_monitor), true);
			 
		  return true;
		  } 

		 return super.onKeyDown(keyCode, event); 
	} 
	/**交互式对话框***/
	public void showDialog(String msg,final boolean isExit){
		// Confirming dismisses the dialog, starts ExitThread with the given isExit flag and clears
		// AppMain's node list. Cancel only dismisses.
		dialog= new MyDialog.Builder(this).setMessage(msg).setPositiveButton(R.string.positive, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
				new ExitThread(AcMain.this, isExit).execute();
				appMain.getNodeList().clear();
			}
		}).setNegativeButton(R.string.cancel, new DialogInterface.OnClickListener() {
			@Override
			public void onClick(DialogInterface dialog, int which) {
				dialog.dismiss();
			}
		}).create();
		dialog.show();
	}
	boolean doubleClickToExit(){
		// The first press records the time, schedules a reset of firstClick after 2000 ms and
		// shows a toast. A second press within that window finishes the activity. For example,
		// presses at 0 ms and 1500 ms give 1500 ≤ 2000, so the activity finishes. An elapsed time
		// above 2000 ms only clears the stored time.
		if(firstClick == 0){
			firstClick = System.currentTimeMillis();
			handler.postDelayed(new Runnable() {
				@Override
				public void run() {
					firstClick = 0;
				}
			}, 2000);
			Show.toast(AcMain.this, R.string.press_again_exit);
			return true;
		}
		if(System.currentTimeMillis() - firstClick > 2000){
			firstClick = 0;
			return true;
		}
		firstClick = 0;
		finish(); 
		return true;
	}
	public class UpdateReceiver extends BroadcastReceiver {
		@Override
		public void onReceive(Context context, Intent intent) {
			// Each broadcast with action android.intent.action.MY_RECEIVER queues a REFRESH
			// message on the handler.
			handler.sendEmptyMessage(REFRESH);
			Log.w("AcMain_live_updata","列表刷新~~~~~~~~~~~·~~~~~" );
		}
	}
	public class MyOnClickListener implements View.OnClickListener {
		/**
		 * Tab position fixed when the listener is built in initMenu.
		 */
		private int index = 0;
		public MyOnClickListener(int i) {
			index = i;
		}
		@Override
		public void onClick(View v) {
            fragmentTransaction(index);
		}

	};


	class AddToPlay implements OnClickItemToAddListener{

		@Override
		public void playItemNode(PlayNode node) {
			Log.i("nodelist", "单选播放节点名称是： "+node.getName());
			// Selecting a single node switches the content to the live tab through toPlay.
			toPlay(node);
		}

		@Override
		public void playAllItemNode(List<PlayNode> nodes) {
		}
	}

	/**
	 * 切换到实况模块
	 * @param node
	 */
	public void toPlay(PlayNode node){
		// Shows the live tab (index 0), which also closes the sliding menu and keeps the screen
		// on.
		fragmentTransaction(0);
	}


	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
	}

	@Override
	public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
		super.onRequestPermissionsResult(requestCode, permissions, grantResults);
		switch (requestCode) {
			case MY_PERMISSIONS_REQUEST_ALL:
				// For each denied permission, a toast is shown only when the platform says a
				// rationale should be shown. No toast appears once the user has chosen not to be
				// asked again.
				for (int i = 0; i < grantResults.length; i++) {
					if (grantResults[i] != PackageManager.PERMISSION_GRANTED) {
						if (ActivityCompat.shouldShowRequestPermissionRationale(this, permissions[i])) {
							Toast.makeText(this, R.string.NPC_D_MPI_MON_ERROR_REJECT_ACCESS, Toast.LENGTH_LONG).show();
						}
					}
				}
				break;
		}
	}

	List<String> mPermissionList = new ArrayList<>();
	/**
	 * The four runtime permissions that getAllPermission checks on each creation.
	 */
	String[] permissions = new String[] {
			Manifest.permission.READ_PHONE_STATE,
			Manifest.permission.ACCESS_FINE_LOCATION,
			Manifest.permission.RECORD_AUDIO,
			Manifest.permission.CAMERA
	};

	private void getAllPermission() {
		mPermissionList.clear();//清空已经允许的没有通过的权限
		//逐个判断是否还有未通过的权限
		for (int i = 0; i < permissions.length; i++) {
			// Collects only the permissions not yet granted.
			if (ContextCompat.checkSelfPermission(this, permissions[i]) != PackageManager.PERMISSION_GRANTED) {
				mPermissionList.add(permissions[i]);
			}
		}
		// When all four are already granted, no request is made and onRequestPermissionsResult is
		// not called.
		if (!mPermissionList.isEmpty()) {
			//请求权限
			String[] premissions = mPermissionList.toArray(new String[mPermissionList.size()]);//将List转为数组
			ActivityCompat.requestPermissions(this, premissions, MY_PERMISSIONS_REQUEST_ALL);
		}
	}
}
