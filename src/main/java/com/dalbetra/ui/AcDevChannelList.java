/*
 * Lists the nodes that CommonData.GetAllDvr returns from the app node list, shown through
 * DvrChannelAdapter, so that channels can be picked for preview. Selected ids live in the static
 * selectDevIdList, which this class reads and clears but does not fill. While the screen is
 * resumed, a thread polls the list size and posts NeedChangeUi to handler so the start button
 * shows the count; onPause stops that thread and clears the selection. The start button maps each
 * selected id to a node in the app list and returns them to the caller as resultNodeList with
 * RESULT_OK.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.DvrChannelAdapter;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.Utils;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.List;

/**
 * 通道及NVR设备列表.
 */
public class AcDevChannelList extends Activity implements View.OnClickListener {

	public static AcDevChannelList instance;
	private Activity con;
	
	/**主菜单包含的所有通道和NVR列表**/
	public List<PlayNode> nodeList = new ArrayList<PlayNode>();
	
	public AppMain appMain ;
	private ListView listView;
	private DvrChannelAdapter dvrAdapter;
	private ImageButton btnMenu;
	
	private static final int NeedChangeUi = 1;
	private volatile boolean isRunning;
	private Button btnStartPlay;

	//已被选中用于播放的通道设备ID
	public static ArrayList<String> selectDevIdList = new ArrayList<String>();
	
	/**
	 * Set from the isSingleSelect extra; when true the start button is hidden, and onDestroy
	 * resets it to false because it is static and would otherwise outlive the screen.
	 */
	public static boolean isSingleSelect = false;
	/**
	 * Runs on the main thread so the polling thread can change the button label, for example the
	 * start_preview text followed by (3) for three selections.
	 */
	Handler handler = new Handler() {
		public void handleMessage(android.os.Message msg) {
			if (msg.what == NeedChangeUi) {
				btnStartPlay.setText(getString(R.string.start_preview) + "(" + selectDevIdList.size() + ")");
			}
		};
	};
	
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_list_dev_channel);
		
		con = this;
		instance = this;
		appMain =  (AppMain) con.getApplication();
		nodeList = CommonData.GetAllDvr(appMain.getNodeList());
		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect", false);
		initView();
	}
	
	public void initView() {
		btnMenu = (ImageButton) findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvLive);
		btnStartPlay = (Button) findViewById(R.id.btn_have_select_channels);
		btnStartPlay.setOnClickListener(this);
		if (isSingleSelect)
			btnStartPlay.setVisibility(View.GONE);
		
		// The cast requires GetAllDvr to return an ArrayList, or a ClassCastException is thrown.
		dvrAdapter = new DvrChannelAdapter(con, (ArrayList<PlayNode>) nodeList);
		listView.setAdapter(dvrAdapter);
	}
	
	public void onResume() {
		isRunning = true; //页面显示
		new Thread() {
			public void run() {
				// Starting at 0, nothing is posted until the selection changes from empty; a drop
				// back to 0 posts again and shows (0).
				int lastSize = 0;
				while (isRunning) {
					int curSize = selectDevIdList.size();
					if (curSize != lastSize) {
						Message msg = new Message();
						msg.what = NeedChangeUi; //刷新选择数量
						handler.sendMessage(msg);
						lastSize = curSize;
					}
				}
			};
		}.start();
		super.onResume();
	}
	
	protected void onDestroy() {
		super.onDestroy();
		isSingleSelect = false;
	}
	
	public void onPause() {
		super.onPause();
		// isRunning is volatile, so the polling thread sees false and ends; the selection is
		// cleared so it does not carry over once the screen is left.
		isRunning = false; //页面暂停
		selectDevIdList.clear();
		Log.i("slide", "liveFragment--onPause");
	}

	public void onStop() {
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}
	
	@Override
	public void onClick(View view) {
		switch (view.getId()) {
		case R.id.menu_btn:
			finish();
			break;
		case R.id.btn_have_select_channels: //播放已选
			List<PlayNode> mainNodeList = appMain.getNodeList();
			List<PlayNode> resultNodeList = new ArrayList<PlayNode>();
			// The result follows selection order; an id that matches no node is skipped, and each
			// id takes only the first node whose connecParams match under
			// Utils.stringArrayCompare.
			for (int i = 0; i < selectDevIdList.size(); i++) {
				String item = selectDevIdList.get(i);
				for (int j = 0; j < mainNodeList.size(); j++) {
					if (Utils.stringArrayCompare(item, mainNodeList.get(j).connecParams)) {
						resultNodeList.add(mainNodeList.get(j));
						break;
					}
				}
			}
			Intent resultIntent = new Intent(this, AcMain.class);
			// Put in as Serializable, so the PlayNode elements must be serializable too.
			resultIntent.putExtra("resultNodeList", (Serializable) resultNodeList);
			setResult(Activity.RESULT_OK, resultIntent);
			selectDevIdList.clear();
			finish();
			break;
		default:
			break;
		}
	}
}
