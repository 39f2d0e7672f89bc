/*
 * Downloads an update APK in the background into the updater's temporary path, then moves it to
 * the final APK path on the UI thread. downloadFile reads the shared AppUpdater's requestMethod
 * and tmpPath, and writes its failed, packageName and progressText fields. Percent strings go
 * through publishProgress to onDownloadProgress, which updates the updater's progressDialog.
 * onDownloadFinished renames the file, reads the package name from the archive if the server sent
 * none, and sets done. cancel only raises a flag that the read loop checks.
 */
package com.solsatra.android.GloftAN2P.solsatra.update;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.AsyncTask;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;

import java.io.BufferedInputStream;
import java.io.DataOutputStream;
import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.nio.charset.StandardCharsets;

class ApkDownloadTask extends AsyncTask<String, String, String> {
	
	final AppUpdater updater;
	/**
	 * Set by cancel() and checked once per buffer read; once true, the next read throws, so the
	 * partial file is deleted by the catch below.
	 */
	private boolean cancelled = false;

	ApkDownloadTask(AppUpdater updater) {
		this.updater = updater;
	}

	/**
	 * Only urlArray[0] is used. The return is always null, so the outcome reaches callers only
	 * through updater.failed and the file on disk.
	 */
	protected String downloadFile(String... urlArray) {
		InputStream input = null;
		OutputStream output = null;

		try {
			int count =0;
			long total = 0;
			String url = urlArray[0];
			int fileLength;
			AppLog.logInfo("Updater","Do in background");
			HttpURLConnection connection;
			URL requestUrl;

			// For POST, the text after the first '?' becomes the form body and the text before it
			// becomes the URL, e.g. "h/p?a=1&b=2" posts "a=1&b=2" to "h/p"; a URL without '?'
			// throws here and is handled as a failure by the catch.
			if(updater.requestMethod == HttpMethod.POST)
			{
				AppLog.logInfo("Updater","RequestUrl " + url);
				String body = url.split("\\?")[1];
				requestUrl = new URL(url.split("\\?")[0]);
				connection = (HttpURLConnection) requestUrl.openConnection();
				AppLog.logInfo("Updater","Body = " + body);
				AppLog.logInfo("Updater","Url = " + url.split("\\?")[0]);
				byte[] postData  = body.getBytes( StandardCharsets.UTF_8 );
				int    postDataLength = postData.length;
				connection.setRequestMethod( "POST" );
				connection.setRequestProperty( "Content-Type", "application/x-www-form-urlencoded");
				connection.setRequestProperty("charset", "utf-8");
				connection.setRequestProperty( "Content-Length", Integer.toString( postDataLength ));
				connection.setUseCaches( false );
				connection.setDoOutput(true);
				// The body must be written before the response is read; try-with-resources closes
				// the request stream once the bytes are sent.
				try( DataOutputStream wr = new DataOutputStream(connection.getOutputStream())) {
					wr.write(postData);
				}
			}
			else
			{
				requestUrl = new URL(url);
				connection = (HttpURLConnection) requestUrl.openConnection();
			}

			connection.setConnectTimeout(3000);
			connection.connect();

			int statusCode = connection.getResponseCode(); 
			AppLog.logInfo("Updater","Status first call " + statusCode);
			AppLog.logInfo("Updater","value1: " + HttpURLConnection.HTTP_MOVED_TEMP);
			AppLog.logInfo("Updater","value2: " + HttpURLConnection.HTTP_MOVED_PERM);
			AppLog.logInfo("Updater","value3: " + HttpURLConnection.HTTP_SEE_OTHER);

			String header = connection.getHeaderField("Location");
			String location = "";

			AppLog.logInfo("Updater","location: " + header);

			// Follow the redirect only when it points to an APK file
			if(statusCode == HttpURLConnection.HTTP_MOVED_TEMP
					|| statusCode == HttpURLConnection.HTTP_MOVED_PERM
					|| statusCode == HttpURLConnection.HTTP_SEE_OTHER) {
				// Package-Name comes from the redirect response, not the file response; if it is
				// absent, onDownloadFinished reads the name from the downloaded archive instead.
				updater.packageName = connection.getHeaderField("Package-Name");
				String cookie = connection.getHeaderField("Set-Cookie");
				location = header;

				// A missing Location header makes this call throw, and the catch below records
				// that as a failure.
				if(!location.contains(".apk")) {
					updater.failed = true;
					// Returning early still runs finally and onPostExecute, so done is still set,
					// with failed already true.
					return null;
				}

				AppLog.logInfo("Updater","New URL: " + location);
				requestUrl = new URL(location);
				connection = (HttpURLConnection) requestUrl.openConnection();
				// The cookie from the redirect is sent back on the second request.
				connection.setRequestProperty("Cookie", cookie);
				connection.setConnectTimeout(3000);
				connection.connect();
			}

			// Is -1 when the server gives no length; the percentage then stays 0 and the size
			// shows as 0Mb because of integer division.
			fileLength = connection.getContentLength();
			AppLog.logInfo("Updater","Lenght of file: " + fileLength);
			input = new BufferedInputStream(connection.getInputStream());
			output = new FileOutputStream(updater.tmpPath);
			byte buffer[] = new byte[1024];

			while ((count = input.read(buffer)) != -1)
			{
				if (cancelled) {
					throw new Exception("Stop downloading!");
				}
				total += count;
				// E.g. 5,242,880 of 20,971,520 bytes gives " (5Mb/20Mb)" and a progress of 25.
				updater.progressText =  " (" + total/(1024*1024) + 
						"Mb" +"/" + fileLength/(1024*1024) + "Mb)";
				// total is a long, so total * 100 cannot overflow for large files.
				publishProgress(""+(int) (fileLength > 0 ? (total * 100) / fileLength : 0));
				output.write(buffer, 0, count);
			}
			output.flush();
		} catch (Exception e) {
			// Covers cancellation and network errors alike; deleting the partial file keeps
			// onDownloadFinished from renaming it to apkPath.
			updater.failed = true;
			File tmpFile = new File(updater.tmpPath);
			if (tmpFile.exists()) {
				tmpFile.delete();
			}
			AppLog.logInfo("Updater","Exception: " + e);
			AppLog.logException(e);
		} finally {
			try {
				if (input != null)
					input.close();
				if (output != null)
					output.close();
			} catch (IOException ex) {
				AppLog.logException(ex);
			}
		}
		return null;
	}

	public void cancel() {
		cancelled = true;
	}


	/**
	 * Runs on the UI thread after every run, including failed and cancelled ones, so done is
	 * always set and callers must check failed. When packageName is still null, the name is read
	 * from the renamed archive, which needs updater.packageManager to be set.
	 */
	protected void onDownloadFinished(String string) {
		AppLog.logInfo("Updater","Finished!");

		File file = new File(updater.tmpPath);
		File newPath = new File(updater.apkPath);

		if(file.exists()){
			file.renameTo(newPath);

			if(updater.packageName == null){
				PackageInfo info = updater.packageManager.getPackageArchiveInfo(updater.apkPath, PackageManager.GET_ACTIVITIES);
				if(info != null){
					updater.packageName = info.applicationInfo.packageName;
				}
			}
		}
		updater.done = true;
	}


	/**
	 * progress[0] is the percent string built in downloadFile; the message adds the size text from
	 * the latest buffer.
	 */
	protected void onDownloadProgress(String... progress) {
		updater.progressDialog.setProgressValue(Integer.parseInt(progress[0]));
		updater.progressDialog.setMessageText(updater.strings.getString("UPDATE_DOWNLOADING") 
				+ updater.getProgressText());
	}

	@Override
	protected String doInBackground(String[] params) {
		return downloadFile(params);
	}

	@Override
	protected void onPostExecute(String result) {
		onDownloadFinished(result);
	}

	protected void onPreExecute (){
		super.onPreExecute();
		AppLog.logInfo("Updater","PreExecute");
	}

	@Override
	protected void onProgressUpdate(String[] progress) {
		onDownloadProgress(progress);
	}
	
	
	
	
}
