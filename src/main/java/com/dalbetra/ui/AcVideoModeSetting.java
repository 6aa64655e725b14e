/*
 * Edits a device's recording settings and shows its free SD card space. The current settings
 * arrive as a VmsInfo in the "data" extra and fill the recording toggle, the mode and the stream
 * labels. Save serialises a new VmsInfo and sends it through CustomFuncThread as function 21025,
 * and netWorkHandler handles the reply. Each onResume requests function 21027 after a 2-second
 * delay, and handler shows the free space from that reply. The mode and stream dialogs both send
 * their radio clicks to this activity's onClick, and showDialog tells them apart. The format row
 * opens AcStorageInfo for the same node.
 */
package com.dalbetra.ui;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.support.annotation.Nullable;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.TextView;
import android.widget.ToggleButton;

import com.Player.Source.TDevNodeInfor;
import com.alibaba.fastjson.JSONObject;
import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.entity.CustomFunResultBean;
import com.dalbetra.entity.DevSdcardInfo;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.entity.VmsInfo;
import com.dalbetra.thread.CustomFuncThread;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.view.VmsAboutSettingDialog;

import java.text.DecimalFormat;

/**
 * 录像模式，SD卡查看，SD卡格式化
 */
public class AcVideoModeSetting extends Activity implements View.OnClickListener
{


    AppMain appMain;
    TDevNodeInfor info;
    PlayNode totalNode;
    /**
     * SD卡全部容量
     */
    private TextView tvCanUseSd;

    /**
     * 打开录像开关
     */
    ToggleButton tbOpenVideo;

    /**
     * 设置模式布局
     */
    LinearLayout llVmsMode;

    /**
     * 设置码流布局
     */
    LinearLayout llVmsSetStream;

    /**
     * 选择模式dialog
     */
    private VmsAboutSettingDialog modeDialog;

    /**
     * 选择码流dialog
     */
    private VmsAboutSettingDialog streamDialog;

    /**
     * 录像模式名称TextView
     */
    TextView tvModeShow;

    /**
     * 录像码流名称
     */
    TextView tvStreamShow;

    /**
     * 录像模式code
     */
    private int videoModeCode = 0;

    /**
     * 是否录像
     */
    private static final int isNotRecord = 0;
    /**
     * Values written to dwRecord on save: 1 when the recording toggle is on, 0 when it is off.
     */
    private static final int isRecord = 1;
    private static final int recordMode_Allday = 0;
    private static final int recordMode_Alarm = 1;

    /**
     * 码流code
     */
    private int streamCode = 0;

    /**
     * 保存按钮
     */
    private Button btnSave;

    private static final int MessageCode_Success = 10;

    /**
     * 判断dialog显示
     */
    private int showDialog;

    /**
     * VmsInfo
     */
    private VmsInfo vmsinfo;

    /**
     * 进度条
     */
    private ShowProgress showProgress;

    /**
     * Shown while the storage query runs and hidden by handler when any reply arrives.
     */
    private ProgressBar progressBar;

    @Override
    protected void onCreate(@Nullable Bundle savedInstanceState)
    {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.ac_videomode_setting);
        appMain = (AppMain) getApplicationContext();
        // Two separate dialog instances, one for the recording mode and one for the stream type.
        modeDialog = new VmsAboutSettingDialog(this, 0);
        streamDialog = new VmsAboutSettingDialog(this, 1);
        showProgress = new ShowProgress(this);
        totalNode = (PlayNode) getIntent().getSerializableExtra("node");
        info = TDevNodeInfor.changeToTDevNodeInfor(totalNode.getDeviceId(), totalNode.node.iConnMode);
        initView();
        // Read after initView because setViewState uses the views. Without this extra,
        // setViewState throws after showing the save button. The catch then leaves the rest of the
        // layout as inflated, with both codes at 0.
        vmsinfo = (VmsInfo) getIntent().getSerializableExtra("data");
        try
        {
            setViewState();
        } catch (Exception e)
        {
            e.printStackTrace();
        }
    }

    @Override
    protected void onResume()
    {
        super.onResume();
        // The free-space text is hidden until a new reply arrives, so an old figure is not shown
        // while the query runs.
        progressBar.setVisibility(View.VISIBLE);
        tvCanUseSd.setVisibility(View.GONE);
        // The request is posted with a 2000 ms delay and runs on every resume, including the
        // return from AcStorageInfo after a format.
        handler.postDelayed(new Runnable()
        {
            @Override
            public void run()
            {
                new CustomFuncThread(appMain, totalNode, 21027, new byte[0], handler).start();
            }
        }, 2000);

    }

    /**
     * 设置控件显示数据
     */
    private void setViewState() throws NullPointerException
    {
        btnSave.setVisibility(View.VISIBLE);
        // Recording counts as on only when dwRecord is 1. Record mode 0 shows the all-day label
        // and 1 the alarm label. Stream type 0 shows the main label and 1 the stream_type_seed
        // label. Any other value leaves the code at 0 and the label unchanged.
        if (vmsinfo.getDwRecord() == 1)
        {
            tbOpenVideo.setSelected(true);
            tbOpenVideo.setChecked(true);
            llVmsMode.setVisibility(View.VISIBLE);
            llVmsSetStream.setVisibility(View.VISIBLE);
            if (vmsinfo.getByRecordMode() == 0)
            {
                tvModeShow.setText(getString(R.string.vms_allday_mode));
                videoModeCode = 0;
            }
            if (vmsinfo.getByRecordMode() == 1)
            {
                tvModeShow.setText(getString(R.string.vms_alarm_mode));
                videoModeCode = 1;
            }
            if (vmsinfo.getByStreamType() == 0)
            {
                streamCode = 0;
                tvStreamShow.setText(getString(R.string.stream_type_main));
            }
            if (vmsinfo.getByStreamType() == 1)
            {
                streamCode = 1;
                tvStreamShow.setText(getString(R.string.stream_type_seed));
            }
        } else
        {
            // With recording off, both codes reset to 0, so turning the toggle on later starts
            // from all-day mode and stream 0.
            llVmsMode.setVisibility(View.GONE);
            llVmsSetStream.setVisibility(View.GONE);
            videoModeCode=0;
            streamCode=0;
        }
    }

    private Handler netWorkHandler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            // The progress dialog is dismissed for every message, including any code not handled
            // below.
            showProgress.dismiss();
            switch (msg.what)
            {
                case 1:
                    byte[] toArray = (byte[]) msg.obj;
                    String str = new String(toArray);
                    // The reply is decoded with the platform default charset. Only retval 0 shows
                    // the success toast and closes the screen. A non-zero retval is only logged,
                    // and the screen stays open.
                    CustomFunResultBean customFunResultBean = JSONObject.parseObject(str, CustomFunResultBean.class);
                    int retval = customFunResultBean.getRetval();
                    if (retval == 0)
                    {
                        Show.toast(AcVideoModeSetting.this, getString(R.string.modify_success));
                        finish();
                    }
                    Log.e("result", str);
                    break;
                case 2:
                    Show.toast(AcVideoModeSetting.this, getString(R.string.modify_failed));
            }
        }
    };


    /**
     * 初始化控件
     */
    private void initView()
    {
        findViewById(R.id.btn_back).setOnClickListener(this);
        btnSave = (Button) findViewById(R.id.btn_vms_confirm);
        btnSave.setOnClickListener(this);
        findViewById(R.id.rl_sdcard_format).setOnClickListener(this);
        tbOpenVideo = (ToggleButton) findViewById(R.id.tb_open_video);
        tvModeShow = (TextView) findViewById(R.id.tv_vms_totalmode);
        tvStreamShow = (TextView) findViewById(R.id.tv_vms_video_stream);
        llVmsMode = (LinearLayout) findViewById(R.id.ll_vms_mode);
        llVmsSetStream = (LinearLayout) findViewById(R.id.ll_vms_stream_type);
        llVmsSetStream.setOnClickListener(this);
        llVmsMode.setOnClickListener(this);
        tvCanUseSd = (TextView) findViewById(R.id.tv_can_use);
        progressBar = (ProgressBar) findViewById(R.id.progressBar);
        // The toggle only shows or hides the mode and stream rows; save reads its state directly
        // and does not use these callbacks.
        tbOpenVideo.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener()
        {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked)
            {
                if (isChecked)
                {
                    llVmsMode.setVisibility(View.VISIBLE);
                    llVmsSetStream.setVisibility(View.VISIBLE);
                } else
                {
                    llVmsMode.setVisibility(View.GONE);
                    llVmsSetStream.setVisibility(View.GONE);
                }
            }
        });
    }

    @Override
    public void onClick(View v)
    {
        switch (v.getId())
        {
            case R.id.btn_back:
                finish();
                break;
            case R.id.btn_vms_confirm:
                // A new object is built on each save; when recording is off only dwRecord is set,
                // and the mode and stream stay at the VmsInfo defaults.
                VmsInfo vmsInfo = new VmsInfo();
                if (tbOpenVideo.isChecked())
                {
                    vmsInfo.setDwRecord(isRecord);
                    vmsInfo.setByRecordMode(videoModeCode);
                    vmsInfo.setByStreamType(streamCode);
                } else
                {
                    vmsInfo.setDwRecord(isNotRecord);
                }
                // Serialised to JSON with fastjson and encoded with the default charset; the reply
                // to function 21025 goes to netWorkHandler.
                byte[] bytes = JSONObject.toJSONString(vmsInfo).getBytes();
                showProgress.show();
                new CustomFuncThread(appMain, totalNode, 21025, bytes, netWorkHandler).start();
                break;
            case R.id.ll_vms_mode:
                // Both dialogs send radio clicks with the same ids to this method, so this flag
                // decides which setting a click changes.
                showDialog = 1;
                modeDialog.setRb1OnClickListener(this);
                modeDialog.setRb2OnClickListener(this);
                if (videoModeCode == 0)
                {
                    modeDialog.setRb1Select();
                } else
                {
                    modeDialog.setRb2Select();
                }
                modeDialog.show();
                break;
            case R.id.ll_vms_stream_type:
                showDialog = 2;
                streamDialog.setRb2OnClickListener(this);
                streamDialog.setRb1OnClickListener(this);
                if (streamCode == 0)
                {
                    streamDialog.setRb1Select();
                } else
                {
                    streamDialog.setRb2Select();
                }
                streamDialog.show();
                break;
            // showDialog 1 updates the mode; any other value, including 0 before either dialog has
            // opened, updates the stream.
            case R.id.radioButton1:
                if (showDialog == 1)
                {
                    tvModeShow.setText(getString(R.string.vms_allday_mode));
                    videoModeCode = 0;
                    modeDialog.setRb1Select();
                    modeDialog.dismiss();
                } else
                {
                    tvStreamShow.setText(getString(R.string.stream_type_main));
                    streamCode = 0;
                    streamDialog.setRb1Select();
                    streamDialog.dismiss();
                }
                break;
            case R.id.radioButton2:
                if (showDialog == 1)
                {
                    tvModeShow.setText(getString(R.string.vms_alarm_mode));
                    videoModeCode = 1;
                    modeDialog.setRb2Select();
                    modeDialog.dismiss();
                } else
                {
                    tvStreamShow.setText(getString(R.string.stream_type_seed));
                    streamCode = 1;
                    streamDialog.setRb2Select();
                    streamDialog.dismiss();
                }
                break;
            // After AcStorageInfo closes, onResume runs again and the free space is queried anew.
            case R.id.rl_sdcard_format:
                Intent intent = new Intent();
                intent.setClass(AcVideoModeSetting.this, AcStorageInfo.class);
                intent.putExtra("node", totalNode);
                startActivity(intent);
                break;
        }
    }

    /**
     * 处理SD卡可用容量
     */
    private Handler handler = new Handler()
    {
        @Override
        public void handleMessage(Message msg)
        {
            progressBar.setVisibility(View.GONE);
            if (msg.what == 1)
            {
                byte[] toArray = (byte[]) msg.obj;
                String str = new String(toArray);
                try
                {
                    DevSdcardInfo devSdcardInfo = JSONObject.parseObject(str, DevSdcardInfo.class);
                    DecimalFormat df = new DecimalFormat("0.00");
                    tvCanUseSd.setVisibility(View.VISIBLE);
                    // The free space is divided by 1024.0 and shown with two decimals: 15360 shows
                    // as 15.00 G.
                    tvCanUseSd.setText(getString(R.string.sdcard_all_capacity) + ":" + df.format(devSdcardInfo.getDwSpaceFree() / 1024.0) + " G");
                    Log.e("str", str);
                } catch (Exception e)
                {
                    e.printStackTrace();
                }
            }
        }
    };
}
