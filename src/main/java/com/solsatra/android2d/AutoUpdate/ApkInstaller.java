package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Intent;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.net.Uri;
import android.os.Build;

import androidx.core.content.FileProvider;

import com.solsatra.android.GloftAN2P.GameResourceIds;

import java.io.File;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.util.Locale;

/**
 * Downloads the new APK of an auto update into AutoUpdateDownloadConfig.downloadDirectory while
 * UpdateDialog shows the progress, then hands it to the system installer.
 */
public class ApkInstaller
{
	public interface DownloadListener
	{
		void onDownloadComplete(String filePath);

		void onCancel();
	}

	/*
	 * Language code of the game, set by AutoUpdate.SetGameLanguage
	 */
	public static String gameLanguage = "";

	/*
	 * The download waits while this is set: the dialog lost focus or asks for confirmation
	 */
	public static boolean isPaused = false;

	/*
	 * Set by the dialog's quit button: the download stops
	 */
	public static boolean quitRequested = false;

	private final Activity activity;
	private final boolean withImage;
	private UpdateDialog dialog;

	public ApkInstaller(Activity activity, boolean withImage)
	{
		this.activity = activity;
		this.withImage = withImage;
	}

	/*
	 * Puts the game's language on the app's resources, so that the dialog's texts follow it
	 */
	public static void setLanguageAutoUpdate()
	{
		Activity activity = AutoUpdate.getActivity();
		if (gameLanguage.length() == 0 || activity == null)
			return;
		Resources resources = activity.getResources();
		Configuration config = resources.getConfiguration();
		config.setLocale(new Locale(gameLanguage.toLowerCase(Locale.ROOT)));
		resources.updateConfiguration(config, resources.getDisplayMetrics());
	}

	/*
	 * Runs on the calling thread, which must not be the UI thread. A partial download keeps the
	 * .bin name that AutoUpdate.CheckVersionUpdateStatus clears; a complete one is renamed .apk.
	 * A failure sets UPDATE_ERROR, a complete download UPDATE_READY.
	 */
	public void download(String url, final DownloadListener listener)
	{
		quitRequested = false;
		String fileName = (activity.getString(GameResourceIds.appName).replaceAll(" ", "") + ".apk").replaceAll("[^a-zA-Z0-9.-]", "_");
		File partFile = new File(AutoUpdateDownloadConfig.downloadDirectory, fileName.replaceAll(".apk", ".bin"));
		final File apkFile = new File(AutoUpdateDownloadConfig.downloadDirectory, fileName);
		activity.runOnUiThread(new Runnable() { public void run() {
			dialog = new UpdateDialog(activity, withImage);
			dialog.show();
		}});
		try
		{
			HttpURLConnection httpConn = (HttpURLConnection) new URL(url).openConnection();
			httpConn.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);
			if (httpConn.getResponseCode() != HttpURLConnection.HTTP_OK)
				throw new IOException("HTTP " + httpConn.getResponseCode());
			final int totalSize = httpConn.getContentLength();
			activity.runOnUiThread(new Runnable() { public void run() { dialog.setMaxProgress(totalSize); }});
			partFile.getParentFile().mkdirs();
			InputStream in = httpConn.getInputStream();
			OutputStream out = new FileOutputStream(partFile);
			try
			{
				byte[] buffer = new byte[8192];
				int done = 0;
				int count;
				while (!quitRequested && (count = in.read(buffer)) != -1)
				{
					out.write(buffer, 0, count);
					done += count;
					final int bytes = done;
					activity.runOnUiThread(new Runnable() { public void run() { dialog.updateProgress(bytes, bytes); }});
					while (isPaused && !quitRequested)
						Thread.sleep(100);
				}
			} finally {
				in.close();
				out.close();
			}
			if (quitRequested)
			{
				partFile.delete();
				closeDialog();
				listener.onCancel();
				return;
			}
			if (!partFile.renameTo(apkFile))
				throw new IOException("can't rename " + partFile);
			AutoUpdate.SetStatus(AutoUpdate.UPDATE_READY);
			activity.runOnUiThread(new Runnable() { public void run() {
				dialog.dismiss();
				install(apkFile);
				listener.onDownloadComplete(apkFile.getPath());
			}});
		} catch (Exception e)
		{
			partFile.delete();
			AutoUpdate.SetStatus(AutoUpdate.UPDATE_ERROR);
			closeDialog();
			listener.onCancel();
		}
	}

	private void closeDialog()
	{
		activity.runOnUiThread(new Runnable() { public void run() { dialog.dismiss(); }});
	}

	private void install(File apkFile)
	{
		Intent intent = new Intent(Intent.ACTION_VIEW);
		// From Android 7 the installer takes the file through a content URI only
		Uri uri = Build.VERSION.SDK_INT >= Build.VERSION_CODES.N ? FileProvider.getUriForFile(activity, activity.getPackageName() + ".autoupdate", apkFile)
				: Uri.fromFile(apkFile);
		intent.setDataAndType(uri, "application/vnd.android.package-archive");
		intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK | Intent.FLAG_GRANT_READ_URI_PERMISSION);
		activity.startActivity(intent);
	}
}
