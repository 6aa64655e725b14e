/*
 * Builds the "more" screen: rows that open account management, system settings, traffic statistics
 * and about activities, a menu button that opens the side menu, and a logout button. The layout is
 * inflated and wired only once and then reused on each onCreateView. Logout shows a progress
 * dialog, clears the application's node list and asks the client core to log out. When its Handler
 * gets a message, it clears notifications, turns off the auto and fingerprint login flags, and
 * replaces the host activity with the login screen.
 */
package com.dalbetra.fragment;

import android.app.Activity;
import android.app.NotificationManager;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.SharedPreferences.Editor;
import android.content.pm.ActivityInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.Player.web.websocket.ClientCore;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.ui.AcAbout;
import com.dalbetra.ui.AcAccountManage;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.ui.AcStatistics;
import com.dalbetra.ui.AcSysSetting;
import com.dalbetra.utils.ShowProgress;

public class FgMore extends Fragment implements OnClickListener {
	private Activity con;
	private View view;
	/**
	 * Side menu set from outside through setSm; while it is null the menu button does nothing.
	 */
	private SlidingMenu sm;
	private TextView about_txt;

	private AppMain appMain;
	private Button btnLogOut;
	private ImageButton btnMenu;
	private LinearLayout llAcount_manager, llOption,llTrafficStatistics,llAbout;
	private ShowProgress sp;

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		con = getActivity();
		// Cast assumes the application object is an AppMain; any other Application class throws
		// ClassCastException here.
		appMain = (AppMain) con.getApplicationContext();
		// The view is cached in a field, so inflation and findView run only on the first call, and
		// listeners and the about text are set once.
		if(view == null){

			view = inflater.inflate(R.layout.fg_more, container, false);

			findView();
		}
		// A reused view may still be attached to the container of a previous onCreateView; it is
		// detached because a View with a parent cannot be added to another.
		ViewGroup parent = (ViewGroup) view.getParent();  
        if (parent != null) {  
            parent.removeView(view);  
        }
		return view;

	}

	@Override
	public void onResume() {
		super.onResume();
		// Re-applied on every resume, so the host activity is held in portrait whenever this
		// screen comes back.
		con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}

	private void findView() {
		about_txt = (TextView) view.findViewById(R.id.about_txt);
		llAcount_manager = (LinearLayout) view.findViewById(R.id.ll_account_manger);
		llOption = (LinearLayout) view.findViewById(R.id.ll_system_setting);
		llTrafficStatistics = (LinearLayout) view.findViewById(R.id.ll_traffic_statistics);
		llAbout = (LinearLayout) view.findViewById(R.id.about_zosi_view);
		
		llAcount_manager.setOnClickListener(this);
		llOption.setOnClickListener(this);
		llTrafficStatistics.setOnClickListener(this);
		llAbout.setOnClickListener(this);
		
		btnLogOut = (Button) view.findViewById(R.id.btn_login_out);
		btnLogOut.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				// Progress dialog kept in a field so the logout Handler below can dismiss it.
				sp = new ShowProgress(con);
				sp.setMessage(R.string.wait);
				sp.show();

				ClientCore clientCore = appMain.getClientCore();
				// The node list is emptied before the logout request is sent, not after the reply.
				appMain.getNodeList().clear();
				clientCore.logoutServer(1, new Handler() {

					@Override
					public void handleMessage(Message msg) {
						// These steps run on the Handler's thread when the client core posts its
						// message, whatever the message holds.
						NotificationManager mNotificationManager = (NotificationManager) con.getSystemService(Context.NOTIFICATION_SERVICE);
						mNotificationManager.cancelAll();
						sp.dismiss();
						// Preferences file named after AcAccountManage's simple class name; commit
						// writes synchronously, so both flags are 0 before the login activity
						// starts.
						SharedPreferences settings1 = con.getSharedPreferences(AcAccountManage.class.getSimpleName(),
								Context.MODE_PRIVATE);
						Editor el = settings1.edit();
						el.putInt("auto", 0);
						el.putInt("finger_login", 0);
						el.commit();
						
						con.startActivity(new Intent(con, AcLogin.class));
						con.finish();
					}
				});
			}
		});

		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != sm)
					sm.showMenu();
			}
		});
		// Puts the app name in place of the literal "ZOSI VIEW" in the about string; with app_name
		// "Cam", "About ZOSI VIEW" becomes "About Cam".
		String aboutStr = getText(R.string.about_zosi_view).toString().replace("ZOSI VIEW", getString(R.string.app_name));
		about_txt.setText(aboutStr);
	}

	@Override
	public void onClick(View v) {
		// One listener serves all four rows; the clicked view's id selects which activity class
		// the intent targets.
		Intent intent = new Intent();
		switch (v.getId()) {
		
		case R.id.ll_account_manger:
			intent.setClass(con, AcAccountManage.class);
			break;
		case R.id.ll_system_setting:
			intent.setClass(con, AcSysSetting.class);
			break;
		case R.id.ll_traffic_statistics:
			intent.setClass(con, AcStatistics.class);
			break;
		case R.id.about_zosi_view:
			intent.setClass(con, AcAbout.class);
			break;
		default:
			break;
		}
		startActivity(intent);
	}
}
