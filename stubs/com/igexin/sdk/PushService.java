// Stand-in for the push library's PushService (com.igexin.sdk), which no registry serves: not
// library code. The base of the app's own push service; the stand-in library runs nothing in it.
package com.igexin.sdk;

import android.app.Service;
import android.content.Intent;
import android.os.IBinder;

public class PushService extends Service {

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
