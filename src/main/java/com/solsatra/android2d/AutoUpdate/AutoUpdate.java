/*
 * Asks a server whether a newer game build exists, stores the answer in preferences keyed by the
 * installed version, and downloads the update through ApkInstaller. CheckVersionUpdateStatus fills
 * the device and SIM placeholders in the URL and posts it on a background thread. It then parses
 * the reply into a state and a link and saves both, which GetStatus and LoadDownloadLink read back
 * later. A launch counter kept in preferences limits when a pending update or error is reported.
 * All state is static and shared with the worker threads.
 */
package com.solsatra.android2d.AutoUpdate;

import android.app.Activity;
import android.content.Context;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.telephony.TelephonyManager;

import com.solsatra.android.GloftAN2P.GLUtils.SUtils;
import com.solsatra.android.GloftAN2P.GameResourceIds;
import com.solsatra.android.GloftAN2P.UtilsWrapper;

import java.io.BufferedReader;
import java.io.File;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.io.UnsupportedEncodingException;
import java.net.HttpURLConnection;
import java.net.SocketTimeoutException;
import java.net.URL;

public class AutoUpdate
{
  /**
   * Reported by isDownloading and cleared when a download is cancelled.
   */
  public static boolean downloading = false;

  /*
   * Number of game launches, read from preference when checking for an update
   */
  public static int gameLaunches = 0;
  
  /*
   * Set once the current launch has been counted
   */
  public static boolean launchCounted = false;
  
	/**
	 * Status codes saved under PREFERENCE_UPATE_STATUS_ followed by the installed version;
	 * GetStatus interprets them.
	 */
	public static final int UPDATE_NONE = 0;
	public static final int UPDATE_AVAILABLE = 1;
	public static final int UPDATE_AVAILABLE_3G = 2;
	public static final int UPDATE_READY = 3;
	public static final int UPDATE_ERROR = 4;
	public static final int CANCEL_AFTER_UPDATE = 5;

	/**
	 * Starting state before any check. Every branch of the check thread replaces it before the
	 * state is saved.
	 */
	private static final int CHECK_VERSION_NOT_CHECK = -6;
	/**
	 * Saved when the reply has no link, or when Wi-Fi is required but absent. GetStatus returns it
	 * unchanged because it is neither AVAILABLE nor ERROR.
	 */
	private static final int CHECK_VERSION_FAIL_AVAILABLE = -1;
	private static Context context;
	private static Activity activity;

	// Updating states control
	private static int updateState = CHECK_VERSION_NOT_CHECK;
	/**
	 * Start time of the last check thread, used for the 20-second throttle. The initial 0 lets the
	 * first call through.
	 */
	private static long lastCheckTime = 0;
	/**
	 * Set from the last reply: the text from its first "http" onward, or empty when there is no
	 * link.
	 */
	private static String downloadLink = "";
	/**
	 * Set true by the check thread when it ends, including after an exception.
	 */
	public static boolean versionCheckDone = false;

	// Some device settings
	private static String networkOperator;
	/**
	 * Each of these values is filled once per process by InitDeviceValues and then reused in later
	 * check URLs.
	 */
	private static String networkOperatorName;
	private static String simOperator;
	private static String simOperatorName;
	private static String networkCountryIso;
	private static String simCountryIso;
	private static boolean networkRoaming;
	/**
	 * Makes ExitAfterUpdateGame start its exit thread at most once per process.
	 */
	private static boolean exitScheduled = false;

	/**
	 * Uses the app property URL-UPDATE as the URL template.
	 */
	public static void CheckVersionUpdateStatus() {
		String url = UtilsWrapper.getAppProperty("URL-UPDATE");
		CheckVersionUpdateStatus(url);
	}

	/**
	 * Later calls return at once. The thread waits one second, finishes the activity and then ends
	 * the process with System.exit.
	 */
	public static void ExitAfterUpdateGame()
	{
		if(exitScheduled)
			return;
		exitScheduled = true;

		// Asks the VM to run pending finalizers before the process is ended.
		System.runFinalization();
		new Thread(new Runnable() {
					public void run() {
						try {
							Thread.sleep(1000);
						} catch (InterruptedException e) {}

						getActivity().finish();
						System.exit(0);
					}
				}
				).start();
	}

	/**
	 * True once a check thread has finished; ResetCheckVersionUpdateStatus clears it.
	 */
	public static boolean GetCheckVersionUpdateStatus() {
		return versionCheckDone;
	}

	/**
	 * READY is returned whatever the counter or settings. With the feature off, or for any status
	 * other than AVAILABLE or ERROR, the stored value is returned as is. AVAILABLE and ERROR are
	 * reported only while the stored launch count is 0; otherwise the result is NONE. For example,
	 * a stored status of 1 with 2 launches counted gives 0.
	 */
	public static int GetStatus()
	{
		String installedVersion = SUtils.getVersionInstalled();
		if (UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + installedVersion, 0 , "AUTOUPDATE") == UPDATE_READY)
			return UPDATE_READY;

		int status = UtilsWrapper.getPreferenceInt("PREFERENCE_UPATE_STATUS_" + installedVersion, 0 , "AUTOUPDATE");
		int launches = UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");

		if( !AutoUpdateSettings.enabled ||
				(status != UPDATE_AVAILABLE && status != UPDATE_ERROR) )
			return status;

		/*
		 * A pending update or error is only reported while no launch has been counted
		 */

		if(launches == 0 && status == UPDATE_AVAILABLE)
			return UPDATE_AVAILABLE;

		if(launches == 0 && status == UPDATE_ERROR)
			return UPDATE_ERROR;

		return UPDATE_NONE;
	}

	public static void Init() {
		// empty function to have a place to make specific settings
	}

	/**
	 * Caches the telephony values once each, except roaming, which is read again on every call. A
	 * blank operator code or name is replaced by a label for the SIM state, so an absent SIM turns
	 * an empty network operator into SIM_ABSENT. Country ISO values are kept even when empty.
	 */
	public static void InitDeviceValues() {
		TelephonyManager telephonyManager = (TelephonyManager) UtilsWrapper.getContext().getSystemService(Context.TELEPHONY_SERVICE);
		String errorCase;

		// The label is chosen before any field is read so it is ready for every blank one. States
		// not listed here, including a ready SIM, map to SIM_ERROR_UNKNOWN.
		switch (telephonyManager.getSimState()) {
		case TelephonyManager.SIM_STATE_ABSENT:
			errorCase = "SIM_ABSENT";
			break;
		case TelephonyManager.SIM_STATE_PIN_REQUIRED:
			errorCase = "SIM_PIN_REQUIRED";
			break;
		case TelephonyManager.SIM_STATE_PUK_REQUIRED:
			errorCase = "SIM_PUK_REQUIRED";
			break;
		default:
			errorCase = "SIM_ERROR_UNKNOWN";
		}

		if (networkOperator == null) {
			networkOperator = telephonyManager.getNetworkOperator();
		}
		if (networkOperator.trim().length() == 0) {
			networkOperator = errorCase;
		}
		if (networkOperatorName == null) {
			networkOperatorName = telephonyManager.getNetworkOperatorName();
		}
		if (networkOperatorName.trim().length() == 0) {
			networkOperatorName = errorCase;
		}
		if (simOperator == null) {
			simOperator = telephonyManager.getSimOperator();
		}
		if (simOperator.trim().length() == 0) {
			simOperator = errorCase;
		}
		if (simOperatorName == null) {
			simOperatorName = telephonyManager.getSimOperatorName();
		}
		if (simOperatorName.trim().length() == 0) {
			simOperatorName = errorCase;
		}
		if (networkCountryIso == null) {
			networkCountryIso = telephonyManager.getNetworkCountryIso();
		}
		if (simCountryIso == null) {
			simCountryIso = telephonyManager.getSimCountryIso();
		}
		networkRoaming = telephonyManager.isNetworkRoaming();
	}

	/**
	 * True only when the active network is connected and is of Wi-Fi type. A missing service, no
	 * active network or any exception gives false.
	 */
	public static boolean IsConnectedWifi(){
		try
		{
			ConnectivityManager connManager = (ConnectivityManager) getContext().getSystemService(Context.CONNECTIVITY_SERVICE);
			if(connManager == null)
				return false;
			NetworkInfo networkInfo = connManager.getActiveNetworkInfo();
			if(networkInfo == null)
				return false;
			if (networkInfo.isConnected() && networkInfo.getType() == ConnectivityManager.TYPE_WIFI)
			  return true;
		}catch(Exception e)
		{}

		return false;
	}

	/**
	 * Returns the link saved for the installed version, or an empty string if none was saved.
	 */
	public static String LoadDownloadLink() {
		String installedVersion = SUtils.getVersionInstalled();
		String downloadLink = UtilsWrapper.getPreferenceString("PREFERENCE_DOWNLOAD_LINK" + installedVersion, null, "AUTOUPDATE");
		if(downloadLink == null)
			return "";

		return downloadLink;
	}

	public static void ResetCheckVersionUpdateStatus() {
		versionCheckDone = false;
	}

	/**
	 * Ignoring case, maps CN to ZH and ES_LATAM or LA to EC, and passes any other code through
	 * unchanged.
	 */
	public static void SetGameLanguage(String ml) {
		if (ml.equalsIgnoreCase("CN"))
			ApkInstaller.gameLanguage = "ZH";
		else if (ml.equalsIgnoreCase("ES_LATAM") || ml.equalsIgnoreCase("LA"))
			ApkInstaller.gameLanguage = "EC";
		else
			ApkInstaller.gameLanguage = ml;
	}

	public static void SetStatus(int status) {

	  // Falls back to the application context so the preference write has a context.
	  if (UtilsWrapper.getContext() == null)
	    UtilsWrapper.setContext(SUtils.getApplicationContext());

	  UtilsWrapper.setPreference("PREFERENCE_UPATE_STATUS_" + SUtils.getVersionInstalled(), status, "AUTOUPDATE");
	}

	/**
	 * Runs on a new thread. A blank or "null" link is replaced by the saved one, and the link must
	 * contain "http", since the text before it is cut off with substring. When the download
	 * completes the game exits; on cancel it exits only if the saved status is 3G, READY or
	 * CANCEL_AFTER_UPDATE.
	 */
	public static void StartUpdateGame(final String downloadLink) {
		new Thread(new Runnable() {	public void run() {
			ApkInstaller apkInstaller = new ApkInstaller(AutoUpdate.getActivity(), true);
			
			String updateLink = downloadLink;
			if ( isInfoInvalid(updateLink) )
			{
				updateLink = LoadDownloadLink();
			}
			updateLink = updateLink.substring(updateLink.indexOf("http"));
			
			apkInstaller.download(updateLink, new ApkInstaller.DownloadListener()
			{
				@Override
				public void onDownloadComplete(String filePath)
				{
				  ExitAfterUpdateGame();
				}

				@Override
				public void onCancel()
				{
					downloading = false;
					if(GetStatus() != UPDATE_AVAILABLE_3G &&
							GetStatus() != UPDATE_READY &&
							GetStatus() != CANCEL_AFTER_UPDATE)
						return;

					ExitAfterUpdateGame();
				}
			}
			);
		}}).start();
	}
	

	/**
	 * Joins the lines read as UTF-8 with the line breaks removed, so "a\nb" becomes "ab". A read
	 * error is printed and the text read so far is returned. The stream is always closed, and a
	 * null stream gives "".
	 */
	private static String convertStreamToString(InputStream is) throws IOException
	{
		if (is != null)
		{
			StringBuilder sb = new StringBuilder();
			String line;
			try
			{
				BufferedReader reader = new BufferedReader(new InputStreamReader(is, "UTF-8"));
				while ((line = reader.readLine()) != null)
				{
					sb.append(line);
				}
			}catch (Exception e) {
				e.printStackTrace();
			} finally {
				is.close();
			}
			return sb.toString();
		}
		else
		{
			return "";
		}
	}


	/**
	 * Caches SUtils.getActivity() on first use unless setActivity supplied one.
	 */
	public static Activity getActivity()
	{
		if( activity != null )
			return activity;
		else
			activity = SUtils.getActivity();
		return activity;
	}

	/**
	 * Uses the context passed to setContext, otherwise the application context, which is not
	 * cached.
	 */
	public static Context getContext() {
		return context != null ? context : SUtils.getApplicationContext();
	}

	/**
	 * True when the activity's launch intent carries an IS_DEMO extra.
	 */
	public static boolean isDemoGame() {
		return getActivity().getIntent().hasExtra("IS_DEMO");
	}

	/*
	 * Compares dotted versions part by part as numbers: 1.10 is above 1.9
	 */
	public static int compareVersions(String version, String other)
	{
		String[] parts = version.trim().split("\\."), otherParts = other.trim().split("\\.");
		for (int i = 0; i < Math.max(parts.length, otherParts.length); i++)
		{
			// Non-digits are stripped and a "0" is prefixed, so an empty or letter-only part reads
			// as 0 and "2b" reads as 2. Missing parts also count as 0, so 1.2 equals 1.2.0. For
			// 1.10 against 1.9, 10 is compared with 9 and the result is 1.
			long part = i < parts.length ? Long.parseLong("0" + parts[i].replaceAll("\\D", "")) : 0;
			long otherPart = i < otherParts.length ? Long.parseLong("0" + otherParts[i].replaceAll("\\D", "")) : 0;
			if (part != otherPart)
				return part < otherPart ? -1 : 1;
		}
		return 0;
	}

	public static boolean isDownloading() {
		return downloading;
	}

	/*
	 * Return true when data is invalid
	 */
	static boolean isInfoInvalid(String info)
	{
		// Null, empty, whitespace-only strings and the literal text "null" all count as invalid.
		return info == null || info.length() == 0 || info.equals("null") || info.trim().length() == 0;
	}

	public static int loadDownloadSize()
	{
		// 0 if no size was ever saved; -1 if the size request failed or the server sent no length.
		return UtilsWrapper.getPreferenceInt("PREFERENCE_DOWNLOAD_SIZE", 0, "AUTOUPDATE");
	}

	public static void log(Object msg){
	}

	/*
	 * Save download link to preference
	 */

	public static void saveDownloadLink(String downloadLink)
	{
		String installedVersion = SUtils.getVersionInstalled();
		// The key carries the installed version, so a link saved by an earlier build is not read
		// after an update.
		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_LINK" + installedVersion, downloadLink, "AUTOUPDATE");
	}

	/*
	 * Query the content length of the download and save it to preference
	 */
	public static void saveDownloadSize(String downloadLink)
	{
		// Starting at -1 means a failed request still saves -1.
		int totalSize = -1;
		try
		{
			URL url = new URL(downloadLink);
			HttpURLConnection httpConn = (HttpURLConnection) url.openConnection();
			// The size is the Content-Length of a POST with no body. Unlike the link, this key has
			// no version suffix.
			httpConn.setRequestMethod("POST");
			httpConn.setConnectTimeout(15000);
			httpConn.setReadTimeout(15000);
			httpConn.setDoInput(true);
			httpConn.setUseCaches(false);
			httpConn.setRequestProperty("Charset", "UTF-8");
			httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

			httpConn.connect();

			totalSize = httpConn.getContentLength();
			httpConn.disconnect();
		} catch(IOException e)
		{}

		UtilsWrapper.setPreference("PREFERENCE_DOWNLOAD_SIZE", totalSize, "AUTOUPDATE");
	}

	public static void setActivity(Activity newActivity)
	{
		activity = newActivity;
	}

	public static void setContext(Context newContext) {
		context = newContext;
	}

	public static void setDownloadDialogTitleFontSize(float fontSize)
	{
		AutoUpdateSettings.titleFontSize = fontSize;
	}

	public static void setStatusUpdate(int status)
	{
		SetStatus(status);
	}

	/**
	 * Counts this launch at most once per process and saves the count. With the feature off, or 5
	 * or more launches stored, the count is reset to 0 instead. For example, a stored 4 becomes 5,
	 * and the next process finds 5 and stores 0, the value at which GetStatus reports pending
	 * updates.
	 */
	static void updateLaunchCounter(int launches){
		if(!AutoUpdateSettings.enabled || launches >=5)
		{
			UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
			return;
		}

		if(!launchCounted){
			launchCounted = true;
			launches++;
			
		}
		UtilsWrapper.setPreference("PREFERENCE_KEY_GAME_LAUNCHES", launches, "AUTOUPDATE");
	}

	/**
	 * The earlier download file is deleted and the launch counter is updated on every call,
	 * including calls that the 20-second throttle stops before the server check.
	 */
	public static void CheckVersionUpdateStatus(final String url)
	{
		// For the app name "My Game!", this becomes "MyGame!.apk", then "MyGame_.apk", then
		// "MyGame_.bin".
		String fileName = (getActivity().getString(GameResourceIds.appName).replaceAll(" ", "") + ".apk" ).replaceAll("[^a-zA-Z0-9.-]", "_");
		fileName = fileName.replaceAll(".apk", ".bin");
		
		// Uses the sdCard location if found, otherwise a fixed fallback, then appends the app's
		// files/download folder. The trailing slash matters because the file name is appended
		// directly.
		File sdCardPath = ExternalStorage.getAllStorageLocations().get("sdCard");
		if (sdCardPath != null)
			AutoUpdateDownloadConfig.downloadDirectory = sdCardPath.getPath();
		else 
			AutoUpdateDownloadConfig.downloadDirectory = "/storage/sdcard0"; // backup path
		
		AutoUpdateDownloadConfig.downloadDirectory += "/Android/data/"+SUtils.getApplicationContext().getPackageName()+"/files/download/";
		
		// On API 23 and above, the app's external files directory replaces the path built above.
		if (Build.VERSION.SDK_INT > Build.VERSION_CODES.LOLLIPOP_MR1)
		{
			AutoUpdateDownloadConfig.downloadDirectory = UtilsWrapper.getContext().getExternalFilesDir(null) + "/download/";
		}
		
		File deleteFile = new File(AutoUpdateDownloadConfig.downloadDirectory + fileName);
		if (deleteFile.exists())
			deleteFile.delete();

		gameLaunches = UtilsWrapper.getPreferenceInt("PREFERENCE_KEY_GAME_LAUNCHES", 0, "AUTOUPDATE");
		updateLaunchCounter(gameLaunches);
		if (System.currentTimeMillis() - lastCheckTime < 20000)
			return ;
		lastCheckTime = System.currentTimeMillis();
            new Thread(new Runnable() {
                public void run()
                {
                    try{
						String installedVersion = SUtils.getVersionInstalled();
						String serialKey = UtilsWrapper.getSerialKey();
						// Replaces the URL placeholders with the serial key and the device values.
						String checkUrl = url.replace("SERIALKEY", serialKey);

						InitDeviceValues();

						// Each _NAME placeholder is replaced before its shorter prefix; otherwise
						// NETWORK_OPERATOR would consume part of NETWORK_OPERATOR_NAME and leave
						// _NAME behind. Spaces from operator names become %20 last.
						checkUrl = checkUrl.replace("NETWORK_COUNTRY_ISO", networkCountryIso)
								.replace("NETWORK_OPERATOR_NAME", networkOperatorName)
								.replace("NETWORK_OPERATOR", networkOperator)
								.replace("SIM_COUNTRY_ISO", simCountryIso)
								.replace("SIM_OPERATOR_NAME", simOperatorName)
								.replace("SIM_OPERATOR", simOperator)
								.replace("IS_NETWORK_ROAMING", networkRoaming+"")
								.replaceAll(" ", "%20");

						HttpURLConnection httpConn = (HttpURLConnection) new URL(checkUrl).openConnection();
						httpConn.setRequestMethod("POST");
						httpConn.setConnectTimeout(15000);
						httpConn.setReadTimeout(15000);
						httpConn.setDoInput(true);
						httpConn.setUseCaches(false);
						httpConn.setRequestProperty("Charset", "UTF-8");
						httpConn.setRequestProperty("Content-Type", "application/x-www-form-urlencoded");

						httpConn.connect();

						String response = "";

						// A reply other than 200 leaves the response empty. An empty response has
						// no "http", so the check saves CHECK_VERSION_FAIL_AVAILABLE.
						if (httpConn.getResponseCode() == HttpURLConnection.HTTP_OK) {
							response = convertStreamToString( httpConn.getInputStream() );
						}

						// A missing marker makes indexOf return -1, giving 19, so versionStart >=
						// 20 means the marker was found. For
						// "[VERSION_AVAILABLE]=1.2[DOWNLOAD_URL]" followed by a link, the version
						// is "1.2".
						int versionStart = response.indexOf("[VERSION_AVAILABLE]=")+20;
						int versionEnd = response.indexOf("[DOWNLOAD_URL]");
						String availableVersion = "";

						if (versionStart >= 20 && versionEnd > -1) {
							availableVersion = response.substring(versionStart, versionEnd);
						}

						// No update when the reply is "0", contains Error, or names a version not
						// above the installed one. A reply without the version marker skips the
						// version comparison.
						if (response.equals("0") || response.contains("Error") ||
								(availableVersion != "" && compareVersions(availableVersion, installedVersion) <= 0) )
						{
							updateState = UPDATE_NONE;
							downloadLink = "";
						} else {
							if( response.indexOf("http") >= 0){ // Valid link (Or other checks for invalid link...)
								downloadLink = response.substring(response.indexOf("http"));
								// With wifiOnly, a link is kept only on Wi-Fi. The state becomes
								// AVAILABLE, or AVAILABLE_3G when the saved status is READY or
								// CANCEL_AFTER_UPDATE. Without wifiOnly, the state is simply the
								// previously saved status.
								if (AutoUpdateSettings.wifiOnly)
								{
									if (IsConnectedWifi())
									{
										updateState = UPDATE_AVAILABLE;
										if (GetStatus() >= UPDATE_READY && GetStatus() != UPDATE_ERROR)
											updateState = UPDATE_AVAILABLE_3G;
									}else
									{
										updateState = CHECK_VERSION_FAIL_AVAILABLE;
										downloadLink = "";
									}
								} else
									updateState = GetStatus();
							}
							else{
								updateState = CHECK_VERSION_FAIL_AVAILABLE; // No available Link
								downloadLink = "";
							}
						}

						setStatusUpdate(updateState);
						versionCheckDone = true;
						saveDownloadLink(downloadLink);
					} catch(UnsupportedEncodingException e)
					{
						e.printStackTrace();
					} catch(SocketTimeoutException e)
					{
						e.printStackTrace();
					} catch(IOException e)
					{
						e.printStackTrace();
					} catch(Exception e)
					{
						e.printStackTrace();
					}
					// Set again here so a check that threw still reports done. Values not yet
					// saved by then keep their earlier preference values.
					versionCheckDone = true;
				}
			}).start();
	}
}
