/*
 * An X509TrustManager that hands every certificate check to the platform's default X509 trust
 * manager. It looks that manager up once per instance. If none is found, client and server checks
 * throw CertificateException, so no chain is accepted, and the list of accepted issuers is empty.
 */
package com.solsatra.android.GloftAN2P.solsatra.security;

import java.security.GeneralSecurityException;
import java.security.KeyStore;
import java.security.cert.CertificateException;
import java.security.cert.X509Certificate;

import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

import com.solsatra.android.GloftAN2P.solsatra.Logger;

final class PlatformTrustManager implements X509TrustManager {
    // the platform's trust manager that performs the actual certificate checks
    private final X509TrustManager platformTrustManager = findPlatformTrustManager();

    private static X509TrustManager findPlatformTrustManager() {
        try {
            // Initialising the factory with a null KeyStore makes it use the platform's default
            // trust store.
            TrustManagerFactory factory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            factory.init((KeyStore) null);
            // The first X509TrustManager the factory returns is used, and any others are ignored.
            for (TrustManager manager : factory.getTrustManagers()) {
                if (manager instanceof X509TrustManager) {
                    return (X509TrustManager) manager;
                }
            }
        } catch (GeneralSecurityException e) {
            Logger.logException(e);
        }
        // Null is returned when the factory failed or offered no X509 manager.
        // requirePlatformTrustManager later turns this into a CertificateException on each check.
        return null;
    }

    private X509TrustManager requirePlatformTrustManager() throws CertificateException {
        if (platformTrustManager == null) {
            throw new CertificateException("No platform trust manager available");
        }
        return platformTrustManager;
    }

    @Override
    public void checkClientTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        requirePlatformTrustManager().checkClientTrusted(x509Certificates, authType);
    }

    @Override
    public void checkServerTrusted(X509Certificate[] x509Certificates, String authType) throws CertificateException {
        requirePlatformTrustManager().checkServerTrusted(x509Certificates, authType);
    }

    @Override
    public X509Certificate[] getAcceptedIssuers() {
        // Returns an empty array, never null, when no platform manager was found.
        return platformTrustManager != null ? platformTrustManager.getAcceptedIssuers() : new X509Certificate[0];
    }
}
