/*
 * Lists devices with each one's name and a thumbnail, and an edit button that opens AcAddDevice in
 * modify mode for that node. Thumbnails sit in listMap, an array kept aligned by index with
 * nodeList. setNodeList resizes it to the new list length and carries over bitmaps at positions
 * both share, while addBitmap fills single slots as they arrive. A row whose position has a slot
 * hides its state label and shows that slot's bitmap, or the no_conencted default when the slot is
 * null. A Handler dismisses pdLoading on GET_OK and GET_FAIL, and on GET_OK also toasts when
 * info's connect mode is unsupported.
 */
package com.dalbetra.adapter;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.drawable.Drawable;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;

import com.Player.Core.PlayerClient;
import com.Player.Source.TDevNodeInfor;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.ui.AcAddDevice;
import com.dalbetra.utils.ShowProgress;

import java.util.ArrayList;
import java.util.List;

public class DeviceManagerAdapterNew extends BaseAdapter {

	private final int GET_OK = 2, GET_FAIL = 3;
	public boolean parentIsDvr = false;
	private boolean showSelecter = false;
	public TextView txtName, txtParameters, txtDelete;
	private SharedPreferences.Editor editor;
	TDevNodeInfor info;
	int currentPosition;
	private Context con;
	private ShowProgress pdLoading;

	AppMain appMain;

	private Drawable defaultImg;// 设备默认图片

	/**
	 * Shared holder field that getView overwrites on every bind.
	 */
	private ViewHolder vh = new ViewHolder();
	private LayoutInflater inflater;
	private List<PlayNode> nodeList;
	private Bitmap[] listMap;

    public DeviceManagerAdapterNew(Activity con) {
        this.con = con;
        inflater = LayoutInflater.from(con);
        nodeList = new ArrayList<PlayNode>();
        defaultImg = con.getResources().getDrawable(R.drawable.no_conencted);
        appMain = (AppMain) con.getApplicationContext();
    }

	/* 获得展示列表 */
	public Bitmap[] getListMap() {
		return listMap;
	}

    /* 补充设备缩略图 */
    public void addBitmap(int i, Bitmap bitmap) {
        // Indexes past the array are ignored, so a bitmap that arrives after the list shrank is
        // dropped. listMap must already be set by setListMap or setNodeList before the first call.
        if (listMap.length > i)
            listMap[i] = bitmap;
    }

    /* 设置展示列表 */
	public void setListMap(Bitmap[] listMap) {
		this.listMap = listMap;

	}

	/* 获得展示列表 */
	public List<PlayNode> getNodeList() {
		return nodeList;
	}

	/* 设置展示列表 */
	public void setNodeList(List<PlayNode> nodeList) {
		this.nodeList = nodeList;
		// On the first call, with no array yet, one of the new size is created so the copy below
		// has a source.
		if (listMap == null)
			listMap = new Bitmap[nodeList.size()];
		// With 5 old slots and 3 new nodes, slots 0-2 carry over. With 2 old slots and 4 new
		// nodes, slots 0-1 carry over and 2-3 stay null. Slots follow position, not node identity.
		Bitmap[] nMaps = new Bitmap[nodeList.size()];
		for (int i = 0; i < nMaps.length; i++) {
			if (i == listMap.length)
				break;
			if (listMap[i] != null)
				nMaps[i] = listMap[i];
		}
		listMap = nMaps.clone();
		notifyDataSetChanged();
	}

	public boolean isShowSelecter() {
		return showSelecter;
	}

	public void setShowSelecter(boolean showSelecter) {
		this.showSelecter = showSelecter;
		notifyDataSetChanged();
	}

	public boolean isParentIsDvr() {
		return parentIsDvr;
	}

	public void setParentIsDvr(boolean parentIsDvr) {
		this.parentIsDvr = parentIsDvr;
	}


	final static public int MODIFY_DIR_SUCCESS = 4;
	final static public int MODIFY_DIR_FIALED = 5;

	/**
	 * Runs on the thread that created the adapter. Both cases need pdLoading set before the
	 * message arrives, and GET_OK also needs info.
	 */
	public Handler hander = new Handler() {
		@Override
		public void handleMessage(Message msg) {
			switch (msg.what) {
			case GET_OK:
				pdLoading.dismiss();
				if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_DER) {
					Show.toast(con, R.string.unsupport_device);
				} else if (info.iConnMode == PlayerClient.NPC_D_MPI_MON_DEV_NODE_CONNECT_CLOUD) {
					PlayNode play = (PlayNode) msg.obj;
				}

				break;
			case GET_FAIL:
				pdLoading.dismiss();
				break;
			}
		}
	};

	@Override
	public int getCount() {
		return nodeList.size();
	}

	@Override
	public Object getItem(int position) {
		// Returns null for every position; rows are read through getNodeList() instead.
		return null;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		final PlayNode node = nodeList.get(position);
		if (convertView == null) {
			vh = new ViewHolder();
			convertView = inflater.inflate(R.layout.device_list_group, null);
			vh.tvName = (TextView) convertView.findViewById(R.id.txt_device);
			vh.tvIp = (TextView) convertView.findViewById(R.id.txt_ip);
			vh.tvSn = (TextView) convertView.findViewById(R.id.txt_sn);
			vh.tvState = (TextView) convertView.findViewById(R.id.tv_state);
			vh.btnSetting = (ImageButton) convertView.findViewById(R.id.btn_edit);
			vh.imgThumb = (ImageView) convertView.findViewById(R.id.img_device);
			convertView.setTag(vh);
		} else {
			vh = (ViewHolder) convertView.getTag();
		}
		stateSetting(node, vh.tvName, vh.tvIp, vh.tvSn, vh.imgThumb, vh.tvState, position);
		// A fresh listener on each bind ties the button to this row's current node. The node
		// travels as the "node" extra, so PlayNode must be Serializable or Parcelable for
		// putExtra.
		vh.btnSetting.setOnClickListener(new SettingOnClickListstener(node));
		return convertView;
	}

	/* 设备状态设置 */
	void stateSetting(PlayNode node, TextView name, TextView ip, TextView sn, ImageView imgFlag, TextView tvState, int position) {
		name.setText("" + node.getName());
		ip.setCompoundDrawablePadding(5);
		sn.setCompoundDrawablePadding(5);
		// This guard stops the index from running past a thumbnail array shorter than the node
		// list. In that case the image and state label are left untouched, so a recycled row keeps
		// what it last showed.
		if (listMap.length > position) {
			tvState.setVisibility(View.GONE);
			if (listMap[position] != null)
				imgFlag.setImageBitmap(listMap[position]);
			else
				imgFlag.setImageDrawable(defaultImg);
		}
	}

	class ViewHolder {
		TextView tvName;
		TextView tvIp;
		TextView tvSn;
		TextView tvState;
		ImageButton btnSetting;
		ImageView imgThumb;
	}

	public class SettingOnClickListstener implements View.OnClickListener {
		PlayNode node;

		public SettingOnClickListstener(PlayNode node) {
			this.node = node;
		}

		@Override
		public void onClick(View v) {
			con.startActivity(new Intent(con, AcAddDevice.class).putExtra("isModify", true).putExtra("node", node));
		}
	}
}
