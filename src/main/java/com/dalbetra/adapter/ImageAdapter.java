/*
 * Backs a grid of local photos and mp4 files, where each cell shows a thumbnail, an mp4 marker and
 * a delete toggle. Tapping a thumbnail opens an image through an ACTION_VIEW intent and an mp4
 * file in AcVideoPlayback. ImageLoadTask loads each thumbnail once and keeps it on the item.
 * Checking a cell's toggle adds that file name to needDeleteFiles, which callers read through
 * getNeedDeleteFiles. setEdit, setList and SetDeleteVisible change edit state or item flags and
 * then redraw the grid.
 */
package com.dalbetra.adapter;

import android.content.Context;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.net.Uri;
import android.os.AsyncTask;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.CompoundButton;
import android.widget.ImageView;
import android.widget.ToggleButton;

import com.dalbetra.R;
import com.dalbetra.entity.MediaListItem;
import com.dalbetra.ui.AcVideoPlayback;
import com.dalbetra.utils.Utility;

import java.io.File;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

public class ImageAdapter extends BaseAdapter {
    public static final int SampleSize = 10;
    public static final String PATH = "/sdcard/DCIM/Camera/";

    private Context mContext;
    //图片的集合
    public List<MediaListItem> list;
    //item的选中状态
    public boolean[] isSelected;
    //item的编辑状态isEdit
    public boolean isEdit = false;
    public boolean isSelectedOne = true;
    private static HashMap<Integer, Boolean> isSelectedtwo;

    public HoldView hold;
    private LayoutInflater inflater;
    /**
     * File names of checked cells. Each toggle's shown state comes from membership in this list,
     * not from the cell's position, so it survives view recycling.
     */
    private ArrayList<String> needDeleteFiles;

    /**
     * Returns the live list, so callers see later toggles.
     */
    public ArrayList<String> getNeedDeleteFiles() {
        return needDeleteFiles;
    }

    /**
     * width and height are not stored. The list must be non-null, and isSelected is sized to it
     * here.
     */
    public ImageAdapter(Context context, List<MediaListItem> list, int width, int height) {
        this.mContext = context;
        this.inflater = LayoutInflater.from(mContext);
        this.list = list;
        isSelected = new boolean[list.size()];
        needDeleteFiles = new ArrayList<String>();
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        // Returns the position itself, not the MediaListItem; the data is read through list.
        return position;
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    //查看是否编辑状态，
    public boolean isEdit() {
        return isEdit;
    }

    public void setEdit(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    /**
     * Reads and writes the same isEdit field as isEdit and setEdit, and also redraws.
     */
    public boolean isEdittwo() {
        return isEdit;
    }

    public void setEdittwo(boolean isEdit) {
        this.isEdit = isEdit;
        notifyDataSetChanged();
    }

    public List<MediaListItem> getList() {
        return list;
    }

    /**
     * Keeps the current list. It sets isEdit, allocates a new all-false isSelected for the current
     * list size, and redraws.
     */
    public void setList(boolean b) {
        isEdit = b;
        Log.d("convertView", " list.get(position).size():" + list.size());
        isSelected = new boolean[list.size()];
        notifyDataSetChanged();
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        if (convertView == null) {
            // hold is a field, so after each bind it points at the holder of the cell bound last.
            hold = new HoldView();
            convertView = inflater.inflate(R.layout.local_photo_gv_item, null);
            hold.img = (ImageView) convertView.findViewById(R.id.photogp_img);
            hold.isMp4 = (ImageView) convertView.findViewById(R.id.isMp4_img);
            hold.tbDeleteSelect = (ToggleButton) convertView.findViewById(R.id.tb_delete_selected);
            convertView.setTag(hold);
        } else {
            hold = (HoldView) convertView.getTag();
        }
        Log.d("convertView", " list.size():" + list.size() + ",position:" + position);
        // The listener reads list at tap time and opens whatever file is at that position then.
        // Any path not ending in mp4 is opened as an image.
        hold.img.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                String path = list.get(position).getFileName();
                if (!path.endsWith("mp4")) {
                    OpenImage(path);
                } else {
                    OpenMp4(path);
                }
            }
        });
        // With an empty list, only the click listener is set.
        if (list.size() != 0) {
            MediaListItem item = list.get(position);
            if (item != null) {
                // A thumbnail stored on the item is reused. Otherwise ImageLoadTask loads one and
                // stores it on the item, so later binds skip the task. The cell's image is tagged
                // with its item, so a task that ends after the cell is rebound draws nothing.
                hold.img.setTag(item);
                if (item.bmp != null) {
                    hold.img.setBackgroundDrawable(new BitmapDrawable(item.bmp));//设置为缩略图
                } else {
                    ImageLoadTask image1 = new ImageLoadTask(hold.img, item);
                    image1.execute(); //加载缩略图并显示
                }
                // The marker follows the file name suffix: clip.mp4 shows it and photo.jpg hides
                // it.
                hold.isMp4.setVisibility(item.fileName.endsWith("mp4") ? View.VISIBLE : View.GONE);
            }

            // The old listener comes off first, so showing this file's state changes no list.
            hold.tbDeleteSelect.setOnCheckedChangeListener(null);
            hold.tbDeleteSelect.setChecked(needDeleteFiles.contains(list.get(position).getFileName()));

            hold.tbDeleteSelect.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
                @Override
                public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                    // The file name is read when the toggle changes, and added or removed by
                    // value.
                    String fileName = list.get(position).getFileName();
                    if (isChecked) {
                        needDeleteFiles.add(fileName);
                    } else {
                        needDeleteFiles.remove(fileName);
                    }
                }
            });
        }

        return convertView;
    }

    /**
     * 打开Mp4文件
     */
    public void OpenMp4(String path) {
        // Passes the path as the fileName extra to the playback screen.
        Intent intent = new Intent(mContext, AcVideoPlayback.class);
        intent.putExtra("fileName", path);
        mContext.startActivity(intent);
    }

    /**
     * 打开图片文件
     */
    public void OpenImage(String path) {
        System.out.println("文件名：" + path);
        Intent it = new Intent("android.intent.action.VIEW");
        it.setDataAndType(Uri.fromFile(new File(path)), "image/*");
        mContext.startActivity(it);
    }


    /**
     * Returns the live array, which setList replaces.
     */
    public boolean[] getIsSelected() {
        return isSelected;
    }

    /**
     * 编辑状态
     */
    public void ShowEditState() {
        SetDeleteVisible(true);
    }

    /**
     * 完成状态
     */
    public void ShowFinishState() {
        SetDeleteVisible(false);
    }

    /**
     * Sets isShowDelete on every item, then redraws.
     */
    public void SetDeleteVisible(boolean b) {
        for (int i = 0; i < list.size(); i++) {
            list.get(i).isShowDelete = b;
        }
        notifyDataSetChanged();
    }

    /**
     * Returns the parent directory, e.g. /sdcard/DCIM for /sdcard/DCIM/x.jpg, or null for a bare
     * name with no parent.
     */
    public String GetPath(String str) {
        File parentf = new File(str);
        return parentf.getParent();
    }

    /**
     * Writes isChecked into isSelected at the stored position, which must be below the array size
     * set by the constructor or setList.
     */
    private class OclickCBX implements CompoundButton.OnCheckedChangeListener {
        private int postion;

        public OclickCBX(int postion) {
            this.postion = postion;
        }

        @Override
        public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
            isSelected[postion] = isChecked;
        }
    }

    /**
     * Decodes a thumbnail off the UI thread: 50x50 for images, a video frame for mp4. The bitmap
     * is stored on the item and drawn in onPostExecute on the UI thread, if the cell still shows
     * the item.
     */
    public class ImageLoadTask extends AsyncTask<Void, Void, Void> {
        ImageView img;//每个item显示的图
        MediaListItem item;//每个条目

        public ImageLoadTask(ImageView img, MediaListItem item) {
            this.img = img;
            this.item = item;
        }

        @Override
        protected Void doInBackground(Void... params) {
            // The suffix test on fileName picks the decoder. Either result goes to item.bmp, which
            // getView checks before starting another task.
            if (!item.fileName.endsWith("mp4"))
                item.bmp = Utility.GetThumbImage(item.fileName, 50, 50);
            else
                item.bmp = Utility.GetVideoThumbImage(item.fileName);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            // This is a reference comparison with the item set as the tag in getView, so only that
            // same object counts as a match.
            if (img.getTag() == item)
                img.setBackgroundDrawable(new BitmapDrawable(item.bmp));
            super.onPostExecute(result);
        }
    }

    /**
     * Holds the views of one grid cell, kept in the cell's tag for reuse.
     */
    public class HoldView {
        ImageView img;
        ImageView isMp4;
        ToggleButton tbDeleteSelect;
    }
}
