/*
 * Decides whether the app's subscription is valid, first from values cached in LocalStorage and
 * otherwise by asking a server. needsOnlineValidation reads the client id from config and checks
 * the cached expiry date, the elapsed-realtime window and the force-check flag. validateFromServer
 * fills the request template, fetches it with httpGet, RSA-decrypts the Base64 reply in blocks,
 * parses it into a Hashtable and passes it to handleResponse, which stores encrypted values and
 * sets errorState. The static subClientId forms the suffix of every storage key and must be set,
 * usually by needsOnlineValidation, before validateFromServer runs, or that method stops with
 * ERROR_NO_SUB_CLIENT_ID.
 */
package com.solsatra.android.GloftAN2P.solsatra.subscription;

import android.content.SharedPreferences;
import android.os.Build;
import android.os.SystemClock;
import android.text.TextUtils;
import android.util.Base64;

import com.solsatra.android.GloftAN2P.solsatra.AppLog;
import com.solsatra.android.GloftAN2P.solsatra.config.FeatureConfig;
import com.solsatra.android.GloftAN2P.solsatra.core.ContextProvider;
import com.solsatra.android.GloftAN2P.solsatra.storage.LocalStorage;
import com.solsatra.android.GloftAN2P.solsatra.util.AppContext;
import com.solsatra.android.GloftAN2P.solsatra.util.ConfigCipher;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceIdProvider;
import com.solsatra.android.GloftAN2P.solsatra.util.DeviceHelper;
import com.solsatra.android.GloftAN2P.solsatra.util.PrivateKeyParser;
import com.solsatra.android.GloftAN2P.solsatra.util.PublicKeyProvider;
import com.solsatra.android.GloftAN2P.solsatra.util.RsaDecryptor;
import com.solsatra.android.GloftAN2P.solsatra.util.SecureStore;

import java.io.BufferedReader;
import java.io.ByteArrayOutputStream;
import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.security.interfaces.RSAPrivateKey;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.Hashtable;
import java.util.TimeZone;

/**
 * Holds the texts from the last server reply and the current error state; each constructor call
 * makes the new object the one getInstance returns.
 */
public class SubscriptionValidator{

	/**
	 * Set by every constructor call, so getInstance gives null until an object has been built, and
	 * the most recent one after that.
	 */
	private static SubscriptionValidator instance;
	private static String logTag = SubscriptionValidator.class.getSimpleName();
	/**
	 * Static and shared by all instances; appended to every LocalStorage key this class uses, so
	 * each client id keeps its own saved values.
	 */
	private static String subClientId = "";
	private static String purchaseId = "";
	/**
	 * Key that ConfigCipher uses to decrypt the embedded strings, read once from the GAME-IGP-CODE
	 * config entry.
	 */
	private final String igpCode;
	/**
	 * URL with the placeholders #CLIENT_ID#, #PUBLIC_KEY#, #PHONE_LANGUAGE# and #HDIDFV#, which
	 * validateFromServer replaces before each request.
	 */
	private String requestTemplate = "";
	/**
	 * Empty until a server reply sets it or getShopUrl loads it from config or storage; getShopUrl
	 * keeps whatever it finds here.
	 */
	private String shopUrl = "";
	private String expirationText = "";
	private String licenseExpiredText = "";
	private String shopButtonText = "";
	/**
	 * Starts as ERROR_NONE; changed by validateFromServer, handleResponse and isLicenseExpired,
	 * and read through getError.
	 */
	private SubscriptionError errorState;

	public SubscriptionValidator(){
		this.igpCode = AppContext.getInstance().getString("GAME-IGP-CODE");
		SubscriptionValidator.instance = this;
		requestTemplate = FeatureConfig.getSubscriptionAPI();
		errorState = SubscriptionError.ERROR_NONE;
	}

	public static SubscriptionValidator getInstance(){
		return SubscriptionValidator.instance;
	}
	
	/**
	 * The embedded strings decrypt correctly only with the GAME-IGP-CODE value that was used to
	 * make them.
	 */
	private String decrypt(final String cipher) {
		return ConfigCipher.getInstance().decrypt(cipher, this.igpCode);
	}

	public SubscriptionError getError() {
		return this.errorState;
	}

	/**
	 * Returns the body only for HTTP 200; any other status or any exception is logged and yields
	 * null, which validateFromServer treats as an empty reply. Device data, model, subscription
	 * number, device id and game code go out as custom headers.
	 */
	public String httpGet(String urlToRead) {
		URL url;
		HttpURLConnection conn;
		ByteArrayOutputStream bais = new ByteArrayOutputStream();
		InputStream in;
		BufferedReader rd = null; 
		byte[] buf = new byte[16];
		int read = 0;

		try {
			url = new URL(urlToRead); 
			conn = (HttpURLConnection) url.openConnection(); 
			conn.setRequestMethod("GET");
			conn.setRequestProperty("Connection", "close");
			String deviceData = AppContext.getInstance().getDeviceData();
            // The x-gl-d header is added only when the device data is non-empty.
            if (!deviceData.isEmpty()) {
                conn.setRequestProperty("x-gl-d", deviceData);
            }
            conn.setRequestProperty("x-android-os-build-model", Build.MODEL);
			conn.setRequestProperty("x-up-gl-subno", DeviceHelper.getInstance().getSubscriptionNumber());
			conn.setRequestProperty("x-up-gl-hdidfv", DeviceIdProvider.getInstance().getDeviceId());
			conn.setRequestProperty("x-up-gl-gamecode", AppContext.getInstance().getString("GAME-IGP-CODE"));

			if(conn.getResponseCode() == HttpURLConnection.HTTP_OK) {
				synchronized (conn) {
					in = conn.getInputStream();
				}

				// Copies the stream 16 bytes at a time until read returns -1, so the whole body is
				// buffered before it becomes a string.
				while(read != -1) {
					read = in.read(buf, 0, buf.length); 
					if(read != -1) {
						bais.write(buf, 0, read);
					}
				}

				AppLog.logInfo(logTag, "HTTPS: run: received [\n" + new String(bais.toString()) +  "\n]"); 
				AppLog.logInfo(logTag, "HTTPS: run: total bytes read: [" + bais.size() +  "]"); 

				conn.disconnect();

				return bais.toString();
			}else{
				AppLog.logInfo(logTag, "Response from server has problem:"+ conn.getResponseCode());
			}

		} catch(Exception ex) {
			AppLog.logInfo(logTag, "Response from server has problem:"+ ex.toString());
		} finally {
			if(rd != null)
				try {
					rd.close();
				} catch (Exception e) {
					AppLog.logInfo(logTag, "Response from server has problem:"+ e.toString());
				}
		}
		return null;
	}

	/**
	 * Returns true only when the product is not on the expired list, status is neither inactive
	 * nor nothing, and current_date parses and is not after expiration_date. Display texts and the
	 * expired product list are stored before any decision, so they are kept even when the check
	 * fails.
	 */
	private boolean handleResponse(Hashtable data){

		boolean ret = false;

		String gameProductID = AppContext.getInstance().getString("GAME-PRODUCT-ID");
		AppLog.logInfo(logTag, "gameProductID:"+gameProductID);
		String licenseExpiredPids = (String)data.get("license_expired_pids");
		licenseExpiredText = (String)data.get("license_expired_text");
		// Each value is encrypted with SecureStore before storage and keyed by subClientId.
		LocalStorage.getInstance().put("AYCE_LicenseExpiredText"+ subClientId, SecureStore.getInstance().encrypt(licenseExpiredText));
		LocalStorage.getInstance().put("AYCE_LicenseExpiredPids"+ subClientId, SecureStore.getInstance().encrypt(licenseExpiredPids));
		AppLog.logInfo(logTag, "license_expired_pids:"+licenseExpiredPids);
		AppLog.logInfo(logTag, "license_expired_text:"+licenseExpiredText);
		String current_date = (String)data.get("current_date");
		String status = (String)data.get("status");
		String expiration_date = (String)data.get("expiration_date");
		String user_id = (String)data.get("user_id");
		expirationText = (String)data.get("expiration_text");
		shopButtonText = (String)data.get("shop_button_text");
		LocalStorage.getInstance().put("AYCE_ExpireText"+subClientId, SecureStore.getInstance().encrypt(expirationText));
		LocalStorage.getInstance().put("AYCE_ShopButtonText"+subClientId, SecureStore.getInstance().encrypt(shopButtonText));
		// user_id is written to the GL_AYCE preferences under gdid only when non-empty; commit
		// writes it synchronously.
		if(!TextUtils.isEmpty(user_id)){
			SharedPreferences settings = ContextProvider.getContext().getSharedPreferences("GL_AYCE", 0);
			SharedPreferences.Editor editor = settings.edit();
			editor.putString("gdid", user_id);
			editor.commit();
		}

		AppLog.logInfo(logTag, "current_date:"+current_date);
		AppLog.logInfo(logTag, "status:"+status);
		AppLog.logInfo(logTag, "expiration_date:"+expiration_date);
		AppLog.logInfo(logTag, "expiration_text:"+expirationText);
		AppLog.logInfo(logTag, "shop_button_text:"+shopButtonText);
		AppLog.logInfo(logTag, "user_id:"+user_id);

		String inShopURL = (String)data.get("shop_url");
		AppLog.logInfo(logTag, "shop_url:"+inShopURL);

		String clientID = (String)data.get("client");
		// A URL of 10 characters or fewer leaves shopUrl as it was, but that value is still stored
		// below.
		if(!TextUtils.isEmpty(inShopURL)){
			if(inShopURL.length() > 10){
				if(inShopURL.indexOf('?') >= 0){
					shopUrl = inShopURL+"&client_id="+clientID;
				}else{
					shopUrl = inShopURL+"?client_id="+clientID;
				}
			}
			LocalStorage.getInstance().put("AYCE_ShopURL"+subClientId, SecureStore.getInstance().encrypt(shopUrl));
		}
		
		// Checked first, so a listed product id outweighs an active status; isLicenseExpired reads
		// the list just stored above and sets ERROR_LICENSE_EXPIRED itself.
		if(isLicenseExpired()){
			AppLog.logInfo(logTag, "Expired PID");
			ret = false;
		}else if(TextUtils.equals(status, "inactive") || TextUtils.equals(status, "nothing")) {
			AppLog.logInfo(logTag, "Subscription inactive or nothing");
			errorState = SubscriptionError.ERROR_NO_SUBSCRIPTION;
			ret = false;
		} else {
			// parseTime gives -1 for a date that does not parse: currentTime >= 0 rejects a bad
			// current date, and a bad expiration date of -1 fails the <= test.
			long currentTime = parseTime(current_date);
			long expirationTime = parseTime(expiration_date);
			if (currentTime >= 0 && currentTime <= expirationTime) {
				AppLog.logInfo(logTag, "Subscription success");
				errorState = SubscriptionError.ERROR_NONE;
				long curClockTime = SystemClock.elapsedRealtime();
				// Moves the server's remaining time onto the elapsed-realtime clock: a current
				// time of 10:00 and an expiry of 12:00 the same day, with the clock at 5000000 ms,
				// give 5000000 + 7200000 = 12200000. That clock ignores changes to the device date
				// but restarts at boot.
				long expireClockTime = curClockTime + (expirationTime - currentTime);

				AppLog.logInfo(logTag, "curClockTime : " + curClockTime);
				AppLog.logInfo(logTag, "expireClockTime : " + expireClockTime);

				//Save date to local
				LocalStorage.getInstance().put("AYCE_CurrentTime"+subClientId, SecureStore.getInstance().encrypt(curClockTime+""));
				// needsOnlineValidation needs these three values plus the ForceCheck flag, which
				// validateFromServer writes after this method returns.
				LocalStorage.getInstance().put("AYCE_ExpireTime"+subClientId, SecureStore.getInstance().encrypt(expireClockTime+""));
				LocalStorage.getInstance().put("AYCE_ExpireDate"+subClientId, SecureStore.getInstance().encrypt(expiration_date));
				LocalStorage.getInstance().put("AYCE_Status"+subClientId, SecureStore.getInstance().encrypt(status));

				ret = true;
			} else {
				// Only active or pending status sets ERROR_USER_PENDING here; any other status
				// returns false with errorState unchanged, which validateFromServer then turns
				// into ERROR_SERVER_REPONSE_INVALID.
				if (TextUtils.equals(status, "active") || TextUtils.equals(status, "pending")) {
					AppLog.logInfo(logTag, "Subscription expired or pending");
					errorState = SubscriptionError.ERROR_USER_PENDING;
					ret = false;
				}
			}
		}
		return ret;
	}

	/**
	 * Expects "yyyy-MM-dd HH:mm:ss" and compares only year, month and day against today's UTC
	 * date, so a saved day counts as expired only from the following UTC day. Input without a
	 * space or with too few parts throws, which needsOnlineValidation catches and answers with a
	 * server check.
	 */
	public boolean isDateExpired(String saveDate){

		//Check current time change
		Calendar cal = Calendar.getInstance(TimeZone.getTimeZone("UTC"));
		int year1 = cal.get(Calendar.YEAR);
		// Calendar.MONTH counts from zero, so 1 is added to match the saved month.
		int month1 = cal.get(Calendar.MONTH)+1;
		int date1 = cal.get(Calendar.DATE);

		int hour = cal.get(Calendar.HOUR_OF_DAY);
		int minute = cal.get(Calendar.MINUTE);
		int second = cal.get(Calendar.SECOND);

		//Check date from save
		int indexDate = saveDate.indexOf(" ");
		String full_date = saveDate.substring(0, indexDate);
		String full_Time = saveDate.substring(indexDate+1);

		String[] serverDates = full_date.split("-");
		String[] serverTimes = full_Time.split(":");

		int year2 = Integer.parseInt(serverDates[0]);
		int month2 = Integer.parseInt(serverDates[1]);
		int date2 = Integer.parseInt(serverDates[2]);

		int hourReal = Integer.parseInt(serverTimes[0]);
		int minuteReal = Integer.parseInt(serverTimes[1]);
		int secondReal = Integer.parseInt(serverTimes[2]);

		AppLog.logInfo(logTag, "Current date:" + year1 +"-" + month1 + "-" + date1);
		AppLog.logInfo(logTag, "Save date:" + year2 +"-" + month2 + "-" + date2);

		if((year1 > year2) || (year1 == year2 && month1 > month2) 
				|| (year1 == year2 && month1 == month2 && date1 > date2) ){
			return true;
		}

		return false;
	}

	/** Milliseconds since 1970, or -1 when the date does not parse, so that a bad date never passes. */
	public long parseTime(String currentTime){
		long time = -1;
		try {
			// Both dates in handleResponse are parsed with the same default time zone, so their
			// difference does not depend on it.
			SimpleDateFormat formatter = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
			Date  current_time = formatter.parse(currentTime);
			time = current_time.getTime();
		} catch (ParseException e) {
			AppLog.logInfo(logTag, "Exception:"+ e.toString());
		}
		return time;
	}

	/**
	 * Looks first at the URL from the last reply, then the APP-STORE-URL config entry, whose value
	 * overwrites the saved copy, then saved storage; returns "" when all are empty.
	 */
	public String getShopUrl(){
		if(!TextUtils.isEmpty(shopUrl)){
			AppLog.logInfo(logTag, "Shop URL from response server");
			return shopUrl;
		}

		//Get subClientId when shopUrl null
		if(TextUtils.isEmpty(subClientId))
			subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");

		//Get from content file
		shopUrl = AppContext.getInstance().getString("APP-STORE-URL");
		if(!TextUtils.isEmpty(shopUrl)){
			AppLog.logInfo(logTag, "Shop URL from APP-STORE-URL in content file");
			shopUrl = shopUrl.trim();
			LocalStorage.getInstance().put("AYCE_ShopURL"+subClientId, SecureStore.getInstance().encrypt(shopUrl));
			return shopUrl;
		}
		
		//Get from saved data
		shopUrl = LocalStorage.getInstance().get("AYCE_ShopURL"+subClientId);
		if(!TextUtils.isEmpty(shopUrl)){
			shopUrl = SecureStore.getInstance().decrypt(shopUrl);
			shopUrl = shopUrl.trim();
			AppLog.logInfo(logTag, "Shop URL from saved data");
			return shopUrl;
		}
		return "";
	}

	/**
	 * Returns false, meaning no server call, only when all four saved values exist, the saved
	 * expiry day has not passed, the elapsed clock lies inside the saved window and the
	 * force-check flag decrypts to "no". Every other path, including an exception, returns true.
	 * It also loads subClientId from config for later calls.
	 */
	public boolean needsOnlineValidation() {
		boolean ret = true;
		AppLog.logInfo(logTag, "Check need online validation");

		try{
			subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");
			purchaseId = AppContext.getInstance().getString("SHOP-PURCHASE-ID");

			AppLog.logInfo(logTag, "subClientID from content:"+subClientId);
			if(TextUtils.isEmpty(subClientId))
				subClientId = "";
			else{
				//Get save from local save
				String saveCurTime = LocalStorage.getInstance().get("AYCE_CurrentTime"+subClientId);
				String saveExpiredTime = LocalStorage.getInstance().get("AYCE_ExpireTime"+subClientId);
				String saveExpiredDate = LocalStorage.getInstance().get("AYCE_ExpireDate"+subClientId);
				String svStatus = LocalStorage.getInstance().get("AYCE_ForceCheck"+subClientId);
				if(!TextUtils.isEmpty(saveExpiredDate) && !TextUtils.isEmpty(saveExpiredTime) && !TextUtils.isEmpty(saveCurTime) && !TextUtils.isEmpty(svStatus)){
					//Decrypt data
					saveCurTime = SecureStore.getInstance().decrypt(saveCurTime);
					saveCurTime = saveCurTime.trim();

					saveExpiredTime = SecureStore.getInstance().decrypt(saveExpiredTime);
					saveExpiredTime = saveExpiredTime.trim();

					saveExpiredDate = SecureStore.getInstance().decrypt(saveExpiredDate);
					saveExpiredDate = saveExpiredDate.trim();

					svStatus = SecureStore.getInstance().decrypt(svStatus);
					svStatus = svStatus.trim();

					AppLog.logInfo(logTag, "Local save currentTime : "+ saveCurTime);
					AppLog.logInfo(logTag, "Local save expireTime : "+ saveExpiredTime);
					AppLog.logInfo(logTag, "Local save expireDate : "+ saveExpiredDate);
					AppLog.logInfo(logTag, "Check server status : "+ svStatus);

					//Check date local
					AppLog.logInfo(logTag, "Check date local");
					if(!isDateExpired(saveExpiredDate)){
						AppLog.logInfo(logTag, "Check time local");
						long curClockTime = SystemClock.elapsedRealtime();
						AppLog.logInfo(logTag, "curClockTime : " + curClockTime);
						//Pass time, save current time and continue
						if((curClockTime >= Long.parseLong(saveCurTime))
								&& curClockTime <= Long.parseLong(saveExpiredTime)){
							// With the flag at "yes", ret stays true even inside the window and
							// the saved start time is not moved.
							if (svStatus.compareTo("no") == 0){
								AppLog.logInfo(logTag, "Pass...Save current time local");
								// Moving the saved start forward means a later call must see a
								// clock at least this high to pass.
								LocalStorage.getInstance().put("AYCE_CurrentTime"+subClientId, SecureStore.getInstance().encrypt(curClockTime+""));
								ret = false;
							}
						}else{
							//Error - check on server
							LocalStorage.getInstance().put("AYCE_ForceCheck"+subClientId, SecureStore.getInstance().encrypt("yes"));
						}
					}
				}
			}			
		}
		catch (Exception ex)
		{
			AppLog.logInfo(logTag, "Exception:"+ ex.toString());
		} 
		return ret;
	}

	/**
	 * Returns true only when handleResponse accepts the reply. The early returns for no network or
	 * no client id set their own errors and skip the force-check update at the end; every other
	 * failure ends with a specific error or ERROR_SERVER_REPONSE_INVALID and sets the flag to
	 * "yes".
	 */
	public boolean validateFromServer() {
		boolean ret = false;

		AppLog.logInfo(logTag, "Validate from server");
		try{
			if (!DeviceHelper.getInstance().hasNetwork()) {
				AppLog.logInfo(logTag, "Do not have internet connection");
				errorState = SubscriptionError.ERROR_NO_NETWORK;
				return ret;
			}

			errorState = SubscriptionError.ERROR_NONE;
			if(TextUtils.isEmpty(subClientId)){
				AppLog.logInfo(logTag, "Error!!! The clientID is not set when download build from server");
				errorState = SubscriptionError.ERROR_NO_SUB_CLIENT_ID;
				return ret;
			}
			
			// Decrypted with igpCode; the public key text is put into the request under
			// #PUBLIC_KEY#, and the private key below decrypts the reply.
			String publicKeyE = "aSyUlOUp/qutXoofUwB9gRqd/4v0BPcwFBcKzGIMhBkwq2G43zBdsZ8U4PXw4a4/tWhMgrDHISvK/aqRvuXolK3J6cRXlpLLrtrTpMit6bTRMtbVerRzkr6COJcqS9Bn3posj4DTnNljjx0metqOfOq/FCf64DL6qf0x+QXxiBEqdPhYVReAd1UKg5Z9SSFJ/SFRST8EWPszUrOkG8j39G5283D6ygkdCSXr3IWCwJoWF/jxeEC/x804HviWD9VXfx+lp/LBQRSkm9I+JB3bH73+VQxfOifK8I2UcFZ8q5bMfUv2AAlbbM9WFdLWPVFx9uz2MlBP5rXieOYhksIzRiUYiiL41vt/QxWe/46WsDNZ7Ez6teo3dSn19O9hYfb3E934+6Ifs3m+2WOcuW2weJ5reo+I92iqNlvE97vbnj3uHV00VliqovMcysiBRs1XjHGc6sdZy8ZqyXWLq0mamV6i63ZZRz/2IzngNpZtKFWnzqRfP4L8pEvWN6snk2hTyt96UH8teGOGWsK0UtOSysmRZWQobVkG25S4BPLvpQDeoOnljsmmp5QTVe0NtEeO4lZpHfUIeeUJ/cscg6LbRlqRtwOcK3KRBkEtBX74Vgo=";
			String publicKeyCipher = decrypt(publicKeyE);
			
			String privateKeyE = "ma0lohEPfV2vE4KH+0B5GzxDFVRODuo+XjuEGLOeIMHGEr2GdCExwv1vBwltAfjBgxaoN0hx5wWtwlmGYwvb/IVb4+E21fxFTIo7oPFZlS2oQcgLXHqXiybFMgWda3IoIhzA7PLQvLj7OI9EItVVcR3CHA+Jxn2tHXBp+Yx5rYp6McPB5s8rmtcijemnHtwqAfo1tvltme/mX9iLOFO16N1nJeRPgUx+COcpw8KAeq1npjdMp3WRLF3gwW5m81TiC9VA4LA6JVu7eC4rYyNQZSMS+pTL227/FTBBamYBV0uelJLzxH4Z8oNlUVV/bwVEe2KIG5xPevO5vPWNv7iQS0l4ntotOEa27EkmhuyZjrelsS5Uhei7UpvhVck9FvBF8WmbrTLLFWlNU2uQo2yoYbEMlS07+rvujS7ImFFcAqkk0YbnDIGjM+Rajn44El16+k/rxpUEDa/p40/psC74QvBAUPzMtbkFZxEk+JI6LfuM9EZH5o8ht1oI2N7EW2/+iW2fANXaVIPct2PrpK3f1QY2ddy8th8J+Vb/cZgyYwRqiQlIfF/JlGY7AEFOuAsMcnFQoRv24aNI9D+ux6sV//qrgi9meu9hY7g0l4RA2h6Jw3nAl0TWwymLgWUa+SLAYZi54KEARR1iKePDtNIDmoa9ENSmbXdvk4+yLIOl38Q8qDzeM5D/N0Zo/wNPMqrkhA66P/mS0u/Lh1AycOR0sT44nwLqrH1fTUCyJ2VHyCK9kQ55ntPmY4BNn46uLDTnPMY2dR8bs/77vNPh0kc01P+7mb9DINoS4mVqHiycltG25sfwglX6PsQQN9l3lPqwpdyJAjGOzKCIILgDh0E1LEw1XiiZ2bkEzIDDyGuY4fh9OzpWK+Dukewp325z8SpJ9E+FKhtZxhzXdlbjkoYX68siVLh1O/rrpvr9CgFWuFeWdSsEImp0T282aEpKkJWgcKhzJ1Hv/2tCIhZbKDJ0318jRRJKFPwLKMMb7uUjPIfUAAy4d+OECHGsTVGt3GwT2RIv7Eh3eaq3WHST10B5K9QPNkmO8WwMH2Ft/3qJ9s5w8DEBWihqdbN8eJfZsOtyPchD5FX/BqKixxeW+fKeKil2iP2YOkotkjDRCqk7PxckmzzXp55mX9wuWnQPSqORdPs4yE7KNQmWOANVcUN3NTMHN6eFy1dDqgINJLXYsLy+LYVFjDATODy0mGKMlvigTDnTDv7vkzW2HPONmC0fXJ0rJIQEPlaze5dpFj3bAxY0sNfAy6ofT7QOGPpyJj6xgkr2cvFEmlIlS57tRH0v/BWBbE5Gz5EUPaIhQvwGXaR/iEYN51N1AaWuUjWIt13L0iuDErzu/x2/aV8k4WtU1dCjt0LdRSCC7d8YRwDsuq6RZQBpdN15j6qQWqBiUUvg9rUL5mkpWqptKwJ1Pz5ZUby1BVBiQOr5JzaTHRExkaDTXbLeIh4cJSAnzbNmGpe30Us4L9aPz90Ycgc1AIu0iIxnLcOXy0QUHgvKY9UPwm1ew6O1nIjcT4RixvX6zvrHoVgSRYxRAzihl2Uwq8jofl68L3HvuXe1PsKFRixQiH8oIQF4iCP9jtfMvpLRisGJDoE8i8VrIEFbZ8ejUkPBBXtOyEijHYyL1SsB+VF9B3TjeDSRcAxe3bcPqB8gH+q533mFkDHohFvcMF1ukBjcb+JHMpGsNJX17NhknFdlDCFYakjqZ4rjrrcMLChnZ++73vTDLCkK0hthLlupbIVoHvcMdxjgWVNwZT69I+XkWQOVj8gwI4YMqe0SKlhpAxBP6RcwQPq9Dd+SczDzYDLp5XHga5z5dYEipPCq89Xkp8r0r1mL8bfszUVp8ui3gtqdhCsaRY0vyLABgBoXPC5cCT+4zytmcpI5vFnchbpiys31YKBwn3uXGdWZcOSth5yYh/Ik5DOrsJ0G9SjsQpWJalTPkKi0ln4CnU6v5Tm8CmxaT4N5njbVrCNtjymYY9Hw0TRS4xMWs+XCIHgSbu7FOlOJsfxY6k6nP1rja2APfhlrjZlv+Cf/EB0FNUaKMx5Ndmiens9SQV7tFrdJ0xdF1rqTL8mNiPdWLtBiagFt9zpMpribMvZqkq+CYTW/xSxISRVjd6lNzVVLFJGlc7uJ5258qhSkJMaTFbbU2UuXpgkUJiH7MMxagAdEB5wCvg06wtL9FcqU0aMlZMN4L3VC4R9qUqBqWj6OlVn4b8D/JSTi+IbZNeA5lz9KgEDpYkcuScuRxEmj/cg+TK2BhR53f+HkfXZPH9zgLa97TXoKQYP=";
			String privateKeyCipher = decrypt(privateKeyE);

			String language = DeviceHelper.getInstance().getLanguage().toUpperCase();
			String publicKey = PublicKeyProvider.getInstance().getPublicKey(publicKeyCipher);
			RSAPrivateKey privateKey =  PrivateKeyParser.parse(privateKeyCipher);

			String request = requestTemplate.replace("#CLIENT_ID#", subClientId)
					.replace("#PUBLIC_KEY#", publicKey)
					.replace("#PHONE_LANGUAGE#", language)
					.replace("#HDIDFV#", DeviceIdProvider.getInstance().getDeviceId());
			
			AppLog.logInfo(logTag, "Request:" + request);
			String result = httpGet(request);
			AppLog.logInfo(logTag, "Result:" + result);
			if(!TextUtils.isEmpty(result)){
				//The return result always is base64
				byte[] data = Base64.decode(result, Base64.DEFAULT);

				String plainText = "";
				// The reply is cut into 256-byte chunks and each is decrypted on its own: 768
				// bytes give chunks at offsets 0, 256 and 512, and a shorter last chunk ends at
				// the data length. Plaintexts are joined in order.
				final int blockSize = 256; // RSA 2048
				final int max = data.length;
				for (int offset = 0; offset < max; offset += blockSize) 
				{
					byte[] temp = Arrays.copyOfRange(data,  offset, offset + blockSize > max ? max : offset + blockSize);
					final RsaDecryptor decryptor = new RsaDecryptor(temp).withKey(privateKey);
					plainText += decryptor.decrypt().getText();
				}
				AppLog.logInfo(logTag, "Message:" + plainText);
				Hashtable data2 = new Hashtable();

				// Entries end with "; and alternate key and value, each after its last :"
				String[] dataParts = plainText.split("\";");
				// The loop bound and the extra increment take parts in pairs, key then value; an
				// unpaired last part is ignored.
				for (int i = 0; i< (dataParts.length -1); i++)
				{
					String keyPath = dataParts[i++];
					String valPath = dataParts[i];
					// For 's:6:"status";s:6:"active";' the parts are 's:6:"status' and
					// 's:6:"active', and splitting on :" keeps the last piece, giving key status
					// and value active.
					String[] keyParts = keyPath.split(":\"");
					String[] valParts = valPath.split(":\"");
					String key = keyParts[keyParts.length - 1];
					String val = valParts[valParts.length - 1];
					data2.put(key, val);
				}
				ret = handleResponse(data2);
			}else{
				AppLog.logInfo(logTag, "Response from server has problem");
			}

		}catch(Exception ex){
			AppLog.logInfo(logTag, "Exception when check subscription:"+ ex.toString());
			ex.printStackTrace();
			errorState = SubscriptionError.ERROR_SERVER_REPONSE_INVALID;
		}
		if (!ret && errorState == SubscriptionError.ERROR_NONE) {
			// an empty, refused or unusable answer is a failed check too
			errorState = SubscriptionError.ERROR_SERVER_REPONSE_INVALID;
		}
		if (errorState == SubscriptionError.ERROR_NONE) {
			// verification was successful, we are not forcing another 
			// verification process
			LocalStorage.getInstance().put("AYCE_ForceCheck"+ subClientId, SecureStore.getInstance().encrypt("no"));
		} else {
			// verification failed, we are enforcing another 
			// verification process
			LocalStorage.getInstance().put("AYCE_ForceCheck"+ subClientId, SecureStore.getInstance().encrypt("yes"));
		}
		return ret;
	}
	
	/**
	 * Exact match against a comma-separated list without trimming, so "12, 34" matches "12" but
	 * not "34"; an empty or null list gives false.
	 */
	private static boolean containsPid(String pid, String inPids) {
		boolean result = false;
		
		if(!TextUtils.isEmpty(inPids)) {
			final String[] split = inPids.split(",");
			for(int i = 0; i<split.length; i++) {
				if(pid.equals(split[i])) {
					result = true;
					break;
				}
			}
		}
		
		return result;
	}
	
	/**
	 * Reads the list saved by handleResponse under the current subClientId, so a stored list
	 * applies even before a new reply arrives. errorState is set only when the product is listed
	 * and never cleared here.
	 */
	public boolean isLicenseExpired() {
		boolean expired = false;
		
		final String gamePID = AppContext.getInstance().getString("GAME-PRODUCT-ID");
		String expiredPIDS = LocalStorage.getInstance().get("AYCE_LicenseExpiredPids"+ subClientId);
		expiredPIDS = SecureStore.getInstance().decrypt(expiredPIDS);
		expiredPIDS = expiredPIDS.trim();

		if(containsPid(gamePID, expiredPIDS)){
			expired = true;
			AppLog.logInfo(logTag, "Game license is expired !!!!!!");
			errorState = SubscriptionError.ERROR_LICENSE_EXPIRED;
		}
		
		return expired;
	}
	
	/**
	 * Prefers the text from the latest reply; otherwise reloads subClientId from config,
	 * overwriting the shared value, and decrypts the saved text, or returns "" when none is saved.
	 */
	public String getLicenseExpiredText(){
		String result;
		if(TextUtils.isEmpty(licenseExpiredText)){
			subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");
			String savedText = LocalStorage.getInstance().get("AYCE_LicenseExpiredText"+ subClientId);
			if(!TextUtils.isEmpty(savedText)){
				result = SecureStore.getInstance().decrypt(savedText).trim();
			}else{
				result = "";
			}
			AppLog.logInfo(logTag, "License Expired PIDs Text from sharing local:"+result);
		}else{
			result = licenseExpiredText;
			AppLog.logInfo(logTag, "License Expired PIDs Text from response server");
		}
		return result;

	}

	/**
	 * Follows the same order as getLicenseExpiredText, using the AYCE_ShopButtonText key.
	 */
	public String getShopButtonText(){
		String result;
		if(TextUtils.isEmpty(shopButtonText)){
			subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");
			String savedText = LocalStorage.getInstance().get("AYCE_ShopButtonText"+ subClientId);
			if(!TextUtils.isEmpty(savedText)){
				result = SecureStore.getInstance().decrypt(savedText).trim();
			}else{
				result = "";
			}
			AppLog.logInfo(logTag, "Button Text from sharing local:"+result);
		}else{
			result = shopButtonText;
			AppLog.logInfo(logTag, "Button Text from response server");
		}
		return result;
	}

	/**
	 * Follows the same order as getLicenseExpiredText, using the AYCE_ExpireText key.
	 */
	public String getExpirationText(){
		String result;
		if(TextUtils.isEmpty(expirationText)){
			subClientId = AppContext.getInstance().getString("SUB-CLIENT-ID");
			String savedText = LocalStorage.getInstance().get("AYCE_ExpireText"+ subClientId);
			if(!TextUtils.isEmpty(savedText)){
				result = SecureStore.getInstance().decrypt(savedText).trim();
			}else{
				result = "";
			}
			AppLog.logInfo(logTag, "Expiration Text from sharing local:"+result);
		}else{
			result = expirationText;
			AppLog.logInfo(logTag, "Expiration Text from response server");
		}
		return result;
	}
}
