/*
 * Binds one row per recorder node. Each row shows the node's route as its title, a nested channel
 * list that starts hidden, an arrow icon and a more-info button. Each route gets one DevAdapter,
 * built from the channel IDs that Utils takes from the node's connection parameters and cached in
 * a map, so rebinding a row reuses it. Tapping the arrow or the title runs MyOnClickListener,
 * which sizes the nested list and toggles its visibility and the arrow image. The info button
 * opens the device information screen for that node.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.content.Intent;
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
import com.dalbetra.ui.AcDeviceInfomation;
import com.dalbetra.utils.Utils;

import java.util.ArrayList;
import java.util.HashMap;

public class DvrAdapter extends BaseAdapter {
    /**
     * Rows in display order. setData turns a null argument into an empty list, so getCount never
     * reads a null list.
     */
    private ArrayList<PlayNode> datas;
    private LayoutInflater inflater;
    /**
     * Arrow images: right marks a collapsed nested list, down marks an expanded one.
     */
    private Drawable rightDr, downDr;
    private Context context;
    /**
     * Channel adapters keyed by route name, so two nodes with the same route share one adapter and
     * its state.
     */
    private HashMap<String, DevAdapter> adapterHashMap;


    public DvrAdapter(Context context, ArrayList<PlayNode> datas) {
        this.context = context;
        this.datas = setData(datas);
        this.inflater = LayoutInflater.from(context);
        rightDr = context.getApplicationContext().getResources().getDrawable(R.drawable.arrow_right);
        downDr = context.getApplicationContext().getResources().getDrawable(R.drawable.arrow_down);
        adapterHashMap = new HashMap<>();
    }

    /**
     * Returns the argument itself, or a new empty list when it is null. It stores nothing; the
     * constructor assigns the result.
     */
    public ArrayList<PlayNode> setData(ArrayList<PlayNode> playNodes) {
        if (playNodes == null) return new ArrayList<>();
        return playNodes;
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
        // Views are inflated and looked up only for a new row. A recycled row reuses the holder
        // kept in its tag.
        if (convertView == null) {
            viewHolder = new ViewHolder();
            convertView = inflater.inflate(R.layout.item_playbackdvr, null);
            viewHolder.tvDvrID = (TextView) convertView.findViewById(R.id.tv_playbackdev_id);
            viewHolder.lvDevList = (ListView) convertView.findViewById(R.id.lv_devlist);
            viewHolder.ivShow = (ImageView) convertView.findViewById(R.id.iv_show_or_not);
            viewHolder.ivMoreInfo = (ImageView) convertView.findViewById(R.id.iv_dev_more_info);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (ViewHolder) convertView.getTag();
        }


        final PlayNode node = (PlayNode) getItem(position);

        final String mDevName = node.getRoute();
        viewHolder.tvDvrID.setText(mDevName);

        // Every bind starts collapsed, with the right arrow and the list set to GONE below. A
        // recycled row that was expanded for another node therefore never shows that node's list
        // open.
        viewHolder.ivShow.setImageDrawable(rightDr);

        // Built only on the first bind of a route; later binds of the same route get the cached
        // adapter back.
        DevAdapter adapter = adapterHashMap.get(mDevName);
        if (adapter == null) {
            adapter = new DevAdapter(context, mDevName, Utils.getChannalIDList(node.connecParams));
            adapterHashMap.put(mDevName,adapter);
        }

        viewHolder.lvDevList.setAdapter(adapter);

        viewHolder.lvDevList.setItemsCanFocus(true);
        viewHolder.lvDevList.setClickable(true);
        viewHolder.lvDevList.setVisibility(View.GONE);
        // The arrow and the title get separate listener instances with the same targets, so
        // tapping either one toggles the same nested list.
        viewHolder.ivShow.setOnClickListener(new MyOnClickListener(viewHolder.lvDevList,
                node.connecParams, mDevName, viewHolder.ivShow));
        viewHolder.tvDvrID.setOnClickListener(new MyOnClickListener(viewHolder.lvDevList,
                node.connecParams, mDevName, viewHolder.ivShow));

        viewHolder.ivMoreInfo.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The node object itself travels as the currentId extra, with isMainNode set to
                // true.
                Intent intent = new Intent(context, AcDeviceInfomation.class)
                        .putExtra("currentId", node);
                intent.putExtra("isMainNode", true);
                context.startActivity(intent);
            }
        });

        viewHolder.tvDvrID.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false leaves the long press unconsumed, so it does nothing beyond
                // default handling.
                return false;
            }
        });

        return convertView;
    }


    class MyOnClickListener implements View.OnClickListener {
        private ListView listView;
        private String connecParams;
        private String devName;
        private ImageView imageView;

        public MyOnClickListener(ListView listView, String connecParams, String devName, ImageView imageView) {
            this.listView = listView;
            this.connecParams = connecParams;
            this.devName = devName;
            this.imageView = imageView;
        }

        @Override
        public void onClick(View v) {
            if (v.getId() == R.id.iv_dev_more_info) return;


            // The height is read before resizing. A height of 0 is treated as never shown, and
            // that case always expands instead of toggling.
            int height = listView.getHeight();

            // Sizing runs on every tap, before the visibility decision, so it happens when
            // collapsing as well as when expanding.
            Utils.setListViewHeightBasedOnChildren(listView);
            if (height != 0) {
                if (listView.getVisibility() == View.VISIBLE) {
                    listView.setVisibility(View.GONE);
                    imageView.setImageDrawable(rightDr);

                } else {
                    listView.setVisibility(View.VISIBLE);
                    listView.setItemsCanFocus(true);
                    listView.setClickable(true);
                    imageView.setImageDrawable(downDr);

                }
            } else {

                listView.setVisibility(View.VISIBLE);

                listView.setItemsCanFocus(true);
                listView.setClickable(true);
                imageView.setImageDrawable(downDr);

            }

        }
    }


    class ViewHolder {
        TextView tvDvrID;
        ImageView ivMoreInfo, ivShow;
        ListView lvDevList;
    }
}
