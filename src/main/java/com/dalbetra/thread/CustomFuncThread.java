/*
 * Sends a custom command and its payload to one device and returns the reply through a Handler.
 * The constructor converts the node's device id and connection mode into the TDevNodeInfor the
 * call needs. run() then makes the call with the node's umid.
 */
package com.dalbetra.thread;

import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Source.TDevNodeInfor;
import com.dalbetra.AppMain;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.utils.Utils;

/**
 * Runs the custom function call off the UI thread. It posts what=1 with the returned bytes, or
 * what=2 when nothing came back or the call failed.
 */
public class CustomFuncThread extends Thread {
    private Handler handler;
    private TDevNodeInfor info;
    private int commandID;
    private byte[] datas;
    private PlayNode totalNode;
    private AppMain appMain;

    public CustomFuncThread(AppMain appMain, PlayNode totalNode, int commandID, byte[] datas, Handler handler) {
        this.appMain = appMain;
        this.handler = handler;
        this.totalNode = totalNode;
        this.commandID = commandID;
        this.datas = datas;
        // This runs in the constructor, so totalNode and its node must be non-null before the
        // thread is even created.
        this.info = TDevNodeInfor.changeToTDevNodeInfor(this.totalNode.getDeviceId(), totalNode.node.iConnMode);

    }

    @Override
    public void run() {
        try {
            byte[] return_data = Utils.CallCustomFunc(appMain, totalNode.umid, info, commandID, datas);
            if (return_data != null) {
                // The reply bytes are decoded with the platform default charset only for this log
                // line; the message carries the raw array.
                Log.e("rs", new String(return_data));
                Message message = new Message();
                message.obj = return_data;
                message.what = 1;
                handler.sendMessage(message);
            } else {
                handler.sendEmptyMessage(2);
            }
        } catch (Exception e) {
            // An exception is reported with the same what=2 as an empty reply, so the receiver
            // cannot tell the two apart.
            e.printStackTrace();
            handler.sendEmptyMessage(2);
        }
    }


}
