/*
 * Static wrappers over android.util.Log that write debug, warning and error messages only while
 * the enabled flag is true; the flag starts false. It also records the Play services client
 * version and whether the app was built debuggable.
 */
package com.belronor.android.framework.map.util;

import android.content.pm.ApplicationInfo;
import android.util.Log;

import com.google.android.gms.common.GoogleApiAvailability;

public class MapLog extends LoggerBase
{
	public static int playServicesVersion = GoogleApiAvailability.GOOGLE_PLAY_SERVICES_VERSION_CODE;

	/**
	 * Global switch read on every logging call; messages logged while it is false are dropped, not
	 * buffered.
	 */
	public static boolean enabled = false;
	public static boolean debuggable = false;

	public MapLog()
	{
		super();
	}

	public static void debug(String tag, String msg)
	{
		if (enabled)
			Log.d(tag, msg);
	}

	public static void debugWithCause(String tag, String msg, Throwable tr)
	{
		if (enabled)
			Log.d(tag, msg, tr);
	}

	public static void error(String tag, String msg)
	{
		if ( enabled)
			Log.e(tag, msg);
	}

	public static void errorWithCause(String tag, String msg, Throwable tr)
	{
		if ( enabled)
			Log.e(tag, msg, tr);
	}

	public static void setDebuggable( ApplicationInfo appInfo, boolean priviledged)
	{
		// True when the FLAG_DEBUGGABLE bit is present in the application flags.
		debuggable = (0 != (appInfo.flags & ApplicationInfo.FLAG_DEBUGGABLE));
	}

	public static void warn(String tag, String msg)
	{
		if (enabled)
			Log.w(tag, msg);
	}

	public static void warnWithCause(String tag, String msg, Throwable tr)
	{
		if( enabled )
			Log.w(tag, msg, tr);
	}

}
