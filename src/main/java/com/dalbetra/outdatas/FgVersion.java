/*
 * Shows the app's version name after the version label in the fg_version layout, with a button
 * that opens the side menu if one has been set. The layout is inflated and wired once and reused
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

public class FgVersion extends Fragment {

	private View view;
	private TextView version;
	private SlidingMenu sm;
	private ImageButton btnMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {
		if (view == null) {

			view = inflater.inflate(R.layout.fg_version, container, false);

			findView();
		}
		// A reused view may still sit in its old container and must be removed before it is
		// returned.
		ViewGroup parent = (ViewGroup) view.getParent();
		if (parent != null) {
			parent.removeView(view);
		}
		return view;
	}

	public SlidingMenu getSm() {
		return sm;
	}

	public void setSm(SlidingMenu sm) {
		this.sm = sm;
	}

	private void findView() {
		version = (TextView) view.findViewById(R.id.version);
		String vern = getVersionName(getActivity());
		// Runs only on the first inflate, so the version is appended once; label "Version" with
		// version name 3.0 shows "Version  v3.0".
		version.append("  " + vern);
		btnMenu = (ImageButton) view.findViewById(R.id.menu_btn);
		btnMenu.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View arg0) {
				if (null != sm)
					sm.showMenu();
			}
		});
	}

	/**
	 * If PackageManager cannot find this package, the exception is printed and the result is "v"
	 * alone.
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
