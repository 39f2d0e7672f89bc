/*
 * Runs the version-check HTTP request in the background and hands the response text to a
 * ResultCallback on the UI thread, in a Bundle under "RESULT". The URL, method and serial key come
 * from the first Bundle argument. Device and game headers are sent with the request, and the
 * X-Mandatory header is copied into owner.mandatory. Network errors turn the body into "error" and
 * set owner.failed.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.os.AsyncTask;
import android.os.Build;
import android.os.Bundle;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceIdProvider;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.net.HttpURLConnection;
import java.net.MalformedURLException;
import java.net.URL;
import java.net.UnknownHostException;

class VersionCheckTask extends AsyncTask<Bundle, Object, String> {

	private ResultCallback callback;
	final AppUpdater owner;

	VersionCheckTask(AppUpdater updater, ResultCallback callback) {
		this.owner = updater;
		this.callback = callback;
	}	

	@Override
	protected String doInBackground(Bundle... params) {
		return requestVersionInfo(params);
	}

	@Override
	protected void onPostExecute(String result) {
		deliverResult(result);
	}

	protected String requestVersionInfo(Bundle... params) {
		URL url;
		HttpURLConnection connection = null;
		String responseBody = "";
		String urlAddress = params[0].getString("URL");
		String httpMethod = params[0].getString("HTTPMethod");
		String serialKeyValue = params[0].getString("serialKey","");

		AppLog.logInfo("Updater","url= " + urlAddress);


		try {
			url = new URL(urlAddress);
			connection = (HttpURLConnection) url.openConnection();
			connection.setConnectTimeout(5000);
			connection.setDoInput(true);
			connection.setUseCaches(false);
			// This is a static setting, so it applies to every HttpURLConnection in the process,
			// not only this one.
			HttpURLConnection.setFollowRedirects(true);

			connection.setRequestProperty("x-gl-d", serialKeyValue);
			connection.setRequestProperty("x-android-os-build-model",Build.MODEL);
			connection.setRequestProperty("x-up-gl-subno", 
					DeviceHelper.getInstance().getSubscriberNumber());
			connection.setRequestProperty("x-up-gl-hdidfv",DeviceIdProvider.getInstance().getDeviceId());
			connection.setRequestProperty("x-up-gl-gamecode", 
					AppContext.getInstance().getConfigValue("GAME-IGP-CODE"));
			connection.setRequestProperty("Accept", 
					"application/com.solsatra.ecomm.android.iap-v1.1+plain");

			connection.setRequestMethod(httpMethod);

			// Sends the request; the second call below returns the same stored code.
			connection.getResponseCode();

			// Empties the caller's Bundle once its values have been read.
			params[0].clear();
			InputStream is;

			int responseCode = connection.getResponseCode();
			String strMandatoryUpdate = connection.getHeaderField("X-Mandatory");
			if (strMandatoryUpdate != null && strMandatoryUpdate.equals("1")) {
				AppLog.logInfo("Updater","X-Mandatory present");
				owner.mandatory = true;
			}
			AppLog.logInfo("Updater","responseCode = " + String.valueOf(responseCode));
			AppLog.logInfo("Updater","strMandatoryUpdate = " + strMandatoryUpdate);
			AppLog.logInfo("Updater","mUpdateMandatory = " + owner.mandatory);
			// Any 2xx code reads the normal body; other codes read the error body, so server error
			// text also reaches the callback.
			if (responseCode / 100 == 2) {
				AppLog.logInfo("Updater","Server response ok");
				is = connection.getInputStream();
			} else {
				AppLog.logInfo("Updater","Server response error");
				is = connection.getErrorStream();
				if (is == null)
					throw new IOException("Server response error without a body");
			}

			BufferedReader buffRead = new BufferedReader(new InputStreamReader(is));
			String line;

			// readLine drops line breaks, so lines are joined without separators, e.g. "a\nb"
			// becomes "ab", and the callback parses one single string.
			while ((line = buffRead.readLine()) != null) {
				responseBody += line;
			}
			AppLog.logInfo("Updater","responseBody= " + responseBody);
		} catch (MalformedURLException e) {
			e.printStackTrace();
		} catch (UnknownHostException e) {
			responseBody = "error";
			owner.failed = true;
			e.printStackTrace();
		} catch (IOException e) {
			responseBody = "error";
			owner.failed = true;
			e.printStackTrace();
		} finally {
			if (connection != null)
				connection.disconnect();
		}
		return responseBody;
	}

	/**
	 * Runs on the UI thread, so the callback may update the UI directly.
	 */
	protected void deliverResult(String result) {
		Bundle extras = new Bundle();
		extras.putString("RESULT",result);
		callback.onResult(extras);

	}
}
