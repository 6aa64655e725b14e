/*
 * Lets the user pick single or four-way screen layout and real-time or smooth playback, stored in
 * the static Config.optionInfos. findView loads the options from the settings file on the first
 * inflate and checks the matching radio buttons. Only then are this fragment's listeners attached
 * to both groups. Each later change updates the shared options and writes the whole object back to
 * the same file.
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
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.RadioGroup.OnCheckedChangeListener;

import com.dalbetra.R;
import com.dalbetra.entity.Config;
import com.dalbetra.slidingmenu.lib.SlidingMenu;
import com.dalbetra.utils.Utils;

public class FgSettings extends Fragment implements OnCheckedChangeListener {

	private View view;
	/**
	 * Both radio groups report to this fragment's onCheckedChanged.
	 */
	RadioGroup rgScreen;
	RadioGroup rgFluency;
	private RadioButton rbReal;
	private RadioButton rbSmooth;
	private RadioButton rbScreen1;
	private RadioButton rbScreen4;
	private SlidingMenu sm;
	private ImageButton btnMenu;

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,Bundle savedInstanceState) {
		
		// The cached view means the options file is read only on the first inflate, not every time
		// the fragment is shown.
		if (view == null) {

			view = inflater.inflate(R.layout.fg_setting, container, false);

			findView();
		}
		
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
		// Replaces the shared Config.optionInfos with what is read from the file, so other code
		// reading Config sees these values afterwards.
		Config.optionInfos = Utils.readOption("/sdcard/Fseye/setting.dat");
		rbScreen1 = (RadioButton) view.findViewById(R.id.rg_1);
		rbScreen4 = (RadioButton) view.findViewById(R.id.rg_2);
		rbReal = (RadioButton) view.findViewById(R.id.rg_real);
		rbSmooth = (RadioButton) view.findViewById(R.id.rg_smooth);

		// fluency 0 selects real-time; any other value shows smooth.
		if (Config.optionInfos.fluency == 0) {
			rbReal.setChecked(true);
		} else {
			rbSmooth.setChecked(true);
		}
		// muti_screen 1 selects the single screen; any other value, such as 4, shows the four-way
		// option.
		if (Config.optionInfos.muti_screen == 1) {
			rbScreen1.setChecked(true);
		} else {
			rbScreen4.setChecked(true);
		}

		rgScreen = (RadioGroup) view.findViewById(R.id.rg_screen);
		rgFluency = (RadioGroup) view.findViewById(R.id.rg_fluency);
		
		// Listeners are attached after the initial setChecked calls, so showing the stored values
		// does not trigger a write back to the file.
		rgScreen.setOnCheckedChangeListener(this);
		rgFluency.setOnCheckedChangeListener(this);
		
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
	 * Returns "v" plus this package's version name, or just "v" if the package lookup fails.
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

	@Override
	public void onCheckedChanged(RadioGroup group, int checkedId) {
		// Button ids map to stored values: rg_1 to muti_screen 1, rg_2 to 4, rg_real to fluency 0,
		// rg_smooth to 1.
		if (checkedId == R.id.rg_1) {
			Config.optionInfos.muti_screen = 1;
		} else if (checkedId == R.id.rg_2) {
			Config.optionInfos.muti_screen = 4;
		} else if (checkedId == R.id.rg_real) {
			Config.optionInfos.fluency = 0;
		} else if (checkedId == R.id.rg_smooth) {
			Config.optionInfos.fluency = 1;
		}
		
		// Runs for every check change in either group and saves all options, not only the changed
		// one.
		Utils.writeOption(Config.optionInfos, "/sdcard/Fseye/setting.dat");
	}
}
