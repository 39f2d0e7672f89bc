/*
 * Gives the whole app one static place to send log calls: tag, message and exception arguments are
 * all accepted and dropped, so no call can throw or print anything.
 */
package com.solsatra.android.GloftAN2P.solsatra;

// Logging is disabled: every method is a no-op.
public class AppLog
{
	/**
	 * Prepended to per-class tags, as in AlertExpireTime.TAG and ToastActivity.TAG.
	 */
	public static final String TAG_PREFIX = "AYCE - ";
	public static final boolean DEBUG_ENABLED = false;

	public static void logException(Exception e)
	{
	}

	public static void logInfo(String tag, String info)
	{
	}

	public static void logError(String tag, String errorMsg, Throwable ex)
	{
	}

	public static void logWarning(String tag, String warningMsg)
	{
	}

	public static void logVerbose(String tag, String info)
	{
	}

	public static void logDebug(String tag, String info)
	{
	}

	public static void logTrace(String tag, String info)
	{
	}

	public static void logNotice(String tag, String info)
	{
	}

	public static void logFine(String tag, String info)
	{
	}
}
