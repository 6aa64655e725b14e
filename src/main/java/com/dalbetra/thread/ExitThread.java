/*
 * Logs the user out or quits the app, with a progress dialog on screen. onPreExecute runs on the
 * UI thread, shows the dialog and stops PushService. doInBackground releases the player client and
 * clears the WriteLogThread run flag. onPostExecute dismisses the dialog, then either kills the
 * process or returns to the login screen.
 */
package com.dalbetra.thread;

import android.app.Activity;
import android.content.Intent;
import android.os.AsyncTask;

import com.dalbetra.AppMain;
import com.dalbetra.R;
import com.dalbetra.fragment.FgLocalVideo;
import com.dalbetra.fragment.FgMediaManage;
import com.dalbetra.service.AlarmService;
import com.dalbetra.service.PushService;
import com.dalbetra.ui.AcLogin;
import com.dalbetra.utils.ShowProgress;
import com.dalbetra.utils.WriteLogThread;

public class ExitThread extends AsyncTask<Void, Void, Void> {
    ShowProgress showProgress;
    boolean isExit;
    private Activity context;

    public ExitThread(Activity context, boolean isExit) {
        this.context = context;
        this.isExit = isExit;
    }

    @Override
    protected void onPreExecute() {
        showProgress = new ShowProgress(context);
        showProgress.setMessage(R.string.wait);
        showProgress.show();
        context.stopService(new Intent(context, PushService.class));
        super.onPreExecute();
    }

    @Override
    protected void onPostExecute(Void result) {
        showProgress.dismiss();
        // Both static flags are set back to true in either branch before the screen is left.
        FgLocalVideo.isRecord = true;
        FgMediaManage.isSnap = true;
        if (isExit) {
            context.finish();
            // With isExit true, the activity is finished and the app's own process is killed right
            // after.
            android.os.Process.killProcess(android.os.Process.myPid());
        } else {
            // On logout PushService and AlarmService are stopped, and AcLogin is opened with
            // isFromLogout set to true.
            context.stopService(new Intent(context, PushService.class));
            context.stopService(new Intent(context, AlarmService.class));
            context.startActivity(new Intent(context, AcLogin.class).putExtra("isFromLogout",
                    true));
            ((AppMain) context.getApplication()).getNodeList().clear();
            // The application's node list has just been emptied, so it holds no devices when
            // AcLogin appears.
            context.finish();
        }
        super.onPostExecute(result);
    }

    @Override
    protected Void doInBackground(Void... params) {

        ((AppMain) context.getApplicationContext()).playerclient
                .RealseClient();
        WriteLogThread.isRun = false;
        return null;
    }

}
