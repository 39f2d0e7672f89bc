/*
 * Holds the colours and image paths for a full-screen message screen as plain strings, each
 * starting empty. Setters store values without checks, and each getter writes the value it returns
 * to AppLog with a "FullScreenInterfaceConfig" prefix. Several getters read no field of their own.
 * The image path, licence-expired and no-subscription getters all return the locked image, so one
 * call to setContentImageLocked changes all three. The error image getter returns the error image.
 */
package com.solsatra.android.GloftAN2P.solsatra.config;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

public class InterfaceConfig {

	public static String logTag = "InterfaceConfig";

	/**
	 * An empty string is the "not set" state for every field; no field starts null, and one
	 * becomes null only if a setter is given null.
	 */
	private String bgColor = "";
	private String contentImageConnection = "";
	private String contentImageError = "";
	private String contentImageLocked = "";
	private String logoImage = "";
	private String titleColor = "";
	private String messageColor = "";
	private String progressBgColor = "";
	private String progressTintColor = "";
	private String leftButtonBgColor = "";
	private String leftButtonBorderColor = "";
	private String leftButtonTextColor = "";
	private String rightButtonBgColor = "";
	private String rightButtonBorderColor = "";
	private String rightButtonTextColor = "";

	/**
	 * Every call logs, so reading a value repeatedly writes one log line per read.
	 */
	public String getBgColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getBGColor: " + bgColor);
		return bgColor;
	}

	public void setBgColor(String bgColor) {
		this.bgColor = bgColor;
	}

	public String getContentImageConnection() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getContentImage_Connection: " + contentImageConnection);
		return contentImageConnection;
	}

	public void setContentImageConnection(String contentImageConnection) {
		this.contentImageConnection = contentImageConnection;
	}

	public String getContentImageError() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getContentImage_Error: " + contentImageError);
		return contentImageError;
	}

	public void setContentImageError(String contentImageError) {
		this.contentImageError = contentImageError;
	}

	public String getContentImageLocked() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getContentImage_Locked: " + contentImageLocked);
		return contentImageLocked;
	}

	public void setContentImageLocked(String contentImageLocked) {
		this.contentImageLocked = contentImageLocked;
	}

	/** The DRM popup's image: its licence is refused, so the locked image. */
	public String getImagePath() {
		return getContentImageLocked();
	}

	/**
	 * Returns the locked image, the same path as getImagePath and getNoSubscriptionImage. A
	 * separate expired image would need its own field and setter.
	 */
	public String getLicenseExpiredImage() {
		return getContentImageLocked();
	}

	public String getNoSubscriptionImage() {
		return getContentImageLocked();
	}

	/**
	 * Delegates to getContentImageError, so it logs under that getter's message.
	 */
	public String getErrorImage() {
		return getContentImageError();
	}

	public String getLogoImage() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getLogoImage: " + logoImage);
		return logoImage;
	}

	public void setLogoImage(String logoImage) {
		this.logoImage = logoImage;
	}

	public String getTitleColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getTitleColor: " + titleColor);
		return titleColor;
	}

	public void setTitleColor(String titleColor) {
		this.titleColor = titleColor;
	}

	public String getMessageColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getMessageColor: " + messageColor);
		return messageColor;
	}

	public void setMessageColor(String messageColor) {
		this.messageColor = messageColor;
	}

	public String getProgressBgColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getProgressBGColor: " + progressBgColor);
		return progressBgColor;
	}

	public void setProgressBgColor(String progressBgColor) {
		this.progressBgColor = progressBgColor;
	}

	public String getProgressTintColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getProgressTintColor: " + progressTintColor);
		return progressTintColor;
	}

	public void setProgressTintColor(String progressTintColor) {
		this.progressTintColor = progressTintColor;
	}

	public String getLeftButtonBgColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getLeftButtonBGColor: " + leftButtonBgColor);
		return leftButtonBgColor;
	}

	/**
	 * Any string is stored, including one that is not a "#" hex colour; format checks, if any, are
	 * left to the caller.
	 */
	public void setLeftButtonBgColor( String leftButtonBgColor ){
		this.leftButtonBgColor = leftButtonBgColor;
	}

	public String getLeftButtonBorderColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getLeftButtonBorderColor: " + leftButtonBorderColor);
		return leftButtonBorderColor;
	}

	public void setLeftButtonBorderColor( String leftButtonBorderColor ){
		this.leftButtonBorderColor = leftButtonBorderColor;
	}

	public String getLeftButtonTextColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getLeftButtonTextColor: " + leftButtonTextColor);
		return leftButtonTextColor;
	}

	public void setLeftButtonTextColor( String leftButtonTextColor ){
		this.leftButtonTextColor = leftButtonTextColor;
	}

	/**
	 * The right button has its own three colours; nothing copies the left button's values across,
	 * so each side must be set separately.
	 */
	public String getRightButtonBgColor(){
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getRightButtonBGColor: " + rightButtonBgColor);
		return rightButtonBgColor;
	}

	public void setRightButtonBgColor( String rightButtonBgColor ){
		this.rightButtonBgColor = rightButtonBgColor;
	}

	public String getRightButtonBorderColor(){
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getRightButtonBorderColor: " + rightButtonBorderColor);
		return rightButtonBorderColor;
	}

	public void setRightButtonBorderColor( String rightButtonBorderColor ){
		this.rightButtonBorderColor = rightButtonBorderColor;
	}

	public String getRightButtonTextColor() {
		AppLog.logInfo(logTag, "FullScreenInterfaceConfig - getRightButtonTextColor: " + rightButtonTextColor);
		return rightButtonTextColor;
	}

	/**
	 * Like every setter here, this replaces the value outright and does not log, unlike the
	 * getter.
	 */
	public void setRightButtonTextColor( String rightButtonTextColor ){
		this.rightButtonTextColor = rightButtonTextColor;
	}

}
