/*
 * Reads data about this app's own install: the signing certificate's digest as uppercase hex, the
 * certificate bytes in Base64, or the installer package name. getCertificate stores the Context in
 * a static field and dispatches on an integer key. The other public methods read that stored
 * Context, so getCertificate must have run first. Caught failures yield the text "null" instead of
 * a null reference.
 */
package com.solsatra.android.GloftAN2P;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.Signature;
import android.os.Build;

import com.solsatra.android.GloftAN2P.GLUtils.Base64Coder;
import com.solsatra.android.GloftAN2P.GLUtils.SUtils;

import java.io.ByteArrayInputStream;
import java.security.MessageDigest;
import java.security.NoSuchAlgorithmException;
import java.security.cert.CertificateEncodingException;
import java.security.cert.CertificateException;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

public class SignatureChecker {

	private static Context appContext;

	/**
	 * Integer.toHexString sign-extends negative bytes, so only the last two digits are kept and
	 * single digits get a leading zero. Example: {0x0A, (byte)0xF3} gives "a" and "fffffff3", then
	 * "0A:F3", and removing the colons returns "0AF3".
	 */
	private static String byte2HexFormatted(byte[] arr) {
		StringBuilder str = new StringBuilder(arr.length * 2);
		for (int i = 0; i < arr.length; i++) {
			String h = Integer.toHexString(arr[i]);
			int l = h.length();
			if (l == 1) {
				h = "0" + h;
			}

			if (l > 2) {
				h = h.substring(l - 2, l);
			}

			str.append(h.toUpperCase());
			if (i < (arr.length - 1)) {
				str.append(':');
			}
		}
		return str.toString().replaceAll(":", "");
	}

	/*
	 * Returns certificate data for the requested key, or an empty string for other keys.
	 * Pass one of these keys:
	 * 0 - MD5
	 * 1 - SHA1
	 * 2 - SHA256
	 * 3 - PEM Certificate
	 * 4 - Installer Package (Google Play Store, GetApp, etc)
	 */
	public static String getCertificate(Context context, int algorithm) {
		// Stored for the other methods, which read it instead of taking a Context.
		appContext = context;
		switch(algorithm) {
			case 0:
				return getCertificateFingerprint("MD5");
			case 1:
				return getCertificateFingerprint("SHA1");
			case 2:
				return getCertificateFingerprint("SHA256");
			case 3:
				return getPemCertificate();
			case 4:
				return getInstallerPackage();
			default:
				// Keys outside 0 to 4 give an empty string rather than "null".
				return "";
		}
	}

	/*
	 * Returns the certificate fingerprint for the requested hashing algorithm.
	 * Pass "MD5", "SHA1" or "SHA256".
	 */
	public static String getCertificateFingerprint(String algorithm) {
		String dig = null;
		try {
			// Uses the first signature only; the package name comes from SUtils while the
			// PackageManager comes from appContext.
			byte[] signature = appContext.getPackageManager().getPackageInfo(SUtils.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures[0].toByteArray();
			ByteArrayInputStream input = new ByteArrayInputStream(signature);

			CertificateFactory cf = null;
			try {
				cf = CertificateFactory.getInstance("X509");
			} catch (CertificateException e) {

			}

			X509Certificate c = null;
			try {
				c = (X509Certificate) cf.generateCertificate(input);
			} catch (CertificateException e) {

			}

			try {
				// Digests the parsed certificate's encoded form; an unknown algorithm name leaves
				// dig null.
				MessageDigest md = MessageDigest.getInstance(algorithm);
				byte[] digest = md.digest(c.getEncoded());
				dig = byte2HexFormatted(digest);
			} catch (NoSuchAlgorithmException | CertificateEncodingException e) {

			}
		} catch (PackageManager.NameNotFoundException e) {

		}

		return dig == null ? "null" : dig;
	}

	/*
	 * Returns the installer package source
	 */
	public static String getInstallerPackage() {
		String installerPackageName = "null";
		if(Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
			try {
				// API 30 and up read the installing package from the install source info; older
				// versions use getInstallerPackageName, and a null from either path becomes
				// "null".
				installerPackageName = appContext.getPackageManager().getInstallSourceInfo(SUtils.getApplicationContext().getPackageName()).getInstallingPackageName();
			} catch (PackageManager.NameNotFoundException e) {

			}
		}
		else
		{
			installerPackageName = appContext.getPackageManager().getInstallerPackageName(SUtils.getApplicationContext().getPackageName());
		}

		return installerPackageName == null ? "null" : installerPackageName;
	}

	/*
	 * Returns the certificate as a PEM string
	 */
	public static String getPemCertificate() {
		String certificate = null;
		try {
			Signature[] signatures = appContext.getPackageManager().getPackageInfo(SUtils.getApplicationContext().getPackageName(), PackageManager.GET_SIGNATURES).signatures;
			// Base64 of the first signature's bytes, with no PEM header or footer added here.
			certificate = new String(Base64Coder.encode(signatures[0].toByteArray()));
		} catch (PackageManager.NameNotFoundException e) {

		}

		return certificate == null ? "null" : certificate;
	}
}
