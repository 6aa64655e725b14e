/*
 * Binds one row per recorder node for choosing channels. Each row has the route as its title, a
 * nested channel list, an expand arrow and a select-all icon. Each node's DevChannelAdapter is
 * built once from the channel IDs that Utils takes from its connection parameters and is cached
 * under those parameters. MyOnClickListener looks the adapter up in that same map when tapped. A
 * row opens expanded when any of its channels matches an entry in FgLive.childList. The select-all
 * icon selects or clears every channel, limited by the size of AcDevChannelList.selectDevIdList.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgLive;
import com.dalbetra.ui.AcDevChannelList;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DvrChannelAdapter extends BaseAdapter {
    /**
     * Used directly with no null check, so the list passed to the constructor must not be null.
     */
    private ArrayList<PlayNode> datas;
    private LayoutInflater inflater;
    private Drawable rightDr, downDr;
    private Context context;
    /**
     * Keyed by connecParams, the same key MyOnClickListener.onClick uses to find the adapter
     * again.
     */
    private HashMap<String, DevChannelAdapter> devChannelAdapterHashMap;

    public DvrChannelAdapter(Context context, ArrayList<PlayNode> datas) {
        this.context = context;
        this.datas = datas;
        this.inflater = LayoutInflater.from(context);
        rightDr = context.getApplicationContext().getResources().getDrawable(R.drawable.arrow_right);
        downDr = context.getApplicationContext().getResources().getDrawable(R.drawable.arrow_down);
        devChannelAdapterHashMap = new HashMap<>();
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
        ViewHolder viewHolder;

        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_dvrchannel, null);

            viewHolder.tvDvrID = (TextView) convertView.findViewById(R.id.tv_playbackdev_id);
            viewHolder.lvDevList = (ListView) convertView.findViewById(R.id.lv_devlist);
            viewHolder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show_or_not);
            viewHolder.ivDvrSelect = (ImageView) convertView.findViewById(R.id.iv_dvr_select);

            // In single-select mode the select-all icon is hidden only when the row is first
            // inflated. Recycled rows keep that hidden view through the holder.
            if (AcDevChannelList.isSingleSelect) {
                viewHolder.ivDvrSelect.setVisibility(View.GONE);
            }
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }

        final PlayNode node = (PlayNode) getItem(position);
        final String mDevName = node.getRoute();
        viewHolder.tvDvrID.setText(mDevName);

        // Parsed on every bind; used to build the adapter the first time and for the preview-list
        // scan below.
        final ArrayList<String> channalIDList = Utils.getChannalIDList(node.connecParams);

        DevChannelAdapter channelAdapter;
        // An adapter is created only on the first bind of a given connecParams. Later binds reuse
        // it, so its selection state lasts across scrolling.
        if (devChannelAdapterHashMap.get(node.connecParams) == null) {
            channelAdapter = new DevChannelAdapter(context, mDevName, channalIDList);
            devChannelAdapterHashMap.put(node.connecParams, channelAdapter);
        } else {
            channelAdapter = devChannelAdapterHashMap.get(node.connecParams);
        }
        // A recycled row view shows this device's select-all state, not the last device's.
        viewHolder.ivDvrSelect.setSelected(channelAdapter.isAllSelected());

        viewHolder.lvDevList.setAdapter(channelAdapter);
        // The nested list is sized while its adapter is bound, then hidden. The scan below may
        // make it visible again.
        Utils.setListViewHeightBasedOnChildren(viewHolder.lvDevList);
        viewHolder.lvDevList.setVisibility(View.GONE);

        boolean isSelected = false;//该DVR或NVR是否有通道已在预览列表中

        // The nested scan stops at the first channel ID that Utils.stringArrayCompare matches
        // against a preview entry's connecParams. Example: channels [a, b] and one preview entry
        // for b. a matches nothing, b matches, both loops exit, and the row shows expanded with
        // the down arrow.
        for (int i = 0; i < channalIDList.size(); i++) {
            for (int j = 0; j < FgLive.childList.size(); j++) {
                if (Utils.stringArrayCompare(FgLive.childList.get(j).connecParams,
                        channalIDList.get(i))) {
                    isSelected = true;
                    viewHolder.lvDevList.setVisibility(View.VISIBLE);
                    break;
                }
            }
            if (isSelected) {
                break;
            }
        }

        viewHolder.ivShow.setImageDrawable(isSelected ? downDr : rightDr);
        // The arrow and title listeners use the four-argument constructor, so their ivDvrSelect
        // stays null. Only the select icon's listener receives it, and only the iv_dvr_select
        // branch reads it.
        viewHolder.ivShow.setOnClickListener(new MyOnClickListener(viewHolder.lvDevList,
                node.connecParams, mDevName, viewHolder.ivShow));
        viewHolder.tvDvrID.setOnClickListener(new MyOnClickListener(viewHolder.lvDevList,
                node.connecParams, mDevName, viewHolder.ivShow));
        viewHolder.ivDvrSelect.setOnClickListener(new MyOnClickListener(viewHolder.lvDevList,
                node.connecParams, mDevName, viewHolder.ivShow, viewHolder.ivDvrSelect));

        return convertView;
    }


    class MyOnClickListener implements View.OnClickListener {
        private ListView listView;
        private String connecParams;
        private String devName;
        private ImageView imageView;
        private ImageView ivDvrSelect;
        DevChannelAdapter adapter;

        public MyOnClickListener(ListView listView, String connecParams, String devName, ImageView imageView) {
            this.listView = listView;
            this.connecParams = connecParams;
            this.devName = devName;
            this.imageView = imageView;
        }

        public MyOnClickListener(ListView listView, String connecParams, String devName,
                                 ImageView imageView, ImageView ivDvrSelect) {
            this.listView = listView;
            this.connecParams = connecParams;
            this.devName = devName;
            this.imageView = imageView;
            this.ivDvrSelect = ivDvrSelect;
        }

        @Override
        public void onClick(View v) {
            // Fetched at click time from the map by this row's connecParams, which getView always
            // filled before attaching the listener.
            adapter = devChannelAdapterHashMap.get(connecParams);

            int height = listView.getHeight();
            // A select-all tap always expands the list and shows the down arrow, so the change in
            // the channel rows is visible.
            if (v.getId() == R.id.iv_dvr_select) {
                Utils.setListViewHeightBasedOnChildren(listView);
                listView.setVisibility(View.VISIBLE);
                imageView.setImageDrawable(downDr);
                if (ivDvrSelect.isSelected()) {
                    ivDvrSelect.setSelected(false);
                    adapter.setAllSelected(false);
                } else {
                    // Selecting is allowed only while fewer than 16 devices are chosen. At 16 or
                    // more it only shows a toast and the icon stays unselected. Clearing has no
                    // limit.
                    if (AcDevChannelList.selectDevIdList.size() < 16) {
                        ivDvrSelect.setSelected(true);
                        adapter.setAllSelected(true);
                    } else {
                        Show.toast(context, context.getString(R.string.dev_num_16));
                    }
                }
                // Both branches, the toast path included, end by flagging the channel adapter and
                // redrawing its rows.
                adapter.setRefresh(true);
                adapter.notifyDataSetChanged();
            } else {
                // A nonzero height toggles between shown and hidden. A height of 0 is treated as
                // never shown, and that case always expands.
                if (height != 0) {
                    if (listView.getVisibility() == View.VISIBLE) {
                        listView.setVisibility(View.GONE);
                        imageView.setImageDrawable(rightDr);

                    } else {
                        listView.setVisibility(View.VISIBLE);

                        imageView.setImageDrawable(downDr);

                    }
                } else {
                    // Unlike the select branch, resizing here happens only when the list has no
                    // height yet.
                    Utils.setListViewHeightBasedOnChildren(listView);
                    listView.setVisibility(View.VISIBLE);
                    imageView.setImageDrawable(downDr);
                }
            }
        }
    }


    class ViewHolder {
        TextView tvDvrID;
        ImageView ivShow, ivDvrSelect;
        ListView lvDevList;
    }
}
