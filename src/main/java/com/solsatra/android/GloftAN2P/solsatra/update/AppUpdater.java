/*
 * Holds the state of one update cycle, which VersionCheckTask, VersionCheckCallback and
 * ApkDownloadTask write directly through package-private fields. checkForUpdate starts the version
 * request; the callback fills latestVersion, downloadUrl and apkPath and sets done. startDownload
 * then fetches downloadUrl to apkPath unless a file is already there. Callers poll isDone and then
 * isFailed, because done is also set on failure.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.content.pm.PackageManager;
import android.os.Bundle;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.Interface.PopupDialog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.WrapperStrings;

import java.io.File;

public class AppUpdater {

	private ApkDownloadTask downloadTask;
	/**
	 * Written for each buffer in the download loop as " (xMb/yMb)".
	 */
	String progressText;
	/**
	 * Null until set by the version callback, useHardcodedUpdate or setApkPath; startDownload
	 * needs it to be set.
	 */
	String apkPath;
	String packageName;
	/**
	 * Set by VersionCheckTask from the X-Mandatory header and never reset here.
	 */
	boolean mandatory = false;
	volatile boolean failed = false;
	// Set by the tasks and listeners on other threads, read by the updater's loop.
	volatile boolean done;
	/**
	 * Applies only to the APK download; the version check always uses GET.
	 */
	HttpMethod requestMethod = HttpMethod.GET;
	String latestVersion = "";
	String latestWrapperVersion = "";
	String downloadUrl = "";
	PopupDialog progressDialog;
	/**
	 * The download goes here first and is renamed to apkPath only after the task finishes.
	 */
	final String tmpPath  = AppContext.getInstance().getDataPath() + "/tmp";
	WrapperStrings strings = WrapperStrings.getInstance();
	/**
	 * Used only when the server sends no Package-Name header, to read the name from the downloaded
	 * archive.
	 */
	protected PackageManager packageManager;

	/**
	 * Removes a partial download left by an earlier run.
	 */
	public AppUpdater()	{
		File tmpFile = new File(tmpPath);
		if(tmpFile.exists()){
			tmpFile.delete();
		}
	}

	public HttpMethod getRequestMethod() {
		return requestMethod;
	}

	/**
	 * Always returns true; the answer arrives later through VersionCheckCallback. done is cleared
	 * before the task starts so pollers wait for it.
	 */
	public boolean checkForUpdate() {
		failed = false;

		AppLog.logInfo("Updater","Ask server if there is new version");

		String serialKeyValue = AppContext.getInstance().getSerialKey();
		done = false;

		Bundle params = new Bundle();
		String strURL = FeatureConfig.getUpdatingAPI();
		String buildVersion = AppContext.getInstance().getWrapperVersion();

		AppLog.logInfo("Updater","Wrapper version is : " + buildVersion);

		// Placeholders in the configured URL template are filled with the serial key and the
		// wrapper version.
		strURL = strURL.replace("#KEY#", serialKeyValue);
		strURL = strURL.replace("#WRAPPER_VERSION#", buildVersion);

		params.putString("URL", strURL);
		params.putString("HTTPMethod", "GET");
		params.putString("serialKey", serialKeyValue);

		AppLog.logInfo("Updater","url: " + strURL);

		new VersionCheckTask(this, new VersionCheckCallback(this)).
		execute(params);
		return true;
	}

	public void setPackageManager(PackageManager pManager){
		this.packageManager = pManager;
	}

	/**
	 * Fills the same fields as a server answer and sets done at once, with no network request.
	 */
	public boolean useHardcodedUpdate()
	{
		failed = false;

		latestVersion = "9.9.9";
		latestWrapperVersion = "3.3.3";
		downloadUrl = "https://downloads.example/files/update.apk";
		apkPath = AppContext.getInstance().getDataPath() + "/update.apk";
		done = true;
		
		AppLog.logInfo("Updater","New apk name: " + apkPath);
		
		return true;
	}

	/**
	 * If a file already exists at apkPath, it is reused and no download starts; the dialog is
	 * stored only when a download starts.
	 */
	public void startDownload(PopupDialog progressDialog)	{
		File apkFile = new File(apkPath);
		failed = false;
		if(!apkFile.exists()){
			AppLog.logInfo("Updater","Starting connection");
			this.progressDialog = progressDialog;
			done = false;
			downloadTask = new ApkDownloadTask(this);
			downloadTask.execute(downloadUrl);
		}
		else{
			AppLog.logInfo("Updater","No need to download");
			done = true;
		}
	}

	public void setRequestMethod(HttpMethod method){
		this.requestMethod = method;
	}

	public void setApkPath(String apkPath) {
		// The name is taken relative to the data path, e.g. "game.apk" becomes dataPath +
		// "/game.apk".
		this.apkPath = AppContext.getInstance().getDataPath() + "/" +  apkPath;
	}

	/**
	 * Does nothing before a download has started; otherwise it only raises the task's flag, and
	 * the task stops at its next buffer.
	 */
	public void cancelDownload(){
		if(this.downloadTask != null) {
			this.downloadTask.cancel();
		}
	}

	public void setDownloadUrl(String downloadUrl) {
		this.downloadUrl = downloadUrl;
	}

	public boolean isFailed() {
		return failed;
	}

	public String getPackageName() {
		return packageName;
	}

	public String getApkPath() {
		return apkPath;
	}

	public String getLatestVersion() {
		return latestVersion;
	}

	public String getLatestWrapperVersion() {
		return latestWrapperVersion;
	}

	public String getDownloadUrl() {
		return downloadUrl;
	}

	public boolean isDone() {
		return done;
	}

	public boolean isMandatory() {
		return mandatory;
	}

	public String getProgressText() {
		return progressText;
	}


}
