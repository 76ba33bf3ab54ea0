/*
 * Declares DefaultMapLog, a bare subclass of MapLog, and a shared static defaultLog field of that
 * type.
 */
package com.belronor.android.framework.map.util;

public class LoggerBase
{
	public static class DefaultMapLog extends MapLog
	{
	}

	public static final DefaultMapLog defaultLog = null;
}
