/*
 * Shows the app name, the installed version and an about text, and closes when the back button is
 * tapped. The version comes from the package manager's entry for this app's own package.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;

import com.dalbetra.R;

public class AcAbout extends Activity  {
    ImageButton btnBack;
    TextView tvVersion;
    TextView about_zosi_view;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_version);
        btnBack = (ImageButton) findViewById(R.id.menu_btn);
        about_zosi_view = (TextView) findViewById(R.id.about_zosi_view);
        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });

        tvVersion = (TextView) findViewById(R.id.version);
        PackageManager pm = this.getPackageManager();
        // Starts empty so that if the lookup fails, the version line shows only the version label.
        String versionName = "";

        try {
            PackageInfo info = pm.getPackageInfo(this.getPackageName(), 0);
            versionName = info.versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        tvVersion.setText(getString(R.string.app_name) + "\n" + getString(R.string.version) + versionName);

        // The about text is read as a resource and each literal "ZOSI VIEW" in it is swapped for
        // the app name string before it is shown.
        String temp = getText(R.string.about_zosi_view).toString();
        temp = temp.replace("ZOSI VIEW", getString(R.string.app_name));
        about_zosi_view.setText(temp);
    }
}
