/*
 * Builds TLS parts for OkHttp: hostname verifiers and SSL socket factories backed by either
 * caller-supplied certificates or the platform's default X509 trust manager.
 * HttpHelper.createSecureClient combines createTrustAllSocketFactory, createTrustAllManager and
 * defaultHostnameVerifier. Failures are handled differently: the socket factory builders return
 * null after an exception, while createTrustAllManager throws IllegalStateException.
 */
package com.ralvivan.speedtest.pdaself;

import java.io.IOException;
import java.io.InputStream;
import java.security.KeyStore;
import java.security.SecureRandom;
import java.security.cert.CertificateFactory;
import java.security.cert.X509Certificate;

import javax.net.ssl.HostnameVerifier;
import javax.net.ssl.HttpsURLConnection;
import javax.net.ssl.KeyManager;
import javax.net.ssl.SSLContext;
import javax.net.ssl.SSLSession;
import javax.net.ssl.SSLSocketFactory;
import javax.net.ssl.TrustManager;
import javax.net.ssl.TrustManagerFactory;
import javax.net.ssl.X509TrustManager;

final class SslTrustUtil {

    static HostnameVerifier defaultHostnameVerifier() {
        return HttpsURLConnection.getDefaultHostnameVerifier();
    }

    /**
     * The check is case-sensitive: it passes only if the host equals the given name exactly and
     * the platform default verifier also accepts the session.
     */
    static HostnameVerifier hostnameMatcher(final String hostname) {
        return new HostnameVerifier() {
            @Override
            public boolean verify(String s, SSLSession sslSession) {
                return hostname.equals(s) && HttpsURLConnection.getDefaultHostnameVerifier().verify(s, sslSession);
            }
        };
    }

    /**
     * No key managers are passed, so the context offers no client certificate.
     */
    static SSLSocketFactory createSocketFactoryFromCerts(InputStream... certificates) {
        return createSslSocketFactory(null, certificates);
    }

    private static SSLSocketFactory createSslSocketFactory(KeyManager[] km, InputStream... certificates) {
        try {
            CertificateFactory certificateFactory = CertificateFactory.getInstance("X.509");
            KeyStore keyStore = KeyStore.getInstance(KeyStore.getDefaultType());
            // Loading with null creates an empty store, so only the supplied certificates are
            // trusted; with no streams the store stays empty.
            keyStore.load(null);
            int index = 0;
            for (InputStream certificate : certificates) {
                // Each stream is parsed as one X.509 certificate and stored under its position as
                // the alias: "0", "1" and so on.
                keyStore.setCertificateEntry(Integer.toString(index++),
                        certificateFactory.generateCertificate(certificate));
                // Streams are closed here after parsing. A stream that fails to parse stops the
                // loop and leaves the streams after it open.
                if (certificate != null) try {
                    certificate.close();
                } catch (IOException e) {
                    // ignore
                }
            }
            SSLContext sslContext = SSLContext.getInstance("TLS");
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            trustManagerFactory.init(keyStore);
            sslContext.init(km, trustManagerFactory.getTrustManagers(), new SecureRandom());
            return sslContext.getSocketFactory();
        } catch (Exception e1) {
            e1.printStackTrace();
        }

        return null;
    }


    public static SSLSocketFactory createTrustAllSocketFactory() {
        SSLSocketFactory sIOSocketFactory = null;
        try {
            // Use the platform's default trust manager to validate certificate chains
            final TrustManager[] trustAllCerts = new TrustManager[]{createTrustAllManager()};

            // Install the trust manager
            final SSLContext sslContext = SSLContext.getInstance("TLS");
            sslContext.init(null, trustAllCerts, new java.security.SecureRandom());
            // Create an ssl socket factory with this trust manager
            sIOSocketFactory = sslContext.getSocketFactory();
        } catch (Exception e) {
        }
        return sIOSocketFactory;
    }

    static X509TrustManager createTrustAllManager() {
        try {
            TrustManagerFactory trustManagerFactory = TrustManagerFactory.getInstance(TrustManagerFactory.getDefaultAlgorithm());
            // A null KeyStore makes the factory use the platform's default trusted certificates.
            trustManagerFactory.init((KeyStore) null);
            for (TrustManager trustManager : trustManagerFactory.getTrustManagers()) {
                // The first X509TrustManager found is returned; if there is none, the throw after
                // the loop runs.
                if (trustManager instanceof X509TrustManager) {
                    return (X509TrustManager) trustManager;
                }
            }
        } catch (Exception e) {
            throw new IllegalStateException("No default X509TrustManager", e);
        }
        throw new IllegalStateException("No default X509TrustManager");
    }

}
