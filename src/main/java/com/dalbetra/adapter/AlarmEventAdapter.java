/*
 * Shows alarm messages in a list, each row giving the device name and alarm type behind their
 * localized prefixes, the time, and a new marker for unread messages. A click on the marker or the
 * play icon goes through PlayItem. PlayItem clears the new flag on the entry at that position in
 * the application's alarm list, writes the whole list to an XML file under the app's data
 * directory, and rebinds the adapter to it. Only the play icon goes further, and only when the
 * theme style is 0. It then matches the message's device id against every child node and hands the
 * first match to the hosting AcMain.
 */
package com.dalbetra.adapter;

import android.app.Activity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Source.TFileListNode;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.MessageInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.thread.SearchMsgThread;
import com.dalbetra.ui.AcMain;
import com.dalbetra.utils.SaveRecord;

import java.util.ArrayList;
import java.util.List;

public class AlarmEventAdapter extends BaseAdapter{
	Activity context;
	private AppMain appMain;
	public AlarmEventAdapter(Activity context){
		this.context = context;
		// The application object supplies the shared alarm list and the play nodes that click
		// handling uses, so the app's Application class must be AppMain.
		appMain = (AppMain) context.getApplicationContext();
		inflater = LayoutInflater.from(context);
		// The prefix labels are resolved once here, then put in front of each row's name and
		// message text.
		tvName = context.getString(R.string.modify_device_name);
		tvType = context.getString(R.string.alarm_type);
		nodeList = new ArrayList<>();
	}
	
	/* 获得展示列表 */
	public List<MessageInfo> getNodeList() {
		return nodeList;
	}

	/* 设置展示列表 */
	public void setNodeList(List<MessageInfo> nodeList) {
		this.nodeList = nodeList;
		notifyDataSetChanged();
	}

	/**
	 * Shared holder field that getView overwrites on every call; it only carries the holder of the
	 * row being bound.
	 */
	ViewHolder vh = null;
	private LayoutInflater inflater;
	private List<MessageInfo> nodeList;
	String tvName;
	String tvType;

	class ViewHolder {
		FrameLayout view;
		TextView tv,tvMessage,tvTime;
		ImageView img,newIcon;
	}

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself rather than the MessageInfo; callers that need the message
		// index getNodeList().
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.layout_alarm_event_item, null);
			vh.view = (FrameLayout) convertView.findViewById(R.id.layout_view);
			vh.tv = (TextView) convertView.findViewById(R.id.show_name);
			vh.img = (ImageView) convertView.findViewById(R.id.item_play);
			vh.tvTime = (TextView) convertView.findViewById(R.id.show_time);
			vh.newIcon = (ImageView) convertView.findViewById(R.id.item_new);
			vh.tvMessage = (TextView) convertView.findViewById(R.id.tv_message);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		MessageInfo message = nodeList.get(position);
		if(message.isNew()){
			vh.newIcon.setVisibility(View.VISIBLE);
			// The marker's listener passes isPlay as false, so tapping it only marks the message
			// read and saves the list.
			vh.newIcon.setOnClickListener(new PlayItem(position,message.getId(),false));
		}else {
			vh.newIcon.setVisibility(View.GONE);
		}
		vh.img.setOnClickListener(new PlayItem(position,message.getId(), true));
		vh.tv.setText(tvName +message.getName());
		vh.tvMessage.setText(tvType + message.getMessage());
		vh.tvTime.setText(message.getTime());
		return convertView;
	}

	class PlayItem implements View.OnClickListener {
		boolean isPlay ;
		int position;
		String deviceId;
		public PlayItem(int position ,String id,boolean isPlay) {
			this.isPlay = isPlay;
			this.position = position;
			deviceId = id;
		}
		@Override
		public void onClick(View v) {
			// The row position indexes the application's alarm list, not nodeList, so the two must
			// be in the same order for the tapped entry to be marked read.
			MessageInfo temp = appMain.getAlarmList().get(position);
			temp.setNew(false);
			// The file path is built from the package name, so each install writes AlarmList.xml
			// inside its own data directory.
			SearchMsgThread.ALARM_FILE_PATH = "//data//data//"
					+ context.getPackageName()+"//AlarmList" + ".xml";
			SaveRecord.saveEventXml(SearchMsgThread.ALARM_FILE_PATH,appMain.getAlarmList());
			// Rebinding to the saved application list makes the next redraw hide the new marker
			// for this message.
			setNodeList(appMain.getAlarmList());
			if(isPlay){
				/* 播放报警视频 */
				if(appMain.getThemeStyle() == 0){
					// In this theme the adapter must be built with an AcMain activity, or this
					// cast throws.
					AcMain acMain = (AcMain) context;
					List<PlayNode> playList = appMain.getAllChildNodeList();
					String id = nodeList.get(position).getId();
					for (int i = 0; i < playList.size(); i++) {
						PlayNode play = playList.get(i);
						// Only the first node whose device id equals the message's id is played;
						// with no match the click does nothing more.
						if(id.equals(play.node.sDevId)){
							acMain.toPlay(play);
							return;
						}
					}
				}else {
					PlayNode playNode = new PlayNode();
					TFileListNode node = new TFileListNode();
					node.sDevId = deviceId;
					node.sNodeName =  nodeList.get(position).getName();
					playNode.node =node;
				}
			}
		}

	}
}
