/*
 * Shows two switches, auto-login and fingerprint login, and stores each one as 1 or 0 in a private
 * preferences file named after this class. The file is read once in onCreate to set the switches,
 * and every later toggle writes straight back to it. Turning auto-login on also saves the login
 * through AcLogin. Tapping the change-password row opens AcChangPassword.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.view.View;
import android.widget.CompoundButton;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.ToggleButton;

import com.dalbetra.R;
import com.dalbetra.utils.StreamData;

public class AcAccountManage extends Activity implements View.OnClickListener {
    public static final String AUTO_LOGIN = "auto";
    public static final String FINGER_LOGIN = "finger_login";
    ImageButton btnBack;
    public static Context context;
    ToggleButton tgAuto, tgFingerLogin;
    private SharedPreferences.Editor editor;
    SharedPreferences sp;
    private int isFingerLogin;
    private int isAuto;
    private LinearLayout llChangePwd;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_account_manager);
        btnBack = (ImageButton) findViewById(R.id.menu_btn);


        btnBack.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tgAuto = (ToggleButton) findViewById(R.id.tb_auto_login);
        tgFingerLogin = (ToggleButton) findViewById(R.id.tb_finger_auto_login);
        // Other screens can open the same preferences file and read these keys through the public
        // AUTO_LOGIN and FINGER_LOGIN names.
        sp = getSharedPreferences(AcAccountManage.class.getSimpleName(), MODE_PRIVATE);
        editor = sp.edit();
        // A key that is missing reads as 0, so on first use both switches start unchecked.
        isAuto = sp.getInt(AUTO_LOGIN, 0);
        // The saved state is restored before the listeners below are attached, so setting a switch
        // here writes nothing back.
        if (isAuto == 1) {
            tgAuto.setChecked(true);
        }
        isFingerLogin = sp.getInt(FINGER_LOGIN, 0);
        if (isFingerLogin == 1) {
            tgFingerLogin.setChecked(true);
        }

        tgFingerLogin.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putInt(FINGER_LOGIN, 1);
                } else {
                    editor.putInt(FINGER_LOGIN, 0);
                }
                // commit writes to disk before it returns, so the saved value is already stored
                // when the handler ends.
                editor.commit();
            }
        });
        tgAuto.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                if (isChecked) {
                    editor.putInt(AUTO_LOGIN, 1);
                    // The next start's auto-login needs the password, which the saved login
                    // keeps only for a remembered user.
                    StreamData.isRemenber = true;
                    AcLogin.writeToXML();
                } else {
                    // Unchecking stores only 0; the remembered flag set above is left as it is.
                    editor.putInt(AUTO_LOGIN, 0);
                }
                editor.commit();
            }
        });

        llChangePwd = (LinearLayout) findViewById(R.id.ll_change_pwd);

        llChangePwd.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        // This listener is attached only to the change-password row, so other ids are ignored.
        if (id == R.id.ll_change_pwd) {
            Intent i = new Intent();
            i.setClass(this, AcChangPassword.class);
            startActivity(i);
        }
    }
}
