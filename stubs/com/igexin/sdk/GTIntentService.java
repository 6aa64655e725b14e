// Stand-in for the push library's GTIntentService (com.igexin.sdk), which no registry serves: not
// library code. The base of the app's intent service; PushManager creates an instance, attaches
// the application context to it and calls these callbacks on the main looper.
package com.igexin.sdk;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.os.IBinder;

import com.igexin.sdk.message.GTTransmitMessage;

public abstract class GTIntentService extends Service {

	public abstract void onReceiveClientId(Context context, String clientid);

	public abstract void onReceiveMessageData(Context context, GTTransmitMessage msg);

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}

	void attach(Context base) {
		attachBaseContext(base);
	}
}
