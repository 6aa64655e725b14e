/*
 * Static helpers that check whether this app is in the foreground and list the Activity classes a
 * package declares. isAppOnForeground1 inspects running processes, while isAppOnForeground
 * inspects the top task, so the two can disagree. Both log their result and return false when
 * nothing matches. getActivitiesClass reads the package's declared activity entries and loads each
 * one by name.
 */
package com.mitavia.receiver;

import android.app.Activity;
import android.app.ActivityManager;
import android.app.ActivityManager.RunningAppProcessInfo;
import android.app.ActivityManager.RunningTaskInfo;
import android.content.ComponentName;
import android.content.Context;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.content.pm.PackageManager.NameNotFoundException;
import android.util.Log;

import com.dalbetra.entity.AlertOption;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class AlarmUtils {

	public static void openPush(Context context) {
	}

	public static void initCustomPushNotificationBuilder(Context context, AlertOption option) {
	}

	public static boolean isAppOnForeground1(Context context) {
		ActivityManager am = (ActivityManager) context.getSystemService(Context.ACTIVITY_SERVICE);

		String packageName = context.getPackageName();

		List<RunningAppProcessInfo> appProcesses = am.getRunningAppProcesses();

		// A null process list is treated as background.
		if (appProcesses == null) {
			Log.i("isBackground", "处于后台");
			return false;
		}

		for (RunningAppProcessInfo appProcess : appProcesses) {

			// Only a process named exactly after the package counts, so a separately named process
			// of the app is ignored, and that process must also be at IMPORTANCE_FOREGROUND.
			if (appProcess.processName.equals(packageName)) {

				if (appProcess.importance == RunningAppProcessInfo.IMPORTANCE_FOREGROUND) {
					Log.i("isBackground", "处于前台");
					return true;
				}

			}
		}
		Log.i("isBackground", "处于后台");
		return false;
	}
	
	/**
	 * Checks only the top task. Returns true when the top activity belongs to this package. An
	 * empty task list gives false.
	 */
	public static  boolean isAppOnForeground(Context context) {
		  ActivityManager activityManager = (ActivityManager)context.getSystemService(Context.ACTIVITY_SERVICE);
		  List<RunningTaskInfo> runningTaskInfos = activityManager.getRunningTasks(1);
		 if (runningTaskInfos.size() > 0)
		 {
		   ComponentName componentName = runningTaskInfos.get(0).topActivity;
		   String currentPackageName = componentName.getPackageName();
		   Log.i("isAppOnForeground1", currentPackageName);
		   if (context.getPackageName().equals(currentPackageName)) {
			   Log.i("isBackground", "处于前台");
		     return true;
		   }
		 }
		 Log.i("isBackground", "处于后台");
		Log.i("isAppOnForeground1", "isAppOnForeground1:"+false);
		 return false;
		}
	
	public final static String SETTING_PATH		= "/sdcard/Mipcview.dat";
	public static String GETUI_CID = "";
	public static boolean isRecived = true;
		
	public static List<Class> getActivitiesClass(Context context, String packageName) {
		List<Class> result = new ArrayList<Class>();
		try {
			// An unknown package throws NameNotFoundException, which is caught below, so the
			// caller gets an empty list rather than an error.
			PackageInfo pack = context.getPackageManager().getPackageInfo(packageName, PackageManager.GET_ACTIVITIES);
			ActivityInfo[] activities = pack.activities;
			// A package with no declared activities gives null here rather than an empty array.
			if(null == activities){
				return result;
			}
			Log.d("getActivitiesClass", "Found " + activities.length + " activity in the AndrodiManifest.xml");
			for (ActivityInfo activity : activities) {
				try {
					Class<Activity> activityBase = Activity.class;
					// Class.forName also runs the static initializers of each class it loads, and
					// names that cannot be loaded are logged and skipped.
					Class clazz = Class.forName(activity.name);
					// Keeps only classes that are Activity or a subclass of it.
					if(activityBase.isAssignableFrom(clazz)){
						result.add(clazz);
						Log.d("getActivitiesClass", activity.name + "...OK");
					}
				} catch(ClassNotFoundException e) {
					Log.d("getActivitiesClass", "Class Not Found:" + activity.name);
				}
			}
			Log.d("getActivitiesClass", "Filter out, left " + result.size() + " activity," + Arrays.toString(result.toArray()));
		} catch (NameNotFoundException e) {
			e.printStackTrace();
		}

		return result;
	}
	
}
