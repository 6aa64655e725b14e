/*
 * Lists a device's channels so up to 16 can be chosen for playback, labelling each row with the
 * device name directly followed by its 1-based number. The selection is kept in the static
 * AcDevChannelList.selectDevIdList, which the adapter shares with that activity, and each bind
 * reads or updates it. In single-select mode a row tap broadcasts "selectNode" with the channel id
 * and finishes AcDevChannelList.instance. Otherwise the checkbox toggles the id through
 * MySelectOnclickListener. With allSelected set, each bound row adds its id while there is room.
 * Unless isRefresh is set, rows whose id matches a channel in FgLive.childList are also
 * pre-selected.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.dalbetra.R;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.ui.AcDevChannelList;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;

/*
 * 播放录像设备通道适配器
 */
public class DevChannelAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private String devName;
    private ArrayList<String> datas;
    private DevChannelAdapter con;
    /**
     * When false, getView also pre-selects the channels found in FgLive.childList; setting it true
     * skips that step.
     */
    private boolean isRefresh = false;
    /**
     * In all-selected mode each bound row adds its id to the shared selection while fewer than 16
     * are held.
     */
    private boolean allSelected = false;

    public DevChannelAdapter(Context context, String devName, ArrayList<String> datas) {
        this.context = context;
        this.devName = devName;
        this.datas = datas;
        con = this;
        inflater = LayoutInflater.from(context);
    }

    public void setRefresh(boolean isRefresh) {
        this.isRefresh = isRefresh;
    }

    public void setAllSelected(boolean b) {
        this.allSelected = b;
        // Clearing select-all deselects every channel of this device.
        if (!b) {
            AcDevChannelList.selectDevIdList.removeAll(datas);
        }
    }

    public boolean isAllSelected() {
        return allSelected;
    }

    @Override
    public int getCount() {
        return datas.size();
    }

    @Override
    public Object getItem(int position) {
        return datas.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        ViewHolder vh = null;
        if (convertView == null) {
            vh = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_devchannel, null);
            vh.tvDevName = (TextView) convertView.findViewById(R.id.tv_playbackdev_id);
            vh.ivDevSelect = (ImageView) convertView.findViewById(R.id.iv_dev_select);
            convertView.setTag(vh);
        } else {
            vh = (ViewHolder) convertView.getTag();
        }
        // There is no separator: devName "CH" at position 2 gives "CH3".
        final String str = devName + (position + 1);
        final String devId = datas.get(position);
        vh.tvDevName.setText(str);
        if (allSelected) {
            // Ids are matched with Utils.stringArrayCompare, the same check used against
            // FgLive.childList below.
            boolean ishave = false;
            for (int i = 0; i < AcDevChannelList.selectDevIdList.size(); i++) {
                if (Utils.stringArrayCompare(devId, AcDevChannelList.selectDevIdList.get(i))) {
                    ishave = true;
                }
            }
            if (!ishave) {
                // Ids are added as rows are bound, so select-all covers only rows that have been
                // drawn. Once 16 ids are held, later rows are neither added nor have their icon
                // changed here.
                if (AcDevChannelList.selectDevIdList.size() < 16) {
                    AcDevChannelList.selectDevIdList.add(devId);
                    vh.ivDevSelect.setSelected(true);
                    vh.ivDevSelect.setImageResource(R.drawable.btn_select_pre);
                }
            }
            if (AcDevChannelList.selectDevIdList.size() > 16) {
                Show.toast(context, context.getString(R.string.dev_num_16));
            }
        } else {
            // Outside all-selected mode, a row shows whether its id is selected.
            boolean picked = AcDevChannelList.selectDevIdList.contains(devId);
            vh.ivDevSelect.setSelected(picked);
            vh.ivDevSelect.setImageResource(picked ? R.drawable.btn_select_pre : R.drawable.btn_select_nor);
        }

        // 是否是单选模式
        if (AcDevChannelList.isSingleSelect == true) {
            // The checkbox is hidden and the whole row becomes the click target.
            vh.ivDevSelect.setVisibility(View.GONE);
            convertView.setOnClickListener(new View.OnClickListener() {

                @Override
                public void onClick(View v) {
                    String devId = datas.get(position);
                    Intent intent = new Intent();
                    intent.setAction("selectNode");
                    intent.putExtra("resultNode", devId);
                    context.sendBroadcast(intent);
                    // The channel list activity is closed right after the choice is broadcast.
                    AcDevChannelList.instance.finish();
                }
            });
        } else {
            // The listener keeps this row's ImageView and id, and uses the view's selected flag
            // set during bind to decide which way to toggle.
            vh.ivDevSelect.setOnClickListener(new MySelectOnclickListener(vh.ivDevSelect, datas.get(position)));
        }

        // This runs after the branches above, so a row is shown selected when its id matches a
        // channel in FgLive.childList, and its id is added once. The 16 limit is checked once
        // before the loop, not per match.
        if (!isRefresh) {
            if (AcDevChannelList.selectDevIdList.size() < 16) {
                for (int i = 0; i < FgLive.childList.size(); i++) {
                    if (Utils.stringArrayCompare(devId, FgLive.childList.get(i).connecParams)) {
                        vh.ivDevSelect.setImageResource(R.drawable.btn_select_pre);
                        vh.ivDevSelect.setSelected(true);
                        if (!AcDevChannelList.selectDevIdList.contains(devId)) {
                            AcDevChannelList.selectDevIdList.add(devId);
                        }
                    }
                }
            }
        }
        return convertView;
    }

    class ViewHolder {
        TextView tvDevName;
        ImageView ivDevSelect;
    }

    /* 设备通道列表中事件监听 */
    class MySelectOnclickListener implements View.OnClickListener {

        private ImageView ivSelect;
        private String result;

        public MySelectOnclickListener(ImageView ivSelect, String result) {
            this.ivSelect = ivSelect;
            this.result = result;
        }

        @Override
        public void onClick(View v) {
            // Deselecting always succeeds, but selecting is refused with a toast once 16 ids are
            // held. With 16 held, a 17th tap only shows dev_num_16.
            if (ivSelect.isSelected()) {
                ivSelect.setSelected(false);
                ivSelect.setImageResource(R.drawable.btn_select_nor);
                AcDevChannelList.selectDevIdList.remove(result);
            } else {
                if (AcDevChannelList.selectDevIdList.size() < 16) {
                    ivSelect.setSelected(true);
                    ivSelect.setImageResource(R.drawable.btn_select_pre);
                    AcDevChannelList.selectDevIdList.add(result);
                } else {
                    Show.toast(context, context.getString(R.string.dev_num_16));
                }
            }
        }
    }
}
