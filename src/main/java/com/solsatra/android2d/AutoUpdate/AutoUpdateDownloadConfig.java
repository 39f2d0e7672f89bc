/*
 * Static download flags shared by the update code. CheckVersionUpdateStatus overwrites
 * downloadDirectory with a full device path.
 */
package com.solsatra.android2d.AutoUpdate;

public abstract class AutoUpdateDownloadConfig
{
	public static boolean allowMobileDownload = false;
	public static boolean verboseLog = false;
	public static boolean autoRetry = false;
	public static boolean skipVerify = false;
	
	// MUST END WITH A FORWARD SLASH
	public static String downloadDirectory = "/Android/data/com.solsatra.android/files/download/";  

}
