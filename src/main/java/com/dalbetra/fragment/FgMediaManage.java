/*
 * Shows the files in Config.UserImageDir in a grid through ImageAdapter. It offers a
 * confirm-dialog delete from the toolbar and an edit menu with delete, cancel and select-all.
 * Every onResume shows the busy dialog, starts LoadDataThread and locks the screen to portrait.
 * LoadMediaData collects file entries off the UI thread and posts INIT_LIST or CREATE_FAILE to
 * MyHandler. MyHandler refills the static data list in place, then creates the adapter on the
 * first load or calls setList on it later. Both delete paths remove files from disk and then start
 * a new load.
 */
package com.dalbetra.fragment;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.pm.ActivityInfo;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbetra.R;
import com.dalbetra.adapter.ImageAdapter;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.MediaListItem;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.utils.LocalFile;
import com.dalbetra.utils.ShowProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 图片浏览界面
 */
public class FgMediaManage extends Fragment implements View.OnClickListener {

	/**是否是拍照*/
	public static Boolean isSnap = true;
	/**当前界面*/
	private View view;
	/**启动菜单*/
	private SlidingMenu sm;
	/**菜单按扭*/
	private ImageButton btnMenu;
	/**删除按钮*/
	private ImageButton btnDelete;
	/**上下文*/
	private Activity con;
	
	private GridView list;
	private ImageAdapter adapter;
	private Handler handler;
	/**
	 * This list is static and shared by instances. onCreateView gives it a new list on first
	 * inflate, and after that loads clear and refill it rather than reassign it.
	 */
	public static List<MediaListItem> data = null;
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	private ShowProgress dlgBusy;
	private boolean isEdit = false;
	private View localfile_menu;
	private Button ivDelete;
	private Button ivCancel;
	private Button ivSelect;
	
	public static Boolean getIsSnap() {
		return isSnap;
	}

	private int wigth=0;
	private int height=0;
	/**
	 * The cancel button sets it back to true. MyHandler passes its inverse to adapter.setList on
	 * reloads.
	 */
	private boolean visibility_Flag =true;
	private RelativeLayout rlNoData;


	public SlidingMenu getSm() {
		return sm;
	}


	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}



	@Override
	public void onClick(View v) {
		// Only the toolbar delete button is routed here, since the other buttons have their own
		// listeners.
		switch (v.getId()) {
		case R.id.localfile_manage_delete:
			showDeleteDialog();
			break;
		}
	}

	@Override
	public void onCreate(@Nullable Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
	}

	public void showDeleteDialog() {

		AlertDialog.Builder b = new AlertDialog.Builder(con);
		b.setTitle(R.string.alarm);
		b.setMessage(getString(R.string.Delete_selected2));
		b.setPositiveButton(R.string.positive,
				new DialogInterface.OnClickListener() {

					@Override
					public void onClick(DialogInterface dialog,
										int which) {
						// Deletes each selected path, and the result turns false if any delete
						// fails. Nothing happens when the selection is empty.
						final ArrayList<String> list = adapter
								.getNeedDeleteFiles();
						if (list.size() > 0) {
							boolean deleted = true;
							for (int i = 0; i < list.size(); i++) {
								deleted &= delete(adapter.getNeedDeleteFiles().get(i));
							}
							// The selection is used up, so a later delete starts from an empty one.
							list.clear();
							Toast.makeText(getActivity(),
									deleted ? R.string.delete_file_s : R.string.delete_failed, Toast.LENGTH_SHORT)
									.show();
							// The grid is emptied and the adapter notified before reloading, so
							// old entries vanish while the new list loads.
							data.clear();
							adapter.notifyDataSetChanged();
							LoadDataThread thr = new LoadDataThread();
							thr.start();
						}
					}
				});
		b.setNegativeButton(R.string.negative, null);

		b.show();
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {
			// con is taken here and used later by showDeleteDialog and onResume. The view is kept
			// across calls and detached from its old parent, as below.
			view = inflater.inflate(R.layout.video_list, container, false);
			con = getActivity();
			DisplayMetrics dm = new DisplayMetrics();
			getActivity().getWindowManager().getDefaultDisplay()
					.getMetrics(dm);
			wigth = dm.widthPixels;
			height = dm.heightPixels;
			data = new ArrayList<MediaListItem>();
			handler = new MyHandler();
			findView();
		}
		ViewGroup p = (ViewGroup) view.getParent();
		if(p!=null){
			p.removeView(view);
		}
		
		return view;
	}


	@Override
	public void onResume() {
			// Unlike a one-time flag, this reloads on every resume. The busy dialog is built once
			// and reused.
			if (dlgBusy == null) {
				dlgBusy = new ShowProgress(getActivity());
				dlgBusy.setCancelable(false);
				dlgBusy.setTitle(getString(R.string.wait));
				dlgBusy.setMessage(getString(R.string.loading));

			}
			dlgBusy.show();
		LoadDataThread thr = new LoadDataThread();
		thr.start();
		super.onResume();
		//设置竖屏显示
		con.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
	}


	public void findView() {

		((TextView) view.findViewById(R.id.tv_name)).setText(getString(R.string.Image_Previews));

		rlNoData = (RelativeLayout) view.findViewById(R.id.rl_no_data);

		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});
		btnDelete = (ImageButton) view.findViewById(R.id.localfile_manage_delete);
		btnDelete.setOnClickListener(this);
		localfile_menu=view.findViewById(R.id.ll_menu);

		ivDelete=(Button) view.findViewById(R.id.deletebtn);
		ivDelete.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				boolean haveSelect = false;
				// Copies adapter.isSelected into data by index for ImageDeleteTask. The array must
				// be no longer than data, or data.get throws.
				for (int i = 0; i < adapter.isSelected.length; i++) {
					Log.w("isSelected",(i+"isSelected:"+adapter.isSelected[i]));
					data.get(i).isSelected = adapter.isSelected[i];
					if (adapter.isSelected[i]) {
						haveSelect = true;
					}
				}
				if (haveSelect) {
					new ImageDeleteTask().execute();

				}
			}
		});


		ivCancel = (Button) view.findViewById(R.id.cancelbtn);
		ivCancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				isEdit = false;
				adapter.setEdit(isEdit);
				localfile_menu.setVisibility(View.GONE);
				visibility_Flag=true;
			}
		});

		ivSelect = (Button) view.findViewById(R.id.selectallbtn);
		ivSelect.setOnClickListener(new View.OnClickListener() {
			// This flag belongs to this listener and starts false, so the first click marks every
			// entry selected.
			boolean isAllSelect = false;
			@Override
			public void onClick(View v) {
				if (isAllSelect) {
					// 全未选
					for (int i = 0; i < adapter.isSelected.length; i++) {
						adapter.isSelected[i] = false;

					}
					isAllSelect = false;
					ivSelect.setText(getString(R.string.Select_All));

				} else {
					// 全选
					for (int i = 0; i < adapter.isSelected.length; i++) {
						adapter.isSelected[i] = true;
					}

					isAllSelect = true;
					ivSelect.setText(getString(R.string.Cancel_All));
				}
				adapter.notifyDataSetChanged();
			}
		});


	}


	class MyHandler extends Handler {

		@Override
		public void handleMessage(Message msg) {
			if (msg.what == INIT_LIST) {
				// The list LoadMediaData made replaces data here, on the UI thread that the grid
				// reads it on.
				data.clear();
				data.addAll((List<MediaListItem>) msg.obj);
				// An empty directory shows a toast and the no-data layout; files hide it.
				if (data.size() == 0) {
					Toast.makeText(getActivity(), R.string.EE_DVR_SDK_NOTFOUND,
							Toast.LENGTH_SHORT).show();
					rlNoData.setVisibility(View.VISIBLE);
				} else {
					rlNoData.setVisibility(View.GONE);
				}
				// The first load finds the grid and creates the adapter on data. Later loads reuse
				// both and only call setList with the current edit state.
				if(list==null){
					list = (GridView) view.findViewById(R.id.videolv);
					if (data.size() != 0) {
						list.setVisibility(View.VISIBLE);

					}
					adapter = new ImageAdapter(getActivity(), data,wigth,height);
					list.setAdapter(adapter);
				}else{
					adapter.setList(!visibility_Flag);
				}

				dlgBusy.dismiss();

			} else if (msg.what == CREATE_FAILE) {
				Toast.makeText(getActivity(), R.string.sdcard_unavaible,
						Toast.LENGTH_SHORT).show();
				dlgBusy.dismiss();

			}
			super.handleMessage(msg);
		}

	}


	/**
	 * 异步线程数据请求
	 */
	class LoadDataThread extends Thread {

		@Override
		public void run() {
			LoadMediaData();
		}

	}

	/**
	 * 加载媒体文件
	 */
	public void LoadMediaData() {	
		// 创建目录
		if (!LocalFile.CreateDirectory(Config.UserImageDir)) {
			// On failure data is left as it was, because it is replaced only after the directory
			// exists.
			handler.sendEmptyMessage(CREATE_FAILE);
			return;
		}
		// Filled here, off the UI thread, and handed to data with INIT_LIST.
		List<MediaListItem> found = new ArrayList<MediaListItem>();
			List<String> allFiles = LocalFile.GetAllFiles(Config.UserImageDir);
			for (int i = 0; i < allFiles.size(); i++) {
				String fileName = allFiles.get(i);
				String name = fileName.substring(fileName.lastIndexOf("/") + 1);
				// No bitmap is made here. The full path goes in as fileName and the bare name as
				// description: for example, "/sdcard/img/p.jpg" gives "p.jpg".
				AddPicture(found, null, fileName, name);
			}

		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		msg.obj = found;
		handler.sendMessage(msg);
	}

	/**
	 * 添加图片到列表数据中
	 *
	 * @param list the list the item goes into
	 * @param bmp
	 * @param fileName
	 */
	public void AddPicture(List<MediaListItem> list, Bitmap bmp, String fileName, String description) {
		MediaListItem item = new MediaListItem();
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = description;
		list.add(item);
	}

	/**
	 * ImageDeleteTask deletes by position in data, while the dialog path uses the String overload
	 * with a file path.
	 */
	public boolean delete(int position) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file=new File(data.get(position).fileName);
		return file.delete();
	}

	public boolean delete(String str) {
		System.out.println("调用了删除方法没有方法~~~~~~~~~~~~~");
		File file=new File(str);
		return file.delete();
	}


	public boolean isVisibility_Flag() {
		return visibility_Flag;
	}

	public void setVisibility_Flag(boolean visibility_Flag) {
		this.visibility_Flag = visibility_Flag;
	}


	public class ImageDeleteTask extends AsyncTask<Void, Void, Boolean> {
		@Override
		protected void onPreExecute() {
			super.onPreExecute();
		}

		@Override
		protected Boolean doInBackground(Void... params) {
			// Starts true and ANDs each result, so a single failed delete reports failure. It
			// stays true when nothing is selected.
			boolean deleted = true;
			for (int i = 0; i < data.size(); i++) {
				if (data.get(i).isSelected)
					deleted &= delete(i);
			}
			return deleted;

		}

		@Override
		protected void onPostExecute(Boolean result) {
			Toast.makeText(getActivity(), result ? R.string.delete_file_s : R.string.delete_failed,
					Toast.LENGTH_SHORT).show();
			// Clearing data before reloading drops the entries of deleted files, and MyHandler
			// refills the list from disk.
			data.clear();
			LoadDataThread thr = new LoadDataThread();
			thr.start();
			super.onPostExecute(result);
		}

	}

}
