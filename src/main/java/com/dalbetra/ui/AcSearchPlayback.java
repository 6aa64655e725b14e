/*
 * Lets the user pick a start and end time and search DVR devices for recording files, then returns
 * the results to the caller through setResult and finishes. A "SearchPlayBackFile" broadcast
 * starts a single-device search. The batch button starts one search per entry in selectDevIdList.
 * Each search runs PlayerSearchCore on its own thread and posts one reply to handler on the UI
 * thread. startTime and endTime are shared by all searches. The searchList flag chooses how
 * replies are counted, and a polling thread started in onResume keeps the batch button's count
 * label current.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.TextView;

import com.Player.Core.PlayerSearchCore;
import com.Player.Source.Date_Time;
import com.Player.Source.TDateTime;
import com.Player.Source.TVideoFile;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.adapter.PgDvrAdapter;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.SearchPlayBackFileBean;
import com.dalbetra.entity.Show;
import com.dalbetra.utils.CommonData;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.view.TimePickerView;

import java.io.Serializable;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.HashMap;
import java.util.List;

public class AcSearchPlayback extends Activity implements View.OnClickListener {


	private TextView tvStartTime,tvEndTime;
	private TimePickerView timePickerView;
	private TimePickerView.OnDateTimeSetListener mTimeCallBack;

	/**
	 * The time range every search converts with changevalue. initeDate sets it to today 00:00:04
	 * through 23:59:59, and the picker callback then overwrites one side field by field.
	 */
	private TDateTime startTime,endTime;

	private ListView listView;
	private PgDvrAdapter dvrAdapter;
	public List<PlayNode> nodeList = new ArrayList<PlayNode>(); //dvr
	public AppMain appMain;

	private ImageButton btnMenu;

	private ShowProgress showProgress;

	/**
	 * Filled only by Search and handed back by searchComplete; Search2 keeps its own local list
	 * instead.
	 */
	private List<TVideoFile> data; //单设备搜索得到的录像文件

	private Activity con;
	private String dvrName;
	private String devName;
	private String deviceId;
	private Button btnStartPlay;
	/**
	 * Only the batch button sets this, and nothing here clears it. Once a batch has run, later
	 * replies for this activity are counted as batch replies.
	 */
	private boolean searchList = false;
	/**
	 * Counts batch replies of any kind; the batch ends when it equals beginSearchTime. For
	 * example, three selected devices end after the third reply, when 3 == 3.
	 */
	private int searchListCompleteTime;
	private int beginSearchTime;
	/**
	 * Maps a device id to its files, taken only from batch SEARCH_FINISH replies; recreated for
	 * each batch.
	 */
	private HashMap<String, List<TVideoFile>> fileDataMap;//录像文件集合
	/**
	 * Static, so it outlives the activity: onDestroy resets isSingleSelect, but selectDevIdList
	 * keeps its entries.
	 */
	public static boolean isSingleSelect;
	public static ArrayList<SearchPlayBackFileBean> selectDevIdList = new ArrayList<SearchPlayBackFileBean>();

	/**
	 * Message codes for handler: a label refresh, then the three outcomes a search can post.
	 */
	private static final int NeedChangeUi = 1;
	private static final int SEARCH_FINISH = 2;
	private static final int SEARCH_FAILED = 3;
	private static final int SEARCH_NODATA = 4;
	@Override
	protected void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.ac_search_playback);

		con = this;
		appMain = (AppMain) con.getApplication();
		nodeList = CommonData.GetAllDvr(appMain.getNodeList());
		isSingleSelect = getIntent().getBooleanExtra("isSingleSelect",false);

		// initView must run first, because initeDate writes into the text views that initView
		// looks up.
		initView();
		initeDate();

		//设备画面选中监听
		registerReceiver(mReceiver, new IntentFilter("SearchPlayBackFile"));
	}

	public void initView() {
		btnMenu = (ImageButton)findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(this);
		listView = (ListView) findViewById(R.id.lvLive);
		btnStartPlay = (Button) findViewById(R.id.btn_have_select_channels);
		btnStartPlay.setOnClickListener(this);
		// In single-select mode the batch button is hidden, so searches start only from the
		// broadcast.
		if (isSingleSelect)
			btnStartPlay.setVisibility(View.GONE);

		dvrAdapter = new PgDvrAdapter(con, (ArrayList<PlayNode>) nodeList);
		listView.setAdapter(dvrAdapter);

		tvStartTime = (TextView) findViewById(R.id.tv_search_start_time);
		tvEndTime = (TextView) findViewById(R.id.tv_search_end_time);

		tvStartTime.setOnClickListener(this);
		tvEndTime.setOnClickListener(this);

		timePickerView = (TimePickerView) findViewById(R.id.timepicker);
		// Pads hour and minute to two digits; hour 7, minute 5 shows as "07:05". Month and day are
		// not padded. Which side is written depends on which time view is selected.
		mTimeCallBack = new TimePickerView.OnDateTimeSetListener() {

			@Override
			public void onDateTimeSet(int year, int month, int day, int hour, int mini) {
				String shour;
				if (String.valueOf(hour).length() < 2) {
					shour = "0"+String.valueOf(hour);
				}else {
					shour = String.valueOf(hour);
				}
				String smini;
				if (String.valueOf(mini).length() < 2) {
					smini = "0"+String.valueOf(mini);
				}else {
					smini = String.valueOf(mini);
				}

				// The else branch writes the end time, including when neither view is selected.
				if (tvStartTime.isSelected()) {
					tvStartTime.setText(getString(R.string.starttime)+"  "+year + "-" + month + "-" + day + "  " + shour + ":" + smini);
					startTime.iYear = (short) year;
					startTime.iMonth = (short) month;
					startTime.iDay = (byte) day;
					startTime.iHour = (byte) hour;
					startTime.iMinute = (byte) mini;
					startTime.iSecond = 4;
				} else {
					tvEndTime.setText(getString(R.string.endtime)+"   "+year + "-" + month + "-" + day + "  " + shour + ":" + smini);
					endTime.iYear = (short) year;
					endTime.iMonth = (short) month;
					endTime.iDay = (byte) day;
					endTime.iHour = (byte) hour;
					endTime.iMinute = (byte) mini;
					endTime.iSecond = 59;
				}
			}
		};

		timePickerView.setmCallBack(mTimeCallBack);
	}

	void initeDate(){
		Calendar calendar = Calendar.getInstance();
		int year = calendar.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so March (2) becomes 3 to match the 1-based month the
		// picker reports.
		int month = calendar.get(Calendar.MONTH) + 1;
		int day = calendar.get(Calendar.DATE);
		startTime = new TDateTime();
		endTime = new TDateTime();

		endTime.iYear =(short)year;
		endTime.iMonth = (short)month;
		endTime.iDay = (byte) day;
		endTime.iHour = 23;
		endTime.iMinute = 59;
		// The end second is 59, as for a picked end time, so the range covers the whole of 23:59.
		endTime.iSecond = 59;
		tvEndTime.setText(getString(R.string.endtime)+"   "+year+"-"+month+"-"+day+"  23:59");

		startTime.iYear =(short)year;
		startTime.iMonth = (short)month;
		startTime.iDay = (byte) day;
		startTime.iHour = 0;
		startTime.iMinute = 0;
		startTime.iSecond = 4;
		tvStartTime.setText(getString(R.string.starttime)+"   "+year+"-"+month+"-"+day+"  00:00");

		appMain = (AppMain)getApplicationContext();
	}
	// 搜索单个设备的录像文件
	public void startSearch() {
		if (showProgress == null) {
			showProgress = new ShowProgress(this);
			showProgress.setMessage(R.string.Searching2);
		}
		showProgress.show();
		new Thread() {
			@Override
			public void run() {
				Search(deviceId);
			}

		}.start();
	}
	//按通道搜索录像文件
	public void startSearch(String devId) {
		if (showProgress == null) {
			showProgress = new ShowProgress(this);
			showProgress.setMessage(R.string.Searching2);
		}
		showProgress.show();
		new Thread() {
			@Override
			public void run() {
				Search2(devId);
			}

		}.start();
	}
	/**
	 * Copies each field of TDateTime into the Date_Time form that SearchRecFileEx takes, narrowing
	 * to short or byte as that type needs.
	 */
	public Date_Time changevalue(TDateTime now){
		Date_Time pp = new Date_Time();
		pp.year = (short) now.iYear;
		pp.month = (short) now.iMonth;
		pp.day = (byte) now.iDay;
		pp.hour = (byte) now.iHour;
		pp.minute = (byte) now.iMinute;
		pp.second = (byte) now.iSecond;
		return pp;
	}
	/**
	 * Builds a new TVideoFile field by field, so each list entry is a separate object from the one
	 * GetNextRecFile returned.
	 */
	public TVideoFile Copy(TVideoFile src){
		TVideoFile dui = new TVideoFile();
		dui.Channel = src.Channel;
		dui.eday = src.eday;
		dui.ehour = src.ehour;
		dui.eminute = src.eminute;
		dui.emonth = src.emonth;
		dui.eminute = src.eminute;
		dui.esecond = src.esecond;
		dui.eyear = src.eyear;

		dui.FileName = src.FileName;
		dui.nFileSize = src.nFileSize;
		dui.nFileType = src.nFileType;
		dui.nParam1 = src.nParam1;
		dui.nParam2 = src.nParam2;
		dui.sday = src.sday;
		dui.shour = src.shour;
		dui.sminute = src.sminute;
		dui.smonth = src.smonth;
		dui.ssecond = src.ssecond;
		dui.syear = src.syear;

		return dui;
	}
	/**
	 * Length in seconds from the day, hour, minute and second differences. For example, 10:00:00
	 * to 10:05:30 on the same day gives 5*60 + 30 = 330. Only the log output uses it.
	 */
	public int GetLen(TVideoFile dui){
		return (dui.eday-dui.sday)*24*3600 +(dui.ehour-dui.shour)*3600+(dui.eminute-dui.sminute)*60+(dui.esecond -dui.ssecond);
	}
	/**
	 * Single-device search. Results go into the data field, and the reply carries the device id
	 * when searchList is set or the search failed.
	 */
	public void Search(String devId) {

		// The field is reused across single searches, so it is cleared to drop the previous
		// device's files.
		if(data==null) {
			data = new ArrayList<TVideoFile>();
		}else {
			data.clear();
		}
		CommonData.VideoDeviceId = devId;
		PlayerSearchCore p = new PlayerSearchCore(this);
		Date_Time start = changevalue(startTime);
		Date_Time end = changevalue(endTime);

		Log.w("SearchRecFileEx", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u811a\uff4f\u62f7"+devId+"("+start.hour+":"+start.minute+"--"+end.hour+":"+end.minute+")");
		int ret = p.SearchRecFileEx(devId, start, end, 255);
		Log.w("SearchRecFileEx", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u811a\uff4f\u62f7"+devId+"("+start.hour+":"+start.minute+"--"+end.hour
				+":"+end.minute+"),ret=" + ret);
		// A positive return means the search succeeded. Any other value skips to the SEARCH_FAILED
		// reply, and Release is not called on that path.
		if (ret > 0) {
			TVideoFile file = null;
			// Drains results until GetNextRecFile returns null, keeping a copy of each.
			while ((file = p.GetNextRecFile()) != null) {
				data.add(Copy(file));
				String s = Short.toString(file.shour) + ":"
						+ Short.toString(file.sminute) + ":"
						+ Short.toString(file.ssecond);
				String e = Short.toString(file.ehour) + ":"
						+ Short.toString(file.eminute) + ":"
						+ Short.toString(file.esecond);
				System.out.println("videofilename is:" + file.FileName + " " + file.nFileSize+" "+s+"--"+e+"  \u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7"+GetLen(file));
			}
			System.out.println("\u951f\u65a4\u62f7\u951f\u63ed\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
			p.Release();
			// The mode decides the reply form: single mode posts a bare code, and batch mode adds
			// the device id in obj so the handler knows whose reply it is.
			if(!searchList) {
				if(data.size()==0) {
					handler.sendEmptyMessage(SEARCH_NODATA);
				}else {
					handler.sendEmptyMessage(SEARCH_FINISH);
				}
			}else {
				if(data.size()==0) {
					Message msg = new Message();
					msg.what = SEARCH_NODATA;
					msg.obj = devId;
					handler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = SEARCH_FINISH;
					msg.obj = devId;
					handler.sendMessage(msg);
				}
			}
			return;
		}
		// The failure reply carries the device id, as Search2's does, for a batch in progress.
		Message msg = new Message();
		msg.what = SEARCH_FAILED;
		msg.obj = devId;
		handler.sendMessage(msg);
	}
	public void Search2(String devId) {

		// A local list per call, so batch threads running in parallel never write the same
		// collection.
		List<TVideoFile> data= new ArrayList<TVideoFile>();
		CommonData.VideoDeviceId = devId;
		PlayerSearchCore p = new PlayerSearchCore(this);
		Date_Time start = changevalue(startTime);
		Date_Time end = changevalue(endTime);

		Log.w("SearchRecFileEx", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u811a\uff4f\u62f7"+devId+"("+start.hour+":"+start.minute+"--"+end.hour+":"+end.minute+")");
		int ret = p.SearchRecFileEx(devId, start, end, 255);
		Log.w("SearchRecFileEx", "\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u501f\u5907\u951f\u811a\uff4f\u62f7"+devId+"("+start.hour+":"+start.minute+"--"+end.hour
				+":"+end.minute+"),ret=" + ret);
		if (ret > 0) {
			TVideoFile file = null;
			while ((file = p.GetNextRecFile()) != null) {
				data.add(Copy(file));
				String s = Short.toString(file.shour) + ":"
						+ Short.toString(file.sminute) + ":"
						+ Short.toString(file.ssecond);
				String e = Short.toString(file.ehour) + ":"
						+ Short.toString(file.eminute) + ":"
						+ Short.toString(file.esecond);
				System.out.println("videofilename is:" + file.FileName + " " + file.nFileSize+" "+s+"--"+e+"  \u65f6\u951f\u65a4\u62f7\u951f\u65a4\u62f7"+GetLen(file));
			}
			System.out.println("\u951f\u65a4\u62f7\u951f\u63ed\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7");
			p.Release();
			if(!searchList) {
				if(data.size()==0) {
					handler.sendEmptyMessage(SEARCH_NODATA);
				}else {
					handler.sendEmptyMessage(SEARCH_FINISH);
				}
			}else {
				if(data.size()==0) {
					Message msg = new Message();
					msg.what = SEARCH_NODATA;
					msg.obj = devId;
					handler.sendMessage(msg);
				}else {
					Message msg = new Message();
					msg.what = SEARCH_FINISH;
					msg.obj = devId;
					// Only this batch success reply carries the file list, under "data"; the
					// handler reads it back to fill fileDataMap.
					Bundle b = new Bundle();
					b.putSerializable("data", (java.io.Serializable) data);
					msg.setData(b);
					handler.sendMessage(msg);
				}
			}
			return;
		}
		Message msg = new Message();
		msg.what = SEARCH_FAILED;
		msg.obj = devId;
		handler.sendMessage(msg);
	}
	/**
	 * Runs on the UI thread. In single mode each outcome dismisses the progress dialog at once. In
	 * batch mode every outcome bumps the counter, and only the last reply dismisses and returns.
	 * For example, with two devices, one found and one failed: count 2 equals 2, so the map holds
	 * one entry and the failed id is gone from selectDevIdList.
	 */
	Handler handler = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
				case NeedChangeUi:
					// Posted by the onResume polling thread whenever the selection size changes.
					btnStartPlay.setText(getString(R.string.start_preview)+"("+selectDevIdList.size()+")");
					break;
				case SEARCH_FINISH:
					//开始回放
					if(!searchList) {
						showProgress.dismiss();
						searchComplete();
					}else {
						searchListCompleteTime ++;
						// The key is the device id the search thread put in obj.
						fileDataMap.put((String) msg.obj, (List<TVideoFile>) msg.getData().get("data"));
						if(searchListCompleteTime == beginSearchTime) {
							showProgress.dismiss();
							searchListCOmplete();
						}
					}
					break;
				case SEARCH_NODATA:
					if(!searchList) {
						showProgress.dismiss();
						Show.toast(AcSearchPlayback.this, R.string.search_f);
					}else {
						searchListCompleteTime ++;
						// Devices with no files are dropped from the selection, so the returned
						// list lines up with fileDataMap.
						deleteSearchResultListData((String) msg.obj);
						if(searchListCompleteTime == beginSearchTime) {
							showProgress.dismiss();
							searchListCOmplete();
						}
					}
					break;
				case SEARCH_FAILED:
					if(!searchList) {
						showProgress.dismiss();
						Show.toast(AcSearchPlayback.this, R.string.search_f);
					}else {
						searchListCompleteTime ++;
						deleteSearchResultListData((String) msg.obj);
						if(searchListCompleteTime == beginSearchTime) {
							showProgress.dismiss();
							searchListCOmplete();
						}
					}
					break;
				default:
					break;
			}

		}
	};
	/**多通道搜索录像结束后将空的数据删除
	 * @param id
	 */
	private synchronized void deleteSearchResultListData(String id) {
		// Removes entries whose getDevId equals id, scanning the static selection list.
		for(int i=0;i<selectDevIdList.size();i++) {
			if(id.equals(selectDevIdList.get(i).getDevId())) {
				selectDevIdList.remove(selectDevIdList.get(i));
			}
		}

	}
	/**
	 * 多通道搜索结束后跳转页面回调 */
	private void searchListCOmplete() {
		// Returns the batch result. The casts hold because fileDataMap is a HashMap and
		// selectDevIdList an ArrayList, both Serializable. "listsize" is the count left after
		// devices with no results were dropped.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TVideoFileDataList", (Serializable) fileDataMap);
		bundle.putSerializable("PlayBackSearchResultListBean", (Serializable) (selectDevIdList));
		bundle.putSerializable("startTime", startTime);
		bundle.putSerializable("endTime", endTime);

		intent.putExtras(bundle);
		intent.putExtra("listsize", selectDevIdList.size());
		Show.toast(AcSearchPlayback.this, R.string.found_record_success);
		setResult(RESULT_OK, intent);
		finish();

	}

	/**
	 * 	==========本地录像搜索结束回调方法
	 * */
	private void searchComplete(){
		// Returns the single-device result. The device fields come from the last broadcast, and
		// "DevName " with its trailing space is the same key the receiver read.
		Intent intent = new Intent();
		Bundle bundle = new Bundle();
		bundle.putSerializable("TVideoFileDataList", (Serializable) data);
		bundle.putSerializable("startTime", startTime);
		bundle.putSerializable("endTime", endTime);
		bundle.putString("DevId", deviceId);
		bundle.putString("DvrName", dvrName);
		bundle.putString("DevName ", devName);
		intent.putExtras(bundle);

		Show.toast(AcSearchPlayback.this, R.string.found_record_success);
		setResult(RESULT_OK, intent);
		finish();
	}

	/**
	 * Volatile so the polling thread sees the false written by onDestroy and leaves its loop.
	 */
	volatile boolean isRunning;
	@Override
	public void onResume() {
		isRunning = true;
		// Compares the selection size with the last size seen and posts NeedChangeUi on each
		// change. lastSels starts at 0, so a non-empty selection triggers one refresh right away.
		new Thread(){
			public void run() {
				int lastSels = 0;
				while (isRunning){
					int sels = selectDevIdList.size();
					if (sels != lastSels) {
						Message msg = new Message();
						msg.what = NeedChangeUi;
						handler.sendMessage(msg);
						lastSels = sels;
					}
				}
			};
		}.start();

		super.onResume();

	}


	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Clears the static flag, stops the polling loop, and unregisters the receiver registered
		// in onCreate.
		isSingleSelect = false;
		isRunning = false;
		unregisterReceiver(mReceiver);
	}

	@Override
	public void onPause() {
		super.onPause();
		Log.i("slide", "liveFragment--onPause");
	}

	@Override
	public void onStop() {
		super.onStop();
		Log.i("slide", "liveFragment--onStop");
	}

	/**
	 * Stores the device id and names from the broadcast, then starts a single search with them.
	 */
	BroadcastReceiver mReceiver = new BroadcastReceiver() {
		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("SearchPlayBackFile")) { // 搜索回放文件广播
				deviceId = intent.getStringExtra("DevId");
				dvrName = intent.getStringExtra("DvrName");
				devName = intent.getStringExtra("DevName ");
				startSearch();
			}

		}
	};

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			// 退出
			case R.id.menu_btn:
				finish();
				break;
			case R.id.btn_have_select_channels:
				// Resets the map and counters before any thread starts, so every reply counts
				// against this batch. With an empty selection no search starts and nothing further
				// happens.
				searchList = true;
				fileDataMap = new HashMap<String, List<TVideoFile>>();
				beginSearchTime = selectDevIdList.size();
				searchListCompleteTime = 0;
				for(int i=0;i<selectDevIdList.size();i++) {
					startSearch(selectDevIdList.get(i).getDevId());
				}
				break;
			case R.id.tv_search_start_time:
				// Selecting the start view deselects the end view and shows the picker. The
				// selection state decides which side the picker callback writes; tapping the
				// selected view again hides the picker.
				if (tvStartTime.isSelected()) {
					tvStartTime.setSelected(false);
					tvStartTime.setTextColor(getResources().getColor(R.color.front_gray));
					timePickerView.setVisibility(View.GONE);
				} else {
					tvStartTime.setSelected(true);
					tvStartTime.setTextColor(getResources().getColor(R.color.maintheme));
					tvEndTime.setSelected(false);
					tvEndTime.setTextColor(getResources().getColor(R.color.front_gray));
					timePickerView.setVisibility(View.VISIBLE);
				}
				break;

			case R.id.tv_search_end_time:
				// Mirrors the start case for the end time.
				if (tvEndTime.isSelected()) {
					tvEndTime.setSelected(false);
					tvEndTime.setTextColor(getResources().getColor(R.color.front_gray));
					timePickerView.setVisibility(View.GONE);
				} else {
					tvStartTime.setSelected(false);
					tvStartTime.setTextColor(getResources().getColor(R.color.front_gray));
					tvEndTime.setTextColor(getResources().getColor(R.color.maintheme));
					tvEndTime.setSelected(true);
					timePickerView.setVisibility(View.VISIBLE);
				}
				break;

			default:
				break;
		}

	}

}
