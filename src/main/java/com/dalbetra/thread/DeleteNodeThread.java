/*
 * Deletes one device node from the account through ClientCore while a progress dialog is shown.
 * execute() sends the node's id, node type and id type. The Handler it passes dismisses the dialog
 * and shows a toast with the outcome. After a successful delete, the list fragment reloads its
 * devices if one was given; otherwise the calling activity finishes with RESULT_OK.
 */
package com.dalbetra.thread;

import android.app.Activity;
import android.os.Handler;
import android.os.Message;
import android.util.Log;

import com.Player.web.response.ResponseCommon;
import com.Player.web.websocket.ClientCore;
import com.dalbetra.R;
import com.dalbetra.entity.PlayNode;
import com.dalbetra.entity.Show;
import com.dalbetra.fragment.FgListManagerNew;
import com.dalbetra.utils.ShowProgress;

public class DeleteNodeThread {
    private Activity context;
    FgListManagerNew fgListManagerNew;
    ShowProgress showProgress;
    private PlayNode node;

    public DeleteNodeThread(Activity context, PlayNode node, FgListManagerNew fgListManagerNew) {
        super();
        this.context = context;
        this.node = node;
        this.fgListManagerNew = fgListManagerNew;
    }

    /**
     * Replaces the fragment given to the constructor. Passing null makes a later success finish
     * the activity instead of refreshing a list.
     */
    public void setDeviceManagerAdapterNew(FgListManagerNew fgListManagerNew) {
        this.fgListManagerNew = fgListManagerNew;
    }

    public void execute() {
        // A new dialog is created on every call.
        showProgress = new ShowProgress(context);
        showProgress.setMessage(R.string.Delete);
        showProgress.show();

        // The Handler is bound to the calling thread's Looper, so execute() must be called from a
        // thread that has one, such as the UI thread.
        ClientCore.getInstance().deleteNodeInfo(String.valueOf(node.node.dwNodeId), node.node.iNodeType, node.node.id_type, new Handler() {
            @Override
            public void handleMessage(Message msg) {
                showProgress.dismiss();
                ResponseCommon ur = (ResponseCommon) msg.obj;
                // Success needs header code 200. Otherwise the failure is logged with the header
                // code, or with msg.what when no header came back.
                if (ur != null && ur.h != null) {
                    if (ur.h.e == 200) {
                        Show.toast(context, R.string.delete_dev_s);
                        if (fgListManagerNew != null) {
                            fgListManagerNew.reGetDevList();
                        } else {
                            context.setResult(Activity.RESULT_OK);
                            context.finish();
                        }
                    } else {
                        Log.e("deleteNodeInfo", " 删除设备设备失败!code=" + ur.h.e);
                        Show.toast(context, R.string.delete_dev_f);
                    }
                } else {
                    Log.e("deleteNodeInfo", " 删除设备设备失败! error=" + msg.what);
                    Show.toast(context, R.string.delete_dev_f);
                }
                super.handleMessage(msg);
            }
        });

    }
}
