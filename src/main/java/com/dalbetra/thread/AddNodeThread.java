/*
 * Adds a device node to the account through ClientCore while a progress dialog is shown, then
 * reports the outcome; no thread is started here. One constructor prepares a device reached by
 * address and port with a caller-given vendor. The other prepares an id-based device whose vendor
 * is derived from the id by vendorID. execute() sends the request, and the Handler it passes back
 * dismisses the dialog, shows a toast and, on a 200 code, finishes the calling activity with
 * RESULT_OK.
 */
package com.dalbetra.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.Core.PlayerClient;
import com.Player.Source.TFileListNode;
import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.R;
import com.dalbetra.entity.Show;
import com.dalbetra.utils.ShowProgress;

public class AddNodeThread {

    private Activity context;
    ShowProgress showProgress;
    /**
     * Each constructor fills only one set of location fields: address, port and vendor for the
     * address form, Umid for the id form. The others keep their defaults of null or 0 and are
     * still passed to addNodeInfo.
     */
    String deviceName, username, pass, address, Umid;
    int channels, stream, port, vendor;
    boolean isIp;
    TFileListNode parent;
    boolean isCamera;

    public AddNodeThread(Activity context, String deviceName,
                         String address, int port, int vendor, int channels,
                         String username, String pass, int stream) {
        this.context = context;
        this.deviceName = deviceName;
        this.channels = channels;
        this.username = username;
        this.pass = pass;
        this.stream = stream;
        this.address = address;
        this.port = port;
        this.vendor = vendor;
        isIp = true;
    }

    public AddNodeThread(Activity context, String deviceName, String Umid,
                         int channels, String username, String pass, int stream) {
        this.context = context;
        this.deviceName = deviceName;
        this.channels = channels;
        this.username = username;
        this.pass = pass;
        this.stream = stream;
        isIp = false;
        this.Umid = Umid;
    }

    /**
     * A 16-character id always maps to HZXM; otherwise only the first two characters decide, and
     * an id shorter than 2 characters maps to UMSP. umid must be non-null.
     */
    int vendorID(String umid) {
        if (umid.length() == 16) {
            return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
        } else {
            // For example "xMab12" maps to HZXM because "xM" is among the four spellings checked,
            // while "abxm12" maps to UMSP because its "xm" lies past the first two characters.
            if (umid.length() >= 2 && (umid.substring(0, 2).contains("xm")
                    || umid.substring(0, 2).contains("Xm")
                    || umid.substring(0, 2).contains("xM")
                    || umid.substring(0, 2).contains("XM"))) {
                return PlayerClient.NPC_D_MON_VENDOR_ID_HZXM;
            } else
                return PlayerClient.NPC_D_MON_VENDOR_ID_UMSP;
        }

    }

    public void execute() {
        // The dialog is created on the first call and reused if execute() runs again on the same
        // object.
        if (showProgress == null) {
            showProgress = new ShowProgress(context);
            showProgress.setMessage(R.string.Add);
        }
        showProgress.show();
        int vendorId = vendor;
        int id_type = 0;
        // In the address form vendorId stays the caller's value and id_type stays 0; the id form
        // replaces both.
        if (!isIp) {
            vendorId = vendorID(Umid);
            id_type = 2;// 普通设备使用UMID添加设备
        }
        String parentId = "0";
        if (parent != null) {
            parentId = parent.dwNodeId;
        }
        // The Handler is bound to the calling thread's Looper, so execute() must run on a thread
        // that has one, normally the UI thread, and the reply is handled there.
        ClientCore.getInstance().addNodeInfo(deviceName, parentId, 1, id_type,
                vendorId, Umid, address, port, username, pass, channels,
                channels, stream, 0, 0, new Handler() {
                    @Override
                    public void handleMessage(Message msg) {

                        showProgress.dismiss();
                        ResponseCommon ur = (ResponseCommon) msg.obj;
                        if (ur != null && ur.h != null) {
                            // Only header code 200 counts as success; any other code, or a reply
                            // without a body or header, leaves the activity open and shows the
                            // failure toast.
                            if (ur.h.e == 200) {
                                Show.toast(context, R.string.add_dev_s);
                                context.setResult(Activity.RESULT_OK);
                                context.finish();
                            } else {
                                Log.e("addNodeInfo", "添加设备失败!code=" + ur.h.e);
                                Show.toast(context, R.string.add_dev_f);
                            }
                        } else {
                            Log.e("addNodeInfo", "添加设备失败! error=" + msg.what);
                            Show.toast(context, R.string.add_dev_f);
                        }
                        super.handleMessage(msg);
                    }
                });
    }
}
