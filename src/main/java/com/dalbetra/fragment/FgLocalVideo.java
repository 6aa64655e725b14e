/*
 * Lists the MP4 files in Config.UserVideoDir as a thumbnail grid, plays a tapped file in an
 * outside player, and in edit mode lets the user pick files and delete them. LoadDataThread runs
 * LoadMediaData, which builds MediaListItem entries off the UI thread and posts INIT_LIST, or
 * CREATE_FAILE if the folder cannot be made. MyHandler then takes the list as data, builds a new
 * MediaAdapter, binds the grid and dismisses the busy dialog. onResume loads only while the static
 * isRecord is true and then clears it, so a reload needs it set again. VideoDeleteTask deletes the
 * selected files and starts a new load, and visibility_Flag with isDelete carries the edit state
 * across that reload.
 */
package com.dalbetra.fragment;

import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.media.ThumbnailUtils;
import android.net.Uri;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.util.DisplayMetrics;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.GridView;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.Toast;

import com.dalbetra.R;
import com.dalbetra.adapter.MediaAdapter;
import com.dalbetra.entity.Config;
import com.dalbetra.entity.MediaListItem;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.utils.LocalFile;
import com.dalbetra.utils.ShowProgress;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * 视频回放界面
 */
public class FgLocalVideo extends Fragment {

	/**是否是录像*/
	public static Boolean isRecord = true;
	/**是否已经删除*/
	public static Boolean isDelete=false;
	// 当前界面
	private View view;
	// 启动菜单
	private SlidingMenu sm;
	// 菜单按扭
	private ImageButton btnMenu;
	// 标题
	private TextView tvTitle;
	/**
	 * The edit toggle shows and hides localfile_menu, which holds the delete, cancel and
	 * select-all buttons.
	 */
	private ImageButton btnEdit;
	private Button ivDelete;
	private Button ivCancel;
	private Button ivSelect;
	// 返回按钮
	private Button btnBack;
	// 搜索按扭
	private Button btnSearch;
	// 上下文
	private Context context;
	// 搜索关键字
	public EditText input;

	private GridView list;
	private MediaAdapter adapter;
	private Handler handler;
	/**
	 * Replaced by each INIT_LIST result. Deletion reads selection flags and paths from it by
	 * position, so its order must match the adapter's list.
	 */
	private List<MediaListItem> data = null;
	/**
	 * These are the two message codes MyHandler dispatches on, and each LoadMediaData run posts
	 * exactly one of them.
	 */
	private final int INIT_LIST = 8888;
	private final int CREATE_FAILE = 8889;
	private ShowProgress dlgBusy;
	public static boolean[] isSelected;
	/**
	 * Decides what a grid tap does in OnItemClick: play the file when false, or toggle its
	 * selection when true.
	 */
	private boolean isEdit = false;
	private View localfile_menu;
	
	private boolean isImage=false;
	
	private int wigth=0;
	private int height=0;

	/**
	 * True means normal mode and false means edit mode. btnEdit flips it, and the delete path sets
	 * it back before a reload.
	 */
	private boolean visibility_Flag =true;
	public static Boolean getIsRecord() {
		return isRecord;
	}


	/** Get左侧菜单开关 */
	public SlidingMenu getSm() {
		return sm;
	}

	/** Set左侧菜单开关 */
	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}


	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		// The view is inflated once and kept, so the list and listeners survive re-creation. A
		// View can have only one parent, so it is detached from the old parent before being
		// returned again.
		if (view == null) {
			view = inflater.inflate(R.layout.video_list, container, false);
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
		// The busy dialog is created on the first load and reused after that. Clearing isRecord
		// keeps later resumes from reloading.
		if(isRecord){
			isRecord = false;
			if (dlgBusy == null) {
				dlgBusy = new ShowProgress(getActivity());
				dlgBusy.setCancelable(false);
				dlgBusy.setTitle(getString(R.string.wait));
				dlgBusy.setMessage(getString(R.string.loading));

			}
			dlgBusy.show();

			LoadDataThread thr = new LoadDataThread();
			thr.start();

		}
		// The listener is set again on every resume and replaces the one before. Each click
		// switches between edit and normal state on the adapter and the menu.
		btnEdit.setOnClickListener(new View.OnClickListener() {	
			@Override
			public void onClick(View v) {
				// No list, no edit state: the adapter exists only once a load has listed the folder.
				if (adapter == null) {
					return;
				}
				if(visibility_Flag){
					isEdit = true;
					btnEdit.setImageResource(R.drawable.clear_sel);
					localfile_menu.setVisibility(View.VISIBLE);
					adapter.ShowEditState();
					visibility_Flag=false;
				}else{
					isEdit = false;
					btnEdit.setImageResource(R.drawable.edit_sel2);
					localfile_menu.setVisibility(View.GONE);
					adapter.ShowFinishState();
					visibility_Flag=true;
				}
			}
		});
		super.onResume();
	}


	public void findView() {

		((TextView) view.findViewById(R.id.tv_name)).setText(getString(R.string.LocalVideo));

		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				if (sm != null)
					sm.showMenu();
			}
		});
		
		localfile_menu=view.findViewById(R.id.ll_menu);
		
		btnEdit = (ImageButton) view.findViewById(R.id.edit_btn);	

		ivDelete=(Button) view.findViewById(R.id.deletebtn);
		ivDelete.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				boolean haveSelect = false;
				// Copies the adapter's selection into data by index, because VideoDeleteTask reads
				// data. haveSelect keeps the task from running when nothing is picked.
				for (int i = 0; i < adapter.list.size(); i++) {
					data.get(i).isSelected = adapter.list.get(i).isSelected;
					if (adapter.list.get(i).isSelected) {
						haveSelect = true;
					}
				}
				if (haveSelect) {	
					new VideoDeleteTask().execute();	
					// Setting this back to true, together with isDelete from delete(), makes
					// MyHandler put the reloaded grid straight back into edit state.
					visibility_Flag=true;				
				}
			}
		});


		ivCancel = (Button) view.findViewById(R.id.cancelbtn);
		ivCancel.setOnClickListener(new View.OnClickListener() {		
			@Override
			public void onClick(View v) {
				isEdit = false;
				btnEdit.setImageResource(R.drawable.edit_sel2);
				localfile_menu.setVisibility(View.GONE);
				adapter.ShowFinishState();
				visibility_Flag=true;
			}
		});
		
		
		ivSelect = (Button) view.findViewById(R.id.selectallbtn);
		ivSelect.setOnClickListener(new View.OnClickListener() {			
			// This flag lives in this one listener and starts false, so the first click selects
			// every item and the next one clears them.
			boolean isAllSelect;
			@Override
			public void onClick(View v) {
				if (isAllSelect) {
					// 全未选
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = false;
					}
					isAllSelect = false;
					ivSelect.setText(getString(R.string.Select_All));

				} else {
					// 全选
					for (int i = 0; i < adapter.list.size(); i++) {
						adapter.list.get(i).isSelected = true;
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
				// The list LoadMediaData made becomes data here, on the UI thread that the grid
				// reads it on.
				data = (List<MediaListItem>) msg.obj;
				if(isImage){
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserVideoDir);

				}else {
					adapter = new MediaAdapter(data, getActivity(),
							Config.UserVideoDir);

				}
				if (data.size() == 0) {
					Toast.makeText(getActivity(), R.string.EE_DVR_SDK_NOTFOUND,
							Toast.LENGTH_SHORT).show();
				}
				// Every load binds a fresh adapter and item listener to the grid.
				list = (GridView) view.findViewById(R.id.videolv);
				list.setAdapter(adapter);			
				list.setOnItemClickListener(new OnItemClick());
				// delete() sets isDelete, and the reload right after a delete keeps the edit state;
				// the flag is cleared then, so later reloads in normal mode stay in normal mode.
				if(visibility_Flag){
					if(isDelete)
					{
						System.out.println("\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6267\u951f\u53eb\u7889\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u4e3a\u951f\u65a4\u62f7\u793acheckBox");
						adapter.ShowEditState();
						visibility_Flag=false;
						isDelete=false;
					}
				}					
				// The reload after a delete does not show the dialog again, so here it only closes
				// the dialog shown by onResume.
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
		// Runs on LoadDataThread. It fills a list of its own and posts it with INIT_LIST, which
		// makes it data. If the directory cannot be created it posts CREATE_FAILE.
		List<MediaListItem> found = new ArrayList<MediaListItem>();
		// 创建目录
		if (!LocalFile.CreateDirectory(Config.UserVideoDir)) {
			handler.sendEmptyMessage(CREATE_FAILE);
			return;
		}

		List<String> allFiles = LocalFile.GetMatchExtFiles(Config.UserVideoDir,
				"MP4");
		for (int i = 0; i < allFiles.size(); i++) {
			String fileName = allFiles.get(i);
			// The name is the text after the last "/". For example, "/sdcard/v/cam1/a.mp4" gives
			// "a.mp4".
			String name = fileName.substring(fileName.lastIndexOf("/") + 1);
			// ThumbnailUtils returns null when it cannot decode a frame, so an item's bmp may be
			// null.
			Bitmap bmp = ThumbnailUtils.createVideoThumbnail(fileName,
					MediaStore.Images.Thumbnails.MINI_KIND);

			// Gives the parent folder name: "/sdcard/v/cam1/a.mp4" becomes "/sdcard/v/cam1" and
			// then "cam1".
			String description = subDeviceName(fileName);
			description = description.substring(description.lastIndexOf("/") + 1);
			AddPicture(found, bmp, name, fileName, description);
		}

		Message msg = Message.obtain();
		msg.what = INIT_LIST;
		msg.obj = found;
		handler.sendMessage(msg);
	}

	/**
	 * 截取得到设备名称
	 * 
	 * @param description 文件路径
	 * @return 文件所在目录的路径
	 */
	public String subDeviceName(String description) {
		// A path with no "/" gives an index of -1, and substring(0, -1) throws
		// StringIndexOutOfBoundsException.
		int lastIndex = description.lastIndexOf("/");
		return description.substring(0, lastIndex);
	}

	/**
	 * 添加图片到列表数据中
	 * 
	 * @param list the list the item goes into
	 * @param bmp
	 * @param fileName
	 */
	public void AddPicture(List<MediaListItem> list, Bitmap bmp, String name, String fileName,
			String description) {
		MediaListItem item = new MediaListItem();
		item.name = name;
		item.bmp = bmp;
		item.fileName = fileName;
		item.description = description;
		list.add(item);
	}

	class OnItemClick implements AdapterView.OnItemClickListener {
		@Override
		public void onItemClick(AdapterView<?> parent, View view, int position,
				long id) {
			if (!isEdit) {
				// The grid position indexes data directly, which works because the adapter was
				// built from this same list.
				OpenMp4(data.get(position).fileName);
			} else {
				adapter.list.get(position).isSelected = !adapter.list
						.get(position).isSelected;
				adapter.notifyDataSetChanged();
			}
		}

	}

	/**
	 * 打开视频播放
	 * 
	 * @param fileName
	 */
	public void OpenMp4(String fileName) {
		System.out.println("\u951f\u4fa5\u7877\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7" + fileName);
		// ACTION_VIEW with a file Uri and the video/mp4 type lets the system choose a player.
		// startActivity throws ActivityNotFoundException if no app can handle it.
		Intent intent = new Intent("android.intent.action.VIEW");
		Uri uri = Uri.fromFile(new File(fileName));
		String type = "video/mp4";
		intent.setDataAndType(uri, type);
		startActivity(intent);

	}


	public boolean delete(int position) {
		System.out.println("\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u5220\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u951f\u65a4\u62f7\u6ca1\u951f\u53eb\u51e4\u62f7\u951f\u65a4\u62f7~~~~~~~~~~~~~");
		File file=new File(data.get(position).fileName);
		boolean b= file.delete();
		 // isDelete is set even when the delete fails, so any delete attempt makes the next load
		 // keep edit state.
		 isDelete=true;
		return b;
	}

	public boolean isVisibility_Flag() {
		return visibility_Flag;
	}

	public void setVisibility_Flag(boolean visibility_Flag) {
		this.visibility_Flag = visibility_Flag;
	}

	public class VideoDeleteTask extends AsyncTask<Void, Void, Boolean> {

		@Override
		protected Boolean doInBackground(Void... params) {
			// The result starts true and is ANDed with each delete, so one failure gives false.
			// With no selected item it stays true.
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
			// data is emptied and then a new load thread starts. The grid gets its new list only
			// when INIT_LIST arrives.
			data.clear();
			LoadDataThread thr = new LoadDataThread();
			thr.start();
			super.onPostExecute(result);
		}

	}


}
