/*
 * Shows the installed app's version name after the version label and gives a button that opens the
 * side menu when one has been set. The fg_setting layout is inflated and wired once, then reused
 * on later onCreateView calls after being detached from any old parent.
 */
package com.dalbetra.outdatas;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.ViewGroup;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalbetra.R;
import com.dalbetra.slidingmenu.lib.SlidingMenu;

public class FgSetting extends Fragment {

	private View view;
	/**
	 * 侧边栏对象
	 */
	private SlidingMenu sm;
	private TextView version;
	private ImageButton btnMenu;
	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if(view == null){

			view = inflater.inflate(R.layout.fg_setting, container, false);

			findView();
		}
		// Detaches the cached view from its previous container so it can be returned and added
		// again.
		ViewGroup parent = (ViewGroup) view.getParent();  
        if (parent != null) {  
            parent.removeView(view);  
        }
		return view;
	}
	private void findView(){
		version = (TextView)view.findViewById(R.id.version);
		String vern = getVersionName(getActivity());
		// Appends rather than sets, so the label text from the layout stays in front; "Version"
		// becomes "Version  v2.1" for version name 2.1.
		version.append("  " + vern);
		btnMenu = (ImageButton)view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new OnClickListener() {
			
			@Override
			public void onClick(View arg0) {
				if(null != sm)
					sm.showMenu();
			}
		});
	}
	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	/**
	 * Reads versionName from this package's PackageInfo and prefixes "v"; if the package lookup
	 * throws NameNotFoundException, the result is just "v".
	 */
	String getVersionName(Context context) {
		PackageManager mg = context.getPackageManager();
		String version = "";
		try {
			PackageInfo info = mg.getPackageInfo(context.getPackageName(), 0);
			version = info.versionName;
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}
		return "v" + version;
	}
}
