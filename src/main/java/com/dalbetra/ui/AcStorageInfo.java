/*
 * Shows the total and free SD card space of the device passed in the "node" extra, and lets the
 * user format the card after confirming. Device calls run on worker threads, which report back to
 * one main-thread handler through message codes: 1 shows the figures, 2 reports a failed read, 3
 * (format failed) reads the figures again and 4 (format succeeded) closes the screen. The
 * sdcardInfos field is shared by the workers and the handler, and formatting is only offered once
 * it holds a result.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.view.View;
import android.widget.TextView;

import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.CustomFunResultBean;
import com.dalbetra.entity.DevSdcardInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.Utils;
import com.dalbetra.view.MyDelAlertDialog;

import java.io.UnsupportedEncodingException;
import java.text.DecimalFormat;

/**
 * 查看sdcard 剩余容量
 */
public class AcStorageInfo extends Activity implements View.OnClickListener{




    private Context con;
    private ShowProgress showProgress;
    TDevNodeInfor info;
    AppMain appMain;
    PlayNode totalNode;
    /**
     * Written by the worker threads and read on the main thread; stays null until a read succeeds
     * and is set back to null by a failed read.
     */
    DevSdcardInfo sdcardInfos;
    TextView tvAllVal;
    TextView tvCanSccardVal;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_storage_info);
        con = this;
        showProgress = new ShowProgress(this);
        appMain = (AppMain) getApplicationContext();
        // The "node" extra is required; without it the next line throws on totalNode.
        totalNode = (PlayNode) getIntent().getSerializableExtra("node");
        info = TDevNodeInfor.changeToTDevNodeInfor(totalNode.getDeviceId(), totalNode.node.iConnMode);
        initView();
        showProgress.show();
        // The read runs off the main thread, and its result comes back through the handler because
        // views may only be touched on the main thread.
        new Thread() {
            @Override
            public void run() {
                sdcardInfos = Utils.getStorageInfo(appMain, totalNode.umid, info);
                if (sdcardInfos != null) {
                    handler.sendEmptyMessage(1);
                } else {
                    handler.sendEmptyMessage(2);
                }
            }
        }.start();
    }

    void initView() {
        findViewById(R.id.btn_back).setOnClickListener(this);
        tvAllVal= (TextView) findViewById(R.id.tv_storage_all_val);
        tvCanSccardVal= (TextView) findViewById(R.id.tv_storage_can_val);
        findViewById(R.id.btn_storageinfo_format).setOnClickListener(this);
    }

    /**
     * Created with no looper argument while the activity is built, so it runs its messages on the
     * main thread.
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            switch (msg.what)
            {
                case 1:
                    showProgress.dismiss();
                    if (sdcardInfos != null) {
                        DecimalFormat df = new DecimalFormat("0.00");
                        // Each raw value is divided by 1024.0 and shown with two decimals: 30528
                        // becomes 29.81 G (DecimalFormat rounds half-even by default).
                        tvAllVal.setText(df.format(sdcardInfos.getDwServerSpace() / 1024.0) + " G");
                        tvCanSccardVal.setText(df.format(sdcardInfos.getDwSpaceFree() / 1024.0) + " G");
                    }
                    break;
                case 2:
                    showProgress.dismiss();
                    Show.toast(AcStorageInfo.this, "获取信息失败");
                    break;

                // Message 3 comes when the format did not succeed. The screen stays open,
                // and the storage info is fetched again and shown through message 1 or 2.
                case 3://format sdcard fail
                    // The progress dialog stays open here; it is dismissed when this new read
                    // posts message 1 or 2.
                    new Thread(){
                        @Override
                        public void run() {
                            sdcardInfos = Utils.getStorageInfo(appMain, totalNode.umid, info);
                            if (sdcardInfos != null) {
                                handler.sendEmptyMessage(1);
                            } else {
                                handler.sendEmptyMessage(2);
                            }
                        }
                    }.start();
                    break;
                case 4: // format sdcard sucess
                    showProgress.dismiss();
                    // On success the screen closes without reading the figures again.
                    finish();
                    break;

                default:
                    break;
            }
        }
    };

    @Override
    public void onClick(View v) {
        switch (v.getId()){
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_storageinfo_format:
                // Formatting always asks for confirmation first; the negative button has no
                // listener and only closes the dialog.
                MyDelAlertDialog builder = new MyDelAlertDialog(con);
                builder.setTitle("");
                builder.setMessage(con.getString(R.string.sure_to_delete_sdcar_info));
                builder.setPositiveButton(con.getString(R.string.positive), new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        cleanSDCard();
                    }
                });
                builder.setNegativeButton(con.getString(R.string.negative), null);
                builder.show();
                break;
        }
    }

    // clean sdcard information
    private void cleanSDCard() {
        try {

            // Formatting is only allowed after a successful read; otherwise the user gets a toast
            // and nothing is sent.
            if (sdcardInfos != null) {
                showProgress.show();
                new Thread() {
                    @Override
                    public void run() {
                        // Sends custom function 21028 with an empty payload, using the node's umid
                        // and the device user and password from info; the call runs on this worker
                        // thread.
                        byte[] resultjson = appMain.getPlayerclient().CallCustomFunc(totalNode.umid, info.pDevUser, info.pDevPwd, 21028, new byte[0]);
                        if (resultjson != null) {
                            String str = "";
                            try {
                                // If decoding throws, str stays empty and the result is treated as
                                // a failure.
                                str = new String(resultjson, "utf-8");
                            } catch (UnsupportedEncodingException unsupportedEncodingException) {
                                unsupportedEncodingException.printStackTrace();
                            }
                            // Only a reply that parses with retval 0 sends message 4. Empty
                            // text, text that does not parse, or a non-zero retval falls
                            // through to message 3 below, as a null reply does.
                            if (!str.equals("")) {
                                CustomFunResultBean customFunResultBean = null;
                                try {
                                    customFunResultBean = JSONObject.parseObject(str, CustomFunResultBean.class);
                                } catch (Exception e) {
                                    e.printStackTrace();
                                }
                                if(customFunResultBean != null) {
                                    int retval = customFunResultBean.getRetval();
                                    if (retval == 0) {
                                        handler.sendEmptyMessage(4);
                                        // The return keeps the failure message 3 below from also
                                        // being sent.
                                        return;
                                    }
                                }
                            }
                        }
                        // A failed format goes to message 3, which refreshes the storage
                        // figures instead of closing.
                        handler.sendEmptyMessage(3);
                    }
                }.start();
            } else {
                Show.toast(this, getString(R.string.storage_info_NoInfo));
            }
        }catch(Exception e){
            e.printStackTrace();
        }
    }

}
