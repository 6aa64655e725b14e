// Stand-in for the push library's PushManager (com.igexin.sdk), which no registry serves: not
// library code. It keeps whether push is on (from initialize on), the app's push service and
// intent service classes and a client id made once from a random UUID and kept in this install's
// SharedPreferences. A message pushed to this install's client id (sendMessage, called by the
// cloud stand-in) goes to the registered intent service on the main looper, as the library hands
// messages to it.
package com.igexin.sdk;

import java.util.UUID;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.os.Handler;
import android.os.Looper;

import com.igexin.sdk.message.GTTransmitMessage;

public class PushManager {

	private static final String PREFS = "igexin_push";
	private static final String KEY_CLIENT_ID = "clientid";

	private static PushManager instance;

	private Context context;
	private Class<? extends GTIntentService> intentService;
	private boolean pushOn;

	public static synchronized PushManager getInstance() {
		if (instance == null) {
			instance = new PushManager();
		}
		return instance;
	}

	/** Starts the app's push service and turns push on. */
	public synchronized void initialize(Context context, Class<?> pushServiceClass) {
		this.context = context.getApplicationContext();
		pushOn = true;
		this.context.startService(new Intent(this.context, pushServiceClass));
	}

	/** Registers the service that gets the client id and the pushed messages. */
	public synchronized void registerPushIntentService(Context context, Class<? extends GTIntentService> serviceClass) {
		this.context = context.getApplicationContext();
		intentService = serviceClass;
		final String cid = getClientid(this.context);
		deliver(new Delivery() {
			public void to(GTIntentService service, Context c) {
				service.onReceiveClientId(c, cid);
			}
		});
	}

	/** The client id of this install; made once and kept. */
	public synchronized String getClientid(Context context) {
		SharedPreferences sp = context.getApplicationContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
		String cid = sp.getString(KEY_CLIENT_ID, null);
		if (cid == null) {
			cid = UUID.randomUUID().toString().replace("-", "");
			sp.edit().putString(KEY_CLIENT_ID, cid).commit();
		}
		return cid;
	}

	/**
	 * Pushes a message to the install with this client id: when that is this install, push is on
	 * and an intent service is registered, a new instance of that service gets it in
	 * onReceiveMessageData on the main looper.
	 */
	public synchronized void sendMessage(String clientId, byte[] payload) {
		if (!pushOn || intentService == null || !clientId.equals(getClientid(context))) {
			return;
		}
		final GTTransmitMessage msg = new GTTransmitMessage(payload);
		deliver(new Delivery() {
			public void to(GTIntentService service, Context c) {
				service.onReceiveMessageData(c, msg);
			}
		});
	}

	private interface Delivery {
		void to(GTIntentService service, Context c);
	}

	private void deliver(final Delivery delivery) {
		final Class<? extends GTIntentService> serviceClass = intentService;
		final Context c = context;
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			public void run() {
				GTIntentService service;
				try {
					service = serviceClass.newInstance();
				} catch (Exception e) {
					throw new IllegalStateException("cannot create " + serviceClass.getName(), e);
				}
				service.attach(c);
				delivery.to(service, c);
			}
		});
	}
}
