package com.solsatra.android2d.AutoUpdate;

public abstract class AutoUpdateSettings
{
	
	/*
	 * Enables the launch counter checks
	 */
	public static boolean enabled;
	
	/*
	 * Title font size of the download dialog
	 */
	public static float titleFontSize;
	public static boolean wifiOnly;

}
