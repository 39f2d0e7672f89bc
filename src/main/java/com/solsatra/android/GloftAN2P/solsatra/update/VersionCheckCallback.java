/*
 * Parses the version-check response text into the updater's fields, and sets done whatever the
 * outcome.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.Bundle;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;

class VersionCheckCallback extends ResultCallback {
	
	final AppUpdater updater;

	VersionCheckCallback(AppUpdater updater) {
		this.updater = updater;
	}

	@Override
	public void onResult(Bundle result) {
		String responseBody = result.getString("RESULT");
		
		AppLog.logInfo("Updater","Send new version request result:" + responseBody);
		
		// Any "error" text, in any case, counts as failure, including the "error" body that
		// VersionCheckTask returns on network errors.
		if (responseBody.toLowerCase().contains("error")) {
			updater.failed = true;
		} else {
            // E.g. "V=1.2[WRAPPER_VERSION_AVAILABLE]=3.1[DOWNLOAD_URL]=u" gives latestVersion
            // "1.2", latestWrapperVersion "3.1" and downloadUrl "u".
            if(responseBody.length() > "\\[DOWNLOAD_URL\\]=".length() && responseBody.contains("[DOWNLOAD_URL]=")) {
            	String[] splitData = responseBody.split("\\[DOWNLOAD_URL\\]=");
            	String[] versionArray = splitData[0].split("\\[WRAPPER_VERSION_AVAILABLE\\]=");

            	updater.latestVersion = versionArray[0].split("=")[1].trim(); 
            	
				updater.downloadUrl = splitData[1];
				if(versionArray.length > 1) {
						updater.latestWrapperVersion = versionArray[1];
				}
				updater.apkPath = AppContext.getInstance().getDataPath() + "/update.apk";
				AppLog.logInfo("Updater","New apk name: " + updater.apkPath);
			} else {
				updater.failed = true;
			}
		}
		updater.done = true;
	}
}
