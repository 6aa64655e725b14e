package com.dalbetra.entity;

import android.content.Context;
import android.content.res.Resources;
import android.widget.Toast;

import com.dalbetra.R;

/**
 * Short messages for the user. An int is either a string resource of the app or a result code of
 * the cloud or of a device; a code the app knows gets its own message, any other code a general
 * one that names it.
 */
public class Show {

	public static void toast(Context context, String text) {
		Toast.makeText(context, text, Toast.LENGTH_SHORT).show();
	}

	public static void toast(Context context, int resIdOrCode) {
		toast(context, text(context, resIdOrCode));
	}

	private static String text(Context context, int resIdOrCode) {
		try {
			return context.getString(resIdOrCode);
		} catch (Resources.NotFoundException e) {
			// not a resource: a result code
		}
		switch (resIdOrCode) {
		case 406:// wrong user name or password
			return context.getString(R.string.NPC_D_MPI_MON_ERROR_USER_PWD_ERROR);
		case 409:// user name taken
		case 117:
			return context.getString(R.string.user_name_already_exists);
		case -101:// wrong device user
			return context.getString(R.string.Invaled_UserName);
		case -102:// wrong device password
			return context.getString(R.string.password_error3);
		case -112:// device offline
			return context.getString(R.string.alarminfo_equipment);
		default:
			return context.getString(R.string.show_error_code, resIdOrCode);
		}
	}
}
